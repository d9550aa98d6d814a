/*
 * Shows a banner for one sender's gift, with a count that grows as repeats arrive. playEntrance
 * animates the body in and starts a PulseThread. Its handler finishes the banner once it has been
 * idle for more than three seconds and hold is false. When the body animation ends, showImage
 * reveals the gift image and the count. Each count change restarts the idle window when its pop
 * animation ends. finish notifies the listener, which in GiftAnimationManager removes the view,
 * and then stops the timer.
 */
package com.ralvavio.ulala.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.database.Gift;
import com.ralvavio.ulala.model.UlalaGift;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.PulseThread;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StaticGiftView extends RelativeLayout {

    private Context context;
    private UlalaGift gift;
    private View body;
    private TextView nickText, sendText, numText;
    private SimpleDraweeView image, avatarView;
    private GiftFinishedListener listener;
    /**
     * Starts from the gift's own count, which the manager may already have raised while the gift
     * was queued.
     */
    private int num = 1;
    /**
     * Start of the idle window that TimeoutHandler checks; reset at entrance and at the end of
     * every count animation.
     */
    public long lastShownTime;
    /**
     * While true, the timeout never finishes the view; nothing in this class sets it.
     */
    public boolean hold;
    private boolean finished = false;
    private PulseThread timer;

    public StaticGiftView(Context context, UlalaGift gift, GiftFinishedListener listener) {
        super(context);
        this.context = context;
        this.gift = gift;
        this.num = gift.getNum();
        this.listener = listener;
        initViews();
    }

    private void initViews() {

        // Catalog entry for the gift id; when it is absent, the send text and the gift image stay
        // as inflated.
        Gift giftInfo = AppUtils.findGiftById(context, gift.getGiftId());

        LayoutInflater.from(context).inflate(R.layout.layout_gift, this);
        body = this.findViewById(R.id.body);
        image = (SimpleDraweeView)findViewById(R.id.img);
        numText = (TextView)findViewById(R.id.num);
        nickText = (TextView)findViewById(R.id.nick_name);
        sendText = (TextView)findViewById(R.id.send_a);
        avatarView = (SimpleDraweeView)findViewById(R.id.avator);

        nickText.setText(gift.getSenderNick());

        if(giftInfo != null) {
            sendText.setText(String.format(context.getString(R.string.send_a_gift), giftInfo.getName()));
            image.setImageURI(Uri.parse(AppUtils.resizeImageUrlBySize(giftInfo.getImageUrl(), AppUtils.ImageSize2.SMALL)));
        }

        // Senders without a valid avatar URL get the default head image.
        if(!URLUtil.isValidUrl(gift.getSenderAvator())) {
            avatarView.setImageResource(R.drawable.default_head);
        } else {
            avatarView.setImageURI(Uri.parse(AppUtils.resizeImageUrlBySize(gift.getSenderAvator(), AppUtils.ImageSize2.SMALL)));
        }

        if(ServerConfig.defaultTypeface != null) numText.setTypeface(ServerConfig.defaultTypeface);

    }

    public void increment() {
        // The pre-increment stores the new count before it is displayed; two repeats on a banner
        // that starts at 1 show x 2 and then x 3.
        setNum(++num);
    }

    public void playEntrance() {

        body.setVisibility(View.VISIBLE);

        Animator anim = AnimatorInflater.loadAnimator(context, R.animator.static_gift_body);
        anim.setTarget(body);
        anim.start();
        // The gift image and the count are revealed only after the body animation ends.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showImage();
            }
        });

        lastShownTime = System.currentTimeMillis();
        // The timer exists only from this point on, and its handler holds this view weakly.
        timer = new PulseThread(new TimeoutHandler(this), 500);
        timer.start();
        timer.resumePulse();
    }

    public void showImage() {

        numText.setVisibility(View.VISIBLE);
        image.setVisibility(View.VISIBLE);

        Animator anim = AnimatorInflater.loadAnimator(context, R.animator.static_gift_img);
        anim.setTarget(image);
        anim.start();
        // Shows the count again so that increments made during the entrance appear with their pop
        // animation.
        setNum(num);
    }

    public void finish() {
        // The listener runs first, so the view leaves the container before the timer stops.
        if(listener != null) listener.onGiftFinished(this);
        Log.d("StaticGiftView", "GONE _end");
        timer.terminate();
    }

    public interface GiftFinishedListener {
        void onGiftFinished(StaticGiftView staticGiftView);
    }

    public int getNum() {
        return num;
    }

    private static class TimeoutHandler extends android.os.Handler {
        private final WeakReference<StaticGiftView> viewRef;

        public TimeoutHandler(StaticGiftView view){
            viewRef = new WeakReference<StaticGiftView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StaticGiftView view = viewRef.get();
            if(view == null) return;

            // Finish once the view has been idle for more than 3 seconds
            long time = System.currentTimeMillis();
            // Example: with lastShownTime at 10000 and now at 13001, the gap of 3001 exceeds 3000,
            // so the view finishes unless hold is set.
            if(time - view.lastShownTime > 3000 && !view.hold) view.finish();
        }
    }

    public UlalaGift getUlalaGift() {
        return gift;
    }

    public void setAvator(String avatarUrl) {
        // Unlike the check in initViews, only a null or empty URL falls back to the default head
        // here.
        if(TextUtils.isEmpty(avatarUrl)) {
            avatarView.setImageResource(R.drawable.default_head);
        } else {
            avatarView.setImageURI(Uri.parse(AppUtils.resizeImageUrlBySize(avatarUrl,AppUtils.ImageSize2.SMALL)));
        }
    }

    public void setNum(int num) {
        this.num = num;
        String label = "x " + num;
        SpannableStringBuilder style = new SpannableStringBuilder(label);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
        // Quoting turns the digits into a literal pattern. For num 12 the label is "x 12", and the
        // span enlarges "12" to 1.2 times the base size.
        Pattern pattern = Pattern.compile(Pattern.quote(String.valueOf(num)));
        Matcher matcher = pattern.matcher(label);
        while (matcher.find()) {
            style.setSpan(sizeSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        numText.setText(style);
        // Both axes shrink from 2 to 1 over 300 ms with overshoot, which gives a pop each time the
        // count changes.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(numText, "scaleX", 2, 1);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(numText, "scaleY", 2, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setTarget(numText);
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.playTogether(animatorX,animatorY);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Idle time counts from the end of the pop, so frequent repeats keep the banner on
                // screen.
                lastShownTime = System.currentTimeMillis();
            }
        });
    }
}
