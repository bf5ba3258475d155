/*
 * Binds a list of Comment objects to rows in the micro-course detail page's comment list. Each row
 * shows the avatar, name and time, then either the text or the first attachment (voice, video,
 * image or any other file), plus upload progress or a retry icon while the comment is still being
 * sent. Voice playback goes through the static AudioPlayer, and the self_anim field remembers
 * which row's animation is running, so a tap can toggle that row and the player callbacks can
 * reset it. Most row actions are passed to MicroCourseDetailPage, but only when
 * ActivityPageManager reports it as the current page. destroy() detaches the player callback and
 * stops playback when the list is done.
 */
package com.syterix.libmicrocourse.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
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
import com.syterix.commentmoreoptionview.WebDialog;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libmicrocourse.InitMicroCourse;
import com.syterix.libmicrocourse.MicroCourseDetailPage;
import com.syterix.libmicrocourse.R;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.audio.IPlayCallBack;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;
import com.syterix.openattachmentdownload.OpenAttachmentDownload;
import com.syterix.picorvideofullscreen.FullScreenMediaPlayerActivity;
import com.syterix.picorvideofullscreen.FullScreenPicActivity;

import java.util.ArrayList;

public class MicroCourseCommentAdapter extends BaseAdapter{
	private static Logger Log = Logger.getLogger(MicroCourseCommentAdapter.class);
	private Context mContext = null;
	/**
	 * Kept as the caller's list, not a copy, so getCount and getItem read whatever the owner has
	 * put in it at the time of the call.
	 */
	private ArrayList<Comment> listData = null;
	/**
	 * Animation of the voice row whose clip was started last. The voice click listeners set it,
	 * and stopAnim clears it. A second tap on the same row compares it with that row's tag to know
	 * it should stop rather than restart.
	 */
	private AnimationDrawable self_anim = null;
	
	/**
	 * Registering the callback here means events from the shared AudioPlayer reach this adapter as
	 * soon as it is built.
	 */
	public MicroCourseCommentAdapter(Context context, ArrayList<Comment> list) {
		this.mContext = context;
		this.listData = list;
		initAudioPlayer(context);
	}
	
	/**
	 * Both calls are static setters, so the context and callback belong to the process-wide
	 * AudioPlayer rather than to this adapter instance.
	 */
	public void initAudioPlayer(Context _context){
		AudioPlayer.setContext(_context);
		AudioPlayer.setUserCallbackFunc(audioPlayerCallBack);
	}
    
    /**
     * The click listeners only set the data source. Playback actually begins in playPrepared.
     * Finish and error both stop the player and reset the running row animation so its icon does
     * not keep cycling.
     */
    private IPlayCallBack audioPlayerCallBack = new IPlayCallBack() {
		@Override
		public void playPrepared(MediaPlayer _mp) {
			Log.info("playPrepared");
			AudioPlayer.play();
		}
		
		@Override
		public void playFinish(MediaPlayer _mp) {
			Log.info("playFinish");
			AudioPlayer.stop();
			stopAnim();
		}
		
		@Override
		public void playError(MediaPlayer _mp, int what, int extra, String msg) {
			Log.info("播放失败："+msg);
			AudioPlayer.stop();
			stopAnim();
		}
	};
	
