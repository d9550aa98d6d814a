package com.ralvavio.ulala.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.activity.CelebrityActivity;
import com.ralvavio.ulala.activity.LiveCategoryActivity;
import com.ralvavio.ulala.activity.PlayActivityNew;
import com.ralvavio.ulala.activity.SearchActivity;
import com.ralvavio.ulala.activity.UActivity;
import com.ralvavio.ulala.model.RoomInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import static com.ralvavio.ulala.TestSupport.RANDOM;
import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.newHost;
import static com.ralvavio.ulala.TestSupport.newUser;
import static com.ralvavio.ulala.TestSupport.page;
import static com.ralvavio.ulala.TestSupport.startLive;
import static com.ralvavio.ulala.TestSupport.unique;
import static com.ralvavio.ulala.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ExplorFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /** The explore group titled title. */
    static ViewGroup group(ViewGroup container, String title) {
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup g = (ViewGroup) container.getChildAt(i);
            if (title.equals(((TextView) g.findViewById(R.id.title)).getText().toString())) {
                return g;
            }
        }
        return null;
    }

    /** The child of the group's row list showing text in view id. */
    static View item(ViewGroup group, int id, String text) {
        RecyclerView row = (RecyclerView) group.findViewById(R.id.recyclerView);
        for (int i = 0; i < row.getChildCount(); i++) {
            View v = id == 0 ? row.getChildAt(i) : row.getChildAt(i).findViewById(id);
            if (text.equals(((TextView) v).getText().toString())) {
                return row.getChildAt(i);
            }
        }
        return null;
    }

    /** Like item, scrolling the group's row along until the item is laid out. */
    static View itemScrolled(ViewGroup group, String text) {
        RecyclerView row = (RecyclerView) group.findViewById(R.id.recyclerView);
        for (int p = 0; p < row.getAdapter().getItemCount(); p++) {
            row.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View v = item(group, 0, text);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no item " + text);
    }

    @Test
    public void exploreShowsGroupsAndOpensLanguagesCelebritiesRoomsAndSearch() throws Exception {
        String lang = unique("x");
        String name1 = unique("exp"), star = unique("star");
        newHost(name1, lang, "");
        newHost(star, lang, "&isStar=1");
        logIn("nickName=" + unique("viewer"));
        UActivity main = Robolectric.buildActivity(UActivity.class).setup().get();
        main.findViewById(R.id.tab_explore).performClick();
        ViewGroup container = (ViewGroup) page(main, ExplorFragment.class).findViewById(R.id.container);
        waitFor(() -> group(container, "Celebrities") != null
                && item(group(container, "Celebrities"), R.id.name, star) != null, 10000);
        assertTrue(item(group(container, "New"), R.id.name, name1) != null);

        // a room opens the room screen
        item(group(container, "New"), R.id.name, name1).findViewById(R.id.img).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals(name1, ((RoomInfo) next.getSerializableExtra("roomInfo")).getNickName());

        // a language opens the lives in that language
        itemScrolled(group(container, "Languages"), lang).performClick();
        next = shadowOf(main).getNextStartedActivity();
        LiveCategoryActivity category = Robolectric.buildActivity(LiveCategoryActivity.class, next).setup().get();
        assertEquals(lang, ((TextView) category.findViewById(R.id.title)).getText().toString());
        RecyclerView list = (RecyclerView) category.findViewById(R.id.hot_list);
        waitFor(() -> HotListFragmentTest.names(list).size() == 2, 10000);
        assertTrue(HotListFragmentTest.names(list).containsAll(Arrays.asList(name1, star)));

        // "more" of the celebrities opens their lives
        group(container, "Celebrities").findViewById(R.id.more).performClick();
        next = shadowOf(main).getNextStartedActivity();
        CelebrityActivity celebrities = Robolectric.buildActivity(CelebrityActivity.class, next).setup().get();
        assertEquals("Celebrities", ((TextView) celebrities.findViewById(R.id.title)).getText().toString());
        RecyclerView stars = (RecyclerView) celebrities.findViewById(R.id.hot_list);
        waitFor(() -> HotListFragmentTest.names(stars).contains(star), 10000);

        main.findViewById(R.id.tab_explore).performClick();
        page(main, ExplorFragment.class).findViewById(R.id.edit_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the add button opens the invite page in the app's language
        page(main, ExplorFragment.class).findViewById(R.id.btn_add).performClick();
        Uri invite = Uri.parse(shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        assertEquals(main.getLocaleLanguage(), invite.getQueryParameter("lang"));
    }

    @Test
    public void nearbyGroupAndCategoryShowTheDistanceFromTheReportedLocation() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // a spot far from every other live
        double lat = -60 - RANDOM.nextInt(20), lng = -170 + RANDOM.nextInt(20);
        String name = unique("near");
        startLive(newUser("nickName=" + name), "title=near&lat=" + lat + "&lng=" + lng);
        logIn("nickName=" + unique("viewer"));
        UActivity main = Robolectric.buildActivity(UActivity.class).setup().get();
        main.findViewById(R.id.tab_explore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = (ViewGroup) page(main, ExplorFragment.class).findViewById(R.id.container);

        // the loads of opening the tab are answered before the location comes
        waitFor(() -> group(container, "Nearby") != null, 10000);
        long settle = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settle, 2000);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat + 0.1);
        here.setLongitude(lng);
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(here);
        waitFor(() -> group(container, "Nearby") != null
                && item(group(container, "Nearby"), R.id.distance, "11.1km") != null, 10000);
        View row = item(group(container, "Nearby"), R.id.distance, "11.1km");
        assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.location).getVisibility());

        // its "more" lists the nearby lives with their distances, and a tap opens the room
        group(container, "Nearby").findViewById(R.id.more).performClick();
        LiveCategoryActivity category = Robolectric.buildActivity(LiveCategoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) category.findViewById(R.id.hot_list);
        // its first load, sent before any location, is answered before the location comes
        waitFor(() -> !HotListFragmentTest.names(list).isEmpty(), 10000);
        shadowOf(lm).simulateLocation(here);
        waitFor(() -> HotListFragmentTest.names(list).contains(name)
                && "11.1km".equals(((TextView) HotListFragmentTest.row(list, name).findViewById(R.id.addr)).getText().toString()), 10000);
        HotListFragmentTest.row(list, name).findViewById(R.id.big_img).performClick();
        Intent open = shadowOf(category).getNextStartedActivity();
        assertEquals(PlayActivityNew.class.getName(), open.getComponent().getClassName());
        assertEquals(name, ((RoomInfo) open.getSerializableExtra("roomInfo")).getNickName());
    }
}
