/*
 * Holds one MediaStore artist with its album and track counts as an immutable value, and makes it
 * Parcelable so it can travel in an Intent extra. writeToParcel and the Parcel constructor must
 * handle the four fields in the same order and with the same types, or the values would be mixed
 * up when read back.
 */
package com.pelnotra.tune.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the MediaStore artists table; passed to ArtistInnerActivity as the "artist" extra.
 */
public class Artist implements Parcelable {

    public final long id;
    public final String name;
    public final int albumCount;
    public final int songCount;

    public Artist(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }

    protected Artist(Parcel in) {
        id = in.readLong();
        name = in.readString();
        albumCount = in.readInt();
        songCount = in.readInt();
    }

    /**
     * Parcelable requires this field under the name CREATOR; the framework uses it to rebuild
     * Artist objects and arrays from a parcel.
     */
    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(albumCount);
        dest.writeInt(songCount);
    }
}
