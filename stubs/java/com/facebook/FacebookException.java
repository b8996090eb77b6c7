/* Stand-in for the Facebook SDK's exception (Facebook sign-in/share is a service that can't be had). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
