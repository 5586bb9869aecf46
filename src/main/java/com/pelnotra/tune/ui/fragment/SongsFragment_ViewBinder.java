package com.pelnotra.tune.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Returns a SongsFragmentUnbinder, whose constructor does the view lookups at once; that returned
 * object later clears them.
 */
public final class SongsFragment_ViewBinder implements ViewBinder<SongsFragment> {
  @Override
  public Unbinder bind(Finder finder, SongsFragment target, Object source) {
    return new SongsFragmentUnbinder<>(target, finder, source);
  }
}
