/*
 * Backs an expandable schedule list. Each group is a label string, and its children are the
 * CourseHour entries at the same index in a parallel list of lists. Group rows show the label, and
 * only the first group also shows today's month and day on the right. Child rows show one course
 * hour's time range, name, host and description. Group 0 children show the bare time range, while
 * later groups prefix it with the weekday produced by formatWeek.
 */
package com.syterix.libtiftvformobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syterix.libtiftvformobile.R;
import com.syterix.libtiftvformobile.data.CourseHour;
import com.syterix.mylibbase.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat") 
public class MeetingScheduleExpandableListAdapter extends BaseExpandableListAdapter {
	private Context mContext = null;
	private ArrayList<String> mGroups = null;
	/**
	 * mChildren.get(i) holds the children of mGroups.get(i). The constructor keeps the given list
	 * references as they are.
	 */
	private ArrayList<ArrayList<CourseHour>> mChildren = null;

	public MeetingScheduleExpandableListAdapter(Context context,ArrayList<String> groups,ArrayList<ArrayList<CourseHour>> children) {
    	mContext = context;
    	mGroups = groups;
    	mChildren = children;
    }

	@Override
	public CourseHour getChild(int groupPosition, int childPosition) {
		// Returns null when the outer list is empty or the group's list is null or empty.
		// Otherwise both indexes must be in range.
		CourseHour ret = null;
		if (mChildren != null && mChildren.isEmpty() == false && mChildren.get(groupPosition) != null 
				&& mChildren.get(groupPosition).isEmpty() == false && mChildren.get(groupPosition).get(childPosition) != null) {
			ret = mChildren.get(groupPosition).get(childPosition);
		}
		return ret;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions; hasStableIds reports true for them.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled view is reused as is. The time view is written only when its value is
		// present; the name, host and description views are cleared when their value is absent.
		if(convertView == null){
    		LayoutInflater infalInflater = (LayoutInflater) mContext
    				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		convertView = infalInflater.inflate(R.layout.meeting_schedule_list_child, null);
    	}
		
    	CourseHour tmpCourseHour = getChild(groupPosition, childPosition);
    	if (tmpCourseHour != null) {
    		// The row's tag is set to the course hour's begin day in year-month-day form without
    		// zero padding. bTime and eTime are passed to format as millisecond values.
    		SimpleDateFormat formatTagTime = new SimpleDateFormat("yyyy-M-d");
    		String tagTime = formatTagTime.format(tmpCourseHour.bTime);
    		convertView.setTag(tagTime);
    		
    		SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
    		String beginTime = formatTime.format(tmpCourseHour.bTime);
    		String endTime = formatTime.format(tmpCourseHour.eTime);
    		String week = formatWeek(tmpCourseHour.bTime);
    		if (beginTime != null && beginTime.length() > 0 && endTime != null && endTime.length() > 0 
    				&& week != null && week.length() > 0) {
    			String tmpStr = beginTime + " - " + endTime;
    			// For group 0 the text is just the range, for example "09:00 - 10:30". Later
    			// groups prepend the weekday in parentheses before it.
    			if (groupPosition > 0) {
    				tmpStr = "(" + week + ")" + tmpStr;
    			}
    			TextView timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
    			timeTextView.setText(tmpStr);
    		}
    		if (tmpCourseHour.courseName != null && tmpCourseHour.courseName.length() > 0) {
    			TextView nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
    			nameTextView.setText(tmpCourseHour.courseName);
    		} else {
    			((TextView)convertView.findViewById(R.id.nameTextView)).setText("");
    		}
    		if (tmpCourseHour.teacherName != null && tmpCourseHour.teacherName.length() > 0) {
    			TextView hostTextView = (TextView)convertView.findViewById(R.id.hostTextView);
    			// The host label comes from the host string resource followed by ": ", with the
    			// teacher name in a separate view.
    			hostTextView.setText(mContext.getResources().getString(R.string.host) + ": ");
    			TextView hostValueTextView = (TextView)convertView.findViewById(R.id.hostValueTextView);
    			hostValueTextView.setText(tmpCourseHour.teacherName);
    		} else {
    			((TextView)convertView.findViewById(R.id.hostTextView)).setText("");
    			((TextView)convertView.findViewById(R.id.hostValueTextView)).setText("");
    		}
    		if (tmpCourseHour.description != null && tmpCourseHour.description.length() > 0) {
    			TextView descriptionTextView = (TextView)convertView.findViewById(R.id.descriptionTextView);
    			descriptionTextView.setText(tmpCourseHour.description);
    		} else {
    			((TextView)convertView.findViewById(R.id.descriptionTextView)).setText("");
    		}
    	}
    	return convertView;
    }
	
	@Override
	public int getChildrenCount(int groupPosition) {
		int ret = 0;
		// A null or empty child list for the group counts as zero children.
		if (mChildren != null && mChildren.get(groupPosition) != null && mChildren.get(groupPosition).size() > 0) {
			ret = mChildren.get(groupPosition).size();
		}
		return ret;
	}

	@Override
	public String getGroup(int groupPosition) {
		String ret = null;
		if (mGroups != null && mGroups.get(groupPosition) != null) {
			ret = mGroups.get(groupPosition);
		}
		return ret;
	}

	@Override
	public int getGroupCount() {
		int ret = 0;
		if (mGroups != null && mGroups.size() > 0) {
			ret = mGroups.size();
		}
		return ret;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if(convertView == null){
    		LayoutInflater infalInflater = (LayoutInflater) mContext
    				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		convertView = infalInflater.inflate(R.layout.meeting_schedule_list_group, null);
    	}
		//set group text
    	TextView leftTextView = (TextView)convertView.findViewById(R.id.leftTextView);
    	leftTextView.setText(getGroup(groupPosition));
    	//set group value text
    	if (groupPosition > 0) {
    		TextView rightTextView = (TextView)convertView.findViewById(R.id.rightTextView);
        	rightTextView.setText("");
    	}else{
    		//set group value text（today date）
    		TextView rightTextView = (TextView)convertView.findViewById(R.id.rightTextView);
    		SimpleDateFormat formatDate = new SimpleDateFormat("MM月dd日");
    		// The date is taken from TimeUtil.currentTimeMillis at bind time, so it reflects the
    		// current day each time the header is drawn.
    		rightTextView.setText(formatDate.format(new Date(TimeUtil.currentTimeMillis())));
    	}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Pattern E yields a short weekday name for the default locale. The seven short forms listed
	 * are mapped to their long forms, and any other output passes through unchanged. An empty
	 * result gives null, which makes getChildView skip the time text.
	 */
	private String formatWeek(long _time){
		String ret = null;
		SimpleDateFormat formatWeek = new SimpleDateFormat("E");
		String tmpWeek = formatWeek.format(_time);
		if (tmpWeek != null && tmpWeek.length() > 0) {
			if (tmpWeek.equals("周一")) {
				ret = "星期一";
			}else if (tmpWeek.equals("周二")) {
				ret = "星期二";
			}else if (tmpWeek.equals("周三")) {
				ret = "星期三";
			}else if (tmpWeek.equals("周四")) {
				ret = "星期四";
			}else if (tmpWeek.equals("周五")) {
				ret = "星期五";
			}else if (tmpWeek.equals("周六")) {
				ret = "星期六";
			}else if (tmpWeek.equals("周日")) {
				ret = "星期日";
			}else{
				ret = tmpWeek;
			}
		}
		return ret;
	}
}
