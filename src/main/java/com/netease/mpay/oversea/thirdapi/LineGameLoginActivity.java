/*
 * Runs a LINE Game login from its own screen. onCreate checks availability through
 * LineGameInitializer, then asks AuthManager to refresh and reads the access token, user key and
 * permissions. Each path reports once to LineGameLogin's dispatcher and then finishes, so the
 * caller waits on that dispatcher rather than on an activity result.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.CallBackListener2;
import com.linecorp.trident.android.binding.Error;
import com.netease.mpay.oversea.GoogleLoginSupport;

import java.util.HashSet;
import java.util.Set;

/**
 * The screen the LINE Game SDK logs in from: it asks the SDK for the authorized user (refreshing the token) and
 * hands the answer to LineGameLogin's waiting callbacks.
 */
public class LineGameLoginActivity extends Activity {
    private static final String EXTRA_AUTO_LOGIN = "auto_login";

    public interface AuthCallback {
        void onSuccess(String userKey, String accessToken, Set<String> permissions);

        void onFailure(int errCode, String errMsg);
    }

    public interface InitCallback {
        void onInit(boolean success);
    }

    /** Readies the LINE Game SDK; it is ready when the SDK is there and the app names its LINE Game app id. */
    public static class LineGameInitializer {
        public static boolean isAvailable(Activity activity) {
            return GoogleLoginSupport.isLineReady(activity);
        }

        public void initialize(Activity activity, InitCallback callback) {
            // The answer comes back synchronously on the calling thread, before initialize
            // returns.
            callback.onInit(isAvailable(activity));
        }
    }

    public static void login(Activity activity, boolean autoLogin) {
        activity.startActivity(new Intent(activity, LineGameLoginActivity.class).putExtra(EXTRA_AUTO_LOGIN, autoLogin));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LineGameInitializer().initialize(this, new InitCallback() {
            @Override
            public void onInit(boolean success) {
                if (!success) {
                    // Code -1 means the SDK is not available; in that case the refresh is never
                    // started.
                    finishWith(-1, "LINE Game is not available");
                    return;
                }
                AuthManager.getInstance().refresh(new CallBackListener2<Boolean, Error>() {
                    @Override
                    public void onCallback(Boolean result, Error error) {
                        String accessToken = AuthManager.getInstance().getAccessToken();
                        String userKey = AuthManager.getInstance().getUserKey();
                        // The refresh counts only when it reports true and both the token and the
                        // user key are non-empty. Otherwise the failure is code -2 with the SDK
                        // error's message, or an empty message when there is no error.
                        if (result && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(userKey)) {
                            Set<String> permissions = new HashSet<>(AuthManager.getInstance().getPermissions());
                            LineGameLogin.dispatcher.onSuccess(userKey, accessToken, permissions);
                            finish();
                        } else {
                            finishWith(-2, error != null ? error.getMessage() : "");
                        }
                    }
                });
            }
        });
    }

    private void finishWith(int code, String message) {
        // On both failure paths the dispatcher is told before the screen finishes.
        LineGameLogin.dispatcher.onFailure(code, message);
        finish();
    }
}
