/*
 * Treats the platform notes in the policy as each platform's permission list. A method counts as
 * granted only when it is non-empty and appears in that list. Facebook falls back to
 * public_profile when no list is configured.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginPermissions {
    /**
     * A null or empty list, or an empty method name, gives false.
     */
    static public boolean hasPermission(LoginType loginType, String method) {
        ArrayList<String> methods = SdkContext.getPolicy().getPlatformNotes(loginType);
        return methods != null && !methods.isEmpty() && !TextUtils.isEmpty(method) && methods.contains(method);
    }

    static public boolean hasGoogleEmailPermission() {
        return hasPermission(LoginType.GOOGLE, "email");
    }

    static public List<String> getFacebookPermissions() {
        List<String> permissions = SdkContext.getPolicy().getPlatformNotes(LoginType.FACEBOOK);
        if (null != permissions && !permissions.isEmpty()) {
            return permissions;
        } else {
            // Arrays.asList returns a fixed-size list, so callers cannot add to this default.
            return Arrays.asList(new String[]{"public_profile"});
        }
    }
}
