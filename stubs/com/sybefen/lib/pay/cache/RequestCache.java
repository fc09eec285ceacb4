// Stand-in for the host's request result cache (com.sybefen.lib.pay.cache): JSON files under the app's
// cache dir, keyed by URL, argument JSON and group; plug-in's callers only.
package com.sybefen.lib.pay.cache;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.sybefen.lib.pay.bean.arg.IArg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestCache {

    public interface Callback<T> {
        /** The cached object, or null on a miss. Called on the main thread. */
        void onSucceed(T t);
    }

    // One thread keeps a put before a get in order.
    private static final ExecutorService sIo = Executors.newSingleThreadExecutor();
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    public static <T> void getAsync(final String key, final IArg arg, final Class<T> clazz,
                                    final Callback<T> callback, final String group) {
        sIo.execute(new Runnable() {
            @Override
            public void run() {
                T value = null;
                File file = fileFor(key, arg, group);
                if (file != null && file.isFile()) {
                    try {
                        value = JSON.parseObject(read(file), clazz);
                    } catch (Exception e) {
                        file.delete();
                    }
                }
                final T result = value;
                if (callback != null) {
                    sMain.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSucceed(result);
                        }
                    });
                }
            }
        });
    }

    public static void putAsync(final String key, final IArg arg, final Serializable value, final String group) {
        if (value == null) {
            return;
        }
        final String json = JSON.toJSONString(value);
        sIo.execute(new Runnable() {
            @Override
            public void run() {
                File file = fileFor(key, arg, group);
                if (file == null) {
                    return;
                }
                file.getParentFile().mkdirs();
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    file.delete();
                }
            }
        });
    }

    private static File fileFor(String key, IArg arg, String group) {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return null;
        }
        String id = key + "\n" + (arg != null ? JSON.toJSONString(arg) : "");
        File dir = new File(new File(context.getCacheDir(), "request_cache"), group);
        return new File(dir, sha1(id) + ".json");
    }

    private static String sha1(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
