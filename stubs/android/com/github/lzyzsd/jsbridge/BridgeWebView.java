/* Replacement for JsBridge's BridgeWebView (the JsBridge library is not served here): a WebView that
   exchanges messages with its page. When a page has loaded, a script installs
   window.WebViewJavascriptBridge (registerHandler, callHandler, send, init) in it and fires the
   "WebViewJavascriptBridgeReady" event. Page to app: the script posts JSON messages to the
   NativeEndpoint JavaScript interface (API 17 and up), which runs the registered handler, or the
   default handler, on the main thread. App to page: callHandler evaluates a call into the script;
   messages sent before the page has the script are queued until it has loaded. Replies travel back
   the same way, matched by callback id. */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    private static final String TAG = "BridgeWebView";
    private static final String NATIVE_INTERFACE = "JsBridgeNative";
    private static final String BRIDGE_SCRIPT = ""
            + "(function () {\n"
            + "  if (window.WebViewJavascriptBridge) { return; }\n"
            + "  var handlers = {}, replies = {}, nextId = 1, defaultHandler = null;\n"
            + "  function post(message) {\n"
            + "    window." + NATIVE_INTERFACE + ".postMessage(JSON.stringify(message));\n"
            + "  }\n"
            + "  function send(handlerName, data, onReply) {\n"
            + "    var message = { data: data };\n"
            + "    if (handlerName) { message.handlerName = handlerName; }\n"
            + "    if (onReply) {\n"
            + "      var id = 'js_' + (nextId++);\n"
            + "      replies[id] = onReply;\n"
            + "      message.callbackId = id;\n"
            + "    }\n"
            + "    post(message);\n"
            + "  }\n"
            + "  window.WebViewJavascriptBridge = {\n"
            + "    init: function (handler) { defaultHandler = handler; },\n"
            + "    registerHandler: function (name, handler) { handlers[name] = handler; },\n"
            + "    callHandler: function (name, data, onReply) { send(name, data, onReply); },\n"
            + "    send: function (data, onReply) { send(null, data, onReply); },\n"
            + "    _handleMessageFromNative: function (json) {\n"
            + "      var message = JSON.parse(json);\n"
            + "      if (message.responseId) {\n"
            + "        var onReply = replies[message.responseId];\n"
            + "        delete replies[message.responseId];\n"
            + "        if (onReply) { onReply(message.responseData); }\n"
            + "        return;\n"
            + "      }\n"
            + "      var reply = function (data) {\n"
            + "        if (message.callbackId) {\n"
            + "          post({ responseId: message.callbackId, responseData: data });\n"
            + "        }\n"
            + "      };\n"
            + "      var handler = (message.handlerName && handlers[message.handlerName]) || defaultHandler;\n"
            + "      if (handler) { handler(message.data, reply); }\n"
            + "    }\n"
            + "  };\n"
            + "  var ready = document.createEvent('Events');\n"
            + "  ready.initEvent('WebViewJavascriptBridgeReady', false, false);\n"
            + "  document.dispatchEvent(ready);\n"
            + "})();";

    /** The object the page's script posts its messages to. */
    public static final class NativeEndpoint {
        private final BridgeWebView webView;

        NativeEndpoint(BridgeWebView webView) {
            this.webView = webView;
        }

        /** Called by the page's script, on a WebView thread, with one JSON message. */
        @JavascriptInterface
        public void postMessage(final String json) {
            webView.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.receive(json);
                }
            });
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> replyCallbacks = new HashMap<String, CallBackFunction>();
    private volatile BridgeHandler defaultHandler = new DefaultHandler();
    /** Messages waiting for the page to load; null while the page has the bridge script. */
    private List<JSONObject> queuedMessages = new ArrayList<JSONObject>();
    private long nextCallbackId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 17) {
            addJavascriptInterface(new NativeEndpoint(this), NATIVE_INTERFACE);
        } else {
            Log.w(TAG, "Messages from the page need API 17 or later");
        }
        setWebViewClient(new BridgeWebViewClient(this));
    }

    /** Runs the handler for page messages with this name; a null handler removes it. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        synchronized (handlers) {
            if (handler == null) {
                handlers.remove(handlerName);
            } else {
                handlers.put(handlerName, handler);
            }
        }
    }

    /** Runs the handler for page messages that name no registered handler. */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Sends data to the page's handler of this name; its reply, if any, goes to callBack. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId;
                synchronized (replyCallbacks) {
                    callbackId = "java_" + (++nextCallbackId);
                    replyCallbacks.put(callbackId, callBack);
                }
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Cannot build the bridge message", e);
        }
        send(message);
    }

    /** A new page is loading: it has no bridge script until it has loaded. */
    void onPageStarted() {
        if (queuedMessages == null) {
            queuedMessages = new ArrayList<JSONObject>();
        }
    }

    /** The page has loaded: install the bridge script and send the queued messages. */
    void onPageLoaded() {
        runScript(BRIDGE_SCRIPT);
        List<JSONObject> queued = queuedMessages;
        queuedMessages = null;
        if (queued != null) {
            for (JSONObject message : queued) {
                dispatch(message);
            }
        }
    }

    private void send(final JSONObject message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    send(message);
                }
            });
            return;
        }
        if (queuedMessages != null) {
            queuedMessages.add(message);
        } else {
            dispatch(message);
        }
    }

    private void dispatch(JSONObject message) {
        runScript("WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");");
    }

    private void runScript(String script) {
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    private void receive(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            Log.w(TAG, "Dropped a malformed message from the page: " + json);
            return;
        }
        String responseId = stringOf(message, "responseId");
        if (responseId != null) {
            CallBackFunction callBack;
            synchronized (replyCallbacks) {
                callBack = replyCallbacks.remove(responseId);
            }
            if (callBack != null) {
                callBack.onCallBack(stringOf(message, "responseData"));
            }
            return;
        }
        final String callbackId = stringOf(message, "callbackId");
        CallBackFunction reply = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    throw new IllegalArgumentException("Cannot build the bridge reply", e);
                }
                send(response);
            }
        };
        String handlerName = stringOf(message, "handlerName");
        BridgeHandler handler = null;
        if (handlerName != null) {
            synchronized (handlers) {
                handler = handlers.get(handlerName);
            }
        }
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            handler.handler(stringOf(message, "data"), reply);
        }
    }

    /** The value as a string (objects as JSON text), or null when missing or JSON null. */
    private static String stringOf(JSONObject message, String key) {
        Object value = message.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}
