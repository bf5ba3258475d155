/*
 * Lists CourseHour entries, each row showing the hour's name, a time line and an optional status
 * image. getView builds or reuses a holder, clears all three parts, then fills only what the entry
 * provides. The time line is built by formatTimeToString, which compares the start day with today,
 * tomorrow and yesterday. Those days are computed by getDayType from TimeUtil's current time, and
 * the day label is followed by a morning or afternoon label and the HH:mm start and end.
 */
package com.syterix.libenglishcorner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libenglishcorner.R;
import com.syterix.mydatatif.aquapass.TeacherComment;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CoursehourCommentAdapter extends BaseAdapter {
	private static Logger Log = Logger.getLogger(CoursehourCommentAdapter.class);
	private Context mContext = null;
	private ArrayList<CourseHour> mData = null;

	public CoursehourCommentAdapter(Context context, ArrayList<CourseHour> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so getItem and getView are never asked for a
		// row.
		if (mData != null && mData.size() > 0) {
			return mData.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		MyViewHodler hodler;
		// Sizing and layout params are applied only in the inflation branch; a recycled row keeps
		// them from the first time it was built.
		if (convertView != null) {
			view = convertView;
			hodler = (MyViewHodler) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_coursehourcommentpage, parent, false);
			hodler = new MyViewHodler();

			hodler.modm_ec_ccp_item_title_rl = (RelativeLayout) view.findViewById(R.id.modm_ec_ccp_item_title_rl);
			hodler.modm_ec_ccp_item_title_tv = (TextView) view.findViewById(R.id.modm_ec_ccp_item_title_tv);
			hodler.modm_ec_ccp_item__time = (TextView) view.findViewById(R.id.modm_ec_ccp_item__time);
			hodler.modm_ec_ccp_item__img = (ImageView) view.findViewById(R.id.modm_ec_ccp_item__img);
			hodler.modm_ec_ccp_item_view = view.findViewById(R.id.modm_ec_ccp_item_view);
			
			hodler.modm_ec_ccp_item_title_tv.setTextSize (DisplayUtil.px2sp(30));
			ViewUtils.setViewLayoutParams (hodler.modm_ec_ccp_item_title_tv, 396, -1, new float[]{49,22,0,0});
			
			hodler.modm_ec_ccp_item__time.setTextSize (DisplayUtil.px2sp(28));
			ViewUtils.setViewLayoutParams (hodler.modm_ec_ccp_item__time, -1, -1, new float[]{49,0,0,26});
			
			ViewUtils.setViewLayoutParams (hodler.modm_ec_ccp_item_title_rl, -1, 165);
			ViewUtils.setViewLayoutParams (hodler.modm_ec_ccp_item__img, 100, 100, new float[]{0,0,33,0});
			
			view.setTag(hodler);
		}
		// All three parts are reset first because a recycled row still shows the previous entry. A
		// missing name, a missing start time or no comment times then leave a blank or hidden
		// part.
		hodler.modm_ec_ccp_item__img.setVisibility(View.GONE);
		hodler.modm_ec_ccp_item_title_tv.setText(null);
		hodler.modm_ec_ccp_item__time.setText(null);
		CourseHour courseHour = mData.get(position);
		if (courseHour != null) {
			if(!TextUtils.isEmpty(courseHour.courseHourName)){
				hodler.modm_ec_ccp_item_title_tv.setText(courseHour.courseHourName);
			}
			// Without a positive bTime the time stays empty. With bTime but no positive eTime,
			// only the HH:mm start is shown, without a day or morning/afternoon label.
			if(courseHour.bTime > 0){
				String timeStr = TimeUtil.formatRingingDayTime(courseHour.bTime, "HH:mm");
				if(courseHour.eTime > 0){
					Calendar bCalendar = Calendar.getInstance();
					bCalendar.setTimeInMillis(courseHour.bTime);
					int hour = bCalendar.get(Calendar.HOUR);
					// The morning/afternoon label comes from the device's default calendar. For
					// example, a start at 09:30 today and an end at 10:15 produce "今天\t上午09:30 -
					// 10:15".
					int AM_PM = bCalendar.get(Calendar.AM_PM);
					long currentTimeLong = TimeUtil.wfesTifCurrentTimeMillis();
					if(AM_PM == Calendar.AM){
						timeStr = formatTimeToString(currentTimeLong, courseHour.bTime, "yyyy-MM-dd") + "\t上午"
								+ timeStr + " - " + TimeUtil.formatRingingDayTime(courseHour.eTime, "HH:mm");
					}else if(AM_PM == Calendar.PM){
						timeStr = formatTimeToString(currentTimeLong, courseHour.bTime, "yyyy-MM-dd") + "\t下午"
								+ timeStr + " - " + TimeUtil.formatRingingDayTime(courseHour.eTime, "HH:mm");
					}
				}
				hodler.modm_ec_ccp_item__time.setText(timeStr);
			}
			TeacherComment teacherComment = courseHour.teacherComment;
			// The status image appears only when getTimes is positive. A non-empty Score list
			// selects yipingjia, and an empty one selects weipingjia.
			if(teacherComment.getTimes > 0){
				if(teacherComment.Score.size() > 0){
					hodler.modm_ec_ccp_item__img.setImageResource(R.drawable.yipingjia);
				}else{
					hodler.modm_ec_ccp_item__img.setImageResource(R.drawable.weipingjia);
				}
				hodler.modm_ec_ccp_item__img.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	/**
	 * Returns null if either time is not positive. Both days are compared as yyyy-MM-dd strings,
	 * so the time of day does not matter. Equal to today gives "今天", one day after gives "明天", one
	 * day before gives "昨天", and any other day is formatted with formatStr, which is used only in
	 * that fallback.
	 */
	private String formatTimeToString(long currentTimeLong, long selectTimeLong, String formatStr) {
		if (currentTimeLong <= 0 || selectTimeLong <= 0) {
			return null;
		}
		String selectTimeStr = TimeUtil.formatRingingDayTime(selectTimeLong, "yyyy-MM-dd");
		if (!TextUtils.isEmpty(selectTimeStr)) {
			String currentTimeStr = getDayType(currentTimeLong, 0, "yyyy-MM-dd");
			String tommorrowTimeStr = getDayType(currentTimeLong, 1, "yyyy-MM-dd");
			String yesterdayTimeStr = getDayType(currentTimeLong, -1, "yyyy-MM-dd");
			if (selectTimeStr.compareTo(currentTimeStr) == 0) {
				return "今天";
			} else if (selectTimeStr.compareTo(tommorrowTimeStr) == 0) {
				return "明天";
			} else if (selectTimeStr.compareTo(yesterdayTimeStr) == 0) {
				return "昨天";
			} else {
				return TimeUtil.formatRingingDayTime(selectTimeLong, formatStr);
			}
		}
		return null;
	}

	/**
	 * Shifts the given instant by num calendar days and formats it. Calendar.add carries across
	 * month and year ends, so adding 1 to the last day of a month gives the first day of the next
	 * month.
	 */
	private String getDayType(long timeLong, int num, String formatStr) {

		Date date = new Date(timeLong);
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, num);// 按num增减天数,正数往后推,负数往前移动
		date = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
		return formatter.format(date);
	}

	/**
	 * Caches one row's views so the lookups and sizing in getView run only when a row is inflated.
	 */
	static class MyViewHodler {
		private RelativeLayout modm_ec_ccp_item_title_rl;

		private TextView modm_ec_ccp_item_title_tv;

		private TextView modm_ec_ccp_item__time;

		private ImageView modm_ec_ccp_item__img;
		
		private View  modm_ec_ccp_item_view;
	}
}
