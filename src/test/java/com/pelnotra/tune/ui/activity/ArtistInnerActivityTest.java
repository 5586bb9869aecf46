/*
 * Drives the artist screen through the Robolectric UI. setUp stores three songs: two by Mira Solen
 * on different albums and one by Otto. Each test reaches the artist screen from the artists tab,
 * the search results or a song's popup menu, using the static helpers from Screens to find lists,
 * rows and opened screens. open() and lastFmDone() wait for Last.fm answers before the test reads
 * images or the bio. Image checks read the key Universal Image Loader has tied to an ImageView,
 * which is null when no load was started.
 */
package com.pelnotra.tune.ui.activity;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotra.tune.R;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.lastfmapi.LastFmClient;
import com.pelnotra.tune.lastfmapi.callbacks.ArtistCallback;
import com.pelnotra.tune.lastfmapi.models.ArtistInfoRequest;
import com.pelnotra.tune.lastfmapi.models.LastFmArtist;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.Screens;
import com.pelnotra.tune.ui.fragment.ArtistAlbumsFragment;
import com.pelnotra.tune.ui.fragment.ArtistDetailsFragment;
import com.pelnotra.tune.ui.fragment.ArtistFragment;
import com.pelnotra.tune.ui.fragment.ArtistSongsFragment;
import com.pelnotra.tune.ui.fragment.SongsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static com.pelnotra.tune.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArtistInnerActivityTest {

    /**
     * Common start of the Last.fm image URLs the tests expect for Mira Solen. Each check appends a
     * file name and the underscore that the loader's key puts before a size, and compares by
     * prefix only.
     */
    private static final String IMAGES = "https://images.example.com/lastfm/mira-solen/";

    /**
     * Ids returned by Host.addSong, kept to compare with the queue's current or first song.
     */
    private long anchor, blueHour;

    @Before
    public void setUp() {
        start();
        // Blue Hour is added before Anchor, yet the artist's song list shows Anchor first, so that
        // check proves the list is sorted by title rather than by insertion order.
        blueHour = Host.addSong("Blue Hour", "Mira Solen", "Rain", "a", 1000);
        anchor = Host.addSong("Anchor", "Mira Solen", "Harbour", "a", 1000);
        // Otto sorts after Mira Solen, so Mira Solen is artist row 0 and Otto is row 1 in the
        // artists tab.
        Host.addSong("Cold Sun", "Otto", "Late", "b", 1000);
    }

    @Test
    public void artistsTabRowOpensTheArtistsSongsAlbumsAndMenu() {
        MainActivity main = main();
        row(list(main, ArtistFragment.class, R.id.recyclerView), 0).performClick();
        ArtistInnerActivity screen = open(main);
        assertEquals("Mira Solen", screen.getTitle().toString());
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals("Songs Albums Details", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());

        RecyclerView songs = list(screen, ArtistSongsFragment.class, R.id.rv_songs);
        assertEquals("Anchor", text(songs, 0, R.id.song_title));
        // Row 1 is Blue Hour, the second title in title order.
        row(songs, 1).performClick();
        // The tap's effect on the queue can be read only after Host.runStartedServices runs the
        // service it started.
        Host.runStartedServices();
        assertEquals(blueHour, PlayerQueue.getInstance().getCurrentSong().id);

        RecyclerView albums = list(screen, ArtistAlbumsFragment.class, R.id.recyclerView);
        // The two albums are Harbour and Rain; in that order row 1 is Rain, which the opened album
        // screen's title confirms.
        assertEquals(2, albums.getAdapter().getItemCount());
        row(albums, 1).performClick();
        ExtendedSongListActivity album = Screens.open(screen, ExtendedSongListActivity.class);
        assertEquals("Rain", album.getTitle().toString());

        // Emptying the queue first makes the count below come only from the artist's two songs,
        // with Anchor first in title order.
        PlayerQueue.getInstance().setQueue(new ArrayList<Song>());
        shadowOf(screen).clickMenuItem(R.id.add_to_queue);
        assertEquals(2, PlayerQueue.getInstance().size());
        assertEquals(anchor, PlayerQueue.getInstance().getQueue().get(0).id);
        // After shuffle the queue still holds 2 songs; which one plays is random, so only the
        // current song's artist is checked.
        shadowOf(screen).clickMenuItem(R.id.shuffle);
        Host.runStartedServices();
        assertEquals(2, PlayerQueue.getInstance().size());
        assertEquals("Mira Solen", PlayerQueue.getInstance().getCurrentSong().artistName);
    }

    @Test
    public void searchRowShowsTheImageAndItAndSongsGoToArtistOpenTheArtist() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("mira", false);
        RecyclerView results = search.findViewById(R.id.recyclerview);
        // Row 0 is the "Artists" section header, so the artist result itself is row 1.
        assertEquals("Artists", text(results, 0, R.id.section_header));
        // The search row's image is checked only after the Last.fm answers have arrived.
        lastFmDone();
        assertTrue(loading(row(results, 1).findViewById(R.id.artistImage)).startsWith(IMAGES + "64.png_"));
        row(results, 1).performClick();
        assertEquals("Mira Solen", open(search).getTitle().toString());

        MainActivity main = main();
        // In the songs tab, sorted by title, row 1 is Blue Hour by Mira Solen; its popup's
        // go-to-artist item should open her screen.
        pick(list(main, SongsFragment.class, R.id.rv_songs), 1, R.id.popup_song_goto_artist);
        assertEquals("Mira Solen", open(main).getTitle().toString());
    }

    @Test
    public void lastFmImageShowsInTheArtistsTabAndTheArtistScreenWithTheBio() {
        MainActivity main = main();
        RecyclerView artists = list(main, ArtistFragment.class, R.id.recyclerView);
        // Wait for Last.fm before reading the row image, which is set from its answer.
        lastFmDone();
        assertTrue(loading(row(artists, 0).findViewById(R.id.iv_album_image)).startsWith(IMAGES + "174.png_"));

        row(artists, 0).performClick();
        ArtistInnerActivity screen = open(main);
        assertTrue(loading(screen.findViewById(R.id.artist_img)).startsWith(IMAGES + "300.png_"));
        View details = details(screen);
        assertEquals("Mira Solen", text(details, R.id.artist_name));
        // contains is used because the bio view may hold more than this sentence.
        assertTrue(text(details, R.id.artist_details).contains("Her songs are about trains, weather and late buses."));
        assertTrue(loading(details.findViewById(R.id.artist_img)).startsWith(IMAGES + "174.png_"));
    }

    @Test
    public void unknownArtistKeepsThePlaceholdersAndNoDescription() {
        MainActivity main = main();
        RecyclerView artists = list(main, ArtistFragment.class, R.id.recyclerView);
        lastFmDone();
        ImageView row = row(artists, 1).findViewById(R.id.iv_album_image);
        // Otto gets no Last.fm image, so no load is tied to the row (null key) and the view keeps
        // ic_empty_music2.
        assertNull(loading(row));
        assertEquals(R.drawable.ic_empty_music2, shadowOf(row.getDrawable()).getCreatedFromResId());

        // Row 1 is Otto, so this opens his screen.
        row(artists, 1).performClick();
        ArtistInnerActivity screen = open(main);
        assertEquals("Otto", screen.getTitle().toString());
        ImageView image = screen.findViewById(R.id.artist_img);
        assertNull(loading(image));
        assertEquals(R.mipmap.no_image_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
        View details = details(screen);
        // With no bio, the details tab shows this fixed text.
        assertEquals("No description available.", text(details, R.id.artist_details));
        ImageView detailsImage = details.findViewById(R.id.artist_img);
        assertEquals(R.drawable.ic_empty_music2, shadowOf(detailsImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void lastFmAnswerWithTwoImagesKeepsThePlaceholderAndShowsTheBio() {
        // Northbound Static sorts between Mira Solen and Otto, so it becomes artist row 1 in this
        // test.
        Host.addSong("Night Bus", "Northbound Static", "Late", "c", 1000);
        MainActivity main = main();
        RecyclerView artists = list(main, ArtistFragment.class, R.id.recyclerView);
        lastFmDone();
        // Last.fm answers for this artist with a bio, yet no image load starts for the row or the
        // header.
        assertNull(loading(row(artists, 1).findViewById(R.id.iv_album_image)));
        row(artists, 1).performClick();
        ArtistInnerActivity screen = open(main);
        ImageView image = screen.findViewById(R.id.artist_img);
        assertNull(loading(image));
        assertEquals(R.mipmap.no_image_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(text(details(screen), R.id.artist_details).contains("shortwave radio recordings"));
    }

    private static ArtistInnerActivity open(Activity from) {
        // Waits for Last.fm after opening, so callers can check the screen's images and bio once
        // they have settled.
        ArtistInnerActivity screen = Screens.open(from, ArtistInnerActivity.class);
        lastFmDone();
        return screen;
    }

    /** Waits until the Last.fm answers asked for so far have reached the main thread. */
    private static void lastFmDone() {
        // A one-element array lets the anonymous callback set a flag the enclosing method can
        // read, since captured locals must be effectively final.
        final boolean[] done = {false};
        // Both callbacks set the flag, so the probe finishes whether "?" is found or not.
        ArtistCallback probe = new ArtistCallback() {
            @Override
            public void onArtistInfoLoaded(LastFmArtist artist) {
                done[0] = true;
            }

            @Override
            public void onArtistInfoFailed() {
                done[0] = true;
            }
        };
        // The probe goes to the same client singleton the screens use for their requests.
        LastFmClient.getInstance(RuntimeEnvironment.getApplication()).getArtistInfo(new ArtistInfoRequest("?"), probe);
        // A false result from Host.idleUntil fails the test here rather than letting later checks
        // read stale views.
        assertTrue(Host.idleUntil(() -> done[0]));
    }

    /** Turns to the DETAILS tab and returns its view. */
    private static View details(ArtistInnerActivity screen) {
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Item 2 is Details, the third tab. Idling lets the page change settle before the
        // fragment's view is read.
        idle();
        return view(screen, ArtistDetailsFragment.class);
    }

    private static String loading(View image) {
        // Universal Image Loader returns the memory-cache key of the load tied to the view: the
        // URI, then "_" and a size. It returns null when no load was started.
        return ImageLoader.getInstance().getLoadingUriForView((ImageView) image);
    }
}
