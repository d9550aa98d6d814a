/*
 * Declares server endpoints for a Retrofit 1 client: each method names one GET or POST path,
 * @Query values go into the URL query string and @Field values into a form-encoded body on
 * @FormUrlEncoded methods. Every method returns void and takes its callback last, so the request
 * runs asynchronously and reports through that callback. Most calls send the session token as the
 * access-token query parameter and use ServiceCallback, whose 401 handling clears the stored token
 * and opens the login screen; Login and googlePayVerify take a plain Callback instead. A
 * Cache-Control header asks caches for a response no older than the given seconds.
 */
package com.ralvavio.ulala.common;

import com.ralvavio.ulala.model.AdList;
import com.ralvavio.ulala.model.AuctionBid;
import com.ralvavio.ulala.model.BaseModel;
import com.ralvavio.ulala.model.CityName;
import com.ralvavio.ulala.model.CreateRoom;
import com.ralvavio.ulala.model.LoginInfo;
import com.ralvavio.ulala.model.QiniuToken;
import com.ralvavio.ulala.model.TouristInfoList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Adding a method means picking the callback type: ServiceCallback brings the shared 401 and error
 * handling, while a plain Callback leaves every outcome to the caller. Primitive parameters are
 * sent as their decimal text, for example taskId 7 becomes taskId=7.
 */
public interface RestApiService {

    /**
     * Sends countryCode, phone and code in the body with the token in the query; getVerifyCode
     * posts the same countryCode and phone fields without code or token.
     */
    @FormUrlEncoded
    @POST("/verify/verify-phone")
    public void verifyMobile(@Query("access-token") String accessToken,
                             @Field("countryCode") String countryCode,
                             @Field("phone") String phone,
                             @Field("code") String code,
                             ServiceCallback<ResponseError> callback);

    /**
     * No token is sent, and a 401 here clears nothing because the callback is not a
     * ServiceCallback. The accessToken form field is separate from the access-token query
     * parameter used elsewhere, and oauthType and clientType go out as decimal text.
     */
    @FormUrlEncoded
    @POST("/login-oauth")
    public void Login(@Field("oauthType") int oauthType,
                      @Field("openid") String openid,
                      @Field("unionid") String unionid,
                      @Field("clientType") int clientType,
                      @Field("accessToken") String accessToken,
                      Callback<LoginInfo> callback);

    /**
     * clientType is a String here while Login takes an int, so callers pass its text form; like
     * Login it sends no access-token.
     */
    @FormUrlEncoded
    @POST("/login")
    public void phoneLogin(@Field("code") String code,
                           @Field("countryCode") String countryCode,
                           @Field("phone") String phone,
                           @Field("clientType") String clientType,
                           ServiceCallback<LoginInfo> callback);

    /**
     * All five values are Strings put in the query; if a cache is in use, the header lets a
     * response up to 10 seconds old be reused, so a repeat call in that window may not see newer
     * data.
     */
    @GET("/user-info/get-detail")
    @Headers("Cache-Control: public, max-age=10")
    public void giftSRDetail(@Query("access-token") String accessToken,
                                           @Query("page") String page,
                                           @Query("uid") String uid,
                                           @Query("type") String type,
                                           @Query("giftId") String giftId,
                                           ServiceCallback<GiftSendRecordList> callback);

    /**
     * giftTotal is passed as text, so the caller formats the count; the reply is read as SendGift,
     * the same type buyGuard returns.
     */
    @FormUrlEncoded
    @POST("/gift/send-gift")
    public void sendGift(@Query("access-token") String accessToken,
                         @Field("toUid") String toUid,
                         @Field("rid") String rid,
                         @Field("giftId") String giftId,
                         @Field("giftTotal") String giftTotal,
                         ServiceCallback<SendGift> callback);

    /**
     * A GET: payWay, prodType, appName and channel all travel in the URL query rather than in a
     * body.
     */
    @GET("/payment/create-order")
    public void createOrder(@Query("access-token") String accessToken,
                            @Query("payWay") String payWay,
                            @Query("prodType") String prodType,
                            @Query("appName") String appName,
                            @Query("channel") String channel,
                            ServiceCallback<Order> callback);

