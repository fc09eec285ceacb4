/*
 * Sets up the plugin at application level. On creation it stores the application context in a
 * static field, records the screen size once, and subscribes to login and logout events. Other
 * code reads the context through getTHApplication and the size through the public static fields,
 * so these only hold real values after onCreate has run. A logout pauses the download service's
 * tasks, and onTerminate removes both subscriptions.
 */
package com.sybefen.plugin.trainhelper;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.mibetra.fs.pluginapi.refresh_event.LoginEvent;
import com.mibetra.fs.pluginapi.refresh_event.LogoutEvent;
import com.sybefen.fscommon.base.FSApplicationLike;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;

import de.greenrobot.event.core.MainSubscriber;

public class App extends FSApplicationLike {
    /**
     * Assigned from getApp() in onCreate and null before that, so getTHApplication and the helpers
     * below must not run earlier.
     */
    private static Context contextApp = null;

    /**
     * Screen size in pixels, normalised to portrait: width holds the shorter side and height the
     * longer one, and both stay zero until initScreenWidthHeight runs.
     */
    public static int intScreenHeight = 0;
    public static int intScreenWidth = 0;

    public App(Application application, int flags, boolean fromOtherProcess, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, flags, fromOtherProcess, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);

    }

    public static final Context getTHApplication() {
        return contextApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化context
        contextApp = getApp();

        // Must come after the context assignment, because initScreenWidthHeight gets the window
        // service through contextApp.
        initScreenWidthHeight();
        registerEvent();

    }

    /**
     * 检查当前进程是否为应用主进程
     */
    private boolean checkProcessforSybefen(Context context) {
        // Returns true only when the current process name equals the package name, so a null name
        // gives false. It needs contextApp to be set already.
        String currentProcessName = getCurProcessName(context);
        Log.i("App", "currentProcessName = " + currentProcessName);
        return TextUtils.equals(currentProcessName, contextApp.getPackageName());
    }

    /**
     * Finds this process's name by matching its pid against the running app processes, and returns
     * null when no entry matches.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }


    /**
     * 手机的分辨率
     */
    private void initScreenWidthHeight() {
        // The lookup runs only while either size is still zero. Landscape metrics are swapped, so
        // 1920x1080 is stored as width 1080 and height 1920.
        if (intScreenWidth == 0 || intScreenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) contextApp
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            if (dm.widthPixels > dm.heightPixels) {
                intScreenWidth = dm.heightPixels;
                intScreenHeight = dm.widthPixels;
            } else {
                intScreenWidth = dm.widthPixels;
                intScreenHeight = dm.heightPixels;
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Relies on registerEvent having run in onCreate, since both subscriber fields are only
        // assigned there.
        unregisterEvent();
    }

    private MainSubscriber<LoginEvent> mLoginSubscriber;

    private MainSubscriber<LogoutEvent> mLogoutSubscriber;

    private void registerEvent() {
        mLoginSubscriber = new MainSubscriber<LoginEvent>() {
            @Override
            public void onEventMainThread(LoginEvent event) {
            }
        };

        mLogoutSubscriber = new MainSubscriber<LogoutEvent>() {
            @Override
            public void onEventMainThread(LogoutEvent event) {
                // The download manager may be absent; when it exists, all its tasks are paused on
                // logout. Login events are received but do nothing.
                DownloadManager downloadManager = DownloadService.getDownloadManager();
                if (downloadManager != null) {
                    downloadManager.pauseAllTask();
                }
            }
        };

        mLoginSubscriber.register();
        mLogoutSubscriber.register();
    }

    private void unregisterEvent() {
        mLoginSubscriber.unregister();
        mLogoutSubscriber.unregister();
    }
}
