/*
 * Shows the device's songs grouped by parent folder. onCreateView binds the views, hides the fast
 * scroller and starts LoadFoldersTask on the thread pool. The task groups every song with a "/" in
 * its path under its parent directory in an insertion-ordered map. On the main thread it stores
 * that map in folders and sets a new FolderAdapter. Rows pick their folder by position in the
 * map's key set: the overflow menu runs a play, shuffle, queue or playlist action on that folder's
 * songs, and a row tap opens ExtendedSongListActivity with them.
 */
package com.pelnotra.tune.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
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

import com.pelnotra.tune.App;
import com.pelnotra.tune.R;
import com.pelnotra.tune.analytics.AnalyticsEvents;
import com.pelnotra.tune.analytics.ToastHelper;
import com.pelnotra.tune.callback.ActionListener;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.dataloaders.SongRepository;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.activity.ExtendedSongListActivity;
import com.pelnotra.tune.ui.adapter.PlaylistsRecyclerAdapter;
import com.pelnotra.tune.ui.dialog.AddToPlaylistDialog;
import com.pelnotra.tune.widgets.FastScroller;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Random;

public class FolderFragment extends Fragment implements ActionListener {
    @BindView(R.id.rv_songs)
    RecyclerView mRecyclerView;
    @BindView(R.id.fast_scroller)
    FastScroller fastScroller;

    private Context context;
    /**
     * Keys are parent-directory paths in the order they were first met, and values are their
     * songs. Rows read it by position through keySet().toArray(), so row order is this insertion
     * order. It stays null until the first load finishes, and getItemCount shows zero rows for
     * that.
     */
    private LinkedHashMap<String, ArrayList<Song>> folders;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        ButterKnife.bind(this, view);

        // Kept for popup menus, intents and the playlist dialog. performAction casts it to
        // AppCompatActivity, so the host must be one.
        this.context = getActivity();

