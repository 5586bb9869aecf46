/*
 * Builds the ButterKnife binding for an ExtendedSongListActivity: bind forwards the finder, target
 * and source to bindExtendedSongListActivity, which returns a new ExtendedSongListActivityUnbinder
 * made from them.
 */
package com.pelnotra.tune.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ExtendedSongListActivity_ViewBinder implements ViewBinder<ExtendedSongListActivity> {
  @Override
  public Unbinder bind(Finder finder, ExtendedSongListActivity target, Object source) {
    return bindExtendedSongListActivity(finder, target, source);
  }

  public Unbinder bindExtendedSongListActivity(Finder finder, ExtendedSongListActivity target,
      Object source) {
    return new ExtendedSongListActivityUnbinder<>(target, finder, source);
  }
}
