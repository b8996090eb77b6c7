/*
 * Drives Google sign-in for the login presenter: it picks a Google login backend from the SDK
 * policy, turns the token and user id that backend yields into a login request, and maps backend
 * failures to alerts. startLoginTask builds one of two requests, depending on whether the guide
 * was shown, and runs it through LoginTask with the inherited state callback. Failures go through
 * dealApiLoginFailed. For three error codes it replaces the alert text, and for two of them it
 * shows a confirm dialog whose buttons report the failure later, instead of reporting it at once.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.LoginRequestParams;
import com.netease.mpay.oversea.LoginTask;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.NameValue;
import com.netease.mpay.oversea.PageNavigator;
import com.netease.mpay.oversea.PgsLogin;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.TaggedName;
import com.netease.mpay.oversea.UserSession;
import com.netease.mpay.oversea.thirdapi.GoogleApi;
import com.netease.mpay.oversea.thirdapi.GoogleLogin;
import com.netease.mpay.oversea.thirdapi.LoginApiBase;
import com.netease.mpay.oversea.thirdapi.LoginResult2;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.util.ArrayList;

/**
 * Presenter for LoginType.GOOGLE; apiManager, guideShown, bindLogin, savedAccount, loginData and
 * state are inherited from LoginPresenter.
 */
public class GoogleLoginHandler extends LoginPresenter {
    public GoogleLoginHandler(Activity activity, PageNavigator pageNavigator, TransmissionData.LoginData data, LoginResultHandler listener) {
        super(activity, pageNavigator, LoginType.GOOGLE, data, listener);
    }

    @Override
    protected LoginApiBase createApiManager() {
        // The checks run in a fixed order: Google sign-in wins when both policy options are on,
        // and GoogleApi is the fallback when neither is.
        if (SdkContext.getPolicy().isGoogleSignInEnabled()) {
            return new GoogleLogin();
        } else if (SdkContext.getPolicy().isGoogleGamesEnabled()) {
            return new PgsLogin();
        } else {
            return new GoogleApi();
        }
    }

    @Override
    protected boolean isLoginWithSavedAccount() {
        return false;
    }

    @Override
    protected void startLoginTask(String token, String userId) {

        // The selected backend supplies the platform-specific parameters, and both branches below
        // send them.
        ArrayList<NameValue> loginParams = apiManager.buildParams(activity, token, userId);

        // After the guide, the request is always typed GOOGLE, carries no bind credentials and
        // passes false as the sixth argument; otherwise the type comes from the backend and that
        // argument is true.
        if (guideShown) {

            LoginType loginType = LoginType.GOOGLE;

            // sdkUid prefers the account id of an account scene over the saved account's uid, and
            // stays null when neither applies.
            String sdkUid = null;
            if (LoginScene.isAccountScene(loginData.mode)) {
                sdkUid = loginData.accountId;
            } else if (savedAccount != null) {
                sdkUid = savedAccount.uid;
            }

            LoginRequestParams params = LoginRequestParams.create(loginType, userId, null, null, sdkUid, false, loginData.mode, loginParams);
            new LoginTask(activity, SdkContext.getInstance().getGameId(), params, true, state).startLogin();
        } else {

            String bindUid = null;
            String bindToken = null;
            // Bind credentials are filled only when bindLogin is set. In an account scene they
            // come from the quick-login store for loginData.accountId, so a missing session leaves
            // both null.
            if (bindLogin) {
                if (LoginScene.isAccountScene(loginData.mode)) {
                    UserSession userSession = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getQuickLoginService().getAccount(loginData.accountId);
                    bindUid = userSession != null ? userSession.sdkUid : null;
                    bindToken = userSession != null ? userSession.sdkToken : null;
                } else if (savedAccount != null) {
                    bindUid = savedAccount.uid;
                    bindToken = savedAccount.token;
                }
            }

            // Unlike the guide branch, the type follows the backend chosen in createApiManager, so
            // it may differ from GOOGLE.
            LoginType loginType = apiManager.getPlatform();

            String sdkUid = null;
            // Same sdkUid rule as the guide branch: account scene id first, then the saved
            // account's uid, else null.
            if (LoginScene.isAccountScene(loginData.mode)) {
                sdkUid = loginData.accountId;
            } else if (savedAccount != null) {
                sdkUid = savedAccount.uid;
            }

            LoginRequestParams params = LoginRequestParams.create(loginType, userId, bindUid, bindToken, sdkUid, true, loginData.mode, loginParams);
            new LoginTask(activity, SdkContext.getInstance().getGameId(), params, true, state).startLogin();
        }
    }

