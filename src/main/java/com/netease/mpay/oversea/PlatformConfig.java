/*
 * Holds a platform's permission names, provider entrances and labels. Each new config starts with
 * the loading entrance as its first provider. The add methods append items without checking for
 * duplicates.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;

public class PlatformConfig {
    public ArrayList<String> permissions = new ArrayList<>();
    public ArrayList<Entrance> providers = new ArrayList<>();
    public ArrayList<String> labels = new ArrayList<>();

    public PlatformConfig() {
        addProvider(Entrance.loadingEntrance());
    }

    public void addProvider(Entrance providerInfo) {
        providers.add(providerInfo);
    }

    public void addPermission(String name) {
        permissions.add(name);
    }
}
