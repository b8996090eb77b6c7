/*
 * Reads the hot-fix state that a hotfix library class keeps in four static fields, which the
 * constructor finds once by reflection. If the class or any of the fields cannot be found,
 * available stays false and every getter returns its default ("", 0 or false) without touching the
 * fields. The getters also return these defaults when a read throws.
 */
package com.netease.ntunisdk.unifix.shell;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * 反射 热修复的路径
 */
public class UniFixToShellImplProxy {

    /**
     * 是否存在 热修复包（反射 hasHotFix 字段）
     */
    private Field apkPathField;

    /**
     * 热修复的包路径 apk 路径（反射 uniFixApkPath 字段）
     */
    private Field hasHotFixField;

    /**
     * 热修复包的 versionCode
     */
    private Field versionCodeField;

    /**
     * 热更新包的 versionName
     */
    private Field versionNameField;

    /**
     * 反射是否成功
     */
    private boolean available;

    public UniFixToShellImplProxy() {
        try {
            // Class.forName loads and initialises the class with this class's loader. If the class
            // is absent this throws, and available stays false.
            Class<?> aClass = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.UniFixToShellImpl");
            // The field names cross over from the member names: apkPathField holds hasHotFix and
            // is read by hasHotFix(), while hasHotFixField holds uniFixApkPath and is read by
            // getApkPath().
            apkPathField = aClass.getDeclaredField("hasHotFix");
            apkPathField.setAccessible(true);

            hasHotFixField = aClass.getDeclaredField("uniFixApkPath");
            hasHotFixField.setAccessible(true);

            versionCodeField = aClass.getDeclaredField("uniFixVersionCode");
            versionCodeField.setAccessible(true);

            versionNameField = aClass.getDeclaredField("uniFixVersionName");
            versionNameField.setAccessible(true);

            available = true;
        } catch (Throwable e) {
        }

        Log.d("UniFixToShellImplProxy", "available: " + available);
    }

    public String getApkPath() {
        try {
            if(!isAvailable()) return "";

            // get(null) reads a static field. A value that is not a String throws
            // ClassCastException, which is caught and turned into "".
            Object apkPath = hasHotFixField.get(null);
            Log.d("UniFixToShellImplProxy", "apkPath: " + apkPath);
            return apkPath == null ? "" : (String) apkPath;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return "";
    }

    public long getVersionCode() {
        try {
            if(!isAvailable()) return 0L;

            Object versionCode = versionCodeField.get(null);

            Log.d("UniFixToShellImplProxy", "versionCode: " + versionCode);

            // Casting an Object to long unboxes only a Long, so a field holding an Integer throws
            // here and the method returns 0.
            return versionCode == null ? 0 : (long) versionCode;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }

    public String getVersionName() {
        try {
            if(!isAvailable()) return "";

            Object versionName = versionNameField.get(null);
            Log.d("UniFixToShellImplProxy", "versionName: " + versionName);
           return versionName == null ? "" : (String) versionName;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }

    public boolean hasHotFix() {
        try {
            if(!isAvailable()) return false;

            Object hasHF = apkPathField.get(null);

            Log.d("UniFixToShellImplProxy", "hasHF: " + hasHF);

            return hasHF == null ? false : (boolean) hasHF;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public boolean isAvailable() {
        return available;
    }

}
