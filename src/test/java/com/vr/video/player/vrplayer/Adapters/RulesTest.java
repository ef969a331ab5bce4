/*
 * Robolectric tests for the library screens' rules: how VideoAdapter formats durations, sizes and
 * dates, and how VideoDatabase handles a stored database whose schema version differs from its
 * own. The database tests write that file directly and then check that opening it leaves empty
 * tables with the current columns.
 */
package com.vr.video.player.vrplayer.Adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static org.junit.Assert.*;

/** The rules the library screens rest on: VideoAdapter's formats and the database's version change. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void durationsShowHoursOnlyWhenThereAreSomeAndWrapAtADay() {
        // The formatters need no context, cursor or listener, so nulls are enough.
        VideoAdapter adapter = new VideoAdapter(null, null, null);
        // 59999 ms truncates to 59 s, and hours are omitted while they are zero.
        assertEquals("00:59", adapter.formatDuration(59999));
        assertEquals("59:59", adapter.formatDuration(3599000));
        // 3723000 ms is 1 h 2 min 3 s, shown with hours as "01:02:03".
        assertEquals("01:02:03", adapter.formatDuration(3723000));
        // 25 hours shows as "01:00:00": the hour field wraps at 24.
        assertEquals("01:00:00", adapter.formatDuration(25 * 3600000L));
    }

    @Test
    public void sizesAreBytesBelowAKilobyteThenOneDecimalOfTheLargestUnit() {
        VideoAdapter adapter = new VideoAdapter(null, null, null);
        assertEquals("1023 bytes", adapter.formatSize(1023));
        // 1024 bytes is the first value given a unit, with the exact byte count in brackets.
        assertEquals("1.0 KB (1024 bytes)", adapter.formatSize(1024));
        // 1572864 is 1.5 × 1048576, shown as "1.5 MB" to one decimal.
        assertEquals("1.5 MB (1572864 bytes)", adapter.formatSize(1572864));
        assertEquals("2.0 GB (2147483648 bytes)", adapter.formatSize(2147483648L));
    }

    @Test
    public void datesAreMillisecondsShownInTheDevicesZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The default zone is swapped and then restored in finally, so later tests keep the
            // machine's zone.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals("01 Jan, 1970 00:00:00", new VideoAdapter(null, null, null).formatDate(0));
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
            // Epoch 0 in GMT+02:00 reads 02:00, showing that formatDate uses the default zone.
            assertEquals("01 Jan, 1970 02:00:00", new VideoAdapter(null, null, null).formatDate(0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // a database left by another version of the app, with a row in each table
    private void oldDatabase(int version) {
        Context context = RuntimeEnvironment.getApplication();
        // Writes the database file the app opens, with older table names and a single "name"
        // column, so the rebuild has something to drop.
        SQLiteDatabase db = context.openOrCreateDatabase("SuccessPlayer.db", 0, null);
        db.execSQL("create table allVids(ID INTEGER PRIMARY KEY, name string)");
        db.execSQL("create table suggessionss(_id INTEGER PRIMARY KEY, suggest_text_1 string)");
        db.execSQL("insert into allVids(name) values ('old.mp4')");
        db.execSQL("insert into suggessionss(suggest_text_1) values ('old.mp4')");
        // Version 4 and version 6 put the stored schema on either side of the app's, so both the
        // upgrade and the downgrade path run.
        db.setVersion(version);
        db.close();
    }

    private void assertRebuiltEmpty() {
        VideoDatabase database = new VideoDatabase(RuntimeEnvironment.getApplication()).open();
        // No buckets and no suggestion for "old" show that the rows written earlier were dropped.
        assertEquals(0, database.queryBuckets().getCount());
        assertEquals(0, database.searchSuggestions(new String[]{"old"}).getCount());
        ContentValues video = new ContentValues();
        for (String column : new String[]{"name", "path", "bucket", "bucket_id", "video_id", "length", "resolution", "date", "size"})
            video.put(column, "x");
        // Inserting all nine library columns returns a positive row id only if the rebuilt table
        // has every one of them.
        assertTrue("the new columns are there", database.insert(database.videoTable, video) > 0);
    }

    @Test
    public void anOlderDatabaseIsRebuiltEmpty() {
        oldDatabase(4);
        assertRebuiltEmpty();
    }

    @Test
    public void aNewerDatabaseIsRebuiltEmpty() {
        oldDatabase(6);
        assertRebuiltEmpty();
    }
}
