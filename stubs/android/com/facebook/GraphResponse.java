/* Stand-in for a Facebook Graph API response (a web service, not served here): the app only
   receives it in its callback, so it carries nothing. */
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
