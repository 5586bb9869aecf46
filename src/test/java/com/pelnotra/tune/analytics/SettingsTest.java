/*
 * Checks that Settings stores the repeat mode and the saved playing queue in the default shared
 * preferences and reads them back. The first test sets each of the three repeat modes and checks
 * that it is written as its index under "repeat" (OFF 0, ALL 1, ONE 2). It then checks that a
 * stored value outside that range makes the getter throw. The second test shows the getters return
 * their fallback arguments before anything is saved, and that a queue, head song and head position
 * survive saving and loading.
 */
package com.pelnotra.tune.analytics;

import android.app.Application;
import android.preference.PreferenceManager;

import com.pelnotra.tune.host.Host;
import com.pelnotra.tune.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void repeatModeKeepsItsValuesAndRejectsOthers() {
        Application app = Host.start(true);
        Settings settings = Settings.getInstance(app);
        // Before any set call, getRepeatMode reports OFF.
        assertEquals(Settings.RepeatMode.OFF, settings.getRepeatMode());
        Settings.RepeatMode[] stored = {Settings.RepeatMode.OFF, Settings.RepeatMode.ALL, Settings.RepeatMode.ONE};
        // The loop runs from 2 down to 0, so the first write (ONE) already differs from the
        // default. The int stored under "repeat" is the mode's index in stored, e.g. ALL is
        // written as 1.
        for (int value = 2; value >= 0; value--) {
            settings.setRepeatMode(stored[value]);
            assertEquals(stored[value], settings.getRepeatMode());
            assertEquals(value, PreferenceManager.getDefaultSharedPreferences(app).getInt("repeat", -1));
        }

        // 3 is one past the last mode, so reading it must throw IllegalStateException rather than
        // map to some mode; fail() catches a getter that returns normally.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("repeat", 3).commit();
        try {
            settings.getRepeatMode();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void queueAndHeadRoundTrip() {
        Settings settings = Settings.getInstance(Host.start(true));
        ArrayList<Song> fallback = new ArrayList<>();
        // assertSame rather than assertEquals: with nothing saved, the very fallback list instance
        // comes back.
        assertSame(fallback, settings.getPlayingQueue(fallback));
        assertNull(settings.getHead(null));
        assertEquals(7, settings.getHeadPosition(7));

        Song a = new Song(4, "Blue", "Mira", "Rain", 2, 3, "/m/blue.mp3", 183000);
        Song b = new Song(9, "Anchor", "Lantern", "Harbour", 5, 6, "/m/anchor.mp3", 204000);
        settings.setPlayingQueue(new ArrayList<>(Arrays.asList(a, b)));
        settings.setHead(b);
        settings.setHeadPosition(1);

        ArrayList<Song> queue = settings.getPlayingQueue(fallback);
        assertEquals(Arrays.asList(a, b), queue);
        Song head = settings.getHead(null);
        // The head is compared field by field rather than as one object. albumId and artistId come
        // back as longs (5L, 6L) and duration as an int.
        assertEquals(Arrays.asList("Anchor", "Lantern", "Harbour", 5L, 6L, "/m/anchor.mp3", 204000),
                Arrays.asList(head.title, head.artistName, head.album, head.albumId, head.artistId, head.path, head.duration));
        // The fallback 0 is not used because position 1 was saved.
        assertEquals(1, settings.getHeadPosition(0));
    }
}
