/*
 * Lists every song on the device so the user can pick one to open in the ringtone editor. onCreate
 * binds the views, hides the ad until one loads, sets up the toolbar with an up button, attaches
 * the fast scroller to the list and starts LoadSongsTask. The task reads the songs and builds the
 * adapter on a background thread, then sets that adapter on the list from onPostExecute on the
 * main thread. Tapping a row passes the song's file path to Navigator.
 */
package com.pelnotra.tune.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.pelnotra.tune.App;
import com.pelnotra.tune.R;
import com.pelnotra.tune.dataloaders.SongRepository;
import com.pelnotra.tune.analytics.AppUtils;
import com.pelnotra.tune.analytics.MediaUtils;
import com.pelnotra.tune.analytics.Navigator;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.AppBaseActivity;
import com.pelnotra.tune.widgets.FastScroller;
import com.pelnotra.tune.widgets.MusicVisualizer;
import com.pelnotra.tune.widgets.SectionNameProvider;

import java.util.ArrayList;
import java.util.List;

public class RingdroidSongSelectActivity extends AppBaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.fast_scroller)
    FastScroller fastScroller;
    @BindView(R.id.adView)
    NativeExpressAdView adView;

    private SongAdapter songAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_song_select);
        // Must follow setContentView so the annotated views exist. initAds and setSupportActionBar
        // below depend on the fields this fills.
        ButterKnife.bind(this);
        initAds();
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.select_song));
        // getSupportActionBar() is used only after setSupportActionBar(toolbar), which is what
        // gives it a bar to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fastScroller.setRecyclerView(recyclerView);
        // The argument must be a String[]: doInBackground casts its params to String[], so calling
        // execute() with no arguments would pass an Object[] and fail that cast.
        new LoadSongsTask().execute(new String[0]);
    }

    private void initAds() {
        // The ad view stays hidden until the listener callback makes it visible.
        setAdVisible(false);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                setAdVisible(true);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button. The super result is still returned
        // for every item, the home item included.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden ad takes no layout space.
     */
    private void setAdVisible(boolean isAdVisible){

        adView.setVisibility(isAdVisible? View.VISIBLE:View.GONE);

    }
    /**
     * A raw AsyncTask: its params and result are plain Objects, and the overrides below cast them
     * to String[] and String.
     */
    private class LoadSongsTask extends AsyncTask {

        protected String loadSongs(String... params) {
            // Runs on the background thread through doInBackground. The adapter is built here as
            // well, but it is only attached to the list in onPostExecute.
            ArrayList<Song> songs = SongRepository.getAllSongs(App.context);
            songAdapter = new SongAdapter(RingdroidSongSelectActivity.this, songs);
            // The returned string is only handed on to onPostExecute; showAdapter does not read
            // it.
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object result) {
            showAdapter((String) result);
        }

        @Override
        protected void onPreExecute() {
        }

        protected void showAdapter(String result) {
            // Runs on the main thread. Until this point the list has no adapter and shows nothing.
            recyclerView.setAdapter(songAdapter);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadSongs((String[]) params);
        }
    }

    /**
     * Static, so it holds no reference to the activity; the context passed in is kept only for
     * opening the editor on a tap. It also provides the fast scroller's section labels.
     */
    static class SongAdapter extends RecyclerView.Adapter implements SectionNameProvider {
        private List<Song> songs;
        private Context context;

        public SongAdapter(final Context context, final List<Song> songs) {
            this.songs = songs;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public SongViewHolder inflateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, null);
            return new SongViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindSong((SongViewHolder) viewHolder, position);
        }

        /**
         * The row layout is shared with other lists. Here the popup menu and the visualizer are
         * hidden, since this screen only picks a song.
         */
        public void bindSong(final SongViewHolder holder, final int position) {
            final Song song = songs.get(position);
            holder.titleText.setText(song.title);
            holder.artistText.setText(song.artistName);
            // The album art is loaded from a URI derived from the song's albumId, so songs from
            // the same album share one image.
            AppUtils.loadImage(MediaUtils.getAlbumArtUri(song.albumId).toString(), holder.albumArt);
            holder.popupMenu.setVisibility(View.GONE);
            holder.visualizer.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            // A null song list counts as empty, so the list shows no rows instead of failing.
            return songs != null ? songs.size() : 0;
        }

        @Override
        public String getSectionName(int position) {
            // The fast-scroller label is the first character of the title, e.g. "Yellow" gives
            // "Y". An empty title gives an empty label.
            String title = songs.get(position).title;
            return title.isEmpty() ? title : title.substring(0, 1);
        }

        public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


            protected TextView titleText;
            protected TextView artistText;
            protected ImageView albumArt;
            protected ImageView popupMenu;
            private MusicVisualizer visualizer;

            public SongViewHolder(final View view) {
                super(view);
                titleText = view.findViewById(R.id.song_title);
                artistText = view.findViewById(R.id.song_artist);
                albumArt = view.findViewById(R.id.albumArt);
                popupMenu = view.findViewById(R.id.popup_menu);
                visualizer = view.findViewById(R.id.visualizer);
                // The holder itself is the row's click listener, so a tap anywhere on the row
                // triggers onClick.
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position comes from getAdapterPosition() on this holder. A tap opens the
                // ringtone editor on the song's file through Navigator.
                final Song song = songs.get(getAdapterPosition());
                Navigator.openRingdroidEditor(context, song.path);
            }
        }
    }
}
