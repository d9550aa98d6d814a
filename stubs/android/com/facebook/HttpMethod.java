/* Stand-in for the Facebook Graph API request methods (a web service, not served here): only the
   method the app uses. */
package com.facebook;

public enum HttpMethod {
    DELETE
}
