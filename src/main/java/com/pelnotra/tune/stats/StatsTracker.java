package com.pelnotra.tune.stats;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * When each song was last played, in the app's own database. Feeds the "recently played" playlist.
 */
public class StatsTracker extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "recent_plays.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "recent_plays";

    private static StatsTracker instance;

    private StatsTracker(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Uses the application context, so the cached instance holds no activity or service.
     */
    public static synchronized StatsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new StatsTracker(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A replaced row gets a new _id, which orders plays recorded within the same millisecond.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "song_id INTEGER NOT NULL UNIQUE, last_played INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Sets the song's last-played time to now.
     */
    public void recordPlay(long songId) {
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO " + TABLE + " (song_id, last_played) VALUES (?, ?)",
                new Object[]{songId, System.currentTimeMillis()});
    }

    /**
     * Ids of every song played, the last played first.
     */
    public long[] getRecentSongIds() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT song_id FROM " + TABLE + " ORDER BY last_played DESC, _id DESC", null);
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        cursor.close();
        return ids;
    }
}
