/*
 * Provides static helpers that move between the interactive-watch pages and run a shared countdown
 * that posts text to a Handler. Each open method builds a SingleActivityPage with a fragment name,
 * a container name taken from InitLibInteractiveWatch, back and home flags, and a JSONObject of
 * parameters, then calls open(). Some open methods first look at the current page of the same
 * kind, and may have it report leaving its course or clear its back flag. onBackPressed and
 * prevPagePlayerPause find the current or previous page by its stored class name and call into the
 * matching fragment. The countdown timer and the completion dialog sit in static fields that every
 * caller shares, and each new one replaces the last one held. checkIsFrontActivity asks
 * ActivityManager whether a given activity is the one on top.
 */
package com.syterix.libinteractivewatch;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.libinteractivewatch.fragment.CourseHourDetailPage;
import com.syterix.libinteractivewatch.fragment.CourseWarePage;
import com.syterix.libinteractivewatch.fragment.DiscussionPage;
import com.syterix.libinteractivewatch.fragment.InteractiveRecordPage;
import com.syterix.libinteractivewatch.fragment.SwitchCourseHourPage;
import com.syterix.libinteractivewatch.fragment.VideoConversationPage;
import com.syterix.libinteractivewatch.fragment.WordCardPage;
import com.syterix.libinteractivewatch.view.InteractivecCompleteDialog;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibbase.timer.MyTimer;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

import java.util.List;

public class CommonLibInteractiveWatch {

	private static Logger Log = Logger.getLogger(CommonLibInteractiveWatch.class);

	/**
	 * The starting count in seconds is 2 * 60 = 120, which is a two-minute countdown. It is loaded
	 * into daTiErrorWaitTime only when a run asks for a reset.
	 */
	private final static int DA_TI_ERROR_WAIT_TIME = 2 * 60;
	/**
	 * Remaining seconds, shared by all runs and decremented once per tick by the timer task.
	 * Because it is public and static, a restart with _isInitTime false resumes from whatever
	 * value is left here.
	 */
	public static int daTiErrorWaitTime;
	/**
	 * Holds the single live countdown timer. runDaTiErrorDownTimeTimer cancels the previous timer
	 * before storing a new one here, and the tick task cancels it once the count runs out.
	 */
	private static MyTimer daTiErrorDownTimeTimer = null;
	/**
	 * Holds the completion dialog last created. It is updated in place while showing and replaced
	 * by a new one otherwise.
	 */
	public static InteractivecCompleteDialog interactivecCompleteDialog = null;

	/**
	 * Starts or restarts the countdown after _delayTime, with a period of 1000 passed to schedule.
	 * Each tick posts what 0 with "mm:ss" text while seconds remain. When the count is used up it
	 * posts what 1 with a null obj and cancels the timer, so the handler must tell the two codes
	 * apart.
	 */
	public static void runDaTiErrorDownTimeTimer(long _delayTime, boolean _isInitTime,
			final Handler wHandler) {
      Log.info("runDaTiErrorDownTimeTimer _delayTime=" + _delayTime + "; _isInitTime="+_isInitTime);
      // With _isInitTime false the count is left as it stands, so a paused countdown can continue
      // where it stopped.
      if (_isInitTime) {
        daTiErrorWaitTime = DA_TI_ERROR_WAIT_TIME;
      }
      // The old timer is cancelled before being replaced, so only the new timer's task goes on
      // touching the shared count.
      if (daTiErrorDownTimeTimer != null) {
        daTiErrorDownTimeTimer.cancel();
      }
      daTiErrorDownTimeTimer = null;
      daTiErrorDownTimeTimer = new MyTimer("daTiErrorDownTimeTimer");
      daTiErrorDownTimeTimer.schedule(new MyRunnable(wHandler){

        @Override
        public void run() {
          Log.info("runDaTiErrorDownTimeTimer run daTiErrorWaitTime=" + daTiErrorWaitTime);
          // A count of zero or less skips the formatting entirely and posts the finish message
          // instead.
          if (daTiErrorWaitTime > 0) {
            String minutes = "";
            String seconds = "";
            String timeText = "";
            // Minutes come from the count with whole hours dropped. For example, 125 gives (125 %
            // 3600) / 60 = 2, the string "2", and "02" after the one-digit branch.
            minutes = String.valueOf((daTiErrorWaitTime % 3600) / 60);
            if (minutes.length() == 1) {
              timeText += "0" + minutes;
            } else if (minutes.length() > 1) {
              // Because % 3600 / 60 keeps minutes between 0 and 59, the string is at most two
              // digits, and both digits are copied as they are.
              timeText += minutes.substring(0, 1) + minutes.substring(1, 2);
            }

            // Seconds are 0 to 59. For 125 this is 5, which becomes ":05", so the full text is
            // "02:05". The starting value 120 gives "02:00".
            seconds = String.valueOf((daTiErrorWaitTime % 3600) % 60);
            if (seconds.length() == 1) {
              timeText += ":0" + seconds;
            } else if (seconds.length() > 1) {
              timeText += ":" + seconds.substring(0, 1) + seconds.substring(1, 2);
            }

            // The count is decremented after formatting, so the first message shows the full
            // starting time and the last one shows "00:01". The tick after that sees 0 and posts
            // the finish message.
            daTiErrorWaitTime--;

            // what 0 carries the formatted time text in obj.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = timeText;
            wHandler.sendMessage(msg);
          } else {
            // what 1 marks the end of the countdown and carries no text.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = null;
            wHandler.sendMessage(msg);
            // The task stops its own timer through the static field. Until then it keeps posting
            // every tick.
            daTiErrorDownTimeTimer.cancel();
          }

        }

      }, _delayTime, 1000l);
    }

