/* Stand-in for the VK SDK's error. */
package com.vk.sdk.api;

public class VKError {
    public static final int VK_CANCELED = -102;
    public final int errorCode;
    public final String errorMessage;

    public VKError(String errorMessage) {
        this(0, errorMessage);
    }

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError " + errorMessage;
    }
}
