/*
 * Blurs a bitmap by copying its pixels into an int array and running a sliding-window average
 * along rows, then columns, twice over, using a second array as the target of each pass. The
 * result is written back into the bitmap it returns.
 */
package com.sybefen.plugin.trainhelper.utils;

import android.graphics.Bitmap;

/**
 * Blur on the pixel array: two box passes per axis, which together give a triangular (stack-like)
 * kernel.
 */
public class FastBlur {

    /**
     * Blurs with the given radius in pixels. With reuse a mutable source is blurred in place,
     * otherwise a copy is blurred.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean reuse) {
        if (source == null) {
            return null;
        }
        // copy makes a mutable ARGB_8888 bitmap, so setPixels later works even on an immutable
        // source.
        Bitmap bitmap = reuse && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the bitmap unblurred, though possibly copied.
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            // Rows first: h lines of w pixels, each a step of 1. Then columns: w lines of h
            // pixels, each a step of w, writing back into pixels.
            boxBlur(pixels, temp, h, w, w, 1, radius);
            boxBlur(temp, pixels, w, h, 1, w, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each channel over 2*radius+1 neighbours along lines; element i of line l sits at
     * l*lineStep + i*step. Edges repeat the border pixel.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int len, int lineStep, int step, int radius) {
        int div = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the window for i = 0; with radius 2 it sums indices 0, 0, 0, 1, 2 after
            // clamping, and div is 5.
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, len) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window one place: it adds index i+radius+1 and drops index i-radius,
                // so each output costs constant work whatever the radius.
                int add = in[base + clamp(i + radius + 1, len) * step];
                int sub = in[base + clamp(i - radius, len) * step];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
