/*
 * Routes resource, text, sound, skin and activity requests either to a per-key PluginManager or to
 * the host's own Resources and a local SoundBox. The constructor picks the mode once and never
 * changes it: below Lollipop, or if loading the PluginManager class throws, usePlugin stays false.
 * getInstance caches one proxy per key in a concurrent map. In non-plugin mode the lookups read
 * the resources and hostPackageName fields, which only the initPlugin overloads set. So initPlugin
 * has to run before those getters, or they dereference null.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.res.SoundBox;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.skin.ProxyActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 此类管理皮肤更换的接口PluginManager，业务无需感知实际实现了皮肤更换还是未实现，直接调用皮肤更换接口即可
 * </p>
 */
public class PluginManagerProxy {
    /**
     * 此代理类的版本号
     */
    public static final String VERSION = "1.6.1";

    /**
     * Assigned only in the constructor, in the same step that sets usePlugin to true, so every
     * plugin branch can dereference it without a null check.
     */
    private PluginManager pluginManager;
    
    /**
     * Filled by initPlugin from the activity's package info; used as the package for getIdentifier
     * name lookups when the plugin is off.
     */
    private String hostPackageName;
    private Resources resources;
    /**
     * Created for every instance and initialised with the activity in initPlugin; it only plays
     * sounds when plugin mode is off.
     */
    private final SoundBox soundBox;

    /**
     * Key this proxy was created under; it is passed to getProxyActivity and to the fallback
     * PluginHandler.
     */
    private final String managerKey;

    //通过这个开关，可以直接禁用皮肤更换
    private volatile boolean usePlugin = false;

    /**
     * One proxy per key; null and empty keys share the "null" entry.
     */
    private static final Map<String, PluginManagerProxy> instances = new ConcurrentHashMap<>();

    /**
     * Without the plugin this resolves against the Resources stored by initPlugin, so calling it
     * earlier throws a NullPointerException.
     */
    public int getDimensionPixelOffset(int id) {
        if (usePlugin) {
            return pluginManager.getDimensionPixelOffset(id);
        } else {
            return resources.getDimensionPixelOffset(id);
        }
    }

    /**
     * Without the plugin, ids pass through unchanged, since the host's R ids are already the real
     * ones.
     */
    public int getId(int id) {
        if (usePlugin) {
            return pluginManager.getId(id);
        } else {
            return id;
        }
    }

    public String getString(Context context, int id) {
        if (usePlugin) {
            return pluginManager.getString(context, id);
        } else {
            return context.getString(id);
        }
    }

    /**
     * Same as the dynamic overload with dynamic set to false.
     */
    public void  initPlugin(Activity activity, Resources resources, String buildName, SkinCheckInfo skinCheckInfo, PluginCallback callback){
        initPlugin(activity, resources, buildName, skinCheckInfo, false, callback);
    }

    public int getDimensionPixelOffset(String key) {
        if (usePlugin) {
            return pluginManager.getDimensionPixelOffset(key);
        } else {
            // getIdentifier returns 0 for an unknown name, and getDimensionPixelOffset(0) then
            // throws Resources.NotFoundException.
            int dimen = resources.getIdentifier(key, "dimen", hostPackageName);
            return resources.getDimensionPixelOffset(dimen);
        }
    }

    public int getId(String key, String type){
        if (usePlugin){
            return pluginManager.getId(key, type);
        } else {
            // Returns 0 when no resource of that name and type exists in the host package.
            return resources.getIdentifier(key, type, hostPackageName);
        }
    }

    public String getString(Context context, int id, Object... formatArgs) {
        if (usePlugin) {
            return pluginManager.getString(context, id, formatArgs);	// 静态动态文本切换
        } else {
            return context.getString(id, formatArgs);
        }
    }

