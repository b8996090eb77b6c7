/*
 * Stand-in for the VK SDK (VK sign-in can't be had): a signed-out user unless a test signs one in with
 * setAccessToken; login only records that it was asked.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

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

    public static void customInitialize(Context context, int appId, String apiVersion) {
        sInitialized = true;
    }

    public static boolean isLoggedIn() {
        return sToken != null;
    }

    public static void logout() {
        sToken = null;
    }

    /** The login screen's answer: the signed-in user, else an error (cancelled). */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (lastLoginScope == null) {
            return false;
        }
        lastLoginScope = null;
        if (sToken != null) {
            callback.onResult(sToken);
        } else {
            callback.onError(new VKError(VKError.VK_CANCELED, "canceled"));
        }
        return true;
    }
}
