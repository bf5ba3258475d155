/*
 * A full-screen video view that inflates its layout around an XMediaPlayer and adds two overlays:
 * a bottom control bar (play/pause button, elapsed and total time, progress seek bar) and a
 * vertical volume bar. Touches on the lock overlay go to a GestureDetector, where a tap shows or
 * hides the control bar and a vertical drag moves the volume bar, whose listener writes the music
 * stream volume. Hiding of both bars and seeking are posted as handler messages. The flags
 * canHiddenControlView, canHiddenVoiceBar and canUpdateCurrentPosition hold off hiding and
 * position refresh while the user interacts. Callers open a URL, then drive play, pause, seek and
 * stop, and forward onPause and onResume; while the control bar is shown, drawCurrentPosition
 * re-posts itself every second.
 */
package com.syterix.picorvideofullscreen;

import android.annotation.SuppressLint;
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

import com.syterix.libcontrolandxplayer.XMediaPlayer;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;

/**
 * xplayer控制UI封装类<br/>
 * 内带半透明进度条及控制按钮<br/>
 * 可设置锁屏状态<br/>
 * 拖动可以控制音量(详见LearnGestureListener类)<br/>
 */
@SuppressLint("HandlerLeak")
public class FullScreenXPlayerView extends FrameLayout {
	private static Logger Log = Logger.getLogger(FullScreenXPlayerView.class);

	private Context mContext = null;
	private View mView = null;
	
	/**
	 * Player widget taken from the inflated layout; the playback methods check it for null before
	 * use, except getState.
	 */
	private XMediaPlayer mPlayVideo = null;
	
	private TextView fullScreenPicOrVideoView_loading = null;

	// 锁屏状态控制控件，指lock的UI框架
	private RelativeLayout fl_control = null;
	
	// 播放进度条UI控制框架
	private RelativeLayout rl_bottome_control = null;
	// 播放按钮
	private ImageView imv_playvideo = null;
	// 视频长度显示
	private TextView tv_videoDuration = null;
	// 当前播放位置
	private TextView ch_videoplaytime = null;
	// 播放进度条
	private SeekBar sb_video = null;

	// 音量控制框架
	private LinearLayout ll_voice = null;
	private VerticalSeekBar skb_voice = null;
	// 正在按系统音量同步音量条位置
	private boolean syncingVoiceBar = false;
	// 手势按下时音量条的位置
	private int voiceProgressAtDown = 0;
	
	private GestureDetector mGestureDetector = null;
	
	// 音频控制管理器。用于控制语音大小。
	private AudioManager mAudioManager = null;
	/**
	 * Read once in initVoice; used to convert between the bar's 0..100 scale and stream volume
	 * steps.
	 */
	private int maxVolume = 0; // 最大允许的音量

	/**
	 * Kept by open so that play can open it later when the player reports the none state.
	 */
	private String playVideoUrl = null;
	// 视频时长，单位:秒
	private long videoDuration = 0;
	
