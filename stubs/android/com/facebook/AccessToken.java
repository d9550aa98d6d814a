/* Stand-in for the Facebook SDK's access token (a sign-in service, not served here): a token string
   and user id, plus the current token of the signed-in account (set by the login stand-in, cleared
   by logOut). */
package com.facebook;

public class AccessToken {

    private static volatile AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
