package com.ralvavio.ulala.common;

import android.app.Application;
import android.content.Intent;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.activity.LoginAcitivty;
import com.ralvavio.ulala.activity.MobileLoginActivity;
import com.ralvavio.ulala.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import retrofit.RetrofitError;

import static com.ralvavio.ulala.TestSupport.inForeground;
import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.shownToast;
import static com.ralvavio.ulala.TestSupport.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session token the calls carry, and what a refused or failed call does. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCallbackTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void theStoredTokenIsSentAndOtherFailuresReachOnError() throws Exception {
        String token = token(logIn(""));
        AtomicReference<Object> answer = new AtomicReference<>();
        DataService.getInstance(app).getAuthStatus(new ServiceCallback<AuthStatus>() {
            @Override
            public void onFinished(AuthStatus status) {
                answer.set(status);
            }
        });
        TestSupport.waitFor(() -> answer.get() != null, 5000);
        assertEquals(0, ((AuthStatus) answer.get()).getErrCode());

        String base = ServerConfig.apiBase;
        ServerConfig.apiBase = "http://127.0.0.1:1";
        try {
            TestSupport.resetStatics();
            DataService.getInstance(app).getAuthStatus(new ServiceCallback<AuthStatus>() {
                @Override
                public void onError(RetrofitError error) {
                    answer.set(error);
                }
            });
            TestSupport.waitFor(() -> answer.get() instanceof RetrofitError, 5000);
        } finally {
            ServerConfig.apiBase = base;
        }
        assertEquals(RetrofitError.Kind.NETWORK, ((RetrofitError) answer.get()).getKind());
        assertEquals(token, AppUtils.getAccessToken(app));
    }

    @Test
    public void anUnknownTokenIsDroppedAndTheLoginScreenOpens() throws Exception {
        inForeground();
        AppUtils.saveAccessToken(app, "not-a-session");
        MobileLoginActivity open = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        AtomicReference<Object> answer = new AtomicReference<>();
        DataService.getInstance(app).getAuthStatus(new ServiceCallback<AuthStatus>() {
            @Override
            public void onFinished(AuthStatus status) {
                answer.set(status);
            }

            @Override
            public void onError(RetrofitError error) {
                answer.set(error);
            }
        });
        TestSupport.waitFor(() -> AppUtils.getAccessToken(app) == null, 5000);
        assertEquals(app.getString(R.string.msg_401), shownToast(app));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginAcitivty.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        TestSupport.waitFor(open::isFinishing, 5000);
        assertNull(answer.get());
    }
}
