/*
 * Manages download-progress notifications keyed by a listener name, plus a one-time setup that
 * registers broadcast receivers and asks for the notification-posting permission. initNotification
 * must run first, because it stores the context and creates the receiver that registration and
 * unregistration use. Registering a name shows the notification, builds a NotificationTask from
 * the config, listener and notification proxy, and records the task, listener and click handler
 * under that name. Unregistering flushes the notification once, drops the task and listener, and
 * parks the task's single timer in a map so a later registration of the same name can cancel it.
 * destroyNotification also stops both timers and removes the notification a second later.
 */
package com.netease.sdk.notificationkit;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.sdk.notificationkit.core.NotificationDeleteReceiver;
import com.netease.sdk.notificationkit.core.NotificationFactory;
import com.netease.sdk.notificationkit.core.NotificationProxy;
import com.netease.sdk.notificationkit.core.NotificationTask;
import com.netease.sdk.notificationkit.utils.NotificationLogger;
import com.netease.sdk.notificationkit.utils.NotificationUtils;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知栏业务核心管理器
 *
 */
public class NotificationKitManager {

    /**
     * Declared volatile so that a thread seeing it non-null in the unsynchronised check of
     * getInstance also sees a fully constructed object.
     */
    private static volatile NotificationKitManager manager = null;

    /**
     * 任务存活
     */
    private static final Map<String, Timer> timeTaskMap = new ConcurrentHashMap<>();

    /**
     * Live NotificationTask per listener name, filled on register and cleared on unregister; these
     * maps are static, so every instance, including a fallback one from getInstance, shares them.
     */
    private static final Map<String, NotificationTask> taskMap = new ConcurrentHashMap<String, NotificationTask>();

    /**
     * Listener per name, kept alongside taskMap and removed in step with it on unregister.
     */
    private static final Map<String, NotificationListener> listenerMap = new ConcurrentHashMap<String, NotificationListener>();

    /**
     * Set only by initNotification and null until then; it is used to build notifications and to
     * reach the notification service.
     */
    private Context context;

    /**
     * Handles the continue and pause broadcasts and keeps, per listener name, the click handler
     * and proxy, so a name registered again can pick up its existing proxy.
     */
    private NotificationActionReceiver downloadControlReceiver;

    private final String source = "notificationkit";

    private final String moduleName = "permission";

    /**
     * Guards initNotification so receivers are registered and the permission requested at most
     * once per instance; it is set before the try, so a setup that throws is not retried.
     */
    boolean hasInit = false;

    public NotificationKitManager() {

    }

    /**
     * Lazily creates the shared instance with double-checked locking; if anything throws, a new
     * unshared instance is returned, which shares the static maps but has no context or receiver.
     */
    public static NotificationKitManager getInstance() {
        try {
            if (manager == null) {
                synchronized (NotificationKitManager.class) {
                    if (manager == null) {
                        manager = new NotificationKitManager();
                    }
                }
            }
            return manager;
        } catch (Exception e) {
            e.printStackTrace();
            NotificationLogger.d("获得NotificationKitManager对象出现异常");
            return new NotificationKitManager();
        }
    }

    /**
     * Makes registerPermissionResult add its module callback only once.
     */
    private boolean initPermissionCallback = false;

    /**
     * Uses an empty prefix, so the stored limit key becomes "_request_permission_limit".
     */
    public void initNotification(Context context) {
        initNotification(context, "");
    }

