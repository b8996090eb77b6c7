/*
 * Resolves resources either from the app's own package or from a loaded skin package, switching on
 * the applySkin flag. init must run first: it wraps the app resources in a DynamicResources and
 * records the package name and base theme that every lookup depends on. upgradeResource with a
 * skin package builds SkinResources, a typeface and a theme copied from the origin theme, and
 * turns the skin on; a null package turns it off. The typed getters look up an id by name in the
 * origin package and pass that id to whichever Resources is active. The dynamic-text switch is
 * pushed into both wrappers whenever it changes.
 */
package com.netease.ntunisdk.ngplugin.skin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

import com.netease.ntunisdk.ngplugin.Logger2;
import com.netease.ntunisdk.ngplugin.core.LanguageConfig;
import com.netease.ntunisdk.ngplugin.core.SkinPackageInfo;
import com.netease.ntunisdk.ngplugin.core.SkinResources;
import com.netease.ntunisdk.ngplugin.util.SkinTypefaceLoader;
import com.netease.ntunisdk.ngplugin.dynamic.DynamicResources;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class SkinResManager {

    /**
     * Read by every lookup to choose skin or origin resources.
     */
    private final AtomicBoolean applySkin = new AtomicBoolean(false);
    private final String skinKey;
    /**
     * Dynamic-text state, passed to the wrappers when they are built and again by upgradeResource
     * with a null package and by enableDynamicText.
     */
    private final AtomicBoolean dynamicTextSwitch = new AtomicBoolean(false);

    private Resources originResources;
    private String originPackageName;
    private String skinPackageName;
    private Resources skinResources;
    private Typeface skinTypeface;
    private Resources.Theme skinTheme;
    private Resources.Theme originTheme;

    private boolean skinVersionVerify = false;

    /**
     * Inverse of mapOriginToSkinId: a skin id is turned back into the app id with the same entry
     * and type name. For example, a skin drawable named icon maps to the app's drawable icon, and
     * getIdentifier gives 0 when the app has no such name.
     */
    public int antiGetIdentifier(int skinID) {
        String resourceEntryName = skinResources.getResourceEntryName(skinID);
        String resourceTypeName = skinResources.getResourceTypeName(skinID);
        return originResources.getIdentifier(resourceEntryName, resourceTypeName, originPackageName);
    }

    /**
     * Changes the locale on the resources' own configuration and pushes it back with the current
     * display metrics; a null config or locale leaves them untouched. Above API level 17 setLocale
     * is used, and at level 17 or below the locale field is written directly.
     */
    private void applyLocale(LanguageConfig config, Resources resources) {
        if (null == resources)
            return;

        Configuration configuration = resources.getConfiguration();
        if (null != config && null != config.getLocale()) {
            int version = Build.VERSION.SDK_INT;
            Locale locale = config.getLocale();
            if (version > 17) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public SkinResManager(String key) {
        skinKey = key;
    }

    /**
     * With the skin off the id passes through unchanged. With it on, the id is translated by name,
     * which gives 0 if the skin lacks that resource.
     */
    public int getId(int baseResID) {
        if (!applySkin.get()) {
            return baseResID;
        }

        return mapOriginToSkinId(baseResID);
    }

    /**
     * With the skin on, only the skin package is searched; there is no fallback to the origin
     * package.
     */
    public int getId(String key, String type) {
        if (applySkin.get()) {
            return getSkinId(key, type);
        } else {
            return getOriginId(key, type);
        }
    }

    /**
     * 将原始资源 id 映射为皮肤包中同名同类型资源的 id
     */
    private int mapOriginToSkinId(int id) {
        // The mapping goes by name because the skin is a separate package with its own id
        // numbering.
        String entryName = originResources.getResourceEntryName(id);
        String typeName = originResources.getResourceTypeName(id);
        return skinResources.getIdentifier(entryName, typeName, skinPackageName);
    }

    /**
     * Display metrics, configuration and the base theme come from the origin side, so init must
     * have run. The new theme is created from the skin resources but starts with the origin
     * theme's applied styles. The typeface is read from the origin assets, keyed by skinKey and
     * the language config.
     */
    private void loadSkinResources(Context context, SkinPackageInfo skinPackageInfo, LanguageConfig config, boolean skinApplied, boolean textDynamic) {
        skinPackageName = skinPackageInfo.appInfo.packageName;
        skinResources = new SkinResources(context.getApplicationContext().getResources(),
                skinPackageInfo.assetPath, originResources.getDisplayMetrics(),
                originResources.getConfiguration(), skinPackageName, skinApplied, textDynamic);
        skinTypeface = SkinTypefaceLoader.load(originResources.getAssets(), skinKey, config);
        Resources.Theme newTheme = skinResources.newTheme();
        newTheme.setTo(originTheme);
        skinTheme = newTheme;
    }

    public synchronized boolean getApplySkin() {
        return applySkin.get();
    }

    /**
     * Returns the active side's assets; with the skin off these are those of the DynamicResources
     * built in init.
     */
    public AssetManager getAssetManager() {
        Resources resources = applySkin.get() ? getSkinResources() : getOriginResources();
        return resources.getAssets();
    }

    /**
     * Shared pattern of the typed getters: the id always comes from the origin package by name,
     * then that same id is read from the active Resources. An unknown name gives id 0, which
     * Resources rejects with NotFoundException.
     */
    public boolean getBoolean(String key) {
        int id = getOriginId(key, "bool");
        Resources resources = applySkin.get() ? skinResources : originResources;
        return resources.getBoolean(id);
    }

    public int getColor(String key) {
        int id = getOriginId(key, "color");
        Resources resources = applySkin.get() ? skinResources : originResources;
        return resources.getColor(id);
    }

    public int getDimensionPixelOffset(String key) {
        int id = getOriginId(key, "dimen");
        Resources resources = applySkin.get() ? skinResources : originResources;
        return resources.getDimensionPixelOffset(id);
    }

    public int getDimensionPixelSize(String key) {
        int id = getOriginId(key, "dimen");
        Resources resources = applySkin.get() ? skinResources : originResources;
        return resources.getDimensionPixelSize(id);
    }

    public Drawable getDrawable(String key) {
        int id = getOriginId(key, "drawable");
        Resources resources = applySkin.get() ? skinResources : originResources;
        return resources.getDrawable(id);
    }

    public synchronized boolean getDynamicTextSwitch() {
        return dynamicTextSwitch.get();
    }

    public int getInteger(String key) {
        int id = getOriginId(key, "integer");
        Resources resources = applySkin.get() ? skinResources : originResources;
        return resources.getInteger(id);
    }

    public int getOriginId(String key, String type) {
        return originResources.getIdentifier(key, type, originPackageName);
    }

    public Resources getOriginResources() {
        return originResources;
    }

    public Resources.Theme getOriginTheme() {
        return originTheme;
    }

    public Resources getResources() {
        return applySkin.get() ? getSkinResources() : getOriginResources();
    }

    public int getSkinId(String key, String type) {
        return skinResources.getIdentifier(key, type, skinPackageName);
    }

    public Resources getSkinResources() {
        return skinResources;
    }

    public Resources.Theme getSkinTheme() {
        return skinTheme;
    }

    public Typeface getSkinTypeface() {
        return skinTypeface;
    }

    public String getString(String key) {
        int id = getOriginId(key, "string");
        Resources resources = applySkin.get() ? skinResources : originResources;
        return resources.getString(id);
    }

    /**
     * Returns null rather than the origin theme when the skin is off.
     */
    public Resources.Theme getTheme() {
        return applySkin.get() ? getSkinTheme() : null;
    }

    public Typeface getTypeface() {
        return applySkin.get() ? skinTypeface : null;
    }

    /**
     * A null context skips all setup and leaves the origin fields null, but the skin flag is still
     * reset to off. Otherwise the given resources are wrapped with the app's assets and the
     * current dynamic-text state, so an earlier enableDynamicText call carries into the wrapper.
     * If the package lookup fails, the failure is only logged and originPackageName stays unset.
     */
    public void init(Context context, Resources resources) {
        if (null == context) {
            Logger2.info("初始化SkinResourcesManager时候传入的context对象为null");
        } else {
            resources = new DynamicResources(context.getApplicationContext().getAssets(),
                    resources.getDisplayMetrics(), resources.getConfiguration(), resources, dynamicTextSwitch.get());
            originTheme = context.getTheme();
            originResources = resources;
            try {
                originPackageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.info("SkinResourcesManager 应用包名获取失败");
                Logger2.logException(e);
            }
        }
        setApplySkin(false);
    }

    public boolean isSkinVersionVerify() {
        return skinVersionVerify;
    }

    public void setApplySkin(boolean apply) {
        applySkin.set(apply);
    }

    public void setSkinVersionVerify(boolean versionVerify) {
        skinVersionVerify = versionVerify;
    }

    /**
     * Both sides get the same locale; skinResources is null until a skin is loaded, and
     * applyLocale ignores null.
     */
    public void updateLanguage(LanguageConfig config) {
        applyLocale(config, originResources);
        applyLocale(config, skinResources);
    }

    public void updateResourcesConfig(Configuration config, DisplayMetrics displayMetrics) {
        if (null != originResources) {
            originResources.updateConfiguration(config, displayMetrics);
        }
        if (null != skinResources) {
            skinResources.updateConfiguration(config, displayMetrics);
        }
    }

    /**
     * With a package, the flag is set first so the new SkinResources is built as applied, together
     * with the current dynamic-text state. With null, any existing skin wrapper is kept but told
     * the skin is no longer applied, and both wrappers are given the current dynamic-text state.
     */
    public void upgradeResource(Context context, SkinPackageInfo skinPackageInfo, LanguageConfig config) {
        if (skinPackageInfo != null) {
            applySkin.set(true);
            loadSkinResources(context, skinPackageInfo, config, applySkin.get(), dynamicTextSwitch.get());
        } else {
            applySkin.set(false);
            if (skinResources instanceof SkinResources) {
                ((SkinResources)skinResources).setSkinApplied(applySkin.get());
                ((SkinResources)skinResources).setDynamicText(dynamicTextSwitch.get());
            }
            if (originResources instanceof DynamicResources) {
                ((DynamicResources)originResources).setDynamicText(dynamicTextSwitch.get());
            }
        }
    }

    /**
     * Updates only the wrappers that exist now; wrappers built later read the switch when they are
     * constructed.
     */
    public void enableDynamicText(boolean enable) {
        dynamicTextSwitch.set(enable);
        if (originResources instanceof DynamicResources) {
            ((DynamicResources)originResources).setDynamicText(enable);
        }
        if (skinResources instanceof SkinResources) {
            ((SkinResources)skinResources).setDynamicText(enable);
        }
    }
}
