package com.pelnotra.tune.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binding for NowPlayingActivity is handed entirely to NowPlayingActivityUnbinder, which receives
 * the target, finder and source.
 */
public final class NowPlayingActivity_ViewBinder implements ViewBinder<NowPlayingActivity> {
  @Override
  public Unbinder bind(Finder finder, NowPlayingActivity target, Object source) {
    return bindNowPlayingActivity(finder, target, source);
  }

  public Unbinder bindNowPlayingActivity(Finder finder, NowPlayingActivity target,
      Object source) {
    return new NowPlayingActivityUnbinder<>(target, finder, source);
  }
}
