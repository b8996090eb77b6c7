/*
 * Creates a new Handler on the main looper, so posted runnables run on the UI thread.
 */
package com.renretor.app.fcount.fcount

import android.os.Handler
import android.os.Looper

internal object FCountUiThreadHandlerClosure2 : () -> Handler {

    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
