/*
 * Shows the user's favourite course hours in a pull-to-refresh list and works the same way as the
 * live-course page. initData starts the fetch and registers the click and pull-down listeners.
 * mMyFavoriteHourPage copies each result into courseList, builds or refreshes mMFHourListAdapter,
 * closes the refresh header and restores the scroll position passed in. A tap saves the scroll
 * position in the current page's parameters and builds a CourseHour for the tapped row with
 * mCourseHourHandler. Any message that handler receives opens the detail page for the CourseHour
 * built last.
 */
package com.syterix.modulemyfavorite.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.modulemyfavorite.InitModuleMyFavorite;
import com.syterix.modulemyfavorite.R;
import com.syterix.modulemyfavorite.adapter.MFHourListAdapter;
import com.syterix.modulemyfavorite.adapter.MFListAdapter;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.FavoriteCourseHour;
import com.syterix.mydatatif.aquapass.FavoriteCourseHourList;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.wfestif.TifUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteHourPage extends BasePager {
	private static Logger Log = Logger
			.getLogger(MyFavoriteHourPage.class);

	FavoriteCourseHourList favoriteCourseHourList = null;
	/**
	 * User passed into each CourseHour built on a tap.
	 */
	TifUser tifUser = null;

	private boolean positionRef = true;

	private MFHourListAdapter mMFHourListAdapter;
	private MFListAdapter mMFListAdapter;
	private PullToRefreshListView mMlv;
	private ListView listView;
	/**
	 * The last CourseHour built by a tap. mCourseHourHandler opens this one, so a later tap
	 * replaces what a pending message would open.
	 */
	private CourseHour mCourseHour;

	/**
	 * The adapter's copy of the fetched list, refilled in place by the result handler.
	 */
	private List<FavoriteCourseHour> courseList = new ArrayList<FavoriteCourseHour>() ;

	/**
	 * Scroll state to restore, plus the keys under which a tap saves the current scroll state.
	 */
	private final int selectionFromTopPosition;
	private final int selectionFromTopY;
	private final SingleActivityPageManager manager;
	private final String PARAM_SELECTION_FROM_TOP_POSITION;
	private final String PARAM_SELECTION_FROM_TOP_Y;

	private final LinearLayout ll;




	public MyFavoriteHourPage(Context context,
			UnionGlobalData unionGlobalData,
			int selectionFromTopPosition,
			int selectionFromTopY,
			SingleActivityPageManager manager,
			String PARAM_SELECTION_FROM_TOP_POSITION,
			String PARAM_SELECTION_FROM_TOP_Y,
			LinearLayout ll) {
		super(context, unionGlobalData);

		tifUser = unionGlobalData.getTifUser();
		favoriteCourseHourList = unionGlobalData.getCourseHourFavoriteList();
		this.selectionFromTopPosition  = selectionFromTopPosition;
		this.selectionFromTopY = selectionFromTopY;
		this.manager = manager;
		this.PARAM_SELECTION_FROM_TOP_POSITION = PARAM_SELECTION_FROM_TOP_POSITION;
		this.PARAM_SELECTION_FROM_TOP_Y = PARAM_SELECTION_FROM_TOP_Y;
		this.ll = ll;
	}

	@Override
	public View initSucessView() {
		// The inner ListView is kept because the scroll position is read from it and set on it.
		View view = View.inflate(mContext, R.layout.my_favorite_hour_all,ll);
		mMlv = (PullToRefreshListView) view.findViewById(R.id.mlv_mf_hour);
		listView = mMlv.getRefreshableView();
		// A divider height of zero removes the line between rows.
		listView.setDividerHeight(0);  
		// Only a pull from the top refreshes, matching the empty onPullUpToRefresh.
		mMlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mMlv.setScrollingWhileRefreshingEnabled(true);
		return view;
	}

	@Override
	public void initData() {
		// The result arrives through mMyFavoriteHourPage, which hides the loading overlay; with no
		// list source, the overlay is hidden here instead.
		if(favoriteCourseHourList!=null){
			favoriteCourseHourList.get(mMyFavoriteHourPage);
			
		}else{
			InitModuleMyFavorite.mainInterface.hiddenRotatingLoadingLayout();
		}
		mMlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				mPosition = position;

				if(parent!=null){
					FavoriteCourseHour obj = (FavoriteCourseHour)parent.getItemAtPosition(position);

					if(obj!=null){

						// remember the scroll position so the list can be restored on return
						if(manager != null){
							SingleActivityPage savePage = manager.getCurrentPageLink();
							if(savePage != null){
								JSONObject json = savePage.getPageParameter();
								if(json == null){
									json = new JSONObject();
								}
								try {
									// Saves the first visible row and the top offset of the first
									// child; with no child shown, the offset is 0.
									json.put(PARAM_SELECTION_FROM_TOP_POSITION, listView.getFirstVisiblePosition());
									View v = listView.getChildAt(0);
									int top = (v == null) ? 0 : v.getTop();
									json.put(PARAM_SELECTION_FROM_TOP_Y, top);
									savePage.setPageParameter(json);
								} catch (JSONException e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}
							}
						}


						// Row positions run one ahead of list indices, so position 1 is list index
						// 0.
						FavoriteCourseHour courseHour = favoriteCourseHourList.list.get(position -1);
						// The new CourseHour is given mCourseHourHandler, and the page opens only
						// when that handler receives a message.
						mCourseHour = new CourseHour(unionGlobalData,tifUser,courseHour,mCourseHourHandler);
					}
				}
			}
		});

		mMlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				System.out.println("onPullDownToRefresh");

				// Re-fetches on pull-down. Without a list source no result message will come, so
				// the header is closed here.
				if (favoriteCourseHourList!=null){
					
					favoriteCourseHourList.get(mMyFavoriteHourPage);
				}else{
					
					if (mMFHourListAdapter != null) {
						mMFHourListAdapter.notifyDataSetChanged();
					}
					mMlv.onRefreshComplete();

				}



			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}



		});
	}
	/**
	 * Receives the fetch result and reads the data from favoriteCourseHourList.list, not from the
	 * message.
	 */
	private Handler mMyFavoriteHourPage = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {

					if (favoriteCourseHourList != null
							&& favoriteCourseHourList.list != null
							&& favoriteCourseHourList.list.size() > 0) {
						// Every result replaces the adapter's own copy of the list, so a pull-down
						// shows favourites added elsewhere; the adapter is built on the first
						// non-empty result.
						courseList.clear();
						courseList.addAll(favoriteCourseHourList.list);
						if (mMFHourListAdapter == null) {
							mMFHourListAdapter = new MFHourListAdapter(mContext, courseList);
							mMlv.setAdapter(mMFHourListAdapter);
						}
						mMFHourListAdapter.notifyDataSetChanged();
						mMlv.onRefreshComplete();

						if(listView!=null&&positionRef){
							// Restores the constructor's scroll state once the adapter holds the
							// rows.
							listView.setSelectionFromTop(selectionFromTopPosition, selectionFromTopY);
						}
						Log.info("args" + favoriteCourseHourList.list);
					} else {
						// No favourites (left): the rows go and the pull-down header closes.
						courseList.clear();
						if (mMFHourListAdapter != null) {
							mMFHourListAdapter.notifyDataSetChanged();
						}
						mMlv.onRefreshComplete();
					}
					// Hidden on both branches, so an empty result also ends the loading state.
					InitModuleMyFavorite.mainInterface.hiddenRotatingLoadingLayout();
					return false;
				}
	});

	/**
	 * Opens the detail page for mCourseHour with the small player window whatever msg.what is;
	 * msg.what is only logged.
	 */
	private Handler mCourseHourHandler = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					CommonLibInteractiveWatch.openCourseHourDetailPage(unionGlobalData,
							"player_window_size_small",
							mCourseHour, null,
							null, null, false);
					Log.info("mCourseHourHandler " +  msg.what);
					// Returning false lets the Handler's own handleMessage run after this
					// callback.
					return false;
				}
			});
	private int mPosition;
	
	
}
