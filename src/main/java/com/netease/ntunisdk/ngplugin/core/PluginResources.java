package com.netease.ntunisdk.ngplugin.core;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.ngplugin.dynamic.TextCache;

/**
 * Resources over a skin plug-in's assets (or the host's). With dynamic texts on, a string whose name has a downloaded
 * text answers that text.
 */
public class PluginResources extends Resources {
    private final Resources shellResources;
    private final String packageName;
    private final boolean skin;
    private final boolean dynamicText;

    public PluginResources(Resources shellResources, AssetManager assets, DisplayMetrics metrics, Configuration config,
                           String packageName, boolean skin, boolean dynamicText) {
        super(assets, metrics, config);
        this.shellResources = shellResources;
        this.packageName = packageName;
        this.skin = skin;
        this.dynamicText = dynamicText;
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        if (dynamicText) {
            String text = TextCache.getInstance().textHashMap.get(getResourceEntryName(id));
            if (text != null) {
                return text;
            }
        }
        return super.getText(id);
    }

    /** the id of a host resource in this plug-in: the one with the same type and name, or the host's id */
    public int getPluginId(int hostId) {
        if (!skin) {
            return hostId;
        }
        try {
            int id = getIdentifier(shellResources.getResourceEntryName(hostId), shellResources.getResourceTypeName(hostId), packageName);
            return id != 0 ? id : hostId;
        } catch (NotFoundException e) {
            return hostId;
        }
    }
}
