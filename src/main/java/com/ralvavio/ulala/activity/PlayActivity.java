/*
 * Runs the viewer side of a live room: it checks and loads the room, prepares playback, joins the
 * chat room, and handles taps, gifts, auctions, sharing and room messages until the viewer leaves.
 * onCreate binds the views through initRoomViews, which also starts the server join and calls
 * showLoading and initBottomBar, and initBottomBar in turn calls initTopBar. A room whose status
 * is not 0 is first refreshed from the server before startPlayerAndJoinRoom runs. Incoming room
 * messages arrive through the base-class receiver hooks, which are overridden here and ignored
 * once the activity is finishing or destroyed. delayHandler holds every timed task, and onDestroy
 * clears it before leaving the room and releasing views and bitmaps.
 */
package com.ralvavio.ulala.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.ulala.GiftQueuePlayer;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.RoomBaseActivity;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.JoinRoom;
import com.ralvavio.ulala.common.JoinRoomStatus;
import com.ralvavio.ulala.common.LiveRoomList;
import com.ralvavio.ulala.common.ResponseError;
import com.ralvavio.ulala.common.SendGift;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.Gift;
import com.ralvavio.ulala.fragment.AuctionDetailFragment;
import com.ralvavio.ulala.fragment.AuctionListFragment;
import com.ralvavio.ulala.fragment.GameFragment;
import com.ralvavio.ulala.fragment.RoomTopFragment;
import com.ralvavio.ulala.model.AuctionItem;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.BitmapUtil;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.Bubble;
import com.ralvavio.ulala.view.ChatBar;
import com.ralvavio.ulala.view.DanmaView;
import com.ralvavio.ulala.view.GiftAnimationManager;
import com.ralvavio.ulala.view.GiftDialog;
import com.ralvavio.ulala.view.GuidePopup;
import com.ralvavio.ulala.view.ShareDialog2;
import com.ralvavio.ulala.view.UserInfoDialog;
import com.ralvavio.ulala.xmpp.UlalaMsg;
import com.ralvavio.ulala.xmpp.UlalaMsgFactory;
import com.facebook.drawee.view.SimpleDraweeView;

import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Base screen for watching a live room. Subclasses provide onRoomViewsReady, stopPlayback and
 * preparePlayer, which onCreate and the room setup steps call. A null roomInfo at creation
 * closes the screen at once.
 */
public abstract class PlayActivity extends RoomBaseActivity implements View.OnClickListener, AuctionListFragment.AuctionSelectListener, RoomTopFragment.OnFragmentInteractionListener, ChatBar.ChatBarListener, GiftDialog.GiftDialogListener, UserInfoDialog.UserActionListener {
    /**
     * Set in showLoading and cleared in releaseResources.
     */
    protected View loadingView;
    ImageView loadingAnim;
    /**
     * Holds only the locally decoded fallback background, so releaseResources can recycle it. A
     * blurred remote cover is never stored here.
     */
    protected Bitmap bgBitmap = null;
    /**
     * Runs the game-button check and the record-guide show and hide tasks; onDestroy removes all
     * its pending callbacks.
     */
    private Handler delayHandler = new Handler();
    /**
     * Picked once on the first tap and reused, so all of this viewer's bubbles and the one bubble
     * message share a colour.
     */
    private String bubbleColor = null;
    //gift
    private GiftDialog giftDialog = null;
    /**
     * Gift combo state: lastGift and lastGiftTime decide whether the next send of the same gift
     * increases giftCount or resets it to 1.
     */
    private Gift lastGift = null;
    private int giftCount = 1;
    private long lastGiftTime = 0;

    private ImageView chatButton;
    private ImageView shareButton;
    private ImageView giftButton;
    private ImageView auctionButton;
    private ImageView recordButton;
    /**
     * Shown by the one-second check in onCreate or left hidden by initRoomViews, depending on the
     * game URL and SDK level.
     */
    private ImageView gameButton;

    //game
    private GameFragment gamePlayFragment;

    //whether the bubble message has been sent
    private boolean bubbleSent;

