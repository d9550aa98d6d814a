/*
 * Base screen for a live room, made concrete by subclasses. setupRoom takes the room data and
 * prepares the room: it keeps the room info, builds the two gift players, starts a thread that
 * checks the room every 15 seconds, shows the auction count, sets the danmaku price and joins the
 * chat room. Auction list and detail fragments are stacked in the container. Incoming auction
 * price and watch-count messages refresh whichever of them exist. Close clicks, being kicked and
 * the back transition all lead to showEndLive. releaseResources stops the checking thread.
 */
package com.ralvavio.ulala.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.ulala.GiftQueuePlayer;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.RoomBaseActivity;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.fragment.AuctionDetailFragment;
import com.ralvavio.ulala.fragment.AuctionListFragment;
import com.ralvavio.ulala.fragment.RoomTopFragment;
import com.ralvavio.ulala.model.AuctionItem;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.view.GiftAnimationManager;
import com.ralvavio.ulala.view.ShareDialog2;
import com.ralvavio.ulala.xmpp.UlalaMsg;

import org.jivesoftware.smackx.muc.MultiUserChat;

public abstract class LiveRoomActivity extends RoomBaseActivity implements AuctionListFragment.AuctionSelectListener, RoomTopFragment.OnFragmentInteractionListener{

    protected boolean closing;//退房中
    protected boolean panelHidden = false;

    /**
     * Stays null until setupRoom is given a non-null room.
     */
    protected LiveCheckThread checkThread = null;

    @Override
    public void onAuctionSelected(AuctionItem item) {
        // A null item or a room that is not set up yet is ignored. Each selection adds a new
        // detail fragment and replaces detailFragment, which the message handlers read.
        if(item != null && roomInfo != null) {
            detailFragment = AuctionDetailFragment.newInstance(item,roomInfo.getRid());
            // The "detail" back-stack entry lets the back button pop the detail and go back to the
            // list under it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, detailFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack("detail")
                    .commit();
        }
    }

    protected void setupRoom(RoomInfo roomInfo){
        if(roomInfo != null) {
            trackEvent("创建房间成功","创建房间成功");
            addWelcomeMessage();
            // joinImRoom runs here before roomInfo is assigned, and again at the end of this method
            // with the same id.
            joinImRoom(roomInfo.getRid());
            this.roomInfo = roomInfo;
            specialGiftView = new GiftQueuePlayer(fullScreenGiftLayout);
            giftBannerView = new GiftAnimationManager(giftBannerLayout, this);
            checkThread = new LiveCheckThread(roomInfo.getRid());
            checkThread.start();
            // The badge is shown only for a positive count, for example 3 formatted with
            // R.string.number. With 0 its visibility is left unchanged.
            if(this.roomInfo.getAuctionNum() > 0){
                TextView tv = (TextView) findViewById(R.id.auction_num);
                tv.setText(String.format(getString(R.string.number), this.roomInfo.getAuctionNum()));
                tv.setVisibility(View.VISIBLE);
            }
            chatBar.setDanmaPrice(this.roomInfo.getBarrageValue());
            joinImRoom(this.roomInfo.getRid());
        }
    }

    protected RelativeLayout bottomBar;
    protected RelativeLayout fullScreenGiftLayout;
    protected LinearLayout giftBannerLayout;
    protected AuctionListFragment listFragment;
    protected AuctionDetailFragment detailFragment;

    /**
     * 显示结束直播界面
     */
    protected void showEndLive(long duration) {
        // Without a room there is nothing to end: the screen just closes.
        if(roomInfo == null){
            finish();
            return;
        }

        Intent intent = new Intent(this, EndLiveActivity.class);
        intent.putExtra("duration", duration);
        intent.putExtra("roomInfo",roomInfo);
        startActivity(intent);
        finish();
    }

    private ShareDialog2 roomShareDialog;
    /**
     * An empty or null link is ignored. The dialog is built on the first call only, so later calls
     * reuse the first link and roomInfo.
     */
    public void showRoomShareDialog(String link){
        if(!TextUtils.isEmpty(link)){
            if(roomShareDialog == null) {
                roomShareDialog = new ShareDialog2(this, new ShareDialog2.ShareCallback() {
                    @Override
                    public void onShareText(String path) {
                        shareLink(path);
                    }
                }, link, roomInfo);
            }
            roomShareDialog.show();
        }

    }

    @Override
    public void finishAfterTransition() {
        super.finishAfterTransition();
        onCloseClick(null);
    }

    @Override
    protected void closeChatInput() {
        // This only acts when the bottom bar is hidden. It restores the panel hidden by
        // openChatInput and clears panelHidden.
        if(bottomBar.getVisibility() != View.VISIBLE) {
            bottomBar.setVisibility(View.VISIBLE);
            chatBar.hideBar();
            panelHidden = false;
            if(roomMemberManager!=null) {
                roomMemberManager.showViews();
            }
        }
    }

    /**
     * Calls checkLive for one room id in a loop, sleeping 15 seconds between calls, until
     * requestStop has been called.
     */
    static class LiveCheckThread extends Thread{
        private boolean stopped;
        private String roomId;

        public LiveCheckThread(String roomId) {
            this.roomId = roomId;
        }

        public void requestStop(){
            stopped = true;
        }

