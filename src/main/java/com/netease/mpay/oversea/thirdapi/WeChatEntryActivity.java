/*
 * Receives WeChat's reply intent and reports the login outcome to the WeChatLoginManager
 * singleton. onCreate creates an IWXAPI with the manager's app id and hands it the intent, which
 * leads to onResp. There the reply's state is checked with StateToken before its code or error is
 * forwarded. Every path ends in finish.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.os.Bundle;

import static com.netease.mpay.oversea.Logger3.logDebug;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.UiUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SdkContext.getSettings().getOrientation() != 3) {
            try {
                setRequestedOrientation(SdkContext.getSettings().getOrientation());
            } catch (Throwable ex) {
            }
        }
        // Layout and orientation failures are ignored so that they cannot stop the reply from
        // being handled.
        try {
            UiUtils.setImmersiveLayout(getWindow());
        } catch (Throwable ignored) {
        }

        try{
            wxApi = WXAPIFactory.createWXAPI(this, WeChatThirdApi.WeChatLoginManager.getInstance().getAppId(), false);
            wxApi.handleIntent(getIntent(), this);
        }catch(Exception e){

            // If the API cannot be created or the intent cannot be handled, -1 is reported, unless
            // the activity is already finishing.
            if (!isFinishing()) {
                WeChatThirdApi.WeChatLoginManager.getInstance().onFailure(-1);
                finish();
            }

        }
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        logDebug("onResp");
        try {
            // Only an auth reply is expected; any other type fails this cast and is caught below
            // as -1.
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            String state = authResp.state;
            // A state that StateToken does not verify is reported as -1, and the reply's code is
            // not used.
            if (!new WeChatThirdApi.StateToken(this).verifyState(state)) {
                 if (!isFinishing()) {
                     WeChatThirdApi.WeChatLoginManager.getInstance().onFailure(-1);
                     finish();
                 }
                 return;
            }
            // ERR_OK passes the auth code on, and any other WeChat error code is forwarded
            // unchanged. The activity is finished before the manager is told.
            if(authResp.errCode == BaseResp.ErrCode.ERR_OK){
                finish();
                WeChatThirdApi.WeChatLoginManager.getInstance().onSuccess(authResp.code);
            }else{
                finish();
                WeChatThirdApi.WeChatLoginManager.getInstance().onFailure(authResp.errCode);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            WeChatThirdApi.WeChatLoginManager.getInstance().onFailure(-1);
            finish();
        }
    }
}
