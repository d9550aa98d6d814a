/*
 * Wraps a Retrofit proxy of RestApiService in one shared instance, so screens can call the server
 * with one method per request. The constructor builds the Gson converter, an OkHttp client with a
 * disk cache and TLS settings, and the RestAdapter. It then reads the stored access token once.
 * Most methods pass their arguments to the matching proxy call with that token first, turning
 * numbers into decimal strings, and hand over the caller's ServiceCallback to receive the parsed
 * response. The constructor never reads the token again, so after a login setOnceAccessToken must
 * be called before later requests carry the new token.
 */
package com.ralvavio.ulala.common;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.util.Log;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.model.AdList;
import com.ralvavio.ulala.model.AuctionBid;
import com.ralvavio.ulala.model.BaseModel;
import com.ralvavio.ulala.model.CityName;
import com.ralvavio.ulala.model.CreateRoom;
import com.ralvavio.ulala.model.LoginInfo;
import com.ralvavio.ulala.model.QiniuToken;
import com.ralvavio.ulala.model.TouristInfoList;
import com.ralvavio.ulala.registry.GooglePurchase;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.Md5Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import android.content.pm.ApplicationInfo;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 *
 * This class wraps the REST API calls to the remote server.
 */

public class DataService {
	/**
	 * Used as the log tag and also as the lock object that getInstance synchronizes on.
	 */
	private static final String TAG = "DataService";
	/**
	 * Retrofit-generated implementation of RestApiService, created once in the constructor and
	 * used by every request method below.
	 */
	private RestApiService mService = null;

	/**
	 * Created lazily by getInstance. Only the Context passed on the first call is used to build
	 * the client and read the token.
	 */
	private static DataService mInstance = null;

	/**
	 * Token sent as the first argument of authenticated calls. It is loaded from AppUtils at
	 * construction and changes only through setOnceAccessToken, so it may be null until then;
	 * googlePayVerify and saveDeviceToken check it first.
	 */
	private String onceAccessToken = null;

