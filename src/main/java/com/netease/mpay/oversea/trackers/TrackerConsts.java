package com.netease.mpay.oversea.trackers;

/** Where the login SDK's mcount tracker sends its events: the game config sets the URL. */
public class TrackerConsts {
    public static String TRACKER_URL = "";
    public static final String TRACKER_APP_KEY = "mpay_oversea";
}
