/*
 * Stand-in for the Facebook SDK's version class: the login SDK looks it up by name to know the Facebook SDK is there.
 */
package com.facebook;

public final class FacebookSdkVersion {
    public static final String BUILD = "stand-in";
}
