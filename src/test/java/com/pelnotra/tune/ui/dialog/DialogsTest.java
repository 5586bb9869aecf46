/*
 * Covers the song-row dialogs for adding to a playlist, creating one and editing track info. Each
 * test opens a dialog from the songs tab's row menu, answers it through MaterialDialog's views and
 * buttons, and idles. It then checks the media store through the loaders, along with the tab that
 * should have reloaded. setUp adds one song and an empty playlist named Evening before
 * MainActivity is built.
 */
package com.pelnotra.tune.ui.dialog;

import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnotra.tune.R;
import com.pelnotra.tune.dataloaders.PlaylistDeleter;
import com.pelnotra.tune.dataloaders.PlaylistSongLoader;
import com.pelnotra.tune.dataloaders.SongRepository;
import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.model.Playlist;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.activity.MainActivity;
import com.pelnotra.tune.ui.fragment.PlaylistsFragment;
import com.pelnotra.tune.ui.fragment.SongsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.pelnotra.tune.ui.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private MainActivity main;
    /**
     * Id of the only song, compared with playlist members and checked after each add.
     */
    private long songId;

    @Before
    public void setUp() {
        start();
        songId = Host.addSong("Blue Hour", "Mira Solen", "Rain", "a", 180000);
        Host.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name", "Evening");
        main = main();
    }

    /** Picks the item in the songs tab's row menu and returns the dialog fragment it shows. */
    private MaterialDialog open(int item, String tag) {
        pick(list(main, SongsFragment.class, R.id.rv_songs), 0, item);
        // The fragment is found by the tag that the menu action gives it, and its dialog is cast
        // to MaterialDialog.
        return (MaterialDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Chooses "new playlist" and answers the name dialog. */
    private void newPlaylist(String name) {
        // Row 0 of the add-to-playlist list is "New playlist", which opens the name prompt.
        row(open(R.id.popup_song_addto_playlist, "ADD_PLAYLIST").getRecyclerView(), 0).performClick();
        idle();
        // The name prompt is not looked up by tag; it is taken as the latest dialog shown.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /**
     * Rows 0 to 2 of the playlists tab are smart playlists, so row 3 is the first user playlist.
     */
    private String playlistCount(int row) {
        return text(list(main, PlaylistsFragment.class, R.id.rv_playlists), row, R.id.playlist_count_tv);
    }

    @Test
    public void choosingAPlaylistAddsTheSongAndThePlaylistsTabReloads() {
        MaterialDialog dialog = open(R.id.popup_song_addto_playlist, "ADD_PLAYLIST");
        // The list puts "New playlist" ahead of the user playlists.
        assertEquals("[New playlist, Evening]", dialog.getItems().toString());
        assertEquals("0 Songs", playlistCount(3));

        row(dialog.getRecyclerView(), 1).performClick();
        idle();
        // Evening is the only playlist, so index 0 is Evening.
        long evening = PlaylistDeleter.getAllPlaylists(main).get(0).id;
        assertEquals(songId, PlaylistSongLoader.getSongsInPlaylist(main, evening).get(0).id);
        assertEquals("Added to playlist", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("ADD_TO_PLAYLIST {}"));
        // The tab shows the new count without being rebuilt by the test, so it reloaded after the
        // add.
        assertEquals("1 Songs", playlistCount(3));
    }

    @Test
    public void aNewNameCreatesThePlaylistWithTheSongAnEmptyOneNothing() {
        // A name of only spaces creates nothing and shows an error toast.
        newPlaylist("   ");
        assertEquals("Could not create the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, PlaylistDeleter.getAllPlaylists(main).size());

        // The name is stored trimmed, and the new playlist comes second, after Evening.
        newPlaylist(" Road trip ");
        List<Playlist> all = PlaylistDeleter.getAllPlaylists(main);
        assertEquals("Road trip", all.get(1).name);
        assertEquals(songId, PlaylistSongLoader.getSongsInPlaylist(main, all.get(1).id).get(0).id);
        assertEquals("Playlist created", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("PLAYLIST_CREATE {}"));
        // Row 4 follows the three smart rows and Evening.
        assertEquals("1 Songs", playlistCount(4));
    }

    @Test
    public void editTrackInfoWritesTheMediaRowAndTheSongsTabReloads() {
        MaterialDialog dialog = open(R.id.popup_edit_track_info, "EDIT_TRACK_INFO");
        int[] fields = {R.id.et_track_title, R.id.et_track_artist, R.id.et_track_album};
        String[] shown = {"Blue Hour", "Mira Solen", "Rain"};
        // Each field starts with the song's current value before " (Live)" is appended to it.
        for (int i = 0; i < 3; i++) {
            EditText field = dialog.getCustomView().findViewById(fields[i]);
            assertEquals(shown[i], field.getText().toString());
            field.setText(shown[i] + " (Live)");
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        Song saved = SongRepository.getAllSongs(main).get(0);
        // All three edited fields reach the media row.
        assertEquals("Blue Hour (Live) Mira Solen (Live) Rain (Live)", saved.title + " " + saved.artistName + " " + saved.album);
        assertTrue(logged("SONG_META_CHANGED {}"));
        // The songs tab shows the new title.
        assertEquals("Blue Hour (Live)", text(list(main, SongsFragment.class, R.id.rv_songs), 0, R.id.song_title));

        // A blank field keeps the song's value; the others are still written.
        dialog = open(R.id.popup_edit_track_info, "EDIT_TRACK_INFO");
        ((EditText) dialog.getCustomView().findViewById(R.id.et_track_title)).setText("  ");
        ((EditText) dialog.getCustomView().findViewById(R.id.et_track_artist)).setText("Otto");
        // The album field is left as filled, with "Rain (Live)" from the first edit.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        saved = SongRepository.getAllSongs(main).get(0);
        // The blank title kept "Blue Hour (Live)", the artist became Otto, and the album kept its
        // current value.
        assertEquals("Blue Hour (Live) Otto Rain (Live)", saved.title + " " + saved.artistName + " " + saved.album);
    }
}
