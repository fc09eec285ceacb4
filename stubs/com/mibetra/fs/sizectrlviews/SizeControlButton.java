// Stand-in for the host app's font-size-aware Button (com.mibetra.fs.sizectrlviews); plug-in's callers only.
// Text sizes are scaled by SizeController's rate.
package com.mibetra.fs.sizectrlviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class SizeControlButton extends Button {

    public SizeControlButton(Context context) {
        this(context, null);
    }

    public SizeControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float rate = SizeControlTextView.rate(context);
        if (rate != 1.0f) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * rate);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size * SizeControlTextView.rate(getContext()));
    }
}
