/*
 * onCreateView binds the RecyclerView, gives it a vertical LinearLayoutManager and starts
 * LoadPlaylistsTask on the thread pool. The task builds a new PlaylistsRecyclerAdapter in the
 * background and attaches it on the main thread.
 */
package com.pelnotra.tune.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelnotra.tune.App;
import com.pelnotra.tune.R;
import com.pelnotra.tune.callback.ActionListener;
import com.pelnotra.tune.dataloaders.PlaylistDeleter;
import com.pelnotra.tune.ui.adapter.PlaylistsRecyclerAdapter;

/**
 * Shows all playlists. onAction reloads them when isAdded() holds.
 */
public class PlaylistsFragment extends Fragment implements ActionListener {

    @BindView(R.id.rv_playlists)
    RecyclerView recyclerView;
    /**
     * Written by each load on a background thread and read in onPostExecute. When loads overlap, a
     * task may attach the adapter that another load built last.
     */
    private PlaylistsRecyclerAdapter adapter;

    /**
     * A public no-argument constructor lets the framework recreate the fragment.
     */
    public PlaylistsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlists, container, false);
        ButterKnife.bind(this, view);
        setupRecyclerView();
        return view;
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        new LoadPlaylistsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onAction() {
        if(isAdded()) {
            new LoadPlaylistsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Each load builds a new adapter from the fetched playlists on a background thread. It is
     * attached only if recyclerView is bound and isAdded() holds.
     */
    class LoadPlaylistsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // fetch all the playlists from store
            adapter =
                    new PlaylistsRecyclerAdapter(PlaylistDeleter.getAllPlaylists(App.context), getActivity());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (recyclerView != null && isAdded()) {
                recyclerView.setAdapter(adapter);
            }
        }
    }
}
