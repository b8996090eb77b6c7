/*
 * Base for third-party login providers. It keeps the caller's AuthCallback and the login scene,
 * and its inner LoginCallback turns provider outcomes into analytics and monitor traces before
 * passing them to that AuthCallback on the main thread. A caller sets the scene with init or
 * setLoginType, then starts a login with login(Activity, AuthCallback), which goes to startLogin,
 * or with loginWithListener, which goes to doLogin with a silent flag. Both store the listener and
 * fire onStart first. A subclass supplies getPlatform, overrides the hooks it needs, as
 * AmazonLoginApi does, and reports through the protected callback field.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.oversea.AnalyticsTracker;
import com.netease.mpay.oversea.ApiCallback;
import com.netease.mpay.oversea.AuthCallback;
import com.netease.mpay.oversea.BaseApi;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.LoginCallback;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginType;
import static com.netease.mpay.oversea.Logger3.logDebug;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.trackers.Monitor;

import java.util.ArrayList;
import java.util.Set;

public abstract class LoginApiBase extends BaseApi implements ApiCallback {

    protected LoginScene loginType = LoginScene.LOGIN;

    /**
     * The returned callback reads loginType, loginListener and getPlatform() at each call rather
     * than capturing them, so a scene or listener set after construction still applies.
     */
    public LoginCallback createCallback() {
        LoginCallback result = new LoginCallback() {

            @Override
            public void onStart() {
                AnalyticsTracker.getInstance().trackScene(loginType.key, LoginApiBase.this.getPlatform());
                // Monitor traces need both a tracked scene and a trackable platform here and on
                // success; failures and cancels check only the scene.
                if (LoginScene.isTracked(loginType) && LoginType.isTrackable(getPlatform())) {
                    Monitor.getInstance().traceSpecLoginStart(loginType.name(), getPlatform().getName());
                }
            }

            @Override
            public void onFailed(int result, String error) {

                if (LoginScene.isTracked(loginType)) {
                    Monitor.getInstance().traceSpecLoginDone(loginType.name(), getPlatform().getName(), 10, result);
                }

                // -4 is logged as a plain failure, every other code as an error result.
                if (result != -4) {
                    AnalyticsTracker.getInstance().trackErrorResult(loginType.key, getPlatform(), result, error);
                } else {
                    AnalyticsTracker.getInstance().trackFail(loginType.key, getPlatform(), result, error);
                }

                final AuthCallback loginListener = LoginApiBase.this.loginListener;
                if (loginListener != null) {
                    // The provider's code travels with the failure; the cancel below carries no
                    // code.
                    final LoginResult2 r = new LoginResult2(LoginResult2.FailureType.LOGIN_FAILED, result);
                    notifyFailure(r, loginListener);

                }
            }

            @Override
            public void onCancel() {

                AnalyticsTracker.getInstance().trackErrorResult(loginType.key, getPlatform(), null, "cancel");
                if (LoginScene.isTracked(loginType)) {
                    // Done traces use status 10 with the failure code, 1 and 1 for a cancel, and 0
                    // and 0 for a success.
                    Monitor.getInstance().traceSpecLoginDone(loginType.name(), getPlatform().getName(), 1, 1);

                }
                final AuthCallback loginListener = LoginApiBase.this.loginListener;
                if (loginListener != null) {
                    final LoginResult2 r = new LoginResult2(LoginResult2.FailureType.LOGIN_CANCEL);
                    notifyFailure(r, loginListener);
                }
            }

            @Override
            public void onSuccess(final String uid, final String token, Set<String> boundIds) {
                AnalyticsTracker.getInstance().trackSuccess(loginType.key, getPlatform());
                if (LoginScene.isTracked(loginType) && LoginType.isTrackable(getPlatform())) {
                    Monitor.getInstance().traceSpecLoginDone(loginType.name(), getPlatform().getName(), 0, 0);
                }

                AuthCallback loginListener = LoginApiBase.this.loginListener;
                if (loginListener != null) {
                    notifySuccess(uid, token, boundIds, loginListener);
                }
            }
        };
        return result;
    }

    /**
     * Always posts, even from the main thread, so the listener runs after the current task
     * returns. The listener is captured before posting, so a later change does not redirect this
     * result.
     */
    public static void notifySuccess(final String uid, final String token, final Set<String> boundIds, final AuthCallback loginListener) {
        logDebug("Api login Success. uid=" + uid);
        if (loginListener != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    loginListener.onSuccess(uid, token, boundIds);
                }
            });
        }
    }

    /**
     * Unlike notifySuccess, this runs the listener immediately when already on the main thread and
     * posts only from other threads. A null result is logged as unknown and still passed on.
     */
    public static void notifyFailure(final LoginResult2 result, final AuthCallback loginListener) {
        logDebug("Api login Failed. code =" + (result != null ? result.type : "unknown"));
        if (loginListener != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                loginListener.onFailure(result);
            } else {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        loginListener.onFailure(result);
                    }
                });
            }
        }
    }

    /**
     * Builds a new main-looper Handler per call; the runnable runs later on the UI thread.
     */
    public static void runOnMain(Runnable r) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }

    /**
     * Initialized during base construction, after loginType has its default, so the callback
     * exists before any subclass constructor body runs.
     */
    protected LoginCallback callback = createCallback();

    public abstract LoginType getPlatform();

    /**
     * The activity is not used, and a null task is skipped.
     */
    public void runIfNotNull(Activity activity, Runnable task) {
        if (task != null) {
            task.run();
        }
    }

    public boolean isSupported(Activity activity) {
        return true;
    }

    /**
     * The listener is stored before onStart, so any outcome reported during doLogin reaches it.
     */
    public void loginWithListener(final Activity activity, final boolean silent, AuthCallback listener) {
        loginListener = listener;
        callback.onStart();
        doLogin(activity, silent);
    }

    public LoginApiBase setLoginType(Activity activity, LoginScene loginType) {
        this.loginType = loginType;
        return this;
    }

    protected AuthCallback loginListener;

    /**
     * Same as loginWithListener, but enters through startLogin, which by default is a non-silent
     * doLogin.
     */
    public void login(Activity activity, AuthCallback callback) {
        loginListener = callback;
        this.callback.onStart();
        startLogin(activity);
    }

    /**
     * Drops the activity and passes token as the first argument and param2 as the second argument
     * of the two-string overload.
     */
    public ArrayList<NameValue> buildParams(Activity activity, String token, String param2) {
        return buildParams(token, param2);
    }


    public ArrayList<NameValue> buildParams(String token, String param2) {
        return new ArrayList<NameValue>();
    }

    /**
     * Empty by default, so the callback is not invoked.
     */
    public void checkApiAuth(Activity activity, String logName, CheckApiAuthCallback callback) {
    }

    public void syncApiAuth(Activity activity, String authUrl, SyncApiAuthCallback callback) {
    }

    /** The provider's own login: with its screen, or silently (no screen) when it can. */
    public void login(Activity activity, boolean silent) {
    }

    public void silentLogin(Activity activity) {
        login(activity, true);
    }

    /** Called when the login screen comes back to the front while a provider's own app was logging in. */
    public void resumeLogin(Activity activity) {
    }

    /**
     * Default routing sends a silent login through silentLogin to login(activity, true) and a
     * non-silent one straight to login(activity, false). Both are empty here, so a subclass that
     * overrides none of these reports nothing.
     */
    protected void doLogin(Activity activity, boolean silent) {
        if (silent) {
            silentLogin(activity);
        } else {
            login(activity, false);
        }
    }

    protected void startLogin(Activity activity) {
        doLogin(activity, false);
    }

    /** Readies the provider before a login in the given scene. */
    public LoginApiBase init(Activity activity, LoginScene scene) {
        onPrepare(activity);
        return setLoginType(activity, scene);
    }

    /**
     * Empty hook that init runs before it sets the scene.
     */
    protected void onPrepare(Activity activity) {
    }

    public void logout(Activity activity) {
        logout(activity, null);
    }

    /**
     * The default has nothing to sign out of and runs done at once; the one-argument form passes
     * null, so nothing runs.
     */
    public void logout(Activity activity, Runnable done) {
        if (done != null) {
            done.run();
        }
    }

    public final BaseApi asLoginContext() {
        return this;
    }

}
