/*
 * Holds the host's Resources and, once upgradeResource gets a loaded plug-in, the skin's
 * Resources, theme and package name. While applySkin is true and skin resources exist, lookups go
 * to the skin: a host id is mapped to the skin id with the same type and entry name, and falls
 * back to the host when the skin lacks it. Otherwise everything comes from the host. The lookups
 * read originResources, so init runs first. A PluginLanguage sets the locale of both Resources,
 * and the two switches are AtomicBooleans, so a change on one thread is seen by others.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.core.PluginInfo;
import com.netease.ntunisdk.ngplugin.core.PluginLanguage;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/** The host's resources and a skin plug-in's, and which of them a PluginManager answers with. */
public class SkinManager {
    /**
     * Applying the skin is separate from loading it: upgradeResource loads resources without
     * turning this on, so setApplySkin(true) is still needed.
     */
    private final AtomicBoolean applySkin = new AtomicBoolean(false);
    private final AtomicBoolean dynamicTextSwitch = new AtomicBoolean(false);
    private final String skinKey;
    private Resources originResources;
    private String originPackageName;
    private Resources skinResources;
    private String skinPackageName;
    private Resources.Theme skinTheme;
    private Typeface skinTypeface;
    private PluginLanguage pluginLanguage;

    public SkinManager(String key) {
        skinKey = key;
    }

    public void init(Context context, Resources resources) {
        if (context == null) {
            PluginLogger.d("SkinManager init: context is null");
            return;
        }
        // A null resources argument makes the context's own resources count as the host's.
        originResources = resources != null ? resources : context.getResources();
        originPackageName = context.getPackageName();
    }

    /** the skin's font is the skin's own: none until a skin brings one */
    public void initTypeface() {
        // With the font null, getTypeface returns null both without a skin and with a skin that
        // brought no font.
        skinTypeface = null;
    }

    public void upgradeResource(Context context, PluginInfo pluginInfo) {
        // A null plug-in, or one without resources, switches the skin off but keeps any earlier
        // skin resources; getResources then answers with the host's.
        if (pluginInfo == null || pluginInfo.mResources == null) {
            applySkin.set(false);
            return;
        }
        skinResources = pluginInfo.mResources;
        // A plug-in with resources must also carry mPackageInfo, which is read here without a
        // check.
        skinPackageName = pluginInfo.mPackageInfo.packageName;
        // setTo copies the styles applied to the context's theme, so the skin theme starts as the
        // host's but resolves through the skin's resources.
        skinTheme = skinResources.newTheme();
        if (context != null) {
            skinTheme.setTo(context.getTheme());
        }
        // Reapplying the stored language puts newly loaded skin resources in the same locale as
        // the host's.
        updateLanguage(pluginLanguage);
    }

    public void setApplySkin(boolean apply) {
        applySkin.set(apply);
    }

    public boolean getApplySkin() {
        return applySkin.get();
    }

    public boolean getDynamicTextSwitch() {
        return dynamicTextSwitch.get();
    }

    public void enableDynamicText(boolean enable) {
        dynamicTextSwitch.set(enable);
    }

    public void setPluginLanguage(PluginLanguage language) {
        pluginLanguage = language;
    }

    public PluginLanguage getPluginLanguage() {
        return pluginLanguage;
    }

