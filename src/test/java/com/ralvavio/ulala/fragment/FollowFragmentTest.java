package com.ralvavio.ulala.fragment;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.activity.UActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import static com.ralvavio.ulala.TestSupport.call;
import static com.ralvavio.ulala.TestSupport.field;
import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.newHost;
import static com.ralvavio.ulala.TestSupport.newUser;
import static com.ralvavio.ulala.TestSupport.page;
import static com.ralvavio.ulala.TestSupport.signIn;
import static com.ralvavio.ulala.TestSupport.token;
import static com.ralvavio.ulala.TestSupport.uid;
import static com.ralvavio.ulala.TestSupport.unique;
import static com.ralvavio.ulala.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FollowFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void followTabShowsTheLivesOfFollowedUsers() throws Exception {
        String name1 = unique("fol"), name2 = unique("fol");
        JsonObject host1 = newHost(name1, "en", "");
        JsonObject host2 = newHost(name2, "en", "");
        newHost(unique("notfol"), "en", "");
        JsonObject me = newUser("nickName=" + unique("viewer"));
        for (JsonObject host : Arrays.asList(host1, host2)) {
            call("/follower/create?access-token=" + token(me), "userId=" + uid(host));
        }
        signIn(me);
        UActivity main = Robolectric.buildActivity(UActivity.class).setup().get();
        main.findViewById(R.id.tab_follow).performClick();
        RecyclerView list = (RecyclerView) page(main, FollowFragment.class).findViewById(R.id.hot_list);
        waitFor(() -> HotListFragmentTest.names(list).size() == 2, 10000);
        assertTrue(HotListFragmentTest.names(list).containsAll(Arrays.asList(name1, name2)));
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void aLaterPageThatFailsKeepsTheLoadedLives() throws Exception {
        JsonObject me = newUser("nickName=" + unique("viewer"));
        for (int i = 0; i < 21; i++) {
            call("/follower/create?access-token=" + token(me), "userId=" + uid(newHost(unique("fol"), "en", "")));
        }
        signIn(me);
        UActivity main = Robolectric.buildActivity(UActivity.class).setup().get();
        main.findViewById(R.id.tab_follow).performClick();
        View view = page(main, FollowFragment.class);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.hot_list);
        waitFor(() -> list.getAdapter().getItemCount() == 20, 10000);
        Fragment follow = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FollowFragment).findFirst().get();

        // the second page is refused: the first one stays, and scrolling asks again
        call("/test/refuse?path=/living/follow-list", null);
        for (int tries = 0; tries < 2; tries++) {
            list.smoothScrollToPosition(19);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitFor(() -> !field(FollowFragment.class, "loadingMore").getBoolean(follow), 10000);
            assertTrue(view.findViewById(R.id.swipe).isShown());
            list.smoothScrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void followingNobodyShowsTheEmptyViewWhichLeadsToTheHotTab() throws Exception {
        logIn("nickName=" + unique("viewer"));
        UActivity main = Robolectric.buildActivity(UActivity.class).setup().get();
        main.findViewById(R.id.tab_follow).performClick();
        View view = page(main, FollowFragment.class);
        waitFor(() -> view.findViewById(R.id.ll_nodata).isShown(), 10000);
        assertFalse(view.findViewById(R.id.swipe).isShown());

        view.findViewById(R.id.see_hot).performClick();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
