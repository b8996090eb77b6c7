/*
 * Signs in through LINE and reports the user ID and access token to the inherited callback. login
 * can first reuse a cached token from the LINE API client. Otherwise it starts the LINE login
 * activity with request code 91, and the result arrives in onActivityResult. silentLogin only
 * reads the cached token. Every success path goes through onTokenResult, and buildParams later
 * packs the token for the server request.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.netease.mpay.oversea.thirdapi.LoginApiBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class LineLogin extends LoginApiBase {
    @Override
    public LoginType getPlatform() {
        return LoginType.LINE;
    }

    /**
     * An empty token counts as failure with code -3; a LINE success passes an empty scope set.
     */
    private void onTokenResult(String uid, String accessToken) {
        if (!TextUtils.isEmpty(accessToken)) {
            callback.onSuccess(uid, accessToken, new HashSet<String>());
        } else {
            callback.onFailed(-3, "Token is null");
        }
    }

    @Override
    public void login(Activity activity, boolean reuseToken) {

        // On the reuse path, the profile supplies the user ID when it is available, and a usable
        // cached token ends login here.
        if (reuseToken) {
            LineApiClient lineApiClient = new LineApiClientBuilder(activity.getApplicationContext(), GoogleLoginSupport.getLineChannelId(activity)).build();
            try {
                String myUid = null;
                if (lineApiClient.getProfile() != null && lineApiClient.getProfile().getResponseData() != null) {
                    myUid = lineApiClient.getProfile().getResponseData().getUserId();
                }
                String accessToken = lineApiClient.getCurrentAccessToken().getResponseData().getTokenString();
                if (!TextUtils.isEmpty(accessToken)) {
                    Logger3.logDebug("uid=" + myUid);
                    onTokenResult(myUid, accessToken);
                    return;
                } else {
                    // An empty cached token reports failure but does not return, so the
                    // interactive login below still starts after this callback.
                    callback.onFailed(-3, "Token is null");
                }
            } catch (Exception e) {
            }
        }

        // Any exception while reading the cached token is dropped, and the flow falls through to
        // the interactive login.
        try {
            LineAuthenticationParams params = new LineAuthenticationParams.Builder().scopes(Arrays.asList(Scope.PROFILE)).build();
            Intent loginIntent = LineLoginApi.getLoginIntent(activity, GoogleLoginSupport.getLineChannelId(activity), params);
            // 91 must match the check in onActivityResult.
            activity.startActivityForResult(loginIntent, 91);
        } catch (Exception e) {
            // If the login intent cannot be built or started, the exception message is passed on
            // with code -4.
            callback.onFailed(-4, e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 91) {
            LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(data);
            // A null result, a non-success response code or a failure reading the credential all
            // end in onFailed with code -2 and no message.
            if (loginResult != null && loginResult.getResponseCode() == LineApiResponseCode.SUCCESS) {
                try {
                    String accessToken = loginResult.getLineCredential().getAccessToken().getTokenString();
                    String uid = null;
                    if (loginResult.getLineProfile() != null) {
                        uid = loginResult.getLineProfile().getUserId();
                    }
                    onTokenResult(uid, accessToken);
                } catch (Exception e) {
                    callback.onFailed(-2, null);
                }
            } else {
                callback.onFailed(-2, null);
            }
        }
    }

    @Override
    public void silentLogin(Activity activity) {
        // Unlike login, this path never opens UI. An exception ends in onFailed with -2, and an
        // empty token fails with -3 inside onTokenResult.
        LineApiClient lineApiClient = new LineApiClientBuilder(activity.getApplicationContext(), GoogleLoginSupport.getLineChannelId(activity)).build();
        if (lineApiClient != null) {
            try {
                String uid = null;
                if (lineApiClient.getProfile() != null && lineApiClient.getProfile().getResponseData() != null) {
                    uid = lineApiClient.getProfile().getResponseData().getUserId();
                }
                String accessToken = lineApiClient.getCurrentAccessToken().getResponseData().getTokenString();
                onTokenResult(uid, accessToken);
                return;
            } catch (Exception e) {
            }
        }
        callback.onFailed(-2, null);
    }

    @Override
    public ArrayList<NameValue> buildParams(String url, String auth_token) {
        ArrayList<NameValue> params = new ArrayList<NameValue>();
        // line_ver is always sent; access_token is sent only when a token is given.
        params.add(new NamedValue("line_ver", "v2.1"));
        if (auth_token != null) {
            params.add(new NamedValue("access_token", auth_token));
        }
        return params;
    }
}
