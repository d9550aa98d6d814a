/* Stand-in for the LINE login SDK's access token (a sign-in service, not served here). The SDK's
   obfuscated names are kept because the app reads the token as a_2.b. */
package jp.line.android.sdk.f;

public class a_2 {

    /** The access token string. */
    public final String b;

    public a_2(String accessToken) {
        this.b = accessToken;
    }
}
