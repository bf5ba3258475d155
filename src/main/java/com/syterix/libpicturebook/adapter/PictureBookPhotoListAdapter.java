/*
 * Fills a list with HomeworkAnswer items, each row showing a 1-based number, upload time and, for
 * finished uploads, the thumbnail of the first image attachment. getView builds a row once, scales
 * its padding, sizes and text through DisplayUtil, caches its views in a MyItemView tag, then
 * binds it by upload status. Retry and delete reach the PictureBookPage fragment only when it is
 * the current page of the manager found by InitLibPictureBook.activityName. Retry re-creates a
 * failed answer and locks page turning, delete opens the fragment's option view, and a thumbnail
 * tap opens FullScreenPicActivity. updateCommentHandler gets the create result, refreshes the
 * fragment's list and lifts the lock; work_status sets the delete colour and permission.
 */
package com.syterix.libpicturebook.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.fragment.PictureBookPage;
import com.syterix.mydatatopicwork.pictruebook.HomeworkAnswer;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;
import com.syterix.picorvideofullscreen.FullScreenPicActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PictureBookPhotoListAdapter extends BaseAdapter {

	/**
	 * 内部logger工具，请将参数设置为本类类名
	 */
	private static Logger Log = Logger.getLogger(PictureBookPhotoListAdapter.class);
	/**
	 * Looked up once in the constructor; when null, the retry and delete listeners and the handler
	 * do nothing.
	 */
	private SingleActivityPageManager manager = null;

	private Context mContext = null;
	private ArrayList<HomeworkAnswer> mData = null;

	/**
	 * Compared with "complete" to pick the delete text colour and with "edit" to allow deletion;
	 * null or empty also allows deletion.
	 */
	private String work_status = null;

	public PictureBookPhotoListAdapter(Context mContext, ArrayList<HomeworkAnswer> mData, String work_status) {
		this.mContext = mContext;
		this.mData = mData;
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
		this.work_status = work_status;
	}

	public void setWorkStatus(String work_status) {
		this.work_status = work_status;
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
	public HomeworkAnswer getItem(int position) {
		// Returns null for positions at or past the end; getView then skips all binding and only
		// clears the thumbnail.
		if (mData != null && mData.size() > 0 && position < mData.size()) {
			return mData.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItemView myItemView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.picture_book_photo_list_item, null);
			myItemView = new MyItemView();
			myItemView.root_ll = (LinearLayout) convertView.findViewById(R.id.lib_pb_pli_root_ll);
			// Values are converted through DisplayUtil per axis: 13 becomes left and right padding
			// via widthpx2px and top padding via heightpx2px, with no bottom padding.
			myItemView.root_ll.setPadding((int) DisplayUtil.widthpx2px(13), (int) DisplayUtil.heightpx2px(13), (int) DisplayUtil.widthpx2px(13), 0);
			myItemView.thumb_rl = (RelativeLayout) convertView.findViewById(R.id.lib_pb_pli_thumb_rl);
			// The casts require thumb_rl and deleteAndInfo_rl to sit in a LinearLayout, and
			// delete_tv and failedBtn_iv in a RelativeLayout.
			LinearLayout.LayoutParams layoutParemas = (LinearLayout.LayoutParams) myItemView.thumb_rl.getLayoutParams();
			layoutParemas.height = (int) DisplayUtil.heightpx2px(322);
			myItemView.thumb_rl.setLayoutParams(layoutParemas);
			myItemView.thumb_iv = (ImageView) convertView.findViewById(R.id.lib_pb_pli_thumb_iv);
			myItemView.deleteAndInfo_rl = (RelativeLayout) convertView.findViewById(R.id.lib_pb_pli_deleteAndInfo_rl);
			layoutParemas = (LinearLayout.LayoutParams) myItemView.deleteAndInfo_rl.getLayoutParams();
			layoutParemas.height = (int) DisplayUtil.heightpx2px(79);
			myItemView.deleteAndInfo_rl.setLayoutParams(layoutParemas);
			myItemView.delete_tv = (TextView) convertView.findViewById(R.id.lib_pb_pli_delete_tv);
			myItemView.delete_tv.setTextSize(DisplayUtil.px2sp(30));
			RelativeLayout.LayoutParams pareams = (RelativeLayout.LayoutParams) myItemView.delete_tv.getLayoutParams();
			pareams.width = (int) DisplayUtil.widthpx2px(100);
			myItemView.delete_tv.setLayoutParams(pareams);
			myItemView.failedBtn_iv = (ImageView) convertView.findViewById(R.id.lib_pb_pli_failedBtn_iv);
			pareams = (RelativeLayout.LayoutParams) myItemView.failedBtn_iv.getLayoutParams();
			pareams.width = (int) DisplayUtil.widthpx2px(46);
			pareams.height = (int) DisplayUtil.heightpx2px(46);
			myItemView.failedBtn_iv.setLayoutParams(pareams);
			myItemView.time_tv = (TextView) convertView.findViewById(R.id.lib_pb_pli_time_tv);
			myItemView.time_tv.setTextSize(DisplayUtil.px2sp(20));
			myItemView.number_tv = (TextView) convertView.findViewById(R.id.lib_pb_pli_number_tv);
			myItemView.number_tv.setTextSize(DisplayUtil.px2sp(20));
			myItemView.progressBarRoot_rl = (RelativeLayout) convertView.findViewById(R.id.lib_pb_pli_progressBarRoot_rl);
			// All scaling runs only when a row is first inflated; a recycled row comes back
			// through the tag already sized.
			convertView.setTag(myItemView);
		} else {
			myItemView = (MyItemView) convertView.getTag();
		}
		Log.info("getView getCount=" + getCount() + "; position=" + position);

		HomeworkAnswer homeworkAnswer = getItem(position);
		// Set to 1 only when a thumbnail request is made below; stays 0 for a null item, an
		// uploading or failed answer, and one with no image attachment.
		int point = 0;
		// Stays null unless the answer is finished and its first attachment is an image, so the
		// thumbnail tap does nothing in other cases.
		aquaAttachmentObject _attachment = null;
		if (homeworkAnswer != null) {
			// The shown number is 1-based: position 0 shows "1".
			myItemView.number_tv.setText((position + 1) + "");

			if (homeworkAnswer.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
				Log.info("上传中");
				myItemView.progressBarRoot_rl.setVisibility(View.VISIBLE);
				// While uploading the delete text uses 0xffcecece; a failed upload uses
				// 0xfff49f11, and a finished one picks by work_status below.
				myItemView.delete_tv.setTextColor(0xffcecece);
				SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				myItemView.time_tv.setText("上传于" + time.format(homeworkAnswer.ctime));
				myItemView.failedBtn_iv.setVisibility(View.GONE);
			} else if (homeworkAnswer.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
				Log.info("上传失败");
				myItemView.progressBarRoot_rl.setVisibility(View.GONE);
				myItemView.delete_tv.setTextColor(0xfff49f11);
				// ctime is formatted as local date and time; this pattern puts three spaces
				// between date and time, the other two use one.
				SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
				myItemView.time_tv.setText("上传于" + time.format(homeworkAnswer.ctime));
				myItemView.failedBtn_iv.setVisibility(View.VISIBLE);
			} else {
				Log.info("正常");
				myItemView.progressBarRoot_rl.setVisibility(View.GONE);
				// Only an exact "complete" status picks 0xffcecece; compareTo returning 0 means
				// plain string equality here.
				if (work_status != null && work_status.length() > 0 && work_status.compareTo("complete") == 0) {
					myItemView.delete_tv.setTextColor(0xffcecece);
				} else {
					myItemView.delete_tv.setTextColor(0xfff49f11);
				}
				SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				myItemView.time_tv.setText("上传于" + time.format(homeworkAnswer.ctime));
				myItemView.failedBtn_iv.setVisibility(View.GONE);
				if (homeworkAnswer.attachmentObjects != null && homeworkAnswer.attachmentObjects.size() > 0) {
					_attachment = homeworkAnswer.attachmentObjects.get(0);
					// Only the first attachment is considered, and only when its type is exactly
					// "image"; the thumbnail URL is shown while the full URL is kept for the tap.
					if (_attachment.attachmentType != null && _attachment.attachmentType.equals("image")) {
						ImageCache.displayImage(_attachment.getThumbnailURL(), myItemView.thumb_iv, 0);
						point = 1;
					}
				}
			}

			// Listeners are reset on every bind so a recycled row acts on the answer now shown,
			// not the one it held before.
			myItemView.thumb_rl.setOnClickListener(imageOnClick(position, _attachment));
			myItemView.failedBtn_iv.setOnClickListener(upLoadCommentOnClick(homeworkAnswer));
			myItemView.delete_tv.setOnClickListener(deleteCommentOnClick(homeworkAnswer));
		}
		// 没有可显示的缩略图时清空图片
		if (point == 0) {
			myItemView.thumb_iv.setImageResource(0);
		}
		return convertView;
	}

	class MyItemView {
		public LinearLayout root_ll = null;
		public RelativeLayout thumb_rl = null;
		public ImageView thumb_iv = null;
		public RelativeLayout deleteAndInfo_rl = null;
		public TextView delete_tv = null;
		public ImageView failedBtn_iv = null;
		public TextView time_tv = null;
		public TextView number_tv = null;
		public RelativeLayout progressBarRoot_rl = null;
	}

	private View.OnClickListener upLoadCommentOnClick(final HomeworkAnswer comment) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (manager != null) {
					// Only an answer whose status is UPLOAD_STATUS_FAILED is retried; taps in any
					// other state are ignored.
					if (comment != null && comment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
						SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
						// The fragment is reached only when the current page's name equals
						// PictureBookPage's class name; otherwise the tap is ignored.
						if (singleActivityPage == null || singleActivityPage.getPageName() == null || singleActivityPage.getPageName().compareTo(PictureBookPage.class.getName()) != 0) {
							return;
						}
						PictureBookPage fragment = (PictureBookPage) singleActivityPage.getFragment(PictureBookPage.class.getName(), "R.id.mainFrameLayout2");
						if (fragment != null) {
							// Page turning is locked and isRefreshListView set before create
							// starts; updateCommentHandler reverses both, so the lock holds until
							// the handler runs while PictureBookPage is current.
							fragment.pictureBook_vp.setIsCanSlidingPageTurning(false);
							fragment.isRefreshListView = true;
							// create gets four nulls and this adapter's handler as its callback;
							// the list is refreshed here right away and again from the handler.
							comment.create(null, null, null, null, updateCommentHandler);
							fragment.updateCommentList();
						}
					}
				}
			}

		};
	}

	private View.OnClickListener deleteCommentOnClick(final HomeworkAnswer comment) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (manager != null) {
					// Deletion needs an answer that is neither uploading nor paused, a work_status
					// that is "edit", null or empty, and at least one attachment; a failed answer
					// on "complete" work is ignored.
					if (comment != null && comment.uploadStatus != aquaObject.UPLOAD_STATUS_UPLOADING && comment.uploadStatus != aquaObject.UPLOAD_STATUS_PAUSE
							&& (work_status != null && work_status.length() > 0 && work_status.compareTo("edit") == 0 || work_status == null || work_status != null && work_status.length() == 0)
							&& comment.attachmentObjects != null && comment.attachmentObjects.size() > 0) {
						// A null first attachment also blocks the delete option.
						aquaAttachmentObject _attachment = comment.attachmentObjects.get(0);
						if (_attachment != null) {
							SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
							if (singleActivityPage == null || singleActivityPage.getPageName() == null || singleActivityPage.getPageName().compareTo(PictureBookPage.class.getName()) != 0) {
								return;
							}
							PictureBookPage fragment = (PictureBookPage) singleActivityPage.getFragment(PictureBookPage.class.getName(), "R.id.mainFrameLayout2");
							if (fragment != null) {
								// The fragment shows its option view with the "deleteComment"
								// action; this adapter does not remove the item itself.
								fragment.showOptionBottomView("deleteComment", comment);
							}
						}
					}
				}
			}

		};
	}

	/**
	 * Built at field initialisation with a Callback only, so it uses the Looper of the thread that
	 * creates the adapter.
	 */
	private Handler updateCommentHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("uploadCommentHandler");
			if (manager != null) {
				SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
				if (singleActivityPage == null || singleActivityPage.getPageName() == null || singleActivityPage.getPageName().compareTo(PictureBookPage.class.getName()) != 0) {
					return false;
				}
				PictureBookPage fragment = (PictureBookPage) singleActivityPage.getFragment(PictureBookPage.class.getName(), "R.id.mainFrameLayout2");
				if (fragment != null) {
					fragment.updateCommentList();
					fragment.pictureBook_vp.setIsCanSlidingPageTurning(true);
					fragment.isRefreshListView = false;
				}
			}
			// Returns false on every path; the message content is never read, only its arrival.
			return false;
		}
	});

	private View.OnClickListener imageOnClick(final int position, final aquaAttachmentObject _attachment) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the full image only when a finished image attachment was found while
				// binding, passing its full URL as "Image_path" inside the "bundle" extra.
				if (_attachment != null) {
					Intent it = new Intent(mContext, FullScreenPicActivity.class);
					Bundle bBundle = new Bundle();
					bBundle.putString("Image_path", _attachment.getURL());
					it.putExtra("bundle", bBundle);
					mContext.startActivity(it);
				}
			}
		};
	}

}
