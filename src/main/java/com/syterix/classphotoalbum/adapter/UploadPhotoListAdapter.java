/*
 * Feeds a list with one row per photo whose upload is running, failed or paused; each row shows a
 * thumbnail, a progress bar, a size text such as "1024.0B/2.0k", and pause/play and delete
 * buttons. getView binds a photo to a row kept in a ViewHolder and attaches listeners that pause,
 * restart or delete that photo's upload. A successful restart or delete, a confirmed delete of a
 * finished upload, and a row reaching the complete status all end in getUploadingPhotoData, which
 * asks the shown UploadPhotoListPage to reload its list. The adapter itself never edits mData. A
 * delete passes through the confirmation dialog in deleteDialog and is answered on
 * deletePhotohandler.
 */
package com.syterix.classphotoalbum.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppOrganization;
import com.syterix.aqua.appobject.AppUserGroup;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.classphotoalbum.InitLibClassPhoto;
import com.syterix.classphotoalbum.R;
import com.syterix.classphotoalbum.fragment.UploadPhotoListPage;
import com.syterix.dataclassphotoalbum.photo;
import com.syterix.libImageCache.ImageCache;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

public class UploadPhotoListAdapter extends BaseAdapter {

	private static Logger Log = Logger.getLogger(UploadPhotoListAdapter.class);

	private Context mContext;
	/**
	 * Holds the caller's list itself rather than a copy; null is allowed and counts as an empty
	 * list.
	 */
	private ArrayList<photo> mData = null;
	AppOrganization organization = null;
	AppUserGroup appUserGroup = null;
	aqua iecsAqua = null;
	/**
	 * Non-null only while a confirmation exists; every button and the cancel path set it back to
	 * null, so the next request builds a dialog bound to its own photo.
	 */
	public AlertDialog deleteDialog = null;

	public UploadPhotoListAdapter(Context context, AppOrganization organization, AppUserGroup appUserGroup, aqua iecsAqua,
			ArrayList<photo> photos) {
		mContext = context;
		this.organization = organization;
		this.appUserGroup = appUserGroup;
		this.iecsAqua = iecsAqua;
		mData = photos;
	}

	@Override
	public int getCount() {
		if (mData != null) {
			return mData.size();
		} else {
			return 0;
		}
	}

