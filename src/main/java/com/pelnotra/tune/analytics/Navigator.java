/*
 * Builds and starts the intents that move between screens: song lists for an album, genre or
 * playlist, the artist page, now playing, the system equaliser and the edit activity for a song
 * URI. The album, genre and playlist screens share one activity and are told apart by the id,
 * title and type extras. Opening an album or a playlist can animate a shared image when a view is
 * passed in.
 */
package com.pelnotra.tune.analytics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelnotra.tune.App;
import com.pelnotra.tune.R;
import com.pelnotra.tune.core.PlayerService;
import com.pelnotra.tune.dataloaders.ArtistLoader;
import com.pelnotra.tune.ui.activity.ArtistInnerActivity;
import com.pelnotra.tune.ui.activity.ExtendedSongListActivity;
import com.pelnotra.tune.ui.activity.MainActivity;
import com.pelnotra.tune.ui.activity.NowPlayingActivity;
import com.pelnotra.tune.ui.ringdroid.RingdroidEditActivity;

public class Navigator {

    public static void openAlbum(Context context, long albumId, String albumName, ImageView iv) {
        Intent intent = new Intent(context, ExtendedSongListActivity.class);
        // ExtendedSongListActivity reads these three extras to decide what to load, and openGenre
        // and openPlaylist use the same keys.
        intent.putExtra("id", albumId);
        intent.putExtra("title", albumName);
        intent.putExtra("type", ExtendedSongListActivity.ListType.ALBUM);

        ActivityOptionsCompat options = null;
        // Whenever iv is non-null, context must be an AppCompatActivity or the cast throws. With a
        // null iv any context works and no transition is used.
        if (iv != null) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation((AppCompatActivity) context, iv, "songImg");
        }

        // The options are used only when they were built; otherwise the activity is started
        // plainly.
        if (AppUtils.isAtLeastJellyBean() && options != null) {
            context.startActivity(intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    public static void openArtist(Context context, long artistId) {
        Intent intent = new Intent(context, ArtistInnerActivity.class);
        // The artist is loaded here, on the calling thread, using App.context, and the result is
        // put into the intent.
        intent.putExtra("artist", ArtistLoader.getArtist(App.context, artistId));
        context.startActivity(intent);
    }

    public static void openGenre(Context context, long genreId, String genreName) {
        Intent intent = new Intent(context, ExtendedSongListActivity.class);
        intent.putExtra("id", genreId);
        intent.putExtra("title", genreName);
        intent.putExtra("type", ExtendedSongListActivity.ListType.GENRE);
        context.startActivity(intent);
    }

    public static void openPlaylist(Context context, long playlistId, String playlistName, ImageView iv) {
        Intent intent = new Intent(context, ExtendedSongListActivity.class);
        intent.putExtra("id", playlistId);
        intent.putExtra("title", playlistName);
        intent.putExtra("type", ExtendedSongListActivity.ListType.PLAYLIST);

        ActivityOptionsCompat options = null;
        if (iv != null) {
            // Unlike openAlbum, this cast needs context to be a MainActivity whenever iv is
            // non-null.
            options = ActivityOptionsCompat.makeSceneTransitionAnimation((MainActivity) context, iv, "songImg");
        }

        if (AppUtils.isAtLeastJellyBean() && options != null) {
            context.startActivity(intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    public static Intent nowPlayingIntent(Context context) {
        return new Intent(context, NowPlayingActivity.class);
    }

    public static void openEqualiser(Activity activity) {
        try {
            // The equaliser event is logged before the launch attempt, so a device with no effects
            // panel records both it and the not-found event.
            AnalyticsEvents.logEqualiser();
            activity.startActivityForResult(equaliserIntent(), 666);
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(activity, R.string.equaliser_not_found, Toast.LENGTH_SHORT).show();
            AnalyticsEvents.logEqualiserNotFound();
        }
    }

    private static Intent equaliserIntent() {
        Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        final PlayerService service = PlayerService.getInstance();
        // Without a running player service, the session id passed is -1.
        int sessionId = service != null ? service.getAudioSessionId() : -1;
        effects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
        return effects;
    }

    public static void openRingdroidEditor(Context context, String songUri) {
        Intent intent = new Intent(context, RingdroidEditActivity.class);
        intent.putExtra("song_uri", songUri);
        context.startActivity(intent);
    }
}
