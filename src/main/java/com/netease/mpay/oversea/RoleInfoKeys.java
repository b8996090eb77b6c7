/*
 * Defines the map keys for a game role's info and turns such a map into multi-line text, with one
 * "[key]:value" line per known key in a fixed order.
 */
package com.netease.mpay.oversea;

import java.util.HashMap;

public class RoleInfoKeys {
    public static final String KEY_ROLE_ID = "role_id";
    public static final String KEY_ROLE_NICKNAME = "nickname";
    public static final String KEY_ROLE_GRADE = "grade";
    public static final String KEY_HOST_ID = "host_id";
    public static final String KEY_HOST_NAME = "host_name";
    public static final String KEY_ROLE_TYPE_ID = "type_id";
    public static final String KEY_ROLE_TYPE_NAME = "type_name";//职业名称
    public static final String KEY_MENPAI_ID = "menpai_id";
    public static final String KEY_MENPAI_NAME = "menpai_name";
    public static final String KEY_CAPABILITY = "capability";//角色战斗力
    public static final String KEY_VIP = "vip";
    public static final String KEY_GANG_ID = "gang_id";
    public static final String KEY_GANG_NAME = "gang_name";
    public static final String KEY_REGION_ID = "region_id";
    public static final String KEY_REGION_NAME = "region_name";

    /**
     * A null or empty map gives an empty string. Otherwise all 15 keys are written in declaration
     * order, and keys outside this list are ignored. For example, a map holding only role_id "42"
     * yields "[role_id]:42\n" followed by 14 lines such as "[nickname]:null\n".
     */
    public static final String getRoleInfo(final HashMap<String, String> params){
    	 String str = "";
         if (params == null || params.isEmpty()) {
             return str;
         }
         str += formatEntry(KEY_ROLE_ID, params.get(KEY_ROLE_ID));
         str += formatEntry(KEY_ROLE_NICKNAME, params.get(KEY_ROLE_NICKNAME));
         str += formatEntry(KEY_ROLE_GRADE, params.get(KEY_ROLE_GRADE));
         str += formatEntry(KEY_HOST_ID, params.get(KEY_HOST_ID));
         str += formatEntry(KEY_HOST_NAME, params.get(KEY_HOST_NAME));
         str += formatEntry(KEY_ROLE_TYPE_ID, params.get(KEY_ROLE_TYPE_ID));
         str += formatEntry(KEY_ROLE_TYPE_NAME, params.get(KEY_ROLE_TYPE_NAME));
         str += formatEntry(KEY_MENPAI_ID, params.get(KEY_MENPAI_ID));
         str += formatEntry(KEY_MENPAI_NAME, params.get(KEY_MENPAI_NAME));
         str += formatEntry(KEY_CAPABILITY, params.get(KEY_CAPABILITY));
         str += formatEntry(KEY_VIP, params.get(KEY_VIP));
         str += formatEntry(KEY_GANG_ID, params.get(KEY_GANG_ID));
         str += formatEntry(KEY_GANG_NAME, params.get(KEY_GANG_NAME));
         str += formatEntry(KEY_REGION_ID, params.get(KEY_REGION_ID));
         str += formatEntry(KEY_REGION_NAME, params.get(KEY_REGION_NAME));
         return str;
    }

    /**
     * A missing value prints as the text "null"; if formatting throws, the line is rebuilt with
     * "null" as the value, so each key still gets a line.
     */
    private static final String formatEntry(final String key, final String value) {
        String result;
        try {
            result = String.format("[%s]:%s\n", key, (value == null ? "null" : value));
        } catch (final Exception e) {
            e.printStackTrace();
            result = String.format("[%s]:%s\n", key, "null");
        }
        return result;
    }
}
