/*
 * Static helpers for an Android app: display math, count and level formatting, image-request
 * building, default SharedPreferences access, device identifiers and database-backed lookups.
 * Several values are computed once and kept in static fields for the life of the process: the
 * screen width, the image widths, the signed-in user, the gift and guard lists, and one database
 * session. Lookups of the user, gifts and guard items all go through getDaoSession, which opens
 * the database on first use. loadUserInfo reads the row for the uid saved by saveUid, so the uid
 * must be stored before the user can be found.
 */
package com.ralvavio.ulala.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.common.RadioInform;
import com.ralvavio.ulala.database.DaoMaster;
import com.ralvavio.ulala.database.DaoSession;
import com.ralvavio.ulala.database.Gift;
import com.ralvavio.ulala.database.GuardItem;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.xmpp.UlalaMsg;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AppUtils {

  /**
   * Scales by ten, rounds to the nearest whole number and scales back. For example, 1.25 becomes
   * 12.5, rounds to 13, and returns 1.3.
   */
  public static float roundToOneDecimal(float f) {
    return Math.round(f * 10) / 10.f;
  }

  public static int getScreenDensityDpi() {
    return UApp.getInstance().getResources().getDisplayMetrics().densityDpi;
  }

  /**
   * Maps a count to a tier from 0 to 5. Below 1 gives 0, 1 to 4 gives 1, 5 to 9 gives 2, 10 to 19
   * gives 3, 20 to 39 gives 4, and 40 or more gives 5. For example, 12 fails the 10 check and
   * passes the 20 check, so it returns 3.
   */
  public static int getLevelForCount(int level) {
    int tier = 0;
    if (level >= 1) {
      tier = 1;
      if (level >= 5) {
        if (level < 10) {
          tier = 2;
        } else if (level < 20) {
          tier = 3;
        } else if (level < 40) {
          tier = 4;
        } else {
          tier = 5;
        }
      }
    }
    return tier;
  }

  /**
   * Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
   * truncating. For example, density 2.75 and 10 dp gives 27.5 + 0.5, which returns 28.
   */
  public static int dpToPx(Context context, float dp) {
    return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
  }

  /**
   * Caches the width in pixels. Zero means the width is not known yet.
   */
  private static int screenWidth = 0;

  /**
   * Returns the cached width once it is positive. Otherwise it reads the default display and
   * stores that width. If the read throws, the cache is reset to 0 and 0 is returned, so the next
   * call tries again.
   */
  public static int getScreenWidth(WindowManager windowManager) {
    try {
      if (screenWidth > 0) {
        return screenWidth;
      } else {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
      }
    } catch (Exception e) {
      screenWidth = 0;
    }
    return screenWidth;
  }

  /**
   * Returns a frame from the media at the given path, or null when the source can't be set or no
   * frame is decoded. The finally block releases the retriever on every path.
   */
  public static Bitmap getVideoFrame(String uri) {
    Bitmap result = null;
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(uri);
      result = retriever.getFrameAtTime();
    } catch (IllegalArgumentException ex) {
      ex.printStackTrace();
    } catch (RuntimeException ex) {
      ex.printStackTrace();
    } finally {
      try {
        retriever.release();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return result;
  }

  /**
   * The signed-in user and the single database session, shared by every method that reads or
   * writes users, gifts or guard items.
   */
  private static UserInfo userInfo = null;
  private static DaoSession daoSession = null;

  /**
   * Searches the locally stored gifts first, then the gifts held in ServerConfig. A local match
   * wins when both lists have the same id. Returns null when neither list has the id.
   */
  public static Gift findGiftById(Context context, int id) {
    List<Gift> gifts = getGifts(context);
    for (Gift g : gifts) {
      if (g.getItemId() == id)
        return g;
    }
    if (ServerConfig.gifts.size() > 0) {
      for (Gift g : ServerConfig.gifts) {
        if (g.getItemId() == id)
          return g;
      }
    }

    return null;
  }

  /**
   * Loads the user lazily on first access. If no stored row matches the saved uid, this can still
   * return null, after loadUserInfo has cleared the login preferences.
   */
  public static UserInfo getUserInfo(Context context) {
    if (AppUtils.userInfo == null) {
      AppUtils.loadUserInfo(context);
    }
    return AppUtils.userInfo;
  }

  public static PipelineDraweeController createBlurredController(Uri uri) {

    // Fresco calls process on the decoded bitmap. The blur runs after the base step, in place on
    // that bitmap, with a fixed radius of 3.
    BasePostprocessor postprocessor = new BasePostprocessor() {
      @Override
      public void process(Bitmap bitmap) {
        super.process(bitmap);
        BitmapUtil.blur(bitmap, 3);
      }
    };
    ImageRequest request =
        ImageRequestBuilder.newBuilderWithSource(uri)
            .setPostprocessor(postprocessor)
            .build();

    PipelineDraweeController controller = (PipelineDraweeController)
        Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .build();
    return controller;
  }

  /**
   * Works the same way as createBlurredController, except that the blur radius comes from the
   * caller. The radius is captured as final by the postprocessor.
   */
  public static PipelineDraweeController createBlurredControllerWithRadius(Uri uri,
      final int radius) {

    BasePostprocessor postprocessor = new BasePostprocessor() {
      @Override
      public void process(Bitmap bitmap) {
        super.process(bitmap);
        BitmapUtil.blur(bitmap, radius);
      }
    };
    ImageRequest request =
        ImageRequestBuilder.newBuilderWithSource(uri)
            .setPostprocessor(postprocessor)
            .build();

    PipelineDraweeController controller = (PipelineDraweeController)
        Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .build();
    return controller;
  }

  /**
   * Turns every RuntimeException from getManifestMetaData into the default. That covers both an
   * unreadable package entry and a missing key.
   */
  public static String getManifestStringOr(Context context, String name, String defValue) {
    String value;
    try {
      value = getManifestMetaData(context, name);
    } catch (RuntimeException e) {
      value = null;
    }
    return value != null ? value : defValue;
  }

  /**
   * Returns an empty string for a null room. Otherwise it joins the API base with the room's uid
   * and rid as query parameters.
   */
  public static String buildShareLivingUrl(RoomInfo roomInfo) {
    return roomInfo == null ? "" : (ServerConfig.apiBase + "/share/share-living?uid=" +
        roomInfo.getUid() + "&rid=" + roomInfo.getRid());
  }

  /**
   * Appends resize parameters only when the URL contains one of the listed host fragments, has no
   * imageView2 part yet, and the width is not 0. For example, width 200 gives url +
   * "?imageView2/2/w/200". Other URLs are returned unchanged, and null gives null.
   */
  public static String resizeImageUrl(String url, int width) {
    String result = url;
    if (url == null) {
      return null;
    }
    if ((url.indexOf("qiniucdn.com") >= 0
        || url.indexOf("clouddn.com") >= 0
        || url.indexOf("media-cdn.example") >= 0)
        && url.indexOf("imageView2") < 0
        && width != 0) {
      result = url + "?imageView2/2/w/" + width;
    }
    return result;
  }

  /**
   * Pixel widths read from dimension resources on first use. Zero means not read yet.
   */
  private static int smallImageSize = 0;
  private static int mediumImageSize = 0;
  private static int fullScreenImageSize = 0;

  public enum ImageSize2 {
    SMALL,
    MEDIUM,
    FULL_SCREEN
  }

  /**
   * getDimension returns pixels as a float, and the cast truncates them. Each size is cached after
   * its first read, so a dimension that resolves to 0 is read again on every call.
   */
  public static String resizeImageUrlBySize(String url, ImageSize2 size) {
    int width = 0;
    switch (size) {
      case SMALL:
        if (smallImageSize == 0) {
          smallImageSize = (int) UApp.getInstance().getResources().getDimension(R.dimen.image_size_small);
        }
        width = smallImageSize;
        break;
      case MEDIUM:
        if (mediumImageSize == 0) {
          mediumImageSize = (int) UApp.getInstance().getResources().getDimension(R.dimen.image_size_medium);
        }
        width = mediumImageSize;
        break;
      case FULL_SCREEN:
        if (fullScreenImageSize == 0) {
          fullScreenImageSize = (int) UApp.getInstance().getResources().getDimension(R.dimen.x320);
        }
        width = fullScreenImageSize;
        break;
    }
    return resizeImageUrl(url, width);
  }

  /**
   * Compiles the pattern on every call and removes all matches. An invalid pattern throws
   * PatternSyntaxException to the caller.
   */
  public static String removePattern(String pattern, String content)
      throws PatternSyntaxException {
    Pattern p = Pattern.compile(pattern);
    Matcher m = p.matcher(content);
    String after = m.replaceAll("");
    return after;
  }

  /**
   * Stores under the "uid" key that getUid and loadUserInfo read. apply updates memory at once and
   * writes to disk in the background.
   */
  public static void saveUid(Context context, long uid) {
    SharedPreferences.Editor prefs = PreferenceManager
        .getDefaultSharedPreferences(context).edit();
    prefs.putLong("uid", uid);
    prefs.apply();
  }

  /**
   * Stores the token under "access-token", the key that getAccessToken reads and loadUserInfo
   * removes.
   */
  public static void saveAccessToken(Context context, String accessToken) {
    SharedPreferences.Editor prefs = PreferenceManager
        .getDefaultSharedPreferences(context).edit();
    prefs.putString("access-token", accessToken);
    prefs.apply();
  }

  public static void saveInt(Context context, String name, int val) {
    SharedPreferences.Editor prefs = PreferenceManager
        .getDefaultSharedPreferences(context).edit();
    prefs.putInt(name, val);
    prefs.apply();
  }

  public static void saveLong(Context context, String name, long val) {
    SharedPreferences.Editor prefs = PreferenceManager
        .getDefaultSharedPreferences(context).edit();
    prefs.putLong(name, val);
    prefs.apply();
  }

  public static void saveBoolean(Context context, String name, boolean val) {
    SharedPreferences.Editor prefs = PreferenceManager
        .getDefaultSharedPreferences(context).edit();
    prefs.putBoolean(name, val);
    prefs.apply();
  }

  /**
   * A null argument writes back the cached user instead, which persists changes made to the cached
   * object. Any exception from the database update is swallowed, so a failed write goes
   * unreported.
   */
  public static void saveUserInfo(UserInfo userInfo) {
    try {
      if (userInfo == null) {
        AppUtils.getDaoSession(UApp.getInstance()).getUserInfoDao().update(AppUtils.userInfo);
      } else {
        AppUtils.userInfo = userInfo;
        AppUtils.getDaoSession(UApp.getInstance()).getUserInfoDao().update(userInfo);
      }
    } catch (Exception ignored) {

    }
  }

  /**
   * Compares the free bytes on primary external storage with val. Returns false when the storage
   * directory is null.
   */
  public static boolean hasFreeSpace(long val) {
    boolean hasFreeSpace = false;
    File externalStorage = Environment.getExternalStorageDirectory();
    if (externalStorage != null) {
      hasFreeSpace = (externalStorage.getFreeSpace() >= val);
    }
    return hasFreeSpace;
  }

  /**
   * Returns 0 for null or unparsable input, so a failure can't be told apart from a real "0".
   */
  public static int parseIntSafe(String s) {
    int result = 0;
    try {
      result = Integer.parseInt(s);
    } catch (Exception ignored) {

    }
    return result;
  }

  /**
   * Asks the package manager for every activity that accepts a video ACTION_SEND. Returns the
   * first whose lowercased package name equals the literal, or null when none does.
   */
  public static ResolveInfo findInstagramShareTarget(Context context) {
    PackageManager pm = context.getPackageManager();

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("video/*");

    List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent,
        PackageManager.MATCH_ALL);

    ResolveInfo instagram = null;
    for (ResolveInfo info : resInfos) {
      String packageName = info.activityInfo.packageName.toLowerCase();

      if (packageName.equals("com.instagram.android")) {
        instagram = info;
        break;
      }
    }
    return instagram;
  }

  /**
   * Values below 1000, including negatives, are printed as they are. Larger values are divided
   * into K, M or B and rounded to one decimal. For example, 1500 gives "1.5K" and 1234567 gives
   * "1.2M". A whole result keeps its ".0", so 1000 gives "1.0K".
   */
  public static String formatCount(long count) {
    String formatted = "";

    if (count < 1000) {
      formatted += count;
    } else if (count < 1000 * 1000) {
      formatted += roundToOneDecimal(count / 1000.f) + "K";
    } else if (count < 1000 * 1000 * 1000) {
      formatted += roundToOneDecimal(count / 1000000.f) + "M";
    } else {
      formatted += roundToOneDecimal(count / 1000000000.f) + "B";
    }
    return formatted;
  }

  /**
   * Throws a RuntimeException both when the package entry can't be read and when the key is
   * absent. Any stored value, numeric or not, is returned through toString.
   */
  public static String getManifestMetaData(Context context, String name) {
    Object value = null;
    try {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
          context.getPackageName(), PackageManager.GET_META_DATA);
      if (ai != null && ai.metaData != null) {
        value = ai.metaData.get(name);
      }
    } catch (Exception e) {
      throw new RuntimeException("Could not read the name in the manifest file.", e);
    }
    if (value == null) {
      throw new RuntimeException("The name '" + name
          + "' is not defined in the manifest file's meta data.");
    }
    return value.toString();
  }

  /**
   * Null or empty input and a maxSize of 0 or less return the input unchanged. For example,
   * "abcdef" with maxSize 3 returns "abc".
   */
  public static String truncate(String query, int maxSize) {
    if (!isNullOrEmpty(query)) {
      int length = query.length();

      if (maxSize > 0 && length > maxSize) {
        query = query.substring(0, maxSize);
      }
    }
    return query;
  }

  /**
   * Cached guard items, loaded from the database once and not reloaded afterwards.
   */
  private static List<GuardItem> guardItems;

  public static List<GuardItem> getGuardItems() {
    if (guardItems == null) {
      guardItems = getDaoSession(UApp.getInstance()).getGuardItemDao()
          .loadAll();
    }
    return guardItems;
  }

  /**
   * Stores the value that getMinPushRate reads back.
   */
  public static void saveMinPushRate(Context context, int value) {
    PreferenceManager
        .getDefaultSharedPreferences(context)
        .edit()
        .putInt("minPushRate", value)
        .apply();
  }

  public static void saveString(Context context, String prefName, String val) {
    SharedPreferences.Editor prefs = PreferenceManager
        .getDefaultSharedPreferences(context).edit();
    prefs.putString(prefName, val);
    prefs.apply();
  }

  /**
   * Replaces the cached user without writing it to the database. saveUserInfo is the method that
   * persists it.
   */
  public static void setUserInfo(UserInfo userInfo) {
    AppUtils.userInfo = userInfo;
  }

  public static long parseLongSafe(String s) {
    long result = 0;
    try {
      result = Long.parseLong(s);
    } catch (Exception ignored) {

    }
    return result;
  }

  public static String getDeviceModel() {
    String result = "";
    try {
      result = Build.MODEL;
    } catch (Exception ignored) {

    }
    return result;
  }

  public static void saveMaxPushRate(Context context, int value) {
    PreferenceManager
        .getDefaultSharedPreferences(context)
        .edit()
        .putInt("maxPushRate", value)
        .apply();
  }

  /**
   * Compares the package of the top activity in the most recent running task with this app's
   * package.
   */
  public static boolean isAppInForeground(Context context) {
    ActivityManager am = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

    String packageName = taskInfo.get(0).topActivity.getPackageName();

    return !TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName());
  }

  /**
   * Returns false when the key is unset.
   */
  public static boolean getBooleanPref(Context context, String name) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getBoolean(name, false);
  }

  /**
   * Returns 0 for null or unparsable input.
   */
  public static float parseFloatSafe(String s) {
    float result = 0;
    try {
      result = Float.parseFloat(s);
    } catch (Exception ignored) {

    }
    return result;
  }

  /**
   * Levels above 59 are capped at 59, and the drawable is looked up by the name "level_" plus the
   * level. For example, 75 resolves "level_59". Returns 0 for levels below 1 or when no drawable
   * has that name.
   */
  public static int getLevelDrawableId(Context context, int level) {
    int imageRes = 0;
    if (level >= 1) {
      int cappedLevel = level > 59 ? 59 : level;
      imageRes = context.getResources()
          .getIdentifier("level_" + cappedLevel, "drawable",
              context.getPackageName());
    }
    return imageRes;
  }

  /**
   * Replaces the cached user with the database row for the saved uid, which is 0 when none is
   * saved. When no row exists, it removes the token and uid preferences and broadcasts the exit
   * action.
   */
  public static UserInfo loadUserInfo(Context context) {
    AppUtils.userInfo =
        getDaoSession(context).getUserInfoDao().load(AppUtils.getUid(context));

    if (AppUtils.userInfo == null) {
      AppUtils.removePref(context, "access-token");
      AppUtils.removePref(context, "uid");
      context.sendBroadcast(new Intent("com.ralvavio.ulala.exit"));
    }
    return AppUtils.userInfo;
  }

  /**
   * Prefers the first external cache directory and falls back to internal cache storage when the
   * array is empty.
   */
  public static File getImageCacheDir() {
    File storageDir;
    File[] dirs = ContextCompat.getExternalCacheDirs(UApp.getInstance());
    if (dirs.length > 0) {
      storageDir = dirs[0];
    } else {
      storageDir = UApp.getInstance().getCacheDir();
    }
    return storageDir;
  }

  /**
   * Returns an empty string, not null, when the key is unset.
   */
  public static String getStringPref(Context context, String name) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getString(name, "");
  }

  /**
   * Returns 0 for null or unparsable input.
   */
  public static double parseDoubleSafe(String s) {
    double result = 0;
    try {
      result = Double.parseDouble(s);
    } catch (Exception ignored) {

    }
    return result;
  }

  public static long getLongPref(Context context, String name) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getLong(name, 0);
  }

  /**
   * The id is built from the length modulo 10 of each Build field, so it depends only on those
   * lengths and not on their text. Its hash becomes the high half of the UUID.
   */
  public static String getDeviceId() {
    String shortDeviceId = "35"
        + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
        + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
        + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
        + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
        + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
        + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
        + (Build.USER.length() % 10); // 13 digits
    String serial;
    try {
      // Reads SERIAL by reflection and returns a UUID built from both hashes. If the read throws,
      // the fixed fallback string supplies the low half instead, so the result is still the same
      // on every call.
      serial = Build.class.getField("SERIAL").get(null).toString();

      return new UUID(shortDeviceId.hashCode(), serial.hashCode())
          .toString();
    } catch (Exception e) {
      serial = "serial"; // fallback when the serial can't be read
    }

    // Finally, combine the values we have found by using the UUID class to
    // create
    // a unique identifier
    return new UUID(shortDeviceId.hashCode(), serial.hashCode())
        .toString();
  }

  /**
   * Cached gift rows, loaded on the first call and not reloaded afterwards.
   */
  private static List<Gift> gifts;

  public static List<Gift> getGifts(Context context) {
    if (gifts == null) {
      gifts = getDaoSession(context).getGiftDao().loadAll();
    }
    return gifts;
  }

  /**
   * A value stored as a string makes getInt throw, so the fallback parses the string form. A
   * non-numeric string still throws NumberFormatException from that fallback.
   */
  public static int getIntPref(Context context, String pref) {
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(context);
    int result = 0;
    try {
      result = prefs.getInt(pref, 0);
    } catch (Exception e) {
      result = Integer.parseInt(prefs.getString(
          pref, "0"));
    }
    return result;
  }

  /**
   * Returns 0 when no uid has been saved.
   */
  public static long getUid(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getLong("uid", 0);
  }

  public static boolean isNullOrEmpty(String s) {
    return s != null ? "".equals(s) : true;
  }

  /**
   * Opens the "ulala" database for writing once and keeps one session for the process. The context
   * passed on later calls is ignored.
   */
  public static DaoSession getDaoSession(Context context) {
    if (AppUtils.daoSession == null) {
      DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
          "ulala", null);
      SQLiteDatabase db = helper.getWritableDatabase();
      DaoMaster daoMaster = new DaoMaster(db);
      AppUtils.daoSession = daoMaster.newSession();

    }
    return AppUtils.daoSession;
  }

  public static void removePref(Context context, String pref) {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .remove(pref)
        .apply();
  }

  /**
   * The star quantifier lets an empty string match, so "" returns true.
   */
  public static boolean isNumeric(String string) {
    Pattern p = Pattern.compile("[0-9]*");
    Matcher m = p.matcher(string);
    return m.matches();
  }

  public static String getAccessToken(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getString("access-token", null);
  }

  /**
   * Returns "" for both null and empty input.
   */
  public static String emptyIfNull(String string) {
    return isNullOrEmpty(string) ? "" : string;
  }

  public static void saveBeautyParams(Context context, String params) {
    PreferenceManager.getDefaultSharedPreferences(context)
        .edit()
        .putString("beautyParams", params)
        .apply();
  }

  /**
   * Walks the list in order and stops at the first entry whose language is the requested one,
   * "Chinese" or "English". The list order, not the language, decides which matching entry is
   * used. Returns null when no entry matches.
   */
  public static UlalaMsg getRadioMessageForLang(String lang) {
    UlalaMsg msg = null;
    for (RadioInform radio : ServerConfig.radioInforms) {
      if (radio.getLang().equals(lang)) {
        msg = new UlalaMsg(99, radio.getContent(),
            UApp.getInstance());
        break;
      }
      if (radio.getLang().equals("Chinese")) {
        msg = new UlalaMsg(99, radio.getContent(),
            UApp.getInstance());
        break;
      }
      if (radio.getLang().equals("English")) {
        msg = new UlalaMsg(99, radio.getContent(),
            UApp.getInstance());
        break;
      }
    }
    return msg;
  }

  /**
   * Returns an empty string when the package info can't be read.
   */
  public static String getAppVersionName(Context context) {
    String version = "";
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0);
      version = pInfo.versionName;
    } catch (Exception ignored) {

    }
    return version;
  }

  public static void savePushProfileParams(Context context, String params) {
    PreferenceManager.getDefaultSharedPreferences(context)
        .edit()
        .putString("pushProfileParams", params)
        .apply();
  }

  /**
   * The bracket class makes the pipe a literal separator, so "a|b" gives ["a", "b"]. An unset key
   * gives an empty array, while a stored empty string gives one empty element.
   */
  public static String[] getLivingLangList(Context context) {
    String[] langs = new String[] {};
    SharedPreferences defaultSharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context);
    String livingLangList = defaultSharedPreferences
        .getString("livingLangList", null);
    if (livingLangList != null) {
      langs = livingLangList.split("[|]");
    }
    return langs;
  }

  /**
   * Both push-rate getters return fixed defaults, 400 and 1200, until the matching save method has
   * run.
   */
  public static int getMinPushRate(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getInt("minPushRate", 400);
  }

  public static int getMaxPushRate(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getInt("maxPushRate", 1200);
  }

  /**
   * Both parameter getters return comma-separated default strings until the matching save method
   * has run.
   */
  public static String getBeautyParams(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getString("beautyParams", "1.0, 1.0, 0.8");
  }

  public static String getPushProfileParams(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context)
        .getString("pushProfileParams", "10,10,2,2");
  }
}
