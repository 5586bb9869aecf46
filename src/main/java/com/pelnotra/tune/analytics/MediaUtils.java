/*
 * MediaStore helpers: version checks, album art URIs and playlist member counts.
 */
package com.pelnotra.tune.analytics;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class MediaUtils {

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static Uri getAlbumArtUri(long albumId) {
        // Appends the album id to the album art content URI, so id 42 yields .../albumart/42.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public final static int getPlaylistSize(final Context context, final long id) {
        int count = 0;
        // Counts only member rows flagged as music that have a non-empty title.
        final Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id), new String[]{MediaStore.Audio.Playlists.Members._ID}, "is_music=1 AND title != ''", null, null);
        // A null cursor, or one with no rows, leaves the count at 0; a non-null cursor is closed
        // either way.
        if (c != null) {
            if (c.moveToFirst()) {
                count = c.getCount();
            }
            c.close();
        }
        return count;
    }

}
