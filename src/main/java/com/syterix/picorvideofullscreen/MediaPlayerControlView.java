/*
 * Wraps a VideoView in a frame that adds a loading label, a bottom bar (play/pause button,
 * duration and position labels, seek bar) and a vertical volume bar. Touches on the control layer
 * go to a GestureDetector: taps show or hide the bottom bar, and vertical drags move the volume
 * bar, which writes the music stream volume. Delayed work runs through handler callbacks: hiding
 * the bar and the volume layer after five seconds, seeking once a drag ends, and refreshing the
 * position every second while the bar is shown. The flags canHiddenControlView,
 * canUpdateCurrentPosition and canHiddenVoiceBar are shared by listeners and handlers, and they
 * hold off hiding or refreshing while the user drags. A caller opens a URL, then VideoView
 * callbacks start playback, fill in the duration and forward each event to an optional external
 * listener.
 */
package com.syterix.picorvideofullscreen;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.mycontrol.myvideoview.VideoCallBackListener;
import com.syterix.mycontrol.myvideoview.VideoView;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;

/**
 * 基于VideoView的mediaplayer控制器封装
 */
public class MediaPlayerControlView extends FrameLayout {
	private static Logger Log = Logger.getLogger(MediaPlayerControlView.class);
	
	/** 上下文句柄 */
	private Context mContext = null;
	
	/** 控制其根节点 */
	private View mView = null;
	
	/** 播放视频 */
	private VideoView mPlayVideo = null;
	
	/** 加载中 */
	private TextView fullScreenPicOrVideoView_loading = null;
	
	/**
	 * Touch layer over the video. Its touch listener passes every event to mGestureDetector, and
	 * setLock hides it with GONE, so gestures stop while locked.
	 */
	private RelativeLayout fl_control = null;
	
	// ===============音量控制=================
	/** 音量控制layout */
	private LinearLayout ll_voice = null;
	
	/** 音量竖直拖动条（自定义） */
	private VerticalSeekBar skb_voice = null;
	
	/** 正在按系统音量同步音量条位置 */
	private boolean syncingVoiceBar = false;
	
	/** 手势按下时音量条的位置 */
	private int voiceProgressAtDown = 0;
	
	private GestureDetector mGestureDetector = null;
	
	/**
	 * Only ever used for AudioManager.STREAM_MUSIC.
	 */
	private AudioManager mAudioManager = null;
	
	/** 设备最大音量值 */
	private int maxVolume = 0;
	
	
	// ==================视频播放控制（下方bar）====================
	/** 播放内容布局 */
	private RelativeLayout rl_bottome_control = null;
	
	/** 播放控制按钮 */
	private ImageView imv_playvideo = null;
	
	/** 播放时长 */
	private TextView tv_videoDuration = null;
	
	/** 当前播放时间 */
	private TextView ch_videoplaytime = null;
	
	/**
	 * Its max is set to the VideoView duration, so progress uses the same units as
	 * getCurrentPosition and seekTo.
	 */
	private SeekBar sb_video = null;
	
	
	// =================数据参数===================
	
	/** 播放地址 */
	private String playVideoUrl = null;
	
	/** 视频时长 */
	private long videoDuration = 0;
	
	
	// =======================逻辑控制=========================================
	/** 数秒隐藏音量调节 */
	private boolean canHiddenVoiceBar = true;
	
