package com.pelnotra.tune.lastfmapi.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "artist" object of Last.fm's artist.getinfo answer. Last.fm lists the images from small to
 * large: small, medium, large, extralarge, mega.
 */
public class LastFmArtist {

    @SerializedName("name")
    public String name;

    @SerializedName("image")
    public List<Image> images;

    @SerializedName("bio")
    public Bio bio;

    public static class Image {

        @SerializedName("#text")
        public String url;

        @SerializedName("size")
        public String size;
    }

    public static class Bio {

        /**
         * The full biography, with HTML markup.
         */
        @SerializedName("content")
        public String content;
    }
}
