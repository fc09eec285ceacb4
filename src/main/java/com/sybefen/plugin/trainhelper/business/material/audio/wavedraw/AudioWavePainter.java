/*
 * Draws a scrolling PCM waveform onto a SurfaceHolder through one shared painter instance. After
 * initSurface, setHandler and setProgressCursor configure it and start clears the surface, each
 * buffer given to onBufferDispatched becomes a block appended to pendingBlocks, and the whole list
 * is redrawn from the left edge, one blockWidth per block. Once the strip nears the right edge,
 * the oldest block moves to recycledBlocks for reuse, so the wave scrolls left. positionX marks
 * the right end of the drawn wave and is shared by drawing, touch handling and the cursor update
 * posted through the Handler.
 */
package com.sybefen.plugin.trainhelper.business.material.audio.wavedraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.business.material.audio.recording.ProgressCursor;

import java.util.ArrayList;

public class AudioWavePainter {
    private static AudioWavePainter instance;
    private SurfaceHolder surfaceHolder;
    private Handler       handler;
    /**
     * Only the value 1 counts as in progress; start sets it, and onTouchEvent ignores touches
     * otherwise.
     */
    private int          status = 0;
    private int width;
    private int height;
    private float positionX = 0;//上一根竖线的X的位置
    private float sampleStep = 2000;// 每隔多少个采样点画一根竖线
    private float blockWidth = 0;//每一个buffer块对应的屏幕像素宽度
    private long  timestamp  = 0;// 当前的pcm音频时间戳

    private Paint wavePaint;
    private Paint axisPaint;

    private ProgressCursor progressCursor;

    /**
     * Blocks currently on screen, oldest first; every redraw walks the whole list.
     */
    private ArrayList<AudioBlock> pendingBlocks = new ArrayList<>();
    /**
     * Blocks dropped from the screen; obtainBlock reuses them before allocating new ones.
     */
    private ArrayList<AudioBlock> recycledBlocks = new ArrayList<>();

    private static String logTag = "AudioWavePainter";

    private AudioWavePainter() {
    }

    /**
     * Returns the same painter until release clears the field, after which a fresh one is created.
     */
    public static synchronized AudioWavePainter getInstance() {
        if (instance == null) {
            synchronized (AudioWavePainter.class) {
                instance = new AudioWavePainter();
            }
        }
        return instance;
    }

    public AudioWavePainter initSurface(SurfaceHolder surfaceHolder, int width, int height) {
        this.surfaceHolder = surfaceHolder;
        this.width = width;
        this.height = height;
        // Integer division gives each block a tenth of the width, e.g. width 1080 gives 108
        // pixels.
        blockWidth = this.width / 10;
        return this;
    }

    public AudioWavePainter setHandler(Handler h) {
        this.handler = h;
        return this;
    }

    public AudioWavePainter setProgressCursor(ProgressCursor progressCursor) {
        this.progressCursor = progressCursor;
        return this;
    }

    /**
     * Must run after initSurface, because resetCanvas locks the holder's canvas and draws with
     * axisPaint, which is created just above it.
     */
    public void start(int status) {
        this.status = status;
        positionX = 0;
        timestamp = 0;

        wavePaint = new Paint();
        wavePaint.setColor(Color.GREEN);
        wavePaint.setStrokeWidth(3);

        axisPaint = new Paint();
        axisPaint.setColor(Color.WHITE);
        axisPaint.setTextSize(30f);
        resetCanvas(null);

        pendingBlocks.clear();
    }

    public boolean isInProgress() {
        return this.status == 1;
    }

