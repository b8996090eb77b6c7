/*
 * Turns the outcome of a login-related screen into callback notifications and into closing that
 * screen. Results travel as serializable BaseEvent subclasses. finishWithEvent puts the event in
 * the activity's result Intent under the RESULT key, and parseResult reads it back.
 * finishWithResult then dispatches on the event type. A login success may first be held back by a
 * guest-bind or email-bind prompt. That prompt's listener opens a bind flow, and the flow's
 * callback later completes the login or turns it into a cancel or failure. Success paths launch
 * the web verify page, close the activity and then notify, in that order. The shared SdkContext
 * policy carries the login flag, a pending-bind flag and a pending finish message across these
 * steps.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.AccountInfo3;
import com.netease.mpay.oversea.AlertInfo;
import com.netease.mpay.oversea.LoginCallbackAdapter2;
import com.netease.mpay.oversea.LoginUser;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.LoginUrlBuilder;
import com.netease.mpay.oversea.Logger3;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayActivityStub;
import com.netease.mpay.oversea.MpayLauncher;
import com.netease.mpay.oversea.ResourceUtil;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.SerializedBundle;
import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.widget.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Each handler wraps one activity plus two flags that decide whether finishWithEvent really closes
 * that activity for success and non-success events.
 */
public class LoginResultHandler {
    /**
     * finishWithResult and finishWithEvent return early when this is null or already finishing.
     * The dialog and resource helpers use it without a check.
     */
    protected Activity activity;
    /**
     * When false, finishWithEvent ignores every event that is not a LoginSuccessEvent, including
     * the null event that finish() sends.
     */
    private boolean closeOnNonLogin;
    /**
     * When false, success events are still reported through callbacks but leave the activity open.
     */
    private boolean closeOnLogin;

    /**
     * finishWithEvent uses the ordinal as the activity result code, so reordering these constants
     * changes the codes callers receive. For example, CANCEL gives 0, LOGIN_SUCCESS gives 1 and
     * EVENT_RESULT gives 6.
     */
    public enum EventType {
        CANCEL,
        LOGIN_SUCCESS,
        LOGOUT,
        CLOSE_VIEW,
        RESTORE_FAILED,
        RESTORE_SUCCESS,
        EVENT_RESULT
    }

    /**
     * The constant's name() is the extras key both when writing the result Intent and when parsing
     * it.
     */
    public enum ResultKey {
        RESULT
    }

    /**
     * Events are put into Intent extras through Java serialization, so every field added to a
     * subclass must itself be serializable or transient.
     */
    public static class BaseEvent implements Serializable {
        public EventType eventType;
        public LoginScene loginMode;
        /**
         * For a LoginSuccessEvent this holds the account's userId. notifyLoginSuccess uses it as
         * the first User argument, and quick-login bind prompts show it.
         */
        public String message;

        BaseEvent(EventType eventType, LoginScene loginMode) {
            this(eventType, loginMode, null);
        }

        BaseEvent(EventType eventType, LoginScene loginMode, String message) {
            this.eventType = eventType;
            this.loginMode = loginMode;
            this.message = message;
        }
    }

    /**
     * Base of the events that end without a login. Whether an error dialog appears first depends
     * on completed and the scene in handleFailure.
     */
    public static class FailureEvent extends BaseEvent {
        public AlertInfo error;
        /**
         * When true, handleFailure skips the confirmation dialog and reports at once. Only
         * RestoreFailedEvent sets it.
         */
        private boolean completed;

        FailureEvent(String message, EventType eventType, LoginScene loginMode, AlertInfo error) {
            super(eventType, loginMode, message);
            this.error = error;
            completed = false;
        }
    }

    public static class LoginSuccessEvent extends BaseEvent {
        public AccountInfo3 loginData;
        public final String uid;
        public final String account;
        public final LoginType lastLoginType;
        public final String token;
        public final String sessionId;
        public final ArrayList<LoginType> loginTypes;
        public final LoginType loginType;
        public final int bindGuideState;
        public final int errorCode;
        public final String extraInfo;
        public final int bindEmailState;
        public boolean isLinkRestore = false;
        public String restoreTip = null;
        public String ticket;

