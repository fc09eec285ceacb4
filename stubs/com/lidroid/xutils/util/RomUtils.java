// Stand-in for the host's ROM helper (com.lidroid.xutils.util); plug-in's callers only.
package com.lidroid.xutils.util;

import android.os.SystemProperties;
import android.text.TextUtils;

public class RomUtils {

    /** Value of a system property, "" when unset. */
    public static String getSystemProperty(String key) {
        return SystemProperties.get(key, "");
    }

    /** True on the vendor ROM that sets its version property. */
    public static boolean checkIsHuaweiRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }
}
