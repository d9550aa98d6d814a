/* Replacement for JsBridge's reply callback (the JsBridge library is not served here): receives the
   data a handler on the other side answers with. */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
