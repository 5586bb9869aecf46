/*
 * Reports user actions to Crashlytics Answers as named custom events, plus its built-in share and
 * rating events. Methods that take a Screen attach that screen's enum constant name under one
 * shared attribute key, so an event can be split by where in the UI it started. The other methods
 * send the bare event name. Every call goes through the Answers singleton, which must already be
 * set up.
 */
package com.pelnotra.tune.analytics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.crashlytics.android.answers.ShareEvent;

public class AnalyticsEvents {
    /**
     * Attribute key shared by every screen-tagged event, so all of them report the screen under
     * the same name.
     */
    private static String screenKey = "SCREEN";

    public static void logSongPlay(Screen fromScreen) {
        // fromScreen must be non-null: toString() is called on it directly, so a null throws
        // before anything is sent.
        Answers.getInstance().logCustom(new CustomEvent("SONG_PLAY")
                .putCustomAttribute(screenKey, fromScreen.toString()));
    }

    public static void logAddToQueue(Screen fromScreen) {
        Answers.getInstance().logCustom(new CustomEvent("ADD_TO_QUEUE")
                .putCustomAttribute(screenKey, fromScreen.toString()));
    }

    public static void logAddToPlaylist() {
        Answers.getInstance().logCustom(new CustomEvent("ADD_TO_PLAYLIST"));
    }

    public static void logSongPlayComplete() {
        Answers.getInstance().logCustom(new CustomEvent("SONG_PLAY_COMPLETE"));
    }

    public static void logPlayNext(Screen fromScreen) {
        Answers.getInstance().logCustom(new CustomEvent("PLAY_NEXT")
                .putCustomAttribute(screenKey, fromScreen.toString()));
    }

    public static void logSongDelete(Screen fromScreen) {
        Answers.getInstance().logCustom(new CustomEvent("SONG_DELETE")
                .putCustomAttribute(screenKey, fromScreen.toString()));
    }

    public static void logSongShare() {
        Answers.getInstance().logCustom(new CustomEvent("SONG_SHARE"));
    }

    public static void logSongMetaChanged() {
        Answers.getInstance().logCustom(new CustomEvent("SONG_META_CHANGED"));
    }

    public static void logEqualiser() {
        Answers.getInstance().logCustom(new CustomEvent("EQUALISER"));
    }

    public static void logEqualiserNotFound() {
        Answers.getInstance().logCustom(new CustomEvent("EQUALISER_NOT_FOUND"));
    }

    public static void logShuffleAll(Screen fromScreen) {
        Answers.getInstance().logCustom(new CustomEvent("SHUFFLE_ALL")
                .putCustomAttribute(screenKey, fromScreen.toString()));
    }

    public static void logPlaylistCreate() {
        Answers.getInstance().logCustom(new CustomEvent("PLAYLIST_CREATE"));
    }

    public static void logShare() {
        // Uses the Answers built-in share event type rather than a custom event, with no
        // attributes set.
        Answers.getInstance().logShare(new ShareEvent());
    }

    public static void logRating() {
        Answers.getInstance().logRating(new RatingEvent());
    }



    /**
     * These are the values recorded as the screen attribute; the constant name, such as
     * PLAYING_QUEUE, is the string sent.
     */
    public enum Screen {SONGS, ALBUMS, GENRES, ARTIST, PLAYLIST, FOLDER, PLAYING_QUEUE, SEARCH, MAIN}
}