    /**
     * 缓冲区波形绘制
     */
    private void drawBufferWave() {
        FCLog.d(logTag, "drawBufferWave, size = " + pendingBlocks.size());
        Canvas canvas = surfaceHolder.lockCanvas();
        // With no canvas available, the buffer stays queued and is drawn on the next call.
        if (canvas == null) {
            return;
        }
        // Clears the same canvas that is drawn below, and also resets positionX to 0 so the loop
        // below restarts at the left edge.
        resetCanvas(canvas);

        boolean needRemove = false;
        float lineX = 0;
        for (AudioBlock block : pendingBlocks) {

            // 波形画到屏幕宽度的 90% 时，绘制完成后移走最早的一块数据
            if (positionX + blockWidth >= width * 0.9) {
                needRemove = true;
            }

            int bufferLen = block.samples.length;
            float percent = 0;
            // Only every sampleStep-th index is drawn, so a 4096-sample buffer with a step of 2000
            // gives lines at indexes 0 and 2000.
            for (int i = 0; i < bufferLen - 1; i++) {
                if (i % sampleStep != 0) {
                    continue;
                }
                // Spreads the drawn indexes across the block's width, e.g. index 2000 of 4096 with
                // blockWidth 108 and positionX 216 gives about 268.7.
                lineX = positionX + i * 1.0f / bufferLen * blockWidth;
                // Normalizes a 16-bit sample to roughly -1..1 using the maximum value of a short.
                percent = block.samples[i] * 1.0f / Short.MAX_VALUE;
                // Boosts mid-level samples by 1.5 only while the result stays below 1, e.g. 0.5
                // becomes 0.75 but 0.7 stays 0.7.
                if (percent > 0.3 && (percent * 1.5f < 1)) {
                    percent = percent * 1.5f;
                }

                // The line is mirrored about the vertical centre; with height 400 and percent
                // 0.75, upY is 50 and downY is 350.
                float upY = height / 2 - percent * height / 2;
                float downY = height - upY;
                canvas.drawLine(lineX, upY, lineX, downY, wavePaint);
            }
            //每一块占 blockWidth 宽度，下一块从本块末端开始
            positionX = positionX + blockWidth;
        }
        drawBaseline(canvas);

        /**
         * 游标线位置通知
         */
        notifyPosition();
        surfaceHolder.unlockCanvasAndPost(canvas);
        // The oldest block is removed only after the frame is posted, so it shows in this frame
        // and is gone from the next.
        if (needRemove && pendingBlocks.size() > 0) {
            AudioBlock block = pendingBlocks.remove(0);
            recycledBlocks.add(block);
        }
    }

    /**
     * Clears the surface to transparent and redraws the axis; a null argument makes it lock and
     * post its own canvas.
     */
    private void resetCanvas(Canvas canvas) {
        boolean needNewCanvas = false;
        if (canvas == null) {
            needNewCanvas = true;
            canvas = surfaceHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清空画布
        //清理完成之后，再画心的基准轴
        drawBaseline(canvas);

        if (needNewCanvas) {
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
        positionX = 0;
    }

    private void drawBaseline(Canvas canvas) {
        int baselinePos = height / 2;
        boolean needNewCanvas = false;
        if (canvas == null) {
            needNewCanvas = true;
            canvas = surfaceHolder.lockCanvas();
        }
        axisPaint.setColor(Color.WHITE);
        axisPaint.setStrokeWidth(5);
        canvas.drawLine(0, baselinePos, width, baselinePos, axisPaint);
        if (needNewCanvas) {
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }


    /**
     * A touch counts only when its screen X lies within 100 pixels of the wave's current end;
     * dragging moves positionX and the cursor with the finger until the next buffer redraws and
     * resets it.
     */
    public void onTouchEvent(MotionEvent event) {
        if (!isInProgress()) {
            return;
        }
        float x = event.getRawX();
        boolean atHeader = Math.abs(positionX - x) < 100;
        if (!atHeader) {
            return;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            FCLog.d(logTag, "ACTION_DOWN in progress header!");

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            FCLog.d(logTag, "ACTION_UP in progress header!");

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            FCLog.d(logTag, "ACTION_MOVE in progress header!");
            this.positionX = x;
            notifyPosition();
        }

    }

    /**
     * Drops the holder, both block lists and the singleton; onBufferDispatched then returns early
     * because of its null checks.
     */
    public void release() {
        surfaceHolder = null;
        pendingBlocks.clear();
        pendingBlocks = null;
        recycledBlocks.clear();
        recycledBlocks = null;

        instance = null;
    }

    /**
     * The posted Runnable reads positionX when it runs on the Handler's thread, not at the moment
     * of posting.
     */
    private void notifyPosition() {
        if (progressCursor != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressCursor.setPosition(positionX);
                }
            });
        }
    }

    /**
     * Each buffer is kept by reference in a block and triggers a full redraw of every pending
     * block.
     */
    public void onBufferDispatched(short[] buf, int len, long timestamp) {
        FCLog.d("AudioWavePainter", "onBufferDispathed, len = " + len);
        if (surfaceHolder == null || pendingBlocks == null) {
            return;
        }
        this.timestamp = timestamp;
        AudioBlock block = obtainBlock();
        block.samples = buf;
        pendingBlocks.add(block);
        drawBufferWave();
    }

    /**
     * Takes the first recycled block and clears its fields, or allocates a new one when none is
     * left.
     */
    private AudioBlock obtainBlock() {
        AudioBlock ret = null;
        if (recycledBlocks != null && recycledBlocks.size() > 0) {
            ret = recycledBlocks.remove(0);
            ret.startX = 0;
            ret.endX = 0;
            ret.samples = null;
        } else {
            ret = new AudioBlock();
        }
        return ret;
    }

    /**
     * Holds one dispatched buffer's samples for as long as the block is in pendingBlocks.
     */
    class AudioBlock {
        short[] samples;
        float   startX = 0;
        float   endX   = 0;
    }
}
