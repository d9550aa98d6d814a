package com.ralvavio.ulala;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.activity.ChargeActivity;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.GiftList;
import com.ralvavio.ulala.common.OtherUser;
import com.ralvavio.ulala.common.RespTaskReward;
import com.ralvavio.ulala.common.SendGift;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.Gift;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.fragment.RoomTopFragment;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.model.UlalaGift;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.Bubble;
import com.ralvavio.ulala.view.ChatBar;
import com.ralvavio.ulala.view.DanmaView;
import com.ralvavio.ulala.view.GiftAnimationManager;
import com.ralvavio.ulala.view.PrivilegeEnterView;
import com.ralvavio.ulala.view.RedPacketDialog;
import com.ralvavio.ulala.view.ScreenRecordDialog;
import com.ralvavio.ulala.view.ShareRecordDialog;
import com.ralvavio.ulala.xmpp.GroupChatListener;
import com.ralvavio.ulala.xmpp.ImHelper;
import com.ralvavio.ulala.xmpp.UlalaMsg;
import com.ralvavio.ulala.xmpp.UlalaMsgFactory;

import org.jivesoftware.smackx.muc.MultiUserChat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the room screens, for watching and for broadcasting. It holds the room read from the
 * intent extra "roomInfo", the room's multi-user chat (joined through ImHelper, left on release),
 * the message list, the gift animations, bubbles and bullet messages, and the screen capture used
 * for screenshots and recordings.
 */
