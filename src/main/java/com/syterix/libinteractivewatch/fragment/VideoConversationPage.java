/*
 * Joins a course hour through InteractionCenterPlayer, shows the teacher's and the user's video in
 * two surfaces wired into ConfPlayer, and lets the user toggle audio, video, upload profile and
 * audio options while waiting for a turn to speak or taking one. onCreateView reads the page
 * parameters, builds the views and starts the join; joinCourseHourHandler then sets up the
 * controls and starts the timers and the quick-test drift chain. ConfPlayer's static switches are
 * the shared state: every button reads and writes them, and setPageParamAndStatus with backOpen
 * saves and restores part of that state around other pages. destroy reports viewing and speaking
 * time, leaves the course hour and releases the views.
 */
package com.syterix.libinteractivewatch.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.confplayer.ConfPlayer;
import com.syterix.confplayer.IConfPlayerListener;
import com.syterix.interactioncenterplayer.InteractionCenterPlayer;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.adapter.OnlineStudentHListAdapter;
import com.syterix.libinteractivewatch.fragment.CourseWarePage.GetCourseWareListMode;
import com.syterix.libinteractivewatch.fragment.CourseWarePage.ScreenPoorHandwriting_sph_tag;
import com.syterix.libinteractivewatch.view.AnswerDialog;
import com.syterix.libinteractivewatch.view.AnswerDialog.OnCallBackListener;
import com.syterix.libinteractivewatch.view.MySurfaceView;
import com.syterix.libinteractivewatch.view.MySurfaceView.MySurfaceViewCallBack;
import com.syterix.libinteractivewatch.view.TalkTipsDialog;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.libinteractivewatch.view.VCP_HelpView;
import com.syterix.libinteractivewatch.view.VCP_HelpView.HelpViewCallBack;
import com.syterix.mycontrol.driftview.DriftView;
import com.syterix.mycontrol.driftview.DriftView.CallBackListener;
import com.syterix.mycontrol.driftview.DriftView.DriftDirection;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.QuickTest;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.HorizontalListView;
import com.syterix.tifplayer.TIFPlayer;
import com.syterix.unionlogin.aqua.CookieStyle;
import com.syterix.unionlogin.aquapass.Points;

import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频页面
 */
public class VideoConversationPage extends MyFragment {
	private static Logger Log = Logger.getLogger(VideoConversationPage.class);

	/**
	 * Keys read from the current page's parameter object in onCreateView; the values are stored as
	 * Java objects and cast back directly, so the caller must put a String[], a CourseHour and a
	 * LiveCourse under these keys.
	 */
	public static final String PARAM_COURSE_CATEGORY = "param_course_category";
	public static final String PARAM_COURSE_HOUR = "param_course_hour";
	public static final String PARAM_LIVE_COURSE = "param_live_course";
	/**
	 * Written by setPageParamAndStatus before another page opens and read back in backOpen; they
	 * hold the teacher-video switch as an int and the user's surface window size as a string.
	 */
	public static final String PARAM_DOWNLOAD_VIDEO_SWITCH = "param_download_video_switch";
	public static final String PARAM_MY_SURFACE_VIEW_SIZE = "param_my_suface_view_size";

	/**
	 * Dialog texts double as identifiers: showTipsDialog and the drift image click compare the
	 * shown content against these constants to decide whether closing leads back and whether the
	 * answer dialog may open.
	 */
	public static final String LIVE_KE_SHI_JIE_SHU = "课时结束！";
	public static final String TOO_MANY_CLASSES = "课堂人数过多，请稍候再试";
	public static final String PLEASE_INSERT_HEADPHONES = "请插入耳机";
	public static final String CONFIRM_QUIT_INTERACTIVE = "您是否确认要退出互动？";

	private Context mContext = null;
	private SingleActivityPageManager manager = null;
	private String[] courseCategory = null;
	private CourseHour courseHour = null;

	private MySurfaceView teacherSurfacView_sv = null;
	private MySurfaceView mySurfacView_sv = null;

	private LinearLayout tbAndOnlineStudentHListRoot_ll = null;
	private ImageView tbBack_iv = null;
	private TextView tbTXT_tv = null;

	private LinearLayout onlineStudentHListRoot_ll = null;
	private HorizontalListView onlineStudentHList_hlv = null;
	private OnlineStudentHListAdapter onlineStudentHListAdapter = null;

	private VCP_HelpView helpView_hv = null;

	private LinearLayout raiseHandStatus_ll = null;
	private TextView raiseHandStatus_tv = null;
	private LinearLayout myHandsUpQueueInfo_ll = null;
	private TextView myHandsUpQueueInfoLeft_tv = null;
	private TextView myHandsUpQueueInfoRight_tv = null;
	private TextView myHandsUpQueueInfo_tv = null;

	private RelativeLayout voRoot_rl = null;

	private RelativeLayout mySwichRoot_rl = null;
	private ImageView myAudioSwich_iv = null;
	private ImageView myVideoSwich_iv = null;
	private ImageView mySwichTip_iv = null;

	private RelativeLayout downloadSwichRoot_rl = null;
	private ImageView downloadAudioSwich_iv = null;
	private ImageView downloadVideoSwich_iv = null;
	private ImageView downloadSwichTip_iv = null;

	private LinearLayout profileSwich_ll = null;
	private ImageView profile1_iv = null;
	private ImageView profile2_iv = null;
	private ImageView profile3_iv = null;

	private FrameLayout mabCourseWare_fl = null;
	private ImageView mabCourseWare_iv = null;
	private ImageView mabCourseWareRed_iv = null;
	private FrameLayout mabComment_fl = null;
	private ImageView mabComment_iv = null;
	private ImageView mabCommentRed_iv = null;
	private FrameLayout mabShare_fl = null;
	private ImageView mabShare_iv = null;
	private ImageView mabShareRed_iv = null;
	private ImageView showHelpSwich_iv = null;

	private TipsDialog tipsDialog = null;
	private TalkTipsDialog talkTipsDialog = null;

	/**
	 * How long the turn-to-speak dialog stays up, 15,000 ms, before hideTalkTipsDialogWaitHandler
	 * closes it.
	 */
	private long hideTalkTipsDialogWaitTime = 15 * 1000;

	/**
	 * Set by backOpen so that the next onConfigurationChanged reapplies both surface window sizes
	 * once after the screen returns to landscape.
	 */
	private boolean isBackOpen = false;

	/**
	 * While true, onResume and onPause leave ConfPlayer's page switch alone; disableAPP sets it
	 * and enableAPP clears it.
	 */
	boolean disableAPP;

	private final long hideTabTitleOptionBarsTimeLength = 15 * 1000;// 隐藏标题和选项框的等待时间

	/**
	 * Tracks whether the title bar and option bar are visible, so a touch on the page root knows
	 * whether to hide or show them.
	 */
	private boolean isShowTabTitleOptionBars = false;// 标题和选项框是否已经显示

	private DriftView driftView = null;

	private AnswerDialog answerDialog = null;

	/**
	 * Start of the current turn to speak in ms, or 0 when no turn is open; joinLiveroomTime
	 * consumes it and resets it to 0.
	 */
	private long startTalkTime = 0;
	private LiveCourse liveCourse = null;
	/**
	 * Mirrors the last setTalkStatus value; findQuickTest schedules nothing while it is true.
	 */
	private boolean isTalk = false;
	/**
	 * Makes sure courseHour.mQuickTests is sorted in place only once per page, on the first
	 * findQuickTest call that reaches the sort.
	 */
	private boolean isQuickTestsSort = false;

	/**
	 * Set on the first successful join and kept across later joins; destroy measures the viewing
	 * time from it.
	 */
	private long startInteractiveTime = 0;
	/**
	 * Sum of finished speaking turns in ms, subtracted from the viewing time reported in destroy.
	 */
	private long talkTimeLength = 0;

	UnionGlobalData unionGlobalData = null;
	CookieStyle[] cookieStyles = null;
	Points userPoints = null;

	AppUser iecsAppUser = null;

	/**
	 * getCourseCategory sets at most one of these. Any of them enables the viewing-time report in
	 * destroy, and isLianXiKeVIP also skips ticket use in joinLiveroomTime.
	 */
	private boolean isLianXiKe = false;
	private boolean isLianXiKeVIP = false;
	private boolean isLianXiKeSignup = false;
	private boolean isLianXiKeXiaoBan = false;

	private LinearLayout mabWebRTC_ll = null;
	private Switch mabWebRTC_sc = null;
	private TextView mabWebRTC_tv = null;
	private LinearLayout mabVoiceRTC_ll = null;
	private Switch mabVoiceRTC_sc = null;
	private TextView mabVoiceRTC_tv = null;

