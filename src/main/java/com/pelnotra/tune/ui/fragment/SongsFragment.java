/*
 * Shows every song from SongRepository in a list, plays a tapped song, and supports multi-select
 * through the host activity's action mode and deletion of single songs. onCreateView binds views,
 * registers a local receiver that only redraws rows on "play" broadcasts, and starts
 * LoadSongsTask; onAction reruns that task to reload. The task reads songs off the main thread,
 * builds the SongListAdapter once, then on the main thread swaps in the new list and attaches or
 * refreshes the adapter. songs and selectedSongs are the state shared by the adapter callbacks,
 * the selection logic and the loader; selectedSongs is given to the adapter at creation and
 * exposed through getSelectedSongs.
 */
package com.pelnotra.tune.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.tune.App;
import com.pelnotra.tune.R;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.dataloaders.SongRepository;
import com.pelnotra.tune.callback.ActionListener;
import com.pelnotra.tune.callback.PositionListener;
import com.pelnotra.tune.callback.SongListener;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.activity.MainActivity;
import com.pelnotra.tune.ui.adapter.SongListAdapter;
import com.pelnotra.tune.analytics.AnalyticsEvents;
import com.pelnotra.tune.analytics.AppLog;
import com.pelnotra.tune.analytics.DeleteDialog;
import com.pelnotra.tune.analytics.FileDeleter;
import com.pelnotra.tune.analytics.LocalBroadcaster;
import com.pelnotra.tune.analytics.ToastHelper;
import com.pelnotra.tune.widgets.FastScroller;

import java.util.ArrayList;

public class SongsFragment extends Fragment implements PositionListener, SongListener, ActionListener {

    /**
     * These three fields are filled by ButterKnife.bind in onCreateView through
     * SongsFragmentUnbinder.
     */
    @BindView(R.id.rv_songs)
    RecyclerView mSongsRecyclerView;

    @BindView(R.id.fast_scroller)
    FastScroller fastScroller;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    private Context context;
    /**
     * Replaced whole by each load in updateAdapter; positions from adapter callbacks index into
     * it.
     */
    private ArrayList<Song> songs;
    /**
     * Songs picked in action mode; toggleSelection adds or removes by equality and clearSelection
     * empties it.
     */
    private ArrayList<Song> selectedSongs;
    /**
     * Built once by the first LoadSongsTask and reused by later loads and by recreated views.
     */
    private SongListAdapter adapter;
    /**
     * Kept in a field so the scanner client callbacks can reach the connection; each deletion
     * overwrites it with a new one.
     */
    MediaScannerConnection mediaScanner;
    private BroadcastReceiver playReceiver;
    /**
     * The host must be a MainActivity; the cast in onCreateView throws ClassCastException
     * otherwise.
     */
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        // Must run before fastScroller and mSongsRecyclerView are used below, since it fills those
        // fields.
        ButterKnife.bind(this, view);
        context = getActivity();

