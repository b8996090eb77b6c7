/*
 * Each instance registers itself in a static map under the key CommonUtil.joinWithUnderscore
 * builds from its key and secret, so ViewTracker can find it from those two strings. There are
 * three hook paths: plain views through their accessibility delegate, AdapterView items by
 * wrapping the item listener, and RecyclerView children as they attach. All three end in clicked,
 * which finds the activity from the view's context and asks TrackerHelperManager for that screen's
 * helper. It drops the click when the helper says ignored, otherwise it passes page, button and
 * extras to the listener.
 */
package com.netease.mcount.listener;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.ViewClickListener;
import com.netease.mcount.upload.TrackerHelperManager;
import com.netease.mcount.util.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns clicks on tracked views into (page name, button name) for its listener. A view is hooked through its
 * accessibility delegate, which sees every performClick; the page is the screen's ITrackerHelper name, else the
 * activity's class name.
 */
public class ClickTracker {
    /**
     * Guarded by its own monitor. A second tracker with the same key and secret replaces the first
     * in the map.
     */
    private static final Map<String, ClickTracker> sTrackers = new HashMap<>();

    private final String appKey;
    private final String appSecret;
    /**
     * Not synchronized, so it should be set before clicks arrive. While it is null, clicks are
     * only logged.
     */
    private ViewClickListener listener;

    public ClickTracker(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        synchronized (sTrackers) {
            sTrackers.put(CommonUtil.joinWithUnderscore(appKey, appSecret), this);
        }
    }

    static ClickTracker get(String appKey, String appSecret) {
        synchronized (sTrackers) {
            return sTrackers.get(CommonUtil.joinWithUnderscore(appKey, appSecret));
        }
    }

    public void setViewClickListener(ViewClickListener listener) {
        this.listener = listener;
    }

    /** The button name of a view: its id's name, else its text, else its class */
    static String nameOf(View view) {
        // The id's resource entry name comes first, so a view with id btn_ok is named btn_ok. An
        // id created at runtime has no entry and throws, and the code then tries the text.
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                // an id with no resource name
            }
        }
        // Empty text falls through to the class name, so an unlabeled Button is reported as
        // Button.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        return view.getClass().getSimpleName();
    }

    public void trackView(View view, final String buttonName) {
        // performClick sends TYPE_VIEW_CLICKED through the accessibility delegate, so the click is
        // seen without touching the OnClickListener. This replaces any delegate the view already
        // had.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                // Calling super first keeps the event going to accessibility services.
                super.sendAccessibilityEvent(host, eventType);
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    clicked(host, buttonName);
                }
            }
        });
    }

    public void trackAdapterView(AdapterView<?> adapterView, final List<String> names) {
        // The existing listener is captured and called after the click is recorded, so the app's
        // handling still runs. Calling this again wraps the wrapper, which records each click once
        // per call.
        final AdapterView.OnItemClickListener previous = adapterView.getOnItemClickListener();
        adapterView.setOnItemClickListener((parent, view, position, id) -> {
            // The view reported is the AdapterView, not the row. A position past the end of names
            // falls back to its number, so position 5 with three names gives "5".
            clicked(parent, position < names.size() ? names.get(position) : String.valueOf(position));
            if (previous != null) {
                previous.onItemClick(parent, view, position, id);
            }
        });
    }

    public void trackRecyclerView(final RecyclerView recyclerView, final List<String> names) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                // A child that is not yet bound gets NO_POSITION, which is -1 and is reported as
                // "-1".
                int position = recyclerView.getChildAdapterPosition(child);
                // Every attach installs a new delegate, so a recycled child is named for its
                // current position.
                trackView(child, position >= 0 && position < names.size() ? names.get(position) : String.valueOf(position));
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
    }

    private void clicked(View view, String buttonName) {
        Activity activity = activityOf(view.getContext());
        // Without an activity there is no helper and the page name is empty.
        ITrackerHelper helper = activity == null ? null : TrackerHelperManager.getInstance().getHelper(activity);
        if (helper != null && helper.isIgnored()) {
            return;
        }
        // The page name comes from the helper, else the activity's simple class name, else the
        // empty string.
        String pageName = helper != null ? helper.getTrackName(activity)
                : activity != null ? activity.getClass().getSimpleName() : "";
        // Extras exist only when the screen has a helper.
        Map<String, Object> extras = helper != null ? helper.getTrackProperties(activity) : null;
        CommonUtil.logDebugTagged(appKey, appSecret, "clicked " + pageName + " " + buttonName);
        if (listener != null) {
            listener.onViewClicked(pageName, buttonName, extras);
        }
    }

    static Activity activityOf(Context context) {
        // Unwraps ContextWrapper layers, such as a theme wrapper around the activity, until an
        // Activity appears. A context that is not a wrapper ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
