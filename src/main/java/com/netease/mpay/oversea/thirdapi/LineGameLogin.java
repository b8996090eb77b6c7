/*
 * Handles LINE Game login, token checks and account sync through the Trident AuthManager.
 * checkApiAuth, syncApiAuth, login and silentLogin all queue an AuthCallback on the one static
 * dispatcher. Each starts a native request only when isComplete is false, meaning fewer than two
 * listeners are queued. When AuthManager reports back, the dispatcher fans the result out to every
 * queued listener, records or resets the user key in LineGameUserState, and empties the queue. The
 * check and sync paths post their final answer to the main thread through MainThread.post2. There,
 * 300 means valid and 303 invalid, while sync failures use 203 for a user mismatch or empty id and
 * 204 for an auth failure.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.CallBackListener2;
import com.linecorp.trident.android.binding.Error;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.LineGameUserState;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.thirdapi.LineGameLoginActivity.AuthCallback;
import com.netease.mpay.oversea.thirdapi.LineGameLoginActivity.InitCallback;
import com.netease.mpay.oversea.thirdapi.LineGameLoginActivity.LineGameInitializer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class LineGameLogin extends LoginApiBase {

    /**
     * Static, so every instance shares one pending-request queue. A listener added by one instance
     * can be answered by a request started by another.
     */
    static LineGameCallbacks dispatcher = new LineGameCallbacks();

    public static boolean isSupported2(Activity activity) {
        return LineGameInitializer.isAvailable(activity);
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.LINE_GAME;
    }

    @Override
    public synchronized void checkApiAuth(Activity activity, String userId, final CheckApiAuthCallback authCallback) {
        final String expectedUserId = userId;
        dispatcher.addListener(new AuthCallback() {
            @Override
            public void onSuccess(String userKey, String accessToken, Set<String> permissions) {
                // With no expected user id, any successful verification counts as valid (300).
                // This answer is given straight from the dispatcher's thread rather than posted to
                // the main thread.
                if (TextUtils.isEmpty(expectedUserId)) {
                    if (authCallback != null) {
                        authCallback.isAuthValid(300, true);
                    }
                } else {
                    verifyAuth(userKey, accessToken, expectedUserId, authCallback);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                notifyAuthInvalid(authCallback);
            }
        });
        if (!dispatcher.isComplete()) {
            new LineGameInitializer().initialize(activity, new InitCallback() {
                @Override
                public void onInit(boolean success) {
                    Log.d("line game", "init:" + success);
                    if (!success) {
                        dispatcher.onFailure(101, "");
                        return;
                    }

                    AuthManager.getInstance().verifyToken(new CallBackListener2<Boolean, Error>() {
                        @Override
                        public void onCallback(Boolean result, Error error) {
                            // Success needs result true plus both a non-empty access token and a
                            // non-empty user key. Every other outcome is reported as 101.
                            if (result) {
                                String accessToken = AuthManager.getInstance().getAccessToken();
                                String userKey = AuthManager.getInstance().getUserKey();
                                Set<String> permissions = new HashSet<>(AuthManager.getInstance().getPermissions());
                                if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(userKey)) {
                                    dispatcher.onFailure(101, "");
                                } else {
                                    dispatcher.onSuccess(userKey, accessToken, permissions);
                                }
                            } else {
                                dispatcher.onFailure(101, "");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Always reports 303, whatever error code the dispatcher passed.
     */
    private void notifyAuthInvalid(final CheckApiAuthCallback authCallback) {
        MainThread.post2(new Runnable() {
            @Override
            public void run() {
                if (authCallback != null) {
                    authCallback.isAuthValid(303, false);
                }
            }
        });
    }

    /**
     * The match is a substring test. For example, an expected id "x_42" accepts user key "42", and
     * user key "43" is rejected.
     */
    private void verifyAuth(final String userKey, final String accessToken, final String expectedUserId, final CheckApiAuthCallback authCallback) {
        MainThread.post2(new Runnable() {
            @Override
            public void run() {
                if (AuthManager.getInstance().isAuthorized()) {
                    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(userKey) && expectedUserId.contains(userKey)) {
                        if (authCallback != null) {
                            authCallback.isAuthValid(300, true);
                        }
                        return;
                    }
                    // Here the session is authorized but belongs to another user: the caller gets
                    // 303 first, and then the LINE session is signed out.
                    if (authCallback != null) {
                        authCallback.isAuthValid(303, false);
                    }
                    AuthManager.getInstance().signOut();
                } else if (authCallback != null) {
                    authCallback.isAuthValid(303, false);
                }
            }
        });
    }

    @Override
    public synchronized void syncApiAuth(Activity activity, String userId, final SyncApiAuthCallback callback) {
        // An empty user id is rejected with 203 before any listener is queued, so no login screen
        // opens.
        if (TextUtils.isEmpty(userId)) {
            notifyFailure(203, callback);
            return;
        }

        final String expectedUserId = userId;
        dispatcher.addListener(new AuthCallback() {
            @Override
            public void onSuccess(String userKey, String accessToken, Set<String> permissions) {
                verifyAndSync(userKey, accessToken, expectedUserId, permissions, callback);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                notifyFailure(204, callback);
            }
        });
        if (!dispatcher.isComplete()) {
            // Sync always goes through the login activity with true as its second argument.
            LineGameLoginActivity.login(activity, true);
        }
    }

    /**
     * Both rejection paths sign out before answering. The caller's failure arrives only after the
     * sign-out callback fires, and with a null callback nothing happens, not even a sign-out.
     */
    private void verifyAndSync(final String userKey, final String accessToken, final String expectedUserId, final Set<String> permissions, final SyncApiAuthCallback callback) {
        MainThread.post2(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (TextUtils.isEmpty(userKey) || TextUtils.isEmpty(accessToken)) {
                        AuthManager.getInstance().signOut(new CallBackListener2<Boolean, Error>() {
                            @Override
                            public void onCallback(Boolean result, Error error) {
                                // Missing key or token maps to 204.
                                callback.onFailure(204);
                            }
                        });

                    } else if (!expectedUserId.contains(userKey)) {
                        AuthManager.getInstance().signOut(new CallBackListener2<Boolean, Error>() {
                            @Override
                            public void onCallback(Boolean result, Error error) {
                                // A user key that the expected id does not contain maps to 203.
                                callback.onFailure(203);
                            }
                        });
                    } else {
                        callback.onSuccess(userKey, accessToken, permissions);
                    }
                }
            }
        });
    }

    /**
     * Delivers the failure code on the main thread; a null callback drops it.
     */
    private void notifyFailure(final int errCode, final SyncApiAuthCallback callback) {
        MainThread.post2(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(errCode);
                }
            }
        });
    }

    @Override
    public synchronized void login(Activity activity, boolean isAutoLogin) {
        // Forwards the dispatcher's result unchanged, codes included, to the base callback.
        dispatcher.addListener(new AuthCallback() {
            @Override
            public void onSuccess(String userKey, String accessToken, Set<String> permissions) {
                callback.onSuccess(userKey, accessToken, permissions);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailed(errCode, errMsg);
            }
        });
        if (!dispatcher.isComplete()) {
            // The second argument passes through the isAutoLogin flag given to this method.
            LineGameLoginActivity.login(activity, isAutoLogin);
        }
    }

    @Override
    public synchronized void silentLogin(final Activity activity) {
        // Silent login reuses the shared queue, so an interactive login and a silent one can be
        // answered by the same result.
        dispatcher.addListener(new AuthCallback() {
            @Override
            public void onSuccess(String userKey, String accessToken, Set<String> permissions) {
                callback.onSuccess(userKey, accessToken, permissions);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onFailed(errCode, errMsg);
            }
        });
        if (!dispatcher.isComplete()) {
            new LineGameInitializer().initialize(activity, new InitCallback() {
                @Override
                public void onInit(boolean success) {
                    Logger3.logDebug("init:" + success);
                    if (!success) {
                        dispatcher.onFailure(-1, "");
                        return;
                    }
                    // An authorized session with a non-empty token succeeds at once. This path
                    // checks only the token, so the uid may still be empty.
                    if (AuthManager.getInstance().isAuthorized()) {
                        String accessToken = AuthManager.getInstance().getAccessToken();
                        String uid = AuthManager.getInstance().getUserKey();
                        Set<String> permissions = new HashSet<>(AuthManager.getInstance().getPermissions());
                        Logger3.logDebug("Line Game:onSuccess, uid:" + uid);
                        if (!TextUtils.isEmpty(accessToken)) {
                            dispatcher.onSuccess(uid, accessToken, permissions);
                            return;
                        }
                    }
                    // While another authorization is still running, a refresh is not attempted and
                    // the silent login fails with -1.
                    if (AuthManager.getInstance().isAuthorizing()) {
                        Logger3.logDebug("Line Game:failed,isAuthorizing");
                        dispatcher.onFailure(-1, "");
                        return;
                    }

                    // A refresh has to yield both a token and a user key to count as success;
                    // anything less is -1.
                    AuthManager.getInstance().refresh(new CallBackListener2<Boolean, Error>() {
                        @Override
                        public void onCallback(Boolean result, Error error) {
                            if (result) {
                                String accessToken = AuthManager.getInstance().getAccessToken();
                                String uid = AuthManager.getInstance().getUserKey();
                                Set<String> permissions = new HashSet<>(AuthManager.getInstance().getPermissions());
                                Logger3.logDebug("Line Game:" + result + ", uid:" + uid);
                                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(uid)) {
                                    dispatcher.onSuccess(uid, accessToken, permissions);
                                } else {
                                    dispatcher.onFailure(-1, "");
                                }
                            } else {
                                Logger3.logDebug("Line Game:onFailure:" + (error != null ? error.getMessage() : "unknown"));
                                dispatcher.onFailure(-1, "");
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public ArrayList<NameValue> buildParams(String uid, String extData) {
        ArrayList<NameValue> params = new ArrayList<>();
        // The version pair always comes first. With extData "tok" the list is [line_game_ver=v3.0,
        // access_token=tok].
        params.add(new NamedValue("line_game_ver", "v3.0"));
        if (extData != null) {
            params.add(new NamedValue("access_token", extData));
        }
        return params;
    }

    /**
     * Collects every caller waiting on one AuthManager request and answers them all with the same
     * result.
     */
    static class LineGameCallbacks implements AuthCallback {

        /**
         * CopyOnWriteArrayList lets a listener be added from another thread while a result is
         * being fanned out.
         */
        private List<AuthCallback> listeners = new CopyOnWriteArrayList<>();

        /**
         * The listener has already been added before this check. So the first caller sees a size
         * of 1 and starts the request, and a second caller sees 2 and waits for it.
         */
        public boolean isComplete() {
            return listeners.size() >= 2;
        }

        public synchronized LineGameCallbacks addListener(AuthCallback listener) {
            this.listeners.add(listener);
            return this;
        }


        @Override
        public void onSuccess(String userKey, String accessToken, Set<String> permissions) {
            // The user key is recorded before the listeners run, so they can already read it from
            // LineGameUserState.
            LineGameUserState.getInstance().setUserKey(userKey);

            for (AuthCallback listener : listeners) {
                listener.onSuccess(userKey, accessToken, permissions);
            }
            // Emptying the queue means the next caller starts a new request, and no listener is
            // answered twice.
            listeners.clear();
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            for (AuthCallback listener : listeners) {
                listener.onFailure(errCode, errMsg);
            }
            // On failure the stored user state is reset after the listeners have been told, and
            // then the queue is emptied.
            LineGameUserState.getInstance().reset();
            listeners.clear();
        }
    }


}
