/*
 * Mutable static connect and read timeouts, each defaulting to 15 seconds.
 */
package com.netease.mpay.oversea;

public class NetworkTimeouts {
    public static int connectTimeoutMs = 15_000;
    public static int readTimeoutMs = 15_000;
}
