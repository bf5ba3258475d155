/*
 * Adapter for a list of local media directories: each row shows the directory name, its child-file
 * count in parentheses, a thumbnail of its last file, and a mark when that file is a video. Rows
 * use the view-holder pattern: a row layout is inflated and sized only when no recycled view is
 * supplied, its child views are cached in a MyItemView stored as the view's tag, and every getView
 * call then rebinds those cached views to the item at the given position. Item lookup goes through
 * getItem, which tolerates a null list.
 */
package com.syterix.classphotoalbum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.classphotoalbum.InitLibClassPhoto;
import com.syterix.classphotoalbum.R;
import com.syterix.libImageCache.ImageCache;
import com.syterix.mylibbase.file.LocalMediaDir;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class LocalPhotoAlbumListAdapter extends BaseAdapter {

	private static Logger Log = Logger.getLogger(LocalPhotoAlbumListAdapter.class);
	
	private SingleActivityPageManager manager = null;
	
	private Context mContext = null;
	private ArrayList<LocalMediaDir> mData = null;
	
	public LocalPhotoAlbumListAdapter(Context _context,ArrayList<LocalMediaDir> _data){
		mContext = _context;
		mData = _data;
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibClassPhoto.activityName);
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows, so the ListView never asks getView
		// for a position in either case.
		return (mData!=null && mData.size()>0)?mData.size():0;
	}

	@Override
	public LocalMediaDir getItem(int position) {
		// Returns null rather than throwing when the list is null or empty or the position is at
		// or past the end; getView skips binding on null.
		return (mData!=null && mData.size()>0 && position<mData.size())?mData.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItemView myItemView = null;
		if(convertView==null){
			// Sizing happens only in this branch, so a recycled row keeps the dimensions set when
			// it was first inflated.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.local_photo_album_list_item, null);
			
			myItemView = new MyItemView();
			
			myItemView.lpali_photo_album_iv = (ImageView)convertView.findViewById(R.id.lpali_photo_album_iv);
			// The cast requires the thumbnail's parent in the row layout to be a FrameLayout; a
			// different parent type would throw ClassCastException here.
			FrameLayout.LayoutParams lpali_photo_album_iv_fl = (FrameLayout.LayoutParams)myItemView.lpali_photo_album_iv.getLayoutParams();
			lpali_photo_album_iv_fl.width = (int)DisplayUtil.widthpx2px(100f);
			lpali_photo_album_iv_fl.height = (int)DisplayUtil.heightpx2px(100f);
			myItemView.lpali_photo_album_iv.setLayoutParams(lpali_photo_album_iv_fl);
			
			myItemView.lpali_photo_album_media_mark_iv = (ImageView)convertView.findViewById(R.id.lpali_photo_album_media_mark_iv);
			FrameLayout.LayoutParams lpali_photo_album_media_mark_iv_fl = (FrameLayout.LayoutParams)myItemView.lpali_photo_album_media_mark_iv.getLayoutParams();
			lpali_photo_album_media_mark_iv_fl.width = (int)DisplayUtil.widthpx2px(50f);
			lpali_photo_album_media_mark_iv_fl.height = (int)DisplayUtil.heightpx2px(50f);
			myItemView.lpali_photo_album_media_mark_iv.setLayoutParams(lpali_photo_album_media_mark_iv_fl);
			
			myItemView.lpali_photo_album_name_tv = (TextView)convertView.findViewById(R.id.lpali_photo_album_name_tv);
			myItemView.lpali_photo_album_name_tv.setTextSize(DisplayUtil.px2sp(29f));
			// The name text's parent must be a RelativeLayout for this cast; only the left margin
			// is changed, width and height stay as the layout defines them.
			RelativeLayout.LayoutParams lpali_photo_album_item_arrow_iv_rl = (RelativeLayout.LayoutParams)myItemView.lpali_photo_album_name_tv.getLayoutParams();
			lpali_photo_album_item_arrow_iv_rl.leftMargin = (int)DisplayUtil.widthpx2px(25f);
			myItemView.lpali_photo_album_name_tv.setLayoutParams(lpali_photo_album_item_arrow_iv_rl);
			
			myItemView.lpali_photo_album_num_tv = (TextView)convertView.findViewById(R.id.lpali_photo_album_num_tv);
			myItemView.lpali_photo_album_num_tv.setTextSize(DisplayUtil.px2sp(29f));
			RelativeLayout.LayoutParams lpali_photo_album_num_tv_rl = (RelativeLayout.LayoutParams)myItemView.lpali_photo_album_num_tv.getLayoutParams();
			lpali_photo_album_num_tv_rl.leftMargin = (int)DisplayUtil.widthpx2px(35f);
			myItemView.lpali_photo_album_num_tv.setLayoutParams(lpali_photo_album_num_tv_rl);
			
			myItemView.lpali_photo_album_arrow_iv = (ImageView)convertView.findViewById(R.id.lpali_photo_album_arrow_iv);
			RelativeLayout.LayoutParams lpali_photo_album_item_arrow_iv_rl2 = (RelativeLayout.LayoutParams)myItemView.lpali_photo_album_arrow_iv.getLayoutParams();
			lpali_photo_album_item_arrow_iv_rl2.width = (int)DisplayUtil.widthpx2px(100f);
			lpali_photo_album_item_arrow_iv_rl2.height = (int)DisplayUtil.heightpx2px(100f);
			myItemView.lpali_photo_album_arrow_iv.setLayoutParams(lpali_photo_album_item_arrow_iv_rl2);
			
			// Storing the holder in the tag lets the else branch below fetch the cached child
			// views without calling findViewById again.
			convertView.setTag(myItemView);
		}else{
			myItemView = (MyItemView)convertView.getTag();
		}
		
		LocalMediaDir localMediaDir = getItem(position);
		if(localMediaDir!=null){
			myItemView.lpali_photo_album_name_tv.setText(localMediaDir.name);
			// The count is wrapped in spaced parentheses, so a directory with 12 child files shows
			// "( 12 )".
			myItemView.lpali_photo_album_num_tv.setText("( "+localMediaDir.childFileNum+" )");
			// When lastFile is null the thumbnail and the video mark are not touched and keep
			// whatever they showed before.
			if(localMediaDir.lastFile!=null){
				ImageCache.displayImage(localMediaDir.lastFile.dirPath, myItemView.lpali_photo_album_iv,0);	
				// The video mark is shown only when the last file's type equals
				// LocalMediaDir.MODE_MEDIA_VIDEO; any other type hides it with GONE.
				if(localMediaDir.lastFile.type==LocalMediaDir.MODE_MEDIA_VIDEO){
					myItemView.lpali_photo_album_media_mark_iv.setVisibility(View.VISIBLE);
				}else{
					myItemView.lpali_photo_album_media_mark_iv.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the five child views of one row so rebinding can reach them directly; one instance
	 * exists per inflated row and travels with it as the view's tag.
	 */
	public class MyItemView{
		public ImageView lpali_photo_album_iv = null;
		public ImageView lpali_photo_album_media_mark_iv = null;
		public TextView lpali_photo_album_name_tv = null;
		public TextView lpali_photo_album_num_tv = null;
		public ImageView lpali_photo_album_arrow_iv = null;
	}

}
