/*
 * Shows one artist, read from the launching Intent's "artist" extra, with a header image, three
 * tabs in a ViewPager and a toolbar menu that shuffles or enqueues the artist's songs. onCreate
 * binds the views and then starts three things: an ad load, a background task that replaces the
 * songs field, and a Last.fm info request that fills lastFmArtist and the header image. getArtist
 * and getLastFmArtist expose these fields; lastFmArtist stays null until the request succeeds. The
 * menu actions read songs when tapped, so until the background load has replaced the empty
 * starting list they do nothing.
 */
package com.pelnotra.tune.ui.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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
import com.pelnotra.tune.dataloaders.ArtistSongLoader;
import com.pelnotra.tune.analytics.AnalyticsEvents;
import com.pelnotra.tune.analytics.AppUtils;
import com.pelnotra.tune.analytics.ToastHelper;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.lastfmapi.LastFmClient;
import com.pelnotra.tune.lastfmapi.callbacks.ArtistCallback;
import com.pelnotra.tune.lastfmapi.models.ArtistInfoRequest;
import com.pelnotra.tune.lastfmapi.models.LastFmArtist;
import com.pelnotra.tune.model.Artist;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.AppBaseActivity;
import com.pelnotra.tune.ui.fragment.ArtistAlbumsFragment;
import com.pelnotra.tune.ui.fragment.ArtistDetailsFragment;
import com.pelnotra.tune.ui.fragment.ArtistSongsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ArtistInnerActivity extends AppBaseActivity {

    @BindView(R.id.tool_bar)
    Toolbar toolbar;
    @BindView(R.id.artist_img)
    ImageView artistImg;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.adView)
    NativeExpressAdView adView;
    private Artist artist;
    private LastFmArtist lastFmArtist;
    private ArrayList<Song> songs;

    /**
     * Window flags are set before super.onCreate so the content draws under the status bar, which
     * is made transparent on Lollipop and later. ButterKnife.bind must run before setupAds,
     * setupViewPager and setupToolbar, because those use the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppUtils.isAtLeastJellyBean()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (AppUtils.isAtLeastLollipop()) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_inner);
        ButterKnife.bind(this);
        setupAds();
        // The "artist" extra is required: the loader, loadLastFmArtist and setupToolbar all
        // dereference artist, so they must run after this line.
        artist = getIntent().getParcelableExtra("artist");
        songs = new ArrayList<>();
        new ArtistSongsLoader().execute();
        loadLastFmArtist();
        setupViewPager(viewPager);
        setupToolbar();
        tabs.setupWithViewPager(viewPager);
    }

    /**
     * The ad view stays GONE until onAdLoaded reports a filled ad, so a failed or empty load
     * leaves no blank space.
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

    public Artist getArtist() {
        return artist;
    }

    public LastFmArtist getLastFmArtist() {
        return lastFmArtist;
    }

    /**
     * The callback drops a null artist or a null image list. It touches the fields and views only
     * while isActivityAlive holds, so a response that arrives after the activity has gone is
     * ignored. On failure nothing changes and the header keeps whatever it showed.
     */
    private void loadLastFmArtist() {
        LastFmClient apiClient = LastFmClient.getInstance(this);
        ArtistInfoRequest request = new ArtistInfoRequest(artist.name);
        apiClient.getArtistInfo(request, new ArtistCallback() {
            @Override
            public void onArtistInfoLoaded(LastFmArtist artist) {
                if (artist == null || artist.images == null) return;
                if (isActivityAlive()) {
                    lastFmArtist = artist;
                    // Index 3 is the fourth entry in the image list. With fewer entries the
                    // placeholder stays.
                    if (artist.images.size() > 3) {
                        AppUtils.loadImageWithPlaceholder(artist.images.get(3).url, artistImg, R.mipmap.no_image_placeholder);
                    }
                }
            }

            @Override
            public void onArtistInfoFailed() {

            }
        });
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        setTitle(artist.name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Tab positions follow the order of the addFragment calls: songs at 0, albums at 1, details at
     * 2. The tab titles share those indices.
     */
    private void setupViewPager(ViewPager viewPager) {
        ArtistFragmentAdapter adapter = new ArtistFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new ArtistSongsFragment(), getString(R.string.songs));
        adapter.addFragment(new ArtistAlbumsFragment(), getString(R.string.albums));
        adapter.addFragment(new ArtistDetailsFragment(), getString(R.string.details));
        viewPager.setAdapter(adapter);
    }

    /**
     * Each icon is mutated before it is tinted white, so the color filter changes only this
     * drawable's own state and not the state it shares with other uses of the same resource.
     */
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
     * Shuffle picks a random starting song and passes the whole list as the queue. With 12 songs,
     * nextInt(12) gives an index from 0 to 11. Every branch, home included, still returns super's
     * result.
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
                    PlaybackController.playWithQueue(this, songs, song, AnalyticsEvents.Screen.ARTIST);
                }
                break;
            case R.id.add_to_queue:
                if (songs.size() > 0) {
                    PlaybackController.enqueue(this, songs);
                    ToastHelper.showToast(this, ToastHelper.ToastMessage.ADD_TO_QUEUE);
                    AnalyticsEvents.logAddToQueue(AnalyticsEvents.Screen.ARTIST);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setAdVisible(boolean visible) {
        adView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps fragments and titles in parallel lists, so index i of each describes tab i. getCount
     * counts only the fragments, so every addFragment call must add exactly one of each.
     */
    static class ArtistFragmentAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ArtistFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Replaces songs with the artist's songs, looked up by artist.id, on a worker thread. The
     * "Executed" result is unused and there is no onPostExecute, so no view is refreshed when the
     * load ends.
     */
    private class ArtistSongsLoader extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            songs = ArtistSongLoader.getSongsForArtist(App.context, artist.id);
            return "Executed";
        }

    }


}
