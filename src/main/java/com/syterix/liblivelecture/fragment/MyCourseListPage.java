/*
 * Shows the signed-in user's live course list and restores the scroll position saved when the user
 * last opened a course. onCreateView reads the saved row, pixel offset and a UnionGlobalData from
 * the current page's JSON parameters. It then inflates and wires the views through init, and
 * either starts loading in initData or leaves through the page manager when no user is available.
 * getList is handed the myCouseListPage handler, which copies the fetched courses into mData,
 * creates the adapter on first use and hides the loading spinner. Clicking a course writes the
 * current scroll state back into the same page parameters before opening that course's page, so a
 * later onCreateView reads it back.
 */
package com.syterix.liblivelecture.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.adapter.MycourseListAdapter;
import com.syterix.liblivelecture.view.TipsDialog;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquapass.MyLiveCourseList;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: MyCourseListPage
 * @Description: 我的课程列表页面
 */
public class MyCourseListPage extends MyFragment {

	private static Logger Log = Logger.getLogger(MyCourseListPage.class);
	private RelativeLayout mRLll;// 标题栏
	private ImageView mIvLll;// 返回按钮
	private TextView mTvLll;// 页面名称
	private PullToRefreshListView mLvMc;// 课程列表
	private MycourseListAdapter mMycourseListAdapter;// 我的课程
	private Context mContext = null;
	private SingleActivityPageManager manager = null;
	// 当前位置和listview距离
	public final static String PARAM_SELECTION_FROM_TOP_POSITION = "param_selection_from_top_position";
	public final static String PARAM_SELECTION_FROM_TOP_Y = "param_selection_from_top_y";
	/**
	 * Passed to setSelectionFromTop in the handler; the defaults of 0 put the first row at the
	 * top.
	 */
	private int selectionFromTopPosition = 0;
	private int selectionFromTopY = 0;
	private ListView listView = null;
	UnionGlobalData unionGlobalData = null;
	User pasSUser = null;
	private TipsDialog tipsDialog = null;
	private List<LiveCourse> mData = new ArrayList<LiveCourse>();
	/**
	 * While true, every handler run reapplies the saved scroll position before the list is
	 * redrawn.
	 */
	private boolean positionRef = true;
	private MyLiveCourseList mMyLiveCourseList;// 我的课程list

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreate");
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = container.getContext();
		if (null != InitLibLiveLecture.mainInterface && InitLibLiveLecture.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// 锁定竖屏
			InitLibLiveLecture.mainInterface.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// 获取activity管理器
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibLiveLecture.activityName);
		if (null != manager) {
			SingleActivityPage activityPage = manager.getCurrentPageLink();
			if (null != activityPage) {
				// 参数结果
				JSONObject obj = activityPage.getPageParameter();
				try {
					// A missing key or a JSON null leaves the default of 0. A null parameter
					// object throws inside this try and is caught below, so the defaults also stay
					// in that case.
					if (obj.has(PARAM_SELECTION_FROM_TOP_POSITION) && !obj.isNull(PARAM_SELECTION_FROM_TOP_POSITION)) {// 所列表选择项
						selectionFromTopPosition = obj.getInt(PARAM_SELECTION_FROM_TOP_POSITION);
					}
					if (obj.has(PARAM_SELECTION_FROM_TOP_Y) && !obj.isNull(PARAM_SELECTION_FROM_TOP_Y)) {// 该项距顶部距离
						selectionFromTopY = obj.getInt(PARAM_SELECTION_FROM_TOP_Y);
					}
					if (obj.has("unionGlobalData") && !obj.isNull("unionGlobalData")) {
						// The parameter holds the UnionGlobalData object itself, so it is cast
						// rather than parsed from JSON.
						unionGlobalData = (UnionGlobalData) obj.get("unionGlobalData");
					}
				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		View mViewMy = inflater.inflate(R.layout.mc_list_pager, container, false);
		init(mViewMy);
		// Without global data or a logged-in user the page backs out at once, but the inflated
		// view is still returned to the caller.
		if (null != unionGlobalData) {
			// 当前登录账号，在外面登录好才能进入
			pasSUser = unionGlobalData.getPasSUser();
			if (null != pasSUser) {
				initData();
			} else {
				// manager is non-null here, because unionGlobalData can only be set inside the
				// manager null check above.
				manager.back();
			}
		} else {
			if (null != manager) {
				manager.back();
			}
		}
		return mViewMy;
	}

	private void initData() {
		InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
		mMyLiveCourseList = new MyLiveCourseList(unionGlobalData, pasSUser);
		// 获取列表
		mMyLiveCourseList.getList(myCouseListPage);
		mLvMc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
				InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
				if (null != parent) {
					LiveCourse item = (LiveCourse) parent.getItemAtPosition(position);
					if (null != item) {
						// 记录列表当前位置
						if (null != manager) {
							SingleActivityPage activityPage = manager.getCurrentPageLink();
							if (null != activityPage) {
								// 参数结果
								JSONObject obj = activityPage.getPageParameter();
								if (null == obj) {
									obj = new JSONObject();
								}
								try {
									// Saves the first visible row so that the next onCreateView
									// can scroll back to it.
									obj.put(PARAM_SELECTION_FROM_TOP_POSITION, listView.getFirstVisiblePosition());
									// 第一个item距离顶部的偏移量
									View itemView = listView.getChildAt(0);
									// getTop is negative when the first row is partly scrolled
									// off, for example -30 pixels. An empty list has no child, and
									// then 0 is stored.
									obj.put(PARAM_SELECTION_FROM_TOP_Y, itemView == null ? 0 : itemView.getTop());
								} catch (JSONException e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}
							}
						}
						// 跳转到我的课程详情
						LiveCourse course = mMyLiveCourseList.list.get(position - 1);
						CommonLibLiveLecture.openMyCourseSpecificPage(unionGlobalData, course, false);
					}
				}
			}
		});
		// Switches off the pull gestures, so onRefreshComplete in the handler only closes the
		// refresh state that the load left open.
		mLvMc.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.info("onConfigurationChanged");
	}

	private void init(View v) {
		Log.info("init");
		mRLll = (RelativeLayout) v.findViewById(R.id.rl_lll_page);
		mIvLll = (ImageView) v.findViewById(R.id.iv_lll_page);
		mTvLll = (TextView) v.findViewById(R.id.tv_lll_page);
		mLvMc = (PullToRefreshListView) v.findViewById(R.id.lv_mc);
		// The title bar height and title text size are scaled from the design values 85 and 40
		// through DisplayUtil.
		mRLll.getLayoutParams().height = (int) DisplayUtil.heightpx2px(85);
		mTvLll.setTextSize(DisplayUtil.px2sp(40));
		listView = mLvMc.getRefreshableView();
		mIvLll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	private Handler myCouseListPage = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("myCouseListPage");
			// Clearing and refilling mData keeps the same list instance that the adapter was built
			// with, so notifyDataSetChanged shows the new contents. An empty or null result leaves
			// the list empty.
			mData.clear();
			if (null != mMyLiveCourseList && null != mMyLiveCourseList.list && mMyLiveCourseList.list.size() > 0) {
				mData.addAll(mMyLiveCourseList.list);
			}
			if (null == mMycourseListAdapter) {
				mMycourseListAdapter = new MycourseListAdapter(mContext, mData);
				mLvMc.setAdapter(mMycourseListAdapter);
			}
			// The saved position is applied before the adapter is notified, so the redraw starts
			// at the restored row.
			if (null != listView && positionRef) {
				listView.setSelectionFromTop(selectionFromTopPosition, selectionFromTopY);
			}
			mMycourseListAdapter.notifyDataSetChanged();
			mLvMc.onRefreshComplete();
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			return false;
		}
	});

	/**
	 * 关闭页面
	 */
	public void back() {
		if (null != manager) {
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
		// Hides any spinner still showing, for example when a course click leaves this page before
		// loading ends.
		if (null != InitLibLiveLecture.mainInterface && InitLibLiveLecture.mainInterface.isShowRotatingLoadingLayout()) {
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		super.onDestroy();
	}

}