	/**
	 * Passed to Comment.create when a failed upload is retried. Any message it receives reloads
	 * the detail page's comment list, but only if that page is current. It returns false in every
	 * case.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			SingleActivityPageManager activityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
			if (activityPageManager != null) {
				SingleActivityPage currentPage = activityPageManager.getCurrentPageLink();
				if (currentPage != null && currentPage.getPageName() != null && currentPage.getPageName().compareTo(MicroCourseDetailPage.class.getName()) == 0) {
					// The fragment is looked up by the page's class name and the literal string
					// tag "R.id.mainFrameLayout", the same lookup used by every page access in
					// this adapter.
					MicroCourseDetailPage microCourseDetailPage = ((MicroCourseDetailPage)currentPage.getFragment(MicroCourseDetailPage.class.getName(), "R.id.mainFrameLayout"));
					microCourseDetailPage.updateCommentList();
				}
			}
			return false;
		}
	});
	
	/**
	 * Caches the child views of one row so a recycled row does not need findViewById again. Each
	 * instance is stored as the row view's tag in getView.
	 */
	public class ViewHolder{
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
		public TextView mic_comment_attachFileName_tv = null;
		public ProgressBar pb_pic = null;
		public TextView tv_pbpic = null;
		public ProgressBar pb_video = null;
		public ProgressBar pb_voice_conent = null;
		public ImageView imv_upload_failed = null;
	}
	
	@Override
	public int getCount() {
		if (listData != null && listData.size() > 0) {
			return listData.size();
		}
		return 0;
	}
	
	@Override
	public Comment getItem(int arg0) {
		if (listData != null && listData.size() > 0) {
			return listData.get(arg0);
		}
		return null;
	}
	
	@Override
	public long getItemId(int arg0) {
		// The row position doubles as the item id, so ids are not stable when comments are
		// inserted or removed.
		return arg0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view. Otherwise the holder comes
		// back from the view's tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.micro_course_detail_comment_item_view, null);
			
			holder.imv_avatar = (ImageView) convertView.findViewById(R.id.imv_nca_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_nca_name);	
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_nca_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_nca_time);
			holder.rl_video_bg = (RelativeLayout) convertView.findViewById(R.id.rl_nca_voicebg);
			holder.imv_videoicon = (ImageView) convertView.findViewById(R.id.imv_nca_videoplay);
			holder.imv_thumb = (ImageView) convertView.findViewById(R.id.imv_nca_picthumb);
			holder.rl_voice = (RelativeLayout) convertView.findViewById(R.id.rl_nca_voice);
			holder.tv_voice_duration = (TextView) convertView.findViewById(R.id.tv_nca_voice);
			holder.imv_voice_anim = (ImageView) convertView.findViewById(R.id.imv_nca_voice);
			holder.mic_comment_attachFileName_tv = (TextView) convertView.findViewById(R.id.mic_comment_attachFileName_tv);
			
			holder.pb_pic = (ProgressBar) convertView.findViewById(R.id.pb_nca_pic);
			holder.tv_pbpic = (TextView) convertView.findViewById(R.id.tv_nca_picpb);
			holder.pb_video = (ProgressBar) convertView.findViewById(R.id.pb_nca_video);
			holder.pb_voice_conent = (ProgressBar) convertView.findViewById(R.id.pb_nca_voice);
			holder.imv_upload_failed = (ImageView) convertView.findViewById(R.id.imv_nca_failed);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Recycled rows keep the previous comment's text, visibility and progress. Without this
		// reset, a row could show another comment's progress bar, failed icon or voice box.
		holder.tv_name.setText(null);
		holder.tv_content.setText(null);
		holder.tv_content.setVisibility(View.GONE);
		holder.tv_time.setText(null);
		holder.tv_time.setVisibility(View.GONE);
		holder.rl_video_bg.setVisibility(View.GONE);
		holder.rl_voice.setVisibility(View.GONE);
		holder.tv_voice_duration.setText(null);
		holder.mic_comment_attachFileName_tv.setVisibility(View.GONE);
		
		holder.pb_pic.setVisibility(View.GONE);
		holder.tv_pbpic.setVisibility(View.GONE);
		holder.tv_pbpic.setText(null);
		holder.pb_video.setVisibility(View.GONE);
		holder.pb_voice_conent.setVisibility(View.GONE);
		holder.imv_upload_failed.setVisibility(View.GONE);
		
