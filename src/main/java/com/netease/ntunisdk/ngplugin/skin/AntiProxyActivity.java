/*
 * Gives code an Activity that returns the resources, theme and inflater passed in. Every other
 * call is delegated to the wrapped activity, which is attached as the base context.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

/** A skinned Activity seen without its skin: its own resources, theme and inflater, for code that needs them. */
public class AntiProxyActivity extends Activity {
    private final Resources.Theme originTheme;
    private final Resources originResources;
    private final LayoutInflater originInflater;

    public AntiProxyActivity(Resources.Theme theme, Resources resources, LayoutInflater inflater, Activity activity) {
        this.originTheme = theme;
        this.originResources = resources;
        this.originInflater = inflater;
        // attachBaseContext routes every other Context call to the real activity; without it,
        // calls such as super.getSystemService would reach no base context.
        attachBaseContext(activity);
    }

    @Override
    public Resources getResources() {
        return originResources;
    }

    @Override
    public Resources.Theme getTheme() {
        return originTheme;
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        // Returning the stored inflater keeps views inflated here off the skin's inflater.
        return originInflater;
    }

    @Override
    public Object getSystemService(String name) {
        // Answering the inflater service as well means LayoutInflater.from(this) yields the same
        // inflater as getLayoutInflater.
        return Context.LAYOUT_INFLATER_SERVICE.equals(name) ? originInflater : super.getSystemService(name);
    }
}
