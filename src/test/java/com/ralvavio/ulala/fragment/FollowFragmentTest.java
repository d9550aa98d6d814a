package com.ralvavio.ulala.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.activity.BrowseSupport;
import com.ralvavio.ulala.activity.UActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FollowFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void followTabShowsTheLivesOfFollowedUsers() throws Exception {
        String name1 = BrowseSupport.unique("fol"), name2 = BrowseSupport.unique("fol");
        JsonObject host1 = BrowseSupport.newHost(name1, "en", "");
        JsonObject host2 = BrowseSupport.newHost(name2, "en", "");
        BrowseSupport.newHost(BrowseSupport.unique("notfol"), "en", "");
        JsonObject me = BrowseSupport.newUser(BrowseSupport.unique("viewer"), "");
        for (JsonObject host : Arrays.asList(host1, host2)) {
            BrowseSupport.call("/follower/create?access-token=" + BrowseSupport.token(me), "userId=" + BrowseSupport.uid(host));
        }
        BrowseSupport.signIn(me);
        UActivity main = Robolectric.buildActivity(UActivity.class).setup().get();
        main.findViewById(R.id.tab_follow).performClick();
        RecyclerView list = (RecyclerView) HotListFragmentTest.tab(main, FollowFragment.class).getView().findViewById(R.id.hot_list);
        TestSupport.waitFor(() -> HotListFragmentTest.names(list).size() == 2, 10000);
        assertTrue(HotListFragmentTest.names(list).containsAll(Arrays.asList(name1, name2)));
    }

    @Test
    public void followingNobodyShowsTheEmptyViewWhichLeadsToTheHotTab() throws Exception {
        BrowseSupport.signIn(BrowseSupport.newUser(BrowseSupport.unique("viewer"), ""));
        UActivity main = Robolectric.buildActivity(UActivity.class).setup().get();
        main.findViewById(R.id.tab_follow).performClick();
        View view = HotListFragmentTest.tab(main, FollowFragment.class).getView();
        TestSupport.waitFor(() -> view.findViewById(R.id.ll_nodata).isShown(), 10000);
        assertFalse(view.findViewById(R.id.swipe).isShown());

        view.findViewById(R.id.see_hot).performClick();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