        fastScroller.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // THREAD_POOL_EXECUTOR lets this load run beside other AsyncTasks instead of waiting in
        // the default serial queue.
        new LoadFoldersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return view;
    }


    class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

        @Override
        public FolderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(FolderAdapter.ViewHolder holder, int position) {
            bindFolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return folders != null ? folders.size() : 0;
        }

        public FolderAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_folder, parent, false);
            return new FolderAdapter.ViewHolder(view);
        }

        public void bindFolder(FolderAdapter.ViewHolder holder, final int position) {
            // keySet().toArray() copies every key on each bind, so a bind costs time in proportion
            // to the number of folders. Position p selects the p-th key in insertion order.
            String key = (String) folders.keySet().toArray()[position];
            holder.folderName.setText(key);

            // The listener captures the position from bind time. performAction looks the key up
            // again in whatever map folders holds when the item is clicked.
            holder.popupMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PopupMenu popup = new PopupMenu(FolderFragment.this.context, view);

                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.popup_playlist_play:
                                    performAction(position, PlaylistsRecyclerAdapter.PlaylistAction.PLAY);
                                    break;
                                case R.id.popup_playlist_shuffle:
                                    performAction(position, PlaylistsRecyclerAdapter.PlaylistAction.SHUFFLE);
                                    break;
                                case R.id.popup_playlist_play_next:
                                    performAction(position, PlaylistsRecyclerAdapter.PlaylistAction.PLAY_NEXT);
                                    break;
                                case R.id.popup_playlist_addto_queue:
                                    performAction(position, PlaylistsRecyclerAdapter.PlaylistAction.ADD_TO_QUEUE);
                                    break;
                                case R.id.popup_add_playlist:
                                    performAction(position, PlaylistsRecyclerAdapter.PlaylistAction.ADD_TO_PLAYLIST);
                                    break;
                            }
                            // Returning false reports the item as not consumed. The chosen action
                            // has already run by then.
                            return false;
                        }
                    });

                    // Item ids in popup_album that match no case above fall through the switch and
                    // do nothing.
                    popup.inflate(R.menu.popup_album);
                    popup.show();
                }
            });
        }

        private void performAction(int position, PlaylistsRecyclerAdapter.PlaylistAction action) {
            String key = (String) folders.keySet().toArray()[position];
            // A copy of the folder's list is handed to playback and the dialog, so they do not
            // share the list stored in folders.
            ArrayList<Song> songs = new ArrayList<>(folders.get(key));

            if (!songs.isEmpty()) {
                switch (action) {
                    case PLAY:
                        PlaybackController.playAll(context, songs);
                        ToastHelper.showToast(context, ToastHelper.ToastMessage.PLAY);
                        AnalyticsEvents.logSongPlay(AnalyticsEvents.Screen.FOLDER);
                        break;
                    case SHUFFLE:
                        if (!songs.isEmpty()) {
                            // Picks a random start song. With 12 songs, nextInt(12) gives an index
                            // from 0 to 11, and playWithQueue gets the whole list plus that song.
                            Song song = songs.get(new Random().nextInt(songs.size()));
                            PlaybackController.playWithQueue(context, songs, song, AnalyticsEvents.Screen.FOLDER);
                        }
                        break;
                    case PLAY_NEXT:
                        PlaybackController.enqueueNext(songs);
                        ToastHelper.showToast(context, ToastHelper.ToastMessage.PLAY_NEXT);
                        AnalyticsEvents.logPlayNext(AnalyticsEvents.Screen.FOLDER);
                        break;
                    case ADD_TO_QUEUE:
                        PlaybackController.enqueue(context, songs);
                        ToastHelper.showToast(context, ToastHelper.ToastMessage.ADD_TO_QUEUE);
                        AnalyticsEvents.logAddToQueue(AnalyticsEvents.Screen.FOLDER);
                        break;
                    case ADD_TO_PLAYLIST:
                        AddToPlaylistDialog
                                .newInstance(songs)
                                .show(((AppCompatActivity) context).getSupportFragmentManager(), "ADD_PLAYLIST");
                        break;
                }
            }
        }

        /**
         * Holds the folder name view and the overflow icon. The whole row view is registered as
         * its click target.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @BindView(R.id.folder_name)
            TextView folderName;
            @BindView(R.id.popup_menu)
            ImageView popupMenu;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A row tapped before the layout that follows a new adapter has no position yet.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                Intent intent = new Intent(FolderFragment.this.context, ExtendedSongListActivity.class);
                // The value from getAdapterPosition() indexes the key set in the same order bindFolder used.
                String key = (String) folders.keySet().toArray()[getAdapterPosition()];

                // This passes the map's own list, not a copy as performAction makes. The extra
                // requires Song to be Parcelable.
                intent.putParcelableArrayListExtra("songs", folders.get(key));

                // show only the last path segment as the title
                if (key.contains("/")) {
                    // Example: the key "/storage/music/rock" becomes the title "rock".
                    key = key.substring(key.lastIndexOf("/") + 1);
                }

                intent.putExtra("title", key);
                intent.putExtra("type", ExtendedSongListActivity.ListType.FOLDER);

                context.startActivity(intent);
            }
        }
    }


    /**
     * Each run builds a fresh map, so folders that no longer have songs disappear after a reload.
     */
    class LoadFoldersTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled here and handed to the fragment on the main thread, so the shown list never
         * reads a map that is being filled.
         */
        private LinkedHashMap<String, ArrayList<Song>> loaded;

        @Override
        protected Void doInBackground(Void... voids) {
            loaded = new LinkedHashMap<>();

            // Example: the paths "/a/b/x.mp3", "/a/c/y.mp3" and "/a/b/z.mp3" give "/a/b" → [x, z]
            // and then "/a/c" → [y]. Keys are ordered by the first song seen in each folder.
            for (Song song : SongRepository.getAllSongs(App.context)) {
                String songPath = song.path;
                // Paths without "/" are skipped and appear under no folder.
                if (songPath.lastIndexOf("/") != -1) {
                    String folderPath = new File(songPath).getParent();
                    ArrayList<Song> list = loaded.get(folderPath);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(song);
                    // Putting a key that is already in a LinkedHashMap keeps its original place in
                    // the order, so folders stay ordered by their first song.
                    loaded.put(folderPath, list);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // If the fragment has been detached in the meantime, the loaded map is dropped and
            // folders keeps its previous value.
            if (isAdded()) {
                folders = loaded;
                // A new adapter is set on every load instead of notifying the old one, so all rows
                // rebind from the new map.
                mRecyclerView.setAdapter(new FolderAdapter());
            }
        }
    }

    @Override
    public void onAction() {
        if (isAdded()) {
            // Reloads only when isAdded() holds.
            new LoadFoldersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
