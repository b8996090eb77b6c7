package com.netease.ntunisdk.modules.ngwebviewgeneral.util;

import android.text.TextUtils;

public class StrUtil {
    /** "zh_CN" or "zh-CN" to {"zh", "CN"}, "en" to {"en"}; null when empty */
    public static String[] uniSDKLanguageCodeToLocalCode(String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }
        String[] parts = languageCode.split("[-_]");
        return parts.length >= 2 ? new String[]{parts[0], parts[1]} : new String[]{parts[0]};
    }
}
