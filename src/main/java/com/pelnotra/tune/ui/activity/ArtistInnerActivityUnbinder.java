/*
 * Looks up five views of the artist screen in the source and stores them in the activity's fields:
 * tabs, pager, toolbar, artist image and ad view. unbind() sets each of those fields back to null
 * and then forgets the activity, after which the unbinder cannot be used again.
 */
package com.pelnotra.tune.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.google.android.gms.ads.NativeExpressAdView;
import com.pelnotra.tune.R;

public class ArtistInnerActivityUnbinder<T extends ArtistInnerActivity> implements Unbinder {
    protected T target;

    public ArtistInnerActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.tabs = finder.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
        target.viewPager = finder.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
        // The toolbar id here is R.id.tool_bar, while the other screens use R.id.toolbar, so the
        // layout must declare this exact id.
        target.toolbar = finder.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
        target.artistImg = finder.findRequiredViewAsType(source, R.id.artist_img, "field 'artistImg'", ImageView.class);
        target.adView = finder.findRequiredViewAsType(source, R.id.adView, "field 'adView'", NativeExpressAdView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Clearing target below marks this unbinder as spent, so repeat calls land here and throw.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.tabs = null;
            target.viewPager = null;
            target.toolbar = null;
            target.artistImg = null;
            target.adView = null;
            this.target = null;
        }
    }
}
