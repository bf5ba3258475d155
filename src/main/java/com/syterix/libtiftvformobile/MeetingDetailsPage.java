/*
 * Landscape meeting screen that shows the teacher's video, the local camera preview and controls
 * whose state lives in the static ConfPlayer switches. onCreateView reads the back-page parameter
 * and forces landscape. It calls findViews to look up views, wire listeners and inflate the two
 * popup menus, then sets each icon or label from the current ConfPlayer values. The teacher video
 * layout surface_layout_1 moves between the default container (setTexieLayoutParams) and the
 * full-screen container (showFullScreen) on long press. In moderator mode a ScreenList update is
 * delivered to updateScreenListHandler, which builds the multiscreen buttons; picking one calls
 * ConfPlayer.setTeacherPeerId. onResume attaches the video views to ConfPlayer and onDestroy
 * detaches them, cancels the countdown timer and dismisses the popups.
 */
package com.syterix.libtiftvformobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.confplayer.ConfPlayer;
import com.syterix.confplayer.MySurface;
import com.syterix.libtiftvformobile.data.CourseHour;
import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.libtiftvformobile.data.aqua.AquaData;
import com.syterix.libtiftvformobile.data.aqua.Screen;
import com.syterix.libtiftvformobile.data.aqua.ScreenList;
import com.syterix.libtiftvformobile.view.MeetingRelativeLayout;
import com.syterix.libtiftvformobile.view.MultiscreenSwitchButtonView;
import com.syterix.libtiftvformobile.view.TopMenuView;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.timer.MyTimer;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint({"HandlerLeak","ValidFragment","InflateParams","ClickableViewAccessibility"})
public class MeetingDetailsPage extends MyFragment{
	// Key looked up in the current page's JSON parameters in onCreateView; its string value
	// decides where back() navigates.
	public static final String PARAM_BACK_PAGE_NAME = "param_back_page_name";
	private static Logger Log =  Logger.getLogger(MeetingDetailsPage.class);
	private Activity mActivity = null;
	private boolean isBinglieStyle = false;
	private boolean isShowSurface = true;//是否开启老师视频
	private boolean isCanMySurface = true;//老师是否允许本地显示视频
	private boolean isCanMyMic = true;//老师是否允许发言
	private int myActionState = 0;
	private Context mContext = null;
	
	private LinearLayout surface_container_layout_1;
	// Created in code rather than inflated, so one instance is moved between
	// surface_container_layout_1 and meetingdetails_screenall_ll; it must be removed from one
	// parent before it is added to the other.
	private MeetingRelativeLayout surface_layout_1;
	private ArrayList<View> othersSurfaceViews = new ArrayList<View>();//其他人视频view的集合
	
	private LinearLayout meetingdetails_screenall_ll = null;
	private LinearLayout meetingdetails_meeting_info_ll;
	private TextView meetingdetails_meeting_info_name_tv;
	private TextView meetingdetails_meeting_info_compere_tv;
	private TextView meetingdetails_lasttime_tv;
	
	private LinearLayout meetingdetails_control_ll;
	private TextView meetingdetails_control_style_tv;
	private TextView meetingdetails_control_showsurface_tv;//老师开启、关闭与/或开启视频为演讲模式/自由发言模式
	
	// Layouts addressed by index in changeLayout and showFullScreen; findViews rebuilds it holding
	// only surface_layout_1 at index 0.
	private ArrayList<RelativeLayout> relativeList = new ArrayList<RelativeLayout>();
	
	private ImageView meetingdetails_control_volume_flag_iv;
	private ImageView meetingdetails_control_volume_down_iv;
	private TextView meetingdetails_control_volume_info_tv;
	private ImageView meetingdetails_control_volume_up_iv;
	
	private RelativeLayout meetingdetails_mysurface_rl;
	private ImageView meetingdetails_mysurface_nosurface_iv;//学生禁止打开视频状态的图标
	private ImageView meetingdetails_mysurface_switchFrontAndRearCamera_iv;//切换前后摄像头
	private ImageView meetingdetails_mysurface_default_iv;//本地视频默认背景
	private TextView meetingdetails_mysurface_log_tv;//本地视频日志
	private TextView meetingdetails_mycarame_tv;
	private ImageView meetingdetails_mymic_iv;
	private ImageView meetingdetails_myaction_iv;
	private ImageView meetingdetails_voiceaction_iv;
	
	private LinearLayout meetingdetails_mycarame_ll;
	private LinearLayout meetingdetails_mymic_ll;
	
	// True while showFullScreen is in effect; changeLayout flips it together with the window
	// fullscreen flag.
	private boolean fullScreen = false;
	
	private AudioManager mAudioManager;
	// Voice-call stream level kept locally: read once in onCreateView, then changed only by
	// setVolumeSize, never read back from AudioManager.
	private int currentVolume;
	// Divisor for the percentage shown in meetingdetails_control_volume_info_tv.
	private int maxVolume;
	private boolean isSilentVolume = false;
	
	// Built lazily on first show and reused; its content view profileIdSwitchView is inflated in
	// findViews.
	private PopupWindow mPopupWindow = null;//视频状态切换view对象
	private View profileIdSwitchView = null;
	private TextView gaoQingProfileIdTextView = null;
	private TextView biaoQingProfileIdTextView = null;
	private TextView liuChangProfileIdTextView = null;
	private TextView guanBiOrDaKaiTextView = null;
	
	// Unlike mPopupWindow, this one is created anew on each showTeacherModeSwitchView call,
	// because its height depends on whether teacher video is received.
	private PopupWindow mPopupWindow2 = null;//老师模式切换view对象
	private View teacherModeSwitchView = null;
	private TextView moderatorModeTextView = null;
	private TextView freeTalkModeTextView = null;
	private TextView guanBiTextView2 = null;
	private View guanBiLineView2 = null;
	
	private CourseHour courseHour = null;
	// Keyed by course hour ID in initMeetingInfo; cancelled and cleared in onDestroy.
	private MyTimer timedownTimer;
	private int[] timedownRes = new int[]{R.drawable.ling, R.drawable.yi,
			R.drawable.er, R.drawable.san, R.drawable.si, R.drawable.wu,
			R.drawable.liu, R.drawable.qi, R.drawable.ba, R.drawable.jiu};
	
	private TopMenuView mTopMenuView = null;
	// True while video speaking is off; the voice button only opens the talkies page in that
	// state, and the action button flips it.
	private boolean canOpenTalkies = true;//当前是否可以关闭视频发言开启语音发言
	
	// Button order matters: setMultiscreenSwitchButtons shows only index 0, the current selection,
	// and the rest act as a collapsible drop-down.
	private ArrayList<MultiscreenSwitchButtonView> mSwitchButtonList = new ArrayList<MultiscreenSwitchButtonView>();//多屏切换多选框view的集合
	private ScreenList mScreenList = null;//课时多屏对象
	private HorizontalScrollView multiscreenSwitchButtons_hsv = null;//所有多屏切换多选框view所在HorizontalScrollView
	private LinearLayout multiscreenSwitchButtons_ll = null;//所有多屏切换多选框view所在容器
	// Receives the result of ScreenList.update. A toast is shown when msg is null or msg.what is
	// neither 0 nor 2, so 2 fails quietly; in every case the list is still built from msg.obj and
	// the course hour.
	private Handler updateScreenListHandler = new android.os.Handler(new android.os.Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null || (msg != null && msg.what != 0)) {//what为0或2以外时提示加载失败
				if (msg == null || (msg != null && msg.what != 2)) {
					if (mContext != null) {
						MyToast.show(mContext.getResources().getString(R.string.load_data_shi_bai), Toast.LENGTH_SHORT);
					}
				}
			}
			
