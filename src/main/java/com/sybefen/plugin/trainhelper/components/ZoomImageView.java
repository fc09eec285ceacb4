/*
 * Draws one bitmap itself through imageMatrix. On the first draw the bitmap is fitted to the view;
 * after that the user can pinch between the fitted scale and four times that scale, and drag while
 * zoomed. onTouchEvent turns gestures into touchMode plus fields such as currentScale, scaleRatio,
 * the midpoint and the drag delta, then invalidates. onDraw picks a routine by touchMode (1 fit, 2
 * or 3 zoom, 4 pan); each routine rebuilds the matrix and updates translateX/Y and
 * scaledWidth/Height, which the next gesture reads. A single tap toggles fullscreen on the host
 * TrainHelperDocViewActivity and returns to mode 1.
 */
package com.sybefen.plugin.trainhelper.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.sybefen.plugin.trainhelper.docpreview.TrainHelperDocViewActivity;

public class ZoomImageView extends ImageView {

    private GestureDetector gestureDetector;
    private Matrix imageMatrix;
    private int viewWidth;
    private int viewHeight;
    /**
     * Finger distance at the last scale step that was applied; it is the baseline for the next
     * ratio.
     */
    private double lastDistance;
    /**
     * Fitted scale set by drawInitial; zoom stays between minScale and minScale * 4.
     */
    private float minScale;
    private float currentScale;
    /**
     * Ratio of the last zoom step; drawZoomed uses it to scale the offset around the finger
     * midpoint.
     */
    private float scaleRatio;
    private float midX;
    private float midY;
    /**
     * A value of -1 on both axes means no previous point, so the next move starts with a delta of
     * zero.
     */
    private float lastTouchX = -1;
    private float lastTouchY = -1;
    private float deltaX;
    private float deltaY;
    /**
     * Top-left corner of the drawn image in view coordinates; it is 0 or negative on an axis where
     * the image is larger than the view.
     */
    private float translateX;
    private float translateY;
    /**
     * Size of the image on screen at the current scale; edge checks compare against these values.
     */
    private float scaledWidth;
    private float scaledHeight;
    /**
     * Not passed to ImageView; this view draws it itself with imageMatrix.
     */
    private Bitmap bitmap;
    private int touchMode;
    private final TrainHelperDocViewActivity activity;

