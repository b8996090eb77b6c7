/*
 * Keeps the current login user for one app id and persists it in an encrypted hex blob under data
 * in its preferences, an encrypted per-app record file, and a LocalAccount2 holding last account,
 * type and two statuses. Reads are lazy: getCurrentLogin, getAccount and getLoginType call
 * loadLoginInfo when nothing is cached, which prefers the blob, then the file record if storage
 * permission is granted, then the local account. saveLogin writes every store plus the quick-login
 * list; logout and deleteLogin clear blob and file record. getInstance holds one shared instance,
 * replaced when another app id is asked for.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginManager2 extends PrefsBase {

    /**
     * Shared instance; AccountCache also uses it for encrypt and decrypt, so the cache only works
     * once getInstance has run.
     */
    private static LoginManager2 sInstance;

    /**
     * Last remembered account name, filled from the local account or a saved user; set to null by
     * clearAccount.
     */
    private String account;
    private LoginType loginType = LoginType.UNKNOWN;
    /**
     * Refreshed from the storage permission on every getInstance call; decides whether
     * loadLoginInfo may fall back to the file cache.
     */
    private boolean sdCardReady = false;

    private LocalAccount2 localAccount;
    /**
     * Cached current user; while null, the next getCurrentLogin reloads it from storage.
     */
    private LoginUser loginInfo;

    private LocalAccountStore accountStore;
    private AccountCache accountCache;

    private SdkConfigStore sessionStore;
    /**
     * Quick-login account list; every saveLogin adds the user to it.
     */
    private QuickLoginAccountStore recordManager;

    private LoginManager2(Context context, String appId) {
        super(context, appId);
        accountStore = new LocalAccountStore(context, appId);
        accountCache = new AccountCache(context, appId);
        sessionStore = SdkConfigStore.getInstance(context, appId);
        recordManager = QuickLoginAccountStore.getInstance(context, appId);
    }

    /**
     * Forgets the name only if it is the one currently remembered, saving a local account with no
     * name, type 0 and the default statuses 102 and 2; any other name is ignored.
     */
    private void clearAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        if (account.equals(this.account)) {
            this.account = null;
            localAccount = new LocalAccount2(name, null, 0, 102, 2);
            accountStore.save(localAccount);
        }
    }

    /**
     * Runs only on first open or while the settings say not logged in: passport is turned off,
     * logged-in is set from whether the user has uid and token, and both are saved and mirrored
     * into the settings.
     */
    private void syncLoginState(LoginUser loginInfo) {
        if (SdkContext.getSettings().isFirstOpenFlag() || !SdkContext.getSettings().loggedIn) {
            SessionFlags sessionFlags = sessionStore.getConfig();
            sessionFlags.passportEnabled = false;
            sessionFlags.setLoggedIn(loginInfo.hasUidAndToken());
            sessionStore.saveConfig(sessionFlags);
            // passportEnabled was set to false just above, so first login is always recorded as
            // false here.
            SdkContext.getSettings().setFirstLogin(sessionFlags.passportEnabled);
            SdkContext.getSettings().loggedIn = sessionFlags.isLoggedIn();
        }
    }

    /**
     * Rebuilds loginInfo and the local account from storage. Example: with no blob but storage
     * permission, a file record with source 102 becomes a user with its name, session token and
     * type; without permission the user is built from the local account's name.
     */
    private synchronized void loadLoginInfo() {
        final String jsonStr = prefs.getString("data", "");
        final int version = prefs.getInt("version", 1);

        if (TextUtils.isEmpty(jsonStr)) {
            Logger3.logDebug("local data is null");
            if (sdCardReady) {
                Logger3.logDebug("isSdcardReady");
                ParamsPacket record = accountCache.findLocalRecord();
                if (record != null && record.source == 102) {
                    loginInfo = new LoginUser.LoginInfoBuilder(record.name, null, null, record.sessionToken, record.type, null, null, true)
                            .setNickname("")
                            .setMinorStatus(record.source)
                            .setAvatar("")
                            .setAgeStatus(record.mode)
                            .build();
                    // remember is not a builder option, so it is copied after build.
                    loginInfo.remember = record.remember;
                }
                loadLocalAccount();
            } else {
                Logger3.logDebug("start to load inner data");
                loadLocalAccount();
                if (localAccount != null) {
                    Logger3.logDebug("create loginInfo from local account");
                    loginInfo = new LoginUser.LoginInfoBuilder("", null, null, localAccount.account, loginType, null, null, true)
                            .setNickname("")
                            .setAvatar("")
                            .build();
                }
            }
        } else {
            Logger3.logDebug("load local data");
            loginInfo = parseLoginInfo(jsonStr, version);
            loadLocalAccount();
        }
        // Only when the blob was missing is the local account refreshed from the rebuilt user, so
        // a user recovered from the file cache reaches the account store too.
        if (TextUtils.isEmpty(jsonStr)) {
            syncLocalAccount(loginInfo);
        }
        // Final fallback: any stored local account yields a user, even when neither blob nor file
        // record did.
        if (loginInfo == null && localAccount != null) {
            Logger3.logDebug("create loginInfo from local account[final]");
            loginInfo = new LoginUser.LoginInfoBuilder("", null, null, localAccount.account, loginType, null, null, true)
                    .setNickname("")
                    .setAvatar("")
                    .build();
        }
        // If the stored account code gave no usable type, the user's own type is taken.
        if (loginType == LoginType.UNKNOWN || loginType == null) {
            if (loginInfo != null) {
                loginType = loginInfo.loginType;
            }
        }
        Logger3.logDebug("======read=======\n" + (loginInfo != null ? loginInfo.toString() : "loginInfo is null") + ",lastLoginType:" + (loginType != null ? loginType.getName() : "unknown"));
    }

    /**
     * Loads from the store only while nothing is cached; later calls reuse the copy and just
     * re-derive account and loginType. The name is copied only when non-empty, but the type always
     * follows the stored code.
     */
    private synchronized void loadLocalAccount() {
        if (localAccount == null) {
            localAccount = accountStore.load();
        }
        if (localAccount != null) {
            if (!TextUtils.isEmpty(localAccount.account)) {
                account = localAccount.account;
            }
            loginType = LoginType.fromCode(localAccount.accountType);
        }
        if (loginType == LoginType.UNKNOWN || loginType == null) {
            if (loginInfo != null) {
                loginType = loginInfo.loginType;
            }
        }
    }

    /**
     * Triggers a full load only while no local account is cached; after that the remembered name
     * is returned as is.
     */
    public String getAccount() {
        if (localAccount == null) {
            loadLoginInfo();
        }
        return account;
    }

    /**
     * Same lazy load as getAccount; the type stays UNKNOWN when no source supplies one.
     */
    public LoginType getLoginType() {
        if (localAccount == null) {
            loadLoginInfo();
        }
        return loginType;
    }

    /**
     * A guest stays stored with token and secret cleared, remember set and online cleared. Any
     * other user is dropped: the local account keeps its name but gets type 0 and statuses 102 and
     * 2, and the blob and file record are removed.
     */
    public synchronized LoginUser logout() {
        Logger3.logInfo("logout", "enter");
        // While login is blocked this is null, so the non-guest branch runs.
        LoginUser loginInfo = getCurrentLogin();
        if (loginInfo != null && LoginType.GUEST == loginInfo.loginType) {
            loginInfo.token = null;
            loginInfo.tokenSecret = null;
            loginInfo.remember = true;
            loginInfo.online = false;

            saveLogin(loginInfo);
        } else {
            if (localAccount != null) {
                localAccount.accountType = 0;
                localAccount.minorStatus = 102;
                localAccount.ageStatus = 2;
                accountStore.save(localAccount);
            }
            this.loginInfo = null;

            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("data");
            editor.apply();
            accountCache.removeLocalRecord();
        }

        Logger3.logDebug("======logout=======\n" + (this.loginInfo != null ? this.loginInfo.toString() : "loginInfo is null"));
        // Returns the user as it was before logout, or the stripped guest; for non-guests the
        // cached user is already null.
        return loginInfo;
    }

    /**
     * Clears token and secret but keeps the rest of the user saved; a user without a token is not
     * rewritten. The cache then takes whatever getCurrentLogin returned, which is null while login
     * is blocked.
     */
    public void wipeLoginToken() {
        Logger3.logInfo("wipeLoginToken", "enter");
        LoginUser loginInfo = getCurrentLogin();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.token)) {
            loginInfo.token = null;
            loginInfo.tokenSecret = null;
            saveLogin(loginInfo);
        }
        this.loginInfo = loginInfo;
    }

    /**
     * Creates the instance on first use and replaces it when a different non-null app id arrives;
     * a null app id reuses the current one. Example: calls with A, then null, then B give one
     * instance for A, reused once, then a new one for B.
     */
    public static LoginManager2 getInstance(Context ctx, String appId) {
        synchronized (LoginManager2.class) {
            if (sInstance == null) {
                sInstance = new LoginManager2(ctx, appId);
            } else {
                if (appId != null && !appId.equals(sInstance.name)) {
                    sInstance = new LoginManager2(ctx, appId);
                }
            }
        }
        sInstance.sdCardReady = CommonUtils.hasStoragePermission(ctx);
        return sInstance;
    }

    /**
     * Seeds the local account from outside values only when none is stored yet; a stored account
     * always wins. Nothing happens for an empty name together with type -1.
     */
    public void restoreLocalAccount(String account, int accountType) {
        Logger3.logDebug("restoreLocalAccount: account = " + account + ", lastLoginType = " + accountType);
        if (TextUtils.isEmpty(account) && accountType == -1) {
            return;
        }
        if (localAccount == null) {
            localAccount = accountStore.load();
        }
        if (localAccount != null) {
            return;
        }
        this.account = account;
        loginType = LoginType.fromCode(accountType);
        localAccount = new LocalAccount2(name, account, accountType, 102, 2);
        accountStore.save(localAccount);
    }

    public void addRecord(LoginUser loginInfo) {
        recordManager.saveAccount(loginInfo);
    }

    public LoginUser getLoginInfo() {
       return  getCurrentLogin();
    }

    /**
     * Copies a user's account, type and two statuses into the local account store, skipping the
     * write when all four already match.
     */
    private void syncLocalAccount(LoginUser loginInfo) {
        if (loginInfo == null) {
            return;
        }
        // nothing to update
        if (account != null && account.equals(loginInfo.account) && loginType == loginInfo.loginType &&
                localAccount.minorStatus == loginInfo.minorStatus && localAccount.ageStatus == loginInfo.ageStatus) {
            return;
        }
        // Defaults 102 and 2 apply only when no local account exists yet.
        int minorStatus = 102;
        int ageStatus = 2;
        if (localAccount != null) {
            minorStatus = localAccount.minorStatus;
            ageStatus = localAccount.ageStatus;
        }
        // A user with an empty account keeps the old name and statuses, yet its login type still
        // replaces the stored one.
        if (!TextUtils.isEmpty(loginInfo.account)) {
            account = loginInfo.account;
            minorStatus = loginInfo.minorStatus;
            ageStatus = loginInfo.ageStatus;
        }
        loginType = loginInfo.loginType;
        localAccount = new LocalAccount2(name, account, loginType.getCode(), minorStatus, ageStatus);
        accountStore.save(localAccount);
    }

    public void saveRecords(List<UserSession> accounts) {
        recordManager.addAccounts(accounts);
    }

    /**
     * Removes a user from the cache, blob, file record, quick-login list and, if it matches, the
     * remembered account. The cached user is cleared even when the deleted user is not the current
     * one.
     */
    public synchronized void deleteLogin(LoginUser loginInfo) {
        if (loginInfo == null) {
            return;
        }

        Logger3.logInfo("delete", loginInfo.toString());

        this.loginInfo = null;
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("data");
        editor.apply();
        accountCache.removeLocalRecord();
        clearAccount(loginInfo.account);
        recordManager.deleteAccount(loginInfo);
    }
    public void addRecords(List<LoginUser> accounts) {

        for (LoginUser loginInfo: accounts) {
            addRecord(loginInfo);
        }
    }

    /**
     * The current user keeps its data but loses a matching account name and is saved again; the
     * remembered name is then cleared if it matches.
     */
    public synchronized void deleteAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        if (loginInfo != null && account.equals(loginInfo.account)) {
            loginInfo.account = null;
            saveLogin(loginInfo);
        }
        clearAccount(account);
    }

    /**
     * Makes the user current and writes it everywhere; the cache is set first so that the later
     * sync steps read the new user.
     */
    public synchronized void saveLogin(LoginUser loginInfo) {
        if (loginInfo == null) {
            return;
        }

        // The login mode policy follows the user's minorStatus before anything is stored.
        SdkContext.getPolicy().setLoginMode(loginInfo.minorStatus);

        Logger3.logInfo("save", loginInfo.toString());

        this.loginInfo = loginInfo;

        addRecord(loginInfo);

        // The bytes are encrypted using the preferences name and stored as hex, which
        // parseLoginInfo reverses.
        byte[] loginInfoBytes = encrypt(sInstance.prefsName, loginInfo.toBytes());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", 1);
        editor.putString("data", CryptoUtils.bytesToHex(loginInfoBytes));
        editor.apply();

        accountCache.saveLoginRecord(this.loginInfo);
        syncLocalAccount(this.loginInfo);
        syncLoginState(this.loginInfo);

        Logger3.logDebug("======write=======\n" + (this.loginInfo != null ? this.loginInfo.toString() : "loginInfo is null"));
    }

    /**
     * Hex-decodes, decrypts and deserialises the blob; a null from any stage gives null.
     */
    private LoginUser parseLoginInfo(String jsonStr, int version) {
        byte[] encrypted = CryptoUtils.hexToBytes(jsonStr);
        if (encrypted == null) {
            return null;
        }
        byte[] decrypted = decrypt(sInstance.prefsName, encrypted);

        return decrypted != null ? LoginUser.fromBytes(decrypted) : null;
    }

    /**
     * While the policy blocks login, returns null without loading or touching the cache.
     */
    public LoginUser getCurrentLogin() {
        Logger3.logInfo("get", "enter");
        if (SdkContext.getPolicy().isLoginBlocked()) {
            return null;
        }
        if (loginInfo == null) {
            loadLoginInfo();
        }

        Logger3.logDebug("currentLogin:" + (loginInfo != null ? loginInfo.toString() : "loginInfo is null"));

        return loginInfo;
    }

    /**
     * Record list for the file cache: each ParamsPacket is encoded, the list of encodings is
     * JSON-encoded, hex-encoded and stored under key 0 of a JSON map.
     */
    static class AccountList {
        public ArrayList<ParamsPacket> accounts;

        AccountList() {
            accounts = new ArrayList<>();
        }

        /**
         * Returns null for bytes that are not a string map or give an empty map; a readable map
         * with a bad record list still yields an empty list, since that failure is swallowed, and
         * records that do not decode are skipped.
         */
        public static AccountList fromBytes(byte[] bytes) {
            HashMap<String, String> m;
            try {
                m = JsonCodec.typedMap((HashMap) JsonCodec.fromBytes(bytes), String.class, String.class);
            } catch (ClassCastException ex) {
                return null;
            } catch (NullPointerException ex) {
                Logger3.logException(ex);
                return null;
            }
            if (m == null || m.isEmpty()) {
                return null;
            }
            AccountList list = new AccountList();
            ArrayList<byte[]> records = null;
            try {
                records = JsonCodec.typedList((ArrayList) JsonCodec.fromBytes(CryptoUtils.hexToBytes(m.remove("0"))), byte[].class);
            } catch (Exception e) {

            }
            if (records != null) {
                for (byte[] record : records) {
                    ParamsPacket packet = ParamsPacket.decode(record);
                    if (packet != null) {
                        list.accounts.add(packet);
                    }
                }
            }

            return list;
        }

        public byte[] toBytes() {
            ArrayList<byte[]> records = new ArrayList<>();
            if (accounts != null) {
                for (ParamsPacket packet : accounts) {
                    records.add(packet.encode());
                }
            }
            HashMap<String, String> m = new HashMap<>();
            m.put("0", CryptoUtils.bytesToHex(JsonCodec.toBytes(records)));
            return JsonCodec.toBytes(m);
        }

    }

    /**
     * Stores the AccountList encrypted in a file named after the app id, using the shared
     * instance's crypto.
     */
    static class AccountCache extends CachedFileStore {

        AccountCache(Context context, String appId) {
            super(context, appId, "mpay_oversea_sdk_" + appId, false);
        }

        private void saveRecordList(AccountList list) {
            if (list == null) {
                return;
            }
            byte[] data = sInstance.encrypt(sInstance.prefsName, list.toBytes());
            writeData(data);
        }

        private AccountList loadRecordList() {
            byte[] data = readData();
            AccountList list = null;
            if (data != null) {
                data = sInstance.decrypt(sInstance.prefsName, data);
                list = AccountList.fromBytes(data);
            }

            return list;
        }
        ParamsPacket findLocalRecord() {
            AccountList list = loadRecordList();
            if (list == null || list.accounts == null) {
                return null;
            }
            // only the first record of this app counts
            for (ParamsPacket packet : list.accounts) {
                // Example: if this app's first record has another source and a later one has 102,
                // the result is still null.
                if (packet.account.equals(name)) {
                    return packet.source == 102 ? packet : null;
                }
            }
            return null;
        }
        /**
         * Removes only the first record matching this app's name; returning right after the
         * removal keeps the for-each from continuing over the changed list.
         */
        void removeLocalRecord() {
            AccountList list = loadRecordList();
            if (list == null) {
                return;
            }
            for (ParamsPacket packet : list.accounts) {
                if (packet.account.equals(name)) {
                    list.accounts.remove(packet);
                    saveRecordList(list);
                    return ;
                }
            }
        }

        /**
         * Only users with minorStatus 102 are cached; a record with the same account is replaced
         * and the new one goes to the end.
         */
        void saveLoginRecord(LoginUser info) {
            if (info == null || info.minorStatus != 102) {
                return;
            }

            ParamsPacket packet = new ParamsPacket(name, info.uid, info.account, 102, info.ageStatus, info.loginType, info.remember);
            AccountList list = loadRecordList();
            if (list == null) {
                list = new AccountList();
            } else {
                for (ParamsPacket r : list.accounts) {
                    // Breaking right after remove keeps the for-each from touching the changed
                    // list.
                    if (r.account.equals(packet.account)) {
                        list.accounts.remove(r);
                        break;
                    }
                }
            }
            list.accounts.add(packet);

            saveRecordList(list);
        }
    }

}
