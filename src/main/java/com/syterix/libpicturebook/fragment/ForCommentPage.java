/*
 * Shows a list of homework entries through a ForListAdapter and opens a picture-book browse page
 * for a tapped row. BasePager's constructor builds the view, and initData then binds the adapter
 * once, starts a news check on every homework and scrolls to the position handed in. A tap first
 * stores the list's first visible position and top offset in the current page's parameters under
 * caller-chosen keys. A later instance can be built from those saved values.
 */
package com.syterix.libpicturebook.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syterix.libpicturebook.CommonLibPictureBook;
import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.adapter.ForListAdapter;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ForCommentPage extends BasePager {
	private static Logger Log = Logger.getLogger(ForCommentPage.class);

	/**
	 * Parameter names for the saved scroll state, chosen by the caller so the code that rebuilds
	 * this page reads the same keys.
	 */
	private final String PARAM_SELECTION_FROM_TOP_POSITION;
	private final String PARAM_SELECTION_FROM_TOP_Y;
	/**
	 * Restored scroll: the first visible adapter position and its pixel offset from the list's
	 * top.
	 */
	private final int selectionFromTopPosition;
	private final int selectionFromTopY;
	/**
	 * listView and mElv must stay without initializers: they are set during super(context) through
	 * initSucessView, and an initializer would run afterwards and null them.
	 */
	private ListView listView;
	private ArrayList<Homework> mStudentHomeworks = null;
	private PullToRefreshListView mElv;
	private ForListAdapter mForListAdapter;
	private final SingleActivityPageManager manager;
	private TextView emptyView;
	UnionLogin unionLogin = null;
	UnionGlobalData unionGlobalData = null;
	/**
	 * Receives the news-check replies: refreshes the rows and closes the refresh indicator.
	 * Returning false lets the message continue to the handler's own handling. It uses
	 * mForListAdapter, which initData sets right after starting the checks.
	 */
	private MyRunLastHandler hasNewHandler = new MyRunLastHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			mForListAdapter.notifyDataSetChanged();
			mElv.onRefreshComplete();
			return false;
		}
	});

	/**
	 * Because super(context) runs initSucessView first, none of the fields assigned here are
	 * available to it.
	 */
	public ForCommentPage(Context context, UnionGlobalData GlobalData, UnionLogin UnionLogin, int lvFirstPostion,
			SingleActivityPageManager manager, String param_selection_from_top_position, int lvTop,
			String param_selection_from_top_y, ArrayList<Homework> mStudentHomeworks) {
		super(context);
		unionGlobalData = GlobalData;
		unionLogin = UnionLogin;
		selectionFromTopPosition = lvFirstPostion;
		this.manager = manager;
		PARAM_SELECTION_FROM_TOP_POSITION = param_selection_from_top_position;
		PARAM_SELECTION_FROM_TOP_Y = param_selection_from_top_y;
		this.mStudentHomeworks = mStudentHomeworks;
		selectionFromTopY = lvTop;
	}

	@Override
	public View initSucessView() {
		// Called during the base constructor with only mContext ready; pull-to-refresh is disabled
		// and the inner ListView is kept for scroll handling.
		View view = View.inflate(mContext, R.layout.comment_page_mark, null);
		mElv = (PullToRefreshListView) view.findViewById(R.id.ptrlv_comment_mark);
		listView = mElv.getRefreshableView();
		mElv.setMode(PullToRefreshBase.Mode.DISABLED);

		return view;
	}

	@Override
	public void initData() {
		// The first call starts the news checks and attaches the adapter; later calls skip this
		// and only rescroll and redraw.
		if (mForListAdapter == null) {
			for (int i = 0; i < mStudentHomeworks.size(); i++) {
				mStudentHomeworks.get(i).checkHasNew(hasNewHandler);
			}
			mForListAdapter = new ForListAdapter(mContext, unionLogin, mStudentHomeworks);
			mElv.setAdapter(mForListAdapter);
		}
		if (listView != null) {
			// Example: position 3 with offset -12 shows row 3 with its top 12 px above the list's
			// edge.
			listView.setSelectionFromTop(selectionFromTopPosition, selectionFromTopY);
		}
		mForListAdapter.notifyDataSetChanged();
		mElv.onRefreshComplete();
		// Each call installs a fresh click listener over any earlier one.
		mElv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
				if (parent != null) {
					Homework mStudentHomework = (Homework) parent.getItemAtPosition(position);
					if (mStudentHomework != null) {
						if (manager != null) {
							SingleActivityPage mSingleActivityPage = manager.getCurrentPageLink();
							if (mSingleActivityPage != null) {
								JSONObject pageParameter = mSingleActivityPage.getPageParameter();
								if (pageParameter == null) {
									pageParameter = new JSONObject();
								}
								try {
									// Saves the current scroll, e.g. position 3 with its first
									// child's top at -12; when no child is laid out the offset is
									// 0.
									pageParameter.put(PARAM_SELECTION_FROM_TOP_POSITION,
											listView.getFirstVisiblePosition());

									View topView = listView.getChildAt(0);
									int top = 0;
									if (topView != null) {
										top = topView.getTop();
									}
									pageParameter.put(PARAM_SELECTION_FROM_TOP_Y, top);
								} catch (JSONException e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}
							}
						}

						// Opens the page whenever a homework was found at the row, whether or not
						// the scroll state could be saved.
						CommonLibPictureBook.openBrowsePictureBookPage(unionGlobalData, null, null, mStudentHomework);
					}
				}
			}
		});
	}

}
