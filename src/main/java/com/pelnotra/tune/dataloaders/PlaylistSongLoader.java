/*
 * Reads a playlist's songs from its MediaStore member table, where the song id sits in audio_id.
 * Rows with an empty title are dropped along with non-music entries, and the result follows the
 * stored play order.
 */
package com.pelnotra.tune.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.pelnotra.tune.model.Song;

import java.util.ArrayList;

public class PlaylistSongLoader {

    /**
     * The playlist's songs in play order. Takes the same members that MediaUtils.getPlaylistSize
     * counts.
     */
    public static ArrayList<Song> getSongsInPlaylist(Context context, long playlistId) {
        return SongRepository.querySongs(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                SongRepository.MUSIC_ONLY + " AND " + MediaStore.Audio.Playlists.Members.TITLE + " != ''", null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }
}
