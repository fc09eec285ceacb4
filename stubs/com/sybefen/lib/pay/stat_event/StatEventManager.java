// Stand-in for the host's statistics event manager (com.sybefen.lib.pay.stat_event); plug-in's callers only.
package com.sybefen.lib.pay.stat_event;

import com.lidroid.xutils.util.FSNetUtils;

public class StatEventManager {
    private static final StatEventManager sInstance = new StatEventManager();

    public static StatEventManager getInstance() {
        return sInstance;
    }

    public boolean isNetWorkAvailable() {
        return FSNetUtils.getInstance().isAvailable();
    }
}
