package com.ralvavio.ulala.activity;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.fragment.ProfileFragment;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.view.MissionRewardDialog;
import com.ralvavio.ulala.view.UpgradeDialog;
import com.ralvavio.ulala.xmpp.ConnectionManager;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.ralvavio.ulala.TestSupport.call;
import static com.ralvavio.ulala.TestSupport.chatAs;
import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.newUser;
import static com.ralvavio.ulala.TestSupport.shown;
import static com.ralvavio.ulala.TestSupport.signIn;
import static com.ralvavio.ulala.TestSupport.token;
import static com.ralvavio.ulala.TestSupport.uid;
import static com.ralvavio.ulala.TestSupport.unique;
import static com.ralvavio.ulala.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /** Status of the daily sign-in task of the user (1 open, 9 claimed) as the stand-in holds it. */
    private static int signTask(JsonObject user) throws Exception {
        JsonObject tasks = call("/task/daily-tasks?access-token=" + token(user), null);
        return tasks.getAsJsonArray("dailyTasks").get(0).getAsJsonObject().get("taskStatus").getAsInt();
    }

    @Test
    public void tabsSwitchPagesAndTheDailySignInRunsAfterOpening() throws Exception {
        JsonObject me = logIn("nickName=" + unique("main"));
        UActivity main = Robolectric.buildActivity(UActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());

        main.findViewById(R.id.tab_explore).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.tab_follow).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.tab_me).performClick();
        assertEquals(3, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        ProfileFragment profile = (ProfileFragment) pager.getAdapter().instantiateItem(pager, 3);
        assertTrue(profile.getView().isShown());
        main.findViewById(R.id.tab_live).performClick();
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.tab_room).performClick();
        assertEquals(PreLiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertEquals(1, signTask(me));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> shown(MissionRewardDialog.class) != null, 10000);
        assertEquals(9, signTask(me));
    }

    @Test
    public void levelUpMessageInAPrivateChatShowsTheUpgradeDialog() throws Exception {
        JsonObject me = newUser("nickName=" + unique("main"));
        JsonObject friend = newUser("nickName=" + unique("friend"));
        signIn(me);
        Robolectric.buildActivity(UActivity.class).setup();
        // the listener goes onto the app's own chat connection, on a background thread
        waitFor(() -> ConnectionManager.isLogin() && !ChatManager.getInstanceFor(
                ConnectionManager.getConnection(AppUtils.getUserInfo(RuntimeEnvironment.getApplication()))).getChatListeners().isEmpty(), 15000);

        XMPPTCPConnection other = chatAs(friend);
        try {
            Message msg = new Message(uid(me) + "@localhost", Message.Type.chat);
            msg.setBody("{\"msgType\":84,\"msgContent\":\"3\"}");
            other.sendStanza(msg);
            waitFor(() -> shown(UpgradeDialog.class) != null, 15000);
        } finally {
            other.disconnect();
        }
        Dialog dialog = shown(UpgradeDialog.class);
        assertTrue(dialog.isShowing());
        assertEquals("Lv.3", ((TextView) dialog.findViewById(R.id.level)).getText().toString());
        assertEquals(3, AppUtils.getUserInfo(RuntimeEnvironment.getApplication()).getLevel());
    }
}
