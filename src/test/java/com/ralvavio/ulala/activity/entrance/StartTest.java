package com.ralvavio.ulala.activity.entrance;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.activity.LoginAcitivty;
import com.ralvavio.ulala.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void firstStartShowsTheGuideThenTheLoginScreen() {
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(GuidanceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(logo.isFinishing());

        GuidanceActivity guide = Robolectric.buildActivity(GuidanceActivity.class, next).setup().get();
        View start = guide.findViewById(R.id.btn_start);
        assertEquals(View.GONE, start.getVisibility());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppUtils.getBooleanPref(RuntimeEnvironment.getApplication(), "guidance_32"));

        logo = Robolectric.buildActivity(LogoActivity.class, next).setup().get();
        next = shadowOf(logo).getNextStartedActivity();
        assertEquals(LoginAcitivty.class.getName(), next.getComponent().getClassName());

        LoginAcitivty login = Robolectric.buildActivity(LoginAcitivty.class, next).setup().get();
        assertTrue(login.findViewById(R.id.checkbox).isShown());
        assertTrue(login.findViewById(R.id.btn_facebook).isShown());
        assertTrue(login.findViewById(R.id.btn_mobile).isShown());
    }

    @Test
    public void loginButtonsWaitForTheAgreement() {
        AppUtils.saveBoolean(RuntimeEnvironment.getApplication(), "guidance_32", true);
        LoginAcitivty login = Robolectric.buildActivity(LoginAcitivty.class).setup().get();
        login.findViewById(R.id.btn_mobile).performClick();
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.ll_agreement).performClick();
        login.findViewById(R.id.btn_mobile).performClick();
        assertEquals("com.ralvavio.ulala.activity.MobileLoginActivity",
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
