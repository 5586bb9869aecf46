/*
 * Fills the song list screen's recycler view, song image, toolbar and ad view fields from the
 * source. unbind() releases all four, and the unbinder is single use after that.
 */
package com.pelnotra.tune.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.google.android.gms.ads.NativeExpressAdView;
import com.pelnotra.tune.R;

public class ExtendedSongListActivityUnbinder<T extends ExtendedSongListActivity> implements Unbinder {
    protected T target;

    public ExtendedSongListActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        // Every lookup is required: when an id is absent from the source, the finder throws and
        // uses the quoted text to name the field, rather than leaving the field null.
        target.recyclerView = finder.findRequiredViewAsType(source, R.id.rv_songs, "field 'recyclerView'", RecyclerView.class);
        target.songImg = finder.findRequiredViewAsType(source, R.id.song_img, "field 'songImg'", ImageView.class);
        target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.adView = finder.findRequiredViewAsType(source, R.id.adView, "field 'adView'", NativeExpressAdView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Reached on a second unbind(), because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.recyclerView = null;
            target.songImg = null;
            target.toolbar = null;
            target.adView = null;
            this.target = null;
        }
    }
}
