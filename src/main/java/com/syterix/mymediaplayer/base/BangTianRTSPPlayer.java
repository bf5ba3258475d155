package com.syterix.mymediaplayer.base;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.bangtian_upnp.BTUPnP;
import com.syterix.mymediaplayer.dlna.DLNACommand;

import java.io.IOException;

public final class BangTianRTSPPlayer extends _BaseMediaPlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnErrorListener {
	private static Logger Log = Logger.getLogger(BangTianRTSPPlayer.class);
	
	/**
	 * Exists only between the first successful play announcement and stop; every use is
	 * null-checked because of this.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Created by prepareAsync and dropped by release; duration, position and play/pause commands
	 * all go through it.
	 */
	private BTUPnP btUPnP = null;
	/**
	 * Stays null unless all four ids and a positive duration were parsed, which makes prepareAsync
	 * refuse to start.
	 */
	private String _bangtianPlayURL = null;
	private int _mediaDuration = 0;
	/**
	 * Copy of the full address as given, returned by getCurrentDataSource and checked by restart.
	 */
	private String _url = null;
	/**
	 * Remembered so a MediaPlayer created later gets the same volume.
	 */
	private boolean mute = false;
	/**
	 * Cleared when the session reports its transport URI is set, so only the next play
	 * announcement builds the local player; it is set back to true at once.
	 */
	boolean isExcPlay=true;
	public BangTianRTSPPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public BangTianRTSPPlayer(Context context) {
		this(context, null);
	}
	
	public BangTianRTSPPlayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Fits the video into w×h keeping its aspect ratio, or fills the parent before state 3 or
	 * while the size is unknown. Example: w=1920, h=1080, video 720×576 gives a height of
	 * 576*1920/720=1536, which is over 1080, so the height becomes 1080 and the width
	 * 720*1080/576=1350.
	 */
	private void setFixVideoSize(int w, int h, int iMWidth, int iMHeight) {
		Log.info("setFixVideoSize(w=" + w + ",h=" + h + ",mWidth=" + iMWidth + ",mHeight=" + iMHeight + ")");
		if (mediaPlayer != null && state >= 3 && iMWidth > 0 && iMHeight > 0) {
			int newWidth = w;
			int newHeight = iMHeight * w / iMWidth;
			if (newHeight > h) {
				newHeight = h;
				newWidth = iMWidth * h / iMHeight;
			}
			surfaceViewLayoutParams.width = newWidth;
			surfaceViewLayoutParams.height = newHeight;
			surfaceView.setLayoutParams(surfaceViewLayoutParams);
			Log.info("setFixVideoSize:newWidth=" + newWidth + ",newHeight=" + newHeight);
		} else {
			surfaceViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			surfaceViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			surfaceView.setLayoutParams(surfaceViewLayoutParams);
		}
	}
	
