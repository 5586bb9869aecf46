package com.pelnotra.tune.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelnotra.tune.App;
import com.pelnotra.tune.analytics.Settings;
import com.pelnotra.tune.model.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Songs from the MediaStore audio table. Also holds the cursor reading that every song loader
 * shares.
 */
public class SongRepository {

    /**
     * Ringtones, alarms and notifications are left out.
     */
    static final String MUSIC_ONLY = MediaStore.Audio.Media.IS_MUSIC + " != 0";

    public static ArrayList<Song> getAllSongs(Context context) {
        return querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC_ONLY, null, Settings.getInstance(context).getSongSortOrder());
    }

    /**
     * Songs whose title contains query.
     */
    public static ArrayList<Song> searchSongs(Context context, String query) {
        return querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC_ONLY + " AND " + MediaStore.Audio.Media.TITLE + " LIKE ?", new String[]{"%" + query + "%"},
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    /**
     * The songs of the given ids (as PlaylistLoader.loadPlaylist gives them), in the order of the
     * ids. Ids no longer in the MediaStore are skipped.
     */
    public static ArrayList<Song> toSongs(long[] ids) {
        ArrayList<Song> songs = new ArrayList<>();
        if (ids.length == 0) {
            return songs;
        }
        StringBuilder selection = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
        String[] selectionArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            selectionArgs[i] = String.valueOf(ids[i]);
        }
        selection.append(")");

        Map<Long, Song> songsById = new HashMap<>();
        for (Song song : querySongs(App.context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media._ID, selection.toString(), selectionArgs, null)) {
            songsById.put(song.id, song);
        }
        for (long id : ids) {
            Song song = songsById.get(id);
            if (song != null) {
                songs.add(song);
            }
        }
        return songs;
    }

    /**
     * Queries uri for songs. idColumn names the column holding the song's id: _id on the audio
     * table, audio_id on the playlist and genre member tables. A null cursor gives an empty list.
     */
    static ArrayList<Song> querySongs(Context context, Uri uri, String idColumn, String selection,
                                      String[] selectionArgs, String sortOrder) {
        String[] projection = {
                idColumn,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION
        };
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4), cursor.getLong(5), cursor.getString(6),
                        cursor.getInt(7)));
            }
            cursor.close();
        }
        return songs;
    }
}
