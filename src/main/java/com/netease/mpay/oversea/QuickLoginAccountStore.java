/*
 * Caches quick-login sessions in memory on top of an encrypted preferences store, as one
 * process-wide instance per game id. accountOrder holds uids with the most recently saved first,
 * and accountMap maps each uid to its UserSession. The save, put and add methods update both and
 * pass the session JSON to the inherited storage calls. loadAccounts fills both from storage once,
 * guarded by initialized, and resetCache clears them and the flag.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 快速登录缓存类
 */
public class QuickLoginAccountStore extends EncryptedPrefs{
    private static QuickLoginAccountStore instance;
    /**
     * Set by loadAccounts and cleared only by resetCache; while it is true, loadAccounts returns
     * without doing anything.
     */
    private boolean initialized = false;

    private CopyOnWriteArrayList<String> accountOrder = new CopyOnWriteArrayList<>();
    private ConcurrentHashMap<String, UserSession> accountMap = new ConcurrentHashMap<>();

    private QuickLoginAccountStore(Context context,String gameId){
        super(context,gameId,"com.netease.mpay.history");
        loadAccounts();
    }

    /**
     * 获取QuickLoginStorage实例
     */
    public static QuickLoginAccountStore getInstance(Context context,String sdkId) {
        // A non-null sdkId that differs from the current instance's name drops the old cache and
        // builds a new instance, while a null sdkId keeps the existing one. The reload below only
        // does something after resetCache, because loadAccounts returns at once while initialized
        // is true.
        synchronized (QuickLoginAccountStore.class) {
            if (instance == null) {
                instance = new QuickLoginAccountStore(context, sdkId);
            } else if (sdkId != null && !sdkId.equals(instance.name)) {
                instance.resetCache();
                instance = new QuickLoginAccountStore(context,sdkId);
            }

            if (instance.noAutoLoginAccount()){
                instance.loadAccounts();
            }
        }
        return instance;
    }

    public synchronized void deleteAccount(LoginUser i) {
        Logger3.logDebug("QuickLogin[delete]:enter");
        if (i == null) {
            return;
        }
        String uid = i.uid;

        // Only a uid in the order list is removed from both structures, but the policy's account
        // count is refreshed either way.
        if (accountOrder.contains(uid)) {
            Logger3.logDebug("QuickLogin[delete]:" + uid);
            removeFromOrder(uid);
            UserSession accountInfo = accountMap.get(uid);
            if (accountInfo != null) {
                accountMap.remove(uid);
            }
            hasAccount(uid);
        }

        SdkContext.getPolicy().setAccountCount(accountMap.size());
    }

    /**
     * 检查是否有自动登录用户
     */
    public synchronized boolean hasAutoLoginAccount(){
        if (accountOrder == null){
            return false;
        }

        for(String s:accountOrder){
            UserSession accountInfo = accountMap.get(s);
            if (accountInfo != null && accountInfo.enabled) {
                return true;
            }
        }

        return false;
    }

    public synchronized void loadAccounts(){
        if (initialized){
            return ;
        }

        // super.getAccounts is called explicitly because this class overrides getAccounts to
        // return accountOrder. Stored sessions whose uid is not in that list are parsed but not
        // cached.
        List<String> ss = super.getAll();

        accountOrder.addAll(super.getAccounts());

        UserSession accountInfo;
        for(String s :ss){
            accountInfo = UserSession.fromJson(s);
            String uid =  accountInfo.uid;
            if (accountOrder.contains(uid)){
                accountMap.put(accountInfo.uid,accountInfo);
                Logger3.logDebug(s);
            }
        }

        SdkContext.getPolicy().setAccountCount(accountMap.size());
        initialized = true;
    }

    /**
     * 检查是否没有可自动登录的用户
     */
    public synchronized boolean noAutoLoginAccount(){
        if (accountOrder == null || accountOrder.isEmpty()){
            return true;
        }
        UserSession accountInfo;
        for(String s :accountOrder){
            accountInfo = accountMap.get(s);
            if (accountInfo != null && accountInfo.enabled){
                return false;
            }
        }
        return true;
    }
    public void resetCache(){
        if (accountOrder != null) {
            accountOrder.clear();
        }
        if (accountMap != null) {
            accountMap.clear();
        }
        initialized = false;
    }

