/*
 * Fragment that looks up the page manager for the picture book activity, forces portrait
 * orientation and inflates the picture book layout with no further setup; back() hands navigation
 * to that manager.
 */
package com.syterix.libpicturebook.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;

import org.apache.log4j.Logger;

/**
 * 绘本录制页面
 *
 */
public class PictureBookRecorderPage extends MyFragment{
	private static Logger Log = Logger.getLogger(PictureBookRecorderPage.class);
	
	private SingleActivityPageManager manager = null;
	private Context mContext = null;
	private MediaRecorder mRecorder = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		
		// back() calls this manager, so onCreateView has to run before back() is used.
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
		
		mContext = container.getContext();
		
		Activity activity = this.getActivity();
		if(activity!=null){
			// 1 is Android's portrait orientation constant, and it is requested only when it is
			// not already set.
			if( activity.getRequestedOrientation() != 1 ){
			      activity.setRequestedOrientation(1);
			}
		}
				
		// Inflated without a parent, so container is used only for its Context; this is the same
		// layout resource the video page uses.
		View mView = inflater.inflate(R.layout.picture_book_page, null);
		
		return mView;
	}
	//页面返回
	public void back(){
		manager.back();
	}
}
