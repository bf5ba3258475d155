/*
 * Feeds a ViewPager with one page per CourseWareFile, inflating each page fresh. fileType 2
 * reveals a video thumbnail frame; other types load the image into a ScreenPoorHandwriting view
 * with scaling and dragging switched off. The image load reports back through the holder's
 * myImageLoaderHandler, which for fileType 1 or 4 reveals the picture and re-enables scaling one
 * second later. Holders are kept in myItemViewList by position for getMyItemView, pruned in
 * destroyItem and cleared by destroy. Clicks go to the listener passed to the constructor.
 */
package com.syterix.libinteractivewatch.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libcontrolscreenpoorhandwriting.ScreenPoorHandwriting;
import com.syterix.libinteractivewatch.R;
import com.syterix.mydatatif.aquatif.CourseWareFile;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.VideoThumbnailImageView;

import java.util.ArrayList;

public class CourseWareFileVPCWPAdapter extends PagerAdapter {
	private static Logger Log = Logger.getLogger(CourseWareFileVPCWPAdapter.class);

	private Context mContext = null;
	private ArrayList<CourseWareFile> mData = null;
	/**
	 * Holder of the most recently instantiated page, overwritten on each call.
	 */
	private MyItemView myItemView = null;
	/**
	 * Holders of live pages; getMyItemView lets callers reach a page's views by position.
	 */
	private ArrayList<MyItemView> myItemViewList = new ArrayList<MyItemView>();

	private MyCallBackListener myCallBackListener = null;
	private String[] courseCategory = null;

	public CourseWareFileVPCWPAdapter(Context context, ArrayList<CourseWareFile> data, MyCallBackListener _myCallBackListener, String[] _courseCategory) {
		mContext = context;
		mData = data;
		myCallBackListener = _myCallBackListener;
		courseCategory = _courseCategory;
	}

	@Override
	public int getCount() {
		if (mData != null && mData.size() > 0) {
			return mData.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		Log.info("instantiateItem position=" + position);

		// A new holder for every page, so each page gets its own handler, fileType and position.
		myItemView = new MyItemView();
		myItemView.position = position;

		View view = LayoutInflater.from(mContext).inflate(R.layout.liw_cwp_course_ware_file_item, container, false);
		myItemView.root_fl = (FrameLayout)view.findViewById(R.id.liw_cwp_cwfi_root_fl);
		myItemView.pictureThumbnail_sph = (ScreenPoorHandwriting)view.findViewById(R.id.liw_cwp_cwfi_pictureThumbnail_sph);

		myItemView.videoThumbnailRoot_fl = (FrameLayout)view.findViewById(R.id.liw_cwp_cwfi_videoThumbnailRoot_fl);
		myItemView.videoThumbnail_vtiv = (VideoThumbnailImageView)view.findViewById(R.id.liw_cwp_cwfi_videoThumbnail_vtiv);
		myItemView.videoTip_iv = (ImageView)view.findViewById(R.id.liw_cwp_cwfi_videoTip_iv);
		if (courseCategory != null) {
			myItemView.videoTip_iv.setImageResource(R.drawable.liw_cwp_video_tip_gre);
		} else {
			myItemView.videoTip_iv.setImageResource(R.drawable.liw_cwp_video_tip_org);
		}
		String thumbUrl;
		final CourseWareFile itemData = mData.get(position);
		if (itemData != null) {
			// Stored so the load handler can tell which file types it may reveal.
			myItemView.fileType = itemData.fileType;
			if (itemData.fileType == 2) {
				// Video pages only reveal the thumbnail frame; the picture view keeps its layout
				// state.
				myItemView.videoThumbnailRoot_fl.setVisibility(View.VISIBLE);
				thumbUrl = itemData.getURL();

				Log.info("thumbUrl=" + thumbUrl);
				if (!TextUtils.isEmpty(thumbUrl)) {
					myItemView.videoThumbnail_vtiv.setVideoUrl(thumbUrl, null);
				}
			} else {
				// Scaling and dragging stay off until the load handler turns them back on.
				myItemView.pictureThumbnail_sph.setCanScaleAndDrag(false);
				thumbUrl = itemData.getURL();
				if (!TextUtils.isEmpty(thumbUrl)) {
					// Passing this holder's handler ties the reveal in handleMessage to this
					// page's picture view.
					ImageCache.displayImage(thumbUrl, myItemView.pictureThumbnail_sph, R.drawable.liw_picture_bg_default, myItemView.myImageLoaderHandler);
				} else {
					// With no URL the placeholder is shown at once, without the handler, so
					// scaling stays disabled.
					myItemView.pictureThumbnail_sph.setImageResource(R.drawable.liw_picture_bg_default);
					myItemView.pictureThumbnail_sph.setVisibility(View.VISIBLE);
				}
			}

			myItemView.root_fl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myCallBackListener != null) {
						myCallBackListener.onItemClick(itemData);
					}
				}
			});
		}
		myItemViewList.add(myItemView);

		((ViewPager)container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.info("destroyItem position = " + position);
		if (container != null && object != null) {
			if (myItemViewList != null && myItemViewList.size() > 0) {
				MyItemView myItemView;
				for (int i = 0; i < myItemViewList.size(); i++) {
					myItemView = myItemViewList.get(i);
					if (myItemView != null && myItemView.position == position) {
						myItemViewList.remove(i);
						break;
					}
				}
			}
			((ViewPager)container).removeView((View)object);
		}

	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are their own key objects, as returned from instantiateItem.
		return arg0.equals(arg1);
	}

	@Override
	public int getItemPosition(Object object) {
		// Every data-set change destroys and recreates all live pages.
		return POSITION_NONE;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		Log.info("restoreState");
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public void finishUpdate(View container) {

	}

	/**
	 * Public so callers of getMyItemView can reach a page's views.
	 */
	public class MyItemView {
		public FrameLayout root_fl = null;
		public ScreenPoorHandwriting pictureThumbnail_sph = null;

		public FrameLayout videoThumbnailRoot_fl = null;
		public VideoThumbnailImageView videoThumbnail_vtiv = null;
		public ImageView videoTip_iv = null;

		public int fileType = -1;
		public int position = 0;

		// Shows the picture once loaded and enables scaling/dragging a second later.
		private Handler myImageLoaderHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.info("myImageLoaderHandler position=" + position);
				// Only fileType 1 or 4 is revealed; for other types the message changes nothing.
				if (pictureThumbnail_sph != null && (fileType == 1 || fileType == 4)) {
					pictureThumbnail_sph.setVisibility(View.VISIBLE);
					// After 1000 ms scaling and dragging are enabled, so for one second after the
					// reveal the picture cannot be zoomed or moved.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pictureThumbnail_sph.setCanScaleAndDrag(true);
						}
					}, 1000);
				}
			}
		};
	}

	/**
	 * Linear scan that returns the first holder with this position, or null.
	 */
	public MyItemView getMyItemView(int position) {
		if (myItemViewList != null && myItemViewList.size() > 0) {
			for (int i = 0; i < myItemViewList.size(); i++) {
				if (position == myItemViewList.get(i).position) {
					return myItemViewList.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Clears only the holder list; pages already in the pager stay there.
	 */
	public void destroy() {
		Log.info("destroy");
		if (myItemViewList != null && myItemViewList.size() > 0) {
			myItemViewList.clear();
		}
	}

	public interface MyCallBackListener {
		public void onItemClick(CourseWareFile courseWareFile);
	}
}
