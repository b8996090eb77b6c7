/*
 * Primary and secondary server base URLs, kept as string constants.
 */
package com.netease.mcount;

/**
 * 服务器地址信息
 */
public class ServerUrls {

    public static final String PRIMARY_URL = "https://mcount.example";
    public static final String SECONDARY_URL = "https://mcount.example";

}
