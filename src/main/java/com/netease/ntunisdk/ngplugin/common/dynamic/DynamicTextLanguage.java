/*
 * Maps a numeric language index to a fixed language code, region code and lowercase text tag, so
 * code that stores or sends an int can recover the locale parts. getInstance resolves the index
 * with a switch and falls back to EN for any unmatched value, while index() returns the stored
 * code.
 */
package com.netease.ntunisdk.ngplugin.common.dynamic;

public enum DynamicTextLanguage {
    /**
     * Constructor order is index code, language, region, text tag; the codes run 0 to 15 with no
     * gaps.
     */
    ZH_CN(0, "zh", "CN", "zh-cn"),
    ZH_HK(1, "zh", "HK", "zh-hk"),
    ZH_TW(2, "zh", "TW", "zh-tw"),
    EN(3, "en", "US", "en-us"),
    JA(4, "ja", "JP", "ja-jp"),
    KO(5, "ko", "KR", "ko-kr"),
    PT(6, "pt", "BR", "pt-pt"),
    RU(7, "ru", "RU", "ru-ru"),
    DE(8, "de", "DE", "de-de"),
    ES(9, "es", "ES", "es-es"),
    TH(10, "th", "TH", "th-th"),
    VI(11, "vi", "VN", "vi-vn"),
    TR(12, "tr", "TR", "tr-tr"),
    HI(13, "hi", "IN", "hi-in"),
    IN(14, "in", "ID", "in-id"),
    FR(15, "fr", "FR", "fr-fr");


    private final String language;
    private final String region;
    private final int indexCode;
    private final String textValue;

    DynamicTextLanguage(int indexCode, String language, String region, String textValue) {
        this.region = region;
        this.language = language;
        this.indexCode = indexCode;
        this.textValue = textValue;
    }

    /**
     * Example: getInstance(4) returns JA, while getInstance(16) or getInstance(-1) match no case
     * and return EN, so callers never get null. The switch must be kept in step with the constants
     * when a language is added.
     */
    public static DynamicTextLanguage getInstance(int indexCode) {
        switch (indexCode) {
            case 0:
                return ZH_CN;
            case 1:
                return ZH_HK;
            case 2:
                return ZH_TW;
            case 3:
                return EN;
            case 4:
                return JA;
            case 5:
                return KO;
            case 6:
                return PT;
            case 7:
                return RU;
            case 8:
                return DE;
            case 9:
                return ES;
            case 10:
                return TH;
            case 11:
                return VI;
            case 12:
                return TR;
            case 13:
                return HI;
            case 14:
                return IN;
            case 15:
                return FR;
        }
        return EN;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegion() {
        return region;
    }

    public String getTextValue() {
        return textValue;
    }

    public int index() {
        return indexCode;
    }
}
