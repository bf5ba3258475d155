package com.syterix.libinteractivewatch.fragment;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.commentmoreoptionview.CommentMoreOptionView;
import com.syterix.confplayer.ConfPlayer;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.adapter.CHDP_DiscussionAdapter;
import com.syterix.libinteractivewatch.adapter.CourseWareAndHomeWorkData.DataType;
import com.syterix.libinteractivewatch.adapter.CourseWareAndHomeWorkData;
import com.syterix.libinteractivewatch.adapter.CourseWareFileVPCHDPAdapter;
import com.syterix.libinteractivewatch.adapter.CourseWareHListAdapter;
import com.syterix.libinteractivewatch.adapter.HomeWorkHListAdapter;
import com.syterix.libinteractivewatch.adapter.LearningResourcesListAdapter;
import com.syterix.libinteractivewatch.fragment.CourseWarePage.GetCourseWareListMode;
import com.syterix.libinteractivewatch.view.AnswerDialog;
import com.syterix.libinteractivewatch.view.CourseWareListDialog;
import com.syterix.libinteractivewatch.view.CoursehourPlayerView.PlayViewCallBack;
import com.syterix.libinteractivewatch.view.CoursehourPlayerView;
import com.syterix.libinteractivewatch.view.LianXiKeTabDialog;
import com.syterix.libinteractivewatch.view.TabDialog;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.libpicturebook.CommonLibPictureBook;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.mycontrol.driftview.DriftView;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.CoursehourBooking;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mydatatif.aquatif.CommentList;
import com.syterix.mydatatif.aquatif.Comments;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.aquatif.CourseWareFile;
import com.syterix.mydatatif.aquatif.CourseWareList;
import com.syterix.mydatatif.aquatif.QuickTest;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mylibaquapaas.product.Product;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.audio.MyAudioRecord;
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
import com.syterix.refreshlibrary.PullToRefreshBase.Mode;
import com.syterix.refreshlibrary.PullToRefreshBase.OnRefreshListener2;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.aqua.CookieStyle;
import com.syterix.unionlogin.aquapass.Points;
import com.syterix.wfestif.TifUser;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by a SingleActivityPageManager. Its view fields are only usable after
 * onCreateView has passed the user checks and called init; when those checks fail the page backs
 * out and the fields stay null.
 */
public class CourseHourDetailPage extends MyFragment {

	private static Logger Log = Logger.getLogger(CourseHourDetailPage.class);

	/**
	 * Milliseconds. The same value is both the delay of the timeout message and the elapsed-time
	 * threshold that loadHTMLTimeoutHandler checks when the message arrives.
	 */
	private static final int LOAD_HTML_TIMEOUT = 30000;
	/**
	 * These key strings match the literals that getPageParam and setPageParam read and write.
	 * "param_player_window_size", "unionGlobalData" and "isGotoHome" are read as literals and have
	 * no constant here.
	 */
	public static final String PARAM_LIVE_COURSE = "param_live_course";
	public static final String PARAM_COURSE_HOUR = "param_course_hour";
	public static final String PARAM_GET_COURSE_WARE_LIST_MODE = "param_get_course_ware_list_mode";
	public static final String PARAM_CURRENT_COURSE_WARE_OBJECT_ID = "param_current_course_ware_object_id";
	public static final String PARAM_CURRENT_COURSE_WARE_FILE_OBJECT_ID = "param_current_course_ware_file_object_id";

	/**
	 * Set by disableAPP() and cleared by enableAPP(). While it is true, onPause and onResume leave
	 * breakPoint alone, so the disable/enable pair owns the saved position.
	 */
	boolean disableAPP;

	/**
	 * Taken from the container in onCreateView. Every dialog, adapter and DisplayUtil instance on
	 * this page is built with it.
	 */
	private Context mContext = null;
	/**
	 * Looked up by activity name. Used to read and write the current page's parameters, to check
	 * in onConfigurationChanged that this page is on top, and to go back.
	 */
	private SingleActivityPageManager manager = null;
	
	/**
	 * 标题栏
	 */
	private RelativeLayout titleRoot_rl;
	/**
	 * The back button calls back(), which in full screen leaves full screen instead of leaving the
	 * page.
	 */
	private ImageView back_iv;
	/**
	 * Although it is looked up by the huDong id, init gives it the go-home drawable. A click
	 * reports leaving the course and then goes to the home page.
	 */
	private ImageView gotoHome_iv;
	/**
	 * Shows the hour name, or the course name when the hour name is empty (setCourseHour).
	 */
	private TextView title_tv;
	
	//播放画面
	private View playViewZhanWei_v;
	/**
	 * Player view that holds the refresh and online-count handlers this page cancels before
	 * navigating and restarts in backOpen.
	 */
	private CoursehourPlayerView player_pv;
	
	/**
	 * 课件和试卷
	 */
	private CourseWarePage.GetCourseWareListMode currentMode = CourseWarePage.GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes;//默认模式
	/**
	 * Shown only in the default layout (neither isHeXinKe nor isZhiShiKe); it holds the file
	 * pager, the WebView and the list button.
	 */
	private RelativeLayout courseWareFileRoot_rl = null;
	/**
	 * Pages through courseWareFileData. MyViewPagerChangeListener keeps currentCourseWareFileIndex
	 * in step with the selected page.
	 */
	private MyViewPager courseWareFile_mvp = null;
	/**
	 * Built over courseWareFileData itself, so the handlers refill that list in place and then
	 * call notifyDataSetChanged on this adapter.
	 */
	private CourseWareFileVPCHDPAdapter courseWareFileViewPagerAdapter = null;
	/**
	 * Opens the CourseWareListDialog. It is made visible when a courseware list loads, except in
	 * isZhiShiKe, and hidden when nothing loads.
	 */
	private ImageView showCourseWareList_iv = null;
	/**
	 * 课件文件进度显示
	 */
	private RelativeLayout showCourseWareFilePBRoot_rl = null;
	/**
	 * Filled by its own CourseWare constructor call in getCourseWareListData;
	 * getTeacheNotesHandler and getStudentNotesHandler read it once both have replied.
	 */
	private CourseWare teacherNotes = null;//教师讲义
	private CourseWare selfNotes = null;//学生笔记
	/**
	 * The two notes requests reply in either order. Each handler sets its own flag, and whichever
	 * arrives second sees both flags set, builds the list and resets both flags for the next
	 * round.
	 */
	private boolean isGetTeacheNotesHandlerBack = false;//老师讲义返回标志
	private boolean isGetSelfNotesHandlerBack = false;//学生笔记返回标志
	/**
	 * Shows HTML5 courseware. Type 4 loads INVISIBLE and is revealed only when the page reports
	 * its player ready; type 6 is shown at once.
	 */
	private WebView courseWare_wb= null;
	/**
	 * Fed by the WebView's touch listener; LearnGestureListener uses it to turn horizontal flings
	 * into page turns for type 6 courseware.
	 */
	private GestureDetector mGestureDetector = null;
	/**
	 * Stamped just before a type-4 page load starts; the timeout check treats the load as
	 * unfinished while loadHTMLEndTime is not later than this.
	 */
	private long loadHTMLStartTime = 0;
	/**
	 * Stamped by getOpenCompleted when the page reports its player ready, which stops a pending
	 * timeout from failing the load.
	 */
	private long loadHTMLEndTime = 0;
	/**
	 * 是否加载单词卡HTML
	 */
	private boolean isLoadDanCiKaHTML = true;
	/*
	 * 打开富文本编辑界面
	 */
	private ImageView openCourseWarePageBtn_iv;
	/*
	 * 富文本显示区域根
	 */
	private FrameLayout courseWareRoot_fl;
	/*
	 * 课件文件列表根
	 */
	private LinearLayout courseWareListRoot_ll;
	/**
	 * 课件列表向左滑动按钮
	 */
	private ImageView courseWareListLeftArrow_iv;
	/**
	 * 课件列表向右滑动按钮
	 */
	private ImageView courseWareListRightArrow_iv;

	/*
	 * 课件文件列表正在刷新显示进度
	 */
	private RelativeLayout courseWarePBRoot_rl = null;
	/*
	 * 课件文件列表
	 */
	private HorizontalListView courseWareList_hlv;
	/**
	 * Built over courseWareAndHomeWorkData, so it shows whatever the courseware and homework
	 * handlers leave in that list.
	 */
	private CourseWareHListAdapter courseWareHListAdapter = null;
	/**
	 * Used only by the isZhiShiKe layout. Courseware entries are added first and
	 * getHomeworksHandler appends homework after them, so the strip lists courseware, then
	 * homework.
	 */
	private ArrayList<CourseWareAndHomeWorkData> courseWareAndHomeWorkData = new ArrayList<CourseWareAndHomeWorkData>();
	/**
	 * 学习资源列表部分UI控件和数据
	 */
	private FrameLayout learningResourcesRoot_fl;
	/**
	 * Overlay shown while learning resources or their notes load; each handler that finishes the
	 * load hides it.
	 */
	private RelativeLayout learningResourcesProgressBar_rl;
	private LinearLayout learningResourcesTitleRoot_ll;
	private ImageView learningResourcesTitleIcon_iv;
	private TextView learningResourcesTitle_tv;
	private FrameLayout learningResourcesListRoot_fl;
	/**
	 * Created with Mode.DISABLED, so it never starts a pull refresh itself; the handlers still
	 * call onRefreshComplete.
	 */
	private PullToRefreshListView learningResourcesList_prlv;
	/**
	 * Reads learningResourcesData directly and is notified after each refill.
	 */
	private LearningResourcesListAdapter learningResourcesListAdapter;
	/**
	 * Refilled in two stages: getLearningResourcesDataHandler replaces the content with the
	 * courseware list, and the two LR notes handlers then append the teacher notes and the self
	 * notes when they are non-empty.
	 */
	private ArrayList<CourseWare> learningResourcesData = new ArrayList<CourseWare>();
	/**
	 * Separate from teacherNotes so the learning-resources load cannot disturb the courseware
	 * panel's notes round, and the other way round.
	 */
	private CourseWare teacherNotesLR = null;//教师讲义
	private CourseWare selfNotesLR = null;//学生笔记
	/**
	 * Cleared by getLearningResourcesData(2) before both requests start. Unlike the courseware
	 * pair, these flags are not reset by the handlers.
	 */
	private boolean isGetTeacheNotesLRHandlerBack = false;//老师讲义返回标志
	private boolean isGetSelfNotesLRHandlerBack = false;//学生笔记返回标志
	/**
	 * 评论（讨论区）部分UI控件和数据
	 */
	private RelativeLayout commentRoot_rl; 
	/**
	 * Made visible only in the isZhiShiKe layout, where the fetched Comments title is written into
	 * commentTitle_tv.
	 */
	private LinearLayout commentTitleRoot_ll;
	private TextView commentTitle_tv;
	private ImageView commentTitleBottomBg_iv;
	private ImageView commentListBgIcon_iv;
	private ImageView openCommentPageBtn_iv;
	/**
	 * Pull down (from the start) asks mCommentList for more comments; pull up (from the end)
	 * refreshes, or for isZhiShiKe with no Comments yet retries getCommentsData.
	 */
	private PullToRefreshListView discussionList_prlv;
	/**
	 * Inner ListView of discussionList_prlv. Used for the at-bottom check and for jumping to the
	 * last row.
	 */
	private ListView mListView;
	/**
	 * Built over commentData, so every handler that rewrites commentData must notify it
	 * afterwards.
	 */
	private CHDP_DiscussionAdapter communicationnote_adapter = null;
	/**
	 * Text and voice input bar. onDestroy sets it to null, so late callbacks check it for null
	 * first.
	 */
	public InteractivInputControlsView mInputControlsView = null;

	/**
	 * Built per hour in getCommentsData, or in updateCommentsDataHandler for isZhiShiKe, with
	 * "comments/" or the fetched object name. Stays null until then, and calls that use it are
	 * skipped.
	 */
	private CommentList mCommentList = null;
	/**
	 * The one list the discussion adapter reads. The handlers clear and refill it in place and
	 * never replace the reference.
	 */
	private ArrayList<Comment> commentData = new ArrayList<Comment>();
	/**
	 * Set by the recording timer task and read by uploadComment. uploadComment clears it after
	 * building the upload, and uploadHandler deletes the file when the upload replies.
	 */
	private MyAudioRecord.VoiceFile mCommentVoiceFile = null;
	/**
	 * Text taken from the input box just before uploadComment runs.
	 */
	private String mCommentContent = null;
	/*
	 * 讨论区自动刷新间隔
	 */
	private final long discussionRefreshCommentInterval = 1000 * 15;
	/*
	 * 随堂都聊界面是否需要定位最后一个item
	 */
	private boolean isLocateLastItem = false;
	/**
	 * Used only for isZhiShiKe. Set to null when fetching it fails, which lets a pull-up try
	 * getCommentsData again.
	 */
	private Comments comments;
	/*
	 * 刷新界面的线程
	 */
	private Timer refreshMessageDetailListTimer;
	/**
	 * Written on the main thread by the comment handlers and read every second on
	 * refreshMessageDetailListTimer's thread; true while any comment in commentData is still
	 * uploading.
	 */
	public boolean isRefreshMessageDetailList;
	
	/**
	 * 作业列表部分UI控件和代码
	 */
	private RelativeLayout homeWorkListPBRoot_rl;

	/**
	 * Homework panel. Shown only for isHeXinKe; the other layouts only change its background.
	 */
	private LinearLayout homeWorkRoot_ll;
	private LinearLayout homeWorkTitle_ll;
	private ImageView homeWorkTitle_iv;
	private TextView homeWorkTitle_tv;
	private ImageView homeWorkListIcon_iv;
	/**
	 * Holds the horizontal homework list and its two scroll arrows.
	 */
	private LinearLayout homeWorkListRoot_ll;
	/**
	 * 作业列表向左滑动按钮
	 */
	private ImageView homeWorkListLeftArrow_iv;
	/**
	 * 作业列表向右滑动按钮
	 */
	private ImageView homeWorkListRightArrow_iv;
	/*
	 * 作业列表
	 */
	private HorizontalListView homeWorkList_hlv;
	/**
	 * Built over homeworkData together with iecsAppUser, and notified again whenever the homework
	 * checks reply.
	 */
	private HomeWorkHListAdapter homeWorkHListAdapter;
	/**
	 * Like the course-ware and comment lists, this list starts empty and is never null.
	 */
	private ArrayList<Homework> homeworkData = new ArrayList<Homework>();
	/**
	 * Kept so onDestroy can dismiss it if it is still showing.
	 */
	private CourseWareListDialog courseWareListDialog;
	
	/**
	 * Course-hour picker for courses without any of the four isLianXiKe flags. Set to null after
	 * each pick or close.
	 */
	private TabDialog tabDialog;
	/**
	 * 练习课TAB对话框
	 */
	private LianXiKeTabDialog lianXiKeTabDialog;

	/**
	 * Only "player_window_size_small" and "player_window_size_full_screen" change the layout; any
	 * other value makes changeScreenOrientation and changeUISytle do nothing. Read from the page
	 * parameters and reassigned by changeScreenOrientation.
	 */
	private String paramPlayerWindowSize = "player_window_size_small";
	/**
	 * Hour being shown. Replaced when another hour is picked in a tab dialog, and saved by
	 * setPageParam.
	 */
	private CourseHour courseHour;
	/**
	 * Course of the hour, from the page parameters. getCourseCategory reads its categories, and
	 * the ticket, ownership and enter/leave reports go through it.
	 */
	private LiveCourse liveCourse;
	/**
	 * Courseware to select on the first list load. The list handlers clear it after one use, so
	 * later reloads start at index 0.
	 */
	private String paramCourseWareObjectID;
	/**
	 * File to select on the first file-list load, cleared after one use like
	 * paramCourseWareObjectID.
	 */
	private String paramCourseWareFileObjectID;
	/**
	 * Set by getCourseWareFileListData before any file or HTML load. The WebView callbacks and
	 * loadHTMLFail read its type to decide what to do.
	 */
	private CourseWare currentCourseWare;
	/**
	 * These two lists also start empty; loading refills them in place.
	 */
	private ArrayList<CourseWare> courseWareData = new ArrayList<CourseWare>();
	/**
	 * Shared with courseWareFileViewPagerAdapter. Replaced as a whole by
	 * updateCourseWareFileListHandler.
	 */
	private ArrayList<CourseWareFile> courseWareFileData = new ArrayList<CourseWareFile>();
	/**
	 * Defaults to 0, the first file. It is only a valid index while courseWareFileData is
	 * non-empty.
	 */
	private int currentCourseWareFileIndex;
	/**
	 * Non-null only when getCourseCategory matched one of the known categories. Dialogs use the
	 * green skin when it is set, and it is passed on to the pages opened from here.
	 */
	private String[] courseCategory;
	/**
	 * getCourseCategory stops at the first matching category, so at most one of these six flags is
	 * true.
	 */
	private boolean isHeXinKe;
	private boolean isLianXiKe;
	private boolean isLianXiKeVIP;//VIP
	private boolean isLianXiKeSignup;//报名
	private boolean isLianXiKeXiaoBan;//小班
	private boolean isZhiShiKe;
	/**
	 * Floating image that runDriftView animates for a quick test. Cleared on click and in
	 * onDestroy.
	 */
	private DriftView driftView;
	/**
	 * Most tests drawn per interact attempt. With 5 eligible tests, 3 are picked at random; with
	 * 2, both are used.
	 */
	private int randomQuickTestCount = 3;
	/**
	 * Filled by findRandomQuickTestData and stepped through in order by showAnswerDialog.
	 */
	private ArrayList<QuickTest> randomQuickTestData = new ArrayList<QuickTest>();
	/**
	 * True until the hour's detail has been fetched once (getCourseHourDetailHandler clears it), and
	 * set again when a course hour is picked in the LianXiKeTabDialog. While it is true, the interact
	 * button fetches the hour's detail before going on, instead of going straight to
	 * findRandomQuickTestData.
	 */
	private boolean isGetCourseHourDetail = true;
	/**
	 * Defaults to 0. It only indexes randomQuickTestData once that list holds at least one test.
	 */
	private int quickTestIndex;

	
	/**
	 * Read from the page parameters. When it is missing, onCreateView backs out without building
	 * the page.
	 */
	UnionGlobalData unionGlobalData;
	/**
	 * Drift styles matched by id in runDriftView.
	 */
	CookieStyle[] cookieStyles;
	Points userPoints;
	/**
	 * tifUser, tifAqua and iecsAppUser must all be non-null or onCreateView backs out before init.
	 */
	TifUser tifUser;
	aqua tifAqua;
	AppUser iecsAppUser;
	
