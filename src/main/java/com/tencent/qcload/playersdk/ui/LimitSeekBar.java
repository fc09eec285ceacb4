/*
 * A SeekBar that reimplements touch handling so that a drag or tap can never set progress above a
 * configurable ceiling. onTouchEvent turns down, move, up and cancel events into calls to
 * trackTouchEvent and to the start/stop tracking hooks. trackTouchEvent maps the touch x to a
 * progress value, clamps it to mMaxLimitProgress and reports the clamp through OnMaxLimitProgress.
 * It then writes the value through ProgressBar's non-public setProgress(int, boolean), looked up
 * by reflection in every constructor. If that lookup fails, touches fall back to the stock SeekBar
 * handling and the ceiling is enforced only by setMaxLimitProgress.
 */
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LimitSeekBar extends SeekBar {

    private static final String TAG = "LimitSeekBar";

    /**
     * Callback fired from trackTouchEvent each time a touch maps past the ceiling, before the
     * value is clamped; it receives the triggering event.
     */
    public interface OnMaxLimitProgress{
        void onLimitProgrees(MotionEvent event);
    }

    /**
     * Added to the computed progress only when the touch lies between the paddings; it is 0 unless
     * something in the package sets it.
     */
    float mTouchProgressOffset;

    /**
     * Ceiling for touch-driven progress; -1 means no ceiling, and setMaxLimitProgress can only
     * store 0 or more.
     */
    private int mMaxLimitProgress = -1;
    /**
     * Reflective handle to ProgressBar.setProgress(int, boolean); null means the lookup failed and
     * onTouchEvent defers to super.
     */
    private Method mSuperSetProgressMethod;
    private OnMaxLimitProgress mOnMaxLimitProgress;
    /**
     * Kept as a copy because the superclass listener field is not reachable, and the tracking
     * hooks below must call it directly.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    public LimitSeekBar(Context context) {
        super(context);
        try {
            mSuperSetProgressMethod = ProgressBar.class.getDeclaredMethod("setProgress", int.class, boolean.class);
            mSuperSetProgressMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public LimitSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            mSuperSetProgressMethod = ProgressBar.class.getDeclaredMethod("setProgress", int.class, boolean.class);
            mSuperSetProgressMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public LimitSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LimitSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            mSuperSetProgressMethod = ProgressBar.class.getDeclaredMethod("setProgress", int.class, boolean.class);
            mSuperSetProgressMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Touch slop is read only in this constructor; it is the horizontal distance a move must
        // exceed before a drag starts inside a scrolling parent.
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Negative input is stored as 0, so once set the ceiling cannot be switched off again. Current
     * progress above the new ceiling is pulled down at once: progress 80 with p = 50 calls
     * setProgress(50). Later direct setProgress calls are not clamped, because only touch tracking
     * checks the ceiling.
     */
    public void setMaxLimitProgress(int p) {
        if(p < 0) {
            mMaxLimitProgress = 0;
        } else {
            mMaxLimitProgress = p;
        }
        if(getProgress() > mMaxLimitProgress) {
            setProgress(mMaxLimitProgress);
        }
    }

    public OnMaxLimitProgress getOnMaxLimitProgress() {
        return mOnMaxLimitProgress;
    }

    public void setOnMaxLimitProgress(OnMaxLimitProgress onMaxLimitProgress) {
        this.mOnMaxLimitProgress = onMaxLimitProgress;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        super.setOnSeekBarChangeListener(l);
        mOnSeekBarChangeListener = l;
    }

    public int getMaxLimitProgress() {
        return mMaxLimitProgress;
    }

    private boolean mIsDragging;
    private float mTouchDownX;
    private int mScaledTouchSlop;

    /**
     * Every event is consumed by returning true. Inside a scrolling parent, a down event only
     * records x, so the parent can still claim a vertical scroll first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mSuperSetProgressMethod == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInScrollingContainer()) {
                    mTouchDownX = event.getX();
                } else {
                    setPressed(true);
                    // The version check guards only the invalidate call; tracking starts and the
                    // first touch is applied whether or not it passes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && getThumb() != null)
                    invalidate(getThumb().getBounds()); // This may be
                    // within a
                    // padding
                    // region
                    onStartTrackingTouch();
                    trackTouchEvent(event);
                    attemptClaimDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    trackTouchEvent(event);
                } else {
                    final float x = event.getX();
                    // A drag begins only once the finger has moved farther than the slop from the
                    // recorded down position.
                    if (Math.abs(x - mTouchDownX) > mScaledTouchSlop) {
                        setPressed(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && getThumb() != null)
                        invalidate(getThumb().getBounds()); // This may be
                        // within a
                        // padding
                        // region
                        onStartTrackingTouch();
                        trackTouchEvent(event);
                        attemptClaimDrag();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // When no drag started, the up event is treated as a tap-seek, and the start,
                // track and stop hooks all run for that single event.
                if (mIsDragging) {
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop
                    // threshold
                    // should be interpreted as a tap-seek to that
                    // location.
                    onStartTrackingTouch();
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                }
                // ProgressBar doesn't know to repaint the thumb drawable
                // in its inactive state when the touch stops (because
                // the
                // value has not apparently changed)
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel ends tracking but keeps whatever progress the last tracked event set.
                if (mIsDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                }
                invalidate(); // see above explanation
                break;
        }
        return true;
    }
    /**
     * Stops the parent, such as a scroll view, from intercepting the rest of this gesture once the
     * bar has taken it.
     */
    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Touches left of the left padding give 0 and touches right of the right padding give max,
     * neither including the offset. Otherwise the value is the fraction across the padded width
     * times max. Example: width 200, paddings 10, x 100 gives scale 90/180 = 0.5 and, with max
     * 1000, progress 500. With a ceiling of 300 the callback fires and 300 is applied.
     */
    private void trackTouchEvent(MotionEvent event) {
        final int width = getWidth();
        final int available = width - getPaddingLeft() - getPaddingRight();
        final int x = (int) event.getX();
        float scale;
        float progress = 0;
        if (x < getPaddingLeft()) {
            scale = 0.0f;
        } else if (x > width - getPaddingRight()) {
            scale = 1.0f;
        } else {
            scale = (float) (x - getPaddingLeft()) / (float) available;
            progress = mTouchProgressOffset;
        }

        final int max = getMax();
        progress += scale * max;

        setHotspot(x, (int) event.getY());

        if(mMaxLimitProgress >= 0 && progress > mMaxLimitProgress) {
            if(mOnMaxLimitProgress != null) {
                mOnMaxLimitProgress.onLimitProgrees(event);
            }
            progress = mMaxLimitProgress;
        }
        if(mSuperSetProgressMethod != null) {
            try {
                // The boolean is passed as true, which ProgressBar forwards as fromUser to
                // onProgressChanged; the float is truncated toward zero.
                mSuperSetProgressMethod.invoke(this, (int)progress, true);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            setProgress((int) progress);
        }
    }

    private void setHotspot(float x, float y) {
        final Drawable bg = getBackground();
        if (bg != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bg.setHotspot(x, y);
        }
    }

    /**
     * Walks up the ancestors while they are ViewGroups and reports true as soon as one delays its
     * children's pressed state.
     */
    public boolean isInScrollingContainer() {
        ViewParent p = getParent();
        while(p != null && p instanceof ViewGroup) {
            if(((ViewGroup)p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    /**
     * Sets mIsDragging, which switches later move events straight to tracking, and forwards to the
     * stored listener.
     */
    void onStartTrackingTouch() {
        mIsDragging = true;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }
}
