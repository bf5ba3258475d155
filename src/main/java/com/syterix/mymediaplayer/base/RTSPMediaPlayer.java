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
import android.view.View;
import android.view.ViewGroup;

import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibstbngb.NGBMedia;
import com.syterix.mylibstbngb.STBInfo;
import com.syterix.mymediaplayer.rtsp.RTSPSocket;
import com.syterix.mymediaplayer.rtsp.rtspAnnounce;
import com.syterix.mymediaplayer.rtsp.rtspCommand;
import com.syterix.mymediaplayer.rtsp.rtspGetParameter;
import com.syterix.mymediaplayer.rtsp.rtspPause;
import com.syterix.mymediaplayer.rtsp.rtspPlay;
import com.syterix.mymediaplayer.rtsp.rtspSetup;

import java.io.IOException;

public final class RTSPMediaPlayer extends _BaseMediaPlayer implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener {
	private static Logger Log = Logger.getLogger(RTSPMediaPlayer.class);
	/**
	 * Decoder for the udp transport; created only after the first successful PLAY and released by
	 * stop or by a later createMediaPlayer.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Set-top decoder for the qam transport, rebuilt on each tune attempt by createNgbMedia and
	 * released by stop.
	 */
	private NGBMedia ngbMedia;
	/**
	 * Live RTSP connection; null before prepareAsync and after stop, and every response or
	 * announce handler ignores its message while it is null.
	 */
	private RTSPSocket rtsp = null;
	private rtspSetup _rtspSetup = null;
	/**
	 * Transport copied from the SETUP request in prepareAsync; stop uses it to decide which of the
	 * two decoders to release.
	 */
	private String transport = null;
	private String _url = null;
	private int duration = 0;
	private int currentPosition = 0;
	/**
	 * Wall-clock time of the last server-reported position, used by getCurrentPosition to
	 * extrapolate while playing at scale 1.
	 */
	private long getPositionTime = 0;

	/**
	 * Heartbeat interval in milliseconds: 1000 * 60 * 10 = 600000, ten minutes between
	 * GET_PARAMETER requests.
	 */
	private static final long GETPARAMETER_HEARTBEAT = 1000 * 60 * 10;

	public RTSPMediaPlayer(Context context) {
		this(context, null);
	}

	public RTSPMediaPlayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RTSPMediaPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Fits the surface to the video aspect ratio inside a w by h box, or fills the parent when no
	 * prepared MediaPlayer or video size is known.
	 */
	private void setFixVideoSize(int w, int h, int mWidth, int mHeight) {
		Log.info("setFixVideoSize(w=" + w + ",h=" + h + ",mWidth=" + mWidth
				+ ",mHeight=" + mHeight + ")");
		if(null!=mediaPlayer&&state>=3&&mWidth > 0 && mHeight > 0){
			int newWidth = w;
			// Width-first fit, e.g. box 1280x720 with video 720x576 gives height 576*1280/720 =
			// 1024, too tall, so height becomes 720 and width 720*720/576 = 900.
			int newHeight = mHeight * newWidth / mWidth;
			if (newHeight > h) {
				newHeight = h;
				newWidth = mWidth * newHeight / mHeight;
			}
			surfaceViewLayoutParams.width = newWidth;
			surfaceViewLayoutParams.height = newHeight;
			surfaceView.setLayoutParams(surfaceViewLayoutParams);
			Log.info("setFixVideoSize:newWidth=" + newWidth + ",newHeight="
					+ newHeight);
		}else {
			surfaceViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			surfaceViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			surfaceView.setLayoutParams(surfaceViewLayoutParams);
		}
	}
	
