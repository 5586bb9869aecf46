/*
 * Shows mixed search results in one RecyclerView list whose entries are Song, Album, Artist or
 * String objects, choosing each row's layout from the entry's runtime class. getItemViewType maps
 * the class to a type code, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills only the views that layout has. Song rows get a popup menu of playback, queue, playlist,
 * edit, share and navigation actions. Artist rows fetch an image from LastFmClient asynchronously
 * and drop the result if the row has been rebound since. Row taps are handled in SearchViewHolder,
 * which plays the song or opens the album or artist.
 */
package com.pelnotra.tune.ui.adapter;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelnotra.tune.R;
import com.pelnotra.tune.analytics.AnalyticsEvents;
import com.pelnotra.tune.analytics.AppUtils;
import com.pelnotra.tune.analytics.MediaUtils;
import com.pelnotra.tune.analytics.Navigator;
import com.pelnotra.tune.analytics.ToastHelper;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.lastfmapi.LastFmClient;
import com.pelnotra.tune.lastfmapi.callbacks.ArtistCallback;
import com.pelnotra.tune.lastfmapi.models.ArtistInfoRequest;
import com.pelnotra.tune.lastfmapi.models.LastFmArtist;
import com.pelnotra.tune.model.Album;
import com.pelnotra.tune.model.Artist;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.dialog.AddToPlaylistDialog;
import com.pelnotra.tune.ui.dialog.EditTrackInfoDialog;

import java.util.Collections;
import java.util.List;