    /**
     * 根据uid获取用户
     */
    public UserSession getAccount(String uid){
        if (TextUtils.isEmpty(uid)){
            return null;
        }
        // The emptiness check also keeps a null uid away from ConcurrentHashMap.get, which rejects
        // null keys.
        return accountMap.get(uid);
    }

    private synchronized void removeFromOrder(String uid){
        if (TextUtils.isEmpty(uid)){
            return;
        }
        if (accountOrder == null){
            return;
        }
        // Removing while iterating works here because a CopyOnWriteArrayList iterator walks a
        // snapshot. Every equal entry is removed, so duplicates go too.
        for(String s:accountOrder){
            if (s.equals(uid)){
                accountOrder.remove(s);
            }
        }
    }

    /**
     * 获取所有有效用户(enable == true)
     */
    public ArrayList<UserSession> getValidAccounts(){
        ArrayList<UserSession> result = new ArrayList<>();

        if (accountOrder != null && accountMap != null){
            UserSession accountInfo;
            for(String s : accountOrder){
                accountInfo = accountMap.get(s);
                // Placeholders and disabled sessions are skipped, and the result keeps
                // accountOrder's order, newest first.
                if (accountInfo !=null && !accountInfo.isPlaceholder() && accountInfo.enabled) {
                    result.add(accountInfo);
                }
            }
        }

        return result;
    }

    @Override
    public synchronized  boolean hasAccount(String uid){
        if (TextUtils.isEmpty(uid)){
            return false;
        }
        // Besides the inherited check, this drops the uid from the in-memory order before
        // returning the inherited result.
        removeFromOrder(uid);
        return super.hasAccount(uid);
    }

    /**
     * 存储或者更新用户
     */
    public synchronized void saveAccount(LoginUser user){
        if (user == null){
            return;
        }

        String uid = user.uid;
        // A known uid moves to the front and its session is updated in place; for example, order
        // [a, b] becomes [b, a] when b is saved. A new uid is cached only when quickLoginEnable is
        // set, so a user without it is not stored at all.
        if (accountOrder.contains(uid)){
            removeFromOrder(uid);
            accountOrder.add(0,uid);
            UserSession session = accountMap.get(uid);
            if (session != null) {
                session.update(user);
                accountMap.put(uid, session);
                remove(uid, session.toJsonString());
            }
        } else {
            if (user.quickLoginEnable){
               UserSession accountInfo = UserSession.fromLoginResult(user);
                accountOrder.add(0,uid);
                accountMap.put(uid,accountInfo);
                matches(uid,accountInfo.toJsonString());
            }
        }

        SdkContext.getPolicy().setAccountCount(accountMap.size());
    }

    /**
     * 插入或替换用户信息到开头
     */
    public synchronized void putAccountInfo(UserSession accountInfo){
        if (accountInfo == null){
            return;
        }
        String uid = accountInfo.uid;
        // Here the given session replaces any cached one outright, and no quickLoginEnable check
        // applies.
        if (accountOrder.contains(uid)){
            removeFromOrder(uid);
            accountOrder.add(0,uid);
            accountMap.put(uid,accountInfo);
            remove(uid, accountInfo.toJsonString());
        } else {
            accountOrder.add(0,uid);
            accountMap.put(uid,accountInfo);
            matches(uid, accountInfo.toJsonString());
        }
    }

    /**
     * 批量插入用户信息
     */
    public void addAccounts(List<UserSession> accounts){
        if (accounts == null || accounts.isEmpty()){
            return;
        }

        UserSession account;
        // Accounts are appended rather than put first, and uids already present are skipped,
        // including a repeat later in the same batch: two sessions with the same uid keep only the
        // first.
        for(UserSession u : accounts){
            String key = u.uid;
            if (accountOrder.contains(key)){
                continue;
            }
            account = u;
            accountMap.put(account.uid, account);
            accountOrder.add(account.uid);
            remove(account.uid, account.toJsonString());
        }
    }

    @Override
    public List<String> getAccounts() {
        return accountOrder;
    }
}
