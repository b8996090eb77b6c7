/*
 * A coroutine block that yields one page of events from EventTable.getPage(); the result may be
 * null, and callers must handle that.
 */
package com.renretor.app.fcount.fcount.repo

import com.renretor.app.fcount.fcount.db.EventTable
import com.renretor.app.fcount.fcount.model.FCountEvent
import kotlinx.coroutines.CoroutineScope

internal class EventRepoHandleRequestEventEventsClosure : suspend (CoroutineScope) -> List<FCountEvent>? {

    override suspend fun invoke(scope: CoroutineScope): List<FCountEvent>? =
        EventTable.getPage()
}
