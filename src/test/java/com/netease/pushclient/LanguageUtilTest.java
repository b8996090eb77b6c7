/*
 * Checks LanguageUtil's mapping from SDK language codes. AUTO gives null, id becomes in, pt_eur
 * becomes PT and ja stays ja. ZH_HK gives Locale.TRADITIONAL_CHINESE, zh-Hans gives
 * Locale.SIMPLIFIED_CHINESE, and ko becomes a Locale whose language is ko.
 */
package com.netease.pushclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilTest {
    @Test
    public void mapsSdkLanguagesToLocales() {
        assertNull(LanguageUtil.languageMap("AUTO"));
        assertEquals("in", LanguageUtil.languageMap("id"));
        assertEquals("PT", LanguageUtil.languageMap("pt_eur"));
        assertEquals("ja", LanguageUtil.languageMap("ja"));
        assertEquals(Locale.TRADITIONAL_CHINESE, LanguageUtil.createLocal("ZH_HK"));
        assertEquals(Locale.SIMPLIFIED_CHINESE, LanguageUtil.createLocal("zh-Hans"));
        assertEquals("ko", LanguageUtil.createLocal("ko").getLanguage());
    }
}
