/*
 * Binds the now-playing screen. Fourteen activity fields are filled, among them the song image,
 * queue list, title and artist texts, seek bar, progress texts and ad view. Five views get
 * debounced click listeners that call the activity: playPause, shuffle, repeat, next and previous.
 * Three of those clicked views are also stored as fields. The unbinder holds its own reference to
 * each clicked view, so unbind() can null the activity fields first and remove the listeners
 * afterwards, with target cleared last.
 */
package com.pelnotra.tune.ui.activity;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.google.android.gms.ads.NativeExpressAdView;
import com.pelnotra.tune.R;

public class NowPlayingActivityUnbinder<T extends NowPlayingActivity> implements Unbinder {
    protected T target;
    /**
     * These five references exist only so unbind() can remove the click listeners. They point to
     * the same objects as the matching activity fields, where such a field exists.
     */
    private View playPauseFabView;
    private View shuffleView;
    private View repeatView;
    private View nextView;
    private View previousView;

    public NowPlayingActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        View view;
        target.songImage = finder.findRequiredViewAsType(source, R.id.iv_playing_song, "field 'songImage'", ImageView.class);
        target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // playingQueueLayout, like parentLayout below, is stored as an untyped View, so any view
        // class is accepted under that id.
        target.playingQueueLayout = finder.findRequiredView(source, R.id.playing_queue_layout, "field 'playingQueueLayout'");
        target.nowPlayingQueue = finder.findRequiredViewAsType(source, R.id.now_playing_queue, "field 'nowPlayingQueue'", RecyclerView.class);
        target.nowPlayingSongName = finder.findRequiredViewAsType(source, R.id.now_playing_song_name, "field 'nowPlayingSongName'", TextView.class);
        target.nowPlayingSongArtist = finder.findRequiredViewAsType(source, R.id.now_playing_song_artist, "field 'nowPlayingSongArtist'", TextView.class);
        // A single required lookup both feeds the playPauseFAB field and receives the playPause
        // listener. The description names both uses, so a missing id reports both.
        view = finder.findRequiredView(source, R.id.play_pause_fab, "field 'playPauseFAB' and method 'playPause'");
        target.playPauseFAB = finder.castView(view, R.id.play_pause_fab, "field 'playPauseFAB'", FloatingActionButton.class);
        this.playPauseFabView = view;
        // Debounced: a second tap that arrives before the listener re-enables itself on the main
        // thread is dropped, so rapid taps do not toggle playback twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.playPause();
            }
        });
        // The shuffle icon is stored as shuffleImg and also carries the shuffle click; repeat,
        // just below, follows the same shape.
        view = finder.findRequiredView(source, R.id.shuffle, "field 'shuffleImg' and method 'shuffle'");
        target.shuffleImg = finder.castView(view, R.id.shuffle, "field 'shuffleImg'", ImageView.class);
        this.shuffleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.shuffle();
            }
        });
        view = finder.findRequiredView(source, R.id.repeat, "field 'repeatImg' and method 'repeat'");
        target.repeatImg = finder.castView(view, R.id.repeat, "field 'repeatImg'", ImageView.class);
        this.repeatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.repeat();
            }
        });
        // The seek bar and the two progress texts are only bound here; no listeners are attached
        // to them in this class.
        target.progressSeekbar = finder.findRequiredViewAsType(source, R.id.seekbar, "field 'progressSeekbar'", SeekBar.class);
        target.totalProgress = finder.findRequiredViewAsType(source, R.id.total_progress, "field 'totalProgress'", TextView.class);
        target.currentProgress = finder.findRequiredViewAsType(source, R.id.current_progress, "field 'currentProgress'", TextView.class);
        target.adView = finder.findRequiredViewAsType(source, R.id.adView, "field 'adView'", NativeExpressAdView.class);
        target.parentLayout = finder.findRequiredView(source, R.id.ll_parent_layout, "field 'parentLayout'");
        // Next and previous have no activity fields. The views are fetched only to attach their
        // click methods, and are kept solely for unbind().
        view = finder.findRequiredView(source, R.id.next, "method 'next'");
        this.nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.next();
            }
        });
        view = finder.findRequiredView(source, R.id.previous, "method 'previous'");
        this.previousView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.previous();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind() finds target null and throws; there is no check for partial binding,
        // since the constructor either binds everything or throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.songImage = null;
            target.toolbar = null;
            target.playingQueueLayout = null;
            target.nowPlayingQueue = null;
            target.nowPlayingSongName = null;
            target.nowPlayingSongArtist = null;
            target.playPauseFAB = null;
            target.shuffleImg = null;
            target.repeatImg = null;
            target.progressSeekbar = null;
            target.totalProgress = null;
            target.currentProgress = null;
            target.adView = null;
            target.parentLayout = null;

            // Each listener is removed before its reference is dropped. Reversing the pair would
            // leave the activity callback attached to a view that the unbinder no longer reaches.
            this.playPauseFabView.setOnClickListener(null);
            this.playPauseFabView = null;
            this.shuffleView.setOnClickListener(null);
            this.shuffleView = null;
            this.repeatView.setOnClickListener(null);
            this.repeatView = null;
            this.nextView.setOnClickListener(null);
            this.nextView = null;
            this.previousView.setOnClickListener(null);
            this.previousView = null;
            this.target = null;
        }
    }
}
