/*
 * Base activity that swaps in plugin-supplied resources, a plugin theme and a skinned layout
 * inflater when the subclass's PluginHandler gives a plugin key and skinning is on. The key is
 * resolved lazily and cached, and the first lookup that needs the PluginManagerProxy creates it,
 * so framework calls made during super.onCreate still initialise it. Dynamic text counts as active
 * only when the handler registered it, TextCache reports the key enabled and isDynamicTextEnable
 * agrees. In that case onCreate hooks the inflater, and getResources serves plugin resources even
 * with the skin off. Most overrides catch exceptions and return the framework's own value.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.skin.AntiProxyActivity;
import com.netease.ntunisdk.ngplugin.skin.SkinFactory2;
import com.netease.ntunisdk.ngplugin.skin.SkinLayoutInflater;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

/**
 * 基础Activity：通过插件管理器提供皮肤资源、主题和布局加载。
 * 子类需实现 getPluginHandler 提供插件key与动态文本注册信息；
 * 如当前页不需要皮肤，可重写 isApplySkin 并返回false。
 */
public abstract class PluginActivityProxy extends FragmentActivity {
    /**
     * Created lazily by initPluginManager and cleared in onDestroy.
     */
    private PluginManagerProxy pm;

    /**
     * Once the PluginManager class fails to load, this stays false for the activity's lifetime.
     * After that, dynamic text reports off and getLayoutInflater returns the framework inflater.
     */
    private volatile boolean pluginAvailable = true;
    private SkinLayoutInflater skinLayoutInflater;
    private boolean applySkin = true;

    /**
     * Cached result of resolvePluginKey. Null or empty means this activity gets no plugin styling.
     */
    private String pluginKey = null;
    public abstract PluginHandler getPluginHandler();

    private boolean hasDynamicTextEnabled() {
        boolean enable = false;
        try {
             if (pluginAvailable) {
                 PluginHandler pluginHandler = getPluginHandler();
                 // Checks that the plugin manager class can be loaded; if it can't, control goes
                 // to the ClassNotFoundException branch.
                 Class.forName("com.netease.ntunisdk.ngplugin.PluginManager");
                 if (pluginHandler != null && pluginHandler.isDynamicRegister()) {
                     boolean tagEnable = TextCache.getInstance().isEnable(pluginHandler.getUrlKey());
                     return isDynamicTextEnable() && tagEnable;
                 }
             }
        } catch (ClassNotFoundException e) {
            PluginLogger.detail("PluginActivityProxy: getDynamicEnable ClassNotFoundException");
            PluginLogger.logStackTrace(e);
            pluginAvailable = false;
        } catch (Exception ignored) {
        }
        return enable;
    }

    /**
     * Turning the skin off clears the cached key on the next call. An empty key is asked from the
     * handler again on every call until one is returned.
     */
    private synchronized String resolvePluginKey() {
        if (!isApplySkin()) {
            pluginKey = null;
            return null;
        }
        if (!TextUtils.isEmpty(pluginKey)) {
            return pluginKey;
        }

        if (getPluginHandler() != null) {
            pluginKey = getPluginHandler().getPluginKey();
        }

        return pluginKey;
    }

    private LayoutInflater createSkinInflater() {
        // Depends on pluginKey having been resolved by an earlier call; until then the framework
        // inflater is returned. One SkinLayoutInflater is built per activity and then reused.
        if (!TextUtils.isEmpty(pluginKey)) {
            initPluginManager();

            LayoutInflater layoutInflater = super.getLayoutInflater();
            if (skinLayoutInflater == null) {
                skinLayoutInflater = new SkinLayoutInflater(layoutInflater, this, pluginKey);
                SkinFactory2 skinFactory = new SkinFactory2(pluginKey);
                skinLayoutInflater.setFactory2(skinFactory);
            }

            return skinLayoutInflater.getSelf();
        } else {
            return super.getLayoutInflater();
        }
    }

