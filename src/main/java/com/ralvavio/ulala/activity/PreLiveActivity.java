package com.ralvavio.ulala.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.CreateRoom;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;

import retrofit.RetrofitError;

/**
 * Screen before going live: the broadcaster gives a title and picks the camera, /living/start-live
 * creates the room, and LiveActivityNew broadcasts it. An empty title is sent as it is; the room
 * lists show such a room without a title. A user who needs review and has sent no identity check
 * yet (saved "authStatus" 0) is taken to PersonalInfoActivity instead.
 */
public class PreLiveActivity extends BaseActivity {

    private static final int REQUEST_LIVE_PERMISSIONS = 10010;

    private EditText titleInput;
    private CheckBox frontCameraBox;
    private View startButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_live);
        titleInput = (EditText) findViewById(R.id.edit_title);
        frontCameraBox = (CheckBox) findViewById(R.id.front_camera);
        startButton = findViewById(R.id.start_live);
        startButton.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.start_live:
                requestStartLive();
                break;
        }
    }

    /**
     * The camera and the microphone must be allowed before the room is created.
     */
    private void requestStartLive() {
        UserInfo user = AppUtils.getUserInfo(this);
        if (user != null && user.getIsNeedReview() && AppUtils.getIntPref(this, "authStatus") == 0) {
            startActivity(new Intent(this, PersonalInfoActivity.class));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_LIVE_PERMISSIONS);
            return;
        }
        startLive();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LIVE_PERMISSIONS) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ToastHelper.showToastRes(this, R.string.message_permission_camera);
                    return;
                }
            }
            startLive();
        }
    }

    private void startLive() {
        trackEvent("开始直播", "开始直播");
        startButton.setEnabled(false);
        showLoading();
        String title = titleInput.getText().toString().trim();
        String lng = AppUtils.getStringPref(this, "last_longitude");
        String lat = AppUtils.getStringPref(this, "lastest_latitude");
        // DataService.startLive fills the form as: describe -> rid, liveId -> push, imgUrl -> pull,
        // city -> title, area -> lang, rid -> replay, rName -> coverUuid. The server gives the new
        // room its id and stream addresses.
        DataService.getInstance(this).startLive("", "", "", lng, lat, title, getLocaleLanguage(), "", "",
                new ServiceCallback<CreateRoom>() {
                    @Override
                    public void onFinished(CreateRoom result) {
                        super.onFinished(result);
                        hideLoading();
                        startButton.setEnabled(true);
                        if (result.getErrCode() != 0 || result.getRoomInfo() == null) {
                            ToastHelper.showToast(PreLiveActivity.this, result.getErrMsg());
                            return;
                        }
                        Intent intent = new Intent(PreLiveActivity.this, LiveActivityNew.class);
                        intent.putExtra("roomInfo", result.getRoomInfo());
                        intent.putExtra("cameraPosition", frontCameraBox.isChecked() ? 1 : 0);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(RetrofitError error) {
                        super.onError(error);
                        hideLoading();
                        startButton.setEnabled(true);
                    }
                });
    }
}
