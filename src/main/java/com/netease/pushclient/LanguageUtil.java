package com.netease.pushclient;

import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtil {

    public static Locale createLocal(String lang) {
        // Matching ignores case, so "zh-hans" and "zh_cn" also give Simplified Chinese.
        if ("zh-Hans".equalsIgnoreCase(lang) || "ZH_CN".equalsIgnoreCase(lang)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if ("zh-Hant".equalsIgnoreCase(lang) || "ZH_HK".equalsIgnoreCase(lang) || "ZH_TW".equalsIgnoreCase(lang)) {
            return Locale.TRADITIONAL_CHINESE;
        }
        // Anything else becomes only the language part, so "en_US" is not split into a region, and
        // a null lang throws NullPointerException.
        return new Locale(lang);
    }

    // Returns null for an empty or "AUTO" language, otherwise the code with regional variants mapped to their base language
    public static String languageMap(String language) {
        if (TextUtils.isEmpty(language) || "AUTO".equalsIgnoreCase(language)) {
            return null;
        }
        if ("id".equalsIgnoreCase(language)) {
            // Java's Locale uses the legacy "in" code for Indonesian
            language = "in";
        } else if ("ES_EUR".equalsIgnoreCase(language)) {
            language = "ES";
        } else if ("PT_EUR".equalsIgnoreCase(language)) {
            language = "PT";
        }
        return language;
    }
}
