// Stand-in for the host file server's business callback: the file is stored server-side under tempPath;
// the business answers with IFileUploader.setTaskResult. rtnCode 0 = stored.
package com.mibetra.fs.pluginapi.fileserver.upload;

public interface IFileUploaderBusinessCallback {
    void onTempFileUploader(FileUploadTaskInfo task, String tempPath, int rtnCode);
}
