// Stand-in for the host file service's binder (com.mibetra.fs.pluginapi.fileserver); in-process only.
package com.mibetra.fs.pluginapi.fileserver;

import android.os.Binder;

public class FileServiceBinder extends Binder {
    private final IFileServer server;

    public FileServiceBinder(IFileServer server) {
        this.server = server;
    }

    public IFileServer getServer() {
        return server;
    }
}
