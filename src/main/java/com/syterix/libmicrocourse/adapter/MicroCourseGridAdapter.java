/*
 * Fills a grid of MicroCoursehour entries. Each cell shows a poster thumbnail, the hour name, the
 * teacher name and a line built from grade and course. A new cell gets its thumbnail height fixed
 * from the screen width when it is inflated, and the holder stored as its tag lets recycled cells
 * skip the lookups. Text fields are cleared on every call before the item's values are applied.
 */
package com.syterix.libmicrocourse.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libmicrocourse.R;
import com.syterix.mydatatif.aquapass.MicroCoursehour;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class MicroCourseGridAdapter extends BaseAdapter {
	
	private static Logger Log = Logger.getLogger(MicroCourseGridAdapter.class);
	
	private Context mContext = null;
	private ArrayList<MicroCoursehour> mData = null;
	
	/**
	 * Cached child views of one cell, kept as the cell's tag.
	 */
	class ViewHolder {
		private ImageView thumbnail_iv = null;
		private TextView courseName_tv = null;
		private TextView teacherName_tv = null;
		private TextView otherName_tv = null;
		
	}
	
	public MicroCourseGridAdapter(Context context, ArrayList<MicroCoursehour> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null or empty list.
		return mData != null && mData.size() > 0 ? mData.size() : 0;
	}

	@Override
	public MicroCoursehour getItem(int arg0) {
		// Null for a null or empty list; otherwise the position goes straight to ArrayList.get.
		return mData != null && mData.size() > 0 ? mData.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		ViewHolder holder = null;
		// The view handed back: either freshly inflated or the recycled convertView.
		View converView_bg = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			converView_bg = LayoutInflater.from(mContext).inflate(R.layout.micro_course_grid_item_view, null);
			holder.thumbnail_iv = (ImageView) converView_bg.findViewById(R.id.thumbnail_iv);
			holder.courseName_tv = (TextView)converView_bg.findViewById(R.id.courseName_tv);
			holder.teacherName_tv = (TextView)converView_bg.findViewById(R.id.teacherName_tv);
			holder.otherName_tv = (TextView)converView_bg.findViewById(R.id.otherName_tv);
			
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Subtracts 20 and 10 pixels from the screen width and halves the rest: a 1080-pixel
			// screen gives (1080 - 30) / 2 = 525, then 525 / 16 = 32 and 32 * 9 = 288 after
			// integer division.
			int imv_width = (dm.widthPixels - 20 - 10) / 2;
			int imv_height = imv_width / 16 * 9;
			Log.info("imv_width = " + imv_width + "; imv_height = " + imv_height);
			
			// The cast expects the thumbnail's parent to be a LinearLayout. The size is set only
			// on new cells, and recycled cells keep it.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.thumbnail_iv.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = imv_height;
			holder.thumbnail_iv.setLayoutParams(params);
						
			converView_bg.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			converView_bg = convertView;
		}

		// Cleared so that a recycled cell shows nothing from its previous item wherever the new
		// item's field is empty.
		holder.courseName_tv.setText(null);
		holder.teacherName_tv.setText(null);
		holder.otherName_tv.setText(null);
		
		MicroCoursehour item = getItem(position);
		if(item!=null){
			
			Log.info("888-getView"+position);
		
			// The thumbnail is not cleared above; ImageCache receives the poster URL with a
			// default drawable instead.
			ImageCache.displayImage(item.getPoster(),holder.thumbnail_iv,R.drawable.micro_course_grid_item_image_default);

			if(item.coursehour_name != null && item.coursehour_name.length() > 0){
				holder.courseName_tv.setText(item.coursehour_name);
			}
			
			if(item.teacher_name != null && item.teacher_name.length() > 0){
				holder.teacherName_tv.setText(item.teacher_name);
			}
			
			// Joins grade and course with one space, so "A" and "B" give "A B". Either one alone
			// is used as is, and with neither the null text leaves the field empty.
			String tempStr = null;
			if(item.grade != null && item.grade.length() > 0){
				tempStr = item.grade;
			}
			if(item.course != null && item.course.length() > 0){
				tempStr = tempStr != null ? tempStr + " " + item.course : item.course;
			}
			holder.otherName_tv.setText(tempStr);
		}
		
		return converView_bg;
	}

}
