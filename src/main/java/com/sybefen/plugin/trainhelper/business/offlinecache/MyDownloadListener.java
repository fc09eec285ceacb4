/*
 * Relays okserver download callbacks to IDownloadSubscriber objects registered under int tags.
 * When uiTag is non-zero, progress and finish go only to that tag's subscriber; when it is 0, they
 * go to all subscribers. Errors always reach every subscriber. Progress is dropped when the user
 * tag is null and is throttled to one event per second.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache;

import android.os.SystemClock;
import android.util.SparseArray;

import com.sybefen.fxlog.FCLog;
import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.listener.DownloadListener;

public class MyDownloadListener extends DownloadListener {
    SparseArray<IDownloadSubscriber> subscribers = new SparseArray<>();
    private int uiTag = 0;
    private long lastThrottleTime = 0;

    public MyDownloadListener() {
    }

    public void addSubscriber(IDownloadSubscriber subscriber, int file_uiTag) {
        // A second subscriber under the same tag replaces the first.
        subscribers.put(file_uiTag, subscriber);
    }

    /**
     * uiTag  表示真正需要接受回调的element 的hashCode 值
     */
    public void setUiTag(int file_uiTag) {
        uiTag = file_uiTag;
    }

    @Override
    public void onProgress(DownloadInfo downloadInfo) {

        // One throttle window per listener instance, so when a single listener serves several
        // tasks their progress events share it.
        if (getUserTag() == null || shouldThrottle()) {
            return;
        }

        FCLog.i("MyDownloadListener", "----onProgress-----progress: " + downloadInfo.getProgress());


        if (uiTag != 0) {
            IDownloadSubscriber subscriber = subscribers.get(uiTag);
            if (subscriber != null) {
                subscriber.onProgress(downloadInfo);
            }
        } else {
            int size = subscribers.size();
            for (int i = 0; i < size; i++) {
                IDownloadSubscriber subscriber = subscribers.valueAt(i);
                if (subscriber != null) {
                    subscriber.onProgress(downloadInfo);
                }
            }
        }

    }

    @Override
    public void onFinish(DownloadInfo downloadInfo) {
        FCLog.i("MyDownloadListener", "----onFinish-----URL: " + downloadInfo.getUrl());
        if (uiTag != 0) {
            IDownloadSubscriber subscriber = subscribers.get(uiTag);
            if (subscriber != null) {
                subscriber.onFinish(downloadInfo);
            }
        } else {
            int size = subscribers.size();
            for (int i = 0; i < size; i++) {
                IDownloadSubscriber subscriber = subscribers.valueAt(i);
                if (subscriber != null) {
                    subscriber.onFinish(downloadInfo);
                }
            }
        }
    }

    @Override
    public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
        int size = subscribers.size();
        for (int i = 0; i < size; i++) {
            IDownloadSubscriber subscriber = subscribers.valueAt(i);
            if (subscriber != null) {
                subscriber.onError(downloadInfo, errorMsg, e);
            }
        }
    }

    private boolean shouldThrottle() {
        long now = SystemClock.uptimeMillis();
        // Example: last event at 5000 ms, call at 5600 gives 600 < 1000 and is dropped; a call at
        // 6100 passes and becomes the new stamp.
        if (now - lastThrottleTime < 1000) {
            return true;
        }
        lastThrottleTime = SystemClock.uptimeMillis();
        return false;
    }
}
