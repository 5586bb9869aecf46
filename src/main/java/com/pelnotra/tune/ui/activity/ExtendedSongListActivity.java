/*
 * Shows the songs of a playlist, album, genre or folder, chosen by the Intent extras "type" (a
 * ListType) and "id" and titled by "title", with a header cover taken from the first song's album.
 * onCreate may seed songs from a "songs" extra; ExtendedSongsLoader then fetches the list on a
 * worker thread, builds a SongListAdapter, and on the main thread swaps in the list and adapter
 * and sets the cover. While the activity is started, a local broadcast receiver reruns the loader
 * on "META_CHANGED" or "SONG_DELETED". onPositionSet plays the song at that index of songs, and
 * the menu shuffles or enqueues the current list.
 */
package com.pelnotra.tune.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.pelnotra.tune.App;
import com.pelnotra.tune.R;
import com.pelnotra.tune.dataloaders.AlbumSongLoader;
import com.pelnotra.tune.dataloaders.GenreRepository;
import com.pelnotra.tune.dataloaders.PlaylistLoader;
import com.pelnotra.tune.dataloaders.PlaylistSongLoader;
import com.pelnotra.tune.dataloaders.RecentSongLoader;
import com.pelnotra.tune.dataloaders.SongRepository;
import com.pelnotra.tune.analytics.AnalyticsEvents;
import com.pelnotra.tune.analytics.AppUtils;
import com.pelnotra.tune.analytics.MediaUtils;
import com.pelnotra.tune.analytics.ToastHelper;
import com.pelnotra.tune.callback.PositionListener;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.adapter.SongListAdapter;

import java.util.ArrayList;
import java.util.Random;

