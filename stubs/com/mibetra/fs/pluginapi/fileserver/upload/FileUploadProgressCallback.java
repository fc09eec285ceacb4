// Stand-in for the host file server's progress callback; values in KiB.
package com.mibetra.fs.pluginapi.fileserver.upload;

public interface FileUploadProgressCallback {
    void onProgressChanged(int taskId, int curK, int totalK);
}