        /**
         * loginData must be non-null because it is read immediately. Both token and sessionId take
         * loginData.sessionId. A null platform becomes UNKNOWN so that getResolvedCode in
         * notifyLoginSuccess always has a value.
         */
        public LoginSuccessEvent(LoginScene loginMode, String uid, AccountInfo3 loginData) {
            super(EventType.LOGIN_SUCCESS, loginMode, loginData.userId);

            this.loginData = loginData;
            this.uid = uid;
            this.account = loginData.nickname;
            this.lastLoginType = loginData.loginPlatform;
            this.token = loginData.sessionId;
            this.sessionId = loginData.sessionId;
            this.loginTypes = loginData.loginTypes;
            this.loginType = (loginData.platform != null) ? loginData.platform : LoginType.UNKNOWN;
            // A nonzero value routes success through the guest-bind prompt, and 2 makes that
            // prompt enforced.
            this.bindGuideState = loginData.loginCount;
            this.errorCode = loginData.errorCode;
            this.extraInfo = loginData.extra;
            // Checked only when bindGuideState is 0. Nonzero shows the email-bind prompt, and 1
            // makes it enforced.
            this.bindEmailState = loginData.flags;
            // When true, notifyLoginSuccess reports through onLoginEvent with restoreTip instead
            // of onLoginSuccess.
            this.isLinkRestore = loginMode == LoginScene.LINK_RESTORE_ACCOUNT;
            this.restoreTip = loginData.region;
            this.ticket = loginData.ticket;
        }
    }

    /**
     * Whatever code it holds, finishWithResult reports LOGOUT with failCode 102. notifyFailure
     * turns it into onUserLogout unless the scene is LOGIN_BIND or the error is null or has code
     * 101.
     */
    public static class LogoutEvent extends FailureEvent {
        public int code;

        public LogoutEvent(LoginScene loginMode, AlertInfo error) {
            super(null, EventType.LOGOUT, loginMode, error);
        }

        public LogoutEvent(int code, String message, LoginScene loginMode, AlertInfo error) {
            super(message, EventType.LOGOUT, loginMode, error);
            this.code = code;
        }
    }

    /**
     * Carries no login scene. handleCloseView closes the screen and reports onDialogFinish.
     */
    public static class CloseViewEvent extends BaseEvent {
        public boolean forceClose = false;

        public CloseViewEvent() {
            super(EventType.CLOSE_VIEW, null);
        }

        public CloseViewEvent(boolean forceClose) {
            this();
            this.forceClose = forceClose;
        }
    }

    /**
     * Marked completed, so it bypasses the error dialog. notifyFailure sends it through
     * callback.notifyFailure instead of onFailure.
     */
    public static class RestoreFailedEvent extends FailureEvent {
        public RestoreFailedEvent(LoginScene loginMode, AlertInfo error) {
            this(null, EventType.RESTORE_FAILED, loginMode, error);
        }

        RestoreFailedEvent(String message, EventType eventType, LoginScene loginMode, AlertInfo error) {
            super(message, eventType, loginMode, error);
            super.completed = true;
        }
    }

    /**
     * finishMessage is passed to callback.onFinish by handleEventResult.
     */
    public static class EventResultEvent extends BaseEvent {
        private String finishMessage;

        public EventResultEvent(String message, LoginScene loginMode) {
            super(EventType.EVENT_RESULT, loginMode);
            this.finishMessage = message;
        }
    }

    /**
     * failCode is forwarded as the third argument of onFailure and defaults to 102. The
     * one-argument form uses code 10003 with an empty message, which notifyFailure maps to 1000
     * and replaces with a localized cancel text.
     */
    public static class CancelEvent extends FailureEvent {
        private int failCode;

        public CancelEvent(LoginScene loginMode) {
            this(loginMode, new AlertInfo(10003, ""), 102);
        }

        public CancelEvent(LoginScene loginMode, AlertInfo error) {
            this(null, EventType.CANCEL, loginMode, error, 102);
        }

        public CancelEvent(LoginScene loginMode, AlertInfo error, int failCode) {
            this(null, EventType.CANCEL, loginMode, error, failCode);
        }

