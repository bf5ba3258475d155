package com.syterix.mylibbase.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

/**
 * Plays one sound at a time and starts it as soon as it is prepared. mediaPlayerStatus names the
 * state: "preparing", "started", "completed", "error", or null when nothing is loaded.
 */
public class PlayAudio {
	private static Logger Log = Logger.getLogger(PlayAudio.class);

	public static MediaPlayer mMediaPlayer = null;
	public static String mediaPlayerStatus = null;

	public interface playCallBack {
		void playPrepared();

		void playFinish();

		/** msg is a text that can be shown to the user. */
		void playError(String msg);
	}

	/**
	 * Stops what is playing, then loads pathOrUrl (a file path or a URI) and plays it.
	 */
	public static synchronized void startPlaying(Context context, String pathOrUrl, boolean isLooping, final playCallBack callBack) {
		stopPlaying();
		final MediaPlayer mp = new MediaPlayer();
		try {
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (pathOrUrl.startsWith("/")) {
				mp.setDataSource(pathOrUrl);
			} else {
				mp.setDataSource(context, Uri.parse(pathOrUrl));
			}
			mp.setLooping(isLooping);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					if (player != mMediaPlayer)
						return;
					player.start();
					mediaPlayerStatus = "started";
					if (callBack != null)
						callBack.playPrepared();
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					if (player != mMediaPlayer)
						return;
					mediaPlayerStatus = "completed";
					if (callBack != null)
						callBack.playFinish();
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					if (player != mMediaPlayer)
						return true;
					Log.error("play error what=" + what + " extra=" + extra);
					mediaPlayerStatus = "error";
					if (callBack != null)
						callBack.playError("播放失败");
					return true;
				}
			});
			mMediaPlayer = mp;
			mediaPlayerStatus = "preparing";
			mp.prepareAsync();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
			mp.release();
			mMediaPlayer = null;
			mediaPlayerStatus = null;
			if (callBack != null)
				callBack.playError("播放失败");
		}
	}

	public static synchronized void stopPlaying() {
		MediaPlayer mp = mMediaPlayer;
		mMediaPlayer = null;
		mediaPlayerStatus = null;
		if (mp != null) {
			try {
				if (mp.isPlaying())
					mp.stop();
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			mp.release();
		}
	}
}
