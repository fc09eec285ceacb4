/*
 * Vertical view showing a time label above a red bar, used as a playhead during recording. All
 * four constructors build the children in init. bindRecordTime subscribes the label to a
 * RecordTime so that each update rewrites the text. setPosition moves the whole view horizontally.
 */
package com.sybefen.plugin.trainhelper.business.material.audio.recording;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetra.fs.common_utils.FSScreen;

/**
 * 录音时的播放进度刻度
 */
public class ProgressCursor extends LinearLayout {
    private View bar;
    private TextView timeLabel;
    private Context context;

    public ProgressCursor(Context context) {
        super(context);
        init(context);
    }

    public ProgressCursor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressCursor(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressCursor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        bar = new View(context);
        bar.setBackgroundColor(Color.RED);
        // The bar is 6 dp wide and 170 dp tall.
        LayoutParams lp = new LayoutParams(FSScreen.dip2px(context, 6), FSScreen.dip2px(context, 170));
        lp.topMargin = 0;
        bar.setLayoutParams(lp);
        timeLabel = new TextView(context);
        LayoutParams timeParams = new LayoutParams(LayoutParams.MATCH_PARENT, FSScreen.dip2px(context, LayoutParams.WRAP_CONTENT));
        timeLabel.setLayoutParams(timeParams);
        timeLabel.setText("'00\"00");
        timeLabel.setTextColor(Color.GREEN);
        timeLabel.setTextSize(FSScreen.sp2px(context, 4));
        // The label is added first so it sits above the bar.
        addView(timeLabel);
        addView(bar);
        setShowDividers(SHOW_DIVIDER_NONE); // 无分割线
        setDividerDrawable(null);
    }

    public void bindRecordTime(RecordTime time) {
        // A null time is ignored. Each call adds another listener, and this code never removes
        // them.
        if (time != null) {
            time.addListener(new RecordTime.OnUpdateTimeLisener() {
                @Override
                public void onTimeUpdated(RecordTime t) {
                    timeLabel.setText(formatTime(t.minutes, t.seconds, t.centiseconds));
                }
            });
        }
    }

    public void setPosition(float xPos) {
        // Sets the view's visual x position in pixels.
        setX(xPos);
    }

    private String formatTime(int minutes, int seconds, int centiseconds) {
        // Minutes appear only when positive, and nothing is zero-padded. 0 min, 5 s, 7 cs gives
        // '5"7, and 2 min gives 2'5"7.
        StringBuilder sb = new StringBuilder();
        if (minutes > 0) {
            sb.append(minutes);
        }
        return sb.append("'" + seconds).append("\"" + centiseconds).toString();
    }
}