			if (mContext != null){
				// Cleared only when mContext is set, that is between onCreateView and onDestroy;
				// onDestroy clears the list on its own.
				mSwitchButtonList.clear();
				boolean isFoud = false;//课时属性（courseHour.currentScreenObjectID）是否在当前的课时多屏集合中发现
				if (msg != null && msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<Screen> screens = (ArrayList<Screen>)msg.obj;
					if (screens != null && screens.size() > 0) {
						// Screens without an objectID are skipped. The screen matching
						// courseHour.currentScreenObjectID goes to the front. Example: screens A,
						// B, C with current ID B give [B, A, C]; if several match, the last one
						// ends up first.
						for (int i = 0; i < screens.size(); i++) {
							Screen screen = screens.get(i);
							if (screen != null && screen.objectID != null && screen.objectID.length() > 0) {
								MultiscreenSwitchButtonView screenButton = new MultiscreenSwitchButtonView(mContext, screen, courseHour);
								if (courseHour != null && courseHour.currentScreenObjectID != null && courseHour.currentScreenObjectID.length() > 0 &&
										courseHour.currentScreenObjectID.compareTo(screen.objectID) == 0) {//判断当前课时属性是否在课时多屏集合中
									isFoud = true;
									mSwitchButtonList.add(0, screenButton); 
								} else {
									mSwitchButtonList.add(screenButton);
								}
							}
						}
					}
				}
				
				// A button with no Screen stands for the course hour's own teacher stream. It
				// leads when no screen matched, e.g. [H, A, B, C], and is appended otherwise, e.g.
				// [B, A, C, H].
				if (courseHour != null) {
					MultiscreenSwitchButtonView courseHourButton = new MultiscreenSwitchButtonView(mContext, null, courseHour);
					if (!isFoud) {//课时属性不在课时多屏集合中
						mSwitchButtonList.add(0, courseHourButton);
					} else {
						mSwitchButtonList.add(courseHourButton);
					}
				}
			}
			// Runs even when mContext is null, so the container is emptied or refilled from
			// whatever the list holds; the scroll view is shown only for a non-empty list.
			setMultiscreenSwitchButtons();
			if (multiscreenSwitchButtons_hsv != null && mSwitchButtonList.size() > 0) {
				multiscreenSwitchButtons_hsv.setVisibility(View.VISIBLE);
			}
			
