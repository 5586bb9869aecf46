package com.pelnotra.tune.analytics;

import android.content.Intent;

import com.pelnotra.tune.App;

/**
 * Receivers match on these action strings, so each one must stay identical to the string the
 * receiving side filters on.
 */
public class LocalBroadcaster {
    public static void broadcastSongDeleted() {
        Intent intent = new Intent("SONG_DELETED");
        android.support.v4.b.i.a(App.context).a(intent);
    }

    public static void broadcastAddToPlaylist() {
        Intent intent = new Intent("ADD_TO_PLAYLIST");
        android.support.v4.b.i.a(App.context).a(intent);
    }

    public static void broadcastMetaChanged() {
        Intent intent = new Intent("META_CHANGED");
        android.support.v4.b.i.a(App.context).a(intent);
    }
}
