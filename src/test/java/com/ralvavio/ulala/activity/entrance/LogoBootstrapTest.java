package com.ralvavio.ulala.activity.entrance;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.activity.UActivity;
import com.ralvavio.ulala.database.Gift;
import com.ralvavio.ulala.gcm.RegistrationIntentService;
import com.ralvavio.ulala.service.DownloadService;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.xmpp.ConnectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static com.ralvavio.ulala.TestSupport.call;
import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** LogoActivity's start-up work for a user who logged in before. */
@RunWith(RobolectricTestRunner.class)
public class LogoBootstrapTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        AppUtils.saveBoolean(app, "guidance_32", true);
    }

    @Test
    public void storedUserIsBootstrappedThenTheMainScreenOpens() throws Exception {
        long uid = uid(logIn(""));
        AppUtils.getDaoSession(app).getGiftDao().insertOrReplace(new Gift(999, "Gone", "", 1));
        DownloadService downloads = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), downloads.onBind(null));

        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        TestSupport.waitFor(ConnectionManager::isLogin, 20000);
        // basic-info refilled the tables: the old gift is gone
        List<Gift> gifts = AppUtils.getDaoSession(app).getGiftDao().loadAll();
        assertEquals(5, gifts.size());
        assertNull(AppUtils.getDaoSession(app).getGiftDao().load(999L));
        assertEquals(2, AppUtils.getDaoSession(app).getGuardItemDao().count());
        assertFalse(AppUtils.getDaoSession(app).getAdvertiseDao().loadAll().isEmpty());

        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        TestSupport.waitFor(() -> !call("/test/device-token?uid=" + uid, null).get("deviceToken").isJsonNull(), 5000);

        TestSupport.waitFor(() -> new File(AppUtils.getStringPref(app, "shareImgPath")).isFile(), 5000);
        assertEquals(1, AppUtils.getIntPref(app, "shareImgVersion"));

        assertNull(shadowOf(logo).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(UActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
    }
}
