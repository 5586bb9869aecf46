package com.pelnotra.tune.model;

/**
 * A row of the MediaStore albums table.
 */
public class Album {

    public final long id;
    public final String title;
    public final String artistName;

    public Album(long id, String title, String artistName) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
    }
}
