/*
 * Shows a live-course search as a paged, pull-to-refresh list that opens at a saved absolute item
 * offset. showed() builds the search once, turns that offset into a page number and an in-page
 * row, requests the page and wires the click and refresh listeners. Every page arrives on
 * mAllPageHandler, which replaces or merges it into courseTitle and tracks the loaded page window
 * firstPageNumber..lastPageNumber; isFresh, set before each request, picks replace or merge. A tap
 * saves the row's offset into the current page parameters and asks mCheckIsOwnHandler which course
 * page to open. initialize() must run before showed(), which uses mElv.
 */
package com.syterix.liblivelecture.tabpager;

import android.content.Context;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.adapter.LllListAdapter;
import com.syterix.mycontrol.viewpager.TabPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquapass.LiveCourseSearch;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshBase.Mode;
import com.syterix.refreshlibrary.PullToRefreshBase.OnRefreshListener2;
import com.syterix.refreshlibrary.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *描述：全部页面 <br>
 */
public class AllPager extends TabPager {

	/**打印日志 */
	private static Logger Log = Logger.getLogger(AllPager.class);
	/**下啦刷新*/
	private PullToRefreshListView mElv;
	/**系列名称list */
	private List<LiveCourse> courseTitle = new ArrayList<LiveCourse>();
	/**LiveCourseSearch实体类*/
	private LiveCourseSearch mLiveCourseSearch;
	/**数据适配器*/
	private LllListAdapter mLllListAdapter;
	/**当前点击位置*/
	private int mPosition;
	/**初始选中位置*/
	private int mPositions;
	/**
	 * The ListView inside mElv; the handler scrolls it to the initial row.
	 */
	private ListView listView;
	/**是否是第一次查询*/
	private boolean isFresh = true;
	/**已加载的最小页数*/
	private int firstPageNumber = 0;
	/**已加载的最大页数*/
	private int lastPageNumber = 0;
	/**无数据提示*/
	private TextView emptyView;
	UnionGlobalData unionGlobalData = null;
	User classUser = null;
	String searchKey;
	/**
	 * Absolute item offset across all pages at which the list should open; it is also the value a
	 * tap writes back.
	 */
	private final int selectionFromTopPosition;
	private final SingleActivityPageManager manager;
	/**
	 * Key under which a tapped row's absolute offset is stored in the current page's JSON
	 * parameters.
	 */
	private final String PARAM_SELECTION_FROM_TOP_POSITION;

	public AllPager(Context _context, UnionGlobalData _unionGlobalData,
			User _classUser, String _searchKey,
			int _selectionFromTopPosition, SingleActivityPageManager _manager,
			String _PARAM_SELECTION_FROM_TOP_POSITION) {
		super(_context);
		unionGlobalData = _unionGlobalData;
		classUser = _classUser;
		searchKey = _searchKey;
		selectionFromTopPosition = _selectionFromTopPosition;
		manager = _manager;
		PARAM_SELECTION_FROM_TOP_POSITION = _PARAM_SELECTION_FROM_TOP_POSITION;
	}

	/**初始化*/
	@Override
	public View initialize() {
		View view = View.inflate(mContext, R.layout.lll_home_list, null);
		mElv = (PullToRefreshListView) view.findViewById(R.id.elv_lll);
		listView = mElv.getRefreshableView();
		mElv.setMode(Mode.BOTH);
		/**正在刷新的时候允许滑动*/
		mElv.setScrollingWhileRefreshingEnabled(true);
		return view;
	}

