package com.pelnotra.tune.lastfmapi.models;

/**
 * An artist.getinfo request for the artist of that name.
 */
public class ArtistInfoRequest {

    public final String name;

    public ArtistInfoRequest(String name) {
        this.name = name;
    }
}