	/**
	 * Returns true after asking the current page's fragment to go back, but only when that page is
	 * one of the five pages handled here. It returns false for a null manager, a missing or empty
	 * page name, or any other page, which leaves back handling to the caller. The fragment of each
	 * page is looked up in the same container its open method used: homeDrawLayoutName,
	 * playDrawLayoutName or childDrawLayoutName.
	 */
	public static boolean onBackPressed(
			SingleActivityPageManager singleActivityPageManager) {
		if (singleActivityPageManager != null) {
			SingleActivityPage singleActivityPage = singleActivityPageManager
					.getCurrentPageLink();
			if (singleActivityPage != null && singleActivityPage.getPageName() != null) {
				String pageName = singleActivityPage.getPageName();
				if (pageName != null && pageName.length() > 0) {
					// A compareTo result of zero means exact string equality with the full class
					// name, which is the page name the open methods pass to SingleActivityPage.
					if (pageName.compareTo(SwitchCourseHourPage.class.getName()) == 0) {
						SwitchCourseHourPage switchCourseHourPage = (SwitchCourseHourPage) singleActivityPage
								.getFragment(SwitchCourseHourPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
						switchCourseHourPage.back();
						return true;
					} else if (pageName.compareTo(CourseHourDetailPage.class
							.getName()) == 0) {
						CourseHourDetailPage courseHourDetailPage = (CourseHourDetailPage) singleActivityPage
								.getFragment(CourseHourDetailPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
						courseHourDetailPage.back();
						return true;
					} else if (pageName.compareTo(DiscussionPage.class
							.getName()) == 0) {
						DiscussionPage discussionPage = (DiscussionPage) singleActivityPage
								.getFragment(DiscussionPage.class.getName(), InitLibInteractiveWatch.playDrawLayoutName);
						discussionPage.back();
						return true;
					} else if (pageName.compareTo(CourseWarePage.class
							.getName()) == 0) {
						CourseWarePage courseWarePage = (CourseWarePage) singleActivityPage
								.getFragment(CourseWarePage.class.getName(), InitLibInteractiveWatch.playDrawLayoutName);
						courseWarePage.back();
						return true;
					} else if (pageName.compareTo(VideoConversationPage.class
							.getName()) == 0) {
						VideoConversationPage videoConversationPage = (VideoConversationPage) singleActivityPage
								.getFragment(VideoConversationPage.class.getName(), InitLibInteractiveWatch.childDrawLayoutName);
						videoConversationPage.back(true);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Hands home navigation to the host's registered callback. When no callback is registered,
	 * nothing happens beyond the log line.
	 */
	public static void gotoHomePage() {
      Log.info("gotoHomePage mICallback="+InitLibInteractiveWatch.mICallback);
      if (InitLibInteractiveWatch.mICallback != null) {
        InitLibInteractiveWatch.mICallback.gotoHomePage();
      }
	}

  /**
   * Opens a course detail page named by a class-name string rather than a class reference, in the
   * container named by the string "R.id.mainFrameLayout". If that same page is already current,
   * its back flag is cleared before the new instance opens with its back flag set.
   */
  public static void openCourseDetailPage(UnionGlobalData unionGlobalData, LiveCourse mLiveCourse, boolean isGotoHome) {
    Log.info("openCourseDetailPage");

    try {
      SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);
      if (singleActivityPageManager != null) {
        SingleActivityPage currentPage = singleActivityPageManager.getCurrentPageLink();
        if(currentPage != null){
          String pageName = currentPage.getPageName();
          if (!TextUtils.isEmpty(pageName)) {
            // The name is compared as a literal string, so it must stay identical to the page name
            // used when this page is opened below.
            if (pageName.compareTo("com.syterix.liblivelecture.fragment.CourseDetailPage") == 0) {
              currentPage.setIsBack(false);
            }
          }
        }

      }
      JSONObject object = new JSONObject();
      // These keys, including the spelling "param_live_coursess", form the parameter set the new
      // page is given through setPageParameter.
      object.put("param_live_coursess", mLiveCourse);
      object.put("unionGlobalData", unionGlobalData);
      object.put("isGotoHome", isGotoHome);
      SingleActivityPage singleActivityPage = new SingleActivityPage(InitLibInteractiveWatch.activityName, "com.syterix.liblivelecture.fragment.CourseDetailPage");
      singleActivityPage.setFragment("com.syterix.liblivelecture.fragment.CourseDetailPage", "R.id.mainFrameLayout");
      singleActivityPage.setIsBack(true);
      singleActivityPage.setIsHomePage(false);
      singleActivityPage.setPageParameter(object);
      singleActivityPage.open();
    } catch (Exception e) {
      ConfigureLog4J.printStackTrace(e, Log);
    }
  }
  
	/**
	 * Opens the discussion page in the play container with its back flag cleared. Unlike the
	 * course-hour pages, it does no check of the current page first.
	 */
	public static void openDiscussionPage(UnionGlobalData unionGlobalData, String commentsContainerKey,
			String pageTitle, CourseHour currectCourseHour, String[] currectCourseHour_categoryIndex){
		Log.info("openDiscussionPage");
		try{
			SingleActivityPage singleActivityPage = new SingleActivityPage(InitLibInteractiveWatch.activityName, DiscussionPage.class.getName());
			singleActivityPage.setFragment(DiscussionPage.class.getName(), InitLibInteractiveWatch.playDrawLayoutName);
			singleActivityPage.setIsBack(false);
			singleActivityPage.setIsHomePage(false);
			JSONObject object = new JSONObject();
			object.put("param_key_comments_container", commentsContainerKey);
			object.put("param_page_title", pageTitle);
			object.put("param_course_hour", currectCourseHour);
			object.put("param_course_category", currectCourseHour_categoryIndex);
			object.put("unionGlobalData", unionGlobalData);
			singleActivityPage.setPageParameter(object);
			singleActivityPage.open();
		}catch(Exception e){
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * Opens the courseware page in the play container with its back flag cleared. The list mode
	 * and the screen handwriting tag are passed through as objects under their own keys.
	 */
	public static void openCourseWarePage(UnionGlobalData unionGlobalData, String[] courseHour_categoryIndex,
			CourseHour currectCourseHour, CourseWarePage.GetCourseWareListMode getCourseWareListMode,
			String currentCourseWareObjectId, String currentCourseWareFileObjectId,
			String play_url, CourseWarePage.ScreenPoorHandwriting_sph_tag mScreenPoorHandwriting_sph_tag){
		Log.info("openCourseWarePage");
		try{
			SingleActivityPage singleActivityPage = new SingleActivityPage(InitLibInteractiveWatch.activityName, CourseWarePage.class.getName());
			singleActivityPage.setFragment(CourseWarePage.class.getName(), InitLibInteractiveWatch.playDrawLayoutName);
			singleActivityPage.setIsBack(false);
			singleActivityPage.setIsHomePage(false);
			JSONObject object = new JSONObject();
			object.put("param_course_category", courseHour_categoryIndex);
			object.put("param_course_hour", currectCourseHour);
			object.put("param_get_course_ware_list_mode", getCourseWareListMode);
			object.put("param_current_course_ware_object_id", currentCourseWareObjectId);
			object.put("param_current_course_ware_file_object_id", currentCourseWareFileObjectId);
			object.put("param_play_url", play_url);
			object.put("param_screen_poor_handwriting_sph_tag", mScreenPoorHandwriting_sph_tag);
			object.put("unionGlobalData", unionGlobalData);
			singleActivityPage.setPageParameter(object);
			singleActivityPage.open();
		}catch(Exception e){
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * Opens the word card page in the play container. The global data goes under
	 * "param_union_global_data" here, while the other pages in this class use "unionGlobalData".
	 */
	public static void openWordCardPage(UnionGlobalData unionGlobalData, String[] courseHour_categoryIndex,
			CourseHour currectCourseHour, CourseWare courseWare){
		Log.info("openCourseWarePage");
		try{
			SingleActivityPage singleActivityPage = new SingleActivityPage(InitLibInteractiveWatch.activityName, WordCardPage.class.getName());
			singleActivityPage.setFragment(WordCardPage.class.getName(), InitLibInteractiveWatch.playDrawLayoutName);
			singleActivityPage.setIsBack(false);
			singleActivityPage.setIsHomePage(false);
			JSONObject object = new JSONObject();
			object.put("param_union_global_data", unionGlobalData);
			object.put("param_course_category", courseHour_categoryIndex);
			object.put("param_course_hour", currectCourseHour);
			object.put("param_course_ware", courseWare);
			singleActivityPage.setPageParameter(object);
			singleActivityPage.open();
		}catch(Exception e){
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * Opens a new switch-course-hour page in the home container. If one is already current, that
	 * instance first reports leaving its course and has its back flag cleared, and then the new
	 * instance opens with its back flag set.
	 */
	public static void openSwitchCourseHourPage(UnionGlobalData unionGlobalData, String screenArrangement,
			CourseHour currectCourseHour, LiveCourse mLiveCourse, String currentCourseWareObjectId,
			String currentCourseWareFileObjectId, boolean isGotoHome) {
		Log.info("openSwitchCourseHourPage");
		try {
			SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);
			if (singleActivityPageManager != null) {
				SingleActivityPage currentPage = singleActivityPageManager.getCurrentPageLink();
        if(currentPage != null ){
          String pageName = currentPage.getPageName();
          if (!TextUtils.isEmpty(pageName)) {
            if (pageName.compareTo(SwitchCourseHourPage.class.getName()) == 0) {
              SwitchCourseHourPage switchCourseHourPage = (SwitchCourseHourPage) currentPage.getFragment(SwitchCourseHourPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
              // The outgoing page reports leaving before the new instance is created and opened,
              // so the report refers to the course it was showing.
              switchCourseHourPage.reportLeaveCourse();
              currentPage.setIsBack(false);
            }
          }
        }
        
      }
			SingleActivityPage singleActivityPage = new SingleActivityPage(InitLibInteractiveWatch.activityName, SwitchCourseHourPage.class.getName());
			singleActivityPage.setFragment(SwitchCourseHourPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
			singleActivityPage.setIsBack(true);
			singleActivityPage.setIsHomePage(false);
			JSONObject object = new JSONObject();
			object.put("param_player_window_size", screenArrangement);
			object.put("param_course_hour", currectCourseHour);
			object.put("param_live_course", mLiveCourse);
			object.put("param_current_course_ware_object_id", currentCourseWareObjectId);
			object.put("param_current_course_ware_file_object_id", currentCourseWareFileObjectId);
			object.put("unionGlobalData", unionGlobalData);
			object.put("isGotoHome", isGotoHome);
			singleActivityPage.setPageParameter(object);
			singleActivityPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * Follows the same steps as openSwitchCourseHourPage, but for CourseHourDetailPage, and uses
	 * the same parameter keys. A current detail page reports leaving its course and has its back
	 * flag cleared before the new one opens.
	 */
	public static void openCourseHourDetailPage(UnionGlobalData unionGlobalData, String screenArrangement,
			CourseHour currectCourseHour, LiveCourse mLiveCourse, String currentCourseWareObjectId,
			String currentCourseWareFileObjectId, boolean isGotoHome) {
		Log.info("openCourseHourDetailPage");

		try {
			SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);
			if (singleActivityPageManager != null) {
				SingleActivityPage currentPage = singleActivityPageManager.getCurrentPageLink();
				if(currentPage != null){
          String pageName = currentPage.getPageName();
          if (!TextUtils.isEmpty(pageName)) {
            if (pageName.compareTo(CourseHourDetailPage.class.getName()) == 0) {
              CourseHourDetailPage courseHourDetailPaged = (CourseHourDetailPage) currentPage.getFragment(CourseHourDetailPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
              courseHourDetailPaged.reportLeaveCourse();
              currentPage.setIsBack(false);
            }
          }
        }
      }

			SingleActivityPage singleActivityPage = new SingleActivityPage(InitLibInteractiveWatch.activityName, CourseHourDetailPage.class.getName());
			singleActivityPage.setFragment(CourseHourDetailPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
			singleActivityPage.setIsBack(true);
			singleActivityPage.setIsHomePage(false);

			JSONObject object = new JSONObject();
			object.put("param_player_window_size", screenArrangement);
			object.put("param_course_hour", currectCourseHour);
			object.put("param_live_course", mLiveCourse);
			object.put("param_current_course_ware_object_id", currentCourseWareObjectId);
			object.put("param_current_course_ware_file_object_id", currentCourseWareFileObjectId);
			object.put("unionGlobalData", unionGlobalData);
			object.put("isGotoHome", isGotoHome);
			singleActivityPage.setPageParameter(object);
			singleActivityPage.open();

		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	/**
	 * Opens the video conversation page in the child container with its back flag set. This is the
	 * container onBackPressed and the dialog callback use to find its fragment again.
	 */
	public static void openVideoConversationPage(UnionGlobalData unionGlobalData, CourseHour currectCourseHour,
			String[] currectCourseHour_categoryIndex, LiveCourse mLiveCourse){
		Log.info("openVideoConversationPage");
		try{
			SingleActivityPage singleActivityPage = new SingleActivityPage(
					InitLibInteractiveWatch.activityName, VideoConversationPage.class.getName());
			singleActivityPage.setFragment(VideoConversationPage.class.getName(), InitLibInteractiveWatch.childDrawLayoutName);
			singleActivityPage.setIsBack(true);
			singleActivityPage.setIsHomePage(false);
			JSONObject object = new JSONObject();
			object.put("param_course_category", currectCourseHour_categoryIndex);
			object.put("param_course_hour", currectCourseHour);
			object.put("param_live_course", mLiveCourse);
			object.put("unionGlobalData", unionGlobalData);
			singleActivityPage.setPageParameter(object);
			singleActivityPage.open();
		}catch(Exception e){
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * Acts on the page below the current one, not the current page. If it is a course-hour detail
	 * or switch page, its player is paused, and when isNotHiddenPlayer is false the player is also
	 * hidden. Any other page, or a missing manager, previous page or fragment, leaves everything
	 * unchanged. Unlike the open methods, this method has no try/catch.
	 */
	public static void prevPagePlayerPause(boolean isNotHiddenPlayer) {
      Log.info("prevPagePlayerPause");
      SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);
      if (singleActivityPageManager != null) {
        SingleActivityPage prevActivityPage = singleActivityPageManager.getPrevPageLink();
        if (prevActivityPage != null) {
          String pageName = prevActivityPage.getPageName();
          if (!TextUtils.isEmpty(pageName)) {
            if (pageName.compareTo(CourseHourDetailPage.class.getName()) == 0) {
              CourseHourDetailPage courseHourDetailPaged = (CourseHourDetailPage) prevActivityPage.getFragment(CourseHourDetailPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
              // This fragment lookup is checked for null, so a previous page whose fragment is
              // gone is simply skipped.
              if (courseHourDetailPaged != null) {
                courseHourDetailPaged.playerPause();
                if (!isNotHiddenPlayer) {
                  courseHourDetailPaged.setPlayerVisibility(false);
                }
              }
    
            } else if (pageName.compareTo(SwitchCourseHourPage.class.getName()) == 0) {
              SwitchCourseHourPage switchCourseHourPaged = (SwitchCourseHourPage) prevActivityPage.getFragment(SwitchCourseHourPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
              if (switchCourseHourPaged != null) {
                switchCourseHourPaged.playerPause();
                if (!isNotHiddenPlayer) {
                  switchCourseHourPaged.setPlayerVisibility(false);
                }
              }
            }
          }
        }
    
      }
    }

	/**
	 * Opens the interactive record page in the play container with its back flag cleared. It
	 * receives the ticket under "mTicket".
	 */
	public static void openInteractiveRecordPage(UnionGlobalData unionGlobalData, Ticket mTicket) {
		Log.info("openInteractiveRecordPage");

		try {
			SingleActivityPage singleActivityPage = new SingleActivityPage(InitLibInteractiveWatch.activityName, InteractiveRecordPage.class.getName());
			singleActivityPage.setFragment(InteractiveRecordPage.class.getName(), InitLibInteractiveWatch.playDrawLayoutName);
			singleActivityPage.setIsBack(false);
			singleActivityPage.setIsHomePage(false);
			JSONObject object = new JSONObject();
			object.put("unionGlobalData", unionGlobalData);
			object.put("mTicket", mTicket);
			singleActivityPage.setPageParameter(object);
			singleActivityPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	/**
	 * If a dialog is already showing, it is updated in place with the new ticket and showTime.
	 * Otherwise a new dialog is built on InitLibInteractiveWatch.mActivity, stored, and shown. The
	 * callback keeps the unionGlobalData from the call that created the dialog, and later calls
	 * that only change its data do not replace that value.
	 */
	public static void showInteractivecCompleteDialog(final UnionGlobalData unionGlobalData, Ticket mTicket, int showTime) {
      Log.info("showInteractivecCompleteDialog");
      if (interactivecCompleteDialog != null && interactivecCompleteDialog.isShowing()) {
        interactivecCompleteDialog.changeData(mTicket, showTime);
      } else {
        interactivecCompleteDialog = new InteractivecCompleteDialog(InitLibInteractiveWatch.mActivity, true, false,
            "close_icon_location_top", new InteractivecCompleteDialog.OnCallBackListener() {
  
              @Override
              public void viewInteractiveRecords(Ticket mTicket) {
                if (unionGlobalData != null && mTicket != null) {
                  SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);
                  if (singleActivityPageManager != null) {
                    SingleActivityPage singleActivityPage = singleActivityPageManager.getCurrentPageLink();
                    if (singleActivityPage != null ) {
                      String pageName = singleActivityPage.getPageName();
                      if (!TextUtils.isEmpty(pageName)) {
                        // Before leaving, a current video conversation page or course-hour detail
                        // page is told to save its state. Any other page name skips this step.
                        if (pageName.compareTo(VideoConversationPage.class.getName()) == 0) {
                          VideoConversationPage videoConversationPage = (VideoConversationPage) singleActivityPage.getFragment(VideoConversationPage.class.getName(), InitLibInteractiveWatch.childDrawLayoutName);
                          videoConversationPage.setPageParamAndStatus();
                        }else if (pageName.compareTo(CourseHourDetailPage.class.getName()) == 0) {
                          CourseHourDetailPage courseHourDetailPaged = (CourseHourDetailPage) singleActivityPage.getFragment(CourseHourDetailPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
                          courseHourDetailPaged.saveParamAndPauseRefres();
                        }
                        
                        // The record page opens for any non-empty current page name. A missing
                        // manager, missing current page or empty name means nothing opens.
                        CommonLibInteractiveWatch.openInteractiveRecordPage(unionGlobalData, mTicket);
                      }
                    }
      
                  }
                }
              }
            });
        // A fresh dialog is shown with the ticket and time from this call. The reuse branch passes
        // the same pair to changeData instead.
        interactivecCompleteDialog.show(mTicket, showTime);
      }
    }

	/**
	 * Returns false for a null activity. Otherwise the result depends first on whether the app's
	 * process is visible or in the foreground, and then on whether mActivity's class is the top
	 * activity of the first running task.
	 */
	public static boolean checkIsFrontActivity(Activity mActivity) {
      if (mActivity != null) {
        ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isForeground = false;
        List<RunningAppProcessInfo> runningAppProcessesList = am.getRunningAppProcesses();
        // The scan stops at the first process whose name equals the package name. Any process
        // listed before it leaves the flag clear. The package's own process sets it only when its
        // importance is visible or foreground.
        for (RunningAppProcessInfo appProcess : runningAppProcessesList) {
          if (!appProcess.processName.equals(mActivity.getPackageName())) {
            //is background
            isForeground = false;
            continue;
          }
          if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE
              || appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            isForeground = true;
          }
          break;
        }

        // A foreground process still gives false when the first task's top activity is a different
        // class. The class names are compared as full strings.
        if (isForeground && am.getRunningTasks(1).size() > 0) {
          ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
          if (cn != null) {
            if (mActivity.getClass().getName().equals(cn.getClassName())) {
              return true;
            } else {
              return false;
            }
          }
        }

        // This is reached when the process is not in front, when no task is reported, or when the
        // top activity is null. In the last two cases the process check alone decides the result.
        return isForeground;
      }

      return false;
    }

}
