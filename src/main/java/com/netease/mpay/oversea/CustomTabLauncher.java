/*
 * Opens a URL in a Custom Tab and reports whether any activity could show it.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

public class CustomTabLauncher {
    private Uri uri;

    public CustomTabLauncher(String url) {
        uri = Uri.parse(url);
    }

    public boolean launch(Activity activity) {
        // An empty value means no browser is pinned and the system chooses the handler.
        final String packageName = SdkContext.getInstance().getCustomTabsPackage();

        // The URL is warmed up before the shared session is taken, so the session the tab is built
        // on already has it.
        CustomTabsWarmer.warmUpUrl(uri);
        final CustomTabsSession session = CustomTabsWarmer.takeSession();

        CustomTabsIntent intent = new CustomTabsIntent.Builder(session)
                .setUrlBarHidingEnabled(true)
                .setInstantAppsEnabled(true)
                .setShowTitle(false)
                .build();

        if (!TextUtils.isEmpty(packageName)) {
            Logger3.logDebug("open browser:" + packageName);
            // With a package pinned there is no fallback: if that browser is missing, the launch
            // fails and false is returned.
            intent.intent.setPackage(packageName);
        }

        try {
            intent.launchUrl(activity, uri);
            return true;
        } catch (ActivityNotFoundException ex) {
            //没有可打开该网址的应用
            return false;
        }
    }
}
