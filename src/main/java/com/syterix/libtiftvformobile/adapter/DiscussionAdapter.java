/*
 * Binds a list of discussion comments to chat-style rows, showing the signed-in user's comments on
 * one side and everyone else's on the other. getView picks a side, resets the recycled row, then
 * shows text, a voice clip, a video thumbnail or an image, plus upload progress or a retry icon
 * for the user's own pending comments. Click listeners built per row play voice clips through
 * PlayAudio or open full-screen picture and video activities. Two adapter-wide AnimationDrawable
 * fields track which voice icon is animating, and stopAnim resets them. uploadHandler and the
 * local-image listener reach the visible DiscussionPage through the TifActivity page manager.
 */
package com.syterix.libtiftvformobile.adapter;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libtiftvformobile.DiscussionPage;
import com.syterix.libtiftvformobile.R;
import com.syterix.libtiftvformobile.TifActivity;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.libtiftvformobile.data.aqua.Comment;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.audio.PlayAudio;
import com.syterix.mylibbase.bitmap.MyBitmap;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;
import com.syterix.picorvideofullscreen.FullScreenMediaPlayerActivity;
import com.syterix.picorvideofullscreen.FullScreenPicActivity;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Suppresses the lint warning for building SimpleDateFormat without an explicit Locale, so row
 * timestamps are formatted with the device default locale.
 */
@SuppressLint("SimpleDateFormat")
public class DiscussionAdapter extends BaseAdapter {
	private static Logger Log = Logger.getLogger(DiscussionAdapter.class);

