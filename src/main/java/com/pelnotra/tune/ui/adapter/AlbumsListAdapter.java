/*
 * Shows albums in a RecyclerView, one item_albumn card per album with title, artist, cover art and
 * a strip tinted from the art's palette. onBindViewHolder fills a ViewHolderAlbum and wires its
 * overflow button to a popup menu whose entries map to PlaylistAction values. executeAction then
 * loads the album's songs on an AsyncTask worker and hands them to PlaybackController,
 * ToastHelper, AnalyticsEvents or AddToPlaylistDialog. The albums list and context are shared by
 * the binding code, the background task and the holder's click handler, which opens the album
 * through Navigator.
 */
package com.pelnotra.tune.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pelnotra.tune.App;
import com.pelnotra.tune.R;
import com.pelnotra.tune.analytics.AnalyticsEvents;
import com.pelnotra.tune.analytics.AppUtils;
import com.pelnotra.tune.analytics.MediaUtils;
import com.pelnotra.tune.analytics.Navigator;
import com.pelnotra.tune.analytics.ToastHelper;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.dataloaders.AlbumSongLoader;
import com.pelnotra.tune.model.Album;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.dialog.AddToPlaylistDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AlbumsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null until a list is supplied, and getItemCount then reports 0. Indexed by adapter
     * position when binding, in the background task and in the holder's click.
     */
    private List<Album> albums;
    /**
     * Used for colours, the popup, playback calls and, for ADD_TO_PLAYLIST, cast to
     * AppCompatActivity, so that action needs an activity context.
     */
    private Context context;

    public AlbumsListAdapter(List<Album> albums, Context context) {
        this.albums = albums;
        this.context = context;
    }

    /**
     * Swaps the reference only; no change notification is sent from this method.
     */
    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    /**
     * Every view type gets the same item_albumn layout, inflated without attaching so the
     * RecyclerView can add it itself.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_albumn, parent, false);
        return new ViewHolderAlbum(view);
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only ViewHolderAlbum instances are bound; any other holder is left untouched.
        if (holder instanceof ViewHolderAlbum) {
            final ViewHolderAlbum viewHolder = (ViewHolderAlbum) holder;
            Album item = albums.get(position);
            viewHolder.albumName.setText(item.title);
            viewHolder.albumArtist.setText(item.artistName);
            // The art URI is built from the album id. Once the bitmap arrives, its palette is
            // generated and red_600 is passed to palette.getVibrantColor for the strip colour.
            AppUtils.loadImageWithListener(MediaUtils.getAlbumArtUri(item.id).toString(), viewHolder.albumImg,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                            @Override public void onGenerated(Palette palette) {
                                viewHolder.infoLayout.setBackgroundColor(palette.getVibrantColor(
                                    ContextCompat.getColor(context, R.color.red_600)));
                            }
                        });
                    }

                    // A failed load leaves the image view and the strip background as they are.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }
                });

            // A new listener is set on each bind and replaces the one from the holder's previous
            // item; it captures position as it was at bind time.
            viewHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The popup is rebuilt on each tap and anchored to the tapped button. Its
                    // click listener is set before it is inflated from popup_album and shown.
                    PopupMenu menu = new PopupMenu(context, view);
                    menu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override public boolean onMenuItemClick(MenuItem item) {
                                // Each of the five menu ids maps to one PlaylistAction; any other
                                // id does nothing.
                                switch (item.getItemId()) {
                                    case R.id.popup_playlist_play:
                                        executeAction(position, PlaylistsRecyclerAdapter.PlaylistAction.PLAY);
                                        break;
                                    case R.id.popup_playlist_shuffle:
                                        executeAction(position, PlaylistsRecyclerAdapter.PlaylistAction.SHUFFLE);
                                        break;
                                    case R.id.popup_playlist_play_next:
                                        executeAction(position, PlaylistsRecyclerAdapter.PlaylistAction.PLAY_NEXT);
                                        break;
                                    case R.id.popup_playlist_addto_queue:
                                        executeAction(position, PlaylistsRecyclerAdapter.PlaylistAction.ADD_TO_QUEUE);
                                        break;
                                    case R.id.popup_add_playlist:
                                        executeAction(position, PlaylistsRecyclerAdapter.PlaylistAction.ADD_TO_PLAYLIST);
                                        break;
                                    default:
                                        break;
                                }
                                return false;
                            }
                        });

                    menu.inflate(R.menu.popup_album);
                    menu.show();
                }
            });
        }
    }

    /**
     * The album is looked up by the passed position when the task runs, and its songs are fetched
     * on the AsyncTask worker thread before any action is taken.
     */
    private void executeAction(final int position, final PlaylistsRecyclerAdapter.PlaylistAction action) {
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                ArrayList<Song> songs = AlbumSongLoader.getSongsForAlbum(App.context,
                    albums.get(position).id);

                // An album with no songs triggers no action, toast or analytics event.
                if(!songs.isEmpty()){
                    switch (action){
                        case PLAY:
                            PlaybackController.playAll(context,songs);
                            ToastHelper.showToast(context,ToastHelper.ToastMessage.PLAY);
                            AnalyticsEvents.logSongPlay(AnalyticsEvents.Screen.ALBUMS);
                            break;
                        case SHUFFLE:
                            if(!songs.isEmpty()){
                                // Picks a random start song. nextInt(size) yields 0 to size-1, so
                                // a ten-song album gives an index from 0 to 9, and the full list
                                // is passed along with it.
                                Song song = songs.get(new Random().nextInt(songs.size()));
                                PlaybackController.playWithQueue(context,songs,song, AnalyticsEvents.Screen.ALBUMS);
                            }
                            break;
                        case PLAY_NEXT:
                            PlaybackController.enqueueNext(songs);
                            ToastHelper.showToast(context,ToastHelper.ToastMessage.PLAY_NEXT);
                            AnalyticsEvents.logPlayNext(AnalyticsEvents.Screen.ALBUMS);
                            break;
                        case ADD_TO_QUEUE:
                            PlaybackController.enqueue(context,songs);
                            ToastHelper.showToast(context,ToastHelper.ToastMessage.ADD_TO_QUEUE);
                            AnalyticsEvents.logAddToQueue(AnalyticsEvents.Screen.ALBUMS);
                            break;
                        case ADD_TO_PLAYLIST:
                            // Needs context to be an AppCompatActivity; the dialog receives the
                            // song ids from getIds.
                            AddToPlaylistDialog.newInstance(getIds(songs))
                                .show(((AppCompatActivity)context).getSupportFragmentManager(),"ADD_PLAYLIST");

                            break;
                    }
                }
                return null;
            }

            // Copies song ids in list order, so ids[i] belongs to songs.get(i); an empty list
            // yields an empty array.
            private long[] getIds(ArrayList<Song> songs) {
                long[] ids = new long[songs.size()];
                for (int i = 0 ; i < songs.size(); i++) {
                    ids[i] = songs.get(i).id;
                }
                return ids;
            }
        }.execute();
    }

    @Override public int getItemCount() {
        // A null list counts as empty.
        if (albums == null) {
            return 0;
        }
        return albums.size();
    }

    /**
     * Inner class, so it can read the adapter's albums and context.
     */
    class ViewHolderAlbum extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.iv_album_image) ImageView albumImg;
        @BindView(R.id.tv_album_name) TextView albumName;
        @BindView(R.id.tv_albumn_artist) TextView albumArtist;
        @BindView(R.id.ll_info_layout) View infoLayout;
        @BindView(R.id.popup_menu) ImageView popupMenu;

        public ViewHolderAlbum(View view) {
            super(view);
            // ButterKnife fills the @BindView fields from this view, and the whole item view
            // becomes the tap target for opening the album.
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        /**
         * Looks up the album in albums at tap time, using the index from getAdapterPosition().
         */
        @Override public void onClick(View view) {
            final int position = getAdapterPosition();
            // Id and title come from the same list entry, and albumImg is handed to Navigator as
            // well.
            Navigator.openAlbum(context, albums.get(position).id, albums.get(position).title, albumImg);
        }
    }
}
