package com.syterix.mylibbase.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;

/**
 * The one shared audio player of the program. setDataSource loads a URL or file path and reports
 * through the user callback when it is prepared (the caller then calls play()), finished or
 * failed. A new source or stop() ends what was playing.
 * <p>
 * mediaPlayerStatus: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 finished.
 */
public class AudioPlayer {
	private static Logger Log = Logger.getLogger(AudioPlayer.class);

	public static final int STATUS_IDLE = 0;
	public static final int STATUS_PREPARING = 1;
	public static final int STATUS_PREPARED = 2;
	public static final int STATUS_STARTED = 3;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_COMPLETED = 5;

	public static MediaPlayer mMediaPlayer = null;
	public static int mediaPlayerStatus = STATUS_IDLE;
	public static IPlayCallBack mUserCallbackFunc = null;
	private static Context mContext = null;

	public AudioPlayer(Context context) {
		setContext(context);
	}

	public static void setContext(Context context) {
		if (context != null) {
			mContext = context.getApplicationContext();
		}
	}

	public static void setUserCallbackFunc(IPlayCallBack callBack) {
		mUserCallbackFunc = callBack;
	}

	public static boolean setDataSource(String url, boolean isLooping) {
		return setDataSource(url, isLooping, 0);
	}

	/**
	 * Loads url (http(s), content or file URI, or a file path) and prepares it asynchronously;
	 * when prepared the position is moved to startMs and playPrepared is called. Returns false
	 * when the source cannot be set.
	 */
	public static synchronized boolean setDataSource(String url, boolean isLooping, final int startMs) {
		stop();
		if (url == null || url.length() == 0) {
			return false;
		}
		final MediaPlayer mp = new MediaPlayer();
		try {
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (url.startsWith("/")) {
				mp.setDataSource(new File(url).getAbsolutePath());
			} else if (mContext != null) {
				mp.setDataSource(mContext, Uri.parse(url));
			} else {
				mp.setDataSource(url);
			}
			mp.setLooping(isLooping);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					if (player != mMediaPlayer)
						return;
					mediaPlayerStatus = STATUS_PREPARED;
					if (startMs > 0) {
						player.seekTo(startMs);
					}
					IPlayCallBack cb = mUserCallbackFunc;
					if (cb != null) {
						cb.playPrepared(player);
					}
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					if (player != mMediaPlayer)
						return;
					mediaPlayerStatus = STATUS_COMPLETED;
					IPlayCallBack cb = mUserCallbackFunc;
					if (cb != null) {
						cb.playFinish(player);
					}
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					if (player != mMediaPlayer)
						return true;
					IPlayCallBack cb = mUserCallbackFunc;
					if (cb != null) {
						cb.playError(player, what, extra, "MediaPlayer error what=" + what + " extra=" + extra);
					}
					return true;
				}
			});
			mMediaPlayer = mp;
			mediaPlayerStatus = STATUS_PREPARING;
			mp.prepareAsync();
			return true;
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
			mp.release();
			mMediaPlayer = null;
			mediaPlayerStatus = STATUS_IDLE;
		}
		return false;
	}

	/**
	 * Starts or resumes the prepared source. Returns true when it is playing.
	 */
	public static synchronized boolean play() {
		if (mMediaPlayer != null && (mediaPlayerStatus == STATUS_PREPARED || mediaPlayerStatus == STATUS_PAUSED
				|| mediaPlayerStatus == STATUS_COMPLETED || mediaPlayerStatus == STATUS_STARTED)) {
			try {
				mMediaPlayer.start();
				mediaPlayerStatus = STATUS_STARTED;
				return true;
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return false;
	}

	/**
	 * Pauses the playing source. Returns true when it was playing and is now paused.
	 */
	public static synchronized boolean pause() {
		if (mMediaPlayer != null && mediaPlayerStatus == STATUS_STARTED) {
			try {
				mMediaPlayer.pause();
				mediaPlayerStatus = STATUS_PAUSED;
				return true;
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return false;
	}

	/**
	 * Stops and releases the source; the player is idle again.
	 */
	public static synchronized void stop() {
		MediaPlayer mp = mMediaPlayer;
		mMediaPlayer = null;
		mediaPlayerStatus = STATUS_IDLE;
		if (mp != null) {
			try {
				if (mp.isPlaying()) {
					mp.stop();
				}
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			mp.release();
		}
	}

	/**
	 * The play position in milliseconds, 0 when nothing is loaded.
	 */
	public static synchronized int getCurrentPosition() {
		if (mMediaPlayer != null && mediaPlayerStatus >= STATUS_PREPARED) {
			try {
				return mMediaPlayer.getCurrentPosition();
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return 0;
	}
}
