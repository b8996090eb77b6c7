/*
 * SQLite helpers: a transaction wrapper that commits only when its body returns normally, and a
 * builder that turns typed key-value pairs into ContentValues.
 */
package com.renretor.app.fcount.fcount.util

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

internal inline fun <T> SQLiteDatabase.transaction(exclusive: Boolean = true, body: SQLiteDatabase.() -> T): T {
    if (exclusive) {
        beginTransaction()
    } else {
        beginTransactionNonExclusive()
    }
    try {
        val result = body()
        // Success is marked only after body returns; if body throws, endTransaction in finally
        // rolls back and the exception propagates.
        setTransactionSuccessful()
        return result
    } finally {
        endTransaction()
    }
}

fun contentValuesOf(vararg pairs: Pair<String, Any?>): ContentValues {
    val cv = ContentValues(pairs.size)
    for ((key, value) in pairs) {
        // Each value goes to its matching put overload; null stores SQL NULL, and any other type,
        // such as Char, throws.
        when (value) {
            null -> cv.putNull(key)
            is String -> cv.put(key, value)
            is Int -> cv.put(key, value)
            is Long -> cv.put(key, value)
            is Boolean -> cv.put(key, value)
            is Float -> cv.put(key, value)
            is Double -> cv.put(key, value)
            is ByteArray -> cv.put(key, value)
            is Byte -> cv.put(key, value)
            is Short -> cv.put(key, value)
            else -> throw IllegalArgumentException("Illegal value type ${value.javaClass.canonicalName} for key \"$key\"")
        }
    }

    return cv
}