    /**
     * Steps run in this order: store resources, initialise the SoundBox, read the host package
     * name, then hand off to the plugin, which receives the callback. Without the plugin, the
     * callback fires at once. If the package lookup fails, hostPackageName keeps its previous
     * value, which is null on the first call.
     */
    public void  initPlugin(Activity activity,Resources resources,String buildName,SkinCheckInfo skinCheckInfo,boolean dynamic, PluginCallback callback){
        this.resources = resources;
        if (soundBox != null) {
            soundBox.init(activity);
        }
        try {
            // Flags 0 request only basic package info, which is enough to read packageName.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            hostPackageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (usePlugin){
            pluginManager.initPlugin(activity, resources, buildName, skinCheckInfo, callback);
        } else {
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    public String getString(Context context,String key){
        if (usePlugin){
            return pluginManager.getString(context, key);
        } else {
            // Name lookup in the host package; an unknown key yields id 0, and getString then
            // throws.
            int id = resources.getIdentifier(key, "string", hostPackageName);
            return resources.getString(id);
        }
    }

    /**
     * Matches the other overload except that version is forwarded to the plugin's initPlugin.
     */
    public void  initPlugin(Activity activity, Resources resources, String buildName, String version, SkinCheckInfo skinCheckInfo, PluginCallback callback){
        this.resources = resources;
        if (soundBox != null) {
            soundBox.init(activity);
        }
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            hostPackageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (usePlugin){
            pluginManager.initPlugin(activity, resources, buildName, version, skinCheckInfo, callback);
        } else {
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    /**
     * Catching Throwable also covers class-loading errors such as NoClassDefFoundError. In that
     * case usePlugin stays false and pluginManager stays null.
     */
    private PluginManagerProxy(String key){
        managerKey = key;
        soundBox = new SoundBox();
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                usePlugin = false;
            } else {
                // Checks that the plugin class can be loaded before PluginManager.getInstance
                // touches it.
                Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");
                pluginManager = PluginManager.getInstance(key);
                usePlugin = true;
            }
        } catch (Throwable e) {
            // plugin library not available: stay in non-plugin mode
        }
    }

    /**
     * The key is normalised to "null" first, so null and "" map to the same proxy. The map is read
     * without a lock, then read again inside synchronized before a new proxy is created and
     * stored. Concurrent first calls for one key therefore end up sharing one instance.
     */
    public static PluginManagerProxy getInstance(String key)  {
        if (TextUtils.isEmpty(key)) {
            key = "null";
        }
        try {
            PluginManagerProxy instance;
            if (TextUtils.isEmpty(key)) {
                instance = new PluginManagerProxy("null");
            } else {
                instance = instances.get(key);
            }
            if (instance == null) {
                synchronized (instances) {
                    if (TextUtils.isEmpty(key)) {
                        instance = new PluginManagerProxy("null");
                    } else {
                        instance = instances.get(key);
                    }
                    if (instance == null) {
                        instance = new PluginManagerProxy(key);
                        instances.put(key, instance);
                    }
                }
            }
            return instance;
        } catch (Exception e){
            PluginLogger.d("get PluginManagerProxy Exception");
            PluginLogger.logStackTrace(e);
            // A proxy built after an exception is returned but never cached, so later calls try
            // the map again.
            return new PluginManagerProxy("null");
        }
    }

    public boolean getApplySkin() {
        if (usePlugin){
            return pluginManager.getApplySkin();
        } else {
            return false;
        }
    }

    /**
     * Callers get null when the plugin is off and must handle it.
     */
    public AssetManager getAssetManager(){
        if (usePlugin) {
            return pluginManager.getAssetManager();
        } else {
            return null;
        }
    }

    /**
     * Any exception from the skin manager falls back to the host colour. If the host lookup fails
     * too, the exception propagates from the catch block.
     */
    public Integer getColor(int key){
        try {
            if (usePlugin) {
                return pluginManager.getSkinManager().getColor(key);
            } else {
                return resources.getColor(key);
            }
        } catch (Exception e) {
            return resources.getColor(key);
        }
    }

    /**
     * Mirrors getColor: a skin-manager failure falls back to the host drawable.
     */
    public Drawable getDrawable(int drawableId){
        try {
            if (usePlugin) {
                return pluginManager.getSkinManager().getDrawable(drawableId);
            } else {
                return resources.getDrawable(drawableId);
            }
        } catch (Exception e) {
            return resources.getDrawable(drawableId);
        }
    }

    public synchronized boolean getDynamicTextSwitch(){
        if (usePlugin) {
            return pluginManager.getDynamicTextSwitch();
        }
        return false;
    }

    /**
     * Only in plugin mode is a ProxyActivity unwrapped to its wrapped activity. A null origin or
     * an exception leaves the given activity unchanged.
     */
    public Activity getOriginActivity(Activity activity) {
        try {
            if (usePlugin) {
            if (activity instanceof ProxyActivity) {
                ProxyActivity proxyActivity = (ProxyActivity) activity;
                Activity originActivity = (Activity) proxyActivity.getOriginActivity();
                if (originActivity != null) {
                    activity = originActivity;
                }
            }
        }
        } catch (Exception e) {
            PluginLogger.detail("getOriginActivity Failed, Exception: " + e);
        }
        return activity;
    }

    public  AssetManager getOriginAssets(){
        if (usePlugin){
            return pluginManager.getOriginAssets();
        }
        // Without the plugin, resources must already have been set by initPlugin.
        return resources.getAssets();
    }

    public Resources getOriginResources(){
        if (usePlugin) {
            return pluginManager.getOriginResources();
        } else {
            return this.resources;
        }
    }

    /**
     * Wraps the activity through the plugin unless it is already a PluginActivityProxy, which
     * avoids wrapping twice. Any failure returns the activity as given.
     */
    public synchronized Activity getProxyActivity(Activity activity){
        try {
            if (usePlugin) {
            	if(!(activity instanceof PluginActivityProxy)){
            		return pluginManager.getProxyActivity(managerKey, activity);
            	}else{
            		return activity;
            	}
            } else {
                return activity;
            }
        } catch (Exception e) {
            PluginLogger.detail("getProxyActivity Failed, Exception: " + e);
            return activity;
        }
    }

    /**
     * Returns null when the plugin is off, unlike getOriginResources, which returns the host
     * resources.
     */
    public Resources getResources(){
        if (usePlugin){
            return pluginManager.getResources();
        } else {
            return null;
        }
    }

    /**
     * Without the plugin, the theme passed in is returned as is.
     */
    public Resources.Theme getTheme(Resources.Theme theme){
        if (usePlugin){
            return pluginManager.getTheme(theme);
        }
        return theme;
    }

    public Typeface getTypeface(){
        if (usePlugin){
            return pluginManager.getTypeface();
        } else {
            return null;
        }
    }

    /**
     * Acts only in plugin mode; it does not set this proxy's resources field.
     */
    public void  init(Context context,Resources resources){
        if (usePlugin){
            pluginManager.initResource(context,resources);
        }
    }

    public void loadSounds(){
        if (usePlugin) {
            // Sounds are loaded from the skin manager's asset manager; there is no fallback when
            // the plugin is off.
            pluginManager.loadSounds(pluginManager.getSkinManager().getAssetManager());
        }
    }

    public View onCreatedViewGroup(Context context, int layoutId, ViewGroup viewGroup, boolean flag) {
        if (usePlugin) {
            return pluginManager.onCreatedViewGroup(context, layoutId, viewGroup, flag);
        } else {
            // Plain inflation; flag is the attachToRoot argument.
            return LayoutInflater.from(context).inflate(layoutId, viewGroup, flag);
        }
    }

    /**
     * Without the plugin, sound goes to the SoundBox, which initPlugin initialises.
     */
    public void playSound(int which){
        if (usePlugin){
            pluginManager.playSound(which);
        } else {
            if (soundBox != null) {
                soundBox.playSound(which);
            }
        }
    }

    public PluginHandler registerDynamic(Context context, String serverUrl, String serviceSign, String name, DynamicTextLanguage userlanguage, PluginCallback callback) {
        if (usePlugin){
            return pluginManager.registerDynamic(context,serverUrl,serviceSign,name,userlanguage,callback);
        }
        // Without the plugin, the handler is built locally from this proxy's key and the given
        // server data; the language and callback are not used.
        return new PluginHandler(managerKey,serverUrl,serviceSign,name);
    }

    public synchronized void reset(){
        if (usePlugin){
            pluginManager.reset();
        }
    }

    public void  setDynamicTextSwitch(boolean useDynamicText){
        if (usePlugin){
            pluginManager.setDynamicTextSwitch(useDynamicText);
        }
    }

    /**
     * Exceptions from the plugin are logged rather than thrown.
     */
    public synchronized void setForceShutdownSkin(boolean isShutdown,Context context){
        try {
            if (usePlugin) {
                pluginManager.setForceShutdownSkin(isShutdown, context);
            }
        } catch (Exception e){
            PluginLogger.detail("setForceShutdownSkin, Exception: " + e);
        }
    }

    /**
     * The volume goes either to the plugin or to the local SoundBox, matching where playSound
     * sends sounds.
     */
    public void setPlaySoundVolume(float stream) {
        if (usePlugin){
            pluginManager.setPlaySoundVolume(stream);
        } else {
            if (soundBox != null) {
                soundBox.setPlaySoundVolume(stream);
            }
        }
    }

    public void setPluginLanguage(String plugin, String language, String type){
        if (usePlugin){
            pluginManager.setPluginLanguage(plugin, language, type);
        }
    }

    /**
     * Without the plugin, a ColorStateList is preferred and a plain colour is used otherwise. Only
     * TextView targets are changed, and any exception, such as a missing resource, is logged
     * rather than thrown.
     */
    public void setTextColor(View view, int key){
        try {
            if (usePlugin) {
                pluginManager.getSkinManager().setTextColor(view, key);
            } else {
                ColorStateList colorStateList = resources.getColorStateList(key);
                if (colorStateList != null) {
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(colorStateList);
                    }
                } else {
                    int color = resources.getColor(key);
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(color);
                    }
                }
            }
        } catch (Exception e){
            PluginLogger.logStackTrace(e);
        }
    }

    public void updatePluginLanguage(String game, String plugin, String lang) {

        // prints the caller's stack trace to the log
        try {
            throw new RuntimeException("error");
        } catch (Exception e) {
            e.printStackTrace();
            PluginLogger.d("updatePluginLanguage enter");
        }
        // After the trace, the language update runs only in plugin mode.
        if (usePlugin) {
            PluginLogger.d("updatePluginLanguage:" + lang);

            pluginManager.updatePluginLanguage(game, plugin, lang);
        }
    }

    public void updateResourcesConfig(Configuration configuration, DisplayMetrics displayMetrics){
        if (usePlugin) {
            pluginManager.updateResourcesConfig(configuration, displayMetrics);
        }
    }

    /**
     * Does nothing when the plugin is off.
     */
    public void updateText(PluginHandler pluginHandler, DynamicTextLanguage userlanguage){
        if (usePlugin) {
            pluginManager.updateText(pluginHandler, userlanguage);
        }
    }
}
