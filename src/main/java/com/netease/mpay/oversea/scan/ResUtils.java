/*
 * Looks up resources by name in the app's own package. getIdentifier returns 0 for an unknown
 * name, so getString(0) throws and the default is returned instead. A string that is found is
 * returned with surrounding whitespace trimmed.
 */
package com.netease.mpay.oversea.scan;

import android.content.Context;

public class ResUtils {

    public static int getResId(Context context, String resName, String resType) {
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    public static String getString(Context ctx, String name) {
        // When the name is not found, this overload returns an empty string.
        return getString(ctx, name, "");
    }

    /**
     * 获取资源字符串
     */
    public static String getString(Context ctx, String name, String defValue) {
        try {
            int id = getResId(ctx, name, "string");
            String str = ctx.getResources().getString(id).trim();
            return str;
        } catch (Exception e) {
           return defValue;
        }
    }
}
