package com.syterix.mylibbase.audio;

import android.media.MediaPlayer;

/**
 * What AudioPlayer reports about the source it was given.
 */
public interface IPlayCallBack {
	/** The source is ready; AudioPlayer.play() starts it. */
	void playPrepared(MediaPlayer mp);

	/** Playback reached the end. */
	void playFinish(MediaPlayer mp);

	/** The source could not be loaded or played: MediaPlayer's what and extra, and a text. */
	void playError(MediaPlayer mp, int what, int extra, String msg);
}
