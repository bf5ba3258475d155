/*
 * Shows a landscape calendar page that marks each day of the selected month with its course hours,
 * lists the hours of the chosen day, and shows the hours running now above that list. onCreateView
 * reads the start date and global data from the page parameters, wires the views in init, then
 * calls getCourseHourList. getCourseHourList loads the whole month of selectDate into
 * mCourseHourList, and its reply handler fills lessonlistData, redraws the calendar, list and
 * ongoing strip, then schedules another load a minute later. A code search fills addCourse for the
 * add button, and showPromptDialog adds or removes a favorite for one course hour. The destroyed
 * flag and the cancel in onDestroy stop late replies and timers from touching views after the page
 * is gone.
 */
package com.syterix.libcalendar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libcalendar.InitLibCalendar;
import com.syterix.libcalendar.R;
import com.syterix.libcalendar.adapter.MeetingScheduleListAdapter;
import com.syterix.libcalendar.view.CustomCalendar;
import com.syterix.libcalendar.view.TheOngoingMeetingView;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mydatatif.wfestif.CourseHourList;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.wfestif.Course;
import com.syterix.wfestif.TifUser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议日程表 日历上带标记
 *
 */
public class MeetingSchedulePage extends MyFragment {
	//页面运行参数
	/**
	 * 课时列表 请求课时数据，默认展示日期 标识
	 */
	public final static String PARAM_SELECT_DATE="param_select_date";
	/**
	 * 皮肤资源id 标识
	 */
	public final static String PARAM_SKIN="param_skin";
	
	private static Logger Log = Logger.getLogger(MeetingSchedulePage.class);

	/**
	 * Taken from the container in onCreateView; the dialog, adapter, empty view and meeting views
	 * are all built with it.
	 */
	private Context mContext = null;
	/**
	 * Looked up by activity name in onCreateView; while it is null, back, savePageParam and
	 * onConfigurationChanged do nothing.
	 */
	private SingleActivityPageManager manager=null;
	
	/****************************************** 界面控件 声明 START ****************************************/
	private TextView emptyView = null;
	//顶部 菜单
	private LinearLayout topMenuRoot_ll=null;
	private Button topMenuBackButton=null;
	private Button topMenuMeetingScheduleButton=null;
	//搜索框
	private RelativeLayout publicMeetingsCodeRelativeLayout=null;
	private ImageView searchImageButton=null;
	private EditText publicMeetingsCodeEditText=null;
	private RelativeLayout publicMeetingsNameRelativeLayout=null;
	private ImageButton addImageButton=null;
	private TextView publicMeetingsNameTextView=null;
	//日历
	private CustomCalendar mCustomCalendar=null;
	private ScrollView theOngoingMeetingScrollView=null;
	private LinearLayout theOngoingMeetingScrollViewSubLayout=null;
	//课时列表标题
	private TextView leftTextView=null;
	private PullToRefreshListView courseHourList_prlv=null;
	//课时列表 适配器
	private MeetingScheduleListAdapter meetingScheduleListAdapter=null;
	/***************************************** 界面控件 声明 END *****************************************/
	
	//课表 选择日期
	private String selectDate=TimeUtil.formatRingingDayTime(TimeUtil.wfesTifCurrentTimeMillis(), "yyyy-MM-dd");
	//通过编号查询到的待添加公开课
	private Course addCourse=null;
	/**
	 * Set only when a code lookup succeeds; the add button acts only when both this and addCourse
	 * are set, and both are cleared after every add attempt or failed lookup.
	 */
	private String addCourseCode=null;
		
	/**
	 * Created on the first getCourseHourList call and reused after that; getSelectDayCourseHour
	 * and the reply handler read it, so they must only run after a request has been made.
	 */
	private CourseHourList mCourseHourList=null;
	//日课时list
	private ArrayList<CourseHour> lessonlistData=new ArrayList<CourseHour>();
	
	/**
	 * Read from the page parameter; together with tifUser it must be present, or the page calls
	 * back() without wiring its views.
	 */
	UnionGlobalData unionGlobalData=null;
	TifUser tifUser=null;
	//页面已销毁标识
	private boolean destroyed=false;
	//课时列表自动刷新间隔(毫秒)
	public static final long refreshListTime=60*1000;
	
