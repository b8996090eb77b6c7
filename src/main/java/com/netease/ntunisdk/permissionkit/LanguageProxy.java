/*
 * Translates an SDK language code, matched without regard to case, into a language and country
 * pair and passes it to PermissionTextUtils, which the permission texts then use. getString
 * forwards string lookups to the same utility. Codes outside the table still reach that call, with
 * both values null.
 */
package com.netease.ntunisdk.permissionkit;

import android.content.Context;

import com.netease.ntunisdk.modules.permission.utils.PermissionTextUtils;

public class LanguageProxy {

    public static void setLanguageCode(String languageCode) {
        // A null code returns before PermissionTextUtils is called, so whatever language was set
        // earlier stays in effect. An unknown code such as "XX" is different: it falls through
        // with language and country both null.
        if (languageCode == null) {
            return;
        }

        String language = null;
        String country = null;
        // Each branch compares with equalsIgnoreCase, so "zh_hans", "Zh_Cn" and "ZH_CN" all yield
        // zh with CN. The simplified and traditional script codes are folded onto fixed regions,
        // CN and HK.
        if ("ZH_HANS".equalsIgnoreCase(languageCode) || "ZH_CN".equalsIgnoreCase(languageCode)) {
            language = "zh";
            country = "CN";
        } else if ("ZH_HANT".equalsIgnoreCase(languageCode) || "ZH_HK".equalsIgnoreCase(languageCode)) {
            language = "zh";
            country = "HK";
        } else if ("ZH_TW".equalsIgnoreCase(languageCode)) {
            language = "zh";
            country = "TW";
        } else if ("EN".equalsIgnoreCase(languageCode)) {
            language = "en";
            country = "US";
        } else if ("JA".equalsIgnoreCase(languageCode)) {
            language = "ja";
            country = "JP";
        } else if ("KO".equalsIgnoreCase(languageCode)) {
            language = "ko";
            country = "KR";
        } else if ("PT".equalsIgnoreCase(languageCode)) {
            language = "pt";
            country = "PT";
        } else if ("RU".equalsIgnoreCase(languageCode)) {
            language = "ru";
            country = "RU";
        } else if ("DE".equalsIgnoreCase(languageCode)) {
            language = "de";
            country = "DE";
        } else if ("ES".equalsIgnoreCase(languageCode)) {
            language = "es";
            country = "ES";
        } else if ("TH".equalsIgnoreCase(languageCode)) {
            language = "th";
            country = "TH";
        } else if ("VI".equalsIgnoreCase(languageCode)) {
            language = "vi";
            country = "VN";
        } else if ("TR".equalsIgnoreCase(languageCode)) {
            language = "tr";
            country = "TR";
        } else if ("HI".equalsIgnoreCase(languageCode)) {
            language = "hi";
            country = "IN";
        } else if ("IN".equalsIgnoreCase(languageCode)) {
            language = "in";
            country = "ID";
        } else if ("FR".equalsIgnoreCase(languageCode)) {
            language = "fr";
            country = "FR";
        } else if ("AR".equalsIgnoreCase(languageCode)) {
            language = "ar";
            country = "AE";
        } else if ("MS".equalsIgnoreCase(languageCode)) {
            language = "ms";
            country = "MY";
        } else if ("IT".equalsIgnoreCase(languageCode)) {
            language = "it";
            country = "IT";
        }

        PermissionTextUtils.setLanguageAndRegion(language, country);
    }

    public static String getString(Context context, int id) {
        return PermissionTextUtils.getString(context, id);
    }
}
