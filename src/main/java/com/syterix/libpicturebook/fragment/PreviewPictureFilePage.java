/*
 * A full-screen fragment shows a homework's pictures one per page in a swipeable pager, with a
 * page counter and a back button, and plays each page's top voice clip when that page becomes
 * current. On view creation it reads the start index, the homework and an optional voice start
 * value from the current page's JSON parameters. It then moves the homework's picture files into
 * its own list, forces fullscreen landscape, and builds the pager and adapter over that list. The
 * shared AudioPlayer calls back into this fragment to start the adapter's voice animation once
 * audio is prepared and to stop it on finish or error.
 */
package com.syterix.libpicturebook.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.adapter.FullScreenPlayImageViewPagerAdapter;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mydatatopicwork.pictruebook.PictureFile;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.audio.IPlayCallBack;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class PreviewPictureFilePage extends MyFragment {
	static private Logger Log = Logger.getLogger(PreviewPictureFilePage.class);
	
	/**
	 * Keys read from the current page's parameter JSON in onCreateView; a key that is missing or
	 * null leaves the matching field at its default.
	 */
	public static String PARAM_PLAY_INDEX = "play_index";
	public static String PARAM_PLAY_HOMEWORK = "play_homework";
	public static String PARAM_PROBLEM_VOICE_NPT = "param_problem_voice_npt";
	
	MyViewPager pictureBook_vp_play_image = null;
	
	private int index = 0;
	private SingleActivityPageManager manager = null;
	private Context mContext = null;
	
	private Homework homeWork = null;
	private ImageView previewPictureFilePageBackButton_iv = null;
	private TextView previewPictureFilePageNumberTip_tv;
	private ArrayList<PictureFile> pictureFileData = new ArrayList<PictureFile>();
	FullScreenPlayImageViewPagerAdapter fullScreenPlayImageViewPagerAdapter = null;
	
	
	/**
	 * -1 means no pending start value. A value of 0 or more replaces the 0 passed to playTopVoice
	 * for the first clip played, and is then reset to -1 so later pages start from 0.
	 */
	private int paramProblemVoiceNpt = -1;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.info("onCreate");
		super.onCreateView(inflater, container, savedInstanceState);
		// The container must be non-null here, since its context is used for audio, the adapter
		// and DisplayUtil.
		mContext = container.getContext();
		// AudioPlayer is static and shared, so registering this callback takes over its events
		// until onDestroy clears it.
		AudioPlayer.setContext(mContext);
		AudioPlayer.setUserCallbackFunc(iPlayCallBack);
		manager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
		// Without a manager, setData is skipped and the list stays empty, so the counter shows
		// "1/0" for the default index 0.
		if (manager != null) {
			SingleActivityPage sap = manager.getCurrentPageLink();
			if (sap != null) {
				JSONObject param = sap.getPageParameter();
				// Any failure, such as the homework value not being a Homework, is logged, and
				// fields already read keep their values.
				try {
					if (param.has(PARAM_PLAY_INDEX)
							&& !param.isNull(PARAM_PLAY_INDEX)) {
						index = param.getInt(PARAM_PLAY_INDEX);
					}
					if (param.has(PARAM_PLAY_HOMEWORK)
							&& !param.isNull(PARAM_PLAY_HOMEWORK)) {
						homeWork = (Homework) param.get(PARAM_PLAY_HOMEWORK);
					}
					if (param.has(PARAM_PROBLEM_VOICE_NPT)
							&& !param.isNull(PARAM_PROBLEM_VOICE_NPT)) {
						paramProblemVoiceNpt = param.getInt(PARAM_PROBLEM_VOICE_NPT);
					}
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			
			// Must run after the parameters are parsed, because it reads homeWork.
			setData();
		}

		View contentView = inflater.inflate(R.layout.full_screen_play_image,
				container, false);

		changeScreenOrientation();

		previewPictureFilePageBackButton_iv = (ImageView) contentView
				.findViewById(R.id.previewPictureFilePageBackButton_iv);
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) previewPictureFilePageBackButton_iv
				.getLayoutParams();
		flp.width = (int) DisplayUtil.widthpx2px(96.0f);
		flp.height = (int) DisplayUtil.heightpx2px(96.0f);
		previewPictureFilePageBackButton_iv.setLayoutParams(flp);
		previewPictureFilePageBackButton_iv
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});

		previewPictureFilePageNumberTip_tv = (TextView) contentView
				.findViewById(R.id.previewPictureFilePageNumberTip_tv);
		previewPictureFilePageNumberTip_tv.setTextSize(DisplayUtil.px2sp(20.0f));
		// The counter is one-based: index 2 in a list of 5 shows "3/5".
		previewPictureFilePageNumberTip_tv
				.setText(String.valueOf(index + 1) + "/"
						+ pictureFileData.size());
		pictureBook_vp_play_image = (MyViewPager) contentView
				.findViewById(R.id.pictureBook_vp_play_image);

		pictureBook_vp_play_image
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						Log.info("onPageSelected arg0=" + arg0);
						
						// Audio and animation of the page being left are stopped before the new
						// page plays.
						AudioPlayer.stop();
						if(fullScreenPlayImageViewPagerAdapter != null) {
							fullScreenPlayImageViewPagerAdapter.stopTopVoiceAnimation();
						}
						
						index = arg0;
						previewPictureFilePageNumberTip_tv
								.setText(String.valueOf(index + 1) + "/"
										+ pictureFileData.size());
						// With a pending start value, playback waits 200 ms for the item view. If
						// getMyItemView still returns null, nothing plays and the value stays
						// pending for the next selection.
						if(paramProblemVoiceNpt >= 0) {
							new Handler().postDelayed(new Runnable(){ 
								@Override
								public void run() {
									FullScreenPlayImageViewPagerAdapter.MyItemView myItemView = fullScreenPlayImageViewPagerAdapter.getMyItemView(index);
									if(myItemView != null) {
										fullScreenPlayImageViewPagerAdapter.playTopVoice(myItemView, paramProblemVoiceNpt);
										paramProblemVoiceNpt = -1;
									}
								}
							}, 200);
						} else {
							// Without a pending value, the new page plays at once from 0, and only
							// if its item view already exists.
							FullScreenPlayImageViewPagerAdapter.MyItemView myItemView = fullScreenPlayImageViewPagerAdapter.getMyItemView(index);
							if(myItemView != null) {
								fullScreenPlayImageViewPagerAdapter.playTopVoice(myItemView, 0);
							}
						}
						
					}
					
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						
					}
	
					@Override
					public void onPageScrollStateChanged(int arg0) {
						
					}
				});
		fullScreenPlayImageViewPagerAdapter = new FullScreenPlayImageViewPagerAdapter(mContext,
				pictureFileData);
		pictureBook_vp_play_image
				.setAdapter(fullScreenPlayImageViewPagerAdapter);
		// For index 0 the pager is already on that item, so no selection event fires. The branch
		// below schedules the first clip by hand, while any other index plays through
		// onPageSelected.
		pictureBook_vp_play_image.setCurrentItem(index);
		if (index == 0) {
			new Handler().postDelayed(new Runnable(){ 
				@Override
				public void run() {
					FullScreenPlayImageViewPagerAdapter.MyItemView myItemView = fullScreenPlayImageViewPagerAdapter.getMyItemView(index);
					if(myItemView != null) {
						if(paramProblemVoiceNpt >= 0) {
							fullScreenPlayImageViewPagerAdapter.playTopVoice(myItemView, paramProblemVoiceNpt);
						} else {
							fullScreenPlayImageViewPagerAdapter.playTopVoice(myItemView, 0);
						}
						// The reset happens only once a view was found and played, so the pending
						// value survives a missed attempt.
						paramProblemVoiceNpt = -1;
					}
				}
			}, 200);
		}
		return contentView;
	}

	/**
	 * The homework's list is cleared after copying, so a second call on the same homework would
	 * leave pictureFileData empty.
	 */
	private void setData() {
		pictureFileData.clear();
		if (homeWork != null && homeWork.list != null) {
			ArrayList files = homeWork.list.getList();
			if (files != null && files.size() > 0) {
				for (int i = 0; i < files.size(); i++) {
					pictureFileData.add((PictureFile) files.get(i));
				}
				files.clear();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void changeScreenOrientation() {
		Log.info("changeScreenOrientation");
		new DisplayUtil(mContext, 1280, 720);
		Activity activity = this.getActivity();
		if (activity != null) {
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Configuration config = getResources().getConfiguration();
			// Only portrait is switched to landscape; any other orientation is left as it is.
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	/**
	 * Navigation is delegated to the page manager; the call does nothing when no manager was
	 * found.
	 */
	public void back() {
		if (manager != null) {
			manager.back();
		}
	}

	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.info("onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		Log.info("onPause");
		// A loading layout still showing when the page pauses is hidden here.
		if (InitLibPictureBook.mainInterface != null
				&& InitLibPictureBook.mainInterface
						.isShowRotatingLoadingLayout()) {
			InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// The callback is removed before stopping, so later player events no longer reach this
		// fragment's adapter.
		AudioPlayer.setUserCallbackFunc(null);
		AudioPlayer.stop();
		pictureFileData.clear();
		super.onDestroy();
	}
	
	/**
	 * 音频播放回调
	 */
	private IPlayCallBack iPlayCallBack = new IPlayCallBack() {
		@Override
		public void playPrepared(MediaPlayer mp) {
			Log.debug("playPrepared");
			// The voice animation starts only when play() reports success.
			if(AudioPlayer.play()) {
				if(fullScreenPlayImageViewPagerAdapter != null) {
					fullScreenPlayImageViewPagerAdapter.startTopVoiceAnimation();
				}
			}
		}

		@Override
		public void playFinish(MediaPlayer mp) {
			Log.debug("playFinish");
			// Finish and error are handled the same way: the audio stops and the animation ends.
			AudioPlayer.stop();
			if(fullScreenPlayImageViewPagerAdapter != null) {
				fullScreenPlayImageViewPagerAdapter.stopTopVoiceAnimation();
			}
		}
		
		@Override
		public void playError(MediaPlayer mp, int what, int extra, String IdMd5) {
			Log.debug("playError");
			AudioPlayer.stop();
			if(fullScreenPlayImageViewPagerAdapter != null) {
				fullScreenPlayImageViewPagerAdapter.stopTopVoiceAnimation();
			}
		}
	};
}