	private DataService(Context ctx) {
		Context appContext = ctx.getApplicationContext();
        // Dates in responses are parsed with this pattern, so a Date field arriving in another
        // format fails conversion.
        Gson gson = new GsonBuilder()
               .setDateFormat("yyyy-MM-dd hh:mm:ss")
               .create();

        // Hostname checks go to the platform's default HttpsURLConnection verifier. Responses are
        // cached in the image cache directory up to 1024 * 1024 = 1,048,576 bytes, and
        // getDefault(1000) gives the SSL socket factory a 1000 ms handshake timeout.
        OkHttpClient okHttpClient = new OkHttpClient().setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        }).setCache(new Cache(AppUtils.getImageCacheDir(), 1024 * 1024))
			.setSslSocketFactory((SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(1000));
        
		// Full request and response logging is turned on only when the app's FLAG_DEBUGGABLE bit
		// is set; otherwise the level is NONE.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(ServerConfig.apiBase)
                .setConverter(new GsonConverter(gson))
				.setLogLevel((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
						? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE).setLog(new RestAdapter.Log() {

					@Override
					public void log(String msg) {
						// Each log line goes to logcat at info level under the tag "log", not
						// under TAG.
						Log.i("log", msg);
					}
				})
                .setClient(new OkClient(okHttpClient))
				.build();
		
		mService = restAdapter.create(RestApiService.class);

		// The token is read through the caller's ctx, while the debuggable flag above comes from
		// the application context.
		onceAccessToken = AppUtils.getAccessToken(ctx);
	}

	/**
	 * The first call builds the instance; later calls ignore their ctx and return the same object.
	 */
	public static DataService getInstance(Context ctx) {
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new DataService(ctx);
			}
		}

		return mInstance;
	}

	/**
	 * Numeric ids are sent as decimal strings, so userId 42 becomes "42" and invoiceId 7 becomes
	 * "7".
	 */
	public void addUser(String auctionNum, long userId, long invoiceId, ServiceCallback<JoinRoomStatus> cb) {
		mService.addUser(onceAccessToken, auctionNum, "" + userId, "" + invoiceId, cb);
	}

	public void authentication(String realName, String idNumber, String cardPhoto, ServiceCallback<AuthStatus> cb) {
		mService.authentication(onceAccessToken, realName, idNumber, cardPhoto, cb);
	}
	
	public void bidding(String itemNo, long farePrice, long startPrice, ServiceCallback<AuctionBid> cb) {
		// farePrice is sent as text, so 1500 becomes "1500".
		mService.bidding(onceAccessToken, itemNo, farePrice + "", cb);
    }

    public void bindFacebook(int uid, String fbId, String fbName, String token, ServiceCallback<ResponseError> cb) {
        mService.bindFacebook(onceAccessToken, "" + uid, fbId, fbName, token, cb);
    }
	
	public void bindPhone(String phoneNum, String pwd, String confirm, ServiceCallback<ResponseError> cb) {
		mService.bindPhone(onceAccessToken, phoneNum, pwd, confirm, cb);
	}

    public void addToBlacklist(long userId, ServiceCallback<ResponseError> cb) {
        mService.addBlack(onceAccessToken, "" + userId, cb);
    }

    public void buyGuard(long userId, int type, ServiceCallback<SendGift> callback) {
        mService.buyGuard(onceAccessToken, "" + userId, "" + type, callback);
    }

	public void checkKaraoke(ServiceCallback<BaseModel> callback) {
		mService.checkKaraoke(onceAccessToken, callback);
	}

	public void checkLive(String roomId) {
		// The response is discarded: a fresh ServiceCallback with no handling of its own is
		// passed.
		mService.checkLive(onceAccessToken, roomId, new ServiceCallback<>());
	}
	
	public void createOrder(String orderId, String prodType, ServiceCallback<Order> cb) {
		// channel is the manifest meta-data value UMENG_CHANNEL. packageName holds the app_name
		// string resource, not the Android package id.
		String channel = AppUtils.getManifestMetaData(UApp.getInstance(), "UMENG_CHANNEL");
		String packageName = UApp.getInstance().getString(R.string.app_name);
		
		mService.createOrder(onceAccessToken, orderId, prodType, packageName, 
				channel, cb);
	}

	public void deleteLive(String liveId, ServiceCallback<ResponseError> callback) {
		mService.deleteLive(onceAccessToken, liveId, callback);
	}

	public void endAuction(String itemNo, ServiceCallback<ResponseError> cb) {
		mService.endAuction(onceAccessToken, itemNo, cb);
	}

	public void endLive(String roomId, String presents, ServiceCallback<EndLiveResponse> callback) {
		mService.endLive(onceAccessToken, roomId, presents, callback);
	}

    public void favoriteSong(long showSongId, int type, String songName, ServiceCallback<BaseModel> cb) {
        mService.favoriteSong(onceAccessToken, showSongId, type, songName, cb);
	}

	public void follow(long hisId, ServiceCallback<ResponseError> cb) {
		mService.follow(onceAccessToken, hisId + "", cb);
	}

    public void getAppList(ServiceCallback<AppList> cb) {
        mService.getAppList(onceAccessToken, cb);
	}

	public void getAuctionHistory(long uid, ServiceCallback<AuctionHistoryList> cb) {
		mService.getAuctionHistory(onceAccessToken, uid + "", cb);
	}

	public void getAuctionItemByNo(String itemNo, ServiceCallback<AuctionList> cb) {
		mService.getAuctionItemByNo(onceAccessToken, itemNo, cb);
	}

	public void getAuctionList(long uid, ServiceCallback<AuctionList> cb) {
		mService.getAuctionList(onceAccessToken, uid + "", cb);
	}

	public void getAuthStatus(ServiceCallback<AuthStatus> cb) {
		mService.getAuthStatus(onceAccessToken, cb);
	}

	public void getBannerByTag(int tag, ServiceCallback<AdList> cb) {
		mService.getBannerByTag(onceAccessToken, tag + "", cb);
	}

    /**
     * md5 and lang are passed through unchanged with the token.
     */
    public void getBasicData(String md5, String lang, ServiceCallback<BasicData> cb) {
		mService.getBasicData(onceAccessToken, md5, lang, cb);
	}

	public void getBlackList(ServiceCallback<BlackList> cb) {
		mService.getBlackList(onceAccessToken, cb);
	}

	public void getCelebrityLive(int page, ServiceCallback<LiveRoomList> cb) {
		mService.getCelebrityLive(onceAccessToken, page, cb);
	}

	public void getCityName(String latlng, ServiceCallback<CityName> cb) {
		mService.getCityName(onceAccessToken, latlng, cb);
	}

	public void getCustomGift(long uid, ServiceCallback<GiftList> cb) {
		mService.getCustom(onceAccessToken, "" + uid, cb);
	}

    public void getDailyMissionList(ServiceCallback<MissionList> callback) {
        mService.getDailyMissionList(onceAccessToken, callback);
    }
	
	public void getExploreData(String longitude, String latitude, ServiceCallback<ExplorGroupData> cb) {
		mService.getExploreData(onceAccessToken, longitude, latitude, cb);
	}

	public void getFansList(long uid, int pageNum, ServiceCallback<FollowList> callback) {
		mService.getFansList(onceAccessToken, "" + uid, "" + pageNum, callback);
	}

	public void getFollowList(int pageNum, ServiceCallback<LiveRoomList> cb) {
		mService.getFollowList(onceAccessToken, pageNum + "", cb);
	}

	public void getFollowedUser(long uid, int type, ServiceCallback<FollowList> callback) {
		mService.getFollowedUser(onceAccessToken, "" + uid, "" + type, callback);
	}

	public void getGiftNum4User(long user, ServiceCallback<GiftNumList> cb) {
		mService.getGiftNum4user(onceAccessToken, "" + user, cb);
	}

	public void getGiftRank(long uid, long createdAt, int page, ServiceCallback<GiftRank> cb) {
		mService.getGiftRank(onceAccessToken, "" + uid, "" + createdAt, "" + page, cb);
	}

	public void getGiftSendDetail(long roomId, int type, int pageNo, long themeId, ServiceCallback<GiftSendRecordList> callback) {
        // The service call takes type first, then roomId, pageNo and themeId, all as decimal
        // strings. This order must match the RestApiService declaration, not the order of this
        // method's parameters.
        mService.giftSRDetail(onceAccessToken, "" + type, String.valueOf(roomId), String.valueOf(pageNo),
                                                             String.valueOf(themeId), callback);
    }

	public void getHotList(String location, int pageNum, ServiceCallback<LiveRoomList> cb) {

		// Page size is fixed at "20", so pageNum 3 asks for "3" with 20 rooms per page. getNewList
		// and getLiveByUserPage use the same size.
		mService.getHotList(onceAccessToken, location, pageNum + "", "20", cb);
	}

	public void getLiveByUser(long uid, ServiceCallback<LiveRoomList> cb) {
		mService.getLiveByUser(onceAccessToken, "" + uid, cb);
	}

	public void getLiveByUserPage(long uid, int pageNum, int type, ServiceCallback<LiveRoomList> cb) {
		mService.getLiveByUserPage(onceAccessToken, "" + uid, "" + pageNum, "" + type, "20", cb);
	}

    public void getMissionList(ServiceCallback<MissionList> callback) {
        mService.getMissionList(onceAccessToken, callback);
    }

    public void getMonthlyMissionList(ServiceCallback<MonthlyMission> callback) {
        mService.getMonthlyMissionList(onceAccessToken, callback);
    }

	public void getNewList(int pageNum, ServiceCallback<LiveRoomList> cb) {

		mService.getNewList(onceAccessToken, pageNum + "", "20", cb);
	}

    public void getOss(ServiceCallback<OssDataRequest> callback) {
        mService.getOssToken(onceAccessToken, callback);
    }

    public void getQiniuPrivateToken(ServiceCallback<QiniuToken> callback) {
        // The extra "1" selects the longer getQiniuToken overload; getQiniuToken below calls the
        // one without it.
        mService.getQiniuToken(onceAccessToken, "1", callback);
    }


	public void getPayWayList(ServiceCallback<PayWayList> cb) {
		mService.getPayWayList(onceAccessToken, cb);
	}

	public void getQiniuToken(ServiceCallback<QiniuToken> cb) {
		mService.getQiniuToken(onceAccessToken, cb);
	}


    public void getReceivedGiftList(long uid, ServiceCallback<GiftList> cb) {
        mService.getReceivedGiftList(onceAccessToken, "" + uid, cb);
    }

    public void getRedPackets(int packetId, ServiceCallback<RespTaskReward> callback) {
        mService.getRedPacket(onceAccessToken, packetId, callback);
    }

	public void getRoomAdmins(ServiceCallback<TouristInfoList> callback) {
        mService.getRoomAdmins(onceAccessToken, callback);
    }

    public void getRoomInfoByRid(String rid, ServiceCallback<LiveRoomList> cb) {
		mService.getRoomInfoByRid(onceAccessToken, rid, cb);
	}

	public void getRoomListByTag(int tag, int pageNum, String uid, double lng, double lat, ServiceCallback<LiveRoomList> cb) {
		// lng and lat stay doubles and come before uid in the service call, unlike in this
		// method's own parameter list.
		mService.getRoomListByTag(onceAccessToken, tag + "", pageNum + "", lng, lat, uid, cb);
	}

	public void getSecurityCode(String countryCode, String phone, ServiceCallback<ResponseError> cb) {
		// No token is sent, so this works before login, as do login and phoneLogin.
		mService.getVerifyCode(countryCode, phone, cb);
	}

	public void getSendGiftList(long uid, ServiceCallback<GiftList> cb) {
		mService.getSendGiftList(onceAccessToken, "" + uid, cb);
	}

    public void getSingleMissionList(ServiceCallback<MissionList> callback) {
        mService.getSingleMissionList(onceAccessToken, callback);
    }

	public void getSongList(int page, String songName, String searchType, ServiceCallback<KaraokeList> cb) {
		mService.getSongList(onceAccessToken, page, songName, searchType, cb);
	}

	public void getTaskReward(int taskId, String inviteUid, ServiceCallback<RespTaskReward> callback) {
		mService.getTaskReward(onceAccessToken, taskId, inviteUid, callback);
	}

	public void getTouristList(long uid, String rid, int page, ServiceCallback<TouristInfoList> cb) {
		mService.getTouristList(onceAccessToken, uid + "", rid, page + "", cb);
	}

	public void getUserById(String uid, ServiceCallback<OtherUser> cb) {
		// Sends an empty rid; the overload below sends a caller-supplied one.
		mService.getUserById(onceAccessToken, uid, "", cb);
	}

    public void getUserById(String uid, String rid, ServiceCallback<OtherUser> cb) {
        mService.getUserById(onceAccessToken, uid, rid, cb);
    }

    /**
     * Returns without calling cb when the token is null. Only null is checked here, while
     * saveDeviceToken also skips an empty token. It sends the purchase data, the signature and the
     * order id from GooglePurchase, plus the channel meta-data and the app_name string.
     */
    public void googlePayVerify(GooglePurchase google, long viewerId, int appId, ServiceCallback<PayStatus> cb) {
        if (onceAccessToken == null) {
            return;
        }

        String data = google.getPurchaseData();
        Log.i("GooglePlay", " fromUid = " + viewerId + " inapp_purchase_data = " + data + 
                " inapp_data_signature = " + google.getSignature() + " prodType = " + appId + 
                 " transactionId(orderId) = " + google.getOrderId());

        String chanel = AppUtils.getManifestMetaData(UApp.getInstance(), "UMENG_CHANNEL");

        String packageName = UApp.getInstance().getString(R.string.app_name);

        mService.googlePayVerify(onceAccessToken, viewerId, data,
                 google.getSignature(), appId,
                  google.getOrderId(), packageName, 
                  chanel, 
                  cb);
    }
	
	public void leaveRoom(String rid, long uid, ServiceCallback<ResponseError> cb) {
		mService.leaveRoom(onceAccessToken, rid, uid + "", cb);
	}

	public void login(int platformNum, String mystream, String user, String passwd, ServiceCallback<LoginInfo> cb) {
		// Sends no token, and a constant 1 goes between user and passwd.
		mService.Login(platformNum, mystream, user, 1, passwd, cb);
	}

	public void openKaraoke(ServiceCallback<BaseModel> callback) {
		mService.openKaraoke(onceAccessToken, callback);
	}
	
	public void phoneLogin(String phoneNum, String passwd, String rePasswd, ServiceCallback<LoginInfo> cb) {
		mService.phoneLogin(phoneNum, passwd, rePasswd, "1", cb);
	}

    public void removeBlack(long hisId, ServiceCallback<ResponseError> cb) {
        mService.removeBlack(onceAccessToken, "" + hisId, cb);
    }

	public void removeRoomAdmin(long adminId, ServiceCallback<BaseModel> callback) {
		mService.removeRoomAdmin(onceAccessToken, adminId, callback);
	}

    public void report(long touristId, ServiceCallback<ResponseError> cb) {
        mService.report(onceAccessToken, String.valueOf(touristId), cb);
    }


    public void reportMenu(ServiceCallback<ReportMenu> cb) {
        mService.reportMenu(onceAccessToken, cb);
    }
	
	public void reportVideo(String rid, int menuId, String summary, ServiceCallback<BaseModel> cb) {
		mService.reportVideo(onceAccessToken, rid, menuId, summary, cb);
	}
	
	/**
	 * The request signature is the MD5 of liveId followed by the device id. For example, "L1" and
	 * "abc" are hashed as "L1abc". Any exception from hashing or the call is dropped, and then cb
	 * is never invoked.
	 */
	public void roomManageBan(String liveId, ServiceCallback<BaseModel> cb) {
		String imei = AppUtils.getDeviceId();
		try {
			String osign = Md5Util.md5(liveId + imei);
			mService.roomManageBan(onceAccessToken, liveId, osign, cb);
		}catch (Exception ex) {
			
		}
	}
	
	public void roomManageMute(long uid, String rid, ServiceCallback<BaseModel> cb) {
		String imei = AppUtils.getDeviceId();
		try {
			// Concatenation runs left to right, so uid 7, rid "r9" and device id "abc" give
			// "7r9abc" before hashing.
			String osign = Md5Util.md5(uid + rid + imei);
			mService.roomManageMute(onceAccessToken, uid, rid, osign, cb);
		}catch (Exception ex) {
			
		}
	}
	
	public void saveDeviceToken(String deviceToken, ServiceCallback<ResponseError> cb) {
		// Skips both a null and an empty token without calling cb.
		if (AppUtils.isNullOrEmpty(onceAccessToken)) {
			return;
		}
		
		String imei = AppUtils.getDeviceId();
		
		mService.saveDeviceToken(onceAccessToken,  deviceToken, imei, "1", cb);
	}

	public void searchUser(String keyword, ServiceCallback<UserList> cb) {
		mService.searchUser(onceAccessToken, keyword, cb);
	}

	public void sendGift(long roomId, String uidList, int giftId, int giftCount, ServiceCallback<SendGift> cb) {
		mService.sendGift(onceAccessToken, "" + roomId, uidList, "" + giftId, "" + giftCount, cb);
	}

	/**
	 * Replaces the token for every later call made through the shared instance; nothing here
	 * stores it anywhere else.
	 */
	public void setOnceAccessToken(String s) {
		this.onceAccessToken = s;
	}

	public void setRoomAdmin(long adminId, ServiceCallback<BaseModel> callback) {
		mService.setRoomAdmin(onceAccessToken, adminId, callback);
	}

    public void setRoomStatus(String type, String mode, String roomPass, ServiceCallback<RoomStatus> cb) {
        mService.setRoomStatus(onceAccessToken, type, mode, roomPass, cb);
    }

	public void shareVideo(String liveId, String type, ServiceCallback cb) {
		mService.shareVideo(onceAccessToken, liveId, type, cb);
	}

	public void startAuction(String itemNo, String rid, ServiceCallback<ResponseError> cb) {
		mService.startAuction(onceAccessToken, itemNo, rid, cb);
	}

	public void startLive(String liveId, String imgUrl, String describe, String lng, String lat, String city, String area,
			String rid, String rName,
			ServiceCallback<CreateRoom> cb) {
		// Device model, SDK_INT as a string and the app version name are sent with each live
		// start.
		String mobileType = AppUtils.getDeviceModel();
		String osVersion = "" + Build.VERSION.SDK_INT;
		String appVersion = AppUtils.getAppVersionName(UApp.getInstance());
		String medium = "QUPAI";
		String viewMode = "H";
		// The int preference "pusherSdk" chooses medium and viewMode. 10 gives QINIU and "S", 20
		// gives AGORA and keeps "H", and any other value keeps QUPAI and "H".
		if (10 == AppUtils.getIntPref(UApp.getInstance(), "pusherSdk")) {
			medium = "QINIU";
			viewMode = "S";
		} else if (20 == AppUtils.getIntPref(UApp.getInstance(), "pusherSdk")) {
			medium = "AGORA";
		}

		// Joined with a comma, so lng "121.5" and lat "31.2" give "121.5,31.2". The two values are
		// also sent separately.
		String latlng = lng + "," + lat;
		mService.startLive(onceAccessToken, describe, liveId, imgUrl, latlng, city, area,
				rid, mobileType, osVersion, appVersion, medium, viewMode,
				lng, lat, rName, cb);
	}

	
	public void taskDailySign(ServiceCallback<RespTaskReward> cb) {
		mService.dailySign(onceAccessToken, cb);
	}
	
	public void unfollow(long hisId, ServiceCallback<ResponseError> cb) {
		mService.unfollow(onceAccessToken, hisId + "", cb);
	}
	
	public void updateAndroidId(final String deviceAndroidId) {
		// Sent without waiting on a result: the callback only defers to ServiceCallback's own
		// onFinished.
		mService.updateAndroidId(onceAccessToken, deviceAndroidId, "1", new ServiceCallback<BaseModel>() {
			@Override
			public void onFinished(BaseModel response) {
				super.onFinished(response);
			}
		});
	}

	public void updateUserInfoMulti(String json, ServiceCallback<UpdateUserInfo> cb) {
		// json goes to the server as one raw string.
		mService.update4multi(onceAccessToken, json, cb);
	}

    public void updateUserInfo(String simpleProps, String value, ServiceCallback<UpdateUserInfo> cb) {
        mService.updateUserInfo(onceAccessToken, simpleProps, value, cb);
    }

	public void verifyMobile(String phoneNum, String code, String pwd, ServiceCallback<ResponseError> cb) {
		mService.verifyMobile(onceAccessToken, phoneNum, code, pwd, cb);
	}

	public void watchAuction(String itemNo, ServiceCallback<ResponseError> cb) {
		mService.watchAuction(onceAccessToken, itemNo, cb);
	}
}
