/*
 * Summary screen shown after a live broadcast ends. It takes the RoomInfo and the broadcast length
 * in milliseconds from the intent, shows the length, asks the server for the final totals and
 * fills them in when the reply arrives. The background is either the user's head image, shrunk and
 * blurred, or a local bitmap decoded to screen size that this activity holds and recycles. Buttons
 * go home, share a link to the room, or delete the live, which closes the screen once the server
 * answers either way.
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
import com.ralvavio.ulala.common.EndLiveResponse;
import com.ralvavio.ulala.common.ResponseError;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.BitmapUtil;
import com.ralvavio.ulala.model.RoomInfo;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import retrofit.RetrofitError;

public class EndLiveActivity extends BaseActivity {
    private Resources resources;
    private View tooShortView;
    private RoomInfo roomInfo;
    private long duration;// 直播时长
    /**
     * Set only when the local fallback image is used; it stays null on the blurred head-image
     * path.
     */
    Bitmap background;

    private TextView goldView;
    private TextView viewerView;

    private EndLiveResponse response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_endlive);
        roomInfo = (RoomInfo) getIntent().getSerializableExtra("roomInfo");
        duration = getIntent().getLongExtra("duration", 0);
        // Views are bound before the request starts, so the response callback finds goldView,
        // viewerView and tooShortView already set.
        bindViews();
        requestEndLive();
        loadBackground();
    }

    private void bindViews() {
        resources = getResources();
        View homeView = findViewById(R.id.home);
        goldView = (TextView) findViewById(R.id.gold_num);
        viewerView = (TextView) findViewById(R.id.room_num_viewer);
        TextView durationView = (TextView) findViewById(R.id.duration);
        tooShortView = findViewById(R.id.too_short);
        findViewById(R.id.delete).setOnClickListener(this);
        homeView.setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        try {
            // The duration is formatted as a time of day in GMT+0. For example, 3725000 ms shows
            // as 01:02:05. Because HH is the hour of the day, the display covers lengths under 24
            // hours.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            durationView.setText(formatter.format(new Date(duration)));
        } catch (Exception e) {

        }
    }

    private void showEndLiveResult() {
        goldView.setText("" + response.getBlala_total());
        viewerView.setText("" + response.getTourists_total());
        // Error code 50012 in the end-live reply reveals the too-short notice. The totals above
        // are written first either way.
        if (response.getErrCode() == 50012) {
            tooShortView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载背景
     */
    private void loadBackground() {
        SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.iv_bg);
        String photo = AppUtils.getUserInfo(UApp.getInstance()).getHeadImgUrl();
        if (!TextUtils.isEmpty(photo)) {
            // The head image URL is switched to the SMALL size before the blurred controller is
            // built from it.
            photo = AppUtils.resizeImageUrlBySize(photo, AppUtils.ImageSize2.SMALL);
            DraweeController draweeController = AppUtils.createBlurredController(Uri.parse(photo));
            draweeView.setController(draweeController);
        }else {
            Rect rect = new Rect();
            getWindowManager().getDefaultDisplay().getRectSize(rect);
            // The fallback is decoded scaled to the full display rectangle and kept in the field,
            // so both the home button and onDestroy can recycle it.
            background = BitmapUtil.decodeResourceScaled(resources, R.drawable.bg_haze,rect.width(),rect.height());
            draweeView.setImageBitmap(background);
        }
    }

    /**
     * 删除直播，成功或出错都关闭页面
     */
    private void deleteLive() {
        // The room id from the intent's RoomInfo selects which live to delete.
        DataService.getInstance(this).deleteLive(roomInfo.getRid(), new ServiceCallback<ResponseError>() {
            @Override
            public void onFinished(ResponseError r) {
                super.onFinished(r);
                finish();
            }

            @Override
            public void onError(RetrofitError e) {
                super.onError(e);
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                ((SimpleDraweeView) findViewById(R.id.iv_bg)).setImageDrawable(null);
                BitmapUtil.recycleBitmap(background);
                finish();
                break;
            case R.id.share:
                // The share link is built from the RoomInfo passed in the intent.
                shareLink(AppUtils.buildShareLivingUrl(roomInfo));
                break;
            case R.id.delete:
                deleteLive();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where the screen closes without the home button being pressed.
        BitmapUtil.recycleBitmap(background);
    }

    /**
     * 结束直播返回参数
     */
    private void requestEndLive() {
        // Results arrive asynchronously; showEndLiveResult must run only after response is stored,
        // since it reads that field.
        DataService.getInstance(UApp.getInstance()).endLive(AppUtils.getUserInfo(UApp.getInstance()).getUserId() + "", roomInfo.getRid(), new ServiceCallback<EndLiveResponse>() {
            @Override
            public void onFinished(EndLiveResponse response) {
                EndLiveActivity.this.response = response;
                showEndLiveResult();
                super.onFinished(response);
            }

            @Override
            public void onError(RetrofitError e) {
                // On failure only the base error handling runs, and the counters keep their layout
                // defaults.
                super.onError(e);
            }
        });
    }


}
