/* Stand-in for the Facebook ShareDialog (a share service, not served here): show records the content
   and, like a finished share screen, returns an activity result to the activity that showed the
   dialog, which forwards it to the CallbackManager holding the registered callback. Content without
   a link or video file is reported through onError; otherwise onSuccess receives a post id. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareVideoContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {

    /** Record: every content shown by any ShareDialog, in order. */
    public static final List<ShareContent> sharedContents =
            Collections.synchronizedList(new ArrayList<ShareContent>());

    private static final int REQUEST_CODE = 0xFB02;
    private static final String EXTRA_POST_ID = "com.facebook.share.stub.POST_ID";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<Object> callback) {
        if (callbackManager == null) {
            throw new FacebookException("No CallbackManager to register the share callback with");
        }
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.SuccessReader<Object>() {
            @Override
            public Object read(Intent data) {
                return data.getStringExtra(EXTRA_POST_ID);
            }
        });
    }

    public void show(ShareContent content) {
        Intent data = new Intent();
        int resultCode = Activity.RESULT_OK;
        String error = check(content);
        if (error != null) {
            data.putExtra(CallbackManager.EXTRA_ERROR, error);
            resultCode = Activity.RESULT_CANCELED;
        } else {
            sharedContents.add(content);
            data.putExtra(EXTRA_POST_ID, "post_" + sharedContents.size());
        }
        CallbackManager.deliverResult(activity, REQUEST_CODE, resultCode, data);
    }

    private static String check(ShareContent content) {
        if (content instanceof ShareLinkContent) {
            return ((ShareLinkContent) content).getContentUrl() == null ? "The link to share is missing" : null;
        }
        if (content instanceof ShareVideoContent) {
            ShareVideoContent video = (ShareVideoContent) content;
            if (video.getVideo() == null || video.getVideo().getLocalUrl() == null) {
                return "The video file to share is missing";
            }
            return null;
        }
        return "Nothing to share";
    }
}
