/*
 * Reads the app's own version code and version name from the package manager, falling back to 0
 * and "unknown".
 */
package com.renretor.app.fcount.fcount.repo

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import com.renretor.app.fcount.fcount.util.ContextUtil

internal object EventRepoVersionCodeToVersionNameClosure2 : () -> Pair<Int,String> {
    @SuppressLint("QueryPermissionsNeeded")
    @Suppress("DEPRECATION")
    override fun invoke() : Pair<Int,String> {
        // ContextUtil.app must be assigned before this runs, or the lateinit read throws.
        val app = ContextUtil.app
        val packageInfo = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_GIDS)
        return if (packageInfo == null)
            0 to "unknown"
        else {
            // A missing versionName alone still keeps the real version code.
            packageInfo.versionCode to (packageInfo.versionName ?: "unknown")
        }
    }
}
