/* Stand-in for the LINE login SDK's login future (a sign-in service, not served here): a finished
   login holding its access token. The SDK's obfuscated names are kept because the app calls b_2.g(). */
package jp.line.android.sdk.e;

import jp.line.android.sdk.f.a_2;

public class b_2 {

    private final a_2 accessToken;

    public b_2(a_2 accessToken) {
        if (accessToken == null) {
            throw new IllegalArgumentException("A finished login needs an access token");
        }
        this.accessToken = accessToken;
    }

    /** The access token the login produced. */
    public a_2 g() {
        return accessToken;
    }
}
