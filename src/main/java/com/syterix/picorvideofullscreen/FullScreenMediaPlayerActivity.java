/*
 * Plays one media address full screen: the address and title come from the launching intent, and
 * playback is handed to FullScreenMediaPlayerView. onCreate wires the back, lock, touch, end and
 * error listeners, then getIntentDataAndShowView reads and removes the extras and starts playback
 * 100 ms later. The view's lock flag is the shared state: while it is locked, the back key and
 * taps only reveal the control overlay, and hiddenTitleAndLockHandler hides the overlay again
 * after 5 seconds. End of playback or an error finishes the page, and both finish and onDestroy
 * stop the view.
 */
package com.syterix.picorvideofullscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

/**
 * 媒体全屏播放
 *
 */
public class FullScreenMediaPlayerActivity extends Activity{
    
    private static Logger Log = Logger.getLogger(FullScreenMediaPlayerActivity.class);
    /**
     * ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY : 打开全屏播放页面的action.
     */
    public static String ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY = "android.intent.action.com.syterix.picorvideofullscreen.FullScreenMediaPlayerActivity";
	/**
	 * PARAM_VIDEO_URL : Video的地址.
	 */
    public static String PARAM_VIDEO_URL = "Video_url";
    /**
     * PARAM_VIDEO_NAME ： Video的名称.
     */
    public static String PARAM_VIDEO_NAME = "Video_name";
    
    private String Video_url = null;
	private String Video_name = null;
    
    private RelativeLayout fl_control = null;
    private ImageView ib_pt_back = null;
    private RelativeLayout title = null;
    private TextView pageTitleViewTitle_tv = null;
    private ImageView lockStatusButton_iv = null;
    private FullScreenMediaPlayerView fullScreenVideoView = null;
    
