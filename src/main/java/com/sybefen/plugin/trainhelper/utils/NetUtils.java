/*
 * Reduces the network state to three codes.
 */
package com.sybefen.plugin.trainhelper.utils;

import com.lidroid.xutils.util.FSNetUtils;

/**
 * Network type as the download and upload screens read it.
 */
public class NetUtils {

    /**
     * 0 no network, 1 Wi-Fi, 2 mobile.
     */
    public static int getApnType() {
        FSNetUtils net = FSNetUtils.getInstance();
        if (!net.isAvailable()) {
            return 0;
        }
        // Any available type other than 1 is reported as 2, mobile.
        return net.getAPNType() == 1 ? 1 : 2;
    }
}
