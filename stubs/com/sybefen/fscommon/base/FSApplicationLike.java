// Stand-in for the host app's application delegate base (com.sybefen.fscommon.base).
package com.sybefen.fscommon.base;

import android.app.Application;
import android.content.Intent;

public class FSApplicationLike {
    private final Application application;

    public FSApplicationLike(Application application, int flags, boolean fromOtherProcess,
                             long applicationStartElapsedTime, long applicationStartMillisTime, Intent resultIntent) {
        this.application = application;
    }

    public Application getApp() {
        return application;
    }

    public void onCreate() {
    }

    public void onTerminate() {
    }
}
