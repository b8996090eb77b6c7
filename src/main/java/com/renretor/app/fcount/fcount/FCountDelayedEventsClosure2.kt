/*
 * Supplies a new, empty list sized for 16 user events; each call returns a separate list.
 */
package com.renretor.app.fcount.fcount

import com.renretor.app.fcount.fcount.model.EventFromUser

internal object FCountDelayedEventsClosure2 : () -> ArrayList<EventFromUser> {

    private const val INITIAL_DELAYED_EVENTS_CAPACITY: Int = 16

    override fun invoke(): ArrayList<EventFromUser> {
        return ArrayList(INITIAL_DELAYED_EVENTS_CAPACITY)
    }
}
