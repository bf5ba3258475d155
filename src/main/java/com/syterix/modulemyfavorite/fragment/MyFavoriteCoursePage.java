/*
 * Shows the user's favourite live courses in a pull-to-refresh list. The inherited constructor
 * hooks inflate the list and register the click and pull-down listeners. Each fetch hands
 * mMyFavoriteCoursePage to favoriteLiveCourseList; that handler copies the result into courseList,
 * builds or refreshes the adapter, closes the refresh header and restores the scroll position
 * passed in. A tap saves the current scroll position in the current page's parameters and then
 * checks whether the tapped course is owned. Owned courses open at once; otherwise
 * mCheckIsOwnHandler picks the page from the message code it receives.
 */
package com.syterix.modulemyfavorite.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.modulemyfavorite.InitModuleMyFavorite;
import com.syterix.modulemyfavorite.R;
import com.syterix.modulemyfavorite.adapter.MFListAdapter;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.FavoriteLiveCourseList;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteCoursePage extends BasePager {
	private static Logger Log = Logger
			.getLogger(MyFavoriteCoursePage.class);

	FavoriteLiveCourseList favoriteLiveCourseList = null;

	/**
	 * Read by the result handler; while true, each non-empty result scrolls to
	 * selectionFromTopPosition and selectionFromTopY.
	 */
	private boolean positionRef = true;

	private MFListAdapter mMFListAdapter;
	private PullToRefreshListView mMlv;
	private ListView listView;
	/**
	 * The adapter's copy of the fetched favourites, refilled in place by the result handler so the
	 * adapter's reference stays the same list.
	 */
	private List<LiveCourse> courseList = new ArrayList<LiveCourse>() ;

	/**
	 * Scroll state to restore, plus the key names under which a tap stores the current scroll
	 * state in the page parameters.
	 */
	private final int selectionFromTopPosition;
	private final int selectionFromTopY;
	private final SingleActivityPageManager manager;
	private final String PARAM_SELECTION_FROM_TOP_POSITION;
	private final String PARAM_SELECTION_FROM_TOP_Y;

	/**
	 * Root handed to the inflater when the layout is built.
	 */
	private final LinearLayout ll;




	public MyFavoriteCoursePage(Context context,
			UnionGlobalData unionGlobalData,
			int selectionFromTopPosition,
			int selectionFromTopY,
			SingleActivityPageManager manager,
			String PARAM_SELECTION_FROM_TOP_POSITION,
			String PARAM_SELECTION_FROM_TOP_Y,
			LinearLayout ll) {
		super(context, unionGlobalData);
		favoriteLiveCourseList = unionGlobalData.getLivecourseFavoriteList();
		this.selectionFromTopPosition  = selectionFromTopPosition;
		this.selectionFromTopY = selectionFromTopY;
		this.manager = manager;
		this.PARAM_SELECTION_FROM_TOP_POSITION = PARAM_SELECTION_FROM_TOP_POSITION;
		this.PARAM_SELECTION_FROM_TOP_Y = PARAM_SELECTION_FROM_TOP_Y;
		this.ll = ll;
	}

	@Override
	public View initSucessView() {
		// Inflates the layout and takes the inner ListView out of the pull-to-refresh wrapper,
		// because the first visible row, child offsets and selection are read and set on that
		// inner list.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.my_favorite_all, ll);
		mMlv = (PullToRefreshListView) view.findViewById(R.id.mlv_mf);
		listView = mMlv.getRefreshableView();
		// Only a pull from the top triggers a refresh, matching the empty onPullUpToRefresh.
		mMlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mMlv.setScrollingWhileRefreshingEnabled(true);
		return view;
	}

	@Override
	public void initData() {
		
		// With a list source, the result arrives later through mMyFavoriteCoursePage, which hides
		// the loading overlay. Without one, the overlay is hidden here so it does not stay up.
		if(favoriteLiveCourseList!=null){
			favoriteLiveCourseList.getList(mMyFavoriteCoursePage);
		}else{
			InitModuleMyFavorite.mainInterface.hiddenRotatingLoadingLayout();
		}

		// The listeners read fields only when they fire, after construction has finished.
		mMlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Kept for mCheckIsOwnHandler, which replies later and must know which row was
				// tapped.
				mPosition = position;

				if(parent!=null){
					LiveCourse obj = (LiveCourse)parent.getItemAtPosition(position);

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
									// Saves the first visible row and its pixel offset from the
									// top; for example, row 5 scrolled 40px out of view gives 5
									// and -40. An empty list has no child, so the offset falls
									// back to 0.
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
						// Row positions run one ahead of list indices, so tapping position 3 looks
						// up list index 2. checkIsOwn answers at once, and the handler passed to
						// it may later receive a message code that chooses the page.
						boolean isOwn = favoriteLiveCourseList.list.get(position -1).checkIsOwn(mCheckIsOwnHandler);
						// The overlay covers the wait for mCheckIsOwnHandler.
						if(!isOwn){
							InitModuleMyFavorite.mainInterface.showRotatingLoadingLayout();
						}
						if(position-1 <= favoriteLiveCourseList.list.size() && isOwn){
							// Owned courses open directly, so cancel is called on the ownership
							// handler first.
							mCheckIsOwnHandler.cancel();
							CommonLibLiveLecture.openMyCourseSpecificPage(
									unionGlobalData, favoriteLiveCourseList.list.get(position-1),
									false);
						}
					}
				}
			}
		});

		mMlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				System.out.println("onPullDownToRefresh");

				// A pull-down re-fetches the same way as the first load. Without a list source no
				// result message will come to close the header, so it is closed here.
				if (favoriteLiveCourseList!=null){
					
					favoriteLiveCourseList.getList(mMyFavoriteCoursePage);
				}else{
					
					if (mMFListAdapter != null) {
						mMFListAdapter.notifyDataSetChanged();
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
	 * Receives the fetch result and reads the data from favoriteLiveCourseList.list, not from the
	 * message.
	 */
	private Handler mMyFavoriteCoursePage = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {

					if (favoriteLiveCourseList != null
							&& favoriteLiveCourseList.list != null
							&& favoriteLiveCourseList.list.size() > 0) {
						// Every result replaces the adapter's own copy of the list, so a pull-down
						// shows favourites added elsewhere; the adapter is built on the first
						// non-empty result.
						courseList.clear();
						courseList.addAll(favoriteLiveCourseList.list);
						if (mMFListAdapter == null) {
							mMFListAdapter = new MFListAdapter(mContext, courseList);
							mMlv.setAdapter(mMFListAdapter);
						}
						mMFListAdapter.notifyDataSetChanged();
						mMlv.onRefreshComplete();

						if(listView!=null&&positionRef){
							// Restores the scroll state given to the constructor only after the
							// adapter has been updated, so the rows exist.
							listView.setSelectionFromTop(selectionFromTopPosition, selectionFromTopY);
						}
						Log.info("args" + favoriteLiveCourseList.list);
					} else {
						// No favourites (left): the rows go and the pull-down header closes.
						courseList.clear();
						if (mMFListAdapter != null) {
							mMFListAdapter.notifyDataSetChanged();
						}
						mMlv.onRefreshComplete();
					}
					InitModuleMyFavorite.mainInterface.hiddenRotatingLoadingLayout();
					// Returning false lets the Handler's own handleMessage run after this
					// callback.
					return false;
				}
			});
	private int mPosition;
	
	/**
	 * Answers the ownership check started by a tap: code 0 opens the my-course page, code 1 opens
	 * the course detail page, and any other code does nothing. The row is found from mPosition in
	 * the same way as in onItemClick.
	 */
	private MyRunLastHandler mCheckIsOwnHandler = new MyRunLastHandler(
			new Handler.Callback() {
				

				
				@Override
				public boolean handleMessage(final Message msg) {
					switch (msg.what) {
						case 0:{
							// Checks that the row still exists: with mPosition 4 and three
							// courses, 3 < 3 fails and nothing opens.
							if(mPosition -1 < favoriteLiveCourseList.list.size()){
								CommonLibLiveLecture.openMyCourseSpecificPage(unionGlobalData, favoriteLiveCourseList.list.get(mPosition-1),false);
							}
						}
						
					
						break;
						case 1:{
							if(mPosition -1 < favoriteLiveCourseList.list.size()){
								CommonLibLiveLecture.openCourseDetailPage(unionGlobalData, favoriteLiveCourseList.list.get(mPosition-1),false);
							}
						}
						break;

	
					}
					
					return false;
				}
			});
	
	
}
