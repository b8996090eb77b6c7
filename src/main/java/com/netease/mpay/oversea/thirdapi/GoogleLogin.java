/*
 * Signs a player in with Google through Play Games sign-in and passes the resulting token to the
 * shared login callback. init, or the first call to login, silentLogin or runIfNotNull, builds a
 * GoogleSignInClient whose options ask for either an ID token or a server auth code, depending on
 * the SDK policy. handleSignInAccount later reads back whichever of the two that same policy
 * selects. Interactive login opens the sign-in screen with request code 31, and onActivityResult
 * may open it a second time with 32 when the failure status carries a resolution. runIfNotNull
 * signs the last account out and drops the client, so the next call builds a fresh one.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.netease.mpay.oversea.LoginPermissions;
import com.netease.mpay.oversea.GoogleLoginSupport;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.SdkContext;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Google登录API。
 */
public class GoogleLogin extends LoginApiBase {

    /**
     * Set only by init; handleSignInAccount uses it for the Games client, and onActivityResult
     * needs it non-null before it can retry with request code 32.
     */
    private Activity activity;
    /**
     * Built lazily wherever it is null, and set back to null after a sign-out so that the next use
     * rebuilds it from the current options.
     */
    private GoogleSignInClient signInClient;
    /**
     * Holds the latest result read in onActivityResult; each pass replaces it.
     */
    private GoogleSignInResult signInResult;

    /**
     * Becomes true when the sign-in activity returned anything other than RESULT_OK. On the retry
     * path (32), this flag turns a failed result into onCancel instead of onFailed.
     */
    private boolean cancelled = false;

    public static GoogleSignInClient getSignInClient(Activity activity) {
        return GoogleSignIn.getClient(activity, buildSignInOptions(activity));
    }

    /**
     * The Google policy branch here has to match the one in handleSignInAccount. If options ask
     * for an ID token but the account handler reads the server auth code, the token comes back
     * empty and login fails with -3.
     */
    private static GoogleSignInOptions buildSignInOptions(Activity activity) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestProfile();