    @GET("/oss/token")
    public void getOssToken(@Query("access-token") String accessToken,
                            ServiceCallback<OssDataRequest> callback);

    /**
     * Annotation order does not matter to Retrofit. The OtherUser reply is what ServiceCallback's
     * default onFinished checks for, so if a subclass calls super.onFinished the stored user is
     * refreshed and level or system-message broadcasts may fire.
     */
    @FormUrlEncoded
    @Headers("Cache-Control: public, max-age=10")
    @POST("/user-info/index")
    public void getUserById (@Query("access-token") String accessToken,
                             @Field("otherId") String otherId,
                             @Field("anchorId") String anchorId,
                             ServiceCallback<OtherUser> callback);

    /**
     * getMissionList, getDailyMissionList and getSingleMissionList all decode into MissionList,
     * while the monthly call below uses MonthlyMission.
     */
    @GET("/task/list")
    public void getMissionList(@Query("access-token") String accessToken,
                               ServiceCallback<MissionList> callback);

    @GET("/task/monthly-tasks")
    public void getMonthlyMissionList(@Query("access-token") String accessToken,
                                      ServiceCallback<MonthlyMission> callback);

    @GET("/task/daily-tasks")
    public void getDailyMissionList(@Query("access-token") String accessToken,
                                    ServiceCallback<MissionList> callback);

    /**
     * taskId is an int sent as decimal text; inviteUid is a String and goes into the query beside
     * it.
     */
    @GET("/task/single-task")
    public void getTaskReward(@Query("access-token") String accessToken,
                              @Query("taskId") int taskId,
                              @Query("inviteUid") String inviteUid,
                              ServiceCallback<RespTaskReward> callback);

    @GET("/task/single-tasks")
    public void getSingleMissionList(@Query("access-token") String accessToken,
                                     ServiceCallback<MissionList> callback);

    /**
     * Returns RespTaskReward, the same type as getTaskReward and getRedPacket.
     */
    @GET("/task/sign")
    public void dailySign(@Query("access-token") String accessToken,
                          ServiceCallback<RespTaskReward> callback);

    @GET("/system/pay-way-list")
    public void getPayWayList(@Query("access-token") String accessToken,
                              ServiceCallback<PayWayList> callback);

    /**
     * Carries no access-token, so it can be called before login has stored one.
     */
    @FormUrlEncoded
    @POST("/public/send-code")
    public void getVerifyCode(@Field("countryCode") String countryCode,
                              @Field("phone") String phone,
                              ServiceCallback<ResponseError> callback);

    /**
     * A plain Callback, so a 401 here reaches the caller's failure and neither clears the token
     * nor opens login. fromUid is a long and prodType an int, both sent as decimal text; the
     * purchase data and its signature travel as separate form fields.
     */
    @FormUrlEncoded
    @POST("/verify/in-google")
    public void googlePayVerify(@Query("access-token") String accessToken,
                                @Field("fromUid") long fromUid,
                                @Field("inapp_purchase_data") String purchaseData,
                                @Field("inapp_data_signature") String dataSignature,
                                @Field("prodType") int prodType,
                                @Field("transactionId") String transactionId,
                                @Field("appName") String appName,
                                @Field("channel") String channel,
                                Callback<PayStatus>  callback);

    /**
     * Both overloads hit the same path; this one omits type, the next adds it as a query
     * parameter, and Java picks between them by argument count.
     */
    @GET("/qiniu/token")
    public void getQiniuToken(@Query("access-token") String accessToken, ServiceCallback<QiniuToken> callback);

    @GET("/qiniu/token")
    public void getQiniuToken(@Query("access-token") String accessToken, @Query("type") String type, ServiceCallback<QiniuToken> callback);

    /**
     * max-age=100 allows reuse of a response up to 100 seconds old, ten times the 10 seconds most
     * list calls allow.
     */
    @GET("/system/app-list")
    @Headers("Cache-Control: public, max-age=100")
    public void getAppList(@Query("access-token") String accessToken, ServiceCallback<AppList> callback);

