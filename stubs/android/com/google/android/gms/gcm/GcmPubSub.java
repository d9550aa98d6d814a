/* Stand-in for GCM's topic subscription client (a push service, not served here): subscribe checks
   its arguments and records the topic instead of contacting a server. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GcmPubSub {

    /** Record: every topic subscribed so far, once each, in subscription order. */
    public static final List<String> subscribedTopics =
            Collections.synchronizedList(new ArrayList<String>());

    private static final String TOPIC_PATTERN = "/topics/[a-zA-Z0-9-_.~%]{1,900}";

    private GcmPubSub() {
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty()) {
            throw new IllegalArgumentException("Invalid registration token");
        }
        if (topic == null || !topic.matches(TOPIC_PATTERN)) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        synchronized (subscribedTopics) {
            if (!subscribedTopics.contains(topic)) {
                subscribedTopics.add(topic);
            }
        }
    }
}
