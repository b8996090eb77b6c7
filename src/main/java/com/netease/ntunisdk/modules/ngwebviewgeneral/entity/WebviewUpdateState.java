package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

/**
 * 页面更新状态，分有全面屏、无全面屏的显示更新状态，是为了表示，如果有全面屏的更新，就按有全面屏来显示；
 * 如果处于全面屏更新，又经历无全面屏更新，就按无全面屏的更新来显示
 */
public enum WebviewUpdateState {
    /**
     * 无需更新
     */
    NO_UPDATE,
    /**
     * 全面屏更新，也可以用来判断是否需要进行全面屏的更新
     */
    UPDATE_OF_FULLSCREEN,
    /**
     * 无全面屏更新，也可以用来判断是进行无全面屏的更新
     */
    UPDATE_OF_NO_FULLSCREEN
}
