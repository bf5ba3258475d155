/*
 * Binds a list of Comment records into chat-style rows, placing a comment on the right-hand "self"
 * layout when isTeacher is 1 and on the left-hand "other" layout otherwise, and showing either its
 * text content or its first attachment. getView inflates or recycles a row and hides every
 * sub-view. It then shows only the part that matches the comment's content markers (#wk, #hbzy,
 * #hb, a link, plain text) or its attachment type (voice, vedio, image, any other file), together
 * with its upload state. Voice playback goes through the static AudioPlayer, and the
 * self_anim/other_anim fields let a new playback stop the previous speaker animation. Retry,
 * revoke and mention actions go to the CommentPage fragment on the current page of the activity
 * named by InitLibPictureBook.activityName, and destroy() detaches the player callback and stops
 * playback.
 */
package com.syterix.libpicturebook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.commentmoreoptionview.WebDialog;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.fragment.CommentPage;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.mydatatopicwork.Comment;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.audio.IPlayCallBack;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.openattachmentdownload.OpenAttachmentDownload;
import com.syterix.picorvideofullscreen.FullScreenMediaPlayerActivity;
import com.syterix.picorvideofullscreen.FullScreenPicActivity;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {
	private static Logger Log = Logger.getLogger(CommentAdapter.class);
	
	/**
	 * Used to inflate rows, load drawables, open WebDialog and full-screen activities, and as the
	 * context handed to the static AudioPlayer in initAudioPlayer.
	 */
	private Context mContext = null;
	/**
	 * The caller's list is stored as given, not copied, so getCount and getItem read it live;
	 * after the caller changes it, the list view still needs notifyDataSetChanged to redraw.
	 */
	private List<Comment> mData = null;
	/**
	 * AnimationDrawable of the other-side speaker icon that is currently animating, or null; set
	 * by the network voice listener and cleared by stopAnim once stopped.
	 */
	private AnimationDrawable other_anim = null;
	/**
	 * Same as other_anim for the self side; the local voice listener also records its animation
	 * here, whichever side the row is on.
	 */
	private AnimationDrawable self_anim = null;
	
	/**
	 * Loaded once in the constructor and shared by every #wk row; its bounds are set each time
	 * before it is attached, because setCompoundDrawables draws with the drawable's existing
	 * bounds.
	 */
	private Drawable linkWeiKeCourseDetailDrawable = null;
	
	/**
	 * Its objectID is compared with the UserOID of a #hbzy card to decide ownership, and is used
	 * as the user OID of every #hb card.
	 */
	AppUser iecsAppUser = null;
	
	
	/**
	 * The fields are assigned before initAudioPlayer, so the player callback registered there can
	 * already see this adapter's state.
	 */
	public CommentAdapter(Context _context, AppUser _appUser, List<Comment> _data) {
		this.mContext = _context;
		this.iecsAppUser = _appUser;
		this.mData = _data;
		this.linkWeiKeCourseDetailDrawable = _context.getResources().getDrawable(R.drawable.link_wei_ke_course_detail_page_icon);
		// Registers this adapter's iPlayCallBack on the static player, so playback events from any
		// row end up in this adapter's stopAnim.
		initAudioPlayer(_context);
	}

	/**
	 * Receives the static player's events; finishing and failing both stop the player and reset
	 * whatever speaker animation is running, so the icon does not keep animating after the sound
	 * ends.
	 */
	private IPlayCallBack iPlayCallBack = new IPlayCallBack() {

		@Override
		public void playPrepared(MediaPlayer _mMediaPlayer) {
			Log.debug("playPrepared");
			// Playback starts here, from the prepared event, rather than in the click listeners,
			// which only call setDataSource.
			AudioPlayer.play();
		}

		@Override
		public void playFinish(MediaPlayer _mMediaPlayer) {
			Log.debug("playFinish");
			// Stopping before stopAnim leaves the player stopped even if the animation reset finds
			// nothing running.
			AudioPlayer.stop();
			stopAnim();
		}

		@Override
		public void playError(MediaPlayer _mp, int _what, int _extra, String _errorString) {
			Log.debug("playError");
			AudioPlayer.stop();
			stopAnim();
		}
	};

	/**
	 * Public so it can be run again: the network voice listener calls it when
	 * AudioPlayer.mUserCallbackFunc is null, for example after destroy() has cleared it.
	 */
	public void initAudioPlayer(Context _context) {
		AudioPlayer.setContext(_context);
		AudioPlayer.setUserCallbackFunc(iPlayCallBack);
	}
	
	
	@Override
	public int getCount() {
		// A null or empty list both count as zero rows.
		if (mData != null && mData.size() > 0) return mData.size();
		return 0;
	}

	@Override
	public Comment getItem(int _position) {
		// Returns null for a null or empty list; for a non-empty list an out-of-range position
		// goes straight to List.get, which throws.
		if (mData != null && mData.size() > 0) return mData.get(_position);
		return null;
	}

	@Override
	public long getItemId(int _position) {
		// The position is used as the id, so ids shift whenever items are inserted or removed
		// before it.
		return _position;
	}

	@Override
	public View getView(final int _position, View _convertView, ViewGroup _parent) {
		View convertView;
		ItemView itemView;
		// A new row is inflated only when the list view has no recycled row to offer; every child
		// view is then looked up once and cached in an ItemView holder.
		if(_convertView ==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, null);
			itemView = new ItemView();
			
			itemView.sendTime_tv = (TextView)convertView.findViewById(R.id.mpb_cli_sendTime_tv);
			itemView.otherRoot_rl = (RelativeLayout)convertView.findViewById(R.id.mpb_cli_otherRoot_rl);
			itemView.otherContentsRoot_rl = (RelativeLayout)convertView.findViewById(R.id.mpb_cli_otherContentsRoot_rl);
			itemView.otherAvatar_iv = (ImageView)convertView.findViewById(R.id.mpb_cli_otherAvatar_iv);
			itemView.otherAvatarName_tv = (TextView)convertView.findViewById(R.id.mpb_cli_otherAvatarName_tv);
			itemView.otherTxt_tv = (TextView)convertView.findViewById(R.id.mpb_cli_otherTxt_tv);
			itemView.otherPictureBookRoot_ll = (LinearLayout)convertView.findViewById(R.id.mpb_cli_otherPictureBookRoot_ll);
			itemView.otherPictureBookIcon_iv = (ImageView)convertView.findViewById(R.id.mpb_cli_otherPictureBookIcon_iv);
			itemView.otherPictureBookSubject_tv = (TextView)convertView.findViewById(R.id.mpb_cli_otherPictureBookSubject_tv);
			itemView.otherPictureBookDesc_tv = (TextView)convertView.findViewById(R.id.mpb_cli_otherPictureBookDesc_tv);
			itemView.otherVoiceRoot_ll = (LinearLayout)convertView.findViewById(R.id.mpb_cli_otherVoiceRoot_ll);
			itemView.otherVoiceAnimBg_iv = (ImageView)convertView.findViewById(R.id.mpb_cli_otherVoiceAnimBg_iv);
			itemView.otherVoiceLength_tv = (TextView)convertView.findViewById(R.id.mpb_cli_otherVoiceLength_tv);
			itemView.otherVideoRoot_rl = (RelativeLayout)convertView.findViewById(R.id.mpb_cli_otherVideoRoot_rl);
			itemView.otherVideoThumb_iv = (ImageView)convertView.findViewById(R.id.mpb_cli_otherVideoThumb_iv);
			itemView.otherVideoPlayIcon_iv = (ImageView)convertView.findViewById(R.id.mpb_cli_otherVideoPlayIcon_iv);
			itemView.otherAttachFileName_tv = (TextView)convertView.findViewById(R.id.mpb_cli_otherAttachFileName_tv);
			itemView.otherPictureLoading_ll = (LinearLayout)convertView.findViewById(R.id.mpb_cli_otherPictureLoading_ll);
			itemView.otherPictureLoading_tv = (TextView)convertView.findViewById(R.id.mpb_cli_otherPictureLoading_tv);
			itemView.otherVideoLoading_pb = (ProgressBar)convertView.findViewById(R.id.mpb_cli_otherVideoLoading_pb);
			itemView.otherVoiceLoading_pb = (ProgressBar)convertView.findViewById(R.id.mpb_cli_otherVoiceLoading_pb);
			itemView.otherUpLoadFailed_iv = (ImageView)convertView.findViewById(R.id.mpb_cli_otherUpLoadFailed_iv);

			itemView.selfRoot_rl = (RelativeLayout)convertView.findViewById(R.id.mpb_cli_selfRoot_rl);
			itemView.selfContentsRoot_rl = (RelativeLayout)convertView.findViewById(R.id.mpb_cli_selfContentsRoot_rl);
			itemView.selfAvatar_iv = (ImageView)convertView.findViewById(R.id.mpb_cli_selfAvatar_iv);
			itemView.selfAvatarName_tv = (TextView)convertView.findViewById(R.id.mpb_cli_selfAvatarName_tv);
			itemView.selfTxt_tv = (TextView)convertView.findViewById(R.id.mpb_cli_selfTxt_tv);
			itemView.selfPictureBookRoot_ll = (LinearLayout)convertView.findViewById(R.id.mpb_cli_selfPictureBookRoot_ll);
			itemView.selfPictureBookIcon_iv = (ImageView)convertView.findViewById(R.id.mpb_cli_selfPictureBookIcon_iv);
			itemView.selfPictureBookSubject_tv = (TextView)convertView.findViewById(R.id.mpb_cli_selfPictureBookSubject_tv);
			itemView.selfPictureBookDesc_tv = (TextView)convertView.findViewById(R.id.mpb_cli_selfPictureBookDesc_tv);
			itemView.selfVoiceRoot_ll = (LinearLayout)convertView.findViewById(R.id.mpb_cli_selfVoiceRoot_ll);
			itemView.selfVoiceAnimBg_iv = (ImageView)convertView.findViewById(R.id.mpb_cli_selfVoiceAnimBg_iv);
			itemView.selfVoiceLength_tv = (TextView)convertView.findViewById(R.id.mpb_cli_selfVoiceLength_tv);
			itemView.selfVideoRoot_rl = (RelativeLayout)convertView.findViewById(R.id.mpb_cli_selfVideoRoot_rl);
			itemView.selfVideoThumb_iv = (ImageView)convertView.findViewById(R.id.mpb_cli_selfVideoThumb_iv);
			itemView.selfVideoPlayIcon_iv = (ImageView)convertView.findViewById(R.id.mpb_cli_selfVideoPlayIcon_iv);
			itemView.selfAttachFileName_tv = (TextView)convertView.findViewById(R.id.mpb_cli_selfAttachFileName_tv);
			
			itemView.selfPictureLoading_ll = (LinearLayout)convertView.findViewById(R.id.mpb_cli_selfPictureLoading_ll);
			itemView.selfPictureLoading_tv = (TextView)convertView.findViewById(R.id.mpb_cli_selfPictureLoading_tv);
			itemView.selfVideoLoading_pb = (ProgressBar)convertView.findViewById(R.id.mpb_cli_selfVideoLoading_pb);
			itemView.selfVoiceLoading_pb = (ProgressBar)convertView.findViewById(R.id.mpb_cli_selfVoiceLoading_pb);
			itemView.selfUpLoadFailed_iv = (ImageView)convertView.findViewById(R.id.mpb_cli_selfUpLoadFailed_iv);

			// The holder is stored on the row so the recycled branch below can recover it without
			// repeating the findViewById lookups.
			convertView.setTag(itemView);
		}else{
			// A recycled row still carries the visibility, text and listeners of the comment it
			// showed before, which is why everything below resets views before filling them.
			itemView = (ItemView)_convertView.getTag();
			convertView = _convertView;
		}
		
		// Resets the parts that are shared by both sides; the side-specific children are reset
		// later by setSelfViewGone or setOtherViewGone, once the side is known.
		itemView.sendTime_tv.setText(null);
		itemView.otherRoot_rl.setVisibility(View.GONE);
		itemView.selfRoot_rl.setVisibility(View.GONE);
		itemView.otherAttachFileName_tv.setVisibility(View.GONE);
		itemView.selfAttachFileName_tv.setVisibility(View.GONE);
		
		// getItem can return null, in which case the row is returned with both sides hidden and no
		// time text.
		final Comment mComment = getItem(_position);
		if (mComment != null) {
			
			// A long press on either avatar hands the comment to ateUser, which appends "@" plus
			// the commenter name to the page's input box. Returning false leaves the long press
			// unconsumed.
			itemView.selfAvatar_iv.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					ateUser(mComment);
					return false;
				}
			});
			itemView.otherAvatar_iv.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					ateUser(mComment);
					return false;
				}
			});

			// A long press on the whole row, on either side, asks CommentPage to revoke this
			// comment; the same listener is attached again below to the specific content view that
			// ends up shown.
			itemView.selfRoot_rl.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					revokeComment(mComment);
					return false;
				}
			});
			itemView.otherRoot_rl.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					revokeComment(mComment);
					return false;
				}
			});
			
			//sendTime_tv
			if (mComment.ctime > 0) {
				// ctime is passed to DateFormat.format as a Number, so it is read as milliseconds
				// since the epoch and printed in the device's default time zone. For example, 0 or
				// any negative value skips this branch and shows "刚刚" instead.
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");  
				itemView.sendTime_tv.setText(formatter.format(mComment.ctime) + "");
			}
			else {
				itemView.sendTime_tv.setText("刚刚");
			}
			
			//语音播放动画
			AnimationDrawable other = (AnimationDrawable) itemView.otherVoiceAnimBg_iv.getBackground();
			// The speaker icon's background AnimationDrawable is stored as the view's tag, so the
			// voice click listeners can fetch it from the ImageView and compare it with self_anim
			// or other_anim.
			itemView.otherVoiceAnimBg_iv.setTag(other);
			AnimationDrawable self = (AnimationDrawable) itemView.selfVoiceAnimBg_iv.getBackground();
			itemView.selfVoiceAnimBg_iv.setTag(self);
			
			// Only isTeacher == 1 selects the self layout; any other value, including 0, falls
			// through to the other layout.
			if (mComment.isTeacher == 1) {
				//老师评论
				itemView.otherRoot_rl.setVisibility(View.GONE);
				itemView.selfRoot_rl.setVisibility(View.VISIBLE);
				
				// Hides and clears every self-side child, so only what the following branches
				// switch on is visible for this comment.
				setSelfViewGone(itemView);

				// uploadStatus 1: 上传中
				if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					// While uploading, the loader matches the first pending attachment: a spinner
					// for voice, a percentage text for image, and a progress bar for vedio. Any
					// other type shows no loader.
					if ( mComment.uploadAquaAttachmentObjects !=null && mComment.uploadAquaAttachmentObjects.size()>0 ) {
						aquaAttachmentObject attachObj = mComment.uploadAquaAttachmentObjects.get(0);
						if (attachObj != null) {
							if (attachObj.attachmentType.compareTo("voice") == 0) {//音频
								itemView.selfVoiceLoading_pb.setVisibility(View.VISIBLE);
							}
							else if (attachObj.attachmentType.compareTo("image") == 0) {//图片
								itemView.selfPictureLoading_ll.setVisibility(View.VISIBLE);
								itemView.selfPictureLoading_tv.setVisibility(View.VISIBLE);
								Log.info("uploadProgress = " + mComment.uploadProgress);
								// uploadProgress is shown as a whole-number percent; for example,
								// 45 becomes "45%".
								itemView.selfPictureLoading_tv.setText(String.valueOf(mComment.uploadProgress) + "%");
							}
							else if(attachObj.attachmentType.compareTo("vedio") == 0) {//视频
								itemView.selfVideoLoading_pb.setVisibility(View.VISIBLE);
								Log.info("uploadProgress = " + mComment.uploadProgress);
								// The progress bar receives the same uploadProgress value as the
								// image text, read against the bar's max.
								itemView.selfVideoLoading_pb.setProgress(mComment.uploadProgress);
							}
						}
					}
					//纯文字
					else {
						// A comment without pending attachments is text, and the voice spinner is
						// reused as its sending indicator.
						itemView.selfVoiceLoading_pb.setVisibility(View.VISIBLE);
					}
				} 
				
				// uploadStatus 3: 上传失败
				else if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
					// A failed upload shows the retry icon; its listener is set on every bind, so
					// a recycled row never keeps a previous comment's retry target.
					itemView.selfUpLoadFailed_iv.setVisibility(View.VISIBLE);
					itemView.selfUpLoadFailed_iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//重新上传
							String activityManagerKey = InitLibPictureBook.activityName;
							// The retry runs only when the activity's page manager exists and its
							// current page is CommentPage, found under the container key
							// "R.id.mainFrameLayout3"; in any other case the tap does nothing.
							SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(activityManagerKey);
							if (singleActivityPageManager != null) {
								SingleActivityPage singleActivityPage = singleActivityPageManager.getCurrentPageLink();
								if (singleActivityPage != null
										&& singleActivityPage.getPageName() != null
										&& singleActivityPage.getPageName().compareTo(CommentPage.class.getName()) == 0) {
									CommentPage fragment = (CommentPage) singleActivityPage.getFragment(CommentPage.class.getName(), 
											"R.id.mainFrameLayout3");
									if (fragment != null) {
										// create is passed uploadHandler, and the fragment's
										// isRefreshListView flag is set. uploadHandler is the path
										// by which the page is asked to reload its uploading
										// comments.
										mComment.create(null, null, null, null, uploadHandler);
										fragment.isRefreshListView = true;
									}
								}
							}
						}
					});
				}
				
				// A null commenter name leaves the name view untouched.
				if (mComment.commenterName != null) {
					itemView.selfAvatarName_tv.setText(mComment.commenterName);
				}
				
				// Loads the commenter's avatar through ImageCache, with the default avatar
				// drawable as the placeholder.
				ImageCache.displayImage(mComment.getCommenterAvatarURL(), itemView.selfAvatar_iv, R.drawable.comment_item_avatar_icon_default);
				// content
				if (mComment.content != null && mComment.content.length() > 0) {
					// Marker positions are searched in a lowercased copy, so "#WK" matches as well
					// as "#wk". Each marker branch also needs the content to end with "#", and
					// branches are tried in the order #wk, #hbzy, #hb, link, plain text.
					int linkWeiKeCourseIndex = mComment.content.toLowerCase().indexOf("#wk");
					int hbzyIndex = mComment.content.toLowerCase().indexOf("#hbzy");
					int hbIndex = mComment.content.toLowerCase().indexOf("#hb");
					String lastChar = mComment.content.substring(mComment.content.length() - 1);
					// The course id lies between "#wk" and the last "#"; for example, "#wk123#"
					// has linkWeiKeCourseIndex 0 and lastIndexOf("#") 6, giving substring(3, 6) =
					// "123", while "#wk#" gives an empty id.
					if (linkWeiKeCourseIndex >= 0 && lastChar.compareTo("#") == 0) {
						//微课
						String courseHourID = mComment.content.substring(linkWeiKeCourseIndex + "#wk".length(), mComment.content.lastIndexOf("#"));
						if (linkWeiKeCourseDetailDrawable != null) {
							// The text is cleared only when the drawable exists, so the row shows
							// the course icon instead of the raw marker text.
							itemView.selfTxt_tv.setText(null);
							// Uses the drawable's minimum size as its bounds; without this,
							// setCompoundDrawables would draw it with whatever bounds it already
							// had, or with none at all.
							linkWeiKeCourseDetailDrawable.setBounds(0, 0, linkWeiKeCourseDetailDrawable.getMinimumWidth(), linkWeiKeCourseDetailDrawable.getMinimumHeight());
							itemView.selfTxt_tv.setCompoundDrawables(linkWeiKeCourseDetailDrawable, null, null, null);
						}
						// The id is captured in the listener, so each row opens the course hour
						// parsed from its own content.
						itemView.selfTxt_tv.setOnClickListener(linkCourseHourDetailOnClickListener(courseHourID));
						itemView.selfTxt_tv.setOnLongClickListener(new View.OnLongClickListener(){
							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
						
						itemView.selfTxt_tv.setVisibility(View.VISIBLE);
					}
					
					else if (hbzyIndex >= 0 && lastChar.compareTo("#") == 0) {
						//课后作业
						String workObjectJsonStr = mComment.content.substring(hbzyIndex + "#hbzy".length(), mComment.content.lastIndexOf("#"));
						//解析JSON字串
						String workId = null;
						String workUserOID = null;
						String workSubject = null;
						String workDesc = null;
						// "#hbzy" is tested before "#hb" because it contains "#hb". For example,
						// content #hbzy{"Id":"7","Subject":"Cat"}# gives hbzyIndex 0 and the JSON
						// text between index 5 and the final "#".
						if (workObjectJsonStr != null && workObjectJsonStr.length() > 0) {
							try {
								JSONObject workChatObject = new JSONObject(workObjectJsonStr);
								// Each field is read only when present and not JSON null, and
								// missing fields stay null. On a JSONException the error is logged
								// and the card is still shown with whatever fields were read
								// before it.
								if (workChatObject.has("Id") && !workChatObject.isNull("Id")) {
									workId = workChatObject.getString("Id");
								}
								if (workChatObject.has("UserOID") && !workChatObject.isNull("UserOID")) {
									workUserOID = workChatObject.getString("UserOID");
								}
								if (workChatObject.has("Subject") && !workChatObject.isNull("Subject")) {
									workSubject = workChatObject.getString("Subject");
								}
								if (workChatObject.has("Desc") && !workChatObject.isNull("Desc")) {
									workDesc = workChatObject.getString("Desc");
								}
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e,Log);
							}
						}
						//展示
						itemView.selfPictureBookIcon_iv.setImageResource(R.drawable.discussion_area_self_picture_book_icon);
						
						// With a description the subject is limited to one line, and without one
						// it may use two lines, so the card keeps roughly the same height.
						if (workDesc != null && workDesc.length() > 0) {
							itemView.selfPictureBookDesc_tv.setText(workDesc);
							itemView.selfPictureBookSubject_tv.setMaxLines(1);
						}
						else {
							itemView.selfPictureBookDesc_tv.setText(null);
							itemView.selfPictureBookSubject_tv.setMaxLines(2);
						}
						
						if (workSubject != null && workSubject.length() > 0) {
							itemView.selfPictureBookSubject_tv.setText(workSubject);
						}
						else {
							itemView.selfPictureBookSubject_tv.setText(null);
						}
						
						// The card counts as owned only when its UserOID is non-empty and equal to
						// the current user's objectID; a missing UserOID leaves isOwner false.
						boolean isOwner = false;
						if (workUserOID != null && workUserOID.length() > 0) {
							if (workUserOID.compareTo(iecsAppUser.objectID) == 0) {
								isOwner = true;
							}
						}
						
						// Binds the parsed id, user OID, comment and ownership into the card's tap
						// listener.
						itemView.selfPictureBookRoot_ll.setOnClickListener(linkPictureBookOnClickListener(workId, workUserOID, mComment, isOwner));
						itemView.selfPictureBookRoot_ll.setOnLongClickListener(new View.OnLongClickListener(){
							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
						
						// The card becomes visible only after its texts and listeners are set.
						itemView.selfPictureBookRoot_ll.setVisibility(View.VISIBLE);
					}
					
					else if (hbIndex >= 0 && lastChar.compareTo("#") == 0) {
						//课堂绘本
						String ibJsonStr = mComment.content.substring(hbIndex + "#hb".length(), mComment.content.lastIndexOf("#"));
						//解析JSON字串
						String ibID = null;
						String ibUserOID = null;
						String ibSubject = null;
						String ibDesc = null;
						// Parses the text between "#hb" and the last "#"; for example,
						// #hb{"Id":"9"}# gives hbIndex 0 and the JSON text {"Id":"9"}. Any
						// "UserOID" key in it is not read.
						if (ibJsonStr != null && ibJsonStr.length() > 0) {
							try {
								JSONObject workChatObject = new JSONObject(ibJsonStr);
								if (workChatObject.has("Id") && !workChatObject.isNull("Id")) {
									ibID = workChatObject.getString("Id");
								}
								// The current user's objectID stands in as the card's user OID,
								// and since this assignment sits inside the try block it is
								// skipped if the JSON fails to parse.
								ibUserOID = iecsAppUser.objectID;
								if (workChatObject.has("Subject") && !workChatObject.isNull("Subject")) {
									ibSubject = workChatObject.getString("Subject");
								}
								if (workChatObject.has("Desc") && !workChatObject.isNull("Desc")) {
									ibDesc = workChatObject.getString("Desc");
								}
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e,Log);
							}
						}
						//展示
						itemView.selfPictureBookIcon_iv.setImageResource(R.drawable.discussion_area_other_picture_book_icon);
						
						if (ibDesc != null && ibDesc.length() > 0) {
							itemView.selfPictureBookDesc_tv.setText(ibDesc);
							itemView.selfPictureBookSubject_tv.setMaxLines(1);
						}
						else {
							itemView.selfPictureBookDesc_tv.setText(null);
							itemView.selfPictureBookSubject_tv.setMaxLines(2);
						}
						
						if (ibSubject != null && ibSubject.length() > 0) {
							itemView.selfPictureBookSubject_tv.setText(ibSubject);
						}
						else {
							itemView.selfPictureBookSubject_tv.setText(null);
						}
						
						// Unlike #hbzy, a #hb card always passes true as isOwner.
						itemView.selfPictureBookRoot_ll.setOnClickListener(linkPictureBookOnClickListener(ibID, ibUserOID, mComment, true));
						itemView.selfPictureBookRoot_ll.setOnLongClickListener(new View.OnLongClickListener(){
							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
						
						itemView.selfPictureBookRoot_ll.setVisibility(View.VISIBLE);
					}
					
					else if (mComment.content.toLowerCase().contains("http://") || mComment.content.toLowerCase().contains("https://")) {
						//小网页
							itemView.selfTxt_tv.setCompoundDrawables(null, null, null, null);
							// Any earlier compound drawable is removed before the link text is
							// set, since the same TextView may have carried the course icon in a
							// previous bind.
							Spannable span = new SpannableString(mComment.content);
								
							int start_index = 0;
							if (mComment.content.toLowerCase().contains("http://")) {
								start_index = mComment.content.toLowerCase().indexOf("http://");
							} else if (mComment.content.toLowerCase().contains("https://")) {
								start_index = mComment.content.toLowerCase().indexOf("https://");
							}
							// Both spans end at the full content length, so any text after the
							// link is highlighted too. The inclusive flags only affect text
							// inserted at the span edges later.
							span.setSpan(new ForegroundColorSpan(Color.parseColor("#20adf3")), start_index, mComment.content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							span.setSpan(new UnderlineSpan(), start_index, mComment.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							itemView.selfTxt_tv.setText(span);
							itemView.selfTxt_tv.setVisibility(View.VISIBLE);
							// The tap hands the whole content string, not just the URL part, to
							// WebDialog.
							itemView.selfTxt_tv.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									WebDialog wd = new WebDialog(mContext);
									wd.show(mComment.content);
								}
							});

							itemView.selfTxt_tv.setOnLongClickListener(new View.OnLongClickListener(){
								@Override
								public boolean onLongClick(View v) {
									revokeComment(mComment);
									return false;
								}
							});
					
					} 
					else {
						// The plain-text branch undoes everything the other branches may have left
						// on this recycled view: text colour, compound drawable, click listeners
						// and clickability.
						itemView.selfTxt_tv.setTextColor(Color.BLACK);
						itemView.selfTxt_tv.setText(mComment.content);
						itemView.selfTxt_tv.setCompoundDrawables(null, null, null, null);
						itemView.selfTxt_tv.setOnClickListener(null);
						itemView.selfTxt_tv.setClickable(false);
						itemView.selfContentsRoot_rl.setOnClickListener(null);
						itemView.selfContentsRoot_rl.setClickable(false);
						itemView.selfTxt_tv.setVisibility(View.VISIBLE);
					}
				} 
				else if (mComment.attachmentObjects != null && mComment.attachmentObjects.size() > 0 && mComment.attachmentObjects.get(0) != null) {
					// Attachments are shown only when there is no content text, and only the first
					// entry is shown; a non-null attachmentType is also required.
					aquaAttachmentObject attach = mComment.attachmentObjects.get(0);
					if (attach.attachmentType != null) {
						if (attach.attachmentType.compareTo("voice") == 0) {//音频
							itemView.selfVoiceRoot_ll.setVisibility(View.VISIBLE);
							itemView.selfVoiceLength_tv.setVisibility(View.VISIBLE);
							// The play length is shown with a trailing double quote; for example,
							// 12 becomes 12", and 0 or less shows no length.
							if (attach.attachmentPlayLength > 0) {
								itemView.selfVoiceLength_tv.setText(attach.attachmentPlayLength + "\"");
							} else {
								itemView.selfVoiceLength_tv.setText(null);
							}
							// While a comment is uploading or has failed, its voice is played from
							// the local upload file; otherwise it is streamed from the attachment
							// URL.
							if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
								|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								// Passing the speaker icon lets the listener read the
								// AnimationDrawable that getView stored in the icon's tag.
								itemView.selfContentsRoot_rl.setOnClickListener(getVoiceContentLocalOnClickListener(itemView.selfVoiceAnimBg_iv, attach));
							} else {
								itemView.selfContentsRoot_rl.setOnClickListener(getVoiceContentOnClickListener(itemView.selfVoiceAnimBg_iv, attach));
							}

							// The long-press revoke is attached to the contents container, the
							// same view that takes the play click.
							itemView.selfContentsRoot_rl.setOnLongClickListener(new View.OnLongClickListener(){
								@Override
								public boolean onLongClick(View v) {
									revokeComment(mComment);
									return false;
								}
							});
						}
						
						else if (attach.attachmentType.compareTo("vedio") == 0) {//视频
							itemView.selfVideoRoot_rl.setVisibility(View.VISIBLE);
							itemView.selfVideoPlayIcon_iv.setVisibility(View.VISIBLE);
							// Clears any matrix and forces FIT_XY on a recycled thumbnail, so the
							// image fills the view whatever was shown before.
							itemView.selfVideoThumb_iv.setImageMatrix(null);
							itemView.selfVideoThumb_iv.setScaleType(ImageView.ScaleType.FIT_XY);
							if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
								|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								// A pending video has no server thumbnail yet, so the local file
								// path is given to ImageCache; if the file is missing, the
								// thumbnail is left unchanged.
								if(attach._uploadAttachmentFile != null && attach._uploadAttachmentFile.file != null){
									ImageCache.displayImage(attach._uploadAttachmentFile.file.getAbsolutePath(), itemView.selfVideoThumb_iv);
								}
								itemView.selfVideoThumb_iv.setOnClickListener(getImageContentLocalOnClickListener(attach));
							} else {
								// Uploaded videos load their thumbnail URL, with the picture
								// default drawable as placeholder, and a tap opens the full-screen
								// player.
								ImageCache.displayImage(attach.getThumbnailURL(), itemView.selfVideoThumb_iv, R.drawable.comment_item_picture_default);
								itemView.selfVideoThumb_iv.setOnClickListener(getVideoContentOnClickListener(attach));
							}

							itemView.selfVideoThumb_iv.setOnLongClickListener(new View.OnLongClickListener(){
								@Override
								public boolean onLongClick(View v) {
									revokeComment(mComment);
									return false;
								}
							});
						}
						else if (attach.attachmentType.compareTo("image") == 0) {//图片
							itemView.selfVideoRoot_rl.setVisibility(View.VISIBLE);
							itemView.selfVideoPlayIcon_iv.setVisibility(View.GONE);
							itemView.selfVideoThumb_iv.setImageMatrix(null);
							itemView.selfVideoThumb_iv.setScaleType(ImageView.ScaleType.FIT_XY);
							if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
								|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								if(attach._uploadAttachmentFile != null && attach._uploadAttachmentFile.file != null){
									ImageCache.displayImage(attach._uploadAttachmentFile.file.getAbsolutePath(), itemView.selfVideoThumb_iv);
								}
								itemView.selfVideoThumb_iv.setOnClickListener(getImageContentLocalOnClickListener(attach));
							} else {
								// For images, both the thumbnail and the full URL are passed to
								// ImageCache, with the picture default as placeholder.
								ImageCache.displayImage(attach.getThumbnailURL(), attach.getURL(), itemView.selfVideoThumb_iv, R.drawable.comment_item_picture_default);
								itemView.selfVideoThumb_iv.setOnClickListener(getImageContentOnClickListener(attach));
							}
							
							itemView.selfVideoThumb_iv.setOnLongClickListener(new View.OnLongClickListener(){
								@Override
								public boolean onLongClick(View v) {
									revokeComment(mComment);
									return false;
								}
							});
						}	
						else {//附件
							// Any other attachment type reuses the video frame with a generic file
							// icon, hides the play icon and shows the attachment name.
							itemView.selfVideoRoot_rl.setVisibility(View.VISIBLE);
							itemView.selfVideoPlayIcon_iv.setVisibility(View.GONE);
							itemView.selfAttachFileName_tv.setVisibility(View.VISIBLE);
							// attachmentName is URL-decoded before display, so an encoded name
							// such as "a%20b.pdf" reads "a b.pdf".
							itemView.selfAttachFileName_tv.setText(UrlDeal.decodeURIComponent(attach.attachmentName));
							itemView.selfVideoThumb_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.comment_item_file_default));
							// A tap hands the attachment URL to OpenAttachmentDownload.
							itemView.selfVideoThumb_iv.setOnClickListener(openAttachmentDownloadOnClickListener(attach));

							itemView.selfVideoThumb_iv.setOnLongClickListener(new View.OnLongClickListener(){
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
			else {
				//学生评论
				itemView.selfRoot_rl.setVisibility(View.GONE);
				itemView.otherRoot_rl.setVisibility(View.VISIBLE);
				
				// The other-side branch repeats the self-side logic with the other-side views, and
				// only the differences get comments below.
				setOtherViewGone(itemView);
				// uploadStatus 1: 上传中
				if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					if ( mComment.uploadAquaAttachmentObjects !=null && mComment.uploadAquaAttachmentObjects.size()>0 ) {
						aquaAttachmentObject attachObj = mComment.uploadAquaAttachmentObjects.get(0);
						if (attachObj != null) {
							if (attachObj.attachmentType.compareTo("voice") == 0) {//音频
								itemView.otherVoiceLoading_pb.setVisibility(View.VISIBLE);
							}
							else if (attachObj.attachmentType.compareTo("image") == 0) {//图片
								itemView.otherPictureLoading_ll.setVisibility(View.VISIBLE);
								itemView.otherPictureLoading_tv.setVisibility(View.VISIBLE);
								Log.info("uploadProgress = " + mComment.uploadProgress);
								itemView.otherPictureLoading_tv.setText(String.valueOf(mComment.uploadProgress) + "%");
							}
							else if(attachObj.attachmentType.compareTo("vedio") == 0) {//视频
								itemView.otherVideoLoading_pb.setVisibility(View.VISIBLE);
								Log.info("uploadProgress = " + mComment.uploadProgress);
								itemView.otherVideoLoading_pb.setProgress(mComment.uploadProgress);
							}
						}
					}
					//纯文字
					else {
						itemView.otherVoiceLoading_pb.setVisibility(View.VISIBLE);
					}
				}
				
				// uploadStatus 3: 上传失败
				else if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
					itemView.otherUpLoadFailed_iv.setVisibility(View.VISIBLE);
					itemView.otherUpLoadFailed_iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//重新上传
							String activityManagerKey = InitLibPictureBook.activityName;
							SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(activityManagerKey);
							if (singleActivityPageManager != null) {
								SingleActivityPage singleActivityPage = singleActivityPageManager.getCurrentPageLink();
								if (singleActivityPage != null
										&& singleActivityPage.getPageName() != null
										&& singleActivityPage.getPageName().compareTo(CommentPage.class.getName()) == 0) {
									CommentPage fragment = (CommentPage) singleActivityPage.getFragment(CommentPage.class.getName(), 
											"R.id.mainFrameLayout3");
									if (fragment != null) {
										// As on the self side, the retry restarts the upload with
										// uploadHandler and marks the fragment for a list refresh.
										mComment.create(null, null, null, null, uploadHandler);
										fragment.isRefreshListView = true;
									}
								}
							}
						}
					});
				}
				
				if (mComment.commenterName != null) {
					itemView.otherAvatarName_tv.setText(mComment.commenterName);
				}
				
				ImageCache.displayImage(mComment.getCommenterAvatarURL(), itemView.otherAvatar_iv, R.drawable.comment_item_avatar_icon_default);
				// content
				if (mComment.content != null && mComment.content.length() > 0) {
					// Same marker search and precedence as the self side: #wk, then #hbzy, then
					// #hb, each requiring a final "#", then links, then plain text.
					int linkWeiKeCourseIndex = mComment.content.toLowerCase().indexOf("#wk");
					int hbzyIndex = mComment.content.toLowerCase().indexOf("#hbzy");
					int hbIndex = mComment.content.toLowerCase().indexOf("#hb");
					String lastChar = mComment.content.substring(mComment.content.length() - 1);
					if (linkWeiKeCourseIndex >= 0 && lastChar.compareTo("#") == 0) {
						//微课
						String courseHourID = mComment.content.substring(linkWeiKeCourseIndex + "#wk".length(), mComment.content.lastIndexOf("#"));
						if (linkWeiKeCourseDetailDrawable != null) {
							itemView.otherTxt_tv.setText(null);
							linkWeiKeCourseDetailDrawable.setBounds(0, 0, linkWeiKeCourseDetailDrawable.getMinimumWidth(), linkWeiKeCourseDetailDrawable.getMinimumHeight());
							itemView.otherTxt_tv.setCompoundDrawables(linkWeiKeCourseDetailDrawable, null, null, null);
						}
						itemView.otherTxt_tv.setOnClickListener(linkCourseHourDetailOnClickListener(courseHourID));
						
						itemView.otherTxt_tv.setOnLongClickListener(new View.OnLongClickListener(){
							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
						
						itemView.otherTxt_tv.setVisibility(View.VISIBLE);
					}
					
					else if (hbzyIndex >= 0 && lastChar.compareTo("#") == 0) {
						//课后作业
						String workObjectJsonStr = mComment.content.substring(hbzyIndex + "#hbzy".length(), mComment.content.lastIndexOf("#"));
						//解析JSON字串
						String workId = null;
						String workUserOID = null;
						String workSubject = null;
						String workDesc = null;
						if (workObjectJsonStr != null && workObjectJsonStr.length() > 0) {
							// Missing or null JSON fields stay null, and a parse error is only
							// logged.
							try {
								JSONObject workChatObject = new JSONObject(workObjectJsonStr);
								if (workChatObject.has("Id") && !workChatObject.isNull("Id")) {
									workId = workChatObject.getString("Id");
								}
								if (workChatObject.has("UserOID") && !workChatObject.isNull("UserOID")) {
									workUserOID = workChatObject.getString("UserOID");
								}
								if (workChatObject.has("Subject") && !workChatObject.isNull("Subject")) {
									workSubject = workChatObject.getString("Subject");
								}
								if (workChatObject.has("Desc") && !workChatObject.isNull("Desc")) {
									workDesc = workChatObject.getString("Desc");
								}
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e,Log);
							}
						}
						//展示
						itemView.otherPictureBookIcon_iv.setImageResource(R.drawable.discussion_area_self_picture_book_icon);
						
						if (workDesc != null && workDesc.length() > 0) {
							itemView.otherPictureBookDesc_tv.setText(workDesc);
							itemView.otherPictureBookSubject_tv.setMaxLines(1);
						}
						else {
							itemView.otherPictureBookDesc_tv.setText(null);
							itemView.otherPictureBookSubject_tv.setMaxLines(2);
						}
						
						if (workSubject != null && workSubject.length() > 0) {
							itemView.otherPictureBookSubject_tv.setText(workSubject);
						}
						else {
							itemView.otherPictureBookSubject_tv.setText(null);
						}
						
						boolean isOwner = false;
						if (workUserOID != null && workUserOID.length() > 0) {
							// The ownership test is the same as on the self side: a non-empty
							// UserOID equal to the current user's objectID.
							if (workUserOID.compareTo(iecsAppUser.objectID) == 0) {
								isOwner = true;
							}
						}
						
						itemView.otherPictureBookRoot_ll.setOnClickListener(linkPictureBookOnClickListener(workId, workUserOID, mComment, isOwner));
						itemView.otherPictureBookRoot_ll.setOnLongClickListener(new View.OnLongClickListener(){
							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
						
						itemView.otherPictureBookRoot_ll.setVisibility(View.VISIBLE);
					}
					
					else if (hbIndex >= 0 && lastChar.compareTo("#") == 0) {
						//课堂绘本
						String ibJsonStr = mComment.content.substring(hbIndex + "#hb".length(), mComment.content.lastIndexOf("#"));
						//解析JSON字串
						String ibID = null;
						String ibUserOID = null;
						String ibSubject = null;
						String ibDesc = null;
						if (ibJsonStr != null && ibJsonStr.length() > 0) {
							try {
								JSONObject workChatObject = new JSONObject(ibJsonStr);
								if (workChatObject.has("Id") && !workChatObject.isNull("Id")) {
									ibID = workChatObject.getString("Id");
								}
								// As on the self side, the #hb card's user OID is the current
								// user's objectID.
								ibUserOID = iecsAppUser.objectID;
								if (workChatObject.has("Subject") && !workChatObject.isNull("Subject")) {
									ibSubject = workChatObject.getString("Subject");
								}
								if (workChatObject.has("Desc") && !workChatObject.isNull("Desc")) {
									ibDesc = workChatObject.getString("Desc");
								}
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e,Log);
							}
						}
						//展示
						itemView.otherPictureBookIcon_iv.setImageResource(R.drawable.discussion_area_other_picture_book_icon);
						
						if (ibDesc != null && ibDesc.length() > 0) {
							itemView.otherPictureBookDesc_tv.setText(ibDesc);
							itemView.otherPictureBookSubject_tv.setMaxLines(1);
						}
						else {
							itemView.otherPictureBookDesc_tv.setText(null);
							itemView.otherPictureBookSubject_tv.setMaxLines(2);
						}
						
						if (ibSubject != null && ibSubject.length() > 0) {
							itemView.otherPictureBookSubject_tv.setText(ibSubject);
						}
						else {
							itemView.otherPictureBookSubject_tv.setText(null);
						}
						
						itemView.otherPictureBookRoot_ll.setOnClickListener(linkPictureBookOnClickListener(ibID, ibUserOID, mComment, true));
						itemView.otherPictureBookRoot_ll.setOnLongClickListener(new View.OnLongClickListener(){
							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
						
						itemView.otherPictureBookRoot_ll.setVisibility(View.VISIBLE);
					}

					else if (mComment.content.toLowerCase().contains("http://") || mComment.content.toLowerCase().contains("https://")) {
						//小网页
							itemView.otherTxt_tv.setCompoundDrawables(null, null, null, null);
							Spannable span = new SpannableString(mComment.content);
								
							int start_index = 0;
							if (mComment.content.toLowerCase().contains("http://")) {
								start_index = mComment.content.toLowerCase().indexOf("http://");
							} else if (mComment.content.toLowerCase().contains("https://")) {
								start_index = mComment.content.toLowerCase().indexOf("https://");
							}
							span.setSpan(new ForegroundColorSpan(Color.parseColor("#20adf3")), start_index, mComment.content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							span.setSpan(new UnderlineSpan(), start_index, mComment.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							itemView.otherTxt_tv.setText(span);
							itemView.otherTxt_tv.setVisibility(View.VISIBLE);
							itemView.otherTxt_tv.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									WebDialog wd = new WebDialog(mContext);
									wd.show(mComment.content);
								}
							});
							itemView.otherTxt_tv.setOnLongClickListener(new View.OnLongClickListener(){
								@Override
								public boolean onLongClick(View v) {
									revokeComment(mComment);
									return false;
								}
							});
					} 
					else {
						itemView.otherTxt_tv.setTextColor(Color.BLACK);
						itemView.otherTxt_tv.setText(mComment.content);
						itemView.otherTxt_tv.setCompoundDrawables(null, null, null, null);
						itemView.otherTxt_tv.setOnClickListener(null);
						itemView.otherTxt_tv.setClickable(false);
						itemView.otherContentsRoot_rl.setOnClickListener(null);
						itemView.otherContentsRoot_rl.setClickable(false);
						itemView.otherTxt_tv.setVisibility(View.VISIBLE);
					}
				}
				else if (mComment.attachmentObjects != null && mComment.attachmentObjects.size() > 0 && mComment.attachmentObjects.get(0) != null) {
					// As on the self side, only the first attachment is shown, and only when the
					// content text is empty.
					aquaAttachmentObject attach = mComment.attachmentObjects.get(0);
					if (attach.attachmentType != null) {
						// equals is used here instead of compareTo; for a non-null type the two
						// give the same result.
						if (attach.attachmentType.equals("voice")) {// 音频
							itemView.otherVoiceRoot_ll.setVisibility(View.VISIBLE);
							itemView.otherVoiceLength_tv.setVisibility(View.VISIBLE);
							if (attach.attachmentPlayLength > 0) {
								itemView.otherVoiceLength_tv.setText(attach.attachmentPlayLength + "\"");
							} else {
								itemView.otherVoiceLength_tv.setText(null);
							}
							if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
								|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								itemView.otherContentsRoot_rl.setOnClickListener(getVoiceContentLocalOnClickListener(itemView.otherVoiceAnimBg_iv, attach));
							} else {
								itemView.otherContentsRoot_rl.setOnClickListener(getVoiceContentOnClickListener(itemView.otherVoiceAnimBg_iv, attach));
							}
							itemView.otherContentsRoot_rl.setOnLongClickListener(new View.OnLongClickListener(){
								@Override
								public boolean onLongClick(View v) {
									revokeComment(mComment);
									return false;
								}
							});
						}
						
						else if (attach.attachmentType.equals("vedio")) {// 视频
							itemView.otherVideoRoot_rl.setVisibility(View.VISIBLE);
							itemView.otherVideoPlayIcon_iv.setVisibility(View.VISIBLE);
							itemView.otherVideoPlayIcon_iv.setImageMatrix(null);
							itemView.otherVideoPlayIcon_iv.setScaleType(ImageView.ScaleType.FIT_XY);
							if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
								|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								if(attach._uploadAttachmentFile != null && attach._uploadAttachmentFile.file != null){
									ImageCache.displayImage(attach._uploadAttachmentFile.file.getAbsolutePath(), itemView.otherVideoThumb_iv);
								}
								itemView.otherVideoThumb_iv.setOnClickListener(getImageContentLocalOnClickListener(attach));
							} else {
								// Uploaded videos on this side use the video default drawable as
								// placeholder, where the self side uses the picture default.
								ImageCache.displayImage(attach.getThumbnailURL(), itemView.otherVideoThumb_iv, R.drawable.comment_item_video_default);
								itemView.otherVideoThumb_iv.setOnClickListener(getVideoContentOnClickListener(attach));
							}
							
							itemView.otherVideoThumb_iv.setOnLongClickListener(new View.OnLongClickListener(){
								@Override
								public boolean onLongClick(View v) {
									revokeComment(mComment);
									return false;
								}
							});
						}
						else if (attach.attachmentType.equals("image")) {// 图片
							itemView.otherVideoRoot_rl.setVisibility(View.VISIBLE);
							itemView.otherVideoPlayIcon_iv.setVisibility(View.GONE);
							itemView.otherVideoPlayIcon_iv.setImageMatrix(null);
							itemView.otherVideoPlayIcon_iv.setScaleType(ImageView.ScaleType.FIT_XY);
							if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
								|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								if(attach._uploadAttachmentFile != null && attach._uploadAttachmentFile.file != null){
									ImageCache.displayImage(attach._uploadAttachmentFile.file.getAbsolutePath(), itemView.otherVideoThumb_iv);
								}
								itemView.otherVideoThumb_iv.setOnClickListener(getImageContentLocalOnClickListener(attach));
							} else {
								ImageCache.displayImage(attach.getThumbnailURL(), attach.getURL(), itemView.otherVideoThumb_iv, R.drawable.comment_item_picture_default);
								itemView.otherVideoThumb_iv.setOnClickListener(getImageContentOnClickListener(attach));
							}
							
							itemView.otherVideoThumb_iv.setOnLongClickListener(new View.OnLongClickListener(){
								@Override
								public boolean onLongClick(View v) {
									revokeComment(mComment);
									return false;
								}
							});

						}	
						else {//附件
							itemView.otherVideoRoot_rl.setVisibility(View.VISIBLE);
							itemView.otherVideoPlayIcon_iv.setVisibility(View.GONE);
							itemView.otherAttachFileName_tv.setVisibility(View.VISIBLE);
							// The file name is URL-decoded, as on the self side.
							itemView.otherAttachFileName_tv.setText(UrlDeal.decodeURIComponent(attach.attachmentName));
							itemView.otherVideoThumb_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.comment_item_file_default));
							itemView.otherVideoThumb_iv.setOnClickListener(openAttachmentDownloadOnClickListener(attach));
							itemView.otherVideoThumb_iv.setOnLongClickListener(new View.OnLongClickListener(){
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
		}
		// Returns either the freshly inflated row or the recycled one, now bound to this position.
		return convertView;
	}
	

	/**
	 * Forwards the revoke request to CommentPage.revokeComment. Nothing happens unless the
	 * activity's current page is CommentPage and its fragment is found under
	 * "R.id.mainFrameLayout3".
	 */
	private void revokeComment(final Comment _comment) {
		Log.info("revokeComment _comment=" + _comment);
		String activityManagerKey = InitLibPictureBook.activityName;
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(activityManagerKey);
		if (singleActivityPageManager != null) {
			SingleActivityPage singleActivityPage = singleActivityPageManager.getCurrentPageLink();
			if (singleActivityPage != null
					&& singleActivityPage.getPageName() != null
					&& singleActivityPage.getPageName().compareTo(CommentPage.class.getName()) == 0) {
				CommentPage fragment = (CommentPage) singleActivityPage.getFragment(CommentPage.class.getName(), 
						"R.id.mainFrameLayout3");
				if (fragment != null) {
					// Removing the comment is left to the fragment; this adapter only passes the
					// Comment along.
					fragment.revokeComment(_comment);
				}
			}
		}
	}
	
	/**
	 * 消息上传需要的
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		// The Handler is bound to the Looper of the thread that constructs the adapter. Every
		// message, whatever its what value, asks the current CommentPage to reload its uploading
		// comments.
		public boolean handleMessage(Message msg) {
			String activityManagerKey = InitLibPictureBook.activityName;
			SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(activityManagerKey);
			if (singleActivityPageManager != null) {
				SingleActivityPage singleActivityPage = singleActivityPageManager.getCurrentPageLink();
				if (singleActivityPage != null
						&& singleActivityPage.getPageName() != null
						&& singleActivityPage.getPageName().compareTo(CommentPage.class.getName()) == 0) {
					CommentPage fragment = (CommentPage) singleActivityPage.getFragment(CommentPage.class.getName(), 
							"R.id.mainFrameLayout3");
					if (fragment != null) {
						fragment.getUploadingCommentsData();
					}
				}
			}
			// Returning false leaves the message unhandled by the callback, so
			// Handler.handleMessage also runs.
			return false;
		}
	});

	/**
	 * Hides and clears only the other-side content, loader and retry views; click listeners are
	 * left in place, and the attachment name view is reset in getView instead.
	 */
	private void setOtherViewGone(ItemView _itemView) {
		_itemView.otherTxt_tv.setText(null);
		_itemView.otherTxt_tv.setVisibility(View.GONE);
		_itemView.otherPictureBookRoot_ll.setVisibility(View.GONE);
		_itemView.otherVoiceRoot_ll.setVisibility(View.GONE); 
		_itemView.otherVoiceLength_tv.setText(null);
		_itemView.otherVoiceLength_tv.setVisibility(View.GONE);
		_itemView.otherVideoRoot_rl.setVisibility(View.GONE);
		_itemView.otherVideoPlayIcon_iv.setVisibility(View.GONE);
		_itemView.otherPictureLoading_ll.setVisibility(View.GONE);
		_itemView.otherPictureLoading_tv.setVisibility(View.GONE);
		_itemView.otherVideoLoading_pb.setVisibility(View.GONE);
		_itemView.otherVoiceLoading_pb.setVisibility(View.GONE);
		_itemView.otherUpLoadFailed_iv.setVisibility(View.GONE);
	}

	/**
	 * Self-side counterpart of setOtherViewGone, called on every self-side bind before the visible
	 * parts are chosen.
	 */
	private void setSelfViewGone(ItemView _itemView) {
		_itemView.selfTxt_tv.setText(null);
		_itemView.selfTxt_tv.setVisibility(View.GONE);
		_itemView.selfPictureBookRoot_ll.setVisibility(View.GONE);
		_itemView.selfVoiceRoot_ll.setVisibility(View.GONE);
		_itemView.selfVoiceLength_tv.setText(null);
		_itemView.selfVoiceLength_tv.setVisibility(View.GONE);
		_itemView.selfVideoRoot_rl.setVisibility(View.GONE);
		_itemView.selfVideoPlayIcon_iv.setVisibility(View.GONE);
		_itemView.selfPictureLoading_ll.setVisibility(View.GONE);
		_itemView.selfPictureLoading_tv.setVisibility(View.GONE);
		_itemView.selfVideoLoading_pb.setVisibility(View.GONE);
		_itemView.selfVoiceLoading_pb.setVisibility(View.GONE);
		_itemView.selfUpLoadFailed_iv.setVisibility(View.GONE);
	}

	/**
	 * 获取本地音频链接
	 */
	private View.OnClickListener getVoiceContentLocalOnClickListener(final ImageView imv,
			final aquaAttachmentObject _attach) {
		// Plays a voice attachment from its local upload file. Tapping the row whose animation is
		// running stops playback; any other tap stops the current animation and starts this file.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_attach != null) {
					// mediaPlayerStatus 3: 正在播放
					if (self_anim != null
							&& self_anim.equals(imv.getTag())
							&& AudioPlayer.mMediaPlayer != null
							&& AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
						// This toggles off only when this icon's animation is the tracked
						// self_anim and the player reports STATUS_STARTED; in every other case the
						// tap starts playback.
						AudioPlayer.stop();
						stopAnim();
					} else {
						stopAnim();
						// Playback needs an upload file that exists on disk; when it does not, the
						// tap only stops the previous animation.
						if (_attach._uploadAttachmentFile != null && _attach._uploadAttachmentFile.file != null && _attach._uploadAttachmentFile.file.exists()) {
							String attachmentPath = _attach._uploadAttachmentFile.file.getAbsolutePath();
							if (TextUtils.isEmpty(attachmentPath)) {
								MyToast.show("local file not found", Toast.LENGTH_LONG);
							} else {
								// The started animation is always recorded in self_anim, even for
								// an other-side row, so stopAnim can find and reset it.
								AudioPlayer.setDataSource(attachmentPath, false);
								self_anim = (AnimationDrawable) imv.getTag();
								if (self_anim != null) {
									self_anim.start();
								}
							}
						}
					}
				}
			}
		};
	}

	/**
	 * 获取网络音频
	 */
	private View.OnClickListener getVoiceContentOnClickListener(final ImageView imv, final aquaAttachmentObject _attach) {
		// Streams a voice attachment from its URL, using the clicked view's id to tell which
		// side's tracked animation to compare against.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-registers the adapter's callback if it was cleared, for example by destroy();
				// without it, playPrepared would never call play.
				if (AudioPlayer.mUserCallbackFunc == null) {
					initAudioPlayer(mContext);
				}
				// The clicked view is the contents container the listener was attached to, so its
				// id shows whether the row is on the self or the other side.
				if (v.getId() == R.id.mpb_cli_selfContentsRoot_rl) {
					if (self_anim != null
							&& self_anim.equals(imv.getTag())
							&& AudioPlayer.mMediaPlayer != null
							&& AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
						AudioPlayer.stop();
						stopAnim();
					} else {
						stopAnim();
						playAudio();
					}
				} else if (v.getId() == R.id.mpb_cli_otherContentsRoot_rl) {
					if (other_anim != null
							&& other_anim.equals(imv.getTag())
							&& AudioPlayer.mMediaPlayer != null
							&& AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
						AudioPlayer.stop();
						stopAnim();
					} else {
						stopAnim();
						playAudio();
					}
				}
			}
			
			// An empty URL shows a toast and starts nothing. Otherwise the source is set and this
			// row's animation is started and recorded, so the finish and error callbacks can reset
			// it through stopAnim.
			private void playAudio() {
				if (_attach != null) {
					String attachmentUrl = _attach.getURL();
					if (TextUtils.isEmpty(attachmentUrl)) {
						MyToast.show("url is null", Toast.LENGTH_LONG);
					} else {
						AudioPlayer.setDataSource(attachmentUrl, false);
						// The started animation is tracked in self_anim or other_anim by side, so
						// stopAnim can reset it later.
						AnimationDrawable anim = (AnimationDrawable) imv.getTag();
						if (imv.getId() == R.id.mpb_cli_otherVoiceAnimBg_iv) {
							other_anim = anim;
						} else {
							self_anim = anim;
						}
						if (anim != null) {
							anim.start();
						}
					}
				}
			}
		};
	}

	/**
	 * 获取网络视频
	 */
	private View.OnClickListener getVideoContentOnClickListener(final aquaAttachmentObject _attach) {
		// Opens the full-screen media player with the attachment URL and object name.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_attach != null) {
					Intent intent = new Intent(mContext, FullScreenMediaPlayerActivity.class);
					intent.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
					// Activity context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, _attach.getURL());
					intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, _attach.objectName);
					mContext.startActivity(intent);
				}
			}
		};
	}

	/**
	 * 获取网络图片
	 */
	private View.OnClickListener getImageContentOnClickListener(final aquaAttachmentObject _attach) {
		// Opens FullScreenPicActivity with the image URL under "Image_path", inside a Bundle
		// stored as the "bundle" extra; openFullScreenPicVideo uses the same layout for local
		// images.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_attach != null) {
					Intent intent = new Intent(mContext,FullScreenPicActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("Image_path", _attach.getURL());
					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
				}
			}
		};
	}

	/**
	 * Resets whichever tracked animation is still running, on both sides, and forgets it; an
	 * animation that has already stopped stays referenced until it is replaced.
	 */
	private void stopAnim() {
		if (self_anim != null && self_anim.isRunning()) {//停止上一个播放中的动画
			// Selecting frame 0 before stopping leaves the speaker icon on its first frame instead
			// of whatever frame it had reached.
			self_anim.selectDrawable(0);
			self_anim.stop();
			self_anim = null;
		}
		if (other_anim != null && other_anim.isRunning()) {//停止上一个播放中的动画
			other_anim.selectDrawable(0);
			other_anim.stop();
			other_anim = null;
		}
	}
	
	/**
	 * 获取本地图片或视频
	 */
	private View.OnClickListener getImageContentLocalOnClickListener(final aquaAttachmentObject _attach) {
		// Opens a pending image or video from its local upload file, but only while CommentPage is
		// the current page; attachments of any other type do nothing.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_attach != null) {
					String activityManagerKey = InitLibPictureBook.activityName;
					SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(activityManagerKey);
					if (singleActivityPageManager != null) {
						SingleActivityPage singleActivityPage = singleActivityPageManager.getCurrentPageLink();
						if (singleActivityPage != null
								&& singleActivityPage.getPageName() != null
								&& singleActivityPage.getPageName().compareTo(CommentPage.class.getName()) == 0) {
							if(_attach._uploadAttachmentFile != null 
								&& _attach._uploadAttachmentFile.file != null
								&& _attach.attachmentType.compareTo("image") == 0){
								// A local image is passed as the upload file's JSON text under the
								// key "uploadFile", not as a path.
								openFullScreenPicVideo("uploadFile", _attach._uploadAttachmentFile.toJSONObject().toString(), null);
							}else if(_attach._uploadAttachmentFile != null 
								&& _attach._uploadAttachmentFile.file != null
								&& _attach.attachmentType.compareTo("vedio") == 0){
								// A local video is passed as the file's absolute path under
								// "Video_url", which openFullScreenPicVideo routes to the media
								// player.
								openFullScreenPicVideo("Video_url", _attach._uploadAttachmentFile.file.getAbsolutePath(), _attach.objectName);
							}
						}
					}
				}
			}
		};
	}
	
	/**
	 * The key selects the target: "Video_url" opens the media player, while "Image_path" and
	 * "uploadFile" open the picture viewer with the value stored under that same key. Any other
	 * key, or a null context, key or value, does nothing.
	 */
	private void openFullScreenPicVideo(String key, String value, String videoName){
		Log.info("key = " + key);
		Log.info("value = " + value);
		if(mContext != null && key != null && value != null){
			if(key.equals("Video_url")){
				Intent intent = new Intent(mContext, FullScreenMediaPlayerActivity.class);
				intent.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, value);
				// The video name extra is added only when it is non-empty; otherwise the player
				// gets only the URL.
				if (videoName != null && videoName.length() > 0) {
					intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, videoName);
				}
				mContext.startActivity(intent);
			}else if(key.equals("Image_path") || key.equals("uploadFile") ){
				Intent intent = new Intent(mContext,FullScreenPicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(key, value);
				intent.putExtra("bundle", bundle);
				mContext.startActivity(intent);
			}
		}
	}
	
	/**
	 * A non-empty course hour id shows the main interface's rotating loading layout; an empty id
	 * only shows a "此课时不存在!" toast.
	 */
	private View.OnClickListener linkCourseHourDetailOnClickListener(final String _courseHourID) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(_courseHourID)) {
					InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
				} else {
					MyToast.show("此课时不存在!", Toast.LENGTH_LONG);
				}
			}
		};
	}
	
	/**
	 * A null message or any what other than 0 shows the same toast and hides the loading layout;
	 * what == 0 does nothing.
	 */
	private Handler openCourseHourDetailPageHandler = new Handler(new Handler.Callback(){
		public boolean handleMessage(Message msg) {
			if (msg == null || msg.what != 0) {
				MyToast.show("此课时不存在!", Toast.LENGTH_LONG);
				InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
			}
			return false;
		}
	});
	
	/**
	 * 绘本线上作业的点击监听(暂无操作)
	 * @param _workId        作业ID
	 * @param _userOID       作业用户OID
	 * @param _comment       卡片评论
	 */
	private View.OnClickListener linkPictureBookOnClickListener(final String _workId, final String _userOID, final Comment _comment, final boolean _isOwner) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_workId != null && _workId.length() > 0) {
				}
			}
		};
	}
	
	private void ateUser(Comment comment) {
		Log.info("ateUser");
		String activityManagerKey = InitLibPictureBook.activityName;
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(activityManagerKey);
		if (singleActivityPageManager != null) {
			SingleActivityPage singleActivityPage = singleActivityPageManager.getCurrentPageLink();
			if (singleActivityPage != null	&& singleActivityPage.getPageName() != null	&& singleActivityPage.getPageName().compareTo(CommentPage.class.getName()) == 0) {
				CommentPage fragment = (CommentPage) singleActivityPage.getFragment(CommentPage.class.getName(), "R.id.mainFrameLayout3");
				if (comment.commenterName != null && comment.commenterName.length() > 0) {
					// The input control is first switched to its text-input state and its layout
					// is shown, so the inserted mention is visible.
					fragment.sendMessage_iicv.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
					fragment.sendMessage_iicv.showVoiceLayoutOrInputLayout();
					String content = fragment.sendMessage_iicv.getTextInputEditTextValue();
					if (content == null){//输入框没有内容时，直接以@开头
						content = "@"+ comment.commenterName + " ";
					}else{
						content = content + "@"+ comment.commenterName + " ";
					}
					fragment.sendMessage_iicv.setTextInputEditTextValue(content);
				}
			}
		}
	}
	/**
	 * 跳转附件下载监听器
	 * @param _attach    附件
	 */
	private View.OnClickListener openAttachmentDownloadOnClickListener(final aquaAttachmentObject _attach) {
		// Starts OpenAttachmentDownload in its vertical style for the attachment URL; a null
		// attachment, an empty URL or a null context does nothing.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_attach != null) {
					String attchUrl = _attach.getURL();
					if (!TextUtils.isEmpty(attchUrl) && mContext != null) {
						new OpenAttachmentDownload(mContext, OpenAttachmentDownload.Style.VERTICAL, attchUrl, false, null);
					}
				}
			}
		};
	}
	
	/**
	 * Clears the player callback first, so stopping the player cannot call back into this adapter,
	 * then stops playback and resets any running speaker animation.
	 */
	public void destroy(){
		Log.info("destroy");
		
		AudioPlayer.setUserCallbackFunc(null);
		AudioPlayer.stop();
		stopAnim();
	}
	
	/**
	 * View holder for one row: the row's child views are looked up once when it is inflated, kept
	 * in a holder stored as the row's tag, and reused on every later bind.
	 */
	class ItemView {
		/**
		 * 发送时间
		 */
		public TextView sendTime_tv = null;
		/**
		 * 对方布局
		 */
		public RelativeLayout otherRoot_rl = null;
		/**
		 * 对方内容布局
		 */
		public RelativeLayout otherContentsRoot_rl = null;
		/**
		 * 对方头像
		 */
		public ImageView otherAvatar_iv = null;
		/**
		 * 对方名字
		 */
		public TextView otherAvatarName_tv = null;
		/**
		 * 对方内容文字
		 */
		public TextView otherTxt_tv = null;
		/**
		 * 绘本线上作业
		 */
		public LinearLayout otherPictureBookRoot_ll = null;
		/**
		 * Icon, subject and description of the work or picture-book card; the subject's line limit
		 * depends on whether a description is shown.
		 */
		public ImageView otherPictureBookIcon_iv = null;
		public TextView otherPictureBookSubject_tv = null;
		public TextView otherPictureBookDesc_tv = null;
		/**
		 * 对方内容语音
		 */
		public LinearLayout otherVoiceRoot_ll = null;
		/**
		 * Speaker icon whose background AnimationDrawable is also stored in its tag, and the text
		 * showing the play length.
		 */
		public ImageView otherVoiceAnimBg_iv = null;
		public TextView otherVoiceLength_tv = null;
		/**
		 * 对方内容视频
		 */
		public RelativeLayout otherVideoRoot_rl = null;
		/**
		 * Thumbnail view shared by video, image and generic-file attachments; the play icon is
		 * shown only for video.
		 */
		public ImageView otherVideoThumb_iv = null;
		public ImageView otherVideoPlayIcon_iv = null;
		
		/**
		 * File name shown only for attachments that are not voice, video or image.
		 */
		public TextView otherAttachFileName_tv = null;
		
		/**
		 * 对方发送loading
		 */
		public LinearLayout otherPictureLoading_ll = null;
		/**
		 * Upload indicators: percentage text for images, progress bar for video, and a spinner for
		 * voice and plain text.
		 */
		public TextView otherPictureLoading_tv = null;
		public ProgressBar otherVideoLoading_pb = null;
		public ProgressBar otherVoiceLoading_pb = null;
		/**
		 * Retry icon shown when an upload has failed.
		 */
		public ImageView otherUpLoadFailed_iv = null;

		/**
		 * 己方布局
		 */
		public RelativeLayout selfRoot_rl = null;
		/**
		 * 己方内容布局
		 */
		public RelativeLayout selfContentsRoot_rl = null;
		/**
		 * 己方头像
		 */
		public ImageView selfAvatar_iv = null;
		/**
		 * 己方名字
		 */
		public TextView selfAvatarName_tv = null;
		/**
		 * 己内容文字
		 */
		public TextView selfTxt_tv = null;
		/**
		 * 绘本线上作业
		 */
		public LinearLayout selfPictureBookRoot_ll = null;
		/**
		 * Self-side counterparts of the card views above.
		 */
		public ImageView selfPictureBookIcon_iv = null;
		public TextView selfPictureBookSubject_tv = null;
		public TextView selfPictureBookDesc_tv = null;
		/**
		 * 己方内容语音
		 */
		public LinearLayout selfVoiceRoot_ll = null;
		/**
		 * Self-side speaker icon, whose tagged animation is compared with self_anim.
		 */
		public ImageView selfVoiceAnimBg_iv = null;
		public TextView selfVoiceLength_tv = null;
		/**
		 * 己方内容视频
		 */
		public RelativeLayout selfVideoRoot_rl = null;
		/**
		 * Self-side thumbnail, play icon and file name, used in the same way as on the other side.
		 */
		public ImageView selfVideoThumb_iv = null;
		public ImageView selfVideoPlayIcon_iv = null;
		public TextView selfAttachFileName_tv = null;
		/**
		 * 己方发送loading
		 */
		public LinearLayout selfPictureLoading_ll = null;
		/**
		 * Self-side upload indicators and retry icon, reset by setSelfViewGone on every bind.
		 */
		public TextView selfPictureLoading_tv = null;
		public ProgressBar selfVideoLoading_pb = null;
		public ProgressBar selfVoiceLoading_pb = null;
		public ImageView selfUpLoadFailed_iv = null;
	}
	
}
