/* Replacement for JsBridge's default handler (the JsBridge library is not served here): used for
   page messages that name no registered handler. It answers with no data, so a page waiting for a
   reply is not left hanging. */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack(null);
        }
    }
}
