package com.ralvavio.ulala.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.activity.PlayActivityNew;
import com.ralvavio.ulala.activity.UActivity;
import com.ralvavio.ulala.activity.entrance.LogoActivity;
import com.ralvavio.ulala.database.Advertise;
import com.ralvavio.ulala.model.RoomInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.view.AdBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.newHost;
import static com.ralvavio.ulala.TestSupport.page;
import static com.ralvavio.ulala.TestSupport.unique;
import static com.ralvavio.ulala.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HotListFragmentTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /** The names on the rows the list shows now. */
    static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.name);
            if (name != null && name.isShown()) {
                out.add(((TextView) name).getText().toString());
            }
        }
        return out;
    }

    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View n = list.getChildAt(i).findViewById(R.id.name);
            if (n != null && name.equals(((TextView) n).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + name);
    }

    /** A viewer signed in whose hot list shows only the lives in language lang. */
    private void viewerOf(String lang) throws Exception {
        logIn("nickName=" + unique("viewer"));
        AppUtils.saveString(ctx, "liveLanguage", lang);
    }

    @Test
    public void hotListShowsTheLivesUnderTheAdBannerAndATapOpensTheRoom() throws Exception {
        String lang = unique("l");
        String name1 = unique("hot"), name2 = unique("hot");
        newHost(name1, lang, "");
        newHost(name2, lang, "");
        viewerOf(lang);
        // through the start, which fills the ADVERTISE table from the basic data
        AppUtils.saveBoolean(ctx, "guidance_32", true);
        AppUtils.saveInt(ctx, "shareImgVersion", 1);  // the share image is fetched already
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(logo).peekNextStartedActivity() != null;
        }, 15000);
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(UActivity.class.getName(), next.getComponent().getClassName());
        List<Advertise> ads = AppUtils.getDaoSession(ctx).getAdvertiseDao().loadAll();
        assertTrue(ads.size() > 0);

        UActivity main = Robolectric.buildActivity(UActivity.class, next).setup().get();
        RecyclerView list = (RecyclerView) page(main, HotListFragment.class).findViewById(R.id.hot_list);
        waitFor(() -> names(list).size() == 2, 10000);
        assertTrue(names(list).containsAll(Arrays.asList(name1, name2)));
        AdBanner banner = (AdBanner) list.findViewById(R.id.banner);
        assertTrue(banner.isShown());
        assertEquals(ads.size(), ((ViewGroup) banner.getChildAt(1)).getChildCount());

        row(list, name2).findViewById(R.id.big_img).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivityNew.class.getName(), open.getComponent().getClassName());
        assertEquals(name2, ((RoomInfo) open.getSerializableExtra("roomInfo")).getNickName());
    }

    @Test
    public void emptyHotListShowsNoDataUntilTheHotTabRefreshesIt() throws Exception {
        String lang = unique("l");
        viewerOf(lang);
        UActivity main = Robolectric.buildActivity(UActivity.class).setup().get();
        View view = page(main, HotListFragment.class);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.hot_list);
        waitFor(() -> view.findViewById(R.id.nodata).isShown(), 10000);

        String name = unique("hot");
        newHost(name, lang, "");
        main.findViewById(R.id.tab_live).performClick();
        waitFor(() -> names(list).contains(name), 10000);
        assertEquals(View.GONE, view.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        String lang = unique("l");
        List<String> hosts = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            hosts.add(unique("page"));
            newHost(hosts.get(i), lang, "");
        }
        viewerOf(lang);
        UActivity main = Robolectric.buildActivity(UActivity.class).setup().get();
        RecyclerView list = (RecyclerView) page(main, HotListFragment.class).findViewById(R.id.hot_list);
        // the banner row and one page of 20 lives
        waitFor(() -> list.getAdapter().getItemCount() == 21 && !names(list).isEmpty(), 10000);

        list.smoothScrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> list.getAdapter().getItemCount() == 22, 10000);
        list.scrollToPosition(21);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the oldest live comes last, on page 2, which replaces the loading footer once it is in
        waitFor(() -> names(list).contains(hosts.get(0)), 10000);
    }
}
