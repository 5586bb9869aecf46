/*
 * Binder for ArtistDetailsFragment; bind builds an ArtistDetailsFragmentUnbinder from the target
 * fragment, the finder and the source object.
 */
package com.pelnotra.tune.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ArtistDetailsFragment_ViewBinder
    implements ViewBinder<ArtistDetailsFragment> {
  @Override
  public Unbinder bind(final Finder finder, final ArtistDetailsFragment target,
      final Object source) {
    return new ArtistDetailsFragmentUnbinder<>(target, finder, source);
  }
}
