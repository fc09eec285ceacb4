// Stand-in for the host app's statistics session (com.sybefen.stat_engine); plug-in's callers only. Logs start, end
// and error with the time taken.
package com.sybefen.stat_engine.events.session;

import android.os.SystemClock;
import android.util.Log;

import com.sybefen.stat_engine.statuscode.ErrorType;

public class UeEventSession {
    private static final String TAG = "StatEngine";
    private final String name;
    private long startTime = -1;

    public UeEventSession(String name) {
        this.name = name;
    }

    public void startTick() {
        startTime = SystemClock.elapsedRealtime();
        Log.i(TAG, "session " + name + " start");
    }

    public void endTick() {
        Log.i(TAG, "session " + name + " end, cost " + cost() + " ms");
    }

    public void errorTick(ErrorType error) {
        Log.i(TAG, "session " + name + " error " + error + ", cost " + cost() + " ms");
    }

    private long cost() {
        return startTime < 0 ? -1 : SystemClock.elapsedRealtime() - startTime;
    }
}
