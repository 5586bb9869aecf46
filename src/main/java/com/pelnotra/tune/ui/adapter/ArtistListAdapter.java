/*
 * Shows artists in a RecyclerView using the same item_albumn card as albums, with name, album and
 * song counts, a Last.fm image and a palette-tinted strip. Artist info is requested from
 * LastFmClient and, once loaded, kept in artistInfoCache by name, so later binds of that name go
 * straight to loadArtistImage. Each bind first resets the image and strip, then either loads from
 * the cache or starts a request whose callback fills the cache and loads the image if the holder
 * still shows that artist. The popup and executeAction work like the album list but fetch songs by
 * artist id, and tapping an item opens ArtistInnerActivity.
 */
package com.pelnotra.tune.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import com.pelnotra.tune.analytics.ToastHelper;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.dataloaders.ArtistSongLoader;
import com.pelnotra.tune.lastfmapi.LastFmClient;
import com.pelnotra.tune.lastfmapi.callbacks.ArtistCallback;
import com.pelnotra.tune.lastfmapi.models.ArtistInfoRequest;
import com.pelnotra.tune.lastfmapi.models.LastFmArtist;
import com.pelnotra.tune.model.Artist;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.activity.ArtistInnerActivity;
import com.pelnotra.tune.ui.dialog.AddToPlaylistDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ArtistListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, and getItemCount then reports 0.
     */
    private List<Artist> artists;
    /**
     * Used for colours, the Last.fm client and the popup. ADD_TO_PLAYLIST casts it to
     * AppCompatActivity, and item taps start an activity from it.
     */
    private Context context;
    /**
     * Keyed by artist name, so artists sharing a name share one entry. Only non-null results are
     * stored, so a failed or null lookup is requested again on the next bind.
     */
    private Map<String, LastFmArtist> artistInfoCache = new HashMap<>();

    public ArtistListAdapter(List<Artist> artists, Context context) {
        this.artists = artists;
        this.context = context;
    }

    /**
     * Replaces the reference only; no change notification is sent and the cache is kept.
     */
    public void setArtists(List<Artist> artists) {
        this.artists = artists;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_albumn, parent, false);
        return new ViewHolderArtist(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderArtist) {
            final ViewHolderArtist viewHolder = (ViewHolderArtist) holder;
            final Artist artist = artists.get(position);
            viewHolder.albumName.setText(artist.name);
            // For example, albumCount 3 and songCount 12 show as "3 albums | 12 songs".
            viewHolder.albumArtist.setText(artist.albumCount + " albums | " + artist.songCount + " songs");
            // Reset to the placeholder and the layout's strip colour on every bind, so a recycled
            // holder does not keep the previous artist's image or colour.
            viewHolder.albumImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_empty_music2));
            viewHolder.infoLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.red_600));
            // A miss sends a request from every bind until a response is cached, so quick rebinds
            // of the same artist can each start one.
            if (artistInfoCache.get(artist.name) == null) {
                LastFmClient.getInstance(context).getArtistInfo(new ArtistInfoRequest(artist.name), new ArtistCallback() {
                    @Override
                    public void onArtistInfoLoaded(LastFmArtist lastFmArtist) {
                        // A null result is logged and not cached.
                        if (lastFmArtist == null) {
                            Log.v("ArtistListAdapter", "Artist info null "+artist.name);
                            return;
                        }
                        artistInfoCache.put(artist.name, lastFmArtist);
                        // Loads into the holder captured at bind time, once the info is cached,
                        // unless that holder now shows another artist.
                        if (artist.name.contentEquals(viewHolder.albumName.getText())) {
                            loadArtistImage(lastFmArtist, viewHolder);
                        }
                    }

                    @Override
                    public void onArtistInfoFailed() {
                        // Failures are only logged. Nothing is cached, so the placeholder stays
                        // and the next bind tries again.
                        Log.v("ArtistListAdapter", "Artist info fetch failed "+artist.name);
                    }
                });
            } else {
                // On a cache hit no request is made and the image loads at once.
                loadArtistImage(artistInfoCache.get(artist.name), viewHolder);
            }

            // As in the album list, this listener captures the bind-time position and replaces the
            // holder's previous one.
            viewHolder.popupMenu.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    PopupMenu menu = new PopupMenu(context, view);
                    menu.setOnMenuItemClickListener(
                            new PopupMenu.OnMenuItemClickListener() {
                                @Override public boolean onMenuItemClick(MenuItem item) {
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
     * Loads the songs of the artist at position, read when the task runs, on the AsyncTask worker
     * thread.
     */
    private void executeAction(final int position, final PlaylistsRecyclerAdapter.PlaylistAction action) {
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                ArrayList<Song> songs = ArtistSongLoader.getSongsForArtist(App.context,
                        artists.get(position).id);
                Song song;
                // Only SHUFFLE checks for an empty list; the other actions receive the list as
                // loaded, even when it is empty.
                switch (action){
                    case PLAY:
                        PlaybackController.playAll(context,songs);
                        ToastHelper.showToast(context,ToastHelper.ToastMessage.PLAY);
                        AnalyticsEvents.logSongPlay(AnalyticsEvents.Screen.ARTIST);
                        break;
                    case SHUFFLE:
                        if(!songs.isEmpty()){
                            // Random start index from 0 to size-1; for example, five songs give an
                            // index from 0 to 4.
                            song = songs.get(new Random().nextInt(songs.size()));
                            PlaybackController.playWithQueue(context,songs,song, AnalyticsEvents.Screen.ARTIST);
                        }
                        break;
                    case PLAY_NEXT:
                        PlaybackController.enqueueNext(songs);
                        ToastHelper.showToast(context,ToastHelper.ToastMessage.PLAY_NEXT);
                        AnalyticsEvents.logPlayNext(AnalyticsEvents.Screen.ARTIST);
                        break;
                    case ADD_TO_QUEUE:
                        PlaybackController.enqueue(context,songs);
                        ToastHelper.showToast(context,ToastHelper.ToastMessage.ADD_TO_QUEUE);
                        AnalyticsEvents.logAddToQueue(AnalyticsEvents.Screen.ARTIST);
                        break;
                    case ADD_TO_PLAYLIST:
                        // Requires an AppCompatActivity context.
                        AddToPlaylistDialog.newInstance(getIds(songs))
                                .show(((AppCompatActivity)context).getSupportFragmentManager(),"ADD_PLAYLIST");

                        break;
                }
                return null;
            }

            // Song ids in list order; an empty list gives an empty array.
            private long[] getIds(ArrayList<Song> songs) {
                long[] ids = new long[songs.size()];
                for (int i = 0 ; i < songs.size(); i++) {
                    ids[i] = songs.get(i).id;
                }
                return ids;
            }
        }.execute();
    }

    /**
     * Uses the image at index 2. If the info, the image list, that entry or its url is missing, it
     * returns and the placeholder stays.
     */
    private void loadArtistImage(LastFmArtist lastFmArtist, final ViewHolderArtist viewHolder) {
        // For example, a list of two images returns here; with three or more, the third entry's
        // url is used.
        if (lastFmArtist == null
                || lastFmArtist.images == null
                || lastFmArtist.images.size() < 3
                || TextUtils.isEmpty(lastFmArtist.images.get(2).url)) {
            return;
        }
        AppUtils.loadImageWithListener(lastFmArtist.images.get(2).url, viewHolder.albumImg,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // Without a bitmap there is nothing to sample, so the strip keeps the
                        // colour set at bind.
                        if (bitmap == null) {
                            return;
                        }
                        // Generates the palette asynchronously and tints the strip with its
                        // vibrant colour, which falls back to red_600 when there is no vibrant
                        // swatch.
                        new Palette.Builder(bitmap).generate(new Palette.PaletteAsyncListener() {
                            @Override public void onGenerated(Palette palette) {
                                int bgColor = palette.getVibrantColor(
                                        ContextCompat.getColor(context, R.color.red_600));
                                viewHolder.infoLayout.setBackgroundColor(bgColor);
                            }
                        });
                    }

                    // A failed load leaves the placeholder and the red_600 strip set at bind.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }
                });
    }

    /**
     * A null list counts as empty.
     */
    @Override public int getItemCount() {
        if (artists == null) {
            return 0;
        }
        return artists.size();
    }

    /**
     * Inner class reading the adapter's artists and context; ButterKnife fills its fields in the
     * constructor.
     */
    class ViewHolderArtist extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.iv_album_image) ImageView albumImg;
        @BindView(R.id.tv_album_name) TextView albumName;
        @BindView(R.id.tv_albumn_artist) TextView albumArtist;
        @BindView(R.id.ll_info_layout) View infoLayout;
        @BindView(R.id.popup_menu) ImageView popupMenu;

        public ViewHolderArtist(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override public void onClick(View view) {
            // The position is read at tap time, so it reflects moves since the holder was bound.
            final int position = getAdapterPosition();
            Intent intent = new Intent(context, ArtistInnerActivity.class);
            // The Artist is passed as a Parcelable extra under "artist".
            intent.putExtra("artist", artists.get(position));
            context.startActivity(intent);
        }
    }
}
