/*
 * Shows the player's current queue as a list of song rows, reading the queue list from PlayerQueue
 * once in the constructor and keeping that reference. Each bind fills the title, artist and album
 * art, and shows the visualizer only on the row matching the queue's current position. Tapping a
 * row asks PlaybackController to play the queue at that row's adapter position, so rows must stay
 * in queue order.
 */
package com.pelnotra.tune.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotra.tune.App;
import com.pelnotra.tune.R;
import com.pelnotra.tune.analytics.AnalyticsEvents;
import com.pelnotra.tune.analytics.AppUtils;
import com.pelnotra.tune.analytics.MediaUtils;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.widgets.MusicVisualizer;

import java.util.ArrayList;

public class SongsRecyclerAdapter
    extends RecyclerView.Adapter<SongsRecyclerAdapter.SongViewHolder> {

  /**
   * Whatever list getQueue returned at construction; it is not fetched again later, and
   * getItemCount treats null as empty.
   */
  private ArrayList<Song> songs;

  class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected TextView titleView;
    protected TextView artistView;
    protected ImageView albumArtView;
    protected ImageView popupMenuView;
    protected ImageView dragHandleView;
    private MusicVisualizer visualizerView;

    public SongViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.song_title);
      artistView = itemView.findViewById(R.id.song_artist);
      albumArtView = itemView.findViewById(R.id.albumArt);
      popupMenuView = itemView.findViewById(R.id.popup_menu);
      dragHandleView = itemView.findViewById(R.id.drag_handle);
      visualizerView = itemView.findViewById(R.id.visualizer);

      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      // The adapter position is used as the queue index, which holds while rows map one to one
      // onto the queue list.
      PlaybackController.playAt(App.context, getAdapterPosition());
      AnalyticsEvents.logSongPlay(AnalyticsEvents.Screen.PLAYING_QUEUE);
    }
  }

  public SongsRecyclerAdapter() {
    songs = PlayerQueue.getInstance().getQueue();
  }

  @Override
  public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_song, parent, false);
    return new SongViewHolder(view);
  }

  @Override
  public void onBindViewHolder(SongViewHolder holder, int position) {
    Song song = songs.get(position);
    holder.titleView.setText(song.title);
    holder.artistView.setText(song.artistName);
    // The popup menu button is always hidden in this list.
    holder.popupMenuView.setVisibility(View.INVISIBLE);
    AppUtils.loadImage(MediaUtils.getAlbumArtUri(song.albumId).toString(),
        holder.albumArtView);

    int currentPosition = PlayerQueue.getInstance().getCurrentPosition();
    // E.g. with current position 2, only row 2 shows the visualizer; with -1, every row hides it.
    if (currentPosition == -1 || currentPosition != position) {
      holder.visualizerView.setVisibility(View.GONE);
    } else {
      holder.visualizerView.setVisibility(View.VISIBLE);
    }
    holder.dragHandleView.setVisibility(View.VISIBLE);
  }

  @Override
  public int getItemCount() {
    return songs != null ? songs.size() : 0;
  }
}
