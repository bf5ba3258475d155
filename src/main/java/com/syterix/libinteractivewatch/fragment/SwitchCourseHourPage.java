/*
 * Shows one course hour as a fragment page: a player view, a courseware area (paged files or an
 * HTML page in a WebView), a comment list or homework list, and a quiz that gates entry to
 * interactive sessions. onCreateView reads the page parameters and the category flags, builds the
 * views in init, loads the course hour into the player, and starts fetching courseware. Fetch
 * results come back through handler callbacks. These fill shared lists such as courseWareData,
 * courseWareFileData and courseWareAndHomeWorkData, and toggle the progress overlays. Before
 * opening another page, click handlers call setPageParam and cancel the player's periodic
 * handlers, and backOpen restarts them on return. onPause/onResume and disableAPP/enableAPP share
 * breakPoint to stop playback and later reopen it at the saved position.
 */
package com.syterix.libinteractivewatch.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.confplayer.ConfPlayer;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.adapter.CourseWareAndHomeWorkData;
import com.syterix.libinteractivewatch.adapter.CourseWareFileVPCHDPAdapter;
import com.syterix.libinteractivewatch.adapter.CourseWareHListAdapter;
import com.syterix.libinteractivewatch.adapter.HomeWorkHListAdapter;
import com.syterix.libinteractivewatch.fragment.CourseWarePage.GetCourseWareListMode;
import com.syterix.libinteractivewatch.view.AnswerDialog;
import com.syterix.libinteractivewatch.view.CourseWareListDialog;
import com.syterix.libinteractivewatch.view.CoursehourPlayerView;
import com.syterix.libinteractivewatch.view.LianXiKeTabDialog;
import com.syterix.libinteractivewatch.view.SCHP_CommentListView;
import com.syterix.libinteractivewatch.view.TabDialog;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.libpicturebook.CommonLibPictureBook;
import com.syterix.mycontrol.driftview.DriftView;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.aquatif.CourseWareFile;
import com.syterix.mydatatif.aquatif.CourseWareList;
import com.syterix.mydatatif.aquatif.QuickTest;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.audio.PlayAudio;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.MyMediaPlayer;
import com.syterix.refreshlibrary.HorizontalListView;
import com.syterix.unionlogin.aqua.CookieStyle;
import com.syterix.unionlogin.aquapass.Points;
import com.syterix.wfestif.TifUser;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in fields because the async handler callbacks below read and write it long
 * after the call that started the fetch has returned.
 */
