/*
 * Fetches a whitelist for a game id and sandbox flag through WhitelistClient, reads the
 * "whitelist" array from the JSON reply, passes its strings to a native method and logs each
 * entry. A network or parse error is logged, and then nothing is passed on.
 */
package com.netease.ntunisdk.whitelist;

import sdkbase.SdkLog;
import sdkbase.WhitelistClient;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhitelistLoader {


    public static void loadWhitelist(String  gameid, boolean sandbox){
        try {
            String res = WhitelistClient.fetch(gameid,sandbox);
            // A malformed reply or a missing "whitelist" key throws JSONException, which is caught
            // below, so the native call is skipped.
            JSONObject json = new JSONObject(res);
            JSONArray arr = json.getJSONArray("whitelist");
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < arr.length(); i++) {
                list.add(arr.getString(i));
            }
            // Entries keep the array's order; an empty array still reaches the native method as a
            // zero-length array.
            String[] strs = list.toArray(new String[]{});
            IOI0II0OoIIO0O(strs);
            for(String str:strs){
                SdkLog.info("get writeList :%s", str);
            }
        } catch (IOException e) {
            SdkLog.error("Request writeList error :%s", e.getMessage());
        } catch (JSONException e) {
            SdkLog.error("parse writeList error :%s", e.getMessage());
        }
    }

    private static native void IOI0II0OoIIO0O(String[] urllist);

}
