/*
 * Lists the device's local media folders and opens an upload page for the one tapped. onCreateView
 * sets fullscreen and portrait and reads a UnionLogin from the current page's parameters. If a
 * UnionLogin is found, it fills mLocalMediaDirList and then builds the list on top of it; if not,
 * it leaves the page at once. The fullscreen flag added on creation is cleared in onDestroy.
 * Leaving through back() also sets UploadLocalImagePage.isUpdateUI before the manager pops the
 * page.
 */
package com.syterix.classphotoalbum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.classphotoalbum.CommonLibClassPhoto;
import com.syterix.classphotoalbum.InitLibClassPhoto;
import com.syterix.classphotoalbum.R;
import com.syterix.classphotoalbum.adapter.LocalPhotoAlbumListAdapter;
import com.syterix.mylibbase.file.LocalMediaDir;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;

import org.json.JSONObject;

public class LocalPhotoAlbumPage extends MyFragment {
	private static final Logger Log = Logger.getLogger(LocalPhotoAlbumPage.class);
	private static final String TAG = "LocalPhotoAlbumPage     ";
	/**
	 * Looked up by activity name; while it is null, no page parameters are read and back() does
	 * nothing.
	 */
	private SingleActivityPageManager manager = null;
	private Context mContext = null;
	private PullToRefreshListView lpap_ptoto_album_prlv = null;
	private LocalPhotoAlbumListAdapter mLocalPhotoAlbumListAdapter = null;
	/**
	 * Handed to the adapter by reference, so it must be filled before init creates the adapter.
	 */
	private ArrayList<LocalMediaDir> mLocalMediaDirList = new ArrayList<LocalMediaDir>();
	/**
	 * Stays null unless the page parameter holds a UnionLogin; a null value sends the page
	 * straight back.
	 */
	UnionLogin unionLogin = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.info(TAG + "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// Assumes a non-null container.
		mContext = container.getContext();
		// The instance is discarded; the constructor is called for its effect on the later static
		// DisplayUtil.px2sp calls.
		new DisplayUtil(mContext, 720, 1280);
		// Paired with clearFlags in onDestroy.
		InitLibClassPhoto.mainInterface.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Activity thisActivity = getActivity();
		if (null != thisActivity) {
			if (thisActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				thisActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		manager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitLibClassPhoto.activityName);
		if (null != manager) {
			SingleActivityPage spLink = manager.getCurrentPageLink();
			if (null != spLink) {
				JSONObject pageParameter = spLink.getPageParameter();
				if (null != pageParameter) {
					try {
						// A key mapped to JSONObject.NULL is skipped. A value of another type
						// throws on the cast, which is caught and logged, so unionLogin stays null
						// and the page goes back.
						if (pageParameter.has("unionLogin") && (!(pageParameter.isNull("unionLogin")))) {
							unionLogin = (UnionLogin)pageParameter.get("unionLogin");
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		/*
		 * 加载页面布局
		 */
		View view = inflater
				.inflate(R.layout.local_photo_album_page, container, false);
		// The data is loaded before init, so the adapter sees a full list from the start.
		if(null != unionLogin){
			initLocalPhotoAlbum();
			init(view);
		}else{
			back();
		}
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.info(TAG + "onConfigurationChanged");
	}

	/**
	 * Clears the list and then copies every directory returned; a null or empty result leaves the
	 * list empty.
	 */
	private void initLocalPhotoAlbum() {
		/*
		 * 初始化本地照片数据
		 */
		mLocalMediaDirList.clear();
		LocalMediaDir[] mld = LocalMediaDir.getMediaPaths(LocalMediaDir.MODE_MEDIA_ALL);
		if(null != mld && mld.length > 0){
			for(int i = 0; i < mld.length; i++){
				mLocalMediaDirList.add(mld[i]);
			}
		}
	}

	private void init(View view) {
		Log.info(TAG + "init");
		LinearLayout lpap_root_rl = (LinearLayout) view
				.findViewById(R.id.lpap_root_rl);
		// Consumes clicks so they do not reach the page underneath
		lpap_root_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
			}
		});

		TextView lpap_title_tv = (TextView) view
				.findViewById(R.id.lpap_title_tv);
		// Converts 30 px on the 720 by 1280 reference size to sp.
		lpap_title_tv.setTextSize(DisplayUtil.px2sp(30));
		TextView lpap_cancel_tv = (TextView) view
				.findViewById(R.id.lpap_cancel_tv);
		lpap_cancel_tv.setTextSize(DisplayUtil.px2sp(30));
		lpap_cancel_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		lpap_ptoto_album_prlv = (PullToRefreshListView) view
				.findViewById(R.id.lpap_ptoto_album_prlv);
		mLocalPhotoAlbumListAdapter = new LocalPhotoAlbumListAdapter(mContext,
				mLocalMediaDirList);
		lpap_ptoto_album_prlv.setAdapter(mLocalPhotoAlbumListAdapter);
		lpap_ptoto_album_prlv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List position 0 is a row ahead of the data, so tapping position 3 opens index 2.
				// A header or trailing row falls outside the range and opens the upload page with
				// a null directory.
				int p = position - 1;
				Log.info(TAG + "position=" + position);
				if(p >= 0 && p < mLocalMediaDirList.size()){
					CommonLibClassPhoto.openUploadLocalImagePage(unionLogin, mLocalMediaDirList.get(p));
				}else{
					CommonLibClassPhoto.openUploadLocalImagePage(unionLogin, null);
				}
			}
		});
	}

	/**
	 * With no manager, neither the flag is set nor the page popped.
	 */
	public void back() {
		if ((null != manager)) {
			UploadLocalImagePage.isUpdateUI = true;
			manager.back();
		}
	}

	@Override
	public void onResume() {
		Log.info(TAG + "onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.info(TAG + "onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		Log.info(TAG + "onPause");
		// Hides a loading overlay that is still showing, so it does not outlive the page.
		if (null != InitLibClassPhoto.mainInterface
				&& (InitLibClassPhoto.mainInterface
						.isShowRotatingLoadingLayout())) {
			InitLibClassPhoto.mainInterface.hiddenRotatingLoadingLayout();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info(TAG + "onDestroy");
		super.onDestroy();
		// Assumes mainInterface is still set, as onCreateView did.
		InitLibClassPhoto.mainInterface.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