			// Pairs with showRotatingLoadingLayout in getScreenListData, so the spinner is hidden
			// on both success and failure.
			if (InitLibraryTif.mainInterface != null) {
				InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
			}
			return false;
		}
	});
	
	// Creates the ScreenList once AquaData.mUserAqua exists and reuses it afterwards. If there is
	// still no user object, nothing is requested, no spinner is shown and updateScreenListHandler
	// is never called.
	private void getScreenListData() {
		if (mScreenList == null && AquaData.mUserAqua != null) {
			mScreenList = new ScreenList(AquaData.mUserAqua);
		}
		if (mScreenList != null) {
			if (InitLibraryTif.mainInterface != null) {
				InitLibraryTif.mainInterface.showRotatingLoadingLayout();
			}
			mScreenList.update(updateScreenListHandler);
		}
	}
	
	// Rebuilds the button row from mSwitchButtonList. Each button gets its list position in index,
	// the value later passed back to multiscreenSwitchButtonViewClick. Only the first button is
	// left visible, which collapses the drop-down.
	private void setMultiscreenSwitchButtons() {
		if (multiscreenSwitchButtons_ll != null) {
			multiscreenSwitchButtons_ll.removeAllViewsInLayout();
		}
		if (mSwitchButtonList.size() > 0) {
			for (int i = 0; i < mSwitchButtonList.size(); i++) {
				if (multiscreenSwitchButtons_ll != null) {
					MultiscreenSwitchButtonView button = mSwitchButtonList.get(i);
					button.index = i;
					if (i > 0) {
						button.setVisibility(View.GONE);
					} else {
						button.setVisibility(View.VISIBLE);
					}
					multiscreenSwitchButtons_ll.addView(button);
				}
			}
		}
	}
	
	// Handles a button click with its stored index; lists of fewer than two buttons are ignored.
	// Index 0 expands or collapses the others, judged by whether button 1 is hidden. Any other
	// index selects that stream. Example: [H, A, B] and a click on 2 sets the teacher peer to
	// courseHourID + "_" + B.objectName, reorders to [B, H, A] and collapses.
	public void multiscreenSwitchButtonViewClick(int _index) {
		if (_index >= 0 && mSwitchButtonList.size() > 1 && _index < mSwitchButtonList.size()) {
			if (_index == 0) {
				MultiscreenSwitchButtonView secondView = mSwitchButtonList.get(1);
				if (secondView.getVisibility() == View.GONE) {
					for (int i = 0; i < mSwitchButtonList.size(); i++) {
						if (i > 0) {
							MultiscreenSwitchButtonView button =mSwitchButtonList.get(i);
							button.setVisibility(View.VISIBLE);
						}
					}
				} else {
					for (int i = 0; i < mSwitchButtonList.size(); i++) {
						if (i > 0) {
							MultiscreenSwitchButtonView button =mSwitchButtonList.get(i);
							button.setVisibility(View.GONE);
						}
					}
				}
			} else {
				MultiscreenSwitchButtonView clickView = mSwitchButtonList.get(_index);
				if (clickView.mScreen != null && clickView.mScreen.objectName != null) {
					Log.info("ConfPlayer.setTeacherPeerId peerName = " + clickView.mScreen.objectName);
					// Storing the chosen screen ID makes the next updateScreenListHandler run put
					// this screen first again; it is stored even when the setTeacherPeerId call
					// below is skipped.
					courseHour.currentScreenObjectID = clickView.mScreen.objectID;
					if (clickView.mCourseHour != null && clickView.mCourseHour.courseHourID != null) {
						ConfPlayer.setTeacherPeerId(0,clickView.mCourseHour.courseHourID + "_" + clickView.mScreen.objectName, null);
					}
				} else {
					if (clickView.mCourseHour != null && clickView.mCourseHour.teacherID != null) {
						Log.info("ConfPlayer.setTeacherPeerId peerName = " + clickView.mCourseHour.teacherID);
						// A null ID marks the course hour's own teacher stream as current, so the
						// next rebuild puts the course-hour button first.
						courseHour.currentScreenObjectID = null;
						ConfPlayer.setTeacherPeerId(0,clickView.mCourseHour.teacherID, null);
					}
				}
				// Moving the clicked button to index 0 before rebuilding is what makes it the
				// visible selection and renumbers every index.
				mSwitchButtonList.remove(_index);
				mSwitchButtonList.add(0, clickView);
				setMultiscreenSwitchButtons();
				// Resets the teacher video to the default layout after a stream switch.
				setTexieLayoutParams();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.info("onCreateView");
		// The page manager is also stored for back(), which calls manager.back() when there is no
		// current course hour.
		manager = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName());
		if (manager != null) {
			SingleActivityPage currMyPage = manager.getCurrentPageLink();
			if (currMyPage != null) {
				JSONObject currJsonParam = currMyPage.getPageParameter();
				if (currJsonParam != null) {
					try {
						if (currJsonParam.has(PARAM_BACK_PAGE_NAME) && 
								!currJsonParam.isNull(PARAM_BACK_PAGE_NAME)) {
							paramBackPageName = currJsonParam.getString(PARAM_BACK_PAGE_NAME);
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		
		// Uses the container's context, so this fragment expects a non-null container; mContext
		// stays set until onDestroy.
		this.mContext = container.getContext();
		mActivity = getActivity();
		if(mActivity != null){
			int orientation = mActivity.getRequestedOrientation();
			// The meeting layout is landscape only; the orientation is requested only if not
			// already landscape.
			if(orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		// Both values must be read before findViews, which writes the initial percentage from
		// them.
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		
		View mView = inflater.inflate(R.layout.meetingdetails, container,false);
		
		// findViews must run before anything below, since every widget field and the multiscreen
		// scroll view are looked up there.
		findViews(mView);

		courseHour = GlobalData.currentCourseHour;
		
		// Places surface_layout_1 into its default container; before this call it has no parent.
		setTexieLayoutParams();
		
		if (ConfPlayer.getDownloadAudioSwitch() == ConfPlayer.SWITCH_ON) {//是否接收声音 1是；0否。
			meetingdetails_control_volume_flag_iv.setImageResource(R.drawable.meetingdetails_volume);
		} else {
			meetingdetails_control_volume_flag_iv.setImageResource(R.drawable.meetingdetails_volume_off);
		}
		
		// Background and text are cleared first so that exactly one of them, an icon or a mode
		// label, shows after the branches below.
		meetingdetails_control_showsurface_tv.setBackgroundResource(0);
		meetingdetails_control_showsurface_tv.setText(null);
		if (ConfPlayer.getDownloadVideoSwitch() == ConfPlayer.SWITCH_ON) {//是否接收老师端视频 1是；0否。
			// The multiscreen row starts hidden; in moderator mode updateScreenListHandler reveals
			// it once the screen list arrives.
			if (multiscreenSwitchButtons_hsv != null) {
				multiscreenSwitchButtons_hsv.setVisibility(View.GONE);
			}
			// Moderator mode also starts the screen list request that fills the multiscreen
			// buttons; free talk shows only its label; other mode values show the plain "on" icon.
			if (ConfPlayer.getTeacherVideoMode() == ConfPlayer.MODE_MODERATOR) {//0主持人模式；1自由发言模式
				meetingdetails_control_showsurface_tv.setText(getResources().getString(R.string.moderator_mode));
				getScreenListData();
			} else if (ConfPlayer.getTeacherVideoMode() == ConfPlayer.MODE_FREE_TALK) {
				meetingdetails_control_showsurface_tv.setText(getResources().getString(R.string.free_talk_mode));
			} else {
				meetingdetails_control_showsurface_tv.setBackgroundResource(R.drawable.meetingdetails_surface_on);
			}
		}else if (ConfPlayer.getDownloadVideoSwitch() == ConfPlayer.SWITCH_OFF) {
			meetingdetails_control_showsurface_tv.setBackgroundResource(R.drawable.meetingdetails_surface_close);
		}
		
		// Same pattern as the teacher label: the mode name appears as text for HD, standard and
		// fluent profiles, and the default profile shows the icon instead.
		meetingdetails_mycarame_tv.setBackgroundResource(0);
		meetingdetails_mycarame_tv.setText(null);
		if (ConfPlayer.getShowMyVideoSwitch() == ConfPlayer.SWITCH_ON) {//本地摄像头状态：是否开启摄像头，1是；0否。
			if (ConfPlayer.getUploadProfileIdMode() == ConfPlayer.UPLOAD_PROFILE_MODE_HD) {//本地摄像头视频模式：3是高清；2是标清；1是流畅
				meetingdetails_mycarame_tv.setText(getResources().getString(R.string.gao_qing));
			} else if (ConfPlayer.getUploadProfileIdMode() == ConfPlayer.UPLOAD_PROFILE_MODE_STANDARD) {
				meetingdetails_mycarame_tv.setText(getResources().getString(R.string.biao_qing));
			} else if (ConfPlayer.getUploadProfileIdMode() == ConfPlayer.UPLOAD_PROFILE_MODE_FLUENT) {
				meetingdetails_mycarame_tv.setText(getResources().getString(R.string.liu_chang));
			} else if (ConfPlayer.getUploadProfileIdMode() == ConfPlayer.UPLOAD_PROFILE_MODE_DEFAULT) {
				meetingdetails_mycarame_tv.setBackgroundResource(R.drawable.meetingdetails_mycamera_on);
			}
		}else if (ConfPlayer.getShowMyVideoSwitch() == ConfPlayer.SWITCH_OFF) {
			meetingdetails_mycarame_tv.setBackgroundResource(R.drawable.meetingdetails_mycamera_close);
		}
		
		if (ConfPlayer.getUploadAudioSwitch() == ConfPlayer.SWITCH_ON) {//我的声音状态：是否向老师发送声音 1是；0否。
			meetingdetails_mymic_iv.setImageResource(R.drawable.meetingdetails_mymic_on);
		}else if (ConfPlayer.getUploadAudioSwitch() == ConfPlayer.SWITCH_OFF) {
			meetingdetails_mymic_iv.setImageResource(R.drawable.meetingdetails_mymic_close);
		}
		
		// initMeetingInfo dereferences courseHour, so it runs only once a current course hour
		// exists.
		if(courseHour != null){
			initMeetingInfo();
		}
		
		if(mTopMenuView != null){
			mTopMenuView.setVisibility(View.VISIBLE);
		}
		
		return mView;
	}
	
	// Looks up views and wires every listener. mTopMenuView is kept across calls, while the popup
	// content views are inflated again on each call. The static TopMenuView calls set up the
	// shared top menu for this page.
	private void findViews(View view){
		if(mTopMenuView == null){
			mTopMenuView = (TopMenuView) view.findViewById(R.id.topMenuView);
		}
		TopMenuView.setTopMenuOneOrTwoMenuDisplay(2);
		TopMenuView.setTopMenuButtonStatus(3);
		TopMenuView.getCommentsList();
		
		meetingdetails_screenall_ll = (LinearLayout) view.findViewById(R.id.meetingdetails_screenall_ll);
		surface_container_layout_1 = (LinearLayout) view.findViewById(R.id.meetingdetails_surface_container_layout_1);
		// Created with index 0, matching its position in relativeList, which changeLayout uses on
		// long press.
		surface_layout_1 = new MeetingRelativeLayout(mContext, mActivity, 0);
		relativeList.clear();
		relativeList.add(surface_layout_1);
		
		meetingdetails_meeting_info_ll = (LinearLayout) view.findViewById(R.id.meetingdetails_meeting_info_ll);
		meetingdetails_meeting_info_name_tv = (TextView) view.findViewById(R.id.meetingdetails_meeting_info_name_tv);
		meetingdetails_meeting_info_compere_tv = (TextView) view.findViewById(R.id.meetingdetails_meeting_info_compere_tv);
		
		meetingdetails_control_ll = (LinearLayout) view.findViewById(R.id.meetingdetails_control_ll);
		meetingdetails_control_style_tv = (TextView) view.findViewById(R.id.meetingdetails_control_style_tv);
		meetingdetails_control_showsurface_tv = (TextView) view.findViewById(R.id.meetingdetails_control_showsurface_tv);
		meetingdetails_control_volume_flag_iv = (ImageView) view.findViewById(R.id.meetingdetails_control_volume_flag_iv);
		meetingdetails_control_volume_down_iv = (ImageView) view.findViewById(R.id.meetingdetails_control_volume_down_iv);
		meetingdetails_control_volume_up_iv = (ImageView) view.findViewById(R.id.meetingdetails_control_volume_up_iv);
		meetingdetails_control_volume_info_tv = (TextView) view.findViewById(R.id.meetingdetails_control_volume_info_tv);
		
		meetingdetails_mysurface_rl = (RelativeLayout) view.findViewById(R.id.meetingdetails_mysurface_rl);
		meetingdetails_mysurface_nosurface_iv = (ImageView) view.findViewById(R.id.meetingdetails_mysurface_nosurface_iv);
		meetingdetails_mysurface_switchFrontAndRearCamera_iv = (ImageView) view.findViewById(R.id.meetingdetails_mysurface_switchFrontAndRearCamera_iv);
		meetingdetails_mysurface_switchFrontAndRearCamera_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between facing values 1 and 0; any value other than 1 switches to 1.
				if(ConfPlayer.getCameraFacing() == 1){
					ConfPlayer.setCameraFacing(0);
				}else{
					ConfPlayer.setCameraFacing(1);
				}
			}
		});
		meetingdetails_mysurface_default_iv = (ImageView) view.findViewById(R.id.meetingdetails_mysurface_default_iv);
		meetingdetails_mysurface_log_tv = (TextView) view.findViewById(R.id.meetingdetails_mysurface_log_tv);
		// Marks these children of meetingdetails_mysurface_rl with MySurface tag constants as
		// background, log and ban-icon views, for the container later passed to
		// ConfPlayer.setMyVideoView.
		meetingdetails_mysurface_default_iv.setTag(MySurface.VIEW_CONTAINER_TAG_DEFAULT_BACKGROUND);
		meetingdetails_mysurface_log_tv.setTag(MySurface.VIEW_CONTAINER_TAG_LOG);
		meetingdetails_mysurface_nosurface_iv.setTag(MySurface.VIEW_CONTAINER_TAG_BAN_ICON);
		
		meetingdetails_mycarame_tv = (TextView) view.findViewById(R.id.meetingdetails_mycarame_tv);
		meetingdetails_mymic_iv = (ImageView) view.findViewById(R.id.meetingdetails_mymic_iv);
		meetingdetails_myaction_iv = (ImageView) view.findViewById(R.id.meetingdetails_myaction_iv);
		meetingdetails_voiceaction_iv = (ImageView) view.findViewById(R.id.meetingdetails_voiceaction_iv);
		
		meetingdetails_mycarame_ll = (LinearLayout) view.findViewById(R.id.meetingdetails_mycarame_ll);
		meetingdetails_mymic_ll = (LinearLayout) view.findViewById(R.id.meetingdetails_mymic_ll);
		
		// Integer percentage. Example: level 3 of max 5 shows "60", level 2 of max 7 shows "28"
		// because the division truncates.
		meetingdetails_control_volume_info_tv.setText(""+currentVolume*100/maxVolume);
		
		meetingdetails_control_showsurface_tv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the teacher mode menu only if it is not already showing, so repeated taps
				// do not stack popups.
				if(mPopupWindow2 == null || (mPopupWindow2 != null && !mPopupWindow2.isShowing())){//没有弹出框显示才可以执行
					showTeacherModeSwitchView();
				}
			}
		});
		meetingdetails_mycarame_ll.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPopupWindow == null || (mPopupWindow != null && !mPopupWindow.isShowing())){//没有弹出框显示才可以执行
					showProfileIdSwitchView();
				}
			}
		});
		meetingdetails_mymic_ll.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useMyMic();
			}
		});
		
		meetingdetails_control_volume_down_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVolumeSize(false);
			}
		});
		meetingdetails_control_volume_up_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVolumeSize(true);
				
			}
		});
		// Toggles video speaking. Turning it on sets the upload video switch and greys out the
		// voice button; turning it off restores both images and clears the upload switch.
		meetingdetails_myaction_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canOpenTalkies){
					canOpenTalkies = false;
					meetingdetails_myaction_iv.setImageResource(R.drawable.meeting_video_student_video_speak_connect);
					meetingdetails_voiceaction_iv.setImageResource(R.drawable.meeting_video_student_voice_speak_disabled);
					ConfPlayer.setUploadVideoSwitch(ConfPlayer.SWITCH_ON);
				}else{
					canOpenTalkies = true;
					meetingdetails_myaction_iv.setImageResource(R.drawable.meeting_video_student_video_speak_normal);
					meetingdetails_voiceaction_iv.setImageResource(R.drawable.meeting_video_student_voice_speak_normal);
					ConfPlayer.setUploadVideoSwitch(ConfPlayer.SWITCH_OFF);
				}
			}
		});
		meetingdetails_voiceaction_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Voice speaking is refused while video speaking is on; the toast tells the user
				// to cancel video speaking first.
				if(canOpenTalkies){
					TopMenuView.openTalkiesPage(MeetingDetailsPage.class.getName());
				}else{
					MyToast.show("正在视频发言中，若要语音发言，请先取消视频发言", Toast.LENGTH_LONG);
				}
			}
		});
		meetingdetails_control_volume_flag_iv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVolumeSilent();
			}
		});
		
		// A long press on the teacher video toggles full screen through changeLayout; returning
		// false leaves the event unconsumed.
		surface_layout_1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				changeLayout(0);
				return false;
			}
		});
		
		meetingdetails_lasttime_tv = (TextView) view.findViewById(R.id.meetingdetails_lasttime_tv);
		
		// Profile menu content. Each option disables itself while its handler runs, sets the mode
		// only if it differs, and updates the label only if ConfPlayer then reports the new mode.
		profileIdSwitchView = LayoutInflater.from(mContext).inflate(R.layout.profileid_switch_view, null);
		gaoQingProfileIdTextView = (TextView) profileIdSwitchView.findViewById(R.id.gaoQingProfileIdTextView);
		gaoQingProfileIdTextView.setClickable(true);
		gaoQingProfileIdTextView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gaoQingProfileIdTextView.setClickable(false);
				if (ConfPlayer.getUploadProfileIdMode() != ConfPlayer.UPLOAD_PROFILE_MODE_HD) {//本地摄像头视频模式：3是高清；2是标清；1是流畅
					ConfPlayer.setUploadProfileIdMode(ConfPlayer.UPLOAD_PROFILE_MODE_HD);
					if (ConfPlayer.getUploadProfileIdMode() == ConfPlayer.UPLOAD_PROFILE_MODE_HD) {
						meetingdetails_mycarame_tv.setText(getResources().getString(R.string.gao_qing));
						meetingdetails_mycarame_tv.setBackgroundResource(0);
					}
				}
				// mPopupWindow is set here because these options can only be reached through
				// showProfileIdSwitchView.
				mPopupWindow.dismiss();
				gaoQingProfileIdTextView.setClickable(true);
			}
		});
		biaoQingProfileIdTextView = (TextView) profileIdSwitchView.findViewById(R.id.biaoQingProfileIdTextView);
		biaoQingProfileIdTextView.setClickable(true);
		biaoQingProfileIdTextView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				biaoQingProfileIdTextView.setClickable(false);
				if (ConfPlayer.getUploadProfileIdMode() != ConfPlayer.UPLOAD_PROFILE_MODE_STANDARD) {//本地摄像头视频模式：3是高清；2是标清；1是流畅
					ConfPlayer.setUploadProfileIdMode(ConfPlayer.UPLOAD_PROFILE_MODE_STANDARD);
					if (ConfPlayer.getUploadProfileIdMode() == ConfPlayer.UPLOAD_PROFILE_MODE_STANDARD) {
						meetingdetails_mycarame_tv.setText(getResources().getString(R.string.biao_qing));
						meetingdetails_mycarame_tv.setBackgroundResource(0);
					}
				}
				mPopupWindow.dismiss();
				biaoQingProfileIdTextView.setClickable(true);
			}
		});
		liuChangProfileIdTextView = (TextView) profileIdSwitchView.findViewById(R.id.liuChangProfileIdTextView);
		liuChangProfileIdTextView.setClickable(true);
		liuChangProfileIdTextView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				liuChangProfileIdTextView.setClickable(false);
				if (ConfPlayer.getUploadProfileIdMode() != ConfPlayer.UPLOAD_PROFILE_MODE_FLUENT) {//本地摄像头视频模式：3是高清；2是标清；1是流畅
					ConfPlayer.setUploadProfileIdMode(ConfPlayer.UPLOAD_PROFILE_MODE_FLUENT);
					if (ConfPlayer.getUploadProfileIdMode() == ConfPlayer.UPLOAD_PROFILE_MODE_FLUENT) {
						meetingdetails_mycarame_tv.setText(getResources().getString(R.string.liu_chang));
						meetingdetails_mycarame_tv.setBackgroundResource(0);
					}
				}
				mPopupWindow.dismiss();
				liuChangProfileIdTextView.setClickable(true);
			}
		});
		guanBiOrDaKaiTextView = (TextView) profileIdSwitchView.findViewById(R.id.guanBiOrDaKaiTextView);
		guanBiOrDaKaiTextView.setClickable(true);
		guanBiOrDaKaiTextView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guanBiOrDaKaiTextView.setClickable(false);
				// The last menu entry toggles the local camera and is labelled close or open by
				// showProfileIdSwitchView.
				showMySurface();
				mPopupWindow.dismiss();
				guanBiOrDaKaiTextView.setClickable(true);
			}
		});
		
		// Teacher mode menu content: moderator, free talk, and a close entry that is hidden when
		// teacher video is already off.
		teacherModeSwitchView = LayoutInflater.from(mContext).inflate(R.layout.teacher_mode_switch_view, null);
		moderatorModeTextView = (TextView) teacherModeSwitchView.findViewById(R.id.moderatorModeTextView);
		moderatorModeTextView.setClickable(true);
		moderatorModeTextView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moderatorModeTextView.setClickable(false);
				// The current label text is compared with the mode name; if moderator is already
				// shown, nothing changes and the popup stays open.
				String currentModeText = meetingdetails_control_showsurface_tv.getText().toString();
				String modeName = getResources().getString(R.string.moderator_mode);
				if (modeName.compareTo(currentModeText) != 0) {
					if (ConfPlayer.getTeacherVideoMode() != ConfPlayer.MODE_MODERATOR) {//0主持人模式；1自由发言模式
						ConfPlayer.setTeacherMode(ConfPlayer.MODE_MODERATOR);
					}
					meetingdetails_control_showsurface_tv.setBackgroundResource(0);
					meetingdetails_control_showsurface_tv.setText(null);
					meetingdetails_control_showsurface_tv.setText(getResources().getString(R.string.moderator_mode));
					// Selecting moderator mode fetches the screen list again, so the multiscreen
					// buttons reappear, and turns the teacher video download back on if it was
					// off.
					getScreenListData();
					if (ConfPlayer.getDownloadVideoSwitch() == ConfPlayer.SWITCH_OFF) {
						ConfPlayer.setDownloadVideoSwitch(ConfPlayer.SWITCH_ON);
					}
					mPopupWindow2.dismiss();
				}
				moderatorModeTextView.setClickable(true);
			}
		});
		freeTalkModeTextView = (TextView) teacherModeSwitchView.findViewById(R.id.freeTalkModeTextView);
		freeTalkModeTextView.setClickable(true);
		freeTalkModeTextView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freeTalkModeTextView.setClickable(false);
				String currentModeText = meetingdetails_control_showsurface_tv.getText().toString();
				String modeName = getResources().getString(R.string.free_talk_mode);
				if (modeName.compareTo(currentModeText) != 0) {
					if (ConfPlayer.getTeacherVideoMode() != ConfPlayer.MODE_FREE_TALK) {//0主持人模式；1自由发言模式
						ConfPlayer.setTeacherMode(ConfPlayer.MODE_FREE_TALK);
					}
					meetingdetails_control_showsurface_tv.setBackgroundResource(0);
					meetingdetails_control_showsurface_tv.setText(null);
					meetingdetails_control_showsurface_tv.setText(getResources().getString(R.string.free_talk_mode));
					// Free talk has no multiscreen choice, so the button row is hidden.
					if (multiscreenSwitchButtons_hsv != null) {
						multiscreenSwitchButtons_hsv.setVisibility(View.GONE);
					}
					if (ConfPlayer.getDownloadVideoSwitch() == ConfPlayer.SWITCH_OFF) {
						ConfPlayer.setDownloadVideoSwitch(ConfPlayer.SWITCH_ON);
					}
					mPopupWindow2.dismiss();
				}
				freeTalkModeTextView.setClickable(true);
			}
		});
		guanBiLineView2 = teacherModeSwitchView.findViewById(R.id.guanBiLineView2);
		guanBiTextView2 = (TextView) teacherModeSwitchView.findViewById(R.id.guanBiTextView2);
		guanBiTextView2.setClickable(true);
		guanBiTextView2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guanBiTextView2.setClickable(false);
				// Closing stops the teacher video download, shows the closed icon and hides the
				// multiscreen row; reopening goes through one of the two mode entries.
				if (ConfPlayer.getDownloadVideoSwitch() == ConfPlayer.SWITCH_ON) {
					ConfPlayer.setDownloadVideoSwitch(ConfPlayer.SWITCH_OFF);
				}
				meetingdetails_control_showsurface_tv.setBackgroundResource(0);
				meetingdetails_control_showsurface_tv.setText(null);
				meetingdetails_control_showsurface_tv.setBackgroundResource(R.drawable.meetingdetails_surface_close);
				if (multiscreenSwitchButtons_hsv != null) {
					multiscreenSwitchButtons_hsv.setVisibility(View.GONE);
				}
				mPopupWindow2.dismiss();
				guanBiTextView2.setClickable(true);
			}
		});
		
		// Looked up at the end of findViews, still before onCreateView first uses the scroll view.
		multiscreenSwitchButtons_hsv = (HorizontalScrollView) view.findViewById(R.id.multiscreenSwitchButtons_hsv);
		multiscreenSwitchButtons_ll = (LinearLayout) view.findViewById(R.id.multiscreenSwitchButtons_ll);
	}
	
	private String paramBackPageName = null;
	// Handles back. A back-page parameter naming MeetingContentPage or CourseWarePage sends the
	// user there. Otherwise, with no current course hour the selection and comments are cleared
	// and the page manager goes back; with one, a quit-meeting confirmation is shown instead.
	public void back(){
		Log.info("back");
		boolean isBack = true;
		if (paramBackPageName != null && paramBackPageName.length() > 0) {
			if (paramBackPageName.compareTo(MeetingContentPage.class.getName()) == 0) {
				isBack = false;
				TopMenuView.openMeetingContentPage(GlobalData.currentCourseHour.courseHourID);
			} else if (paramBackPageName.compareTo(CourseWarePage.class.getName()) == 0) {
				isBack = false;
				TopMenuView.openKeJianPage();
			}
		}
		if (isBack) {
			if(GlobalData.currentCourseHour == null){
				InitLibraryTif.selectCourseHour = null;
				TopMenuView.clearCommentsList();
				manager.back();
			}else{
				CommonLibraryTif.showQuitMeetingPromptDialog(InitLibraryTif.mActivity.getResources().getString(R.string.you_sure_you_want_to_exit_the_conference));
			}
		}
	}
	private SingleActivityPageManager manager = null;
	
	private void initMeetingInfo(){
		// A single space stands in for a missing course or teacher name, so the prefix label is
		// still followed by something.
		String meetingName = " ";
		if(courseHour.courseName != null){
			meetingName = courseHour.courseName;
		}
		String compereName = " ";
		if(courseHour.teacherName != null){
			compereName = courseHour.teacherName;
		}
		meetingdetails_meeting_info_name_tv.setText(mContext.getResources().getString(R.string.meeting_name) + meetingName);
		meetingdetails_meeting_info_compere_tv.setText(mContext.getResources().getString(R.string.meeting_compere) + compereName);
		// The countdown runs only when an end time is set. The timer fires at once and then every
		// 30 seconds, and the display has minute resolution.
		if(courseHour.eTime > 0){
			if(timedownTimer == null){
				timedownTimer = new MyTimer(mContext, "updateTimkDownView_" + courseHour.courseHourID);
			}
			timedownTimer.schedule(new MyTimer.MyTimerRunable() {
				@Override
				public void run(Context context) {
					// Posts to the handler so updateTimkDownView runs on the thread that
					// constructed the fragment rather than on the timer's thread.
					updateTimkDownViewHandler.sendEmptyMessage(0);
				}
			}, 0, 30 * 1000);
		}
	}
	/**
	 * 设置音量的静音与开启
	 */
	private void setVolumeSilent(){
		// Toggles receiving conference audio and its icon; a switch value that is neither on nor
		// off leaves both unchanged.
		if (ConfPlayer.getDownloadAudioSwitch() == ConfPlayer.SWITCH_ON) {
			meetingdetails_control_volume_flag_iv.setImageResource(R.drawable.meetingdetails_volume_off);
			ConfPlayer.setDownloadAudioSwitch(ConfPlayer.SWITCH_OFF);
		}else if (ConfPlayer.getDownloadAudioSwitch() == ConfPlayer.SWITCH_OFF) {
			meetingdetails_control_volume_flag_iv.setImageResource(R.drawable.meetingdetails_volume);
			ConfPlayer.setDownloadAudioSwitch(ConfPlayer.SWITCH_ON);
		}
	}
	
	/**
	 * 改变屏幕布局及其大小
	 */
	private void changeLayout(int index){
		// Looks up meeting_layout_defaultbg_iv inside the chosen layout. While that image is
		// visible a long press can only leave full screen, never enter it. Otherwise each long
		// press toggles between full screen and the normal layout.
		RelativeLayout currentLayout = relativeList.get(index);
		ImageView imageView = (ImageView) currentLayout.findViewById(R.id.meeting_layout_defaultbg_iv);
		if(imageView.getVisibility() != View.VISIBLE){
			if(!fullScreen){
				fullScreen = true;
				setFullScreen();
				showFullScreen(index);
			}else{
				fullScreen = false;
				quitFullScreen();
				showMoreScreen();
			}
		}else{
			if(fullScreen){
				fullScreen = false;
				quitFullScreen();
				showMoreScreen();
			}
		}
	}
	
	/**
	 * 恢复多屏布局
	 */
	private void showMoreScreen(){
		surface_container_layout_1.setVisibility(View.VISIBLE);
		// Reattaches the local preview that showFullScreen detached, then rebuilds the default
		// layout.
		ConfPlayer.setMyVideoView(meetingdetails_mysurface_rl);
		setTexieLayoutParams();
	}
	/**
	 * 显示只有一个人的全屏布局
	 */
	private void showFullScreen(int index){
		if(mTopMenuView != null){
			mTopMenuView.setVisibility(View.GONE);
		}
		
		// The full-screen container is emptied and the default container cleared before the layout
		// is added, because a view may have only one parent and addView throws otherwise.
		meetingdetails_screenall_ll.setVisibility(View.VISIBLE);
		meetingdetails_screenall_ll.removeAllViews();
		surface_container_layout_1.removeAllViews();
		surface_container_layout_1.setVisibility(View.GONE);
		
		RelativeLayout currentLayout = relativeList.get(index);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		currentLayout.setLayoutParams(params);
		meetingdetails_screenall_ll.addView(currentLayout);

		// The local camera preview is detached while one video fills the screen.
		ConfPlayer.removeMyVideoView();
	}
	/**
	 * 设置喇叭的音量
	 */
	private void setVolumeSize(boolean isTurnUp) {
		// Steps the voice-call level by one and shows it as a percentage. Up at or above max shows
		// "100" and sets max without changing currentVolume. Down from 0 or 1 clamps to 0. Example
		// with max 7: 7 down becomes 6 and shows "85". Flag 0 asks AudioManager for no system
		// volume UI.
		if (isTurnUp) {
			if (currentVolume > maxVolume-1) {
				meetingdetails_control_volume_info_tv.setText(""+100);
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
			} else {
				currentVolume++;
				meetingdetails_control_volume_info_tv.setText(""+currentVolume * 100 / maxVolume);
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume, 0);
			}
		} else {
			if(currentVolume < 2){
				currentVolume = 0;
				meetingdetails_control_volume_info_tv.setText(""+currentVolume * 100 / maxVolume);
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume, 0);
			}else{
				currentVolume--;
				meetingdetails_control_volume_info_tv.setText(""+currentVolume * 100 / maxVolume);
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume, 0);
			}
		}
	}
	/**
	 * 切换本地摄像头的开启与关闭
	 */
	private void showMySurface(){
		// Toggles the local camera. Off detaches the preview and shows the closed icon; on shows
		// the label for the current upload profile, as onCreateView does, and reattaches the
		// preview.
		meetingdetails_mycarame_tv.setBackgroundResource(0);
		meetingdetails_mycarame_tv.setText(null);
		if (ConfPlayer.getShowMyVideoSwitch() == ConfPlayer.SWITCH_ON) {//本地摄像头状态：是否开启摄像头，1是；0否。
			ConfPlayer.setShowMyVideoSwitch(ConfPlayer.SWITCH_OFF);
			meetingdetails_mycarame_tv.setBackgroundResource(R.drawable.meetingdetails_mycamera_close);
			ConfPlayer.removeMyVideoView();
		}else if (ConfPlayer.getShowMyVideoSwitch() == ConfPlayer.SWITCH_OFF) {
			ConfPlayer.setShowMyVideoSwitch(ConfPlayer.SWITCH_ON);
			if (ConfPlayer.getUploadProfileIdMode() == ConfPlayer.UPLOAD_PROFILE_MODE_HD) {//本地摄像头视频模式：3是高清；2是标清；1是流畅
				meetingdetails_mycarame_tv.setText(getResources().getString(R.string.gao_qing));
			} else if (ConfPlayer.getUploadProfileIdMode() == ConfPlayer.UPLOAD_PROFILE_MODE_STANDARD) {
				meetingdetails_mycarame_tv.setText(getResources().getString(R.string.biao_qing));
			} else if (ConfPlayer.getUploadProfileIdMode() == ConfPlayer.UPLOAD_PROFILE_MODE_FLUENT) {
				meetingdetails_mycarame_tv.setText(getResources().getString(R.string.liu_chang));
			} else if (ConfPlayer.getUploadProfileIdMode() == ConfPlayer.UPLOAD_PROFILE_MODE_DEFAULT) {
				meetingdetails_mycarame_tv.setBackgroundResource(R.drawable.meetingdetails_mycamera_on);
			}
			ConfPlayer.setMyVideoView(meetingdetails_mysurface_rl);
		}
	}
	
	// Shows the profile menu centred horizontally just above the camera button. Example: menu
	// width 300 over an anchor at x 500 with width 100 gives x 400, and y is the anchor top minus
	// the menu height.
	private void showProfileIdSwitchView() {
		if (profileIdSwitchView != null && meetingdetails_mycarame_ll != null) {
			int width = getResources().getDimensionPixelSize(R.dimen.tiflibrary_profileid_switch_view_root_bg_width);
			int height = getResources().getDimensionPixelSize(R.dimen.tiflibrary_profileid_switch_view_root_bg_height);
			if (mPopupWindow == null) {
				mPopupWindow = new PopupWindow(profileIdSwitchView, width, height, true);//设置显示框的宽，高，以及该信息框的聚焦(默认返回键不退出程序)
			}
			// A transparent background together with setOutsideTouchable lets a touch outside
			// close the popup.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));//设置背景透明色
			mPopupWindow.setOutsideTouchable(true);
			
			int[] location = new int[2];
			meetingdetails_mycarame_ll.getLocationOnScreen(location);
			int anchorWidth = meetingdetails_mycarame_ll.getWidth();
			int xLocation = location[0];
			if (width > anchorWidth) {
				xLocation = xLocation - (width - anchorWidth)/2;
			} else if(width < anchorWidth) {
				xLocation = xLocation + (anchorWidth - width)/2;
			}
			mPopupWindow.showAtLocation(meetingdetails_mycarame_ll, Gravity.NO_GRAVITY, xLocation, location[1]
                    - height);//设置显示框的位置
			
			// The current profile is highlighted. With the camera off the three profile entries
			// are greyed and made unclickable, leaving only the open entry active.
			if (ConfPlayer.getShowMyVideoSwitch() == ConfPlayer.SWITCH_ON) {//本地摄像头状态：是否开启摄像头，1是；0否。
				gaoQingProfileIdTextView.setClickable(true);//设置可点击
				biaoQingProfileIdTextView.setClickable(true);
				liuChangProfileIdTextView.setClickable(true);
				guanBiOrDaKaiTextView.setText(R.string.guan_bi);
				if (ConfPlayer.getUploadProfileIdMode() == ConfPlayer.UPLOAD_PROFILE_MODE_HD) {//本地摄像头视频模式：3是高清；2是标清；1是流畅
					gaoQingProfileIdTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_select));
					biaoQingProfileIdTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_normal));
					liuChangProfileIdTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_normal));
				} else if (ConfPlayer.getUploadProfileIdMode() == ConfPlayer.UPLOAD_PROFILE_MODE_STANDARD) {
					gaoQingProfileIdTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_normal));
					biaoQingProfileIdTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_select));
					liuChangProfileIdTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_normal));
				} else if (ConfPlayer.getUploadProfileIdMode() == ConfPlayer.UPLOAD_PROFILE_MODE_FLUENT) {
					gaoQingProfileIdTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_normal));
					biaoQingProfileIdTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_normal));
					liuChangProfileIdTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_select));
				} else  {
					gaoQingProfileIdTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_normal));
					biaoQingProfileIdTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_normal));
					liuChangProfileIdTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_normal));
				}
			}else if (ConfPlayer.getShowMyVideoSwitch() == ConfPlayer.SWITCH_OFF) {
				gaoQingProfileIdTextView.setClickable(false);
				biaoQingProfileIdTextView.setClickable(false);
				liuChangProfileIdTextView.setClickable(false);
				guanBiOrDaKaiTextView.setText(R.string.da_kai);
				gaoQingProfileIdTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_disabled));//设置不可点击的时的颜色
				biaoQingProfileIdTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_disabled));
				liuChangProfileIdTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_disabled));
			}
		}
	}
	
	/**
	 * 切换我的麦克风的开启与关闭
	 */
	private void useMyMic(){
		// Toggles sending the microphone to the teacher and swaps the icon to match; other switch
		// values change nothing.
		if (ConfPlayer.getUploadAudioSwitch() == ConfPlayer.SWITCH_ON) {//我的声音状态：是否向老师发送声音 1是；0否。
			ConfPlayer.setUploadAudioSwitch(ConfPlayer.SWITCH_OFF);
			meetingdetails_mymic_iv.setImageResource(R.drawable.meetingdetails_mymic_close);
		}else if (ConfPlayer.getUploadAudioSwitch() == ConfPlayer.SWITCH_OFF) {
			ConfPlayer.setUploadAudioSwitch(ConfPlayer.SWITCH_ON);
			meetingdetails_mymic_iv.setImageResource(R.drawable.meetingdetails_mymic_on);
		}
	}
	
	private void showTeacherModeSwitchView() {
		if (teacherModeSwitchView != null && meetingdetails_control_showsurface_tv != null) {
			int width = getResources().getDimensionPixelSize(R.dimen.tiflibrary_teacher_mode_switch_view_root_bg_width);
			int height = getResources().getDimensionPixelSize(R.dimen.tiflibrary_teacher_mode_switch_view_root_bg_height);
			// With teacher video received, the close entry is shown and the active mode
			// highlighted. With it off, the menu uses the shorter height, hides the close entry
			// and highlights neither mode.
			if (ConfPlayer.getDownloadVideoSwitch() == ConfPlayer.SWITCH_ON) {//是否接收老师端视频 1是；0否。
				guanBiLineView2.setVisibility(View.VISIBLE);
				guanBiTextView2.setVisibility(View.VISIBLE);
				if (ConfPlayer.getTeacherVideoMode() == ConfPlayer.MODE_MODERATOR) {//0主持人模式；1自由发言模式
					moderatorModeTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_select));
					freeTalkModeTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_normal));
				} else if (ConfPlayer.getTeacherVideoMode() == ConfPlayer.MODE_FREE_TALK) {
					moderatorModeTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_normal));
					freeTalkModeTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_select));
				} else  {
					moderatorModeTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_normal));
					freeTalkModeTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_normal));
				}
			}else if (ConfPlayer.getDownloadVideoSwitch() == ConfPlayer.SWITCH_OFF) {
				height = getResources().getDimensionPixelSize(R.dimen.tiflibrary_teacher_mode_switch_view_root_bg_height2);
				guanBiLineView2.setVisibility(View.GONE);
				guanBiTextView2.setVisibility(View.GONE);
				moderatorModeTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_normal));
				freeTalkModeTextView.setTextColor(getResources().getColor(R.color.profileid_switch_text_normal));
			}
			// Rebuilt each time so the size chosen above takes effect; the anchor is the mode
			// label and the position is computed as in showProfileIdSwitchView.
			mPopupWindow2 = new PopupWindow(teacherModeSwitchView, width, height, true);//设置显示框的宽，高，以及该信息框的聚焦(默认返回键不退出程序)
			mPopupWindow2.setBackgroundDrawable(new ColorDrawable(0));//设置背景透明色
			mPopupWindow2.setOutsideTouchable(true);
			
			int[] location = new int[2];
			meetingdetails_control_showsurface_tv.getLocationOnScreen(location);
			int anchorWidth = meetingdetails_control_showsurface_tv.getWidth();
			int xLocation = location[0];
			if (width > anchorWidth) {
				xLocation = xLocation - (width - anchorWidth)/2;
			} else if(width < anchorWidth) {
				xLocation = xLocation + (anchorWidth - width)/2;
			}
			mPopupWindow2.showAtLocation(meetingdetails_control_showsurface_tv, Gravity.NO_GRAVITY, xLocation, location[1]
                    - height);//设置显示框的位置
			
		}
	}
	
	// Target of the countdown timer. onDestroy cancels the timer before setting this to null, so
	// queued timer runs do not reach a null handler.
	public Handler updateTimkDownViewHandler = new Handler(new android.os.Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			updateTimkDownView();
			return false;
		}
	});
	
	// Formats the minutes left until courseHour.eTime as two hour digits and two minute digits.
	// Example: 135 minutes gives "02 : 15". Zero or negative time gives "00 : 00". Each digit is
	// taken modulo 10, so 1000 minutes gives "16 : 40". Truncation drops a partial minute, so 59.9
	// minutes shows as 59.
	private void updateTimkDownView() {
		StringBuffer stringBuffer = new StringBuffer();
		long now = TimeUtil.currentTimeMillis();
		int lasttime = (int)((courseHour.eTime - now)/60000);
		if(lasttime > 599){
			stringBuffer.append(""+lasttime/600%10);
		}else{
			stringBuffer.append("0");
		}
		if(lasttime > 59){
			stringBuffer.append(""+lasttime/60%10);
		}else{
			stringBuffer.append("0");
		}
		stringBuffer.append(" : ");

		if(lasttime > 9){
			stringBuffer.append(""+lasttime%60/10);
		}else{
			stringBuffer.append("0");
		}
		if(lasttime > 0){
			stringBuffer.append(""+lasttime%10);
		}else{
			stringBuffer.append("0");
		}
		meetingdetails_lasttime_tv.setText(stringBuffer.toString());
	}
	
	/**
	 * 恢复默认布局
	 */
	private void setTexieLayoutParams() {
		// Default layout: top menu and meeting info visible, full-screen container emptied and
		// hidden, teacher layout refilled into surface_container_layout_1. Emptying both
		// containers first guarantees surface_layout_1 has no parent when it is added.
		if(mTopMenuView != null){
			mTopMenuView.setVisibility(View.VISIBLE);
		}
		
		meetingdetails_meeting_info_ll.setVisibility(View.VISIBLE);
		meetingdetails_screenall_ll.removeAllViews();
		meetingdetails_screenall_ll.setVisibility(View.GONE);
		surface_container_layout_1.removeAllViews();
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		surface_layout_1.setLayoutParams(params);
		surface_container_layout_1.addView(surface_layout_1);
	}

	@Override
	public void onDestroy(){
		// Clears the keep-screen-on flag that onResume set.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		mActivity = null;
		mContext = null;
		// The timer is cancelled before the handler it posts to is released.
		if(timedownTimer != null){
			timedownTimer.cancel();
			timedownTimer = null;
		}
		updateTimkDownViewHandler = null;
		if(mPopupWindow != null){
			mPopupWindow.dismiss();
		}
		mPopupWindow = null;
		if(mPopupWindow2 != null){
			mPopupWindow2.dismiss();
		}
		mPopupWindow2 = null;
		mSwitchButtonList.clear();
		
		// The page switch is turned off before the views are detached from ConfPlayer, the reverse
		// of the order in onResume.
		ConfPlayer.setPageSwitch(ConfPlayer.SWITCH_OFF);
		ConfPlayer.removeMyVideoView();
		ConfPlayer.removeTeacherVideoView();
	}
	
	@Override
	public void onResume() {
		// Keeps the screen awake during the meeting; onDestroy clears this flag.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onResume();
		
		CommonLibraryTif.verifyRoleCourseHour();
		
		// The video views are handed to ConfPlayer before the page switch is turned on.
		ConfPlayer.setTeacherVideoView(surface_layout_1);
		ConfPlayer.setMyVideoView(meetingdetails_mysurface_rl);
		ConfPlayer.setPageSwitch(ConfPlayer.SWITCH_ON);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void quitFullScreen(){
		if(mTopMenuView != null){
			mTopMenuView.setVisibility(View.VISIBLE);
		}
		
		// Clears only the fullscreen bit in the window attributes, keeping the other flags, and
		// also clears FLAG_LAYOUT_NO_LIMITS; it uses mActivity, which is set from onCreateView
		// until onDestroy.
		WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mActivity.getWindow().setAttributes(attrs);
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	
	private void setFullScreen(){
		// Sets only the fullscreen bit; quitFullScreen undoes it.
		mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
}
