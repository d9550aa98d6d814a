/*
 * Hosts the main screen: a ViewPager of four fragments with a bottom tab bar, plus a tab that
 * opens the live-start screen. The constructor builds the page-change and chat-message listeners
 * first; onCreate then creates the fragments and views, checks the server for a newer app version,
 * stores the user's review status, starts location updates and a DNS cache service, and 1.5 s
 * later requests the daily sign-in reward. Each resume tries to hook messageListener onto the XMPP
 * chat manager from a background thread, and chat messages of one type are turned into an app
 * broadcast.
 */
package com.ralvavio.ulala.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.fragment.ExplorFragment;
import com.ralvavio.ulala.fragment.FollowFragment;
import com.ralvavio.ulala.fragment.HotListFragment;
import com.ralvavio.ulala.fragment.ProfileFragment;
import com.ralvavio.ulala.fragment.TimedFragment;
import com.ralvavio.ulala.common.AuthStatus;
import com.ralvavio.ulala.common.DataService;
import com.ralvavio.ulala.common.RespTaskReward;
import com.ralvavio.ulala.common.ServiceCallback;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.BitmapUtil;
import com.ralvavio.ulala.util.TextFetcher;
import com.ralvavio.ulala.view.MissionRewardDialog;
import com.ralvavio.ulala.view.UpdateDialog;
import com.ralvavio.ulala.xmpp.ConnectionManager;
import com.ralvavio.ulala.xmpp.UlalaMsg;
import com.google.gson.Gson;
import com.pili.pldroid.player.PLNetworkManager;

import java.net.UnknownHostException;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;

// 主页面
public class UActivity extends BaseActivity implements View.OnClickListener, FollowFragment.ExploreListener {

    private ViewPager viewPager;
    private View tabRoomView;
    private View tabLiveView;
    private View tabMeView;
    private View tabExploreView;
    private View tabFollowView;

    private ImageView liveTabIcon;
    private ImageView meTabIcon;
    private ImageView followTabIcon;
    private ImageView exploreTabIcon;

    private final String liveKey = "live";
    private final String meKey = "me";
    /**
     * Both indexes are compile-time constants, so they can serve as case labels in onPageSelected;
     * positions 2 and 3 are written as literals throughout.
     */
    private final int firstTabIndex = 0;
    private final int secondTabIndex = 1;

    /**
     * Slots 0 to 3 follow the tab order live, explore, follow, me; the array is filled in
     * initFragments before the adapter that reads it is created.
     */
    private Fragment[] fragments = new Fragment[4];
    private Bitmap cachedBitmap;
    private ChatMessageListener messageListener;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Host list for the DNS cache service, used only when no domain list is stored under
     * dnsCachDomain in preferences.
     */
    private static final String[] dnsHosts = {
        "pili-live-rtmp.media.example",//直播流域名放在第一个位置
        "pili-vod.media.example",//点播域名放在第二个位置
        "play.lss.qupai.me",
        "vod.lss.qupai.me"
    };

    private void requestDailySignReward() {
        // handleTaskReward calls super.onFinished, which runs ServiceCallback's own handling
        // rather than the override below, then shows the reward dialog only for error code 0 and a
        // positive diamond count.
        DataService.getInstance(this).taskDailySign(new ServiceCallback(){
            public void handleTaskReward(RespTaskReward taskReward){
                super.onFinished(taskReward);
                if (taskReward.getErrCode()==0 && taskReward.getDiamonds()>0) {
                    new MissionRewardDialog(UActivity.this, taskReward.getDiamonds(), taskReward.getTaskMessage()).show();
                }
            }
            @Override
            public void onFinished(Object response) {
                // The response is cast without a check, so this callback relies on DataService
                // passing a RespTaskReward.
                handleTaskReward((RespTaskReward)response);
            }
        });
    }

    private void loadAuthStatus() {
        // Uses the application context rather than this activity; on error code 0 the review
        // status is stored as the int preference authStatus, otherwise nothing is saved.
        DataService.getInstance(UApp.getInstance()).getAuthStatus(new ServiceCallback(){
            @Override
            public void onFinished(Object response) {
                handleAuthStatus((AuthStatus)response);
            }
            public void handleAuthStatus(AuthStatus authStatus){
                super.onFinished(authStatus);
                if (authStatus.getErrCode() == 0) {
                    AppUtils.saveInt(UApp.getInstance(), "authStatus", authStatus.getReviewStatus());
                }
            }
        });
    }

    /**
     * Shares the simple name of the support-library class it extends, so the superclass is written
     * fully qualified; it serves the fragments array directly.
     */
    class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public FragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // An out-of-range position falls back to the first fragment instead of throwing.
            if (position >= fragments.length) position = 0;
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabRoomView = findViewById(R.id.tab_room);
        tabLiveView = findViewById(R.id.tab_live);
        tabMeView = findViewById(R.id.tab_me);
        tabFollowView = findViewById(R.id.tab_follow);
        tabExploreView = findViewById(R.id.tab_explore);

