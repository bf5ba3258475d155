/*
 * Push-to-talk page, hosted as a fragment inside TifActivity's page manager. On creation it reads
 * an optional back-page name from the current page's JSON parameters, forces portrait, raises the
 * voice-call volume to its maximum and wires the views. While the speak button is held, it
 * switches on audio upload and sends a start-talk notice at once and then every 5 seconds through
 * sendMsgToTVHandler. Release or cancel stops the repeats and sends finish-talk. onResume records
 * which ConfPlayer switches it flips and onDestroy restores exactly those, so the two lifecycle
 * methods must stay paired.
 */
package com.syterix.libtiftvformobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.confplayer.ConfPlayer;
import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.libtiftvformobile.tifplayer.RaiseHandMessage;
import com.syterix.libtiftvformobile.view.TopMenuView;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

/**
 * 对讲机的分页面类
 */
@SuppressLint("ClickableViewAccessibility")
public class TalkiesPage extends MyFragment {
	private static Logger Log = Logger.getLogger(TalkiesPage.class);
	//这个是在app中的activity，context,view相关变量
	private Activity mActivity = null;
	private Context mContext = null;
	//当前页面所在的root
	private LinearLayout talkiesPageRoot_ll = null;
	//屏幕中间的提示语句
	private TextView talkiesTip_tv = null;
	//当按下按钮后出现的图片
	private ImageView talkiesOnKeyDown_iv = null;
	//按住说话的按钮
	private ImageView talkiesSpeakButton_iv = null;
	//标题栏的根目录
	private RelativeLayout talkiesTitleBarRoot_rl = null;
	//分页面的管理器
	private SingleActivityPageManager manager = null;
	//从什么页面跳过来的？
	public final static String PARAM_BACK_PAGE_NAME = "param_back_page_name";
	/**
	 * Class name of the page to return to, taken from PARAM_BACK_PAGE_NAME; it stays null when the
	 * key is missing or holds JSON null, and back() then uses its default path.
	 */
	private String paramBackPageName = null;
	
