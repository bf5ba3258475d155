/*
 * Plays an M3U playlist as one continuous timeline by driving a single child PureMediaPlayer
 * through its assets one at a time. A parsed M3UParser comes in through setDataSource, and
 * prepareAsync maps the requested overall position to an asset with transformNPT and loads that
 * asset's URL into the child. The child reports back through onPrepared, onCompletion,
 * onPlayResponse and onPauseResponse here, because this object registers itself as its listener.
 * The inherited state goes 1 (source set), 2 (asset loading), 3 (prepared), 4 (playing), 5
 * (paused). Positions given out are overall ones: the child's position plus the current asset's
 * beforeDuration.
 */
package com.syterix.mymediaplayer.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.tools.M3UParser;

public final class M3UMediaPlayer extends _BaseMediaPlayer implements _BaseVideoCallBackListener {
	private static Logger Log = Logger.getLogger(M3UMediaPlayer.class);
	/**
	 * Null when no source is set and cleared by release; its currentAssetIndex tells which asset
	 * the child is loaded with.
	 */
	private M3UParser m3uParser = null;
	/**
	 * Created lazily by prepareAsset and added as a child view of this layout.
	 */
	private _BaseMediaPlayer player;
	/**
	 * Last known overall position in ms, returned by getCurrentPosition when the child cannot be
	 * asked.
	 */
	private int currentPosition = 0;

	public M3UMediaPlayer(Context context) {
		this(context, null);
	}

