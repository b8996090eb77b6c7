/* Stand-in for Play services' Status (not served on Maven Central): a code; nothing can be resolved. */
package com.google.android.gms.common.api;

public class Status {
    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int getStatusCode() {
        return code;
    }

    public boolean hasResolution() {
        return false;
    }
}
