/* Stand-in for the LINE login SDK's login call (a sign-in service, not served here): the LINE
   account that logs in is a setting; with none set the login fails. */
package jp.line.android.sdk;

import android.app.Activity;

import jp.line.android.sdk.e.b_2;
import jp.line.android.sdk.f.a_2;

public class LineLogin {

    /** Access token of the LINE account that logs in; null means no account. */
    public static String accountToken;

    public static b_2 login(Activity activity) throws Exception {
        if (accountToken == null) {
            throw new Exception("No LINE account to log in with");
        }
        return new b_2(new a_2(accountToken));
    }
}
