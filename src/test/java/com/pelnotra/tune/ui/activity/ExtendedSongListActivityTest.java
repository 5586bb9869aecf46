/*
 * Opens ExtendedSongListActivity from the album, genre, folder and playlist tabs of the main
 * screen, and checks its title and the song titles it lists. setUp stores two Mira Solen songs on
 * album Rain in folder north, and one Otto song on Harbour in folder south. Tests add genre and
 * playlist rows or play data through Host, PlayCounter and StatsTracker before the main screen
 * loads. The first test also drives playback from the list and the menu, then edits and deletes a
 * media row to check that the list reloads on broadcasts.
 */
package com.pelnotra.tune.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotra.tune.R;
import com.pelnotra.tune.analytics.LocalBroadcaster;
import com.pelnotra.tune.analytics.MediaUtils;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.stats.PlayCounter;
import com.pelnotra.tune.stats.StatsTracker;
import com.pelnotra.tune.ui.fragment.AlbumsFragment;
import com.pelnotra.tune.ui.fragment.FolderFragment;
import com.pelnotra.tune.ui.fragment.GenresFragment;
import com.pelnotra.tune.ui.fragment.PlaylistsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.pelnotra.tune.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExtendedSongListActivityTest {

    private Application app;
    /**
     * Ids from Host.addSong, used for genre and playlist members, play stats and queue checks.
     */
    private long anchor, blueHour, coldSun;

    @Before
    public void setUp() {
        app = start();
        anchor = Host.addSong("Anchor", "Mira Solen", "Rain", "north", 1000);
        blueHour = Host.addSong("Blue Hour", "Mira Solen", "Rain", "north", 1000);
        coldSun = Host.addSong("Cold Sun", "Otto", "Harbour", "south", 1000);
    }

    @Test
    public void albumRowOpensItsSongsThatPlayQueueShuffleAndReload() {
        MainActivity main = main();
        // Albums are listed Harbour then Rain, so row 1 is Rain.
        row(list(main, AlbumsFragment.class, R.id.recyclerView), 1).performClick();
        ExtendedSongListActivity screen = open(main, ExtendedSongListActivity.class);
        assertEquals("Rain", screen.getTitle().toString());
        assertEquals(Arrays.asList("Anchor", "Blue Hour"), titles(screen));
        // The album id travels in the intent's "id" extra and keys the album art URI.
        long albumId = screen.getIntent().getLongExtra("id", 0);
        // The loader's key adds "_" and a size after the URI, so only the prefix is compared.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) screen.findViewById(R.id.song_img))
                .startsWith(MediaUtils.getAlbumArtUri(albumId) + "_"));

        // Row 1 is Blue Hour; its id becomes current once the started service runs.
        row((RecyclerView) screen.findViewById(R.id.rv_songs), 1).performClick();
        Host.runStartedServices();
        PlayerQueue queue = PlayerQueue.getInstance();
        assertEquals(blueHour, queue.getCurrentSong().id);

        shadowOf(screen).clickMenuItem(R.id.add_to_queue);
        // Adding to the queue keeps what the tap queued, so the count is 3 rather than the album's
        // 2, with Anchor at index 1.
        assertEquals(3, queue.size());
        assertEquals(anchor, queue.getQueue().get(1).id);
        shadowOf(screen).clickMenuItem(R.id.shuffle);
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Host.runStartedServices();
        // After shuffle the queue holds the album's 2 songs; the order is random, so only the
        // album of the current song is checked.
        assertEquals(2, queue.size());
        assertEquals("Rain", queue.getCurrentSong().album);

        ContentValues title = new ContentValues();
        title.put(MediaStore.Audio.Media.TITLE, "Anchor Song");
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, anchor);
        app.getContentResolver().update(uri, title, null, null);
        // The broadcast makes the screen reload, and idling lets the new rows reach the list;
        // "Anchor Song" still sorts before "Blue Hour".
        LocalBroadcaster.broadcastMetaChanged();
        idle();
        assertEquals(Arrays.asList("Anchor Song", "Blue Hour"), titles(screen));
        app.getContentResolver().delete(uri, null, null);
        // The reload runs at once; its result reaches the list with the next idle, so the old
        // rows still take taps.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("SONG_DELETED"));
        // Clearing the queue means the next current song can only come from the tap on the stale
        // row.
        queue.clear();
        // Row 1 of the stale list is still Blue Hour, which the tap plays.
        row((RecyclerView) screen.findViewById(R.id.rv_songs), 1).performClick();
        Host.runStartedServices();
        assertEquals(blueHour, queue.getCurrentSong().id);
        // After the reload only Blue Hour remains, because Anchor's row was deleted.
        assertEquals(Arrays.asList("Blue Hour"), titles(screen));
    }

    @Test
    public void genreFolderAndUserPlaylistRowsOpenTheirSongs() {
        long rock = Host.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "name", "Rock");
        Host.insert(MediaStore.Audio.Genres.Members.getContentUri("external", rock), "audio_id", coldSun);
        // Cold Sun joins Rock before Anchor, yet the genre lists Anchor first, so genre songs are
        // sorted by title.
        Host.insert(MediaStore.Audio.Genres.Members.getContentUri("external", rock), "audio_id", anchor);
        long trip = Host.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name", "Trip");
        // play_order 1 and 2 put Cold Sun before Anchor in Trip, and the playlist screen keeps
        // that order instead of sorting by title.
        Host.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", trip), "audio_id", coldSun, "play_order", 1);
        Host.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", trip), "audio_id", anchor, "play_order", 2);
        MainActivity main = main();

        row(list(main, GenresFragment.class, R.id.rv_songs), 0).performClick();
        ExtendedSongListActivity genre = open(main, ExtendedSongListActivity.class);
        assertEquals("Rock", genre.getTitle().toString());
        assertEquals(Arrays.asList("Anchor", "Cold Sun"), titles(genre));

        // Folders are north then south, so row 1 is south, which holds only Otto's song.
        row(list(main, FolderFragment.class, R.id.rv_songs), 1).performClick();
        ExtendedSongListActivity folder = open(main, ExtendedSongListActivity.class);
        assertEquals("south", folder.getTitle().toString());
        assertEquals(Arrays.asList("Cold Sun"), titles(folder));

        // Rows 0 to 2 are the smart playlists checked in the next test, so Trip is row 3.
        row(list(main, PlaylistsFragment.class, R.id.rv_playlists), 3).performClick();
        ExtendedSongListActivity playlist = open(main, ExtendedSongListActivity.class);
        assertEquals("Trip", playlist.getTitle().toString());
        assertEquals(Arrays.asList("Cold Sun", "Anchor"), titles(playlist));
    }

    @Test
    public void smartPlaylistRowsOpenRecentlyAddedTopTracksAndRecentlyPlayed() {
        // date_added values of 3000, 2000 and 1000 order Recently added newest first: Anchor, Cold
        // Sun, Blue Hour.
        Host.updateSong(anchor, "date_added", 3000);
        Host.updateSong(blueHour, "date_added", 1000);
        Host.updateSong(coldSun, "date_added", 2000);
        // Play counts end up as Cold Sun 2, Blue Hour 1 and Anchor 0, so Top tracks lists Cold Sun
        // then Blue Hour and leaves Anchor out.
        PlayCounter.getInstance(app).increment(blueHour);
        PlayCounter.getInstance(app).increment(coldSun);
        PlayCounter.getInstance(app).increment(coldSun);
        // Anchor is recorded last, so Recently played starts with it, then Cold Sun; Blue Hour is
        // never recorded and does not appear.
        StatsTracker.getInstance(app).recordPlay(coldSun);
        StatsTracker.getInstance(app).recordPlay(anchor);
        MainActivity main = main();
        RecyclerView playlists = list(main, PlaylistsFragment.class, R.id.rv_playlists);

        Object[][] rows = {
                {"Recently added", Arrays.asList("Anchor", "Cold Sun", "Blue Hour")},
                {"Top tracks", Arrays.asList("Cold Sun", "Blue Hour")},
                {"Recently played", Arrays.asList("Anchor", "Cold Sun")}};
        for (int i = 0; i < rows.length; i++) {
            // Each pass opens a new screen from main and checks the one just started.
            row(playlists, i).performClick();
            ExtendedSongListActivity screen = open(main, ExtendedSongListActivity.class);
            assertEquals(rows[i][0], screen.getTitle().toString());
            assertEquals(rows[i][1], titles(screen));
        }
    }

    private static List<String> titles(Activity screen) {
        return texts(screen.findViewById(R.id.rv_songs), R.id.song_title);
    }
}
