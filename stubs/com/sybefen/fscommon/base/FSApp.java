// Stand-in for the host app's application shell (com.sybefen.fscommon.base): it creates the delegate
// that the plug-in names and forwards the application's life cycle to it; like the host, it sets up the image loader
// and gives its HTTP layer the app's version.
package com.sybefen.fscommon.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.sybefen.fshttp.web.http.WebApiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FSApp extends Application {
    private final String delegateClassName;
    private FSApplicationLike delegate;

    public FSApp(String delegateClassName) {
        this.delegateClassName = delegateClassName;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            delegate = (FSApplicationLike) Class.forName(delegateClassName, true, getClass().getClassLoader())
                    .getConstructor(Application.class, int.class, boolean.class, long.class, long.class, Intent.class)
                    .newInstance(this, 0, false, SystemClock.elapsedRealtime(), System.currentTimeMillis(), null);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + delegateClassName, e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        try {
            WebApiUtils.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        delegate.onCreate();
    }

    @Override
    public void onTerminate() {
        delegate.onTerminate();
        super.onTerminate();
    }
}