    //auction list fragment
    private AuctionListFragment auctionListFragment;

    //auction detail fragment
    private AuctionDetailFragment auctionDetailFragment;

    //chat_bar
    private boolean chatBarShown;

    //share dialog
    private ShareDialog2 roomShareDialog;


    /******* gesture detectors ********/

    @Override
    protected void onRoomTap(MotionEvent e) {
        // A tap first closes an open chat input, then adds a bubble and, once per screen instance,
        // announces the bubble colour to the room.
        super.onRoomTap(e);

        if (chatBarShown) {
            closeChatInput();
        }
        //bubble
        if (bubbleView != null) {
            // bubbleColor is only set when bubbleView exists; without it the message below has no
            // colour to send.
            if (bubbleColor == null) {
                bubbleColor = bubbleView.getRandomColor();
            }
            bubbleView.addBubble(bubbleColor);
        }

        if (!bubbleSent) {
            try {
                // substring(1) drops the first character of the colour string, so a value such as
                // "#ff8800" is sent as "ff8800".
                UlalaMsg msg = UlalaMsgFactory.createBubbleMsg(bubbleColor.substring(1, bubbleColor.length()));
                sendMessage(msg);
            } catch (Exception ex) {
                // Any failure while building or sending is only logged; tapping never fails
                // visibly.
                ex.printStackTrace();
            }
        }
        // Set even when the send failed, so the bubble message is tried at most once for this
        // screen.
        bubbleSent = true;
    }

    @Override
    protected void onPinchScale(ScaleGestureDetector scaleGestureDetector) {

    }

    @Override
    public void onGiftSend(final Gift gift) {
        trackEvent("选择礼物", "选择礼物");
        // The gift is skipped when there is no room or the balance is too low (hasEnoughDiamonds
        // then offers the recharge screen). No request is made and the combo state stays as it was.
        if (roomInfo == null || !hasEnoughDiamonds(gift.getValue())) {
            return;
        }
        // Same gift within 5000 ms of the previous send grows the combo. Example: sends at 0 s, 3
        // s and 9 s give counts 1, 2, 1, because the window is measured from the last send, not
        // the first.
        if (gift.equals(lastGift) && (System.currentTimeMillis() - lastGiftTime < 5 * 1000)) {
            ++giftCount;
        } else {
            giftCount = 1;
        }
        lastGift = gift;
        lastGiftTime = System.currentTimeMillis();
        // The server is always asked for quantity 1; giftCount only reaches the room through the
        // chat message sent on success.
        DataService.getInstance(this).sendGift(roomInfo.getUid(), roomInfo.getRid(), gift.getItemId(), 1, new ServiceCallback<SendGift>() {
            @Override
            public void onFinished(SendGift response) {
                super.onFinished(response);

                // A non-zero error code shows the server's message, and neither a gift message nor
                // a balance update is sent.
                if (response.getErrCode() != 0) {
                    ToastHelper.showToast(PlayActivity.this, response.getErrMsg());
                } else {
                    //送礼物消息发出去
                    UlalaMsg msg = UlalaMsgFactory.createGiftMsg(gift.getItemId(), giftCount);
                    sendMessage(msg);

                    long diaCount = response.getDiaCount();
                    // Passes the server's remaining diamonds to updateDiamondBalance, which
                    // updates the gift panel and the stored user.
                    updateDiamondBalance(diaCount);
                }

            }
        });
    }

    @Override
    public void onAuctionSelected(AuctionItem item) {

        if (item != null) {
            // roomInfo is used without a null check. Auction buttons are wired only after
            // initBottomBar has confirmed a room.
            auctionDetailFragment = AuctionDetailFragment.newInstance(item, roomInfo.getRid());
            // Stacks the detail over the container with back-stack name "detail", so the back
            // button returns to the auction list.
            getSupportFragmentManager().beginTransaction().add(R.id.container, auctionDetailFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack("detail").setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom).commit();
        }
    }


    @Override
    public void onReported(long uid) {
    }