	/**
	 * Skips identical sizes; otherwise the refit is posted to this thread's looper rather than run
	 * during the size callback, and only a MediaPlayer (udp) supplies the video size.
	 */
	@Override
	protected final void onSizeChanged(final int w, final int h, int oldw,
			int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w == oldw && h == oldh) {
			return;
		}
		Log.info("onSizeChanged(w=" + w + ",h=" + h + ",oldw=" + oldw
				+ ",oldh=" + oldh + ")");
		final Handler mHandler = new Handler();
		Runnable resetSize = new Runnable() {
			public void run() {
				if (null != mediaPlayer) {
						setFixVideoSize(w, h, mediaPlayer.getVideoWidth(),
								mediaPlayer.getVideoHeight());
				}
			}
		};
		mHandler.post(resetSize);
	}
	
	/**
	 * A changed layout may move the view on screen, so the hardware player box is recomputed only
	 * when an NGBMedia exists.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			if (null!=ngbMedia) {
				setPlayerBoxHandler.sendEmptyMessage(0);
			}
		}
	}
	
	private MyRunLastHandler setPlayerBoxHandler = new MyRunLastHandler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message arg0) {
					// The box is given in absolute screen coordinates, left/top from
					// getLocationOnScreen and right/bottom by adding the view's size.
					if (null != ngbMedia) {
						int[] location = new int[2];
						RTSPMediaPlayer.this.getLocationOnScreen(location);
						ngbMedia.setPlayerBox(location[0], location[1],
								location[0]+getWidth(), location[1]+getHeight());
					}
					return false;
				}
			});

	/**
	 * Hands the new surface to whichever decoder exists, so a decoder created before the surface
	 * still gets a display once it appears.
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		if (null!=mediaPlayer) {
			mediaPlayer.setSurface(surface);
		}
		if (null!=ngbMedia) {
			ngbMedia.setDisplay(surfaceHolder);
			ngbMedia.setSurface(surface);
		}
	}

	/**
	 * Detaches both decoders from the surface being destroyed.
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		if (null!=mediaPlayer) {
			mediaPlayer.setSurface(null);
		}
		if (null!=ngbMedia) {
			ngbMedia.setDisplay(null);
			ngbMedia.setSurface(null);
		}
	}

	/**
	 * Sends one GET_PARAMETER keep-alive once the session is prepared; the response branch re-arms
	 * this handler, which keeps the heartbeat going.
	 */
	private MyRunLastHandler rtspGetParameterHandler = new MyRunLastHandler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (rtsp!=null&&(state>=3)) {
				synchronized (rtsp) {
					rtspGetParameter command=new rtspGetParameter(rtspResponseHandler);
					// Each command takes the next CSeq from the shared counter, which is bumped
					// and sent under the socket lock.
					CSeq+=1;
					command.CSeq=CSeq;
					rtsp.sendCommand(command);
				}
			}
			
			return false;
		}
	});
	
	/**
	 * Counts tune calls made for the qam transport since the last successful SETUP; it is also
	 * passed to tune as the attempt index.
	 */
	private int tuneTime = 0;
	/**
	 * True blocks the transport start on PLAY replies; a successful SETUP clears it, and it is set
	 * again after the udp start or the last allowed tune.
	 */
	private boolean isExcTurn = true;
	/**
	 * Upper bound on qam tune attempts, read once from STBInfo when the class is loaded.
	 */
	private static final int MAX_TUNE_TIMES = STBInfo.rtspTuneMaxTimes();
	/**
	 * Central dispatcher for every RTSP reply, keyed by the command's option; a reply with no
	 * response object is treated as a timeout.
	 */
	private Handler rtspResponseHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			if (null != arg0&&null!=arg0.obj) {
				rtspCommand commandObj = (rtspCommand) arg0.obj;
				if (commandObj.mOption == rtspCommand.Option.setup) {
					// A SETUP reply is accepted while no session is known yet (Session 0) or when
					// its session matches the current one.
					if (rtsp != null  &&((rtsp.Session>0&&rtsp.Session == commandObj.response.session)||rtsp.Session==0)) {
						boolean rt = false;
						// Success needs message what 0, a response object and code 200.
						boolean responseOk = arg0.what == 0 && commandObj.response != null&& commandObj.response.code == 200;
						if (responseOk) {
							if (transport.compareTo("udp")==0||transport.compareTo("qam")==0) {
								isExcTurn = false;
								tuneTime = 0;
								// Passing null tells onPrepared this is the RTSP session becoming
								// ready, not a MediaPlayer callback.
								onPrepared(null);
								rt = true;
							}
						}
						if (!rt) {
							String errStr = "ERROR_RTSP_SETUP";
							// the response code is only appended when the server rejected the setup
							if (!responseOk && null != commandObj.response) {
								errStr = errStr + ":"+ commandObj.response.code;
							}
							Log.info("rtsp setup Error " + errStr);
							_onError(BaseVideoCallBackListener2.ERROR_RTSP_SETUP, errStr);
							stop(true);
						}
					}
				} else if (commandObj.mOption != rtspCommand.Option.setup) {
					// Other replies must belong to the current session, which drops late replies
					// from an earlier session.
					if (rtsp != null && rtsp.Session > 0&& rtsp.Session == commandObj.Session) {
						if(transport!=null){
							// On a qam session, each PLAY 200 starts a fresh tune while tuneTime
							// is below MAX_TUNE_TIMES; with a limit of 3, the third tune sets
							// isExcTurn and later PLAY replies tune no more.
							if (transport.compareTo("qam") == 0&&!isExcTurn) {
								if (commandObj != null&& commandObj.mOption == rtspCommand.Option.play&& commandObj.response != null&& commandObj.response.code == 200&& MAX_TUNE_TIMES > tuneTime) {
									rtspSetup rtspSetup1 = rtsp.getRTSPSetup();
									if (rtspSetup1 != null) {
										Log.info((new StringBuilder()).append("播放请求返回正确,机顶盒tune流.").toString());
										createNgbMedia();
										ngbMedia.tune(rtspSetup1.response.frequency,
												rtspSetup1.response.qam,rtspSetup1.response.symbolRate,
												rtspSetup1.response.programNumber, tuneTime);
										tuneTime++;
										if (MAX_TUNE_TIMES == tuneTime){
											isExcTurn = true;
										}
									}
								}
							}else if (transport.compareTo("udp")==0&&!isExcTurn) {
								// The udp decoder is started only once: isExcTurn is set before
								// the attempt, so later PLAY replies do not recreate the
								// MediaPlayer.
								if (commandObj != null&& commandObj.mOption == rtspCommand.Option.play&& commandObj.response != null&& commandObj.response.code == 200&& MAX_TUNE_TIMES > tuneTime) {
									rtspSetup rtspSetup1 = rtsp.getRTSPSetup();
									boolean rt = false;
									isExcTurn = true;
									String errStr = "UDP URL为空";
									if (rtspSetup1.response.destination != null&& rtspSetup1.response.clientPort > 0) {				
										String url = "udp://@"
												+ rtspSetup1.response.destination
												+ ":" + rtspSetup1.response.clientPort;
										try {
											createMediaPlayer();
											mediaPlayer.setDataSource(url);
											mediaPlayer.prepareAsync();
											rt = true;
										} catch (IllegalArgumentException e) {
											errStr = e.getMessage();
											stop(true);
											ConfigureLog4J.printStackTrace(e, Log);
										} catch (SecurityException e) {
											errStr = e.getMessage();
											stop(true);
											ConfigureLog4J.printStackTrace(e, Log);
										} catch (IllegalStateException e) {
											errStr = e.getMessage();
											stop(true);
											ConfigureLog4J.printStackTrace(e, Log);
										} catch (IOException e) {
											errStr = e.getMessage();
											stop(true);
											ConfigureLog4J.printStackTrace(e, Log);
										}
									}
									
									if (!rt) {
										Log.info("rtsp setup Error " + errStr);
										_onError(BaseVideoCallBackListener2.ERROR_RTSP_PLAY, errStr);
										stop(true);
									}
								}
							}
						}
						
						// Applies to PLAY on both transports, after the transport start above.
						if (commandObj.mOption == rtspCommand.Option.play) {
							if (commandObj.response != null 
									&& commandObj.response.code == 200) {
								if (commandObj.response.position >= 0) {
									// Server positions and durations are in seconds and are stored
									// in milliseconds, e.g. 12.5 s becomes 12500.
									currentPosition = (int) (commandObj.response.position * 1000);
									getPositionTime = System.currentTimeMillis();
								}

								if (commandObj.response.duration > 0) {
									duration = (int) (commandObj.response.duration * 1000);
								}

								// A reply with scale 0 is read as normal speed 1; other values are
								// truncated to int, e.g. 2.0 becomes 2.
								if (commandObj.response.scale != 0) {
									scale = (int) commandObj.response.scale;
								} else {
									scale = 1;
								}
								// State 4 marks playing, 5 marks paused, as set by this handler
								// and the announce handler.
								state=4;
								rtspGetParameterHandler.sendMessageDelayed(new Message(), GETPARAMETER_HEARTBEAT);
								// The answered task is removed by its CSeq before the next queued
								// task runs, under the same lock that onPrepared uses for the
								// queue.
								synchronized (playTasks) {
									deleteTask(commandObj.CSeq);
									runTask();
								}
								_onPlayResponse(commandObj.CSeq, true);
							} else if (commandObj.response != null) {
								String errorStr = "ERROR_RTSP_PLAY";
								errorStr = errorStr + ":"+ commandObj.response.code;
								// A 500 reply fails only this request; the queue moves on and the
								// session stays open, while any other error code stops playback.
								if(commandObj.response.code == 500){
									synchronized (playTasks) {
										deleteTask(commandObj.CSeq);
										runTask();
									}
									_onPlayResponse(commandObj.CSeq, false);
								}else{
									_onError(BaseVideoCallBackListener2.ERROR_RTSP_PLAY, errorStr);
									stop(true);
								}
							} else {
								String errorStr = (new StringBuilder()).append(
									"ERROR_RTSP_PLAY").append(":timeout")
									.toString();
								_onError(BaseVideoCallBackListener2.ERROR_RTSP_PLAY, errorStr);
								stop(true);
							}
						} else if (commandObj != null&& commandObj.mOption == rtspCommand.Option.pause) {
							// A failed pause is logged and reported as a failed pause response,
							// but the session is not stopped.
							if (commandObj.response != null&& commandObj.response.code == 200) {
								scale = 0;
								state=5;
								if (commandObj.response.position >= 0) {
									currentPosition = (int) (commandObj.response.position * 1000);
									getPositionTime = System.currentTimeMillis();
								}
								if (commandObj.response.duration > 0) {
									duration = (int) (commandObj.response.duration * 1000);
								}
								synchronized (playTasks) {
									deleteTask(commandObj.CSeq);
									runTask();
								}
								_onPauseResponse(commandObj.CSeq, true);
							} else {
								String errorStr = "";
								if (commandObj.response != null) {
									errorStr = "ERROR_RTSP_PAUSE";
									errorStr = errorStr + ":"+ commandObj.response.code;
								} else {
									errorStr = (new StringBuilder()).append(
											"ERROR_RTSP_PAUSE").append(
											":timeout").toString();
								}
								synchronized (playTasks) {
									deleteTask(commandObj.CSeq);
									runTask();
								}
								_onPauseResponse(commandObj.CSeq, false);
								Log.info("pause Error " + errorStr);
							}
						} else if (commandObj != null&& commandObj.mOption == rtspCommand.Option.getParameter) {
							// A GET_PARAMETER reply can also correct the play/pause state and
							// scale if the server's presentation state differs from the local one.
							if (commandObj.response != null&& commandObj.response.code == 200) {
								if (commandObj.response.position >= 0) {
									currentPosition = (int) (commandObj.response.position * 1000);
									getPositionTime = System.currentTimeMillis();
								}
								
								if (commandObj.response.duration > 0) {
									duration = (int) (commandObj.response.duration * 1000);
								}
								if (commandObj.response.presentation_state != null&& commandObj.response.presentation_state.equals("play")) {
									scale = (int) commandObj.response.scale;
									state=4;
								} else if (commandObj.response.presentation_state != null&& commandObj.response.presentation_state.equals("pause")) {
									scale = 0;
									state=5;
								}
								rtspGetParameterHandler.sendMessageDelayed(new Message(), GETPARAMETER_HEARTBEAT);
							} else {
								// The heartbeat is re-armed even on failure, so a missed or
								// timed-out reply does not end the keep-alive.
								rtspGetParameterHandler.sendMessageDelayed(new Message(), GETPARAMETER_HEARTBEAT);
								String errorStr = "";
								if (commandObj.response != null) {
									errorStr = "ERROR_RTSP_GET_PARAMETER";
									errorStr = errorStr + ":"+ commandObj.response.code;
								} else {
									errorStr = (new StringBuilder()).append(
											"ERROR_RTSP_GET_PARAMETER").append(
											":timeout").toString();
								}
								Log.info("get Parameter error:" + errorStr);
							}
						}
					}
				}
			}
			return false;
		}
	});

	/**
	 * Handles server-initiated ANNOUNCE messages for the current session; the session timeout and
	 * both socket errors end playback.
	 */
	private Handler rtspAnnounceHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			if (null != arg0&&null!=arg0.obj) {
				rtspAnnounce announce = (rtspAnnounce) arg0.obj;
				if (rtsp != null && rtsp.Session > 0&& rtsp.Session == announce.session) {
					if (announce != null&& announce.type == rtspAnnounce.AnnounceType.End_of_Stream_Reached) {
						onCompletion();
					}  else if (announce != null && announce.type == rtspAnnounce.AnnounceType.Beginning_of_Stream_Reached) {
						_onInfo(BaseVideoCallBackListener2.INFO_RTSP_BEGINNING_OF_STREAM_REACHED, 
								"INFO_RTSP_BEGINNING_OF_STREAM_REACHED");
					} else if (announce != null&& announce.type == rtspAnnounce.AnnounceType.Scale_Changed) {
						// A scale change carries a new position only when npt is non-negative; the
						// heartbeat is then rescheduled.
						if (announce.npt >= 0) {
							currentPosition = (int) (announce.npt * 1000);
							getPositionTime = System.currentTimeMillis();
							rtspGetParameterHandler.sendMessageDelayed(new Message(), GETPARAMETER_HEARTBEAT);
						}
						// Scale 0 means paused (state 5); any other scale counts as playing (state
						// 4).
						scale = (int) announce.scale;
						if(scale==0){
							state=5;
						}else {
							state=4;
						}
						_onInfo(BaseVideoCallBackListener2.INFO_RTSP_SCALE_CHANGED,
								"INFO_RTSP_SCALE_CHANGED");
					} else if (announce != null&& announce.type == rtspAnnounce.AnnounceType.client_session_timeout) {
						_onError(BaseVideoCallBackListener2.ERROR_RTSP_CLIENT_SESSION_TIMEOUT, 
								"ERROR_RTSP_CLIENT_SESSION_TIMEOUT");
						stop(true);
					} else if (announce != null&& announce.type == rtspAnnounce.AnnounceType.socket_error) {
						_onError(BaseVideoCallBackListener2.ERROR_RTSP_SOCKET_ERROR,
								"ERROR_RTSP_SOCKET_ERROR");
						stop(true);
					} else if (announce != null&& announce.type == rtspAnnounce.AnnounceType.socket_connect_error) {
						_onError(BaseVideoCallBackListener2.ERROR_RTSP_SOCKET_CONNECT_ERROR, 
								"ERROR_RTSP_SOCKET_CONNECT_ERROR");
						stop(true);
					}

				}
			}
			return false;
		}
	});

	@Override
	public boolean setDataSource(String path, boolean autoPrepare) {
		release();
		if(TextUtils.isEmpty(path)||!path.startsWith("rtsp://")){
			return false;
		}
		Log.info("setDataSource(url=" + path + ")");
		_url = new String(path);
		_rtspSetup=new rtspSetup(path);
		// An invalid SETUP clears the stored URL and request and leaves state unchanged.
		if (_rtspSetup.checkValid()) {
			CSeq+=1;
			_rtspSetup.CSeq=CSeq;
			_rtspSetup.setHandler(rtspResponseHandler);
			// State 1 is the precondition prepareAsync checks.
			state=1;
			if (autoPrepare) {
				return prepareAsync(-1);
			}
			return true;
		} else {
			_url = null;
			_rtspSetup=null;
			return false;
		}
	}
	
	@Override
	public boolean prepareAsync(int cacheProgress) {
		Log.info("prepareAsync(" + cacheProgress + ")");
		boolean rt = false;
		// Does nothing and returns false unless setDataSource has just succeeded; transports other
		// than udp and qam also return false.
		if (state == 1) {
			if (isShowLoadingIcon) {
				loadingView.setVisibility(View.VISIBLE);
			}
			if (_rtspSetup != null) {
				_rtspSetup.init();
				if (_rtspSetup.Transport != null&& (_rtspSetup.Transport.compareTo("udp") == 0||_rtspSetup.Transport.compareTo("qam") == 0)) {
					transport = _rtspSetup.Transport;
					try {
						// The announce handler is passed to the socket here; SETUP replies go to
						// rtspResponseHandler, which setDataSource attached to the request.
						rtsp = new RTSPSocket(_rtspSetup, rtspAnnounceHandler);
						state=2;
						rt = true;
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
						_onError(BaseVideoCallBackListener2.ERROR_RTSP_SOCKET_CONNECT_ERROR, "ERROR_RTSP_SOCKET_CONNECT_ERROR");
						stop(true);
					}

				}
			}
		}
		return rt;
	}

	/**
	 * Stops with the error flag, then reconnects with the retained SETUP request; stop keeps _url
	 * and _rtspSetup, which only release clears.
	 */
	@Override
	public boolean restart() {
		Log.info("restart()");
		if (state>=1) {

			stop(true);
			if (_url != null) {
				return prepareAsync(-1);
			}
			return false;
		}
		return false;
	}
	
	@Override
	public Object getCurrentDataSource() {
		return !TextUtils.isEmpty(_url) ? new String(_url) : null;
	}

	@Override
	public int getDuration() {
		int rt=0;
		if (state >= 3) {
			rt=duration;
		}
		Log.info("getDuration():" + rt);
		return rt;
	}

	/**
	 * At scale 1 the position is extrapolated, e.g. 12500 ms reported 3000 ms ago gives 15500; at
	 * any other scale, including 0 when paused, the stored value is returned.
	 */
	@Override
	public int getCurrentPosition() {
		return state >= 3 ? (scale==1?(int)(currentPosition+(System.currentTimeMillis()-getPositionTime)):currentPosition) : 0;
	}

	/**
	 * Sends PLAY for a queued task and marks it processing; it returns false in every path, and
	 * the reply handler finishes the task.
	 */
	@Override
	protected boolean play(PlayTask playTask) {
		int msec = playTask.jumpToNPT;
		int CSeq = playTask.CSeq;
		Log.info("play(scale=" + playTask.scale + ",msec=" + playTask.jumpToNPT
				+ ",CSeq=" + CSeq + ")");
		if (state >= 3) {
			if (_rtspSetup != null && rtsp != null) {
				// A non-negative jump becomes an open-ended NPT range in seconds, e.g. msec 65000
				// gives "npt = 65.0-"; a negative value plays from the current point with no
				// range.
				if (msec >= 0) {
					String msecText = (new StringBuilder()).append(msec)
							.append(".000").toString();
					double msecValue = Double.parseDouble(msecText);
					String sRange = (new StringBuilder()).append("npt = ").append(
							Double.toString(msecValue / 1000)).append("-")
							.toString();
					rtspPlay command = new rtspPlay(sRange, rtspResponseHandler);
					command.CSeq = CSeq;
					command.scale = playTask.scale;
					synchronized (rtsp) {
						rtsp.sendCommand(command);
					}
					playTask.processing = true;
				} else {
					rtspPlay command = new rtspPlay(null, rtspResponseHandler);
					command.CSeq = CSeq;
					command.scale = playTask.scale;
					synchronized (rtsp) {
						rtsp.sendCommand(command);
					}
					playTask.processing = true;
				}
			}
		}
		return false;
	}

	/**
	 * Sends PAUSE with the task's CSeq; jumpToNPT is only logged, and the reply handler finishes
	 * the task.
	 */
	@Override
	protected boolean pause(PlayTask playTask) {
		int CSeq = playTask.CSeq;
		int msec = playTask.jumpToNPT;
		Log.info("pause(" + msec + "," + CSeq + ")");
		if (state >= 3) {
			if (_rtspSetup != null && rtsp != null) {
				rtspPause command = new rtspPause(rtspResponseHandler);
				command.CSeq = CSeq;
				synchronized (rtsp) {
					rtsp.sendCommand(command);
				}
				playTask.processing = true;
			}
		}
		return false;
	}
	
	/**
	 * Closes the socket first so replies still in flight are dropped by the null checks, then
	 * releases the decoder that matches the transport and resets the timing fields.
	 */
	@Override
	public void stop(boolean isError) {
		if (rtsp != null) {
			rtsp.shutdown();
			rtsp = null;
		}
		if (transport != null && transport.compareTo("qam") == 0) {
			if (ngbMedia != null) {
				ngbMedia.release();
				ngbMedia = null;
			}
		}else {
			if (null != mediaPlayer) {
				// stop throws IllegalStateException on a player that never started, so it is
				// caught to let reset and release still run.
				try {
					mediaPlayer.stop();
				} catch (IllegalStateException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}	
		}
		duration = 0;
		currentPosition = 0;
		getPositionTime = 0;
		super.stop(isError);
	}

	/**
	 * Clears the source data on top of the base release; setDataSource calls this first so no
	 * SETUP from an earlier URL survives.
	 */
	@Override
	protected void release() {
		super.release();
		_url = null;
		_rtspSetup = null;
		transport = null;
	}
	
	/**
	 * Reports extra codes first, then what codes as negative values, and -1 when neither is known,
	 * e.g. what 100 with an unmapped extra reports -100; playback is always stopped.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.error("onError(what=" + what + ",extra=" + extra + ")");
		boolean rt=false;
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			_onError(extra,"MEDIA_ERROR_UNSUPPORTED");
			rt=true;
			break;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			_onError(extra,"MEDIA_ERROR_TIMED_OUT");
			rt=true;
			break;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			_onError(extra,"MEDIA_ERROR_MALFORMED");
			rt=true;
			break;
		case MediaPlayer.MEDIA_ERROR_IO:
			_onError(extra,"MEDIA_ERROR_IO");
			rt=true;
			break;
		default:
			break;
		}
		
		if(!rt){
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				_onError(0 - what,"MEDIA_ERROR_SERVER_DIED");
				rt=true;
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				_onError(0 - what,"MEDIA_ERROR_UNKNOWN");
				rt = true;
				break;
			default:
				break;
			}
		}
		
		if (!rt) {
			//MEDIA_ERROR_UNKNOWN
			_onError(-1,"MEDIA_ERROR_UNKNOWN");
		}
		stop(true);
		return false;
	}

	/**
	 * Refits the surface to the new video size inside this view's current bounds before notifying
	 * the listener.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.info("onVideoSizeChanged:width=" + width + ";height=" + height);
		setFixVideoSize(this.getWidth(), this.getHeight(), width, height);
		_onInfo(BaseVideoCallBackListener2.INFO_VIDEO_SIZE_CHANGED, "VideoSizeChanged:"
				+ width + "*" + height);
	}

	/**
	 * Forwards each MediaPlayer info code to the listener with a label; unlisted codes are
	 * labelled unknown but keep their own code.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.debug("onInfo(what=" + what
				+ ",extra=" + extra + ")");
		switch (what) {
		case BaseVideoCallBackListener2.MEDIA_INFO_BUFFERING:
			_onInfo(what, "MEDIA_INFO_BUFFERING="+extra);
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			_onInfo(what, "MEDIA_INFO_VIDEO_RENDERING_START");
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			_onInfo(what, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			_onInfo(what, "MEDIA_INFO_BUFFERING_START");
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			_onInfo(what, "MEDIA_INFO_BUFFERING_END");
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

	/**
	 * Called with null when the RTSP SETUP succeeds and with the MediaPlayer when the udp stream
	 * is ready; the udp player is only started here.
	 */
	@Override
	public void onPrepared(final MediaPlayer mp) {
		Log.info("onPrepared()");
		if (mp!=null&&(transport!=null&&transport.compareTo("udp")==0)) {
			mp.start();
		}else {
			// State 3 lets play and pause requests go out; queued tasks take precedence over the
			// prepared callback, and neither runs while playerIsPause is set.
			loadingView.setVisibility(View.GONE);
			state=3;
			synchronized (playTasks) {
				if(!playerIsPause){
					if (playTasks.size()>0) {
						runTask();
					} else {
						if (_videoCallBackListener != null) {
							// The listener is invoked on the main looper, since this method may be
							// reached from a MediaPlayer callback.
							Handler h = new Handler(Looper.getMainLooper());
							h.post(new Runnable() {
								@Override
								public void run() {
									if (_videoCallBackListener != null) {
										_videoCallBackListener.onPrepared(RTSPMediaPlayer.this);
									}
								}
							});
						}
					}
				}
			}
		}
		// Only a real MediaPlayer has video dimensions to fit.
		if (null != mp) {
			setFixVideoSize(this.getWidth(), this.getHeight(),
					mp.getVideoWidth(), mp.getVideoHeight());
		}
	}
	
	/**
	 * Replaces any existing MediaPlayer with a new one wired to this object's listeners, and
	 * attaches the surface if it already exists.
	 */
	private void createMediaPlayer() {
		Log.info("createMediaPlayer()");
		// The surface view is made to match this view's visibility before a decoder starts drawing
		// into it.
		if(surfaceView.getVisibility()!=getVisibility()){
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
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setVolume(1, 1);
		}
		if(null!=surface){
			mediaPlayer.setSurface(surface);
		}
	}
	
	/**
	 * Replaces any existing NGBMedia, requests the player box through the box handler, and
	 * attaches the display if the surface exists.
	 */
	private void createNgbMedia() {
		Log.info("createNgbMedia()");
		if(surfaceView.getVisibility()!=getVisibility()){
			surfaceView.setVisibility(getVisibility());
		}
		if (ngbMedia != null) {
			ngbMedia.release();
			ngbMedia = null;
		}
		ngbMedia = new NGBMedia(this);
		setPlayerBoxHandler.sendEmptyMessage(0);
		if(null!=surface){
			ngbMedia.setDisplay(surfaceHolder);
			ngbMedia.setSurface(surface);
		}
	}
	
	/**
	 * Lets callers place the hardware video box directly; ignored while no NGBMedia exists.
	 */
	public void setNGBMediaPlayerBox(int left, int top, int right, int bottom) {
		if (null!=ngbMedia) {
			ngbMedia.setPlayerBox(left, top, right, bottom);
		}
	}

	/**
	 * Raised by an end-of-stream announce; the listener is notified only once the session is
	 * prepared (state 3 or more), otherwise only an error is logged.
	 */
	private final void onCompletion() {
		if (state >= 3) {
			Log.info("onCompletion()");
			if (_videoCallBackListener != null) {
				Handler h = new Handler();
				h.post(new Runnable() {
					@Override
					public void run() {
						if (_videoCallBackListener != null) {
							_videoCallBackListener.onCompletion(RTSPMediaPlayer.this);
						}
					}
				});
			}
		} else {
			Log.error("onCompletion() error");
		}
	}

}
