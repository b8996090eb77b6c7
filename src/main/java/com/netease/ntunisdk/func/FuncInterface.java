package com.netease.ntunisdk.func;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

/**
 * A Play Core feature of the play_core channel: it takes the channel's lifecycle and the extendFunc calls it offers
 */
public interface FuncInterface {
    void onCreate(SdkBase sdk, Context context);

    void onResume();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void extendFunc(JSONObject json);

    void extendFunc(JSONObject json, Object[] args);
}
