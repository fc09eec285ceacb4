// Stand-in for the host's file service (com.mibetra.fs.pluginapi.fileserver): a bound in-process Service
// whose uploaders send local files to the server replacement (WebApiUtils.requestUrl + "file/upload").
// The uploaders live as long as the process, as the host keeps them across screens.
package com.mibetra.fs.pluginapi.fileserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ConcurrentHashMap;

public class FileService extends Service {
    private static final ConcurrentHashMap<String, IFileUploader> UPLOADERS = new ConcurrentHashMap<>();

    private static final IFileServer SERVER = new IFileServer() {
        @Override
        public IFileUploader getFileUploader(String id) {
            return id == null ? null : UPLOADERS.get(id);
        }

        @Override
        public IFileUploader createFileUploader() {
            return new FileUploader();
        }

        @Override
        public void registerFileUpLoder(String id, IFileUploader uploader) {
            UPLOADERS.put(id, uploader);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return new FileServiceBinder(SERVER);
    }
}
