// Stand-in for the host app's statistics engine (com.sybefen.stat_engine); plug-in's callers only. Logs each tick.
package com.sybefen.stat_engine;

import android.util.Log;

import java.util.Arrays;

public class StatEngine {
    static final String TAG = "StatEngine";

    public static void tick(String eventId, Object... args) {
        Log.i(TAG, "tick " + eventId + " " + Arrays.toString(args));
    }
}
