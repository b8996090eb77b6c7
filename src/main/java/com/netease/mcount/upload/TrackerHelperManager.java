/*
 * Keeps a process-wide registry that maps activities, by their hashCode, to ITrackerHelper
 * instances. getHelper answers for a context only while it is an Activity that is not finishing.
 * It prefers the activity itself when that activity implements ITrackerHelper, and otherwise looks
 * it up in the registry. register and unregister add and remove entries and log each change.
 */
package com.netease.mcount.upload;

import android.app.Activity;
import android.content.Context;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mcount.util.CommonUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The manager to hold the {@link ITrackerHelper}s
 */
public class TrackerHelperManager {

    private static volatile TrackerHelperManager instance;
    /**
     * Keyed by Activity.hashCode(), so two activities with equal hash codes share one slot, and
     * the last register wins.
     */
    private final Map<Integer, ITrackerHelper> helpers = new ConcurrentHashMap<Integer, ITrackerHelper>();

    public static TrackerHelperManager getInstance() {
        if (instance == null)
            synchronized (TrackerHelperManager.class) {
                if (instance == null)
                    instance = new TrackerHelperManager();
            }
        return instance;
    }

    private TrackerHelperManager() {
    }

    /**
     * Returns null for non-Activity contexts, for finishing activities, and for activities that
     * neither implement ITrackerHelper nor were registered.
     */
    public ITrackerHelper getHelper(Context context) {
        if (!(context instanceof Activity))
            return null;
        Activity activity = (Activity) context;
        if (activity.isFinishing())
            return null;
        Object helper = activity;
        if (!(helper instanceof ITrackerHelper))
            helper = helpers.get(helper.hashCode());
        return (ITrackerHelper) helper;
    }

    public void unregister(Activity activity) {
        if (activity == null)
            return;
        int hashCode = activity.hashCode();
        // Logs whether an entry was actually removed; unregistering an unknown activity changes
        // nothing.
        if (helpers.remove(hashCode) != null)
            CommonUtil.logMessage("ITrackerManager: removed: " + activity.getClass().getSimpleName() + " " + hashCode);
        else
            CommonUtil.logMessage("ITrackerManager: not existed: " + activity.getClass().getSimpleName() + " " + hashCode);
    }

    /**
     * Register an activity with tracker helper
     * If the tracker helper exists, it would be updated
     *
     * @param activity the activity
     * @param helper   the tracker helper
     */
    public void register(Activity activity, ITrackerHelper helper) {
        // Null arguments and finishing activities are ignored, which matches getHelper never
        // answering for a finishing activity.
        if (activity == null || activity.isFinishing() || helper == null)
            return;
        int hashCode = activity.hashCode();
        if (helpers.containsKey(hashCode))
            CommonUtil.logMessage("ITrackerManager: updated: " + activity.getClass().getSimpleName() + " " + hashCode);
        else
            CommonUtil.logMessage("ITrackerManager: new: " + activity.getClass().getSimpleName() + " " + hashCode);
        helpers.put(hashCode, helper);
    }

}