    /**
     * 初始化通知栏，没有通知栏消息权限时申请权限
     *
     * @param linkNamePrefix 链路名称前缀，用于保存剩余的权限申请次数
     */
    public void initNotification(Context context, String linkNamePrefix) {
        if (!hasInit){
            hasInit = true;
            try {
                this.context = context;

                IntentFilter intentDeleteFilter = new IntentFilter();
                intentDeleteFilter.addAction("ACTION_NOTIFICATION_DEL");

                IntentFilter downloadControlFilter = new IntentFilter();
                downloadControlFilter.addAction("ACTION_CONTINUE_DOWNLOAD");
                downloadControlFilter.addAction("ACTION_PAUSE_DOWNLOAD");
                if (downloadControlReceiver == null) {
                    downloadControlReceiver = new NotificationActionReceiver();
                }
                // Android 13 and above use the registerReceiver overload that also takes a flags
                // value; older versions use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    this.context.registerReceiver(new NotificationDeleteReceiver(), intentDeleteFilter, 4);
                    this.context.registerReceiver(downloadControlReceiver, downloadControlFilter, 4);
                } else {
                    this.context.registerReceiver(new NotificationDeleteReceiver(), intentDeleteFilter);
                    this.context.registerReceiver(downloadControlReceiver, downloadControlFilter);
                }

                //初始化debug平台
                NotificationLogger.initDebug();

                PackageManager pm = this.context.getPackageManager();
                // Asks the package manager whether POST_NOTIFICATIONS is granted to this package.
                boolean permission = (pm.checkPermission(Manifest.permission.POST_NOTIFICATIONS, this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
                if (!permission) {//没有权限，去申请

                    NotificationLogger.d("No android.permission.POST_NOTIFICATIONS permission");
                    // Hooks the permission module's callback before the request is sent, so its
                    // reply is logged.
                    registerPermissionResult();

                    SharedPreferences sharedPreferences = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
                    // Remaining request count per prefix, defaulting to 2; each init that still
                    // finds the permission missing after requesting stores one less, so with
                    // prefix "dl" the key dl_request_permission_limit goes 2, 1, 0 over two denied
                    // inits and later inits skip the request.
                    int limit = sharedPreferences.getInt(linkNamePrefix + "_request_permission_limit", 2);
                    NotificationLogger.d("request permission limit:" + limit);
                    if (limit > 0) {
                        requestPermission(context);
                        // Re-checks right after sending the request; only a permission that is
                        // still missing spends one attempt.
                        permission = (pm.checkPermission(Manifest.permission.POST_NOTIFICATIONS, this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
                        if (!permission) {
                            NotificationLogger.d("Deny permission: " + Manifest.permission.POST_NOTIFICATIONS);
                            limit--;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt(linkNamePrefix + "_request_permission_limit", limit);
                            // commit writes synchronously, so the reduced count is stored before
                            // init returns.
                            editor.commit();
                        }
                    } else {
                        NotificationLogger.d("The request limit has been reached and no more requests will be made.");
                    }

                } else {
                    NotificationLogger.d("Has android.permission.POST_NOTIFICATIONS permission");
                }
            } catch (Exception e) {
                e.printStackTrace();
                NotificationLogger.d("初始化NotificationKitManager的Context对象");
            }
        }
    }

    /**
     * Registers a logging callback with ModulesManager under the notificationkit source and
     * permission module name; replies arrive through extendFuncCallback.
     */
    private void registerPermissionResult() {
        if (!initPermissionCallback) {
            ModulesManager.getInst().addModuleCallback(source, moduleName, new ModulesCallback() {
                @Override
                public void extendFuncCallback(String s, String s1, String s2) {
                    NotificationLogger.d("extendFuncCallback: " + s2);
                }
            });

            initPermissionCallback = true;
        }
    }

    /**
     * Builds a JSON request for the permission module with the permission name, localised dialog
     * texts from resources and two dialog flags, then sends it through extendFunc; if a put
     * throws, the partly filled object is still sent.
     */
    private void requestPermission(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("methodId", "requestPermission");
            jsonObject.put("channel", "netease_permission_kit");
            jsonObject.put("permissionName", Manifest.permission.POST_NOTIFICATIONS);
            jsonObject.put("firstText", NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__first_text));
            jsonObject.put("refuseTip", NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__refuse_tip));
            jsonObject.put("gotoSettingReason", NotificationUtils.getString(context, R.string.netease_notificationkit_sdk__goto_settings_reason));
            jsonObject.put("showDialog", true);
            jsonObject.put("handleNotifications", true);
        } catch (JSONException e) {
            NotificationLogger.d("requestPermission Exception: " + e.getMessage());
        }
        ModulesManager.getInst().extendFunc(source, moduleName, jsonObject.toString());
    }

