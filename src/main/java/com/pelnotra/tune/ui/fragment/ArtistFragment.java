/*
 * Lists every artist in a two-column grid and reloads the list when onAction is called.
 * onCreateView sets up the grid and spacing, then starts LoadArtistsTask. The task queries the
 * artists on a pool thread and creates the adapter only on the first load. Back on the main
 * thread, showResult hands the list to the adapter and either attaches it or tells the attached
 * one to redraw.
 */
package com.pelnotra.tune.ui.fragment;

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
import com.pelnotra.tune.callback.ActionListener;
import com.pelnotra.tune.dataloaders.ArtistLoader;
import com.pelnotra.tune.model.Artist;
import com.pelnotra.tune.ui.adapter.ArtistListAdapter;

import java.util.List;

public class ArtistFragment extends Fragment implements ActionListener {

  /**
   * Null until the first load; after that it is kept for the fragment's lifetime and reused by
   * every reload and by a recreated view.
   */
  private ArtistListAdapter adapter;
  @BindView(R.id.recyclerView) RecyclerView mRecyclerView;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_recycler_view, container, false);
    ButterKnife.bind(this, v);
    final GridLayoutManager mLayoutManager = new GridLayoutManager(this.getActivity(), 2);
    mRecyclerView.setLayoutManager(mLayoutManager);
    addSpacingDecoration();

    // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of queueing
    // behind them on the serial executor.
    new LoadArtistsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    return v;
  }

  @Override
  public void onAction() {
    // Reloads only while isAdded() is true.
    if (isAdded()) {
      new LoadArtistsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  private class LoadArtistsTask extends AsyncTask<String, Integer, Boolean> {
    private List<Artist> artists;

    @Override protected void onPreExecute() {
    }

    @Override protected Boolean doInBackground(final String... params) {
      return loadArtists(params);
    }

    @Override protected void onPostExecute(final Boolean result) {
      showResult(result);
    }

    // Returns true when a new adapter was created, false when the existing one is to be refreshed.
    protected Boolean loadArtists(final String... params) {
      // When getActivity() is null nothing is loaded and false is returned.
      if (getActivity() != null) {
        artists = ArtistLoader.getAllArtists(App.context);
        if (adapter == null) {
          adapter = new ArtistListAdapter(artists, getActivity());
          return true;
        }
      }
      return false;
    }

    protected void showResult(final Boolean adapterCreated) {
      // A task may finish after the view is gone or the fragment is detached, so views are touched
      // only when both checks pass.
      if (mRecyclerView == null || !isAdded()) return;
      // The existing adapter gets the fresh artists here, on the main thread. True attaches the
      // newly built adapter, as a recreated view needs too; otherwise notifyDataSetChanged() is
      // called on the attached one.
      adapter.setArtists(artists);
      // Trace: the first load returns true and the adapter is attached. A later onAction returns
      // false with the adapter already attached, so only notifyDataSetChanged runs. After the view
      // is recreated false is returned, but getAdapter() is null, so the adapter is attached
      // again.
      if (adapterCreated || mRecyclerView.getAdapter() == null) {
        mRecyclerView.setAdapter(adapter);
      } else {
        mRecyclerView.getAdapter().notifyDataSetChanged();
      }
    }
  }

  private void addSpacingDecoration() {
    final int spacingInPixels =
        getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
    final ArtistSpacingDecoration spacingDecoration =
        new ArtistSpacingDecoration(spacingInPixels);
    mRecyclerView.addItemDecoration(spacingDecoration);
  }

  public class ArtistSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public ArtistSpacingDecoration(final int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
        final RecyclerView.State state) {
      // Cards get spacing on the left and right and double that below: spacing 10 px gives 20 px
      // between columns and 20 px under each card.
      outRect.left = spacing;
      outRect.right = spacing;
      outRect.bottom = spacing * 2;
    }
  }
}
