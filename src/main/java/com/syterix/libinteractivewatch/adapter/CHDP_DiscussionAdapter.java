/*
 * Binds a list of Comment objects to chat-style rows for a course-hour discussion. Each row shows
 * one of two halves: the "self" half when isTeacher is 1, the "other" half for any other value.
 * getView reuses an ItemView holder, resets every sub-view, then shows one of several bodies:
 * text, a voice clip, a video or image thumbnail, or a generic attachment taken from the first
 * attachment. It can also add an upload progress indicator or a failed marker. Taps go to the
 * static AudioPlayer, full-screen activities, an attachment downloader or a web dialog, while long
 * taps and retries reach the CourseHourDetailPage fragment found through the page manager. The
 * fields self_anim and other_anim track the voice animation running across all rows, and destroy
 * detaches the player callback.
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
import android.text.SpannableString;
import android.text.Spanned;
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

import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.commentmoreoptionview.WebDialog;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.fragment.CourseHourDetailPage;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.audio.IPlayCallBack;
import com.syterix.mylibbase.fontsize.DisplayUtil;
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
 * The adapter keeps the list reference passed to its constructor, so the caller changes that list
 * and then calls notifyDataSetChanged to refresh rows; getView reads every field of each Comment
 * afresh on each call.
 */
public class CHDP_DiscussionAdapter extends BaseAdapter {

	private static Logger Log = Logger.getLogger(CHDP_DiscussionAdapter.class);

