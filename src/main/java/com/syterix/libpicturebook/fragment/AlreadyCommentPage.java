/*
 * Shows a list of homework entries through an AlreadyListAdapter and opens a picture-book browse
 * page when a row is tapped. The root view is built inside the BasePager constructor. initData
 * then creates the adapter once, asks each homework to check for news, and restores the scroll
 * position passed in. Before opening a row, it writes the list's scroll state into the current
 * page's parameters under keys supplied by the caller. A page rebuilt later can then be given
 * those values back as lvFirstPostion and lvTop.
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
import com.syterix.libpicturebook.adapter.AlreadyListAdapter;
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

public class AlreadyCommentPage extends BasePager {
	private static Logger Log = Logger.getLogger(AlreadyCommentPage.class);

	/**
	 * Keys for writing the scroll state into the page parameters; the caller supplies them so
	 * whatever reads those parameters uses the same names.
	 */
	private final String PARAM_SELECTION_FROM_TOP_POSITION;
	private final String PARAM_SELECTION_FROM_TOP_Y;
	/**
	 * Scroll state to restore: the adapter position of the first visible row and that row's top
	 * offset in pixels.
	 */
	private final int selectionFromTopPosition;
	private final int selectionFromTopY;
	/**
	 * listView and mElv have no initializer on purpose: initSucessView assigns them while the
	 * BasePager constructor runs, and a field initializer here would run afterwards and reset them
	 * to null.
	 */
	private ListView listView;
	private ArrayList<Homework> mStudentHomeworks = null;
	private PullToRefreshListView mElv;
	private AlreadyListAdapter mForOrAlreadyListAdapter;
	private final SingleActivityPageManager manager;
	private TextView emptyView;
	UnionGlobalData unionGlobalData = null;
	UnionLogin unionLogin = null;
	/**
	 * Reply target for each homework's news check: redraws the rows and ends the refresh
	 * indicator. Returning false leaves the message unconsumed. It relies on
	 * mForOrAlreadyListAdapter, which initData assigns right after starting the checks.
	 */
	private MyRunLastHandler hasNewHandler = new MyRunLastHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			mForOrAlreadyListAdapter.notifyDataSetChanged();
			mElv.onRefreshComplete();
			return false;
		}
	});

	/**
	 * super(context) builds the view first, so every field assigned below is still unset while
	 * initSucessView runs.
	 */
	public AlreadyCommentPage(Context context, UnionGlobalData GlobalData, UnionLogin UnionLogin, int lvFirstPostion,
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
		// Runs inside the BasePager constructor, where only mContext is set yet; pull-to-refresh
		// is switched off and the inner ListView is kept for saving and restoring the scroll.
		View view = View.inflate(mContext, R.layout.comment_page_already, null);
		mElv = (PullToRefreshListView) view.findViewById(R.id.ptrlv_comment_already);
		mElv.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = mElv.getRefreshableView();
		return view;
	}

	@Override
	public void initData() {
		// The news checks and the adapter are set up only on the first call; later calls reuse
		// them and just restore the scroll and redraw.
		if (mForOrAlreadyListAdapter == null) {
			for (int i = 0; i < mStudentHomeworks.size(); i++) {
				mStudentHomeworks.get(i).checkHasNew(hasNewHandler);
			}
			mForOrAlreadyListAdapter = new AlreadyListAdapter(mContext, unionLogin, mStudentHomeworks);
			mElv.setAdapter(mForOrAlreadyListAdapter);
		}
		if (listView != null) {
			// Example: saved values 5 and -30 place row 5 with its top 30 px above the list's top
			// edge, the same partial scroll the user left.
			listView.setSelectionFromTop(selectionFromTopPosition, selectionFromTopY);
		}
		mForOrAlreadyListAdapter.notifyDataSetChanged();
		mElv.onRefreshComplete();
		// Each call replaces any click listener set by an earlier call.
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
									// Records where the list stands before leaving, e.g. first
									// visible position 5 with its top at -30; with no child views
									// on screen the offset stays 0.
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
						// Runs for any homework found at the row, even when no manager or current
						// page was there to save the scroll state.
						CommonLibPictureBook.openBrowsePictureBookPage(unionGlobalData, null, null, mStudentHomework);
					}
				}
			}
		});
	}
}
