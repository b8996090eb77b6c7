/*
 * Runs a browser-based login as a stub-hosted screen. LoginLauncher registers a callback and
 * starts the screen with a game id and login type. The screen fetches a code and URL through
 * AccountTask2, opens the URL in a custom tab or any viewer, and finishes when it is shown again.
 * Progress is held in loginState, which moves from Init to Start to Login to Finish and survives
 * recreation through saveState and restoreState. Each step forward goes through tryProceed, which
 * acts only while the screen is resumed and focused. Results go to the activity result and to the
 * static pending callbacks, which are drained on finish.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class LoginActivity extends BaseApi {
    
    private String gameId;
    private LoginType loginType;
    private String loginCode;
    private LaunchStage loginState = LaunchStage.None;
    
    /**
     * Both flags must be true before tryProceed acts. Focus returning after the browser is what
     * lets a Login state finish.
     */
    boolean hasFocus = false;
    boolean isActive = true;
    
    /**
     * Static, so callbacks registered through LoginLauncher wait until whichever instance finishes
     * next. Each callback is called once and removed.
     */
    static ArrayList<CodeCallback> pendingCallbacks = new ArrayList<CodeCallback>();
    
    /**
     * Reads back what saveState wrote. Status codes 1 and 2 both resume at Init, so tryProceed
     * starts the request again. Codes outside 0 to 4 give None.
     */
    private void restoreState(Bundle savedInstanceState) {
        try {
            gameId = savedInstanceState.getString("game_id");
            if (TextUtils.isEmpty(gameId)) {
                // Without a game id there is nothing to request, so the screen ends with an error
                // result at once.
                finishWithError(null);
                return;
            }
            
            loginCode = savedInstanceState.getString("code");
            loginType = LoginType.fromCode(savedInstanceState.getInt("login_type", LoginType.UNKNOWN.getCode()));
            int tmpStatus = savedInstanceState.getInt("status", 0);
            switch (tmpStatus) {
            case 0:
                loginState = LaunchStage.None;
                break;
            case 1:
                loginState = LaunchStage.Init;
                break;
            case 2:
                loginState = LaunchStage.Init;
                break;
            case 3:
                loginState = LaunchStage.Login;
                break;
            case 4:
                loginState = LaunchStage.Finish;
                break;
            default:
                loginState = LaunchStage.None;
            }
        } catch (Exception fatal) {
            // On any read failure the ids are dropped and the state is set to None, so the next
            // tryProceed finishes the screen.
            gameId = null;
            loginCode = null;
            loginState = LaunchStage.None;
        }
    }
    
    public void onCreate(Bundle savedInstanceState) {
        activity.setContentView(R.layout.netease_mpay_oversea__loading_layout);
        
        Logger3.logDebug("uri:" + activity.getIntent().getDataString());
        if (savedInstanceState == null) {
            Intent intent = activity.getIntent();
            if (intent == null) {
                finishWithError(null);
                return;
            }
            
            // Type 1 marks a launch from startLoginActivity. Any other value finishes straight
            // away with whatever code is held.
            int type = intent.getIntExtra("type", -1);
            Logger3.logDebug("uri:" + intent.getDataString());
            if (type == 1) {
                gameId = intent.getStringExtra("game_id");
                loginType = LoginType.fromCode(intent.getIntExtra("login_type", LoginType.UNKNOWN.getCode()));
                if (TextUtils.isEmpty(gameId) || loginType == LoginType.UNKNOWN) {
                    finishWithError(null);
                    return;
                }
                // Init only records the stage; the request starts from tryProceed once the window
                // is resumed and focused.
                loginState = LaunchStage.Init;
            } else {
                finishWithResult();
            }
        } else {
            restoreState(savedInstanceState);
        }
    }
    
    public void onStart() {
    }
    
    public void onRestart() {
    }
    
    @Override
    public void onResume() {
        isActive = true;
        tryProceed();
    }
    
    @Override
    public void onPause() {
        isActive = false;
    }
    
    public void onStop() {
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger3.logDebug("uri:" + activity.getIntent().getDataString());
        this.hasFocus = hasFocus;
        tryProceed();
    }
    
    @Override
    public boolean onBackPressed() {
        // Back does not close the screen directly; it runs tryProceed and returns true.
        tryProceed();
        return true;
    }
    
    private synchronized void resetState() {
        gameId = null;
        loginState = LaunchStage.None;
    }
    
    @Override
    public void onDestroy() {
        // After destroy, a late openLoginPage sees None instead of Start and does nothing.
        resetState();
    }
    
    private synchronized void tryProceed() {
        if (!isActive) {
            return;
        }
        
        if (!hasFocus) {
            return;
        }
        
        // In Start nothing happens, because the request is in flight and its callback drives the
        // next step. Login means the browser was shown and the user came back, so the screen
        // finishes with the stored code.
        if (loginState == LaunchStage.Init) {
            startLoginRequest();
        } else if (loginState == LaunchStage.Login) {
            finishWithResult();
        } else if (loginState == LaunchStage.None || loginState == LaunchStage.Finish) {
            finishWithResult();
        }
    }
    
    private synchronized void startLoginRequest() {
        // Set before executing, so a second tryProceed during the request falls through without
        // starting another one.
        loginState = LaunchStage.Start;
        AccountTask2 request = new AccountTask2(activity, gameId, loginType,
                new ResultCallback2<TokenResponse>() {
                    @Override
                    public void onSuccess(TokenResponse data) {
                        // A reply missing either the code or the URL counts as a failure.
                        if (data == null 
                                || TextUtils.isEmpty(data.code) 
                                || TextUtils.isEmpty(data.url)) {
                            finishWithError(null);
                            return;
                        }
                        loginCode = data.code;
                        openLoginPage(data.url);
                    }

                    @Override
                    public void onFailed(int code, AlertInfo error) {
                        finishWithError(error != null ? error.message : null);
                    }
                });
        request.execute();
    }
    
    private synchronized void openLoginPage(String url) {
        // Proceeds only while still waiting on this request; after a finish or destroy the URL is
        // ignored.
        if (loginState != LaunchStage.Start) {
            return;
        }
        
        if (TextUtils.isEmpty(url)) {
            return;
        }
        
        CustomTabLauncher launcher = new CustomTabLauncher(url);
        // A successful custom tab launch moves the state to Login, so regaining focus later
        // finishes the screen.
        if (launcher.launch(activity)) {
            loginState = LaunchStage.Login;
            return;
        }
        
        // Fall back to any app that can view the URL
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        try {
            activity.startActivity(intent);
            loginState = LaunchStage.Login;
        } catch (Exception e) {
            // With no app to open the URL, the screen ends with the no-browser message.
            loginState = LaunchStage.Finish;
            finishWithError(ResourceUtil.getString(activity,
                    R.string.netease_mpay_oversea__login_error_no_browser));
        }        
    }

    public void saveState(Bundle outState) {
        if (outState != null) {
            outState.putString("game_id", gameId);
            outState.putString("code", loginCode);
            outState.putInt("login_type", loginType != null ? loginType.getCode() : LoginType.UNKNOWN.getCode());
            // The status is the enum ordinal, which restoreState maps back through its switch.
            // Reordering LaunchStage changes what each saved number means.
            outState.putInt("status", loginState.ordinal());
        }
    }
    
    private synchronized void finishWithResult() {
        // Set first and then checked against isFinishing, so a second finish call sends no second
        // result or callback.
        loginState = LaunchStage.Finish;
        if (activity.isFinishing()) {
            return;
        }
        
        Intent data = new Intent();
        // Type 2 marks this as a login result; a success carries the code and no msg extra.
        data.putExtra("type", 2);
        data.putExtra("login_code", loginCode);
        activity.setResult(Activity.RESULT_OK, data);
        try {
            if (pendingCallbacks != null) {
                Iterator<CodeCallback> it = pendingCallbacks.iterator();
                while (it.hasNext()) {
                    it.next().onSuccess(loginCode);
                    it.remove();
                }
            }
        } catch (Exception fatal) {
            if (pendingCallbacks != null) {
                pendingCallbacks.clear();
            }
        } finally {
            // finish runs even if a callback throws, so the screen does not stay open after a
            // result is set.
            activity.finish();
        }
    }
    
    private synchronized void finishWithError(String msg) {
        loginState = LaunchStage.Finish;
        if (activity.isFinishing()) {
            return;
        }
     
        Intent data = new Intent();
        data.putExtra("type", 2);
        data.putExtra("login_code", loginCode);
        if (!TextUtils.isEmpty(msg)) {
            data.putExtra("msg", msg);
        }
        
        // Errors are also returned as RESULT_OK; callers tell them apart by the msg extra when one
        // is given.
        activity.setResult(Activity.RESULT_OK, data);
        try {
            if (pendingCallbacks != null) {
                Iterator<CodeCallback> it = pendingCallbacks.iterator();
                while (it.hasNext()) {
                    it.next().onFailure(msg);
                    it.remove();
                }
            }
        } catch (Exception fatal) {
            if (pendingCallbacks != null) {
                pendingCallbacks.clear();
            }
        } finally {
            activity.finish();            
        }
    }
    
    private static void startLoginActivity(Activity activity, String gameId, LoginType loginType) {
        Intent intent = new Intent();
        intent.putExtra("game_id", gameId);
        intent.putExtra("type", 1);
        intent.putExtra("login_type", loginType.getCode());
        LoginActivity.startStubActivity(activity, LoginActivity.class, intent, 101);
    }
    
    /**
     * Starts MpayActivityStub with the target class name in class_name; createInstance can build
     * that class from such a name.
     */
    protected static void startStubActivity(Activity activity, Class<?> api, Intent intent, int request) {
        intent.setClass(activity, MpayActivityStub.class);
        intent.putExtra("class_name", api.getName());
        activity.startActivityForResult(intent, request);
    }
    
    /** The end of a browser login: the login code, or why it failed. */
    public interface CodeCallback {
        void onSuccess(String loginCode);

        void onFailure(String msg);
    }

    public static class LoginLauncher {
        
        private static void addCallback(CodeCallback callback) {
            if (callback == null) {
                return;
            }
            
            pendingCallbacks.add(callback);
        }
        
        public void launch(Activity activity, String gameId, LoginType type, CodeCallback callback) {
            // The callback is added before launching so it is in place when the screen finishes;
            // null callbacks are ignored.
            addCallback(callback);
            startLoginActivity(activity, gameId, type);
        }
        
    }
    
    public static LoginActivity createInstance(String className) {
        try {
            // Needs an accessible no-argument constructor; any failure prints the stack trace and
            // returns null.
            return (LoginActivity) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    public void onPostCreate(Bundle savedInstanceState) {
    }
}
