/*
 * Shows a page with a back button and two entries that open topic lists. onCreateView forces
 * portrait, looks up MainActivity's page manager and wires the listeners. Both entries share the
 * isButtonClick gate, which a tap closes and buttonClickHandler reopens after
 * buttonClickDelayMillis. Each entry passes mOtherGlobalData, a title from string resources and a
 * type key to CommonTopic.openTopicListPage.
 */
package com.syterix.campusstraightcn.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.syterix.campusstraightcn.MainActivity;
import com.syterix.campusstraightcn.R;
import com.syterix.libtopic.CommonTopic;
import com.syterix.mydatatif.AppGlobalData;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;

public class LectrueForumPage extends MyFragment {
	private static Logger Log = Logger.getLogger(LectrueForumPage.class);
	
	/**
	 * MainActivity's page manager, set in onCreateView and used by back().
	 */
	private SingleActivityPageManager manager = null;
	private Context mContext = null;
	
	/**
	 * Shared by both entries: true lets a tap act, and a tap on either entry blocks both until the
	 * handler resets it.
	 */
	private boolean isButtonClick = true;
	/**
	 * Gate window in milliseconds; a second tap 100 ms after the first is ignored, one at 300 ms
	 * goes through.
	 */
	private long buttonClickDelayMillis = 200;
	// Re-enables button clicks after the delay, so rapid repeated taps are ignored
	private MyRunLastHandler buttonClickHandler = new MyRunLastHandler(new Handler.Callback() {  
		@Override  
		public boolean handleMessage(Message msg) {
			isButtonClick = true;
			return false;  
		}  
    });
	
	public LectrueForumPage() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		Activity mActivity = getActivity();
		if (mActivity != null) {
			if(mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		mContext = container.getContext();
		View mRootView = inflater.inflate(R.layout.lectrue_forum_page,container, false);
		manager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
		
		ImageButton mBackIB = (ImageButton) mRootView.findViewById(R.id.pageTitleViewLeft_ib);
		// The title bar's left button leaves the page through back().
		mBackIB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		

		//讲坛课程
		LinearLayout mWodeHomeButton2LinearLayout = (LinearLayout) mRootView.findViewById(R.id.wodeHomeButton2_rl);
		mWodeHomeButton2LinearLayout.setClickable(true);
		mWodeHomeButton2LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gate closes before the data check, so a tap while mOtherGlobalData is null
				// still blocks taps for the full window.
				if (isButtonClick) {
					isButtonClick = false;
					buttonClickHandler.sendEmptyMessageDelayed(0, buttonClickDelayMillis);
					UnionGlobalData mUGD = AppGlobalData.mOtherGlobalData;
					if (mUGD != null) {
						// Differs from the second entry only in its title resource and type key.
						CommonTopic.openTopicListPage(mUGD,mContext.getResources().getString(R.string.mu_ke), "type_course_topic_list");
					}
				}
			}
        });
		//论坛话题
		LinearLayout mWodeHomeButton3LinearLayout = (LinearLayout) mRootView.findViewById(R.id.wodeHomeButton3_rl);
		mWodeHomeButton3LinearLayout.setClickable(true);
		mWodeHomeButton3LinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isButtonClick) {
					isButtonClick = false;
					buttonClickHandler.sendEmptyMessageDelayed(0, buttonClickDelayMillis);
					UnionGlobalData mUGD = AppGlobalData.mOtherGlobalData;
					if (mUGD != null) {
						CommonTopic.openTopicListPage(mUGD,mContext.getResources().getString(R.string.ke_ti_zuo_ye), "type_topic_list");
					}
				}
			}
        });
		
		return mRootView;
	}
	

	public void back() {
		Log.info("back");
		// The null check lets back() run before onCreateView has set manager, in which case it
		// does nothing.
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
	public void onPause() {
		Log.info("onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		super.onDestroy();
	}
	

}