	public M3UMediaPlayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public M3UMediaPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle, true);

	}

	/**
	 * A plain URL is not playable here: this overload only clears the previous source, logs the
	 * URL and returns false, so playback needs the M3UParser overload.
	 */
	@Override
	public boolean setDataSource(String url, boolean autoPlay) {
		release();
		if (!TextUtils.isEmpty(url)) {
			Log.info("setDataSource(url=" + url + ")");
		}
		return false;
	}

	/**
	 * Only a parser with successParser set is taken; otherwise the player stays released and false
	 * is returned. msec is the overall start position handed to prepareAsync.
	 */
	public boolean setDataSource(M3UParser m3uParser, int msec) {
		release();
		boolean result = false;
		if (m3uParser != null) {
			if (m3uParser.successParser) {
				this.m3uParser = m3uParser;
				state = 1;
				result = prepareAsync(msec);
			}
		}
		return result;
	}

	@Override
	public boolean prepareAsync(int msec) {
		boolean result = false;
		if (state == 1) {
			if (isShowLoadingIcon) {
				loadingView.setVisibility(VISIBLE);
			}
			if (m3uParser != null && m3uParser.successParser) {
				// Out-of-range starts fall back to the beginning: with countDuration 120, any msec
				// above 120000 or below 0 (restart passes -1) becomes 0.
				if (msec > (m3uParser.countDuration * 1000) || msec < 0) {
					msec = 0;
				}
				// transformNPT takes whole seconds and is relied on to set currentAssetIndex, so
				// the index is read only after this call.
				m3uParser.transformNPT(msec / 1000);
				if (prepareAsset(m3uParser.assets.get(m3uParser.currentAssetIndex).url)) {
					currentPosition = msec;
					state = 2;
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public boolean restart() {
		Log.info("restart()");
		// Any state from 1 up can restart; the child is stopped first, then the playlist is
		// prepared again from its start, since -1 becomes 0 in prepareAsync.
		if (state >= 1) {
			stop(true);
			if (m3uParser != null && m3uParser.successParser) {
				return prepareAsync(-1);
			}
		}
		return false;
	}

	@Override
	public Object getCurrentDataSource() {
		return m3uParser == null ? null : m3uParser;
	}

	@Override
	public int getDuration() {
		int result = 0;
		if (m3uParser != null && (m3uParser.successParser)) {
			result = m3uParser.countDuration * 1000;
		}
		Log.info("getDuration():" + result);
		return result;
	}

	@Override
	public int getCurrentPosition() {
		boolean getted = false;
		int result = 0;
		// Before state 3 nothing is prepared and 0 is returned.
		if (state >= 3) {
			if (m3uParser != null && m3uParser.successParser) {
				if (player != null) {
					synchronized (player) {
						if (player != null) {
							getted = true;
							// The child's position is relative to its asset, so the asset's
							// beforeDuration in seconds is added: 4500 ms into an asset with
							// beforeDuration 30 gives 34500.
							result = player.getCurrentPosition() + m3uParser.assets.get(m3uParser.currentAssetIndex).beforeDuration * 1000;
						}
					}
				}
				if (!getted) {
					// Falls back to the position recorded by the last seek or asset switch.
					result = currentPosition;
				}
			}
		}
		return result;
	}

	@Override
	public void onBufferingUpdate(_BaseMediaPlayer mediaPlayer, int percent) {

	}

	/**
	 * A jumpToNPT of 0 or more is an overall seek target in ms; a negative one resumes the child
	 * where it stands.
	 */
	@Override
	protected boolean play(PlayTask playTask) {
		int msec = playTask.jumpToNPT;
		int cseq = playTask.CSeq;
		Log.info("play(scale=" + playTask.scale + ",msec=" + playTask.jumpToNPT + ",CSeq=" + cseq + ")");
		boolean result = false;
		if (state >= 3) {
			if (m3uParser != null && m3uParser.successParser) {
				if (player != null) {
					if (msec >= 0) {
						// Seeks are capped 10 s before the playlist end and never go below 0:
						// countDuration 120 caps at 110000, while countDuration 5 gives -5000 and
						// then 0.
						if (msec > (m3uParser.countDuration * 1000 - 10000)) {
							msec = m3uParser.countDuration * 1000 - 10000;
							if (msec < 0) {
								msec = 0;
							}
						}
						int assetIndex = m3uParser.currentAssetIndex;
						int assetMsec = m3uParser.transformNPT(msec / 1000) * 1000;
						// Same asset after mapping, so the child seeks in place; its returned
						// sequence number, prefixed by its class name, becomes subKey so
						// onPlayResponse can find this task.
						if (assetIndex == m3uParser.currentAssetIndex) {
							if (player != null) {
								synchronized (player) {
									if (player != null) {
										playTask.subKey = player.getClass().getName() + "_" + player.play(1, assetMsec);
									}
								}
							}
							currentPosition = msec;
							playTask.processing = true;
						} else {
							// The target lies in another asset, so that asset is loaded; when it
							// is ready, onPrepared calls runTask again for the queued task.
							if (!prepareAsset(m3uParser.assets.get(m3uParser.currentAssetIndex).url)) {
								_onError(BaseVideoCallBackListener2.ERROR_RTSP_PLAY, "ERROR_RTSP_PLAY");
								stop(true);
							} else {
								currentPosition = msec;
								playTask.processing = true;
							}
						}
					} else {
						if (player != null) {
							synchronized (player) {
								if (player != null) {
									playTask.subKey = player.getClass().getName() + "_" + player.play(1, -1);
								}
							}
						}
						currentPosition = msec;
						playTask.processing = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Pause maps positions the same way as play, and a seek target is reached by playing the child
	 * at that offset.
	 */
	@Override
	protected boolean pause(PlayTask playTask) {
		int cseq = playTask.CSeq;
		int msec = playTask.jumpToNPT;
		Log.info("pause(" + msec + "," + cseq + ")");
		boolean result = false;
		if (state >= 3) {
			if (m3uParser != null && m3uParser.successParser) {
				if (player != null) {
					if (msec >= 0) {
						if (msec > (m3uParser.countDuration * 1000 - 10000)) {
							msec = m3uParser.countDuration * 1000 - 10000;
							if (msec < 0) {
								msec = 0;
							}
						}
						int assetIndex = m3uParser.currentAssetIndex;
						int assetMsec = m3uParser.transformNPT(msec / 1000) * 1000;
						if (assetIndex == m3uParser.currentAssetIndex) {
							// Resetting jumpToNPT makes the next run of this task, started from
							// onPlayResponse after the seek succeeds, do a plain pause instead of
							// seeking again.
							playTask.jumpToNPT = -1;
							if (player != null) {
								synchronized (player) {
									if (player != null) {
										playTask.subKey = player.getClass().getName() + "_" + player.play(1, assetMsec);
									}
								}
							}
							playTask.processing = true;
							currentPosition = msec;
						} else {
							if (!prepareAsset(m3uParser.assets.get(m3uParser.currentAssetIndex).url)) {
								result = true;
								_onError(BaseVideoCallBackListener2.ERROR_RTSP_PLAY, "ERROR_RTSP_PLAY");
								stop(true);
							} else {
								playTask.processing = true;
								currentPosition = msec;
							}
						}
					} else {
						if (player != null) {
							synchronized (player) {
								if (player != null) {
									// The pause sequence number becomes subKey, which
									// onPauseResponse matches.
									playTask.subKey = player.getClass().getName() + "_" + player.pause();
								}
							}
						}
						currentPosition = msec;
						playTask.processing = true;
					}
				}
			}
		}
		return result;
	}

	@Override
	public void stop(boolean showLoading) {
		// The child is stopped before the base class stops this wrapper.
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					player.stop(showLoading);
				}
			}
		}
		super.stop(showLoading);
	}

	@Override
	protected void release() {
		// The child itself is kept for reuse; only the playlist and position are cleared.
		super.release();
		m3uParser = null;
		currentPosition = 0;
	}

	/**
	 * State 2 means the asset load asked for by prepareAsync is done, so loading is hidden, state
	 * becomes 3, and unless paused the queued tasks run or the outer listener is told on the main
	 * thread.
	 */
	@Override
	public void onPrepared(_BaseMediaPlayer mp) {
		if (state == 2) {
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
									_videoCallBackListener.onPrepared(M3UMediaPlayer.this);
								}
							}
						});
					}
				}
			}
		} else if (state >= 3) {
			// Later prepares come from asset switches in play, pause or onCompletion; these only
			// resume queued tasks and do not notify the listener again.
			synchronized (playTasks) {
				if (playTasks.size() > 0) {
					runTask();
				}
			}
		}
	}

	@Override
	public void onCompletion(_BaseMediaPlayer mp) {
		int nextAssetStart = 0;
		if (state >= 3) {
			if (m3uParser != null && m3uParser.successParser) {
				// The last asset ending means the playlist is done, and the listener is told on
				// the main thread.
				if (m3uParser.currentAssetIndex == m3uParser.assets.size() - 1) {
					Log.info("onCompletion()");
					if (_videoCallBackListener != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (_videoCallBackListener != null) {
									_videoCallBackListener.onCompletion(M3UMediaPlayer.this);
								}
							}
						});
					}
				} else {
					// Playback moves on to the next asset's start: with its beforeDuration 60, the
					// position becomes 60000.
					nextAssetStart = m3uParser.assets.get(m3uParser.currentAssetIndex + 1).beforeDuration * 1000;
					currentPosition = nextAssetStart;
					// Loads the next asset directly, so the end-of-playlist seek cap cannot pull the
					// position back into the asset that just finished, and plays it once prepared.
					m3uParser.transformNPT(nextAssetStart / 1000);
					if (!prepareAsset(m3uParser.assets.get(m3uParser.currentAssetIndex).url)) {
						_onError(BaseVideoCallBackListener2.ERROR_RTSP_PLAY, "ERROR_RTSP_PLAY");
						stop(true);
					} else {
						play(1, -1);
					}
				}
			} else {
				Log.error("onCompletion() error");
			}
		} else {
			Log.error("onCompletion() error");
		}
	}

	/**
	 * Responses are matched to tasks by the class-name-plus-sequence key stored in subKey by play
	 * and pause, and only the first match is handled.
	 */
	@Override
	public void onPlayResponse(_BaseMediaPlayer mp, boolean successful, int cseq) {
		if (state >= 3) {
			if (m3uParser != null && m3uParser.successParser) {
				synchronized (playTasks) {
					String subKey = mp.getClass().getName() + "_" + cseq;
					if (playTasks.size() > 0) {
						for (int i = 0; i < playTasks.size(); i++) {
							if (!TextUtils.isEmpty(playTasks.get(i).subKey) && playTasks.get(i).subKey.contentEquals(subKey)) {
								// A play task ends here: success moves to state 4, and the task is
								// removed either way.
								if (playTasks.get(i).option == PlayTask.OPTION_PLAY) {
									if (successful) {
										state = 4;
									}
									_onPlayResponse(playTasks.get(i).CSeq, successful);
									playTasks.remove(i);
								} else if (playTasks.get(i).option == PlayTask.OPTION_PAUSE) {
									if (successful) {
										runTask();
									} else {
										_onPauseResponse(playTasks.get(i).CSeq, successful);
										playTasks.remove(i);
									}
								}
								break;
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onPauseResponse(_BaseMediaPlayer mp, boolean successful, int cseq) {
		if (state >= 3) {
			if (m3uParser != null && m3uParser.successParser) {
				synchronized (playTasks) {
					// A matching pause response finishes its task; success moves to state 5.
					String subKey = mp.getClass().getName() + "_" + cseq;
					if (playTasks.size() > 0) {
						for (int i = 0; i < playTasks.size(); i++) {
							if (!TextUtils.isEmpty(playTasks.get(i).subKey) && playTasks.get(i).subKey.contentEquals(subKey)) {
								if (successful) {
									state = 5;
								}
								_onPauseResponse(playTasks.get(i).CSeq, successful);
								playTasks.remove(i);
								break;
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onInfo(_BaseMediaPlayer mp, int what, String extra) {
		_onInfo(what, extra);
		return false;
	}

	@Override
	public boolean onError(_BaseMediaPlayer mp, int what, String extra) {
		_onError(what, extra);
		return false;
	}

	/**
	 * Reuses a PureMediaPlayer child and replaces a child of any other class with a new one. A new
	 * child is added at index 0, filling this layout, so other child views are drawn over it; its
	 * own loading icon is off, and this object is its listener. Returns the child's setDataSource
	 * result with autoplay on.
	 */
	private boolean prepareAsset(String url) {
		boolean result = false;
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					if (!player.getClass().getName().contentEquals(PureMediaPlayer.class.getName())) {
						player.stop(true);
						player.release();
						removeView(player);
						player = null;
					}
				}
			}
		}
		if (player == null) {
			player = new PureMediaPlayer(getContext());
			synchronized (player) {
				player.setVisibility(getVisibility());
				player.setSupportOnlyMediaPlayer(supportOnlyMediaPlayer);
				player.setIsShowLodingIcon(false);
				player.setCallBackListener(this);
				this.addView(player, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
		}
		if (player != null) {
			synchronized (player) {
				if (player != null) {
					result = player.setDataSource(url, true);
				}
			}
		}
		return result;
	}

}