public abstract class RoomBaseActivity extends BaseActivity implements GroupChatListener.OnMessageReceiveListener,
        ImHelper.JoinRoomCallback, ChatBar.ChatBarListener, ScreenRecordDialog.RecordListener {

    private static final int REQUEST_SCREEN_CAPTURE = 10100;

    protected RoomInfo roomInfo;
    protected RoomTopFragment roomMemberManager;
    protected ChatBar chatBar;
    protected ListView messageList;
    protected MessageAdapter messageAdapter = new MessageAdapter();
    protected Bubble bubbleView;
    protected DanmaView danmakuView;
    protected GiftAnimationManager giftBannerView;
    protected GiftQueuePlayer specialGiftView;
    protected ViewGroup sidePanel;
    protected TextView unreadBadge;
    /**
     * Set once the file asked for by requestScreenshot has been written; ShareDialog2 polls it from
     * its own thread.
     */
    public volatile boolean screenshotCaptured;

    private final List<UlalaMsg> messages = new ArrayList<>();
    private int unreadCount = 0;
    private MultiUserChat multiUserChat;
    private GroupChatListener chatListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private final Handler handler = new Handler();

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private Runnable pendingCapture;
    private MediaRecorder recorder;
    private VirtualDisplay recordDisplay;
    private File recordFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomInfo = (RoomInfo) getIntent().getSerializableExtra("roomInfo");
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onRoomTap(e);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                onPinchScale(detector);
                return true;
            }
        });
    }

    /**
     * Touches that no view of the room took are taps or pinches on the room itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    protected void onRoomTap(MotionEvent e) {
        setKeyboardVisible(chatBar, false);
    }

    protected abstract void onPinchScale(ScaleGestureDetector detector);

    /**
     * Closes the chat input and brings back what it covered.
     */
    protected abstract void closeChatInput();

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    /* ---------------- room chat ---------------- */

    public void joinImRoom(String rid) {
        ImHelper.JoinIm(rid, AppUtils.getUserInfo(UApp.getInstance()), this);
    }

    @Override
    public void onJoinImRoomSuccess(MultiUserChat chat) {
        if (multiUserChat != null && chatListener != null) {
            multiUserChat.removeMessageListener(chatListener);
        }
        multiUserChat = chat;
        chatListener = new GroupChatListener(this);
        chat.addMessageListener(chatListener);
        if (isFinishing()) {
            // The screen closed while the chat was being joined.
            leaveImRoom();
            return;
        }
        // The others in the room add the viewer to their viewer lists; the owner is not announced.
        if (roomInfo == null || roomInfo.getUid() != AppUtils.getUid(UApp.getInstance())) {
            sendMessage(UlalaMsgFactory.createJoinRoomMsg());
        }
    }

    @Override
    public void onJoinImRoomFailed() {
        if (!isFinishing()) {
            ToastHelper.showToastRes(UApp.getInstance(), R.string.network_error);
        }
    }

    /**
     * Sends the message to the others in the room. The chat does not echo one's own messages, so
     * the ones that are shown in the room are shown here too.
     */
    public void sendMessage(UlalaMsg msg) {
        try {
            if (multiUserChat != null) {
                multiUserChat.sendMessage(msg.toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (msg.getMsgType()) {
            case 0:
                onTextMessageReceived(msg);
                break;
            case 2:
                onGiftMessageReceived(msg);
                break;
            case 3:
                onFollowMessageReceived(msg);
                break;
            case 4:
                onShareMessageReceived(msg);
                break;
            default:
                break;
        }
    }

    public void sendLeaveRoomMsg() {
        sendMessage(UlalaMsgFactory.createLeaveRoomMsg());
    }

    private void leaveImRoom() {
        final MultiUserChat chat = multiUserChat;
        multiUserChat = null;
        if (chat == null) {
            return;
        }
        chat.removeMessageListener(chatListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    chat.leave();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /* ---------------- message list ---------------- */

    public void addWelcomeMessage() {
        UlalaMsg msg = AppUtils.getRadioMessageForLang(getResources().getConfiguration().locale.getDisplayLanguage(Locale.ENGLISH));
        if (msg != null) {
            addToList(msg);
        }
    }

    protected void addToList(UlalaMsg msg) {
        if (messageList == null) {
            messages.add(msg);
            return;
        }
        // The list follows new messages only while its last row is in sight; otherwise the
        // unread badge counts them until scrollToLatestMessage.
        boolean atBottom = messageList.getChildCount() == 0 || messageList.getLastVisiblePosition() >= messages.size() - 1;
        messages.add(msg);
        messageAdapter.notifyDataSetChanged();
        if (atBottom) {
            messageList.setSelection(messages.size() - 1);
        } else if (unreadBadge != null) {
            unreadCount++;
            unreadBadge.setText("" + unreadCount);
            unreadBadge.setVisibility(View.VISIBLE);
        }
    }

    public void scrollToLatestMessage() {
        unreadCount = 0;
        if (unreadBadge != null) {
            unreadBadge.setVisibility(View.GONE);
        }
        if (messageList != null && messages.size() > 0) {
            messageList.setSelection(messages.size() - 1);
        }
    }

    /* ---------------- chat bar ---------------- */

    @Override
    public void onSend(EditText input, String text, int danmaku) {
        if (roomInfo == null) {
            return;
        }
        if (danmaku == 1) {
            // A bullet message is paid for as the room's barrage gift before it is sent.
            if (!hasEnoughDiamonds(roomInfo.getBarrageValue())) {
                return;
            }
            final UlalaMsg msg = UlalaMsgFactory.createDanmakuMsg(text);
            DataService.getInstance(this).sendGift(roomInfo.getUid(), roomInfo.getRid(), roomInfo.getBarrageId(), 1, new ServiceCallback<SendGift>() {
                @Override
                public void onFinished(SendGift result) {
                    super.onFinished(result);
                    if (result.getErrCode() != 0) {
                        ToastHelper.showToast(RoomBaseActivity.this, result.getErrMsg());
                    } else {
                        sendMessage(msg);
                        updateDiamondBalance(result.getDiaCount());
                    }
                }
            });
        } else {
            sendMessage(UlalaMsgFactory.createTextMsg(text));
        }
        input.setText("");
    }

    @Override
    public void onKeyboardHidden() {
        closeChatInput();
    }

    /* ---------------- diamonds and gifts ---------------- */

    /**
     * True when the user has at least value diamonds; otherwise the user is offered the recharge
     * screen.
     */
    protected boolean hasEnoughDiamonds(long value) {
        if (AppUtils.getUserInfo(UApp.getInstance()).getDiamondTotal() >= value) {
            return true;
        }
        ToastHelper.showDialogRes(this, R.string.diamond_insufficent, new ToastHelper.ConfirmListener() {
            @Override
            public void accept(DialogInterface dialog, int which) {
                startActivity(new Intent(RoomBaseActivity.this, ChargeActivity.class));
                dialog.dismiss();
            }

            @Override
            public void reject(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return false;
    }

    protected void updateDiamondBalance(long diaCount) {
        AppUtils.getUserInfo(UApp.getInstance()).setDiamondTotal(diaCount);
        AppUtils.saveUserInfo(null);
    }

    /**
     * Loads the gifts of the room's owner, so gift messages of those gifts can be shown.
     */
    public void loadCustomGifts(long uid) {
        DataService.getInstance(UApp.getInstance()).getCustomGift(uid, new ServiceCallback<GiftList>() {
            @Override
            public void onFinished(GiftList result) {
                super.onFinished(result);
                if (result.getErrCode() == 0 && result.getGiftList() != null) {
                    ServerConfig.gifts = result.getGiftList();
                }
            }
        });
    }

    /**
     * Fills the room's owner name and picture when the room came without them (e.g. from a push).
     */
    public void fetchAnchorInfo(long uid) {
        DataService.getInstance(UApp.getInstance()).getUserById("" + uid, new ServiceCallback<OtherUser>() {
            @Override
            public void onFinished(OtherUser result) {
                super.onFinished(result);
                if (result.getErrCode() == 0 && result.getUserInfo() != null && roomInfo != null) {
                    UserInfo anchor = result.getUserInfo();
                    if (TextUtils.isEmpty(roomInfo.getNickName())) {
                        roomInfo.setNickName(anchor.getNickName());
                    }
                    if (TextUtils.isEmpty(roomInfo.getHeadImgUrl())) {
                        roomInfo.setHeadImgUrl(anchor.getHeadImgUrl());
                    }
                }
            }
        });
    }

    /* ---------------- received messages ---------------- */

    @Override
    public void onTextMessageReceived(UlalaMsg msg) {
        if ("1".equals(msg.getAttr1()) && danmakuView != null) {
            danmakuView.addDanmaku(msg);
        } else {
            addToList(msg);
        }
    }

    @Override
    public void onGiftMessageReceived(UlalaMsg msg) {
        addToList(msg);
        UlalaGift gift = new UlalaGift(msg);
        gift.setSenderAvator(msg.getHeadImgUrl());
        gift.setNum(Math.max(1, AppUtils.parseIntSafe(msg.getAttr1())));
        if (specialGiftView != null && specialGiftView.addGift(gift)) {
            return;
        }
        if (giftBannerView != null) {
            giftBannerView.addGift(gift);
        }
    }

    @Override
    public void onColorMessageReceived(UlalaMsg msg) {
        if (bubbleView != null && !TextUtils.isEmpty(msg.getMsgContent())) {
            bubbleView.addBubble("#" + msg.getMsgContent());
        }
    }

    @Override
    public void onFollowMessageReceived(UlalaMsg msg) {
        addToList(msg);
    }

    @Override
    public void onShareMessageReceived(UlalaMsg msg) {
        addToList(msg);
    }

    @Override
    public void onSystemMessageReceived(UlalaMsg msg) {
        addToList(msg);
    }

    @Override
    public void onKickMessageReceived(UlalaMsg msg) {
    }

    @Override
    public void onUnKickMessageReceived(UlalaMsg msg) {
    }

    @Override
    public void onGagMessageReceived(UlalaMsg msg) {
    }

    @Override
    public void onUnGagMessageReceived(UlalaMsg msg) {
    }

    @Override
    public void onEndLiveMessageReceived(UlalaMsg msg) {
    }

    @Override
    public void onRedPacketReceived(UlalaMsg msg) {
        if (isFinishing()) {
            return;
        }
        final RedPacketDialog[] dialog = new RedPacketDialog[1];
        dialog[0] = new RedPacketDialog(this, AppUtils.parseIntSafe(msg.getMsgContent()), new RedPacketDialog.OpenListener() {
            @Override
            public void onOpen(int packetId) {
                dialog[0].dismiss();
                DataService.getInstance(UApp.getInstance()).getRedPackets(packetId, new ServiceCallback<RespTaskReward>() {
                    @Override
                    public void onFinished(RespTaskReward result) {
                        super.onFinished(result);
                        if (result.getErrCode() != 0) {
                            ToastHelper.showToast(UApp.getInstance(), result.getErrMsg());
                        } else {
                            UserInfo user = AppUtils.getUserInfo(UApp.getInstance());
                            user.setDiamondTotal(user.getDiamondTotal() + result.getDiamonds());
                            AppUtils.saveUserInfo(null);
                            if (!TextUtils.isEmpty(result.getTaskMessage())) {
                                ToastHelper.showToast(UApp.getInstance(), result.getTaskMessage());
                            }
                        }
                    }
                });
            }
        });
        dialog[0].show();
    }

    @Override
    public void onRedPacketProgress(UlalaMsg msg) {
        if (roomMemberManager != null) {
            roomMemberManager.setPacketProgress(AppUtils.parseFloatSafe(msg.getMsgContent()));
        }
    }

    @Override
    public void onTouristChangeListener(UlalaMsg msg) {
        if (roomMemberManager != null) {
            roomMemberManager.handleMessage(msg);
        }
    }

    @Override
    public void onAuctionWatchNumReceiver(UlalaMsg msg) {
    }

    @Override
    public void onAuctionStartMsgReceiver(UlalaMsg msg) {
    }

    @Override
    public void onAuctionHightPriceMsgReceiver(UlalaMsg msg) {
    }

    @Override
    public void onAuctionEndMsgReceiver(UlalaMsg msg) {
    }

    /**
     * The room was closed by the platform: the screen tells so and closes.
     */
    @Override
    public void onBannedMsgReceived() {
        if (isFinishing()) {
            return;
        }
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.alert_msg)
                .setMessage(R.string.room_banned)
                .setCancelable(false)
                .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    @Override
    public void onRoomMemberAdd(List<UserInfo> users) {
        if (users == null) {
            return;
        }
        if (roomMemberManager != null) {
            roomMemberManager.addUsers(users);
        }
        for (UserInfo user : users) {
            UlalaMsg enter = new UlalaMsg();
            enter.setMsgType(UlalaMsg.MSG_TYPE_ENTER_ROOM_PERVILEGE);
            enter.setNickName(user.getNickName());
            enter.setFromUserId(user.getUserId());
            addToList(enter);
            if (sidePanel != null && AppUtils.getLevelForCount(user.getLevel()) >= 3) {
                final View enterView = new PrivilegeEnterView(this, user);
                sidePanel.addView(enterView);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sidePanel != null) {
                            sidePanel.removeView(enterView);
                        }
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onRoomMemberLeave(List<UserInfo> users) {
        if (roomMemberManager != null) {
            roomMemberManager.removeDuplicateUsers(users);
        }
    }

    @Override
    public void onRoomMemberAdjust(int userNumbers, List<UserInfo> users) {
        if (roomMemberManager != null) {
            roomMemberManager.setUsers(users);
            roomMemberManager.setWatchCount(userNumbers);
        }
    }

    /* ---------------- screen capture ---------------- */

    /**
     * Runs the task with the screen capture, asking the user for it first when needed.
     */
    @TargetApi(21)
    private void withScreenCapture(Runnable task) {
        if (mediaProjection != null) {
            task.run();
            return;
        }
        pendingCapture = task;
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCREEN_CAPTURE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (resultCode == RESULT_OK) {
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                if (pendingCapture != null) {
                    pendingCapture.run();
                }
            }
            pendingCapture = null;
        }
    }

    /**
     * Writes a PNG of the screen to file and then sets screenshotCaptured. May be called from any
     * thread.
     */
    public void requestScreenshot(final File file) {
        screenshotCaptured = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                withScreenCapture(new Runnable() {
                    @Override
                    public void run() {
                        captureScreen(file);
                    }
                });
            }
        });
    }

    @TargetApi(21)
    private void captureScreen(final File file) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        final VirtualDisplay display = mediaProjection.createVirtualDisplay("screenshot", width, height, dm.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Image image = imageReader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                imageReader.setOnImageAvailableListener(null, null);
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                int rowWidth = plane.getRowStride() / plane.getPixelStride();
                Bitmap bitmap = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                image.close();
                display.release();
                imageReader.close();
                Bitmap screen = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    screen.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    screenshotCaptured = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, handler);
    }

    /**
     * Opens the record button; holding it records the screen into a video that can be shared.
     */
    public void startRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isFinishing()) {
            new ScreenRecordDialog(this, this).show();
        }
    }

    @Override
    public void onRecordStart() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        withScreenCapture(new Runnable() {
            @Override
            public void run() {
                startRecorder();
            }
        });
    }

    @TargetApi(21)
    private void startRecorder() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Recorded at half the screen size, rounded to even numbers for the encoder.
        int width = dm.widthPixels / 2 / 2 * 2;
        int height = dm.heightPixels / 2 / 2 * 2;
        recordFile = new File(AppUtils.getImageCacheDir(), System.currentTimeMillis() + ".mp4");
        try {
            recorder = new MediaRecorder();
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(30);
            recorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recordDisplay = mediaProjection.createVirtualDisplay("record", width, height, dm.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopRecorder();
        }
    }

    /**
     * Returns true when a recording was running and has been written to recordFile.
     */
    @TargetApi(21)
    private boolean stopRecorder() {
        boolean recorded = false;
        if (recorder != null) {
            try {
                recorder.stop();
                recorded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        if (recordDisplay != null) {
            recordDisplay.release();
            recordDisplay = null;
        }
        return recorded;
    }

    @Override
    public void onRecordFinish() {
        pendingCapture = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && stopRecorder() && !isFinishing()) {
            new ShareRecordDialog(this, recordFile, new ShareRecordDialog.VideoShareListener() {
                @Override
                public void onVideoSelected(File file) {
                    shareVideo(file);
                }
            }).show();
        }
    }

    @Override
    public void onRecordCancel() {
        pendingCapture = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stopRecorder();
        }
        if (recordFile != null) {
            recordFile.delete();
            recordFile = null;
        }
    }

    /* ---------------- release ---------------- */

    public void releaseResources() {
        handler.removeCallbacksAndMessages(null);
        leaveImRoom();
        if (giftBannerView != null) {
            giftBannerView.release();
            giftBannerView = null;
        }
        if (specialGiftView != null) {
            specialGiftView.release();
            specialGiftView = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stopRecorder();
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
        }
    }

    /**
     * Rows of the room's message list: the sender's name in color, then what was said or done.
     */
    protected class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(parent.getContext());
                int padding = AppUtils.dpToPx(parent.getContext(), 4);
                row.setPadding(padding * 2, padding, padding * 2, padding);
                row.setTextColor(Color.WHITE);
                row.setTextSize(14);
            }
            row.setText(buildText(messages.get(position)));
            return row;
        }

        private CharSequence buildText(UlalaMsg msg) {
            SpannableStringBuilder text = new SpannableStringBuilder();
            String nick = msg.getNickName() == null ? "" : msg.getNickName();
            switch (msg.getMsgType()) {
                case 99:
                    text.append(msg.getMsgContent());
                    text.setSpan(new ForegroundColorSpan(0xFFFFD54F), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return text;
                case UlalaMsg.MSG_TYPE_ENTER_ROOM_PERVILEGE:
                    text.append(String.format(getString(R.string.sb_get_into), nick));
                    text.setSpan(new ForegroundColorSpan(0xFF80DEEA), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    return text;
                default:
                    break;
            }
            text.append(nick);
            text.setSpan(new ForegroundColorSpan(0xFF80DEEA), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            switch (msg.getMsgType()) {
                case 2:
                    Gift gift = AppUtils.findGiftById(RoomBaseActivity.this, AppUtils.parseIntSafe(msg.getMsgContent()));
                    text.append(" ").append(String.format(getString(R.string.send_a_gift), gift == null ? "" : gift.getName()));
                    break;
                case 3:
                    text.append(" ").append(getString(R.string.room_msg_follow));
                    break;
                case 4:
                    text.append(" ").append(getString(R.string.room_msg_share));
                    break;
                default:
                    text.append(": ").append(msg.getMsgContent() == null ? "" : msg.getMsgContent().trim());
                    break;
            }
            return text;
        }
    }
}
