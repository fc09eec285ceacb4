/*
 * Lazily creates and hands out two process-wide executors for disk work: a fixed pool of ten
 * threads, and a single-thread executor that runs tasks one at a time in submission order. Each
 * getter builds its pool on the first call and returns that same instance afterward.
 */
package com.sybefen.plugin.trainhelper.threadmanager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiskIOThreadPool {

    // 固定大小线程池
    private static ExecutorService fixedThreadPool;

    public static synchronized ExecutorService getFixedThreadPool() {
        if (fixedThreadPool == null) {
            synchronized (DiskIOThreadPool.class) {
                if (fixedThreadPool == null) {
                    fixedThreadPool = Executors.newFixedThreadPool(10);
                }
            }
        }
        return fixedThreadPool;
    }

    //单一线程池
    private static ExecutorService singleThreadPool;

    public static synchronized ExecutorService getSingleThreadPool() {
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
