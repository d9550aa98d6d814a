package com.ralvavio.ulala.activity;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.common.DataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.ralvavio.ulala.TestSupport.call;
import static com.ralvavio.ulala.TestSupport.field;
import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.newUser;
import static com.ralvavio.ulala.TestSupport.token;
import static com.ralvavio.ulala.TestSupport.uid;
import static com.ralvavio.ulala.TestSupport.unique;
import static com.ralvavio.ulala.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /** The names on the rows a user list shows. */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    @Test
    public void searchFindsAnotherUserAndFollowsFromTheRowIntoBothLists() throws Exception {
        String name = unique("found");
        JsonObject other = newUser("nickName=" + name);
        JsonObject me = logIn("nickName=" + unique("seeker"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edit_search)).setText(name);
        assertEquals("Search", ((TextView) search.findViewById(R.id.btn_search)).getText().toString());
        search.findViewById(R.id.btn_search).performClick();
        ListView results = (ListView) search.findViewById(R.id.search_list);
        waitFor(() -> names(results).contains(name), 10000);
        assertEquals(1, results.getChildCount());

        results.getChildAt(0).findViewById(R.id.iv_follow).performClick();
        waitFor(() -> call("/follower/follower?access-token=" + token(me), null)
                .getAsJsonArray("list").size() == 1, 10000);

        FollowListActivity follows = Robolectric.buildActivity(FollowListActivity.class).setup().get();
        ListView followList = (ListView) follows.findViewById(R.id.lv_follow);
        waitFor(() -> names(followList).contains(name), 10000);

        FansActivity fans = Robolectric.buildActivity(FansActivity.class,
                new Intent().putExtra("uid", uid(other))).setup().get();
        ListView fanList = (ListView) fans.findViewById(R.id.lv_follow);
        waitFor(() -> names(fanList).size() == 1, 10000);
        assertEquals(me.getAsJsonObject("userInfo").get("nickName").getAsString(), names(fanList).get(0));

        fanList.performItemClick(fanList.getChildAt(0), 0, 0);
        assertEquals(uid(me), shadowOf(fans).getNextStartedActivity().getLongExtra("uid", 0));
    }

    @Test
    public void aFansPageThatFailsToLoadIsAskedForAgain() throws Exception {
        JsonObject star = newUser("nickName=" + unique("star"));
        for (int i = 0; i < 21; i++) {
            call("/follower/create?access-token=" + token(newUser("nickName=" + unique("fan"))), "userId=" + uid(star));
        }
        logIn("nickName=" + unique("seeker"));
        FansActivity fans = Robolectric.buildActivity(FansActivity.class, new Intent().putExtra("uid", uid(star))).setup().get();
        ListView fanList = (ListView) fans.findViewById(R.id.lv_follow);
        waitFor(() -> names(fanList).size() == 20, 10000);

        // the second page finds no network; scrolling to the end again asks for it once more
        String base = ServerConfig.apiBase;
        ServerConfig.apiBase = "http://127.0.0.1:1";
        field(DataService.class, "mInstance").set(null, null);
        try {
            fans.onScrollStateChanged(fanList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            assertEquals(1, fanList.getFooterViewsCount());
            waitFor(() -> fanList.getFooterViewsCount() == 0, 10000);
        } finally {
            ServerConfig.apiBase = base;
            field(DataService.class, "mInstance").set(null, null);
        }
        fans.onScrollStateChanged(fanList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> fanList.getAdapter().getCount() == 21, 10000);
    }

    @Test
    public void anEmptyKeywordClosesTheSearchInsteadOfSearching() throws Exception {
        logIn("nickName=" + unique("seeker"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("Cancel", ((TextView) search.findViewById(R.id.btn_search)).getText().toString());
        search.findViewById(R.id.btn_search).performClick();
        assertTrue(search.isFinishing());
        assertEquals(0, ((ListView) search.findViewById(R.id.search_list)).getCount());
    }
}
