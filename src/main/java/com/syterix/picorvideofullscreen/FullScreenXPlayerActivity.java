/*
 * Plays one video full screen in landscape, taking its URL and title from the launching intent and
 * passing the URL to FullScreenXPlayerView.open after a 100 ms delay. A lock flag kept in the view
 * through getLock and setLock drives the behaviour: while locked, the screen is pinned to the
 * current landscape side, and back presses and taps only show the control overlay, which a delayed
 * handler message hides again after 5 seconds. The player's error and end-of-stream callbacks show
 * a toast and finish the activity. Both finish and onDestroy stop playback, and the URL and name
 * go into the instance state so a recreated activity reopens the same video.
 */
package com.syterix.picorvideofullscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libcontrolandxplayer.XMediaPlayer;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

@SuppressLint("HandlerLeak")
public class FullScreenXPlayerActivity extends Activity {
	private static Logger Log = Logger
			.getLogger(FullScreenXPlayerActivity.class);
	/**
	 * The intent action must equal this string, or getIntentDataAndShowView reads no extras and
	 * Video_url stays null.
	 */
	public static String ACTION_OPEN_FULL_SCREEN_XPLAYER_ACTIVITY = "android.intent.action.com.syterix.picorvideofullscreen.FullScreenXPlayerActivity";
	/**
	 * These keys name the intent extras and also the Bundle entries written in
	 * onSaveInstanceState.
	 */
	public static String PARAM_VIDEO_URL = "Video_url";
	public static String PARAM_VIDEO_NAME = "Video_name";

	/**
	 * Kept in fields because the extras are removed once read, so only these values can be saved
	 * for recreation; finish clears them.
	 */
	private String Video_url = null;
	private String Video_name = null;

	/**
	 * The overlay that showTitleAndLock and hiddenTitleAndLock toggle; its isShown state decides
	 * which one a locked tap calls.
	 */
	private RelativeLayout fl_control = null;
	private ImageView ib_pt_back = null;
	private RelativeLayout title = null;
	private TextView pageTitleViewTitle_tv = null;
	private ImageView lockStatusButton_iv = null;
	private FullScreenXPlayerView fullScreenVideoView = null;