/**
 * Keeps no selection or position state of its own; everything is read from items by position at
 * bind or tap time.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.SearchViewHolder> {

    private AppCompatActivity activity;
    /**
     * A raw list mixing entry types; it starts empty so getItemCount returns 0 before setItems is
     * called.
     */
    private List items = Collections.emptyList();

    /**
     * The activity is the context for popups, drawables, playback, navigation and dialogs.
     */
    public SearchResultsAdapter(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // The cases follow getItemViewType's codes; the default branch, which type 3 reaches,
        // reuses the song layout.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, null);
                return new SearchViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_search, null);
                return new SearchViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist, null);
                return new SearchViewHolder(view);
            case 10:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_section_header, null);
                return new SearchViewHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, null);
                return new SearchViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final SearchViewHolder holder, final int position) {

        // Each case casts the entry to the class that produced its type code, so the cast matches
        // the entry.
        switch (getItemViewType(position)) {
            case 0:
                Song song = (Song) items.get(position);
                holder.titleText.setText(song.title);
                // The second line of a song row shows song.album, the same field the menu passes
                // as the album name when opening the album.
                holder.artistText.setText(song.album);
                AppUtils.loadImage(MediaUtils.getAlbumArtUri(song.albumId).toString(), holder.albumArtView);
                // The menu listener is reattached on every bind so a recycled row acts on its new
                // song.
                attachMenuListener(holder, position);
                break;
            case 1:
                // load album
                Album album = (Album) items.get(position);
                holder.albumTitleText.setText(album.title);
                holder.albumArtistText.setText(album.artistName);
                AppUtils.loadImage(MediaUtils.getAlbumArtUri(album.id).toString(), holder.albumArtView);
                break;
            case 2:
                // load artist
                final Artist artist = (Artist) items.get(position);
                holder.artistNameText.setText(artist.name);
                // For albumCount 3 and songCount 12 the row reads "3 albums | 12 songs".
                String albumCountText = artist.albumCount + " albums";
                String songCountText = artist.songCount + " songs";
                holder.songCountText.setText(albumCountText + " | " + songCountText);
                // The placeholder goes in first so a recycled row does not keep the previous
                // artist's image while the lookup runs.
                holder.artistImageView.setImageDrawable(ContextCompat.getDrawable(activity, 
                        R.drawable.ic_empty_music2));
                // The callback writes into the holder that was bound here, whenever the lookup
                // finishes, unless that holder now shows another artist.
                LastFmClient.getInstance(activity).getArtistInfo(new ArtistInfoRequest(artist.name),
                        new ArtistCallback() {
                            @Override
                            public void onArtistInfoLoaded(LastFmArtist lastFmArtist) {
                                // The comparison is by name only, so any row whose text still
                                // equals this artist's name accepts the result.
                                if (!artist.name.contentEquals(holder.artistNameText.getText())) return;
                                // Only the second image, at index 1, is used; a null result or a
                                // list of one image falls back to the placeholder.
                                if (lastFmArtist != null && lastFmArtist.images.size() > 1
                                        && holder.artistImageView != null) {
                                    AppUtils.loadImage(lastFmArtist.images.get(1).url, holder.artistImageView);
                                } else {
                                    holder.artistImageView.setImageDrawable(ContextCompat.getDrawable(activity,
                                            R.drawable.ic_empty_music2));
                                }
                            }

                            @Override
                            public void onArtistInfoFailed() {
                                if (!artist.name.contentEquals(holder.artistNameText.getText())) return;
                                holder.artistImageView.setImageDrawable(ContextCompat.getDrawable(activity,
                                        R.drawable.ic_empty_music2));
                            }
                        });
                break;
            case 10:
                // Section headers are the String entries themselves, shown as they are.
                holder.sectionHeader.setText((String) items.get(position));
                break;
        }
    }

    @Override
    public void onViewRecycled(SearchViewHolder holder) {
        // nothing
    }

    /**
     * The caller's list is kept by reference, not copied; getItemCount and binding read it
     * directly.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The menu acts on the song at the position captured at bind time, looked up at bind time,
     * so results that change under an open menu do not change it.
     */
    private void attachMenuListener(SearchViewHolder holder, final int position) {
        final Song song = (Song) items.get(position);
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(activity, view);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                // Play starts the song at once and logs under the SEARCH screen,
                                // while Play next and Add to queue change the shared PlayerQueue
                                // instance.
                                PlaybackController.play(activity, song);
                                AnalyticsEvents.logSongPlay(AnalyticsEvents.Screen.SEARCH);
                                ToastHelper.showToast(activity, ToastHelper.ToastMessage.PLAY);
                                break;
                            case R.id.popup_song_play_next:
                                PlayerQueue.getInstance().insertNext(song);
                                ToastHelper.showToast(activity, ToastHelper.ToastMessage.PLAY_NEXT);
                                AnalyticsEvents.logPlayNext(AnalyticsEvents.Screen.SEARCH);
                                break;
                            case R.id.popup_song_addto_queue:
                                PlayerQueue.getInstance().append(song);
                                ToastHelper.showToast(activity, ToastHelper.ToastMessage.ADD_TO_QUEUE);
                                AnalyticsEvents.logAddToQueue(AnalyticsEvents.Screen.SEARCH);
                                break;
                            case R.id.popup_song_addto_playlist:
                                // Both dialogs are shown on the activity's support fragment
                                // manager under a fixed tag.
                                AddToPlaylistDialog.newInstance(song).show(activity.getSupportFragmentManager(),
                                        "ADD_PLAYLIST");
                                break;
                            case R.id.popup_edit_track_info:
                                // Edit song info
                                EditTrackInfoDialog.newInstance(song).show(activity.getSupportFragmentManager(),
                                        "EDIT_TRACK_INFO");
                                break;
                            case R.id.popup_share:
                                AppUtils.shareSong(activity, song);
                                break;
                            case R.id.popup_song_goto_album:
                                Navigator.openAlbum(activity, song.albumId, song.album, null);
                                break;
                            case R.id.popup_song_goto_artist:
                                Navigator.openArtist(activity, song.artistId);
                                break;
                            default:
                                break;
                        }
                        // Returning false reports the click as not consumed; the chosen action has
                        // already run by then.
                        return false;
                    }
                });
                popup.inflate(R.menu.popup_song);
                // popup_song includes a delete entry, which search results always hide.
                MenuItem delete = popup.getMenu().findItem(R.id.delete);
                delete.setVisible(false);
                popup.show();
            }
        });
    }

    // 0 = song, 1 = album, 2 = artist, 10 = section header, 3 = anything else
    @Override
    public int getItemViewType(int position) {
        // The classes are tested in this order, and the first match decides the type.
        if (items.get(position) instanceof Song) {
            return 0;
        } else if (items.get(position) instanceof Album) {
            return 1;
        } else if (items.get(position) instanceof Artist) {
            return 2;
        } else if (items.get(position) instanceof String) {
            return 10;
        } else {
            return 3;
        }
    }

    /**
     * One holder class serves every layout: fields whose id is absent from the inflated layout
     * stay null, so each type's code touches only the fields its own layout provides.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView titleText;
        protected TextView artistText;
        protected TextView songCountText;
        protected TextView artistNameText;
        protected TextView albumTitleText;
        protected TextView albumArtistText;
        protected ImageView albumArtView;
        protected ImageView artistImageView;
        protected ImageView menuButton;
        protected TextView sectionHeader;

        public SearchViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.song_title);
            artistText = itemView.findViewById(R.id.song_artist);
            songCountText = itemView.findViewById(R.id.album_song_count);
            artistNameText = itemView.findViewById(R.id.artist_name);
            albumTitleText = itemView.findViewById(R.id.album_title);
            albumArtistText = itemView.findViewById(R.id.album_artist);
            albumArtView = itemView.findViewById(R.id.albumArt);
            artistImageView = itemView.findViewById(R.id.artistImage);
            menuButton = itemView.findViewById(R.id.popup_menu);
            sectionHeader = itemView.findViewById(R.id.section_header);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // A tap on the whole row acts according to the holder's view type. A row tapped
            // before the layout that follows new results has no position yet.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // This is the type the holder was created with, not a fresh lookup on items.
            switch (getItemViewType()) {
                case 0:
                    // Song playback starts 100 ms after the tap, on a Handler tied to the looper
                    // of the thread handling the click. The song is read at the moment of the
                    // tap, so results that change meanwhile do not change it.
                    final Song song = (Song) items.get(getAdapterPosition());
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            PlaybackController.play(activity, song);
                            AnalyticsEvents.logSongPlay(AnalyticsEvents.Screen.SEARCH);
                        }
                    }, 100);
                    break;
                case 1:
                    // Album rows open the album by id and title, while artist rows open by id
                    // alone.
                    Album album = (Album) items.get(getAdapterPosition());
                    Navigator.openAlbum(activity, album.id, album.title, null);
                    break;
                case 2:
                    Artist artist = (Artist) items.get(getAdapterPosition());
                    Navigator.openArtist(activity, artist.id);
                    break;
                case 10:
                    // Header taps do nothing.
                    break;
            }
        }
    }
}
