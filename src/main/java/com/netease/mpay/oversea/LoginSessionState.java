/*
 * Holds the mutable state of a login session: flags, counters, credentials, account data and the
 * set of login channels in two orderings. addTask registers channels in a key-to-channel map,
 * appends them to an arrival-order list, and places each key in a list sorted by the channel's
 * order value; sortTasks reorders the arrival list by priority. releaseResources passes each
 * channel's profile strings to BitmapLoader.loadAsync on a background thread and then marks the
 * state destroyed, after which further calls return at once.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class LoginSessionState extends BaseModel {

    public static class LoginFlags {
        public boolean autoLogin;
        public boolean remember;

        public LoginFlags(boolean autoLogin, boolean remember) {
            this.autoLogin = autoLogin;
            this.remember = remember;
        }
    }

    /**
     * An immutable set of tokens; the session's credentials field starts with all five values
     * null.
     */
    public static class TokenBundle {
        public final String accessToken;
        public final String refreshToken;
        public final String openId;
        public final String secret;
        public final String extra;

        public TokenBundle(String accessToken, String refreshToken, String openId, String secret, String extra) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.openId = openId;
            this.secret = secret;
            this.extra = extra;
        }
    }

    /**
     * hasId and hasName are computed once at construction and treat null and empty strings the
     * same.
     */
    public static class ProfileInfo {
        public final String name;
        public final String icon;
        public final String badge;
        public final String label;
        public final String id;
        public final boolean hasId;
        public final boolean hasName;

        public ProfileInfo(String name, String icon, String badge, String label, String id) {
            this.name = name;
            this.icon = icon;
            this.badge = badge;
            this.label = label;
            this.id = id;
            this.hasId = !TextUtils.isEmpty(id);
            this.hasName = !TextUtils.isEmpty(name);
        }
    }

    public static class AccessCredential {
        public final String name;
        public final String type;
        public final String value;
        public final String code;
        public final boolean hasCode;
        public final boolean hasName;

        public AccessCredential(String name, String type, String value, String code) {
            this.name = name;
            this.type = type;
            this.value = value;
            this.code = code;
            this.hasCode = !TextUtils.isEmpty(code);
            this.hasName = !TextUtils.isEmpty(name);
        }
    }

    /**
     * Starts at 5 and enabled; isExhausted turns true once count is 0 or below, and nothing here
     * decrements it, so callers must set it.
     */
    public static class RetryCounter {
        public int count = 5;
        public boolean enabled = true;

        public int getCount() {
            return count;
        }

        public boolean isExhausted() {
            return count < 1;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static class LoginChannel {
        public final LoginType key;
        public final boolean singleUse;
        public final ArrayList<String> messages;
        public final String title;
        public final ProfileInfo info;
        public final AccessCredential profile;
        public final String tag;
        public final int priority;
        public final int order;
        public final ProtocolConfig pageInfo;
        public boolean cancelled = false;
        public int failures = 0;

        public LoginChannel(LoginType key, boolean allowSingleUse, String title, ProfileInfo info, AccessCredential profile, boolean cancelled, String tag, int priority, int order, ProtocolConfig pageInfo, int failures) {
            this.key = key;
            // singleUse is true only when the caller allows it and SdkContext allows the channel's
            // code; key must not be null because getCode is called on it.
            this.singleUse = allowSingleUse && SdkContext.getInstance().isChannelAllowed(key.getCode());
            this.messages = new ArrayList<String>();
            this.title = title;
            this.info = info;
            this.profile = profile;
            this.tag = tag;
            this.priority = priority;
            this.order = order;
            this.pageInfo = pageInfo;
            this.cancelled = cancelled;
            this.failures = failures;
        }

        /**
         * Null or empty messages are dropped.
         */
        public void addMessage(String m) {
            if (TextUtils.isEmpty(m)) {
                return;
            }
            messages.add(m);
        }
    }

    public boolean destroyed = false;

    public int sortOrder = 1;
    public int pageSize = 1;
    public int state = 1;
    public int priority = 0;
    public boolean initialized = false;
    public boolean finished = false;
    public boolean showDialog = true;
    public boolean offlineMode = false;
    public boolean autoRetry = true;
    public boolean loggedIn = false;
    public boolean verified = false;
    public boolean forceLogout;
    public boolean skipVerify;
    public int errorCode = 0;

    /**
     * Starts with every token null rather than as a null reference, so readers can access its
     * fields directly.
     */
    public TokenBundle credentials = new TokenBundle(null, null, null, null, null);
    public DeviceBlockConfig limits;
    public HashMap<LoginType, LoginChannel> pendingTasks = new HashMap<>();
    public ArrayList<LoginChannel> tasks;
    public ArrayList<LoginType> taskOrder;

    public boolean passwordRequired;
    public ArrayList<String> accountNames;
    public ArrayList<String> history;
    public LoginFlags flags;
    public String userName;
    public String email;
    public String password;
    public String sessionToken;
    public String loginUrl;
    public ConfigHolder tokenStore;

    public boolean featureEnabled;
    public boolean enabled = false;
    public boolean needRefresh = false;
    public boolean enableCache = true;
    public boolean canCancel = true;
    public boolean locked = false;
    
    public AccountHistory cache = new AccountHistory();
    public RetryCounter retryPolicy = new RetryCounter();
    public int retryLimit;
    public boolean rememberPassword;

    /**
     * Sets again several fields that already have initializers and creates the rest, so all lists
     * and the map are non-null after construction and flags starts with autoLogin and remember
     * both false.
     */
    public LoginSessionState() {
        state = 1;
        priority = 0;
        initialized = false;
        finished = false;
        tokenStore = new ConfigHolder();
        limits = new DeviceBlockConfig(0, 1);
        accountNames = new ArrayList<>();
        history = new ArrayList<>();
        pendingTasks = new HashMap<>();
        tasks = new ArrayList<>();
        taskOrder = new ArrayList<>();
        flags = new LoginFlags(false, false);
    }

    /**
     * Every state except 2 counts as active; the constructor starts at 1.
     */
    public boolean isActive() {
        return state != 2;
    }

    /**
     * Sorts by ascending priority, so priorities 3, 1, 2 become 1, 2, 3; only tasks is reordered,
     * and taskOrder keeps its own order.
     */
    public void sortTasks() {
        Collections.sort(tasks, new Comparator<LoginChannel>() {
            @Override
            public int compare(LoginChannel f1, LoginChannel f2) {
                return f1.priority - f2.priority;
            }
        });
    }

    public LoginChannel getTask(LoginType key) {
        return pendingTasks.get(key);
    }

    /**
     * A null key or task is ignored. The map entry for the key is replaced, the channel is
     * appended to tasks, and the key moves to its sorted place in taskOrder. The scan stops at the
     * first key whose channel has a larger order, so equal orders keep their arrival order: with
     * existing orders 1, 3, 5, a new order 3 gets index 2 and lands after the existing 3.
     */
    public void addTask(LoginType key, LoginChannel task) {
        if (key == null || task == null) return;

        pendingTasks.remove(key);
        pendingTasks.put(key, task);

        tasks.add(task);
        // Removing the key first means a re-added key appears in taskOrder only once.
        taskOrder.remove(key);

        int insertionIndex = 0;
        for (int j = 0; j < taskOrder.size(); j++) {
            // Each key in taskOrder was added through addTask, so its channel is in pendingTasks
            // and t is the current channel for that key.
            LoginChannel t = pendingTasks.get(taskOrder.get(j));
            if (task.order < t.order) {
                break;
            }
            insertionIndex++;
        }
        taskOrder.add(insertionIndex, key);
    }

    /**
     * Returns at once if the state is already destroyed; otherwise it queues a job through
     * ThreadUtils that feeds channel strings to BitmapLoader.loadAsync and then sets destroyed,
     * which becomes true only when that job completes.
     */
    public synchronized void releaseResources(Activity activity, String session) {
        if (destroyed) return;
        ThreadUtils.execute(new Runnable() {
            @Override
            public synchronized void run() {
                for (LoginChannel task : pendingTasks.values()) {
                    // A channel without info is skipped entirely; a missing profile skips only the
                    // profile's name and code.
                    if (task == null || task.info == null) continue;

                    BitmapLoader.getInstance().loadAsync(task.info.name);
                    BitmapLoader.getInstance().loadAsync(task.info.id);

                    if (task.profile == null) continue;

                    BitmapLoader.getInstance().loadAsync(task.profile.name);
                    BitmapLoader.getInstance().loadAsync(task.profile.code);
                }
                destroyed = true;
            }
        });
    }
}