	// 加入课时
	private Handler joinCourseHourHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// msg.what carries the join result: 0 continues the setup, 1 shows the too-many-people
			// dialog whose closing leads back, and any other value toasts and leaves. The loading
			// layout shown before joinCourseHour is hidden in all three cases.
			Log.info("joinCourseHourHandler msg.what=" + msg.what);
			InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
			if (msg.what == 0) {// 操作成功
				if (InteractionCenterPlayer.getInstance().startConfPlayer()) {
					// Kept from the first successful join, so a later join does not restart the
					// viewing clock used in destroy.
					if (startInteractiveTime == 0) {
						startInteractiveTime = TimeUtil.currentTimeMillis();
					}
					InteractionCenterPlayer.getInstance().startTalk();
					// The title falls back from the hour name to the course name; if both are
					// empty the title is set to null.
					String courseHourName = null;
					if (!TextUtils.isEmpty(courseHour.courseHourName)) {
						courseHourName = courseHour.courseHourName;
					} else if (!TextUtils.isEmpty(courseHour.courseName)) {
						courseHourName = courseHour.courseName;
					}
					tbTXT_tv.setText(courseHourName);

					showTabTitleOptionBars();

					refreshOnlineStudentHList(courseHour);

					setTalkStatus(courseHour.isTalking);

					// Initial state after joining: receive teacher audio and video, send audio,
					// keep own video hidden. The switches are written to ConfPlayer before
					// changeSurfaceWindowSize reads them to pick the layout.
					setDownloadAudioButton(ConfPlayer.SWITCH_ON);
					setDownloadVideoButton(ConfPlayer.SWITCH_ON);
					setMyAudioButton(ConfPlayer.SWITCH_ON);
					setMyVideoButton(ConfPlayer.SWITCH_OFF);

					setProfileButton(ConfPlayer.getUploadProfileIdMode());

					// 打开前置摄像头
					ConfPlayer.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);

					changeSurfaceWindowSize();

					teacherSurfacView_sv.setCameraSwitchVisibility(false);
					teacherSurfacView_sv.setZoomImageVisibility(false);

					mySurfacView_sv.setCameraSwitchVisibility(true);
					mySurfacView_sv.setZoomImageVisibility(true);

					// The course-over dialog fires after the full length of the hour, counted from
					// this successful join; a 45-minute hour gives eTime - bTime = 2,700,000 ms.
					long courseHourTime = courseHour.eTime - courseHour.bTime;
					courseHourOverHandler.sendEmptyMessageDelayed(0, courseHourTime);

					// The headset listener is registered only after the buttons are set; destroy
					// removes it again by passing null.
					ConfPlayer.setOnConfPlayerListener(mIConfPlayerListener);

					// Starts the one-second voice polling loop that keeps the own-audio icon
					// current.
					checkIfHasVoice.sendEmptyMessage(0);
					// Quick tests that are already loaded are scheduled at once; otherwise
					// getDetail loads them and getCourseHourDetailHandler schedules them when it
					// answers.
					if (courseHour.mQuickTests != null && courseHour.mQuickTests.length > 0) {
						findQuickTest();
					} else {
						courseHour.getDetail(getCourseHourDetailHandler);
					}

					// 音频回声消除
					if (ConfPlayer.getWebRTCAudioAECSwitch() == ConfPlayer.SWITCH_ON) {
						mabWebRTC_sc.setChecked(true);
					} else {
						mabWebRTC_sc.setChecked(false);
					}
					// 语音识别
					if (ConfPlayer.getVoiceRecognitionSwitch() == ConfPlayer.SWITCH_ON) {
						mabVoiceRTC_sc.setChecked(true);
					} else {
						mabVoiceRTC_sc.setChecked(false);
					}
				} else {
					MyToast.show("startConfPlayer失败", Toast.LENGTH_LONG);
					back(false);
				}
			} else if (msg.what == 1) {
				showTipsDialog(TOO_MANY_CLASSES, "确定", null);
			} else {
				MyToast.show("joinCourseHour失败", Toast.LENGTH_LONG);
				back(false);
			}
			return false;
		}
	});

	// 获取课时详情
	private Handler getCourseHourDetailHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Runs when courseHour.getDetail finishes; it schedules a quick test only if the
			// detail brought some, otherwise it does nothing.
			Log.info("getCourseHourDetailHandler");
			if (courseHour != null) {
				if (courseHour.mQuickTests != null && courseHour.mQuickTests.length > 0) {
					findQuickTest();
				}
			}
			return false;
		}
	});

	/**
	 * The quick test whose drift is scheduled or running; findQuickTest clears it before
	 * searching, and setTalkStatus(true) clears it when a turn to speak starts.
	 */
	private QuickTest quickTest = null;
	/**
	 * Guards a runnable that may already be queued: even if removeCallbacks misses it, a run after
	 * a turn starts or after destroy does nothing.
	 */
	private boolean isStopRunDriftViewRunnable = false;
	private Handler runDriftViewHandler = new Handler();
	private Runnable runDriftViewRunnable = new Runnable() {

		@Override
		public void run() {
			if (!isStopRunDriftViewRunnable) {
				if (quickTest != null) {
					runDriftView(quickTest);
				}
			}
		}
	};

	/**
	 * Orders quick tests by their cookietime in seconds, ascending; tests whose cookietime cannot
	 * be parsed get -1 and sort first.
	 */
	class MyComprator implements Comparator {

		@Override
		public int compare(Object object1, Object object2) {
			QuickTest quickTest1 = (QuickTest) object1;
			QuickTest quickTest2 = (QuickTest) object2;
			int time1 = formatStringToSecondByCookietime(quickTest1.cookietime);
			int time2 = formatStringToSecondByCookietime(quickTest2.cookietime);
			return time1 > time2 ? 1 : (time1 < time2 ? -1 : 0);
		}
	}

	/**
	 * 将指定格式的cookietime转成time
	 * 
	 * @param _cookietime  19s   50%
	 * @return 当cookietime的格式不正确时，返回-1，否则返回time
	 */
	private int formatStringToSecondByCookietime(String _cookietime) {
		// A percent value is taken as a share of the hour's length: '50%' with eTime - bTime =
		// 3,600,000 ms gives 0.5 * 3600 = 1800 seconds, and '19s' gives 19. The string is
		// lowercased first so '19S' also works, and '%' is checked before 's'. Returns -1 for
		// empty input, a non-numeric prefix, any other suffix, or an hour whose length is not
		// positive.
		Log.info("formatStringToSecondByCookietime _cookietime=" + _cookietime);
		int time = -1;
		if (!TextUtils.isEmpty(_cookietime)) {
			_cookietime = _cookietime.toLowerCase();
			if (_cookietime.lastIndexOf("%") >= 0) {
				String _value = _cookietime.substring(0, _cookietime.indexOf("%"));
				if (DriftView.isNumeric(_value)) {
					if ((courseHour.eTime - courseHour.bTime) > 0) {
						float percentage = new Float(_value).floatValue() / 100;
						time = (int) (percentage * ((courseHour.eTime - courseHour.bTime) / 1000));
					}
				}
			} else if (_cookietime.lastIndexOf("s") >= 0) {
				String _value = _cookietime.substring(0, _cookietime.indexOf("s"));
				if (DriftView.isNumeric(_value)) {
					time = Integer.valueOf(_value).intValue();
				}
			}
		}
		return time;
	}

	/**
	 * Schedules the next quick test to drift across the screen. position is the whole seconds
	 * since courseHour.bTime on the wfesTif clock, or -1 before the hour starts or when bTime is
	 * not positive. The first sorted test with time - position >= 0 is posted with that delay in
	 * ms. For example, 600 seconds into the hour, tests at 300 and 900 seconds give -300 (skipped)
	 * and 300, so the second runs in 300,000 ms. Nothing is scheduled while speaking or when no
	 * test lies ahead.
	 */
	private void findQuickTest() {
		Log.info("findQuickTest isTalk=" + isTalk);
		// Cleared first so that a search which finds nothing leaves no old test for the runnable.
		quickTest = null;
		if (courseHour != null && courseHour.mQuickTests != null && courseHour.mQuickTests.length > 0 && !isTalk) {
			if (!isQuickTestsSort) {
				isQuickTestsSort = true;
				Arrays.sort(courseHour.mQuickTests, new MyComprator());
			}
			for (int i = 0; i < courseHour.mQuickTests.length; i++) {
				QuickTest candidate = courseHour.mQuickTests[i];
				if (candidate != null && !TextUtils.isEmpty(candidate.cookietime)) {
					int time = formatStringToSecondByCookietime(candidate.cookietime);
					int position = -1;
					long currentTime = TimeUtil.wfesTifCurrentTimeMillis();
					if (courseHour.bTime > 0 && currentTime > courseHour.bTime) {
						position = (int) (currentTime - courseHour.bTime) / 1000;
					}
					Log.info("findQuickTest time=" + time + "; position=" + position);
					int delayTime = time - position;
					if (delayTime >= 0) {
						quickTest = candidate;
						// Re-arms the runnable after a speaking turn stopped it, and removes any
						// earlier posting so only one drift is pending.
						isStopRunDriftViewRunnable = false;
						runDriftViewHandler.removeCallbacks(runDriftViewRunnable);
						runDriftViewHandler.postDelayed(runDriftViewRunnable, delayTime * 1000);
						break;
					}
				}
			}
		}
	}

	/**
	 * Looks up the cookie style whose cookiestyleid equals the test's cookiestyle and configures
	 * driftView from it. Only styles with movingmode 1 and a movingarg are played. For any other
	 * style, or when no style matches, nothing plays and the chain of findQuickTest calls stops
	 * until something else calls it. After play the method returns, so only the first matching
	 * style is used.
	 */
	private void runDriftView(final QuickTest quickTest) {
		Log.info("runDriftView");
		if (driftView != null && quickTest != null) {
			if (!TextUtils.isEmpty(quickTest.cookiestyle) && cookieStyles != null && cookieStyles.length > 0) {
				for (int i = 0; i < cookieStyles.length; i++) {
					CookieStyle cookieStyle = cookieStyles[i];
					if (cookieStyle != null && !TextUtils.isEmpty(cookieStyle.cookiestyleid)
							&& cookieStyle.cookiestyleid.compareTo(quickTest.cookiestyle) == 0) {
						int direction = 1;
						String screenposition = null;
						int duration = 0;
						boolean isAnim = false;
						int pages = 0;
						int fps = 0;
						int interval = 0;
						String imageURL = "";
						int iconwidth = 80;
						int iconheight = 80;
						int repeat = 0;
						if (cookieStyle.movingmode == 1 && cookieStyle.movingarg != null) {
							driftView.clear();
							direction = cookieStyle.movingarg.direction;
							// direction 1 to 4 selects right-to-left, left-to-right, bottom-to-top
							// and top-to-bottom; any other value sets no direction here.
							if (direction == 1) {
								driftView.setDriftDirection(DriftDirection.fromRightToLeft);
							} else if (direction == 2) {
								driftView.setDriftDirection(DriftDirection.fromLeftToRight);
							} else if (direction == 3) {
								driftView.setDriftDirection(DriftDirection.fromBottomToTop);
							} else if (direction == 4) {
								driftView.setDriftDirection(DriftDirection.fromTopToBottom);
							}

							screenposition = cookieStyle.movingarg.screenposition;
							driftView.setScreenposition(screenposition);

							duration = cookieStyle.movingarg.duration;
							driftView.setSingleDriftCompleteTime(duration);

							repeat = cookieStyle.movingarg.repeat;
							driftView.setDriftCount(repeat);

							// Animation is used only when animated is positive and animationarg
							// exists. pages, fps and interval stay 0 without animationarg, while
							// the icon size always comes from the style.
							isAnim = cookieStyle.animated > 0 && cookieStyle.animationarg != null;
							if (cookieStyle.animationarg != null) {
								pages = cookieStyle.animationarg.animationpages;
							}
							if (cookieStyle.animationarg != null) {
								fps = cookieStyle.animationarg.fps;
							}
							if (cookieStyle.animationarg != null) {
								interval = cookieStyle.animationarg.interval;
							}
							iconwidth = cookieStyle.iconwidth;
							iconheight = cookieStyle.iconheight;
							driftView.setAnimation(isAnim, iconwidth, iconheight, pages, fps, interval);

							imageURL = cookieStyle.getIconURL();
							driftView.setImageURL(imageURL, 0);

							Log.info("runDriftView cookietime=" + quickTest.cookietime + "; direction=" + direction + "; screenposition=" + screenposition
									+ "; duration=" + duration + "; repeat=" + repeat + "; isAnim=" + isAnim + "; pages=" + pages + "; fps=" + fps + "; interval="
									+ interval + "; iconwidth=" + iconwidth + "; iconheight=" + iconheight + "; imageURL=" + imageURL);
						} else {
							break;
						}
						driftView.setCallBackListener(new CallBackListener() {

							@Override
							public void animationImageClick() {
								// A tap opens the answer dialog unless a tips dialog with one of
								// the three blocking messages is up; any other tips dialog is
								// closed first. Either way findQuickTest runs again, at once or
								// when the answer dialog closes, so the next test gets scheduled.
								if (quickTest.test != null) {
									boolean dialogShow = true;
									if (tipsDialog != null && tipsDialog.isShowing()) {
										String content = tipsDialog.getContent();
										if (TextUtils.isEmpty(content)
												|| (content.compareTo(LIVE_KE_SHI_JIE_SHU) != 0 && content.compareTo(TOO_MANY_CLASSES) != 0 && content.compareTo(CONFIRM_QUIT_INTERACTIVE) != 0)) {
											tipsDialog.dismiss();
											tipsDialog = null;
										} else {
											dialogShow = false;
										}
									}
									if (dialogShow) {
										driftView.clear();
										answerDialog = new AnswerDialog(mContext, userPoints, false, "close_icon_location_right", quickTest.test, quickTest.getQuestionURL(), null, new OnCallBackListener() {

											@Override
											public void dialogDismiss(boolean isSubmit) {
												Log.info("dialogDismiss");
												findQuickTest();
											}
										});
										answerDialog.show();
									} else {
										findQuickTest();
									}
								}
							}

							@Override
							public void driftCompletion() {
								// A drift that finishes without a tap moves on to the next test.
								Log.info("driftCompletion");
								findQuickTest();
							}
						});
						driftView.play();
						return;
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Page parameters must be read before init, because init skins both surfaces and the title
		// bar from courseCategory. The join starts only when unionGlobalData, its user and
		// courseHour are all present. Missing data leads back through the page manager, and a
		// missing courseHour toasts and calls back(false).
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// The context comes from the container, so onCreateView needs a non-null container.
		mContext = container.getContext();

		// Forces landscape and full screen before inflating, matching the 1280 by 720 landscape
		// design that initUISytle sizes against.
		changeScreenOrientation();

		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);
		if (manager != null) {
			SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
			if (singleActivityPage != null) {
				JSONObject data = singleActivityPage.getPageParameter();
				if (data != null) {
					try {
						if (data.has(PARAM_COURSE_CATEGORY) && !data.isNull(PARAM_COURSE_CATEGORY)) {
							courseCategory = (String[]) (data.get(PARAM_COURSE_CATEGORY));
						}
						if (data.has(PARAM_COURSE_HOUR) && !data.isNull(PARAM_COURSE_HOUR)) {
							courseHour = (CourseHour) data.get(PARAM_COURSE_HOUR);
						}
						if (data.has(PARAM_LIVE_COURSE) && !data.isNull(PARAM_LIVE_COURSE)) {
							liveCourse = (LiveCourse) data.get(PARAM_LIVE_COURSE);
						}
						if (data.has("unionGlobalData") && !data.isNull("unionGlobalData")) {
							unionGlobalData = (UnionGlobalData) data.get("unionGlobalData");
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}

		View view = inflater.inflate(R.layout.liw_video_conversation_page, container, false);
		this.init(view);
		initUISytle();

		if (unionGlobalData != null) {
			// Cookie styles feed runDriftView, user points receive the time reports, and the user
			// is handed to the online-student list adapter.
			cookieStyles = unionGlobalData.getCookieStyles();
			userPoints = unionGlobalData.getUserPoints();
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			if (iecsAppUser != null) {
				if (courseHour != null) {
					getCourseCategory();
					// The surfaces are given to ConfPlayer before joining, so video can be drawn
					// once the conf player starts in joinCourseHourHandler.
					ConfPlayer.setTeacherVideoView(teacherSurfacView_sv);
					ConfPlayer.setMyVideoView(mySurfacView_sv);

					InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
					InteractionCenterPlayer.getInstance().joinCourseHour(courseHour, true, joinCourseHourHandler);
				} else {
					MyToast.show("courseHour为空", Toast.LENGTH_LONG);
					back(false);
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
	 * Sets the flag for the first category of liveCourse that matches one of the four known
	 * values, then stops; without liveCourse or categories no flag is set.
	 */
	private void getCourseCategory() {
		Log.info("getCourseCategory");
		if (liveCourse == null) {
			return;
		}
		if (liveCourse.category != null && liveCourse.category.length > 0) {
			for (int i = 0; i < liveCourse.category.length; i++) {
				String category = liveCourse.category[i];
				if (!TextUtils.isEmpty(category) && category.contentEquals("outofschool/liveroom")) {
					isLianXiKe = true;
					break;
				} else if (!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_vip") == 0) {
					isLianXiKeVIP = true;
					break;
				} else if (!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_signup") == 0) {
					isLianXiKeSignup = true;
					break;
				} else if (!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_xiaoban") == 0) {
					isLianXiKeXiaoBan = true;
					break;
				}
			}
		}
	}

	private void init(View view) {
		Log.info("init");
		FrameLayout pageRoot_fl = (FrameLayout) view.findViewById(R.id.liw_vcp_pageRoot_fl);
		// A touch down on the page background toggles the bars, but not while the help view is
		// showing; returning true consumes every touch event here.
		pageRoot_fl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.info("liw_vcp_pageRoot_fl onTouch");
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!helpView_hv.isShow()) {
						if (isShowTabTitleOptionBars) {
							hideTabTitleOptionBars();
						} else {
							showTabTitleOptionBars();
						}
					}
				}
				return true;
			}
		});

		teacherSurfacView_sv = (MySurfaceView) view.findViewById(R.id.liw_vcp_teacherSurfacView_sv);
		teacherSurfacView_sv.setSkin(courseCategory);
		// The teacher surface stays in the normal media layer, and the user's surface, set true
		// below, sits above it, so the small own-video window draws over the full-screen teacher
		// video.
		teacherSurfacView_sv.setZOrderMediaOverlay(false);
		teacherSurfacView_sv.setMySurfaceViewCallBack(new MySurfaceViewCallBack() {

			@Override
			public void changeWidowSize(String _currentWindowSize) {
				Log.info("teacherSurfacView_sv changeWidowSize _currentWindowSize=" + _currentWindowSize);
			}
		});

		mySurfacView_sv = (MySurfaceView) view.findViewById(R.id.liw_vcp_mySurfacView_sv);
		mySurfacView_sv.setSkin(courseCategory);
		mySurfacView_sv.setZOrderMediaOverlay(true);
		mySurfacView_sv.setMySurfaceViewCallBack(new MySurfaceViewCallBack() {

			@Override
			public void changeWidowSize(String _currentWindowSize) {
				Log.info("mySurfacView_sv changeWidowSize _currentWindowSize=" + _currentWindowSize);
			}
		});

		helpView_hv = (VCP_HelpView) view.findViewById(R.id.liw_vcp_helpView_hv);
		helpView_hv.setHelpViewCallBack(new HelpViewCallBack() {

			@Override
			public void hideHelpClick() {
				Log.info("helpView_hv hideHelpClick");
				showTabTitleOptionBars();
			}
		});

		tbAndOnlineStudentHListRoot_ll = (LinearLayout) view.findViewById(R.id.liw_vcp_tbAndOnlineStudentHListRoot_ll);
		tbBack_iv = (ImageView) view.findViewById(R.id.liw_vcp_tbBack_iv);
		tbBack_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back(true);
			}
		});
		tbTXT_tv = (TextView) view.findViewById(R.id.liw_vcp_tbTXT_iv);
		// Two skins: a non-null courseCategory selects the gre drawables, and null selects the org
		// ones.
		if (courseCategory != null) {
			tbBack_iv.setBackgroundResource(R.drawable.liw_pp_back_btn_bg_gre);
			tbTXT_tv.setBackgroundResource(R.drawable.liw_pp_show_coursehour_name_bg_gre);
		} else {
			tbBack_iv.setBackgroundResource(R.drawable.liw_pp_back_btn_bg_org);
			tbTXT_tv.setBackgroundResource(R.drawable.liw_pp_show_coursehour_name_bg_org);
		}
		onlineStudentHListRoot_ll = (LinearLayout) view.findViewById(R.id.liw_vcp_onlineStudentHListRoot_ll);
		onlineStudentHList_hlv = (HorizontalListView) view.findViewById(R.id.liw_ldbc_onlineStudentHList_hlv);

		raiseHandStatus_ll = (LinearLayout) view.findViewById(R.id.liw_vcp_raiseHandStatus_ll);
		raiseHandStatus_tv = (TextView) view.findViewById(R.id.liw_vcp_raiseHandStatus_tv);
		myHandsUpQueueInfo_ll = (LinearLayout) view.findViewById(R.id.liw_vcp_myHandsUpQueueInfo_ll);
		myHandsUpQueueInfoLeft_tv = (TextView) view.findViewById(R.id.liw_vcp_myHandsUpQueueInfoLeft_tv);
		myHandsUpQueueInfoRight_tv = (TextView) view.findViewById(R.id.liw_vcp_myHandsUpQueueInfoRight_tv);
		myHandsUpQueueInfo_tv = (TextView) view.findViewById(R.id.liw_vcp_myHandsUpQueueInfo_tv);

		voRoot_rl = (RelativeLayout) view.findViewById(R.id.liw_vcp_voRoot_rl);

		downloadAudioSwich_iv = (ImageView) view.findViewById(R.id.liw_vcp_downloadAudioSwich_iv);
		downloadAudioSwich_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each toggle flips ConfPlayer's current switch value; a value that is neither ON
				// nor OFF is left unchanged. Every control click calls showTabTitleOptionBars to
				// restart the 15-second hide timer.
				if (ConfPlayer.getDownloadAudioSwitch() == ConfPlayer.SWITCH_ON) {
					setDownloadAudioButton(ConfPlayer.SWITCH_OFF);
				} else if (ConfPlayer.getDownloadAudioSwitch() == ConfPlayer.SWITCH_OFF) {
					setDownloadAudioButton(ConfPlayer.SWITCH_ON);
				}
				showTabTitleOptionBars();
			}
		});
		downloadVideoSwich_iv = (ImageView) view.findViewById(R.id.liw_vcp_downloadVideoSwich_iv);
		downloadVideoSwich_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ConfPlayer.getDownloadVideoSwitch() == ConfPlayer.SWITCH_ON) {
					setDownloadVideoButton(ConfPlayer.SWITCH_OFF);
				} else if (ConfPlayer.getDownloadVideoSwitch() == ConfPlayer.SWITCH_OFF) {
					setDownloadVideoButton(ConfPlayer.SWITCH_ON);
				}
				// Turning teacher video on or off changes which surface is full screen.
				changeSurfaceWindowSize();
				showTabTitleOptionBars();
			}
		});
		downloadSwichTip_iv = (ImageView) view.findViewById(R.id.liw_vcp_downloadSwichTip_iv);

		mySwichRoot_rl = (RelativeLayout) view.findViewById(R.id.liw_vcp_mySwichRoot_rl);
		myAudioSwich_iv = (ImageView) view.findViewById(R.id.liw_vcp_myAudioSwich_iv);
		myAudioSwich_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Own audio can only be toggled with a headset plugged in; without one, the
				// headphone tip is shown instead.
				if (ConfPlayer.getIsHeadsetOn()) {
					if (ConfPlayer.getUploadAudioSwitch() == ConfPlayer.SWITCH_ON) {
						setMyAudioButton(ConfPlayer.SWITCH_OFF);
					} else if (ConfPlayer.getUploadAudioSwitch() == ConfPlayer.SWITCH_OFF) {
						setMyAudioButton(ConfPlayer.SWITCH_ON);
					}
				} else {
					showTipsDialog(PLEASE_INSERT_HEADPHONES, "确定", null);
				}
				showTabTitleOptionBars();
			}
		});
		myVideoSwich_iv = (ImageView) view.findViewById(R.id.liw_vcp_myVideoSwich_iv);
		myVideoSwich_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ConfPlayer.getShowMyVideoSwitch() == ConfPlayer.SWITCH_ON) {
					setMyVideoButton(ConfPlayer.SWITCH_OFF);
				} else if (ConfPlayer.getShowMyVideoSwitch() == ConfPlayer.SWITCH_OFF) {
					setMyVideoButton(ConfPlayer.SWITCH_ON);
				}
				changeSurfaceWindowSize();
				showTabTitleOptionBars();
			}
		});
		mySwichTip_iv = (ImageView) view.findViewById(R.id.liw_vcp_mySwichTip_iv);

		downloadSwichRoot_rl = (RelativeLayout) view.findViewById(R.id.liw_vcp_downloadSwichRoot_rl);
		profileSwich_ll = (LinearLayout) view.findViewById(R.id.liw_vcp_profileSwich_ll);
		profile1_iv = (ImageView) view.findViewById(R.id.liw_vcp_profile1_iv);
		profile1_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// profile3_iv shows the current upload profile and the other two show the
				// alternatives. Choosing one collapses the list and applies the ID held in its
				// tag, as set by setProfileButton.
				profile1_iv.setVisibility(View.GONE);
				profile2_iv.setVisibility(View.GONE);
				Integer profileID = (Integer) profile1_iv.getTag();
				setProfileButton(profileID.intValue());
				showTabTitleOptionBars();
			}
		});
		profile2_iv = (ImageView) view.findViewById(R.id.liw_vcp_profile2_iv);
		profile2_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				profile1_iv.setVisibility(View.GONE);
				profile2_iv.setVisibility(View.GONE);
				Integer profileID = (Integer) profile2_iv.getTag();
				setProfileButton(profileID.intValue());
				showTabTitleOptionBars();
			}
		});
		profile3_iv = (ImageView) view.findViewById(R.id.liw_vcp_profile3_iv);
		profile3_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the current profile expands the alternatives; tapping it again while
				// they are expanded reapplies its own ID and collapses them.
				if (profile1_iv.getVisibility() == View.VISIBLE) {
					profile1_iv.setVisibility(View.GONE);
					profile2_iv.setVisibility(View.GONE);
					Integer profileID = (Integer) profile3_iv.getTag();
					setProfileButton(profileID.intValue());
				} else {
					profile1_iv.setVisibility(View.VISIBLE);
					profile2_iv.setVisibility(View.VISIBLE);
				}
				showTabTitleOptionBars();
			}
		});

		mabCourseWare_fl = (FrameLayout) view.findViewById(R.id.liw_vcp_mabCourseWare_fl);
		mabCourseWare_iv = (ImageView) view.findViewById(R.id.liw_vcp_mabCourseWare_iv);
		mabCourseWare_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Saves the video state and hides own video before the courseware page opens;
				// backOpen restores it on return.
				setPageParamAndStatus();
				CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes, null, null, null,
						ScreenPoorHandwriting_sph_tag.none);
			}
		});
		mabCourseWareRed_iv = (ImageView) view.findViewById(R.id.liw_vcp_mabCourseWareRed_iv);
		mabComment_fl = (FrameLayout) view.findViewById(R.id.liw_vcp_mabComment_fl);
		mabComment_iv = (ImageView) view.findViewById(R.id.liw_vcp_mabComment_iv);
		mabComment_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPageParamAndStatus();
				String courseHourName = null;
				if (TextUtils.isEmpty(courseHour.courseHourName)) {
					courseHourName = courseHour.courseName;
				} else {
					courseHourName = courseHour.courseHourName;
				}
				CommonLibInteractiveWatch.openDiscussionPage(unionGlobalData, "comments/", courseHourName, courseHour, courseCategory);
			}
		});
		mabCommentRed_iv = (ImageView) view.findViewById(R.id.liw_vcp_mabCommentRed_iv);
		showHelpSwich_iv = (ImageView) view.findViewById(R.id.liw_vcp_showHelpSwich_iv);
		showHelpSwich_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hide timer is stopped so the bars stay while the help view is up;
				// hideHelpClick in the help callback shows them and restarts the timer.
				hideTabTitleOptionBarsWaitHandler.cancel();
				helpView_hv.showHelpView();
			}
		});
		mabShare_fl = (FrameLayout) view.findViewById(R.id.liw_vcp_mabShare_fl);
		mabShare_iv = (ImageView) view.findViewById(R.id.liw_vcp_mabShare_iv);
		mabShare_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyToast.show("敬请期待", Toast.LENGTH_LONG);
			}
		});
		mabShareRed_iv = (ImageView) view.findViewById(R.id.liw_vcp_mabShareRed_iv);

		driftView = (DriftView) view.findViewById(R.id.liw_ldbc_driftview_dv);

		mabWebRTC_ll = (LinearLayout) view.findViewById(R.id.liw_vcp_mabWebRTC_ll);
		mabWebRTC_sc = (Switch) view.findViewById(R.id.liw_vcp_mabWebRTC_sc);
		mabWebRTC_sc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.info("mabWebRTC_sc onCheckedChanged isChecked=" + isChecked);
				// The switches write straight through to ConfPlayer's echo-cancellation and
				// voice-recognition settings; their starting state is copied from ConfPlayer after
				// the join.
				if (isChecked) {
					ConfPlayer.setWebRTCAudioAECSwitch(ConfPlayer.SWITCH_ON);
				} else {
					ConfPlayer.setWebRTCAudioAECSwitch(ConfPlayer.SWITCH_OFF);
				}
			}
		});
		mabWebRTC_tv = (TextView) view.findViewById(R.id.liw_vcp_mabWebRTC_tv);

		mabVoiceRTC_ll = (LinearLayout) view.findViewById(R.id.liw_vcp_mabVoiceRTC_ll);
		mabVoiceRTC_sc = (Switch) view.findViewById(R.id.liw_vcp_mabVoiceRTC_sc);
		mabVoiceRTC_sc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.info("mabVoiceRTC_sc onCheckedChanged isChecked=" + isChecked);
				if (isChecked) {
					ConfPlayer.setVoiceRecognitionSwitch(ConfPlayer.SWITCH_ON);
				} else {
					ConfPlayer.setVoiceRecognitionSwitch(ConfPlayer.SWITCH_OFF);
				}
			}
		});
		mabVoiceRTC_tv = (TextView) view.findViewById(R.id.liw_vcp_mabVoiceRTC_tv);
	}

	private void changeScreenOrientation() {
		// Sets full screen, and requests landscape only when another orientation is requested; it
		// does nothing while the fragment has no activity.
		Log.info("changeScreenOrientation");
		Activity activity = this.getActivity();
		if (null != activity) {
			activity.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
			int orientation = activity.getRequestedOrientation();
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reacts only while this page is the manager's current page, matched by class name. UI
		// sizes are recomputed for the new configuration, and right after backOpen the surfaces
		// reapply their current window sizes once.
		Log.info("onConfigurationChanged");
		if (null != this.manager) {
			SingleActivityPage currentPage = this.manager.getCurrentPageLink();
			if (null != currentPage && null != currentPage.getPageName()) {
				String currentPageName = currentPage.getPageName();
				if (currentPageName != null && currentPageName.length() > 0 && currentPageName.compareTo(VideoConversationPage.class.getName()) == 0) {
					initUISytle();
					if (isBackOpen) {
						isBackOpen = false;
						teacherSurfacView_sv.changeWindowSize(teacherSurfacView_sv.getCurrentWindowSize());
						mySurfacView_sv.changeWindowSize(mySurfacView_sv.getCurrentWindowSize());
					}
				}
			}
		}
	}

	private void initUISytle() {
		Log.info("initUISytle");
		// Sizes below are given in units of the 1280 by 720 design passed here and are converted
		// by DisplayUtil's static helpers; the instance itself is not used again. This runs from
		// onCreateView, onConfigurationChanged and backOpen, so it must stay repeatable and set
		// only absolute values.
		@SuppressWarnings("unused")
		DisplayUtil displayUnit = new DisplayUtil(mContext, 1280, 720);

		helpView_hv.changeUISize();

		teacherSurfacView_sv.initUISize();
		mySurfacView_sv.initUISize();

		LinearLayout.LayoutParams tbBack_iv_lp = (LinearLayout.LayoutParams) tbBack_iv.getLayoutParams();
		tbBack_iv_lp.width = (int) DisplayUtil.widthpx2px(91);
		tbBack_iv_lp.height = (int) DisplayUtil.heightpx2px(62);
		tbBack_iv.setLayoutParams(tbBack_iv_lp);

		tbTXT_tv.setMinWidth((int) DisplayUtil.widthpx2px(140));
		tbTXT_tv.setMaxWidth((int) DisplayUtil.widthpx2px(600));
		LinearLayout.LayoutParams tbTXT_tv_lp = (LinearLayout.LayoutParams) tbTXT_tv.getLayoutParams();
		tbTXT_tv_lp.height = (int) DisplayUtil.heightpx2px(62);
		tbTXT_tv.setLayoutParams(tbTXT_tv_lp);
		tbTXT_tv.setTextSize(DisplayUtil.px2sp(26));

		LinearLayout.LayoutParams raiseHandStatus_ll_lp = (LinearLayout.LayoutParams) raiseHandStatus_ll.getLayoutParams();
		raiseHandStatus_ll_lp.leftMargin = (int) DisplayUtil.widthpx2px(25);
		raiseHandStatus_ll_lp.topMargin = (int) DisplayUtil.heightpx2px(6);
		raiseHandStatus_ll.setLayoutParams(raiseHandStatus_ll_lp);
		raiseHandStatus_tv.setTextSize(DisplayUtil.px2sp(30));
		myHandsUpQueueInfoLeft_tv.setTextSize(DisplayUtil.px2sp(20));
		myHandsUpQueueInfo_tv.setTextSize(DisplayUtil.px2sp(20));
		myHandsUpQueueInfoRight_tv.setTextSize(DisplayUtil.px2sp(20));

		FrameLayout.LayoutParams voRoot_rl_lp = (FrameLayout.LayoutParams) voRoot_rl.getLayoutParams();
		voRoot_rl_lp.bottomMargin = (int) DisplayUtil.heightpx2px(19);
		voRoot_rl.setLayoutParams(voRoot_rl_lp);
		voRoot_rl.setPadding((int) DisplayUtil.widthpx2px(15), 0, (int) DisplayUtil.widthpx2px(15), 0);

		LinearLayout.LayoutParams downloadSwichRoot_rl_lp = (LinearLayout.LayoutParams) downloadSwichRoot_rl.getLayoutParams();
		downloadSwichRoot_rl_lp.rightMargin = (int) DisplayUtil.widthpx2px(52);
		downloadSwichRoot_rl.setLayoutParams(downloadSwichRoot_rl_lp);
		RelativeLayout.LayoutParams downloadAudioSwich_iv_lp = (RelativeLayout.LayoutParams) downloadAudioSwich_iv.getLayoutParams();
		downloadAudioSwich_iv_lp.width = (int) DisplayUtil.widthpx2px(90);
		downloadAudioSwich_iv_lp.height = (int) DisplayUtil.heightpx2px(90);
		downloadAudioSwich_iv_lp.rightMargin = (int) DisplayUtil.widthpx2px(16);
		downloadAudioSwich_iv.setLayoutParams(downloadAudioSwich_iv_lp);

		RelativeLayout.LayoutParams downloadVideoSwich_iv_lp = (RelativeLayout.LayoutParams) downloadVideoSwich_iv.getLayoutParams();
		downloadVideoSwich_iv_lp.width = (int) DisplayUtil.widthpx2px(90);
		downloadVideoSwich_iv_lp.height = (int) DisplayUtil.heightpx2px(90);
		downloadVideoSwich_iv.setLayoutParams(downloadVideoSwich_iv_lp);

		RelativeLayout.LayoutParams downloadSwichTip_iv_lp = (RelativeLayout.LayoutParams) downloadSwichTip_iv.getLayoutParams();
		downloadSwichTip_iv_lp.width = (int) DisplayUtil.widthpx2px(43);
		downloadSwichTip_iv_lp.height = (int) DisplayUtil.heightpx2px(22);
		downloadSwichTip_iv.setLayoutParams(downloadSwichTip_iv_lp);

		LinearLayout.LayoutParams mySwichRoot_rl_lp = (LinearLayout.LayoutParams) mySwichRoot_rl.getLayoutParams();
		mySwichRoot_rl_lp.rightMargin = (int) DisplayUtil.widthpx2px(52);
		mySwichRoot_rl.setLayoutParams(mySwichRoot_rl_lp);

		RelativeLayout.LayoutParams myVideoSwich_iv_lp = (RelativeLayout.LayoutParams) myVideoSwich_iv.getLayoutParams();
		myVideoSwich_iv_lp.width = (int) DisplayUtil.widthpx2px(90);
		myVideoSwich_iv_lp.height = (int) DisplayUtil.heightpx2px(90);
		myVideoSwich_iv_lp.rightMargin = (int) DisplayUtil.widthpx2px(16);
		myVideoSwich_iv.setLayoutParams(myVideoSwich_iv_lp);

		RelativeLayout.LayoutParams myAudioSwich_iv_lp = (RelativeLayout.LayoutParams) myAudioSwich_iv.getLayoutParams();
		myAudioSwich_iv_lp.width = (int) DisplayUtil.widthpx2px(90);
		myAudioSwich_iv_lp.height = (int) DisplayUtil.heightpx2px(90);
		myAudioSwich_iv.setLayoutParams(myAudioSwich_iv_lp);

		RelativeLayout.LayoutParams mySwichTip_iv_lp = (RelativeLayout.LayoutParams) mySwichTip_iv.getLayoutParams();
		mySwichTip_iv_lp.width = (int) DisplayUtil.widthpx2px(43);
		mySwichTip_iv_lp.height = (int) DisplayUtil.heightpx2px(22);
		mySwichTip_iv.setLayoutParams(mySwichTip_iv_lp);

		LinearLayout.LayoutParams profileSwich_ll_lp = (LinearLayout.LayoutParams) profileSwich_ll.getLayoutParams();
		profileSwich_ll_lp.rightMargin = (int) DisplayUtil.widthpx2px(52);
		profileSwich_ll.setLayoutParams(profileSwich_ll_lp);
		LinearLayout.LayoutParams profile1_iv_lp = (LinearLayout.LayoutParams) profile1_iv.getLayoutParams();
		profile1_iv_lp.width = (int) DisplayUtil.widthpx2px(90);
		profile1_iv_lp.height = (int) DisplayUtil.heightpx2px(90);
		profile1_iv_lp.bottomMargin = (int) DisplayUtil.heightpx2px(8);
		profile1_iv.setLayoutParams(profile1_iv_lp);
		LinearLayout.LayoutParams profile2_iv_lp = (LinearLayout.LayoutParams) profile2_iv.getLayoutParams();
		profile2_iv_lp.width = (int) DisplayUtil.widthpx2px(90);
		profile2_iv_lp.height = (int) DisplayUtil.heightpx2px(90);
		profile2_iv_lp.bottomMargin = (int) DisplayUtil.heightpx2px(8);
		profile2_iv.setLayoutParams(profile2_iv_lp);
		LinearLayout.LayoutParams profile3_iv_lp = (LinearLayout.LayoutParams) profile3_iv.getLayoutParams();
		profile3_iv_lp.width = (int) DisplayUtil.widthpx2px(90);
		profile3_iv_lp.height = (int) DisplayUtil.heightpx2px(90);
		profile3_iv.setLayoutParams(profile3_iv_lp);

		LinearLayout.LayoutParams mabCourseWare_fl_lp = (LinearLayout.LayoutParams) mabCourseWare_fl.getLayoutParams();
		mabCourseWare_fl_lp.rightMargin = (int) DisplayUtil.widthpx2px(16);
		mabCourseWare_fl.setLayoutParams(mabCourseWare_fl_lp);
		FrameLayout.LayoutParams mabCourseWare_iv_lp = (FrameLayout.LayoutParams) mabCourseWare_iv.getLayoutParams();
		mabCourseWare_iv_lp.width = (int) DisplayUtil.widthpx2px(90);
		mabCourseWare_iv_lp.height = (int) DisplayUtil.heightpx2px(90);
		mabCourseWare_iv.setLayoutParams(mabCourseWare_iv_lp);
		FrameLayout.LayoutParams mabCourseWareRed_iv_lp = (FrameLayout.LayoutParams) mabCourseWareRed_iv.getLayoutParams();
		mabCourseWareRed_iv_lp.width = (int) DisplayUtil.widthpx2px(22);
		mabCourseWareRed_iv_lp.height = (int) DisplayUtil.heightpx2px(22);
		mabCourseWareRed_iv.setLayoutParams(mabCourseWareRed_iv_lp);

		LinearLayout.LayoutParams mabComment_fl_lp = (LinearLayout.LayoutParams) mabComment_fl.getLayoutParams();
		mabComment_fl_lp.rightMargin = 0;
		mabComment_fl.setLayoutParams(mabComment_fl_lp);
		FrameLayout.LayoutParams mabComment_iv_lp = (FrameLayout.LayoutParams) mabComment_iv.getLayoutParams();
		mabComment_iv_lp.width = (int) DisplayUtil.widthpx2px(90);
		mabComment_iv_lp.height = (int) DisplayUtil.heightpx2px(90);
		mabComment_iv.setLayoutParams(mabComment_iv_lp);
		FrameLayout.LayoutParams mabCommentRed_iv_lp = (FrameLayout.LayoutParams) mabCommentRed_iv.getLayoutParams();
		mabCommentRed_iv_lp.width = (int) DisplayUtil.widthpx2px(22);
		mabCommentRed_iv_lp.height = (int) DisplayUtil.heightpx2px(22);
		mabCommentRed_iv.setLayoutParams(mabCommentRed_iv_lp);

		LinearLayout.LayoutParams showHelpSwich_iv_lp = (LinearLayout.LayoutParams) showHelpSwich_iv.getLayoutParams();
		showHelpSwich_iv_lp.width = (int) DisplayUtil.widthpx2px(90);
		showHelpSwich_iv_lp.height = (int) DisplayUtil.heightpx2px(90);
		showHelpSwich_iv_lp.rightMargin = (int) DisplayUtil.widthpx2px(16);
		showHelpSwich_iv.setLayoutParams(showHelpSwich_iv_lp);

		LinearLayout.LayoutParams mabShare_fl_lp = (LinearLayout.LayoutParams) mabShare_fl.getLayoutParams();
		mabShare_fl_lp.rightMargin = 0;
		mabShare_fl.setLayoutParams(mabShare_fl_lp);
		FrameLayout.LayoutParams mabShare_iv_lp = (FrameLayout.LayoutParams) mabShare_iv.getLayoutParams();
		mabShare_iv_lp.width = (int) DisplayUtil.widthpx2px(90);
		mabShare_iv_lp.height = (int) DisplayUtil.heightpx2px(90);
		mabShare_iv.setLayoutParams(mabShare_iv_lp);
		FrameLayout.LayoutParams mabShareRed_iv_lp = (FrameLayout.LayoutParams) mabShareRed_iv.getLayoutParams();
		mabShareRed_iv_lp.width = (int) DisplayUtil.widthpx2px(22);
		mabShareRed_iv_lp.height = (int) DisplayUtil.heightpx2px(22);
		mabShareRed_iv.setLayoutParams(mabShareRed_iv_lp);

		LinearLayout.LayoutParams onlineStudentHListRoot_ll_lp = (LinearLayout.LayoutParams) onlineStudentHListRoot_ll.getLayoutParams();
		onlineStudentHListRoot_ll_lp.width = (int) DisplayUtil.widthpx2px(800);
		onlineStudentHListRoot_ll_lp.height = (int) DisplayUtil.heightpx2px(68);
		onlineStudentHListRoot_ll_lp.leftMargin = (int) DisplayUtil.widthpx2px(18);
		onlineStudentHListRoot_ll_lp.topMargin = (int) DisplayUtil.heightpx2px(12);
		onlineStudentHListRoot_ll.setLayoutParams(onlineStudentHListRoot_ll_lp);

		ViewUtils.setViewLayoutParams(mabWebRTC_ll, -1, -1, 18);
		// setSwitchMinWidth exists only from API level 16, so older devices keep the default
		// switch width.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mabWebRTC_sc.setSwitchMinWidth(120);
		}
		ViewUtils.setViewLayoutParams(mabWebRTC_tv, -1, -1, 0, 5);
		mabWebRTC_tv.setTextSize(DisplayUtil.px2sp(18));

		ViewUtils.setViewLayoutParams(mabVoiceRTC_ll, -1, -1, 18);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mabVoiceRTC_sc.setSwitchMinWidth(120);
		}
		ViewUtils.setViewLayoutParams(mabVoiceRTC_tv, -1, -1, 0, 5);
		mabVoiceRTC_tv.setTextSize(DisplayUtil.px2sp(18));
	}

	private void changeSurfaceWindowSize() {
		// Picks the layout from two ConfPlayer switches. Own video on with teacher video on gives
		// the teacher full screen and the user a small window. Own video on with teacher video off
		// gives the user full screen and hides the teacher. Own video off gives the teacher full
		// screen and hides the user, whatever the teacher-video switch says.
		Log.info("changeSurfaceWindowSize");
		if (ConfPlayer.getShowMyVideoSwitch() == ConfPlayer.SWITCH_ON) {
			if (ConfPlayer.getDownloadVideoSwitch() == ConfPlayer.SWITCH_ON) {
				if (!teacherSurfacView_sv.getCurrentWindowSize().equals("change_window_size_fullscreen")) {
					teacherSurfacView_sv.changeWindowSize("change_window_size_fullscreen");
				}
				if (!mySurfacView_sv.getCurrentWindowSize().equals("change_window_size_small_expansion_status")) {
					mySurfacView_sv.changeWindowSize("change_window_size_small_expansion_status");
				}
			} else {
				if (!teacherSurfacView_sv.getCurrentWindowSize().equals("change_window_size_none")) {
					teacherSurfacView_sv.changeWindowSize("change_window_size_none");
				}
				if (!mySurfacView_sv.getCurrentWindowSize().equals("change_window_size_fullscreen")) {
					mySurfacView_sv.changeWindowSize("change_window_size_fullscreen");
				}
			}
		} else {
			if (ConfPlayer.getDownloadVideoSwitch() == ConfPlayer.SWITCH_ON) {
				if (teacherSurfacView_sv.getCurrentWindowSize() != "change_window_size_fullscreen") {
					teacherSurfacView_sv.changeWindowSize("change_window_size_fullscreen");
				}
				if (mySurfacView_sv.getCurrentWindowSize() != "change_window_size_none") {
					mySurfacView_sv.changeWindowSize("change_window_size_none");
				}
			} else {
				if (teacherSurfacView_sv.getCurrentWindowSize() != "change_window_size_fullscreen") {
					teacherSurfacView_sv.changeWindowSize("change_window_size_fullscreen");
				}
				if (mySurfacView_sv.getCurrentWindowSize() != "change_window_size_none") {
					mySurfacView_sv.changeWindowSize("change_window_size_none");
				}
			}
		}
	}

	private void setProfileButton(int profileID) {
		// profile3_iv always shows the chosen profile and the other two show the rest, each tagged
		// with its ID: 1 goes with the fluent image, 2 with standard and 3 with hd. For example,
		// choosing 3 tags profile2 with 2 and profile1 with 1. Any ID outside 1 to 3, such as 0,
		// falls back to 2, so ConfPlayer is only told IDs 1 to 3.
		Log.info("setProfileButton profileMode=" + profileID);
		if (profileID == 1) {
			profile3_iv.setImageResource(R.drawable.liw_vcp_profile_fluent);
			profile2_iv.setImageResource(R.drawable.liw_vcp_profile_hd);
			profile1_iv.setImageResource(R.drawable.liw_vcp_profile_standard);
			profile3_iv.setTag(1);
			profile2_iv.setTag(3);
			profile1_iv.setTag(2);
			ConfPlayer.setUploadProfileIdMode(profileID);
		} else if (profileID == 2) {
			profile3_iv.setImageResource(R.drawable.liw_vcp_profile_standard);
			profile2_iv.setImageResource(R.drawable.liw_vcp_profile_fluent);
			profile1_iv.setImageResource(R.drawable.liw_vcp_profile_hd);
			profile3_iv.setTag(2);
			profile2_iv.setTag(1);
			profile1_iv.setTag(3);
			ConfPlayer.setUploadProfileIdMode(profileID);
		} else if (profileID == 3) {
			profile3_iv.setImageResource(R.drawable.liw_vcp_profile_hd);
			profile2_iv.setImageResource(R.drawable.liw_vcp_profile_standard);
			profile1_iv.setImageResource(R.drawable.liw_vcp_profile_fluent);
			profile3_iv.setTag(3);
			profile2_iv.setTag(2);
			profile1_iv.setTag(1);
			ConfPlayer.setUploadProfileIdMode(profileID);
		} else {
			setProfileButton(2);
		}
	}

	public void setTalkStatus(boolean _isTalk) {
		// Called with courseHour.isTalking after joining; true starts a turn to speak and false
		// ends one.
		Log.info("setTalkStatus _isTalk=" + _isTalk);
		// Cancels any pending close of the turn dialog so that a new 15-second wait can start.
		hideTalkTipsDialogWaitHandler.cancel();
		// isTalk is set before findQuickTest runs in the false branch, because findQuickTest
		// schedules nothing while it is true.
		isTalk = _isTalk;
		if (_isTalk) {
			// Stops the quick-test chain for the turn; the flag also catches a runnable that is
			// already running or that removeCallbacks missed.
			isStopRunDriftViewRunnable = true;
			if (runDriftViewHandler != null && runDriftViewRunnable != null) {
				runDriftViewHandler.removeCallbacks(runDriftViewRunnable);
			}
			quickTest = null;
			driftView.clear();

			startTalkTime = TimeUtil.currentTimeMillis();
			raiseHandStatus_tv.setText("发言中...");
			myHandsUpQueueInfo_ll.setVisibility(View.GONE);
			// Video is sent only if own video is showing, and teacher audio and video are forced
			// on.
			if (ConfPlayer.getShowMyVideoSwitch() == ConfPlayer.SWITCH_ON) {
				ConfPlayer.setUploadVideoSwitch(ConfPlayer.SWITCH_ON);
			} else {
				ConfPlayer.setUploadVideoSwitch(ConfPlayer.SWITCH_OFF);
			}
			setDownloadAudioButton(ConfPlayer.SWITCH_ON);
			setDownloadVideoButton(ConfPlayer.SWITCH_ON);

			if (ConfPlayer.getIsHeadsetOn()) {
				setMyAudioButton(ConfPlayer.SWITCH_ON);
			} else {
				showTipsDialog(PLEASE_INSERT_HEADPHONES, "确定", null);
			}

			// A dialog that is already showing is reused and only its close timer is restarted;
			// otherwise a new one is shown.
			if (talkTipsDialog != null && talkTipsDialog.isShowing()) {
				hideTalkTipsDialogWaitHandler.sendEmptyMessageDelayed(0, hideTalkTipsDialogWaitTime);
			} else {
				talkTipsDialog = new TalkTipsDialog(mContext, false, "当前已轮到您发言。");
				talkTipsDialog.show();
				hideTalkTipsDialogWaitHandler.sendEmptyMessageDelayed(0, hideTalkTipsDialogWaitTime);
			}
		} else {
			findQuickTest();

			// The status text is set before setMyHandsUpQueueInfo, which shows the queue only when
			// this exact text is displayed.
			raiseHandStatus_tv.setText("等待发言");
			ConfPlayer.setUploadVideoSwitch(ConfPlayer.SWITCH_OFF);

			setMyHandsUpQueueInfo(courseHour);

			if (talkTipsDialog != null && talkTipsDialog.isShowing()) {
				talkTipsDialog.dismiss();
			}
			talkTipsDialog = null;
			// Closes the speaking turn for time reporting; it does nothing if no turn was
			// recorded.
			joinLiveroomTime();
		}
	}

	private void joinLiveroomTime() {
		// Adds the finished turn to talkTimeLength, reports turns of 60 seconds or more to
		// userPoints in whole seconds, and uses a ticket for turns of 180 seconds or more unless
		// isLianXiKeVIP is set or the ticket's offering_quota is 0. For example, a 200-second turn
		// adds 200,000 ms, reports 200 and uses a ticket, while a 90-second turn only reports 90.
		// startTalkTime is reset so that a second call does not count the turn again.
		Log.info("joinLiveroomTime");
		if (startTalkTime > 0) {
			long currentTime = TimeUtil.currentTimeMillis();
			talkTimeLength += (currentTime - startTalkTime);
			if ((currentTime - startTalkTime) >= 60000) {
				long duration = (currentTime - startTalkTime) / 1000;
				if (userPoints != null) {
					String hxCourseID = null;
					// The first related live course supplies the second course ID; without one,
					// only the course hour ID is sent.
					if (liveCourse != null && liveCourse.relatedLiveCourseList != null && liveCourse.relatedLiveCourseList.length > 0 && liveCourse.relatedLiveCourseList[0] != null) {
						hxCourseID = liveCourse.relatedLiveCourseList[0].courseid;
						Log.info("joinLiveroomTime liveCourseID=" + liveCourse.courseid + "; hxCourseID=" + hxCourseID + "; CourseHourID=" + courseHour.courseHourID + "; duration="
								+ duration);
						userPoints.joinLiveroomTime(liveCourse.courseid, hxCourseID, courseHour.courseHourID, (int) duration);
					} else {
						Log.info("joinLiveroomTime CourseHourID=" + courseHour.courseHourID + "; duration=" + duration);
						userPoints.joinLiveroomTime(null, null, courseHour.courseHourID, (int) duration);
					}
				}
			}
			if ((currentTime - startTalkTime) >= 180000) {
				long uploadDuration = (currentTime - startTalkTime) / 1000;
				Log.info("useTicket uploadDuration=" + uploadDuration);
				if (liveCourse != null) {
					if (!isLianXiKeVIP) {
						Ticket ticket = liveCourse.getTicket();
						if (ticket != null && ticket.offering_quota != 0) {
							liveCourse.useTicket(courseHour.courseHourID, courseHour.courseHourName, null);
						}
					}
				}
			}
		}
		startTalkTime = 0;
	}

	public void setMyHandsUpQueueInfo(CourseHour _courseHour) {
		// Shows the queue line only while waiting with a positive queue position; the number shown
		// is the position minus 1, so position 3 shows ' 2'. Every other case hides it, and the
		// raise-hand status row is always made visible.
		Log.info("setMyHandsUpQueueInfo");
		raiseHandStatus_ll.setVisibility(View.VISIBLE);
		String raiseHandStatus = raiseHandStatus_tv.getText().toString();
		if (_courseHour != null && _courseHour.mJoinClass != null && _courseHour.mJoinClass.myHandsUpQueueInfo > 0 && !TextUtils.isEmpty(raiseHandStatus)
				&& raiseHandStatus.compareTo("等待发言") == 0) {
			myHandsUpQueueInfo_ll.setVisibility(View.VISIBLE);
			myHandsUpQueueInfo_tv.setText(" " + (_courseHour.mJoinClass.myHandsUpQueueInfo - 1));
			myHandsUpQueueInfoRight_tv.setText("人, 当前互动" + _courseHour.onlineStudentNumber + "人)");
		} else {
			myHandsUpQueueInfo_ll.setVisibility(View.GONE);
		}
	}

	private void setDownloadAudioButton(int ON_OFF) {
		// The icon follows ON or OFF, and any value is passed to ConfPlayer unchanged;
		// setDownloadVideoButton below works the same way.
		Log.info("setDownloadAudioButton ON_OFF=" + ON_OFF);
		if (ON_OFF == ConfPlayer.SWITCH_ON) {
			downloadAudioSwich_iv.setImageResource(R.drawable.liw_vcp_vs_open_download_audio);
		} else if (ON_OFF == ConfPlayer.SWITCH_OFF) {
			downloadAudioSwich_iv.setImageResource(R.drawable.liw_vcp_vs_close_download_audio);
		}
		ConfPlayer.setDownloadAudioSwitch(ON_OFF);
	}

	private void setDownloadVideoButton(int ON_OFF) {
		Log.info("setDownloadVideoButton ON_OFF=" + ON_OFF);
		if (ON_OFF == ConfPlayer.SWITCH_ON) {
			downloadVideoSwich_iv.setImageResource(R.drawable.liw_vcp_tvs_open_video);
		} else if (ON_OFF == ConfPlayer.SWITCH_OFF) {
			downloadVideoSwich_iv.setImageResource(R.drawable.liw_vcp_tvs_close_video);
		}
		ConfPlayer.setDownloadVideoSwitch(ON_OFF);
	}

	public void setMyAudioButton(int ON_OFF) {
		// Updates the own-audio icon and ConfPlayer; checkIfHasVoice may replace the icon within a
		// second while voice is detected.
		Log.info("setMyAudioButton ON_OFF=" + ON_OFF);
		if (ON_OFF == ConfPlayer.SWITCH_ON) {
			myAudioSwich_iv.setImageResource(R.drawable.liw_vcp_vs_open_audio);
		} else if (ON_OFF == ConfPlayer.SWITCH_OFF) {
			myAudioSwich_iv.setImageResource(R.drawable.liw_vcp_vs_close_audio);
		}
		ConfPlayer.setUploadAudioSwitch(ON_OFF);
	}

	public void setMyVideoButton(int ON_OFF) {
		Log.info("setMyVideoButton ON_OFF=" + ON_OFF);
		if (ON_OFF == ConfPlayer.SWITCH_ON) {
			myVideoSwich_iv.setImageResource(R.drawable.liw_vcp_vs_open_video);
		} else if (ON_OFF == ConfPlayer.SWITCH_OFF) {
			myVideoSwich_iv.setImageResource(R.drawable.liw_vcp_vs_close_video);
		}
		ConfPlayer.setShowMyVideoSwitch(ON_OFF);

		// Showing own video sends it only while the status reads as speaking and the queue
		// position is positive; in every other case sending video is switched off.
		String raiseHandStatus = raiseHandStatus_tv.getText().toString();
		if (ON_OFF == ConfPlayer.SWITCH_ON && courseHour != null && courseHour.mJoinClass != null && courseHour.mJoinClass.myHandsUpQueueInfo > 0 && !TextUtils.isEmpty(raiseHandStatus)
				&& raiseHandStatus.compareTo("发言中...") == 0) {
			ConfPlayer.setUploadVideoSwitch(ConfPlayer.SWITCH_ON);
		} else {
			ConfPlayer.setUploadVideoSwitch(ConfPlayer.SWITCH_OFF);
		}
	}

	/**
	 * One-shot timer that hides the bars; showTabTitleOptionBars restarts it and
	 * hideTabTitleOptionBars cancels it.
	 */
	private MyRunLastHandler hideTabTitleOptionBarsWaitHandler = new MyRunLastHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("hideTabTitleOptionBarsWaitHandler");
			hideTabTitleOptionBars();
			return false;
		}
	});

	private void showTabTitleOptionBars() {
		Log.info("showTabTitleOptionBars");
		// Each call cancels and reposts the hide message, so the bars disappear 15,000 ms after
		// the last call.
		hideTabTitleOptionBarsWaitHandler.cancel();
		isShowTabTitleOptionBars = true;
		tbAndOnlineStudentHListRoot_ll.setVisibility(View.VISIBLE);
		voRoot_rl.setVisibility(View.VISIBLE);
		hideTabTitleOptionBarsWaitHandler.sendEmptyMessageDelayed(0, hideTabTitleOptionBarsTimeLength);
	}

	private void hideTabTitleOptionBars() {
		Log.info("hideTabTitleOptionBars");
		hideTabTitleOptionBarsWaitHandler.cancel();
		isShowTabTitleOptionBars = false;
		tbAndOnlineStudentHListRoot_ll.setVisibility(View.GONE);
		voRoot_rl.setVisibility(View.GONE);
	}

	public void refreshOnlineStudentHList(CourseHour _courseHour) {
		// The adapter is created once around the mOnlineStudentsSequence list of the first course
		// hour passed in. Later calls only notify it, so updates must change that same list in
		// place. The list row is hidden while the list is empty.
		Log.info("refreshOnlineStudentHList courseHour=" + _courseHour);
		if (_courseHour != null && _courseHour.mJoinClass != null && onlineStudentHList_hlv != null) {
			if (_courseHour.mJoinClass.mOnlineStudentsSequence.size() > 0) {
				onlineStudentHListRoot_ll.setVisibility(View.VISIBLE);
			} else {
				onlineStudentHListRoot_ll.setVisibility(View.GONE);
			}
			if (onlineStudentHListAdapter != null) {
				onlineStudentHListAdapter.notifyDataSetChanged();
			} else {
				onlineStudentHListAdapter = new OnlineStudentHListAdapter(mContext, unionGlobalData, iecsAppUser, _courseHour.mJoinClass.mOnlineStudentsSequence);
				onlineStudentHList_hlv.setAdapter(onlineStudentHListAdapter);
			}
		}
	}

	private IConfPlayerListener mIConfPlayerListener = new IConfPlayerListener() {

		@Override
		public void onHeadsetDeviceChanged(boolean isHeadsetOn) {
			// Plugging in a headset closes whatever tips dialog is showing and turns own audio on;
			// unplugging turns it off and shows the headphone tip.
			Log.info("onHeadsetDeviceChanged isHeadsetOn=" + isHeadsetOn);
			if (isHeadsetOn) {
				if (tipsDialog != null && tipsDialog.isShowing()) {
					tipsDialog.hide();
					tipsDialog = null;
				}
				setMyAudioButton(ConfPlayer.SWITCH_ON);
			} else {
				setMyAudioButton(ConfPlayer.SWITCH_OFF);
				showTipsDialog(PLEASE_INSERT_HEADPHONES, "确定", null);
			}
		}
	};

	public void showTipsDialog(final String _content, String _button1Str, String _button2Str) {
		// Does nothing unless there is content and at least one button label. Only one tips dialog
		// exists at a time, so the showing one is hidden and replaced. The three blocking messages
		// also close an open answer dialog.
		Log.info("showTipsDialog _content=" + _content);
		if (!TextUtils.isEmpty(_content) && (!TextUtils.isEmpty(_button1Str) || !TextUtils.isEmpty(_button2Str))) {
			if (tipsDialog != null && tipsDialog.isShowing()) {
				tipsDialog.hide();
			}
			tipsDialog = null;

			if ((!TextUtils.isEmpty(_content) && _content.compareTo(LIVE_KE_SHI_JIE_SHU) == 0) || (!TextUtils.isEmpty(_content) && _content.compareTo(TOO_MANY_CLASSES) == 0)
					|| (!TextUtils.isEmpty(_content) && _content.compareTo(CONFIRM_QUIT_INTERACTIVE) == 0)) {
				if (answerDialog != null && answerDialog.isShowing()) {
					answerDialog.dismiss();
				}
			}

			// The background choice follows the same courseCategory rule as the page skin.
			boolean backgroud = false;
			if (courseCategory != null) {
				backgroud = true;
			}
			tipsDialog = new TipsDialog(mContext, false, "close_icon_location_right", _content, _button1Str, _button2Str, backgroud, new TipsDialog.OnClickListener() {

				@Override
				public void closeIconClick() {
					// Closing the course-over or too-many-people message, by the icon or the first
					// button, leads back through back(false).
					tipsDialog.dismiss();
					tipsDialog = null;
					if ((!TextUtils.isEmpty(_content) && _content.compareTo(LIVE_KE_SHI_JIE_SHU) == 0)
							|| (!TextUtils.isEmpty(_content) && _content.compareTo(TOO_MANY_CLASSES) == 0)) {
						back(false);
					}
				}

				@Override
				public void button2Click() {
					// For the quit question, the second button leaves the course hour and
					// leaveCourseHourHandler then navigates back; the first button only closes the
					// dialog.
					if (!TextUtils.isEmpty(_content) && _content.compareTo(CONFIRM_QUIT_INTERACTIVE) == 0) {
						InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
						InteractionCenterPlayer.getInstance().leaveCourseHour(leaveCourseHourHandler);
					}
					tipsDialog.dismiss();
					tipsDialog = null;
				}

				@Override
				public void button1Click() {
					tipsDialog.dismiss();
					tipsDialog = null;
					if ((!TextUtils.isEmpty(_content) && _content.compareTo(LIVE_KE_SHI_JIE_SHU) == 0) || (!TextUtils.isEmpty(_content) && _content.compareTo(TOO_MANY_CLASSES) == 0)) {
						back(false);
					}
				}
			}, false);
			tipsDialog.show();
		}
	}

	public MyRunLastHandler courseHourOverHandler = new MyRunLastHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Fires once, when the hour's length has passed since joining, and shows the
			// course-over message, whose closing leads back.
			courseHourOverHandler.cancel();
			showTipsDialog(LIVE_KE_SHI_JIE_SHU, "确定", null);
			return false;
		}
	});

	private MyRunLastHandler hideTalkTipsDialogWaitHandler = new MyRunLastHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Closes the turn dialog after hideTalkTipsDialogWaitTime; setTalkStatus cancels and
			// reposts this message.
			if (talkTipsDialog != null && talkTipsDialog.isShowing()) {
				talkTipsDialog.dismiss();
			}
			talkTipsDialog = null;
			return false;
		}
	});

	public void back(boolean confirm) {
		// With confirm, the quit question is asked first. Without it, a joined course hour is left
		// through InteractionCenterPlayer and navigation waits for leaveCourseHourHandler.
		// Otherwise navigation happens at once: back to the previous page if there is one, else
		// the course hour detail page opens in its small-window mode.
		Log.info("back");
		if (confirm) {
			showTipsDialog(CONFIRM_QUIT_INTERACTIVE, "取 消", "退 出");
		} else {
			if (courseHour != null && (courseHour.isInteractive || courseHour.isJoinConf)) {
				InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
				InteractionCenterPlayer.getInstance().leaveCourseHour(leaveCourseHourHandler);
			} else {
				if (manager != null) {
					if (manager.getPrevPageLink() != null) {
						manager.back();
					} else {
						SingleActivityPage siac = manager.getCurrentPageLink();
						siac.setIsBack(false);
						CommonLibInteractiveWatch.openCourseHourDetailPage(unionGlobalData, "player_window_size_small", courseHour, null, null, null, false);
					}
				}

			}
		}
	}

	private Handler leaveCourseHourHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Runs when leaving finishes; it hides the loading layout and navigates exactly as
			// back(false) does for a course hour that was not joined.
			Log.info("leaveCourseHourHandler");
			InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
			if (manager != null) {
				if (manager.getPrevPageLink() != null) {
					manager.back();
				} else {
					SingleActivityPage siac = manager.getCurrentPageLink();
					siac.setIsBack(false);
					CommonLibInteractiveWatch.openCourseHourDetailPage(unionGlobalData, "player_window_size_small", courseHour, null, null, null, false);
				}
			}
			return false;
		}
	});

	private MyRunLastHandler checkIfHasVoice = new MyRunLastHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Polls once a second. The own-audio icon shows the voice indicator while TIFPlayer
			// detects voice and audio is being sent, and otherwise the plain on or off icon. Each
			// run reposts itself, so the loop continues until destroy cancels it.
			checkIfHasVoice.cancel();
			if (TIFPlayer.ifHasVoice() && ConfPlayer.getUploadAudioSwitch() == ConfPlayer.SWITCH_ON) {
				myAudioSwich_iv.setImageResource(R.drawable.liw_vcp_has_voice_tip);
			} else {
				if (ConfPlayer.getUploadAudioSwitch() == ConfPlayer.SWITCH_ON) {
					myAudioSwich_iv.setImageResource(R.drawable.liw_vcp_vs_open_audio);
				} else {
					myAudioSwich_iv.setImageResource(R.drawable.liw_vcp_vs_close_audio);
				}
			}
			checkIfHasVoice.sendEmptyMessageDelayed(0, 1 * 1000);
			return false;
		}
	});

	public void setPageParamAndStatus() {
		// Called before another page opens. It stores the teacher-video switch and own window size
		// in the current page's parameters, creating the object if absent. It then turns teacher
		// video off, detaches own video from ConfPlayer and hides own surface; backOpen reads the
		// stored values back.
		Log.info("setPageParamAndStatus");
		if (manager != null) {
			SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
			if (singleActivityPage != null) {
				JSONObject data = singleActivityPage.getPageParameter();
				if (data == null) {
					data = new JSONObject();
				}
				try {
					data.put(PARAM_DOWNLOAD_VIDEO_SWITCH, ConfPlayer.getDownloadVideoSwitch());
					data.put(PARAM_MY_SURFACE_VIEW_SIZE, mySurfacView_sv.getCurrentWindowSize());
					singleActivityPage.setPageParameter(data);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		setDownloadVideoButton(ConfPlayer.SWITCH_OFF);
		ConfPlayer.removeMyVideoView();
		mySurfacView_sv.changeWindowSize("change_window_size_none");
	}

	@Override
	public void backOpen() {
		// Restores what setPageParamAndStatus saved, falling back to the current switch and window
		// size when a key is missing. Own video is reattached to ConfPlayer before the surfaces
		// are resized, landscape is forced again, and isBackOpen asks the coming configuration
		// change to reapply the sizes.
		Log.info("backOpen");
		isBackOpen = true;
		int downloadVideoSwitch = ConfPlayer.getDownloadVideoSwitch();
		String currentWindowSize = mySurfacView_sv.getCurrentWindowSize();
		if (manager != null) {
			SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
			if (singleActivityPage != null) {
				JSONObject data = singleActivityPage.getPageParameter();
				if (data != null) {
					try {
						if (data.has(PARAM_DOWNLOAD_VIDEO_SWITCH) && !data.isNull(PARAM_DOWNLOAD_VIDEO_SWITCH)) {
							downloadVideoSwitch = data.getInt(PARAM_DOWNLOAD_VIDEO_SWITCH);
						}
						if (data.has(PARAM_MY_SURFACE_VIEW_SIZE) && !data.isNull(PARAM_MY_SURFACE_VIEW_SIZE)) {
							currentWindowSize = data.getString(PARAM_MY_SURFACE_VIEW_SIZE);
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		ConfPlayer.setMyVideoView(mySurfacView_sv);
		setDownloadVideoButton(downloadVideoSwitch);
		changeScreenOrientation();
		initUISytle();
		teacherSurfacView_sv.changeWindowSize(teacherSurfacView_sv.getCurrentWindowSize());
		mySurfacView_sv.changeWindowSize(currentWindowSize);
		showTabTitleOptionBars();
		super.backOpen();
	}

	@Override
	public void onResume() {
		// ConfPlayer's page switch follows the page's visibility unless disableAPP is in force.
		Log.info("onResume disableAPP=" + disableAPP);
		if (!disableAPP) {
			ConfPlayer.setPageSwitch(ConfPlayer.SWITCH_ON);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.info("onPause disableAPP=" + disableAPP);
		// The loading layout is hidden on every pause, whatever disableAPP says.
		InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
		if (!disableAPP) {
			ConfPlayer.setPageSwitch(ConfPlayer.SWITCH_OFF);
		}
		super.onPause();
	}

	public void disableAPP() {
		// Turns the page switch off, stops onResume and onPause from changing it, and requests
		// portrait.
		disableAPP = true;
		ConfPlayer.setPageSwitch(ConfPlayer.SWITCH_OFF);

		Activity activity = this.getActivity();
		if (null != activity) {
			activity.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
			int orientation = activity.getRequestedOrientation();
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	public void enableAPP() {
		// Turns the page switch on only when checkIsFrontActivity reports the activity in front,
		// requests landscape again, and lets onResume and onPause manage the switch.
		if (CommonLibInteractiveWatch.checkIsFrontActivity(InitLibInteractiveWatch.mActivity)) {
			ConfPlayer.setPageSwitch(ConfPlayer.SWITCH_ON);
		}

		Activity activity = this.getActivity();
		if (null != activity) {
			activity.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
			int orientation = activity.getRequestedOrientation();
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		disableAPP = false;
	}

	private void destroy() {
		// For the four category flags, reports viewing time as the time since the first join minus
		// finished speaking turns, in whole seconds and only from 60 seconds up. For example, 600
		// seconds on the page with 200 seconds of speaking reports 400. An ongoing turn is closed
		// by joinLiveroomTime only after this, so it is not yet subtracted.
		if ((isLianXiKe || isLianXiKeVIP || isLianXiKeSignup || isLianXiKeXiaoBan)
				&& startInteractiveTime > 0 && courseHour != null && liveCourse != null) {
			long currentTime = TimeUtil.currentTimeMillis();
			long duration = (currentTime - startInteractiveTime - talkTimeLength) / 1000;
			Log.info("viewLiveroomTime duration=" + duration);
			if (duration >= 60) {
				String hxCourseID = null;
				if (liveCourse.relatedLiveCourseList != null && liveCourse.relatedLiveCourseList.length > 0
						&& liveCourse.relatedLiveCourseList[0] != null) {
					hxCourseID = liveCourse.relatedLiveCourseList[0].courseid;
				}
				Log.info("viewLiveroomTime liveCourse.courseid=" + liveCourse.courseid + "; hxCourseID=" + hxCourseID
						+ "; courseHour.courseHourID=" + courseHour.courseHourID + "; duration=" + duration);
				if (userPoints != null) {
					userPoints.viewLiveroomTime(liveCourse.courseid, hxCourseID, courseHour.courseHourID, (int) duration);
				}
			}
			startInteractiveTime = 0;
		}
		// Then stops polling, timers and the quick-test chain, unregisters the headset listener,
		// leaves a joined course hour without waiting for a reply, closes the dialogs and releases
		// both surfaces.
		checkIfHasVoice.cancel();
		if (courseHour != null && courseHour.isTalking) {
			joinLiveroomTime();
		}
		isStopRunDriftViewRunnable = true;
		if (runDriftViewHandler != null && runDriftViewRunnable != null) {
			runDriftViewHandler.removeCallbacks(runDriftViewRunnable);
		}
		driftView.clear();
		ConfPlayer.setOnConfPlayerListener(null);
		if (courseHour != null && (courseHour.isInteractive || courseHour.isJoinConf)) {
			InteractionCenterPlayer.getInstance().leaveCourseHour(null);
		}
		courseHourOverHandler.cancel();
		hideTabTitleOptionBarsWaitHandler.cancel();
		if (tipsDialog != null && tipsDialog.isShowing()) {
			tipsDialog.hide();
		}
		if (talkTipsDialog != null && talkTipsDialog.isShowing()) {
			talkTipsDialog.dismiss();
		}
		talkTipsDialog = null;
		ConfPlayer.removeMyVideoView();
		ConfPlayer.removeTeacherVideoView();
		teacherSurfacView_sv.destroy();
		mySurfacView_sv.destroy();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// All cleanup runs in destroy before the base class tears down.
		destroy();
		super.onDestroy();
	}

}