	private Context context = null;
	/**
	 * Backing list, held by reference. Rows show it newest-last in reverse, so the last element
	 * appears at position 0.
	 */
	private List<Comment> comments = null;
	/**
	 * Animation of the other-side voice icon that is playing now, or null. Each path that starts
	 * an animation first calls stopAnim.
	 */
	private AnimationDrawable other_anim = null;
	/**
	 * Same as other_anim, but for the signed-in user's own voice rows.
	 */
	private AnimationDrawable self_anim = null;
	/**
	 * Callback handler built at field initialisation, so it runs on the looper of the thread that
	 * builds the adapter. Any message it receives refreshes the comment list, but only if
	 * DiscussionPage is the current page of the TifActivity page manager.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName( TifActivity.class.getName() );
			if ( null != manager ){
				SingleActivityPage currMyPage = manager.getCurrentPageLink();
				
				if ( null != currMyPage && null != currMyPage.getPageName()){
					String pageName = currMyPage.getPageName();
					if ( 0 == pageName.compareTo( DiscussionPage.class.getName() ) ){
						// The fragment is looked up by class name and container id string. A null
						// result just skips the refresh.
						DiscussionPage curFragment = (DiscussionPage) currMyPage.getFragment( DiscussionPage.class.getName(), "R.id.fragment_body_fl");
						if ( curFragment != null ){
							curFragment.updateCommentList( false );
						}
					}
				}
			}
			// Returning false leaves the message unconsumed, so Handler.handleMessage also runs.
			// The default implementation does nothing.
			return false;
		}
	});
	
	public DiscussionAdapter( Context context ,List<Comment> comments) {
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		// A null or empty list both give 0 rows, so getView is never asked for a row of an empty
		// list.
		int ret = 0;
		if ( comments != null && comments.size() > 0){
			ret = comments.size();
		}
		return ret;
	}

	@Override
	public Comment getItem(int position) {
		// Indexes the list in stored order, without the reversal that getView applies. Returns
		// null when the list is null or empty.
		Comment ret = null;
		if ( comments != null && comments.size() > 0){
			ret = comments.get( position );
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		// Inflates the row and looks up its views once. Recycled rows reuse the ItemView holder
		// stored as the view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.discuss_item, null);
			itemView = new ItemView();
			
			itemView.tv_time = (TextView) convertView.findViewById(R.id.tv_dis_item_sendtime);
			
			itemView.rl_other = (RelativeLayout) convertView.findViewById(R.id.rl_dis_item_other);
			
			itemView.rl_other_content = (RelativeLayout) convertView.findViewById(R.id.rl_dis_item_center_other);
			
			itemView.imv_other_avatar = (ImageView) convertView.findViewById(R.id.imv_dis_item_avatar_other);
			itemView.tv_other_avatar = (TextView) convertView.findViewById(R.id.tv_dis_item_avatar_other_name);
			
			itemView.tv_other_word = (TextView) convertView.findViewById(R.id.tv_dis_item_word);
			
			itemView.ll_other_sound = (LinearLayout) convertView.findViewById(R.id.ll_dis_item_sound);
			itemView.imv_sound_anim_other = (ImageView) convertView.findViewById(R.id.imv_dis_item_sound);
			
			itemView.rl_other_video    = (RelativeLayout) convertView.findViewById(R.id.rl_dis_item_video);
			itemView.imv_other_video_thumb = (ImageView) convertView.findViewById(R.id.imv_dis_item_video);
			itemView.imv_other_video_play = (ImageView) convertView.findViewById(R.id.imv_dis_item_video_play);
			
			itemView.tv_other_time = (TextView) convertView.findViewById(R.id.tv_dis_item_time);

			itemView.rl_self = (RelativeLayout) convertView.findViewById(R.id.rl_dis_item_self);
			
			itemView.rl_self_content = (RelativeLayout) convertView.findViewById(R.id.rl_dis_item_center_self);
			
			itemView.imv_self_avatar = (ImageView) convertView.findViewById(R.id.imv_dis_item_avatar_self);
			itemView.tv_self_avatar = (TextView) convertView.findViewById(R.id.tv_dis_item_avatar_self_name);
			
			itemView.tv_self_word = (TextView) convertView.findViewById(R.id.tv_dis_item_word_self);
			
			itemView.ll_self_sound = (LinearLayout) convertView.findViewById(R.id.ll_dis_item_sound_self);
			itemView.imv_sound_anim_self = (ImageView) convertView.findViewById(R.id.imv_dis_item_sound_self);
			
			itemView.rl_self_video    = (RelativeLayout) convertView.findViewById(R.id.rl_dis_item_video_self);
			itemView.imv_self_video_play = (ImageView) convertView.findViewById(R.id.imv_dis_item_video_play_self);
			itemView.imv_self_video_thumb = (ImageView) convertView.findViewById(R.id.imv_dis_item_video_self);
			
			itemView.tv_self_time = (TextView) convertView.findViewById(R.id.tv_dis_item_time_self);
			
			itemView.pb_pic            = (ProgressBar) convertView.findViewById(R.id.pb_dis_pic);
			itemView.tv_pbpic          = (TextView) convertView.findViewById(R.id.tv_dis_picpb);
			itemView.pb_video          = (ProgressBar) convertView.findViewById(R.id.pb_dis_video);
			itemView.pb_voice_conent   = (ProgressBar) convertView.findViewById(R.id.pb_dis_voiceandcomment);
			itemView.imv_upload_failed = (ImageView) convertView.findViewById(R.id.imv_dis_failed);
			
			// Each inflated row gets one holder covering both the self and other layouts, because
			// a recycled view may be bound to either side later.
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		
		// Both sides are hidden first so a recycled row never keeps the side chosen for the
		// comment it showed before.
		itemView.rl_other.setVisibility( View.GONE );
		itemView.rl_self.setVisibility( View.GONE );
		
		// Reverses the order so the newest, last-added comment is drawn first. With 5 comments,
		// position 0 reads index 4 and position 4 reads index 0.
		final Comment mComment = comments.get( comments.size() - (position+1) );
		if ( null != mComment ){
			// ctime is passed to format as a number, which DateFormat reads as epoch milliseconds.
			// A zero or negative ctime shows the fixed placeholder label instead.
			if(mComment.ctime>0){
				SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				itemView.tv_time.setText(""+format.format(mComment.ctime));
			}else{
				itemView.tv_time.setText("刚刚");
			}
			
			AnimationDrawable other_anim_item = null;
			// The sound icon's background must be an AnimationDrawable or this cast throws.
			// Storing it as the view's tag lets the voice listeners tell whether the clicked row
			// owns the animation now running.
			other_anim_item  = (AnimationDrawable) itemView.imv_sound_anim_other.getBackground();
			itemView.imv_sound_anim_other.setTag(other_anim_item);
			
			AnimationDrawable self_anim_item = null;
			self_anim_item  = (AnimationDrawable) itemView.imv_sound_anim_self.getBackground();
			itemView.imv_sound_anim_self.setTag(self_anim_item);
			
			// A row counts as the user's own when the logged-in user id equals the commenter id.
			// With no user logged in, every comment falls to the other side.
			if ( null != UserLoginLogout.userId && null != mComment.commenter
					&& null != UserLoginLogout.userId
					&& UserLoginLogout.userId.equals( mComment.commenter ) ){
				itemView.rl_other.setVisibility( View.GONE );
				itemView.rl_self.setVisibility( View.VISIBLE );
				
				// Clears the self-side views, progress indicators and retry icon left over from a
				// recycled row before this comment's state is applied.
				setSelfViewGone( itemView );
				
				// While uploading, the first pending attachment's type picks the indicator: voice
				// uses the shared spinner, image shows a percentage and video fills a progress
				// bar. uploading.attachmentType is dereferenced without a null check here, so it
				// must be set.
				if ( aquaObject.UPLOAD_STATUS_UPLOADING == mComment.uploadStatus ){	//上传中
					if ( null != mComment.uploadAquaAttachmentObjects
							&& mComment.uploadAquaAttachmentObjects.size() > 0 ){
						aquaAttachmentObject uploading = mComment.uploadAquaAttachmentObjects.get( 0 );
						if ( null != uploading ){
							if ( 0 == uploading.attachmentType.compareTo( "voice" ) ){
								itemView.pb_voice_conent.setVisibility( View.VISIBLE );
							} else if ( 0 == uploading.attachmentType.compareTo( "image" ) ){
								itemView.pb_pic.setVisibility( View.VISIBLE );
								itemView.tv_pbpic.setVisibility( View.VISIBLE );
								// uploadProgress is shown as a whole number with a percent sign,
								// for example 42 becomes "42%".
								itemView.tv_pbpic.setText( String.valueOf( mComment.uploadProgress ) + "%" );
							} else if ( 0 == uploading.attachmentType.compareTo( "vedio" ) ){
								itemView.pb_video.setVisibility( View.VISIBLE );
								itemView.pb_video.setProgress( mComment.uploadProgress );
							}
						}
					} else {
						// A comment uploading with no pending attachments, such as plain text,
						// uses the same spinner as voice.
						itemView.pb_voice_conent.setVisibility( View.VISIBLE );
					}
				}else if ( aquaObject.UPLOAD_STATUS_FAILED == mComment.uploadStatus ){	//上传失败
					// The retry icon is shown only for failed uploads. Its listener re-runs create
					// on the comment only while DiscussionPage is the current page.
					itemView.imv_upload_failed.setVisibility( View.VISIBLE );
					
					itemView.imv_upload_failed.setOnClickListener( new View.OnClickListener() {	//重试上传
						@Override
						public void onClick(View v) {
							SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName( TifActivity.class.getName() );
							if ( null != manager ){
								SingleActivityPage currMyPage = manager.getCurrentPageLink();
								
								if ( null != currMyPage && null != currMyPage.getPageName()){
									String pageName = currMyPage.getPageName();
									if ( 0 == pageName.compareTo( DiscussionPage.class.getName() ) ){
										DiscussionPage curFragment = (DiscussionPage) currMyPage.getFragment( DiscussionPage.class.getName(), "R.id.fragment_body_fl");
										if ( curFragment != null ){
											// uploadHandler is handed to create, so any message
											// later sent to it refreshes the list. Setting
											// isRefreshMessageDetailList flags the page for a
											// refresh.
											mComment.create(null,null,null,null,uploadHandler);
											curFragment.isRefreshMessageDetailList=true;
										}
									}
								}
							}
							
						}
					} );
				}
				
				//设置头像昵称
				if(null != mComment.commenterName ){
					itemView.tv_self_avatar.setText(mComment.commenterName);
				}
				// Each bind sets the avatar through ImageCache with a default drawable, which also
				// replaces a recycled row's old avatar.
				ImageCache.displayImage( mComment.getCommenterAvatarURL(), itemView.imv_self_avatar, R.drawable.discuss_logo_icon );
				
				//我的文本留言
				if ( null != mComment.content && mComment.content.length() > 0 ) {
					// Non-empty text takes priority: the attachments are not shown, and the
					// container's click listener is cleared so a recycled voice listener cannot
					// fire.
					itemView.tv_self_word.setVisibility( View.VISIBLE );
					itemView.tv_self_word.setText(mComment.content);
					itemView.rl_self_content.setOnClickListener(null);
					itemView.ll_self_sound.setVisibility(View.GONE);
					itemView.rl_self_video.setVisibility(View.GONE);
					itemView.tv_self_time.setVisibility(View.GONE);
				} else if ( null != mComment.attachmentObjects
						&& mComment.attachmentObjects.size() > 0 ) {
					// Only the first attachment is rendered. An attachment with a null or
					// unrecognised type leaves the row as setSelfViewGone reset it.
					itemView.tv_self_word.setText( "" );
					if (mComment.attachmentObjects.get(0) != null){
						aquaAttachmentObject attach = mComment.attachmentObjects.get(0);
						if ( null != attach.attachmentType ){
							if ( 0 == attach.attachmentType.compareTo( "voice" ) ){	//语音
								itemView.tv_self_word.setText( "" );
								itemView.tv_self_word.setVisibility( View.GONE );
								itemView.rl_self_video.setVisibility( View.GONE );
								itemView.ll_self_sound.setVisibility( View.VISIBLE );
								itemView.tv_self_time.setVisibility( View.VISIBLE );
								// The play length is shown with a trailing double quote, for
								// example a length of 12 gives 12".
								itemView.tv_self_time.setText(attach.attachmentPlayLength + "\"");
								// Once the upload has neither failed nor is still running, the
								// clip plays from its remote URL. Otherwise it plays from the
								// local file being uploaded.
								if ( aquaObject.UPLOAD_STATUS_FAILED != mComment.uploadStatus 
										&& aquaObject.UPLOAD_STATUS_UPLOADING != mComment.uploadStatus ){
									itemView.rl_self_content.setOnClickListener(getVoiceContentOnClickListener(itemView.imv_sound_anim_self, attach));
								} else {
									itemView.rl_self_content.setOnClickListener(getVoiceContentLocalOnClickListener(itemView.imv_sound_anim_self, attach));
								}
							} else if ( 0 == attach.attachmentType.compareTo( "vedio" ) ) {
								itemView.tv_self_word.setText( "" );
								itemView.tv_self_word.setVisibility( View.GONE );
								itemView.ll_self_sound.setVisibility( View.GONE );
								itemView.tv_self_time.setText( "" );
								itemView.tv_self_time.setVisibility( View.GONE );
								
								itemView.rl_self_video.setVisibility( View.VISIBLE );
								itemView.imv_self_video_play.setVisibility( View.VISIBLE );
								
								// Resets the thumbnail to the placeholder first, so a recycled row
								// does not show an old image while ImageCache loads or when no
								// thumbnail URL exists.
								itemView.imv_self_video_thumb.setImageDrawable(
										context.getResources().getDrawable(
												R.drawable.comment_video_bg_normal ));
								
								if ( aquaObject.UPLOAD_STATUS_FAILED != mComment.uploadStatus 
										&& aquaObject.UPLOAD_STATUS_UPLOADING != mComment.uploadStatus ){
									if ( attach.getThumbnailURL() != null && attach.getThumbnailURL().length() > 0) {
										ImageCache.displayImage( attach.getThumbnailURL(), itemView.imv_self_video_thumb, R.drawable.comment_video_bg_normal );
									}
									itemView.imv_self_video_thumb.setOnClickListener( getVideoContentOnClickListener( attach ) );
								} else {
									//设置视频图片背景
									if ( null != attach._uploadAttachmentFile
											&& null != attach._uploadAttachmentFile.file ){
										// For pending uploads the thumbnail is decoded from the
										// local file. A limit of 76800 (320 times 240) is passed
										// to getLimitSize, and a null bitmap keeps the
										// placeholder.
										MyBitmap _Bitmap = new MyBitmap(
												attach._uploadAttachmentFile.file,30);
										if (_Bitmap != null) {
											Bitmap bitmap = _Bitmap.getLimitSize( 320*240 );
											if (bitmap!=null) {
												itemView.imv_self_video_thumb.setImageBitmap( bitmap );
											}
										}
									}
									// Pending video uploads share the local listener, which
									// branches on attachmentType and opens the player with the
									// local file path.
									itemView.imv_self_video_thumb.setOnClickListener( getImageContentLocalOnClickListener( attach ) );
								}
							} else if ( 0 == attach.attachmentType.compareTo( "image" ) ){
								itemView.tv_self_word.setText( "" );
								itemView.tv_self_word.setVisibility( View.GONE );
								itemView.ll_self_sound.setVisibility( View.GONE );
								itemView.tv_self_time.setVisibility( View.GONE );
								
								itemView.rl_self_video.setVisibility( View.VISIBLE );
								// Images reuse the video container but hide the play overlay that
								// marks a row as video.
								itemView.imv_self_video_play.setVisibility( View.GONE );
								
								itemView.imv_self_video_thumb.setImageDrawable(
										context.getResources().getDrawable(
												R.drawable.comment_video_bg_normal ));
								if ( aquaObject.UPLOAD_STATUS_FAILED != mComment.uploadStatus
										&& aquaObject.UPLOAD_STATUS_UPLOADING != mComment.uploadStatus ){
									if (attach.getThumbnailURL() != null && attach.getThumbnailURL().length() > 0) {
										ImageCache.displayImage( attach.getThumbnailURL(), itemView.imv_self_video_thumb, R.drawable.comment_video_bg_normal );
									}
									// Uploaded images open full screen from their remote URL.
									// Pending ones open through the local listener with the upload
									// file's JSON.
									itemView.imv_self_video_thumb.setOnClickListener( getImageContentOnClickListener( attach ) );
								} else {
									//设置图片背景
									if ( null != attach._uploadAttachmentFile
											&& null != attach._uploadAttachmentFile.file ){
										MyBitmap _Bitmap = new MyBitmap(
												attach._uploadAttachmentFile.file,30);
										if (_Bitmap != null) {
											Bitmap bitmap = _Bitmap.getLimitSize( 320*240 );
											if (bitmap!=null) {
												itemView.imv_self_video_thumb.setImageBitmap( bitmap );
											}
										}
									}
									itemView.imv_self_video_thumb.setOnClickListener( getImageContentLocalOnClickListener( attach ) );
								}
							}
						}
					}
				}
			} else {
				// Any comment not matched to the logged-in user is drawn on the other side, which
				// has no upload progress or retry views.
				itemView.rl_other.setVisibility( View.VISIBLE );
				itemView.rl_self.setVisibility( View.GONE );
				
				// Resets the other-side views. Unlike the self reset, the word view is left
				// visible, and the branches below hide it for attachments.
				setOtherViewGone( itemView );
				
				//设置头像昵称
				if(mComment.commenterName!=null){
					itemView.tv_other_avatar.setText(mComment.commenterName);
				}
				ImageCache.displayImage( mComment.getCommenterAvatarURL(), itemView.imv_other_avatar, R.drawable.discuss_logo_icon);
				
				//（他人）文本留言	
				if ( null != mComment.content && mComment.content.length() > 0 ) {
					// Text wins over attachments here too, and the content listener is cleared so
					// a recycled voice listener cannot fire.
					itemView.tv_other_word.setVisibility( View.VISIBLE );
					itemView.tv_other_word.setText(mComment.content);
					itemView.rl_other_content.setOnClickListener(null);
					itemView.ll_other_sound.setVisibility(View.GONE);
					itemView.rl_other_video.setVisibility(View.GONE);
					itemView.tv_other_time.setVisibility(View.GONE);
				} else if ( null != mComment.attachmentObjects
						&& mComment.attachmentObjects.size() > 0 ) {
					if ( null != mComment.attachmentObjects.get( 0 ) ) {
						aquaAttachmentObject attach = mComment.attachmentObjects
								.get( 0 );
						if ( null != attach.attachmentType ){
							if ( attach.attachmentType.equals( "voice" ) ) {	//传过来是语音
								itemView.tv_other_word.setText( "" );
								itemView.tv_other_word.setVisibility( View.GONE );
								itemView.rl_other_video.setVisibility( View.GONE );
								itemView.ll_other_sound.setVisibility( View.VISIBLE );
								itemView.tv_other_time.setVisibility( View.VISIBLE );
								itemView.tv_other_time.setText( attach.attachmentPlayLength + "\"" );
								// The shared voice listener checks the clicked view's id, so this
								// container's id routes it to other_anim rather than self_anim.
								itemView.rl_other_content
										.setOnClickListener(getVoiceContentOnClickListener(itemView.imv_sound_anim_other, attach));
							} else if ( attach.attachmentType.equals( "vedio" ) ) {	//传过来是视频
								itemView.tv_other_word.setText("");
								itemView.tv_other_word.setVisibility( View.GONE );
								itemView.ll_other_sound.setVisibility( View.GONE );
								itemView.tv_other_time.setText("");
								itemView.tv_other_time.setVisibility( View.GONE );
								itemView.rl_other_video.setVisibility( View.VISIBLE );
								itemView.imv_other_video_play.setVisibility( View.VISIBLE );
								// The placeholder is set before the load and again when no
								// thumbnail URL exists, so recycled rows never keep an old
								// thumbnail.
								itemView.imv_other_video_thumb.setImageDrawable(
										context.getResources().getDrawable(
												R.drawable.comment_video_bg_normal ));
								if ( attach.getThumbnailURL() != null && attach.getThumbnailURL().length() > 0) {
									ImageCache.displayImage( attach.getThumbnailURL(), itemView.imv_other_video_thumb, R.drawable.comment_video_bg_normal);
								} else {
									itemView.imv_other_video_thumb.setImageDrawable(
											context.getResources().getDrawable(
													R.drawable.comment_video_bg_normal));
								}
								itemView.imv_other_video_thumb
										.setOnClickListener(getVideoContentOnClickListener(attach));
							} else if ( attach.attachmentType.equals( "image" ) ) { //图片
								itemView.tv_other_word.setText("");
								itemView.tv_other_word.setVisibility( View.GONE );
								itemView.ll_other_sound.setVisibility( View.GONE );
								itemView.tv_other_time.setText("");
								itemView.tv_other_time.setVisibility( View.GONE );
								itemView.rl_other_video.setVisibility( View.VISIBLE );
								itemView.imv_other_video_play.setVisibility( View.GONE );
								itemView.imv_other_video_thumb.setImageDrawable(
										context.getResources().getDrawable(
												R.drawable.comment_video_bg_normal ));
								if ( attach.getThumbnailURL() != null && attach.getThumbnailURL().length() > 0) {
									ImageCache.displayImage( attach.getThumbnailURL(), itemView.imv_other_video_thumb, R.drawable.comment_video_bg_normal);
								} else {
									itemView.imv_other_video_thumb.setImageDrawable(
											context.getResources().getDrawable(
													R.drawable.comment_video_bg_normal));
								}
								itemView.imv_other_video_thumb
										.setOnClickListener(getImageContentOnClickListener(attach));
							}
						}
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Restores the other side's default state: empty visible word view, with the sound, duration
	 * and media views hidden.
	 */
	private void setOtherViewGone( ItemView itemView ){
		itemView.tv_other_word.setText("");
		itemView.tv_other_word.setVisibility( View.VISIBLE );
		itemView.ll_other_sound.setVisibility( View.GONE );
		itemView.tv_other_time.setText("");
		itemView.tv_other_time.setVisibility( View.GONE );
		itemView.rl_other_video.setVisibility( View.GONE );
		itemView.imv_other_video_play.setVisibility( View.GONE );
	}
	
