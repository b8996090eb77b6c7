/*
 * Drives the downloader's notification plug-in under Robolectric and reads the posted
 * notifications through ShadowNotificationManager. The first half gives NotificationProgress a
 * check, a progress update and a finish, then waits for the notification's text and title to
 * change. The second half registers a NotificationKitManager listener and sends the pause and
 * delete broadcasts. It checks that pause reaches the click callback and that delete stops the
 * data polling.
 */
package com.dev.downloader.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dev.downloader.constant.PluginState;
import com.dev.downloader.utils.ContextRef;
import com.netease.ntunisdk.base.FreshStart;
import com.netease.sdk.notificationkit.NotificationConfig;
import com.netease.sdk.notificationkit.NotificationKitManager;
import com.netease.sdk.notificationkit.NotificationListener;
import com.netease.sdk.notificationkit.NotificationOnClickImp;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** The download progress notification as the downloader hands its plug-in the progress, and the kit's buttons. */
@RunWith(RobolectricTestRunner.class)
public class NotificationProgressTest {

    /**
     * Allows the condition up to 200 rounds of 25 ms, about five seconds, idling the main looper
     * each round so posted work runs, then asserts it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String extra(ShadowNotificationManager notifications, String id, String key) {
        // Looks up the notification under the absolute hash of the plug-in name. A missing
        // notification yields null, and a missing extra yields the string "null".
        Notification notification = notifications.getNotification(Math.abs(id.hashCode()));
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(key));
    }

    /** One start of the kit a process: the progress notification, its pause button and its swipe-away. */
    @Test
    public void showsProgressFinishesAndForwardsTheButtonsAndTheSwipe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FreshStart.sdkMgr(FreshStart.activity()); // the kit runs as a UniSDK channel and keeps its state in SdkMgr
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ContextRef.getInstance(app);

        NotificationProgress progress = new NotificationProgress("p1", 50, true, (short) 1);
        progress.check();
        assertEquals(PluginState.Ready, progress.state);
        // 500 of 1000 bytes makes the text start with "50.0%-1000B-": the percentage to one
        // decimal, then the total size.
        progress.update(500, 1000);
        // String.valueOf turns a not-yet-posted null into "null", so the check simply fails until
        // the notification exists.
        waitFor(() -> String.valueOf(extra(notifications, "p1", Notification.EXTRA_TEXT)).startsWith("50.0%-1000B-"));
        progress.finish(true);
        waitFor(() -> "Download finished".equals(extra(notifications, "p1", Notification.EXTRA_TITLE)));

        // a notification with buttons: the pause button reaches the game's callback; a swipe stops the polling
        AtomicInteger paused = new AtomicInteger();
        AtomicInteger polls = new AtomicInteger();
        NotificationKitManager.getInstance().registerNotificationBarListener(new NotificationConfig(2, 20, "p2"), new NotificationListener() {
            @Override public JSONObject onReceiveData() {
                polls.incrementAndGet();
                return new JSONObject(java.util.Map.of("code", 0, "size", 1000, "bytes", 100));
            }
            @Override public void onSendData(JSONObject data) { }
        }, new NotificationOnClickImp() {
            @Override public void continueDonwload() { }
            @Override public void pauseDownload() { paused.incrementAndGet(); }
        });
        // The pause intent names the plug-in in Plugin_Name and is limited to this app's package.
        app.sendBroadcast(new Intent("ACTION_PAUSE_DOWNLOAD").setPackage(app.getPackageName()).putExtra("Plugin_Name", "p2"));
        // polls above one shows the listener was polled more than once before the swipe.
        waitFor(() -> paused.get() == 1 && polls.get() > 1);
        app.sendBroadcast(new Intent("ACTION_NOTIFICATION_DEL").putExtra("ACTION_NOTIFICATION_DEL", "p2"));
        ShadowLooper.idleMainLooper();
        int stopped = polls.get();
        Thread.sleep(200);
        // At most one more poll is allowed after the delete broadcast, which shows polling has
        // stopped and not just slowed down.
        assertTrue(polls.get() <= stopped + 1);
    }
}
