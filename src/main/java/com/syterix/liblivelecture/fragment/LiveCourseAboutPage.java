/*
 * Shows one live course in three tabs: an HTML introduction in a WebView, a paged grid of course
 * categories above a sortable list of course hours, and a forum list of subjects. It also offers
 * favorite, sign-up or join, and voice-test actions. onCreateView reads the course and the saved
 * view state from the current page's JSON parameters, init builds the views, and setSelectTab
 * drives loading through getDetail and getTopic. Most data arrives through Handler callbacks that
 * hide the loading spinner, fill the shared lists and notify their adapters. Before opening
 * another page, saveParamToPageManager writes the tab, category, sort and scroll position back
 * into the page parameters so the next onCreateView restores them once.
 */
package com.syterix.liblivelecture.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.adapter.CourseCategoryGroupAdapter;
import com.syterix.liblivelecture.adapter.CourseHourListAdapter;
import com.syterix.liblivelecture.adapter.Specific_Forum_List_Adapter;
import com.syterix.liblivelecture.data.CourseCategoryGroupData;
import com.syterix.libtopic.CommonTopic;
import com.syterix.mycontrol.viewpager.CopyViewPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.AquaCourseCategory;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mydatatopicwork.Subject;
import com.syterix.mydatatopicwork.Topic;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibaquapaas.transaction.Offering;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibbase.webview.MyWebChromeClient;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveCourseAboutPage extends MyFragment {
	private static Logger Log = Logger.getLogger(LiveCourseAboutPage.class);

	/**
	 * Keys for the page parameter JSONObject. The first six are read on every onCreateView. The
	 * view-state keys from PARAM_SELECT_GROUP_INDEX onward are removed once read, so a restored
	 * position applies only to the first build after returning.
	 */
	public static final String PARAM_UNION_GLOBAL_DATA = "param_union_global_data";
	public static final String PARAM_LIVE_COURSE = "param_live_course";
	public static final String PARAM_IS_GOTO_HOME = "param_is_goto_home";
	public static final String PARAM_FOCUS_TAB_INDEX = "param_focus_tab_index";
	public static final String PARAM_IS_OWN = "param_is_own";
	public static final String PARAM_BAO_MING_BTN_TXT_IS_JIA_RU_KE_CHENG = "param_bao_ming_btn_txt_is_jia_ru_ke_cheng";
	public static final String PARAM_SELECT_GROUP_INDEX = "param_select_group_index";
	public static final String PARAM_SELECT_CHILD_INDEX = "param_select_child_index";
	public static final String PARAM_COURSE_HOUR_LIST_SORT = "param_course_hour_list_sort";
	public static final String PARAM_COURSE_HOUR_LIST_POSITION = "param_course_hour_list_position";
	public static final String PARAM_COURSE_HOUR_LIST_Y = "param_course_hour_list_y";
	public static final String PARAM_IS_UPDATE_DETAIL_DATA = "param_is_update_detail_data";

	UnionGlobalData unionGlobalData = null;
	ClassUser pasSUser = null;
	LiveCourse liveCourse = null;
	/**
	 * When true, back() jumps to the home page through CommonLibInteractiveWatch instead of
	 * popping this page.
	 */
	boolean isGotoHome = false;
	int focusTabIndex = 1;// 0.介绍 1.内容 2.论坛
	/**
	 * Whether the user owns the course. It chooses between the forum tab and the sign-up button,
	 * lets any started course hour open, and becomes true after a confirmed free join in
	 * checkOrderHasBeenPaidHandler.
	 */
	boolean isOwn = false;
	/**
	 * Selects the join flow over the sign-up flow. It changes the button background and the dialog
	 * text, and checkIsOwnHandler tries a zero-price offering before opening the purchase page.
	 */
	boolean isJiaRuKeCheng = false;

	private Context mContext = null;
	private SingleActivityPageManager manager = null;

	private ImageView shouChangBt_iv = null;

	private ImageView tabJianShao_iv = null;
	private ImageView tabNeiRong_iv = null;
	private RelativeLayout tab2_rl = null;
	private ImageView tabZhuCe_iv = null;
	private ImageView tabLunTan_iv = null;
	private ImageView tabLunTanRedPoint_iv = null;
	private RelativeLayout tab3_rl = null;

	private FrameLayout jianShaoRoot_fl = null;
	private WebView jianShao_wb = null;

	private LinearLayout neiRongRoot_ll = null;
	private LinearLayout courseCategoryRoot_ll = null;
	private LinearLayout courseCategoryTitleRoot_ll = null;
	private CopyViewPager courseCategory_mvp = null;
	private CourseCategoryGroupAdapter courseCategoryGroupAdapter = null;
	/**
	 * Pages of the category grid, each holding up to eight categories. setCourseCategoryData
	 * rebuilds it, and it is shared with courseCategoryGroupAdapter.
	 */
	private ArrayList<CourseCategoryGroupData> courseCategoryGroupData = new ArrayList<CourseCategoryGroupData>();
	/**
	 * Index of the shown category page. It is seeded from the parameters, reset to 0 when out of
	 * range for the built pages, and updated by MyViewPagerChangeListener.
	 */
	private int selectGroupIndex = 0;
	/**
	 * Child index restored from the parameters. It is applied to the selected page only when it is
	 * in range for that page.
	 */
	private int paramChildIndex = 0;

	private LinearLayout courseCategoryDotRoot_ll = null;

	private ImageView courseCategoryTitleSort_iv = null;
	private ImageView courseCategoryTitleIcon_iv = null;
	private TextView courseCategoryTitleTxt_tv = null;
	private LinearLayout medal_ll = null;
	private TextView medal_tv = null;
	private PullToRefreshListView courseHourList_prlv = null;
	private ListView listView = null;
	private View categoryHeadView = null;
	private View titleHeadView = null;
	private CourseHourListAdapter courseHourListAdapter = null;
	/**
	 * Hours of the selected category as shown by courseHourListAdapter. setCourseHourData refills
	 * it and it is sorted in place.
	 */
	private ArrayList<CourseHour> courseHourData = new ArrayList<CourseHour>();
	/**
	 * Unfiltered hour list, used only to compute the medal percentage in changeMedalStatusHandler.
	 */
	private ArrayList<CourseHour> allCourseHourData = new ArrayList<CourseHour>();

	private enum CourseHourSort {
		des, asc
	}

	/**
	 * Set once setCourseCategoryData has run. While it is true getDetail does nothing, so the grid
	 * is built once per page unless a confirmed join clears it.
	 */
	private boolean isGetDetail = false;
	/**
	 * When false and the course already holds categories, getDetail reuses them instead of
	 * requesting the detail again. Only the medal-wall path saves it as false.
	 */
	boolean isUpdateDetailData = true;
	private CourseHourSort currentSort = CourseHourSort.asc;
	/**
	 * A sort restored from the parameters. The first setCourseHourData call consumes it, and later
	 * loads start from ascending.
	 */
	private CourseHourSort paramSort = null;
	/**
	 * Saved first visible row and its top offset. A position of -1 means nothing to restore, and
	 * both values are reset after one restore.
	 */
	private int courseHourListPosition = -1;
	private int courseHourListY = 0;

	private LinearLayout lunTanRoot_ll = null;
	private PullToRefreshListView lunTanList_prlv = null;
	private Specific_Forum_List_Adapter subjectAdapter = null;
	private Topic topic = null;
	private ArrayList<Subject> subjectData = new ArrayList<Subject>();
	private boolean isGreenSkin = false;

	private AppUser iecsAppUser = null;
	private boolean isZhiShiKe = false;

	/**
	 * Reads the parameters, builds the views and selects the start tab. If the global data or
	 * course is missing, or the tab index is not 0 to 2, it backs out of the page but still
	 * returns the inflated root.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = container.getContext();
		new DisplayUtil(mContext, 720, 1231);
		// Forces portrait orientation while this page is built.
		if (InitLibLiveLecture.mainInterface != null
			&& InitLibLiveLecture.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			InitLibLiveLecture.mainInterface.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibLiveLecture.activityName);
		if (manager != null) {
			SingleActivityPage currentPage = manager.getCurrentPageLink();
			if (currentPage != null) {
				JSONObject parameter = currentPage.getPageParameter();
				if (parameter != null) {
					try {
						// A key is read only when present and non-null, so absent keys keep the
						// field defaults above. Any exception is logged and leaves the later keys
						// unread.
						if (parameter.has(PARAM_UNION_GLOBAL_DATA) && !parameter.isNull(PARAM_UNION_GLOBAL_DATA)) {
							unionGlobalData = (UnionGlobalData) parameter.get(PARAM_UNION_GLOBAL_DATA);
						}
						if (parameter.has(PARAM_LIVE_COURSE) && !parameter.isNull(PARAM_LIVE_COURSE)) {
							liveCourse = (LiveCourse) parameter.get(PARAM_LIVE_COURSE);
						}
						if (parameter.has(PARAM_IS_GOTO_HOME) && !parameter.isNull(PARAM_IS_GOTO_HOME)) {
							isGotoHome = parameter.getBoolean(PARAM_IS_GOTO_HOME);
						}
						if (parameter.has(PARAM_FOCUS_TAB_INDEX) && !parameter.isNull(PARAM_FOCUS_TAB_INDEX)) {
							focusTabIndex = parameter.getInt(PARAM_FOCUS_TAB_INDEX);
						}
						if (parameter.has(PARAM_IS_OWN) && !parameter.isNull(PARAM_IS_OWN)) {
							isOwn = parameter.getBoolean(PARAM_IS_OWN);
						}
						if (parameter.has(PARAM_BAO_MING_BTN_TXT_IS_JIA_RU_KE_CHENG)
							&& !parameter.isNull(PARAM_BAO_MING_BTN_TXT_IS_JIA_RU_KE_CHENG)) {
							isJiaRuKeCheng = parameter.getBoolean(PARAM_BAO_MING_BTN_TXT_IS_JIA_RU_KE_CHENG);
						}
						// The view-state keys are removed after reading and negative indices are
						// clamped to 0. A group index past the end is corrected later in
						// setCourseCategoryData, once the page count is known.
						if (parameter.has(PARAM_SELECT_GROUP_INDEX) && !parameter.isNull(PARAM_SELECT_GROUP_INDEX)) {
							selectGroupIndex = parameter.getInt(PARAM_SELECT_GROUP_INDEX);
							parameter.remove(PARAM_SELECT_GROUP_INDEX);
							if (selectGroupIndex < 0)
								selectGroupIndex = 0;
						}
						if (parameter.has(PARAM_SELECT_CHILD_INDEX) && !parameter.isNull(PARAM_SELECT_CHILD_INDEX)) {
							paramChildIndex = parameter.getInt(PARAM_SELECT_CHILD_INDEX);
							parameter.remove(PARAM_SELECT_CHILD_INDEX);
							if (paramChildIndex < 0)
								paramChildIndex = 0;
						}
						if (parameter.has(PARAM_COURSE_HOUR_LIST_SORT) && !parameter.isNull(PARAM_COURSE_HOUR_LIST_SORT)) {
							// saveParamToPageManager stores the sort as the enum value itself, so
							// it is cast straight back here.
							paramSort = (CourseHourSort) parameter.get(PARAM_COURSE_HOUR_LIST_SORT);
							parameter.remove(PARAM_COURSE_HOUR_LIST_SORT);
						}
						if (parameter.has(PARAM_COURSE_HOUR_LIST_POSITION) && !parameter.isNull(PARAM_COURSE_HOUR_LIST_POSITION)) {
							courseHourListPosition = parameter.getInt(PARAM_COURSE_HOUR_LIST_POSITION);
							parameter.remove(PARAM_COURSE_HOUR_LIST_POSITION);
						}
						if (parameter.has(PARAM_COURSE_HOUR_LIST_Y) && !parameter.isNull(PARAM_COURSE_HOUR_LIST_Y)) {
							courseHourListY = parameter.getInt(PARAM_COURSE_HOUR_LIST_Y);
							parameter.remove(PARAM_COURSE_HOUR_LIST_Y);
						}
						if (parameter.has(PARAM_IS_UPDATE_DETAIL_DATA) && !parameter.isNull(PARAM_IS_UPDATE_DETAIL_DATA)) {
							isUpdateDetailData = parameter.getBoolean(PARAM_IS_UPDATE_DETAIL_DATA);
							parameter.remove(PARAM_IS_UPDATE_DETAIL_DATA);
						}
					}
					catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		View root = inflater.inflate(R.layout.mll_live_course_about_page, container, false);
		// init and the tab selection run only when both the global data and the course exist.
		// Without them no listeners are ever attached.
		if (unionGlobalData != null && liveCourse != null) {
			isGreenSkin = isGreenSkin();
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			pasSUser = unionGlobalData.getPasSUser();
			this.init(root);
			if (focusTabIndex == 0 || focusTabIndex == 1 || focusTabIndex == 2) {
				setSelectTab(focusTabIndex);
				// A non-empty favoriteID shows the course as already favorited.
				if (!TextUtils.isEmpty(liveCourse.favoriteID)) {
					shouChangBt_iv.setImageResource(R.drawable.mll_lcap_yi_shou_chang);
				}
				else {
					shouChangBt_iv.setImageResource(R.drawable.mll_lcap_shou_chang);
				}
			}
			else {
				manager.back();
			}
		}
		else {
			if (manager != null) {
				manager.back();
			}
		}
		return root;
	}

	/**
	 * Finds, sizes and wires every view of the three tabs. It runs once from onCreateView and
	 * dereferences liveCourse, which the caller has already checked.
	 */
	private void init(View root) {
		ViewUtils.setViewLayoutParams((RelativeLayout) root.findViewById(R.id.mll_lcap_titleRoot_rl), -1, 70);
		ImageView back_iv = (ImageView) root.findViewById(R.id.mll_lcap_back_iv);
		ViewUtils.setViewLayoutParams(back_iv, 89, 70);
		back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		RelativeLayout shouChangBt_rl = (RelativeLayout) root.findViewById(R.id.mll_lcap_shouChangBt_rl);
		ViewUtils.setViewLayoutParams(shouChangBt_rl, 89, 70);
		// Toggles the favorite. The spinner stays up until deleteFavoriteHandler or
		// addFavoriteHandler hides it and swaps the icon.
		shouChangBt_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (liveCourse != null) {
					InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
					if (!TextUtils.isEmpty(liveCourse.favoriteID)) {
						liveCourse.deleteFavorite(deleteFavoriteHandler);
					}
					else {
						liveCourse.addFavorite(addFavoriteHandler);
					}
				}
			}
		});
		shouChangBt_iv = (ImageView) root.findViewById(R.id.mll_lcap_shouChangBt_iv);
		ViewUtils.setViewLayoutParams(shouChangBt_iv, 43, 39);

		TextView title_tv = (TextView) root.findViewById(R.id.mll_lcap_title_tv);
		title_tv.setTextSize(DisplayUtil.px2sp(30));
		if (liveCourse != null) {
			title_tv.setText(liveCourse.coursename);
		}
		ViewUtils.setViewLayoutParams((LinearLayout) root.findViewById(R.id.mll_lcap_tabRoot_ll), -1, 110);
		tabJianShao_iv = (ImageView) root.findViewById(R.id.mll_lcap_tabJianShao_iv);
		ViewUtils.setViewLayoutParams(tabJianShao_iv, 91, 78);
		// Each tab icon ignores clicks on the tab already shown, so a repeat tap reloads nothing.
		tabJianShao_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (focusTabIndex != 0)
					setSelectTab(0);
			}
		});
		tabNeiRong_iv = (ImageView) root.findViewById(R.id.mll_lcap_tabNeiRong_iv);
		ViewUtils.setViewLayoutParams(tabNeiRong_iv, 91, 78);
		tabNeiRong_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (focusTabIndex != 1)
					setSelectTab(1);
			}
		});
		tabLunTan_iv = (ImageView) root.findViewById(R.id.mll_lcap_tabLunTan_iv);
		ViewUtils.setViewLayoutParams(tabLunTan_iv, 91, 78);
		tabLunTan_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (focusTabIndex != 2)
					setSelectTab(2);
			}
		});
		tabLunTanRedPoint_iv = (ImageView) root.findViewById(R.id.mll_lcap_tabLunTanRedPoint_iv);
		ViewUtils.setViewLayoutParams(tabLunTanRedPoint_iv, 22, 22, new float[] { 0, 10 });
		tabZhuCe_iv = (ImageView) root.findViewById(R.id.mll_lcap_tabZhuCe_iv);
		ViewUtils.setViewLayoutParams(tabZhuCe_iv, 91, 77);
		// The background of the sign-up button depends on the join flow. Owners are given the
		// forum tab instead (see tab2_rl below).
		if (!isOwn) {
			if (isJiaRuKeCheng) {
				tabZhuCe_iv.setBackgroundResource(R.drawable.mll_lcap_jia_ru_bg);
			}
			else {
				tabZhuCe_iv.setBackgroundResource(R.drawable.mll_lcap_zhu_ce_bg);
			}
		}
		tabZhuCe_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkIsOwn returning true means ownership is already known. Otherwise the answer
				// arrives in checkIsOwnHandler, so the spinner is shown until then.
				if (liveCourse != null && liveCourse.checkIsAllowOrder()) {
					if (liveCourse.checkIsOwn(checkIsOwnHandler)) {
						MyToast.show("您已购买", Toast.LENGTH_LONG);
						back();
					}
					else {
						InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
					}
				}
				else {
					// When ordering is not allowed, a tips dialog explains why, naming the user's
					// grade when ClassUser supplies one.
					boolean haveCategory = liveCourse != null && liveCourse.category != null && liveCourse.category.length > 0;
					String tips = "对不起, 本课程不开放给你所在年级学生报名";
					if (pasSUser != null && !TextUtils.isEmpty(pasSUser.classUserGrade)) {
						tips = "对不起, 本课程不开放给" + pasSUser.classUserGrade + "学生报名";
					}
					new TipsDialog(mContext, true, "close_icon_location_top", tips, null, "确 定", haveCategory, null, true).show();
				}
			}
		});
		tab2_rl = (RelativeLayout) root.findViewById(R.id.mll_lcap_tab2_rl);
		// Owners see the forum tab with no background. Others see the sign-up button on a
		// solid-color background.
		if (isOwn) {
			tabLunTan_iv.setVisibility(View.VISIBLE);
			tab2_rl.setBackgroundResource(0);
		}
		else {
			tabZhuCe_iv.setVisibility(View.VISIBLE);
			tab2_rl.setBackgroundColor(0xff10d19a);
		}
		tab3_rl = (RelativeLayout) root.findViewById(R.id.mll_lcap_tab3_rl);
		tab3_rl.setPadding(0, 0, (int) DisplayUtil.widthpx2px(15), 0);
		ImageView tabVoiceTest_iv = (ImageView) root.findViewById(R.id.mll_lcap_tabVoiceTest_iv);
		ViewUtils.setViewLayoutParams(tabVoiceTest_iv, 134, 72);
		// Opening the voice test list first saves the view state with isUpdateDetailData true, so
		// the detail is requested again on return.
		tab3_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveParamToPageManager(true);
				CommonLibLiveLecture.openVoiceTestHListPage(unionGlobalData, liveCourse);
			}
		});

		jianShaoRoot_fl = (FrameLayout) root.findViewById(R.id.mll_lcap_jianShaoRoot_fl);
		jianShao_wb = (WebView) root.findViewById(R.id.mll_lcap_jianShao_wb);
		ProgressBar jianShao_pb = (ProgressBar) root.findViewById(R.id.mll_lcap_jianShao_pb);
		// The introduction is fetched without the WebView cache and drawn on a transparent
		// background. It never takes focus.
		jianShao_wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		jianShao_wb.setBackgroundColor(0);
		jianShao_wb.getBackground().setAlpha(0);
		jianShao_wb.setFocusable(false);
		jianShao_wb.setFocusableInTouchMode(false);
		jianShao_wb.clearFocus();

		MyWebChromeClient webChromeClient = new MyWebChromeClient(InitLibLiveLecture.mActivity, jianShao_pb);
		// MyWebChromeClient drives the progress bar. When the bar hides, the callback reapplies
		// transparency to the WebView background.
		webChromeClient.setCallBackListener(new MyWebChromeClient.CallBackListener() {
			@Override
			public void progressBarHide() {
				jianShao_wb.setBackgroundColor(0);
				jianShao_wb.getBackground().setAlpha(0);
			}
		});
		jianShao_wb.setWebChromeClient(webChromeClient);

		neiRongRoot_ll = (LinearLayout) root.findViewById(R.id.mll_lcap_neiRongRoot_ll);

		// The category grid and the title bar are inflated as list headers so they scroll together
		// with the course hours.
		categoryHeadView = LayoutInflater.from(mContext).inflate(R.layout.mll_lcap_chli_head, null);
		courseCategoryRoot_ll = (LinearLayout) categoryHeadView.findViewById(R.id.mll_lcap_courseCategoryRoot_ll);
		courseCategory_mvp = (CopyViewPager) categoryHeadView.findViewById(R.id.mll_lcap_courseCategory_mvp);
		courseCategory_mvp.setMinPageOffset(0.2f);
		ViewUtils.setViewLayoutParams(courseCategory_mvp, -1, 368);
		// Clicking a category in the grid sets the title and loads that category's hours.
		courseCategoryGroupAdapter = new CourseCategoryGroupAdapter(mContext, courseCategoryGroupData, new CourseCategoryGroupAdapter.MyCallBackListener() {
			@Override
			public void onChirdClick(AquaCourseCategory courseCategory) {
				if (courseCategory != null) {
					courseCategoryTitleTxt_tv.setText(courseCategory.title);
					getCourseHourList(courseCategory.title);
				}
			}
		}, iecsAppUser);
		courseCategory_mvp.setAdapter(courseCategoryGroupAdapter);
		courseCategory_mvp.addOnPageChangeListener(new MyViewPagerChangeListener());
		courseCategoryDotRoot_ll = (LinearLayout) categoryHeadView.findViewById(R.id.mll_lcap_courseCategoryDotRoot_ll);
		ViewUtils.setViewLayoutParams(courseCategoryDotRoot_ll, -1, 40);
		ViewUtils.setViewLayoutParams(categoryHeadView.findViewById(R.id.mll_lcap_courseCategorySpaceLine1_v), -1, 21);

		titleHeadView = LayoutInflater.from(mContext).inflate(R.layout.mll_lcap_chli_category_head, null);
		courseCategoryTitleRoot_ll = (LinearLayout) titleHeadView.findViewById(R.id.mll_lcap_courseCategoryTitleRoot_ll);
		RelativeLayout courseCategoryTitleRoot_rl = (RelativeLayout) titleHeadView.findViewById(R.id.mll_lcap_courseCategoryTitleRoot_rl);
		ViewUtils.setViewLayoutParams(courseCategoryTitleRoot_rl, -1, 84);
		courseCategoryTitleRoot_rl.setPadding((int) DisplayUtil.widthpx2px(35), 0, 0, 0);
		courseCategoryTitleIcon_iv = (ImageView) titleHeadView.findViewById(R.id.mll_lcap_courseCategoryTitleIcon_iv);
		ViewUtils.setViewLayoutParams(courseCategoryTitleIcon_iv, 9, 31);
		courseCategoryTitleSort_iv = (ImageView) titleHeadView.findViewById(R.id.mll_lcap_courseCategoryTitleSort_iv);
		ViewUtils.setViewLayoutParams(courseCategoryTitleSort_iv, 71, 84);
		// Toggles the hour order between ascending and descending beginTime.
		courseCategoryTitleSort_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentSort == CourseHourSort.asc) {
					setCourseHourDataSort(CourseHourSort.des);
				}
				else {
					setCourseHourDataSort(CourseHourSort.asc);
				}
			}
		});
		courseCategoryTitleTxt_tv = (TextView) titleHeadView.findViewById(R.id.mll_lcap_courseCategoryTitleTxt_tv);
		courseCategoryTitleTxt_tv.setPadding((int) DisplayUtil.widthpx2px(17), 0, 3, 0);
		courseCategoryTitleTxt_tv.setTextSize(DisplayUtil.px2sp(32));
		medal_ll = (LinearLayout) titleHeadView.findViewById(R.id.mll_lcap_medal_ll);
		medal_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.info("勋章 medal_ll onClick");
				if (liveCourse != null) {
					// Saves the state with isUpdateDetailData false. On return, getDetail rebuilds
					// the grid from the categories liveCourse already holds.
					saveParamToPageManager(false);
					CommonLibLiveLecture.openMedalWallPage(unionGlobalData, liveCourse);
				}
			}
		});
		ImageView medal_iv = (ImageView) titleHeadView.findViewById(R.id.mll_lcap_medal_iv);
		ViewUtils.setViewLayoutParams(medal_iv, 249, 52);
		medal_tv = (TextView) titleHeadView.findViewById(R.id.mll_lcap_medal_tv);
		ViewUtils.setViewLayoutParams(medal_tv, -1, -1, new float[] { 11, 0, 13 });
		medal_tv.setTextSize(DisplayUtil.px2sp(38));
		medal_tv.getPaint().setFakeBoldText(true);
		ViewUtils.setViewLayoutParams(titleHeadView.findViewById(R.id.mll_lcap_courseCategorySpaceLine2_v), -1, 1);

		courseHourList_prlv = (PullToRefreshListView) root.findViewById(R.id.mll_lcap_courseHourList_prlv);
		// Pull-to-refresh is disabled. The onRefreshComplete calls elsewhere only reset its state.
		courseHourList_prlv.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = courseHourList_prlv.getRefreshableView();
		// Headers are added non-selectable with null data. A click on a header yields a null item,
		// which the item listener below ignores.
		listView.addHeaderView(categoryHeadView, null, false);
		listView.addHeaderView(titleHeadView, null, false);
		// The adapter shares courseHourData, so later changes need only notifyDataSetChanged.
		courseHourListAdapter = new CourseHourListAdapter(mContext, courseHourData, iecsAppUser, liveCourse.category);
		courseHourListAdapter.setLiveCourseIsOwn(isOwn);
		courseHourList_prlv.setAdapter(courseHourListAdapter);
		courseHourList_prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent != null) {
					CourseHour hour = (CourseHour) parent.getItemAtPosition(position);
					// An hour opens only once the clock from TimeUtil has reached its bTime. With
					// bshowCategoryOnebyOne 0, any started hour qualifies. With 1, only an
					// unlocked hour qualifies, or any hour for a teacher. Other values open
					// nothing.
					if (hour != null && TimeUtil.wfesTifCurrentTimeMillis() >= hour.bTime) {
						if (liveCourse.bshowCategoryOnebyOne == 0
							|| (liveCourse.bshowCategoryOnebyOne == 1 && (!hour.lock || (iecsAppUser != null && iecsAppUser.checkIsTeacher())))) {
							// In the join flow a non-owner always gets the join dialog. Otherwise
							// owners, and hours whose bontrial is "1", open the detail page, and
							// every other case gets the sign-up dialog.
							if (isJiaRuKeCheng && !isOwn) {
								showCheckIsOwnDlg(hour);
							}
							else if (isOwn || (!TextUtils.isEmpty(hour.bontrial) && hour.bontrial.compareTo("1") == 0)) {
								saveParamToPageManager(true);
								CommonLibInteractiveWatch.openCourseHourDetailPage(unionGlobalData, "player_window_size_small", hour, liveCourse, null, null, false);
							}
							else {
								showCheckIsOwnDlg(hour);
							}
						}
					}
				}
			}
		});

		lunTanRoot_ll = (LinearLayout) root.findViewById(R.id.mll_lcap_lunTanRoot_ll);
		lunTanRoot_ll.setPadding((int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(12), (int) DisplayUtil.widthpx2px(10), 0);
		final RelativeLayout lunTanAddthemeRoot_rl = (RelativeLayout) root.findViewById(R.id.mll_lcap_lunTanAddthemeRoot_rl);
		ViewUtils.setViewLayoutParams(lunTanAddthemeRoot_rl, -1, 80);
		lunTanAddthemeRoot_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.info("lunTanAddthemeRoot_rl click");
				if (topic != null) {
					saveParamToPageManager(true);
					CommonTopic.openTopicCreatePage(unionGlobalData, topic, null, isGreenSkin);
				}
				else {
					MyToast.show("不能添加主题", Toast.LENGTH_SHORT);
				}
			}
		});
		// Only teachers see the add-theme row. Its click opens topic creation when a topic is
		// loaded, and shows a toast otherwise.
		if (iecsAppUser != null && iecsAppUser.checkIsTeacher()) {
			lunTanAddthemeRoot_rl.setVisibility(View.VISIBLE);
		}
		else {
			lunTanAddthemeRoot_rl.setVisibility(View.GONE);
		}
		ImageView lunTanAddthemeIcon_iv = (ImageView) root.findViewById(R.id.mll_lcap_lunTanAddthemeIcon_iv);
		ViewUtils.setViewLayoutParams(lunTanAddthemeIcon_iv, 34, 35);
		TextView lunTanAddthemeTxt_tv = (TextView) root.findViewById(R.id.mll_lcap_lunTanAddthemeTxt_tv);
		lunTanAddthemeTxt_tv.setTextSize(DisplayUtil.px2sp(31));
		ViewUtils.setViewLayoutParams(lunTanAddthemeTxt_tv, -1, -1, new float[] { 25 });
		lunTanList_prlv = (PullToRefreshListView) root.findViewById(R.id.mll_lcap_lunTanList_prlv);
		subjectAdapter = new Specific_Forum_List_Adapter(mContext, subjectData, isGreenSkin);
		lunTanList_prlv.setAdapter(subjectAdapter);
		// Opens the discussion page for the clicked subject, saving state so the detail is
		// refreshed on return.
		lunTanList_prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent != null) {
					Subject subject = (Subject) parent.getItemAtPosition(position);
					if (subject != null) {
						saveParamToPageManager(true);
						CommonTopic.openCourseDiscussionAreapage(unionGlobalData, null, subject, isGreenSkin);
					}
				}
			}
		});
	}

	/**
	 * Asks a non-owner to sign up or join before watching an hour. The second button runs the same
	 * ownership check as the sign-up tab button. The close-icon and cancel callbacks are empty.
	 */
	private void showCheckIsOwnDlg(CourseHour hour) {
		Log.info("showCheckIsOwnDlg");
		if (hour != null) {
			boolean haveCategory = liveCourse != null && liveCourse.category != null && liveCourse.category.length > 0;
			String tips = "如果您想观看\n";
			tips += "\"" + hour.courseHourName + "\"\n";
			tips += "请先报名。";
			String btn2Txt = "点击报名";
			if (isJiaRuKeCheng) {
				tips = "如果您想观看\n";
				tips += "\"" + hour.courseHourName + "\"\n";
				tips += "请先加入课程。";
				btn2Txt = "加入课程";
			}
			new TipsDialog(mContext, true, "close_icon_location_top", tips, "取 消", btn2Txt, haveCategory, new TipsDialog.OnClickListener() {
				@Override
				public void closeIconClick() {

				}

				@Override
				public void button2Click() {
					if (liveCourse.checkIsOwn(checkIsOwnHandler)) {
						MyToast.show("您已购买", Toast.LENGTH_LONG);
						back();
					}
					else {
						InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
					}
				}

				@Override
				public void button1Click() {

				}
			}, false).show();
		}
	}

	/**
	 * Switches tabs by first resetting the icon of the tab in focusTabIndex, then focusing
	 * tabIndex. On the first call both are the same tab, so the unfocused icon is set and at once
	 * replaced. Every tab calls both getDetail and getTopic, so the grid and the forum load
	 * whichever tab is opened first.
	 */
	private void setSelectTab(int tabIndex) {
		Log.info("setTab tabIndex=" + tabIndex);
		switch (focusTabIndex) {
			case 0:
				tabJianShao_iv.setImageResource(R.drawable.mll_lcap_jie_shao_bg_n);
				break;
			case 1:
				tabNeiRong_iv.setImageResource(R.drawable.mll_lcap_nei_rong_bg_n);
				break;
			case 2:
				tabLunTan_iv.setImageResource(R.drawable.mll_lcap_lun_tan_bg_n);
				break;
		}
		focusTabIndex = tabIndex;
		switch (tabIndex) {
			case 0:
				tabJianShao_iv.setImageResource(R.drawable.mll_lcap_jie_shao_bg_f);
				jianShaoRoot_fl.setVisibility(View.VISIBLE);
				neiRongRoot_ll.setVisibility(View.INVISIBLE);
				lunTanRoot_ll.setVisibility(View.INVISIBLE);
				// The introduction URL is loaded again each time tab 0 is chosen.
				if (liveCourse != null)
					jianShao_wb.loadUrl(liveCourse.getDetailMobileHTMLURL());
				getDetail();
				getTopic();
				break;
			case 1:
				tabNeiRong_iv.setImageResource(R.drawable.mll_lcap_nei_rong_bg_f);
				jianShaoRoot_fl.setVisibility(View.INVISIBLE);
				neiRongRoot_ll.setVisibility(View.VISIBLE);
				lunTanRoot_ll.setVisibility(View.INVISIBLE);
				getDetail();
				getTopic();
				break;
			case 2:
				tabLunTan_iv.setImageResource(R.drawable.mll_lcap_lun_tan_bg_f);
				jianShaoRoot_fl.setVisibility(View.INVISIBLE);
				neiRongRoot_ll.setVisibility(View.INVISIBLE);
				lunTanRoot_ll.setVisibility(View.VISIBLE);
				getTopic();
				getDetail();
				break;
		}
	}

	/**
	 * Builds the grid at most once while isGetDetail is false. It uses the cached categories when
	 * isUpdateDetailData is false. Otherwise it requests the detail, whose handler calls
	 * setCourseCategoryData.
	 */
	private void getDetail() {
		Log.info("getDetail isGetDetail=" + isGetDetail + "; isUpdateDetailData=" + isUpdateDetailData);
		if (liveCourse != null && !isGetDetail) {
			if (!isUpdateDetailData && liveCourse.aquaCourseCategories != null && liveCourse.aquaCourseCategories.size() > 0) {
				setCourseCategoryData();
			}
			else {
				InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
				liveCourse.getDetail(getDetailHandler);
			}
		}
	}

	/**
	 * Rebuilds the category pages from liveCourse and loads the hours of the selected category.
	 * When the course has no categories, it loads the full hour list instead.
	 */
	private void setCourseCategoryData() {
		Log.info("setCourseCategoryData");
		isGetDetail = true;
		// The voice-test entry is shown only to owners of a course with a voiceTestName.
		if (!TextUtils.isEmpty(liveCourse.voiceTestName) && isOwn) {
			tab3_rl.setVisibility(View.VISIBLE);
		}
		else {
			tab3_rl.setVisibility(View.GONE);
		}
		courseHourListAdapter.setbshowCategoryOnebyOne(liveCourse.bshowCategoryOnebyOne);
		// The medal row is shown only for bshowMedal 1. Its percentage is computed from the full
		// hour list.
		if (liveCourse.bshowMedal == 1) {
			medal_ll.setVisibility(View.VISIBLE);
			getMedalPercentage();
		}

		// Each page's child list is cleared before the page list itself, so the rebuilt grid keeps
		// no old entries.
		for (int i = 0; i < courseCategoryGroupData.size(); ++i) {
			courseCategoryGroupData.get(i).courseCategoryChildData.clear();
		}
		courseCategoryGroupData.clear();
		// The pager is 184 high for one row of categories. It becomes 368 when more than four
		// entries need the second row.
		int viewHeight = 184;
		courseCategoryGroupAdapter.setchildViewRoot_ll1Visibility(false);
		if (liveCourse.aquaCourseCategories != null && liveCourse.aquaCourseCategories.size() > 0) {
			ArrayList<AquaCourseCategory> categories = new ArrayList<AquaCourseCategory>();
			categories.addAll(liveCourse.aquaCourseCategories);
			// A synthetic first entry titled "全部课时" stands for all hours. getCourseHourList turns
			// that title into a null filter.
			AquaCourseCategory category = new AquaCourseCategory(null, null);
			category.title = "全部课时";
			category.category_name = "全部课时";
			categories.add(0, category);
			Log.info("categories.size()=" + categories.size());
			if (categories.size() > 4) {
				viewHeight = 368;
				courseCategoryGroupAdapter.setchildViewRoot_ll1Visibility(true);
			}
			// split the categories into pages of 8
			ArrayList<AquaCourseCategory> courseCategoryChildData = new ArrayList<AquaCourseCategory>();
			// Example: 10 categories from the course make 11 entries. Entries i=0..7 fill the
			// first page, added at j==7, and i=8..10 fill a second page, added at the last index.
			// With exactly 8 entries the last one has j==7, so the else-if stops that page from
			// being added twice.
			for (int i = 0; i < categories.size(); ++i) {
				int j = i % 8;
				if (j == 0) {
					courseCategoryChildData = new ArrayList<AquaCourseCategory>();
				}
				courseCategoryChildData.add(categories.get(i));
				if (j == 7) {
					courseCategoryGroupData.add(new CourseCategoryGroupData(courseCategoryChildData, liveCourse.bshowCategoryOnebyOne));
				}
				else if (i == categories.size() - 1) {
					courseCategoryGroupData.add(new CourseCategoryGroupData(courseCategoryChildData, liveCourse.bshowCategoryOnebyOne));
				}
			}
		}
		if (courseCategoryGroupData.size() > 0) {
			ViewUtils.setViewLayoutParams(courseCategory_mvp, -1, viewHeight);
			// A restored group index past the new page count falls back to page 0. The saved
			// scroll position is dropped, because it belonged to another list.
			if (selectGroupIndex < 0 || selectGroupIndex >= courseCategoryGroupData.size()) {
				selectGroupIndex = 0;
				courseHourListPosition = -1;
				courseHourListY = 0;
			}
			CourseCategoryGroupData courseCategoryGroupData = this.courseCategoryGroupData.get(selectGroupIndex);
			// The restored child index is applied only if it fits this page. Otherwise the saved
			// scroll position is dropped as well.
			if (courseCategoryGroupData != null && courseCategoryGroupData.courseCategoryChildData.size() > 0
				&& paramChildIndex >= 0 && paramChildIndex < courseCategoryGroupData.courseCategoryChildData.size()) {
				courseCategoryGroupData.selectChildIndex = paramChildIndex;
			}
			else {
				courseHourListPosition = -1;
				courseHourListY = 0;
			}
			// The adapter and the pager are both set to selectGroupIndex. The dots are then
			// rebuilt, one per page, with the selected one highlighted.
			this.courseCategoryGroupAdapter.setCurrGroupIndex(selectGroupIndex);
			this.courseCategoryGroupAdapter.notifyDataSetChanged();
			this.courseCategory_mvp.setCurrentItem(selectGroupIndex);
			this.courseCategoryDotRoot_ll.removeAllViews();
			for (int i = 0; i < this.courseCategoryGroupData.size(); ++i) {
				ImageView dot = new ImageView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DisplayUtil.widthpx2px(12), (int) DisplayUtil.heightpx2px(12));
				params.leftMargin = (int) DisplayUtil.widthpx2px(8);
				params.rightMargin = (int) DisplayUtil.widthpx2px(8);
				dot.setLayoutParams(params);
				dot.setImageResource(R.drawable.mll_lcap_category_dot_n);
				courseCategoryDotRoot_ll.addView(dot);
			}
			setCourseCategoryDotSrc(selectGroupIndex, true);
			// Here courseCategoryGroupData is the local selected page, which shadows the field.
			String title = courseCategoryGroupData.courseCategoryChildData.get(courseCategoryGroupData.selectChildIndex).title;
			courseCategoryTitleTxt_tv.setText(title);
			courseCategoryRoot_ll.setVisibility(View.VISIBLE);
			getCourseHourList(title);
		}
		else {
			// Without categories, the grid header is removed from the list and the unfiltered hour
			// list is loaded.
			courseCategoryTitleTxt_tv.setText("全部课时");
			courseCategoryRoot_ll.setVisibility(View.GONE);
			listView.removeHeaderView(categoryHeadView);
			getCourseHourList(null);
		}

		courseCategoryTitleRoot_ll.setVisibility(View.VISIBLE);
	}

	/**
	 * Highlights or clears one page dot. An index at or past the dot count is ignored, which
	 * covers calls made before the dots exist.
	 */
	private void setCourseCategoryDotSrc(int selectIndex, boolean isSelect) {
		Log.info("setCourseCategoryDotSrc selectIndex=" + selectIndex);
		if (this.courseCategoryDotRoot_ll != null && this.courseCategoryDotRoot_ll.getChildCount() > 0 && selectIndex < this.courseCategoryDotRoot_ll.getChildCount()) {
			ImageView dot = (ImageView) this.courseCategoryDotRoot_ll.getChildAt(selectIndex);
			if (isSelect) {
				dot.setImageResource(R.drawable.mll_lcap_category_dot_s);
			}
			else {
				dot.setImageResource(R.drawable.mll_lcap_category_dot_n);
			}
		}
	}

	/**
	 * Asks liveCourse for the hours of a category title. A list returned at once is shown
	 * directly. A null result means the list comes later through getCourseHourListHandler, so the
	 * spinner is shown meanwhile.
	 */
	private void getCourseHourList(String title) {
		Log.info("getCourseHourList courseCategory=" + title);
		if (liveCourse != null) {
			if (!TextUtils.isEmpty(title) && title.compareTo("全部课时") == 0)
				title = null;
			ArrayList<CourseHour> data = liveCourse.getCourseHourList(title, getCourseHourListHandler, changeStatusHandler);
			if (data != null) {
				setCourseHourData(data);
				// courseHourData holds its own copy of the elements, so clearing the returned list
				// does not empty the shown list.
				data.clear();
			}
			else {
				InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
			}
		}
	}

	/**
	 * Replaces the shown hours and sorts them. The restored sort is used once, and ascending order
	 * after that. A null or empty list leaves courseHourData empty, which hides the sort icon.
	 */
	private void setCourseHourData(ArrayList<CourseHour> data) {
		Log.info("setCourseHourData data=" + data);
		courseHourData.clear();
		if (data != null && data.size() > 0) {
			courseHourData.addAll(data);
		}
		CourseHourSort sort = CourseHourSort.asc;
		if (paramSort != null) {
			sort = paramSort;
			paramSort = null;
		}
		setCourseHourDataSort(sort);
	}

	/**
	 * Sorts courseHourData in place by beginTime using String.compareTo, negated for descending
	 * order. A null hour or beginTime counts as an empty string, so it comes first in ascending
	 * order and last in descending.
	 */
	private void setCourseHourDataSort(CourseHourSort sort) {
		Log.info("setCourseHourDataSort sort=" + sort);
		currentSort = sort;
		if (courseHourData.size() > 0) {
			courseCategoryTitleSort_iv.setVisibility(View.VISIBLE);
			if (currentSort == CourseHourSort.des) {
				courseCategoryTitleSort_iv.setImageResource(R.drawable.mll_lcap_course_hour_sort_jiang_icon);
				Collections.sort(courseHourData, new Comparator<CourseHour>() {
					@Override
					public int compare(CourseHour c, CourseHour c2) {
						String cBeginTime = "";
						String c2BeginTime = "";
						if (c != null && c.beginTime != null)
							cBeginTime = c.beginTime;
						if (c2 != null && c2.beginTime != null)
							c2BeginTime = c2.beginTime;
						return -cBeginTime.compareTo(c2BeginTime);
					}
				});
			}
			else {
				courseCategoryTitleSort_iv.setImageResource(R.drawable.mll_lcap_course_hour_sort_sheng_icon);
				Collections.sort(courseHourData, new Comparator<CourseHour>() {
					@Override
					public int compare(CourseHour c, CourseHour c2) {
						String cBeginTime = "";
						String c2BeginTime = "";
						if (c != null && c.beginTime != null)
							cBeginTime = c.beginTime;
						if (c2 != null && c2.beginTime != null)
							c2BeginTime = c2.beginTime;
						return cBeginTime.compareTo(c2BeginTime);
					}
				});
			}
		}
		else {
			courseCategoryTitleSort_iv.setVisibility(View.INVISIBLE);
		}
		if (this.courseHourListAdapter != null) {
			this.courseHourListAdapter.notifyDataSetChanged();
			this.courseHourList_prlv.onRefreshComplete();

			// A saved position is restored once, then cleared so later reloads and sort toggles do
			// not jump back.
			if (courseHourData.size() > 0 && courseHourListPosition >= 0 && courseHourListPosition < courseHourData.size()) {
				listView.setSelectionFromTop(courseHourListPosition, courseHourListY);
				courseHourListPosition = -1;
				courseHourListY = 0;
			}
		}
	}

	/**
	 * Loads the unfiltered hour list into allCourseHourData. changeMedalStatusHandler then turns
	 * it into the medal percentage.
	 */
	private void getMedalPercentage() {
		Log.info("getMedalPercentage");
		if (liveCourse != null) {
			ArrayList<CourseHour> data = liveCourse.getCourseHourList(null, getALLCourseHourHandler, changeMedalStatusHandler);
			if (data != null) {
				allCourseHourData.clear();
				allCourseHourData.addAll(data);
				data.clear();
			}
		}
	}

	/**
	 * Scans the course categories in order and stops at the first match. Any of the five live-room
	 * strings returns true. The listening-learning string also returns true and sets isZhiShiKe.
	 */
	private boolean isGreenSkin() {
		boolean ret = false;
		if (liveCourse != null && liveCourse.category != null && liveCourse.category.length > 0) {
			String data[] = liveCourse.category;
			for (int i = 0; i < data.length; ++i) {
				String category = data[i];
				if ((!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom") == 0)
					|| (!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_vip") == 0)
					|| (!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_signup") == 0)
					|| (!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_xiaoban") == 0)
					|| (!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_hexin") == 0)) {
					ret = true;
					break;
				}
				else if (!TextUtils.isEmpty(category) && category.compareTo("outofschool/listening_learning") == 0) {
					isZhiShiKe = true;
					ret = true;
					break;
				}
			}
		}
		Log.info("isGreenSkin ret=" + ret);
		return ret;
	}

	/**
	 * A non-null topic from liveCourse is used at once. A null result means getTopicHandler
	 * receives the topic later. The spinner is shown only while the forum tab is visible.
	 */
	private void getTopic() {
		Log.info("getTopic");
		if (liveCourse != null) {
			topic = liveCourse.getTopic(getTopicHandler);
			if (topic != null) {
				getSubjectList();
			}
			else if (focusTabIndex == 2)
				InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
		}
	}

	/**
	 * Requests the subjects with the "cdmi_mtime" argument, and results go to
	 * getSubjectListHandler. With no topic, the forum tab just hides its list.
	 */
	private void getSubjectList() {
		Log.info("getSubjectList topic=" + topic);
		if (topic != null) {
			if (focusTabIndex == 2)
				InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();

			topic.getSubjectList("cdmi_mtime", getSubjectListHandler);
		}
		else {
			if (focusTabIndex == 2) {
				lunTanList_prlv.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Asks the topic for its new-post flag, and getHasNewHandler updates the red point.
	 */
	private void topicCheckHasNew() {
		Log.info("topicCheckHasNew");
		if (topic != null) {
			topic.getHasNew(getHasNewHandler);
		}
	}

	/**
	 * Writes the view state into the current page's parameter object so onCreateView can restore
	 * it after returning. Every call stores the update flag, the ownership and the tab. Only tab 1
	 * also stores the category page and child, the sort, and the first visible row with its top
	 * offset.
	 */
	private void saveParamToPageManager(boolean isUpdateDetailData) {
		Log.info("saveParamToPageManager _isUpdateDetailData=" + isUpdateDetailData);
		if (manager != null) {
			SingleActivityPage currentPage = manager.getCurrentPageLink();
			if (currentPage != null) {
				JSONObject parameter = currentPage.getPageParameter();
				if (parameter == null) {
					parameter = new JSONObject();
				}
				try {
					parameter.put(PARAM_IS_UPDATE_DETAIL_DATA, isUpdateDetailData);
					parameter.put(PARAM_IS_OWN, isOwn);
					parameter.put(PARAM_FOCUS_TAB_INDEX, focusTabIndex);
					if (focusTabIndex == 1) {
						if (courseCategoryGroupData.size() > 0 && selectGroupIndex >= 0 && selectGroupIndex < courseCategoryGroupData.size()) {
							parameter.put(PARAM_SELECT_GROUP_INDEX, selectGroupIndex);
							CourseCategoryGroupData courseCategoryGroupData = this.courseCategoryGroupData.get(selectGroupIndex);
							if (courseCategoryGroupData != null && courseCategoryGroupData.courseCategoryChildData.size() > 0
								&& courseCategoryGroupData.selectChildIndex >= 0
								&& courseCategoryGroupData.selectChildIndex < courseCategoryGroupData.courseCategoryChildData.size()) {
								parameter.put(PARAM_SELECT_CHILD_INDEX, courseCategoryGroupData.selectChildIndex);
							}
						}
						parameter.put(PARAM_COURSE_HOUR_LIST_SORT, currentSort);
						if (courseHourData.size() > 0) {
							// The position comes from ListView, so it counts the two header views.
							// setSelectionFromTop uses the same numbering when restoring.
							parameter.put(PARAM_COURSE_HOUR_LIST_POSITION, listView.getFirstVisiblePosition());
							View view0 = listView.getChildAt(0);
							parameter.put(PARAM_COURSE_HOUR_LIST_Y, view0 != null ? view0.getTop() : 0);
						}
					}
				}
				catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}

	@Override
	public void backOpen() {
		Log.info("backOpen");
		super.backOpen();
		topicCheckHasNew();
	}

	/**
	 * Goes to the home page when isGotoHome is set, otherwise pops this page.
	 */
	public void back() {
		Log.info("back isGotoHome=" + isGotoHome);
		if (isGotoHome) {
			CommonLibInteractiveWatch.gotoHomePage();
		}
		else if (manager != null) {
			manager.back();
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
		// Hides any spinner left up by a pending request before the page pauses.
		InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.info("onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		if (courseCategoryGroupAdapter != null)
			courseCategoryGroupAdapter.destroy();
		for (int i = 0; i < courseCategoryGroupData.size(); ++i) {
			courseCategoryGroupData.get(i).courseCategoryChildData.clear();
		}
		courseCategoryGroupData.clear();
		courseHourData.clear();
		subjectData.clear();
		allCourseHourData.clear();
		super.onDestroy();
	}

	/**
	 * Receives the result of checkIsOwn. A what of 0 means already owned, so the page is left. A
	 * what of 1 means not owned. Other values only hide the spinner.
	 */
	private MyRunLastHandler checkIsOwnHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("checkIsOwnHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.what == 0) {
				MyToast.show("您已购买", Toast.LENGTH_LONG);
				back();
			}
			else if (msg.what == 1) {
				if (isJiaRuKeCheng) {// 加课
					Offering offering = null;
					// The first offering whose first purchase option has exe_price at or below 0
					// is joined directly. For example, with offerings priced 30 and 0, the second
					// is used. With no such offering, the purchase page opens.
					Offering[] offerings = liveCourse.getOfferings();
					if (offerings != null && offerings.length > 0) {
						for (int i = 0; i < offerings.length; ++i) {
							if (offerings[i] != null && offerings[i].purchase_options != null && offerings[i].purchase_options.length > 0
								&& offerings[i].purchase_options[0] != null && offerings[i].purchase_options[0].exe_price <= 0) {
								offering = offerings[i];
								break;
							}
						}
					}
					if (offering != null) {
						InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
						liveCourse.freePay(offering, offering.coupon_id, freePayhandler);
					}
					else {
						saveParamToPageManager(true);
						CommonLibLiveLecture.openPurchasePayPage(unionGlobalData, liveCourse, null, null);
					}
				}
				else {// 报名
					saveParamToPageManager(true);
					CommonLibLiveLecture.openPurchasePayPage(unionGlobalData, liveCourse, null, null);
				}
			}
			return false;
		}
	});

	/**
	 * A successful free order (what 0) is confirmed with checkOrderHasBeenPaid before the page
	 * treats the course as owned.
	 */
	private Handler freePayhandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("freePayhandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.what == 0) {
				InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
				liveCourse.checkOrderHasBeenPaid(checkOrderHasBeenPaidHandler);
			}
			else {
				MyToast.show("加入课程失败", Toast.LENGTH_LONG);
			}
			return false;
		}
	});

	/**
	 * A confirmed order switches the page to the owner layout. It clears isGetDetail and sets
	 * isUpdateDetailData, so setSelectTab(1) requests the detail again.
	 */
	private Handler checkOrderHasBeenPaidHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("checkOrderHasBeenPaidHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.what == 0) {
				isOwn = true;
				tabLunTan_iv.setVisibility(View.VISIBLE);
				tab2_rl.setBackgroundResource(0);
				tabZhuCe_iv.setVisibility(View.INVISIBLE);
				courseHourListAdapter.setLiveCourseIsOwn(isOwn);
				isGetDetail = false;
				isUpdateDetailData = true;
				setSelectTab(1);
			}
			else {
				MyToast.show("加入课程失败！", Toast.LENGTH_LONG);
			}
			return false;
		}
	});

	/**
	 * A what of 0 means success and only then is the icon swapped. Any other value shows a toast.
	 */
	private Handler deleteFavoriteHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("deleteFavoriteHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.what == 0) {
				shouChangBt_iv.setImageResource(R.drawable.mll_lcap_shou_chang);
			}
			else {
				MyToast.show("取消收藏失败", Toast.LENGTH_SHORT);
			}
			return false;
		}
	});

	private Handler addFavoriteHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("addFavoriteHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.what == 0) {
				shouChangBt_iv.setImageResource(R.drawable.mll_lcap_yi_shou_chang);
			}
			else {
				MyToast.show("收藏失败", Toast.LENGTH_SHORT);
			}
			return false;
		}
	});

	/**
	 * msg.what is not checked, so the grid is always built from whatever liveCourse holds.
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

	/**
	 * Copies msg.obj into a new list before passing it to setCourseHourData, then clears the copy.
	 * A null obj shows an empty list.
	 */
	private Handler getCourseHourListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getCourseHourListHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			ArrayList<CourseHour> data = new ArrayList<CourseHour>();
			if (msg.obj != null) {
				data.addAll((ArrayList<CourseHour>) msg.obj);
			}
			setCourseHourData(data);
			data.clear();
			return false;
		}
	});
	/**
	 * Redraws the hour rows and the category child views when hour states change.
	 */
	private Handler changeStatusHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("changeStatusHandler msg.what=" + msg.what);
			if (courseHourListAdapter != null) {
				courseHourListAdapter.notifyDataSetChanged();
				courseHourList_prlv.onRefreshComplete();
				courseCategoryGroupAdapter.changeChildViewStatus(-1);
			}
			return false;
		}
	});
	/**
	 * Stores the full hour list for the medal percentage.
	 */
	private Handler getALLCourseHourHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getALLCourseHourHandler msg.what=" + msg.what);
			allCourseHourData.clear();
			if (msg.obj != null)
				allCourseHourData.addAll((ArrayList<CourseHour>) msg.obj);
			return false;
		}
	});

	/**
	 * Counts the hours whose learningState has both bshowMedal and courseHourMedal equal to 1. The
	 * counts are doubles, so the division is not integer division. For example, 3 medals in 8
	 * hours gives 37.5, shown as "37%" after the int cast truncates. An empty list shows "0%".
	 */
	private Handler changeMedalStatusHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("changeMedalStatusHandler msg.what=" + msg.what);
			double sum = allCourseHourData.size();
			double haveMedalCount = 0;
			for (int i = 0; i < sum; ++i) {
				CourseHour hour = allCourseHourData.get(i);
				if (hour != null && hour.learningState != null && hour.learningState.bshowMedal == 1 && hour.learningState.courseHourMedal == 1) {
					haveMedalCount = haveMedalCount + 1;
				}
			}
			Log.info("changeMedalStatusHandler haveMedalCount=" + haveMedalCount + "; allSize=" + sum);
			if (sum > 0) {
				medal_tv.setText((int) (haveMedalCount / sum * 100) + "%");
			}
			else {
				medal_tv.setText("0%");
			}

			return false;
		}
	});
	/**
	 * Keeps the existing topic when msg.obj is null, then requests the subjects either way.
	 */
	private Handler getTopicHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getTopicHandler msg.what=" + msg.what);
			if (focusTabIndex == 2)
				InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.obj != null) {
				topic = (Topic) msg.obj;
			}
			getSubjectList();
			return false;
		}
	});

	/**
	 * Subjects are applied only while the forum tab is shown. On other tabs the result is dropped,
	 * but the new-post check still runs. The list is hidden when no subjects arrive.
	 */
	private Handler getSubjectListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getSubjectListHandler msg.what=" + msg.what);
			if (focusTabIndex == 2) {
				InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
				subjectData.clear();
				ArrayList<Subject> subjects = null;
				if (msg.obj != null)
					subjects = (ArrayList<Subject>) msg.obj;
				if (subjects != null && subjects.size() > 0) {
					subjectData.addAll(subjects);
				}
				// The received list is cleared after its elements are copied into subjectData.
				if (subjects != null)
					subjects.clear();
				Log.info("getSubjectListHandler subjectData.size()=" + subjectData.size());
				if (subjectData.size() > 0) {
					lunTanList_prlv.setVisibility(View.VISIBLE);
					if (subjectAdapter != null) {
						subjectAdapter.notifyDataSetChanged();
					}
					if (lunTanList_prlv != null) {
						lunTanList_prlv.onRefreshComplete();
					}
				}
				else {
					lunTanList_prlv.setVisibility(View.INVISIBLE);
				}
			}
			topicCheckHasNew();
			return false;
		}
	});

	/**
	 * The red point appears only when the forum tab icon is visible, as it is for owners, and the
	 * topic reports hasNew above 0.
	 */
	private MyRunLastHandler getHasNewHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getHasNewHandler msg.what=" + msg.what);
			if (tabLunTan_iv.getVisibility() == View.VISIBLE && topic != null && topic.hasNew > 0) {
				tabLunTanRedPoint_iv.setVisibility(View.VISIBLE);
			}
			else {
				tabLunTanRedPoint_iv.setVisibility(View.GONE);
			}
			return false;
		}
	});

	/**
	 * <p>
	 * Title:MyViewPagerChangeListener
	 * </p>
	 * <p>
	 * Description:CopyViewPager的页面移动监听者。
	 * </p>
	 * */
	private class MyViewPagerChangeListener implements CopyViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			Log.info("MyViewPagerChangeListener onPageScrollStateChanged arg0=" + arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			Log.info("MyViewPagerChangeListener onPageScrolled arg0=" + arg0 + "; arg1=" + arg1 + "; arg2=" + arg2);
		}

		/**
		 * Moves the highlight from the previous dot to the new page. It then loads the hours of
		 * the child already selected on that page, so a swipe changes the list.
		 */
		@Override
		public void onPageSelected(int selectIndex) {
			Log.info("MyViewPagerChangeListener onPageSelected position=" + selectIndex);
			setCourseCategoryDotSrc(selectGroupIndex, false);
			selectGroupIndex = selectIndex;
			setCourseCategoryDotSrc(selectGroupIndex, true);
			if (courseCategoryGroupData.size() > 0 && selectGroupIndex >= 0 && selectGroupIndex < courseCategoryGroupData.size()) {
				courseCategoryGroupAdapter.setCurrGroupIndex(selectGroupIndex);
				CourseCategoryGroupData courseCategoryGroupData = LiveCourseAboutPage.this.courseCategoryGroupData.get(selectGroupIndex);
				if (courseCategoryGroupData != null && courseCategoryGroupData.courseCategoryChildData.size() > 0) {
					AquaCourseCategory category = courseCategoryGroupData.courseCategoryChildData.get(courseCategoryGroupData.selectChildIndex);
					if (category != null) {
						courseCategoryTitleTxt_tv.setText(category.title);
						getCourseHourList(category.title);
					}
				}
			}
		}
	}
}
