/*
 * Builds the ButterKnife binding for an AboutActivity: bind passes the finder, target and source
 * on to bindAboutActivity, which returns a new AboutActivityUnbinder made from them as the
 * Unbinder.
 */
package com.pelnotra.tune.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AboutActivity_ViewBinder implements ViewBinder<AboutActivity> {
  @Override
  public Unbinder bind(Finder finder, AboutActivity target, Object source) {
    return bindAboutActivity(finder, target, source);
  }

  public Unbinder bindAboutActivity(Finder finder, AboutActivity target, Object source) {
    return new AboutActivityUnbinder<>(target, finder, source);
  }
}
