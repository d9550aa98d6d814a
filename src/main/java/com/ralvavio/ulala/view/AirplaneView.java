/*
 * Shows a gift animation for one sender: the constructor inflates the layout, writes the sender's
 * nick into its text view and decodes five bitmaps sized from the cloud_width dimension. playGift
 * then gives each bitmap to its ImageView and starts one XML-loaded animator on the body container
 * and one on each of the four clouds. Only the heart cloud's end reports completion to the caller.
 * The bitmaps are decoded once and recycled when the view is detached, so playGift must run while
 * the view is still attached.
 */
package com.ralvavio.ulala.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.model.UlalaGift;
import com.ralvavio.ulala.util.BitmapUtil;

public class AirplaneView extends GiftView {

    /**
     * Kept so that playGift can load animators from XML after the constructor has returned.
     */
    private Context context;
    private Bitmap airplaneBitmap;
    private Bitmap cloudLeftBitmap;
    private Bitmap cloudDownBitmap;
    private Bitmap cloudRightBitmap;
    private Bitmap cloudHeartBitmap;
    /**
     * Pixel size taken from the cloud_width dimension; the cast to int drops any fraction of a
     * pixel.
     */
    private int cloudSize;

    public AirplaneView(Context context, UlalaGift gift) {
        super(context);
        this.context = context;
        View.inflate(context, R.layout.layout_airplane, this);

        TextView username = (TextView) findViewById(R.id.room_gift_car_one_send_person);
        username.setText(gift.getSenderNick());

        Resources resources = context.getResources();
        // The half sizes below use integer division, so an odd size loses its remainder: 121 gives
        // 60.
        cloudSize = (int) context.getResources().getDimension(R.dimen.cloud_width);
        cloudLeftBitmap = BitmapUtil.decodeResourceScaled(resources, R.drawable.cloud_left, cloudSize, cloudSize);
        cloudDownBitmap = BitmapUtil.decodeResourceScaled(resources, R.drawable.cloud_down, cloudSize, cloudSize);
        cloudRightBitmap = BitmapUtil.decodeResourceScaled(resources, R.drawable.cloud_right, cloudSize/2, cloudSize);
        cloudHeartBitmap = BitmapUtil.decodeResourceScaled(resources, R.drawable.cloud_heart, cloudSize/2, cloudSize/2);
        airplaneBitmap = BitmapUtil.decodeResourceScaled(resources, R.drawable.airplane, cloudSize, cloudSize);

    }

    @Override
    public void playGift(final GiftAnimationListener listener) {

        //Airplane animation
        final View body = findViewById(R.id.rl_body);

        // The animator targets the whole rl_body container rather than the airplane image, so
        // everything in the body moves as one unit.
        Animator animatorAirplane = AnimatorInflater.loadAnimator(context, R.animator.airplane);
        animatorAirplane.setTarget(body);
        ((ImageView) findViewById(R.id.airplane)).setImageBitmap(airplaneBitmap);
        animatorAirplane.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        animatorAirplane.start();
        // The body is made visible in the same call that starts its animator.
        body.setVisibility(View.VISIBLE);

        //left cloud animation
        Animator animatorCloudLeft = AnimatorInflater.loadAnimator(context, R.animator.cloud_left);
        ImageView leftCloudView = (ImageView) findViewById(R.id.cloud_left);
        leftCloudView.setImageBitmap(cloudLeftBitmap);
        animatorCloudLeft.setTarget(leftCloudView);
        animatorCloudLeft.start();
        leftCloudView.setVisibility(View.VISIBLE);

        //lower cloud animation
        Animator animatorCloudDown = AnimatorInflater.loadAnimator(context, R.animator.cloud_down);
        ImageView downCloudView = (ImageView) findViewById(R.id.cloud_down);
        downCloudView.setImageBitmap(cloudDownBitmap);
        animatorCloudDown.setTarget(downCloudView);
        animatorCloudDown.start();
        downCloudView.setVisibility(View.VISIBLE);

        //right cloud animation
        Animator animatorCloudRight = AnimatorInflater.loadAnimator(context, R.animator.cloud_right);
        ImageView rightCloudView = (ImageView) findViewById(R.id.cloud_right);
        rightCloudView.setImageBitmap(cloudRightBitmap);
        animatorCloudRight.setTarget(rightCloudView);
        animatorCloudRight.start();
        rightCloudView.setVisibility(View.VISIBLE);

        /*heart cloud, delayed; its end finishes the gift animation*/
        Animator animatorCloudHeart = AnimatorInflater.loadAnimator(context, R.animator.cloud_heart);
        ImageView heartCloudView = (ImageView) findViewById(R.id.cloud_heart);
        heartCloudView.setImageBitmap(cloudHeartBitmap);
        animatorCloudHeart.setTarget(heartCloudView);
        animatorCloudHeart.setStartDelay(3000);
        animatorCloudHeart.setInterpolator(new AccelerateInterpolator());
        animatorCloudHeart.start();
        animatorCloudHeart.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Passes this view so that the listener knows which gift view has finished.
                listener.onGiftAnimationEnd(AirplaneView.this);
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycling frees the bitmap memory when the view leaves the window, so none of these
        // bitmaps may be drawn afterwards.
        BitmapUtil.recycleBitmap(airplaneBitmap);
        BitmapUtil.recycleBitmap(cloudDownBitmap);
        BitmapUtil.recycleBitmap(cloudHeartBitmap);
        BitmapUtil.recycleBitmap(cloudLeftBitmap);
        BitmapUtil.recycleBitmap(cloudRightBitmap);
    }
}
