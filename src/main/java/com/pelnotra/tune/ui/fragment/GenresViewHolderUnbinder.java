/*
 * Binds a genre row's title, song-count text and popup-menu icon into the list adapter's
 * ViewHolder when constructed; unbind() nulls all three and the target.
 */
package com.pelnotra.tune.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.pelnotra.tune.R;

public class GenresViewHolderUnbinder<T extends GenresFragment.GenresListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public GenresViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // The title field reads from genre_title and songCount from genre_count, each within the row
    // view passed as source.
    target.title = finder.findRequiredViewAsType(source, R.id.genre_title, "field 'title'", TextView.class);
    target.songCount = finder.findRequiredViewAsType(source, R.id.genre_count, "field 'songCount'", TextView.class);
    target.popupMenu = finder.findRequiredViewAsType(source, R.id.popup_menu, "field 'popupMenu'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Only the first unbind() succeeds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.songCount = null;
    target.popupMenu = null;

    this.target = null;
  }
}
