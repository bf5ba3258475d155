/*
 * Shows a course's medal wall: a grid of the course's lesson hours, a count of medals earned
 * against the total, and a paged strip of course categories above it. onCreateView reads the
 * course and shared data from the page manager's parameters, and init wires the views. getDetail
 * then fetches or reuses the categories, and setCourseCategoryData groups them into pager pages.
 * Picking a page or a category calls setTopCategroyDataByIndex and getCourseHourList, which fills
 * courseHourData either at once or later through getCourseHourListHandler. changeStatusHandler
 * recounts medals and redraws the visible grid cells when lesson status changes.
 */
package com.syterix.liblivelecture.fragment;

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
import android.widget.TextView;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.libImageCache.ImageCache;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.adapter.MM_CourseCategoryGroupAdapter;
import com.syterix.liblivelecture.adapter.MedalWallAdapter;
import com.syterix.liblivelecture.data.CourseCategoryGroupData;
import com.syterix.liblivelecture.view.CourseCategoryChildView;
import com.syterix.liblivelecture.view.MyItemDecoration;
import com.syterix.mycontrol.viewpager.CopyViewPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.AquaCourseCategory;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fragment page run by the activity page manager; it is left again through manager.back().
 */
public class MedalWallPage extends MyFragment {
	private static final Logger Log = Logger.getLogger(MedalWallPage.class);
	private SingleActivityPageManager manager = null;
	/**
	 * 父页面传递的参数名：UnionGlobalData (UnionGlobalData)
	 */
	public static final String PARAM_UNION_GLOBAL_DATA = "param_union_global_data";
	/**
	 * 父页面传递的参数名：指定的课程 (LiveCourse)
	 */
	public static final String PARAM_LIVE_COURSESS = "param_live_coursess";

	private Context context = null;
	
	private LiveCourse liveCourse = null;
	/**
	 * Lesson hours shown in the grid; the same list instance is handed to MedalWallAdapter in
	 * init, so its contents are replaced in place, never reassigned.
	 */
	private ArrayList<CourseHour> courseHourData = new ArrayList<CourseHour>();
	/**
	 * Category pages of up to four categories each, shared by reference with the pager adapter;
	 * rebuilt in place by setCourseCategoryData.
	 */
	private ArrayList<CourseCategoryGroupData> courseCategoryGroupData = new ArrayList<CourseCategoryGroupData>();
	/**
	 * Index of the pager page currently selected; it is kept across rebuilds of the groups and
	 * updated only by onPageSelected.
	 */
	private int selectGroupIndex = 0;
	private MM_CourseCategoryGroupAdapter courseCategoryGroupAdapter;

	UnionGlobalData unionGlobalData = null;
	private AppUser iecsAppUser = null;
	
	private ImageView topBg_iv;
	private TextView pageTitle_tv;
	private TextView gotMedal_tv;
	private TextView medalTotal_tv;
	private CourseCategoryChildView topCourseCategory_cccv;
	private LinearLayout courseCategoryRoot_ll;
	private CopyViewPager courseCategory_mvp;
	private LinearLayout courseCategoryDotRoot_ll;
	private RecyclerView recyclerView_rv;
	private View categroyPosterTop_v;
	private ImageView categroyPoster_iv;
	
