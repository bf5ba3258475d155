/*
 * Fills a list of course-ware entries, one row per CourseWare held by the base adapter. getView
 * gives the cover image a full-width, 16:9 height once, when a row is first inflated, and clears
 * the reused row. It then picks the icon, cover and title by matching the entry's objectName
 * against the teacher-notes folder, the student-notes folder and the current user's id folder, and
 * falls back to coursewareType for anything else. Folder rows take their title and time from the
 * folder's last file through setNotKeJianItem, and coursewareType 2 also shows the video marker.
 */
package com.syterix.libmicrocourse.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libmicrocourse.R;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.aquatif.CourseWareFile;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.adapter.ATozBaseAdapter;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

/**
 * Section indexing is left empty: getSections returns null and every position maps to section 0.
 * The data, section-head and search arguments are passed to the base class, and mData and mContext
 * come from there.
 */
public class CourseWareListAdapter extends ATozBaseAdapter<CourseWare> {
	
	private static Logger Log = Logger.getLogger(CourseWareListAdapter.class);
	
	/**
	 * Current user; its Id with a trailing slash names the folder that getView and
	 * setNotKeJianItem treat as the user's own notes.
	 */
	AppUser iecsAppUser = null;

	/**
	 * Holds a row's child views and is stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	class MyItemView {
		public ImageView courseWareFolderImage_iv = null;
		public TextView courseWareFolderName_tv = null;
		public TextView courseWareFolderTime_tv = null;
		public ImageView courseWareFolderType_iv = null;
		public ImageView courseWareFolderVideoPrompt_iv = null;
	}
	
	public CourseWareListAdapter(Context context, AppUser _iecsAppUser, ArrayList<CourseWare> data, boolean isShowSectionHead, String sectionHeadText, ArrayList<String> searchKeyTexts, String searchText) {
		super(context, data, isShowSectionHead, sectionHeadText, searchKeyTexts, searchText);
		iecsAppUser = _iecsAppUser;
	}
	
	@Override
	public int getCount() {
		// Returns 0 for a null or empty list.
		return mData != null && mData.size() > 0 ? mData.size() : 0;
	}

	@Override
	public CourseWare getItem(int arg0) {
		// Null when the list is null or empty; otherwise the position is passed straight to
		// ArrayList.get.
		return mData != null && mData.size() > 0 ? mData.get(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as its id.
		return arg0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		MyItemView itemView = null;
		
		// The screen width is read on every call, but the height below is applied only when a row
		// is first inflated; reused rows keep the size set then.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int imv_width = dm.widthPixels;
		// Integer division runs before the multiply: a 1080-pixel-wide screen gives 1080 / 16 =
		// 67, then 67 * 9 = 603 pixels.
		int imv_height = imv_width / 16 * 9;
		Log.info("imv_width = " + imv_width + "; imv_height = " + imv_height);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.course_ware_list_item, null);
			itemView = new MyItemView();
			itemView.courseWareFolderImage_iv = (ImageView) convertView.findViewById(R.id.courseWareFolderImage_iv);
			itemView.courseWareFolderName_tv = (TextView) convertView.findViewById(R.id.courseWareFolderName_tv);
			itemView.courseWareFolderTime_tv = (TextView) convertView.findViewById(R.id.courseWareFolderTime_tv);
			itemView.courseWareFolderType_iv = (ImageView) convertView.findViewById(R.id.courseWareFolderType_iv);
			itemView.courseWareFolderVideoPrompt_iv = (ImageView) convertView.findViewById(R.id.courseWareFolderVideoPrompt_iv);
			
			// The cast expects the image's parent in course_ware_list_item to be a RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)itemView.courseWareFolderImage_iv.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = imv_height;
			itemView.courseWareFolderImage_iv.setLayoutParams(params);
			
			convertView.setTag(itemView);
		} else {
			itemView = (MyItemView) convertView.getTag();
		}
		
		// A recycled row still shows the previous entry's text, type icon and video marker, so
		// these are cleared before the branches below set only what applies.
		itemView.courseWareFolderName_tv.setText(null);
		itemView.courseWareFolderTime_tv.setText(null);
		itemView.courseWareFolderType_iv.setVisibility(View.GONE);
		itemView.courseWareFolderVideoPrompt_iv.setVisibility(View.GONE);
		
		CourseWare item = getItem(position);
		// Rows whose entry is missing or has no objectName stay blank.
		if(item != null && item.objectName != null){
			CourseWareFile coursewareFile = null;
			// The last element of the entry's child list supplies the cover and title for folder
			// rows; coursewareFile stays null when the list is absent or empty.
			if(item.list != null){
				ArrayList<aquaObject> list = item.list.getList();
				if(list != null && list.size() > 0){
					coursewareFile = (CourseWareFile)list.get(list.size()-1);
				}
			}
			
			itemView.courseWareFolderType_iv.setVisibility(View.VISIBLE);
			// compareTo(...) == 0 is an exact string match. The folder checks run before the type
			// checks, so a folder row never takes its icon or cover from the coursewareType
			// branches.
			if(item.objectName.compareTo("teachernotes/") == 0){ // set 老师重点
				itemView.courseWareFolderType_iv.setImageResource(R.drawable.mic_course_ware_zhong_dian_type);
				setNotKeJianItem(itemView, coursewareFile, item.objectName);
			}else if(item.objectName.compareTo("studentnotes/") == 0){ // set 同学分享
				itemView.courseWareFolderType_iv.setImageResource(R.drawable.mic_course_ware_feng_xiang_type);
				setNotKeJianItem(itemView, coursewareFile, item.objectName);
			}else if(item.objectName.compareTo(iecsAppUser.Id + "/") == 0){ // set 我的笔记
				itemView.courseWareFolderType_iv.setImageResource(R.drawable.mic_course_ware_bi_ji_type);
				setNotKeJianItem(itemView, coursewareFile, item.objectName);
			}else if(item.coursewareType == 3){
				itemView.courseWareFolderType_iv.setImageResource(R.drawable.mic_course_ware_fu_jian_type);
				itemView.courseWareFolderImage_iv.setImageResource(R.drawable.mic_course_ware_fu_jian_thumb_default);
				itemView.courseWareFolderName_tv.setText(item.coursewareName);
				itemView.courseWareFolderName_tv.setGravity(Gravity.CENTER_HORIZONTAL);
			}else if(item.coursewareType == 4){
				itemView.courseWareFolderType_iv.setImageResource(R.drawable.mic_course_ware_ppt_type);
				itemView.courseWareFolderImage_iv.setImageResource(R.drawable.mic_course_ware_ppt_thumb_default);
				itemView.courseWareFolderName_tv.setText(item.coursewareName);
				itemView.courseWareFolderName_tv.setGravity(Gravity.CENTER_HORIZONTAL);
				ImageCache.displayImage(item.getCoverThumbnailURL(), itemView.courseWareFolderImage_iv, R.drawable.mic_course_ware_folder_list_item_front_cover_bg_def);
			}else{
				itemView.courseWareFolderType_iv.setImageResource(R.drawable.mic_course_ware_ke_jian_type);
				ImageCache.displayImage(item.getCoverThumbnailURL(), itemView.courseWareFolderImage_iv, R.drawable.mic_course_ware_folder_list_item_front_cover_bg_def);
				if(item.coursewareName != null && item.coursewareName.length() > 0){
					itemView.courseWareFolderName_tv.setText(item.coursewareName);
					itemView.courseWareFolderName_tv.setGravity(Gravity.CENTER_HORIZONTAL);
				}
			}
			
			// Checked after all the branches, so type 2 shows the video marker even on a folder
			// row.
			if(item.coursewareType == 2){
				itemView.courseWareFolderVideoPrompt_iv.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}
	
	/**
	 * Fills a folder row from its last file. With a null file the row keeps only the type icon
	 * that getView set.
	 */
	private void setNotKeJianItem(MyItemView itemView, CourseWareFile coursewareFile, String folderName) {
		if(coursewareFile != null && itemView != null){
			ImageCache.displayImage(coursewareFile.getThumbnailURL(), itemView.courseWareFolderImage_iv, R.drawable.mic_course_ware_folder_list_item_front_cover_bg_def);
			if(folderName.compareTo("teachernotes/") == 0){
				// Teacher notes show fileSequence unchanged while the user's own notes add 1, so a
				// sequence of 0 is shown as 0 and as 1 respectively.
				String tmpStr = "老师重点 - " + coursewareFile.fileSequence;
				itemView.courseWareFolderName_tv.setText(tmpStr);
			}else if(folderName.compareTo("studentnotes/") == 0){
				String tmpStr = coursewareFile.studentName + " 分享";
				itemView.courseWareFolderName_tv.setText(tmpStr);
			}else if(folderName.compareTo(iecsAppUser.Id + "/") == 0){
				String tmpStr = "我的笔记 - " + (coursewareFile.fileSequence + 1);
				itemView.courseWareFolderName_tv.setText(tmpStr);
			}
			// Folder titles are left-aligned, unlike the centred titles in the type branches.
			itemView.courseWareFolderName_tv.setGravity(Gravity.LEFT);
			// A ctime of 0 or less leaves the time field empty; otherwise it is formatted together
			// with the current time from TimeUtil.aquaCurrentTimeMillis.
			if(coursewareFile.ctime > 0){
				itemView.courseWareFolderTime_tv.setText(TimeUtil.formatTime(coursewareFile.ctime, TimeUtil.aquaCurrentTimeMillis()));
			}
		}
	}

}
