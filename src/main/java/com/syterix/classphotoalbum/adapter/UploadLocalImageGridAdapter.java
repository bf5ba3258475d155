/*
 * Grid adapter for choosing up to MAXSELECTNUM local images or videos. Each cell shows the
 * picture, a video mark and a selection indicator; a click on the indicator or on the cell toggles
 * the item's ImageData.isSelected. Before a new selection is accepted the whole list is scanned to
 * count current selections. Selection state lives in the ImageData objects of the list passed to
 * the constructor, so it survives cell recycling and is visible to the caller. Every accepted
 * change sets the static UploadLocalImagePage.isUpdateUI flag.
 */
package com.syterix.classphotoalbum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syterix.classphotoalbum.R;
import com.syterix.classphotoalbum.fragment.UploadLocalImagePage;
import com.syterix.libImageCache.ImageCache;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.file.LocalMediaDir;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class UploadLocalImageGridAdapter extends BaseAdapter {

	private static final String TAG = "UploadLocalImageGridAdapter     ";
	private static final Logger Log = Logger.getLogger(UploadLocalImageGridAdapter.class);
	
	/**
	 * Selection cap checked in the click listener; deselecting is never limited.
	 */
	public static final int MAXSELECTNUM = 9;
	
	private Context mContext = null;
	/**
	 * The constructor replaces this initial list with its argument, which may be null; getCount
	 * and getSelectNum both allow for that.
	 */
	private ArrayList<ImageData> mData = new ArrayList<ImageData>();

	public UploadLocalImageGridAdapter(Context _context,ArrayList<ImageData> _data){
		mContext = _context;
		mData = _data;
	}
	
	@Override
	public int getCount() {
		return (mData!=null && mData.size()>0)?mData.size():0;
	}

	@Override
	public ImageData getItem(int position) {
		// Null for a null or empty list; otherwise the position is passed straight to get.
		return (mData!=null && mData.size()>0)?mData.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MyItemView myItemView = null;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_local_image_grid_item, null);
			
			myItemView = new MyItemView();
			
			myItemView.uligi_photo_root_fl = (FrameLayout)convertView.findViewById(R.id.uligi_photo_root_fl);
			// The cell root's parent in the item layout must be a LinearLayout for this cast to
			// succeed.
			LinearLayout.LayoutParams uligi_photo_root_fl = (LinearLayout.LayoutParams)myItemView.uligi_photo_root_fl.getLayoutParams();
			uligi_photo_root_fl.width = (int)DisplayUtil.widthpx2px(180f);
			uligi_photo_root_fl.height = (int)DisplayUtil.heightpx2px(180f);
			myItemView.uligi_photo_root_fl.setLayoutParams(uligi_photo_root_fl);
			
			// Applies one scaled unit of padding on each side of the cell root.
			myItemView.uligi_photo_root_fl.setPadding((int)DisplayUtil.widthpx2px(1f), (int)DisplayUtil.heightpx2px(1f), (int)DisplayUtil.widthpx2px(1f), (int)DisplayUtil.heightpx2px(1f));
			
			myItemView.uligi_photo_iv = (ImageView)convertView.findViewById(R.id.uligi_photo_iv);
			
			myItemView.uligi_media_mark_iv = (ImageView)convertView.findViewById(R.id.uligi_media_mark_iv);
			FrameLayout.LayoutParams lpali_photo_album_media_mark_iv_fl = (FrameLayout.LayoutParams)myItemView.uligi_media_mark_iv.getLayoutParams();
			lpali_photo_album_media_mark_iv_fl.width = (int)DisplayUtil.widthpx2px(75f);
			lpali_photo_album_media_mark_iv_fl.height = (int)DisplayUtil.heightpx2px(75f);
			myItemView.uligi_media_mark_iv.setLayoutParams(lpali_photo_album_media_mark_iv_fl);
			
			myItemView.uligi_select_iv = (ImageView)convertView.findViewById(R.id.uligi_select_iv);
			
			convertView.setTag(myItemView);
		}else{
			myItemView = (MyItemView)convertView.getTag();
		}
		
		final ImageData imageData = getItem(position);
		if(imageData!=null){
			
			ImageCache.displayImage(imageData.imgURL, myItemView.uligi_photo_iv);
			
			if(imageData.type==LocalMediaDir.MODE_MEDIA_VIDEO){
				myItemView.uligi_media_mark_iv.setVisibility(View.VISIBLE);
			}else{	
				myItemView.uligi_media_mark_iv.setVisibility(View.GONE);
			}
			
			// The indicator is refreshed from the stored flag on every bind, so a recycled cell
			// never shows the previous item's selection.
			if(imageData.isSelected){
				myItemView.uligi_select_iv.setImageResource(R.drawable.uligi_select);	
			}else{
				myItemView.uligi_select_iv.setImageResource(R.drawable.uligi_select_bg);
			}
			
			// Listeners are rebuilt on every bind so a recycled cell acts on its current
			// ImageData, not on the item it was first bound to; the indicator and the cell root
			// share the same toggle.
			final MyItemView _myItemView = myItemView;
			myItemView.uligi_select_iv.setOnClickListener(changeSelectStatusOnClick(_myItemView, imageData));
			myItemView.uligi_photo_root_fl.setOnClickListener(changeSelectStatusOnClick(_myItemView, imageData));
			
		}
		return convertView;
	}
	
	/**
	 * Builds a toggle listener bound to one cell holder and one ImageData; clicking flips the flag
	 * and swaps the indicator image to match.
	 */
	private View.OnClickListener changeSelectStatusOnClick(final MyItemView _myItemView,final ImageData _imageData){
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!_imageData.isSelected){
					// Counts selections across the whole list on each click. With 9 already
					// selected, selectNum is 9, which reaches MAXSELECTNUM, so a toast naming the
					// limit is shown and the item stays unselected.
					int selectNum = getSelectNum();
					if(selectNum>=MAXSELECTNUM){
						MyToast.show("最多选择"+MAXSELECTNUM+"张照片", Toast.LENGTH_SHORT);
					}else{
						_imageData.isSelected = true;
						_myItemView.uligi_select_iv.setImageResource(R.drawable.uligi_select);	
						
						// The flag is raised only when the state actually changes; a click
						// rejected by the cap leaves it untouched.
						UploadLocalImagePage.isUpdateUI = true;
					}
				}else{
					_imageData.isSelected = false;
					_myItemView.uligi_select_iv.setImageResource(R.drawable.uligi_select_bg);
					
					UploadLocalImagePage.isUpdateUI = true;
				}
			}
		};
		return onClickListener;
	}
	
	/**
	 * Counts items whose isSelected is true; returns 0 when the list is null.
	 */
	private int getSelectNum(){
		int result = 0;
		if(mData!=null){
			for(int i=0; i<mData.size(); i++){
				if(mData.get(i).isSelected){
					result++;
				}
			}
		}
		return result;
	}
	
	/**
	 * Only writes a log line; it releases nothing.
	 */
	public void destory(){
		Log.info(TAG+"destory");
	}
	
	class MyItemView{
		public FrameLayout uligi_photo_root_fl = null;
		public ImageView uligi_photo_iv = null;
		public ImageView uligi_media_mark_iv = null;
		public ImageView uligi_select_iv = null;
	}
	
	/**
	 * Per-item grid entry: imgURL is what the cell loads, type is compared against
	 * LocalMediaDir.MODE_MEDIA_VIDEO to show the video mark, and isSelected holds the selection
	 * state.
	 */
	public static class ImageData{
		public String index = "";
		public boolean isSelected = false;
		public String imgURL = null;
		public int type = -1;
	}
}
