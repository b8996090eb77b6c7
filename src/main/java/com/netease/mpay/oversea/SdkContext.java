/*
 * Holds process-wide SDK state in a lazily created singleton: the current GameConfig, the
 * SdkConfig settings, the SessionManager2 policy and device details such as udid and the memory
 * check. init reads the stored session flags and passes the game config to updateConfig, which
 * accepts it only when applyConfig agrees and then refreshes settings and debug flags. saveState
 * and restoreState write and rebuild the same fields through a Bundle so the state survives
 * activity recreation. Channel checks, language changes and server URL changes also pass through
 * here and push updates to the policy or to ResourceUtil.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

public class SdkContext {

    public interface  FailureCallback {
        void onFailure(int code, String message);
    }

    private boolean clientDebug = false;
    private boolean debug = false;

    private AppInfo helper;
    /**
     * Set by init from hasEnoughMemory.
     */
    private boolean memoryOk = true;
    private SdkConfig settings = new SdkConfig();
    private SessionManager2 policy = new SessionManager2();

    private GameConfig gameConfig = GameConfig.genDefaultConfig("", "", GameLanguage.EN, false);
    private String udid;
    private Context appContext;

    /**
     * Caches the custom tabs package lookup; deviceIdResolved records that the lookup has run, so
     * an empty result is not looked up again.
     */
    private String deviceId;
    private boolean deviceIdResolved;
    private float fontScale = 1;


    private SdkContext() {

    }

    /**
     * Two nulls or two empty sets are equal and one null is not. Otherwise the sizes must match
     * and every element of set2 must be in set1, so {1, 2} equals {2, 1} but not {1, 3}.
     */
    private static boolean setsEqual(Set set1, Set set2) {
        if (set1 == null && set2 == null) {
            return true;
        }

        if (set1 == null || set2 == null) {
            return false;
        }

        if (set1.size() == 0 && set2.size() == 0) {
            return true;
        }

        if (set1.size() != set2.size()) {
            return false;
        }

        for (Object item : set2) {
            if (!set1.contains(item)) {
                return false;
            }
        }

        return true;
    }

    private static SdkContext instance;

    public static SdkConfig getSettings() {
        return getInstance().settings;
    }

    /**
     * Creation is guarded by the class lock so concurrent first calls share one instance.
     */
    public static SdkContext getInstance() {
        synchronized (SdkContext.class) {
            if (instance == null) {
                instance = new SdkContext();
            }
        }
        return instance;
    }

    public static SessionManager2 getPolicy() {
        return getInstance().policy;
    }

    public String getAppChannel() {
        if (gameConfig != null) {
            return gameConfig.appChannel;
        }
        return "";
    }

    public AppInfo getHelper() {
        return helper;
    }

    /**
     * Stores the flag in settings.enableRequestPermissionRetry, which isSettingsFlagSet reads
     * back; the clientDebug field is set only by updateConfig and restoreState.
     */
    public void setClientDebug(boolean debug) {
        settings.enableRequestPermissionRetry = debug;
    }

    public void setDebugFlag(boolean debugFlag) {
        settings.saveImage = debugFlag;
    }

    public boolean isDebugSet() {

        return debug;
    }

    public String getDebugFlag() {
        return toFlagString(debug);
    }

    public String getGameId() {
        if (gameConfig != null) {
            return gameConfig.gameId;
        }
        return "";
    }

    public String getJfGameId() {
        if (gameConfig != null) {
            return gameConfig.jfGameId;
        }
        return "";
    }

    public GameLanguage getLanguage() {
        return settings.language;
    }

    public float getFontScale() {
        return fontScale;
    }

    public String getUdid() {
        return udid;
    }

    public boolean isSettingEnabled() {
        return settings.enableRequestPermission;
    }

    public boolean isGuestHidden() {
        if (gameConfig == null) {
            return false;
        }
        return gameConfig.hiddenGuest;
    }

    public boolean isBirthdayCloseHidden() {
        return gameConfig.isHiddenRegisterBirthdayCloseBtn();
    }


    public boolean isConfigComplete() {
        return (gameConfig != null
                && !TextUtils.isEmpty(gameConfig.gameId)
                && !TextUtils.isEmpty(gameConfig.appChannel));
    }

    public boolean isConfigReady() {
        return (gameConfig != null
                && !TextUtils.isEmpty(gameConfig.gameId)
                && !TextUtils.isEmpty(gameConfig.appChannel));
    }

    public void setPrivacyAccepted(boolean accepted) {
        // Needs ensureHelper to have run, since helper is read here; permission requests stay off
        // when helper.isQPlus() is true, even after acceptance.
        settings.enableRequestPermission = accepted && !helper.isQPlus();
    }

    public String getCustomTabsPackage() {
        // Needs appContext from init; the lookup runs at most once.
        if (TextUtils.isEmpty(deviceId) && !deviceIdResolved) {
            deviceId = UiUtils.findCustomTabsPackage(appContext);
            deviceIdResolved = true;
        }
        return deviceId;
    }

    public String getClientDebugFlag() {
        return toFlagString(clientDebug);
    }

    public void setDebugMode(boolean debug) {
        // Verbose logging always follows the argument, but the debug field changes only while the
        // policy has auto bind enabled.
        Logger3.setVerbose(debug);
        if (getPolicy().isAutoBindEnabled()) {
            this.debug = debug;
        }
    }

    public boolean isChannelAllowed(int channel) {

        // Guest is allowed even if its code is in forbidChannels. Passport codes are checked
        // against NT_PASSPORT's code, so with NT_PASSPORT at 25 and 25 forbidden, channels 25, 28
        // and 29 are all refused.
        if (channel == LoginType.GUEST.getCode()) {
            return true;
        }
        if (channel == LoginType.NT_PASSPORT.getCode()
                || channel == 28
                || channel == 29) {
            // passport variants share NT_PASSPORT's entry
            return !gameConfig.forbidChannels.contains(LoginType.NT_PASSPORT.getCode());
        }
        return !gameConfig.forbidChannels.contains(channel);
    }

    // returns whether the new config is accepted
    private boolean applyConfig(GameConfig updatedConfig) {
        // A null config is refused and a missing current one is accepted as is. Otherwise the
        // three hidden flags are copied onto the current config whether or not the new one is
        // accepted. Only a change found by isConfigChanged clears the policy, re-enables auto
        // login and accepts it.
        if (updatedConfig == null) {
            return false;
        }
        if (gameConfig == null) {
            return true;
        }
        gameConfig.hiddenGuest = updatedConfig.hiddenGuest;
        gameConfig.hiddenCloseBtn = updatedConfig.hiddenCloseBtn;
        gameConfig.setHiddenRegisterBirthdayCloseBtn(updatedConfig.isHiddenRegisterBirthdayCloseBtn());
        if (isConfigChanged(updatedConfig)) {
            policy.clearAll();
            policy.canAutoLogin.set(true);
            return true;
        }
        return false;
    }

    public boolean isSettingsFlagSet() {
        return settings.enableRequestPermissionRetry;
    }

    public synchronized void init(Activity activity, String udid, GameConfig config) {
        Logger3.logDebug("SDKContext init");
        // Fields are filled in order: udid, memory check and appContext first, then the stored
        // session flags, and updateConfig last, since it may replace gameConfig and overwrite the
        // first-login setting.
        synchronized (SdkContext.class) {
            this.udid = udid;
            memoryOk = hasEnoughMemory(activity);
            appContext = activity.getApplicationContext();
            settings.setFirstOpen(SdkConfigStore.isFirstRun(appContext, config.gameId));
            ServiceFactory repository = new ServiceFactory(appContext, config.gameId);
            SdkConfigStore sdkConfigService = repository.getSdkConfigService();
            SessionFlags sessionFlags = sdkConfigService.getConfig();

            settings.setFirstLogin(sessionFlags.passportEnabled);
            settings.setFirstGuestLogin(sessionFlags.autoLogin);
            updateConfig(activity, config);
        }

    }

    public void reset(Context context) {
        // Picks the store by the current gameConfig's game id, so it needs a config to be present.
        HostConfigStore store = new ServiceFactory(context, gameConfig.gameId).getHostService();
        store.removeCurrentAccount();
        settings.resetHost();
    }

    public void saveState(Bundle bundle) {
        Logger3.logDebug("onSaveInstanceState:enter");
        // A null bundle is ignored; the keys written here are the ones restoreState reads.
        if (bundle == null) {
            return;
        }
        bundle.putString("udid", udid);
        bundle.putString("game_id", gameConfig.gameId);
        bundle.putString("jf_game_id", gameConfig.jfGameId);
        bundle.putString("app_channel", gameConfig.appChannel);
        bundle.putBoolean("debug", debug);
        bundle.putBoolean("client_debug", clientDebug);
        bundle.putString("host", settings.defaultHost);
        bundle.putInt("language", settings.language.index());
        settings.saveToBundle(bundle);
        policy.saveState(bundle);
    }


    public synchronized void ensureHelper(Activity activity) {
        // Built once from the first activity passed in and reused afterwards.
        if (helper == null) {
            helper = new AppInfo(activity);
        }
    }

    public boolean hasEnoughMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Bytes are converted with a 1,000,000 divisor, so 3,000,000,000 total bytes count as
            // 3000. From API 17 onward only total memory above 800 decides; earlier versions use
            // available memory above 400. With no ActivityManager the device counts as having
            // enough.
            long availableMegs = memoryInfo.availMem / 1000000L;
            boolean threshold = availableMegs > (400);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                long totalMegs = memoryInfo.totalMem / 1000000L;
                return totalMegs > 800;
            } else {
                return threshold;
            }
        }

        return true;
    }

    public synchronized void updateConfig(Context context, GameConfig newConfig) {
        // Nothing else changes unless applyConfig accepts, so a config equal to the current one
        // leaves settings and debug flags untouched.
        if (!applyConfig(newConfig)) {
            return;
        }
        gameConfig = newConfig;
        // On a first open the first-login flag is forced on and permission requests are marked not
        // yet made; otherwise both come from the stored session flags for the new game id.
        if (settings.isFirstOpenChecked()) {
            settings.setFirstLogin(true);
            settings.hasRequestPermission = false;
        } else {
            ServiceFactory repository = new ServiceFactory(context, newConfig.gameId);
            SdkConfigStore sdkConfigService = repository.getSdkConfigService();
            SessionFlags sessionFlags = sdkConfigService.getConfig();

            settings.setFirstLogin(sessionFlags.passportEnabled);
            settings.hasRequestPermission = sessionFlags.guestAllowed;
        }
        settings.language = newConfig.language;
        settings.setDefaultHost(newConfig.host);

        clientDebug = newConfig.debug;
        debug = newConfig.debug;
        Logger3.setVerbose(clientDebug);
    }

    public void setFontScale(float scale) {
        this.fontScale = scale;
    }

    public void setLanguage(GameLanguage language) {
        // The policy is cleared only when the language actually changes, but a non-null language
        // is always stored and pushed to ResourceUtil.updateLanguage.
        if (language != null && language != settings.language) {
            policy.clearAll();
        }
        if (language != null) {
            settings.language = language;
            ResourceUtil.updateLanguage(language);
        }
    }

    private boolean isConfigChanged(GameConfig newConfig) {
        // Compares host, language, app channel, game id, forbidden channels and the debug flag;
        // the hidden flags are not compared, as applyConfig copies them separately.
        if (!newConfig.host.equals(gameConfig.host)
                || newConfig.language != gameConfig.language
                || !newConfig.appChannel.equals(gameConfig.appChannel)
                || !newConfig.gameId.equals(gameConfig.gameId)
                || !setsEqual(newConfig.forbidChannels, gameConfig.forbidChannels)
                || (newConfig.debug != gameConfig.debug)) {
            return true;
        }

        return false;
    }


    public void setServerUrl(String serverUrl) {
        // Any non-empty URL turns debugMode on. The plugin is reset only when an earlier non-null
        // skinPath differs from the new URL, so the first assignment from null does not reset it.
        settings.debugMode = !TextUtils.isEmpty(serverUrl);
        if (settings.skinPath != null && !settings.skinPath.equals(serverUrl)) {
            ResourceUtil.resetPlugin();
        }
        settings.skinPath = serverUrl;
    }

    private String toFlagString(boolean value) {
        // Gives "1" for true and "0" for false, the form returned by getDebugFlag and
        // getClientDebugFlag.
        String result = "0";
        if (value) {
            result = "1";
        }
        return result;
    }

    public void restoreState(Bundle savedInstanceState) {
        Logger3.logDebug("onRestoreInstanceState:enter");
        if (savedInstanceState == null) {
            return;
        }
        // Missing keys fall back to empty ids and channel and to English.
        udid = savedInstanceState.getString("udid", "");
        String gameId = savedInstanceState.getString("game_id", "");
        String jfGameId = savedInstanceState.getString("jf_game_id", "");
        String appChannel = savedInstanceState.getString("app_channel", "");
        String host = savedInstanceState.getString("host", "https://api.example");
        int languageIndex = savedInstanceState.getInt("language", GameLanguage.EN.index());

        debug = (savedInstanceState.getBoolean("debug"));
        clientDebug = savedInstanceState.getBoolean("client_debug");
        settings.loadFromBundle(savedInstanceState);
        policy.restoreState(savedInstanceState);
        // gameConfig is rebuilt from the restored values, with clientDebug as its debug flag.
        gameConfig = new GameConfig(gameId, appChannel, host, GameLanguage.getInstance(languageIndex), clientDebug);
        gameConfig.setJfGameId(jfGameId);
    }

    public boolean isCloseButtonHidden(LoginScene scene) {
        // The close button is hidden when the config says so or when the policy allows binding in
        // this scene.
        return gameConfig.isHiddenCloseBtn() || getPolicy().canBind(scene);
    }
}
