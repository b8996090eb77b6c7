/*
 * Hosts a web-based login page inside an activity. onCreate gives the LoginPage a WebPageView,
 * builds the content view with a WebCallbackBridge and starts the login. If there is no page, no
 * content view, or the start fails, it finishes at once with a cancel event. Callbacks from the
 * web content arrive on the bridge, which sends accounts to handleLoginResult, sends errors and
 * closes to the page, and passes a PN token through a confirmation dialog to a MigrateAccountTask.
 * onDestroy closes the SessionManager3 session and tears down the keyboard watcher.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.LoginUser;
import com.netease.mpay.oversea.LoginRequestParams;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.MigrateAccountTask;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.ResultCallback4;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.SessionManager3;
import com.netease.mpay.oversea.UiUtils;
import com.netease.mpay.oversea.thirdapi.LoginResult2;
import com.netease.mpay.oversea.widget.DialogHelper;

public class LoginController extends BaseLoginPage {

    /**
     * Created the first time the window becomes visible while it is still null, and released and
     * nulled in onDestroy.
     */
    protected KeyboardResizer imm;

    /** The error a failed start reports when there is no page to word it: the failure's code. */
    private static AlertInfo toFailCode(LoginResult2 result) {
        // A null code falls back to 10001, and the message is always empty.
        return new AlertInfo(result.code != null ? result.code : 10001, "");
    }

    public LoginController(Activity activity, TransmissionData.LoginData loginData) {
        super(activity, LoginType.UNKNOWN, loginData);
    }

    public LoginController(Activity activity, LoginType channelType, TransmissionData.LoginData loginData) {
        super(activity, channelType, loginData);
    }

    /**
     * Builds the page from the login type carried in loginData, not from the loginType given to
     * the constructor. The page shares this controller's session and eventBus.
     */
    @Override
    public LoginPresenter createPage(Activity activity, TransmissionData.LoginData loginData) {
        return new LoginPage(activity, this.session, loginData.getLoginType(), loginData,
                eventBus);
    }

    @Override
    public boolean isCancelable() {
        // With a page, back is handed to it and reported as consumed. The page steps back in its
        // web history if it can, and otherwise closes the login.
        if (this.page != null) {
            this.page.onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (this.page == null) {
            // The scene falls back to LOGIN when loginData.mode is null, and the result goes to
            // the callback held in loginData.
            this.eventBus.finishWithResult(
                    new LoginResultHandler.CancelEvent(this.loginData.mode == null ? LoginScene.LOGIN
                            : this.loginData.mode, toFailCode(new LoginResult2(LoginResult2.FailureType.LOGIN_FAILED, Integer.valueOf(30)))),
                    this.loginData.getCallback());
            return;
        }

        ((LoginPage) this.page).setView(new WebPageView(activity,this.loginType != LoginType.PN));
        View content = ((LoginPage) this.page).createView(R.layout.netease_mpay_oversea__web, null, new WebCallbackBridge(this));

        if (content != null) {
            activity.setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Errors while setting up insets are swallowed, so a failure there cannot stop the
            // login from starting.
            try {
                UiUtils.setupViewInsets(activity, content);
            } catch (Throwable ignored) {
            }
        }
        // startLogin is tried only once content exists. Either failure case sends the same cancel
        // result as a missing page.
        if (content == null || !this.page.startLogin()) {
            this.eventBus.finishWithResult(
                    new LoginResultHandler.CancelEvent(this.loginData.mode == null ? LoginScene.LOGIN
                            : this.loginData.mode, toFailCode(new LoginResult2(LoginResult2.FailureType.LOGIN_FAILED, Integer.valueOf(30)))),
                    this.loginData.getCallback());
        }
    }

    @Override
    public void onPause() {
        if (this.page != null) {
            this.page.onPause();
        }
    }

    /**
     * The page is torn down before the session is closed. imm is nulled so that a later visible
     * event would create a fresh one.
     */
    @Override
    public synchronized void onDestroy() {
        if (this.page != null) {
            this.page.onDestroy();
        }

        clearSession();

        if (this.imm != null) {
            this.imm.destroy();
            this.imm = null;
        }
    }

    /**
     * Protected, so a subclass can override it; here it closes the session held by the
     * SessionManager3 instance.
     */
    protected void clearSession() {
        SessionManager3.getInstance().closeSession();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            // Any Throwable during inset or keyboard setup is ignored, and the page is still told
            // about the focus change below.
            try {
                UiUtils.setupWindowInsets(this.activity);
                if (this.imm == null) {
                    this.imm = KeyboardResizer.create(this.activity, new KeyboardResizer.KeyboardListener() {
                        @Override
                        public void onKeyboardVisibilityChanged(boolean visible) {
                            // Only the keyboard appearing triggers anything: it asks the page's
                            // web view to take focus.
                            if (visible) {
                                ((LoginPage) LoginController.this.page).startWeb();
                            }
                        }
                    });
                }

            } catch (Throwable ignored) {
            }
        }
        if (this.page != null) {
            this.page.onWindowFocusChanged(visible);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.page != null) {
            this.page.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Adapts WebPageView callbacks to the page. Several callbacks cast controller.page to
     * LoginPage, so they rely on createPage having produced one.
     */
    class WebCallbackBridge implements WebPageView.LoginCallback {
        final LoginController controller;

        WebCallbackBridge(LoginController controller) {
            this.controller = controller;
        }

        @Override
        public void onPNLogin(String str) {
            // Moves to the UI thread, where the confirmation dialog is shown. The token waits in
            // the runnable until the user confirms.
            this.controller.activity.runOnUiThread(new PnMigrateDialogRunnable(this, str));
        }

        @Override
        public void onUserLogin(String token, AccountInfo3 result) {
            if (result == null) {
                // A missing account is reported like any other error, with code 10001 and an empty
                // message.
                onError(10001, new AlertInfo(10001, ""));
            } else {
                ((LoginPage)controller.page).handleLoginResult(result);
            }

        }

        @Override
        public void onVerify(String url) {
        }

        @Override
        public void onSetSpwd(String json) {
            ((LoginPage) this.controller.page).onFinish(json);
        }

        @Override
        public void onClose() {
            ((LoginPage) this.controller.page).showLoading();
            // Closing the web content counts as a cancel: a spinner is shown while the page
            // handles it as a failed API login of type LOGIN_CANCEL.
            this.controller.page.dealApiLoginFailed(new LoginResult2(LoginResult2.FailureType.LOGIN_CANCEL));
        }

        @Override
        public void onError(int code, AlertInfo alert) {
            ((LoginPage) this.controller.page).showLoading();
            this.controller.page.onLoginCallback(code, alert);
        }

        @Override
        public void postMsgToNative(String message) {
        }

        final void startPnLogin(String token) {
            // Reads the current stored login for this game so its clientId can go with the
            // migration. With no stored login, the clientId is null.
            LoginUser credential = new ServiceFactory(this.controller.activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentLogin();
            LoginController controllerRef;
            // The request is fixed to PN, and its scene is taken from loginData.mode. The result
            // comes back through PnLoginCallback.
            new MigrateAccountTask((controllerRef = this.controller).activity, LoginRequestParams.create(LoginType.PN, null, null, null, credential != null ? credential.clientId : null, true, controllerRef.loginData.mode, null), token, new PnLoginCallback(this)).start();
        }

        /**
         * Every outcome other than success, including logout and exceptions, becomes onError with
         * code 10001 and the alert it received.
         */
        class PnLoginCallback implements ResultCallback4 {
            final WebCallbackBridge bridge;

            PnLoginCallback(WebCallbackBridge bridge) {
                this.bridge = bridge;
            }

            @Override
            public void onException(AlertInfo alert) {
                this.bridge.onError(10001, alert);
            }

            @Override
            public void onSuccess4(String token, AccountInfo3 accountInfo3, boolean fromCache) {
                if (accountInfo3 == null) {
                    this.bridge.onError(10001, new AlertInfo(10001, ""));
                } else {
                    ((LoginPage)this.bridge.controller.page).handleLoginResult(accountInfo3);
                }
            }

            @Override
            public void onLogout(AlertInfo alert) {
                this.bridge.onError(10001, alert);
            }

            @Override
            public void onFailure(int code, AlertInfo alert) {
                this.bridge.onError(10001, alert);
            }
        }

        class PnMigrateDialogRunnable implements Runnable {
            final WebCallbackBridge bridge;
            final String token;

            PnMigrateDialogRunnable(WebCallbackBridge bridge, String token) {
                this.bridge = bridge;
                this.token = token;
            }

            @Override
            public void run() {
                ((LoginPage) this.bridge.controller.page).showLoading();
                String confirm = ResourceUtil.getString(this.bridge.controller.activity, R.string.netease_mpay_oversea__confirm_sure);
                String cancel = ResourceUtil.getString(this.bridge.controller.activity, R.string.netease_mpay_oversea__confirm_cancel);
                String migrateProtocolText = ResourceUtil.getString(this.bridge.controller.activity, R.string.netease_mpay_oversea__pn_migrate_protocol);
                final DialogHelper dialogBuilder = DialogHelper.DialogBuilder.createDialog(this.bridge.controller.activity, migrateProtocolText, confirm, new ConfirmClickListener(this), cancel, new CancelClickListener(this));
                dialogBuilder.show();
            }

            class ConfirmClickListener implements DialogInterface.OnClickListener {
                final PnMigrateDialogRunnable runnable;

                ConfirmClickListener(PnMigrateDialogRunnable runnable) {
                    this.runnable = runnable;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    this.runnable.bridge.startPnLogin(this.runnable.token);
                }
            }

            class CancelClickListener implements DialogInterface.OnClickListener {
                final PnMigrateDialogRunnable runnable;

                CancelClickListener(PnMigrateDialogRunnable runnable) {
                    this.runnable = runnable;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    this.runnable.bridge.onError(10001, new AlertInfo(10001, ""));
                }
            }
        }
    }
}
