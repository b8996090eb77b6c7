/*
 * Stores FCountEvent records in the "events" table as a queue. add appends an event, getPage reads
 * the oldest events by id up to FCount.MAX_UPLOAD_BATCH_SIZE, and remove deletes a list of events
 * by uuid in one transaction. If opening the database failed, db is null and every operation does
 * nothing: add skips the insert, getPage returns an empty list and remove returns false. getPage
 * returns null only when SQLiteFullException is thrown while reading, so callers can tell a read
 * failure from an empty queue. A unique index keeps uuids distinct.
 */
package com.renretor.app.fcount.fcount.db

import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteFullException
import com.renretor.app.fcount.fcount.FCount
import com.renretor.app.fcount.fcount.model.FCountEvent
import com.renretor.app.fcount.fcount.util.contentValuesOf
import kotlin.io.use

object EventTable {
    private const val TABLE_NAME = "events"

    private const val COL_ID = "id"
    private const val COL_UUID = "uuid"
    private const val COL_APP_KEY = "app_key"
    private const val COL_EVENT_NAME = "name"
    private const val COL_EVENT_PARAMS = "params"

    /**
     * An SQLiteException while opening gives null. lazy caches that null, so the open is not
     * retried later in this process.
     */
    private val db by lazy {
        try {
            DBHelper.INSTANCE.writableDatabase
        } catch (e: SQLiteException) {
            e.printStackTrace()
            null
        }
    }

    private val COLUMNS = arrayOf(
        COL_ID,
        COL_UUID,
        COL_APP_KEY,
        COL_EVENT_NAME,
        COL_EVENT_PARAMS,
    )

    /**
     * With a null db nothing is written. An insert that breaks the uuid unique index fails, and
     * its result is ignored.
     */
    fun add(event: FCountEvent) {
        db?.insert(
            TABLE_NAME,
            null,
            contentValuesOf(
                COL_UUID to event.uuid,
                COL_APP_KEY to event.appKey,
                COL_EVENT_NAME to event.eventName,
                COL_EVENT_PARAMS to event.eventParams,
            )
        )
    }

    fun getPage(): List<FCountEvent>? {
        val db = db ?: return emptyList()

        return try {
            // Rows are ordered by id ascending, so the events inserted first come out first,
            // capped at FCount.MAX_UPLOAD_BATCH_SIZE rows per page.
            db.query(
                TABLE_NAME,
                COLUMNS,
                "",
                null,
                "",
                "",
                "$COL_ID ASC",
                FCount.MAX_UPLOAD_BATCH_SIZE.toString(),
            ).use { cursor ->
                val idxUuid = cursor.getColumnIndex(COL_UUID)
                val idxAppKey = cursor.getColumnIndex(COL_APP_KEY)
                val idxEventName = cursor.getColumnIndex(COL_EVENT_NAME)
                val idxEventParams = cursor.getColumnIndex(COL_EVENT_PARAMS)

                mutableListOf<FCountEvent>().apply {
                    while (cursor.moveToNext()) {
                        add(
                            FCountEvent(
                                cursor.getString(idxUuid),
                                cursor.getString(idxAppKey),
                                cursor.getString(idxEventName),
                                cursor.getString(idxEventParams),
                                null,
                            )
                        )
                    }
                }
            }
        } catch (e: SQLiteFullException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * One placeholder is built per event: three events give "uuid in (?,?,?)" with their uuids as
     * the arguments. endTransaction in finally commits only when setTransactionSuccessful was
     * reached, so a failed delete is rolled back. The method returns true even when no rows
     * matched.
     */
    fun remove(events: List<FCountEvent>): Boolean {
        val db = db ?: return false

        return try {
            db.beginTransaction()

            try {
                db.delete(
                    TABLE_NAME,
                    "$COL_UUID in (${events.joinToString(",") { "?" }})",
                    events.map { it.uuid }.toTypedArray()
                )

                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }

            true
        } catch (e: SQLiteException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The unique index, named after the uuid column, rejects a second row with the same uuid.
     */
    val CREATE_SQL_STATEMENTS = listOf(
        """
        CREATE TABLE IF NOT EXISTS $TABLE_NAME (
            `$COL_ID` INTEGER PRIMARY KEY AUTOINCREMENT,
            `$COL_UUID` TEXT NOT NULL,
            `$COL_APP_KEY` TEXT NOT NULL,
            `$COL_EVENT_NAME` TEXT NOT NULL,
            `$COL_EVENT_PARAMS` TEXT NOT NULL
        );
        """,
        """
        CREATE UNIQUE INDEX IF NOT EXISTS $COL_UUID ON $TABLE_NAME ($COL_UUID);
        """
    )
}
