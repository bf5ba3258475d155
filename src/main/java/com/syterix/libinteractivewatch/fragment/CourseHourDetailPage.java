package com.syterix.libinteractivewatch.fragment;
import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.commentmoreoptionview.CommentMoreOptionView;
import com.syterix.libinteractivewatch.adapter.CHDP_DiscussionAdapter;
import com.syterix.libinteractivewatch.adapter.CourseWareAndHomeWorkData;
import com.syterix.libinteractivewatch.adapter.CourseWareFileVPCHDPAdapter;
import com.syterix.libinteractivewatch.adapter.CourseWareHListAdapter;
import com.syterix.libinteractivewatch.adapter.HomeWorkHListAdapter;
import com.syterix.libinteractivewatch.adapter.LearningResourcesListAdapter;
import com.syterix.libinteractivewatch.view.CourseWareListDialog;
import com.syterix.libinteractivewatch.view.CoursehourPlayerView;
import com.syterix.libinteractivewatch.view.LianXiKeTabDialog;
import com.syterix.libinteractivewatch.view.TabDialog;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.mycontrol.driftview.DriftView;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mydatatif.aquatif.CommentList;
import com.syterix.mydatatif.aquatif.Comments;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.aquatif.CourseWareFile;
import com.syterix.mydatatif.aquatif.QuickTest;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.HorizontalListView;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.aqua.CookieStyle;
import com.syterix.unionlogin.aquapass.Points;
import com.syterix.wfestif.TifUser;
import java.util.ArrayList;
import java.util.Timer;

public class CourseHourDetailPage extends MyFragment {

	private static Logger Log = Logger.getLogger(CourseHourDetailPage.class);

	/**
	 * Timeout for loading the course-ware HTML. It is kept next to the start and end times below,
	 * which record when each load begins and finishes.
	 */
	private static final int LOAD_HTML_TIMEOUT = 30000;
	/**
	 * These keys are matched by their string values. Changing a value breaks any caller that
	 * passes the literal text instead of the constant.
	 */
	public static final String PARAM_LIVE_COURSE = "param_live_course";
	public static final String PARAM_COURSE_HOUR = "param_course_hour";
	public static final String PARAM_GET_COURSE_WARE_LIST_MODE = "param_get_course_ware_list_mode";
	public static final String PARAM_CURRENT_COURSE_WARE_OBJECT_ID = "param_current_course_ware_object_id";
	public static final String PARAM_CURRENT_COURSE_WARE_FILE_OBJECT_ID = "param_current_course_ware_file_object_id";

	boolean disableAPP;

	private Context mContext = null;
	private SingleActivityPageManager manager = null;
	
	/**
	 * 标题栏
	 */
	private RelativeLayout titleRoot_rl;
	private ImageView back_iv;
	private ImageView huDong_iv;
	private TextView title_tv;
	
	//播放画面
	private View playViewZhanWei_v;
	private CoursehourPlayerView player_pv;
	
	/**
	 * 课件和试卷
	 */
	private CourseWarePage.GetCourseWareListMode currentMode = CourseWarePage.GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes;
	private RelativeLayout courseWareFileRoot_rl = null;
	private MyViewPager courseWareFile_mvp = null;
	private CourseWareFileVPCHDPAdapter courseWareFileViewPagerAdapter = null;
	private ImageView showCourseWareList_iv = null;
	/**
	 * 课件文件进度显示
	 */
	private RelativeLayout showCourseWareFilePBRoot_rl = null;
	private CourseWare teacherNotes = null;
	private CourseWare selfNotes = null;
	private boolean isGetTeacheNotesHandlerBack = false;
	private boolean isGetSelfNotesHandlerBack = false;
	private WebView courseWare_wb= null;
	private GestureDetector mGestureDetector = null;
	/**
	 * Both times stay 0 until a page load is timed. Their difference only means something once
	 * both have been set for the same load.
	 */
	private long loadHTMLStartTime = 0;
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
	private CourseWareHListAdapter courseWareHListAdapter = null;
	/**
	 * This list starts empty and is never null here, so it can be read or handed to an adapter
	 * before the first load.
	 */
	private ArrayList<CourseWareAndHomeWorkData> courseWareAndHomeWorkData = new ArrayList<CourseWareAndHomeWorkData>();
	/**
	 * 学习资源列表部分UI控件和数据
	 */
	private FrameLayout learningResourcesRoot_fl;
	private RelativeLayout learningResourcesProgressBar_rl;
	private LinearLayout learningResourcesTitleRoot_ll;
	private ImageView learningResourcesTitleIcon_iv;
	private TextView learningResourcesTitle_tv;
	private FrameLayout learningResourcesListRoot_fl;
	private PullToRefreshListView learningResourcesList_prlv;
	private LearningResourcesListAdapter learningResourcesListAdapter;
	/**
	 * Starts as an empty list, like the course-ware and comment lists, so it is safe to iterate
	 * before any data arrives.
	 */
	private ArrayList<CourseWare> learningResourcesData = new ArrayList<CourseWare>();
	private CourseWare teacherNotesLR = null;
	private CourseWare selfNotesLR = null;
	private boolean isGetTeacheNotesLRHandlerBack = false;
	private boolean isGetSelfNotesLRHandlerBack = false;
	/**
	 * 评论（讨论区）部分UI控件和数据
	 */
	private RelativeLayout commentRoot_rl; 
	private LinearLayout commentTitleRoot_ll;
	private TextView commentTitle_tv;
	private ImageView commentTitleBottomBg_iv;
	private ImageView commentListBgIcon_iv;
	private ImageView openCommentPageBtn_iv;
	private PullToRefreshListView discussionList_prlv;
	private ListView mListView;
	private CHDP_DiscussionAdapter communicationnote_adapter = null;
	public InteractivInputControlsView mInputControlsView = null;

