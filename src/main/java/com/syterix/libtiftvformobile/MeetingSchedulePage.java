/*
 * Shows one calendar day's meetings (course hours) from GlobalData in a pull-to-refresh list,
 * looks up a public meeting by its code so it can be added to favorites, and confirms favorite
 * toggles on single entries. Creating the view logs in first if UserLoginLogout.loginPass is
 * false; once logged in, a timer fetches the course-hour list every 60 seconds, and each reply
 * reaches getCourseHourListHandler, which calls setSelectData to redraw the day kept in
 * InitLibraryTif.selectDate. Calendar taps, pull-down and favorite replies all end in
 * drawMeetingScheduleList, which refills the groupArray and childArray fields that the header and
 * adapter read. The isFirst flag links setSelectData with the calendar callback so a restored date
 * is not drawn twice, and onDestroy stops the timer and drops the dialog.
 */
package com.syterix.libtiftvformobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.syterix.libtiftvformobile.adapter.MeetingScheduleListAdapter;
import com.syterix.libtiftvformobile.data.CourseHour;
import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.libtiftvformobile.view.CustomCalendar;
import com.syterix.libtiftvformobile.view.CustomCalendar.onHandlerListener;
import com.syterix.libtiftvformobile.view.TheOngoingMeetingView;
import com.syterix.libtiftvformobile.view.TopMenuView;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshBase.Mode;
import com.syterix.refreshlibrary.PullToRefreshBase.OnRefreshListener2;
import com.syterix.refreshlibrary.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 会议表
 * 
 */
@SuppressLint({ "ValidFragment", "HandlerLeak", "SimpleDateFormat" })
public class MeetingSchedulePage extends MyFragment {
	private static Logger Log = Logger.getLogger(MeetingSchedulePage.class);
	
	// Taken from the parent container in onCreateView and used for the empty view, adapter, dialog
	// and resource lookups; it stays null until the view is first created.
	private Context mContext = null;
	
	/** 顶部的按钮组件 */
	public RelativeLayout topMenuView = null;
	
	// Created once by startRefreshTimeTimer and kept across view rebuilds; onDestroy cancels it
	// and sets it back to null, so a later start schedules a fresh one.
	private Timer refreshTimeTimer = null;
	
	private ImageButton searchImageButton = null;
	private EditText publicMeetingsCodeEditText = null;
	
	private RelativeLayout publicMeetingsNameRelativeLayout = null;
	private ImageButton addImageButton = null;
	private TextView publicMeetingsNameTextView = null;
	
	// Its refresh listener is typed on ListView, so the list is flat: the adapter shows childArray
	// and the day header sits in the separate left text view.
	private PullToRefreshListView meetingScheduleExpandableListView = null;
	private MeetingScheduleListAdapter mMeetingScheduleExpandableListAdapter = null;
	/** 空布局 */
	private TextView emptyView = null;

	/** 日历组件左边日期，文本显示 */
	private TextView meetingScheduleListGropLeftTextView = null;
	/** 日历组件右边日期，文本显示 */
	private TextView meetingScheduleListGropRightTextView = null;
	
	// groupArray holds at most one header string, "yyyy-MM-dd (n)"; childArray is the same list
	// object handed to the adapter, so it is only cleared and refilled, never replaced, and
	// notifyDataSetChanged sees the change.
	private ArrayList<String> groupArray = new ArrayList<String>();
	private ArrayList<CourseHour> childArray = new ArrayList<CourseHour>();
	
	
	private CustomCalendar mCustomCalendar = null;
	
	private ScrollView theOngoingMeetingScrollView = null;
	private LinearLayout theOngoingMeetingScrollViewSubLayout = null;
	// One-shot marker: the value "selectDate" means the next calendar date callback must be
	// skipped; null means every callback redraws.
	private String isFirst = null; 

	public MeetingSchedulePage(){
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.info("onCreateView");

        View mView = inflater.inflate(R.layout.meeting_schedule, container,false);
        
        // The context comes from the parent container, so the fragment is expected to be created
        // inside one.
        mContext = container.getContext();

        Activity activity = getActivity();
        if (activity != null) {
        	// The landscape request is only made when needed, since a change of requested
        	// orientation can make the activity rebuild.
        	if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	}
    		
        	//测试代码 打印当前设备的分辩率
        	DisplayMetrics dm = new DisplayMetrics(); 
        	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        	Log.info("DisplayMetrics 宽 = "+String.valueOf(dm.widthPixels));
        	Log.info("DisplayMetrics 高 = "+String.valueOf(dm.heightPixels));
		}
		
