/*
 * Holds the in-memory login session state. It stores a server login configuration (loginData, set
 * through setLoginData) and a channel request (sessionData), plus local accounts, tokens and
 * flags. Most getters read one field of these two objects and return a fixed fallback when the
 * object is null, so callers can ask before any data arrives; the fallback differs per getter and
 * is part of its contract. Per-platform lookups key loginData.pendingTasks by LoginType and read
 * the channel's profile or info sub-object, with a boolean argument choosing between them.
 * clearAll drops accounts, tokens and loginData together, and saveState and restoreState carry
 * canAutoLogin across a Bundle.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class SessionManager2 {
    private LoginType platform;
    private PlatformConfig tokenListener;
    private ChannelRequest sessionData;
    /**
     * Survives activity recreation only through saveState and restoreState, under key
     * can_auto_login; it starts as true.
     */
    public AtomicBoolean canAutoLogin;
    private int loginMode;
    private String userId;
    private int retryCount;
    private ArrayList<String> tokens;
    private AccountInfo3 listener;
    private LoginSessionState loginData;
    private LoginScene loginType;
    private SessionStore stats;
    private ArrayList<LoginSessionState.LoginChannel> loginChannels;
    /**
     * Mirrors whether loginData is set; setLoginData and clearAll keep the two in step.
     */
    private boolean hasData;
    /**
     * Created lazily by putAccount or clearAll; while it is null, getAccount hands out a fresh
     * empty AccountInfo2 instead of null.
     */
    private HashMap<String, AccountInfo2> accounts;
    /**
     * Returned by getAppId until sessionData exists, then overwritten with sessionData.version on
     * each getAppId call that finds sessionData.
     */
    private String defaultAppId;
    private AtomicBoolean loggingOut;
    public final AtomicBoolean forceGuestFlag = new AtomicBoolean(false);
    public final AtomicBoolean loggedOut = new AtomicBoolean(false);
    public final AtomicBoolean loginFlag = new AtomicBoolean(false);
    public final AtomicBoolean loginPending = new AtomicBoolean(false);
    private int accountCount;
    private String pendingFinish;
    private String spwd;
    private boolean bindPending, privacyAccepted, guestWarningSkipped, returnToGameSkipped;

    /**
     * Starts with auto-login allowed, no login data, platform UNKNOWN and scene LOGIN; accounts
     * stays null until first use.
     */
    public SessionManager2() {
        canAutoLogin = new AtomicBoolean(true);
        hasData = false;
        loggingOut = new AtomicBoolean(false);
        defaultAppId = "01012000";
        userId = null;
        tokens = new ArrayList();
        loginChannels = new ArrayList();
        platform = LoginType.UNKNOWN;
        loginType = LoginScene.LOGIN;
        stats = new SessionStore();
    }

    /**
     * Without sessionData a new empty map is returned on each call, so entries put into it are not
     * kept.
     */
    public HashMap<String, RegionConfig> getPrivileges() {
        if (this.sessionData == null) {
            return new HashMap();
        }
        return this.sessionData.options;
    }

    public void setLoginMode(int i) {
        this.loginMode = i;
    }

    public LoginSessionState.TokenBundle getAuthMode() {
        if (this.loginData == null) {
            return null;
        }
        return this.loginData.credentials;
    }

    public int getLoginLimit() {
        if (this.loginData == null) {
            return 0;
        }
        return this.loginData.priority;
    }

    public LoginSessionState.LoginFlags getLoginFlags() {
        if (this.loginData == null) {
            return new LoginSessionState.LoginFlags(false, false);
        }
        return this.loginData.flags;
    }

    public String getLoginUrl() {
        if (this.loginData == null) {
            return "";
        }
        return this.loginData.loginUrl;
    }

    /**
     * Looks the key up in sessionData.counts and returns -1 when sessionData, the map or the entry
     * is missing. For example, a counts map of {a=2} gives 2 for "a" and -1 for "b".
     */
    public int getAccountIndex(String str) {
        int intValue;
        int i = -1;
        if (this.sessionData != null) {
            HashMap hashMap = this.sessionData.counts;
            if (hashMap != null) {
                Integer num = (Integer) hashMap.get(str);
                if (num != null) {
                    intValue = num.intValue();
                    return intValue;
                }
                return i;
            }
            return i;
        }
        intValue = -1;
        return intValue;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isBindRequired() {
        return this.loginData != null && this.loginData.offlineMode;
    }

    public void setTokenListener(PlatformConfig platformConfig) {
        this.tokenListener = platformConfig;
    }

    public PlatformConfig getTokenListener() {
        return this.tokenListener;
    }

    public ArrayList<KeyValue> getBindingList() {
        if (this.sessionData == null) {
            return null;
        }
        return this.sessionData.items;
    }

    public boolean isAutoLogin() {
        if (this.loginData == null) {
            return false;
        }
        return this.loginData.locked;
    }

    public synchronized void setListener(AccountInfo3 accountInfo3) {
        this.listener = accountInfo3;
    }

    public boolean isCaptchaRequired() {
        return this.loginData != null && this.loginData.showDialog;
    }

    /**
     * Also sets hasData, so passing null makes isDataReady report false.
     */
    public void setLoginData(LoginSessionState loginSessionState) {
        this.loginData = loginSessionState;
        this.hasData = loginSessionState != null;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setRetryCount(int i) {
        this.retryCount = i;
    }

    public ArrayList<String> getNotices() {
        if (this.loginData == null) {
            return null;
        }
        return this.loginData.accountNames;
    }

    /**
     * Defaults to true when no login data is loaded, unlike most getters here.
     */
    public boolean isAccountNew() {
        if (this.loginData == null) {
            return true;
        }
        return this.loginData.canCancel;
    }

    /**
     * With no sessionData, this method, isRecovering and isLoginSuccess all report true.
     */
    public boolean isValidSession() {
        if (this.sessionData == null) {
            return true;
        }
        return this.sessionData.isShown();
    }

    public boolean isLoginBlocked() {
        if (this.loginData == null) {
            return false;
        }
        return this.loginData.loggedIn;
    }

    public SessionStore getStats() {
        return this.stats;
    }

    public boolean isPrivacyRequired() {
        if (this.loginData == null) {
            return false;
        }
        return this.loginData.retryPolicy.isEnabled();
    }

    /**
     * Falls back to 5 without login data; otherwise returns the retry policy's count.
     */
    public int getPolicyLevel() {
        if (this.loginData == null) {
            return 5;
        }
        return this.loginData.retryPolicy.getCount();
    }

    public String getSessionToken() {
        if (this.sessionData == null) {
            return null;
        }
        return this.sessionData.tag;
    }

    public boolean isRecovering() {
        if (this.sessionData == null) {
            return true;
        }
        return this.sessionData.visible;
    }

    public void setLoginType(LoginScene loginType2) {
        this.loginType = loginType2;
    }

    public void setUserId(String str) {
        this.userId = str;
    }

    public int getStatusCode() {
        return this.loginMode;
    }

    /**
     * Each call with sessionData present copies its version into defaultAppId. If sessionData is
     * later set to null, the last seen version is returned rather than the initial default.
     */
    public String getAppId() {
        if (this.sessionData == null) {
            return this.defaultAppId;
        }
        this.defaultAppId = this.sessionData.version;
        return this.defaultAppId;
    }

    public boolean isDataReady() {
        return this.hasData;
    }

    /**
     * Only sortOrder 2 or 4 count here. isSpecialMode checks 5 and isNtLogin checks 1 or 5, so a
     * sortOrder of 5 satisfies both of those.
     */
    public boolean isThirdPartyLogin() {
        if (this.loginData == null) {
            return false;
        }
        if (this.loginData.sortOrder == 2 || this.loginData.sortOrder == 4) {
            return true;
        }
        return false;
    }

    public boolean isDefaultLogin() {
        if (this.loginData == null) {
            return true;
        }
        return this.loginData.isActive();
    }

    public boolean isSpecialMode() {
        if (this.loginData == null) {
            return false;
        }
        if (this.loginData.sortOrder == 5) {
            return true;
        }
        return false;
    }

    public boolean isTwoStepRequired() {
        if (this.loginData == null) {
            return false;
        }
        if (this.loginData.errorCode == 1) {
            return true;
        }
        return false;
    }

    public boolean isClosable() {
        if (this.sessionData == null) {
            return false;
        }
        return this.sessionData.closable;
    }

    public ArrayList<String> getAllowedPackages() {
        if (this.loginData == null) {
            return new ArrayList();
        }
        return this.loginData.history;
    }

    public boolean isFastLogin() {
        if (this.loginData == null) {
            return false;
        }
        return this.loginData.initialized;
    }

    /**
     * Returns true with no login data; otherwise it needs hasData and enableCache. Since
     * setLoginData sets hasData whenever loginData is non-null, this normally comes down to
     * enableCache.
     */
    public boolean isAutoBindEnabled() {
        if (this.loginData == null) {
            return true;
        }
        if (!this.hasData || !this.loginData.enableCache) {
            return false;
        }
        return true;
    }

    /**
     * True only when sortOrder is 4, the global settings report login mode three and
     * LoginScene.isExcluded rejects the scene.
     */
    public boolean isLoginEnabledFor(LoginScene loginType2) {
        if (this.loginData == null) {
            return false;
        }
        if (this.loginData.sortOrder == 4 && SdkContext.getSettings().isLoginModeThree() && !LoginScene.isExcluded(loginType2)) {
            return true;
        }
        return false;
    }

    public boolean canBind(LoginScene loginType2) {
        if (this.loginData == null) {
            return false;
        }
        // Same test as isLoginEnabledFor, with the added condition that the retry policy is
        // enabled.
        if (this.loginData.sortOrder == 4 && this.loginData.retryPolicy.isEnabled() && SdkContext.getSettings().isLoginModeThree() && !LoginScene.isExcluded(loginType2)) {
            return true;
        }
        return false;
    }

    public boolean isSmsEnabled() {
        if (this.loginData == null) {
            return false;
        }
        return !this.loginData.passwordRequired;
    }

    public boolean isAuthRequired() {
        if (this.loginData == null) {
            return false;
        }
        return this.loginData.rememberPassword;
    }

    public void setPlatform(LoginType loginType) {
        this.platform = loginType;
    }

    public LoginType getPlatform() {
        return this.platform;
    }

    public boolean isOverseasRegion() {
        if (this.loginData == null) {
            return false;
        }
        return ChannelKinds.isChannelType2(this.loginData.pageSize);
    }

    public boolean isNtLogin() {
        if (this.loginData == null) {
            return false;
        }
        if (this.loginData.sortOrder == 1 || this.loginData.sortOrder == 5) {
            return true;
        }
        return false;
    }

    public boolean isLoginSuccess() {
        if (this.sessionData == null) {
            return true;
        }
        return this.sessionData.clickable;
    }

    public boolean isGuestAllowed() {
        return this.loginData != null && this.loginData.forceLogout;
    }

    public boolean isCheckRequired() {
        return this.loginData != null && this.loginData.autoRetry;
    }

    public boolean isFingerprintEnabled() {
        if (this.loginData == null) {
            return false;
        }
        return this.loginData.verified;
    }

    /**
     * A missing key restores true, matching the constructor default; a null bundle leaves the
     * current value unchanged.
     */
    public void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        this.canAutoLogin.set(bundle.getBoolean("can_auto_login", true));
    }

    public boolean isVerifyRequired() {
        if (this.loginData == null) {
            return false;
        }
        return this.loginData.needRefresh;
    }

    public boolean isChinaRegion() {
        if (this.loginData == null) {
            return false;
        }
        return ChannelKinds.isChannelType4(this.loginData.pageSize);
    }

    public boolean isMergeEnabled() {
        if (this.loginData == null) {
            return false;
        }
        if (this.loginData.limits.mode == 2) {
            return true;
        }
        return false;
    }

    public void saveState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        bundle.putBoolean("can_auto_login", this.canAutoLogin.get());
    }

    public LoginSessionState.LoginChannel getPlatformConfig(LoginType loginType) {
        if (this.loginData == null) {
            return null;
        }
        return this.loginData.getTask(loginType);
    }

    /**
     * z picks the profile's type string, otherwise the info's icon string, and parses it with
     * Color.parseColor. A missing channel, a missing sub-object, an empty string or a value that
     * parseColor rejects all yield null. For example, an info.icon of "#FF0000" with z false
     * returns 0xFFFF0000.
     */
    public Integer getPlatformColor(boolean z, LoginType loginType) {
        if (loginType == null || this.loginData == null) {
            return null;
        }
        LoginSessionState.LoginChannel loginTask = (LoginSessionState.LoginChannel) this.loginData.pendingTasks.get(loginType);
        if (z) {
            if (!(loginTask == null || loginTask.profile == null || TextUtils.isEmpty(loginTask.profile.type))) {
                try {
                    return Integer.valueOf(Color.parseColor(loginTask.profile.type));
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        } else if (loginTask == null || loginTask.info == null || TextUtils.isEmpty(loginTask.info.icon)) {
            return null;
        } else {
            try {
                return Integer.valueOf(Color.parseColor(loginTask.info.icon));
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /**
     * Uses the same z switch as getPlatformColor but returns the raw profile.value or info.badge
     * string, without checking whether it is empty.
     */
    public String getIconUrl(boolean z, LoginType loginType) {
        if (loginType == null || this.loginData == null) {
            return null;
        }
        LoginSessionState.LoginChannel loginTask = (LoginSessionState.LoginChannel) this.loginData.pendingTasks.get(loginType);
        if (z) {
            if (loginTask == null || loginTask.profile == null) {
                return null;
            }
            return loginTask.profile.value;
        } else if (loginTask == null || loginTask.info == null) {
            return null;
        } else {
            return loginTask.info.badge;
        }
    }

    public boolean isLoggingOut() {
        return this.loggingOut.get();
    }

    public void setLoggingOut(boolean z) {
        this.loggingOut.set(z);
    }

    public String getNtPassportToken() {
        return getPlatformId(LoginType.NT_PASSPORT);
    }

    public String getDmmToken() {
        return getPlatformId(LoginType.DMM);
    }

    public String getSteamId() {
        return getPlatformId(LoginType.STEAM);
    }

    public String getPnToken() {
        return getPlatformId(LoginType.PN);
    }

    public String getPsnToken() {
        return getPlatformId(LoginType.PSN);
    }

    public String getInheritToken() {
        return getPlatformId(LoginType.INHERIT);
    }

    /**
     * The six token getters above all route here. The result is the channel's title for that type,
     * or null when there is no login data or no matching channel.
     */
    public String getPlatformId(LoginType loginType) {
        if (this.loginData == null) {
            return null;
        }
        LoginSessionState.LoginChannel loginTask = (LoginSessionState.LoginChannel) this.loginData.pendingTasks.get(loginType);
        if (loginTask == null) {
            return null;
        }
        return loginTask.title;
    }

    public String getAccountToken(String str, LoginType loginType) {
        // getAccount can return null here only once the accounts map exists and lacks the key.
        AccountInfo2 account = getAccount(str);
        if (account == null) {
            return null;
        }
        return account.getToken(loginType);
    }

    /**
     * Returns the live list rather than a copy, so later changes from addToken or clearAll show
     * through; the lock covers only the return itself.
     */
    public synchronized ArrayList<String> getTokens() {
        return this.tokens;
    }

    /**
     * Null and empty strings are dropped, while duplicates are kept.
     */
    public synchronized void addToken(String str) {
        if (!TextUtils.isEmpty(str)) {
            this.tokens.add(str);
        }
    }

    public String getPassportManageUrl() {
        return SdkContext.getSettings().host + "/user_center/passport_manage";
    }

    public ArrayList<String> getPlatformNotes(LoginType loginType) {
        if (this.loginData == null || this.loginData.pendingTasks == null || this.loginData.pendingTasks.get(loginType) == null) {
            return null;
        }
        return ((LoginSessionState.LoginChannel) this.loginData.pendingTasks.get(loginType)).messages;
    }

    public String getPlatformLabel(LoginType loginType) {
        if (loginType == null || this.loginData == null || this.loginData.pendingTasks == null || this.loginData.pendingTasks.get(loginType) == null || ((LoginSessionState.LoginChannel) this.loginData.pendingTasks.get(loginType)).info == null) {
            return null;
        }
        return ((LoginSessionState.LoginChannel) this.loginData.pendingTasks.get(loginType)).info.label;
    }

    /**
     * UNKNOWN, TOKEN and MORE always count as available. Other types need their own channel entry.
     * Passport-family types then take singleUse from the NT_PASSPORT entry, so such a type with
     * its own entry still reports false if NT_PASSPORT is missing or not singleUse.
     */
    public boolean hasPlatform(LoginType loginType) {
        if (LoginType.UNKNOWN == loginType || LoginType.TOKEN == loginType || LoginType.MORE == loginType) {
            return true;
        }
        if (this.loginData == null || this.loginData.pendingTasks == null || this.loginData.pendingTasks.get(loginType) == null) {
            return false;
        }
        // passport-family types share the NT_PASSPORT entry
        if (LoginType.isNtPassportType(loginType)) {
            LoginSessionState.LoginChannel passportTask = (LoginSessionState.LoginChannel) this.loginData.pendingTasks.get(LoginType.NT_PASSPORT);
            return passportTask != null && passportTask.singleUse;
        }
        return ((LoginSessionState.LoginChannel) this.loginData.pendingTasks.get(loginType)).singleUse;
    }

    /**
     * Returns null unless login data exists with its destroyed flag set, a context and a non-empty
     * string are given, and the type is non-null. Otherwise the loaded bitmap is wrapped by
     * UiUtils.toDrawable.
     */
    public Drawable getPlatformIcon(Context context, String str, boolean z, LoginType loginType, int i, int i2) {
        if (this.loginData == null || !this.loginData.destroyed || context == null || TextUtils.isEmpty(str) || loginType == null) {
            return null;
        }
        Bitmap loadIcon = loadIcon(context, str, z, loginType, i, i2);
        if (loadIcon == null) {
            return null;
        }
        return UiUtils.toDrawable(context, loadIcon);
    }

    /**
     * Relies on the caller having checked loginData. When z is true it loads profile.code if
     * hasCode is set; otherwise it loads info.id if hasId is set. The bitmap is fetched at the
     * requested i by i2 through the shared BitmapLoader.
     */
    private Bitmap loadIcon(Context context, String str, boolean z, LoginType loginType, int i, int i2) {
        LoginSessionState.LoginChannel loginTask = (LoginSessionState.LoginChannel) this.loginData.pendingTasks.get(loginType);
        if (loginTask == null) {
            return null;
        }
        Bitmap bitmap;
        LoginSessionState.AccessCredential accessCredential = loginTask.profile;
        if (z) {
            if (accessCredential == null || !accessCredential.hasCode) {
                return null;
            }
            bitmap = BitmapLoader.getInstance().getBitmap(accessCredential.code, i, i2);
            return bitmap;
        } else if (loginTask.info == null || !loginTask.info.hasId) {
            return null;
        } else {
            bitmap = BitmapLoader.getInstance().getBitmap(loginTask.info.id, i, i2);
            return bitmap;
        }
    }

    /**
     * Mirrors getPlatformIcon, with the same guards, but loads through loadDarkIcon.
     */
    public Drawable getDarkPlatformIcon(Context context, String str, boolean z, LoginType loginType, int i, int i2) {
        if (this.loginData == null || !this.loginData.destroyed || context == null || TextUtils.isEmpty(str) || loginType == null) {
            return null;
        }
        Bitmap loadDarkIcon = loadDarkIcon(context, str, z, loginType, i, i2);
        if (loadDarkIcon == null) {
            return null;
        }
        return UiUtils.toDrawable(context, loadDarkIcon);
    }

    /**
     * Mirrors loadIcon but reads the name fields, gated by hasName on the profile or on info.
     */
    private Bitmap loadDarkIcon(Context context, String str, boolean z, LoginType loginType, int i, int i2) {
        LoginSessionState.LoginChannel loginTask = (LoginSessionState.LoginChannel) this.loginData.pendingTasks.get(loginType);
        if (loginTask == null) {
            return null;
        }
        Bitmap bitmap;
        LoginSessionState.AccessCredential accessCredential = loginTask.profile;
        if (z) {
            if (accessCredential == null || !accessCredential.hasName) {
                return null;
            }
            bitmap = BitmapLoader.getInstance().getBitmap(accessCredential.name, i, i2);
            return bitmap;
        } else if (loginTask.info == null || !loginTask.info.hasName) {
            return null;
        } else {
            bitmap = BitmapLoader.getInstance().getBitmap(loginTask.info.name, i, i2);
            return bitmap;
        }
    }

    /**
     * Before the map exists, any key gets a new empty AccountInfo2; afterwards an unknown key gets
     * null, so callers must handle both results.
     */
    public synchronized AccountInfo2 getAccount(String str) {
        return this.accounts == null ? new AccountInfo2() : (AccountInfo2) this.accounts.get(str);
    }

    public synchronized void onReset() {
    }

    /**
     * Leaves an allocated, empty map rather than null, so getAccount returns null for every key
     * afterwards. It also resets ClickThrottle globally, empties tokens, runs onReset, and clears
     * loginData together with hasData so that isDataReady goes false.
     */
    public void clearAll() {
        if (this.accounts != null) {
            this.accounts.clear();
        } else {
            this.accounts = new HashMap();
        }
        ClickThrottle.resetAll();
        this.tokens.clear();
        onReset();
        this.hasData = false;
        this.loginData = null;
    }

    /**
     * True only when the setting is on, the policy is not the default-login kind and
     * WRITE_EXTERNAL_STORAGE is not granted.
     */
    public boolean needsStoragePermission(Context context) {
        return SdkContext.getInstance().isSettingEnabled() && !SdkContext.getPolicy().isDefaultLogin() && !CommonUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * False only when the setting is on, the policy is the default-login kind, the settings do not
     * ignore the permission and the permission is not granted; every other case returns true.
     */
    public boolean hasStoragePermission(Context context) {
        if (!SdkContext.getInstance().isSettingEnabled() || !SdkContext.getPolicy().isDefaultLogin() || SdkContext.getSettings().ignoreStoragePermission || CommonUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return true;
        }
        return false;
    }

    /**
     * Replaces any entry under the same key, creating the map on first use.
     */
    public synchronized void putAccount(String str, AccountInfo2 accountInfo2) {
        if (this.accounts == null) {
            this.accounts = new HashMap();
        } else {
            this.accounts.remove(str);
        }
        this.accounts.put(str, accountInfo2);
    }

    public String getRegionCode() {
        if (this.loginData == null) {
            return "";
        }
        return this.loginData.sessionToken;
    }

    /**
     * True with no login data; otherwise the GOOGLE channel's tag must be exactly "games". The V2
     * check below needs "games_v2" and defaults to false, so once data is loaded the two never
     * both return true.
     */
    public boolean isGoogleGamesEnabled() {
        if (this.loginData == null) {
            return true;
        }
        LoginSessionState.LoginChannel loginTask = (LoginSessionState.LoginChannel) this.loginData.pendingTasks.get(LoginType.GOOGLE);
        if (loginTask == null || TextUtils.isEmpty(loginTask.tag) || !loginTask.tag.equals("games")) {
            return false;
        }
        return true;
    }

    public boolean isGoogleGamesV2Enabled() {
        if (this.loginData == null) {
            return false;
        }
        LoginSessionState.LoginChannel loginTask = (LoginSessionState.LoginChannel) this.loginData.pendingTasks.get(LoginType.GOOGLE);
        if (loginTask != null && !TextUtils.isEmpty(loginTask.tag) && loginTask.tag.equals("games_v2")) {
            return true;
        }
        return false;
    }

    public ArrayList<LoginSessionState.LoginChannel> getLoginChannels() {
        return this.loginChannels;
    }

    /**
     * Copies into the existing list so that references from getLoginChannels stay valid. A null
     * list makes addAll throw NullPointerException after the old contents are already cleared.
     */
    public void setLoginChannels(List<LoginSessionState.LoginChannel> list) {
        this.loginChannels.clear();
        this.loginChannels.addAll(list);
    }

    public ArrayList<LoginSessionState.LoginChannel> getPlatformList() {
        if (this.loginData == null) {
            return new ArrayList();
        }
        return this.loginData.tasks;
    }

    public ArrayList<LoginType> getAvailablePlatforms() {
        if (this.loginData == null) {
            return new ArrayList();
        }
        return this.loginData.taskOrder;
    }

    public synchronized AccountInfo3 getListener() {
        return this.listener;
    }

    public ChannelRequest getSessionData() {
        return this.sessionData;
    }

    public void setSessionData(ChannelRequest channelRequest) {
        this.sessionData = channelRequest;
    }

    public boolean isPhoneVerified() {
        if (this.loginData == null) {
            return false;
        }
        return ChannelKinds.isChannelType3(this.loginData.pageSize);
    }

    public AccountHistory getCaptchaInfo() {
        if (this.loginData == null) {
            return new AccountHistory();
        }
        return this.loginData.cache;
    }

    /**
     * Builds a new options object from loginData on each call.
     */
    public ExLoginData.ExLoginOptions getUserInfo() {
        if (this.loginData == null) {
            return new ExLoginData.ExLoginOptions();
        }
        return new ExLoginData.ExLoginOptions(this.loginData);
    }

    /**
     * Emits the code of each channel, in loginData.tasks order, that is singleUse and is not MORE,
     * INHERIT, GAME_CENTER, EPIC, TOKEN or UNKNOWN. WECHAT, TIKTOK and VK are kept only if
     * GoogleLoginSupport reports the matching app installed. For example, tasks GOOGLE, WECHAT and
     * MORE with WeChat absent give an array holding only the GOOGLE code. Returns an empty string
     * without data.
     */
    public String getPlatformsJson(Context context) {
        if (this.loginData == null || this.loginData.tasks == null) {
            return "";
        }
        JSONArray jSONArray = new JSONArray();
        int size = this.loginData.tasks.size();
        for (int i = 0; i < size; i++) {
            LoginSessionState.LoginChannel loginTask = (LoginSessionState.LoginChannel) this.loginData.tasks.get(i);
            if (loginTask.key != LoginType.MORE && loginTask.key != LoginType.INHERIT && loginTask.key != LoginType.GAME_CENTER && loginTask.key != LoginType.EPIC && loginTask.key != LoginType.TOKEN && loginTask.key != LoginType.UNKNOWN && ((loginTask.key != LoginType.WECHAT || GoogleLoginSupport.isWechatInstalled(context)) && ((loginTask.key != LoginType.TIKTOK || GoogleLoginSupport.isTiktokInstalled(context)) && ((loginTask.key != LoginType.VK || GoogleLoginSupport.isVkInstalled(context)) && loginTask.singleUse)))) {
                jSONArray.put(loginTask.key.getCode());
            }
        }
        try {
            return jSONArray.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Always returns a new AccountInfo2 whose profiles is the channel's pageInfo, or null when no
     * channel exists for the type.
     */
    public AccountInfo2 getAccountConfig(LoginType loginType) {
        AccountInfo2 info = new AccountInfo2();
        LoginSessionState.LoginChannel channel = getPlatformConfig(loginType);
        info.profiles = channel == null ? null : channel.pageInfo;
        return info;
    }

    public int getAccountNum() {
        return accountCount;
    }

    public void setAccountCount(int count) {
        this.accountCount = count;
    }

    /** The first age stage of the region the player is in. */
    public String getDefaultAgeTag() {
        // With no sessionData the map is empty and the result is an empty string. Otherwise it
        // returns the first stage key of the first region with any stages, in the map's iteration
        // order, which HashMap does not define.
        HashMap<String, RegionConfig> groups = getPrivileges();
        for (RegionConfig region : groups.values()) {
            if (!region.ageStages.isEmpty()) {
                return region.ageStages.get(0).key;
            }
        }
        return "";
    }

    public String getPendingFinish() {
        return pendingFinish;
    }

    public void setPendingFinish(String pendingFinish) {
        this.pendingFinish = pendingFinish;
    }

    public boolean isBindPending() {
        return bindPending;
    }

    public void setBindPending(boolean bindPending) {
        this.bindPending = bindPending;
    }

    /** a page that bound or unbound an account: the user is handed back when the screen closes (isBindPending) */
    public void setBindChanged(boolean bindChanged) {
        this.bindPending = bindChanged;
    }

    public boolean isGuestWarningSkipped() {
        return guestWarningSkipped;
    }

    /**
     * True once setLoginChannels has stored a non-empty list; clearAll does not touch
     * loginChannels.
     */
    public boolean isLoginOrderSaved() {
        return !loginChannels.isEmpty();
    }

    public boolean isMigrateEnabled() {
        return this.loginData != null && this.loginData.finished;
    }

    public boolean isUpgradeRequired() {
        return this.loginData != null && this.loginData.passwordRequired;
    }

    public boolean isGuestAccountSyncEnabled() {
        return this.loginData != null && this.loginData.skipVerify;
    }

    public boolean isForceGuestFlag() {
        return forceGuestFlag.get();
    }

    public boolean isPrivacyAccepted() {
        return privacyAccepted;
    }

    public void setAccepted(boolean accepted) {
        this.privacyAccepted = accepted;
    }

    public void setSpwd(String spwd) {
        this.spwd = spwd;
    }

    /**
     * Follows hasPlatform's rules, so it is false without login data.
     */
    public boolean isGoogleSignInEnabled() {
        return hasPlatform(LoginType.GOOGLE);
    }

    /**
     * Inverse of isFingerprintEnabled, so it is true when no login data is loaded.
     */
    public boolean shouldSkipVerify() {
        return !isFingerprintEnabled();
    }

    public boolean skipReturnToGamePage() {
        return returnToGameSkipped;
    }
}
