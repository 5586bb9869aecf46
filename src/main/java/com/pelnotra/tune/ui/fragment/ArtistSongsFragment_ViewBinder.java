/*
 * Binder for ArtistSongsFragment whose bind returns a new ArtistSongsFragmentUnbinder built from
 * the target fragment, finder and source object.
 */
package com.pelnotra.tune.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ArtistSongsFragment_ViewBinder
    implements ViewBinder<ArtistSongsFragment> {
  @Override
  public Unbinder bind(final Finder finder, final ArtistSongsFragment target,
      final Object source) {
    return new ArtistSongsFragmentUnbinder<>(target, finder, source);
  }
}
