/*
 * Plays a raw resource or a URL through a MediaPlayer into a SurfaceView that fills this frame,
 * and keeps the picture at the video's aspect ratio whenever the view or the video size changes. A
 * source is loaded by setDataSource, which resets the player and prepares it asynchronously; the
 * prepared, completion, seek, buffering, info and error events are forwarded to the optional
 * VideoCallBackListener. The field state tracks the player's phase and gates almost every control
 * call. onPagePause and onPageResume save the position and the last play or pause state, tear the
 * player down, then rebuild it and restore both once preparation or the seek has finished.
 */
package com.syterix.mycontrol.myvideoview;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.IOException;

public class VideoView extends FrameLayout implements
		SurfaceHolder.Callback,
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnInfoListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnErrorListener {
	private static Logger Log = Logger.getLogger(VideoView.class);
	private VideoCallBackListener _videoCallBackListener = null;
	private SurfaceView surfaceView;
	private FrameLayout.LayoutParams surfaceViewLayoutParams;

	private int _resid = -1;
	private String _url = null;
	private MediaPlayer mediaPlayer;
	private boolean mute = false;
	private boolean looping = false;
	/**
	 * Phase of the player: none after a reset, open once prepareAsync has been issued, already
	 * once onPrepared has run, then play or pause after a start or pause that took effect.
	 */
	private Status state = Status.none;

	/**
	 * Set by onPagePause and cleared once onPrepared or onSeekComplete has restored playback, or
	 * when onPageResume cannot reopen the source; while set, seeks are ignored and pause only
	 * records its intent.
	 */
	private boolean isPagePause = false;
	/**
	 * Playback position in milliseconds saved by onPagePause; zero means onPrepared restores state
	 * directly instead of seeking first.
	 */
	private int pausePosition = 0;
	/**
	 * The play or pause state to reapply after a page resume; play and pause overwrite it while
	 * isPagePause is set.
	 */
	private Status option = Status.none;

	public enum Status {
		none, open, already, play, pause
	}

	public Status getPlayState() {
		Log.info("getPlayState() state = " + state);
		return state;
	}

	public void setVideoCallBackListener(VideoCallBackListener videoCallBackListener) {
		_videoCallBackListener = videoCallBackListener;
	}

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds the surface before the player, and registers this view as the holder callback last,
	 * so the display is attached only once the surface actually exists.
	 */
	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		surfaceView = new SurfaceView(context);
		surfaceView.setVisibility(getVisibility());
		surfaceViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		this.addView(surfaceView, surfaceViewLayoutParams);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnErrorListener(this);
		/** 设置保持屏幕 */
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setVolume(1, 1);

		surfaceView.getHolder().addCallback(this);
	}

	/**
	 * Keeps the child surface's visibility in step with this frame.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		surfaceView.setVisibility(visibility);
	}

	/**
	 * 设置视频画面大小
	 * 
	 * @param w
	 *            视频播放框宽
	 * @param h
	 *            视频播放框高
	 * @param mWidth
	 *            视频实际宽
	 * @param mHeight
	 *            视频实际高
	 */
	private void setFixVideoSize(int w, int h, int mWidth, int mHeight) {
		// Fits the video inside the w by h box at its own aspect ratio: first try full width, and
		// if that is too tall use full height. Example: box 1000x500, video 1920x1080 gives height
		// 1080*1000/1920 = 562, which exceeds 500, so height becomes 500 and width 1920*500/1080 =
		// 888 in integer division. With an unknown video size (zero) the surface falls back to
		// filling the box.
		Log.info("setFixVideoSize(w=" + w + ",h=" + h + ",mWidth=" + mWidth + ",mHeight=" + mHeight + ")");
		int newWidth;
		int newHeight;
		if (mediaPlayer != null && mWidth > 0 && mHeight > 0) {
			newHeight = mHeight * w / mWidth;
			if (newHeight > h) {
				// 新的高度大于播放框高度，高度最大就h，宽以相同系数变化
				newHeight = h;
				newWidth = mWidth * h / mHeight;
			} else {
				newWidth = w;
			}
			surfaceViewLayoutParams.width = newWidth;
			surfaceViewLayoutParams.height = newHeight;
			surfaceView.setLayoutParams(surfaceViewLayoutParams);
			Log.info("setFixVideoSize:newWidth=" + newWidth + ",newHeight=" + newHeight);
		} else {
			surfaceViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
			surfaceViewLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
			surfaceView.setLayoutParams(surfaceViewLayoutParams);
		}
	}

	@Override
	protected final void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// The resize is posted rather than done here, so the layout params change after the
		// current layout pass has finished; w and h are captured for the deferred call.
		if (w != ow || h != oh) {
			Log.info("onSizeChanged(w=" + w + ",h=" + h + ",oldw=" + ow + ",oldh=" + oh + ")");
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (mediaPlayer != null) {
						setFixVideoSize(w, h, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
					}
				}
			});
		}
	}

	public boolean setDataSource(int resid) {
		// Asking again for the resource already loaded does nothing and reports success, as long
		// as the player has not been reset since.
		if ((_resid != -1) && (resid == _resid) && (state != Status.none)) {
			return true;
		}
		// MediaPlayer accepts a new data source only after it has been reset, which stop does
		// whenever a source is loaded.
		this.stop();
		AssetFileDescriptor assetFileDescriptor = this.getContext().getResources().openRawResourceFd(resid);
		boolean flag = false;
		if (assetFileDescriptor != null) {
			if (mediaPlayer != null) {
				try {
					// Passes the offset and length because a raw resource is a slice of the
					// package file, not a whole file.
					mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
					mediaPlayer.prepareAsync();
					_resid = resid;
					// 已经打开
					state = Status.open;
					flag = true;
				} catch (IllegalArgumentException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} catch (IllegalStateException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				} catch (IOException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			// The descriptor is closed whether or not the player accepted it; a null descriptor
			// simply yields false.
			try {
				assetFileDescriptor.close();
			} catch (IOException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return flag;
	}

	/**
	 * Null or empty URLs return false; a URL equal to the current one is a no-op success while the
	 * player has not been reset.
	 */
	public boolean setDataSource(String videoUrl) {
		if (videoUrl != null && videoUrl.length() > 0) {
			if ((_url != null && _url.length() > 0) && (_url.compareTo(videoUrl) == 0) && (state != Status.none)) {
				return true;
			}
			stop();
			if (mediaPlayer != null) {
				try {
					mediaPlayer.setDataSource(videoUrl);
					mediaPlayer.prepareAsync();
					// Recording the URL clears the resource id, so restart and onPageResume reopen
					// this URL rather than an older resource.
					_url = new String(videoUrl);
					_resid = -1;
					// 已经打开
					state = Status.open;
					return true;
				} catch (IllegalArgumentException e) {
					stop();
					ConfigureLog4J.printStackTrace(e, Log);
				} catch (SecurityException e) {
					stop();
					ConfigureLog4J.printStackTrace(e, Log);
				} catch (IllegalStateException e) {
					stop();
					ConfigureLog4J.printStackTrace(e, Log);
				} catch (IOException e) {
					stop();
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return false;
	}

	/**
	 * 重新开启视频
	 * 
	 */
	public boolean restart() {
		boolean res = false;
		// Stopping first resets state to none, so the setDataSource call below cannot
		// short-circuit on the same source and really reloads it; a resource id takes precedence
		// over a URL.
		if (_resid != -1 || _url != null) {
			stop();
			if (_resid != -1) {
				res = setDataSource(_resid);
			} else if (_url != null) {
				res = setDataSource(_url);
			}
		}
		return res;
	}

	/**
	 * Issues prepareAsync without touching state, so the caller must know the player is in a state
	 * that allows it.
	 */
	public void prepare() {
		if (mediaPlayer != null) {
			mediaPlayer.prepareAsync();
		}
	}

	/**
	 * True only after onPrepared (already, play or pause); open means preparation is still
	 * running, so position, duration, seek and start are not yet valid.
	 */
	public boolean mediaAlready() {
		return (mediaPlayer != null && state != Status.none && state != Status.open);
	}

	public void seekTo(int mesc) {
		if (mediaPlayer != null && mediaAlready()) {
			if (!isPagePause) {
				mediaPlayer.seekTo(mesc);
			}
		}
	}

	/**
	 * During a page pause this records play as the state to restore, but still starts playback if
	 * the player is prepared; state changes only if the player really reports playing.
	 */
	public void play() {
		if (isPagePause) {
			option = Status.play;
		}
		if (mediaPlayer != null && !mediaPlayer.isPlaying() && mediaAlready()) {
			mediaPlayer.start();
			if (mediaPlayer.isPlaying()) {
				state = Status.play;
			}
		}
	}

	/**
	 * During a page pause nothing is paused; the request only replaces the state that onPrepared
	 * or onSeekComplete will restore.
	 */
	public void pause() {
		if (isPagePause) {
			option = Status.pause;
		} else {
			if (mediaPlayer != null && mediaPlayer.isPlaying() && mediaAlready()) {
				mediaPlayer.pause();
				if (!mediaPlayer.isPlaying()) {
					state = Status.pause;
				}
			}
		}
	}

	/** 设置是否循环播放 */
	public void setLooping(boolean looping) {
		// The value is kept in a field because stop resets the player, and stop reapplies it after
		// every reset.
		if (looping != this.looping) {
			this.looping = looping;
			mediaPlayer.setLooping(looping);

		}
	}

	/**
	 * 文件长度
	 */
	public int getDuration() {
		// Returns 0 until the player is prepared.
		int lon = 0;
		if (mediaPlayer != null && mediaAlready()) {

			lon = mediaPlayer.getDuration();
		}
		return lon;
	}

	/**
	 * 取得播放到文件哪个时间位置的
	 */
	public int getCurrentPosition() {
		int lon = 0;
		if (mediaPlayer != null && mediaAlready()) {
			lon = mediaPlayer.getCurrentPosition();
		}
		return lon;
	}

	/** 是否静音 */
	public void mute(boolean mute) {
		// Ignored before preparation, so the mute flag and the volume only change on a prepared
		// player.
		if (mediaPlayer != null && mediaAlready()) {
			if (mute == true) {
				mediaPlayer.setVolume(0, 0);
				this.mute = true;
			} else if (mute == false) {
				mediaPlayer.setVolume(1, 1);
				this.mute = false;
			}
		}
	}

	public boolean getMute() {
		return mute;
	}

	public boolean isPlaying() {
		boolean res = false;
		if (mediaPlayer != null) {
			res = mediaPlayer.isPlaying();
		}
		return res;
	}

	/**
	 * Stops without clearing the surface; stop(false) also blanks and releases it.
	 */
	public void stop() {
		stop(true);
	}

	public void stop(boolean singleStop) {
		// Stop, reset and state none happen only when a source was loaded, so repeated calls are
		// harmless.
		if (mediaPlayer != null && state != Status.none) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.setLooping(looping);
			state = Status.none;
		}
		// Clears the last frame by painting the surface transparent, unlocking the canvas in
		// finally so it is never left locked, then releases the surface.
		if (singleStop == false) {
			SurfaceHolder mholder = surfaceView.getHolder();
			if (mholder == null) {
				return;
			}
			Surface surface = mholder.getSurface();
			if (surface == null) {
				return;
			}
			Canvas canvas = null;
			try {
				canvas = surface.lockCanvas(null);
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			} catch (Exception ex) {
				ConfigureLog4J.printStackTrace(ex, Log);
			} finally {
				if (canvas != null) {
					surface.unlockCanvasAndPost(canvas);
				}
			}
			surface.release();
		}
	}

	/**
	 * Only the first pause of a page saves position and state, so a second call before resume
	 * cannot overwrite them with the none left by stop.
	 */
	public void onPagePause() {
		if (isPagePause == false) {
			isPagePause = true;
			pausePosition = getCurrentPosition();
			option = state;
		}
		stop();
	}

	/**
	 * Reopening the source starts preparation; onPrepared and onSeekComplete finish the restore.
	 * If nothing was playing or reopening fails, the saved page state is dropped so later calls
	 * behave normally.
	 */
	public void onPageResume() {
		if (isPagePause == true) {
			boolean flag = false;
			if (option != Status.none) {
				if (_resid != -1) {
					flag = setDataSource(_resid);
				} else if (_url != null) {
					flag = setDataSource(_url);
				}
			}
			if (flag == false) {
				isPagePause = false;
				pausePosition = 0;
				option = Status.none;
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.info("onBufferingUpdate:percent=" + percent);
		if (_videoCallBackListener == null) {
			return;
		}
		_videoCallBackListener.onBufferingUpdate(this, percent);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.debug("onPrepared");
		// 已经准备
		state = Status.already;
		// Restore path: with no saved position the state is applied at once; otherwise the seek
		// runs first and onSeekComplete applies the state. Example: paused at 12000 ms while
		// playing gives option play, so this seeks to 12000 and onSeekComplete then calls play.
		// The listener hears onPrepared only on a normal load.
		if (isPagePause) {
			if (pausePosition == 0) {
				if (option == Status.pause) {
					pause();
				} else if (option == Status.play) {
					play();
				}
				isPagePause = false;
				pausePosition = 0;
				option = Status.none;
			} else if (pausePosition > 0) {
				mp.seekTo(pausePosition);
			}
		} else {
			if (_videoCallBackListener != null) {
				_videoCallBackListener.onPrepared(this);
			}
		}
		// Resizes the surface now that the player knows the video's dimensions.
		if (mp != null) {
			int w = this.getWidth();
			int h = this.getHeight();
			int mWidth = mp.getVideoWidth();
			int mHeight = mp.getVideoHeight();
			setFixVideoSize(w, h, mWidth, mHeight);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.debug("onSeekComplete");
		if (mediaAlready()) {
			// A seek issued by the page-resume restore finishes the restore here and is not
			// reported; only other seeks reach the listener.
			if (isPagePause) {
				if (option == Status.pause) {
					pause();
				} else if (option == Status.play) {
					play();
				}
				isPagePause = false;
				pausePosition = 0;
				option = Status.none;
			}else{
				if (_videoCallBackListener == null) {
					return;
				}
				_videoCallBackListener.onSeekComplete(this);
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion is forwarded only while the player is prepared; otherwise it is logged as an
		// error.
		if (mediaAlready()) {
			Log.debug("onCompletion");
			if (_videoCallBackListener == null) {
				return;
			}
			_videoCallBackListener.onCompletion(this);
		} else {
			Log.error("error Completion");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.debug("surfaceCreated");
		// Surface lifecycle events reach the listener through onInfo with the codes 9001, 9002 and
		// 9003.
		if (_videoCallBackListener != null) {
			_videoCallBackListener.onInfo(this, 9001, "surfaceCreated");
		}
		if (mediaPlayer != null) {
			// The player renders only after its display is attached to this holder, so it is set
			// again whenever the surface is created or changes.
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.debug("surfaceChanged:format=" + format + ";width=" + width + ";height=" + height);
		if (_videoCallBackListener != null) {
			_videoCallBackListener.onInfo(this, 9002, "surfaceChanged:" + width + "*" + height);
		}
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.debug("surfaceDestroyed");
		if (_videoCallBackListener != null) {
			_videoCallBackListener.onInfo(this, 9003, "surfaceDestroyed");
		}
		// Pauses before detaching the display, because the player can no longer render once its
		// surface is gone.
		pause();
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (_videoCallBackListener != null) {
			// Size changes are reported through onInfo with the code 9000 before the surface is
			// refitted.
			_videoCallBackListener.onInfo(this, 9000, "VideoSizeChanged:" + width + "*" + height);
		}
		Log.info("onVideoSizeChanged:width=" + width + ";height=" + height);
		int w = this.getWidth();
		int h = this.getHeight();
		setFixVideoSize(w, h, width, height);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.error("onError:what=" + what + ";extra=" + extra);
		boolean isAlrearDown = false;
		// The detail code in extra is checked first and forwarded unchanged. Only when it is
		// unrecognised, or there is no listener, is the general code in what forwarded, negated to
		// avoid colliding with info codes: MEDIA_ERROR_SERVER_DIED (100) becomes -100.
		switch (extra) {
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: {
				Log.error("onError:MEDIA_ERROR_UNSUPPORTED");
				if (_videoCallBackListener == null) {
					break;
				} else {
					_videoCallBackListener.onInfo(this, extra, "MEDIA_ERROR_UNSUPPORTED");
				}
				isAlrearDown = true;
			}
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED: {
				Log.error("onError:MEDIA_ERROR_MALFORMED");
				if (_videoCallBackListener == null) {
					break;
				} else {
					_videoCallBackListener.onInfo(this, extra, "MEDIA_ERROR_MALFORMED");
				}
				isAlrearDown = true;
			}
				break;
			case MediaPlayer.MEDIA_ERROR_IO: {
				Log.error("onError:MEDIA_ERROR_IO");
				if (_videoCallBackListener == null) {
					break;
				} else {
					_videoCallBackListener.onInfo(this, extra, "MEDIA_ERROR_IO");
				}
				isAlrearDown = true;
			}
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT: {
				Log.error("onError:MEDIA_ERROR_TIMED_OUT");
				if (_videoCallBackListener == null) {
					break;
				} else {
					_videoCallBackListener.onInfo(this, extra, "MEDIA_ERROR_TIMED_OUT");
				}
				isAlrearDown = true;
				break;
			}
			default: {
				Log.error("onError:extra???");
			}
				break;
		}
		if (isAlrearDown == false) {
			switch (what) {
				case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
					Log.error("onError:MEDIA_ERROR_UNKNOWN");
					if (_videoCallBackListener == null) {
						break;
					} else {
						_videoCallBackListener.onInfo(this, -1 * what, "MEDIA_ERROR_UNKNOWN");
					}
					isAlrearDown = true;
				}
					break;
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
					Log.error("onError:MEDIA_ERROR_SERVER_DIED");
					if (_videoCallBackListener == null) {
						break;
					} else {
						_videoCallBackListener.onInfo(this, -1 * what, "MEDIA_ERROR_SERVER_DIED");
					}
					isAlrearDown = true;
				}
					break;
				default: {
					Log.error("onError:what???");
				}
					break;
			}
		}

		// Any error not matched above still reaches the listener, as -1.
		if (isAlrearDown == false && _videoCallBackListener != null) {
			_videoCallBackListener.onInfo(this, -1, "MEDIA_ERROR_UNKNOWN");
		}
		// Returning false lets the player go on to call onCompletion after an error.
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.debug("onInfo:what=" + what + ";extra=" + extra);
		// Every info event, known or not, is forwarded with its own code and a readable name;
		// false leaves the player's handling unchanged.
		switch (what) {
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
				Log.debug("onInfo:MEDIA_INFO_VIDEO_RENDERING_START");
				if (_videoCallBackListener == null) {
					break;
				} else {
					_videoCallBackListener.onInfo(this, what, "MEDIA_INFO_VIDEO_RENDERING_START");
				}
			}
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
				Log.debug("onInfo:MEDIA_INFO_BUFFERING_START");
				if (_videoCallBackListener == null) {
					break;
				} else {
					_videoCallBackListener.onInfo(this, what, "MEDIA_INFO_BUFFERING_START");
				}
			}
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
				Log.debug("onInfo:MEDIA_INFO_BUFFERING_END");
				if (_videoCallBackListener == null) {
					break;
				} else {
					_videoCallBackListener.onInfo(this, what, "MEDIA_INFO_BUFFERING_END");
				}
			}
				break;
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING: {
				Log.debug("onInfo:MEDIA_INFO_BAD_INTERLEAVING");
				if (_videoCallBackListener == null) {
					break;
				} else {
					_videoCallBackListener.onInfo(this, what, "MEDIA_INFO_BAD_INTERLEAVING");
				}
			}
				break;
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE: {
				Log.debug("onInfo:MEDIA_INFO_NOT_SEEKABLE");
				if (_videoCallBackListener == null) {
					break;
				} else {
					_videoCallBackListener.onInfo(this, what, "MEDIA_INFO_NOT_SEEKABLE");
				}
			}
				break;
			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE: {
				Log.debug("onInfo:MEDIA_INFO_METADATA_UPDATE");
				if (_videoCallBackListener == null) {
					break;
				} else {
					_videoCallBackListener.onInfo(this, what, "MEDIA_INFO_METADATA_UPDATE");
				}
			}
				break;
			case MediaPlayer.MEDIA_INFO_UNKNOWN: {
				Log.debug("onInfo:MEDIA_INFO_UNKNOWN");
				if (_videoCallBackListener == null) {
					break;
				} else {
					_videoCallBackListener.onInfo(this, what, "MEDIA_INFO_UNKNOWN");
				}
			}
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: {
				Log.debug("onInfo:MEDIA_INFO_VIDEO_TRACK_LAGGING");
				if (_videoCallBackListener == null) {
					break;
				} else {
					_videoCallBackListener.onInfo(this, what, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
				}
			}
				break;
			default: {
				Log.debug("onInfo:what???");
				if (_videoCallBackListener == null) {
					break;
				} else {
					_videoCallBackListener.onInfo(this, what, "MEDIA_INFO_UNKNOWN");

				}
			}
		}
		return false;
	}

	@Override
	protected void finalize() throws Throwable {

		// Stops and releases the player when this view is garbage-collected, if it was not
		// released before.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		_videoCallBackListener = null;
		super.finalize();
	}
}
