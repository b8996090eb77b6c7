/*
 * A coroutine block that passes its captured event to EventRepo.handleSaveEvent when it runs.
 */
package com.renretor.app.fcount.fcount.repo

import com.renretor.app.fcount.fcount.model.FCountEvent
import kotlinx.coroutines.CoroutineScope

internal class EventRepoEnqueueClosure(
    private val event: FCountEvent
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        EventRepo.handleSaveEvent(event)
    }
}
