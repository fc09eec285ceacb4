/*
 * Builds view animations: a paired slide-and-fade in or out lasting 250 ms, and a 500 ms flight in
 * which a copy of an image travels along a quadratic curve from one view to another inside a
 * common root. The flight converts window coordinates into the root's frame. A ValueAnimator
 * sampling a PathMeasure drives the copy's translation. When the flight ends, the copy is removed
 * and the optional AnimTraceCallback is notified.
 */
package com.sybefen.plugin.trainhelper.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibetra.fs.common_utils.FSScreen;

/**
 * @desc 动画工具类
 */
public class AnimationUtil {

    /**
     * 创建视图滑入动画
     *
     * @param yDelta  滑入的距离
     */
    public static Animation createSlideInAnimation(Context context, int yDelta) {
        // Both child animations run together for 250 ms; fill-after keeps the view at offset 0 and
        // full opacity once they finish.
        AnimationSet set = new AnimationSet(context, null);
        set.setFillAfter(true);

        // Moves the view from yDelta pixels off its laid-out position back to that position; a
        // positive yDelta starts below it, a negative one above.
        TranslateAnimation t = new TranslateAnimation(0, 0, yDelta, 0);
        t.setDuration(250);
        set.addAnimation(t);

        AlphaAnimation a = new AlphaAnimation(0, 1);
        a.setDuration(250);
        set.addAnimation(a);

        return set;
    }

    /**
     * 创建视图滑出动画
     *
     * @param yDelta           滑出的距离
     * @param animationListener 监听动画进出事件
     */
    public static Animation createSlideOutAnimation(Context context, int yDelta, Animation.AnimationListener animationListener) {
        // Mirrors the slide-in: the view moves from its place to yDelta while fading to
        // transparent, and fill-after leaves it invisible at that offset. The listener is the
        // caller's signal for when the animation ends.
        AnimationSet set = new AnimationSet(context, null);
        set.setFillAfter(true);

        TranslateAnimation t = new TranslateAnimation(0, 0, 0, yDelta);
        t.setDuration(250);
        set.addAnimation(t);

        AlphaAnimation a = new AlphaAnimation(1, 0);
        a.setDuration(250);
        set.addAnimation(a);

        set.setAnimationListener(animationListener);
        return set;
    }

    /**
     * 复制视图移动动画
     * @param pf 贝塞尔曲线的控制点坐标
     */
    public static void animateFlyToView(Context context, final ViewGroup rootView, final ImageView fromView, View toView, PointF pf, final AnimTraceCallback callback) {
        // The copy is animated, not fromView itself, so the source stays in place; the copy takes
        // the same drawable, padding and layout size.
        final ImageView dstImage = new ImageView(context);
        dstImage.setImageDrawable(fromView.getDrawable());
        dstImage.setPadding(fromView.getPaddingLeft(), fromView.getPaddingTop(), fromView.getPaddingRight(), fromView.getPaddingBottom());
        // The copy is added with no position rules, so it sits at the root's top-left and its
        // translation equals its position in root coordinates.
        rootView.addView(dstImage, new RelativeLayout.LayoutParams(fromView.getLayoutParams().width, fromView.getLayoutParams().height));

        int originX, originY;
        int[] rootLoc = new int[2];
        rootView.getLocationInWindow(rootLoc);

        int[] startLoc = new int[2];
        fromView.getLocationInWindow(startLoc);
        // The start point is fromView's center relative to the root; for example, a root at window
        // (0,100) and fromView at (40,300) sized 80x80 give (80,240).
        int startX = startLoc[0] - rootLoc[0] + fromView.getWidth() / 2;
        int startY = startLoc[1] - rootLoc[1] + fromView.getHeight() / 2;

        int[] endLoc = new int[2];
        toView.getLocationInWindow(endLoc);
        // The end point is toView's top-left relative to the root, shifted 13 dp to the left.
        int endX = endLoc[0] - rootLoc[0] - FSScreen.dp2px(context, 13);
        int endY = endLoc[1] - rootLoc[1];

        Path path = new Path();
        originX = startX;
        originY = startY;
        path.moveTo(originX, originY);
        // pf is given in window coordinates, so it is shifted into the root's frame in the same
        // way as the two endpoints.
        path.quadTo(pf.x - rootLoc[0], pf.y - rootLoc[1], endX, endY);

        //使用属性动画
        final PathMeasure pathMeasure = new PathMeasure(path, false);
        // Animates the distance along the curve from 0 to its full length, linearly over 500 ms,
        // so the copy moves at constant speed along the path.
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, pathMeasure.getLength());
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float[] point = new float[2];

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame maps the current distance to an x,y point on the path and places the
                // copy there; the point array is reused across frames.
                float stepValue = (float) animation.getAnimatedValue();
                pathMeasure.getPosTan(stepValue, point, null);
                dstImage.setTranslationX(point[0]);
                dstImage.setTranslationY(point[1]);
            }
        });
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // The copy is removed before the callback runs, so the root no longer holds it
                // when the caller reacts. In Android's animator a cancel also reaches
                // onAnimationEnd, so the cleanup runs then too.
                rootView.removeView(dstImage);

                if (callback != null) {
                    callback.onTraceEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
    }

    public interface AnimTraceCallback{
        public void onTraceEnd();
    }
}
