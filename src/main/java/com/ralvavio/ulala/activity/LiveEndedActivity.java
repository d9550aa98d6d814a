/*
 * Shows the summary screen after a live broadcast: viewer count and duration from the intent, a
 * follow button, a share button and a blurred background. onCreate reads the RoomInfo, duration
 * and watch-count extras first, because bindViews, the follow lookup and the background all depend
 * on them. The follow button is hidden for the signed-in user's own room, hidden when the server
 * says the host is already followed, and hidden after a successful follow. blurBitmap holds the
 * locally decoded fallback background so that it can be recycled when the screen is left.
 */
package com.ralvavio.ulala.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.OtherUser;
import com.ralvavio.ulala.common.ResponseError;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.BitmapUtil;
import com.ralvavio.ulala.util.ToastHelper;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LiveEndedActivity extends BaseActivity {
    private long userId;
    private long duration;
    private View attentionButton;
    private Resources resources;
    private RoomInfo roomInfo;
    private int watchNum;
    /**
     * Set only by the fallback branch of loadBlurredBackground, and null otherwise.
     */
    Bitmap blurBitmap;

    /**
     * Blurs the host's avatar, resized to the small size, through a blurring controller. Without a
     * room or an avatar URL it instead decodes bg_haze scaled to the display's size.
     */
    private void loadBlurredBackground() {
        SimpleDraweeView bg = (SimpleDraweeView) findViewById(R.id.iv_bg);
        if (roomInfo != null && !TextUtils.isEmpty(roomInfo.getHeadImgUrl())) {
            DraweeController controller = AppUtils.createBlurredController(Uri.parse(AppUtils.resizeImageUrlBySize(roomInfo.getHeadImgUrl(), AppUtils.ImageSize2.SMALL)));
            bg.setController(controller);
        } else {
            Rect rect = new Rect();
            getWindowManager().getDefaultDisplay().getRectSize(rect);
            blurBitmap = BitmapUtil.decodeResourceScaled(resources, R.drawable.bg_haze, rect.width(), rect.height());
            bg.setImageBitmap(blurBitmap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_live_ended);

        roomInfo = (RoomInfo) getIntent().getSerializableExtra("roomInfo");
        // Duration in seconds; bindViews multiplies it by 1000 to get milliseconds.
        duration = getIntent().getLongExtra("duration",0);
        // Defaults to 1 when absent, so only an explicit 0 hides the viewer count.
        watchNum = getIntent().getIntExtra("watchNum", 1);
        if(roomInfo != null){
            // Without roomInfo, userId stays 0, and the user lookup in loadFollowState asks for "0".
            userId = roomInfo.getUid();
        }
        bindViews();
        loadFollowState();
        loadBlurredBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the fallback bitmap; the home button does the same before finish.
        BitmapUtil.recycleBitmap(blurBitmap);
    }

    private void bindViews() {
        resources = getResources();
        // watch and time record which stats are shown, so the divider between them appears only
        // when both are.
        boolean watch = false;
        boolean time = false;

        TextView watchNumView = (TextView) findViewById(R.id.whtch_num);
        if (watchNum != 0) {
            watchNumView.setText(String.format(getString(R.string.number), watchNum));
            watch = true;
        } else {
            findViewById(R.id.live_end_num_ll).setVisibility(View.GONE);
        }
        findViewById(R.id.home).setOnClickListener(this);
        attentionButton = findViewById(R.id.attention);
        // userId is compared with the stored signed-in uid; on the user's own room the button is
        // hidden but keeps its layout space.
        if (userId == AppUtils.getUid(UApp.getInstance())) {// 如果是自己，就隐藏关注按钮
            attentionButton.setVisibility(View.INVISIBLE);
        }
        attentionButton.setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        if (duration != 0) {
            time = true;
            findViewById(R.id.layout_duration).setVisibility(View.VISIBLE);
            TextView durationView = (TextView) findViewById(R.id.duration);
            try {
                // The duration is formatted as a time of day in GMT so that no zone offset is
                // added: 3725 seconds becomes 01:02:05. If formatting throws, time stays false and
                // the divider stays hidden.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                durationView.setText(sdf.format(new Date(duration*1000)));
            } catch (Exception e) {
                time = false;
            }

        }
        if (watch && time) {
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.home:
                BitmapUtil.recycleBitmap(blurBitmap);
                finish();
                break;
            case R.id.share:
                shareLink(AppUtils.buildShareLivingUrl(roomInfo));
                break;
            case R.id.attention:
                if (roomInfo != null) {
                    // On success the clicked view, the follow button, is hidden; a non-zero error
                    // code shows the server's message instead. With no roomInfo nothing is sent.
                    DataService.getInstance(this).follow(roomInfo.getUid(), new ServiceCallback<ResponseError>() {
                        @Override
                        public void onFinished(ResponseError responseError) {
                            super.onFinished(responseError);
                            if (responseError.getErrCode() == 0) {
                                ToastHelper.showToastRes(LiveEndedActivity.this, R.string.follow_success);
                                v.setVisibility(View.INVISIBLE);
                            } else {
                                ToastHelper.showToast(LiveEndedActivity.this, responseError.getErrMsg());
                            }
                        }
                    });
                }
                break;
        }
    }

    private void loadFollowState() {

        DataService.getInstance(UApp.getInstance()).getUserById(userId + "", new ServiceCallback<OtherUser>() {
            @Override
            public void onFinished(OtherUser otherUser) {
                super.onFinished(otherUser);
                // Only a successful lookup changes the button; on an error code it keeps the
                // visibility that bindViews gave it.
                if (otherUser.getErrCode() == 0) {
                    if (otherUser.getUserInfo().isFollower()) {
                        attentionButton.setVisibility(View.INVISIBLE);
                    } else {
                        attentionButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
