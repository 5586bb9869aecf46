/*
 * Drives SearchActivity through its SearchView and reads the result rows. Each query is typed with
 * setQuery, and texts(results, SHOWN) turns the rows into one list of section names and item
 * texts, so a whole result list can be compared at once. The first test also covers focus and
 * keyboard handling, the stored recent searches, and what a tap on each kind of row starts. The
 * second test checks the per-section limits and that sections with no match are left out.
 */
package com.pelnotra.tune.ui.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelnotra.tune.R;
import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.model.Artist;
import com.pelnotra.tune.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.pelnotra.tune.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Each row's section name, song title, album title or artist name. */
    private static final int[] SHOWN = {R.id.section_header, R.id.song_title, R.id.album_title, R.id.artist_name};

    /**
     * Application from start(), used to read the recent-search preferences and the started
     * service.
     */
    private Application app;

    @Before
    public void setUp() {
        app = start();
    }

    @Test
    public void typingShowsSectionsAndTappingOpensTheResult() {
        // Kept to check the song id that the play request carries after the Lantern row is tapped.
        long lantern = Host.addSong("Lantern", "Mira Solen", "Harbour Lanes", "a", 1000);
        Host.addSong("Anchor", "The Paper Lanterns", "Rain", "a", 1000);
        Host.addSong("Night Bus", "Otto", "Late", "a", 1000);
        MainActivity main = main();
        // SearchActivity is built from the intent the search menu item started, so it opens the
        // way the main screen opens it.
        shadowOf(main).clickMenuItem(R.id.search);
        Intent open = shadowOf(main).getNextStartedActivity();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        SearchView searchView = activity.findViewById(R.id.search_view);
        RecyclerView results = activity.findViewById(R.id.recyclerview);

        searchView.setQuery("lant", false);
        // "lant" matches the title Lantern and the artist The Paper Lanterns but no album, so no
        // Albums header appears.
        assertEquals(Arrays.asList("Songs", "Lantern", "Artists", "The Paper Lanterns"), texts(results, SHOWN));
        searchView.setQuery("har", false);
        // Only the album Harbour Lanes contains "har", so the Songs and Artists sections are
        // dropped.
        assertEquals(Arrays.asList("Albums", "Harbour Lanes"), texts(results, SHOWN));
        assertTrue(searchView.hasFocus());
        scroll(results);
        // A drag on the list takes focus away from the search field.
        assertFalse(searchView.hasFocus());
        // By this point the query is stored as a JSON array under "searches"; "lant", typed
        // earlier, was not stored.
        assertEquals("[\"har\"]", app.getSharedPreferences("recent_searches", Context.MODE_PRIVATE)
                .getString("searches", null));
        searchView.setQuery(" ", false);
        // A blank query shows no rows, not even section headers.
        assertEquals(0, results.getAdapter().getItemCount());

        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(searchView.findFocus(), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // Submitting the query (true) hides the keyboard that was shown above.
        searchView.setQuery("an", true);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // The newest query goes to the front of the stored list.
        assertEquals("[\"an\",\"har\"]", app.getSharedPreferences("recent_searches", Context.MODE_PRIVATE)
                .getString("searches", null));
        // The rows are now 0 Songs, 1 Anchor, 2 Lantern, 3 Albums, 4 Harbour Lanes, 5 Artists, 6
        // The Paper Lanterns; the clicks below use indices 2, 4 and 6.
        assertEquals(Arrays.asList("Songs", "Anchor", "Lantern", "Albums", "Harbour Lanes",
                "Artists", "The Paper Lanterns"), texts(results, SHOWN));

        row(results, 2).performClick();
        // New results within the 100 ms before playback starts leave the tapped song.
        searchView.setQuery("lant", false);
        // Lets the delayed start run. Under "lant", row 2 is now "Artists", yet the request still
        // carries Lantern's id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("play", play.getAction());
        assertEquals(lantern, ((Song) play.getParcelableExtra("song")).id);
        // Restores the "an" rows so that indices 4 and 6 again point at the album and the artist.
        searchView.setQuery("an", false);

        row(results, 4).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExtendedSongListActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("Harbour Lanes", album.getStringExtra("title"));
        assertEquals(ExtendedSongListActivity.ListType.ALBUM, album.getSerializableExtra("type"));

        row(results, 6).performClick();
        Intent artist = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistInnerActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("The Paper Lanterns", ((Artist) artist.getParcelableExtra("artist")).name);
    }

    /** Down, a move past the touch slop, up: a scroll, not a tap on a row. */
    private static void scroll(View view) {
        // Every event uses this one time as both its down time and its event time, with x fixed at
        // 50.
        long time = SystemClock.uptimeMillis();
        // Each pair is an action and a y position: down at 300, then move and up at 100, a 200
        // pixel drag.
        for (int[] event : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, event[0], 50, event[1], 0));
        }
    }

    @Test
    public void showsAtMostTenSongsSevenAlbumsSevenArtistsAndNoEmptySection() {
        // Because of i % 8, the band and record numbers run 1 to 7, 0, then 1 to 4, so twelve
        // songs share eight albums and eight artists.
        for (int i = 1; i <= 12; i++) {
            Host.addSong(String.format("Echo %02d", i), "Echo band " + (i % 8), "Echo record " + (i % 8), "a", 1000);
        }
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView searchView = activity.findViewById(R.id.search_view);
        RecyclerView results = activity.findViewById(R.id.recyclerview);

        searchView.setQuery("echo", false);
        List<String> shown = texts(results, SHOWN);
        // Three headers plus 10 songs, 7 albums and 7 artists: 3 + 10 + 7 + 7 = 27.
        assertEquals(27, shown.size());
        // Index 10 is the tenth song, Echo 10, so titles are sorted and cut at ten. Index 12 opens
        // the albums with record 0, and index 26 is band 6, the seventh of bands 0 to 7.
        assertEquals(Arrays.asList("Songs", "Echo 10", "Albums", "Echo record 0", "Artists", "Echo band 6"),
                Arrays.asList(shown.get(0), shown.get(10), shown.get(11), shown.get(12), shown.get(19), shown.get(26)));

        searchView.setQuery("echo 1", false);
        // "echo 1" matches only the titles Echo 10 to 12; "Echo 01" and "Echo record 1" do not
        // contain it.
        assertEquals(Arrays.asList("Songs", "Echo 10", "Echo 11", "Echo 12"), texts(results, SHOWN));
        searchView.setQuery("nothing", false);
        // A query with no match leaves the adapter empty.
        assertEquals(0, results.getAdapter().getItemCount());
    }
}
