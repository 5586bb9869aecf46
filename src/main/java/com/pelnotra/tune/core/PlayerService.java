/*
 * Plays audio from a background Android service. Commands arrive two ways: as intents whose action
 * strings PlaybackController and the stop alarm send to onStartCommand, and as MediaSession
 * transport callbacks. Both end in the same private methods, which pick a song from the shared
 * PlayerQueue, reset and prepare the one MediaPlayer, and record PLAYING, PAUSED or STOPPED on the
 * queue. Toggling, the notification and updateMediaSession read that state back. While playing,
 * progressRunnable broadcasts the position locally each second, and local play, pause, resume and
 * stop broadcasts announce changes; stopPlayer tears everything down and clears the static
 * instance.
 */
package com.pelnotra.tune.core;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnotra.tune.App;
import com.pelnotra.tune.alarm.AlarmHelper;
import com.pelnotra.tune.analytics.AnalyticsEvents;
import com.pelnotra.tune.analytics.AppLog;
import com.pelnotra.tune.analytics.MediaUtils;
import com.pelnotra.tune.analytics.Settings;
import com.pelnotra.tune.notification.NotificationHelper;
import com.pelnotra.tune.stats.PlayCounter;
import com.pelnotra.tune.stats.StatsTracker;
import com.pelnotra.tune.model.Song;
import com.pelnotra.tune.receiver.MediaButtonIntentReceiver;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The player service
 */
public class PlayerService extends Service {

	private static final String TAG = PlayerService.class.getSimpleName();
	/**
	 * Set in onCreate and cleared in stopPlayer, so getInstance returns null while no service
	 * object is running.
	 */
	private static PlayerService instance;
	private PlayerQueue playerQueue;
	private Handler handler;
	private MediaPlayer mediaPlayer;
	private PlayCounter playCounter;
	private StatsTracker statsTracker;

	private MediaSessionCompat mediaSession;
	private NotificationHelper notificationHelper;

	private LocalBroadcastManager broadcastManager;

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
		initPlayer();
		setupMediaSession();
		registerMediaButton();

		// mediaSession is created above in setupMediaSession and must exist before this call
		// receives it.
		notificationHelper = NotificationHelper.getInstance(this, mediaSession);
		broadcastManager = LocalBroadcastManager.getInstance(App.context);
		statsTracker = StatsTracker.getInstance(this);
		playCounter = PlayCounter.getInstance(this);
		handler = new Handler();

