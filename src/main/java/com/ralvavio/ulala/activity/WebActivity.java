/*
 * Hosts an in-app WebView page and decides what happens to each link it opens. readIntent runs
 * first and sets url, clearCache and trustedHost. initViews then installs a client that sends
 * every navigation to handleUrl and records pageHost each time a page starts. handleUrl either
 * consumes a link (deep links, the share dialog, the sign-in hand-off, message and dial intents)
 * or loads it in the view. JavaScript can call bridge methods on this activity under the name
 * "balalalive". getCurrUser returns the access token only while the page host equals the host of
 * the URL the activity opened with.
 */
package com.ralvavio.ulala.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.ralvavio.ulala.UApp;
import com.ralvavio.ulala.UrlConfig;
import com.ralvavio.ulala.util.AppUtils;
import com.ralvavio.ulala.util.Md5Util;
import com.ralvavio.ulala.view.ProgressWebView;
import com.ralvavio.ulala.view.ShareDialog2;

public class WebActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView;
	private ProgressWebView webView;
	private String url = "";
	private boolean clearCache;
	private ImageView closeButton;
	private String trustedHost;
	/**
	 * Volatile because the UI thread writes it, while the bridge methods that read it run on the
	 * WebView's JavaScript thread.
	 */
	private volatile String pageHost;

	/**
	 * The extras set here are read back by readIntent.
	 */
	public static void start(Context context, String url, boolean clearCache) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("clearCache", clearCache);
		context.startActivity(intent);
	}

	private boolean handleUrl(WebView view, String newUrl) {
		boolean handled = false;
		Uri uri = Uri.parse(newUrl);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme != null && host != null) {
			Log.d(className, "shouldOverrideUrlLoading: url = " + newUrl + ",path = " + uri.getPath());
			// The "uapp" scheme with that exact host: for /invite_friend, the content parameter is
			// Base64-decoded after spaces are turned back into '+', because query decoding turns
			// '+' into space. Any other path is sent out as an implicit intent carrying the URI.
			if ("uapp".equals(scheme) && "app.example".equals(host)) {
				handled = true;
				if (uri.getPath().equals("/invite_friend")) {
					showShareDialog(new String(Base64.decode(uri.getQueryParameter("content").replace(" ", "+"), Base64.DEFAULT)));
				} else {
					Intent localIntent = new Intent();
					localIntent.setData(uri);
					startActivity(localIntent);
				}
			} else if (scheme.equals("balalalive")) {
				if (host.equals("auth")) {
					String type = uri.getQueryParameter("type");
					String token = uri.getQueryParameter("token");

					// The auth link counts as handled even when the host check below fails, so it
					// is never loaded in the view.
					handled = true;
					// only the sign-in callback's own server hands out the sign-in link
					if (Uri.parse(ServerConfig.igCallbackUrl).getHost().equals(pageHost)) {
						Intent loginIntent = new Intent(this, LoginAcitivty.class);
						loginIntent.putExtra("accessToken", token);
						startActivity(loginIntent);

						finish();
					}
				}
			} else {
				// Any other link with a scheme and host is loaded here. pageHost is updated before
				// the load, and the close button appears once the user has navigated away from the
				// first page.
				String lowerUrl = newUrl.toLowerCase();
				if (lowerUrl.startsWith("sms:") || lowerUrl.startsWith("smsto:") || lowerUrl.startsWith("mms:") || lowerUrl.startsWith("mmsto:") || lowerUrl.startsWith("mailto:")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl)));
					handled = true;
				} else if (lowerUrl.startsWith("tel:")) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(newUrl)));
					handled = true;
				} else {
					pageHost = host;
					view.loadUrl(newUrl);
					closeButton.setVisibility(View.VISIBLE);
				}
			}
		}
		return handled;
	}

	/**
	 * A data URI whose type parameter is 1 or 2 replaces the url extra with a preset URL; any
	 * other value keeps the extra. trustedHost is taken afterwards, so it is the host of the URL
	 * actually opened.
	 */
	private void readIntent() {
		url = getIntent().getStringExtra("url");
		clearCache = getIntent().getBooleanExtra("clearCache", false);
		if (getIntent().getData() != null) {
			String type = getIntent().getData().getQueryParameter("type");
			if (!TextUtils.isEmpty(type)) {
				try {
					int typeCode = AppUtils.parseIntSafe(type);
					switch (typeCode) {
						case 1:
							url = UrlConfig.WEB_URL_TYPE_1;
							break;
						case 2:
							url = UrlConfig.WEB_URL_TYPE_2;
							break;
					}
				} catch (Exception e) {

				}
			}
		}
		trustedHost = url == null ? null : Uri.parse(url).getHost();
	}

	/**
	 * shouldOverrideUrlLoading always returns true, so the WebView never navigates on its own and
	 * handleUrl does every load. If handleUrl consumes the starting URL, the activity finishes
	 * without showing a page.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void initViews() {
		trackEvent("浏览器页面初始化", "浏览器页面初始化");
		titleView = (TextView) findViewById(R.id.title_tv);
		closeButton = (ImageView) findViewById(R.id.close);
		webView = (ProgressWebView) findViewById(R.id.webview);
		webView.addJavascriptInterface(this, "balalalive");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				handleUrl(view, url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				pageHost = url == null ? null : Uri.parse(url).getHost();
			}
		});
		// Clears the cache and also turns caching off for this session.
		if (clearCache) {
			webView.clearCache(true);
			clearWebCache();
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}

		if (handleUrl(webView, url)) {
			finish();
		} else {
			webView.setListeners(new ProgressWebView.TitleListener() {
				@Override
				public void onTitle(final String title) {
					setTitle(title);
				}
			});

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.loadUrl(url);
			closeButton.setVisibility(View.INVISIBLE);
			findViewById(R.id.refresh).setOnClickListener(this);
		}
	}

	public void clearWebCache() {
		try {
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
			webView.clearCache(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Steps back through the WebView's history before leaving the activity.
	 */
	@Override
	public void back(View v) {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.back(v);
		}
	}

	public void close(View v) {
		finish();
	}


	@JavascriptInterface
	public String getAppName() {
		return UApp.getInstance().getString(R.string.app_name);
	}

	@JavascriptInterface
	public String getChannel() {
		return AppUtils.getManifestMetaData(UApp.getInstance(), "UMENG_CHANNEL");
	}

	/**
	 * With trustedHost "a.example" and the page now on "b.example", this returns null instead of
	 * the token.
	 */
	@JavascriptInterface
	public String getCurrUser() {
		if (trustedHost == null || !trustedHost.equals(pageHost)) {
			return null;
		}
		return AppUtils.getAccessToken(this);
	}

	@JavascriptInterface
	public String getDeviceToken() {
		return AppUtils.getDeviceId();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.refresh:
				// Reloads through the page's own JavaScript instead of calling reload on the view.
				webView.loadUrl("javascript:window.location.reload( true )");
				break;
			case R.id.back_ll: {
				trackEvent("浏览器页面退出", "浏览器页面退出");
				finish();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntent();
		setContentView(R.layout.activity_web);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.setListeners(null);
		webView = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();

		trackPageStart(this, "跳转web页面");
	}

	@Override
	protected void onStop() {
		super.onStop();
		trackPageEnd(this, "跳转web页面");
	}

	/**
	 * Can be called from the JavaScript thread, so the text is set on the UI thread; the native
	 * title listener calls it too.
	 */
	@JavascriptInterface
	public void setTitle(final String title) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					titleView.setText(title);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void showShareDialog(final String title) {
		new ShareDialog2(this, new ShareDialog2.ShareCallback() {
			@Override
			public void onShareText(String url) {
				shareLink(url);
			}
		}, title, null).show();
	}


	/**
	 * Returns the MD5 of osType followed by the device id.
	 */
	@JavascriptInterface
	public String signature(final String osType) {
		return Md5Util.md5(osType + AppUtils.getDeviceId());
	}
}
