/*
 * Keeps downloaded document pages as files in one directory and answers path, existence, size and
 * save requests for them. Every page path goes through buildFilePath, which calls getOfficeDir and
 * so creates the directory on each use. saveStream and saveBitmap then pass that path to prepare,
 * so any subdirectories named inside docPath exist before writing. createImageOptions sets
 * Universal Image Loader up to read such files without caching them.
 */
package com.sybefen.plugin.trainhelper.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local files of document pages: the office directory, page file paths, saving and sizes.
 */
public class TrainHelperFileUtil {

    /**
     * Largest page image the server sends on Wi-Fi and on other networks, in bytes.
     */
    private static final int MAX_CONTENT_WIFI = 1024 * 1024;
    /**
     * A network type of 1 in getMaxContentLength picks the 1 MiB cap; every other type gets 300
     * KiB, that is 307200 bytes.
     */
    private static final int MAX_CONTENT_MOBILE = 300 * 1024;

    /**
     * Directory of downloaded document pages, created when missing.
     */
    public static String getOfficeDir() {
        File dir = new File(TrainHelperUtil.getTrainHelperDir(), "office");
        // The result of mkdirs is not checked, and the path is returned either way.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * Local file of one page: office directory + "/" + docPath + page.
     */
    public static String buildFilePath(int page, String docPath) {
        // No separator goes between docPath and page: docPath "abc" and page 3 give <office>/abc3.
        return getOfficeDir() + File.separator + docPath + page;
    }

    public static boolean fileExists(String path) {
        // isFile makes a directory at the path count as no file.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    /**
     * Options for page images read from local files: no disk cache, scaled to the view.
     */
    public static DisplayImageOptions createImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Size cap ("maxContentLength") for a page image, by network type.
     */
    public static int getMaxContentLength() {
        return NetUtils.getApnType() == 1 ? MAX_CONTENT_WIFI : MAX_CONTENT_MOBILE;
    }

    /**
     * Writes the stream to the page's file and closes it.
     */
    public static void saveStream(InputStream in, int page, String docPath) throws IOException {
        // prepare makes any missing parent directories first, and FileOutputStream then truncates
        // an existing page file.
        File file = prepare(buildFilePath(page, docPath));
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Both streams are closed in finally, so the caller's stream is closed after a read or
            // write failure as well as on success.
            out.close();
            in.close();
        }
    }

    /**
     * Saves the bitmap as the page's PNG file and returns its path; "" when there is no bitmap or
     * it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, int page, String docPath) throws IOException {
        if (bitmap == null) {
            return "";
        }
        File file = prepare(buildFilePath(page, docPath));
        OutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so quality 100 has no effect; a false from compress yields "" even
            // though the file has already been opened for writing.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getPath() : "";
        } finally {
            out.close();
        }
    }

    /**
     * Total size of the files under path (a single file gives its own size); 0 when missing.
     */
    public static long getFolderSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        // A missing path is neither a file nor a listable directory: listFiles gives null and the
        // size stays 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Returns the File without creating it; only its parent directories are made.
     */
    private static File prepare(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file;
    }
}
