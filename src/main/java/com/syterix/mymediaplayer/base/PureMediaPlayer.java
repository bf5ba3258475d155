/*
 * Wraps an Android MediaPlayer in a view from _BaseMediaPlayer, drawing video onto the inherited
 * surface and overlaying a buffering label. setDataSource records a raw resource id or a URL and
 * sets state 1. prepareAsync builds a fresh player and sets state 2. onPrepared sets state 3 and
 * then either runs queued play tasks or reports readiness. play and pause without a seek act at
 * once, set state 4 or 5 and answer through _onPlayResponse or _onPauseResponse; with a seek they
 * mark the task as processing, and onSeekComplete sends the answer. Player callbacks are mapped to
 * _onInfo, _onError and the listener, and both errors and stop tear the player down.
 */
package com.syterix.mymediaplayer.base;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.media.MediaPlayer.TrackInfo;
import android.media.TimedText;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.IOException;

public final class PureMediaPlayer extends _BaseMediaPlayer implements OnBufferingUpdateListener,
		OnPreparedListener, OnInfoListener, OnCompletionListener,
		OnVideoSizeChangedListener, OnSeekCompleteListener, OnErrorListener {
	private static Logger Log = Logger.getLogger(PureMediaPlayer.class);
	/**
	 * Label in the bottom-right corner that shows buffering progress; it is created hidden and is
	 * shown only when buffering starts and isShowBufferText is set.
	 */
	private TextView bufferTextView = null;
	private MediaPlayer mediaPlayer;
	/**
	 * Raw resource id of the current source, or -1 when there is none; because release resets both
	 * this and _url before either is set, at most one of them holds a source.
	 */
	private int _resid = -1;
	private String _url = null;
	private boolean isShowBufferText = false;
	/**
	 * Kept here as well as on the player because each new player from createMediaPlayer starts
	 * with defaults, so mute and looping must be applied to it again.
	 */
	private boolean mute = false;
	private boolean looping = false;

	public PureMediaPlayer(Context context){
		this(context, null);
	}
	
	public PureMediaPlayer(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public PureMediaPlayer(Context context, AttributeSet attrs,
			int defStyle){
		super(context, attrs, defStyle);
		bufferTextView = new TextView(context);
		FrameLayout.LayoutParams bufferTextParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		// Anchored 50 px from the right and bottom edges of this frame.
		bufferTextParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		bufferTextParams.setMargins(0, 0, 50, 50);
		bufferTextView.setPadding(20, 3, 20, 5);
		bufferTextView.setBackgroundColor(0xe0666666);
		bufferTextView.setTextColor(Color.WHITE);
		bufferTextView.setVisibility(View.GONE);
		this.addView(bufferTextView, bufferTextParams);
	}

	private void setFixVideoSize(int w, int h, int mWidth, int mHeight) {
		Log.info("setFixVideoSize(w=" + w + ",h=" + h + ",mWidth=" + mWidth
					+ ",mHeight=" + mHeight + ")");
		// Sizing needs a prepared player (state 3 or above) and positive video dimensions;
		// otherwise the surface fills the view, which also avoids dividing by zero.
		if (mediaPlayer != null && state >= 3
					&& mWidth > 0 && mHeight > 0) {
			int height = h;
			int width = w;
			// fit the video into the view, keeping its aspect ratio
			int fitHeight = mHeight * width / mWidth;
			// Example: a 1920x1080 view with a 640x480 video gives fitHeight 1440, which is too
			// tall, so width becomes 1440 and the surface is 1440x1080; a 1280x720 video gives
			// fitHeight 1080 and fills the view at 1920x1080.
			if (fitHeight > height) {
				// the height is too big
				width = mWidth * height / mHeight;
			} else {
				height = fitHeight;
			}

			surfaceViewLayoutParams.width = width;
			surfaceViewLayoutParams.height = height;
			surfaceView.setLayoutParams(surfaceViewLayoutParams);
			Log.info("setFixVideoSize:newWidth=" + width + ",newHeight="
						+ height);
		} else {
			surfaceViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			surfaceViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			surfaceView.setLayoutParams(surfaceViewLayoutParams);
		}
	}

	@Override
	protected final void onSizeChanged(final int w, final int h,
			final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only real size changes resize the surface. The work is posted through a Handler on the
		// calling thread's looper, so it runs after this callback returns and reads the player's
		// video size at that later time.
		if (w != oldw || h != oldh) {
			Log.info("onSizeChanged(w=" + w + ",h=" + h + ",oldw=" + oldw
					+ ",oldh=" + oldh + ")");
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (mediaPlayer != null)
						setFixVideoSize(w, h, mediaPlayer.getVideoWidth(),
								mediaPlayer.getVideoHeight());
				}
			});
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			float mTextSize_infoText = 28;
			// Scales the converted size of 28 by the view's width over 1920, so a view 960 px wide
			// gets half the size a 1920 px wide view gets.
			mTextSize_infoText = (right - left) * DisplayUtil.px2sp(
						getContext(), 1920, 1080, mTextSize_infoText) / 1920;
			bufferTextView.setTextSize(mTextSize_infoText);
		}
	}
	
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		// Attaches the inherited surface to a player that was created before the surface existed.
		if(mediaPlayer!=null){
			mediaPlayer.setSurface(surface);
		}
	}
	
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder){
		super.surfaceDestroyed(holder);
		// Detaches the surface so the player no longer renders to one that is gone.
		if(mediaPlayer!=null){
			mediaPlayer.setSurface(null);
		}
	}
	
	public void setIsShowBufferText(boolean isShowBufferText){
		this.isShowBufferText = isShowBufferText;
		// Turning the label off hides it at once; turning it on shows nothing until the next
		// buffering-start info event.
		if(this.isShowBufferText == false){
			bufferTextView.setVisibility(View.GONE);
		}
	}
	
	public void addTimedTextSource(String path){
		// Needs an existing player, so the call does nothing until prepareAsync has created one.
		if(mediaPlayer!=null){
			try {
				mediaPlayer.setOnTimedTextListener(new OnTimedTextListener() {
					
					@Override
					public void onTimedText(MediaPlayer player, TimedText text) {
						if (text != null) {  
				            Log.info("onTimedText: "+ text.getText());  
				        }  
					}
				});
				// The subtitle file is added as SubRip, and selectTrack is then called for each
				// track reported as timed text; any of the three exceptions is only logged.
				mediaPlayer.addTimedTextSource(path, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
				TrackInfo[] track = mediaPlayer.getTrackInfo();
				if (track != null && track.length > 0) {
					for (int i = 0; i < track.length; i++) {
						TrackInfo trackInfo = track[i];
						Log.info("TrackInfo: " + trackInfo.getTrackType()+" "+trackInfo.getLanguage());  
						if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
							mediaPlayer.selectTrack(i);  
			            }
					}	
				}
			} catch (IllegalArgumentException | IOException |IllegalStateException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		}
	}
	
	public void setMute(boolean isOpen){
		// isOpen true means muted; the volume is set on the current player if there is one, and
		// the flag is kept for the next player.
		if(isOpen == true){
			if(mediaPlayer!=null){
				mediaPlayer.setVolume(0, 0);
			}
			mute = true;
		}else{
			if(mediaPlayer!=null){
				mediaPlayer.setVolume(1, 1);
			}
			mute = false;
		}
	}
	
	public boolean getMute(){
		return mute;
	}
	
	public void setLooping(boolean isLooping){
		// Skips the call when the value is unchanged; a new player picks up the stored value in
		// createMediaPlayer.
		if(isLooping!=looping){
			looping = isLooping;
			if(mediaPlayer!=null){
				mediaPlayer.setLooping(isLooping);
			}
		}
	}
	
	public boolean setDataSource(int res, boolean bPrepare) {
		Log.info("setDataSource(resid=" + res + ",startPrepare=" + bPrepare
					+ ")");
		boolean ret = false;
		// release clears any earlier resource id and URL before the new source is recorded.
		release();
		// The descriptor is opened only to check that the resource exists and is closed again
		// below; prepareAsync opens it again itself.
		AssetFileDescriptor afd = getContext().getResources()
					.openRawResourceFd(res);
		if (afd != null) {
			_resid = res;
			ret = true;
			state = 1;
			if (bPrepare) {
				// With bPrepare the result is that of prepareAsync; without it, true only means
				// the source was recorded and state set to 1.
				ret = prepareAsync(-1);
			}
			try {
				afd.close();
			} catch (IOException e) {
			    ConfigureLog4J.printStackTrace(e, Log);
			}
		}
		return ret;
	}

	@Override
	public boolean setDataSource(final String url, boolean bPrepare) {
		boolean ret = true;
		// The old source is cleared even when the new URL is null or empty; in that case nothing
		// is recorded and false is returned.
		release();
		if (url != null && url.length() > 0) {
			Log.info("setDataSource(url=" + url + ")");
			_url = new String(url);
			state = 1;
			if (bPrepare) {
				ret = prepareAsync(-1);
			}
		} else {
			ret = false;
		}
		return ret;
	}
	
	private void createMediaPlayer(){
		Log.info("createMediaPlayer()");
		// Keeps the surface view's visibility in step with this view's before playback starts.
		int visibility = surfaceView.getVisibility();
		if (visibility != this.getVisibility())
			surfaceView.setVisibility(this.getVisibility());
		
		// Any previous player is released so that only one native player is held at a time.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnErrorListener(this);
		// Listeners, looping, volume and surface are applied to each new player, since settings on
		// a released player are lost.
		mediaPlayer.setLooping(looping);
		if(mute){
			mediaPlayer.setVolume(0, 0);
		}else{
			mediaPlayer.setVolume(1, 1);
		}
		// Without a surface yet, surfaceCreated attaches it later.
		if (surface != null)
			mediaPlayer.setSurface(surface);
	}

	@Override
	public boolean prepareAsync(final int secondaryProgress) {
		boolean ret = false;
		// Acts only in state 1, as set by setDataSource; in any other state it returns false and
		// does nothing.
		if (state == 1) {
			if (isShowLoadingIcon == true)
				loadingView.setVisibility(View.VISIBLE);

			// A resource id takes precedence over a URL.
			if (_resid >= 0) {
				AssetFileDescriptor afd = getContext().getResources()
							.openRawResourceFd(_resid);
				if (afd != null) {
					try {
						createMediaPlayer();
						mediaPlayer.setDataSource(afd.getFileDescriptor(),
									afd.getStartOffset(), afd.getLength());
						mediaPlayer.prepareAsync();
						// State 2 means preparation is pending until onPrepared. An exception in
						// this branch is only logged and state stays 1, while the URL branch below
						// also calls stop(true).
						state = 2;
						ret = true;
					} catch (IllegalArgumentException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					} catch (IOException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					} catch (IllegalStateException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					try {
						afd.close();
					} catch (IOException e) {
					    ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			} else if (_url != null) {
				try {
					Log.info("prepareAsync(url=" + _url + ")");
					createMediaPlayer();
					mediaPlayer.setDataSource(_url);
					mediaPlayer.prepareAsync();
					state = 2;
					ret = true;
				} catch (IllegalArgumentException e) {
					stop(true);
					ConfigureLog4J.printStackTrace(e, Log);
				} catch (IOException e) {
					stop(true);
					ConfigureLog4J.printStackTrace(e, Log);
				} catch (IllegalStateException e) {
					stop(true);
					ConfigureLog4J.printStackTrace(e, Log);
				} catch (SecurityException e) {
					stop(true);
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return ret;
	}

	@Override
	public boolean restart() {
		Log.info("restart()");
		boolean ret = false;
		// Needs a source to have been set (state 1 or above). The player is torn down and a new
		// one prepared from the stored source; prepareAsync proceeds only if state is 1 after
		// stop.
		if (state >= 1) {
			stop(true);
			if (_resid != -1 || _url != null) {
				ret = prepareAsync(-1);
			}
		}
		return ret;
	}

	@Override
	public Object getCurrentDataSource() {
		Object dataSource = null;
		// A resource id is returned as a decimal string and a URL as a copy, with null when
		// neither is set; an id counts only when it is above zero.
		if (_resid > 0) {
			dataSource = new String("" + _resid);
		} else if (!TextUtils.isEmpty(_url)) {
			dataSource = new String(_url);
		}
		return dataSource;
	}

	@Override
	public int getDuration(){
		int duration = 0;
		// Before onPrepared (state below 3) or with no player, duration and position both read as
		// 0.
		if (state >= 3 && mediaPlayer != null) {
			duration = mediaPlayer.getDuration();
		}
		Log.info("getDuration():"+duration);
		return duration;
	}

	@Override
	public int getCurrentPosition() {
		if (state >= 3 && mediaPlayer != null)
			return mediaPlayer.getCurrentPosition();
		return 0;
	}
	
	@Override
	protected boolean play(final PlayTask task) {
		final int seekMsec = task.jumpToNPT;
		final int CSeq = task.CSeq;
		Log.info("play(scale=" + task.scale + ",msec=" + task.jumpToNPT
				+ ",CSeq=" + CSeq + ")");
		// true is returned only on the immediate-start path; a pending seek or a player not yet
		// prepared returns false.
		boolean result = true;
		if (state >= 3 && mediaPlayer != null) {
			// Without a seek the player starts at once and the answer goes out now; state 4 and
			// scale 1 are set only if the player reports that it is playing.
			if (seekMsec < 0) {
				mediaPlayer.start();
				if (mediaPlayer.isPlaying()) {
					state = 4;
					scale = 1;
				}
				_onPlayResponse(CSeq, mediaPlayer.isPlaying());
				return result;
			} else {
				// seek first; the response is sent from onSeekComplete
				int adjustMsec = seekMsec;
				// The target is clamped to at most 10 s before the end and at least 3 s. With
				// duration 60000, 55000 becomes 50000 and 1000 becomes 3000; because the lower
				// bound is applied last, with duration 8000 any target becomes 3000.
				if (adjustMsec > mediaPlayer.getDuration() - 10000) {
					adjustMsec = mediaPlayer.getDuration()
							- 10000;
				}
				if (adjustMsec < 3000) {
					adjustMsec = 3000;
				}
				// An idle player is started before the seek, and onSeekComplete then starts it
				// again and answers for the queued task.
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
				}
				mediaPlayer.seekTo(adjustMsec);
				task.processing = true;
			}
		}
		return false;
	}
	
	@Override
	protected boolean pause(final PlayTask task) {
		final int CSeq = task.CSeq;
		final int seekMsec = task.jumpToNPT;
		Log.info("pause(" + seekMsec + "," + CSeq + ")");
		boolean result = false;
		if (state >= 3 && mediaPlayer != null) {
			// A seek leaves the player as it is until onSeekComplete pauses it and answers; the
			// bounds are the same as in play.
			if (seekMsec >= 0) {
				int adjustMsec = seekMsec;
				if (adjustMsec > mediaPlayer.getDuration() - 10000) {
					adjustMsec = mediaPlayer.getDuration()
							- 10000;
				}
				if (adjustMsec <= 3000) {
					adjustMsec = 3000;
				}
				mediaPlayer.seekTo(adjustMsec);
				task.processing = true;
			} else {
				// Without a seek it pauses at once, sets state 5 and scale 0 if playback has
				// stopped, answers, and returns true.
				mediaPlayer.pause();
				if (!mediaPlayer.isPlaying()) {
					state = 5;
					scale = 0;
				}
				_onPauseResponse(CSeq, !mediaPlayer.isPlaying());
				result = true;
			}
		}
		return result;
	}

	@Override
	public void stop(boolean reset) {
		bufferTextView.setVisibility(View.GONE);
		if (mediaPlayer != null) {
			// stop can throw IllegalStateException depending on the player's state; catching it
			// lets reset and release still run and the field be cleared.
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.stop(reset);
	}
	
	@Override
	protected void release(){
		// super.release runs first, and the source fields are then cleared so that restart and
		// prepareAsync have nothing left to load.
		super.release();
		_url = null;
		_resid = -1;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean handlerOK = false;
		Log.error("onError(what=" + what + ",extra=" + extra + ")");
		// The extra code is matched first and passed on unchanged. Only if it is none of the four
		// known codes is what matched, and that value is passed on negated; -1 is used when
		// neither is recognised.
		switch (extra) {
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				handlerOK = true;
				_onError(extra, "MEDIA_ERROR_UNSUPPORTED");
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				handlerOK = true;
				_onError(extra, "MEDIA_ERROR_TIMED_OUT");
				break;
			case MediaPlayer.MEDIA_ERROR_IO:
				handlerOK = true;
				_onError(extra, "MEDIA_ERROR_IO");
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				handlerOK = true;
				_onError(extra, "MEDIA_ERROR_MALFORMED");
			default:
				break;
		}
		
		if (!handlerOK) {
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				handlerOK = true;
				_onError(0 - what, "MEDIA_ERROR_UNKNOWN");
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				handlerOK = true;
				_onError(0 - what, "MEDIA_ERROR_SERVER_DIED");
				break;
			default:
				break;
			}
		}
		if (!handlerOK) {
			_onError(-1, "MEDIA_ERROR_UNKNOWN");
		}
		// Every error ends by tearing the player down with stop(true).
		stop(true);
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.info("onSeekComplete()");
		// Handles seeks only after preparation. With two or more queued tasks control passes to
		// runTask; with exactly one, the play or pause that issued the seek is finished here and
		// answered, and the queue is emptied.
		if (state >= 3) {
			synchronized(playTasks){
				if(playTasks.size()>=2){
					runTask();
				}else if(playTasks.size() == 1){
					if(playTasks.get(0).option == PlayTask.OPTION_PLAY){
						mp.start();
						if (mp.isPlaying()) {
							state = 4;
						}
						_onPlayResponse(playTasks.get(0).CSeq, mp.isPlaying());
					}else if(playTasks.get(0).option == PlayTask.OPTION_PAUSE){
						mp.pause();
						if (!mp.isPlaying()) {
							state = 5;
						}
						_onPauseResponse(playTasks.get(0).CSeq, !mp.isPlaying());
					}
					playTasks.clear();
				}
			}
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.info("onVideoSizeChanged:width=" + width + ";height=" + height);
		// Resizes against this view's current size, then reports the new dimensions as
		// INFO_VIDEO_SIZE_CHANGED.
		setFixVideoSize(getWidth(), getHeight(), width, height);
		_onInfo(BaseVideoCallBackListener2.INFO_VIDEO_SIZE_CHANGED,
					"VideoSizeChanged:" + width + "*" + height);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// A completion before preparation is only logged as an error.
		if (state >= 3) {
			Log.info("onCompletion()");
			if (_videoCallBackListener != null) {
				// Posted to the main looper so the listener runs there; the listener is checked
				// again inside because it may be cleared before the post runs.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (_videoCallBackListener != null) {
							_videoCallBackListener
										.onCompletion(PureMediaPlayer.this);
						}
					}
				});
			}
		}else{
			Log.error("onCompletion() error");
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.debug("onInfo(what=" + what + ",extra=" + extra + ")");
		String description = "MEDIA_INFO_UNKNOWN";
		// Each case forwards what, with its name, to _onInfo, and unmatched codes go out as
		// MEDIA_INFO_UNKNOWN; returning false reports each event to MediaPlayer as unhandled.
		switch(what){
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			description = "MEDIA_INFO_UNKNOWN";
			_onInfo(what, description);
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			description = "MEDIA_INFO_VIDEO_RENDERING_START";
			_onInfo(what, description);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			description = "MEDIA_INFO_BUFFERING_START";
			// The label appears only if enabled, starting at 0%; BUFFERING_END hides it whatever
			// the setting.
			if (isShowBufferText == true) {
				bufferTextView.setText("缓冲中...0%");
				bufferTextView.setVisibility(View.VISIBLE);
			}
			_onInfo(what, description);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			description = "MEDIA_INFO_BUFFERING_END";
			bufferTextView.setVisibility(View.GONE);
			_onInfo(what, description);
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			description = "MEDIA_INFO_BAD_INTERLEAVING";
			_onInfo(what, description);
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			description = "MEDIA_INFO_NOT_SEEKABLE";
			_onInfo(what, description);
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			description = "MEDIA_INFO_METADATA_UPDATE";
			_onInfo(what, description);
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			description = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
			_onInfo(what, description);
			break;
		case BaseVideoCallBackListener2.MEDIA_INFO_BUFFERING:// buffering progress, extra is the percentage
			description = "MEDIA_INFO_BUFFERING="+extra;
			// Updates the percentage text without changing visibility, so the text is seen only
			// while a buffering start has made the label visible.
			bufferTextView.setText("缓冲中..."+extra+"%");
			_onInfo(what, description);
			break;
		default:
			_onInfo(what, description);
			break;
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.info("onPrepared()");
		loadingView.setVisibility(View.GONE);
		// State 3 is set before queued tasks run, because play and pause act only from state 3 on.
		state = 3;
		synchronized(playTasks){
			// While the player is marked paused, nothing is run or reported; otherwise queued
			// tasks take the place of the onPrepared callback.
			if (!playerIsPause) {
				if(playTasks.size()>0){
					runTask();
				}else if (_videoCallBackListener != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (_videoCallBackListener != null) {
								_videoCallBackListener
											.onPrepared(PureMediaPlayer.this);
							}
						}
					});
				}
			}
		}
		// Sized only after state becomes 3, since setFixVideoSize uses the video dimensions only
		// from state 3 on.
		setFixVideoSize(getWidth(), getHeight(), mp.getVideoWidth(),
					mp.getVideoHeight());
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Forwarded directly on the callback thread, unlike the prepared and completion events,
		// which are posted to the main looper.
		if (_videoCallBackListener != null) {
			_videoCallBackListener.onBufferingUpdate(PureMediaPlayer.this,
						percent);
		}
	}
}
