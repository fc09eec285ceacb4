// Stand-in for the host's network state helper (com.lidroid.xutils.util) over ConnectivityManager; plug-in's callers only.
package com.lidroid.xutils.util;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lidroid.xutils.net.FSNetObserver;

import java.util.ArrayList;
import java.util.List;

public class FSNetUtils {
    private static final int TYPE_NONE = -1;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE = 2;

    private static FSNetUtils sInstance;

    private final Context context;
    private final List<FSNetObserver> observers = new ArrayList<>();
    private int lastType;

    public static synchronized FSNetUtils getInstance() {
        if (sInstance == null) {
            sInstance = new FSNetUtils(ActivityThread.currentApplication());
        }
        return sInstance;
    }

    private FSNetUtils(Context context) {
        this.context = context;
        lastType = getAPNType();
        if (context == null) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onConnectivityChanged();
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    // Runs on the main thread (receiver); observers hear only real changes.
    private void onConnectivityChanged() {
        int type = getAPNType();
        if (type == lastType) {
            return;
        }
        lastType = type;
        FSNetObserver.NetAction action = new FSNetObserver.NetAction(type != TYPE_NONE, type == TYPE_WIFI);
        List<FSNetObserver> copy;
        synchronized (observers) {
            copy = new ArrayList<>(observers);
        }
        for (FSNetObserver observer : copy) {
            observer.notify(action);
        }
    }

    public void addObserver(FSNetObserver observer) {
        synchronized (observers) {
            if (observer != null && !observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void delObserver(FSNetObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    private NetworkInfo activeNetwork() {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** 1 = wifi, 2 = mobile or other, -1 = none. */
    public int getAPNType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }
}
