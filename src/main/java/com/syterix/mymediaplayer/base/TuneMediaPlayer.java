package com.syterix.mymediaplayer.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibstbngb.NGBMedia;

public final class TuneMediaPlayer extends _BaseMediaPlayer {
	private final static Logger Log = Logger.getLogger(TuneMediaPlayer.class);

	/**
	 * Null until prepareAsync builds it and again after stop, so other methods check for null
	 * before using it.
	 */
	private NGBMedia ngbMedia;
	
	public TuneMediaPlayer(Context context) {
		this(context, null);
	}
	
	public TuneMediaPlayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TuneMediaPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	private String _url = null;
	private TuneInfo _tune = null;
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && null != ngbMedia) {
			setPlayerBoxHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Turns the view's screen position and size into a box: a view at screen (100, 50) with size
	 * 640x360 gives (100, 50, 740, 410). Callers queue this with sendEmptyMessage(0) after layout
	 * changes and after NGBMedia is created.
	 */
	private MyRunLastHandler setPlayerBoxHandler = new MyRunLastHandler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
        	if (null != ngbMedia) {
        		int[] location = new int[2];
        		getLocationOnScreen(location);
        		ngbMedia.setPlayerBox(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
        	}
        	return false;
        }
    });
	
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		if (null != ngbMedia) {
			// Passes the inherited surfaceHolder and surface fields, not the holder argument.
			ngbMedia.setDisplay(surfaceHolder);
			ngbMedia.setSurface(surface);
		}
	}
	
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		if (null != ngbMedia) {
			ngbMedia.setDisplay(null);
			ngbMedia.setSurface(null);
		}
	}
	
	@Override
	public boolean setDataSource(String url, boolean isAutoPrepare) {
		// The earlier source is dropped first, so a rejected URL leaves the player with no source
		// and returns false.
		release();
		boolean result = false;
		if (!TextUtils.isEmpty(url) && url.startsWith("qamtune://")) {
			Log.info("setDataSource(url=" + url + ")");
			_url = new String(url);
			_tune = new TuneInfo(url);
			state = 1;
			if (isAutoPrepare) {
				result = prepareAsync(-1);
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 非阻塞缓冲视频源数据
	 */
	@Override
	public boolean prepareAsync(int counter) {
		boolean result = false;
		if (state == 1) {
			if (isShowLoadingIcon) {
				loadingView.setVisibility(VISIBLE);
			}
			if (_tune != null) {
				createNgbMedia();
				state = 2;
				
				// onPrepared
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onPrepared();
					}
				});
				
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean restart() {
		Log.info("restart()");
		boolean result = false;
		if (state >= 1) {
			// stop releases the NGBMedia. prepareAsync then rebuilds it, but only if stop leaves
			// state at 1, so the result depends on the base stop.
			stop(true);
			if (_url != null) {
				result = prepareAsync(-1);
			}
		}
		return result;
	}

	@Override
	public Object getCurrentDataSource() {
		return !TextUtils.isEmpty(_url) ? new String(_url) : null;
	}

	@Override
	protected boolean play(PlayTask curTask) {
		int cseq = curTask.CSeq;
		Log.info("play(scale=" + curTask.scale + ",msec=" + curTask.jumpToNPT + ",CSeq=" + cseq + ")");
		boolean result = false;
		if (state == 3 || state == 5) {
			if (null != ngbMedia) {
				// Scale and jumpToNPT are only logged; tuning always uses the values taken from
				// the URL.
				ngbMedia.tune(_tune.frequency, _tune.qam, _tune.symbolRate, _tune.programNumber, 1);
				state = 4;
				_onPlayResponse(cseq, true);	// 加入回调通知
				result = true;
			}
		}
		return result;
	}
	
	@Override
	protected boolean pause(PlayTask curTask) {
		int cseq = curTask.CSeq;
		int npt = curTask.jumpToNPT;
		Log.info("pause(" + npt + "," + cseq + ")");
		boolean result = false;
		if (state == 4) {
			if (null != ngbMedia) {
				// Pausing calls tuneRelease; a later play from state 5 calls tune again with the
				// same values.
				ngbMedia.tuneRelease();
				state = 5;
				_onPauseResponse(cseq, true);	// 加入回调通知
				result = true;
			}
		}
		return result;
	}

	@Override
	public void stop(boolean isNotifyServer) {
		if (null != ngbMedia) {
        	// Released before super.stop, so the base cleanup runs with no NGBMedia attached.
        	ngbMedia.release();
        	ngbMedia = null;
        }
		super.stop(isNotifyServer);
	}
	
	@Override
	protected void release() {
		super.release();
		_url = null;
		_tune = null;
	}
	
	public void onPrepared() {
		Log.info("onPrepared()");
        loadingView.setVisibility(GONE);
        state = 3;
        // Queued tasks go to runTask instead of the listener's onPrepared; while playerIsPause is
        // set, neither happens.
        synchronized (playTasks) {
        	if (!playerIsPause) {
				if (playTasks.size() > 0) {
					runTask();
				} else {
					if (_videoCallBackListener != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// Checked again because the listener can be cleared between
								// posting and running.
								if (_videoCallBackListener != null) {
									_videoCallBackListener.onPrepared(TuneMediaPlayer.this);
								}
							}
						});
					}
				}
			}
		}
	}
	
	@Override
	public int getCurrentPosition() {
		return 0;
	}
	
	@Override
	public int getDuration() {
		return 0;
	}
	
	private void createNgbMedia() {
		Log.info("createNgbMedia()");
		// Matches the surface view's visibility to this view's before the new NGBMedia attaches to
		// it.
		if (surfaceView.getVisibility() != getVisibility()) {
			surfaceView.setVisibility(getVisibility());
		}
		if (null != ngbMedia) {
        	ngbMedia.release();
        	ngbMedia = null;
        }
		ngbMedia = new NGBMedia(this);
		setPlayerBoxHandler.sendEmptyMessage(0);
        // If the surface does not exist yet, surfaceCreated attaches it when it appears.
        if (null != surface) {
        	ngbMedia.setDisplay(surfaceHolder);
        	ngbMedia.setSurface(surface);
        }
	}
	
	/**
	 * Sets the box directly; the next layout change replaces it with one computed from the view's
	 * screen position.
	 */
	public void setNGBMediaPlayerBox(int left, int top, int right, int bottom) {
		if (null != ngbMedia) {
			ngbMedia.setPlayerBox(left, top, right, bottom);
		}
	}
}
