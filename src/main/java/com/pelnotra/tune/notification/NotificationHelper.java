/*
 * Builds and posts the playback notification for PlayerService and keeps the service's foreground
 * state in step with playback. One helper is kept per service object; on Android O and later it
 * creates the low-importance channel the notification uses. Each setPlaying call rebuilds the
 * notification from PlayerQueue's current song and the given play state, with actions that send
 * "previous", "toggle" and "next" intents back to the service.
 */
package com.pelnotra.tune.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.pelnotra.tune.R;
import com.pelnotra.tune.analytics.Navigator;
import com.pelnotra.tune.core.PlayerQueue;
import com.pelnotra.tune.core.PlayerService;
import com.pelnotra.tune.model.Song;

/**
 * The media notification of {@link PlayerService}: the current song with previous, play/pause and
 * next actions sent back to the service; tapping it opens the now-playing screen.
 */
public class NotificationHelper {

    /**
     * startForeground and notify both use this id, so each call replaces one and the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";

    private static NotificationHelper instance;
    private final Service service;
    private final MediaSessionCompat mediaSession;
    private final NotificationManagerCompat notificationManager;

    private NotificationHelper(Service service, MediaSessionCompat mediaSession) {
        this.service = service;
        this.mediaSession = mediaSession;
        notificationManager = NotificationManagerCompat.from(service);
        // Notification channels exist only from Android O on; creating a channel whose id already
        // exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.playback_channel_name),
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }
    }

    /**
     * A service recreated after a stop comes with a new media session, so it gets a new helper.
     */
    public static NotificationHelper getInstance(Service service, MediaSessionCompat mediaSession) {
        // Compared by identity: a different service object replaces the helper, while the same
        // service keeps the old helper even if a different mediaSession is passed.
        if (instance == null || instance.service != service) {
            instance = new NotificationHelper(service, mediaSession);
        }
        return instance;
    }

    /**
     * Shows the current song. While playing the service runs in the foreground; when paused it
     * leaves the foreground and the notification stays, now dismissible.
     */
    public void setPlaying(boolean playing) {
        Notification notification = buildNotification(playing);
        if (playing) {
            service.startForeground(NOTIFICATION_ID, notification);
        } else {
            // Passing false drops foreground status but leaves the notification posted; the notify
            // that follows replaces it with the version built with setOngoing(false).
            service.stopForeground(false);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    public void cancel() {
        // Passing true removes the foreground notification along with foreground status; the
        // cancel then also clears one posted by notify while paused.
        service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private Notification buildNotification(boolean playing) {
        // When getCurrentSong returns null, the title and text are left unset but the three
        // actions remain.
        Song song = PlayerQueue.getInstance().getCurrentSong();

        // The indexes in setShowActionsInCompactView(0, 1, 2) refer to the actions in the order
        // they are added: previous, play/pause, next.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .setOngoing(playing)
                .setContentIntent(nowPlayingPendingIntent())
                .addAction(R.drawable.ic_skip_previous_white_24dp,
                        service.getString(R.string.action_previous), actionPendingIntent("previous"))
                .addAction(playing ? R.drawable.ic_pause_white_24dp : R.mipmap.ic_play_arrow_white_24dp,
                        service.getString(playing ? R.string.action_pause : R.string.action_play),
                        actionPendingIntent("toggle"))
                .addAction(R.drawable.ic_skip_next_white_24dp,
                        service.getString(R.string.action_next), actionPendingIntent("next"))
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2));
        if (song != null) {
            builder.setContentTitle(song.title)
                    .setContentText(song.artistName);
        }
        return builder.build();
    }

    private PendingIntent nowPlayingPendingIntent() {
        Intent intent = Navigator.nowPlayingIntent(service);
        // Needed because the activity is started from the notification, outside any activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(service, 0, intent, pendingIntentFlags());
    }

    private PendingIntent actionPendingIntent(String action) {
        Intent intent = new Intent(service, PlayerService.class);
        intent.setAction(action);
        // All three actions use request code 0 and differ only by action string, which makes their
        // intents distinct, so FLAG_UPDATE_CURRENT does not merge them into one.
        return PendingIntent.getService(service, 0, intent, pendingIntentFlags());
    }

    /**
     * Android 12 and later require the mutability to be stated; nothing fills these in, so they
     * are immutable.
     */
    private static int pendingIntentFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, so older versions keep just FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
