/*
 * Fills an album list row holder's five view fields by looking each one up by id through a Butter
 * Knife Finder, and clears them again on unbind. The constructor must run before unbind, and the
 * string passed with each id names the field in the error raised when a required view is missing.
 */
package com.pelnotra.tune.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.pelnotra.tune.R;

public class AlbumViewHolderUnbinder<T extends AlbumsListAdapter.ViewHolderAlbum>
        implements Unbinder {
    /**
     * Non-null from construction until unbind, when it becomes null to mark the bindings as
     * already cleared.
     */
    protected T target;

    public AlbumViewHolderUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.albumImg = finder.findRequiredViewAsType(source, R.id.iv_album_image, "field 'albumImg'",
                ImageView.class);
        target.infoLayout = finder.findRequiredView(source, R.id.ll_info_layout, "field 'infoLayout'");
        target.albumName = finder.findRequiredViewAsType(source, R.id.tv_album_name, "field 'albumName'",
                TextView.class);
        target.albumArtist = finder.findRequiredViewAsType(source, R.id.tv_albumn_artist, "field 'albumArtist'",
                TextView.class);
        target.popupMenu = finder.findRequiredViewAsType(source, R.id.popup_menu, "field 'popupMenu'",
                ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.albumImg = null;
        target.infoLayout = null;
        target.albumName = null;
        target.albumArtist = null;
        target.popupMenu = null;

        this.target = null;
    }
}
