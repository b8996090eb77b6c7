/*
 * Process-wide singleton owning at most one LoadingDialog2, tied by a weak reference to the
 * activity that opened it. openSession reuses the dialog for the same activity and replaces it,
 * dismissing the old one, for a different activity. closeSession dismisses it and drops it.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class SessionManager3 {
    private static SessionManager3 instance;

    private SessionManager3() {
    }

    public static SessionManager3 getInstance() {
        synchronized (SessionManager3.class) {
            if (instance == null) {
                instance = new SessionManager3();
            }
        }
        return instance;
    }

    private LoadingDialog2 session;
    private WeakReference<Activity> sessionOwner;

    public Callback2 getSession(Activity activity) {
        openSession(activity, null);
        // This returns the field, not openSession's result, so for a null or finishing activity it
        // yields whatever dialog is already held, which may be null.
        return session;
    }

    public Callback2 openSession(Activity activity, BaseApi blocker) {
        if (activity != null && !activity.isFinishing()) {
            // Owners are compared by identity. A cleared weak reference counts as a different
            // owner, so a new dialog is made.
            if (session == null || sessionOwner == null || sessionOwner.get() != activity) {
                if (session != null) {
                    session.dismissSafely();
                }
                session = LoadingDialog2.create(activity, false, blocker);
                sessionOwner = new WeakReference<Activity>(activity);
            }
            // The guard is set on every call, even when the dialog is reused, so getSession
            // replaces any earlier blocker with null.
            session.setDismissGuard(blocker);
            session.execute();
            return session;
        } else {
            // A null or finishing activity leaves any existing dialog untouched.
            return null;
        }
    }

    public void closeSession() {
        if (session != null){
            session.dismissSafely();
            session = null;
        }
    }
}