	@Override
	public photo getItem(int position) {
		// Returns null for a null or empty list; a position past the end of a non-empty list still
		// throws from ArrayList.get.
		if (mData != null && mData.size() > 0) {
			return mData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow a photo across reloads.
		return position;
	}

	public class ViewHolder {

		public LinearLayout root_ll = null;// 根布局

		public RelativeLayout thumbnailRoot_rl = null;// 缩略图根布局
		public ImageView thumbnail_iv = null;// 缩略图
		public ImageView videoTipImg_iv = null;// 视频提示图标

		public ImageView pauseOrPlay_iv = null;
		public ImageView delete_iv = null;

		public ProgressBar uploadingPercent_pb = null;
		public TextView uploadSize_tv = null;
		public TextView uploadPercent_tv = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Sizes, margins and text sizes are applied only when a row is inflated, because a
		// recycled row keeps them and only needs its data rebound.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lcpa_ulpli_photo_list_item, null);

			viewHolder.root_ll = (LinearLayout) convertView.findViewById(R.id.lcpa_ulpli_root_ll);

			viewHolder.thumbnailRoot_rl = (RelativeLayout) convertView.findViewById(R.id.lcpa_ulpli_thumbnailRoot_rl);
			// Each dimension is a fixed design value passed through DisplayUtil, which applies a
			// width scale for widths and horizontal margins and a height scale for heights and
			// vertical margins.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.thumbnailRoot_rl.getLayoutParams();
			layoutParams.width = (int) DisplayUtil.widthpx2px(101);
			layoutParams.height = (int) DisplayUtil.heightpx2px(101);
			layoutParams.leftMargin = (int) DisplayUtil.widthpx2px(14);
			layoutParams.rightMargin = (int) DisplayUtil.widthpx2px(10);
			layoutParams.topMargin = (int) DisplayUtil.heightpx2px(10);
			layoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(10);
			viewHolder.thumbnailRoot_rl.setLayoutParams(layoutParams);

			viewHolder.thumbnail_iv = (ImageView) convertView.findViewById(R.id.lcpa_ulpli_thumbnail_iv);
			viewHolder.thumbnail_iv.getLayoutParams().height = (int) DisplayUtil.heightpx2px(101);
			viewHolder.thumbnail_iv.getLayoutParams().width = (int) DisplayUtil.widthpx2px(101);

			viewHolder.videoTipImg_iv = (ImageView) convertView.findViewById(R.id.lcpa_ulpli_videoTipImg_iv);

			viewHolder.pauseOrPlay_iv = (ImageView) convertView.findViewById(R.id.lcpa_ulpli_pauseOrPlay_iv);
			viewHolder.pauseOrPlay_iv.setPadding((int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(10),
					(int) DisplayUtil.widthpx2px(5), (int) DisplayUtil.heightpx2px(10));
			LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) viewHolder.pauseOrPlay_iv
					.getLayoutParams();
			layoutParams2.width = (int) DisplayUtil.widthpx2px(57);
			layoutParams2.height = (int) DisplayUtil.heightpx2px(62);
			viewHolder.pauseOrPlay_iv.setLayoutParams(layoutParams2);

			viewHolder.delete_iv = (ImageView) convertView.findViewById(R.id.lcpa_ulpli_delete_iv);
			viewHolder.delete_iv.setPadding((int) DisplayUtil.widthpx2px(5), (int) DisplayUtil.heightpx2px(10),
					(int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(10));
			LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) viewHolder.delete_iv
					.getLayoutParams();
			layoutParams3.width = (int) DisplayUtil.widthpx2px(57);
			layoutParams3.height = (int) DisplayUtil.heightpx2px(62);
			viewHolder.delete_iv.setLayoutParams(layoutParams3);

			viewHolder.uploadingPercent_pb = (ProgressBar) convertView
					.findViewById(R.id.lcpa_ulpli_uploadingPercent_pb);
			LinearLayout.LayoutParams layoutParams_uploadingPercent_pb = (LinearLayout.LayoutParams) viewHolder.uploadingPercent_pb
					.getLayoutParams();
			layoutParams_uploadingPercent_pb.height = (int) DisplayUtil.heightpx2px(7);
			viewHolder.uploadingPercent_pb.setLayoutParams(layoutParams_uploadingPercent_pb);

			viewHolder.uploadSize_tv = (TextView) convertView.findViewById(R.id.lcpa_ulpli_uploadSize_tv);
			LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) viewHolder.uploadSize_tv
					.getLayoutParams();
			layoutParams4.rightMargin = (int) DisplayUtil.widthpx2px(14);
			viewHolder.uploadSize_tv.setLayoutParams(layoutParams4);
			viewHolder.uploadSize_tv.setTextSize(DisplayUtil.px2sp(18));
			viewHolder.uploadPercent_tv = (TextView) convertView.findViewById(R.id.lcpa_ulpli_uploadPercent_tv);
			viewHolder.uploadPercent_tv.setTextSize(DisplayUtil.px2sp(18));

			// The holder rides on the view's tag so that the else branch can fetch the child views
			// of a recycled row without looking them up again.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Hiding first means a recycled row becomes visible again only if its new photo is
		// uploading, failed or paused; any other status leaves it hidden.
		viewHolder.root_ll.setVisibility(View.GONE);

		// No null check on mData is needed, because getView is only called for positions below
		// getCount, which is 0 when mData is null.
		final photo item_photo = mData.get(position);
		if (item_photo != null) {
			Log.info("item_photo.uploadProgress=" + item_photo.uploadProgress + "; item_photo.uploadStatus="
					+ item_photo.uploadStatus);
			if (item_photo.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
				viewHolder.root_ll.setVisibility(View.VISIBLE);
				viewHolder.uploadingPercent_pb.setProgress(item_photo.uploadProgress);
				viewHolder.pauseOrPlay_iv.setImageResource(R.drawable.lcpa_ulpli_play_btn);

			} else if (item_photo.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
				viewHolder.root_ll.setVisibility(View.VISIBLE);
				viewHolder.uploadingPercent_pb.setProgress(0);
				viewHolder.pauseOrPlay_iv.setImageResource(R.drawable.lcpa_ulpli_error_btn);
			} else if (item_photo.uploadStatus == aquaObject.UPLOAD_STATUS_PAUSE) {
				viewHolder.root_ll.setVisibility(View.VISIBLE);
				viewHolder.uploadingPercent_pb.setProgress(0);
				viewHolder.pauseOrPlay_iv.setImageResource(R.drawable.lcpa_ulpli_stop_btn);
			} else if (item_photo.uploadStatus == aquaObject.UPLOAD_STATUS_COMPLETE) {
				// Status 2 keeps the row hidden and asks the page to reload its list of uploading
				// photos, after the list's layout pass: shrinking the data inside getView breaks it.
				new Handler().post(new Runnable() {
					public void run() {
						getUploadingPhotoData();
					}
				});
			}

			// Only the first attachment is shown. If any check below fails, the thumbnail and the
			// size texts are left untouched.
			if (item_photo.uploadAquaAttachmentObjects != null && item_photo.uploadAquaAttachmentObjects.size() > 0) {
				aquaAttachmentObject attachmentObject = item_photo.uploadAquaAttachmentObjects.get(0);
				if (attachmentObject != null && attachmentObject._uploadAttachmentFile != null
						&& attachmentObject._uploadAttachmentFile.file != null
						&& attachmentObject._uploadAttachmentFile.file.exists()
						&& !TextUtils.isEmpty(attachmentObject.attachmentType)) {

					if (attachmentObject.attachmentType.compareTo("image") == 0) {
						viewHolder.videoTipImg_iv.setVisibility(View.GONE);

						ImageCache.displayImage(attachmentObject._uploadAttachmentFile.file.getAbsolutePath(),
								viewHolder.thumbnail_iv);
					} else if (attachmentObject.attachmentType.compareTo("vedio") == 0) {
						viewHolder.videoTipImg_iv.setVisibility(View.VISIBLE);

						ImageCache.displayImage(attachmentObject._uploadAttachmentFile.file.getAbsolutePath(),
								viewHolder.thumbnail_iv);
					}

					// The sent size is estimated from the percentage and the file length; for
					// example, progress 50 on a 2048-byte file gives 1024.0, shown as
					// "1024.0B/2.0k".
					float uploadingSize = (item_photo.uploadProgress / 100.0f)
							* attachmentObject._uploadAttachmentFile.file.length();

					// Failed and paused uploads show zero sent bytes and 0%, matching the progress
					// bar being reset to 0 above.
					if (item_photo.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || item_photo.uploadStatus == aquaObject.UPLOAD_STATUS_PAUSE) {
						viewHolder.uploadSize_tv.setText(
								"0.0B" + "/" + getFileSize(attachmentObject._uploadAttachmentFile.file.length()));
						viewHolder.uploadPercent_tv.setText("0" + "%");
					} else {
						viewHolder.uploadSize_tv.setText(
								getFileSize(uploadingSize) + "/" + getFileSize(attachmentObject._uploadAttachmentFile.file.length()));
						viewHolder.uploadPercent_tv.setText(item_photo.uploadProgress + "%");
					}

				}
			}

			// Listeners are replaced on every bind because a recycled row would otherwise still
			// act on the photo it showed before.
			viewHolder.pauseOrPlay_iv.setOnClickListener(getPauseOrPlayBtnClick(item_photo));
			viewHolder.delete_iv.setOnClickListener(getDeleteBtnClick(item_photo));

		}

		return convertView;
	}

