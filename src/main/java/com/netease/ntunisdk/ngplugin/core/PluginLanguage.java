/*
 * Immutable language, region and text value; the first two build the Locale that a skin's
 * resources are switched to.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.text.TextUtils;

import java.util.Locale;

/** The language a skin's resources are opened in, and the dynamic text language value. */
public class PluginLanguage {
    private final String language;
    private final String region;
    private final String textValue;

    public PluginLanguage(String language, String region, String textValue) {
        this.language = language;
        this.region = region;
        this.textValue = textValue;
    }

    public Locale getPluginLocale() {
        if (TextUtils.isEmpty(language)) {
            // An empty language means no locale, and SkinManager.updateLanguage then leaves every
            // configuration unchanged.
            return null;
        }
        // ("zh", "CN") gives zh_CN; ("en", "") gives en.
        return TextUtils.isEmpty(region) ? new Locale(language) : new Locale(language, region);
    }

    public String getTextValue() {
        return textValue;
    }
}
