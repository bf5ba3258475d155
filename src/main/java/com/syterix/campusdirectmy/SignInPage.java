/*
 * Shows a month calendar that marks the days on which the signed-in user has "LOGIN_APP_ONCE"
 * history records, with an ad player on the same page. onCreateView locks the activity to portrait
 * and looks up the page manager. It builds the views through init only when
 * AppGlobalData.mLocalGlobalData exists; otherwise it navigates back. When the calendar reports a
 * selected month, the callback stores it in selectMyMonth, creates a ViewHistroy covering that
 * month's days and asks it to update through updateViewHistroyHandler. The handler then matches
 * each history record's date against the month's days and hands the matches to the calendar to
 * redraw.
 */
package com.syterix.campusdirectmy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.campusdirectmy.R;
import com.syterix.adplayer.AdItem;
import com.syterix.adplayer.AdPlayer;
import com.syterix.adplayer.AdStrategy;
import com.syterix.adplayer.IAdStrategyResponseListener;
import com.syterix.calendar.CalendarView;
import com.syterix.calendar.CalendarView.CallBackListener;
import com.syterix.calendar.data.MyDay;
import com.syterix.calendar.data.MyMonth;
import com.syterix.calendar.data.MyWeek;
import com.syterix.calendar.view.WeekGroupView.WeekGroupAttr;
import com.syterix.calendar.view.YearMonthView.YearMonthAttr;
import com.syterix.mydatatif.AppGlobalData;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibaquapaas.viewhistroy.HistroyAction;
import com.syterix.mylibaquapaas.viewhistroy.ViewHistroy;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class SignInPage
		extends MyFragment {
	private static Logger Log = Logger.getLogger(SignInPage.class);

	private Context mContext = null;
	private SingleActivityPageManager manager = null;

	private CalendarView calendar_cv = null;
	/**
	 * Replaced on every month selection, so the handler always reads the records for the most
	 * recently selected month.
	 */
	private ViewHistroy viewHistroy = null;
	/**
	 * Null until the calendar first calls selectedMonth; the handler skips all work while it is
	 * null or has no days.
	 */
	private MyMonth selectMyMonth = null;
	private AdPlayer adPlayer = null;

	/**
	 * Built in a field initializer, so it is bound to the Looper of the thread that constructs the
	 * fragment, and the calendar update in it runs on that thread.
	 */
	private Handler updateViewHistroyHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("updateViewHistroyHandler msg.what=" + msg.what);
			if (msg.what == 0) {
				ArrayList<HistroyAction> histroyActions = viewHistroy.getList(null);
				if (histroyActions != null && histroyActions.size() > 0 && selectMyMonth != null
						&& selectMyMonth.dayData != null && selectMyMonth.dayData.size() > 0) {
					MyDay myDay = null;
					ArrayList<MyDay> list = new ArrayList<MyDay>();
					for (int i = 0; i < histroyActions.size(); i++) {
						HistroyAction action = histroyActions.get(i);
						// A record needs at least ten characters of action_time so that
						// substring(0, 10) can take its yyyy-MM-dd date prefix; shorter or empty
						// times are skipped.
						if (action != null && !TextUtils.isEmpty(action.action_time) && action.action_time.length() >= 10) {
							for (int j = 0; j < selectMyMonth.dayData.size(); j++) {
								myDay = selectMyMonth.dayData.get(j);
								if (myDay != null && myDay.dayCalendar != null) {
									// Each day is formatted with the same yyyy-MM-dd pattern, so
									// that plain string equality decides whether a record falls on
									// that day.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									String dayCalendarStr = sdf.format(myDay.dayCalendar.getTime());
									if (!TextUtils.isEmpty(dayCalendarStr)) {
										if (dayCalendarStr.compareTo(action.action_time.substring(0, 10)) == 0) {
											Log.info("updateViewHistroyHandler dayCalendarStr=" + dayCalendarStr);
											myDay.isShowMark = true;
											list.add(myDay);
											// Stops at the first matching day, so each record adds
											// at most one day; two records on the same date add
											// that day twice.
											break;
										}
									}
								}
							}
						}
					}
					// The calendar is restyled only when at least one day matched.
					if (list.size() > 0) {
						calendar_cv.changeSelectMonthStyle(list);
					}
				}
			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		new DisplayUtil(container.getContext(), 720, 1231);
		mContext = container.getContext();

		Activity activity = getActivity();
		// The orientation is only requested when it differs, which avoids a redundant request on
		// each view creation.
		if (activity != null && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitMy.activityName);
		View rootView = inflater.inflate(R.layout.sign_in_page, container, false);
		// When global data is missing, init never runs, so adPlayer and calendar_cv stay null;
		// onDestroy depends on that.
		if (AppGlobalData.mLocalGlobalData != null) {
			init(rootView);
		} else {
			back();
		}
		return rootView;
	}

	private void init(View root) {
		Log.info("init");
		ImageView backButton = (ImageView) root.findViewById(R.id.cdm_sip_backBt_iv);
		ViewUtils.setViewLayoutParams(backButton, 89, 70);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();

			}
		});

		TextView title = (TextView) root.findViewById(R.id.cdm_sip_title_tv);
		title.setTextSize(DisplayUtil.px2sp(34));

		adPlayer = (AdPlayer) root.findViewById(R.id.cdm_sip_adPlayer_adp);
		// A click forwards the link of the ad currently shown, and only when InitMy.mAppLogout is
		// set.
		adPlayer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (InitMy.mAppLogout != null) {
					InitMy.mAppLogout.onAdPlayerClick(adPlayer.getCurrentAdLink());
				}
			}
		});
		// The listener and setAdStrategy are wired before request() is called; a response plays
		// only the first item's Id, and errors are ignored.
		AdStrategy adStrategy = new AdStrategy(mContext, "XYZD_MOB_007", new JSONObject());
		adStrategy.setOnResponseListener(new IAdStrategyResponseListener() {

			@Override
			public void onResponse(AdStrategy strategy, ArrayList<AdItem> adItems) {
				if (adItems != null && adItems.size() > 0) {
					adPlayer.play(adItems.get(0).Id);
				}
			}

			@Override
			public void onError(AdStrategy strategy, int code, String message) {
			}
		});
		adPlayer.setAdStrategy(adStrategy);
		adStrategy.request();

		calendar_cv = (CalendarView) root.findViewById(R.id.cdm_sip_calendar_cv);
		calendar_cv.setCallBackListener(new CallBackListener() {
			@Override
			public void selectedMonth(MyMonth myMonth) {
				// Stored before the history query so that the handler compares records against
				// this same month when results arrive.
				selectMyMonth = myMonth;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
				Log.info("selectedMonth selectMyMonth=" + sdf.format(selectMyMonth.monthCalendar.getTime()));
				if (AppGlobalData.mLocalGlobalData != null) {
					ClassUser classUser = AppGlobalData.mLocalGlobalData.getPasSUser();
					if (classUser != null && selectMyMonth != null && selectMyMonth.dayData != null
							&& selectMyMonth.dayData.size() > 0) {
						// The query range runs from the first to the last entry of dayData, in
						// milliseconds taken from each day's Calendar.
						long starttime = selectMyMonth.dayData.get(0).dayCalendar.getTime().getTime();
						long endtime = selectMyMonth.dayData.get(selectMyMonth.dayData.size() - 1).dayCalendar.getTime().getTime();
						// Needs both a signed-in user and a non-empty day list; without them no
						// history is requested and no days are marked.
						viewHistroy = new ViewHistroy(classUser, "LOGIN_APP_ONCE", starttime, endtime);
						viewHistroy.update(updateViewHistroyHandler);
					}
				}
			}

			@Override
			public void dayViewOnClick(MyDay myDay) {
			}
		});
		YearMonthAttr yearMonthAttr = new YearMonthAttr();
		yearMonthAttr.rootHeight = 88;
		// Every style attribute on this page is given as a four-entry array, and each of the seven
		// weekday headers below gets the same values.
		yearMonthAttr.rootBgRes = new int[] { R.color.white, R.color.white, R.color.white, R.color.white };
		yearMonthAttr.statusBgRes = new int[] { R.color.white, R.color.white, R.color.white, R.color.white };
		yearMonthAttr.yearMonthColorRes = new int[] { 0xff616161, 0xff616161, 0xff616161, 0xff616161 };
		yearMonthAttr.yearMonthTextSize = new int[] { 38, 38, 38, 38 };
		yearMonthAttr.yearMonthValueFormat = "yyyy年M月";

		ArrayList<MyWeek> weeks = new ArrayList<MyWeek>();
		MyWeek week = null;
		for (int i = 0; i < 7; i++) {
			week = new MyWeek();
			week.rootBgRes = new int[] { R.color.white, R.color.white, R.color.white, R.color.white };
			week.statusBgRes = new int[] { R.color.white, R.color.white, R.color.white, R.color.white };
			week.weekNumberColorRes = new int[] { 0xff949494, 0xff949494, 0xff949494, 0xff949494 };
			week.weekNumberTextSize = new int[] { 31, 31, 31, 31 };
			weeks.add(week);
		}
		WeekGroupAttr weekGroupAttr = new WeekGroupAttr();
		weekGroupAttr.rootHeight = 72;
		weekGroupAttr.myWeeks.addAll(weeks);

		MyDay myDay = new MyDay();
		myDay.rootBgRes = new int[] { R.color.white, R.color.white, R.color.white, R.color.white };
		myDay.statusBgRes = new int[] { R.color.white, R.color.white, R.color.white, R.color.white };
		myDay.dayNumberColorRes = new int[] { 0xff5c4f3b, 0xff5c4f3b, 0xff5c4f3b, 0xffb8b8b8 };
		myDay.dayNumberTextSize = new int[] { 31, 31, 31, 31 };
		myDay.markIconRes = new int[] { R.drawable.cdm_sip_calendar_mark_bg, R.drawable.cdm_sip_calendar_mark_bg,
				R.drawable.cdm_sip_calendar_mark_bg, R.drawable.cdm_sip_calendar_mark_bg };
		myDay.markIconSize = new int[][] { { 72, 74 }, { 72, 74 }, { 72, 74 }, { 72, 74 } };
		myDay.markLayoutGravity = Gravity.CENTER;
		// Days start unmarked; the history handler sets isShowMark to true on each matched day
		// before restyling.
		myDay.isShowMark = false;

		myDay.todayNumber = "今";
		myDay.todayNumberColorRes = new int[] { 0xff10d19a, 0xff10d19a, 0xff10d19a, 0xff10d19a };
		myDay.todayNumberTextSize = new int[] { 31, 31, 31, 31 };

		// Passes the day, weekday and year-month styles built above to the calendar.
		calendar_cv.setData(null, myDay, weekGroupAttr, yearMonthAttr);
		TextView yiQianDao = (TextView) root.findViewById(R.id.cdm_sip_yiQianDao_tv);
		yiQianDao.setTextSize(DisplayUtil.px2sp(36));
		ViewUtils.setViewLayoutParams(yiQianDao, 676, -1, new float[] { 0, 34 });
		RelativeLayout cdm_sip_bottomRoot_rl = (RelativeLayout) root.findViewById(R.id.cdm_sip_bottomRoot_rl);
		ViewUtils.setViewLayoutParams(cdm_sip_bottomRoot_rl, 676, -1);
		TextView tipTxt = (TextView) root.findViewById(R.id.cdm_sip_bottomTip_tv);
		tipTxt.setTextSize(DisplayUtil.px2sp(27));
		ViewUtils.setViewLayoutParams(tipTxt, -1, -1, new float[] { 13, 0, 13 });
		ViewUtils.setViewLayoutParams(root.findViewById(R.id.cdm_sip_bottomLeftBorder_v), -1, 3);
		ViewUtils.setViewLayoutParams(root.findViewById(R.id.cdm_sip_bottomRightBorder_v), -1, 3);
	}

	/**
	 * Does nothing if the page manager lookup in onCreateView returned null.
	 */
	public void back() {
		Log.info("back");
		if (manager != null) {
			manager.back();
		}
	}

	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.info("onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// views are only set up when init() ran
		if (adPlayer != null) {
			adPlayer.stop();
		}
		if (calendar_cv != null) {
			calendar_cv.destroy();
		}
		// The ad player and calendar are released before the framework's own teardown.
		super.onDestroy();
	}
}
