/*
 * Lists the music tracks of one album by filtering the audio table on album id on top of the
 * music-only filter, ordered by the album-song sort order from Settings; SongRepository.querySongs
 * does the cursor reading.
 */
package com.pelnotra.tune.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.pelnotra.tune.analytics.Settings;
import com.pelnotra.tune.model.Song;

import java.util.ArrayList;

public class AlbumSongLoader {

    public static ArrayList<Song> getSongsForAlbum(Context context, long albumId) {
        return SongRepository.querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                SongRepository.MUSIC_ONLY + " AND " + MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[]{String.valueOf(albumId)}, Settings.getInstance(context).getAlbumSongSortOrder());
    }
}
