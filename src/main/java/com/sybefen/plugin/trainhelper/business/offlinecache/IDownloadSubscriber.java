/*
 * Callbacks that MyDownloadListener fans out for each download's progress, failure and completion.
 */
package com.sybefen.plugin.trainhelper.business.offlinecache;

import com.lzy.okserver.download.DownloadInfo;

public interface IDownloadSubscriber {

    void onProgress(DownloadInfo downloadInfo);

    void onError(DownloadInfo downloadInfo, String error, Exception e);

    void onFinish(DownloadInfo downloadInfo);
}
