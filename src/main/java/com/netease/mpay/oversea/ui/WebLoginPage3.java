/*
 * Hosts a web-based login in the activity. onCreate builds a LoginPage web view whose callback
 * routes web events (password set, error, user login, close) into that presenter, sets it as the
 * content view and starts the login. When the presenter is missing, the view is null or startLogin
 * fails, it finishes with a LOGIN_FAILED cancel event carrying 30. Pause, focus, activity results
 * and back presses are forwarded to page when present. Destroy also closes the shared session and
 * releases the keyboard resizer.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SessionManager3;
import com.netease.mpay.oversea.UiUtils;
import com.netease.mpay.oversea.thirdapi.LoginResult2;

public class WebLoginPage3 extends BaseLoginPage {

    /**
     * Null until the web page reports one through onSetSpwd; onClose uses it to choose between
     * finishing and reporting a cancel.
     */
    private String password = null;

    /**
     * Created lazily on the first visible call and destroyed in onDestroy.
     */
    protected KeyboardResizer watcher;

    public WebLoginPage3(Activity activity, TransmissionData.LoginData loginData) {
        super(activity, LoginType.UNKNOWN, loginData);
    }

    private View createWebView() {

        ((LoginPage)page).setView(new WebPageView(activity));

        return ((LoginPage)page).createView(R.layout.netease_mpay_oversea__web, null, new WebPageView.LoginCallback() {
            @Override
            public void postMsgToNative(String json) {

            }

            @Override
            public void onSetSpwd(String password) {
                // Kept here for onClose and also handed to the policy.
                WebLoginPage3.this.password = password;
                SdkContext.getPolicy().setSpwd(password);
            }

            @Override
            public void onError(int code, AlertInfo error) {
                ((LoginPage)page).showLoading();
                page.onLoginCallback(code, error);
            }

            @Override
            public void onPNLogin(String logoutArgs) {

            }

            @Override
            public void onUserLogin(String loginName, AccountInfo3 accountInfo) {

                // A login without account info is reported as error 10001 with an empty message.
                if (accountInfo == null) {
                    onError(10001, new AlertInfo(10001, ""));
                } else {
                    ((LoginPage)page).handleLoginResult(accountInfo);
                }
            }

            @Override
            public void onClose() {
                // Closing after a password was set finishes with it; closing without one is
                // reported as a LOGIN_CANCEL failure.
                if (password != null) {
                    ((LoginPage)page).onFinish(password);
                } else {
                    ((LoginPage)page).showLoading();
                    page.dealApiLoginFailed(new LoginResult2(LoginResult2.FailureType.LOGIN_CANCEL));
                }
            }

            @Override
            public void onVerify(String loginArgs) {

            }
        });
    }

    @Override
    public boolean isCancelable() {
        // With a presenter, the back press is delegated and true is returned; with none, false.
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

        // Runs after the presenter's own teardown and closes the singleton session even when page
        // is null.
        releaseSession();

        if (watcher != null) {
            watcher.destroy();
            // Nulled so a later visible call would create a fresh resizer.
            watcher = null;
        }
    }

    @Override
    public void onPause() {
        if (page != null) {
            page.onPause();
        }
    }

    protected void releaseSession() {
        SessionManager3.getInstance().closeSession();
    }

    @Override
    public LoginPresenter createPage(Activity activity, TransmissionData.LoginData data) {
        // The presenter shares this page's session and event bus and takes its login type from the
        // transmitted data.
        return new LoginPage(activity, session, data.getLoginType(), data, eventBus);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without a presenter the login cannot run, so a cancel event is sent; mode falls back to
        // LOGIN when unset.
        if (page == null) {
            eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode == null ? LoginScene.LOGIN : loginData.mode,
                    processEvent(new LoginResult2(LoginResult2.FailureType.LOGIN_FAILED, Integer.valueOf(30)))), loginData.getCallback());
        }

        setContentViewOrFail(createWebView());
    }

    private void setContentViewOrFail(View view) {

        if (view != null) {

            activity.setContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Inset setup failures are swallowed, so the view stays shown.
            try {
                UiUtils.setupViewInsets(activity, view);
            } catch (Throwable e) {
            }
        }

        // The || short-circuits, so startLogin is called only when a view was set.
        if (view == null || !page.startLogin()) {
            eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode == null ? LoginScene.LOGIN : loginData.mode,
                    processEvent(new LoginResult2(LoginResult2.FailureType.LOGIN_FAILED, Integer.valueOf(30)))), loginData.getCallback());
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            try {

                UiUtils.setupWindowInsets(activity);

                // Built once; each time the keyboard becomes visible the web content is started
                // again.
                if (watcher == null) {
                    watcher = KeyboardResizer.create(activity, new KeyboardResizer.KeyboardListener() {
                        @Override
                        public void onKeyboardVisibilityChanged(boolean isVisible) {
                            if (isVisible) {
                                ((LoginPage)page).startWeb();
                            }
                        }
                    });
                }

            } catch (Throwable e) {
            }
        }

        if (page != null) {
            // Forwarded whether or not the inset and keyboard setup above succeeded.
            page.onWindowFocusChanged(isVisible);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
