// Stand-in for the host app's font-size-aware TextView (com.mibetra.fs.sizectrlviews); plug-in's callers only.
// Text sizes are scaled by SizeController's rate.
package com.mibetra.fs.sizectrlviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class SizeControlTextView extends TextView {

    public SizeControlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SizeControlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The size from XML or the style is scaled once here; later sizes in setTextSize.
        float rate = rate(context);
        if (rate != 1.0f) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * rate);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size * rate(getContext()));
    }

    /** The size rate for views of this context's package: 1 when it is default or the package is excluded. */
    static float rate(Context context) {
        SizeController controller = SizeController.getInstance();
        if (controller.isDefaultFontSize()) {
            return 1.0f;
        }
        if (controller.hasNotAllowPkgs() && context != null && controller.isNotAllowedPkg(context.getPackageName())) {
            return 1.0f;
        }
        return controller.getFontSizeRate2();
    }
}