	/*发送点名消息给导播端，每5秒重复一次，直到取消*/
	private MyRunLastHandler sendMsgToTVHandler = new MyRunLastHandler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("sendMsgToTVHandler");
			RaiseHandMessage.startTalk();//向导播端发送本地接入点名的消息通知 
			// Re-posting from inside the callback is what makes the notice repeat: one ACTION_DOWN
			// gives sends at 0 s, 5 s, 10 s and so on, until cancel() runs on release or in
			// onDestroy.
			sendMsgToTVHandler.sendEmptyMessageDelayed(0, 5000);
			return false;
		}
	});
	
	/*以下记录进入页面时被改动的音视频开关，退出时恢复*/
	private boolean isDownloadAudioSwitchON = false;
	/**
	 * Each flag is set in onResume only when that method actually changed the matching switch, so
	 * onDestroy restores only what this page altered; nothing resets the flags to false.
	 */
	private boolean isDownloadVideoSwitchON = false;
	private boolean isMyAudioSwitchOFF = false;
	private boolean isMyVideoSwitchON = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.info("onCreateView");
		// The manager is looked up by TifActivity's class name and kept in a field, because back()
		// later uses it to pop this page.
		manager = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName());
		if(manager != null) {
			SingleActivityPage currMyPage = manager.getCurrentPageLink();
			if(currMyPage != null) {
				JSONObject currJsonParam = currMyPage.getPageParameter();
				if(currJsonParam != null) {
					try {
						// Both checks are needed: a missing key and an explicit JSON null each
						// leave paramBackPageName null instead of throwing or storing a null
						// value.
						if(currJsonParam.has(PARAM_BACK_PAGE_NAME) && !currJsonParam.isNull(PARAM_BACK_PAGE_NAME)) {
							paramBackPageName = currJsonParam.getString(PARAM_BACK_PAGE_NAME);
						}
					} catch(Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		// The context is taken from the container, so this view must be inflated into a non-null
		// parent.
		mContext = container.getContext();
		mActivity = getActivity();
		// The page is locked to portrait; the request is skipped when portrait is already set.
		if(mActivity != null && mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		/*获取通话音量的最大值*/
		AudioManager mAudioManager;
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// The maximum is device dependent; it is then applied with flags 0, so no volume UI is
		// shown.
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		/*把通话音量提到最大*/
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume,
				0);
		// attachToRoot is false because the returned view is attached by the fragment framework,
		// not here.
		View mView = inflater.inflate(R.layout.talkies_page, container, false);
		findViews(mView);
		return mView;
	}
	
	private void findViews(View view) {
		talkiesPageRoot_ll = (LinearLayout) view.findViewById(R.id.talkiesPageRoot_ll);
		/*标题栏的样式设置*/
		talkiesTitleBarRoot_rl = (RelativeLayout) view.findViewById(R.id.talkiesTitleBarRoot_rl);
		ViewGroup.LayoutParams talkiesTitleBarRoot_rl_lp = talkiesTitleBarRoot_rl.getLayoutParams();
		// The title bar height is scaled from the design value 96 through DisplayUtil before being
		// set back on the layout.
		talkiesTitleBarRoot_rl_lp.height = ((int)DisplayUtil.heightpx2px(96));
		talkiesTitleBarRoot_rl.setLayoutParams(talkiesTitleBarRoot_rl_lp);
		/*返回按钮*/
		ImageButton talkiesBackButton_ib = (ImageButton) view.findViewById(R.id.talkiesBackButton_ib);
		talkiesBackButton_ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same method runs when TifActivity.back() finds this page current, so the
				// on-screen button and the system back key behave alike.
				back();
			}
		});
		/*按下时出现的图片*/
		talkiesOnKeyDown_iv = (ImageView) view.findViewById(R.id.talkiesOnKeyDown_iv);
		/*提示文字的样式设置*/
		talkiesTip_tv = (TextView) view.findViewById(R.id.talkiesTip_tv);
		talkiesTip_tv.setTextSize(DisplayUtil.px2sp(40));
		/*按住说话的点击事件*/
		talkiesSpeakButton_iv = (ImageView) view.findViewById(R.id.talkiesSpeakButton_iv);
		talkiesSpeakButton_iv.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Pressing starts talking: upload audio is turned on, the pressed
						// background and image replace the tip, and the first start-talk notice is
						// sent immediately.
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							ConfPlayer.setUploadAudioSwitch(ConfPlayer.SWITCH_ON);//打开用户发音频的功能
							talkiesPageRoot_ll.setBackgroundResource(R.drawable.talkies_root_bg_down_key);
							talkiesOnKeyDown_iv.setVisibility(View.VISIBLE);
							talkiesTip_tv.setVisibility(View.GONE);
							sendMsgToTVHandler.sendEmptyMessage(0);
						} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							ConfPlayer.setUploadAudioSwitch(ConfPlayer.SWITCH_OFF);//关闭用户发音频的功能
							talkiesPageRoot_ll.setBackgroundResource(R.drawable.talkies_root_bg);
							talkiesTip_tv.setVisibility(View.VISIBLE);
							talkiesOnKeyDown_iv.setVisibility(View.GONE);
							sendMsgToTVHandler.cancel();
							RaiseHandMessage.finishTalk();//向导播端发送取消点名的消息通知
						}
						// Every event is consumed, MOVE included, so this view keeps receiving the
						// gesture until its UP or CANCEL.
						return true;
					}
				});
	}
	
	/**
	 * Opened from MeetingContentPage, CourseWarePage or MeetingDetailsPage, back reopens that page
	 * through TopMenuView. With any other name, or none, it takes the default path: with no
	 * current course hour it clears the selection and comments and pops this page; during a course
	 * hour it asks the user to confirm leaving the conference.
	 */
	public void back() {
		Log.info("back");
		boolean isBack = true;
		if(paramBackPageName != null && paramBackPageName.length() > 0) {
			if(paramBackPageName.compareTo(MeetingContentPage.class.getName()) == 0) {
				isBack = false;
				// Reading courseHourID here requires GlobalData.currentCourseHour to be set when
				// the page came from MeetingContentPage.
				TopMenuView.openMeetingContentPage(GlobalData.currentCourseHour.courseHourID);
			} else if(paramBackPageName.compareTo(CourseWarePage.class.getName()) == 0) {
				isBack = false;
				TopMenuView.openKeJianPage();
			}else if(paramBackPageName.compareTo(MeetingDetailsPage.class.getName()) == 0) {
				isBack = false;
				TopMenuView.openLiveMeetingPage(null);
			}
		}
		if(isBack == true) {
			if(GlobalData.currentCourseHour == null) {
				InitLibraryTif.selectCourseHour = null;
				TopMenuView.clearCommentsList();
				/*返回上一页面*/
				manager.back();
			} else {
				CommonLibraryTif.showQuitMeetingPromptDialog(InitLibraryTif.mActivity.getResources().getString(R.string.you_sure_you_want_to_exit_the_conference));
			}
		}
	}

	@Override
	public void onResume() {
		Log.info("onResume");
		// Keep-screen-on is set on every resume and cleared only in onDestroy, not in onPause.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 禁止系统锁屏
		if(TifDefaultValue.WTMode == true) {
			// In WTMode the player is started here and stopped in onDestroy; both calls need
			// GlobalData.currentCourseHour to be non-null.
			GlobalData.currentCourseHour.startConfPlayer();
		}
		CommonLibraryTif.verifyRoleCourseHour();
		/*打开对讲机界面的播放开关*/
		ConfPlayer.setPageSwitch(ConfPlayer.SWITCH_ON);
		/*打开本地用户发音频的开关*/
		if (ConfPlayer.getUploadAudioSwitch() == ConfPlayer.SWITCH_OFF) {
			// The flag marks that upload was off on entry, so onDestroy can put it back; the speak
			// button's release also sets this switch off.
			isMyAudioSwitchOFF = true;
			ConfPlayer.setUploadAudioSwitch(ConfPlayer.SWITCH_ON);
		}
		if (ConfPlayer.getShowMyVideoSwitch() == ConfPlayer.SWITCH_ON) {
			// The user's own video is turned off while this page is shown and turned back on in
			// onDestroy.
			isMyVideoSwitchON = true;
			ConfPlayer.setShowMyVideoSwitch(ConfPlayer.SWITCH_OFF);
		}
		/*关闭下载的音视频*/
		if ((ConfPlayer.getDownloadAudioSwitch() == ConfPlayer.SWITCH_ON)){ 
			// Downloaded audio, and below it downloaded video, are switched off; the flags mark
			// each one for restoring.
			isDownloadAudioSwitchON = true;
			ConfPlayer.setDownloadAudioSwitch(ConfPlayer.SWITCH_OFF);
		}
		if (ConfPlayer.getDownloadVideoSwitch() == ConfPlayer.SWITCH_ON) {
			isDownloadVideoSwitchON = true;
			ConfPlayer.setDownloadVideoSwitch(ConfPlayer.SWITCH_OFF);
		}
		// The superclass runs only after all switches have been set.
		super.onResume();
	};

	@Override
	public void onPause() {
		Log.info("onPause");
		// Nothing is restored on pause; the switches stay as onResume left them until onDestroy.
		super.onPause();
	};

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// Undoes the keep-screen-on flag set in onResume.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(TifDefaultValue.WTMode == true) {
			GlobalData.currentCourseHour.stopConfPlayer();
		}
		if(isMyVideoSwitchON == true) {
			ConfPlayer.setShowMyVideoSwitch(ConfPlayer.SWITCH_ON);
		}
		if(isMyAudioSwitchOFF == true) {
			ConfPlayer.setUploadAudioSwitch(ConfPlayer.SWITCH_OFF);
		}
		if(isDownloadAudioSwitchON == true) {
			ConfPlayer.setDownloadAudioSwitch(ConfPlayer.SWITCH_ON);
		}
		if(isDownloadVideoSwitchON == true) {
			ConfPlayer.setDownloadVideoSwitch(ConfPlayer.SWITCH_ON);
		}
		/*关闭对讲机界面的播放开关*/
		ConfPlayer.setPageSwitch(ConfPlayer.SWITCH_OFF);
		// Cancelling here too ensures that, if the button was still held, no start-talk repeats
		// outlive the page.
		sendMsgToTVHandler.cancel();
		super.onDestroy();
	};
}
