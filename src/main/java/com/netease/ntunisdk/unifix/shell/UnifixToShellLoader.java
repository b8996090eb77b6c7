/*
 * Decides at startup whether a downloaded patch APK may be used, and reports its path and version.
 * loadPatch runs tryLoad, which times tryLoadPatchFilesInternal, an ordered chain of file, config
 * and identity checks that stops with false at the first failure. Along the way the chain fills
 * patchApkPath, newVersionCode and newVersionName, which the public getters read later. When
 * implProxy reports itself available, every public method delegates to it and none of the local
 * checks run.
 */
package com.netease.ntunisdk.unifix.shell;

import android.app.Application;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UnifixToShellLoader {
    /**
     * Created lazily on the first getInstance call and reused afterwards, so the fields below keep
     * whatever the most recent tryLoad stored.
     */
    private static UnifixToShellLoader instance = null;

    /**
     * Set partway through the check chain, before the identity checks, so it can hold a path from
     * a run that later returned false; getPatchApkPath only hands it out after a successful
     * loadPatch.
     */
    private String patchApkPath = "";
    /**
     * Stays 0 until a run gets past the old-version checks; after that it may be -1 when the
     * config lacks new_apk_version_code.
     */
    private long newVersionCode;
    private String newVersionName = "";

    /**
     * When isAvailable is true, the getters and loadPatch return the proxy's values, and the
     * unifix files on disk are ignored.
     */
    private final UniFixToShellImplProxy implProxy = new UniFixToShellImplProxy();

    private UnifixToShellLoader() {
    }

    public static UnifixToShellLoader getInstance() {
        if (instance == null) {
            instance = new UnifixToShellLoader();
        }
        return instance;
    }

    /**
     * Wraps the check chain only to log the elapsed milliseconds and the outcome; the boolean is
     * passed through unchanged.
     */
    private boolean tryLoad(Application context) {
        Log.i("UnifixToShell", "tryLoad");
        long timeNow = SystemClock.elapsedRealtime();
        boolean isCan = tryLoadPatchFilesInternal(context);
        Log.i("UnifixToShell", "tryLoad: " + (SystemClock.elapsedRealtime() - timeNow));
        Log.i("UnifixToShell", "tryLoad isCan: " + isCan);
        return isCan;
    }

    /**
     * Compares only entry names, not contents or whether an entry is a directory. For example,
     * with SUPPORTED_ABIS [arm64-v8a, armeabi-v7a] and lib holding only armeabi-v7a, the first
     * outer pass finds nothing and the second returns true. A missing soDirectory yields false.
     */
    private static boolean checkComplete(String soDirectory, String[] supportedABIS) {
        Log.i("UnifixToShell", "checkComplete");
        File soDirectoryFile = new File(soDirectory);
        if (soDirectoryFile.exists()) {
            File[] abiFiles = soDirectoryFile.listFiles();
            for (String directoryName : supportedABIS) {
                // only support one item match, NOT all!
                for (File abiFile : abiFiles) {
                    if (abiFile.getName().equals(directoryName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Check order matters: cheap file and flag checks come first, identity checks against the
     * installed app come next, and resource loading runs only after the patch has been matched to
     * this app.
     */
    private boolean tryLoadPatchFilesInternal(Application context) {
        Log.i("UnifixToShell", "tryLoadPatchFilesInternal");
        String unifixDir = UniFixInternals.getUniFixDir(context);
        File directory = new File(unifixDir);
        if (!directory.exists()) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: unifix dir is not exist");
            return false;
        }

        // Resets the mismatch flag on every run once the directory exists, so a stored value of 1
        // always comes from this run's version, package or signature checks.
        UniFixInternals.writeApplicationInfo(unifixDir, "application_match_failed", 0);

        String baseApkPath = UniFixInternals.getSourceApkPath(context);
        Log.i("UnifixToShell", "tryLoadPatchFilesInternal baseApkPath : " + baseApkPath);
        // Records the running APK path only when it does not contain "app_uf"; otherwise the
        // existing base_apk_path entry is left untouched.
        if (null != baseApkPath && !baseApkPath.contains("app_uf")) {
            UniFixInternals.writeApplicationInfo(unifixDir, "base_apk_path", baseApkPath);
        } else if (null != baseApkPath) {
            Log.i("UnifixToShell", "tryLoadPatchFilesInternal baseApkPath . do nothing");
        }

        // 存在unifixApkConfig.info 文件
        if (!UniFixInternals.isExistApkConfigInfo(context)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: unifixApkConfig.info file is not exist");
            return false;
        }
        // 存在unifixOther.info 文件
        if (!UniFixInternals.isExistOtherInfo(context)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: unifixOther.info file is not exist");
            return false;
        }

        // Both info files must parse as JSON, because every attribute below is read from these two
        // strings.
        String apkConfig = UniFixInternals.getFileInfo(unifixDir + File.separator + "unifixApkConfig.info");
        if (!UniFixInternals.isValidJson(apkConfig)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: config content is not json string");
            return false;
        }
        String otherInfo = UniFixInternals.getFileInfo(unifixDir + File.separator + "unifixOther.info");
        if (!UniFixInternals.isValidJson(otherInfo)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: other info content is not json string");
            return false;
        }

        // 基础包版本 不补丁
        if (1 == UniFixInternals.getIntAttribute("is_base_version_code", apkConfig, 0)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: is base version code");
            return false;
        }

        // 不允许更新 不补丁
        if (0 == UniFixInternals.getIntAttribute("allow_unifix", apkConfig, 0)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: not allow unifix");
            return false;
        }

        // 不是线上环境 不补丁
        if (0 == UniFixInternals.getIntAttribute("online_status", apkConfig, 0)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: not online status");
            return false;
        }

        // 补丁状态不是最后更新成功的 不补丁
        if (1 != UniFixInternals.getIntAttribute("unifix_status", otherInfo, 0)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: unifix status is not patch success");
            return false;
        }
        // 新包名值为空 不补丁
        final String newApkName = UniFixInternals.getStringAttribute("new_apk_name", apkConfig, "");
        if (TextUtils.isEmpty(newApkName)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: newApkName is null");
            return false;
        }
        // 新包MD5值为空 不补丁
        final String new_apk_md5 = UniFixInternals.getStringAttribute("new_apk_md5", apkConfig, "");
        if (TextUtils.isEmpty(new_apk_md5)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: new apk md5 is null");
            return false;
        }

        // The patch directory is found by the new APK's MD5, so an empty MD5 has to be rejected
        // before this line.
        String directoryNewApk = UniFixInternals.getNewApkDir(unifixDir, new_apk_md5);
        File directoryNewApkFile = new File(directoryNewApk);
        // 新包目录不存在 不补丁
        if (!directoryNewApkFile.exists()) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: apk dir is not exist");
            return false;
        }
        // 新包完整性检查
        if (!UniFixInternals.isExistUniFixApkDir(directoryNewApk, newApkName, 1, UniFixInternals.getIntAttribute("split_apk_lib_sum", otherInfo, -1))) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: new apk dir is not exist");
            return false;
        }
        patchApkPath = directoryNewApk + File.separator + newApkName;
        Log.i("UnifixToShell", "tryLoadPatchFilesInternal result: " + patchApkPath);

        // 旧包版本不一致 不补丁
        if (UniFixInternals.getIntAttribute("old_apk_version_code", apkConfig, -1) != UniFixInternals.getVersionCode(context)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: old version code is different");
            UniFixInternals.writeApplicationInfo(unifixDir, "application_match_failed", 1);
            return false;
        }
        // 旧版本名称不一致 不补丁
        final String oldVersionName = UniFixInternals.getStringAttribute("old_apk_version_name", apkConfig, "");
        if (TextUtils.isEmpty(oldVersionName) || !oldVersionName.equals(UniFixInternals.getVersionName(context))) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: old version name is different");
            UniFixInternals.writeApplicationInfo(unifixDir, "application_match_failed", 1);
            return false;
        }

        // 新包版本
        newVersionCode = UniFixInternals.getIntAttribute("new_apk_version_code", apkConfig, -1);
        // 新版本名称
        newVersionName = UniFixInternals.getStringAttribute("new_apk_version_name", apkConfig, "");
        Log.d("UnifixToShell", "tryLoadPatchFilesInternal: newVersionCode: " + newVersionCode);
        Log.d("UnifixToShell", "tryLoadPatchFilesInternal: newVersionName: " + newVersionName);
        // Rejects a missing new version code or name without a warning log and without setting the
        // mismatch flag, unlike the identity checks around it.
        if (-1 == newVersionCode || TextUtils.isEmpty(newVersionName)) {
            return false;
        }
        // 包名不一致 不补丁
        final String bundleIdentifier = UniFixInternals.getStringAttribute("bundle_identifier", apkConfig, "");
        if (TextUtils.isEmpty(bundleIdentifier) || !bundleIdentifier.equals(UniFixInternals.getPackageName(context))) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: package name is different");
            UniFixInternals.writeApplicationInfo(unifixDir, "application_match_failed", 1);
            return false;
        }
        // 签名MD5不匹配 不补丁
        final String APK_SIGN_MD5_64 = UniFixInternals.getStringAttribute("sign_md5", apkConfig, "");
        if (TextUtils.isEmpty(APK_SIGN_MD5_64)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: sign md5 is null");
            UniFixInternals.writeApplicationInfo(unifixDir, "application_match_failed", 1);
            return false;
        }
        // The signature check takes a list of accepted values, but only the single configured hash
        // is offered. The MD5 and SHA1 checks must both pass.
        List<String> validMD5Values = new ArrayList<>();
        validMD5Values.add(APK_SIGN_MD5_64);
        if (!UniFixInternals.checkSignatureMatch(context, validMD5Values, "MD5")) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: sign md5 is not match");
            UniFixInternals.writeApplicationInfo(unifixDir, "application_match_failed", 1);
            return false;
        }

        // 签名SHA1不匹配 不补丁
        final String APK_SIGN_SHA1_64 = UniFixInternals.getStringAttribute("sign_sha1", apkConfig, "");
        if (TextUtils.isEmpty(APK_SIGN_SHA1_64)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: sign sha1 is null");
            UniFixInternals.writeApplicationInfo(unifixDir, "application_match_failed", 1);
            return false;
        }
        List<String> validSHA1Values = new ArrayList<>();
        validSHA1Values.add(APK_SIGN_SHA1_64);
        if (!UniFixInternals.checkSignatureMatch(context, validSHA1Values, "SHA1")) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: sign sha1 is not match");
            UniFixInternals.writeApplicationInfo(unifixDir, "application_match_failed", 1);
            return false;
        }


        // 资源目录不存在 不补丁
        final String directoryResources = directoryNewApk + File.separator + newApkName;
        final File directoryResourcesFile = new File(directoryResources);
        if (!directoryResourcesFile.exists()) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: directoryResources is not exist");
            return false;
        }
        // Loading the resources happens before the native-library check, so a run can load
        // resources and still return false if lib has no matching ABI folder.
        if (!UniHotFixResourceLoader.loadResources(context, directoryResources)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: not can load resources");
            return false;
        }
        // 存在so 不在范围内 不补丁
        final String directorySo = directoryNewApk + File.separator + "lib";
        final File directorySoFile = new File(directorySo);
        if (!directorySoFile.exists()) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: directorySo is not exist");
            return false;
        }
        if (!checkComplete(directorySo, Build.SUPPORTED_ABIS)) {
            Log.w("UnifixToShell", "tryLoadPatchFilesInternal: not can load native library");
            return false;
        }
        return true;
    }

    /**
     * Uses the proxy's version when it is available; otherwise returns whatever the last local run
     * stored, which may be 0 if no run reached that step.
     */
    public long getNewVersionCode() {
        return implProxy.isAvailable() ? implProxy.getVersionCode() : newVersionCode;
    }

    public String getNewVersionName() {
        return implProxy.isAvailable() ? implProxy.getVersionName() : newVersionName;
    }

    /**
     * Each call without the proxy reruns the whole check chain, including resource loading, and
     * returns an empty string whenever it fails.
     */
    public String getPatchApkPath(Application context) {
        if (implProxy.isAvailable()) {
            return implProxy.getApkPath();
        }

        if (loadPatch(context)) {
            return patchApkPath;
        }

        return "";
    }

    /**
     * The only public entry into the local checks; the result is not cached, so each call
     * evaluates the files again.
     */
    public boolean loadPatch(Application context) {
        if (implProxy.isAvailable()) {
            return implProxy.hasHotFix();
        }

        return this.tryLoad(context);
    }
}
