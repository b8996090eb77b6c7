/*
 * Holds process-wide static values shared with native code and declares two native entry points;
 * Detectfinish starts with zero permits, so an acquire blocks until a release.
 */
package com.netease.ybuax;

import java.util.concurrent.Semaphore;

public class Flagclass {

    public static boolean uploadapk=false;
    public static Semaphore Detectfinish = new Semaphore(0);
    public static int EB = 0;
    public static String jfGameId = "";
    public static String Udid = "";
    public static String Channel_id = "";
    public static String AppChannel = "";


    public static native void Startybuax(int integritylevel);
    public static native int GetWnyklrieResult();
}
