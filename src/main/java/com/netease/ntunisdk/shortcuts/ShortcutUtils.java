package com.netease.ntunisdk.shortcuts;

import android.app.Activity;
import android.content.Intent;

/** What a screen opened by a shortcut or a link needs to stand in for the game's launch. */
public class ShortcutUtils {
    /** whether the user agreement (UniSDK's protocol module) is in this build */
    public static boolean isSupportProtocol() {
        try {
            Class.forName("com.netease.ntunisdk.external.protocol.ProtocolManager");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** whether the activity launched the app's task, so that the launch agreement is its to show */
    public static boolean isProtocolLauncher(Activity activity) {
        return activity.isTaskRoot();
    }

    /** starts the app again from its launcher (in a task of its own when clearTask) and closes the activity */
    public static void relaunchApp(Activity activity, boolean clearTask) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (clearTask ? Intent.FLAG_ACTIVITY_CLEAR_TASK : 0));
            activity.startActivity(launch);
        }
        activity.finish();
    }
}
