/*
 * Binds the fragment's RecyclerView field to the view with id recyclerView when constructed;
 * unbind() nulls that field and the held target so the view tree is no longer referenced.
 */
package com.pelnotra.tune.ui.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.pelnotra.tune.R;

public class AlbumsFragmentUnbinder<T extends AlbumsFragment> implements Unbinder {
  protected T target;

  public AlbumsFragmentUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind() fails here because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;

    this.target = null;
  }
}
