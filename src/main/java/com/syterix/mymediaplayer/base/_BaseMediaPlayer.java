package com.syterix.mymediaplayer.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the players that BaseMediaPlayer2 and M3UMediaPlayer hold. It owns the video surface, the
 * loading icon and the queue of play/pause requests: play(scale,msec) and pause() queue a PlayTask
 * tagged with a new CSeq and return that CSeq; the subclass runs a task in play(PlayTask) /
 * pause(PlayTask) and answers it with _onPlayResponse/_onPauseResponse. States: 0 none, 1 source
 * set, 2 preparing, 3 prepared, 4 playing, 5 paused.
 */
public abstract class _BaseMediaPlayer extends FrameLayout implements SurfaceHolder.Callback {
	private static Logger Log = Logger.getLogger(_BaseMediaPlayer.class);

	protected int state = 0;
	protected int scale = 0;
	protected int CSeq = 0;
	protected boolean playerIsPause = false;
	protected boolean supportOnlyMediaPlayer = false;
	protected boolean isShowLoadingIcon = false;
	protected ProgressBar loadingView = null;
	protected SurfaceView surfaceView = null;
	protected SurfaceHolder surfaceHolder = null;
	protected Surface surface = null;
	protected FrameLayout.LayoutParams surfaceViewLayoutParams = null;
	protected final List<PlayTask> playTasks = new ArrayList<PlayTask>();
	protected _BaseVideoCallBackListener _videoCallBackListener = null;
	// state when playerPause() was called, so playerResume() knows what was held back
	private int stateBeforePause = 0;

