/*
 * Reads artists from the MediaStore artists table, with their album and track counts, into Artist
 * objects. Listing, lookup by id and name search all go through queryArtists and differ only in
 * selection and sort order.
 */
package com.pelnotra.tune.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnotra.tune.analytics.Settings;
import com.pelnotra.tune.model.Artist;

import java.util.ArrayList;
import java.util.List;

public class ArtistLoader {

    public static List<Artist> getAllArtists(Context context) {
        return queryArtists(context, null, null, Settings.getInstance(context).getArtistSortOrder());
    }

    /**
     * Null when no artist has that id.
     */
    public static Artist getArtist(Context context, long artistId) {
        // A null sort order leaves the row order to the provider; only the first matching row is
        // used.
        List<Artist> artists = queryArtists(context, MediaStore.Audio.Artists._ID + " = ?",
                new String[]{String.valueOf(artistId)}, null);
        return artists.isEmpty() ? null : artists.get(0);
    }

    /**
     * Artists whose name contains query.
     */
    public static List<Artist> searchArtists(Context context, String query) {
        // Wrapping the query in % makes LIKE a substring match, so "sky" finds "Blue Sky Band".
        return queryArtists(context, MediaStore.Audio.Artists.ARTIST + " LIKE ?", new String[]{"%" + query + "%"},
                MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
    }

    private static List<Artist> queryArtists(Context context, String selection, String[] selectionArgs,
                                             String sortOrder) {
        List<Artist> artists = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Indexes follow the projection: 0 is the id, 1 the name, 2 the number of albums,
                // 3 the number of tracks.
                artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            }
            cursor.close();
        }
        return artists;
    }
}
