/*
 * Hosts a web game in a BridgeWebView sized from the screen width, with a JavaScript bridge in
 * both directions. The URL reaches onCreate through the arguments set in newInstance and is loaded
 * in initViews after initWebView has configured the view. The page can send a "charge" command
 * that starts an activity for a fixed data URI, and the app sends a game status message while the
 * bridge is being set up. Tapping the background runs the activity's back handling.
 */
package com.ralvavio.ulala.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ralvavio.ulala.R;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GameFragment extends Fragment {
    private String gameUrl;
    private View rootView;
    private ProgressBar progressBar;
    private BridgeWebView webView;

    public GameFragment() {
    }

    /**
     * The URL is stored in the arguments bundle, so onCreate can read it back when the fragment is
     * recreated.
     */
    public static GameFragment newInstance(String gameUrl) {
        GameFragment fragment = new GameFragment();
        Bundle args = new Bundle();
        args.putString("gameUrl", gameUrl);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {
        webView = (BridgeWebView) rootView.findViewById(R.id.webview);
        initWebView();
        //初始化高度
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        params.width = screenWidth;
        // Height keeps a 750:400 ratio to the width: 1080 px wide gives 1080 * 400 / 750 = 576 px,
        // with the multiply done before the integer divide.
        params.height = screenWidth * 400 / 750;

        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.container);
        ViewGroup.LayoutParams containerParams = container.getLayoutParams();
        containerParams.width = screenWidth;
        // The container is given the same size as the web view.
        containerParams.height = params.height;
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        //加载网页
        webView.loadUrl(gameUrl);
        rootView.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception, such as a null activity once detached, is caught and printed
                    // instead of crashing.
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            gameUrl = getArguments().getString("gameUrl");
        }
    }

    private void initWebView() {
        // Colour int 0 is fully transparent ARGB.
        webView.setBackgroundColor(0); // 设置背景色
        webView.setWebViewClient(new GameWebViewClient(webView));
        // Messages from the page that name no registered handler go here and are ignored.
        webView.setDefaultHandler(new NoopBridgeHandler());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // When loading reaches 100 the spinner is hidden and the web view shown.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Expects JSON with a "cmd" field; only "charge" acts. Malformed JSON or a missing "cmd"
        // throws JSONException, which is printed, and the callback is never invoked.
        webView.registerHandler("js2app", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                try {
                    JSONObject json = new JSONObject(data);
                    String cmd = json.getString("cmd");
                    if ("charge".equals(cmd)) {
                        Intent intent = new Intent();
                        // The intent names only a data URI, so the system resolves it to whatever
                        // activity handles that URI.
                        intent.setData(Uri.parse("uapp://shop.example/recharge"));
                        getActivity().startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Sends a game status message to the page's "app2js" handler; the reply is ignored.
        webView.callHandler("app2js", " {\"cmd\":\"gamestatus\",\"status\":\"1\"}", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout and web view are created on the first call only; later calls reuse them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_game, container, false);
            initViews();
        }
        return rootView;
    }

    static class GameWebViewClient extends BridgeWebViewClient {
        public GameWebViewClient(BridgeWebView webView) {
            super(webView);
        }
    }

    /**
     * Used as the default handler so unmatched bridge messages get no response.
     */
    static class NoopBridgeHandler extends DefaultHandler {
        @Override
        public void handler(String data, CallBackFunction callback) {
            // do nothing
        }

    }
}
