/*
 * Binds a folder row's name text and popup-menu icon into the adapter's ViewHolder when
 * constructed; unbind() nulls both and the target.
 */
package com.pelnotra.tune.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.pelnotra.tune.R;

public class FolderViewHolderUnbinder<T extends FolderFragment.FolderAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public FolderViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Lookups search the row view passed as source, so each row holder gets its own views.
    target.folderName = finder.findRequiredViewAsType(source, R.id.folder_name, "field 'folderName'", TextView.class);
    target.popupMenu = finder.findRequiredViewAsType(source, R.id.popup_menu, "field 'popupMenu'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // unbind() may run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.folderName = null;
    target.popupMenu = null;

    this.target = null;
  }
}
