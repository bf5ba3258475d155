/*
 * Routes course-hour events from the conference layer to the TIF pages through static Handlers.
 * joinClassHandler and leaveClassHandler receive the results of joining and leaving a class.
 * currCourseHourDrawHandler redraws whichever page TifActivity's page manager shows when the
 * course hour changes. Joining, leaving and redrawing all read and clear the shared
 * GlobalData.currentCourseHour and InitLibraryTif.selectCourseHour, so cleanup runs before any
 * navigation. Other helpers act only when the current page matches, such as opening or closing
 * courseware full screen, and pass tests and roll calls to views held by TifActivity.
 */
package com.syterix.libtiftvformobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.confplayer.ConfPlayer;
import com.syterix.libtiftvformobile.data.CourseHourSign;
import com.syterix.libtiftvformobile.data.CourseHourTest;
import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.libtiftvformobile.view.TopMenuView;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "InflateParams" })
public class CommonLibraryTif {
	private static Logger Log = Logger.getLogger(CommonLibraryTif.class);
	
	// Handed to GlobalData by InitLibraryTif.init. It is created without a Looper argument, so it
	// binds to the Looper of the thread that first initializes this class, and the view calls
	// below expect that to be the main thread.
	public static Handler currCourseHourDrawHandler = new Handler(){
		public void handleMessage(Message msg) {
			SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName());
			if(manager != null){
				SingleActivityPage currMyPage = manager.getCurrentPageLink();
				// Nothing is redrawn when no page is open or the open page has no name.
				if((currMyPage == null) || (currMyPage.getPageName() == null)) return;
				
				if(msg != null && msg.getData() != null){
					Bundle data = msg.getData();
					// A true isClassOver flag first runs the same leave cleanup as
					// leaveClassHandler, so the redraw below already sees the course hour cleared.
					if(data.containsKey("isClassOver") && data.getBoolean("isClassOver")){
						leaveClassBackChangeStatus(msg);
					}
				}
				
				String pageName = currMyPage.getPageName();
				
				// The schedule page redraws its ongoing list, while the four in-meeting pages
				// re-check which of the enter and live-meeting buttons are enabled.
				if(pageName.compareTo(MeetingSchedulePage.class.getName()) == 0){
					// The fragment is looked up by its class name plus the same layout name string
					// it was registered with in InitLibraryTif.
					MeetingSchedulePage curFragment = (MeetingSchedulePage)currMyPage.getFragment(MeetingSchedulePage.class.getName(),"R.id.fragment_body_fl");
					curFragment.drawTheOngoingMeetingList();
				}else if((pageName.compareTo(MeetingContentPage.class.getName()) == 0)
						||(pageName.compareTo(CourseWarePage.class.getName()) == 0)
						||(pageName.compareTo(DiscussionPage.class.getName()) == 0)
						||(pageName.compareTo(MeetingDetailsPage.class.getName()) == 0)){
					verifyRoleCourseHour();
				}
			}
		}
	};
	
	// Passed to leaveClass by the quit dialog; it hides the loading layout that the dialog showed
	// before running the shared cleanup.
	public static Handler leaveClassHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(InitLibraryTif.mainInterface != null){
				InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
			}
			leaveClassBackChangeStatus(msg);
		}
	};
	
    // Shared cleanup after leaving a class. A msg.what of 0 marks a normal leave, and 1 marks a
    // failure whose errorCode is shown before going back a page. Any other value, or a null
    // message, only clears state.
    private static void leaveClassBackChangeStatus(Message msg){
		// Outside WT mode the player is stopped through the current course hour, which must still
		// be set at this point, and only then are both course-hour references cleared.
		if(!TifDefaultValue.WTMode)
			GlobalData.currentCourseHour.stopConfPlayer();
		GlobalData.currentCourseHour = null;
		InitLibraryTif.selectCourseHour = null;
		TopMenuView.clearCommentsList();
		if((msg != null) && (msg.what == 0)){
			if(GlobalData.currentCourseHour != null){
				if((InitLibraryTif.selectCourseHour.teacherID != null) && (InitLibraryTif.selectCourseHour.teacherID.length() > 0) &&
						(UserLoginLogout.userId != null) && (UserLoginLogout.userId.length() > 0)){
					if(InitLibraryTif.selectCourseHour.teacherID.compareTo(UserLoginLogout.userId) != 0)
						TopMenuView.openKeJianPage();
				}
			}else{
				SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName());
				if(manager != null){
					manager.back();
				}
			}
		}else if((msg != null) && (msg.what == 1)){
			// The errorCode is shown as raw text here, unlike joinClassHandler, which maps known
			// codes to localized strings.
			String errorCode = msg.getData().getString("errorCode");
			MyToast.show(errorCode,Toast.LENGTH_SHORT);					
			
			SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName());
			if(manager != null){
				manager.back();
			}
		}
    }
    
    // Receives the join result. A what of 0 is success, 1 is a failure at the target or session
    // step, and any other value is a later failure. Known errorCode texts are mapped to localized
    // toasts.
    public static Handler joinClassHandler = new Handler(){
		public void handleMessage(Message msg) {
			// The loading layout is hidden first, whatever the result.
			if(InitLibraryTif.mainInterface != null){
				InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
			}
			switch (msg.what) {
			case 0:
				if(InitLibraryTif.mainInterface != null){
					if(GlobalData.currentCourseHour != null){
						// Only a user whose id differs from the course's teacherID enters. If both
						// ids are non-empty and equal, or either one is empty, nothing opens.
						if((InitLibraryTif.selectCourseHour.teacherID != null) && (InitLibraryTif.selectCourseHour.teacherID.length() > 0) &&
								(UserLoginLogout.userId != null) && (UserLoginLogout.userId.length() > 0)){
							if(InitLibraryTif.selectCourseHour.teacherID.compareTo(UserLoginLogout.userId) != 0){
								// Outside WT mode the player starts and switches on download
								// audio, download video, upload audio and own video before the
								// live page opens. In WT mode the courseware page opens instead.
								if(!TifDefaultValue.WTMode){
									GlobalData.currentCourseHour.startConfPlayer();
									ConfPlayer.setDownloadAudioSwitch(ConfPlayer.SWITCH_ON);
									ConfPlayer.setDownloadVideoSwitch(ConfPlayer.SWITCH_ON);
									ConfPlayer.setUploadAudioSwitch(ConfPlayer.SWITCH_ON);
									ConfPlayer.setShowMyVideoSwitch(ConfPlayer.SWITCH_ON);
									TopMenuView.openLiveMeetingPage(null);
								}else
									TopMenuView.openKeJianPage();
							}
						}
					}else{
						// A success with no current course hour just goes back a page.
						SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName());
						if(manager != null){
							manager.back();
						}
					}
				}
				break;
			case 1:
				// The course hour is cleared whether or not mainInterface is set, and the back
				// navigation below follows even when no toast was shown.
				GlobalData.currentCourseHour = null;
				String tmpMsg = msg.getData().getString("errorCode");
				if(InitLibraryTif.mainInterface != null){
					if((tmpMsg != null) && (tmpMsg.length() > 0)){
						// Codes are matched as exact strings, so any other code in this case shows
						// no toast.
						if(tmpMsg.equals("GetTargetWFES is failed!"))
							MyToast.show(InitLibraryTif.mActivity.getResources().getString(R.string.get_target_wfes_failed),Toast.LENGTH_SHORT);
						else if(tmpMsg.equals("JoinSession is failed!"))
							MyToast.show(InitLibraryTif.mActivity.getResources().getString(R.string.join_session_failed),Toast.LENGTH_SHORT);
					}
				}
				SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName());
				if(manager != null){
					manager.back();
				}
				break;
			default:
				// In this branch the course hour is cleared and a toast shown only while
				// mainInterface is set, and no back navigation happens.
				if(InitLibraryTif.mainInterface != null){
					GlobalData.currentCourseHour = null;
					String tmpMsg1 = msg.getData().getString("errorCode");
					// Unlike case 1, a code that matches none of the known texts is still shown,
					// as its raw text.
					if((tmpMsg1 != null) && (tmpMsg1.length() > 0)){
						if(tmpMsg1.equals("JoinClass is failed!"))
							MyToast.show(InitLibraryTif.mActivity.getResources().getString(R.string.join_class_failed),Toast.LENGTH_SHORT);
						else if(tmpMsg1.equals("LoginMCU is failed!"))
							MyToast.show(InitLibraryTif.mActivity.getResources().getString(R.string.login_mcu_failed),Toast.LENGTH_SHORT);
						else if(tmpMsg1.equals("joinConf is failed!"))
							MyToast.show(InitLibraryTif.mActivity.getResources().getString(R.string.join_conf_failed),Toast.LENGTH_SHORT);
						else if(tmpMsg1.equals("GetMessageCenter is failed!"))
							MyToast.show(InitLibraryTif.mActivity.getResources().getString(R.string.get_message_address_failed),Toast.LENGTH_SHORT);
						else if(tmpMsg1.equals("connectMessage is failed!"))
							MyToast.show(InitLibraryTif.mActivity.getResources().getString(R.string.connect_message_server_failed),Toast.LENGTH_SHORT);
						else if(tmpMsg1.equals("start TifPlayer is failed!"))
							MyToast.show(InitLibraryTif.mActivity.getResources().getString(R.string.start_tifPlayer_failed),Toast.LENGTH_SHORT);
						else
							MyToast.show(tmpMsg1,Toast.LENGTH_SHORT);
					}
				}
				break;
			}
		}
	};
	
	// Shows a non-cancelable confirm dialog with the given prompt. Confirming leaves the class
	// only when a course hour is current and joined, and it shows the loading layout that
	// leaveClassHandler later hides. Cancelling only closes the dialog.
	public static void showQuitMeetingPromptDialog(String _prompt) {
		LayoutInflater inflater = (LayoutInflater) InitLibraryTif.mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.quit_meeting_prompt_dialog, null);
		final Dialog dialog = new Dialog(InitLibraryTif.mActivity,
				R.style.mydimfalsedialog);
		dialog.setCancelable(false);
		dialog.setContentView(view);
		TextView contentPromptTextView = (TextView) view
				.findViewById(R.id.contentPromptTextView);
		Button dlgDefineButton = (Button) view
				.findViewById(R.id.dlgDefineButton);
		Button dlgCancelButton = (Button) view
				.findViewById(R.id.dlgCancelButton);
		contentPromptTextView.setText(_prompt);

		dlgDefineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (GlobalData.currentCourseHour != null) {
					if (GlobalData.currentCourseHour.isJoinClass) {
						InitLibraryTif.mainInterface.showRotatingLoadingLayout();
						Log.info("showQuitMeetingPromptDialog dlgDefineButton leaveClass");
						GlobalData.currentCourseHour.leaveClass(leaveClassHandler);
					}
				}
			}
		});
		dlgCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if (dialog != null && !dialog.isShowing())
			dialog.show();
	}
	
	// Enables either the enter button or the live-meeting button for the selected course hour. The
	// window runs from five minutes before bTime until eTime. Inside it, a current course hour
	// enables live and disables enter, and no current course hour does the reverse; outside it
	// both are disabled. With no selected course hour nothing changes.
	@SuppressLint("SimpleDateFormat")
	public static boolean verifyRoleCourseHour(){
		boolean ret = false;
		long curTime = TimeUtil.currentTimeMillis();
		// 5*60*1000 = 300000 ms. A course starting 4 minutes from now is in the window because
		// bTime <= now + 300000, but one starting 6 minutes from now is not.
		long step = 5*60*1000;
		if(InitLibraryTif.selectCourseHour != null){
			if((InitLibraryTif.selectCourseHour.bTime <= (curTime + step)) && (InitLibraryTif.selectCourseHour.eTime >= curTime)){
				if(GlobalData.currentCourseHour != null){
					if(MeetingContentPage.meeting_content_enter_btn != null)
						MeetingContentPage.meeting_content_enter_btn.setEnabled(false);
					TopMenuView.topMenuLiveMeetingButton.setEnabled(true);
				}else{
					if(MeetingContentPage.meeting_content_enter_btn != null)
						MeetingContentPage.meeting_content_enter_btn.setEnabled(true);
					TopMenuView.topMenuLiveMeetingButton.setEnabled(false);
				}
				
			}else{
				if(MeetingContentPage.meeting_content_enter_btn != null)
					MeetingContentPage.meeting_content_enter_btn.setEnabled(false);
				TopMenuView.topMenuLiveMeetingButton.setEnabled(false);
			}
		}
		return ret;
	}
	
	// Both test methods do nothing while TifActivity has no answer view.
	public static void startClassTest(CourseHourTest test){
		if(TifActivity.mDaTiView != null){
			TifActivity.mDaTiView.showDaTiView(test);
		}
	}
	
	public static void endClassTest(String testid){
		if(TifActivity.mDaTiView != null){
			TifActivity.mDaTiView.hideDaTiView(testid);
		}
	}
	
    // Synchronized on the class together with lockedAndOpenCourseWareFile. It leaves full-screen
    // courseware only when the courseware page is current and its lock icon is visible.
    public synchronized static void dismissLockPopupWindow(){
    	Log.info("dismissLockPopupWindow");
    	SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName());
		if(manager != null){
			SingleActivityPage currMyPage = manager.getCurrentPageLink();
			if((currMyPage == null) || (currMyPage.getPageName() == null)) return;
			
			String pageName = currMyPage.getPageName();
			
			if(pageName.compareTo(CourseWarePage.class.getName()) == 0){
				CourseWarePage curFragment = (CourseWarePage)currMyPage.getFragment(CourseWarePage.class.getName(),"R.id.fragment_body_fl");
				if((curFragment != null) && (curFragment.courseWareFileFullScreenLock_iv != null) && (curFragment.courseWareFileFullScreenLock_iv.getVisibility() == View.VISIBLE)){
					curFragment.hideFullScreenCourseWare();
				}
			}
		}
    }
    
    // Shows a courseware file full screen with the given lock state. Nothing happens for a null
    // URL or while no page is open.
    public synchronized static void lockedAndOpenCourseWareFile(String isLock, String CourseWareObjectID, int CourseWareFileSequence, String _fileUrl){
    	Log.info("lockedAndOpenCourseWareFile");
    	Log.info("isLock = " + isLock);
    	Log.info("fileUrl = " + _fileUrl);
    	if(_fileUrl != null){
	    	SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName());
			if(manager != null){
				SingleActivityPage currMyPage = manager.getCurrentPageLink();
				if((currMyPage == null) || (currMyPage.getPageName() == null)) return;
				
				String pageName = currMyPage.getPageName();
				
				if(pageName.compareTo(CourseWarePage.class.getName()) == 0){
					CourseWarePage curFragment = (CourseWarePage)currMyPage.getFragment(CourseWarePage.class.getName(),"R.id.fragment_body_fl");
					if(curFragment != null){
						// If the fragment's view is already built, the file shows at once.
						// Otherwise the lock state and URL are stored as the page parameter
						// instead.
						if(curFragment.isOnCreateViewEnd)
							curFragment.showFullScreenCourseWare(isLock, _fileUrl);
						else{
							// A JSON failure is logged and not rethrown, so the page stays as it
							// is.
							try{
								JSONObject jsonParam=new JSONObject();
								jsonParam.put("isLock", isLock);
								jsonParam.put("fileUrl", _fileUrl);
								currMyPage.setPageParameter(jsonParam);
							}catch(Exception e){
								ConfigureLog4J.printStackTrace(e,Log);
							}
						}
					}
				}else{
					// From any other page, a new courseware page opens with the same two
					// parameters and isBack set to false.
					try{
						JSONObject jsonParam=new JSONObject();
						jsonParam.put("isLock", isLock);
						jsonParam.put("fileUrl", _fileUrl);
						SingleActivityPage myPage = new SingleActivityPage(TifActivity.class.getName(), CourseWarePage.class.getName());
						myPage.setFragment(CourseWarePage.class.getName(), "R.id.fragment_body_fl");
						myPage.setIsBack(false);
						myPage.setPageParameter(jsonParam);
						myPage.open();
					}catch(Exception e){
						ConfigureLog4J.printStackTrace(e,Log);
					}
				}
			}
    	}
    }
    
    // Ignored while TifActivity has no roll-call view.
    public static void receiveTeacherSignUp(CourseHourSign _courseHourSign){
    	if(TifActivity.mRollCallView != null)
    		TifActivity.mRollCallView.showRollCallView(_courseHourSign);
    }
}
