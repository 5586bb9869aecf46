/*
 * Binder for ArtistFragment: bind returns a new ArtistFragmentUnbinder made from the target
 * fragment, finder and source object.
 */
package com.pelnotra.tune.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ArtistFragment_ViewBinder
    implements ViewBinder<ArtistFragment> {
  @Override
  public Unbinder bind(final Finder finder, final ArtistFragment target, final Object source) {
    return new ArtistFragmentUnbinder<>(target, finder, source);
  }
}
