// Stand-in for the host's H5 version holder (com.mibetra.fs.pluginapi.trainhelper); plug-in's callers only.
package com.mibetra.fs.pluginapi.trainhelper;

import android.text.TextUtils;

public class H5UrlUtils {
    private static volatile String sUrl = "5.6";

    /** The H5 version path part; an empty value keeps the current one. */
    public static void setH5Url(String url) {
        if (!TextUtils.isEmpty(url)) {
            sUrl = url;
        }
    }

    public static String getUrl() {
        return sUrl;
    }
}
