/*
 * Binds a list of Comment objects to the rows of a notice's comment list. Each row shows the
 * commenter's avatar, name and time, plus either text or the first voice, video or image
 * attachment, and shows upload progress or a retry icon while a comment is still being sent.
 * getView reuses rows through ViewHolder and clears every widget first. It then uses uploadStatus
 * and the attachment type to pick which widgets show and which click listener to attach. Voice
 * listeners share the self_anim field and the static PlayAudio player, while a retried upload
 * reports through uploadHandler to the current NoticeDetailPage.
 */
package com.syterix.noticelibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.libImageCache.ImageCache;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.audio.PlayAudio;
import com.syterix.mylibbase.bitmap.MyBitmap;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;
import com.syterix.noticelibrary.InitNotices;
import com.syterix.noticelibrary.NoticeDetailPage;
import com.syterix.noticelibrary.R;
import com.syterix.noticelibrary.data.Comment;
import com.syterix.picorvideofullscreen.FullScreenMediaPlayerActivity;
import com.syterix.picorvideofullscreen.FullScreenPicActivity;

import java.util.ArrayList;

public class NoticeCommentAdapter extends BaseAdapter {
	private static Logger Log = Logger.getLogger(NoticeCommentAdapter.class);
	private Context mContext = null;
	private ArrayList<Comment> listData = null;
	/**
	 * Animation of the voice row that was last started. Clicks compare it with a row's ImageView
	 * tag to tell whether the user tapped the row that is already playing; stopAnim clears it.
	 */
	private AnimationDrawable self_anim = null;
	
	public NoticeCommentAdapter(Context _context,
			ArrayList<Comment> _data) {
		this.mContext = _context;
		this.listData = _data;
	}

	@Override
	public int getCount() {
		// A null or empty list both give a count of 0, so the list renders no rows instead of
		// failing.
		return listData != null && listData.size() > 0 ? listData.size() : 0;
	}

