/*
 * Holds the application Context, which must be assigned before any reader uses it.
 */
package com.renretor.app.fcount.fcount.util

import android.annotation.SuppressLint
import android.content.Context

internal object ContextUtil {
    @SuppressLint("StaticFieldLeak")
    lateinit var app: Context
}
