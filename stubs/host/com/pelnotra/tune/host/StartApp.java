package com.pelnotra.tune.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.tune.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * A try, not a test: starts the app under Robolectric from its launcher activity, with storage
 * permission granted and a few songs in the media store stand-in, and prints what the main screen
 * shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = Host.start(true);
        Host.addSong("Blue Hour", "Mira Solen", "Rain", "Rain", 183000);
        Host.addSong("Anchor", "The Paper Lanterns", "Harbour", "Harbour", 204000);
        Host.addSong("Night Bus", "Northbound Static", "Late", "Late", 151000);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder out = new StringBuilder("\n== " + launcher.getSimpleName() + ": " + activity.getTitle() + "\n");
        TabLayout tabs = activity.findViewById(R.id.tabs);
        out.append("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(i == 0 ? " " : " | ").append(tabs.getTabAt(i).getText());
        }
        RecyclerView songs = activity.findViewById(R.id.rv_songs);
        songs.measure(0, 0);
        songs.layout(0, 0, 1080, 1920);
        out.append("\nSongs tab:\n");
        for (int i = 0; i < songs.getAdapter().getItemCount(); i++) {
            View row = songs.getLayoutManager().findViewByPosition(i);
            out.append("  ").append(((TextView) row.findViewById(R.id.song_title)).getText())
                    .append(" - ").append(((TextView) row.findViewById(R.id.song_artist)).getText()).append('\n');
        }
        System.out.println(out);
    }
}
