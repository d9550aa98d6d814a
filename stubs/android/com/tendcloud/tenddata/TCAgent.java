/* Stand-in for the TalkingData analytics agent (an analytics service, not served here): each call
   is only logged and recorded in calls, nothing is sent. */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TCAgent {

    /** Record: every call in order, as "init", "onPageStart|page", "onPageEnd|page" or "onEvent|id|label". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private TCAgent() {
    }

    public static void init(Context context) {
        record("init");
    }

    public static void onPageStart(Context context, String pageName) {
        record("onPageStart|" + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        record("onPageEnd|" + pageName);
    }

    public static void onEvent(Context context, String eventId, String eventLabel) {
        record("onEvent|" + eventId + "|" + eventLabel);
    }

    private static void record(String call) {
        calls.add(call);
        Log.d("TCAgent", call);
    }
}
