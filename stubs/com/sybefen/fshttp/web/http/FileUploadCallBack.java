// Stand-in for the host app's chunked-upload callback (com.sybefen.fshttp); called on the uploading thread.
package com.sybefen.fshttp.web.http;

public interface FileUploadCallBack {
    void onStart();

    void onProgress(long cur, long total);

    void onSuccess();

    void onFail(String errorMsg);

    void onCancel();
}
