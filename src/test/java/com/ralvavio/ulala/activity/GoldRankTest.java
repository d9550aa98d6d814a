package com.ralvavio.ulala.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import static com.ralvavio.ulala.TestSupport.text;
import static com.ralvavio.ulala.TestSupport.token;
import static com.ralvavio.ulala.TestSupport.uid;
import static com.ralvavio.ulala.TestSupport.unique;
import static com.ralvavio.ulala.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GoldRankTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void goldRankingListsTheSendersByGoldGivenTodayOrInAll() throws Exception {
        JsonObject host = newUser("nickName=" + unique("host"));
        String small = unique("small"), big = unique("big");
        JsonObject smallGiver = newUser("nickName=" + small + "&diamondTotal=100");
        JsonObject bigGiver = newUser("nickName=" + big + "&diamondTotal=100");
        call("/gift/send-gift?access-token=" + token(smallGiver), "giftId=2&giftTotal=1&toUid=" + uid(host));
        call("/gift/send-gift?access-token=" + token(bigGiver), "giftId=3&giftTotal=1&toUid=" + uid(host));
        call("/test/date?uid=" + uid(host) + "&giftAt=" + (System.currentTimeMillis() - 2 * 86400000L), null); // the big one, two days ago
        logIn("nickName=" + unique("viewer"));

        BalalaGoldActivity rank = Robolectric.buildActivity(BalalaGoldActivity.class,
                new Intent().putExtra("uid", uid(host))).setup().get();
        RecyclerView list = (RecyclerView) rank.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == 1 && "60".equals(((TextView) rank.findViewById(R.id.tv_gold_num)).getText().toString()), 10000);
        assertEquals(small, text(list.getChildAt(0), R.id.name_no1));
        rank.findViewById(R.id.rank_total).performClick();
        waitFor(() -> list.getChildCount() == 2, 10000);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals(big, text(first, R.id.name_no1));
        assertEquals("50", text(first, R.id.num_no1));
        assertEquals("No.2", text(second, R.id.rank));
        assertEquals(small, text(second, R.id.name));
        assertEquals("10", text(second, R.id.num));

        second.performClick();
        assertEquals(uid(smallGiver), shadowOf(rank).getNextStartedActivity().getLongExtra("uid", 0));
    }
}
