// Stand-in for the host's in-process file server (com.mibetra.fs.pluginapi.fileserver); plug-in's callers only.
package com.mibetra.fs.pluginapi.fileserver;

import android.content.ComponentName;

public interface IFileServer {
    /** The host service (declared in the manifest with action "com.mibetra.fs.pluginapi.fileserver_SERVICE"). */
    ComponentName g_FileServiceComponentName = new ComponentName("com.sybefen.plugin.trainhelper",
            "com.mibetra.fs.pluginapi.fileserver.FileService");

    /** null when none is registered under id. */
    IFileUploader getFileUploader(String id);

    IFileUploader createFileUploader();

    void registerFileUpLoder(String id, IFileUploader uploader);
}
