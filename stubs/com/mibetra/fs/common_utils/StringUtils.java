// Stand-in for the host app's string helper (com.mibetra.fs.common_utils); plug-in's callers only.
package com.mibetra.fs.common_utils;

public class StringUtils {

    public static boolean isNullString(String s) {
        return s == null || s.trim().length() == 0;
    }
}
