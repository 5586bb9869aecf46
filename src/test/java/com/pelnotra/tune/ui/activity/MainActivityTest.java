/*
 * Checks MainActivity's start-up in two cases that differ only by the flag passed to Host.start.
 * With true, the six tabs and the song list appear and the activity stays open. With false, it
 * asks for storage permission and finishes once the answer is a denial.
 */
package com.pelnotra.tune.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.tune.R;
import com.pelnotra.tune.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithSixTabsAndTheSongs() {
        Host.start(true);
        Host.addSong("Blue Hour", "Mira Solen", "Rain", "a", 180000);
        // Anchor is added second but is listed first, so songs are sorted by title.
        Host.addSong("Anchor", "The Paper Lanterns", "Harbour", "b", 200000);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"SONGS", "ALBUMS", "GENRES", "ARTISTS", "PLAYLISTS", "FOLDERS"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            // Tab text is upper-cased before comparing, so only the letters must match.
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString().toUpperCase());
        }
        RecyclerView songs = activity.findViewById(R.id.rv_songs);
        // Measuring and laying out makes the layout manager create row views; findViewByPosition
        // returns null for rows that have not been laid out.
        songs.measure(0, 0);
        songs.layout(0, 0, 1080, 1920);
        assertEquals(2, songs.getAdapter().getItemCount());
        View first = songs.getLayoutManager().findViewByPosition(0);
        assertEquals("Anchor", ((TextView) first.findViewById(R.id.song_title)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void finishesWhenStoragePermissionIsDenied() {
        Host.start(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        // The result reuses the request's code and permission array, with a denial for the one
        // permission asked.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
