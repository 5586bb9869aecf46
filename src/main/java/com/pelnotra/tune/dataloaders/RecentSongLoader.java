package com.pelnotra.tune.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.pelnotra.tune.model.Song;

import java.util.ArrayList;

/**
 * The "recently added" list: every song, the newest in the library first.
 */
public class RecentSongLoader {

    public static ArrayList<Song> getSongs(Context context) {
        return SongRepository.querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                SongRepository.MUSIC_ONLY, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }
}
