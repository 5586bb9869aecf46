/*
 * Drives PlayerService under Robolectric through PlaybackController calls, notification actions,
 * media-button broadcasts and media-session callbacks. Host.runStartedServices delivers the queued
 * intents to the service before the test checks the PlayerQueue singleton and the shadow
 * MediaPlayer. setUp adds three songs lasting 180, 120 and 60 seconds and uses the create listener
 * to capture each new player. The tests also cover the stop alarm armed on pause and counting
 * finished songs into the top-tracks and recently-played lists. They also check stopping after the
 * last song and restoring the saved queue after a restart.
 */
package com.pelnotra.tune.core;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.pelnotra.tune.analytics.Settings;
import com.pelnotra.tune.dataloaders.PlaylistLoader;
import com.pelnotra.tune.dataloaders.SongRepository;
import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.activity.MainActivity;
import com.pelnotra.tune.ui.activity.NowPlayingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;

import static com.pelnotra.tune.core.PlayerQueue.PlaybackState.PAUSED;
import static com.pelnotra.tune.core.PlayerQueue.PlaybackState.STOPPED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private Application app;
    private ArrayList<Song> songs;
    /**
     * The create listener in setUp reassigns this, so after the service builds a new MediaPlayer
     * the assertions look at that one.
     */
    private ShadowMediaPlayer player;
    private final PlayerQueue queue = PlayerQueue.getInstance();

    @Before
    public void setUp() {
        app = Host.start(true);
        Host.addSong("A", "Ann", "One", "a", 180000);
        Host.addSong("B", "Bob", "One", "a", 120000);
        Host.addSong("C", "Cid", "One", "a", 60000);
        // Indices 0, 1 and 2 stand for A, B and C; the notification test confirms index 0 is
        // titled "A".
        songs = SongRepository.getAllSongs(app);
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    /** Hands the intents sent so far to the service, then checks what it plays. */
    private void assertPlays(Song song) {
        Host.runStartedServices();
        assertEquals(song, queue.getCurrentSong());
        // The player must have been loaded with a data source built from exactly the song's file
        // path.
        assertEquals(DataSource.toDataSource(song.path), player.getDataSource());
        assertTrue(player.isReallyPlaying());
    }

    private void assertState(PlayerQueue.PlaybackState state) {
        // Same delivery step as assertPlays, for checks that do not involve playing.
        Host.runStartedServices();
        assertEquals(state, queue.getPlaybackState());
    }

    @Test
    public void controllerActionsDriveThePlayerAndAPauseArmsTheStopAlarm() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        PlaybackController.play(app, songs.get(1));
        assertPlays(songs.get(1));
        // playAll starts from index 0 and leaves shuffle off.
        PlaybackController.playAll(app, songs);
        assertPlays(songs.get(0));
        assertFalse(Settings.getInstance().isShuffle());
        PlaybackController.playAt(app, 2);
        assertPlays(songs.get(2));
        // The seek has no effect until the service runs, hence the separate runStartedServices
        // before reading the position.
        PlaybackController.seekTo(app, 30000);
        Host.runStartedServices();
        assertEquals(30000, PlayerService.getInstance().getPosition());
        // From C, previous goes to B. Two nexts then go to C and wrap to A.
        PlaybackController.previous(app);
        assertPlays(songs.get(1));
        PlaybackController.next(app);
        PlaybackController.next(app);
        assertPlays(songs.get(0));

        PlaybackController.pause(app);
        assertState(PAUSED);
        assertFalse(player.isReallyPlaying());
        // The stop alarm should fire 15 minutes (900000 ms) after the pause, with one second of
        // slack for the time the test itself takes.
        assertEquals(15 * 60 * 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis(), 1000);
        PlaybackController.resume(app);
        assertPlays(songs.get(0));
        // Resuming cancels the stop alarm.
        assertNull(alarms.peekNextScheduledAlarm());

        PlaybackController.pause(app);
        PlayerService service = Host.runStartedServices();
        // Firing the alarm while paused makes the service stop itself and clears its static
        // instance.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.runStartedServices();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(PlayerService.getInstance());
    }

    @Test
    public void finishedSongIsCountedAndPlaybackMovesOnUntilTheEnd() {
        PlaybackController.playAll(app, songs);
        Host.runStartedServices();
        // Idling the main looper for 180000 ms, A's full length, lets A finish so the service
        // moves on to B.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(180000));
        assertPlays(songs.get(1));
        // The finished song appears once in both smart playlists.
        long[] played = {songs.get(0).id};
        assertArrayEquals(played, PlaylistLoader.loadPlaylist(app, PlaylistLoader.PlaylistType.TopTracks));
        assertArrayEquals(played, PlaylistLoader.loadPlaylist(app, PlaylistLoader.PlaylistType.RecentPlayed));

        PlaybackController.playAt(app, 2);
        Host.runStartedServices();
        // C is the last song and lasts 60000 ms. When it ends, playback stops, the service leaves
        // the foreground and the session reports STATE_STOPPED, but C stays current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        assertState(STOPPED);
        PlayerService service = PlayerService.getInstance();
        assertTrue(shadowOf(service).isForegroundStopped());
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mediaSession");
        assertEquals(PlaybackStateCompat.STATE_STOPPED, session.getController().getPlaybackState().getState());
        assertEquals(songs.get(2), queue.getCurrentSong());
        // The top-tracks list now holds two entries.
        assertEquals(2, PlaylistLoader.loadPlaylist(app, PlaylistLoader.PlaylistType.TopTracks).length);
    }

    @Test
    public void savedQueueIsRestoredByMainActivityAndByTheService() {
        // playAll followed by playAt(1) leaves B current, and the queue with B current is saved.
        PlaybackController.playAll(app, songs);
        PlaybackController.playAt(app, 1);
        Host.runStartedServices();

        // After a restart, setting up MainActivity should bring back the full queue with position
        // 1.
        Host.start(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(songs, queue.getQueue());
        assertEquals(songs.get(1), queue.getCurrentSong());
        assertEquals(1, queue.getCurrentPosition());

        Host.start(true);
        // After another restart, a "toggle" intent sent straight to the service starts playback of
        // A (index 0), with the full queue back in place.
        app.startService(new Intent(app, PlayerService.class).setAction("toggle"));
        assertPlays(songs.get(0));
        assertEquals(songs, queue.getQueue());
    }

    @Test
    public void notificationMediaKeysAndSessionDriveThePlayer() throws Exception {
        PlaybackController.playAll(app, songs);
        PlayerService service = Host.runStartedServices();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification shows the current song's title and artist, and tapping it
        // opens NowPlayingActivity.
        assertEquals("A", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ann", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The asserts show actions 0, 1 and 2 act as previous, play/pause and next: action 1
        // pauses, action 2 moves to B, and action 0 goes back to A.
        notification.actions[1].actionIntent.send();
        assertState(PAUSED);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        notification = shadowOf(manager).getAllNotifications().get(0);
        // While paused, the posted notification no longer has FLAG_ONGOING_EVENT, so it can be
        // dismissed.
        assertEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
        notification.actions[2].actionIntent.send();
        assertPlays(songs.get(1));
        notification.actions[0].actionIntent.send();
        assertPlays(songs.get(0));

        // Each key is broadcast as a down event and then an up event. MEDIA_NEXT advances to B,
        // and HEADSETHOOK pauses.
        pressKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertPlays(songs.get(1));
        pressKey(KeyEvent.KEYCODE_HEADSETHOOK);
        assertState(PAUSED);

        // mCbStub is the object inside the framework session that the system calls into, so
        // invoking its methods reaches the app's session callback.
        Object system = ReflectionHelpers.getField(((MediaSessionCompat) ReflectionHelpers.getField(service,
                "mediaSession")).getMediaSession(), "mCbStub");
        // onPlay resumes B, onPrevious goes back to A, and onStop stops playback.
        sessionCommand(system, "onPlay");
        assertPlays(songs.get(1));
        sessionCommand(system, "onPrevious");
        assertPlays(songs.get(0));
        sessionCommand(system, "onStop");
        assertState(STOPPED);
        assertFalse(player.isReallyPlaying());

        // Stopping the service takes it out of the foreground and leaves no notification posted.
        PlaybackController.stopService(app);
        Host.runStartedServices();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, shadowOf(manager).size());
    }

    /** Calls the media session as the system's media session service does. */
    private void sessionCommand(Object system, String command) {
        // The stub's methods take a package name and two ints. Idling the main looper afterwards
        // runs the callback the stub posts before the next check.
        ReflectionHelpers.callInstanceMethod(system, command, ClassParameter.from(String.class, "android"),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressKey(int keyCode) {
        // The down event is sent before the up event, and the looper is idled after each one so
        // the receiver handles it.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
