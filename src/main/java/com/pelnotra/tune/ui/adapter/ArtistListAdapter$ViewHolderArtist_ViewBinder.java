/*
 * Binds an artist view holder by returning an unbinder built from the target holder, the finder
 * and the source object.
 */
package com.pelnotra.tune.ui.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ArtistListAdapter$ViewHolderArtist_ViewBinder implements ViewBinder<ArtistListAdapter.ViewHolderArtist> {
  @Override
  public Unbinder bind(Finder finder, ArtistListAdapter.ViewHolderArtist target, Object source) {
    return new ArtistViewHolderUnbinder<>(target, finder, source);
  }
}
