/*
 * Shows a web-based login through a LoginPage presenter created with the UNKNOWN login type, which
 * puts a WebPageView built from the web layout on screen. onCreate builds that view at once, or,
 * when the policy enables migration, first shows a loading layout and opens the migrate-bind
 * setting, building the view only if that succeeds. The view's callbacks drive the presenter
 * through its LoginPage methods, and a failure to build or start the view ends the flow with a
 * CancelEvent. Destroying the page also closes the SessionManager3 session and the keyboard
 * resizer created on first focus.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.AccountPresenter;
import com.netease.mpay.oversea.CallResult;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.CallResultListener;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SessionManager3;
import com.netease.mpay.oversea.UiUtils;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.thirdapi.LoginResult2;

public class WebLoginPage2 extends BaseLoginPage {

    protected KeyboardResizer loadingDialog;

    public WebLoginPage2(Activity activity, TransmissionData.LoginData loginData) {
        super(activity, LoginType.UNKNOWN, loginData);
    }

    @Override
    public boolean isCancelable() {
        // Back is always consumed when a presenter exists: the presenter handles it and true is
        // returned, unlike the base class, which asks the presenter whether to cancel.
        if (page != null) {
            page.onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public synchronized void onDestroy() {
        if (page != null) {
            page.onDestroy();
        }
        // Besides the presenter, destroying closes the SessionManager3 session and tears down the
        // keyboard resizer, which is then nulled so a second call skips it.
        closeSession();
        if (loadingDialog != null) {
            loadingDialog.destroy();
            loadingDialog = null;
        }
    }

    @Override
    public void onPause() {
        if (page != null) {
            page.onPause();
        }
    }

    protected void closeSession() {
        SessionManager3.getInstance().closeSession();
    }

    @Override
    public LoginPresenter createPage(Activity activity, TransmissionData.LoginData loginData) {
        return new LoginPage(activity, session, loginData.getLoginType(), loginData, eventBus);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With no presenter the flow is cancelled with a LOGIN_FAILED result (code 30); since page
        // is null, processEvent returns an empty AlertInfo, and a null mode is reported as LOGIN.
        if (page == null) {
            eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode == null ? LoginScene.LOGIN : loginData.mode,
                            processEvent(new LoginResult2(LoginResult2.FailureType.LOGIN_FAILED, Integer.valueOf(30)))), loginData.getCallback());
        }
        View view = null;
        // When a migration bind is needed, show a loading view and build the web view once it succeeds
        if (SdkContext.getPolicy().isMigrateEnabled()) {
            view = activity.getLayoutInflater().inflate(R.layout.netease_mpay_oversea__loading_layout, null, false);
            activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            AccountPresenter.openSetting(activity, LoginScene.BIND_FOR_MIGRATE, new CallResultListener<User>() {
                @Override
                public void onResult(CallResult<User> result) {
                    // On success the web view replaces the loading layout; otherwise the cancel
                    // carries the result's own code and message.
                    if (result.isSuccess()) {
                        showContent(buildWebView());
                    } else {
                        eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode == null ? LoginScene.LOGIN : loginData.mode,
                                new AlertInfo(result.getCode(), result.getMessage())), loginData.getCallback());
                    }
                }
            });
        } else {
            view = buildWebView();
            showContent(view);
        }
    }

    private void showContent(View content) {
        if (content != null) {
            activity.setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            try {
                // Errors while setting up insets are swallowed so they cannot stop the login from
                // starting.
                UiUtils.setupViewInsets(activity, content);
            } catch (Throwable t) {
            }
        }
        // A null view, or a presenter whose startLogin returns false, cancels the login;
        // startLogin is not called at all when the view is null, because the check short-circuits.
        if (content == null || !page.startLogin()) {
            eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode == null ? LoginScene.LOGIN : loginData.mode,
                    processEvent(new LoginResult2(LoginResult2.FailureType.LOGIN_FAILED, Integer.valueOf(30)))), loginData.getCallback());
        }
    }


    @Override
    public void onVisibilityChanged(boolean hasFocus) {
        // On gaining focus the window insets are set up, and on the first such call a keyboard
        // resizer is created whose keyboard-shown callback calls startWeb; errors here are
        // ignored.
        if (hasFocus) {
            try {
                UiUtils.setupWindowInsets(activity);
                if (loadingDialog == null) {
                    loadingDialog = KeyboardResizer.create(activity, new KeyboardResizer.KeyboardListener() {
                        @Override
                        public void onKeyboardVisibilityChanged(boolean visible) {
                            if (visible) {
                                ((LoginPage) page).startWeb();
                            }
                        }
                    });
                }
            } catch (Throwable t) {
            }
        }
        if (page != null) {
            page.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * page is cast to LoginPage, which createPage returns; it receives a fresh WebPageView and
     * then inflates the web layout with these callbacks.
     */
    private View buildWebView() {
        ((LoginPage) page).setView(new WebPageView(activity));
        return ((LoginPage) page).createView(R.layout.netease_mpay_oversea__web, null, new WebPageView.LoginCallback() {

            @Override
            public void onSetSpwd(String sessionId) {
                ((LoginPage) page).onFinish(sessionId);
            }

            // postMsgToNative, onPNLogin and onVerify do nothing on this page.
            @Override
            public void postMsgToNative(final String code) {
            }

            @Override
            public void onClose() {
                ((LoginPage) page).showLoading();
                // Closing the web page shows loading and reports a LOGIN_CANCEL failure to the
                // presenter.
                page.dealApiLoginFailed(new LoginResult2(LoginResult2.FailureType.LOGIN_CANCEL));
            }

            @Override
            public void onPNLogin(String ntUidToken) {
            }

            @Override
            public void onVerify(String sid) {
            }

            @Override
            public void onError(int state, AlertInfo error) {
                ((LoginPage) page).showLoading();
                page.onLoginCallback(state, error);
            }

            @Override
            public void onUserLogin(String token, AccountInfo3 accountInfo) {
                // A login without account info becomes error 10001 through onError, which shows
                // loading and passes the error to onLoginCallback.
                if (accountInfo == null) {
                    onError(10001, new AlertInfo(10001, ""));
                } else {
                    ((LoginPage) page).handleLoginResult(accountInfo);
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to the presenter here, not to the navigator's fragment as in the
        // base class.
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