 	/**
 	 * When unionGlobalData or its TifUser is missing, the page calls back() and still returns the
 	 * inflated view, but init never runs, so the view fields stay null; onDestroy depends on that
 	 * by checking them.
 	 */
 	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		mContext=container.getContext();
		
		Activity mActivity=this.getActivity();
		if(null!=mActivity){
			if(mActivity.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			// The same window setup is repeated in backOpen so it is restored when the user
			// returns to this page.
			mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		manager=ActivityPageManager.getSingleActivityPageManagerByName(InitLibCalendar.activityName);
		if(null!=manager){
			SingleActivityPage mLink=manager.getCurrentPageLink();
			if(null!=mLink){
				JSONObject parameter=mLink.getPageParameter();
				if(null!=parameter){
					try {
						// A missing, null or empty date keeps the default, which is the current
						// day formatted as yyyy-MM-dd.
						if(parameter.has(PARAM_SELECT_DATE)&&!parameter.isNull(PARAM_SELECT_DATE)){
							String _selectDate=parameter.getString(PARAM_SELECT_DATE);
							if(!TextUtils.isEmpty(_selectDate)){
								this.selectDate=_selectDate;
							}
						}
						if(parameter.has("unionGlobalData")&&!parameter.isNull("unionGlobalData")){
							// The parameter must hold a UnionGlobalData object itself; only
							// JSONException is caught here.
							unionGlobalData=(UnionGlobalData) parameter.get("unionGlobalData");
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		
		View view = inflater.inflate(R.layout.lc_meeting_schedule_page,
				container, false);
		// init must run before initUISytle and getCourseHourList, because both use the views and
		// the adapter that init creates.
		if(null!=unionGlobalData){
			if(null!=(tifUser=unionGlobalData.getTifUser())){
				init(view);
				initUISytle();
				getCourseHourList(selectDate);
			}else{
				back();
			}
		}else{
			back();
		}
		return view;
	}
	/**
	 * Builds the empty-list view, shows the app version, finds every control, and attaches the
	 * listeners that drive searching, adding, date selection and pull-to-refresh.
	 */
	private void init(View view) {
		Log.info("init");
		
		if (mContext != null) {
			emptyView = new TextView(mContext);
			emptyView.setTextColor(getResources().getColor(R.color.black));
			emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			emptyView.setText(R.string.lc_load_empty);
		}
		TextView versionTextView= (TextView) view.findViewById(R.id.lc_msp_versionCampusDirectWeiXin_tv);
		try {
			if(null!=mContext)
			if (null != mContext.getPackageManager()) {
				// The version label gets "v " in front of versionName; a null or empty versionName
				// leaves the label as laid out.
				String ver = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
				if (null != ver && ver.length() > 0) {
					versionTextView.setText("v " + ver);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		
		topMenuRoot_ll=(LinearLayout)view.findViewById(R.id.lc_msp_topMenuRoot_ll);
		topMenuBackButton=(Button)view.findViewById(R.id.lc_msp_topMenuBackButton);
		topMenuBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		topMenuMeetingScheduleButton=(Button)view.findViewById(R.id.lc_msp_topMenuMeetingScheduleButton);
		publicMeetingsCodeRelativeLayout=(RelativeLayout)view.findViewById(R.id.lc_msp_publicMeetingsCodeRelativeLayout);
		searchImageButton=(ImageView)view.findViewById(R.id.lc_msp_search_iv);
		searchImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getByExternalCode();
			}
		});
		publicMeetingsCodeEditText=(EditText)view.findViewById(R.id.lc_msp_publicMeetingsCodeEditText);
		publicMeetingsCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL comes from an Enter key; only its ACTION_DOWN starts a search, so one
				// key press does not search twice on down and up.
				switch (actionId){
				case EditorInfo.IME_ACTION_SEARCH:
					getByExternalCode();
					return true;
				case EditorInfo.IME_NULL:
					if (event.getAction() == KeyEvent.ACTION_DOWN ){
						getByExternalCode();
						return true;
					}
					return false;
				}
				return false;
			}
		});
		publicMeetingsNameRelativeLayout=(RelativeLayout)view.findViewById(R.id.lc_msp_publicMeetingsNameRelativeLayout);
		addImageButton=(ImageButton)view.findViewById(R.id.lc_msp_addImageButton);
		addImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 添加到我的公开课
				if(!TextUtils.isEmpty(addCourseCode)&&null!=addCourse){
					InitLibCalendar.mainInterface.showRotatingLoadingLayout();
					addCourse.addToWfesTifFavorite(addToWfesTifFavoriteHandler);
				}
			}
		});
		publicMeetingsNameTextView=(TextView)view.findViewById(R.id.lc_msp_publicMeetingsNameTextView);
		
		//日历 控件
		mCustomCalendar=(CustomCalendar)view.findViewById(R.id.lc_customCalendar);
		
		// 选择日期后刷新课时列表
		mCustomCalendar.setOnCallBack(new CustomCalendar.OnCallBack() {
			
			@Override
			public void onSelectDate(String date) {
				// Any selected date reloads the whole month, not just that day, so the calendar
				// marks stay current.
				if(!TextUtils.isEmpty(date)){
					selectDate=date;
					getCourseHourList(selectDate);
				}
			}
			
		});
		theOngoingMeetingScrollView=(ScrollView)view.findViewById(R.id.lc_msp_theOngoingMeetingScrollView);
		theOngoingMeetingScrollViewSubLayout=(LinearLayout)view.findViewById(R.id.lc_msp_theOngoingMeetingScrollViewSubLayout);
		leftTextView = (TextView) view.findViewById(R.id.lc_msp_leftTextView);
		//课时列表 组件
		courseHourList_prlv=(PullToRefreshListView)view.findViewById(R.id.lc_msp_courseHourList_prlv);
		// Only pull-down is enabled, which is why onPullUpToRefresh below is left empty.
		courseHourList_prlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		courseHourList_prlv.setScrollingWhileRefreshingEnabled(true);
		
		// The adapter is given lessonlistData itself; getSelectDayCourseHour clears and refills
		// that same list, so it must never be replaced with a new instance.
		meetingScheduleListAdapter=new MeetingScheduleListAdapter(mContext,unionGlobalData,lessonlistData);
		
		courseHourList_prlv.setAdapter(meetingScheduleListAdapter);
		
		courseHourList_prlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getCourseHourList(selectDate);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

		});
	}
	
	/**
	 * Sizing is redone only when the manager's current page name equals this class name, so a
	 * hidden instance does not resize.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.info("onConfigurationChanged");
		if(null!=manager){
			SingleActivityPage currentLink=manager.getCurrentPageLink();
			if(null!=currentLink&&null!=currentLink.getPageName()){
				String pageName=currentLink.getPageName();
				if(null!=pageName&&pageName.length()>0&&pageName.compareTo(MeetingSchedulePage.class.getName())==0){
					initUISytle();
				}
			}
		}
	}
	
	/**
	 * The DisplayUtil constructor records a 1280x671 reference size, and the static conversions
	 * after it take values measured in that reference layout, so it must run first; it uses views
	 * from init, so init must already have run.
	 */
	private void initUISytle(){
		Log.info("initUISytle");
		//设置目标尺寸的比例
		new DisplayUtil(mContext, 1280, 671);
		
		android.view.ViewGroup.LayoutParams layoutParams=null;
				
		layoutParams=topMenuRoot_ll.getLayoutParams();
		layoutParams.height=(int)DisplayUtil.heightpx2px(70);
		topMenuRoot_ll.setLayoutParams(layoutParams);
		topMenuBackButton.setTextSize(DisplayUtil.px2sp(24));
		topMenuBackButton.setEnabled(true);
		// Back is left unselected and the schedule button selected, so the top menu marks this
		// page as the current tab.
		topMenuBackButton.setSelected(false);
		topMenuMeetingScheduleButton.setTextSize(DisplayUtil.px2sp(24));
		topMenuMeetingScheduleButton.setEnabled(true);
		topMenuMeetingScheduleButton.setSelected(true);
		
		layoutParams=publicMeetingsCodeRelativeLayout.getLayoutParams();
		layoutParams.height=(int)DisplayUtil.heightpx2px(68);
		publicMeetingsCodeRelativeLayout.setLayoutParams(layoutParams);
		
		layoutParams=searchImageButton.getLayoutParams();
		layoutParams.width=(int)DisplayUtil.widthpx2px(68);
		layoutParams.height=(int)DisplayUtil.heightpx2px(68);
		searchImageButton.setLayoutParams(layoutParams);
		
		publicMeetingsCodeEditText.setTextSize(DisplayUtil.px2sp(24));
		publicMeetingsNameTextView.setTextSize(DisplayUtil.px2sp(24));
		leftTextView.setTextSize(DisplayUtil.px2sp(25));
	}
	/**
	 * 获取所选日期所在月的课时列表，标记在日历上
	 * @param _strDate 查询日期
	 */
	private void getCourseHourList(String _strDate){
		Log.info("getCourseHourList _strDate="+_strDate);
		if(!TextUtils.isEmpty(_strDate)){
			// Drops any pending auto refresh, so only the one scheduled by this request's reply
			// stays queued.
			refreshCurrMonthCourseHourListHandler.cancel();
			selectDate=_strDate;
			
			if(null==mCourseHourList){
				mCourseHourList=new CourseHourList(unionGlobalData, tifUser, null,0);
			}

			String startTime="";
			String endTime="";
			if(null!=selectDate&&selectDate.length()>0){
				//左边数字代表截取字串，左包括右不包括
				//查询当前月一号的日期。
				startTime=TimeUtil.getMonthFirstDay(
						selectDate.substring(0, 7));
				//查询当前月最后一天的日期。
				endTime=TimeUtil.getMonthLastDay(
						selectDate.substring(0, 7));
				Log.info("startTime = "+startTime
						+"; endTime = "+endTime);
				if(null!=startTime&&startTime.length()>0&&null!=endTime&&endTime.length()>0){
					// Widens the day bounds to full days, from 00:00:00 on the first day to
					// 23:59:59 on the last, so hours on the last day are included.
					startTime+=" 00:00:00";
					endTime+=" 23:59:59";
					InitLibCalendar.mainInterface.showRotatingLoadingLayout();
					// The reply goes to getCourseHourListHandler; if either month bound came back
					// empty, no request is sent and no spinner is shown.
					mCourseHourList.update("0,1,3,4,5", startTime, endTime, getCourseHourListHandler);
				}
			}
		}
	}
	/**
	 * 获取指定日期的课时
	 */
	private void getSelectDayCourseHour(){
		Log.info("getSelectDayCourseHour");
		if(!TextUtils.isEmpty(selectDate)){
			lessonlistData.clear();
			ArrayList<CourseHourList.DateCourseHourList> _data = mCourseHourList.getDateCourseHourList();
			if(_data.size()>0){
				for(int i=0;i<_data.size();i++){
					if(null!=_data.get(i).DateTime&&_data.get(i).DateTime.length()>0&&_data.get(i).DateTime.compareTo(selectDate)==0){
						lessonlistData.addAll(_data.get(i).list);
					}
				}
			}
		}
	}
	
    /**
     * Runs on every month reply; a failure still refreshes the page with whatever mCourseHourList
     * holds and still schedules the next reload.
     */
    private Handler getCourseHourListHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getCourseHourListHandler");
			// Set in onDestroy, so a reply that arrives after the page is gone does nothing.
			if(destroyed){
				return false;
			}
			InitLibCalendar.mainInterface.hiddenRotatingLoadingLayout();
			if(null!=msg && msg.what == 1){
				MyToast.show("获取"+selectDate+"课时列表失败",Toast.LENGTH_LONG);
			}
			getSelectDayCourseHour();
			// The calendar gets the whole month's data to mark days, not just the selected day's
			// hours.
			mCustomCalendar.setSelectDate(selectDate, mCourseHourList.getDateCourseHourList());
			//绘制当前正在直播的课时列表
			drawTheOngoingMeetingList();
			leftTextView.setText(selectDate+" ("+lessonlistData.size()+")");
			// The empty view is attached only when the chosen day has no hours.
			if(lessonlistData.size()>0){
				courseHourList_prlv.removeEmptyView();
			}else{
				courseHourList_prlv.setEmptyView(emptyView);
			}
			if(null!=meetingScheduleListAdapter)
			meetingScheduleListAdapter.notifyDataSetChanged();
			if(null!=courseHourList_prlv)
			courseHourList_prlv.onRefreshComplete();
			// Queues the next reload in refreshListTime ms, so the month keeps reloading once a
			// minute.
			refreshCurrMonthCourseHourListHandler.sendEmptyMessageDelayed(0, refreshListTime);
			return false;
		}
    	
    });
	
	/**
	 * Fired by the one-minute timer and by backOpen; it reloads the month of the current
	 * selectDate.
	 */
	public MyRunLastHandler refreshCurrMonthCourseHourListHandler=new MyRunLastHandler(){
		@Override
		public void handleMessage(Message msg) {
			Log.info("refreshCurrMonthCourseHourListHandler");
			if(!TextUtils.isEmpty(selectDate)){
				getCourseHourList(selectDate);
			}
		}
	};
	
	/**
	 * what 0 means the code was found and 1 that it was not; each case hides the spinner that
	 * getByExternalCode showed.
	 */
	private Handler getByExternalCodeHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.info("getByExternalCodeHandler");
			if(null!=InitLibCalendar.mainInterface)
			InitLibCalendar.mainInterface.hiddenRotatingLoadingLayout();
			switch(msg.what){
			case 0:
				// The lookup answers with an empty message; the found course is in addCourse.
				if(null==addCourse){
					break;
				}
				// The id is taken even when the name is empty; in that case the name row stays
				// hidden, so the add button cannot be reached.
				addCourseCode=addCourse.courseid;
				String courseName=addCourse.courseName;
				if(!TextUtils.isEmpty(courseName)){
					publicMeetingsNameRelativeLayout.setVisibility(View.VISIBLE);
					publicMeetingsNameTextView.setText(courseName);
					addImageButton.setBackgroundResource(R.drawable.lc_msp_add_btn_n_org);
					addImageButton.setClickable(true);
				}else{
					Log.info("courseName为空");
				}
				break;
			case 1:
				// Clearing both fields makes a later tap on the add button do nothing.
				addCourseCode=null;
				addCourse=null;
				MyToast.show(mContext.getResources().getString(R.string.lc_public_meetings_code_warning_1), Toast.LENGTH_SHORT);
				publicMeetingsNameRelativeLayout.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
	
	/**
	 * Whatever the result, the code field and name row are cleared and addCourse is dropped, so
	 * one lookup can be added at most once; on success the month reload hides the spinner, and on
	 * failure it is hidden here.
	 */
	private Handler addToWfesTifFavoriteHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.info("addToWfesTifFavoriteHandler");
			
			publicMeetingsCodeEditText.setText(null);
			publicMeetingsNameTextView.setText(null);
			publicMeetingsNameRelativeLayout.setVisibility(View.INVISIBLE);
			switch(msg.what){
			case 0:
				MyToast.show(getResources().getString(R.string.lc_add_public_meetings_success), Toast.LENGTH_SHORT);
				//添加成功，刷新
				if(!TextUtils.isEmpty(selectDate)){
					getCourseHourList(selectDate);
				}
				break;
			case 1:
				MyToast.show(getResources().getString(R.string.lc_add_public_meetings_warning), Toast.LENGTH_SHORT);
				InitLibCalendar.mainInterface.hiddenRotatingLoadingLayout();
				break;
			}
			addCourseCode=null;
			addCourse=null;
		}
	};
	
	//绘制当天正在直播的课时列表
	public void drawTheOngoingMeetingList(){
		Log.info("drawTheOngoingMeetingList");
		if(null!=theOngoingMeetingScrollViewSubLayout&&null!=theOngoingMeetingScrollView){
			theOngoingMeetingScrollViewSubLayout.removeAllViewsInLayout();
			if(lessonlistData.size()>0){
				for(int i=0;i<lessonlistData.size();i++){
					CourseHour _courseHour=lessonlistData.get(i);
					// An hour counts as running from 5 minutes (300000 ms) before bTime until
					// eTime; for example, bTime = now + 240000 gives bTime - 300000 = now - 60000,
					// which is not after now, so it is shown.
					if((null!=_courseHour)&&(_courseHour.bTime>0)&&(_courseHour.eTime>0)
							&&(_courseHour.bTime-5*60*1000<=TimeUtil.wfesTifCurrentTimeMillis())
			                &&(_courseHour.eTime>=TimeUtil.wfesTifCurrentTimeMillis())){
						TheOngoingMeetingView toView = new TheOngoingMeetingView(mContext, unionGlobalData, _courseHour);
						theOngoingMeetingScrollViewSubLayout.addView(toView);
					}
				}
			}
			//根据正在进行的课时数量调整滚动区高度
			if(theOngoingMeetingScrollViewSubLayout.getChildCount()==1){
				LayoutParams scrollViewParam=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				theOngoingMeetingScrollView.setLayoutParams(scrollViewParam);
			}else if(theOngoingMeetingScrollViewSubLayout.getChildCount()>1&&theOngoingMeetingScrollViewSubLayout.getChildCount()<=3){
				LayoutParams scrollViewParam=new LayoutParams(LayoutParams.MATCH_PARENT,
						0,theOngoingMeetingScrollViewSubLayout.getChildCount());
				theOngoingMeetingScrollView.setLayoutParams(scrollViewParam);
			}else if(theOngoingMeetingScrollViewSubLayout.getChildCount()>3){
				LayoutParams scrollViewParam=new LayoutParams(LayoutParams.MATCH_PARENT,
						0,3);
				theOngoingMeetingScrollView.setLayoutParams(scrollViewParam);
			}else{
				//当前没有正在直播的日程
				TheOngoingMeetingView toView = new TheOngoingMeetingView(mContext, unionGlobalData, null);

				theOngoingMeetingScrollViewSubLayout.addView(toView);
				LayoutParams scrollViewParam=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				theOngoingMeetingScrollView.setLayoutParams(scrollViewParam);
			}
		}
		
	}
	
	//通过编号获取开放课
	private void getByExternalCode(){
		Log.info("getByExternalCode");
		String code=publicMeetingsCodeEditText.getText().toString();
		//隐藏虚拟键盘
		if(null!=InitLibCalendar.mainInterface)
		InitLibCalendar.mainInterface.hideSoftKeyboard();
		if(!TextUtils.isEmpty(code)){
			if(null!=InitLibCalendar.mainInterface)
			InitLibCalendar.mainInterface.showRotatingLoadingLayout();
			addCourse=new Course(tifUser);
			addCourse.getByExternalCode(code, getByExternalCodeHandler);
		}else{
			addCourseCode=null;
			addCourse=null;
			MyToast.show(getResources().getString(R.string.lc_public_meetings_code_warning), Toast.LENGTH_SHORT);
			publicMeetingsNameRelativeLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Holds the hour that the open dialog acts on; cancel and both reply handlers set it back to
	 * null.
	 */
	private CourseHour favoriteCourseHour=null;
	private AlertDialog mPromptDialog=null;
	/**
	 * The dialog is built once and reused; each call sets the title from favoriteCourseHourId,
	 * asking to delete when it is non-empty and to add otherwise, and shows the dialog only if it
	 * is not already showing.
	 */
	public void showPromptDialog(CourseHour _courseHour){
		Log.info("showPromptDialog _courseHour="+_courseHour);
		favoriteCourseHour=_courseHour;
		if(null==mPromptDialog&&null!=mContext){
			mPromptDialog=new AlertDialog.Builder(mContext)
			.setPositiveButton(mContext.getResources().getString(R.string.lc_que_ding), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming uses the same favoriteCourseHourId test as the title, so the
					// action always matches the question shown.
					if(null!=favoriteCourseHour){
						if(null!=InitLibCalendar.mainInterface)
						InitLibCalendar.mainInterface.showRotatingLoadingLayout();
						if(!TextUtils.isEmpty(favoriteCourseHour.favoriteCourseHourId)){
							favoriteCourseHour.deleteFavorite(deleteFavoriteHandler);
						}else{
							favoriteCourseHour.addFavorite(addFavoriteHandler);
						}
					}
					dialog.dismiss();
				}
			})
			.setNegativeButton(mContext.getResources()
					.getString(R.string.lc_qu_xiao),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							favoriteCourseHour=null;
							dialog.dismiss();
						}
					}).create();
		}
		if(null!=mPromptDialog)
		if (!mPromptDialog.isShowing()) {
			if(null!=favoriteCourseHour){
				String title="";
				if(!TextUtils.isEmpty(favoriteCourseHour.favoriteCourseHourId)){
					title="请确认是否删除收藏?";
				}else{
					title="请确认是否添加收藏?";
				}
				mPromptDialog.setTitle(title);
				mPromptDialog.setCanceledOnTouchOutside(false); // 点击外部不关闭
				mPromptDialog.show();
			}
		}
	}
	/**
	 * On success only the adapter is notified and the month is not reloaded; any result clears
	 * favoriteCourseHour and hides the spinner.
	 */
	private Handler deleteFavoriteHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("deleteFavoriteHandler");
			favoriteCourseHour=null;
			if(null!=InitLibCalendar.mainInterface)
			InitLibCalendar.mainInterface.hiddenRotatingLoadingLayout();
			if(null!=msg&&msg.what==0){
				if(null!=meetingScheduleListAdapter)
				meetingScheduleListAdapter.notifyDataSetChanged();
			}else{
				MyToast.show("删除收藏失败",Toast.LENGTH_SHORT);
			}
			return false;
		}
	});
	/**
	 * Mirrors deleteFavoriteHandler for adding: success notifies the adapter, failure shows a
	 * toast.
	 */
	private Handler addFavoriteHandler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("addFavoriteHandler");
			favoriteCourseHour=null;
			if(null!=InitLibCalendar.mainInterface)
			InitLibCalendar.mainInterface.hiddenRotatingLoadingLayout();
			if(null!=msg&&msg.what==0){
				if(null!=meetingScheduleListAdapter)
				meetingScheduleListAdapter.notifyDataSetChanged();
			}else{
				MyToast.show("添加收藏失败",Toast.LENGTH_SHORT);
			}
			return false;
		}
	});
	/**
	 * 保存页面数据
	 */
	public void savePageParam(){
		Log.info("savePageParam");
		if(null!=manager){
			SingleActivityPage _activityPage=manager.getCurrentPageLink();
			if(null!=_activityPage){
				JSONObject _pageParmeter=_activityPage.getPageParameter();
				if(null==_pageParmeter){
					_pageParmeter=new JSONObject();
				}
				try {
					_pageParmeter.put(PARAM_SELECT_DATE, selectDate);
					_activityPage.setPageParameter(_pageParmeter);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}
	
	public void back(){
		Log.info("back");
		if(null!=manager){
			manager.back();
		}
	}
	/**
	 * Called when the user comes back to this page: it restores the landscape, non-fullscreen
	 * window and sends an empty message to reload the month at once.
	 */
	@Override
	public void backOpen() {
		Log.info("backOpen");
		super.backOpen();
		Activity mActivity=this.getActivity();
		if(null!=mActivity){
			if(mActivity.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		//返回本页时刷新课时列表
		refreshCurrMonthCourseHourListHandler.sendEmptyMessage(0);
	}
	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}

	/**
	 * Hides the keyboard and the spinner so neither stays over other pages; mainInterface must be
	 * set here, since it is not checked.
	 */
	@Override
	public void onPause() {
		Log.info("onPause");
		InitLibCalendar.mainInterface.hideSoftKeyboard();
		InitLibCalendar.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	/**
	 * The timer is cancelled and destroyed is set first, so no reload starts and no reply redraws
	 * while the views are being released; the dialog is dismissed and dropped so it does not
	 * outlive the page.
	 */
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		refreshCurrMonthCourseHourListHandler.cancel();
		destroyed=true;
		
		//未初始化界面时(缺少用户数据直接返回)控件为空
		if(null!=mCustomCalendar)
		mCustomCalendar.destroy();
		if(null!=theOngoingMeetingScrollViewSubLayout)
		theOngoingMeetingScrollViewSubLayout.removeAllViewsInLayout();
		lessonlistData.clear();
		if(null!=mPromptDialog){
			if(mPromptDialog.isShowing()){
				mPromptDialog.dismiss();
			}
			mPromptDialog=null;
		}
		
		super.onDestroy();
	}
}
