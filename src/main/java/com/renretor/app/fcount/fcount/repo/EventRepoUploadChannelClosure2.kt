/*
 * Creates a conflated signal channel, so several sends before one receive merge into a single
 * pending signal.
 */
package com.renretor.app.fcount.fcount.repo

import kotlinx.coroutines.channels.Channel

internal object EventRepoUploadChannelClosure2 : () -> Channel<Unit> {
    override fun invoke() : Channel<Unit> {
        return Channel( Channel.CONFLATED )

    }
}
