/*
 * Exposes a permission name constant, nested as Manifest.permission.
 */
package com.netease.ntunisdk;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="YOUR_PACKAGE_NAME.permission.C2D_MESSAGE"; 
    } 
}
