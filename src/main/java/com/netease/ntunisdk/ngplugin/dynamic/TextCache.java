/*
 * Keeps a process-wide registry of downloadable text packs, recording for each URL key whether it
 * is enabled and which language tag to parse. register stores the entry and, when the server flag
 * and URL allow, queues a background fetch. The fetch sets up HttpDns, compares the remote hash
 * with the one saved in SharedPreferences, downloads when it differs, and parses the cached file
 * for the key's language. Each download outcome goes through the internal callback, which replaces
 * the key's entry with a TextInput built from the success flag, so isEnable reports the last load.
 * initConfig must run first because it sets the cache folder and the preferences that hash lookups
 * use.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.httpdns.HttpDns;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * There is one instance per process, reached through getInstance. The maps are concurrent because
 * pool threads write them while other threads read isEnable.
 */
public class TextCache {
    private static final String TAG = "TextCache";

    private String jfGameId;
    private SharedPreferences sp = null;
    private String dynamicPath = "";
    public ConcurrentHashMap<String, String> textHashMap = new ConcurrentHashMap<>();
    /**
     * Enable state for each URL key. register seeds it, and both the download callback and disable
     * overwrite it.
     */
    private final ConcurrentHashMap<String, TextInput> tagHashMap = new ConcurrentHashMap<>();
    /**
     * Language tag for each URL key, used when parsing a cached pack.
     */
    private final ConcurrentHashMap<String, String> regionHashMap = new ConcurrentHashMap<>();
    /**
     * allowCoreThreadTimeOut lets idle core threads end after 3 seconds. Because the queue is
     * unbounded, the pool stays at its 5 core threads and further fetches wait in the queue.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 10, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final Callback callback;

    /**
     * Called on the pool thread after each download attempt, with the full URL and the final load
     * result.
     */
    public interface Callback {
        void onFinish(String url, boolean success, PluginCallback pluginCallback);
    }

    private static volatile TextCache instance;

    /**
     * Double-checked locking on a volatile field, so the constructor runs at most once.
     */
    public static TextCache getInstance() {
        if (instance == null) {
            synchronized (TextCache.class) {
                if (instance == null) {
                    instance = new TextCache();
                }
            }
        }
        return instance;
    }

    private TextCache() {
        executor.allowCoreThreadTimeOut(true);
        callback = new Callback() {
            @Override
            public void onFinish(String url, boolean success, PluginCallback pluginCallback) {
                // Removing the server prefix turns the full URL back into the urlKey that register
                // stored, so isEnable sees this result.
                tagHashMap.put(url.replace(DynamicTextUtils.getServerUrl(), ""), new TextInput(success));
                PluginLogger.detail(TAG + " TextCache init success: " + success + " switchHashMap put url: " + url);
                if (pluginCallback != null) {
                    pluginCallback.onFinish();
                }
            }
        };
    }

    private static int getPublish() {
        int publish = -1;
        try {
            int serverFlag = Integer.parseInt(PluginConstant.TEXT_SERVER_FLAG.trim());
            if (serverFlag == -1) {
                return -1;
            } else if (serverFlag == 0 || serverFlag == 8 || serverFlag == 10 || serverFlag == 11) {
                publish = 0;
            } else {
                publish = 1;
            }
        } catch (Exception ignored) {
        }
        return publish;
    }

    public void removeAllTextFile(Context context) {
        // Deletes the same folder that initConfig creates, including every cached pack. The hashes
        // saved in preferences are left untouched.
        boolean deleteDone = DynamicTextUtils.deleteDirectory(new File(context.getFilesDir().getAbsolutePath() + File.separator + "ngplugin"));
        PluginLogger.detail(TAG + " removeAllTextFile result: " + deleteDone);
    }

    public void initConfig(Context context) {
        // Cached packs are stored under the app's private files directory, with each file named by
        // its hash.
        dynamicPath = context.getFilesDir().getAbsolutePath() + File.separator + "ngplugin";
        File dir = new File(dynamicPath);
        if (!dir.exists()) {
            boolean dirCreateFlag = dir.mkdirs();
            if (dirCreateFlag) {
                PluginLogger.detail(TAG + " dynamic text folder created successfully: " + dir);
            } else {
                PluginLogger.detail(TAG + " dynamic text folder creation failed: " + dir);
            }
        }
        // Hashes are saved under the key urlKey + "hash" in this preferences file. Until this
        // runs, loadLocalHash returns an empty string and fetchLocalHash does nothing.
        sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);

