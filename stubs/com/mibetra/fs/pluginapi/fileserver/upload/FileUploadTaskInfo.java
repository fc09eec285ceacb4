// Stand-in for the host file server's task bean (com.mibetra.fs.pluginapi.fileserver); plug-in's callers only.
package com.mibetra.fs.pluginapi.fileserver.upload;

public class FileUploadTaskInfo {
    public int id;
}
