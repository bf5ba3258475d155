/*
 * Shows the class user's homework as a single-column, paged, pull-to-refresh list with a points
 * badge, and sends each item's clicks to the matching problem, diagnosis or result page.
 * onCreateView reads the current page's parameters and, when a class user is present, builds the
 * views, loads points and requests a page of homework. Results come back through Handler callbacks
 * that fill or patch the static firstPageDatas list and set which pull directions are allowed.
 * Before another page opens, saveParam writes the page number, scroll offset and clicked homework
 * into the page parameters, so the next onCreateView can refetch that page, patch the clicked item
 * and scroll back. A Runnable re-notifies the visible rows every minute, and it is paused when
 * scrolling starts, when a load begins and when another page is opened.
 */
package com.syterix.libmyhomework.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.campusdirectmy.CommonMy;
import com.syterix.libmyhomework.CommonLibMyHomework;
import com.syterix.libmyhomework.InitLibMyHomework;
import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.adapter.FirstPageAdapter;
import com.syterix.libmyhomework.data.FirstPageData;
import com.syterix.libmyhomework.dialog.TxtTipDialog;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.assignment.MyHomework;
import com.syterix.mylibaquapaas.assignment.MyHomeworkPhase;
import com.syterix.mylibaquapaas.assignment.MyHomeworkQuery;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshRecyclerView;
import com.syterix.unionlogin.aquapass.Points;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstPage extends MyFragment {
	private static Logger Log = Logger.getLogger(FirstPage.class);
	
	/**
	 * Keys of the page parameter JSON that both saveParam and onCreateView use; the last three are
	 * removed once read, so they apply to only one return to this page, while the global data key
	 * stays.
	 */
	public static final String PARAM_UNION_GLOBAL_DATA = "param_union_global_data";
	public static final String PARAM_PAGE_NUMBER = "param_page_number";
	public static final String PARAM_SCROLL_Y = "param_scroll_y";
	public static final String PARAM_MY_HOMEWORK = "param_my_homework";
	
	private UnionGlobalData unionGlobalData = null;
	/**
	 * Page to request; after each load it is recomputed as the number of pages the items in
	 * firstPageDatas fill.
	 */
	private int pageNumber = 1;
	/**
	 * Offset read from the page parameters and applied with scrollBy once the reload on returning
	 * to this page has finished.
	 */
	private int paramScrollY = 0;
	/**
	 * Running vertical offset summed from onScrolled deltas; saveParam stores it so the list can
	 * later be scrolled back by the same amount.
	 */
	private int currentScrollY;
	/**
	 * Homework last clicked, or the one read back from the page parameters; it is set to null once
	 * the reload on returning has patched it into the list.
	 */
	private MyHomework myHomework = null;
	private Context mContext = null;
	private SingleActivityPageManager manager = null;
	private TextView integral_tv = null;
	private PullToRefreshRecyclerView recyclerView_rv = null;
	private RecyclerView recyclerView = null;
	private GridLayoutManager gridLayoutManager = null;
	private FirstPageAdapter firstPageAdapter = null;
	/**
	 * Static, so the loaded items outlive this fragment instance while another page is shown; only
	 * back() empties it, and a non-empty list on open makes getMyHomeworkData patch items in place
	 * instead of appending.
	 */
	private static ArrayList<FirstPageData> firstPageDatas = new ArrayList<FirstPageData>();
	private TxtTipDialog txtTipDialog = null;
	private ClassUser classUser = null;
	private Points points = null;
	/**
	 * Created on the first load and then kept, so the pageCount and pageSize from its latest
	 * response drive paging.
	 */
	private MyHomeworkQuery myHomeworkQuery = null;
	private GetDataMode getDataMode = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		View view = null;
		mContext = container.getContext();	
		if (InitLibMyHomework.mainInterface != null) {
			// Portrait is set only when it differs, to avoid a needless request.
			if (InitLibMyHomework.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				InitLibMyHomework.mainInterface.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		new DisplayUtil(mContext, 720, 1231);
		// The same manager supplies the page parameters here and is used by back() to leave the
		// page.
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibMyHomework.activityName);
		if (manager != null) {
			SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
			if (singleActivityPage != null) {
				JSONObject jsonObject = singleActivityPage.getPageParameter();
				if (jsonObject != null) {
					try {
						if (jsonObject.has(PARAM_UNION_GLOBAL_DATA) && !jsonObject.isNull(PARAM_UNION_GLOBAL_DATA)) {
							unionGlobalData = (UnionGlobalData) jsonObject.get(PARAM_UNION_GLOBAL_DATA);
						}
						if (jsonObject.has(PARAM_PAGE_NUMBER) && !jsonObject.isNull(PARAM_PAGE_NUMBER)) {
							pageNumber = jsonObject.getInt(PARAM_PAGE_NUMBER);
							jsonObject.remove(PARAM_PAGE_NUMBER);
						}
						if (jsonObject.has(PARAM_SCROLL_Y) && !jsonObject.isNull(PARAM_SCROLL_Y)) {
							paramScrollY = jsonObject.getInt(PARAM_SCROLL_Y);
							jsonObject.remove(PARAM_SCROLL_Y);
						}
						if (jsonObject.has(PARAM_MY_HOMEWORK) && !jsonObject.isNull(PARAM_MY_HOMEWORK)) {
							myHomework = (MyHomework) jsonObject.get(PARAM_MY_HOMEWORK);
							jsonObject.remove(PARAM_MY_HOMEWORK);
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		view = inflater.inflate(R.layout.modm_mhw_first_page, container, false);
		// Without global data or a class user nothing can be queried, so the page leaves at once
		// through back(), although the inflated view is still returned.
		if (unionGlobalData != null) {
			classUser = unionGlobalData.getPasSUser();
			points = unionGlobalData.getUserPoints();
			if (classUser != null) {
				init(view);
				getPoints();
				getMyHomeworkData(GetDataMode.openGetData);
			} else {
				back();
			}
		} else {
			back();
		}
		return view;
	}
	
	private void init(View view) {
		Log.info("init");
		RelativeLayout pageTitleRoot_rl = (RelativeLayout) view.findViewById(R.id.limhw_fp_pageTitleRoot_rl);
		ViewUtils.setViewLayoutParams(pageTitleRoot_rl, -1, 70);
		ImageView backBtn_iv = (ImageView) view.findViewById(R.id.limhw_fp_backBtn_iv);
		ViewUtils.setViewLayoutParams(backBtn_iv, 89, -1);
		backBtn_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		View emptyBtn_v = view.findViewById(R.id.limhw_fp_emptyBtn_v);
		ViewUtils.setViewLayoutParams(emptyBtn_v, 89, -1);
		TextView title_tv = (TextView) view.findViewById(R.id.limhw_fp_pageTitle_tv);
		title_tv.setTextSize(DisplayUtil.px2sp(30.0F));
		LinearLayout integralBtn_ll = (LinearLayout) view.findViewById(R.id.limhw_fp_integralBtn_ll);
		ViewUtils.setViewLayoutParams(integralBtn_ll, 167, 63, new float[] { 18.0F, 20.0F });
		ImageView integralIcon_iv = (ImageView) view.findViewById(R.id.limhw_fp_integralIcon_iv);
		ViewUtils.setViewLayoutParams(integralIcon_iv, 36, 36);
		integral_tv = (TextView) view.findViewById(R.id.limhw_fp_integral_tv);
		ViewUtils.setViewLayoutParams(integral_tv, -1, -1, new float[] { 12.0F });
		// The points badge opens the personal page, saving this page's state first so the list can
		// be restored on return.
		integralBtn_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (unionGlobalData != null) {
					saveParam();
					CommonMy.openMyPage(unionGlobalData, "skin_green");
				}
			}
		});
		recyclerView_rv = (PullToRefreshRecyclerView) view.findViewById(R.id.limhw_fp_recyclerView_rv);
		ViewUtils.setViewLayoutParams(recyclerView_rv, -1, -1, new float[] { 21.0F, 20.0F, 21.0F });
		recyclerView = recyclerView_rv.getRefreshableView();
		// Change animations are turned off, so the per-minute notifyItemRangeChanged calls redraw
		// rows without the change animation.
		SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
		simpleItemAnimator.setSupportsChangeAnimations(false);
		// dy is summed into currentScrollY; the minute refresh restarts when the list comes to
		// rest and is cancelled as soon as any other scroll state begins, so rows are not
		// re-notified while moving.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrolled(RecyclerView recyclerview, int dx, int dy) {
				currentScrollY += dy;
			}
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerview, int newState) {
				Log.info("onScrollStateChanged newState=" + newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					startRefresh();
				} else {
					stopRefresh();
				}
			}
		});
		// A span count of 1 gives a plain one-column list.
		gridLayoutManager = new GridLayoutManager(mContext, 1);
		recyclerView.setLayoutManager(gridLayoutManager);
		firstPageAdapter = new FirstPageAdapter(mContext, firstPageDatas);
		firstPageAdapter.setCallBackListener(new FirstPageAdapter.CallBackListener() {
			
			@Override
			public void onTuoZhanClick(MyHomework _myHomework) {
				Log.info("onTuoZhanClick _myHomework=" + _myHomework);
				myHomework = _myHomework;
				if (unionGlobalData != null && myHomework != null) {
					saveParam();
					CommonLibMyHomework.openProblemListPage(ProblemListPage.PageType.TUO_ZHANG, myHomework);
				}
			}
			
			@Override
			public void onItemClick(MyHomework _myHomework) {
				Log.info("onItemClick _myHomework=" + _myHomework);
				myHomework = _myHomework;
				if (unionGlobalData != null && myHomework != null && myHomework.phases.size() > 0) {
					MyHomeworkPhase myHomeworkPhase = myHomework.getCurrentPhase();
					if (myHomeworkPhase != null && !TextUtils.isEmpty(myHomeworkPhase.name)) {
						// For "new" or "diagnose" the exercise list is fetched first, and
						// getDiagnoseExerciseListHandler opens the page once it arrives.
						if (myHomeworkPhase.name.contentEquals("new") || myHomeworkPhase.name.contentEquals("diagnose")) {
							InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
							myHomework.getMyHomeworkExerciseList(getDiagnoseExerciseListHandler);
						} else if (myHomeworkPhase.name.contentEquals("correct")) {
							if (myHomeworkPhase.need_todo_number > 0) {
								saveParam();
								CommonLibMyHomework.openProblemListPage(ProblemListPage.PageType.DING_ZHENG, myHomework);	
							}
						} else if (myHomeworkPhase.name.contentEquals("repair")) {
							if (myHomeworkPhase.need_todo_number > 0) {
								saveParam();
								CommonLibMyHomework.openProblemListPage(ProblemListPage.PageType.JIU_ZHENG, myHomework);
							}
						} else {
							// Any other phase name opens the answer result page, but only if the
							// homework is already finished.
							if (myHomework.isAlreadyFinish()) {
								saveParam();
								CommonLibMyHomework.openAnswerResultPage(myHomework, true);	
							}
						}
					}
				}
			}
			
			@Override
			public void onGongGuClick(MyHomework _myHomework) {
				Log.info("onGongGuClick _myHomework=" + _myHomework);
				myHomework = _myHomework;
				if (unionGlobalData != null && myHomework != null) {
					int todayRemainder = myHomework.getFixPhaseTodayRemainder();
					if (todayRemainder > 0) {
						saveParam();
						CommonLibMyHomework.openProblemChosePage(myHomework);	
					} else {
						MyHomeworkPhase myHomeworkPhase = myHomework.getCurrentPhase();
						if (myHomeworkPhase != null) {
							txtTipDialog = new TxtTipDialog(mContext, null, "同学你好，巩固练习一天只能做" + myHomeworkPhase.total_number + "题，请明天继续加油吧~", "关 闭", null, null);
							txtTipDialog.show();
						}
					}
				}
			}
		});
		recyclerView.setAdapter(firstPageAdapter);
		recyclerView_rv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {	
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				Log.info("onPullDownToRefresh");
				// Pull-down always restarts from page 1 with prevGetData, so the handler replaces
				// the whole list instead of appending.
				pageNumber = 1;
				getMyHomeworkData(GetDataMode.prevGetData);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				Log.info("onPullUpToRefresh");
				// Pull-up loads the next page only while pages remain; for example, with pageCount
				// 3 and pageNumber 2 it requests page 3, and at 3 it requests nothing.
				if (myHomeworkQuery != null) {
					if (myHomeworkQuery.pageCount > pageNumber) {
						pageNumber++;
						getMyHomeworkData(GetDataMode.nextGetData);
					}
				}
			}
		});
	}
	
	/**
	 * The cached point count is shown immediately, then refreshed by points.get, whose reply
	 * redraws the badge through getPointsHandler.
	 */
	private void getPoints() {
		Log.info("getPoints");
		if (points != null) {
			integral_tv.setText(points.points + "");
			points.get(getPointsHandler);
		} else
			integral_tv.setText(null);
	}
	
	private Handler getPointsHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getPointsHandler msg.what" + msg.what);
			if (points != null) {
				integral_tv.setText(points.points + "");
			} else
				integral_tv.setText(null);
			return false;
		}
	});
	
	/**
	 * Each load stops the minute refresh first, so rows are not re-notified while the list
	 * changes; the result handler restarts it.
	 */
	private void getMyHomeworkData(GetDataMode _getDataMode) {
		Log.info("getMyHomeworkData _getDataMode=" + _getDataMode + "; pageNumber=" + pageNumber);
		if (classUser != null && _getDataMode != null) {
			getDataMode = _getDataMode;
			stopRefresh();
			if (myHomeworkQuery == null) {
				myHomeworkQuery = new MyHomeworkQuery(classUser, "diagnose", "publish_time", "desc");
			}
			// A non-empty list on open means the user has returned from another page, so the
			// fetched page is patched into the existing items by backGetMyHomeworkDataHandler. An
			// empty list, a pull-down or a pull-up goes to getMyHomeworkDataHandler.
			if (getDataMode == GetDataMode.openGetData && firstPageDatas.size() > 0) {
				InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
				myHomeworkQuery.getList(pageNumber, backGetMyHomeworkDataHandler);
			} else {
				InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
				myHomeworkQuery.getList(pageNumber, getMyHomeworkDataHandler);
			}
		}
	}
	
	/**
	 * Handles the reload on returning to this page: each fetched homework replaces the row with
	 * the same my_homework_id, and nothing is appended, so the list keeps its length and scroll
	 * position stays meaningful.
	 */
	private Handler backGetMyHomeworkDataHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("backGetMyHomeworkDataHandler msg.what=" + msg.what + "; pageNumber="+ pageNumber);
			InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
			// Stays true unless the clicked homework is among the fetched items, in which case the
			// loop has already put its fresh copy into the list.
			boolean isupdatePhaseWork = true;
			ArrayList<MyHomework> queryList = myHomeworkQuery.getList(null);
			if (queryList != null && firstPageDatas.size() > 0) {
				for (int i = 0; i < queryList.size(); i ++) {
					MyHomework queryMyHomwork = queryList.get(i);
					if (queryMyHomwork != null && !TextUtils.isEmpty(queryMyHomwork.my_homework_id)) {
						if (myHomework != null && !TextUtils.isEmpty(myHomework.my_homework_id)) {
							if (myHomework.my_homework_id.contentEquals(queryMyHomwork.my_homework_id)) {
								isupdatePhaseWork = false;
							}
						}
						for (int j = 0; j < firstPageDatas.size(); j ++) {
							FirstPageData firstPageData = firstPageDatas.get(j);
							if (firstPageData != null && firstPageData.getData() != null) {
								MyHomework myHomeworkItem = (MyHomework) firstPageData.getData();
								if (myHomeworkItem != null && !TextUtils.isEmpty(myHomeworkItem.my_homework_id)) {
									if (myHomeworkItem.my_homework_id.contentEquals(queryMyHomwork.my_homework_id)) {
										firstPageData.setData(queryMyHomwork);
										break;
									}
								}
							}
						}
					}
				}
			}
			int length = firstPageDatas.size();
			// Rounds the item count up to whole pages; for example, 25 items with pageSize 10
			// gives 3, 20 gives 2, and an empty list gives 0.
			pageNumber = length % myHomeworkQuery.pageSize == 0 ? (length/myHomeworkQuery.pageSize) : (length/myHomeworkQuery.pageSize + 1);
			Log.info("backGetMyHomeworkDataHandler pageNumber=" + pageNumber + "; isupdatePhaseWork=" + isupdatePhaseWork);
			// Pull-up is allowed only when a page count is known and more pages remain than are
			// loaded; otherwise only pull-down is offered.
			if (pageNumber > 0 && myHomeworkQuery.pageCount > 0 && pageNumber < myHomeworkQuery.pageCount) {
				recyclerView_rv.setMode(PullToRefreshBase.Mode.BOTH);	
			} else {
				recyclerView_rv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			firstPageAdapter.notifyDataSetChanged();
			recyclerView_rv.onRefreshComplete();
			// A clicked homework not covered by the refetched page has its phase updated on its
			// own, and the scroll restore waits for updatePhaseHandler.
			if (myHomework != null && isupdatePhaseWork) {
				InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
				myHomework.updatePhase(updatePhaseHandler);
			} else {
				recyclerView.scrollBy(0, paramScrollY);
				startRefresh();
				myHomework = null;
			}
			return false;
		}
	});
	
	/**
	 * Puts myHomework, on which updatePhase was called, back into the row with the same id, then
	 * restores the saved scroll offset and restarts the minute refresh.
	 */
	private Handler updatePhaseHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("updatePhaseHandler msg.what=" + msg.what);
			InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
			if (myHomework != null) {
				if (firstPageDatas.size() > 0 && !TextUtils.isEmpty(myHomework.my_homework_id)) {
					for (int i = 0; i < firstPageDatas.size(); i ++) {
						FirstPageData firstPageData = firstPageDatas.get(i);
						if (firstPageData != null && firstPageData.getData() != null) {
							MyHomework myHomeworkItem = (MyHomework) firstPageData.getData();
							if (myHomeworkItem != null && !TextUtils.isEmpty(myHomeworkItem.my_homework_id)) {
								if (myHomeworkItem.my_homework_id.contentEquals(myHomework.my_homework_id)) {
									firstPageData.setData(myHomework);
									break;
								}
							}
						}
					}
				}					
			}
			recyclerView.scrollBy(0, paramScrollY);
			startRefresh();
			myHomework = null;
			return false;
		}
	});
	
	/**
	 * Handles first loads, pull-downs and pull-ups. An empty result leaves the list as it was but
	 * still recomputes paging and ends the refresh animation.
	 */
	private Handler getMyHomeworkDataHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getMyHomeworkDataHandler msg.what=" + msg.what + "; pageNumber="+ pageNumber);
			if (myHomeworkQuery != null) {
				ArrayList<MyHomework> queryList = myHomeworkQuery.getList(null);
				if (queryList.size() > 0) {
					// Only a pull-down clears the list before copying; an open or a pull-up
					// appends the fetched items, and null entries are skipped.
					if (getDataMode == GetDataMode.prevGetData) {
						firstPageDatas.clear();
						for (int i = 0; i < queryList.size(); i ++) {
							MyHomework myHomework = queryList.get(i);
							if (myHomework != null) {
								firstPageDatas.add(new FirstPageData(0, myHomework));
							}
						}
					} else {
						for (int i = 0; i < queryList.size(); i ++) {
							MyHomework myHomework = queryList.get(i);
							if (myHomework != null) {
								firstPageDatas.add(new FirstPageData(0, myHomework));
							}
						}
					}
					queryList.clear();
				}
				int length = firstPageDatas.size();
				pageNumber = length % myHomeworkQuery.pageSize == 0 ? (length/myHomeworkQuery.pageSize) : (length/myHomeworkQuery.pageSize + 1);
				Log.info("getMyHomeworkDataHandler pageNumber=" + pageNumber);
				if (pageNumber > 0 && myHomeworkQuery.pageCount > 0 && pageNumber < myHomeworkQuery.pageCount) {
					recyclerView_rv.setMode(PullToRefreshBase.Mode.BOTH);	
				} else {
					recyclerView_rv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				firstPageAdapter.notifyDataSetChanged();
				recyclerView_rv.onRefreshComplete();
				startRefresh();
			}
			InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
			return false;
		}
	});
	
	/**
	 * Checked by the runnable, so that once stopRefresh sets it, a run that still executes does
	 * not repost itself.
	 */
	private boolean isStopRefreshList = false;
	private Handler refreshListHandler = new Handler();
	// Refreshes the visible items once a minute while refreshing is not stopped
	private Runnable refreshListRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (!isStopRefreshList && gridLayoutManager != null && firstPageAdapter != null) {
				int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
				int lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
				firstPageAdapter.notifyItemRangeChanged(firstVisiblePosition, lastVisiblePosition - firstVisiblePosition + 1);
				// Reposting here forms the one-minute chain that startRefresh begins and
				// stopRefresh breaks.
				refreshListHandler.postDelayed(refreshListRunnable, 60000);
			}
		}
	};
	
	/**
	 * Pending runs are removed before posting, so repeated calls, such as one on every scroll
	 * stop, keep a single chain. The zero delay makes the first notify happen on the next message
	 * pass rather than a minute later.
	 */
	private void startRefresh() {
		Log.info("startRefresh");
		if (refreshListHandler != null && refreshListRunnable != null) {
			refreshListHandler.removeCallbacks(refreshListRunnable);
			isStopRefreshList = false;
			refreshListHandler.postDelayed(refreshListRunnable, 0);
		}
	}
	
	private void stopRefresh() {
		Log.info("stopRefresh");
		if (refreshListHandler != null && refreshListRunnable != null) {
			isStopRefreshList = true;
			refreshListHandler.removeCallbacks(refreshListRunnable);
		}
	}
	
	private Handler getDiagnoseExerciseListHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getDiagnoseExerciseListHandler msg.what=" + msg.what);
			InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
			// Only a message with what equal to 0 opens the diagnosis edit page; any other value
			// just hides the loader and stays here.
			if (msg.what == 0) {
				if (myHomework != null) {
					saveParam();
					CommonLibMyHomework.openEditHWZhenDuanPage(myHomework);
				}
			}
			return false;
		}
	});
	
	/**
	 * Stops the minute refresh because the page is being left, then writes pageNumber,
	 * currentScrollY and the homework object into the current page's parameters, where
	 * onCreateView reads them back. The homework is stored as an object, which matches the cast
	 * when it is read.
	 */
	private void saveParam() {
		Log.info("saveParam");
		stopRefresh();
		SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibMyHomework.activityName);
		if (manager != null) {
			SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
			if (singleActivityPage != null) {
				JSONObject jsonObject = singleActivityPage.getPageParameter();
				if (jsonObject == null) {
					jsonObject = new JSONObject();
				}
				try {
					Log.info("saveParam pageNumber=" + pageNumber);
					jsonObject.put(PARAM_PAGE_NUMBER, pageNumber);
					Log.info("saveParam currentScrollY=" + currentScrollY);
					jsonObject.put(PARAM_SCROLL_Y, currentScrollY);
					Log.info("saveParam myHomework=" + myHomework);
					jsonObject.put(PARAM_MY_HOMEWORK, myHomework);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}
	
	/**
	 * If the tip dialog is showing, only the dialog is hidden. Otherwise the static list is
	 * emptied so the next open loads from scratch, and the page manager goes back.
	 */
	public void back() {
		Log.info("back");
		if (txtTipDialog != null && txtTipDialog.isShowing()) {
			txtTipDialog.hide();
		} else if (manager != null) {
			firstPageDatas.clear();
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
		// Hides any loading overlay still shown from a request that is in progress when the page
		// is paused.
		InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// Stops the chain so the runnable no longer posts updates for this destroyed fragment.
		stopRefresh();
		if (txtTipDialog != null && txtTipDialog.isShowing()) {
			txtTipDialog.hide();
		}
		super.onDestroy();
	}
	
	
	/**
	 * Selects the handler and the list update: openGetData for the load made in onCreateView,
	 * prevGetData for a pull-down that replaces the list, and nextGetData for a pull-up that
	 * appends.
	 */
	private enum GetDataMode {
		openGetData, prevGetData, nextGetData
	}
}
