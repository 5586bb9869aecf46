package com.pelnotra.tune.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.pelnotra.tune.R;
import com.pelnotra.tune.analytics.AppUtils;
import com.pelnotra.tune.analytics.MediaUtils;
import com.pelnotra.tune.analytics.Settings;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.core.PlayerService;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.adapter.SongsRecyclerAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The now playing screen: the current song with its art and progress, the playback, shuffle and
 * repeat controls, and the playing queue, whose rows can be dragged by their handle to reorder
 * the queue. The service's local broadcasts keep it current while it is started.
 */
public class NowPlayingActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.ll_parent_layout)
    View parentLayout;

    @BindView(R.id.iv_playing_song)
    ImageView songImage;

    @BindView(R.id.now_playing_song_name)
    TextView nowPlayingSongName;

    @BindView(R.id.now_playing_song_artist)
    TextView nowPlayingSongArtist;

    @BindView(R.id.seekbar)
    SeekBar progressSeekbar;

    @BindView(R.id.current_progress)
    TextView currentProgress;

    @BindView(R.id.total_progress)
    TextView totalProgress;

    @BindView(R.id.play_pause_fab)
    FloatingActionButton playPauseFAB;

    @BindView(R.id.shuffle)
    ImageView shuffleImg;

    @BindView(R.id.repeat)
    ImageView repeatImg;

    @BindView(R.id.playing_queue_layout)
    View playingQueueLayout;

    @BindView(R.id.now_playing_queue)
    RecyclerView nowPlayingQueue;

    @BindView(R.id.adView)
    NativeExpressAdView adView;

    private Settings settings;
    private SongsRecyclerAdapter queueAdapter;
    /**
     * The queue list the adapter was built on. The adapter keeps the list it got in its
     * constructor, so a queue replaced by setQueue needs a new adapter.
     */
    private ArrayList<Song> shownQueue;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Created on every onStart and unregistered in onStop, so it only listens while the activity
     * is started.
     */
    private BroadcastReceiver playbackReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);
        ButterKnife.bind(this);
        settings = Settings.getInstance(this);
        setupToolbar();
        setupAds();
        setupSeekBar();
        setupQueue();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void setupAds() {
        setAdVisible(false);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                setAdVisible(true);
            }
        });
    }

    private void setAdVisible(boolean visible) {
        adView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Moving the thumb seeks the player; the progress broadcasts move it otherwise.
     */
    private void setupSeekBar() {
        progressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentProgress.setText(formatTime(progress));
                if (fromUser) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * The queue rows are dragged by their drag handle only: touching a handle starts the drag of
     * its row.
     */
    private void setupQueue() {
        nowPlayingQueue.setLayoutManager(new LinearLayoutManager(this));
        shownQueue = PlayerQueue.getInstance().getQueue();
        queueAdapter = new SongsRecyclerAdapter();
        nowPlayingQueue.setAdapter(queueAdapter);

        itemTouchHelper = new ItemTouchHelper(new QueueDragCallback());
        itemTouchHelper.attachToRecyclerView(nowPlayingQueue);

        nowPlayingQueue.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View row) {
                row.findViewById(R.id.drag_handle).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            itemTouchHelper.startDrag(nowPlayingQueue.getChildViewHolder(row));
                        }
                        return false;
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
                row.findViewById(R.id.drag_handle).setOnTouchListener(null);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        createPlaybackReceiver();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(playbackReceiver, new IntentFilter("play"));
        broadcastManager.registerReceiver(playbackReceiver, new IntentFilter("pause"));
        broadcastManager.registerReceiver(playbackReceiver, new IntentFilter("resume"));
        broadcastManager.registerReceiver(playbackReceiver, new IntentFilter("stop"));
        broadcastManager.registerReceiver(playbackReceiver, new IntentFilter("seek_to"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback may have changed while another screen was in front.
        updateNowPlaying();
        updatePlayPauseButton(PlayerQueue.getInstance().getPlaybackState() == PlayerQueue.PlaybackState.PLAYING);
        updateShuffleButton();
        updateRepeatButton();
        PlayerService service = PlayerService.getInstance();
        if (service != null) {
            progressSeekbar.setProgress(service.getPosition());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackReceiver);
    }

    private void createPlaybackReceiver() {
        playbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "play":
                        // A play event may mean a new song, so the whole screen is rebound.
                        updateNowPlaying();
                        progressSeekbar.setProgress(0);
                        updatePlayPauseButton(true);
                        break;
                    case "pause":
                    case "stop":
                        updatePlayPauseButton(false);
                        break;
                    case "resume":
                        updatePlayPauseButton(true);
                        break;
                    case "seek_to":
                        progressSeekbar.setProgress(intent.getIntExtra("progress", 0));
                        break;
                }
            }
        };
    }

    /**
     * Binds the current song and refreshes the queue list, whose rows mark the current song.
     */
    private void updateNowPlaying() {
        Song song = PlayerQueue.getInstance().getCurrentSong();
        if (song != null) {
            nowPlayingSongName.setText(song.title);
            nowPlayingSongArtist.setText(song.artistName);
            AppUtils.loadImageWithPlaceholder(MediaUtils.getAlbumArtUri(song.albumId).toString(), songImage, R.mipmap.no_image_placeholder);
            progressSeekbar.setMax(song.duration);
            totalProgress.setText(formatTime(song.duration));
        }
        currentProgress.setText(formatTime(progressSeekbar.getProgress()));
        refreshQueue();
    }

    private void refreshQueue() {
        ArrayList<Song> queue = PlayerQueue.getInstance().getQueue();
        if (queue != shownQueue) {
            shownQueue = queue;
            queueAdapter = new SongsRecyclerAdapter();
            nowPlayingQueue.setAdapter(queueAdapter);
        } else {
            queueAdapter.notifyDataSetChanged();
        }
    }

    private void updatePlayPauseButton(boolean isPlaying) {
        playPauseFAB.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * Shuffle on shows the button in full, off shows it faded.
     */
    private void updateShuffleButton() {
        shuffleImg.setAlpha(settings.isShuffle() ? 1f : 0.4f);
    }

    /**
     * OFF shows the button faded, ALL in full, ONE in full and tinted with the accent colour.
     */
    private void updateRepeatButton() {
        Settings.RepeatMode mode = settings.getRepeatMode();
        repeatImg.setAlpha(mode == Settings.RepeatMode.OFF ? 0.4f : 1f);
        if (mode == Settings.RepeatMode.ONE) {
            repeatImg.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            repeatImg.clearColorFilter();
        }
    }

    /**
     * Pauses while playing, resumes otherwise. The button is updated straight away; the service's
     * broadcast sets the same state again later.
     */
    @OnClick(R.id.play_pause_fab)
    void playPause() {
        if (PlayerQueue.getInstance().getPlaybackState() == PlayerQueue.PlaybackState.PLAYING) {
            PlaybackController.pause(this);
            updatePlayPauseButton(false);
        } else {
            PlaybackController.resume(this);
            updatePlayPauseButton(true);
        }
    }

    @OnClick(R.id.shuffle)
    void shuffle() {
        settings.setShuffle(!settings.isShuffle());
        updateShuffleButton();
    }

    @OnClick(R.id.repeat)
    void repeat() {
        settings.setRepeatMode(nextRepeatMode(settings.getRepeatMode()));
        updateRepeatButton();
    }

    @OnClick(R.id.next)
    void next() {
        PlaybackController.next(this);
    }

    @OnClick(R.id.previous)
    void previous() {
        PlaybackController.previous(this);
    }

    void seekTo(int progress) {
        PlaybackController.seekTo(this, progress);
    }

    /**
     * Moves a queue row and the queued song with it; the current song keeps playing.
     */
    void moveQueueItem(int from, int to) {
        PlayerQueue.getInstance().move(from, to);
        queueAdapter.notifyItemMoved(from, to);
    }

    /**
     * Repeat cycles OFF, ALL, ONE and back to OFF.
     */
    static Settings.RepeatMode nextRepeatMode(Settings.RepeatMode mode) {
        switch (mode) {
            case OFF:
                return Settings.RepeatMode.ALL;
            case ALL:
                return Settings.RepeatMode.ONE;
            default:
                return Settings.RepeatMode.OFF;
        }
    }

    /**
     * Milliseconds as m:ss, e.g. 185000 gives "3:05".
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drags rows up and down; a long press does not start a drag, only the drag handle does.
     */
    class QueueDragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            moveQueueItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // No swipe directions are given in getMovementFlags, so rows are never swiped.
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // The current song may have moved, so the rows rebind their now playing mark.
            queueAdapter.notifyDataSetChanged();
        }
    }
}