		playerQueue = PlayerQueue.getInstance();
		setPlaybackState(PlayerQueue.PlaybackState.STOPPED);
	}

	private void registerMediaButton() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.registerMediaButtonEventReceiver(new ComponentName(this, MediaButtonIntentReceiver.class));
	}

	public static PlayerService getInstance() {
		return instance;
	}

	private void initPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setWakeMode(getApplicationContext(),
				PowerManager.PARTIAL_WAKE_LOCK);
		// One listener class serves both completion and errors. Because onError returns false,
		// MediaPlayer goes on to call onCompletion after an error.
		mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());
		mediaPlayer.setOnErrorListener(new PlaybackCompletionListener());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service after it is killed and pass a null
		// intent, so there is nothing to do in that case.
		if (intent != null) {
			switch (intent.getAction()) {
				case "toggle":
					togglePlayback();
					break;
				case "play":
					Song song = intent.getParcelableExtra("song");
					// A position extra takes priority over a song. With neither, playback starts
					// from the queue.
					int position = intent.getIntExtra("position", -1);
					Log.d(TAG, "Play action. song: " + song);
					if(position != -1){
						playAt(position);
					}
					else if (song != null){
						playSong(song);
					}
					else {
						playFromQueue();
					}
					handler.postDelayed(progressRunnable, 1000);
					notificationHelper.setPlaying(true);
					updateMediaSession();
					AlarmHelper.cancelStop(this);
					break;
				case "play_all":
					playFirst();
					notificationHelper.setPlaying(true);
					updateMediaSession();
					AlarmHelper.cancelStop(this);
					break;
				case "pause":
					pausePlayback();
					// Pausing arms the 15-minute stop alarm, while play, resume, skip and seek
					// disarm it.
					AlarmHelper.scheduleStop(this);
					break;
				case "resume":
					resumePlayback();
					AlarmHelper.cancelStop(this);
					break;
				case "next":
					// force is true so that a manual skip wraps to the first song even when repeat
					// is off.
					playNext(true);
					AlarmHelper.cancelStop(this);
					break;
				case "previous":
					playPrevious();
					AlarmHelper.cancelStop(this);
					break;
				case "seek_to":
					int progress = intent.getIntExtra("progress", -1);
					Log.d(TAG, "Seek to Action");
					if (progress != -1) {
						mediaPlayer.seekTo(progress);
					}
					AlarmHelper.cancelStop(this);
					break;
				case "stop_self":
					stopPlayer();
					break;
			}
		}
		return START_STICKY;
	}

	/**
	 * Decides from the state recorded on PlayerQueue, not from the MediaPlayer. PLAYING pauses,
	 * PAUSED resumes, and anything else, including a state never set, starts from the queue.
	 */
	private void togglePlayback() {
		if (playerQueue.getPlaybackState() == PlayerQueue.PlaybackState.PLAYING){
			pausePlayback();
		}
		else if (playerQueue.getPlaybackState() == PlayerQueue.PlaybackState.PAUSED){
			resumePlayback();
		}
		else {
			playFromQueue();
		}
	}

	/**
	 * Plays queue index 0, not the saved head. With an empty queue it first restores the saved
	 * queue from Settings and plays its first song, if there is one.
	 */
	private void playFromQueue() {
		if(playerQueue.size() > 0){
			playSong(playerQueue.getQueue().get(0));
		}
		else {
			loadQueue();
			if(playerQueue.size() > 0){
				playAt(0);
			}
		}
	}

	/**
	 * Rebuilds the queue and head from what PlayerQueue wrote to Settings, passing 0 as the
	 * default head position.
	 */
	public void loadQueue(){
		Settings settings = Settings.getInstance(App.context);
		ArrayList<Song> queue = settings.getPlayingQueue(null);
		if (queue != null){
			playerQueue.setQueue(queue);
		}
		Song currentSong = settings.getHead(null);
		if (currentSong != null){
			playerQueue.setCurrent(settings.getHeadPosition(0), currentSong);
		}
		AppLog.log(TAG, "Player queue initialized.");
	}

	public int getAudioSessionId() {
		return mediaPlayer.getAudioSessionId();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void setPlaybackState(PlayerQueue.PlaybackState playbackState) {
		playerQueue.setPlaybackState(playbackState);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		stopPlayer();
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Releases the player and session, so this service object cannot play again. The next start of
	 * the service goes through onCreate, which builds fresh ones.
	 */
	private void stopPlayer() {
		try {
			AppLog.log(TAG, "Stopping player service.");
			mediaPlayer.release();
			mediaSession.release();
			notificationHelper.cancel();
			handler.removeCallbacks(progressRunnable);
			stopSelf();
			instance = null;
		}catch (Exception e){
		}
	}

	/**
	 * A STOPPED state replays the current song from its start through playSong. Calling start on a
	 * released or unprepared player throws IllegalStateException. That is handled by playing the
	 * queue's first song or, if the queue is empty, the first song of the saved queue.
	 */
	private void resumePlayback() {
		try {
			if (playerQueue.getPlaybackState() == PlayerQueue.PlaybackState.STOPPED){
				playSong(playerQueue.getCurrentSong());
			}
			else {
				playerQueue.setPlaybackState(PlayerQueue.PlaybackState.PLAYING);
				mediaPlayer.start();
			}
		} catch (IllegalStateException e) {
			if(playerQueue.size() > 0){
				playSong(playerQueue.getQueue().get(0));
			}
			else {
				loadQueue();
				if(playerQueue.size() > 0){
					playAt(0);
				}
			}
		}
		notificationHelper.setPlaying(true);
		updateMediaSession();
		broadcastManager.sendBroadcast(new Intent("resume"));
	}

	/**
	 * The state is marked PAUSED before pause() runs.
	 */
	private void pausePlayback() {
		try {
			Log.d(TAG, "Pause Action");
			playerQueue.setPlaybackState(PlayerQueue.PlaybackState.PAUSED);
			mediaPlayer.pause();
			notificationHelper.setPlaying(false);
			updateMediaSession();
			broadcastManager.sendBroadcast(new Intent("pause"));
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void playNext(boolean force) {
		Log.d(TAG, "Next Action");
		skipTrack(force);
		// Past the end of the queue startSong stops playback, so the notification shows it stopped.
		notificationHelper.setPlaying(playerQueue.getPlaybackState() == PlayerQueue.PlaybackState.PLAYING);
		updateMediaSession();
	}

	private void playPrevious() {
		Log.d(TAG, "Previous Action");
		skipToPrevious();
		notificationHelper.setPlaying(playerQueue.getPlaybackState() == PlayerQueue.PlaybackState.PLAYING);
		updateMediaSession();
	}

	/**
	 * Only records STOPPED and halts the progress updates, leaving the MediaPlayer as it is. That
	 * is why onStop calls stop() itself.
	 */
	private void stopPlayback() {
		handler.removeCallbacks(progressRunnable);
		playerQueue.setPlaybackState(PlayerQueue.PlaybackState.STOPPED);
		broadcastManager.sendBroadcast(new Intent("stop"));
	}

	class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			Song song = playerQueue.getCurrentSong();
			if (song != null) {
				statsTracker.recordPlay(song.id);
				playCounter.increment(song.id);
				AnalyticsEvents.logSongPlayComplete();
			}
			playNext(false);
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}
	}

	/**
	 * add queues the song if needed and makes it the head before playback starts. reset is needed
	 * because setDataSource is only allowed on an idle player.
	 */
	private void playSong(Song song) {
		playerQueue.add(song);
		try {
			resetPlayer();
			startSong(song);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An index outside the queue falls back to the first song, and an empty queue ends in
	 * stopPlayback.
	 */
	private void playAt(int position){
		Song song = playerQueue.getSongAt(position);
		if (song == null){
			playFirst();
		}
		else {
			try {
				resetPlayer();
				startSong(song);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void playFirst() {
		Song song = playerQueue.getFirst();
		try {
			resetPlayer();
			startSong(song);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getNextSong has already moved the head by the time startSong runs. A null result means
	 * stopPlayback instead of playing.
	 */
	private void skipTrack(boolean force) {
		try {
			resetPlayer();
			startSong(playerQueue.getNextSong(force));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void skipToPrevious() {
		try {
			resetPlayer();
			startSong(playerQueue.getPreviousSong());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void resetPlayer() {
		mediaPlayer.reset();
	}

	/**
	 * The progress runnable and the play broadcast go out before preparing. prepare() runs
	 * synchronously and may throw IOException, and in that case PLAYING is not recorded.
	 */
	private void startSong(Song song) throws IOException {
		if (song != null) {
			Log.d(TAG, "Playing " + song.title);
			handler.post(progressRunnable);
			if (broadcastManager != null){
				broadcastManager.sendBroadcast(new Intent("play"));
			}
			mediaPlayer.setDataSource(song.path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			playerQueue.setPlaybackState(PlayerQueue.PlaybackState.PLAYING);
		} else {
			stopPlayback();
		}
	}

	/**
	 * Re-posts itself every 1000 ms and broadcasts the player position in milliseconds as seek_to,
	 * with negative values clamped to 0. stopPlayback and stopPlayer remove it.
	 */
	Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			if(mediaPlayer != null){
				Intent intent = new Intent("seek_to");
				int progress = mediaPlayer.getCurrentPosition();
				if (progress < 0){
					progress = 0;
				}
				AppLog.log(TAG, "song progress: " + progress);
				intent.putExtra("progress", progress);
				broadcastManager.sendBroadcast(intent);
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Any IllegalStateException from the player yields 0.
	 */
	public int getPosition() {
		try {
			if (mediaPlayer != null) {
				return mediaPlayer.getCurrentPosition();
			}
		} catch (IllegalStateException e) {
		}

		return 0;
	}

	/**
	 * Does nothing when there is no current song. Album art is loaded synchronously, so this
	 * blocks the calling thread until the image loader returns. The session state mirrors
	 * PlayerQueue: PAUSED and STOPPED map across, and anything else, including an unset state,
	 * reports PLAYING.
	 */
	private void updateMediaSession() {
		Song currentSong = PlayerQueue.getInstance().getCurrentSong();
		if (currentSong != null){
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(MediaUtils
					.getAlbumArtUri(currentSong.albumId).toString());
			MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
			builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE,
					currentSong.title);
			builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
			mediaSession.setMetadata(builder.build());
			PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
			stateBuilder.setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY
					| PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
					| PlaybackStateCompat.ACTION_PLAY_PAUSE);
			int state = PlaybackStateCompat.STATE_PLAYING;
			if (PlayerQueue.getInstance().getPlaybackState() == PlayerQueue.PlaybackState.PAUSED) {
				state = PlaybackStateCompat.STATE_PAUSED;
			} else if (PlayerQueue.getInstance().getPlaybackState() == PlayerQueue.PlaybackState.STOPPED) {
				state = PlaybackStateCompat.STATE_STOPPED;
			}
			// The position is reported as unknown, with a playback speed of 1.
			stateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1);
			mediaSession.setPlaybackState(stateBuilder.build());
			mediaSession.setActive(true);
		}
	}

	/**
	 * Transport callbacks reuse the same private methods as the intent actions, so session
	 * controls behave like the matching intents.
	 */
	private void setupMediaSession() {
		mediaSession = new MediaSessionCompat(this, "Beats");
		PendingIntent mediaButtonPendingIntent =
				PendingIntent.getBroadcast(this, 0, new Intent(this, MediaButtonIntentReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		mediaSession.setMediaButtonReceiver(mediaButtonPendingIntent);

		mediaSession.setCallback(new MediaSessionCompat.Callback() {
			@Override
			public void onPause() {
				pausePlayback();
			}

			@Override
			public void onPlay() {
				resumePlayback();
			}

			@Override
			public void onSeekTo(long pos) {
				if (mediaPlayer != null) mediaPlayer.seekTo((int) pos);
			}

			@Override
			public void onSkipToNext() {
				playNext(true);
			}

			@Override
			public void onSkipToPrevious() {
				playPrevious();
			}

			@Override
			public void onStop() {
				// Stopped playback has left the player idle or stopped, where stop() is refused.
				if (playerQueue.getPlaybackState() != PlayerQueue.PlaybackState.STOPPED) {
					mediaPlayer.stop();
				}
				stopPlayback();
				notificationHelper.setPlaying(false);
				updateMediaSession();
			}
		});
		mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
	}

}
