/*
 * Lets the user pick a gift in a pager and send it, either once or repeatedly in a "burst" mode.
 * The pager is filled asynchronously: local gifts from the DAO first, then the server list stored
 * in ServerConfig.gifts. For most gifts, the send tap swaps the send button for a bursts button.
 * Each bursts tap sends the gift and restarts a countdown from 100 that a PulseThread drives
 * through CountDownHandler, one decrement per message. When the countdown reaches zero the dialog
 * goes back to the send button. countdownValue, the ticker and the visibility of the two buttons
 * are shared by the click handler, the show, dismiss and select paths and the handler.
 */
package com.ralvavio.ulala.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.ChargeActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.GiftList;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.Gift;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.PulseThread;

import java.lang.ref.WeakReference;
import java.util.List;

public class GiftDialog extends ActivityDialog implements View.OnClickListener, GiftViewPager.OnGiftItemSelectedListener {

    private Activity activity;
    private View burstsView;
    private ProgressButton progressButton;
    private TextView countDownText;
    private TextView sendView;
    private GiftViewPager giftPager;
    private TextView goldText;
    private LinearLayout topupView;
    private PulseThread countDownTicker;
    private Gift selectedGift;
    private long userId;

    /**
     * Stays null until setSendListener is called, and onClick calls it without a check, so it must
     * be set before the user can send.
     */
    GiftDialogListener sendListener = null;
    /**
     * Used to debounce taps: a send within 1000 ms of the last accepted send is ignored, and so is
     * a burst within 200 ms of the last accepted burst.
     */
    long lastSendTime = 0;
    long lastBurstTime = 0;
    /**
     * Runs from 100 down to 0 and is mirrored in countDownText and in progressButton, whose max is
     * also 100.
     */
    private int countdownValue = 100;

    public GiftDialog(final Activity activity, long userId) {
        super(activity);
        this.activity = activity;
        this.userId = userId;

        initViews();
        loadCustomGifts(userId);

    }

    /**
     * The pager is filled only when the callback returns errCode 0 with a non-null list; otherwise
     * it stays as it was.
     */
    private void loadCustomGifts(long userId) {
        DataService.getInstance(UApp.getInstance()).getCustomGift(userId, new ServiceCallback() {
            @Override
            public void onFinished(Object result) {
                handleGiftList((GiftList) result);
            }

            public void handleGiftList(GiftList giftList) {
                super.onFinished(giftList);
                if (giftList.getErrCode() != 0 || giftList.getGiftList() == null) {
                    return;
                }

                // Stored in the static ServerConfig.gifts so that buildGiftList can append it.
                // This means buildGiftList is called only after that field has been set here.
                ServerConfig.gifts = giftList.getGiftList();
                giftPager.setData(buildGiftList());
            }
        });

    }

