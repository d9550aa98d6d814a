/* Stand-in for the Facebook share SDK's content base type (a share service, not served here): the
   common type ShareDialog.show accepts. */
package com.facebook.share.model;

public abstract class ShareContent {

    ShareContent() {
    }
}