public class SwitchCourseHourPage extends MyFragment {
	private final static Logger Log = Logger.getLogger(SwitchCourseHourPage.class);
	private Context mContext = null;
	/**
	 * Looked up by activity name in onCreateView. It supplies the page parameters read by
	 * getPageParam and written by setPageParam, and performs back navigation; several paths
	 * null-check it before use.
	 */
	private SingleActivityPageManager manager = null;
	//标题
	private RelativeLayout titleRoot_rl = null;
	private ImageView back_iv = null;
	private ImageView gotoHomePage_iv = null;
	private TextView title_tv = null;
	//scrollView
	private ScrollView scrollView_sv = null;
	//直播课程海报
	private ImageView liveCoursePoster_iv = null;
	private FrameLayout commentHomeWorkRoot_fl = null;
	//视频框
	private FrameLayout playViewSmallArea_fl = null;
	private FrameLayout playViewFullScreenArea_fl = null;
	private CoursehourPlayerView player_pv = null;
	//课件列表
	private GetCourseWareListMode currentMode = GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes;
	//课件区域
	private RelativeLayout courseWareFileRoot_rl = null;
	private MyViewPager courseWareFile_mvp = null;
	private CourseWareFileVPCHDPAdapter courseWareFileViewPagerAdapter = null;
	private ImageView showCourseWareList_iv = null;
	private RelativeLayout showCourseWareFilePBRoot_rl = null;
	private CourseWare teacherNotes = null;
	private CourseWare selfNotes = null;
	/**
	 * The teacher-notes and self-notes fetches run at the same time. Each of their handlers sets
	 * its own flag, and only the callback that finds both flags true builds the merged list and
	 * then clears both.
	 */
	private boolean isGetTeacheNotesHandlerBack = false;
	private boolean isGetSelfNotesHandlerBack = false;
	private WebView courseWare_wb = null;
	private GestureDetector mGestureDetector = null;
	/**
	 * 30 seconds in milliseconds. Used both as the delay of the timeout message and as the elapsed
	 * time that must be exceeded before an HTML load counts as failed.
	 */
	private static final int LOAD_HTML_TIMEOUT = 1000 * 30;
	/**
	 * A load counts as complete only when loadHTMLEndTime is later than loadHTMLStartTime. The
	 * start time is reset on every HTML load, so an end time left over from an earlier load does
	 * not count.
	 */
	private long loadHTMLStartTime = 0;
	private long loadHTMLEndTime = 0;
	/**
	 * Starts true. loadHTMLFail sets it false after a failed HTML load of a coursewareType 6 item,
	 * so the next getCourseWareFileListData takes the file-list path instead of retrying the HTML
	 * page.
	 */
	private boolean isLoadDanCiKaHTML = true;
	private ImageView openCourseWarePageBtn_iv = null;
	//课件和作业列表
	private FrameLayout courseWareRoot_fl = null;
	private LinearLayout courseWareListRoot_ll = null;
	private ImageView courseWareListLeftArrow_iv = null;
	private ImageView courseWareListRightArrow_iv = null;
	private RelativeLayout courseWarePBRoot_rl = null;
	private HorizontalListView courseWareList_hlv = null;
	private CourseWareHListAdapter courseWareHListAdapter = null;
	/**
	 * Backs the horizontal strip used in the isZhiShiKe layout. The courseware handlers add
	 * coursewares first and getHomeworksHandler appends homework after them, without clearing.
	 */
	private ArrayList<CourseWareAndHomeWorkData> courseWareAndHomeWorkData = new ArrayList<CourseWareAndHomeWorkData>();
	//评论列表
	private SCHP_CommentListView commentListView_clv = null;
	//作业列表
	private RelativeLayout homeWorkListPBRoot_rl = null;
	private LinearLayout homeWorkRoot_ll = null;
	private LinearLayout homeWorkTitle_ll = null;
	private ImageView homeWorkTitle_iv = null;
	private TextView homeWorkTitle_tv = null;
	private ImageView homeWorkListIcon_iv = null;
	private LinearLayout homeWorkListRoot_ll = null;
	private ImageView homeWorkListLeftArrow_iv = null;
	private ImageView homeWorkListRightArrow_iv = null;
	private HorizontalListView homeWorkList_hlv = null;
	private HomeWorkHListAdapter homeWorkHListAdapter = null;
	/**
	 * Backs the homework list shown in the isHeXinKe layout. updateHomeworksHandler replaces its
	 * contents on every refresh.
	 */
	private ArrayList<Homework> homeworkData = new ArrayList<Homework>();
	private CourseWareListDialog courseWareListDialog = null;
	private TabDialog tabDialog = null;
	private LianXiKeTabDialog lianXiKeTabDialog = null;
	//参数
	private String paramPlayerWindowSize = "player_window_size_small";
	/**
	 * These keys are read by getPageParam and written back by setPageParam, so the same page link
	 * carries the current course hour, courseware, file and list mode across a visit to another
	 * page.
	 */
	public static final String PARAM_COURSE_HOUR = "param_course_hour";
	private CourseHour courseHour = null;
	/**
	 * Filled lazily, on the first fling, by getCourseHourDataAndFind or getCourseHourDataHandler,
	 * and reused for later flings. Nothing here clears it.
	 */
	private ArrayList<CourseHour> courseHourData = new ArrayList<CourseHour>();
	public static final String PARAM_LIVE_COURSE = "param_live_course";
	private LiveCourse liveCourse = null;
	public static final String PARAM_CURRENT_COURSE_WARE_OBJECT_ID = "param_current_course_ware_object_id";
	private String paramCourseWareObjectID = null;
	public static final String PARAM_CURRENT_COURSE_WARE_FILE_OBJECT_ID = "param_current_course_ware_file_object_id";
	private String paramCourseWareFileObjectID = null;
	public static final String PARAM_GET_COURSE_WARE_LIST_MODE = "param_get_course_ware_list_mode";
	private CourseWare currentCourseWare = null;
	private ArrayList<CourseWare> courseWareData = new ArrayList<CourseWare>();
	private ArrayList<CourseWareFile> courseWareFileData = new ArrayList<CourseWareFile>();
	/**
	 * Updated by MyViewPagerChangeListener and reset by updateCourseWareFileListHandler.
	 * setPageParam saves the file at this index only when the index is within courseWareFileData.
	 */
	private int currentCourseWareFileIndex = 0;
	/**
	 * Holds liveCourse.category only when one of the known category strings matched. Otherwise it
	 * stays null, and several dialogs pick their skin from that null check.
	 */
	private String[] courseCategory = null;
	private boolean isHeXinKe = false;
	private boolean isLianXiKe = false;
	private boolean isLianXiKeVIP = false;
	private boolean isLianXiKeSignup = false;
	private boolean isLianXiKeXiaoBan = false;
	private boolean isZhiShiKe = false;
	//漂移
	private DriftView driftView = null;
	/**
	 * Upper bound on how many eligible quick tests findRandomQuickTestData draws. A value of 0
	 * skips the quiz entirely.
	 */
	private int randomQuickTestCount = 3;
	private ArrayList<QuickTest> randomQuickTestData = new ArrayList<QuickTest>();
	/**
	 * True until one getCourseHourDetailHandler callback arrives, so the detail is fetched at most
	 * once per course hour. The isLianXiKe list dialog sets it true again when it switches course
	 * hours.
	 */
	private boolean isGetCourseHourDetail = true;
	private int quickTestIndex = 0;
	/**
	 * Set only from the "unionGlobalData" page parameter. onCreateView backs out of the page when
	 * it or any of the three user objects taken from it is missing.
	 */
	UnionGlobalData unionGlobalData = null;
	CookieStyle[] cookieStyles = null;
	Points userPoints = null;
	TifUser tifUser = null;
	aqua tifAqua = null;
	AppUser iecsAppUser = null;
	boolean isGotoHome = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);

		InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();

		// container must be non-null here. The context taken from it is later handed to dialogs,
		// adapters and the player view.
		mContext = container.getContext();
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);
		// Order matters. getPageParam fills liveCourse, which getCourseCategory reads, and both
		// must run before init, which uses the category flags and courseCategory to choose the
		// layout.
		getPageParam();
		getCourseCategory();
		View view = inflater.inflate(R.layout.liw_switch_course_hour_page, container, false);
		// Without the global data, or without tifUser, tifAqua and iecsAppUser, the page navigates
		// back and init never runs. The inflated view is still returned, just unbound.
		if (unionGlobalData != null) {
			cookieStyles = unionGlobalData.getCookieStyles();
			userPoints = unionGlobalData.getUserPoints();
			tifUser = unionGlobalData.getTifUser();
			tifAqua = unionGlobalData.getTifAqua();
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			if (tifUser != null && tifAqua != null && iecsAppUser != null) {
				init(view);
				// Runs before setCourseHour so that paramPlayerWindowSize and the DisplayUtil
				// scale are already set when the player view receives its data.
				changeScreenOrientation(paramPlayerWindowSize);
				setCourseHour();
				// currentMode is either the default combined mode or the mode passed in the page
				// parameters. In the combined mode, an empty courseware list makes
				// getCourseWareListHandler fall back to the notes fetch.
				getCourseWareListData(currentMode);
				// Exactly one branch runs. isHeXinKe shows the file pager and the homework list.
				// isZhiShiKe shows the courseware/homework strip and comments, loading comments
				// with true. Every other case shows the file pager and comments, loading comments
				// with false.
				if (isHeXinKe) {
					courseWareFileRoot_rl.setVisibility(View.VISIBLE);
					homeWorkRoot_ll.setVisibility(View.VISIBLE);
					if (courseHour != null && courseHour.homeworks != null) {
						homeWorkListPBRoot_rl.setVisibility(View.VISIBLE);
						courseHour.homeworks.update(updateHomeworksHandler);
					}
				} else if (isZhiShiKe) {
					courseWareRoot_fl.setVisibility(View.VISIBLE);
					commentListView_clv.setVisibility(View.VISIBLE);
					commentListView_clv.getCommentsData(unionGlobalData, courseHour.courseHourID, true);
				} else {
					courseWareFileRoot_rl.setVisibility(View.VISIBLE);
					commentListView_clv.setVisibility(View.VISIBLE);
					commentListView_clv.getCommentsData(unionGlobalData, courseHour.courseHourID, false);
				}
				// For any of the four isLianXiKe flags, the page reports entering the course and
				// starts the wrong-answer timer with drawDaTiTimeHandler. That handler swaps the
				// interact button for a countdown while the timer reports time left.
				if (isLianXiKe || isLianXiKeVIP || isLianXiKeSignup || isLianXiKeXiaoBan) {
					liveCourse.reportEnterCourse();
					CommonLibInteractiveWatch.runDaTiErrorDownTimeTimer(0, false, drawDaTiTimeHandler);
				}
			} else {
				manager.back();
			}
		} else if (manager != null) {
			manager.back();
		}

		return view;
	}

	/**
	 * Searches cookieStyles for the entry whose id equals the quick test's cookiestyle. The loop
	 * stops at the first matching id even when its movingmode is not 1, and then nothing plays.
	 * Tapping the drifting image opens an AnswerDialog. Dismissing that dialog, or the drift
	 * finishing on its own, both ask the player to look for the next quick test.
	 */
	public void runDriftView(final QuickTest _quickTest) {
		Log.info("runDriftView");
		if (driftView != null && _quickTest != null && !TextUtils.isEmpty(_quickTest.cookiestyle) && cookieStyles != null && cookieStyles.length > 0) {
			for (int i = 0; i < cookieStyles.length; i++) {
				CookieStyle cookieStyle = cookieStyles[i];
				if (cookieStyle != null && !TextUtils.isEmpty(cookieStyle.cookiestyleid) && cookieStyle.cookiestyleid.compareTo(_quickTest.cookiestyle) == 0) {
					if (cookieStyle.movingmode == 1 && cookieStyle.movingarg != null) {
						driftView.clear();
						// Direction codes 1 to 4 map to the four drift directions. Any other code
						// makes no setDriftDirection call at all.
						if (cookieStyle.movingarg.direction == 1) {
							driftView.setDriftDirection(DriftView.DriftDirection.fromRightToLeft);
						} else if (cookieStyle.movingarg.direction == 2) {
							driftView.setDriftDirection(DriftView.DriftDirection.fromLeftToRight);
						} else if (cookieStyle.movingarg.direction == 3) {
							driftView.setDriftDirection(DriftView.DriftDirection.fromBottomToTop);
						} else if (cookieStyle.movingarg.direction == 4) {
							driftView.setDriftDirection(DriftView.DriftDirection.fromTopToBottom);
						}
						driftView.setScreenposition(cookieStyle.movingarg.screenposition);
						driftView.setSingleDriftCompleteTime(cookieStyle.movingarg.duration);
						driftView.setDriftCount(cookieStyle.movingarg.repeat);

						// Each animation value falls back to 0 when animationarg is null. isAnim
						// additionally needs animated > 0, so animated 1 with a null animationarg
						// gives isAnim false with pages, fps and interval all 0.
						boolean isAnim = cookieStyle.animated > 0 && cookieStyle.animationarg != null;
						int pages = cookieStyle.animationarg != null ? cookieStyle.animationarg.animationpages : 0;
						int fps = cookieStyle.animationarg != null ? cookieStyle.animationarg.fps : 0;
						int interval = cookieStyle.animationarg != null ? cookieStyle.animationarg.interval : 0;
						driftView.setAnimation(isAnim, cookieStyle.iconwidth, cookieStyle.iconheight, pages ,fps, interval);
						String imageURL = cookieStyle.getIconURL();
						driftView.setImageURL(imageURL, 0);
						Log.info("runDriftView cookietime=" + _quickTest.cookietime + "; direction=" + cookieStyle.movingarg.direction + "; screenposition=" + cookieStyle.movingarg.screenposition + "; duration=" + cookieStyle.movingarg.duration + "; repeat=" + cookieStyle.movingarg.repeat + "; isAnim=" + isAnim + "; pages=" + pages + "; fps=" + fps + "; interval=" + interval + "; iconwidth=" + cookieStyle.iconwidth + "; iconheight=" + cookieStyle.iconheight + "; imageURL=" + imageURL);
						driftView.setCallBackListener(new DriftView.CallBackListener() {
							@Override
							public void animationImageClick() {
								if (userPoints != null && _quickTest != null && _quickTest.test != null) {
									// The drift is cleared before the dialog opens, so the image
									// is not still moving behind the question.
									driftView.clear();

									// In full-screen mode the dialog gets its close icon on the
									// right and no status bar. In any other mode it keeps the top
									// icon and the status bar. The same choice is made in
									// showCourseHourListClick and showAnswerDialog.
									String closeIconLocation = "close_icon_location_top";
									boolean haveStatusBar = true;
									if (paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
										closeIconLocation = "close_icon_location_right";
										haveStatusBar = false;
									}

									new AnswerDialog(mContext, userPoints, haveStatusBar, closeIconLocation, _quickTest.test, _quickTest.getQuestionURL(), null, new AnswerDialog.OnCallBackListener() {
										@Override
										public void dialogDismiss(boolean _isCorrect) {
											Log.info("dialogDismiss");
											if (player_pv != null) {
												player_pv.findQuickTest();
											}
										}
									}).show();
								}
							}

							@Override
							public void driftCompletion() {
								Log.info("driftCompletion");
								if (player_pv != null) {
									player_pv.findQuickTest();
								}
							}
						});
						driftView.play();
					}
					break;
				}
			}
		}
	}

	/**
	 * The first recognised category decides, and only one of the flags is ever set. courseCategory
	 * stays null when nothing matches. Elsewhere a null courseCategory selects the orange title
	 * and orange tips, and onCreateView uses the default layout.
	 */
	private void getCourseCategory() {
		Log.info("getCourseCategory");
		// Scans the categories in array order, and the first element matching any of the six
		// strings wins. For example, ["x", "outofschool/liveroom_vip", "outofschool/liveroom"]
		// sets only isLianXiKeVIP. contentEquals and compareTo == 0 both require an exact,
		// case-sensitive match.
		if (liveCourse != null && liveCourse.category != null && liveCourse.category.length > 0) {
			for (int i = 0; i < liveCourse.category.length; i++) {
				String category = liveCourse.category[i];
				if (!TextUtils.isEmpty(category) && category.contentEquals("outofschool/liveroom")) {
					isLianXiKe = true;
					courseCategory = liveCourse.category;
					break;
				} else if (!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_hexin") == 0) {
					isHeXinKe = true;
					courseCategory = liveCourse.category;
					break;
				} else if (!TextUtils.isEmpty(category) && category.compareTo("outofschool/listening_learning") == 0) {
					isZhiShiKe = true;
					courseCategory = liveCourse.category;
					break;
				} else if (!TextUtils.isEmpty(category) && category.contentEquals("outofschool/liveroom_vip")) {
					isLianXiKeVIP = true;
					courseCategory = liveCourse.category;
					break;
				} else if (!TextUtils.isEmpty(category) && category.contentEquals("outofschool/liveroom_signup")) {
					isLianXiKeSignup = true;
					courseCategory = liveCourse.category;
					break;
				} else if (!TextUtils.isEmpty(category) && category.contentEquals("outofschool/liveroom_xiaoban")) {
					isLianXiKeXiaoBan = true;
					courseCategory = liveCourse.category;
					break;

				}
			}
		}
	}

	/**
	 * Stores the requested size first, then handles only the two known values; any other string is
	 * stored and nothing else happens. When the activity has not yet requested the matching
	 * orientation, the request triggers a rotation and the restyle waits for
	 * onConfigurationChanged. When it already has, no rotation comes, so changeUISytle is called
	 * directly.
	 */
	public void changeScreenOrientation(String _playerWindowSize) {
		Log.info("changeScreenOrientation _playerWindowSize=" + _playerWindowSize);
		paramPlayerWindowSize = _playerWindowSize;
		if (!TextUtils.isEmpty(paramPlayerWindowSize)) {
			if (paramPlayerWindowSize.compareTo("player_window_size_small") == 0) {
				// The DisplayUtil instance is discarded, so it is built only for its side effect.
				// The design size given here (720 by 1231 for small, 1280 by 720 for full screen)
				// is the basis for every later widthpx2px, heightpx2px and px2sp call.
				new DisplayUtil(mContext, 720, 1231);

				Activity activity = this.getActivity();
				if (activity != null) {
					if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						changeUISytle();
					}
					// Leaving full screen clears FLAG_FULLSCREEN so the status bar returns, and
					// uses pan mode for the soft keyboard.
					activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			} else if (paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
				new DisplayUtil(mContext, 1280, 720);

				Activity activity = this.getActivity();
				if (activity != null) {
					// The fullscreen flag is set before landscape is requested, so the window
					// already hides the status bar when the rotation arrives.
					activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						changeUISytle();
					}
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.info("onConfigurationChanged");
		if (manager != null) {
			SingleActivityPage page = manager.getCurrentPageLink();
			if (page != null && page.getPageName() != null) {
				String pageName = page.getPageName();
				if (pageName != null && pageName.length() > 0 && pageName.compareTo(SwitchCourseHourPage.class.getName()) == 0) {
					changeUISytle();
				}
			}
		}
	}

	private void init(View view) {
		Log.info("init");
		// One detector serves both the scroll view and the WebView touch listeners. Of its
		// callbacks only onFling acts; the rest just log.
		mGestureDetector = new GestureDetector(mContext, new LearnGestureListener());
		FrameLayout root_fl = (FrameLayout) view.findViewById(R.id.liw_schp_root_fl);
		// The root consumes every touch it receives, so touches that no child handles do not reach
		// whatever lies beneath this page.
		root_fl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		titleRoot_rl = (RelativeLayout) view.findViewById(R.id.liw_schp_titleRoot_rl);
		if (courseCategory != null) {
			titleRoot_rl.setBackgroundResource(R.color.liw_chdp_title_root_bg_color_gre);
		} else {
			titleRoot_rl.setBackgroundResource(R.color.liw_chdp_title_root_bg_color_org);
		}
		back_iv = (ImageView) view.findViewById(R.id.liw_schp_back_iv);
		back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		gotoHomePage_iv = (ImageView) view.findViewById(R.id.liw_schp_gotoHomePage_iv);
		gotoHomePage_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The home button reports leaving the course before navigating away, the same way
				// back() does on its non-full-screen path.
				reportLeaveCourse();
				CommonLibInteractiveWatch.gotoHomePage();
			}
		});
		title_tv = (TextView) view.findViewById(R.id.liw_schp_title_tv);
		scrollView_sv = (ScrollView) view.findViewById(R.id.liw_schp_scrollView_sv);
		scrollView_sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the detector returns false the ScrollView still handles the event and
				// scrolls normally. Only a recognised fling returns true and consumes the event.
				return mGestureDetector.onTouchEvent(event);
			}
		});
		liveCoursePoster_iv = (ImageView) view.findViewById(R.id.liw_schp_liveCoursePoster_iv);
		commentHomeWorkRoot_fl = (FrameLayout) view.findViewById(R.id.liw_schp_commentHomeWorkRoot_fl);
		// The comment/homework container wraps its content, with no background, in the isZhiShiKe
		// and default layouts. isHeXinKe gives it a fixed height of 334 (passed through ViewUtils)
		// and a background.
		if (isZhiShiKe) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) commentHomeWorkRoot_fl.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			commentHomeWorkRoot_fl.setLayoutParams(layoutParams);
			commentHomeWorkRoot_fl.setBackgroundResource(0);
		} else if (isHeXinKe) {
			ViewUtils.setViewLayoutParams(commentHomeWorkRoot_fl, ViewGroup.LayoutParams.MATCH_PARENT, 334);
			commentHomeWorkRoot_fl.setBackgroundResource(R.drawable.liw_chdp_commentlist_root_bg);
		} else {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) commentHomeWorkRoot_fl.getLayoutParams();
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			commentHomeWorkRoot_fl.setLayoutParams(layoutParams);
			commentHomeWorkRoot_fl.setBackgroundResource(0);
		}
		// The player is created in code rather than inflated. It starts in the small area, and
		// changeUISytle moves it between the small and full-screen containers.
		player_pv = new CoursehourPlayerView(mContext);
		player_pv.setPlayViewCallBack(new CoursehourPlayerView.PlayViewCallBack() {
			@Override
			public void commentButtonClick() {
				// Every handler that opens another page follows this order: save state with
				// setPageParam, pause the comment list, and cancel the player's end-time and
				// online-count handlers, which backOpen restarts on return. The discussion title
				// falls back to courseName when courseHourName is empty.
				if (courseHour != null) {
					setPageParam();
					commentListView_clv.pause();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					String courseHourName = courseHour.courseHourName;
					if (TextUtils.isEmpty(courseHourName)) {
						courseHourName = courseHour.courseName;
					}
					CommonLibInteractiveWatch.openDiscussionPage(unionGlobalData, "comments/", courseHourName, courseHour, courseCategory);
				}
			}

			@Override
			public void showCourseHourListClick(String[] _category, String _playerWindowSize) {
				// Any of the four isLianXiKe flags gets the LianXiKeTabDialog; every other
				// category gets the TabDialog. Both switch hours only when the picked courseHourID
				// differs from the current one.
				if (courseHour != null && !TextUtils.isEmpty(courseHour.courseCode)) {
					String closeIconLocation = "close_icon_location_top";
					boolean haveStatusBar = true;
					if (_playerWindowSize.compareTo("player_window_size_full_screen") == 0) {
						closeIconLocation = "close_icon_location_right";
						haveStatusBar = false;
					}
					if (isLianXiKe || isLianXiKeVIP || isLianXiKeSignup || isLianXiKeXiaoBan) {
						lianXiKeTabDialog = new LianXiKeTabDialog(mContext, unionGlobalData, tifUser, haveStatusBar, closeIconLocation, courseCategory, liveCourse, "focus_course_list_tab", new LianXiKeTabDialog.OnClickListener() {
							@Override
							public void listItemClick(CourseHour _courseHour) {
								if (_courseHour != null && !TextUtils.isEmpty(_courseHour.courseHourID) && _courseHour.courseHourID.compareTo(courseHour.courseHourID) != 0) {
									// Set to true so the new hour's detail is fetched before its
									// next quiz.
									isGetCourseHourDetail = true;
									changeCourseHour(_courseHour);
								}
								lianXiKeTabDialog.dismiss();
								lianXiKeTabDialog = null;
							}

							@Override
							public void pingYuClick(LiveCourse _liveCourse) {
								Log.info("pingYuClick _liveCourse=" + _liveCourse);
								if (InitLibInteractiveWatch.mICallback != null) {
									setPageParam();
									player_pv.refresUpdateEndTimeHandler.cancel();
									player_pv.cycleGetOnlineStudentNumberHandler.cancel();
									InitLibInteractiveWatch.mICallback.openCoursehourCommentPage(unionGlobalData, _liveCourse);
								}
							}

							@Override
							public void yuYueClick(LiveCourse _liveCourse) {
								Log.info("预约 yuYueClick liveCourse=" + _liveCourse);
								if (_liveCourse != null && InitLibInteractiveWatch.mICallback != null) {
									setPageParam();
									player_pv.refresUpdateEndTimeHandler.cancel();
									player_pv.cycleGetOnlineStudentNumberHandler.cancel();
									InitLibInteractiveWatch.mICallback.openReservationPage(_liveCourse, unionGlobalData);
								}
							}

							@Override
							public void closeIconClick() {
								lianXiKeTabDialog.dismiss();
								lianXiKeTabDialog = null;
							}
						});
						lianXiKeTabDialog.show();
					} else {
						tabDialog = new TabDialog(mContext, unionGlobalData, tifUser, haveStatusBar, closeIconLocation, courseCategory, courseHour.courseCode, courseHour.courseHourID, liveCourse, "focus_course_list_tab", new TabDialog.OnClickListener() {
							@Override
							public void listItemClick(CourseHour _courseHour, boolean _liveCourseCheckIsOwn) {
								if (_courseHour != null && !TextUtils.isEmpty(_courseHour.courseHourID) && _courseHour.courseHourID.compareTo(courseHour.courseHourID) != 0) {
									if (liveCourse != null) {
										// && binds tighter than ||, so the test reads: owns the
										// course, or (does not own it and the hour's bontrial is
										// "1"). A non-owner who picks a non-trial hour gets a
										// signup tip instead, and its second button opens the
										// purchase page.
										if (_liveCourseCheckIsOwn || !_liveCourseCheckIsOwn && !TextUtils.isEmpty(_courseHour.bontrial) && _courseHour.bontrial.compareTo("1") == 0) {
											changeCourseHour(_courseHour);
										} else {
											// The tip uses the green skin whenever liveCourse has
											// at least one category, even an unrecognised one.
											// This is looser than the courseCategory test used
											// elsewhere.
											boolean isGreenSkin = liveCourse != null && liveCourse.category != null && liveCourse.category.length > 0;
											String message = "如果您想观看\n\"" + _courseHour.courseHourName + "\"\n请先报名。";
											new TipsDialog(mContext, true, "close_icon_location_top", message, "取 消", "点击报名", isGreenSkin, new TipsDialog.OnClickListener() {
												@Override
												public void closeIconClick() {

												}

												@Override
												public void button1Click() {

												}

												@Override
												public void button2Click() {
													if (InitLibInteractiveWatch.mICallback != null) {
														setPageParam();
														player_pv.refresUpdateEndTimeHandler.cancel();
														player_pv.cycleGetOnlineStudentNumberHandler.cancel();
														InitLibInteractiveWatch.mICallback.openPurchasePayPage(unionGlobalData, liveCourse, null, null);
													}
												}
											}, false).show();
										}
									} else {
										// Without a liveCourse there is nothing to check ownership
										// against, so any different hour switches directly.
										changeCourseHour(_courseHour);
									}
								}
								// The dialog is dismissed on every item click, including a click
								// on the hour already playing.
								tabDialog.dismiss();
								tabDialog = null;
							}

							@Override
							public void closeIconClick() {
								tabDialog.dismiss();
								tabDialog = null;
							}
						});
						tabDialog.show();
					}

				}
			}

			@Override
			public void courseWareButtonClick() {
				if (courseHour != null) {
					setPageParam();
					commentListView_clv.pause();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					// The courseware button always opens the courseware page in OnlyCourseWare
					// mode; the teacher-emphasis button below opens it in teachernotesAndSelfnotes
					// mode.
					CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, GetCourseWareListMode.OnlyCourseWare, null, null, null, null);
				}
			}

			@Override
			public void teacherEmphasisButtonClick() {
				if (courseHour != null) {
					setPageParam();
					commentListView_clv.pause();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, GetCourseWareListMode.teachernotesAndSelfnotes, null, null, null, null);
				}
			}

			@Override
			public void interactButtonClick(LiveCourse _relatedLiveCourse) {
				Log.info("interactButtonClickF _relatedLiveCourse=" + _relatedLiveCourse);
				// A headset is required before any interaction. Only isLianXiKe with a liveCourse
				// goes through the quiz gate, and then only when daTiErrorWaitTime is 0 or less;
				// otherwise the press does nothing. All other categories open the video
				// conversation directly.
				if (!ConfPlayer.getIsHeadsetOn()) {
					boolean isGreenSkin = courseCategory != null;
					new TipsDialog(mContext, false, "close_icon_location_right", "请插入耳机才能进入互动", "确定", null, isGreenSkin, null, true).show();
				} else {
					if (isLianXiKe && liveCourse != null) {
						// A related course is first checked for ownership. Otherwise the hour
						// detail is fetched once, and then the quiz is drawn.
						if (CommonLibInteractiveWatch.daTiErrorWaitTime <= 0) {
							if (_relatedLiveCourse != null) {
								relatedLiveCourseCheckIsOwn(_relatedLiveCourse);
							} else {
								if (isGetCourseHourDetail) {
									InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
									courseHour.getDetail(getCourseHourDetailHandler);
								} else {
									findRandomQuickTestData();
								}
							}
						}
					} else {
						openVideoConversationPage();
					}
				}
			}

			@Override
			public void changePlayerWindowSize(String _playerWindowSize) {
				changeScreenOrientation(_playerWindowSize);
			}

			@Override
			public void shareButtonClick() {
				MyToast.show("敬请期待", Toast.LENGTH_LONG);
			}

			@Override
			public void huDongNumberTipClick() {
				Log.info("huDongNumberTipClick");
				setPageParam();
				commentListView_clv.pause();
				player_pv.refresUpdateEndTimeHandler.cancel();
				player_pv.cycleGetOnlineStudentNumberHandler.cancel();
				CommonLibInteractiveWatch.openInteractiveRecordPage(unionGlobalData, liveCourse.getTicket());
			}
		});
		playViewSmallArea_fl = (FrameLayout) view.findViewById(R.id.liw_schp_playViewSmallArea_fl);
		// The small area is full design width at 16:9. For example, if widthpx2px(720) yields
		// 1080, the height is 1080 * 9 / 16 = 607, since integer division drops the .5.
		int width = (int) DisplayUtil.widthpx2px(720);
		int height = width * 9 / 16;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playViewSmallArea_fl.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		playViewSmallArea_fl.setLayoutParams(layoutParams);
		playViewSmallArea_fl.addView(player_pv);

		playViewFullScreenArea_fl = (FrameLayout) view.findViewById(R.id.liw_schp_playViewFullScreenArea_fl);

		courseWareRoot_fl = (FrameLayout) view.findViewById(R.id.liw_schp_courseWareRoot_fl);
		courseWareListRoot_ll = (LinearLayout) view.findViewById(R.id.liw_schp_courseWareListRoot_ll);
		courseWareListLeftArrow_iv = (ImageView) view.findViewById(R.id.liw_schp_courseWareListLeftArrow_iv);
		courseWareListRightArrow_iv = (ImageView) view.findViewById(R.id.liw_schp_courseWareListRightArrow_iv);
		courseWarePBRoot_rl = (RelativeLayout) view.findViewById(R.id.liw_schp_showCourseWarePBRoot_rl);
		courseWareList_hlv = (HorizontalListView) view.findViewById(R.id.liw_schp_courseWareList_hlv);
		courseWareHListAdapter = new CourseWareHListAdapter(mContext, courseWareAndHomeWorkData);
		courseWareList_hlv.setAdapter(courseWareHListAdapter);
		// A courseware entry opens the courseware page at that courseware, keeping the notes mode
		// if that is current. A homework entry opens the marking page for a teacher and the
		// picture book for anyone else, and pauses the player.
		courseWareList_hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CourseWareAndHomeWorkData data = (CourseWareAndHomeWorkData) parent.getItemAtPosition(position);
				if (data != null && data.dataType != null) {
					if (data.dataType == CourseWareAndHomeWorkData.DataType.courseWare) {
						CourseWare courseWare = (CourseWare) data.data;
						if (courseWare != null && courseHour != null) {
							setPageParam();
							commentListView_clv.pause();
							player_pv.refresUpdateEndTimeHandler.cancel();
							player_pv.cycleGetOnlineStudentNumberHandler.cancel();
							String currentCourseWareID = courseWare != null && !TextUtils.isEmpty(courseWare.objectID) ? courseWare.objectID : null;
							GetCourseWareListMode mode = GetCourseWareListMode.OnlyCourseWare;
							if (currentMode == GetCourseWareListMode.teachernotesAndSelfnotes) {
								mode = GetCourseWareListMode.teachernotesAndSelfnotes;
							}
							CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, mode, currentCourseWareID, null, null, null);
						}
					} else if (data.dataType == CourseWareAndHomeWorkData.DataType.homeWork) {
						final Homework homework = (Homework) data.data;
						if (homework != null) {
							setPageParam();
							commentListView_clv.pause();
							player_pv.refresUpdateEndTimeHandler.cancel();
							player_pv.cycleGetOnlineStudentNumberHandler.cancel();
							if (iecsAppUser != null && iecsAppUser.checkIsTeacher()) {
								CommonLibPictureBook.openMarkHomeworkPage(unionGlobalData, homework);
							} else {
								CommonLibPictureBook.openPictureBookPage(unionGlobalData, homework, null, null, null, null);
							}
							playerPause();
						}
					}
				}
			}
		});
		courseWareList_hlv.setMyOnScrollChangeListener(new HorizontalListView.MyOnScrollChangeListener() {
			@Override
			public void onScrollChange(boolean _isLeftEnd, boolean _isRightEnd) {
				// The arrows are only managed when there are more than two items. With two or
				// fewer, they keep whatever visibility they already had.
				if (courseWareAndHomeWorkData.size() > 2) {
					if (_isLeftEnd) {
						courseWareListLeftArrow_iv.setVisibility(View.INVISIBLE);
						courseWareListRightArrow_iv.setVisibility(View.VISIBLE);
					} else if (_isRightEnd) {
						courseWareListLeftArrow_iv.setVisibility(View.VISIBLE);
						courseWareListRightArrow_iv.setVisibility(View.INVISIBLE);
					} else {
						courseWareListLeftArrow_iv.setVisibility(View.VISIBLE);
						courseWareListRightArrow_iv.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		courseWareFileRoot_rl = (RelativeLayout) view.findViewById(R.id.liw_schp_courseWareFileRoot_rl);
		courseWareFile_mvp = (MyViewPager) view.findViewById(R.id.liw_schp_courseWareFile_mvp);
		courseWareFileViewPagerAdapter = new CourseWareFileVPCHDPAdapter(mContext, courseWareFileData, courseCategory);
		courseWareFileViewPagerAdapter.setMyCallBackListener(new CourseWareFileVPCHDPAdapter.MyCallBackListener() {
			@Override
			public void onItemClick(CourseWareFile _courseWareFile) {
				// The current courseware and file ids are passed so the courseware page opens at
				// the same spot. For a fileType 2 file with a URL, that URL goes as the video
				// argument, and the player is paused and hidden; backOpen makes it visible again.
				if (courseHour != null) {
					setPageParam();
					commentListView_clv.pause();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					String currentCourseWareID = currentCourseWare != null && !TextUtils.isEmpty(currentCourseWare.objectID) ? currentCourseWare.objectID : null;
					String currentCourseWareFileID = _courseWareFile != null && !TextUtils.isEmpty(_courseWareFile.objectID) ? _courseWareFile.objectID : null;
					String videoURL = null;
					if (_courseWareFile != null && _courseWareFile.fileType == 2 && !TextUtils.isEmpty(_courseWareFile.getURL())) {
						videoURL = _courseWareFile.getURL();
						playerPause();
						setPlayerVisibility(false);
					}
					GetCourseWareListMode mode = GetCourseWareListMode.OnlyCourseWare;
					if (currentMode == GetCourseWareListMode.teachernotesAndSelfnotes) {
						mode = GetCourseWareListMode.teachernotesAndSelfnotes;
					}
					CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, mode, currentCourseWareID, currentCourseWareFileID, videoURL, null);
				}
			}
		});
		courseWareFile_mvp.setAdapter(courseWareFileViewPagerAdapter);
		// The page listener only records the selected index, which setPageParam later saves.
		courseWareFile_mvp.addOnPageChangeListener(new MyViewPagerChangeListener());
		showCourseWareList_iv = (ImageView) view.findViewById(R.id.liw_schp_showCourseWareList_iv);
		showCourseWareList_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens on the tab that matches currentMode. Picking an item sets
				// currentMode from the tab it came from, so a null or empty tab means
				// OnlyCourseWare, and then loads that courseware's files into the pager.
				String focusTab = "focus_only_course_ware_list_tab";
				if (currentMode != null) {
					if (currentMode == GetCourseWareListMode.teachernotesAndSelfnotes) {
						focusTab = "focus_teacher_notes_and_self_notes_list_tab";
					}
				}
				courseWareListDialog = new CourseWareListDialog(mContext, unionGlobalData, tifUser, tifAqua, true, "close_icon_location_top", courseCategory, courseHour, focusTab, new CourseWareListDialog.OnClickListener() {
					@Override
					public void listItemClick(CourseWare _courseWare, String _tab) {
						if (_courseWare != null) {
							if (!TextUtils.isEmpty(_tab)) {
								if (_tab.compareTo("focus_teacher_notes_and_self_notes_list_tab") == 0) {
									currentMode = GetCourseWareListMode.teachernotesAndSelfnotes;
								} else {
									currentMode = GetCourseWareListMode.OnlyCourseWare;
								}
							} else {
								currentMode = GetCourseWareListMode.OnlyCourseWare;
							}
							getCourseWareFileListData(_courseWare);
						}
					}

					@Override
					public void closeIconClick() {
						courseWareListDialog.dismiss();
						courseWareListDialog = null;
					}
				});
				courseWareListDialog.show();
			}
		});
		showCourseWareFilePBRoot_rl = (RelativeLayout) view.findViewById(R.id.liw_schp_showCourseWareFilePBRoot_rl);
		showCourseWareFilePBRoot_rl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;  //加载遮罩拦截触摸事件
			}
		});
		courseWare_wb = (WebView) view.findViewById(R.id.liw_schp_courseWare_wb);
		// A background colour of 0 is fully transparent, and the alpha is zeroed too, so the area
		// behind the page shows through until content is drawn.
		courseWare_wb.setBackgroundColor(0);
		courseWare_wb.getBackground().setAlpha(0);
		courseWare_wb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		//不能长按
		courseWare_wb.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		WebSettings webSetting = courseWare_wb.getSettings();
		// Caching is off, so every load fetches the page again. JavaScript is required for the
		// scripts injected through loadUrl and for the androidFunc bridge.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setDefaultTextEncodingName("utf-8");
		courseWare_wb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.info("courseWare_wb onProgressChanged newProgress=" + newProgress);
				// At 100 percent, a coursewareType 4 page gets a script that checks whether
				// pptPlayer and its playback controller exist and reports that through
				// androidFunc.getOpenCompleted. A coursewareType 6 page just has the loading
				// overlay hidden.
				if (currentCourseWare != null && currentCourseWare.coursewareType == 4) {
					if (newProgress == 100) {
						String js = "javascript:(function init1(){";
						js += "window.openCompleted = false;";
						js += "if(window.pptPlayer && window.pptPlayer.view() && window.pptPlayer.view().playbackController()){";
						js += "window.openCompleted = true;";
						js += "}";
						js += "window.androidFunc.getOpenCompleted(window.openCompleted);";
						js += "})();";
						courseWare_wb.loadUrl(js);
					}
				} else if (currentCourseWare != null && currentCourseWare.coursewareType == 6) {
					if (newProgress == 100) {
						if (showCourseWareFilePBRoot_rl != null) {
							showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
						}
					}
				}
			}
		});
		// Both ordinary load errors and SSL errors go to loadHTMLFail, which switches the
		// courseware area to its file-list fallback.
		courseWare_wb.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.info("courseWare_wb onReceivedError errorCode=" + errorCode + "; description=" + description + "; failingUrl=" + failingUrl);
				loadHTMLFail();
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				Log.info("courseWare_wb onReceivedSslError error.getUrl()=" + error.getUrl());
				loadHTMLFail();
			}
		});
		openCourseWarePageBtn_iv = (ImageView) view.findViewById(R.id.liw_schp_openCourseWarePageBtn_iv);
		openCourseWarePageBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (courseHour != null) {
					setPageParam();
					commentListView_clv.pause();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					String currentCourseWareID = currentCourseWare != null && !TextUtils.isEmpty(currentCourseWare.objectID) ? currentCourseWare.objectID : null;
					GetCourseWareListMode mode = GetCourseWareListMode.OnlyCourseWare;
					if (currentMode == GetCourseWareListMode.teachernotesAndSelfnotes) {
						mode = GetCourseWareListMode.teachernotesAndSelfnotes;
					}
					CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, mode, currentCourseWareID, null, null, null);
				}
			}
		});
		// The comment icon opens the same discussion page as the player's comment button, with the
		// same name fallback.
		commentListView_clv = (SCHP_CommentListView) view.findViewById(R.id.liw_schp_commentListView_clv);
		commentListView_clv.setCallbackListener(new SCHP_CommentListView.CallbackListener() {
			@Override
			public void commentIconClick() {
				Log.info("commentIconClick");
				if (courseHour != null) {
					setPageParam();
					commentListView_clv.pause();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					String courseHourName = courseHour.courseHourName;
					if (TextUtils.isEmpty(courseHourName)) {
						courseHourName = courseHour.courseName;
					}
					CommonLibInteractiveWatch.openDiscussionPage(unionGlobalData, "comments/", courseHourName, courseHour, courseCategory);
				}
			}
		});
		homeWorkListPBRoot_rl = (RelativeLayout) view.findViewById(R.id.liw_schp_homeWorkListPBRoot_rl);
		// Like the other loading overlays, it swallows touches so the homework list cannot be
		// tapped while it is loading.
		homeWorkListPBRoot_rl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		homeWorkRoot_ll = (LinearLayout) view.findViewById(R.id.liw_schp_homeWorkRoot_ll);
		homeWorkTitle_ll = (LinearLayout) view.findViewById(R.id.liw_schp_homeWorkTitle_ll);
		homeWorkTitle_iv = (ImageView) view.findViewById(R.id.liw_schp_homeWorkTitle_iv);
		homeWorkTitle_tv = (TextView) view.findViewById(R.id.liw_schp_homeWorkTitle_tv);
		homeWorkListIcon_iv = (ImageView) view.findViewById(R.id.liw_schp_homeWorkListIcon_iv);
		homeWorkListRoot_ll = (LinearLayout) view.findViewById(R.id.liw_schp_homeWorkListRoot_ll);
		homeWorkListLeftArrow_iv = (ImageView) view.findViewById(R.id.liw_schp_homeWorkListLeftArrow_iv);
		homeWorkListRightArrow_iv = (ImageView) view.findViewById(R.id.liw_schp_homeWorkListRightArrow_iv);
		homeWorkList_hlv = (HorizontalListView) view.findViewById(R.id.liw_schp_homeWorkList_hlv);
		homeWorkHListAdapter = new HomeWorkHListAdapter(mContext, iecsAppUser, homeworkData);
		homeWorkList_hlv.setAdapter(homeWorkHListAdapter);
		// Same teacher/student split as the homework branch of the courseware strip above.
		homeWorkList_hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Homework homework = (Homework) parent.getItemAtPosition(position);
				if (homework != null) {
					setPageParam();
					commentListView_clv.pause();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					if (iecsAppUser != null && iecsAppUser.checkIsTeacher()) {
						CommonLibPictureBook.openMarkHomeworkPage(unionGlobalData, homework);
					} else {
						CommonLibPictureBook.openPictureBookPage(unionGlobalData, homework, null, null, null, null);
					}
					playerPause();
				}
			}
		});
		homeWorkList_hlv.setMyOnScrollChangeListener(new HorizontalListView.MyOnScrollChangeListener() {
			@Override
			public void onScrollChange(boolean _isLeftEnd, boolean _isRightEnd) {
				if (homeworkData.size() > 2) {
					if (_isLeftEnd) {
						homeWorkListLeftArrow_iv.setVisibility(View.INVISIBLE);
						homeWorkListRightArrow_iv.setVisibility(View.VISIBLE);
					} else if (_isRightEnd) {
						homeWorkListLeftArrow_iv.setVisibility(View.VISIBLE);
						homeWorkListRightArrow_iv.setVisibility(View.INVISIBLE);
					} else {
						homeWorkListLeftArrow_iv.setVisibility(View.VISIBLE);
						homeWorkListRightArrow_iv.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// runDriftView and onDestroy both use this view; runDriftView checks it for null,
		// onDestroy does not.
		driftView = (DriftView) view.findViewById(R.id.liw_schp_driftview_dv);

	}

	/**
	 * Applies sizes for the current window mode using the DisplayUtil scale set by
	 * changeScreenOrientation, so it must run after that. Small mode resizes the title bar, the
	 * strip and pager areas, the arrows and the homework header from design pixels, and moves the
	 * player back to the small area. Full-screen mode only moves the player.
	 */
	private void changeUISytle() {
		Log.info("changeUISytle");
		if (!TextUtils.isEmpty(paramPlayerWindowSize)) {
			if (paramPlayerWindowSize.compareTo("player_window_size_small") == 0) {
				ViewGroup.LayoutParams layoutParams = titleRoot_rl.getLayoutParams();
				layoutParams.height = (int) DisplayUtil.heightpx2px(70);
				titleRoot_rl.setLayoutParams(layoutParams);

				layoutParams = back_iv.getLayoutParams();
				layoutParams.width = (int) DisplayUtil.widthpx2px(89);
				back_iv.setLayoutParams(layoutParams);

				layoutParams = gotoHomePage_iv.getLayoutParams();
				layoutParams.width = (int) DisplayUtil.widthpx2px(89);
				gotoHomePage_iv.setLayoutParams(layoutParams);

				title_tv.setTextSize(DisplayUtil.px2sp(30));

				// The player is moved only when the other container has children. Calling this
				// twice in the same mode therefore does not try to add the player a second time.
				if (playViewFullScreenArea_fl.getChildCount() > 0) {
					playViewFullScreenArea_fl.removeView(player_pv);
					playViewSmallArea_fl.addView(player_pv);
				}
				player_pv.changeUISize(paramPlayerWindowSize);
				FrameLayout.LayoutParams frameLayoutParams = null;

				frameLayoutParams = (FrameLayout.LayoutParams) courseWareRoot_fl.getLayoutParams();
				frameLayoutParams.height = (int) DisplayUtil.heightpx2px(136);
				frameLayoutParams.topMargin = (int) DisplayUtil.heightpx2px(7);
				frameLayoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(7);
				courseWareRoot_fl.setLayoutParams(frameLayoutParams);
				courseWareListRoot_ll.setPadding(0, (int) DisplayUtil.heightpx2px(17), 0, (int) DisplayUtil.heightpx2px(17));
				RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) courseWareListLeftArrow_iv.getLayoutParams();
				relativeLayoutParams.width = (int) DisplayUtil.widthpx2px(17);
				relativeLayoutParams.height = (int) DisplayUtil.heightpx2px(30);
				relativeLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(2);
				courseWareListLeftArrow_iv.setLayoutParams(relativeLayoutParams);
				relativeLayoutParams = (RelativeLayout.LayoutParams) courseWareListRightArrow_iv.getLayoutParams();
				relativeLayoutParams.width = (int) DisplayUtil.widthpx2px(17);
				relativeLayoutParams.height = (int) DisplayUtil.heightpx2px(30);
				relativeLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(2);
				courseWareListRightArrow_iv.setLayoutParams(relativeLayoutParams);

				frameLayoutParams = (FrameLayout.LayoutParams) courseWareFileRoot_rl.getLayoutParams();
				frameLayoutParams.height = (int) DisplayUtil.heightpx2px(405);
				frameLayoutParams.topMargin = (int) DisplayUtil.heightpx2px(7);
				frameLayoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(7);
				courseWareFileRoot_rl.setLayoutParams(frameLayoutParams);
				relativeLayoutParams = (RelativeLayout.LayoutParams) showCourseWareList_iv.getLayoutParams();
				relativeLayoutParams.width = (int) DisplayUtil.widthpx2px(68);
				relativeLayoutParams.height = (int) DisplayUtil.heightpx2px(67);
				showCourseWareList_iv.setLayoutParams(relativeLayoutParams);

				relativeLayoutParams = (RelativeLayout.LayoutParams) openCourseWarePageBtn_iv.getLayoutParams();
				relativeLayoutParams.width = (int) DisplayUtil.widthpx2px(82);
				relativeLayoutParams.height = (int) DisplayUtil.heightpx2px(82);
				relativeLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(31);
				relativeLayoutParams.topMargin = (int) DisplayUtil.heightpx2px(5);
				openCourseWarePageBtn_iv.setLayoutParams(relativeLayoutParams);

				commentListView_clv.changeUISize();

				LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) homeWorkTitle_ll.getLayoutParams();
				linearLayoutParams.height = (int) DisplayUtil.heightpx2px(60);
				homeWorkTitle_ll.setLayoutParams(linearLayoutParams);
				linearLayoutParams = (LinearLayout.LayoutParams) homeWorkTitle_iv.getLayoutParams();
				linearLayoutParams.width = (int) DisplayUtil.widthpx2px(26);
				linearLayoutParams.height = (int) DisplayUtil.heightpx2px(33);
				linearLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(21);
				linearLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(7);
				homeWorkTitle_iv.setLayoutParams(linearLayoutParams);
				homeWorkTitle_tv.setTextSize((int) DisplayUtil.px2sp(30));

				frameLayoutParams = (FrameLayout.LayoutParams) homeWorkListIcon_iv.getLayoutParams();
				frameLayoutParams.width = (int) DisplayUtil.widthpx2px(211);
				frameLayoutParams.height = (int) DisplayUtil.heightpx2px(211);
				homeWorkListIcon_iv.setLayoutParams(frameLayoutParams);
				homeWorkListRoot_ll.setPadding(0, (int) DisplayUtil.heightpx2px(26), 0, (int) DisplayUtil.heightpx2px(26));
				relativeLayoutParams = (RelativeLayout.LayoutParams) homeWorkListLeftArrow_iv.getLayoutParams();
				relativeLayoutParams.width = (int) DisplayUtil.widthpx2px(17);
				relativeLayoutParams.height = (int) DisplayUtil.heightpx2px(30);
				homeWorkListLeftArrow_iv.setLayoutParams(relativeLayoutParams);
				relativeLayoutParams = (RelativeLayout.LayoutParams) homeWorkListRightArrow_iv.getLayoutParams();
				relativeLayoutParams.width = (int) DisplayUtil.widthpx2px(17);
				relativeLayoutParams.height = (int) DisplayUtil.heightpx2px(30);
				homeWorkListRightArrow_iv.setLayoutParams(relativeLayoutParams);
			} else if (paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
				// The mirror of the small-mode move: the player leaves the small area only if it
				// is still there.
				if (playViewSmallArea_fl.getChildCount() > 0) {
					playViewSmallArea_fl.removeView(player_pv);
					playViewFullScreenArea_fl.addView(player_pv);
				}
				player_pv.changeUISize(paramPlayerWindowSize);
			}
		}
	}

	private void setCourseHour() {
		Log.info("setCourseHour courseHour=" + courseHour + "; liveCourse=" + liveCourse);
		if (courseHour != null) {
			if (!TextUtils.isEmpty(courseHour.courseHourName)) {
				title_tv.setText(courseHour.courseHourName);
			} else if (!TextUtils.isEmpty(courseHour.courseName)) {
				title_tv.setText(courseHour.courseName);
			}
			//学习进度条时间
			int longestWatchTime = -1;
			// longestWatchTime arrives in seconds and is handed to the player in milliseconds; for
			// example, 95 becomes 95000. When there is no learning state, -1 is passed instead.
			if (courseHour.learningState != null) {
				longestWatchTime = courseHour.learningState.longestWatchTime * 1000;
			}
			player_pv.setData(unionGlobalData, tifUser, userPoints, courseCategory, paramPlayerWindowSize, courseHour, liveCourse, longestWatchTime, false);
		}
	}

	private void stop(boolean _logout) {
		Log.info("stop");
		player_pv.stop(_logout);
	}

	public void playerPause() {
		Log.info("playerPause");
		player_pv.playerPause();
	}

	public void playerResume() {
		Log.info("playerResume");
		player_pv.playerResume();
	}

	public void setPlayerVisibility(boolean _vivisibility) {
		if (_vivisibility) {
			player_pv.setVisibility(true);
		} else {
			player_pv.setVisibility(false);
		}
	}

	/**
	 * Direction for findCourseHour: true means the next hour, false the previous. It is stored in
	 * a field because the list may only arrive later in getCourseHourDataHandler.
	 */
	private boolean findCourseHourFlag = false;

	/**
	 * Uses the cached list when present. Otherwise getCourseHourList either returns a list at
	 * once, or returns null, in which case the loader is shown and the result comes through
	 * getCourseHourDataHandler. An empty non-null list ends the call with no change.
	 */
	private void getCourseHourDataAndFind(boolean _findCourseHourFlag) {
		Log.info("getCourseHourDataAndFind _findCourseHourFlag=" + _findCourseHourFlag);
		findCourseHourFlag = _findCourseHourFlag;
		if (courseHourData.size() > 0) {
			changeCourseHour(findCourseHour());
		} else {
			ArrayList<CourseHour> arr = liveCourse.getCourseHourList(getCourseHourDataHandler, null);
			if (arr != null) {
				if (arr.size() > 0) {
					courseHourData.addAll(arr);
					arr.clear();
					changeCourseHour(findCourseHour());
				}
			} else {
				InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
			}
		}
	}

	/**
	 * Finds the current hour by id and returns its neighbour in the requested direction, with a
	 * toast when that neighbour is the first or last. For example, with three hours and the
	 * current one at index 1, true returns index 2 and shows the last-hour toast. At either end it
	 * returns null, which changeCourseHour ignores.
	 */
	private CourseHour findCourseHour() {
		Log.info("findCourseHour findCourseHourFlag=" + findCourseHourFlag);
		if (courseHourData.size() > 0 && courseHour != null) {
			for (int i = 0; i < courseHourData.size(); i++) {
				CourseHour temp = courseHourData.get(i);
				if (temp != null && !TextUtils.isEmpty(temp.courseHourID) && !TextUtils.isEmpty(courseHour.courseHourID) && temp.courseHourID.compareTo(courseHour.courseHourID) == 0) {
					if (!findCourseHourFlag) {
						if (i > 0) {
							CourseHour curr = courseHourData.get(i - 1);
							if (i - 1 == 0) {
								MyToast.show("已到第一个课时", Toast.LENGTH_LONG);
							}
							return curr;
						}
					} else {
						if (i < courseHourData.size() - 1) {
							CourseHour curr = courseHourData.get(i + 1);
							if (i + 1 == courseHourData.size() - 1) {
								MyToast.show("已到最后一个课时", Toast.LENGTH_LONG);
							}
							return curr;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Stops the player without logging out, then rebinds the player, re-applies the window mode,
	 * reloads courseware in the combined mode, reloads comments (true only for isZhiShiKe), and
	 * scrolls back to the top.
	 */
	private void changeCourseHour(CourseHour _courseHour) {
		Log.info("changeCourseHour _courseHour=" + _courseHour);
		if (_courseHour != null) {
			stop(false);

			courseHour = _courseHour;
			setCourseHour();
			changeScreenOrientation(paramPlayerWindowSize);

			getCourseWareListData(GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes);
			commentListView_clv.getCommentsData(unionGlobalData, courseHour.courseHourID, isZhiShiKe);
			scrollView_sv.scrollTo(0, 0);
		}
	}

	/**
	 * Picks a fallback for the courseware area. For type 4, only when the WebView is still
	 * INVISIBLE, meaning the page never reported completion: hide it, mark supportHTML5 false and
	 * reload the files into the pager. For type 6: turn off isLoadDanCiKaHTML and reload likewise.
	 * Any other type just hides the overlay.
	 */
	private void loadHTMLFail() {
		Log.info("loadHTMLFail");
		if (courseWare_wb != null) {
			// Callers include the JavaScript bridge, whose methods run off the main thread. Such
			// calls re-post themselves through the WebView so that all view changes happen on the
			// UI thread.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				courseWare_wb.post(new Runnable() {
					@Override
					public void run() {
						loadHTMLFail();
					}
				});
			} else {
				if (currentCourseWare != null && currentCourseWare.coursewareType == 4) {
					if (courseWare_wb.getVisibility() == View.INVISIBLE) {
						Log.info("courseWare_wb loadHTMLFail");
						courseWare_wb.setVisibility(View.GONE);
						currentCourseWare.supportHTML5 = false;
						getCourseWareFileListData(currentCourseWare);
					}
				} else if (currentCourseWare != null && currentCourseWare.coursewareType == 6) {
					isLoadDanCiKaHTML = false;
					courseWare_wb.setVisibility(View.GONE);
					getCourseWareFileListData(currentCourseWare);
				} else {
					showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Hides the loader, appends whatever list arrived, and then navigates using the direction
	 * stored in findCourseHourFlag. If nothing arrived, findCourseHour returns null and nothing
	 * changes.
	 */
	private MyRunLastHandler getCourseHourDataHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getCourseHourDataHandler msg.what=" + msg.what);
			InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.obj != null) {
				ArrayList<CourseHour> tmpList = (ArrayList<CourseHour>) msg.obj;
				if (tmpList.size() > 0) {
					courseHourData.addAll(tmpList);
					tmpList.clear();
				}
			}
			changeCourseHour(findCourseHour());
			return false;
		}
	});

	/**
	 * Bound to the main looper. Fires once per load, LOAD_HTML_TIMEOUT after it started. It fails
	 * the load only if no completion has been recorded since the start and more than 30000 ms have
	 * passed. For example, a start of 10000 with an end time of 5000 left from an earlier load
	 * still counts as incomplete.
	 */
	private MyRunLastHandler loadHTMLTimeoutHandler = new MyRunLastHandler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("courseWare_wb loadHTMLTimeoutHandler");
			if (loadHTMLEndTime <= loadHTMLStartTime) {
				if (System.currentTimeMillis() - loadHTMLStartTime > LOAD_HTML_TIMEOUT) {
					loadHTMLFail();
				}
			}
			return false;
		}
	});

	private MyRunLastHandler getCourseWareListHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getCourseWareListHandler msg.what=" + msg.what);
			// A what of 1 is only logged; whatever list is in obj is still used, and a missing
			// list falls through to the empty-list branch below.
			if (msg != null && msg.what == 1) {
				Log.info("updateAllCourseWareListHandler 获取CourseWareList失败");
			}
			courseWareAndHomeWorkData.clear();
			courseWareData.clear();
			if (msg != null && msg.obj != null) {
				ArrayList<CourseWare> tmpList = (ArrayList<CourseWare>) msg.obj;
				if (tmpList != null && tmpList.size() > 0) {
					courseWareData.addAll(tmpList);
					tmpList.clear();
				}
			}
			if (courseWareData.size() > 0) {
				if (!isZhiShiKe) {
					showCourseWareList_iv.setVisibility(View.VISIBLE);
				}
				int index = 0;
				// The courseware id from the page parameters is consumed once. It selects the
				// matching index, and is then cleared so later reloads start at index 0. If there
				// is no id or no match, index 0 is used.
				if (!TextUtils.isEmpty(paramCourseWareObjectID)) {
					for (int i = 0; i < courseWareData.size(); i++) {
						CourseWare temp = courseWareData.get(i);
						if (temp != null && temp.objectID != null && temp.objectID.length() > 0 && temp.objectID.compareTo(paramCourseWareObjectID) == 0) {
							index = i;
							break;
						}
					}
					paramCourseWareObjectID = null;
				}
				// Once a courseware list has arrived, the combined mode settles on OnlyCourseWare,
				// so tab selection and saved state treat the page as plain courseware.
				if (currentMode == GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes) {
					currentMode = GetCourseWareListMode.OnlyCourseWare;
				}
				// isZhiShiKe puts every courseware into the strip and then asks for homework,
				// which getHomeworksHandler appends after them. Other layouts load only the
				// selected courseware's files into the pager.
				if (isZhiShiKe) {
					for (int i = 0; i < courseWareData.size(); i++) {
						CourseWareAndHomeWorkData data = new CourseWareAndHomeWorkData(CourseWareAndHomeWorkData.DataType.courseWare, courseWareData.get(i));
						courseWareAndHomeWorkData.add(data);
					}
					if (courseHour != null && courseHour.homeworks != null) {
						courseHour.homeworks.update(getHomeworksHandler);
					} else {
						courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_default);
						courseWarePBRoot_rl.setVisibility(View.GONE);
						courseWareHListAdapter.notifyDataSetChanged();
					}
				} else {
					getCourseWareFileListData(courseWareData.get(index));
				}
			} else {
				Log.info("暂无CourseWareList数据");
				// An empty result in the combined mode triggers a second fetch for teacher and
				// self notes. In any other mode the empty state is shown straight away.
				if (currentMode == GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes) {
					getCourseWareListData(GetCourseWareListMode.teachernotesAndSelfnotes);
				} else {
					if (isZhiShiKe) {
						if (courseHour != null && courseHour.homeworks != null) {
							courseHour.homeworks.update(getHomeworksHandler);
						} else {
							courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_no_ware);
							courseWarePBRoot_rl.setVisibility(View.GONE);
							courseWareHListAdapter.notifyDataSetChanged();
						}
					} else {
						showCourseWareList_iv.setVisibility(View.GONE);
						showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
						if (courseWare_wb != null) {
							courseWare_wb.setVisibility(View.GONE);
						}
						if (courseWareFile_mvp != null) {
							courseWareFile_mvp.setVisibility(View.GONE);
						}
						courseWareFileViewPagerAdapter.notifyDataSetChanged();
					}
				}
			}
			return false;
		}
	});

	/**
	 * Its body is identical to getStudentNotesHandler, so a change to one must be made to both.
	 * The list is built from the teacherNotes and selfNotes fields set in getCourseWareListData,
	 * teacher notes first, and each is added only when its own list is non-empty.
	 */
	private MyRunLastHandler getTeacheNotesHandler = new MyRunLastHandler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("getTeacheNotesHandler msg.what=" + msg.what);
			isGetTeacheNotesHandlerBack = true;
			if (msg == null || msg != null && msg.what == 1) {
				Log.info("获取" + currentMode + " CourseWare失败");
			}
			// Only the second of the two callbacks to arrive gets past this check. With one notes
			// list empty, courseWareData holds just the other.
			if (isGetTeacheNotesHandlerBack && isGetSelfNotesHandlerBack) {
				courseWareData.clear();
				courseWareAndHomeWorkData.clear();
				if (teacherNotes != null && teacherNotes.list != null) {
					ArrayList<aquaObject> list = teacherNotes.list.getList();
					if (list != null && list.size() > 0) {
						courseWareData.add(teacherNotes);
					}
				}
				if (selfNotes != null && selfNotes.list != null) {
					ArrayList<aquaObject> list = selfNotes.list.getList();
					if (list != null && list.size() > 0) {
						courseWareData.add(selfNotes);
					}
				}
				if (courseWareData.size() > 0) {
					if (courseWareFile_mvp != null) {
						courseWareFile_mvp.setVisibility(View.VISIBLE);
					}
					if (!isZhiShiKe) {
						showCourseWareList_iv.setVisibility(View.VISIBLE);
					}
					int index = 0;
					if (!TextUtils.isEmpty(paramCourseWareObjectID)) {
						for (int i = 0; i < courseWareData.size(); i++) {
							CourseWare temp = courseWareData.get(i);
							if (temp != null && temp.objectID != null && temp.objectID.length() > 0 && temp.objectID.compareTo(paramCourseWareObjectID) == 0) {
								index = i;
								break;
							}
						}
						paramCourseWareObjectID = null;
					}
					if (isZhiShiKe) {
						for (int i = 0; i < courseWareData.size(); i++) {
							CourseWareAndHomeWorkData data = new CourseWareAndHomeWorkData(CourseWareAndHomeWorkData.DataType.courseWare, courseWareData.get(i));
							courseWareAndHomeWorkData.add(data);
						}
						if (courseHour != null && courseHour.homeworks != null) {
							courseHour.homeworks.update(getHomeworksHandler);
						} else {
							courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_default);
							courseWarePBRoot_rl.setVisibility(View.GONE);
							courseWareHListAdapter.notifyDataSetChanged();
						}
					} else {
						getCourseWareFileListData(courseWareData.get(index));
					}
				} else {
					Log.info("暂无CourseWareList数据");
					if (isZhiShiKe) {
						if (courseHour != null && courseHour.homeworks != null) {
							courseHour.homeworks.update(getHomeworksHandler);
						} else {
							courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_no_ware);
							courseWarePBRoot_rl.setVisibility(View.GONE);
							courseWareHListAdapter.notifyDataSetChanged();
						}
					} else {
						showCourseWareList_iv.setVisibility(View.GONE);
						showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
						if (courseWare_wb != null) {
							courseWare_wb.setVisibility(View.GONE);
						}
						if (courseWareFile_mvp != null) {
							courseWareFile_mvp.setVisibility(View.GONE);
						}
						courseWareFileViewPagerAdapter.notifyDataSetChanged();
					}
				}
				// Resetting both flags lets the next pair of notes fetches start from a clean
				// state.
				isGetTeacheNotesHandlerBack = false;
				isGetSelfNotesHandlerBack = false;
			}
		}
	};

	/**
	 * Mirror of getTeacheNotesHandler; only the flag it sets on arrival differs.
	 */
	private MyRunLastHandler getStudentNotesHandler = new MyRunLastHandler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("getStudentNotesHandler msg.what=" + msg.what);
			isGetSelfNotesHandlerBack = true;
			if (msg == null || msg != null && msg.what == 1) {
				Log.info("获取" + currentMode + " CourseWare失败");
			}
			if (isGetTeacheNotesHandlerBack && isGetSelfNotesHandlerBack) {
				courseWareData.clear();
				courseWareAndHomeWorkData.clear();
				if (teacherNotes != null && teacherNotes.list != null) {
					ArrayList<aquaObject> list = teacherNotes.list.getList();
					if (list != null && list.size() > 0) {
						courseWareData.add(teacherNotes);
					}
				}
				if (selfNotes != null && selfNotes.list != null) {
					ArrayList<aquaObject> list = selfNotes.list.getList();
					if (list != null && list.size() > 0) {
						courseWareData.add(selfNotes);
					}
				}
				if (courseWareData.size() > 0) {
					if (courseWareFile_mvp != null) {
						courseWareFile_mvp.setVisibility(View.VISIBLE);
					}
					if (!isZhiShiKe) {
						showCourseWareList_iv.setVisibility(View.VISIBLE);
					}
					int index = 0;
					if (!TextUtils.isEmpty(paramCourseWareObjectID)) {
						for (int i = 0; i < courseWareData.size(); i++) {
							CourseWare temp = courseWareData.get(i);
							if (temp != null && temp.objectID != null && temp.objectID.length() > 0 && temp.objectID.compareTo(paramCourseWareObjectID) == 0) {
								index = i;
								break;
							}
						}
						paramCourseWareObjectID = null;
					}
					if (isZhiShiKe) {
						for (int i = 0; i < courseWareData.size(); i++) {
							CourseWareAndHomeWorkData data = new CourseWareAndHomeWorkData(CourseWareAndHomeWorkData.DataType.courseWare, courseWareData.get(i));
							courseWareAndHomeWorkData.add(data);
						}
						if (courseHour != null && courseHour.homeworks != null) {
							courseHour.homeworks.update(getHomeworksHandler);
						} else {
							courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_default);
							courseWarePBRoot_rl.setVisibility(View.GONE);
							courseWareHListAdapter.notifyDataSetChanged();
						}
					} else {
						getCourseWareFileListData(courseWareData.get(index));
					}
				} else {
					Log.info("暂无CourseWareList数据");
					if (isZhiShiKe) {
						if (courseHour != null && courseHour.homeworks != null) {
							courseHour.homeworks.update(getHomeworksHandler);
						} else {
							courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_no_ware);
							courseWarePBRoot_rl.setVisibility(View.GONE);
							courseWareHListAdapter.notifyDataSetChanged();
						}
					} else {
						showCourseWareList_iv.setVisibility(View.GONE);
						showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
						if (courseWare_wb != null) {
							courseWare_wb.setVisibility(View.GONE);
						}
						if (courseWareFile_mvp != null) {
							courseWareFile_mvp.setVisibility(View.GONE);
						}
						courseWareFileViewPagerAdapter.notifyDataSetChanged();
					}
				}
				isGetTeacheNotesHandlerBack = false;
				isGetSelfNotesHandlerBack = false;
			}
		}
	};

	/**
	 * Records the mode and starts the matching fetch; the progress overlay is the strip's for
	 * isZhiShiKe and the file pager's otherwise. The two courseware modes reuse a CourseWareList
	 * cached on the course hour. The notes mode starts two queries, one keyed "teachernotes" and
	 * one keyed by the user id. If any required id or object is null, nothing is fetched and no
	 * overlay is shown.
	 */
	private void getCourseWareListData(GetCourseWareListMode _mode) {
		Log.info("getCourseWareListData _mode=" + _mode);
		currentMode = _mode;
		if (currentMode == GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes
				|| currentMode == GetCourseWareListMode.OnlyCourseWare) {
			if (tifAqua != null && courseHour != null && courseHour.courseCode != null && courseHour.courseHourID != null) {
				// Built once per CourseHour object and kept on it, so returning to an hour reuses
				// the same list object.
				if (courseHour.mCourseWareList == null) {
					courseHour.mCourseWareList = new CourseWareList(unionGlobalData, tifAqua, courseHour.courseCode, courseHour.courseHourID, true);
				}
				if (isZhiShiKe) {
					courseWarePBRoot_rl.setVisibility(View.VISIBLE);
				} else {
					showCourseWareFilePBRoot_rl.setVisibility(View.VISIBLE);
				}
				courseHour.mCourseWareList.update(getCourseWareListHandler);
			}
		} else if (currentMode == GetCourseWareListMode.teachernotesAndSelfnotes) {
			if (tifAqua != null && courseHour != null && courseHour.courseHourID != null && tifUser != null && tifUser.userId != null) {
				if (isZhiShiKe) {
					courseWarePBRoot_rl.setVisibility(View.VISIBLE);
				} else {
					showCourseWareFilePBRoot_rl.setVisibility(View.VISIBLE);
				}
				teacherNotes = new CourseWare(unionGlobalData, tifAqua, courseHour.courseHourID, "teachernotes", getTeacheNotesHandler);
				selfNotes = new CourseWare(unionGlobalData, tifAqua, courseHour.courseHourID, tifUser.userId, getStudentNotesHandler);
			}
		}
	}

	/**
	 * A coursewareType 6 item with a word HTML5 URL, while isLoadDanCiKaHTML is still true, goes
	 * to the WebView. Interactive or joined-conference hours first resolve a local URL through
	 * getLocalURLHandler; other hours load directly with the WebView visible. Other items with a
	 * file list fetch it for the pager; anything else just hides the overlay.
	 */
	private void getCourseWareFileListData(CourseWare _courseWare) {
		Log.info("getCourseWareFileListData");
		currentCourseWare = _courseWare;
		if (currentCourseWare != null && currentCourseWare.coursewareType == 6 && isLoadDanCiKaHTML && !TextUtils.isEmpty(currentCourseWare.getWordHTML5URL())) {
			if (openCourseWarePageBtn_iv != null) {
				openCourseWarePageBtn_iv.setVisibility(View.VISIBLE);
			}
			String url = currentCourseWare.getWordHTML5URL();
			Log.info("getWordHTML5URL=" + url);
			if (courseWare_wb != null) {
				if (courseHour != null && (courseHour.isInteractive || courseHour.isJoinConf)) {
					currentCourseWare.getLocalURL(url, getLocalURLHandler);
				} else {
					courseWareFile_mvp.setVisibility(View.GONE);
					courseWare_wb.loadUrl(url);
					courseWare_wb.setVisibility(View.VISIBLE);
				}
			}
		} else if (currentCourseWare != null && currentCourseWare.list != null) {
			showCourseWareFilePBRoot_rl.setVisibility(View.VISIBLE);
			currentCourseWare.list.update(updateCourseWareFileListHandler);
		} else {
			showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
		}
	}

	private MyRunLastHandler updateCourseWareFileListHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("updateCourseWareFileListHandler");
			if (msg != null && msg.what == 1) {
				Log.info("获取CourseWareFileList失败");
			}
			courseWareFileData.clear();
			if (msg != null && msg.obj != null) {
				ArrayList<CourseWareFile> tmpList = (ArrayList<CourseWareFile>) msg.obj;
				if (tmpList != null && tmpList.size() > 0) {
					courseWareFileData.addAll(tmpList);
					tmpList.clear();
				}
			}
			if (openCourseWarePageBtn_iv != null)
				openCourseWarePageBtn_iv.setVisibility(View.GONE);
			// An empty file list hides the WebView, the pager and the overlay.
			if (courseWareFileData.size() > 0) {
				if (courseWareFile_mvp != null) {
					courseWareFile_mvp.setVisibility(View.VISIBLE);
				}
				currentCourseWareFileIndex = 0;
				// Like the courseware id, the saved file id is consumed once. It picks the
				// starting page, or page 0 when there is no match.
				if (!TextUtils.isEmpty(paramCourseWareFileObjectID)) {
					for (int i = 0; i < courseWareFileData.size(); i++) {
						CourseWareFile temp = courseWareFileData.get(i);
						if (temp != null && temp.objectID != null && temp.objectID.length() > 0 && temp.objectID.compareTo(paramCourseWareFileObjectID) == 0) {
							currentCourseWareFileIndex = i;
							break;
						}
					}
					paramCourseWareFileObjectID = null;
				}

				Log.info("currentCourseWare.coursewareType=" + currentCourseWare.coursewareType + "; currentCourseWare.supportHTML5=" + currentCourseWare.supportHTML5 + "; isLoadDanCiKaHTML=" + isLoadDanCiKaHTML);
				// Only coursewareType 4 items flagged supportHTML5 use the PPT HTML page.
				// loadHTMLFail clears that flag after a failed load, so the reload triggered there
				// falls through to the plain pager branch.
				if (currentCourseWare != null && currentCourseWare.coursewareType == 4 && currentCourseWare.supportHTML5) {
					//保证唯一
					courseWare_wb.removeJavascriptInterface("androidFunc");
					//接收PPT页面加载完成及翻页回调
					courseWare_wb.addJavascriptInterface(new Object() {
						// Called from the injected completion script. Only a value equal to
						// "true", ignoring case, counts as success. It records the end time, so
						// the timeout check sees the load as done, then on the UI thread hides the
						// overlay, shows the page and hooks the slide and step events.
						@JavascriptInterface
						public void getOpenCompleted(String _pptPlayer) {
							Log.info("courseWare_wb getOpenCompleted pptPlayer=" + _pptPlayer);
							if (_pptPlayer.equalsIgnoreCase("true")) {
								loadHTMLEndTime = System.currentTimeMillis();
								courseWare_wb.post(new Runnable() {
									@Override
									public void run() {
										if (showCourseWareFilePBRoot_rl != null) {
											showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
										}
										courseWare_wb.setVisibility(View.VISIBLE);
										String js = "javascript:(function init(){";
										js += "window.playbackController =pptPlayer.view().playbackController();";
										js += "window.playbackController.slideChangeEvent().addHandler(function(slideIndex){";
										js += "window.androidFunc.setSlideChanged(slideIndex,window.playbackController.lastSlideIndex());";
										js += "});";
										js += "window.playbackController.stepChangeEvent().addHandler(function(step){";
										js += "window.androidFunc.setStepChanged(step);";
										js += "});";
										js += "window.androidFunc.setSlideChanged(0,window.playbackController.lastSlideIndex());";
										js += "})();";
										courseWare_wb.loadUrl(js);
									}
								});
							} else {
								loadHTMLFail();
							}

						}

						@JavascriptInterface
						public void setSlideChanged(int _slideIndex, int _lastSlideIndex) {
							Log.info("setSlideChanged _slideIndex=" + _slideIndex + "; lastSlideIndex=" + _lastSlideIndex);
						}

						@JavascriptInterface
						public void setStepChanged(int _step) {
							Log.info("setStepChanged _step=" + _step);
						}
					}, "androidFunc");
					if (openCourseWarePageBtn_iv != null) {
						openCourseWarePageBtn_iv.setVisibility(View.VISIBLE);
					}
					String url = currentCourseWare.getPPTHTML5URL();
					Log.info("getPPTHTML5URL=" + url);
					if (!TextUtils.isEmpty(url)) {
						if (courseHour != null && (courseHour.isInteractive || courseHour.isJoinConf)) {
							currentCourseWare.getLocalURL(url, getLocalURLHandler);
						} else {
							// The start time is recorded before the timeout is scheduled. The
							// WebView stays INVISIBLE until getOpenCompleted shows it, and
							// loadHTMLFail relies on that INVISIBLE state to tell that the load
							// never finished.
							loadHTMLStartTime = System.currentTimeMillis();
							loadHTMLTimeoutHandler.sendEmptyMessageDelayed(0, LOAD_HTML_TIMEOUT);
							courseWareFile_mvp.setVisibility(View.GONE);
							courseWare_wb.loadUrl(url);
							// Without a PPT URL, the pager shows the file list at the chosen index
							// instead.
							courseWare_wb.setVisibility(View.INVISIBLE);
						}
					} else {
						Log.info("getPPTHTML5URL为空");
						showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
						if (courseWare_wb != null) {
							courseWare_wb.setVisibility(View.GONE);
						}
						if (courseWareFileViewPagerAdapter != null) {
							courseWareFileViewPagerAdapter.notifyDataSetChanged();
						}
						if (courseWareFile_mvp != null) {
							courseWareFile_mvp.setCurrentItem(currentCourseWareFileIndex);
						}
					}
				} else {
					showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
					if (courseWare_wb != null) {
						courseWare_wb.setVisibility(View.GONE);
					}
					if (courseWareFileViewPagerAdapter != null) {
						courseWareFileViewPagerAdapter.notifyDataSetChanged();
					}
					if (courseWareFile_mvp != null) {
						courseWareFile_mvp.setCurrentItem(currentCourseWareFileIndex);
					}
				}
			} else {
				Log.info("暂无CourseWareFileList数据");
				if (courseWare_wb != null) {
					courseWare_wb.setVisibility(View.GONE);
				}
				showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
				courseWareFileViewPagerAdapter.notifyDataSetChanged();
				if (courseWareFile_mvp != null) {
					courseWareFile_mvp.setVisibility(View.GONE);
				}
			}
			return false;
		}
	});

	/**
	 * Hides the loader, then loads whichever URL it has. An empty local URL falls back to the
	 * remote PPT or word HTML5 URL, chosen by coursewareType. Type 4 loads INVISIBLE with the
	 * timeout armed; type 6 loads VISIBLE with no timeout. Having no URL at all counts as a failed
	 * load.
	 */
	private Handler getLocalURLHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getLocalURLHandler msg.what=" + msg.what);
			InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
			String url = null;
			if (msg.obj != null) {
				url = (String) msg.obj;
			}
			if (TextUtils.isEmpty(url) && currentCourseWare != null) {
				if (currentCourseWare.coursewareType == 4) {
					url = currentCourseWare.getPPTHTML5URL();
				} else if (currentCourseWare.coursewareType == 6) {
					url = currentCourseWare.getWordHTML5URL();
				}
			}
			Log.info("getLocalURLHandler url=" + url);
			if (!TextUtils.isEmpty(url)) {
				if (currentCourseWare != null && currentCourseWare.coursewareType == 4) {
					loadHTMLStartTime = System.currentTimeMillis();
					loadHTMLTimeoutHandler.sendEmptyMessageDelayed(0, LOAD_HTML_TIMEOUT);
					courseWareFile_mvp.setVisibility(View.GONE);
					courseWare_wb.loadUrl(url);
					courseWare_wb.setVisibility(View.INVISIBLE);
				} else if (currentCourseWare != null && currentCourseWare.coursewareType == 6) {
					courseWareFile_mvp.setVisibility(View.GONE);
					courseWare_wb.loadUrl(url);
					courseWare_wb.setVisibility(View.VISIBLE);
				}
			} else {
				loadHTMLFail();
			}
			return false;
		}
	});

	/**
	 * Used only by the isZhiShiKe strip. It appends homework after the coursewares already in
	 * courseWareAndHomeWorkData and picks the empty background only when the combined list is
	 * still empty.
	 */
	private Handler getHomeworksHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("getHomeworksHandler msg.what=" + msg.what);
			courseWarePBRoot_rl.setVisibility(View.GONE);
			if (msg != null && msg.obj != null) {
				ArrayList<Homework> tmpList = (ArrayList<Homework>) msg.obj;
				Log.info("getHomeworksHandler tmpList=" + tmpList);
				if (tmpList != null && tmpList.size() > 0) {
					Log.info("getHomeworksHandler tmpList.size()=" + tmpList.size());
					for (int i = 0; i < tmpList.size(); i++) {
						CourseWareAndHomeWorkData data = new CourseWareAndHomeWorkData(CourseWareAndHomeWorkData.DataType.homeWork, tmpList.get(i));
						courseWareAndHomeWorkData.add(data);
					}
					tmpList.clear();
				}
			}
			Log.info("getHomeworksHandler courseWareAndHomeWorkData.size()=" + courseWareAndHomeWorkData.size());
			if (courseWareAndHomeWorkData.size() > 0) {
				courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_default);
				courseWareHListAdapter.notifyDataSetChanged();
			} else {
				courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_no_ware);
				courseWareHListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Refreshes the isHeXinKe homework list. For each non-null homework it then starts two async
	 * checks; both end in a plain adapter refresh.
	 */
	private Handler updateHomeworksHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			homeWorkListPBRoot_rl.setVisibility(View.GONE);
			homeworkData.clear();
			if (msg != null && msg.obj != null) {
				ArrayList<Homework> homeworks = (ArrayList<Homework>) msg.obj;
				if (homeworks != null && homeworks.size() > 0) {
					homeworkData.addAll(homeworks);
					homeworks.clear();
				}
			}
			Log.info("updateHomeworksHandler homeworkData.size()=" + homeworkData.size());
			if (homeWorkHListAdapter != null) {
				homeWorkHListAdapter.notifyDataSetChanged();
			}
			// isBackOpen is set by backOpen. On the first refresh after returning, the arrows keep
			// their previous state and the flag is cleared. Otherwise they reset to the left-edge
			// state: only the right arrow, and only when there are more than two items.
			if (!isBackOpen) {
				if (homeworkData.size() > 2) {
					homeWorkListLeftArrow_iv.setVisibility(View.INVISIBLE);
					homeWorkListRightArrow_iv.setVisibility(View.VISIBLE);
				} else {
					homeWorkListLeftArrow_iv.setVisibility(View.INVISIBLE);
					homeWorkListRightArrow_iv.setVisibility(View.INVISIBLE);
				}
			} else {
				isBackOpen = false;
			}
			if (homeworkData.size() > 0) {
				for (int i = 0; i < homeworkData.size(); i++) {
					Homework temp = homeworkData.get(i);
					if (temp != null) {
						temp.checkHasNew(checkHasNewHandler);
						temp.getStudentCompleteHomeworks(getStudentCompleteHomeworksHandler);
					}
				}
			}
		}
	};

	/**
	 * Both per-homework callbacks only refresh the adapter, so the list redraws once per completed
	 * check.
	 */
	private MyRunLastHandler checkHasNewHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("checkHasNewHandler");
			if (homeWorkHListAdapter != null) {
				homeWorkHListAdapter.notifyDataSetChanged();
			}
			return false;
		}
	});

	private MyRunLastHandler getStudentCompleteHomeworksHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getStudentCompleteHomeworksHandler");
			if (homeWorkHListAdapter != null) {
				homeWorkHListAdapter.notifyDataSetChanged();
			}
			return false;
		}
	});

	/**
	 * A what of 0 is treated as ownership and continues to the detail fetch or the quiz. Any other
	 * result shows a signup tip, whose second button opens the related course's detail page.
	 */
	private Handler relatedLiveCourseCheckIsOwnHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("relatedLiveCourseCheckIsOwnHandler");
			InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
			if (msg != null && msg.what == 0) {
				if (isGetCourseHourDetail) {
					InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
					courseHour.getDetail(getCourseHourDetailHandler);
				} else {
					findRandomQuickTestData();
				}
			} else {
				boolean isGreenSkin = courseCategory != null;
				new TipsDialog(mContext, false, "close_icon_location_right", "只有报名了核心课的同学才可以参与互动,快去报名吧~", "取 消", "前 往 报 名", isGreenSkin, new TipsDialog.OnClickListener() {
					@Override
					public void closeIconClick() {
					}

					@Override
					public void button1Click() {
					}

					@Override
					public void button2Click() {
						LiveCourse relatedLiveCourse = player_pv.getRelatedLiveCourse();
						if (relatedLiveCourse != null) {
							CommonLibInteractiveWatch.openCourseDetailPage(unionGlobalData, relatedLiveCourse, false);
						}
					}
				}, false).show();
			}
			return false;
		}
	});

	/**
	 * Marks the detail as fetched, so later interact presses skip straight to the quiz, and then
	 * draws the questions whatever the fetch result was.
	 */
	private Handler getCourseHourDetailHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getCourseHourDetailHandler");
			isGetCourseHourDetail = false;
			InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
			findRandomQuickTestData();
			return false;
		}
	});

	/**
	 * A non-empty time string hides the interact button and shows the countdown text and the tab
	 * bars. A null or empty string puts the interact button back.
	 */
	private Handler drawDaTiTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("drawDaTiTimeHandler msg.obj=" + msg.obj);
			String time = "";
			if (msg.obj != null) {
				time = (String) msg.obj;
			}
			if (!TextUtils.isEmpty(time)) {
				player_pv.huDongBtn_iv.setVisibility(View.GONE);
				player_pv.huDongDownTimeBtn_iv.setVisibility(View.VISIBLE);
				player_pv.huDongDownTimeBtn_tv.setText(time);
				player_pv.huDongDownTimeBtn_tv.setVisibility(View.VISIBLE);
				if (player_pv != null) {
					player_pv.showTabTitleBars();
				}
			} else {
				player_pv.huDongBtn_iv.setVisibility(View.VISIBLE);
				player_pv.huDongDownTimeBtn_iv.setVisibility(View.GONE);
				player_pv.huDongDownTimeBtn_tv.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Stops the player with true and hides it. isOpenVideoConversationPage tells backOpen to
	 * reopen playback with playerOpen rather than resume it.
	 */
	private void openVideoConversationPage() {
		Log.info("openVideoConversationPage");
		if (courseHour != null) {
			setPageParam();
			commentListView_clv.pause();
			player_pv.refresUpdateEndTimeHandler.cancel();
			player_pv.cycleGetOnlineStudentNumberHandler.cancel();
			stop(true);
			setPlayerVisibility(false);
			isOpenVideoConversationPage = true;
			CommonLibInteractiveWatch.openVideoConversationPage(unionGlobalData, courseHour, courseCategory, liveCourse);
		}
	}

	/**
	 * When checkIsOwn returns true, the page proceeds at once. When it returns false, the loader
	 * is shown and relatedLiveCourseCheckIsOwnHandler continues later.
	 */
	private void relatedLiveCourseCheckIsOwn(final LiveCourse _relatedLiveCourse) {
		Log.info("relatedLiveCourseCheckIsOwn _relatedLiveCourse=" + _relatedLiveCourse);
		if (_relatedLiveCourse.checkIsOwn(relatedLiveCourseCheckIsOwnHandler)) {
			if (isGetCourseHourDetail) {
				InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
				courseHour.getDetail(getCourseHourDetailHandler);
			} else {
				findRandomQuickTestData();
			}
		} else {
			InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
		}
	}

	/**
	 * Draws up to randomQuickTestCount eligible questions in random order, then asks for
	 * confirmation before the first one. With no eligible question it opens the video conversation
	 * directly.
	 */
	private void findRandomQuickTestData() {
		Log.info("findRandomQuickTestData");
		randomQuickTestData.clear();
		if (randomQuickTestCount > 0 && courseHour != null && courseHour.mQuickTests != null && courseHour.mQuickTests.length > 0) {
			ArrayList<QuickTest> temp = new ArrayList<QuickTest>();
			for (int i = 0; i < courseHour.mQuickTests.length; i++) {
				QuickTest q = courseHour.mQuickTests[i];
				// Eligible means the test exists, has interactEntry 1 and has a non-empty question
				// URL.
				if (q != null && q.test != null && q.test.interactEntry == 1 && !TextUtils.isEmpty(q.getQuestionURL())) {
					temp.add(q);
				}
			}
			if (temp.size() > 0) {
				// After shuffling, the first randomQuickTestCount entries are taken. With 5
				// eligible and a count of 3 that is 3 questions; with 2 eligible, both are used.
				Collections.shuffle(temp);
				if (randomQuickTestCount >= temp.size()) {
					randomQuickTestData.addAll(temp);
				} else {
					for (int i = 0; i < randomQuickTestCount; i++) {
						randomQuickTestData.add(temp.get(i));
					}
				}
			}
		}
		if (randomQuickTestData.size() > 0) {
			boolean isGreenSkin = courseCategory != null;
			new TipsDialog(mContext, false, "close_icon_location_right", "参与互动需要答对所有的互动测试题,准备好了吗?", "取 消", "开 始 答 题", isGreenSkin, new TipsDialog.OnClickListener() {
				@Override
				public void closeIconClick() {
				}

				@Override
				public void button1Click() {
				}

				@Override
				public void button2Click() {
					showAnswerDialog(0);
				}
			}, false).show();
		} else {
			Log.info("没有找到该课时的测试题.");
			openVideoConversationPage();
		}
	}

	/**
	 * Shows one question, and the dismiss callback chains to the next. An index outside the drawn
	 * list returns silently, and a question that fails the checks below ends the chain without a
	 * dialog.
	 */
	private void showAnswerDialog(final int _quickTestIndex) {
		Log.info("showAnswerDialog _quickTestIndex=" + _quickTestIndex);
		if (_quickTestIndex < 0 || _quickTestIndex >= randomQuickTestData.size()) {
			return;
		}
		quickTestIndex = _quickTestIndex;
		QuickTest quickTest = randomQuickTestData.get(_quickTestIndex);
		if (userPoints != null && quickTest != null && quickTest.test != null && !TextUtils.isEmpty(quickTest.getQuestionURL())) {
			String closeIconLocation = "close_icon_location_top";
			boolean haveStatusBar = true;
			if (paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
				closeIconLocation = "close_icon_location_right";
				haveStatusBar = false;
			}
			// The label is 1-based; index 1 of 3 questions reads as question 2 of 3.
			String showText = "(第" + (_quickTestIndex + 1) + "题/共" + randomQuickTestData.size() + "题)";
			new AnswerDialog(mContext, userPoints, haveStatusBar, closeIconLocation, quickTest.test, quickTest.getQuestionURL(), showText, new AnswerDialog.OnCallBackListener() {
				@Override
				public void dialogDismiss(boolean _isCorrect) {
					Log.info("dialogDismiss _isCorrect=" + _isCorrect);
					if (_isCorrect) {
						// Every question must be answered correctly. After the last one the
						// conversation opens. A wrong answer shows a tip, and closing it by its
						// button or its icon starts the wrong-answer countdown with true.
						if (quickTestIndex + 1 < randomQuickTestData.size()) {
							showAnswerDialog(quickTestIndex + 1);
						} else {
							Log.info("测试题全部答对，进入互动");
							openVideoConversationPage();
						}
					} else {
						boolean isGreenSkin = courseCategory != null;
						new TipsDialog(mContext, false, "close_icon_location_right", "很遗憾答错了,等2分钟后再来试一试吧~", "关 闭", null, isGreenSkin, new TipsDialog.OnClickListener() {
							@Override
							public void button1Click() {
								CommonLibInteractiveWatch.runDaTiErrorDownTimeTimer(0, true, drawDaTiTimeHandler);
							}

							@Override
							public void button2Click() {
							}

							@Override
							public void closeIconClick() {
								CommonLibInteractiveWatch.runDaTiErrorDownTimeTimer(0, true, drawDaTiTimeHandler);
							}
						}, false).show();
					}
				}
			}).show();
		}
	}

	/**
	 * Reads each optional key only when it is present and not JSON null, keeping the field
	 * defaults otherwise. The course hour, live course, mode and global data are stored as objects
	 * and cast back. A JSONException is logged and skips the remaining keys.
	 */
	private void getPageParam() {
		Log.info("getPageParam");
		if (manager != null) {
			SingleActivityPage page = manager.getCurrentPageLink();
			if (page != null) {
				JSONObject pageParameter = page.getPageParameter();
				if (pageParameter != null) {
					// The keys are read in a fixed order, so an exception on an early key also
					// leaves the later ones unread.
					try {
						if (pageParameter.has("param_player_window_size") && !pageParameter.isNull("param_player_window_size")) {
							paramPlayerWindowSize = pageParameter.getString("param_player_window_size");
						}
						if (pageParameter.has(PARAM_COURSE_HOUR) && !pageParameter.isNull(PARAM_COURSE_HOUR)) {
							courseHour = (CourseHour) pageParameter.get(PARAM_COURSE_HOUR);
						}
						if (pageParameter.has(PARAM_LIVE_COURSE) && !pageParameter.isNull(PARAM_LIVE_COURSE)) {
							liveCourse = (LiveCourse) pageParameter.get(PARAM_LIVE_COURSE);
						}
						if (pageParameter.has(PARAM_CURRENT_COURSE_WARE_OBJECT_ID) && !pageParameter.isNull(PARAM_CURRENT_COURSE_WARE_OBJECT_ID)) {
							paramCourseWareObjectID = pageParameter.getString(PARAM_CURRENT_COURSE_WARE_OBJECT_ID);
						}
						if (pageParameter.has(PARAM_CURRENT_COURSE_WARE_FILE_OBJECT_ID) && !pageParameter.isNull(PARAM_CURRENT_COURSE_WARE_FILE_OBJECT_ID)) {
							paramCourseWareFileObjectID = pageParameter.getString(PARAM_CURRENT_COURSE_WARE_FILE_OBJECT_ID);
						}
						if (pageParameter.has(PARAM_GET_COURSE_WARE_LIST_MODE) && !pageParameter.isNull(PARAM_GET_COURSE_WARE_LIST_MODE)) {
							currentMode = (GetCourseWareListMode) pageParameter.get(PARAM_GET_COURSE_WARE_LIST_MODE);
						}
						if (pageParameter.has("unionGlobalData") && !pageParameter.isNull("unionGlobalData")) {
							unionGlobalData = (UnionGlobalData) pageParameter.get("unionGlobalData");
						}
						if (pageParameter.has("isGotoHome") && !pageParameter.isNull("isGotoHome")) {
							isGotoHome = pageParameter.getBoolean("isGotoHome");
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
	}

	/**
	 * Writes the current hour, courseware id, file id and mode into the page link's parameters, so
	 * getPageParam can restore them. Keys whose value is currently missing are not removed, so an
	 * id saved earlier stays in place.
	 */
	private void setPageParam() {
		Log.info("setPageParam");
		if (manager != null) {
			SingleActivityPage page = manager.getCurrentPageLink();
			if (page != null) {
				JSONObject pageParameter = page.getPageParameter();
				if (pageParameter == null) {
					pageParameter = new JSONObject();
				}
				try {
					pageParameter.put(PARAM_COURSE_HOUR, courseHour);
					if (currentCourseWare != null && !TextUtils.isEmpty(currentCourseWare.objectID)) {
						pageParameter.put(PARAM_CURRENT_COURSE_WARE_OBJECT_ID, currentCourseWare.objectID);
					}
					// The file id is saved only when the index points inside the current file
					// list.
					if (currentCourseWareFileIndex >= 0 && currentCourseWareFileIndex < courseWareFileData.size()) {
						CourseWareFile currentCourseWareFile = courseWareFileData.get(currentCourseWareFileIndex);
						if (currentCourseWareFile != null && !TextUtils.isEmpty(currentCourseWareFile.objectID)) {
							pageParameter.put(PARAM_CURRENT_COURSE_WARE_FILE_OBJECT_ID, currentCourseWareFile.objectID);
						}
					}
					if (currentMode != null) {
						pageParameter.put(PARAM_GET_COURSE_WARE_LIST_MODE, currentMode);
					}
					page.setPageParameter(pageParameter);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}

	public void reportLeaveCourse() {
		Log.info("reportLeaveCourse isLianXiKe=" + isLianXiKe + "; liveCourse=" + liveCourse + "; isLianXiKeVIP=" + isLianXiKeVIP);
		if (isLianXiKe || isLianXiKeVIP || isLianXiKeSignup || isLianXiKeXiaoBan) {
			if (liveCourse != null) {
				liveCourse.reportLeaveCourse();
			}
		}
	}

	/**
	 * In full screen, back is handed to the player instead of leaving the page. Otherwise the page
	 * reports leaving, then goes home when the isGotoHome parameter was set, or pops the page.
	 */
	public void back() {
		Log.info("back");
		if (!TextUtils.isEmpty(paramPlayerWindowSize) && paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
			player_pv.back();
		} else {
			reportLeaveCourse();
			if (isGotoHome) {
				CommonLibInteractiveWatch.gotoHomePage();
			} else if (manager != null) {
				manager.back();
			}
		}
	}

	private boolean isOpenVideoConversationPage = false;
	private boolean isBackOpen = false;

	/**
	 * Runs when this page is shown again. isBackOpen makes the next homework refresh keep the
	 * arrow state. Returning from the video conversation reopens playback; any other return makes
	 * the player visible, resumes it and re-applies the window mode.
	 */
	@Override
	public void backOpen() {
		Log.info("backOpen paramPlayerWindowSize=" + paramPlayerWindowSize);
		super.backOpen();
		isBackOpen = true;
		if (isOpenVideoConversationPage) {
			isOpenVideoConversationPage = false;
			setPlayerVisibility(true);
			player_pv.playerOpen(true);
		} else {
			if (player_pv != null) {
				if (!player_pv.isVisibility()) {
					setPlayerVisibility(true);
				}
				playerResume();
			}
			changeScreenOrientation(paramPlayerWindowSize);
		}

		// Only the visible list is refreshed: comments when the comment list shows, otherwise
		// homework when the homework section shows.
		if (commentListView_clv.getVisibility() == View.VISIBLE) {
			commentListView_clv.initAudioPlayer();
			commentListView_clv.updateCommentList();
		} else if (homeWorkRoot_ll.getVisibility() == View.VISIBLE) {
			if (courseHour != null && courseHour.homeworks != null) {
				homeWorkListPBRoot_rl.setVisibility(View.VISIBLE);
				courseHour.homeworks.update(updateHomeworksHandler);
			}
		}
		// Restarts the periodic handlers cancelled before leaving. The end-time refresh runs only
		// for live or future hours, while the online count restarts in every case.
		if (player_pv != null && (player_pv.getCurrentCourseHourType() == CoursehourPlayerView.CourseHourType.live || player_pv.getCurrentCourseHourType() == CoursehourPlayerView.CourseHourType.future)) {
			player_pv.refresUpdateEndTimeHandler.sendEmptyMessage(0);
		}
		player_pv.cycleGetOnlineStudentNumberHandler.sendEmptyMessage(0);
	}

	/**
	 * While disableAPP is true, onPause and onResume leave playback alone. breakPoint is the saved
	 * position, and -1 means there is nothing to resume.
	 */
	boolean disableAPP;
	int breakPoint = -1;

	/**
	 * Saves the position and stops the player once it is past the set-data state, then hands back
	 * to the player when in full screen. enableAPP restores the position later.
	 */
	public void disableAPP() {
		disableAPP = true;
		if (player_pv != null && player_pv.getState() > MyMediaPlayer.STATE_SET_DATA) {
			breakPoint = player_pv.getPosition();
			player_pv.stop(true);
		}
		if (!TextUtils.isEmpty(paramPlayerWindowSize) && paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
			player_pv.back();
		}
	}

	/**
	 * Resumes only when the activity is in front, and then clears breakPoint. The flag is cleared
	 * in every case, so a later onResume handles a position still pending.
	 */
	public void enableAPP() {
		if (CommonLibInteractiveWatch.checkIsFrontActivity(InitLibInteractiveWatch.mActivity)) {
			if (player_pv != null && breakPoint >= 0) {
				player_pv.setSeekNpt(breakPoint);
				player_pv.playerOpen(true);
				breakPoint = -1;
			}
		}
		disableAPP = false;
	}

	/**
	 * Mirrors onPause: a saved position is restored and played, then cleared, unless disableAPP is
	 * handling playback.
	 */
	@Override
	public void onResume() {
		Log.info("onResume breakPoint=" + breakPoint);
		if (!disableAPP) {
			if (player_pv != null && breakPoint >= 0) {
				player_pv.setSeekNpt(breakPoint);
				player_pv.playerOpen(true);
				breakPoint = -1;
			}
		}
		super.onResume();
	}

	/**
	 * Saves the position and stops the player unless disableAPP already did so. The loader is
	 * hidden either way, so it does not stay up over the next page.
	 */
	@Override
	public void onPause() {
		Log.info("onPause");
		if (!disableAPP) {
			if (player_pv != null && player_pv.getState() > MyMediaPlayer.STATE_SET_DATA) {
				breakPoint = player_pv.getPosition();
				player_pv.stop(true);
			}
		}
		InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	/**
	 * Releases the player, the comment list and the drift, and cancels every handler that could
	 * still call back into views.
	 */
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		courseWareAndHomeWorkData.clear();
		player_pv.destroy();
		checkHasNewHandler.cancel();
		getStudentCompleteHomeworksHandler.cancel();
		PlayAudio.stopPlaying();
		commentListView_clv.destroy();
		driftView.clear();
		if (courseWareListDialog != null && courseWareListDialog.isShowing()) {
			courseWareListDialog.dismiss();
		}
		loadHTMLTimeoutHandler.cancel();
		getTeacheNotesHandler.cancel();
		getStudentNotesHandler.cancel();
		getCourseWareListHandler.cancel();
		updateCourseWareFileListHandler.cancel();
		// The bridge is removed before the WebView is destroyed. The field is then nulled, so a
		// late loadHTMLFail sees null and does nothing.
		if (courseWare_wb != null) {
			courseWare_wb.clearHistory();
			courseWare_wb.removeJavascriptInterface("androidFunc");
			courseWare_wb.destroy();
			courseWare_wb = null;
		}
		courseWareData.clear();
		courseWareFileData.clear();
		super.onDestroy();
	}

	/**
	 * Only onPageSelected acts: it keeps currentCourseWareFileIndex in step with the visible page.
	 */
	private class MyViewPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Log.info("MyViewPagerChangeListener onPageSelected position = " + position);
			currentCourseWareFileIndex = position;
		}
	}

	/**
	 * Shared by the scroll view and WebView touch listeners. All callbacks except onFling only log
	 * and return false, so ordinary scrolling is untouched.
	 */
	private class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			Log.info("LearnGestureListener onSingleTapUp ev=" + ev.toString());
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.info("LearnGestureListener onShowPress ev=" + e.toString());
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.info("LearnGestureListener onLongPress ev=" + e.toString());
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Log.info("LearnGestureListener onScroll e1=" + e1.toString());
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Log.info("LearnGestureListener onScroll ev=" + e.toString());
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// coursewareType 6 is checked first. A horizontal fling of more than 120 px calls the
			// page's next or previous script, so for example a start x of 500 and an end x of 350
			// (150 px) goes to the next one. Because it is an else-if, a type 6 item never reaches
			// the course-hour swipe below.
			if (currentCourseWare != null && currentCourseWare.coursewareType == 6) {
				if (e1.getX() - e2.getX() > 120) {
					Log.info("onFling 从右向左滑动");
					courseWare_wb.loadUrl("javascript:wordExtendgoNext();");
					return true;
				} else if (e1.getX() - e2.getX() < -120) {
					Log.info("onFling 从左向右滑动");
					courseWare_wb.loadUrl("javascript:wordExtendgoBefore();");
					return true;
				}
			} else if (isZhiShiKe) {
				// isZhiShiKe needs more than 220 px. Right-to-left moves to the next course hour
				// and left-to-right to the previous one; a 150 px fling does nothing and returns
				// false.
				if (e1.getX() - e2.getX() > 220) {
					Log.info("onFling 从右向左滑动");
					getCourseHourDataAndFind(true);
					return true;
				} else if (e1.getX() - e2.getX() < -220) {
					Log.info("onFling 从左向右滑动");
					getCourseHourDataAndFind(false);
					return true;
				}
			}
			return false;
		}
	}
}
