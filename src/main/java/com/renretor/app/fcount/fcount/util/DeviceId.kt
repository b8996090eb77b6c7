/*
 * Supplies a per-install id, made once as a random UUID and kept in ConfigTable.
 */
package com.renretor.app.fcount.fcount.util

import com.renretor.app.fcount.fcount.db.ConfigTable
import java.util.UUID

internal object DeviceId {
    val installId: String by lazy {
        // Inside the lock the stored id is read again, and a new one is made only when none is
        // stored yet.
        ConfigTable.installId ?: synchronized(this){
            ConfigTable.installId ?: run{
                val id = UUID.randomUUID().toString()
                ConfigTable.installId = id
                id
            }
        }
    }
}