    public ZoomImageView(Context context) {
        this(context, null);
        touchMode = 1;
    }


    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageMatrix = new Matrix();
        // The cast fails with ClassCastException unless the context is a
        // TrainHelperDocViewActivity.
        activity = (TrainHelperDocViewActivity) context;
        touchMode = 1;
        setupGestureDetector();
    }

    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                activity.toggleFullScreen();
                // Mode 1 makes the next draw fit the image to the view again.
                touchMode = 1;
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is cached only when the layout changes; the drawing routines read these fields,
        // not getWidth.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector reports an event as handled, zoom and pan processing is skipped for
        // it.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        
        // At the fitted scale the parent may take the gesture, for example to swipe; once zoomed
        // in, this view keeps it.
        if (minScale == currentScale) {
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // The starting distance is recorded when the second finger goes down, so the first
                // pinch move has a baseline.
                if (event.getPointerCount() == 2) {
                    lastDistance = getFingerDistance(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                if (event.getPointerCount() == 1) {
                    if (minScale != currentScale) {//滑动
                        float x = event.getX();
                        float y = event.getY();
                        // The first move after a lift seeds the last point, so the drag starts
                        // with a delta of zero and does not jump.
                        if (lastTouchX == -1 && lastTouchY == -1) {
                            lastTouchX = x;
                            lastTouchY = y;
                        }
                        touchMode = 4;
                        deltaX = x - lastTouchX;
                        deltaY = y - lastTouchY;
                        //边缘不允许继续移动
                        if (translateX + deltaX > 0) {//左边界
                            // A drag that would open a gap at the left edge is stopped, and the
                            // parent may take the gesture.
                            deltaX = 0;
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else if (viewWidth - (translateX + deltaX) > scaledWidth ) {//右边界
                            // Example: viewWidth 1080, scaledWidth 2160, translateX -1000 and
                            // deltaX -200 give 1080 + 1200 = 2280 > 2160, so deltaX becomes 0.
                            deltaX = 0;
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }

                        // Vertical edges only stop vertical movement; they do not release the
                        // gesture to the parent.
                        if (translateY + deltaY > 0) {//上边界
                            deltaY = 0;
                        } else if (viewHeight - (translateY + deltaY) > scaledHeight ) {//底部边界
                            deltaY = 0;
                        }
                        invalidate();
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                } else if (event.getPointerCount() == 2) {
                    // The activity enters fullscreen when a pinch starts.
                    activity.setFullScreen();
                    //多个手指，缩放
                    updateMidPoint(event);
                    double distance = getFingerDistance(event);
                    if (distance > lastDistance) {//放大
                        touchMode = 2;
                    } else {//缩小
                        touchMode = 3;
                    }

                    // Example: minScale 0.5, currentScale 1.8 and a distance change from 250 to
                    // 300 give a ratio of 1.2 and a scale of 2.16, clamped to 2.0. lastDistance
                    // advances only when a step is applied, so at a limit the baseline stays put.
                    if ((touchMode == 2 && currentScale < minScale * 4) || (touchMode == 3 && currentScale > minScale)) {
                        scaleRatio = (float) (distance / lastDistance);
                        currentScale = currentScale * scaleRatio;
                        if (currentScale > minScale * 4) {
                            currentScale = minScale * 4;
                        } else if (currentScale < minScale) {
                            currentScale = minScale;
                        }
                        invalidate();
                        lastDistance = distance;
                    }
                }
                break;
            
            case MotionEvent.ACTION_UP:
                lastTouchX = -1;
                lastTouchY = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When the second finger lifts, one finger remains; resetting the last point keeps
                // its next drag from jumping.
                if (event.getPointerCount() == 2) {
                    lastTouchX = -1;
                    lastTouchY = -1;
                }
                break;
            case MotionEvent.ACTION_DOWN:
            default:
                break;
        }
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Mode 1 falls through into the default branch, which draws with the matrix that
        // drawInitial just built; unlisted modes draw with the last matrix unchanged.
        switch(touchMode){
            case 1:
                    drawInitial(canvas);
            default:
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, imageMatrix, null);
                }
                break;
            case 2:
            case 3:
                drawZoomed(canvas);
                break;
            case 4:
                drawPanned(canvas);
                break;
        }
        
    }

    /**
     * Keeps the point under the fingers fixed: new offset = old offset * ratio + mid * (1 -
     * ratio). Example: translateX -100, midX 500 and ratio 1.2 give -120 - 100 = -220. The result
     * is then clamped to between viewWidth - newScaledWidth and 0. An image whose previous scaled
     * size is smaller than the view is centered on that axis instead.
     */
    private void drawZoomed(Canvas canvas) {
        if (bitmap != null) {
            imageMatrix.reset();
            imageMatrix.postScale(currentScale, currentScale);

            float newScaledWidth = bitmap.getWidth() * currentScale;
            float newScaledHeight = bitmap.getHeight() * currentScale;

            float startX = 0.0F;
            if (scaledWidth < viewWidth) {//图片较小，居中
                startX = (viewWidth - newScaledWidth) / 2;
            } else {
                startX = translateX * scaleRatio + midX * (1 - scaleRatio); 
                if (startX > 0) {
                    startX = 0;
                } else if (viewWidth - startX > newScaledWidth) {
                    startX = viewWidth - newScaledWidth;
                }
            }

            float startY = 0.0F;
            if (scaledHeight < viewHeight) {
                startY = (viewHeight - newScaledHeight) / 2;
            } else {
                startY = translateY * scaleRatio + midY * (1 - scaleRatio);
                if (startY > 0) {
                    startY = 0;
                } else if (viewHeight - startY > newScaledHeight) {
                    startY = viewHeight - newScaledHeight;
                }
            }

            imageMatrix.postTranslate(startX, startY);
            translateX = startX;
            translateY = startY;

            scaledWidth = newScaledWidth;
            scaledHeight = newScaledHeight;

            canvas.drawBitmap(bitmap, imageMatrix, null);
        }
    }

    /**
     * Moves the image by the drag delta at the current scale; onTouchEvent has already clamped the
     * delta at the edges.
     */
    private void drawPanned(Canvas canvas) {
        imageMatrix.reset();
        
        float startX = translateX + deltaX;
        float startY = translateY + deltaY;

        // 设置缩放比例（保持当前缩放比例）
        imageMatrix.postScale(currentScale, currentScale);

        // 设置平移
        imageMatrix.postTranslate(startX, startY);

        // 更新平移后的位置
        translateX = startX;
        translateY = startY;

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, imageMatrix, null);
        }
    }

    /**
     * Fits the bitmap to the view and records the fitted scale as both minScale and currentScale.
     */
    private void drawInitial(Canvas canvas) {
        if (bitmap != null) {
            imageMatrix.reset();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();


            // A bitmap that fits on both axes is scaled up by computeFitScale and centered on both
            // axes.
            if (bitmapWidth <= viewWidth && bitmapHeight <= viewHeight) {
                float scaleFactor = computeFitScale(bitmapWidth, bitmapHeight);
                imageMatrix.postScale(scaleFactor, scaleFactor);

                float startX = (viewWidth - bitmap.getWidth() * scaleFactor) / 2;
                float startY = (viewHeight - bitmap.getHeight() * scaleFactor) / 2;
                imageMatrix.postTranslate(startX, startY);

                translateX = startX;
                translateY = startY;
                minScale = scaleFactor;
                currentScale = scaleFactor;
                scaledWidth = bitmapWidth * scaleFactor;
                scaledHeight = bitmapHeight * scaleFactor;
            } else {
                // The axis that overflows more is fitted. Example: a 2000×1500 bitmap in a
                // 1080×1920 view overflows 920 against -420, so the scale is 0.54 and startY =
                // (1920 - 810) / 2 = 555.
                if (bitmapWidth - viewWidth > bitmapHeight - viewHeight) {
                    float scaleFactor = viewWidth / (bitmapWidth * 1.0F);
                    imageMatrix.postScale(scaleFactor, scaleFactor);
                    float startY = (viewHeight - bitmapHeight * scaleFactor) / 2;
                    imageMatrix.postTranslate(0, startY);
                    translateX = 0;
                    translateY = startY;

                    minScale = scaleFactor;
                    currentScale = scaleFactor;
                } else {
                    float scaleFactor = viewHeight / (bitmapHeight * 1.0F);
                    imageMatrix.postScale(scaleFactor, scaleFactor);
                    float startX = (viewWidth - bitmapWidth * scaleFactor) / 2;
                    imageMatrix.postTranslate(startX, 0);
                    translateY = 0;
                    translateX = startX;

                    minScale = scaleFactor;
                    currentScale = scaleFactor;
                }
                scaledWidth = bitmapWidth * minScale;
                scaledHeight = bitmapHeight * minScale;
            }
            canvas.drawBitmap(bitmap, imageMatrix, null);
        }
    }

    /**
     * Uses the smaller of the width and height ratios so the whole image fits the view. For
     * example, view 1080×1920 and bitmap 540×800 give 2.0.
     */
    private float computeFitScale(int bitmapWidth, int bitmapHeight) {
        float heightRatio = viewHeight / (1.0F * bitmapHeight);
        float widthRatio = viewWidth / (1.0F * bitmapWidth);

        return Math.min(widthRatio, heightRatio);
    }

    /**
     * Euclidean distance between pointers 0 and 1; callers use it only when there are two
     * pointers.
     */
    private double getFingerDistance(MotionEvent event) {
        float deltaX = Math.abs(event.getX(0) - event.getX(1));
        float deltaY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * The midpoint between the two fingers is the anchor that drawZoomed scales around.
     */
    private void updateMidPoint(MotionEvent event) {
        float x = event.getX(0);
        float y = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);

        midX = (x + x2) / 2;
        midY = (y + y2) / 2;
    }
}
