/*
 * Runs a guest migration step. It shows a loading layout, asks GuestAccountManager whether a local
 * guest account exists, and turns the answer into a result for the callback held in loginData.
 * With no local guest it cancels at once. With one, it asks the user to confirm, then logs out the
 * current session and starts a PN login whose outcome becomes a LoginSuccessEvent or a
 * CancelEvent. Results go through eventBus.finishWithResult, and the check itself starts from
 * onCreate, not from the constructor.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.ui.BaseUiHandler;
import com.netease.mpay.oversea.ui.LoginResultHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelper;

import org.json.JSONObject;

public class GuestMigrateTask extends BaseUiHandler {

    /**
     * Carries the caller's login mode and callback; each finishWithResult call in this class reads
     * both from here.
     */
    protected TransmissionData.LoginData loginData;

    /**
     * Sets the loading layout at once so the activity has content while the asynchronous guest
     * query runs; the query is deferred to onCreate.
     */
    public GuestMigrateTask(Activity activity, TransmissionData.LoginData loginData) {
        super(activity);
        activity.setContentView(R.layout.netease_mpay_oversea__loading_layout);
        this.loginData = loginData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check starts only after the base class has handled creation.
        checkGuestMigration();
    }

    /**
     * The decision arrives asynchronously in the listener and branches only on the hasLocalGuest
     * flag of the returned JSON text.
     */
    public void checkGuestMigration() {
        GuestAccountManager.getInstance().queryGuestState(activity, new CallResultListener<String>() {
            @Override
            public void onResult(CallResult<String> result) {
                boolean hasGuest = false;
                // Any parse failure, such as null or non-JSON data, leaves hasGuest false, and a
                // missing key also reads as false; either way the flow falls through to the
                // not-supported cancel below.
                try {
                    JSONObject resultJson = new JSONObject(result.getData());
                    hasGuest = resultJson.optBoolean("hasLocalGuest", false);
                } catch (Exception e) {
                }
                if (hasGuest) {
                    String btnTwo = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
                    String btnOne = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);
                    // The dialog body is the migration tip followed by the protocol text, joined
                    // by a newline.
                    String strAlert = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__pn_guest_migrate_tips)
                            + "\n" + ResourceUtil.getString(activity, R.string.netease_mpay_oversea__pn_migrate_protocol);
                    DialogHelper.DialogBuilder.createDialog(
                            activity,
                            strAlert,
                            btnTwo,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The current login service is logged out before the PN login
                                    // starts, so the migration does not run on top of an active
                                    // session.
                                    ServiceFactory repository = new ServiceFactory(activity, SdkContext.getInstance().getGameId());
                                    LoginManager2 authInitService = repository.getLoginService();
                                    authInitService.logout();
                                    // Asks for a PN login in the LOGIN scene; PN's apiPath in
                                    // LoginType is the migrate-account endpoint.
                                    new LoginTask3(
                                            activity,
                                            LoginRequestParams.create(LoginType.PN, null, null, null, null, true, LoginScene.LOGIN, null),
                                            new ResultCallback4() {
                                                @Override
                                                public void onSuccess4(String account, AccountInfo3 info, boolean haschecked) {
                                                    // Local account records are reset on every success,
                                                    // before any message is shown or the result is
                                                    // delivered.
                                                    LocalAccount.getInstance(activity).reset();
                                                    // A non-empty server message is shown first, and the
                                                    // result is delivered only when the user taps
                                                    // confirm; with no message the result is delivered
                                                    // straight away.
                                                    if (!TextUtils.isEmpty(info.message)) {
                                                        Logger3.logDebug("Event:ApiStateImpl：onSuccess");
                                                        try {
                                                            DialogHelper.DialogBuilder.createAlert(
                                                                    activity,
                                                                    info.message,
                                                                    null,
                                                                    ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_sure),
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            SerializedBundle device = DeviceManager.getInstance(activity, SdkContext.getInstance().getGameId()).getDevice();
                                                                            // The session id comes from the stored device
                                                                            // record, or an empty string when there is none.
                                                                            // Success passes loginData.mode as is, while the
                                                                            // cancel paths fall back to LoginScene.LOGIN when it
                                                                            // is null.
                                                                            eventBus.finishWithResult(new LoginResultHandler.LoginSuccessEvent(loginData.mode, device != null ? device.sessionId : "", info), loginData.getCallback());
                                                                        }
                                                                    }
                                                            ).show();
                                                        } catch (Throwable throwable) {
                                                        }
                                                    } else {
                                                        SerializedBundle device = DeviceManager.getInstance(activity, SdkContext.getInstance().getGameId()).getDevice();
                                                        eventBus.finishWithResult(new LoginResultHandler.LoginSuccessEvent(loginData.mode, device != null ? device.sessionId : "", info), loginData.getCallback());
                                                    }
                                                }

                                                @Override
                                                public void onLogout(AlertInfo error) {
                                                    // Logout, failure and exception are reported the
                                                    // same way: a CancelEvent carrying the error, with a
                                                    // null mode replaced by LoginScene.LOGIN.
                                                    eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode != null ? loginData.mode : LoginScene.LOGIN, error), loginData.getCallback());
                                                }

                                                @Override
                                                public void onFailure(int operation, AlertInfo error) {
                                                    eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode != null ? loginData.mode : LoginScene.LOGIN, error), loginData.getCallback());
                                                }

                                                @Override
                                                public void onException(AlertInfo error) {
                                                    eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode != null ? loginData.mode : LoginScene.LOGIN, error), loginData.getCallback());
                                                }
                                            }
                                    ).start();
                                }
                            },
                            btnOne,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining the migration reports ERR_CANCEL with an empty
                                    // message.
                                    eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode != null ? loginData.mode : LoginScene.LOGIN,
                                            new AlertInfo(MpayLoginCallback.ERR_CANCEL, "")), loginData.getCallback());
                                }
                            }
                    ).show();

                } else {
                    // Without a local guest the task cancels with ERR_NOT_SUPPORT_TYPE, so the
                    // caller learns that guest migration does not apply.
                    eventBus.finishWithResult(new LoginResultHandler.CancelEvent(loginData.mode != null ? loginData.mode : LoginScene.LOGIN, new AlertInfo(MpayLoginCallback.ERR_NOT_SUPPORT_TYPE, "")), loginData.getCallback());
                }
            }
        });
    }
}
