/*
 * Lists songs in a RecyclerView, highlighting those found in a shared selection list and giving
 * each row a popup menu of song actions. Taps and long presses on a row are passed by adapter
 * position to a PositionListener, so selection and playback decisions stay with the caller.
 * Whether the menu offers delete depends on the source name given at construction, and choosing it
 * forwards the song to a SongListener. The source screen is attached to every analytics event the
 * menu logs. As a SectionNameProvider, the adapter labels each position by the first character of
 * its song title.
 */
package com.pelnotra.tune.ui.adapter;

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
import com.pelnotra.tune.callback.PositionListener;
import com.pelnotra.tune.callback.SongListener;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.dialog.AddToPlaylistDialog;
import com.pelnotra.tune.ui.dialog.EditTrackInfoDialog;
import com.pelnotra.tune.ui.activity.ExtendedSongListActivity;
import com.pelnotra.tune.ui.fragment.ArtistSongsFragment;
import com.pelnotra.tune.widgets.MusicVisualizer;
import com.pelnotra.tune.widgets.SectionNameProvider;

import java.util.List;

/**
 * Adapter for showing a list of songs
 */
public class SongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SectionNameProvider {

    private AppCompatActivity activity;
    private List<Song> songs;
    private PositionListener listener;
    /**
     * Shared with the caller by reference; membership sets a row's background only when the row is
     * bound.
     */
    private List<Song> selectedSongs;
    /**
     * Optional; when null, choosing delete does nothing.
     */
    private SongListener deleteListener;
    /**
     * Compared against simple class names to decide whether delete is offered; null hides it.
     */
    private String sourceName;
    /**
     * The screen reported with the play, play-next and add-to-queue events.
     */
    private AnalyticsEvents.Screen source;

    public SongListAdapter(AppCompatActivity activity, List<Song> songs, List<Song> selectedSongs,
                           PositionListener listener, SongListener deleteListener, String sourceName,
                           AnalyticsEvents.Screen source) {
        this.songs = songs;
        this.activity = activity;
        this.listener = listener;
        this.selectedSongs = selectedSongs;
        this.deleteListener = deleteListener;
        this.sourceName = sourceName;
        this.source = source;
    }

    /**
     * Replaces the list by reference; getItemCount treats a null list as empty.
     */
    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflating with the parent but with attachToRoot false gives the row layout params from
        // the RecyclerView without adding the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_song, viewGroup, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // onCreateViewHolder only creates SongViewHolder, so every holder it made passes this
        // test.
        if (viewHolder instanceof SongViewHolder) {

            final SongViewHolder holder = (SongViewHolder) viewHolder;
            final Song song = songs.get(position);
            // Both colours are set on every bind because rows are recycled; without the else
            // branch, a row reused after a selected song would stay grey. The membership test
            // relies on Song's equals.
            if (selectedSongs.contains(song)) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_400));
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            }
            holder.titleText.setText(song.title);
            holder.artistText.setText(song.artistName);
            AppUtils.loadImage(MediaUtils.getAlbumArtUri(song.albumId).toString(), holder.albumArtView);
            // The listener is rebuilt on every bind, so the menu acts on the song this row shows.
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(activity, view);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.popup_song_play:
                                    // Every entry uses the song captured at bind time, which
                                    // stays right when the list changes under an open menu.
                                    PlaybackController.play(activity, song);
                                    ToastHelper.showToast(activity, ToastHelper.ToastMessage.PLAY);
                                    AnalyticsEvents.logSongPlay(source);
                                    break;
                                case R.id.popup_song_play_next:
                                    PlayerQueue.getInstance().insertNext(song);
                                    ToastHelper.showToast(activity, ToastHelper.ToastMessage.PLAY_NEXT);
                                    AnalyticsEvents.logPlayNext(source);
                                    break;
                                case R.id.popup_song_addto_queue:
                                    PlayerQueue.getInstance().append(song);
                                    ToastHelper.showToast(activity, ToastHelper.ToastMessage.ADD_TO_QUEUE);
                                    AnalyticsEvents.logAddToQueue(source);
                                    break;
                                case R.id.popup_song_addto_playlist:
                                    AddToPlaylistDialog.newInstance(song).show(activity.getSupportFragmentManager(),
                                            "ADD_PLAYLIST");
                                    break;
                                case R.id.popup_edit_track_info:
                                    // Edit song info
                                    EditTrackInfoDialog.newInstance(song).show(activity.getSupportFragmentManager(),
                                            "EDIT_TRACK_INFO");
                                    break;
                                case R.id.delete:
                                    // delete song
                                    if (deleteListener != null) {
                                        // The listener decides what deleting means; the adapter
                                        // itself does not remove the song from songs.
                                        deleteListener.onSongSelected(song);
                                    }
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
                            // Returning false reports the click as not consumed after the action
                            // has run.
                            return false;
                        }
                    });


                    popup.inflate(R.menu.popup_song);
                    MenuItem delete = popup.getMenu().findItem(R.id.delete);
                    // canDeleteFromList decides whether delete appears, based on this list's
                    // source name.
                    delete.setVisible(canDeleteFromList());
                    popup.show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        return (null != songs ? songs.size() : 0);
    }

    @Override
    public String getSectionName(int position) {
        // The section label is the first character of the title, e.g. "Yesterday" gives "Y". An
        // empty title gives an empty label.
        String title = songs.get(position).title;
        return title.isEmpty() ? title : title.substring(0, 1);
    }

    private boolean canDeleteFromList() {
        // delete is offered for any known source except ExtendedSongListActivity and ArtistSongsFragment
        if (sourceName != null && !sourceName.equals(ExtendedSongListActivity.class.getSimpleName())
                && !sourceName.equals(ArtistSongsFragment.class.getSimpleName())) {
            return true;
        }
        return false;
    }

    /**
     * Taps on the whole row go to the adapter's PositionListener, while the menu button has its
     * own listener set in onBindViewHolder.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        protected TextView titleText;
        protected TextView artistText;
        protected ImageView albumArtView;
        protected ImageView menuButton;
        private MusicVisualizer visualizer;

        public SongViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.song_title);
            artistText = itemView.findViewById(R.id.song_artist);
            albumArtView = itemView.findViewById(R.id.albumArt);
            menuButton = itemView.findViewById(R.id.popup_menu);
            visualizer = itemView.findViewById(R.id.visualizer);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row tapped before the layout that follows a data change has no position yet.
            if(listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // A short tap reports the position through onPositionSet.
                listener.onPositionSet(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if(listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // A long press reports through onPositionChanged and returns true, so the press is
                // consumed and no ordinary click follows.
                listener.onPositionChanged(getAdapterPosition());
                return true;
            }
            // Without a listener or a position, the long press is not consumed.
            return false;
        }
    }
}
