/*
 * Shows one live course in a fragment with three tabs: an HTML introduction in a WebView, a
 * pull-to-refresh list of course hours, and a forum list of subjects under the course's topic.
 * onCreateView reads the course, scroll offsets, tab index and user data from the current page's
 * JSON parameters. init then builds the views, and initStaue opens the saved tab. Data comes
 * either at once from LiveCourse or later through the handler fields, which fill the shared lists
 * mHourList and subjects and bind adapters. Before leaving for a detail page, scroll offsets and
 * the tab index are written back into the same page parameters, so a recreated fragment returns to
 * the same place.
 */
package com.syterix.liblivelecture.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.adapter.LllListAdapter;
import com.syterix.liblivelecture.adapter.MycourseContentListAdapter;
import com.syterix.liblivelecture.adapter.Specific_Forum_List_Adapter;
import com.syterix.liblivelecture.view.TipsDialog;
import com.syterix.libtopic.CommonTopic;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mydatatopicwork.Subject;
import com.syterix.mydatatopicwork.Topic;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCourseSpecificPage extends MyFragment
{
	private static Logger Log = Logger.getLogger(MyCourseSpecificPage.class);
	private Context mContext = null;
	private ImageView mIvLll;
	private TextView mTvLll;
	private LinearLayout mLlMcSp, mLlFavourite, mLlSpe, mLlPractice;
	private TextView mTvCourse, mTvContent, mTvFavourite, mTvPractice;
	private WebView mWvMc;
	private PullToRefreshListView mLvMc;
	private PullToRefreshListView mLvSpe;
	private ListView listView;
	private SingleActivityPageManager manager = null;
	public static final String PARAM_WORK_ID = "param_work_id";
	public static final String PARAM_HOME_WORK = "param_home_work";
	public static final String PARAM_COUSE_PAGE = "param_couse_page";
	public static final String PARAM_USER_OBJECT_ID = "param_user_object_id";
	/**
	 * Keys in the page's JSON parameter object. The plain pair holds the forum list's scroll
	 * state, and the _TWO pair holds the course-hour list's scroll state.
	 */
	public static final String PARAM_SELECTION_FROM_TOP_POSITION = "param_selection_from_top_position";
	public static final String PARAM_SELECTION_FROM_TOP_Y = "param_selection_from_top_y";
	public static final String PARAM_SELECTION_FROM_TOP_POSITION_TWO = "param_selection_from_top_position_two";
	public static final String PARAM_SELECTION_FROM_TOP_Y_TWO = "param_selection_from_top_y_two";
	/**
	 * Stores the selected tab: 0 is the introduction, 1 is the course hours, and any other value
	 * is the forum (see initStaue).
	 */
	public static final String INDEX = "index";// 页中页的index
	/**
	 * Defaults to 1, so without a saved INDEX the course-hour tab opens.
	 */
	private int mIndex = 1;
	private int selectionFromTopPositionTwo = 0;// ListView两个分页中中间部分listView滚动到的的位置
	private int selectionFromTopYTwo = 0;// ListView两个分页中中间部分listView滚动到的的对齐位置
	private RelativeLayout mRLll;

	private LinearLayout ll_specific_page = null;
	private TextView ll_specific_forum_add_theme_jiahao_tv = null;
	private TextView ll_specific_forum_add_theme_title_tv = null;
	private PullToRefreshListView ll_specific_forum_prlv = null;
	private ListView ll_specific_forum_prlv_listView = null;
	/**
	 * Forum list scroll state: the first visible position and the pixel top of that row, restored
	 * when subjects load.
	 */
	private int selectionFromTopPosition = 0;
	private int selectionFromTopY = 0;
	private Specific_Forum_List_Adapter specific_Forum_List_Adapter = null;

	/**
	 * Replaced by each successful subject response; the forum click handler indexes into it.
	 */
	private ArrayList<Subject> subjects = new ArrayList<Subject>();

	/**
	 * Null until LiveCourse supplies it; the add-theme button and getSubjectList both check for
	 * null before using it.
	 */
	private Topic topic = null;
	private MycourseContentListAdapter mMycourseContentListAdapter;
	private LllListAdapter mLllListAdapter;
	UnionGlobalData unionGlobalData = null;
	AppUser iecsAppUser = null;
	/**
	 * When true, back() goes to the home page instead of popping the page stack.
	 */
	boolean isGotoHome = false;
	private TipsDialog tipsDialog = null;

	/**
	 * This same instance is handed to MycourseContentListAdapter, so it is only cleared and
	 * refilled, never reassigned, which keeps the adapter pointing at current data.
	 */
	private ArrayList<CourseHour> mHourList = new ArrayList<CourseHour>();

	/**
	 * Reads state from the page parameters, then builds the UI. When no LiveCourse was passed, it
	 * pops the page and returns the bare layout without wiring any view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.info("onCreate");
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = container.getContext();
		new DisplayUtil(mContext, 720, 1231);
		// Forces portrait on the host activity, issuing the request only when the current
		// orientation differs.
		if (InitLibLiveLecture.mainInterface != null
				&& InitLibLiveLecture.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			InitLibLiveLecture.mainInterface
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		this.manager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitLibLiveLecture.activityName);
		if (manager != null) {
			SingleActivityPage mySingleActivityPage = manager
					.getCurrentPageLink();
			if (mySingleActivityPage != null) {
				try {
					// Each key is read only when present and non-null, so absent keys keep the
					// field defaults. Any exception, including a failed cast of a stored object,
					// is logged and leaves the remaining keys unread.
					JSONObject param = mySingleActivityPage.getPageParameter();
					if (param != null && param.has(PARAM_COUSE_PAGE) &&
							!param.isNull(PARAM_COUSE_PAGE)) {
						// The parameter object holds the LiveCourse instance itself, so
						// JSONObject.get returns it and it is cast back directly.
						mLiveCourse = (LiveCourse) param
								.get(PARAM_COUSE_PAGE);
					}
					if (param.has(PARAM_SELECTION_FROM_TOP_POSITION) &&
							!param.isNull(PARAM_SELECTION_FROM_TOP_POSITION)) {
						selectionFromTopPosition = param
								.getInt(PARAM_SELECTION_FROM_TOP_POSITION);
					}
					if (param.has(PARAM_SELECTION_FROM_TOP_Y) &&
							!param.isNull(PARAM_SELECTION_FROM_TOP_Y)) {
						selectionFromTopY = param
								.getInt(PARAM_SELECTION_FROM_TOP_Y);
					}

					if (param != null && param.has(INDEX) &&
							!param.isNull(INDEX))
						mIndex = param.getInt(INDEX);
					if (param
							.has(PARAM_SELECTION_FROM_TOP_POSITION_TWO) &&
							!param.isNull(PARAM_SELECTION_FROM_TOP_POSITION_TWO)) {
						selectionFromTopPositionTwo = param
								.getInt(PARAM_SELECTION_FROM_TOP_POSITION_TWO);
					}
					if (param.has(PARAM_SELECTION_FROM_TOP_Y_TWO) &&
							!param.isNull(PARAM_SELECTION_FROM_TOP_Y_TWO)) {
						selectionFromTopYTwo = param.getInt(PARAM_SELECTION_FROM_TOP_Y_TWO);
					}

					if (param != null && param.has("unionGlobalData") && !param.isNull("unionGlobalData"))
						unionGlobalData = (UnionGlobalData) param.get("unionGlobalData");

					if (param !=null && param.has("isGotoHome") && !param.isNull("isGotoHome"))
						isGotoHome = param.getBoolean("isGotoHome");

				} catch (Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		View view = inflater
				.inflate(R.layout.mc_specific_pager, container, false);
		// Without a course nothing else can run, since init and isChangeSkin read mLiveCourse.
		if (mLiveCourse == null) {
			if (manager != null)
				manager.back();
			return view;
		}
		// The user must be known before init, which shows the add-theme row only for teachers.
		if (unionGlobalData != null)
			iecsAppUser = unionGlobalData.getIecsAquaUser();
		init(view);

		// Without global data or a user the page is popped. initData, and with it the course-hour
		// click handler, is wired only when both exist.
		if (unionGlobalData != null){
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			if (iecsAppUser != null){
				initData();
			}else {
				manager.back();
			}
		}else {
			manager.back();
		}



		return view;
	}




	private void initData(){

		mLvSpe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (parent == null)
					return;
				// The adapter's item is only null-checked; the hour actually opened is taken from
				// mHourList.
				CourseHour hour = (CourseHour) parent.getItemAtPosition(position);
				if (hour == null)
					return;
				if (manager != null) {
					SingleActivityPage mySingleActivityPage = manager
							.getCurrentPageLink();
					if (mySingleActivityPage != null) {
						// Saves the hour list's scroll state under the _TWO keys before leaving,
						// so the next onCreateView can restore it in getCourseHourData. A missing
						// first child gives offset 0.
						JSONObject param = mySingleActivityPage.getPageParameter();
						if (param == null)
							param = new JSONObject();
						try {
							param.put(
									PARAM_SELECTION_FROM_TOP_POSITION_TWO,
									listView
											.getFirstVisiblePosition());
							View view2 = listView.getChildAt(0);
							param.put(
									PARAM_SELECTION_FROM_TOP_Y_TWO,
									(view2 == null) ? 0 : view2.getTop());
							mySingleActivityPage.setPageParameter(param);
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
				Log.info("position=" + position + ",mHourList.size()=" + mHourList.size());
				// List positions are one ahead of mHourList indices, so position 0 is rejected.
				// For example, position 3 opens mHourList.get(2), while with only two hours
				// position 3 fails with a toast.
				if (mHourList == null || position-1 < 0 || position-1 >= mHourList.size()) {
					MyToast.show("打开课件失败", Toast.LENGTH_SHORT);
					return;
				}
				CourseHour courseHour = mHourList.get(position - 1);
				if (null != courseHour) {
					// An hour opens only once the current time reaches its bTime; earlier clicks
					// do nothing and show no message.
					long gotoTime = courseHour.bTime;
					long nowTime = TimeUtil.wfesTifCurrentTimeMillis();
					if (nowTime >= gotoTime) {
						CommonLibInteractiveWatch.openCourseHourDetailPage(unionGlobalData, "player_window_size_small", courseHour, mLiveCourse, null, null, false);
					}
				}else {
					MyToast.show("打开课时失败!", Toast.LENGTH_SHORT);
				}
			}
		});
	}



	// 课程课时可live课程也要显示
	private void getCourseHourData() {
		// getCourseHourList returns either the list at once or null. On null a loading spinner is
		// shown and getsCourseHourList delivers the data later; refreshHandler is passed for later
		// redraws.
		ArrayList<CourseHour> hourList = mLiveCourse.getCourseHourList(
				getsCourseHourList, refreshHandler);
		if (hourList == null) {
			InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
		} else {
			// The result is already in hand, so the pending getsCourseHourList handler is
			// cancelled.
			getsCourseHourList.cancel();
			// Copies the result into the adapter-bound list, then empties the returned list.
			mHourList.clear();
			mHourList.addAll(hourList);
			hourList.clear();
			// The adapter is created once, on the first result, and reused afterwards; later
			// results only notify it.
			if (mMycourseContentListAdapter == null) {
				mMycourseContentListAdapter = new MycourseContentListAdapter(mContext,
						mHourList,
						isChangeSkin());
				mLvSpe.setAdapter(mMycourseContentListAdapter);
			}
			mMycourseContentListAdapter.notifyDataSetChanged();
			mLvSpe.onRefreshComplete();
			// Restores the scroll position that initData's click handler saved, when positionRef
			// allows it.
			if (listView != null && positionRef) {
				// restore the saved scroll position
				listView.setSelectionFromTop(
						selectionFromTopPositionTwo,
						selectionFromTopYTwo);
			}
		}
	}
	/**
	 * Gates scroll restoration in both course-hour paths; it starts true.
	 */
	private boolean positionRef = true;// 是否开启滚动定位
	/**
	 * Async counterpart of getCourseHourData. It hides the spinner, replaces mHourList with the
	 * delivered list (left empty when msg or obj is null), then binds or refreshes the adapter and
	 * restores scroll the same way.
	 */
	private MyRunLastHandler getsCourseHourList = new MyRunLastHandler(
			new Handler.Callback() {
				@SuppressWarnings("unchecked")
				@Override
				public boolean handleMessage(Message msg) {
					Log.info("getsCourseHourList MyRunLastHandler");
					InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
					mHourList.clear();
					if (msg != null && msg.obj != null) {
						mHourList.addAll((ArrayList<CourseHour>) msg.obj);
					}
					if (mMycourseContentListAdapter == null) {
						mMycourseContentListAdapter = new MycourseContentListAdapter(mContext,
								mHourList,
								isChangeSkin());
						mLvSpe.setAdapter(mMycourseContentListAdapter);
					}
					mMycourseContentListAdapter.notifyDataSetChanged();
					mLvSpe.onRefreshComplete();
					if (listView != null && positionRef) {
						// restore the saved scroll position
						listView.setSelectionFromTop(
								selectionFromTopPositionTwo,
								selectionFromTopYTwo);
					}
					return false;
				}
			});

	/**
	 * Passed to getCourseHourList for later updates. It only redraws the existing adapter and ends
	 * the pull-to-refresh, and does nothing before the adapter exists.
	 */
	private MyRunLastHandler refreshHandler = new MyRunLastHandler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					Log.info("refreshHandler MyRunLastHandler");
					if (mMycourseContentListAdapter != null) {
						mMycourseContentListAdapter.notifyDataSetChanged();
						mLvSpe.onRefreshComplete();
					}
					return false;
				}
			});

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.info("onConfigurationChanged");

	}

	/**
	 * Looks up the views, sizes them through DisplayUtil, applies one of two skins, opens the tab
	 * in mIndex and installs the three tab listeners. It needs mLiveCourse and iecsAppUser set
	 * first.
	 */
	private void init(View view) {
		Log.info("init");
		mRLll = (RelativeLayout) view
				.findViewById(R.id.rl_lll_page);
		mIvLll = (ImageView) view
				.findViewById(R.id.iv_lll_page);
		mTvLll = (TextView) view
				.findViewById(R.id.tv_lll_page);
		mLlMcSp = (LinearLayout) view
				.findViewById(R.id.ll_mc_specific);
		mTvCourse = (TextView) view
				.findViewById(R.id.tv_inc_my_course);
		mTvContent = (TextView) view
				.findViewById(R.id.tv_inc_content);
		mLlPractice = (LinearLayout) view
				.findViewById(R.id.ll_inc_practice);
		mTvFavourite = (TextView) view
				.findViewById(R.id.tv_inc_favourite);
		mTvPractice = (TextView) view
				.findViewById(R.id.tv_inc_practice);
		mWvMc = (WebView) view.findViewById(R.id.wv_mc_specific);
		mLlSpe = (LinearLayout) view.findViewById(R.id.mc_lv_spec);
		mLvSpe = (PullToRefreshListView) view.findViewById(R.id.lv_mc_specific);
		// listView is the inner ListView of the pull-to-refresh wrapper; scroll positions are read
		// from it and restored to it.
		listView = mLvSpe.getRefreshableView();
		mLvSpe.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mLvSpe.setScrollingWhileRefreshingEnabled(true);
		ll_specific_page = (LinearLayout) view.findViewById(R.id.ll_specific_page);
		ll_specific_page.setPadding(
				(int) DisplayUtil.widthpx2px(10),
				(int) DisplayUtil.heightpx2px(12),
				(int) DisplayUtil.widthpx2px(10),
				0);
		RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.ll_specific_forum_add_theme_rl);
		rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.info("ll_specific_forum_add_theme_rl click");
				// The add-theme action needs a topic loaded by getTopic; before that it only shows
				// a toast.
				if (topic != null) {
					CommonTopic.openTopicCreatePage(unionGlobalData, topic, null, isChangeSkin());
				} else {
					MyToast.show("不能添加主题", Toast.LENGTH_SHORT);
				}
			}
		});

		// Only teachers see the add-theme row; a null user hides it.
		if (iecsAppUser != null && iecsAppUser.checkIsTeacher()) {
			rl.setVisibility(View.VISIBLE);
		} else {
			rl.setVisibility(View.GONE);
		}


		ll_specific_forum_add_theme_jiahao_tv = (TextView) view.findViewById(R.id.ll_specific_forum_add_theme_jiahao_tv);
		// The plus sign's size and margin, and the title's margin and text size, are all converted
		// through DisplayUtil.
		RelativeLayout.LayoutParams ll_specific_forum_add_theme_jiahao_tv_params = (RelativeLayout.LayoutParams) ll_specific_forum_add_theme_jiahao_tv.getLayoutParams();
		ll_specific_forum_add_theme_jiahao_tv_params.width = (int) DisplayUtil.widthpx2px(35);
		ll_specific_forum_add_theme_jiahao_tv_params.height = (int) DisplayUtil.heightpx2px(35);
		ll_specific_forum_add_theme_jiahao_tv_params.leftMargin = (int) DisplayUtil.widthpx2px(254);
		ll_specific_forum_add_theme_jiahao_tv.setLayoutParams(ll_specific_forum_add_theme_jiahao_tv_params);

		ll_specific_forum_add_theme_title_tv = (TextView) view.findViewById(R.id.ll_specific_forum_add_theme_title_tv);
		RelativeLayout.LayoutParams ll_specific_forum_add_theme_title_tv_params = (RelativeLayout.LayoutParams) ll_specific_forum_add_theme_title_tv.getLayoutParams();
		ll_specific_forum_add_theme_title_tv_params.leftMargin = (int) DisplayUtil.widthpx2px(25);
		ll_specific_forum_add_theme_title_tv.setLayoutParams(ll_specific_forum_add_theme_title_tv_params);
		//设置字体大小
		ll_specific_forum_add_theme_title_tv.setTextSize(DisplayUtil.px2sp(31));
		TextView ll_specific_forum_add_theme_title_tv = (TextView) view.findViewById(R.id.ll_specific_forum_add_theme_title_tv);

		ll_specific_forum_prlv = (PullToRefreshListView) view.findViewById(R.id.ll_specific_forum_prlv);

		// 标题部分大小
		mRLll.getLayoutParams().height = (int) DisplayUtil
				.heightpx2px(85);
		mTvLll.setTextSize(DisplayUtil.px2sp(40));
		// The title back icon goes through back(), so isGotoHome decides between the home page and
		// the page stack.
		mIvLll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});

		// 中间黑块
		mLlMcSp.getLayoutParams().height = (int) DisplayUtil
				.heightpx2px(94);

		// 黑块
		mTvCourse.setTextSize(DisplayUtil.px2sp(36));
		mTvContent.setTextSize(DisplayUtil.px2sp(36));
		mTvFavourite.setTextSize(DisplayUtil.px2sp(36));

		// webview 设置
		WebSettings setting = mWvMc.getSettings();
		setting.setSupportZoom(true);
		setting.setTextZoom((int) DisplayUtil.px2sp(26));


		// isChangeSkin selects the alternate drawables. Only in this branch is the practice tab
		// sized and given a click listener that opens the English corner page for the course id,
		// skipped when courseid is null.
		if (isChangeSkin()){
			mRLll.setBackgroundColor(mContext.getResources().getColor(R.color.ec_chdp_title_root_bg_color_gre11));
			mIvLll.setImageResource(R.drawable.lec_back_btn_title);
			mTvCourse
					.setBackgroundResource(R.drawable.background_mycourse_specific_background_e);
			mTvContent
					.setBackgroundResource(R.drawable.background_mycourse_specific_background_e);
			mTvFavourite
					.setBackgroundResource(R.drawable.background_mycourse_specific_background_e);
			mTvPractice
					.setBackgroundResource(R.drawable.background_mycourse_specific_background_e);
			mTvPractice.setTextSize(DisplayUtil.px2sp(36));
			rl.setBackgroundResource(R.drawable.lll_specific_forum_add_theme_border_bg_e);
			isShowTv4();
			mTvPractice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mLiveCourse.courseid != null)
						CommonLibLiveLecture.openEnglishCornerHomePage(unionGlobalData, mLiveCourse.courseid);
				}
			});
		}else {
			mRLll
			.setBackgroundColor(mContext.getResources().getColor(
					R.color.cheng));
			mIvLll.setImageResource(R.drawable.lll_home_page_back);
			mTvCourse
					.setBackgroundResource(R.drawable.background_mycourse_specific_background);
			mTvContent
					.setBackgroundResource(R.drawable.background_mycourse_specific_background);
			mTvFavourite
					.setBackgroundResource(R.drawable.background_mycourse_specific_background);
			mTvPractice
					.setBackgroundResource(R.drawable.background_mycourse_specific_background);
			rl.setBackgroundResource(R.drawable.lll_specific_forum_add_theme_border_bg);
		}
		// Opens the saved tab before the tab listeners are attached, so its data load may start
		// immediately.
		initStaue(mIndex);
		// Each tab listener saves its index with saveIndex before switching, so returning to this
		// page reopens the same tab.
		mTvCourse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is hidden right after loadUrl is called, not when the page finishes
				// loading.
				InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
				saveIndex(0);
				mWvMc.setVisibility(View.VISIBLE);
				mLlSpe.setVisibility(View.GONE);
				ll_specific_page.setVisibility(View.GONE);
				mTvCourse.setSelected(true);
				mTvContent.setSelected(false);
				mTvFavourite.setSelected(false);
				mTvLll.setText("课程介绍");
				if (mLiveCourse != null) {
					String htmlUrl = mLiveCourse.getDetailMobileHTMLURL();
					Log.info("htmlUrl=" + htmlUrl);
					if (htmlUrl != null && htmlUrl.length() > 0)
						mWvMc.loadUrl(htmlUrl);
				}
				InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			}
		});

		mTvContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveIndex(1);
				mWvMc.setVisibility(View.GONE);
				mLlSpe.setVisibility(View.VISIBLE);
				ll_specific_page.setVisibility(View.GONE);
				mTvLll.setText("课程内容");
				mTvCourse.setSelected(false);
				mTvContent.setSelected(true);
				mTvFavourite.setSelected(false);
				// Uses cached hours when LiveCourse has them, otherwise waits for the async path.
				getCourseHourData();
			}
		});

		mTvFavourite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveIndex(2);
				mWvMc.setVisibility(View.GONE);
				mLlSpe.setVisibility(View.GONE);
				ll_specific_page.setVisibility(View.VISIBLE);
				mTvLll.setText("论    坛");
				mTvCourse.setSelected(false);
				mTvContent.setSelected(false);
				mTvFavourite.setSelected(true);
				// Refetches the topic and its subjects each time the forum tab is chosen.
				getTopic();
			}
		});

	}
	/**
	 * Returns true as soon as any category entry equals one of six fixed category strings; a null
	 * array gives false. It is called for every adapter build and page open, and reads mLiveCourse
	 * each time.
	 */
	private boolean isChangeSkin() {
		String[] category = mLiveCourse.category;
		System.out.println("category" + category);
		if (category != null) {
			int length = category.length;
			for (int i = 0; i < length; i++) {
				if (category[i].equals("outofschool/liveroom_hexin")) {
					return true;
				} else if (category[i].equals("outofschool/liveroom")) {
					return true;
				}else if (category[i].equals("outofschool/liveroom_vip")) {
					return true;
				} else if (category[i].equals("outofschool/liveroom_signup")) {
					return true;
				} else if (category[i].equals("outofschool/liveroom_xiaoban")) {
					return true;
				} else if (category[i].equals("outofschool/listening_learning")) {
					return true;
				}
			}
		}
		return false;
	}
	private void isShowTv4() {
		String[] category = mLiveCourse.category;
		if (category != null) {
			int length = category.length;
			for (int i = 0; i < length; i++) {
				if (!category[i].equals("outofschool/liveroom_hexin") && !category[i].equals("outofschool/liveroom")) {
					category[i].equals("outofschool/liveroom_vip");
				}
			}
		}
	}
	/**
	 * Writes the tab index into the current page parameters, creating the JSON object when none
	 * exists. With no manager or current page, nothing is saved.
	 */
	private void saveIndex(int index) {
		if (manager != null) {
			SingleActivityPage mySingleActivityPage = manager.getCurrentPageLink();
			if (mySingleActivityPage != null) {
				try {
					JSONObject param = mySingleActivityPage.getPageParameter();
					if (param == null)
						param = new JSONObject();
					param.put(INDEX, index);
					mySingleActivityPage.setPageParameter(param);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}

	private LiveCourse mLiveCourse;

	/**
	 * Maps the index to a tab: 0 shows the intro WebView and loads the course's HTML URL if it is
	 * non-empty, 1 shows the course hours, and any other value, such as 2 or 7, shows the forum.
	 */
	private void initStaue(int index) {
		if (index == 0) {
			mWvMc.setVisibility(View.VISIBLE);
			mLlSpe.setVisibility(View.GONE);
			ll_specific_page.setVisibility(View.GONE);
			mTvCourse.setSelected(true);
			mTvContent.setSelected(false);
			mTvFavourite.setSelected(false);
			mTvLll.setText("课程介绍");
			if (mLiveCourse != null) {
				String htmlUrl = mLiveCourse.getDetailMobileHTMLURL();
				Log.info("htmlUrl=" + htmlUrl);
				if (htmlUrl != null && htmlUrl.length() > 0)
					mWvMc.loadUrl(htmlUrl);
			}
		} else if (index == 1) {
			mWvMc.setVisibility(View.GONE);
			mLlSpe.setVisibility(View.VISIBLE);
			ll_specific_page.setVisibility(View.GONE);
			mTvLll.setText("课程内容");
			mTvCourse.setSelected(false);
			mTvContent.setSelected(true);
			mTvFavourite.setSelected(false);
			getCourseHourData();
		} else {
			mWvMc.setVisibility(View.GONE);
			mLlSpe.setVisibility(View.GONE);
			ll_specific_page.setVisibility(View.VISIBLE);
			mTvLll.setText("论    坛");
			mTvCourse.setSelected(false);
			mTvContent.setSelected(false);
			mTvFavourite.setSelected(true);
			getTopic();
		}
	}

	/**
	 * Clears topic first so a stale one is not reused. LiveCourse may return the topic at once, or
	 * return null and later deliver it to getTopicHandler, which then calls getSubjectList.
	 */
	private void getTopic() {
		Log.info("getTopic");
		topic = null;
		if (mLiveCourse != null)
			topic = mLiveCourse.getTopic(getTopicHandler);
		// While topic is still null this call does nothing; the subjects load after
		// getTopicHandler runs.
		getSubjectList();
	}

	private void getSubjectList() {
		Log.info("getSubjectList");
		if (topic != null) {
			if (InitLibLiveLecture.mainInterface != null && !InitLibLiveLecture.mainInterface.isShowRotatingLoadingLayout()) {
				InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
			}
			// Requests subjects with the "cdmi_mtime" argument, and the result comes to
			// getSubjectListHandler. The spinner is shown only if it is not already visible.
			topic.getSubjectList("cdmi_mtime", getSubjectListHandler);
		}
	}

	/**
	 * Handler(Callback) uses the Looper of the thread that constructs the fragment; these
	 * callbacks touch views directly.
	 */
	private Handler getSubjectListHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getSubjectListHandler msg=null " + (msg == null));
			if (msg != null)
				Log.info("msg.obj=" + msg.obj + ",msg.what=" + msg.what);
			if (InitLibLiveLecture.mainInterface != null && InitLibLiveLecture.mainInterface.isShowRotatingLoadingLayout()) {
				InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			}
			// Message codes 0 and 2 count as success when obj is set; anything else shows a
			// failure toast.
			if (msg != null && msg.obj != null
					&& (msg.what == 0 || msg.what == 2)) {
				Log.info("subjects.size()=" + subjects.size());
				// The list reference is replaced, not copied, and a new adapter is built around it
				// on each response.
				subjects = (ArrayList<Subject>) msg.obj;
				Log.info("aa subjects.size()="+subjects.size());
				specific_Forum_List_Adapter =
						new Specific_Forum_List_Adapter(
								mContext, subjects, isChangeSkin());
				ll_specific_forum_prlv.setAdapter(specific_Forum_List_Adapter);
				ll_specific_forum_prlv_listView = ll_specific_forum_prlv
						.getRefreshableView();
				// Restores the forum scroll position saved by saveCurrentPageParam.
				if (ll_specific_forum_prlv_listView != null) {
					// restore the saved scroll position
					ll_specific_forum_prlv_listView.setSelectionFromTop(
							selectionFromTopPosition,
							selectionFromTopY);
				}
				// A new listener object is set on every successful load.
				ll_specific_forum_prlv
						.setOnItemClickListener(new onclick());
			} else {
				MyToast.show("获取列表失败", Toast.LENGTH_SHORT);
			}
			return false;
		}
	});
	/**
	 * Succeeds only for what 0 with a non-null obj; the topic is stored and subjects are requested
	 * right away.
	 */
	private Handler getTopicHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getTopicHandler msg=" + msg);
			if (msg != null)
				Log.info("getTopicHandler msg.obj=" + msg.obj + ",msg.what="
						+ msg.what);
			if (msg != null && msg.obj != null && msg.what == 0) {
				topic = (Topic) msg.obj;
				getSubjectList();
			} else {
				MyToast.show("获取topic失败", Toast.LENGTH_SHORT);
			}
			return false;
		}
	});

	/**
	 * Handles forum row clicks. As with the hour list, position p maps to subjects index p-1, so
	 * position 1 opens subjects.get(0) and position 0 is ignored.
	 */
	private class onclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.info("position=" + position);
			int index = position - 1;
			if (index >= 0 && index < subjects.size()) {
				// Saves the forum scroll state before navigating away, so it can be restored when
				// subjects reload.
				saveCurrentPageParam();
				CommonTopic.openCourseDiscussionAreapage(unionGlobalData, null, subjects.get(index), isChangeSkin());
			}
		}

	}

	/**
	 * Records the forum list's first visible position and the pixel top of its first child (0 when
	 * there is no child) under the plain keys, keeping the other stored keys.
	 */
	private void saveCurrentPageParam() {
		Log.info("saveCurrentPageParam");
		if (manager != null) {
			SingleActivityPage mySingleActivityPage = manager
					.getCurrentPageLink();
			if (mySingleActivityPage != null) {
				try {
					JSONObject param = mySingleActivityPage.getPageParameter();
					if (param == null)
						param = new JSONObject();
					if (ll_specific_forum_prlv != null) {
						ll_specific_forum_prlv_listView = ll_specific_forum_prlv.getRefreshableView();
						if (ll_specific_forum_prlv_listView != null) {
							Log.info("ll_specific_forum_prlv_listView.getFirstVisiblePosition()="
									+ ll_specific_forum_prlv_listView.getFirstVisiblePosition());
							param.put(PARAM_SELECTION_FROM_TOP_POSITION,
									ll_specific_forum_prlv_listView.getFirstVisiblePosition());
							int y = 0;
							View view = ll_specific_forum_prlv_listView
									.getChildAt(0);
							if (view != null)
								y = view.getTop();
							Log.info("y=" + y);
							param.put(PARAM_SELECTION_FROM_TOP_Y, y);
						}
					}
					mySingleActivityPage.setPageParameter(param);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}

	/**
	 * When isGotoHome is set, skips the page stack and goes to the home page; otherwise pops the
	 * page if a manager exists.
	 */
	public void back() {
		if (isGotoHome){
			CommonLibInteractiveWatch.gotoHomePage();
		}else {
			if (manager != null)
				manager.back();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.info("onResume");
	}

	@Override
	public void onStart() {
		Log.info("onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		Log.info("onPause");
		// Hides any spinner a pending load left visible when the page is paused.
		if (InitLibLiveLecture.mainInterface != null && InitLibLiveLecture.mainInterface.isShowRotatingLoadingLayout()) {
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		super.onDestroy();
	}
}
