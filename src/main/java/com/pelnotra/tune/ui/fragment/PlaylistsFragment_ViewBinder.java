/*
 * Butter Knife binder for PlaylistsFragment. bind delegates to createUnbinder, which returns a new
 * PlaylistsFragmentUnbinder built from the fragment, the finder and the source object.
 */
package com.pelnotra.tune.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PlaylistsFragment_ViewBinder implements ViewBinder<PlaylistsFragment> {
  @Override
  public Unbinder bind(Finder finder, PlaylistsFragment target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, PlaylistsFragment target, Object source) {
    return new PlaylistsFragmentUnbinder<>(target, finder, source);
  }
}
