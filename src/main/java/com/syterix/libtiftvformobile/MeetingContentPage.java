/*
 * Shows the details of one course hour in a landscape fragment and lets the user join it or replay
 * its recording. On creation it reads a course-hour ID from the current page's parameters and logs
 * in first if needed. The course hour then comes from InitLibraryTif.selectCourseHour, a scan of
 * GlobalData.courseHourList, a fresh list download or a single-item lookup, in that order of
 * fallback. Each network step reports back through a Handler, and each one ends either in
 * initDataToViews or in a failure toast and TifActivity.back(). A rotating loading layout is shown
 * before each request and hidden in each handler.
 */
package com.syterix.libtiftvformobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libtiftvformobile.data.CourseHour;
import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.libtiftvformobile.view.TopMenuView;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.picorvideofullscreen.FullScreenMediaPlayerActivity;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat", "ValidFragment" })
public class MeetingContentPage extends MyFragment {
	private static Logger	Log			= Logger.getLogger(MeetingContentPage.class);
	// Key under which the opening page's JSON parameter carries the course-hour ID.
	public static String	PARAM_COURSEHOURID	= "param__courseHourID";

	public static Button	meeting_content_enter_btn	= null;

	private String			courseHourID				= null;
	private Context			mContext					= null;

	private Button			look_back_video_btn			= null;

	private TextView		meeting_content_name_tv, meeting_content_date_tv, meeting_content_time_tv,
							meeting_content_description_tv, meeting_content_property_tv,
							meeting_content_compere_tv, meeting_content_last_tv, meeting_content_rest_tv;

	private CourseHour		courseHour					= null;

	private String			beginTime					= "";
	private String			endTime						= "";

	// Start and end of the course hour in epoch milliseconds, copied from courseHour so that the
	// elapsed and remaining times can be computed.
	private long			beginT						= 0, endT = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.info("onCreateView");
		mContext = container.getContext();

