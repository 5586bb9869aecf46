/*
 * Lists one artist's albums by passing the provider's per-artist album URI to
 * AlbumLoader.queryAlbums, with no extra selection and the album sort order from Settings.
 */
package com.pelnotra.tune.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.pelnotra.tune.analytics.Settings;
import com.pelnotra.tune.model.Album;

import java.util.List;

public class ArtistAlbumLoader {

    public static List<Album> getAlbumsForArtist(Context context, long artistId) {
        return AlbumLoader.queryAlbums(context, MediaStore.Audio.Artists.Albums.getContentUri("external", artistId),
                null, null, Settings.getInstance(context).getAlbumSortOrder());
    }
}
