package com.netease.ntunisdk.modules.api;

public interface ModulesCallback {
    /**
     * @param source the module that the callback was added for
     * @param module the module's name
     * @param data   the module's JSON event
     */
    void extendFuncCallback(String source, String module, String data);
}
