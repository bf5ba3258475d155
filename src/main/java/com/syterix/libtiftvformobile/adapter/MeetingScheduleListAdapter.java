/*
 * Binds a list of CourseHour entries to rows of a schedule list and reuses recycled rows through a
 * holder kept in each view's tag. Each bind fills the time range, name, host, description and
 * favorite icon from the entry, then attaches two click handlers. Tapping the row stores the entry
 * in InitLibraryTif.selectCourseHour and opens the meeting content page. Tapping the favorite area
 * asks the currently shown MeetingSchedulePage to show its prompt dialog for that entry. The list
 * passed to the constructor is held by reference, not copied.
 */
package com.syterix.libtiftvformobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libtiftvformobile.InitLibraryTif;
import com.syterix.libtiftvformobile.MeetingSchedulePage;
import com.syterix.libtiftvformobile.R;
import com.syterix.libtiftvformobile.TifActivity;
import com.syterix.libtiftvformobile.data.CourseHour;
import com.syterix.libtiftvformobile.view.TopMenuView;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class MeetingScheduleListAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * The constructor replaces this with its argument, which may be null; getCount and getItem
	 * treat null as an empty list.
	 */
	private ArrayList<CourseHour> mData = new ArrayList<CourseHour>();
	
	public MeetingScheduleListAdapter(Context _context, ArrayList<CourseHour> _data) {
		mContext = _context;
		mData = _data;
	}

	@Override
	public int getCount() {
		int ret = 0;
		// A null or empty list yields zero rows.
		if (mData != null && mData.size() > 0) {
			ret = mData.size();
		}
		return ret;
	}

	@Override
	public CourseHour getItem(int position) {
		CourseHour ret = null;
		// Returns null for a null or empty list; otherwise position must lie within the list's
		// bounds.
		if (mData != null && mData.size() > 0) {
			ret = mData.get(position);
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not follow an entry when the list changes.
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItemView itemView = null;
		// Child views are inflated and looked up only for a fresh row; a recycled row reuses the
		// holder saved in its tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.meeting_schedule_list_child, null);
			itemView = new MyItemView();
			itemView.itemRoot_rl = (RelativeLayout) convertView.findViewById(R.id.itemRoot_rl);
			itemView.favorite_iv = (ImageView) convertView.findViewById(R.id.favorite_iv);
			itemView.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			itemView.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			itemView.hostTextView = (TextView) convertView.findViewById(R.id.hostTextView);
			itemView.hostValueTextView = (TextView) convertView.findViewById(R.id.hostValueTextView);
			itemView.descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
			itemView.favorite_rl = (RelativeLayout) convertView.findViewById(R.id.favorite_rl);
			convertView.setTag(itemView);
		} else {
			itemView = (MyItemView) convertView.getTag();
		}
		
		final CourseHour tmpCourseHour = getItem(position);
		if (tmpCourseHour != null) {
			// bTime and eTime are formatted as 24-hour HH:mm, so a begin at 9:05 and an end at
			// 10:30 give "09:05 - 10:30".
			SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
			String beginTime = formatTime.format(tmpCourseHour.bTime);
			String endTime = formatTime.format(tmpCourseHour.eTime);
			String week = formatWeek(tmpCourseHour.bTime);
			// The weekday string only gates this branch; if any of the three strings is empty, the
			// time text is left unchanged.
			if (beginTime != null && beginTime.length() > 0 && endTime != null && endTime.length() > 0 && week != null
					&& week.length() > 0) {
				String tmpStr = beginTime + " - " + endTime;
				itemView.timeTextView.setText(tmpStr);
			}
			
			// Each text field is set on both branches so a recycled row never keeps the previous
			// entry's values.
			if (tmpCourseHour.courseName != null && tmpCourseHour.courseName.length() > 0)
				itemView.nameTextView.setText(tmpCourseHour.courseName);
			else
				itemView.nameTextView.setText("");

			// The host label and its value are shown together, and only when a teacher name
			// exists.
			if (tmpCourseHour.teacherName != null && tmpCourseHour.teacherName.length() > 0) {
				itemView.hostTextView.setText(mContext.getResources().getString(R.string.host) + ": ");
				itemView.hostValueTextView.setText(tmpCourseHour.teacherName);
			} else {
				itemView.hostTextView.setText("");
				itemView.hostValueTextView.setText("");
			}
			
			if (tmpCourseHour.description != null && tmpCourseHour.description.length() > 0)
				itemView.descriptionTextView.setText(tmpCourseHour.description);
			else
				itemView.descriptionTextView.setText("");
			
			// A non-empty favoriteCourseHourId marks the entry as a favorite; CourseHourList fills
			// it in from the favorite list when it loads.
			if(tmpCourseHour.favoriteCourseHourId != null && tmpCourseHour.favoriteCourseHourId.length() > 0){
				itemView.favorite_iv.setImageResource(R.drawable.tif_ms_has_favorite_icon_normal);
			}else{
				itemView.favorite_iv.setImageResource(R.drawable.tif_ms_no_favorite_icon_normal);
			}
			
			// Listeners are replaced on every bind; otherwise a recycled row would act on the
			// entry it showed before.
			itemView.itemRoot_rl.setOnClickListener(getItemOnClickListener(tmpCourseHour));
			itemView.favorite_rl.setOnClickListener(getFavoriteOnClickListener(tmpCourseHour));
		}
		
		return convertView;
	}
	
	/**
	 * Formats the time with pattern "E" in the default locale and maps each of the seven short
	 * weekday names listed below to its long form. Any other result, such as another locale's
	 * name, is returned unchanged. The method returns null only when formatting gives an empty
	 * string.
	 */
	private String formatWeek(long _time) {
		String ret = null;
		SimpleDateFormat formatWeek = new SimpleDateFormat("E");
		String tmpWeek = formatWeek.format(_time);
		if (tmpWeek != null && tmpWeek.length() > 0) {
			if (tmpWeek.equals("周一")) {
				ret = "星期一";
			} else if (tmpWeek.equals("周二")) {
				ret = "星期二";
			} else if (tmpWeek.equals("周三")) {
				ret = "星期三";
			} else if (tmpWeek.equals("周四")) {
				ret = "星期四";
			} else if (tmpWeek.equals("周五")) {
				ret = "星期五";
			} else if (tmpWeek.equals("周六")) {
				ret = "星期六";
			} else if (tmpWeek.equals("周日")) {
				ret = "星期日";
			} else {
				ret = tmpWeek;
			}
		}
		
		return ret;
	}
	
	/**
	 * The selection is stored in the static InitLibraryTif.selectCourseHour field before the page
	 * opens, so the field is already set when openMeetingContentPage runs.
	 */
	private View.OnClickListener getItemOnClickListener(final CourseHour _courseHour) {  
        return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_courseHour != null){
					InitLibraryTif.selectCourseHour = _courseHour;
					TopMenuView.openMeetingContentPage(null);
				}
			}
		};
    }  
	
	/**
	 * Does nothing unless the TifActivity page manager exists and its current page is
	 * MeetingSchedulePage. In that case the fragment is looked up by class name and the
	 * "R.id.fragment_body_fl" key, and it is asked to show its prompt dialog for this entry.
	 */
	private View.OnClickListener getFavoriteOnClickListener(final CourseHour _courseHour) {  
        return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_courseHour != null){
					SingleActivityPageManager manager = ActivityPageManager
							.getSingleActivityPageManagerByName(TifActivity.class
									.getName());
					if (manager != null) {
						SingleActivityPage currMyPage = manager
								.getCurrentPageLink();
						if (currMyPage != null
								&& currMyPage.getPageName() != null) {
							String pageName = currMyPage.getPageName();
							if (pageName.compareTo(MeetingSchedulePage.class
									.getName()) == 0) {
								MeetingSchedulePage curFragment = (MeetingSchedulePage) currMyPage
										.getFragment(
												MeetingSchedulePage.class
														.getName(),
												"R.id.fragment_body_fl");
								curFragment.showPromptDialog(_courseHour);
							}
						}
					}
				}
			}
		};
    }  
	
	/**
	 * Holds one row's child views and is stored as that row's tag.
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
}
