/*
 * Butter Knife binder for the genre row holder. Both bind and createUnbinder return a new
 * GenresViewHolderUnbinder built from the target holder, the finder and the source object.
 */
package com.pelnotra.tune.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GenresFragment$GenresListAdapter$ViewHolder_ViewBinder implements ViewBinder<GenresFragment.GenresListAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, GenresFragment.GenresListAdapter.ViewHolder target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, GenresFragment.GenresListAdapter.ViewHolder target, Object source) {
    return new GenresViewHolderUnbinder<>(target, finder, source);
  }
}
