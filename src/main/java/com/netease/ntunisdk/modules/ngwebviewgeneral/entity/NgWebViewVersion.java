/*
 * Exposes one compile-time String constant, which Java copies into the classes that reference it.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.entity;

public class NgWebViewVersion {
    public static final String version = "6.5";
}
