/*
 * Callback interface whose single method, send, hands one string to the implementer.
 */
package com.netease.ngdetect.jni.listener;

public interface SetLogHookCallback {
    public void send(String str);
}
