/*
 * Receives classroom events from the interaction center and turns them into UI updates. Key-point
 * pushes, exercises and roll calls open dialogs on InitLibInteractiveWatch.mActivity; a dialog
 * that is still showing is updated in place, otherwise a new one is created and replaces the
 * stored reference. Talk status, end-time, online-student and hand-up queue events reach
 * VideoConversationPage only while it is the current page of the activity's page manager. That
 * manager is resolved once, when the object is built, from InitLibInteractiveWatch.activityName,
 * so the static fields must be set before construction.
 */
package com.syterix.libinteractivewatch;

import android.text.TextUtils;

import com.syterix.aqua.aqua;
import com.syterix.interactioncenter.IInteractionCallBack;
import com.syterix.libinteractivewatch.fragment.VideoConversationPage;
import com.syterix.libinteractivewatch.view.DaTiDialog;
import com.syterix.libinteractivewatch.view.RollCallDialog;
import com.syterix.libinteractivewatch.view.TeacherPushKeyPointDlg;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;
import com.syterix.wfestif.CourseHourSign;
import com.syterix.wfestif.CourseHourTest;

public class InteractionCallBack implements IInteractionCallBack {

	private static Logger Log = Logger.getLogger(InteractionCallBack.class);
	/**
	 * Resolved once at construction; if no manager is registered under that name at that moment,
	 * this stays null and every page-routing handler does nothing.
	 */
	private SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);
	/**
	 * The three dialog fields are kept so later events can update, unlock or hide the dialog that
	 * is currently on screen.
	 */
	private DaTiDialog daTiDialog = null;
	private TeacherPushKeyPointDlg teacherPushKeyPointDlg = null;
	private RollCallDialog rollCallDialog = null;

	@Override
	public void receiveTeacherPushKeyPoint(UnionGlobalData unionGlobalData, String isLock, String coursewareobjid, int filesequece, int index, int step,
			String fileURL, boolean supportHTML5) {
		Log.info("receiveTeacherPushKeyPoint isLock=" + isLock + "; coursewareobjid=" + coursewareobjid + "; filesequece=" + filesequece
				+ "; index=" + index + "; step=" + step + "; fileURL=" + fileURL + "; supportHTML5=" + supportHTML5);
		// An event with null global data is dropped without opening anything.
		if (unionGlobalData != null) {
			// A stored dialog that has already closed is not reused; a fresh one is built instead.
			if (teacherPushKeyPointDlg != null && teacherPushKeyPointDlg.isShowing()) {
				teacherPushKeyPointDlg.showDialog(unionGlobalData, isLock, coursewareobjid, filesequece, index, step, fileURL, supportHTML5);
			} else {
				teacherPushKeyPointDlg = new TeacherPushKeyPointDlg(InitLibInteractiveWatch.mActivity);
				teacherPushKeyPointDlg.showDialog(unionGlobalData, isLock, coursewareobjid, filesequece, index, step, fileURL, supportHTML5);
			}


		}

	}

	@Override
	public void receiveTeacherUnLock() {
		Log.info("receiveTeacherUnLock");
		// If the dialog has closed, the unlock is not kept for later.
		if (teacherPushKeyPointDlg != null && teacherPushKeyPointDlg.isShowing()) {
			teacherPushKeyPointDlg.unLock();
		}
	}

	@Override
	public void receiveTalkStatus(boolean talkStatus) {

	}

	@Override
	public void receiveTeacherExerciseStart(UnionGlobalData unionGlobalData, CourseHourTest courseHourTest) {
		Log.info("receiveTeacherExerciseStart courseHourTest=" + courseHourTest);
		if (unionGlobalData != null) {
			// Both the global data and its aqua object must be present before the exercise dialog
			// is shown.
			aqua tifAqua = unionGlobalData.getTifAqua();
			if (tifAqua != null) {
				if (daTiDialog != null && daTiDialog.isShowing()) {
					daTiDialog.showDaTiDialog(tifAqua, courseHourTest);
				} else {
					daTiDialog = new DaTiDialog(InitLibInteractiveWatch.mActivity);
					daTiDialog.showDaTiDialog(tifAqua, courseHourTest);
				}
			}

		}
	}

	@Override
	public void receiveTeacherExerciseEnd(String testid) {
		Log.info("receiveTeacherExerciseEnd testid=" + testid);
		// Only a dialog that is still visible is hidden; if it has already closed, the end event
		// has no effect.
		if (daTiDialog != null && daTiDialog.isShowing()) {
			daTiDialog.hideDaTiDialog(testid, null);
		}
	}

	@Override
	public void receiveTeacherSignUp(CourseHourSign courseHourSign) {
		Log.info("receiveTeacherSignUp courseHourSignSign=" + courseHourSign);
		// No null checks apply here, so the roll-call dialog receives whatever CourseHourSign
		// arrives.
		if (rollCallDialog != null && rollCallDialog.isShowing()) {
			rollCallDialog.showDialog(courseHourSign);
		} else {
			rollCallDialog = new RollCallDialog(InitLibInteractiveWatch.mActivity);
			rollCallDialog.showDialog(courseHourSign);
		}
	}

	@Override
	public void talkStatusChanged(boolean talkStatus) {
		Log.info("talkStatusChanged isTalk=" + talkStatus);
		if (manager != null) {
			SingleActivityPage currentPageLink = manager.getCurrentPageLink();
			// The current page must exist and carry a non-empty name equal to
			// VideoConversationPage's class name before the fragment is fetched.
			if (currentPageLink != null && currentPageLink.getPageName() != null) {
				String pagename = currentPageLink.getPageName();
				if (!TextUtils.isEmpty(pagename)) {
					if (pagename.compareTo(VideoConversationPage.class.getName()) == 0) {
						// The fragment is fetched with the child layout name, the slot that
						// InitLibInteractiveWatch registered this page under.
						VideoConversationPage videoConversationPage = (VideoConversationPage) currentPageLink
								.getFragment(VideoConversationPage.class.getName(), InitLibInteractiveWatch.childDrawLayoutName);
						videoConversationPage.setTalkStatus(talkStatus);
					}
				}
			}
		}
	}

	@Override
	public void courseHourEndTimeChanged(CourseHour courseHour) {
		Log.info("courseHourEndTimeChanged courseHour=" + courseHour);
		if (manager != null) {
			SingleActivityPage currentPageLink = manager.getCurrentPageLink();
			if (currentPageLink != null) {
				String pagename = currentPageLink.getPageName();
				if (!TextUtils.isEmpty(pagename)) {
					if (pagename.compareTo(VideoConversationPage.class.getName()) == 0) {
						VideoConversationPage videoConversationPage = (VideoConversationPage) currentPageLink
								.getFragment(VideoConversationPage.class.getName(), InitLibInteractiveWatch.childDrawLayoutName);
						if (videoConversationPage != null) {
							// Cancelling first leaves at most one end-of-hour message pending;
							// otherwise the old end time would still fire.
							videoConversationPage.courseHourOverHandler.cancel();
							// The delay is the time left from now until eTime. If eTime has
							// already passed, the delay is negative.
							long delay = courseHour.eTime - TimeUtil.wfesTifCurrentTimeMillis();
							// For example, if eTime is 600000 ms after the current server-aligned
							// time, the message is delivered in ten minutes.
							videoConversationPage.courseHourOverHandler.sendEmptyMessageDelayed(0, delay);

						}
					}
				}
			}
		}
	}

	@Override
	public void onlineStudentsSequenceChanged(CourseHour courseHour) {
		Log.info("onlineStudentsSequenceChanged courseHour=" + courseHour);
		if (manager != null) {
			SingleActivityPage currentPageLink = manager.getCurrentPageLink();
			if (currentPageLink != null && currentPageLink.getPageName() != null) {
				String pagename = currentPageLink.getPageName();
				if (!TextUtils.isEmpty(pagename)) {
					if (pagename.compareTo(VideoConversationPage.class.getName()) == 0) {
						VideoConversationPage videoConversationPage = (VideoConversationPage) currentPageLink
								.getFragment(VideoConversationPage.class.getName(), InitLibInteractiveWatch.childDrawLayoutName);
						// The student list is refreshed before the hand-up queue information, both
						// from the same CourseHour.
						videoConversationPage.refreshOnlineStudentHList(courseHour);
						videoConversationPage.setMyHandsUpQueueInfo(courseHour);
					}
				}
			}
		}
	}

	@Override
	public void onlineStudentNumberChanged(CourseHour courseHour) {
		Log.info("onlineStudentNumberChanged courseHour=" + courseHour);
		if (manager != null) {
			SingleActivityPage currentPageLink = manager.getCurrentPageLink();
			if (currentPageLink != null && currentPageLink.getPageName() != null) {
				String pagename = currentPageLink.getPageName();
				if (!TextUtils.isEmpty(pagename)) {
					if (pagename.compareTo(VideoConversationPage.class.getName()) == 0) {
						VideoConversationPage videoConversationPage = (VideoConversationPage) currentPageLink
								.getFragment(VideoConversationPage.class.getName(), InitLibInteractiveWatch.childDrawLayoutName);
						// A change in the student count only updates the hand-up queue information
						// and leaves the student list as it is.
						videoConversationPage.setMyHandsUpQueueInfo(courseHour);
					}
				}
			}
		}
	}

	@Override
	public void joinConfStateChanged(boolean joinconfstate) {

	}

	@Override
	public void myHandsUpQueueInfoChanged(CourseHour courseHour) {
		Log.info("myHandsUpQueueInfoChanged courseHour=" + courseHour);
		if (manager != null) {
			SingleActivityPage currentPageLink = manager.getCurrentPageLink();
			if (currentPageLink != null && currentPageLink.getPageName() != null) {
				String pagename = currentPageLink.getPageName();
				if (!TextUtils.isEmpty(pagename)) {
					if (pagename.compareTo(VideoConversationPage.class.getName()) == 0) {
						VideoConversationPage videoConversationPage = (VideoConversationPage) currentPageLink
								.getFragment(VideoConversationPage.class.getName(), InitLibInteractiveWatch.childDrawLayoutName);
						// Delegates the queue change to the page, the same call the two previous
						// handlers also make.
						videoConversationPage.setMyHandsUpQueueInfo(courseHour);
					}
				}
			}
		}
	}

}
