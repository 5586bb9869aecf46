/*
 * Binds the fragment's list and fast scroller when constructed; unbind() nulls both fields and
 * then the target.
 */
package com.pelnotra.tune.ui.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.pelnotra.tune.R;
import com.pelnotra.tune.widgets.FastScroller;

public class GenresFragmentUnbinder<T extends GenresFragment> implements Unbinder {
  protected T target;

  public GenresFragmentUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // mRecyclerView comes from the view with id rv_songs; both lookups are required and fail
    // binding if the view is missing.
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.rv_songs, "field 'mRecyclerView'", RecyclerView.class);
    target.fastScroller = finder.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Repeated unbind() is rejected once target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.fastScroller = null;

    this.target = null;
  }
}
