/*
 * Uploads a role id and role info for a login user and reports the outcome to a RoleUploadCallback
 * rather than to the base task's callback. The base task gets no callback and no dialog, and
 * deliverResult turns its result into onSuccess3 or onFailure. Both carry message, which holds a
 * warning string until a request succeeds and the uploaded string after that.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

public class RoleUploadTask extends BaseRequestTask<RoleUploadResult> {
    private String roleInfo;
    private String roleId;
    private RoleUploadCallback callback3;

    private LoginUser account;
    private String message;

    public RoleUploadTask(Activity activity, String appId, LoginUser account, String roleId, String roleInfo, RoleUploadCallback callback) {
        // Passes the account's uid only when there is an account; the base callback is null
        // because results go through callback3.
        super(activity, appId, account != null ? account.uid : null, null);
        dialogEnabled = false;
        this.roleInfo = roleInfo;
        this.callback3 = callback;
        this.account = account;
        this.roleId = roleId;
        message = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__warnning);
        super.enableGuest();
        super.enableBindSkip();
        super.enableUnbind();
    }

    @Override
    protected RoleUploadResult requestData(LoginContext context) throws ApiException2 {
        // Role info is checked before the role id, so a call missing both fails with the role-info
        // message; an empty roleInfo passes this null check.
        if (this.roleInfo == null) {
            throw new ApiException2(new AlertInfo(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__role_info_empty)));
        } else if (TextUtils.isEmpty(roleId)) {
            throw new ApiException2(new AlertInfo(ResourceUtil.getString(activity, R.string.netease_mpay_oversea__role_id_empty)));
        }
        try {
            RequestExecutor<RoleUploadResult> executor = new RequestExecutor<RoleUploadResult>(activity, appId, context);
            ApiRequest<RoleUploadResult> request = new UserRolesRequest(context.fetchDevice().sessionId,
                    account.uid, account.token, roleId, roleInfo);
            RoleUploadResult accountResult = executor.execute(request);
            message = ResourceUtil.getString(activity, R.string.netease_mpay_oversea__role_uploaded);
            return accountResult;
        } catch (ApiException2 error) {
            throw new ApiException2(error.getError());
        } catch (Exception error) {
            throw new ApiException2(new AlertInfo());
        }
    }

    @Override
    protected void deliverResult(ApiResult<RoleUploadResult> result, ResultCallback2<RoleUploadResult> callback) {
        // The callback argument goes unused; both outcomes go to callback3 and are dropped when it
        // is null.
        super.deliverResult(result, new ResultCallback2<RoleUploadResult>() {
            @Override
            public void onSuccess(RoleUploadResult resultData) {
                if (callback3 != null) {
                    callback3.onSuccess3(resultData, message);
                }
            }

            @Override
            public void onFailed(int loginMode, AlertInfo error) {
                if (callback3 != null) {
                    callback3.onFailure(loginMode, error.message, message);
                }
            }
        });
    }

    public interface RoleUploadCallback {
        void onSuccess3(RoleUploadResult resultData, String message);

        void onFailure(int loginMode, String s, String message);
    }
}
