package com.renretor.app.fcount.fcount.repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Waits for an upload signal, lets further events gather for a while, then uploads.
 */
internal class EventRepoStartUploaderClosure : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {

        // Nothing is uploaded until the first signal. The delay then lets more events gather, so a
        // burst is sent as one request.
        EventRepo.uploadChannel.receive()
        delay(EventRepo.COMPACT_TIME_MILLIS)
        while(true){
            if( !EventRepo.fatalError && EventRepo.reportToServerEnabled )
                EventRepo.handleRequestEvent()

            // Signals sent during an upload or a delay merge into one pending signal, so each
            // burst starts at most one more upload.
            EventRepo.uploadChannel.receive()
            delay(EventRepo.COMPACT_TIME_MILLIS)
        }
    }
}
