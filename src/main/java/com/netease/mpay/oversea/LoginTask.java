/*
 * Runs one login request as a background task and turns its result into a cached account, an
 * optional saved login and a listener callback. The constructor keeps the request parameters and
 * sets the account type as the shared policy's platform. requestData stores the device session id
 * in userToken, and performLogin traces the start, sends LoginQuest and runs handleLoginResult,
 * which fills shouldSaveAccount and cachedAccount. deliverResult sends every outcome through
 * LoginTaskCallback, which either opens a further register page or finishes by saving the account
 * and calling loginListener. handleCustomError takes over certain alert codes to show bind dialogs
 * before the normal error path runs.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.trackers.Monitor;
import com.netease.mpay.oversea.ui.PermissionPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.DialogHelper;

import org.json.JSONObject;

public class LoginTask extends BaseRequestTask<AccountInfo3> {

    /**
     * Turns the base request flow's outcome into loginListener calls. It reads loginParams,
     * cachedAccount, userToken and shouldSaveAccount from the enclosing task, which requestData
     * and handleLoginResult fill before the result is delivered.
     */
    class LoginTaskCallback extends BaseLoginHandler<AccountInfo3> {

        final LoginTask loginTask;
        /**
         * The raw request result, kept so a failed register flow can still report its code through
         * onErrorCode.
         */
        final ApiResult<AccountInfo3> result;

        LoginTaskCallback(LoginTask loginTask, Activity activity, String appId, LoginScene loginType, ApiResult<AccountInfo3> result) {
            super(activity, appId, loginType);
            this.loginTask = loginTask;
            this.result = result;
        }

        @Override
        public void onSuccess(AccountInfo3 result) {
            // The policy is handed every successful result before the branch below, including
            // results whose completion is deferred.
            SdkContext.getPolicy().setListener(result);
            // For errorCode 300 completion is deferred: the page for code 300 opens with a
            // RegisterCallback holding this result, and applyLoginResult runs only after that page
            // reports back through onResult.
            if (result.errorCode == 300) {
                MpayLauncher.openFlowType33(activity, PageFactory.getPageName(300), new TransmissionData.LoginData(
                        LoginScene.LOGIN_REGISTER_LVU,
                        new RegisterCallback(this, result))
                        .setAllowAccountSwitch(true));
            }
            else {
                applyLoginResult(result);
            }
        }

        /**
         * Finishes a deferred login once the register page returns, keeping the original account
         * so its status fields can be filled in before it is applied.
         */
        class RegisterCallback extends LoginCallbackAdapter {

            final LoginTaskCallback handler;
            final AccountInfo3 account;

            RegisterCallback(LoginTaskCallback handler, AccountInfo3 account) {
                this.handler = handler;
                this.account = account;
            }

            @Override
            public void onResult(String userId, String accountName, MinorStatusInfo minorStatusInfo) {
                // The reported names are written into the shared stats before the null check, so
                // they are kept even when the flow then fails.
                SdkContext.getPolicy().getStats().accountName = accountName;
                SdkContext.getPolicy().getStats().userId = userId;
                if (minorStatusInfo == null) {
                    // With no minor status info the login fails with the original result code and
                    // alert code 10001.
                    handler.onErrorCode(handler.result.code, new AlertInfo(10001, ""));
                }
                else {
                    // errorCode and message are reused to carry the minor status and ISO code;
                    // buildCachedAccount later copies them into setMinorStatus and setIsoCode.
                    account.errorCode = minorStatusInfo.minorStatus;
                    account.message = minorStatusInfo.isoCode;
                    handler.applyLoginResult(account);
                }
            }

            @Override
            public void onFailure(int statusCode, String message, int minorStatus) {
                handler.onErrorCode(handler.result.code, new AlertInfo(statusCode, message));
            }
        }

        /**
         * Completes a successful login: traces the end, clears the stats tokens, makes sure
         * cachedAccount exists, saves it when allowed and calls onSuccess4 with the session token.
         */
        void applyLoginResult(AccountInfo3 result) {
            // Token logins are traced as token verification and every other type as a token fetch,
            // matching the start event traceLoginStart chose.
            if (LoginScene.isMonitored(loginTask.loginParams.scene)) {
                if (LoginType.TOKEN == loginTask.loginParams.accountType) {
                    Monitor.getInstance().traceTokenVerifyDone(loginTask.loginParams.scene.name(), result.userId, 0);
                } else {
                    Monitor.getInstance().traceGetTokenDone(loginTask.loginParams.scene.name(), loginTask.loginParams.accountType.getName(), result.userId, 0, 0, false);
                }
            }
            // Every bind scene except BIND_RESET_PWD sets the policy's logging-out flag before
            // success is reported.
            if (LoginScene.isBindScene(loginTask.loginParams.scene)
                    && loginTask.loginParams.scene != LoginScene.BIND_RESET_PWD) {
                SdkContext.getPolicy().setLoggingOut(true);
            }
            SdkContext.getPolicy().getStats().clearTokens();
            // Normally a no-op because handleLoginResult already built cachedAccount during
            // requestData; it only builds one if that step did not.
            loginTask.buildCachedAccount(result);

            if(loginTask.loginListener != null) {
                boolean isGuest = false;
                // A result whose only login type is GUEST is reported as a guest login and its
                // platform is overwritten. Example: loginTypes [GUEST] gives isGuest true, while
                // [GUEST, PN] leaves it false.
                if(result.loginTypes != null && result.loginTypes.size() == 1 && result.loginTypes.contains(LoginType.GUEST)){
                    result.platform = LoginType.GUEST;
                    isGuest = true;
                }
                // When saving, cachedAccount first takes the result's errorCode as its minor
                // status; the listener is then called the same way in both branches.
                if(loginTask.shouldSaveAccount) {
                    if(loginTask.cachedAccount != null){
                        loginTask.cachedAccount.minorStatus = result.errorCode;
                        new ServiceFactory(activity, loginTask.appId).getLoginService().saveLogin(loginTask.cachedAccount);
                    }
                    loginTask.loginListener.onSuccess4(loginTask.userToken, result, isGuest);
                }
                else{
                    loginTask.loginListener.onSuccess4(loginTask.userToken, result, isGuest);
                }
            }
        }

        /**
         * Completes a guest login: it is always traced with the GUEST type, handleLoginResult runs
         * here without a LoginContext, and isGuest is always reported as true.
         */
        @Override
        public void onLoginDone(String message, AccountInfo3 resultInfo) {
            if (LoginScene.isMonitored(loginTask.loginParams.scene)) {
                Monitor.getInstance().traceGetTokenDone(loginTask.loginParams.scene.name(), LoginType.GUEST.getName(), resultInfo.userId, 0, 0, false);
            }
            if (LoginScene.isBindScene(loginTask.loginParams.scene)
                    && loginTask.loginParams.scene != LoginScene.BIND_RESET_PWD) {
                SdkContext.getPolicy().setLoggingOut(true);
            }
            SdkContext.getPolicy().getStats().clearTokens();
            loginTask.handleLoginResult(null, resultInfo);
            if(loginTask.loginListener != null) {
                if(loginTask.shouldSaveAccount) {
                    // If storage permission is still needed, saving and the success callback move
                    // to ResumeCallback, which runs once the permission page returns.
                    if (SdkContext.getPolicy().needsStoragePermission(activity)) {
                        PermissionPage.launch(activity, new ResumeCallback(this, resultInfo));
                    }
                    else{
                        new ServiceFactory(activity, loginTask.appId).getLoginService().saveLogin(loginTask.cachedAccount);
                        loginTask.loginListener.onSuccess4(loginTask.userToken, resultInfo, true);
                    }
                }
                else {
                    loginTask.loginListener.onSuccess4(loginTask.userToken, resultInfo, true);
                }
            }
        }

        /**
         * Traces the failure with the given code, clears all shared stats through reset, then
         * forwards the code and alert to the listener's onFailure.
         */
        @Override
        public void onErrorCode(int code, AlertInfo info) {
            if (LoginScene.isMonitored(loginTask.loginParams.scene)) {
                Monitor.getInstance().traceGetTokenDone(loginTask.loginParams.scene.name(), loginTask.loginParams.accountType.getName(), "", 10, code, false);
            }
            SdkContext.getPolicy().getStats().reset();
            if(loginTask.loginListener != null){
                loginTask.loginListener.onFailure(code, info);
            }
        }

        /**
         * Reports an exception rather than a success: it traces with the alert's code, or 10 when
         * info is null, resets the stats and calls onException.
         */
        @Override
        public void onSuccess2(AlertInfo info) {
            if (LoginScene.isMonitored(loginTask.loginParams.scene)) {
                Monitor.getInstance().traceGetTokenDone(loginTask.loginParams.scene.name(), loginTask.loginParams.accountType.getName(), "", 10, info != null ? info.code : 10, false);
            }
            SdkContext.getPolicy().getStats().reset();
            if(loginTask.loginListener != null){
                loginTask.loginListener.onException(info);
            }
        }

        /**
         * Traces with fixed code 100 and clears the stats token only if it was read, unlike the
         * full reset in onErrorCode, then reports the alert through onLogout.
         */
        @Override
        public void onFailure(AlertInfo info) {
                if (LoginScene.isMonitored(loginTask.loginParams.scene)) {
                    Monitor.getInstance().traceGetTokenDone(loginTask.loginParams.scene.name(), loginTask.loginParams.accountType.getName(), "", 10, 100, false);
                }
            SdkContext.getPolicy().getStats().clearTokenIfRead();
            if(loginTask.loginListener != null)
                loginTask.loginListener.onLogout(info);
        }

        /**
         * Resumes the guest save after the permission page: it saves cachedAccount and reports
         * success for either permission outcome.
         */
        class ResumeCallback implements PermissionPage.PermissionCallback{
            final LoginTaskCallback handler;
            final AccountInfo3 account;

            ResumeCallback(LoginTaskCallback handler, AccountInfo3 account){
                this.handler = handler;
                this.account = account;
            }

            @Override
            public void onResult(boolean result) {
                new ServiceFactory(activity, loginTask.appId).getLoginService().saveLogin(loginTask.cachedAccount);
                loginTask.loginListener.onSuccess4(loginTask.userToken, account, true);
            }
        }
    }

    /**
     * May be null; the callbacks then finish the login without reporting it.
     */
    protected ResultCallback4 loginListener;
    protected LoginRequestParams loginParams;
    /**
     * Device session id taken in requestData; it is sent with LoginQuest and given back as the
     * first argument of onSuccess4.
     */
    protected String userToken;
    protected boolean persistAccount;
    /**
     * Built at most once per task by buildCachedAccount; handleLoginResult later sets its token
     * and the callbacks save it.
     */
    protected LoginUser cachedAccount;
    /**
     * Set by handleLoginResult: true only when the params ask to save and the account status is
     * not 2.
     */
    protected boolean shouldSaveAccount;
    /**
     * The request scene, used as the cached account's bind source and as the sceneKey for the
     * bind-with-ticket flows.
     */
    protected LoginScene loginType;

    public LoginTask(Activity activity, String appId, LoginRequestParams params, boolean withSession, ResultCallback4 loginListener) {
        super(activity, appId, params.userId, null);

        persistAccount = params.persistAccount;
        loginParams = params;
        loginType = params.scene;
        this.loginListener = loginListener;
        // The account type becomes the policy's platform as soon as the task is built, before any
        // request is sent.
        SdkContext.getPolicy().setPlatform(params.accountType);

        if (withSession) {
            // With withSession the task takes its loading view from the current session.
            loadingView = SessionManager3.getInstance().getSession(activity);
        }

        Logger3.logDebug("Event:LoginTask:" + loginListener);

    }

    /**
     * Default request: LoginQuest built from userToken and the login params, run through
     * RequestExecutor; it relies on requestData having set userToken first.
     */
    protected AccountInfo3 requestToken(LoginContext loginContext) throws ApiException2 {
        return new RequestExecutor<AccountInfo3>(activity, appId, loginContext).execute(new LoginQuest(userToken, loginParams));
    }

    /**
     * Only traces the failure for monitored scenes; nothing is reported to the listener here.
     */
    @Override
    protected void onErrorCode(int code) {
        if (LoginScene.isMonitored(loginParams.scene)) {
            Monitor.getInstance().traceGetTokenDone(loginParams.scene.name(), loginParams.accountType.getName(), "", 10, code, false);
        }
    }

    @Override
    protected final AccountInfo3 requestData(LoginContext loginContext) throws ApiException2 {
        userToken = loginContext.fetchDevice().sessionId;
        return performLogin(loginContext);
    }

    /**
     * handleLoginResult runs before this returns, so shouldSaveAccount and cachedAccount are ready
     * when LoginTaskCallback reads them.
     */
    protected AccountInfo3 performLogin(LoginContext context) throws ApiException2 {
        traceLoginStart(loginParams, context);
        AccountInfo3 accountInfo = requestToken(context);
        handleLoginResult(context, accountInfo);
        return accountInfo;
    }

    /**
     * Token logins emit a verify-start event and every other type a get-token-start event with the
     * account type name; unmonitored scenes emit nothing.
     */
    protected void traceLoginStart(LoginRequestParams params, LoginContext context) throws ApiException2 {
        if (LoginScene.isMonitored(params.scene)) {
            if (LoginType.TOKEN == params.accountType) {
                Monitor.getInstance().traceTokenVerifyStart(params.scene.name());
            } else {
                Monitor.getInstance().traceGetTokenStart(params.scene.name(), params.accountType.getName(), false);
            }
        }
    }

    /**
     * Decides whether to save, builds cachedAccount and picks its token in this order: the
     * account's own token, then the token cached in the policy for its uid and login type, then a
     * fresh user-info request. Any exception inside the try stops the rest, so cachedAccount keeps
     * the token the builder gave it.
     */
    private void handleLoginResult(LoginContext context, AccountInfo3 accountInfo) {
        shouldSaveAccount = loginParams.saveAccount && accountInfo.status != 2;
        buildCachedAccount(accountInfo);
        if (!shouldSaveAccount) {
            return;
        }
        try {
            // The response's platform is set to the cached account's login type, which for TOKEN
            // logins may be the stored login's type.
            accountInfo.platform = cachedAccount.loginType;
            String maskedToken = cachedAccount.token;
            if (TextUtils.isEmpty(maskedToken)) {
                SessionManager2 sessionManager = SdkContext.getPolicy();
                maskedToken = sessionManager.getAccountToken(cachedAccount.uid, cachedAccount.loginType);
            }
            boolean invalidToken = TextUtils.isEmpty(maskedToken);
            // request a fresh token when none is cached or the account state requires it
            if (accountInfo.status == 2 || accountInfo.pendingState == 1 || invalidToken) {
                // AccountInfo2 from UserInfoRequest is stored in the policy under the uid and
                // gives the token for the cached login type. Example: empty cached token, no
                // policy token and status 0 still take this branch, because invalidToken is true.
                UserInfoRequest request = new UserInfoRequest(context.fetchDevice().sessionId, accountInfo.userId, accountInfo.token);
                AccountInfo2 validAccount = new RequestExecutor<AccountInfo2>(activity, appId, context).execute(request);
                SdkContext.getPolicy().putAccount(cachedAccount.uid, validAccount);
                cachedAccount.token = validAccount.getToken(cachedAccount.loginType);
            } else {
                cachedAccount.token = maskedToken;
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Builds cachedAccount once and merges it with the previously stored login for the same user;
     * later calls return at once.
     */
    private void buildCachedAccount(AccountInfo3 accountInfo) {
        if (cachedAccount != null) {
            return;
        }
        LoginUser current = null;
        // Cached scenes look the stored login up in the quick-login service by params.userId;
        // other scenes use the current saved login.
        if (LoginScene.isCachedScene(loginParams.scene)) {
            UserSession session = new ServiceFactory(activity, appId).getQuickLoginService().getAccount(loginParams.userId);
            current = session != null ? session.toLoginResult() : null;
        } else {
            current = new ServiceFactory(activity, appId).getLoginService().getCurrentLogin();
        }
        LoginType userLoginType = loginParams.accountType;
        // Only a stored login with the same uid is merged: a TOKEN login then takes the stored
        // login type, and an empty ticket falls back to the stored extraToken. Example: type TOKEN
        // with stored type GUEST yields GUEST.
        if (current != null && accountInfo.userId.equals(current.uid)) {
            userLoginType = LoginType.TOKEN == userLoginType ? current.loginType : userLoginType;
            if (TextUtils.isEmpty(accountInfo.ticket)) {
                accountInfo.ticket = current.extraToken;
            }
        }

        // The stored login is passed as previous info even when its uid differs; errorCode and
        // message go in as minor status and ISO code.
        cachedAccount = new LoginUser.LoginInfoBuilder(
                accountInfo.userId,
                accountInfo.nickname,
                accountInfo.sessionId,
                accountInfo.token,
                userLoginType,
                accountInfo.extra,
                accountInfo.loginTypes,
                accountInfo.verified)
                .setPreviousInfo(current)
                .setTicket(accountInfo.ticket)
                .setBindSource(loginType)
                .setSessionId(accountInfo.session)
                .withUnion(accountInfo.union)
                .setMinorStatus(accountInfo.errorCode)
                .setIsoCode(accountInfo.message)
                .withTicketType(accountInfo.ticketType)
                .build();
    }

    @Override
    protected void onLoginError(AlertInfo alert, LoginContext context) {
        if (10013 == alert.code) {
            LoginUser currentAccount = context.storage.getLoginService().getCurrentLogin();

            String userID = null;
            // Uses the first user_id entry in extraParams; extraParams must not be null here.
            for (NameValue param : loginParams.extraParams) {
                if ("user_id".equals(param.getName())) {
                    userID = param.getValue();
                    break;
                }
            }

            // If user_id names the current login, that login is saved again unchanged.
            if (!TextUtils.isEmpty(userID) && currentAccount != null && TextUtils.equals(currentAccount.uid, userID)) {
                context.storage.getLoginService().saveLogin(currentAccount);
            }
            else if (loginParams.accountType == LoginType.GUEST) {
                // For guest logins, a current guest login with the same account name is saved
                // again; otherwise the local guest account is restored by accountName.
                if (currentAccount != null && currentAccount.loginType == LoginType.GUEST
                        && TextUtils.equals(currentAccount.account, loginParams.accountName)) {
                    context.storage.getLoginService().saveLogin(currentAccount);
                } else {
                    context.storage.getLoginService().restoreLocalAccount(loginParams.accountName, LoginType.GUEST.getCode());
                }
            }
        }
    }

    @Override
    protected final void deliverResult(ApiResult<AccountInfo3> result, ResultCallback2<AccountInfo3> resultCallback2) {
        super.deliverResult(result, new LoginTaskCallback(this, activity, appId, loginType, result));
    }

    @Override
    protected boolean handleCustomError(final int code, AlertInfo alertInfo, ResultCallback2<AccountInfo3> resultCallback2) {
        if(alertInfo.isCode10017()){ // show bind email first
            showBindEmailDialog(code, alertInfo, resultCallback2);
            return true;
        }
        else if (alertInfo.isCode10019()) {

            JSONObject extra = alertInfo.toJsonObject();
            boolean bindGuideForced = false;
            String bindTicket = null;
            if (extra != null) {
                bindGuideForced = extra.optBoolean("force_bind", false);
                bindTicket = extra.optString("bind_ticket", null);
                // The ticket is put into stats before it is checked, so a missing bind_ticket
                // stores null.
                SdkContext.getPolicy().getStats().setToken(bindTicket);
            }
            if (TextUtils.isEmpty(bindTicket)) {
                return super.handleCustomError(code, alertInfo, resultCallback2);
            }
            if (bindGuideForced) {
                showForceBindPassportDialog(alertInfo, resultCallback2);
            }
            else {
                showBindPassportDialog(alertInfo, resultCallback2);
            }
            return true;
        }

        return super.handleCustomError(code, alertInfo, resultCallback2);
    }

    /**
     * Optional passport bind: confirm opens the bind page, while cancel or a failed bind both
     * retry through a new NT_PASSPORT AutoLoginTask in the bind-with-ticket scene that reports
     * straight to loginListener.
     */
    private void showBindPassportDialog(AlertInfo alertInfo, final ResultCallback2<AccountInfo3> callback) {
        String confirmText = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__go_bind);
        String cancelText = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);
        String forcedMessage = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__bind_passport_hint);

        AnalyticsTracker.getInstance().trackPageSwitch(activity, "passport_bind");
        DialogHelper.DialogBuilder.createDialog(
                activity,
                forcedMessage,
                confirmText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.getInstance().trackButtonClick(activity, "passport_bind", "passport_bind_confirm");
                        // The scene is BIND_WITH_TICKET keyed with this task's sceneKey, and the
                        // bind page uses NT_PASSPORT, auto-login and cached data.
                        MpayLauncher.openBindBind(activity, new TransmissionData.LoginData(LoginScene.BIND_WITH_TICKET.withKey(loginType.sceneKey), null, new LoginCallbackAdapter2() {

                            @Override
                            public void onLoginResult(AccountInfo3 resultInfo) {
                                // A bind success goes back through the request callback, so it is
                                // handled like a normal login result.
                                callback.onSuccess(resultInfo);
                            }

                            @Override
                            public void onDialogFinish(User user) {
                                // Only a finish without a user counts as failure, reported as
                                // 10003; a finish with a user reports nothing here.
                                if (user == null) {
                                    callback.onFailed(10003, new AlertInfo(10003, ""));
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String message, int minorStatus) {
                                // The retry reuses the original account name, user id, token and
                                // extra params, with NT_PASSPORT as the type.
                                LoginRequestParams params = LoginRequestParams.create(
                                        LoginType.NT_PASSPORT,
                                        loginParams.accountName,
                                        loginParams.userId,
                                        loginParams.token,
                                        loginParams.userId,
                                        true,
                                        LoginScene.BIND_WITH_TICKET.withKey(loginType.sceneKey),
                                        loginParams.extraParams);
                                new AutoLoginTask(activity, appId, params, true, loginListener).start();
                            }

                            @Override
                            public void onUserLogout() {
                                callback.onFailed(10005, new AlertInfo(10005, ""));
                            }

                            @Override
                            public void onLoginSuccess(User user) {}

                        }.setAutoLogin(true)).setLoginType(LoginType.NT_PASSPORT).setFromCache(true));
                    }
                }, cancelText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.getInstance().trackButtonClick(activity, "passport_bind", "passport_bind_cancel");
                        LoginRequestParams params = LoginRequestParams.create(
                                LoginType.NT_PASSPORT,
                                loginParams.accountName,
                                loginParams.userId,
                                loginParams.token,
                                loginParams.userId,
                                true,
                                LoginScene.BIND_WITH_TICKET.withKey(loginType.sceneKey),
                                loginParams.extraParams);
                        new AutoLoginTask(activity, appId, params, true, loginListener).start();
                    }
                }).setActions("login_bind_passport_guide_optional", "confirm", "cancel").show();
    }

    /**
     * Forced passport bind: the dialog has no cancel button, and a failed bind reports its status
     * code through the callback instead of retrying.
     */
    private void showForceBindPassportDialog(AlertInfo alertInfo, final ResultCallback2<AccountInfo3> callback) {
        String confirmText = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__go_bind);
        String cancelText = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);
        String forcedMessage = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__bind_passport_hint);

        if (alertInfo.toJsonObject() != null) {
            // Stores the bind_ticket in stats again, the same value handleCustomError stored
            // before calling this.
            SdkContext.getPolicy().getStats().setToken(alertInfo.toJsonObject().optString("bind_ticket", null));
        }

        AnalyticsTracker.getInstance().trackPageSwitch(activity, "passport_bind");
        DialogHelper.DialogBuilder.createDialog(
                activity,
                forcedMessage,
                confirmText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.getInstance().trackButtonClick(activity, "passport_bind", "passport_bind_confirm");
                        MpayLauncher.openBindBind(activity, new TransmissionData.LoginData(LoginScene.BIND_WITH_TICKET.withKey(loginType.sceneKey), null, new LoginCallbackAdapter2() {

                            @Override
                            public void onLoginResult(AccountInfo3 resultInfo) {
                                callback.onSuccess(resultInfo);
                            }

                            @Override
                            public void onDialogFinish(User user) {
                                if (user == null) {
                                    callback.onFailed(10003, new AlertInfo(10003, ""));
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String message, int minorStatus) {
                                callback.onFailed(statusCode, new AlertInfo(statusCode, ""));
                            }

                            @Override
                            public void onUserLogout() {
                                callback.onFailed(10005, new AlertInfo(10005, ""));
                            }

                            @Override
                            public void onLoginSuccess(User user) {}

                        }.setAutoLogin(true)).setLoginType(LoginType.NT_PASSPORT).setFromCache(true));
                    }
                },
                null,
                null).setActions("login_bind_passport_guide_force", "confirm", "cancel").show();
    }

    /**
     * Email bind dialog for 10017: confirm opens an NT_EMAIL bind page with the hint text, and
     * cancel fails with the original error code and alert 10003.
     */
    private void showBindEmailDialog(final int errorCode, AlertInfo alertInfo, final ResultCallback2<AccountInfo3> callback) {
        String confirmText = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__go_bind);
        String cancelText = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);
        final String forcedMessage = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__force_bind_email_account_hint);

        if (alertInfo.toJsonObject() != null) {
            // On this path the ticket is stored only here, since handleCustomError stores nothing
            // for 10017.
            SdkContext.getPolicy().getStats().setToken(alertInfo.toJsonObject().optString("bind_ticket", null));
        }

        DialogHelper.DialogBuilder.createDialog(
                activity,
                forcedMessage,
                confirmText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MpayLauncher.openBindBind(activity, new TransmissionData.LoginData(LoginScene.BIND_WITH_TICKET.withKey(loginType.sceneKey), forcedMessage, new LoginCallbackAdapter2() {

                            @Override
                            public void onLoginResult(AccountInfo3 resultInfo) {
                                callback.onSuccess(resultInfo);
                            }

                            @Override
                            public void onDialogFinish(User user) {
                                if (user == null) {
                                    callback.onFailed(10003, new AlertInfo(10003, ""));
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String message, int minorStatus) {
                                // The outer code stays statusCode while the alert is mapped.
                                // Example: 1000 gives onFailed(1000, AlertInfo(10003, "")), and 5
                                // gives onFailed(5, AlertInfo(10001, message)).
                                callback.onFailed(statusCode, new AlertInfo(statusCode == 1000 ? 10003 : 10001, statusCode == 1000 ? "" : message));
                            }

                            @Override
                            public void onUserLogout() {
                                // A logout is reported with outer code 100 and alert 10005, while
                                // the passport dialogs use 10005 for both.
                                callback.onFailed(100, new AlertInfo(10005, ""));
                            }

                            @Override
                            public void onLoginSuccess(User user) {}

                        }.setAutoLogin(true)).setLoginType(LoginType.NT_EMAIL).setFromCache(true));
                    }
                }, cancelText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling keeps the error code that raised the dialog and pairs it with
                        // alert 10003.
                        callback.onFailed(errorCode, new AlertInfo(10003, ""));
                    }
                }).setActions("login_bind_email_guide", "confirm", "cancel").show();
}
}
