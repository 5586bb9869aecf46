/*
 * Butter Knife binder for GenresFragment. bind delegates to createUnbinder, which returns a new
 * GenresFragmentUnbinder built from the fragment, the finder and the source.
 */
package com.pelnotra.tune.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GenresFragment_ViewBinder implements ViewBinder<GenresFragment> {
  @Override
  public Unbinder bind(Finder finder, GenresFragment target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, GenresFragment target, Object source) {
    return new GenresFragmentUnbinder<>(target, finder, source);
  }
}