	private GridLayoutManager gridLayoutManager;
	private MedalWallAdapter medalWallAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// Needs a non-null container, as the context is taken from it rather than from the
		// fragment.
		context = container.getContext();
		// Set up before any widthpx2px or heightpx2px conversion and before ViewUtils.autoFit in
		// init use it.
		new DisplayUtil(context, 720, 1231);
		if (InitLibLiveLecture.mainInterface != null) {
			// The page is portrait only, so the host is switched unless it already requests
			// portrait.
			if (InitLibLiveLecture.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				InitLibLiveLecture.mainInterface
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		manager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitLibLiveLecture.activityName);
		if (manager != null) {
			SingleActivityPage currentPage = manager.getCurrentPageLink();
			if (currentPage != null) {
				// Both inputs arrive as objects stored inside the current page's JSONObject; a
				// failed cast is caught and logged, and the field then stays null.
				JSONObject currParam = currentPage.getPageParameter();
				if (currParam != null) {
					try {
						if (currParam.has(PARAM_UNION_GLOBAL_DATA) && !currParam.isNull(PARAM_UNION_GLOBAL_DATA)) {
							unionGlobalData = (UnionGlobalData) currParam.get(PARAM_UNION_GLOBAL_DATA);
						}
						if (currParam.has(PARAM_LIVE_COURSESS) && !currParam.isNull(PARAM_LIVE_COURSESS)) {
							liveCourse = (LiveCourse) currParam.get(PARAM_LIVE_COURSESS);
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		View pageView = inflater.inflate(R.layout.lll_medal_wall_page, container, false);
		// Without both inputs the page goes straight back and returns the inflated layout with no
		// views wired, so init and getDetail never run on null data.
		if (liveCourse == null || unionGlobalData == null) {
			if (manager != null) {
				manager.back();
			}
			return pageView;
		}
		// The user is passed on to the category views and adapters so they can render per-user
		// state.
		iecsAppUser = unionGlobalData.getIecsAquaUser();
		init(pageView);
		getDetail();
		return pageView;
	}

	private void init(View view) {
		Log.info("init");
		// Scales the inflated layout to the screen before references to its children are taken.
		ViewUtils.autoFit(view);
		
		topBg_iv = (ImageView) view.findViewById(R.id.lll_mwp_topBg_iv);
		
		ImageView backBtn_iv = (ImageView) view.findViewById(R.id.lll_mwp_backBtn_iv);
		backBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		pageTitle_tv = (TextView) view.findViewById(R.id.lll_mwp_pageTitle_tv);
		gotMedal_tv = (TextView) view.findViewById(R.id.lll_mwp_gotMedal_tv);
		gotMedal_tv.getPaint().setFakeBoldText(true);
		TextView gotMedalTip_tv = (TextView) view.findViewById(R.id.lll_mwp_gotMedalTip_tv);
		gotMedalTip_tv.getPaint().setFakeBoldText(true);
		medalTotal_tv = (TextView) view.findViewById(R.id.lll_mwp_medalTotal_tv);
		medalTotal_tv.getPaint().setFakeBoldText(true);
		TextView medalTotalTip_tv = (TextView) view.findViewById(R.id.lll_mwp_medalTotalTip_tv);
		medalTotalTip_tv.getPaint().setFakeBoldText(true);
		topCourseCategory_cccv = (CourseCategoryChildView) view.findViewById(R.id.lll_mwp_topCourseCategory_cccv);
		topCourseCategory_cccv.initSize(CourseCategoryChildView.SizeType.large);
		courseCategoryRoot_ll = (LinearLayout) view.findViewById(R.id.lll_mwp_courseCategoryRoot_ll);
		courseCategory_mvp = (CopyViewPager) view.findViewById(R.id.lll_mwp_courseCategory_mvp);
		courseCategory_mvp.setMinPageOffset(0.1f);
		// A tapped category replaces the top category card and reloads the grid filtered by that
		// category's title; a null category is ignored.
		courseCategoryGroupAdapter = new MM_CourseCategoryGroupAdapter(context, courseCategoryGroupData, new MM_CourseCategoryGroupAdapter.MyCallBackListener(){
			@Override
			public void onChirdClick(int childIndex, AquaCourseCategory aquaCourseCategory) {
				if (aquaCourseCategory != null) {
					setTopCategroyDataByIndex(childIndex);
					getCourseHourList(aquaCourseCategory.title);
				}
			}}, iecsAppUser);
		courseCategory_mvp.setAdapter(courseCategoryGroupAdapter);
		courseCategory_mvp.addOnPageChangeListener(new MyViewPagerChangeListener());
		courseCategoryDotRoot_ll = (LinearLayout) view.findViewById(R.id.lll_mwp_courseCategoryDotRoot_ll);

		recyclerView_rv = (RecyclerView) view.findViewById(R.id.lll_mwp_recyclerView_rv);
		((SimpleItemAnimator) recyclerView_rv.getItemAnimator()).setSupportsChangeAnimations(false);
		recyclerView_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				Log.info("onScrollStateChanged newState=" + newState);
				// Visible cells are refreshed only once scrolling stops, not on every scroll step.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					refreshVisibleItem();
				}
			}
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}
			
		});
		// Five medals per row.
		gridLayoutManager = new GridLayoutManager(context, 5);
		recyclerView_rv.setLayoutManager(gridLayoutManager);
		// Item spacing is given in design pixels and converted to screen pixels before it is
		// applied.
		MyItemDecoration myItemDecoration = new MyItemDecoration(0, 0, (int)DisplayUtil.widthpx2px(17), (int)DisplayUtil.heightpx2px(35));
		recyclerView_rv.addItemDecoration(myItemDecoration);
		medalWallAdapter = new MedalWallAdapter(context, courseHourData);
		recyclerView_rv.setAdapter(medalWallAdapter);

		categroyPosterTop_v = view.findViewById(R.id.lll_mwp_categroyPosterTop_v);
		categroyPoster_iv = (ImageView) view.findViewById(R.id.lll_mwp_categroyPoster_iv);
	}

