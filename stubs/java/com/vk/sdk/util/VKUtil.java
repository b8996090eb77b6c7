/* Stand-in for the VK SDK's utilities: whether a package is installed, through the PackageManager. */
package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VKUtil {
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
