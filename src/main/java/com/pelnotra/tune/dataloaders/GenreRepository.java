/*
 * Reads genres from the MediaStore genres table and the songs filed under each. For each genre
 * row, a second query on that genre's member table counts its music tracks, so listing n genres
 * costs n + 1 queries. getSongsForGenre reads the same member table with the same music-only
 * filter, so a genre's count agrees with its song list.
 */
package com.pelnotra.tune.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnotra.tune.model.Genre;
import com.pelnotra.tune.model.Song;

import java.util.ArrayList;

public class GenreRepository {

    public static ArrayList<Genre> getAllGenres(Context context) {
        ArrayList<Genre> genres = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null,
                MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                genres.add(new Genre(id, cursor.getString(1), getSongCount(context, id)));
            }
            cursor.close();
        }
        return genres;
    }

    public static ArrayList<Song> getSongsForGenre(Context context, long genreId) {
        // Member rows hold the song id in audio_id rather than _id, which is why that column is
        // passed as the id column.
        return SongRepository.querySongs(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                MediaStore.Audio.Genres.Members.AUDIO_ID, SongRepository.MUSIC_ONLY, null,
                MediaStore.Audio.Genres.Members.DEFAULT_SORT_ORDER);
    }

    /**
     * Counts the members that getSongsForGenre lists.
     */
    private static int getSongCount(Context context, long genreId) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, SongRepository.MUSIC_ONLY, null, null);
        if (cursor != null) {
            // Only the row count is needed, so the single projected column is never read.
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
}
