/*
 * A button that fills a coloured bar from its left edge in proportion to progress/max, behind its
 * own text. At 90 or more it switches to the shortage text and bar colours, or to a grey bar when
 * progress display is disabled.
 */
package com.sybefen.plugin.trainhelper.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.mibetra.fs.sizectrlviews.SizeControlButton;
import com.sybefen.plugin.trainhelper.R;

public class ProgressButton extends SizeControlButton {
    private long max = 100;
    private long progress;
    private boolean progressEnabled = true;

    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(long max){
        this.max = max;
    }
    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }
    public void setIsProgressEnable(boolean enable){
        this.progressEnabled = enable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d;
        // The raw progress is compared with 90, not the ratio, so with max at 100 the switch
        // happens at 90%.
        if (progress >= 90) {
            setTextColor(getResources().getColor(R.color.trainhelper_cache_pb_color_text_shortage));
            if (progressEnabled)
                d = new ColorDrawable(getResources().getColor(R.color.trainhelper_cache_pb_color_shortage));
            else
                d = new ColorDrawable(Color.parseColor("#b7b7b7"));

        } else {
            d = new ColorDrawable(getResources().getColor(R.color.trainhelper_cache_pb_color));
        }
        // The bar width is progress/max of the measured width, rounded: 45 of 100 on a 200px
        // button gives 90px. It is drawn before super.onDraw so the text sits on top.
        d.setBounds(0, 0, (int) (1F * progress / max * getMeasuredWidth() + 0.5F), getBottom());// setBounds(...)这句代码没有就画不出来
        d.draw(canvas);
        super.onDraw(canvas);
    }
}
