/*
 * Lazily creates and hands out two shared executors for file uploads: a fixed pool that runs at
 * most three tasks at once, and a single-thread executor that runs tasks one after another in
 * submission order. Each getter builds its pool on the first call and returns that instance
 * afterward.
 */
package com.sybefen.plugin.trainhelper.threadmanager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUploadThreadPool {

    // 固定大小线程池
    private static ExecutorService fixedThreadPool;

    public static ExecutorService getFixedThreadPool() {
        if (fixedThreadPool == null) {
            synchronized (DiskIOThreadPool.class) {
                if (fixedThreadPool == null) {
                    fixedThreadPool = Executors.newFixedThreadPool(3);
                }
            }
        }
        return fixedThreadPool;
    }

    //单一线程池
    private static ExecutorService singleThreadPool;

    public static ExecutorService getSingleThreadPool() {
        if (singleThreadPool == null) {
            synchronized (DiskIOThreadPool.class) {
                if (singleThreadPool == null) {
                    singleThreadPool = Executors.newSingleThreadExecutor();
                }
            }
        }
        return singleThreadPool;
    }
}
