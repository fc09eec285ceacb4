/*
 * A ViewPager that catches IllegalArgumentException during touch handling. It prints the stack
 * trace and reports the event as unhandled instead of letting the exception propagate.
 */
package com.sybefen.plugin.trainhelper.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixedViewPager extends ViewPager {
    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean bRet = false ;
        try {
            bRet =  super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false reports this touch event as not consumed.
            bRet = false;
        }
        return bRet;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean bRet = false ;
        try {
            bRet =  super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false means the pager does not intercept, so child views keep receiving
            // the gesture.
            bRet = false;
        }
        return bRet;
    }
}