	/**
	 * Restores the self side's default state, including hiding all three upload progress
	 * indicators and the retry icon that only this side has.
	 */
	private void setSelfViewGone( ItemView itemView ){
		itemView.tv_self_word.setText( "" );
		itemView.tv_self_word.setVisibility( View.GONE );
		itemView.ll_self_sound.setVisibility( View.GONE );
		itemView.tv_self_time.setVisibility( View.GONE );
		itemView.rl_self_video.setVisibility( View.GONE );
		itemView.imv_self_video_play.setVisibility( View.GONE );
		//加载进度显示
		itemView.pb_pic.setVisibility( View.GONE );
		itemView.tv_pbpic.setVisibility( View.GONE );
		itemView.pb_video.setVisibility( View.GONE );
		itemView.pb_voice_conent.setVisibility( View.GONE );
		//上传失败显示
		itemView.imv_upload_failed.setVisibility( View.GONE );
	}
	
	/**
	 * Builds the voice listener for the user's own pending clips, which play from the local file.
	 * It only ever drives self_anim.
	 */
	private View.OnClickListener getVoiceContentLocalOnClickListener(final ImageView imv, final aquaAttachmentObject _attach){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_attach!=null){
					// Clicking the row that owns the running animation while the player reports
					// "started" stops playback. Any other click stops both animations and starts
					// this row's clip.
					if (self_anim != null && self_anim.equals( imv.getTag() )) {
						if ( null != PlayAudio.mMediaPlayer && null != PlayAudio.mediaPlayerStatus
								&& PlayAudio.mediaPlayerStatus.equals( "started" ) ){	//播放
							// Posting with zero delay queues the stop on the main looper, so it
							// runs after this click returns rather than inside it.
							new Handler().postDelayed( new Runnable() {			
								@Override
								public void run() {
									PlayAudio.stopPlaying();
								}
							}, 0L );
							stopAnim();	//播放状态，停止播放动画
						}else{
							stopAnim();
							// Takes the tag stored in getView, the row's own AnimationDrawable, as
							// the new current animation.
							self_anim = (AnimationDrawable) imv.getTag();
							if (self_anim != null) {
								self_anim.start();
							}
							playLocalVoice(_attach);
						}
					} else {
						stopAnim();
						self_anim = (AnimationDrawable) imv.getTag();
						if (self_anim != null) {
							self_anim.start();
						}
						playLocalVoice(_attach);
					}
				}
			}
		};
	}
	
	/**
	 * Posts the stop and then the start to the same looper, so they run in that order and the
	 * previous clip is stopped before the new one begins.
	 */
	private void playLocalVoice(final aquaAttachmentObject _attach){
		new Handler().postDelayed( new Runnable() {		
			@Override
			public void run() {
				PlayAudio.stopPlaying();
			}
		}, 0L );
		
		new Handler().postDelayed( new Runnable() {
			@Override
			public void run() {
				// Does nothing when the attachment has no local upload file, even though the
				// caller has already started the animation.
				if ( null != _attach && null != _attach._uploadAttachmentFile
						&& null != _attach._uploadAttachmentFile.file ){
					PlayAudio.startPlaying(context, _attach._uploadAttachmentFile.file.getAbsolutePath(), false, 
							new PlayAudio.playCallBack(){
							@Override
							public void playPrepared() {
							}
							@Override
							public void playFinish() {
								// Both finish and error reset the icon animation. On error, a
								// non-null message is also shown as a short toast.
								stopAnim();
							}
							@Override
							public void playError( String _errMsg ) {
								if ( null != _errMsg ){
									MyToast.show( _errMsg, Toast.LENGTH_SHORT );
								}
								stopAnim();
							}
						} );
				}
			}
		}, 0L );
	}
	
	/**
	 * Builds the voice listener for uploaded clips on both sides. The clicked view's id chooses
	 * which animation field is toggled, and a click on any other view id does nothing.
	 */
	private View.OnClickListener getVoiceContentOnClickListener( final ImageView imv,final aquaAttachmentObject _attach) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( v.getId() == R.id.rl_dis_item_center_self ){
					if (self_anim != null && self_anim.equals( imv.getTag() )) {
						if ( null != PlayAudio.mMediaPlayer && null != PlayAudio.mediaPlayerStatus
								&& PlayAudio.mediaPlayerStatus.equals( "started" ) ){
							// 正在播放，停止播放
							new Handler().postDelayed( new Runnable() {			
								@Override
								public void run() {
									PlayAudio.stopPlaying();
								}
							}, 0L );
							stopAnim();
						} else {
							stopAnim();
							self_anim = (AnimationDrawable) imv.getTag();
							if (self_anim != null) {
								self_anim.start();
							}
							playVoice( _attach );
						}
					} else {
						stopAnim();
						self_anim = (AnimationDrawable) imv.getTag();
						if (self_anim != null) {
							self_anim.start();
						}
						playVoice( _attach );
					}
				} else if ( v.getId() == R.id.rl_dis_item_center_other ){
					if (other_anim != null && other_anim.equals( imv.getTag() ) ){
						if ( null != PlayAudio.mMediaPlayer && null != PlayAudio.mediaPlayerStatus
								&& PlayAudio.mediaPlayerStatus.equals( "started" ) ){
							// 正在播放，停止播放
							new Handler().postDelayed( new Runnable() {			
								@Override
								public void run() {
									PlayAudio.stopPlaying();
								}
							}, 0L );
							stopAnim();
						} else {
							stopAnim();
							other_anim = (AnimationDrawable) imv.getTag();
							if (other_anim != null) {
								other_anim.start();
							}
							playVoice( _attach );
						}
					} else {
						stopAnim();
						other_anim = (AnimationDrawable) imv.getTag();
						if (other_anim != null) {
							other_anim.start();
						}
						playVoice( _attach );
					}
				}
			}
		};
	}

	/**
	 * Opens the full-screen player with the attachment's remote URL and name.
	 */
	private View.OnClickListener getVideoContentOnClickListener(
			final aquaAttachmentObject _attach) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( null != _attach ){
					Intent it = new Intent(context, FullScreenMediaPlayerActivity.class);
					it.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
					// Activity.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, _attach.getURL());
					it.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, _attach.objectName);
					context.startActivity(it);
				}
			}
		};
	}

	private View.OnClickListener getImageContentOnClickListener(
			final aquaAttachmentObject _attach) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ( null != _attach ){
					Intent intent = new Intent( context, FullScreenPicActivity.class );
					Bundle bundle = new Bundle();
					// The picture activity reads the URL under the "Image_path" key inside a
					// bundle extra named "bundle". openFullScreenPicVideo uses the same layout.
					bundle.putString("Image_path", _attach.getURL());
					intent.putExtra("bundle", bundle);
					context.startActivity( intent );
				}
			}
		};
	}

	/**
	 * Resets each animation to its first frame and clears its field, but only if it is running. A
	 * field whose animation has stopped stays set.
	 */
	private void stopAnim() {
		if (self_anim != null ){
			if ( self_anim.isRunning() ){
				// Selecting frame 0 before stop makes the icon show its idle frame rather than
				// wherever the animation paused.
				self_anim.selectDrawable(0);
				self_anim.stop();
				self_anim = null;
			}
		}
		if (other_anim != null ){
			if ( other_anim.isRunning() ) {
				other_anim.selectDrawable(0);
				other_anim.stop();
				other_anim = null;
			}
		}
	}

	/**
	 * Plays the attachment URL through the audio player. It stops any current clip first, using
	 * the same posted ordering as playLocalVoice.
	 */
	private void playVoice(final aquaAttachmentObject _attach) {
		// A null attachment skips both the stop and the start, leaving any current playback as it
		// was.
		if ( null != _attach ){
			new Handler().postDelayed( new Runnable() {		
				@Override
				public void run() {
					PlayAudio.stopPlaying();
				}
			}, 0L );
			
			new Handler().postDelayed( new Runnable() {
				@Override
				public void run() {
					PlayAudio.startPlaying(context, _attach.getURL(), false, 
							new PlayAudio.playCallBack(){
							@Override
							public void playPrepared() {
							}
							@Override
							public void playFinish() {
								stopAnim();
							}
							@Override
							public void playError( String _errMsg ) {
								if ( null != _errMsg ){
									MyToast.show( _errMsg, Toast.LENGTH_SHORT );
								}
								stopAnim();
							}
						} );
				}
			}, 0L );
		}
	}

	/**
	 * Opens a pending upload full screen. It acts only while DiscussionPage is the current page
	 * and only when the local file exists. It picks the picture view for "image" and the player
	 * for "vedio".
	 */
	private View.OnClickListener getImageContentLocalOnClickListener(final aquaAttachmentObject _attach) {
		return new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				if ( null != _attach ){
					SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName( TifActivity.class.getName() );
					if ( null != manager ){
						SingleActivityPage currMyPage = manager.getCurrentPageLink();
						
						if ( null != currMyPage && null != currMyPage.getPageName()){
							String pageName = currMyPage.getPageName();
							if ( 0 == pageName.compareTo( DiscussionPage.class.getName() ) ){
								if ( null != _attach._uploadAttachmentFile
										&& null != _attach._uploadAttachmentFile.file && 0 == _attach.attachmentType.compareTo( "image" ) ){
									// Local images are passed to the picture activity as the
									// upload file's JSON text under the "uploadFile" key rather
									// than as a path.
									openFullScreenPicVideo( "uploadFile",
											_attach._uploadAttachmentFile.toJSONObject().toString(), null );
								} else if ( null != _attach._uploadAttachmentFile
										&& null != _attach._uploadAttachmentFile.file && 0 == _attach.attachmentType.compareTo( "vedio" ) ){
									// Local videos go to the player as an absolute file path, with
									// the attachment name as the title.
									openFullScreenPicVideo( "Video_url",
											_attach._uploadAttachmentFile.file.getAbsolutePath(), _attach.objectName );
								}
							}
						}
					}
				}
			}
		};
	}

	/**
	 * Dispatches on _key: "Video_url" starts the media player, while "Image_path" and "uploadFile"
	 * start the picture activity with the value stored under that same key. Null arguments or any
	 * other key start nothing.
	 */
	private void openFullScreenPicVideo( String _key, String _value,String _name ){
		Log.info("key = "+_key);
		Log.info("value = "+_value);
		if ( null != context && null !=_key
				&& null != _value ){
			if ( _key.equals( "Video_url" ) ){
				Intent it = new Intent(context, FullScreenMediaPlayerActivity.class);
				it.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, _value);
				// An empty or null name leaves the title extra unset instead of sending an empty
				// string.
				if ( null != _name && _name.length() > 0 )
					it.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, _name);
				context.startActivity(it);
			} else if ( _key.equals( "Image_path" )  ||  _key.equals("uploadFile") ){
				Intent intent = new Intent( context, FullScreenPicActivity.class );
				Bundle bundle = new Bundle();
				bundle.putString( _key, _value );
				intent.putExtra( "bundle", bundle );
				context.startActivity( intent );
			}
		}
	}

	/**
	 * Holder cached as each row's tag so rebinding skips findViewById. Fields are filled once at
	 * inflation and stay bound to that row's views.
	 */
	class ItemView {
		public TextView tv_time = null;

		public RelativeLayout rl_other = null;
		public RelativeLayout rl_other_content = null;
		public ImageView      imv_other_avatar = null;
		public TextView       tv_other_avatar = null;
		public TextView       tv_other_word = null;
		public LinearLayout   ll_other_sound = null;
		public ImageView      imv_sound_anim_other = null;
		public RelativeLayout rl_other_video = null;
		public ImageView      imv_other_video_play = null;
		public ImageView      imv_other_video_thumb = null;
		public TextView       tv_other_time = null;

		public RelativeLayout rl_self = null;
		public RelativeLayout rl_self_content = null;
		public ImageView      imv_self_avatar = null;
		public TextView       tv_self_avatar = null;
		public TextView       tv_self_word = null;
		public LinearLayout   ll_self_sound = null;
		public ImageView      imv_sound_anim_self = null;
		public RelativeLayout rl_self_video = null;
		public ImageView      imv_self_video_play = null;
		public ImageView      imv_self_video_thumb = null;
		public TextView       tv_self_time = null;
		public ProgressBar    pb_pic = null;
		public TextView       tv_pbpic = null;
		public ProgressBar    pb_video = null;
		public ProgressBar    pb_voice_conent = null;
		public ImageView	  imv_upload_failed = null;
	}
}
