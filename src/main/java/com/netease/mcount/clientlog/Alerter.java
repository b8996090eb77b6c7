package com.netease.mcount.clientlog;

/**
 * The ClientLog server the uploads go to
 */
public class Alerter {
    private static final Alerter sInstance = new Alerter();

    public static Alerter getInstance() {
        return sInstance;
    }

    public String getHost() {
        return ClientLogConfig.getInstance().getUrl();
    }
}
