package com.ralvavio.ulala.adapter;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

/**
 * A Facebook callback that does nothing; subclasses override the outcomes they need.
 */
public class EmptyFacebookCallback implements FacebookCallback<Object> {
    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
    }
}
