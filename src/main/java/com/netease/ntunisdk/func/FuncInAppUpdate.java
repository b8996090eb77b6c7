/*
 * Handles only checkUpdate: it asks Play Core for the app update info and answers once the task
 * completes. On success it adds updateAvailable and availableVersionCode to the request JSON with
 * code 0; a failed task or a failed put answers code 1.
 */
package com.netease.ntunisdk.func;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.json.JSONObject;

/**
 * In-app update: checkUpdate answers whether Google Play has a newer version (updateAvailable, availableVersionCode)
 */
public class FuncInAppUpdate extends FuncBase {
    @Override
    public void extendFunc(final JSONObject json) {
        if (!"checkUpdate".equals(json.optString("methodId"))) {
            return;
        }
        AppUpdateManagerFactory.create(mContext).getAppUpdateInfo().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                answer(json, 1, "fail");
                return;
            }
            try {
                // updateAvailable is true only for UPDATE_AVAILABLE, so an update already in
                // progress reports false.
                json.put("updateAvailable", task.getResult().updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE);
                json.put("availableVersionCode", task.getResult().availableVersionCode());
            } catch (Exception e) {
                answer(json, 1, "fail");
                return;
            }
            answer(json, 0, "succ");
        });
    }
}
