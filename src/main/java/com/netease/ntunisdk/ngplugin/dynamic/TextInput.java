package com.netease.ntunisdk.ngplugin.dynamic;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;

/** Whether a text project's dynamic texts are in use (its callback is TextCache's to call when they arrive). */
public class TextInput {
    private final boolean enable;

    public TextInput(boolean enable) {
        this.enable = enable;
    }

    public TextInput(boolean enable, PluginCallback callback) {
        this(enable);
    }

    public boolean isEnable() {
        return enable;
    }
}