public class ExtendedSongListActivity extends AppCompatActivity implements PositionListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_songs)
    RecyclerView recyclerView;
    @BindView(R.id.song_img)
    ImageView songImg;
    @BindView(R.id.adView)
    NativeExpressAdView adView;
    private long itemId;
    private ArrayList<Song> songs;
    private SongListAdapter adapter;
    private ListType listType;
    private BroadcastReceiver receiver;
    private Context context;
    private AnalyticsEvents.Screen songSource;

    /**
     * The Intent must carry extras and a "type", because getExtras() is dereferenced and
     * setSongSource switches on listType; "id" falls back to -1 when it is missing. setSongSource
     * runs before setupRecyclerView because the loader gives songSource to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.isAtLeastJellyBean()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (AppUtils.isAtLeastLollipop()) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_song_list);
        ButterKnife.bind(this);
        context = this;
        setupToolbar();
        setupAds();
        itemId = getIntent().getLongExtra("id", -1);
        listType = (ListType) getIntent().getSerializableExtra("type");
        songs = new ArrayList<>();
        // For a FOLDER list this extra is the only source of songs, because loadSongs has no
        // folder branch and keeps the list that songs held when the task was created.
        if (getIntent().getExtras().containsKey("songs")) {
            songs = getIntent().getParcelableArrayListExtra("songs");
        }
        setSongSource();
        setupRecyclerView();
    }

    /**
     * Maps each of the four ListType constants to an analytics screen; each has its own case.
     */
    private void setSongSource() {
        switch (listType) {
            case PLAYLIST:
                songSource = AnalyticsEvents.Screen.PLAYLIST;
                break;
            case ALBUM:
                songSource = AnalyticsEvents.Screen.ALBUMS;
                break;
            case GENRE:
                songSource = AnalyticsEvents.Screen.GENRES;
                break;

            case FOLDER:
                songSource = AnalyticsEvents.Screen.FOLDER;
                break;
        }
    }

    /**
     * Same ad handling as the view: hidden until onAdLoaded makes it visible.
     */
    private void setupAds() {
        setAdVisible(false);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("AA39CD9F71C532EF6ABF324A866D1B70")
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                setAdVisible(true);
            }
        });
    }

    /**
     * A new receiver is built on each onStart. Either action reruns the full load, which rebuilds
     * the adapter and, if the first song's album id is non-null, the cover.
     */
    private void createReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "META_CHANGED":
                    case "SONG_DELETED":
                        reloadSongs();
                        break;

                }
            }
        };
    }


    /**
     * One receiver is registered under two single-action filters. The single unregisterReceiver
     * call in onStop removes both registrations, so updates arrive only while the activity is
     * started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        createReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("META_CHANGED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("SONG_DELETED"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Only the layout manager is set here; the adapter is attached later, when the loader
     * finishes.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        new ExtendedSongsLoader().execute();
    }

    public void reloadSongs() {
        new ExtendedSongsLoader().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_extended_song_list, menu);
        MenuItem shuffle = menu.findItem(R.id.shuffle);
        Drawable shuffleIcon = shuffle.getIcon();
        shuffleIcon.mutate().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        shuffle.setIcon(shuffleIcon);

        MenuItem addToQueue = menu.findItem(R.id.add_to_queue);
        Drawable addToQueueIcon = addToQueue.getIcon();
        addToQueueIcon.mutate().setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        addToQueue.setIcon(addToQueueIcon);
        return true;
    }

    /**
     * Shuffle starts the whole list at a random index; for 5 songs, nextInt(5) gives 0 to 4. Both
     * list actions are skipped when songs is empty.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Song song;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.shuffle:
                if (songs.size() > 0) {
                    song = songs.get(new Random().nextInt(songs.size()));
                    PlaybackController.playWithQueue(this, songs, song, songSource);
                }
                break;

            case R.id.add_to_queue:
                if (songs.size() > 0) {
                    PlaybackController.enqueue(this, songs);
                    ToastHelper.showToast(this, ToastHelper.ToastMessage.ADD_TO_QUEUE);
                    AnalyticsEvents.logAddToQueue(songSource);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPositionChanged(int position) {

    }

    /**
     * position is used directly as an index into songs, and only that one song goes to
     * PlaybackController.play; shuffle, by contrast, passes the whole list.
     */
    @Override
    public void onPositionSet(int position) {
        playSong(position);
    }

    private void playSong(int position) {
        Song song = songs.get(position);
        PlaybackController.play(context, song);
        AnalyticsEvents.logSongPlay(songSource);
    }

    private void setAdVisible(boolean visible) {
        adView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * FOLDER has no loader branch, so its songs come only from the "songs" extra.
     */
    public enum ListType {
        PLAYLIST, ALBUM, GENRE, FOLDER
    }

    /**
     * loadSongs runs on the worker thread and builds the adapter there; setCover runs on the main
     * thread through onPostExecute and attaches that adapter.
     */
    class ExtendedSongsLoader extends AsyncTask<Void, Void, Long> {
        /**
         * The loaded list. It replaces songs on the main thread, with the adapter built on it, so
         * a tap on the attached adapter still indexes the list it shows.
         */
        private ArrayList<Song> loaded = songs;

        @Override
        protected Long doInBackground(Void... params) {
            return loadSongs(params);
        }

        @Override
        protected void onPostExecute(Long firstAlbumId) {
            setCover(firstAlbumId);
        }

        /**
         * The list type and itemId choose the loader. For example, ALBUM with id 42 calls
         * getSongsForAlbum with 42. The result is null when the loaded list is null or empty, and
         * setCover then skips the cover.
         */
        protected Long loadSongs(Void... params) {
            Long firstAlbumId = null;
            switch (listType) {
                // -1111, -1112 and -1113 load top tracks, recent songs and recently played tracks.
                // Any other id, the -1 default included, is read as a playlist id.
                case PLAYLIST:
                    // Negative ids select the built-in playlists
                    if (itemId == -1111L) {
                        loaded = SongRepository.toSongs(PlaylistLoader.loadPlaylist(App.context, PlaylistLoader.PlaylistType.TopTracks));
                    } else if (itemId == -1112L) {
                        loaded = RecentSongLoader.getSongs(App.context);
                    } else if (itemId == -1113L) {
                        loaded = SongRepository.toSongs(PlaylistLoader.loadPlaylist(App.context, PlaylistLoader.PlaylistType.RecentPlayed));
                    } else
                        loaded = PlaylistSongLoader.getSongsInPlaylist(App.context, itemId);
                    break;

                case ALBUM:
                    loaded = AlbumSongLoader.getSongsForAlbum(App.context, itemId);
                    break;
                case GENRE:
                    loaded = GenreRepository.getSongsForGenre(App.context, itemId);
                    break;
                // For FOLDER, loaded keeps the songs list it was given when the task was created.
                default:
            }

            // The adapter is built even for an empty or null list, but it is attached only in
            // setCover.
            adapter = new SongListAdapter(ExtendedSongListActivity.this, loaded, new ArrayList<Song>(), ExtendedSongListActivity.this, null, ExtendedSongListActivity.class.getSimpleName(), songSource);
            if (loaded != null && loaded.size() > 0) {
                // The first song's albumId is used for the album art lookup.
                firstAlbumId = loaded.get(0).albumId;
            }
            return firstAlbumId;

        }

        /**
         * Runs on the main thread. A null id leaves the header image unchanged. The list and
         * adapter are swapped together, and on a reload the new adapter replaces the old one.
         */
        protected void setCover(Long firstAlbumId) {
            super.onPostExecute(firstAlbumId);
            if (firstAlbumId != null) {
                AppUtils.loadImageWithPlaceholder(MediaUtils.getAlbumArtUri(firstAlbumId).toString(), songImg, R.mipmap.no_image_placeholder);
            }
            songs = loaded;
            recyclerView.setAdapter(adapter);
        }
    }
}
