package com.pelnotra.tune.stats;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * How often each song was played, in the app's own database. Feeds the "top tracks" playlist.
 */
public class PlayCounter extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "play_count.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "play_count";

    private static PlayCounter instance;

    private PlayCounter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Uses the application context, so the cached instance holds no activity or service.
     */
    public static synchronized PlayCounter getInstance(Context context) {
        if (instance == null) {
            instance = new PlayCounter(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (song_id INTEGER PRIMARY KEY, play_count INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Adds one play to the song's count.
     */
    public void increment(long songId) {
        SQLiteDatabase db = getWritableDatabase();
        Object[] args = {songId};
        db.beginTransaction();
        try {
            db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (song_id, play_count) VALUES (?, 0)", args);
            db.execSQL("UPDATE " + TABLE + " SET play_count = play_count + 1 WHERE song_id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Ids of every song played, the most played first.
     */
    public long[] getTopSongIds() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT song_id FROM " + TABLE + " ORDER BY play_count DESC", null);
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        cursor.close();
        return ids;
    }
}
