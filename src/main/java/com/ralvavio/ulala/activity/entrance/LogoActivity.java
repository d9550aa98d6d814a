/*
 * Splash screen that decides where the user goes next and starts the app's startup work. On each
 * resume it sends first-run users to the guidance screen and users with no stored user info to
 * login. For everyone else it asks the server for auth status, then runs the startup tasks and
 * opens the main screen after a two-second delay held on delayHandler, which the back key clears.
 * The basic-data response is saved to preferences and DAO tables and can trigger a share-image
 * download through a bound DownloadService, an XMPP login thread and gift-image caching. onDestroy
 * unbinds that service.
 */
package com.ralvavio.ulala.activity.entrance;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.activity.BaseActivity;
import com.ralvavio.ulala.activity.LoginAcitivty;
import com.ralvavio.ulala.activity.UActivity;
import com.ralvavio.ulala.common.AuthStatus;
import com.ralvavio.ulala.common.BasicData;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.OtherUser;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.common.UpdateUserInfo;
import com.ralvavio.ulala.database.Advertise;
import com.ralvavio.ulala.database.Gift;
import com.ralvavio.ulala.database.GuardItem;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.BitmapUtil;
import com.ralvavio.ulala.gcm.RegistrationIntentService;
import com.ralvavio.ulala.model.ShareImg;
import com.ralvavio.ulala.service.DownloadService;
import com.ralvavio.ulala.xmpp.ConnectionManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import retrofit.RetrofitError;

public class LogoActivity extends BaseActivity {


    private ImageView logoView;

    Bitmap logoBitmap;

    /**
     * Set only after DownloadService connects, and used once to hand over the share image to
     * download.
     */
    private DownloadService.DownloadBinder downloadBinder;
    /**
     * Non-null only after downloadShareImg has run, so onDestroy unbinds only when a binding was
     * requested.
     */
    private ServiceConnection downloadConnection;

    /**
     * Copies the bundled asset share.png into the image cache directory as share_e.png, keeping
     * the disk I/O off the main thread. Being static, it holds no reference to the activity.
     */
    public static class ShareImageCopyThread extends Thread {
        @Override
        public void run() {
            super.run();
            copyShareImage();
        }

        private void copyShareImage() {
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                File file = new File(AppUtils.getImageCacheDir(), "share_e.png");
                // FileOutputStream truncates an existing file, so every run rewrites the copy from
                // the start.
                fos = new FileOutputStream(file);
                AssetManager mgr = UApp.getInstance().getAssets();
                is = mgr.open("share.png");
                byte[] buff = new byte[1024];
                int len = 0;
                // Reads in 1024-byte chunks until read returns -1 at the end of the stream. For
                // example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
                while ((len = is.read(buff)) > 0) {
                    fos.write(buff, 0, len);
                }
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so an error closing one does not skip
                // closing the other.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Holds the delayed Runnable that opens UActivity. onKeyDown clears it so the main screen does
     * not open after the user has backed out.
     */
    private Handler delayHandler = new Handler();


    /**
     * Called from the auth-status callback before the navigation is scheduled. The network calls
     * and the copy thread run in the background, but the typeface is loaded from assets on the
     * calling thread.
     */
    private void runStartupTasks() {
        fetchStartupData();
        startPushRegistration();

        ShareImageCopyThread shareImageCopyThread = new ShareImageCopyThread();
        shareImageCopyThread.start();

        /**
         * 默认字体
         */
        Typeface defaultTypeface = Typeface.createFromAsset(getAssets(), "Candara.ttf");
        // Kept in a static field so other screens can read the font without loading the asset
        // again.
        ServerConfig.defaultTypeface = defaultTypeface;

        /***
         * 更新版本号
         */

        String balalaVersion = AppUtils.getAppVersionName(this);
        StringBuilder builder = new StringBuilder();
        // Builds a one-field JSON object by hand. For example, version name 1.2.3 becomes
        // {"balalaVersion":"1.2.3"}.
        builder.append("{").append("\"").append("balalaVersion").append("\"").append(":").append("\"").append(balalaVersion).append("\"").append("}");
        String appVersion = builder.toString();
        // A plain ServiceCallback with no overrides, so the server's reply is ignored.
        DataService.getInstance(this).updateUserInfoMulti(appVersion, new ServiceCallback<UpdateUserInfo>());

        DataService.getInstance(this).updateAndroidId(AppUtils.getDeviceId());
    }

    /**
     * BIND_AUTO_CREATE starts DownloadService if it is not running. The share image is passed on
     * only once the binder arrives in onServiceConnected. Each call replaces downloadConnection,
     * and only the newest one is unbound in onDestroy.
     */
    private void downloadShareImg(final ShareImg shareImg) {
        Intent shareImgIntent = new Intent(this, DownloadService.class);
        downloadConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                downloadBinder = (DownloadService.DownloadBinder) service;
                downloadBinder.updateShareImg(shareImg);
            }

            // No cleanup on disconnect, so downloadBinder keeps its last value.
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        bindService(shareImgIntent, downloadConnection, BIND_AUTO_CREATE);
    }