    public void updateLanguage(PluginLanguage language) {
        pluginLanguage = language;
        // A null language, or one with an empty name, is only stored and changes no configuration.
        Locale locale = language == null ? null : language.getPluginLocale();
        if (locale == null) {
            return;
        }
        // Both host and skin resources get the locale; a null entry, such as the skin before any
        // is loaded, is skipped.
        for (Resources resources : new Resources[]{originResources, skinResources}) {
            if (resources != null) {
                Configuration configuration = resources.getConfiguration();
                // setLocale is used above API 17; on 17 and below the public locale field is
                // written directly.
                if (Build.VERSION.SDK_INT > 17) {
                    configuration.setLocale(locale);
                } else {
                    configuration.locale = locale;
                }
                // updateConfiguration applies the changed configuration, so later string lookups
                // use the new locale.
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
    }

    public Resources getResources() {
        // Both conditions are needed, because applySkin can be true before any skin resources are
        // loaded.
        return applySkin.get() && skinResources != null ? skinResources : originResources;
    }

    public Resources getOriginResources() {
        return originResources;
    }

    public Resources getSkinResources() {
        return skinResources;
    }

    /**
     * Null when no resources exist at all, as before init.
     */
    public AssetManager getAssetManager() {
        Resources resources = getResources();
        return resources == null ? null : resources.getAssets();
    }

    public Resources.Theme getTheme(Resources.Theme originTheme) {
        return applySkin.get() && skinTheme != null ? skinTheme : originTheme;
    }

    public Typeface getTypeface() {
        return applySkin.get() ? skinTypeface : null;
    }

    /** a host resource's id in the skin (same type and name), 0 when no skin is applied or it has none */
    private int skinId(int resId) {
        if (!applySkin.get() || skinResources == null) {
            return 0;
        }
        // Example: a host R.color.bg resolves to type "color" and name "bg", which is then looked
        // up under skinPackageName; getIdentifier gives 0 when the skin has no such entry.
        return skinResources.getIdentifier(originResources.getResourceEntryName(resId),
                originResources.getResourceTypeName(resId), skinPackageName);
    }

    /** a host resource's id in the skin, or the host id without a skin */
    public int getId(int resId) {
        int id = skinId(resId);
        // On 0 the host id stands, so a skin that overrides only some resources still serves the
        // rest from the host.
        return id != 0 ? id : resId;
    }

    public int getId(String name, String defType) {
        // Here a name missing from the skin gives 0, with no host fallback, and getString or
        // getDimensionPixelOffset then throw Resources.NotFoundException for id 0.
        if (applySkin.get() && skinResources != null) {
            return skinResources.getIdentifier(name, defType, skinPackageName);
        }
        return originResources.getIdentifier(name, defType, originPackageName);
    }

    public String getString(String key) {
        // getResources and getId test the same condition, so the id is read from the Resources it
        // belongs to.
        return getResources().getString(getId(key, "string"));
    }

    public int getDimensionPixelOffset(String key) {
        return getResources().getDimensionPixelOffset(getId(key, "dimen"));
    }

    /** a host colour, from the skin when it has one of that name */
    public Integer getColor(int resId) {
        int id = skinId(resId);
        // An id from skinId belongs to the skin and is read from the skin Resources; otherwise the
        // host id is read from the host Resources.
        return id != 0 ? skinResources.getColor(id) : originResources.getColor(resId);
    }

    public Drawable getDrawable(int resId) {
        int id = skinId(resId);
        return id != 0 ? skinResources.getDrawable(id) : originResources.getDrawable(resId);
    }

    public void setTextColor(View view, int resId) {
        if (view instanceof TextView) {
            int id = skinId(resId);
            ((TextView) view).setTextColor(id != 0 ? skinResources.getColorStateList(id) : originResources.getColorStateList(resId));
        }
    }

    public void setForceShutdownSkin(boolean force, Context context) {
        // The choice is stored under PluginManager.FORCE_SWITCH_SKIN in the SkinUtils.PREFERENCES
        // file, so it outlives the process; apply writes it in the background.
        SharedPreferences preferences = context.getSharedPreferences(SkinUtils.PREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(PluginManager.FORCE_SWITCH_SKIN, force).apply();
        // true turns the skin off at once; false only clears the stored flag and leaves applySkin
        // as it is.
        if (force) {
            applySkin.set(false);
        }
    }

    /**
     * Forwards a configuration change, such as a rotation, to both Resources so qualifiers and
     * sizes follow it; a missing one is skipped.
     */
    public void updateResourcesConfig(Configuration newConfig, DisplayMetrics metrics) {
        if (originResources != null) {
            originResources.updateConfiguration(newConfig, metrics);
        }
        if (skinResources != null) {
            skinResources.updateConfiguration(newConfig, metrics);
        }
    }
}
