/*
 * Stand-in for the emulator-detection native library (libybuaxz), not rebuilt. Its load is Robolectric's no-op
 * (the tests instrument the channel that loads it); a detection started by Startybuax finishes at once, and the
 * result is a phone (0) unless a test sets another (1: an emulator). The uid it is given is recorded.
 */
package com.netease.ybuax;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class ShadowYbuax {
    @Implements(Flagclass.class)
    public static class ShadowFlagclass {
        public static volatile int result = 0;

        @Implementation protected static void Startybuax(int integritylevel) { Flagclass.Detectfinish.release(); }

        @Implementation protected static int GetWnyklrieResult() { return result; }
    }

    @Implements(UniNetProxyJni.class)
    public static class ShadowUniNetProxyJni {
        /** each uid as "game uid" */
        public static final List<String> uids = new CopyOnWriteArrayList<>();

        @Implementation protected static void setUid(String url, String uid) { uids.add(url + " " + uid); }
    }
}