    private void initPluginManager() {
        if (pm == null) {
            // Resolves the key itself, so it can be the first call made, as it is in findViewById.
            pluginKey = resolvePluginKey();
            if (!TextUtils.isEmpty(pluginKey)) {
                pm = PluginManagerProxy.getInstance(pluginKey);
                // Uses super's resources rather than the overridden getResources, which would call
                // back into this method while pm is still null.
                pm.init(this, super.getResources());
                pm.updateResourcesConfig(super.getResources().getConfiguration(), super.getResources().getDisplayMetrics());
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            pluginKey = resolvePluginKey();
            if (!TextUtils.isEmpty(pluginKey)) {
                initPluginManager();
                // 只有在开启动态文本的情况下才会 Hook LayoutInflater
                if (hasDynamicTextEnabled()) {
                    SkinUtils.hookLayoutInflater(this, pluginKey);
                }
            }
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: onCreate Failed");
            PluginLogger.logStackTrace(e);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (pm != null) {
            pm = null;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        try {
            super.setContentView(layoutResID);
        } catch (InflateException e) {
            // 布局解析失败时强制关闭皮肤
            PluginManagerProxy pm = this.pm;
            if (pm != null) {
                pm.setForceShutdownSkin(true, this);
            }
        }
    }

    @Override
    public Object getSystemService(String name) {
        Object ret = super.getSystemService(name);

        // Any LayoutInflater requested through the service name is swapped for the skinned one, so
        // LayoutInflater.from(this) also receives it.
        if (ret instanceof LayoutInflater) {
            try {
                ret = createSkinInflater();
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public LayoutInflater getLayoutInflater() {
        try {
            if (pluginAvailable) {
                return createSkinInflater();
            } else {
                return super.getLayoutInflater();
            }
        } catch (Exception e) {
            if (e instanceof ClassNotFoundException) {
                PluginLogger.detail("PluginActivityProxy: getLayoutInflater ClassNotFoundException");
                PluginLogger.logStackTrace(e);
                pluginAvailable = false;
                return super.getLayoutInflater();
            }
            PluginLogger.detail("PluginActivityProxy: getLayoutInflater Exception: " + e);
            PluginLogger.logStackTrace(e);
            return super.getLayoutInflater();
        }
    }

    public Resources getResources() {
        try {
            pluginKey = resolvePluginKey();
            if (!TextUtils.isEmpty(pluginKey)) {
                initPluginManager();
                // Plugin resources are used when dynamic text or the skin is active. Otherwise, or
                // when pm returns no Resources, the framework resources are used.
                if (hasDynamicTextEnabled() || pm.getApplySkin()) {
                    Resources r = pm.getResources();
                    if (r != null) {
                        return r;
                    }
                }
            }
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: getResources Failed");
            PluginLogger.logStackTrace(e);
        }
        return super.getResources();
    }

    public Resources.Theme getTheme() {
        try {
            pluginKey = resolvePluginKey();
            if (!TextUtils.isEmpty(pluginKey)) {
                initPluginManager();
                // A null plugin theme falls back to the framework theme passed in here.
                Resources.Theme theme = pm.getTheme(super.getTheme());
                if (theme != null) {
                    return theme;
                }
            }
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: getTheme Failed");
            PluginLogger.logStackTrace(e);
        }
        return super.getTheme();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        try {
            initPluginManager();

            this.pluginKey = resolvePluginKey();
            if (!TextUtils.isEmpty(pluginKey)) {
                // Only ids whose top byte is 0x7E or higher are remapped; for example, 0x7F0A0012
                // >> 24 is 0x7F. Ids at 0x80000000 and above shift to negative values and are
                // excluded. A view found directly is returned as is; otherwise pm.getId maps the
                // id first.
                if ((id >> 24) >= 0x7E && pm.getApplySkin()) {
                    T v = super.findViewById(id);
                    if (v != null) {
                        return v;
                    }

                    View view = super.findViewById(pm.getId(id));
                    // Views inside a RelativeLayout have their layout params updated by SkinUtils
                    // for this key before being returned.
                    if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        SkinUtils.updateRelativeLayoutLayoutParams(view, pluginKey);
                    }
                    return (T)view;
                }

            }
        } catch (Exception e) {
            PluginLogger.detail("SkinActivity findViewById failed");
            PluginLogger.logStackTrace(e);
        }
        return super.findViewById(id);
    }

    public boolean forceReset() {
        return true;
    }

    /**
     * These getters return the framework values and bypass the plugin overrides.
     */
    public Resources getOriginResources() {
        return super.getResources();
    }

    public Resources.Theme getOriginTheme() {
        return super.getTheme();
    }

    public LayoutInflater getOriginLayoutInflater() {
        return super.getLayoutInflater();
    }

    public boolean isApplySkin() {
        return applySkin;
    }

    public Activity getOriginActivity() {
        // Bundles the framework theme, resources and inflater with this activity.
        return new AntiProxyActivity(super.getTheme(), super.getResources(), super.getLayoutInflater(), this);
    }

    /**
     * Providing an interface that can control whether the current Activity opens the dynamic file
     */
    public boolean isDynamicTextEnable() {
        return true;
    }

    /**
     * Read by resolvePluginKey. Turning the skin off clears the cached key at the next resource,
     * theme or view lookup.
     */
    public void setApplySkin(boolean applySkin) {
        this.applySkin = applySkin;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Creates the manager if needed so the new configuration reaches the plugin resources,
            // together with the framework display metrics.
            initPluginManager();
            if (pm != null) {
                pm.updateResourcesConfig(newConfig, super.getResources().getDisplayMetrics());
            }
        } catch (Exception e) {
            PluginLogger.detail("PluginActivityProxy: onConfigurationChanged Failed");
            PluginLogger.logStackTrace(e);
        }
    }
}
