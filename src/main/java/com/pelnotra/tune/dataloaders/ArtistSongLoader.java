/*
 * Lists the music tracks of one artist by filtering the audio table on artist id on top of the
 * music-only filter, ordered by the artist-song sort order from Settings.
 */
package com.pelnotra.tune.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.pelnotra.tune.analytics.Settings;
import com.pelnotra.tune.model.Song;

import java.util.ArrayList;

public class ArtistSongLoader {

    public static ArrayList<Song> getSongsForArtist(Context context, long artistId) {
        return SongRepository.querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                SongRepository.MUSIC_ONLY + " AND " + MediaStore.Audio.Media.ARTIST_ID + " = ?",
                new String[]{String.valueOf(artistId)}, Settings.getInstance(context).getArtistSongSortOrder());
    }
}
