/*
 * Lists genres with their song counts. onCreateView binds the views, hides the fast scroller and
 * starts LoadGenresTask on the thread pool. The task fetches all genres in the background and
 * creates the shared adapter only on the first run. On the main thread it gives the adapter the
 * new list, then either attaches the adapter or notifies it. Each row's overflow menu calls
 * performAction, which fetches that genre's songs off the main thread and then plays, queues,
 * shuffles or opens the playlist dialog. A row tap opens the genre through Navigator.
 */
package com.pelnotra.tune.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.pelnotra.tune.analytics.Navigator;
import com.pelnotra.tune.callback.ActionListener;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.dataloaders.GenreRepository;
import com.pelnotra.tune.model.Genre;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.dialog.AddToPlaylistDialog;
import com.pelnotra.tune.widgets.FastScroller;

import java.util.ArrayList;
import java.util.Random;

public class GenresFragment extends Fragment implements ActionListener {
    @BindView(R.id.rv_songs)
    RecyclerView mRecyclerView;
    @BindView(R.id.fast_scroller)
    FastScroller fastScroller;

    /**
     * Created once inside doInBackground and kept across reloads and view recreation. Later loads
     * only swap its list through setGenres.
     */
    private GenresListAdapter adapter;
    /**
     * The activity from onCreateView. The adapter keeps the context it was given at creation, even
     * if onCreateView runs again later.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        ButterKnife.bind(this, view);

        context = getActivity();

        fastScroller.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        new LoadGenresTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return view;
    }

    private class LoadGenresTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground has returned.
         */
        private ArrayList<Genre> genres;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            genres = GenreRepository.getAllGenres(App.context);
            Boolean install;
            // The first load creates the adapter. Later loads replace its whole genre list through
            // setGenres, on the main thread.
            if (adapter == null) {
                adapter = new GenresListAdapter(genres, context);
                install = true;
            } else {
                install = false;
            }
            // The result reaches onPostExecute as adapterCreated. The first run returns true, so
            // the new adapter is set on the RecyclerView. Later runs return false.
            return install;
        }

        @Override
        protected void onPostExecute(final Boolean adapterCreated) {
            // Skips the UI update, the new genre data with it, when the view is unbound or isAdded()
            // does not hold. A recreated view has no adapter yet and gets the existing one.
            if (mRecyclerView != null && isAdded()) {
                // The list reference is swapped before setAdapter or notifyDataSetChanged, so the
                // next bind reads the new genres.
                adapter.setGenres(genres);
                if (adapterCreated || mRecyclerView.getAdapter() == null) {
                    mRecyclerView.setAdapter(adapter);
                } else {
                    // The adapter attached on the first load is reached through getAdapter() and
                    // has notifyDataSetChanged() called on it, since no new adapter is set.
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Holds the genre list and the context used for popups, the dialog and navigation. Each bind
     * gives its row a popup listener that captures that row's Genre.
     */
    class GenresListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<Genre> genres;
        private Context context;

        /**
         * Replaces only the reference and does not notify. The caller must then set or notify the
         * adapter, as onPostExecute does.
         */
        public void setGenres(ArrayList<Genre> genres) {
            this.genres = genres;
        }

        public GenresListAdapter(ArrayList<Genre> genres, Context context) {
            this.genres = genres;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_genre, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            // onCreateViewHolder creates only this ViewHolder type, so the check passes for every
            // holder it made.
            if (viewHolder instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) viewHolder;
                // The captured Genre is used by the menu actions until the row is rebound, even if
                // setGenres has replaced the list.
                final Genre genre = genres.get(position);
                holder.title.setText(genre.name);
                // Example: a songCount of 7 shows "7 songs".
                holder.songCount.setText(genre.songCount + " songs");

                holder.popupMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popup = new PopupMenu(context, view);

                        //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.shuffle:
                                        performAction(genre.id, GenreAction.SHUFFLE);
                                        break;
                                    case R.id.popup_genre_play:
                                        performAction(genre.id, GenreAction.PLAY);
                                        break;
                                    case R.id.popup_genre_play_next:
                                        performAction(genre.id, GenreAction.PLAY_NEXT);
                                        break;
                                    case R.id.popup_genre_addd_queue:
                                        performAction(genre.id, GenreAction.ADD_TO_QUEUE);
                                        break;
                                    case R.id.popup_genre_addto_play:
                                        performAction(genre.id, GenreAction.ADD_TO_PLAYLIST);
                                        break;
                                }
                                // Returning false reports the item as not consumed. performAction
                                // has already started by then.
                                return false;
                            }
                        });

                        // Item ids in popup_genre that match no case above fall through the switch
                        // and do nothing.
                        popup.inflate(R.menu.popup_genre);
                        popup.show();
                    }
                });
            }
        }



        /**
         * Runs through execute(), the serial AsyncTask executor, unlike the loads. The genre's
         * songs are fetched by id, and the chosen action then runs on that background thread. Only
         * ADD_TO_PLAYLIST is posted to the main thread. A genre with no songs does nothing.
         * PLAY_NEXT and ADD_TO_QUEUE call the PlayerQueue singleton directly rather than
         * PlaybackController, and none of these actions shows a toast.
         */
        private void performAction(final long id, final GenreAction action) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {

                    ArrayList<Song> songs = GenreRepository.getSongsForGenre(App.context, id);

                    if(!songs.isEmpty()) {
                        switch (action) {
                            case PLAY:
                                PlaybackController.playAll(context, songs);
                                AnalyticsEvents.logSongPlay(AnalyticsEvents.Screen.GENRES);
                                break;
                            case PLAY_NEXT:
                                PlayerQueue.getInstance().insertAllNext(songs);
                                AnalyticsEvents.logPlayNext(AnalyticsEvents.Screen.GENRES);
                                break;
                            case ADD_TO_PLAYLIST:
                                // The dialog is shown on the main thread, from the activity the
                                // adapter was given.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AddToPlaylistDialog.newInstance(songs)
                                                .show(((AppCompatActivity) context)
                                                        .getSupportFragmentManager(), "CREATE_PLAYLIST");
                                    }
                                });
                                break;
                            case ADD_TO_QUEUE:
                                PlayerQueue.getInstance().appendAll(songs);
                                AnalyticsEvents.logAddToQueue(AnalyticsEvents.Screen.GENRES);
                                break;
                            case SHUFFLE:
                                // Example: for 20 songs, nextInt(20) picks an index from 0 to 19
                                // as the start song of a queue holding all 20.
                                Song song = songs.get(new Random().nextInt(songs.size()));
                                PlaybackController.playWithQueue(context, songs, song, AnalyticsEvents.Screen.GENRES);
                                break;
                        }
                    }

                    return null;
                }
            }.execute();
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows.
            return genres == null ? 0 : genres.size();
        }

        /**
         * Holds the title, count and overflow icon views. The whole row view is registered as its
         * click target.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @BindView(R.id.genre_title)
            TextView title;
            @BindView(R.id.genre_count)
            TextView songCount;
            @BindView(R.id.popup_menu)
            ImageView popupMenu;

            public ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The value from getAdapterPosition() indexes genres. It must match the position used in
                // onBindViewHolder.
                int position = getAdapterPosition();
                // A row tapped before the layout that follows a data change has no position yet.
                if (position == RecyclerView.NO_POSITION) return;
                Genre genre = genres.get(position);
                Navigator.openGenre(context, genre.id, genre.name);
            }
        }
    }

    /**
     * The five actions the genre overflow menu maps its item ids to in performAction.
     */
    enum GenreAction {
        PLAY, PLAY_NEXT, ADD_TO_PLAYLIST, ADD_TO_QUEUE, SHUFFLE
    }

    @Override
    public void onAction() {
        // Reloads only when isAdded() holds, reusing the existing adapter if there is one.
        if(isAdded()) {
            new LoadGenresTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
