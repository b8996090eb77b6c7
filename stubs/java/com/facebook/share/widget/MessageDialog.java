/* Stand-in for the Facebook SDK's Messenger dialog: Messenger can't be had, nothing is sent. */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class MessageDialog {
    public MessageDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
    }

    public static void show(Activity activity, ShareContent content) {
    }
}
