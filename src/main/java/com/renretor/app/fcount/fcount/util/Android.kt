/*
 * Decides whether the current process is the app's main process by finding this pid's name among
 * the running processes.
 */
package com.renretor.app.fcount.fcount.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process

internal fun isMainProcess(context: Context): Boolean {
    val packageName = context.packageName
    val activityManager: ActivityManager? =
        context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    val thisPid = Process.myPid()
    // Strips the package name once, so "pkg" becomes blank and counts as main, while "pkg:remote"
    // leaves ":remote"; a failed lookup also counts as main.
    val processName = activityManager?.runningAppProcesses?.find { it.pid == thisPid }?.processName
        ?.replaceFirst(packageName, "")
        ?.takeIf { it.isNotBlank() }
    return processName == null
}
