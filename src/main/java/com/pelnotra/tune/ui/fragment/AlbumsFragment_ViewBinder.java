/*
 * Gives ButterKnife a binder for AlbumsFragment: bind wraps the target, finder and source in a new
 * AlbumsFragmentUnbinder.
 */
package com.pelnotra.tune.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AlbumsFragment_ViewBinder implements ViewBinder<AlbumsFragment> {
  @Override
  public Unbinder bind(final Finder finder, final AlbumsFragment target, final Object source) {
    return new AlbumsFragmentUnbinder<>(target, finder, source);
  }
}