    @Override
    protected void dealApiLoginFailed(LoginResult2 err) {
        // The base class builds the default alert first, so every path, including the special
        // cases, starts from its code and message.
        AlertInfo alert = buildLoginError(err);
        int errCode = GoogleApi.getErrorCode(err);

        // Special handling applies only to a real login failure that happens outside the guide and
        // outside the refresh and query scenes. Anything else, including a cancellation, falls
        // through to a plain onFailure.
        if (!guideShown && LoginResult2.FailureType.LOGIN_FAILED == err.type && !LoginScene.REFRESH.equals(loginData.mode) && !LoginScene.QUERY.equals(loginData.mode)) {

            Integer resultCode = err.code;
            // Code 10007 only rewrites the text and still falls through to state.onFailure below.
            if (errCode == 10007) {

                // The name comes from the unsupported-login string and the suffix from the result
                // code; message and displayMessage are then copied from them.
                TaggedName nameInfo = new TaggedName.TaggedNameBuilder(
                        SdkContext.getInstance().getGameId()
                ).setNameFromResource(activity, R.string.netease_mpay_oversea__login_google_unsupported
                ).setSuffix(activity, resultCode
                ).build();

                alert.message = nameInfo.getName();
                alert.displayMessage = nameInfo.getSuffix();
            } else if (errCode == 10009) {
                // Google Play services disabled: offer to open its settings page
                TaggedName nameInfo = new TaggedName.TaggedNameBuilder(
                        SdkContext.getInstance().getGameId()
                ).setNameFromResource(activity, R.string.netease_mpay_oversea__login_google_service_disabled
                ).setSuffix(activity, resultCode
                ).build();

                alert.message = nameInfo.getName();
                alert.displayMessage = nameInfo.getSuffix();

                // The return skips the final onFailure. Whichever dialog button is pressed reports
                // the failure instead, so the caller hears of it once per click.
                showGmsSettingsDialog(alert);
                return;

            } else if (errCode == 10008) {
                // Google Play services outdated: offer to open its store page
                TaggedName nameInfo = new TaggedName.TaggedNameBuilder(
                        SdkContext.getInstance().getGameId()
                ).setNameFromResource(activity, R.string.netease_mpay_oversea__login_google_service_need_update
                ).setSuffix(activity, resultCode
                ).build();

                alert.message = nameInfo.getName();
                alert.displayMessage = nameInfo.getSuffix();

                // Same pattern as code 10009: the store dialog reports the failure when a button
                // is pressed.
                showUpdateGmsDialog(alert);
                return;
            }
        }

        // Reports errCode, not alert.code, and only when state is set.
        if (state != null) {
            state.onFailure(errCode, alert);
        }
    }

    /**
     * Confirm opens the app-details settings page of the Google Play services package in a new,
     * cleared task with request code 33. The finally block clears alert.message and reports the
     * failure whether or not the page opened, so a missing settings activity still ends the flow.
     * The dialog is dismissed only when the launch succeeds.
     */
    private void showGmsSettingsDialog(final AlertInfo alert) {
        showConfirmDialog(alert, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:com.google.android.gms"));
                    activity.startActivityForResult(intent, 33);
                    dialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    alert.message = null;
                    state.onFailure(alert.code, alert);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.message = null;
                state.onFailure(alert.code, alert);
            }
        });
    }

    /**
     * Both buttons get the localized confirm and cancel labels, and the dialog body is
     * alert.message, so callers must set the message before calling.
     */
    private void showConfirmDialog(final AlertInfo alert, DialogInterface.OnClickListener confirm, DialogInterface.OnClickListener cancel) {
        String str_confirm = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
        String str_cancel = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);

        DialogHelper.DialogBuilder.createDialog(activity, alert.message, str_confirm, confirm, str_cancel, cancel).show();
    }

    /**
     * Same shape as the settings dialog, but it opens the Google Play services store page through
     * a market URI with request code 34. If no activity handles the link, the exception is logged
     * and the failure is still reported.
     */
    private void showUpdateGmsDialog(final AlertInfo alert) {
        showConfirmDialog(alert, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
                    activity.startActivityForResult(intent, 34);
                    dialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    alert.message = null;
                    state.onFailure(alert.code, alert);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.message = null;
                state.onFailure(alert.code, alert);
            }
        });
    }

    @Override
    public void onLoginCancel() {
        // A user cancel becomes a LOGIN_CANCEL result. Because its type is not LOGIN_FAILED, it
        // skips the special cases and reaches state.onFailure with the base alert.
        LoginResult2 result = new LoginResult2(LoginResult2.FailureType.LOGIN_CANCEL);
        dealApiLoginFailed(result);
    }
}
