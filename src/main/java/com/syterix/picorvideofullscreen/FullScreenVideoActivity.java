/*
 * Shows one video full screen: onCreate reads a URL from the launching intent's "bundle" extra,
 * passes it to the FullScreenVideoView in its layout, and closes the activity when that view
 * reports its back button. Playback is paused in onPause and stopped in onDestroy, and both
 * opening and closing use a fade transition.
 */
package com.syterix.picorvideofullscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

@SuppressLint("HandlerLeak")
public class FullScreenVideoActivity extends Activity {
	private static Logger Log =
			Logger.getLogger(FullScreenVideoActivity.class);
	
	private String Video_url = null;
	private FullScreenVideoView fullScreenVideoView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//透明动画 
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); 
		super.onCreate(savedInstanceState);
		Log.info("FullSreenPicOrVideoActivity onCreate");
		setContentView(R.layout.full_screen_video_activity);
		
		fullScreenVideoView = (FullScreenVideoView) findViewById(R.id.video_view);
		// Must run after findViewById, because it hands the URL to fullScreenVideoView.
		getIntentDataAndShowView();
		
		fullScreenVideoView.setOnBackListener(new FullScreenVideoView.OnBackListener() {
			@Override
			public void onBackPressed() {
				FullScreenVideoActivity.this.finish();
			}
		});
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	
	private void getIntentDataAndShowView(){
		try { 
			
			Intent intent = getIntent(); 
			Bundle bundle = null;
			if (intent != null) { 
				bundle = intent.getBundleExtra("bundle"); 
			}
			
			if(bundle!=null){
			    if(bundle.containsKey("Video_url")){
			    	Video_url=bundle.getString("Video_url");
			    }
			}
		}catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		// Runs even when no URL was found or reading the intent threw; showVideo does nothing for
		// a null or empty URL.
		fullScreenVideoView.showVideo(Video_url, FullScreenVideoActivity.this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.info("FullSreenPicOrVideoActivity onPause");
		fullScreenVideoView.pause();
	}

	@Override
	protected void onResume() {
		Log.info("FullSreenPicOrVideoActivity onResume");
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.info("FullSreenPicOrVideoActivity onDestroy");
		Video_url = null;
		fullScreenVideoView.stop();
	}
	@Override
	public void finish() {
		super.finish();
		// Set after super.finish() so that closing uses the fade rather than the default
		// transition.
		overridePendingTransition(android.R.anim.fade_in, 
	        	   android.R.anim.fade_out);  
	}
	
}
