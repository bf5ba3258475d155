/*
 * Shows a list of live courses loaded through LiveCourseLianXiList and restores the scroll
 * position saved on an earlier visit. Tapping a row loads that course's detail and then checks
 * ownership. An owned course opens a LianXiKeTabDialog; otherwise the page opens the course's
 * first related course. Picking a course hour in the dialog asks whether the live room can be
 * entered before opening the hour's detail page, and other dialog buttons open the comment or
 * reservation pages. The fields liveCourse and courseHour carry the chosen items between these
 * asynchronous handlers, and saveStatus runs before each navigation so that initView can read the
 * position back later.
 */
package com.syterix.libenglishcorner.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.syterix.libenglishcorner.CommonLibEnglishCorner;
import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.adapter.JiaoYanKePageAdapter;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.view.LianXiKeTabDialog;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquapass.LiveCourseLianXiList;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaoYanKePage extends MyFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
    private static Logger Log = Logger.getLogger(JiaoYanZiLiaoPage.class);
    private ImageView mBack;
    private ListView mListview;
    private SingleActivityPageManager manager;
    /**
     * The adapter holds this same list, so getDataHandler fills it in place and then calls
     * notifyDataSetChanged rather than creating a new adapter.
     */
    private ArrayList<LiveCourse> mList = new ArrayList<LiveCourse>();
    JiaoYanKePageAdapter adapter;
    LiveCourseLianXiList	liveCourseLianXiList;
    UnionGlobalData		unionGlobalData;
    /**
     * postion is the index of the first visible row and y is that row's top offset in pixels, both
     * read from the page parameters; when either is null, no scroll position is restored.
     */
    Integer postion,y;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jiaoyanke_page, container, false);
        initView(view);
        return view;
    }
    /**
     * Runs when myLiveCourseUpdate finishes and ignores the message content; it hides the loader,
     * then copies the rows from liveCourseLianXiList into mList.
     */
    Handler getDataHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			liveCourseLianXiList.getLiveroomList(mList);
			if(mList.size() > 0){
				adapter.notifyDataSetChanged();
				// Restores the position only after the rows are in the adapter; for example,
				// postion 12 and y -40 place row 12 with its top 40 pixels above the list's top
				// edge.
				if(postion != null && y != null){
					mListview.setSelectionFromTop(postion, y);
					Log.info(">>>>>"+postion + " y="+y);
				}
			}else{
				Toast.makeText(getView().getContext(), "没有数据", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});
    private void initView(View view) {
    	ViewUtils.autoFit(view);
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibEnglishCorner.activityName);
		// These values are whatever saveStatus wrote into the page parameters before the user left
		// the page.
		postion = manager.getCurrentPageParameter("postion", Integer.class,true);
    	y = manager.getCurrentPageParameter("y", Integer.class,true);
		unionGlobalData = manager.getCurrentPageParameter("unionGlobalData", UnionGlobalData.class);
        mListview = (ListView)view.findViewById(R.id.listview);
        mListview.setOnItemClickListener(this);
        adapter = new JiaoYanKePageAdapter(mList);
        mListview.setAdapter(adapter);
        mBack = (ImageView)view.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        // Without unionGlobalData no request is sent, liveCourseLianXiList stays null, and the
        // list stays empty.
        if(unionGlobalData != null){
	        InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
	        liveCourseLianXiList = new LiveCourseLianXiList(unionGlobalData, unionGlobalData.getPasSUser());
			liveCourseLianXiList.myLiveCourseUpdate(getDataHandler);
        }
    }
    @Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			back();
		}
	}
	public void back(){
		if(manager != null)
			manager.back();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// Stored in a field because the detail, ownership and room-entry handlers all read it
		// later; tapping again before they run replaces it.
		liveCourse = mList.get(position);
		InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
		liveCourse.getDetail(getLiveCourseDetailhandler);
	}
	
	LiveCourse liveCourse;
	private Handler getLiveCourseDetailhandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getLiveCourseDetailhandler msg.what=" + msg.what);
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			// The loader was hidden two lines above and is shown again in the else branch, so it
			// stays visible while the ownership answer is pending.
			if (liveCourse != null && liveCourse.checkIsOwn(relatedLiveCourseCheckIsOwnHandler)) {
				showLianXiDiaLog();
			} else {
				// ownership is checked asynchronously; the result arrives in relatedLiveCourseCheckIsOwnHandler
				InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
			}
			return false;
		}
	});

	private Handler relatedLiveCourseCheckIsOwnHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("relatedLiveCourseCheckIsOwnHandler msg.what=" + msg.what);
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
			// 0: the course is owned
			if (msg.what == 0) {
				showLianXiDiaLog();
			} else {
				// A course that is not owned only leads to its first related course; if there is
				// none, nothing opens and the loader is left hidden.
				if (liveCourse != null && liveCourse.relatedLiveCourseList != null && liveCourse.relatedLiveCourseList.length > 0
						&& liveCourse.relatedLiveCourseList[0] != null) {
					// Saving first means that returning to this page scrolls back to the row that
					// was tapped.
					saveStatus();
					CommonLibLiveLecture.openLiveCourseAboutPage(unionGlobalData, liveCourse.relatedLiveCourseList[0], false, 0, false, true);
				}
			}
			return false;
		}
	});

	/**
	 * Set by the dialog's listItemClick just before checkCanEnterLiveRoom, and read by
	 * checkCanEnterLiveRoomHandler to open that hour.
	 */
	CourseHour courseHour;
	
	private Handler checkCanEnterLiveRoomHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("checkCanEnterLiveRoomHandler msg.what=" + msg.what);
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();		
			// 0: may enter, 1: the live room is full
			if (msg.what == 0) {
				saveStatus();
				CommonLibInteractiveWatch.openCourseHourDetailPage(unionGlobalData, "player_window_size_small", courseHour, liveCourse, null, null, false);
			} else if (msg.what == 1) {
				showTipsDialog("直播室人数过多,请稍后进入", "确定", null);
			}
			return false;
		}
	});
	
	TipsDialog tipsDialog;

	/**
	 * Shows the dialog only when the content is non-empty and at least one button label is
	 * non-empty; the call below, with "确定" and null, passes this check. Any earlier dialog is
	 * hidden and replaced, and each click path dismisses the dialog and clears the field.
	 */
	private void showTipsDialog(String _content, String _button1, String _button2) {
		Log.info("showTipsDialog _content=" + _content);
		if ((!TextUtils.isEmpty(_content)) && ((!TextUtils.isEmpty(_button1)) || (!TextUtils.isEmpty(_button2)))) {
			if (tipsDialog != null) {
				if (tipsDialog.isShowing()) {
					tipsDialog.hide();
				}
			}
			tipsDialog = null;
			tipsDialog = new TipsDialog(getView().getContext(), true, "close_icon_location_top", _content, _button1, _button2, true, new TipsDialog.OnClickListener() {

				@Override
				public void closeIconClick() {
					if (tipsDialog != null) {
						tipsDialog.dismiss();
						tipsDialog = null;
					}
				}

				@Override
				public void button2Click() {
					tipsDialog.dismiss();
					tipsDialog = null;
				}

				@Override
				public void button1Click() {
					tipsDialog.dismiss();
					tipsDialog = null;
				}

			}, true);
			tipsDialog.show();
		}
	}
	
	LianXiKeTabDialog lianXiKeTabDialog;
	private void showLianXiDiaLog(){
		Log.info("showLianXiDiaLog");
		// Returns early while a dialog is showing, so repeated ownership callbacks do not stack
		// dialogs.
		if (lianXiKeTabDialog != null) {
			if (lianXiKeTabDialog.isShowing()) {
				return;
			}
		}
		lianXiKeTabDialog = null;
		lianXiKeTabDialog = new LianXiKeTabDialog(getView().getContext(), unionGlobalData, unionGlobalData.getTifUser(), true, "close_icon_location_top", liveCourse.category, liveCourse, "focus_course_list_tab", new LianXiKeTabDialog.OnClickListener() {
			@Override
			public void listItemClick(CourseHour _courseHour) {
				// An hour with no courseHourID shows a toast instead of checking the room; in both
				// cases the dialog is dismissed afterwards.
				if (_courseHour != null && !TextUtils.isEmpty(_courseHour.courseHourID)) {
					if (liveCourse != null) {
						courseHour = _courseHour;
						InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
						liveCourse.checkCanEnterLiveRoom(checkCanEnterLiveRoomHandler);
					}
				} else {
					MyToast.show("没有课时", Toast.LENGTH_SHORT);
				}
				lianXiKeTabDialog.dismiss();
				lianXiKeTabDialog = null;
			}

			@Override
			public void pingYuClick(LiveCourse _liveCourse) {
				Log.info("pingYuClick _liveCourse=" + _liveCourse);
				// The comment and reservation buttons leave the dialog open while they navigate.
				saveStatus();
				CommonLibEnglishCorner.openCoursehourCommentPage(unionGlobalData, _liveCourse);
			}

			@Override
			public void yuYueClick(LiveCourse _liveCourse) {
				Log.info("yuYueClick _liveCourse=" + _liveCourse);
				saveStatus();
				CommonLibEnglishCorner.openReservationPage(_liveCourse, unionGlobalData);	
			}

			@Override
			public void closeIconClick() {
				if (lianXiKeTabDialog != null) {
					lianXiKeTabDialog.dismiss();
					lianXiKeTabDialog = null;
				}
			}
		});
		
		if (lianXiKeTabDialog.isShowing() == false) {
			lianXiKeTabDialog.show();
		}
	}
	
	/**
	 * Records the first visible index and the top offset of the first child view, then writes both
	 * into the current page link's parameter JSON so that initView can read them back. With no
	 * child view, y keeps its previous value; a JSONException is printed and ignored.
	 */
	public void saveStatus() {
		postion = mListview.getFirstVisiblePosition();
		View itemView = mListview.getChildAt(0);
		if(itemView != null){
			y = itemView.getTop();
		}
		JSONObject pageParameter = manager.getCurrentPageLink().getPageParameter();
		if(pageParameter != null){
			try {
				pageParameter.put("postion", postion);
				pageParameter.put("y",y);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.info("saveStatus postion="+postion + " y="+y);
	}
	
	 @Override
		public void onDestroy() {
			super.onDestroy();
			// Hides the loader so that a request still pending when the page closes does not leave
			// it on screen.
			InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
		}

}
