/*
 * Loads a skin package on a background task and reports the result through a PluginFileCallBack.
 * The worker unzips the package from a file path or from the app's assets and parses it via
 * PluginCore. It accepts the package only if checkPluginFile passes and the force-shutdown switch
 * is off. The last result and file name are cached, so a repeat init with the same name answers at
 * once from memory, while a new name or a missing cached PluginInfo starts a fresh load.
 * PluginCore.init must have run first.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.utils.PluginFileUtils;
import com.netease.ntunisdk.ngplugin.utils.SkinUtils;

import java.io.File;

public class PluginFile {
    private final String packageName;
    private final String pluginKey;
    /**
     * Name of the package last loaded or being loaded; "" forces the next init to reload.
     */
    private String pluginName;
    private PluginInfo mPluginInfo;
    /**
     * True only when the last load reported success with a non-null PluginInfo.
     */
    private boolean isLoadPluginOK = false;

    public PluginFile(String pluginKey) {
        this.pluginKey = pluginKey;
        this.packageName = "";
        pluginName = "";
    }

    /**
     * Passes defaultPackageName to the unzip step; otherwise it matches the overload below, except
     * that here only the worker records the name, and it is not set again on success.
     */
    public void init(Context context, String pluginFileName, String defaultPackageName, PluginLanguage pluginLanguage, SkinCheckInfo skinCheckInfo, PluginFileCallBack pluginFileCallBack){
        // Without a cached PluginInfo the name is cleared, so the comparison below always starts a
        // reload; for example, after a failed "a.zip" load, init("a.zip") loads again.
        if (mPluginInfo == null) {
            //强制重新加载
            isLoadPluginOK = false;
            pluginName = "";
            PluginLogger.d("pluginInfo is null. need to be reloaded");
        }
        if (!pluginName.equals(pluginFileName)) {
            //每次都重新加载，不管成功与否
            isLoadPluginOK = false;
            mPluginInfo = null;
            if (context != null) {
                // The result arrives on the PluginTask thread, not the caller's, and the callback
                // gets loadPluginOk as reported; it can be true with a null PluginInfo when no
                // check info was given, while isLoadPluginOK stays false.
                PluginTask.execute(new InitFileRunnable(context, pluginFileName, defaultPackageName, pluginLanguage, skinCheckInfo, new Callback() {
                    @Override
                    public synchronized void onResult(boolean loadPluginOk, final PluginInfo pluginInfo) {
                        isLoadPluginOK = loadPluginOk && pluginInfo !=null;
                        mPluginInfo = pluginInfo;
                        pluginFileCallBack.onFinish(loadPluginOk, pluginInfo);
                    }
                }));
            } else {
                // A null context fails synchronously on the caller's thread.
                pluginFileCallBack.onFinish(false, null);
                PluginLogger.detail("init plugin file. input that context is null");
            }
        } else {
            PluginLogger.detail("load skin pack resources in memory");
            // Same name with a cached PluginInfo: the stored result is returned synchronously
            // without touching the file.
            pluginFileCallBack.onFinish(isLoadPluginOK, mPluginInfo);
        }
    }

    public void init(Context context, String pluginFileName, PluginLanguage pluginLanguage, SkinCheckInfo skinCheckInfo, PluginFileCallBack pluginFileCallBack){
        if (mPluginInfo == null) {
            //强制重新加载
            isLoadPluginOK = false;
            pluginName = "";
            PluginLogger.d("pluginInfo is null. need to be reloaded");
        }
        if (!pluginName.equals(pluginFileName)) {
            //每次都重新加载，不管成功与否
            isLoadPluginOK = false;
            mPluginInfo = null;
            if (context != null) {
                // A null package name goes to the unzip step here.
                PluginTask.execute(new InitFileRunnable(context, pluginFileName, null, pluginLanguage, skinCheckInfo, new Callback() {
                    @Override
                    public synchronized void onResult(boolean loadPluginOk, final PluginInfo pluginInfo) {
                        isLoadPluginOK = loadPluginOk && pluginInfo !=null;
                        mPluginInfo = pluginInfo;
                        pluginFileCallBack.onFinish(loadPluginOk, pluginInfo);
                        // The name is recorded only on success, on top of the worker's own
                        // setPluginFileName call before loading.
                        if (loadPluginOk) {
                            pluginName = pluginFileName;
                        }
                    }
                }));
            } else {
                pluginFileCallBack.onFinish(false, null);
                PluginLogger.detail("init plugin file. input that context is null");
            }
        } else {
            PluginLogger.detail("load skin pack resources in memory");
            pluginFileCallBack.onFinish(isLoadPluginOK, mPluginInfo);
        }
    }

    /**
     * 校验皮肤包
     * @param pluginInfo
     */
    public boolean checkPluginFile(final PluginInfo pluginInfo, SkinCheckInfo skinCheckInfo) {
        // Without check info every package passes, even a null one.
        if(skinCheckInfo == null){
            return true;
        }
        try {
            boolean isSignatureCheckPass = false;/*签名校验是否通过**/
            if (null != pluginInfo && null != pluginInfo.mPackageInfo) {//皮肤信息存在的情况下
                boolean isSupport = false;/*是否支持**/
                PluginLogger.detail("isStrictCheckMode: " + skinCheckInfo.isStrictCheckMode());
                try {
                    // Strict mode needs versionName to equal the supported version exactly; loose
                    // mode needs versionCode to be at least the minimum, so 12 against a minimum
                    // of 10 passes.
                    if (skinCheckInfo.isStrictCheckMode()) {
                        /*严格校验**/
                        isSupport = TextUtils.equals(skinCheckInfo.getSkinSupportVersion(), pluginInfo.mPackageInfo.versionName);
                        PluginLogger.detail("skin isSupport: " + isSupport + ",SkinSupportVersion: " + skinCheckInfo.getSkinSupportVersion());
                    }else{
                        isSupport = pluginInfo.mPackageInfo.versionCode >= skinCheckInfo.getMinVersion();
                        PluginLogger.detail("skin isSupport: " + isSupport + ",minVersionCode: " + skinCheckInfo.getMinVersion());
                    }
                } catch (Throwable e){
                    // fall back to the other check mode
                    if (!skinCheckInfo.isStrictCheckMode()) {
                        isSupport = TextUtils.equals(skinCheckInfo.getSkinSupportVersion(), pluginInfo.mPackageInfo.versionName);
                        PluginLogger.detail("skin isSupport: " + isSupport + ",SkinSupportVersion: " + skinCheckInfo.getSkinSupportVersion());
                    }else{
                        isSupport = pluginInfo.mPackageInfo.versionCode >= skinCheckInfo.getMinVersion();
                        PluginLogger.detail("skin isSupport: " + isSupport + ",minVersionCode: " + skinCheckInfo.getMinVersion());
                    }
                    PluginLogger.logStackTrace(e);
                }

                if (!isSupport) {
                    PluginLogger.detail("skin noSupport ");
                    return false;
                }
                exit:
                //签名校验
                for (String signature : pluginInfo.mSignatures) {
                    for (String white : skinCheckInfo.getSignatures()) {
                        PluginLogger.detail("signature: " + signature);
                        PluginLogger.detail("whileList: " + white);
                        if (signature.equalsIgnoreCase(white)) {//一旦找到有一个签名和白名单一致，则算校验通过
                            isSignatureCheckPass = true;
                            break exit;
                        }
                    }
                }
                return isSignatureCheckPass;
            } else {
                return false;
            }
        } catch (Exception e){
            // A null signature list or whitelist ends up here and counts as a failure.
            PluginLogger.detail("checkPluginFile throw : " + e.getMessage());
        }
        return false;
    }


    /**
     * A true result makes the worker report failure, even for a package that passed its checks.
     */
    public boolean checkForceShutdownSkin(Context context) {
        return SkinUtils.getForceShutdownSkin(context);
    }

    private class InitFileRunnable implements Runnable {
        Context context;
        Callback callback;
        private final String pluginName;
        private final String packageName;
        private final PluginLanguage pluginLanguage;
        private final SkinCheckInfo skinCheckInfo;

        InitFileRunnable(Context ctx, String name, String pkgName, PluginLanguage pluginLanguage, SkinCheckInfo skinCheckInfo, Callback cb) {
            context = ctx;
            callback = cb;
            pluginName = name;
            packageName = pkgName;
            this.pluginLanguage = pluginLanguage;
            this.skinCheckInfo = skinCheckInfo;
        }

        @Override
        public void run() {
            try {
                File pluginFile = new File(pluginName);
                
                // Marks the input package read-only before it is unzipped.
                pluginFile.setReadOnly();
                PluginInfo pluginInfo = null;
                // A name with a directory part, such as "/data/x/skin.zip", is read from the file
                // system; a bare name like "skin.zip" is copied out of the app's assets.
                if (pluginFile.getParent() != null) {
                    // With no callback, this branch does no work at all.
                    if (callback != null) {
                        // The name is recorded before loading, so it is set even if the load then
                        // fails; init's null-PluginInfo check still forces a reload in that case.
                        setPluginFileName(pluginName);
                        PluginLogger.d("pluginFile: " + pluginName);

                        String unzipFilePath = PluginFileUtils.unzip(pluginName, PluginFileUtils.spliceSkinPath(context), packageName);
                        // If unzipping gives no path, pluginInfo stays null, and the check below
                        // passes it only when no check info was supplied.
                        if (null != unzipFilePath && !TextUtils.isEmpty(unzipFilePath)) {
                            File unzipFile = new File(unzipFilePath);
                            
                            // Throws if PluginCore.init has not run, and the catch below then
                            // reports failure.
                            pluginInfo = PluginCore.getInstance().loadPlugin(unzipFile, context, pluginLanguage);
                        }

                        //签名校验
                        if (checkPluginFile(pluginInfo, skinCheckInfo)){
                            if (checkForceShutdownSkin(context)){
                                callback.onResult(false, null);
                            } else {
                                callback.onResult(true, pluginInfo);
                            }
                        }else{
                            callback.onResult(false, null);
                        }
                    }
                } else {
                    String unzipFilePath = PluginFileUtils.unzipCopyFromAssets(context, pluginName, PluginFileUtils.spliceSkinPath(context), packageName);

                    if (!(null != unzipFilePath
                            && !TextUtils.isEmpty(unzipFilePath))) {
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                        return;
                    }
                    if (null == callback) {
                        return;
                    }
                    setPluginFileName(pluginName);
                    PluginLogger.d("pluginFile: " + pluginName);

                    File unzipFile = new File(unzipFilePath);
                    if (!unzipFile.exists()) {
                        return;
                    }
                    
                    // Marks the extracted file read-only before it is parsed.
                    unzipFile.setReadOnly();
                    pluginInfo = PluginCore.getInstance().loadPlugin(unzipFile, context, pluginLanguage);

                    //签名校验
                    if (checkPluginFile(pluginInfo, skinCheckInfo)){
                        if (checkForceShutdownSkin(context)){
                            callback.onResult(false, null);
                        }else{
                            callback.onResult(true, pluginInfo);
                        }
                    } else {
                        callback.onResult(false, null);
                    }
                }
            } catch (Exception e) {
                // Any exception, including a parse failure inside PluginParser, is reported as a
                // failed load.
                e.printStackTrace();
                if(callback != null){
                    callback.onResult(false, null);
                }
                PluginLogger.detail("error when copying the skin package file, use the default skin");
            } finally {
                // Drops the context reference once the task ends, whatever the outcome.
                context = null;
            }
        }
    }

    /**
     * Called from the worker thread; it locks this PluginFile.
     */
    public synchronized void setPluginFileName(String name) {
        pluginName = name;
    }
    
    
    private interface Callback {
        void onResult(boolean isSkinValid, PluginInfo pluginInfo);
    }
}
