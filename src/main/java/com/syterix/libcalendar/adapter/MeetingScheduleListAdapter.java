/*
 * Binds a list of CourseHour entries to schedule rows and wires their click actions. getView
 * reuses rows through a MyItemView holder stored as the view tag, so inflation, lookups and text
 * sizes happen once per row view. Each bind then fills the time range, name, host, description and
 * favorite icon from the entry. Row clicks open the course hour detail page, and favorite clicks
 * ask the current MeetingSchedulePage to show its prompt dialog. Both look up that page through
 * InitLibCalendar.activityName and homeDrawLayoutName.
 */
package com.syterix.libcalendar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import java.util.ArrayList;

public class MeetingScheduleListAdapter extends BaseAdapter {
	private Context	mContext = null;
	private ArrayList<CourseHour> mData = new ArrayList<CourseHour>();
	UnionGlobalData unionGlobalData;

	public MeetingScheduleListAdapter(Context mContext, UnionGlobalData unionGlobalData,ArrayList<CourseHour> mData) {
		super();
		this.mContext = mContext;
		this.unionGlobalData = unionGlobalData;
		// The list is held by reference, not copied, so changes to it show after
		// notifyDataSetChanged.
		this.mData = mData;
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows.
		if(mData != null && mData.size() > 0){
			return mData.size();
		}
		return 0;
	}

	@Override
	public CourseHour getItem(int position) {
		if(mData != null && mData.size() > 0){
			// Returns null when the list is null or empty; getView skips binding in that case.
			return mData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	class MyItemView {
		public RelativeLayout itemRoot_rl = null;
		public ImageView favorite_iv = null;
		public TextView timeTextView = null;
		public TextView nameTextView = null;
		public TextView hostTextView = null;
		public TextView hostValueTextView = null;
		public TextView descriptionTextView = null;
		public RelativeLayout favorite_rl = null;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItemView view = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.lc_meeting_schedule_list_item, null);

			view = new MyItemView();

			view.itemRoot_rl = (RelativeLayout)convertView.findViewById(R.id.lc_msp_itemRoot_rl);
			view.favorite_iv = (ImageView)convertView.findViewById(R.id.lc_msp_favorite_iv);

			view.timeTextView = (TextView)convertView.findViewById(R.id.lc_msp_timeTextView);
			// Text sizes are converted from pixel values with DisplayUtil.px2sp and set once per
			// new row, not on reuse.
			view.timeTextView.setTextSize(DisplayUtil.px2sp(17));
			view.nameTextView = (TextView)convertView.findViewById(R.id.lc_msp_nameTextView);
			view.nameTextView.setTextSize(DisplayUtil.px2sp(22));
			view.hostTextView = (TextView)convertView.findViewById(R.id.lc_msp_hostTextView);
			view.hostTextView.setTextSize(DisplayUtil.px2sp(17));

			view.hostValueTextView = (TextView)convertView.findViewById(R.id.lc_msp_hostValueTextView);
			view.hostValueTextView.setTextSize(DisplayUtil.px2sp(17));

			view.descriptionTextView = (TextView)convertView.findViewById(R.id.lc_msp_descriptionTextView);
			view.descriptionTextView.setTextSize(DisplayUtil.px2sp(17));

			view.favorite_rl = (RelativeLayout)convertView.findViewById(R.id.lc_msp_favorite_rl);

			convertView.setTag(view);
		}else{
			view = (MyItemView)convertView.getTag();
		}

		CourseHour courseHour = getItem(position);
		if(courseHour != null){
			String beginTime = null;
			String endTime = null;
			String week = null;
			// Formats bTime and eTime as 24-hour times, for example 9:05 and 10:30 give "09:05 -
			// 10:30".
			SimpleDateFormat formatBuilder = new SimpleDateFormat("HH:mm");
			beginTime = formatBuilder.format(courseHour.bTime);
			endTime = formatBuilder.format(courseHour.eTime);
			week = formatWeek(courseHour.bTime);

			if(beginTime != null && beginTime.length() > 0 && endTime != null && endTime.length() > 0 && week != null && week.length() > 0){
				String timeMsg = beginTime + " - " + endTime;
				view.timeTextView.setText(timeMsg);
			}

			// The course hour name is preferred; the course name is used only when the course hour
			// name is null or empty.
			if(courseHour.courseHourName != null && courseHour.courseHourName.length() > 0){
				view.nameTextView.setText(courseHour.courseHourName);
			}else {
				if(courseHour.courseName != null && courseHour.courseName.length() > 0){
					view.nameTextView.setText(courseHour.courseName);
				}
			}

			// The host label and value are both cleared when there is no teacher name, so a reused
			// row shows no host.
			if(courseHour.teacherName != null && courseHour.teacherName.length() > 0){
				view.hostTextView.setText(mContext.getResources().getString(R.string.lc_host) + ": ");
				view.hostValueTextView.setText(courseHour.teacherName);
			}else {
				view.hostTextView.setText("");
				view.hostValueTextView.setText("");
			}

			if(courseHour.description != null && courseHour.description.length() > 0){
				view.descriptionTextView.setText(courseHour.description);
			}else {
				view.descriptionTextView.setText("");
			}

			// Any non-empty favoriteCourseHourId shows the filled favorite icon; otherwise the
			// empty one.
			if(!TextUtils.isEmpty(courseHour.favoriteCourseHourId)){
				view.favorite_iv.setImageResource(R.drawable.lc_tif_ms_has_favorite_icon_n_org);
			}else {
				view.favorite_iv.setImageResource(R.drawable.lc_tif_ms_no_favorite_icon_n_org);
			}

			// New listeners are set on every bind so a reused row acts on its current entry.
			view.itemRoot_rl.setOnClickListener(getItemOnClickListener(courseHour));

			view.favorite_rl.setOnClickListener(getFavoriteOnClickListener(courseHour));
		}

		return convertView;
	}

