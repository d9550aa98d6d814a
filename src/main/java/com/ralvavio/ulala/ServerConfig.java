package com.ralvavio.ulala;

import android.graphics.Typeface;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;

import com.ralvavio.ulala.common.RadioInform;
import com.ralvavio.ulala.database.Gift;

import java.util.ArrayList;
import java.util.List;

/**
 * Server addresses and the values shared at run time. The addresses are settings: they point at
 * this machine (the backend stand-in and the chat server on loopback).
 */
public class ServerConfig {
    public static String apiBase = "http://127.0.0.1:8085";
    public static String xmppHost = "127.0.0.1";
    public static int xmppPort = 5222;
    public static String xmppUser = "localhost";
    public static String clientKey = "ulala-local";
    /** Where the storage SDK uploads (the stand-in's upload endpoint, as main and backup address). */
    public static Zone uploadZone = new Zone(new ServiceAddress(apiBase + "/qiniu/upload"),
            new ServiceAddress(apiBase + "/qiniu/upload"));
    /** UDP DNS server the live broadcast's HappyDNS resolver asks after the system one. */
    public static String dnsServer = "127.0.0.1";

    public static String versionUrl = apiBase + "/version";
    public static String systemMessageUrl = apiBase + "/page/system-message";
    public static String userLevelUrl = apiBase + "/page/user-level";
    public static String taskIncomeUrl = apiBase + "/page/task-income";
    public static String taskDetailUrl = apiBase + "/page/task-detail";
    public static String rechargeHistoryUrl = apiBase + "/page/recharge-history";
    public static String rankListUrl = apiBase + "/page/rank-list";
    public static String inviteFriendUrl = apiBase + "/page/invite-friend";
    public static String igCallbackUrl = apiBase + "/page/ig-callback";
    /** Instagram's sign-in (authorize) page; here the stand-in's page that plays it. */
    public static String instagramAuthorizeUrl = apiBase + "/page/ig-authorize";
    public static String auctionExplainUrl = apiBase + "/page/auction-explain";
    /** The mini game page GameActivity opens. */
    public static String gameUrl = apiBase + "/page/game";

    /** The share channel picked last in the share dialog, null when none. */
    public static String shareTarget;
    public static List<Gift> gifts = new ArrayList<>();
    public static List<RadioInform> radioInforms = new ArrayList<>();
    public static Typeface defaultTypeface;
}