		// Final so the listeners created below capture this row's comment, not whatever the
		// recycled view shows later.
		final Comment mComment = getItem(position);
		// A long press on the avatar switches the page's input control to text mode and appends
		// "@name " to the text. For example, with "hi" already typed and commenter "abc", the box
		// becomes "hi@abc ". An empty name leaves the input unchanged.
		holder.imv_avatar.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				SingleActivityPageManager activityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
				if (activityPageManager != null) {
					SingleActivityPage currentPage = activityPageManager.getCurrentPageLink();
					if (currentPage != null && currentPage.getPageName() != null && currentPage.getPageName().compareTo(MicroCourseDetailPage.class.getName()) == 0) {
						MicroCourseDetailPage microCourseDetailPage = ((MicroCourseDetailPage)currentPage.getFragment(MicroCourseDetailPage.class.getName(), "R.id.mainFrameLayout"));
						if (mComment.commenterName != null && mComment.commenterName.length() > 0) {
							microCourseDetailPage.mInputControlsView.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
							microCourseDetailPage.mInputControlsView.showVoiceLayoutOrInputLayout();
							String content = microCourseDetailPage.mInputControlsView.getTextInputEditTextValue();
							if (content == null) {
								content = "@"+mComment.commenterName + " ";
							} else {
								content = content + "@"+mComment.commenterName + " ";
							}
							microCourseDetailPage.mInputControlsView.setTextInputEditTextValue(content);
						}
					}
				}
				// Reports the long click as not consumed.
				return false;
			}
		});
		if (mComment != null) {
			// uploadStatus 1: uploading, 3: upload failed
			if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
				// The indicator depends on the type of the first pending attachment. Voice shows
				// the spinner, image shows its bar with a percent label (an uploadProgress of 40
				// gives "40%"), and video sets its bar's progress. A comment with no pending
				// attachments also gets the voice spinner.
				if (mComment.uploadAquaAttachmentObjects != null && mComment.uploadAquaAttachmentObjects.size() > 0) {
					aquaAttachmentObject tempAttr = mComment.uploadAquaAttachmentObjects.get(0);
					if (tempAttr != null) {
						if (tempAttr.attachmentType.compareTo("voice") == 0) {
							holder.pb_voice_conent.setVisibility(View.VISIBLE);
						} else if (tempAttr.attachmentType.compareTo("image") == 0) {
							holder.pb_pic.setVisibility(View.VISIBLE);
							holder.tv_pbpic.setVisibility(View.VISIBLE);
							holder.tv_pbpic.setText( String.valueOf(mComment.uploadProgress) + "%");
						} else if (tempAttr.attachmentType.compareTo("vedio") == 0) {
							holder.pb_video.setVisibility(View.VISIBLE);
							holder.pb_video.setProgress(mComment.uploadProgress);
						}
					}
				} else {
					holder.pb_voice_conent.setVisibility(View.VISIBLE);
				}
			} else if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED){
				// The retry icon only responds when the detail page is current. It then resends
				// the comment with uploadHandler, so the list reloads once the handler gets a
				// message, and flags the page to refresh its detail list.
				holder.imv_upload_failed.setVisibility(View.VISIBLE);
				holder.imv_upload_failed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SingleActivityPageManager activityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
						if (activityPageManager != null) {
							SingleActivityPage currentPage = activityPageManager.getCurrentPageLink();
							if (currentPage != null && currentPage.getPageName() != null && currentPage.getPageName().compareTo(MicroCourseDetailPage.class.getName()) == 0) {
								mComment.create(null, null, null, null, uploadHandler);
								MicroCourseDetailPage microCourseDetailPage = ((MicroCourseDetailPage)currentPage.getFragment(MicroCourseDetailPage.class.getName(), "R.id.mainFrameLayout"));
								microCourseDetailPage.isRefreshMessageDetailList = true;
							}
						}
					}
				});
			}
			// Falls back to the default avatar drawable when the URL gives no image.
			ImageCache.displayImage(mComment.getCommenterAvatarURL(), holder.imv_avatar, R.drawable.notice_comment_default_avatar);
			if (mComment.commenterName != null && mComment.commenterName.length() > 0) {
				holder.tv_name.setText(mComment.commenterName);
			}
			if (mComment.content != null && mComment.content.length() > 0) {
				if (mComment.content.toLowerCase().contains("http://") || mComment.content.toLowerCase().contains("https://")) {
					Spannable WordtoSpan = new SpannableString(mComment.content);  
					int begin = 0;
			        if (mComment.content.toLowerCase().contains("http://")) {
			        	begin = mComment.content.toLowerCase().indexOf("http://");
					} else if (mComment.content.toLowerCase().contains("https://")) {
						begin = mComment.content.toLowerCase().indexOf("https://");
					}
					WordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#20adf3")), begin,  mComment.content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
					WordtoSpan.setSpan(new UnderlineSpan(), begin, mComment.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
					holder.tv_content.setText(WordtoSpan);
					holder.tv_content.setVisibility(View.VISIBLE);
					holder.tv_content.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							WebDialog mDialog = new WebDialog(mContext);
							mDialog.show(mComment.content);
						}
					});
					holder.tv_content.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							revokeComment(mComment);
							return false;
						}
					});
				}else{
					// Plain text gets a fixed grey and its click listener cleared, since a
					// recycled row may still carry the link row's WebDialog listener.
					holder.tv_content.setTextColor(0xFF757575);
					holder.tv_content.setOnClickListener(null);
					holder.tv_content.setVisibility(View.VISIBLE);
					holder.tv_content.setText(mComment.content);
					holder.tv_content.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							revokeComment(mComment);
							return false;
						}
					});
				}
				holder.rl_video_bg.setVisibility(View.GONE);
			}
			// A positive ctime is shown relative to TimeUtil's current time. A zero or negative
			// ctime shows a fixed label instead.
			if (mComment.ctime > 0) {
				holder.tv_time.setText(""+TimeUtil.formatMillisecond(mComment.ctime, TimeUtil.aquaCurrentTimeMillis()));
			} else {
				holder.tv_time.setText("刚刚");
			}
			holder.tv_time.setVisibility(View.VISIBLE);
			
			// The voice icon's background AnimationDrawable is stored as its tag. The voice
			// listeners compare self_anim with this tag to tell whether the tapped row is the one
			// playing.
			AnimationDrawable anim = (AnimationDrawable)holder.imv_voice_anim.getBackground();
			holder.imv_voice_anim.setTag(anim);
			
			// Only the first attachment is shown, and only if its type is not null. Every branch
			// hides the text view and shows the media box instead.
			if (mComment.attachmentObjects != null && mComment.attachmentObjects.size() > 0 && mComment.attachmentObjects.get(0) != null) {
				final aquaAttachmentObject aqAttachObj = mComment.attachmentObjects.get(0);
				if (aqAttachObj.attachmentType != null) {
					if (aqAttachObj.attachmentType.compareTo("voice") == 0) {
						// A voice attachment with a play length of zero or less shows nothing, so
						// the row keeps only its text. A length of 12 is shown as 12".
						if (aqAttachObj.attachmentPlayLength > 0) {
							holder.tv_content.setVisibility(View.GONE);
							holder.rl_video_bg.setVisibility(View.VISIBLE);
							holder.imv_videoicon.setVisibility(View.GONE);
							holder.imv_thumb.setVisibility(View.GONE);
							holder.rl_voice.setVisibility(View.VISIBLE);
							holder.tv_voice_duration.setVisibility(View.VISIBLE);
							holder.imv_voice_anim.setVisibility(View.VISIBLE);
							holder.tv_voice_duration.setText(aqAttachObj.attachmentPlayLength + "\"");
							// While the comment is uploading or has failed, the clip plays from
							// the local upload file. Otherwise it plays from the attachment's
							// server URL.
							if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								holder.rl_voice.setOnClickListener(getVoiceContentLocalOnClickListener(holder.imv_voice_anim, aqAttachObj));
							} else {
								holder.rl_voice.setOnClickListener(getVoiceContentOnClickListener(holder.imv_voice_anim, aqAttachObj));
							}
							
							holder.rl_voice.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									revokeComment(mComment);
									return false;
								}
							});
						}
					} else if (aqAttachObj.attachmentType.compareTo("vedio") == 0) {
						holder.tv_content.setVisibility(View.GONE);
						holder.rl_video_bg.setVisibility(View.VISIBLE);
						holder.imv_videoicon.setVisibility(View.VISIBLE);
						holder.imv_thumb.setVisibility(View.VISIBLE);
						holder.rl_voice.setVisibility(View.GONE);
						// Unsent videos show a thumbnail from the local file path with no
						// placeholder. Sent videos load the server thumbnail with a default
						// background drawable.
						if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
							if (aqAttachObj._uploadAttachmentFile != null && aqAttachObj._uploadAttachmentFile.file != null) {
								ImageCache.displayImage(aqAttachObj._uploadAttachmentFile.file.getAbsolutePath(), holder.imv_thumb);
							}
							holder.imv_thumb.setOnClickListener(getImageContentLocalOnClickListener(aqAttachObj));
						} else {
							ImageCache.displayImage(aqAttachObj.getThumbnailURL(), holder.imv_thumb, R.drawable.comment_video_bg_normal);
							holder.imv_thumb.setOnClickListener(getImageContentOnClickListener(holder.imv_thumb, aqAttachObj));
						}
						
						holder.imv_thumb.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
					} else if (aqAttachObj.attachmentType.compareTo("image") == 0) {
						holder.tv_content.setVisibility(View.GONE);
						holder.rl_video_bg.setVisibility(View.VISIBLE);
						holder.imv_videoicon.setVisibility(View.GONE);
						holder.imv_thumb.setVisibility(View.VISIBLE);
						holder.rl_voice.setVisibility(View.GONE);
						if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
							if (aqAttachObj._uploadAttachmentFile != null && aqAttachObj._uploadAttachmentFile.file != null) {
								ImageCache.displayImage(aqAttachObj._uploadAttachmentFile.file.getAbsolutePath(), holder.imv_thumb);
							}
							holder.imv_thumb.setOnClickListener(getImageContentLocalOnClickListener(aqAttachObj));
						} else {
							// Sent images pass both the thumbnail URL and the full URL to
							// ImageCache, unlike videos, which pass the thumbnail only.
							ImageCache.displayImage(aqAttachObj.getThumbnailURL(), aqAttachObj.getURL(), holder.imv_thumb, R.drawable.comment_video_bg_normal);
							holder.imv_thumb.setOnClickListener(getImageContentOnClickListener(holder.imv_thumb, aqAttachObj));
						}
						holder.imv_thumb.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
					} else {
						// Any other type shows a generic file icon with the decoded attachment
						// name. Tapping the icon opens the download view for the attachment URL.
						holder.tv_content.setVisibility(View.GONE);
						holder.rl_video_bg.setVisibility(View.VISIBLE);
						holder.imv_videoicon.setVisibility(View.GONE);
						holder.imv_thumb.setVisibility(View.VISIBLE);
						holder.rl_voice.setVisibility(View.GONE);
						holder.mic_comment_attachFileName_tv.setVisibility(View.VISIBLE);
						holder.mic_comment_attachFileName_tv.setText(UrlDeal.decodeURIComponent(aqAttachObj.attachmentName));
						
						holder.imv_thumb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.comment_other_bg_normal));
						holder.imv_thumb.setOnClickListener(openAttachmentDownloadOnClickListener(aqAttachObj));
						holder.imv_thumb.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
					}
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Forwards the long-pressed comment to the detail page's revokeComment. It does nothing when
	 * that page is not current or its fragment lookup returns null.
	 */
	private void revokeComment(final Comment _comment){
		Log.info("revokeComment _comment="+_comment);
		SingleActivityPageManager activityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
		if (activityPageManager != null) {
			SingleActivityPage currentPage = activityPageManager.getCurrentPageLink();
			if (currentPage != null && currentPage.getPageName() != null && currentPage.getPageName().compareTo(MicroCourseDetailPage.class.getName()) == 0) {
				MicroCourseDetailPage microCourseDetailPage = ((MicroCourseDetailPage)currentPage.getFragment(MicroCourseDetailPage.class.getName(), "R.id.mainFrameLayout"));
				if (microCourseDetailPage != null) {
					microCourseDetailPage.revokeComment(_comment);
				}
			}
		}
	}
	
	/**
	 * Does nothing if the attachment is null, its URL is empty or the context is null.
	 */
	private View.OnClickListener openAttachmentDownloadOnClickListener(final aquaAttachmentObject _attachmentObject) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_attachmentObject != null) {
					String url = _attachmentObject.getURL();
					if (!TextUtils.isEmpty(url) &&  mContext != null) {
						new OpenAttachmentDownload(mContext, OpenAttachmentDownload.Style.VERTICAL, url, false, null);
					}
				}
			}
		};
	}
	
	/**
	 * Toggles playback for one voice row. If this row's animation is self_anim and the player has
	 * started, it stops the player. Otherwise it stops any other row's animation, points
	 * AudioPlayer at the URL, and starts this row's animation. The sound itself starts later, in
	 * playPrepared.
	 */
	private View.OnClickListener getVoiceContentOnClickListener(final ImageView imv, final aquaAttachmentObject aqaObject) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// status 3: this clip is currently playing, so a second tap stops it
				if (self_anim != null && self_anim.equals(imv.getTag()) && AudioPlayer.mMediaPlayer != null && AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
					AudioPlayer.stop();
					stopAnim();
				}else{
					stopAnim();
					if (aqaObject != null) {
						String url = aqaObject.getURL();
						if (url != null && url.length() > 0) {
							AudioPlayer.setDataSource(url, false);
							self_anim = (AnimationDrawable) imv.getTag();
							if (self_anim != null) {
								self_anim.start();
							}
						} else {
							MyToast.show("url为空", Toast.LENGTH_LONG);
						}
					}
				}
			}
		};
	}
	
	/**
	 * Same toggle as the server version, but it plays the local upload file by absolute path. It
	 * does nothing when there is no local file.
	 */
	private View.OnClickListener getVoiceContentLocalOnClickListener(final ImageView imv, final aquaAttachmentObject aqaObject) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (self_anim != null && self_anim.equals(imv.getTag()) && AudioPlayer.mMediaPlayer != null && AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
					AudioPlayer.stop();
					stopAnim();
				}else{
					stopAnim();
					if (aqaObject != null && aqaObject._uploadAttachmentFile != null && aqaObject._uploadAttachmentFile.file != null) {
						String url = aqaObject._uploadAttachmentFile.file.getAbsolutePath();
						if (url != null && url.length() > 0) {
							AudioPlayer.setDataSource(url, false);
							self_anim = (AnimationDrawable) imv.getTag();
							if (self_anim != null) {
								self_anim.start();
							}
						} else {
							MyToast.show("url为空", Toast.LENGTH_LONG);
						}
					}
				}
			}
		};
	}
	
	/**
	 * Resets the animation to its first frame and forgets it, but only while it is running. A
	 * stopped animation stays in self_anim until the next play replaces it.
	 */
	private void stopAnim(){
		if (self_anim != null && self_anim.isRunning()) {
			self_anim.selectDrawable(0); 
			self_anim.stop();
			self_anim = null;
		}
	}
	
	/**
	 * Stops any voice playback before leaving the list. Images open FullScreenPicActivity with the
	 * URL in a bundle under "Image_path". Videos open FullScreenMediaPlayerActivity as a new task
	 * with the URL and object name. The view is made unclickable during the launch and clickable
	 * again afterwards.
	 */
	private View.OnClickListener getImageContentOnClickListener(final ImageView image, final aquaAttachmentObject aqaObject) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				image.setClickable(false);
				if (aqaObject != null && aqaObject.attachmentType.compareTo("image") == 0) {
					AudioPlayer.stop();
					stopAnim();
					Intent intent = new Intent(mContext, FullScreenPicActivity.class);  
					Bundle bundle = new Bundle(); 
					bundle.putString("Image_path", aqaObject.getURL());  
					intent.putExtra("bundle", bundle);  
					mContext.startActivity(intent);
				} else if (aqaObject != null && aqaObject.attachmentType.compareTo("vedio") == 0) {
					AudioPlayer.stop();
					stopAnim();
					Intent intent = new Intent(mContext, FullScreenMediaPlayerActivity.class); 
					intent.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY); 
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, aqaObject.getURL());
					intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, aqaObject.objectName);
					mContext.startActivity(intent);
				}
				image.setClickable(true);
			}
		};
	}
	
	/**
	 * Used while a comment is unsent and only when the detail page is current. Images pass the
	 * upload file as a JSON string under "uploadFile". Videos pass the local file path under
	 * "Video_url".
	 */
	private View.OnClickListener getImageContentLocalOnClickListener(final aquaAttachmentObject aqaObject) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (aqaObject != null) {
					SingleActivityPageManager activityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
					if (activityPageManager != null) {
						SingleActivityPage currentPage = activityPageManager.getCurrentPageLink();
						if (currentPage != null && currentPage.getPageName() != null && currentPage.getPageName().compareTo(MicroCourseDetailPage.class.getName()) == 0) {
							if (aqaObject._uploadAttachmentFile != null && aqaObject._uploadAttachmentFile.file != null && aqaObject.attachmentType.compareTo("image") == 0) {
								openFullScreenPicVideo("uploadFile",aqaObject._uploadAttachmentFile.toJSONObject().toString(), null);
							} else if (aqaObject._uploadAttachmentFile != null && aqaObject._uploadAttachmentFile.file != null && aqaObject.attachmentType.compareTo("vedio") == 0) {
								openFullScreenPicVideo("Video_url",aqaObject._uploadAttachmentFile.file.getAbsolutePath(), aqaObject.objectName);
							}
						}
					}
				}
			}
		};
	}
	
	/**
	 * The key selects the screen. "Video_url" opens the media player with the value as its URL,
	 * adding the name only when it is not empty. "Image_path" and "uploadFile" open the picture
	 * screen with the value in a bundle under that same key. Any other key, or a null key or
	 * value, does nothing.
	 */
	private void openFullScreenPicVideo(String key, String values, String name){
		Log.info("key = "+key);
		Log.info("value = "+values);
		if (mContext != null) {
			if (key != null && values != null) {
				if (key.equals("Video_url")) {
					AudioPlayer.stop();
					stopAnim();
					Intent intent = new Intent(mContext, FullScreenMediaPlayerActivity.class); 
					intent.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY); 
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, values);
					if(name != null && name.length() > 0){
						intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, name);
					}
					mContext.startActivity(intent);
				} else if (key.equals("Image_path") || key.equals("uploadFile")) {
					AudioPlayer.stop();
					stopAnim();
					Intent intent = new Intent(mContext, FullScreenPicActivity.class);  
					Bundle bundle = new Bundle(); 
					bundle.putString(key, values);  
					intent.putExtra("bundle", bundle);  
					mContext.startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Clears the callback first so later player events no longer reach this adapter, then stops
	 * playback and resets the row animation.
	 */
	public void destroy(){
		Log.info("destroy");
		AudioPlayer.setUserCallbackFunc(null);
		AudioPlayer.stop();
		stopAnim();
	}
}
