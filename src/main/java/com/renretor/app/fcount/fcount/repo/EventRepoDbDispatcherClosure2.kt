/*
 * Each call creates a new one-thread dispatcher, so tasks run on it execute one at a time; closing
 * it frees the thread.
 */
package com.renretor.app.fcount.fcount.repo

import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

internal object EventRepoDbDispatcherClosure2 : () -> ExecutorCoroutineDispatcher {

    override fun invoke(): ExecutorCoroutineDispatcher =
        Executors.newFixedThreadPool(1).asCoroutineDispatcher()
}
