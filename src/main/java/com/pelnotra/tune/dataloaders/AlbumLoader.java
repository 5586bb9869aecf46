/*
 * Reads albums from the MediaStore content provider into Album objects. Both public methods and
 * ArtistAlbumLoader go through queryAlbums, which projects id, title and artist and maps the
 * cursor rows in the order the provider returns them. The full listing takes its sort order from
 * Settings, while search uses the provider's default album order.
 */
package com.pelnotra.tune.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelnotra.tune.analytics.Settings;
import com.pelnotra.tune.model.Album;

import java.util.ArrayList;
import java.util.List;

public class AlbumLoader {

    public static List<Album> getAllAlbums(Context context) {
        return queryAlbums(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null,
                Settings.getInstance(context).getAlbumSortOrder());
    }

    /**
     * Albums whose title contains query.
     */
    public static List<Album> searchAlbums(Context context, String query) {
        // The query is bound as a selection argument wrapped in % wildcards, so LIKE does a
        // substring match: "sky" finds "Blue Sky Road".
        return queryAlbums(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaStore.Audio.Albums.ALBUM + " LIKE ?",
                new String[]{"%" + query + "%"}, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    /**
     * Queries uri for albums (the albums table or an artist's albums). A null cursor gives an
     * empty list.
     */
    static List<Album> queryAlbums(Context context, Uri uri, String selection, String[] selectionArgs,
                                   String sortOrder) {
        List<Album> albums = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST},
                selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection above: 0 is the id, 1 the album title, 2
                // the artist.
                albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
            cursor.close();
        }
        return albums;
    }
}
