/*
 * Feeds a list of courseware folders to a list view and binds each row's cover image, title, time
 * and type badge. getView first resets every reused row, then picks a layout for the folder. Three
 * fixed object names (two literal folder names, and the current user's id followed by a slash) get
 * a thumbnail and label built from the folder's last file through setNotKeJianItem. All other
 * folders are styled by coursewareType. For a row the base class reports as selected, the adapter
 * finds the current CourseWarePage, may draw a highlight border, and updates that page's static
 * mRememberPositionList. Tapping a row hands the folder to the same page.
 */
package com.syterix.libtiftvformobile.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.aqua.object.aquaObject;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libtiftvformobile.CourseWarePage;
import com.syterix.libtiftvformobile.R;
import com.syterix.libtiftvformobile.TifActivity;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.libtiftvformobile.data.aqua.CourseWare;
import com.syterix.libtiftvformobile.data.aqua.CourseWareFile;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.adapter.ATozBaseAdapter;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class CourseWareFolderListAdapter extends ATozBaseAdapter<CourseWare> {
	private static Logger Log = Logger
			.getLogger(CourseWareFolderListAdapter.class);

	public CourseWareFolderListAdapter(Context _context,
			ArrayList<CourseWare> _data, boolean _singleSelect,
			String _identifyAttrName, ArrayList<String> _seleteList,
			String pyFieldName) {
		super(_context, _data, _singleSelect, _identifyAttrName, _seleteList,
				pyFieldName);
		Log.info("CourseWareFolderListAdapter");
	}

	@Override
	public int getCount() {
		// An empty or null list counts as zero rows rather than failing.
		int ret = 0;
		if (mData != null && mData.size() > 0)
			ret = mData.size();
		return ret;
	}

	@Override
	public CourseWare getItem(int position) {
		CourseWare ret = null;
		// Null or empty data yields null. Otherwise the position indexes the list directly, so it
		// must lie within its size.
		if (mData != null && mData.size() > 0)
			ret = mData.get(position);
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItemView itemView = null;
		// The holder is stored in the view's tag on first inflation, so a recycled row skips the
		// findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
							R.layout.course_ware_folder_item, null);
			itemView = new MyItemView();
			itemView.courseWareFolderRoot_rl = (RelativeLayout) convertView
					.findViewById(R.id.courseWareFolderRoot_rl);
			itemView.courseWareFolderImage_iv = (ImageView) convertView
					.findViewById(R.id.courseWareFolderImage_iv);
			itemView.courseWareFolderName_tv = (TextView) convertView
					.findViewById(R.id.courseWareFolderName_tv);
			itemView.courseWareFolderTime_tv = (TextView) convertView
					.findViewById(R.id.courseWareFolderTime_tv);
			itemView.courseWareFolderType_iv = (ImageView) convertView.findViewById(R.id.courseWareFolderType_iv);
			convertView.setTag(itemView);
		}else{
			itemView = (MyItemView)convertView.getTag();
		}
		// Every field is reset because a recycled row may still show another folder's border,
		// title, time, cover or badge.
		itemView.courseWareFolderRoot_rl.setBackgroundResource(0);
		itemView.courseWareFolderImage_iv.setImageResource(R.drawable.course_ware_folder_list_item_front_cover_bg_def);
		itemView.courseWareFolderName_tv.setText(null);
		itemView.courseWareFolderTime_tv.setText(null);
		itemView.courseWareFolderType_iv.setVisibility(View.GONE);
		CourseWare itemData = getItem(position);
		if (itemData != null && itemData.objectName != null) {
			CourseWareFile lastCourseWareFile = null;
			if(itemData.list != null){
				ArrayList<aquaObject> tmpList = itemData.list.getList();
				if(tmpList != null && tmpList.size() > 0){
					// The folder's last list element supplies the note thumbnail, label and time;
					// the cast requires that element to be a CourseWareFile.
					lastCourseWareFile = (CourseWareFile)tmpList.get(tmpList.size() - 1);
				}
				
			}
			itemView.courseWareFolderType_iv.setVisibility(View.VISIBLE);
			// compareTo == 0 is exact string equality. The three note folders are tested before
			// coursewareType, so their type value is never consulted.
			if(itemData.objectName.compareTo("teachernotes/") == 0){
				itemView.courseWareFolderType_iv.setImageResource(R.drawable.course_ware_zhong_dian_type);
				setNotKeJianItem(itemView,lastCourseWareFile,itemData.objectName);
			}else if(itemData.objectName.compareTo("studentnotes/") == 0){
				itemView.courseWareFolderType_iv.setImageResource(R.drawable.course_ware_feng_xiang_type);
				setNotKeJianItem(itemView,lastCourseWareFile,itemData.objectName);
			}else if(itemData.objectName.compareTo(UserLoginLogout.userId + "/") == 0){
				itemView.courseWareFolderType_iv.setImageResource(R.drawable.course_ware_bi_ji_type);
				setNotKeJianItem(itemView,lastCourseWareFile,itemData.objectName);
			}else if(itemData.coursewareType == 3){
				itemView.courseWareFolderType_iv.setImageResource(R.drawable.course_ware_fu_jian_type);
				itemView.courseWareFolderImage_iv.setImageResource(R.drawable.course_ware_fu_jian_thumb_default);
				itemView.courseWareFolderName_tv.setText(itemData.coursewareName);
				itemView.courseWareFolderName_tv.setGravity(Gravity.CENTER_HORIZONTAL);
			}else if(itemData.coursewareType == 4){
				itemView.courseWareFolderType_iv.setImageResource(R.drawable.course_ware_ppt_type);
				itemView.courseWareFolderImage_iv.setImageResource(R.drawable.course_ware_ppt_thumb_default);
				itemView.courseWareFolderName_tv.setText(itemData.coursewareName);
				itemView.courseWareFolderName_tv.setGravity(Gravity.CENTER_HORIZONTAL);
				ImageCache.displayImage(itemData.getCoverThumbnailURL(),
						itemView.courseWareFolderImage_iv,
						R.drawable.course_ware_folder_list_item_front_cover_bg_def);
			}else{
				// Any type other than 3 or 4 falls here. The title is set only when non-empty, so
				// an empty name leaves the cleared text.
				itemView.courseWareFolderType_iv.setImageResource(R.drawable.course_ware_ke_jian_type);
				ImageCache.displayImage(itemData.getCoverThumbnailURL(),
						itemView.courseWareFolderImage_iv,
						R.drawable.course_ware_folder_list_item_front_cover_bg_def);
				if(itemData.coursewareName!=null&&itemData.coursewareName.length()>0){
					itemView.courseWareFolderName_tv.setText(itemData.coursewareName);
					itemView.courseWareFolderName_tv.setGravity(Gravity.CENTER_HORIZONTAL);
				}
			}
			// The border appears only while CourseWarePage is the current page and its
			// hideFullScreenAfter_view is GONE. Binding a selected row also rewrites shared page
			// state below.
			if (isSelect(position)) {
				SingleActivityPageManager manager = ActivityPageManager
							.getSingleActivityPageManagerByName(TifActivity.class.getName());
				if(manager != null){
					SingleActivityPage currMyPage = manager.getCurrentPageLink();
					if (currMyPage != null && currMyPage.getPageName()!=null) {
						 String pageName = currMyPage.getPageName();
						 if (pageName.compareTo(CourseWarePage.class.getName()) == 0) {
							 CourseWarePage curFragment = (CourseWarePage) currMyPage.getFragment(CourseWarePage.class.getName(),"R.id.fragment_body_fl");
							 if (curFragment!=null && curFragment.hideFullScreenAfter_view.getVisibility() == View.GONE) {
								 itemView.courseWareFolderRoot_rl.setBackgroundResource(R.drawable.course_ware_folder_list_item_border_bg);
							 }
							 // Every remembered entry is rewritten. After this loop only entries
							 // whose folderObjectID equals this folder's objectID have
							 // isSelectFolder true, and all others are false.
							 for(int j = 0 ; j < CourseWarePage.mRememberPositionList.size() ; j++){
								if (CourseWarePage.mRememberPositionList.get(j).folderObjectID != null && CourseWarePage.mRememberPositionList.get(j).folderObjectID.compareTo(itemData.objectID) == 0) {
									CourseWarePage.mRememberPositionList.get(j).isSelectFolder = true;
								}else {
									CourseWarePage.mRememberPositionList.get(j).isSelectFolder = false;
								}
							}
						 }
					}
				}
				
			} else {
				itemView.courseWareFolderRoot_rl.setBackgroundResource(0);
			}
			itemView.courseWareFolderRoot_rl.setOnClickListener(getCourseWareFolderOnClickListener(
					itemData)); 
		}
		return convertView;
	}
	
	class MyItemView {
		public RelativeLayout courseWareFolderRoot_rl = null;
		public ImageView courseWareFolderImage_iv = null;
		public TextView courseWareFolderName_tv = null;
		public TextView courseWareFolderTime_tv = null;
		public ImageView courseWareFolderType_iv = null;
	}

	/**
	 * The current page is looked up at click time, not bind time. If the user is no longer on
	 * CourseWarePage, the tap does nothing.
	 */
	private OnClickListener getCourseWareFolderOnClickListener(final CourseWare _data) {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (_data != null) {
					SingleActivityPageManager manager = ActivityPageManager
						.getSingleActivityPageManagerByName(TifActivity.class.getName());
					if(manager != null){
						SingleActivityPage currMyPage = manager.getCurrentPageLink();
						if (currMyPage != null && currMyPage.getPageName()!=null) {
							String pageName = currMyPage.getPageName();
							if (pageName.compareTo(CourseWarePage.class.getName()) == 0) {
								CourseWarePage curFragment = (CourseWarePage) currMyPage.getFragment(CourseWarePage.class.getName(),"R.id.fragment_body_fl");
								if (curFragment!=null) {
									curFragment.courseWareFolderListItemOnClick(_data);
								}
							}
						}
					}
				}
			}
		};
	}

	/**
	 * No alphabetic sections are offered: every position maps to section 0 and the section array
	 * is null.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	/**
	 * Does nothing when the folder has no last file, leaving the default cover and empty title
	 * from the reset. The user-notes label shows fileSequence plus one, so sequence 0 displays as
	 * 1, while the teacher label uses the raw value.
	 */
	private void setNotKeJianItem(MyItemView _itemView ,CourseWareFile _courseWareFile,String _objectName){
		if(_courseWareFile!=null && _itemView != null){
			ImageCache.displayImage(_courseWareFile.getThumbnailURL(),
					_itemView.courseWareFolderImage_iv,
					R.drawable.course_ware_folder_list_item_front_cover_bg_def);
			if(_objectName.compareTo("teachernotes/") == 0){
				String name = "老师重点" + " - " + _courseWareFile.fileSequence;
				_itemView.courseWareFolderName_tv.setText(name);
			}else if(_objectName.compareTo("studentnotes/") == 0){
				String name = _courseWareFile.studentName  + " 分享";
				_itemView.courseWareFolderName_tv.setText(name);
			}else if(_objectName.compareTo(UserLoginLogout.userId + "/") == 0){
				String name = "我的笔记" + " - " + (_courseWareFile.fileSequence + 1);
				_itemView.courseWareFolderName_tv.setText(name);
			}
			// Note rows are left-aligned, unlike the centred titles of courseware rows.
			_itemView.courseWareFolderName_tv.setGravity(Gravity.LEFT);
			// A ctime of zero or less leaves the time text empty, as cleared by getView.
			if(_courseWareFile.ctime > 0){
				_itemView.courseWareFolderTime_tv.setText(TimeUtil.formatTime(_courseWareFile.ctime));
			}
		}
	}
}
