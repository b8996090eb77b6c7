/*
 * Handles guest login. A static entry point launches the guest login page, asking for storage
 * permission first when the policy needs it. The presenter then chooses a request from the login
 * scene: a new guest, the last stored guest account, the account of a quick-login entry, or a
 * cancel event when there is no account to use. Requests run through LoginTask with the inherited
 * state callback or a wrapper that forwards to it. When a login fails, handleAccountConflict
 * decides from the scene and the alert's tags whether a rebind, message or channel-guide dialog
 * takes over before the view finishes.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.AlertDialogHelper;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.AlerterType;
import com.netease.mpay.oversea.LoginRequestParams;
import com.netease.mpay.oversea.LoginTask;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.MpayLauncher;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.NamedValue;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.ResultCallback4;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.UserSession;
import com.netease.mpay.oversea.thirdapi.LoginResult2;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.ArrayList;

public class GuestLoginHandler extends LoginPresenter {
    /**
     * The LoginData parcel goes into a Bundle under key "data", and that Bundle goes into the
     * intent under "data" too, so the receiving page must unwrap both levels. The launch type 27
     * is passed to MpayLauncher as is.
     */
    private static void launchGuestLogin(Activity activity, TransmissionData.LoginData data) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);

        MpayLauncher.launchIntentForType(activity, 27, intent);
    }

    public static void startGuestLogin(final Activity activity, final TransmissionData.LoginData data) {
        // The permission callback launches the page whatever allReady is, so a refused permission
        // does not stop guest login.
        if (!SdkContext.getPolicy().needsStoragePermission(activity)) {
            launchGuestLogin(activity, data);
        } else {
            PermissionPage.launch(activity, new PermissionPage.PermissionCallback() {
                @Override
                public void onResult(boolean allReady) {
                    launchGuestLogin(activity, data);
                }
            });
        }
    }

    public GuestLoginHandler(Activity activity, PageNavigator pageNavigator, TransmissionData.LoginData data, LoginResultHandler listener) {
        super(activity, pageNavigator, LoginType.GUEST, data, listener);
    }

    /**
     * Builds the extra fields every guest request carries. channel_login_fail_type is added only
     * in the forced-guest scene with a known fallback type, and first_guest is "1" or "0" from the
     * settings flag. Example: FORCE_LOGIN_GUEST with a fallback type whose code is 3 yields
     * channel_login_fail_type=3 followed by first_guest.
     */
    private ArrayList<NameValue> buildLoginParams() {
        ArrayList<NameValue> params = new ArrayList<NameValue>();

        if (loginData.mode == LoginScene.FORCE_LOGIN_GUEST) {
            if (null != loginData.fallbackType && loginData.fallbackType != LoginType.UNKNOWN) {
                params.add(new NamedValue("channel_login_fail_type", loginData.fallbackType.getCode() + ""));
            }
        }

        params.add(new NamedValue("first_guest", SdkContext.getSettings().isFirstGuestEnabled() ? "1" : "0"));

        return params;
    }

    /**
     * Requests a brand-new guest with no account, uid or token; the anonymous callback only
     * forwards each result to state.
     */
    private void performGuestLogin() {
        ArrayList<NameValue> params = buildLoginParams();
        LoginRequestParams requestParams = LoginRequestParams.create(LoginType.GUEST, null, null, null, null, true, loginData.mode, params);

        new LoginTask(activity, SdkContext.getInstance().getGameId(), requestParams, false, new ResultCallback4() {
            @Override
            public void onSuccess4(String service, AccountInfo3 loginInfo, boolean changed) {
                state.onSuccess4(service, loginInfo, changed);
            }

            @Override
            public void onLogout(AlertInfo alert) {
                state.onLogout(alert);
            }

            @Override
            public void onFailure(int code,AlertInfo alert) {
                state.onFailure(code, alert);
            }

            @Override
            public void onException(AlertInfo alert) {
                state.onException(alert);
            }
        }).startLogin();
    }


    @Override
    protected void startLoginTask(String token, String userId) {

        // Both new-game scenes request a new guest with no extra parameters and ignore the token
        // and userId arguments.
        if (loginData.mode == LoginScene.START_NEW_GAME || loginData.mode == LoginScene.START_NEW_GAME_WITHOUT_GUIDE) {

            LoginRequestParams params = LoginRequestParams.create(LoginType.GUEST, null, null, null, null, true, loginData.mode, null);

            new LoginTask(activity, SdkContext.getInstance().getGameId(), params, false, new ResultCallback4() {
                @Override
                public void onSuccess4(String service, AccountInfo3 loginInfo, boolean changed) {
                    state.onSuccess4(service, loginInfo, changed);
                }

                @Override
                public void onLogout(AlertInfo alert) {
                    state.onLogout(alert);
                }

                @Override
                public void onFailure(int code,AlertInfo alert) {
                    state.onFailure(code, alert);
                }

                @Override
                public void onException(AlertInfo alert) {
                    state.onException(alert);
                }
            }).startLogin();
        } else if (LoginScene.START_NEW_GAME_WITH_LAST == loginData.mode) {
            // This scene needs the last stored guest account; without it the view finishes with a
            // cancel event and no request is sent.
            String account = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getAccount();

            ArrayList<NameValue> params = new ArrayList<NameValue>();
            if (TextUtils.isEmpty(account)) {
                LoginResultHandler.BaseEvent e = new LoginResultHandler.CancelEvent(loginData.mode);
                loginView.finishWithResult(e, loginData.getCallback());
            } else {
                params.add(new NamedValue("account", account));
                LoginRequestParams requestParams = LoginRequestParams.create(LoginType.GUEST, account, null, null, null, true, loginData.mode, params);
                new LoginTask(activity, SdkContext.getInstance().getGameId(), requestParams, false, state).startLogin();
            }

        } else if (LoginScene.isAccountScene(loginData.mode)) {

            // In an account scene, the quick-login entry for loginData.accountId supplies both the
            // account and the sdkUid; a missing entry or account ends in a cancel.
            UserSession userSession = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getQuickLoginService().getAccount(loginData.accountId);
            String account = userSession != null ? userSession.account : null;

            if (null != account) {
                ArrayList<NameValue> params = new ArrayList<NameValue>();
                params.add(new NamedValue("account", account));
                LoginRequestParams requestParams = LoginRequestParams.create(LoginType.GUEST, account, null, null, userSession.sdkUid, true, loginData.mode, params);
                new LoginTask(activity, SdkContext.getInstance().getGameId(), requestParams, false, state).startLogin();
            } else {
                LoginResultHandler.BaseEvent e = new LoginResultHandler.CancelEvent(loginData.mode);
                loginView.finishWithResult(e, loginData.getCallback());
            }
        } else if (loginData.mode == LoginScene.LOGIN || loginData.mode == LoginScene.AUTO_LOGIN || loginData.mode == LoginScene.LOGIN_BIND || loginData.mode == LoginScene.SWITCH_ACCOUNT || loginData.mode == LoginScene.FORCE_LOGIN_GUEST) {
            // For the ordinary login scenes, the saved account's uid is tried first, then the last
            // stored account. Only when both are empty does a brand-new guest login run.
            String account = null;

            if (savedAccount != null) {
                account = savedAccount.uid;
            }

            if (TextUtils.isEmpty(account)) {
                account = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getAccount();
            }

            if (!TextUtils.isEmpty(account)) {
                loginWithAccount(account);
            } else {
                performGuestLogin();
            }
        } else {
            // Any scene not matched above finishes with a cancel event and sends no request.
            LoginResultHandler.BaseEvent e = new LoginResultHandler.CancelEvent(loginData.mode);
            loginView.finishWithResult(e, loginData.getCallback());
        }
    }


    /**
     * Returns true when it takes over the failure by showing a dialog, and false when the caller
     * should finish with a logout event. A null alert or one with no tags is never treated as a
     * conflict.
     */
    protected boolean handleAccountConflict(LoginScene loginType, final AlertInfo alert) {
        if (null == alert || alert.tags.size() <= 0) {
            return false;
        }

        String lastAccount = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getAccount();

        // The rebind case is considered only when first-guest is enabled and a last guest account
        // exists; alreadyBounded then marks a saved account whose type is not GUEST.
        boolean allowBindingEmptyAccount = SdkContext.getSettings().isFirstGuestEnabled() && !TextUtils.isEmpty(lastAccount);
        boolean alreadyBounded = false;

        // a saved non-guest account already holds the last guest account
        if (allowBindingEmptyAccount && null != savedAccount && LoginType.GUEST != savedAccount.loginType) {
            alreadyBounded = true;
        }

        // LOGIN_BIND always gets the rebind prompt. Other scenes get it only when alreadyBounded
        // is set, except SWITCH_ACCOUNT, which falls to the message dialog below.
        if (LoginScene.LOGIN_BIND == loginType || (alreadyBounded && LoginScene.SWITCH_ACCOUNT != loginType)) {

            String tips = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_bounded_tips);
            String str_confirm = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
            String str_cancel = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);

            DialogHelper.DialogBuilder.createDialog(activity, tips, str_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirm replaces loginData with a START_NEW_GAME scene, keeping the original
                    // callback, and restarts the API login.
                    loginData = new TransmissionData.LoginData(LoginScene.START_NEW_GAME, loginData.getCallback());
                    startApiLogin();
                }
            }, str_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alert.alerter = AlerterType.NO_ALERTER;
                    LoginResultHandler.BaseEvent e = new LoginResultHandler.CancelEvent(loginType);
                    loginView.finishWithResult(e, loginData.getCallback());
                }
            }).setActions("login_guest_already_bind", "confirm", "cancel").show();
            return true;
        }

        // In SWITCH_ACCOUNT with a non-empty message, a single-button dialog shows that message,
        // and its button finishes the view with a cancel event that carries the alert.
        if (LoginScene.SWITCH_ACCOUNT == loginType && !TextUtils.isEmpty(alert.message)) {
            String str_confirm = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);

            DialogHelper.DialogBuilder.createSingleButtonDialog(activity, alert.message, str_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The alert is marked NO_ALERTER before it travels with the event, since its
                    // message was just shown in this dialog.
                    alert.alerter = AlerterType.NO_ALERTER;

                    LoginResultHandler.BaseEvent e = new LoginResultHandler.CancelEvent(loginType, alert);
                    loginView.finishWithResult(e, loginData.getCallback());
                }
            }).show();
            return true;
        }

        // Only the first tag that maps to a type other than UNKNOWN or GUEST is used, because the
        // loop returns after handling it. If every tag maps to UNKNOWN or GUEST, the method
        // returns false.
        for (LoginType type : toLoginTypes(alert.tags)) {
            if (LoginType.UNKNOWN == type || LoginType.GUEST == type) {
                continue;
            }

            // In the quick-login guide, a channel dialog offers that type. Its first button
            // finishes with a logout event carrying the type's code, the account id and the scene;
            // its second finishes with a cancel. Other scenes show the login guide for the type
            // and finish the view at once.
            if (LoginScene.QUICK_LOGIN_GUIDE == loginType) {
                AlertDialogHelper dialog = new AlertDialogHelper();
                dialog.show(activity, alert.message, type, ChannelItem.createButtonInfo(activity, type, false), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert.alerter = AlerterType.NO_ALERTER;
                        TransmissionData.LoginData data = loginData;
                        LoginResultHandler.LogoutEvent event = new LoginResultHandler.LogoutEvent(type.getCode(), data.accountId, data.mode, alert);
                        loginView.finishWithResult(event, loginData.getCallback());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert.alerter = AlerterType.NO_ALERTER;
                        LoginResultHandler.BaseEvent e = new LoginResultHandler.CancelEvent(loginType);
                        loginView.finishWithResult(e, loginData.getCallback());
                    }
                });
            } else {
                showLoginGuide(type, alert);
                loginView.finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Adds the account to the shared guest fields and passes the saved account's uid as sdkUid
     * when one exists. The account itself may come from the last stored guest account rather than
     * from savedAccount.
     */
    private void loginWithAccount(String account) {

        ArrayList<NameValue> params = buildLoginParams();
        params.add(new NamedValue("account", account));
        LoginRequestParams requestParams = LoginRequestParams.create(LoginType.GUEST, account, null, null, savedAccount != null ? savedAccount.uid : null, true, loginData.mode, params);
        new LoginTask(activity, SdkContext.getInstance().getGameId(), requestParams, false, state).startLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the birthday / region verification page
        if (33 == requestCode) {
            // Only an OK result with data sends a new guest request built from the birthday and
            // iso_code extras; any other outcome reports failure code 10003 with a null message.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String birthday = data.getStringExtra("birthday");
                String code = data.getStringExtra("iso_code");
                Logger3.logDebug("onLUVFinish:" + birthday + "," + code);

                new LoginTask(activity, SdkContext.getInstance().getGameId(), LoginRequestParams.create(LoginType.GUEST, null, null, null, null, true, loginData.mode, birthday, code, null), false, state).startLogin();
            } else {
                state.onFailure(10003,new AlertInfo(10003, null));
            }
        } else {
            // Other request codes are left to LoginPresenter.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLoginFailed(LoginScene loginType, AlertInfo alert) {
        // When no conflict dialog takes over, the view finishes with a logout event that carries
        // the alert.
        if (!handleAccountConflict(loginType, alert)) {
            LoginResultHandler.BaseEvent e = new LoginResultHandler.LogoutEvent(loginType, alert);
            loginView.finishWithResult(e, loginData.getCallback());
        }
    }

    @Override
    public AlertInfo buildLoginError(LoginResult2 err) {
        // Guest login ignores the API error details and always uses code 10001 with an empty
        // message.
        return new AlertInfo(10001, "");
    }

    /**
     * Maps each tag code to a LoginType, keeping the tag order. LoginType.fromCode decides what an
     * unrecognised code becomes, and the conflict loop skips UNKNOWN.
     */
    private ArrayList<LoginType> toLoginTypes(ArrayList<Integer> tags) {
        ArrayList<LoginType> types = new ArrayList<LoginType>();

        for (int i = 0; i < tags.size(); i++) {
            types.add(LoginType.fromCode(tags.get(i)));
        }

        return types;
    }
}
