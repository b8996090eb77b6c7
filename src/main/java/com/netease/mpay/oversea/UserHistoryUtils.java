/*
 * Parses a JSON history of earlier users into UserInfo objects and reads integer meta-data from
 * the app manifest, with the app id under one fixed key. Both swallow any failure, log it and
 * return what they have: a possibly partial list, or 0.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class UserHistoryUtils {
    /**
     * Holder for one history entry; fields match the JSON keys read by parseHistoryUsers, except
     * that expireAt comes from expireat.
     */
    public static class UserInfo {
        public String account;

        public String userTag;

        public boolean lastLoginFlag;

        public String username;

        public int type;

        public String uid;

        public String token;

        public String expireAt;

        public String avatar;

        public int hasPswd;

        public String ticket;

        public int adult;

        @Override
        public String toString() {
            return "UserInfo{" +
                    "username='" + username + '\'' +
                    ", type=" + type +
                    ", uid='" + uid + '\'' +
                    ", token='" + token + '\'' +
                    ", lastLoginFlag=" + lastLoginFlag +
                    ", expireAt='" + expireAt + '\'' +
                    ", ticket='" + ticket + '\'' +
                    ", account='" + account + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", adult=" + adult +
                    ", userTag='" + userTag + '\'' +
                    ", hasPswd=" + hasPswd +
                    '}';
        }
    }

    public static List<UserInfo> parseHistoryUsers(String json) {
        List<UserInfo> infoS = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            // A document without a historyuser array yields an empty list, not an error.
            JSONArray array = object.optJSONArray("historyuser");
            if (array == null) return infoS;
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                UserInfo info = new UserInfo();
                info.username = jsonObject.optString("username");
                // Missing numeric keys get defaults of -99 for type and -1 for adult and hasPswd,
                // while missing string keys do not throw.
                info.type = jsonObject.optInt("type", -99);
                // uid and token use getString, so an entry missing either throws and the catch
                // ends parsing; for three entries where the second lacks uid, only the first is
                // returned.
                info.uid = jsonObject.getString("uid");
                info.token = jsonObject.getString("token");
                info.expireAt = jsonObject.optString("expireat");
                info.ticket = jsonObject.optString("ticket");
                info.account = jsonObject.optString("account");
                info.avatar = jsonObject.optString("avatar");
                info.adult = jsonObject.optInt("adult", -1);
                info.userTag = jsonObject.optString("userTag");
                info.hasPswd = jsonObject.optInt("hasPswd", -1);
                infoS.add(info);
            }

        } catch (Throwable throwable) {
            Logger3.logException(throwable);
        }
        return infoS;
    }

    public static int getMetaInt(Context context, String name) {
        int metaInt = 0;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, and Bundle.getInt returns 0 for a
            // missing key; either way 0 is returned.
            metaInt = applicationInfo.metaData.getInt(name);
        } catch (Throwable throwable) {
            Logger3.logException(throwable);
        }
        return metaInt;
    }

    /**
     * Yields 0 when the key is absent or the manifest cannot be read.
     */
    public static int getAppId(Context context) {
        return getMetaInt(context, "com.sfchannel.appid");
    }
}