    /**
     * Looks up one rid but decodes into LiveRoomList, the list type the live feeds use.
     */
    @GET("/living/get-room-info")
    @Headers("Cache-Control: public, max-age=10")
    public void getRoomInfoByRid(@Query("access-token") String accessToken,
                                 @Query("rid") String rid,
                                 ServiceCallback<LiveRoomList> callback);

    /**
     * Same path as getLiveByUserPage, but a POST with uid in the form body and no paging; the GET
     * variant puts uid, type, page and pageSize in the query.
     */
    @FormUrlEncoded
    @Headers("Cache-Control: public, max-age=10")
    @POST("/living/get-living")
    public void getLiveByUser(@Query("access-token") String accessToken,
                              @Field("uid") String uid,
                              ServiceCallback<LiveRoomList> callback);

    @GET("/living/get-living")
    @Headers("Cache-Control: public, max-age=10")
    public void getLiveByUserPage(@Query("access-token") String accessToken,
                                  @Query("uid") String uid,
                                  @Query("type") String type,
                                  @Query("page") String page,
                                  @Query("pageSize") String pageSize,
                                  ServiceCallback<LiveRoomList> callback);

    /**
     * page and pageSize are Strings here, while getCelebrityLive takes page as an int.
     */
    @GET("/living/hottest-list")
    @Headers("Cache-Control: public, max-age=10")
    public void getHotList(@Query("access-token") String accessToken,
                           @Query("lang") String lang,
                           @Query("page") String page,
                           @Query("pageSize") String pageSize,
                           ServiceCallback<LiveRoomList> callback);

    @GET("/living/new-list")
    @Headers("Cache-Control: public, max-age=10")
    public void getNewList(@Query("access-token") String accessToken,
                           @Query("page") String page,
                           @Query("pageSize") String pageSize,
                           ServiceCallback<LiveRoomList> callback);

    /**
     * The int page is sent as decimal text, so page 2 becomes page=2.
     */
    @GET("/living/tag-celebrity")
    @Headers("Cache-Control: public, max-age=10")
    public void getCelebrityLive(@Query("access-token") String accessToken,
                                 @Query("page") int page,
                                 ServiceCallback<LiveRoomList> callback);

    /**
     * content goes in the query string, where Retrofit URL-encodes it.
     */
    @GET("/search/index")
    @Headers("Cache-Control: public, max-age=10")
    public void searchUser(@Query("access-token") String accessToken,
                           @Query("content") String content,
                           ServiceCallback<UserList> callback);

    /**
     * follow and unfollow send the same userId field and differ only in path.
     */
    @FormUrlEncoded
    @POST("/follower/create")
    public void follow(@Query("access-token") String accessToken,
                       @Field("userId") String userId,
                       ServiceCallback<ResponseError> callback);

    @FormUrlEncoded
    @POST("/follower/destroy")
    public void unfollow(@Query("access-token") String accessToken,
                         @Field("userId") String userId,
                         ServiceCallback<ResponseError> callback);

    /**
     * The Java parameter userId is sent as the field blackerId, the same field removeBlack posts
     * to /black/del-blacker.
     */
    @FormUrlEncoded
    @POST("/black/add-blacker")
    public void addBlack(@Query("access-token") String accessToken,
                         @Field("blackerId") String userId,
                         ServiceCallback<ResponseError> callback);

    /**
     * getFansList and getFollowedUser take the same uid and page and decode into FollowList; only
     * the path differs.
     */
    @GET("/follower/be-follower")
    @Headers("Cache-Control: public, max-age=10")
    public void getFansList(@Query("access-token") String accessToken,
                            @Query("uid") String uid,
                            @Query("page") String page,
                            ServiceCallback<FollowList> callback);

    @GET("/follower/follower")
    @Headers("Cache-Control: public, max-age=10")
    public void getFollowedUser(@Query("access-token") String accessToken,
                                @Query("uid") String uid,
                                @Query("page") String page,
                                ServiceCallback<FollowList> callback);