	// Hides the title and lock controls after a delay while the screen is locked
	private MyRunLastHandler hiddenTitleAndLockHandler = new MyRunLastHandler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// The lock is checked again when the message fires 5000 ms later, so if the
					// user unlocked in the meantime the controls stay visible.
					if (fullScreenVideoView.getLock()) {
						hiddenTitleAndLock();
					}
					return false;
				}
			});

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.info("onCreate");
		// Keeps the display awake during playback; finish clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_xplayer_activity);
		fl_control = (RelativeLayout) findViewById(R.id.afl_control);
		ib_pt_back = (ImageView) findViewById(R.id.ib_pt_back);
		ib_pt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		title = (RelativeLayout) findViewById(R.id.title);
		pageTitleViewTitle_tv = (TextView) findViewById(R.id.pageTitleViewTitle_tv);
		lockStatusButton_iv = (ImageView) findViewById(R.id.lockStatusButton_iv);
		lockStatusButton_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlocking shows the title and lets the sensor pick either landscape side.
				// Locking hides the title, pins the side the screen is on now, and schedules the
				// overlay to hide.
				if (fullScreenVideoView.getLock()) {
					v.setSelected(false);
					title.setVisibility(View.VISIBLE);
					setScreenOrientation(true);
					fullScreenVideoView.setLock(false);
				} else {
					v.setSelected(true);
					title.setVisibility(View.INVISIBLE);
					setScreenOrientation(false);
					fullScreenVideoView.setLock(true);
					hiddenTitleAndLockHandler.sendEmptyMessageDelayed(0, 5000);
				}
			}
		});
		// The listeners set above only read this field when they are called, which is after
		// onCreate has assigned it.
		fullScreenVideoView = (FullScreenXPlayerView) findViewById(R.id.video_view);
		fullScreenVideoView
				.setOnControlViewChangeListenning(new FullScreenXPlayerView.onControlViewChangeListenning() {
					@Override
					public void onShowListenning() {
						showTitleAndLock();
					}

					@Override
					public void onHiddenListenning() {
						hiddenTitleAndLock();
					}
				});

		fullScreenVideoView
				.setOnErrorCallback(new XMediaPlayer.OnCallbackListener() {
					@Override
					public int callbackListener(int code, String message) {
						// Only acts when the player state is not none, so a callback that arrives
						// in state none neither toasts nor finishes.
						if (fullScreenVideoView != null
								&& fullScreenVideoView.getState() != XMediaPlayer.Status.none) {
							MyToast.show("网络不给力，连接超时严重，无法继续播放！返回上一頁！",
									Toast.LENGTH_LONG);
							// finish is posted to the front of the main looper's queue, so it runs
							// on the UI thread ahead of pending messages, whatever thread delivers
							// the callback.
							new Handler(Looper.getMainLooper())
									.postAtFrontOfQueue(new Runnable() {
										@Override
										public void run() {
											finish();
										}
									});
						}
						return 0;
					}
				});
		fullScreenVideoView
				.setOnEofCallback(new XMediaPlayer.OnCallbackListener() {
					@Override
					public int callbackListener(int code, String message) {
						if (fullScreenVideoView != null
								&& fullScreenVideoView.getState() != XMediaPlayer.Status.none) {
							MyToast.show("節目播放結束！返回上一頁！",
									Toast.LENGTH_LONG);
							new Handler(Looper.getMainLooper())
									.postAtFrontOfQueue(new Runnable() {
										@Override
										public void run() {
											finish();
										}
									});
						}
						return 0;
					}
				});
		fullScreenVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a touch-down while locked toggles the overlay; when it is shown, a hide is
				// scheduled 5000 ms later. Returning false lets the view still handle the event
				// itself.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (fullScreenVideoView.getLock()) {
						if (!fl_control.isShown()) {
							showTitleAndLock();
							hiddenTitleAndLockHandler.sendEmptyMessageDelayed(0,
									5000);
						} else {
							hiddenTitleAndLock();
						}
					}
				}
				return false;
			}
		});
		// A recreated page gets back the extras that the first read removed.
		if (savedInstanceState != null) {
			getIntent().putExtra(PARAM_VIDEO_URL, savedInstanceState.getString(PARAM_VIDEO_URL));
			getIntent().putExtra(PARAM_VIDEO_NAME, savedInstanceState.getString(PARAM_VIDEO_NAME));
		}
		getIntentDataAndShowView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The fields are saved rather than the extras, since the extras were removed after the
		// first read; either value may be null.
		outState.putString(PARAM_VIDEO_URL, Video_url);
		outState.putString(PARAM_VIDEO_NAME, Video_name);
	}

	private void setScreenOrientation(boolean isRotate) {
		// true asks for sensor landscape, so the video follows the device between both landscape
		// sides. false pins the side shown now: ROTATION_90 maps to LANDSCAPE and ROTATION_270 to
		// REVERSE_LANDSCAPE, while ROTATION_0 or ROTATION_180 leave the request unchanged. Each
		// branch compares with the current request before setting it, which avoids repeating the
		// same request.
		if (isRotate) {
			// 设置为物理重力感应，使用物理方向感应重力朝向，除去屏幕锁定状态限制
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} else {
			int rotation = getWindowManager().getDefaultDisplay()
					.getRotation();
			switch (rotation) {
			case Surface.ROTATION_90:
				// 设置为是按照当前手机系统为横向,不受方向方向传感器影响。
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				break;
			case Surface.ROTATION_270:
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		Log.info("onBackPressed");
		// While locked, back does not leave; it shows the overlay and schedules it to hide after
		// 5000 ms.
		if (!fullScreenVideoView.getLock()) {
			finish();
		} else {
			showTitleAndLock();
			hiddenTitleAndLockHandler.sendEmptyMessageDelayed(0, 5000);
		}
	}

	/**
	 * Each extra is read only when the action matches and is removed after reading. The title text
	 * changes only for a non-empty name. Any exception is logged, and opening is still scheduled
	 * with whatever URL was read.
	 */
	private void getIntentDataAndShowView() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (action
						.compareTo(ACTION_OPEN_FULL_SCREEN_XPLAYER_ACTIVITY) == 0) {
					if (intent.getStringExtra(PARAM_VIDEO_URL) != null) {
						Video_url = intent.getStringExtra(PARAM_VIDEO_URL);
						intent.removeExtra(PARAM_VIDEO_URL);
					}
					if (intent.getStringExtra(PARAM_VIDEO_NAME) != null) {
						Video_name = intent.getStringExtra(PARAM_VIDEO_NAME);
						if (Video_name != null && Video_name.length() > 0) {
							pageTitleViewTitle_tv.setText(Video_name);
						}
						intent.removeExtra(PARAM_VIDEO_NAME);
					}
				}
			}
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		// After 100 ms the orientation is pinned to the current side before open is called. On
		// success the view is unlocked and sensor landscape is restored; on failure the activity
		// finishes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setScreenOrientation(false);
				if (fullScreenVideoView.open(Video_url)) {
					lockStatusButton_iv.setSelected(false);
					title.setVisibility(View.VISIBLE);
					setScreenOrientation(true);
					fullScreenVideoView.setLock(false);
				} else {
					finish();
				}
			}
		}, 100);
	}

	private void showTitleAndLock() {
		// isShown is also false when an ancestor is hidden; the checks skip setVisibility calls
		// that would change nothing.
		if (!fl_control.isShown()) {
			fl_control.setVisibility(View.VISIBLE);
		}
	}

	private void hiddenTitleAndLock() {
		if (fl_control.isShown()) {
			// INVISIBLE keeps the overlay's layout space, so the video view does not reflow.
			fl_control.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		Log.info("onResume");
		super.onResume();
		// Playback pause and resume follow the activity through the view's onResume and onPause.
		fullScreenVideoView.onResume();
	}

	@Override
	public void onPause() {
		Log.info("onPause");
		super.onPause();
		fullScreenVideoView.onPause();
	}

	@Override
	protected void onStop() {
		Log.info("onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// Also when the system destroys the page without finish(); stop() again after finish() does nothing.
		if (fullScreenVideoView != null) {
			fullScreenVideoView.stop();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		Log.info("finish");
		// The window is checked for null before its keep-awake flag is cleared.
		if (getWindow() != null) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Clearing the fields means any state saved after finish holds nulls.
		Video_url = null;
		Video_name = null;
		if (fullScreenVideoView != null) {
			fullScreenVideoView.stop();
		}
		// Uses the same fade animations as on entry, so leaving matches opening.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		super.finish();
	}
}