	/**
	 * Hides the volume layer only when canHiddenVoiceBar is set and the layer is showing, so a
	 * delayed hide that fires while the user holds the volume bar does nothing.
	 */
	private MyRunLastHandler hiddenVoiceBarHandler = new MyRunLastHandler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (canHiddenVoiceBar && ll_voice != null
							&& ll_voice.isShown()) {
						ll_voice.setVisibility(View.INVISIBLE);
					}
					return false;
				}
			});
	
	/**
	 * The message's what field carries the target position taken from the seek bar. After seeking
	 * it turns the position refresh and auto-hide back on and schedules a delayed hide of the bar.
	 */
	private MyRunLastHandler seekHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			seek(msg.what);
			canUpdateCurrentPosition = true;
			canHiddenControlView = true;
			hiddenControlView(false);
			return false;
		}
	});
	
	/** 是否可以隐藏控制view */
	private boolean canHiddenControlView = true;
	
	/**
	 * Hides the bottom bar only when hiding is allowed and the bar is showing, then tells the
	 * registered listener. The refresh loop in drawCurrentPosition stops once the bar is no longer
	 * shown.
	 */
	private MyRunLastHandler hiddenControlViewHandler = new MyRunLastHandler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (canHiddenControlView
							&& rl_bottome_control.isShown()) {
						rl_bottome_control.setVisibility(View.INVISIBLE);
						if (_onControlViewChangeListenning != null) {
							synchronized (_onControlViewChangeListenning) {
								_onControlViewChangeListenning
										.onHiddenListenning();
							}
						}
					}
					return false;
				}
			});
	
	/** 是否可以开启自动更新现在时间线程 */
	private boolean canUpdateCurrentPosition = true;
	
	/** 现在时间线程 */
	private MyRunLastHandler drawCurrentPositionHandler = null;
	
	/** 视频锁（是否可被操作） */
	private boolean isLock = true;
	
	/** 操作界面出现与消失的事件 */
	private onControlViewChangeListenning _onControlViewChangeListenning = null;
	
	/**
	 * Callback pair that showControlView and the hide handler fire when the bottom bar appears or
	 * disappears.
	 */
	public interface onControlViewChangeListenning {
		/** 当操作界面出现 */
		void onShowListenning();
		
		/** 当操作界面消失 */
		void onHiddenListenning();
	}
	
	/** VideoView监听 */
	private VideoCallBackListener videoCallBackListener = new VideoCallBackListener() {
		@Override
		public void onSeekComplete(VideoView arg0) {
			
			// Called whatever the state was before the seek, so seeking while paused also resumes
			// playback.
			mPlayVideo.play();
			// 设置加载框隐藏
			setLoadingTextVisible(false);
			
			// 设置隐藏控制
			canHiddenControlView = true;
			drawCurrentPosition();
			
			if (_videoCallBackListener != null) {
				_videoCallBackListener.onSeekComplete(arg0);
			}
		}
		
		@Override
		public void onPrepared(VideoView arg0) {
			// play() with state none only sets the data source; playback actually starts here,
			// once the video is prepared.
			mPlayVideo.play();
			
			// 设置加载框隐藏
			setLoadingTextVisible(false);
			// 获取播放时长
			videoDuration = mPlayVideo.getDuration();
			// When no duration is available, the time labels and seek bar are hidden rather than
			// showing meaningless values.
			if (videoDuration > 0) {
				setShowText(videoDuration, tv_videoDuration);
				sb_video.setMax((int) videoDuration);
			} else {// 无法获取，直接隐藏ui控制
				tv_videoDuration.setVisibility(View.INVISIBLE);
				ch_videoplaytime.setVisibility(View.INVISIBLE);
				sb_video.setVisibility(View.INVISIBLE);
			}
			
			// 设置隐藏控制
			canHiddenControlView = true;
			drawCurrentPosition();
			
			if (_videoCallBackListener != null) {
				_videoCallBackListener.onPrepared(arg0);
			}
		}
		
		// Always returns false, whatever the external listener does.
		@Override
		public boolean onInfo(VideoView arg0, int arg1, String arg2) {
			if (_videoCallBackListener != null) {
				_videoCallBackListener.onInfo(arg0, arg1, arg2);
			}
			return false;
		}
		
		@Override
		public void onCompletion(VideoView arg0) {
			if (_videoCallBackListener != null) {
				_videoCallBackListener.onCompletion(arg0);
			}
		}
		
		@Override
		public void onBufferingUpdate(VideoView arg0, int arg1) {
			if (_videoCallBackListener != null) {
				_videoCallBackListener.onBufferingUpdate(arg0, arg1);
			}
		}
	};
	
	/** VideoView外部监听 */
	private VideoCallBackListener _videoCallBackListener = null;
	
	/**
	 * Delay in milliseconds before the bottom bar and volume layer auto-hide.
	 */
	public final static int CONTROL_BAR_STAY_TIME = 5 * 1000;
	
	// ===========================================================================
	
	public MediaPlayerControlView(Context context) {
		super(context);
		mContext = context;
		// Inflating with this as root attaches the layout to the frame, so later findViewById
		// calls search the frame's own children.
		mView = LayoutInflater.from(mContext).inflate(R.layout.mediaplayer_page,
				this);
		initViewControl(mView);
	}
	
	public MediaPlayerControlView(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.mediaplayer_page,
				this);
		initViewControl(mView);
	}
	
	/**
	 * Wires the touch layer, video callbacks and loading label, then the bottom bar, then the
	 * volume controls; initVoice reads skb_voice, so it must run after the layout has been
	 * inflated.
	 */
	private void initViewControl(View view) {
		Log.info("initViewControl");
		fl_control = (RelativeLayout) view.findViewById(R.id.fl_control);
		fl_control.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
		
		mGestureDetector = new GestureDetector(mContext,
				new LearnGestureListener());
		
		mPlayVideo = (VideoView) view
				.findViewById(R.id.fullScreenPicOrVideoView_video_sv);
		mPlayVideo.setVideoCallBackListener(videoCallBackListener);
		
		// 初始化加载框
		fullScreenPicOrVideoView_loading = (TextView) view
				.findViewById(R.id.fullScreenPicOrVideoView_loading);
		// The loading label stays visible from construction until onPrepared or onSeekComplete
		// hides it.
		fullScreenPicOrVideoView_loading.setVisibility(View.VISIBLE);
		
		initControlView(view);
		initVoice(view);
	}
	
	private void initVoice(View view) {
		ll_voice = (LinearLayout) view
				.findViewById(R.id.volumeControlRoot_ll);
		ll_voice.setVisibility(View.INVISIBLE);
		
		skb_voice = (VerticalSeekBar) view
				.findViewById(R.id.volumeSeekBar_sb);
		skb_voice
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						canHiddenVoiceBar = true;
						hiddentVoiceBar(false);
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						canHiddenVoiceBar = false;
						
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// syncingVoiceBar is set while setVoiceSeekBar moves the bar itself, so
						// that change is not written back as a percentage and the system volume is
						// not reset twice.
						if (!syncingVoiceBar)
							setVoiceSeekBar(progress, -1);
					}
				});
		
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Sets the bar from the current system volume at startup.
		setVoiceSeekBar(-1, mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
	
	/**
	 * 设置音量滚动条
	 * 
	 * @param percent
	 *            0~100 按百分比设置
	 * @param volume
	 *            0~MAX_VOLUME 按业务音量值设置
	 */
	private void setVoiceSeekBar(int percent, int volume) {
		// Percent branch: maps 0..100 to a volume step. Example with maxVolume 15: 5 gives 0.75,
		// raised to 1; 95 gives 14.25, raised to 15; 50 gives 7.5, cut to 7 by the cast.
		if (percent >= 0) {
			// 当设定为百分比值时 将音量调整
			percent = percent > 100 ? 100 : percent;
			float newVolume = percent * maxVolume / 100f;
			if (newVolume > 0 && newVolume < 1)
				newVolume = 1;
			if (newVolume > maxVolume - 1 && newVolume < maxVolume)
				newVolume = maxVolume;
			
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) newVolume,
					0);
		} else {
			// Volume branch: clamps to maxVolume, writes it to the stream and syncs the bar
			// position. A negative volume with a negative percent does nothing.
			if (volume >= 0) {
				syncingVoiceBar = true;
				// 当音量发生实际变化时 更新滚动条位置
				volume = volume > maxVolume ? maxVolume : volume;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
						0);
				
				if (volume > 0 && volume < maxVolume) {
					// Leaves the bar alone when its progress already lies strictly between the
					// neighbouring volume steps, so a position set by dragging is not snapped
					// back. Example with maxVolume 15 and volume 7: voiceLow = 40, voiceHigh = 53, so progress
					// 41..52 is kept and anything else becomes 46.
					int voiceLow = (volume - 1) * 100 / maxVolume;
					int voiceHigh = (volume + 1) * 100 / maxVolume;
					if (skb_voice.getProgress() > voiceLow
							&& skb_voice.getProgress() < voiceHigh) {
					} else {
						skb_voice.setProgress(volume * 100 / maxVolume);
					}
				} else {
					// At volume 0 or maxVolume the bar is forced to 0 or 100.
					skb_voice.setProgress(volume * 100 / maxVolume);
				}
				syncingVoiceBar = false;
			}
		}
	}
	
	/**
	 * true hides the volume layer at once, false after CONTROL_BAR_STAY_TIME; either way the
	 * handler still checks canHiddenVoiceBar when the message runs.
	 */
	public void hiddentVoiceBar(boolean now) {
		if (now) {
			hiddenVoiceBarHandler.sendEmptyMessage(0);
		} else {
			hiddenVoiceBarHandler.sendEmptyMessageDelayed(0,
					CONTROL_BAR_STAY_TIME);
		}
	}
	
	private void initControlView(View view) {
		rl_bottome_control = (RelativeLayout) view
				.findViewById(R.id.rl_video_control);
		// The bottom bar starts hidden; showControlView makes it visible.
		rl_bottome_control.setVisibility(View.INVISIBLE);
		
		// 播放
		imv_playvideo = (ImageView) view.findViewById(R.id.imv_playvideo);
		imv_playvideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between play and pause. In states other than play, pause or none the
				// click does nothing, but it still schedules a delayed hide.
				if (mPlayVideo != null
						&& mPlayVideo.getPlayState() == VideoView.Status.play) {
					pause();
				} else if (mPlayVideo != null
						&& (mPlayVideo.getPlayState() == VideoView.Status.pause || mPlayVideo
								.getPlayState() == VideoView.Status.none)) {
					play();
				}
				hiddenControlView(false);
			}
		});
		
		// 播放时长
		tv_videoDuration = (TextView) view.findViewById(R.id.tv_videotimelong);
		ch_videoplaytime = (TextView) view.findViewById(R.id.ch_videoplaytime);
		
		sb_video = (SeekBar) view.findViewById(R.id.sb_videobar);
		sb_video.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.info("onStopTrackingTouch");
				// The seek itself runs in seekHandler, which also turns refresh and hiding back
				// on.
				seekHandler.sendEmptyMessage(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.info("onStartTrackingTouch");
				// While the thumb is dragged, the refresh loop must not move it and the bar must
				// not hide.
				canHiddenControlView = false;
				canUpdateCurrentPosition = false;
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Updates only the position label during a drag, clamped to 0..duration; the seek
				// happens when the drag stops.
				videoDuration = mPlayVideo.getDuration();
				if (progress > videoDuration) {
					progress = (int) videoDuration;
				}
				if (progress < 0)
					progress = 0;
				setShowText(progress, ch_videoplaytime);
			}
		});
		
	}
	
	/**
	 * Splits the value with divisors 3600 and 60 into two-digit fields. Example: 3725 becomes "01
	 * : 02 : 05"; hours above 99 keep all their digits.
	 */
	private void setShowText(long duration, TextView tv) {
		int hour = (int) (duration / 3600);
		duration = duration % 3600;
		int min = (int) (duration / 60);
		duration = duration % 60;
		int sec = (int) (duration);
		StringBuffer text = new StringBuffer();
		if (hour > 9) {
			text.append(hour);
		} else {
			text.append("0" + hour);
		}
		text.append(" : ");
		if (min > 9) {
			text.append(min);
		} else {
			text.append("0" + min);
		}
		text.append(" : ");
		if (sec > 9) {
			text.append(sec);
		} else {
			text.append("0" + sec);
		}
		tv.setText(text.toString());
	}
	
	/**
	 * Syncs the duration, position label, seek bar and button state with the VideoView, then
	 * reschedules itself after 1000 ms, but only while the bottom bar is shown. Hiding the bar
	 * ends the loop, and showControlView, play, the prepared and seek callbacks and pause start it
	 * again.
	 */
	private void drawCurrentPosition() {
		if (canUpdateCurrentPosition) {
			if (mPlayVideo != null
					&& mPlayVideo.getPlayState() != VideoView.Status.none) {
				long currentPositon = mPlayVideo.getCurrentPosition();
				long duration = mPlayVideo.getDuration();
				if (duration > 0) {
					videoDuration = duration;
					setShowText(duration, tv_videoDuration);
					sb_video.setMax((int) videoDuration);
				}
				// Keeps the position inside 0..videoDuration before it is shown or given to the
				// seek bar.
				if (currentPositon > videoDuration) {
					currentPositon = videoDuration;
				}
				if (currentPositon < 0) {
					currentPositon = 0;
				}
				setShowText(currentPositon, ch_videoplaytime);
				sb_video.setProgress((int) currentPositon);
				// The selected state marks paused (true) versus playing (false); other states
				// leave the button as it is.
				if (mPlayVideo.getPlayState() == VideoView.Status.play) {
					imv_playvideo.setSelected(false);
				} else if (mPlayVideo.getPlayState() == VideoView.Status.pause) {
					imv_playvideo.setSelected(true);
				}
			}
		}
		if (drawCurrentPositionHandler == null) {
			drawCurrentPositionHandler = new MyRunLastHandler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					drawCurrentPosition();
					return false;
				}
			});
		}
		if (rl_bottome_control.isShown()) {
			drawCurrentPositionHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	/**
	 * Turns taps on the touch layer into showing or hiding the bottom bar, and vertical scrolls
	 * into volume changes.
	 */
	private class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onDown(MotionEvent e) {
			Log.info("onDown");
			// Syncs the bar with the current system volume first, since the volume may have
			// changed elsewhere, then records the baseline that onScroll adds its travel to.
			setVoiceSeekBar(-1,
					mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			voiceProgressAtDown = skb_voice.getProgress();
			return false;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.info("onSingleTapUp");
			// A tap hides a showing bar at once, or shows a hidden one.
			if (rl_bottome_control.isShown()) {
				hiddenControlView(true);
			} else {
				showControlView();
			}
			return false;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.info("onSingleTapConfirmed");
			// After a confirmed single tap a delayed hide is queued, so a bar that was just shown
			// disappears after CONTROL_BAR_STAY_TIME unless something turns hiding off first.
			hiddenControlView(false);
			return super.onSingleTapConfirmed(e);
		}

		/**
		 * @param e1
		 *            The first down motion event that started the scrolling.
		 * @param e2
		 *            The move motion event that triggered the current onScroll.
		 * @param distanceX
		 *            The distance along the X axis that has been scrolled since
		 *            the last call to onScroll. This is NOT the distance
		 *            between {@code e1} and {@code e2}.
		 * @param distanceY
		 *            The distance along the Y axis that has been scrolled since
		 *            the last call to onScroll. This is NOT the distance
		 *            between {@code e1} and {@code e2}.
		 **/
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (ll_voice != null
					&& ll_voice.getVisibility() == View.INVISIBLE) {
				ll_voice.setVisibility(View.VISIBLE);
			}
			// Hiding is turned off during the update and back on at the end, with a fresh delayed
			// hide, so each scroll step pushes the hide back.
			canHiddenVoiceBar = false;
			float y1 = e1.getRawY();
			float y2 = e2.getRawY();
			float travel = y1 - y2;
			Log.info("PlayVideo gesture y1 = " + y1 + " y2 = " + y2 + " y1-y2 = "
					+ travel);
			
			// 按拖动距离与音量条高度的比例调节音量
			if (skb_voice != null && skb_voice.getHeight() > 0) {
				// travel is the whole distance since the down event (positive when the finger moves up),
				// and it is added to the progress recorded at the down event; one bar height of
				// travel spans the whole bar, as when dragging the bar itself. Example: a 400 px bar
				// with the finger 100 px above its start adds 100*100/400 = 25. setProgress then
				// re-enters onProgressChanged, which writes the system volume.
				float progress = voiceProgressAtDown
						+ (travel * 100 / skb_voice.getHeight());
				if (progress < 0) {
					progress = 0;
				} else if (progress > 100) {
					progress = 100;
				}
				skb_voice.setProgress((int) progress);
			}
			
			canHiddenVoiceBar = true;
			hiddentVoiceBar(false);
			return true;
		}
		
	}
	
	/**
	 * Only acts when the value changes. Locking hides the touch layer, so no gestures reach the
	 * detector, and showControlView does nothing while isLock is set.
	 */
	public void setLock(boolean lock) {
		if (this.isLock != lock) {
			if (lock) {
				fl_control.setVisibility(View.GONE);
			} else {
				fl_control.setVisibility(View.VISIBLE);
			}
			this.isLock = lock;
		}
	}
	
	public boolean getLock() {
		return isLock;
	}
	
	public void setOnControlViewChangeListenning(
			onControlViewChangeListenning listener) {
		// The first listener is assigned directly; later swaps lock on the current listener, the
		// same object the notify calls lock on.
		if (_onControlViewChangeListenning == null) {
			_onControlViewChangeListenning = listener;
		} else {
			synchronized (_onControlViewChangeListenning) {
				_onControlViewChangeListenning = listener;
			}
		}
	}
	
	/** 显示操作界面 */
	public void showControlView() {
		// Does nothing while locked or when the bar is already showing. Showing the bar also
		// restarts the position refresh loop.
		if (!isLock && !rl_bottome_control.isShown()) {
			rl_bottome_control.setVisibility(View.VISIBLE);
			drawCurrentPosition();
			if (_onControlViewChangeListenning != null) {
				synchronized (_onControlViewChangeListenning) {
					_onControlViewChangeListenning.onShowListenning();
				}
			}
		}
	}
	
	/**
	 * 隐藏操作界面
	 * 
	 * @param now
	 *            是否现在执行
	 */
	public void hiddenControlView(boolean now) {
		if (now) {
			// true hides at once, false after CONTROL_BAR_STAY_TIME; in both cases the handler
			// only hides when canHiddenControlView is set.
			hiddenControlViewHandler.sendEmptyMessage(0);
		} else {
			hiddenControlViewHandler.sendEmptyMessageDelayed(0,
					CONTROL_BAR_STAY_TIME);
		}
	}
	
	/** 外部监听 */
	public void setVideoCallBackListener(
			VideoCallBackListener videoCallBackListener) {
		_videoCallBackListener = videoCallBackListener;
	}
	
	/**
	 * 开启播放视频
	 * 
	 * @param url
	 *            播放视频地址
	 * @return 开启结果
	 */
	public boolean open(String url) {
		// A null or empty URL returns false and changes nothing. Otherwise the loading label is
		// shown, any session in a state other than none is stopped, and play() decides the result;
		// true only means the data source was accepted, and playback starts later in onPrepared.
		if (url != null && url.length() > 0) {
			// 设置加载框显示
			setLoadingTextVisible(true);
			this.playVideoUrl = url;
			boolean result = false;
			if (mPlayVideo != null) {
				if (mPlayVideo.getPlayState() != VideoView.Status.none) {
					mPlayVideo.stop();
				}
				result = play();
			} else {
				result = false;
			}
			return result;
		} else {
			return false;
		}
	}
	
	/** 开始播放 */
	public boolean play() {
		// State none with a URL: sets the data source and waits for onPrepared. Any other state:
		// resumes playback and refreshes duration and controls directly.
		boolean result = false;
		if (mPlayVideo != null
				&& mPlayVideo.getPlayState() == VideoView.Status.none
				&& playVideoUrl != null) {
			if (mPlayVideo.setDataSource(playVideoUrl)) {
				result = true;
			} else {
				// The user sees a long toast when the data source is rejected, and the method
				// returns false.
				MyToast.show("打开视频失败！", Toast.LENGTH_LONG);
			}
		} else if (mPlayVideo != null
				&& mPlayVideo.getPlayState() != VideoView.Status.none) {
			mPlayVideo.play();
			
			// 获取播放时长
			videoDuration = mPlayVideo.getDuration();
			if (videoDuration > 0) {
				setShowText(videoDuration, tv_videoDuration);
				sb_video.setMax((int) videoDuration);
			} else {// 无法获取，直接隐藏ui控制
				tv_videoDuration.setVisibility(View.INVISIBLE);
				ch_videoplaytime.setVisibility(View.INVISIBLE);
				sb_video.setVisibility(View.INVISIBLE);
			}
			
			// 设置隐藏控制
			canHiddenControlView = true;
			drawCurrentPosition();
			result = true;
		}
		return result;
	}
	
	/** 跳转至指定位置 */
	public boolean seek(int msec) {
		// Clamps the target to 0..duration-20. Example: duration 10000 and msec 9995 gives 9980;
		// with duration 0 the target becomes 0. The loading label shows until onSeekComplete hides
		// it.
		boolean result = false;
		if (mPlayVideo != null
				&& mPlayVideo.getPlayState() != VideoView.Status.none) {
			
			videoDuration = mPlayVideo.getDuration();
			if (videoDuration > 0) {
				setShowText(videoDuration, tv_videoDuration);
				sb_video.setMax((int) videoDuration);
			} else {// 无法获取，直接隐藏ui控制
				tv_videoDuration.setVisibility(View.INVISIBLE);
				ch_videoplaytime.setVisibility(View.INVISIBLE);
				sb_video.setVisibility(View.INVISIBLE);
			}
			if (msec > videoDuration - 20) {
				msec = (int) (videoDuration - 20);
			}
			if (msec < 0) {
				msec = 0;
			}
			
			// 设置加载框现实
			setLoadingTextVisible(true);
			mPlayVideo.seekTo(msec);
			result = true;
		}
		return result;
	}
	
	/** 暂停播放 */
	public boolean pause() {
		// Keeps the bottom bar on screen while paused by turning auto-hide off; play() or the next
		// seek turns it back on.
		boolean result = false;
		if (mPlayVideo != null
				&& mPlayVideo.getPlayState() == VideoView.Status.play) {
			mPlayVideo.pause();
			
			// 设置隐藏控制
			canHiddenControlView = false;
			drawCurrentPosition();
			result = true;
		}
		return result;
	}
	
	/** 停止播放 */
	public void stop() {
		if (mPlayVideo != null) {
			mPlayVideo.stop();
		}
	}
	
	/**
	 * Pauses only while playing and refreshes the controls, but unlike pause() it leaves
	 * canHiddenControlView unchanged.
	 */
	public void onPause() {
		if (mPlayVideo != null
				&& mPlayVideo.getPlayState() == VideoView.Status.play) {
			mPlayVideo.pause();
			drawCurrentPosition();
		}
	}
	
	public void onResume() {
		
	}
	
	/**
	 * Hiding uses GONE, so the label takes no layout space.
	 */
	public void setLoadingTextVisible(boolean isVisible) {
		if (isVisible)
			fullScreenPicOrVideoView_loading.setVisibility(View.VISIBLE);
		else
			fullScreenPicOrVideoView_loading.setVisibility(View.GONE);
	}
	
	/**
	 * 获取播放状态
	 * 
	 * @return 播放状态
	 */
	public VideoView.Status getState() {
		return mPlayVideo.getPlayState();
	}
	
}
