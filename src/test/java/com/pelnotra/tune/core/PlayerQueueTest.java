/*
 * Exercises the PlayerQueue singleton: stepping next and previous under each repeat mode and under
 * shuffle, adding and inserting songs, and removing or moving entries while the current song is
 * tracked. The queue and Settings are shared across the process, so setUp restarts the host and
 * reloads s[0..2] as the queue before each test; s[3..5] are extra songs to add. getSongAt,
 * getNextSong and getPreviousSong change the current position, so each assertion depends on the
 * calls made before it.
 */
package com.pelnotra.tune.core;

import com.pelnotra.tune.analytics.Settings;
import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerQueueTest {

    /**
     * This is the same singleton object in every test; only setUp's setQueue replaces its
     * contents.
     */
    private final PlayerQueue queue = PlayerQueue.getInstance();
    private Settings settings;
    private final Song[] s = new Song[6];

    @Before
    public void setUp() {
        Host.start(true);
        settings = Settings.getInstance();
        for (int i = 0; i < s.length; i++) {
            // Song ids and titles follow the array index; the other fields are the same for every
            // song, so identity or list order tells them apart.
            s[i] = new Song(i, "t" + i, "a", "b", 1, 1, "/p" + i, 1000);
        }
        queue.setQueue(new ArrayList<>(Arrays.asList(s[0], s[1], s[2])));
    }

    @Test
    public void nextAndPreviousFollowRepeatAndShuffle() {
        // With the last song current and repeat OFF, getNextSong(false) returns null, while
        // passing true wraps to s[0]. From s[0], previous under OFF also returns null and leaves
        // the position at 0.
        queue.getSongAt(2);
        assertNull(queue.getNextSong(false));
        assertSame(s[0], queue.getNextSong(true));
        assertNull(queue.getPreviousSong());
        assertEquals(0, queue.getCurrentPosition());

        // Under ALL both directions wrap: previous from 0 gives s[2], and next from s[2] gives
        // s[0].
        settings.setRepeatMode(Settings.RepeatMode.ALL);
        assertSame(s[2], queue.getPreviousSong());
        assertSame(s[0], queue.getNextSong(false));
        assertSame(s[1], queue.getNextSong(false));

        // Under ONE both calls return the current song s[1], even getNextSong(true), and the
        // position stays 1.
        settings.setRepeatMode(Settings.RepeatMode.ONE);
        assertSame(s[1], queue.getNextSong(true));
        assertSame(s[1], queue.getPreviousSong());
        assertEquals(1, queue.getCurrentPosition());

        settings.setRepeatMode(Settings.RepeatMode.OFF);
        settings.setShuffle(true);
        // The shuffled order is random, so the loop only checks that each returned song is the one
        // at the new current position.
        for (int i = 0; i < 10; i++) {
            Song song = i % 2 == 0 ? queue.getNextSong(false) : queue.getPreviousSong();
            assertSame(song, queue.getQueue().get(queue.getCurrentPosition()));
        }
    }

    @Test
    public void addSkipsDuplicatesAndInsertNextGoesAfterTheCurrentSong() {
        // Adding a song already in the queue leaves the size at 3 but makes that song current
        // (position 1). A new song is appended and becomes current (position 3).
        queue.add(s[1]);
        assertEquals(3, queue.size());
        assertEquals(1, queue.getCurrentPosition());
        queue.add(s[3]);
        assertEquals(Arrays.asList(s[0], s[1], s[2], s[3]), queue.getQueue());
        assertEquals(3, queue.getCurrentPosition());

        // With s[0] current, insertNext and insertAllNext each place songs right after it, so the
        // later s[5] ends up ahead of s[4].
        queue.getSongAt(0);
        queue.insertNext(s[4]);
        queue.insertAllNext(new ArrayList<>(Arrays.asList(s[5])));
        assertEquals(Arrays.asList(s[0], s[5], s[4], s[1], s[2], s[3]), queue.getQueue());
        assertSame(s[0], queue.getCurrentSong());
    }

    @Test
    public void removeAndMoveKeepTheCurrentSong() {
        // The queue becomes s[0..4].
        queue.appendAll(new ArrayList<>(Arrays.asList(s[3], s[4])));
        queue.getSongAt(2);
        // An index past the end returns null and does not move the current position.
        assertNull(queue.getSongAt(5));
        assertEquals(2, queue.getCurrentPosition());
        // Removing the current song (index 2) or an index out of range is refused with false.
        assertFalse(queue.removeAt(2));
        assertFalse(queue.removeAt(5));

        // Trace with s[2] current at 2: moving 4 to 0 gives [4,0,1,2,3] and current 3. Moving 1 to
        // 4 gives [4,1,2,3,0] and current 2. Moving the current song itself to 0 gives current 0.
        queue.move(4, 0);
        assertEquals(3, queue.getCurrentPosition());
        queue.move(1, 4);
        assertEquals(2, queue.getCurrentPosition());
        queue.move(2, 0);
        assertEquals(0, queue.getCurrentPosition());
        assertEquals(Arrays.asList(s[2], s[4], s[1], s[3], s[0]), queue.getQueue());

        // Removing index 4 (s[0]) gives [2,4,1,3]. With s[3] then made current at 3, removing
        // index 1 (s[4]) shifts the current position down to 2.
        assertTrue(queue.removeAt(4));
        queue.getSongAt(3);
        assertTrue(queue.removeAt(1));
        assertEquals(2, queue.getCurrentPosition());
        assertSame(s[3], queue.getCurrentSong());
        assertEquals(Arrays.asList(s[2], s[1], s[3]), queue.getQueue());
    }
}
