/*
 * Two stand-alone checks: one compares a result's error code with the upgrade code, and one
 * matches file names against suffixes.
 */
package com.sybefen.plugin.trainhelper.utils;

import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.ErrorCode;

/**
 * Result and file-name checks shared by the screens.
 */
public class FsUtils {

    /**
     * True when the server asks for a client upgrade (error -1901).
     */
    public static boolean isNeedUpgradeAlert(CommonResult result) {
        // A null result reads as no upgrade needed.
        return result != null && result.getErrorCode() == ErrorCode.NEED_UPGRADE_ALERT.getErrorCode();
    }

    /**
     * True when name ends with one of the suffixes, ignoring case; false for a null name.
     */
    public static boolean hasSuffix(String name, String[] suffixes) {
        if (name == null || suffixes == null) {
            return false;
        }
        // Both sides are lowercased, so "Clip.MP4" matches ".mp4"; null entries in the array are
        // skipped.
        String lower = name.toLowerCase();
        for (String suffix : suffixes) {
            if (suffix != null && lower.endsWith(suffix.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
