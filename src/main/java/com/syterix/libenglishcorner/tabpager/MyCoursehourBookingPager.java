/*
 * Shows one list of course-hour bookings as a pull-to-refresh list, with mode choosing which
 * MyCoursehourBookingList is loaded. initialize() builds the views and the adapter and must run
 * before showed(). The first showed() with non-null unionGlobalData configures the adapter and
 * starts update(); updateMyCoursehourBookingDataHandler then fills listData, redraws and restores
 * the saved scroll position once. saveParam() maps mode back to a tab index and records the scroll
 * position under mode-specific keys.
 */
package com.syterix.libenglishcorner.tabpager;

import android.content.Context;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.adapter.MyCoursehourBookingListAdapter;
import com.syterix.mycontrol.viewpager.TabPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.MyCoursehourBooking;
import com.syterix.mydatatif.aquapass.MyCoursehourBookingList;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshBase.Mode;
import com.syterix.refreshlibrary.PullToRefreshBase.OnRefreshListener2;
import com.syterix.refreshlibrary.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 课时预约 Pager
 */
public class MyCoursehourBookingPager extends TabPager {
	private final static Logger Log = Logger.getLogger(MyCoursehourBookingPager.class);

	private UnionGlobalData unionGlobalData = null;
	private MyCoursehourBookingList myCoursehourBookingList = null;
	private ArrayList<MyCoursehourBooking> listData;
	private MyCoursehourBookingListAdapter listAdapter;

	private PullToRefreshListView list_prlv;
	private ListView listView;

	/**
	 * Passed to both the adapter and MyCoursehourBookingList; saveParam() reads the values 1 and 2
	 * as named in its comment.
	 */
	private int mode;
	/**
	 * listPosition and listY are applied at most once and then reset to -1 and 0; out-of-range
	 * positions are skipped.
	 */
	private int listPosition;
	private int listY;

	public MyCoursehourBookingPager(Context context, UnionGlobalData unionGlobalData, int mode, int listPosition, int listY) {
		super(context);
		this.unionGlobalData = unionGlobalData;
		this.mode = mode;
		this.listPosition = listPosition;
		this.listY = listY;
	}

	@Override
	public View initialize() {
		Log.info("initialize");
		listData = new ArrayList<MyCoursehourBooking>();
		View view = View.inflate(mContext, R.layout.modm_ecmpp_mcb_pager, null);

		list_prlv = (PullToRefreshListView) view.findViewById(R.id.modm_ecmchbp_mchbpp_list_prlv);
		list_prlv.getLoadingLayoutProxy().setRefreshPullLabel("下拉刷新");
		list_prlv.getLoadingLayoutProxy().setRefreshRefreshingLabel("加载中");
		list_prlv.getLoadingLayoutProxy().setRefreshReleaseLabel("释放加载更多");
		list_prlv.setPadding(0, (int) (DisplayUtil.heightpx2px(3f)), 0, 0);
		listView = list_prlv.getRefreshableView();
		list_prlv.setMode(Mode.PULL_FROM_START);
		list_prlv.setScrollingWhileRefreshingEnabled(true);
		// The pager itself is handed to the adapter along with the list.
		listAdapter = new MyCoursehourBookingListAdapter(mContext, listData, this);
		list_prlv.setAdapter(listAdapter);
		list_prlv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// myCoursehourBookingList is created only in showed() with non-null data. Without
				// it there is nothing to fetch, so the pull just closes.
				if (myCoursehourBookingList != null) {
					myCoursehourBookingList.update(updateMyCoursehourBookingDataHandler);
				} else {
					list_prlv.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		return view;
	}

	@Override
	public void showed() {
		Log.info("showed");
		if (unionGlobalData != null) {
			if (myCoursehourBookingList == null) {
				// The adapter gets mode and unionGlobalData on the first visit only, before the
				// first load is started.
				listAdapter.setAttr(mode, unionGlobalData);
				myCoursehourBookingList = new MyCoursehourBookingList(unionGlobalData, mode);
				InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
				myCoursehourBookingList.update(updateMyCoursehourBookingDataHandler);
			} else {
				if (listData.size() > 0) {
					// Example: listPosition 5 with 8 rows puts row 5 at listY pixels from the top,
					// then clears it so later visits keep the current scroll.
					if (listPosition >= 0 && listPosition < listData.size()) {
						listView.setSelectionFromTop(listPosition, listY);
						listPosition = -1;
						listY = 0;
					}
				}
			}
		}
	}

	@Override
	public void hidden() {
		Log.info("hidden");
	}

	@Override
	public void saveParam() {
		Log.info("saveParam");
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibEnglishCorner.activityName);
		if (singleActivityPageManager != null) {
			SingleActivityPage singleActivityPage = singleActivityPageManager.getCurrentPageLink();
			if (singleActivityPage != null) {
				JSONObject paramObject = singleActivityPage.getPageParameter();
				if (paramObject == null) {
					paramObject = new JSONObject();
				}
				try {
					Log.info("mode=" + mode);
					// mode 1: reserved list, mode 2: waiting for confirmation
					if (mode == 1) {
						paramObject.put("param_select_tab_index", 1);
					} else {
						paramObject.put("param_select_tab_index", 0);
					}
					if (listData.size() > 0) {
						// Child 0 is the first row on screen; its top offset pairs with
						// getFirstVisiblePosition() for setSelectionFromTop() on restore.
						View view = listView.getChildAt(0);
						int top = 0;
						if (view != null) {
							top = view.getTop();
						}
						// Position keys are written only for modes 2 and 1; any other mode saves
						// just the tab index.
						if (mode == 2) {
							paramObject.put("param_wait_confirm_list_position", listView.getFirstVisiblePosition());
							paramObject.put("param_wait_confirm_list_y", top);
						} else if (mode == 1) {
							paramObject.put("param_reserved_list_position", listView.getFirstVisiblePosition());
							paramObject.put("param_reserved_list_y", top);
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}

	@Override
	public void destory() {
		Log.info("destory");
		listData.clear();
	}

	/**
	 * Created during construction, so the Handler binds to the constructing thread's Looper;
	 * returning false lets Handler.handleMessage run as well.
	 */
	private Handler updateMyCoursehourBookingDataHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("updateMyCoursehourBookingDataHandler msg.what=" + msg.what);
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			// listData itself is passed to getList(); this handler does not clear it first.
			myCoursehourBookingList.getList(listData);
			listAdapter.notifyDataSetChanged();
			list_prlv.onRefreshComplete();
			// An empty result only skips the scroll restore; no empty-state view is toggled here.
			if (listData.size() > 0) {
				if (listPosition >= 0 && listPosition < listData.size()) {
					listView.setSelectionFromTop(listPosition, listY);
					listPosition = -1;
					listY = 0;
				}
			}
			return false;
		}
	});
}