	/**数据加载*/
	@Override
	public void showed() {
		// The null check makes setup run only on the first showing; later calls change nothing.
		if (mLiveCourseSearch == null) {
			mLiveCourseSearch = new LiveCourseSearch(unionGlobalData,
					classUser, searchKey);
			mLiveCourseSearch.pageSize = 12;
			// The offset is split into a 1-based page and a row within it, e.g. offset 30 with 12
			// per page gives page 3, row 6.
			int pageNumber = (selectionFromTopPosition/mLiveCourseSearch.pageSize) + 1;
			mPositions = selectionFromTopPosition%mLiveCourseSearch.pageSize;
			mLiveCourseSearch.getList(pageNumber, mAllPageHandler);

			mElv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Kept so that mCheckIsOwnHandler, which answers later, knows which row was
					// tapped.
					mPosition = position;
					System.out.println("position =" + position);
					if (parent != null) {
						LiveCourse liveCourse = (LiveCourse) parent.getItemAtPosition(position);
						if (liveCourse != null) {
							if (manager != null) {
								SingleActivityPage page = manager.getCurrentPageLink();
								if (page != null) {
									JSONObject jsonObject = page.getPageParameter();
									if (jsonObject == null) {
										jsonObject = new JSONObject();
									}
									try {
										// List positions are one higher than courseTitle indexes,
										// hence the -1 here and below; e.g. pageNumber 3, position
										// 7 stores 2*12+6 = 30. pageNumber is the page first
										// requested in showed().
										jsonObject.put(PARAM_SELECTION_FROM_TOP_POSITION, (pageNumber - 1)*mLiveCourseSearch.pageSize + position - 1);
										page.setPageParameter(jsonObject);
									} catch (JSONException e) {
										ConfigureLog4J.printStackTrace(e, Log);
									}
								}
							}
							int position1 = position - 1;
							// checkIsOwn both returns a flag and reports through
							// mCheckIsOwnHandler; a true flag opens the owned-course page straight
							// away.
							boolean flag = courseTitle.get(position1).checkIsOwn(mCheckIsOwnHandler);
							if (flag == true && position1 <= courseTitle.size()) {
								CommonLibLiveLecture.openMyCourseSpecificPage(unionGlobalData, courseTitle.get(position1), false);
							}
						}
					}
				}
			});
			mElv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					///下拉刷新
					if (firstPageNumber > 1) {
						isFresh = false;
						mLiveCourseSearch.getList(firstPageNumber - 1, mAllPageHandler);

					} else {
						isFresh = true;
						mLiveCourseSearch.getList(1, mAllPageHandler);
					}

				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					///上拉加载
					isFresh = false;
					// A next page is requested only while the search reports more pages than have
					// been loaded.
					if (mLiveCourseSearch.pageCount > lastPageNumber) {
						mLiveCourseSearch.getList(lastPageNumber + 1, mAllPageHandler);
					}
				}
			});
		}
	}

	@Override
	public void hidden() {

	}

	@Override
	public void destory() {

	}

	@Override
	public void saveParam() {
	}

	/**列表数据回调*/
	private Handler mAllPageHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("allPageHandler");
			// what 0 is treated as a completed load; any other value only shows the failure toast.
			if (msg.what == 0) {
				TextView textView = new TextView(mContext);
				textView.setTextColor(R.color.liw_rv_course_hour_name_color_gred);
				textView.setTextSize((int)DisplayUtil.px2sp(31));
				textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				textView.setText("暂无课程");
				mElv.setEmptyView(textView);
				// An empty or missing result leaves the list and page window as they are, so the
				// empty view shows.
				if (mLiveCourseSearch != null && mLiveCourseSearch.list != null && mLiveCourseSearch.list.size() > 0) {
					// The adapter is created once and bound to courseTitle itself, so later edits
					// appear after notifyDataSetChanged.
					if (mLllListAdapter == null) {
						mLllListAdapter = new LllListAdapter(mContext, courseTitle);
						mElv.setAdapter(mLllListAdapter);
					}
					// A fresh load replaces everything and collapses the window to this one page,
					// then scrolls to the row from the saved offset.
					if (isFresh) {
						courseTitle.clear();
						courseTitle.addAll(mLiveCourseSearch.list);
						firstPageNumber = mLiveCourseSearch.pageNumber;
						lastPageNumber = mLiveCourseSearch.pageNumber;
						if(mPositions >= 0){
							listView.setSelection(mPositions);
						}
					} else {
						// A page at or below the first loaded one is prepended, one at or above
						// the last is appended, and a page strictly inside the window is dropped;
						// with a one-page window an equal number prepends.
						if (mLiveCourseSearch.pageNumber <= firstPageNumber) {
							courseTitle.addAll(0, mLiveCourseSearch.list);
							firstPageNumber = mLiveCourseSearch.pageNumber;
						} else if (mLiveCourseSearch.pageNumber >= lastPageNumber) {
							courseTitle.addAll(mLiveCourseSearch.list);
							lastPageNumber = mLiveCourseSearch.pageNumber;
						}
					}
					if (emptyView != null && mContext != null) {
						emptyView.setText(R.string.no_content_update);
					}
					mLllListAdapter.notifyDataSetChanged();

					mElv.onRefreshComplete();
					// Once the last page is loaded, only pull-down is allowed, which turns off
					// load-more.
					if (mLiveCourseSearch.pageCount <= lastPageNumber) {
						mElv.setMode(Mode.PULL_FROM_START);
					} else {
						mElv.setMode(Mode.BOTH);
					}
					Log.info("args" + mLiveCourseSearch.list);
				}
			} else {
				MyToast.show("数据加载失败!请尝试下拉刷新!", Toast.LENGTH_LONG);
			}
			mElv.onRefreshComplete();
			return false;
		}
	});

	/**
	 * Answers a tap's ownership check: it shows the loading layout if not already shown, then what
	 * 0 opens the owned-course page and what 1 the course detail page for the row in mPosition;
	 * other values open nothing.
	 */
	private MyRunLastHandler mCheckIsOwnHandler = new MyRunLastHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			//判断是否是拥有者
			if (InitLibLiveLecture.mainInterface != null) {
				if (!InitLibLiveLecture.mainInterface.isShowRotatingLoadingLayout()) {
					InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
				}
			}
			switch (msg.what) {
			case 0:
				if (mPosition - 1 < courseTitle.size()) {
					CommonLibLiveLecture.openMyCourseSpecificPage(unionGlobalData, courseTitle.get(mPosition - 1), false);
				}
				break;
			case 1:
				if (mPosition - 1 < courseTitle.size()) {
					CommonLibLiveLecture.openCourseDetailPage(unionGlobalData, courseTitle.get(mPosition - 1), false);
				}
				break;
			}
			return false;
		}
	});

}
