/*
 * Exercises the overflow menus on rows in the library tabs, in search results and in a folder song
 * list. Screens helpers open a row's PopupMenu and pick an item. The tests then read the next
 * started service or activity, the queue, toasts and logged events. The three songs from setUp are
 * shared by every test. The item arrays list each row type's menu ids in one fixed order, so runs
 * can walk any of them by index. The last test checks that empty rows start nothing and that
 * deleting a user playlist waits for the dialog answer.
 */
package com.pelnotra.tune.ui.adapter;

import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore.Audio;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.tune.R;
import com.pelnotra.tune.dataloaders.PlaylistDeleter;
import com.pelnotra.tune.dataloaders.SongRepository;
import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.model.Artist;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.activity.ExtendedSongListActivity;
import com.pelnotra.tune.ui.activity.MainActivity;
import com.pelnotra.tune.ui.activity.SearchActivity;
import com.pelnotra.tune.ui.dialog.AddToPlaylistDialog;
import com.pelnotra.tune.ui.fragment.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.pelnotra.tune.ui.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.showedToast;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RowMenusTest {

    /**
     * Menu ids in the order play, shuffle, play next, add to queue, add to playlist; albums,
     * artists and folders share them.
     */
    private static final int[] ALBUM = {R.id.popup_playlist_play, R.id.popup_playlist_shuffle,
            R.id.popup_playlist_play_next, R.id.popup_playlist_addto_queue, R.id.popup_add_playlist};
    /**
     * The same five actions under the genre menu's own ids.
     */
    private static final int[] GENRE = {R.id.popup_genre_play, R.id.shuffle, R.id.popup_genre_play_next,
            R.id.popup_genre_addd_queue, R.id.popup_genre_addto_play};
    /**
     * Playlist menus have delete in the fifth place, so runs skips that slot for them.
     */
    private static final int[] PLAYLIST = {R.id.popup_playlist_play, R.id.popup_playlist_shuffle,
            R.id.popup_playlist_play_next, R.id.popup_playlist_addto_queue, R.id.popup_playlist_delete};

    private Application app;
    /**
     * Ids of the three songs added in setUp, used to check queues, service extras and dialog
     * arguments.
     */
    private long blueHour, anchor, nightBus;

    @Before
    public void setUp() {
        app = start();
        blueHour = Host.addSong("Blue Hour", "Mira Solen", "Rain", "a", 180000);
        anchor = Host.addSong("Anchor", "The Paper Lanterns", "Harbour", "b", 200000);
        nightBus = Host.addSong("Night Bus", "Mira Solen", "Rain", "a", 150000);
    }

    /**
     * Returns and consumes the next started activity recorded for the application, or null when
     * none is left.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void songRowMenuPlaysQueuesSharesAndOpensAlbumAndArtist() {
        RecyclerView songs = list(main(), SongsFragment.class, R.id.rv_songs); // Anchor, Blue Hour, Night Bus
        pick(songs, 1, R.id.popup_song_play);
        // Row 1 is Blue Hour, and the play request is a started service whose "song" extra carries
        // it.
        assertEquals(blueHour, ((Song) shadowOf(app).getNextStartedService().getParcelableExtra("song")).id);
        pick(songs, 1, R.id.popup_song_play_next);
        pick(songs, 0, R.id.popup_song_addto_queue);
        // The queue then holds Blue Hour from play next, followed by Anchor from add to queue.
        assertEquals(asList(blueHour, anchor), queue());
        assertTrue(showedToast("Playing") && showedToast("Playing next") && showedToast("Added to queue"));
        assertTrue(logged("SONG_PLAY {SCREEN=SONGS}") && logged("PLAY_NEXT {SCREEN=SONGS}")
                && logged("ADD_TO_QUEUE {SCREEN=SONGS}"));

        pick(songs, 1, R.id.popup_share);
        // Sharing starts a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream path ends with the folder passed to addSong and the title with its space
        // replaced by an underscore.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Music/a/Blue_Hour.mp3"));
        assertTrue(logged("SONG_SHARE {}"));
        // Go-to-album passes the album title as "title"; go-to-artist below passes an Artist
        // parcel.
        pick(songs, 1, R.id.popup_song_goto_album);
        assertEquals("Rain", started().getStringExtra("title"));
        pick(songs, 1, R.id.popup_song_goto_artist);
        assertEquals("Mira Solen", ((Artist) started().getParcelableExtra("artist")).name);
    }

    @Test
    public void deleteIsOfferedInTheSongsTabButNotInSearchOrSongLists() {
        PopupMenu popup = menu(list(main(), SongsFragment.class, R.id.rv_songs), 0, R.id.popup_menu);
        assertTrue(popup.getMenu().findItem(R.id.delete).isVisible());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("blue", false);
        popup = menu(search.findViewById(R.id.recyclerview), 1, R.id.popup_menu); // row 0: "Songs"
        assertFalse(popup.getMenu().findItem(R.id.delete).isVisible());
        // The pick is made on the search row menu opened above, and the event is logged with the
        // SEARCH screen.
        pick(popup, R.id.popup_song_play_next);
        assertTrue(logged("PLAY_NEXT {SCREEN=SEARCH}"));

        // A folder song list built from all songs, whose row menu must not offer delete.
        Intent intent = new Intent(app, ExtendedSongListActivity.class).putExtra("type", ExtendedSongListActivity.ListType.FOLDER)
                .putParcelableArrayListExtra("songs", SongRepository.getAllSongs(app));
        ExtendedSongListActivity songList = Robolectric.buildActivity(ExtendedSongListActivity.class, intent).setup().get();
        idle();
        assertFalse(menu(songList.findViewById(R.id.rv_songs), 0, R.id.popup_menu).getMenu().findItem(R.id.delete).isVisible());
    }

    /** Play, shuffle, play next, add to queue, add to playlist (items[0..4]) on one row. */
    private void runs(MainActivity main, Class<? extends Fragment> tab, int listId, int row, int button, int[] items,
                      String screen, Long... songs) {
        // Each pick below opens a fresh menu on the same row.
        RecyclerView list = list(main, tab, listId);
        pick(menu(list, row, button), items[0]);
        // Play sends "play_all" and replaces the queue with the row's songs in the given order.
        // Each runs call therefore starts its checks clean, even though earlier calls left songs
        // queued.
        assertEquals("play_all", shadowOf(app).getNextStartedService().getAction());
        assertEquals(asList(songs), queue());
        pick(menu(list, row, button), items[2]);
        pick(menu(list, row, button), items[3]);
        // Play next and add to queue each add all of the row's songs again: for the album Rain, 2
        // songs give 2 + 2 + 2 = 6.
        assertEquals(3 * songs.length, queue().size());
        pick(menu(list, row, button), items[1]);
        // Shuffle sends a single "play" request instead.
        assertEquals("play", shadowOf(app).getNextStartedService().getAction());
        assertTrue(logged("SONG_PLAY {SCREEN=" + screen + "}") && logged("SHUFFLE_ALL {SCREEN=" + screen + "}"));
        // Compares against the constant by identity; only playlist rows lack add to playlist.
        if (items != PLAYLIST) {
            pick(menu(list, row, button), items[4]);
            // The dialog is read by position, index 6 of the activity's fragment list, so any
            // change in how many fragments the activity holds moves it.
            AddToPlaylistDialog dialog = (AddToPlaylistDialog) main.getSupportFragmentManager().getFragments().get(6);
            // The dialog gets one id for each song on the row.
            assertEquals(songs.length, dialog.getArguments().getLongArray("song_ids").length);
            // Dismissing and idling take the dialog away again, which later calls rely on to find
            // their dialog at the same index.
            dialog.dismiss();
            idle();
        }
    }

    @Test
    public void albumArtistFolderGenreAndPlaylistRowsActOnTheirSongs() {
        // Jazz holds Blue Hour and Night Bus, and the playlist Evening holds only Anchor.
        long jazz = Host.insert(Audio.Genres.EXTERNAL_CONTENT_URI, "name", "Jazz");
        Host.insert(Audio.Genres.Members.getContentUri("external", jazz), "audio_id", blueHour);
        Host.insert(Audio.Genres.Members.getContentUri("external", jazz), "audio_id", nightBus);
        long evening = Host.insert(Audio.Playlists.EXTERNAL_CONTENT_URI, "name", "Evening");
        Host.insert(Audio.Playlists.Members.getContentUri("external", evening), "audio_id", anchor, "play_order", 1);
        MainActivity main = main();
        // Albums sort by name, so row 1 is Rain, with Blue Hour and Night Bus.
        runs(main, AlbumsFragment.class, R.id.recyclerView, 1, R.id.popup_menu, ALBUM, "ALBUMS", blueHour, nightBus);
        // Row 1 is The Paper Lanterns, whose only song is Anchor.
        runs(main, ArtistFragment.class, R.id.recyclerView, 1, R.id.popup_menu, ALBUM, "ARTIST", anchor);
        runs(main, FolderFragment.class, R.id.rv_songs, 1, R.id.popup_menu, ALBUM, "FOLDER", blueHour, nightBus);
        runs(main, GenresFragment.class, R.id.rv_songs, 0, R.id.popup_menu, GENRE, "GENRES", blueHour, nightBus);
        // rows 0 to 2 are the smart playlists, so row 3 is the first user playlist
        runs(main, PlaylistsFragment.class, R.id.rv_playlists, 3, R.id.playlist_more_iv, PLAYLIST, "PLAYLIST", anchor);
    }

    @Test
    public void emptyListsStartNothingAndOnlyUserPlaylistsDeleteAfterConfirming() {
        Host.insert(Audio.Genres.EXTERNAL_CONTENT_URI, "name", "Jazz");
        Host.insert(Audio.Playlists.EXTERNAL_CONTENT_URI, "name", "Evening");
        MainActivity main = main();
        RecyclerView playlists = list(main, PlaylistsFragment.class, R.id.rv_playlists);
        for (int item : GENRE) { // the genre and the smart playlist have no songs
            // Each item is picked on the Jazz row, which has no members.
            pick(list(main, GenresFragment.class, R.id.rv_songs), 0, item);
        }
        for (int item : PLAYLIST) {
            // Row 1 is a smart playlist, so its delete item only shows a toast.
            pick(menu(playlists, 1, R.id.playlist_more_iv), item);
        }
        assertTrue(showedToast("Smart playlists can't be deleted"));
        // No item led to a dialog, a queue change, a service, an activity or the create-playlist
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(queue().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(started());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("CREATE_PLAYLIST"));

        // Cancel first, then confirm. The count check at the start of the second pass shows that
        // cancelling kept the playlist.
        for (DialogAction answer : new DialogAction[]{DialogAction.NEGATIVE, DialogAction.POSITIVE}) {
            assertEquals(1, PlaylistDeleter.getAllPlaylists(app).size());
            pick(menu(playlists, 3, R.id.playlist_more_iv), R.id.popup_playlist_delete);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(answer).performClick();
            idle();
        }
        // After confirming, only the three smart playlists remain.
        assertEquals(3, list(main, PlaylistsFragment.class, R.id.rv_playlists).getAdapter().getItemCount());
    }
}
