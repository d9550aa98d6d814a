/*
 * Shows a red packet image whose content area fills with red as progress rises. The constructor
 * decodes a grey packet image into a mutable ARGB_8888 copy. It then finds the content box by
 * scanning the middle row and middle column for the first non-transparent pixel from each side.
 * setProgress recolors pixels inside that box in the bitmap itself: pure black pixels below the
 * fill line turn red, and red pixels above the line become a dim mask color. onDraw draws only the
 * content box, cropped to the view's top-left corner.
 */
package com.ralvavio.ulala.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.util.BitmapUtil;

public class PacketProgress extends View {

    private Paint paint;
    private int contentTop;
    private int contentBottom;
    private int contentLeft;
    private int contentRight;

    /**
     * Fill line left by the previous setProgress call. It starts at 0, so the first call checks
     * every row from the top down to the new line.
     */
    private int filledHeight = 0;

    /**
     * Semi-transparent black: its RGB is zero and its alpha is non-zero, so the fill scan treats
     * masked pixels like the original black ones and turns them red again when progress rises.
     */
    private static final int maskColor = Color.parseColor("#7a000000");
    private Bitmap bitmap;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    public PacketProgress(Context context) {
        this(context, null);
    }

    public PacketProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        measureContent();
    }

    private void measureContent() {
        bitmap = BitmapUtil.decodeResourceScaled(this.getContext().getResources(), R.drawable.red_packet_grey, 640, 640);
        // The copy is mutable because setProgress writes pixels with setPixel.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // A pixel counts as content when it is not exactly 0. If a scan finds none, its bound
        // keeps its earlier value, which is 0 at first.
        int y = h / 2;
        int transparentColor = 0;
        for (int x = 0; x < w; x++) {
            if (bitmap.getPixel(x, y) != transparentColor) {
                contentLeft = x;
                break;
            }
        }

        for (int x = w - 1; x >= 0; x--) {
            if (bitmap.getPixel(x, y) != transparentColor) {
                contentRight = x;
                break;
            }
        }

        int x = w / 2;
        for (y = 0; y < h; y++) {
            if (bitmap.getPixel(x, y) != transparentColor) {
                contentTop = y;
                break;
            }
        }

        for (y = h - 1; y >= 0; y--) {
            if (bitmap.getPixel(x, y) != transparentColor) {
                contentBottom = y;
                break;
            }
        }
    }

    public void release() {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        // The source is the content box and the destination is a box of the same size at the
        // origin, so the image is drawn unscaled with its transparent margin cut off.
        srcRect.left = contentLeft;
        srcRect.right = contentRight;
        srcRect.top = contentTop;
        srcRect.bottom = contentBottom;

        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = contentRight - contentLeft;
        dstRect.bottom = contentBottom - contentTop;
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measurement starts from the full bitmap size, not from the content box that onDraw uses.
        int imageHeight = bitmap.getHeight();
        int imageWidth = bitmap.getWidth();

        int specModeHeightMeasure = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeightMeasure = MeasureSpec.getSize(heightMeasureSpec);
        int specModeWidthMeasure = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidthMeasure = MeasureSpec.getSize(widthMeasureSpec);

        switch (specModeHeightMeasure) { // 当高度属性为wrap_content时
            case MeasureSpec.AT_MOST:
                if (imageHeight > sizeHeightMeasure) {
                    imageHeight = sizeHeightMeasure;
                }
                break;
            case MeasureSpec.EXACTLY: // 当高度属性为match_parent或者为精确值时
                imageHeight = sizeHeightMeasure;
                break;
            default:
                break;
        }

        // There is no default case, so under UNSPECIFIED the bitmap width stands.
        switch (specModeWidthMeasure) {// 当宽度属性为wrap_content时
            case MeasureSpec.AT_MOST:
                if (imageWidth > sizeWidthMeasure) {
                    imageWidth = sizeWidthMeasure;
                }
                break;
            case MeasureSpec.EXACTLY:
                imageWidth = sizeWidthMeasure;
                break;
        }

        // 设置控件的宽和高
        this.setMeasuredDimension(imageWidth, imageHeight);
    }

    /**
     * 根据图片的大小，设置遮罩的底部位置
     *
     * @param progress:当前进度,满格时进度为１
     */
    public void setProgress(float progress) {
        // Clamps the input to 0–1; 1.3 becomes 1 and -0.2 becomes 0.
        progress = progress < 0f ? 0f : progress;
        progress = progress > 1f ? 1f : progress;

        int contentHeight = contentBottom - contentTop;
        // Example: content rows 100 to 500 and progress 0.25 give maskBottom 500 - 400 * 0.25 =
        // 400, so rows 400 to 499 get filled.
        int maskBottom = (int) (contentBottom - contentHeight * progress);
        // Columns run from contentLeft up to, but not including, contentRight.
        for (int x = contentLeft; x < contentRight; x++) {
            //先扫描此列已填色部分
            if (maskBottom > filledHeight) {
                for (int y = filledHeight; y < maskBottom; y++) {
                    if (bitmap.getPixel(x, y) == Color.RED) {
                        bitmap.setPixel(x, y, maskColor);
                    }
                }
            }
            //扫描未填色部分
            for (int y = maskBottom; y < contentBottom; y++) {
                int pixel = bitmap.getPixel(x, y);
                int alpha = Color.alpha(pixel);
                // Matches pure black at any non-zero alpha, which covers both the original outline
                // color and the mask color.
                if (alpha > 0 && Color.red(pixel) == 0 && Color.green(pixel) == 0 && Color.blue(pixel) == 0) {
                    bitmap.setPixel(x, y, Color.RED);
                }
            }
        }
        filledHeight = maskBottom;
        invalidate();
    }
}
