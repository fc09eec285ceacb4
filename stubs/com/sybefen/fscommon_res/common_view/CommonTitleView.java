// Stand-in for the host app's title bar (com.sybefen.fscommon_res.common_view); plug-in's callers only.
// Left actions, a middle text and right actions, each action an icon and/or a text.
package com.sybefen.fscommon_res.common_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybefen.fscommon_res.R;

public class CommonTitleView extends FrameLayout {
    private final LinearLayout leftGroup;
    private final LinearLayout rightGroup;
    private final TextView middleText;

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_common, this, true);
        leftGroup = (LinearLayout) findViewById(R.id.title_leftgroup);
        rightGroup = (LinearLayout) findViewById(R.id.title_rightgroup);
        middleText = (TextView) findViewById(R.id.txtCenter);
        if (getBackground() == null) {
            setBackgroundColor(0xFFF7F7F7);
        }
    }

    public void setMiddleText(String text) {
        middleText.setText(text);
    }

    public TextView addLeftAction(int iconRes, OnClickListener l) {
        return addAction(leftGroup, null, iconRes, l);
    }

    public TextView addLeftAction(String text, int iconRes, OnClickListener l) {
        return addAction(leftGroup, text, iconRes, l);
    }

    public TextView addRightAction(int iconRes, OnClickListener l) {
        return addAction(rightGroup, null, iconRes, l);
    }

    public TextView addRightAction(String text, OnClickListener l) {
        return addAction(rightGroup, text, 0, l);
    }

    /** Same as addLeftAction(String, int, OnClickListener) (the host's short name). */
    public TextView a(String text, int iconRes, OnClickListener l) {
        return addLeftAction(text, iconRes, l);
    }

    /** Same as addRightAction(String, OnClickListener) (the host's short name). */
    public TextView b(String text, OnClickListener l) {
        return addRightAction(text, l);
    }

    public void removeRightActions() {
        rightGroup.removeAllViews();
    }

    /** Adds the back action (back icon) on the left with this click. */
    public TextView addBackAction(OnClickListener l) {
        return addLeftAction(R.drawable.return_before_new_normal, l);
    }

    public void setOnBackClickListener(OnClickListener l) {
        addBackAction(l);
    }

    public void setLeftAction(OnClickListener l) {
        addBackAction(l);
    }

    private TextView addAction(LinearLayout group, String text, int iconRes, OnClickListener l) {
        Context context = getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        TextView action = new TextView(context);
        action.setGravity(Gravity.CENTER);
        action.setPadding(pad, 0, pad, 0);
        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        action.setTextColor(middleText.getCurrentTextColor());
        if (text != null) {
            action.setText(text);
        }
        if (iconRes != 0) {
            action.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            action.setCompoundDrawablePadding(pad / 2);
        }
        action.setOnClickListener(l);
        group.addView(action, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return action;
    }
}
