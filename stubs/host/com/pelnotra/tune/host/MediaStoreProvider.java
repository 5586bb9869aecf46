/*
 * Serves the MediaStore audio URIs from an in-memory SQLite database that is made new for each
 * provider, so every register() starts with no rows and none outlive the run, unlike Android's
 * media provider, whose rows persist across runs.
 */
package com.pelnotra.tune.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for Android's media provider (authority "media", the MediaStore) in runs under
 * Robolectric, which has none. Tests and tries only; the app's manifest does not name it.
 * <p>
 * An in-memory SQLite database serves the MediaStore audio URIs of the "external" volume: media,
 * albums, artists, an artist's albums, genres and their members, playlists and their members.
 * Projection, selection, selection arguments and sort order go through to SQLite as given. Songs,
 * genres, playlists and members are tables the callers fill through the ContentResolver; albums
 * and artists are views over the music rows (is_music != 0) of the audio table. Title, artist and
 * album keys are the lower-cased values; artist_id and album_id are given per distinct key.
 * Missing artist or album become MediaStore.UNKNOWN_STRING, a missing date_added the insert time,
 * a missing is_music 1. The "scan_file" call (MediaScannerConnection) drops the row of a file that
 * is gone.
 */
public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUM_ID = 4;
    private static final int ARTISTS = 5;
    private static final int ARTIST_ID = 6;
    private static final int ARTIST_ALBUMS = 7;
    private static final int GENRES = 8;
    private static final int GENRE_ID = 9;
    private static final int GENRE_MEMBERS = 10;
    private static final int PLAYLISTS = 11;
    private static final int PLAYLIST_ID = 12;
    private static final int PLAYLIST_MEMBERS = 13;
    private static final int PLAYLIST_MEMBER_ID = 14;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the "external" volume is matched, so a URI on the internal volume, such as
        // MediaStore.Audio.Media.INTERNAL_CONTENT_URI, makes match throw IllegalArgumentException
        // here, while Android's provider serves that volume too.
        MATCHER.addURI(AUTHORITY, "external/audio/media", AUDIO);
        MATCHER.addURI(AUTHORITY, "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "external/audio/albums/#", ALBUM_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "external/audio/artists/#", ARTIST_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI(AUTHORITY, "external/audio/genres", GENRES);
        MATCHER.addURI(AUTHORITY, "external/audio/genres/#", GENRE_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#/members/#", PLAYLIST_MEMBER_ID);
    }

    /**
     * The audio columns besides _id, as the member views show them next to their own.
     */
    private static final String[] AUDIO_COLUMNS = {
            "_data", "_display_name", "title", "title_key", "artist", "artist_id", "artist_key", "album",
            "album_id", "album_key", "duration", "track", "year", "date_added", "mime_type", "_size",
            "is_music", "is_ringtone"
    };

    private DatabaseHelper helper;

    /**
     * Registers a new, empty provider for the authority "media" with Robolectric's ContentResolver
     * and returns it.
     */
    public static MediaStoreProvider register() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
            case GENRE_MEMBERS:
            case PLAYLIST_MEMBERS:
                return MediaStore.Audio.Media.CONTENT_TYPE;
            case AUDIO_ID:
            case PLAYLIST_MEMBER_ID:
                return MediaStore.Audio.Media.ENTRY_CONTENT_TYPE;
            case ALBUMS:
            case ARTIST_ALBUMS:
                return MediaStore.Audio.Albums.CONTENT_TYPE;
            case ALBUM_ID:
                return MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE;
            case ARTISTS:
                return MediaStore.Audio.Artists.CONTENT_TYPE;
            case ARTIST_ID:
                return MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE;
            case GENRES:
                return MediaStore.Audio.Genres.CONTENT_TYPE;
            case GENRE_ID:
                return MediaStore.Audio.Genres.ENTRY_CONTENT_TYPE;
            case PLAYLISTS:
                return MediaStore.Audio.Playlists.CONTENT_TYPE;
            case PLAYLIST_ID:
                return MediaStore.Audio.Playlists.ENTRY_CONTENT_TYPE;
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        Cursor cursor = helper.getReadableDatabase().query(readTable(match), projection,
                selection(match, selection), selectionArgs(match, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        List<String> segments = uri.getPathSegments();
        switch (match) {
            case AUDIO:
                if (row.getAsString(MediaStore.Audio.Media.ARTIST) == null) {
                    row.put(MediaStore.Audio.Media.ARTIST, MediaStore.UNKNOWN_STRING);
                }
                if (row.getAsString(MediaStore.Audio.Media.ALBUM) == null) {
                    row.put(MediaStore.Audio.Media.ALBUM, MediaStore.UNKNOWN_STRING);
                }
                if (!row.containsKey(MediaStore.Audio.Media.DATE_ADDED)) {
                    row.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                }
                String path = row.getAsString(MediaStore.Audio.Media.DATA);
                if (!row.containsKey(MediaStore.Audio.Media.DISPLAY_NAME) && path != null) {
                    row.put(MediaStore.Audio.Media.DISPLAY_NAME, new File(path).getName());
                }
                putKeys(db, row);
                break;
            case GENRE_MEMBERS:
                row.put(MediaStore.Audio.Genres.Members.GENRE_ID, Long.parseLong(segments.get(3)));
                break;
            case PLAYLIST_MEMBERS:
                row.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, Long.parseLong(segments.get(3)));
                break;
            case GENRES:
            case PLAYLISTS:
                break;
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        long id = db.insert(writeTable(match, uri), null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if (match == AUDIO || match == AUDIO_ID) {
            putKeys(db, row);
        }
        int count = db.update(writeTable(match, uri), row, selection(match, selection),
                selectionArgs(match, uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = helper.getWritableDatabase().delete(writeTable(match, uri), selection(match, selection),
                selectionArgs(match, uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * MediaStore.scanFile (as MediaScannerConnection uses it) calls "scan_file" with the file's
     * path: a file that is gone loses its audio row, as in the MediaStore. The stand-in reads no
     * tags, so a file that exists is left as it is; the answer names no row.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        if (!new File(arg).exists()) {
            delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + " = ?", new String[]{arg});
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, null);
        return out;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String readTable(int match) {
        switch (match) {
            case AUDIO:
            case AUDIO_ID:
                return "audio";
            case ALBUMS:
            case ALBUM_ID:
            case ARTIST_ALBUMS:
                return "albums";
            case ARTISTS:
            case ARTIST_ID:
                return "artists";
            case GENRES:
            case GENRE_ID:
                return "genres";
            case GENRE_MEMBERS:
                return "genre_members";
            case PLAYLISTS:
            case PLAYLIST_ID:
                return "playlists";
            default:
                return "playlist_members_view";
        }
    }

    /**
     * Albums and artists are views of the audio rows, so they take no writes.
     */
    private static String writeTable(int match, Uri uri) {
        switch (match) {
            case GENRE_MEMBERS:
                return "genres_map";
            case PLAYLIST_MEMBERS:
            case PLAYLIST_MEMBER_ID:
                return "playlist_members";
            case ALBUMS:
            case ALBUM_ID:
            case ARTISTS:
            case ARTIST_ID:
            case ARTIST_ALBUMS:
                throw new UnsupportedOperationException("Cannot write to " + uri);
            default:
                return readTable(match);
        }
    }

    /**
     * The rows the URI itself names, followed by the caller's selection. Its arguments come
     * first in selectionArgs.
     */
    private static String selection(int match, String selection) {
        String own;
        switch (match) {
            case AUDIO_ID:
            case ALBUM_ID:
            case ARTIST_ID:
            case GENRE_ID:
            case PLAYLIST_ID:
                own = "_id = ?";
                break;
            case ARTIST_ALBUMS:
                own = "_id IN (SELECT album_id FROM audio WHERE artist_id = ?)";
                break;
            case GENRE_MEMBERS:
                own = "genre_id = ?";
                break;
            case PLAYLIST_MEMBERS:
                own = "playlist_id = ?";
                break;
            case PLAYLIST_MEMBER_ID:
                own = "playlist_id = ? AND _id = ?";
                break;
            default:
                return selection;
        }
        return TextUtils.isEmpty(selection) ? own : own + " AND (" + selection + ")";
    }

    private static String[] selectionArgs(int match, Uri uri, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        String[] own;
        switch (match) {
            case AUDIO_ID:
            case ALBUM_ID:
            case ARTIST_ID:
            case GENRE_ID:
            case PLAYLIST_ID:
            case ARTIST_ALBUMS:
            case GENRE_MEMBERS:
            case PLAYLIST_MEMBERS:
                own = new String[]{segments.get(3)};
                break;
            case PLAYLIST_MEMBER_ID:
                own = new String[]{segments.get(3), segments.get(5)};
                break;
            default:
                return selectionArgs;
        }
        if (selectionArgs == null) {
            return own;
        }
        String[] args = new String[own.length + selectionArgs.length];
        System.arraycopy(own, 0, args, 0, own.length);
        System.arraycopy(selectionArgs, 0, args, own.length, selectionArgs.length);
        return args;
    }

    /**
     * Adds title_key, artist_key + artist_id and album_key + album_id for the title, artist and
     * album the row sets.
     */
    private static void putKeys(SQLiteDatabase db, ContentValues row) {
        if (row.containsKey(MediaStore.Audio.Media.TITLE)) {
            row.put(MediaStore.Audio.Media.TITLE_KEY, keyOf(row.getAsString(MediaStore.Audio.Media.TITLE)));
        }
        if (row.containsKey(MediaStore.Audio.Media.ARTIST)) {
            String key = keyOf(row.getAsString(MediaStore.Audio.Media.ARTIST));
            row.put(MediaStore.Audio.Media.ARTIST_KEY, key);
            row.put(MediaStore.Audio.Media.ARTIST_ID, idForKey(db, "artist_ids", key));
        }
        if (row.containsKey(MediaStore.Audio.Media.ALBUM)) {
            String key = keyOf(row.getAsString(MediaStore.Audio.Media.ALBUM));
            row.put(MediaStore.Audio.Media.ALBUM_KEY, key);
            row.put(MediaStore.Audio.Media.ALBUM_ID, idForKey(db, "album_ids", key));
        }
    }

    /**
     * Only trims and lower-cases, so "The Paper Lanterns" gets the key "the paper lanterns".
     * Android's MediaStore.Audio.keyFor also drops a leading article such as "the" and turns the
     * text into a collation key, so keys and any order by them can differ from the device's.
     */
    private static String keyOf(String value) {
        return value == null ? null : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The id table gives each distinct key one id, so songs of one artist (album) share it.
     */
    private static long idForKey(SQLiteDatabase db, String idTable, String key) {
        ContentValues values = new ContentValues();
        values.put("name_key", key);
        db.insertWithOnConflict(idTable, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        Cursor cursor = db.query(idTable, new String[]{"_id"}, "name_key = ?", new String[]{key}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // No name: the database lives in memory, one per provider.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT,"
                    + " album_id INTEGER, album_key TEXT, duration INTEGER, track INTEGER, year INTEGER,"
                    + " date_added INTEGER, mime_type TEXT, _size INTEGER, is_music INTEGER NOT NULL DEFAULT 1,"
                    + " is_ringtone INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, name_key TEXT NOT NULL UNIQUE)");
            db.execSQL("CREATE TABLE album_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, name_key TEXT NOT NULL UNIQUE)");
            db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
            db.execSQL("CREATE TABLE genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER NOT NULL,"
                    + " genre_id INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, _data TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)");
            db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " audio_id INTEGER NOT NULL, playlist_id INTEGER NOT NULL, play_order INTEGER NOT NULL)");

            // The view has no album_art column, though Android's albums table lists it
            // (MediaStore.Audio.AlbumColumns.ALBUM_ART). A projection naming album_art therefore
            // fails in SQLite here instead of giving a column.
            db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key, artist, artist_id,"
                    + " artist_key, count(*) AS numsongs, min(year) AS minyear, max(year) AS maxyear"
                    + " FROM audio WHERE is_music != 0 GROUP BY album_id");
            db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                    + " count(DISTINCT album_id) AS number_of_albums, count(*) AS number_of_tracks"
                    + " FROM audio WHERE is_music != 0 GROUP BY artist_id");
            db.execSQL("CREATE VIEW genre_members AS SELECT m._id AS _id, m.audio_id AS audio_id,"
                    + " m.genre_id AS genre_id, " + audioColumns()
                    + " FROM genres_map m JOIN audio a ON a._id = m.audio_id");
            db.execSQL("CREATE VIEW playlist_members_view AS SELECT m._id AS _id, m.audio_id AS audio_id,"
                    + " m.playlist_id AS playlist_id, m.play_order AS play_order, " + audioColumns()
                    + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id");

            // Members go with their song, genre or playlist, as in the MediaStore.
            db.execSQL("CREATE TRIGGER audio_cleanup AFTER DELETE ON audio BEGIN"
                    + " DELETE FROM genres_map WHERE audio_id = old._id;"
                    + " DELETE FROM playlist_members WHERE audio_id = old._id; END");
            db.execSQL("CREATE TRIGGER genres_cleanup AFTER DELETE ON genres BEGIN"
                    + " DELETE FROM genres_map WHERE genre_id = old._id; END");
            db.execSQL("CREATE TRIGGER playlists_cleanup AFTER DELETE ON playlists BEGIN"
                    + " DELETE FROM playlist_members WHERE playlist_id = old._id; END");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the only one; the database lives in memory and never upgrades.
            throw new IllegalStateException("No upgrade from version " + oldVersion);
        }

        private static String audioColumns() {
            StringBuilder columns = new StringBuilder();
            for (String column : AUDIO_COLUMNS) {
                if (columns.length() > 0) {
                    columns.append(", ");
                }
                columns.append("a.").append(column).append(" AS ").append(column);
            }
            return columns.toString();
        }
    }
}
