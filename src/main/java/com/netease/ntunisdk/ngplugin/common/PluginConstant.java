package com.netease.ntunisdk.ngplugin.common;

/** The dynamic text settings that SdkNgplugin and the game set before the texts are registered. */
public class PluginConstant {
    /** 1 or 2, sent as app_mode */
    public static int TEXT_APP_MODE = 1;
    /** "-1" turns the dynamic texts off; "0", "8", "9", "10", "11" pick a server; an http URL is used as the server */
    public static String TEXT_SERVER_FLAG = "-1";
    /** -1 when the publish area is unknown */
    public static int PUBLISH_AREA = -1;
    /** the prefix of each text project's url key */
    public static String TEXT_SERVER_REGION = "";
}