	/**
	 * Formats the weekday in the default locale with pattern "E", and maps the seven short Chinese
	 * forms to their full forms, for example "周一" to "星期一". Any other result is returned
	 * unchanged, and an empty result becomes null.
	 */
	private String formatWeek(long time){
		String week = null;
		SimpleDateFormat formatBuilder = new SimpleDateFormat("E");
		week = formatBuilder.format(time);
		if(week != null && week.length() > 0){
			if(week.equals("周一"))
				week = "星期一";
			else {
				if(week.equals("周二"))
					week = "星期二";
				else{
					if(week.equals("周三"))
						week = "星期三";
					else{
						if(week.equals("周四"))
							week = "星期四";
						else{
							if(week.equals("周五"))
								week = "星期五";
							else{
								if(week.equals("周六"))
									week = "星期六";
								else{
									if(week.equals("周日"))
										week = "星期日";
								}
							}
						}
					}
				}
			}
		}else{
			week = null;
		}
		return week;
	}

	private View.OnClickListener getItemOnClickListener(final CourseHour _courseHour){
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (_courseHour != null) {
					SingleActivityPageManager singlePageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibCalendar.activityName);
					if (singlePageManager != null) {
						SingleActivityPage sap = singlePageManager.getCurrentPageLink();
						if (sap != null) {
							String pageName = sap.getPageName();
							if (!TextUtils.isEmpty(pageName) && pageName.compareTo(MeetingSchedulePage.class.getName()) == 0) {
								MeetingSchedulePage meetingSchedulePage = (MeetingSchedulePage)sap.getFragment(MeetingSchedulePage.class.getName(), InitLibCalendar.homeDrawLayoutName);
								// Before leaving the schedule page, its pending month refresh is
								// cancelled and its state is saved.
								meetingSchedulePage.refreshCurrMonthCourseHourListHandler.cancel();
								meetingSchedulePage.savePageParam();
							}
						}
					}

					// The detail page is opened whether or not the current page is the schedule
					// page.
					CommonLibInteractiveWatch.openCourseHourDetailPage(unionGlobalData,"player_window_size_small",_courseHour,null,null,null,false);
				}
			}
		};
	}

	private View.OnClickListener getFavoriteOnClickListener(final CourseHour _courseHour){
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (_courseHour != null) {
					SingleActivityPageManager singlePageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibCalendar.activityName);
					if (singlePageManager != null) {
						SingleActivityPage sap = singlePageManager.getCurrentPageLink();
						// Nothing happens unless the schedule page is the current page, since the
						// dialog is shown by that page.
						if (sap != null && sap.getPageName() != null && sap.getPageName().compareTo(MeetingSchedulePage.class.getName()) == 0) {
							MeetingSchedulePage meetingSchedulePage = (MeetingSchedulePage)sap.getFragment(MeetingSchedulePage.class.getName(), InitLibCalendar.homeDrawLayoutName);
							meetingSchedulePage.showPromptDialog(_courseHour);
						}
					}
				}
			}
		};
	}

}
