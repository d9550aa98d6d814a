package com.ralvavio.ulala.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.activity.entrance.LogoActivity;
import com.ralvavio.ulala.database.UserInfo;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.view.LoadingDialog;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.line.android.sdk.LineLogin;

import static com.ralvavio.ulala.TestSupport.call;
import static com.ralvavio.ulala.TestSupport.click;
import static com.ralvavio.ulala.TestSupport.field;
import static com.ralvavio.ulala.TestSupport.inForeground;
import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.read;
import static com.ralvavio.ulala.TestSupport.shown;
import static com.ralvavio.ulala.TestSupport.shownToast;
import static com.ralvavio.ulala.TestSupport.text;
import static com.ralvavio.ulala.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in jobs: phone login, profile completion, and Facebook, LINE and Instagram login. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        inForeground();
    }

    @After
    public void tearDown() {
        LoginManager.accountUserId = null;
        LoginManager.accountToken = null;
        LineLogin.accountToken = null;
    }

    @Test
    public void newPhoneNumberGetsACodeAndOnlyTheRightCodeRegistersIt() throws Exception {
        MobileLoginActivity screen = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        click(screen.findViewById(R.id.select_area));
        Intent pick = shadowOf(screen).getNextStartedActivity();
        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class, pick).setup().get();
        ListView list = (ListView) countries.findViewById(R.id.listview);
        int thailand = 0;
        while (!"Thailand".equals(((Map<?, ?>) list.getAdapter().getItem(thailand)).get("countryName"))) {
            thailand++;
        }
        shadowOf(list).performItemClick(thailand);
        assertTrue(countries.isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("+66", text(screen, R.id.tv_country_code));

        String phone = "8" + (10000000 + new Random().nextInt(89999999));
        ((TextView) screen.findViewById(R.id.et_mobile)).setText(phone);
        TextView send = (TextView) screen.findViewById(R.id.btn_send_code);
        click(send);
        assertFalse(send.isEnabled());
        // the 60 s countdown starts once the backend has sent the code
        waitFor(() -> send.getText().toString().endsWith("(59)"), 5000);
        String code = call("/test/sms-code?countryCode=66&phone=" + phone, null).get("code").getAsString();

        TextView codeInput = (TextView) screen.findViewById(R.id.et_vcode);
        codeInput.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        click(screen.findViewById(R.id.next));
        waitFor(() -> "Wrong verification code".equals(shownToast(screen)), 5000);
        assertFalse(screen.isFinishing());
        assertNull(shown(LoadingDialog.class));
        assertNull(shadowOf(screen).getNextStartedActivity());

        codeInput.setText(code);
        click(screen.findViewById(R.id.next));
        waitFor(screen::isFinishing, 5000);
        assertEquals(FillDataActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        UserInfo user = AppUtils.getDaoSession(app).getUserInfoDao().load(AppUtils.getUid(app));
        assertEquals(phone, user.getPhone());
        assertEquals(66, user.getCountryCode());
        assertNotNull(AppUtils.getAccessToken(app));
    }

    @Test
    public void codeRules() throws Exception {
        String phone = "9" + (10000000 + new Random().nextInt(89999999));
        call("/public/send-code", "countryCode=62&phone=" + phone);
        call("/login", "countryCode=62&phone=" + phone + "&clientType=1&code="
                + call("/test/sms-code?countryCode=62&phone=" + phone, null).get("code").getAsString());

        MobileLoginActivity screen = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        TextView send = (TextView) screen.findViewById(R.id.btn_send_code);
        TextView next = (TextView) screen.findViewById(R.id.next);
        TextView codeInput = (TextView) screen.findViewById(R.id.et_vcode);
        codeInput.setText("1234");
        assertFalse(send.isEnabled() || next.isEnabled());
        ((TextView) screen.findViewById(R.id.et_mobile)).setText(phone);
        assertTrue(send.isEnabled() && next.isEnabled());
        codeInput.setText("123");
        assertFalse(next.isEnabled());
        codeInput.setText("12345");
        assertFalse(next.isEnabled());

        // a number that has an account goes on to the start screen; its code works once
        click(send);
        waitFor(() -> send.getText().toString().endsWith("(59)"), 5000);
        String code = call("/test/sms-code?countryCode=62&phone=" + phone, null).get("code").getAsString();
        codeInput.setText(code);
        click(next);
        waitFor(screen::isFinishing, 5000);
        assertEquals(LogoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        MobileLoginActivity again = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        ((TextView) again.findViewById(R.id.et_mobile)).setText(phone);
        ((TextView) again.findViewById(R.id.et_vcode)).setText(code);
        click(again.findViewById(R.id.next));
        waitFor(() -> "Wrong verification code".equals(shownToast(again)), 5000);
        assertFalse(again.isFinishing());
    }

    @Test
    public void profileCompletionUploadsTheCroppedAvatarAndSavesTheNickname() throws Exception {
        logIn("");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FillDataActivity screen = Robolectric.buildActivity(FillDataActivity.class).setup().get();
        click(screen.findViewById(R.id.avator_placeholder));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // the crop screen writes its square result to the output the app asked for
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.avator).getVisibility());
        waitFor(() -> !"".equals(field(FillDataActivity.class, "headImgKey").get(screen)), 10000);

        ((TextView) screen.findViewById(R.id.nick_name)).setText("Amy");
        click(screen.findViewById(R.id.male));
        click(screen.findViewById(R.id.next));
        waitFor(screen::isFinishing, 5000);
        assertEquals(LogoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        UserInfo user = AppUtils.getDaoSession(app).getUserInfoDao().load(AppUtils.getUid(app));
        assertEquals("Amy", user.getNickName());
        assertEquals(1, user.getSex());
        assertEquals(ServerConfig.apiBase + "/files/" + field(FillDataActivity.class, "headImgKey").get(screen), user.getHeadImgUrl());
    }

    @Test
    public void facebookLoginStoresTheUser() throws Exception {
        LoginManager.accountUserId = "fb" + System.nanoTime();
        LoginManager.accountToken = "fb-token";
        LoginAcitivty screen = Robolectric.buildActivity(LoginAcitivty.class).setup().get();
        screen.findViewById(R.id.ll_agreement).performClick();
        click(screen.findViewById(R.id.btn_facebook));
        assertLoggedIn(screen);
        assertTrue(AppUtils.getUserInfo(app).getIsFacebookBind());
    }

    @Test
    public void lineLoginStoresTheUser() throws Exception {
        LineLogin.accountToken = "line" + System.nanoTime();
        LoginAcitivty screen = Robolectric.buildActivity(LoginAcitivty.class).setup().get();
        click(screen.findViewById(R.id.btn_line));
        assertLoggedIn(screen);
    }

    @Test
    public void instagramLoginComesBackThroughTheWebPage() throws Exception {
        LoginAcitivty screen = Robolectric.buildActivity(LoginAcitivty.class).setup().get();
        click(screen.findViewById(R.id.btn_instagram));
        assertTrue(screen.isFinishing());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        String page = shadowOf(view).getLastLoadedUrl();
        assertTrue(page.startsWith(ServerConfig.instagramAuthorizeUrl + "?"));

        // the user signs in on the page, which sends the browser on to the app's link
        Matcher link = Pattern.compile("url=(balalalive://[^\"]+)").matcher(read(new URL(page + "&username=amy" + System.nanoTime()).openStream()));
        assertTrue(link.find());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1).replace("&amp;", "&"));
        assertTrue(web.isFinishing());
        Intent signedIn = shadowOf(web).getNextStartedActivity();
        assertLoggedIn(Robolectric.buildActivity(LoginAcitivty.class, signedIn).setup().get());

        // the page's code works once: the same link again is refused and the screen stays usable
        LoginAcitivty again = Robolectric.buildActivity(LoginAcitivty.class, signedIn).setup().get();
        waitFor(() -> "Missing oauth type or id".equals(shownToast(again)), 5000);
        assertNull(shown(LoadingDialog.class));
        click(again.findViewById(R.id.ll_agreement));
        assertTrue(((CheckBox) again.findViewById(R.id.checkbox)).isChecked());
    }

    private void assertLoggedIn(LoginAcitivty screen) throws Exception {
        waitFor(screen::isFinishing, 5000);
        assertEquals(LogoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        UserInfo user = AppUtils.getDaoSession(app).getUserInfoDao().load(AppUtils.getUid(app));
        assertNotNull(user);
        assertEquals(user.getUserId(), call("/user-info/index?access-token=" + AppUtils.getAccessToken(app), "")
                .getAsJsonObject("userInfo").get("userId").getAsLong());
    }
}
