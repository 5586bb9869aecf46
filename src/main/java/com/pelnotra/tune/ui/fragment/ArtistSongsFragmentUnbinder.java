/*
 * Binds the songs list and its fast scroller into the fragment's fields when constructed; unbind()
 * nulls both fields and then the target.
 */
package com.pelnotra.tune.ui.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.pelnotra.tune.R;
import com.pelnotra.tune.widgets.FastScroller;

public class ArtistSongsFragmentUnbinder<T extends ArtistSongsFragment> implements Unbinder {
  protected T target;

  public ArtistSongsFragmentUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Required lookups: binding fails if rv_songs or fast_scroller is absent from the layout.
    target.mSongsRecyclerView = finder.findRequiredViewAsType(source, R.id.rv_songs, "field 'mSongsRecyclerView'", RecyclerView.class);
    target.fastScroller = finder.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Calling unbind() again throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSongsRecyclerView = null;
    target.fastScroller = null;

    this.target = null;
  }
}
