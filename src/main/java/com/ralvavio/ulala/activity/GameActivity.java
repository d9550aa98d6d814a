/*
 * Hosts a web game in a BridgeWebView that spans the screen width, and links the page and the app
 * through the jsbridge message channel. onCreate inflates the layout, sizes the view, loads the
 * game URL, then calls initWebView. That method installs the bridge client and a silent default
 * handler, registers "js2app" so a "charge" command from the page opens the recharge deep link,
 * and sends a "gamestatus" message to the page.
 */
package com.ralvavio.ulala.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import com.ralvavio.ulala.R;
import com.ralvavio.ulala.ServerConfig;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends AppCompatActivity {

    private BridgeWebView webView;

    private void initWebView() {

        webView.setBackgroundColor(Color.TRANSPARENT);

        // The client is a BridgeWebViewClient bound to this same view, since that client carries
        // the bridge traffic between page and app.
        webView.setWebViewClient(new GameWebViewClient(webView));
        webView.setDefaultHandler(new GameDefaultHandler());
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.registerHandler("js2app", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    String cmd = dataJson.getString("cmd");
                    // Any other cmd is ignored; malformed JSON or a missing "cmd" key throws
                    // JSONException, which is only logged.
                    if ("charge".equals(cmd)) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("uapp://app.example/recharge"));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        webView.callHandler("app2js", " {\"cmd\":\"gamestatus\",\"status\":\"1\"}", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {}

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        webView = (BridgeWebView) findViewById(R.id.webView);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.width = width;
        // Height keeps a 750:439 ratio with integer division, e.g. width 1080 gives 1080*439/750 =
        // 632.
        params.height = width * 439 / 750;
        webView.setLayoutParams(params);
        // The load starts before initWebView registers the handlers.
        webView.loadUrl(ServerConfig.gameUrl);
        initWebView();
    }


    /**
     * Takes bridge messages sent without a handler name, drops them and never calls back.
     */
    static class GameDefaultHandler extends DefaultHandler {
        @Override
        public void handler(String data, CallBackFunction callback) {}
    }

    static class GameWebViewClient extends BridgeWebViewClient {
        public GameWebViewClient(BridgeWebView webView) {
            super(webView);
        }
    }
}
