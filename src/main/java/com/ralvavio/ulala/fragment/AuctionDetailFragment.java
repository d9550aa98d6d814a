/*
 * Shows one auction item's details in a sheet, lets the item's artist start the auction and lets
 * other users bid while it runs. The item arrives serialized in the arguments and is drawn by
 * bindItemViews. loadAuctionItem fetches it again by number after a start, at the countdown's end,
 * or on refresh(). bindItemViews picks owner or bidder controls by comparing the artist id with
 * the current uid. Bidder controls wire a vertical seek bar that sets currentBid, plus a hammer
 * button and an accelerometer shake that both call tryBid, and a bound sound service; the
 * countdown end and onDestroy unhook the sensor and service.
 */
package com.ralvavio.ulala.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.ulala.PlaySoundService;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.ChargeActivity;
import com.ralvavio.ulala.activity.PlayActivity;
import com.ralvavio.ulala.activity.WebActivity;
import com.ralvavio.ulala.common.AuctionList;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.OtherUser;
import com.ralvavio.ulala.common.ResponseError;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.model.AuctionBid;
import com.ralvavio.ulala.model.AuctionItem;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.CountDownTextView;
import com.ralvavio.ulala.view.VerticalSeekBar;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Registers itself as the listener for its own views, its countdown and its seek bar, so onClick,
 * onCountEnd and onProgressChanged are all driven by this sheet's widgets.
 */