        @Override
        public void run() {
            super.run();
            // The flag is only tested here, so after requestStop the thread ends once its current
            // sleep is over, up to 15 seconds later.
            while (!stopped){
                try {
                    DataService.getInstance(UApp.getInstance()).checkLive(roomId);
                    sleep(15000L);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // The try absorbs a null checkThread, which is the case when setupRoom never received a
        // room.
        try {
            checkThread.requestStop();
        }catch(Exception e){
        }
    }

    @Override
    public void onAuctionHightPriceMsgReceiver(UlalaMsg msg) {
        // Messages that arrive while the activity is finishing or destroyed are dropped.
        if(!isFinishing() && !isDestroyed()) {
            super.onAuctionHightPriceMsgReceiver(msg);
            try {
                // The message content carries the auction item number and attr1 carries the new
                // price. Only a detail page showing that item is updated, while the list is
                // refreshed for every message. Any exception here is caught, so a bad message
                // stops this update only.
                if (detailFragment != null && detailFragment.getItem().getNo().equals(msg.getMsgContent())) {
                    long price = AppUtils.parseLongSafe(msg.getAttr1());
                    detailFragment.updatePriceNow(price);
                }
                if(listFragment != null){
                    listFragment.refresh();
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onAuctionWatchNumReceiver(UlalaMsg msg) {
        if(!isFinishing() && !isDestroyed()) {
            super.onAuctionWatchNumReceiver(msg);
            // Same matching as for prices, but the watch count in attr1 is passed on as a string
            // and nothing is caught.
            if (detailFragment != null && detailFragment.getItem().getNo().equals(msg.getMsgContent())) {
                detailFragment.updateWatchNum(msg.getAttr1());
            }
            if (listFragment != null) {
                listFragment.refresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Once the last fragment is popped, the room's bottom bar and messages come back. They were
        // hidden by showAuctionList.
        if(getSupportFragmentManager().getBackStackEntryCount() < 1){
            bottomBar.setVisibility(View.VISIBLE);
            messageList.setVisibility(View.VISIBLE);
        }
    }



    public void onCloseClick(View view) {
        trackEvent("关闭直播","关闭直播");
        closing = true;

        // Without a member manager the end screen receives a duration of 0.
        showEndLive(roomMemberManager!=null?roomMemberManager.getElapsedMillis():0);
    }

    @Override
    public void onJoinImRoomSuccess(MultiUserChat muc) {
        super.onJoinImRoomSuccess(muc);
    }

    @Override
    public void onKickMessageReceived(UlalaMsg msg) {
        if(!isFinishing() && !isDestroyed()) {
            super.onKickMessageReceived(msg);
            try {
                if(isDestroyed() || isFinishing())return;
                // The content holds the kicked user id. Only when it equals the logged-in user's
                // id is the dialog shown. Other users' kicks only go through the superclass
                // handling.
                int uid = AppUtils.parseIntSafe(msg.getMsgContent());
                if (uid == AppUtils.getUid(UApp.getInstance())) {
                    AlertDialog alert = new AlertDialog.Builder(LiveRoomActivity.this)
                            .setTitle(R.string.alert_msg)
                            .setMessage(R.string.you_have_been_kicked)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Pressing Yes also dismisses the dialog. By then showEndLive
                                    // has called finish, so this check keeps the end screen from
                                    // being started a second time.
                                    if (isFinishing()) return;
                                    long duration = LiveRoomActivity.this.roomMemberManager!=null? LiveRoomActivity.this.roomMemberManager.getElapsedMillis():0;
                                    showEndLive(duration);
                                }
                            })
                            .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    long duration = LiveRoomActivity.this.roomMemberManager!=null? LiveRoomActivity.this.roomMemberManager.getElapsedMillis():0;
                                    showEndLive(duration);
                                }
                            })
                            .create();
                    alert.show();
                }
            }catch(Exception e){
            }
        }
    }

    @Override
    public void onReportClick(View view) {

    }

    protected void showAuctionList() {
        if(roomInfo!=null) {
            // The list fragment is created once and reused. Each call adds it again and pushes a
            // "list" entry that onBackPressed later counts.
            if(this.listFragment == null){
                listFragment = AuctionListFragment.newInstance(roomInfo.getUid(), roomInfo.getRid());
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, listFragment);
            transaction.addToBackStack("list");
            transaction.commit();
            // INVISIBLE keeps the space of the bar and messages in the layout while the list
            // covers them.
            bottomBar.setVisibility(View.INVISIBLE);
            messageList.setVisibility(View.INVISIBLE);
        }
    }

    protected void openChatInput(){
        // This hides the bottom bar only when the chat bar is not visible, and sets panelHidden for
        // closeChatInput to undo.
        if(chatBar.getVisibility()!=View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
            chatBar.showBar();
            panelHidden = true;
            if(roomMemberManager!=null) {
                roomMemberManager.hideViews();
            }
        }
    }

    @Override
    public void supportFinishAfterTransition() {
        // With the chat bar open, the back transition only closes chat input and the room stays
        // open. Otherwise the live is closed.
        if(chatBar.getVisibility()==View.VISIBLE){
            closeChatInput();
        }else {
            onCloseClick(null);
        }
    }

    protected void shareRoom() {
        if(roomInfo != null) {
            // The link is built from roomInfo. A null or empty link is dropped by
            // showRoomShareDialog.
            String link = AppUtils.buildShareLivingUrl(roomInfo);
            showRoomShareDialog(link);
        }
    }
}
