package com.pelnotra.tune.model;

/**
 * A row of the MediaStore playlists table with the number of songs in it.
 */
public class Playlist {

    public final long id;
    public final String name;
    public final int songCount;

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
