/*
 * Shows a list of photos taken from an uploadPhotoList object and leaves the page once that list
 * is empty. onCreateView reads a UnionLogin from the current page's JSON parameters and takes the
 * organization, user, aqua and class group from it; if any of these is missing it calls back()
 * without building the list. Otherwise it binds the views, sizes them to a 720 by 1280 design,
 * fills photoData (which the adapter shares), and starts a one-second timer that watches
 * photoData. onDestroy cancels that timer, empties the list and dismisses any delete dialog the
 * adapter still holds.
 */
package com.syterix.classphotoalbum.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.appobject.AppUserGroup;
import com.syterix.aqua.aqua;
import com.syterix.classphotoalbum.InitLibClassPhoto;
import com.syterix.classphotoalbum.R;
import com.syterix.classphotoalbum.adapter.UploadPhotoListAdapter;
import com.syterix.dataclassphotoalbum.photo;
import com.syterix.dataclassphotoalbum.uploadPhotoList;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UploadPhotoListPage extends MyFragment {
	private static final Logger Log = Logger.getLogger(UploadPhotoListPage.class);

	private SingleActivityPageManager manager = null;

	private Context mContext = null;

	private ImageView backBtn_iv = null;
	private TextView emptyBtn_tv = null;
	private TextView title_tv = null;

	private PullToRefreshListView uploadPhotoList_prlv = null;
	private UploadPhotoListAdapter uploadPhotoListAdapter = null;
	private uploadPhotoList mUploadPhotoList = null;
	/**
	 * The same list object goes to the adapter in init and is refilled in place with clear and
	 * addAll; the timer reads its size to decide whether to leave the page.
	 */
	private ArrayList<photo> photoData = new ArrayList<photo>();

	UnionLogin unionLogin = null;
	aqua iecsAqua = null;
	AppUser iecsAppUser = null;
	AppUserGroup appUserGroup = null;
	AppOrganization organization = null;

	/**
	 * Null until refreshMessageDetailList starts it; onDestroy cancels it and sets it back to
	 * null.
	 */
	private Timer refreshMessageDetailListTimer = null;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		InitLibClassPhoto.mainInterface.hiddenRotatingLoadingLayout();
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibClassPhoto.activityName);
		mContext = container.getContext();
		// Constructed only for its effect and not stored, before changeUISize calls DisplayUtil's
		// static conversions, with a 720 by 1280 design size.
		new DisplayUtil(mContext, 720, 1280);
		Activity mActivity = getActivity();
		if (mActivity != null) {
			// Orientation is only requested when it differs, so an already portrait activity is
			// left alone.
			if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibClassPhoto.activityName);
		if (manager != null) {
			SingleActivityPage page = manager.getCurrentPageLink();
			if (page != null) {
				JSONObject MyJsonObject = page.getPageParameter();
				if (MyJsonObject != null) {
					try {
						// The value is read only when the key exists and is not JSON null; if it
						// holds some other type the cast throws, the error is logged, and
						// unionLogin stays null, so the page goes back below.
						if (MyJsonObject.has("unionLogin") && !MyJsonObject.isNull("unionLogin")) {
							unionLogin = (UnionLogin) MyJsonObject.get("unionLogin");
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}

		// Inflated before the checks so a view is returned even when the page immediately goes
		// back.
		View mContentView = inflater.inflate(R.layout.lcpa_ulpli_photo_list_page, container, false);
		if (unionLogin != null) {
			organization = unionLogin.getIecsUserOrganization();
			iecsAppUser = unionLogin.getIecsAquaUser();
			iecsAqua = unionLogin.getIecsAqua();
			appUserGroup = unionLogin.getClassGroupObject();
			// With any object missing no view is bound and no timer starts, so the later methods
			// are never reached.
			if (organization == null || iecsAqua == null || iecsAppUser == null || appUserGroup == null) {
				back();
			} else {
				// Order matters: changeUISize and getUploadingPhotoData use the views and adapter
				// that init creates, and the timer starts last because an empty photoData on its
				// first tick sends the page back.
				init(mContentView);
				changeUISize();
				getUploadingPhotoData();
				refreshMessageDetailList();
			}
		} else {
			back();
		}

		return mContentView;
	}

	private void init(View mContentView) {
		Log.info("init");
		backBtn_iv = (ImageView) mContentView.findViewById(R.id.lcpa_ulpl_backBtn_iv);
		backBtn_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		emptyBtn_tv = (TextView) mContentView.findViewById(R.id.lcpa_ulpl_emptyBtn_tv);
		title_tv = (TextView) mContentView.findViewById(R.id.lcpa_ulpl_title_tv);
		uploadPhotoList_prlv = (PullToRefreshListView) mContentView.findViewById(R.id.lcpa_ulpl_uploadPhotoList_prlv);
		// Pull-to-refresh is turned off, so the list changes only when code refills it.
		uploadPhotoList_prlv.setMode(PullToRefreshBase.Mode.DISABLED);
		uploadPhotoListAdapter = new UploadPhotoListAdapter(mContext, organization, appUserGroup, iecsAqua, photoData);
		uploadPhotoList_prlv.setAdapter(uploadPhotoListAdapter);
	}

	private void changeUISize() {
		Log.info("changeUISize");
		RelativeLayout.LayoutParams mLayoutParams = null;
		mLayoutParams = (RelativeLayout.LayoutParams) backBtn_iv.getLayoutParams();
		mLayoutParams.width = (int) DisplayUtil.widthpx2px(122f);
		mLayoutParams.height = (int) DisplayUtil.heightpx2px(94f);
		backBtn_iv.setLayoutParams(mLayoutParams);

		mLayoutParams = (RelativeLayout.LayoutParams) emptyBtn_tv.getLayoutParams();
		mLayoutParams.width = (int) DisplayUtil.widthpx2px(112f);
		mLayoutParams.height = (int) DisplayUtil.heightpx2px(94f);
		emptyBtn_tv.setLayoutParams(mLayoutParams);
		emptyBtn_tv.setTextSize((int) DisplayUtil.px2sp(30f));

		title_tv.setTextSize((int) DisplayUtil.px2sp(30f));
	}

	/**
	 * Must run after init, since it uses the adapter and list view without null checks. The
	 * uploadPhotoList is created once and reused; if it cannot be created, or getPhotos returns
	 * null or an empty list, photoData ends up empty.
	 */
	public void getUploadingPhotoData() {
		Log.info("getUploadingPhotoData");
		if (mUploadPhotoList == null) {
			if (iecsAqua != null && iecsAppUser != null) {
				mUploadPhotoList = new uploadPhotoList(iecsAqua, iecsAppUser);
			}
		}

		photoData.clear();
		if (mUploadPhotoList != null) {
			ArrayList<photo> mPhotos = mUploadPhotoList.getPhotos();
			if (mPhotos != null) {
				if (mPhotos.size() > 0) {
					photoData.addAll(mPhotos);
				}
			}
		}

		uploadPhotoListAdapter.notifyDataSetChanged();
		uploadPhotoList_prlv.onRefreshComplete();
	}

	// Refreshes the list every second and leaves the page once nothing is left.
	private void refreshMessageDetailList() {
		// The null check keeps a second call from starting another timer.
		if (refreshMessageDetailListTimer == null) {
			refreshMessageDetailListTimer = new Timer();
			// Delay and period are both 1000 ms, so the first check comes one second after start
			// and then once per second.
			refreshMessageDetailListTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Runs on the timer's own thread, so every view change is posted to the main
					// looper. The tick never refetches data; it only reads photoData's current
					// size, and while that size is zero it posts back() on each tick until the
					// timer is cancelled.
					if (photoData.size() > 0) {
						Log.info("refreshMessageDetailList refresh");
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								if (uploadPhotoListAdapter != null) {
									uploadPhotoListAdapter.notifyDataSetChanged();
								}
							}
						});
					} else {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								back();
							}
						});
					}
				}
			}, 1000, 1000);
		}
	}

	public void back() {
		Log.info("back");
		// Does nothing when the page manager lookup returned null.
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
		InitLibClassPhoto.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// Cancelling first stops further ticks, so clearing photoData below does not lead the
		// timer to post back().
		if (refreshMessageDetailListTimer != null) {
			refreshMessageDetailListTimer.cancel();
			refreshMessageDetailListTimer = null;
		}

		photoData.clear();

		// The adapter's dialog is dismissed and dropped so it is not left showing once the
		// fragment is gone.
		if (uploadPhotoListAdapter != null && uploadPhotoListAdapter.deleteDialog != null) {
			uploadPhotoListAdapter.deleteDialog.dismiss();
			uploadPhotoListAdapter.deleteDialog = null;
		}
		super.onDestroy();
	}

}