    private void initViews() {
        burstsView = findViewById(R.id.bursts);
        progressButton = (ProgressButton) findViewById(R.id.progress);
        progressButton.setMax(100);
        countDownText = (TextView) findViewById(R.id.count_down);
        sendView = (TextView) findViewById(R.id.send);
        giftPager = (GiftViewPager) findViewById(R.id.gift_rv);
        giftPager.setOnGiftItemSelectedListener(this);

        burstsView.setOnClickListener(this);
        sendView.setOnClickListener(this);

        sendView.setVisibility(View.VISIBLE);
        burstsView.setVisibility(View.GONE);

        goldText = (TextView) findViewById(R.id.tv_gold_num);
        // Concatenating with an empty string turns the number into text.
        goldText.setText("" + AppUtils.getUserInfo(activity).getDiamondTotal());

        topupView = (LinearLayout)findViewById(R.id.giftdl_topup);
        topupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChargePage();
            }
        });

        // The handler holds the dialog only through a weak reference. The ticker starts counting
        // at once, but show() and onGiftSelected pause it again.
        countDownTicker = new PulseThread(new CountDownHandler(this), 50);
        countDownTicker.start();
        countDownTicker.resumePulse();
    }

    private List<Gift> buildGiftList(){
        // The list loadAll returns is extended in place, so local gifts come first and server
        // gifts follow in their server order.
        List<Gift> list = AppUtils.getDaoSession(activity).getGiftDao().loadAll();
        list.addAll(ServerConfig.gifts);
        return list;
    }

    private void openChargePage(){
        Intent intent = new Intent(activity, ChargeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void initContentView() {
        View v = View.inflate(getContext(), R.layout.layout_gift_dialog, null);
        // Inflated with no parent and then given full width and wrapped height.
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    public void setGoldNum(long value) {
        goldText.setText(value + "");
    }

    @Override
    public void onGiftSelected(Gift gift) {
        selectedGift = gift;
        sendView.setVisibility(View.VISIBLE);
        sendView.setEnabled(true);
        // Choosing another gift cancels any burst in progress: the ticker stops and the count goes
        // back to 100.
        countDownTicker.pause();

        countdownValue = 100;
        // INVISIBLE keeps the space of the bursts button in the layout, unlike the GONE used in
        // the other places.
        burstsView.setVisibility(View.INVISIBLE);
    }

    public void setSendListener(GiftDialogListener listener) {
        sendListener = listener;
    }

    public void stopCountdown() {
        countDownTicker.terminate();
    }

    @Override
    public void dismiss(){
        // Resets the countdown display to full so that the next show does not start from a partial
        // value.
        super.dismiss();
        countDownTicker.pause();
        countdownValue = 100;
        countDownText.setText("100");
        progressButton.setProgress(100);
    }

    @Override
    public void onClick(View view) {
        // Until a gift has been chosen, both buttons do nothing.
        if (selectedGift == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.send:
                if (System.currentTimeMillis() - lastSendTime < 1000){
                    return;
                }
                // For item ids 8, 29 and 30 the tap sends the gift at once. Any other id only
                // switches to burst mode, with the countdown paused at 100, and no gift is sent
                // until the first bursts tap.
                if (selectedGift.getItemId() == 8 ||
                        selectedGift.getItemId() == 29 ||
                        selectedGift.getItemId() == 30) {
                    sendListener.onGiftSend(selectedGift);
                } else {
                    sendView.setVisibility(View.GONE);
                    countDownText.setText("100");
                    progressButton.setProgress(100);
                    burstsView.setVisibility(View.VISIBLE);
                    countDownTicker.pause();
                }
                // Updated in both branches, so either kind of send starts the 1000 ms lockout.
                lastSendTime = System.currentTimeMillis();
                break;
            case R.id.bursts:
                // Example: accepted taps at 0 ms and 250 ms, with one at 150 ms ignored.
                if (System.currentTimeMillis() - lastBurstTime < 200){
                    return;
                }
                countDownText.setText("100");
                countdownValue = 100;
                // Each accepted tap sends once and restarts from 100, so the countdown reaches
                // zero only after 100 ticks with no bursts tap.
                sendListener.onGiftSend(selectedGift);
                countDownTicker.resumePulse();
                lastBurstTime = System.currentTimeMillis();
                break;
        }
    }

    @Override
    public void show() {
        super.show();

        // Every show starts in send mode with the count reset and the gold figure re-read from the
        // stored user info.
        countDownTicker.pause();
        sendView.setVisibility(View.VISIBLE);
        burstsView.setVisibility(View.GONE);

        countdownValue = 100;
        goldText.setText(""+AppUtils.getUserInfo(activity).getDiamondTotal());
    }

    /**
     * Interface for send button listener
     */
    public interface GiftDialogListener {
        void onGiftSend(Gift gift);
    }

    /**
     * Static, and holding only a weak reference, so pending messages do not keep a closed dialog
     * alive; if the dialog has been collected, messages are dropped.
     */
    static class CountDownHandler extends Handler {
        private final WeakReference<GiftDialog> dialogRef;

        public CountDownHandler(GiftDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            GiftDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    dialog.countdownValue--;
                    dialog.countDownText.setText(dialog.countdownValue + "");
                    dialog.progressButton.setProgress(dialog.countdownValue);
                    // At zero the ticker is paused and the count is reset, and the send button
                    // returns in place of the bursts button.
                    if (dialog.countdownValue == 0) {
                        dialog.countDownTicker.pause();
                        dialog.countdownValue = 100;
                        dialog.sendView.setVisibility(View.VISIBLE);
                        dialog.burstsView.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    }
}
