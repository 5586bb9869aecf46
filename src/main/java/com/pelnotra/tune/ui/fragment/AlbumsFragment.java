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
import com.pelnotra.tune.dataloaders.AlbumLoader;
import com.pelnotra.tune.model.Album;
import com.pelnotra.tune.ui.adapter.AlbumsListAdapter;

import java.util.List;

/**
 * Two-column grid of every album. onAction reloads it in place, reusing the adapter once one
 * exists.
 */
public class AlbumsFragment extends Fragment implements ActionListener {

  private AlbumsListAdapter adapter;
  @BindView(R.id.recyclerView) RecyclerView mRecyclerView;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_recycler_view, container, false);
    ButterKnife.bind(this, v);
    // Layout manager and spacing are set only here, not in the task, so reloads through onAction
    // never stack a second decoration.
    final GridLayoutManager mLayoutManager = new GridLayoutManager(this.getActivity(), 2);
    mRecyclerView.setLayoutManager(mLayoutManager);
    addSpacingDecoration();

    // THREAD_POOL_EXECUTOR lets this load run in parallel instead of queuing behind other tasks on
    // the default serial executor.
    new LoadAlbumsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    return v;
  }

  @Override
  public void onAction() {
    // A reload is started only while isAdded() is true.
    if (isAdded()) {
      new LoadAlbumsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  private class LoadAlbumsTask extends AsyncTask<String, Integer, Boolean> {
    private List<Album> albums;

    @Override protected void onPreExecute() {
    }

    @Override protected Boolean doInBackground(final String... params) {
      return loadAlbums(params);
    }

    @Override protected void onPostExecute(final Boolean result) {
      showResult(result);
    }

    // Returns true when a new adapter was created, false when the existing one is to be refreshed.
    protected Boolean loadAlbums(final String... params) {
      // When getActivity() is null nothing is loaded and false is returned.
      if (getActivity() != null) {
        albums = AlbumLoader.getAllAlbums(App.context);
        if (adapter == null) {
          adapter = new AlbumsListAdapter(albums, getActivity());
          return true;
        }
      }
      return false;
    }

    protected void showResult(final Boolean adapterCreated) {
      if (mRecyclerView == null || !isAdded()) return;
      // The existing adapter gets the new albums here, on the main thread. True means the
      // adapter is new and still has to be attached, as it has to be to a recreated view;
      // otherwise only notifyDataSetChanged() is called on the attached one.
      adapter.setAlbums(albums);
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
    final AlbumSpacingDecoration spacingDecoration =
        new AlbumSpacingDecoration(spacingInPixels);
    mRecyclerView.addItemDecoration(spacingDecoration);
  }

  public class AlbumSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public AlbumSpacingDecoration(final int spacing) {
      this.spacing = spacing;
    }

    /**
     * Top is never set. With spacing 8px, neighbouring columns sit 16px apart (8 right plus 8
     * left), outer edges get 8px and each row has 16px below it.
     */
    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
        final RecyclerView.State state) {
      outRect.left = spacing;
      outRect.right = spacing;
      outRect.bottom = spacing * 2;
    }
  }
}
