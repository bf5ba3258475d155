/*
 * Builds a full-screen video player view with a video surface, a loading spinner, a title bar and
 * a bottom bar holding play/pause, time labels and a seek bar. showVideo creates a PlayVideo once
 * and starts the URL. PlayVideo reports events through playVideoHandler, which drives start, pause
 * and completion. While video plays and both bars are shown, runTime schedules a one-shot 500 ms
 * timer task that messages handler, and handler refreshes the position and calls runTime again, so
 * the loop runs until the timer is cancelled. Two pieces of state are shared: the selected state
 * of imv_playvideo, which means paused or buffering, and mode, which decides whether the delayed
 * hide removes the bars.
 */
package com.syterix.picorvideofullscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.video.PlayVideo;
import com.syterix.mylibprintlog.Logger;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class FullScreenVideoView extends FrameLayout {
	private static Logger Log = Logger.getLogger(FullScreenVideoView.class);

	private View mView = null;
	private SurfaceView fullScreenPicOrVideoView_video_sv = null;
	private ProgressBar fullScreenPicOrVideoView_progressbar_pb = null;
	private FrameLayout fl_control = null;

	// 标题和底部控制栏
	private RelativeLayout rl_title = null;
	private RelativeLayout rl_bottome_control = null;

	// 播放和暂停按钮, 视频总时长,当前时长和滚动条
	private ImageView imv_playvideo = null;
	private TextView tv_videoDuration = null;// 时长
	private TextView ch_videoplaytime = null;// 播放进度时长
	private SeekBar sb_video = null;

	private PlayVideo mPlayVideo = null;
	private String playVideoUrl = null;
	private Timer timer = null;
	
	private OnBackListener onBackListener = null;
	
	private MODE mode = MODE.SHOW;

	public FullScreenVideoView(Context context) {
		super(context);
	}

	/**
	 * This is the only constructor that inflates the layout, finds the child views and attaches
	 * the listeners. It also schedules the first hide of the bars after five seconds.
	 */
	public FullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mView = LayoutInflater.from(context).inflate(
				R.layout.full_screen_pic_or_video_page, this);
		Log.error("fullscreenVideoView initview");
		
		initViewControl(mView);
		hidenControlView();
	}

	private void initViewControl(View _view) {
		fl_control = (FrameLayout) _view.findViewById(R.id.fl_control);
		
		
		rl_title = (RelativeLayout) _view.findViewById(R.id.title);
		rl_bottome_control = (RelativeLayout) _view
				.findViewById(R.id.rl_video_control);
		imv_playvideo = (ImageView) _view.findViewById(R.id.imv_playvideo);
		tv_videoDuration = (TextView) _view.findViewById(R.id.tv_videotimelong);
		ch_videoplaytime = (TextView) _view
				.findViewById(R.id.ch_videoplaytime);
		sb_video = (SeekBar) _view.findViewById(R.id.sb_videobar);

		ImageButton ib_back = (ImageButton) _view.findViewById(R.id.ib_pt_back);
		fullScreenPicOrVideoView_video_sv = (SurfaceView) _view.findViewById(R.id.fullScreenPicOrVideoView_video_sv);
		fullScreenPicOrVideoView_progressbar_pb = (ProgressBar) _view.findViewById(R.id.fullScreenPicOrVideoView_progressbar_pb);

		sb_video.setOnSeekBarChangeListener(onSeekBarChangerListener);
		fl_control.setOnClickListener(onClickListener);
		fl_control.setOnLongClickListener(onLongClickListener);
		ib_back.setOnClickListener(onClickListener);
		imv_playvideo.setOnClickListener(onClickListener);

		rl_title.setVisibility(View.VISIBLE);
		rl_bottome_control.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Does nothing for a null or empty URL or a null activity. The PlayVideo is built on the first
	 * call only, bound to the surface, spinner and playVideoHandler, and is reused by later calls
	 * to play a new URL.
	 */
	public void showVideo(String _url, Activity _activity){
		if(_url!=null &&_url.length()>0 && _activity !=null){
			playVideoUrl = _url;
			fullScreenPicOrVideoView_progressbar_pb.setVisibility(View.VISIBLE);
			fullScreenPicOrVideoView_video_sv.setVisibility(View.VISIBLE);
			
			if(mPlayVideo==null){
				mPlayVideo = new PlayVideo(_activity, 
						fullScreenPicOrVideoView_video_sv, 
						fullScreenPicOrVideoView_progressbar_pb,
						playVideoHandler);
			}
			
			mPlayVideo.playUrl(playVideoUrl);
			
		}
	}
	
	SeekBar.OnSeekBarChangeListener onSeekBarChangerListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags seek. Progress set by the refresh loop arrives with fromUser false.
			// The values use the same unit as getCurrentPosition, because start sets the bar's max
			// to the duration.
			if (fromUser) {
				if (mPlayVideo != null) {
					mPlayVideo.seekTo(progress);
				}
				setShowText(progress, ch_videoplaytime);
			}
		}
	};

	OnLongClickListener onLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {

			// Acts only when a bar is hidden. Showing the bars first matters, because runTime only
			// starts the refresh loop while both bars are shown; a new hide is then scheduled.
			if (!rl_title.isShown() || !rl_bottome_control.isShown()) {

				showControlView();
				runTime();
				hidenControlView();
			}
			return true;
		}
	};
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ib_pt_back) {
				if(onBackListener != null){
					onBackListener.onBackPressed();
				}
			} else if (v.getId() == R.id.fl_control) {
				// A tap on the video area always reveals the bars and then toggles playback.
				showControlView();
				playOrPauseVideo();
			} else if (v.getId() == R.id.imv_playvideo) {
				playOrPauseVideo();
			}
		}
	};

	/**
	 * Message codes from PlayVideo are 0 for completion, 1 for a playback error, 2 for start, 3
	 * for buffering start and 4 for buffering end.
	 */
	private Handler playVideoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Log.info("fullscreenVideoView 播放完成");
				onPlayCompletion();
				break;
			case 1:
				MyToast.show("无法播放该视频",Toast.LENGTH_SHORT);
				break;
			case 2:
				Log.info("fullscreenVideoView 开始播放");
				start();
				break;
			case 3:
				Log.info("fullscreenVideoView 缓冲开始");
				// Marking the button selected puts playOrPauseVideo into its paused branch.
				// Cancelling the timer stops position refreshes during buffering.
				imv_playvideo.setSelected(true);
				if (timer != null) {
					timer.cancel();
				}
				break;
			case 4:
				Log.info("fullscreenVideoView 缓冲结束");
				Log.info("FullScreenVideo mPlayVideo.videoDuration = "+mPlayVideo.videoDuration);
				imv_playvideo.setSelected(false);
				start();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Receives the timer thread's message on the thread that created the view, so views are only
	 * touched here and never inside the TimerTask.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Log.info("fullscreenVideo handler");
			if (msg != null && msg.what == 0) {
				// Re-arms the 500 ms refresh before updating the UI. For example, a position of
				// 65000 shows "00 : 01 : 05".
				runTime();
				Log.info("FullScreen"
						+ " video view runtime");
				int currentPosition = 0;
				if (mPlayVideo != null) {
					currentPosition = mPlayVideo.getCurrentPosition();
				}

				setShowText(currentPosition, ch_videoplaytime);
				Log.info("fullscreenVideo currentPosition = " + currentPosition);
				sb_video.setProgress(currentPosition);
			}
		}

		;
	};

	private void playOrPauseVideo() {

		// Pauses only if the button is unselected and the video is playing. Restarts only if it is
		// selected and the video is not playing. Any other combination does nothing.
		if (!imv_playvideo.isSelected() && mPlayVideo != null
				&& mPlayVideo.isPlaying()) {
			pause();
		} else if (imv_playvideo.isSelected() && mPlayVideo != null
				&& !mPlayVideo.isPlaying()) {
			restart();
			hidenControlView();
		}
	}

	// 显示控制栏
	private void showControlView() {
		
		rl_title.setVisibility(View.VISIBLE);
		rl_bottome_control.setVisibility(View.VISIBLE);
		if(mPlayVideo!=null){
			int currentPosition = mPlayVideo.getCurrentPosition();
			// A position of 0 leaves the label and the bar unchanged.
			if(currentPosition!=0){
				setShowText(currentPosition, ch_videoplaytime);
				sb_video.setProgress(currentPosition);
			}
		}
	}
	
	private boolean isShowControlView(){
		boolean ret = false;
		// isShown also requires every ancestor to be visible.
		if(rl_title.isShown() && rl_bottome_control.isShown()){
			ret = true;
		}
		return ret;
	}

	// 隐藏控制栏
	private void hidenControlView() {
		// After 5000 ms the bars are hidden only in SHOW mode, so a paused video keeps its
		// controls. The refresh timer is cancelled in either case. Each call posts its own delayed
		// hide.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mode == MODE.SHOW){
					rl_title.setVisibility(View.GONE);
					rl_bottome_control.setVisibility(View.GONE);;
				}
				if (timer != null) {
					timer.cancel();
				}
			}
		}, 5000);
	}

	private void runTime() {
		// Starts only while playing with both bars shown. Any earlier timer is cancelled and
		// replaced by a daemon timer that fires once; the loop repeats only because handler calls
		// runTime again.
		if (mPlayVideo != null && mPlayVideo.isPlaying() && isShowControlView()) {
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer(true);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Log.info("fullscreenVideo run task");

					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			};
			timer.schedule(task, 500);
		}
	}

	public void start() {
		Log.info("start ****");
		
		if (mPlayVideo != null) {
			mode = MODE.SHOW;
			// Uses the PlayVideo field first and falls back to getDuration() when it is 0. The
			// value becomes the seek bar's max.
			int videoDuration = mPlayVideo.videoDuration;
			if(videoDuration==0){
				videoDuration = mPlayVideo.getDuration();
			}
			Log.info("FullScreen"
					+ "VideoView videoDuration = " + videoDuration);
			setShowText(videoDuration,
					tv_videoDuration);
			sb_video.setMax(videoDuration);
			imv_playvideo.setSelected(false);
			runTime();
		}
	}

	private void restart() {
		if (mPlayVideo != null) {
			mode = MODE.SHOW;
			mPlayVideo.play();
			imv_playvideo.setSelected(false);
			runTime();
		}
	}

	public void pause() {
		if (mPlayVideo != null) {
			// HIDE mode stops a pending hide from removing the bars while paused.
			mode = MODE.HIDE;
			mPlayVideo.pause();
			imv_playvideo.setSelected(true);
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	public void stop() {
		if (mPlayVideo != null) {
			mPlayVideo.stop();
		}
		if (timer != null) {
			timer.cancel();
			// Only here is the reference cleared. Other paths only cancel the timer, and runTime
			// replaces it.
			timer = null;
		}
	}

	public boolean isPlaying() {
		if (mPlayVideo != null && mPlayVideo.isPlaying()) {
			return true;
		}
		return false;
	}

	private void setShowText(long time, TextView _textView) {
		_textView.setText(formatRingingTime(time));
	}

	private void onPlayCompletion() {
		pause();
		// Moves the bar and label to the full duration, which covers the case where the last
		// refresh came before the end.
		sb_video.setProgress(sb_video.getMax());
		setShowText(sb_video.getMax(), ch_videoplaytime);
	}

	/**
	 * Turns milliseconds into "HH : MM : SS" and pads values below 10 with a zero. For example,
	 * 3725000 gives hours 1, minutes (3725 - 3600) / 60 = 2 and seconds 3725 - 3600 - 120 = 5, so
	 * the result is "01 : 02 : 05".
	 */
	private String formatRingingTime(long time) {
		int hours = (int) (time / 3600000);
		int minutes = (int) ((time / 1000 - hours * 3600) / 60);
		int second = (int) (time / 1000 - hours * 3600 - minutes * 60);
		return (hours > 9 ? hours : "0" + hours) + " : "
				+ (minutes > 9 ? minutes : "0" + minutes) + " : "
				+ (second > 9 ? second : "0" + second);
	}
	
	public void setOnBackListener(OnBackListener _onBackListener){
		this.onBackListener = _onBackListener;
	}
	
	/**
	 * SHOW lets the delayed hide remove the bars. HIDE is set by pause and keeps them visible.
	 */
	private enum MODE{
		SHOW,
		HIDE
	}
	
	public interface OnBackListener{
		public void onBackPressed();
	}

}
