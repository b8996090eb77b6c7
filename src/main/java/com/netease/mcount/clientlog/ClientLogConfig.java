/*
 * A process-wide holder of the upload host. It starts at DEFAULT_URL and changes only through
 * setUrl.
 */
package com.netease.mcount.clientlog;

/**
 * Where ClientLogs are uploaded (the host of the ClientLog server)
 */
public class ClientLogConfig {
    private static final ClientLogConfig sInstance = new ClientLogConfig();
    public static final String DEFAULT_URL = "https://applog.matrix.easebar.com";

    /**
     * Volatile, so a host set on one thread is seen by readers on another.
     */
    private volatile String url = DEFAULT_URL;

    public static ClientLogConfig getInstance() {
        return sInstance;
    }

    public void setUrl(String url) {
        // Null or empty input is ignored, which keeps the current host.
        if (url != null && !url.isEmpty()) {
            this.url = url;
        }
    }

    public String getUrl() {
        return url;
    }
}
