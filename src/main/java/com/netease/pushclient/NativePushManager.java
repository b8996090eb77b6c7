/*
 * Stores each alarm as a JSON string in the "ngpush_alarms" preferences, keyed by appid. Each
 * setter reads the alarm, changes one field and writes it back, so newAlarm must come first: every
 * setter fails on an unknown appid. Every public method returns false while PushManager.sContext
 * is unset, and fire attaches it from the receiver's context. nextTime walks forward a day at a
 * time from today at the stored clock time, and the mode decides which day fits.
 */
package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.netease.push.utils.PushConstants;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Local timed notifications. Each alarm (by appid) is kept in the preferences with its texts and its time: a time of
 * day with a week-day mask (MONDAY=1 .. SUNDAY=64), a month-day mask (counted from the month's end when backwards),
 * a day of the month once, or once some minutes later. startAlarm hands the next time to AlarmManager; when it fires,
 * PushClientReceiver shows the notification and sets the next time of a repeating alarm.
 */
public class NativePushManager {
    private static final String TAG = "NGPush_NativePushManager";
    private static final String PREFS = "ngpush_alarms";

    /**
     * PushManager.sContext is dereferenced here, so callers check it first.
     */
    private static SharedPreferences prefs() {
        return PushManager.sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JSONObject get(String appid) {
        try {
            // A missing or unparseable entry gives null, and every caller treats null as no alarm.
            String json = prefs().getString(appid, null);
            return json == null ? null : new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean put(String appid, JSONObject alarm) {
        // apply writes asynchronously, so the result is always true.
        prefs().edit().putString(appid, alarm.toString()).apply();
        return true;
    }

    /** Changes a field of an existing alarm */
    private static boolean set(String appid, String key, Object value) {
        // The context is checked before it is used, because get needs it.
        JSONObject alarm = PushManager.sContext == null ? null : get(appid);
        if (alarm == null) {
            Log.w(TAG, "no alarm " + appid);
            return false;
        }
        try {
            alarm.put(key, value);
        } catch (Exception e) {
            return false;
        }
        return put(appid, alarm);
    }

    public static boolean newAlarm(String appid, String title, String label, String msgBody) {
        if (PushManager.sContext == null) {
            return false;
        }
        try {
            // A new alarm is daily at 00:00 with no delay, and it overwrites any stored alarm with
            // the same appid.
            return put(appid, new JSONObject().put("title", title).put("label", label).put("body", msgBody)
                    .put("hour", 0).put("minute", 0).put("delsec", 0).put("mode", "daily"));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean setAlarmTime(String appid, int hourOfDay, int minute, int delsec, String targetProcess) {
        // The && chain stops at the first failure, but fields written before it stay written;
        // delsec adds seconds to hour:minute.
        return set(appid, "hour", hourOfDay) && set(appid, "minute", minute) && set(appid, "delsec", delsec);
    }

    public static boolean setWeekRepeat(String appid, int days) {
        // A week-day mask such as MONDAY|FRIDAY is 1|16 = 17.
        return set(appid, "mode", "week") && set(appid, "mask", days);
    }

    public static boolean setMonthRepeat(String appid, int mon) {
        // A mask built with PushConstants.MONTH_DAY; for example, MONTH_DAY_RANGE(1, 3) = 7 fires
        // on the 1st to the 3rd.
        return set(appid, "mode", "month") && set(appid, "mask", mon);
    }

    public static boolean setMonthRepeatBackwards(String appid, int mon) {
        // The same mask counted from the month's end: MONTH_DAY(1) means the last day and
        // MONTH_DAY(2) the day before it.
        return set(appid, "mode", "month_backwards") && set(appid, "mask", mon);
    }

    public static boolean setOnce(String appid, int day, int h, int m) {
        // The hour and minute overwrite those of setAlarmTime, while a stored delsec still
        // applies.
        return set(appid, "mode", "once") && set(appid, "day", day) && set(appid, "hour", h) && set(appid, "minute", m);
    }

    public static boolean setOnceLater(String appid, int min) {
        // The time is fixed from this call, not from startAlarm; for example, min 5 at 12:00:00
        // stores 12:05:00.
        return set(appid, "mode", "later") && set(appid, "at", System.currentTimeMillis() + min * 60000L);
    }

    public static boolean startAlarm(String appid) {
        JSONObject alarm = PushManager.sContext == null ? null : get(appid);
        if (alarm == null) {
            return false;
        }
        // The next time is computed from now and returned as -1 when no day fits.
        long at = nextTime(alarm, System.currentTimeMillis());
        if (at < 0) {
            return false;
        }
        AlarmManager am = (AlarmManager) PushManager.sContext.getSystemService(Context.ALARM_SERVICE);
        // Setting an alarm for an equal pending intent replaces this appid's earlier alarm instead
        // of adding a second one.
        am.set(AlarmManager.RTC_WAKEUP, at, pendingIntent(appid));
        // The started flag is written only after the alarm is scheduled.
        return set(appid, "started", true);
    }

    public static boolean stopPush(String appid) {
        if (PushManager.sContext == null || get(appid) == null) {
            return false;
        }
        ((AlarmManager) PushManager.sContext.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent(appid));
        // Cancelling matches the pending intent by action, package and request code, which is why
        // pendingIntent rebuilds it the same way.
        return set(appid, "started", false);
    }

    public static boolean removeAlarm(String appid) {
        // With no context or no alarm, nothing is removed and the method answers false.
        if (!stopPush(appid)) {
            return false;
        }
        prefs().edit().remove(appid).apply();
        return true;
    }

    public static boolean removeAllAlarms() {
        if (PushManager.sContext == null) {
            return false;
        }
        for (String appid : prefs().getAll().keySet()) {
            // The result of each removal is ignored, so the method answers true whenever a context
            // is set.
            removeAlarm(appid);
        }
        return true;
    }

    private static PendingIntent pendingIntent(String appid) {
        Intent intent = new Intent(PushConstants.ACTION_ALARM).setPackage(PushManager.sContext.getPackageName())
                .putExtra(PushConstants.EXTRA_APPID, appid);
        // The appid's hash is the request code, so each alarm gets its own pending intent.
        // FLAG_UPDATE_CURRENT refreshes its extra, and FLAG_IMMUTABLE is required from API 31.
        return PendingIntent.getBroadcast(PushManager.sContext, appid.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The fired alarm's texts (title, body), and the next time set for a repeating one */
    static JSONObject fire(Context context, String appid) {
        // The receiver's process may have started just for this broadcast, so the context is
        // attached before the preferences are read.
        PushManager.attach(context);
        JSONObject alarm = get(appid);
        if (alarm == null) {
            return null;
        }
        String mode = alarm.optString("mode");
        // One-shot modes are marked as not started. All other modes are scheduled again from now,
        // which moves them past the current firing.
        if (mode.equals("once") || mode.equals("later")) {
            set(appid, "started", false);
        } else {
            startAlarm(appid);
        }
        // The alarm is returned as it was read, before rescheduling.
        return alarm;
    }

    /** The next time the alarm fires after now, or -1 */
    static long nextTime(JSONObject alarm, long now) {
        String mode = alarm.optString("mode");
        if (mode.equals("later")) {
            // The stored time is returned even when it is already past, and AlarmManager fires a
            // past time at once. A missing "at" gives 0.
            return alarm.optLong("at");
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, alarm.optInt("hour"));
        c.set(Calendar.MINUTE, alarm.optInt("minute"));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The first candidate is today at hour:minute:00 plus delsec seconds; for example, 8, 30
        // and 90 give 08:31:30.
        c.add(Calendar.SECOND, alarm.optInt("delsec"));
        int mask = alarm.optInt("mask");
        // Each step adds one day at the same clock time, and at most 400 days are tried. A mask of
        // 0 in week or month mode never fits and gives -1.
        for (int i = 0; i < 400; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            // A candidate that is not after now is skipped, so an alarm set for the current minute
            // moves to the next day that fits.
            if (c.getTimeInMillis() <= now) {
                continue;
            }
            int day = c.get(Calendar.DAY_OF_MONTH);
            boolean fits;
            switch (mode) {
                // Monday is Calendar's 2, and (2+5)%7 = 0 gives bit 1. Sunday is 1, and 6 gives
                // bit 64.
                case "week":
                    // Calendar's SUNDAY=1 .. SATURDAY=7; the mask's MONDAY=1 .. SUNDAY=64
                    fits = (mask & (1 << ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7))) != 0;
                    break;
                case "month":
                    fits = (mask & PushConstants.MONTH_DAY(day)) != 0;
                    break;
                case "month_backwards":
                    // In a 30-day month, day 30 gives 30-30+1 = 1, so bit MONTH_DAY(1) hits the
                    // 30th; in a 28-day February it hits the 28th.
                    fits = (mask & PushConstants.MONTH_DAY(c.getActualMaximum(Calendar.DAY_OF_MONTH) - day + 1)) != 0;
                    break;
                case "once":
                    // The first upcoming day of the month equal to "day" fits, so day 31 skips
                    // shorter months. A day outside 1..31 never fits and gives -1.
                    fits = day == alarm.optInt("day");
                    break;
                default:
                    // "daily", the default from newAlarm, and any unknown mode fit every day, so
                    // the result is today's time or tomorrow's.
                    fits = true;
            }
            if (fits) {
                return c.getTimeInMillis();
            }
        }
        return -1;
    }
}