        liveTabIcon = (ImageView) findViewById(R.id.ic_tab_live);
        meTabIcon = (ImageView) findViewById(R.id.ic_tab_me);
        followTabIcon = (ImageView) findViewById(R.id.ic_tab_follow);
        exploreTabIcon = (ImageView) findViewById(R.id.ic_tab_explore);

        tabRoomView.setOnClickListener(this);
        tabLiveView.setOnClickListener(this);
        tabMeView.setOnClickListener(this);
        tabExploreView.setOnClickListener(this);
        tabFollowView.setOnClickListener(this);

        // Refers to the nested FragmentPagerAdapter above, not the support-library class.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // pageChangeListener was already set by the constructor and the tab icons it updates were
        // looked up above, so page selection finds non-null icons.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void initFragments() {
        // Fragments are created before initViews so the adapter finds every slot filled.
        fragments[firstTabIndex] = new HotListFragment();
        fragments[secondTabIndex] = new ExplorFragment();
        fragments[2] = new FollowFragment();
        fragments[3] = new ProfileFragment();
        initViews();
    }

    @TargetApi(14)
    private void checkAppUpdate() {
        final String appVersion = AppUtils.getAppVersionName(this);
        // A version name that is null or contains debug skips the update check entirely.
        if (appVersion != null && !appVersion.contains("debug")) {
            TextFetcher textFetcher = new TextFetcher(new TextFetcher.TextCallback() {
                @Override
                public void onTextLoaded(String text) {
                    try {
                        // An empty body or an empty JSON array means no update info; anything else
                        // must be an object with version and updateLog, or the missing key throws
                        // into the catch below.
                        if (!TextUtils.isEmpty(text) && !"[]".equals(text)) {
                            JSONObject jsonObject = new JSONObject(text);
                            double newAppVersion = jsonObject.getDouble("version");
                            double oldAppVersion = AppUtils.parseDoubleSafe(appVersion);
                            String updateLog = jsonObject.getString("updateLog");
                            // For a name like 1.5-beta, if parsing the full name yields 0, the
                            // text before the first '-' is parsed instead, so 1.5 is compared.
                            if (oldAppVersion == 0 && appVersion.indexOf("-") > 0) {
                                oldAppVersion = AppUtils.parseDoubleSafe(appVersion.split("-")[0]);
                            }
                            // Versions compare as doubles: server 1.6 against installed 1.5 offers
                            // the update, 1.5 against 1.5 does not; the dialog appears only with a
                            // non-empty download URL.
                            if (oldAppVersion < newAppVersion) {
                                    String downloadUrl = jsonObject.getString("download");
                                if (!TextUtils.isEmpty(downloadUrl)) {
                                    new UpdateDialog(UActivity.this, downloadUrl, updateLog).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Failures are reported as a tracking event only when the exception
                        // carries a message; otherwise they are dropped.
                        if (e.getMessage() != null) {
                            UActivity.this.trackEvent("检查App版本异常", "exception:" + e.getMessage());
                        }
                    }
                }
            });
            String appNameId = this.getResources().getString(R.string.app_name);
            // The channel comes from a manifest metadata value, with ank as the fallback.
            String channelNumber = AppUtils.getManifestStringOr(getApplicationContext(), "UMENG_CHANNEL", "ank");
            // fetchAsync delivers the response text to onTextLoaded above; the query carries the
            // app name and channel.
            textFetcher.fetchAsync(ServerConfig.versionUrl + "?name=" + appNameId + "&channel=" + AppUtils.emptyIfNull(channelNumber));
        }
    }

    @Override
    public void showFirstTab() {
        // Guards calls that arrive before initViews has set viewPager.
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onClick(View view) {
        // Four tabs switch pages, while tab_room leaves this screen for PreLiveActivity.
        switch (view.getId()) {
            case R.id.tab_room:
                trackEvent("开启房间","开启房间");
                Intent intent = new Intent(UActivity.this, PreLiveActivity.class);
                startActivity(intent);
                break;
            case R.id.tab_live:
                // Tapping a page's tab refreshes that fragment only when it is a TimedFragment;
                // the me tab just switches without refreshing.
                if (fragments[firstTabIndex] instanceof TimedFragment) {
                    ((TimedFragment) fragments[firstTabIndex]).onRefresh();
                }

                viewPager.setCurrentItem(firstTabIndex);
                break;
            case R.id.tab_explore:
                if (fragments[secondTabIndex] instanceof TimedFragment) {
                    ((TimedFragment) fragments[secondTabIndex]).onRefresh();
                }
                viewPager.setCurrentItem(secondTabIndex);
                break;
            case R.id.tab_follow:
                if (fragments[2] instanceof TimedFragment) {
                    ((TimedFragment) fragments[2]).onRefresh();
                }
                viewPager.setCurrentItem(2);
                break;
            case R.id.tab_me:
                viewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initFragments, whose initViews looks up the pager and tabs
        // in it.
        setContentView(R.layout.activity_u);
        Log.e("UActivity", "onCreate: " );
        initFragments();
        checkAppUpdate();
        loadAuthStatus();
        this.startLocationUpdates();
        try {
            // A stored list has the form host1|host2 and replaces dnsHosts; the pipe is escaped
            // because split takes a regular expression.
            String cachedDomain = AppUtils.getStringPref(UApp.getInstance(), "dnsCachDomain");
            String[] realDomains = dnsHosts;
            if (!AppUtils.isNullOrEmpty(cachedDomain)) {
                realDomains = cachedDomain.split("\\|");
            }
            // An UnknownHostException from starting the service is only printed, so the screen
            // still loads.
            PLNetworkManager.getInstance().startDnsCacheService(this, realDomains);
        }
        catch(UnknownHostException ex){
            ex.printStackTrace();
        }

        // The reward request waits 1500 ms after creation; delayHandler is created with the
        // activity on the main thread, so run executes there and may show a dialog.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestDailySignReward();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        Log.e("UActivity", "onDestroy: " );
        BitmapUtil.recycleBitmap(cachedBitmap);
        super.onDestroy();
        // Stops the DNS cache service that onCreate started.
        PLNetworkManager.getInstance().stopDnsCacheService(this);
    }

    @Override
    public void onLocationChanged(Location location) { super.onLocationChanged(location); }
    @Override
    protected void onPause() { super.onPause(); }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but the chat manager listener is added only once while a
        // connection exists; every new chat then gets messageListener once.
        this.registerChatListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.trackPageStart(this,"主页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.trackPageEnd(this,"主页面");
    }

    Handler delayHandler = new Handler();

    private ImageView logoView = null;

    /**
     * volatile because the background thread resets it while onResume reads it on the main thread.
     */
    private volatile boolean chatListening = false;
    private void registerChatListener() {
        if (chatListening) return;
        // Set before the thread starts, so resumes that arrive while a lookup is still running
        // return at once.
        chatListening = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    XMPPTCPConnection connection = ConnectionManager.getConnection(AppUtils.getUserInfo(UApp.getInstance()));
                    // With no connection, or any exception below, the flag drops back to false so
                    // the next onResume tries again.
                    if (connection != null) {
                        ChatManager.getInstanceFor(connection).addChatListener(new ChatManagerListener() {
                            @Override
                            public void chatCreated(Chat chat, boolean b) {
                                Log.e("UActivity", "chatCreated: " );
                                chat.addMessageListener(messageListener);
                            }
                        });
                    } else {
                        chatListening = false;
                    }
                } catch (Exception e) {
                    chatListening = false;
                }
            }
        }).start();
    }

    public UActivity() {
        // Built in the constructor so initViews can register it; onPageSelected first resets all
        // four icons to their normal drawables, then sets the pressed one, so exactly one tab
        // looks selected.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                liveTabIcon.setImageResource(R.drawable.tab_live);
                exploreTabIcon.setImageResource(R.drawable.tab_explore);
                followTabIcon.setImageResource(R.drawable.tab_follow);
                meTabIcon.setImageResource(R.drawable.tab_me);

                // Pager positions already lie in 0 to 3, so the modulo leaves them unchanged;
                // position 2, for example, lights the follow icon.
                switch (position % fragments.length) {
                    case firstTabIndex:
                        liveTabIcon.setImageResource(R.drawable.tab_live_p);
                        break;
                    case secondTabIndex:
                        exploreTabIcon.setImageResource(R.drawable.tab_explore_p);
                        break;
                    case 2:
                        followTabIcon.setImageResource(R.drawable.tab_follow_p);
                        break;
                    case 3:
                        meTabIcon.setImageResource(R.drawable.tab_me_p);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        messageListener = new ChatMessageListener() {
            @Override
            public void processMessage(Chat chat, Message message) {
                try {
                    String messageBody = message.getBody();
                    // The message body is parsed as JSON into UlalaMsg; a null result is ignored.
                    UlalaMsg ulalaMsg = new Gson().fromJson(messageBody, UlalaMsg.class);
                    if (ulalaMsg != null) {
                        // Only message type 84 is handled; its content is parsed as an int level
                        // and broadcast under "com.ralvavio.ulala.upgrade".
                        if (ulalaMsg.getMsgType() == 84) {
                            int level = AppUtils.parseIntSafe(ulalaMsg.getMsgContent());
                            Intent intent = new Intent("com.ralvavio.ulala.upgrade");
                            intent.putExtra("extra_level", level);
                            UActivity.this.sendBroadcast(intent);
                        }
                    }
                } catch (Exception ex) {
                    // Malformed JSON or any other error in one message is caught and printed here,
                    // so it never propagates to the chat.
                    ex.printStackTrace();
                }
            }
        };
    }
}
