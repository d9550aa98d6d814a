/*
 * Draws a circular progress ring over a background image. onDraw stretches the bursts bitmap over
 * the whole view, then draws a full ring in one color and, on top of it, an arc in the progress
 * color that sweeps progress/max of a full turn. setProgress stores the value and redraws; setMax
 * only stores, so a new max shows at the next redraw.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.util.AppUtils;

public class ProgressButton extends View {

    private int max = 100;

    private Paint paint;

    /**
     * Ring thickness in pixels; init replaces it with 8dp converted by AppUtils.
     */
    private int strokeWidth = 10;


    private static int progressColor = Color.parseColor("#ff9f29");

    private int progress = 0;

    Bitmap bursts;

    public ProgressButton(Context context) {
        super(context);
        this.context = context;
        this.resources = context.getResources();
        init();
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.resources = context.getResources();
        init();
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.resources = context.getResources();
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        strokeWidth = AppUtils.dpToPx(context, 8.0F);
        bursts = BitmapFactory.decodeResource(resources, R.drawable.bursts);

    }

    Rect rect = new Rect();

    private Context context;
    private Resources resources;

    @Override
    protected void onDraw(Canvas canvas) {

        rect.left = 0;
        rect.top = 0;
        rect.right = getWidth();
        rect.bottom = getHeight();
        canvas.drawBitmap(bursts, null, rect, paint);
        // The circle's center is half the width on both axes, so it is centered only in a square
        // view. Example: width 200 and stroke 20 give center (100, 100) and radius 80, and the
        // stroke spans 70 to 90 from the center.
        int cx = getWidth() / 2;
        int r = cx - strokeWidth;

        paint.setColor(Color.parseColor("#DD3720"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(cx, cx, r, paint);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
        RectF arcBounds = new RectF(cx - r, cx - r, cx + r, cx + r);  // 用于定义的圆弧的形状和大小的界限
        paint.setStyle(Paint.Style.STROKE);
        // Integer math starting at the top (270°), with a negative sweep that runs
        // counter-clockwise. Progress 25 of 100 gives -90, a quarter turn, while 1 of 7 truncates
        // to -51. max must not be 0, because integer division by zero throws.
        canvas.drawArc(arcBounds, 270, -360 * progress / max, false, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Not clamped to 0–max.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

}
