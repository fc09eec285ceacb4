// Stand-in for the host app's download callback (com.sybefen.fshttp); plug-in's callers only.
package com.sybefen.fshttp.web.http;

public interface WebApiDownloadFileCallback {
    /** On the main thread; data is null when the download failed. */
    void completed(byte[] data, String contentType);
}
