/*
 * Binder for ArtistAlbumsFragment whose bind returns a new ArtistAlbumsFragmentUnbinder holding
 * the target fragment, finder and source object.
 */
package com.pelnotra.tune.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ArtistAlbumsFragment_ViewBinder
    implements ViewBinder<ArtistAlbumsFragment> {
  @Override
  public Unbinder bind(final Finder finder, final ArtistAlbumsFragment target,
      final Object source) {
    return new ArtistAlbumsFragmentUnbinder<>(target, finder, source);
  }
}
