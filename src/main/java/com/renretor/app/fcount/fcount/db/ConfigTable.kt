/*
 * Keeps string settings as key/value rows in the "config" table of the shared DBHelper database.
 * Public access goes through installId, whose delegate maps reads and writes to one fixed key, and
 * through the app-key methods, which store each app key's config under a prefixed key. Both paths
 * reach the private get, set and remove. Writes use replace, which depends on the unique index on
 * the key column from CREATE_SQL_STATEMENTS: a second write for a key overwrites the row instead
 * of adding another. DBHelper.onCreate runs those statements when the database is first created.
 */
package com.renretor.app.fcount.fcount.db

import com.renretor.app.fcount.fcount.util.contentValuesOf
import kotlin.io.use
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object ConfigTable {
    private object Key {
        const val INSTALL_ID = "install_id"

        const val APP_KEY_CONFIG_PREFIX = "appKey_"
    }

    private const val TABLE_NAME = "config"

    private const val COL_ID = "id"
    private const val COL_KEY = "key"
    private const val COL_VALUE = "value"

    /**
     * The database opens lazily on first access. Exceptions from opening are not caught here, so
     * they reach the caller.
     */
    private val db by lazy {
        DBHelper.INSTANCE.writableDatabase
    }

    private val COLUMNS = arrayOf(COL_VALUE)

    /**
     * A null value deletes the row, so a later get returns null. Because of the unique index,
     * replace deletes any existing row for the key and inserts a new one, which gets a new id.
     */
    private fun set(key: String, value: String?) {
        if (value == null) {
            remove(key)
            return
        }

        db.replace(TABLE_NAME, null, contentValuesOf(
            COL_KEY to key,
            COL_VALUE to value,
        ))
    }

    /**
     * Returns the value of the first matching row, or null when there is none. The unique index
     * allows at most one match. The cursor is closed by use even if reading throws.
     */
    private fun get(key: String) = db.query(
        TABLE_NAME,
        COLUMNS,
        "$COL_KEY = ?",
        arrayOf(key),
        null,
        null,
        null
    ).use { cursor ->
        val idxValue = cursor.getColumnIndex(COL_VALUE)

        if (cursor.moveToNext()) {
            cursor.getString(idxValue)
        } else {
            null
        }
    }

    private fun remove(key: String) {
        db.delete(TABLE_NAME, "$COL_KEY = ?", arrayOf(key))
    }

    /**
     * Property delegate that ties a String? property to a single config key: reading calls get and
     * assigning calls set, so assigning null deletes the row.
     */
    private class StringField(
        private val key: String,
    ) : ReadWriteProperty<ConfigTable, String?> {
        override fun getValue(thisRef: ConfigTable, property: KProperty<*>) = thisRef.get(key)

        override fun setValue(thisRef: ConfigTable, property: KProperty<*>, value: String?) {
            thisRef.set(key, value)
        }
    }

    var installId: String? by StringField(Key.INSTALL_ID)

    /**
     * For example, "abc" becomes "appKey_abc". The prefix keeps app-key entries apart from fixed
     * keys such as "install_id".
     */
    private fun appKeyDbKey(appKey: String) = "${Key.APP_KEY_CONFIG_PREFIX}$appKey"

    fun putAppKeyConfig(appKey: String, config: String) {
        set(appKeyDbKey(appKey), config)
    }

    fun getAppKeyConfig(appKey: String): String? {
        return get(appKeyDbKey(appKey))
    }

    /**
     * The unique index is named after the key column. IF NOT EXISTS lets both statements run again
     * without error.
     */
    val CREATE_SQL_STATEMENTS = listOf(
        """
        CREATE TABLE IF NOT EXISTS $TABLE_NAME (
            `$COL_ID` INTEGER PRIMARY KEY AUTOINCREMENT,
            `$COL_KEY` TEXT NOT NULL,
            `$COL_VALUE` TEXT NOT NULL
        );
        """,
        """
        CREATE UNIQUE INDEX IF NOT EXISTS $COL_KEY ON $TABLE_NAME ($COL_KEY);
        """,
    )
}
