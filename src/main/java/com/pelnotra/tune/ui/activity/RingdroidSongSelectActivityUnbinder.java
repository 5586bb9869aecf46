/*
 * Fills the four fields that RingdroidSongSelectActivity marks with @BindView (toolbar, recycler
 * view, fast scroller and ad view), using the same ids as those annotations. Each lookup is
 * required. unbind() sets the four fields to null and releases the activity, and the unbinder
 * cannot be reused after that.
 */
package com.pelnotra.tune.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.google.android.gms.ads.NativeExpressAdView;
import com.pelnotra.tune.R;
import com.pelnotra.tune.widgets.FastScroller;

public class RingdroidSongSelectActivityUnbinder<T extends RingdroidSongSelectActivity> implements Unbinder {
    protected T target;

    public RingdroidSongSelectActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        // A missing id makes the finder throw here, so ButterKnife.bind in the activity's onCreate
        // fails before initAds touches adView.
        target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.fastScroller = finder.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", FastScroller.class);
        target.adView = finder.findRequiredViewAsType(source, R.id.adView, "field 'adView'", NativeExpressAdView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is cleared at the end of the first unbind(), so a second call lands here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.toolbar = null;
            target.recyclerView = null;
            target.fastScroller = null;
            target.adView = null;
            this.target = null;
        }
    }
}
