/*
 * Converts login entries between three forms: JSON, ExLoginInfo and UserSession. parseLoginList
 * and toJsonArray convert between JSON arrays and ExLoginInfo lists, while toLoginInfos and
 * toExLoginDatas convert between UserSession and ExLoginInfo lists. Each method builds and returns
 * a new list or array.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExLoginDataUtil {


    /**
     * A null array gives an empty list, and entries that are not JSON objects are skipped, so the
     * result can be shorter than the array.
     */
    public static List<ExLoginInfo> parseLoginList(JSONArray loginList){
        List<ExLoginInfo> exLoginInfos = new ArrayList<ExLoginInfo>();
        if (loginList == null){
            return exLoginInfos;
        }
        Logger3.logDebug("loginList:"+loginList);
        for (int i = 0; i < loginList.length(); i++) {
            JSONObject jsonO = loginList.optJSONObject(i);
            if(jsonO != null){
                ExLoginInfo exLoginInfo = ExLoginInfo.fromJson(jsonO);
                exLoginInfos.add(exLoginInfo);
            }
        }
        return exLoginInfos;
    }

    public static ArrayList<ExLoginInfo> toLoginInfos(List<UserSession> loginList){
        ArrayList<ExLoginInfo> usedLoginInfos = new ArrayList<ExLoginInfo>();
        for (UserSession info: loginList) {
            // Only real, enabled sessions are kept; null entries, placeholders and disabled
            // sessions are dropped.
            if(info != null && !info.isPlaceholder()) {
                if (info.enabled) {
                    usedLoginInfos.add(new ExLoginInfo(info));
                }
            }
        }
        return usedLoginInfos;
    }

    public static ArrayList<UserSession> toExLoginDatas(List<ExLoginInfo> exLoginInfos) {
        ArrayList<UserSession> exLoginDatas = new ArrayList<UserSession>();
        for (ExLoginInfo exLoginInfo: exLoginInfos) {
            // Null entries are skipped rather than converted, so the result can be shorter than
            // the input.
            if(exLoginInfo == null) continue;
            UserSession exLoginData = UserSession.fromRecord(exLoginInfo);
            exLoginDatas.add(exLoginData);
        }
        return exLoginDatas;
    }

    public static JSONArray toJsonArray(List<ExLoginInfo> exLoginInfos){
        JSONArray loginListJson = new JSONArray();
        for (ExLoginInfo exLoginInfo: exLoginInfos) {
            loginListJson.put(exLoginInfo.toJson());
        }
        Logger3.logDebug("ExLoginDataUtil: exLoginInfos2JSONArray:"+loginListJson);
        return loginListJson;
    }
}
