/*
 * Builds the main screen once per test with Host.start(true), then picks drawer items by id
 * through the NavigationView menu. Each test then reads what the activity started, toasted or
 * switched to. pick() fires the item and also advances the main looper, so the delayed action has
 * run by the time the test inspects the started intents. installAppFor registers a fake handler
 * with the shadow package manager; together with checkActivities(true), this decides which intents
 * are allowed to start.
 */
package com.pelnotra.tune.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.pelnotra.tune.R;
import com.pelnotra.tune.core.PlayerService;
import com.pelnotra.tune.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The navigation drawer's items and the toolbar's equaliser, as a user picks them on the main
 * screen. The drawer runs the action 300 ms after the pick.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Kept to register handlers and to read strings and toasts.
     */
    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = Host.start(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during setup finish before any pick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Runs the item as if the user chose it, with no flags; advancing 300 ms then reaches the
        // drawer's delayed action.
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Lets the package manager answer intents like this one, as an installed app would. */
    private void installAppFor(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Any package and class name will do here; the shadow only needs an entry that matches the
        // intent.
        info.activityInfo.packageName = "com.example.other";
        info.activityInfo.name = "com.example.other.Handler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void aboutOpensTheAboutScreen() {
        pick(R.id.about);
        // The about screen is identified by class name in the started intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        // Building it from the started intent gives it the same extras the main screen sent.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals("Tune", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        Toolbar toolbar = about.findViewById(R.id.toolbar);
        assertEquals("About", toolbar.getTitle().toString());
        // The toolbar's up arrow sends android.R.id.home, which should finish the screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebPage() {
        // Robolectric starts any intent unless told to check that something answers it.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.pelnotra.tune"));
        // With only the web page answerable, rate starts that page.
        installAppFor(web);
        pick(R.id.rate_app);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelnotra.tune"));
        // Once a store app can answer too, rate starts the market URI instead.
        installAppFor(market);
        pick(R.id.rate_app);
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // Each pick started exactly one activity, so nothing is left over.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheTextWithThePackageName() {
        pick(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual send intent travels inside the chooser under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The text is the shareIntent string followed directly by the package name, with nothing
        // between them.
        assertEquals(app.getString(R.string.shareIntent) + "com.pelnotra.tune",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playlistsSwitchesToThePlaylistsTab() {
        pick(R.id.playlist);
        // Index 4 is PLAYLISTS in the tab order SONGS, ALBUMS, GENRES, ARTISTS, PLAYLISTS,
        // FOLDERS.
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void equaliserOpensThePanelWithTheSessionOrToastsWhenNoneAnswers() {
        shadowOf(app).checkActivities(true);
        // With activity checking on and no equaliser handler installed, nothing starts and the
        // toast shows instead.
        pick(R.id.equalizer);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.equaliser_not_found), ShadowToast.getTextOfLatestToast());

        installAppFor(new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL));
        // A created PlayerService supplies the audio session id that the equaliser intent must
        // carry.
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        pick(R.id.equalizer);
        // The toolbar's equaliser item is tried as well, so two for-result starts are expected;
        // the loop reads them in start order.
        shadowOf(activity).clickMenuItem(R.id.equalizer);
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, started.intent.getAction());
            assertEquals(666, started.requestCode);
            // Using -2 as the default means a missing extra cannot match the service's session id.
            int session = started.intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -2);
            assertEquals(service.getAudioSessionId(), session);
            assertNotEquals(-1, session);
        }
    }

    @Test
    public void ringtoneCutterOpensTheSongPicker() {
        pick(R.id.ringtone_cutter);
        assertEquals(RingdroidSongSelectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