        public CancelEvent(String message, EventType eventType, LoginScene loginMode, AlertInfo error, int failCode) {
            super(message, eventType, loginMode, error);
            this.failCode = failCode;
        }
    }

    /**
     * Both convenience constructors leave the unspecified close flags true.
     */
    public LoginResultHandler(Activity activity) {
        this(activity, true);
    }

    public LoginResultHandler(Activity activity, boolean closeOnNonLogin) {
        this(activity, closeOnNonLogin, true);
    }

    public LoginResultHandler(Activity activity, boolean closeOnNonLogin, boolean closeOnLogin) {
        this.activity = activity;
        this.closeOnNonLogin = closeOnNonLogin;
        this.closeOnLogin = closeOnLogin;
    }

    /**
     * Closes without setting a result. It has an effect only when closeOnNonLogin is true, because
     * null is not a LoginSuccessEvent.
     */
    public void finish() {
        finishWithEvent(null);
    }

    /**
     * Entry point for a parsed result. A null event or a finishing activity is ignored. A null
     * callback only closes the screen. Otherwise the switch casts by eventType, so an event's
     * class must match its type or the cast throws.
     */
    public void finishWithResult(BaseEvent baseEvent, LoginCallbackAdapter2 callback) {
        Logger3.logDebug("Event:finishWithResult");
        if (baseEvent == null || activity == null || activity.isFinishing()) {
            Logger3.logDebug("Event:finishWithResult activity is null");
            return;
        }
        if (callback == null) {
            Logger3.logDebug("Event:finishWithResult callback is null");
            finishWithEvent(baseEvent);
            return;
        }

        switch (baseEvent.eventType) {
            case LOGIN_SUCCESS:
                Logger3.logDebug("Event:finishWithResult LOGIN_SUCCESS is null");
                handleLoginSuccess(baseEvent, callback);
                break;
            case CANCEL:
                CancelEvent cancelEvent = (CancelEvent) baseEvent;
                handleFailure(cancelEvent,
                        cancelEvent.failCode,
                        callback);
                break;
            // LOGOUT and RESTORE_FAILED always use failCode 102, while CANCEL carries its own.
            case LOGOUT:
                handleFailure((LogoutEvent) baseEvent,
                        102, callback);
                break;
            case RESTORE_FAILED:
                handleFailure((RestoreFailedEvent) baseEvent,
                        102, callback);
                break;
            case CLOSE_VIEW:
                handleCloseView((CloseViewEvent) baseEvent, callback);
                break;
            case EVENT_RESULT:
                handleEventResult((EventResultEvent) baseEvent, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Guest binding takes priority over email binding, and only when both states are 0 does the
     * login complete directly.
     */
    private void handleLoginSuccess(BaseEvent baseEvent, LoginCallbackAdapter2 callback) {
        LoginSuccessEvent loginSuccess = (LoginSuccessEvent) baseEvent;
        if (loginSuccess.bindGuideState != 0) {
            Logger3.logDebug("Event:finishWithResult showBindGuide");
            final LoginSuccessEvent finalLoginSuccess = loginSuccess;
            final LoginCallbackAdapter2 finalCallback = callback;

            // The caller receives onCancel before the prompt appears. The real outcome is reported
            // later on the same callback from the dialog or the bind flow.
            if (callback != null)
                callback.onCancel();

            // state 2 means the bind is enforced
            showGuestBindDialog(finalLoginSuccess.bindGuideState == 2, finalLoginSuccess, finalCallback);
        } else if (loginSuccess.bindEmailState != 0) {
            if (callback != null)
                callback.onCancel();

            Logger3.logDebug("Event:finishWithResult needBindEmail");
            // state 1 means the bind is enforced
            showEmailBindDialog(loginSuccess.bindEmailState == 1, loginSuccess, callback);
        } else {
            Logger3.logDebug("Event:finishWithResult -- finish");
            // The verify page is started while the activity is still alive, before finishWithEvent
            // closes it and the callback is told.
            launchVerifyWeb(baseEvent.loginMode);
            finishWithEvent(loginSuccess);
            notifyLoginSuccess(null, loginSuccess, callback);
        }
    }

    /**
     * The confirm button opens the bind flow through GuestBindClickListener, and the second button
     * is handled inline. Both the wording and the cancel label depend on whether binding is
     * enforced.
     */
    private void showGuestBindDialog(final boolean isForce, final LoginSuccessEvent loginSuccess, final LoginCallbackAdapter2 callback) {
        String title = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__go_bind);
        final String cancelTxt = isForce ? ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel)
                : ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_bind_tips_ignore);
        final String tips = isForce ? ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_bind_tips_enforced)
                : ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_bind_tips);
        DialogHelper.DialogBuilder.createDialog(activity, tips,
                title,
                new GuestBindClickListener(this, loginSuccess, tips, callback, isForce), cancelTxt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isForce) {
                            // With enforced binding in a quick-login scene, declining neither
                            // closes the screen nor notifies the callback.
                            if (LoginScene.isQuickLogin(loginSuccess.loginMode))
                                return;

                            // Code 10003 becomes 1000 in mapErrorCode, and the tips text becomes
                            // the failure message with failCode 102.
                            CancelEvent cancelEvent = new CancelEvent(loginSuccess.loginMode, new AlertInfo(10003, tips));
                            finishWithEvent(cancelEvent);
                            notifyFailure(cancelEvent, 102, callback);
                        } else {
                            launchVerifyWeb(loginSuccess.loginMode);
                            finishWithEvent(loginSuccess);
                            notifyLoginSuccess(null, loginSuccess, callback);
                        }
                    }
                }).setActions("login_guest_bind_guide", "confirm", "cancel").show();
    }

    /**
     * A static nested class that holds the handler explicitly, so the bind-flow callback can reach
     * the handler's package-private methods.
     */
    static class GuestBindClickListener implements DialogInterface.OnClickListener {
        final LoginResultHandler outer;
        final LoginSuccessEvent event;
        final String tipsText;
        final LoginCallbackAdapter2 callback;
        final boolean enforced;

        GuestBindClickListener(LoginResultHandler outer, LoginSuccessEvent event, String tipsText, LoginCallbackAdapter2 callback, boolean enforced) {
            this.outer = outer;
            this.event = event;
            this.tipsText = tipsText;
            this.callback = callback;
            this.enforced = enforced;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Quick-login scenes switch to QUICK_LOGIN_BIND and show the event's message. Other
            // scenes keep their own scene and show the prompt tips.
            MpayLauncher.openBindBind(outer.activity, new TransmissionData.LoginData(LoginScene.isQuickLogin(event.loginMode) ? LoginScene.QUICK_LOGIN_BIND : event.loginMode,
                    LoginScene.isQuickLogin(event.loginMode) ? event.message : tipsText,
                    new GuestBindCallback(this)).setFromCache(true));
        }

        /**
         * A bind success always completes the original login. A dialog finish or failure completes
         * it only when binding was optional. Enforced binding turns it into a cancel, except in
         * quick-login scenes, where nothing is reported.
         */
        class GuestBindCallback extends LoginCallbackAdapter2 {
            final GuestBindClickListener listener;

            GuestBindCallback(GuestBindClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onDialogFinish(User user) {
                if (listener.enforced) {
                    if (!LoginScene.isQuickLogin(listener.event.loginMode)) {
                        CancelEvent cancelEvent = new CancelEvent(listener.event.loginMode, new AlertInfo(10003, listener.tipsText));
                        listener.outer.finishWithEvent(cancelEvent);
                        listener.outer.notifyFailure(cancelEvent, 102, listener.callback);
                    }
                } else {
                    listener.outer.launchVerifyWeb(listener.event.loginMode);
                    listener.outer.finishWithEvent(listener.event);
                    // The user may be null here, in which case notifyLoginSuccess builds one from
                    // the original event.
                    listener.outer.notifyLoginSuccess(user, listener.event, listener.callback);
                }
            }

            @Override
            public void onFailure(int code, String message, int subCode) {
                if (listener.enforced) {
                    if (!LoginScene.isQuickLogin(listener.event.loginMode)) {
                        // The bind flow's own code and message become the cancel error, and its
                        // subCode is forwarded as the failCode.
                        CancelEvent cancelEvent = new CancelEvent(listener.event.loginMode, new AlertInfo(code, message));
                        listener.outer.finishWithEvent(cancelEvent);
                        listener.outer.notifyFailure(cancelEvent, subCode, listener.callback);
                    }
                } else {
                    listener.outer.launchVerifyWeb(listener.event.loginMode);
                    listener.outer.finishWithEvent(listener.event);
                    listener.outer.notifyLoginSuccess(null, listener.event, listener.callback);
                }
            }

            @Override
            public void onLoginSuccess(User user) {
                listener.outer.launchVerifyWeb(listener.event.loginMode);
                listener.outer.finishWithEvent(listener.event);
                listener.outer.notifyLoginSuccess(user, listener.event, listener.callback);
            }

            @Override
            public void onUserLogout() {
                // Enforced quick-login binding ignores logout. Otherwise the screen is closed
                // through finish(), subject to closeOnNonLogin, and the logout is passed on.
                if (listener.enforced && LoginScene.isQuickLogin(listener.event.loginMode)) {
                    return;
                }
                listener.outer.finish();
                if (listener.callback != null)
                    listener.callback.onUserLogout();
            }
        }
    }

    /**
     * Unlike the guest prompt, the tips text is the same whether enforced or not. An enforced
     * decline goes through onLoginFailed, which also logs the session out.
     */
    private void showEmailBindDialog(final boolean isForce, final LoginSuccessEvent loginSuccess, final LoginCallbackAdapter2 callback) {
        String title = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__go_bind);
        final String cancelTxt = isForce ? ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel)
                : ResourceUtil.getString(activity, R.string.netease_mpay_oversea__login_guest_bind_tips_ignore);
        final String tips = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__force_bind_email_account);
        DialogHelper.DialogBuilder.createDialog(activity, tips,
                title,
                new EmailBindClickListener(this, loginSuccess, tips, callback, isForce), cancelTxt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isForce) {
                            onLoginFailed(1000, tips, loginSuccess, callback);
                        } else {
                            launchVerifyWeb(loginSuccess.loginMode);
                            finishWithEvent(loginSuccess);
                            notifyLoginSuccess(null, loginSuccess, callback);
                        }
                    }
                }).setActions("login_bind_email_guide", "confirm", "cancel").show();
    }

    /**
     * Always opens the bind flow with the NT_EMAIL login type. Non-quick scenes use BIND_USER
     * instead of the event's scene.
     */
    static class EmailBindClickListener implements DialogInterface.OnClickListener {
        final LoginResultHandler outer;
        final LoginSuccessEvent event;
        final String emailText;
        final LoginCallbackAdapter2 callback;
        final boolean enforced;

        EmailBindClickListener(LoginResultHandler outer, LoginSuccessEvent event, String emailText, LoginCallbackAdapter2 callback, boolean enforced) {
            this.outer = outer;
            this.event = event;
            this.emailText = emailText;
            this.callback = callback;
            this.enforced = enforced;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            MpayLauncher.openBindBind(outer.activity, new TransmissionData.LoginData(LoginScene.isQuickLogin(event.loginMode) ? LoginScene.QUICK_LOGIN_BIND : LoginScene.BIND_USER,
                    LoginScene.isQuickLogin(event.loginMode) ? event.message : emailText,
                    new EmailBindCallback(this)).setLoginType(LoginType.NT_EMAIL).setFromCache(true));
        }

        class EmailBindCallback extends LoginCallbackAdapter2 {
            final EmailBindClickListener listener;

            EmailBindCallback(EmailBindClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onDialogFinish(User user) {
                if (listener.enforced) {
                    // With enforced binding, a null user or one whose loginType equals UNKNOWN's
                    // resolved code counts as not bound, and the login fails with code 1000.
                    if (user == null || user.loginType == LoginType.UNKNOWN.getResolvedCode()) {
                        listener.outer.onLoginFailed(1000,
                                listener.emailText,
                                listener.event,
                                listener.callback);
                    } else {
                        listener.outer.launchVerifyWeb(listener.event.loginMode);
                        listener.outer.finishWithEvent(listener.event);
                        listener.outer.notifyLoginSuccess(user, listener.event, listener.callback);
                    }
                } else {
                    listener.outer.launchVerifyWeb(listener.event.loginMode);
                    listener.outer.finishWithEvent(listener.event);
                    listener.outer.notifyLoginSuccess(user, listener.event, listener.callback);
                }
            }

            @Override
            public void onFailure(int code, String message, int subCode) {
                if (listener.enforced) {
                    // The failure goes to onLoginFailed with the bind flow's code and message.
                    // There the failCode comes from the event's errorCode, not subCode.
                    listener.outer.onLoginFailed(code,
                            message,
                            listener.event,
                            listener.callback);
                } else {
                    listener.outer.launchVerifyWeb(listener.event.loginMode);
                    listener.outer.finishWithEvent(listener.event);
                    listener.outer.notifyLoginSuccess(null, listener.event, listener.callback);
                }
            }

            @Override
            public void onLoginSuccess(User user) {
                listener.outer.launchVerifyWeb(listener.event.loginMode);
                listener.outer.finishWithEvent(listener.event);
                listener.outer.notifyLoginSuccess(user, listener.event, listener.callback);
            }

            @Override
            public void onUserLogout() {
                // Unlike the guest-bind callback, logout is forwarded even for enforced
                // quick-login scenes.
                listener.outer.finishWithEvent(null);
                if (listener.callback != null)
                    listener.callback.onUserLogout();
            }
        }
    }

    /**
     * Does nothing without a callback. A logout event outside LOGIN_BIND whose error code is not
     * 101 becomes onUserLogout. Otherwise the code is mapped, with no error counting as 10001 and
     * giving 1002. An empty message gets a localized cancel text unless the scene is
     * BIND_FOR_MIGRATE. Example: AlertInfo(10003, "") in a login scene gives onFailure(1000,
     * login-cancel text, 102).
     */
    private void notifyFailure(FailureEvent failureEvent, int failCode, LoginCallbackAdapter2 callback) {
        if (callback == null)
            return;

        boolean isLogout = failureEvent != null && EventType.LOGOUT == failureEvent.eventType
                && failureEvent.loginMode != LoginScene.LOGIN_BIND
                && failureEvent.error != null
                && failureEvent.error.code != 101;
        if (isLogout) {
            callback.onUserLogout();
            return;
        }

        int errorCode = failureEvent != null && failureEvent.error != null ? failureEvent.error.code : 10001;

        int c = mapErrorCode(errorCode);

        String message = failureEvent != null && failureEvent.error != null ? failureEvent.error.message : "";
        if (TextUtils.isEmpty(message)
                && failureEvent != null
                && LoginScene.BIND_FOR_MIGRATE != failureEvent.loginMode) {
            message = ResourceUtil.getString(activity, (LoginScene.BIND_USER == failureEvent.loginMode
                    || LoginScene.API_BIND == failureEvent.loginMode)
                    ? R.string.netease_mpay_oversea__bind_error_cancel
                    : R.string.netease_mpay_oversea__login_error_cancel);
        }
        // Restore failures go through notifyFailure on the callback, and all other failures
        // through onFailure.
        if (failureEvent instanceof RestoreFailedEvent) {
            callback.notifyFailure(c, message, failCode);
        } else {
            callback.onFailure(c, message, failCode);
        }
    }

    /**
     * Clears the login flag and logs the stored session out before reporting. callback must be
     * non-null. errCode is reported unmapped. A logout scene reports onUserLogout, and a
     * quick-login scene reports nothing and leaves the screen open.
     */
    final void onLoginFailed(int errCode, final String tips, final BaseEvent loginSuccess, final LoginCallbackAdapter2 callback) {
        SdkContext.getPolicy().loginFlag.set(false);
        new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().logout();
        if (LoginScene.isLogout(loginSuccess.loginMode)) {
            callback.onUserLogout();
            finishWithEvent(null);
        } else if (!LoginScene.isQuickLogin(loginSuccess.loginMode)) {
            // For a LoginSuccessEvent the third argument is its errorCode, and for any other event
            // it is 102.
            callback.onFailure(errCode, tips, loginSuccess instanceof LoginSuccessEvent ? ((LoginSuccessEvent) loginSuccess).errorCode : 102);
            finishWithEvent(null);
        }
    }

    /**
     * Returns without opening anything for the ticket, unbind and migrate bind scenes, or when the
     * policy says to skip verification. Otherwise it opens WebVerifyPage with a URL built from the
     * activity and the game id.
     */
    private void launchVerifyWeb(LoginScene scene) {
        if (LoginScene.BIND_WITH_TICKET == scene
                || LoginScene.BIND_FOR_UNBIND == scene
                || LoginScene.BIND_FOR_MIGRATE == scene
                || SdkContext.getPolicy().shouldSkipVerify())
            return;
        String game = SdkContext.getInstance().getGameId();
        WebVerifyPage.launch(activity, new TransmissionData.VerifyWebData(LoginUrlBuilder.HelpReviewUrl.buildUrl(activity, game), scene, null));
    }

    /**
     * Marks the policy as logged in. When no user is supplied it builds one from the event, so the
     * event must then be non-null. The account comes from the stored login info, or null when
     * there is none.
     */
    private void notifyLoginSuccess(User user, LoginSuccessEvent event, LoginCallbackAdapter2 callback) {
        SdkContext.getPolicy().loginFlag.set(true);
        LoginUser storeInfo = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getLoginInfo();
        if (user == null)
            user = new User(event.message,
                    event.token, storeInfo != null ? storeInfo.account : null,
                    event.loginType.getResolvedCode(),
                    event.uid,
                    event.sessionId,
                    event.errorCode,
                    event.extraInfo,
                    LoginType.toCodeArray(event.loginTypes),
                    event.ticket);
        if (callback != null) {
            // Auto-login callbacks also get the raw AccountInfo3 first, before the success or
            // link-restore call.
            if (callback.isAutoLogin() && null != event) {
                callback.onLoginResult(event.loginData);
            }
            if (event != null && event.isLinkRestore) {
                callback.onLoginEvent(event.restoreTip, user);
            } else {
                callback.onLoginSuccess(user);
            }
        }
    }

    /**
     * Returns null for a null Intent, for a missing extra, or when reading or casting throws, in
     * which case the exception is logged.
     */
    public BaseEvent parseResult(Intent data) {
        if (data == null) {
            return null;
        }
        BaseEvent result = null;
        try {
            Bundle extra = data.getExtras();
            result = (BaseEvent) data.getSerializableExtra(ResultKey.RESULT.name());
            // Falls back to reading the extras Bundle directly when the typed Intent lookup found
            // nothing.
            if (extra != null && result == null) {
                result = (BaseEvent) extra.getSerializable(ResultKey.RESULT.name());
            }
        } catch (Exception e) {
            Logger3.logException(e);
        }
        return result;
    }

    /**
     * Builds a user only when a bind was pending, and clears that flag. Stored login info must
     * have a uid and token and the device record must have a non-empty sessionId, or
     * onDialogFinish receives null.
     */
    private void handleCloseView(CloseViewEvent event, LoginCallbackAdapter2 callback) {
        User user = null;
        if (SdkContext.getPolicy().isBindPending()) {
            SdkContext.getPolicy().setBindPending(false);
            String game = SdkContext.getInstance().getGameId();
            LoginUser storeInfo = new ServiceFactory(activity, game).getLoginService().getLoginInfo();
            SerializedBundle productBundle = new ServiceFactory(activity, game).getDeviceService().getDevice();
            if (storeInfo != null && storeInfo.hasUidAndToken() && productBundle != null && !TextUtils.isEmpty(productBundle.sessionId)) {
                user = new User(storeInfo.uid,
                        storeInfo.token,
                        storeInfo.account,
                        storeInfo.loginType.getResolvedCode(),
                        productBundle.sessionId,
                        storeInfo.sessionId,
                        storeInfo.minorStatus,
                        storeInfo.extraInfo,
                        LoginType.toCodeArray(storeInfo.availableTypes),
                        storeInfo.ticket);
            }
        }
        // The screen is closed before the callbacks run, so onDialogFinish and onFinish happen
        // after finishing has been requested.
        finishWithEvent(event);

        callback.onDialogFinish(user);

        if (!TextUtils.isEmpty(SdkContext.getPolicy().getPendingFinish())) {
            callback.onFinish(SdkContext.getPolicy().getPendingFinish());
            // Clearing the pending message ensures it is delivered through onFinish only once.
            SdkContext.getPolicy().setPendingFinish((String) null);
        }
    }

    /**
     * Closes the screen first, then delivers the event's finishMessage through onFinish.
     */
    private void handleEventResult(EventResultEvent event, LoginCallbackAdapter2 callback) {
        finishWithEvent(event);
        callback.onFinish(event.finishMessage);
    }

    /**
     * Completed events and the ticket, unbind, migrate and anonymous-update scenes are reported at
     * once. Otherwise MpayActivity and MpayActivityStub screens first show the error in a dialog
     * and report only on confirm. Other activities report at once, and finishWithEvent leaves them
     * open.
     */
    private void handleFailure(FailureEvent event, int failCode, final LoginCallbackAdapter2 callback) {
        if (event != null
                && (event.completed
                || LoginScene.BIND_WITH_TICKET == event.loginMode
                || LoginScene.BIND_FOR_UNBIND == event.loginMode
                || LoginScene.BIND_FOR_MIGRATE == event.loginMode
                || LoginScene.PASSPORT_ANONYMOUS_UPDATE == event.loginMode)) {
            finishWithEvent(event);
            notifyFailure(event, failCode, callback);
        } else {
            if (activity instanceof MpayActivityStub
                    || activity instanceof MpayActivity) {
                final FailureEvent finalEvent = event;
                final int finalFailCode = failCode;
                // A null event shows an empty AlertInfo, and after confirm notifyFailure falls
                // back to code 10001.
                DialogHelper.DialogBuilder.fromAlertInfo(activity, event != null ? event.error : new AlertInfo(),
                        new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                finishWithEvent(finalEvent);
                                notifyFailure(finalEvent, finalFailCode, callback);
                            }
                        }).show();
            } else {
                finishWithEvent(event);
                notifyFailure(event, failCode, callback);
            }
        }
    }

    /**
     * Respects the finishing state and both close flags. Only MpayActivity and MpayActivityStub
     * are closed. A null event finishes without setting any result.
     */
    protected void finishWithEvent(BaseEvent baseEvent) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!(baseEvent instanceof LoginSuccessEvent) && !closeOnNonLogin)
            return;
        if (baseEvent instanceof LoginSuccessEvent && !closeOnLogin)
            return;
        if (activity instanceof MpayActivityStub
                || activity instanceof MpayActivity) {
            if (baseEvent != null) {
                Intent intent = new Intent();
                intent.putExtra(ResultKey.RESULT.name(), baseEvent);
                // The result code is the event type's ordinal, so a LOGOUT event gives 2 and
                // CLOSE_VIEW gives 3.
                activity.setResult(baseEvent.eventType.ordinal(), intent);
            }
            activity.finish();
        }
    }

    /**
     * 101 and 100 are checked before the pass-through of codes below 10000, which would otherwise
     * return them unchanged. Codes of 10000 and above use the table. For example, 10004 gives
     * 1001, 10016 gives 1009, and any unlisted code such as 10013 gives 1005.
     */
    private int mapErrorCode(int errorCode) {
        if (errorCode == 101) {
            return 1008;
        }
        if (errorCode == 100) {
            return 1007;
        }
        if (errorCode < 10000) {
            return errorCode;
        }
        switch (errorCode) {
            case 10001:
            case 10002:
            case 10005:
            case 10011:
            case 10012:
                return 1002;
            case 10003:
            case 10010:
                return 1000;
            case 10004:
                return 1001;
            case 10006:
            case 10007:
            case 10008:
            case 10009:
                return 1003;
            case 10015:
            case 10016:
                return 1009;
            default:
                return 1005;
        }
    }
}
