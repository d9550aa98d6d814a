/* Stand-in for the PLDroid player's DNS cache service (a video renderer's network helper, not served
   here): starting only checks the domain names and keeps them; nothing is resolved. */
package com.pili.pldroid.player;

import android.content.Context;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class PLNetworkManager {

    private static final String HOST_NAME_PATTERN =
            "[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*";

    private static PLNetworkManager instance;

    private final List<String> domains = new ArrayList<String>();

    private PLNetworkManager() {
    }

    public static synchronized PLNetworkManager getInstance() {
        if (instance == null) {
            instance = new PLNetworkManager();
        }
        return instance;
    }

    /** Fails on a missing or malformed domain name, leaving the service stopped. */
    public synchronized void startDnsCacheService(Context context, String[] domainNames)
            throws UnknownHostException {
        if (domainNames == null) {
            throw new UnknownHostException("No domains to cache");
        }
        List<String> checked = new ArrayList<String>();
        for (String name : domainNames) {
            if (name == null || !name.trim().matches(HOST_NAME_PATTERN)) {
                throw new UnknownHostException("Invalid domain: " + name);
            }
            checked.add(name.trim());
        }
        domains.clear();
        domains.addAll(checked);
    }

    public synchronized void stopDnsCacheService(Context context) {
        domains.clear();
    }
}
