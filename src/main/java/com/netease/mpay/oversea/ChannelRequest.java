/*
 * Holds data for a channel request, filled in by one of two constructors. The first sets items,
 * counts, tag, shown, closable and an optional version. The second sets mode, tag, shown, items
 * and options. Any field a constructor leaves alone keeps its declared default, and setVisible and
 * setClickable return this so calls can be chained.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelRequest extends BaseModel {
    /**
     * Replaced only when a non-empty version is passed to the first constructor. The second
     * constructor always keeps this value.
     */
    public String version = "01012000"; // 版本号
    public ArrayList<KeyValue> items;
    public HashMap<String, RegionConfig> options;
    public HashMap<String, Integer> counts;
    /**
     * Set only by the second constructor; the first leaves it at 1.
     */
    public int mode = 1;
    public boolean shown;
    public String tag;
    public boolean clickable = true;
    public boolean visible = true;
    public boolean closable = false;

    public boolean isShown() {
        return shown;
    }

    public ChannelRequest setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public ChannelRequest setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public ChannelRequest(ArrayList<KeyValue> items, HashMap<String, Integer> counts,
                          String tag, String version, boolean shown, boolean closable) {
        this.items = items;
        this.tag = tag;
        this.counts = counts;
        this.shown = shown;
        this.closable = closable;
        if (!TextUtils.isEmpty(version)) {
            this.version = version;
        }
    }

    public ChannelRequest(int mode, String tag, boolean shown,
                          ArrayList<KeyValue> items,
                          HashMap<String, RegionConfig> options) {
        this.items = items;
        this.shown = shown;
        this.tag = tag;
        this.mode = mode;
        this.options = options;
    }
}
