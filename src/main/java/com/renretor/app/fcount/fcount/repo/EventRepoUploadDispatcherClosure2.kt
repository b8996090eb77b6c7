package com.renretor.app.fcount.fcount.repo

import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * Single-threaded dispatcher so uploads run one at a time.
 */
internal object EventRepoUploadDispatcherClosure2 : () -> ExecutorCoroutineDispatcher {
    override fun invoke() : ExecutorCoroutineDispatcher{
        // One thread, so two uploads never run at the same time.
        return Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    }
}
