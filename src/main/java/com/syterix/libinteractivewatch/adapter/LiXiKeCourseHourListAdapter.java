/*
 * Builds one row per course hour for a list and sorts each row into one of three looks by
 * comparing the hour's begin and end times with TimeUtil.wfesTifCurrentTimeMillis(). getView
 * inflates a row once and caches its child views in a MyItemView tag, so later calls only rebind
 * data. Each bind first resets the cached views, then sets icons, colors, the date label, the time
 * range, the avatar, the teacher name, the description and the YiYuYue badge from a MyCourseHour.
 * The date label comes from formatTimeToString, which asks getDayType for the current day shifted
 * by 0, +1 and -1 days and compares those strings with the item's date.
 */
package com.syterix.libinteractivewatch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libinteractivewatch.R;
import com.syterix.mycontrol.imageview.CircleImageView;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class LiXiKeCourseHourListAdapter extends BaseAdapter
{
	private Context mContext = null;
	/**
	 * The caller's list, held by reference, so changes to it show up on the next getCount or
	 * getView; it may be null, which is treated as empty.
	 */
	private ArrayList<MyCourseHour> mData = null;
	/**
	 * Used only to build avatar URLs; when it is null every row shows the default avatar.
	 */
	UnionGlobalData unionGlobalData = null;
	
	public LiXiKeCourseHourListAdapter(Context context,ArrayList<MyCourseHour> data,UnionGlobalData eccpUnionGlobalData)
	{
		mContext = context;
		mData = data;
		unionGlobalData = eccpUnionGlobalData;
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		if (mData != null && mData.size() > 0)
		{
			return mData.size();
		}
		return 0;
	}

	@Override
	public MyCourseHour getItem(int position) {
		// Returns null rather than throwing for a null list or a position at or past the end;
		// getView then leaves the reset row blank.
		if (mData != null && mData.size() > 0 && position < mData.size())
		{
			return mData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItemView myItemView = null;
		LinearLayout.LayoutParams lLayoutParams = null;
		FrameLayout.LayoutParams fLayoutParams = null;
		RelativeLayout.LayoutParams rLayoutParams = null;
		// A row is inflated and sized only when no recycled view is offered; a recycled view keeps
		// these sizes and only has its data rebound below.
		if(convertView == null){
			myItemView = new MyItemView();
			// Inflated with a null parent, so the root gets no parent layout params; each child
			// below still has params from its XML parent.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.liw_lxk_tab_dlg_course_hour_list_item, null); 
			((LinearLayout) convertView.findViewById(R.id.liw_lxktabdlg_chli_headRoot_ll)).setPadding((int)DisplayUtil.widthpx2px(23), 0, (int)DisplayUtil.widthpx2px(21), 0);
			myItemView.headIcon_iv = (ImageView) convertView.findViewById(R.id.liw_lxktabdlg_chli_headIcon_iv);
			// Each cast to LinearLayout, FrameLayout or RelativeLayout LayoutParams depends on
			// that view's parent type in the layout file; changing a parent type there throws
			// ClassCastException here.
			lLayoutParams = (LinearLayout.LayoutParams) myItemView.headIcon_iv.getLayoutParams();
			// Every size, margin and padding in this block is passed through DisplayUtil's width
			// or height conversion, and text sizes through px2sp, before being applied.
			lLayoutParams.width = (int)DisplayUtil.widthpx2px(60);
			lLayoutParams.height = (int)DisplayUtil.heightpx2px(60);
			myItemView.headIcon_iv.setLayoutParams(lLayoutParams);
			TextView headLable_tv = (TextView) convertView.findViewById(R.id.liw_lxktabdlg_chli_headLable_tv);
			lLayoutParams = (LinearLayout.LayoutParams) headLable_tv.getLayoutParams();
			lLayoutParams.leftMargin = (int)DisplayUtil.widthpx2px(19);
			headLable_tv.setLayoutParams(lLayoutParams);
			headLable_tv.setTextSize(DisplayUtil.px2sp(24));
			myItemView.headDate_tv = (TextView) convertView.findViewById(R.id.liw_lxktabdlg_chli_headDate_tv);
			lLayoutParams = (LinearLayout.LayoutParams) myItemView.headDate_tv.getLayoutParams();
			lLayoutParams.leftMargin = (int)DisplayUtil.widthpx2px(34);
			myItemView.headDate_tv.setLayoutParams(lLayoutParams);
			myItemView.headDate_tv.setTextSize(DisplayUtil.px2sp(24));
			myItemView.headTime_tv = (TextView) convertView.findViewById(R.id.liw_lxktabdlg_chli_headTime_tv);
			lLayoutParams = (LinearLayout.LayoutParams) myItemView.headTime_tv.getLayoutParams();
			lLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(22);
			myItemView.headTime_tv.setLayoutParams(lLayoutParams);
			myItemView.headTime_tv.setTextSize(DisplayUtil.px2sp(24));
			
			((FrameLayout) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyRoot_fl)).setPadding((int)DisplayUtil.widthpx2px(23), 0, (int)DisplayUtil.widthpx2px(21), 0);
			RelativeLayout bodyLeftLine_rl = (RelativeLayout) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyLeftLine_rl);
			fLayoutParams = (FrameLayout.LayoutParams) bodyLeftLine_rl.getLayoutParams();
			fLayoutParams.width = (int)DisplayUtil.widthpx2px(60);
			bodyLeftLine_rl.setLayoutParams(fLayoutParams);
			myItemView.bodyLeftLine_iv = (ImageView) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyLeftLine_iv);
			rLayoutParams = (RelativeLayout.LayoutParams) myItemView.bodyLeftLine_iv.getLayoutParams();
			rLayoutParams.width = (int)DisplayUtil.widthpx2px(3);
			myItemView.bodyLeftLine_iv.setLayoutParams(rLayoutParams);
			myItemView.contentRoot_ll = (LinearLayout) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyContentRoot_ll);
			fLayoutParams = (FrameLayout.LayoutParams) myItemView.contentRoot_ll.getLayoutParams();
			fLayoutParams.leftMargin = (int)DisplayUtil.widthpx2px(45);
			myItemView.contentRoot_ll.setLayoutParams(fLayoutParams);
			RelativeLayout bodyContentAvatar_rl = (RelativeLayout) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyContentAvatar_rl);
			rLayoutParams = (RelativeLayout.LayoutParams) bodyContentAvatar_rl.getLayoutParams();
			rLayoutParams.width = (int)DisplayUtil.widthpx2px(113);
			rLayoutParams.height = (int)DisplayUtil.heightpx2px(112);
			rLayoutParams.leftMargin = (int)DisplayUtil.widthpx2px(36);
			rLayoutParams.rightMargin = (int)DisplayUtil.widthpx2px(16);
			rLayoutParams.topMargin = (int)DisplayUtil.heightpx2px(24);
			bodyContentAvatar_rl.setLayoutParams(rLayoutParams);
			myItemView.contentAvatar_civ = (CircleImageView) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyContentAvatar_civ);
			myItemView.contentYiYuYue_iv = (ImageView) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyContentYiYuYue_iv);
			fLayoutParams = (FrameLayout.LayoutParams) myItemView.contentYiYuYue_iv.getLayoutParams();
			fLayoutParams.width = (int)DisplayUtil.widthpx2px(77);
			fLayoutParams.height = (int)DisplayUtil.heightpx2px(77);
			fLayoutParams.rightMargin = (int)DisplayUtil.widthpx2px(24);
			fLayoutParams.topMargin = (int)DisplayUtil.heightpx2px(34);
			myItemView.contentYiYuYue_iv.setLayoutParams(fLayoutParams);
			myItemView.contentYuYueBt_iv = (ImageView) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyContentYuYueBt_iv);
			fLayoutParams = (FrameLayout.LayoutParams) myItemView.contentYuYueBt_iv.getLayoutParams();
			fLayoutParams.width = (int)DisplayUtil.widthpx2px(105);
			fLayoutParams.height = (int)DisplayUtil.heightpx2px(84);
			myItemView.contentYuYueBt_iv.setLayoutParams(fLayoutParams);
			
			((LinearLayout) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyContentTxt_ll)).setPadding(0, (int)DisplayUtil.heightpx2px(30), 0, 0);
			myItemView.contentTeacherName_tv = (TextView) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyContentTeacherName_tv);
			myItemView.contentTeacherName_tv.setTextSize(DisplayUtil.px2sp(30));
			
			myItemView.contentLikeIcon_iv = (ImageView) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyContentLikeIcon_iv);
			lLayoutParams = (LinearLayout.LayoutParams) myItemView.contentLikeIcon_iv.getLayoutParams();
			lLayoutParams.width = (int)DisplayUtil.widthpx2px(26);
			lLayoutParams.height = (int)DisplayUtil.heightpx2px(24);
			lLayoutParams.leftMargin = (int)DisplayUtil.widthpx2px(8);
			myItemView.contentLikeIcon_iv.setLayoutParams(lLayoutParams);
			
			myItemView.contentDescription_tv = (TextView) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyContentDescription_tv);
			lLayoutParams = (LinearLayout.LayoutParams) myItemView.contentDescription_tv.getLayoutParams();
			lLayoutParams.topMargin = (int)DisplayUtil.heightpx2px(8);
			myItemView.contentDescription_tv.setLayoutParams(lLayoutParams);
			myItemView.contentDescription_tv.setTextSize(DisplayUtil.px2sp(22));
			
			myItemView.contentSpaceLine_rl = (RelativeLayout) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyContentSpaceLine_rl);
			myItemView.contentSpaceLine_rl.setPadding((int)DisplayUtil.widthpx2px(5), (int)DisplayUtil.heightpx2px(10), (int)DisplayUtil.widthpx2px(5), (int)DisplayUtil.heightpx2px(10));
			myItemView.contentSpaceLine_iv = (ImageView) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyContentSpaceLine_iv);
			rLayoutParams = (RelativeLayout.LayoutParams) myItemView.contentSpaceLine_iv.getLayoutParams();
			rLayoutParams.height = (int)DisplayUtil.heightpx2px(1);
			myItemView.contentSpaceLine_iv.setLayoutParams(rLayoutParams);
			myItemView.contentYiYuYueTime_ll = (LinearLayout) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyContentYiYuYueTime_ll);
			myItemView.contentYiYuYueTime_ll.setPadding(0, 0, 0, (int)DisplayUtil.heightpx2px(10));
			myItemView.contentYiYuYueTimeLabel_tv = (TextView) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyContentYiYuYueTimeLabel_tv);
			myItemView.contentYiYuYueTimeLabel_tv.setTextSize(DisplayUtil.px2sp(24));
			myItemView.contentYiYuYueTime_tv = (TextView) convertView.findViewById(R.id.liw_lxktabdlg_chli_bodyContentYiYuYueTime_tv);
			lLayoutParams = (LinearLayout.LayoutParams) myItemView.contentYiYuYueTime_tv.getLayoutParams();
			lLayoutParams.leftMargin = (int)DisplayUtil.widthpx2px(40);
			lLayoutParams.bottomMargin = (int)DisplayUtil.heightpx2px(10);
			myItemView.contentYiYuYueTime_tv.setLayoutParams(lLayoutParams);
			myItemView.contentYiYuYueTime_tv.setTextSize(DisplayUtil.px2sp(24));
			
			// The holder is stored on the row so a recycled row can reach its child views without
			// calling findViewById again.
			convertView.setTag(myItemView);
		}else{
			myItemView = (MyItemView) convertView.getTag();
		}
		// A recycled row still carries the visibility and text of the item it last showed, so
		// everything is cleared first. The time box, the like icon and the YuYue button are hidden
		// here, and nothing below shows them again.
		myItemView.contentYiYuYueTime_ll.setVisibility(View.GONE);
		myItemView.contentLikeIcon_iv.setVisibility(View.GONE);
		myItemView.contentYuYueBt_iv.setVisibility(View.INVISIBLE);
		myItemView.contentYiYuYue_iv.setVisibility(View.INVISIBLE);
		myItemView.headDate_tv.setText(null);
		myItemView.headTime_tv.setText(null);
		myItemView.contentTeacherName_tv.setText(null);
		myItemView.contentDescription_tv.setText(null);
		// The separator line is reset to the transparent color on every bind.
		myItemView.contentSpaceLine_iv.setBackgroundColor(mContext.getResources().getColor(R.color.my_transparent));
		
		MyCourseHour data = getItem(position);
		if (null != data && null != data.courseHour)
		{
			// One timestamp is read per bind and used both for picking the look and for the today,
			// tomorrow and yesterday label, so the two agree.
			long currentTime = TimeUtil.wfesTifCurrentTimeMillis();
			// Live look: begin at or before now and end strictly after now. With bTime=1000,
			// eTime=2000 and now=1500 this branch runs; at now=2000 it does not, because eTime >
			// now fails.
			if ((data.courseHour.bTime > 0) && (data.courseHour.eTime > 0) && data.courseHour.bTime <= currentTime && data.courseHour.eTime > currentTime)
			{
				myItemView.headIcon_iv.setImageResource(R.drawable.liw_lxktabdlg_chli_head_live_icon);
				myItemView.bodyLeftLine_iv.setBackgroundResource(R.drawable.liw_lxktabdlg_chli_body_live_line);
				myItemView.contentRoot_ll.setBackgroundResource(R.drawable.liw_lxktabdlg_chli_body_content_root_bg2);
				myItemView.contentTeacherName_tv.setTextColor(mContext.getResources().getColor(R.color.white));
				myItemView.contentDescription_tv.setTextColor(mContext.getResources().getColor(R.color.white));
				myItemView.contentYiYuYueTimeLabel_tv.setTextColor(mContext.getResources().getColor(R.color.white));
				myItemView.contentYiYuYueTime_tv.setTextColor(mContext.getResources().getColor(R.color.white));
				myItemView.contentYiYuYue_iv.setImageResource(R.drawable.liw_lxktabdlg_chli_body_yiyuyue2);
			}else if((data.courseHour.bTime > 0) && (data.courseHour.eTime > 0) && (currentTime >= data.courseHour.eTime))
			{
				myItemView.headIcon_iv.setImageResource(R.drawable.liw_lxktabdlg_chli_head_lookback_icon);
				myItemView.bodyLeftLine_iv.setBackgroundResource(R.drawable.liw_lxktabdlg_chli_body_lookback_line);
				myItemView.contentRoot_ll.setBackgroundResource(R.drawable.liw_lxktabdlg_chli_body_content_root_bg1);
				myItemView.contentTeacherName_tv.setTextColor(0xFF7A7A7A);
				myItemView.contentDescription_tv.setTextColor(0xFF949494);
				myItemView.contentYiYuYueTimeLabel_tv.setTextColor(0xFF949494);
				myItemView.contentYiYuYueTime_tv.setTextColor(0xFF949494);
				myItemView.contentYiYuYue_iv.setImageResource(R.drawable.liw_lxktabdlg_chli_body_yiyuyue1);
			}else if(data.courseHour.bTime > 0)
			{
				myItemView.headIcon_iv.setImageResource(R.drawable.liw_lxktabdlg_chli_head_yugao_icon);
				myItemView.bodyLeftLine_iv.setBackgroundResource(R.drawable.liw_lxktabdlg_chli_body_yugao_line);
				myItemView.contentRoot_ll.setBackgroundResource(R.drawable.liw_lxktabdlg_chli_body_content_root_bg1);
				myItemView.contentTeacherName_tv.setTextColor(0xFF7A7A7A);
				myItemView.contentDescription_tv.setTextColor(0xFF949494);
				myItemView.contentYiYuYueTimeLabel_tv.setTextColor(0xFF949494);
				myItemView.contentYiYuYueTime_tv.setTextColor(0xFF949494);
				myItemView.contentYiYuYue_iv.setImageResource(R.drawable.liw_lxktabdlg_chli_body_yiyuyue1);
			}
			// The date and time texts stay cleared unless a begin time exists.
			if (data.courseHour.bTime > 0)
			{
				myItemView.headDate_tv.setText(formatTimeToString(currentTime,data.courseHour.bTime,"yyyy-MM-dd"));
				// The range is only "HH:mm" for the begin time, with " - HH:mm" added when an end
				// time exists, e.g. "09:00 - 09:45".
				String timeString = TimeUtil.formatRingingDayTime(data.courseHour.bTime,"HH:mm");
				if (data.courseHour.eTime > 0)
				{
					timeString += " - " + TimeUtil.formatRingingDayTime(data.courseHour.eTime,"HH:mm");
				}
				myItemView.headTime_tv.setText(timeString);
			}
			// An avatar is loaded only when both the global data and an account name are present;
			// otherwise the placeholder drawable is set directly.
			if (null != unionGlobalData && !TextUtils.isEmpty(data.courseHour.accountName))
			{
				ImageCache.displayImage(unionGlobalData.getAvatarURL(data.courseHour.accountName), myItemView.contentAvatar_civ, R.drawable.liw_chdp_avatar_bg);
			}else
			{
				myItemView.contentAvatar_civ.setImageResource(R.drawable.liw_chdp_avatar_bg);
			}
			if (!TextUtils.isEmpty(data.courseHour.teacherName))
			{
				myItemView.contentTeacherName_tv.setText(data.courseHour.teacherName);
			}
			if (!TextUtils.isEmpty(data.courseHour.courseHourName))
			{
				myItemView.contentDescription_tv.setText(data.courseHour.courseHourName);
			}
			// The badge image was picked above to match the look; here only its visibility follows
			// the item's flag.
			if (data.isYiYuYue)
			{
				myItemView.contentYiYuYue_iv.setVisibility(View.VISIBLE);
			}else
			{
				myItemView.contentYiYuYue_iv.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}

	/**
	 * Turns itemTime into a relative day label or a formatted date. It returns null when either
	 * time is not positive or the item's date string is empty. The comparison always uses
	 * "yyyy-MM-dd", and fmstr applies only to the fallback text.
	 */
	private String formatTimeToString(long currentTime,long itemTime,String fmstr)
	{
		if (currentTime > 0 && itemTime > 0)
		{
			String dateString = null;
			dateString = TimeUtil.formatRingingDayTime(itemTime, "yyyy-MM-dd");
			if (!TextUtils.isEmpty(dateString))
			{
				// The three reference days are formatted in the same pattern as dateString, so an
				// exact string match means the same calendar day.
				String today = getDayType(currentTime, 0, "yyyy-MM-dd");
				String tomorrow = getDayType(currentTime, 1, "yyyy-MM-dd");
				String yesterday = getDayType(currentTime, -1, "yyyy-MM-dd");
				// For an item dated one day after now this check fails and the next one returns
				// the tomorrow label; three days ahead falls through to the formatted date.
				if (dateString.compareTo(today) == 0)
				{
					return "今天";
				}else if (dateString.compareTo(tomorrow) == 0)
				{
					return "明天";
				}else if (dateString.compareTo(yesterday) == 0)
				{
					return "昨天";
				}else
				{
					return TimeUtil.formatRingingDayTime(itemTime, fmstr);
				}
			}
		}
		// Both a non-positive time and an empty date string end here with null, which leaves the
		// date view blank.
		return null;
	}
	
	/**
	 * Returns the date that is `day` days from `time`, formatted with fmstr, using the default
	 * time zone and locale of GregorianCalendar and SimpleDateFormat.
	 */
	private String getDayType(long time, int day,String fmstr)
	{
		Date dt = new Date(time);
		Calendar cal = new GregorianCalendar();
		cal.setTime(dt);
		// Adding to DAY_OF_MONTH carries across month and year ends, so January 31 plus 1 gives
		// February 1.
		cal.add(Calendar.DAY_OF_MONTH, day);
		dt = cal.getTime();
		return new SimpleDateFormat(fmstr).format(dt);
	}
	
	/**
	 * Holder for one row's child views, built once at inflation and fetched from the row's tag on
	 * reuse.
	 */
	class MyItemView {
		public ImageView headIcon_iv = null;
		public TextView headDate_tv = null;
		public TextView headTime_tv = null;
		
		public ImageView bodyLeftLine_iv = null;
		public LinearLayout contentRoot_ll = null;
		public CircleImageView contentAvatar_civ = null;
		public ImageView contentYiYuYue_iv = null;
		public ImageView contentYuYueBt_iv = null;
		public TextView contentTeacherName_tv = null;
		public ImageView contentLikeIcon_iv = null;
		public TextView contentDescription_tv = null;
		public RelativeLayout contentSpaceLine_rl = null;
		public ImageView contentSpaceLine_iv = null;
		public LinearLayout contentYiYuYueTime_ll = null;
		public TextView contentYiYuYueTimeLabel_tv = null;
		public TextView contentYiYuYueTime_tv = null;
	}
	
	/**
	 * Pairs a CourseHour with the isYiYuYue flag that controls the badge; a null courseHour leaves
	 * the row blank.
	 */
	public static class MyCourseHour
	{
		public boolean isYiYuYue = false;
		public CourseHour courseHour = null;
		public MyCourseHour(boolean isYiYuYue,CourseHour courseHour)
		{
			this.isYiYuYue = isYiYuYue;
			this.courseHour = courseHour;
		}
	}
}
