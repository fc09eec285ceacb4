// Stand-in for the player SDK's state listener (com.tencent.qcload.playersdk.util); plug-in's callers only.
package com.tencent.qcload.playersdk.util;

public interface PlayerListener {
    /** 1 idle, 2 preparing, 3 buffering, 4 ready and paused, 5 playing, 6 ended. */
    void onStateChanged(int state);

    void onError(Exception e);
}