    /**
     * 注册通知栏监听器
     *
     * @param config              通知栏和任务配置信息
     * @param listener            通知栏数据的监听器
     * @param notificationOnClickImp 点击通知栏按钮的监听器，可以为null
     */
    public void registerNotificationBarListener(NotificationConfig config, NotificationListener listener, NotificationOnClickImp notificationOnClickImp) {
        // Synchronised on the manager, like unregister, so the maps and receiver entries for a
        // name change together.
        synchronized (this) {
            try {
                NotificationLogger.d("开始注册通知栏Listener对象");
                if (config != null) {
                    String listenerName = config.getListenerName();
                    if (!TextUtils.isEmpty(listenerName)) {
                        // A timer left here by an earlier unregister of the same name is cancelled
                        // first, so its delayed refresh cannot act on the new registration.
                        if (timeTaskMap.containsKey(listenerName)) {
                            Timer timer = timeTaskMap.get(listenerName);
                            if (timer != null) {
                                timer.cancel();
                                NotificationLogger.d("主动关闭延迟刷新Timer对象 " + timer);
                            }
                            timeTaskMap.remove(listenerName);
                            NotificationLogger.d("主动移除延迟刷新Timer对象 " + timer);
                        }

                        NotificationProxy proxy = null;
                        if (context != null) {
                            NotificationLogger.d("开始创建通知栏对象");
                            // Reuses the proxy the receiver still holds for this name; otherwise a
                            // new one is made, and createNotification gets true only when a click
                            // handler is given.
                            if (downloadControlReceiver.proxyMap.containsKey(listenerName)){
                                proxy = downloadControlReceiver.proxyMap.get(listenerName);
                            }else {
                                proxy = NotificationFactory.createNotification(context, listenerName, notificationOnClickImp == null ? false : true);
                            }
                            NotificationLogger.d("创建通知栏对象成功");
                        }
                        if (proxy != null) {
                            // The notification id is the absolute hash of the name, for example a
                            // name hashing to -5 posts as id 5.
                            proxy.notificationManager.notify(Math.abs(listenerName.hashCode()), proxy.builder.build());
                            NotificationLogger.d("下载通知栏界面开始展示");
                        }
                        // The task is created even when proxy is null, as happens when no context
                        // has been stored yet.
                        NotificationTask task = new NotificationTask(config, listener, proxy, context);
                        taskMap.put(listenerName, task);
                        listenerMap.put(listenerName, listener);

                        //注册新增下载任务
                        if (downloadControlReceiver.containPluginName(listenerName)){
                            // Drops the old entry for this name before the new handler and proxy
                            // are registered below.
                            downloadControlReceiver.unregisterInfo(listenerName);
                            NotificationLogger.d("downloadControlReceiver 存在 listenerName：" + listenerName);
                        }else {
                            NotificationLogger.d("downloadControlReceiver 不存在 listenerName：" + listenerName);
                        }
                        downloadControlReceiver.registerInfo(listenerName, notificationOnClickImp, proxy);
                    } else {
                        NotificationLogger.e("listenerName error, listenerName:" + listenerName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                NotificationLogger.d("注册通知栏Listener对象失败");
            }
        }
    }

    /**
     * Registers without a click handler, so createNotification is passed false.
     */
    public void registerNotificationBarListener(NotificationConfig config, NotificationListener listener) {
        registerNotificationBarListener(config, listener, null);
    }

    /**
     * 解注册通知栏监听器
     *
     * @param config 通知栏和任务配置信息
     */
    public void unregisterNotificationBarListener(NotificationConfig config) {
        try {
            NotificationLogger.d("开始解注册通知栏Listener对象");
            if (config != null) {
                // Delegates by name; a null config does nothing.
                unregisterNotificationBarListener(config.getListenerName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            NotificationLogger.d("解注册通知栏Listener对象失败");
        }
    }

    /**
     * 解注册通知栏监听器
     *
     * @param listenerName 监听器的标识
     */
    public void unregisterNotificationBarListener(String listenerName) {
        synchronized (this) {
            try {
                NotificationLogger.d("开始解注册通知栏Listener对象");
                if (listenerName != null) {
                    NotificationListener listener = listenerMap.get(listenerName);
                    NotificationTask task = taskMap.get(listenerName);
                    // Flushes the notification once with current data before forgetting the task,
                    // then parks the task's single timer so a later register can cancel it or
                    // removeTimer can drop it.
                    if (task != null && taskMap.containsKey(listenerName)) {
                        task.initiativeFlushNotification(context);

                        NotificationLogger.d("主动更新一下通知栏界面");

                        taskMap.remove(listenerName);
                        timeTaskMap.put(listenerName, task.getSingleTimer());
                        NotificationLogger.d("移除NotificationTask对象: " + task);
                    }

                    if (listener != null && listenerMap.containsKey(listenerName)) {
                        listenerMap.remove(listenerName);
                        NotificationLogger.d("移除NotificationListener对象: " + listener);
                    }

                    // Runs for every non-null name, even when no task or listener was found.
                    downloadControlReceiver.unregisterInfo(listenerName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                NotificationLogger.d("解注册通知栏Listener对象失败");
            }
        }
    }

    /**
     * 取消通知栏任务
     *
     * @param listenerName 监听器的标识
     */
    public void cancelNotificationTask(String listenerName) {
        // Stops both timers of a still-registered task but leaves it in taskMap; a name already
        // unregistered finds nothing to cancel.
        try {
            NotificationLogger.d("开始解注册通知栏Listener对象");
            if (listenerName != null) {
                NotificationTask task = taskMap.get(listenerName);
                if (task != null && taskMap.containsKey(listenerName)) {
                    NotificationLogger.d("取消NotificationTask对象: " + task);
                    task.getTimer().cancel();
                    task.getSingleTimer().cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 摧毁通知栏，移除掉无用内存
     */
    public void destroyNotification(String listenerName){
        // Looked up before unregistering, because unregistering removes the task from taskMap and
        // cancelNotificationTask would then find nothing.
        NotificationTask task = listenerName != null ? taskMap.get(listenerName) : null;
        unregisterNotificationBarListener(listenerName);
        cancelNotificationTask(listenerName);
        // Cancels both timers on the saved task, including the single timer that unregister just
        // parked.
        if (task != null) {
            task.getTimer().cancel();
            task.getSingleTimer().cancel();
        }
        // Removes the posted notification one second later on the main thread, using the absolute
        // value of NotificationUtils.hashCode of the name as the id.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            int tempNotificationId = NotificationUtils.hashCode(listenerName);
            int notificationId = Math.abs(tempNotificationId);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }, 1000);
    }

    /**
     * 移除延迟刷新的Timer
     */
    public void removeTimer(String listenerName){
        // Only drops the map entry; the timer itself is not cancelled here.
        timeTaskMap.remove(listenerName);
    }
}
