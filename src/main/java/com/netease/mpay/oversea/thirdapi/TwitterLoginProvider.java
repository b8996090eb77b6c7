/*
 * Connects the Twitter Kit SDK to the provider contract and to two session checks. Each entry
 * point first runs initTwitterSdk. It then either reads the active TwitterSession or starts
 * TwitterAuthClient authorization, whose result arrives only after the host forwards
 * onActivityResult. buildOAuthEchoHeaders turns sessions into a JSON string of OAuth echo headers.
 * onSessionLoggedIn reports that string as the token, with the numeric user id as openId.
 * checkApiAuth and syncApiAuth compare the active session's user id with a given id, and clear the
 * active session when they do not match.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.GoogleLoginSupport;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.ui.ApiLoginActivity;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterLoginProvider extends LoginApiBase {

    /**
     * Replaced with a new callback on each interactive login.
     */
    private Callback<TwitterSession> authCallback;

    /**
     * Created lazily by getAuthClient. It is volatile so that the double-checked locking there
     * publishes a fully built client to other threads.
     */
    volatile TwitterAuthClient twitterAuthClient;

    private void loginWithActiveSession() {
        // getActiveSession may give null when no account is signed in; onSessionLoggedIn turns
        // that into -3.
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        onSessionLoggedIn(session);
    }

    private TwitterAuthClient getAuthClient() {
        if (twitterAuthClient == null) {
            // The lock is the class object, so it is shared by all instances even though each
            // instance has its own client field.
            synchronized (TwitterLoginProvider.class) {
                if (twitterAuthClient == null) {
                    twitterAuthClient = new TwitterAuthClient();
                }
            }
        }
        return twitterAuthClient;
    }

    @Override
    public boolean isSupported(Activity activity) {
        return GoogleLoginSupport.isTwitterReady(activity);
    }

    public void initTwitterSdk(Activity activity) {
        String key = GoogleLoginSupport.getTwitterKey(activity);
        String secret = GoogleLoginSupport.getTwitterSecret(activity);
        TwitterAuthConfig authConfig = new TwitterAuthConfig(key, secret);
        // Runs before each SDK use in this class, so the key and secret are re-read and the SDK
        // re-initialised every time.
        Twitter.initialize(new TwitterConfig.Builder(activity).twitterAuthConfig(authConfig).build());
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.TWITTER;
    }

    private String buildOAuthEchoHeaders(TwitterSession session) {
        if (session == null) {
            return null;
        }
        TwitterAuthToken authToken = session.getAuthToken();
        TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();
        // Headers are signed with the SDK's current auth config and this session's token, for the
        // verify-credentials request.
        final Map<String, String> oauthHeaders = new OAuthSigning(authConfig, authToken).getOAuthEchoHeadersForVerifyCredentials();
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> stringEntry : oauthHeaders.entrySet()) {
            // A key that cannot be put is printed and skipped. An empty header map still gives the
            // non-empty text {}.
            try {
                jsonObject.put(stringEntry.getKey(), stringEntry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    @Override
    public void login(Activity activity, boolean silent) {
        initTwitterSdk(activity);
        if (silent) {
            loginWithActiveSession();
        } else {
            // Any authorization still pending on the shared client is cancelled before a new
            // callback is registered.
            getAuthClient().cancelAuthorize();
            authCallback = new Callback<TwitterSession>() {
                @Override
                public void failure(TwitterException e) {
                    // An interactive failure reports -2 with the exception's message.
                    callback.onFailed(-2, e.getMessage());
                }

                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterSession session = result.data;
                    onSessionLoggedIn(session);
                }
            };
            getAuthClient().authorize(activity, authCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the client's own request code are forwarded; all others are
        // ignored here.
        if (requestCode == getAuthClient().getRequestCode()) {
            getAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void checkApiAuth(Activity activity, String userId, CheckApiAuthCallback checkApiAuthCallback) {
        // Starts false, so an exception anywhere below, such as getUserId on a null active
        // session, reports the session as invalid.
        boolean valid = false;
        try {
            initTwitterSdk(activity);
            SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
            TwitterSession session = sessionManager.getActiveSession();

            String claim = buildOAuthEchoHeaders(session);
            String requestedUserIdStr = Long.toString(session.getUserId());

            // Matching uses contains rather than equals: for example, a userId of 12345@x accepts
            // session id 12345.
            if (!TextUtils.isEmpty(claim) && !TextUtils.isEmpty(requestedUserIdStr) && !TextUtils.isEmpty(userId) && userId.contains(requestedUserIdStr)) {
                valid = true;
            }

            // An invalid result also clears the SDK's active session, so a later silent login
            // finds none.
            if (!valid) {
                sessionManager.clearActiveSession();
            }
        } catch (Exception e) {
        }
        if (null != checkApiAuthCallback) {
            // The callback gets 300 when valid and 303 otherwise.
            checkApiAuthCallback.isAuthValid(valid ? 300 : 303, valid);
        }
    }

    @Override
    public void syncApiAuth(final Activity activity, final String curUserId, final SyncApiAuthCallback listener) {
        // Checks run in this order: an empty current id fails with 205, then a null or finishing
        // activity fails with 204, both before the SDK is touched.
        if (TextUtils.isEmpty(curUserId)) {
            if (null != listener) {
                listener.onFailure(205);
            }
            return;
        }

        if (null == activity || activity.isFinishing()) {
            if (null != listener) {
                listener.onFailure(204);
            }
            return;
        }
        String claim = null;
        String requestedUserIdStr = null;
        // When no session is active, buildOAuthEchoHeaders returns null and getUserId throws. The
        // catch leaves both values null, which routes to the login screen below.
        try {
            initTwitterSdk(activity);
            SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
            TwitterSession session = sessionManager.getActiveSession();
            claim = buildOAuthEchoHeaders(session);
            requestedUserIdStr = Long.toString(session.getUserId());
        } catch (Exception e) {
        }
        final String userId = requestedUserIdStr;
        final String accessToken = claim;
        // Wraps the listener for results from ApiLoginActivity. A user id not contained in
        // curUserId clears the session and becomes failure 203, and every failure clears the
        // session before being forwarded.
        final SyncApiAuthCallback apiListener = new SyncApiAuthCallback() {

            @Override
            public void onSuccess(String _userId, String _accessToken, Set<String> initScopes) {
                if (curUserId.contains(_userId)) {
                    if (null != listener) {
                        listener.onSuccess(_userId, _accessToken, new HashSet<String>());
                    }
                } else {
                    try {
                        TwitterCore.getInstance().getSessionManager().clearActiveSession();
                    } catch (Exception e) {
                    }
                    onFailure(203);
                }
            }

            @Override
            public void onFailure(int code) {
                try {
                    TwitterCore.getInstance().getSessionManager().clearActiveSession();
                } catch (Exception e) {
                }
                if (null != listener) {
                    listener.onFailure(code);
                }
            }
        };

        // A missing token or id launches ApiLoginActivity. A session whose id is contained in
        // curUserId succeeds at once with an empty scope set. A session for any other user also
        // launches the login screen.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(userId)) {
            ApiLoginActivity.launch(activity, LoginType.TWITTER.getCode(), new TransmissionData.ApiLoginData(apiListener));
        } else {
            if (curUserId.contains(userId)) {
                if (null != listener) {
                    listener.onSuccess(userId, accessToken, new HashSet<String>());
                }
            } else {
                ApiLoginActivity.launch(activity, LoginType.TWITTER.getCode(), new TransmissionData.ApiLoginData(apiListener));
            }
        }
    }

    @Override
    public void silentLogin(Activity activity) {
        // Behaves like a silent login, showing no authorization screen.
        initTwitterSdk(activity);
        loginWithActiveSession();
    }

    @Override
    public ArrayList<NameValue> buildParams(String openId, String credential){
        ArrayList<NameValue> values = new ArrayList<NameValue>();
        // A null credential gives an empty list; openId is not sent.
        if (credential != null) {
            values.add(new NamedValue("auth_credential", credential));
        }
        return values;
    }

    private void onSessionLoggedIn(TwitterSession session) {
        // A null session and an empty claim both report -3 with Token is null. Otherwise the
        // numeric id, for example 42 becoming the string 42, is the openId and the claim is the
        // token, with an empty scope set.
        if (null == session) {
            callback.onFailed(-3, "Token is null");
            return;
        }
        String claim = buildOAuthEchoHeaders(session);
        String requestedUserIdStr = Long.toString(session.getUserId());
        if (TextUtils.isEmpty(claim)) {
            callback.onFailed(-3, "Token is null");
        } else {
            callback.onSuccess(requestedUserIdStr, claim, new HashSet<String>());
        }
    }
}
