package com.ralvavio.ulala.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.TestSupport;
import com.ralvavio.ulala.UrlConfig;
import com.ralvavio.ulala.fragment.HotListFragment;
import com.ralvavio.ulala.view.ShareDialog2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;

import static com.ralvavio.ulala.TestSupport.logIn;
import static com.ralvavio.ulala.TestSupport.page;
import static com.ralvavio.ulala.TestSupport.read;
import static com.ralvavio.ulala.TestSupport.token;
import static com.ralvavio.ulala.TestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /** The title of the page the stand-in serves at url. */
    private static String pageTitle(String url) throws Exception {
        String html = read(new URL(url).openStream());
        return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
    }

    @Test
    public void theRankingPageOfTheHotTabOpensWithItsTitle() throws Exception {
        JsonObject me = logIn("nickName=" + unique("web"));
        UActivity main = Robolectric.buildActivity(UActivity.class).setup().get();
        page(main, HotListFragment.class).findViewById(R.id.iv_top20).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(view);
        String url = ServerConfig.rankListUrl + "?access-token=" + token(me);
        assertEquals(url, shadow.getLastLoadedUrl());
        // the renderer reports the title of the page it loaded
        shadow.getWebChromeClient().onReceivedTitle(view, pageTitle(url));
        assertEquals("Ranking", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());

        // the page's script sees the app through its interface
        WebActivity js = (WebActivity) shadow.getJavascriptInterface("balalalive");
        assertSame(web, js);
        assertEquals(token(me), js.getCurrUser());

        web.findViewById(R.id.back_ll).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void appLinksInAPageAreHandledByTheApp() throws Exception {
        logIn("nickName=" + unique("web"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().setData(Uri.parse("uapp://app.example/web?type=1"))).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals(UrlConfig.WEB_URL_TYPE_1, shadowOf(view).getLastLoadedUrl());

        String profile = "uapp://app.example/user?uid=42";
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, profile);
        assertEquals(Uri.parse(profile), shadowOf(web).getNextStartedActivity().getData());

        String content = Base64.encodeToString("Join me on Ulala".getBytes("UTF-8"), Base64.DEFAULT);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "uapp://app.example/invite_friend?content=" + Uri.encode(content));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog2);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).performItemClick(null, 0, 0); // Facebook
        ShareLinkContent shared = (ShareLinkContent) ShareDialog.sharedContents.get(ShareDialog.sharedContents.size() - 1);
        assertEquals("Join me on Ulala", shared.getContentUrl().toString());

        // a page of another host can't sign the user in; a page of the app's server can
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "balalalive://auth?type=instagram&token=abc");
        assertNull(shadowOf(web).getNextStartedActivity());
        assertFalse(web.isFinishing());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, UrlConfig.WEB_URL_TYPE_1);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "balalalive://auth?type=instagram&token=abc");
        Intent login = shadowOf(web).getNextStartedActivity();
        assertEquals(LoginAcitivty.class.getName(), login.getComponent().getClassName());
        assertEquals("abc", login.getStringExtra("accessToken"));
        assertTrue(web.isFinishing());
    }
}
