/*
 * Stand-in for the VK SDK (VK sign-in can't be had): a signed-out user unless a test signs one in with
 * setAccessToken; login only records that it was asked.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;

public class VKSdk {
    private static VKAccessToken sToken = null;
    private static boolean sInitialized = false;
    /** The scopes of the last login asked for, or null */
    public static String[] lastLoginScope = null;

    public static void initialize(Context context) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static VKAccessToken getAccessToken() {
        return sToken;
    }

    /** A test's call: the signed-in user, or null */
    public static void setAccessToken(VKAccessToken token) {
        sToken = token;
    }

    public static void login(Activity activity, String... scope) {
        lastLoginScope = scope;
    }
}
