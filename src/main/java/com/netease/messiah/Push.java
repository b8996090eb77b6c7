/*
 * Wraps the push client library for one activity and hands incoming notifications to native code.
 * The constructor registers with native code. initialize then publishes the object as the shared
 * instance, starts the push library and processes any notification the launching activity carries;
 * onNewIntent handles notifications that arrive later. Each processed notification is reported as
 * opened, turned into a JSON string, kept in the static NotifyMsg and passed to
 * NativeOnPushNotification. The device id comes from DevId, which the receiver sets, or else from
 * the library token; the remaining static methods pass settings and scheduled alarms straight to
 * the library.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Push {
    private static final String TAG = "Messiah Push";
    /**
     * Activity given to the constructor, used as the context for init, for the launch-notification
     * lookup and for open reporting.
     */
    private Activity m_activity;
    /**
     * Set by PushReceiver when a new device id arrives; getPushDevId returns it in preference to
     * the library token.
     */
    public static String DevId;
    /**
     * JSON of the last processed notification; null until one has been handled, and left at the
     * earlier value if building the JSON fails.
     */
    public static String NotifyMsg;

    public static Push instance;

    /**
     * Returns the object last passed through initialize, or null after logging if initialize has
     * not run; constructing a Push alone does not set it.
     */
    public static Push getInstance(){
        Log.d(TAG, "getSocial");
        if( instance == null){
            Log.d(TAG, "instance is null");
        }
        return instance;
    }

    public Push(Activity activity){
        this.m_activity = activity;
        // Native registration runs at construction, before initialize, so it precedes any
        // NativeOnPushNotification call.
        NativeRegisterClass();
    }

    public void initialize(){

        // Published first, so getInstance works even while the library is still initializing.
        instance = this;

        PushManager.init(m_activity, new PushManager.PushManagerCallback() {

            @Override
            public void onInitSuccess() {
                Log.i(TAG, "onInitSuccess");
                // The service starts only once init succeeds, with defaults of sound off, vibrate
                // on and repeat filtering off; the public setters can change these later.
                PushManager.startService();
                PushManager.enableSound(false);
                PushManager.enableVibrate(true);
                PushManager.enableRepeatProtect(false);
                Log.d(TAG, "devId=" + PushManager.getToken());
            }

            @Override
            public void onInitFailed(String msg) {
                Log.e(TAG, "onInitFailed:"+msg);
            }
        });

        //处理首次启动的后台消息
        NotifyMessage nm = NotifyMessage.getFrom(m_activity);
        // Checked right after init is requested, without waiting for onInitSuccess, so a
        // notification that launched the activity is forwarded regardless of the init callback.
        if (nm != null) {
            onPushNotification(nm);
        }
    }

    /**
     * To be called from the activity's own onNewIntent; an intent that carries no notification
     * message gives null and is ignored.
     */
    public void onNewIntent(Intent intent) {
        NotifyMessage nm = NotifyMessage.getFrom(intent);
        if(nm != null) {
            onPushNotification(nm);
        }
    }

    /**
     * Example: once the receiver has stored a regid, that value is returned; before then the call
     * falls through to PushManager.getToken().
     */
    public static String getPushDevId() {
        Log.d(TAG, "getPushDevId");
        if (DevId != null) {
            return DevId;
        }
        return PushManager.getToken();
    }


    private void onPushNotification(NotifyMessage _notifyMessage)
    {
        Log.d(TAG, "getmsg:" + _notifyMessage);
        Log.d(TAG, "new intent title: " + _notifyMessage.getTitle());
        Log.d(TAG, "msg: " + _notifyMessage.getMsg());
        Log.d(TAG, "passjsonstring:" + _notifyMessage.getPassJsonString());
        Log.d(TAG, "reqid: " + _notifyMessage.getReqid());
        Log.d(TAG, "ext: " + _notifyMessage.getExt());

        // A failure to report is caught and only logged, so the notification is still converted
        // and forwarded.
        try {
            //统计打开通知的转化率
            PushManager.reportNotificationOpened(m_activity, _notifyMessage.getReqid());
        } catch (Exception  e) {
            Log.e(TAG, "e: " + e);
        }

        JSONObject obj;
        obj = new JSONObject();
        // Fields go under the keys title, msg, passjsonstring, reqid and ext, which are the names
        // the native side receives in the string.
        try {
            obj.put("title",_notifyMessage.getTitle());
            obj.put("msg",_notifyMessage.getMsg());
            obj.put("passjsonstring",_notifyMessage.getPassJsonString());
            obj.put("reqid",_notifyMessage.getReqid());
            obj.put("ext",_notifyMessage.getExt());
        } catch (JSONException te) {
            Log.e(TAG, "e: " + te);
            // On a JSONException nothing is stored or forwarded, and NotifyMsg keeps the earlier
            // notification.
            return;
        }
        // Stored before the native call, so getNotification returns the same string that was just
        // forwarded.
        NotifyMsg = obj.toString();
        NativeOnPushNotification(NotifyMsg);
    }

    /**
     * Lets callers poll for the last notification; gives an empty string when none has been
     * processed.
     */
    public static String getNotification() {
        Log.d(TAG, "getNotification");
        if (NotifyMsg != null) {
            return NotifyMsg;
        }
        return "";
    }

    //////// 基本接口 ////////
    // 获取 SDK 版本号
    public static String getSdkVersion() {
        Log.d(TAG, "getSdkVersion");
        return PushManager.getSdkVersion();
    }

    // 绑定账号
    public static void bindAccount(String account, boolean needCallback, boolean readfile) {
        // Arguments pass through unchanged; unlike most wrappers here, it logs nothing.
        PushManager.bindAccount(account, needCallback, readfile);
    }

    // 开启/关闭通知声音
    public static void enableSound(boolean enable) {
        Log.d(TAG, "enableSound");
        PushManager.enableSound(enable);
    }

    // 开启/关闭震动
    public static void enableVibrate(boolean enable) {
        Log.d(TAG, "enableVibrate");
        PushManager.enableVibrate(enable);
    }

    // 开启/关闭重复消息过滤
    public static void enableRepeatProtect(boolean enable) {
        Log.d(TAG, "enableRepeatProtect");
        PushManager.enableRepeatProtect(enable);
    }

    // 设置重复消息过滤的时间间隔
    public static void setRepeatProtectInterval(int secs){
        Log.d(TAG, "setRepeatProtectInterval");
        PushManager.setRepeatProtectInterval(secs);
    }

    // 检查接收推送总开关
    public static boolean checkNotifySetting() {
        Log.d(TAG, "checkNotifySetting");
        return PushManager.checkNotifySetting();
    }

    // 跳转到通知的设置界面
    public static void goToNotificationSetting() {
        Log.d(TAG, "goToNotificationSetting");
        PushManager.goToNotificationSetting();
    }


    /////////  定时推送 ////////

    // 新建一个定时推送
    public static boolean newAlarm(String appid, String title, String label, String msgBody) {
        // Each alarm method passes its arguments unchanged to NativePushManager and returns that
        // call's boolean result.
        return NativePushManager.newAlarm(appid, title, label, msgBody);
    }

    // 设置定时时间
    public static boolean setAlarmTime(String appid, int hourOfDay, int minute, int delsec, String targetProcess) {
        return NativePushManager.setAlarmTime(appid, hourOfDay, minute, delsec, targetProcess);
    }

    // 设置按周循环定时
    public static boolean setWeekRepeat(String appid, int days) {
        return NativePushManager.setWeekRepeat(appid, days);
    }

    // 设置按月循环定时
    public static boolean setMonthRepeat(String appid, int mon) {
        return NativePushManager.setMonthRepeat(appid, mon);
    }

    // 设置反向按月循环定时
    public static boolean setMonthRepeatBackwards(String appid, int mon) {
        return NativePushManager.setMonthRepeatBackwards(appid, mon);
    }

    // 设置在指定日期时间执行一次
    public static boolean setOnce(String appid, int day, int h, int m) {
        return NativePushManager.setOnce(appid, day, h, m);
    }

    // 设置延迟一段时间后执行一次
    public static boolean setOnceLater(String appid, int min) {
        return NativePushManager.setOnceLater(appid, min);
    }

    // 打开定时推送
    public static boolean startAlarm(String appid) {
        return NativePushManager.startAlarm(appid);
    }

    // 关掉定时推送
    public static boolean stopPush(String appid) {
        return NativePushManager.stopPush(appid);
    }

    // 删除定时推送
    public static boolean removeAlarm(String appid) {
        return NativePushManager.removeAlarm(appid);
    }

    // 删除所有定时推送
    public static boolean removeAllAlarms() {
        return NativePushManager.removeAllAlarms();
    }

    /**
     * Built lazily on the first lookup.
     */
    private static HashMap<String, Integer> WeekConstant = null;
    /**
     * Maps day names to bit flags: MONDAY is 1 and each following day doubles, up to SUNDAY at 64.
     * Groups are sums, e.g. WORKDAY 31 = 1+2+4+8+16, WEEKEND 96 = 32+64, and EVERYDAY 127 sets all
     * seven bits. Keys match exact upper case, so "monday" or any unknown name returns -1.
     */
    public static int getWeekConstant(String str) {
        if (null == WeekConstant) {
            WeekConstant = new HashMap<String, Integer>();
            WeekConstant.put("MONDAY",1);
            WeekConstant.put("TUESDAY",2);
            WeekConstant.put("WEDNESDAY",4);
            WeekConstant.put("THURSDAY",8);
            WeekConstant.put("FRIDAY",16);
            WeekConstant.put("SATURDAY",32);
            WeekConstant.put("SUNDAY",64);
            WeekConstant.put("WORKDAY",31);
            WeekConstant.put("WEEKEND",96);
            WeekConstant.put("EVERYDAY",127);
        }
        if (WeekConstant.containsKey(str)) {
            return WeekConstant.get(str).intValue();
        } else {
            return -1;
        }
    }

    /**
     * Both month helpers return whatever PushConstants computes for the given day or range.
     */
    public static int getMonthDay(int day) {
        return PushConstants.MONTH_DAY(day);
    }

    public static int getMonthDayRange(int beginday, int endday) {
        return PushConstants.MONTH_DAY_RANGE(beginday, endday);
    }

    /**
     * Receives the JSON string built in onPushNotification.
     */
    public static native void NativeOnPushNotification(String str);

    public static native void NativeRegisterClass();





}
