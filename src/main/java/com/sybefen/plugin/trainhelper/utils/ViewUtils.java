/*
 * Small view and device helpers: reading a system property to detect one device model, reading the
 * default display size, and measuring a view's natural height without constraints. The helpers
 * share no state; getMeasuredViewHeight works by calling measureView first and then reading the
 * result.
 */
package com.sybefen.plugin.trainhelper.utils;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.lidroid.xutils.util.RomUtils;

public class ViewUtils {
    /**
     * 是否为华为Mate9设备
     *
     * @return
     */
    public static boolean isHuaweiMate9() {
        String marketingName = RomUtils.getSystemProperty("ro.config.marketing_name");
        // A missing or empty property counts as not that model; otherwise a substring match is
        // used.
        return !TextUtils.isEmpty(marketingName) && marketingName.contains("HUAWEI Mate 9");
    }


    /**
     * 获取屏幕宽度和高度
     *
     * @param context
     */
    public static Point getScreenSize(Context context) {
        // Stays (0, 0) when the window service is unavailable. Otherwise it holds the default
        // display's width and height in pixels.
        Point point = new Point(0, 0);
        WindowManager wm = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE));
        if (wm != null) {
            point.set(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
        }
        return point;
    }

    /**
     * 获取给定View的高度，计算Height方法
     *
     * @param view 给定的视图
     * @return view的高度
     */
    public static int getMeasuredViewHeight(View view) {
        // Measuring first lets this return a height even before the view has been laid out. The
        // value is the view's wanted size, which can differ from the height it later gets in its
        // parent.
        measureView(view);
        return view.getMeasuredHeight();
    }

    /**
     * 以不限制的宽高测量视图
     *
     * @param view 测量的视图
     */
    private static void measureView(View view) {
        // Size 0 with mode UNSPECIFIED, so the view reports its natural wanted height.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); //计算View的尺寸
    }

}