		if (mContext != null) {
			// Built in code and attached or detached by drawMeetingScheduleList depending on
			// whether the day has entries.
			emptyView = new TextView(mContext);
			emptyView.setTextColor(getResources().getColor(R.color.black));
			emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			emptyView.setText(R.string.load_empty);
		}
		
		//显示顶部的一级的部分按钮
		if (InitLibraryTif.mainInterface != null) {
			// The loading overlay stays up until a login reply or a course-hour reply hides it.
			InitLibraryTif.mainInterface.showRotatingLoadingLayout();
		}
		TopMenuView.setTopMenuOneOrTwoMenuDisplay(1);
		TopMenuView.setTopMenuButtonStatus(1);
		
		meetingScheduleListGropLeftTextView = (TextView) mView.findViewById(R.id.leftTextView);
		meetingScheduleListGropRightTextView = (TextView) mView.findViewById(R.id.rightTextView);

		meetingScheduleExpandableListView = (PullToRefreshListView) mView.findViewById(R.id.meetingScheduleExpandableListView);
		// With pulls only from the start, the pull-up callback is not expected to fire and is left
		// empty.
		meetingScheduleExpandableListView.setMode(Mode.PULL_FROM_START);
		meetingScheduleExpandableListView.setScrollingWhileRefreshingEnabled(true);//刷新时，列表是否允许主动滑动
		mMeetingScheduleExpandableListAdapter = new MeetingScheduleListAdapter(mContext, childArray);
		meetingScheduleExpandableListView.setAdapter(mMeetingScheduleExpandableListAdapter);
		meetingScheduleExpandableListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The reply goes to getCourseHourListHandler, whose redraw calls onRefreshComplete
				// and so ends the pull indicator.
				GlobalData.getCourseHourList(getCourseHourListHandler);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		
		mCustomCalendar = (CustomCalendar)mView.findViewById(R.id.customCalendar);
		mCustomCalendar.setOnHandlerListener(new onHandlerListener() {
			@Override
			public void onHandler(String date) {
				// Null or empty dates are ignored, leaving the shown list unchanged.
				if (date != null && date.length() > 0) {
					// Stored in the shared static so setSelectData redraws this day after each
					// timer fetch and after the view is rebuilt.
					InitLibraryTif.selectDate = date;

					// The thread only posts the date to setSelectedChildHandler, so drawing
					// happens on the main thread in a later pass of its loop; it is created on
					// every callback but started only in the redraw branch.
					setSelectedChildThread = new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = new Message();
							msg.what = 0;
							Bundle data = new Bundle();
							data.putString("date", InitLibraryTif.selectDate);
							msg.setData(data);
							setSelectedChildHandler.sendMessage(msg);
						}
					});
					// When setSelectData has just restored a stored date with meetings, it has
					// already drawn that list, and CustomCalendar.refresh sends that date back. It
					// sets isFirst to "selectDate" only then, so exactly one following date
					// callback is consumed here without a redraw, and the flag is cleared.
					if (isFirst != null && isFirst.equals("selectDate")) {
						
						isFirst = null;
						
					}else {
						// setSelectedChildHandler hides this overlay once the list is drawn.
						if (InitLibraryTif.mainInterface != null) {
							InitLibraryTif.mainInterface.showRotatingLoadingLayout();
						}
						setSelectedChildThread.start();
					}
				}
			}
		});
		theOngoingMeetingScrollView = (ScrollView)mView.findViewById(R.id.theOngoingMeetingScrollView);
		theOngoingMeetingScrollViewSubLayout = (LinearLayout)mView.findViewById(R.id.theOngoingMeetingScrollViewSubLayout);
		
		publicMeetingsCodeEditText = (EditText)mView.findViewById(R.id.publicMeetingsCodeEditText);
		publicMeetingsCodeEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returns true only for the actions handled, so other editor actions keep their
				// default behaviour.
				boolean ret = false;
				switch (actionId) {
				// IME_NULL is what a hardware Enter key sends; searching only on ACTION_DOWN keeps
				// the press and release from searching twice.
				case EditorInfo.IME_NULL:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						searchCourseNameByExternalCode();
						ret = true;
					}
					break;
				case EditorInfo.IME_ACTION_SEARCH:
					searchCourseNameByExternalCode();
					ret = true;
					break;
				}
				
				return ret;
			}
		});
		searchImageButton = (ImageButton)mView.findViewById(R.id.searchImageButton);
		searchImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				searchCourseNameByExternalCode();					
			}
		});
		
		publicMeetingsNameRelativeLayout = (RelativeLayout)mView.findViewById(R.id.publicMeetingsNameRelativeLayout);
		publicMeetingsNameTextView = (TextView)mView.findViewById(R.id.publicMeetingsNameTextView);
		addImageButton = (ImageButton)mView.findViewById(R.id.addImageButton);
		addImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only after a lookup stored a non-empty code; a failed or empty search sets
				// mCourseCode back to null.
				if (InitLibraryTif.mainInterface != null && mCourseCode != null && mCourseCode.length() > 0) {
					InitLibraryTif.mainInterface.showRotatingLoadingLayout();
					GlobalData.addCourseCodeToFavorite(mCourseCode, addCourseCodeToFavoriteHandler);
				}
			}
		});
        
        topMenuView = (RelativeLayout)mView.findViewById(R.id.topMenuView);

        // Without a login, loginHandler starts the refresh timer once the login succeeds; with
        // one, the timer starts at once.
        if (!UserLoginLogout.loginPass) {
        	if (InitLibraryTif.mainInterface != null) {
        		InitLibraryTif.mainInterface.showRotatingLoadingLayout();
			}
			UserLoginLogout.userLogin(InitLibraryTif.iecsUserId, InitLibraryTif.iecsUserPwd, InitLibraryTif.iecsDomain, loginHandler);
		}else {
			if (InitLibraryTif.mainInterface != null) {
        		InitLibraryTif.mainInterface.showRotatingLoadingLayout();
			}
			startRefreshTimeTimer();
		}
        
		return mView;
	}
	
	/** 设置页面显示 */
	private void setSelectData() {
		// The date is formatted as yyyy-MM-dd, the same form used for selectDate, the calendar
		// callback and GlobalData's day lookups.
		Date nowDate = new Date(TimeUtil.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String tmpNowDate = sdf.format(nowDate);
		// With no stored date today's list is drawn, and selectDate stays null so every later
		// fetch keeps following the current day.
		if (InitLibraryTif.selectDate == null) {
			drawMeetingScheduleList(tmpNowDate);
			mCustomCalendar.setSelectDate(nowDate);
			isFirst = null; 
		}else if (InitLibraryTif.selectDate != null) {
			Date datetmp = null;
			// If parsing fails datetmp stays null and is passed on, while the list is still drawn
			// from the stored string.
			try {
				datetmp = sdf.parse(InitLibraryTif.selectDate);
				mCustomCalendar.setSelectDate(datetmp);
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			drawMeetingScheduleList(InitLibraryTif.selectDate);
			mCustomCalendar.setSelectDate(datetmp);
			// Arms the one-shot skip in the calendar callback in onCreateView only when the day
			// is marked as having meetings, the only case in which refresh() sends that callback.
			isFirst = GlobalData.haveCourseHourDayList.contains(InitLibraryTif.selectDate) ? "selectDate" : null;
		}
	}
	
	// Code returned by the last successful lookup; the add button sends it to
	// GlobalData.addCourseCodeToFavorite.
	private String mCourseCode = null;
	
	/** 获得课程的信息 ，根据公共会议的编码 */
	private Handler getCourseNameByExternalCodeHandler = new Handler(){
		public void handleMessage(Message msg){
			if (InitLibraryTif.mainInterface != null) {
				InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
			}
			switch (msg.what) {
			// 请求成功
			case 0:
				Bundle b = msg.getData();
				mCourseCode = b.getString("courseCode");
				String mCourseName = b.getString("courseName");
				if (mCourseName != null && mCourseName.length() > 0) {
					publicMeetingsNameRelativeLayout.setVisibility(View.VISIBLE);
					publicMeetingsNameTextView.setText(mCourseName);
					addImageButton.setBackgroundResource(R.drawable.meeting_schedule_add_button_normal_2);
					addImageButton.setClickable(true);
				}
				break;
			case 1:
				mCourseCode = null;
				MyToast.show(mContext.getResources().getString(R.string.public_meetings_code_warning_1),Toast.LENGTH_SHORT);
				publicMeetingsNameRelativeLayout.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
	
	/** 根据公共会议的编码 */
	private void searchCourseNameByExternalCode() {
		// An empty code shows a warning and hides the name panel without sending a request.
		String meetingCode = publicMeetingsCodeEditText.getText().toString();
		if (meetingCode == null || meetingCode.length() <= 0) {
			mCourseCode = null;
			MyToast.show(getResources().getString(R.string.public_meetings_code_warning),Toast.LENGTH_SHORT);
			publicMeetingsNameRelativeLayout.setVisibility(View.INVISIBLE);
		}else {
			if (InitLibraryTif.mainInterface != null) {
				InitLibraryTif.mainInterface.showRotatingLoadingLayout();
			}
			GlobalData.getCourseNameByExternalCode(meetingCode, getCourseNameByExternalCodeHandler);
		}
		// The soft keyboard is hidden in both branches, after an empty entry as well as after a
		// request.
		if (InitLibraryTif.mainInterface != null) {
			InitLibraryTif.mainInterface.hideSoftKeyboard();
		}
	}
	
	// Clears the search field and hides the name panel before looking at the result, so the next
	// add needs a new lookup. On success the overlay stays up until the refetch reply hides it; on
	// failure it is hidden here.
	private Handler addCourseCodeToFavoriteHandler = new Handler(){
		public void handleMessage(Message msg){
			publicMeetingsCodeEditText.setText(null);
			publicMeetingsNameTextView.setText(null);
			addImageButton.setBackgroundResource(R.drawable.meeting_schedule_add_button_normal_2);
			addImageButton.setClickable(true);
			publicMeetingsNameRelativeLayout.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			// 成功
			case 0:
				MyToast.show(getResources().getString(R.string.add_public_meetings_success),Toast.LENGTH_SHORT);
				GlobalData.getCourseHourList(getCourseHourListHandler);
				break;
				
			// 失败
			case 1:
				MyToast.show(getResources().getString(R.string.add_public_meetings_warning),Toast.LENGTH_SHORT);
				if (InitLibraryTif.mainInterface != null) {
					InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
				}
				break;
			}
		}
	};
	
	/** 获得会议，课时列表 */
	private Handler getCourseHourListHandler = new Handler(){
		// Every course-hour fetch reply, from the timer, pull-down or a favorite add, ends here
		// whatever its what value, and redraws the stored day.
		public void handleMessage(Message msg){
			if (InitLibraryTif.mainInterface != null) {
				InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
			}
			setSelectData();
		}
	};
	
	private Thread setSelectedChildThread = null;
	/** 按选中的日期刷新会议列表 */
	private Handler setSelectedChildHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				Bundle bundle = msg.getData();
				String date = bundle.getString("date");

				// 设置课程，课时信息
				drawMeetingScheduleList(date);
				if (InitLibraryTif.mainInterface != null) {
					InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
				}
				break;
			}
		}
	};
	
	private Handler loginHandler = new Handler(){
		// Success marks the user as logged in and starts the refresh timer with the overlay shown
		// again. Failure shows the reply's ErrorMessage when non-empty, else the default
		// login-failed text, and leaves the page through TifActivity.back.
		public void handleMessage(Message msg) {
			Log.info("loginHandler");
			if (InitLibraryTif.mainInterface != null) {
				InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
			}
			if (msg != null && msg.what == 0) {
				UserLoginLogout.loginPass = true;
				if (InitLibraryTif.mainInterface != null) {
					InitLibraryTif.mainInterface.showRotatingLoadingLayout();
				}
				startRefreshTimeTimer();
			}else {
				UserLoginLogout.loginPass = false;
				String errorMsg = InitLibraryTif.mApplication.getResources().getText(R.string.login_failed).toString();
				if (msg != null && msg.getData() != null && msg.getData().getString("ErrorMessage") != null && msg.getData().getString("ErrorMessage").length() > 0) {
					errorMsg = msg.getData().getString("ErrorMessage");
				}
				MyToast.show(errorMsg, Toast.LENGTH_SHORT);
				TifActivity.back();
			}
		}
	};
	
	/** 根据时间选择展示会议列表 */
	private void drawMeetingScheduleList(String yyyymmdd){
		// Both lists are cleared first, so a null or empty date leaves an empty list, the left
		// header keeps its old text and the right one is cleared.
		groupArray.clear();
		childArray.clear();
		if (yyyymmdd != null && yyyymmdd.length() > 0) {
			ArrayList<CourseHour> tmpList = GlobalData.getDayHaveCourseHourDayList(yyyymmdd);
			if (tmpList != null && tmpList.size() > 0) {
				// For example, three entries for a day give the header "yyyy-MM-dd (3)"; no
				// entries give "yyyy-MM-dd (0)" and the empty view.
				groupArray.add(0, yyyymmdd+" ("+tmpList.size()+")");
				childArray.addAll(tmpList);
				if (emptyView != null) {
					meetingScheduleExpandableListView.removeEmptyView();
				}
			}else {
				groupArray.add(0, yyyymmdd+" ("+"0)");
				if (emptyView != null) {
					meetingScheduleExpandableListView.setEmptyView(emptyView);
				}
			}
		}
		
		if (mMeetingScheduleExpandableListAdapter != null) {
			mMeetingScheduleExpandableListAdapter.notifyDataSetChanged();
		}
		
		if (meetingScheduleExpandableListView != null) {
			// Called on every draw, so a pending pull-down indicator is ended whatever started the
			// redraw.
			meetingScheduleExpandableListView.onRefreshComplete();
		}

		if (groupArray != null && groupArray.size() > 0) {
			meetingScheduleListGropLeftTextView.setText(groupArray.get(0));
		}
		meetingScheduleListGropRightTextView.setText("");
	}
	
	/** 绘制正在进行的会议列表 */
	public void drawTheOngoingMeetingList() {
		// Rebuilds the ongoing-meeting strip from GlobalData.curCourseHourList;
		// removeAllViewsInLayout drops the old views first.
		if (theOngoingMeetingScrollViewSubLayout != null) {
			theOngoingMeetingScrollViewSubLayout.removeAllViewsInLayout();
			if (GlobalData.curCourseHourList != null && GlobalData.curCourseHourList.size() > 0) {
				// The loop holds the list's lock so entries are read as one consistent set while
				// the views are built.
				synchronized (GlobalData.curCourseHourList) {
					for (int i = 0; i < GlobalData.curCourseHourList.size(); i++) {
						TheOngoingMeetingView mTheOngoingMeetingView = new TheOngoingMeetingView(mContext,GlobalData.curCourseHourList.get(i));
						theOngoingMeetingScrollViewSubLayout.addView(mTheOngoingMeetingView);
					}
				}
				// One entry wraps its content; two or three use height 0 with a weight equal to
				// the count, and more than three cap the weight at 3, with the ScrollView
				// scrolling the rest.
				if (GlobalData.curCourseHourList.size() == 1) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	    		theOngoingMeetingScrollView.setLayoutParams(lp);
				}else if (GlobalData.curCourseHourList.size() > 1 && GlobalData.curCourseHourList.size() <= 3) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, GlobalData.curCourseHourList.size());
    	    		theOngoingMeetingScrollView.setLayoutParams(lp);
				}else {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3);
    	    		theOngoingMeetingScrollView.setLayoutParams(lp);
				}
			}else {
				// With no current meetings one placeholder view is built with a null entry.
				TheOngoingMeetingView mTheOngoingMeetingView = new TheOngoingMeetingView(mContext, null);
				theOngoingMeetingScrollViewSubLayout.addView(mTheOngoingMeetingView);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    		theOngoingMeetingScrollView.setLayoutParams(lp);
			}
		}
	}
	
	private void startRefreshTimeTimer() {
		if (refreshTimeTimer == null) {
			refreshTimeTimer = new Timer();
			// A delay of 0 and a period of 60000 ms fetch at once and then each minute; the timer
			// thread only sends the request, and the reply is handled on the main thread by
			// getCourseHourListHandler.
			refreshTimeTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					GlobalData.getCourseHourList(getCourseHourListHandler);
				}
			}, 0, 60000);
		}else {
			// A view rebuilt on return (no onDestroy) fetches and draws at once, as the pull-down does.
			GlobalData.getCourseHourList(getCourseHourListHandler);
		}
	}
	
	// Built once on first use and reused; each call sets a new title for the chosen entry.
	private AlertDialog mPromptDialog = null;
	// Entry the dialog acts on; it is cleared by the cancel button and by both favorite reply
	// handlers.
	private CourseHour favoriteCourseHour = null;
	
	// what 0x00 is success and only refreshes the adapter so the entry shows its new favorite
	// state; returning false lets the Handler's own handleMessage run afterwards.
	private Handler deleteFavoriteHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			favoriteCourseHour = null;
			
			if (InitLibraryTif.mainInterface != null) {
				InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
			}
			
			if (msg != null && msg.what == 0x00) {
				if (mMeetingScheduleExpandableListAdapter != null) {
					mMeetingScheduleExpandableListAdapter.notifyDataSetChanged();
				}
			}else {
				MyToast.show("删除收藏失败", Toast.LENGTH_SHORT);
			}
			
			return false;
		}
	}
	);
	
	// Mirrors deleteFavoriteHandler for the add request.
	private Handler addFavoriteHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			favoriteCourseHour = null;
			
			if (InitLibraryTif.mainInterface != null) {
				InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
			}

			if (msg != null && msg.what == 0x00) {
				if (mMeetingScheduleExpandableListAdapter != null) {
					mMeetingScheduleExpandableListAdapter.notifyDataSetChanged();
				}
			}else {
				MyToast.show("添加收藏失败", Toast.LENGTH_SHORT);
			}
			
			return false;
		}
	}
	);
	
	/** 显示提示对话框 */
	public void showPromptDialog(CourseHour _courseHour) {
		// The button listeners read favoriteCourseHour when clicked rather than when built, so the
		// single dialog serves every later entry.
		favoriteCourseHour = _courseHour;
		if (mPromptDialog == null && mContext != null) {
			mPromptDialog = new AlertDialog.Builder(mContext)
			.setPositiveButton(
					mContext.getResources().getString(
							R.string.que_ding),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							if (InitLibraryTif.mainInterface != null) {
								InitLibraryTif.mainInterface.showRotatingLoadingLayout();
							}
							// A non-empty favoriteCourseHourId marks the entry as already a
							// favorite, so confirming deletes it; otherwise confirming adds it.
							if (favoriteCourseHour != null && favoriteCourseHour.favoriteCourseHourId != null && favoriteCourseHour.favoriteCourseHourId.length() > 0) {
								favoriteCourseHour.deleteFavorite(deleteFavoriteHandler);
							}else {
								favoriteCourseHour.addFavorite(addFavoriteHandler);
							}
							dialog.dismiss();
						}
					})
			.setNegativeButton(
					mContext.getResources().getString(
							R.string.qu_xiao),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							favoriteCourseHour = null;
							dialog.dismiss();
						}
					}).create();
		}
		// The dialog is not shown again while open, and not at all for a null entry.
		if (mPromptDialog != null && !mPromptDialog.isShowing() && favoriteCourseHour != null) {
			String title = "请确认是否添加收藏?";
			if (favoriteCourseHour.favoriteCourseHourId != null && favoriteCourseHour.favoriteCourseHourId.length() > 0) {
				title = "请确认是否删除收藏?";
			}
			mPromptDialog.setTitle(title);
			// A touch outside the dialog does not close it.
			mPromptDialog.setCanceledOnTouchOutside(false);
			mPromptDialog.show();
		}
	}

	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.info("onPause");
		// Hides the soft keyboard so it does not stay open over the next page.
		if (InitLibraryTif.mainInterface != null) {
			InitLibraryTif.mainInterface.hideSoftKeyboard();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// purge and cancel stop any further runs; resetting the field lets startRefreshTimeTimer
		// schedule a new timer later.
		if (refreshTimeTimer != null) {
			refreshTimeTimer.purge();
			refreshTimeTimer.cancel();
			refreshTimeTimer = null;
		}
		// Cleared so a pending skip does not swallow the first date callback of a later page.
		isFirst = null; 
		// The dialog was built on this page's context, so it is dismissed and dropped rather than
		// reused.
		if (mPromptDialog != null) {
			if (mPromptDialog.isShowing()) {
				mPromptDialog.dismiss();
			}
			mPromptDialog = null;
		}
		super.onDestroy();
	}
}
