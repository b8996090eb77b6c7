/*
 * Holds one network interface's type, "unknown" until set, and its IPv4 and IPv6 address lists;
 * the getters return the live lists, so callers add addresses to them directly.
 */
package com.netease.ntunisdk.extend;

import java.util.ArrayList;
import java.util.List;

/**
 * A network interface: its type (wlan, wwan, unknown) and addresses
 */
public class NetworkCardItem {
    private String type = "unknown";
    private final List<String> ipv4 = new ArrayList<>();
    private final List<String> ipv6 = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getIpv4() {
        return ipv4;
    }

    public List<String> getIpv6() {
        return ipv6;
    }
}