	private String getFileSize(float len) {
		String filesize = null;
		// Picks the unit by thresholds: 1572864 gives 1.5, so "1.5M", and 2048 gives 2.0, so
		// "2.0k".
		if (len > (1024f * 1024f)) {
			filesize = String.valueOf(len / (1024f * 1024f));
			if (filesize.indexOf(".") > 0) {
				// Cuts the text after one decimal digit instead of rounding, so 1.99 becomes
				// "1.9".
				filesize = filesize.substring(0, filesize.indexOf(".") + 2);
			}
			filesize = filesize + "M";
		} else if (len < (1024f * 1024f) && len > 1024f) {
			filesize = String.valueOf((len / 1024f));
			if (filesize.indexOf(".") > 0) {
				filesize = filesize.substring(0, filesize.indexOf(".") + 2);
			}
			filesize = filesize + "k";
		} else {
			filesize = String.valueOf(len) + "B";
		}
		return filesize;
	}

	/**
	 * Acts on the photo's status at click time: a running upload is paused, a failed or paused one
	 * is restarted, and any other status does nothing.
	 */
	private View.OnClickListener getPauseOrPlayBtnClick(final photo _photo) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_photo != null) {
					Log.info("getPauseOrPlayBtnClick _photo.uploadStatus=" + _photo.uploadStatus);
					if (_photo.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
						_photo.pauseUpload();
					} else if (_photo.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || _photo.uploadStatus == aquaObject.UPLOAD_STATUS_PAUSE) {
						// Restarts with null arguments; only a true result triggers a list reload,
						// otherwise an upload-failed toast is shown.
						boolean flag = _photo.reStartUpload(null, null);
						if (flag) {
							getUploadingPhotoData();
						} else {
							MyToast.show("上传失败", Toast.LENGTH_LONG);
						}
					}
				}
			}
		};
	}

	private View.OnClickListener getDeleteBtnClick(final photo _photo) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_photo != null) {
					showDeleteDialog(_photo);
				}
			}
		};
	}

	private void showDeleteDialog(final photo _photo) {
		Log.info("showDeleteDialog _photo=" + _photo);
		if (_photo != null) {
			// An existing dialog is reused rather than rebuilt, so a second request while one is
			// pending shows nothing new and stays bound to the first photo.
			if (deleteDialog == null) {
				deleteDialog = new AlertDialog.Builder(mContext).setTitle("请确认是否删除？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteDialog.dismiss();
								deleteDialog = null;

								Log.info("showDeleteDialog _photo.uploadStatus=" + _photo.uploadStatus);
								// A finished upload sends no delete request; the list is only
								// reloaded so that the row drops out.
								if (_photo.uploadStatus == aquaObject.UPLOAD_STATUS_COMPLETE) {
									getUploadingPhotoData();
								} else {
									// A running upload is paused before the delete request is
									// sent. The result arrives on deletePhotohandler.
									if (_photo.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
										_photo.pauseUpload();
									}
									_photo.deleteCDMIObject(null, deletePhotohandler);
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteDialog.dismiss();
								deleteDialog = null;
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							// the dialog is bound to one photo, so it must not be reused after a cancel
							@Override
							public void onCancel(DialogInterface dialog) {
								deleteDialog = null;
							}
						}).create();
			}
			if (deleteDialog != null && !deleteDialog.isShowing()) {
				// Touching outside does not close the dialog, so it closes only through its
				// buttons or a cancel, and each of these clears deleteDialog.
				deleteDialog.setCanceledOnTouchOutside(false);
				deleteDialog.show();
			}
		}
	}
	/**
	 * Created when the adapter is built, so it uses that thread's Looper, and delete replies are
	 * handled on that thread.
	 */
	private Handler deletePhotohandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("deletePhotohandler msg.what=" + msg.what);
			if (msg != null) {
				// A what of 0 means the delete succeeded and the list is reloaded; any other value
				// shows a delete-failed toast.
				if (msg.what == 0) {
					getUploadingPhotoData();
				} else {
					MyToast.show("删除失败", Toast.LENGTH_LONG);
				}
			}
			// Returning false lets Handler run its own handleMessage as well; for a plain Handler
			// that does nothing.
			return false;
		}
	});

	/**
	 * Refreshes through the page manager rather than a stored reference, looking up the page that
	 * is current at the time of the call.
	 */
	private void getUploadingPhotoData() {
		Log.info("getUploadingPhotoData");
		SingleActivityPageManager curPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibClassPhoto.activityName);
		if (curPageManager != null) {
			SingleActivityPage curPage = curPageManager.getCurrentPageLink();
			if (curPage != null) {
				// The reload happens only if the upload list page is the current page; otherwise
				// the call does nothing.
				if (curPage.getPageName().compareTo(UploadPhotoListPage.class.getName()) == 0) {
					UploadPhotoListPage page = (UploadPhotoListPage) curPage
							.getFragment(UploadPhotoListPage.class.getName(), "R.id.mainFrameLayout");
					if (page != null) {
						page.getUploadingPhotoData();
					}
				}
			}
		}
	}
}