        // A "play" broadcast only redraws the rows, for example to update which song is marked; it
        // never reloads the song list.
        playReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };

        fastScroller.setRecyclerView(mSongsRecyclerView);
        mainActivity = (MainActivity) getActivity();

        // Both start empty; LoadSongsTask later replaces songs with the loaded list.
        songs = new ArrayList<>();
        selectedSongs = new ArrayList<>();

        mSongsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Each onCreateView makes and registers a new receiver, and onDestroyView unregisters that
        // same object.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playReceiver, new IntentFilter("play"));
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playReceiver);
    }

    @Override
    public void onPositionChanged(int position) {
        // When not yet in action mode it is entered first, so the first call both starts selection
        // and marks that row.
        if (!mainActivity.isInActionMode()) {
            mainActivity.enterActionMode();
        }
        toggleSelection(position);
    }

    @Override
    public void onPositionSet(int position) {
        // The same event toggles selection inside action mode and plays the song outside it.
        if (mainActivity.isInActionMode()) {
            toggleSelection(position);
        } else {
            playSong(position);
        }
    }


    /**
     * Redraws all rows after emptying the list so no row keeps a selected background.
     */
    public void clearSelection() {
        selectedSongs.clear();
        adapter.notifyDataSetChanged();
    }

    public ArrayList<Song> getSelectedSongs() {
        return selectedSongs;
    }

    /**
     * The holder is null when the row is off screen; then only selectedSongs changes and no
     * background is set. Example: with 2 songs selected, toggling a new one sets the title to "3 "
     * followed by the songs_selected text.
     */
    private void toggleSelection(int position) {
        SongListAdapter.SongViewHolder holder = (SongListAdapter.SongViewHolder) mSongsRecyclerView.findViewHolderForAdapterPosition(position);
        Song song = songs.get(position);
        if (selectedSongs.contains(song)) {
            selectedSongs.remove(song);
            if (holder != null) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        } else {
            selectedSongs.add(song);
            if (holder != null) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_400));
            }
        }
        mainActivity.setActionTitle(selectedSongs.size() + " " + context.getString(R.string.songs_selected));
    }

    private void playSong(int position) {
        // Out-of-range positions are ignored, e.g. position 5 with 5 songs plays nothing.
        if (position >= 0 && position < songs.size()) {
            Song song = songs.get(position);
            PlaybackController.play(context, song);
            AnalyticsEvents.logSongPlay(AnalyticsEvents.Screen.SONGS);
        }
    }

    @Override
    public void onAction() {
        // Reloads only while attached, since the task later touches the fragment's views.
        if (isAdded()) {
            new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onSongSelected(final Song song) {
        // Deletion and its analytics event happen only inside the confirm callback, not when this
        // method is called.
        DeleteDialog.showDeleteConfirm(getActivity(), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                deleteSong(song);
                AnalyticsEvents.logSongDelete(AnalyticsEvents.Screen.SONGS);
            }
        });
    }

    private void deleteSong(final Song song) {
        // Nothing further happens if the file deletion fails. Otherwise a scanner connection
        // rescans the removed path so the media index reflects the removal; when the scan
        // completes it disconnects, shows a toast, broadcasts the deletion and removes the song
        // from the player queue.
        if (FileDeleter.deleteFile(song.path)) {
            mediaScanner = new MediaScannerConnection(App.context, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                    if (mediaScanner != null) {
                        mediaScanner.scanFile(song.path, "audio/*");
                    }
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (mediaScanner != null) {
                        mediaScanner.disconnect();
                    }
                    ToastHelper.showToast(getActivity(), ToastHelper.ToastMessage.DELETE);
                    LocalBroadcaster.broadcastSongDeleted();
                    // Remove from queue if present
                    int index = PlayerQueue.getInstance().getQueue().indexOf(song);
                    // indexOf matches by equals and returns -1 when the song is not queued.
                    if (index != -1) {
                        PlayerQueue.getInstance().removeAt(index);
                    }
                }
            });
            // connect() is asynchronous, so the client callbacks above run later, after the
            // connection is made.
            mediaScanner.connect();
        }
    }

    /**
     * Async task to load songs
     */
    private class LoadSongsTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Written in doInBackground and read on the main thread in onPostExecute.
         */
        private ArrayList<Song> loaded;

        @Override
        protected void onPreExecute() {
            // The progress bar is shown before every load, reloads from onAction included.
            showProgress(true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Each load replaces the list, on the main thread in updateAdapter. selectedSongs is
            // kept and still matches by equality against the new songs.
            loaded = SongRepository.getAllSongs(App.context);
            // true means the adapter was just built and must be attached; false means the existing
            // adapter is only refreshed.
            if (adapter == null) {
                // The fragment is passed for two listener parameters, since it implements the
                // callback interfaces the adapter needs.
                adapter = new SongListAdapter((AppCompatActivity) context, loaded, selectedSongs, SongsFragment.this, SongsFragment.this, SongsFragment.class.getSimpleName(), AnalyticsEvents.Screen.SONGS);
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            updateAdapter(result);
        }

        protected void updateAdapter(Boolean result) {
            // If the view is gone or isAdded() fails, nothing is updated, including the progress bar.
            if (mSongsRecyclerView != null && isAdded()) {
                // The field and the adapter get the same new list, so toggleSelection and playSong
                // index what the adapter was given.
                songs = loaded;
                adapter.setSongs(songs);
                // A recreated view has no adapter yet and gets the existing one.
                if (result || mSongsRecyclerView.getAdapter() == null) {
                    AppLog.logDefault("SONGS_FRAGMENT", "setAdapter");
                    mSongsRecyclerView.setAdapter(adapter);
                } else {
                    AppLog.logDefault("SONGS_FRAGMENT", "notifyDataSetChanged");
                    mSongsRecyclerView.getAdapter().notifyDataSetChanged();
                }
                // Reached only after the adapter update, so the spinner stays visible until the
                // list is ready.
                showProgress(false);
            }
        }
    }

    private void showProgress(boolean visible) {
        // Skipped while detached, so progressBar is used only while the fragment is added.
        if (isAdded()) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}