	public _BaseMediaPlayer(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, false);
	}

	/**
	 * @param noSurface true for players whose picture is drawn by something else (a child player,
	 *                  or a box player drawing into this layout): the surface view is made but not
	 *                  shown in this layout.
	 */
	public _BaseMediaPlayer(Context context, AttributeSet attrs, int defStyle, boolean noSurface) {
		super(context, attrs, defStyle);
		surfaceView = new SurfaceView(context);
		surfaceViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		surfaceView.setLayoutParams(surfaceViewLayoutParams);
		if (!noSurface) {
			surfaceView.getHolder().addCallback(this);
			addView(surfaceView, surfaceViewLayoutParams);
		}
		loadingView = new ProgressBar(context);
		loadingView.setVisibility(View.GONE);
		addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public abstract boolean setDataSource(String url, boolean autoPrepare);

	public abstract boolean prepareAsync(int msec);

	public abstract boolean restart();

	public abstract Object getCurrentDataSource();

	public abstract int getDuration();

	public abstract int getCurrentPosition();

	/** Runs a play task; true when it is answered already, false while its answer is pending. */
	protected abstract boolean play(PlayTask task);

	/** Runs a pause task; true when it is answered already, false while its answer is pending. */
	protected abstract boolean pause(PlayTask task);

	public void setCallBackListener(_BaseVideoCallBackListener listener) {
		_videoCallBackListener = listener;
	}

	public void setIsShowLodingIcon(boolean isShowLoadingIcon) {
		this.isShowLoadingIcon = isShowLoadingIcon;
		if (!isShowLoadingIcon) {
			loadingView.setVisibility(View.GONE);
		}
	}

	public void setSupportOnlyMediaPlayer(boolean supportOnlyMediaPlayer) {
		this.supportOnlyMediaPlayer = supportOnlyMediaPlayer;
	}

	public int getState() {
		return state;
	}

	public int getScale() {
		return scale;
	}

	/**
	 * Queues a play at the given scale from msec (negative: from where it is) and returns the CSeq
	 * its response will carry. The task runs at once when prepared and no other task is pending.
	 */
	public int play(float scale, int msec) {
		return addTask(new PlayTask(PlayTask.OPTION_PLAY, msec, scale, 0));
	}

	/** Queues a pause and returns the CSeq its response will carry. */
	public int pause() {
		return addTask(new PlayTask(PlayTask.OPTION_PAUSE, -1, 0, 0));
	}

	private int addTask(PlayTask task) {
		synchronized (playTasks) {
			CSeq += 1;
			task.CSeq = CSeq;
			playTasks.add(task);
			if (playTasks.size() == 1 && state >= 3) {
				runTask();
			}
			return task.CSeq;
		}
	}

	/**
	 * Holds the player: queued tasks and the prepared callback wait, and a playing player is paused,
	 * until playerResume().
	 */
	public void playerPause() {
		synchronized (playTasks) {
			if (playerIsPause) {
				return;
			}
			playerIsPause = true;
			stateBeforePause = state;
			if (state == 4) {
				CSeq += 1;
				PlayTask task = new PlayTask(PlayTask.OPTION_PAUSE, -1, 0, CSeq);
				playTasks.add(0, task);
				if (pause(task)) {
					playTasks.remove(task);
				}
			}
		}
	}

	public void playerResume() {
		synchronized (playTasks) {
			if (!playerIsPause) {
				return;
			}
			playerIsPause = false;
			if (stateBeforePause == 4) {
				play(1, -1);
				if (playTasks.size() > 1 && state >= 3) {
					runTask();
				}
			} else if (stateBeforePause < 3 && state >= 3) {
				// it became prepared while held: do now what onPrepared held back
				if (playTasks.size() > 0) {
					runTask();
				} else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (_videoCallBackListener != null) {
								_videoCallBackListener.onPrepared(_BaseMediaPlayer.this);
							}
						}
					});
				}
			} else if (playTasks.size() > 0 && state >= 3) {
				runTask();
			}
		}
	}

	/**
	 * Runs the head of the queue. A task still pending at the head is dropped when newer tasks wait
	 * behind it (their request supersedes it); tasks answered at once are removed and the next runs.
	 */
	protected void runTask() {
		synchronized (playTasks) {
			while (playTasks.size() > 1 && playTasks.get(0).processing) {
				playTasks.remove(0);
			}
			while (!playerIsPause && state >= 3 && playTasks.size() > 0) {
				PlayTask task = playTasks.get(0);
				boolean done;
				if (task.option == PlayTask.OPTION_PLAY) {
					done = play(task);
				} else if (task.option == PlayTask.OPTION_PAUSE) {
					done = pause(task);
				} else {
					done = true;
				}
				if (!done || playTasks.isEmpty() || playTasks.get(0) != task) {
					break;
				}
				playTasks.remove(0);
			}
		}
	}

	protected void deleteTask(int cseq) {
		synchronized (playTasks) {
			for (int i = 0; i < playTasks.size(); i++) {
				if (playTasks.get(i).CSeq == cseq) {
					playTasks.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Stops playback but keeps the source: the state goes back to 1 (source set) so that
	 * prepareAsync/restart can open it again. clearSurface drops the last picture.
	 */
	public void stop(boolean clearSurface) {
		synchronized (playTasks) {
			playTasks.clear();
		}
		if (state > 1) {
			state = 1;
		}
		scale = 0;
		loadingView.setVisibility(View.GONE);
		if (clearSurface && surfaceView.getParent() == this && surfaceView.getVisibility() == View.VISIBLE) {
			surfaceView.setVisibility(View.INVISIBLE);
			surfaceView.setVisibility(View.VISIBLE);
		}
	}

	/** Stops and forgets the source (state 0); subclasses drop their own source after this. */
	protected void release() {
		stop(true);
		state = 0;
		playerIsPause = false;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (surfaceView != null && surfaceView.getVisibility() != visibility) {
			surfaceView.setVisibility(visibility);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		surface = holder.getSurface();
		_onInfo(BaseVideoCallBackListener2.INFO_SURFACE_CREATED, "SurfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		surfaceHolder = holder;
		surface = holder.getSurface();
		_onInfo(BaseVideoCallBackListener2.INFO_SURFACE_CHANGED, "SurfaceChanged:" + width + "*" + height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surface = null;
		_onInfo(BaseVideoCallBackListener2.INFO_SURFACE_DESTROYED, "SurfaceDestroyed");
	}

	protected void _onError(final int what, final String extra) {
		Log.error("onError(what=" + what + ",extra=" + extra + ")");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (_videoCallBackListener != null) {
					_videoCallBackListener.onError(_BaseMediaPlayer.this, what, extra);
				}
			}
		});
	}

	protected void _onInfo(final int what, final String extra) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (_videoCallBackListener != null) {
					_videoCallBackListener.onInfo(_BaseMediaPlayer.this, what, extra);
				}
			}
		});
	}

	protected void _onPlayResponse(final int cseq, final boolean status) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (_videoCallBackListener != null) {
					_videoCallBackListener.onPlayResponse(_BaseMediaPlayer.this, status, cseq);
				}
			}
		});
	}

	protected void _onPauseResponse(final int cseq, final boolean status) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (_videoCallBackListener != null) {
					_videoCallBackListener.onPauseResponse(_BaseMediaPlayer.this, status, cseq);
				}
			}
		});
	}
}
