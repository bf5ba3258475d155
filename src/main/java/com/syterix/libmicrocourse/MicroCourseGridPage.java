/*
 * A course search page that shows a grid of micro-course hours, narrowed by grade and subject
 * filter buttons and a search box. It reads shared data from the current page's parameters, builds
 * the title bar, filter panel and pull-to-refresh grid, then polls until the filter panel has a
 * width. Once the width is known it loads the grade and subject lists, draws both filter grids and
 * runs search(). search() turns the selected filter views and the search text into query terms. It
 * fetches page 1 into mCoursehourList, and searchHandler redraws the grid and sets which pull
 * directions stay active.
 */
package com.syterix.libmicrocourse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libmicrocourse.adapter.MicroCourseGridAdapter;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.MicroCoursehour;
import com.syterix.mydatatif.aquapass.MicroCoursehourSearch;
import com.syterix.mydatatif.aquatif.GradeList;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshGridView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MicroCourseGridPage extends MyFragment{
	private static Logger Log = Logger.getLogger(MicroCourseGridPage.class);
	private Context mContext = null;
	
	/**
	 * Overlay that holds both filter grids; it is only toggled between VISIBLE and INVISIBLE, so
	 * it keeps its layout and gradeFilter_ll can still be measured while it is hidden.
	 */
	private LinearLayout filterRoot_ll = null;//全局层
	private ScrollView gradeFilter_sv = null;
	private LinearLayout gradeFilter_ll = null;//年级数据包装器
	private ScrollView subjectFilter_sv = null;//学科数据滚动层
	private LinearLayout subjectFilter_ll = null;//学科数据包装器
	/**
	 * Width in pixels of the grade filter area, set by getFilterWidthHandler; each filter column
	 * is filterWidth/5, so the grids must not be drawn while it is still 0.
	 */
	private int filterWidth = 0;//筛选项分栏宽度
	/**
	 * Filled from gradeList with FILTER_TXT_ALL inserted at index 0, so index 0 is always the
	 * "all" entry.
	 */
	private ArrayList<String> gradeFilterData = new ArrayList<String>();//年级数据源
	private ArrayList<String> subjectFilterData = new ArrayList<String>();//学科数据源
	/**
	 * One TextView per entry of gradeFilterData, in the same order; the click handlers and
	 * search() rely on index 0 being the "all" button.
	 */
	private ArrayList<View> gradeFilterView = new ArrayList<View>();//存放年级控制控件（方便控制）
	private ArrayList<View> subjectFilterView = new ArrayList<View>();//存放学科控制控件（方便控制）
	/**
	 * Compared with each button's tag to tell the "all" button apart from specific grades or
	 * subjects.
	 */
	private static String FILTER_TXT_ALL = "全部";//筛选项全部TEXT
	private EditText search_et = null;//搜索内容
	private PullToRefreshGridView microCourse_prgv = null;
	private MicroCourseGridAdapter mMicroCourseGridAdapter = null;
	/**
	 * Holds the query terms, the paging state (pageNumber, pageCount) and the result list that the
	 * grid adapter displays.
	 */
	private MicroCoursehourSearch mCoursehourList = null;
	
	UnionGlobalData unionGlobalData = null;
	GradeList gradeList = null;
	ClassUser classUser = null;
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// The context comes from the container, so this view expects to be inflated inside a
		// parent.
		mContext = container.getContext();
		/** 获取到当前的activity */
		Activity activity = this.getActivity();
		/** 禁止屏幕跟随设备旋转改变 */
		if (null != activity) {
			// Locks the host activity to portrait, and only calls the setter when the orientation
			// differs.
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
    	}
		/** 初始化DisplayUtil */
      	new DisplayUtil(mContext, 720, 1231);
      	
      	// The shared data travels as a parameter of the current page held by the page manager
      	// registered under InitMicroCourse.activityName.
      	SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
      	if(singleActivityPageManager != null){
      		SingleActivityPage currentPage = singleActivityPageManager.getCurrentPageLink();
      		if(currentPage != null){
      			JSONObject jsonObject = currentPage.getPageParameter();
      			if(jsonObject != null){
      				try {
      					// Only a present, non-null value is cast; a JSONException is logged and
      					// leaves unionGlobalData null, which makes the page go back below.
      					if(jsonObject.has("unionGlobalData") && !jsonObject.isNull("unionGlobalData"))
      						unionGlobalData = (UnionGlobalData) jsonObject.get("unionGlobalData");
      				} catch (JSONException e) {
      					ConfigureLog4J.printStackTrace(e, Log);
      				}
      			}
      		}
      	}
      	
		// Inflated before the checks so the early returns can still hand back a view, although it
		// then has no listeners or data.
		View rootView = inflater.inflate(R.layout.micro_course_list_page, container, false);
		// The grade list and the user are both required by the filter and search code; if either
		// of them, or unionGlobalData itself, is missing, the page goes back instead of loading.
		if(unionGlobalData != null){
			gradeList = unionGlobalData.getGradeList();
			classUser = unionGlobalData.getPasSUser();
			if(gradeList == null || classUser == null){
				singleActivityPageManager.back();
				return rootView;
			}
		}else{
			singleActivityPageManager.back();
			return rootView;
		}
		
		initTitleAndSearchEditView(rootView);
		
		initFilterView(rootView);
		
		initGridView(rootView);
		
		// The spinner shown here is hidden once the filter data has been drawn and search() has
		// started; the width poll begins the chain.
		InitMicroCourse.mainInterface.showRotatingLoadingLayout();
		getFilterWidthHandler.sendEmptyMessage(0);
		return rootView;
	}
	/**
	 * 初始化收索模块
	 * */
	private void initTitleAndSearchEditView(View rootView){
		ImageButton back_ib = (ImageButton)rootView.findViewById(R.id.back_ib);
		back_ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonMicroCourse.onBackPressed(
						ActivityPageManager.getSingleActivityPageManagerByName(
								InitMicroCourse.activityName));
			}
		});
		
		ImageButton filter_ib = (ImageButton)rootView.findViewById(R.id.filter_ib);
		filter_ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the filter panel; closing it this way does not run a search.
				if (filterRoot_ll.getVisibility() == View.INVISIBLE) {
					filterRoot_ll.setVisibility(View.VISIBLE);
				}else{
					filterRoot_ll.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		search_et = (EditText)rootView.findViewById(R.id.search_et);
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action runs a query; returning false for other
				// actions leaves them to the default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					InitMicroCourse.mainInterface.hideSoftKeyboard();
					search();
					return true;
				}
				return false;
			}
		});
	}
	/**
	 * 初始化查询条件条件模块
	 * */
	private void initFilterView(View rootView){
		filterRoot_ll = (LinearLayout)rootView.findViewById(R.id.filterRoot_ll);
		filterRoot_ll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;//拦截此事件，不让事件继续往下传递，为了只在此页面能响应点击事件
			}
		});
		gradeFilter_sv = (ScrollView)rootView.findViewById(R.id.gradeFilter_sv);
		gradeFilter_ll = (LinearLayout)rootView.findViewById(R.id.gradeFilter_ll);
		
		subjectFilter_sv = (ScrollView)rootView.findViewById(R.id.subjectFilter_sv);
		subjectFilter_ll = (LinearLayout)rootView.findViewById(R.id.subjectFilter_ll);
		
		TextView filterCancelButton_tv = (TextView)rootView.findViewById(R.id.filterCancelButton_tv);
		filterCancelButton_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the panel without searching; the selections stay as they are and apply to
				// the next search.
				filterRoot_ll.setVisibility(View.INVISIBLE);	
			}
		});
		
		TextView filterDefineButton_tv = (TextView)rootView.findViewById(R.id.filterDefineButton_tv);
		filterDefineButton_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming the filters hides the panel and queries page 1 with the current
				// selections.
				filterRoot_ll.setVisibility(View.INVISIBLE);
				search();
			}
		});
	}
	/**
	 * 初始化查询结果列表模块
	 * */
	private void initGridView(View rootView){
		microCourse_prgv = (PullToRefreshGridView)rootView.findViewById(R.id.microCourse_prgv);
		// Starts with both pull directions; searchHandler narrows this to pull-down only when no
		// further page exists.
		microCourse_prgv.setMode(PullToRefreshBase.Mode.BOTH);
		microCourse_prgv.setScrollingWhileRefreshingEnabled(true);
		
		// The search object is created once with 12 results per page and reused across searches.
		if(mCoursehourList == null){
			mCoursehourList = new MicroCoursehourSearch(unionGlobalData,classUser);
			mCoursehourList.pageSize = 12;//默认页容量
		}
		
		// The adapter is given mCoursehourList.list, so it shows new results after searchHandler
		// calls notifyDataSetChanged.
		mMicroCourseGridAdapter = new MicroCourseGridAdapter(mContext,mCoursehourList.list);
		microCourse_prgv.setAdapter(mMicroCourseGridAdapter);
		microCourse_prgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(parent != null){
					MicroCoursehour mMicroCoursehour = (MicroCoursehour)parent.getItemAtPosition(position);
					if(mMicroCoursehour != null){
						CommonMicroCourse.openMicroCourseDetailPage(unionGlobalData, mMicroCoursehour);
					}
				}
			}
		});
		microCourse_prgv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				if(mCoursehourList != null){
					// Pulling down steps back one page when a later page is shown, e.g. pageNumber
					// 3 loads page 2; on page 1, or with no pages, it reruns search() from page 1.
					if(mCoursehourList.pageCount > 0 && mCoursehourList.pageNumber > 1){
						mCoursehourList.getList(mCoursehourList.pageNumber-1, searchHandler);
					}else{
						search();
					}
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if(mCoursehourList != null){
					// Pulling up loads the next page only while more remain, e.g. pageCount 5 and
					// pageNumber 2 loads page 3; on the last page nothing is fetched.
					if(mCoursehourList.pageCount > mCoursehourList.pageNumber){
						mCoursehourList.getList(mCoursehourList.pageNumber+1, searchHandler);
					}
				}
			}
		});
	}
	/**
	 * 获取筛选数据，该方法会在GradeList类获取数据
	 * */
	private void getFilterData(){
		// If either list is still empty, gradeList fetches both and getFilterDataHandler continues
		// from there; otherwise the cached lists are used at once with the same steps.
		if(gradeList.mGradeList.size() == 0 || gradeList.mCourseList.size() == 0)
			gradeList.update(getFilterDataHandler);
		else
		{
			gradeFilterData.clear();
			if (gradeList.mGradeList.size() > 0) {
				for (int i = 0; i < gradeList.mGradeList.size(); i++) {
					gradeFilterData.add(gradeList.mGradeList.get(i).gradeName);
				}
			}
			// Added after the names so that it sits at index 0; with no grades the list holds just
			// this one entry.
			gradeFilterData.add(0, FILTER_TXT_ALL);
			
			subjectFilterData.clear();
			if (gradeList.mCourseList.size() > 0) {
				for (int i = 0; i < gradeList.mCourseList.size(); i++) {
					subjectFilterData.add(gradeList.mCourseList.get(i).name);
				}
			}
			subjectFilterData.add(0, FILTER_TXT_ALL);
			// The grids must be drawn before search(), because search() reads the selection state
			// from the new views.
			drawFilterGradeView();
			drawFilterSubjectView();
			search();
			InitMicroCourse.mainInterface.hiddenRotatingLoadingLayout();
		}
	}
	/**
	 * 控件：绘制筛选模块（年级）
	 */
	private void drawFilterGradeView(){
		gradeFilter_ll.removeAllViews();
		gradeFilterView.clear();
		if(gradeFilterData.size() > 0){
			LinearLayout.LayoutParams lineLayoutParams = null;
			LinearLayout newLine = null;
			lineLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Five buttons per row and 70 units per row means 15 entries fill three rows; past
			// that, e.g. 16 entries in 4 rows, the scroll area is capped at three rows and
			// scrolls.
			if(gradeFilterData.size() > 15){
				LayoutParams layoutParams = (LayoutParams) gradeFilter_sv.getLayoutParams();
				layoutParams.width = LayoutParams.MATCH_PARENT;
				layoutParams.height = (int)DisplayUtil.heightpx2px(210);//	70px * 3 寄存最多15个;	
				gradeFilter_sv.setLayoutParams(layoutParams);
			}
			else
			{
				LayoutParams layoutParams = (LayoutParams) gradeFilter_sv.getLayoutParams();
				layoutParams.width = LayoutParams.MATCH_PARENT;
				layoutParams.height = LayoutParams.WRAP_CONTENT;	
				gradeFilter_sv.setLayoutParams(layoutParams);
			}
			
			for (int i = 0; i < gradeFilterData.size(); i++) {
				// Starts a new horizontal row every fifth entry, and newLine is reused for the
				// rest; 12 entries give rows of 5, 5 and 2.
				if(i % 5 == 0){
					//专属参数：一行中所拥有列（一行最多5列）
					newLine = new LinearLayout(mContext);
					newLine.setOrientation(LinearLayout.HORIZONTAL);
					newLine.setLayoutParams(lineLayoutParams);
					gradeFilter_ll.addView(newLine);
				}
				//专属参数：每一列
				LinearLayout newLinearLayout = new LinearLayout(mContext);
				// Each column is a fifth of filterWidth with 10 units of right padding; the button
				// is 10 units narrower to fit inside it, e.g. filterWidth 600 gives 120-pixel
				// columns.
				LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(filterWidth/5,
						(int)DisplayUtil.heightpx2px(70));
				newLinearLayout.setPadding(0, 0, (int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(10));
				newLinearLayout.setOrientation(LinearLayout.VERTICAL);
				newLinearLayout.setLayoutParams(linearLayoutParams);
				newLine.addView(newLinearLayout);
				//专属参数：每一列的item
				TextView newItem = new TextView(mContext);
				/** 传递此过滤项的文字内容方便在回调方法响应 */
				newItem.setTag(gradeFilterData.get(i));
				newItem.setText(gradeFilterData.get(i));
				newItem.setTextColor(mContext.getResources().getColorStateList(R.color.filter_button_text_color));
				newItem.setBackgroundResource(R.drawable.filter_button_bg);
				newItem.setTextSize(DisplayUtil.px2sp(24f));
				newItem.setSingleLine(true);
				newItem.setEllipsize(TextUtils.TruncateAt.END);
				newItem.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
						filterWidth/5 - (int)DisplayUtil.widthpx2px(10),
						(int)DisplayUtil.heightpx2px(60));
				newItem.setLayoutParams(itemLayoutParams);
				/** 默认选择全部 */
				if(i == 0)
					newItem.setSelected(true);
				
				/** 为此View添加功能 */
				newItem.setOnClickListener(new View.OnClickListener() {
					
					// Keeps "all" and specific grades apart. Selecting "all" clears every other
					// entry, and selecting a specific grade clears "all". Deselecting the last
					// specific grade reselects "all", and clicking a selected "all" does nothing,
					// so at least one button stays selected.
					@Override
					public void onClick(View _view) {
						/** 初始未属于选中状态 */
						if(!_view.isSelected()){
							// Here the clicked button was not selected; for "all", every specific
							// entry (index 1 on) is cleared.
							String txt = (String)_view.getTag();
							if(txt != null && txt.compareTo(FILTER_TXT_ALL) == 0){
								/** 显示的TEXT如果为全部，设置其解决方案为全部选中，除全部之外的不选中 */
								if(gradeFilterView.size() > 1){
									for(int i = 1 ; i < gradeFilterView.size() ; i++){
										gradeFilterView.get(i).setSelected(false);
									}
								}
							}else{
								/** 如果选中其他的值！需要去除全部的项 */
								gradeFilterView.get(0).setSelected(false);
							}
							/** 标记操作过的项为选中状态 */
							_view.setSelected(true);
						}else{
							/** 已处于选中状态 */
							String txt = (String)_view.getTag();
							// A selected specific grade is being deselected; the loop below starts
							// at 1 to skip "all" while checking whether any specific grade stays
							// selected.
							if(txt != null && txt.compareTo(FILTER_TXT_ALL) != 0){
								/** 判断是否是全部的项 */
								_view.setSelected(false);//标记操作过的项为未选中状态
								/** 如果去除选中的项之后，一个都没有，则默认选中全部 */
								boolean nullSelected = true;//默认未没有选中的项
								for(int j = 1 ; j < gradeFilterView.size() ; j++){
									/** 如果不是全部的项，遍历是否含有选中的项，如果含有，直接退出，再无其他操作 */
									if(gradeFilterView.get(j).isSelected()){
										nullSelected = false;
										break;
									}
								}
								/** 没有选中的项，则设置全部的项为选中状态 */
								if(nullSelected)
									gradeFilterView.get(0).setSelected(true);
							}else{
								/** 已处于选中状态，而且是全部的项直接不作响应 */
							}
						}
					}
				});
				
				
				newLinearLayout.addView(newItem);
				gradeFilterView.add(newItem);
			}
		}
	}
	/**
	 * 控件：绘制筛选模块（学科）
	 */
	private void drawFilterSubjectView(){
		// Draws the subject grid with the same layout, row capping and selection rules as
		// drawFilterGradeView, but uses the subject lists.
		subjectFilter_ll.removeAllViews();
		subjectFilterView.clear();
		if(subjectFilterData.size() > 0){
			LinearLayout.LayoutParams lineLayoutParams = null;
			LinearLayout newLine = null;
			lineLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			if(subjectFilterData.size() > 15){
				LayoutParams layoutParams = (LayoutParams) subjectFilter_sv.getLayoutParams();
				layoutParams.width = LayoutParams.MATCH_PARENT;
				layoutParams.height = (int)DisplayUtil.heightpx2px(210);//	70px * 3 寄存最多15个;
				subjectFilter_sv.setLayoutParams(layoutParams);
			}
			else
			{
				LayoutParams layoutParams = (LayoutParams) subjectFilter_sv.getLayoutParams();
				layoutParams.width = LayoutParams.MATCH_PARENT;
				layoutParams.height = LayoutParams.WRAP_CONTENT;	
				subjectFilter_sv.setLayoutParams(layoutParams);
			}
					
			for (int i = 0; i < subjectFilterData.size(); i++) {
				if(i % 5 == 0){
					//专属参数：一行中所拥有列（一行最多5列）
					newLine = new LinearLayout(mContext);
					newLine.setOrientation(LinearLayout.HORIZONTAL);
					newLine.setLayoutParams(lineLayoutParams);
					subjectFilter_ll.addView(newLine);
				}
				//专属参数：每一列
				LinearLayout newLinearLayout = new LinearLayout(mContext);
				LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(filterWidth/5,
						(int)DisplayUtil.heightpx2px(70));
				newLinearLayout.setPadding(0, 0, (int)DisplayUtil.widthpx2px(10), (int)DisplayUtil.heightpx2px(10));
				newLinearLayout.setOrientation(LinearLayout.VERTICAL);
				newLinearLayout.setLayoutParams(linearLayoutParams);
				newLine.addView(newLinearLayout);
				//专属参数：每一列的item
				TextView newItem = new TextView(mContext);
				/** 传递此过滤项的文字内容方便在回调方法响应 */
				newItem.setTag(subjectFilterData.get(i));
				newItem.setText(subjectFilterData.get(i));
				newItem.setTextColor(mContext.getResources().getColorStateList(R.color.filter_button_text_color));
				newItem.setBackgroundResource(R.drawable.filter_button_bg);
				newItem.setTextSize(DisplayUtil.px2sp(24f));
				newItem.setSingleLine(true);
				newItem.setEllipsize(TextUtils.TruncateAt.END);
				newItem.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
						filterWidth/5 - (int)DisplayUtil.widthpx2px(10),
						(int)DisplayUtil.heightpx2px(60));
				newItem.setLayoutParams(itemLayoutParams);
				/** 默认选择全部 */
				if(i == 0)
					newItem.setSelected(true);
				
				/** 为此View添加功能 */
				newItem.setOnClickListener(new View.OnClickListener() {
					
					// The same selection rules as the grade buttons: "all" and specific subjects
					// exclude each other, and "all" comes back when the last specific subject is
					// deselected.
					@Override
					public void onClick(View _view) {
						/** 初始未属于选中状态 */
						if(!_view.isSelected()){
							String txt = (String)_view.getTag();
							if(txt != null && txt.compareTo(FILTER_TXT_ALL) == 0){
								/** 显示的TEXT如果为全部，设置其解决方案为全部选中，除全部之外的不选中 */
								if(subjectFilterView.size() > 1){
									for(int i = 1 ; i < subjectFilterView.size() ; i++){
										subjectFilterView.get(i).setSelected(false);
									}
								}
							}else{
								/** 如果选中其他的值！需要去除全部的项 */
								subjectFilterView.get(0).setSelected(false);
							}
							/** 标记操作过的项为选中状态 */
							_view.setSelected(true);
						}else{
							/** 已处于选中状态 */
							String txt = (String)_view.getTag();
							if(txt != null && txt.compareTo(FILTER_TXT_ALL) != 0){
								/** 判断是否是全部的项 */
								_view.setSelected(false);//标记操作过的项为未选中状态
								/** 如果去除选中的项之后，一个都没有，则默认选中全部 */
								boolean nullSelected = true;//默认未没有选中的项
								for(int j = 1 ; j < subjectFilterView.size() ; j++){
									/** 如果不是全部的项，遍历是否含有选中的项，如果含有，直接退出，再无其他操作 */
									if(subjectFilterView.get(j).isSelected()){
										nullSelected = false;
										break;
									}
								}
								/** 没有选中的项，则设置全部的项为选中状态 */
								if(nullSelected)
									subjectFilterView.get(0).setSelected(true);
							}else{
								/** 已处于选中状态，而且是全部的项直接不作响应 */
							}
						}
					}
				});
				
				newLinearLayout.addView(newItem);
				subjectFilterView.add(newItem);
			}
		}
	}
	/**
	 * 方法：执行搜索条件设置	
	 * */
	private void search(){
		// Each filter becomes a comma-joined list of tags, or stays null when no tag is collected,
		// e.g. when only the "all" button exists.
		String gradeFilter = null;
		String subjectFilter = null;
		String searchStr = null;
		/** 获取已选中的年级项 */
		boolean haveAll = false;
		if(gradeFilterView.size() > 0){
			for(int i = 0 ; i < gradeFilterView.size() ; i++){
				View view = gradeFilterView.get(i);
				String txt = (String)view.getTag();
				// Selected specific tags are appended in view order; reaching a selected "all"
				// stops the loop, and since "all" is at index 0 nothing has been appended yet.
				if(txt != null && txt.length()>0 && view.isSelected()){
					if(txt.compareTo(FILTER_TXT_ALL) == 0){
						/** 判断是否是全部的项，如果是全部则跳出整个循环，再处理 */
						haveAll = true;
						break;
					}
					else
					{
						/** 不是全部的项则正常连接参数*/
						if(gradeFilter == null)
							gradeFilter = txt;
						else
							gradeFilter = gradeFilter + ","+ txt;
					}
				}
			}
			// A selected "all" is sent as every specific entry, e.g. grades A, B and C with "all"
			// selected give "A,B,C".
			if(haveAll && gradeFilterView.size() > 1){
				/** 全部的项被选中，默认所有除全部之外的常规项被选中 */
				for(int j = 1 ; j < gradeFilterView.size() ; j++){
					String txt = (String)gradeFilterView.get(j).getTag();
					if(txt != null && txt.length()>0){
						if(gradeFilter == null)
							gradeFilter = txt;
						else
							gradeFilter = gradeFilter + ","+ txt;
					}
				}
			}
		}
		/** 获取已选中的学科项 */
		haveAll = false;
		if(subjectFilterView.size() > 0){
			for(int i = 0 ; i < subjectFilterView.size() ; i++){
				View view = subjectFilterView.get(i);
				String txt = (String)view.getTag();
				if(txt != null && txt.length()>0 && view.isSelected()){
					if(txt.compareTo(FILTER_TXT_ALL) == 0){
						/** 判断是否是全部的项，如果是全部则跳出整个循环，再处理 */
						haveAll = true;
						break;
					}
					else
					{
						/** 不是全部的项则正常连接参数*/
						if(subjectFilter == null)
							subjectFilter = txt;
						else
							subjectFilter = subjectFilter + ","+ txt;
					}
				}
			}
			// Subjects expand the same way: a selected "all" is sent as the comma-joined list of
			// every specific subject.
			if(haveAll && subjectFilterView.size() > 1){
				/** 全部的项被选中，默认所有除全部之外的常规项被选中 */
				for(int j = 1 ; j < subjectFilterView.size() ; j++){
					String txt = (String)subjectFilterView.get(j).getTag();
					if(txt != null && txt.length()>0){
						if(subjectFilter == null)
							subjectFilter = txt;
						else
							subjectFilter = subjectFilter + ","+ txt;
					}
				}
			}
		}
		
		// The search text is trimmed, so input made only of spaces becomes an empty string.
		searchStr = search_et.getText().toString().trim();
		Log.info("gradeFilter = "+gradeFilter+"; subjectFilter = "+subjectFilter+"; searchStr = "+searchStr);
		InitMicroCourse.mainInterface.showRotatingLoadingLayout();
		// The new terms are set before page 1 is requested, so every search restarts paging from
		// the first page.
		mCoursehourList.changeList(
				searchStr,
				gradeFilter,
				subjectFilter);
		mCoursehourList.getList(1, searchHandler);
	}
	
	/**
	 * Layout may not be done when the view is created, so the width of gradeFilter_ll is read
	 * again every 10 ms until it is positive; then the filter data is loaded.
	 */
	private MyRunLastHandler getFilterWidthHandler = new MyRunLastHandler(){
		@Override
		public void handleMessage(Message msg) {
			filterWidth = gradeFilter_ll.getWidth();
			if(filterWidth <= 0){
				if(getFilterWidthHandler != null)
					getFilterWidthHandler.sendEmptyMessageDelayed(0, 10);
			}else{
				Log.info("filterWidth = "+filterWidth);
				// No re-post is made once the width is known, so getFilterData runs only once per
				// created view.
				getFilterWidthHandler.removeMessages(0);
				getFilterData();				
			}
		}
	};
	private Handler getFilterDataHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// After onDestroy has cleared mCoursehourList, a late reply from gradeList is ignored.
			if(mCoursehourList == null)
				return false;
			// Does the same work as the cached branch of getFilterData, once gradeList has fetched
			// its lists.
			gradeFilterData.clear();
			if (gradeList.mGradeList.size() > 0) {
				for (int i = 0; i < gradeList.mGradeList.size(); i++) {
					gradeFilterData.add(gradeList.mGradeList.get(i).gradeName);
				}
			}
			gradeFilterData.add(0, FILTER_TXT_ALL);
			
			subjectFilterData.clear();
			if (gradeList.mCourseList.size() > 0) {
				for (int i = 0; i < gradeList.mCourseList.size(); i++) {
					subjectFilterData.add(gradeList.mCourseList.get(i).name);
				}
			}
			subjectFilterData.add(0, FILTER_TXT_ALL);
			drawFilterGradeView();
			drawFilterSubjectView();
			search();
			InitMicroCourse.mainInterface.hiddenRotatingLoadingLayout();
			return false;
		}
	});
	private Handler searchHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// A what of 0 is taken as success: pull-up stays enabled only while pageCount exceeds
			// pageNumber, e.g. 3 of 3 leaves only pull-down.
			if(msg != null && msg.what == 0){
				if(mCoursehourList != null && mCoursehourList.pageCount > mCoursehourList.pageNumber){
					if(microCourse_prgv != null)
						microCourse_prgv.setMode(PullToRefreshBase.Mode.BOTH);
				}else{
					if(microCourse_prgv != null)
						microCourse_prgv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}else{
				// Any other message shows a load-failure toast and re-enables both pull directions
				// so the user can retry.
				if(microCourse_prgv != null)
					microCourse_prgv.setMode(PullToRefreshBase.Mode.BOTH);
				if(mContext != null)
					MyToast.show(mContext.getResources().getString(R.string.load_data_shi_bai), Toast.LENGTH_SHORT);
			}
			
			// These steps run after success and failure alike, so the grid, the refresh indicator
			// and the spinner are always updated.
			if(mMicroCourseGridAdapter != null)
				mMicroCourseGridAdapter.notifyDataSetChanged();
			
			if(microCourse_prgv != null)
				microCourse_prgv.onRefreshComplete();
			
			if(InitMicroCourse.mainInterface != null)
				InitMicroCourse.mainInterface.hiddenRotatingLoadingLayout();
			return false;
		}
	});
	
	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		Log.info("onPause");
		// Hides the keyboard and the spinner so they do not stay on screen over the next page.
		InitMicroCourse.mainInterface.hideSoftKeyboard();
		InitMicroCourse.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// Empties the filter lists and views and resets filterWidth, so a rebuilt view measures
		// and draws again from scratch.
		gradeFilterData.clear();
		subjectFilterData.clear();
		if(gradeFilter_ll != null)
			gradeFilter_ll.removeAllViews();
		gradeFilterView.clear();
		if(subjectFilter_ll != null)
			subjectFilter_ll.removeAllViews();
		subjectFilterView.clear();
		filterWidth = 0;
		if(mCoursehourList != null)
		{
			// Nulling the search object makes a later getFilterDataHandler message return early;
			// searchHandler checks each field for null before using it.
			mCoursehourList = null;
		}
		if(mMicroCourseGridAdapter != null)
		{
			mMicroCourseGridAdapter = null;
		}
		if(microCourse_prgv != null)
		{
			microCourse_prgv.removeAllViewsInLayout();
		}
		microCourse_prgv = null;
		super.onDestroy();
	}
	
	
}
