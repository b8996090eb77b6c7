/*
 * Submits identity details through an NtPassportVerifyRequest, then refreshes the stored login
 * record. useFirstMode or useSecondMode must be called before the task runs, because they set the
 * mode and the two values that are sent; without them mode stays 0 and both values stay null.
 * requestData runs the verification, then updateAccountInfo reads the current login, may re-fetch
 * player details with its token, and saves a rebuilt LoginUser in which a non-empty returned
 * detail replaces the token.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

public class UserInfoSubmitTask extends BaseRequestTask<ResultInfo2> {

    private String accountId;
    private String credential;
    private String countryCode;
    private String extraCode;
    private int mode;

    public UserInfoSubmitTask(Activity context, String appId, String accountId, String extraCode, BaseLoginHandler<ResultInfo2> handler) {
        super(context, appId, accountId, handler);
        // The constructor's accountId argument is kept here as countryCode and goes both to the
        // superclass and to the verify request; the accountId field itself is set only by the mode
        // methods.
        this.countryCode = accountId;
        this.extraCode = extraCode;
    }

    public UserInfoSubmitTask useFirstMode(String idCard, String userName) {
        this.accountId = idCard;
        this.credential = userName;
        this.mode = 1;
        return this;
    }

    public UserInfoSubmitTask useSecondMode(String userName, String supportNum) {
        this.accountId = userName;
        this.credential = supportNum;
        this.mode = 2;
        return this;
    }

    @Override
    protected ResultInfo2 requestData(LoginContext storage) throws ApiException2 {
        SerializedBundle device = storage.fetchDevice();
        NtPassportVerifyRequest request = new NtPassportVerifyRequest(mode, accountId, credential, device.sessionId, countryCode, extraCode);
        RequestExecutor<ResultInfo2> executor = new RequestExecutor<ResultInfo2>(activity, appId, storage);
        ResultInfo2 info = executor.execute(request);
        // A failure while updating the stored account propagates, so the caller gets an exception
        // even though the verification request succeeded.
        updateAccountInfo(storage, info);
        return info;
    }

    private void updateAccountInfo(LoginContext storage, ResultInfo2 info) throws ApiException2 {
        // 先取出现在登陆的帐号信息, 然后更新 detail 字段
        LoginUser details = new ServiceFactory(activity, appId).getLoginService().getCurrentLogin();
        if (details == null) {
            throw new ApiException2(new AlertInfo(10018, null));
        }
        // 只有当前帐号相同或返回了新的 detail 时才更新
        if (!details.uid.equals(countryCode) && TextUtils.isEmpty(info.detail)) {
            return;
        }
        String token = details.token;
        if (!TextUtils.isEmpty(token)) {
            // 用现有 token 重新获取 playerId、authCode 和 aliasType, 失败时忽略
            try {
                String deviceId = storage.fetchDevice().sessionId;
                UserInfoRequest request = new UserInfoRequest(deviceId, details.uid, token);
                RequestExecutor<AccountInfo2> executor = new RequestExecutor<AccountInfo2>(activity, appId, storage);
                AccountInfo2 accountInfo = executor.execute(request);
                details.playerId = accountInfo.playerId;
                details.authCode = accountInfo.authCode;
                details.aliasType = accountInfo.aliasType;
            } catch (Throwable err) {
            }

        }
        LoginUser.LoginInfoBuilder builder;
        // The new token is info.detail when it is non-empty, and otherwise the existing token;
        // every other constructor argument comes from the current login.
        builder = new LoginUser.LoginInfoBuilder(
                details.uid,
                TextUtils.isEmpty(info.detail) ? details.token : info.detail,
                details.username,
                details.account,
                details.loginType,
                details.bindIdList,
                details.availableTypes,
                details.quickLoginEnable);
        LoginUser updated = builder.setAliasType(details.aliasType)
                .setEmail(details.email).setPhone(details.phone).setIsoCode(details.isoCode)
                .setSessionKey(details.sessionKey).copyFrom(details).build();
        storage.storage.getQuickLoginService().saveAccount(updated);
    }
}
