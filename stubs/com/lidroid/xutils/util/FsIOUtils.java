// Stand-in for the host's IO helper (com.lidroid.xutils.util); plug-in's callers only.
package com.lidroid.xutils.util;

import java.io.File;

public class FsIOUtils {

    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }
}
