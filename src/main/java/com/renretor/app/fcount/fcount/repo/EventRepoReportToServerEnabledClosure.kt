/*
 * A coroutine block that signals EventRepo.uploadChannel with one Unit; send suspends while the
 * channel cannot accept it.
 */
package com.renretor.app.fcount.fcount.repo

import kotlinx.coroutines.CoroutineScope

internal class EventRepoReportToServerEnabledClosure : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        EventRepo.uploadChannel.send(Unit)
    }
}
