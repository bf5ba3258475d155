/*
 * A fragment that shows the user's favorites as two pull-to-refresh lists: on-demand course hours
 * and live courses. A radio group switches which list is visible. When the view is created it
 * forces portrait, inflates the layout, then either logs in first (loginHandler calls getData on
 * success) or loads the course-hour list straight away. Each load reports back through a Handler,
 * which copies the loaded items into the adapter's backing list, notifies the adapter, ends the
 * refresh and shows or removes a shared empty view. The live list is first loaded only when its
 * radio button is chosen, and a shared loading overlay is shown before each request and hidden in
 * each handler.
 */
package com.syterix.libtiftvformobile.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libtiftvformobile.InitLibraryTif;
import com.syterix.libtiftvformobile.R;
import com.syterix.libtiftvformobile.TifActivity;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.libtiftvformobile.data.aquapass.AquaPasSData;
import com.syterix.libtiftvformobile.data.aquapass.FavoriteCourseHour;
import com.syterix.libtiftvformobile.data.aquapass.FavoriteCourseHourList;
import com.syterix.libtiftvformobile.data.aquapass.FavoriteLiveCourseList;
import com.syterix.libtiftvformobile.data.aquapass.LiveCourse;
import com.syterix.libtiftvformobile.my.adapter.FavoriteListAdapter;
import com.syterix.libtiftvformobile.my.adapter.LiveCourseListAdapter;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshBase.Mode;
import com.syterix.refreshlibrary.PullToRefreshBase.OnRefreshListener2;
import com.syterix.refreshlibrary.PullToRefreshListView;

import java.util.ArrayList;

/**
 * The Handlers below are anonymous inner classes that keep a reference to this fragment; this
 * annotation silences the lint check for that.
 */
@SuppressLint("HandlerLeak")
public class FavoriteListPage extends MyFragment {
	private static Logger Log = Logger.getLogger(FavoriteListPage.class);
	private Context mContext = null;

	//点播列表
	private PullToRefreshListView chflp_courseHourFavoriteList_rtrlv;
	private FavoriteListAdapter mCourseHourFavoriteListAdapter = null;
	/**
	 * Passed to the adapter at construction; the handler refills this same instance in place and
	 * then notifies the adapter instead of replacing it.
	 */
	private ArrayList<FavoriteCourseHour> listData = new ArrayList<FavoriteCourseHour>();
	/**
	 * Created lazily in getData, so a pull-down before the first getData call does nothing.
	 */
	private FavoriteCourseHourList mFavoriteList = null;

	//直播列表
	private PullToRefreshListView chflp_liveletureList_rtrlv = null;
	private LiveCourseListAdapter mLiveCourseListAdapter = null;
	private ArrayList<LiveCourse> liveListData = new ArrayList<LiveCourse>();
	/**
	 * Created lazily the first time the live tab is selected; until then a pull-down on the live
	 * list does nothing.
	 */
	private FavoriteLiveCourseList mLiveList = null;

	/**
	 * A single TextView used as the empty view for both lists; it stays null if mContext was null
	 * when findViews ran.
	 */
	private TextView emptyView = null;

