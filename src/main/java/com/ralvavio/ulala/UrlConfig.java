package com.ralvavio.ulala;

/**
 * Pages that a "type" link opens in WebActivity.
 */
public class UrlConfig {
    public static final String WEB_URL_TYPE_1 = ServerConfig.apiBase + "/page/type-1";
    public static final String WEB_URL_TYPE_2 = ServerConfig.apiBase + "/page/type-2";
}
