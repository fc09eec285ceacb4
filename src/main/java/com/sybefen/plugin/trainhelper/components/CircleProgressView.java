/*
 * Draws a circular progress ring with a percentage in its centre, or the text "上传成功" once the over
 * tag is set. onSizeChanged builds a sweep gradient centred on the view. onDraw paints the text,
 * then a dark full ring, then the gradient arc rotated so that it starts at the top. The setters
 * store the value and request a redraw, using invalidate on the UI thread and postInvalidate in
 * the NotInUiThread variants.
 */
package com.sybefen.plugin.trainhelper.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private Paint paint = new Paint();

    /** The progress value */
    private int progress = 0;

    /** The max progress value */
    private int maxProgress = 100;

    private RectF arcBounds = new RectF();

    /**
     * When true, onDraw shows the finished text and a full gradient ring instead of the number and
     * a partial arc.
     */
    private boolean overTag = false;

    public CircleProgressView(Context context) {
        super(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private SweepGradient sweepGradient;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 避免每次重绘都会重新产生一个新的SweepGradient; built once the size is known
        int cx = w/2, cy = h/2;
        // With null positions the four colours are spread evenly around the circle; the first and
        // last colours are the same, so there is no visible seam where the sweep wraps.
        sweepGradient = new SweepGradient(cx, cy, new int[] {0xFFEAFF00, 0xFF91D43F, 0xFF91D43F, 0xFFEAFF00}, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears the gradient left on the shared paint by the previous draw's arc, so the text
        // comes out plain white.
        paint.setShader(null);

        int w = getWidth();
        int h = getHeight();

        int width = w, height = h;
        // On a non-square view the smaller side is used for both dimensions, anchored at the
        // top-left; for example, 200x150 draws a 150x150 ring.
        if(w != h){
            width = height = Math.min(w, h);
        }
        paint.setAntiAlias(true);  //消除锯齿
        //连同字一起设置的效果
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        if (overTag) {
            paint.setStrokeWidth(0.04f * width);
            float textsize = height / 6;
            paint.setTextSize(textsize);
            String overStr = "上传成功";
            int fw = (int) paint.measureText(overStr, 0, overStr.length());
            int x = (width - fw) / 2;
            int y = (int) (height / 2 + textsize / 2);

            canvas.drawText(overStr, x, y, paint);
        } else {

            paint.setStrokeWidth(0.05f * width);

            /* 绘制进度条数字  */
            String text = (progress < 100 ? progress : 99) + "";

            int textsize =  height / 3;
            paint.setTextSize(textsize);
            Paint.FontMetrics fm = paint.getFontMetrics();
            int fw = (int) paint.measureText(text, 0, text.length());
            float fh = fm.descent - fm.ascent;
            // The ascent is negative, so this puts the text's visual centre on the middle line:
            // with ascent -40 and descent 10, fh is 50 and the baseline lands at height/2 + 15.
            float fy1 = height/2 - (fm.ascent + fh/2);// 垂直居中时的 y 值
            canvas.drawText(text, (width-fw)/2, fy1, paint);

            // # 画小写%号
            paint.setTextSize(textsize * 2 / 5);
            Paint.FontMetrics fm2 = paint.getFontMetrics();
            float fh2 = fm2.descent - fm2.ascent;
            float fy2 = height/2 - (fm2.ascent + fh2/2);// 垂直居中时的 y 值
            fy2 += (fh - fh2) * fm.descent / fm.ascent ;// 尝试着排除样式的影响
            // (width + fw) / 2 is the right edge of the centred number, so the smaller % sign is
            // drawn directly after it.
            canvas.drawText("%", (width + fw)/2, fy2, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        float strokeWidth = width * 0.07f;
        paint.setStrokeWidth(strokeWidth);

        // All Arcs are the same size
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        // Insetting the bounds by half the stroke width keeps the thick stroke inside the view.
        arcBounds.right = width - strokeWidth / 2;
        arcBounds.bottom = height - strokeWidth / 2;

        paint.setColor(Color.parseColor("#42424d"));
        canvas.drawArc(arcBounds, -90f, 360f, false,  paint);

        // Rotating by -90 around the centre moves angle 0 from three o'clock to the top, for both
        // the gradient and the progress arc; the background ring was already drawn before the
        // rotation.
        canvas.rotate(-90, width/2, height/2);

        paint.setShader(sweepGradient);

        if (overTag) {
            // 画满整个圆
            canvas.drawArc(arcBounds, 0f, 360f, false,  paint);
        } else {
            // The sweep is the fraction of maxProgress: 25 of 100 gives a 90-degree arc starting
            // at the top.
            canvas.drawArc(arcBounds, 0f, 360f * ((float)progress/maxProgress), false,  paint);
        }
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     *
     * @return The progress of the CircleProgressView
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Sets the progress of the CircleProgressView
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate(); // 如果不调用invalidate则无法重绘，进度显示的冻结
    }

    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        // postInvalidate only queues the redraw, so it can be called from a worker thread.
        postInvalidate();
    }

    public void setOverTag(boolean overTag) {
        this.overTag = overTag;
        invalidate();
    }
    public void setOverTagNotInUiThread(boolean overTag) {
        this.overTag = overTag;
        postInvalidate();
    }
}
