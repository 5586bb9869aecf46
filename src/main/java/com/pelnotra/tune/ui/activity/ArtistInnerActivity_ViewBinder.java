/*
 * Builds the ButterKnife binding for an ArtistInnerActivity: bind hands the finder, target and
 * source to bindArtistInnerActivity, which returns a new ArtistInnerActivityUnbinder built from
 * them.
 */
package com.pelnotra.tune.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ArtistInnerActivity_ViewBinder implements ViewBinder<ArtistInnerActivity> {
  @Override
  public Unbinder bind(Finder finder, ArtistInnerActivity target, Object source) {
    return bindArtistInnerActivity(finder, target, source);
  }

  public Unbinder bindArtistInnerActivity(Finder finder, ArtistInnerActivity target,
      Object source) {
    return new ArtistInnerActivityUnbinder<>(target, finder, source);
  }
}
