/*
 * Stores EventRecord objects in event_table and reads them back, with one store per app key and
 * secret pair kept in a static map. Callers get a store from getInstance, which opens the writable
 * database once. All later reads and writes are synchronized on that instance, so they run one at
 * a time. Records go in through toContentValues and come back out through EventCursor. Failures
 * are logged and not thrown: queries return what was read so far, and a failed count returns 0.
 */
package com.netease.mcount.event.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.netease.mcount.event.EventRecord;
import com.netease.mcount.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventStore {

    /**
     * Keyed by the joined key and secret. The concurrent map makes the unlocked containsKey check
     * in getInstance safe to run without holding the lock.
     */
    private static final Map<String, EventStore> instances = new ConcurrentHashMap<>();

    private SQLiteDatabase database;
    private String appKey;
    private String appSecret;

    private EventStore(Context context, String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        // The application context is used when there is one, so a store held in the static map
        // does not keep a short-lived context alive.
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EventDbHelper helper = new EventDbHelper(applicationContext, appKey, appSecret);
        // Opening the database here runs onCreate or onUpgrade as needed. The helper is not kept,
        // but the database stays open for the life of the store.
        database = helper.getWritableDatabase();
    }

    public static EventStore getInstance(Context context, String appKey, String appSecret) {
        String identity = CommonUtil.joinWithUnderscore(appKey, appSecret);
        // Double-checked creation: the first check avoids locking once a store exists, and the
        // second check under the lock makes two racing threads create only one store per identity.
        if (!instances.containsKey(identity)) {
            synchronized (instances) {
                if (!instances.containsKey(identity)) {
                    EventStore store = new EventStore(context, appKey, appSecret);
                    instances.put(identity, store);
                }
            }
        }
        return instances.get(identity);
    }

    private static ContentValues toContentValues(EventRecord event) {
        ContentValues values = new ContentValues();
        // The id is written explicitly. A null id lets SQLite assign the next autoincrement value,
        // while an id already in the table makes the insert be rejected.
        values.put("id", event.getRecordId());
        values.put("ev_key", event.getKey());
        values.put("timestamp", event.getTimestamp());
        values.put("carrier", event.getCarrier());
        values.put("network_type", event.getNetworkType());
        values.put("vpn", event.getVpn());
        values.put("install_time", event.getInstallTime());
        // Segmentation and raw info are stored as JSON text and must be non-null. toContentValues
        // runs before insertEvent's try block, so an exception here reaches the caller.
        values.put("segmentation", event.getSegmentation().toString());
        values.put("client_log_header", event.getRawInfo().toString());
        return values;
    }

    private static class EventCursor extends CursorWrapper {

        public EventCursor(Cursor cursor) {
            super(cursor);
        }

        /**
         * Reads the row the cursor is on. If a JSON column fails to parse, the record keeps a null
         * field for it rather than dropping the row.
         */
        public EventRecord readEvent() {
            String id = getString(getColumnIndex("id"));
            String key = getString(getColumnIndex("ev_key"));
            long timestamp = getLong(getColumnIndex("timestamp"));
            String carrier = getString(getColumnIndex("carrier"));
            String networkType = getString(getColumnIndex("network_type"));
            String vpn = getString(getColumnIndex("vpn"));
            long installTime = getLong(getColumnIndex("install_time"));
            String segmentation = getString(getColumnIndex("segmentation"));
            String rawInfo = getString(getColumnIndex("client_log_header"));

            JSONObject segmentationJson = null;
            try {
                segmentationJson = new JSONObject(segmentation);
            } catch (JSONException e) {
                CommonUtil.logThrowable(e);
            }

            JSONObject rawInfoJson = null;
            try {
                rawInfoJson = new JSONObject(rawInfo);
            } catch (JSONException e) {
                CommonUtil.logThrowable(e);
            }
            return new EventRecord(id, key, timestamp, carrier, networkType, vpn, installTime, segmentationJson, rawInfoJson);
        }
    }

    public synchronized List<EventRecord> queryEvents(long count) {
        Cursor cursor = null;
        List<EventRecord> events = new ArrayList<>();
        try {
            // Returns the oldest events first, at most count rows; the limit is bound as a string
            // parameter.
            cursor = database.rawQuery("select * from event_table order by timestamp limit ?", new String[]{String.valueOf(count)});
            EventCursor eventCursor = new EventCursor(cursor);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            eventCursor.moveToFirst();
            while (!eventCursor.isAfterLast()) {
                EventRecord event = eventCursor.readEvent();
                events.add(event);
                eventCursor.moveToNext();
            }
        } catch (Exception e) {
            // If reading fails partway, the rows already added are still returned.
            CommonUtil.logThrowable(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    public synchronized void deleteAllEvents() {
        CommonUtil.logDebugTagged(appKey, appSecret, "DatabaseManager: deleteAllEvents");
        try {
            int rows = database.delete("event_table", null, null);
            // Also clears the table's entry in sqlite_sequence, so the autoincrement ids start
            // again from 1.
            String s = String.format("delete from sqlite_sequence where name = '%s'", "event_table");
            database.execSQL(s);
            CommonUtil.logDebugTagged(appKey, appSecret, "DatabaseManager: deleteAllEvents: deleted size=" + rows);
        } catch (Exception e) {
            CommonUtil.logThrowable(e);
        }
    }

    public synchronized void insertEvent(EventRecord event) {
        ContentValues values = toContentValues(event);
        try {
            // insert signals a rejected row by returning -1 rather than throwing; that value is
            // ignored here.
            database.insert("event_table", null, values);
        } catch (Exception e) {
            CommonUtil.logThrowable(e);
        }
    }

    public synchronized void deleteEventsByKey(String key) {
        try {
            database.delete("event_table", "ev_key = ?", new String[]{key});
        } catch (Exception e) {
            CommonUtil.logThrowable(e);
        }
    }

    public synchronized void deleteEvents(List<EventRecord> events) {
        CommonUtil.logDebugTagged(appKey, appSecret, "DatabaseManager: deleteEvents: size=" + events.size());
        // Each record is deleted in its own statement with no transaction, so a failure on one
        // record does not stop the rest.
        for (EventRecord event : events) {
            String recordId = event.getRecordId();
            try {
                database.delete("event_table", "id = ?", new String[]{recordId});
            } catch (Exception e) {
                CommonUtil.logThrowable(e);
            }
        }
    }

    public synchronized long countEvents() {
        try {
            SQLiteStatement statement = database.compileStatement("select count(*) from event_table");
            return statement.simpleQueryForLong();
        } catch (Exception e) {
            CommonUtil.logThrowable(e);
        }
        return 0;
    }

    /**
     * Removes the counts oldest events, or every event when there are no more than counts.
     * Example: timestamps 10,20,30,40,50 with counts 2 give an offset-2 row of 30, so 10 and 20
     * are deleted. Ties can make it delete fewer: 10,10,10,40 with counts 1 finds 10 and deletes
     * nothing. Because a failed count reads as 0, it also leads to deleting everything.
     */
    public synchronized void trimEvents(long counts) {
        long eventSize = countEvents();
        if (eventSize <= counts) {
            deleteAllEvents();
        } else {
            long limit = counts;
            // The "limit offset,1" form picks the single row at zero-based offset counts in
            // timestamp order.
            String sql = String.format("select timestamp from event_table order by timestamp limit %s,1", String.valueOf(limit));
            long timestamp;
            try {
                SQLiteStatement statement = database.compileStatement(sql);
                timestamp = statement.simpleQueryForLong();
            } catch (Exception e) {
                CommonUtil.logThrowable(e);
                // If the boundary row cannot be read, nothing is deleted.
                return;
            }
            deleteEventsBefore(timestamp);
        }
    }

    public synchronized void deleteEventsBefore(long timestamp) {
        try {
            // The strict less-than keeps every row whose timestamp equals the boundary.
            int rows = database.delete("event_table", "timestamp < ?", new String[]{String.valueOf(timestamp)});
            CommonUtil.logDebugTagged(appKey, appSecret, String.format("DatabaseManager: deleteEventsBefore: timestamp=%s, deleted size=%s", timestamp, rows));
        } catch (Exception e) {
            CommonUtil.logThrowable(e);
        }
    }
}
