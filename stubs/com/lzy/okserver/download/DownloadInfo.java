// Stand-in for okserver's download task record (com.lzy.okserver.download); only what the plug-in calls.
package com.lzy.okserver.download;

import com.lzy.okgo.request.BaseRequest;
import com.lzy.okserver.listener.DownloadListener;

import okhttp3.Call;

public class DownloadInfo {
    final String taskKey;
    final String url;
    final String fileName;
    final String targetFolder;
    volatile BaseRequest request;
    volatile DownloadListener listener;
    volatile int state = DownloadManager.NONE;
    volatile long totalLength;
    volatile long downloadLength;
    volatile long networkSpeed;
    /** Set while a worker owns the task; a pause or remove clears it so the worker stops. */
    volatile Object runToken;
    volatile Call call;

    DownloadInfo(String taskKey, String url, String fileName, String targetFolder, BaseRequest request) {
        this.taskKey = taskKey;
        this.url = url;
        this.fileName = fileName;
        this.targetFolder = targetFolder;
        this.request = request;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public String getUrl() {
        return url;
    }

    public int getState() {
        return state;
    }

    /** Fraction done, 0..1. */
    public float getProgress() {
        long total = totalLength;
        return total > 0 ? Math.min(1f, (float) downloadLength / total) : 0f;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    /** Bytes per second; 0 when not downloading. */
    public long getNetworkSpeed() {
        return networkSpeed;
    }

    public BaseRequest getRequest() {
        return request;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
