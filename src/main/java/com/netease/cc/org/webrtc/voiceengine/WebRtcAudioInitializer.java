/*
 * Counts started activities across the whole app and reports to the routing object when the app
 * moves to the foreground (0) or the background (1). getInstance shares one instance, and init
 * registers the lifecycle callbacks that move the counter. setRouting may be called before or
 * after init, because each callback reads the routing field when its event arrives; events before
 * a routing is set are not replayed.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public final class WebRtcAudioInitializer {

    /**
     * Activities started but not yet stopped; it is 0 only when no activity of the app is visible.
     */
    private int mStartedCounter = 0;
    /**
     * Starts true so that the first activity start after launch is reported as a foreground
     * change.
     */
    private boolean mStopSent = true;
    final Context mContext;
    private WebRtcAudioRouting mAudioRouting = null;

    public WebRtcAudioInitializer(Context context) {
        mContext = context;
    }

    private volatile static WebRtcAudioInitializer sInstance;
    /**
     * Only the first call's context is kept; later calls ignore their argument and return the same
     * object.
     */
    public static WebRtcAudioInitializer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WebRtcAudioInitializer(context);
        }

        return sInstance;
    }

    /**
     * Each call registers a new callback set, so it is called once per process to keep every start
     * and stop counted once.
     */
    public void init() {
        if (mContext != null) {
            Application application = (Application) mContext.getApplicationContext();
            if (application != null) {
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        mStartedCounter++;
                        // Example: A starts (count 1, report 0), B starts (2, no report), A stops
                        // (1, no report), B stops (0, report 1).
                        if (mStartedCounter == 1 && mStopSent) {
                            mStopSent = false;

                            // 0: the app came to the foreground
                            if (mAudioRouting != null) {
                                mAudioRouting.onBackgroundChange(0);
                            }
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        mStartedCounter--;
                        // Setting the flag here lets the next start from zero report the
                        // foreground again.
                        if (mStartedCounter == 0) {
                            mStopSent = true;

                            // 1: the app went to the background
                            if (mAudioRouting != null) {
                                mAudioRouting.onBackgroundChange(1);
                            }
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
            }
        }
    }

    public void setRouting(WebRtcAudioRouting routing) {
        mAudioRouting = routing;
    }
}
