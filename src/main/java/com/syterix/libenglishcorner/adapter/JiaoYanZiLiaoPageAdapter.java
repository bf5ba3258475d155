/*
 * Recycles rows in the usual holder pattern: getView inflates jiaoyanke_list_item only when the
 * list view offers no old row, keeps its three views in a ViewHolder stored as the row's tag, and
 * then setData fills the row from the course at that position.
 */
package com.syterix.libenglishcorner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libenglishcorner.R;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibbase.fontsize.ViewUtils;

import java.util.ArrayList;

/**
 * Rows of LiveCourse (the courses of one search tag) with poster, name and online count. The list is the page's
 * own list, filled in place before notifyDataSetChanged.
 */
public class JiaoYanZiLiaoPageAdapter extends BaseAdapter {
	/**
	 * The constructor keeps the caller's list itself, so changes to it show here; a null list
	 * makes getCount throw.
	 */
	ArrayList<LiveCourse> mList;

	public JiaoYanZiLiaoPageAdapter(ArrayList<LiveCourse> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jiaoyanke_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(mList.get(position));
		return convertView;
	}

	static class ViewHolder {
		ImageView mImg;
		TextView mTitle;
		TextView mCount;

		ViewHolder(View view) {
			mImg = (ImageView) view.findViewById(R.id.img);
			mTitle = (TextView) view.findViewById(R.id.title);
			mCount = (TextView) view.findViewById(R.id.count);
			// Runs once per inflated row, not on each rebind.
			ViewUtils.autoFit(view);
		}

		void setData(LiveCourse course) {
			// A null course leaves the old content of a reused row in place.
			if (course != null) {
				ImageCache.displayImage(course.getPosterURL2(), mImg, R.drawable.my_favorite_defaults);
				mTitle.setText(course.coursename);
				// A negative online value (course data not loaded) hides the count.
				if (course.getOnlineValue() >= 0) {
					mCount.setText(String.valueOf(course.getOnlineValue()));
					mCount.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE, unlike GONE, keeps the count's space in the row.
					mCount.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
