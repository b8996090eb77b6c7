/*
 * Starts MessiahNativeActivity with NGPUSH_SERVER meta-data pointing at a local PushServer, waits
 * for a device token, then checks registration, opened notifications reaching the engine, server
 * messages shown with the sound and vibrate switches, and alarms scheduled through AlarmManager.
 * Engine.calls records the calls made to the engine; it is cleared before each test and again
 * mid-test, so Engine.last finds the call of the step being checked. The server's received list
 * records each request by path. waitFor idles the main looper every round, so posted work runs
 * while it waits.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.game.MessiahNativeActivity;
import com.netease.game.ShadowNativeActivity;
import com.netease.h75na.server.PushServer;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushManager;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** Push as the started game uses it, with the push server stand-in as NGPUSH_SERVER. Never destroys the activity. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.game", "com.netease.messiah"},
        shadows = {ShadowNativeActivity.class, ShadowPlatform.class, ShadowDump.class, ShadowMessiahCallbacks.ShadowPush.class})
public class PushTest {
    private final PushServer server = new PushServer();
    private MessiahNativeActivity activity;

    // Up to 100 rounds of 50 ms, about 5 seconds, before the final assert.
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void start() throws Exception {
        Engine.calls.clear();
        Context app = RuntimeEnvironment.getApplication();
        // The meta-data is set before the activity is built, so the push client reads this
        // server's URL when the game starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("NGPUSH_SERVER", server.start());
        activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
        // No test runs before the token has the "dev-" prefix.
        waitFor(() -> PushManager.getToken().startsWith("dev-"));
    }

    @After
    public void stop() {
        server.stop();
    }

    private List<Notification> notifications() {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void registersAndHandsAnOpenedNotificationToTheEngine() throws Exception {
        // The token PushManager holds must match the device id the game side reports.
        waitFor(() -> PushManager.getToken().equals(Push.getPushDevId()));
        // The first request the server received is the registration.
        assertTrue(server.received.get(0).startsWith("/register "));

        // The message is packed into an intent as when a notification is opened, and handed to the
        // running activity.
        activity.onNewIntent(new NotifyMessage("Gift", "Log in today", "{\"k\":1}", "r-7", "x").putInto(new Intent()));
        // Engine.last gives the call name, a space and the JSON payload; the substring drops name
        // and space.
        JSONObject sent = new JSONObject(Engine.last("Push.NativeOnPushNotification").substring("Push.NativeOnPushNotification ".length()));
        assertEquals("Gift", sent.getString("title"));
        assertEquals("{\"k\":1}", sent.getString("passjsonstring"));
        assertEquals("r-7", sent.getString("reqid"));
        // The open is reported to the server with the message's reqid.
        waitFor(() -> server.received.stream().anyMatch(r -> r.startsWith("/opened ") && r.contains("r-7")));

        // the game launched from a notification: the engine gets it at the start
        Engine.calls.clear();
        // A second activity built with the intent covers the game being launched from a
        // notification.
        Robolectric.buildActivity(MessiahNativeActivity.class, new NotifyMessage("Sale", "Today only", "{}", "r-8", "x").putInto(new Intent())).setup();
        assertTrue(Engine.last("Push.NativeOnPushNotification").contains("\"reqid\":\"r-8\""));
        assertTrue(Push.getNotification().contains("Today only"));

        Push.bindAccount("player-9", false, false);
        waitFor(() -> server.received.stream().anyMatch(r -> r.startsWith("/bind ") && r.contains("player-9")));
    }

    @Test
    public void showsServerMessagesWithTheSoundAndVibrateSwitches() throws Exception {
        // the game's start turns the sound off and vibration on
        server.push(PushManager.getToken(), "{\"title\":\"Event\",\"msg\":\"Starts now\",\"reqid\":\"r-1\"}");
        PushManager.startService();
        waitFor(() -> notifications().size() == 1);
        Notification first = notifications().get(0);
        assertEquals("Event", first.extras.getString(Notification.EXTRA_TITLE));
        // defaults is exactly DEFAULT_VIBRATE, so the sound bit is off.
        assertEquals(Notification.DEFAULT_VIBRATE, first.defaults);

        Push.enableSound(true);
        Push.enableVibrate(false);
        server.push(PushManager.getToken(), "{\"title\":\"Boss\",\"msg\":\"Appears\",\"reqid\":\"r-2\"}");
        PushManager.startService();
        waitFor(() -> notifications().size() == 2);
        // anyMatch is used because the order of the two notifications is not asserted.
        assertTrue(notifications().stream().anyMatch(n -> "Boss".equals(n.extras.getString(Notification.EXTRA_TITLE))
                && n.defaults == Notification.DEFAULT_SOUND));
    }

    @Test
    public void aLocalAlarmFiresItsNotificationLater() {
        assertTrue(Push.newAlarm("a1", "Energy", "energy", "Your energy is full"));
        assertTrue(Push.setOnceLater("a1", 5));
        assertTrue(Push.startAlarm("a1"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertNotNull(alarm);
        // Integer division truncates: a trigger 299,900 ms away gives 4, hence the range of 4 to
        // 5.
        long inMinutes = (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000;
        assertTrue(inMinutes >= 4 && inMinutes <= 5);

        // The alarm's saved intent is broadcast by hand to fire it now instead of waiting.
        activity.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        ShadowLooper.idleMainLooper();
        Notification shown = notifications().get(0);
        assertEquals("Energy", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(Push.removeAlarm("a1"));
        // After removal the id is no longer known, so starting it returns false.
        assertEquals(false, Push.startAlarm("a1"));
    }

    @Test
    public void repeatingAlarmsLandOnTheirDaysAndAreAllRemoved() {
        Push.newAlarm("w", "Raid", "raid", "The raid opens");
        Push.setAlarmTime("w", 20, 30, 0, "");
        Push.setWeekRepeat("w", Push.getWeekConstant("SUNDAY"));
        Push.newAlarm("m", "Rewards", "rewards", "Monthly rewards");
        Push.setAlarmTime("m", 9, 0, 0, "");
        Push.setMonthRepeat("m", Push.getMonthDay(15));
        assertTrue(Push.startAlarm("w") && Push.startAlarm("m"));
        List<java.util.Calendar> times = new java.util.ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            java.util.Calendar at = java.util.Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            times.add(at);
        }
        // The weekly alarm lands on a Sunday at 20:30 within seven days from now.
        assertTrue(times.stream().anyMatch(at -> at.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY
                && at.get(java.util.Calendar.HOUR_OF_DAY) == 20 && at.get(java.util.Calendar.MINUTE) == 30
                && at.getTimeInMillis() - System.currentTimeMillis() <= 7 * 86400000L));
        // The monthly alarm lands on day 15 at 9:00 within 31 days from now.
        assertTrue(times.stream().anyMatch(at -> at.get(java.util.Calendar.DAY_OF_MONTH) == 15
                && at.get(java.util.Calendar.HOUR_OF_DAY) == 9 && at.getTimeInMillis() - System.currentTimeMillis() <= 31 * 86400000L));

        assertTrue(Push.removeAllAlarms());
        // Both alarms, weekly and monthly, are gone from the alarm manager.
        assertTrue(shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }
}
