/*
 * Maps the SDK's language indexes 0 to 16 to a language code and a region, and holds a font path
 * for each language.
 */
package com.netease.mpay.oversea;

/** The game's language for the login UI (the same indexes as scan.MpayConfig.GameLanguage), with the game's font. */
public enum GameLanguage {
    ZH_CN(0, "zh", "CN"),
    ZH_HK(1, "zh", "HK"),
    ZH_TW(2, "zh", "TW"),
    EN(3, "en", "US"),
    JA(4, "ja", "JP"),
    KO(5, "ko", "KR"),
    PT(6, "pt", "PT"),
    RU(7, "ru", "RU"),
    DE(8, "de", "DE"),
    ES(9, "es", "ES"),
    TH(10, "th", "TH"),
    VI(11, "vi", "VN"),
    TR(12, "tr", "TR"),
    HI(13, "hi", "IN"),
    IN(14, "in", "ID"),
    FR(15, "fr", "FR"),
    AR(16, "ar", "AE");

    private final int index;
    private final String language;
    private final String region;
    /**
     * Enum constants are single shared objects, so a path set here is seen by every caller of this
     * language for the life of the process. It starts empty, and setFontPath stores null as empty.
     */
    private String fontPath = "";

    GameLanguage(int index, String language, String region) {
        this.index = index;
        this.language = language;
        this.region = region;
    }

    /** the language with this index; EN for an unknown one */
    public static GameLanguage getInstance(int index) {
        // A linear search over the constants by index. For example, getInstance(99) or a negative
        // index matches none and gives EN.
        for (GameLanguage language : values()) {
            if (language.index == index) {
                return language;
            }
        }
        return EN;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegion() {
        return region;
    }

    public String getLanguageRegion() {
        // For example, ZH_TW gives "zh-TW".
        return language + "-" + region;
    }

    public int index() {
        return index;
    }

    public String getFont() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath == null ? "" : fontPath;
    }
}
