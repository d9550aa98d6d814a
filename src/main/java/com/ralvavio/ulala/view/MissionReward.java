/*
 * Plays a reward animation. setRewardTotal starts a counter that raises the shown number from zero
 * to the total over 1500 ms. At the same time it posts bubble spawns every 200 ms, up to
 * maxBubbleCount of them. Each spawned bubble is a diamond bitmap that travels from a random spot
 * near the top edge to the view center while fading, then removes itself from the bubbles list.
 * onDraw paints every live bubble, then the "+n" text on the center bubble. The bubbles list, the
 * center bubble and currentReward are shared by the animator callbacks and onDraw, and the Handler
 * posts to the looper of the thread that built the view.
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
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MissionReward extends View {


    /**
     * One frame of a bubble: position is the top-center of a size-by-size draw box, and alpha runs
     * from 0 to 1 and is scaled to paint alpha in onDraw.
     */
    static class Bubble2 {
        Bitmap bitmap;
        int size;
        Point position;
        float alpha;

        public Bubble2() {
        }

        public Bubble2(Bitmap bitmap, int size, Point position, float alpha) {
            this.bitmap = bitmap;
            this.size = size;
            this.position = position;
            this.alpha = alpha;
        }
    }

    private Rect drawRect = new Rect();
    private Paint paint = new Paint();

    /**
     * The end point shared by all bubble animations. It is created on the first spawn from the
     * view size at that moment, and the reward text is drawn only once it exists.
     */
    private Bubble2 centerBubble;

    private Bitmap bitmap;
    private int bubbleSize;
    /**
     * Milliseconds each bubble takes to travel to the center.
     */
    private int animDuration = 300;


    private List<Bubble2> bubbles = new ArrayList<>();

    /**
     * How many bubbles one setRewardTotal call spawns.
     */
    private int maxBubbleCount = 5;
    private int rewardTotal;
    /**
     * Number shown as "+n"; written by the counter animator and read in onDraw.
     */
    private int currentReward;

    private Handler handler = new Handler();
    private OnAnimateFinishListener animateFinishListener;

    private Random random = new Random();
    private Context context;

    private int textColor;
    private float density;

    public MissionReward(Context context) {
        this(context, null);
    }

    public MissionReward(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.textColor = context.getResources().getColor(R.color.text_color_diamond_blue);
        this.loadBitmap();
    }


    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
            // Every bubble frame carries this same bitmap object, because frames copy
            // start.bitmap. The loop below therefore passes that object again, and any exception
            // is swallowed.
            BitmapUtil.recycleBitmap(bitmap);
            if (bubbles != null && bubbles.size() > 0) {
                for (Bubble2 b : bubbles) {
                    if (b != null)
                        BitmapUtil.recycleBitmap(b.bitmap);
                }
            }
        } catch (Exception e) {
        }
    }

    private void loadBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills options with the image bounds. The options are then reset to
        // sample size 1 with the screen density as inDensity before the real decode of the same
        // drawable.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(UApp.getInstance().getResources(), R.drawable.me_live_diamonds, options);

        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        options.inDensity = getResources().getDisplayMetrics().densityDpi;


        // The bubble size comes from a dimension resource, not from the bitmap, because onDraw
        // scales the bitmap into a size-by-size box.
        bubbleSize = (int) getResources().getDimension(R.dimen.bubble_heart);
        bitmap = BitmapFactory.decodeResource(UApp.getInstance().getResources(), R.drawable.me_live_diamonds, options);
    }

    private void spawnBubble() {
        int width = getWidth();
        int height = getHeight();
        if (centerBubble == null) {
            centerBubble = new Bubble2(bitmap, bubbleSize, new Point(width / 2, height / 2), 0f);
        }

        Bubble2 startBubble = createRandomBubble();

        // This holder joins the list at once. The update listener copies each animated frame's
        // fields into it, so onDraw always reads the latest frame, and the end listener takes it
        // out again.
        final Bubble2 bubble = new Bubble2();
        bubbles.add(bubble);
        ValueAnimator animator = ValueAnimator.ofObject(evaluator, startBubble, centerBubble);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Bubble2 frame = (Bubble2) animation.getAnimatedValue();
                bubble.alpha = frame.alpha;
                bubble.size = frame.size;
                bubble.position = frame.position;
                bubble.bitmap = frame.bitmap;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bubbles.remove(bubble);
            }
        });
        // Accelerating makes each bubble leave slowly and speed up toward the center.
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(animDuration);
        animator.start();
    }

    private Bubble2 createRandomBubble() {
        int width = getWidth();
        int height = getHeight();
        int x = (int) (random.nextFloat() * getWidth());
        // x falls anywhere across the width, and y within the top tenth of the height; a height of
        // 1000 gives y between 0 and 99.
        int y = (int) (height * random.nextFloat() * 0.1f);
        Point startPosition = new Point(x, y);
        // Starts fully opaque; the evaluator subtracts the fraction, so alpha falls from 1 to 0
        // over the trip.
        Bubble2 bubble = new Bubble2(bitmap, bubbleSize, startPosition, 1f);
        return bubble;
    }

    /**
     * Moves the position linearly, lowers alpha by the fraction, and keeps size and bitmap from
     * the start. Example: start (100, 50), end (540, 960) and fraction 0.5 give (320, 505) with
     * alpha 0.5. The fraction arrives already eased by the interpolator.
     */
    class BubbleEvaluator implements TypeEvaluator {

        /**
         * One Point instance is reused by every call. This evaluator is shared by all bubble
         * animators, so every returned frame refers to this same Point object.
         */
        Point tmpPoint = new Point();

        public Bubble2 interpolate(float fraction, Bubble2 start, Bubble2 end) {
            float alpha = start.alpha - fraction;
            tmpPoint.x = (int) (start.position.x + (end.position.x - start.position.x) * fraction);
            tmpPoint.y = (int) (start.position.y + (end.position.y - start.position.y) * fraction);
            int size = start.size;
            return new Bubble2(start.bitmap, size, tmpPoint, alpha);
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (Bubble2) startValue, (Bubble2) endValue);
        }
    }

    BubbleEvaluator evaluator = new BubbleEvaluator();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        Log.d("MissionReward", "onDraw: " + bubbles.size());
        for (Bubble2 bubble : bubbles) {
            // Maps alpha to the 0–255 paint range; alpha 0.4 gives 102.
            paint.setAlpha((int) (bubble.alpha * 255));
            drawRect.top = bubble.position.y;
            drawRect.left = bubble.position.x - bubble.size / 2;
            drawRect.right = drawRect.left + bubble.size;
            drawRect.bottom = drawRect.top + bubble.size;
            canvas.drawBitmap(bubble.bitmap, null, drawRect, paint);
        }
        // Text size is 60dp in pixels, and alpha is reset to full because the bubble loop left it
        // at the last bubble's value.
        paint.setTextSize(60 * density);
        paint.setAlpha(255);
        rewardText = "+" + currentReward;
        // The measured text width centers the text horizontally on the center bubble, with the
        // baseline 24dp below its center.
        paint.getTextBounds(rewardText, 0, rewardText.length(), textBounds);
        int w = textBounds.width();
        if (centerBubble != null) {
            paint.setColor(textColor);
            canvas.drawText(rewardText, centerBubble.position.x - w / 2, centerBubble.position.y + 24 * density, paint);
        }
    }

    private Rect textBounds = new Rect();

    String rewardText;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // super.onMeasure runs afterwards and sets the dimension again, so View's default
        // measurement is the one that stands: the spec size under AT_MOST or EXACTLY.
        setMeasuredDimension(widthSpecSize, heightSpecSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    interface OnAnimateFinishListener {
        void onAnimateFinish();
    }

    public void setOnAnimateFinishListener(OnAnimateFinishListener animateFinishListener) {
        this.animateFinishListener = animateFinishListener;
    }

    /**
     * Each call starts its own spawn sequence and counter. The Runnable's count limits spawns to
     * maxBubbleCount: with 5 bubbles they start at 200, 400, 600, 800 and 1000 ms, and the last
     * one ends near 1300 ms, before the 1500 ms counter finishes.
     */
    public void setRewardTotal(int rewardTotal) {
        this.rewardTotal = rewardTotal;
        handler.postDelayed(new Runnable() {
            int count;

            @Override
            public void run() {
                if (count < maxBubbleCount) {
                    count++;
                    spawnBubble();
                    handler.postDelayed(this, 200);
                }
            }
        }, 200);
        ValueAnimator animator = ValueAnimator.ofFloat(0, this.rewardTotal);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // The cast to int truncates, but the final frame delivers the exact total.
                currentReward = (int) value;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Fires when the counter ends, which is unrelated to whether bubbles are still
                // moving.
                if (animateFinishListener != null) {
                    animateFinishListener.onAnimateFinish();
                }
            }
        });
        animator.start();
    }

}
