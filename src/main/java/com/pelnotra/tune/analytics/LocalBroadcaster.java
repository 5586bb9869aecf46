/*
 * Sends in-process broadcasts whose action strings tell registered receivers that a song was
 * deleted, a song was added to a playlist, or metadata changed. The intents carry no extras, and
 * App.context must be set before any call.
 */
package com.pelnotra.tune.analytics;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnotra.tune.App;

public class LocalBroadcaster {
    public static void broadcastSongDeleted() {
        Intent intent = new Intent("SONG_DELETED");
        LocalBroadcastManager.getInstance(App.context).sendBroadcast(intent);
    }

    public static void broadcastAddToPlaylist() {
        Intent intent = new Intent("ADD_TO_PLAYLIST");
        LocalBroadcastManager.getInstance(App.context).sendBroadcast(intent);
    }

    public static void broadcastMetaChanged() {
        Intent intent = new Intent("META_CHANGED");
        LocalBroadcastManager.getInstance(App.context).sendBroadcast(intent);
    }
}
