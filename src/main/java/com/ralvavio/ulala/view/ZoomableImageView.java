/*
 * ImageView that first fits its bitmap inside the view, centred, then lets the user pinch-zoom
 * between minScale and maxScale and drag the image. The image is never moved past its edges.
 * onMeasure computes the fit scale, the centring offsets, the fitted size and the pan limits, and
 * it resets currentScale to 1. ScaleListener multiplies currentScale, clamps it, applies the
 * change to the matrix, recomputes the limits and pulls the translation back inside them. The
 * touch listener uses the same limits when dragging. setImageBitmap must run before measuring,
 * because onMeasure divides by the bitmap size.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {

    Matrix matrix = new Matrix();
    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a multi-finger or scale gesture.
     */
    int touchMode = 0;
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    float minScale = 1f;
    float maxScale = 4f;
    /**
     * Zoom relative to the fitted size, so 1 means the image just fits the view.
     */
    float currentScale = 1f;
    float offsetX;
    float offsetY;
    float viewWidth;
    float viewHeight;
    /**
     * How far the matrix translation may go below zero on each axis at currentScale; a translation
     * runs from -maxTranslate to 0.
     */
    float maxTranslateX;
    float maxTranslateY;
    float scaledWidth;
    float scaledHeight;
    Context context;
    float bitmapWidth;
    float bitmapHeight;

    float[] matrixValues;

    ScaleGestureDetector scaleDetector;

    public ZoomableImageView(Context context){
        this(context, null);
    }
    public ZoomableImageView(Context context, AttributeSet attr){
        super(context, attr);
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Only a starting value: onMeasure replaces the whole matrix through setScale.
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The detector sees every event first, so onScaleBegin can set touchMode to 2
                // before the switch below reads it.
                scaleDetector.onTouchEvent(event);
                matrix.getValues(matrixValues);
                // Entries 2 and 5 of the 3x3 matrix are the current x and y translation.
                float x = matrixValues[2];
                float y = matrixValues[5];
                PointF current = new PointF(event.getX(), event.getY());

                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = 1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // && binds tighter than ||, so a single finger drags only when zoomed in,
                        // while a multi-finger gesture always moves the image.
                        if (touchMode == 1 && currentScale > minScale || touchMode == 2){
                            float dX = current.x - lastTouch.x;
                            float dY = current.y - lastTouch.y;
                            float scaledImageWidth = Math.round(scaledWidth * currentScale);
                            float scaledImageHeight = Math.round(scaledHeight * currentScale);
                            // Worked example: y is -10 and dY is +30, so y+dY is 20, which is
                            // above 0; dY becomes 10 and the top edge lands at 0.
                            if (scaledImageWidth < viewWidth) { /* image is narrower than view */
                                dX = 0;
                                /* keep the horizontal position, only drag vertically */
                                if (y + dY > 0) dY = -y;
                                else if (y + dY < -maxTranslateY) dY = -(y + maxTranslateY);
                            } else if (scaledImageHeight < viewHeight){ /* image is shorter than view */
                                // The image is shorter than the view, so vertical movement is
                                // dropped and only x is clamped.
                                if (x + dX > 0) {
                                    {
                                        dX = -x;
                                        dY = 0;
                                    }
                                }
                                else if (x + dX < -maxTranslateX) {
                                    dX = -(x + maxTranslateX);
                                    dY = 0;
                                }
                                else dY = 0;
                            }
                            else { /* scaled image covers all the view (!!) */
                                // The image overflows on both axes, so each axis is clamped on its
                                // own.
                                if (x + dX > 0) dX = -x;
                                else if (x + dX < -maxTranslateX) dX = -(x + maxTranslateX);
                                if (y + dY > 0) dY = -y;
                                else if (y + dY < -maxTranslateY) dY = -(y + maxTranslateY);
                            }
                            matrix.postTranslate(dX, dY);
                            // Updated only when a move was applied, so the next delta is measured
                            // from the last point used.
                            lastTouch.set(current.x, current.y);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchMode = 0;
                        // A release less than 3 px from the down point on both axes counts as a
                        // tap.
                        int touchSlop = 3;
                        int absX = (int) Math.abs(current.x - startTouch.x);
                        int absY = (int) Math.abs(current.y - startTouch.y);
                        if (absX < touchSlop && absY < touchSlop) {
                            // Needed because this listener consumes every event by returning true,
                            // so click listeners would not run otherwise.
                            performClick();
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = 2;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 0;
                        break;
                }
                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Taken from the measure specs, not from the measured size.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a view of 1080x1920 and a bitmap of 540x540 give min(2, 3.56) = 2, an image of
        // 1080x1080, offsetX 0 and offsetY 420.
        float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        // Any re-measure drops the user's zoom and pan.
        currentScale = 1f;
        offsetY = viewHeight - scale * bitmapHeight;
        offsetX = viewWidth - scale * bitmapWidth;
        offsetY = offsetY / 2;
        offsetX = offsetX / 2;
        matrix.postTranslate(offsetX, offsetY);

        // The fitted image size; in the example above it is 1080x1080.
        scaledWidth = viewWidth - 2 * offsetX;
        scaledHeight = viewHeight - 2 * offsetY;
        // In the example, currentScale 1 gives maxTranslateY 1920 - 1920 - 840 = -840. At 2 it
        // gives 3840 - 1920 - 1680 = 240, which is the 2160 px image minus the 1920 px view.
        maxTranslateX = viewWidth * currentScale - viewWidth - 2 * offsetX * currentScale;
        maxTranslateY = viewHeight * currentScale - viewHeight - 2 * offsetY * currentScale;
        setImageMatrix(matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmapWidth = bm.getWidth();
        bitmapHeight = bm.getHeight();
    }

    public void setMaxZoom(float maxZoom){
        // Takes effect at the next scale step; a currentScale already above the new maximum is not
        // reduced until then.
        maxScale = maxZoom;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector){
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector){
            // The factor since the previous scale event. Example: currentScale 3.8 times 1.1 is
            // 4.18, which exceeds 4, so currentScale becomes 4 and dScale becomes 4/3.8, about
            // 1.053.
            float scaleFactor = detector.getScaleFactor();
            float dScale = scaleFactor;
            float origScale = currentScale;
            currentScale *= scaleFactor;
            if (currentScale > maxScale){
                currentScale = maxScale;
                dScale = maxScale / origScale;
            } else if (currentScale < minScale){
                currentScale = minScale;
                dScale = minScale / origScale;
            }

            maxTranslateX = viewWidth * currentScale - viewWidth - 2 * offsetX * currentScale;
            maxTranslateY = viewHeight * currentScale - viewHeight - 2 * offsetY * currentScale;
            // While the image fits the view on at least one axis, it is scaled about the view
            // centre so that it stays centred on that axis.
            if (scaledWidth * currentScale <= viewWidth || scaledHeight * currentScale <= viewHeight) {
                matrix.postScale(dScale, dScale, viewWidth / 2, viewHeight / 2);
                // Only shrinking can expose a gap, so translation is re-clamped only then, on the
                // axis that still overflows.
                if (dScale < 1){
                    matrix.getValues(matrixValues);
                    float x = matrixValues[2];
                    float y = matrixValues[5];
                    if (dScale < 1) {
                        // If the image is narrower than the view, only y can leave its range;
                        // otherwise x is clamped.
                        if (Math.round(scaledWidth * currentScale) < viewWidth){
                            if (y < -maxTranslateY)
                                matrix.postTranslate(0, -(y + maxTranslateY));
                            else if (y > 0)
                                matrix.postTranslate(0, -y);
                        } else {
                            if (x < -maxTranslateX)
                                matrix.postTranslate(-(x + maxTranslateX), 0);
                            else if (x > 0)
                                matrix.postTranslate(-x, 0);
                        }
                    }
                }
            } else {
                // Once the image overflows on both axes, it zooms around the point between the
                // fingers.
                matrix.postScale(dScale, dScale, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(matrixValues);
                float x = matrixValues[2];
                float y = matrixValues[5];
                if (dScale < 1){
                    if (x < -maxTranslateX)
                        matrix.postTranslate(-(x + maxTranslateX), 0);
                    else if (x > 0)
                        matrix.postTranslate(-x, 0);
                    if (y < -maxTranslateY)
                        matrix.postTranslate(0, -(y + maxTranslateY));
                    else if (y > 0)
                        matrix.postTranslate(0, -y);

                }

            }
            // Returning true tells the detector that this event was used, so the next factor is
            // measured from this event.
            return true;
        }

    }

}
