/*
 * Keeps one instance per string key and acts as the facade over skin resources (SkinManager),
 * plugin package loading (PluginFile), sound effects (SoundBox) and server-driven text
 * (TextCache). A load starts in initPlugin. It runs the one-time core init, prepares SkinManager
 * with the original Resources, then lets PluginFile load the package asynchronously. Its
 * completion callback switches skinning on or off, upgrades resources, reloads sounds from the
 * resulting AssetManager and fires every queued finish callback on the UI thread. The static
 * setters write global PluginConstant fields, so they affect every instance. The resource and
 * string getters fall back to the original Resources when the skin path fails.
 */
package com.netease.ntunisdk.ngplugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.res.SoundBox;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.core.PluginCore;
import com.netease.ntunisdk.ngplugin.core.PluginFile;
import com.netease.ntunisdk.ngplugin.core.PluginFileCallBack;
import com.netease.ntunisdk.ngplugin.core.PluginInfo;
import com.netease.ntunisdk.ngplugin.core.PluginLanguage;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.skin.ProxyActivity;
import com.netease.ntunisdk.ngplugin.skin.ProxyFragmentActivity;
import com.netease.ntunisdk.ngplugin.skin.SkinActivity;
import com.netease.ntunisdk.ngplugin.skin.SkinManager;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class PluginManager {
    public static final String TAG = "PluginManager";
    public final static String VERSION = "1.6.2";
    public final static String FORCE_SWITCH_SKIN = "force_switch_skin";
    public static final String SDK_NAME = "NGPLUGIN";
    /**
     * Registry of instances by key; nothing in this class removes an entry, so an instance lives
     * for the process once created.
     */
    private static final Map<String, PluginManager> pluginManagerMap = new ConcurrentHashMap<>();
    private final String pluginKey;
    private final PluginFile pluginFile;
    private final SkinManager skinManager;
    private final SoundBox soundBox;
    /**
     * Guards the one-time setup in init(); only reset() clears it, and the next init() then runs
     * TextCache, PluginCore and SoundBox setup again.
     */
    private boolean init = false;
    /**
     * Finish callbacks waiting for a plugin load, shared by every initPlugin call on this
     * instance: if two loads are pending, whichever finishes first fires and removes both
     * callbacks.
     */
    private final CopyOnWriteArrayList<PluginCallback> skinCallbackList;
    /**
     * Last app id accepted by registerDynamic; a repeat of the same id skips registration, and it
     * reaches TextCache.setJfGameId only through the first init() run.
     */
    private String jfGameId;

    private PluginManager(String key) {
        pluginKey = key;
        soundBox = new SoundBox();
        pluginFile = new PluginFile(key);
        skinManager = new SkinManager(key);
        skinCallbackList = new CopyOnWriteArrayList<>();
        // 默认自定义字段为开启状态，如果要关闭，请将本接口设置为false
        setDynamicTextSwitch(true);
    }

    /**
     * Double-checked creation under a lock on the map, so concurrent callers with the same key get
     * one shared instance. On any exception a fresh instance with key "null" is returned; it is
     * not stored in the map, so each failure yields a separate object.
     */
    public static PluginManager getInstance(String key) {
        try {
            if (!pluginManagerMap.containsKey(key)) {
                synchronized (pluginManagerMap) {
                    if (!pluginManagerMap.containsKey(key)) {
                        PluginLogger.d("start create PluginManager");
                        PluginManager pluginManager = new PluginManager(key);
                        pluginManagerMap.put(key, pluginManager);
                    }
                }
            }
            return pluginManagerMap.get(key);
        } catch (Exception e) {
            PluginLogger.d("get PluginManager，return null PluginManager");
            PluginLogger.logStackTrace(e);
            return new PluginManager("null");
        }
    }

    private static void callAllSkinCallback(Activity activity, CopyOnWriteArrayList<PluginCallback> pluginCallbackList) {
        // Posts to the UI thread, so finish callbacks run there even when the load completes on
        // another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The CopyOnWriteArrayList iterator walks a snapshot, so callbacks added while
                // these run are not called in this pass.
                for (PluginCallback pluginCallback : pluginCallbackList) {
                    if (pluginCallback != null) {
                        pluginCallback.onFinish();
                    }
                }
                // The clear takes its own snapshot, so it also removes any callback added while
                // the loop above was running, without calling it.
                clearSkinCallbackList(pluginCallbackList);
            }
        });
    }

    /**
     * Removing inside the loop is allowed because the iterator reads a snapshot; remove(Object)
     * drops one matching entry per pass, so a callback added twice is removed by its two snapshot
     * entries.
     */
    private static void clearSkinCallbackList(CopyOnWriteArrayList<PluginCallback> pluginCallbackList) {
        for (PluginCallback pluginCallback : pluginCallbackList) {
            pluginCallbackList.remove(pluginCallback);
        }
    }

    public static void setDynamicTextAppMode(int mode) {
        // Only modes 1 and 2 are stored; any other value leaves the previous mode in place. The
        // mode ends up in registerDynamic's request as app_mode.
        if (mode == 1 || mode == 2) {
            PluginConstant.TEXT_APP_MODE = mode;
        }
    }

    public static void setTextServerFlag(String flag) {
        // Delegates with a null Context, which TextCache.registerAll then receives.
        setTextServerFlag(null, flag);
    }

    public static void setTextServerFlag(Context context, String flag) {
        // A null or empty flag is ignored; otherwise the global flag changes and every TextCache
        // registration is refreshed under it.
        if (!TextUtils.isEmpty(flag)) {
            PluginConstant.TEXT_SERVER_FLAG = flag;
            TextCache.getInstance().registerAll(context);
        }
    }

    public static void setPublishArea(int region) {
        PluginConstant.PUBLISH_AREA = region;
    }

    public static void updateConfig(JSONObject config) {
        // A host containing "-os" sets the text server flag to "1" and any other non-empty host
        // sets "0"; a missing or empty host leaves the flag unchanged. Unlike setTextServerFlag,
        // no re-registration follows.
        String host_now = config.optString("host");
        if (!TextUtils.isEmpty(host_now)) {
            if (!host_now.contains("-os")) {
                PluginConstant.TEXT_SERVER_FLAG = "0";
            } else {
                PluginConstant.TEXT_SERVER_FLAG = "1";
            }
        }
    }

    private PluginFile getPluginFile() {
        return pluginFile;
    }

    private void init(Context appContext) {
        // Setup order is TextCache config, then the app id, then PluginCore, then sounds; repeated
        // calls only log until reset() clears the flag.
        if (!init) {
            PluginLogger.d("PluginManagerfirst create, init the PluginManager");
//            自定义文案
            TextCache.getInstance().initConfig(appContext);
            TextCache.getInstance().setJfGameId(jfGameId);
            PluginCore.init(appContext);
//            音效
            if (soundBox != null) {
                soundBox.init(appContext);
            }
            init = true;
        } else {
            PluginLogger.d("PluginManager has been init and will not be initialized again");
        }
    }

    /**
     * 以下部分为换肤部分通用接口
     */
    public void initPlugin(final Activity activity, Resources originResources, String pluginPath, SkinCheckInfo skinCheckInfo, final PluginCallback callback) {
        // An empty path turns skinning off and still prepares SkinManager and the typeface from
        // the original Resources. Its callback is taken off the shared list and called directly on
        // the calling thread, while other pending callbacks stay queued. Any exception is logged
        // and swallowed, and a callback already queued then stays in the list.
        try {
            PluginLogger.d("start initPlugin");
            PluginLogger.d("Plugin file path：" + pluginPath);
//            初始化核心模块和声音模块
            init(activity);
//            设置皮肤切换结束回调，注意，skinCallbackList是整个PluginManager管理的变量
            if (callback != null) {
                skinCallbackList.add(callback);
            }
//            插件路径为空时不加载插件，直接回调
            if (pluginPath == null || TextUtils.isEmpty(pluginPath)) {
                PluginLogger.d("the plugin of path id null or empty string");
                skinManager.setApplySkin(false);
                skinManager.init(activity, originResources);
                skinManager.initTypeface();
                if (callback != null) {
                    skinCallbackList.remove(callback);
                    callback.onFinish();
                }
                return;
            }
            // SkinManager must hold the original Resources before the plugin callback calls
            // upgradeResource.
            skinManager.init(activity, originResources);
            skinManager.initTypeface();
//            加载插件文件
            pluginFile.init(activity, pluginPath, getPluginLanguage(), skinCheckInfo, new PluginFileCallBack() {
                @Override
                public void onFinish(boolean success, PluginInfo pluginInfo) {
                    PluginLogger.d("plugin loading success: " + success);
                    // The skin flag follows the load result, but upgradeResource and the sound
                    // reload run on failure as well, with whatever PluginInfo was delivered.
                    skinManager.setApplySkin(success);
                    skinManager.upgradeResource(activity, pluginInfo);
                    // Sounds are reloaded from SkinManager's AssetManager after the upgrade, so
                    // they come from the plugin assets when the load changed them.
                    soundBox.loadSounds(skinManager.getAssetManager());
                    PluginManager.callAllSkinCallback(activity, skinCallbackList);
                }
            });

        } catch (Exception e) {
            PluginLogger.d("init plugin failed");
            PluginLogger.logStackTrace(e);
        }
    }


    /**
     * Same flow as the other initPlugin, with targetPath passed on to PluginFile. SkinManager is
     * prepared before the empty-path check, and initTypeface is not called on either path.
     */
    public void initPlugin(final Activity activity, Resources originResources, String targetPath, String pluginPath, SkinCheckInfo skinCheckInfo, final PluginCallback callback) {
        try {
            PluginLogger.d("start initPlugin");
            PluginLogger.d("Plugin file path：" + pluginPath + "Package file path：" + targetPath);
//            初始化核心模块和声音模块
            init(activity);
            // 初始化换肤部分所需的资源
            skinManager.init(activity, originResources);
//            设置皮肤切换结束回调，注意，skinCallbackList是整个PluginManager管理的变量
            if (callback != null) {
                skinCallbackList.add(callback);
            }
//            插件路径为空时不加载插件，直接回调
            if (pluginPath == null || TextUtils.isEmpty(pluginPath)) {
                PluginLogger.d("the plugin of path id null or empty string");
                skinManager.setApplySkin(false);
                if (callback != null) {
                    skinCallbackList.remove(callback);
                    callback.onFinish();
                }
                return;
            }
//            加载插件文件
            pluginFile.init(activity, pluginPath, targetPath, getPluginLanguage(), skinCheckInfo, new PluginFileCallBack() {
                @Override
                public void onFinish(boolean success, PluginInfo pluginInfo) {
                    PluginLogger.d("plugin loading success: " + success);
                    skinManager.setApplySkin(success);
                    skinManager.upgradeResource(activity, pluginInfo);
                    soundBox.loadSounds(skinManager.getAssetManager());
                    PluginManager.callAllSkinCallback(activity, skinCallbackList);
                }
            });

        } catch (Exception e) {
            PluginLogger.d("init plugin failed");
            PluginLogger.logStackTrace(e);
        }
    }

    public void initResource(Context context, Resources originResources) {
        // Only prepares SkinManager; it neither runs the core init nor loads a plugin.
        skinManager.init(context, originResources);
    }

    public synchronized void reset() {
        // Forces the next init() to run its setup again and turns skinning off; queued callbacks
        // and the stored app id are kept.
        init = false;
        skinManager.setApplySkin(false);
    }

    public void setPluginLanguage(String pluginLanguage, String pluginRegion, String textValue) {
        // Stores the language for later loads, where getPluginLanguage hands it to
        // PluginFile.init; updatePluginLanguage is the path that calls SkinManager.updateLanguage.
        skinManager.setPluginLanguage(new PluginLanguage(pluginLanguage, pluginRegion, textValue));
    }

    private PluginLanguage getPluginLanguage() {
        return skinManager.getPluginLanguage();
    }

    /**
     * 以下部分为声音部分
     */
    public SoundBox getSoundBox() {
        return soundBox;
    }

    /**
     * init sound module status
     */
    public void initSoundBox(Context context) {
        soundBox.init(context);
    }

    /**
     * load sound resource
     */
    public void loadSoundBox() {
        // Sounds come from SkinManager's current AssetManager, which points at plugin assets once
        // a load has upgraded resources.
        if (skinManager != null && soundBox != null) {
            soundBox.loadSounds(skinManager.getAssetManager());
        }
    }

    public boolean getApplySkin() {
        return skinManager.getApplySkin();
    }


    /**
     * 以下部分为自定义字段部分
     */
    public synchronized boolean getDynamicTextSwitch() {
        return skinManager.getDynamicTextSwitch();
    }

    public void setDynamicTextSwitch(boolean status) {
        // Called from the constructor with true, so dynamic text is on unless switched off later.
        skinManager.enableDynamicText(status);
    }

    /**
     * 动态文案配置
     *
     * @param context  上下文Context
     * @param project  动态文案项目平台
     * @param cv       动态文案项目客户端版本 cv
     * @param jfGameId 游戏在jf后台id
     * @param language 游戏中修改的语言 Language；
     * @param callback 回调
     * @return PluginHandler
     */
    public PluginHandler registerDynamic(Context context, String project, String cv, String jfGameId, DynamicTextLanguage language, PluginCallback callback) {
        // All of project, cv and jfGameId must be non-empty, and a request is sent only when
        // jfGameId differs from the last accepted one. The same id with a new project or cv sends
        // nothing but still returns a handler. A null language throws at the first log line; it is
        // caught, and a handler is returned with nothing registered.
        try {
            PluginLogger.detail("registerDynamic Text");
            PluginLogger.detail("the module init status: " + "language: " + language.getLanguage() + " region: " + language.getRegion());
            if (!TextUtils.isEmpty(project) && !TextUtils.isEmpty(cv) && !TextUtils.isEmpty(jfGameId)) {
                if (TextUtils.isEmpty(this.jfGameId) || !jfGameId.equals(this.jfGameId)) {
                    this.jfGameId = jfGameId;
                    PluginLogger.detail("the module init status: " + "language: " + language.getLanguage() + " region: " + language.getRegion());
                    PluginLogger.detail("start register dynamic text, project:" + project + " version: " + cv + " appId: " + jfGameId);
                    init(context);
//            生成访问地址
                    String getUrl = PluginConstant.TEXT_SERVER_REGION + project + "&cv=" + cv + "&cp=a&app_id=" + jfGameId + "&app_mode=" + PluginConstant.TEXT_APP_MODE;
                    TextCache.getInstance().register(context, true, getUrl, language.getTextValue(), callback);
                }
            } else {
                PluginLogger.detail("There are nulls in the three configuration parameters, dynamic register  failed");
            }
            // The handler carries the same key values, and updateText uses its url key to find
            // this registration.
            return new PluginHandler(pluginKey, project, cv, jfGameId);
        } catch (Exception e) {
            PluginLogger.d("dynamic text register failed ");
            PluginLogger.logStackTrace(e);
            return new PluginHandler(pluginKey, project, cv, jfGameId);
        }
    }

    public void updateText(PluginHandler pluginHandler, DynamicTextLanguage language) {
        try {
            PluginLogger.d("dynamic text start updateText, Language : " + language.getTextValue());
            // A null handler is skipped without error, and failures are logged and swallowed.
            if (pluginHandler != null) {
                TextCache.getInstance().updateRegion(pluginHandler.getUrlKey(), language.getTextValue());
            }
        } catch (Exception e) {
            PluginLogger.d("dynamic text updateText Failed");
            PluginLogger.logStackTrace(e);
        }
    }
    
    /** 以下部分为Skin的方法 **/
    public String getString(Context originContext, int resId) {
        try {
            // Reads from SkinManager's current Resources when they exist. Otherwise, and after any
            // failure there, it reads from the original Context; an empty string is returned only
            // when both fail.
            if (skinManager == null || skinManager.getResources() == null) {
                return originContext.getString(resId);
            } else {
                return skinManager.getResources().getString(resId);
            }
        } catch (Exception e) {
            PluginLogger.d("PluginManager getString failed");
            PluginLogger.logStackTrace(e);
            try {
                return originContext.getString(resId);
            } catch (Exception ex) {
                PluginLogger.d("PluginManger getOriginString failed");
                PluginLogger.logStackTrace(ex);
                return "";
            }
        }
    }

    public String getString(Context originContext, String key) {
        try {
            // Lookup by name goes only through SkinManager; there is no Context fallback, and a
            // failure returns an empty string.
            String string = skinManager.getString(key);
            return string;
        } catch (Exception e) {
            PluginLogger.d("PluginManger getString for string name");
            PluginLogger.logStackTrace(e);
            return "";
        }
    }

    public String getString(Context originContext, int resId, Object... formatArgs) {
        try {
            // Same fallback order as the id-only overload, with the format arguments applied by
            // whichever Resources answers.
            if (skinManager == null || skinManager.getResources() == null) {
                return originContext.getString(resId, formatArgs);
            } else {
                return skinManager.getResources().getString(resId, formatArgs);
            }
        } catch (Exception e) {
            PluginLogger.d("PluginManger getString for id and format string");
            PluginLogger.logStackTrace(e);
            try {
                return originContext.getString(resId, formatArgs);
            } catch (Exception ex) {
                PluginLogger.d("PluginManger getOriginString for id and format string");
                PluginLogger.logStackTrace(ex);
                return "";
            }
        }
    }

    public View onCreatedViewGroup(Context activity, int resource, ViewGroup root, boolean attachToRoot) {
        try {
            PluginLogger.d("start onCreatedViewGroup");
            LayoutInflater layoutInflater = null;
            if (activity != null) {
                // Hooking a clone leaves the Context's own inflater untouched; the hook ties views
                // inflated here to this instance's key.
                layoutInflater = LayoutInflater.from(activity).cloneInContext(activity);
                SkinUtils.hookLayoutInflater(layoutInflater, pluginKey);
            }
            View realViewGroup = null;
            if (layoutInflater != null) {
                realViewGroup = layoutInflater.inflate(resource, root, attachToRoot);
            } else {
                realViewGroup = LayoutInflater.from(activity).cloneInContext(activity).inflate(resource, root, attachToRoot);
            }
            return realViewGroup;
        } catch (Exception e) {
            PluginLogger.d("onCreatedViewGroup failed, return origin viewGroup");
            PluginLogger.logStackTrace(e);
            // Fallback inflation uses a plain, unhooked inflater, so views created here do not
            // take skin resources.
            return LayoutInflater.from(activity).inflate(resource, root, attachToRoot);
        }
    }

    /**
     * 该方法用于手动更新Language
     *
     * @param pluginLanguage 语言
     * @param pluginRegion   地区
     * @param textValue      文案语言值
     */
    public void updatePluginLanguage(String pluginLanguage, String pluginRegion, String textValue) {
        try {
            // Unlike setPluginLanguage, this passes the language straight to
            // SkinManager.updateLanguage; failures are logged and swallowed.
            skinManager.updateLanguage(new PluginLanguage(pluginLanguage, pluginRegion, textValue));
        } catch (Exception e) {
            PluginLogger.d("updatePluginLanguage failed");
            PluginLogger.logStackTrace(e);
        }
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public Typeface getTypeface() {
        return skinManager.getTypeface();
    }

    /**
     * 获得皮肤包中id
     */
    public int getId(int resId) {
        return skinManager.getId(resId);
    }

    /**
     * 通过String获取皮肤包中的id
     *
     * @param name    String 要获取的id名
     * @param defType String 资源类型
     * @return id
     */
    public int getId(String name, String defType) {
        return skinManager.getId(name, defType);
    }

    /**
     * 获得初始Resources的Assets
     *
     * @return Assets
     */
    public AssetManager getOriginAssets() {
        // Assets of the Resources given at init time, not the skin's.
        return skinManager.getOriginResources().getAssets();
    }

    /**
     * 获得初始Resources
     *
     * @return Resources
     */
    public Resources getOriginResources() {
        return skinManager.getOriginResources();
    }

    /**
     * 获得皮肤Resources
     *
     * @return skinResources
     */
    public Resources getSkinResources() {
        return skinManager.getSkinResources();
    }

    /**
     * 获得当前Resources
     *
     * @return Resources
     */
    public Resources getResources() {
        return skinManager.getResources();
    }

    public Resources.Theme getTheme(Resources.Theme orginTheme) {
        return skinManager.getTheme(orginTheme);
    }


    /**
     * 该方法为强制关闭换肤方法
     *
     * @param force   皮肤开关
     * @param context 上下文Context
     */
    public void setForceShutdownSkin(boolean force, Context context) {
        skinManager.setForceShutdownSkin(force, context);
    }

    public void updateResourcesConfig(Configuration newConfig, DisplayMetrics metrics) {
        skinManager.updateResourcesConfig(newConfig, metrics);
    }

    /**
     * 以下部分为公共方法
     */
    public AssetManager getAssetManager() {
        return skinManager.getAssetManager();
    }

    public int getDimensionPixelOffset(String key) {
        return skinManager.getDimensionPixelOffset(key);
    }

    public int getDimensionPixelOffset(int resId) {
        // Unlike the String overload, which goes through SkinManager, this reads from the original
        // Resources.
        return skinManager.getOriginResources().getDimensionPixelOffset(resId);
    }

    public void playSound(int soundType) {
        soundBox.playSound(soundType);
    }

    public void loadSounds(AssetManager assetManager) {
        soundBox.loadSounds(assetManager);
    }

    /**
     * set SoundBox play sound volume
     */
    public void setPlaySoundVolume(float volume) {
        soundBox.setPlaySoundVolume(volume);
    }

    /**
     * acquire proxy activity
     */
    public Activity getProxyActivity(String resourcePath, Activity activity) {
        // An activity that already handles skinning itself is returned as is: a SkinActivity, a
        // proxy, or an AppCompatActivity from androidx (checked first) or the support library. A
        // missing class is caught and logged, and the next check runs. Other activities are
        // wrapped in a new ProxyActivity only while skinning is applied; otherwise the original is
        // returned.
        if (activity instanceof SkinActivity) {
            return activity;
        }
        if (activity instanceof ProxyActivity || activity instanceof ProxyFragmentActivity) {
            return activity;
        }
        try {
            Class<?> appCompatClass = Class.forName("androidx.appcompat.app.AppCompatActivity");
            if (appCompatClass.isAssignableFrom(activity.getClass())) {
                return activity;
            }
        } catch (Exception e) {
            PluginLogger.detail("android AppCompatActivity is not allowed to skin like this");
        }
        try {
            Class<?> appCompatClass = Class.forName("android.support.v7.app.AppCompatActivity");
            if (appCompatClass.isAssignableFrom(activity.getClass())) {
                return activity;
            }
        } catch (Exception e) {
            PluginLogger.detail("support AppCompatActivity is not allowed to skin like this");
        }
        if (getApplySkin()) {
            ProxyActivity proxyActivity = new ProxyActivity(resourcePath, activity);
            return proxyActivity;
        } else {
            return activity;
        }
    }

}
