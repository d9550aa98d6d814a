/*
 * Shared base for the app's activities: Facebook sharing through a ShareDialog whose outcome
 * reaches the overridable onShareError and onShareSuccess hooks, a photo flow (camera or picker,
 * then square crop) that asks for runtime permissions first and resumes from
 * onRequestPermissionsResult by request code, and one-shot location fixes saved as preference
 * strings. A broadcast receiver registered in onCreate and unregistered in onDestroy handles
 * app-wide exit, relogin, level-up and mission broadcasts. isStarted, set in onStart and cleared
 * in onPause, decides whether the level-up dialog may appear. It also wraps TCAgent analytics, a
 * loading dialog, keyboard toggling, a click animation and a locale-to-language mapping.
 */
package com.ralvavio.ulala.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.adapter.EmptyFacebookCallback;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.ToastHelper;
import com.ralvavio.ulala.view.LoadingDialog;
import com.ralvavio.ulala.view.MissionDownDialog;
import com.ralvavio.ulala.view.UpgradeDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.tendcloud.tenddata.TCAgent;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements LocationListener, View.OnClickListener {

    /**
     * getClass() is resolved at run time, so this holds the concrete subclass name, not
     * BaseActivity.
     */
    public final String className = getClass().getName();


    /**
     * MediaStore entry created in takePhoto and handed to the camera as its output;
     * onActivityResult for 20000 passes this field to onImageSelected instead of reading the
     * result intent.
     */
    private Uri cameraImageUri;

    /**
     * Hooks called from shareCallback; subclasses override them to react to a share, and by
     * default they do nothing.
     */
    protected void onShareError(FacebookException error) {

    }

    protected void onShareSuccess() {

    }

    /**
     * True between onStart and onPause; the upgrade broadcast is ignored while it is false.
     */
    private boolean isStarted = false;


    /**
     * Created in initShare; onActivityResult forwards every result to it, which is how the share
     * dialog's outcome reaches shareCallback.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Runs the EmptyFacebookCallback behaviour first, then the matching subclass hook.
     */
    private EmptyFacebookCallback shareCallback = new EmptyFacebookCallback() {
        @Override
        public void onError(FacebookException error) {
            super.onError(error);
            onShareError(error);
        }

        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            onShareSuccess();
        }
    };

    /**
     * Called from onCreate; shareVideo and shareLink use shareDialog, so this has to run before
     * them. The SDK is initialised before the CallbackManager and dialog are built.
     */
    private void initShare() {
        trackEvent("初始化分享", "初始化分享");
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);
    }


    /**
     * A null file is ignored; the file is passed as a file URI, title and description are fixed
     * strings, and any exception is dropped so nothing is shown.
     */
    public void shareVideo(File file) {
        if (file == null) {
            return;
        }
        try {
            ShareVideo shareVideo = new ShareVideo.Builder()
                    .setLocalUrl(Uri.fromFile(file))
                    .build();

            ShareVideoContent content = new
                    ShareVideoContent.Builder()
                    .setVideo(shareVideo)
                    .setContentTitle("设置title")
                    .setContentDescription("设置contentDescription")
                    .build();
            shareDialog.show(content);
        } catch (Exception e) {

        }
    }

    /**
     * Shows the dialog only when ShareDialog reports it can show link content; otherwise, or on
     * any exception, nothing happens.
     */
    public void shareLink(String url) {
        try {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url))
                        .build();

                shareDialog.show(content);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Remembers the crop source so case 10003 in onRequestPermissionsResult can call requestCrop
     * again after the storage permission is granted.
     */
    private Uri cropSourceUri;

    /**
     * Finishes the activity; the View parameter matches the signature a layout's onClick attribute
     * needs.
     */
    public void back(View view) {
        finish();
    }


    /**
     * Set by startLocationUpdates and null until then, which is why onDestroy checks it before
     * removeUpdates.
     */
    private LocationManager locationManager;

    /**
     * Launches UCrop after a 500 ms delay on the main handler. The output file goes to the image
     * cache dir as "user_icon" plus the millisecond timestamp plus ".jpeg", e.g.
     * user_icon1500000000000.jpeg, so each crop writes a new file. It crops 1:1 to JPEG with an
     * oval dimmed layer, no frame, no grid and hidden bottom controls, and returns under
     * requestCode.
     */
    private void startCrop(Uri uri, int requestCode) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String destinationFileName = "user_icon" + System.currentTimeMillis() + ".jpeg";
                UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(AppUtils.getImageCacheDir(), destinationFileName)));
                uCrop.withAspectRatio(1, 1);
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                options.setHideBottomControls(true);
                options.setOvalDimmedLayer(true);
                options.setShowCropFrame(false);
                options.setShowCropGrid(false);
                uCrop.withOptions(options);
                uCrop.start(BaseActivity.this, requestCode);
            }
        }, 500);

    }

    /**
     * A null URI does nothing. On API 23 and up without read-storage permission it stores the URI,
     * asks under 10003 and returns; the grant path re-enters here with the stored URI and checks
     * again. Otherwise the crop starts with result code 20002.
     */
    public void requestCrop(Uri uri) {
        if (uri != null) {
            cropSourceUri = uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // We don't have permission so prompt the user
                if (PermissionChecker.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            10003);
                    return;
                }
            }
            startCrop(uri, 20002);
        }
    }

    /**
     * Opens a chooser for openable images through ACTION_GET_CONTENT; the selection returns under
     * 20001.
     */
    private void pickImage() {
        Intent getImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getImageIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(getImageIntent, getString(R.string.choose_photo_title)),
                20001);
    }

    /**
     * Same permission gate as requestCrop, asked under 10002; pickImage runs now if granted, or
     * later from onRequestPermissionsResult.
     */
    public void requestPickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // We don't have permission so prompt the user
            if (PermissionChecker.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        10002);
                return;
            }
        }
        pickImage();
    }

    /**
     * Inserts an empty JPEG row into external MediaStore images and passes its URI as
     * EXTRA_OUTPUT, so the camera writes the photo there; the result returns under 20000.
     */
    private void takePhoto() {

        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(takePictureIntent, 20000);

    }

    /**
     * When the check fails, camera and write-storage are requested together under 10001, and the
     * result handler needs both granted before it calls takePhoto.
     */
    public void requestTakePhoto() {
        // We don't have permission so prompt the user
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && PermissionChecker.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BaseActivity.this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10001);
            return;
        }
        takePhoto();
    }


    /**
     * Overridable receivers for the photo flow: onImageSelected gets camera or picker images,
     * onImageCropped gets the UCrop output; both do nothing by default.
     */
    public void onImageSelected(Uri imageUri) {
    }

    public void onImageCropped(Uri result) {
    }

    /**
     * Every result goes to callbackManager first, so share results arrive no matter the request
     * code; a subclass overriding this should call super to keep share and image routing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Camera result: the image is at cameraImageUri, set before the capture started.
            case 20000:
                if (resultCode == RESULT_OK) {
                    onImageSelected(cameraImageUri);

                }
                break;
            // Picker result: the chosen image URI comes from the result intent.
            case 20001:
                if (resultCode == RESULT_OK) {
                    onImageSelected(data.getData());
                }
                // falls through to read a crop result from the same intent
            case 20002:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // UCrop.getOutput reads the output URI UCrop put in the intent; it is null
                        // when the intent holds none, and then no callback is made.
                        final Uri resultUri = UCrop.getOutput(data);

                        if (resultUri != null) {


                            onImageCropped(resultUri);
                        }
                    }
                }
        }
    }

    /**
     * A null view does nothing. Showing uses SHOW_IMPLICIT; hiding needs the view's window token
     * and uses HIDE_NOT_ALWAYS. Exceptions are dropped.
     */
    public void setKeyboardVisible(View view, boolean isShow) {
        try {
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (isShow) {
                    inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
        }

    }


    /**
     * Dispatches on the action string. The filter built in onCreate adds exit, upgrade,
     * mission_done and relogin; the locale branch only logs.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                Log.d("", "onReceive: ");
            } else if ("com.ralvavio.ulala.upgrade".equals(intent.getAction())) {
                // A level-up is dropped when the activity is not started, when extra_level is
                // below 1 (a missing extra reads as 0), or when it is below the stored user level.
                // Example: stored level 6, broadcast 5 → ignored; broadcast 6 → shown.
                if (!isStarted) {
                    return;
                }
                int newLevel = intent.getIntExtra("extra_level", 0);
                if (newLevel < 1) {
                    return;
                }
                if (newLevel < AppUtils.getUserInfo(UApp.getInstance()).getLevel()) {
                    return;
                }
                // Any earlier dialog is cancelled so only one level-up dialog is open.
                if (levelUpDialog != null) {
                    levelUpDialog.cancel();
                }
                levelUpDialog = new UpgradeDialog(BaseActivity.this, newLevel);
                levelUpDialog.show();
            } else if ("com.ralvavio.ulala.exit".equals(intent.getAction())) {
                // Every open BaseActivity gets this broadcast, so the whole stack finishes.
                finish();
            } else if ("com.ralvavio.ulala.relogin".equals(intent.getAction())) {
                // LoginAcitivty stays open while every other activity closes.
                if (!(BaseActivity.this instanceof LoginAcitivty)) {
                    finish();
                }
            } else if ("com.ralvavio.ulala.mission_done".equals(intent.getAction())) {
                try {
                    String missionInfo = intent.getStringExtra("detail");
                    // An empty detail is ignored. The dialog is also skipped while the activity is
                    // finishing or destroyed, since it needs a live window. Exceptions are only
                    // printed.
                    if ("".equals(missionInfo)) {
                        return;
                    }
                    if (isFinishing()) {
                        return;
                    }
                    if (isDestroyed()) {
                        return;
                    }
                    MissionDownDialog missionDownDialog = new MissionDownDialog(BaseActivity.this, missionInfo);
                    missionDownDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * One Animator instance, loaded on first use and retargeted to each clicked view.
     */
    private Animator clickAnimator = null;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; startCrop
     * uses it for its delay.
     */
    private Handler handler = new Handler();

    protected void playClickAnimation(View view) {
        if (view != null) {
            if (clickAnimator == null) {
                clickAnimator = AnimatorInflater.loadAnimator(this, R.animator.click_animator);
            }
            clickAnimator.setTarget(view);
            clickAnimator.start();
        }
    }

    /**
     * By default a click only animates; subclass overrides should call super to keep the
     * animation.
     */
    @Override
    public void onClick(View view) {
        playClickAnimation(view);
    }

    /**
     * Portrait is forced except in PlayActivityNew. The receiver registered here is unregistered
     * in onDestroy, and initShare must run before any share call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(this instanceof PlayActivityNew))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralvavio.ulala.exit");
        intentFilter.addAction("com.ralvavio.ulala.upgrade");
        intentFilter.addAction("com.ralvavio.ulala.mission_done");
        intentFilter.addAction("com.ralvavio.ulala.relogin");
        registerReceiver(actionReceiver, intentFilter);
        initShare();

    }

    /**
     * Hides any current dialog first, so only one LoadingDialog is tracked at a time.
     */
    public void showLoading() {
        hideLoading();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    /**
     * Errors while dismissing are dropped, and the field is nulled in every case so the next
     * showLoading starts fresh.
     */
    public void hideLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception ex) {

        }
        loadingDialog = null;
    }

    private UpgradeDialog levelUpDialog;
    private LoadingDialog loadingDialog;

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isStarted = false;
    }


    /**
     * After super, it ends the analytics page, unregisters the receiver and resets the shared
     * location request counter. On API 23 and up, updates are removed only when fine or coarse
     * location is granted; below that, whenever a manager exists. Any failure is logged as an
     * analytics event when it has a message.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            trackPageEnd(this, getLocalClassName());
            unregisterReceiver(actionReceiver);
            // The counter is static, so one destroyed activity resets it for every activity.
            locationRequestCount = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                } else {
                    if (locationManager != null) {
                        locationManager.removeUpdates(this);
                    }
                }

            } else if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                trackEvent("销毁失败", ex.getMessage());
            }

        }

    }


    /**
     * Resumes the step that asked for the permission, matched by request code. An empty
     * grantResults, as when the request is interrupted, counts as denied and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10001: {
                // Camera and write-storage are requested together in that order, so both grant
                // results must be granted.
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED
                        && grantResults[1]
                        == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    ToastHelper.showToast(BaseActivity.this, getString(R.string.message_permission_denied));
                }
                break;
            }
            case 10002: {
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    ToastHelper.showToast(BaseActivity.this, getString(R.string.message_permission_denied));
                }
                break;
            }
            case 10003: {
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    // The permission prompt ran requestCrop's early return, so it is retried here
                    // with the remembered URI.
                    requestCrop(cropSourceUri);
                } else {
                    ToastHelper.showToast(BaseActivity.this, getString(R.string.message_permission_denied));
                }
                break;
            }
            case 10005: {
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    ToastHelper.showToast(BaseActivity.this, getString(R.string.message_permission_denied));
                }
                break;
            }
        }
    }

    /**
     * On API 23 and up with neither location permission, it asks under 10005 only while the
     * counter is below 5, but increments it and returns every time; at 5 it returns without a
     * prompt. With permission it registers this listener on every provider, including disabled
     * ones (getProviders(false)), for updates at least 5000 ms and 100 m apart.
     */
    public void startLocationUpdates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // We don't have permission so prompt the user
            if (ContextCompat.checkSelfPermission(BaseActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(BaseActivity.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (locationRequestCount < 5)
                    ActivityCompat.requestPermissions(BaseActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            10005);
                locationRequestCount++;
                return;
            }
        }
        locationManager = (LocationManager) UApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(false);
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, 5000, 100, this);
        }
    }

    /**
     * Static, so prompts count across every BaseActivity instance until some onDestroy resets it.
     */
    private static int locationRequestCount = 0;

    /**
     * Stops all updates on the first fix and saves latitude and longitude as strings; if both
     * location permissions were revoked meanwhile it returns without saving.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(BaseActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(BaseActivity.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;

            }
        }
        locationManager.removeUpdates(this);
        AppUtils.saveString(this, "lastest_latitude", String.valueOf(location.getLatitude()));
        AppUtils.saveString(this, "last_longitude", String.valueOf(location.getLongitude()));
    }

    /**
     * The other LocationListener callbacks do nothing.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Wrappers around TCAgent that drop any exception, so analytics never interrupts the caller.
     */
    public void trackPageStart(Context activity, String string) {
        try {
            TCAgent.onPageStart(activity, string);
        } catch (Exception ex) {

        }

    }


    public void trackPageEnd(Context activity, String string) {
        try {
            TCAgent.onPageEnd(activity, string);
        } catch (Exception ex) {

        }

    }

    /**
     * Uses the application instance as context rather than this activity.
     */
    public void trackEvent(String id, String lable) {
        try {
            TCAgent.onEvent(UApp.getInstance(), id, lable);
        } catch (Exception ex) {

        }
    }

    /**
     * Starts PlayActivityNew with the room under the "roomInfo" extra.
     */
    public void openRoom(RoomInfo selectedRoom) {
        AppUtils.getIntPref(UApp.getInstance(), "pullSdk");
        Intent intent = new Intent(this, PlayActivityNew.class);
        intent.putExtra("roomInfo", selectedRoom);
        startActivity(intent);

    }

    /**
     * Maps the locale's ISO3 country, not its language, to a code; TWN and HKG both give "Hant",
     * and any unlisted country gives "En". Example: en_US → "USA" → "En"; zh_TW → "TWN" → "Hant".
     */
    public String getLocaleLanguage() {
        String ISO3Country = getResources().getConfiguration().locale.getISO3Country();
        String language = "En";
        if ("TWN".equals(ISO3Country)) {
            language = "Hant";
        } else if ("HKG".equals(ISO3Country)) {
            language = "Hant";
        } else if ("IDN".equals(ISO3Country)) {
            language = "Id";
        } else if ("MYS".equals(ISO3Country)) {
            language = "Ms";
        } else if ("CHN".equals(ISO3Country)) {
            language = "Hans";
        } else if ("THA".equals(ISO3Country)) {
            language = "Th";
        } else if ("JPN".equals(ISO3Country)) {
            language = "Ja";
        }
        return language;
    }

    /**
     * Runs only above KITKAT and adds status_bar_size to the existing top padding, so calling it
     * twice on one view adds the height twice.
     */
    public void fitStatusBar(View view) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_size); //通知栏高度
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

}