    /**
     * The delayed message hides the overlay only if the view is still locked when it fires, so
     * unlocking within the 5 seconds keeps the overlay on screen; returning false reports the
     * message as not consumed.
     */
    private MyRunLastHandler hiddenTitleAndLockHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(fullScreenVideoView.getLock()){
				hiddenTitleAndLock();
			}
			return false;
		}
	});
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.info("onCreate");
		// Keeps the display awake during playback; finish clears this flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);// 关闭activity的默认动画
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_media_player_activity);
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
				// Unlocking brings the title back and schedules nothing; locking hides the title
				// bar at once and schedules the whole control overlay to hide 5 seconds later.
				if (fullScreenVideoView.getLock()) {
					v.setSelected(false);
					title.setVisibility(View.VISIBLE);
					fullScreenVideoView.setLock(false);
				} else {
					v.setSelected(true);
					title.setVisibility(View.INVISIBLE);
					fullScreenVideoView.setLock(true);
					hiddenTitleAndLockHandler.sendEmptyMessageDelayed(0, 5000);
				}
			}
		});
		fullScreenVideoView = (FullScreenMediaPlayerView) findViewById(R.id.video_view);
		fullScreenVideoView.setPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				int videoWidth = mp.getVideoWidth();
				int videoHeight = mp.getVideoHeight();
				Log.info("videoWidth = " + videoWidth + ";videoHeight =" + videoHeight + ";getRequestedOrientation = "
						+ getRequestedOrientation());
				// The page turns to match the video's shape, e.g. 720x1280 has width < height and
				// goes to sensor portrait, while 1920x1080 or a square frame goes to sensor
				// landscape; a size of zero, as with audio-only media, leaves the orientation as
				// it is.
				if (videoWidth > 0 && videoHeight > 0) {
					if (videoWidth < videoHeight) {
						// The orientation is only requested when it differs from the current
						// request, so an unchanged shape causes no extra call.
						if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						}
					} else {
						if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						}
					}
				}
				Log.info("getRequestedOrientation = " + getRequestedOrientation());
			}
		});
		fullScreenVideoView.setOnControlViewChangeListenning(new FullScreenMediaPlayerView.onControlViewChangeListenning() {
			@Override
			public void onShowListenning() {
				showTitleAndLock();
			}

			@Override
			public void onHiddenListenning() {
				hiddenTitleAndLock();
			}
		});
		fullScreenVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a finger-down while locked toggles the overlay, and a reveal re-arms the 5
				// second hide; returning false lets the view still receive the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (fullScreenVideoView.getLock()) {
						if (!fl_control.isShown()) {
							showTitleAndLock();
							hiddenTitleAndLockHandler.sendEmptyMessageDelayed(0, 5000);
						} else {
							hiddenTitleAndLock();
						}
					}
				}
				return false;
			}
		});
		fullScreenVideoView.setOnEofCallback(new FullScreenMediaPlayerView.OnEofCallbackListener() {
			@Override
			public void onEofCallback() {
				MyToast.show("節目播放結束！返回上一頁！", Toast.LENGTH_LONG);
				finish();
			}
		});
		fullScreenVideoView.setOnErrorCallback(new FullScreenMediaPlayerView.OnErrorCallbackListener() {
			@Override
			public void onErrorCallback(String info) {
				finish();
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
		// Kept here because getIntentDataAndShowView removed them from the intent, and onCreate
		// puts them back from this bundle.
		outState.putString(PARAM_VIDEO_URL, Video_url);
		outState.putString(PARAM_VIDEO_NAME, Video_name);
	}
    @Override
	public void onBackPressed() {
		Log.info("onBackPressed");
		// While locked, back does not leave the page; it reveals the overlay and re-arms the 5
		// second hide.
		if (!fullScreenVideoView.getLock()) {
			finish();
		} else {
			showTitleAndLock();
			hiddenTitleAndLockHandler.sendEmptyMessageDelayed(0, 5000);
		}
	}
    private void getIntentDataAndShowView() {
		try {
			Intent i = getIntent();
			if (i != null) {
				// Extras are used only with the page's own action; any exception while reading is
				// logged, and playback is still attempted with whatever Video_url holds, which may
				// be null.
				if (i.getAction().compareTo(ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY) == 0) {
					if (i.getStringExtra(PARAM_VIDEO_URL) != null) {
						Video_url = i.getStringExtra(PARAM_VIDEO_URL);
						// Removing the extra means a second read of the same intent finds nothing,
						// which is why onSaveInstanceState keeps a copy.
						i.removeExtra(PARAM_VIDEO_URL);
					}
					if (i.getStringExtra(PARAM_VIDEO_NAME) != null) {
						Video_name = i.getStringExtra(PARAM_VIDEO_NAME);
						if (Video_name != null && Video_name.length() > 0) {
							pageTitleViewTitle_tv.setText(Video_name);
						}
						i.removeExtra(PARAM_VIDEO_NAME);
					}
				}
			}
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		// After 100 ms playback starts and the page is reset to unlocked with the title shown,
		// whatever lock state existed before.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Log.info("Video_url=" + Video_url);
				fullScreenVideoView.play(Video_url);
				lockStatusButton_iv.setSelected(false);
				title.setVisibility(View.VISIBLE);
				fullScreenVideoView.setLock(false);
			}
		}, 100);
	}
    private void showTitleAndLock() {
        // The checks use isShown, so a change is made only when the overlay's on-screen state
        // actually differs.
        if (!fl_control.isShown()) {
        	fl_control.setVisibility(View.VISIBLE);
        }
    }

    private void hiddenTitleAndLock() {
        if (fl_control.isShown()) {
        	fl_control.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
	protected void onResume() {
		Log.info("onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.info("onPause");
		super.onPause();
		// Leaving the page only pauses playback; onResume here does not restart it.
		fullScreenVideoView.pause();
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
		fullScreenVideoView.stop();
		super.onDestroy();
	}
	
    @Override
    public void finish() {
    	Log.info("finish");
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	// The fields are cleared, so a save of the instance state after this point stores nulls.
    	Video_url = null;
    	Video_name = null;
	    fullScreenVideoView.stop();
    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);// 关闭activity的默认动画
    	super.finish();
    }
    
}