	/**
	 * 是否允许隐藏音量控制框架
	 */
	private boolean canHiddenVoiceBar = true;
	/**
	 * 隐藏音量控制框架异步handler
	 */
	private MyRunLastHandler hiddenVoiceBarHandler = new MyRunLastHandler(new
			Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// Hides only if no drag is in progress; onStartTrackingTouch and onScroll
					// clear the flag while the user is moving the bar.
					if(canHiddenVoiceBar){
						if(null!=ll_voice){
							if(ll_voice.isShown()){
								ll_voice.setVisibility(View.INVISIBLE);
							}
						}
					}
					return false;
				}
			});
	
	/**
	 * The seek bar's progress, in seconds, arrives as msg.what. After seeking, this restores the
	 * position refresh and auto-hide that onStartTrackingTouch turned off, and asks for a delayed
	 * hide.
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
	
	// 是否允许隐藏播放视频按钮及视频进度条UI
	private boolean canHiddenControlView = true;
	// 播放视频按钮及视频进度条UI隐藏异步handler
	private MyRunLastHandler hiddenControlViewHandler = new MyRunLastHandler(new
			Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// pause clears this flag, so the bar stays up while paused; play and seek set
					// it again.
					if (canHiddenControlView) {
						if(rl_bottome_control.isShown()){
							rl_bottome_control.setVisibility(View.INVISIBLE);
							// The listener is told only when the bar really goes from shown to
							// invisible.
							if(null!=_onControlViewChangeListenning){
								synchronized (_onControlViewChangeListenning) {
									_onControlViewChangeListenning.onHiddenListenning();
								}
							}
						}
					}
					return false;
				}
			});
	
	// 是否允许自动更新视频当前播放位置
	private boolean canUpdateCurrentPosition = true;
	// 自动更新播放位置的异步handleer
	private MyRunLastHandler drawCurrentPositionHandler = null;
	
	// 进入全屏模式的XPlayerView默认是锁屏状态的
	private boolean isLock = true;

	/**
	 * Milliseconds, used as the delay for both bars' delayed hide.
	 */
	public static final int CONTROL_BAR_STAY_TIME = 5000; // 控制条停留时间

	/**
	 * 显示控制条接口<br/>
	 * 必须调用一次@see
	 * {@link FullScreenXPlayerView#setOnControlViewChangeListenning(com.syterix.picorvideofullscreen.FullScreenXPlayerView.onControlViewChangeListenning)}<br/>
	 * 不然永远不会调用
	 */
	public interface onControlViewChangeListenning {
		public void onShowListenning();

		public void onHiddenListenning();
	}

	private onControlViewChangeListenning _onControlViewChangeListenning = null;

	/**
	 * 设定显示控制条状态监听接口<br/>
	 * 
	 * @param __onControlViewChangeListenning
	 *            需要设置的监听接口对象
	 */
	public void setOnControlViewChangeListenning(onControlViewChangeListenning __onControlViewChangeListenning) {
		// The first assignment cannot lock a null field. Later assignments lock the old listener
		// object, which is the same monitor held while it is invoked in hiddenControlViewHandler
		// and showControlView.
		if(null==_onControlViewChangeListenning){
			_onControlViewChangeListenning = __onControlViewChangeListenning;
		}else{
			synchronized (_onControlViewChangeListenning) {
				_onControlViewChangeListenning = __onControlViewChangeListenning;
			}
		}
	}

	private XMediaPlayer.OnCallbackListener onEofCallback = null;
	private XMediaPlayer.OnCallbackListener onErrorCallback = null;
	/**
	 * 设置播放结束回调监听对象
	 * @param _onEofCallback 需要设置的播放结束回调监听对象
	 */
	public void setOnEofCallback( XMediaPlayer.OnCallbackListener _onEofCallback ){
		// Stored, and also passed straight to the player when it exists, because initViewControl
		// has already run in the constructor with the fields still null.
		this.onEofCallback = _onEofCallback;
		if( null!= mPlayVideo ){
			mPlayVideo.setOnlistenEof( this.onEofCallback );
		}
	}
	/**
	 * 设置播放失败回调监听对象
	 * @param _onErrorCallback 需要设置的播放失败回调监听对象
	 */
	public void setOnErrorCallback( XMediaPlayer.OnCallbackListener _onErrorCallback ){
		this.onErrorCallback = _onErrorCallback;
		if( null!= mPlayVideo ){
			mPlayVideo.setOnlistenError( this.onErrorCallback );
		}
	}
	
	public FullScreenXPlayerView(Context context) {
		super(context);
		mContext = context;
		// Inflating with this as the root attaches the layout to this view; initViewControl looks
		// up the children in it, so it must run afterwards.
		mView = LayoutInflater.from(mContext).inflate(R.layout.full_screen_pic_or_xplayer_page, this);
		initViewControl(mView);
	}

	public FullScreenXPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.full_screen_pic_or_xplayer_page, this);
		initViewControl(mView);
	}
	
	/**
	 * 初始化大部分控件
	 * @param _view
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initViewControl(View _view) {
		Log.info("initViewControl");

		fl_control = (RelativeLayout) _view.findViewById(R.id.fl_control);
		fl_control.setOnTouchListener(new OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// mGestureDetector is assigned a few lines below, but both steps finish in the
				// constructor before any touch can arrive. Returning true consumes every event, so
				// the detector sees the whole gesture.
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
		mGestureDetector = new GestureDetector(mContext, new LearnGestureListener());
		
		mPlayVideo = (XMediaPlayer) _view.findViewById(R.id.fullScreenPicOrVideoView_video_sv);
		mPlayVideo.setOnlistenEof( this.onEofCallback );
		mPlayVideo.setOnlistenError( this.onErrorCallback );
		
		fullScreenPicOrVideoView_loading = (TextView) _view.findViewById(R.id.fullScreenPicOrVideoView_loading);
		// Stays visible until play first tries to open the URL, whether or not that succeeds, or
		// until setLoadingTextVisible hides it.
		fullScreenPicOrVideoView_loading.setVisibility(View.VISIBLE);

		initControlView(_view);
		initVoice(_view);
	}

	/**
	 * 初始化控制音量控制条<br/>
	 * 初始化音量控制条上拖动进度条的处理<br/>
	 * 初始化手机音量大小的数据
	 * @param _view
	 */
	private void initVoice(View _view) {
		ll_voice = (LinearLayout) _view.findViewById(R.id.volumeControlRoot_ll);
		// Starts hidden; onScroll shows it.
		ll_voice.setVisibility(View.INVISIBLE);
		skb_voice = (VerticalSeekBar) _view.findViewById(R.id.volumeSeekBar_sb);
		skb_voice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				canHiddenVoiceBar = true;
				hiddentVoiceBar(false);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Holding the thumb blocks the delayed hide until onStopTrackingTouch.
				canHiddenVoiceBar = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for user drags and for programmatic setProgress alike (scroll gesture,
				// onDown refresh); every bar change sets the stream volume except the sync to the
				// system volume in setVoiceSeekBar.
				if (!syncingVoiceBar) {
					setVoiceSeekBar(progress, -1);
				}
			}
		});
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A bar value of -1 selects the volume branch, which sets the bar from the current system
		// volume without writing a new value back through the bar.
		setVoiceSeekBar(-1, mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
	
	/**
	 * 设置音量值<br/>
	 * 前一个参数优先级高于参数二
	 * @param seekBarValue 需要设置的控制条对应值
	 * @param volumeValue 需要设置的音量值
	 */
	private void setVoiceSeekBar(int seekBarValue, int volumeValue) {
		// seekBar操作
		if (seekBarValue >= 0) {
			// A bar value of 0..100 maps to a volume step. With maxVolume 15, bar 50 gives 7.5,
			// which truncates to 7. Bar 3 gives 0.45, which is raised to 1, so a non-zero bar
			// never mutes. Bar 95 gives 14.25, which is raised to 15, so near-full reaches the
			// maximum.
			if (seekBarValue > 100) {
				seekBarValue = 100;
			}
			float volume = maxVolume * seekBarValue / 100.0F;
			if (volume > 0 && volume < 1) {
				volume = 1;
			}
			if (volume > maxVolume - 1 && volume < maxVolume) {
				volume = maxVolume;
			}
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
		} else if (volumeValue >= 0) {
			// Used only when seekBarValue is negative. If both arguments are negative, nothing
			// changes.
			if (volumeValue > maxVolume) {
				volumeValue = maxVolume;
			}
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeValue, 0);
			if (volumeValue > 0 && volumeValue < maxVolume) {
				// The bar is moved only if it lies outside a band around this step. With maxVolume
				// 15 and volume 7 the band is 40..53, so a bar at 45 is left alone and a bar at 30
				// moves to 46.
				int bandLow = (volumeValue - 1) * 100 / maxVolume;
				int bandHigh = (volumeValue + 1) * 100 / maxVolume;
				if (skb_voice.getProgress() <= bandLow || skb_voice.getProgress() >= bandHigh) {
					// setProgress fires the bar listener, which skips its write while syncing,
					// so the volume stays as given.
					syncingVoiceBar = true;
					skb_voice.setProgress(volumeValue * 100 / maxVolume);
					syncingVoiceBar = false;
				}
			} else {
				// At volume 0 or maxVolume the bar is always set exactly, to 0 or 100.
				syncingVoiceBar = true;
				skb_voice.setProgress(volumeValue * 100 / maxVolume);
				syncingVoiceBar = false;
			}
		}
	}

	/**
	 * 手动隐藏音量控制框架<br/>
	 * @param isImmediately 是否立即隐藏
	 */
	public void hiddentVoiceBar(boolean isImmediately) {
		// The callback checks canHiddenVoiceBar when it runs, not when this call is made.
		if (isImmediately) {
			hiddenVoiceBarHandler.sendEmptyMessage(0);
		} else {
			hiddenVoiceBarHandler.sendEmptyMessageDelayed(0, CONTROL_BAR_STAY_TIME);
		}
	}

	/**
	 * 初始化除音量以外的其他控件<br/>
	 * 播放按钮<br/>
	 * 视频播放进度条<br/>
	 * 视频进度条控制<br/>
	 * @param _view
	 */
	private void initControlView(View _view) {
		rl_bottome_control = (RelativeLayout) _view.findViewById(R.id.rl_video_control);
		rl_bottome_control.setVisibility(View.INVISIBLE);

		imv_playvideo = (ImageView) _view.findViewById(R.id.imv_playvideo);
		imv_playvideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When playing, this pauses. In pause or none it calls play, which opens the
				// stored URL in the none case. Afterwards it requests a delayed hide, which
				// pause's cleared flag turns into a no-op.
				if (null != mPlayVideo && mPlayVideo.getPlayState() == XMediaPlayer.Status.play) {
					pause();
				} else if (null != mPlayVideo 
						&& (mPlayVideo.getPlayState() == XMediaPlayer.Status.pause 
							|| mPlayVideo.getPlayState() == XMediaPlayer.Status.none ) ) {
					play();
				}
				hiddenControlView(false);
			}
		});

		tv_videoDuration = (TextView) _view.findViewById(R.id.tv_videotimelong);

		ch_videoplaytime = (TextView) _view.findViewById(R.id.ch_videoplaytime);

		sb_video = (SeekBar) _view.findViewById(R.id.sb_videobar);
		sb_video.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.info("onStopTrackingTouch");
				// Passed as the message what; the actual seek runs in seekHandler.
				seekHandler.sendEmptyMessage(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.info("onStartTrackingTouch");
				// Stops drawCurrentPosition from overwriting the thumb being dragged, and keeps
				// the bar on screen.
				canHiddenControlView = false;
				canUpdateCurrentPosition = false;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for drags and for drawCurrentPosition's setProgress alike. It shows the
				// time under the thumb, clamped to 0..duration.
				videoDuration = (long) mPlayVideo.getDuration();
				if ( progress > videoDuration) {
					progress = (int) videoDuration;
				}
				if ( progress < 0) {
					progress = 0;
				}
				setShowText(progress, ch_videoplaytime);
			}
		});
	}

	/**
	 * 将时间秒显示成 时 ： 分 ： 秒<br/>
	 * @param time 需要转换的时间
	 * @param _textView 需要产生的转换效果控件
	 */
	private void setShowText(long time, TextView _textView) {
		// For example, 3725 s gives 1 h, 2 min, 5 s, shown as "01 : 02 : 05". Parts under 10 get a
		// leading zero, and hours are not wrapped at 24.
		int hours = (int) (time / 3600);
		int minutes = (int) (time % 3600 / 60);
		int second = (int) (time % 3600 % 60);
		String timeString = (hours > 9 ? hours : "0" + hours) + " : " + (minutes > 9 ? minutes : "0" + minutes) + " : "
				+ (second > 9 ? second : "0" + second);
		_textView.setText(timeString);
	}

	/**
	 * 设定当前视频播放进度
	 */
	private void drawCurrentPosition() {
		// Skipped while the seek bar is dragged or the player is in none; the re-post below still
		// happens.
		if ( canUpdateCurrentPosition 
				&& null != mPlayVideo
				&& mPlayVideo.getPlayState() != XMediaPlayer.Status.none ) {
			long currentPosition = (long) mPlayVideo.getPosition();
			long duration = (long) mPlayVideo.getDuration();
			// A non-positive duration keeps the previous videoDuration and bar maximum.
			if ( duration > 0) {
				videoDuration = duration;
				setShowText(videoDuration, tv_videoDuration);
				sb_video.setMax((int) videoDuration);
			}
			if ( currentPosition > videoDuration ) {
				currentPosition = videoDuration;
			}
			if ( currentPosition < 0 ) {
				currentPosition = 0;
			}
			setShowText(currentPosition, ch_videoplaytime);
			sb_video.setProgress((int) currentPosition);
			
			// The button is selected while paused and not selected while playing; other states
			// leave it unchanged.
			if ( mPlayVideo.getPlayState() == XMediaPlayer.Status.play ){
				imv_playvideo.setSelected(false);
			}else if ( mPlayVideo.getPlayState() == XMediaPlayer.Status.pause ){
				imv_playvideo.setSelected(true);
			}
		}
		if(null==drawCurrentPositionHandler){
			drawCurrentPositionHandler = new MyRunLastHandler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					drawCurrentPosition();
					return false;
				}
			});
		}
		
		// The loop continues only while the control bar is shown. After it hides, the next run
		// stops re-posting, and showControlView starts the loop again.
		if(rl_bottome_control.isShown()){
			drawCurrentPositionHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	/**
	 * 设置锁屏状态<br/>
	 * 不锁屏：显示进度条及播放按钮<br/>
	 * 锁屏：隐藏进度条及播放按钮<br/>
	 * @param _isLock 是否锁屏
	 */
	public void setLock(boolean _isLock){
		// Only a change of state touches visibility. Locking makes fl_control GONE, so touches no
		// longer reach the gesture detector.
		if(isLock!=_isLock){
			if(_isLock){
	    		fl_control.setVisibility(View.GONE);
	    	}else{
	    		fl_control.setVisibility(View.VISIBLE);
	    	}
			isLock = _isLock;
		}
	}
	
	/**
	 * 获取是否是锁屏状态
	 * @return
	 */
	public boolean getLock(){
		return isLock;
	}
	
	/**
	 * 显示进度条控制条<br/>
	 * 调用次方法前，必须调用@see {@link FullScreenXPlayerView#setOnControlViewChangeListenning(com.syterix.picorvideofullscreen.FullScreenXPlayerView.onControlViewChangeListenning)}<br/>
	 * 不然永远也不会触发接口方法
	 */
	public void showControlView(){
		// Does nothing while locked. drawCurrentPosition is called after the bar is made visible,
		// so that its isShown check passes and the refresh loop starts.
		if(!isLock){
			if(!rl_bottome_control.isShown()){
				rl_bottome_control.setVisibility(View.VISIBLE);
				drawCurrentPosition();
				if(null!=_onControlViewChangeListenning){
					synchronized (_onControlViewChangeListenning) {
						_onControlViewChangeListenning.onShowListenning();
					}
				}
			}
		}
	}
	
	/**
	 * 手动隐藏播放进度条<br/>
	 * @param isImmediately 是否立即隐藏
	 */
	public void hiddenControlView(boolean isImmediately) {
		// The callback checks canHiddenControlView when it runs.
		if (isImmediately) {
			hiddenControlViewHandler.sendEmptyMessage(0);
		} else {
			hiddenControlViewHandler.sendEmptyMessageDelayed(0, CONTROL_BAR_STAY_TIME);
		}
	}

	/**
	 * 手指触屏操作监听类<br>
	 * 处理触控事件<br>
	 */
	private class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * 这个方法是任何手势事件的入口，译成中文就是按下，在用户第一次接触屏幕的瞬间被触发。<br>
		 * 比如双击事件，单击，长按，抛，都会触发这个方法，并且它永远是第一个被触发。<br>
		 */
		@Override
		public boolean onDown(MotionEvent ev) {
			// Syncs the bar to the system volume, which hardware keys may have changed, and
			// records the start position that onScroll offsets from. The fl_control listener
			// returns true anyway, so the false returned here does not stop later events.
			Log.info("onDown");
			setVoiceSeekBar(-1, mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			voiceProgressAtDown = skb_voice.getProgress();
			return false;
		}

		/**
		 * 手指在屏幕上轻轻一触即放时触发<br>
		 * 控制条显示时隐藏，否则显示<br>
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			Log.info("onSingleTapUp");
			// Toggles the bar: a shown bar hides at once, and a hidden one is shown through
			// showControlView, which honours the lock.
			if(rl_bottome_control.isShown()){
				hiddenControlView(true);
			}else{
				showControlView();
			}
			return false;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.info("onSingleTapConfirmed");
			// Fires only for a tap not followed by a second tap. It asks for a delayed hide, so a
			// bar shown by onSingleTapUp goes away after CONTROL_BAR_STAY_TIME.
			hiddenControlView(false);
			return super.onSingleTapConfirmed(e);
		}

		/**
		 * 拖动屏幕视像内容会滚动的事件<br>
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (null != ll_voice && ll_voice.getVisibility() == View.INVISIBLE) {
				ll_voice.setVisibility(View.VISIBLE);
			}
			// Cleared while this step updates the bar, then restored, and a new delayed hide is
			// requested after each scroll step.
			canHiddenVoiceBar = false;
			float distance = e1.getRawY() - e2.getRawY();
			float value;

			Log.info("PlayVideo gesture y1 = "+e1.getRawY()+" y2 = "+ e2.getRawY() +" y1-y2 = "+ distance);
			
			if (skb_voice != null && skb_voice.getHeight() > 0) {
				// e1 is the gesture's down event, so distance is measured from the first touch
				// point, and upward drags are positive. It is added to the bar position at the down
				// event as 100 × distance / bar height, so one bar height spans the whole bar. With
				// a 400 px bar and the finger 100 px above the start, that is +25.
				value = voiceProgressAtDown + (100 * distance / (float) (skb_voice.getHeight()));
				if (value < 0) {
					value = 0;
				} else if (value > 100) {
					value = 100;
				}
				// Because syncingVoiceBar is false here, the bar's listener writes the matching
				// stream volume.
				skb_voice.setProgress((int) (value));
			}
			canHiddenVoiceBar = true;
			hiddentVoiceBar(false);
			return true;
		}
	}

	/**
	 * 打开并播放视频
	 * 
	 * @param _url 视频地址
	 * @return 播放结果
	 */
	public boolean open(String _url) {
		// A null or empty URL returns false and changes nothing. Otherwise any open playback is
		// closed, and play takes its none branch to open the new URL.
		boolean ret = false;
		if ( null != _url
				&& _url.length() > 0 ) {
			playVideoUrl = _url;

			if( null!=mPlayVideo ){
				if( mPlayVideo.getPlayState() != XMediaPlayer.Status.none ){
					mPlayVideo.close();
				}
				ret = play();
			}
		}
		return ret;
	}

	/**
	 * 播放视频<br/>
	 * 未打开时先打开视频地址(@see {@link XMediaPlayer#open(String)})<br/>
	 * 已打开时继续播放(@see {@link XMediaPlayer#play()})<br/>
	 */
	public boolean play() {
		boolean ret = false;
		// There are two paths. In none with a stored URL, the URL is opened and played, and the
		// loading text is hidden whether or not that succeeds. In any other state, play resumes
		// the open media. In none with no URL, this returns false.
		if (null != mPlayVideo && mPlayVideo.getPlayState() == XMediaPlayer.Status.none
					&& null !=playVideoUrl ) {
			if (mPlayVideo.open(playVideoUrl) >= 0) {
				if ( mPlayVideo.play() < 0) {
					MyToast.show("播放视频失败！", Toast.LENGTH_LONG);
				} else {
					videoDuration = (long) mPlayVideo.getDuration();
					if ( videoDuration > 0) {
						setShowText(videoDuration, tv_videoDuration);
						sb_video.setMax((int) videoDuration);
						tv_videoDuration.setVisibility(View.VISIBLE);
						ch_videoplaytime.setVisibility(View.VISIBLE);
						sb_video.setVisibility(View.VISIBLE);
					} else {
						// An unknown duration (non-positive) hides the time texts and the seek
						// bar.
						tv_videoDuration.setVisibility(View.INVISIBLE);
						ch_videoplaytime.setVisibility(View.INVISIBLE);
						sb_video.setVisibility(View.INVISIBLE);
					}
					// Re-enables the auto-hide that pause disabled.
					canHiddenControlView = true;
					drawCurrentPosition();
					ret = true;
				}
			}else{
				MyToast.show("打开视频失败！", Toast.LENGTH_LONG);
			}
			fullScreenPicOrVideoView_loading.setVisibility(View.GONE);
		} else if (null != mPlayVideo && mPlayVideo.getPlayState() != XMediaPlayer.Status.none) {
			if (mPlayVideo.play()  < 0) {
				MyToast.show("播放视频失败！", Toast.LENGTH_LONG);
			} else {
				videoDuration = (long) mPlayVideo.getDuration();
				if ( videoDuration > 0) {
					setShowText(videoDuration, tv_videoDuration);
					sb_video.setMax((int) videoDuration);
				} else {
					tv_videoDuration.setVisibility(View.INVISIBLE);
					ch_videoplaytime.setVisibility(View.INVISIBLE);
					sb_video.setVisibility(View.INVISIBLE);
				}
				canHiddenControlView = true;
				drawCurrentPosition();
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * seek到视频某一位置<br/>
	 * 最小允许为0
	 * 最大允许视频时长-20
	 * @param npt seek参数，单位:秒
	 */
	public boolean seek( int npt ){
		// The target is clamped to 0..duration−20. Duration 300 with npt 295 gives 280. Duration
		// 10 gives −10 and then 0. Play is called after the seek, so seeking while paused resumes
		// playback.
		boolean ret = false;
		if ( null != mPlayVideo
				&& mPlayVideo.getPlayState() != XMediaPlayer.Status.none ) {
			videoDuration = (long) mPlayVideo.getDuration();
			if ( videoDuration > 0) {
				setShowText(videoDuration, tv_videoDuration);
				sb_video.setMax((int) videoDuration);
			} else {
				tv_videoDuration.setVisibility(View.INVISIBLE);
				ch_videoplaytime.setVisibility(View.INVISIBLE);
				sb_video.setVisibility(View.INVISIBLE);
			}
			if ( npt  > videoDuration - 20) {
				npt = (int) (videoDuration - 20);
			}
			if ( npt  < 0) {
				npt = 0;
			}
			if ( mPlayVideo.seek(npt)  < 0) {
				MyToast.show("跳转影片失败！", Toast.LENGTH_LONG);
			} else if ( mPlayVideo.play() < 0) {
				MyToast.show("跳转影片失败！", Toast.LENGTH_LONG);
			} else {
				canHiddenControlView = true;
				drawCurrentPosition();
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * 暂停视频播放<br/>
	 * @see {@link XMediaPlayer#pause()}<br/>
	 */
	public boolean pause() {
		boolean ret = false;
		if ( null != mPlayVideo
				&& mPlayVideo.getPlayState() == XMediaPlayer.Status.play ) {
			// Acts only while playing. It disables auto-hide so the bar stays up, and refreshes
			// once to show the paused button state.
			if ( mPlayVideo.pause() < 0) {
				MyToast.show("暂停视频失败！", Toast.LENGTH_LONG);
			} else {
				canHiddenControlView = false;
				drawCurrentPosition();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 关闭视频播放<br/>
	 * @see {@link XMediaPlayer#close()}<br/>
	 */
	public void stop() {
		if ( null != mPlayVideo ){
			// Closes the player only; the UI, the flags and the stored URL are left unchanged.
			mPlayVideo.close();
		}
	}

	/**
	 * 生命周期暂停：正在播放时先暂停播放
	 */
	public void onPause() {
		if( null!=mPlayVideo ){
			if( mPlayVideo.getPlayState() == XMediaPlayer.Status.play ){
				// Pauses through the player directly, so unlike pause() it leaves
				// canHiddenControlView as it is, then forwards the lifecycle call.
				mPlayVideo.pause();
				drawCurrentPosition();
			}
			mPlayVideo.onPause(); 
		}
	}

	/**
	 * 恢复播放状态
	 */
	public void onResume() {
		if( null!=mPlayVideo ){
			// Forwards the lifecycle call only; a video paused in onPause stays paused.
			mPlayVideo.onResume(); 
		}
	}
	
	/**
	 * 手动设置加载文字显示与否
	 * @param isVisible true:显示 false:隐藏
	 */
	public void setLoadingTextVisible( boolean isVisible ){
		if( isVisible ){
			fullScreenPicOrVideoView_loading.setVisibility(View.VISIBLE);
		}else{
			fullScreenPicOrVideoView_loading.setVisibility(View.GONE);
		}
	}
	
	public XMediaPlayer.Status getState(){
		// Unlike the other methods, this does not check mPlayVideo for null.
		return mPlayVideo.getPlayState();
	}
}
