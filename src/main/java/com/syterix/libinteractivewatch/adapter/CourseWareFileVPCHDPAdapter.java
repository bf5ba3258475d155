/*
 * Feeds a ViewPager with one page per CourseWareFile. instantiateItem inflates a page, sizes its
 * views, loads either a video thumbnail or an image, wires clicks to MyCallBackListener and
 * records the page's holder in myItemViewList under its position. destroyItem drops the first
 * holder with that position and removes the view, while destroy clears the list. getItemPosition
 * returns POSITION_NONE, so each data-set change makes the pager destroy and recreate its live
 * pages. State saving is a no-op, and the update hooks only log.
 */
package com.syterix.libinteractivewatch.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterix.libImageCache.ImageCache;
import com.syterix.libinteractivewatch.R;
import com.syterix.mydatatif.aquatif.CourseWareFile;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.VideoThumbnailImageView;

import java.util.ArrayList;

public class CourseWareFileVPCHDPAdapter extends PagerAdapter {
	private static Logger Log = Logger.getLogger(CourseWareFileVPCHDPAdapter.class);

	private Context mContext = null;
	private ArrayList<CourseWareFile> mData = null;
	/**
	 * Holder of the most recently instantiated page, shared across calls and overwritten each
	 * time.
	 */
	private MyItemView myItemView = null;
	/**
	 * Holders of instantiated pages, matched by position in getMyItemView and destroyItem.
	 */
	private ArrayList<MyItemView> myItemViewList = new ArrayList<MyItemView>();
	/**
	 * Only its nullness matters: non-null picks the green video tip.
	 */
	private String[] courseCategory = null;
	/**
	 * Click handlers read this field at click time, so a listener set after pages exist still
	 * receives clicks.
	 */
	private MyCallBackListener myCallBackListener = null;

	public CourseWareFileVPCHDPAdapter(Context context, ArrayList<CourseWareFile> data, String[] _courseCategory) {
		mContext = context;
		mData = data;
		courseCategory = _courseCategory;
	}

	public void setMyCallBackListener(MyCallBackListener _myCallBackListener) {
		myCallBackListener = _myCallBackListener;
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
		// Reuses a holder still listed for this position; its view fields are then reassigned to
		// the newly inflated page.
		myItemView = getMyItemView(position);
		if (myItemView == null) {
			myItemView = new MyItemView();
		}
		myItemView.position = position;

		// Inflated without attaching, then added to the pager explicitly further down.
		View view = LayoutInflater.from(mContext).inflate(R.layout.liw_chdp_course_ware_file_vp_item, container, false);
		myItemView.root_fl = (FrameLayout)view.findViewById(R.id.liw_chdp_cwfvp_root_fl);
		myItemView.thumbImage_iv = (VideoThumbnailImageView)view.findViewById(R.id.liw_chdp_cwfvp_thumbImage_iv);
		myItemView.videoTip_iv = (ImageView)view.findViewById(R.id.liw_chdp_cwfvp_videoTip_iv);
		if (courseCategory != null) {
			myItemView.videoTip_iv.setImageResource(R.drawable.liw_cwp_video_tip_gre);
		} else {
			myItemView.videoTip_iv.setImageResource(R.drawable.liw_cwp_video_tip_org);
		}
		ViewGroup.LayoutParams videoTip_iv_lp = myItemView.videoTip_iv.getLayoutParams();
		videoTip_iv_lp.width = (int)DisplayUtil.widthpx2px(213);
		videoTip_iv_lp.height = (int)DisplayUtil.heightpx2px(213);
		myItemView.videoTip_iv.setLayoutParams(videoTip_iv_lp);
		myItemView.courseWareFileName_tv = (TextView)view.findViewById(R.id.liw_chdp_cwfvp_courseWareFileName_tv);
		myItemView.courseWareFileName_tv.setPadding((int)DisplayUtil.widthpx2px(16), 0, (int)DisplayUtil.widthpx2px(16), 0);
		myItemView.courseWareFileName_tv.setTextSize(DisplayUtil.px2sp(30));

		// getCount returns 0 for null data, so the pager requests no pages in that case.
		final CourseWareFile itemData = mData.get(position);
		if (itemData != null) {
			myItemView.courseWareFileName_tv.setText(itemData.objectName);

			// fileType 2 goes through VideoThumbnailImageView.setVideoUrl and shows the video tip.
			// Every other type is loaded as an image by ImageCache with the default placeholder.
			if (itemData.fileType == 2) {
				myItemView.thumbImage_iv.setImageResource(R.drawable.liw_picture_bg_default);
				String thumbUrl = itemData.getURL();
				Log.info("thumbUrl=" + thumbUrl);
				if (!TextUtils.isEmpty(thumbUrl)) {
					myItemView.thumbImage_iv.setVideoUrl(thumbUrl, null);
				}
				myItemView.videoTip_iv.setVisibility(View.VISIBLE);
			} else {
				ImageCache.displayImage(itemData.getURL(), myItemView.thumbImage_iv, R.drawable.liw_picture_bg_default);
			}
			// itemData is captured per page, so each page reports its own file.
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
		// The page view itself is the key object, which isViewFromObject matches by equals.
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
					// Only the first holder with this position is removed.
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
		Log.info("isViewFromObject");
		return arg0.equals(arg1);
	}

	@Override
	public int getItemPosition(Object object) {
		Log.info("getItemPosition");
		// POSITION_NONE tells ViewPager every page changed, forcing destroyItem and
		// instantiateItem for all live pages on each notifyDataSetChanged.
		return POSITION_NONE;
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
	public void startUpdate(View container) {
		Log.info("startUpdate");

	}

	@Override
	public void finishUpdate(View container) {
		Log.info("finishUpdate");

	}

	private class MyItemView {
		public FrameLayout root_fl = null;
		public VideoThumbnailImageView thumbImage_iv = null;
		public ImageView videoTip_iv = null;
		public TextView courseWareFileName_tv = null;

		public int position = 0;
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
