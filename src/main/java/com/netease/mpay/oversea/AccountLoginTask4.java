/*
 * Request task that fetches account details for one client id and token, then merges them into the
 * locally saved login record. requestData runs the user-info request, updates the stored login
 * through applyLoginResult and caches the result in the policy under the client id. useLocalCache
 * is set inside requestData and read by deliverResult, so delivery depends on requestData having
 * run first.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 登录单个帐号的请求。
 */
public class AccountLoginTask4 extends BaseRequestTask<AccountInfo2> {
    private LoginType loginType;
    private String clientId;
    private String accessToken;
    private LoginScene scene;

    private LoginInfo authOptions;
    boolean useLocalCache = false;

    public AccountLoginTask4(Activity activity,
                             String appId,
                             LoginScene scene,
                             String clientId,
                             String accessToken,
                             LoginType loginType,
                             boolean cacheEnabled,
                             BaseLoginHandler<AccountInfo2> callback) {
        this(activity, appId, scene, clientId, accessToken, loginType, null, cacheEnabled, callback);
    }

    public AccountLoginTask4(Activity activity,
                             String appId,
                             LoginScene scene,
                             String clientId,
                             String accessToken,
                             LoginType loginType,
                             LoginInfo authOptions,
                             boolean cacheEnabled,
                             BaseLoginHandler<AccountInfo2> callback) {
        super(activity, appId, clientId, callback);
        // The two setups exclude each other: cacheEnabled attaches a loading view from the current
        // session, otherwise enableGuest is called.
        if (cacheEnabled) {
            setLoadingView(SessionManager3.getInstance().getSession(activity));
        } else {
            enableGuest();
        }
        // A null login type becomes UNKNOWN, so the later contains check on loginTypes never
        // compares against null.
        this.loginType = loginType == null ? LoginType.UNKNOWN : loginType;
        this.clientId = clientId;
        this.accessToken = accessToken;
        this.scene = scene;
        this.authOptions = authOptions;
    }

    @Override
    protected AccountInfo2 requestData(LoginContext context) throws ApiException2 {
        // All conditions must hold: options present and enabled, tags non-null, and both name and
        // sessionId non-empty; an empty name alone turns the flag off and the auth info is not
        // attached.
        useLocalCache = authOptions != null && authOptions.enabled && authOptions.tags != null && !TextUtils.isEmpty(authOptions.name) && !TextUtils.isEmpty(authOptions.sessionId);
        final UserInfoRequest request = new UserInfoRequest(context.fetchDevice().sessionId, clientId, accessToken);
        if (useLocalCache) {
            request.setAuthInfo(authOptions);
        }
        final RequestExecutor<AccountInfo2> executor = new RequestExecutor<>(activity, appId, context);
        AccountInfo2 result = executor.execute(request);

        applyLoginResult(context, result);
        SdkContext.getPolicy().putAccount(clientId, result);
        return result;
    }

    private LoginUser applyLoginResult(LoginContext context, AccountInfo2 accountInfo) throws ApiException2 {
        final ServiceFactory repository = new ServiceFactory(activity, appId);
        LoginUser lastLoginInfo = repository.getLoginService().getLoginInfo();
        if (null == lastLoginInfo) {
            // Without a saved login, non-optional scenes fail with code 10001, while optional
            // scenes return null and skip the merge and the save.
            if (!LoginScene.isLoginOptional(scene)) {
                throw new ApiException2(new AlertInfo(10001, null));
            } else {
                return lastLoginInfo;
            }
        }
        // The merge applies only when the saved login belongs to clientId; another user's record
        // is returned unchanged and nothing is saved.
        if (!lastLoginInfo.uid.equals(clientId)) {
            return lastLoginInfo;
        }

        // An empty server list, or one lacking the requested type, is rebuilt from the policy's
        // available platforms that the account supports, in policy order; if none match it becomes
        // just UNKNOWN, so it is never empty afterwards.
        if (accountInfo.loginTypes.isEmpty()
                || !accountInfo.loginTypes.contains(loginType)) {
            ArrayList<LoginType> types = new ArrayList<>();
            for (LoginType i : SdkContext.getPolicy().getAvailablePlatforms()) {
                if (accountInfo.supportsLoginType(i)) {
                    types.add(i);
                }
            }
            if (types.isEmpty()) {
                types.add(LoginType.UNKNOWN);
            }
            accountInfo.loginTypes = types;
        }

        final String accountCode;

        // The server id replaces the saved account only when guest sync is enabled and the types
        // are exactly GUEST with a non-empty first id; e.g. [GUEST] with ids[0] set uses that id,
        // while [GUEST, GOOGLE] keeps the saved account.
        if (!SdkContext.getPolicy().isGuestAccountSyncEnabled()) {
            accountCode = lastLoginInfo.account;
        } else if (accountInfo.loginTypes.size() != 1
                || accountInfo.loginTypes.get(0) != LoginType.GUEST
                || TextUtils.isEmpty(accountInfo.ids.get(0))) {
            accountCode = lastLoginInfo.account;
        } else {
            accountCode = accountInfo.ids.get(0);
        }

        LoginUser.LoginInfoBuilder builder = new LoginUser.LoginInfoBuilder(lastLoginInfo.uid,
                lastLoginInfo.token,
                lastLoginInfo.nickname,
                accountCode,
                lastLoginInfo.loginType,
                accountInfo.userName,
                accountInfo.loginTypes,
                lastLoginInfo.quickLoginEnable)
                .setProfile(accountInfo.profile);
        // Status is reset to 0 when auth options were attached, otherwise the saved status is
        // kept; copyFrom runs after these setters.
        LoginUser loginInfo = builder.setExtraData(lastLoginInfo.extraData)
                .setFlags(lastLoginInfo.flags)
                .setRemark(lastLoginInfo.remark)
                .setOptions(lastLoginInfo.options)
                .setStatus(!useLocalCache ? lastLoginInfo.status : 0)
                .copyFrom(lastLoginInfo)
                .build();
        loginInfo.retained = lastLoginInfo.retained;
        loginInfo.bindAccount = accountInfo.getToken(loginInfo.loginType);
        // Saved through the passed LoginContext's storage, not through the ServiceFactory that
        // read the previous record.
        context.storage.getLoginService().saveLogin(loginInfo);
        return loginInfo;
    }

    /**
     * Gives empty bodies for the other callbacks so that subclasses implement only onResult.
     */
    public abstract static class LoginCallback extends BaseLoginHandler<AccountInfo2> {

        protected LoginCallback(Activity activity, String appId, LoginScene scene) {
            super(activity, appId, scene);
        }

        @Override
        public void onSuccess(AccountInfo2 data) {
        }

        @Override
        public void onSuccess2(AlertInfo tips) {

        }

        @Override
        public void onFailure(AlertInfo error) {
        }

        @Override
        public void onLoginDone(String clientId, AccountInfo3 accountInfo) {
        }

        @Override
        public void onErrorCode(int failCode, AlertInfo error) {

        }

        public abstract void onResult(AccountInfo2 accountInfo);
    }

    @Override
    protected void deliverResult(ApiResult<AccountInfo2> result, ResultCallback2<AccountInfo2> callback) {
        // Only successful results take the onResult path, and only when requestData set
        // useLocalCache; failures and other callback types go through the base delivery.
        if (useLocalCache && callback instanceof LoginCallback && result.success) {
            ((LoginCallback) callback).onResult(result.data);
        } else {
            super.deliverResult(result, callback);
        }
    }
}
