package com.pelnotra.tune.host;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelnotra.tune.core.PlayerQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sets up a run of the app under Robolectric, for tests and tries: the app's process-wide
 * singletons start empty (Robolectric gives each run a new Application in the same class loader),
 * the media provider stand-in is registered, storage permission is granted, and songs are real
 * files on disk, known to the media store and to Robolectric's MediaPlayer shadow.
 */
public final class Host {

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
