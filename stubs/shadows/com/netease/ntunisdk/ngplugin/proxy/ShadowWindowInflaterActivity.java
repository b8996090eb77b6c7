/*
 * Stand-in for the device's Activity.getLayoutInflater(): the window's inflater, as on a device (where, while the
 * window is being made, there is no window yet and the call fails). Robolectric's own answers
 * LayoutInflater.from(activity) and makes a window on demand, which loop in an Activity that hands out its own
 * inflater (PluginActivityProxy).
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Window;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class ShadowWindowInflaterActivity extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected LayoutInflater getLayoutInflater() {
        Window window = ReflectionHelpers.getField(activity, "mWindow");
        return window.getLayoutInflater();
    }
}
