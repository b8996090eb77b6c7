/*
 * Marker interface with no methods, for Java crash callbacks.
 */
package com.netease.androidcrashhandler.javacrash;

public interface JavaCrashCallBack {
}