    /**
     * lng and lat are doubles converted with their default string form, for example 121.5 becomes
     * "121.5". getExploreData takes the same values as Strings already formatted by the caller.
     */
    @GET("/living/tag-list")
    @Headers("Cache-Control: public, max-age=10")
    public void getRoomListByTag(@Query("access-token") String accessToken,
                                 @Query("tag") String tag,
                                 @Query("page") String page,
                                 @Query("lng") double lng,
                                 @Query("lat") double lat,
                                 @Query("lang") String lang,
                                 ServiceCallback<LiveRoomList> callback);

    /**
     * Decodes into ExplorGroupData rather than the LiveRoomList the other living lists use.
     */
    @GET("/living/expore-list")
    @Headers("Cache-Control: public, max-age=10")
    public void getExploreData(@Query("access-token") String accessToken,
                              @Query("lng") String lng,
                              @Query("lat") String lat,
                              ServiceCallback<ExplorGroupData> callback);

    /**
     * max-age=3600 lets a banner list up to an hour old be reused, the longest window in this
     * interface.
     */
    @GET("/living/tag-ads")
    @Headers("Cache-Control: public, max-age=3600")
    public void getBannerByTag(@Query("access-token") String accessToken,
                               @Query("tag") String tag,
                               ServiceCallback<AdList> callback);

    /**
     * Unlike getFollowedUser, it sends no uid, only the token and page.
     */
    @GET("/living/follow-list")
    @Headers("Cache-Control: public, max-age=10")
    public void getFollowList(@Query("access-token") String accessToken,
                              @Query("page") String page,
                              ServiceCallback<LiveRoomList> callback);

    /**
     * Sends fifteen form fields; the location goes both as one latlng string and as separate lng
     * and lat, and every value is a String formatted by the caller. The reply decodes into
     * CreateRoom.
     */
    @FormUrlEncoded
    @POST("/living/start-live")
    public void startLive(@Query("access-token") String accessToken,
                          @Field("rid") String rid,
                          @Field("push") String push,
                          @Field("pull") String pull,
                          @Field("latlng") String latlng,
                          @Field("title") String title,
                          @Field("lang") String lang,
                          @Field("replay") String replay,
                          @Field("phoneModel") String phoneModel,
                          @Field("sdkVersion") String sdkVersion,
                          @Field("balalaVersion") String balalaVersion,
                          @Field("pushSdk") String pushSdk,
                          @Field("encodeType") String encodeType,
                          @Field("lng") String lng,
                          @Field("lat") String lat,
                          @Field("coverUuid") String coverUuid,
                          ServiceCallback<CreateRoom> callback);

    /**
     * Sends both uid and rid, while deleteLive sends only rid; the reply decodes into
     * EndLiveResponse.
     */
    @FormUrlEncoded
    @POST("/living/end-living")
    public void endLive(@Query("access-token") String accessToken,
                        @Field("uid") String uid,
                        @Field("rid") String rid,
                        ServiceCallback<EndLiveResponse> callback);

    @FormUrlEncoded
    @POST("/living/delete-living")
    public void deleteLive(@Query("access-token") String accessToken,
                        @Field("rid") String rid,
                        ServiceCallback<ResponseError> callback);

    /**
     * Updates one key/value pair per call; update4multi below sends a single content string
     * instead, whose layout the caller decides.
     */
    @FormUrlEncoded
    @POST("/user-info/update")
    public void updateUserInfo(@Query("access-token") String accessToken,
                               @Field("key") String key,
                               @Field("value") String value,
                               ServiceCallback<UpdateUserInfo> callback);

    @FormUrlEncoded
    @POST("/user-info/update-multi")
    public void update4multi(@Query("access-token") String accessToken,
                             @Field("content") String content,
                             ServiceCallback<UpdateUserInfo> callback);

    /**
     * saveDeviceToken and updateAndroidId both send androidId and clientType; only this one adds
     * deviceToken, and updateAndroidId reads its reply as BaseModel.
     */
    @FormUrlEncoded
    @POST("/user-info/device-token")
    public void saveDeviceToken(@Query("access-token") String accessToken,
                                @Field("deviceToken") String deviceToken,
                                @Field("androidId") String androidId,
                                @Field("clientType") String clientType,
                                ServiceCallback<ResponseError> callback);

