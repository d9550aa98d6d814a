package com.ralvavio.ulala;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.ralvavio.ulala.util.AppUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tendcloud.tenddata.TCAgent;

/**
 * The application: holds the single instance that the rest of the code reaches through
 * getInstance(), and starts the libraries that the screens use without starting them.
 */
public class UApp extends Application {

    private static UApp instance;

    public static UApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        TCAgent.init(this);
    }

    /**
     * A user counts as logged in while an access token is saved.
     */
    public boolean isLoggedIn() {
        return !AppUtils.isNullOrEmpty(AppUtils.getAccessToken(this));
    }

    /**
     * Builds from the Play Store channel are updated through the market, the others by download.
     */
    public boolean isMarketChannel() {
        return "google".equals(AppUtils.getManifestStringOr(this, "UMENG_CHANNEL", ""));
    }

    /**
     * True the first time an event is asked for a given key, false afterwards, so that a
     * per-user event is sent once.
     */
    public boolean shouldTrackEvent(String event, String key) {
        String pref = "tracked_" + event + "_" + key;
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(pref, false)) {
            return false;
        }
        AppUtils.saveBoolean(this, pref, true);
        return true;
    }
}