	private Context context = null;
	private List<Comment> comments = null;
	/**
	 * The voice animation started from an "other" row through the remote voice listener, kept so a
	 * second tap on that row can stop it; stopAnim clears it.
	 */
	private AnimationDrawable other_anim = null;
	/**
	 * The voice animation most recently started by a tap, from either half; the remote listener
	 * moves it to other_anim when the tap came from an "other" row.
	 */
	private AnimationDrawable self_anim = null;
	/**
	 * Looked up once when the adapter is built. If no manager is registered under that name, every
	 * action that needs the detail page does nothing: retry, revoke, mention and local preview.
	 */
	private SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);

	/**
	 * Registering the player callback here means the last adapter constructed receives AudioPlayer
	 * events, since AudioPlayer holds a single static callback.
	 */
	public CHDP_DiscussionAdapter(Context context, List<Comment> comments) {
		this.context = context;
		this.comments = comments;
		initAudioPlayer(context);
	}

	/**
	 * Replaces AudioPlayer's static context and callback, so any adapter registered earlier stops
	 * getting prepared, finish and error events.
	 */
	public void initAudioPlayer(Context context) {
		AudioPlayer.setContext(context);
		AudioPlayer.setUserCallbackFunc(iPlayCallBack);
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows, so the ListView never calls getItem
		// on them.
		return comments != null && comments.size() > 0 ? comments.size() : 0;
	}

	@Override
	public Comment getItem(int position) {
		// Returns null only for a null or empty list; for a non-empty list the position goes
		// straight to List.get without a range check.
		return comments != null && comments.size() > 0 ? comments.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when comments are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		ItemView holder = null;
		// Views are looked up only when a new row is inflated; reused rows get the same holder
		// back through the view tag.
		if (convertView == null) {
			rowView = LayoutInflater.from(context).inflate(R.layout.liw_chdp_discuss_list_item, null);
			holder = new ItemView();
			holder.tv_time = (TextView) rowView.findViewById(R.id.liw_chdp_sendTime_tv);

			holder.rl_other = (RelativeLayout) rowView.findViewById(R.id.liw_chdp_itemOtherRoot_rl);
			holder.imv_other_avatar = (ImageView) rowView.findViewById(R.id.liw_chdp_otherAvatar_iv);
			RelativeLayout.LayoutParams params_other_avatar = (RelativeLayout.LayoutParams) holder.imv_other_avatar.getLayoutParams();
			// Both avatars are resized from a base value of 64 through DisplayUtil's separate
			// width and height conversions, once per inflated row.
			params_other_avatar.width = (int) DisplayUtil.widthpx2px(64);
			params_other_avatar.height = (int) DisplayUtil.heightpx2px(64);
			holder.imv_other_avatar.setLayoutParams(params_other_avatar);
			holder.tv_other_avatar = (TextView) rowView.findViewById(R.id.liw_chdp_otherAvatarName_tv);
			holder.rl_other_content = (RelativeLayout) rowView.findViewById(R.id.liw_chdp_otherContentRoot_rl);
			holder.tv_other_word = (TextView) rowView.findViewById(R.id.liw_chdp_otherTXT_tv);
			holder.ll_other_sound = (LinearLayout) rowView.findViewById(R.id.liw_chdp_otherSound_ll);
			holder.imv_sound_anim_other = (ImageView) rowView.findViewById(R.id.liw_chdp_otherSound_iv);
			holder.tv_other_time = (TextView) rowView.findViewById(R.id.liw_chdp_otherSoundTime_tv);
			holder.rl_other_video = (RelativeLayout) rowView.findViewById(R.id.liw_chdp_otherAttachRoot_rl);
			holder.imv_other_video_thumb = (ImageView) rowView.findViewById(R.id.liw_chdp_otherAttachThumb_iv);
			holder.imv_other_video_play = (ImageView) rowView.findViewById(R.id.liw_chdp_otherAttachVideoTip_iv);
			holder.otherAttachName_tv = (TextView) rowView.findViewById(R.id.liw_chdp_otherAttachName_tv);
			holder.other_ll_pbpic = (LinearLayout) rowView.findViewById(R.id.liw_chdp_otherUploadPic_ll);
			holder.other_tv_pbpic = (TextView) rowView.findViewById(R.id.liw_chdp_otherUploadPic_tv);
			holder.other_pb_video = (ProgressBar) rowView.findViewById(R.id.liw_chdp_otherUploadVideo_pb);
			holder.other_pb_voice_conent = (ProgressBar) rowView.findViewById(R.id.liw_chdp_otherUploadVoice_pb);
			holder.other_imv_upload_failed = (ImageView) rowView.findViewById(R.id.liw_chdp_otherUploadFailed_iv);

			holder.rl_self = (RelativeLayout) rowView.findViewById(R.id.liw_chdp_itemSelfRoot_rl);
			holder.imv_self_avatar = (ImageView) rowView.findViewById(R.id.liw_chdp_selfAvatar_iv);
			RelativeLayout.LayoutParams params_self_avatar = (RelativeLayout.LayoutParams) holder.imv_self_avatar.getLayoutParams();
			params_self_avatar.width = (int) DisplayUtil.widthpx2px(64);
			params_self_avatar.height = (int) DisplayUtil.heightpx2px(64);
			holder.imv_self_avatar.setLayoutParams(params_self_avatar);
			holder.tv_self_avatar = (TextView) rowView.findViewById(R.id.liw_chdp_selfAvatarName_tv);
			holder.rl_self_content = (RelativeLayout) rowView.findViewById(R.id.liw_chdp_selfContentRoot_rl);
			holder.tv_self_word = (TextView) rowView.findViewById(R.id.liw_chdp_selfTXT_tv);
			holder.ll_self_sound = (LinearLayout) rowView.findViewById(R.id.liw_chdp_selfSound_ll);
			holder.imv_sound_anim_self = (ImageView) rowView.findViewById(R.id.liw_chdp_selfSound_iv);
			holder.tv_self_time = (TextView) rowView.findViewById(R.id.liw_chdp_selfSoundTime_tv);
			holder.rl_self_video = (RelativeLayout) rowView.findViewById(R.id.liw_chdp_selfAttachRoot_rl);
			holder.imv_self_video_thumb = (ImageView) rowView.findViewById(R.id.liw_chdp_selfAttachThumb_iv);
			holder.imv_self_video_play = (ImageView) rowView.findViewById(R.id.liw_chdp_selfAttachVideoTip_iv);
			holder.selfAttachName_tv = (TextView) rowView.findViewById(R.id.liw_chdp_selfAttachName_tv);
			holder.self_ll_pbpic = (LinearLayout) rowView.findViewById(R.id.liw_chdp_selfUploadPic_ll);
			holder.self_tv_pbpic = (TextView) rowView.findViewById(R.id.liw_chdp_selfUploadPic_tv);
			holder.self_pb_video = (ProgressBar) rowView.findViewById(R.id.liw_chdp_selfUploadVideo_pb);
			holder.self_pb_voice_conent = (ProgressBar) rowView.findViewById(R.id.liw_chdp_selfUploadVoice_pb);
			holder.self_imv_upload_failed = (ImageView) rowView.findViewById(R.id.liw_chdp_selfUploadFailed_iv);
			// Storing the holder as the tag is what lets the else branch skip every findViewById
			// on reuse.
			rowView.setTag(holder);
		} else {
			holder = (ItemView) rowView.getTag();
		}
		// A recycled row still carries the previous comment's visibility, so both halves and both
		// attachment names are hidden before the current comment decides what to show.
		holder.rl_other.setVisibility(View.GONE);
		holder.rl_self.setVisibility(View.GONE);
		holder.otherAttachName_tv.setVisibility(View.GONE);
		holder.selfAttachName_tv.setVisibility(View.GONE);

		// Declared final so the anonymous listeners below can capture this row's comment.
		final Comment mComment = getItem(position);
		if (mComment != null) {
			// A long press on either avatar mentions the commenter in the input box; returning
			// false leaves the event unconsumed.
			holder.imv_other_avatar.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					ateUser(mComment);
					return false;
				}
			});
			holder.imv_self_avatar.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					ateUser(mComment);
					return false;
				}
			});
			// A positive ctime is treated as epoch milliseconds, which DateFormat.format accepts
			// as a Number; zero or negative shows a fixed label instead.
			if (mComment.ctime > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				holder.tv_time.setText(sdf.format(mComment.ctime) + "");
			} else {
				holder.tv_time.setText("\u521a\u521a");
			}

			// Each sound icon's background is cast to AnimationDrawable and placed in the icon's
			// tag. The voice listeners later compare self_anim or other_anim with this tag to tell
			// whether the tapped row is the one playing.
			AnimationDrawable otherAnimBackground = (AnimationDrawable) holder.imv_sound_anim_other.getBackground();
			holder.imv_sound_anim_other.setTag(otherAnimBackground);
			AnimationDrawable selfAnimBackground = (AnimationDrawable) holder.imv_sound_anim_self.getBackground();
			holder.imv_sound_anim_self.setTag(selfAnimBackground);

			// uploadStatus: 1 = uploading, 3 = upload failed
			if (mComment.isTeacher == 1) {
				holder.rl_other.setVisibility(View.GONE);
				holder.rl_self.setVisibility(View.VISIBLE);
				// Clears every self sub-view before the checks below, which only turn on the parts
				// this comment needs.
				setSelfViewGone(holder);

				// While uploading, the type of the first pending attachment chooses the indicator.
				// Image shows a percentage, so uploadProgress 42 gives "42%", "vedio" fills the
				// progress bar, and voice shows the voice spinner. An empty or null pending list
				// also falls back to the voice spinner.
				if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					aquaAttachmentObject _uploadAttachmentObject = null;
					if (mComment.uploadAquaAttachmentObjects != null && mComment.uploadAquaAttachmentObjects.size() > 0) {
						_uploadAttachmentObject = mComment.uploadAquaAttachmentObjects.get(0);
						if (_uploadAttachmentObject != null) {
							if (_uploadAttachmentObject.attachmentType.compareTo("voice") == 0) {
								holder.self_pb_voice_conent.setVisibility(View.VISIBLE);
							} else if (_uploadAttachmentObject.attachmentType.compareTo("image") == 0) {
								holder.self_ll_pbpic.setVisibility(View.VISIBLE);
								holder.self_tv_pbpic.setVisibility(View.VISIBLE);
								holder.self_tv_pbpic.setText(String.valueOf(mComment.uploadProgress) + "%");
							} else if (_uploadAttachmentObject.attachmentType.compareTo("vedio") == 0) {
								holder.self_pb_video.setVisibility(View.VISIBLE);
								holder.self_pb_video.setProgress(mComment.uploadProgress);
							}
						}
					} else {
						holder.self_pb_voice_conent.setVisibility(View.VISIBLE);
					}
				} else if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
					holder.self_imv_upload_failed.setVisibility(View.VISIBLE);
					holder.self_imv_upload_failed.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (manager != null) {
								SingleActivityPage currentPage = manager.getCurrentPageLink();
								if (currentPage != null && currentPage.getPageName() != null && currentPage.getPageName().compareTo(CourseHourDetailPage.class.getName()) == 0) {
									// The fragment is looked up under the container it was
									// opened in, InitLibInteractiveWatch.homeDrawLayoutName.
									CourseHourDetailPage cpage = (CourseHourDetailPage) currentPage.getFragment(CourseHourDetailPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);

									if (cpage != null) {
										// The retry passes uploadHandler, whose messages make the
										// page reload its comment list; the flag on the page is
										// also set so it refreshes its detail list.
										mComment.create(null, null, null, null, uploadHandler);
										cpage.isRefreshMessageDetailList = true;
									}
								}
							}
						}
					});
				}

				if (mComment.commenterName != null) {
					holder.tv_self_avatar.setText(mComment.commenterName);
				}
				// The avatar placeholder is shown until the commenter's image loads, or in its
				// place if none loads.
				ImageCache.displayImage(mComment.getCommenterAvatarURL(), holder.imv_self_avatar, R.drawable.liw_chdp_avatar_bg);
				// Non-empty text wins over attachments: a comment with both content and
				// attachments is shown as text only.
				if (mComment.content != null && mComment.content.length() > 0) {
					if (mComment.content.toLowerCase().contains("http://") || mComment.content.toLowerCase().contains("https://")) {
						SpannableString sp = new SpannableString(mComment.content);
						int urlStart = 0;
						if (mComment.content.toLowerCase().contains("http://")) {
							urlStart = mComment.content.toLowerCase().indexOf("http://");
						} else if (mComment.content.toLowerCase().contains("https://")) {
							urlStart = mComment.content.toLowerCase().indexOf("https://");
						}
						sp.setSpan(new ForegroundColorSpan(Color.parseColor("#20adf3")), urlStart, mComment.content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						sp.setSpan(new UnderlineSpan(), urlStart, mComment.content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_self_word.setText(sp);
						holder.tv_self_word.setVisibility(View.VISIBLE);
						// Tapping a linked message passes the whole content string to WebDialog,
						// not just the URL part.
						holder.tv_self_word.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								new WebDialog(context).show(mComment.content);
							}
						});
						holder.tv_self_word.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
					} else {
						// Plain text clears the text view's click and long-click listeners a
						// linked message may have left on this reused view. The long press moves
						// to the content container instead.
						holder.tv_self_word.setTextColor(0xff7f8289);
						holder.tv_self_word.setOnClickListener(null);
						holder.tv_self_word.setOnLongClickListener(null);
						holder.tv_self_word.setClickable(false);
						holder.tv_self_word.setLongClickable(false);
						holder.rl_self_content.setOnClickListener(null);
						holder.tv_self_word.setVisibility(View.VISIBLE);
						holder.tv_self_word.setText(mComment.content);
						holder.rl_self_content.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
					}
					// Text rows hide the voice, media and duration views, which the reset left
					// hidden on the self side.
					holder.ll_self_sound.setVisibility(View.GONE);
					holder.rl_self_video.setVisibility(View.GONE);
					holder.tv_self_time.setVisibility(View.GONE);
				} else {
					// Only the first attachment is shown; any further attachments in the list are
					// ignored.
					if (mComment.attachmentObjects != null && mComment.attachmentObjects.size() > 0) {
						holder.tv_self_word.setText("");
						if (mComment.attachmentObjects.get(0) != null) {
							aquaAttachmentObject attach = mComment.attachmentObjects.get(0);

							if (attach.attachmentType != null) {
								// Voice shows the play length followed by a double-quote mark, so
								// 12 becomes 12". While the comment is failed or uploading, the
								// tap plays the local file; otherwise it plays the attachment URL.
								if (attach.attachmentType.compareTo("voice") == 0) {
									holder.tv_self_word.setText("");
									holder.tv_self_word.setVisibility(View.GONE);
									holder.rl_self_video.setVisibility(View.GONE);
									holder.ll_self_sound.setVisibility(View.VISIBLE);
									holder.tv_self_time.setVisibility(View.VISIBLE);
									holder.tv_self_time.setText(attach.attachmentPlayLength + "\"");
									if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
										holder.rl_self_content.setOnClickListener(getVoiceContentLocalOnClickListener(holder.imv_sound_anim_self, attach));
									} else {
										holder.rl_self_content.setOnClickListener(getVoiceContentOnClickListener(holder.imv_sound_anim_self, attach));
									}
									holder.rl_self_content.setOnLongClickListener(new View.OnLongClickListener() {

										@Override
										public boolean onLongClick(View v) {
											revokeComment(mComment);
											return false;
										}
									});
								} else if (attach.attachmentType.compareTo("vedio") == 0) {
									holder.tv_self_word.setText("");
									holder.tv_self_word.setVisibility(View.GONE);
									holder.ll_self_sound.setVisibility(View.GONE);
									holder.tv_self_time.setText("");
									holder.tv_self_time.setVisibility(View.GONE);
									holder.rl_self_video.setVisibility(View.VISIBLE);
									holder.imv_self_video_play.setVisibility(View.VISIBLE);
									if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
										if (attach._uploadAttachmentFile != null && attach._uploadAttachmentFile.file != null) {
											ImageCache.displayImage(attach._uploadAttachmentFile.file.getAbsolutePath(), holder.imv_self_video_thumb);
										} else {
											holder.imv_self_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_video_bg_normal_org));
										}
										// The local listener opens the local file path in the
										// full-screen player, because it branches on attachment
										// type itself.
										holder.imv_self_video_thumb.setOnClickListener(getImageContentLocalOnClickListener(attach));
									} else {
										if (!TextUtils.isEmpty(attach.getThumbnailURL())) {
											ImageCache.displayImage(attach.getThumbnailURL(), holder.imv_self_video_thumb, R.drawable.liw_dp_video_bg_normal_org);
										} else {
											holder.imv_self_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_video_bg_normal_org));
										}
										holder.imv_self_video_thumb.setOnClickListener(getVideoContentOnClickListener(attach));
									}
									holder.imv_self_video_thumb.setOnLongClickListener(new View.OnLongClickListener() {

										@Override
										public boolean onLongClick(View v) {
											revokeComment(mComment);
											return false;
										}
									});
								} else if (attach.attachmentType.compareTo("image") == 0) {
									holder.tv_self_word.setText("");
									holder.tv_self_word.setVisibility(View.GONE);
									holder.ll_self_sound.setVisibility(View.GONE);
									holder.tv_self_time.setVisibility(View.GONE);
									holder.rl_self_video.setVisibility(View.VISIBLE);
									holder.imv_self_video_play.setVisibility(View.GONE);
									holder.imv_self_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_video_bg_normal_org));
									if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
										if (attach._uploadAttachmentFile != null && attach._uploadAttachmentFile.file != null) {
											ImageCache.displayImage(attach._uploadAttachmentFile.file.getAbsolutePath(), holder.imv_self_video_thumb);
										}
										holder.imv_self_video_thumb.setOnClickListener(getImageContentLocalOnClickListener(attach));
									} else {
										ImageCache.displayImage(attach.getThumbnailURL(), attach.getURL(), holder.imv_self_video_thumb, R.drawable.liw_dp_video_bg_normal_org);
										holder.imv_self_video_thumb.setOnClickListener(getImageContentOnClickListener(attach));
									}
									holder.imv_self_video_thumb.setOnLongClickListener(new View.OnLongClickListener() {

										@Override
										public boolean onLongClick(View v) {
											revokeComment(mComment);
											return false;
										}
									});
								}// else if
								else {
									holder.tv_self_word.setText("");
									holder.tv_self_word.setVisibility(View.GONE);
									holder.ll_self_sound.setVisibility(View.GONE);
									holder.tv_self_time.setVisibility(View.GONE);

									holder.selfAttachName_tv.setVisibility(View.VISIBLE);
									holder.rl_self_video.setVisibility(View.VISIBLE);
									holder.imv_self_video_play.setVisibility(View.GONE);
									holder.selfAttachName_tv.setText(UrlDeal.decodeURIComponent(attach.attachmentName));
									holder.imv_self_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_attachfile_bg_org));
									holder.imv_self_video_thumb.setOnClickListener(openAttachmentDownloadOnClickListener(attach));
									holder.imv_self_video_thumb.setOnLongClickListener(new View.OnLongClickListener() {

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
			} else {
				// The other half repeats the self logic with the other_ views.
				holder.rl_other.setVisibility(View.VISIBLE);
				holder.rl_self.setVisibility(View.GONE);
				// Unlike the self reset, setOtherViewGone leaves the text view visible but empty,
				// so a comment with no content and no attachments shows an empty text area.
				setOtherViewGone(holder);

				if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					aquaAttachmentObject _uploadAttachmentObject = null;
					if (mComment.uploadAquaAttachmentObjects != null && mComment.uploadAquaAttachmentObjects.size() > 0) {
						_uploadAttachmentObject = mComment.uploadAquaAttachmentObjects.get(0);
						if (_uploadAttachmentObject != null) {
							if (_uploadAttachmentObject.attachmentType.compareTo("voice") == 0) {
								holder.other_pb_voice_conent.setVisibility(View.VISIBLE);
							} else if (_uploadAttachmentObject.attachmentType.compareTo("image") == 0) {
								holder.other_ll_pbpic.setVisibility(View.VISIBLE);
								holder.other_tv_pbpic.setVisibility(View.VISIBLE);
								holder.other_tv_pbpic.setText(String.valueOf(mComment.uploadProgress) + "%");
							} else if (_uploadAttachmentObject.attachmentType.compareTo("vedio") == 0) {
								holder.other_pb_video.setVisibility(View.VISIBLE);
								holder.other_pb_video.setProgress(mComment.uploadProgress);
							}
						}
					} else {
						holder.other_pb_voice_conent.setVisibility(View.VISIBLE);
					}
				} else if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
					holder.other_imv_upload_failed.setVisibility(View.VISIBLE);
					holder.other_imv_upload_failed.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (manager != null) {
								SingleActivityPage currentPage = manager.getCurrentPageLink();
								if (currentPage != null && currentPage.getPageName() != null && currentPage.getPageName().compareTo(CourseHourDetailPage.class.getName()) == 0) {
									CourseHourDetailPage cpage = (CourseHourDetailPage) currentPage.getFragment(CourseHourDetailPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);

									if (cpage != null) {
										mComment.create(null, null, null, null, uploadHandler);
										cpage.isRefreshMessageDetailList = true;
									}
								}
							}
						}
					});
				}

				if (mComment.commenterName != null) {
					holder.tv_other_avatar.setText(mComment.commenterName);
				}
				ImageCache.displayImage(mComment.getCommenterAvatarURL(), holder.imv_other_avatar, R.drawable.liw_chdp_avatar_bg);
				if (mComment.content != null && mComment.content.length() > 0) {
					if (mComment.content.toLowerCase().contains("http://") || mComment.content.toLowerCase().contains("https://")) {
						SpannableString sp = new SpannableString(mComment.content);
						int urlStart = 0;
						if (mComment.content.toLowerCase().contains("http://")) {
							urlStart = mComment.content.toLowerCase().indexOf("http://");
						} else if (mComment.content.toLowerCase().contains("https://")) {
							urlStart = mComment.content.toLowerCase().indexOf("https://");
						}
						sp.setSpan(new ForegroundColorSpan(Color.parseColor("#20adf3")), urlStart, mComment.content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						sp.setSpan(new UnderlineSpan(), urlStart, mComment.content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_other_word.setText(sp);
						holder.tv_other_word.setVisibility(View.VISIBLE);
						holder.tv_other_word.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								new WebDialog(context).show(mComment.content);
							}
						});
						holder.tv_other_word.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								revokeComment(mComment);
								return false;
							}
						});
					} else {
						holder.tv_other_word.setTextColor(0xff7f8289);
						holder.tv_other_word.setOnClickListener(null);
						holder.tv_other_word.setOnLongClickListener(null);
						holder.tv_other_word.setClickable(false);
						holder.tv_other_word.setLongClickable(false);
						holder.rl_other_content.setOnClickListener(null);
						holder.tv_other_word.setVisibility(View.VISIBLE);
						holder.tv_other_word.setText(mComment.content);
						holder.rl_other_content.setOnLongClickListener(new View.OnLongClickListener() {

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
				} else {
					if (mComment.attachmentObjects != null && mComment.attachmentObjects.size() > 0) {
						if (mComment.attachmentObjects.get(0) != null) {
							aquaAttachmentObject attach = mComment.attachmentObjects.get(0);

							if (attach.attachmentType != null) {
								// equals gives the same result as the compareTo == 0 checks in the
								// self branch, since attachmentType is known to be non-null here.
								if (attach.attachmentType.equals("voice")) {
									holder.tv_other_word.setText("");
									holder.tv_other_word.setVisibility(View.GONE);
									holder.rl_other_video.setVisibility(View.GONE);
									holder.ll_other_sound.setVisibility(View.VISIBLE);
									holder.tv_other_time.setVisibility(View.VISIBLE);
									holder.tv_other_time.setText(attach.attachmentPlayLength + "\"");
									if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
										holder.rl_other_content.setOnClickListener(getVoiceContentLocalOnClickListener(holder.imv_sound_anim_other, attach));
									} else {
										holder.rl_other_content.setOnClickListener(getVoiceContentOnClickListener(holder.imv_sound_anim_other, attach));
									}
									holder.rl_other_content.setOnLongClickListener(new View.OnLongClickListener() {

										@Override
										public boolean onLongClick(View v) {
											revokeComment(mComment);
											return false;
										}
									});
								} else if (attach.attachmentType.equals("vedio")) {
									holder.tv_other_word.setText("");
									holder.tv_other_word.setVisibility(View.GONE);
									holder.ll_other_sound.setVisibility(View.GONE);
									holder.tv_other_time.setText("");
									holder.tv_other_time.setVisibility(View.GONE);
									holder.rl_other_video.setVisibility(View.VISIBLE);
									holder.imv_other_video_play.setVisibility(View.VISIBLE);

									// The placeholder is set before the checks because neither the
									// local branch nor the remote branch sets one when its source
									// is missing.
									holder.imv_other_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_video_bg_normal_org));
									if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
										if (attach._uploadAttachmentFile != null && attach._uploadAttachmentFile.file != null) {
											ImageCache.displayImage(attach._uploadAttachmentFile.file.getAbsolutePath(), holder.imv_other_video_thumb);
										}
										holder.imv_other_video_thumb.setOnClickListener(getImageContentLocalOnClickListener(attach));
									} else {
										if (attach.getThumbnailURL() != null && attach.getThumbnailURL().length() > 0) {
											ImageCache.displayImage(attach.getThumbnailURL(), holder.imv_other_video_thumb, R.drawable.liw_dp_video_bg_normal_org);
										}
										holder.imv_other_video_thumb.setOnClickListener(getVideoContentOnClickListener(attach));
									}
									holder.imv_other_video_thumb.setOnLongClickListener(new View.OnLongClickListener() {

										@Override
										public boolean onLongClick(View v) {
											revokeComment(mComment);
											return false;
										}
									});
								} else if (attach.attachmentType.equals("image")) {
									holder.tv_other_word.setText("");
									holder.tv_other_word.setVisibility(View.GONE);
									holder.ll_other_sound.setVisibility(View.GONE);
									holder.tv_other_time.setText("");
									holder.tv_other_time.setVisibility(View.GONE);
									holder.rl_other_video.setVisibility(View.VISIBLE);
									holder.imv_other_video_play.setVisibility(View.GONE);
									if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
										if (attach._uploadAttachmentFile != null && attach._uploadAttachmentFile.file != null) {
											ImageCache.displayImage(attach._uploadAttachmentFile.file.getAbsolutePath(), holder.imv_other_video_thumb);
										} else {
											holder.imv_other_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_video_bg_normal_org));
										}
										holder.imv_other_video_thumb.setOnClickListener(getImageContentLocalOnClickListener(attach));
									} else {
										ImageCache.displayImage(attach.getThumbnailURL(), attach.getURL(), holder.imv_other_video_thumb, R.drawable.liw_dp_video_bg_normal_org);
										holder.imv_other_video_thumb.setOnClickListener(getImageContentOnClickListener(attach));
									}
									holder.imv_other_video_thumb.setOnLongClickListener(new View.OnLongClickListener() {

										@Override
										public boolean onLongClick(View v) {
											revokeComment(mComment);
											return false;
										}
									});
								}// else if
								else {
									holder.tv_other_word.setText("");
									holder.tv_other_word.setVisibility(View.GONE);
									holder.ll_other_sound.setVisibility(View.GONE);
									holder.tv_other_time.setText("");
									holder.tv_other_time.setVisibility(View.GONE);

									holder.otherAttachName_tv.setVisibility(View.VISIBLE);
									holder.rl_other_video.setVisibility(View.VISIBLE);
									holder.imv_other_video_play.setVisibility(View.GONE);
									holder.otherAttachName_tv.setText(UrlDeal.decodeURIComponent(attach.attachmentName));
									holder.imv_other_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_attachfile_bg_org));
									holder.imv_other_video_thumb.setOnClickListener(openAttachmentDownloadOnClickListener(attach));
									holder.imv_other_video_thumb.setOnLongClickListener(new View.OnLongClickListener() {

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
		}
		return rowView;
	}

	/**
	 * Forwards to the detail page's revokeComment, and only when that page is current and its
	 * fragment is found; otherwise the long press has no effect beyond the log line.
	 */
	private void revokeComment(Comment _comment) {
		Log.info("revokeComment _comment=" + _comment);
		if (manager != null) {
			SingleActivityPage currentPage = manager.getCurrentPageLink();
			if (currentPage != null && currentPage.getPageName() != null && currentPage.getPageName().compareTo(CourseHourDetailPage.class.getName()) == 0) {
				CourseHourDetailPage cpage = (CourseHourDetailPage) currentPage.getFragment(CourseHourDetailPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);

				if (cpage != null) {
					cpage.revokeComment(_comment);
				}
			}
		}
	}

	/**
	 * Resets the other half of a reused row. The text view is left visible with empty text, while
	 * every media, duration and progress view is hidden.
	 */
	private void setOtherViewGone(ItemView holder) {
		holder.tv_other_word.setText("");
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
	 * Resets the self half of a reused row, hiding the text view as well as every media, duration
	 * and progress view.
	 */
	private void setSelfViewGone(ItemView holder) {
		holder.tv_self_word.setText("");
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
	 * Toggles playback of a voice file that exists only on the device. A second tap on the row
	 * whose animation is running, while the player is started, stops it. Any other tap stops the
	 * running animation and plays this file. The file must exist; otherwise the tap only stops the
	 * old animation.
	 */
	private View.OnClickListener getVoiceContentLocalOnClickListener(final ImageView imv, final aquaAttachmentObject _attach) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_attach != null) {
					// The tag comparison is only made against self_anim, so this listener starts
					// and stops animations through self_anim for both halves.
					if (self_anim != null && self_anim.equals(imv.getTag()) && AudioPlayer.mMediaPlayer != null && AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
						AudioPlayer.stop();
						stopAnim();
					} else {
						stopAnim();
						if (_attach._uploadAttachmentFile != null && _attach._uploadAttachmentFile.file != null && _attach._uploadAttachmentFile.file.exists()) {
							String url = _attach._uploadAttachmentFile.file.getAbsolutePath();
							// The toast only appears if an existing file somehow yields an empty
							// absolute path; a missing file skips this branch entirely.
							if (TextUtils.isEmpty(url)) {
								MyToast.show("local file not found", Toast.LENGTH_LONG);
							} else {
								// setDataSource only hands the path over; playback itself starts
								// in playPrepared of iPlayCallBack.
								AudioPlayer.setDataSource(url, false);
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
	 * Plays the attachment's remote URL. The clicked container's id tells which half was tapped,
	 * so the running animation can be tracked in self_anim or other_anim for the second-tap stop
	 * check.
	 */
	private View.OnClickListener getVoiceContentOnClickListener(final ImageView imv, final aquaAttachmentObject _attach) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.liw_chdp_selfContentRoot_rl) {
					if (self_anim != null && self_anim.equals(imv.getTag()) && AudioPlayer.mMediaPlayer != null && AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
						AudioPlayer.stop();
						stopAnim();
					} else {
						stopAnim();
						playAudio();
					}
				} else if (v.getId() == R.id.liw_chdp_otherContentRoot_rl) {
					if (other_anim != null && other_anim.equals(imv.getTag()) && AudioPlayer.mMediaPlayer != null && AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
						AudioPlayer.stop();
						stopAnim();
					} else {
						stopAnim();
						playAudio();
						// playAudio always stores the new animation in self_anim; moving it here
						// means a later tap on the same other row matches other_anim and stops
						// playback.
						other_anim = self_anim;
						self_anim = null;
					}
				}
			}

			// An empty URL shows a toast and starts nothing.
			private void playAudio() {
				if (_attach != null) {
					String url = _attach.getURL();
					if (TextUtils.isEmpty(url)) {
						MyToast.show("url is null", Toast.LENGTH_LONG);
					} else {
						AudioPlayer.setDataSource(url, false);
						// The started animation is stored in self_anim here. A tap on the other
						// side then moves it to other_anim. stopAnim resets it when playback ends,
						// fails or is stopped.
						self_anim = (AnimationDrawable) imv.getTag();
						if (self_anim != null) {
							self_anim.start();
						}
					}
				}
			}
		};
	}

	/**
	 * Pauses the underlying page's player before opening the remote video full screen.
	 * FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the adapter's context is not an
	 * Activity.
	 */
	private View.OnClickListener getVideoContentOnClickListener(final aquaAttachmentObject _attach) {
		return new View.OnClickListener() {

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
	 * The key chooses the target. "Video_url" opens the media player with the value as URL and an
	 * optional name. "Image_path" or "uploadFile" opens the picture viewer with the value stored
	 * under that same key in a bundle extra named "bundle". Any other key, or a null context, key
	 * or value, does nothing.
	 */
	private void openFullScreenPicVideo(String key, String Value, String videoName) {
		Log.info("key = " + key);
		Log.info("value = " + Value);
		if (context != null && key != null && Value != null) {
			if (key.equals("Video_url")) {
				CommonLibInteractiveWatch.prevPagePlayerPause(false);
				Intent intent = new Intent(context, FullScreenMediaPlayerActivity.class);
				intent.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, Value);
				if (videoName != null && videoName.length() > 0) {
					intent.putExtra(FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME, videoName);
				}
				context.startActivity(intent);
			} else if (key.equals("Image_path") || key.equals("uploadFile")) {
				Intent intent = new Intent(context, FullScreenPicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(key, Value);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}
		}

	}

	/**
	 * Opens the remote image full screen, passing its URL under "Image_path" in the "bundle"
	 * extra, the same layout openFullScreenPicVideo builds.
	 */
	private View.OnClickListener getImageContentOnClickListener(final aquaAttachmentObject _attach) {
		return new View.OnClickListener() {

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
	 * Each animation is reset to its first frame, stopped and cleared only if it is running. A
	 * reference to an animation that is not running stays set, and a later tag comparison can
	 * still match it.
	 */
	private void stopAnim() {
		if (self_anim != null && self_anim.isRunning()) {
			self_anim.selectDrawable(0);
			self_anim.stop();
			self_anim = null;
		}

		if (other_anim != null && other_anim.isRunning()) {
			other_anim.selectDrawable(0);
			other_anim.stop();
			other_anim = null;
		}

	}

	/**
	 * Previews a still-local upload, and only while the detail page is current. An image passes
	 * the upload file's JSON form under "uploadFile", while a "vedio" passes the file's absolute
	 * path and the object name to the player. Other types do nothing.
	 */
	private View.OnClickListener getImageContentLocalOnClickListener(final aquaAttachmentObject _attach) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (_attach != null && manager != null) {
					SingleActivityPage currentPage = manager.getCurrentPageLink();
					if (currentPage != null && currentPage.getPageName() != null && currentPage.getPageName().compareTo(CourseHourDetailPage.class.getName()) == 0) {
						if (_attach._uploadAttachmentFile != null && _attach._uploadAttachmentFile.file != null && _attach.attachmentType.compareTo("image") == 0) {
							openFullScreenPicVideo("uploadFile", _attach._uploadAttachmentFile.toJSONObject().toString(), null);
						} else if (_attach._uploadAttachmentFile != null && _attach._uploadAttachmentFile.file != null && _attach.attachmentType.compareTo("vedio") == 0) {
							openFullScreenPicVideo("Video_url", _attach._uploadAttachmentFile.file.getAbsolutePath(), _attach.objectName);
						}
					}
				}
			}
		};
	}

	private void ateUser(Comment _comment) {
		Log.info("ateUser");
		if (manager != null) {
			SingleActivityPage currentPage = manager.getCurrentPageLink();
			if (currentPage != null && currentPage.getPageName() != null && currentPage.getPageName().compareTo(CourseHourDetailPage.class.getName()) == 0) {
				CourseHourDetailPage cpage = (CourseHourDetailPage) currentPage.getFragment(CourseHourDetailPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
				if (_comment.commenterName != null && _comment.commenterName.length() > 0) {
					cpage.mInputControlsView.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
					cpage.mInputControlsView.showVoiceLayoutOrInputLayout();
					String inputTxt = cpage.mInputControlsView.getTextInputEditTextValue();
					if (inputTxt == null) {
						inputTxt = "@" + _comment.commenterName + " ";
					} else {
						inputTxt = inputTxt + "@" + _comment.commenterName + " ";
					}
					cpage.mInputControlsView.setTextInputEditTextValue(inputTxt);
				}
			}
		}
	}

	/**
	 * Builds the listener for generic attachments. The downloader instance is not kept, so
	 * everything it does starts from its constructor, which gets the context, the vertical style
	 * and the URL. An empty URL or null context does nothing.
	 */
	private View.OnClickListener openAttachmentDownloadOnClickListener(final aquaAttachmentObject _attach) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_attach != null) {
					String url = _attach.getURL();
					if (!TextUtils.isEmpty(url) && context != null) {
						@SuppressWarnings("unused")
						OpenAttachmentDownload oad = new OpenAttachmentDownload(context, OpenAttachmentDownload.Style.VERTICAL, url, false, null);
					}
				}
			}
		};
	}

	/**
	 * Call when the list is torn down. Clearing the callback first keeps later player events from
	 * reaching this adapter; playback is then stopped and any running animation reset.
	 */
	public void destroy() {
		Log.info("destroy");
		AudioPlayer.setUserCallbackFunc(null);
		AudioPlayer.stop();
		stopAnim();
	}

	/**
	 * Shared by every row through AudioPlayer's static callback: prepared starts playback, and
	 * both finish and error stop the player and reset the animation so the icon returns to its
	 * first frame.
	 */
	private IPlayCallBack iPlayCallBack = new IPlayCallBack() {

		@Override
		public void playPrepared(MediaPlayer mediaPlayer) {
			Log.debug("playPrepared");
			AudioPlayer.play();
		}

		@Override
		public void playFinish(MediaPlayer mediaPlayer) {
			Log.debug("playPrepared");
			AudioPlayer.stop();
			stopAnim();
		}

		@Override
		public void playError(MediaPlayer player, int what, int extra, String error) {
			Log.debug("playPrepared");
			AudioPlayer.stop();
			stopAnim();
		}
	};

	/**
	 * Holder for one row's views of both halves, built once per inflated view and fetched from the
	 * view tag on reuse.
	 */
	class ItemView {
		public TextView tv_time = null;
		public RelativeLayout rl_other = null;
		public RelativeLayout rl_other_content = null;
		public ImageView imv_other_avatar = null;
		public TextView tv_other_avatar = null;
		public TextView tv_other_word = null;
		public LinearLayout ll_other_sound = null;
		public ImageView imv_sound_anim_other = null;
		public RelativeLayout rl_other_video = null;
		public ImageView imv_other_video_play = null;
		public ImageView imv_other_video_thumb = null;
		public TextView tv_other_time = null;
		public TextView otherAttachName_tv = null;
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
		public ImageView imv_sound_anim_self = null;
		public RelativeLayout rl_self_video = null;
		public ImageView imv_self_video_play = null;
		public ImageView imv_self_video_thumb = null;
		public TextView tv_self_time = null;
		public TextView selfAttachName_tv = null;
		public LinearLayout self_ll_pbpic = null;
		public TextView self_tv_pbpic = null;
		public ProgressBar self_pb_video = null;
		public ProgressBar self_pb_voice_conent = null;
		public ImageView self_imv_upload_failed = null;

	}

	/**
	 * Handles messages from a retried upload by asking the current detail page to reload its
	 * comment list with false. The Handler binds to the Looper of the thread that builds the
	 * adapter, so that thread must have one.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (manager != null) {
				SingleActivityPage currentPage = manager.getCurrentPageLink();
				if (currentPage != null && currentPage.getPageName() != null && currentPage.getPageName().compareTo(CourseHourDetailPage.class.getName()) == 0) {
					CourseHourDetailPage cpage = (CourseHourDetailPage) currentPage.getFragment(CourseHourDetailPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);

					if (cpage != null) {
						cpage.updateCommentList(false);
					}
				}
			}
			return false;
		}
	});
}
