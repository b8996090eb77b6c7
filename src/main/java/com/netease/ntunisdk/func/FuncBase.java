/*
 * Keeps the channel and context handed over by onCreate and supplies empty lifecycle hooks, so a
 * feature overrides only extendFunc; the two-argument extendFunc drops the args. answer writes
 * respCode and respMsg into the request JSON itself and passes the whole object to
 * mSdk.extendFuncCall, so a reply carries every request field plus the two answers.
 */
package com.netease.ntunisdk.func;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/**
 * What the Play Core features share: the channel and context, and the answer to the game
 */
abstract class FuncBase implements FuncInterface {
    protected SdkBase mSdk;
    protected Context mContext;

    @Override
    public void onCreate(SdkBase sdk, Context context) {
        mSdk = sdk;
        mContext = context;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void extendFunc(JSONObject json, Object[] args) {
        extendFunc(json);
    }

    protected void answer(JSONObject json, int respCode, String respMsg) {
        try {
            json.put("respCode", respCode);
            json.put("respMsg", respMsg);
        } catch (Exception e) {
            UniSdkUtils.e("UniSDK play_core", "answer: " + e);
        }
        mSdk.extendFuncCall(json.toString());
    }
}
