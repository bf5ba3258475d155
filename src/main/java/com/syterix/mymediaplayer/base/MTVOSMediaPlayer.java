/*
 * Wraps TVOSMediaPlayer from the mylibstbngb library as a _BaseMediaPlayer view for a single URL.
 * setDataSource stores the URL and sets state 1, and prepareAsync creates a fresh native player
 * bound to the given Activity, which reports back through the OnMediaCallBackListener methods
 * here. The inherited state goes 1 (source set), 2 (preparing), 3 (prepared), 4 (playing), 5
 * (paused), and queued PlayTasks are driven by runTask as seek, play and pause responses arrive. A
 * bottom-right label can show buffering progress.
 */
package com.syterix.mymediaplayer.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibstbngb.TVOSMediaPlayer;

public final class MTVOSMediaPlayer extends _BaseMediaPlayer implements TVOSMediaPlayer.OnMediaCallBackListener {
	private static Logger Log = Logger.getLogger(MTVOSMediaPlayer.class);
	private TVOSMediaPlayer mediaPlayer;
	private TextView bufferTextView = null;
	private String _url = null;
	private boolean isShowBufferText = false;
	/**
	 * Passed to each new TVOSMediaPlayer.
	 */
	private Activity activity;

	public MTVOSMediaPlayer(Context context, Activity activity) {
		this(context, null, activity);
	}

	public MTVOSMediaPlayer(Context context, AttributeSet attrs, Activity activity) {
		this(context, attrs, 0, activity);
	}

	public MTVOSMediaPlayer(Context context, AttributeSet attrs, int defStyle, Activity activity) {
		super(context, attrs, defStyle, true);
		bufferTextView = new TextView(context);
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		l.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// The label sits bottom-right, 50 px in from the edges, and stays hidden until buffering
		// starts.
		l.setMargins(0, 0, 50, 50);
		bufferTextView.setPadding(20, 3, 20, 5);
		bufferTextView.setBackgroundColor(0xe0666666);
		bufferTextView.setTextColor(0xffffffff);
		bufferTextView.setVisibility(View.GONE);
		addView(bufferTextView, l);
		this.activity = activity;
	}

