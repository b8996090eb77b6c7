/*
 * Holds process-wide state for the GrowthyManager tracking library: whether it has started and
 * which user id it reports. startGrowthy initializes and starts the library once, and only when
 * the policy has the LINE_GAME platform, the channel is allowed and an app id is found.
 * trackLineUser and disableTrackUser then switch the reported user, and neither calls the library
 * before initialization has succeeded. startLifecycleTracking registers a tracker whose activity
 * counts drive setStopped, so the library stops in the background and restarts in the foreground.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.GrowthyManager;

public class LineGameInitializer {
    private static LineGameInitializer instance;

    private LineGameInitializer() {
    }

    public static LineGameInitializer getInstance() {
        synchronized (LineGameInitializer.class) {
            if (instance == null) {
                instance = new LineGameInitializer();
            }
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    //tracklineuserid有效时才有效
    public boolean isUserTracked() {
        // An empty id and the "0" placeholder set by disableTrackUser both count as not tracked.
        return !TextUtils.isEmpty(userId) && !userId.equals(defaultUserId);
    }

    private final String defaultUserId = "0";
    LifecycleTracker lifecycle;
    String userId;
    /**
     * Set only after init and start succeed, so a failure leaves it false and a later startGrowthy
     * tries again.
     */
    boolean initialized = false;

    public void startLifecycleTracking(Application application) {
        lifecycle = new LineGameLifecycle(this, application);
        lifecycle.register(application);
    }

    public synchronized void startGrowthy(Context context) {
        try {
            Logger3.logDebug("GrowthyImpl startLineGameGrowthyApi ");
            if (SdkContext.getPolicy().hasPlatform(LoginType.LINE_GAME)
                    && SdkContext.getInstance().isChannelAllowed(LoginType.LINE_GAME.getCode())) {
                if (initialized) {
                    return;
                }
                // A missing app id leaves initialized false, so nothing starts and later tracking
                // calls return early.
                String appId = GoogleLoginSupport.getGrowthyAppId(context);
                if (TextUtils.isEmpty(appId)) {
                    return;
                }
                GrowthyManager.enableDebuggingLog(SdkContext.getInstance().isDebugSet());
                GrowthyManager.init(context, appId, false, GrowthyManager.GrowthyLoggingOption.DEFAULT);
                GrowthyManager.start();
                initialized = true;
                Logger3.logDebug("GrowthyImpl[success] startLineGameGrowthyApi : true");
            }
        } catch (Throwable t) {
            // Failures from the policy lookup or the library are only printed and never reach the
            // caller.
            t.printStackTrace();
        }
    }

    public synchronized void trackLineUser(String userId) {
        Logger3.logDebug("GrowthyImpl[start] trackLineUser");
        try {
            if (!initialized) {
                return;
            }
            if (SdkContext.getPolicy().hasPlatform(LoginType.LINE_GAME)
                    && SdkContext.getInstance().isChannelAllowed(LoginType.LINE_GAME.getCode())) {
                if (!TextUtils.isEmpty(userId) && userId.equals(this.userId)) {
                    Logger3.logDebug("GrowthyImpl[success] tracking :" + userId);
                    return;
                }
                Logger3.logDebug("GrowthyImpl trackLineUser :" + userId);
                GrowthyManager.setUserId(userId, GrowthyManager.LoginType.LINE_LOGIN);
                this.userId = userId;
                Logger3.logDebug("GrowthyImpl[success] trackLineUser :" + userId);
            }
        } catch (Throwable t) {
            // If setUserId throws, the stored id is reset to the placeholder and the library is
            // switched to OTHER_LOGIN through disableTrackUser.
            this.userId = defaultUserId;
            disableTrackUser();
        }
    }

    public synchronized void disableTrackUser() {
        Logger3.logDebug("GrowthyImpl disableTrackUser");
        try {
            // The placeholder is stored even when the library was never initialized, so
            // isUserTracked turns false either way.
            userId = defaultUserId;
            if (!initialized) {
                return;
            }
            GrowthyManager.setUserId(userId, GrowthyManager.LoginType.OTHER_LOGIN);
            Logger3.logDebug("GrowthyImpl[success] disableTrackUser");
        } catch (Throwable t) {
            userId = defaultUserId;
        }
    }

    /**
     * Receives true when the last started activity stops and false when the first one starts;
     * before initialization it does nothing, and errors are ignored.
     */
    public void setStopped(boolean stop) {
        try {
            if (!initialized) {
                return;
            }
            if (stop) {
                GrowthyManager.stop();
            } else {
                GrowthyManager.start();
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Counts created and started activities for the whole application: the first start reports
     * onEnterFront, the last stop reports onEnterBackground and the last destroy reports onExit.
     */
    public abstract class LifecycleTracker {

        private int startedCount = 0;
        private int createdCount = 0;

        private Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                createdCount++;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                createdCount--;
                // For example, with two created activities the first destroy leaves 1, and the
                // second brings the count to 0 and calls onExit.
                if (createdCount == 0) {
                    onExit();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                // Only the step from zero to one started activity reports a return to the front;
                // switching A to B goes 1, 2, 1, so no front or background event fires.
                if (startedCount == 1) {
                    onEnterFront(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;
                if (startedCount == 0) {
                    onEnterBackground();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        };

        void register(Application application) {
            if (application == null) return;
            application.registerActivityLifecycleCallbacks(callbacks);
        }

        void unregister(Application application) {
            if (application == null) return;
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }

        abstract void onEnterFront(Activity activity);

        abstract void onEnterBackground();

        abstract void onExit();
    }


}
