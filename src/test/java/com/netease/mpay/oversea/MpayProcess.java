package com.netease.mpay.oversea;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * A new process for the login SDK: the singletons (its tracker's too) and the last tap's time a test before left
 * behind are dropped, as a restart drops them.
 */
public final class MpayProcess {
    private static final Class<?>[] SINGLETONS = {SdkContext.class, DeviceManager.class, LoginManager2.class,
            QuickLoginAccountStore.class, SdkConfigStore.class, RestoreProxy.class, LocalAccount.class,
            DeviceRestoreStore.class, GuestAccountManager.class, LinkAccountManager.class, SessionManager3.class,
            ClickThrottle.class, AnalyticsTracker.class, com.netease.mcount.MCountAgent.class, com.netease.mcount.ClientLogAgent.class};

    public static void restart() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        for (Class<?> type : new Class<?>[]{com.netease.mcount.MCountAgent.class, com.netease.mcount.upload.ConfigHolder.class}) {
            Field instances = type.getDeclaredField("instances");
            instances.setAccessible(true);
            ((java.util.Map<?, ?>) instances.get(null)).clear();
        }
        Field lastClick = UiUtils.DebouncedClickListener.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
    }

    /** runs the main thread until the SDK's background work has done what is awaited */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