    /**
     * The registration service starts only when Play services report SUCCESS; otherwise push
     * registration is skipped for this launch.
     */
    private void startPushRegistration() {
        boolean available = isPlayServicesAvailable();
        if (available) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable status is only logged by
     * its number, and other statuses are logged as unsupported. No resolution dialog is shown, and
     * any exception also yields false.
     */
    private boolean isPlayServicesAvailable() {
        boolean available = false;
        try {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            int status = api.isGooglePlayServicesAvailable(this);
            if (status == ConnectionResult.SUCCESS) {
                available = true;
            } else if (api.isUserResolvableError(status)) {
                String s = "" + status;
                Log.d("UApp", s);
            } else {
                Log.i("UApp", "This device is not supported.");
            }
        } catch (Exception e) {
            available = false;
        }

        return available;
    }

    /**
     * Sends three independent asynchronous requests, so their replies can arrive in any order.
     */
    private void fetchStartupData() {

        String lang = getLocaleLanguage();

        // Sends the locale language and app version. The reply is saved only when errCode is 0;
        // errors get only the base callback's handling.
        DataService.getInstance(UApp.getInstance()).getBasicData(lang, AppUtils.getAppVersionName(this), new ServiceCallback<BasicData>() {
            @Override
            public void onFinished(BasicData basicData) {
                super.onFinished(basicData);
                handleBasicData(basicData);
            }

            public void handleBasicData(BasicData basicData) {
                if (basicData.getErrCode() == 0) {
                    saveBasicData(basicData);
                }
            }

            @Override
            public void onError(RetrofitError error) {
                super.onError(error);
            }
        });

        // Reports the current locale language under the key lang, ignoring the reply.
        DataService.getInstance(UApp.getInstance()).updateUserInfo("lang", lang, new ServiceCallback<UpdateUserInfo>());

        // Fetches the current user by the uid turned into a string. The local copy is replaced
        // only when the reply carries user info; otherwise the stored user stays as it was.
        DataService.getInstance(UApp.getInstance()).getUserById("" + AppUtils.getUid(this), new ServiceCallback<OtherUser>() {
            @Override
            public void onFinished(OtherUser otherUser) {
                super.onFinished(otherUser);
                handleOtherUser(otherUser);
            }

            public void handleOtherUser(OtherUser other) {
                if (other.getUserInfo() != null) {
                    AppUtils.saveUserInfo(other.getUserInfo());
                }
            }
        });
    }

    /**
     * For each gift in the local table, it builds the SMALL-size image URL and requests only the
     * images missing from the disk cache. The loads are asynchronous, so this method returns
     * before any image is saved.
     */
    private void cacheGiftImages() {
        List<Gift> giftList = AppUtils.getDaoSession(this).getGiftDao().loadAll();
        for (Gift gift : giftList) {
            String imgUrl = gift.getImageUrl();
            imgUrl = AppUtils.resizeImageUrlBySize(imgUrl, AppUtils.ImageSize2.SMALL);

            File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
            if (!file.exists()) {
                ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        try {
                            // Saves under the same resized URL that the existence check looked up,
                            // so later launches find the file and skip the load.
                            ImageLoader.getInstance().getDiskCache().save(s, bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });


            }
        }
    }

    /**
     * Every step shares one try, so an exception at any point, such as a null list or null
     * Instagram entry, skips all later steps. That includes the XMPP login and gift caching.
     */
    public void saveBasicData(BasicData basicData) {
        try {
            // The SDK choices are saved only when their lists are present; otherwise the
            // previously saved value stays.
            if (basicData.getPushSdkList() != null) AppUtils.saveInt(UApp.getInstance(), "pusherSdk", basicData.getPushSdkList().getAndroid());

            if (basicData.getPullSdkList() != null) AppUtils.saveInt(UApp.getInstance(), "pullSdk", basicData.getPullSdkList().getAndroid());

            AppUtils.saveInt(UApp.getInstance(), "baseRate", basicData.getPushRateCordon());

            AppUtils.saveInt(UApp.getInstance(), "enterRoomPervilege", basicData.getLevelLimit());

            List<Gift> gifts = basicData.getGiftList();
            // Replaces the whole gift table with the server's list rather than merging it with the
            // stored rows.
            AppUtils.getDaoSession(UApp.getInstance()).getGiftDao().deleteAll();
            AppUtils.getDaoSession(UApp.getInstance()).getGiftDao().insertInTx(gifts);

            List<String> livingLangList = basicData.getLivingLangList();

            StringBuilder stringBuilder = new StringBuilder();

            // Joins languages with a trailing separator. For example, en and ko give "en|ko|". A
            // null list throws here and ends the method through the catch.
            for (String l : livingLangList) {
                stringBuilder.append(l).append("|");
            }
            AppUtils.saveString(UApp.getInstance(), "livingLangList", stringBuilder.toString());

            List<Advertise> adList = basicData.getAdList();
            AppUtils.getDaoSession(UApp.getInstance()).getAdvertiseDao().deleteAll();
            AppUtils.getDaoSession(UApp.getInstance()).getAdvertiseDao().insertInTx(adList);

            // Kept only in a static field in memory, not in preferences, so it lasts only for the
            // process.
            ServerConfig.radioInforms = basicData.getRadioInform();


            AppUtils.saveMaxPushRate(UApp.getInstance(), basicData.getPushRateMax());

            AppUtils.saveMinPushRate(UApp.getInstance(), basicData.getPushRateMin());

            AppUtils.saveBeautyParams(UApp.getInstance(), basicData.getBeautyParams());

            AppUtils.savePushProfileParams(UApp.getInstance(), basicData.getPushProfileParams());

            AppUtils.saveString(UApp.getInstance(), "dnsCachDomain", basicData.getDnsCachDomain());

            AppUtils.saveString(UApp.getInstance(), "gameAndroidVer", basicData.getGameAndroidVer());


            int oldVersion = AppUtils.getIntPref(this, "shareImgVersion");
            // A download starts only when the server's version is higher. For example, stored 3
            // and server 4 downloads, while stored 4 and server 4 does not.
            if (oldVersion < basicData.getInstagram().getVersions()) {
                downloadShareImg(basicData.getInstagram());
            }

            List<GuardItem> guardItems = basicData.getGuardList();
            // The guard list replaces the table's contents in the same delete-then-insert way as
            // gifts and ads.
            AppUtils.getDaoSession(UApp.getInstance()).getGuardItemDao().deleteAll();
            AppUtils.getDaoSession(UApp.getInstance()).getGuardItemDao().insertInTx(guardItems);

            UserInfo userInfo = AppUtils.getUserInfo(UApp.getInstance());
            // Logs into XMPP with the stored user's id and password and passes no handler, so
            // nothing is notified when it ends.
            XmppLoginThread xmppLoginThread = new XmppLoginThread(String.valueOf(userInfo.getUserId()), userInfo.getPassword(), null);
            xmppLoginThread.start();

            // Runs after the gift table is refreshed above, so it caches images for the server's
            // newest gift list.
            cacheGiftImages();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs into XMPP in the background using the given credentials. It does nothing when
     * ConnectionManager already reports a login, and it calls login only on a connection that
     * exists and is not yet authenticated.
     */
    static class XmppLoginThread extends Thread {
        private String userId;
        private String password;
        private Handler callbackHandler;

        public XmppLoginThread(String userId, String password, Handler h) {
            this.userId = userId;
            this.password = password;
            callbackHandler = h;
        }

        @Override
        public void run() {
            super.run();
            try {
                UserInfo mUser = new UserInfo();
                // The id arrives as a string and is converted with parseIntSafe before building
                // the UserInfo.
                mUser.setUserId(AppUtils.parseIntSafe(userId));
                mUser.setPassword(password);

                Log.i("UApp", "Try to connect xmpp.");

                if (!ConnectionManager.isLogin()) {
                    XMPPTCPConnection conn = ConnectionManager.getConnection(mUser);
                    if (conn != null && !conn.isAuthenticated()) {
                        conn.login();
                    }
                    Log.i("UApp", "Try to connect xmpp ok.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Message 0 is sent from finally, so it signals that the attempt is over, not that
                // it succeeded.
                if (callbackHandler != null) callbackHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only sets the layout; routing lives in onResume so it runs each time the screen comes
        // back.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
    }

    @Override
    protected void onDestroy() {
        // The cleanup is wrapped so that an exception from switching layout, recycling or
        // unbinding is printed instead of escaping onDestroy.
        try {
            super.onDestroy();
            // Swaps to an empty layout before recycling logoBitmap, so no view is still drawing
            // it.
            setContentView(R.layout.activity_empty);
            BitmapUtil.recycleBitmap(logoBitmap);
            logoView = null;
            if (downloadConnection != null) unbindService(downloadConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Removing all callbacks from delayHandler cancels the pending jump to UActivity before
        // the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            delayHandler.removeCallbacksAndMessages(null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The return stops the login and auth checks from also running, so only one next screen is
        // started.
        if (!AppUtils.getBooleanPref(this, "guidance_32")) {
            Intent intent = new Intent(LogoActivity.this, GuidanceActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        if (AppUtils.getUserInfo(UApp.getInstance()) == null) {
            Intent in = new Intent(this, LoginAcitivty.class);
            startActivity(in);
            finish();
        } else {
            // onResume can run more than once, so each resume sends a new auth-status request.
            DataService.getInstance(UApp.getInstance()).getAuthStatus(new ServiceCallback<AuthStatus>() {

                @Override
                public void onFinished(AuthStatus authStatus) {
                    super.onFinished(authStatus);
                    handleAuthStatus(authStatus);
                }

                // Startup tasks run even when errCode is non-zero; only the saved review status
                // depends on success.
                public void handleAuthStatus(AuthStatus authStatus) {
                    runStartupTasks();
                    if (authStatus.getErrCode() == 0) {
                        AppUtils.saveInt(UApp.getInstance(), "authStatus", authStatus.getReviewStatus());
                    }
                    // Keeps the splash visible for 2000 ms before opening UActivity, and the back
                    // key can cancel this wait.
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(LogoActivity.this, UActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, 2000);
                }

                @Override
                public void onError(RetrofitError error) {
                    super.onError(error);
                    // On 401 (unauthorized) stay here; otherwise go on to the main screen
                    if (error.getResponse() == null || error.getResponse().getStatus() != 401) {
                        Intent intent = new Intent(LogoActivity.this, UActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts page tracking for this screen; trackPageEnd in onStop closes it.
        trackPageStart(this, "LOGO\u9875\u9762");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the page tracking opened in onStart each time the screen leaves view.
        trackPageEnd(this, "LOGO界面");
    }
}
