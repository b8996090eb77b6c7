/* Stand-in for the LINE Game SDK's Error (the SDK is not served). */
package com.linecorp.trident.android.binding;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
