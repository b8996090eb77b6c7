/*
 * Runs the checks done before a guest account is given up. With a session uid, it asks the server
 * through AccountLoginTask whether a verification step is enabled; without one, it goes straight
 * to the guest warning dialog. The verification dialog can submit a code through ActivityTask and
 * then show the returned token in an inherit-code dialog, or it can be skipped or cancelled.
 * Outcomes reach the listener as onVerified, onFailure or onCancel; the notify methods call the
 * listener without a null check, and start does nothing at all when the activity is null or
 * finishing.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.AccountLoginTask;
import com.netease.mpay.oversea.ActivityTask;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.BooleanSettings;
import com.netease.mpay.oversea.InheritCodeDialog;
import com.netease.mpay.oversea.InheritPwdDialog;
import com.netease.mpay.oversea.LoginUser;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ResultCallback2;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.TokenData;
import com.netease.mpay.oversea.WarningDialog;

public class LoginFlow {

    /**
     * The fields are set by start and read later by the asynchronous callbacks, so start must run
     * before any dialog or task; accountInfo holds the Activity used as context.
     */
    private LoginScene loginType;
    private LoginUser loginInfo;
    private Activity accountInfo;
    private String gameId;
    private LoginFlowListener callback;


    public void start(Activity ctx, String gameId, LoginScene loginType, LoginUser loginInfo, LoginFlowListener listener) {

        if (null == ctx || ctx.isFinishing()) {
            return;
        }

        this.accountInfo = ctx;
        this.loginType = loginType;
        this.gameId = gameId;
        this.callback = listener;
        this.loginInfo = loginInfo;

        // A session exists only with a non-empty uid. Without one there is nothing to verify, so
        // the user sees the warning directly.
        boolean hasSession = (null != loginInfo) && !TextUtils.isEmpty(loginInfo.uid);
        if (hasSession) {
            checkAccount();
        } else {
            showGuestWarning();
        }
    }

    private void checkAccount() {
        new AccountLoginTask(this.accountInfo, this.gameId, loginInfo.uid, loginInfo.uid, new ResultCallback2<BooleanSettings>() {
            @Override
            public void onSuccess(BooleanSettings params) {
                // When enabled is set, the verification dialog is shown. Otherwise START_NEW_GAME
                // always warns, LOGIN_BIND or a policy that skips the warning succeeds at once,
                // and every other scene warns.
                if (params.enabled) {
                    showVerifyDialog();
                } else {
                    if (LoginScene.START_NEW_GAME == loginType) {
                        showGuestWarning();
                    } else if (SdkContext.getPolicy().isGuestWarningSkipped() || loginType == LoginScene.LOGIN_BIND) {
                        notifySuccess();
                    } else {
                        showGuestWarning();
                    }
                }
            }

            @Override
            public void onFailed(int code, AlertInfo alert) {
                // A failed check reports the alert and shows no dialog.
                notifyError(alert);
            }
        }).startLogin();
    }

    private void showGuestWarning() {
        // Confirm counts as verified and cancel as cancelled; the event names are handed to the
        // dialog as is.
        new WarningDialog().setEvents("guest_warning", "confirm", "cancel").setInputEvent("enter_confirm").show(this.accountInfo, ResourceUtil.getString(this.accountInfo, R.string.netease_mpay_oversea__login_guest_switch_account_warnning), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifySuccess();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel();
            }
        });
    }


    /**
     * A non-empty token is shown in the inherit-code dialog, whose button reports success, and the
     * controller is told of success. An empty result or a failure keeps the flow open and shows an
     * error on the controller, preferring the server message over the generic network text.
     */
    private void submitBinding(String code, final InheritPwdDialog.DialogCallback callback) {
        new ActivityTask(this.accountInfo, this.gameId, loginInfo.uid, loginInfo.uid, code, new ResultCallback2<TokenData>() {
            @Override
            public void onSuccess(TokenData data) {

                if (null != data && !TextUtils.isEmpty(data.token)) {
                    showErrorDialog(data.token);

                    if (null != callback) {
                        callback.onSuccess();
                    }
                } else {
                    String err = ResourceUtil.getString(accountInfo, R.string.netease_mpay_oversea__login_network_err_others);
                    if (null != callback) {
                        callback.showError(err);
                    }
                }
            }

            @Override
            public void onFailed(int code, AlertInfo alert) {
                if (null != callback) {
                    String err = (null != alert) && !TextUtils.isEmpty(alert.message) ? alert.message : ResourceUtil.getString(accountInfo, R.string.netease_mpay_oversea__login_network_err_others);
                    callback.showError(err);
                }

            }
        }).startLogin();
    }

    private void showVerifyDialog() {
        // The dialog and submitBinding share one controller, so the outcome of a submission is
        // reported to that same dialog.
        final InheritPwdDialog.InheritPwdDialogController controller = InheritPwdDialog.InheritPwdDialogController.create();

        new InheritPwdDialog().setController(controller).show(accountInfo, new InheritPwdDialog.InheritPwdListener() {
            @Override
            public void onConfirm(String code) {
                submitBinding(code, controller);
            }

            @Override
            public void onSkip() {
                // Skipping follows the same scene rules as a disabled check in checkAccount.
                if (LoginScene.START_NEW_GAME == loginType) {
                    showGuestWarning();
                } else {
                    if (SdkContext.getPolicy().isGuestWarningSkipped() || loginType == LoginScene.LOGIN_BIND) {
                        notifySuccess();
                    } else {
                        showGuestWarning();
                    }
                }
            }

            @Override
            public void onCancel() {
                notifyCancel();
            }
        });
    }

    private void showErrorDialog(String code) {
        // Closing this dialog is the only way a successful code submission reaches onVerified.
        new InheritCodeDialog().show(this.accountInfo, code, loginInfo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifySuccess();
            }
        });
    }

    private void notifyCancel() {
        callback.onCancel();
    }

    private void notifySuccess() {
        callback.onVerified();
    }

    private void notifyError(AlertInfo alert) {
        callback.onFailure(alert);
    }

    public interface LoginFlowListener {
        void onVerified();

        void onFailure(AlertInfo alert);

        void onCancel();
    }

}
