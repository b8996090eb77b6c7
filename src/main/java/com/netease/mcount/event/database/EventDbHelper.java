/*
 * Creates and versions the SQLite table that stores queued events. The database file name comes
 * from the app key and secret, so each key pair gets its own file. The schema version is 3, and an
 * upgrade from any older version drops the table and rebuilds it empty.
 */
package com.netease.mcount.event.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.mcount.util.CommonUtil;

public class EventDbHelper extends SQLiteOpenHelper {

    private final String appKey;
    private final String appSecret;

    private final String createTableSql = "create table event_table(id integer primary key autoincrement, ev_key varchar, timestamp long, "
            + "carrier varchar, network_type varchar, vpn varchar, install_time long, segmentation varchar, client_log_header varchar)";

    public final String dropTableSql = "DROP TABLE IF EXISTS event_table";

    public EventDbHelper(Context context, String appKey, String appSecret) {
        // The name is the Base64 of the combined key and secret, so a different key pair opens a
        // separate database file. Version 3 is the value compared against the on-disk version to
        // decide whether onUpgrade runs.
        super(context, CommonUtil.encodeBase64(CommonUtil.joinWithUnderscore(appKey, appSecret)), null, 3);
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CommonUtil.logDebugTagged(appKey, appSecret, "onUpgrade: oldVersion = " + oldVersion + " newVersion = " + newVersion);
        // The upgrade keeps no data: every stored event is discarded before the table is
        // recreated.
        db.execSQL(dropTableSql);
        onCreate(db);
        CommonUtil.logDebugTagged(appKey, appSecret, "onUpgrade: Database upgraded.");
    }
}
