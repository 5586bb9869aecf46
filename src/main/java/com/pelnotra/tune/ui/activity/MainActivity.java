/*
 * Runs the main library screen: onCreate binds the views, sets up the toolbar and, on Android 6.0
 * and later, checks storage permission before setupMainUi builds the drawer, tab pager,
 * now-playing card, receivers and ads. If that permission is denied, the activity finishes. Local
 * broadcasts keep things current: library and playlist events refresh cached tab fragments, and
 * play, pause and resume events update the now-playing card. The inActionMode flag decides which
 * toolbar menu is inflated. Action-mode commands read the songs selected in the fragment at tab 0
 * and route them to PlaybackController or PlayerQueue.
 */
package com.pelnotra.tune.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.pelnotra.tune.App;
import com.pelnotra.tune.R;
import com.pelnotra.tune.dataloaders.SongRepository;
import com.pelnotra.tune.alarm.ThemeManager;
import com.pelnotra.tune.analytics.AnalyticsEvents;
import com.pelnotra.tune.analytics.AppLog;
import com.pelnotra.tune.analytics.AppUtils;
import com.pelnotra.tune.analytics.MediaUtils;
import com.pelnotra.tune.analytics.Navigator;
import com.pelnotra.tune.analytics.Settings;
import com.pelnotra.tune.callback.ActionListener;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.core.PlayerService;
import com.pelnotra.tune.permission.PermissionHelper;
import com.pelnotra.tune.permission.PermissionListener;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.dialog.AddToPlaylistDialog;
import com.pelnotra.tune.ui.adapter.MainPagerAdapter;
import com.pelnotra.tune.ui.fragment.SongsFragment;
import com.pelnotra.tune.widgets.PlayPauseButton;

import java.util.ArrayList;
import java.util.Random;

/**
 * Main screen hosting the music library tabs, the navigation drawer and the
 * Now Playing card.
 */