        PluginLogger.d(TAG + " init the dynamic text configuration");
    }

    public void register(boolean currentProjectResEnable, String urlKey, String region, PluginCallback pluginCallback){
        // Passes a null context, which fetchRemoteLanguage forwards to HttpDns.
        register(null, currentProjectResEnable, urlKey, region, pluginCallback);
    }
    public void register(Context context, boolean currentProjectResEnable, String urlKey, String tag, PluginCallback pluginCallback) {
        PluginLogger.detail(TAG + " register enable: " + currentProjectResEnable + " switchHashMap put urlKey: " + urlKey);
        // Seeds the entry with the caller's flag and callback before any download, so isEnable can
        // answer right away. The download callback later overwrites it.
        tagHashMap.put(urlKey, new TextInput(currentProjectResEnable, pluginCallback));
        // The tag "pt-br" is stored as "pt-pt"; updateRegionValue applies the same mapping.
        if (tag.equals("pt-br")) {
            regionHashMap.put(urlKey, "pt-pt");
        } else {
            regionHashMap.put(urlKey, tag);
        }

        // The entry stays registered even when no fetch runs. If the flag is "-1", the server URL
        // is empty or the key is empty, the method returns here and pluginCallback is never
        // called.
        if (PluginConstant.TEXT_SERVER_FLAG.equals("-1") || TextUtils.isEmpty(DynamicTextUtils.getServerUrl()) || TextUtils.isEmpty(urlKey)) {
            return;
        }
        final String url = DynamicTextUtils.getServerUrl() + urlKey;
        // The network work runs on the pool, so register returns before the download finishes.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                fetchRemoteLanguage(context, url, tag, pluginCallback);
            }
        });
    }

    private void fetchRemoteLanguage(Context context, String url, String tag, PluginCallback pluginCallback){
        int publishArea = PluginConstant.PUBLISH_AREA;
        // HttpDns receives a null context whenever the publish area is -1.
        HttpDns.getInstance().init(publishArea == -1 ? null : context,
                jfGameId, publishArea, PluginConstant.TEXT_APP_MODE == 1);
        PluginLogger.detail(TAG + " The downloaded url is " + url + "The current language type is " + tag);
        download(url, pluginCallback);
    }

    public void setJfGameId(String jfGameId) {
        this.jfGameId = jfGameId;
    }

    public void registerAll (){
        registerAll(null);
    }
    /**
     * Re-fetches every key that has a stored language, without a PluginCallback. Unlike register,
     * it does not check the server flag or whether the server URL is empty.
     */
    public void registerAll(final Context context) {
        for (Map.Entry<String, String> entry : regionHashMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            final String urlKey = entry.getKey();
            final String tag = entry.getValue();
            if (!TextUtils.isEmpty(urlKey) && !TextUtils.isEmpty(tag)) {
                final String url = DynamicTextUtils.getServerUrl() + urlKey;
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        fetchRemoteLanguage(context, url, tag, null);
                    }
                });
            }
        }
    }


    /**
     * Switches a key's language and re-parses the currently cached pack on the caller's thread,
     * without downloading anything.
     */
    public void updateRegion(String urlKey, String tag) {
        PluginLogger.d(TAG + " The language is reset. the latest language type is  " + tag);
        updateRegionValue(urlKey, tag);
        updateTextHashMap(urlKey);
    }

    private void updateTextHashMap(String urlKey) {
        String currentTag = regionHashMap.get(urlKey);
        // The stored hash also serves as the cached file's name inside dynamicPath.
        String fileName = loadLocalHash(urlKey);
        loadDynamicText(fileName, currentTag);

        PluginLogger.detail(TAG + " The text is dynamically executed to update the HashMap. The current language is" + currentTag);
    }

    public void disable(String urlKey) {
        tagHashMap.put(urlKey, new TextInput(false));
    }

    /**
     * Example: with stored hash "a" and a remote reply of ["b", path], this downloads and parses
     * b, and saves "b" only if the parse succeeds. With a reply of ["a", path], it parses the
     * cached "a" file instead. A reply with fewer than two entries reports failure and leaves the
     * cache alone.
     */
    private void download(final String url, final PluginCallback pluginCallback) {
        boolean loading = false;
        String fileName = loadLocalHash(url);
        try {
            List<String> downloads = DynamicTextUtils.loadRemoteHash(url);
            if (downloads.size() < 2) {
                if (callback != null) {
                    callback.onFinish(url, false, pluginCallback);
                }
                return;
            }
            final String newHash = downloads.get(0);
            final String newPath = downloads.get(1);

            boolean isNewLanguageFile = !TextUtils.isEmpty(newHash) && !newHash.equals(fileName);
            if (isNewLanguageFile) {
                // 重新下载
                PluginLogger.detail(TAG + " hash changed. reset download Url as: " + url);
                loading = downloadAndLoading(url, newPath, newHash, fileName);
                PluginLogger.detail(TAG + " the hash is changed. and the result of re-downloading is: " + loading);
            } else {
                // 使用原语言包
                PluginLogger.detail(TAG + " The hash does not change. the original cache file is used");
                loading = flushText(newHash, url);
                PluginLogger.detail(TAG + " The hash remains unchanged. and the result of running the original cache file is: " + loading);
            }
            // The retry always re-downloads, even when the hash was unchanged, so a cached file
            // that fails to parse gets replaced.
            boolean needReloading = !loading;
            // 首次加载失败时重新下载并加载一次,无论成功与否都回调结果
            boolean reLoading = false;
            if (needReloading) {
                PluginLogger.d(TAG + " failed to load for the first time. reload " + url);
                reLoading = downloadAndLoading(url, newPath, newHash, fileName);
                PluginLogger.d(TAG + " the first load fails, and the result of the reload is " + reLoading);
            }
            if (callback != null) {
                callback.onFinish(url, loading || reLoading, pluginCallback);
            }
        } catch (Exception e) {
            // 降级到本地
            if (fileName != null && !TextUtils.isEmpty(fileName)) {
                PluginLogger.detail(TAG + " the remote copy fails to load. the hash value exists. and the local cache copy is used");
                loading = getInstance().flushText(fileName, url);
                if (loading) {
                    PluginLogger.detail(TAG + " the remote copy failed to load, but the local cache was used successfully");
                } else {
                    PluginLogger.detail(TAG + " failed to load remote copy, failed to use local cache");
                }
            }
            if (callback != null) {
                callback.onFinish(url, loading, pluginCallback);
            }
        }
    }

    /**
     * The hash is saved only after the file both downloads and parses. A failed attempt therefore
     * keeps the old hash as the fallback for later loads.
     */
    public boolean downloadAndLoading(String url, String newPath, String newHash, String fileName) {
        boolean isSuccess = fetchDynamicText(newPath, newHash, fileName);
        if (isSuccess) {
            isSuccess = flushText(newHash, url);
        }
        if (isSuccess) {
            fetchLocalHash(url, newHash);
        }
        return isSuccess;
    }

    public boolean flushText(String newHash, String url) {
        // Accepts either a full URL or an already-stripped key, because replace leaves a key that
        // lacks the prefix unchanged.
        String urlKey = url.replace(DynamicTextUtils.getServerUrl(), "");
        String language = regionHashMap.get(urlKey);
        // A key with no registered language counts as a load failure.
        if (language != null && !TextUtils.isEmpty(language)) {
            return loadDynamicText(newHash, language);
        } else {
            return false;
        }
    }

    private void updateRegionValue(String urlKey, String tag){
        if (tag.equals("pt-br")) {
            regionHashMap.put(urlKey, "pt-pt");
        } else {
            regionHashMap.put(urlKey, tag);
        }
    }

    public boolean loadDynamicText(String newHash, String language) {
        return DynamicTextUtils.parserCachedFile(language, dynamicPath + File.separator + newHash);
    }

    private boolean fetchDynamicText(String newPath, String newHash, String loadHash) {
        boolean isSuccess = false;
        // Hashes become file names, so a hash containing a path separator or ".." is refused and
        // nothing is written outside dynamicPath.
        if (newHash != null && (newHash.contains("/") || newHash.contains("\\") || newHash.contains(".."))) {
            PluginLogger.d(TAG + " invalid hash value, skip download");
            return false;
        }
        // When a previous hash exists, its file path is passed as the fourth argument; otherwise
        // null is passed.
        if (!TextUtils.isEmpty(loadHash)) {
            isSuccess = DynamicTextUtils.downloadAndUpdateCache(newPath, newHash, dynamicPath + File.separator +
                            newHash, dynamicPath + File.separator + loadHash);
        } else {
            isSuccess = DynamicTextUtils.downloadAndUpdateCache(newPath, newHash, dynamicPath + File.separator +
                    newHash, null);
        }
        return isSuccess;
    }

    public final boolean isEnable(String urlKey) {
        // An empty key or an unregistered key both report disabled.
        if (TextUtils.isEmpty(urlKey)) {
            return false;
        } else if (tagHashMap.get(urlKey) != null) {
            return tagHashMap.get(urlKey).isEnable();
        } else {
            return false;
        }
    }

    public String loadLocalHash(String url) {
        String originString = "";
        if (sp == null || TextUtils.isEmpty(url)) {
            return originString;
        }
        String urlKey = url.replace(DynamicTextUtils.getServerUrl(), "");
        return sp.getString(urlKey + "hash", "");
    }

    private void fetchLocalHash(String url, String newHash) {
        if (sp == null || TextUtils.isEmpty(url)) {
            return;
        }
        String urlKey = url.replace(DynamicTextUtils.getServerUrl(), "");
        sp.edit().putString(urlKey + "hash", newHash).apply();
    }
}
