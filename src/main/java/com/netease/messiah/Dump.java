/*
 * Connects native game code to the NTCrashHunterKit crash kit. initialize() must run first: it
 * publishes the instance and collects device info. It then reads the project id, app key, engine
 * version and upload URL from the assets through native calls, configures and starts the kit, and
 * registers the class with native code. The static isInitialized flag gates most other methods,
 * which do nothing until the kit has started. The setters and posters wrap their arguments in
 * small Runnables and hand them to runOnUiThread, so their kit updates run on the UI thread of the
 * stored activity.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.other.NTAssociatedFile;

import java.util.Map;

public class Dump {

	/**
	 * Set by initialize(), not by the constructor, so getInstance() returns null until some Dump
	 * has been initialized; the last object initialized replaces any earlier one.
	 */
	public static Dump instance;
	/**
	 * Static, so the gate is shared by every Dump; it stays false when initialize() returns early
	 * because all three asset values were empty.
	 */
	public static boolean isInitialized = false;
	private Activity m_activity;
    private final String TAG = "Messiah Dump";

    static {
        System.loadLibrary("Game");
    }

    public Dump(Activity activity) {
        m_activity = activity;
    }

    public static Dump getInstance() {
        Log.d("Messiah Dump", "getInstance");
        if (instance == null) {
            Log.d("Messiah Dump", "instance is null");
        }
        return instance;
    }

	public void initialize() {
        // Published first, so getInstance() resolves even when the early return below skips the
        // crash kit.
        instance = this;
        AssetManager am = m_activity.getAssets();
        // DeviceInfo needs the activity as its context before collectDeviceInfo() runs;
        // getDeviceInfo() and getDeviceInfoDict() later read from this same singleton.
        DeviceInfo.getInstance().setCtx(m_activity);
        DeviceInfo.getInstance().collectDeviceInfo();
        String projectId = NativeGetProjectId(am);
        String appKey = NativeGetAppKey(am);
        String engineVersion = NativeGetEngineVersion(am);
        // All three empty means the assets carry no crash settings: the native class is still
        // registered, but isInitialized stays false, so every gated method becomes a no-op. If
        // only one or two are empty, the kit is still started with those empty values.
        if (projectId.equals("") && appKey.equals("") && engineVersion.equals("")) {
            NativeRegisterClass();
            return;
        }
        String uploadingUrl = NativeGetUploadUrl(am);
        Log.d(TAG, projectId);
        Log.d(TAG, engineVersion);
        Log.d(TAG, uploadingUrl);

        NTCrashHunterKit.sharedKit().init(m_activity);

        NTCrashHunterKit.sharedKit().setParam("project",projectId);
        NTCrashHunterKit.sharedKit().setParam("appkey",appKey);
        // Holds "N/A" until setResVersion() or setEntityParam("resVersion", ...) overwrites the
        // same res_version parameter.
        NTCrashHunterKit.sharedKit().setParam("res_version","N/A");
        NTCrashHunterKit.sharedKit().setParam("engine_version",engineVersion);

        // With an empty URL, setUrl is not called at all.
        if (!uploadingUrl.equals(""))
		    NTCrashHunterKit.sharedKit().setUrl(uploadingUrl);

		NTCrashHunterKit.sharedKit().startHuntingCrash();

        // Set before NativeRegisterClass(), so any call that arrives once the class is registered
        // already passes the isInitialized guards.
        isInitialized = true;
        NativeRegisterClass();
	}

    /**
     * EntityParamRunnable translates the game-side key into a kit parameter name; keys it does not
     * recognise are dropped without any error.
     */
    public void setEntityParam(String key,String value) {
        if (!isInitialized) return;
        m_activity.runOnUiThread(new EntityParamRunnable(key,value));
    }

    public void postScriptError(String scriptName,String error) {
        if (!isInitialized) return;
        m_activity.runOnUiThread(new PostScriptErrorRunnable(scriptName,error));
    }

    public void postScriptErrorWithIdentifier(String identifier,String error) {
        if (!isInitialized) return;
        m_activity.runOnUiThread(new PostScriptErrorWithIdentifierRunnable(identifier,error));
    }

    public void postOther(String title,String log) {
        Log.d(TAG,"postOther");
        if (!isInitialized) return;
        m_activity.runOnUiThread(new PostOtherRunnable(title,log));
    }

    public void postOtherWithIdentifier(String identifier,String log) {
        Log.d(TAG,"postOtherWithIdentifier");
        if (!isInitialized) return;
        m_activity.runOnUiThread(new PostOtherWithIdentifierRunnable(identifier,log));
    }

    public void setResVersion(String version) {
        if (!isInitialized) return;
        m_activity.runOnUiThread(new SetResVersionRunnable(version));
    }

    /**
     * Returns "" when uninitialized, when DeviceInfo yields null, or on any exception. For
     * example, a device string "X" on a device that reports the ARC feature becomes
     * "X@chromebook".
     */
    public String getDeviceInfo() {
        if (!isInitialized) return "";
        try {
            String strInfo = DeviceInfo.getInstance().getDeviceInfoStr(m_activity);
            if (strInfo == null) strInfo = "";

            // Chromebook (ARC) devices get a suffix
            PackageManager pm = m_activity.getPackageManager();
            boolean isArc = pm.hasSystemFeature("org.chromium.arc.device_management");
            if (isArc) {
                strInfo += "@chromebook";
            }
            return strInfo;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Unlike getDeviceInfo(), the uninitialized and failure cases return null rather than an empty
     * value, so callers must check for null.
     */
    public Map<String, String> getDeviceInfoDict() {
        if (!isInitialized) return null;
        try {
            return DeviceInfo.getInstance().getDeviceInfo();
        } catch (Exception e) {
        }
        return null;
    }

    public void safelyBindCondition(String key,String value) {
        if (!isInitialized) return;
        m_activity.runOnUiThread(new BindConditionRunnable(key,value));
    }

    public void safelyUnbindCondition(String key,String value) {
        if (!isInitialized) return;
        m_activity.runOnUiThread(new UnbindConditionRunnable(key,value));
    }

    /**
     * Not gated by isInitialized and not posted to the UI thread: it queries the kit directly on
     * the calling thread.
     */
    public boolean isLastTimeCrash() {
        return NTCrashHunterKit.sharedKit().isLastTimeCrash();
    }

    public void setBranch(String branch) {
        if (!isInitialized) return;
        m_activity.runOnUiThread(new SetBranchRunnable(branch));
    }

	/**
	 * Each getter reads one setting through the asset manager; initialize() treats an empty string
	 * as meaning the setting is absent.
	 */
	public static native String NativeGetProjectId(AssetManager assetManager);
	public static native String NativeGetAppKey(AssetManager assetManager);
    public static native String NativeGetEngineVersion(AssetManager assetManager);
    public static native String NativeGetUploadUrl(AssetManager assetManager);
    public static native void NativeRegisterClass();
    public static native String NativeGetScriptStack();

    public class EntityParamRunnable implements Runnable {
        String _key, _param;

        public EntityParamRunnable(String key, String param) {
            _key = key; _param = param;
        }

        @Override
        public void run() {
            // Only these five keys are recognised. userName and serverName are renamed to username
            // and server_name, and resVersion writes the same res_version slot that
            // setResVersion() uses.
            if (_key.equals("info"))
                NTCrashHunterKit.sharedKit().setParam("info",_param);
            else if (_key.equals("uid"))
                NTCrashHunterKit.sharedKit().setParam("uid",_param);
            else if (_key.equals("userName"))
                NTCrashHunterKit.sharedKit().setParam("username",_param);
            else if (_key.equals("serverName"))
                NTCrashHunterKit.sharedKit().setParam("server_name",_param);
            else if (_key.equals("resVersion"))
                NTCrashHunterKit.sharedKit().setParam("res_version",_param);
        }
    }

    public class PostScriptErrorRunnable implements Runnable {
        String _filename, _traceback;

        public PostScriptErrorRunnable(String filename,String traceback) {
            _filename = filename; _traceback = traceback;
        }

        @Override
        public void run() {
            Log.d(TAG,"postScriptError");
            // A script named "main" is posted as the file "main.script" under the SCRIPT_ERROR
            // category; the identifier variant below differs only in where the name comes from.
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(_filename + ".script", _traceback, "");
            NTCrashHunterKit.sharedKit().postFile(file, null, "SCRIPT_ERROR");
        }
    }

    public class PostScriptErrorWithIdentifierRunnable implements Runnable {
        String _traceback, _identifier;

        public PostScriptErrorWithIdentifierRunnable(String identifier, String traceback) {
            _traceback = traceback; _identifier = identifier;
        }

        @Override
        public void run() {
            Log.d(TAG,"postScriptErrorWithIdentifier");
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(_identifier + ".script", _traceback, "");
            NTCrashHunterKit.sharedKit().postFile(file, null, "SCRIPT_ERROR");
        }
    }

    public class PostOtherRunnable implements Runnable {
        String _title, _msg;

        public PostOtherRunnable(String title, String msg) {
            _title = title; _msg = msg;
        }

        @Override
        public void run() {
            Log.d(TAG,"postOther");
            // The .other suffix and the OTHER category set these posts apart from script errors.
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(_title + ".other", _msg, "");
            NTCrashHunterKit.sharedKit().postFile(file, null, "OTHER");
        }
    }

    public class PostOtherWithIdentifierRunnable implements Runnable {
        String _msg, _identifier;

        public PostOtherWithIdentifierRunnable(String identifier, String msg) {
            _msg = msg; _identifier = identifier;
        }

        @Override
        public void run() {
            Log.d(TAG,"postOtherWithIdentifier");
            NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(_identifier + ".other", _msg, "");
            NTCrashHunterKit.sharedKit().postFile(file, null, "OTHER");
        }
    }

    public class SetResVersionRunnable implements Runnable {
        String _version;

        public SetResVersionRunnable(String version) {
            _version = version;
        }

        @Override
        public void run() {
            Log.d(TAG,"setResVersion");
            NTCrashHunterKit.sharedKit().setParam("res_version", _version);
        }
    }

    public class BindConditionRunnable implements Runnable {
        String _key, _value;

        public BindConditionRunnable(String key, String value) {
            _key = key;  _value = value;
        }

        @Override
        public void run() {
            NTCrashHunterKit.sharedKit().safelyBindCondition(_key, _value);
        }
    }

    public class UnbindConditionRunnable implements Runnable {
        String _key, _value;

        public UnbindConditionRunnable(String key, String value) {
            _key = key;  _value = value;
        }

        @Override
        public void run() {
            NTCrashHunterKit.sharedKit().safelyUnbindCondition(_key, _value);
        }
    }

    public class SetBranchRunnable implements Runnable {
        String _branch;

        public SetBranchRunnable(String branch) {
            _branch = branch;
        }

        @Override
        public void run() {
            NTCrashHunterKit.sharedKit().setBranch(_branch);
        }
    }
}
