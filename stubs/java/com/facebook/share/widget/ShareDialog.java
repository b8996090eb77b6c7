/*
 * Stand-in for the Facebook SDK's share dialog (Facebook sharing can't be had): the user closes it (cancel), unless a
 * test's call makes the next one post (postNext). The last content shown is kept.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static boolean sPostNext = false;
    public static ShareContent lastShown = null;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /** A test's call: the user posts the next share */
    public static void postNext() {
        sPostNext = true;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        lastShown = content;
        boolean post = sPostNext;
        sPostNext = false;
        if (callback == null) {
            return;
        }
        if (post) {
            callback.onSuccess(new Sharer.Result("post-" + System.currentTimeMillis()));
        } else {
            callback.onCancel();
        }
    }
}
