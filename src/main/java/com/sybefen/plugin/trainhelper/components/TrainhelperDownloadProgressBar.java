/*
 * A ring progress indicator. An orange arc runs clockwise from the top for the finished fraction,
 * and a light grey arc covers the rest. progress is a fraction where 1 means the full circle.
 */
package com.sybefen.plugin.trainhelper.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 课程的自定义进度条--未完成用灰色表示；已完成用橙色表示
 */

public class TrainhelperDownloadProgressBar extends View {
    /**
     * Used both as the stroke width and as the inset of the ring's bounds, in pixels.
     */
    private final int padding = 3;

    /**
     * 进度--占圆形的比例
     */
    private float progress = 0f;

    /**
     * 进度条画笔
     */
    private Paint progressPaint;

    /**
     * 背景颜色画笔
     */
    private Paint backgroundPaint;

    private RectF arcBounds;

    public TrainhelperDownloadProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public TrainhelperDownloadProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints(){
        // 进度条画笔
        progressPaint = new Paint();
        progressPaint.setStrokeWidth(padding);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.parseColor("#fcb058"));
        progressPaint.setAntiAlias(true);

        // 背景画笔
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#eae5df"));
        backgroundPaint.setStrokeWidth(padding);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
    }

    /**
     * 设置进度
     */
    public void setProgress(float progress){
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are computed on the first draw and then kept, so they reflect the size the
        // view had at that moment.
        if (arcBounds == null)
            arcBounds = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);

        // Converts the fraction to whole degrees, truncating: 0.25 gives 90 and 0.999 gives 359.
        int progressArc = (int) (progress * 360);


        canvas.drawArc(arcBounds, -90, progressArc , false, progressPaint);
        // The grey remainder starts where the progress ends: at 90 degrees of progress it starts
        // at 0 and sweeps 270, closing the circle.
        canvas.drawArc(arcBounds, progressArc - 90, 360 - progressArc, false, backgroundPaint);


    }
}
