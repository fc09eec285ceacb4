// Stand-in for OkGo 2.x's file download callback (com.lzy.okgo.callback); only what the plug-in calls.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Unlike OkGo 2.x's FileCallback, this stub has no downloadProgress or onAfter callback, so no
 * download progress is ever reported and nothing runs after success or error.
 */
public abstract class FileCallback {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** Main thread, before the request is sent. */
    public void onBefore(BaseRequest request) {
    }

    /** Main thread, once the body is saved in the file. */
    public abstract void onSuccess(File file, Call call, Response response);

    /** Main thread, on a network, HTTP status or file error; call and response may be null. */
    public void onError(Call call, Response response, Exception e) {
    }

    /** Writes the body to destFileDir/destFileName (worker thread). */
    public File saveFile(Response response) throws IOException {
        File file = new File(destFileDir, destFileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        File tmp = new File(file.getPath() + ".tmp");
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        if (file.exists()) {
            file.delete();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
        return file;
    }
}
