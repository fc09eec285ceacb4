/*
 * Builds Universal Image Loader options through one helper, so the three kinds of cover differ
 * only in their placeholder drawable.
 */
package com.sybefen.plugin.trainhelper.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.sybefen.plugin.trainhelper.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for covers, each with its own placeholder for loading, empty url and failure.
 */
public class ImageLoaderUtil {

    /**
     * Course and video covers.
     */
    public static DisplayImageOptions getDisplayOptions(Context context) {
        return build(R.drawable.trainhelper_doc_default);
    }

    /**
     * Cached coursewares, whose cover may be missing.
     */
    public static DisplayImageOptions createEmptyPicOptions(Context context) {
        return build(R.drawable.assistant_list_emptypic);
    }

    /**
     * Course grid cells.
     */
    public static DisplayImageOptions createDocOptions(Context context) {
        return build(R.drawable.assistant_list_emptypic_doc);
    }

    private static DisplayImageOptions build(int placeholder) {
        // One drawable stands for loading, empty url and failure. Images are cached in memory and
        // on disk, rotated by their EXIF data, and decoded as RGB_565, which uses half the memory
        // of ARGB_8888 and has no alpha.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
