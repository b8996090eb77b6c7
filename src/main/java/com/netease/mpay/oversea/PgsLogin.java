/*
 * Signs the player in with Google Play Games Services and obtains a server auth code for the
 * backend. init records whether Play Games is ready and initializes its SDK. login and silentLogin
 * sign the player in and then call requestServerSideAccess, and each branch ends in the callback
 * field: onSuccess with an empty token and the auth code, or onFailed. startLogin runs this
 * through loginWithListener and fills a LoginInfo with the code and the current player's id and
 * name, while buildParams turns the code into request parameters.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.netease.mpay.oversea.thirdapi.LoginApiBase;
import com.netease.mpay.oversea.thirdapi.LoginResult2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PgsLogin extends ThirdPartyLoginBase {

    /**
     * Set by init and read inside the sign-in callbacks to look up the web client id, so init must
     * run before login or silentLogin.
     */
    Activity activity;

    /**
     * Any Throwable from the readiness check or SDK initialization sets initFailed rather than
     * propagating, which makes isLoggedIn report false. initFailed is cleared only on the ready
     * path, and when Play Games is not ready it keeps its previous value.
     */
    @Override
    public LoginApiBase init(Activity activity,LoginScene loginType) {
        this.activity = activity;
        try {
            pgsSupported = GoogleLoginSupport.isPlayGamesReady(activity);
            if(pgsSupported){
                PlayGamesSdk.initialize(activity);
                initFailed = false;
            }
        }catch (Throwable e){
            initFailed = true;
        }
        return super.init(activity, loginType);
    }

    @Override
    public void setAutoLogin(boolean enable) {
        autoLogin = enable;
    }

    @Override
    public LoginType getPlatform() {
        return LoginType.LINK_RESTORE_ACCOUNT_PGS;
    }

    /**
     * True only when Play Games was found ready and initialization did not throw; it reflects
     * availability at init, not whether a player is currently signed in.
     */
    @Override
    public boolean isLoggedIn() {
        return pgsSupported && !initFailed;
    }

    /**
     * Always starts an explicit signIn before asking for server access, while silentLogin first
     * checks for an existing authentication.
     */
    @Override
    public void login(Activity activity,boolean showUI) {
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        requestAuthCode(gamesSignInClient);
    }

    /**
     * @param gamesSignInClient
     */
    private void requestAuthCode(final GamesSignInClient gamesSignInClient) {
        // Two chained tasks: signIn must succeed before requestServerSideAccess asks for an auth
        // code for the web client id without forcing a refresh token. A failure at either step
        // reports 10006, and a successful request that yields an empty code reports -3.
        gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task1) {
                if (task1.isSuccessful()) {
                    gamesSignInClient.requestServerSideAccess(GoogleLoginSupport.getWebClientId(activity),false).addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if(task.isSuccessful()){
                                String serverAuthCode = task.getResult();
                                Logger3.logDebug("player#authCode received");
                                if (!TextUtils.isEmpty(serverAuthCode)) {
                                    // The auth code goes in the second argument, with an empty
                                    // token and an empty scope set; buildParams and startLogin
                                    // both read it from the state parameter.
                                    callback.onSuccess("", serverAuthCode, new HashSet<String>());
                                } else {
                                    callback.onFailed(-3, "Token is null");
                                }
                            }else{
                                callback.onFailed(10006, "login failed!");
                            }
                        }
                    });
                } else {
                    callback.onFailed(10006, "login failed!");
                }
            }
        });
    }

    /**
     * Example: state "abc" and a saved account whose first tag is "u1" give auth_code=abc,
     * api_type=games_v2, alias_type set to the platform code, and user_id=u1. An empty state or a
     * missing tag simply leaves out that pair.
     */
    @Override
    public ArrayList<NameValue> buildParams(String token, String state) {
        ArrayList<NameValue> params = new ArrayList<>();
        if (!TextUtils.isEmpty(state)) {
            params.add(new NamedValue("auth_code", state));
        }
        params.add(new NamedValue("api_type", "games_v2"));
        params.add(new NamedValue("alias_type", String.valueOf(getPlatform().getCode())));
        LoginInfo lastLoginInfo = LinkAccountManager.getInstance().getAccount();
        String userId = null;
        // Any failure while reading the first tag, such as no saved account or an empty tag list,
        // is caught, which leaves userId null so user_id is not sent.
        try {
            userId = lastLoginInfo.tags.get(0);
        } catch (Throwable e) {
            // ignore
        }
        if (!TextUtils.isEmpty(userId)) {
            params.add(new NamedValue("user_id", userId));
        }
        return params;
    }

    /**
     * Goes straight to requestServerSideAccess when the player is already authenticated; otherwise
     * it falls back to an explicit signIn and checks authentication again. The code handling
     * matches requestAuthCode: an empty code gives -3, and a failed task or a player who is still
     * not authenticated gives 10006.
     */
    @Override
    public void silentLogin(Activity activity) {
        final GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                // getResult is reached only for a successful task, because the && stops at the
                // failure check.
                boolean isAuthenticated = (task.isSuccessful() &&
                        task.getResult().isAuthenticated());
                if (isAuthenticated) {
                    // Continue with Play Games Services
                    gamesSignInClient.requestServerSideAccess(GoogleLoginSupport.getWebClientId(PgsLogin.this.activity),false).addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if(task.isSuccessful()){
                                String serverAuthCode = task.getResult();
                                Logger3.logDebug("player#authCode received");
                                if (!TextUtils.isEmpty(serverAuthCode)) {
                                    callback.onSuccess("", serverAuthCode, new HashSet<String>());
                                } else {
                                    callback.onFailed(-3, "Token is null");
                                }
                            }else{
                                callback.onFailed(10006, "login failed!");
                            }
                        }
                    });
                } else {
                    // Not authenticated yet: sign in explicitly.
                    gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                        @Override
                        public void onComplete(Task<AuthenticationResult> task) {
                            boolean isAuthenticated = (task.isSuccessful() &&
                                    task.getResult().isAuthenticated());
                            if (isAuthenticated) {
                                gamesSignInClient.requestServerSideAccess(GoogleLoginSupport.getWebClientId(PgsLogin.this.activity),false).addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(Task<String> task) {
                                        if(task.isSuccessful()){
                                            String serverAuthCode = task.getResult();
                                            Logger3.logDebug("player#authCode received");
                                            if (!TextUtils.isEmpty(serverAuthCode)) {
                                                callback.onSuccess("", serverAuthCode, new HashSet<String>());
                                            } else {
                                                callback.onFailed(-3, "Token is null");
                                            }
                                        }else{
                                            callback.onFailed(10006, "login failed!");
                                        }
                                    }
                                });
                            }else{
                                callback.onFailed(10006, "login failed!");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Passes false to loginWithListener and turns its success into a LoginInfo whose sessionId is
     * the auth code, then fetches the current player to fill uid and nickName. callback.onSuccess
     * runs even when the player lookup fails or returns null, in which case uid and nickName stay
     * unset.
     */
    @Override
    public void startLogin(Activity activity, final ResultCallback3<LoginInfo> callback) {
        loginWithListener(activity, false, new AuthCallback() {
            @Override
            public void onFailure(LoginResult2 loginResult) {
                callback.onFailed(loginResult.code, loginResult.message);
            }

            @Override
            public void onSuccess(String token, String state, Set<String> scopes) {
                final LoginInfo loginInfo = new LoginInfo(getChannelName(), getPlatform());
                loginInfo.sessionId = state;
                loginInfo.loginType = getPlatform();
                PlayGames.getPlayersClient(activity)
                        .getCurrentPlayer()
                        .addOnCompleteListener(new OnCompleteListener<Player>() {
                            @Override
                            public void onComplete(Task<Player> task) {
                                if (task.isSuccessful()) {
                                    Player player = task.getResult();
                                    if (player != null){
                                        loginInfo.uid = player.getPlayerId();
                                        loginInfo.nickName = player.getDisplayName();
                                    }
                                }

                                callback.onSuccess(loginInfo);
                            }
                        });


            }
        });
    }

    /**
     * Set by setAutoLogin; starts as true.
     */
    private boolean autoLogin = true;

    /**
     * Set only by init, and read by isLoggedIn.
     */
    private boolean initFailed = false;

    /**
     * Whether Play Games was detected as ready during init; false until init succeeds in that
     * check.
     */
    private boolean pgsSupported = false;

    /**
     * Channel name stamped on every LoginInfo that startLogin builds.
     */
    public String getChannelName() {
        return "PGS";
    }
}
