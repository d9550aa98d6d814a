/* Replacement for JsBridge's handler type (the JsBridge library is not served here): handles a
   message the page sent; the reply, if any, goes through the given function. */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