public class MainActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.viewpager)
    ViewPager musicViewPager;

    @BindView(R.id.tabs)
    TabLayout musicPagerHeader;

    @BindView(R.id.now_playing)
    View nowPlaying;

    @BindView(R.id.album_art_nowplayingcard)
    ImageView nowPlayingArt;

    @BindView(R.id.tv_title)
    TextView nowPlayingTitle;

    @BindView(R.id.tv_artist)
    TextView nowPlayingArtist;

    @BindView(R.id.play_pause)
    PlayPauseButton playPauseButton;

    @BindView(R.id.shuffle_fab)
    FloatingActionButton shuffleFAB;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.nav_view)
    NavigationView navigationView;

    @BindView(R.id.adView)
    AdView adView;

    /**
     * Kept so the background task in shuffleAll can pass a Context to
     * PlaybackController.playWithQueue.
     */
    private Context activityContext;
    /**
     * Decides which menu onCreateOptionsMenu inflates and what Home and Back do; only
     * enterActionMode sets it and only exitActionMode clears it.
     */
    private boolean inActionMode;
    /**
     * Holds the PlayerQueue singleton; initPlayerQueue fills it from saved settings.
     */
    private PlayerQueue playerQueue;
    /**
     * Stays null until setupViewPager runs, so it is unset while storage permission is still
     * pending; the playlist and songs refresh methods check it for that reason.
     */
    private MainPagerAdapter pagerAdapter;
    private Settings prefs;
    /**
     * Replaced with a new instance on every onStart and unregistered in onStop, so it only listens
     * while the activity is started.
     */
    private BroadcastReceiver playbackReceiver;


    /**
     * {@link BroadcastReceiver} for Library Changes
     * If a song is deleted, metadata is changed, fragments are refreshed.
     */
    private BroadcastReceiver libraryChangeReceiver = new BroadcastReceiver() {
        // Registered for both SONG_DELETED and META_CHANGED, so either action refreshes every
        // cached tab.
        @Override
        public void onReceive(Context context, Intent intent) {

            refreshAllFragments();

        }
    };

    /**
     * {@link android.content.BroadcastReceiver} for Playlist Changes
     * If a song is added to playlist, playlist fragment is refreshed.
     */
    private BroadcastReceiver playlistChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

                refreshPlaylistFragment();

        }
    };

    /**
     * {@link PermissionListener} callback when user allows/denies
     * Storage Access Permission in Android 6.0+. Depending upon user choice,
     * the main UI is set up or the Activity finishes.
     */
    final PermissionListener permissionCallback = new PermissionListener() {
        // Whichever branch is taken, the activity either builds its main UI or closes, so it is
        // never left half set up.
        @Override
        public void onGranted() {
            setupMainUi();
        }

        @Override
        public void onDenied() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // Initialize Mobile Ads SDK
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));

        activityContext = this;

        prefs = Settings.getInstance(this);
        playerQueue = PlayerQueue.getInstance();

        setupToolbar();

        // Runtime permission checks only apply from Android 6.0 on; on older versions setupMainUi
        // runs right away.
        if (MediaUtils.isAtLeastMarshmallow()) {
            checkStoragePermission();
        } else setupMainUi();
    }

    /**
     * Get song queue and last played position from saved settings
     * and initialize player
     */
    public void initPlayerQueue() {
        // Check if player is already initialized due to Activity recreation

        if (PlayerService.getInstance() == null) {

            // Load Playing queue and load into PlayerQueue
            ArrayList<Song> playingQueue = prefs.getPlayingQueue(null);
            // This block only runs when no PlayerService instance exists, so a running service's
            // queue is never replaced by the saved copy. A null default leaves the queue as it is
            // when nothing was saved.
            if (playingQueue != null)
                playerQueue.setQueue(playingQueue);

            // The saved head song and its saved position are restored together; with no saved head
            // the current item is left unset, and a missing position defaults to 0.
            Song currentSong = prefs.getHead(null);
            if (currentSong != null) {
                // Load the current position into PlayerQueue
                int headPosition = prefs.getHeadPosition(0);
                playerQueue.setCurrent(headPosition, currentSong);

            }

            AppLog.log("MainActivity", "Player queue initialized.");
        }
    }

    private void setupToolbar() {

        setSupportActionBar(mToolbar);

        setTitle(getString(R.string.music_library));

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_menu_white_18dp);
    }

    /**
     * Setup all UI elements
     */
    private void setupMainUi() {

        // The steps run in order: the pager must exist before initPlayerQueue and
        // updateNowPlayingCard, and loadAds reads App.adFreeSession, which updateAdFreeSession
        // sets first.
        ThemeManager.apply(this);

        updateAdFreeSession();

        setupNavigationDrawer(navigationView);

        setupViewPager();

        // Initialize playerQueue
        initPlayerQueue();

        updateNowPlayingCard();

        setupNowPlayingClick();

        registerReceivers();

        loadAds();

    }

    /**
     * Increment Ad Free Session Run counter and set Ad Free Session flag true or false
     */
    private void updateAdFreeSession() {

        // Read the Ad Free Session run counter
        int count = Settings.getInstance().getSessionCount();
        // With the threshold 11, any stored count from 11 down is ad-free. For example, a count of
        // 11 gives an ad-free session and stores 12; on the next launch 12 fails the test and ads
        // may show.
        if (count <= 11) {
            AppLog.logDefault("MainActivity", "Ad free session");
            App.adFreeSession = true;
        } else App.adFreeSession = false;

        // Increment the session count
        Settings.getInstance().setSessionCount(count + 1);

    }

    /**
     * Setup {@link LocalBroadcastManager} for transmitting and receiving
     * data changes and playlist changes
     */
    private void registerReceivers() {

        //Refresh fragment on Song Deletion
        LocalBroadcastManager.getInstance(this).registerReceiver(libraryChangeReceiver, new IntentFilter("SONG_DELETED"));

        //Refresh fragment on Meta changes
        LocalBroadcastManager.getInstance(this).registerReceiver(libraryChangeReceiver, new IntentFilter("META_CHANGED"));

        //Refresh fragment on Song added to Playlist
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistChangeReceiver, new IntentFilter("ADD_TO_PLAYLIST"));
    }

    /**
     * Don't forget to unregister on Activity Destroy!
     */
    @Override
    protected void onDestroy() {
        // LocalBroadcastManager.unregisterReceiver drops every filter a receiver was registered
        // with, so one call per receiver undoes all three registrations made in registerReceivers.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(libraryChangeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistChangeReceiver);

        super.onDestroy();
    }

    /**
     * Load Ads
     */
    private void loadAds() {

        // Hide Ads initially. Show them from the ad listener callback
        setAdVisible(false);

        // Load Banner Ads
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner starts hidden; it only becomes visible inside the listener callback below.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Even after a successful load the banner stays hidden during an ad-free session,
                // because the flag is checked when the callback fires.
                if (!App.adFreeSession) setAdVisible(true);
            }
        });
    }

    /**
     * Configure Navigation Drawer
     * @param navigationView {@link NavigationView} present in Navigation Drawer
     */
    private void setupNavigationDrawer(NavigationView navigationView) {

        // Inflate the header view at runtime
        navigationView.inflateHeaderView(R.layout.nav_header_view);

        // The listener returns true so the item counts as handled.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(final MenuItem item) {

                        drawerLayout.closeDrawers();

                        // The menu action is not run at once but posted to run 300 ms later on the
                        // main thread; item is final so the Runnable can capture it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleMenuAction(item.getItemId());
                            }
                        }, 300);

                        return true;
                    }
                });
    }

    /**
     * Performs corresponding actions according to menu item clicked inside
     * Navigation Drawer
     *
     * @param item The menu item that was selected.
     */
    private void handleMenuAction(int item) {

        // Unknown ids fall through with no effect. The playlist item jumps to page 4, the same
        // index that refreshPlaylistFragment treats as the playlist tab.
        switch (item) {
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
            break;
            case R.id.rate_app:
                rateApp();
            break;
            case R.id.share:
                shareApp();
            break;
            case R.id.playlist:
                musicViewPager.setCurrentItem(4);
            break;
            case R.id.equalizer:
                Navigator.openEqualiser(this);
            break;
            case R.id.ringtone_cutter:
                startActivity(new Intent(this, RingdroidSongSelectActivity.class));
            break;

        }
    }


    /**
     * Share app using system's Share Chooser
     */
    private void shareApp() {

        // The package name is appended to the shareIntent string resource, so the resource text is
        // expected to end just before the id.
        AnalyticsEvents.logShare();

        // Construct share msg
        String shareMessage = getResources().getString(R.string.shareIntent);
        // The chooser lets the user pick the receiving app, and the message is sent as plain
        // EXTRA_TEXT.
        shareMessage += App.context.getPackageName();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(shareIntent, "Share to..."));
    }

    /**
     * Open the app's Play Store listing in another Activity.
     * <p/>
     * If device doesn't have Google Play installed, launch the Google Play website in browser.
     */
    private void rateApp() {

        // The market: URI is tried first; if no activity can handle it, ActivityNotFoundException
        // is caught and the same package id is opened as a Play Store web URL instead.
        AnalyticsEvents.logRating();

        String appPackageName = getApplicationInfo().packageName;

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    /**
     * Performs a permission check to see whether we have
     * {@link android.Manifest.permission#READ_EXTERNAL_STORAGE} access.
     */
    private void checkStoragePermission() {
        // Three cases: already granted goes straight to setupMainUi; a case needing a rationale
        // shows an indefinite snackbar whose OK button makes the request; anything else requests
        // the permission directly.
        if (PermissionHelper.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            setupMainUi();

        } else if (PermissionHelper.shouldShowRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Snackbar snackbar = Snackbar.make(musicViewPager,
                    "Beats will need to read external storage to display songs on your device.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PermissionHelper.requestPermission(MainActivity.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    permissionCallback);
                        }
                    });
            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            // Allows up to five lines so the long rationale text is not cut short.
            textView.setMaxLines(5);
            snackbar.show();

        } else
            PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionCallback);

    }


    /*********
     * Functions related to playback controls and screens
     ********/

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, because playback may have changed while another
        // activity was in front.
        updateNowPlayingCard();
    }

    /**
     * Play/Pause UI Toggle Button
     * Clicking on Button also triggers player to resume or pause.
     */
    @OnClick(R.id.play_pause)
    void playPause() {
        // The button is updated straight away after pause or resume. The pause and resume
        // broadcasts handled in playbackReceiver set the same state again later.
        if (PlayerQueue.getInstance().getPlaybackState() == PlayerQueue.PlaybackState.PLAYING) {
            PlaybackController.pause(this);
            updatePlayPauseButton(false);
        } else {
            PlaybackController.resume(this);
            updatePlayPauseButton(true);
        }
    }

    /**
     * Sets state of {@link #playPauseButton}
     */
    private void updatePlayPauseButton(boolean isPlaying) {

        // setPlayed stores the state and animateToggle animates the button to match it.
        playPauseButton.setPlayed(isPlaying);
        playPauseButton.animateToggle();

    }

    /**
     * Opens {@link NowPlayingActivity} from bottom Now Playing card
     */
    private void setupNowPlayingClick() {

        nowPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNowPlaying();
            }
        });
    }

    /**
     * Updates the {@link #nowPlaying} Card
     * Get currently playing song and update Title, Artist, Album Art
     * Update Play/Pause button state
     */
    private void updateNowPlayingCard() {

        // Don't show the Now Playing Card when no queue has been initialized
        if (PlayerQueue.getInstance().hasQueue()) {
            // The card is shown first and then bound; bindNowPlayingSong hides it again if the
            // queue has no current song.
            setNowPlayingVisible(true);
            updatePlayPauseButton(PlayerQueue.getInstance().getPlaybackState() == PlayerQueue.PlaybackState.PLAYING);
            bindNowPlayingSong(PlayerQueue.getInstance().getCurrentSong());
        } else setNowPlayingVisible(false);
    }

    /**
     * Update Title, Artist and Album Art of Song in the {@link #nowPlaying} Card
     */
    private void bindNowPlayingSong(Song song) {

        // A null song hides the whole card rather than showing empty text. Album art is loaded
        // from the URI that MediaUtils builds from song.albumId.
        if (song != null) {
            // Update Song Title
            nowPlayingTitle.setText(song.title);

            // Update Artist Name
            nowPlayingArtist.setText(song.artistName);

            // Load Album Art into ImageView
            AppUtils.loadImage(MediaUtils.getAlbumArtUri(song.albumId).toString(), nowPlayingArt);

        } else setNowPlayingVisible(false);
    }

    /**
     * Shows or hides now playing button based on playingQueue status
     *
     * @param visible Visibility of Button
     */
    private void setNowPlayingVisible(boolean visible) {

        nowPlaying.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {

        super.onStart();
        // One receiver is registered under three separate filters, and its onReceive switches on
        // the action to tell the events apart.
        createPlaybackReceiver();

        // Listen for Play event from Player controller
        LocalBroadcastManager.getInstance(this).
                registerReceiver(playbackReceiver, new IntentFilter("play"));

        // Listen to Pause event from Player controller
        LocalBroadcastManager.getInstance(this).
                registerReceiver(playbackReceiver, new IntentFilter("pause"));

        // Listen to Resume event from Player controller
        LocalBroadcastManager.getInstance(this).
                registerReceiver(playbackReceiver, new IntentFilter("resume"));
    }

    @Override
    protected void onStop() {
        // Unregistering once removes all three filters added in onStart.
        super.onStop();
        // Stop sending Intents when Activity is stopped
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackReceiver);
    }

    /**
     * Creates a  BroadcastReceiver to listen to callbacks from
     * {@link PlayerService}
     */
    private void createPlaybackReceiver() {

        playbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                switch (intent.getAction()) {
                    case "play":
                    // A play event may mean a new song, so the whole card is rebound. Pause and
                    // resume only flip the button.
                    updateNowPlayingCard();
                    break;
                    case "pause":
                    updatePlayPauseButton(false);
                    break;
                    case "resume":
                    updatePlayPauseButton(true);
                    break;
                }

            }
        };

    }

    /**
     * Set the {@link #musicViewPager} to the main layout
     */
    private void setupViewPager() {
        // The adapter holds the fragments that the refresh and action-mode methods later fetch
        // with getCachedFragment.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        musicViewPager.setAdapter(pagerAdapter);

        musicPagerHeader.setupWithViewPager(musicViewPager);

        // With tab indices 0 to 5 in use, a limit of 5 keeps every page alive however far the user
        // swipes. That way getCachedFragment can still find fragments that are not on screen.
        musicViewPager.setOffscreenPageLimit(5);

        // Change visibility of ShuffleFAB based upon fragment visible
        musicViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Swiping to another tab ends action mode, so a selection made on the songs tab cannot
            // carry over to another tab.
            @Override
            public void onPageSelected(int position) {

                // Exit from ActionMode if we have already entered inside it and swipe tabs
                if (inActionMode) exitActionMode();

                // Hide shuffleFAB on Playlists tab
                if (position == 4 || position == 5) shuffleFAB.hide();
                else shuffleFAB.show();

                // Re-running onPrepareOptionsMenu shows the sort_by item only while tab 0 is
                // current.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Open NowPlayingActivity from bottom Now Playing Card
     */
    @OnClick(R.id.now_playing)
    void openNowPlaying() {
        startActivity(new Intent(this, NowPlayingActivity.class));

    }

    /**
     * Play a random song from all songs
     */
    @OnClick(R.id.shuffle_fab)
    void shuffleAll() {

        // The song list is loaded and playback started in doInBackground, off the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                ArrayList<Song> songs = SongRepository.getAllSongs(App.context);

                // nextInt(size) returns an index from 0 to size minus one, so a library of 10
                // songs picks one of indices 0 to 9. An empty library starts nothing.
                if (songs.size() > 0) {
                    // Pick a random song from list
                    Song randomSong = songs.get(new Random().nextInt(songs.size()));
                    // Play shuffled song using PlaybackController
                    PlaybackController.playWithQueue(activityContext, songs, randomSong, AnalyticsEvents.Screen.MAIN);
                }

                return null;
            }
        }.execute();
    }

    /**********
     * Functions related to Menu Inflation and Actions
     **********/

    /**
     * Called whenever we call invalidateOptionsMenu()
     *
     * @param menu The options menu in which you place your items.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Outside action mode, sort_by is visible only on tab 0, the songs tab that
        // refreshSongsFragment reloads. In action mode the choice is left to the superclass.
        if (!inActionMode) {


            if (musicViewPager.getCurrentItem() == 0) {
                menu.findItem(R.id.sort_by).setVisible(true);
            } else {
                menu.findItem(R.id.sort_by).setVisible(false);
            }

        } else return super.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Show default toolbar Menu
        if (!inActionMode) {

            // The default menu comes with the primary toolbar colour and the menu icon.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_menu_white_18dp);
        }

        // Show ActionMode Toolbar Menu
        else {

            // In action mode the toolbar turns grey, and the back-arrow icon shows that Home will
            // leave action mode.
            getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_600));
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white_24dp);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Home leaves action mode when it is active; only otherwise does it act on the drawer
            // layout at the START gravity.
            case android.R.id.home:
                if (inActionMode) exitActionMode();
                else drawerLayout.openDrawer(GravityCompat.START);
            break;

            // Open Equalizer
            case R.id.equalizer:
                Navigator.openEqualiser(this);
            break;

            /*********
             * Default Toolbar Actions
             *********/

            //Open search Activity
            case R.id.search:
                startActivity(new Intent(this, SearchActivity.class));
            break;

            // Sort songs and refresh songs fragment according to preference
            case R.id.a_z:
                // The sort order is stored as a MediaStore column name, with " DESC" appended for
                // descending order. For example, z_a stores TITLE_KEY followed by " DESC". The
                // songs tab is then reloaded so the new order shows.
                prefs.setSongSortOrder(MediaStore.Audio.Media.TITLE_KEY);
                refreshSongsFragment();
            break;

            case R.id.z_a:
                prefs.setSongSortOrder(MediaStore.Audio.Media.TITLE_KEY + " DESC");
                refreshSongsFragment();
            break;

            case R.id.year:
                prefs.setSongSortOrder(MediaStore.Audio.Media.YEAR + " DESC");
                refreshSongsFragment();
            break;

            case R.id.artist:
                prefs.setSongSortOrder(MediaStore.Audio.Media.ARTIST);
                refreshSongsFragment();
            break;

            case R.id.album:
                prefs.setSongSortOrder(MediaStore.Audio.Media.ALBUM);
                refreshSongsFragment();
            break;

            case R.id.duration:
                prefs.setSongSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
                refreshSongsFragment();
            break;

            case R.id.date_added:
                prefs.setSongSortOrder(MediaStore.Audio.Media.DATE_ADDED + " DESC");
                refreshSongsFragment();
            break;

            /*********
             * ActionMode Menu Items
             * ActionMode Menu items get currently selected songs from Songs Fragment
             * ********/

            // Play selected songs from current Song Fragment
            case R.id.menu_action_play:

                // Each action-mode item copies the current selection into a new list first and
                // calls exitActionMode last, because exitActionMode clears the selection in the
                // songs fragment.
                PlaybackController.playAll(this, new ArrayList<>(getCurrentSongs()));
                AnalyticsEvents.logSongPlay(AnalyticsEvents.Screen.SONGS);
                exitActionMode();
            break;

            // Shuffle the selected songs current queue
            case R.id.menu_action_shuffle:

                // One song chosen at random from the selection starts playback, with the whole
                // selection as the queue. An empty selection starts nothing but still leaves
                // action mode.
                ArrayList<Song> songs = new ArrayList<>(getCurrentSongs());
                if (!songs.isEmpty()) {
                    Song randomSong = songs.get(new Random().nextInt(songs.size()));
                    PlaybackController.playWithQueue(this, songs, randomSong, AnalyticsEvents.Screen.SONGS);
                }
                exitActionMode();
            break;

            // Add selected songs to queue
            case R.id.menu_action_add_queue:

                // appendAll adds the selection to the end of the queue, while insertAllNext below
                // places it right after the current song.
                ArrayList<Song> songsQueue = new ArrayList<>(getCurrentSongs());
                PlayerQueue.getInstance().appendAll(songsQueue);

                AnalyticsEvents.logAddToQueue(AnalyticsEvents.Screen.SONGS);
                exitActionMode();
            break;

            //Add selected songs to play next in current queue
            case R.id.menu_action_play_next:
                ArrayList<Song> songsPlayNext = new ArrayList<>(getCurrentSongs());
                PlayerQueue.getInstance().insertAllNext(songsPlayNext);

                AnalyticsEvents.logPlayNext(AnalyticsEvents.Screen.SONGS);
                exitActionMode();
            break;

            // Open an AddToPlaylist Dialog with current selected song
            case R.id.menu_action_add_playlist:

                ArrayList<Song> songsPlaylist = new ArrayList<>(getCurrentSongs());
                if (!songsPlaylist.isEmpty()) {
                    // The ids are kept in selection order; three selected songs give a long array
                    // of length 3. Nothing is shown when the selection is empty.
                    long[] ids = new long[songsPlaylist.size()];
                    for (int i = 0; i < songsPlaylist.size(); i++) {
                        ids[i] = songsPlaylist.get(i).id;
                    }
                    AddToPlaylistDialog.newInstance(ids).show(getSupportFragmentManager(), "ADD_PLAYLIST");
                }
                exitActionMode();
            break;


        }
        // Every item, handled or not, is also passed to the superclass, and its result is what
        // gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When action mode is on, the first Back press only leaves it.
        if (inActionMode) {
            exitActionMode();
        } else super.onBackPressed();
    }

    /**
     * Forward permission results to
     * {@link PermissionHelper#handleRequestResult(int, String[], int[])}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results go only to PermissionHelper; the superclass is not called.
        PermissionHelper.handleRequestResult(requestCode, permissions, grantResults);
    }


    /******
     * Action mode related stuff
     ******/
    public void exitActionMode() {

        // Clearing the flag and invalidating the menu brings back the default menu and colour, and
        // the title goes back to the library name.
        inActionMode = false;
        invalidateOptionsMenu();
        setTitle(getString(R.string.music_library));

        // The selection lives in the songs fragment at tab 0. It is cleared only if that fragment
        // has been created and is a SongsFragment.
        Fragment fragment = pagerAdapter.getCachedFragment(0);
        if (fragment != null && fragment instanceof SongsFragment)
            ((SongsFragment) fragment).clearSelection();
    }

    /**
     * Get currently selected songs from {@link SongsFragment}
     */
    public ArrayList<Song> getCurrentSongs() {
        // Returns null when tab 0 has no cached SongsFragment.
        Fragment fragment = pagerAdapter.getCachedFragment(0);
        if (fragment != null && fragment instanceof SongsFragment) {
            return ((SongsFragment) fragment).getSelectedSongs();
        } else return null;
    }

    /**
     * Invalidating the menu makes onCreateOptionsMenu inflate the action-mode menu.
     */
    public void enterActionMode() {
        inActionMode = true;
        invalidateOptionsMenu();
    }

    public boolean isInActionMode() {
        return inActionMode;
    }

    /**
     * The string passed in is shown as the title unchanged, replacing the library title until
     * exitActionMode restores it.
     */
    public void setActionTitle(String numSelected) {
        setTitle(numSelected);
    }

    /**************
     * Fragment Refresh methods. They make the cached Fragment listen to
     * changes made affecting it's data
     ************/
    public void refreshPlaylistFragment() {
        /**
         * Refresh Playlist fragment when a song is added to a playlist
         */
        if (pagerAdapter != null) {
            // A tab that has not been created yet returns null and is skipped. Only fragments that
            // implement ActionListener are told to reload.
            Fragment fragment = pagerAdapter.getCachedFragment(4);
            if (fragment != null && fragment instanceof ActionListener) {
                ((ActionListener) fragment).onAction();
            }
        }
    }

    public void refreshAllFragments() {
        /**
         * This is also called when a song is deleted or metadata is changed.
         * libraryChangeReceiver Receiver listens to RefreshBroadcasts and
         * calls this
         */
            for(int i = 0; i< 6; i++) {
                // Covers tab indices 0 to 5 and calls onAction on each cached ActionListener
                // fragment.
                Fragment fragment = pagerAdapter.getCachedFragment(i);
                if (fragment != null && fragment instanceof ActionListener) {
                    ((ActionListener) fragment).onAction();
                }
            }
    }

    public void refreshSongsFragment() {
        if (pagerAdapter != null) {
            // Only tab 0 is reloaded, since the sort order only affects the songs list.
            Fragment fragment = pagerAdapter.getCachedFragment(0);
            if (fragment != null && fragment instanceof ActionListener) {
                ((ActionListener) fragment).onAction();
            }
        }
    }

    /**
     * Hide or show the {@link #adView}
     *
     * @param adVisible true to show and false to hide.
     */
    private void setAdVisible(boolean adVisible) {
        // The null check makes this a no-op when there is no bound adView.
        if (adView != null) adView.setVisibility(adVisible ? View.VISIBLE : View.GONE);
    }



}
