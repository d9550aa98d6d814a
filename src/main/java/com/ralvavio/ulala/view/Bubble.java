/*
 * A view that floats coloured bubble icons up from the bottom of the view. createBubbleBitmap
 * recolours a template drawable by replacing every pixel equal to its centre pixel, and
 * onAttachedToWindow uses it to build one bitmap per entry of colors. addBubble finds the index of
 * the given colour, adds a particle and animates it along a random cubic Bezier toward the
 * top-left. Each frame copies position, alpha and scale into the particle and redraws, and the
 * particle is removed when its animation ends. onDraw draws every live particle with the bitmap at
 * its colour index, so the bitmaps must exist when bubbles are drawn.
 */
package com.ralvavio.ulala.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.util.BitmapUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class Bubble extends View {
    private Paint paint;
    private Rect rect = new Rect();
    private Bitmap[] bitmaps;
    /**
     * Particles whose animation is still running: added by addBubble, removed on animation end,
     * read by onDraw.
     */
    private List<Bubble.BubbleParticle> bubbles = new ArrayList();
    private Context context;
    /**
     * An index into this array is both a particle's colorIndex and an index into bitmaps, so the
     * two arrays must stay the same length and order.
     */
    public String[] colors;

    public Bubble(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public Bubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
    }

    public Bubble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.init();
    }

    /**
     * Uses integer division, so a 41x37 bitmap is sampled at (20, 18).
     */
    public static int getCenterColor(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    public static Bitmap createBubbleBitmap(String colorString) {
        return createBubbleBitmap(colorString, 0);
    }

    /**
     * The first decode reads only the template's size. The second decodes it at full scale
     * (inSampleSize 1). The result is copied to a mutable ARGB_8888 bitmap because setPixel needs
     * a mutable bitmap, and the decoded original is then recycled.
     */
    public static Bitmap createBubbleBitmap(String colorString, int drawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(UApp.getInstance().getResources(), R.drawable.mg_room_icon_attention_b_2, options);
        if(drawableId == 0) {
            int width = (int)UApp.getInstance().getResources().getDimension(R.dimen.bubble_heart);
        }

        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeResource(UApp.getInstance().getResources(), drawableId == 0?R.drawable.mg_room_icon_attention_b_2:R.drawable.mg_room_icon_attention_b_2, options);
        Bitmap copy = decoded.copy(Bitmap.Config.ARGB_8888, true);
        decoded.recycle();
        int centerColor = getCenterColor(copy);
        int bitmapWidth = copy.getWidth();
        int bitmapHeight = copy.getHeight();
        int bubbleColor = 0;

        try {
            // Color.parseColor throws on a string it cannot parse. That is caught, bubbleColor
            // stays 0 (fully transparent), and the matching pixels become transparent.
            bubbleColor = Color.parseColor(colorString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Recolor every pixel that matches the center color of the template.
        for(int x = 0; x < bitmapWidth; ++x) {
            for(int y = 0; y < bitmapHeight; ++y) {
                // Only exact matches are replaced, so edge pixels whose value differs even
                // slightly keep the template colour. The loop costs one getPixel per pixel.
                if(copy.getPixel(x, y) == centerColor) {
                    copy.setPixel(x, y, bubbleColor);
                }
            }
        }

        return copy;
    }

    private void init() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.colors = new String[]{"#f08300", "#d42aff", "#9f88f6", "#ff4bca", "#ffe932", "#28ed28", "#ffb400", "#4aedeb", "#d53628", "#00afec"};
    }

    /**
     * An unknown colour string falls back to index 0. Positions come from the current width and
     * height, so before layout both are 0 and every point collapses to the top-left area.
     */
    public void addBubble(String colorString) {
        long duration = 5000L;
        int colorIndex = 0;

        for(int i = 0; i < this.colors.length; ++i) {
            if(this.colors[i].equals(colorString)) {
                colorIndex = i;
                break;
            }
        }

        int width = this.getWidth();
        int height = this.getHeight();
        float startY = (float)this.getHeight();
        final Bubble.BubbleParticle particle = new Bubble.BubbleParticle(startY, (float)(this.getWidth() / 2), 0.0F, 0.0F, 0.0F, colorIndex);
        this.bubbles.add(particle);
        Random random = new Random();
        // offsetX falls in [-width/4, width/4) and offsetY in (-height/20, height/20]. With width
        // 300 and height 500, the first control point is (100 - offsetX/2, 375 + offsetY) and the
        // second is (100 - 1.5*offsetX, 125 + offsetY).
        Float offsetX = Float.valueOf((random.nextFloat() - 0.5F) * (float)width / 2.0F);
        Float offsetY = Float.valueOf((0.5F - random.nextFloat()) * (float)height / 10.0F);
        PointF firstControl = new PointF((float)width / 3.0F - offsetX.floatValue() / 2.0F, (float)this.getHeight() / 4.0F * 3.0F + offsetY.floatValue());
        PointF secondControl = new PointF((float)width / 3.0F - offsetX.floatValue() * 1.5F, (float)this.getHeight() / 4.0F + offsetY.floatValue());
        Bubble.BubbleParticle startParticle = new Bubble.BubbleParticle((float)(width / 2), (float)height, 0.0F, 0.0F, 0.0F, colorIndex);
        // The path ends 50 px from the top, at an x in [0, 0.3*width): [0, 90) for width 300.
        Bubble.BubbleParticle endParticle = new Bubble.BubbleParticle(random.nextFloat() * 0.3F * (float)width, 50.0F, 0.0F, 0.0F, 0.0F, colorIndex);
        ValueAnimator animator = ValueAnimator.ofObject(new Bubble.BezierEvaluator(firstControl, secondControl), new Object[]{startParticle, endParticle});
        // Duration is 4500 ms plus a random 0 to 1499 ms, so bubbles launched together separate as
        // they rise.
        animator.setDuration(duration - 500L + (long)random.nextInt(1500));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Bubble.BubbleParticle value = (Bubble.BubbleParticle)animation.getAnimatedValue();
                // Only the animated fields are copied, so the particle keeps its own colorIndex
                // even though the evaluator returns index 0.
                particle.scaleY = value.scaleY;
                particle.scaleX = value.scaleX;
                particle.alpha = value.alpha;
                particle.x = value.x;
                particle.y = value.y;
                Bubble.this.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removing the particle here limits the list to bubbles still in flight.
                Bubble.this.bubbles.remove(particle);
            }
        });
        animator.start();
        this.invalidate();
    }

    public String getRandomColor() {
        Random random = new Random();
        return this.colors[random.nextInt(this.colors.length)];
    }

    // The bitmaps are made on each attach, since detaching recycles them.
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.bitmaps = new Bitmap[this.colors.length];

        for(int i = 0; i < this.colors.length; ++i) {
            // Each colour decodes and scans the whole template, so attach time grows with the
            // number of colours times the template's pixel count.
            this.bitmaps[i] = createBubbleBitmap(this.colors[i]);
        }
    }

    protected void onDetachedFromWindow() {
        try {
            // The bitmaps are recycled through BitmapUtil and the array is cleared. Exceptions are
            // swallowed, so super.onDetachedFromWindow always runs.
            if(this.bitmaps != null && this.bitmaps.length > 0) {
                Bitmap[] bitmapArray = this.bitmaps;
                int count = bitmapArray.length;

                for(int i = 0; i < count; ++i) {
                    Bitmap bitmap = bitmapArray[i];
                    BitmapUtil.recycleBitmap(bitmap);
                }

                this.bitmaps = null;
            }
        } catch (Exception e) {
        }

        super.onDetachedFromWindow();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!this.bubbles.isEmpty()) {
            Iterator iterator = this.bubbles.iterator();

            while(iterator.hasNext()) {
                Bubble.BubbleParticle particle = (Bubble.BubbleParticle)iterator.next();
                // Alpha in 0..1 becomes a paint alpha in 0..255; the evaluator caps it at 0.5,
                // which gives 127.
                this.paint.setAlpha((int)(particle.alpha * 255.0F));
                Bitmap bitmap = this.bitmaps[particle.colorIndex];
                int scaleWidth = (int)((float)bitmap.getWidth() * particle.scaleX);
                int scaleHeight = (int)((float)bitmap.getHeight() * particle.scaleY);
                // The particle's (x, y) is the bottom-left corner of the scaled bitmap. A 60x54
                // bitmap at scale 0.5 is drawn in the rectangle from (x, y-27) to (x+30, y).
                this.rect.left = (int)particle.x;
                this.rect.top = (int)(particle.y - (float)scaleHeight);
                this.rect.right = (int)((float)scaleWidth + particle.x);
                this.rect.bottom = (int)particle.y;
                canvas.drawBitmap(bitmap, null, this.rect, this.paint);
            }
        }

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes other than EXACTLY, including AT_MOST, fall back to 300 x 500 px.
        int width = android.view.View.MeasureSpec.getMode(widthMeasureSpec) == android.view.View.MeasureSpec.EXACTLY?android.view.View.MeasureSpec.getSize(widthMeasureSpec):300;
        int height = android.view.View.MeasureSpec.getMode(heightMeasureSpec) == android.view.View.MeasureSpec.EXACTLY?android.view.View.MeasureSpec.getSize(heightMeasureSpec):500;
        this.setMeasuredDimension(width, height);
    }

    /**
     * Maps animation progress t to a particle on a cubic Bezier curve between the start and end
     * particles, using two fixed control points. Alpha and scale are derived from t alone.
     */
    static class BezierEvaluator implements TypeEvaluator {
        PointF control1;
        PointF control2;

        BezierEvaluator(PointF control1, PointF control2) {
            this.control1 = control1;
            this.control2 = control2;
        }

        public Bubble.BubbleParticle interpolate(float t, Bubble.BubbleParticle startValue, Bubble.BubbleParticle endValue) {
            // Cubic Bezier curve through the two control points.
            float finalX = startValue.x * (1.0F - t) * (1.0F - t) * (1.0F - t) + this.control1.x * 3.0F * t * (1.0F - t) * (1.0F - t) + this.control2.x * 3.0F * t * t * (1.0F - t) + endValue.x * t * t * t;
            float finalY = startValue.y * (1.0F - t) * (1.0F - t) * (1.0F - t) + this.control1.y * 3.0F * t * (1.0F - t) * (1.0F - t) + this.control2.y * 3.0F * t * t * (1.0F - t) + endValue.y * t * t * t;
            // t - t squared is 0 at both ends and peaks at 0.25 when t is 0.5; it is doubled
            // below, so the bubble fades in to half opacity and back out.
            float alpha = -t * t + t;
            // The bubble grows over the first sixth of the run and stays full size after that: t =
            // 0.1 gives scale 0.6.
            float scale = 6.0F * t;
            if(scale > 1.0F) {
                scale = 1.0F;
            }

            return new Bubble.BubbleParticle(finalX, finalY, 2.0F * alpha, scale, scale, 0);
        }

        /**
         * Both values must be BubbleParticle instances, or the casts throw.
         */
        public Object evaluate(float t, Object startValue, Object endValue) {
            return this.interpolate(t, (Bubble.BubbleParticle)startValue, (Bubble.BubbleParticle)endValue);
        }
    }

    /**
     * Holds the position, opacity, scale and colour index of one bubble, copied in on each
     * animation frame.
     */
    private static class BubbleParticle {
        float x;
        float y;
        float alpha;
        float scaleX;
        float scaleY;
        int colorIndex;

        public BubbleParticle(float x, float y, float alpha, float scaleX, float scaleY, int colorIndex) {
            this.x = x;
            this.y = y;
            this.alpha = alpha;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.colorIndex = colorIndex;
        }
    }
}
