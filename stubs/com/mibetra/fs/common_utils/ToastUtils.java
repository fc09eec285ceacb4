// Stand-in for the host app's toast helper (com.mibetra.fs.common_utils); plug-in's callers only.
package com.mibetra.fs.common_utils;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /** Shows a short toast on the main thread with the application context. */
    public static void show(final String text) {
        final Context context = ActivityThread.currentApplication();
        if (context == null || text == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /** The picked file is missing on disk. */
    public static void fileNoErr() {
        show("文件不存在");
    }
}
