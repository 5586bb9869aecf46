/*
 * Binds the fragment's mRecyclerView field to the view with id recyclerView when constructed;
 * unbind() nulls that field and then the held target, so the views are no longer referenced.
 */
package com.pelnotra.tune.ui.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.pelnotra.tune.R;

public class ArtistAlbumsFragmentUnbinder<T extends ArtistAlbumsFragment> implements Unbinder {
  protected T target;

  public ArtistAlbumsFragmentUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Calling unbind() twice throws, since target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;

    this.target = null;
  }
}
