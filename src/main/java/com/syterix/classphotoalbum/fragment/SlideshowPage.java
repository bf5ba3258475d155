/*
 * Plays a slideshow of photos, voice clips and videos in a ViewPager and advances it on its own.
 * The photo list comes from the current page's "photos" parameter. Each page selection stops any
 * audio and any video running on the neighbouring pages and cancels a pending advance. It then
 * starts the page's video, plays its voice clip, or schedules an advance. Message 0 on
 * mToNextHandler is the single advance token. The media callbacks post it so that each page stays
 * up for at least DELAYED_TIME. onStop and onDestroyView remove it.
 */
package com.syterix.classphotoalbum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.syterix.classphotoalbum.InitLibClassPhoto;
import com.syterix.classphotoalbum.R;
import com.syterix.classphotoalbum.adapter.SlideshowViewPagerAdapter;
import com.syterix.classphotoalbum.adapter.SlideshowViewPagerAdapter.MyItemView;
import com.syterix.dataclassphotoalbum.photo;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.audio.IPlayCallBack;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.MyMediaPlayer;
import com.syterix.mymediaplayer.VideoCallBackListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class SlideshowPage extends MyFragment {
	private static Logger Log = Logger.getLogger(SlideshowPage.class);
	private SingleActivityPageManager manager = null;
	private ViewPager slideshowPageViewpager;
	private ImageView slideshowPageBack;
	private Context mContext;
	private SlideshowViewPagerAdapter adapter;
	/**
	 * Minimum time, in milliseconds, that a page stays before the automatic advance.
	 */
	public static final long DELAYED_TIME=5000;
	/**
	 * Stays null if the parameter is missing or fails to cast; it is passed to the adapter as is.
	 */
	private ArrayList<photo> photos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = container.getContext();
		View view = inflater.inflate(R.layout.slideshow_page_layout,
				container, false);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		Log.info(">>>>>>onResume");

		super.onResume();
		// Added on every resume; this class never clears it.
		InitLibClassPhoto.mainInterface.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void initView(View view) {
		
		new DisplayUtil(view.getContext(), 720, 1280);
		Log.info(">>>>>>>>>>>initView");
		Activity thisActivity = getActivity();
		if (null != thisActivity) {
			if (thisActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				thisActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibClassPhoto.activityName);
		if (null != manager) {
			SingleActivityPage spLink = manager.getCurrentPageLink();
			if (null != spLink) {
				JSONObject pageParameter = spLink.getPageParameter();
				if (null != pageParameter) {
					try {
						// A key mapped to JSONObject.NULL is skipped, and a failed cast is caught
						// and logged.
						if (pageParameter.has("photos") && (!(pageParameter.isNull("photos")))) {
							this.photos = (ArrayList<photo>) pageParameter.get("photos");
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		slideshowPageViewpager = (ViewPager) view
				.findViewById(R.id.slideshow_page_viewpager);
		slideshowPageBack = (ImageView) view
				.findViewById(R.id.slideshow_page_back);
		slideshowPageBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if ((null != manager)) {
					manager.back();
				}
			}
		});  
		this.adapter = new SlideshowViewPagerAdapter(this.photos, view.getContext());
		this.slideshowPageViewpager.setAdapter(adapter);
		this.slideshowPageViewpager.setOffscreenPageLimit(0); 
		this.slideshowPageViewpager.addOnPageChangeListener(onPageChangeListener);
		// ViewPager does not report its first page as selected, so this is done by hand. The page
		// views exist only after the pager's first layout, so until then it waits a frame.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Reposts itself every 16 ms until the view tagged 0 exists. With an empty adapter
				// it stops without selecting anything.
				if(adapter.getCount()>0 && slideshowPageViewpager.findViewWithTag(0) == null){
					slideshowPageViewpager.postDelayed(this, 16);
				}else if(adapter.getCount()>0){
					onPageChangeListener.onPageSelected(0);
				}
			}
		});
	}
	
	OnPageChangeListener onPageChangeListener=new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			
				// True on the last page, for example current item 4 of 5; no further advance
				// follows.
				if (slideshowPageViewpager.getCurrentItem() + 1 >= adapter
						.getCount()) {
					MyToast.show("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u9875\u5566\uff01", Toast.LENGTH_LONG);
				} 

				// Stops a voice clip left playing from the previous page.
				AudioPlayer.stop();

				// Item views are looked up by their position tag. The pages on either side of the
				// new one are checked for a running video.
				MyItemView myitemView = (MyItemView) slideshowPageViewpager
						.findViewWithTag(position - 1); 

				if (myitemView != null
						&& myitemView.sildeshowPageVideo.getState() == MyMediaPlayer.STATE_PLAY) {
					myitemView.sildeshowPageVideo.stop();
				}

				myitemView = (MyItemView) slideshowPageViewpager
						.findViewWithTag(position + 1);

				if (myitemView != null
						&& myitemView.sildeshowPageVideo.getState() == MyMediaPlayer.STATE_PLAY) {
					myitemView.sildeshowPageVideo.stop();
				}

				// Cancels the old page's timer so that only the new page's media or timer decides
				// the next advance.
				mToNextHandler.removeMessages(0);

				myitemView = (MyItemView) slideshowPageViewpager
						.findViewWithTag(position);

				Log.info(">>>>>>>>onPageSelected ");

				// The video does not play yet; videoCallBackListener.onPrepared starts it from 0,
				// and its completion schedules the advance.
				if (myitemView.isVideo) {
					myitemView.sildeshowPageVideo
							.setDataSource(myitemView.vedio_url);
					myitemView.sildeshowPageVideo
							.setCallBackListener(videoCallBackListener);
					Log.info(">>>>>>>>onPageSelected isVideo"
							+ myitemView.sildeshowPageVideo.getState());
				} else if (!TextUtils.isEmpty(myitemView.voice_url)) {
					// A final copy is needed so the click listener can reach this page's view.
					final MyItemView voiceItemView = myitemView;
					// The button toggles playback. If the player is past idle, it stops the clip
					// and schedules an advance; otherwise it restarts the clip and shows the
					// pressed icon.
					myitemView.slideshowPageAudio
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									mToNextHandler.removeMessages(0);
									if (AudioPlayer.mediaPlayerStatus > AudioPlayer.STATUS_IDLE) {
										AudioPlayer.stop();

										mToNextHandler.sendEmptyMessageDelayed(
												0, DELAYED_TIME);
										voiceItemView.slideshowPageAudio
												.setImageResource(R.drawable.lcpa_cphp_vp_bottom_voice_btn);
									} else {
										AudioPlayer.setDataSource(
												voiceItemView.voice_url, false);
										voiceItemView.slideshowPageAudio
												.setImageResource(R.drawable.lcpa_cphp_vp_bottom_voice_btn_p);
									}

								}
							});
					// The clip starts at once. playCallBack then starts it when prepared and
					// schedules the advance when it finishes.
					AudioPlayer.setDataSource(myitemView.voice_url, false);
					AudioPlayer.setUserCallbackFunc(playCallBack);
					myitemView.slideshowPageAudio
							.setImageResource(R.drawable.lcpa_cphp_vp_bottom_voice_btn_p);
					Log.info(">>>>>>>>onPageSelected voice_url");
				} else {
					// A plain photo advances after DELAYED_TIME.
					mToNextHandler.sendEmptyMessageDelayed(0, DELAYED_TIME);	
				}
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
			
		}
		
		@Override
		public void onPageScrollStateChanged(int pageScrollState) {
			Log.info(">>>>>>>>onPageScrollStateChanged");
		}
	};
	
	IPlayCallBack playCallBack=new IPlayCallBack() {
		
		@Override
		public void playPrepared(MediaPlayer mp) {
			Log.info(">>>>>>>>playPrepared");
			mp.start();
			if (slideshowPageViewpager
					.findViewWithTag(slideshowPageViewpager.getCurrentItem()) != null) {
				((MyItemView) slideshowPageViewpager
						.findViewWithTag(slideshowPageViewpager
								.getCurrentItem())).slideshowPageAudio
						.setImageResource(R.drawable.lcpa_cphp_vp_bottom_voice_btn_p);
			}
		}
		
		@Override
		public void playFinish(MediaPlayer mp) {
			Log.info(">>>>>>playFinish");
			// Tops the time on the page up to DELAYED_TIME. A 3000 ms clip waits another 2000 ms;
			// an 8000 ms clip advances at once.
			if (mp.getDuration() > DELAYED_TIME) {
				mToNextHandler.sendEmptyMessage(0);
			} else {
				mToNextHandler.sendEmptyMessageDelayed(0, DELAYED_TIME - mp.getDuration());
			}

			if (slideshowPageViewpager
					.findViewWithTag(slideshowPageViewpager.getCurrentItem()) != null) {
				((MyItemView) slideshowPageViewpager
						.findViewWithTag(slideshowPageViewpager
								.getCurrentItem())).slideshowPageAudio
						.setImageResource(R.drawable.lcpa_cphp_vp_bottom_voice_btn);
			}
		}
		
		@Override
		public void playError(MediaPlayer mp, int what, int extra,
				String errorMessage) {
			Log.info(">>>>>>playError" + errorMessage);
			// On error it waits the full delay, as if the page were a plain photo.
			mToNextHandler.sendEmptyMessageDelayed(0, DELAYED_TIME);
		}
	};
	
	VideoCallBackListener videoCallBackListener=new VideoCallBackListener() {
		
		@Override
		public void onPrepared(MyMediaPlayer mp) {
			Log.info(">>>>>onPrepared");
			if (mp != null) {
				mp.play(0);
			}
		}
		
		@Override
		public void onPlayResponse(MyMediaPlayer mp, boolean result, int resultCode) {
			
			
		}
		
		@Override
		public void onPauseResponse(MyMediaPlayer mp, boolean result,
				int resultCode) {
			
			
		}
		
		@Override
		public boolean onInfo(MyMediaPlayer mp, int what, String errorMessage) {
			Log.info(">>>>>onInfo" + errorMessage);
			return false;
		}
		
		@Override
		public boolean onError(MyMediaPlayer mp, int what, String errorMessage) {
			Log.info(">>>>>onError" + errorMessage);
			mToNextHandler.sendEmptyMessageDelayed(0, DELAYED_TIME);
			return false;
		}
		
		@Override
		public void onCompletion(MyMediaPlayer mp) {
			Log.info(">>>>>onCompletion");
			
			// Same top-up as the voice clip: a 2000 ms video waits another 3000 ms before
			// advancing.
			if (mp.getDuration() > DELAYED_TIME) {
				mToNextHandler.sendEmptyMessage(0);
			} else {
				mToNextHandler.sendEmptyMessageDelayed(0, DELAYED_TIME - mp.getDuration());
			}
		}
		
		@Override
		public void onBufferingUpdate(MyMediaPlayer mp, int persent) {
			Log.info(">>>>>onBufferingUpdate");
			
		}
	};
	
	/**
	 * Moves one page forward unless already on the last one. setCurrentItem fires onPageSelected,
	 * which schedules the next step, so the chain runs until the last page.
	 */
	Handler mToNextHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (slideshowPageViewpager.getCurrentItem() + 1 < adapter
					.getCount()) {
				slideshowPageViewpager.setCurrentItem(slideshowPageViewpager
						.getCurrentItem() + 1);
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		// Prevents advancing while the page is not visible.
		mToNextHandler.removeMessages(0);
	}

	@Override
	public void onDestroyView() {
		// Stops audio, the current video and any pending advance before the views are released.
		AudioPlayer.stop();
		MyItemView myitemView = (MyItemView) slideshowPageViewpager
				.findViewWithTag(slideshowPageViewpager.getCurrentItem());
		if (myitemView != null
				&& myitemView.sildeshowPageVideo.getState() == MyMediaPlayer.STATE_PLAY) {
			myitemView.sildeshowPageVideo.stop();
		}
		mToNextHandler.removeMessages(0);
		super.onDestroyView();
	}
}
