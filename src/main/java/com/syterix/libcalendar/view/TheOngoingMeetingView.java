/*
 * Shows the meeting in progress as a tappable row, or a "no ongoing conference" message when there
 * is no CourseHour. The three-argument constructor inflates the layout, looks up its child views,
 * sets their text size and wires the click handler, then calls setData once to fill them; the
 * one-argument constructor inflates nothing. When there is a meeting, a tap first lets an open
 * MeetingSchedulePage stop its refresh and save its state, then opens the course-hour detail page
 * for the same record.
 */
package com.syterix.libcalendar.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libcalendar.InitLibCalendar;
import com.syterix.libcalendar.R;
import com.syterix.libcalendar.fragment.MeetingSchedulePage;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;

import java.text.SimpleDateFormat;

public class TheOngoingMeetingView extends LinearLayout {
	UnionGlobalData unionGlobalData;

	public TheOngoingMeetingView(Context context) {
		super(context);
	}

	public TheOngoingMeetingView(Context context, UnionGlobalData unionGlobalData, CourseHour courseHour) {
		super(context, null);
		this.unionGlobalData = unionGlobalData;
		mContext = context;
		mData = courseHour;

		// Attaches the inflated children to this view, so every findViewById call below searches
		// them and must run after this line.
		LayoutInflater.from(context).inflate(R.layout.lc_meeting_schedule_the_ongoing_view, this, true);
		theOngoingMeetingTextView = (TextView) findViewById(R.id.lc_msp_theOngoingMeeting_tv);
		theOngoingMeetingTextView.setTextSize(DisplayUtil.px2sp(25));
		meetingScheduleTheOngoingItem = (RelativeLayout) findViewById(R.id.lc_msp_TheOngoingItem);
		meetingScheduleTheOngoingItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no meeting the tap does nothing, which matches setData hiding the content
				// row in that case.
				if (mData != null) {
					SingleActivityPageManager singleActivityPageManager = ActivityPageManager
							.getSingleActivityPageManagerByName(InitLibCalendar.activityName);
					if (null != singleActivityPageManager) {
						SingleActivityPage page = singleActivityPageManager.getCurrentPageLink();
						if (null != page) {
							String name = page.getPageName();
							if (!TextUtils.isEmpty(name)) {
								// compareTo returns 0 only for equal strings, so this block runs
								// only when the calendar activity's current page is the schedule
								// page; it stops that page's periodic refresh and saves its
								// parameters before the detail page opens over it.
								if (name.compareTo(MeetingSchedulePage.class.getName()) == 0) {
									MeetingSchedulePage meetingSchedulePage = (MeetingSchedulePage) page.getFragment(
											MeetingSchedulePage.class.getName(), InitLibCalendar.homeDrawLayoutName);

									meetingSchedulePage.refreshCurrMonthCourseHourListHandler.cancel();
									meetingSchedulePage.savePageParam();
								}
							}
						}
					}
					// The detail page opens whether or not a schedule page was found above.
					CommonLibInteractiveWatch.openCourseHourDetailPage(unionGlobalData,
							"player_window_size_small", mData, null, null, null, false);
				}
			}
		});
		nameTextView = (TextView) findViewById(R.id.lc_msp_nameTextView);
		nameTextView.setTextSize(DisplayUtil.px2sp(25));
		timeTextView = (TextView) findViewById(R.id.lc_msp_timeTextView);
		timeTextView.setTextSize(DisplayUtil.px2sp(25));
		theOngoingMeetingConentRelativeLayout = (RelativeLayout) findViewById(R.id.lc_msp_theOngoingMeetingConent_rl);

		// Must come after all the lookups above, because setData writes to the text views and the
		// content layout.
		setData();
	}

	private void setData() {

		String name = null;
		String time = null;

		if (mData != null) {
			theOngoingMeetingTextView.setText(getResources().getString(R.string.lc_the_ongoing) + ":");
			theOngoingMeetingConentRelativeLayout.setVisibility(View.VISIBLE);
			// The course-hour name wins; the course name is used only when the course-hour name is
			// null or empty.
			if (mData.courseHourName != null && mData.courseHourName.length() > 0) {
				name = mData.courseHourName;
			} else if (mData.courseName != null && mData.courseName.length() > 0) {
				name = mData.courseName;
			}
			if (name != null && name.length() > 0) {
				nameTextView.setText(name);
			} else {
				// Passing null clears any earlier text, so a meeting without a name shows a blank
				// field.
				nameTextView.setText(null);
			}
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			// A time range is shown only when both ends are positive; a start at 9:00 and an end
			// at 10:30 local time give "09:00 - 10:30".
			if (mData.bTime > 0 && mData.eTime > 0) {
				String bTime = sdf.format(mData.bTime);
				String eTime = sdf.format(mData.eTime);
				if (bTime != null && bTime.length() > 0 && eTime != null && eTime.length() > 0) {
					time = bTime + " - " + eTime;
				}
			}
			if (time != null && time.length() > 0) {
				timeTextView.setText(time);
			} else {
				timeTextView.setText(null);
			}
		} else {
			// Without data the content row is removed from layout (GONE, not INVISIBLE), and the
			// heading alone carries the message.
			theOngoingMeetingConentRelativeLayout.setVisibility(View.GONE);
			theOngoingMeetingTextView.setText(getResources().getString(R.string.lc_there_is_no_ongoing_conference));
		}
	}

	private Context mContext = null;
	private CourseHour mData = null;

	private RelativeLayout meetingScheduleTheOngoingItem = null;// 当前正在进行的会议
	private TextView theOngoingMeetingTextView = null;
	private RelativeLayout theOngoingMeetingConentRelativeLayout = null;
	private TextView nameTextView = null;
	private TextView timeTextView = null;
}
