/*
 * Sends a feedback text to the server as an EmailInfoRequest, by one of two routes. The static
 * submitFeedback calls RequestExecutor directly and maps every outcome to an MpayFeedbackResult
 * code. The task route has requestData send the uid, token and content given to the constructor,
 * using the LoginContext's device session. submitFeedback first checks its inputs, then requires a
 * device session id and a cached login whose uid equals the caller's before sending.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

public class FeedbackTask extends BaseRequestTask<Void> {

    String userId;
    String token;
    String content;

    public FeedbackTask(
            Activity activity,
            String appId,
            String userId,
            String token,
            String content,
            ResultCallback2 callback) {
        super(activity, appId, null, callback);

        // The loading view is the session that SessionManager3 holds for this activity.
        setLoadingView(SessionManager3.getInstance().getSession(activity));

        this.userId = userId;
        this.token = token;
        this.content = content;
    }

    /**
     * Returns a result code instead of throwing ApiException2. A null or finishing activity, or
     * empty text, gives ERR_INVALID_PARAMS. An empty userId gives ERR_REQUIRE_LOGIN.
     */
    public static MpayFeedbackResult submitFeedback(Activity activity,String appId,String userId, String text) {
        if (null == activity || activity.isFinishing() || TextUtils.isEmpty(text)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_INVALID_PARAMS, "");
        }

        if (TextUtils.isEmpty(userId)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_REQUIRE_LOGIN, "");
        }

        ServiceFactory repo = new ServiceFactory(activity, appId);
        LoginUser cachedLoginInfo = repo.getLoginService().getCurrentLogin();
        SerializedBundle sessionInfo = repo.getDeviceService().getDevice();
        // A missing session id, a cached login without uid and token, or a cached uid that differs
        // from userId all mean the caller must log in again. Example: userId "a" with cached uid
        // "b" returns ERR_REQUIRE_LOGIN without any request.
        if (null == sessionInfo || TextUtils.isEmpty(sessionInfo.sessionId) ||
                null == cachedLoginInfo || !cachedLoginInfo.hasUidAndToken() || !TextUtils.equals(userId, cachedLoginInfo.uid)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_REQUIRE_LOGIN, "");
        }

        try {
            new RequestExecutor<Void>(activity, appId,null).execute(
                    new EmailInfoRequest(sessionInfo.sessionId, cachedLoginInfo.uid, cachedLoginInfo.token, text));
            return new MpayFeedbackResult(MpayFeedbackResult.SUCCESS, "");
        } catch (ApiException2 e) {
            AlertInfo err = e.getError();
            // Checks run in order: error 10004 gives ERR_NETWORK, then error code 100 or 2002 on
            // an ErrorCodes exception gives ERR_LOGIN_FAILED. Anything else gives ERR_SERVER_ERROR
            // with the server message, or "" when there is no AlertInfo.
            if (null != err && err.isCode10004()) {
                return new MpayFeedbackResult(MpayFeedbackResult.ERR_NETWORK, "");
            } else if (e instanceof ErrorCodes && (ErrorCodes.isErrorCode100(e.errorCode) || ErrorCodes.isErrorCode2002(e.errorCode))) {
                return new MpayFeedbackResult(MpayFeedbackResult.ERR_LOGIN_FAILED, "");
            } else {
                return new MpayFeedbackResult(MpayFeedbackResult.ERR_SERVER_ERROR, err != null ? err.message : "");
            }
        }
    }

    @Override
    protected Void requestData(LoginContext ctx) throws ApiException2 {
        try {
            new RequestExecutor<Void>(activity, appId, ctx).execute(
                    new EmailInfoRequest(ctx.fetchDevice().sessionId, userId, token, content));
            return null;
        } catch (ApiException2 e) {
            // Rethrows a new ApiException2 built from the caught exception's AlertInfo alone.
            throw new ApiException2(e.getError());
        }
    }
}
