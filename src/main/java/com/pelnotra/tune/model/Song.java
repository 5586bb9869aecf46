/*
 * Holds one MediaStore track as an immutable value and makes it Parcelable for Intents and
 * bundles. Equality and the hash depend only on id, so Song objects read through different queries
 * count as the same song in a HashMap or in List.indexOf.
 */
package com.pelnotra.tune.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A track of the MediaStore audio table. Two songs are equal when their ids are.
 */
public class Song implements Parcelable {

    public final long id;
    public final String title;
    public final String artistName;
    public final String album;
    public final long albumId;
    public final long artistId;
    public final String path;
    /**
     * In milliseconds.
     */
    public final int duration;

    public Song(long id, String title, String artistName, String album, long albumId, long artistId,
                String path, int duration) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.album = album;
        this.albumId = albumId;
        this.artistId = artistId;
        this.path = path;
        this.duration = duration;
    }

    /**
     * Reads the eight fields in exactly the order writeToParcel writes them; adding a field means
     * changing both.
     */
    protected Song(Parcel in) {
        id = in.readLong();
        title = in.readString();
        artistName = in.readString();
        album = in.readString();
        albumId = in.readLong();
        artistId = in.readLong();
        path = in.readString();
        duration = in.readInt();
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(artistName);
        dest.writeString(album);
        dest.writeLong(albumId);
        dest.writeLong(artistId);
        dest.writeString(path);
        dest.writeInt(duration);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // Song.
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((Song) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does: id 4294967297 is
        // 0x100000001, which XORed with 0x1 gives 0x100000000, and that casts to 0.
        return (int) (id ^ (id >>> 32));
    }
}
