package com.pelnotra.tune.host;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.core.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sets up a run of the app under Robolectric, for tests and tries: the app's process-wide
 * singletons start empty (Robolectric gives each run a new Application in the same class loader),
 * the media provider stand-in is registered, storage permission is granted, and songs are real
 * files on disk, known to the media store and to Robolectric's MediaPlayer shadow. Last.fm
 * requests go to its stand-in, LastFmServer, and no image is fetched from the web.
 */
public final class Host {

    private static String lastFmBaseUrl;

    private Host() {
    }

    /** Fresh singletons and media store; storage permission as given. */
    public static Application start(boolean storageGranted) {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"analytics.Settings", "stats.PlayCounter", "stats.StatsTracker",
                "notification.NotificationHelper", "lastfmapi.LastFmClient", "storage.RecentSearches",
                "core.PlayerService"}) {
            set("com.pelnotra.tune." + name, null, "instance", null);
        }
        set("com.pelnotra.tune.analytics.Settings", null, "prefs", null);
        PlayerQueue queue = PlayerQueue.getInstance();
        set(PlayerQueue.class.getName(), queue, "queue", new ArrayList<>());
        set(PlayerQueue.class.getName(), queue, "currentSong", null);
        set(PlayerQueue.class.getName(), queue, "position", -1);
        set(PlayerQueue.class.getName(), queue, "playbackState", null);
        set(PlayerQueue.class.getName(), queue, "queueSet", false);
        set(PlayerQueue.class.getName(), queue, "settings", new com.pelnotra.tune.analytics.Settings(app));
        MediaStoreProvider.register();
        // Butter Knife's click debouncing is static: a click whose re-enable was never run (the
        // test ended first) would swallow the next test's first click.
        set("butterknife.internal.DebouncingOnClickListener", null, "enabled", true);
        // No network here: images from the web (Last.fm's artist images) fail at once and leave
        // their placeholder, while the loader still records the address it was asked for.
        ImageLoader.getInstance().denyNetworkDownloads(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("lastfm_base_url", lastFmBaseUrl()).commit();
        if (storageGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return app;
    }

    /**
     * Writes a song file of the given length under the app's music folder and inserts its media
     * row; returns the row's id.
     */
    public static long addSong(String title, String artist, String album, String folder, int durationMs) {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalFilesDir(null), "Music/" + folder);
        File file = new File(dir, title.replaceAll("\\W+", "_") + ".mp3");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(title.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return ContentUris.parseId(uri);
    }

    /**
     * Hands each service intent the app has started to PlayerService, as the system would (a
     * service is created first when none runs), then runs the main looper's due work. Returns the
     * service that took the last intent, or null when there was none.
     */
    public static PlayerService runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (PlayerService.getInstance() == null) {
                Robolectric.buildService(PlayerService.class, intent).create();
            }
            service = PlayerService.getInstance();
            service.onStartCommand(intent, 0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return service;
    }

    /**
     * The base address of the Last.fm stand-in, started once per run on first use.
     */
    public static synchronized String lastFmBaseUrl() {
        if (lastFmBaseUrl == null) {
            try {
                lastFmBaseUrl = new LastFmServer().start();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return lastFmBaseUrl;
    }

    /**
     * Runs the main looper's due work until done holds, for at most 5 s (work of the app's own
     * background threads, e.g. Last.fm requests, posts its results there); returns done's value.
     */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    /**
     * Inserts a row of the given column, value pairs into the media store at uri (e.g. a genre's
     * "name", a playlist member's "audio_id" and "play_order"); returns the row's id.
     */
    public static long insert(Uri uri, Object... pairs) {
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values(pairs)));
    }

    /** Sets the given column, value pairs on the song's media row (e.g. "year", "is_music"). */
    public static void updateSong(long id, Object... pairs) {
        RuntimeEnvironment.getApplication().getContentResolver().update(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), values(pairs), null, null);
    }

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    private static void set(String className, Object target, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
