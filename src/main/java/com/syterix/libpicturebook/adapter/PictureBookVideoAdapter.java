/*
 * Supplies ViewPager pages, one per homework entry; the entries themselves are used here only to
 * count pages. Each page is inflated from a layout holding a top image, a camera view, a video
 * area and delete and time labels. The page's child views are kept in a MyItemView and recorded by
 * position, so callers can reach a live page's views through getMyItemView. The record is dropped
 * again when the pager destroys that page. Pager state is neither saved nor restored.
 */
package com.syterix.libpicturebook.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.camera.CustomCameraView;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.data.Homework;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class PictureBookVideoAdapter extends PagerAdapter  {
	
	private static Logger Log = Logger.getLogger(PictureBookVideoAdapter.class);
	private Context mContext = null;
	private ArrayList<Homework> mData = null;
	public PictureBookVideoAdapter(Context _context,ArrayList<Homework> _data){
		mContext = _context;
		mData = _data;
	}
	/**
	 * Points at the holder of the most recently instantiated page. This may not be the visible
	 * page, since the pager can create pages ahead of the one shown.
	 */
	public MyItemView myItemView = null;
	/**
	 * Holders of the live pages. An entry is added in instantiateItem and removed in destroyItem
	 * by matching position.
	 */
	private ArrayList<MyItemView> pagerAdapterItemView = new ArrayList<MyItemView>();
	
	/**
	 * Holds one page's child views together with the adapter position the page was created for.
	 */
	class MyItemView{
		public ImageView libPictureBookVideoTopImage_iv = null;
		public RelativeLayout libPictureBookCameraRoot_rl = null;
		public CustomCameraView libPictureBookCameraView_ccv = null;
		public LinearLayout libPictureBookVideoRoot_ll = null;
		public ImageView libPictureBookVideo_iv = null;
		public TextView libPictureBookDelete_tv = null;
		public TextView libPictureBookTime_tv = null;
		
		public int position = 0;
	}
	
	/**
	 * Returns the first holder whose position matches, or null if that page is not currently
	 * instantiated.
	 */
	public MyItemView getMyItemView(int _index){
		MyItemView ret = null;
		if(null != pagerAdapterItemView && pagerAdapterItemView.size() > 0){
			for(int i=0;i<pagerAdapterItemView.size();i++){
				if(_index == pagerAdapterItemView.get(i).position){
					ret = pagerAdapterItemView.get(i);
					break;
				}
			}
		}
		return ret;
	}

	@Override
	public int getCount() {
		int ret = 0;
		if(null != mData && mData.size() > 0){
			ret = mData.size();
		}
		return ret;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		Log.info("instantiateItem position = "+position);
		myItemView  = new MyItemView();
		myItemView.position = position;
		// attachToRoot is false so the view can be added to the pager explicitly below and then
		// returned as the page key.
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.picture_book_video_viewpager_item,view,false);
		
		myItemView.libPictureBookVideoTopImage_iv = (ImageView) itemView.findViewById(R.id.libPictureBookVideoTopImage_iv);
		myItemView.libPictureBookCameraRoot_rl = (RelativeLayout)itemView.findViewById(R.id.libPictureBookCameraRoot_rl);
		myItemView.libPictureBookCameraView_ccv = (CustomCameraView) itemView.findViewById(R.id.libPictureBookCameraView_ccv);
		myItemView.libPictureBookVideoRoot_ll = (LinearLayout)itemView.findViewById(R.id.libPictureBookVideoRoot_ll);
		myItemView.libPictureBookVideo_iv = (ImageView) itemView.findViewById(R.id.libPictureBookVideo_iv);
		myItemView.libPictureBookDelete_tv = (TextView)itemView.findViewById(R.id.libPictureBookDelete_tv);
		myItemView.libPictureBookDelete_tv.setTextSize(DisplayUtil.px2sp(30));
		myItemView.libPictureBookTime_tv = (TextView)itemView.findViewById(R.id.libPictureBookTime_tv);
		myItemView.libPictureBookTime_tv.setTextSize(DisplayUtil.px2sp(20));
		
		// Registers the holder so getMyItemView can find this page by position until destroyItem
		// drops it.
		pagerAdapterItemView.add(myItemView);
		((ViewPager) view).addView(itemView);
		// The inflated view itself is the page key that isViewFromObject compares against.
		return itemView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.info("destroyItem position = "+position);
		// With a null container or object, nothing is removed, including the holder entry.
		if(null == container || null == object){
			return;
		}
		if(null != pagerAdapterItemView && pagerAdapterItemView.size() > 0){
			for(int i=0;i<pagerAdapterItemView.size();i++){
				// Only the first holder with this position is removed.
				if(null != pagerAdapterItemView.get(i) && position == pagerAdapterItemView.get(i).position){
					pagerAdapterItemView.remove(i);
					break;
				}
			}
		}
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		Log.info("isViewFromObject");
		return view.equals(object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		Log.info("getItemPosition");
		// always rebuild pages when the data set changes
		return PagerAdapter.POSITION_NONE;
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		Log.info("restoreState");
	}
	
	@Override
	public Parcelable saveState() {
		Log.info("saveState");
		return null;
	}
	
	@Override
	public void startUpdate(View view) {
		Log.info("startUpdate");
	}
	
	@Override
	public void finishUpdate(View view) {
		Log.info("finishUpdate");
	}
}
