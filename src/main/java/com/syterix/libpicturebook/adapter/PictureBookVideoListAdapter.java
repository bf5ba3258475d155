/*
 * Binds a list of HomeworkAnswer video submissions to rows that show the row number, the upload
 * time, a thumbnail and controls that depend on upload state. getView inflates and sizes a row
 * once, keeps its views in a MyItemView holder, and rebinds the holder to the answer at each
 * position. Each row gets click listeners for play, retry and delete. The listeners and
 * updateCommentHandler reach the PictureBookPage fragment through the page manager's current page.
 * The retry path disables paging before create and the handler re-enables it when its message
 * arrives. work_status sets the delete text colour and whether deleting is allowed at all.
 */
package com.syterix.libpicturebook.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.syterix.picorvideofullscreen.FullScreenMediaPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PictureBookVideoListAdapter extends BaseAdapter {
	private static Logger Log = Logger.getLogger(PictureBookVideoListAdapter.class);
	/**
	 * Looked up by activity name in the constructor; every listener and the handler do nothing
	 * while it is null.
	 */
	private SingleActivityPageManager manager = null;
	private Context mContext = null;
	private ArrayList<HomeworkAnswer> mData = null;
	/**
	 * "complete" greys the delete text, and deleting is allowed only when this is "edit", null or
	 * empty.
	 */
	private String work_status = null;

	public PictureBookVideoListAdapter(Context context, ArrayList<HomeworkAnswer> data, String _work_status) {
		mContext = context;
		// The caller's list is stored as given, so getCount and getItem read whatever it holds at
		// call time.
		mData = data;
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
		work_status = _work_status;
	}

	/**
	 * 设置 作品状态
	 *
	 * @param _work_status
	 */
	public void setWorkStatus(String _work_status) {
		// Only stores the value; visible rows show the new delete colour the next time getView
		// binds them.
		work_status = _work_status;
	}

	@Override
	public int getCount() {
		// A null or empty list yields 0 rows.
		if (mData != null && mData.size() > 0) {
			return mData.size();
		} else {
			return 0;
		}
	}

	@Override
	public HomeworkAnswer getItem(int position) {
		// Returns null for a null or empty list or a position at or past the end; getView then
		// skips binding for that row.
		if (mData != null && mData.size() > 0 && position < mData.size()) {
			return mData.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it follows the row rather than the answer when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyItemView itemView;
		// Inflation and sizing run only for a new row; a recycled row takes its holder back from
		// the tag set below.
		if (convertView == null) {
			// 获得容器
			convertView = LayoutInflater.from(mContext).inflate(R.layout.picture_book_video_list_item, null);
			itemView = new MyItemView();
			itemView.root_ll = (LinearLayout) convertView.findViewById(R.id.lib_pb_videoli_root_ll);
			// Left, top and right padding come from DisplayUtil conversions of 13; bottom padding
			// stays 0.
			itemView.root_ll.setPadding((int) DisplayUtil.widthpx2px(13), (int) DisplayUtil.heightpx2px(13), (int) DisplayUtil.widthpx2px(13), 0);
			itemView.thumb_rl = (RelativeLayout) convertView.findViewById(R.id.lib_pb_videoli_thumb_rl);
			// The cast needs the thumbnail container's parent to be a LinearLayout; any other
			// parent makes this throw ClassCastException.
			LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) itemView.thumb_rl.getLayoutParams();
			Params.height = (int) DisplayUtil.heightpx2px(322);
			itemView.thumb_rl.setLayoutParams(Params);
			itemView.thumb_iv = (ImageView) convertView.findViewById(R.id.lib_pb_videoli_thumb_iv);
			itemView.deleteAndInfo_rl = (RelativeLayout) convertView.findViewById(R.id.lib_pb_videoli_deleteAndInfo_rl);
			Params = (LinearLayout.LayoutParams) itemView.deleteAndInfo_rl.getLayoutParams();
			Params.height = (int) DisplayUtil.heightpx2px(79);
			itemView.deleteAndInfo_rl.setLayoutParams(Params);
			itemView.delete_tv = (TextView) convertView.findViewById(R.id.lib_pb_videoli_delete_tv);
			itemView.delete_tv.setTextSize(DisplayUtil.px2sp(30));
			// The delete text sits inside a RelativeLayout, so its params are cast to that type.
			RelativeLayout.LayoutParams Params1 = (RelativeLayout.LayoutParams) itemView.delete_tv.getLayoutParams();
			Params1.width = (int) DisplayUtil.widthpx2px(100);
			itemView.delete_tv.setLayoutParams(Params1);
			itemView.failedBtn_iv = (ImageView) convertView.findViewById(R.id.lib_pb_videoli_failedBtn_iv);
			Params1 = (RelativeLayout.LayoutParams) itemView.failedBtn_iv.getLayoutParams();
			Params1.width = (int) DisplayUtil.widthpx2px(46);
			Params1.height = (int) DisplayUtil.heightpx2px(46);
			itemView.failedBtn_iv.setLayoutParams(Params1);
			itemView.time_tv = (TextView) convertView.findViewById(R.id.lib_pb_videoli_time_tv);
			itemView.time_tv.setTextSize(DisplayUtil.px2sp(20));
			itemView.number_tv = (TextView) convertView.findViewById(R.id.lib_pb_videoli_number_tv);
			itemView.number_tv.setTextSize(DisplayUtil.px2sp(20));
			itemView.progressBarRoot_rl = (RelativeLayout) convertView.findViewById(R.id.lib_pb_videoli_progressBarRoot_rl);
			convertView.setTag(itemView);
		} else {
			itemView = (MyItemView) convertView.getTag();
		}
		Log.info("getView getCount=" + getCount() + "; position=" + position);
		// Records whether a thumbnail load started; if none did, the image is cleared at the end
		// so a recycled row doesn't keep the previous answer's picture.
		boolean isSetImageResource = false;
		final HomeworkAnswer comment = getItem(position);
		if (comment != null) {
			// 设置新值
			itemView.number_tv.setText(position + 1 + "");
			// 判断数据是否完成
			if (comment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
				// 上传中
				Log.info("上传中");
				// While uploading, the progress overlay shows, delete is greyed and the retry icon
				// is hidden; the delete and play listeners also refuse this state.
				itemView.progressBarRoot_rl.setVisibility(View.VISIBLE);
				itemView.delete_tv.setTextColor(0xFFCECECE);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				itemView.time_tv.setText("上传于" + format.format(comment.ctime));
				itemView.failedBtn_iv.setVisibility(View.GONE);
			} else if (comment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
				// 上传失败
				Log.info("上传失败");
				itemView.progressBarRoot_rl.setVisibility(View.GONE);
				itemView.delete_tv.setTextColor(0xFFF49F11);
				// This failed-state pattern puts three spaces between date and time, while the
				// other branches use one.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
				itemView.time_tv.setText("上传于" + format.format(comment.ctime));
				// The retry icon is visible only in the failed state, and its listener checks that
				// state again.
				itemView.failedBtn_iv.setVisibility(View.VISIBLE);
			} else {
				// 正常
				Log.info("正常");
				itemView.progressBarRoot_rl.setVisibility(View.GONE);
				// For example, "complete" gives grey (0xFFCECECE); "edit", null or "" give orange
				// (0xFFF49F11).
				if (work_status != null && work_status.length() > 0 && work_status.compareTo("complete") == 0) {
					itemView.delete_tv.setTextColor(0xFFCECECE);
				} else {
					itemView.delete_tv.setTextColor(0xFFF49F11);
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				itemView.time_tv.setText("上传于" + format.format(comment.ctime));
				itemView.failedBtn_iv.setVisibility(View.GONE);
				// 设置视频图片
				if (comment.attachmentObjects != null && comment.attachmentObjects.size() > 0) {
					aquaAttachmentObject videoObj = comment.attachmentObjects.get(0);
					// Only the first attachment is used, and a thumbnail loads only when its type
					// equals the literal "vedio" exactly.
					if (videoObj.attachmentType != null && videoObj.attachmentType.equals("vedio")) {
						isSetImageResource = true;
						ImageCache.displayImage(videoObj.getThumbnailURL(), itemView.thumb_iv, 0);
					}
				}
			}
			// Listeners are rebuilt on every bind so a recycled row acts on the answer it now
			// shows, not the one it was created for.
			itemView.thumb_rl.setOnClickListener(playOnClick(comment));
			itemView.failedBtn_iv.setOnClickListener(upLoadCommentOnClick(comment));
			itemView.delete_tv.setOnClickListener(deleteCommentOnClick(comment));
		}
		if (!isSetImageResource) {
			// Resource id 0 clears the ImageView's drawable.
			itemView.thumb_iv.setImageResource(0);
		}
		return convertView;
	}

	/**
	 * 上传失败后重新上传的点击事件
	 *
	 * @param _comment
	 */
	private View.OnClickListener upLoadCommentOnClick(final HomeworkAnswer _comment) {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry acts only on a failed answer and only when the current page is
				// PictureBookPage.
				if (manager != null && _comment != null) {
					if (_comment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
						SingleActivityPage currentPageLink = manager.getCurrentPageLink();
						if (currentPageLink != null && currentPageLink.getPageName() != null && currentPageLink.getPageName().compareTo(PictureBookPage.class.getName()) == 0) {
							// The fragment is found by its class name plus the container key
							// string; a null result ends the click silently.
							PictureBookPage fragment = (PictureBookPage) currentPageLink.getFragment(PictureBookPage.class.getName(), "R.id.mainFrameLayout2");
							if (fragment != null) {
								// Paging is disabled and the refresh flag set before create;
								// updateCommentHandler undoes both when it handles its message.
								fragment.pictureBook_vp.setIsCanSlidingPageTurning(false);
								fragment.isRefreshListView = true;
								_comment.create(null, null, null, null, updateCommentHandler);
								//更新页面显示
								fragment.updateCommentList();
							}
						}
					}
				}
			}
		};
		return onClickListener;
	}

	/**
	 * 删除作品的点击事件
	 *
	 * @param _comment
	 */
	private View.OnClickListener deleteCommentOnClick(final HomeworkAnswer _comment) {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete is ignored while the answer is uploading or paused.
				if (manager != null && _comment != null && _comment.uploadStatus != aquaObject.UPLOAD_STATUS_UPLOADING && _comment.uploadStatus != aquaObject.UPLOAD_STATUS_PAUSE) {
					// Delete is allowed for "edit", null or empty work_status; for example
					// "complete" blocks it.
					if ((work_status != null && work_status.length() > 0 && work_status.compareTo("edit") == 0) || (work_status == null) || (work_status != null && work_status.length() == 0)) {
						// A first attachment must exist before the delete prompt is offered.
						if (_comment.attachmentObjects != null && _comment.attachmentObjects.size() > 0 && _comment.attachmentObjects.get(0) != null) {
							SingleActivityPage currentPageLink = manager.getCurrentPageLink();
							if (currentPageLink != null && currentPageLink.getPageName() != null && currentPageLink.getPageName().compareTo(PictureBookPage.class.getName()) == 0) {
								PictureBookPage fragment = (PictureBookPage) currentPageLink.getFragment(PictureBookPage.class.getName(), "R.id.mainFrameLayout2");
								if (fragment != null) {
									// Nothing is removed here; the fragment's bottom option view
									// receives "deleteComment" and the answer.
									fragment.showOptionBottomView("deleteComment", _comment);
								}
							}
						}
					}
				}
			}
		};
		return onClickListener;
	}

	/**
	 * 播放视频
	 *
	 * @param _comment
	 */
	private View.OnClickListener playOnClick(final HomeworkAnswer _comment) {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Playback needs an answer that is neither uploading nor paused and has a non-null
				// first attachment.
				if (manager != null && _comment != null && _comment.uploadStatus != aquaObject.UPLOAD_STATUS_UPLOADING && _comment.uploadStatus != aquaObject.UPLOAD_STATUS_PAUSE && null != _comment.attachmentObjects) {
					if (_comment.attachmentObjects != null && _comment.attachmentObjects.size() > 0) {
						aquaAttachmentObject attachmentObject = _comment.attachmentObjects.get(0);
						if (attachmentObject != null) {
							String videoUrl = attachmentObject.getURL();
							Intent intent = new Intent(mContext, FullScreenMediaPlayerActivity.class);
							intent.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
							// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not
							// an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, videoUrl);
							// The video name is passed only when non-empty; otherwise the player
							// gets the URL alone.
							if (attachmentObject.attachmentName != null && attachmentObject.attachmentName.length() > 0) {
								intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, attachmentObject.attachmentName);
							}
							mContext.startActivity(intent);
						}
					}
				}
			}
		};
		return onClickListener;
	}

	/**
	 * Built during field initialisation with no explicit Looper, so it binds to the constructing
	 * thread's Looper, and that thread must have one.
	 */
	private Handler updateCommentHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("uploadCommentHandler");
			//更新页面显示
			if (manager != null) {
				SingleActivityPage currentPageLink = manager.getCurrentPageLink();
				if (currentPageLink != null && currentPageLink.getPageName() != null && currentPageLink.getPageName().compareTo(PictureBookPage.class.getName()) == 0) {
					PictureBookPage fragment = (PictureBookPage) currentPageLink.getFragment(PictureBookPage.class.getName(), "R.id.mainFrameLayout2");
					if (fragment != null) {
						// The list is refreshed before paging is re-enabled and the refresh flag
						// cleared, reversing the changes made by the retry click.
						fragment.updateCommentList();
						fragment.pictureBook_vp.setIsCanSlidingPageTurning(true);
						fragment.isRefreshListView = false;
					}
				}
			}
			// Returning false also passes the message on to Handler.handleMessage.
			return false;
		}
	});

	/**
	 * Row view holder; it is stored as the row's tag, so findViewById runs only once per inflated
	 * row.
	 */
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
}
