/*
 * Backs a list of course hours by inflating each row once, sizing its views through DisplayUtil
 * and ViewUtils, and caching them in a MyItemView tag. On every bind, getView resets the row, then
 * refills the play marker, status badge, name and start time. currentCourseHourID decides which
 * row shows the play icon, and a non-null courseCategory switches icons to the green drawables.
 * liveCourse and liveCourseCheckIsOwn together choose between a trial badge and a time-based live,
 * replay or preview badge. The setters only store fields, so visible rows change only when the
 * list rebinds them.
 */
package com.syterix.libinteractivewatch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libinteractivewatch.R;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;

import java.util.ArrayList;

public class CourseHourListTDAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<CourseHour> mData = null;
	/**
	 * Compared for exact string equality with each row's courseHourID; a null or empty value marks
	 * no row.
	 */
	private String currentCourseHourID = null;
	/**
	 * Only its nullness is read: any non-null array, even an empty one, selects the green
	 * drawables.
	 */
	private String[] courseCategory = null;

	/**
	 * Read together with liveCourse in getView. Rows show the trial badge only when liveCourse is
	 * set and this is false; otherwise they show the time badge.
	 */
	boolean liveCourseCheckIsOwn = false;
	private LiveCourse liveCourse = null;

	public CourseHourListTDAdapter(Context context, ArrayList<CourseHour> data, String currentCourseHourID, String[] courseCategory) {
		mContext = context;
		mData = data;
		this.currentCourseHourID = currentCourseHourID;
		this.courseCategory = courseCategory;
	}

	public void setLiveCourseCheckIsOwn(boolean _liveCourseCheckIsOwn) {
		liveCourseCheckIsOwn = _liveCourseCheckIsOwn;
	}

	public boolean getLiveCourseCheckIsOwn() {
		return liveCourseCheckIsOwn;
	}

	public void setLiveCourse(LiveCourse _liveCourse) {
		liveCourse = _liveCourse;
	}

	@Override
	public int getCount() {
		// Null and empty data both give zero rows.
		if (mData != null && mData.size() > 0) {
			return mData.size();
		} else {
			return 0;
		}
	}

	@Override
	public CourseHour getItem(int position) {
		// Past the end, or with no data, this returns null, and getView then leaves the row blank.
		if (mData != null && mData.size() > 0 && position < mData.size()) {
			return mData.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder stored in the row's tag, so a recycled row skips findViewById and the one-time sizing
	 * below.
	 */
	class MyItemView {
		public ImageView isPlayIcon_iv = null;
		public ImageView statusIcon_iv = null;
		public TextView name_tv = null;
		public TextView time_tv = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItemView itemView;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.liw_tab_dlg_course_hour_list_item, null);

			RelativeLayout root_rl = (RelativeLayout)convertView.findViewById(R.id.liw_tdchli_conectRoot_rl);
			// Paddings are converted through DisplayUtil width and height scaling. This is done
			// only on first inflation because recycled rows keep them.
			root_rl.setPadding((int)DisplayUtil.widthpx2px(25), (int)DisplayUtil.heightpx2px(15), (int)DisplayUtil.widthpx2px(25), (int)DisplayUtil.heightpx2px(15));

			LinearLayout info_ll = (LinearLayout)convertView.findViewById(R.id.liw_tdchli_info_ll);
			info_ll.setPadding((int)DisplayUtil.widthpx2px(25), 0, (int)DisplayUtil.widthpx2px(25), 0);

			itemView = new MyItemView();

			itemView.isPlayIcon_iv = (ImageView)convertView.findViewById(R.id.liw_tdchli_isPlayIcon_iv);
			RelativeLayout.LayoutParams isPlayIcon_iv_rllp = (RelativeLayout.LayoutParams)itemView.isPlayIcon_iv.getLayoutParams();
			isPlayIcon_iv_rllp.width = (int)DisplayUtil.widthpx2px(43);
			isPlayIcon_iv_rllp.height = (int)DisplayUtil.heightpx2px(49);
			itemView.isPlayIcon_iv.setLayoutParams(isPlayIcon_iv_rllp);
			itemView.statusIcon_iv = (ImageView)convertView.findViewById(R.id.liw_tdchli_statusIcon_iv);
			// Initial badge size; getView resizes it on each bind to 80x40 for trial rows and back
			// to 128x51 for time badges.
			ViewUtils.setViewLayoutParams(itemView.statusIcon_iv, 128, 51);
			itemView.name_tv = (TextView)convertView.findViewById(R.id.liw_tdchli_name_tv);
			itemView.name_tv.setTextSize(DisplayUtil.px2sp(30));
			itemView.time_tv = (TextView)convertView.findViewById(R.id.liw_tdchli_time_tv);
			itemView.time_tv.setTextSize(DisplayUtil.px2sp(24));

			// The icon colour depends only on courseCategory, which is fixed at construction, so
			// setting it once per inflated row is enough.
			if (courseCategory != null) {
				itemView.isPlayIcon_iv.setImageResource(R.drawable.liw_tdchli_is_play_icon_gre);
			} else {
				itemView.isPlayIcon_iv.setImageResource(R.drawable.liw_tdchli_is_play_icon_org);
			}

			convertView.setTag(itemView);
		} else {
			itemView = (MyItemView)convertView.getTag();
		}

		// Every reused row is cleared first, so values from its previous binding cannot survive
		// when no branch below sets them.
		itemView.isPlayIcon_iv.setVisibility(View.INVISIBLE);
		itemView.statusIcon_iv.setVisibility(View.INVISIBLE);
		itemView.name_tv.setText(null);
		itemView.time_tv.setText(null);

		CourseHour courseHour = getItem(position);
		if (courseHour != null) {
			// The play icon appears only on the row whose ID equals currentCourseHourID exactly.
			if (!TextUtils.isEmpty(currentCourseHourID) && (currentCourseHourID.compareTo(courseHour.courseHourID) == 0)) {
				itemView.isPlayIcon_iv.setVisibility(View.VISIBLE);
			}

			if (liveCourse != null && !liveCourseCheckIsOwn) {
				// Trial rows are those whose bontrial is exactly "1"; other rows keep the badge
				// hidden.
				if (!TextUtils.isEmpty(courseHour.bontrial) && (courseHour.bontrial.compareTo("1") == 0)) {
					ViewUtils.setViewLayoutParams(itemView.statusIcon_iv, 80, 40);
					itemView.statusIcon_iv.setVisibility(View.VISIBLE);
					itemView.statusIcon_iv.setImageResource(R.drawable.liw_tdchli_shi_kan_bg_gre);
				}
			} else {
				// The size is restored because a recycled view may still carry the 80x40 trial
				// size.
				ViewUtils.setViewLayoutParams(itemView.statusIcon_iv, 128, 51);
				itemView.statusIcon_iv.setVisibility(View.VISIBLE);
				// Example: bTime 1000 and eTime 2000 give live at now 1500, replay at now 2000
				// (eTime itself is no longer live), and preview at now 500. A zero or negative
				// time always falls to preview.
				long now = TimeUtil.wfesTifCurrentTimeMillis();
				if (courseHour.bTime > 0 && courseHour.eTime > 0 && courseHour.bTime <= now && courseHour.eTime > now) {
					// 直播中
					itemView.statusIcon_iv.setImageResource(R.drawable.liw_tdchli_live_bg_org);
				} else if (courseHour != null && courseHour.bTime > 0 && courseHour.eTime > 0 && now >= courseHour.eTime) {
					// 回放中
					if (courseCategory != null) {
						itemView.statusIcon_iv.setImageResource(R.drawable.liw_tdchli_look_back_bg_gre);
					} else {
						itemView.statusIcon_iv.setImageResource(R.drawable.liw_tdchli_look_back_bg_org);
					}
				} else {
					// 预告
					itemView.statusIcon_iv.setImageResource(R.drawable.liw_tdchli_yu_gao_bg_org);
				}
			}
			// Falls back to courseName; if both are empty, the name stays null from the reset.
			if (!TextUtils.isEmpty(courseHour.courseHourName)) {
				itemView.name_tv.setText(courseHour.courseHourName);
			} else if (!TextUtils.isEmpty(courseHour.courseName)) {
				itemView.name_tv.setText(courseHour.courseName);
			}
			// The start time is filled for every row, whichever badge branch ran.
			itemView.time_tv.setText(TimeUtil.formatRingingDayTime(courseHour.bTime, "yyyy-MM-dd HH:mm"));
		}

		return convertView;
	}
}
