// Stand-in for okserver's download service (com.lzy.okserver.download); a plain holder of the manager.
package com.lzy.okserver.download;

/**
 * A plain class in this stub, whereas okserver's DownloadService is an Android Service.
 */
public class DownloadService {
    public static DownloadManager getDownloadManager() {
        return DownloadManager.getInstance();
    }
}
