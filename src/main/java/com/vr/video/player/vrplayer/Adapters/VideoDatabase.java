/*
 * Wraps one SQLite file that holds a video table and a search-suggestions table. The constructor
 * only prepares the helper, so open must be called before any other method, because every query,
 * insert, delete and close uses the database it sets. The helper's onCreate builds both tables.
 * Any version change, up or down, drops and rebuilds them, discarding stored rows.
 */
package com.vr.video.player.vrplayer.Adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoDatabase {

    public String videoTable = "allVids";
    public String suggestionsTable = "suggessionss";
    String databaseName = "SuccessPlayer.db";
    SQLiteDatabase database;
    DatabaseOpenHelper openHelper;

    public VideoDatabase(Context context) {
        // Schema version 5; changing this number triggers onUpgrade or onDowngrade.
        openHelper = new DatabaseOpenHelper(context, databaseName, null, 5);
    }

    /**
     * Takes the table name as an argument, so it can insert into either table. It returns the new
     * row ID, or -1 on failure, as SQLiteDatabase.insert does.
     */
    public long insert(String videoTable, ContentValues video) {
        return database.insert(videoTable, null, video);
    }

    public Cursor queryBucket(String bucket) {
        return database.rawQuery("select * from " + videoTable + " where bucket = ?;", new String[]{String.valueOf(bucket)});
    }

    /**
     * Only the first argument is used, wrapped in % so it matches anywhere in suggest_text_1. A %
     * or _ typed by the user also acts as a LIKE wildcard.
     */
    public Cursor searchSuggestions(String[] selectionArgs) {
        return database.rawQuery("select * from " + suggestionsTable + " where suggest_text_1 LIKE ?;", new String[]{"%" + selectionArgs[0] + "%"});
    }

    public VideoDatabase open() {
        database = openHelper.getWritableDatabase();
        return this;
    }

    public Cursor searchByName(String s) {
        return database.rawQuery("select * from " + videoTable + " where name LIKE ?;", new String[]{"%" + s + "%"});
    }

    public void close() {
        database.close();
    }

    /**
     * GROUP BY collapses the rows to one per distinct bucket, which gives the folder list
     * FolderAdapter binds.
     */
    public Cursor queryBuckets() {
        return database.rawQuery("select bucket from " + videoTable + " GROUP BY bucket;", null);
    }

    /**
     * Removes every row but keeps the table and its schema.
     */
    public void deleteTable(String tableName) {
        database.execSQL("DELETE FROM " + tableName + ";");
    }

    /**
     * Declared as an inner class, not a static one, so onCreate can read the outer table-name
     * fields.
     */
    public class DatabaseOpenHelper extends SQLiteOpenHelper {
        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + videoTable + "(" +
                    "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name string not null, " +
                    "path string not null, " +
                    "bucket string not null, " +
                    "bucket_id string not null, " +
                    "video_id string not null, " +
                    "length string not null, " +
                    "resolution string not null, " +
                    "date string not null, " +
                    "size string not null" +
                    ");");
            db.execSQL("create table " + suggestionsTable + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "suggest_text_1 string not null," +
                    "suggest_intent_query string not null," +
                    "intent_extra_data_key long not null" +
                    ");");
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + videoTable);
            db.execSQL("DROP TABLE IF EXISTS " + suggestionsTable);
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + videoTable);
            db.execSQL("DROP TABLE IF EXISTS " + suggestionsTable);
            onCreate(db);

        }
    }

}