    @FormUrlEncoded
    @POST("/user-info/android-id")
    public void updateAndroidId(@Query("access-token") String accessToken,
                                @Field("androidId") String androidId,
                                @Field("clientType") String clientType,
                                ServiceCallback<BaseModel> callback);

    /**
     * The four gift-list calls here all take token and uid; getGiftNum4user decodes into
     * GiftNumList and the others into GiftList.
     */
    @GET("/user-info/own-gift-list")
    @Headers("Cache-Control: public, max-age=10")
    public void getCustom(@Query("access-token") String accessToken, @Query("uid") String uid, ServiceCallback<GiftList> callback);

    @GET("/user-info/gift-list")
    @Headers("Cache-Control: public, max-age=10")
    public void getGiftNum4user(@Query("access-token") String accessToken, @Query("uid") String uid, ServiceCallback<GiftNumList> callback);

    /**
     * The only one of these gift lists without a Cache-Control header.
     */
    @GET("/user-info/send-list")
    public void getSendGiftList(@Query("access-token") String accessToken, @Query("uid") String uid, ServiceCallback<GiftList> callback);

    /**
     * The trailing slash makes this a different URL from getGiftNum4user's /user-info/gift-list,
     * so the two are cached apart.
     */
    @GET("/user-info/gift-list/")
    @Headers("Cache-Control: public, max-age=10")
    public void getReceivedGiftList(@Query("access-token") String accessToken, @Query("uid") String uid, ServiceCallback<GiftList> callback);

    /**
     * lang and version travel in the query with the token, and the reply decodes into BasicData.
     */
    @GET("/public/basic-info")
    @Headers("Cache-Control: public, max-age=10")
    public void getBasicData(@Query("access-token") String accessToken,
                             @Query("lang") String lang,
                             @Query("version") String version,
                             ServiceCallback<BasicData> callback);

    /**
     * Decodes into TouristInfoList, the same type getRoomAdmins returns.
     */
    @GET("/living/get-tourist-list")
    @Headers("Cache-Control: public, max-age=10")
    public void getTouristList(@Query("access-token") String accessToken,
                               @Query("uid") String uid,
                               @Query("rid") String rid,
                               @Query("page") String page,
                               ServiceCallback<TouristInfoList> callback);

    /**
     * Posts only rid with the token and reads the reply as ResponseError.
     */
    @FormUrlEncoded
    @POST("/living/heart-beat")
    public void checkLive(@Query("access-token") String accessToken,
                          @Field("rid") String rid,
                          ServiceCallback<ResponseError> callback);

    @FormUrlEncoded
    @POST("/task/share-vedio")
    public void shareVideo(@Query("access-token") String accessToken,
                           @Field("rid") String rid,
                           @Field("shareBy") String shareBy,
                           ServiceCallback callback);

    /**
     * sourceId is an int sent as decimal text in the form body.
     */
    @FormUrlEncoded
    @POST("/task/get-red-packets")
    public void getRedPacket(@Query("access-token") String accessToken,
                           @Field("sourceId") int sourceId,
                           ServiceCallback<RespTaskReward>  callback);

    @FormUrlEncoded
    @POST("/black/del-blacker")
    public void removeBlack( @Query("access-token") String accessToken,
                             @Field("blackerId") String blackerId,
                             ServiceCallback<ResponseError> callback);

    @GET("/black/index")
    @Headers("Cache-Control: public, max-age=10")
    public void getBlackList( @Query("access-token") String accessToken, ServiceCallback<BlackList> callback);

    /**
     * Sends only reporterId; reportVideo below sends rid, an int menuId and a summary instead.
     */
    @FormUrlEncoded
    @POST("/report/add-reporter")
    public void report(@Query("access-token") String accessToken,
                             @Field("reporterId") String reporterId,
                             ServiceCallback<ResponseError> callback);

    /**
     * createdAt is passed through as a String, so its format is set by the caller.
     */
    @GET("/gift/get-parade")
    @Headers("Cache-Control: public, max-age=10")
    public void getGiftRank(@Query("access-token") String accessToken,
                                          @Query("uid") String uid,
                                          @Query("createdAt") String createdAt,
                                          @Query("page") String page,
                                          ServiceCallback<GiftRank> callback);

