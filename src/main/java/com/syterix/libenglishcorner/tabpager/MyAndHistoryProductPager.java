/*
 * Shows one tab of a user's products as a pull-to-refresh list, with tabIndex 0 or 1 choosing
 * which MyProductList is loaded. initialize() must run first, since it builds the views and the
 * adapter that showed() and the handler use. The first showed() creates the MyProductList and
 * starts update(); the result comes back through updatemMyProductDataHandler, which refills
 * myProductData in place and, once, scrolls to the saved listPosition and listY. saveParam()
 * writes the tab and scroll position into the current page's parameter object.
 */
package com.syterix.libenglishcorner.tabpager;

import android.content.Context;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.libenglishcorner.CommonLibEnglishCorner;
import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.adapter.MyAndHistoryProductListAdapter;
import com.syterix.mycontrol.viewpager.TabPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibaquapaas.product.MyProduct;
import com.syterix.mylibaquapaas.product.MyProductList;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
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
 * 我的产品 历史产品Pager
 */
public class MyAndHistoryProductPager extends TabPager {
	private final static Logger Log = Logger.getLogger(MyAndHistoryProductPager.class);

	private UnionGlobalData unionGlobalData = null;
	/**
	 * Stays null when unionGlobalData is null, and then showed() loads nothing.
	 */
	private ClassUser classUser;
	private ArrayList<MyProduct> myProductData;
	private MyAndHistoryProductListAdapter myAndHistoryProductListAdapter;
	private MyProductList myProductList = null;

	private LinearLayout emptyRoot_ll;
	private TextView emptyTip_tv;
	private PullToRefreshListView productList_prlv;
	private ListView listView;

	private int tabIndex;
	/**
	 * listPosition and listY are applied at most once, then reset to -1 and 0; a negative or
	 * out-of-range position is skipped.
	 */
	private int listPosition;
	private int listY;

	public MyAndHistoryProductPager(Context context, UnionGlobalData unionGlobalData, int tabIndex, int listPosition, int listY) {
		super(context);
		this.unionGlobalData = unionGlobalData;
		if (this.unionGlobalData != null) {
			classUser = this.unionGlobalData.getPasSUser();
		}
		this.tabIndex = tabIndex;
		this.listPosition = listPosition;
		this.listY = listY;
	}

