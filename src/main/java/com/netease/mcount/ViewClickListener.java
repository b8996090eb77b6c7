/*
 * Receives each tracked click as page name, button name and extra properties, which ClickTracker
 * passes as null when the screen has no helper.
 */
package com.netease.mcount;

import java.util.Map;

public interface ViewClickListener {
    void onViewClicked(String pageName, String buttonName, Map<String, Object> extras);
}