        if (SdkContext.getPolicy().isGoogleGamesV2Enabled()) {
            builder.requestIdToken(GoogleLoginSupport.getWebClientId(activity));
        } else {
            builder.requestServerAuthCode(GoogleLoginSupport.getWebClientId(activity));
        }
        // Email is requested only when the email permission is granted, so the account carries an
        // email only in that case.
        if (LoginPermissions.hasGoogleEmailPermission()) {
            builder.requestEmail();
        }
        return builder.build();
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.GOOGLE;
    }

    @Override
    public LoginApiBase init(Activity activity, LoginScene accountType) {
        this.activity = activity;
        signInClient = getSignInClient(activity);
        return super.init(activity, accountType);
    }

    /**
     * 执行登录
     */
    @Override
    public void login(Activity activity, boolean silent) {
        // The Play services status code is passed to onFailed as the error code, so a caller sees,
        // for example, 1 rather than a value of its own.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (!isRecoverableCode(code)) {
            callback.onFailed(code, null);
            return;
        }
        // init may never have run on this instance, so the client is created here on first use.
        if (signInClient == null) {
            signInClient = GoogleLogin.getSignInClient(activity);
        }

        activity.startActivityForResult(signInClient.getSignInIntent(), 31);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 31) {
            synchronized (GoogleLogin.class) {
                cancelled = resultCode != Activity.RESULT_OK;
                // On both request codes, a null result or a null account inside a successful
                // result is handled below, and no path throws.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                signInResult = result;
                if (result != null && result.isSuccess()) {
                    if (signInResult.getSignInAccount() != null) {
                        handleSignInAccount(signInResult.getSignInAccount());
                    } else {
                        callback.onCancel();
                    }
                } else if (activity != null && signInResult != null && signInResult.getStatus().hasResolution()) {
                    activity.startActivityForResult(signInClient.getSignInIntent(), 32);
                } else {
                    // -1 marks the case where no result could be read from the intent at all.
                    int errorCode = signInResult != null ? signInResult.getStatus().getStatusCode() : -1;
                    callback.onFailed(errorCode, null);
                }
            }
        } else if (requestCode == 32) {
            synchronized (GoogleLogin.class) {
                cancelled = resultCode != Activity.RESULT_OK;
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                signInResult = result;
                if (result != null && result.isSuccess()) {
                    if (signInResult.getSignInAccount() != null) {
                        handleSignInAccount(signInResult.getSignInAccount());
                    } else {
                        callback.onCancel();
                    }
                } else {
                    int errorCode = signInResult != null ? signInResult.getStatus().getStatusCode() : -1;
                    // On the retry, backing out of the screen counts as a cancel rather than an
                    // error.
                    if (cancelled) {
                        callback.onCancel();
                    } else {
                        callback.onFailed(errorCode, null);
                    }
                }
            }
        } else if (requestCode == 34 || requestCode == 33) {
            // Both request codes are reported as the same failure, -4.
            reportFailure(-4, "Google Service Need Update or enable");
        }
    }

    @Override
    public void runIfNotNull(final Activity activity, final Runnable onDone) {
        Logger3.logDebug("signOut: start");
        try {
            if (signInClient == null) {
                signInClient = GoogleLogin.getSignInClient(activity);
            }
            // Only signs out when an account is cached. Otherwise onDone runs at once, so the
            // caller is called back on either path.
            final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            if (account != null) {
                signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Logger3.logDebug("signOut:" + task.isSuccessful() + ", lastAccount:" + account.getDisplayName());
                        // Clearing the client forces the next login to rebuild it with fresh
                        // sign-in options.
                        signInClient = null;
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                });
            } else if (onDone != null) {
                onDone.run();
            }
        } catch (Exception e) {
            // If something before the listener throws, the error is only printed and onDone is not
            // run from this method.
            e.printStackTrace();
        }

    }

    @Override
    public ArrayList<NameValue> buildParams(String uid, String extData) {
        // With extData "abc" the list is [auth_code=abc, api_type=games]; with null extData it is
        // only [api_type=games].
        ArrayList<NameValue> params = new ArrayList<>();
        if (extData != null) {
            params.add(new NamedValue("auth_code", extData));
        }
        //add google services api_type
        params.add(new NamedValue("api_type", "games"));
        return params;
    }

    @Override
    public void silentLogin(Activity activity) {
        if (signInClient == null) {
            signInClient = GoogleLogin.getSignInClient(activity);
        }
        // The listener is tied to the activity, so it follows that activity's lifecycle.
        signInClient.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    handleSignInAccount(task.getResult());
                } else if (task.isCanceled()) {
                    callback.onCancel();
                } else {
                    callback.onFailed(-1, null);
                }
            }
        });
    }

    private void handleSignInAccount(GoogleSignInAccount account) {
        try {
            // Only creates the Games client for the account. Any error from it is swallowed so
            // that it cannot block the token hand-off below.
            Games.getGamesClient(activity, account);
        } catch (Throwable e) {
        }

        String token;
        if (SdkContext.getPolicy().isGoogleGamesV2Enabled()) {
            token = account.getIdToken();
        } else {
            token = account.getServerAuthCode();
        }
        String uid = account.getId();
        // TextUtils.isEmpty treats both null and "" as missing. Either one ends in failure -3
        // instead of success, and success passes an empty permission set.
        if (!TextUtils.isEmpty(token)) {
            callback.onSuccess(uid, token, new HashSet<>());
        } else {
            reportFailure(-3, "Token is null");
        }
    }


    private void reportFailure(final int errCode, final String errMsg) {
        callback.onFailed(errCode, errMsg);
    }

    /**
     * 判断Google Play服务状态码是否允许继续登录
     *
     * @param gpcode Google Play services status code
     * @return `true` if login may proceed
     */
    public boolean isRecoverableCode(int gpcode) {
        // Status codes 3, 1 and 9 stop the login; any other code, including 0, lets it continue.
        switch (gpcode) {
            case 3:
            case 1:
            case 9:
                return false;
            default:
                return true;
        }
    }
}
