// Stand-in for the host file server's uploader (com.mibetra.fs.pluginapi.fileserver); plug-in's callers only.
package com.mibetra.fs.pluginapi.fileserver;

import android.content.Context;

import com.mibetra.fs.pluginapi.fileserver.upload.FileUploadProgressCallback;
import com.mibetra.fs.pluginapi.fileserver.upload.FileUploadStateCallback;
import com.mibetra.fs.pluginapi.fileserver.upload.FileUploadTaskInfo;
import com.mibetra.fs.pluginapi.fileserver.upload.IFileUploaderBusinessCallback;

public interface IFileUploader {
    IFileUploaderBusinessCallback getBusinessCallback();

    void setBusinessCallback(IFileUploaderBusinessCallback callback);

    FileUploadTaskInfo addTask(Context context, String name, String path);

    void setLoaderId(String id);

    String getLoaderId();

    void addProgressCallback(FileUploadProgressCallback callback);

    void addStateCallback(FileUploadStateCallback callback);

    void removeStateCallback(FileUploadStateCallback callback);

    void setTaskResult(int taskId, boolean succeed);
}