	private RadioGroup mRadioGroup = null;
	private RadioButton mCourseHourButton;
	private RadioButton mLiveCourseButton = null;
	private TextView mDeviceLineHourCourse;
	private TextView mDeviceLineLiveCourse = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// Constructed only for its effect on the application context; the instance itself is not
		// kept.
		new DisplayUtil(getActivity()
				.getApplicationContext(), 720, 1280);
		// Must be set before findViews, which uses it for the empty view and both adapters.
		mContext = container.getContext();
		Activity activity = getActivity();
		if ((null != activity)
				&& (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		View mView = inflater.inflate(R.layout.favorite_list_page, container,
				false);
		findViews(mView);

		// loginPass is a static flag shared across pages; when false, loading waits for
		// loginHandler, which calls getData only if login succeeds.
		if (!UserLoginLogout.loginPass) {
			if (InitLibraryTif.mainInterface != null) {
				InitLibraryTif.mainInterface.showRotatingLoadingLayout();
			}
			UserLoginLogout.userLogin(InitLibraryTif.iecsUserId,
					InitLibraryTif.iecsUserPwd, InitLibraryTif.iecsDomain,
					loginHandler);
		} else {
			getData();
		}
		return mView;
	}

	
	/**
	 * Binds the title bar, both lists and the tab radio group, and wires their listeners; it needs
	 * mContext already set.
	 */
	private void findViews(View view) {
		if (null != mContext) {
			emptyView = new TextView(mContext);
			emptyView.setTextColor(getResources().getColor(R.color.black));
			emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			emptyView.setText(R.string.no_content);
		}
		// page title view
		ImageButton pageTitleViewLeft_ib = (ImageButton) view
				.findViewById(R.id.pageTitleViewLeft_ib);
		pageTitleViewLeft_ib.setClickable(true);
		pageTitleViewLeft_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks are ignored until TifActivity.back() returns, then clickability is
				// restored.
				view.setClickable(false);
				TifActivity.back();
				view.setClickable(true);
			}
		});

		TextView pageTitleViewTitle_tv = (TextView) view
				.findViewById(R.id.pageTitleViewTitle_tv);
		pageTitleViewTitle_tv.setText(R.string.my_favorite);

		//Begin, 点播视频列表的适配
		chflp_courseHourFavoriteList_rtrlv = (PullToRefreshListView) view
				.findViewById(R.id.chflp_courseHourFavoriteList_rtrlv);
		chflp_courseHourFavoriteList_rtrlv.setMode(Mode.MANUAL_REFRESH_ONLY);
		chflp_courseHourFavoriteList_rtrlv
				.setScrollingWhileRefreshingEnabled(false);
		mCourseHourFavoriteListAdapter = new FavoriteListAdapter(mContext,
				listData);
		chflp_courseHourFavoriteList_rtrlv.setAdapter(mCourseHourFavoriteListAdapter);
		chflp_courseHourFavoriteList_rtrlv
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reloads through the same list object and handler as the first load, so
						// the reply path is identical.
						if (mFavoriteList != null) {
							mFavoriteList.get(getFavoriteListHandler);
						}
					}

					// Left empty, so only a pull-down starts a reload.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		//End

		//Begin, 直播列表
		chflp_liveletureList_rtrlv = (PullToRefreshListView) view
				.findViewById(R.id.chflp_liveletureList_rtrlv);
		chflp_liveletureList_rtrlv.setMode(Mode.MANUAL_REFRESH_ONLY);
		chflp_liveletureList_rtrlv.setScrollingWhileRefreshingEnabled(false);
		mLiveCourseListAdapter = new LiveCourseListAdapter(mContext, liveListData);
		chflp_liveletureList_rtrlv.setAdapter(mLiveCourseListAdapter);
		// The live list starts hidden, so the course-hour list is the one shown first.
		chflp_liveletureList_rtrlv.setVisibility(View.INVISIBLE);
		
		chflp_liveletureList_rtrlv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mLiveList != null) {
					mLiveList.getList(getFavoriteLiveCourseListHandler);
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		//End

		mRadioGroup = (RadioGroup) view.findViewById(R.id.radio);
		mCourseHourButton = (RadioButton) view.findViewById(R.id.course_hour_favoritelist_btn);
		mLiveCourseButton = (RadioButton) view.findViewById(R.id.live_course_btn);
		mDeviceLineHourCourse = (TextView) view.findViewById(R.id.device_line_hour_course);
		mDeviceLineLiveCourse = (TextView) view.findViewById(R.id.device_line_live_course);

		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The divider under the chosen tab is hidden and the other is shown. For example,
				// choosing course hours hides mDeviceLineHourCourse and shows
				// mDeviceLineLiveCourse.
				if(checkedId == mCourseHourButton.getId()){
					chflp_liveletureList_rtrlv.setVisibility(View.INVISIBLE);
					chflp_courseHourFavoriteList_rtrlv.setVisibility(View.VISIBLE);
					mDeviceLineHourCourse.setVisibility(View.INVISIBLE);
					mDeviceLineLiveCourse.setVisibility(View.VISIBLE);
				}else if(checkedId == mLiveCourseButton.getId()){
					chflp_courseHourFavoriteList_rtrlv.setVisibility(View.INVISIBLE);
					chflp_liveletureList_rtrlv.setVisibility(View.VISIBLE);
					mDeviceLineLiveCourse.setVisibility(View.INVISIBLE);
					mDeviceLineHourCourse.setVisibility(View.VISIBLE);
					// The live list is fetched again every time its tab is chosen, not only the
					// first time.
					getFavoriteLiveCourseList();
				}
			}
		});

	}

	private void getData() {
		if (mFavoriteList == null) {
			// Bound to whatever AquaPasSData.pasSUser is on the first call; later calls reuse this
			// object.
			mFavoriteList = new FavoriteCourseHourList(AquaPasSData.pasSUser);
		}
		if (InitLibraryTif.mainInterface != null) {
			InitLibraryTif.mainInterface.showRotatingLoadingLayout();
		}
		// The result arrives in getFavoriteListHandler, which hides the overlay shown just above.
		mFavoriteList.get(getFavoriteListHandler);
	}

	/**
	 * 直播列表
	 */
	private void getFavoriteLiveCourseList() {
		if (InitLibraryTif.mainInterface != null) {
			InitLibraryTif.mainInterface.showRotatingLoadingLayout();
		}
		if(mLiveList == null){
			mLiveList = new FavoriteLiveCourseList();
		}
		// The result arrives in getFavoriteLiveCourseListHandler, which hides the overlay.
		mLiveList.getList(getFavoriteLiveCourseListHandler);
	}
	
	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.info("onPause");
		// Hides any soft keyboard before the page pauses.
		if (InitLibraryTif.mainInterface != null) {
			InitLibraryTif.mainInterface.hideSoftKeyboard();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// Empties both backing lists when the fragment is destroyed; the size checks only skip
		// lists that are already empty.
		if (null != listData && listData.size() > 0) {
			listData.clear();
		}
		if (null != liveListData && liveListData.size() > 0) {
			liveListData.clear();
		}
		super.onDestroy();
	}

	/**
	 * 登录handler
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("loginHandler");
			if (InitLibraryTif.mainInterface != null) {
				InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
			}
			// A message with what == 0 means success; a null message or any other code is handled
			// as failure and clears loginPass.
			if ((msg != null) && (msg.what == 0)) {
				UserLoginLogout.loginPass = true;
				getData();
			} else {
				UserLoginLogout.loginPass = false;
				String errorMsg = InitLibraryTif.mApplication.getResources()
						.getText(R.string.login_failed).toString();
				// A non-empty ErrorMessage string in the message's bundle replaces the default
				// login_failed text; for example, an empty string keeps the default.
				if (msg != null && msg.getData() != null
						&& msg.getData().getString("ErrorMessage") != null
						&& msg.getData().getString("ErrorMessage").length() > 0) {
					errorMsg = msg.getData().getString("ErrorMessage");
				}
				MyToast.show(errorMsg, Toast.LENGTH_SHORT);
				// After a failed login the page is closed instead of being shown without data.
				TifActivity.back();
			}
		}
	};

	private Handler getFavoriteListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The message content is not read; the items come from mFavoriteList.list, which the
			// request has filled by the time this handler runs.
			if (null != listData && listData.size() > 0) {
				listData.clear();
			}
			if (mFavoriteList.list != null && mFavoriteList.list.size() > 0) {
				listData.addAll(mFavoriteList.list);
			}
			if (mCourseHourFavoriteListAdapter != null) {
				mCourseHourFavoriteListAdapter.notifyDataSetChanged();
			}
			if (chflp_courseHourFavoriteList_rtrlv != null) {
				chflp_courseHourFavoriteList_rtrlv.onRefreshComplete();
			}
			// Whether the list counts as empty is decided after the refill. For example, a reply
			// with zero items leaves listData empty, so emptyView is attached.
			if (null != listData && listData.size() > 0
					&& chflp_courseHourFavoriteList_rtrlv != null) {
				chflp_courseHourFavoriteList_rtrlv.removeEmptyView();
			} else {
				if (null != chflp_courseHourFavoriteList_rtrlv
						&& null != emptyView)
					chflp_courseHourFavoriteList_rtrlv.setEmptyView(emptyView);
			}
			if (InitLibraryTif.mainInterface != null) {
				InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
			}
		}
	};
	
	/**
	 * 直播列表
	 */
	private Handler getFavoriteLiveCourseListHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if (null != liveListData && liveListData.size() > 0) {
				liveListData.clear();
			}
			// Only a non-null, non-empty result is copied; otherwise liveListData stays cleared.
			if (mLiveList.list != null && mLiveList.list.size() > 0) {
				liveListData.addAll(mLiveList.list);
			}
			if (mLiveCourseListAdapter != null) {
				mLiveCourseListAdapter.notifyDataSetChanged();
			}
			if (chflp_liveletureList_rtrlv != null) {
				chflp_liveletureList_rtrlv.onRefreshComplete();
			}
			// This tests mLiveList.list rather than liveListData, but both hold the same items
			// after the copy above, so the result is the same.
			if (null != mLiveList.list && mLiveList.list.size() > 0
					&& chflp_liveletureList_rtrlv != null) {
				chflp_liveletureList_rtrlv.removeEmptyView();
			} else {
				if (null != chflp_liveletureList_rtrlv
						&& null != emptyView)
					chflp_liveletureList_rtrlv.setEmptyView(emptyView);
			}
			// The overlay is hidden last, after the list, the refresh state and the empty view
			// have been updated.
			if (InitLibraryTif.mainInterface != null) {
				InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
			}
		}
	};

}
