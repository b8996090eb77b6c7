/*
 * Runs a channel login request and then rebuilds the stored login session around the reply.
 * requestData sends an UnbindRequest with the device session id, channel id, secret and channel
 * code. resolveSession then copies the currently stored LoginUser into a new one carrying the
 * reply's title, subtitle and method list, and fills in a display account name. deliverResult
 * saves that rebuilt session on success, either at once or after the permission page, and then
 * hands off to the base class. The session field is written during requestData and read in
 * deliverResult, so the base class must run them in that order.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.ui.PermissionPage;

import java.util.ArrayList;

public class LoginTask2 extends BaseRequestTask<LoginChannelInfo> {
    private LoginType channelType;
    private LoginUser session;
    private String channelId;
    private String channelSecret;

    public LoginTask2(
            Activity c,
            String gameKey,
            String channelId,
            String channelSecret,
            LoginType channelType,
            BaseLoginHandler<LoginChannelInfo> onReqDone) {
        super(c, gameKey, channelId, onReqDone);
        // The loading view is tied to the session currently held by SessionManager3.
        setLoadingView(SessionManager3.getInstance().getSession(c));

        this.channelId = channelId;
        this.channelSecret = channelSecret;
        this.channelType = channelType;
    }

    private LoginChannelInfo requestLogin(LoginContext ctx) throws ApiException2 {
        return new RequestExecutor<LoginChannelInfo>(activity, appId, ctx)
                .execute(new UnbindRequest(
                        ctx.fetchDevice().sessionId,
                        channelId,
                        channelSecret,
                        channelType.getCode()));
    }

    @Override
    protected LoginChannelInfo requestData(LoginContext ctx) throws ApiException2 {
        LoginChannelInfo result = requestLogin(ctx);
        resolveSession(ctx, result);
        return result;
    }

    private boolean resolveSession(LoginContext ctx, LoginChannelInfo loginChannelInfo) throws ApiException2 {
        // For the LINE game channel, the initializer's stopped flag is cleared before the stored
        // session is read.
        if (LoginType.LINE_GAME == channelType) {
            LineGameInitializer.getInstance().setStopped(false);
        }

        LoginUser limit = ctx.storage.getLoginService().getCurrentLogin();
        // With no stored login there is nothing to rebuild, so session stays null. requestData
        // ignores the boolean return value either way.
        if (limit == null) {
            return true;
        }

        ArrayList<LoginType> data1 = loginChannelInfo.getMethods();
        LoginType loginPlatform = limit.loginType;
        // If the stored login already uses this task's channel, UNKNOWN is passed to the builder
        // instead. For example, a stored LINE login with channelType LINE gives UNKNOWN.
        if (loginPlatform == this.channelType) {
            loginPlatform = LoginType.UNKNOWN;
        }

        LoginUser.LoginInfoBuilder loginInfoBuilder = new LoginUser.LoginInfoBuilder(
                limit.uid,
                limit.token,
                limit.sessionId,
                loginChannelInfo.getTitle(),
                loginPlatform,
                loginChannelInfo.getSubtitle(),
                data1,
                limit.quickLoginEnable);

        session = loginInfoBuilder.setPreviousInfo(limit)
                .setAccount(limit.account)
                .setTicket(limit.ticket)
                .setDeviceId(limit.deviceId)
                .setLoginType(limit.loginType)
                .setToken(limit.token)
                .setSessionId(limit.sessionId)
                .setLoginType(channelType)
                .build();
        // Cached account info is tried first. If it yields a display name for the session's login
        // type, no network call is made.
        AccountInfo2 accountInfo = SdkContext.getPolicy().getAccount(limit.uid);
        if (accountInfo != null) {
            this.session.account = accountInfo.getDisplayName(session.loginType);
            if (this.session.account != null) {
                return false;
            }
        }

        // Otherwise the user info is fetched and cached. Any exception is swallowed, so a failed
        // lookup does not fail the login. The account name then stays as set so far, which may be
        // null.
        try {
            ApiRequest<AccountInfo2> request = new UserInfoRequest(ctx.fetchDevice().sessionId, limit.uid, limit.token);
            AccountInfo2 result = new RequestExecutor<AccountInfo2>(activity, appId, ctx)
                    .execute(request);
            if (result != null) {
                SdkContext.getPolicy().putAccount(limit.uid, result);

                this.session.account = result.getDisplayName(session.loginType);
                // When the guest platform is enabled and the account's only login type is GUEST,
                // the session's local account id is taken from the first id.
                if (SdkContext.getPolicy().hasPlatform(LoginType.GUEST)
                        && result.loginTypes.size() == 1 && result.loginTypes.get(0) == LoginType.GUEST) {
                    this.session.localAccountId = result.ids.get(0);
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected void deliverResult(ApiResult<LoginChannelInfo> result, ResultCallback2<LoginChannelInfo> callback) {
        // On success, the session is saved directly if it exists and is not GUEST, or if storage
        // permission is not needed. Otherwise the permission page is shown first, and the save
        // happens in its callback whatever the grant result.
        if (result.success) {
            if ((null != session && session.loginType != LoginType.GUEST) ||
                    !SdkContext.getPolicy().needsStoragePermission(activity)) {
                ServiceFactory accountRepository = new ServiceFactory(activity, appId);
                accountRepository.getLoginService().saveLogin(session);
            } else {
                PermissionPage.launch(activity, new PermissionPage.PermissionCallback() {
                    @Override
                    public void onResult(boolean result) {
                        ServiceFactory accountRepository = new ServiceFactory(activity, appId);
                        accountRepository.getLoginService().saveLogin(session);
                    }
                });
            }
        }

        // Runs straight after, so on the permission-page path the result is delivered before the
        // page returns.
        super.deliverResult(result, callback);
    }
}
