/*
 * Checks what MainActivity's library tabs list and what their rows open, using songs added through
 * Host. Several steps swap the AsyncTask executor for a list, so background loads run only when
 * the test drains that list. Rows read before those results reach the lists still show the old
 * data, and the tests check that taps and menus act on that shown data. They cover the songs tab's
 * sort menu and stored sort order, the album, genre, artist and folder tabs including a detach and
 * attach, and the smart and user playlists with their artwork address.
 */
package com.pelnotra.tune.ui.fragment;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotra.tune.R;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.dataloaders.SongRepository;
import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.model.Artist;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.stats.PlayCounter;
import com.pelnotra.tune.stats.StatsTracker;
import com.pelnotra.tune.ui.activity.ExtendedSongListActivity;
import com.pelnotra.tune.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelnotra.tune.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {

    private Application app;

    @Before
    public void setUp() {
        app = start();
    }

    @Test
    public void songsTabListsMusicInTheStoredOrderAndEachSortItemReordersIt() {
        // The year and date_added differ for each song, and the durations are 300, 100 and 200
        // seconds, so each sort below gives its own order.
        Host.updateSong(Host.addSong("Anchor", "Bell", "Cedar", "x", 300000), "year", 2005, "date_added", 1000);
        Host.updateSong(Host.addSong("Blue Hour", "Cole", "Amber", "x", 100000), "year", 2010, "date_added", 2000);
        Host.updateSong(Host.addSong("Cold Sun", "Aria", "Birch", "x", 200000), "year", 1999, "date_added", 3000);
        // A media row with is_music 0 stays out of the songs tab, which lists only three titles.
        Host.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title", "Alarm", "is_music", 0);
        // Stored before the activity starts, so the first list follows duration DESC: 300000,
        // 200000 and 100000 ms give Anchor, Cold Sun, Blue Hour.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("song_sort_order", "duration DESC").commit();

        MainActivity activity = main();
        assertEquals(Arrays.asList("Anchor", "Cold Sun", "Blue Hour"),
                texts(list(activity, SongsFragment.class, R.id.rv_songs), R.id.song_title));

        // Each row holds a menu item id, the value it stores under song_sort_order, and the three
        // titles expected. For example, year DESC sorts 2010, 2005, 1999 into Blue Hour, Anchor,
        // Cold Sun, and artist sorts Aria, Bell, Cole into Cold Sun, Anchor, Blue Hour.
        Object[][] sorts = {
                {R.id.z_a, "title_key DESC", "Cold Sun", "Blue Hour", "Anchor"},
                {R.id.year, "year DESC", "Blue Hour", "Anchor", "Cold Sun"},
                {R.id.artist, "artist", "Cold Sun", "Anchor", "Blue Hour"},
                {R.id.album, "album", "Blue Hour", "Cold Sun", "Anchor"},
                {R.id.duration, "duration DESC", "Anchor", "Cold Sun", "Blue Hour"},
                {R.id.date_added, "date_added DESC", "Cold Sun", "Blue Hour", "Anchor"},
                {R.id.a_z, "title_key", "Anchor", "Blue Hour", "Cold Sun"}};
        List<Runnable> background = new ArrayList<>();
        // From here on, background tasks are collected instead of run, so the test decides when a
        // reload does its work.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        for (Object[] sort : sorts) {
            shadowOf(activity).clickMenuItem((Integer) sort[0]);
            // Stored before any background task, the reload's among them, has run.
            assertEquals(sort[1], PreferenceManager.getDefaultSharedPreferences(app).getString("song_sort_order", null));
            // Drains in submission order; tasks queued while another runs are also taken, because
            // the loop checks the list again.
            while (!background.isEmpty()) {
                background.remove(0).run();
            }
            idle();
            assertEquals(Arrays.asList(sort).subList(2, 5),
                    texts(list(activity, SongsFragment.class, R.id.rv_songs), R.id.song_title));
        }

        // While a reload runs, a tap and a menu opened before it act on the song their row shows.
        RecyclerView songs = list(activity, SongsFragment.class, R.id.rv_songs);
        // Opened while the order is a_z, so this menu belongs to Anchor at row 0.
        PopupMenu anchorMenu = menu(songs, 0, R.id.popup_menu);
        shadowOf(activity).clickMenuItem(R.id.z_a);
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        // The reload's work has run, but the rows still show a_z, where row 2 is Cold Sun; under
        // z_a it would be Anchor.
        row(songs, 2).performClick();
        Host.runStartedServices();
        assertEquals("Cold Sun", PlayerQueue.getInstance().getCurrentSong().title);
        // The menu opened before the reload still plays Anchor.
        pick(anchorMenu, R.id.popup_song_play);
        Host.runStartedServices();
        assertEquals("Anchor", PlayerQueue.getInstance().getCurrentSong().title);
    }

    @Test
    public void albumsGenresArtistsAndFoldersTabs() {
        long a = Host.addSong("Anchor", "Mira", "Rain", "north", 1000);
        long b = Host.addSong("Blue Hour", "Mira", "Harbour", "south", 1000);
        long c = Host.addSong("Cold Sun", "Mira", "Rain", "north", 1000);
        Host.addSong("Dawn", "Otto", "Tide", "north", 1000);
        long rock = Host.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "name", "Rock");
        long jazz = Host.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "name", "Jazz");
        Host.insert(MediaStore.Audio.Genres.Members.getContentUri("external", rock), "audio_id", a);
        Host.insert(MediaStore.Audio.Genres.Members.getContentUri("external", rock), "audio_id", c);
        Host.insert(MediaStore.Audio.Genres.Members.getContentUri("external", jazz), "audio_id", b);
        MainActivity activity = main();

        RecyclerView albums = list(activity, AlbumsFragment.class, R.id.recyclerView);
        // Rain has two songs but only one row, and albums sort by name.
        assertEquals(Arrays.asList("Harbour", "Rain", "Tide"), texts(albums, R.id.tv_album_name));
        assertEquals(Arrays.asList("Mira", "Mira", "Otto"), texts(albums, R.id.tv_albumn_artist));
        RecyclerView genres = list(activity, GenresFragment.class, R.id.rv_songs);
        assertEquals(Arrays.asList("Jazz", "Rock"), texts(genres, R.id.genre_title));
        // Jazz has Blue Hour, and Rock has Anchor and Cold Sun.
        assertEquals(Arrays.asList("1 songs", "2 songs"), texts(genres, R.id.genre_count));
        RecyclerView artists = list(activity, ArtistFragment.class, R.id.recyclerView);
        assertEquals(Arrays.asList("Mira", "Otto"), texts(artists, R.id.tv_album_name));
        // Mira has Rain and Harbour across three songs, and Otto has Tide.
        assertEquals(Arrays.asList("2 albums | 3 songs", "1 albums | 1 songs"), texts(artists, R.id.tv_albumn_artist));

        RecyclerView folders = list(activity, FolderFragment.class, R.id.rv_songs);
        // Folder rows show full paths under the app's external files directory, one row per
        // folder.
        File music = new File(app.getExternalFilesDir(null), "Music");
        assertEquals(Arrays.asList(new File(music, "north").getPath(), new File(music, "south").getPath()),
                texts(folders, R.id.folder_name));
        row(folders, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExtendedSongListActivity.class.getName(), intent.getComponent().getClassName());
        // The started list is titled with the folder's name alone, not its path.
        assertEquals("north", intent.getStringExtra("title"));
        List<Song> songs = intent.getParcelableArrayListExtra("songs");
        assertEquals(Arrays.asList("Anchor", "Cold Sun", "Dawn"),
                Arrays.asList(songs.get(0).title, songs.get(1).title, songs.get(2).title));
        // Only the three songs in north are passed.
        assertEquals(3, songs.size());

        // A view made again for the same fragment, as on a return from the back stack, gets the
        // fragment's list back.
        FragmentManager manager = activity.getSupportFragmentManager();
        // Each tab is detached and attached again with commitNow, so its view is made again at
        // once.
        for (Fragment tab : new ArrayList<>(manager.getFragments())) {
            manager.beginTransaction().detach(tab).commitNow();
            manager.beginTransaction().attach(tab).commitNow();
        }
        idle();
        // Four songs, since Able has not been added yet.
        assertEquals(4, list(activity, SongsFragment.class, R.id.rv_songs).getAdapter().getItemCount());
        assertEquals(Arrays.asList("Harbour", "Rain", "Tide"),
                texts(list(activity, AlbumsFragment.class, R.id.recyclerView), R.id.tv_album_name));
        assertEquals(Arrays.asList("Jazz", "Rock"), texts(list(activity, GenresFragment.class, R.id.rv_songs), R.id.genre_title));
        assertEquals(Arrays.asList("Mira", "Otto"),
                texts(list(activity, ArtistFragment.class, R.id.recyclerView), R.id.tv_album_name));

        // During a reload that adds a first row to these tabs, a tap opens what its row shows.
        Host.addSong("Able", "Abe", "Alpha", "west", 1000);
        // Able's album Alpha and artist Abe sort ahead of Harbour and Mira, so the reload gives
        // these tabs a new first row.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Starts reloads whose background work lands in the list and is then drained, with no idle
        // before the taps.
        activity.refreshAllFragments();
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        // The expected names are those the first rows showed before the reload.
        Object[][] taps = {{AlbumsFragment.class, R.id.recyclerView, "Harbour"},
                {ArtistFragment.class, R.id.recyclerView, "Mira"}, {FolderFragment.class, R.id.rv_songs, "north"}};
        for (Object[] tap : taps) {
            row(list(activity, (Class<? extends Fragment>) tap[0], (Integer) tap[1]), 0).performClick();
            intent = shadowOf(activity).getNextStartedActivity();
            // Album and folder intents carry a "title" string, and the artist intent carries an
            // Artist parcel.
            assertEquals(tap[2], intent.hasExtra("title") ? intent.getStringExtra("title")
                    : ((Artist) intent.getParcelableExtra("artist")).name);
        }
    }

    @Test
    public void playlistsTabShowsSmartPlaylistsThenUserPlaylists() {
        long a = Host.addSong("Anchor", "Mira", "Rain", "x", 1000);
        long b = Host.addSong("Blue Hour", "Mira", "Harbour", "x", 1000);
        long c = Host.addSong("Cold Sun", "Otto", "Tide", "x", 1000);
        // a and b get one play count each, and c gets one recorded play; this fills Top tracks and
        // Recently played.
        PlayCounter.getInstance(app).increment(b);
        PlayCounter.getInstance(app).increment(a);
        StatsTracker.getInstance(app).recordPlay(c);
        long road = Host.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name", "Road");
        // Empty gets no members.
        Host.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name", "Empty");
        // Road holds Cold Sun at play_order 0 and Anchor at play_order 1.
        Host.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", road), "audio_id", c, "play_order", 0);
        Host.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", road), "audio_id", a, "play_order", 1);
        MainActivity activity = main();

        // Paused, the image loader keeps each view's address until the test reads it.
        ImageLoader.getInstance().pause();
        RecyclerView playlists = list(activity, PlaylistsFragment.class, R.id.rv_playlists);
        idle();
        // The three smart playlists come first, then user playlists by name: Empty comes before
        // Road although it was inserted later.
        assertEquals(Arrays.asList("Recently added", "Top tracks", "Recently played", "Empty", "Road"),
                texts(playlists, R.id.playlist_tv));
        // Recently added counts all three songs, Top tracks the two counted, and Recently played
        // the one recorded.
        assertEquals(Arrays.asList("3 Songs", "2 Songs", "1 Songs", "0 Songs", "2 Songs"),
                texts(playlists, R.id.playlist_count_tv));
        // Row 4 is Road.
        ImageView art = row(playlists, 4).findViewById(R.id.playlist_song_iv);
        String address = ImageLoader.getInstance().getLoadingUriForView(art);
        // Resumed once the address has been read.
        ImageLoader.getInstance().resume();
        // Album id of Cold Sun, the song at Road's play_order 0.
        long tide = SongRepository.toSongs(new long[]{c}).get(0).albumId;
        // The address is passed as the failure message, so a mismatch shows what was loaded.
        assertTrue(address, address.startsWith("content://media/external/audio/albumart/" + tide + "_"));
    }
}
