/*
 * Declares two permission name strings as constants in a nested permission class, each prefixed by
 * this package.
 */
package com.netease.h75na;

public final class Manifest {
    public static final class permission {
        public static final String ngpush = "com.netease.h75na.permission.ngpush";
        public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION =
                "com.netease.h75na.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    }
}
