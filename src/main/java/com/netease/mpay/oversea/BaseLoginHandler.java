/*
 * Handles login failures by error code and sends each one to one of four abstract hooks that
 * subclasses supply. Code 104 first shows a dialog built from the error. On confirm it may ask for
 * storage permission, then starts a guest login whose own results come back through the same
 * hooks. The activity, account name and login scene given to the constructor are reused to build
 * that guest login task.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.ui.PermissionPage;
import com.netease.mpay.oversea.widget.DialogHelper;

public abstract class BaseLoginHandler<Data> implements ResultCallback2<Data> {
    protected Activity activity;
    private String accountName;
    private LoginScene loginType;

    protected BaseLoginHandler(Activity activity, String accountName, LoginScene type) {
        this.activity = activity;
        this.accountName = accountName;
        this.loginType = type;
    }

    @Override
    public void onFailed(int errorCode, AlertInfo error) {
        // Only the dialog's confirm callback goes on to the guest login; no other dialog outcome
        // is handled here.
        if (ErrorCodes.isErrorCode104(errorCode)) {
            DialogHelper.DialogBuilder.fromAlertInfo(activity, error, new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm() {
                    // The guest login starts after the permission page returns whether or not the
                    // permission was granted; the flag only decides if the page is shown first.
                    if (SdkContext.getPolicy().needsStoragePermission(activity)) {
                        PermissionPage.launch(activity, new PermissionPage.PermissionCallback() {
                            @Override
                            public void onResult(boolean isGranted) {
                                startGuestLogin();
                            }
                        });
                    } else {
                        startGuestLogin();
                    }
                }
            }).show();
        } else if (ErrorCodes.isErrorCode100Or2002(errorCode)) {
            onFailure(error);
        } else if (ErrorCodes.isErrorCode2003Or2006Or2008(errorCode)) {
            onSuccess2(error);
        } else {
            onErrorCode(errorCode, error);
        }
    }

    private void startGuestLogin() {
        // The guest task reports to an inline session host that maps its results onto this
        // handler's abstract hooks.
        new LoginTask(activity, accountName, LoginRequestParams.create(LoginType.GUEST, null, null, null, null, true, LoginScene.LOGIN, null), true, new LoginSessionHost() {
            @Override
            public void onLogout(AlertInfo error) {
                BaseLoginHandler.this.onFailure(error);
            }

            @Override
            public void onSuccess4(String sessionId, AccountInfo3 accountInfo, boolean isAuto) {
                onLoginDone(sessionId, accountInfo);
            }

            @Override
            public LoginScene getSession() {
                // The guest login runs under the scene this handler was built with, not the LOGIN
                // scene in its request parameters.
                return loginType;
            }

            @Override
            public void onFailure(int errorCode, AlertInfo error) {
                // A guest login failure goes back through onFailed, so another 104 shows the
                // dialog again and can start a new guest attempt.
                onFailed(errorCode, error);
            }

            @Override
            public void onException(AlertInfo error) {
                BaseLoginHandler.this.onFailure(error);
            }

            @Override
            public void refreshSession() {
            }
        }).execute();
    }

    public abstract void onLoginDone(String sessionName, AccountInfo3 accountInfo);

    public abstract void onErrorCode(int errorCode, AlertInfo error);

    public abstract void onFailure(AlertInfo error);

    public abstract void onSuccess2(AlertInfo error);
}
