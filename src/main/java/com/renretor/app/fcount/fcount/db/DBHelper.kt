/*
 * Single SQLiteOpenHelper that both ConfigTable and EventTable open through INSTANCE. The database
 * file name is worked out once per process from the process name. onCreate runs each table's
 * create statements in a new database. The schema is at version 1 and no upgrade steps exist.
 */
package com.renretor.app.fcount.fcount.db

import android.app.ActivityManager
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Process
import android.util.Log
import com.renretor.app.fcount.fcount.repo.FCountScope
import com.renretor.app.fcount.fcount.util.ContextUtil
import com.renretor.app.fcount.fcount.util.Logger
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DBHelper(
    context: Context,
) : SQLiteOpenHelper(
    context,
    dbName,
    null,
    DB_VERSION,
) {
    companion object {
        private const val DB_NAME_PREFIX = "com.renretor.app.fcount.fcount"

        private const val DB_VERSION = 1

        // Non-main processes get their own database, suffixed with the MD5 of the process name suffix
        private val dbName by lazy {
            val app = ContextUtil.app
            val appName = app.packageName
            // Finds this process among the running app processes and removes the first occurrence
            // of the package name from its name. The main process's name equals the package, so
            // the remainder is blank and takeIf turns it into null. For example, "com.x:sync"
            // becomes ":sync", which is then MD5-hashed.
            val processName = (app.getSystemService(
                Context.ACTIVITY_SERVICE
            ) as? ActivityManager)?.runningAppProcesses?.firstOrNull {
                it.pid == Process.myPid()
            }?.processName?.replaceFirst(
                appName, ""
            )?.takeIf { it.isNotBlank() }?.let { processName ->
                MessageDigest.getInstance("MD5").digest(processName.toByteArray())
                    .joinToString("") { it.toUByte().toString(16).padStart(2, '0') }
            }

            // When the process lookup fails or the process is the main one, the name is just the
            // prefix, so that process shares the main database.
            val dbName = if (processName == null) DB_NAME_PREFIX else "${DB_NAME_PREFIX}_${processName}"

            if (Log.DEBUG >= Logger.logLevel) {
                // The stack is captured on the calling thread before the launch, so the log tag
                // comes from this call site and not from the coroutine's IO thread.
                val stack = Thread.currentThread().stackTrace
                FCountScope.launch(Dispatchers.IO) {
                    val (tag, prefix) = Logger.generateTagAndPrefix(stack)
                    Log.d(tag, "$prefix: Using db name of $dbName, version $DB_VERSION")
                }
            }

            dbName
        }

        /**
         * dbName is evaluated the first time INSTANCE is created, in the constructor call.
         */
        val INSTANCE by lazy { DBHelper(ContextUtil.app) }
    }

    /**
     * Runs only when the database file is new. Config statements run before event statements.
     */
    override fun onCreate(db: SQLiteDatabase) {
        for (sql in ConfigTable.CREATE_SQL_STATEMENTS) {
            db.execSQL(sql)
        }
        for (sql in EventTable.CREATE_SQL_STATEMENTS) {
            db.execSQL(sql)
        }
    }

    /**
     * Runs no steps, so existing tables stay as they are if DB_VERSION is raised.
     */
    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int,
    ) {

    }
}
