/*
 * Checks the main screen's now-playing card and shuffle button against the real playback path.
 * Each test adds songs through Host and builds MainActivity. It then drives the UI or
 * PlaybackController, runs the started services, and reads PlayerQueue, Settings and the card's
 * views. Playback requests show their effect only after Host.runStartedServices, so each check on
 * playback state comes after such a call.
 */
package com.pelnotra.tune.ui.activity;

import android.app.Application;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.tune.R;
import com.pelnotra.tune.analytics.Settings;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.dataloaders.SongRepository;
import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.widgets.PlayPauseButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingCardTest {

    @Test
    public void cardShowsTheSongAndItsButtonPausesResumesAndFollowsTheService() {
        Application app = Host.start(true);
        Host.addSong("Blue Hour", "Mira Solen", "Rain", "a", 180000);
        Host.addSong("Anchor", "The Paper Lanterns", "Harbour", "b", 200000);
        ArrayList<Song> songs = SongRepository.getAllSongs(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View card = activity.findViewById(R.id.now_playing);
        // Nothing is playing yet, so the card starts hidden.
        assertEquals(View.GONE, card.getVisibility());

        // Index 1 is "Blue Hour", as the title check below confirms, so the repository lists
        // Anchor at index 0.
        PlaybackController.play(app, songs.get(1));
        Host.runStartedServices();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Blue Hour", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Mira Solen", ((TextView) activity.findViewById(R.id.tv_artist)).getText().toString());
        PlayPauseButton button = activity.findViewById(R.id.play_pause);
        assertTrue(button.isPlayed());

        // The click goes to the wrapper around the button, and the button's drawn state is then
        // checked against the paused queue.
        activity.findViewById(R.id.play_pause_wrapper).performClick();
        Host.runStartedServices();
        assertEquals(PlayerQueue.PlaybackState.PAUSED, PlayerQueue.getInstance().getPlaybackState());
        assertFalse(button.isPlayed());
        // Resuming through the controller instead of the button shows that the button follows the
        // service's state, not only its own clicks.
        PlaybackController.resume(app);
        Host.runStartedServices();
        assertTrue(button.isPlayed());

        // A tap on the card's top area opens NowPlayingActivity.
        activity.findViewById(R.id.topContainer).performClick();
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shuffleButtonPlaysARandomSongWithAllSongsQueued() throws Exception {
        Application app = Host.start(true);
        Host.addSong("Blue Hour", "Mira Solen", "Rain", "a", 180000);
        Host.addSong("Anchor", "The Paper Lanterns", "Harbour", "b", 200000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.shuffle_fab).performClick();
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in submission order. This countdown
        // therefore runs only after the background work the shuffle click queued there, and the 10
        // second limit fails the test instead of hanging it.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Host.runStartedServices();

        // The queue holds every song in the repository's order while the shuffle setting is on.
        assertEquals(SongRepository.getAllSongs(app), PlayerQueue.getInstance().getQueue());
        assertTrue(Settings.getInstance().isShuffle());
        assertEquals(PlayerQueue.PlaybackState.PLAYING, PlayerQueue.getInstance().getPlaybackState());
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
