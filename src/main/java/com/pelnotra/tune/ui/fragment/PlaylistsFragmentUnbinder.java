/*
 * Binds the fragment's recyclerView field to the view with id rv_playlists when constructed;
 * unbind() nulls that field and then the held target.
 */
package com.pelnotra.tune.ui.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.pelnotra.tune.R;

public class PlaylistsFragmentUnbinder<T extends PlaylistsFragment> implements Unbinder {
  protected T target;

  public PlaylistsFragmentUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.recyclerView = finder.findRequiredViewAsType(source, R.id.rv_playlists, "field 'recyclerView'", RecyclerView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind() throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
