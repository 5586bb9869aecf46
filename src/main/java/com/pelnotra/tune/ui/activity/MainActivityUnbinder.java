/*
 * Binds the main screen's views and click handlers. Twelve activity fields are filled from the
 * source. Three views get debounced click listeners that call the activity: the shuffle button
 * calls shuffleAll, the play/pause wrapper calls playPause, and the top container calls
 * openNowPlaying. The unbinder keeps its own references to those three clicked views, because
 * unbind() sets the activity fields to null first and still has to detach the listeners
 * afterwards.
 */
package com.pelnotra.tune.ui.activity;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.google.android.gms.ads.AdView;
import com.pelnotra.tune.R;
import com.pelnotra.tune.widgets.PlayPauseButton;

public class MainActivityUnbinder<T extends MainActivity> implements Unbinder {
    protected T target;
    /**
     * Held apart from target.shuffleFAB so the listener can still be removed after that field is
     * nulled in unbind().
     */
    private View shuffleFabView;
    private View playPauseWrapperView;
    private View topContainerView;

    public MainActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        View view;
        target.musicViewPager = finder.findRequiredViewAsType(source, R.id.viewpager, "field 'musicViewPager'", ViewPager.class);
        target.musicPagerHeader = finder.findRequiredViewAsType(source, R.id.tabs, "field 'musicPagerHeader'", TabLayout.class);
        target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.nowPlayingTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'nowPlayingTitle'", TextView.class);
        target.nowPlayingArtist = finder.findRequiredViewAsType(source, R.id.tv_artist, "field 'nowPlayingArtist'", TextView.class);
        target.nowPlayingArt = finder.findRequiredViewAsType(source, R.id.album_art_nowplayingcard, "field 'nowPlayingArt'", ImageView.class);
        target.playPauseButton = finder.findRequiredViewAsType(source, R.id.play_pause, "field 'playPauseButton'", PlayPauseButton.class);
        // Bound as a plain View with no type check, unlike the typed lookups around it.
        target.nowPlaying = finder.findRequiredView(source, R.id.now_playing, "field 'nowPlaying'");
        // One lookup serves both the field and the click method. castView then checks that same
        // view against FloatingActionButton before it is stored.
        view = finder.findRequiredView(source, R.id.shuffle_fab, "field 'shuffleFAB' and method 'shuffleAll'");
        target.shuffleFAB = finder.castView(view, R.id.shuffle_fab, "field 'shuffleFAB'", FloatingActionButton.class);
        this.shuffleFabView = view;
        // The debouncing listener ignores clicks that arrive before its re-enable step runs on the
        // main thread, so a quick double tap reaches shuffleAll once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The listener calls the activity captured from the constructor parameter, not
                // this.target, so it keeps working until unbind() removes it from the view.
                target.shuffleAll();
            }
        });
        target.navigationView = finder.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
        target.drawerLayout = finder.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.adView = finder.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
        // This view has no field on the activity; it is looked up only to attach playPause.
        view = finder.findRequiredView(source, R.id.play_pause_wrapper, "method 'playPause'");
        this.playPauseWrapperView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.playPause();
            }
        });

        // Like the wrapper above, topContainer is found only to hang the openNowPlaying click on
        // it.
        view = finder.findRequiredView(source, R.id.topContainer, "method 'openNowPlaying'");
        this.topContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.openNowPlaying();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.musicViewPager = null;
            target.musicPagerHeader = null;
            target.mToolbar = null;
            target.nowPlayingTitle = null;
            target.nowPlayingArtist = null;
            target.nowPlayingArt = null;
            target.playPauseButton = null;
            target.nowPlaying = null;
            target.shuffleFAB = null;
            target.navigationView = null;
            target.drawerLayout = null;
            target.adView = null;

            // Detaching the listeners goes through the references stored in the constructor, since
            // the matching activity field, where there is one, was nulled just above.
            this.shuffleFabView.setOnClickListener(null);
            this.shuffleFabView = null;
            this.playPauseWrapperView.setOnClickListener(null);
            this.playPauseWrapperView = null;
            this.topContainerView.setOnClickListener(null);
            this.topContainerView = null;
            this.target = null;
        }
    }
}
