/*
 * Links RingdroidSongSelectActivity to its unbinder. bind() delegates to bindActivity, which
 * constructs RingdroidSongSelectActivityUnbinder; that constructor performs every view lookup, and
 * the returned unbinder is kept so the views can be released later.
 */
package com.pelnotra.tune.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RingdroidSongSelectActivity_ViewBinder implements ViewBinder<RingdroidSongSelectActivity> {
    @Override
    public Unbinder bind(Finder finder, RingdroidSongSelectActivity target, Object source) {
        return bindActivity(finder, target, source);
    }

    public Unbinder bindActivity(Finder finder, RingdroidSongSelectActivity target, Object source) {
        return new RingdroidSongSelectActivityUnbinder(target, finder, source);
    }
}
