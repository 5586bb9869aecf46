/*
 * Drives MainActivity's songs tab under Robolectric with three songs, checking multi-select action
 * mode and single-song delete. setUp adds the songs through Host and opens the main screen.
 * select() enters the mode with a long press, toggles rows by tapping, fires a toolbar menu action
 * and checks that the mode ended. Results are read from the shared PlayerQueue through queue(),
 * from intents recorded on the application shadow, from logged analytics events and from the
 * list's adapter. delete() refills the queue before each confirm dialog, so every delete starts
 * from a full queue with Anchor current.
 */
package com.pelnotra.tune.ui.fragment;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.internal.os.BackgroundThread;
import com.pelnotra.tune.R;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.dataloaders.SongRepository;
import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.activity.MainActivity;
import com.pelnotra.tune.ui.activity.NowPlayingActivity;
import com.pelnotra.tune.ui.dialog.AddToPlaylistDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.pelnotra.tune.ui.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Selection mode (with MainActivity's action menu) and deleting a song, in the songs tab. */
@RunWith(RobolectricTestRunner.class)
public class SongsTabTest {

    private Application app;
    private MainActivity main;
    private RecyclerView songs; // Anchor, Blue Hour, Night Bus
    /**
     * Media row ids returned by Host.addSong; queue() results are compared against these.
     */
    private long anchor, blueHour, nightBus;

    @Before
    public void setUp() {
        app = start();
        // Songs are added out of title order but listed by title, so row 0 is Anchor, row 1 Blue
        // Hour and row 2 Night Bus.
        blueHour = Host.addSong("Blue Hour", "Mira Solen", "Rain", "a", 180000);
        anchor = Host.addSong("Anchor", "The Paper Lanterns", "Harbour", "b", 200000);
        nightBus = Host.addSong("Night Bus", "Northbound Static", "Late", "c", 150000);
        main = main();
        songs = list(main, SongsFragment.class, R.id.rv_songs);
    }

    /** Long-presses the first row, taps the others, then picks the item in the toolbar's action menu. */
    private void select(int item, int... rows) {
        // The long press starts action mode with rows[0] selected, and later taps toggle rows, so
        // a repeated index, as in select(item, 0, 0), leaves that row unselected.
        row(songs, rows[0]).performLongClick();
        for (int i = 1; i < rows.length; i++) {
            row(songs, rows[i]).performClick();
        }
        idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
        // Every action must close the mode, even one run on an empty selection.
        assertFalse(main.isInActionMode());
    }

    private void color(View view, int id) {
        // The background must be a ColorDrawable; any other drawable makes this helper throw
        // ClassCastException instead of failing the assertion.
        assertEquals(ContextCompat.getColor(main, id), ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void longPressSelectsTapsToggleAndPlayPlaysTheSelection() {
        row(songs, 0).performLongClick();
        idle();
        // The title counts the selection, grammar unchanged for one; the toolbar turns grey_600
        // and the selected row grey_400.
        assertEquals("1 songs selected", main.getTitle().toString());
        color(main.findViewById(R.id.toolbar), R.color.grey_600);
        color(row(songs, 0), R.color.grey_400);
        row(songs, 2).performClick();
        assertEquals("2 songs selected", main.getTitle().toString());

        // Rows 0 and 2 are already selected, so Anchor and Night Bus play, in row order.
        select(R.id.menu_action_play, 1, 1); // Blue Hour on and off again
        assertEquals(asList(anchor, nightBus), queue());
        // Play reaches the player as a service intent with action "play_all"; leaving the mode
        // restores the "Music Library" title and the primary toolbar color.
        assertEquals("play_all", shadowOf(app).getNextStartedService().getAction());
        assertEquals("Music Library", main.getTitle().toString());
        color(main.findViewById(R.id.toolbar), R.color.colorPrimary);
    }

    @Test
    public void queueShuffleAndPlaylistActionsTakeTheSelection() {
        // From an empty queue, adding Blue Hour gives [Blue Hour]; Play next then puts Night Bus
        // ahead of it, giving [Night Bus, Blue Hour].
        select(R.id.menu_action_add_queue, 1);
        select(R.id.menu_action_play_next, 2);
        assertEquals(asList(nightBus, blueHour), queue());
        assertTrue(logged("ADD_TO_QUEUE {SCREEN=SONGS}") && logged("PLAY_NEXT {SCREEN=SONGS}"));
        select(R.id.menu_action_add_playlist, 0);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("ADD_PLAYLIST") instanceof AddToPlaylistDialog);
        select(R.id.menu_action_shuffle, 0);
        // Shuffle replaces the whole queue with the selection and opens NowPlayingActivity.
        assertEquals(asList(anchor), queue());
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backHomeAndAnotherTabLeaveTheModeAndClearTheSelection() {
        // The songs tab is the first fragment the activity's manager holds.
        SongsFragment fragment = (SongsFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Each way of leaving is tried after a fresh long press: 0 presses back, 1 taps the
        // toolbar's home item, 2 moves the pager to its second tab.
        for (int way = 0; way < 3; way++) {
            row(songs, 0).performLongClick();
            if (way == 0) {
                main.onBackPressed();
            } else if (way == 1) {
                shadowOf(main).clickMenuItem(android.R.id.home);
            } else {
                ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
            }
            // isFinishing staying false shows that back ended the mode rather than closing the
            // activity.
            assertFalse(main.isInActionMode() || main.isFinishing());
            assertTrue(fragment.getSelectedSongs().isEmpty());
        }
    }

    @Test
    public void anEmptySelectionDoesNothingButLeaveTheMode() {
        for (int item : new int[]{R.id.menu_action_play, R.id.menu_action_shuffle, R.id.menu_action_add_queue,
                R.id.menu_action_play_next, R.id.menu_action_add_playlist}) {
            // Long-pressing row 0 and tapping it again leaves the mode open with nothing selected,
            // so each of the five actions runs on an empty selection.
            select(item, 0, 0);
        }
        assertTrue(queue().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ADD_PLAYLIST"));
    }

    /** With all songs queued, Anchor current: deletes Blue Hour (row 1), answering the confirm dialog. */
    private File delete(DialogAction... answers) {
        // All songs are queued and index 0, Anchor, made current, so deleting Blue Hour removes a
        // song that is queued but not current.
        List<Song> all = SongRepository.getAllSongs(main);
        PlayerQueue.getInstance().setQueue(new ArrayList<>(all));
        PlayerQueue.getInstance().setCurrent(0, all.get(0));
        for (DialogAction answer : answers) {
            // Each answer gets a fresh confirm dialog opened from row 1's delete item.
            pick(songs, 1, R.id.delete);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(answer).performClick();
            // MediaScannerConnection scans on the framework's background thread
            shadowOf(BackgroundThread.getHandler().getLooper()).idle();
            // Idling the main looper after the scan lets the queue and list reload reach the
            // views.
            idle();
        }
        return new File(all.get(1).path);
    }

    @Test
    public void aConfirmedDeleteRemovesTheFileAndAfterTheScanTheQueueAndListsReload() {
        assertFalse(delete(DialogAction.POSITIVE).exists());
        assertEquals("Confirm delete", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertEquals("Song deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("SONG_DELETE {SCREEN=SONGS}"));
        // Blue Hour leaves the queue while Anchor stays first, and the list shrinks to two rows
        // with Night Bus moved up to row 1.
        assertEquals(asList(anchor, nightBus), queue());
        assertEquals(2, songs.getAdapter().getItemCount());
        assertEquals("Night Bus", text(songs, 1, R.id.song_title));
    }

    @Test
    public void noAnswerOrAFileThatCannotBeDeletedChangesNothing() {
        File file = delete(DialogAction.NEGATIVE);
        // Cancelling leaves the file in place; the test then deletes it itself, so the confirmed
        // delete that follows finds nothing to remove.
        assertTrue(file.delete());
        delete(DialogAction.POSITIVE);
        // A failed delete shows no toast and reloads nothing: the queue, refilled by delete(), and
        // the list both keep all three songs.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(3, queue().size());
        assertEquals(3, songs.getAdapter().getItemCount());
    }
}
