/*
 * Stand-in for the WeChat OpenSDK (not served): WeChat is not installed unless a test gives the answer WeChat would
 * send back; a login request then succeeds, and the entry activity's handleIntent delivers that answer, with the
 * request's state.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {
    static SendAuth.Resp answer;
    static String lastState;

    /** A test's own call: WeChat's answer to the next login (null: WeChat is not installed). */
    public static void setAnswer(SendAuth.Resp resp) {
        answer = resp;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return answer != null;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (answer == null) {
                    return false;
                }
                if (req instanceof SendAuth.Req) {
                    lastState = ((SendAuth.Req) req).state;
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (answer == null) {
                    return false;
                }
                answer.state = lastState;
                handler.onResp(answer);
                return true;
            }
        };
    }
}
