package com.pelnotra.tune.dataloaders;

import android.content.Context;

import com.pelnotra.tune.stats.PlayCounter;
import com.pelnotra.tune.stats.StatsTracker;

/**
 * The smart playlists, built from the app's own play statistics.
 */
public class PlaylistLoader {

    public enum PlaylistType {
        TopTracks, RecentPlayed
    }

    /**
     * The song ids of the playlist in its order: most played first for TopTracks, last played
     * first for RecentPlayed. SongRepository.toSongs turns them into songs.
     */
    public static long[] loadPlaylist(Context context, PlaylistType type) {
        if (type == PlaylistType.TopTracks) {
            return PlayCounter.getInstance(context).getTopSongIds();
        }
        return StatsTracker.getInstance(context).getRecentSongIds();
    }
}