    /**
     * Does nothing for an empty URL.
     */
    public void showRoomShareDialog(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (roomShareDialog == null) {
                // Created on the first call with that URL; later calls show the same dialog again.
                roomShareDialog = new ShareDialog2(this, new ShareDialog2.ShareCallback() {
                    @Override
                    public void onShareText(String url) {
                        shareLink(url);
                    }
                }, url, roomInfo);
            }
            roomShareDialog.show();
        }
    }


    /* user action lisnter */

    @Override
    public void onFollowed(long uid) {
        // Refreshes the top bar only when the followed user is this room's host.
        if (roomInfo != null && roomInfo.getUid() == uid && roomMemberManager != null) {
            roomMemberManager.refresh();
        }
    }

    @Override
    public void onUnfollowed(long uid) {
        if (roomInfo != null && roomInfo.getUid() == uid && roomMemberManager != null) {
            roomMemberManager.refresh();
        }
    }

    @Override
    protected void closeChatInput() {
        trackEvent("关闭聊天框", "关闭聊天框");
        // The bottom bar is hidden only while chat input is open, so this check makes repeated
        // calls harmless.
        if (bottomBar.getVisibility() != View.VISIBLE) {
            bottomBar.setVisibility(View.VISIBLE);
            chatBar.hideBar();
            chatBarShown = false;
            if (roomMemberManager != null) {
                roomMemberManager.showViews();
            }
        }
    }

    @Override
    public void releaseResources() {
        try {
            trackEvent("释放资源", "释放资源");
            // The base class releases its own resources first; any exception here is swallowed
            // because the screen is closing.
            super.releaseResources();

            if (giftDialog != null) {
                // Stops the panel's countdown so it does not keep running after the screen is
                // gone.
                giftDialog.stopCountdown();
                giftDialog = null;
            }

            // Frees the fallback background decoded in showLoading.
            BitmapUtil.recycleBitmap(bgBitmap);
            bgBitmap = null;
            loadingView = null;
            loadingAnim = null;
            chatButton = null;
            shareButton = null;
            giftButton = null;
            auctionButton = null;

        } catch (Exception e) {
            // DO NOTHING, ACTIVITY IS CLOSING
        }
    }

    @Override
    public void showLoading() {
        // Requires roomInfo; onCreate has already finished the screen when it is null.
        loadingView = findViewById(R.id.loading);
        SimpleDraweeView bgHaze = (SimpleDraweeView) findViewById(R.id.bg_haze);
        Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);
        // With no cover URL, a local image is decoded to the screen size from getSize; with a
        // cover, a small version of it is loaded blurred.
        if (TextUtils.isEmpty(roomInfo.getCoverUrl())) {
            //load the mask image
            bgBitmap = BitmapUtil.decodeResourceScaled(this.getResources(), R.drawable.bg_haze, size.x, size.y);
            bgHaze.setImageBitmap(bgBitmap);
        } else {
            //blur the cover
            bgHaze.setController(AppUtils.createBlurredController(Uri.parse(AppUtils.resizeImageUrlBySize(roomInfo.getCoverUrl(), AppUtils.ImageSize2.SMALL))));
        }

        loadingAnim = (ImageView) findViewById(R.id.loading_anmi);
        ((AnimationDrawable) loadingAnim.getDrawable()).start();
    }

    @Override
    public void supportFinishAfterTransition() {
        // Back from a transition first closes an open chat input; only when it is already closed
        // does the screen leave the room and finish.
        if (chatBar.getVisibility() == View.VISIBLE) {
            closeChatInput();
        } else {
            close();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // announce the share in the room
        if (requestCode == 10001) {
            sendMessage(UlalaMsgFactory.createShareMsg());
        }
    }

    @Override
    public void onAuctionWatchNumReceiver(UlalaMsg msg) {
        // Each auction receiver returns early on a closing screen so no fragment or view is
        // touched after teardown.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        super.onAuctionWatchNumReceiver(msg);
        // The message content carries an auction number; the detail view is updated only when it
        // shows that item, and attr1 carries the watch count.
        if (auctionDetailFragment != null && auctionDetailFragment.getItem().getNo().equals(msg.getMsgContent())) {
            auctionDetailFragment.updateWatchNum(msg.getAttr1());
        }
        if (auctionListFragment != null) {
            auctionListFragment.refresh();
        }
    }

    @Override
    public void onAuctionStartMsgReceiver(UlalaMsg msg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        super.onAuctionStartMsgReceiver(msg);
        ToastHelper.showToastRes(UApp.getInstance(), R.string.auction_start_msg);
        // A started auction sets the badge to "1", replacing any count shown by joinRoomOnServer.
        showAuctionBadge();
        if (auctionDetailFragment != null && auctionDetailFragment.getItem().getNo().equals(msg.getMsgContent())) {
            auctionDetailFragment.refresh();
        }
        if (auctionListFragment != null) {
            auctionListFragment.refresh();
        }
    }

    @Override
    public void onAuctionHightPriceMsgReceiver(UlalaMsg msg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        super.onAuctionHightPriceMsgReceiver(msg);
        try {
            if (auctionDetailFragment != null && auctionDetailFragment.getItem().getNo().equals(msg.getMsgContent())) {
                // attr1 carries the new highest price; it is parsed with parseLongSafe before
                // being shown.
                long price = AppUtils.parseLongSafe(msg.getAttr1());
                auctionDetailFragment.updatePriceNow(price);
            }
            if (auctionListFragment != null) {
                auctionListFragment.refresh();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void onAuctionEndMsgReceiver(UlalaMsg msg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        super.onAuctionEndMsgReceiver(msg);
        hideAuctionBadge();
        // Only the viewer whose id sent the end message gets the win dialog.
        if (msg.getFromUserId() == AppUtils.getUid(UApp.getInstance())) {
            ToastHelper.showInfoDialog(this, getString(R.string.auction_bid_success));
        }
        if (auctionDetailFragment != null && auctionDetailFragment.getItem().getNo().equals(msg.getMsgContent())) {
            auctionDetailFragment.refresh();
        }
        if (auctionListFragment != null) {
            auctionListFragment.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // super pops the top fragment first, so the count below reflects what remains after the
        // pop.
        super.onBackPressed();

        try {
            // With no fragments left, the bottom bar and message list hidden by showAuctionList
            // are shown again.
            if (this.getSupportFragmentManager().getBackStackEntryCount() < 1) {
                bottomBar.setVisibility(View.VISIBLE);
                messageList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_chat:
                trackEvent("开始聊天", "开始聊天");
                openChatInput();
                break;
            case R.id.iv_share:
                trackEvent("分享", "分享");
                shareRoom();
                break;
            case R.id.iv_gift:
                trackEvent("发送礼物", "发送礼物");
                showGiftPanel();
                break;
            case R.id.iv_auction:
                showAuctionList();
                break;
            case R.id.iv_record:
                startRecording();
                break;
            case R.id.rl_close:
                onCloseClick(null);
                break;
            case R.id.iv_game:
                showGameFragment();
                break;
            case R.id.tv_unread:
                scrollToLatestMessage();
                break;
        }

    }


    /**
     * view is unused, so onClick passes null.
     */
    public void onCloseClick(View view) {
        trackEvent("关闭播放", "关闭播放");
        try {
            // finish is called unless the activity is both destroyed and finishing.
            if (!isDestroyed() || !isFinishing()) {
                finish();
            }
        } catch (Exception e) {
            // DO NOTHING, ACTIVITY IS CLOSING
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play);

        // setContentView runs before this check, but no view binding or server call happens for a
        // missing room.
        if (roomInfo == null) {
            finish();
            return;
        }

        // Order matters here. initRoomViews binds views and calls showLoading, which needs
        // roomInfo. It must run before any step that uses those views.
        initRoomViews();
        onRoomViewsReady();

        //if this is not a living room, get the latest room info
        if (roomInfo.getStatus() != 0) {
            DataService.getInstance(UApp.getInstance()).getRoomInfoByRid(roomInfo.getRid(), new ServiceCallback<LiveRoomList>() {
                @Override
                public void onFinished(LiveRoomList result) {
                    super.onFinished(result);

                    if (result.getErrCode() == 0) {

                        // The first entry of the result replaces roomInfo before playback and the
                        // chat join start.
                        roomInfo = (RoomInfo) result.getRoomInfo().get(0);
                        startPlayerAndJoinRoom();
                    } else {
                        // A failed fetch goes straight to the ended screen without stats.
                        showLiveEndedWithoutStats();
                    }
                }
            });
        } else {
            startPlayerAndJoinRoom();
        }


        // One second after creation, a room with a game URL on a new enough SDK gets its game
        // fragment built and the game button shown.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // gameAndroidVer is a stored preference giving the lowest SDK level for games;
                    // initRoomViews uses the same test to hide the button.
                    int androidVer = AppUtils.getIntPref(PlayActivity.this, "gameAndroidVer");

                    if (!TextUtils.isEmpty(roomInfo.getGamePlayUrl()) && Build.VERSION.SDK_INT >= androidVer) {
                        // Skips the work when showGameFragment has already created the fragment.
                        if (gamePlayFragment == null) {
                            gamePlayFragment = GameFragment.newInstance(roomInfo.getGamePlayUrl());
                            //show the game button

                            gameButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, 1000);

    }

    /**
     * Opens the live-ended screen without duration or watch counts and closes this screen.
     */
    public void showLiveEndedWithoutStats() {
        // Only roomInfo is passed; showLiveEnded also adds duration and watch count.
        Intent i = new Intent(PlayActivity.this, LiveEndedActivity.class);
        i.putExtra("roomInfo", roomInfo);
        startActivity(i);
        finish();
    }

    /**
     * A failure in preparePlayer is logged but does not stop the room join. The join and
     * the host fetch still run.
     */
    private void startPlayerAndJoinRoom() {
        try {
            // Implemented by subclasses; it may throw, which is why it is wrapped.
            preparePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // roomInfo is checked again because the fetch in onCreate may have replaced it.
        if (roomInfo != null) {
            joinImRoom(roomInfo.getRid());
            fetchAnchorInfo(roomInfo.getUid());
        }
    }

    public void shareRoom() {
        if (roomInfo != null) {

            // The share link is built from the current roomInfo each time.
            String shareUrl = AppUtils.buildShareLivingUrl(roomInfo);
            showRoomShareDialog(shareUrl);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // remove all delayed messages
            delayHandler.removeCallbacksAndMessages(null);
            // Action 0 leaves the room without calling finish() from leaveRoom.
            leaveRoom(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when leaving the room throws, so views and the bitmap are still released.
            releaseResources();
        }
        super.onDestroy();
    }

    @Override
    public void onEndLiveMessageReceived(UlalaMsg msg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        super.onEndLiveMessageReceived(msg);

        try {
            //进入详情
            stopPlayback();
            // attr1 is passed as the duration and the message content as the watch count.
            showLiveEnded(AppUtils.parseIntSafe(msg.getAttr1()), AppUtils.parseIntSafe(msg.getMsgContent()));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFollowClick(final View view) {
        // Disabled before the request so repeated taps do not send several follows.
        view.setEnabled(false);
        DataService.getInstance(UApp.getInstance()).follow(roomInfo.getUid(), new ServiceCallback<ResponseError>() {
            @Override
            public void onFinished(ResponseError result) {
                super.onFinished(result);
                if (result.getErrCode() != 0) {
                    //如果关注失败就toast提示
                    ToastHelper.showToast(UApp.getInstance(), result.getErrMsg());
                } else {
                    // On success the follow button is hidden and the room is told through a follow
                    // message.
                    view.setVisibility(View.GONE);

                    //向服务器发送关注礼物信息
                    UlalaMsg msg = UlalaMsgFactory.createFollowMsg();
                    sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onGagMessageReceived(UlalaMsg msg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        super.onGagMessageReceived(msg);

        try {
            // The message content is the target user's id; only that user loses chat input.
            if (AppUtils.parseIntSafe(msg.getMsgContent()) == AppUtils.getUid(UApp.getInstance())) {
                //you have been gaged
                chatBar.disableInput();
                // The OK button does nothing itself; the dialog just closes.
                new AlertDialog.Builder(this).setTitle(R.string.alert_msg).setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setMessage(R.string.you_have_been_gaged).create().show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJoinImRoomSuccess(MultiUserChat chat) {
        super.onJoinImRoomSuccess(chat);
    }

    @Override
    public void onKickMessageReceived(UlalaMsg msg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        super.onKickMessageReceived(msg);

        //alert dialog with only OK btn

        try {

            // Repeats the lifecycle check made at the start of the method.
            if (!isDestroyed() && !isFinishing()) {
                // Only the kicked user sees the dialog; either the button or any dismissal
                // finishes the screen.
                if (AppUtils.parseIntSafe(msg.getMsgContent()) == AppUtils.getUid(UApp.getInstance())) {
                    new AlertDialog.Builder(this).setTitle(R.string.alert_msg).setMessage(R.string.you_have_been_kicked).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    }).setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onReportClick(View view) {
        ReportActivity.start(this, roomInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with trackPageEnd in onStop so page time is counted while the screen is visible.
        trackPageStart(this, "观看直播页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackPageEnd(this, "观看直播页面");
    }

    @Override
    public void onUnGagMessageReceived(UlalaMsg msg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        super.onUnGagMessageReceived(msg);

        try {
            // Re-enables chat only for the user whose id is in the message content.
            if (AppUtils.parseIntSafe(msg.getMsgContent()) == AppUtils.getUid(UApp.getInstance())) {
                //you can talk now
                chatBar.enableInput();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by onCreate right after initRoomViews, once the views are bound.
     */
    protected abstract void onRoomViewsReady();

    /**
     * Called before the ended screen opens so playback stops first.
     */
    protected abstract void stopPlayback();

    protected void initRoomViews() {
        trackEvent("初始化", "初始化");

        //init UI elements
        messageList = (ListView) findViewById(R.id.msg_list);

        LinearLayout giftLayout = (LinearLayout) findViewById(R.id.ll_gift);
        // These views feed the base class's message, bubble, danmaku and gift displays, so they
        // must be bound before room messages arrive.
        bubbleView = (Bubble) findViewById(R.id.bubble);
        danmakuView = (DanmaView) findViewById(R.id.danmakuview);

        giftBannerView = new GiftAnimationManager(giftLayout, this);
        specialGiftView = new GiftQueuePlayer((RelativeLayout) findViewById(R.id.full_screen_gift));
        sidePanel = (ViewGroup) findViewById(R.id.overlay);
        unreadBadge = (TextView) findViewById(R.id.tv_unread);
        unreadBadge.setOnClickListener(this);
        chatButton = (ImageView) findViewById(R.id.iv_chat);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        giftButton = (ImageView) findViewById(R.id.iv_gift);
        auctionButton = (ImageView) findViewById(R.id.iv_auction);
        recordButton = (ImageView) findViewById(R.id.iv_record);
        gameButton = (ImageView) findViewById(R.id.iv_game);

        // Recording is offered only from API 21 up; the guide in initBottomBar uses the same
        // limit.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            recordButton.setVisibility(View.GONE);
        }

        int androidVer = AppUtils.getIntPref(this, "gameAndroidVer");
        // Hidden when there is no game URL or the SDK is below the stored minimum; onCreate may
        // show it again later.
        if (TextUtils.isEmpty(roomInfo.getGamePlayUrl()) || Build.VERSION.SDK_INT < androidVer) {
            gameButton.setVisibility(View.GONE);
        }
        // This registers the user with the room on the server. The reply may show a kicked
        // dialog, turn off chat, or show the auction count.
        joinRoomOnServer();
        // showLoading needs roomInfo; initBottomBar then wires the buttons bound above.
        showLoading();
        initBottomBar();
    }

    /**
     * Subclasses prepare playback here; startPlayerAndJoinRoom logs any exception it throws.
     */
    protected abstract void preparePlayer() throws Exception;

    public void initTopBar() {
        trackEvent("初始化顶部", "初始化顶部");
        if (!isFinishing() && !isDestroyed()) {
            // Skips adding the top fragment when the screen is already closing, since committing
            // then could fail.
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Stored in roomMemberManager, which follow, unfollow and chat-input changes use to
            // refresh, hide or show the top bar.
            roomMemberManager = RoomTopFragment.newInstance(roomInfo);
            transaction.add(R.id.room_top_layout, roomMemberManager);
            transaction.commit();
            ViewGroup topBar = (ViewGroup) findViewById(R.id.room_top_layout);
            View closeButton = findViewById(R.id.rl_close);
            //add paddings to views
            fitStatusBar(topBar);
            fitStatusBar(closeButton);
            closeButton.setOnClickListener(this);
        }
    }

    private GuidePopup guideBubble;

    public void initBottomBar() {
        trackEvent("初始化底部", "初始化底部");
        if (roomInfo != null) {
            //init bottom bar
            bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);

            chatBar = (ChatBar) findViewById(R.id.chat_bar);
            chatBar.setListener(this);
            // Passes the room's barrage price to the chat bar.
            chatBar.setDanmaPrice(roomInfo.getBarrageValue());


            chatButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            giftButton.setOnClickListener(this);
            auctionButton.setOnClickListener(this);
            recordButton.setOnClickListener(this);
            gameButton.setOnClickListener(this);

            //init messages
            messageList.setAdapter(messageAdapter);

            //send the welcome message
            addWelcomeMessage();

            // show the record guide after 10s and hide it 3s later
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The guide points at the record button, so it is skipped where that button is
                    // hidden.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        String guideText = getString(R.string.guide_text_record);
                        guideBubble = new GuidePopup(PlayActivity.this, recordButton, guideText, 0);

                        // guideBubble is created even when the screen is closing, but shown only
                        // when it is still active.
                        if (!isFinishing() && !isDestroyed()) {
                            guideBubble.show();
                        }
                    }
                }
            }, 10000);

            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs at 13 s, three seconds after the guide appears; without a guide there
                    // is nothing to dismiss.
                    if (!isFinishing() && !isDestroyed() && guideBubble != null) {
                        guideBubble.dismiss();
                    }
                }
            }, 10000 + 3000);


            // Runs last, so the top fragment is added only for a present roomInfo.
            initTopBar();

        }

    }

    private RelativeLayout bottomBar;

    private void showGameFragment() {
        // The fragment is made once and kept, so reopening the game reuses it.
        if (gamePlayFragment == null) {

            gamePlayFragment = GameFragment.newInstance(roomInfo.getGamePlayUrl());
        }

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added to the back stack so the back button removes it.
        transaction.add(R.id.container, gamePlayFragment).addToBackStack(null).commit();
    }

    private void showAuctionList() {
        if (roomInfo != null) {
            //show fragment
            if (auctionListFragment == null) {
                auctionListFragment = AuctionListFragment.newInstance(roomInfo.getUid(), roomInfo.getRid());
            }
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, auctionListFragment).addToBackStack(null).commit();

            // Hidden while the list is open; onBackPressed shows them again when the back stack
            // empties.
            bottomBar.setVisibility(View.INVISIBLE);
            messageList.setVisibility(View.INVISIBLE);
        }
    }


    private void openChatInput() {
        trackEvent("展示聊天框", "展示聊天框");
        if (chatBar.getVisibility() != View.VISIBLE) {
            // The bottom bar is hidden while chat input shows; closeChatInput restores it.
            bottomBar.setVisibility(View.GONE);
            chatBar.showBar();
            chatBarShown = true;
            if (roomMemberManager != null) {
                roomMemberManager.hideViews();
            }

        }
    }


    public void showLiveEnded(int durations, int watchNum) {
        Intent i = new Intent(PlayActivity.this, LiveEndedActivity.class);
        i.putExtra("roomInfo", roomInfo);
        // The duration is widened to long for the intent extra.
        i.putExtra("duration", (long) durations);
        i.putExtra("watchNum", watchNum);
        startActivity(i);
        finish();
    }

    private void showGiftPanel() {
        if (roomInfo != null) {
            if (giftDialog == null) {
                // The panel is built once per screen with the host's id; its dismiss listener
                // shows the bottom bar and list again.
                giftDialog = new GiftDialog(this, roomInfo.getUid());
                giftDialog.setSendListener(this);
                giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        bottomBar.setVisibility(View.VISIBLE);
                        messageList.setVisibility(View.VISIBLE);
                    }
                });
            }
            giftDialog.show();

            // Hidden after the panel opens and restored only by its dismiss listener.
            bottomBar.setVisibility(View.INVISIBLE);
            messageList.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void updateDiamondBalance(long diaCount) {
        // Applies the value only when it is no more than the stored total, so a reply can lower
        // the balance but never raise it. Example: stored 100 and reply 80 updates to 80; reply
        // 120 leaves 100.
        if (AppUtils.getUserInfo(UApp.getInstance()).getDiamondTotal() >= diaCount) {
            if (giftDialog != null) {
                giftDialog.setGoldNum(diaCount);
            }
            AppUtils.getUserInfo(this).setDiamondTotal(diaCount);
            AppUtils.saveUserInfo(null);
        }
    }


    private void joinRoomOnServer() {
        if (roomInfo != null) {
            // Registers the viewer with the room on the server, giving the room id, this user's id
            // and the host's id.
            DataService.getInstance(this).addUser(roomInfo.getRid(), AppUtils.getUid(this), roomInfo.getUid(), new ServiceCallback<JoinRoomStatus>() {
                @Override
                public void onFinished(JoinRoomStatus result) {
                    super.onFinished(result);
                    if (result.getErrCode() == 0) {
                        JoinRoom joinRoom = result.getUserInfo();
                        // A positive kick time shows a dialog that cannot be cancelled, and its
                        // button finishes the screen.
                        if (joinRoom.getKicked_valid_time() > 0) {
                            //you have been kicked
                            new android.support.v7.app.AlertDialog.Builder(PlayActivity.this).setCancelable(false).setMessage(getString(R.string.you_have_been_kicked)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).create().show();
                        }
                        //被禁言
                        if (joinRoom.getValid_time() > 0) {
                            chatBar.disableInput();
                        }

                        //update the button's text
                        if (result.getUserInfo().getAuctionNum() > 0) {
                            TextView tvAuctionNum = (TextView) findViewById(R.id.auction_num);
                            tvAuctionNum.setText("" + result.getUserInfo().getAuctionNum());
                            tvAuctionNum.setVisibility(View.VISIBLE);
                        }

                    }
                }
            });

        }
    }

    private void showAuctionBadge() {
        TextView tvAuctionNum = (TextView) findViewById(R.id.auction_num);
        // Always shows "1", whatever count was shown before.
        tvAuctionNum.setText("1");
        tvAuctionNum.setVisibility(View.VISIBLE);
    }

    private void hideAuctionBadge() {
        TextView tvAuctionNum = (TextView) findViewById(R.id.auction_num);
        tvAuctionNum.setVisibility(View.GONE);

    }

    private void close() {
        // Action 1 finishes the screen before the leave message and server call.
        leaveRoom(1);
    }

    private void leaveRoom(final int action) {
        // Only action 1 finishes here; onDestroy passes 0 because the activity is already going
        // away.
        if (action == 1) {
            finish();
        }
        // With no room there is nothing to leave, so the screen is finished and the method stops.
        if (roomInfo == null) {
            finish();
            return;
        }
        // The leave message is sent only for a room that is still live; the server leave request
        // below runs either way.
        if (roomInfo.getStatus() == RoomInfo.STATUS_LIVING) {
            sendLeaveRoomMsg();
        }

        //leave from server side
        DataService.getInstance(UApp.getInstance()).leaveRoom(roomInfo.getRid(), roomInfo.getUid(), new ServiceCallback<ResponseError>() {
        });
    }

}
