/*
 * Binds live courses to list rows that show a poster, name, time range and description. Each
 * recycled row is inflated once from live_course_list_item. At that point fixed colors and sizes
 * are applied through DisplayUtil, the height of the R.id.linear container is set, and the views
 * are cached in a ViewHolder tag. Each bind loads the poster through ImageCache with a default
 * drawable. It builds the time text from begindate and enddate, giving one date with an hour range
 * for a same-day course and full start and end stamps otherwise.
 */
package com.syterix.libtiftvformobile.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libtiftvformobile.R;
import com.syterix.libtiftvformobile.data.aquapass.LiveCourse;
import com.syterix.mylibbase.fontsize.DisplayUtil;

import java.util.ArrayList;

public class LiveCourseListAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<LiveCourse> mData = null;

	/**
	 * Keeps the caller's list by reference; a null list gives zero rows.
	 */
	public LiveCourseListAdapter(Context mContext, ArrayList<LiveCourse> mData) {
		this.mContext = mContext;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		int ret = 0;
		if (mData != null) {
			ret = mData.size();
		}
		return ret;
	}

	@Override
	public LiveCourse getItem(int position) {
		LiveCourse contact = null;
		// Returns null only when the list is null or empty.
		if (mData != null && mData.size() > 0) {
			contact = mData.get(position);
		}
		return contact;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change when items are inserted or removed.
		return position;
	}

	/**
	 * Caches the views looked up when a row is inflated, so reused rows skip findViewById.
	 */
	class ViewHolder {
		private ImageView chfli_live_poster_iv = null;
		private TextView chfli_live_name_tv = null;
		private TextView chfli_live_time_tv = null;
		private TextView chfli_live_description_tv = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.live_course_list_item, null);
			LinearLayout layout1 = (LinearLayout) convertView.findViewById(R.id.linear);
			holder.chfli_live_poster_iv = (ImageView) convertView.findViewById(R.id.chfli_name_iv);
			holder.chfli_live_name_tv = (TextView) convertView.findViewById(R.id.chfli_live_name_tv);
			// Styling is applied only at inflation, and reused rows keep it because every row gets
			// the same values.
			holder.chfli_live_name_tv.setTextColor(0xFF393939);
			// setTextSize takes sp, so the pixel figures are passed through DisplayUtil.px2sp
			// first.
			holder.chfli_live_name_tv.setTextSize(DisplayUtil.px2sp(36));
			holder.chfli_live_time_tv = (TextView) convertView.findViewById(R.id.chfli_course_time_tv);
			holder.chfli_live_time_tv.setTextColor(0xFF393939);
			holder.chfli_live_time_tv.setTextSize(DisplayUtil.px2sp(28));
			holder.chfli_live_description_tv = (TextView) convertView.findViewById(R.id.chfli_description_tv);
			holder.chfli_live_description_tv.setTextColor(0xFFB3B3B3);
			holder.chfli_live_description_tv.setTextSize(DisplayUtil.px2sp(28));
			ViewGroup.LayoutParams params = layout1.getLayoutParams();
			// A container without params gets new ones built from heightpx2px(169). Existing
			// params get their height from heightpx2px(179) instead, with the width forced to
			// MATCH_PARENT.
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.heightpx2px(169));
			} else {
				params.height = (int) DisplayUtil.heightpx2px(179);
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			layout1.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LiveCourse item = mData.get(position);
		if (item != null) {
			holder.chfli_live_name_tv.setText(null);
			if (item.coursename != null && item.coursename.length() > 0) {
				holder.chfli_live_name_tv.setText(item.coursename);
			}
			// With no URL, the else branch sets the default icon directly, so a reused row does
			// not keep the previous poster.
			if (item.getPosterURL() != null && item.getPosterURL().length() > 0) {
				ImageCache.displayImage(item.getPosterURL(), holder.chfli_live_poster_iv, R.drawable.live_course_name_icon);
			} else {
				holder.chfli_live_poster_iv.setImageResource(R.drawable.live_course_name_icon);
			}
			String firstTime = "";
			String firstHour = "";
			// Characters 0 to 9 are the date part and characters 11 to 15 are the clock part.
			if (item.begindate != null && item.begindate.length() > 0) {
				firstTime = item.begindate.substring(0, 10);
				firstHour = item.begindate.substring(11, 16);
			}
			String endTime = "";
			String endHour = "";
			if (item.enddate != null && item.enddate.length() > 0) {
				endTime = item.enddate.substring(0, 10);
				endHour = item.enddate.substring(11, 16);
			}
			// Equal date parts give "date  HH:MM-HH:MM", and different ones give "date  HH:MM --
			// date  HH:MM". With both stamps missing, "" equals "" and the text becomes "  -".
			if (firstTime.compareTo(endTime) == 0) {
				String time = new StringBuilder(firstTime).append("  ").append(firstHour).append("-").append(endHour).toString();
				holder.chfli_live_time_tv.setText(time);
			} else {
				String time = new StringBuilder(firstTime).append("  ").append(firstHour).append(" -- ").append(endTime).append("  ").append(endHour)
						.toString();
				holder.chfli_live_time_tv.setText(time);
			}
			// Cleared first so that a reused row with no description shows nothing.
			holder.chfli_live_description_tv.setText(null);
			if (item.desc != null && item.desc.length() > 0) {
				holder.chfli_live_description_tv.setText(item.desc);
			}
		}
		return convertView;
	}
}
