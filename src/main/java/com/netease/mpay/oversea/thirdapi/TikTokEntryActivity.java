/*
 * Receives the TikTok open SDK's reply intent. onCreate hands the intent to
 * TikTokOpenApi.handleIntent, which calls back onResp or onErrorIntent on this activity. An
 * authorization reply with a non-empty auth code goes to the onSuccess method of the
 * TikTokAuthorizer singleton; any other reply, or an unreadable intent, goes to its onError. The
 * activity finishes in every case.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;
import static com.netease.mpay.oversea.Logger3.logDebug;
import com.netease.mpay.oversea.SdkContext;

public class TikTokEntryActivity extends Activity implements IApiEventHandler {
    TikTokOpenApi api;

    /**
     * Reports the code, then closes; a success goes through onResp instead.
     */
    private void sendResultAndFinish(int errorCode)
    {
        TikTokLoginProvider.TikTokAuthorizer.getInstance().onError(errorCode);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The configured orientation is applied unless it equals 3, and a rejected value is
        // ignored.
        if (SdkContext.getSettings().getOrientation() != 3) {
            try {
                setRequestedOrientation(SdkContext.getSettings().getOrientation());
            } catch (Throwable ex) {
            }
        }

        api = TikTokOpenApiFactory.create(this);
        api.handleIntent(getIntent(), this);
    }
    @Override
    public void onErrorIntent(Intent intent) {
        sendResultAndFinish(-1);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof Authorization.Response) {
            Authorization.Response resp = (Authorization.Response) baseResp;
            if (resp.isSuccess()) {
                // A reply marked successful but without an auth code is reported as -1.
                if (TextUtils.isEmpty(resp.authCode)) {
                    logDebug("onResp[failed]: authCode is NULL");
                    sendResultAndFinish(-1);
                }
                else {
                    logDebug("onResp[success]");
                    TikTokLoginProvider.TikTokAuthorizer.getInstance().onSuccess(resp.authCode);
                }
            }
            else {
                logDebug("onResp[failed]:" + resp.errorCode + ", msg:" + resp.errorMsg);
                // The SDK's own error code is passed through unchanged.
                sendResultAndFinish(resp.errorCode);
            }
        }
        else {
            sendResultAndFinish(-1);
        }
        finish();
    }
}
