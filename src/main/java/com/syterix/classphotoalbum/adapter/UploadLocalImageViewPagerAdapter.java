/*
 * Supplies a ViewPager with one page per entry of a list of local image or video data, each page
 * showing a thumbnail and, for video entries, an overlay mark and a tap handler. instantiateItem
 * builds each page and records a MyItemView holding its views and position in myItemViewList;
 * destroyItem removes that record and detaches the page, and getMyItemView finds records by
 * position. A tap on a video page looks up its record and calls playMedia, which starts a
 * full-screen player activity for the entry's URL. The list given to the constructor is kept by
 * reference and read by position, so it must hold an entry for each position the pager requests.
 */
package com.syterix.classphotoalbum.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.syterix.classphotoalbum.R;
import com.syterix.classphotoalbum.adapter.UploadLocalImageGridAdapter.ImageData;
import com.syterix.libImageCache.ImageCache;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.file.LocalMediaDir;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.MyMediaPlayer;
import com.syterix.mymediaplayer.VideoCallBackListener;
import com.syterix.picorvideofullscreen.MyMediaPlayerActivity;

import java.util.ArrayList;

public class UploadLocalImageViewPagerAdapter extends PagerAdapter {

	private static final String TAG = "UploadLocalImageViewPagerAdapter     ";
	private static final Logger Log = Logger.getLogger(UploadLocalImageViewPagerAdapter.class);
	private Context mContext = null;
	/**
	 * Replaced by the constructor argument, so a null argument leaves it null; getCount then
	 * reports zero pages.
	 */
	private ArrayList<ImageData> mData = new ArrayList<ImageData>();

	/**
	 * Records for pages that are currently instantiated, matched by their index: added in
	 * instantiateItem, removed in destroyItem and cleared by destroy.
	 */
	private ArrayList<MyItemView> myItemViewList = new ArrayList<MyItemView>();

	/**
	 * Holds the most recently built record, so each call to instantiateItem overwrites it.
	 */
	private MyItemView myItemView = null;

	public UploadLocalImageViewPagerAdapter(Context context, ArrayList<ImageData> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		if (mData != null && mData.size() > 0) {
			return mData.size();
		}
		return 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		Log.info(TAG + "instantiateItem position=" + position);
		// Each page gets a fresh record tagged with its position, which is what getMyItemView and
		// destroyItem later match on.
		myItemView = new MyItemView();
		myItemView.index = position;
		View view = LayoutInflater.from(mContext).inflate(R.layout.upload_local_image_viewpager_item, container, false);
		myItemView.ulivpi_photo_iv = (ImageView) view.findViewById(R.id.ulivpi_photo_iv);
		myItemView.ulivpi_photo_media_mark_iv = (ImageView) view.findViewById(R.id.ulivpi_photo_media_mark_iv);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) myItemView.ulivpi_photo_media_mark_iv.getLayoutParams();
		// Both sides start from 80 * 2.5 = 200 and are scaled separately through the width and
		// height conversions, so the mark need not stay square.
		lp.width = (int) DisplayUtil.widthpx2px(80 * 2.5f);
		lp.height = (int) DisplayUtil.heightpx2px(80 * 2.5f);
		myItemView.ulivpi_photo_media_mark_iv.setLayoutParams(lp);

