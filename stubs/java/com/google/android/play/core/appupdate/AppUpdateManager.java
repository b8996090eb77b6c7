/*
 * Stand-in for Play Core's in-app update (Google Play can't be had): the installed version is the newest there is.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {
    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Task.forResult(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, (int) info.getLongVersionCode()));
        } catch (Exception e) {
            return Task.forException(e);
        }
    }
}
