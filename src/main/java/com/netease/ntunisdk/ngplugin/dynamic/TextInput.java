package com.netease.ntunisdk.ngplugin.dynamic;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;

/** Whether a text project's dynamic texts are in use, and who waits for them. */
public class TextInput {
    private final boolean enable;
    private final PluginCallback callback;

    public TextInput(boolean enable) {
        this(enable, null);
    }

    public TextInput(boolean enable, PluginCallback callback) {
        this.enable = enable;
        this.callback = callback;
    }

    public boolean isEnable() {
        return enable;
    }
}
