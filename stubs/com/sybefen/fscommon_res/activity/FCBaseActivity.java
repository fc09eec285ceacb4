// Stand-in for the host app's activity base (com.sybefen.fscommon_res.activity); plug-in's callers only.
// Finds the layout's title bar (id "title") and, unless told otherwise, ignores multi-finger touches.
package com.sybefen.fscommon_res.activity;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.sybefen.fscommon_res.R;
import com.sybefen.fscommon_res.common_view.CommonTitleView;

public class FCBaseActivity extends FragmentActivity {
    protected CommonTitleView mCommonTitleView;
    private boolean ignoreMultitouch = true;

    /** Call after setContentView: binds mCommonTitleView to the layout's CommonTitleView with id "title". */
    protected void initTitleCommon() {
        mCommonTitleView = (CommonTitleView) findViewById(R.id.title);
    }

    /** false lets touches with more than one finger through (e.g. pinch zoom). */
    public void setIgnoreMultitouch(boolean ignore) {
        ignoreMultitouch = ignore;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ignoreMultitouch && ev.getPointerCount() > 1) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
