package com.ralvavio.ulala.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ralvavio.ulala.TestSupport.call;
import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.newUser;
import static com.ralvavio.ulala.TestSupport.startLive;
import static com.ralvavio.ulala.TestSupport.text;
import static com.ralvavio.ulala.TestSupport.token;
import static com.ralvavio.ulala.TestSupport.uid;
import static com.ralvavio.ulala.TestSupport.unique;
import static com.ralvavio.ulala.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class UserInfoTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    private static int count(String path, JsonObject as) throws Exception {
        return call(path + (path.contains("?") ? "&" : "?") + "access-token=" + token(as), null)
                .getAsJsonArray("list").size();
    }

    @Test
    public void profileShowsTheUserTheirLivesAndTheAvatar() throws Exception {
        String name = unique("prof");
        JsonObject other = newUser("nickName=" + name);
        call("/user-info/update?access-token=" + token(other), "key=signature&value=Hello+there");
        String title = unique("title");
        startLive(other, "title=" + title + "&lang=en");
        JsonObject guard = newUser("nickName=" + unique("guard") + "&diamondTotal=5000");
        call("/guard/buy-guard?access-token=" + token(guard), "sysGuardId=1&artistId=" + uid(other));
        logIn("nickName=" + unique("viewer"));

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("uid", uid(other))).setup().get();
        waitFor(() -> name.equals(text(info, R.id.text_username)), 10000);
        assertEquals("Hello there", text(info, R.id.signature));
        assertEquals(other.getAsJsonObject("userInfo").get("bNo").getAsString(), text(info, R.id.id));

        // the guard's slot opens the guard's profile
        info.findViewById(R.id.ic_no1).performClick();
        assertEquals(uid(guard), shadowOf(info).getNextStartedActivity().getLongExtra("uid", 0));

        info.findViewById(R.id.recording).performClick();
        assertTrue(info.findViewById(R.id.ll_recording).isShown());
        RecyclerView lives = (RecyclerView) info.findViewById(R.id.lv_live);
        waitFor(() -> lives.getChildCount() == 1
                && title.equals(((TextView) lives.getChildAt(0).findViewById(R.id.title)).getText().toString()), 10000);

        info.findViewById(R.id.avator).performClick();
        Intent viewer = shadowOf(info).getNextStartedActivity();
        DynamicViewActivity image = Robolectric.buildActivity(DynamicViewActivity.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) image.findViewById(R.id.image_vp)).getAdapter().getCount());
        image.findViewById(R.id.back_ll).performClick();
        assertTrue(image.isFinishing());

        // the user's lives on a screen of their own
        UserLiveListActivity all = Robolectric.buildActivity(UserLiveListActivity.class,
                new Intent().putExtra("uid", uid(other)).putExtra("extra_username", name)).setup().get();
        assertEquals(name, text(all, R.id.title));
        ListView list = (ListView) all.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 1
                && title.equals(((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString()), 10000);
    }

    @Test
    public void followUnfollowAndBlockFromAProfileOpenedByLink() throws Exception {
        String name = unique("prof");
        JsonObject other = newUser("nickName=" + name);
        JsonObject me = logIn("nickName=" + unique("viewer"));
        String fansOfOther = "/follower/be-follower?uid=" + uid(other);

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().setData(Uri.parse("uapp://app.example/user?uid=" + uid(other)))).setup().get();
        waitFor(() -> name.equals(text(info, R.id.text_username)), 10000);
        assertEquals("Follow", text(info, R.id.tv_follow));

        info.findViewById(R.id.follow).performClick();
        waitFor(() -> "Following".equals(text(info, R.id.tv_follow)), 10000);
        assertEquals(1, count(fansOfOther, me));
        info.findViewById(R.id.follow).performClick();
        waitFor(() -> "Follow".equals(text(info, R.id.tv_follow)), 10000);
        assertEquals(0, count(fansOfOther, me));

        info.findViewById(R.id.follow).performClick();
        waitFor(() -> "Following".equals(text(info, R.id.tv_follow)), 10000);
        info.findViewById(R.id.black).performClick();
        waitFor(() -> "Remove".equals(text(info, R.id.tv_black)), 10000);
        assertEquals(1, count("/black/index", me));

        // blocking ends the follow: opened again, the profile shows blocked and not followed
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("uid", uid(other))).setup().get();
        waitFor(() -> name.equals(text(again, R.id.text_username)), 10000);
        assertEquals("Remove", text(again, R.id.tv_black));
        assertEquals("Follow", text(again, R.id.tv_follow));
        assertEquals(0, count(fansOfOther, me));
        again.findViewById(R.id.black).performClick();
        waitFor(() -> "Block".equals(text(again, R.id.tv_black)), 10000);
        assertEquals(0, count("/black/index", me));
    }
}
