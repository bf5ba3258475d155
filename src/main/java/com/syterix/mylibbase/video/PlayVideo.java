/*
 * Playback starts only when both a URL and a surface exist; whichever of playUrl and
 * surfaceCreated comes second calls open(). Each open releases the previous player, builds a new
 * MediaPlayer, wires its listeners and prepares it asynchronously, and onPrepared starts it. The
 * prepared flag gates every control method, so calls made before preparation or after release do
 * nothing, and the getters return 0 then. Destroying the surface releases the player but keeps the
 * URL, so the next surface plays it again from the start.
 */
package com.syterix.mylibbase.video;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

/**
 * Plays a video URL on a SurfaceView, showing the ProgressBar while it loads or buffers. The
 * Handler hears: 0 finished, 1 cannot play, 2 started, 3 buffering began, 4 buffering ended.
 * videoDuration is the duration in milliseconds once known, else 0.
 */
public class PlayVideo implements SurfaceHolder.Callback {
	private static Logger Log = Logger.getLogger(PlayVideo.class);

	/**
	 * Set in onPrepared and reset to 0 by release.
	 */
	public int videoDuration = 0;
	private final Activity mActivity;
	private final SurfaceView mSurfaceView;
	private final ProgressBar mProgressBar;
	private final Handler mHandler;
	private MediaPlayer mMediaPlayer = null;
	private SurfaceHolder mHolder = null;
	private String mUrl = null;
	/**
	 * True only from onPrepared until the next release.
	 */
	private boolean prepared = false;

	public PlayVideo(Activity activity, SurfaceView surfaceView, ProgressBar progressBar, Handler handler) {
		mActivity = activity;
		mSurfaceView = surfaceView;
		mProgressBar = progressBar;
		mHandler = handler;
		mSurfaceView.getHolder().addCallback(this);
	}

	/**
	 * Plays url from the start; waits for the surface when it is not there yet.
	 */
	public void playUrl(String url) {
		mUrl = url;
		// Without a surface the URL is only stored; surfaceCreated opens it later.
		if (mHolder != null) {
			open();
		}
	}

	public void play() {
		// Only resumes a prepared, paused player; before preparation, onPrepared starts playback
		// itself.
		if (mMediaPlayer != null && prepared && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (mMediaPlayer != null && prepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void stop() {
		// mUrl is kept, so a later surfaceCreated plays the same URL again.
		release();
	}

	public void seekTo(int msec) {
		if (mMediaPlayer != null && prepared) {
			mMediaPlayer.seekTo(msec);
		}
	}

	public int getDuration() {
		if (mMediaPlayer != null && prepared) {
			return mMediaPlayer.getDuration();
		}
		return 0;
	}

	public int getCurrentPosition() {
		if (mMediaPlayer != null && prepared) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && prepared && mMediaPlayer.isPlaying();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mUrl != null) {
			open();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared before release so that a later playUrl waits for the next surface.
		mHolder = null;
		release();
	}

	private void open() {
		// Drops any earlier player, so at most one player is held at a time.
		release();
		showProgress(true);
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(mActivity, Uri.parse(mUrl));
			mp.setDisplay(mHolder);
			mp.setScreenOnWhilePlaying(true);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					prepared = true;
					videoDuration = player.getDuration();
					showProgress(false);
					// Playback starts as soon as preparation ends; the handler then gets 2.
					player.start();
					send(2);
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					send(0);
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					Log.error("video error what=" + what + " extra=" + extra);
					showProgress(false);
					send(1);
					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call the completion listener and the handler does not also get 0.
					return true;
				}
			});
			mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer player, int what, int extra) {
					if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
						showProgress(true);
						send(3);
					} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
						showProgress(false);
						send(4);
					}
					return false;
				}
			});
			// Stored before prepareAsync so that release can stop a player that is still
			// preparing.
			mMediaPlayer = mp;
			mp.prepareAsync();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
			mp.release();
			showProgress(false);
			send(1);
		}
	}

	private void release() {
		prepared = false;
		videoDuration = 0;
		if (mMediaPlayer != null) {
			try {
				// stop throws in states where stopping is not allowed, such as before preparation;
				// that is logged and the player is still released.
				mMediaPlayer.stop();
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void showProgress(final boolean show) {
		if (mProgressBar != null) {
			// Posted so that the visibility change runs on the bar's UI thread.
			mProgressBar.post(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		}
	}

	private void send(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}
}