    /**
     * page is an int while songName and searchType are Strings; there is no cache header, unlike
     * most lists.
     */
    @GET("/living/song-list")
    public void getSongList(@Query("access-token") String accessToken,
                              @Query("page") int page,
                              @Query("songName") String songName,
                              @Query("searchType") String searchType,
                              ServiceCallback<KaraokeList> callback);

    /**
     * A GET whose songId is a long and type an int, both sent as decimal text beside rid.
     */
    @GET("/living/favorite-song")
    public void favoriteSong(@Query("access-token") String accessToken,
                             @Query("songId") long songId,
                             @Query("type") int type,
                             @Query("rid") String rid,
                             ServiceCallback<BaseModel> callback);

    /**
     * latlng is one combined String, the same form startLive sends in its latlng field.
     */
    @GET("/maps/city-name")
    public void getCityName(@Query("access-token") String accessToken,
                                @Query("latlng") String latlng,
                                ServiceCallback<CityName> callback);

    /**
     * checkKaraoke and openKaraoke send only the token and differ only in path.
     */
    @GET("/subscription/check-karaoke")
    public void checkKaraoke(@Query("access-token") String accessToken,
                             ServiceCallback<BaseModel> callback);

    @GET("/subscription/open-karaoke")
    public void openKaraoke(@Query("access-token") String accessToken,
                             ServiceCallback<BaseModel> callback);

    /**
     * Posts realName, card and uuid; getAuthStatus decodes into the same AuthStatus type.
     */
    @FormUrlEncoded
    @POST("/user-info/authentication")
    public void authentication(@Query("access-token") String accessToken,
                               @Field("realName") String realName,
                               @Field("card") String card,
                               @Field("uuid") String uuid,
                               ServiceCallback<AuthStatus> callback);

    @GET("/user-info/auth-status")
    public void getAuthStatus(@Query("access-token") String accessToken,
                               ServiceCallback<AuthStatus> callback);

    @FormUrlEncoded
    @POST("/report/report-vedio")
    public void reportVideo(@Query("access-token") String accessToken,
                               @Field("rid") String rid,
                               @Field("menuId") int menuId,
                               @Field("summary") String summary,
                               ServiceCallback<BaseModel> callback);

    @GET("/report/menu")
    public void reportMenu(@Query("access-token") String accessToken,
                               ServiceCallback<ReportMenu> callback);

    /**
     * Carries two tokens: the session token in the access-token query and facebookAccessToken in
     * the accessToken form field. oauthType is a String here but an int in Login.
     */
    @FormUrlEncoded
    @POST("/bind/oauth")
    public void bindFacebook(@Query("access-token") String accessToken,
                        @Field("oauthType") String oauthType,
                        @Field("openid") String openid,
                        @Field("unionid") String unionid,
                        @Field("accessToken") String facebookAccessToken,
                        ServiceCallback<ResponseError> callback);

    /**
     * The code field is named verCode here, while verifyMobile and phoneLogin call it code.
     */
    @FormUrlEncoded
    @POST("/bind/phone")
    public void bindPhone(@Query("access-token") String accessToken,
                             @Field("countryCode") String countryCode,
                             @Field("phone") String phone,
                             @Field("verCode") String verCode,
                             ServiceCallback<ResponseError> callback);

    @GET("/room-admin/index")
    public void getRoomAdmins(@Query("access-token") String accessToken,
                             ServiceCallback<TouristInfoList> callback);

    /**
     * setRoomAdmin and removeRoomAdmin send adminId as a long and differ only in path.
     */
    @FormUrlEncoded
    @POST("/room-admin/add")
    public void setRoomAdmin(@Query("access-token") String accessToken,
                                @Field("adminId") long adminId,
                                ServiceCallback<BaseModel> callback);

    @FormUrlEncoded
    @POST("/room-admin/del")
    public void removeRoomAdmin(@Query("access-token") String accessToken,
                                @Field("adminId") long adminId,
                                ServiceCallback<BaseModel> callback);