	/**
	 * Font size scales with the view width against a 1920 px design: at 960 px wide it is half the
	 * size DisplayUtil.px2sp gives for 28 at 1920x1080.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			float textSize = (float) (r - l) * DisplayUtil.px2sp(getContext(), 1920, 1080, 28.0F) / 1920.0F;
			bufferTextView.setTextSize(textSize);
		}
	}

	/**
	 * Turning it off hides the label at once; turning it on only takes effect at the next
	 * buffering start.
	 */
	public void setIsShowBufferText(boolean isShowBufferText) {
		this.isShowBufferText = isShowBufferText;
		if (!isShowBufferText) {
			bufferTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean setDataSource(String url, boolean autoPlay) {
		release();
		// A null or empty URL returns false after clearing the old source; without autoPlay the
		// URL is stored, true is returned, and prepareAsync must be called later.
		boolean result = true;
		if (url != null && url.length() > 0) {
			Log.info("setDataSource(url=" + url + ")");
			_url = new String(url);
			state = 1;
			if (autoPlay) {
				result = prepareAsync(-1);
			}
		} else {
			result = false;
		}
		return result;
	}

	private void createMediaPlayer() {
		Log.info("createMediaPlayer()");
		// The surface takes this view's visibility before a new native player is bound to it.
		if (surfaceView.getVisibility() != this.getVisibility()) {
			surfaceView.setVisibility(this.getVisibility());
		}
		// An earlier native player is released so only one is bound at a time.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new TVOSMediaPlayer(activity);
		mediaPlayer.setOnMediaCallBackListener(this);
		mediaPlayer.setDisplay(this);
	}

	@Override
	public boolean prepareAsync(int msec) {
		boolean result = false;
		if (state == 1) {
			if (isShowLoadingIcon) {
				loadingView.setVisibility(VISIBLE);
			}
			if (_url != null) {
				try {
					Log.info("prepareAsync(url=" + _url + ")");
					createMediaPlayer();
					mediaPlayer.setDataSource(_url);
					mediaPlayer.prepareAsync();
					state = 2;
					result = true;
				} catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
					stop(true);
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}

		return result;
	}

	@Override
	public boolean restart() {
		Log.info("restart()");
		if (state >= 1) {
			stop(true);
			if (_url != null) {
				return prepareAsync(-1);
			}
		}
		return false;
	}

	@Override
	public Object getCurrentDataSource() {
		return !TextUtils.isEmpty(_url) ? new String(_url) : null;
	}

	@Override
	public int getDuration() {
		int result = 0;
		if (state >= 3 && mediaPlayer != null) {
			result = mediaPlayer.getDuration();
		}
		Log.info("getDuration():" + result);
		return result;
	}

	@Override
	public int getCurrentPosition() {
		if (state >= 3 && mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * Seek targets are kept at least 3 s in and at most 10 s before the end, with the lower bound
	 * applied last: duration 60000 turns 55000 into 50000 and 1000 into 3000, and any duration
	 * under 13000 gives 3000.
	 */
	@Override
	protected boolean play(PlayTask playTask) {
		int msec = playTask.jumpToNPT;
		int cseq = playTask.CSeq;
		Log.info("play(scale=" + playTask.scale + ",msec=" + playTask.jumpToNPT + ",CSeq=" + cseq + ")");
		if (state >= 3 && mediaPlayer != null) {
			if (msec >= 0) {
				if (msec > mediaPlayer.getDuration() - 10000) {
					msec = mediaPlayer.getDuration() - 10000;
				}
				if (msec < 3000) {
					msec = 3000;
				}
				// The seek carries the task's CSeq, and onSeekResponse starts playback if needed.
				mediaPlayer.seekTo(cseq, msec);
				playTask.processing = true;
			} else {
				mediaPlayer.start(cseq);
				playTask.processing = true;
			}
		}
		return false;
	}

	/**
	 * Same bounds as play; after a seek, onSeekResponse does the pause, while a negative jumpToNPT
	 * pauses in place.
	 */
	@Override
	protected boolean pause(PlayTask playTask) {
		int cseq = playTask.CSeq;
		int msec = playTask.jumpToNPT;
		Log.info("pause(" + msec + "," + cseq + ")");
		if (state >= 3 && mediaPlayer != null) {
			if (msec >= 0) {
				if (msec > mediaPlayer.getDuration() - 10000) {
					msec = mediaPlayer.getDuration() - 10000;
				}
				if (msec <= 3000) {
					msec = 3000;
				}
				mediaPlayer.seekTo(cseq, msec);
				playTask.processing = true;
			} else {
				mediaPlayer.pause(cseq);
				playTask.processing = true;
			}
		}
		return false;
	}

	@Override
	public void stop(boolean showLoading) {
		// The native player is torn down fully and dropped, so the next prepareAsync creates a new
		// one.
		bufferTextView.setVisibility(View.GONE);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.stop(showLoading);
	}

	@Override
	protected void release() {
		super.release();
		_url = null;
	}

	@Override
	public void onPrepared() {
		Log.info("onPrepared()");
		loadingView.setVisibility(GONE);
		state = 3;
		synchronized (playTasks) {
			if (!playerIsPause) {
				if (playTasks.size() > 0) {
					runTask();
				} else if (_videoCallBackListener != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (_videoCallBackListener != null) {
								_videoCallBackListener.onPrepared(MTVOSMediaPlayer.this);
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void onBufferingUpdate(int percent) {
		if (_videoCallBackListener != null) {
			_videoCallBackListener.onBufferingUpdate(this, percent);
			// The label text is only updated while an outer listener is set; onInfo controls
			// whether it shows.
			bufferTextView.setText("缓冲中..." + percent + "%");
		}
	}

	@Override
	public void onCompletion() {
		if (state >= 3) {
			Log.info("onCompletion()");
			if (_videoCallBackListener != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (_videoCallBackListener != null) {
							_videoCallBackListener.onCompletion(MTVOSMediaPlayer.this);
						}
					}
				});
			}
		} else {
			Log.error("onCompletion() error");
		}
	}

	/**
	 * With two or more queued tasks the next one runs. With one, the seek is finished by starting
	 * or pausing under the same CSeq, and once the player is in the wanted play state the task is
	 * reported and the queue cleared.
	 */
	@Override
	public void onSeekResponse(boolean successful, int cseq) {
		Log.info("onSeekResponse()");
		if (state >= 3) {
			synchronized (playTasks) {
				if (playTasks.size() >= 2) {
					runTask();
				} else if (playTasks.size() == 1) {
					if (playTasks.get(0).option == PlayTask.OPTION_PLAY && playTasks.get(0).CSeq == cseq) {
						if (!mediaPlayer.isPlaying()) {
							mediaPlayer.start(cseq);
						} else {
							state = 4;
							_onPlayResponse(cseq, successful);
							playTasks.clear();
						}
					} else if (playTasks.get(0).option == PlayTask.OPTION_PAUSE && playTasks.get(0).CSeq == cseq) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause(cseq);
						} else {
							state = 5;
							scale = 0;
							_onPauseResponse(cseq, successful);
							playTasks.clear();
						}
					}
				}
			}
		}
	}

	@Override
	public void onPlayResponse(boolean successful, int cseq) {
		// With one queued task the response is reported only if its CSeq matches, state 4 is set
		// only if the player is really playing, and the queue is cleared either way.
		if (playTasks.size() >= 2) {
			runTask();
		} else if (playTasks.size() == 1) {
			if (playTasks.get(0).CSeq == cseq) {
				_onPlayResponse(cseq, successful);
			}
			if (mediaPlayer.isPlaying()) {
				state = 4;
				scale = 1;
			}
			playTasks.clear();
		}
	}

	@Override
	public void onPauseResponse(boolean successful, int cseq) {
		// Mirrors onPlayResponse: state 5 and scale 0 are set only if the player really stopped
		// playing.
		if (playTasks.size() >= 2) {
			runTask();
		} else if (playTasks.size() == 1) {
			if (playTasks.get(0).CSeq == cseq) {
				_onPauseResponse(cseq, successful);
			}
			if (!mediaPlayer.isPlaying()) {
				state = 5;
				scale = 0;
			}
			playTasks.clear();
		}
	}

	@Override
	public void onInfo(int what, String extra) {
		Log.debug("onInfo(code=" + what + ",message=" + extra + ")");
		_onInfo(what, extra);
		// The buffering label starts at 0% and shows only when enabled; it is hidden again when
		// buffering ends.
		switch (what) {
			// buffering started
			case TVOSMediaPlayer.MEDIA_INFO_BUFFERING_START:
				if (isShowBufferText) {
					bufferTextView.setText("缓冲中...0%");
					bufferTextView.setVisibility(View.VISIBLE);
				}
				break;
			// buffering ended
			case TVOSMediaPlayer.MEDIA_INFO_BUFFERING_END:
				bufferTextView.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onError(int what, String extra) {
		Log.error("onError(what=" + what + ",message=" + extra + ")");
		// Errors are reported first, then the player is stopped and torn down.
		_onError(what, extra);
		stop(true);
	}
}
