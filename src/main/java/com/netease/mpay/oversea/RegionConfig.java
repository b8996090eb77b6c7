/*
 * Plain data holder for one region: its ISO code, its display name and an initially empty, mutable
 * list of age stages, each with a key, text and type.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;

public class RegionConfig {
    public static class AgeStage{
        public String key;
        public String text;
        public int ageType;

        public AgeStage(String key, String text, int ageType) {
            this.key = key;
            this.text = text;
            this.ageType = ageType;
        }
    }
    public String isoCode;
    public String name;
    public ArrayList<AgeStage> ageStages = new ArrayList<>();
}
