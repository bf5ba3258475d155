/*
 * Renders a list of Comment objects as chat-style rows for an adapter view. Each row uses one of
 * two mirrored halves of a shared layout and shows text, voice, video, image or generic-file
 * content, plus upload progress or a retry icon. getView recycles rows through the ItemView
 * holder, resets the chosen half, then wires click and long-click listeners. Those listeners play
 * audio through the static AudioPlayer, open full-screen viewers, or call into the DiscussionPage
 * that is the page manager's current page. Voice playback state is shared through self_anim,
 * other_anim and the iPlayCallBack registered on AudioPlayer at construction, which destroy
 * unregisters; retrying a failed upload routes results to uploadHandler, which makes the page
 * reload its comments.
 */
package com.syterix.libinteractivewatch.adapter;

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
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.syterix.commentmoreoptionview.WebDialog;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.fragment.DiscussionPage;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mylibbase.MyToast;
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

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The comment list is held by the reference passed in, so later edits to it are seen by getCount
 * and getView; nothing in this class calls notifyDataSetChanged.
 */
public class DiscussionAdapter extends BaseAdapter {
	private static Logger Log = Logger.getLogger(DiscussionAdapter.class);
	private Context context = null;
	private List<Comment> comments = null;
	/**
	 * Animation last started for a server voice row in the other half. Click listeners compare it
	 * with a sound icon's tag to decide whether a tap stops playback or starts new playback;
	 * stopAnim clears it only while it is running.
	 */
	private AnimationDrawable other_anim = null;
	/**
	 * Animation last started for a server voice row in the self half, and also for any local-file
	 * voice row in either half, since the local listener always records into this field.
	 */
	private AnimationDrawable self_anim = null;
	/**
	 * Looked up once, by activity name, when the adapter is created; it may be null, and every use
	 * below checks for null before asking it for the current page.
	 */
	private SingleActivityPageManager manager = ActivityPageManager
			.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);

	/**
	 * Instance field initializers, including iPlayCallBack and uploadHandler, run before this
	 * body, so initAudioPlayer registers a callback that is already built.
	 */
	public DiscussionAdapter(Context _context, List<Comment> _comments) {
		context = _context;
		comments = _comments;
		initAudioPlayer(_context);
	}

	/**
	 * AudioPlayer is used only through static members, so the context and callback set here are
	 * shared by every AudioPlayer user; whichever caller sets the callback last receives the
	 * player events.
	 */
	public void initAudioPlayer(Context _context) {
		AudioPlayer.setContext(_context);
		AudioPlayer.setUserCallbackFunc(iPlayCallBack);
	}

	@Override
	public int getCount() {
		// A null list counts as empty and yields 0 rows.
		if (comments != null && comments.size() > 0) {
			return comments.size();
		}
		return 0;
	}

	@Override
	public Comment getItem(int position) {
		// A null or empty list yields null; otherwise an out-of-range position follows List.get
		// and throws.
		if (comments != null && comments.size() > 0) {
			return comments.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than identifying a
		// comment.
		return position;
	}

	/**
	 * Builds or reuses a row. New rows are inflated and their child views cached in an ItemView
	 * stored as the row's tag; reused rows take the holder back from that tag. Because rows are
	 * recycled, every piece of state a previous comment may have left (visibility, text,
	 * listeners, thumbnails, indicators) is reset before the current comment is bound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ItemView holder = null;
		if (convertView == null) {
			// Inflating with a null parent means the item root's layout parameters are not
			// resolved against the list at this point.
			rowView = LayoutInflater.from(context).inflate(R.layout.liw_discuss_list_item, null);
			holder = new ItemView();

			holder.tv_time = (TextView) rowView.findViewById(R.id.liw_dp_sendTime_tv);

			holder.rl_other = (RelativeLayout) rowView.findViewById(R.id.liw_dp_itemOtherRoot_rl);
			holder.imv_other_avatar = (ImageView) rowView.findViewById(R.id.liw_dp_otherAvatar_iv);
			holder.tv_other_avatar = (TextView) rowView.findViewById(R.id.liw_dp_otherAvatarName_tv);

			holder.rl_other_content = (RelativeLayout) rowView
					.findViewById(R.id.liw_dp_otherContentRoot_rl);
			holder.tv_other_word = (TextView) rowView.findViewById(R.id.liw_dp_otherTXT_tv);
			holder.ll_other_sound = (LinearLayout) rowView.findViewById(R.id.liw_dp_otherSound_ll);
			holder.imv_sound_anim_other = (ImageView) rowView
					.findViewById(R.id.liw_dp_otherSound_iv);
			holder.tv_other_time = (TextView) rowView.findViewById(R.id.liw_dp_otherSoundTime_tv);
			holder.rl_other_video = (RelativeLayout) rowView
					.findViewById(R.id.liw_dp_otherAttachRoot_rl);
			holder.imv_other_video_thumb = (ImageView) rowView
					.findViewById(R.id.liw_dp_otherAttachThumb_iv);
			holder.imv_other_video_play = (ImageView) rowView
					.findViewById(R.id.liw_dp_otherAttachVideoTip_iv);
			holder.otherAttachFileName_tv = (TextView) rowView.findViewById(R.id.liw_dp_otherAttachName_tv);
			holder.other_ll_pbpic = (LinearLayout) rowView.findViewById(R.id.liw_dp_otherUploadPic_ll);
			holder.other_tv_pbpic = (TextView) rowView.findViewById(R.id.liw_dp_otherUploadPic_tv);
			holder.other_pb_video =  (ProgressBar) rowView.findViewById(R.id.liw_dp_otherUploadVideo_pb);
			holder.other_pb_voice_conent =  (ProgressBar) rowView.findViewById(R.id.liw_dp_otherUploadVoice_pb);
			holder.other_imv_upload_failed = (ImageView) rowView.findViewById(R.id.liw_dp_otherUploadFailed_iv);

			holder.rl_self = (RelativeLayout) rowView.findViewById(R.id.liw_dp_itemSelfRoot_rl);
			holder.imv_self_avatar = (ImageView) rowView.findViewById(R.id.liw_dp_selfAvatar_iv);
			holder.tv_self_avatar = (TextView) rowView.findViewById(R.id.liw_dp_selfAvatarName_tv);
			holder.rl_self_content = (RelativeLayout) rowView
					.findViewById(R.id.liw_dp_selfContentRoot_rl);
			holder.tv_self_word = (TextView) rowView.findViewById(R.id.liw_dp_selfTXT_tv);
			holder.ll_self_sound = (LinearLayout) rowView.findViewById(R.id.liw_dp_selfSound_ll);
			holder.imv_sound_anim_self = (ImageView) rowView.findViewById(R.id.liw_dp_selfSound_iv);
			holder.tv_self_time = (TextView) rowView.findViewById(R.id.liw_dp_selfSoundTime_tv);
			holder.rl_self_video = (RelativeLayout) rowView.findViewById(R.id.liw_dp_selfAttachRoot_rl);
			holder.imv_self_video_thumb = (ImageView) rowView
					.findViewById(R.id.liw_dp_selfAttachThumb_iv);
			holder.imv_self_video_play = (ImageView) rowView
					.findViewById(R.id.liw_dp_selfAttachVideoTip_iv);
			holder.selfAttachFileName_tv = (TextView) rowView.findViewById(R.id.liw_dp_selfAttachName_tv);
			
			holder.self_ll_pbpic = (LinearLayout) rowView.findViewById(R.id.liw_dp_selfUploadPic_ll);
			holder.self_tv_pbpic = (TextView) rowView.findViewById(R.id.liw_dp_selfUploadPic_tv);
			holder.self_pb_video = (ProgressBar) rowView.findViewById(R.id.liw_dp_selfUploadVideo_pb);
			holder.self_pb_voice_conent = (ProgressBar) rowView.findViewById(R.id.liw_dp_selfUploadVoice_pb);
			holder.self_imv_upload_failed = (ImageView) rowView.findViewById(R.id.liw_dp_selfUploadFailed_iv);
			// Keeping the holder on the row lets the reuse branch skip every findViewById call.
			rowView.setTag(holder);
		} else {
			holder = (ItemView) convertView.getTag();
		}
		// Both halves and both file-name labels start hidden; the branches below re-show only what
		// the current comment needs.
		holder.rl_other.setVisibility(View.GONE);
		holder.rl_self.setVisibility(View.GONE);
		holder.otherAttachFileName_tv.setVisibility(View.GONE);
		holder.selfAttachFileName_tv.setVisibility(View.GONE);

		// A null item, as from an empty list, skips all binding and the row is returned with both
		// halves hidden.
		final Comment mComment = getItem(position);
		if (mComment != null) {
			// Long-pressing an avatar appends an @mention of the commenter to the page's input box
			// through ateUser; returning false does not consume the long press.
			holder.imv_other_avatar.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					ateUser(mComment);
					return false;
				}
			});
			holder.imv_self_avatar.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					ateUser(mComment);
					return false;
				}
			});
			// Long-pressing either whole half asks the current DiscussionPage to revoke this
			// comment.
			holder.rl_other.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					revokeComment(mComment);
					return false;
				}
			});
			holder.rl_self.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					revokeComment(mComment);
					return false;
				}
			});
			// ctime is formatted as epoch milliseconds with the device's default time zone; 0 or
			// any negative value shows the fixed label instead. A new formatter is built for every
			// bound row.
			if (mComment.ctime > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				holder.tv_time.setText(sdf.format(mComment.ctime) + "");
			} else {
				holder.tv_time.setText("刚刚");
			}

			// The sound icon backgrounds are cast to AnimationDrawable, so a non-null background
			// of another type would throw here. Each is stored in its own view's tag so that voice
			// listeners can later compare it with self_anim or other_anim.
			final AnimationDrawable otherBg = (AnimationDrawable) holder.imv_sound_anim_other
					.getBackground();
			holder.imv_sound_anim_other.setTag(otherBg);

			final AnimationDrawable selfBg = (AnimationDrawable) holder.imv_sound_anim_self
					.getBackground();
			holder.imv_sound_anim_self.setTag(selfBg);

			// isTeacher equal to 1 selects the self half; any other value, 0 included, selects the
			// other half. The two branches mirror each other view for view.
			if (mComment.isTeacher == 1) {
				holder.rl_other.setVisibility(View.GONE);
				holder.rl_self.setVisibility(View.VISIBLE);

				// Clears text, click listeners, media views and upload indicators left in the self
				// half by a recycled row.
				setSelfViewGone(holder);

				// While uploading, only the first pending upload attachment chooses the indicator.
				// Voice shows the voice progress bar, image shows a percentage label
				// (uploadProgress 42 gives "42%"), and vedio shows a progress bar set to
				// uploadProgress. Any other type shows no indicator. With no pending upload
				// attachments the voice bar is shown.
				if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					if (mComment.uploadAquaAttachmentObjects != null
							&& mComment.uploadAquaAttachmentObjects.size() > 0) {
						aquaAttachmentObject _uploadAquaAttachmentObject = mComment.uploadAquaAttachmentObjects
								.get(0);
						if (_uploadAquaAttachmentObject != null) {
							if (_uploadAquaAttachmentObject.attachmentType.compareTo("voice") == 0) {
								holder.self_pb_voice_conent.setVisibility(View.VISIBLE);
							} else if (_uploadAquaAttachmentObject.attachmentType.compareTo("image") == 0) {
								holder.self_ll_pbpic.setVisibility(View.VISIBLE);
								holder.self_tv_pbpic.setVisibility(View.VISIBLE);
								holder.self_tv_pbpic.setText(mComment.uploadProgress +"%");
							} else if ((_uploadAquaAttachmentObject.attachmentType.compareTo("vedio") == 0)) {
								holder.self_pb_video.setVisibility(View.VISIBLE);
								holder.self_pb_video.setProgress(mComment.uploadProgress);
								
							}
						}
					}else{
						holder.self_pb_voice_conent.setVisibility(View.VISIBLE);
					}
				} else if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
					// A failed upload shows a retry icon. Tapping it calls create again with
					// uploadHandler as the handler and flags the page to refresh its detail list.
					// This happens only while DiscussionPage is the manager's current page and its
					// fragment is found.
					holder.self_imv_upload_failed.setVisibility(View.VISIBLE);

					holder.self_imv_upload_failed.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (manager != null) {
								SingleActivityPage _spage = manager.getCurrentPageLink();
								if (_spage != null && _spage.getPageName() != null
										&& _spage.getPageName().compareTo(DiscussionPage.class.getName()) == 0) {
									DiscussionPage _dpage = (DiscussionPage) _spage.getFragment(
											DiscussionPage.class.getName(),InitLibInteractiveWatch.playDrawLayoutName);

									if (_dpage != null) {
										mComment.create(null, null, null, null, uploadHandler);
										_dpage.isRefreshMessageDetailList = true;
									}
								}
							}
						}
					});
				}

				// A null name leaves whatever text the recycled name view already had.
				if (mComment.commenterName != null) {
					holder.tv_self_avatar.setText(mComment.commenterName);
				}

				ImageCache.displayImage(mComment.getCommenterAvatarURL(), holder.imv_self_avatar,
						R.drawable.liw_dp_avatar_bg_org);

				// Text wins: a comment with non-empty content shows only its text, even if it also
				// carries attachments.
				if (mComment.content != null && mComment.content.length() > 0) {
					if (mComment.content.toLowerCase().contains("http://")
							|| mComment.content.toLowerCase().contains("https://")) {
						Spannable sp = new SpannableString(mComment.content);

						int start = 0;
						if (mComment.content.toLowerCase().contains("http://")) {
							start = mComment.content.toLowerCase().indexOf("http://");
						} else if (mComment.content.toLowerCase().contains("https://")) {
							start = mComment.content.toLowerCase().indexOf("https://");
						}

						// INCLUSIVE_INCLUSIVE lets the colour grow over text inserted at either
						// edge of the span, while the EXCLUSIVE_EXCLUSIVE underline would not.
						sp.setSpan(
								new ForegroundColorSpan(Color.parseColor("#20adf3")),
								start, mComment.content.length(),
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						sp.setSpan(new UnderlineSpan(), start, mComment.content.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.tv_self_word.setText(sp);
						holder.tv_self_word.setVisibility(View.VISIBLE);
						// A tap passes the whole content string, not only the part from the link
						// start, to WebDialog.show.
						holder.tv_self_word.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								new WebDialog(context).show(mComment.content);
							}
						});
						holder.tv_self_word.setOnLongClickListener(new OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
						
					} else {
						// Plain text is forced to black, and its long press is attached to the
						// content container rather than to the text view itself.
						holder.tv_self_word.setTextColor(Color.BLACK);
						holder.tv_self_word.setVisibility(View.VISIBLE);
						holder.tv_self_word.setText(mComment.content);
						holder.rl_self_content.setOnLongClickListener(new OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
					}

					// Hides any voice or attachment views a recycled row could still be showing,
					// since text comments never use them.
					holder.ll_self_sound.setVisibility(View.GONE);
					holder.rl_self_video.setVisibility(View.GONE);
					holder.tv_self_time.setVisibility(View.GONE);
				} else if (mComment.attachmentObjects != null
						&& mComment.attachmentObjects.size() > 0) {
					holder.tv_self_word.setText("");

					// Only the first attachment is displayed; a null first attachment or a null
					// type leaves the half in its reset state.
					if (mComment.attachmentObjects.get(0) != null) {
						aquaAttachmentObject _attach = mComment.attachmentObjects.get(0);
						if (_attach.attachmentType != null) {
							// Voice shows the sound bubble and its duration, e.g.
							// attachmentPlayLength 12 shows 12". A comment that is uploading or
							// has failed plays its local file; otherwise the attachment's server
							// URL is streamed.
							if (_attach.attachmentType.compareTo("voice") == 0) {
								holder.tv_self_word.setText("");
								holder.tv_self_word.setVisibility(View.GONE);
								holder.rl_self_video.setVisibility(View.GONE);
								holder.ll_self_sound.setVisibility(View.VISIBLE);

								holder.tv_self_time.setVisibility(View.VISIBLE);
								holder.tv_self_time.setText(_attach.attachmentPlayLength + "\"");

								if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
										|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
									holder.rl_self_content
											.setOnClickListener(getVoiceContentLocalOnClickListener(
													holder.imv_sound_anim_self, _attach));
								} else {
									holder.rl_self_content
											.setOnClickListener(getVoiceContentOnClickListener(
													holder.imv_sound_anim_self, _attach));
								}
								holder.rl_self_content.setOnLongClickListener(new OnLongClickListener() {
									
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
							} else if (_attach.attachmentType.compareTo("vedio") == 0) {
								// For vedio, the default video background is set before any
								// loading, so a recycled thumbnail does not linger when there is
								// no local file or no thumbnail URL. Uploading or failed comments
								// show and open the local file; uploaded ones open the server copy
								// in the full-screen player.
								holder.tv_self_word.setText("");
								holder.tv_self_word.setVisibility(View.GONE);
								holder.ll_self_sound.setVisibility(View.GONE);

								holder.tv_self_time.setText("");
								holder.tv_self_time.setVisibility(View.GONE);
								holder.rl_self_video.setVisibility(View.VISIBLE);
								holder.imv_self_video_play.setVisibility(View.VISIBLE);
								// Resources.getDrawable(int) without a theme is used for these
								// resets.
								holder.imv_self_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_video_bg_normal_org));
								if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
										|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
									if (_attach._uploadAttachmentFile != null
											&& _attach._uploadAttachmentFile.file != null) {
										ImageCache.displayImage(_attach._uploadAttachmentFile.file
												.getAbsolutePath(), holder.imv_self_video_thumb);
									}
									holder.imv_self_video_thumb
											.setOnClickListener(getImageContentLocalOnClickListener(_attach));
								} else {
									if (_attach.getThumbnailURL() != null && _attach.getThumbnailURL().length() > 0) {
										ImageCache.displayImage(_attach.getThumbnailURL(),
												holder.imv_self_video_thumb,R.drawable.liw_dp_video_bg_normal_org);
									}
									holder.imv_self_video_thumb
											.setOnClickListener(getVideoContentOnClickListener(_attach));
								}
								holder.imv_self_video_thumb.setOnLongClickListener(new OnLongClickListener() {
									
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
							} else if (_attach.attachmentType.compareTo("image") == 0) {
								// Image reuses the video container with the play overlay hidden.
								// Local and failed uploads show the upload file, falling back to
								// the default background; uploaded images load from the thumbnail
								// URL together with the full URL.
								holder.tv_self_word.setText("");
								holder.tv_self_word.setVisibility(View.GONE);
								holder.ll_self_sound.setVisibility(View.GONE);
		
								holder.tv_self_time.setVisibility(View.GONE);
								holder.rl_self_video.setVisibility(View.VISIBLE);
								holder.imv_self_video_play.setVisibility(View.GONE);

								if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
										|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
									if (_attach._uploadAttachmentFile != null
											&& _attach._uploadAttachmentFile.file != null) {
										ImageCache.displayImage(_attach._uploadAttachmentFile.file
												.getAbsolutePath(), holder.imv_self_video_thumb);
									} else {
										holder.imv_self_video_thumb.setImageDrawable(context
												.getResources().getDrawable(
														R.drawable.liw_dp_video_bg_normal_org));
									}
									holder.imv_self_video_thumb
											.setOnClickListener(getImageContentLocalOnClickListener(_attach));
								} else {
									ImageCache.displayImage(_attach.getThumbnailURL(),
											_attach.getURL(), holder.imv_self_video_thumb,R.drawable.liw_dp_video_bg_normal_org);
									holder.imv_self_video_thumb
											.setOnClickListener(getImageContentOnClickListener(_attach));
								}
								holder.imv_self_video_thumb.setOnLongClickListener(new OnLongClickListener() {
									
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
							}else {
								// Any other non-null type is treated as a downloadable file. The
								// attachment name is passed through UrlDeal.decodeURIComponent and
								// shown over a generic file icon, and a tap hands the server URL
								// to OpenAttachmentDownload.
								holder.tv_self_word.setText("");
								holder.tv_self_word.setVisibility(View.GONE);
								holder.ll_self_sound.setVisibility(View.GONE);

								holder.tv_self_time.setVisibility(View.GONE);
								holder.selfAttachFileName_tv.setVisibility(View.VISIBLE);
								holder.rl_self_video.setVisibility(View.VISIBLE);
								holder.imv_self_video_play.setVisibility(View.GONE);
								holder.selfAttachFileName_tv.setText(UrlDeal
										.decodeURIComponent(_attach.attachmentName));
								holder.imv_self_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_attachfile_bg_org));
								holder.imv_self_video_thumb
										.setOnClickListener(openAttachmentDownloadOnClickListener(_attach));
								holder.imv_self_video_thumb.setOnLongClickListener(new OnLongClickListener() {
									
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
			} else {
				// Mirror of the self branch, using the other_ views and other_anim. Types here are
				// matched with equals, which gives the same result as compareTo(...) == 0 for
				// non-null strings.
				holder.rl_other.setVisibility(View.VISIBLE);
				holder.rl_self.setVisibility(View.GONE);
				// Unlike the self reset, this leaves the other text view visible, so an attachment
				// branch must hide it itself, as each branch below does.
				setOtherViewGone(holder);
				if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					if (mComment.uploadAquaAttachmentObjects != null
							&& mComment.uploadAquaAttachmentObjects.size() > 0) {
						aquaAttachmentObject _uploadAquaAttachmentObject = mComment.uploadAquaAttachmentObjects
								.get(0);
						if (_uploadAquaAttachmentObject != null) {
							if (_uploadAquaAttachmentObject.attachmentType.compareTo("voice") == 0) {
								holder.other_pb_voice_conent.setVisibility(View.VISIBLE);
							} else if (_uploadAquaAttachmentObject.attachmentType.compareTo("image") == 0) {
								holder.other_ll_pbpic.setVisibility(View.VISIBLE);
								holder.other_tv_pbpic.setVisibility(View.VISIBLE);
								holder.other_tv_pbpic.setText(mComment.uploadProgress +"%");
							} else if ((_uploadAquaAttachmentObject.attachmentType.compareTo("vedio") == 0)) {
								holder.other_pb_video.setVisibility(View.VISIBLE);
								holder.other_pb_video.setProgress(mComment.uploadProgress);
								
							}
						}
					}else{
						holder.other_pb_voice_conent.setVisibility(View.VISIBLE);
					}
				} else if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
					// Same retry flow as the self half: create is called again with uploadHandler,
					// and the page is flagged to refresh only while it is current.
					holder.other_imv_upload_failed.setVisibility(View.VISIBLE);

					holder.other_imv_upload_failed.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (manager != null) {
								SingleActivityPage _spage = manager.getCurrentPageLink();
								if (_spage != null && _spage.getPageName() != null
										&& _spage.getPageName().compareTo(DiscussionPage.class.getName()) == 0) {
									DiscussionPage _dpage = (DiscussionPage) _spage.getFragment(
											DiscussionPage.class.getName(),InitLibInteractiveWatch.playDrawLayoutName);

									if (_dpage != null) {
										mComment.create(null, null, null, null, uploadHandler);
										_dpage.isRefreshMessageDetailList = true;
									}
								}
							}
						}
					});
				}

				if (mComment.commenterName != null) {
					holder.tv_other_avatar.setText(mComment.commenterName);
				}

				ImageCache.displayImage(mComment.getCommenterAvatarURL(), holder.imv_other_avatar,
						R.drawable.liw_dp_avatar_bg_org);

				if (mComment.content != null && mComment.content.length() > 0) {
					if (mComment.content.toLowerCase().contains("http://")
							|| mComment.content.toLowerCase().contains("https://")) {
						Spannable sp = new SpannableString(mComment.content);

						int start = 0;
						if (mComment.content.toLowerCase().contains("http://")) {
							start = mComment.content.toLowerCase().indexOf("http://");
						} else if (mComment.content.toLowerCase().contains("https://")) {
							start = mComment.content.toLowerCase().indexOf("https://");
						}

						sp.setSpan(
								new ForegroundColorSpan(Color.parseColor("#20adf3")),
								start, mComment.content.length(),
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						sp.setSpan(new UnderlineSpan(), start, mComment.content.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						holder.tv_other_word.setText(sp);
						holder.tv_other_word.setVisibility(View.VISIBLE);
						holder.tv_other_word.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								new WebDialog(context).show(mComment.content);
							}
						});
						holder.tv_other_word.setOnLongClickListener(new OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
					} else {
						holder.tv_other_word.setTextColor(Color.BLACK);
						holder.tv_other_word.setVisibility(View.VISIBLE);
						holder.tv_other_word.setText(mComment.content);
						holder.rl_other_content.setOnLongClickListener(new OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
					}

					holder.ll_other_sound.setVisibility(View.GONE);
					holder.rl_other_video.setVisibility(View.GONE);
					holder.tv_other_time.setVisibility(View.GONE);
				} else if (mComment.attachmentObjects != null
						&& mComment.attachmentObjects.size() > 0) {
					// Only the first attachment is shown, and only when it and its type are
					// non-null.
					if (mComment.attachmentObjects.get(0) != null) {
						aquaAttachmentObject _attach = mComment.attachmentObjects.get(0);
						if (_attach.attachmentType != null) {
							// Uploading or failed voice comments play the local file; uploaded
							// ones stream the server URL through other_anim.
							if (_attach.attachmentType.equals("voice")) {
								holder.tv_other_word.setText("");
								holder.tv_other_word.setVisibility(View.GONE);
								holder.rl_other_video.setVisibility(View.GONE);
								holder.ll_other_sound.setVisibility(View.VISIBLE);
								holder.tv_other_time.setVisibility(View.VISIBLE);
								holder.tv_other_time.setText(_attach.attachmentPlayLength + "\"");

								if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
										|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
									holder.rl_other_content
											.setOnClickListener(getVoiceContentLocalOnClickListener(
													holder.imv_sound_anim_other, _attach));
								} else {
									holder.rl_other_content
											.setOnClickListener(getVoiceContentOnClickListener(
													holder.imv_sound_anim_other, _attach));
								}
								holder.rl_other_content.setOnLongClickListener(new OnLongClickListener() {
									
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
							} else if (_attach.attachmentType.equals("vedio")) {
								// The default video background is set first, so a recycled
								// thumbnail is replaced when no local file or thumbnail URL is
								// available.
								holder.tv_other_word.setText("");
								holder.tv_other_word.setVisibility(View.GONE);
								holder.ll_other_sound.setVisibility(View.GONE);

								holder.tv_other_time.setText("");
								holder.tv_other_time.setVisibility(View.GONE);
								holder.rl_other_video.setVisibility(View.VISIBLE);
								holder.imv_other_video_play.setVisibility(View.VISIBLE);
								holder.imv_other_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_video_bg_normal_org));
								if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
										|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
									if (_attach._uploadAttachmentFile != null
											&& _attach._uploadAttachmentFile.file != null) {
										ImageCache.displayImage(_attach._uploadAttachmentFile.file
												.getAbsolutePath(), holder.imv_other_video_thumb);
									}
									holder.imv_other_video_thumb
											.setOnClickListener(getImageContentLocalOnClickListener(_attach));
								} else {
									if (_attach.getThumbnailURL() != null && _attach.getThumbnailURL().length() > 0) {
										ImageCache.displayImage(_attach.getThumbnailURL(),
												holder.imv_other_video_thumb,R.drawable.liw_dp_video_bg_normal_org);
									}
									holder.imv_other_video_thumb
											.setOnClickListener(getVideoContentOnClickListener(_attach));
								}

								holder.imv_other_video_thumb.setOnLongClickListener(new OnLongClickListener() {
									
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
							} else if (_attach.attachmentType.equals("image")) {
								// Unlike the self image branch, the default background is set up
								// front, so it remains when the local upload file is missing.
								holder.tv_other_word.setText("");
								holder.tv_other_word.setVisibility(View.GONE);
								holder.ll_other_sound.setVisibility(View.GONE);

								holder.tv_other_time.setText("");
								holder.tv_other_time.setVisibility(View.GONE);
								holder.rl_other_video.setVisibility(View.VISIBLE);
								holder.imv_other_video_play.setVisibility(View.GONE);
								holder.imv_other_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_video_bg_normal_org));

								if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
										|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
									if (_attach._uploadAttachmentFile != null
											&& _attach._uploadAttachmentFile.file != null) {
										ImageCache.displayImage(_attach._uploadAttachmentFile.file
												.getAbsolutePath(), holder.imv_other_video_thumb);
									}
									holder.imv_other_video_thumb
											.setOnClickListener(getImageContentLocalOnClickListener(_attach));
								} else {
									ImageCache.displayImage(_attach.getThumbnailURL(),
											_attach.getURL(), holder.imv_other_video_thumb,R.drawable.liw_dp_video_bg_normal_org);
									holder.imv_other_video_thumb
											.setOnClickListener(getImageContentOnClickListener(_attach));
								}

								holder.imv_other_video_thumb.setOnLongClickListener(new OnLongClickListener() {
									
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
							} else {
								// Any other type is shown as a downloadable file named by its
								// decoded attachment name.
								holder.tv_other_word.setText("");
								holder.tv_other_word.setVisibility(View.GONE);
								holder.ll_other_sound.setVisibility(View.GONE);

								holder.tv_other_time.setText("");
								holder.tv_other_time.setVisibility(View.GONE);
								holder.otherAttachFileName_tv.setVisibility(View.VISIBLE);
								holder.rl_other_video.setVisibility(View.VISIBLE);
								holder.imv_other_video_play.setVisibility(View.GONE);
								holder.otherAttachFileName_tv.setText(UrlDeal
										.decodeURIComponent(_attach.attachmentName));
								holder.imv_other_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_attachfile_bg_org));
								holder.imv_other_video_thumb
										.setOnClickListener(openAttachmentDownloadOnClickListener(_attach));
								holder.imv_other_video_thumb.setOnLongClickListener(new OnLongClickListener() {
									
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
		}
		return rowView;
	}

	/**
	 * Delegates to DiscussionPage.revokeComment only when that page is the manager's current page
	 * and its fragment is found; otherwise the long press does nothing beyond logging.
	 */
	private void revokeComment(Comment _comment) {
		Log.info("revokeComment _comment=" + _comment);
		if (manager != null) {
			SingleActivityPage _spage = manager.getCurrentPageLink();
			if (_spage != null && _spage.getPageName() != null
					&& _spage.getPageName().compareTo(DiscussionPage.class.getName()) == 0) {
				DiscussionPage _page = (DiscussionPage) _spage.getFragment(DiscussionPage.class.getName(),InitLibInteractiveWatch.playDrawLayoutName);
				if (_page != null) {
					_page.revokeComment(_comment);
				}
			}
		}
	}
	
	/**
	 * Resets the other half of a recycled row. It clears text and click listeners and hides sound,
	 * duration, video container, play overlay and every upload indicator, but leaves the text view
	 * visible. Long-click listeners are not cleared; getView assigns them again. A later
	 * setOnClickListener makes a view clickable again, since the framework does that whenever a
	 * listener is set.
	 */
	private void setOtherViewGone(ItemView holder) {
		holder.tv_other_word.setText("");
		holder.tv_other_word.setOnClickListener(null);
		holder.tv_other_word.setClickable(false);
		holder.tv_other_word.setLongClickable(false);
		holder.rl_other_content.setOnClickListener(null);
		holder.tv_other_word.setVisibility(View.VISIBLE);
		holder.ll_other_sound.setVisibility(View.GONE);
		holder.tv_other_time.setText("");
		holder.tv_other_time.setVisibility(View.GONE);
		holder.rl_other_video.setVisibility(View.GONE);
		holder.imv_other_video_play.setVisibility(View.GONE);
		
		holder.other_ll_pbpic.setVisibility(View.GONE);
		holder.other_tv_pbpic.setVisibility(View.GONE);
		holder.other_pb_video.setVisibility(View.GONE);
		holder.other_pb_voice_conent.setVisibility(View.GONE);
		holder.other_imv_upload_failed.setVisibility(View.GONE);
	}

	/**
	 * Same reset for the self half, except that the text view is hidden and the duration text is
	 * left as it was; the bind branches set both again where needed.
	 */
	private void setSelfViewGone(ItemView holder) {
		holder.tv_self_word.setText("");
		holder.tv_self_word.setOnClickListener(null);
		holder.tv_self_word.setClickable(false);
		holder.tv_self_word.setLongClickable(false);
		holder.rl_self_content.setOnClickListener(null);
		holder.tv_self_word.setVisibility(View.GONE);
		holder.ll_self_sound.setVisibility(View.GONE);

		holder.tv_self_time.setVisibility(View.GONE);
		holder.rl_self_video.setVisibility(View.GONE);
		holder.imv_self_video_play.setVisibility(View.GONE);

		holder.self_ll_pbpic.setVisibility(View.GONE);
		holder.self_tv_pbpic.setVisibility(View.GONE);
		holder.self_pb_video.setVisibility(View.GONE);
		holder.self_pb_voice_conent.setVisibility(View.GONE);
		holder.self_imv_upload_failed.setVisibility(View.GONE);
	}

	/**
	 * Plays a local file for a voice comment that is uploading or failed. A tap on the row whose
	 * animation equals self_anim while the player is started stops playback. Any other tap stops
	 * running animations and, if the upload file exists, plays it and records its animation in
	 * self_anim, whichever half the row belongs to. A missing file makes the tap do nothing beyond
	 * stopping animations.
	 */
	private OnClickListener getVoiceContentLocalOnClickListener(final ImageView imv,
			final aquaAttachmentObject _attach) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_attach != null) {
					if (self_anim != null
							&& self_anim.equals(imv.getTag())
							&& AudioPlayer.mMediaPlayer != null
							&& AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
						AudioPlayer.stop();
						stopAnim();
					} else {
						stopAnim();
						if (_attach._uploadAttachmentFile != null
								&& _attach._uploadAttachmentFile.file != null
								&& _attach._uploadAttachmentFile.file.exists()) {
							String url = _attach._uploadAttachmentFile.file.getAbsolutePath();
							if (TextUtils.isEmpty(url)) {
								MyToast.show("local file not found", Toast.LENGTH_LONG);
							} else {
								// 开始播放
								AudioPlayer.setDataSource(url, false);
								// The animation starts immediately. In this class, the only
								// AudioPlayer.play call is in iPlayCallBack.playPrepared.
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
	 * Chooses the animation field by the tapped view's id: the self content root checks self_anim
	 * and the other content root checks other_anim. Taps on any other view do nothing. A second
	 * tap on the playing row stops it; a tap on another row stops the running animation and
	 * streams this attachment.
	 */
	private OnClickListener getVoiceContentOnClickListener(final ImageView imv,
			final aquaAttachmentObject _attach) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.liw_dp_selfContentRoot_rl) {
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
				} else if (v.getId() == R.id.liw_dp_otherContentRoot_rl) {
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

			// Streams the attachment's server URL. An empty URL only shows a toast. The started
			// animation is recorded in other_anim for the other half and self_anim otherwise.
			private void playAudio() {
				if (_attach != null) {
					String url = _attach.getURL();
					if (TextUtils.isEmpty(url)) {
						MyToast.show("url is null", Toast.LENGTH_LONG);
					} else {
						// 开始播放
						AudioPlayer.setDataSource(url, false);
						AnimationDrawable _anim = (AnimationDrawable) imv.getTag();
						if (imv.getId() == R.id.liw_dp_otherSound_iv) {
							other_anim = _anim;
						} else {
							self_anim = _anim;
						}
						if (_anim != null) {
							_anim.start();
						}
					}
				}
			}
		};
	}

	/**
	 * Pauses the previous page's player, then opens the full-screen media player with the server
	 * URL and object name. FLAG_ACTIVITY_NEW_TASK allows startActivity from a context that is not
	 * an Activity.
	 */
	private OnClickListener getVideoContentOnClickListener(final aquaAttachmentObject _attach) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_attach != null) {
					CommonLibInteractiveWatch.prevPagePlayerPause(false);
					Intent intent = new Intent(context, FullScreenMediaPlayerActivity.class);
					intent.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, _attach.getURL());
					intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, _attach.objectName);
					context.startActivity(intent);
				}
			}
		};
	}

	/**
	 * Opens the full-screen picture viewer with the server URL in a nested bundle under the key
	 * Image_path, the same layout openFullScreenPicVideo builds for that key.
	 */
	private OnClickListener getImageContentOnClickListener(final aquaAttachmentObject _attach) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_attach != null) {
					Intent intent = new Intent(context, FullScreenPicActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("Image_path", _attach.getURL());
					intent.putExtra("bundle", bundle);
					context.startActivity(intent);
				}
			}
		};
	}

	/**
	 * Registered with AudioPlayer by initAudioPlayer. When preparation completes, playback starts.
	 * Completion or an error stops the player and resets whichever voice animation is running, so
	 * the bubble returns to its first frame.
	 */
	private IPlayCallBack iPlayCallBack = new IPlayCallBack() {

		@Override
		public void playPrepared(MediaPlayer mMediaPlayer) {
			Log.debug("playPrepared");
			AudioPlayer.play();
		}

		@Override
		public void playFinish(MediaPlayer mediaplayer) {
			Log.debug("playPrepared");
			AudioPlayer.stop();
			stopAnim();
		}

		@Override
		public void playError(MediaPlayer mediaplayer, int what, int extra, String errorDess) {
			Log.debug("playPrepared");
			AudioPlayer.stop();
			stopAnim();
		}
	};

	/**
	 * A running animation is moved to frame 0 before it stops, so the icon rests on its first
	 * frame, and the field is then cleared. A field whose animation is not running keeps its
	 * value.
	 */
	private void stopAnim() {
		if (self_anim != null) {
			if (self_anim.isRunning()) {
				self_anim.selectDrawable(0);
				self_anim.stop();
				self_anim = null;
			}
		}

		if (other_anim != null) {

			if (other_anim.isRunning()) {
				other_anim.selectDrawable(0);
				other_anim.stop();
				other_anim = null;
			}
		}
	}

	/**
	 * Clears the shared player callback first, so later player events no longer reach this
	 * adapter, then stops playback and resets any running voice animation.
	 */
	public void destroy() {
		Log.info("destroy");
		AudioPlayer.setUserCallbackFunc(null);
		AudioPlayer.stop();
		stopAnim();
	}

	/**
	 * Used for thumbnails of comments still uploading or failed, and acts only while
	 * DiscussionPage is the current page. An image opens the viewer with the upload file's JSON
	 * under the key uploadFile. A vedio opens the player with the local file path and object name.
	 * Other types, or a missing upload file, do nothing.
	 */
	private OnClickListener getImageContentLocalOnClickListener(
			final aquaAttachmentObject _attach) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_attach != null) {
					if (manager != null) {
						SingleActivityPage _spage = manager.getCurrentPageLink();
						if (_spage != null && _spage.getPageName() != null
								&& _spage.getPageName().compareTo(DiscussionPage.class.getName()) == 0) {
							if (_attach._uploadAttachmentFile != null
									&& _attach._uploadAttachmentFile.file != null
									&& _attach.attachmentType.compareTo("image") == 0) {
								openFullScreenPicVideo("uploadFile",
										_attach._uploadAttachmentFile.toJSONObject().toString(), null);
							} else if (_attach._uploadAttachmentFile != null
									&& _attach._uploadAttachmentFile.file != null
									&& _attach.attachmentType.compareTo("vedio") == 0) {
								openFullScreenPicVideo("Video_url",
										_attach._uploadAttachmentFile.file.getAbsolutePath(), _attach.objectName);
							}
						}
					}
				}
			}
		};
	}

	/**
	 * Logs key and value, then dispatches on the key. Video_url pauses the previous page's player
	 * and opens the media player, adding the name only when it is non-empty. Image_path and
	 * uploadFile open the picture viewer with the value stored under that same key in a nested
	 * bundle. Any other key, or a null context, key or value, does nothing.
	 */
	private void openFullScreenPicVideo(String _key, String _value, String _videoName) {
		Log.info("key = " + _key);
		Log.info("value = " + _value);
		if (context != null && _key != null && _value != null) {
			if (_key.equals("Video_url")) {
				CommonLibInteractiveWatch.prevPagePlayerPause(false);
				Intent intent = new Intent(context, FullScreenMediaPlayerActivity.class);
				intent.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, _value);
				if (_videoName != null && _videoName.length() > 0) {
					intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, _videoName);
				}
				context.startActivity(intent);
			} else if (_key.equals("Image_path") || _key.equals("uploadFile")) {
				Intent intent = new Intent(context, FullScreenPicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(_key, _value);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}
		}
	}

	private void ateUser(final Comment _comment) {
		Log.info("ateUser");
		if (manager != null) {
			SingleActivityPage _spage = manager.getCurrentPageLink();
			if (_spage != null && _spage.getPageName() != null
					&& _spage.getPageName().compareTo(DiscussionPage.class.getName()) == 0) {
				DiscussionPage _dpage = (DiscussionPage) _spage.getFragment(DiscussionPage.class.getName(),InitLibInteractiveWatch.playDrawLayoutName);
				if (_comment.commenterName != null
						&& _comment.commenterName.length() > 0) {
					_dpage.mInputControlsView.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
					_dpage.mInputControlsView.showVoiceLayoutOrInputLayout();

					String _msg = _dpage.mInputControlsView.getTextInputEditTextValue();
					if (_msg == null) {
						_msg = "@" + _comment.commenterName + ' ';
					} else {
						_msg += "@" + _comment.commenterName + ' ';
					}
					_dpage.mInputControlsView.setTextInputEditTextValue(_msg);
				}
			}
		}
	}

	/**
	 * Passed to Comment.create when a failed upload is retried. Handler(Callback) binds to the
	 * looper of the thread that creates the adapter, so handleMessage runs on that thread. Every
	 * message, whatever its what, makes the current DiscussionPage reload its comments with
	 * updateCommentList(false). Returning false passes the message on to Handler.handleMessage,
	 * which does nothing by default.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (manager != null) {
				SingleActivityPage _spage = manager.getCurrentPageLink();
				if (_spage != null && _spage.getPageName() != null
						&& _spage.getPageName().compareTo(DiscussionPage.class.getName()) == 0) {
					DiscussionPage _dpage = (DiscussionPage) _spage.getFragment(
							DiscussionPage.class.getName(),InitLibInteractiveWatch.playDrawLayoutName);
					if (_dpage != null) {
						_dpage.updateCommentList(false);
					}
				}
			}
			return false;
		}
	});

	/**
	 * Hands a non-empty server URL to a new OpenAttachmentDownload with vertical style; a null
	 * attachment, an empty URL or a null context makes the tap do nothing.
	 */
	private OnClickListener openAttachmentDownloadOnClickListener(final aquaAttachmentObject _attach) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_attach != null) {
					String _url = _attach.getURL();
					if (!TextUtils.isEmpty(_url) && context != null) {
						new OpenAttachmentDownload(context, OpenAttachmentDownload.Style.VERTICAL,_url, false, null);
					}
				}
			}
		};
	}

	/**
	 * Row holder created once per inflated row and kept in the row's tag. Views come in other_ and
	 * self_ pairs for the two mirrored halves, and getView touches only the pair for the half it
	 * shows.
	 */
	class ItemView {
		public TextView tv_time = null; // 发送时间
		public RelativeLayout rl_other = null;
		public RelativeLayout rl_other_content = null;
		public ImageView imv_other_avatar = null;
		public TextView tv_other_avatar = null;
		public TextView tv_other_word = null;
		public LinearLayout ll_other_sound = null;
		/**
		 * getView also stores this view's background AnimationDrawable in its tag, which the voice
		 * listeners compare with other_anim.
		 */
		public ImageView imv_sound_anim_other = null;
		public RelativeLayout rl_other_video = null;
		public ImageView imv_other_video_play = null;
		public ImageView imv_other_video_thumb = null;
		public TextView tv_other_time = null;
		public TextView otherAttachFileName_tv = null;
		public LinearLayout other_ll_pbpic = null;
		public TextView other_tv_pbpic = null;
		public ProgressBar other_pb_video = null;
		public ProgressBar other_pb_voice_conent = null;
		public ImageView other_imv_upload_failed = null;

		public RelativeLayout rl_self = null;
		public RelativeLayout rl_self_content = null;
		public ImageView imv_self_avatar = null;
		public TextView tv_self_avatar = null;
		public TextView tv_self_word = null;
		public LinearLayout ll_self_sound = null;
		/**
		 * Its tag holds its background AnimationDrawable, compared with self_anim when a voice row
		 * is tapped.
		 */
		public ImageView imv_sound_anim_self = null;
		public RelativeLayout rl_self_video = null;
		public ImageView imv_self_video_play = null;
		public ImageView imv_self_video_thumb = null;
		public TextView tv_self_time = null;
		public TextView selfAttachFileName_tv = null;
		public LinearLayout self_ll_pbpic = null;
		public TextView self_tv_pbpic = null;
		public ProgressBar self_pb_video = null;
		public ProgressBar self_pb_voice_conent = null;
		public ImageView self_imv_upload_failed = null;
	}
}
