/*
 * Shows the albums of the artist held by the hosting ArtistInnerActivity in a three-column grid.
 * onCreateView inflates and binds the view, reads the artist and starts LoadArtistAlbumsTask. The
 * task queries the albums and builds the adapter off the main thread. Back on the main thread it
 * sets the grid layout, adds the spacing decoration and attaches the adapter. The adapter and
 * context fields carry state from the background step to the main-thread step.
 */
package com.pelnotra.tune.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelnotra.tune.App;
import com.pelnotra.tune.R;
import com.pelnotra.tune.dataloaders.ArtistAlbumLoader;
import com.pelnotra.tune.model.Artist;
import com.pelnotra.tune.ui.activity.ArtistInnerActivity;
import com.pelnotra.tune.ui.adapter.AlbumsListAdapter;

public class ArtistAlbumsFragment extends Fragment {

  /**
   * The activity saved in onCreateView; showAlbums later builds its GridLayoutManager with it.
   */
  private Context context;
  private AlbumsListAdapter adapter;
  @BindView(R.id.recyclerView) RecyclerView mRecyclerView;

  private Artist artist;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_recycler_view, container, false);
    ButterKnife.bind(this, v);
    context = getActivity();
    // The cast requires getActivity() to be an ArtistInnerActivity; any other host throws ClassCastException
    // here.
    artist = ((ArtistInnerActivity) getActivity()).getArtist();

    // execute() uses AsyncTask's default serial executor, so this load waits behind any other task
    // started the same way.
    new LoadArtistAlbumsTask().execute();
    return v;
  }

  private class LoadArtistAlbumsTask extends AsyncTask<String, String, String> {

    @Override protected void onPreExecute() {

    }

    @Override protected String doInBackground(final String... params) {
      return loadAlbums(params);
    }

    @Override protected void onPostExecute(final String result) {
      showAlbums(result);
    }

    protected String loadAlbums(final String... params) {
      // When getActivity() is null the adapter is not built. The fixed "Executed" result is passed on either
      // way and never read.
      if (getActivity() != null) {
        adapter = new AlbumsListAdapter(ArtistAlbumLoader.getAlbumsForArtist(App.context, artist.id),
            getActivity());
      }
      return "Executed";
    }

    protected void showAlbums(final String result) {
      if (isAdded()) {
        // The layout manager and decoration are set here, once the load has finished, rather than
        // in onCreateView.
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        addSpacingDecoration();
        mRecyclerView.setAdapter(adapter);
      }
    }
  }

  private void addSpacingDecoration() {
    final int spacingInPixels =
        getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
    final ArtistAlbumSpacingDecoration spacingDecoration =
        new ArtistAlbumSpacingDecoration(spacingInPixels);
    mRecyclerView.addItemDecoration(spacingDecoration);
  }

  public class ArtistAlbumSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public ArtistAlbumSpacingDecoration(final int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
        final RecyclerView.State state) {
      // Each card gets spacing on both sides and twice that below it: with spacing 8 px,
      // neighbouring cards sit 16 px apart and each card has 16 px under it.
      outRect.left = spacing;
      outRect.right = spacing;
      outRect.bottom = spacing * 2;
    }
  }
}