		// 设置imageview图片（根据返回数据是否是图片）
		ImageData dataInfo = mData.get(position);
		if (dataInfo != null) {
			if (dataInfo.type == LocalMediaDir.MODE_MEDIA_VIDEO) {
				myItemView.ulivpi_photo_iv.setVisibility(View.VISIBLE);
				ImageCache.displayImage(dataInfo.imgURL, myItemView.ulivpi_photo_iv);
				myItemView.ulivpi_photo_media_mark_iv.setVisibility(View.VISIBLE);
				myItemView.ulivpi_photo_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The listener captured only the position, so the record and the data
						// entry are looked up again at tap time instead of using the shared
						// myItemView field, which later pages overwrite.
						MyItemView miv = getMyItemView(position);
						ImageData id = mData.get(position);
						if (miv != null && id != null) {
							if (id.type == LocalMediaDir.MODE_MEDIA_VIDEO) {
								miv.playMedia();
							}
						}
					}
				});
			} else {
				myItemView.ulivpi_photo_iv.setVisibility(View.VISIBLE);
				ImageCache.displayImage(dataInfo.imgURL, myItemView.ulivpi_photo_iv);
				myItemView.ulivpi_photo_media_mark_iv.setVisibility(View.INVISIBLE);
			}
		}

		// The record is added even when the data entry was null, so getMyItemView can still find
		// that position.
		myItemViewList.add(myItemView);

		// 将页面View添加到父View中
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.info(TAG + "destroyItem position=" + position);
		// 释放资源
		if (container != null && object != null) {
			if (myItemViewList != null && myItemViewList.size() > 0) {
				for (int i = 0; i < myItemViewList.size(); i++) {
					MyItemView mif = myItemViewList.get(i);
					if (mif != null) {
						if (mif.index == position) {
							myItemViewList.remove(i);
							break;
						}
					}
				}
			}
			ViewPager viewPager = (ViewPager) container;
			View view = (View) object;
			viewPager.removeView(view);
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		Log.info(TAG + "isViewFromObject");
		// instantiateItem returns the page view itself as the key, so equality with the view
		// identifies the page.
		return arg0.equals(arg1);
	}

	@Override
	public int getItemPosition(Object object) {
		Log.info(TAG + "getItemPosition");
		// Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every existing
		// page instead of keeping it in place.
		return POSITION_NONE;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		Log.info(TAG + "restoreState");
	}

	@Override
	public Parcelable saveState() {
		Log.info(TAG + "saveState");
		// Nothing is saved, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public void startUpdate(View container) {
		Log.info(TAG + "startUpdate");
	}

	@Override
	public void finishUpdate(View container) {
		Log.info(TAG + "finishUpdate");
	}

	/**
	 * Linear search that returns the first record with a matching index, or null when that
	 * position is not currently instantiated.
	 */
	public MyItemView getMyItemView(int index) {
		if (myItemViewList != null && myItemViewList.size() > 0) {
			for (int i = 0; i < myItemViewList.size(); i++) {
				if (index == myItemViewList.get(i).index) {
					return myItemViewList.get(i);
				}
			}
		}
		return null;
	}

	public void destroy() {
		Log.info(TAG + "destroy");
		// Clearing drops the records only; attached page views are left to the pager.
		if (myItemViewList != null && myItemViewList.size() > 0) {
			for (int i = 0; i < myItemViewList.size(); i++) {
				MyItemView miv = myItemViewList.get(i);
			}
			myItemViewList.clear();
		}
	}

	/**
	 * Player callbacks: playback starts once the player reports it is prepared, and it is stopped
	 * on error or completion; the error path also shows a long toast with the error code.
	 */
	public VideoCallBackListener ulivpi_media_mmp_callback = new VideoCallBackListener() {

		@Override
		public void onPrepared(MyMediaPlayer mmp) {

			Log.info(TAG + "onPrepared");
			mmp.play(-1);
		}

		@Override
		public void onPlayResponse(MyMediaPlayer mmp, boolean isOK, int cSeq) {

			Log.info(TAG + "onPlayResponse isOK=" + isOK + "; CSeq=" + cSeq);

		}

		@Override
		public void onPauseResponse(MyMediaPlayer mmp, boolean isOK, int cSeq) {

			Log.info(TAG + "onPauseResponse isOK=" + isOK + "; CSeq=" + cSeq);
			if (!isOK) {
				Log.info(TAG + "Warning:" + cSeq + " 操作异常");
			}
		}

		@Override
		public void onBufferingUpdate(MyMediaPlayer mmp, int percent) {

		}

		@Override
		public boolean onInfo(MyMediaPlayer mmp, int what, String extra) {
			Log.info(TAG + what + ":" + extra);
			return false;
		}

		@Override
		public boolean onError(MyMediaPlayer mmp, int what, String extra) {
			Log.info(TAG + "onPauseResponse code=" + what + "; message=" + extra);
			MyToast.show("5225:" + what + "\n网络繁忙，请稍后再试！", Toast.LENGTH_LONG);
			mmp.stop();
			return false;
		}

		@Override
		public void onCompletion(MyMediaPlayer mmp) {
			Log.info(TAG + "onCompletion");
			mmp.stop();
		}

	};

	public class MyItemView {

		public ImageView ulivpi_photo_iv = null;
		public ImageView ulivpi_photo_media_mark_iv = null;

		public int index = -1;

		public void playMedia() {
			// The index is checked against the current list, so a record left over after the data
			// shrank does nothing.
			if (index >= 0 && index < mData.size()) {
				ImageData id = mData.get(index);
				if (id != null) {
					Intent intent = new Intent(mContext, MyMediaPlayerActivity.class);
				    intent.setAction("android.intent.action.com.syterix.picorvideofullscreen.MyMediaPlayerActivity");
				    // The new-task flag lets the activity start even when mContext is not an
				    // Activity.
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    intent.putExtra("param_skin", "skin_green");
				    intent.putExtra("param_video_type", "video_type_look_back");
				    intent.putExtra("param_play_url", id.imgURL);
				    intent.putExtra("param_seek_npt", -1);
				    intent.putExtra("param_b_time", -1);
				    intent.putExtra("param_e_time", -1);
				    intent.putExtra("param_is_play", true);
				    intent.putExtra("param_def_resid", -1);
				    // The title is the last path segment, for example "/sdcard/DCIM/a.mp4" gives
				    // "a.mp4"; split drops trailing empty pieces, so "x/clip/" gives "clip".
				    String[] urlOrTitle = id.imgURL.split("/");
				    intent.putExtra("param_title", urlOrTitle[urlOrTitle.length - 1]);
				    mContext.startActivity(intent);
				}
			}
		}
	}
}
