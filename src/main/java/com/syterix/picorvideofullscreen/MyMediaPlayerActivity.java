/*
 * Plays one video full screen from parameters passed as Intent extras, and restores the same
 * fields from the saved-instance Bundle when the activity is recreated. onCreate sets window
 * flags, wires a PlayerView callback, restores saved fields, then reads the Intent and passes
 * everything to PlayerView.setData in a single call. When playback ends or fails, the callback
 * closes look-back videos. For live videos it reopens the player through a throttle shared by
 * retryTime and retryPlayerOpenHandler, until eTime has passed. finish() is the normal teardown
 * path.
 */
package com.syterix.picorvideofullscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.MyMediaPlayer;
import com.syterix.picorvideofullscreen.view.PlayerView;

public class MyMediaPlayerActivity extends Activity {
	private static Logger Log = Logger.getLogger(MyMediaPlayerActivity.class);

	/**
	 * getIntentDataAndShowView ignores any Intent whose action is not exactly this string, so
	 * callers must set it as the action.
	 */
	public static final String ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY = "android.intent.action.com.syterix.picorvideofullscreen.MyMediaPlayerActivity";

	/**
	 * These keys name both the incoming Intent extras and the entries written to the
	 * saved-instance Bundle.
	 */
	public static final String PARAM_SKIN = "param_skin";
	public static final String PARAM_VIDEO_TYPE = "param_video_type";
	public static final String PARAM_PLAY_URL = "param_play_url";
	public static final String PARAM_SEEK_NPT = "param_seek_npt";
	public static final String PARAM_B_TIME = "param_b_time";
	public static final String PARAM_E_TIME = "param_e_time";
	public static final String PARAM_IS_PLAY = "param_is_play";
	public static final String PARAM_DEF_RESID = "param_def_resid";
	public static final String PARAM_TITLE = "param_title";
	public static final String PARAM_IS_COMPLETION_BACK = "param_is_completion_back";

