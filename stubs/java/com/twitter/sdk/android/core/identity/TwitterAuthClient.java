/* Stand-in for Twitter Kit's TwitterAuthClient (not served): signing in answers the active session, else fails. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    /**
     * Opens no login screen: it answers at once from the active session, unlike Twitter Kit's
     * OAuth flow.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session != null) {
            callback.success(new Result<TwitterSession>(session));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }

    public void cancelAuthorize() {
    }

    public int getRequestCode() {
        return 140;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
