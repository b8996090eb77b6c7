/*
 * Handles only the getPackLocation request: it looks up the named pack's location, writes its
 * assets folder into the same request JSON and answers with code 0. It answers code 1 when the
 * pack has no location or the put fails. Any other methodId returns without an answer.
 */
package com.netease.ntunisdk.func;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import org.json.JSONObject;

/**
 * Play asset delivery: getPackLocation answers the folder of an installed asset pack (packName)
 */
public class FuncAssetPack extends FuncBase {
    @Override
    public void extendFunc(JSONObject json) {
        if (!"getPackLocation".equals(json.optString("methodId"))) {
            return;
        }
        AssetPackLocation location = AssetPackManagerFactory.getInstance(mContext).getPackLocation(json.optString("packName"));
        if (location == null) {
            answer(json, 1, "pack not installed");
            return;
        }
        try {
            json.put("assetsPath", location.assetsPath());
        } catch (Exception e) {
            answer(json, 1, "fail");
            return;
        }
        answer(json, 0, "succ");
    }
}
