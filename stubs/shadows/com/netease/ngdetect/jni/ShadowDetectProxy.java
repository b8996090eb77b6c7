/*
 * Stand-in for the network-diagnosis native library (libngdetect-jni-lib), not rebuilt: records what DetectProxy's
 * natives receive, one line a call.
 */
package com.netease.ngdetect.jni;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DetectProxy.class)
public class ShadowDetectProxy {
    /**
     * All DetectProxy instances share this list, and this shadow never clears it.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implementation protected void detectInit(String game, String invokeResult, boolean noOverseasCn) { calls.add("detectInit " + game + " " + invokeResult + " " + noOverseasCn); }

    @Implementation protected void detectUnInit() { calls.add("detectUnInit"); }

    @Implementation protected void setPropStr(String key, String value) { calls.add("setPropStr " + key + "=" + value); }

    @Implementation protected void diagnose(int scene, String method) { calls.add("diagnose " + scene + " " + method); }
}
