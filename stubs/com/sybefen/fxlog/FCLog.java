// Stand-in for the host app's logger (com.sybefen.fxlog); plug-in's callers only. Writes to android.util.Log.
package com.sybefen.fxlog;

import android.util.Log;

public class FCLog {
    private static final String DEFAULT_TAG = "FCLog";

    /** Package of the host app; the host sets it when it starts the plug-in (null: no package restriction). */
    public static String g_HostPkgName;

    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public static void i(String msg) { Log.i(DEFAULT_TAG, String.valueOf(msg)); }
    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public static void e(String msg) { Log.e(DEFAULT_TAG, String.valueOf(msg)); }
    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
    public static void v(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }
}