	private CommentList mCommentList = null;
	private ArrayList<Comment> commentData = new ArrayList<Comment>();
	private MyAudioRecord.VoiceFile mCommentVoiceFile = null;
	private String mCommentContent = null;
	/*
	 * 讨论区自动刷新间隔
	 */
	private final long discussionRefreshCommentInterval;
	/*
	 * 随堂都聊界面是否需要定位最后一个item
	 */
	private boolean isLocateLastItem = false;
	/**
	 * discussionRefreshCommentInterval above is final and has no initializer, so every constructor
	 * must assign it exactly once.
	 */
	private Comments comments;
	/*
	 * 刷新界面的线程
	 */
	private Timer refreshMessageDetailListTimer;
	/**
	 * Public so code outside this class can read or set it. The refresh timer above runs its tasks
	 * on a java.util.Timer background thread, not the UI thread, so view updates from it must be
	 * posted back to the main thread.
	 */
	public boolean isRefreshMessageDetailList;
	
	/**
	 * 作业列表部分UI控件和代码
	 */
	private RelativeLayout homeWorkListPBRoot_rl;

	private LinearLayout homeWorkRoot_ll;
	private LinearLayout homeWorkTitle_ll;
	private ImageView homeWorkTitle_iv;
	private TextView homeWorkTitle_tv;
	private ImageView homeWorkListIcon_iv;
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
	private HomeWorkHListAdapter homeWorkHListAdapter;
	/**
	 * Unlike the course-ware and comment lists, this list starts null and must be checked before
	 * use until it is assigned.
	 */
	private ArrayList<Homework> homeworkData;
	private CourseWareListDialog courseWareListDialog;
	
	private TabDialog tabDialog;
	/**
	 * 练习课TAB对话框
	 */
	private LianXiKeTabDialog lianXiKeTabDialog;

	private String paramPlayerWindowSize;
	private CourseHour courseHour;
	private LiveCourse liveCourse;
	private String paramCourseWareObjectID;
	private String paramCourseWareFileObjectID;
	private CourseWare currentCourseWare;
	/**
	 * These two lists also start null, so both need a null check until they are loaded.
	 */
	private ArrayList<CourseWare> courseWareData;
	private ArrayList<CourseWareFile> courseWareFileData;
	/**
	 * Defaults to 0, the first file. It is only a valid index while courseWareFileData is non-null
	 * and non-empty.
	 */
	private int currentCourseWareFileIndex;
	private String[] courseCategory;
	private boolean isHeXinKe;
	private boolean isLianXiKe;
	private boolean isLianXiKeVIP;
	private boolean isLianXiKeSignup;
	private boolean isLianXiKeXiaoBan;
	private boolean isZhiShiKe;
	private DriftView driftView;
	private int randomQuickTestCount;
	private ArrayList<QuickTest> randomQuickTestData;
	private boolean isGetCourseHourDetail;
	/**
	 * Defaults to 0, like randomQuickTestCount. It only indexes randomQuickTestData once that list
	 * has been assigned and holds at least one test.
	 */
	private int quickTestIndex;

	
	UnionGlobalData unionGlobalData;
	CookieStyle[] cookieStyles;
	Points userPoints;
	TifUser tifUser;
	aqua tifAqua;
	AppUser iecsAppUser;
	
	boolean isGotoHome;//是否正在返回首页

	private MyRunLastHandler loadHTMLTimeoutHandler;
	/**
	 * An android.os.Handler delivers its messages on the Looper of the thread that created it.
	 * These handlers must be built on the main thread if their callbacks touch views.
	 */
	private Handler getLearningResourcesDataHandler;
	private Handler getTeacheNotesLRHandler;
	private Handler getStudentNotesLRHandler;
	private MyRunLastHandler getCourseWareListHandler;
	private MyRunLastHandler getTeacheNotesHandler;
	private MyRunLastHandler getStudentNotesHandler;
	private MyRunLastHandler updateCourseWareFileListHandler;
	private Handler getLocalURLHandler;
	
	private Handler updateCommentsDataHandler;
	private Handler updateCommentHandler;
	private MyRunLastHandler runWaitUpdateCommentHandler;
	private Handler moreCommentHandler;
	private Handler uploadHandler;
	private CommentMoreOptionView commentMoreOptionDialog;
	private Handler revokeCommentHandler;
	private Handler revokeRearUpdateCommentHandler;
	
	private Handler getHomeworksHandler;
	private Handler updateHomeworksHandler;
	private MyRunLastHandler checkHasNewHandler;
	private MyRunLastHandler getStudentCompleteHomeworksHandler;
	
	private Handler validateTicketHandler;
	private Handler checkIsOwnHandler;
	private Handler relatedLiveCourseCheckIsOwnHandler;
	
	private Handler getCourseHourDetailHandler;
	private Handler drawDaTiTimeHandler;
	/**
	 * 打开视频会话界面
	 */
	private boolean isOpenVideoConversationPage = false;
	/**
	 * 是否是从视频会话界面返回的 
	 */
	private boolean isBackOpen = false;

	int breakPoint;
}
