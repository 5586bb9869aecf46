/*
 * Starts playback of three songs through PlaybackController and Host.runStartedServices before
 * building NowPlayingActivity. The tests then tap its controls and queue list and check both the
 * views and the shared PlayerQueue, PlayerService and Settings singletons. click() idles the main
 * looper and runs started services after each tap, so the view and player state read next have
 * settled. The clock is advanced through the main looper to move the progress display, and a drag
 * is simulated with raw MotionEvents on the queue list.
 */
package com.pelnotra.tune.ui.activity;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotra.tune.R;
import com.pelnotra.tune.analytics.MediaUtils;
import com.pelnotra.tune.analytics.Settings;
import com.pelnotra.tune.core.PlaybackController;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.core.PlayerService;
import com.pelnotra.tune.dataloaders.SongRepository;
import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingActivityTest {

    private ArrayList<Song> songs;
    private NowPlayingActivity activity;

    @Before
    public void setUp() {
        Application app = Host.start(true);
        // Durations are in milliseconds: 185000 shows as 3:05 and 120000 as 2:00.
        Host.addSong("A", "Ann", "One", "a", 185000);
        Host.addSong("B", "Bob", "One", "a", 120000);
        Host.addSong("C", "Cid", "One", "a", 60000);
        // Songs come back in the order A, B, C, which the queue and the asserts rely on.
        songs = SongRepository.getAllSongs(app);
        PlaybackController.playAll(app, new ArrayList<>(songs));
        Host.runStartedServices();
        activity = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStartedServices();
    }

    private int playPauseIcon() {
        FloatingActionButton fab = activity.findViewById(R.id.play_pause_fab);
        // The resource id the play/pause button's drawable was created from.
        return shadowOf(fab.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheSongAndItsProgressAndTheControlsDriveThePlayer() {
        assertEquals(Arrays.asList("A", "Ann", "3:05", "0:00"), Arrays.asList(text(R.id.now_playing_song_name),
                text(R.id.now_playing_song_artist), text(R.id.total_progress), text(R.id.current_progress)));
        assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) activity.findViewById(R.id.iv_playing_song))
                .startsWith(MediaUtils.getAlbumArtUri(songs.get(0).albumId) + "_"));
        // Advancing the main looper 65 s moves the seek bar to 65000 and the text to 1:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        assertEquals(65000, seekBar.getProgress());
        assertEquals("1:05", text(R.id.current_progress));
        // fromUser true marks the change as a user seek, so the player moves to 90000 once
        // services run.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 90000, true);
        Host.runStartedServices();
        assertEquals(90000, PlayerService.getInstance().getPosition());

        click(R.id.play_pause_fab);
        assertEquals(PlayerQueue.PlaybackState.PAUSED, PlayerQueue.getInstance().getPlaybackState());
        assertEquals(android.R.drawable.ic_media_play, playPauseIcon());
        click(R.id.play_pause_fab);
        assertEquals(PlayerQueue.PlaybackState.PLAYING, PlayerQueue.getInstance().getPlaybackState());
        assertEquals(android.R.drawable.ic_media_pause, playPauseIcon());
        click(R.id.next);
        assertEquals(Arrays.asList("B", "Bob", "2:00"), Arrays.asList(text(R.id.now_playing_song_name),
                text(R.id.now_playing_song_artist), text(R.id.total_progress)));
        click(R.id.previous);
        assertEquals("A", text(R.id.now_playing_song_name));
        // A second previous on the first song stops playback and shows the play icon again.
        click(R.id.previous);
        assertEquals(PlayerQueue.PlaybackState.STOPPED, PlayerQueue.getInstance().getPlaybackState());
        assertEquals(android.R.drawable.ic_media_play, playPauseIcon());
    }

    @Test
    public void shuffleTogglesAndRepeatCyclesInSettings() {
        Settings settings = Settings.getInstance();
        ImageView shuffle = activity.findViewById(R.id.shuffle);
        ImageView repeat = activity.findViewById(R.id.repeat);
        // An alpha of 0.4 marks an off toggle and 1 marks an on one.
        assertEquals(0.4f, shuffle.getAlpha(), 0);
        click(R.id.shuffle);
        assertTrue(settings.isShuffle());
        assertEquals(1f, shuffle.getAlpha(), 0);

        assertEquals(0.4f, repeat.getAlpha(), 0);
        // Repeat cycles OFF, ALL, ONE and back to OFF; ONE is told apart from ALL by a colour
        // filter rather than by alpha.
        click(R.id.repeat);
        assertEquals(Settings.RepeatMode.ALL, settings.getRepeatMode());
        assertEquals(1f, repeat.getAlpha(), 0);
        assertNull(repeat.getColorFilter());
        click(R.id.repeat);
        assertEquals(Settings.RepeatMode.ONE, settings.getRepeatMode());
        assertNotNull(repeat.getColorFilter());
        click(R.id.repeat);
        assertEquals(Settings.RepeatMode.OFF, settings.getRepeatMode());
        assertEquals(0.4f, repeat.getAlpha(), 0);
    }

    @Test
    public void queueMarksTheCurrentSongPlaysATappedRowAndReordersByDrag() {
        RecyclerView list = activity.findViewById(R.id.now_playing_queue);
        // marks also lays the list out, which creates the child rows the clicks below use.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), marks(list));
        // Child 2 is song C; tapping it plays C and moves the mark to that row.
        list.getChildAt(2).performClick();
        Host.runStartedServices();
        assertEquals(songs.get(2), PlayerQueue.getInstance().getCurrentSong());
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE), marks(list));

        // drags the first row down by its handle, past the second row
        View row = list.getChildAt(0);
        View handle = row.findViewById(R.id.drag_handle);
        // x is the handle's horizontal centre within the row; y starts at the middle of row 0.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four steps of 0.3 row heights move the finger 1.2 rows, from 0.5 to 1.7 row heights.
        // That is past the middle of row 1, so rows 0 and 1 swap.
        for (int step = 1; step <= 4; step++) {
            y += row.getHeight() * 0.3f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(Arrays.asList(songs.get(1), songs.get(0), songs.get(2)), PlayerQueue.getInstance().getQueue());
        // C is still playing and was not moved, so its position stays 2.
        assertEquals(2, PlayerQueue.getInstance().getCurrentPosition());
    }

    /** Lays the list out and gives each row's now-playing mark. */
    private static ArrayList<Integer> marks(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ArrayList<Integer> marks = new ArrayList<>();
        // Each row's visualizer visibility is read as its now-playing mark.
        for (int i = 0; i < list.getChildCount(); i++) {
            marks.add(list.getChildAt(i).findViewById(R.id.visualizer).getVisibility());
        }
        return marks;
    }
}
