/*
 * Looks up the six views of a playlist row by id through a Butter Knife Finder and stores them in
 * the PlaylistsRecyclerAdapter holder's fields, then sets them all to null on unbind. The holder's
 * @BindView ids match the ids used here, so a layout change must update both places. Each lookup's
 * description string names the field in the error raised when that view is missing.
 */
package com.pelnotra.tune.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.pelnotra.tune.R;

public class PlaylistViewHolderUnbinder<T extends PlaylistsRecyclerAdapter.ViewHolder>
        implements Unbinder {
    protected T target;

    public PlaylistViewHolderUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.playlistCount = finder.findRequiredViewAsType(source, R.id.playlist_count_tv, "field 'playlistCount'",
                TextView.class);
        target.playlistName = finder.findRequiredViewAsType(source, R.id.playlist_tv, "field 'playlistName'",
                TextView.class);
        target.play = finder.findRequiredViewAsType(source, R.id.playlist_play_iv, "field 'play'",
                ImageView.class);
        target.more = finder.findRequiredViewAsType(source, R.id.playlist_more_iv, "field 'more'",
                ImageView.class);
        target.image = finder.findRequiredViewAsType(source, R.id.playlist_iv, "field 'image'",
                ImageView.class);
        target.songImg = finder.findRequiredViewAsType(source, R.id.playlist_song_iv, "field 'songImg'",
                ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Unbinding twice throws, since target is already null after the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.playlistCount = null;
        target.playlistName = null;
        target.play = null;
        target.more = null;
        target.image = null;
        target.songImg = null;

        this.target = null;
    }
}
