/*
 * Turns a cover string into a loadable url and passes it to the shared ImageLoader, either
 * directly or through a post to the main looper.
 */
package com.sybefen.plugin.trainhelper.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a cover that is either an http url or a server file path.
 */
public class ImageUtils {

    /**
     * An http cover is loaded as it is, any other cover as a server file path (name = path + "0").
     */
    public static void displayCover(String cover, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(buildCoverUrl(cover), imageView, options);
    }

    /**
     * As displayCover with the cover options; may be called off the UI thread.
     */
    public static void displayCoverOnMainThread(final String cover, final ImageView imageView, Context context) {
        final DisplayImageOptions options = ImageLoaderUtil.getDisplayOptions(context);
        // Options are built on the calling thread; only the display call, which touches the
        // ImageView, is posted to the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                displayCover(cover, imageView, options);
            }
        });
    }

    private static String buildCoverUrl(String cover) {
        // Null or empty covers pass through unchanged, so the loader's empty-url placeholder
        // applies; any string starting with http is used as is.
        if (TextUtils.isEmpty(cover) || cover.startsWith("http")) {
            return cover;
        }
        return AttachLoad.buildDownloadUrl(cover, cover + "0");
    }
}
