/*
 * Hosts a web-based login screen in which a LoginPage presenter renders a WebPageView, whose
 * callbacks turn page messages into login outcomes. onCreate either builds the web view at once
 * or, when migration is enabled, first shows a loading layout and builds the web view only after
 * the bind-for-migrate settings flow succeeds. showView installs a view and starts the login,
 * finishing with a LOGIN_FAILED cancel event when there is no view or startLogin returns false.
 * Closing the web page ends in one of three ways, depending on whether an spwd was set, an
 * age-info update succeeded, or neither. Lifecycle calls, back presses and activity results are
 * passed to the page, and onDestroy also closes the session and releases the keyboard resizer.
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
import com.netease.mpay.oversea.CallResultListener;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SessionManager3;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.UiUtils;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.thirdapi.LoginResult2;

import org.json.JSONObject;

public class WebLoginPage extends BaseLoginPage {
    /**
     * Set from the latest UpdateAgeInfo message: true only when its code is 0, and false for any
     * other code, including a missing one, which defaults to -1.
     */
    boolean ageInfoUpdated;

    public WebLoginPage(Activity activity, TransmissionData.LoginData loginData) {
        super(activity, LoginType.UNKNOWN, loginData);
    }

    /**
     * Value reported by the web page through onSetSpwd; once it is non-null, onClose finishes with
     * it.
     */
    private String spwd = null;
    /**
     * Raw text of the most recent message posted to native code, kept whether or not it parses as
     * JSON.
     */
    private String lastNativeMsg = null;

    /**
     * Installs a fresh WebPageView on the page before inflating the web layout, so each call
     * replaces the page's view.
     */
    private View createWebView() {
        ((LoginPage) page).setView(new WebPageView(activity));
        return ((LoginPage) page).createView(R.layout.netease_mpay_oversea__web, null, new WebPageView.LoginCallback() {

            @Override
            public void onPNLogin(String url) {

            }

            @Override
            public void postMsgToNative(String msg) {
                lastNativeMsg = msg;
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // Non-JSON messages or other methodIds leave ageInfoUpdated unchanged, and
                    // parse errors are swallowed. For example,
                    // {"methodId":"updateageinfo","code":0} sets it to true because the name match
                    // ignores case.
                    String methodId = jsonObject.optString("methodId");
                    if ("UpdateAgeInfo".equalsIgnoreCase(methodId)) {
                        int code = jsonObject.optInt("code", -1);
                        if (code == 0) {
                            ageInfoUpdated = true;
                        } else {
                            ageInfoUpdated = false;
                        }
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onVerify(String url) {

            }

            @Override
            public void onSetSpwd(String spwd) {
                // Kept locally for onClose and also pushed to the SDK policy.
                WebLoginPage.this.spwd = spwd;
                SdkContext.getPolicy().setSpwd(spwd);
            }

            @Override
            public void onClose() {
                // Checks run in priority order: a set spwd wins; otherwise a posted message with a
                // successful age update reports code 100 with alert 10005; otherwise the close
                // counts as a user cancel, with loading shown first.
                if (null != spwd) {
                    ((LoginPage) page).onFinish(spwd);
                } else if (null != lastNativeMsg && ageInfoUpdated) {
                    // 调用了更新年龄信息
                    page.onLoginCallback(100, new AlertInfo(10005, ""));
                } else {
                    ((LoginPage) page).showLoading();
                    page.dealApiLoginFailed(new LoginResult2(LoginResult2.FailureType.LOGIN_CANCEL));
                }
            }

            @Override
            public void onError(int errorCode, AlertInfo errorInfo) {
                ((LoginPage) page).showLoading();
                // The error is passed through unchanged after the loading indicator is shown.
                page.onLoginCallback(errorCode, errorInfo);
            }

            @Override
            public void onUserLogin(String msg, AccountInfo3 userInfo) {
                // A null account is turned into error 10001 through onError, so it also shows
                // loading before being reported.
                if (null == userInfo) {
                    onError(10001, new AlertInfo(10001, ""));
                } else {
                    ((LoginPage) page).handleLoginResult(userInfo);
                }
            }
        });
    }

    @Override
    public boolean isCancelable() {
        // Back is passed to the page and reported as handled; with no page, false is returned.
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
        clearCache();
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

    protected void clearCache() {
        SessionManager3.getInstance().closeSession();
    }

    @Override
    public LoginPresenter createPage(Activity activity, TransmissionData.LoginData loginData) {
        // Uses loginData's own login type, not the UNKNOWN type passed to the superclass.
        return new LoginPage(activity, session, loginData.getLoginType(), loginData, eventBus);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (page == null) {
            // With no page, a LOGIN_FAILED result with code 30 is delivered through eventBus,
            // using the LOGIN scene when loginData.mode is null.
            eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode == null ? LoginScene.LOGIN : loginData.mode, processEvent(new LoginResult2(LoginResult2.FailureType.LOGIN_FAILED, 30))), loginData.getCallback());
        }

        View contentView;
        // In the migration path, the loading layout is shown now and the web view is built only
        // after openSetting succeeds; a failed result finishes with that result's code and message
        // as a cancel event.
        if (SdkContext.getPolicy().isMigrateEnabled()) {
            contentView = activity.getLayoutInflater().inflate(R.layout.netease_mpay_oversea__loading_layout, null, false);
            AccountPresenter.openSetting(activity, LoginScene.BIND_FOR_MIGRATE, new CallResultListener<User>() {
                @Override
                public void onResult(CallResult<User> callResult) {
                    if (callResult.isSuccess()) {
                        // In this path showView runs twice, first with the loading layout and then
                        // with the web view, and page.startLogin is called each time.
                        showView(createWebView());
                    } else {
                        eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode == null ? LoginScene.LOGIN : loginData.mode, new AlertInfo(callResult.getCode(), callResult.getMessage())), loginData.getCallback());
                    }
                }
            });
        } else {
            contentView = createWebView();
        }

        showView(contentView);
    }

    private void showView(View view) {
        if (null != view) {
            activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Inset setup errors are ignored so that they cannot stop the login from starting.
            try {
                UiUtils.setupViewInsets(activity, view);
            } catch (Throwable e) {
            }
        }

        // The failure result is sent when the view is null or startLogin returns false; because of
        // short-circuit evaluation, startLogin is called only for a non-null view.
        if (null == view || !page.startLogin()) {
            eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode == null ? LoginScene.LOGIN : loginData.mode, processEvent(new LoginResult2(LoginResult2.FailureType.LOGIN_FAILED, 30))), loginData.getCallback());
        }
    }

    /**
     * Keyboard resizer, created the first time onVisibilityChanged gets true and destroyed in
     * onDestroy.
     */
    protected KeyboardResizer loadingDialog;

    @Override
    public void onVisibilityChanged(boolean paused) {
        // When the flag is true, window insets are set up and a single KeyboardResizer is created,
        // which restarts the web content each time the keyboard becomes visible; any error is
        // ignored.
        if (paused) {
            try {
                UiUtils.setupWindowInsets(activity);
                if (loadingDialog == null) {
                    loadingDialog = KeyboardResizer.create(activity, new KeyboardResizer.KeyboardListener() {
                        @Override
                        public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                            if (keyboardVisible) {
                                ((LoginPage) page).startWeb();
                            }
                        }
                    });
                }
            } catch (Throwable e) {
            }
        }

        if (page != null) {
            // The same flag is passed on as the window focus state, whichever way the branch above
            // went.
            page.onWindowFocusChanged(paused);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
