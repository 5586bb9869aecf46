/*
 * Binds an album view holder by returning an unbinder built from the target holder, the finder and
 * the source object.
 */
package com.pelnotra.tune.ui.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AlbumsListAdapter$ViewHolderAlbum_ViewBinder implements ViewBinder<AlbumsListAdapter.ViewHolderAlbum> {
  @Override
  public Unbinder bind(Finder finder, AlbumsListAdapter.ViewHolderAlbum target, Object source) {
    return new AlbumViewHolderUnbinder<>(target, finder, source);
  }
}