	/**
	 * From the page parameters. When true, back() goes to the home page instead of popping this
	 * page.
	 */
	boolean isGotoHome;//是否正在返回首页


	/**
	 * Runs on the main looper. On arrival it fails the load only if no ready report has come in
	 * and more than LOAD_HTML_TIMEOUT ms have passed since the load started. For example, with a
	 * start at 0 and no ready report, a check arriving at 30001 ms fails the load.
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
	/**
	 * Result of the courseware list in the learning-resources panel. It replaces the list with the
	 * result, or empties it on null, then always chains getLearningResourcesData(2) so the teacher
	 * and self notes are appended after the courseware.
	 */
	private Handler getLearningResourcesDataHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getLearningResourcesDataHandler msg.what=" + msg.what);

			learningResourcesProgressBar_rl.setVisibility(View.GONE);
			learningResourcesData.clear();
			if (msg.obj != null) {
				ArrayList<CourseWare> tmpList = (ArrayList<CourseWare>) msg.obj;
				if (tmpList.size() > 0) {
					learningResourcesData.addAll(tmpList);
					// Empties the list it received once the entries are copied.
					tmpList.clear();
				}
			}

			if (learningResourcesListAdapter != null) {
				learningResourcesListAdapter.notifyDataSetChanged();
			}
			if (learningResourcesList_prlv != null) {
				learningResourcesList_prlv.onRefreshComplete();
			}
			getLearningResourcesData(2);