    /**
     * Like updateUserInfo it sends one key/value pair, but scoped to a rid, and decodes into
     * RoomStatus.
     */
    @FormUrlEncoded
    @POST("/living/update")
    public void setRoomStatus(@Query("access-token") String accessToken,
                                @Field("rid") String rid,
                                @Field("key") String key,
                                @Field("value") String value,
                                ServiceCallback<RoomStatus> callback);

    @FormUrlEncoded
    @POST("/living/leave-room")
    public void leaveRoom(@Query("access-token") String accessToken,
                          @Field("rid") String rid,
                          @Field("uid") String uid,
                          ServiceCallback<ResponseError> callback);

    /**
     * Sends rid and uid like leaveRoom, plus artistId, and decodes into JoinRoomStatus.
     */
    @FormUrlEncoded
    @POST("/living/add-user")
    public void addUser(@Query("access-token") String accessToken,
                        @Field("rid") String rid,
                        @Field("uid") String uid,
                        @Field("artistId") String artistId,
                        ServiceCallback<JoinRoomStatus> callback);

    /**
     * Reads its reply as SendGift, the type sendGift uses.
     */
    @FormUrlEncoded
    @POST("/guard/buy-guard")
    public void buyGuard(@Query("access-token") String accessToken,
                         @Field("artistId") String artistId,
                         @Field("sysGuardId") String sysGuardId,
                         ServiceCallback<SendGift> callback);

    /**
     * uid is a long here, unlike the String uid in most calls; roomManageBan below sends no uid,
     * only rid and verify.
     */
    @FormUrlEncoded
    @POST("/room-admin/mute")
    public void roomManageMute(@Query("access-token") String accessToken,
                         @Field("uid") long uid,
                         @Field("rid") String rid,
                         @Field("verify") String verify,
                         ServiceCallback<BaseModel> callback);

    @FormUrlEncoded
    @POST("/room-admin/ban")
    public void roomManageBan(@Query("access-token") String accessToken,
                               @Field("rid") String rid,
                               @Field("verify") String verify,
                               ServiceCallback<BaseModel> callback);

    /**
     * getAuctionList looks up by uid and getAuctionItemByNo by no, yet both decode into
     * AuctionList.
     */
    @GET("/auction/get-list")
    @Headers("Cache-Control: public, max-age=10")
    public void getAuctionList(@Query("access-token") String accessToken,
                                @Query("uid") String uid,
                                ServiceCallback<AuctionList> callback);

    @GET("/auction/get-goods")
    @Headers("Cache-Control: public, max-age=10")
    public void getAuctionItemByNo(@Query("access-token") String accessToken,
                                @Query("no") String no,
                                ServiceCallback<AuctionList> callback);

    @GET("/auction/get-history")
    @Headers("Cache-Control: public, max-age=10")
    public void getAuctionHistory(@Query("access-token") String accessToken,
                               @Query("uid") String uid,
                               ServiceCallback<AuctionHistoryList> callback);

    @GET("/auction/watch")
    @Headers("Cache-Control: public, max-age=10")
    public void watchAuction(@Query("access-token") String accessToken,
                                  @Query("no") String no,
                                  ServiceCallback<ResponseError> callback);

    /**
     * Sends both no and rid and carries no Cache-Control header.
     */
    @GET("/auction/start-auction")
    public void startAuction(@Query("access-token") String accessToken,
                             @Query("no") String no,
                             @Query("rid") String rid,
                             ServiceCallback<ResponseError> callback);

    @GET("/auction/end-auction")
    @Headers("Cache-Control: public, max-age=10")
    public void endAuction(@Query("access-token") String accessToken,
                           @Query("no") String no,
                           ServiceCallback<ResponseError> callback);

    /**
     * farePrice is a String, so the caller formats the amount; the reply decodes into AuctionBid.
     */
    @FormUrlEncoded
    @POST("/auction/bidding")
    public void bidding(@Query("access-token") String accessToken,
                        @Field("no") String no,
                        @Field("farePrice") String farePrice,
                        ServiceCallback<AuctionBid> callback);
}
