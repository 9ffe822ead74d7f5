/*
 * Keeps a small SQLite table of recently opened songs, one row per song id with the time it was
 * last added, and turns those rows back into Song objects. addRecentSong replaces the row for an
 * id already stored, because the id is the primary key, so opening a song again only refreshes its
 * timestamp. getRecentSongs reads the newest rows and resolves each id through the
 * HardcodedDatabase singleton, which must already have been loaded from its stream.
 */
package com.quarivex.cancionero_prejuvenil.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quarivex.cancionero_prejuvenil.database.HardcodedDatabase;
import com.quarivex.cancionero_prejuvenil.database.entities.Song;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocalDataHelper extends SQLiteOpenHelper {

    private static final String LOG = "LocalDataHelper";

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "cancioneroPrejuvenil";

    // Table Names
    private static final String TABLE_RECENT_SONGS = "recent_songs";

    // Common column names
    private static final String SONG_ID = "id";
    private static final String TIMESTAMP = "timestamp";

    // Table Create Statements
    // Recent songs table create statement
    private static final String CREATE_RECENT_SONGS = "CREATE TABLE "
            + TABLE_RECENT_SONGS + " ( "
            + SONG_ID + " INTEGER PRIMARY KEY, "
            + TIMESTAMP + " DATETIME );";

    public LocalDataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // creating required tables
        db.execSQL(CREATE_RECENT_SONGS);

    }

    /**
     * Upgrading drops the table, so the recent list is lost whenever DATABASE_VERSION is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_SONGS);

        // create new tables
        onCreate(db);
    }

    public long addRecentSong(Song newSong) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(SONG_ID, newSong.getId());
        values.put(TIMESTAMP, getDateTime());

        // insert row
        return db.insertWithOnConflict(TABLE_RECENT_SONGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<Song> getRecentSongs(int amount) {
        List<Song> songs = new ArrayList<Song>();
        SQLiteDatabase db = this.getWritableDatabase();
        HardcodedDatabase localDatabase = HardcodedDatabase.getInstance();
        // Timestamps are zero-padded, year-first text, so sorting them as strings in descending
        // order puts the newest first; for example, an amount of 5 gives the five most recently
        // added songs.
        String selectQuery = "SELECT * FROM " + TABLE_RECENT_SONGS +
                " ORDER BY " + TIMESTAMP + " DESC" +
                " LIMIT " + String.valueOf(amount);
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    // Each stored id is resolved to a full Song from the JSON data, keeping the
                    // timestamp order of the query.
                    Song s = localDatabase.getSong(c.getInt(c.getColumnIndex(SONG_ID)));
                    songs.add(s);
                } while (c.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when the query or a lookup throws.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return songs;
    }

    /**
     * get datetime
     */
    private String getDateTime() {
        // Local time at one-second resolution, so two songs added within the same second get equal
        // timestamps and their order in getRecentSongs is not fixed.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

}
