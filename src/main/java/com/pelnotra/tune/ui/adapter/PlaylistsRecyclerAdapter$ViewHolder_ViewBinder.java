/*
 * Creates the PlaylistViewHolderUnbinder that fills a playlist row holder's view fields, returning
 * it so the caller can clear those fields later.
 */
package com.pelnotra.tune.ui.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PlaylistsRecyclerAdapter$ViewHolder_ViewBinder implements ViewBinder<PlaylistsRecyclerAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, PlaylistsRecyclerAdapter.ViewHolder target, Object source) {
    return new PlaylistViewHolderUnbinder<>(target, finder, source);
  }
}
