/*
 * Binds the list, fast scroller and progress bar that SongsFragment uses, each as a required
 * lookup, when constructed; unbind() nulls all three fields and then the target.
 */
package com.pelnotra.tune.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.pelnotra.tune.R;
import com.pelnotra.tune.widgets.FastScroller;

public class SongsFragmentUnbinder<T extends SongsFragment> implements Unbinder {
  protected T target;

  public SongsFragmentUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Binding fails if the layout lacks rv_songs, fast_scroller or progress_bar.
    target.mSongsRecyclerView = finder.findRequiredViewAsType(source, R.id.rv_songs, "field 'mSongsRecyclerView'", RecyclerView.class);
    target.fastScroller = finder.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Once cleared, mSongsRecyclerView reads null, which updateAdapter checks before touching
    // views.
    target.mSongsRecyclerView = null;
    target.fastScroller = null;
    target.progressBar = null;

    this.target = null;
  }
}
