/*
 * Binds a list of favorite course hours to list rows and shows a date header above the first row
 * of each run of adjacent rows that share a date. getView inflates favorite_list_item once for
 * each recycled row and caches its child views in a ViewHolder tag. It then fills in the time,
 * course name, teacher and description from the item at that position. The header is chosen by
 * comparing the first ten characters of this item's beginTime with the previous item's, so only
 * adjacent rows are grouped. Tapping a row converts the item to a CourseHour and passes its
 * courseHourID to TopMenuView.openMeetingContentPage.
 */
package com.syterix.libtiftvformobile.my.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.libtiftvformobile.R;
import com.syterix.libtiftvformobile.data.CourseHour;
import com.syterix.libtiftvformobile.data.aquapass.FavoriteCourseHour;
import com.syterix.libtiftvformobile.view.TopMenuView;

import java.util.ArrayList;

public class FavoriteListAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<FavoriteCourseHour> mData = null;

	/**
	 * Keeps the caller's list by reference; a null list gives zero rows.
	 */
	public FavoriteListAdapter(Context _context, ArrayList<FavoriteCourseHour> _data) {
		mContext = _context;
		mData = _data;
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
	public FavoriteCourseHour getItem(int position) {
		FavoriteCourseHour contact = null;
		// Returns null only when the list is null or empty, otherwise the element at position.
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
	 * Holds the views found once when a row is inflated, so reused rows skip findViewById.
	 */
	class ViewHolder {
		private LinearLayout itemRoot_ll = null;
		private LinearLayout chfli_index_ll = null;
		private TextView chfli_time_tv = null;
		private TextView chfli_course_name_tv = null;
		private TextView chfli_teacher_name_tv = null;
		private TextView chfli_description_tv = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.favorite_list_item, null);
			holder.itemRoot_ll = (LinearLayout) convertView.findViewById(R.id.itemRoot_ll);
			holder.chfli_index_ll = (LinearLayout) convertView.findViewById(R.id.chfli_index_ll);
			holder.chfli_time_tv = (TextView) convertView.findViewById(R.id.chfli_time_tv);
			holder.chfli_course_name_tv = (TextView) convertView.findViewById(R.id.chfli_course_name_tv);
			holder.chfli_teacher_name_tv = (TextView) convertView.findViewById(R.id.chfli_teacher_name_tv);
			holder.chfli_description_tv = (TextView) convertView.findViewById(R.id.chfli_description_tv);
			// The tag carries the holder so that a recycled convertView can get it back in the
			// else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FavoriteCourseHour item = mData.get(position);
		if (item != null) {
			String firstTime = "";
			if (item.beginTime != null && item.beginTime.length() > 0) {
				// The first ten characters serve both as the section label and as the key compared
				// with the previous row.
				firstTime = item.beginTime.substring(0, 10);
			}
			if (position == 0) {
				if (firstTime.length() > 0) {
					holder.chfli_index_ll.setVisibility(View.VISIBLE);
					setSection(holder.chfli_index_ll, firstTime);
				}
			} else {
				if (mData.get(position - 1) != null) {
					FavoriteCourseHour tmpCourseHour = mData.get(position - 1);
					String preTime = "";
					if (tmpCourseHour != null && tmpCourseHour.beginTime != null && tmpCourseHour.beginTime.length() > 0) {
						preTime = tmpCourseHour.beginTime.substring(0, 10);
					}
					// A matching key hides the header. Any difference, including one empty key
					// against a non-empty one, shows the header with this row's key.
					if (firstTime.compareTo(preTime) == 0) {
						holder.chfli_index_ll.setVisibility(View.GONE);
					} else {
						holder.chfli_index_ll.setVisibility(View.VISIBLE);
						setSection(holder.chfli_index_ll, firstTime);
					}
				}
			}
			// Each text is cleared before it is set because a recycled convertView still holds the
			// previous row's values.
			holder.chfli_time_tv.setText(null);
			if (item.beginTime != null && item.beginTime.length() > 0) {
				// Characters 11 to 15 give a five-character clock part, e.g. "HH:MM" from a value
				// shaped "YYYY-MM-DD HH:MM:SS".
				String beginTime = item.beginTime.substring(11, 16);
				if (beginTime != null && beginTime.length() > 0) {
					holder.chfli_time_tv.setText(beginTime);
				}
			}
			holder.chfli_course_name_tv.setText(null);
			if (item.courseName != null && item.courseName.length() > 0) {
				holder.chfli_course_name_tv.setText(item.courseName);
			}
			holder.chfli_teacher_name_tv.setText(null);
			// The teacher line is the meeting_compere string followed by the teacher name, and it
			// needs mContext to read the resource.
			if (item.teacherName != null && item.teacherName.length() > 0 && mContext != null) {
				holder.chfli_teacher_name_tv.setText(new StringBuilder(mContext.getResources().getString(R.string.meeting_compere)).append(item.teacherName)
						.toString());
			}
			holder.chfli_description_tv.setText(null);
			if (item.description != null && item.description.length() > 0) {
				holder.chfli_description_tv.setText(item.description);
			}
			// A new listener is attached on every bind so that a recycled row opens its current
			// item, not the one it showed before.
			holder.itemRoot_ll.setOnClickListener(getItemOnClickListener(item.toCourseHour()));
		}
		return convertView;
	}

	/**
	 * Reuses the header's first child when it is a TextView and only creates a styled label
	 * otherwise, so repeated binds do not stack labels.
	 */
	private void setSection(LinearLayout header, String label) {
		if (header.getChildCount() > 0 && header.getChildAt(0) != null && header.getChildAt(0) instanceof TextView) {
			((TextView) header.getChildAt(0)).setText(label);
		} else {
			TextView text = new TextView(mContext);
			text.setTextColor(mContext.getResources().getColor(R.color.white));
			text.setText(label);
			text.setTextSize(14);
			text.setPadding(5, 0, 0, 0);
			text.setGravity(Gravity.CENTER_VERTICAL);
			header.addView(text);
		}
	}

	/**
	 * The course hour is captured in the listener, and a null one makes the tap do nothing.
	 */
	private View.OnClickListener getItemOnClickListener(final CourseHour _courseHour) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_courseHour != null) {
					TopMenuView.openMeetingContentPage(_courseHour.courseHourID);
				}
			}
		};
		return listener;
	}
}