	private PlayerView lfspv_player_pv = null;
	private String skin = null;
	private String videoType = null;
	private String playUrl = null;
	/**
	 * The -1 defaults reach setData unchanged when no extra or saved value supplies them; an eTime
	 * of -1 fails the eTime > 0 test, so a live video is never treated as ended.
	 */
	private int seekNpt = -1;
	private long bTime = -1;
	private long eTime = -1;
	private boolean isPlay = false;
	private int defResId = -1;
	private String title = null;
	/**
	 * Wall-clock time in milliseconds of the last player reopen, or 0 before any reopen; the
	 * handler, onCompletion and onError all read and update it.
	 */
	private long retryTime = 0;
	/**
	 * Only consulted for look-back videos: when false, reaching the end shows the toast but leaves
	 * the screen open.
	 */
	private boolean isCompletionBack = true;
	// Reopens the player at most once every 5 seconds; otherwise checks again in 1 second.
	private MyRunLastHandler retryPlayerOpenHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("retryPlayerOpenHandler");
			retryPlayerOpenHandler.cancel();
			long now = System.currentTimeMillis();
			// Example: reopen at t=0 sets retryTime to 0. An error at t=2000 ms schedules a check;
			// the checks at 3000, 4000 and 5000 fail the strict > 5000 test, and the one near 6000
			// reopens.
			if (retryTime == 0 || (retryTime > 0 && now - retryTime > 5000)) {
				retryTime = now;
				lfspv_player_pv.playerOpen(false);
			} else {
				retryPlayerOpenHandler.sendEmptyMessageDelayed(0, 1000);
			}

			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.info("onCreate");
		Window myWindow = getWindow();
		// Window flags are applied before setContentView so the layout is first laid out full
		// screen and the screen stays on during playback.
		myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		myWindow.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lfspv_player_activity);
		lfspv_player_pv = (PlayerView) findViewById(R.id.lfspv_player_pv);
		lfspv_player_pv.setPlayViewCallBack(new PlayerView.PlayViewCallBack() {
			@Override
			public void back() {
				finish();
			}

			@Override
			public void videoVolumeBarsVisibility(boolean visibility) {
			}

			@Override
			public void onPauseResponse(MyMediaPlayer myMediaPlayer, boolean success, int code) {
				// Only failures are reported; a successful pause response is ignored.
				if (!success)
					MyToast.show("Warning:" + code + " 操作异常", Toast.LENGTH_LONG);
			}

			@Override
			public void onPlayResponse(MyMediaPlayer myMediaPlayer, boolean success, int code) {
			}

			@Override
			public void onPrepared(MyMediaPlayer myMediaPlayer) {
			}

			@Override
			public void onCompletion(MyMediaPlayer myMediaPlayer) {
				if (!TextUtils.isEmpty(videoType)) {
					// compareTo(...) == 0 is an exact string match, so any other videoType, or a
					// null or empty one, makes completion do nothing.
					if (videoType.compareTo("video_type_look_back") == 0) {
						MyToast.show("已播放至尾！", Toast.LENGTH_LONG);
						if (isCompletionBack) {
							finish();
						}
					} else if (videoType.compareTo("video_type_live") == 0) {
						long now = System.currentTimeMillis();
						// The lesson counts as over only if eTime is positive and not in the
						// future; otherwise the stream is assumed to have dropped and is reopened.
						if (eTime > 0 && eTime <= now) {
							MyToast.show("课时结束！", Toast.LENGTH_LONG);
							finish();
						} else {
							// Same throttle as the handler: reopen now if 5 seconds have passed
							// since the last reopen, else recheck in 1 second.
							retryPlayerOpenHandler.cancel();
							if (retryTime == 0 || (retryTime > 0 && now - retryTime > 5000)) {
								retryTime = now;
								lfspv_player_pv.playerOpen(false);
							} else {
								retryPlayerOpenHandler.sendEmptyMessageDelayed(0, 1000);
							}
						}
					}
				}
			}

			@Override
			public boolean onInfo(MyMediaPlayer myMediaPlayer, int what, String extra) {
				return false;
			}

			@Override
			public void onError(MyMediaPlayer myMediaPlayer, int what, String msg) {
				// Both the error code and the exact message text must match for this branch; it
				// closes the screen whatever the video type.
				if (what == -11111 && !TextUtils.isEmpty(msg) && msg.compareTo("设置影片资源失败。") == 0) {
					MyToast.show(msg, Toast.LENGTH_LONG);
					finish();
				} else if (!TextUtils.isEmpty(videoType)) {
					if (videoType.compareTo("video_type_look_back") == 0) {
						// Any other error on a look-back video closes the screen after showing the
						// error code.
						MyToast.show("5225:" + what + "\n网络繁忙，请稍后再试！", Toast.LENGTH_LONG);
						finish();
					} else if (videoType.compareTo("video_type_live") == 0) {
						long now = System.currentTimeMillis();
						if (eTime > 0 && eTime <= now) {
							MyToast.show("5225:" + what + "\n网络繁忙，请稍后再试！", Toast.LENGTH_LONG);
							finish();
						} else {
							// A live stream that errors before its end time is retried through the
							// same 5-second throttle used on completion.
							retryPlayerOpenHandler.cancel();
							if (retryTime == 0 || (retryTime > 0 && now - retryTime > 5000)) {
								retryTime = now;
								lfspv_player_pv.playerOpen(false);
							} else {
								retryPlayerOpenHandler.sendEmptyMessageDelayed(0, 1000);
							}
						}
					}
				}
			}

		});

		// Saved values are loaded first, so extras still present on the Intent override them, and
		// absent extras leave them in place.
		if (savedInstanceState != null) {
			skin = savedInstanceState.getString(PARAM_SKIN);
			videoType = savedInstanceState.getString(PARAM_VIDEO_TYPE);
			playUrl = savedInstanceState.getString(PARAM_PLAY_URL);
			seekNpt = savedInstanceState.getInt(PARAM_SEEK_NPT, -1);
			bTime = savedInstanceState.getLong(PARAM_B_TIME, -1);
			eTime = savedInstanceState.getLong(PARAM_E_TIME, -1);
			isPlay = savedInstanceState.getBoolean(PARAM_IS_PLAY, false);
			defResId = savedInstanceState.getInt(PARAM_DEF_RESID, -1);
			title = savedInstanceState.getString(PARAM_TITLE);
			isCompletionBack = savedInstanceState.getBoolean(PARAM_IS_COMPLETION_BACK, true);
		}
		getIntentDataAndShowView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PARAM_SKIN, skin);
		outState.putString(PARAM_VIDEO_TYPE, videoType);
		outState.putString(PARAM_PLAY_URL, playUrl);
		outState.putInt(PARAM_SEEK_NPT, seekNpt);
		outState.putLong(PARAM_B_TIME, bTime);
		outState.putLong(PARAM_E_TIME, eTime);
		outState.putBoolean(PARAM_IS_PLAY, isPlay);
		outState.putInt(PARAM_DEF_RESID, defResId);
		outState.putString(PARAM_TITLE, title);
		outState.putBoolean(PARAM_IS_COMPLETION_BACK, isCompletionBack);
	}

	/**
	 * Reads the extras into fields and hands them to the view; any exception is logged and
	 * swallowed, which can leave the view without data.
	 */
	private void getIntentDataAndShowView() {
		try {
			Intent intent = getIntent();
			if (intent == null)
				return;
			String action = intent.getAction();
			if (TextUtils.isEmpty(action))
				return;
			if (action.compareTo(MyMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY) != 0)
				return;
			// A string extra that is present but null is skipped, so the field keeps its restored
			// or default value.
			if (intent.hasExtra(PARAM_SKIN) && intent.getStringExtra(PARAM_SKIN) != null) {
				skin = intent.getStringExtra(PARAM_SKIN);
				// Each extra is removed after reading, so a later read of this same Intent object
				// falls back to the values already held in the fields.
				intent.removeExtra(PARAM_SKIN);
			}
			if (intent.hasExtra(PARAM_VIDEO_TYPE) && intent.getStringExtra(PARAM_VIDEO_TYPE) != null) {
				videoType = intent.getStringExtra(PARAM_VIDEO_TYPE);
				intent.removeExtra(PARAM_VIDEO_TYPE);
			}
			if (intent.hasExtra(PARAM_PLAY_URL) && intent.getStringExtra(PARAM_PLAY_URL) != null) {
				playUrl = intent.getStringExtra(PARAM_PLAY_URL);
				intent.removeExtra(PARAM_PLAY_URL);
			}
			if (intent.hasExtra(PARAM_SEEK_NPT)) {
				seekNpt = intent.getIntExtra(PARAM_SEEK_NPT, -1);
				intent.removeExtra(PARAM_SEEK_NPT);
			}
			if (intent.hasExtra(PARAM_B_TIME)) {
				bTime = intent.getLongExtra(PARAM_B_TIME, -1);
				intent.removeExtra(PARAM_B_TIME);
			}
			if (intent.hasExtra(PARAM_E_TIME)) {
				eTime = intent.getLongExtra(PARAM_E_TIME, -1);
				intent.removeExtra(PARAM_E_TIME);
			}
			if (intent.hasExtra(PARAM_IS_PLAY)) {
				isPlay = intent.getBooleanExtra(PARAM_IS_PLAY, false);
				intent.removeExtra(PARAM_IS_PLAY);
			}
			if (intent.hasExtra(PARAM_DEF_RESID)) {
				defResId = intent.getIntExtra(PARAM_DEF_RESID, -1);
				intent.removeExtra(PARAM_DEF_RESID);
			}
			if (intent.hasExtra(PARAM_TITLE) && intent.getStringExtra(PARAM_TITLE) != null) {
				title = intent.getStringExtra(PARAM_TITLE);
				intent.removeExtra(PARAM_TITLE);
			}
			if (intent.hasExtra(PARAM_IS_COMPLETION_BACK)) {
				isCompletionBack = intent.getBooleanExtra(PARAM_IS_COMPLETION_BACK, true);
				intent.removeExtra(PARAM_IS_COMPLETION_BACK);
			}

			// The window size is fixed to the full-screen mode here and again on every
			// configuration change.
			lfspv_player_pv.setData(skin, "player_window_size_full_screen", videoType, playUrl, seekNpt, bTime, eTime, isPlay,
					defResId, title);
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.info("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// Reapplies full-screen sizing when the activity handles a configuration change itself
		// instead of being recreated.
		if (lfspv_player_pv != null)
			lfspv_player_pv.changeWindowSize("player_window_size_full_screen");
	}

	@Override
	public void onBackPressed() {
		Log.info("onBackPressed");
		// While the controls are locked, Back only brings the bars back; a second Back after
		// unlocking closes the screen.
		if (lfspv_player_pv.isLock())
			lfspv_player_pv.showBars();
		else
			finish();
	}

	@Override
	protected void onResume() {
		Log.info("onResume");
		// The player is resumed and paused together with the activity, so leaving the screen halts
		// playback.
		if (lfspv_player_pv != null)
			lfspv_player_pv.playerResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.info("onPause");
		if (lfspv_player_pv != null)
			lfspv_player_pv.playerPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.info("onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// finish() has already destroyed the view; destroying it twice unregisters its receiver twice.
		if (!isFinishing()) {
			// Cancelling first keeps a pending retry from calling playerOpen on a destroyed view.
			retryPlayerOpenHandler.cancel();
			if (lfspv_player_pv != null)
				lfspv_player_pv.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		Log.info("finish");
		Window myWindow = getWindow();
		myWindow.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// A queued retry is cancelled before the view is destroyed, so no reopen can fire after
		// finish.
		retryPlayerOpenHandler.cancel();
		if (lfspv_player_pv != null)
			lfspv_player_pv.destroy();
		super.finish();
	}
}