	@Override
	protected final void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			Log.info("onSizeChanged(w=" + w + ",h=" + h + ",oldw=" + oldw + ",oldh=" + oldh + ")");
			// Posted instead of run in place, so the layout params change after the current layout
			// pass.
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
	
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		if (mediaPlayer != null) {
			// A surface created after playback began must be re-attached, or video stops
			// rendering.
			mediaPlayer.setSurface(surface);
		}
	}
	
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		if (mediaPlayer != null) {
			// Detaches the surface that is being destroyed so the player does not draw into it.
			mediaPlayer.setSurface(null);
		}
	}
	/**
	 * 设置视频静音
	 */
	public void setMute(boolean mute) {
		// With no player yet, only the flag is stored; createMediaPlayer applies it later.
		if (mute) {
			if (mediaPlayer != null) mediaPlayer.setVolume(0, 0);
			this.mute = true;
		} else if (!mute) {
			if (mediaPlayer != null) mediaPlayer.setVolume(1, 1);
			this.mute = false;
		}
	}
	/**
	 * 获取视频静音状态
	 */
	public boolean getMute() {
		return mute;
	}
	
	@Override
	public boolean setDataSource(String url, boolean autoPrepareAsync) {
		// Clears the previous session first, so a rejected address still leaves the player
		// released.
		release();
		if (TextUtils.isEmpty(url)) return false;
		if (url.startsWith("btRtspPlayer://") == false) return false;
		Log.info("setDataSource(url=" + url + ")");
		_url = new String(url);
		url = url.substring("btRtspPlayer://".length());
		String[] urls = url.split("&");
		String entryUID = null;
		String poid = null;
		String pid = null;
		String paid = null;
		// Pairs without exactly one '=' are skipped. Unknown keys are ignored, and a repeated key
		// keeps its last value. A non-numeric duration makes parseInt throw out of this method.
		for (int i = 0; i < urls.length; i++) {
			String[] s = urls[i].split("=");
			if (s.length == 2) {
				if (s[0].trim().equals("entryUID")) {
					entryUID = s[1].trim();
				} else if (s[0].trim().equals("poid")) {
					poid = s[1].trim();
				} else if (s[0].trim().equals("pid")) {
					pid = s[1].trim();
				} else if (s[0].trim().equals("paid")) {
					paid = s[1].trim();
				} else if (s[0].trim().equals("duration")) {
					_mediaDuration = Integer.parseInt(s[1].trim());
				}
			}
		}
		if (entryUID != null && poid != null && pid != null && paid != null && _mediaDuration > 0) {
			_bangtianPlayURL = "http://192.168.0.1:23456/?type=FeatureFilm&amp;folderAssetId=" + entryUID + "-=type=2paid=" + paid
					+ "poid=" + poid + "pid=" + pid + "&amp;providerId=" + pid + "&amp;assetId=" + entryUID + "-=type=2paid=" + paid
					+ "poid=" + poid + "pid=" + pid + "&amp;format=SD&amp;serviceId=&amp;productId=";
		}
		// State becomes 1 even when the control URL could not be built; prepareAsync then returns
		// false.
		state = 1;
		if (autoPrepareAsync) {
			return prepareAsync(-1);
		}
		return true;
	}
	
	private void createMediaPlayer() {
		Log.info("createMediaPlayer()");
		if (surfaceView.getVisibility() != getVisibility()) {
			surfaceView.setVisibility(getVisibility());
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnErrorListener(this);
		}
		if (mute) {
			mediaPlayer.setVolume(0, 0);
		} else if (!mute) {
			mediaPlayer.setVolume(1, 1);
		}
		if (surface != null) {
			mediaPlayer.setSurface(surface);
		}
	}
	/**
	 * 加载视频
	 */
	@Override
	public boolean prepareAsync(int timeout) {
		// Only acts on a freshly set source. The session is asynchronous, and readiness comes
		// later as ANNOUNCE_SETAVTRANSPORTURI_OK.
		if (state == 1) {
			if (isShowLoadingIcon) {
				loadingView.setVisibility(VISIBLE);
			}
			if (_bangtianPlayURL != null) {
				btUPnP = new BTUPnP(getContext(), _bangtianPlayURL, _mediaDuration, btUPnPAnnounceHandler);
				state = 2;
				return true;
			}
		}
		return false;
	}
	/**
	 * 重启当前视频
	 */
	@Override
	public boolean restart() {
		Log.info("restart()");
		// After stop, prepareAsync proceeds only if state is 1 at that point; otherwise restart
		// returns false.
		if (state >= 1) {
			stop(true);
			if (_url != null) {
				return prepareAsync(-1);
			}
		}
		return false;
	}
	/**
	 * 返回当前的url
	 */
	@Override
	public Object getCurrentDataSource() {
		String url = null;
		if (TextUtils.isEmpty(_url) == false) {
			// Returns a copy, or null when no address is stored.
			url = new String(_url);
		}
		return url;
	}
	/**
	 * 返回资源的长度
	 */
	@Override
	public int getDuration() {
		int duration = 0;
		// Taken from the UPnP session rather than the local player, so it reflects the server
		// side.
		if (state >= 3 && btUPnP != null) {
			duration = btUPnP.getDuration();
		}
		Log.info("getDuration():" + duration);
		return duration;
	}
	/**
	 * 获取当前视频播放的位置
	 */
	@Override
	public int getCurrentPosition() {
		if (state >= 3 && btUPnP != null) {
			return btUPnP.getCurrentPosition();
		}
		return 0;
	}
	
	@Override
	protected boolean play(PlayTask currentTask) {
		// jumpToNPT is passed to the session as the start position with speed 1. The task stays
		// queued, marked as processing, until ANNOUNCE_PLAY_OK deletes it.
		int msec = currentTask.jumpToNPT;
		int CSeq = currentTask.CSeq;
		Log.info("play(scale=" + currentTask.scale + ",msec=" + msec + ",CSeq=" + CSeq + ")");
		if (state >= 3 && btUPnP != null && _bangtianPlayURL != null) {
			btUPnP.play(CSeq, 1, msec);
			currentTask.processing = true;
		}
		
		// Returns false in every case; completion is reported through _onPlayResponse from the
		// handler.
		return false;
	}
	@Override
	protected boolean pause(PlayTask currentTask) {
		int CSeq = currentTask.CSeq;
		int NPT = currentTask.jumpToNPT;
		Log.info("pause(" + NPT + "," + CSeq + ")");
		// Like play, the task waits marked as processing until ANNOUNCE_PAUSE_OK or
		// ANNOUNCE_PAUSE_ERROR removes it.
		if (state >= 3 && btUPnP != null && _bangtianPlayURL != null) {
			btUPnP.pause(CSeq);
			currentTask.processing = true;
		}
		return false;
	}
	
	@Override
	public void stop(boolean sendServerCommand) {
		if (mediaPlayer != null) {
			// stop throws IllegalStateException if the player never got prepared. It is caught so
			// reset and release still run.
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.stop(sendServerCommand);
		
	}
	
	@Override
	protected void release() {
		super.release();
		
		// Clearing the control URL and session makes later play, pause and prepareAsync calls do
		// nothing until a new source is set.
		_url = null;
		_bangtianPlayURL = null;
		_mediaDuration = 0;
		btUPnP = null;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.error("onError(what=" + what + ",extra=" + extra + ")");
		boolean flag = false;
		// The extra code is checked first because it carries the specific cause. The what codes
		// are negated so they cannot collide with extra values, for example
		// MEDIA_ERROR_SERVER_DIED (100) is reported as -100.
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			flag = true;
			_onError(extra, "MEDIA_ERROR_UNSUPPORTED");
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			flag = true;
			_onError(extra, "MEDIA_ERROR_TIMED_OUT");
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			flag = true;
			_onError(extra, "MEDIA_ERROR_IO");
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			flag = true;
			_onError(extra, "MEDIA_ERROR_MALFORMED");
			break;
		}
		if (flag == false) {
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				flag = true;
				_onError(0 - what, "MEDIA_ERROR_UNKNOWN");
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				flag = true;
				_onError(0 - what, "MEDIA_ERROR_SERVER_DIED");
				break;
			}
		}
		
		if (flag == false) {
			_onError(-1, "MEDIA_ERROR_UNKNOWN");
		}
		// Every error ends the session; returning false lets MediaPlayer also call onCompletion.
		stop(true);
		return false;
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.info("onVideoSizeChanged:width=" + width + ";height=" + height);
		setFixVideoSize(getWidth(), getHeight(), width, height);
		_onInfo(BaseVideoCallBackListener2.INFO_VIDEO_SIZE_CHANGED, "VideoSizeChanged:" + width + "*" + height);
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion before state 3 is only logged, so listeners never see it before onPrepared.
		if (state >= 3) {
			Log.info("onCompletion()");
			if (_videoCallBackListener != null) {
				// Posted to the main looper because the calls from MediaPlayer and the session
				// handler may not come on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						if (_videoCallBackListener != null) {
							_videoCallBackListener.onCompletion(BangTianRTSPPlayer.this);
						}
					}
				});
			}
		} else {
			Log.error("onCompletion() error");
		}
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.debug("onInfo(what=" + what + ",extra=" + extra + ")");
		// Every code is forwarded to the listener, with a readable label; unrecognised ones are
		// labelled as unknown.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			_onInfo(what, "MEDIA_INFO_VIDEO_RENDERING_START");
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			_onInfo(what, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			_onInfo(what, "MEDIA_INFO_BUFFERING_END");
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			_onInfo(what, "MEDIA_INFO_BUFFERING_START");
			break;
		case BaseVideoCallBackListener2.MEDIA_INFO_BUFFERING:
			_onInfo(what, "MEDIA_INFO_BUFFERING=" + extra);
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			_onInfo(what, "MEDIA_INFO_BAD_INTERLEAVING");
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			_onInfo(what, "MEDIA_INFO_NOT_SEEKABLE");
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			_onInfo(what, "MEDIA_INFO_METADATA_UPDATE");
			break;
		
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			_onInfo(what, "MEDIA_INFO_UNKNOWN");
			break;
		
		default:
			_onInfo(what, "MEDIA_INFO_UNKNOWN");
			break;
		}
		return false;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.info("onPrepared()");
		if (mp != null && btUPnP != null) {
			mp.start();
			btUPnP.mediaplayerIsPlay = true;
		} else {
			loadingView.setVisibility(GONE);
			state = 3;
			synchronized (playTasks) {
				if (playerIsPause == false) {
					if (playTasks.size() > 0) {
						runTask();
					} else {
						if (_videoCallBackListener != null) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								
								@Override
								public void run() {
									if (_videoCallBackListener != null) {
										_videoCallBackListener.onPrepared(BangTianRTSPPlayer.this);
									}
								}
							});
						}
					}
				}
			}
		}
		
		if (mp != null) {
			// Skipped for the null call because there is no video size yet.
			setFixVideoSize(getWidth(), getHeight(), mp.getVideoWidth(), mp.getVideoHeight());
		}
		
	}
	
	/**
	 * Built with the default constructor, so it is bound to the looper of the thread that creates
	 * this view. Messages carrying a DLNACommand answer a queued task whose identify is its CSeq.
	 * Messages without one report session events.
	 */
	private Handler btUPnPAnnounceHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null) {
				if (msg.obj != null) {
					DLNACommand command = (DLNACommand)msg.obj;
					switch (msg.what) {
					// 开始播放服务器端视频
					case BTUPnP.ANNOUNCE_PLAY_OK:
						String errorInfo = "";
						int ret = 0;// 0失败 其他成功
						if (!isExcPlay) { // 是否执行播放
							isExcPlay = true;
							try {
								// Hidden here and set back to the container's visibility by
								// createMediaPlayer.
								surfaceView.setVisibility(INVISIBLE);
								createMediaPlayer();
								mediaPlayer.setDataSource(btUPnP.mediaPlayerURL());
								mediaPlayer.prepareAsync();
								ret = 1;
							} catch (IllegalArgumentException e) {
								errorInfo = e.getMessage();
								stop(true);
								ConfigureLog4J.printStackTrace(e,Log);
							} catch (SecurityException e) {
								errorInfo = e.getMessage();
								stop(true);
								ConfigureLog4J.printStackTrace(e,Log);
							} catch (IllegalStateException e) {
								errorInfo = e.getMessage();
								stop(true);
								ConfigureLog4J.printStackTrace(e,Log);
							} catch (IOException e) {
								errorInfo = e.getMessage();
								stop(true);
								ConfigureLog4J.printStackTrace(e,Log);
							}
						} else {
							ret = 1;
						}
						
						// ret stays 0 only when creating or preparing the local player threw; the
						// error text comes from that exception.
						if (ret == 0) {
							Log.info("UPnP use mediaPlayer play Error " + errorInfo);
							_onError(BaseVideoCallBackListener2.ERROR_UPNP_PLAY, errorInfo);
							stop(true);
						} else {
							// Speed and state come from the session, then the answered task is
							// removed and the next queued one starts under the same lock.
							scale = btUPnP.getSpeed();
							state = 4;
							synchronized (playTasks) {
								deleteTask((int)command.identify);
								runTask();
							}
							_onPlayResponse((int)command.identify, true);
						}
						break;
					// 暂停播放服务器端视频
					case BTUPnP.ANNOUNCE_PAUSE_OK:
						// Pause success mirrors play success, with state 5 instead of 4.
						scale = btUPnP.getSpeed();
						state = 5;
						synchronized (playTasks) {
							deleteTask((int)command.identify);
							runTask();
						}
						_onPauseResponse((int)command.identify, true);
						break;
					// 播放服务器端视频失败
					case BTUPnP.ANNOUNCE_PLAY_ERROR:
						Log.info("UPnP play Error " + "ERROR_UPNP_PLAY");
						_onError(BaseVideoCallBackListener2.ERROR_UPNP_PLAY, "ERROR_UPNP_PLAY");
						stop(true);
						break;
					// 暂停播放服务器端视频失败
					case BTUPnP.ANNOUNCE_PAUSE_ERROR: {
						// Appends the response code when the device sent one. The task is still
						// removed and reported as failed, but the session is not stopped.
						String pauseErrorInfo = "ERROR_UPnP_PAUSE";
						if (command.response != null) {
							pauseErrorInfo += ":" + command.response.code;
						}
						synchronized (playTasks) {
							deleteTask((int)command.identify);
							runTask();
						}
						_onPauseResponse((int)command.identify, false);
						Log.info("pause Error " + pauseErrorInfo);
						
						break;
					}
					}
				} else {
					switch (msg.what) {
					// UPnP 连接就绪，等待播放
					case BTUPnP.ANNOUNCE_SETAVTRANSPORTURI_OK:
						// Arms the one-time creation of the local player for the next
						// ANNOUNCE_PLAY_OK.
						isExcPlay = false;
						onPrepared(null);
						break;
					// 媒体器播放完毕
					case BTUPnP.ANNOUNCE_END_OF_STREAM:
						// The stream end is reported by the session, so completion passes null for
						// the player.
						onCompletion(null);
						break;
					case BTUPnP.ANNOUNCE_NOT_FOUND_DEVICE:
						// The not-found-device, connection and transport URI failures each report
						// a distinct error code and end the session.
						Log.info("UPnP not found device " + "ERROR_UPNP_NOT_FOUND_DEVICE");
						_onError(BaseVideoCallBackListener2.ERROR_UPNP_NOT_FOUND_DEVICE, "ERROR_UPNP_NOT_FOUND_DEVICE");
						stop(true);
						break;
					case BTUPnP.ANNOUNCE_PREPAREFORCONNECTION_ERROR:
						Log.info("UPnP PrepareForConnection Error " + "ERROR_UPNP_PREPAREFORCONNECTION");
						_onError(BaseVideoCallBackListener2.ERROR_UPNP_PREPAREFORCONNECTION, "ERROR_UPNP_PREPAREFORCONNECTION");
						stop(true);
						break;
					case BTUPnP.ANNOUNCE_SETAVTRANSPORTURI_ERROR:
						Log.info("UPnP setAVTransportURI Error " + "ERROR_UPNP_SETAVTRANSPORTURI");
						_onError(BaseVideoCallBackListener2.ERROR_UPNP_SETAVTRANSPORTURI, "ERROR_UPNP_SETAVTRANSPORTURI");
						stop(true);
						break;
					}
				}
			}
			return false;
		}
	});
}
