/*
 * Stand-in for the TikTok OpenSDK (not served): TikTok is not installed unless a test gives the answer it would send
 * back; authorizing then succeeds and the entry activity's handleIntent delivers that answer.
 */
package com.bytedance.sdk.open.tiktok;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;

public class TikTokOpenApiFactory {
    static Authorization.Response answer;

    /** A test's own call: TikTok's answer to the next login (null: TikTok is not installed). */
    public static void setAnswer(Authorization.Response response) {
        answer = response;
    }

    public static void init(TikTokOpenConfig config) {
    }

    public static TikTokOpenApi create(Activity activity) {
        return new TikTokOpenApi() {
            @Override
            public boolean authorize(Authorization.Request request) {
                if (answer != null) {
                    answer.state = request.state;
                }
                return answer != null;
            }

            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                if (answer == null) {
                    handler.onErrorIntent(intent);
                    return false;
                }
                handler.onResp(answer);
                return true;
            }
        };
    }
}