			return false;
		}
	});
	/**
	 * Teacher-notes reply for learning resources. It only acts once the self-notes reply has also
	 * come in; the body matches getStudentNotesLRHandler so the order of the two replies does not
	 * matter.
	 */
	private Handler getTeacheNotesLRHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getTeacheNotesLRHandler msg.what=" + msg.what);
			isGetTeacheNotesLRHandlerBack = true;
			if (isGetSelfNotesLRHandlerBack) {
				learningResourcesProgressBar_rl.setVisibility(View.GONE);
				// A notes object is appended only when its list has entries; its list is then
				// cleared after the object has been appended.
				if ((null != teacherNotesLR) && (null != teacherNotesLR.list)) {
					ArrayList<aquaObject> tmpCourseWareList = teacherNotesLR.list.getList();
					if (null != tmpCourseWareList) {
						if (tmpCourseWareList.size() > 0) {
							learningResourcesData.add(teacherNotesLR);
							tmpCourseWareList.clear();
						}
					}
				}
				if ((null != selfNotesLR) && (null != selfNotesLR.list)) {
					ArrayList<aquaObject> tmpCourseWareList = selfNotesLR.list.getList();
					if (null != tmpCourseWareList) {
						if (tmpCourseWareList.size() > 0) {
							learningResourcesData.add(selfNotesLR);
							tmpCourseWareList.clear();
						}
					}
				}

				if (learningResourcesListAdapter != null) {
					learningResourcesListAdapter.notifyDataSetChanged();
				}
				if (learningResourcesList_prlv != null) {
					learningResourcesList_prlv.onRefreshComplete();
				}
			}
			return false;
		}
	});
	/**
	 * Self-notes reply for learning resources. Same rule as getTeacheNotesLRHandler: whichever
	 * reply comes second appends both non-empty notes and finishes the refresh.
	 */
	private Handler getStudentNotesLRHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getLearningResourcesDataHandler1 msg.what=" + msg.what);
			isGetSelfNotesLRHandlerBack = true;
			if (isGetTeacheNotesLRHandlerBack) {
				learningResourcesProgressBar_rl.setVisibility(View.GONE);
				if ((null != teacherNotesLR) && (null != teacherNotesLR.list)) {
					ArrayList<aquaObject> tmpCourseWareList = teacherNotesLR.list.getList();
					if (null != tmpCourseWareList) {
						if (tmpCourseWareList.size() > 0) {
							learningResourcesData.add(teacherNotesLR);
							tmpCourseWareList.clear();
						}
					}
				}
				if ((null != selfNotesLR) && (null != selfNotesLR.list)) {
					ArrayList<aquaObject> tmpCourseWareList = selfNotesLR.list.getList();
					if (null != tmpCourseWareList) {
						if (tmpCourseWareList.size() > 0) {
							learningResourcesData.add(selfNotesLR);
							tmpCourseWareList.clear();
						}
					}
				}

				if (learningResourcesListAdapter != null) {
					learningResourcesListAdapter.notifyDataSetChanged();
				}
				if (learningResourcesList_prlv != null) {
					learningResourcesList_prlv.onRefreshComplete();
				}
			}
			return false;
		}
	});

	/**
	 * Courseware list result. what == 1 is only logged; the data path runs either way. A non-empty
	 * list picks the starting courseware and either fills the isZhiShiKe strip or loads that
	 * courseware's files; an empty list falls back to the notes mode or clears the panel.
	 */
	private MyRunLastHandler getCourseWareListHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getCourseWareListHandler msg.what=" + msg.what);
			if ((null != msg) && (msg.what == 1)) {
				Log.info("updateAllCourseWareListHandler 获取CourseWareList失败");
			}
			// Both lists are cleared first so a failed or empty reply does not leave the previous
			// hour's entries behind.
			courseWareAndHomeWorkData.clear();
			courseWareData.clear();
			if ((null != msg) && (null != msg.obj)) {
				ArrayList<CourseWare> tmpCourseWareList = (ArrayList<CourseWare>) msg.obj;
				if (null != tmpCourseWareList) {
					if (tmpCourseWareList.size() > 0) {
						courseWareData.addAll(tmpCourseWareList);
						tmpCourseWareList.clear();
					}
				}
			}

			if (courseWareData.size() > 0) {

				if (!isZhiShiKe) {
					showCourseWareList_iv.setVisibility(View.VISIBLE);
				}

				// Index defaults to the first courseware. paramCourseWareObjectID is compared by
				// exact string; with entries A, B, C and a saved id of B the index becomes 1.
				int index = 0;
				if (!TextUtils.isEmpty(paramCourseWareObjectID)) {
					for (int i = 0; i < courseWareData.size(); i++) {
						CourseWare tmpCourseWare = courseWareData.get(i);
						if ((null != tmpCourseWare) && (null != tmpCourseWare.objectID) && (tmpCourseWare.objectID.length() > 0)) {
							if (tmpCourseWare.objectID.compareTo(paramCourseWareObjectID) == 0) {
								index = i;
								break;
							}
						}
					}
					// Cleared so the saved choice applies only to this first load after the page
					// opens.
					paramCourseWareObjectID = null;
				}


				// The combined mode resolves to OnlyCourseWare once courseware is found, so later
				// dialogs and pages open on the courseware tab.
				if (currentMode == CourseWarePage.GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes) {
					currentMode = CourseWarePage.GetCourseWareListMode.OnlyCourseWare;
				}

				if (isZhiShiKe) {
					for (int i = 0; i < courseWareData.size(); i++) {
						CourseWareAndHomeWorkData tmpCourseWareAndHomeWorkData = new CourseWareAndHomeWorkData(CourseWareAndHomeWorkData.DataType.courseWare, courseWareData.get(i));
						courseWareAndHomeWorkData.add(tmpCourseWareAndHomeWorkData);
					}


					// For isZhiShiKe the hour's homework is fetched next and appended after the
					// courseware by getHomeworksHandler; with no homework object the strip is
					// shown at once.
					if ((courseHour != null) && (courseHour.homeworks != null)) {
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
				// In the combined mode an empty courseware list is not final; the teacher and self
				// notes are tried instead through getCourseWareListData.
				if (currentMode == CourseWarePage.GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes) {
					getCourseWareListData(CourseWarePage.GetCourseWareListMode.teachernotesAndSelfnotes);
				} else {
					if (isZhiShiKe) {
						if ((courseHour != null) && (courseHour.homeworks != null)) {
							courseHour.homeworks.update(getHomeworksHandler);
						} else {
							courseWareRoot_fl.setBackgroundResource(R.drawable.liw_course_ware_zhi_shi_bg_no_ware);
							courseWarePBRoot_rl.setVisibility(View.GONE);
							courseWareHListAdapter.notifyDataSetChanged();
						}
					} else {
						// Default layout with nothing to show: hide the list button, progress
						// overlay, WebView and pager.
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
	 * Teacher-notes reply for the courseware panel. Like getStudentNotesHandler, it builds
	 * courseWareData from whichever notes have entries once both replies are in, then follows the
	 * same show, select and fallback steps as getCourseWareListHandler.
	 */
	private MyRunLastHandler getTeacheNotesHandler = new MyRunLastHandler() {
		public void handleMessage(Message msg) {
			Log.info("getTeacheNotesHandler msg.what=" + msg.what);
			isGetTeacheNotesHandlerBack = true;
			// Failure is only logged; the shared build below still runs when the partner reply is
			// already in.
			if ((msg == null) || ((msg != null) && (msg.what == 1))) {
				Log.info("获取" + currentMode + " CourseWare失败");
			}
			if (isGetTeacheNotesHandlerBack && isGetSelfNotesHandlerBack) {
				courseWareData.clear();
				courseWareAndHomeWorkData.clear();
				if ((null != teacherNotes) && (null != teacherNotes.list)) {
					ArrayList<aquaObject> tmpCourseWareList = teacherNotes.list.getList();
					if (null != tmpCourseWareList) {
						if (tmpCourseWareList.size() > 0) {
							courseWareData.add(teacherNotes);
						}
					}
				}
				if ((null != selfNotes) && (null != selfNotes.list)) {
					ArrayList<aquaObject> tmpCourseWareList = selfNotes.list.getList();
					if (null != tmpCourseWareList) {
						if (tmpCourseWareList.size() > 0) {
							courseWareData.add(selfNotes);
						}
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
							CourseWare tmpCourseWare = courseWareData.get(i);
							if ((null != tmpCourseWare) && (null != tmpCourseWare.objectID) && (tmpCourseWare.objectID.length() > 0)) {
								if (tmpCourseWare.objectID.compareTo(paramCourseWareObjectID) == 0) {
									index = i;
									break;
								}
							}
						}
						paramCourseWareObjectID = null;
					}

					if (isZhiShiKe) {
						for (int i = 0; i < courseWareData.size(); i++) {
							CourseWareAndHomeWorkData tmpCourseWareAndHomeWorkData = new CourseWareAndHomeWorkData(CourseWareAndHomeWorkData.DataType.courseWare, courseWareData.get(i));
							courseWareAndHomeWorkData.add(tmpCourseWareAndHomeWorkData);
						}

						if ((courseHour != null) && (courseHour.homeworks != null)) {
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
						if ((courseHour != null) && (courseHour.homeworks != null)) {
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
				// Both flags are reset so the next getCourseWareListData in notes mode waits for
				// two fresh replies.
				isGetTeacheNotesHandlerBack = false;
				isGetSelfNotesHandlerBack = false;
			}
		}
	};
	/**
	 * Self-notes reply for the courseware panel. It sets its own flag and runs the same build as
	 * getTeacheNotesHandler when it arrives second.
	 */
	private MyRunLastHandler getStudentNotesHandler = new MyRunLastHandler() {
		public void handleMessage(Message msg) {
			Log.info("getStudentNotesHandler msg.what=" + msg.what);
			isGetSelfNotesHandlerBack = true;
			if ((msg == null) || ((msg != null) && (msg.what == 1))) {
				Log.info("获取" + currentMode + " CourseWare失败");
			}
			if (isGetTeacheNotesHandlerBack && isGetSelfNotesHandlerBack) {
				courseWareData.clear();
				courseWareAndHomeWorkData.clear();
				if ((null != teacherNotes) && (null != teacherNotes.list)) {
					ArrayList<aquaObject> tmpCourseWareList = teacherNotes.list.getList();
					if (null != tmpCourseWareList) {
						if (tmpCourseWareList.size() > 0) {
							courseWareData.add(teacherNotes);
						}
					}
				}
				if ((null != selfNotes) && (null != selfNotes.list)) {
					ArrayList<aquaObject> tmpCourseWareList = selfNotes.list.getList();
					if (null != tmpCourseWareList) {
						if (tmpCourseWareList.size() > 0) {
							courseWareData.add(selfNotes);
						}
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
							CourseWare tmpCourseWare = courseWareData.get(i);
							if ((null != tmpCourseWare) && (null != tmpCourseWare.objectID) && (tmpCourseWare.objectID.length() > 0)) {
								if (tmpCourseWare.objectID.compareTo(paramCourseWareObjectID) == 0) {
									index = i;
									break;
								}
							}
						}
						paramCourseWareObjectID = null;
					}

					if (isZhiShiKe) {
						for (int i = 0; i < courseWareData.size(); i++) {
							CourseWareAndHomeWorkData tmpCourseWareAndHomeWorkData = new CourseWareAndHomeWorkData(CourseWareAndHomeWorkData.DataType.courseWare, courseWareData.get(i));
							courseWareAndHomeWorkData.add(tmpCourseWareAndHomeWorkData);
						}

						if ((courseHour != null) && (courseHour.homeworks != null)) {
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
						if ((courseHour != null) && (courseHour.homeworks != null)) {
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
	 * File list of currentCourseWare. It replaces courseWareFileData, selects the starting file,
	 * and then either loads the courseware's HTML5 PPT page (type 4 with supportHTML5) or shows
	 * the files in the pager.
	 */
	private MyRunLastHandler updateCourseWareFileListHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("updateCourseWareFileListHandler");
			if ((null != msg) && (msg.what == 1)) {
				Log.info("获取CourseWareFileList失败");
			}

			courseWareFileData.clear();
			if ((null != msg) && (null != msg.obj)) {
				ArrayList<CourseWareFile> tmpCourseWareFileList = (ArrayList<CourseWareFile>) msg.obj;
				if (null != tmpCourseWareFileList) {
					if (tmpCourseWareFileList.size() > 0) {
						courseWareFileData.addAll(tmpCourseWareFileList);
						tmpCourseWareFileList.clear();
					}
				}
			}

			// Hidden first; only the type-4 HTML path shows it again.
			if (null != openCourseWarePageBtn_iv) {
				openCourseWarePageBtn_iv.setVisibility(View.GONE);
			}
			if (courseWareFileData.size() > 0) {
				if (courseWareFile_mvp != null) {
					courseWareFile_mvp.setVisibility(View.VISIBLE);
				}

				// Reset on every load, then moved to the file whose id matches the saved one. That
				// saved id is cleared after one use.
				currentCourseWareFileIndex = 0;
				if (!TextUtils.isEmpty(paramCourseWareFileObjectID)) {
					for (int i = 0; i < courseWareFileData.size(); i++) {
						CourseWareFile tmpCourseWareFile = courseWareFileData.get(i);
						if ((null != tmpCourseWareFile) && (null != tmpCourseWareFile.objectID) && (tmpCourseWareFile.objectID.length() > 0)) {
							if (tmpCourseWareFile.objectID.compareTo(paramCourseWareFileObjectID) == 0) {
								currentCourseWareFileIndex = i;
								break;
							}
						}
					}
					paramCourseWareFileObjectID = null;
				}

				Log.info("currentCourseWare.coursewareType=" + currentCourseWare.coursewareType + "; currentCourseWare.supportHTML5=" + currentCourseWare.supportHTML5 + "; isLoadDanCiKaHTML=" + isLoadDanCiKaHTML);
				if ((null != currentCourseWare) && (currentCourseWare.coursewareType == 4) && (currentCourseWare.supportHTML5)) {
					// Removes any earlier bridge before adding a new one under the same name, so
					// each load has a single "androidFunc" object.
					courseWare_wb.removeJavascriptInterface("androidFunc");
					// Bridge object for the page. The script injected in onProgressChanged calls
					// getOpenCompleted; the script injected after that calls setSlideChanged and
					// setStepChanged, which here are only logged.
					courseWare_wb.addJavascriptInterface(new Object() {
						@JavascriptInterface
						public void getOpenCompleted(String pptPlayer) {
							Log.info("courseWare_wb getOpenCompleted pptPlayer=" + pptPlayer);
							// The page passes its ready flag as a string; anything other than
							// "true" (ignoring case) fails the load.
							if (pptPlayer.equalsIgnoreCase("true")) {
								// Stamped before the UI work is posted, so a timeout check
								// arriving in between sees the load as finished.
								loadHTMLEndTime = System.currentTimeMillis();
								// Bridge methods are not called on the UI thread, so the view
								// changes are posted to it.
								courseWare_wb.post(new Runnable() {
									@Override
									public void run() {
										if (showCourseWareFilePBRoot_rl != null) {
											showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
										}
										courseWare_wb.setVisibility(View.VISIBLE);
										// Hooks the page's playback controller so slide and step
										// changes are reported to the bridge, then reports slide 0
										// with the last slide index once right away.
										String js = "javascript:(" +
												"function init(){" +
												"window.playbackController =pptPlayer.view().playbackController()" +
												";";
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
						public void setSlideChanged(int _slideIndex, int lastSlideIndex) {
							Log.info("setSlideChanged _slideIndex=" + _slideIndex + "; lastSlideIndex=" + lastSlideIndex);
						}

						@JavascriptInterface
						public void setStepChanged(int _step) {
							Log.info("setStepChanged _step=" + _step);
						}
					}, "androidFunc");


					if (null != openCourseWarePageBtn_iv) {
						openCourseWarePageBtn_iv.setVisibility(View.VISIBLE);
					}
					//加载HTML
					String pptHTML5URL = currentCourseWare.getPPTHTML5URL();
					Log.info("getPPTHTML5URL=" + pptHTML5URL);
					if (!TextUtils.isEmpty(pptHTML5URL)) {
						// Interactive or conference hours ask the courseware for a local URL
						// first; getLocalURLHandler then loads it, or falls back to the remote
						// URL.
						if ((null != courseHour) && ((courseHour.isInteractive) || (courseHour.isJoinConf))) {
							currentCourseWare.getLocalURL(pptHTML5URL, getLocalURLHandler);
						} else {
							// Starts the timeout clock and loads the page INVISIBLE;
							// getOpenCompleted reveals it, and loadHTMLFail only acts while it is
							// still INVISIBLE.
							loadHTMLStartTime = System.currentTimeMillis();
							loadHTMLTimeoutHandler.sendEmptyMessageDelayed(0, LOAD_HTML_TIMEOUT);
							courseWareFile_mvp.setVisibility(View.GONE);
							courseWare_wb.loadUrl(pptHTML5URL);
							courseWare_wb.setVisibility(View.INVISIBLE);
						}
					} else {
						// No HTML URL: show the files in the pager instead.
						Log.info("getPPTHTML5URL为空");
						showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
						if (courseWare_wb != null) {
							courseWare_wb.setVisibility(View.GONE);
						}
						if (courseWareFileViewPagerAdapter != null) {
							courseWareFileViewPagerAdapter.notifyDataSetChanged();
						}
						if (courseWareFile_mvp != null) {
							// Moves the pager to the selected file, which is the saved file or the
							// first one.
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
	 * Local URL reply. An empty or missing URL falls back to the remote PPT URL for type 4 or the
	 * remote word URL for type 6. Type 4 is loaded under the timeout and hidden; type 6 is shown
	 * at once; if no URL is left the load fails.
	 */
	private Handler getLocalURLHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getLocalURLHandler msg.what=" + msg.what);
			InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
			String url = null;
			if (null != msg.obj) {
				url = (String) msg.obj;
			}
			if (TextUtils.isEmpty(url) && (currentCourseWare != null)) {
				if (currentCourseWare.coursewareType == 4) {
					url = currentCourseWare.getPPTHTML5URL();
				} else if (currentCourseWare.coursewareType == 6) {
					url = currentCourseWare.getWordHTML5URL();
				}
			}

			Log.info("getLocalURLHandler url=" + url);
			if (!TextUtils.isEmpty(url)) {
				if ((null != currentCourseWare) && (currentCourseWare.coursewareType == 4)) {
					loadHTMLStartTime = System.currentTimeMillis();
					loadHTMLTimeoutHandler.sendEmptyMessageDelayed(0, LOAD_HTML_TIMEOUT);
					courseWareFile_mvp.setVisibility(View.GONE);
					courseWare_wb.loadUrl(url);
					courseWare_wb.setVisibility(View.INVISIBLE);
				} else if ((null != currentCourseWare) && (currentCourseWare.coursewareType == 6)) {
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
	 * Reply to the Comments fetch made for isZhiShiKe. On what == 0 it sets the title and builds
	 * mCommentList from the fetched object name, then refreshes and starts the upload-state timer.
	 * Otherwise it ends the refresh and drops the Comments object so a pull-up retries.
	 */
	private Handler updateCommentsDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.info("updateCommentsDataHandler msg.what=" + msg.what);
			if ((null != msg) && (msg.what == 0)) {
				if (!TextUtils.isEmpty(comments.title)) {
					commentTitle_tv.setText(comments.title);
				}
				// Built here instead of in getCommentsData because the comment path comes from
				// comments.objectName.
				mCommentList = new CommentList(unionGlobalData, tifAqua, courseHour.courseHourID, comments.objectName, false);
				updateCommentList(true);
				refreshMessageDetailList();
			} else {
				if (communicationnote_adapter != null) {
					communicationnote_adapter.notifyDataSetChanged();
				}
				if (null != discussionList_prlv) {
					discussionList_prlv.onRefreshComplete();
				}
				discussionList_prlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

				comments = null;
			}
		}
	};

	/**
	 * Comment list reply. It replaces commentData, updates the uploading flag, scrolls to the end
	 * when asked or when the user was at the bottom and rows were added, sets the pull mode from
	 * what, and then re-arms the 15-second poll.
	 */
	private Handler updateCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("updateCommentHandler");
			// Count before the refresh; compared with newCount to see whether rows were added.
			int oldCount = commentData.size();
			boolean isNeedDown = false;
			if ((mListView != null) && (communicationnote_adapter != null)) {
				// The user counts as at the bottom when the last visible position has reached the
				// adapter count. For example, with 10 comments and last visible position 10, new
				// comments pull the list down.
				if (mListView.getLastVisiblePosition() >= communicationnote_adapter.getCount()) {
					isNeedDown = true;
				}
			}
			commentData.clear();
			if ((null != msg) && (null != msg.obj)) {
				ArrayList<Comment> tmpCommentData = (ArrayList<Comment>) msg.obj;
				if ((null != commentData) && (null != tmpCommentData)) {
					if (tmpCommentData.size() > 0) {
						commentData.addAll(tmpCommentData);
					}
				}
			}
			int newCount = commentData.size();

			isRefreshMessageDetailList = false;
			// Keeps the one-second timer redrawing the list while any comment is still uploading.
			if ((commentData != null) && (commentData.size() > 0)) {
				for (int i = 0; i < commentData.size(); i++) {
					if (null != commentData.get(i)) {
						if (commentData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
							isRefreshMessageDetailList = true;
							break;
						}
					}
				}
			}


			if (communicationnote_adapter != null) {
				communicationnote_adapter.notifyDataSetChanged();
			}

			if (discussionList_prlv != null) {
				discussionList_prlv.onRefreshComplete();
			}

			// isLocateLastItem comes from the caller of updateCommentList; true jumps to the end
			// even when nothing changed.
			if ((isLocateLastItem) || ((isNeedDown) && (oldCount < newCount))) {
				if (mListView != null) {
					mListView.setSelection(commentData.size());
				}
			}


			// what == 0 enables both pull directions; what == 2 or any other value leaves only the
			// end pull (refresh), so loading more is blocked until a fully successful reply.
			if ((null != msg) && (msg.what == 0)) {
				discussionList_prlv.setMode(PullToRefreshBase.Mode.BOTH);
			} else if ((null != msg) && (msg.what == 2)) {
				discussionList_prlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			} else {
				discussionList_prlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				Log.info("更新评论失败");
			}
			// Cancelled before re-arming so only one poll is pending. Together with
			// runWaitUpdateCommentHandler this forms a loop: update, reply here, wait 15 s, update
			// again.
			runWaitUpdateCommentHandler.cancel();
			runWaitUpdateCommentHandler.sendEmptyMessageDelayed(0, discussionRefreshCommentInterval);
		}
	};
	/**
	 * Fires updateCommentList(false) 15 s after each comment reply. Cancelled before every
	 * navigation and in onDestroy; backOpen restarts it through updateCommentList.
	 */
	private MyRunLastHandler runWaitUpdateCommentHandler;
	private Handler moreCommentHandler;
	private Handler uploadHandler;
	private CommentMoreOptionView commentMoreOptionDialog;
	private Handler revokeCommentHandler;
	private Handler revokeRearUpdateCommentHandler;
	
	/**
	 * Homework reply for the isZhiShiKe strip; appends after the courseware already in
	 * courseWareAndHomeWorkData.
	 */
	private Handler getHomeworksHandler;
	//更新作业信息Handler
	private Handler updateHomeworksHandler;
	/**
	 * Both homework check handlers are cancelled in onDestroy.
	 */
	private MyRunLastHandler checkHasNewHandler;
	private MyRunLastHandler getStudentCompleteHomeworksHandler;
	
	private Handler validateTicketHandler;
	private Handler checkIsOwnHandler;
	private Handler relatedLiveCourseCheckIsOwnHandler;
	
	/**
	 * Reply to courseHour.getDetail in the interact chain.
	 */
	private Handler getCourseHourDetailHandler;
	/**
	 * Receives the countdown text used after a wrong answer. Empty text restores the normal
	 * interact button.
	 */
	private Handler drawDaTiTimeHandler;
	/**
	 * 打开视频会话界面
	 */
	private boolean isOpenVideoConversationPage = false;
	/**
	 * 是否是从视频会话界面返回的 
	 */
	private boolean isBackOpen = false;

	/**
	 * Play position saved by onPause or disableAPP; -1 means nothing to restore.
	 */
	int breakPoint;

	/**
	 * The handlers are built here rather than as field initializers. Each reads fields of this
	 * fragment when its message arrives, so the views it touches must exist by then.
	 */
	public CourseHourDetailPage() {
		runWaitUpdateCommentHandler = new MyRunLastHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.info("runWaitUpdateCommentHandler");
				updateCommentList(false);
				return false;
			}
		});
		// Reply to mCommentList.more (pull down). The list is replaced only when entries came
		// back, so a failed or empty reply keeps the current rows.
		moreCommentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.info("moreCommentHandler");
				if (((null != msg) && (msg.what == 0)) || ((null != msg) && (msg.what == 2))) {
				} else {
					Log.info("获取更多评论失败");
				}
				if ((null != msg) && (null != msg.obj)) {
					ArrayList<Comment> tmpCommentData = (ArrayList<Comment>) msg.obj;
					if ((null != tmpCommentData) && (tmpCommentData.size() > 0)) {

						commentData.clear();
						commentData.addAll(tmpCommentData);
					}
				}
				if (communicationnote_adapter != null) {
					communicationnote_adapter.notifyDataSetChanged();
				}
				if (discussionList_prlv != null) {
					discussionList_prlv.onRefreshComplete();
				}
			}
		};
		// Reply to Comment.create. what == 0 refreshes and jumps to the last comment. On every
		// reply the recorded voice file is deleted and the pending text and voice are cleared.
		uploadHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.info("uploadHandler");
				if (msg.what == 0) {
					updateCommentList(true);
				}



				if (mCommentVoiceFile != null && mCommentVoiceFile.mFile != null) {
					MyAudioRecord.deleteFile(mCommentVoiceFile.mFile);
				}
				mCommentContent = null;
				mCommentVoiceFile = null;
				return false;
			}
		});
		commentMoreOptionDialog = null;
		// Reply to deleting a comment. It fetches the list again through
		// revokeRearUpdateCommentHandler; without mCommentList it just closes the option dialog.
		revokeCommentHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.info("revokeCommentHandler");
				if (mCommentList != null) {
					mCommentList.update(revokeRearUpdateCommentHandler);
				} else {
					if (commentMoreOptionDialog != null) {
						commentMoreOptionDialog.dismiss();
					}
					commentMoreOptionDialog = null;
				}
				return false;
			}
		});
		// Rebuilds commentData after a delete, updates the uploading flag and closes the option
		// dialog.
		revokeRearUpdateCommentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.info("revokeRearUpdateCommentHandler");
				commentData.clear();
				if ((null != msg) && (null != msg.obj)) {
					ArrayList<Comment> tmpCommentData = (ArrayList<Comment>) msg.obj;
					if ((null != tmpCommentData) && (tmpCommentData.size() > 0)) {
						commentData.addAll(tmpCommentData);
					}
				}
				isRefreshMessageDetailList = false;
				if ((commentData != null) && (commentData.size() > 0)) {
					for (int i = 0; i < commentData.size(); i++) {
						if (null != commentData.get(i)) {
							if (commentData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								isRefreshMessageDetailList = true;
								break;
							}
						}
					}
				}

				if (communicationnote_adapter != null) {
					communicationnote_adapter.notifyDataSetChanged();
				}
				if (discussionList_prlv != null) {
					discussionList_prlv.onRefreshComplete();
				}
				if (commentMoreOptionDialog != null) {
					commentMoreOptionDialog.dismiss();
				}
				commentMoreOptionDialog = null;
			}
		};

		// The caller has already cleared courseWareAndHomeWorkData and added the courseware, so
		// this only appends homework. The background shows the no-ware image only when both parts
		// are empty.
		getHomeworksHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.info("getHomeworksHandler msg.what=" + msg.what);
				courseWarePBRoot_rl.setVisibility(View.GONE);
				if ((null != msg) && (null != msg.obj)) {
					ArrayList<Homework> tmpList = (ArrayList<Homework>) msg.obj;
					Log.info("getHomeworksHandler tmpList=" + tmpList);
					if (null != tmpList) {
						if (tmpList.size() > 0) {
							Log.info("getHomeworksHandler tmpList.size()=" + tmpList.size());
							for (int i = 0; i < tmpList.size(); i++) {
								CourseWareAndHomeWorkData tmpCourseWareAndHomeWorkData = new CourseWareAndHomeWorkData(CourseWareAndHomeWorkData.DataType.homeWork, tmpList.get(i));
								courseWareAndHomeWorkData.add(tmpCourseWareAndHomeWorkData);
							}
							tmpList.clear();
						}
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
		// Replaces homeworkData and updates the scroll arrows. When the page has just come back
		// from another page (isBackOpen), the arrows keep their state and the flag is consumed.
		// Then it starts the new-item and completion checks for each homework.
		updateHomeworksHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				homeWorkListPBRoot_rl.setVisibility(View.GONE);
				homeworkData.clear();
				if ((null != msg) && (null != msg.obj)) {
					ArrayList<Homework> tmpList = (ArrayList<Homework>) msg.obj;
					if (null != tmpList) {
						if (tmpList.size() > 0) {
							homeworkData.addAll(tmpList);
							tmpList.clear();
						}
					}
				}
				Log.info("updateHomeworksHandler homeworkData.size()=" + homeworkData.size());
				if (homeWorkHListAdapter != null) {
					homeWorkHListAdapter.notifyDataSetChanged();
				}
				if (!isBackOpen) {
					// With more than 2 items the list can scroll, so only the right arrow shows at
					// the left end; with 2 or fewer both stay hidden.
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
						Homework tmpHomework = homeworkData.get(i);
						if (null != tmpHomework) {
							// Both checks reply to MyRunLastHandler instances that only redraw the
							// list.
							tmpHomework.checkHasNew(checkHasNewHandler);
							tmpHomework.getStudentCompleteHomeworks(getStudentCompleteHomeworksHandler);
						}
					}
				}

			}
		};
		checkHasNewHandler = new MyRunLastHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.info("checkHasNewHandler");
				if (homeWorkHListAdapter != null) {
					homeWorkHListAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});
		getStudentCompleteHomeworksHandler = new MyRunLastHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.info("getStudentCompleteHomeworksHandler");
				if (homeWorkHListAdapter != null) {
					homeWorkHListAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});


		// Ticket reply. what == 0 opens the video conversation at once. Otherwise, if checkIsOwn
		// returns true the run-out dialog shows right away; if it returns false the loading layer
		// stays up until checkIsOwnHandler replies.
		validateTicketHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.info("validateTicketHandler msg.what=" + msg.what);
				InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
				player_pv.setHudongNumber();
				if (msg.what == 0) {
					openVideoConversationPage();
				} else {
					if (liveCourse.checkIsOwn(checkIsOwnHandler)) {
						showCycleInteractiveFrequencyRunOutDlg();
					} else {
						InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
					}
				}
				return false;
			}
		});
		// Ownership reply after a failed ticket. what == 0 shows the run-out dialog; otherwise a
		// sign-up tip whose second button opens the purchase page for the related course, or for
		// this course when there is no related one.
		checkIsOwnHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.info("checkIsOwnHandler msg.what=" + msg.what);
				InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
				if (msg.what == 0) {
					showCycleInteractiveFrequencyRunOutDlg();
				} else {
					// The tip uses the green skin whenever courseCategory is
					// set.
					boolean isGreenSkin = false;
					if (courseCategory != null) {
						isGreenSkin = true;
					}
					TipsDialog buyCoursedialog = new TipsDialog(mContext, false, "close_icon_location_right", "只有报名的同学才可以参与互动,快去报名吧~", "取 消", "前 往 报 名", isGreenSkin, new TipsDialog.OnClickListener() {
						@Override
						public void button2Click() {
							if (InitLibInteractiveWatch.mICallback != null) {
								// Saves the page state and stops the polling before leaving, like
								// every other jump out of this page.
								setPageParam();
								runWaitUpdateCommentHandler.cancel();
								player_pv.refresUpdateEndTimeHandler.cancel();
								player_pv.cycleGetOnlineStudentNumberHandler.cancel();
								LiveCourse relatedLiveCourse = player_pv.getRelatedLiveCourse();
								if (relatedLiveCourse != null) {
									InitLibInteractiveWatch.mICallback.openPurchasePayPage(unionGlobalData, relatedLiveCourse, null, null);
								} else {
									InitLibInteractiveWatch.mICallback.openPurchasePayPage(unionGlobalData, liveCourse, null, null);
								}
							}
						}

						@Override
						public void button1Click() {

						}

						@Override
						public void closeIconClick() {

						}
					}, false);
					buyCoursedialog.show();

				}
				return false;
			}
		});
		// Ownership reply for the related course in the isLianXiKe interact path. On what == 0 it
		// goes on to the hour detail or the quick tests; otherwise it shows a sign-up tip whose
		// second button opens the related course's detail page.
		relatedLiveCourseCheckIsOwnHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.info("relatedLiveCourseCheckIsOwnHandler");
				InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
				if ((null != msg) && (msg.what == 0)) {
					if (isGetCourseHourDetail) {
						InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
						courseHour.getDetail(getCourseHourDetailHandler);
					} else {
						findRandomQuickTestData();
					}
				} else {
					boolean isGreenSkin = false;
					if (courseCategory != null) {
						isGreenSkin = true;
					}
					TipsDialog buyCoursedialog = new TipsDialog(mContext, false, "close_icon_location_right", "只有报名了核心课的同学才可以参与互动,快去报名吧~", "取 消", "前 往 报 名", isGreenSkin, new TipsDialog.OnClickListener() {
						@Override
						public void button2Click() {
							LiveCourse relatedLiveCourse = player_pv.getRelatedLiveCourse();
							if (relatedLiveCourse != null) {
								CommonLibInteractiveWatch.openCourseDetailPage(unionGlobalData, relatedLiveCourse, false);
							}

						}

						@Override
						public void button1Click() {

						}

						@Override
						public void closeIconClick() {

						}
					}, false);
					buyCoursedialog.show();

				}
				return false;
			}
		});


		// Clears isGetCourseHourDetail so later interact clicks go straight to the quick tests,
		// then draws them.
		getCourseHourDetailHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Log.info("getCourseHourDetailHandler");
				isGetCourseHourDetail = false;
				InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
				findRandomQuickTestData();

				return false;
			}
		});

		// Non-empty text swaps the interact button for the countdown button with that text and
		// shows the tab bars; empty text swaps them back.
		drawDaTiTimeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.info("drawDaTiTimeHandler msg.obj=" + msg.obj);
				String tmpString = "";
				if (null != msg.obj) {
					tmpString = (String) msg.obj;
				}
				if (!TextUtils.isEmpty(tmpString)) {
					player_pv.huDongBtn_iv.setVisibility(View.GONE);
					player_pv.huDongDownTimeBtn_iv.setVisibility(View.VISIBLE);
					player_pv.huDongDownTimeBtn_tv.setText(tmpString);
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
		isOpenVideoConversationPage = false;
		isBackOpen = false;
		// Nothing saved yet.
		breakPoint = -1;
	}

	/**
	 * Builds the page. Page parameters are read before getCourseCategory because it needs
	 * liveCourse; init must come before any loader runs, because the handlers write to the views
	 * it finds. changeScreenOrientation comes before setCourseHour so the player gets the final
	 * window size.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
		// The container must not be null here; the page context is taken from it.
		mContext = container.getContext();
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);
		getPageParam();

		getCourseCategory();
		view = inflater.inflate(R.layout.liw_course_hour_detail_page, container, false);

		if (unionGlobalData != null) {
			cookieStyles = unionGlobalData.getCookieStyles();
			userPoints = unionGlobalData.getUserPoints();
			tifUser = unionGlobalData.getTifUser();
			tifAqua = unionGlobalData.getTifAqua();
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			// Missing user data leaves the page at once through manager.back() and the view is
			// returned unwired.
			if (tifUser != null && tifAqua != null && iecsAppUser != null) {
				init(view);
				initInputControls(view);
				// Applies the window size from the page parameters, or the small default.
				changeScreenOrientation(paramPlayerWindowSize);
				setCourseHour();
				//置视图可视
				if (isHeXinKe) {
					// isHeXinKe shows learning resources and homework; isZhiShiKe the courseware
					// strip and comments; any other course the file pager and comments. Each
					// branch starts only the loads its panels need.
					getLearningResourcesData(1);
					learningResourcesRoot_fl.setVisibility(View.VISIBLE);
					homeWorkRoot_ll.setBackgroundResource(R.drawable.liw_chdp_homework_root_bg);
					homeWorkRoot_ll.setVisibility(View.VISIBLE);
					if (courseHour != null && courseHour.homeworks != null) {
						homeWorkListPBRoot_rl.setVisibility(View.VISIBLE);
						courseHour.homeworks.update(updateHomeworksHandler);
					}
				} else if (isZhiShiKe) {
					getCourseWareListData(currentMode);
					courseWareRoot_fl.setVisibility(View.VISIBLE);
					commentRoot_rl.setVisibility(View.VISIBLE);
					homeWorkRoot_ll.setBackgroundResource(R.drawable.liw_chdp_commentlist_root_bg);
					commentTitleRoot_ll.setVisibility(View.VISIBLE);
					getCommentsData();
				} else {
					getCourseWareListData(currentMode);
					courseWareFileRoot_rl.setVisibility(View.VISIBLE);
					commentRoot_rl.setVisibility(View.VISIBLE);
					homeWorkRoot_ll.setBackgroundResource(R.drawable.liw_chdp_commentlist_root_bg);
					getCommentsData();
				}
				// Practice-type courses report entering and start the wrong-answer countdown timer
				// with 0 and false; reportLeaveCourse sends the matching leave.
				if (isLianXiKe || isLianXiKeVIP || isLianXiKeSignup || isLianXiKeXiaoBan) {//练习课上报进入课程
					liveCourse.reportEnterCourse();
					CommonLibInteractiveWatch.runDaTiErrorDownTimeTimer(0, false, drawDaTiTimeHandler);
				}
			} else {
				// Reached when unionGlobalData is set but a user object is missing.
				manager.back();
			}
		} else if (manager != null) {
			manager.back();
		}


		return view;
	}

	/**
	 * Plays the drift animation for a quick test. It finds the cookie style whose id equals the
	 * test's cookiestyle and stops at the first match; only styles with movingmode 1 and moving
	 * arguments are played. Clicking the image opens the question, and both the click path and the
	 * end of the drift ask the player for the next test.
	 */
	public void runDriftView(final QuickTest quickTest) {
		Log.info("runDriftView");
		if (driftView != null && quickTest != null && !TextUtils.isEmpty(quickTest.cookiestyle) && cookieStyles != null && cookieStyles.length > 0) {
			for (int i = 0; i < cookieStyles.length; i++) {
				CookieStyle curCookieStyle = cookieStyles[i];
				if (curCookieStyle != null && !TextUtils.isEmpty(curCookieStyle.cookiestyleid) && curCookieStyle.cookiestyleid.compareTo(quickTest.cookiestyle) == 0) {
					if (curCookieStyle.movingmode == 1 && curCookieStyle.movingarg != null) {
						boolean isAnim = false;
						int pages = 0, fps = 0, interval = 0;
						driftView.clear();
						// Directions 1 to 4 map to right-to-left, left-to-right, bottom-to-top and
						// top-to-bottom; any other value leaves the view's current direction.
						if (curCookieStyle.movingarg.direction == 1) {
							driftView.setDriftDirection(DriftView.DriftDirection.fromRightToLeft);
						} else if (curCookieStyle.movingarg.direction == 2) {
							driftView.setDriftDirection(DriftView.DriftDirection.fromLeftToRight);
						} else if (curCookieStyle.movingarg.direction == 3) {
							driftView.setDriftDirection(DriftView.DriftDirection.fromBottomToTop);
						} else if (curCookieStyle.movingarg.direction == 4) {
							driftView.setDriftDirection(DriftView.DriftDirection.fromTopToBottom);
						}
						driftView.setScreenposition(curCookieStyle.movingarg.screenposition);
						driftView.setSingleDriftCompleteTime(curCookieStyle.movingarg.duration);
						driftView.setDriftCount(curCookieStyle.movingarg.repeat);
						// Frame animation needs animated above 0 and animation arguments; without
						// them pages, fps and interval stay 0.
						if (curCookieStyle.animated > 0 && curCookieStyle.animationarg != null) {
							isAnim = true;
						}
						if (curCookieStyle.animationarg != null) {
							pages = curCookieStyle.animationarg.animationpages;
						}
						if (curCookieStyle.animationarg != null) {
							fps = curCookieStyle.animationarg.fps;
						}
						if (curCookieStyle.animationarg != null) {
							interval = curCookieStyle.animationarg.interval;
						}
						driftView.setAnimation(isAnim, curCookieStyle.iconwidth, curCookieStyle.iconheight, pages, fps, interval);
						String imageURL = curCookieStyle.getIconURL();
						driftView.setImageURL(imageURL, 0);
						Log.info("runDriftView cookietime=" + quickTest.cookietime +
								"; direction=" + curCookieStyle.movingarg.direction +
								"; screenposition=" + curCookieStyle.movingarg.screenposition +
								"; duration=" + curCookieStyle.movingarg.duration +
								"; repeat=" + curCookieStyle.movingarg.repeat +
								"; isAnim=" + isAnim +
								"; pages=" + pages +
								"; fps=" + fps +
								"; interval=" + interval +
								"; iconwidth=" + curCookieStyle.iconwidth +
								"; iconheight=" + curCookieStyle.iconheight +
								"; imageURL=" + imageURL
						);
						driftView.setCallBackListener(new DriftView.CallBackListener() {
							@Override
							public void animationImageClick() {
								// The drift is cleared before the dialog opens. In full screen the
								// close icon goes to the right instead of the top.
								if (userPoints != null && quickTest != null && quickTest.test != null) {
									driftView.clear();
									String location = "close_icon_location_top";
									boolean top = true;
									if (paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
										top = false;
										location = "close_icon_location_right";
									}
									AnswerDialog dialog = new AnswerDialog(mContext, userPoints, top, location, quickTest.test, quickTest.getQuestionURL(), null, new AnswerDialog.OnCallBackListener() {
										@Override
										public void dialogDismiss(boolean isSubmited) {
											Log.info("dialogDismiss");
											if (player_pv != null) {
												player_pv.findQuickTest();
											}
										}
									});
									dialog.show();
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
	 * Sets one course-type flag from the first category that matches exactly. contentEquals and
	 * compareTo == 0 both mean an exact match here. No match leaves all flags false and
	 * courseCategory null.
	 */
	private void getCourseCategory() {
		Log.info("getCourseCategory");
		if (liveCourse != null && liveCourse.category != null && liveCourse.category.length > 0) {
			for (int i = 0; i < liveCourse.category.length; i++) {
				String str = liveCourse.category[i];
				if (!TextUtils.isEmpty(str) && str.contentEquals("outofschool/liveroom")) {
					isLianXiKe = true;
					courseCategory = liveCourse.category;
					break;
				} else if (!TextUtils.isEmpty(str) && str.compareTo("outofschool/liveroom_hexin") == 0) {
					isHeXinKe = true;
					courseCategory = liveCourse.category;
					break;
				} else if (!TextUtils.isEmpty(str) && str.compareTo("outofschool/listening_learning") == 0) {
					isZhiShiKe = true;
					courseCategory = liveCourse.category;
					break;
				} else if (!TextUtils.isEmpty(str) && str.contentEquals("outofschool/liveroom_vip")) {//VIP
					isLianXiKeVIP = true;
					courseCategory = liveCourse.category;
					break;
				} else if (!TextUtils.isEmpty(str) && str.contentEquals("outofschool/liveroom_signup")) {//报名
					isLianXiKeSignup = true;
					courseCategory = liveCourse.category;
					break;
				} else if (!TextUtils.isEmpty(str) && str.contentEquals("outofschool/liveroom_xiaoban")) {//小班
					isLianXiKeXiaoBan = true;
					courseCategory = liveCourse.category;
					break;
				}
			}
		}
	}

	/**
	 * Records the size and sets the DisplayUtil design size, 720 by 1231 for small and 1280 by 720
	 * for full screen. If the activity is already in the right orientation, the layout is redone
	 * at once. Otherwise the orientation is requested and changeUISytle runs later from
	 * onConfigurationChanged.
	 */
	public void changeScreenOrientation(String _playerWindowSize) {
		Log.info("changeScreenOrientation _playerWindowSize=" + _playerWindowSize);
		paramPlayerWindowSize = _playerWindowSize;
		if (!TextUtils.isEmpty(paramPlayerWindowSize)) {
			if (paramPlayerWindowSize.compareTo("player_window_size_small") == 0) {
				new DisplayUtil(mContext, 720, 1231);
				Activity curActivity = getActivity();
				if (curActivity != null) {
					if (curActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || curActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
						changeUISytle();
					} else {
						curActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					// Small mode pans the window for the keyboard and leaves full-screen window
					// mode.
					curActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
					curActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			} else if (paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
				new DisplayUtil(mContext, 1280, 720);
				Activity curActivity = getActivity();
				if (curActivity != null) {
					// Full-screen window mode is set before the orientation change so the resized
					// layout already has the full display.
					curActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					if (curActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || curActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
						changeUISytle();
					} else {
						curActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			}
		}
	}

	/**
	 * Relayout after an orientation change happens only while this page is the current page, so an
	 * earlier request does not resize it while another page is on top.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.info("onConfigurationChanged");
		if (manager != null) {
			SingleActivityPage curPage = manager.getCurrentPageLink();
			if (curPage != null && curPage.getPageName() != null) {
				String pageName = curPage.getPageName();
				if (pageName != null && pageName.length() > 0 && pageName.compareTo(CourseHourDetailPage.class.getName()) == 0) {
					changeUISytle();
				}
			}
		}
	}

	
	/**
	 * Finds the views and wires their listeners. The adapters made here are bound to the
	 * fragment's own lists, so the handlers only ever refill those lists in place.
	 */
	private void init(View rootView){
		Log.info("init");
		FrameLayout layout = (FrameLayout)rootView.findViewById(R.id.liw_chdp_root_fl);
		// Returning true consumes touches that reach the root, so they go no further.
		layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		titleRoot_rl = (RelativeLayout)rootView.findViewById(R.id.liw_chdp_titleRoot_rl);
		// Any known course category gives the green title bar; otherwise the orange one.
		if(courseCategory != null)
			titleRoot_rl.setBackgroundResource(R.color.liw_chdp_title_root_bg_color_gre);
		else
			titleRoot_rl.setBackgroundResource(R.color.liw_chdp_title_root_bg_color_org);
		back_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_back_iv);
		back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		gotoHome_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_huDong_iv);
		gotoHome_iv.setBackgroundResource(R.drawable.liw_chdp_goto_home_btn);
		gotoHome_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportLeaveCourse();
				CommonLibInteractiveWatch.gotoHomePage();
			}
		});
		
		title_tv = (TextView)rootView.findViewById(R.id.liw_chdp_title_tv);
		
		playViewZhanWei_v = rootView.findViewById(R.id.liw_chdp_playViewZhanWei_v);
		player_pv = (CoursehourPlayerView)rootView.findViewById(R.id.liw_chdp_player_pv);
		player_pv.setPlayViewCallBack(new PlayViewCallBack(){
			@Override
			public void showCourseHourListClick(final String[] category, final String paramPlayerWindowSize) {
				if(courseHour != null && !TextUtils.isEmpty(courseHour.courseCode)) {
					String closeIconLocation = null;
		            boolean haveStatusBar = false;
		            // In full screen the close icon goes on the right and the dialog covers the
		            // status bar. In any other size it goes on top and the status bar stays.
		            if(paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0){
		            	// Full screen: close icon on the right and no room kept for the status
		            	// bar.
		            	closeIconLocation = "close_icon_location_right";
		            	haveStatusBar = false;
		            }
		            else{
		            	closeIconLocation = "close_icon_location_top";
		            	haveStatusBar = true;
		            }
					if (!isLianXiKe && !isLianXiKeVIP && !isLianXiKeSignup && !isLianXiKeXiaoBan) {
						tabDialog = new TabDialog(mContext, unionGlobalData, tifUser, haveStatusBar, 
								closeIconLocation, courseCategory, courseHour.courseCode, courseHour.courseHourID, 
								liveCourse, "focus_course_list_tab", new TabDialog.OnClickListener() {
									
									@Override
									public void listItemClick(final CourseHour courseHour, final boolean localCourseHour) {
										//如果不是当前课程则执行切换操作
										if(courseHour != null && !TextUtils.isEmpty(courseHour.courseHourID) && 
												courseHour.courseHourID.compareTo(CourseHourDetailPage.this.courseHour.courseHourID) != 0) {
											// With a live course, a network hour plays only when
											// bontrial is "1"; a local hour always plays. Other
											// hours get a sign-up tip.
											if(liveCourse != null) {
												//如果点击的是本地或者点击的是网络课程同时该网络课程是试看课，则播放课程
												if(localCourseHour || (!localCourseHour && !TextUtils.isEmpty(courseHour.bontrial) && courseHour.bontrial.compareTo("1") == 0)) {
													//停止正在播放的列表中的播放器
													stop(false);
													// The new hour must be assigned before setCourseHour
													// and the loads below, since they all read
													// courseHour.
													CourseHourDetailPage.this.courseHour = courseHour;
													// Order matters here. The new hour is applied, the
													// saved window size is applied again, and only then
													// are courseware or learning resources, homework and comments
													// reloaded for it.
													setCourseHour();
													// Re-applied so the player gets the current window
													// size for the new hour.
													changeScreenOrientation(CourseHourDetailPage.this.paramPlayerWindowSize);
						    						// isHeXinKe reloads resources and homework; others
						    						// reload courseware in the combined mode, which
						    						// tries plain courseware first and falls back to
						    						// notes.
						    						if(isHeXinKe) {
						    							getLearningResourcesData(1);
						    							if (courseHour.homeworks != null) {
						    								homeWorkListPBRoot_rl.setVisibility(View.VISIBLE);
						    								courseHour.homeworks.update(updateHomeworksHandler);
						    							}
						    						}
						    						else {
						    							getCourseWareListData(GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes);
						    						}
						    						getCommentsData();
												}
												else {
													boolean isGreenSkin = false;
													// Here the flag is true only when the live course
													// has a non-empty category. The interact path
													// uses courseCategory instead.
													if(liveCourse != null && liveCourse.category != null && liveCourse.category.length > 0)
														isGreenSkin = true;
													// The tip text is built around the picked hour's
													// name.
													String message = "\u5982\u679c\u60a8\u60f3\u89c2\u770b\n\"" + courseHour.courseHourName + "\"\n\u8bf7\u5148\u62a5\u540d\u3002";
													TipsDialog tipsDialog = new TipsDialog(mContext, true, "close_icon_location_top", 
															message, "\u53d6 \u6d88", "\u70b9\u51fb\u62a5\u540d", isGreenSkin, 
															new TipsDialog.OnClickListener() {
																
																@Override
																public void button2Click() {
																	// Opens the purchase page for this course after
																	// saving state and stopping the polling.
																	if(InitLibInteractiveWatch.mICallback != null) {
																		setPageParam();
																		runWaitUpdateCommentHandler.cancel();
																		player_pv.refresUpdateEndTimeHandler.cancel();
																		player_pv.cycleGetOnlineStudentNumberHandler.cancel();
																		InitLibInteractiveWatch.mICallback.openPurchasePayPage(unionGlobalData, 
																				liveCourse, null, null);
																	}
																}
																
																@Override
																public void button1Click() {
																}

																@Override
																public void closeIconClick() {
																}
													}, false);
													tipsDialog.show();
												}
											}
											else {
												//停止正在播放的列表中的播放器
												stop(false);
												// With no live course there is no trial check; any
												// other hour is switched to directly.
												CourseHourDetailPage.this.courseHour = courseHour;
												setCourseHour();
												changeScreenOrientation(CourseHourDetailPage.this.paramPlayerWindowSize);
					    						if(isHeXinKe) {
					    							getLearningResourcesData(1);
					    							if (courseHour.homeworks != null) {
					    								homeWorkListPBRoot_rl.setVisibility(View.VISIBLE);
					    								courseHour.homeworks.update(updateHomeworksHandler);
					    							}
					    						}
					    						else {
					    							getCourseWareListData(GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes);
					    						}
					    						getCommentsData();
											}
										}
										// The picker is closed after every pick, including the
										// no-op pick of the current hour.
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
					} else {
						lianXiKeTabDialog = new LianXiKeTabDialog(mContext, unionGlobalData, tifUser, haveStatusBar, 
								closeIconLocation, courseCategory, liveCourse, "focus_course_list_tab", 
								new LianXiKeTabDialog.OnClickListener() {

									@Override
									public void listItemClick(CourseHour courseHour) {
										//如果不是当前课程则执行切换操作
										if(courseHour != null && !TextUtils.isEmpty(courseHour.courseHourID) && 
												courseHour.courseHourID.compareTo(CourseHourDetailPage.this.courseHour.courseHourID) != 0) {
											//停止正在播放的列表中的播放器
											stop(false);
											// Switching hours in a practice course resets
											// isGetCourseHourDetail so the next interact click
											// fetches the new hour's detail first.
											CourseHourDetailPage.this.courseHour = courseHour;
											isGetCourseHourDetail = true;
											setCourseHour();
											changeScreenOrientation(CourseHourDetailPage.this.paramPlayerWindowSize);
				    						if(isHeXinKe) {
				    							getLearningResourcesData(1);
				    							if (courseHour.homeworks != null) {
				    								homeWorkListPBRoot_rl.setVisibility(View.VISIBLE);
				    								courseHour.homeworks.update(updateHomeworksHandler);
				    							}
				    						}
				    						else {
				    							getCourseWareListData(GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes);
				    						}
				    						getCommentsData();
										}
										lianXiKeTabDialog.dismiss();
										lianXiKeTabDialog = null;
									}

									// Opens the comment page for the given course after saving
									// state and stopping the polling.
									@Override
									public void pingYuClick(LiveCourse _liveCourse) {
										Log.info("pingYuClick _liveCourse=" + _liveCourse);
										if(InitLibInteractiveWatch.mICallback != null) {
											setPageParam();
											runWaitUpdateCommentHandler.cancel();
											player_pv.refresUpdateEndTimeHandler.cancel();
											player_pv.cycleGetOnlineStudentNumberHandler.cancel();
											InitLibInteractiveWatch.mICallback.openCoursehourCommentPage(unionGlobalData, _liveCourse);
										}
									}

									// Opens the reservation page for the given course; a null
									// course does nothing.
									@Override
									public void yuYueClick(LiveCourse _liveCourse) {
										Log.info("预约 yuYueClick _liveCourse=" + _liveCourse);
										if (null != _liveCourse) {
											if (InitLibInteractiveWatch.mICallback != null) {
												setPageParam();
												runWaitUpdateCommentHandler.cancel();
												player_pv.refresUpdateEndTimeHandler.cancel();
												player_pv.cycleGetOnlineStudentNumberHandler.cancel();
												InitLibInteractiveWatch.mICallback.openReservationPage(_liveCourse, unionGlobalData);
											}
										}
									}
									
									@Override
									public void closeIconClick() {
										lianXiKeTabDialog.dismiss();
										lianXiKeTabDialog = null;
									}

					
						});
						lianXiKeTabDialog.show();
					}
				}
			}
			
			// Opens the courseware page on the plain courseware list.
			@Override
			public void courseWareButtonClick() {
				if(courseHour != null) {
					setPageParam();
					runWaitUpdateCommentHandler.cancel();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, 
							GetCourseWareListMode.OnlyCourseWare, null, null, null, null);
					
				}
			}
			
			// Opens the courseware page on the teacher and self notes list.
			@Override
			public void teacherEmphasisButtonClick() {
				if(courseHour != null) {
					setPageParam();
					runWaitUpdateCommentHandler.cancel();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, 
							GetCourseWareListMode.teachernotesAndSelfnotes, null, null, null, null);
				}
			}
			
			// The discussion page title falls back to the course name when the hour name is empty.
			@Override
			public void commentButtonClick() {
				if(courseHour != null) {
					setPageParam();
					runWaitUpdateCommentHandler.cancel();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					String commenTitle = courseHour.courseHourName;
					if(TextUtils.isEmpty(commenTitle))
						commenTitle = courseHour.courseName;
					CommonLibInteractiveWatch.openDiscussionPage(unionGlobalData, "comments/", commenTitle, courseHour, 
							courseCategory);
				}
			}
			
			// Interact chain. Without a headset only a tip shows. Without a live course the video
			// conversation opens at once. A non-practice course goes to validateTicket. An
			// isLianXiKe course goes through the related course's ownership check, or straight to
			// the hour detail and quick tests, but only when no wrong-answer wait remains.
			@Override
			public void interactButtonClick(final LiveCourse relatedLiveCourse) {
				Log.info("interactButtonClickF _relatedLiveCourse=" + relatedLiveCourse);
				if (!ConfPlayer.getIsHeadsetOn()) {
					boolean isGreenSkin = courseCategory != null;
					new TipsDialog(mContext, false, "close_icon_location_right", 
							"\u8bf7\u63d2\u5165\u8033\u673a\u624d\u80fd\u8fdb\u5165\u4e92\u52a8", "\u786e\u5b9a", null, 
							isGreenSkin, null, true).show();
				} else {
					if(liveCourse != null) {
						if(isLianXiKe) {
							if (CommonLibInteractiveWatch.daTiErrorWaitTime <= 0) {
								// With a related course, ownership of that course must be
								// confirmed first.
								if(relatedLiveCourse != null)
									relatedLiveCourseCheckIsOwn(relatedLiveCourse);
								else{
									// The hour detail is fetched once; getCourseHourDetailHandler
									// then draws the quick tests. Later clicks draw them directly.
									if(isGetCourseHourDetail){
										InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
										courseHour.getDetail(getCourseHourDetailHandler);
									}else
										findRandomQuickTestData();
								}
							}
								
						}
						else
							validateTicket();
					}
					else
						openVideoConversationPage();
				}
			}
			
			@Override
			public void changePlayerWindowSize(String paramPlayerWindowSize) {
				changeScreenOrientation(paramPlayerWindowSize);
			}

			@Override
			public void shareButtonClick() {
				// Sharing only shows a toast.
				MyToast.show("\u656c\u8bf7\u671f\u5f85", Toast.LENGTH_LONG);
			}

			@Override
			public void huDongNumberTipClick() {
				Log.info("huDongNumberTipClick");
				saveParamAndPauseRefres();
				// Also stops the player and marks the page so backOpen reopens it.
				CommonLibInteractiveWatch.openInteractiveRecordPage(unionGlobalData,liveCourse.getTicket());
			}
		});
		
		courseWareRoot_fl     = (FrameLayout)rootView.findViewById(R.id.liw_chdp_courseWareRoot_fl);
		courseWareListRoot_ll = (LinearLayout)rootView.findViewById(R.id.liw_chdp_courseWareListRoot_ll);
		courseWareListLeftArrow_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_courseWareListLeftArrow_iv);
		courseWareListRightArrow_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_courseWareListRightArrow_iv);
		courseWarePBRoot_rl = (RelativeLayout)rootView.findViewById(R.id.liw_chdp_showCourseWarePBRoot_rl);
		courseWareList_hlv = (HorizontalListView)rootView.findViewById(R.id.liw_chdp_courseWareList_hlv);
		// Adapter over courseWareAndHomeWorkData; each item carries its data type.
		courseWareHListAdapter = new CourseWareHListAdapter(mContext, courseWareAndHomeWorkData);
		courseWareList_hlv.setAdapter(courseWareHListAdapter);
		courseWareList_hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	            // Courseware type 6 opens the word card page; other courseware opens the
	            // courseware page on that item; homework opens the marking page for a teacher or
	            // the picture book page for anyone else.
	            CourseWareAndHomeWorkData templeCourseWareAndHomeWorkData = (CourseWareAndHomeWorkData) parent.getItemAtPosition(position);
	            if(templeCourseWareAndHomeWorkData != null && templeCourseWareAndHomeWorkData.dataType != null) {
		            if(templeCourseWareAndHomeWorkData.dataType == DataType.courseWare){
		            	CourseWare tempCourseWare = (CourseWare)(templeCourseWareAndHomeWorkData.data);
		            	if (null != tempCourseWare && null != courseHour) {
		        			setPageParam();
		        			runWaitUpdateCommentHandler.cancel();
		        			player_pv.refresUpdateEndTimeHandler.cancel();
		        			player_pv.cycleGetOnlineStudentNumberHandler.cancel();
		        			String objectID = null;
		        			if(!TextUtils.isEmpty(tempCourseWare.objectID))
		        				objectID = tempCourseWare.objectID;
		        			// The combined mode is passed on as OnlyCourseWare; only the notes
		        			// mode is passed on as it is.
		        			GetCourseWareListMode tempMode = GetCourseWareListMode.OnlyCourseWare;
		        			if(currentMode == GetCourseWareListMode.teachernotesAndSelfnotes)
		        				tempMode = GetCourseWareListMode.teachernotesAndSelfnotes;
		        			if(tempCourseWare.coursewareType == 6){
		        				CommonLibInteractiveWatch.openWordCardPage(unionGlobalData, courseCategory, courseHour, tempCourseWare);
		        			}
		        			else
		        				CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, 
		        						tempMode, objectID, null, null, null);
		        		}
		            }
		            else if(templeCourseWareAndHomeWorkData.dataType == DataType.homeWork) {
		            	Homework templeHomeWork = (Homework)(templeCourseWareAndHomeWorkData.data);
	        			if (templeHomeWork != null) {
	        				setPageParam();
	        				runWaitUpdateCommentHandler.cancel();
	        				player_pv.refresUpdateEndTimeHandler.cancel();
	        				player_pv.cycleGetOnlineStudentNumberHandler.cancel();
							if(iecsAppUser != null && iecsAppUser.checkIsTeacher())
								CommonLibPictureBook.openMarkHomeworkPage(unionGlobalData, templeHomeWork);
							else
								CommonLibPictureBook.openPictureBookPage(unionGlobalData, templeHomeWork, null, 
										null, null, null);
							// The player is paused after the homework page is opened.
							playerPause();
	        			}
		            }
	            }
			}
		});
		// Arrows react to scrolling only when there are more than 2 items. At the left end only
		// the right arrow shows, at the right end only the left one, and in between both.
		courseWareList_hlv.setMyOnScrollChangeListener(new HorizontalListView.MyOnScrollChangeListener() {
			
			@Override
			public void onScrollChange(boolean ToLeftEnd, boolean ToRightEnd) {
				if(courseWareAndHomeWorkData.size() > 2) {
					if(ToLeftEnd) {
						courseWareListLeftArrow_iv.setVisibility(View.INVISIBLE);
						courseWareListRightArrow_iv.setVisibility(View.VISIBLE);
					}
					else {
						if(ToRightEnd) {
							courseWareListLeftArrow_iv.setVisibility(View.VISIBLE);
							courseWareListRightArrow_iv.setVisibility(View.INVISIBLE);
						}
						else {
							courseWareListLeftArrow_iv.setVisibility(View.VISIBLE);
							courseWareListRightArrow_iv.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		courseWareFileRoot_rl = (RelativeLayout)rootView.findViewById(R.id.liw_chdp_courseWareFileRoot_rl);
		courseWareFile_mvp = (MyViewPager)rootView.findViewById(R.id.liw_chdp_courseWareFile_mvp);
		// The pager adapter shares courseWareFileData and receives courseCategory.
		courseWareFileViewPagerAdapter = new CourseWareFileVPCHDPAdapter(mContext, courseWareFileData, courseCategory);
		courseWareFileViewPagerAdapter.setMyCallBackListener(new CourseWareFileVPCHDPAdapter.MyCallBackListener(){
			@Override
			public void onItemClick(CourseWareFile tempCourseWareFile) {
				if(courseHour != null) {
					setPageParam();
					runWaitUpdateCommentHandler.cancel();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					String courseWareObjectID = null;
					String courseWareFileObjectID = null;
					String pptJsonUri = null;
					if(currentCourseWare != null && !TextUtils.isEmpty(currentCourseWare.objectID))
						courseWareObjectID = currentCourseWare.objectID;
					if(tempCourseWareFile != null && !TextUtils.isEmpty(tempCourseWareFile.objectID))
						courseWareFileObjectID = tempCourseWareFile.objectID;
					if(tempCourseWareFile != null && tempCourseWareFile.fileType == 2 && !TextUtils.isEmpty(tempCourseWareFile.getURL())) {
						pptJsonUri = tempCourseWareFile.getURL();
						playerPause();
						setPlayerVisibility(false);
					}
					GetCourseWareListMode tempMode = GetCourseWareListMode.OnlyCourseWare;
					if(currentMode == GetCourseWareListMode.teachernotesAndSelfnotes)
						tempMode = GetCourseWareListMode.teachernotesAndSelfnotes;
					if(currentCourseWare.coursewareType == 6){
		        			CommonLibInteractiveWatch.openWordCardPage(unionGlobalData, courseCategory, courseHour, currentCourseWare);
					}
					else
						CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, 
								tempMode, courseWareObjectID, courseWareFileObjectID, pptJsonUri, null);
				}
			}
		});
		courseWareFile_mvp.setAdapter(courseWareFileViewPagerAdapter);
		// Keeps currentCourseWareFileIndex on the page the user is viewing, so setPageParam saves
		// that file.
		courseWareFile_mvp.addOnPageChangeListener(new MyViewPagerChangeListener());
		showCourseWareList_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_showCourseWareList_iv);
		// Opens the courseware list dialog on the notes tab in notes mode and on the courseware
		// tab otherwise. A pick sets the mode from the tab it came from and loads that
		// courseware's files; this listener closes the dialog only from the close icon.
		showCourseWareList_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tabType = null;
				if(currentMode != null && currentMode == GetCourseWareListMode.teachernotesAndSelfnotes)
					tabType = "focus_teacher_notes_and_self_notes_list_tab";
				else
					tabType = "focus_only_course_ware_list_tab";
				courseWareListDialog = new CourseWareListDialog(mContext, unionGlobalData, tifUser, tifAqua, true, "close_icon_location_top", 
								courseCategory, courseHour, tabType, new CourseWareListDialog.OnClickListener() {
									
							@Override
							public void listItemClick(CourseWare courseWare, String currentTabType) {
								if(courseWare != null) {
									if(!TextUtils.isEmpty(currentTabType) && currentTabType.compareTo("focus_teacher_notes_and_self_notes_list_tab") == 0)
										currentMode = GetCourseWareListMode.teachernotesAndSelfnotes;
									else
										currentMode = GetCourseWareListMode.OnlyCourseWare;
									getCourseWareFileListData(courseWare);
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
		
		showCourseWareFilePBRoot_rl = (RelativeLayout)rootView.findViewById(R.id.liw_chdp_showCourseWareFilePBRoot_rl);
		// The loading overlay consumes touches so the pager under it cannot be used while files
		// load.
		showCourseWareFilePBRoot_rl.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});

		mGestureDetector = new GestureDetector(mContext, new LearnGestureListener());
		courseWare_wb = (WebView)rootView.findViewById(R.id.liw_chdp_courseWare_wb);
		// A fully transparent background lets the panel background show through pages that have
		// none.
		courseWare_wb.setBackgroundColor(0);   
		courseWare_wb.getBackground().setAlpha(0);
		courseWare_wb.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The gesture detector decides; events it reports as handled (every scroll, and
				// horizontal flings on type 6) do not reach the WebView's own touch handling.
				return mGestureDetector.onTouchEvent(event);
			}
		});
		// Consuming long presses keeps the WebView's own long-press handling from running.
		courseWare_wb.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// No cache so each load fetches the page again; JavaScript is needed for the androidFunc
		// bridge and the injected scripts.
		WebSettings settings = courseWare_wb.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		// At 100% progress, type 4 pages are asked whether their PPT player exists and report back
		// through getOpenCompleted; type 6 pages only hide the loading overlay.
		courseWare_wb.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.info("courseWare_wb onProgressChanged newProgress=" + newProgress);
				if(currentCourseWare != null && currentCourseWare.coursewareType == 4){
					if(newProgress == 100){
						// Ask the page whether the PPT player is ready and report back through androidFunc
						String js = "javascript:(function init1(){";
						js += "window.openCompleted = false;";
						js += "if(window.pptPlayer && window.pptPlayer.view() && window.pptPlayer.view().playbackController()){";
						js += "window.openCompleted = true;";
						js += "}";
				        js += "window.androidFunc.getOpenCompleted(window.openCompleted);";
				        js += "})();";
				        courseWare_wb.loadUrl(js);
					}
				}
				else if(currentCourseWare != null && currentCourseWare.coursewareType == 6){
					if(newProgress == 100){
						if(showCourseWareFilePBRoot_rl != null)
							showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
					}
				}
			}
		});
		// A load error or SSL error fails the load through loadHTMLFail. The default SSL handling
		// in super cancels the request.
		courseWare_wb.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.info("courseWare_wb onReceivedError errorCode=" + errorCode + "; description=" + description + "; failingUrl=" + failingUrl);
				loadHTMLFail();
			}

			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				Log.info("courseWare_wb onReceivedSslError error.getUrl()=" + error.getUrl());
				loadHTMLFail();
			}
			
		});
		openCourseWarePageBtn_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_openCourseWarePageBtn_iv);
		// Opens the full courseware page, or the word card page for type 6, on the current
		// courseware.
		openCourseWarePageBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(courseHour != null) {
					setPageParam();
					runWaitUpdateCommentHandler.cancel();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					String courseWareObjectID = null;
					if(currentCourseWare != null && !TextUtils.isEmpty(currentCourseWare.objectID))
						courseWareObjectID = currentCourseWare.objectID;
					GetCourseWareListMode tempMode = GetCourseWareListMode.OnlyCourseWare;
					if(currentMode == GetCourseWareListMode.teachernotesAndSelfnotes)
						tempMode = GetCourseWareListMode.teachernotesAndSelfnotes;
					if(currentCourseWare != null && currentCourseWare.coursewareType == 6){
							CommonLibInteractiveWatch.openWordCardPage(unionGlobalData, courseCategory, courseHour, currentCourseWare);
					}
					else
						CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, 
								tempMode, courseWareObjectID, null, null, null);
				}
			}
		});
		
		learningResourcesRoot_fl = (FrameLayout)rootView.findViewById(R.id.liw_chdp_learningResourcesRoot_fl);
		learningResourcesProgressBar_rl = (RelativeLayout)rootView.findViewById(R.id.liw_chdp_learningResourcesProgressBar_rl);
		learningResourcesTitleRoot_ll = (LinearLayout)rootView.findViewById(R.id.liw_chdp_learningResourcesTitleRoot_ll);
		learningResourcesTitleIcon_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_learningResourcesTitleIcon_iv);
		learningResourcesTitle_tv = (TextView)rootView.findViewById(R.id.liw_chdp_learningResourcesTitle_tv);
		learningResourcesListRoot_fl = (FrameLayout)rootView.findViewById(R.id.liw_chdp_learningResourcesListRoot_fl);
		learningResourcesList_prlv = (PullToRefreshListView)rootView.findViewById(R.id.liw_chdp_learningResourcesList_prlv);
		// Pulling is turned off for this list.
		learningResourcesList_prlv.setMode(Mode.DISABLED);
		learningResourcesListAdapter = new LearningResourcesListAdapter(mContext, tifUser, learningResourcesData);
		learningResourcesList_prlv.setAdapter(learningResourcesListAdapter);
		learningResourcesList_prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	        	// Resources open in the combined mode so the courseware page can resolve notes as
	        	// well as courseware.
	        	CourseWare tempCourseWare = (CourseWare)parent.getItemAtPosition(position);
        		if (tempCourseWare != null) {
        			setPageParam();
        			runWaitUpdateCommentHandler.cancel();
        			player_pv.refresUpdateEndTimeHandler.cancel();
        			player_pv.cycleGetOnlineStudentNumberHandler.cancel();
        			if(tempCourseWare.coursewareType == 6){
        				CommonLibInteractiveWatch.openWordCardPage(unionGlobalData, courseCategory, courseHour, tempCourseWare);
        			}
					else
						CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, 
	    					GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes, tempCourseWare.objectID, null, null, null);

		        }
			}
		});
		
		commentRoot_rl = (RelativeLayout)rootView.findViewById(R.id.liw_chdp_commentRoot_rl);
		commentTitleRoot_ll = (LinearLayout)rootView.findViewById(R.id.liw_chdp_commentTitleRoot_ll);
		commentTitle_tv = (TextView)rootView.findViewById(R.id.liw_chdp_commentTitle_tv);
		commentTitleBottomBg_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_commentTitleBottomBg_iv);
		commentListBgIcon_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_commentListBgIcon_iv);
		openCommentPageBtn_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_openCommentPageBtn_iv);
		openCommentPageBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(courseHour != null) {
					setPageParam();
					runWaitUpdateCommentHandler.cancel();
					player_pv.refresUpdateEndTimeHandler.cancel();
					player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					String commenTitle = courseHour.courseHourName;
					if(TextUtils.isEmpty(commenTitle))
						commenTitle = courseHour.courseName;
					CommonLibInteractiveWatch.openDiscussionPage(unionGlobalData, "comments/", commenTitle, courseHour, 
							courseCategory);
				}
			}
		});
		// Pull from the end (refresh) is the only mode at first; updateCommentHandler enables both
		// directions after a successful reply.
		discussionList_prlv = (PullToRefreshListView)rootView.findViewById(R.id.liw_chdp_discussionList_prlv);
		discussionList_prlv.setMode(Mode.PULL_FROM_END);
		discussionList_prlv.setScrollingWhileRefreshingEnabled(true);
		// The label sets are crossed because pulling down here loads more, while pulling up
		// refreshes.
		discussionList_prlv.getLoadingLayoutProxy().setRefreshPullLabel(getResources().getString(R.string.pull_getmore_pull_label));
        discussionList_prlv.getLoadingLayoutProxy().setRefreshRefreshingLabel(getResources().getString(R.string.pull_getmore_refreshing_label));
        discussionList_prlv.getLoadingLayoutProxy().setRefreshReleaseLabel(getResources().getString(R.string.pull_getmore_release_label));
        discussionList_prlv.getLoadingLayoutProxy().setGetMorePullLabel(getResources().getString(R.string.pull_refresh_pull_label));
        discussionList_prlv.getLoadingLayoutProxy().setGetMoreRefreshingLabel(getResources().getString(R.string.pull_refresh_refreshing_label));
        discussionList_prlv.getLoadingLayoutProxy().setGetMoreReleaseLabel(getResources().getString(R.string.pull_refresh_release_label));
        mListView = discussionList_prlv.getRefreshableView();
        mListView.setOnTouchListener(new View.OnTouchListener() {  
        	@Override  
            public boolean onTouch(View v, MotionEvent event) {
        		// Touching the list hides the soft keyboard
        		if(event.getAction() == MotionEvent.ACTION_DOWN) {
        			// Returning false after hiding the keyboard lets the list still scroll and
        			// handle taps.
        			if(mInputControlsView != null && mInputControlsView.getSoftKeyboardIsDisplay())
        				mInputControlsView.hideSoftKeyboard();
        		}

        		return false;  
            }
        });
		communicationnote_adapter = new CHDP_DiscussionAdapter(mContext, commentData);
        discussionList_prlv.setAdapter(communicationnote_adapter);
        // Pull down loads more; pull up refreshes. For isZhiShiKe with no Comments object yet, the
        // pull-up retries the Comments fetch instead.
        discussionList_prlv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
        	@Override
        	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        		if (mCommentList != null) {
        			mCommentList.more(moreCommentHandler);
		  		}
        	}

        	@Override
        	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        		if(isZhiShiKe && comments == null)
        			getCommentsData();
        		else
        			updateCommentList(false);
        	}
        });
        
        homeWorkListPBRoot_rl = (RelativeLayout)rootView.findViewById(R.id.liw_chdp_homeWorkListPBRoot_rl);
        // Consumes touches while the homework list loads.
        homeWorkListPBRoot_rl.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		homeWorkRoot_ll = (LinearLayout)rootView.findViewById(R.id.liw_chdp_homeWorkRoot_ll);
		homeWorkTitle_ll = (LinearLayout)rootView.findViewById(R.id.liw_chdp_homeWorkTitle_ll);
		homeWorkTitle_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_homeWorkTitle_iv);
		homeWorkTitle_tv = (TextView)rootView.findViewById(R.id.liw_chdp_homeWorkTitle_tv);
		homeWorkListIcon_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_homeWorkListIcon_iv);
		homeWorkListRoot_ll = (LinearLayout)rootView.findViewById(R.id.liw_chdp_homeWorkListRoot_ll);
		homeWorkListLeftArrow_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_homeWorkListLeftArrow_iv);
		homeWorkListRightArrow_iv = (ImageView)rootView.findViewById(R.id.liw_chdp_homeWorkListRightArrow_iv);
		homeWorkList_hlv = (HorizontalListView)rootView.findViewById(R.id.liw_chdp_homeWorkList_hlv);
		// iecsAppUser is passed so the adapter has the current user.
		homeWorkHListAdapter = new HomeWorkHListAdapter(mContext, iecsAppUser, homeworkData);
		homeWorkList_hlv.setAdapter(homeWorkHListAdapter);
		homeWorkList_hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Homework tempHomework = (Homework)parent.getItemAtPosition(position);
        		if (tempHomework != null) {
        			setPageParam();
        			runWaitUpdateCommentHandler.cancel();
        			player_pv.refresUpdateEndTimeHandler.cancel();
        			player_pv.cycleGetOnlineStudentNumberHandler.cancel();
					if(iecsAppUser != null && iecsAppUser.checkIsTeacher())
						CommonLibPictureBook.openMarkHomeworkPage(unionGlobalData, tempHomework);
					else
						CommonLibPictureBook.openPictureBookPage(unionGlobalData, tempHomework, null, 
								null, null, null);
					playerPause();
		        }
			}
		});
		// Same arrow rule as the courseware strip, for more than 2 homework items.
		homeWorkList_hlv.setMyOnScrollChangeListener(new HorizontalListView.MyOnScrollChangeListener() {
			
			@Override
			public void onScrollChange(boolean ToLeftEnd, boolean ToRightEnd) {
				if(homeworkData.size() > 2) {
					if(ToLeftEnd) {
						homeWorkListLeftArrow_iv.setVisibility(View.INVISIBLE);
						homeWorkListRightArrow_iv.setVisibility(View.VISIBLE);
					}
					else {
						if(ToRightEnd) {
							homeWorkListLeftArrow_iv.setVisibility(View.VISIBLE);
							homeWorkListRightArrow_iv.setVisibility(View.INVISIBLE);
						}
						else {
							homeWorkListLeftArrow_iv.setVisibility(View.VISIBLE);
							homeWorkListRightArrow_iv.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		
		driftView = (DriftView) rootView.findViewById(R.id.liw_chdp_driftview_dv);
	}

	/**
	 * Configures the input bar and its two send paths. Holding the voice button records, and
	 * releasing it stops the recording one second later and uploads it when the file has length; a
	 * cancelled touch discards the recording. The text button sends the typed text.
	 */
	private void initInputControls(View mRootView) {
		Log.info("initInputControls");
		mInputControlsView = (InteractivInputControlsView) mRootView.findViewById(R.id.liw_chdp_iicvView);
		mInputControlsView.setInteractiveInputUpRootLinearLayoutBackground(R.drawable.liw_chdp_iicv_root_bg);
		mInputControlsView.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
		mInputControlsView.setToggleStatusResId(R.drawable.liw_chdp_iicv_voice_btn, R.drawable.liw_chdp_iicv_txt_btn);
		mInputControlsView.setMoreImageButtoVisibility(View.GONE);
		mInputControlsView.setIsShowMoreButton(false);
		mInputControlsView.setTextInputEditTextResId(R.drawable.liw_chdp_iicv_edit_bg);
		mInputControlsView.setTextInputEditTextSize(22f);
		mInputControlsView.setSendTextButtonResId(0);
		mInputControlsView.setSendTextButtonTextColor(getResources().getColor(R.color.black));
		mInputControlsView.setSendVoiceButtonResId(R.drawable.liw_chdp_iicv_edit_bg);
		mInputControlsView.setSendVoiceButtonTextColor(getResources().getColor(R.color.black));
		mInputControlsView.setSendVoiceButtonEnabled(true);
		mInputControlsView.setOnSendVoiceTouchListener(new InteractivInputControlsView.OnSendVoiceTouchListener() {
			@Override
			public boolean onSendVoiceTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mInputControlsView.setSendVoiceButtonEnabled(true);
					// Recording needs a context and a named user; without them the press is
					// ignored.
					if (mContext == null || iecsAppUser == null || iecsAppUser.name == null) {
						return false;
					}
					// startRecording returns false when the device is busy, and a toast says so.
					if (MyAudioRecord.startRecording(mContext, iecsAppUser.name)) {
						if (mInputControlsView != null) {
							mInputControlsView.showVoicePromptDialog(R.drawable.liw_dp_iicv_send_voice_tip_bg);
						}
					} else {
						MyToast.show("音频设备被占用", Toast.LENGTH_LONG);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mInputControlsView.setSendVoiceButtonEnabled(false);
					if (mInputControlsView != null) {
						mInputControlsView.hideVoicePromptDialog();
					}
					// startTime set means recording is in progress; otherwise there is nothing to
					// stop and the button is re-enabled.
					if (MyAudioRecord.startTime != null) {
						// Created on the UI thread inside the touch callback, so the timer's
						// messages come back to it there. Message 0 shows the too-short toast and
						// 1 uploads.
						final Handler hand = new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message message) {
								// The page may have been left (input view nulled, fragment detached) during the delay.
								if (mInputControlsView != null) {
									mInputControlsView.setSendVoiceButtonEnabled(true);
								}
								switch (message.what) {
									case 0:
										MyToast.show(mContext.getResources().getText(R.string.talk_time_is_too_short), Toast.LENGTH_SHORT);
										break;
									case 1:
										uploadComment();
										break;
								}
								return false;
							}
						});
						Timer talkTimer = new Timer();
						// stop the recording a second after the button is released
						talkTimer.schedule(new TimerTask() {
							// Runs on the Timer thread. A file of length 1 or more is kept as the
							// pending voice comment; anything else counts as too short.
							@Override
							public void run() {
								MyAudioRecord.VoiceFile voiceFile = MyAudioRecord.stopRecording();
								if (voiceFile != null && voiceFile.fileLength >= 1) {
									mCommentVoiceFile = voiceFile;
									hand.sendEmptyMessage(1);
								} else {
									hand.sendEmptyMessage(0);
								}
							}
						}, 1000);
						talkTimer = null;
					} else {
						mInputControlsView.setSendVoiceButtonEnabled(true);
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mInputControlsView != null) {
						mInputControlsView.hideVoicePromptDialog();
					}
					// Cancelled gestures stop the recording and delete its file so nothing is
					// uploaded.
					MyAudioRecord.VoiceFile voiceFile = MyAudioRecord.stopRecording();
					if (voiceFile != null) {
						MyAudioRecord.deleteFile(voiceFile.mFile);
					}
				}
				return false;
			}
		});
		mInputControlsView.setOnSendTextClickListener(new InteractivInputControlsView.OnSendTextClickListener() {
			@Override
			public void onSendTextClick(View view) {
				// The text is taken and the box cleared before uploading, so a second tap does not
				// send it twice.
				if (mInputControlsView != null && mInputControlsView.getTextInputEditTextValue() != null) {
					mCommentContent = mInputControlsView.getTextInputEditTextValue();
					mInputControlsView.setTextInputEditTextValue(null);
					uploadComment();
				}
			}
		});
	}

	/**
	 * Resizes the views for the current window size from design pixels through DisplayUtil, which
	 * changeScreenOrientation has set up for this size. Small mode lays out every panel; full
	 * screen only stretches the player over the parent.
	 */
	private void changeUISytle() {
		Log.info("changeUISytle");
		if (!TextUtils.isEmpty(this.paramPlayerWindowSize)) {
			if (this.paramPlayerWindowSize.compareTo("player_window_size_small") == 0) {
				{
					ViewGroup.LayoutParams params = titleRoot_rl.getLayoutParams();
					// Design pixels are scaled to the screen; 70 is the title bar height in the
					// 720-by-1231 design.
					params.height = (int) DisplayUtil.heightpx2px((float) 70);
					titleRoot_rl.setLayoutParams(params);
					params = null;
				}
				{
					ViewGroup.LayoutParams params = back_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 89);
					back_iv.setLayoutParams(params);
					params = null;
				}
				{
					ViewGroup.LayoutParams params = gotoHome_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 89);
					gotoHome_iv.setLayoutParams(params);
					params = null;
				}
				{
					title_tv.setTextSize(DisplayUtil.px2sp((float) 30));
				}
				{
					// The video fills the design width at 16:9. For example, if 720 design pixels
					// scale to 1080 px, the height is 1080 * 9 / 16 = 607 after integer division.
					int videoWidth = (int) DisplayUtil.widthpx2px((float) 720);
					int videoHeight = videoWidth * 9 / 16;
					{
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) player_pv.getLayoutParams();
						params.width = videoWidth;
						params.height = videoHeight;
						// The player sits under the 70-pixel title bar.
						params.topMargin = (int) DisplayUtil.heightpx2px((float) 70);
						player_pv.setLayoutParams(params);
						params = null;
					}
					{
						// The placeholder takes the player's size so the panels below it start
						// under the video.
						player_pv.changeUISize(this.paramPlayerWindowSize);
					}
					{
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playViewZhanWei_v.getLayoutParams();
						params.width = videoWidth;
						params.height = videoHeight;
						playViewZhanWei_v.setLayoutParams(params);
						params = null;
					}
				}
				{
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) courseWareRoot_fl.getLayoutParams();
					params.height = (int) DisplayUtil.heightpx2px((float) 136);
					params.topMargin = (int) DisplayUtil.heightpx2px((float) 7);
					params.bottomMargin = (int) DisplayUtil.heightpx2px((float) 7);
					courseWareRoot_fl.setLayoutParams(params);
					params = null;
				}
				{
					courseWareListRoot_ll.setPadding(0, (int) DisplayUtil.heightpx2px((float) 17), 0, (int) DisplayUtil.heightpx2px((float) 17));
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) courseWareListLeftArrow_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 17);
					params.height = (int) DisplayUtil.heightpx2px((float) 30);
					params.rightMargin = (int) DisplayUtil.widthpx2px((float) 2);
					courseWareListLeftArrow_iv.setLayoutParams(params);
					params = null;
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) courseWareListRightArrow_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 17);
					params.height = (int) DisplayUtil.heightpx2px((float) 30);
					params.leftMargin = (int) DisplayUtil.widthpx2px((float) 2);
					courseWareListRightArrow_iv.setLayoutParams(params);
					params = null;
				}
				{
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) courseWareFileRoot_rl.getLayoutParams();
					params.height = (int) DisplayUtil.heightpx2px((float) 405);
					params.topMargin = (int) DisplayUtil.heightpx2px((float) 7);
					params.bottomMargin = (int) DisplayUtil.heightpx2px((float) 7);
					courseWareFileRoot_rl.setLayoutParams(params);
					params = null;
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) showCourseWareList_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 68);
					params.height = (int) DisplayUtil.heightpx2px((float) 67);
					showCourseWareList_iv.setLayoutParams(params);
					params = null;
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) openCourseWarePageBtn_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 82);
					params.height = (int) DisplayUtil.heightpx2px((float) 82);
					params.rightMargin = (int) DisplayUtil.widthpx2px((float) 31);
					params.topMargin = (int) DisplayUtil.heightpx2px((float) 5);
					openCourseWarePageBtn_iv.setLayoutParams(params);
					params = null;
				}
				{
					commentTitle_tv.setPadding((int) DisplayUtil.widthpx2px((float) 20), (int) DisplayUtil.heightpx2px((float) 20), (int) DisplayUtil.widthpx2px((float) 20),
							(int) DisplayUtil.heightpx2px((float) 20));
					commentTitle_tv.setTextSize((int) DisplayUtil.px2sp((float) 30));
					commentTitle_tv.setLineSpacing((int) DisplayUtil.heightpx2px((float) 5), 1);
					{
						// The title background is a tiled bitmap so it fills any title height.
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.liw_chdp_comment_title_repeat_bg);
						BitmapDrawable bd = new BitmapDrawable(bitmap);
						bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
						bd.setDither(true);
						commentTitle_tv.setBackgroundDrawable(bd);
						bd = null;
						bitmap = null;
					}
				}
				{
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentTitleBottomBg_iv.getLayoutParams();
					params.height = (int) DisplayUtil.heightpx2px((float) 36);
					commentTitleBottomBg_iv.setLayoutParams(params);
					params = null;
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentListBgIcon_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 200);
					params.height = (int) DisplayUtil.heightpx2px((float) 200);
					commentListBgIcon_iv.setLayoutParams(params);
					params = null;
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) openCommentPageBtn_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 85);
					params.height = (int) DisplayUtil.heightpx2px((float) 85);
					params.topMargin = (int) DisplayUtil.heightpx2px((float) 12);
					params.rightMargin = (int) DisplayUtil.widthpx2px((float) 20);
					openCommentPageBtn_iv.setLayoutParams(params);
					params = null;
				}
				{
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) homeWorkTitle_ll.getLayoutParams();
					params.height = (int) DisplayUtil.heightpx2px((float) 60);
					homeWorkTitle_ll.setLayoutParams(params);
					params = null;
				}
				{
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) homeWorkTitle_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 32);
					params.height = (int) DisplayUtil.heightpx2px((float) 31);
					params.leftMargin = (int) DisplayUtil.widthpx2px((float) 17);
					params.rightMargin = (int) DisplayUtil.widthpx2px((float) 7);
					homeWorkTitle_iv.setLayoutParams(params);
					params = null;
				}
				{
					homeWorkTitle_tv.setTextSize((int) DisplayUtil.px2sp((float) 30));
				}
				{
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) homeWorkListIcon_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px(211);
					params.height = (int) DisplayUtil.heightpx2px(211);
					homeWorkListIcon_iv.setLayoutParams(params);
					params = null;
				}
				{
					homeWorkListRoot_ll.setPadding(0, (int) DisplayUtil.heightpx2px((float) 26), 0, (int) DisplayUtil.heightpx2px((float) 26));
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) homeWorkListLeftArrow_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 17);
					params.height = (int) DisplayUtil.heightpx2px((float) 30);
					homeWorkListLeftArrow_iv.setLayoutParams(params);
					params = null;
				}
				{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) homeWorkListRightArrow_iv.getLayoutParams();
					params.width = (int) DisplayUtil.widthpx2px((float) 17);
					params.height = (int) DisplayUtil.heightpx2px((float) 30);
					homeWorkListRightArrow_iv.setLayoutParams(params);
					params = null;
				}
				// The learning-resources panel uses the same 405-pixel design height as the file
				// panel, with a 59-pixel title and a 346-pixel list.
				ViewUtils.setViewLayoutParams(learningResourcesRoot_fl, ViewGroup.LayoutParams.MATCH_PARENT, 405, new float[]{0, 7, 0, 7});
				ViewUtils.setViewLayoutParams(learningResourcesTitleRoot_ll, ViewGroup.LayoutParams.MATCH_PARENT, 59);
				ViewUtils.setViewLayoutParams(learningResourcesTitleIcon_iv, 32, 32, new float[]{17, 0, 7});
				learningResourcesTitle_tv.setTextSize(DisplayUtil.px2sp((float) 30));
				ViewUtils.setViewLayoutParams(learningResourcesListRoot_fl, ViewGroup.LayoutParams.MATCH_PARENT, 346);
			} else if (this.paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
				{
					// Full screen stretches the player over the parent and drops the title margin;
					// the other panels keep their sizes underneath.
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) player_pv.getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					params.topMargin = 0;
					player_pv.setLayoutParams(params);
					params = null;
				}
				{
					player_pv.changeUISize(this.paramPlayerWindowSize);
				}
			}
		}

	}

	/**
	 * Shows the hour's title and hands the hour to the player. The saved watch time in seconds
	 * becomes the start position in milliseconds, so 90 becomes 90000; with no learning state -1
	 * is passed.
	 */
	private void setCourseHour() {
		Log.info("setCourseHour courseHour=" + courseHour + "; liveCourse=" + liveCourse);
		if (courseHour != null) {
			if (!TextUtils.isEmpty(courseHour.courseHourName)) {
				title_tv.setText(courseHour.courseHourName);
			} else if (!TextUtils.isEmpty(courseHour.courseName)) {
				title_tv.setText(courseHour.courseName);
			}
			int playerTime = -1;
			if (courseHour.learningState != null) {
				playerTime = courseHour.learningState.longestWatchTime * 1000;
			}
			player_pv.setData(unionGlobalData, tifUser, userPoints, courseCategory, paramPlayerWindowSize, courseHour, liveCourse, playerTime, false);
		}
	}

	/**
	 * 停止
	 */
	private void stop(boolean isStopJiGuang) {
		// isStopJiGuang is passed straight to the player; switching hours passes false, and
		// leaving for another page passes true.
		Log.info("stop");
		player_pv.stop(isStopJiGuang);
	}

	public void playerPause() {
		Log.info("playerPause");
		player_pv.playerPause();
	}

	public void playerResume() {
		Log.info("playerResume");
		player_pv.playerResume();
	}

	/**
	 * Shows or hides the player view; used around pages that take over the screen.
	 */
	public void setPlayerVisibility(boolean isVisibility) {
		if (isVisibility) {
			player_pv.setVisibility(true);
		} else {
			player_pv.setVisibility(false);
		}
	}

	/**
	 * Handles a failed HTML load from the WebView callbacks, the bridge or the timeout. Off the
	 * main thread it reposts itself. Type 4 falls back to the file list only while the page is
	 * still hidden, type 6 falls back and stops trying HTML for word cards, and any other type
	 * just hides the overlay.
	 */
	private void loadHTMLFail() {
		Log.info("loadHTMLFail");
		if (courseWare_wb != null) {
			// Bridge and timer callers may run off the main thread, but the view work below must
			// run on it.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				courseWare_wb.post(new Runnable() {
					@Override
					public void run() {
						loadHTMLFail();
					}
				});
			} else {
				if (currentCourseWare != null && currentCourseWare.coursewareType == 4) {
					//查看微课
					if (courseWare_wb.getVisibility() == View.INVISIBLE) {
						//加载微课资源不成功 加载列表
						Log.info("courseWare_wb loadHTMLFail");
						// Marking supportHTML5 false makes the file-list reply take the pager path
						// instead of loading the PPT page again.
						courseWare_wb.setVisibility(View.GONE);
						currentCourseWare.supportHTML5 = false;
						getCourseWareFileListData(currentCourseWare);
					}
				} else if (this.currentCourseWare != null && this.currentCourseWare.coursewareType == 6) {
					//查看单词卡
					isLoadDanCiKaHTML = false;
					// isLoadDanCiKaHTML is not set back to true anywhere in this class, so after
					// one failure word cards use the file list for the rest of the page's life.
					courseWare_wb.setVisibility(View.GONE);
					getCourseWareFileListData(currentCourseWare);
				} else {
					//加载不成功 关闭等待页面
					showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Saves page state, stops the polling and the player, hides the player and marks that the
	 * player must be reopened. backOpen reads that mark and calls playerOpen instead of resume.
	 */
	public void saveParamAndPauseRefres() {
		Log.info("saveParamAndPauseRefres");
		setPageParam();
		runWaitUpdateCommentHandler.cancel();
		player_pv.refresUpdateEndTimeHandler.cancel();
		player_pv.cycleGetOnlineStudentNumberHandler.cancel();
		stop(true);
		setPlayerVisibility(false);
		isOpenVideoConversationPage = true;
	}

	/**
	 * When checkIsOwn returns true the chain goes on at once to the hour detail or the quick
	 * tests. Otherwise the loading layer shows until relatedLiveCourseCheckIsOwnHandler replies.
	 */
	private void relatedLiveCourseCheckIsOwn(LiveCourse _relatedLiveCourse) {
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
	 * Flag 1 loads the courseware list and flag 2 the teacher and self notes; any other flag does
	 * nothing. getLearningResourcesDataHandler issues flag 2 after flag 1 so both parts end up in
	 * the list.
	 */
	private void getLearningResourcesData(int flag) {
		Log.info("getLearningResourcesData flag=" + flag);
		if (flag == 1) {
			if (unionGlobalData != null && tifAqua != null && courseHour != null && courseHour.courseCode != null && courseHour.courseHourID != null) {
				// The list object is created once and cached on the hour, and
				// getCourseWareListData reuses the same cached object.
				if (courseHour.mCourseWareList == null) {
					courseHour.mCourseWareList =
							new CourseWareList(unionGlobalData, tifAqua, courseHour.courseCode, courseHour.courseHourID, true);
				}
				learningResourcesProgressBar_rl.setVisibility(View.VISIBLE);
				courseHour.mCourseWareList.update(getLearningResourcesDataHandler);
			}
		} else if (flag == 2) {
			if (unionGlobalData != null && tifAqua != null && courseHour != null && courseHour.courseHourID != null && tifUser != null && !TextUtils.isEmpty(tifUser.userId)) {
				// Reset before both requests start, so the pair of LR notes handlers waits for two
				// fresh replies.
				isGetTeacheNotesLRHandlerBack = false;
				isGetSelfNotesLRHandlerBack = false;
				learningResourcesProgressBar_rl.setVisibility(View.VISIBLE);
				// "teachernotes" and the user id are the two keys these requests are built with;
				// each is given its own reply handler.
				teacherNotesLR = new CourseWare(unionGlobalData, tifAqua, courseHour.courseHourID, "teachernotes", getTeacheNotesLRHandler);
				selfNotesLR = new CourseWare(unionGlobalData, tifAqua, courseHour.courseHourID, tifUser.userId, getStudentNotesLRHandler);
			}
		}
	}

	/**
	 * Stores the mode, then fetches either the courseware list (plain or combined mode) or the
	 * teacher and self notes (notes mode). Missing hour or user data means nothing is fetched and
	 * no overlay is shown. isZhiShiKe uses the strip's overlay; other layouts use the file
	 * overlay.
	 */
	private void getCourseWareListData(CourseWarePage.GetCourseWareListMode _mode) {
		Log.info("getCourseWareListData _mode=" + _mode);
		currentMode = _mode;
		if (currentMode == CourseWarePage.GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes || currentMode == CourseWarePage.GetCourseWareListMode.OnlyCourseWare) {
			if (tifAqua != null && courseHour != null && courseHour.courseCode != null && courseHour.courseHourID != null) {
				if (courseHour.mCourseWareList == null) {
					courseHour.mCourseWareList =
							new CourseWareList(unionGlobalData, tifAqua, courseHour.courseCode, courseHour.courseHourID, true);
				}
				if (isZhiShiKe) {
					courseWarePBRoot_rl.setVisibility(View.VISIBLE);
				} else {
					showCourseWareFilePBRoot_rl.setVisibility(View.VISIBLE);
				}
				courseHour.mCourseWareList.update(getCourseWareListHandler);
			}
		} else if (currentMode == CourseWarePage.GetCourseWareListMode.teachernotesAndSelfnotes) {
			if (tifAqua != null && courseHour != null && courseHour.courseHourID != null && tifUser != null && tifUser.userId != null) {
				if(isZhiShiKe) {
					courseWarePBRoot_rl.setVisibility(View.VISIBLE);
				}else{
					showCourseWareFilePBRoot_rl.setVisibility(View.VISIBLE);
				}
				teacherNotes = new CourseWare(unionGlobalData, tifAqua, courseHour.courseHourID, "teachernotes", getTeacheNotesHandler);
				selfNotes = new CourseWare(unionGlobalData, tifAqua, courseHour.courseHourID, tifUser.userId, getStudentNotesHandler);
			}
		}
	}

	/**
	 * Makes the given courseware current and loads it. Type 6 with an HTML5 word URL is shown in
	 * the WebView, through a local URL for interactive or conference hours, unless word-card HTML
	 * has failed before. Anything else fetches its file list; a courseware without a list just
	 * hides the overlay.
	 */
	private void getCourseWareFileListData(CourseWare _currentCourseWare) {
		Log.info("getCourseWareFileListData");
		currentCourseWare = _currentCourseWare;
		if (currentCourseWare != null && currentCourseWare.coursewareType == 6 &&
			isLoadDanCiKaHTML && !TextUtils.isEmpty(
				currentCourseWare.getWordHTML5URL())) {
			if (openCourseWarePageBtn_iv != null) {
				openCourseWarePageBtn_iv.setVisibility(View.VISIBLE);
			}
			String urlStr = currentCourseWare.getWordHTML5URL();
			Log.info("getWordHTML5URL=" + urlStr);
			if (courseWare_wb != null) {
				if (courseHour != null && (courseHour.isInteractive ||
										   courseHour.isJoinConf)) {
					currentCourseWare.getLocalURL(urlStr,
							getLocalURLHandler);
				} else {
					courseWareFile_mvp.setVisibility(View.GONE);
					courseWare_wb.loadUrl(urlStr);
					courseWare_wb.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (currentCourseWare != null && currentCourseWare.list != null) {
				showCourseWareFilePBRoot_rl.setVisibility(View.VISIBLE);
				currentCourseWare.list.update(updateCourseWareFileListHandler);
			} else{
				showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * isZhiShiKe first fetches a Comments object whose reply builds the comment list. Other
	 * courses build the list at once on "comments/", load it scrolled to the end and start the
	 * upload-state timer. Nothing happens without an hour id.
	 */
	private void getCommentsData() {
		Log.info("getCommentsData");
		if (courseHour != null && !TextUtils.isEmpty(
				courseHour.courseHourID)) {
			if(isZhiShiKe){comments = new Comments(tifAqua, courseHour.courseHourID, "comments/", updateCommentsDataHandler);}
			else {
				mCommentList = new CommentList(unionGlobalData, tifAqua, courseHour.courseHourID,
							   "comments/", false);
				updateCommentList(true);
				refreshMessageDetailList();
			}
		}
	}

	/**
	 * Starts a comment fetch that replies to updateCommentHandler. isLocateLastItem is stored
	 * first because the reply reads it. Without a comment list nothing is fetched and the
	 * 15-second poll is not re-armed.
	 */
	public void updateCommentList(boolean _isLocateLastItem) {
		Log.info("updateCommentList");
		if (mCommentList != null) {
			isLocateLastItem = _isLocateLastItem;
			mCommentList.update(updateCommentHandler);
		}
	}

	/**
	 * Looks up a class by name and calls its static guestOpenLoginPage with four nulls. If the
	 * class or method is absent, the error is logged and nothing else happens.
	 */
	private void showGuestTipDialog() {
		Log.info("showGuestTipDialog");
		try {
			Class<?> cls = Class.forName("com.xorlive.witenglish.CommonWitenglish");

			if (cls != null) {

				Method method = cls.getMethod("guestOpenLoginPage", UnionGlobalData.class,
											  LiveCourse.class, Product.class,
											  CoursehourBooking.class);
				if (method != null) {
					try {
						method.invoke(cls.newInstance(), null, null, null, null);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (java.lang.InstantiationException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (ClassNotFoundException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		} catch (NoSuchMethodException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * Guests get the login prompt instead. Otherwise, with a voice file of length 1 or more or
	 * non-empty text, it builds the comment metadata and attachments, starts the upload, clears
	 * the pending input and shows the local list at once. The upload result later arrives at
	 * uploadHandler.
	 */
	private void uploadComment() {
		Log.info("uploadComment");
		if (unionGlobalData.getIsGuest()) {
			showGuestTipDialog();
		} else {
			// && binds tighter than ||, so this reads: a usable voice file, or non-empty text.
			if (mCommentVoiceFile != null && mCommentVoiceFile.fileLength >= 1 &&
				mCommentVoiceFile.mFile != null || mCommentContent != null &&
												   mCommentContent.length() > 0) {
				if (mInputControlsView != null) {
					mInputControlsView.showOrHideMoreActionLayout(View.GONE);
				}
				Comment sendComment = new Comment(unionGlobalData, tifAqua);
				JSONObject metaData = new JSONObject();
				try {
					if (mCommentContent != null && mCommentContent.length() > 0) {
						metaData.put(Comment.META_COMMENT_CONTENT, mCommentContent);
					}
					// The commenter id is stored under two keys, the plain commenter key and the
					// IECS user id key.
					if (iecsAppUser.Id != null && iecsAppUser.Id.length() > 0) {
						metaData.put(Comment.META_COMMENT_COMMENTER, iecsAppUser.Id);
					}
					if (iecsAppUser.name != null && iecsAppUser.name.length() > 0) {
						metaData.put(Comment.META_COMMENT_COMMENTER_NAME, iecsAppUser.name);
					}
					if (iecsAppUser.Id != null && iecsAppUser.Id.length() > 0) {
						metaData.put(Comment.META_COMMENT_COMMENTER_IECS_USER_ID, iecsAppUser.Id);
					}
					if (courseHour != null && courseHour.courseHourID != null) {
						metaData.put(Comment.META_COMMENT_PARENTOBJECTID,
									 courseHour.courseHourID);
					}
					// The teacher flag is stored as the string "1" or "0".
					if (iecsAppUser != null && iecsAppUser.checkIsTeacher()) {
						metaData.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "1");
					} else {
						metaData.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "0");
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				ArrayList<attachmentFile> AttachmentFiles = new ArrayList<attachmentFile>();
				if (mCommentVoiceFile != null && mCommentVoiceFile.mFile != null &&
					mCommentVoiceFile.fileLength >= 1) {
					AttachmentFiles.add(
							new attachmentFile(mCommentVoiceFile.mFile, "voice",
											   mCommentVoiceFile.fileLength));
				}
				String containerPath = null;
				if (courseHour != null) {
					// Each comment gets its own folder from the hour's comment root, the user id
					// and the current time. With id u1 and time 12345 the path ends in
					// "comments/u1_12345/".
					containerPath = MyDataTifDefaultValue.getCommentRootFolderPath(courseHour.courseHourID) + "comments/" + iecsAppUser.Id + "_" +
									TimeUtil.aquaCurrentTimeMillis() + "/";
					Log.info("******  " + containerPath);
					sendComment.create(containerPath, metaData, AttachmentFiles,
									   new ProgressCallBack<aquaObject>() {
						@Override
						public void progress(int progress, aquaObject obj) {
							Log.info(
									"tif disscuss _progress = " + progress);
						}
					}, uploadHandler);
					InitLibInteractiveWatch.mainInterface.hideSoftKeyboard();
				}
				// Cleared right after the upload starts; uploadHandler clears them again when the
				// upload replies.
				mCommentContent = null;
				mCommentVoiceFile = null;
				getUploadingCommentsData();
			}
		}
	}

	/**
	 * Shows what mCommentList holds right now without a network fetch, flags whether any entry is
	 * still uploading and jumps to the last row.
	 */
	public void getUploadingCommentsData() {
		Log.info("getUploadingCommentsData");
		if (commentData != null && commentData.size() > 0) {
			commentData.clear();
		}
		// mCommentList may still be null, and then the list stays empty. The list is
		// rebuilt from scratch each time, and null entries are dropped.
		// taken once: while a worker refills the list each getList() returns another list
		if (mCommentList != null) {
			// Read once into a local; when mCommentList is null the list stays empty.
			ArrayList<aquaObject> list = mCommentList.getList();
			for (int i = 0; i < list.size(); i++) {
				Comment tempComment = (Comment)list.get(i);
				if (tempComment != null) {
					commentData.add(tempComment);
				}
			}
		}
		isRefreshMessageDetailList=false;
		for (int i =0;i<commentData.size();i++){
			if (commentData.get(i) != null) {
				if (commentData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					isRefreshMessageDetailList=true;
					break;
				}
			}
		}
		if (communicationnote_adapter != null) {
			communicationnote_adapter.notifyDataSetChanged();
		}
		if (discussionList_prlv != null) {
			discussionList_prlv.onRefreshComplete();
		}
		if (mListView != null) {
			mListView.setSelection(commentData.size());
		}
	}

	// Refreshes the discussion list every second while a comment is still uploading.
	private void refreshMessageDetailList(){
		// Created once per fragment and cancelled only in onDestroy. Its task runs on the timer
		// thread every 1000 ms, starting 1000 ms after creation, and posts a redraw to the main
		// looper only while isRefreshMessageDetailList is true.
		if (refreshMessageDetailListTimer == null) {
			refreshMessageDetailListTimer = new Timer();
			refreshMessageDetailListTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (isRefreshMessageDetailList) {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (communicationnote_adapter != null) {
									communicationnote_adapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			}, 1000, 1000);
		}
	}

	/**
	 * Only the commenter can revoke: a null comment, a missing commenter or a commenter other than
	 * the current user returns at once. Otherwise an option dialog opens whose revoke button
	 * removes the comment from the local list and then deletes its stored object, and
	 * revokeCommentHandler refreshes afterwards.
	 */
	public void revokeComment(final Comment _comment) {
		Log.info("revokeComment _comment" + _comment);
		if (_comment == null || TextUtils.isEmpty(_comment.commenter) ||
			_comment.commenter.compareTo(iecsAppUser.Id) != 0) {
			return;
		}
		commentMoreOptionDialog = new CommentMoreOptionView(mContext, _comment.mtime,
				new CommentMoreOptionView.OnClickListener() {
			@Override
			public void revokeBtnClick() {
				if (mCommentList != null) {
					mCommentList.deleteComment(_comment);
					_comment.deleteCDMIObject(null, revokeCommentHandler);
				} else {
					if (commentMoreOptionDialog != null) {
						commentMoreOptionDialog.dismiss();
					}
					commentMoreOptionDialog = null;
				}
			}
		});

		commentMoreOptionDialog.show();
	}

	/**
	 * Only isLianXiKe, isLianXiKeSignup and isLianXiKeXiaoBan courses need a ticket; the others
	 * open the video conversation at once. When liveCourse.validateTicket returns false there is
	 * no reply to wait for, so the count is refreshed and the page opens directly.
	 */
	private void validateTicket() {
		Log.info("validateTicket");
		if (liveCourse != null) {
			if (!isLianXiKe && !isLianXiKeSignup &&
				!isLianXiKeXiaoBan) {
				openVideoConversationPage();
			} else {
				InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
				if(!liveCourse.validateTicket(validateTicketHandler)){
					player_pv.setHudongNumber();
					openVideoConversationPage();
				}
			}
		}
	}

	/**
	 * Tells the user this period's interactions are used up. The second button pauses the page and
	 * opens the interaction record page for this course's ticket.
	 */
	private void showCycleInteractiveFrequencyRunOutDlg() {
		Log.info("showCycleInteractiveFrequencyRunOutDlg");
		// The green skin is used only when course categories are known.
		boolean isGreenSkin = courseCategory != null;
		new TipsDialog(mContext, false, "close_icon_location_right",
					   "当前周期互动次数\n已用完", "取 消",
					   "查看互动记录", isGreenSkin, new TipsDialog.OnClickListener() {
			@Override
			public void closeIconClick() {

			}

			@Override
			public void button1Click() {

			}

			@Override
			public void button2Click() {
				saveParamAndPauseRefres();
				CommonLibInteractiveWatch.openInteractiveRecordPage(unionGlobalData, liveCourse.getTicket());
			}
		}, true).show();
	}

	/**
	 * Pauses everything and marks the player for reopening before the video conversation page
	 * opens. Needs an hour.
	 */
	private void openVideoConversationPage() {
		Log.info("openVideoConversationPage");
		if (courseHour != null) {
			saveParamAndPauseRefres();
			CommonLibInteractiveWatch.openVideoConversationPage(unionGlobalData, courseHour,
					courseCategory, liveCourse);
		}
	}

	/**
	 * Picks up to randomQuickTestCount tests with interactEntry 1 and a question URL, in random
	 * order. With some picked, a prompt offers to start at the first; with none, the chain skips
	 * straight to validateTicket.
	 */
	private void findRandomQuickTestData() {
		Log.info("findRandomQuickTestData");
		randomQuickTestData.clear();
		if (randomQuickTestCount > 0 && null != courseHour && null != courseHour.mQuickTests && courseHour.mQuickTests.length > 0) {
			ArrayList<QuickTest> filterQuickTest = new ArrayList<QuickTest>();
			for (int i = 0; i < courseHour.mQuickTests.length; i++) {
				QuickTest mQuickTest = courseHour.mQuickTests[i];
				if (null != mQuickTest && null != mQuickTest.test && mQuickTest.test.interactEntry == 1) {
					String questionURL = mQuickTest.getQuestionURL();
					if (!TextUtils.isEmpty(questionURL)) {
						filterQuickTest.add(mQuickTest);
					}
				}
			}
			if (filterQuickTest.size() > 0) {
				// Shuffled before taking the first ones, so which 3 of 5 eligible tests are asked
				// changes from attempt to attempt.
				Collections.shuffle(filterQuickTest);
				if (randomQuickTestCount >= filterQuickTest.size()) {
					randomQuickTestData.addAll(filterQuickTest);
				} else {
					for (int i = 0; i < randomQuickTestCount; i++) {
						randomQuickTestData.add(filterQuickTest.get(i));
					}
				}
			}
		}
		if (randomQuickTestData.size() > 0) {
			boolean isGreenSkin = false;
			if (courseCategory != null) {
				isGreenSkin = true;
			}
			TipsDialog tipsDialog = new TipsDialog(mContext, false, "close_icon_location_right", "参与互动需要答对所有的互动测试题,准备好了吗?", "取 消", "开 始 答 题", isGreenSkin, new TipsDialog.OnClickListener() {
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
			}, false);
			tipsDialog.show();
		} else {
			Log.info("没有找到该课时的测试题.");
			validateTicket();
		}
	}

	/**
	 * Shows test number _quickTestIndex from the drawn set. A correct answer moves on to the next
	 * test, and after the last one to validateTicket. A wrong answer shows a tip whose close icon
	 * or first button starts the wrong-answer countdown. An index out of range, or missing points,
	 * test or URL, returns without a dialog.
	 */
	private void showAnswerDialog(final int _quickTestIndex) {
		Log.info("showAnswerDialog _quickTestIndex=" + _quickTestIndex);
		if (_quickTestIndex < 0 || _quickTestIndex >= randomQuickTestData.size()) {
			return;
		}
		quickTestIndex = _quickTestIndex;
		QuickTest mQuickTest = randomQuickTestData.get(quickTestIndex);
		if (null == userPoints || null == mQuickTest || null == mQuickTest.test) {
			return;
		}
		String questionURL = mQuickTest.getQuestionURL();
		if (TextUtils.isEmpty(questionURL)) {
			return;
		}
		String closeIconLocation = "close_icon_location_top";
		boolean iconLocationTop = true;
		// Full screen puts the close icon on the right instead of the top.
		if (paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
			iconLocationTop = false;
			closeIconLocation = "close_icon_location_right";
		}
		// The label numbers are 1-based: index 0 of 3 tests shows 1 and 3.
		String pageIndexText = "(第" + (_quickTestIndex + 1) + "题/共" + randomQuickTestData.size() + "题)";
		AnswerDialog answerDialog = new AnswerDialog(mContext, userPoints, iconLocationTop, closeIconLocation, mQuickTest.test, questionURL, pageIndexText, new AnswerDialog.OnCallBackListener() {
			@Override
			public void dialogDismiss(boolean _isCorrect) {
				Log.info("dialogDismiss _isCorrect=" + _isCorrect);
				if (_isCorrect) {
					// quickTestIndex is the field, set above before the dialog opened, so it is
					// the index of the test just answered.
					if (quickTestIndex + 1 < randomQuickTestData.size()) {///如果还有试题则继续答题
						showAnswerDialog(quickTestIndex + 1);
					} else {///如果没有试题则进入互动
						Log.info("测试题全部答对，进入互动");
						validateTicket();
					}
				} else {
					boolean isGreenSkin = false;
					if (courseCategory != null) {
						isGreenSkin = true;
					}
					TipsDialog tipsDialog = new TipsDialog(mContext, false, "close_icon_location_right", "很遗憾答错了,等2分钟后再来试一试吧~", "关 闭", null, isGreenSkin, new TipsDialog.OnClickListener() {
						@Override
						public void closeIconClick() {
							CommonLibInteractiveWatch.runDaTiErrorDownTimeTimer(0L, true, drawDaTiTimeHandler);
						}

						@Override
						public void button1Click() {
							CommonLibInteractiveWatch.runDaTiErrorDownTimeTimer(0L, true, drawDaTiTimeHandler);
						}

						@Override
						public void button2Click() {
						}
					}, false);
					tipsDialog.show();
				}
			}
		});
		answerDialog.show();
	}

	/**
	 * Restores the hour, course, window size, saved courseware and file ids, mode, global data and
	 * the go-home flag from the current page's parameters. The objects are stored in the
	 * JSONObject as they are and cast back, so the same instances return. Missing or null keys
	 * leave the field's default; a JSON error is logged and the remaining keys are skipped.
	 */
	private void getPageParam() {
		Log.info("getPageParam");
		SingleActivityPageManager mSingleActivityPageManager = manager;
		if (null != mSingleActivityPageManager) {
			SingleActivityPage mSingleActivityPage = mSingleActivityPageManager.getCurrentPageLink();
			if (null != mSingleActivityPage) {
				JSONObject pageParameter = mSingleActivityPage.getPageParameter();
				if (null != pageParameter) {
					try {
						if (pageParameter.has("param_player_window_size") && !pageParameter.isNull("param_player_window_size")) {
							paramPlayerWindowSize = pageParameter.getString("param_player_window_size");
						}
						if (pageParameter.has("param_course_hour") && !pageParameter.isNull("param_course_hour")) {
							courseHour = (CourseHour) pageParameter.get("param_course_hour");
						}
						if (pageParameter.has("param_live_course") && !pageParameter.isNull("param_live_course")) {
							liveCourse = (LiveCourse) pageParameter.get("param_live_course");
						}
						if (pageParameter.has("param_current_course_ware_object_id") && !pageParameter.isNull("param_current_course_ware_object_id")) {
							paramCourseWareObjectID = pageParameter.getString("param_current_course_ware_object_id");
						}
						if (pageParameter.has("param_current_course_ware_file_object_id") && !pageParameter.isNull("param_current_course_ware_file_object_id")) {
							paramCourseWareFileObjectID = pageParameter.getString("param_current_course_ware_file_object_id");
						}
						if (pageParameter.has("param_get_course_ware_list_mode") && !pageParameter.isNull("param_get_course_ware_list_mode")) {
							currentMode = (CourseWarePage.GetCourseWareListMode) pageParameter.get("param_get_course_ware_list_mode");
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
	 * Hides the keyboard and writes the hour, current courseware id, current file id and mode into
	 * the current page's parameters, so a view rebuilt by onCreateView reopens at the same place.
	 * The window size is not written.
	 */
	private void setPageParam() {
		Log.info("setPageParam");
		if (null != mInputControlsView) {
			mInputControlsView.hideSoftKeyboard();
		}
		SingleActivityPageManager mSingleActivityPageManager = manager;
		if (null != mSingleActivityPageManager) {
			SingleActivityPage mSingleActivityPage = mSingleActivityPageManager.getCurrentPageLink();
			if (null != mSingleActivityPage) {
				JSONObject pageParameter = mSingleActivityPage.getPageParameter();
				if (null == pageParameter) {
					pageParameter = new JSONObject();
				}
				try {
					pageParameter.put("param_course_hour", courseHour);
					if (null != currentCourseWare && !TextUtils.isEmpty(currentCourseWare.objectID)) {
						pageParameter.put("param_current_course_ware_object_id", currentCourseWare.objectID);
					}
					// currentCourseWareFileIndex defaults to 0 even when no files are loaded, so
					// it is range-checked before use.
					if (currentCourseWareFileIndex >= 0 && currentCourseWareFileIndex < courseWareFileData.size()) {
						CourseWareFile courseWareFile = courseWareFileData.get(currentCourseWareFileIndex);
						if (null != courseWareFile && !TextUtils.isEmpty(courseWareFile.objectID)) {
							pageParameter.put("param_current_course_ware_file_object_id", courseWareFile.objectID);
						}
					}
					if (null != currentMode) {
						pageParameter.put("param_get_course_ware_list_mode", currentMode);
					}
					mSingleActivityPage.setPageParameter(pageParameter);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}

	/**
	 * Sends the leave report for the same four practice flags that made onCreateView report
	 * entering.
	 */
	public void reportLeaveCourse() {
		Log.info("reportLeaveCourse isLianXiKe=" + isLianXiKe + "; liveCourse=" + liveCourse + "; isLianXiKeVIP=" + isLianXiKeVIP);
		if (isLianXiKe || isLianXiKeVIP || isLianXiKeSignup || isLianXiKeXiaoBan) {
			if (null != liveCourse) {
				liveCourse.reportLeaveCourse();
			}
		}
	}

	/**
	 * Only page selection matters here; it keeps the saved file index in step with the pager.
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
	 * In full screen the player handles back itself. Otherwise the leave report is sent, then the
	 * page goes home when it was opened with isGotoHome, or pops back through the manager.
	 */
	public void back() {
		Log.info("back");
		if (!TextUtils.isEmpty(paramPlayerWindowSize) && paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
			player_pv.back();
		} else {
			reportLeaveCourse();
			if (isGotoHome) {
				CommonLibInteractiveWatch.gotoHomePage();
			} else {
				if (null != manager) {
					manager.back();
				}
			}
		}
	}

	/**
	 * Called when this page comes back to the top. After a video conversation the player is
	 * reopened; otherwise it is shown again and resumed. The window size is then applied again,
	 * the visible panel reloads, and the end-time and online-count refreshes restart. isBackOpen
	 * is set for updateHomeworksHandler to consume.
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
			changeScreenOrientation(paramPlayerWindowSize);
		} else {
			if (null != player_pv) {
				if (!player_pv.isVisibility()) {
					setPlayerVisibility(true);
				}
				playerResume();
			}
			changeScreenOrientation(paramPlayerWindowSize);
		}
		// The comment panel takes priority. Its audio player is set up again before the list
		// refreshes, which also re-arms the 15-second poll.
		if (commentRoot_rl.getVisibility() == View.VISIBLE) {
			communicationnote_adapter.initAudioPlayer(mContext);
			updateCommentList(false);
		} else if (homeWorkRoot_ll.getVisibility() == View.VISIBLE) {
			if (null != courseHour && null != courseHour.homeworks) {
				homeWorkListPBRoot_rl.setVisibility(View.VISIBLE);
				courseHour.homeworks.update(updateHomeworksHandler);
			}
		}
		if (null != player_pv) {
			player_pv.setHudongNumber();
			// End times keep refreshing only for hours the player reports as live or future.
			if (player_pv.getCurrentCourseHourType() == CoursehourPlayerView.CourseHourType.live || player_pv.getCurrentCourseHourType() == CoursehourPlayerView.CourseHourType.future) {
				player_pv.refresUpdateEndTimeHandler.sendEmptyMessage(0);
			}
		}

		player_pv.cycleGetOnlineStudentNumberHandler.sendEmptyMessage(0);
	}

	/**
	 * Saves the play position and stops the player once it is past the set-data state, then leaves
	 * full screen. disableAPP stays true until enableAPP, which stops onPause from overwriting the
	 * position.
	 */
	public void disableAPP() {
		disableAPP = true;
		if (null != player_pv && player_pv.getState() > MyMediaPlayer.STATE_SET_DATA) {
			breakPoint = player_pv.getPosition();
			player_pv.stop(true);
		}
		if (!TextUtils.isEmpty(paramPlayerWindowSize) && paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
			player_pv.back();
		}
	}

	/**
	 * Resumes from breakPoint only when the activity is in front. Otherwise the position is kept,
	 * and onResume restores it later because disableAPP is cleared here.
	 */
	public void enableAPP() {
		boolean isFrontActivity = CommonLibInteractiveWatch.checkIsFrontActivity(InitLibInteractiveWatch.mActivity);
		if (isFrontActivity) {
			if (null != player_pv && breakPoint >= 0) {
				player_pv.setSeekNpt(breakPoint);
				player_pv.playerOpen(true);
				breakPoint = -1;
			}
		}
		disableAPP = false;
	}

	/**
	 * Reopens the player at the saved position, then clears breakPoint so it is used only once.
	 */
	@Override
	public void onResume() {
		Log.info("onResume breakPoint=" + breakPoint);
		if (!disableAPP && null != player_pv && breakPoint >= 0) {
			player_pv.setSeekNpt(breakPoint);
			player_pv.playerOpen(true);
			breakPoint = -1;
		}
		super.onResume();
	}

	/**
	 * Saves the position and stops the player only past the set-data state, so a player that never
	 * loaded leaves breakPoint at -1.
	 */
	@Override
	public void onPause() {
		Log.info("onPause");
		if (!disableAPP && null != player_pv && player_pv.getState() > MyMediaPlayer.STATE_SET_DATA) {
			breakPoint = player_pv.getPosition();
			player_pv.stop(true);
		}
		InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	/**
	 * Stops the player, dialogs, audio, timers and pending handlers and frees the lists. The
	 * WebView loses its bridge and is destroyed, then set to null; loadHTMLFail checks for null
	 * and so does nothing after this.
	 */
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		breakPoint = -1;
		player_pv.destroy();
		courseWareAndHomeWorkData.clear();

		checkHasNewHandler.cancel();
		getStudentCompleteHomeworksHandler.cancel();
		if (null != commentMoreOptionDialog) {
			commentMoreOptionDialog.dismiss();
		}
		commentMoreOptionDialog = null;
		PlayAudio.stopPlaying();
		communicationnote_adapter.destroy();
		driftView.clear();
		if (uploadHandler != null) {
			uploadHandler = null;
		}

		if (mCommentVoiceFile != null) {
			mCommentVoiceFile = null;
		}
		if (mCommentContent != null) {
			mCommentContent = null;
		}
		if (commentData != null) {
			if (commentData.size() > 0) {
				commentData.clear();
			}
		}
		if (refreshMessageDetailListTimer != null) {
			refreshMessageDetailListTimer.cancel();
		}
		refreshMessageDetailListTimer = null;
		runWaitUpdateCommentHandler.cancel();
		if (null != mInputControlsView) {
			mInputControlsView.hideSoftKeyboard();
			mInputControlsView = null;
		}
		if (null != courseWareListDialog) {
			if (courseWareListDialog.isShowing()) {
				courseWareListDialog.dismiss();
			}
		}
		loadHTMLTimeoutHandler.cancel();
		getTeacheNotesHandler.cancel();
		getStudentNotesHandler.cancel();
		getCourseWareListHandler.cancel();
		updateCourseWareFileListHandler.cancel();
		if (null != courseWare_wb) {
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
	 * Gesture callbacks for the WebView. Every one is logged; scrolls are consumed, and horizontal
	 * flings turn pages on type 6 courseware.
	 */
	private class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.info("com.syterix.tif.view=" + e.toString());
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.info("com.syterix.tif.view=" + e.toString());
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.info("com.syterix.tif.view=" + e.toString());
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Log.info("com.syterix.tif.view=" + e1.toString());
			// Returning true for every scroll means the touch listener keeps scroll moves from
			// reaching the WebView.
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Log.info("com.syterix.tif.view=" + e.toString());
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			// Horizontal swipes page through word-extension courseware
			if (null != currentCourseWare && currentCourseWare.coursewareType == 6) {
				// A fling counts when the finger moves more than 120 px sideways. From x 400 to x
				// 250 is 150, which calls the page's next function; from 250 to 400 is -150, which
				// calls the previous one.
				if (e1.getX() - e2.getX() > 120) {
					Log.info("onFling 从右向左滑动");
					courseWare_wb.loadUrl("javascript:wordExtendgoNext();");
					result = true;
				} else if (e1.getX() - e2.getX() < -120) {
					Log.info("onFling 从左向右滑动");
					courseWare_wb.loadUrl("javascript:wordExtendgoBefore();");
					result = true;
				}
			}

			return result;
		}
	}
}
