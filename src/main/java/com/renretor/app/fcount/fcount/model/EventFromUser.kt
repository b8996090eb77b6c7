/*
 * An event name with nullable parameters, timestamped at construction in milliseconds by default.
 */
package com.renretor.app.fcount.fcount.model

data class EventFromUser(
    val name: String,
    val params: Map<String, Any?>?,
    val timestamp: Long = System.currentTimeMillis()
)
