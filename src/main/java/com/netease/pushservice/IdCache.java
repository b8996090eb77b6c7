/*
 * Shared static tag names and their cached ID values, writable from anywhere.
 */
package com.netease.pushservice;

public class IdCache {

    public static String transIdTag  = "transId";
    public static String androidIdTag = "androidId";

    public static String transId;
    public static String androidId;
}