	@Override
	public View initialize() {
		Log.info("initialize");
		// This list object is the one passed to the adapter below; the handler clears and refills
		// it rather than assigning a new list.
		myProductData = new ArrayList<MyProduct>();
		View view = View.inflate(mContext, R.layout.modm_ecmpp_my_history_product_pager, null);
		emptyRoot_ll = (LinearLayout) view.findViewById(R.id.modm_ecmpp_mhpp_emptyRoot_ll);
		ImageView emptyBg_iv = (ImageView) view.findViewById(R.id.modm_ecmpp_mhpp_emptyBg_iv);
		ViewUtils.setViewLayoutParams(emptyBg_iv, LayoutParams.MATCH_PARENT, 610);
		emptyTip_tv = (TextView) view.findViewById(R.id.modm_ecmpp_mhpp_emptyTip_tv);
		emptyTip_tv.setTextSize(DisplayUtil.px2sp(34f));
		productList_prlv = (PullToRefreshListView) view.findViewById(R.id.modm_ecmpp_mhpp_productList_prlv);
		productList_prlv.getLoadingLayoutProxy().setRefreshPullLabel("下拉刷新");
		productList_prlv.getLoadingLayoutProxy().setRefreshRefreshingLabel("加载中");
		productList_prlv.getLoadingLayoutProxy().setRefreshReleaseLabel("释放加载更多");
		productList_prlv.setPadding((int) (DisplayUtil.widthpx2px(20f)), 0, (int) (DisplayUtil.widthpx2px(20f)), 0);
		listView = productList_prlv.getRefreshableView();
		// Only pulling from the top triggers a refresh, so onPullUpToRefresh is left empty.
		productList_prlv.setMode(Mode.PULL_FROM_START);
		productList_prlv.setScrollingWhileRefreshingEnabled(true);
		myAndHistoryProductListAdapter = new MyAndHistoryProductListAdapter(mContext, myProductData);
		productList_prlv.setAdapter(myAndHistoryProductListAdapter);
		productList_prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				MyProduct data = (MyProduct) parent.getItemAtPosition(position);
				// Records tab and scroll position before the details are opened, so this pager can
				// be rebuilt at the same row.
				saveParam();
				CommonLibEnglishCorner.openLianXiBaoDetails(data, unionGlobalData);
			}
		});
		productList_prlv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// myProductList is set only in showed() with a user. Without it there is nothing to
				// fetch, so the pull just closes.
				if (myProductList != null) {
					myProductList.update(updatemMyProductDataHandler);
				} else {
					productList_prlv.onRefreshComplete();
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
		if (classUser != null) {
			// First visit picks the list source and starts loading; later visits only restore the
			// scroll position.
			if (myProductList == null) {
				myAndHistoryProductListAdapter.setTabIndex(tabIndex);
				switch (tabIndex) {
				case 0:
					myProductList = new MyProductList(classUser, true);
					emptyTip_tv.setText(R.string.mepp_tv_empty);
					break;
				case 1:
					myProductList = new MyProductList(classUser, false);
					emptyTip_tv.setText(R.string.oepp_tv_empty);
					break;
				}
				// The loading overlay stays up until the handler hides it.
				InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
				myProductList.update(updatemMyProductDataHandler);
			} else {
				if (myProductData.size() > 0) {
					// Example: listPosition 3 with 10 items scrolls row 3 to listY pixels from the
					// top, then resets to -1 so later visits keep the user's own scroll.
					if (listPosition >= 0 && listPosition < myProductData.size()) {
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
					Log.info("tabIndex=" + tabIndex);
					paramObject.put("param_select_tab_index", tabIndex);
					// Scroll is recorded only when rows exist; the tab index is written either
					// way.
					if (myProductData.size() > 0) {
						// Child 0 is the first row on screen, so its top offset pairs with
						// getFirstVisiblePosition() for setSelectionFromTop() on restore.
						View view = listView.getChildAt(0);
						int top = 0;
						if (view != null) {
							top = view.getTop();
						}
						// Keys differ per tab so the two tabs keep separate positions in the same
						// parameter object.
						switch (tabIndex) {
						case 0:
							paramObject.put("param_my_list_position", listView.getFirstVisiblePosition());
							paramObject.put("param_my_list_y", top);
							break;
						case 1:
							paramObject.put("param_history_list_position", listView.getFirstVisiblePosition());
							paramObject.put("param_history_list_y", top);
							break;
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
		myProductData.clear();
	}

	/**
	 * Built as a field during construction, so the Handler binds to the constructing thread's
	 * Looper; the callback returns false, so Handler.handleMessage also runs.
	 */
	private Handler updatemMyProductDataHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// msg.what is only logged; every message is handled as a finished load.
			Log.info("updatemMyProductDataHandler msg.what=" + msg.what);
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			// Clear, copy, then empty the list getList() returned, so the next load starts from
			// fresh results.
			myProductData.clear();
			ArrayList<MyProduct> list = myProductList.getList();
			myProductData.addAll(list);
			list.clear();
			myAndHistoryProductListAdapter.notifyDataSetChanged();
			// Closes the pull indicator for both the first load and pull refreshes.
			productList_prlv.onRefreshComplete();
			if (myProductData.size() > 0) {
				emptyRoot_ll.setVisibility(View.GONE);
				// Same one-time restore as in showed(), for a first load that finishes after the
				// pager is shown.
				if (listPosition >= 0 && listPosition < myProductData.size()) {
					listView.setSelectionFromTop(listPosition, listY);
					listPosition = -1;
					listY = 0;
				}
			} else {
				emptyRoot_ll.setVisibility(View.VISIBLE);
			}
			return false;
		}
	});
}
