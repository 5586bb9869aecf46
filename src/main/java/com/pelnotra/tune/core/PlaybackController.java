/*
 * Static entry points that turn playback requests into intents for PlayerService. Its
 * onStartCommand switches on these same action strings, so the strings must match there. The
 * queue-shaping helpers change the PlayerQueue singleton directly, either before messaging the
 * service or instead of it.
 */
package com.pelnotra.tune.core;

import android.content.Context;
import android.content.Intent;

import com.pelnotra.tune.analytics.AnalyticsEvents;
import com.pelnotra.tune.analytics.Settings;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.ui.activity.NowPlayingActivity;

import java.util.ArrayList;

/**
 * The controller to control playback
 */
public class PlaybackController {

    public static void play(Context context, Song song) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction("play");
        intent.putExtra("song", song);
        context.startService(intent);
    }

    /**
     * The service checks the position extra before the song extra, so this index wins. An index
     * outside the queue falls back to the first song.
     */
    public static void playAt(Context context, int position) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction("play");
        intent.putExtra("position", position);
        context.startService(intent);
    }

    public static void resume(Context context) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction("resume");
        context.startService(intent);
    }

    public static void pause(Context context) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction("pause");
        context.startService(intent);
    }

    public static void previous(Context context) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction("previous");
        context.startService(intent);
    }

    public static void next(Context context) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction("next");
        context.startService(intent);
    }

    /**
     * progress is a MediaPlayer position in milliseconds. The service ignores -1, which is its
     * default when the extra is missing.
     */
    public static void seekTo(Context context, int progress) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction("seek_to");
        intent.putExtra("progress", progress);
        context.startService(intent);
    }

    /**
     * With a null or empty list nothing happens. Otherwise it replaces the queue, turns shuffle on
     * and starts song, which the service adds to the queue if absent and makes current. It then
     * opens the now-playing screen and logs the source.
     */
    public static void playWithQueue(Context context, ArrayList<Song> songs, Song song, AnalyticsEvents.Screen source) {
        if (songs != null && songs.size() > 0) {
            PlayerQueue.getInstance().setQueue(songs);
            Settings.getInstance(context).setShuffle(true);
            play(context, song);
            Intent intent = new Intent(context, NowPlayingActivity.class);
            context.startActivity(intent);
            AnalyticsEvents.logShuffleAll(source);
        }
    }

    /**
     * Turns shuffle off and sends play_all, which the service answers by playing queue index 0.
     * Null or empty lists are ignored.
     */
    public static void playAll(Context context, ArrayList<Song> songs) {
        if (songs != null && songs.size() > 0) {
            PlayerQueue.getInstance().setQueue(songs);
            Settings.getInstance(context).setShuffle(false);
            Intent intent = new Intent(context, PlayerService.class);
            intent.setAction("play_all");
            context.startService(intent);
        }
    }

    /**
     * Appends without contacting the service, so nothing starts or changes in playback. The
     * context is not used.
     */
    public static void enqueue(Context context, ArrayList<Song> songs) {
        if (songs != null && songs.size() > 0) {
            PlayerQueue.getInstance().appendAll(songs);
        }
    }

    /**
     * Inserts the songs directly after the current song in the shared queue.
     */
    public static void enqueueNext(ArrayList<Song> songs) {
        if (!songs.isEmpty()) {
            PlayerQueue.getInstance().insertAllNext(songs);
        }
    }

    /**
     * Sends the same stop_self action the alarm sends, and the service releases its player and
     * stops itself.
     */
    public static void stopService(Context context) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction("stop_self");
        context.startService(intent);
    }

}
