/*
 * A process-wide scope with an empty context, so its coroutines have no parent job and run on the
 * default dispatcher.
 */
package com.renretor.app.fcount.fcount.repo

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope

internal object FCountScope : CoroutineScope{
    override val coroutineContext: CoroutineContext get() = EmptyCoroutineContext
}
