package com.netease.mcount.listener;

import android.content.Context;

import java.util.Map;

/**
 * What a tracked screen tells about itself: whose events its clicks are, its page name and properties
 */
public interface ITrackerHelper {
    String getAppKey();

    String getLibTag();

    String getTrackName(Context context);

    Map<String, Object> getTrackProperties(Context context);

    boolean isIgnored();
}
