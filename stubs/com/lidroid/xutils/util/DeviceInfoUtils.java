// Stand-in for the host's device info helper (com.lidroid.xutils.util); plug-in's callers only.
package com.lidroid.xutils.util;

import android.app.ActivityThread;
import android.content.Context;

import java.io.File;
import java.util.Locale;

public class DeviceInfoUtils {

    /** Free bytes on the external storage volume holding the app's files, 0 when there is none. */
    public static long getAvailableExternalStorageSize() {
        Context context = ActivityThread.currentApplication();
        File dir = context != null ? context.getExternalFilesDir(null) : null;
        return dir != null ? dir.getUsableSpace() : 0;
    }

    /** Size in B/KB/MB/GB/TB (1024 steps); shortFormat keeps one decimal, otherwise two. */
    public static String formatFileSize(long size, boolean shortFormat) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return size + units[0];
        }
        return String.format(Locale.US, shortFormat ? "%.1f%s" : "%.2f%s", value, units[unit]);
    }
}
