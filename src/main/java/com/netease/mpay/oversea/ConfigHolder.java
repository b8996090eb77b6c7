/*
 * Mutable pair of a fresh protocol configuration and an enabled flag that starts as true.
 */
package com.netease.mpay.oversea;

public class ConfigHolder {
    public ProtocolConfig settings = new ProtocolConfig();
    public boolean enabled = true;
}
