/*
 * Shows the submissions for one homework in a tabbed pager, taking its inputs from the current
 * page's JSON parameters kept by a SingleActivityPageManager. onCreateView restores the saved
 * scroll and tab positions plus the Homework and UnionGlobalData objects. init then binds and
 * sizes the views, and initData starts a StudentHomeworks fetch whose result arrives on
 * markHomeworkPageHandler. The handler rebuilds the pagers: one tab holding every submission when
 * the homework needs no comments, otherwise a waiting tab and a commented tab. Tab changes are
 * written back into the page parameters, and backOpen fetches again so the tabs are rebuilt when
 * the page returns.
 */
package com.syterix.libpicturebook.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libpicturebook.CommonLibPictureBook;
import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.adapter.ForCommentPageViewPagerAdapter;
import com.syterix.mycontrol.imageview.CircleImageView;
import com.syterix.mycontrol.pagerSlidingTabStrip.PagerSlidingTabStrip;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mydatatopicwork.pictruebook.StudentHomeworks;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkHomeworkPage extends MyFragment {

	private static Logger Log = Logger.getLogger(MarkHomeworkPage.class);
	/**
	 * Keys into the current page's JSON parameters. The plain pair holds the first pager's saved
	 * list position and offset, the _TWO pair holds the second pager's, and the viewpager key
	 * holds the selected tab.
	 */
	public static final String PARAM_SELECTION_FROM_TOP_POSITION = "param_selection_from_top_position";
	public static final String PARAM_SELECTION_FROM_TOP_POSITION_TWO = "param_selection_from_top_position_two";
	public static final String PARAM_SELECTION_FROM_TOP_Y = "param_selection_from_top_y";
	public static final String PARAM_SELECTION_FROM_VIEWPAGER_POSITION = "param_selection_from_viewpager_position";
	public static final String PARAM_SELECTION_FROM_TOP_Y_TWO = "param_selection_from_top_y_two";
	/**
	 * Restored from the page parameters in onCreateView and handed to the pagers when the handler
	 * builds them. Each stays 0 when its key is absent or null.
	 */
	private int selectionFromTopPositionTwo = 0;
	private int selectionFromTopYTwo = 0;
	private int selectionFromTopPosition = 0;
	private int selectionFromTopY = 0;
	private int selectionFromViewPagerPosition = 0;
	public static String PARAM_COURSE_ID = "param_course_id";
	private Context mContext = null;
	private SingleActivityPageManager manager = null;
	/**
	 * basePagers and baseTitle are filled together in the same order, so entry i of each describes
	 * tab i. onPageSelected indexes basePagers by tab position. Both lists are created in
	 * initData.
	 */
	private List<BasePager> basePagers = null;
	private ForCommentPage mForCommentPage;
	private String courseId = null;
	private ArrayList<String> baseTitle = null;
	private RelativeLayout headInfoRoot_rl = null;
	private CircleImageView civ_pb_page_teacher;
	private TextView tv_pb_leftTop;
	private TextView tv_pb_leftBottom;
	private TextView tv_pb_rightTop;
	private TextView tv_pb_rightBottom;
	public static String PARAM_HOMEWORK = "param_homework";
	private RelativeLayout pageSlidingTab_root_rl;
	private PagerSlidingTabStrip mTabStrip;
	private ImageView slidingTab_indicator_bg;
	private MyViewPager mViewPager;
	private int lastIndex = 0;
	UnionGlobalData unionGlobalData = null;
	UnionLogin unionLogin = null;
	aqua iecsAqua = null;
	/**
	 * Reused across fetches and cleared before each rebuild, so a repeated result does not add
	 * duplicate entries.
	 */
	private ArrayList<Homework> mAllComments = new ArrayList<Homework>();
	public static final String INDEX = "index";
	public static final String PAGE_LIST = "page_list";

	private Homework param_homework;
	private StudentHomeworks mStudentHomeworks;
	private ArrayList<Homework> mWaitComments;
	private ArrayList<Homework> mFinishComments;
	/**
	 * Set when a fetch starts; the handler logs the milliseconds elapsed since then.
	 */
	public static long time = 0;
	/**
	 * Receives the result of StudentHomeworks.update. It hides the loading overlay first, whatever
	 * the outcome.
	 */
	private Handler markHomeworkPageHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			Log.info("markHomeworkPageHandler msg.what=" + msg.what + " time" + (System.currentTimeMillis() - time));
			InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
			// Only a message with what == RESULT_NO_MORE rebuilds the tabs; any other value leaves
			// the current pages in place and shows a "no data" toast.
			if (msg.what == StudentHomeworks.RESULT_NO_MORE) {
				// Clearing before refilling matters because backOpen reruns the fetch into these
				// same lists. Without it, a second result would append a second set of tabs.
				basePagers.clear();
				baseTitle.clear();
				mAllComments.clear();
				mWaitComments = mStudentHomeworks.getWaitComments();
				mFinishComments = mStudentHomeworks.getFinishComments();
				// The two sizes are added as integers before the string append, so 3 waiting and 5
				// finished show "8", not "35".
				tv_pb_rightTop.setText(mWaitComments.size() + mFinishComments.size() + "");
				// When needComment is false, every item from the loader goes into a single
				// ForCommentPage and the tab strip is hidden. Otherwise the waiting and finished
				// lists get a tab each, with the count in each title; for example, 3 waiting gives
				// a first title ending in "(3)".
				if (param_homework.needComment == false) {
					// Each item of the loader's list is cast to Homework before it is added.
					ArrayList<aquaObject> allList = mStudentHomeworks.getList();
					for (int i = 0; i < allList.size(); i++) {
						Homework vo = (Homework) allList.get(i);
						mAllComments.add(vo);
					}
					// The keys passed here name the page-parameter entries the pager uses to keep
					// its scroll position.
					mForCommentPage = new ForCommentPage(mContext, unionGlobalData, unionLogin, selectionFromTopPosition, manager, PARAM_SELECTION_FROM_TOP_POSITION, selectionFromTopY, PARAM_SELECTION_FROM_TOP_Y, mAllComments);
					basePagers.add(mForCommentPage);
					baseTitle.add("所有");
					pageSlidingTab_root_rl.setVisibility(View.GONE);
				} else {
					mForCommentPage = new ForCommentPage(mContext, unionGlobalData, unionLogin, selectionFromTopPosition, manager, PARAM_SELECTION_FROM_TOP_POSITION, selectionFromTopY, PARAM_SELECTION_FROM_TOP_Y, mWaitComments);
					basePagers.add(mForCommentPage);
					basePagers.add(new AlreadyCommentPage(mContext, unionGlobalData, unionLogin, selectionFromTopPositionTwo, manager, PARAM_SELECTION_FROM_TOP_POSITION_TWO, selectionFromTopYTwo, PARAM_SELECTION_FROM_TOP_Y_TWO, mFinishComments));
					baseTitle.add("待点评(" + mWaitComments.size() + ")");
					baseTitle.add("已点评(" + mFinishComments.size() + ")");
				}
				final ForCommentPageViewPagerAdapter adpter = new ForCommentPageViewPagerAdapter(mContext, baseTitle, basePagers);
				mViewPager.setAdapter(adpter);
				// Reopens the tab saved by onPageSelected. That tab's pager is loaded explicitly
				// below, and the other tabs load when they are first selected.
				mViewPager.setCurrentItem(selectionFromViewPagerPosition);
				mTabStrip.setViewPager(mViewPager);
				basePagers.get(selectionFromViewPagerPosition).initData();
			} else {
				MyToast.show("没有数据", Toast.LENGTH_SHORT);
			}
			// Returning false lets the Handler also run its own handleMessage, which is not
			// overridden here and so does nothing.
			return false;
		}
	});

	/**
	 * Needs a non-null container, whose context becomes mContext. Forces portrait, clears
	 * fullscreen and restores state from the page parameters. It builds the page only when
	 * UnionGlobalData yields both a UnionLogin and an aqua; otherwise it calls back() but still
	 * returns the inflated view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = container.getContext();
		Activity activity = getActivity();
		if (activity != null) {
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			android.view.Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The manager is looked up by the activity name held in InitLibPictureBook. When it is
		// null, no parameters are read and back() does nothing.
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
		if (manager != null) {
			SingleActivityPage currentPage = manager.getCurrentPageLink();
			if (currentPage != null) {
				JSONObject pageParameter = currentPage.getPageParameter();
				if (pageParameter != null) {
					// Each key is read only when present and non-null. One try covers all the
					// reads, so a value of the wrong type, such as a non-number for an int key,
					// skips every later key and leaves it at its default.
					try {
						if (pageParameter.has(PARAM_SELECTION_FROM_TOP_POSITION) && pageParameter.isNull(PARAM_SELECTION_FROM_TOP_POSITION) == false) {
							selectionFromTopPosition = pageParameter.getInt(PARAM_SELECTION_FROM_TOP_POSITION);
						}
						if (pageParameter.has(PARAM_SELECTION_FROM_TOP_POSITION_TWO) && pageParameter.isNull(PARAM_SELECTION_FROM_TOP_POSITION_TWO) == false) {
							selectionFromTopPositionTwo = pageParameter.getInt(PARAM_SELECTION_FROM_TOP_POSITION_TWO);
						}
						if (pageParameter.has(PARAM_SELECTION_FROM_TOP_Y) && pageParameter.isNull(PARAM_SELECTION_FROM_TOP_Y) == false) {
							selectionFromTopY = pageParameter.getInt(PARAM_SELECTION_FROM_TOP_Y);
						}
						if (pageParameter.has(PARAM_SELECTION_FROM_TOP_Y_TWO) && pageParameter.isNull(PARAM_SELECTION_FROM_TOP_Y_TWO) == false) {
							selectionFromTopYTwo = pageParameter.getInt(PARAM_SELECTION_FROM_TOP_Y_TWO);
						}
						if (pageParameter.has(PARAM_COURSE_ID) && pageParameter.isNull(PARAM_COURSE_ID) == false) {
							courseId = pageParameter.getString(PARAM_COURSE_ID);
						}
						if (pageParameter.has(PARAM_SELECTION_FROM_VIEWPAGER_POSITION) && pageParameter.isNull(PARAM_SELECTION_FROM_VIEWPAGER_POSITION) == false) {
							selectionFromViewPagerPosition = pageParameter.getInt(PARAM_SELECTION_FROM_VIEWPAGER_POSITION);
						}
						if (pageParameter.has(PARAM_HOMEWORK) && pageParameter.isNull(PARAM_HOMEWORK) == false) {
							// The Homework and the UnionGlobalData sit in the JSONObject as Java
							// objects rather than JSON text, so they are cast back directly.
							param_homework = (Homework) pageParameter.get(PARAM_HOMEWORK);
						}
						if (pageParameter.has("unionGlobalData") && pageParameter.isNull("unionGlobalData") == false) {
							unionGlobalData = (UnionGlobalData) pageParameter.get("unionGlobalData");
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		View contentView = inflater.inflate(R.layout.pb_mark_homework_page, container, false);
		if (unionGlobalData != null) {
			unionLogin = unionGlobalData.getUnionLogin();
			iecsAqua = unionGlobalData.getIecsAqua();
			if (unionLogin != null && iecsAqua != null) {
				// init must run before initData, because initData writes to the views that init
				// binds.
				init(contentView);
				initData();
			} else {
				back();
			}
		} else {
			back();
		}
		return contentView;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Starts the fetch and fills the header from the homework; with no homework, no fetch is
		// made and no tabs are built. basePagers and baseTitle are created below, after update is
		// called, and the handler expects both to exist when it runs.
		if (param_homework != null) {
			mStudentHomeworks = new StudentHomeworks(unionLogin, iecsAqua, this.param_homework, 1, false);
			InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
			time = System.currentTimeMillis();
			System.out.println(">>>>>>>>>initData" + time);
			mStudentHomeworks.update(markHomeworkPageHandler);
			// workType 0, 1 and 2 select the voice, video and picture default drawables. Any other
			// value keeps the image set by the layout.
			if (param_homework.workType == 0) {
				civ_pb_page_teacher.setImageResource(R.drawable.mark_teacher_voice_def);
			} else if (param_homework.workType == 1) {
				civ_pb_page_teacher.setImageResource(R.drawable.mark_teacher_video_def);
			} else if (param_homework.workType == 2) {
				civ_pb_page_teacher.setImageResource(R.drawable.mark_teacher_picture_def);
			}
			tv_pb_leftTop.setText(param_homework.workSubject);
			tv_pb_leftBottom.setText(param_homework.workDesc);
		}
		if (basePagers == null) {
			basePagers = new ArrayList<>();
		} else {
			basePagers.clear();
		}
		if (baseTitle == null) {
			baseTitle = new ArrayList<>();
		} else {
			baseTitle.clear();
		}
		// Attached before any adapter exists; it only takes effect once the handler has built the
		// pagers.
		mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Saves the tab into the page parameters, creating the object when there is none,
				// so that onCreateView can reopen the same tab.
				if (manager != null) {
					SingleActivityPage currentPage = manager.getCurrentPageLink();
					if (currentPage != null) {
						JSONObject pageParameter = currentPage.getPageParameter();
						if (pageParameter == null) {
							pageParameter = new JSONObject();
						}
						try {
							pageParameter.put(PARAM_SELECTION_FROM_VIEWPAGER_POSITION, position);
							currentPage.setPageParameter(pageParameter);
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
				// Pagers load lazily. initData runs only the first time a tab is selected, after
				// which isLoad marks the pager as loaded.
				BasePager basePager = basePagers.get(position);
				if (basePager.isLoad == false) {
					basePager.initData();
				}
				basePager.isLoad = true;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.info("onConfigurationChanged");
	}

	/**
	 * Binds the views and scales paddings, sizes and text through DisplayUtil. It stores the
	 * header, tab strip and pager views in fields that initData and the handler use later.
	 */
	private void init(View root) {
		Log.info("init");
		// The instance is not kept; the conversions below are called statically after it is built.
		// backOpen repeats the same call.
		new DisplayUtil(mContext, 720, 1231);
		LinearLayout pb_mhwp_root_ll = (LinearLayout) root.findViewById(R.id.pb_mhwp_root_ll);
		// swallow touches so they don't reach the page beneath
		pb_mhwp_root_ll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		ImageView iv_pb_page_mark = (ImageView) root.findViewById(R.id.iv_pb_page_mark);
		iv_pb_page_mark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		TextView tv_pb_homework_title = (TextView) root.findViewById(R.id.tv_pb_homework_title);
		tv_pb_homework_title.setTextSize(DisplayUtil.px2sp(30));
		headInfoRoot_rl = (RelativeLayout) root.findViewById(R.id.rl_pb_page_teacher);
		headInfoRoot_rl.setPadding((int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(10), (int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(10));
		headInfoRoot_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.info("onClick headInfoRoot_rl param_homework=" + param_homework);
				// Opens the picture book page for this homework with the same global data. A click
				// before the homework is known does nothing.
				if (param_homework != null) {
					CommonLibPictureBook.openPictureBookPage(unionGlobalData, param_homework, null, null, null, null);
				}
			}
		});
		civ_pb_page_teacher = (CircleImageView) root.findViewById(R.id.civ_pb_page_teacher);
		civ_pb_page_teacher.getLayoutParams().height = (int) DisplayUtil.heightpx2px(110);
		civ_pb_page_teacher.getLayoutParams().width = (int) DisplayUtil.widthpx2px(110);
		LinearLayout ll_pb_page_right_txt = (LinearLayout) root.findViewById(R.id.ll_pb_page_right_txt);
		LinearLayout ll_pb_page_right_txt2 = (LinearLayout) root.findViewById(R.id.ll_pb_page_right_txt2);
		ll_pb_page_right_txt.setPadding((int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(15), (int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(25));
		ll_pb_page_right_txt2.setPadding((int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(15), (int) DisplayUtil.widthpx2px(15), (int) DisplayUtil.heightpx2px(25));
		tv_pb_leftTop = (TextView) root.findViewById(R.id.tv_pb_leftTop);
		tv_pb_leftTop.setTextSize(DisplayUtil.px2sp(32));
		tv_pb_leftBottom = (TextView) root.findViewById(R.id.tv_pb_leftBottom);
		tv_pb_leftBottom.setTextSize(DisplayUtil.px2sp(24));
		tv_pb_rightTop = (TextView) root.findViewById(R.id.tv_pb_rightTop);
		tv_pb_rightTop.setTextSize(DisplayUtil.px2sp(36));
		tv_pb_rightBottom = (TextView) root.findViewById(R.id.tv_pb_rightBottom);
		tv_pb_rightBottom.setTextSize(DisplayUtil.px2sp(26));
		root.findViewById(R.id.view_1).getLayoutParams().height = (int) DisplayUtil.heightpx2px(1);
		root.findViewById(R.id.view_2).getLayoutParams().height = (int) DisplayUtil.heightpx2px(7);

		pageSlidingTab_root_rl = (RelativeLayout) root.findViewById(R.id.pageSlidingTab_root);
		mTabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.pageSlidingTab);
		slidingTab_indicator_bg = (ImageView) root.findViewById(R.id.slidingTab_indicator_bg);
		// 360 is half of the 720 reference width passed to DisplayUtil.
		slidingTab_indicator_bg.getLayoutParams().width = (int) DisplayUtil.widthpx2px(360);

		mTabStrip.setTextSize((int) DisplayUtil.px2sp(30));
		mTabStrip.setIndicatorHeight((int) DisplayUtil.heightpx2px(4));
		mTabStrip.setUnderlineHeight((int) DisplayUtil.heightpx2px(1));
		mViewPager = (MyViewPager) root.findViewById(R.id.mvp_pb);

	}

	/**
	 * Returns to the previous page through the manager. With no manager it does nothing, and the
	 * page stays shown.
	 */
	public void back() {
		if (manager != null) {
			manager.back();
		}
	}

	/**
	 * Runs when the page comes back to the front. It redoes the DisplayUtil setup and the portrait
	 * and fullscreen handling, this time also accepting sensor portrait, then fetches again so the
	 * handler rebuilds every tab from fresh data.
	 */
	@Override
	public void backOpen() {
		super.backOpen();
		Log.info("backOpen");
		new DisplayUtil(mContext, 720, 1231);
		Activity activity = getActivity();
		if (activity != null) {
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			android.view.Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// mStudentHomeworks exists only after initData has run with a homework, so a page that
		// never fetched does not fetch here.
		if (mStudentHomeworks != null) {
			InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
			mStudentHomeworks.update(markHomeworkPageHandler);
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
		// Hides the overlay so it does not stay on screen when the page pauses while a fetch is
		// pending; mainInterface is checked for null first.
		if (InitLibPictureBook.mainInterface != null && InitLibPictureBook.mainInterface.isShowRotatingLoadingLayout()) {
			InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		super.onDestroy();
	}
}