public class AuctionDetailFragment extends Fragment implements View.OnClickListener, CountDownTextView
        .CountDownListener,
        VerticalSeekBar.OnProgressChangeListener {

    /**
     * Loaded from the arguments in onCreate and replaced by loadAuctionItem; the views show the
     * new values only after bindItemViews runs again.
     */
    private AuctionItem item;
    /**
     * Room id from the arguments; it is passed along only when the owner starts the auction.
     */
    private String rid;

    private SensorManager sensorManager;
    private Vibrator vibrator;

    private SimpleDraweeView itemImg;
    private TextView itemName;
    private TextView itemDescribe;
    private TextView statusBtn;
    private TextView startPrice;
    private TextView priceUp;
    private TextView numWatch;
    private TextView priceNow;
    private TextView myPrice;
    private CountDownTextView countDown;
    private View bidLayout;

    // for bid
    private View hammerButton;
    /**
     * Time of the last bid that was sent. It throttles both hammer taps and shakes to one bid per
     * MIN_BID_INTERVAL.
     */
    private long lastBidTime;
    /**
     * Null until onServiceConnected runs, so tryBid plays the key sound only after the bind has
     * completed.
     */
    private PlaySoundService.PlaySoundBinder soundService;
    /**
     * Kept so releaseListeners and onDestroy unbind the same connection; nulling it after
     * unbinding makes whichever of them runs second skip the unbind.
     */
    private ServiceConnection playSoundConnection;
    /**
     * The one toast view in popContainer at a time; showBidToast replaces it on each successful
     * bid.
     */
    private View bidToast;
    private Handler handler;
    private LinearLayout.LayoutParams toastLayoutParams;
    /**
     * Posted two seconds after each toast; it removes the toast only if it is still attached, so a
     * toast already taken out is left alone.
     */
    private Runnable hideToastRunnable = new Runnable() {
        @Override
        public void run() {
            if (bidToast != null && bidToast.getParent() != null)
                popContainer.removeView(bidToast);
        }
    };
    /**
     * Looked up lazily from rootView the first time a toast is shown.
     */
    private ViewGroup popContainer = null;

    /**
     * Amount the next bid will send; it starts at the fare price in onCreate and then follows the
     * seek bar through onProgressChanged.
     */
    private long currentBid;
    private VerticalSeekBar seekBar;
    private View seekBarLayout;
    private View seekBg;
    /**
     * Top of the seek bar scale: the smaller of the user's diamond total and the item's highest
     * fare price, set in initBidSeekBar.
     */
    private int maxBid;

    private static final long MIN_BID_INTERVAL = 500; // 500 ms

    /**
     * Inflated once and kept, so onCreateView returns the same tree if the view is asked for
     * again.
     */
    private View rootView;


    /**
     * Packs the item and room id into the arguments so onCreate can restore them when the system
     * recreates the fragment.
     */
    public static AuctionDetailFragment newInstance(AuctionItem item, String rid) {
        AuctionDetailFragment fragment = new AuctionDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEM, item);
        args.putSerializable(ARG_RID, rid);
        fragment.setArguments(args);
        return fragment;
    }

    public AuctionDetailFragment() {

    }

    /**
     * Wires the static controls, draws the item from the arguments at once, then asks the server
     * for a fresh copy that redraws it on arrival. detail_content gets a click listener with no
     * case in onClick, so taps on the content are consumed instead of reaching the background,
     * which closes the sheet.
     */
    private void initViews(View v) {
        v.findViewById(R.id.background).setOnClickListener(this);
        v.findViewById(R.id.detail_content).setOnClickListener(this);
        bidLayout = v.findViewById(R.id.bid_layout);
        View backBtn = v.findViewById(R.id.back);
        View shareBtn = v.findViewById(R.id.share);
        countDown = (CountDownTextView) v.findViewById(R.id.count_down);
        View noteBtn = v.findViewById(R.id.note);
        backBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        noteBtn.setOnClickListener(this);

        itemImg = (SimpleDraweeView) v.findViewById(R.id.item_detail_img);
        itemName = (TextView) v.findViewById(R.id.item_name);
        itemDescribe = (TextView) v.findViewById(R.id.item_detail_describe);
        statusBtn = (TextView) v.findViewById(R.id.status_btn);
        startPrice = (TextView) v.findViewById(R.id.start_price);
        priceUp = (TextView) v.findViewById(R.id.price_up);
        numWatch = (TextView) v.findViewById(R.id.num_watch);
        priceNow = (TextView) v.findViewById(R.id.price_now);
        myPrice = (TextView) v.findViewById(R.id.my_price);

        bindItemViews();
        loadAuctionItem();
    }

    private void back() {
        getActivity().onBackPressed();
    }

    /**
     * Does nothing when item is null. The item is replaced only if the reply has errCode 0 and a
     * non-null first entry while the sheet is still open, so an empty list keeps the old item on
     * screen.
     */
    private void loadAuctionItem() {
        if (item != null) {
            DataService.getInstance(UApp.getInstance()).getAuctionItemByNo(item.getNo(), new ServiceCallback<AuctionList>() {
                @Override
                public void onFinished(AuctionList auctionList) {
                    super.onFinished(auctionList);
                    if (auctionList.getErrCode() == 0 && isAdded()) {
                        List<AuctionItem> auctionItems = auctionList.getGoodsList();
                        if (auctionItems != null && auctionItems.size() > 0 && auctionItems.get(0) != null) {
                            item = auctionItems.get(0);
                            bindItemViews();
                        }
                    }
                }
            });
        }
    }

    /**
     * Redraws every field from item and ends by choosing owner or bidder controls; it runs again
     * after each successful reload, so the countdown restarts with the new duration each time.
     */
    private void bindItemViews() {
        if (item != null) {
            String url;
            // Defaults to the in-progress text, so a status other than 11, 1 or 0 is labelled as
            // in progress.
            int statusTextId = R.string.auction_status_ing;
            //set image
            if (!TextUtils.isEmpty(item.getGoodsImg())) {
                // Asks for a medium-size variant of the image; an empty image URL leaves the
                // previous image in place.
                url = AppUtils.resizeImageUrlBySize(item.getGoodsImg(), AppUtils.ImageSize2.MEDIUM);
                itemImg.setImageURI(Uri.parse(url));
            }
            // item name
            itemName.setText(TextUtils.isEmpty(item.getGoodsName()) ? "" : item.getGoodsName());
            // describe
            itemDescribe.setText(TextUtils.isEmpty(item.getGoodsDescribe()) ? "" : item.getGoodsDescribe());
            // status: 11 in progress, 1 not started, 0 finished
            if (item.getAuctionStatus() == 11) {
                // The countdown gets the item's remaining duration and reports its end to
                // onCountEnd.
                countDown.setVisibility(View.VISIBLE);
                countDown.setSecondTotal(item.getDurationTime());
                countDown.start();
                countDown.setOnCountEndListener(this);
                statusTextId = R.string.auction_status_ing;
            } else if (item.getAuctionStatus() == 1) {
                countDown.setVisibility(View.INVISIBLE);
                statusTextId = R.string.auction_status_todo;
            } else if (item.getAuctionStatus() == 0) {
                countDown.setVisibility(View.INVISIBLE);
                statusTextId = R.string.auction_status_done;
            }
            statusBtn.setText(statusTextId);

            // start price
            startPrice.setText("" + item.getStartPrice());
            // price up
            priceUp.setText("" + item.getFarePrice());
            // view count
            numWatch.setText("" + item.getWatchNum());
            // price now
            priceNow.setText("" + item.getHightPrice());
            // The current user counts as the owner only when their uid equals the item's artist
            // id; the owner never sees the bid layout.
            if (item.getArtistId() == AppUtils.getUid(UApp.getInstance())) {
                showOwnerControls();
            } else {
                showBidControls();
            }
        }

    }

    /**
     * Tells the server the user is viewing this item; it is called once per fragment creation from
     * onCreate and the reply is ignored.
     */
    private void notifyWatching() {
        if (item != null) {
            DataService.getInstance(UApp.getInstance()).watchAuction(item.getNo(), new ServiceCallback<>());
        }

    }

    /**
     * Makes the status label clickable for the owner; only status 1 relabels it as a start button,
     * and onClick ignores taps while the status is 11.
     */
    private void showOwnerControls() {
        statusBtn.setOnClickListener(this);
        bidLayout.setVisibility(View.GONE);
        statusBtn.setVisibility(View.VISIBLE);
        if (item.getAuctionStatus() == 1) {
            statusBtn.setText(R.string.auction_start);
            statusBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.text_clickable_num));
        }
    }

    /**
     * Lazily creates the container, layout params and handler, then adds a full-width,
     * action-bar-high label with the bid amount, animates it in and schedules its removal after
     * 2000 ms. Removing the previous toast first keeps at most one in the container.
     */
    private void showBidToast() {
        if (popContainer == null) {
            popContainer = (ViewGroup) rootView.findViewById(R.id.pop_container);
        }
        if (toastLayoutParams == null) {
            toastLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (handler == null) {
            handler = new Handler();
        }

        if (bidToast != null && bidToast.getParent() != null)
            popContainer.removeView(bidToast);
        bidToast = View.inflate(UApp.getInstance(), R.layout.layout_bid_toast, null);
        TextView toastText = (TextView) bidToast.findViewById(R.id.text);
        // Shows the amount that was just sent, for example "+1800".
        toastText.setText("+" + currentBid);
        toastLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        toastLayoutParams.height = (int) (UApp.getInstance().getResources().getDimension(R.dimen.actionBarSize));
        toastLayoutParams.gravity = Gravity.CENTER;
        popContainer.addView(bidToast, toastLayoutParams);
        bidToast.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bid_price_up_in));

        handler.postDelayed(hideToastRunnable, 2000);
    }

    private void showBidControls() {
        bidLayout.setVisibility(View.VISIBLE);
        initBidSeekBar();
    }

    /**
     * Shows the user's last stored bid for this item from the "no:"+number preference that tryBid
     * writes, and caps the slider at maxBid. For example, 3000 diamonds and a highest fare price
     * of 5000 give a maximum of 3000. Bidding input is enabled only while the status is 11.
     */
    private void initBidSeekBar() {
        seekBg = rootView.findViewById(R.id.seek_bg);
        seekBarLayout = rootView.findViewById(R.id.seekbar_layout);
        TextView seekBarMaxText = (TextView) rootView.findViewById(R.id.seekbar_max);
        seekBar = (VerticalSeekBar) rootView.findViewById(R.id.seek);
        seekBar.setOnProgressChangeListener(this);
        seekBg.setOnClickListener(this);
        seekBarLayout.setOnClickListener(this);
        hammerButton = rootView.findViewById(R.id.hummer);
        myPrice.setText("" + AppUtils.getLongPref(UApp.getInstance(), "no:" + item.getNo()));
        maxBid = (int) Math.min(AppUtils.getUserInfo(UApp.getInstance()).getDiamondTotal(), item.getHightFarePrice());
        seekBarMaxText.setText(AppUtils.formatCount(maxBid));

        if (item.getAuctionStatus() == 11) {
            hammerButton.setEnabled(true);
            myPrice.setEnabled(true);
            hammerButton.setOnClickListener(this);
            // Touching the fare label opens the seek bar and forwards the same event to it, so a
            // drag that starts on the label moves the slider; returning false leaves the event to
            // the label too.
            priceUp.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showSeekBar();
                    seekBar.onTouchEvent(event);
                    return false;
                }
            });

            registerSensor();
            // Binds the sound service only while no binder is held, with the package set so the
            // intent resolves inside this app.
            if (soundService == null) {
                Intent intent = new Intent(getActivity(), PlaySoundService.class);
                intent.setPackage("com.ralvavio.ulala");
                playSoundConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        soundService = (PlaySoundService.PlaySoundBinder) service;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        soundService = null;
                        Log.d("", "");
                    }
                };
                getActivity().bindService(intent, playSoundConnection, Context.BIND_AUTO_CREATE);
            }

            // Refreshes the user's diamond total from the server so the balance check in tryBid
            // compares against a current value; the result goes into the cached user info, which
            // is then saved.
            DataService.getInstance(UApp.getInstance()).getUserById("" + AppUtils.getUid(UApp.getInstance()), new ServiceCallback<OtherUser>() {
                @Override
                public void onFinished(OtherUser otherUser) {
                    super.onFinished(otherUser);
                    if (otherUser.getErrCode() == 0) {
                        AppUtils.getUserInfo(UApp.getInstance()).setDiamondTotal(otherUser.getUserInfo().getDiamondTotal());
                        AppUtils.saveUserInfo(null);
                    }
                }
            });
        }

    }

    /**
     * Asks the server to start the auction in room rid and reloads the item whatever the reply, so
     * the status label follows the server's state.
     */
    private void requestAuctionStart() {
        if (item != null) {
            DataService.getInstance(UApp.getInstance()).startAuction(item.getNo(), rid, new ServiceCallback<ResponseError>() {
                @Override
                public void onFinished(ResponseError responseError) {
                    super.onFinished(responseError);
                    loadAuctionItem();
                }
            });
        }

    }

    /**
     * Resets the slider to 0 only when the backdrop was visible, so repeated taps do nothing.
     */
    private void hideSeekBar() {
        if (seekBg.getVisibility() == View.VISIBLE) {
            seekBg.setVisibility(View.GONE);
            seekBar.setProgress(0.0f);
        }
    }

    /**
     * Sets the slider's right margin to the hammer's width so it sits beside the hammer instead of
     * under it.
     */
    private void showSeekBar() {
        seekBg.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBarLayout.getLayoutParams();
        params.rightMargin = hammerButton.getWidth();
    }

    /**
     * Turns bidding off when the countdown ends: it disables the hammer and price, drops the touch
     * and shake listeners and unbinds the sound service. The steps sit in a try, so an exception,
     * for example from unbinding, is printed rather than thrown.
     */
    private void releaseListeners() {
        try {
            if (hammerButton != null) {
                hammerButton.setEnabled(false);
                hammerButton.setOnClickListener(null);
            }
            if (myPrice != null) {
                myPrice.setEnabled(false);
            }
            if (priceUp != null) {
                priceUp.setOnTouchListener(null);
            }
            if (sensorManager != null) {
                sensorManager.unregisterListener(shakeListener);
                shakeListener = null;
            }
            if (playSoundConnection != null) {
                getActivity().unbindService(playSoundConnection);
                playSoundConnection = null;
                soundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the server to close the auction; only onCountEnd calls it, for the owner, and the
     * reply is ignored.
     */
    private void requestAuctionEnd() {
        if (item != null) {
            DataService.getInstance(UApp.getInstance()).endAuction(item.getNo(), new ServiceCallback<>());
        }
    }

    /**
     * Sends one bid of currentBid while the auction runs, at most once per MIN_BID_INTERVAL: with
     * lastBidTime 1000, a call at 1400 is dropped and one at 1500 passes. If the cached diamond
     * total is below currentBid, a top-up dialog appears instead and lastBidTime stays, so the
     * next tap checks again at once.
     */
    private void tryBid() {
        if (item != null && item.getAuctionStatus() == 11) {

            long curTime = System.currentTimeMillis();
            if (curTime - lastBidTime >= MIN_BID_INTERVAL) {
                if (AppUtils.getUserInfo(UApp.getInstance()).getDiamondTotal() < currentBid) {
                    final Activity activity = getActivity();
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        ToastHelper.showDialogRes(activity, R.string.diamond_insufficent, new ToastHelper.ConfirmListener() {
                            @Override
                            public void accept(DialogInterface dialog, int which) {
                                Intent intent = new Intent(activity, ChargeActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }

                            @Override
                            public void reject(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                } else {
                    lastBidTime = curTime;
                    // vibrator is assigned in registerSensor, which runs in the same status-11
                    // branch that wires the hammer and shake.
                    vibrator.vibrate(500);
                    if (soundService != null) {
                        soundService.playSound(R.raw.key_sound);
                    }
                    DataService.getInstance(UApp.getInstance()).bidding(item.getNo(), currentBid, item.getStartPrice(),
                            new ServiceCallback<AuctionBid>() {
                                @Override
                                public void onFinished(AuctionBid bid) {
                                    super.onFinished(bid);
                                    // On success the reply's prices update both labels. The user's
                                    // highest bid is saved under "no:"+number for initBidSeekBar
                                    // to show next time, and the returned diamond count replaces
                                    // the cached balance.
                                    if (bid.getErrCode() == 0) {
                                        myPrice.setText("" + bid.getHightPrice());
                                        priceNow.setText("" + bid.getGoodsHightPrice());
                                        AppUtils.saveLong(UApp.getInstance(), "no:" + item.getNo(), bid.getHightPrice());
                                        AppUtils.getUserInfo(UApp.getInstance()).setDiamondTotal(bid.getDiaCount());
                                        AppUtils.saveUserInfo(null);
                                        showBidToast();
                                    } else {
                                        ToastHelper.showToast(getActivity(), bid.getErrMsg());
                                    }
                                }
                            });

                }
            }
        }
    }

    /**
     * Builds the share link from the API base, item number and artist id; nothing is shown unless
     * the host is a PlayActivity.
     */
    private void share() {
        String url = ServerConfig.apiBase + "/share/auction?no=" + item.getNo() + "&uid=" + item.getArtistId();
        StringBuilder sb = new StringBuilder();
        sb.append("Balala live share : ").append(url);
        FragmentActivity activity = getActivity();
        if (activity instanceof PlayActivity) {
            ((PlayActivity) activity).showRoomShareDialog(sb.toString());
        }
    }

    /**
     * Treats a reading above 17 on any accelerometer axis as a shake and bids. Readings include
     * gravity of about 9.8 m/s², so a phone at rest stays below the threshold.
     */
    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();
            float[] values = event.values;

            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17)) {
                    tryBid();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Listens to the default accelerometer at normal rate; the vibrator used for bid feedback is
     * fetched here too.
     */
    private void registerSensor() {
        sensorManager = (SensorManager) UApp.getInstance().getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Runs for every viewer when the countdown finishes. Only the owner's client asks the server
     * to end the auction, and then removes its listener so the end request is sent once. Then
     * bidding input is released and the item is reloaded to show the final status.
     */
    @Override
    public void onCountEnd() {
        // if me end
        if (item.getArtistId() == AppUtils.getUid(UApp.getInstance())) {
            requestAuctionEnd();
            countDown.setOnCountEndListener(null);
        }
        releaseListeners();
        loadAuctionItem();
    }

    /**
     * Maps slider position to a bid: the larger of the fare price and maxBid × progress, rounded
     * down to a multiple of 100. With maxBid 5000, a fare price of 100 and progress 0.37, 1850
     * becomes 1800.
     */
    @Override
    public void onProgressChanged(float progress) {
        currentBid = Math.max(item.getFarePrice(), (long) (maxBid * progress));
        currentBid = currentBid / 100 * 100;
        priceUp.setText("" + currentBid);
    }

    /**
     * Lets the host push a new current price without a reload.
     */
    public void updatePriceNow(long price) {
        priceNow.setText("" + price);
    }

    /**
     * A null value is ignored, so the last count stays on screen.
     */
    public void updateWatchNum(String watchNumStr) {
        if (watchNumStr != null) {
            numWatch.setText(watchNumStr);
        }
    }

    public AuctionItem getItem() {
        return item;
    }

    /**
     * Keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_ITEM = "arg1";
    private static final String ARG_RID = "rid";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * background and back both close the sheet. status_btn only reaches here for the owner, since
     * only showOwnerControls registers it. seek_bg hides the slider, while seekbar_layout and
     * detail_content have listeners but no case, so their taps are swallowed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.background:
            case R.id.back:
                back();
                break;
            case R.id.share:
                share();
                break;
            case R.id.status_btn:
                if (item.getAuctionStatus() != 11) {
                    requestAuctionStart();
                }
                break;
            case R.id.note:
                WebActivity.start(getContext(), com.ralvavio.ulala.ServerConfig.auctionExplainUrl, true);
                break;
            case R.id.hummer:
                tryBid();
                break;
            case R.id.seek_bg:
                hideSeekBar();
                break;
        }
    }

    /**
     * Restores item and rid from the arguments, starts currentBid at the fare price and reports
     * the view to the server. Without arguments item stays null, and bindItemViews and
     * loadAuctionItem then do nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            item = (AuctionItem) getArguments().getSerializable(ARG_ITEM);
            rid = getArguments().getString(ARG_RID);
            currentBid = item.getFarePrice();
            notifyWatching();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_auction_detail, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    /**
     * Unregisters the shake listener and unbinds the sound service if releaseListeners has not
     * already done so.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
            shakeListener = null;
        }
        if (playSoundConnection != null) {
            getActivity().unbindService(playSoundConnection);
            soundService = null;
            playSoundConnection = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Public entry that reloads the item from the server and redraws it.
     */
    public void refresh() {
        loadAuctionItem();
    }
}
