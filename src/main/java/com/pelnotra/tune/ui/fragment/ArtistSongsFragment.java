/*
 * Lists the songs of the artist held by the hosting ArtistInnerActivity and plays the one picked.
 * LoadArtistSongsTask queries the songs and builds a SongListAdapter on a background thread. On
 * the main thread it then stores the list in songs and attaches the adapter with a vertical list
 * layout. The fragment passes itself to the adapter as listener, so onPositionSet receives
 * positions into that list; onAction repeats the whole load.
 */
package com.pelnotra.tune.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelnotra.tune.App;
import com.pelnotra.tune.R;
import com.pelnotra.tune.analytics.AnalyticsEvents;
import com.pelnotra.tune.callback.ActionListener;
import com.pelnotra.tune.callback.PositionListener;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.dataloaders.ArtistSongLoader;
import com.pelnotra.tune.model.Artist;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.activity.ArtistInnerActivity;
import com.pelnotra.tune.ui.adapter.SongListAdapter;
import com.pelnotra.tune.widgets.FastScroller;

import java.util.ArrayList;

public class ArtistSongsFragment extends Fragment
    implements PositionListener, ActionListener {
  private Context context;
  private SongListAdapter adapter;

  @BindView(R.id.rv_songs) RecyclerView mSongsRecyclerView;
  @BindView(R.id.fast_scroller) FastScroller fastScroller;

  /**
   * Set from the task's list in showSongs; null until the first load finishes.
   */
  private ArrayList<Song> songs;
  private Artist artist;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_artist_song, container, false);
    ButterKnife.bind(this, v);
    context = getActivity();
    // The fast scroller is hidden at creation, and nothing in this class shows it again.
    fastScroller.setVisibility(View.GONE);
    artist = ((ArtistInnerActivity) getActivity()).getArtist();
    new LoadArtistSongsTask().execute();
    return v;
  }

  private class LoadArtistSongsTask extends AsyncTask<String, Void, String> {
    /**
     * Holds the background result until showSongs copies it into songs on the main thread.
     */
    private ArrayList<Song> loaded;

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(final String... params) {
      return loadSongs(params);
    }

    @Override
    protected void onPostExecute(final String result) {
      showSongs(result);
    }

    protected String loadSongs(final String... params) {
      // onPositionSet indexes this same list, so it has to be the one handed to the adapter below.
      // It replaces songs on the main thread, when that adapter is attached.
      loaded = ArtistSongLoader.getSongsForArtist(App.context, artist.id);
      // context is getActivity() saved in onCreateView and must be castable to the type named in the cast.
      adapter = new SongListAdapter((AppCompatActivity) context,
          loaded, new ArrayList<>(),
          ArtistSongsFragment.this, null, ArtistSongsFragment.class.getSimpleName(),
          AnalyticsEvents.Screen.ARTIST);
      return "Executed";
    }

    protected void showSongs(final String result) {
      songs = loaded;
      // Each load sets a fresh LinearLayoutManager, which gives a single vertical column.
      mSongsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
      mSongsRecyclerView.setAdapter(adapter);
    }
  }

  @Override public void onAction() {
    // Each reload builds a new list and a new adapter rather than refreshing the attached one.
    new LoadArtistSongsTask().execute();
  }

  @Override public void onPositionChanged(final int pos) {
    // noop
  }

  @Override public void onPositionSet(final int position) {
    // position indexes songs; the analytics event is logged after playback is requested.
    PlaybackController.play(getContext(), songs.get(position));
    // to log analytic events
    AnalyticsEvents.logSongPlay(AnalyticsEvents.Screen.ARTIST);
  }
}
