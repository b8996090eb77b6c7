package com.netease.mpay.oversea;

public class ConfigHolder {
    public ProfileHolder settings = new ProfileHolder();
    public boolean enabled = true;
}
