// Stand-in for the host file server's state callback: 1 uploading, 2 failed, 4 uploaded.
package com.mibetra.fs.pluginapi.fileserver.upload;

public interface FileUploadStateCallback {
    void onStateChanged(FileUploadTaskInfo task, int state);
}
