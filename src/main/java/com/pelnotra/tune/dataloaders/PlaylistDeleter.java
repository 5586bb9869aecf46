/*
 * Lists the user's MediaStore playlists with their song counts and deletes a playlist by id. Each
 * listed playlist makes one extra call to MediaUtils.getPlaylistSize, while the playlist cursor is
 * still open, to fill in its count.
 */
package com.pelnotra.tune.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnotra.tune.analytics.MediaUtils;
import com.pelnotra.tune.model.Playlist;

import java.util.ArrayList;

/**
 * The user's MediaStore playlists: listing and deleting.
 */
public class PlaylistDeleter {

    public static ArrayList<Playlist> getAllPlaylists(Context context) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                playlists.add(new Playlist(id, cursor.getString(1), MediaUtils.getPlaylistSize(context, id)));
            }
            cursor.close();
        }
        return playlists;
    }

    public static void deletePlaylist(Context context, long playlistId) {
        // Binds the id as a selection argument; an id that matches no row deletes nothing.
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
    }
}
