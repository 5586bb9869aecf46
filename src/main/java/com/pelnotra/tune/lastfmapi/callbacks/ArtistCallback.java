package com.pelnotra.tune.lastfmapi.callbacks;

import com.pelnotra.tune.lastfmapi.models.LastFmArtist;

/**
 * Result of a Last.fm artist.getinfo request, called on the main thread.
 */
public interface ArtistCallback {

    void onArtistInfoLoaded(LastFmArtist artist);

    /**
     * Last.fm answered with an error (e.g. unknown artist) or the request failed.
     */
    void onArtistInfoFailed();
}
