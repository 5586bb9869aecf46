/*
 * Butter Knife binder for the folder row holder. Both bind and createUnbinder return a new
 * FolderViewHolderUnbinder built from the target holder, the finder and the source object.
 */
package com.pelnotra.tune.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FolderFragment$FolderAdapter$ViewHolder_ViewBinder implements ViewBinder<FolderFragment.FolderAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, FolderFragment.FolderAdapter.ViewHolder target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, FolderFragment.FolderAdapter.ViewHolder target, Object source) {
    return new FolderViewHolderUnbinder<>(target, finder, source);
  }
}
