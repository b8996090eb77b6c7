/*
 * Gives the rest of the SDK static access to the plugin layer. Resources, ids, typeface, sounds
 * and skin handling go through the PluginManagerProxy registered under the "MpayOversea" name, and
 * strings go through PluginTextProxy. initPluginWithLanguage runs the setup: it sets the plugin
 * language, registers the dynamic text handler kept in the static handler field, and starts the
 * plugin with SdkContext's skinPath. Later language changes go through updateLanguage, which
 * reuses that handler.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;
import com.netease.ntunisdk.ngplugin.proxy.PluginTextProxy;

public class ResourceUtil {

    /**
     * Default handler until initPluginWithLanguage or setHandler replaces it; updateLanguage
     * passes whichever one is current.
     */
    private static PluginHandler handler = new PluginHandler("MpayOversea");
    private static final String[] checksums = new String[]{
            "d88039b97a993573bb6a2eccefbbe205",
            "e54eb91a3c7e3493bf3fa0d739dd56f3",
    };
    /**
     * Skin check data passed to initPlugin by initPluginWithLanguage and exposed by getSkinInfo;
     * one instance is shared by the whole process.
     */
    private static final SkinCheckInfo skinInfo = new SkinCheckInfo(470L, "3.7.0", checksums);


    public static void setHandler(PluginHandler handler) {
        ResourceUtil.handler = handler;
    }

    private static PluginManagerProxy getPluginManager() {
        // Resolves the proxy by name on every call; each method below works through it.
        return PluginManagerProxy.getInstance("MpayOversea");
    }


    public static Resources getResources2() {
        return getPluginManager().getResources();
    }

    public static void resetPlugin() {
        getPluginManager().reset();
    }

    public static void initPluginWithLanguage(String serverUrl, Activity activity, Resources originResources, boolean applyskin) {

        // Language, region and font are set before registration and plugin start, so the dynamic
        // text and skin below use the current game language.
        GameLanguage language = SdkContext.getInstance().getLanguage();
        getPluginManager().setPluginLanguage(language.getLanguage(), language.getRegion(), language.getFont());
        DynamicTextLanguage textLanguage = DynamicTextLanguage.getInstance(language.index());
        getPluginManager().setPlaySoundVolume(SdkContext.getInstance().getFontScale());
        // The handler returned by registration replaces the static one, and updateLanguage later
        // sends text changes through it.
        setHandler(getPluginManager().registerDynamic(
                activity,
                "netease_global_server_h5",
                "3.9.0",
                serverUrl,
                textLanguage,
                null
        ));
        getPluginManager().initPlugin(activity, originResources, SdkContext.getSettings().skinPath, skinInfo, null);
    }

    /**
     * Text is refreshed through the current handler before the plugin language itself is switched.
     */
    public static void updateLanguage(GameLanguage language) {
        PluginLogger.d("updateLanguagexx:" + language.getFont());
        DynamicTextLanguage textLanguage = DynamicTextLanguage.getInstance(language.index());
        getPluginManager().updateText(getHandler(), textLanguage);
        getPluginManager().updatePluginLanguage(language.getLanguage(), language.getRegion(), language.getFont());
    }

    public static PluginHandler getHandler() {
        return handler;
    }

    public static int getResourceId(int id) {
        return getPluginManager().getId(id);
    }

    public static int getResourceIdByType(String defType, String name) {
        return getPluginManager().getId(defType, name);
    }

    public static String getString(Context context, int id) {
        // Strings come through PluginTextProxy rather than straight from Android resources.
        return PluginTextProxy.getString(context, id);
    }

    public static String getFormattedString(Context context, int id, Object... args) {
        return PluginTextProxy.getString(context, id, args);
    }

    public static String getDynamicString(Context context, int id) {
        return PluginTextProxy.getStringOnlyDynamic(context, id);
    }

    public static Resources getOriginResources() {
        return getPluginManager().getOriginResources();
    }

    public static Typeface getTypeface() {
        return getPluginManager().getTypeface();
    }

    public static AssetManager getAssets() {
        // Assets and dimensions looked up by id come from the original host resources, while
        // getResources2 and getDimensionOffsetByName go through the plugin manager.
        return getPluginManager().getOriginResources().getAssets();
    }

    public static void initPlugin(Activity proxyActivity, Resources ori, String skinPath, SkinCheckInfo skinInfo, PluginCallback callback) {
        getPluginManager().initPlugin(proxyActivity, ori, skinPath, skinInfo, callback);
    }

    public static void loadSounds() {
        getPluginManager().setPlaySoundVolume(SdkContext.getInstance().getFontScale()); // the game's volume (setSoundVolume)
        getPluginManager().loadSounds();
    }

    public static void playSound(int soundId) {
        getPluginManager().playSound(soundId);
    }

    public static Activity getProxyActivity(Activity activity) {
        return getPluginManager().getProxyActivity(activity);
    }

    public static SkinCheckInfo getSkinInfo() {
        return skinInfo;
    }

    public static int getDimensionOffsetById(int id) {
        return getPluginManager().getOriginResources().getDimensionPixelOffset(id);
    }

    public static int getDimensionOffsetByName(String name) {
        return getPluginManager().getDimensionPixelOffset(name);
    }

    public static boolean isSkinApplied() {
        return getPluginManager().getApplySkin();
    }
}
