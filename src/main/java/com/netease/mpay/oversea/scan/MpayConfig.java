/*
 * Lists the supported game languages, each with an index, a language code and a region code.
 * getLanguageRegion joins the two codes with a hyphen; for example, ZH_TW gives "zh-TW".
 */
package com.netease.mpay.oversea.scan;

public class MpayConfig {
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
        AR(16, "ar", "AE")
        ;
        private String language;
        private String region;
        private int index;

        /**
         * The parameter order (index, language, region) differs from the order the fields are
         * declared in. Indexes run 0 to 16 in declaration order, so in the current list index()
         * equals ordinal().
         */
        private GameLanguage(int index, String language, String region) {
            this.region = region;
            this.language = language;
            this.index = index;
        }

        public String getRegion() {
            return region;
        }

        public String getLanguage() {
            return language;
        }


        /**
         * IN pairs language "in" with region "ID", giving "in-ID".
         */
        public String getLanguageRegion() {
            return new StringBuilder(language).append("-").append(region).toString();
        }
        public int index() {
            return index;
        }
    }
}
