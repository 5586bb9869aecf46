/*
 * Shows playlists in a RecyclerView: the first three rows are fixed smart playlists (recently
 * added, top tracks, recently played), and each later row is a user playlist at list index
 * position minus 3. Binding fills titles and icons, loads smart playlist song counts on a
 * background task and tags the count view so late results land only on the right row. Row clicks
 * open the playlist, while the play button and popup menu route to performAction, which loads the
 * row's songs off the main thread and then plays, shuffles or queues them, or posts a delete
 * confirmation back to the main thread.
 */
package com.pelnotra.tune.ui.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.tune.App;
import com.pelnotra.tune.R;
import com.pelnotra.tune.dataloaders.PlaylistDeleter;
import com.pelnotra.tune.dataloaders.PlaylistLoader;
import com.pelnotra.tune.dataloaders.PlaylistSongLoader;
import com.pelnotra.tune.dataloaders.RecentSongLoader;
import com.pelnotra.tune.dataloaders.SongRepository;
import com.pelnotra.tune.analytics.AnalyticsEvents;
import com.pelnotra.tune.analytics.AppUtils;
import com.pelnotra.tune.analytics.MediaUtils;
import com.pelnotra.tune.analytics.Navigator;
import com.pelnotra.tune.analytics.ToastHelper;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.model.Playlist;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlaylistsRecyclerAdapter extends RecyclerView.Adapter<PlaylistsRecyclerAdapter.ViewHolder> {

    /**
     * User playlists, where the row at adapter position p shows index p - 3. May be null, in which
     * case only the three smart rows appear.
     */
    private ArrayList<Playlist> playlists;
    /**
     * Used for popup menus, dialogs and toasts; confirmDelete casts it to MainActivity, so
     * deleting needs this to be that activity.
     */
    private Context context;
    /**
     * Built once when the class loads, so App.context must already be set by then; a count of 12
     * shows as "12" followed by this suffix.
     */
    private static final String songSuffix = " " + App.context.getString(R.string.songs);

    /**
     * Holds one row's views, filled by ButterKnife.bind in the constructor, and opens the row's
     * playlist on click.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.playlist_more_iv) ImageView more;
        @BindView(R.id.playlist_tv) TextView playlistName;
        @BindView(R.id.playlist_count_tv) TextView playlistCount;
        @BindView(R.id.playlist_play_iv) ImageView play;
        @BindView(R.id.playlist_iv) ImageView image;
        @BindView(R.id.playlist_song_iv) ImageView songImg;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // A value of 3 or more maps to playlists index getAdapterPosition() - 3, the same offset
            // onBindViewHolder uses. The song image view is passed only for user playlists; smart
            // playlists pass null.
            if (getAdapterPosition() >= 3) {
                // E.g. position 5 opens playlists.get(2) with its id and name.
                Navigator.openPlaylist(context, playlists.get(getAdapterPosition() - 3).id, playlists.get(getAdapterPosition() - 3).name,
                        songImg);
            }
            // the built-in smart playlists use fixed negative ids
            else if (getAdapterPosition() == 0) {
                Navigator.openPlaylist(context, -1112L,
                        context.getString(R.string.recently_added), null);
            }
            else if (getAdapterPosition() == 1) {
                Navigator.openPlaylist(context, -1111L,
                        context.getString(R.string.top_tracks), null);
            }
            else if (getAdapterPosition() == 2) {
                Navigator.openPlaylist(context, -1113L,
                        context.getString(R.string.recently_played), null);
            }
        }
    }

    /**
     * Actions performAction can run on a row's songs; the play button and popup menu choose among
     * them.
     */
    public enum PlaylistAction {
        PLAY, SHUFFLE, PLAY_NEXT, ADD_TO_QUEUE, DELETE, ADD_TO_PLAYLIST
    }

    /**
     * Stores the given list itself, so later changes to it show up once the adapter is told the
     * data changed.
     */
    public PlaylistsRecyclerAdapter(ArrayList<Playlist> playlists, Context context) {
        this.playlists = playlists;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself; parent is
        // passed only for layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each branch sets the visibility of both image views, since a recycled holder may still
        // carry the other kind of row's state.
        switch (position) {
            case 0:
                holder.image.setImageDrawable(
                        ContextCompat.getDrawable(App.context, R.mipmap.ic_add_to_photos_black_24dp));
                holder.playlistName.setText(R.string.recently_added);
                // The count text is filled in later, when the background count finishes.
                loadSongCount(position, holder.playlistCount);
                holder.image.setVisibility(View.VISIBLE);
                holder.songImg.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.image.setImageDrawable(
                        ContextCompat.getDrawable(App.context, R.mipmap.ic_trending_up_black_24dp));
                holder.playlistName.setText(R.string.top_tracks);
                loadSongCount(position, holder.playlistCount);
                holder.image.setVisibility(View.VISIBLE);
                holder.songImg.setVisibility(View.INVISIBLE);
                break;
            case 2:
                holder.image.setImageDrawable(
                        ContextCompat.getDrawable(App.context, R.mipmap.ic_play_arrow_white_24dp));
                holder.playlistName.setText(R.string.recently_played);
                loadSongCount(position, holder.playlistCount);
                holder.image.setVisibility(View.VISIBLE);
                holder.songImg.setVisibility(View.INVISIBLE);
                break;
            default:
                // E.g. position 3 binds the first user playlist.
                Playlist playlist = playlists.get(position - 3);
                holder.playlistName.setText(playlist.name);
                holder.playlistCount.setText(playlist.songCount + songSuffix);
                // Clearing the tag makes any count still loading from this holder's earlier smart
                // row fail the tag check in onPostExecute, so it cannot overwrite this playlist's
                // count.
                holder.playlistCount.setTag(null);
                holder.image.setVisibility(View.INVISIBLE);
                holder.songImg.setVisibility(View.VISIBLE);
                // Null when the playlist has no songs, which shows the placeholder drawable
                // instead of album art.
                String artPath = getArtPath(playlist.id);
                if (artPath == null)
                    holder.songImg.setImageDrawable(
                            ContextCompat.getDrawable(context, R.drawable.ic_empty_music2));
                else
                    AppUtils.loadImage(artPath, holder.songImg);
                break;
        }

        // Listeners are set again on every bind so a recycled holder acts on the position it now
        // shows.
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performAction(position, PlaylistAction.PLAY);
            }
        });

        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new menu is built on each tap, anchored to the tapped more button.
                PopupMenu popupMenu = new PopupMenu(context, v);
                popupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.popup_playlist_play:
                                        performAction(position, PlaylistAction.PLAY);
                                        break;
                                    case R.id.popup_playlist_shuffle:
                                        performAction(position, PlaylistAction.SHUFFLE);
                                        break;
                                    case R.id.popup_playlist_play_next:
                                        performAction(position, PlaylistAction.PLAY_NEXT);
                                        break;
                                    case R.id.popup_playlist_addto_queue:
                                        performAction(position, PlaylistAction.ADD_TO_QUEUE);
                                        break;
                                    case R.id.popup_playlist_delete:
                                        performAction(position, PlaylistAction.DELETE);
                                        break;
                                }
                                // Returning false reports the menu click as not consumed.
                                return false;
                            }
                        });
                popupMenu.inflate(R.menu.popup_playlist);
                popupMenu.show();
            }
        });
    }

    /**
     * Only positions 0 to 2 are passed in. Any other position would fall through the switch and
     * show a count of 0. The text view is tagged with the position, so a holder bound to another
     * row before the count arrives keeps its own.
     */
    private void loadSongCount(final int position, final TextView textView) {
        // Set before the task starts, so onPostExecute can tell whether the holder was rebound in
        // the meantime.
        textView.setTag(position);
        new AsyncTask<Void, Void, Integer>() {
            // Runs off the main thread; each case loads the full song list just to read its size.
            @Override
            protected Integer doInBackground(Void... voids) {
                int count = 0;
                switch (position) {
                    case 0:
                        count = RecentSongLoader.getSongs(App.context).size();
                        break;
                    case 1:
                        count = SongRepository.toSongs(
                                PlaylistLoader.loadPlaylist(App.context, PlaylistLoader.PlaylistType.TopTracks))
                                .size();
                        break;
                    case 2:
                        count = SongRepository.toSongs(
                                PlaylistLoader.loadPlaylist(App.context, PlaylistLoader.PlaylistType.RecentPlayed))
                                .size();
                        break;
                }
                return count;
            }

            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);
                // E.g. a holder bound to row 1 and then rebound to row 0 has tag 0, so the
                // finished count for row 1 is dropped. A null tag, set for user playlist rows,
                // never matches.
                if (Integer.valueOf(position).equals(textView.getTag())) {
                    textView.setText(count + songSuffix);
                }
            }
        }.execute();
    }

    /**
     * Uses the album art URI of the playlist's first song; returns null when the loader returns
     * null or an empty list.
     */
    private String getArtPath(long playlistId) {
        List<Song> songs = PlaylistSongLoader.getSongsInPlaylist(App.context, playlistId);
        if (songs != null && songs.size() > 0) {
            return MediaUtils.getAlbumArtUri(songs.get(0).albumId).toString();
        }
        return null;
    }

    /**
     * Loads the songs for the given row on a background task, then carries out the action on them.
     * Positions follow onBindViewHolder: 0 to 2 are the smart lists, and 3 and up index playlists.
     */
    private void performAction(final int position, final PlaylistAction playlistAction) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                // Filled from the source matching the row; the smart lists use the same loaders
                // that loadSongCount uses for the counts.
                ArrayList<Song> songs;

                if (position == 0) {
                    songs = RecentSongLoader.getSongs(App.context);
                } else if (position == 1) {
                    songs = SongRepository.toSongs(
                            PlaylistLoader.loadPlaylist(App.context, PlaylistLoader.PlaylistType.TopTracks));
                } else if (position == 2) {
                    songs = SongRepository.toSongs(
                            PlaylistLoader.loadPlaylist(App.context, PlaylistLoader.PlaylistType.RecentPlayed));
                } else {
                    songs = PlaylistSongLoader.getSongsInPlaylist(App.context,
                            playlists.get(position - 3).id);
                }

                switch (playlistAction) {
                    case PLAY:
                        PlaybackController.playAll(context, songs);
                        ToastHelper.showToast(context, ToastHelper.ToastMessage.PLAY);
                        AnalyticsEvents.logSongPlay(AnalyticsEvents.Screen.PLAYLIST);
                        break;
                    case SHUFFLE:
                        // An empty list is skipped because Random.nextInt(0) throws. With 5 songs,
                        // nextInt(5) picks an index from 0 to 4, and that song starts playing with
                        // the whole list as the queue.
                        if (!songs.isEmpty()) {
                            Song song = songs.get(new Random().nextInt(songs.size()));
                            PlaybackController
                                    .playWithQueue(context, songs, song,
                                            AnalyticsEvents.Screen.PLAYLIST);
                        }
                        break;
                    case PLAY_NEXT:
                        PlaybackController.enqueueNext(songs);
                        ToastHelper.showToast(context, ToastHelper.ToastMessage.PLAY_NEXT);
                        AnalyticsEvents.logPlayNext(AnalyticsEvents.Screen.PLAYLIST);
                        break;
                    case ADD_TO_QUEUE:
                        PlaybackController.enqueue(context, songs);
                        ToastHelper.showToast(context, ToastHelper.ToastMessage.ADD_TO_QUEUE);
                        AnalyticsEvents.logAddToQueue(AnalyticsEvents.Screen.PLAYLIST);
                        break;
                    case DELETE:
                        // Smart rows 0 to 2 cannot be deleted and get a message instead; user
                        // playlists post the confirmation to the main looper, because the dialog
                        // must be built on the UI thread while this runs in doInBackground.
                        if (position >= 3)
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    confirmDelete(playlists.get(position - 3).id);
                                }
                            });
                        else {
                            AppUtils.showToast(context,
                                    context.getString(R.string.smart_playlist_delete_msg));
                        }
                        break;
                }
                return null;
            }
        }.execute();
    }

    /**
     * Asks for confirmation: Yes deletes the playlist and calls
     * MainActivity.refreshPlaylistFragment, while No just closes the dialog. This adapter's own
     * list is left unchanged here, so the refresh is what updates the shown rows.
     */
    private void confirmDelete(final long playlistId) {
        new MaterialDialog.Builder(context)
                .title(R.string.confirm_delete)
                .titleColor(ContextCompat.getColor(context, R.color.black))
                .content(R.string.delete_confirm_msg)
                .positiveText(R.string.yes)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        PlaylistDeleter.deletePlaylist(App.context, playlistId);
                        ((MainActivity) context).refreshPlaylistFragment();
                    }
                })
                .negativeText(R.string.no)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public int getItemCount() {
        // E.g. 4 user playlists give 7 rows, and a null list gives 3.
        int size = 0;
        if (playlists != null)
            size = playlists.size();
        // plus the three built-in smart playlists
        size += 3;
        return size;
    }
}