	@Override
	public Comment getItem(int position) {
		// Returns null for a null or empty list; otherwise an out-of-range position still throws
		// from ArrayList.get.
		return listData != null && listData.size() > 0 ? listData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever comments are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its child views are looked up once; recycled rows get the same
		// holder back from the view tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.noticecomment_adapter, null);
			viewHolder.imv_avatar = (ImageView) convertView
					.findViewById(R.id.imv_nca_avatar);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_nca_name);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_nca_content);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_nca_time);
			
			viewHolder.rl_video_bg = (RelativeLayout) convertView
					.findViewById(R.id.rl_nca_voicebg);
			viewHolder.imv_videoicon = (ImageView) convertView
					.findViewById(R.id.imv_nca_videoplay);
			viewHolder.imv_thumb = (ImageView) convertView
					.findViewById(R.id.imv_nca_picthumb);
			
			viewHolder.rl_voice = (RelativeLayout) convertView.findViewById(R.id.rl_nca_voice);
			viewHolder.tv_voice_duration = (TextView) convertView
					.findViewById(R.id.tv_nca_voice);
			viewHolder.imv_voice_anim = (ImageView) convertView
					.findViewById(R.id.imv_nca_voice);
			viewHolder.pb_pic = (ProgressBar)convertView.findViewById(R.id.pb_nca_pic);
			viewHolder.tv_pbpic = (TextView)convertView.findViewById(R.id.tv_nca_picpb);
			viewHolder.pb_video = (ProgressBar)convertView.findViewById(R.id.pb_nca_video);
			viewHolder.pb_voice_conent = (ProgressBar) convertView.findViewById(R.id.pb_nca_voice);
			viewHolder.imv_upload_failed = (ImageView)convertView.findViewById(R.id.imv_nca_failed);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so every widget goes back to a blank, hidden state before this
		// comment's fields are applied. Without this step, a row last used for a voice comment
		// would still show its voice bubble under a text comment.
		viewHolder.imv_avatar.setImageResource(R.drawable.notice_comment_default_avatar);
		viewHolder.tv_name.setText(null);
		viewHolder.tv_content.setText(null);
		viewHolder.tv_content.setVisibility(View.GONE);
		viewHolder.tv_time.setText(null);
		viewHolder.tv_time.setVisibility(View.GONE);
		viewHolder.rl_video_bg.setVisibility(View.GONE);
		viewHolder.rl_voice.setVisibility(View.GONE);
		viewHolder.tv_voice_duration.setText(null);
		viewHolder.pb_pic.setVisibility(View.GONE);
		viewHolder.tv_pbpic.setVisibility(View.GONE);
		viewHolder.tv_pbpic.setText(null);
		viewHolder.pb_video.setVisibility(View.GONE);
		viewHolder.pb_voice_conent.setVisibility(View.GONE);
		viewHolder.imv_upload_failed.setVisibility(View.GONE);
		// Reads listData directly, which skips getItem's null guard; getCount keeps position in
		// range.
		final Comment mComment = listData.get(position);
		if (mComment != null) {
			// 1: uploading
			if(mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING){
				if(mComment.uploadAquaAttachmentObjects != null && mComment.uploadAquaAttachmentObjects.size() > 0){
					aquaAttachmentObject uploadAttachment = mComment.uploadAquaAttachmentObjects.get(0);
					if(uploadAttachment != null){
						if(uploadAttachment.attachmentType.compareTo("voice") == 0){
							viewHolder.pb_voice_conent.setVisibility(View.VISIBLE);
						}
						else if(uploadAttachment.attachmentType.compareTo("image")==0){
							viewHolder.pb_pic.setVisibility(View.VISIBLE);
							viewHolder.tv_pbpic.setVisibility(View.VISIBLE);
							viewHolder.tv_pbpic.setText(mComment.uploadProgress + "%");
						}
						else if(uploadAttachment.attachmentType.compareTo("vedio") == 0){
							viewHolder.pb_video.setVisibility(View.VISIBLE);
							viewHolder.pb_video.setProgress(mComment.uploadProgress);
						}
					}
				}
				else {
					// A comment with no upload attachments, such as plain text, still shows the
					// voice-content spinner as its busy marker.
					viewHolder.pb_voice_conent.setVisibility(View.VISIBLE);
				}
			}
			// 3: upload failed
			else if(mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED){
				viewHolder.imv_upload_failed.setVisibility(View.VISIBLE);
				// Retry only acts when the current page of the InitNotices.activityName page
				// manager is NoticeDetailPage. It then re-runs Comment.create with uploadHandler
				// so completion can refresh the list, and flags the page to refresh its detail
				// list. The fragment cast assumes that page holds a NoticeDetailPage under that
				// container key.
				viewHolder.imv_upload_failed.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SingleActivityPageManager mySingleActivityPageManager = ActivityPageManager
								.getSingleActivityPageManagerByName(InitNotices.activityName);
						if (mySingleActivityPageManager != null) {
							SingleActivityPage mySingleActivityPage = mySingleActivityPageManager
									.getCurrentPageLink();
							if (mySingleActivityPage != null
									&& mySingleActivityPage.getPageName() != null) {
								String page_name = mySingleActivityPage.getPageName();
								if (page_name.compareTo(NoticeDetailPage.class.getName()) == 0) {
									mComment.create(null, null, null, null, uploadHandler);
									NoticeDetailPage mNoticeDetailPage = (NoticeDetailPage) mySingleActivityPage
											.getFragment(NoticeDetailPage.class.getName(),
													"R.id.mainFrameLayout2");
									mNoticeDetailPage.isRefreshMessageDetailList = true;
								}
							}
						}
					}
				});
			}
			// The default avatar stays as the placeholder until the cached image loads, or if it
			// never does.
			ImageCache.displayImage(
					mComment.getCommenterAvatarURL(),
					viewHolder.imv_avatar,
					R.drawable.notice_comment_default_avatar);
			if (mComment.commenterName != null
					&& mComment.commenterName.length() > 0) {
				viewHolder.tv_name.setText(mComment.commenterName);
			}
			if (mComment.content != null && mComment.content.length() > 0) {
				// Text is shown here, but any attachment branch below hides it again, so an
				// attachment wins over text in the same row.
				viewHolder.tv_content.setVisibility(View.VISIBLE);
				viewHolder.tv_content.setText(mComment.content);
				viewHolder.rl_video_bg.setVisibility(View.GONE);
			}
			// A ctime of 0 or less, for example a comment not yet stamped, shows "刚刚" ("just now")
			// instead of a formatted time.
			if(mComment.ctime>0){
				viewHolder.tv_time.setText(""+TimeUtil.formatMillisecond(mComment.ctime));
			}else{
				viewHolder.tv_time.setText("刚刚");
			}
			viewHolder.tv_time.setVisibility(View.VISIBLE);
			// The row's animation is stored as the view's tag so the voice listeners can match it
			// against self_anim. The cast assumes the layout gives this ImageView an
			// AnimationDrawable background.
			AnimationDrawable self_anim_item = (AnimationDrawable) viewHolder.imv_voice_anim
					.getBackground();
			viewHolder.imv_voice_anim.setTag(self_anim_item);
			// Only the first attachment is rendered, and only when it and its type are non-null.
			if(mComment.attachmentObjects != null && mComment.attachmentObjects.size() > 0 && mComment.attachmentObjects.get(0) != null){
				final aquaAttachmentObject attach = mComment.attachmentObjects.get(0);
				if(attach.attachmentType != null){
					if(attach.attachmentType.compareTo("voice") == 0){
						// A voice attachment with a play length of 0 or less gets no bubble, and
						// any text stays visible. A length of 12 is shown as 12".
						if(attach.attachmentPlayLength > 0){
							viewHolder.tv_content.setVisibility(View.GONE);
							viewHolder.rl_video_bg.setVisibility(View.VISIBLE);
							viewHolder.imv_videoicon.setVisibility(View.GONE);
							viewHolder.imv_thumb.setVisibility(View.GONE);
							viewHolder.rl_voice.setVisibility(View.VISIBLE);
							viewHolder.tv_voice_duration.setVisibility(View.VISIBLE);
							viewHolder.imv_voice_anim.setVisibility(View.VISIBLE);
							viewHolder.tv_voice_duration.setText(attach.attachmentPlayLength + "\"");
							// Comments still uploading or failed have no server copy yet, so they
							// play the local file; all others stream from the attachment URL.
							if(mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING){
								viewHolder.rl_voice.setOnClickListener(getVoiceContentLocalOnClickListener(viewHolder.imv_voice_anim,attach));
							}
							else {
								viewHolder.rl_voice.setOnClickListener(getVoiceContentOnClickListener(viewHolder.imv_voice_anim,attach));
							}
						}
					}
					else if(attach.attachmentType.compareTo("vedio") == 0){
						viewHolder.tv_content.setVisibility(View.GONE);
						viewHolder.rl_video_bg.setVisibility(View.VISIBLE);
						viewHolder.imv_videoicon.setVisibility(View.VISIBLE);
						viewHolder.imv_thumb.setVisibility(View.VISIBLE);
						viewHolder.rl_voice.setVisibility(View.GONE);
						if(mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING){
							// For local video the thumbnail is decoded from the file being
							// uploaded rather than fetched. If no file is attached, the thumbnail
							// is left as it was.
							if(attach._uploadAttachmentFile != null && attach._uploadAttachmentFile.file != null){
								MyBitmap _Bitmap = new MyBitmap(attach._uploadAttachmentFile.file, 30);
								if(_Bitmap != null){
									Bitmap bitmap = _Bitmap.getLimitSize(320 * 240);
									if (bitmap != null) {
										viewHolder.imv_thumb.setImageBitmap(bitmap);
									}
								}
							}
							viewHolder.imv_thumb.setOnClickListener(getImageContentLocalOnClickListener(attach));
						}
						else {
							// A posted video loads its thumbnail through the cache, with
							// comment_video_bg_normal as the placeholder. The image branch below
							// uses the same placeholder.
							ImageCache.displayImage(attach.getThumbnailURL(),
									viewHolder.imv_thumb, R.drawable.comment_video_bg_normal);
							viewHolder.imv_thumb.setOnClickListener(getImageContentOnClickListener(viewHolder.imv_thumb,attach));
						}
					}
					else if(attach.attachmentType.compareTo("image")==0){
						// Images use the same layout as video, minus the play icon.
						viewHolder.tv_content.setVisibility(View.GONE);
						viewHolder.rl_video_bg.setVisibility(View.VISIBLE);
						viewHolder.imv_videoicon.setVisibility(View.GONE);
						viewHolder.imv_thumb.setVisibility(View.VISIBLE);
						viewHolder.rl_voice.setVisibility(View.GONE);
						if(mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING){
							if(attach._uploadAttachmentFile != null && attach._uploadAttachmentFile.file != null){
								MyBitmap _Bitmap = new MyBitmap(attach._uploadAttachmentFile.file, 30);
								if(_Bitmap != null){
									Bitmap bitmap = _Bitmap.getLimitSize(320 * 240);
									if (bitmap != null) {
										viewHolder.imv_thumb.setImageBitmap(bitmap);
									}
								}
							}
							viewHolder.imv_thumb.setOnClickListener(getImageContentLocalOnClickListener(attach));
						}
						else {
							ImageCache.displayImage(attach.getThumbnailURL(),
									viewHolder.imv_thumb, R.drawable.comment_video_bg_normal);
							viewHolder.imv_thumb.setOnClickListener(getImageContentOnClickListener(viewHolder.imv_thumb,attach));
						}
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Toggles playback. Tapping the row whose animation is self_anim while PlayAudio reports
	 * "started" stops the sound and the animation. In every other case the previous animation is
	 * stopped, this row's animation becomes self_anim and starts, and playVoice streams the clip.
	 */
	private View.OnClickListener getVoiceContentOnClickListener(final ImageView imv,final aquaAttachmentObject _attach) {
		
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(_attach != null){
					if(self_anim != null && self_anim.equals(imv.getTag())){
						if(PlayAudio.mMediaPlayer != null && PlayAudio.mediaPlayerStatus != null 
								&& PlayAudio.mediaPlayerStatus.equals("started")){//播放中
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								public void run() {
									PlayAudio.stopPlaying();
								}
							}, 0);
							stopAnim();
						}
						else {
							stopAnim();
							self_anim = (AnimationDrawable) (imv.getTag());
							if(self_anim != null){
								self_anim.start();
							}
							playVoice(_attach);
						}
					}
					else {
						stopAnim();
						self_anim = (AnimationDrawable) (imv.getTag());
						if(self_anim != null){
							self_anim.start();
						}
						playVoice(_attach);
					}
				}
				
			}
		};
	}
	/**
	 * Same toggle as getVoiceContentOnClickListener, except that it plays the local upload file
	 * through playLocalVoice.
	 */
	private View.OnClickListener getVoiceContentLocalOnClickListener(final ImageView imv,final aquaAttachmentObject _attach) {
		
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(_attach != null){
					if(self_anim != null && self_anim.equals(imv.getTag())){
						if(PlayAudio.mMediaPlayer != null && PlayAudio.mediaPlayerStatus != null 
								&& PlayAudio.mediaPlayerStatus.equals("started")){//播放中
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								public void run() {
									PlayAudio.stopPlaying();
								}
							}, 0);
							stopAnim();
						}
						else {
							stopAnim();
							self_anim = (AnimationDrawable) (imv.getTag());
							if(self_anim != null){
								self_anim.start();
							}
							playLocalVoice(_attach);
						}
					}
					else {
						stopAnim();
						self_anim = (AnimationDrawable) (imv.getTag());
						if(self_anim != null){
							self_anim.start();
						}
						playLocalVoice(_attach);
					}
				}
				
			}
		};
	}
	
	/**
	 * Posts a stop and then a start, both with zero delay, to the current thread's looper. The two
	 * runnables run in the order they were posted, after the click returns, so any earlier clip
	 * stops before the local file begins.
	 */
	private void playLocalVoice(final aquaAttachmentObject _attach){
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PlayAudio.stopPlaying();
			}
		}, 0);
		
		Handler mHandler1 = new Handler();
		mHandler1.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Without a local upload file, nothing starts; the earlier stop still runs, and
				// the row's animation keeps going until another tap.
				if(_attach != null && _attach._uploadAttachmentFile != null 
						&& _attach._uploadAttachmentFile.file != null){
					String file = _attach._uploadAttachmentFile.file.getAbsolutePath();
					PlayAudio.startPlaying(mContext, file, false,
							new PlayAudio.playCallBack() {

								@Override
								public void playPrepared() {
								}

								@Override
								public void playFinish() {
									stopAnim();
								}

								@Override
								public void playError(String _errMsg) {
									if (_errMsg != null) {
										MyToast.show(_errMsg, Toast.LENGTH_SHORT);
									}
									stopAnim();
								}
							});
				}
			}
		}, 0);
	}
	
	/**
	 * Stops the animation and resets it to its first frame. self_anim is cleared only when the
	 * animation was running; an idle one stays assigned.
	 */
	private void stopAnim() {
		if (self_anim != null) {
			if (self_anim.isRunning()) {
				self_anim.selectDrawable(0);
				self_anim.stop();
				self_anim = null;
			}
		}
	}
	
	/**
	 * Streams the attachment's URL, using the same stop-then-start order as playLocalVoice. A null
	 * attachment does nothing.
	 */
	private void playVoice(final aquaAttachmentObject _attach){
		if (_attach != null) {
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					PlayAudio.stopPlaying();
				}
			}, 0);

			Handler mHandler1 = new Handler();
			mHandler1.postDelayed(new Runnable() {

				@Override
				public void run() {
					PlayAudio.startPlaying(mContext, _attach.getURL(), false,
							new PlayAudio.playCallBack() {

								@Override
								public void playPrepared() {
								}

								@Override
								public void playFinish() {
									stopAnim();
								}

								@Override
								public void playError(String _errMsg) {
									if (_errMsg != null) {
										MyToast.show(_errMsg, Toast.LENGTH_SHORT);
									}
									stopAnim();
								}
							});
				}
			}, 0);
		}
	}
	
	/**
	 * For a posted attachment, the image is made unclickable while the activity is launched, then
	 * clickable again. Images open FullScreenPicActivity with the URL under "Image_path" in a
	 * Bundle stored as extra "bundle". Video opens the full-screen player in a new task with its
	 * URL and name.
	 */
	private View.OnClickListener getImageContentOnClickListener(final ImageView _image, final aquaAttachmentObject _attach) {
		
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_image.setClickable(false);
				if(_attach != null && _attach.attachmentType.compareTo("image") == 0){
					Intent intent = new Intent(mContext, FullScreenPicActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("Image_path", _attach.getURL());
					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
				}
				else if (_attach != null && _attach.attachmentType.compareTo("vedio") == 0) {
					Intent it = new Intent(mContext,
							FullScreenMediaPlayerActivity.class);
					it.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, _attach.getURL());
					it.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, _attach.objectName);
					mContext.startActivity(it);
				}
				_image.setClickable(true);
			}
		};
	}
	
	/**
	 * Opens a not-yet-uploaded attachment full screen, but only while NoticeDetailPage is the
	 * current page. An image passes its upload file as JSON under "uploadFile", while a video
	 * passes the file's absolute path under "Video_url".
	 */
	private View.OnClickListener getImageContentLocalOnClickListener(final aquaAttachmentObject _attach) {
		
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(_attach != null){
					SingleActivityPageManager mySingleActivityPageManager = ActivityPageManager
							.getSingleActivityPageManagerByName(InitNotices.activityName);
					if (mySingleActivityPageManager != null) {
						SingleActivityPage mySingleActivityPage = mySingleActivityPageManager
								.getCurrentPageLink();
						if (mySingleActivityPage != null
								&& mySingleActivityPage.getPageName() != null) {
							String page_name = mySingleActivityPage.getPageName();
							if (page_name.compareTo(NoticeDetailPage.class.getName()) == 0) {
								if(_attach._uploadAttachmentFile != null && _attach._uploadAttachmentFile.file != null
										&& _attach.attachmentType.compareTo("image") == 0){
									openFullScreenPicVideo("uploadFile", _attach._uploadAttachmentFile.toJSONObject().toString(),null);
								}
								else if(_attach._uploadAttachmentFile != null && _attach._uploadAttachmentFile.file != null
										&& _attach.attachmentType.compareTo("vedio") == 0){
									openFullScreenPicVideo("Video_url", _attach._uploadAttachmentFile.file.getAbsolutePath(),_attach.objectName);
								}
							}
						}
					}
				}
			}
		};
	}
	
	/**
	 * Routes on the key: "Video_url" starts the media player, and adds the name only when it is
	 * non-empty. "Image_path" and "uploadFile" go into the picture bundle under that same key, and
	 * any other key is ignored. A null context, key or value also does nothing.
	 */
	private void openFullScreenPicVideo(String _key,String _value,String _name){
		Log.info("key = " + _key);
		Log.info("value = " + _value);
		if(mContext != null && _key != null && _value != null){
			if(_key.equals("Video_url")){
				Intent it = new Intent(mContext,
						FullScreenMediaPlayerActivity.class);
				it.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, _value);
				if(_name != null && _name.length() > 0){
					it.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, _name);
				}
				mContext.startActivity(it);
			}
			else if(_key.equals("Image_path") || _key.equals("uploadFile")){
				Intent intent = new Intent(mContext, FullScreenPicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(_key, _value);
				intent.putExtra("bundle", bundle);
				mContext.startActivity(intent);
			}
		}
		
	}
	
	/**
	 * Lets the owner stop playback, for instance when leaving the page. The stop runs on the next
	 * pass of the looper, and no row animation is reset.
	 */
	public void stopVoice(){
		Handler mHandler1 = new Handler();
		mHandler1.postDelayed(new Runnable() {

			@Override
			public void run() {
				PlayAudio.stopPlaying();
			}
		}, 0);
	}
	
	/**
	 * Built during construction, so it is bound to the looper of the thread that creates the
	 * adapter. Each message refreshes the comment list of the current NoticeDetailPage. Returning
	 * false lets Handler's own handleMessage run as well.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			SingleActivityPageManager mySingleActivityPageManager = ActivityPageManager
					.getSingleActivityPageManagerByName(InitNotices.activityName);
			if (mySingleActivityPageManager != null) {
				SingleActivityPage mySingleActivityPage = mySingleActivityPageManager
						.getCurrentPageLink();
				if (mySingleActivityPage != null
						&& mySingleActivityPage.getPageName() != null) {
					String page_name = mySingleActivityPage.getPageName();
					if (page_name.compareTo(NoticeDetailPage.class.getName()) == 0) {
						NoticeDetailPage mNoticeDetailPage = (NoticeDetailPage) mySingleActivityPage
								.getFragment(NoticeDetailPage.class.getName(), "R.id.mainFrameLayout2");
						mNoticeDetailPage.updateCommentList();
					}
				}
			}
			return false;
		}
	});

	/**
	 * Caches a row's child views, so recycled rows skip findViewById. Each view is reset in
	 * getView before use.
	 */
	public class ViewHolder {
		public ImageView imv_avatar = null;
		public TextView tv_name = null;
		public TextView tv_content = null;
		public TextView tv_time = null;
		public RelativeLayout rl_video_bg = null;
		public ImageView imv_videoicon = null;
		public ImageView imv_thumb = null;
		public RelativeLayout rl_voice = null;
		public TextView tv_voice_duration = null;
		public ImageView imv_voice_anim = null;
		public ProgressBar pb_pic = null;
		public TextView tv_pbpic = null;
		public ProgressBar pb_video = null;
		public ProgressBar pb_voice_conent = null;
		public ImageView imv_upload_failed = null;
	}

}
