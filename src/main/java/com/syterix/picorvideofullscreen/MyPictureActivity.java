/*
 * Shows one picture full screen, taking its skin, URL, file path and title from Intent extras, or
 * from the saved-instance Bundle after recreation. onCreate wires a PictureView callback whose
 * back action calls finish(), restores saved fields, then reads the Intent and passes all four
 * values to PictureView.setData. The extra keys are string literals, reused as-is for the saved
 * Bundle. The view is torn down only in finish(), which also clears the keep-screen-on flag.
 */
package com.syterix.picorvideofullscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.picorvideofullscreen.view.PictureView;

public class MyPictureActivity extends Activity {
	private static Logger Log = Logger.getLogger(MyMediaPlayerActivity.class);

	/**
	 * The Intent action must equal this string exactly or no data is read and setData is never
	 * called.
	 */
	public static final String ACTION_OPEN_FULL_SCREEN_MEDIA_PICTURE_ACTIVITY = "android.intent.action.com.syterix.picorvideofullscreen.MyPictureActivity";

	private PictureView picture_mypv = null;
	private String skin = null;
	private String pictureUrl = null;
	private String pictureFileStr = null;
	private String title = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.info("onCreate");
		Window myWindow = getWindow();
		// Flags are set before the layout is inflated so the picture starts full screen with the
		// screen kept on.
		myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		myWindow.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lfspv_picture_activity);
		picture_mypv = (PictureView) findViewById(R.id.lfspv_picture_mypv);
		picture_mypv.setPictureViewCallBack(new PictureView.PictureViewCallBack() {

			@Override
			public void back() {
				finish();
			}

			@Override
			public void barsVisibility(boolean visibility) {
			}
		});

		// Restored values serve as fallbacks; any matching extra still on the Intent replaces them
		// in getIntentDataAndShowView.
		if (savedInstanceState != null) {
			skin = savedInstanceState.getString("param_skin");
			pictureUrl = savedInstanceState.getString("param_picture_url");
			pictureFileStr = savedInstanceState.getString("param_picture_file");
			title = savedInstanceState.getString("param_title");
		}
		getIntentDataAndShowView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the Intent extra keys, so one set of names covers both sources.
		outState.putString("param_skin", skin);
		outState.putString("param_picture_url", pictureUrl);
		outState.putString("param_picture_file", pictureFileStr);
		outState.putString("param_title", title);
	}

	private void getIntentDataAndShowView() {
		try {
			Intent intent = getIntent();
			if (intent == null)
				return;
			String action = intent.getAction();
			if (TextUtils.isEmpty(action))
				return;
			if (action.compareTo(MyPictureActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PICTURE_ACTIVITY) != 0)
				return;
			// Null string extras are skipped, and each read extra is removed so a later read of
			// this Intent keeps the current field values.
			if (intent.hasExtra("param_skin") && intent.getStringExtra("param_skin") != null) {
				skin = intent.getStringExtra("param_skin");
				intent.removeExtra("param_skin");
			}
			if (intent.hasExtra("param_picture_url") && intent.getStringExtra("param_picture_url") != null) {
				pictureUrl = intent.getStringExtra("param_picture_url");
				intent.removeExtra("param_picture_url");
			}
			if (intent.hasExtra("param_picture_file") && intent.getStringExtra("param_picture_file") != null) {
				pictureFileStr = intent.getStringExtra("param_picture_file");
				intent.removeExtra("param_picture_file");
			}
			if (intent.hasExtra("param_title") && intent.getStringExtra("param_title") != null) {
				title = intent.getStringExtra("param_title");
				intent.removeExtra("param_title");
			}

			// Both a URL and a file path can be passed; the view receives both, including either
			// one as null.
			picture_mypv.setData(skin, pictureUrl, pictureFileStr, title);
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	@Override
	public void onBackPressed() {
		Log.info("onBackPressed");
		// Back always closes the screen here, with no locked state to check.
		finish();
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
	}

	@Override
	protected void onStop() {
		Log.info("onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		super.onDestroy();
	}

	@Override
	public void finish() {
		Log.info("finish");
		Window myWindow = getWindow();
		myWindow.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// The view is destroyed here and not in onDestroy, so leaving through finish() is what
		// releases it.
		if (picture_mypv != null)
			picture_mypv.destroy();
		super.finish();
	}
}