	private void getDetail() {
		Log.info("getDetail");
		if (liveCourse != null) {
			pageTitle_tv.setText(liveCourse.coursename);
			// Only when the course has no categories yet is the detail request sent, with a
			// loading overlay shown until getDetailHandler answers; otherwise the cached
			// categories are used at once.
			if (liveCourse.aquaCourseCategories == null || liveCourse.aquaCourseCategories.size() <= 0) {
				InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
				liveCourse.getDetail(getDetailHandler);
			} else {
				setCourseCategoryData();
			}
		}
	}

	/**
	 * Created with the fragment, so its callback runs on that thread's looper; any reply, whatever
	 * its what value, hides the loader and rebuilds the category pages.
	 */
	private Handler getDetailHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getDetailHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			setCourseCategoryData();
			return false;
		}
	});
	
	private void setCourseCategoryData() {
		Log.info("setCourseCategoryData");
		// Old groups are emptied and dropped before rebuilding, so repeated calls never stack
		// duplicate pages.
		for (int i = 0; i < courseCategoryGroupData.size(); i++) {
			courseCategoryGroupData.get(i).courseCategoryChildData.clear();
		}
		courseCategoryGroupData.clear();
		if (liveCourse.aquaCourseCategories != null && liveCourse.aquaCourseCategories.size() > 0) {
			ArrayList<AquaCourseCategory> tmpList = new ArrayList<AquaCourseCategory>();
			tmpList.addAll(liveCourse.aquaCourseCategories);
			// A synthetic "全部课时" category is put first; getCourseHourList later turns that title
			// into a null filter meaning every lesson hour.
			AquaCourseCategory aquaCourseCategory = new AquaCourseCategory(null, null);
			aquaCourseCategory.title = "全部课时";
			aquaCourseCategory.category_name = "全部课时";
			tmpList.add(0, aquaCourseCategory);
			Log.info("tmpList.size()=" + tmpList.size());
			ArrayList<AquaCourseCategory> childCategory = new ArrayList<AquaCourseCategory>();
			// Splits the list into pages of four: a page is closed at every fourth item or at the
			// last item. With 6 categories the list holds 7, so items 0–3 form page one (closed at
			// j=3) and items 4–6 page two (closed at j=6); the else-if stops a page being added
			// twice when the last item is also a fourth.
			for (int j = 0; j < tmpList.size(); j++) {
				if (j % 4 == 0) {
					childCategory = new ArrayList<AquaCourseCategory>();
				}
				childCategory.add(tmpList.get(j));
				if (j % 4 == 3){
					courseCategoryGroupData.add(new CourseCategoryGroupData(childCategory, liveCourse.bshowCategoryOnebyOne));
				} else if (j == tmpList.size() - 1) {
					courseCategoryGroupData.add(new CourseCategoryGroupData(childCategory, liveCourse.bshowCategoryOnebyOne));
				}
			}
		}
		// With pages present, the pager is shown at the kept selectGroupIndex, one dot is built
		// per page, and the grid loads for that page's remembered child category.
		if (courseCategoryGroupData.size() > 0) {
			courseCategoryGroupAdapter.setCurrGroupIndex(selectGroupIndex);
			courseCategoryGroupAdapter.notifyDataSetChanged();
			courseCategory_mvp.setCurrentItem(selectGroupIndex);
			courseCategoryDotRoot_ll.removeAllViews();
			for (int j = 0; j < courseCategoryGroupData.size(); j++) {
				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int)DisplayUtil.widthpx2px(16), (int)DisplayUtil.heightpx2px(16));
				ll.leftMargin = (int)DisplayUtil.widthpx2px(4);
				ll.rightMargin = (int)DisplayUtil.widthpx2px(4);
				imageView.setLayoutParams(ll);
				imageView.setImageResource(R.drawable.lll_mwp_course_category_dot_n);
				courseCategoryDotRoot_ll.addView(imageView);
			}
			setCourseCategoryDotSrc(selectGroupIndex, true);
			// The header image and its spacer are set to the taller height when the category strip
			// is visible, and to 310 in the other branch where it is hidden.
			ViewUtils.setViewLayoutParams(topBg_iv, -1, 375);
			ViewUtils.setViewLayoutParams(categroyPosterTop_v, -1, 375);
			courseCategoryRoot_ll.setVisibility(View.VISIBLE);
			CourseCategoryGroupData tmpData = courseCategoryGroupData.get(selectGroupIndex);
			setTopCategroyDataByIndex(tmpData.selectChildIndex);
			// The group's selectChildIndex picks which category's lesson hours are loaded first.
			getCourseHourList(tmpData.courseCategoryChildData.get(tmpData.selectChildIndex).title);
		} else {
			// With no categories the strip is hidden, the top card is reset to its empty state,
			// and every lesson hour is loaded.
			courseCategoryRoot_ll.setVisibility(View.GONE);
			ViewUtils.setViewLayoutParams(topBg_iv, -1, 310);
			ViewUtils.setViewLayoutParams(categroyPosterTop_v, -1, 310);
			setTopCategroyDataByIndex(-1);
			getCourseHourList(null);
		}
	}
	
	private void setCourseCategoryDotSrc(int index, boolean selected) {
		Log.info("setCourseCategoryDotSrc selectIndex=" + index);
		// Does nothing when no dots exist or the index is past the last dot, so a call before the
		// dots are built is harmless.
		if (courseCategoryDotRoot_ll != null && courseCategoryDotRoot_ll.getChildCount() > 0 && index < courseCategoryDotRoot_ll.getChildCount()) {
			ImageView tmpView = (ImageView) courseCategoryDotRoot_ll.getChildAt(index);
			if (selected) {
				tmpView.setImageResource(R.drawable.lll_mwp_course_category_dot_s);
			} else {
				tmpView.setImageResource(R.drawable.lll_mwp_course_category_dot_n);
			}
		}
	}
	
	/**
	 * Fills the top category card and the poster from child childIndex of the currently selected
	 * group. Any index outside that group, including -1, falls through to the null branch, which
	 * shows the default poster and empty card data.
	 */
	private void setTopCategroyDataByIndex(int childIndex){
		Log.info("setTopCategroyDataByIndex _childIndex=" + childIndex);
		AquaCourseCategory aquaCourseCategory = null;
		if (courseCategoryGroupData.size() > 0 && selectGroupIndex >= 0 && selectGroupIndex < courseCategoryGroupData.size()) {
			CourseCategoryGroupData tmpGroupData = courseCategoryGroupData.get(selectGroupIndex);
			if (tmpGroupData != null && tmpGroupData.courseCategoryChildData != null 
					&& tmpGroupData.courseCategoryChildData.size() > 0 
					&& childIndex >= 0 && childIndex < tmpGroupData.courseCategoryChildData.size()) {
				if (tmpGroupData.courseCategoryChildData.get(childIndex) != null) {
					aquaCourseCategory = tmpGroupData.courseCategoryChildData.get(childIndex);
					topCourseCategory_cccv.setData(aquaCourseCategory, childIndex, tmpGroupData.bshowCategoryOnebyOne, iecsAppUser);
					String categoryBgUrl = aquaCourseCategory.getBackgroundURL();
					Log.info("setTopCategroyDataByIndex categoryBgUrl=" + categoryBgUrl);
					// A category without a background URL gets the default poster; with one, the
					// default is passed to ImageCache.displayImage as well.
					if (!TextUtils.isEmpty(categoryBgUrl)) {
						ImageCache.displayImage(categoryBgUrl, categroyPoster_iv, R.drawable.lll_mwp_category_poster_default);
					} else {
						categroyPoster_iv.setImageResource(R.drawable.lll_mwp_category_poster_default);
					}
				}
			}
		}
		Log.info("setTopCategroyDataByIndex aquaCourseCategory=" + aquaCourseCategory);
		if (aquaCourseCategory == null) {
			categroyPoster_iv.setImageResource(R.drawable.lll_mwp_category_poster_default);
			topCourseCategory_cccv.setData(null, -1, liveCourse.bshowCategoryOnebyOne, iecsAppUser);
		}
	}

	/**
	 * Asks the course for its lesson hours in one category, or in all when category is null.
	 */
	private void getCourseHourList(String category) {
		Log.info("getCourseHourList courseCategory=" + category);
		if (liveCourse != null) {
			// The synthetic "全部课时" title is not a real category, so it is replaced by null to
			// request every lesson hour.
			if (!TextUtils.isEmpty(category) && category.compareTo("全部课时") == 0) {
				category = null;
			}
			// A non-null result is shown at once and then cleared after its items have been copied
			// into courseHourData; a null result means the list arrives later through
			// getCourseHourListHandler, so the loading overlay is shown meanwhile.
			// changeStatusHandler is passed for later status updates.
			ArrayList<CourseHour> tmpData = liveCourse.getCourseHourList(category, getCourseHourListHandler, changeStatusHandler);
			if (tmpData != null) {
				setCourseHourData(tmpData);
				tmpData.clear();
			} else {
				InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
			}
		}
	}
	
	private Handler getCourseHourListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getCourseHourListHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			ArrayList<CourseHour> tmpData = new ArrayList<CourseHour>();
			// A null payload leaves tmpData empty, which clears the grid.
			if (msg.obj != null) {
				tmpData.addAll((ArrayList<CourseHour>) msg.obj);
			}
			setCourseHourData(tmpData);
			tmpData.clear();
			return false;
		}
	});
	
	/**
	 * Replaces the grid's contents with copies of the given items; null or empty input leaves the
	 * grid empty. The caller may clear its own list afterwards.
	 */
	private void setCourseHourData(ArrayList<CourseHour> data) {
		Log.info("setCourseHourData data=" + data);
		courseHourData.clear();
		if (data != null && data.size() > 0) {
			courseHourData.addAll(data);
		}
		medalWallAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs when the course reports a status change: it refreshes the category views, recomputes
	 * the medal counters from courseHourData and redraws the visible cells.
	 */
	private Handler changeStatusHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("changeStatusHandler msg.what=" + msg.what);
			// -1 is passed to the pager adapter's changeChildViewStatus.
			courseCategoryGroupAdapter.changeChildViewStatus(-1);
			int haveMedalSize = 0;
			CourseHour tmpCourseHour = null;
			// A medal counts only when both bshowMedal and courseHourMedal equal 1; entries with
			// null learning state are skipped.
			for (int i = 0; i < courseHourData.size(); i++) {
				tmpCourseHour = courseHourData.get(i);
				if (tmpCourseHour != null && tmpCourseHour.learningState != null 
						&& tmpCourseHour.learningState.bshowMedal == 1 && tmpCourseHour.learningState.courseHourMedal == 1) {
					haveMedalSize++;
				}
			}
			Log.info("changeStatusHandler haveMedalSize=" + haveMedalSize + "; courseHourData.size()=" + courseHourData.size());
			// For 10 lesson hours of which 3 qualify, the counters read "3" earned out of "10".
			gotMedal_tv.setText(String.valueOf(haveMedalSize));
			medalTotal_tv.setText(String.valueOf(courseHourData.size()));
			refreshVisibleItem();
			return false;
		}
	});
	
	/**
	 * Rebinds only the cells now on screen instead of the whole grid.
	 */
	private void refreshVisibleItem() {
		Log.info("refreshVisibleItem");
		if (medalWallAdapter != null && gridLayoutManager != null) {
			int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
			int lastVisible = gridLayoutManager.findLastVisibleItemPosition();
			// The count spans both ends: first 5 and last 19 give 19 - 5 + 1 = 15 items.
			medalWallAdapter.notifyItemRangeChanged(firstVisible, lastVisible - firstVisible + 1);
		}
	}
	
	/**
	 * Also used by the back button; without a page manager it does nothing.
	 */
	public void back() {
		Log.info("back");
		if (manager != null) {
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
		// Hides any loading overlay still showing from a pending request so it does not outlast
		// this page.
		InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// Releases the pager adapter and empties both shared lists and every group's child list on
		// destroy.
		if (courseCategoryGroupAdapter != null) {
			courseCategoryGroupAdapter.destroy();
		}
		courseHourData.clear();
		for (int i = 0; i < courseCategoryGroupData.size(); i++) {
			courseCategoryGroupData.get(i).courseCategoryChildData.clear();
		}
		courseCategoryGroupData.clear();
		super.onDestroy();
	}
	
	/**
	 * Keeps the page dots, the selected group and the grid in step with the category pager.
	 */
	private class MyViewPagerChangeListener implements CopyViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
			Log.info("MyViewPagerChangeListener onPageScrollStateChanged arg0=" + arg0);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Log.info("MyViewPagerChangeListener onPageScrolled arg0=" + arg0 + "; arg1=" + arg1+ "; arg2=" + arg2);
		}
		@Override
		public void onPageSelected(int arg0) {
			Log.info("MyViewPagerChangeListener onPageSelected position=" + arg0);
			// The old dot is reset before selectGroupIndex changes, because
			// setCourseCategoryDotSrc takes the index it is given.
			setCourseCategoryDotSrc(selectGroupIndex, false);
			selectGroupIndex = arg0;
			setCourseCategoryDotSrc(selectGroupIndex, true);
			// Guards against a page index outside the current groups before the adapter is told
			// which group is current.
			if (courseCategoryGroupData.size() > 0 && selectGroupIndex >= 0 && selectGroupIndex < courseCategoryGroupData.size()) {
				courseCategoryGroupAdapter.setCurrGroupIndex(selectGroupIndex);
				CourseCategoryGroupData tmpGroupData = courseCategoryGroupData.get(selectGroupIndex);
				if (tmpGroupData != null && tmpGroupData.courseCategoryChildData.size() > 0) {
					// Each group remembers its own selectChildIndex, so returning to a page
					// restores that page's category and reloads its lesson hours.
					AquaCourseCategory tmpCategory = tmpGroupData.courseCategoryChildData.get(tmpGroupData.selectChildIndex);
					if (tmpCategory != null) {
						setTopCategroyDataByIndex(tmpGroupData.selectChildIndex);
						getCourseHourList(tmpCategory.title);
					}
				}
			}
		}
	}
}