		// The orientation is set only when it differs, so an already landscape activity is not
		// asked to change again.
		Activity activity = this.getActivity();
		if (activity != null)
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// The ID is taken from the current page of TifActivity's page manager; if the manager,
		// page, parameter or key is missing, or the value is JSON null, courseHourID stays null.
		SingleActivityPageManager manager = ActivityPageManager
				.getSingleActivityPageManagerByName(TifActivity.class.getName());
		if (manager != null) {
			SingleActivityPage currMyPage = manager.getCurrentPageLink();
			if (currMyPage != null) {
				JSONObject currJsonParam = currMyPage.getPageParameter();
				if (currJsonParam != null)
					try {
						if (currJsonParam.has(PARAM_COURSEHOURID)
								&& !currJsonParam.isNull(PARAM_COURSEHOURID)) {
							courseHourID = currJsonParam.getString(PARAM_COURSEHOURID);
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
			}
		}

		// Views must be bound before any data path runs, because initDataToViews writes to the
		// fields that findViews fills.
		View mView = inflater.inflate(R.layout.meeting_content, container, false);
		findViews(mView);

		// Without a prior successful login the data load waits for loginHandler; otherwise it
		// starts at once.
		if (!UserLoginLogout.loginPass) {
			if (null != InitLibraryTif.mainInterface) {// LoadingLayout连接显示
				InitLibraryTif.mainInterface.showRotatingLoadingLayout();
			}
			UserLoginLogout.userLogin(InitLibraryTif.iecsUserId, InitLibraryTif.iecsUserPwd,
					InitLibraryTif.iecsDomain, loginHandler);
		}
		else this.getData();
		return mView;
	}

	// Handles the login reply, where what == 0 means success. On failure it clears loginPass,
	// picks the server's ErrorMessage when it is present and non-empty, and falls back to the
	// login_failed string otherwise, then shows a toast and leaves the page.
	private Handler			loginHandler	= new Handler() {
												public void handleMessage(Message msg) {
													Log.info("loginHandler");

													if (null != InitLibraryTif.mainInterface) {// LoadingLayout连接隐藏
														InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
													}

													if (msg == null || msg.what != 0) {
														UserLoginLogout.loginPass = false;
														String errorMsg = InitLibraryTif.mApplication.getResources()
																.getText(R.string.login_failed).toString();
														if (msg != null && msg.getData() != null
																&& msg.getData().getString("ErrorMessage") != null
																&& msg.getData().getString("ErrorMessage")
																		.length() > 0) {
															errorMsg = msg.getData().getString("ErrorMessage");
														}
														MyToast.show(errorMsg, Toast.LENGTH_SHORT);
														TifActivity.back();
													}
													else {
														UserLoginLogout.loginPass = true;
														MeetingContentPage.this.getData();
													}
												}
											};

	// Resolves courseHour in stages. An existing selection wins. Failing that, an ID match in the
	// cached list is used when GlobalData.isHaveData. Failing that, the list is downloaded. A
	// found item with details already loaded is shown directly; otherwise getDetail is requested
	// with getDetailHandler.
	private void getData() {
		if (null != InitLibraryTif.selectCourseHour) {
			courseHour = InitLibraryTif.selectCourseHour;
			if (null != courseHour && courseHour.alreadyGetDetail) {
				MeetingContentPage.this.initDataToViews();
			}
			else {
				if (null != InitLibraryTif.mainInterface) {
					InitLibraryTif.mainInterface.showRotatingLoadingLayout();
				}
				courseHour.getDetail(getDetailHandler);
			}
		}
		else {
			// With no selection and an empty or null ID, nothing is loaded and the views keep
			// their layout defaults.
			if (null != courseHourID && courseHourID.length() > 0) {
				if (GlobalData.isHaveData) {
					// The list's monitor is held during the scan, so code that locks the same list
					// cannot change it part way through.
					synchronized (GlobalData.courseHourList) {
						for (int i = 0; i < GlobalData.courseHourList.size(); i++) {
							// compareTo == 0 is an exact string match, so IDs that differ only in
							// case do not match.
							if (GlobalData.courseHourList.get(i).courseHourID.compareTo(courseHourID) == 0) {
								courseHour = GlobalData.courseHourList.get(i);
								InitLibraryTif.selectCourseHour = courseHour;

								if (null != courseHour && courseHour.alreadyGetDetail) {
									MeetingContentPage.this.initDataToViews();
								}
								else {
									if (null != InitLibraryTif.mainInterface) {
										InitLibraryTif.mainInterface.showRotatingLoadingLayout();
									}
									courseHour.getDetail(getDetailHandler);
								}
								// The first match ends the search; later duplicates of the same ID
								// are ignored.
								break;
							}
						}
					}
				}

				// Still null here means either the cache was empty or no item had the ID, so the
				// whole list is fetched.
				if (null == courseHour) {
					if (null != InitLibraryTif.mainInterface) {
						InitLibraryTif.mainInterface.showRotatingLoadingLayout();
					}
					GlobalData.getCourseHourList(getCourseHourListHandler);
				}
			}
		}
	}

	// Runs after the list download and repeats the ID scan on the refreshed list. If the ID is
	// still absent it builds a CourseHour for that ID, which reports to getCourseHourHandler, and
	// returns early so the loading layout stays visible for that request.
	private Handler	getCourseHourListHandler	= new Handler() {
													public void handleMessage(Message msg) {
														int i;
														synchronized (GlobalData.courseHourList) {
															for (i = 0; i < GlobalData.courseHourList.size(); i++) {
																if (GlobalData.courseHourList
																		.get(i).courseHourID
																				.compareTo(courseHourID) == 0) {
																	courseHour = GlobalData.courseHourList.get(i);
																	InitLibraryTif.selectCourseHour = courseHour;
																	if (null != courseHour
																			&& courseHour.alreadyGetDetail) {
																		MeetingContentPage.this.initDataToViews();
																	}
																	else {
																		if (null != InitLibraryTif.mainInterface) {
																			InitLibraryTif.mainInterface
																					.showRotatingLoadingLayout();
																		}
																		courseHour.getDetail(getDetailHandler);
																	}
																	break;
																}
															}
														}

														// Reaching this point with a non-null courseHour
														// means a match was found above; the loader is
														// hidden after that, but getDetail may have just
														// shown it again.
														if (courseHour == null && courseHourID != null) {
															if (null != InitLibraryTif.mainInterface) {
																InitLibraryTif.mainInterface
																		.showRotatingLoadingLayout();
															}
															courseHour = new CourseHour(courseHourID,
																	getCourseHourHandler);
															return;
														}

														if (null != InitLibraryTif.mainInterface) {// LoadingLayout连接隐藏
															InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
														}
													}
												};

	// Final step of every fetch path. On success it refreshes the comment list and fills the
	// views; on failure, or a null message, it toasts and leaves the page.
	private Handler	getDetailHandler			= new Handler() {
													public void handleMessage(Message msg) {
														if (null != InitLibraryTif.mainInterface) {// LoadingLayout连接隐藏
															InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
														}
														if (msg == null || msg.what != 0) {
															MyToast.show("获取课时失败", Toast.LENGTH_SHORT);
															TifActivity.back();
														}
														else {
															TopMenuView.getCommentsList();
															MeetingContentPage.this.initDataToViews();
														}
													}
												};

	// Reply to the single-item CourseHour lookup. On success it stores the object as the selection
	// and, like the other paths, either shows it or first fetches its details.
	private Handler	getCourseHourHandler		= new Handler() {
													public void handleMessage(Message msg) {
														if (null != InitLibraryTif.mainInterface) {// LoadingLayout连接隐藏
															InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
														}

														if (msg == null || msg.what != 0) {
															MyToast.show("获取课时失败", Toast.LENGTH_SHORT);
															TifActivity.back();
														}
														else {
															InitLibraryTif.selectCourseHour = courseHour;
															if (null != courseHour && courseHour.alreadyGetDetail) {
																MeetingContentPage.this.initDataToViews();
															}
															else {
																if (null != InitLibraryTif.mainInterface) {
																	InitLibraryTif.mainInterface
																			.showRotatingLoadingLayout();
																}
																courseHour.getDetail(getDetailHandler);
															}
														}
													}
												};

	// Copies the course hour's times and writes every text view, then calls resume() to set the
	// replay button. It dereferences courseHour and the view fields, so it must run only after
	// findViews and once courseHour is set.
	private void initDataToViews() {
		beginT = courseHour.bTime;
		endT = courseHour.eTime;
		beginTime = courseHour.beginTime;
		endTime = courseHour.endTime;

		meeting_content_name_tv.setText(courseHour.courseName);

		String week = null;
		String bTimeStr = null;
		String eTimeStr = null;

		if (null != courseHour && courseHour.bTime > 0) {
			@SuppressWarnings("static-access")
			SimpleDateFormat databTimeSDF = new SimpleDateFormat("yyyy-M-d");
			String bDateStr = databTimeSDF.format(courseHour.bTime);
			if (null != bDateStr && bDateStr.length() > 0) {
				meeting_content_date_tv.setText(bDateStr);
			}

			week = formatWeek(courseHour.bTime);

			SimpleDateFormat bTimeSDF = new SimpleDateFormat("HH:mm:ss");
			bTimeStr = bTimeSDF.format(courseHour.bTime);
		}

		if (null != courseHour && courseHour.eTime > 0) {
			SimpleDateFormat eTimeSDF = new SimpleDateFormat("HH:mm:ss");
			eTimeStr = eTimeSDF.format(courseHour.eTime);
		}

		// The weekday and time range are written only when the start time, the weekday and the end
		// time are all present; if any is missing, the time view keeps its previous text.
		if (null != week && week.length() > 0 && null != bTimeStr && bTimeStr.length() > 0 && null != eTimeStr
				&& eTimeStr.length() > 0) {
			Spanned ret = Html.fromHtml(week + " " + "<font color='#189cc0'>" + bTimeStr + "</FONT>" + " 至  "
					+ "<font color='#ff0000'>" + eTimeStr + "</FONT>");

			if (null != ret && ret.length() > 0) {
				meeting_content_time_tv.setText(ret);
			}
		}

		// An empty or null description falls back to the placeholder resource string.
		meeting_content_description_tv
				.setText(courseHour.description != null && !"".equals(courseHour.description)
						? courseHour.description
						: mContext.getResources().getString(R.string.zan_wu_hui_yi_miao_su));

		if (null != courseHour.courseType && courseHour.courseType.length() > 0) {
			String retCourseType = formatCourseType(courseHour.courseType);
			if (null != retCourseType && retCourseType.length() > 0) {
				meeting_content_property_tv.setText(retCourseType);
			}
		}

		meeting_content_compere_tv.setText(
				courseHour.teacherName != null && !"".equals(courseHour.teacherName) ? courseHour.teacherName : "");

		Spanned lastHour = null;
		Spanned leftHour = null;

		// Both times are shown only while the meeting is strictly in progress. Before it starts or
		// after it ends, the elapsed view gets a fixed notice and the remaining view is given
		// null.
		long currentTime = TimeUtil.currentTimeMillis();
		if (currentTime > beginT && currentTime < endT) {
			lastHour = lastHours(currentTime, beginT);
			leftHour = leftHours(currentTime, endT);
		}
		else lastHour = Html.fromHtml("当前时间暂时不可计算");

		meeting_content_last_tv.setText(lastHour);

		meeting_content_rest_tv.setText(leftHour);

		resume();
	}

	// Binds the views and wires the two buttons.
	private void findViews(View mView) {

		TopMenuView.setTopMenuOneOrTwoMenuDisplay(2);
		TopMenuView.setTopMenuButtonStatus(4);
		meeting_content_name_tv = (TextView) mView.findViewById(R.id.meeting_content_name_tv);
		meeting_content_date_tv = (TextView) mView.findViewById(R.id.meeting_content_date_tv);
		meeting_content_time_tv = (TextView) mView.findViewById(R.id.meeting_content_time_tv);
		meeting_content_description_tv = (TextView) mView.findViewById(R.id.meeting_content_description_tv);
		meeting_content_property_tv = (TextView) mView.findViewById(R.id.meeting_content_property_tv);
		meeting_content_compere_tv = (TextView) mView.findViewById(R.id.meeting_content_compere_tv);
		meeting_content_last_tv = (TextView) mView.findViewById(R.id.meeting_content_last_tv);
		meeting_content_rest_tv = (TextView) mView.findViewById(R.id.meeting_content_rest_tv);

		meeting_content_enter_btn = (Button) mView.findViewById(R.id.meeting_content_enter_btn);
		// A click does nothing while the button is disabled. Without a current course hour it
		// adopts the selection and joins it. If one is already current, it opens the talkies page
		// in WTMode or the live meeting page otherwise, and only when the teacher ID and user ID
		// are both non-empty and differ.
		meeting_content_enter_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (meeting_content_enter_btn.isEnabled())
					if (GlobalData.currentCourseHour == null) {
						if (null != InitLibraryTif.mainInterface) {// LoadingLayout连接显示
							InitLibraryTif.mainInterface.showRotatingLoadingLayout();
						}
						GlobalData.currentCourseHour = InitLibraryTif.selectCourseHour;
						GlobalData.currentCourseHour.joinClass(CommonLibraryTif.joinClassHandler);
					}
					else if (null != InitLibraryTif.selectCourseHour.teacherID
							&& InitLibraryTif.selectCourseHour.teacherID.length() > 0 && null != UserLoginLogout.userId
							&& UserLoginLogout.userId.length() > 0
							&& InitLibraryTif.selectCourseHour.teacherID.compareTo(UserLoginLogout.userId) != 0) {
						if (TifDefaultValue.WTMode) {
							TopMenuView.openTalkiesPage(MeetingContentPage.class.getName());
						}
						else TopMenuView.openLiveMeetingPage(MeetingContentPage.class.getName());
					}
			}
		});

		look_back_video_btn = (Button) mView.findViewById(R.id.look_back_video_btn);
		look_back_video_btn.setClickable(true);
		look_back_video_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clickability is turned off while the intent is built and restored afterwards,
				// whether or not playback starts.
				look_back_video_btn.setClickable(false);
				if (null != look_back_video_btn && look_back_video_btn.isEnabled() && null != courseHour
						&& null != courseHour.videoURLHLS && courseHour.videoURLHLS.length() > 0) {
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
					// Activity.
					Intent it = new Intent(mContext, FullScreenMediaPlayerActivity.class);
					it.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The player URL is the HLS base plus the playlist name, so a base of ".../v1"
					// becomes ".../v1/index.m3u8".
					it.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, courseHour.videoURLHLS + "/"
							+ "index.m3u8");
					it.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, courseHour.courseName);
					mContext.startActivity(it);
				}
				look_back_video_btn.setClickable(true);
			}
		});
	}

	// Formats elapsed time as hours and minutes using integer division. For 150 minutes, 150 / 60
	// = 2 and 150 % 60 = 30. Values up to and including 60 go to the else branch, which shows 0
	// hours and the full minute count.
	private Spanned lastHours(long currentTime, long beginTime) {
		Spanned ret;
		long minutes = (currentTime - beginTime) / 1000 / 60;
		if (minutes > 60) {
			ret = Html.fromHtml(mContext.getResources().getString(R.string.hui_yi_yi_jin_xing)
					+ ("<font color='#189cc0'>" + minutes / 60 + "</FONT>小时<font color='#189cc0'>" + minutes % 60 + "</FONT>分钟"));

		}
		else {
			ret = Html.fromHtml(mContext.getResources().getString(R.string.hui_yi_yi_jin_xing)
					+ ("<font color='#189cc0'>" + 0 + "</FONT>小时<font color='#189cc0'>" + minutes + "</FONT>分钟"));
		}
		return ret;
	}

	// Formats the remaining time the same way from endTime minus now. For example, 61 minutes
	// shows as 1 hour 1 minute, and 45 minutes as 0 hours 45 minutes.
	private Spanned leftHours(long currentTime, long endTime) {
		Spanned ret;
		long minutes = (endTime - currentTime) / 1000 / 60;
		if (minutes > 60) {
			ret = Html.fromHtml(mContext.getResources().getString(R.string.hui_yi_li_jie_su_sheng)
					+ ("<font color='#ff0000'>" + minutes / 60 + "</FONT>小时<font color='#ff0000'>" + minutes % 60 + "</FONT>分钟"));
		}
		else {
			ret = Html.fromHtml(mContext.getResources().getString(R.string.hui_yi_li_jie_su_sheng)
					+ ("<font color='#ff0000'>" + 0 + "</FONT>小时<font color='#ff0000'>" + minutes + "</FONT>分钟"));
		}

		return ret;
	}

	// Maps the type codes "1", "2" and "3" to resource strings. Any other code returns null, and
	// the caller then leaves the property view unchanged.
	private String formatCourseType(String _courseType) {
		String ret = null;
		if (null != _courseType && _courseType.length() > 0) {
			if (_courseType.equals("1")) {
				ret = mContext.getResources().getString(R.string.unlimited_public_meeting);
			}
			else if (_courseType.equals("2")) {
				ret = mContext.getResources().getString(R.string.public_meetings_within_the_organization);
			}
			else if (_courseType.equals("3")) {
				ret = mContext.getResources().getString(R.string.meeting_to_be_authorized);
			}
		}
		return ret;
	}

	// Formats the weekday with the default locale's "E" pattern and turns the short Chinese
	// weekday names into their full forms. Output in other locales passes through unchanged.
	private String formatWeek(long _time) {
		String ret = null;
		@SuppressWarnings("static-access")
		SimpleDateFormat formatbTime = new SimpleDateFormat("E");
		String tmpWeek = formatbTime.format(_time);
		if (null != tmpWeek && tmpWeek.length() > 0) {
			if (tmpWeek.equals("周一"))
				ret = "星期一";
			else if (tmpWeek.equals("周二"))
				ret = "星期二";
			else if (tmpWeek.equals("周三"))
				ret = "星期三";
			else if (tmpWeek.equals("周四"))
				ret = "星期四";
			else if (tmpWeek.equals("周五"))
				ret = "星期五";
			else if (tmpWeek.equals("周六"))
				ret = "星期六";
			else if (tmpWeek.equals("周日"))
				ret = "星期日";
			else ret = tmpWeek;
		}
		return ret;
	}

	// Only logs; the replay button state is set by resume() after the data loads, not by this
	// lifecycle call.
	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}

	// Replay is enabled only when the course hour has a non-empty HLS URL and the selected course
	// hour's end time is at or before now. In every other case the button stays disabled.
	private void resume() {
		CommonLibraryTif.verifyRoleCourseHour();
		look_back_video_btn.setEnabled(false);
		if (null != courseHour && null != courseHour.videoURLHLS && courseHour.videoURLHLS.length() > 0) {
			long curTime = TimeUtil.currentTimeMillis();
			if (null != InitLibraryTif.selectCourseHour && InitLibraryTif.selectCourseHour.eTime <= curTime) {
				look_back_video_btn.setEnabled(true);
			}
		}
	}

	// Hides the loading layout so that a request still pending when the page is left does not
	// leave the spinner showing.
	@Override
	public void onPause() {
		Log.info("onPause");
		if (null != InitLibraryTif.mainInterface) {// LoadingLayout连接隐藏
			InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		super.onDestroy();
	}
}
