/*
 * Wraps the default SharedPreferences for sort orders, repeat and shuffle state, the saved playing
 * queue and its current song, and counters for app starts, sessions and the feedback dialog. One
 * instance is created lazily from the application context, while the preferences handle itself is
 * static and set by the constructor. Writes use apply(), so they are queued to disk without
 * blocking and later reads in the same process see them at once. The queue and head songs are
 * stored as Gson JSON, and their getters return the caller's value when nothing usable is stored.
 */
package com.pelnotra.tune.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.tune.App;
import com.pelnotra.tune.model.Song;

import java.util.ArrayList;

public final class Settings {
    private static Settings instance;
    /**
     * Because this is static, every constructor call replaces the handle used by all instances.
     */
    private static SharedPreferences prefs;
    public Settings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Settings getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so an Activity passed in is
            // not held by the singleton.
            instance = new Settings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Requires App.context to be non-null.
     */
    public static Settings getInstance() {
        return getInstance(App.context);
    }

    private void saveString(final String key, final String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public final String getArtistSortOrder() {
        return prefs.getString("artist_sort_order", "artist_key");
    }

    public final String getArtistSongSortOrder() {
        return prefs.getString("artist_song_sort_order", "title_key");
    }

    public final String getAlbumSortOrder() {
        return prefs.getString("album_sort_order", "album_key");
    }

    public final String getAlbumSongSortOrder() {
        // The default orders album songs by track number, then by title key.
        return prefs.getString("album_song_sort_order", "track, title_key");
    }

    public final String getSongSortOrder() {
        return prefs.getString("song_sort_order", "title_key");
    }

    public void setSongSortOrder(String sort) {
        saveString("song_sort_order", sort);
    }

    public RepeatMode getRepeatMode() {
        // With nothing stored this reads 0, which is OFF; a stored value outside 0 to 2 makes
        // fromValue throw.
        return RepeatMode.fromValue(prefs.getInt("repeat", 0));
    }

    public void setRepeatMode(RepeatMode repeat) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("repeat", repeat.getValue());
        editor.apply();
    }

    public boolean isShuffle() {
        return prefs.getBoolean("shuffle", false);
    }

    public void setShuffle(boolean shuffle) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("shuffle", shuffle);
        editor.apply();
    }

    public ArrayList<Song> getPlayingQueue(ArrayList<Song> currentPlayingQueue) {
        ArrayList<Song> fallback = currentPlayingQueue;
        String json = prefs.getString("playing_queue", null);
        if (json != null) {
            // Gson returns null for the text "null", which is what setPlayingQueue(null) writes,
            // so that case also falls back to currentPlayingQueue.
            ArrayList<Song> queue = new Gson().fromJson(json, new TypeToken<ArrayList<Song>>(){}.getType());
            if (queue != null){
                fallback = queue;
            }
        }
        return fallback;
    }

    public void setPlayingQueue(ArrayList<Song> queue) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("playing_queue", new Gson().toJson(queue));
        editor.apply();
    }

    public Song getHead(Song currentHead) {
        Song head = currentHead;
        String json = prefs.getString("head", null);
        if (json != null) {
            Song parsedHead = new Gson().fromJson(json, Song.class);
            if (parsedHead != null){
                head = parsedHead;
            }
        }
        return head;
    }

    public void setHead(Song head) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("head", new Gson().toJson(head));
        editor.apply();
    }

    public int getHeadPosition(int currentPosition) {
        // The caller's current position is the default, so with no saved position the value passes
        // through unchanged.
        return prefs.getInt("head_position", currentPosition);
    }

    public void setHeadPosition(int position) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("head_position", position);
        editor.apply();
    }

    public boolean shouldShowFeedbackDialog() {
        return prefs.getBoolean("show_feedback_dialog", true);
    }

    public void disableFeedbackDialog() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_feedback_dialog", false);
        editor.apply();
    }

    public int getAppStartCount() {
        // This counter and the session counter both read as 1 when never written.
        return prefs.getInt("app_start_count", 1);
    }

    public void setAppStartCount(int newCount) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("app_start_count", newCount);
        editor.apply();
    }

    public int getSessionCount() {
        return prefs.getInt("session_count", 1);
    }

    public void setSessionCount(int newCount) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("session_count", newCount);
        editor.apply();
    }

    public enum RepeatMode {
        OFF(0),ALL(1),ONE(2);
        private int value;
        RepeatMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Inverse of getValue; any number other than 0, 1 or 2 throws IllegalStateException.
         */
        public static RepeatMode fromValue(int value) {
            switch (value){
                case 0:
                    return OFF;
                case 1:
                    return ALL;
                case 2:
                    return ONE;
                default:
                    throw new IllegalStateException("Value should be 0, 1 or 2");
            }
        }
    }
}
