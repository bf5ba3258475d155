/*
 * Turns a list of Comment objects into rows of a course discussion list, drawing each row on the
 * teacher side ("self" views) or the student side ("other" views) according to isTeacher. getView
 * reuses a cached view holder, hides every content view, then shows one form: a course-hour link,
 * a picture-book card built from JSON inside the text, link text, plain text, or the first
 * attachment (voice, video, image or other file). Long-press, @-mention and upload-retry actions
 * look up the CourseDiscussionAreaPage fragment through ActivityPageManager and act only while it
 * is the current page. Voice playback goes through the static AudioPlayer, which reports back to
 * this adapter's callback, while the self_anim and other_anim fields remember the running bubble
 * animation so stopAnim can reset it; destroy detaches the callback and stops playback.
 */
package com.syterix.libtopic.adapter;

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
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libpicturebook.CommonLibPictureBook;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.libtopic.CourseDiscussionAreaPage;
import com.syterix.libtopic.InitTopics;
import com.syterix.libtopic.R;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.wfestif.CourseHour;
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
import com.syterix.wfestif.TifUser;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDiscussionAreaAdapter extends BaseAdapter {
	private static Logger Log = Logger
			.getLogger(CourseDiscussionAreaAdapter.class);
	private Context mContext = null;
	private List<Comment> mData = null;
	/**
	 * Animation of the student-side bubble started by the last remote voice tap; the play/stop
	 * toggle compares it with the tapped bubble's tag, and stopAnim sets it back to null once it
	 * has stopped it.
	 */
	private AnimationDrawable other_anim = null;
	/**
	 * Animation of the teacher-side bubble started by the last voice tap; it is also set by the
	 * local-file voice listener for bubbles on either side, so the toggle and stopAnim treat it
	 * the same way.
	 */
	private AnimationDrawable self_anim = null;
	/**
	 * Icon drawn in place of the text for "#wk...#" course-hour links; it is loaded once here, and
	 * getView sets its bounds each time it binds such a row.
	 */
	private Drawable linkWeiKeCourseDetailDrawable = null;
	AppUser iecsAppUser = null;
	UnionGlobalData unionGlobalData = null;
	TifUser tifUser = null;
	/**
	 * Playback events from the shared AudioPlayer arrive here: a click handler only sets the data
	 * source, and playback starts when the player reports it is prepared. Completion and errors
	 * both stop the player and reset the running bubble animation.
	 */
	private IPlayCallBack iPlayCallBack = new IPlayCallBack() {

		@Override
		public void playPrepared(MediaPlayer mp) {
			Log.debug("playPrepared");
			AudioPlayer.play();
		}

		@Override
		public void playFinish(MediaPlayer mp) {
			Log.debug("playFinish");
			AudioPlayer.stop();
			stopAnim();
		}

		@Override
		public void playError(MediaPlayer mp, int what, int extra, String error) {
			Log.debug("playError");
			AudioPlayer.stop();
			stopAnim();
		}

	};
	/**
	 * Passed to Comment.create when a failed upload is retried; on any message it asks the
	 * discussion page to reload its list of comments still uploading, and does nothing if that
	 * page is not the current one.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			CourseDiscussionAreaPage page = null;
			SingleActivityPageManager singleActivityPageManager = ActivityPageManager
					.getSingleActivityPageManagerByName(InitTopics.activityName);
			if (singleActivityPageManager != null) {
				SingleActivityPage currentPage = singleActivityPageManager
						.getCurrentPageLink();
				if ((currentPage != null)
						&& (currentPage.getPageName() != null)
						&& (currentPage.getPageName().compareTo(
								CourseDiscussionAreaPage.class.getName()) == 0)) {
					page = (CourseDiscussionAreaPage) currentPage.getFragment(
							CourseDiscussionAreaPage.class.getName(),
							"R.id.mainFrameLayout");
					if (page != null) {
						page.getUploadingCommentsData();
					}
				}
			}
			// Returning false lets the Handler fall through to its own handleMessage, which does
			// nothing extra here.
			return false;
		}
	});
	/**
	 * Receives the result of the CourseHour lookup started by linkCourseHourDetailOnClickListener:
	 * what 0 carries the CourseHour in obj and opens its detail page in the small player window;
	 * any other message, or a null one, shows a "course hour does not exist" toast and hides the
	 * loading spinner.
	 */
	private Handler openCourseHourDetailPageHandler = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg != null && msg.what == 0) {
						CommonLibInteractiveWatch.openCourseHourDetailPage(
								unionGlobalData, "player_window_size_small",
								(CourseHour) msg.obj, null, null, null, false);
					} else {
						MyToast.show("此课时不存在!", Toast.LENGTH_LONG);
						InitTopics.mainInterface
								.hiddenRotatingLoadingLayout();
					}
					return false;
				}
			});

	/**
	 * Keeps the caller's list itself, so items the caller adds or removes show up after
	 * notifyDataSetChanged. The constructor also registers this adapter's callback with the static
	 * AudioPlayer.
	 */
	public CourseDiscussionAreaAdapter(Context _context,
			UnionGlobalData _unionGlobalData, TifUser _tifUser,
			AppUser _iecsAppUser, List<Comment> _data) {
		mContext = _context;
		unionGlobalData = _unionGlobalData;
		tifUser = _tifUser;
		iecsAppUser = _iecsAppUser;
		mData = _data;
		linkWeiKeCourseDetailDrawable = _context.getResources()
				.getDrawable(R.drawable.cdai_link_wei_ke_course_detail_page_icon);
		initAudioPlayer(_context);
	}

	/**
	 * AudioPlayer is static, so this replaces any callback set before; the adapter built most
	 * recently gets every playback event until destroy clears it.
	 */
	public void initAudioPlayer(Context _context) {
		AudioPlayer.setContext(_context);
		AudioPlayer.setUserCallbackFunc(iPlayCallBack);
	}

	/**
	 * Reports zero rows when the list is null or empty.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if ((mData != null) && (mData.size() > 0)) {
			count = mData.size();
		}
		return count;
	}

	/**
	 * Returns null only for a null or empty list; otherwise the index is handed straight to the
	 * list, so an out-of-range position fails inside List.get.
	 */
	@Override
	public Comment getItem(int position) {
		Comment comment = null;
		if ((mData != null) && (mData.size() > 0)) {
			comment = mData.get(position);
		}
		return comment;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so an id no longer points to the same comment after the
		// list changes.
		return position;
	}

	/**
	 * Builds or rebinds one row. Every listener is set again on each bind with the current comment
	 * captured, so a recycled row never acts on the comment it showed before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView = null;
		final Comment mComment = getItem(position);
		ItemView holder = null;
		// The holder is built only for a freshly inflated row and stored as its tag; a recycled
		// row takes the holder back from that tag and skips every findViewById.
		if (convertView == null) {
			rootView = LayoutInflater.from(mContext).inflate(
					R.layout.course_discussions_area_item, null);
			holder = new ItemView();
			holder.sendTime_tv = (TextView) rootView
					.findViewById(R.id.topic_cdai_sendTime_tv);
			holder.otherRoot_rl = (RelativeLayout) rootView
					.findViewById(R.id.topic_cdai_otherRoot_rl);
			holder.otherContentsRoot_rl = (RelativeLayout) rootView
					.findViewById(R.id.topic_cdai_otherContentsRoot_rl);
			holder.otherAvatar_iv = (ImageView) rootView
					.findViewById(R.id.topic_cdai_otherAvatar_iv);
			holder.otherAvatarName_tv = (TextView) rootView
					.findViewById(R.id.topic_cdai_otherAvatarName_tv);
			holder.otherTxt_tv = (TextView) rootView
					.findViewById(R.id.topic_cdai_otherTxt_tv);
			holder.otherPictureBookRoot_ll = (LinearLayout) rootView
					.findViewById(R.id.topic_cdai_otherPictureBookRoot_ll);
			holder.otherPictureBookIcon_iv = (ImageView) rootView
					.findViewById(R.id.topic_cdai_otherPictureBookIcon_iv);
			holder.otherPictureBookSubject_tv = (TextView) rootView
					.findViewById(R.id.topic_cdai_otherPictureBookSubject_tv);
			holder.otherPictureBookDesc_tv = (TextView) rootView
					.findViewById(R.id.topic_cdai_otherPictureBookDesc_tv);
			holder.otherVoiceRoot_ll = (LinearLayout) rootView
					.findViewById(R.id.topic_cdai_otherVoiceRoot_ll);
			holder.otherVoiceAnimBg_iv = (ImageView) rootView
					.findViewById(R.id.topic_cdai_otherVoiceAnimBg_iv);
			holder.otherVoiceLength_tv = (TextView) rootView
					.findViewById(R.id.topic_cdai_otherVoiceLength_tv);
			holder.otherVideoRoot_rl = (RelativeLayout) rootView
					.findViewById(R.id.topic_cdai_otherVideoRoot_rl);
			holder.otherVideoThumb_iv = (ImageView) rootView
					.findViewById(R.id.topic_cdai_otherVideoThumb_iv);
			holder.otherVideoPlayIcon_iv = (ImageView) rootView
					.findViewById(R.id.topic_cdai_otherVideoPlayIcon_iv);
			holder.otherAttachFileName_tv = (TextView) rootView
					.findViewById(R.id.topic_cdai_otherAttachFileName_tv);
			holder.otherPictureLoading_ll = (LinearLayout) rootView
					.findViewById(R.id.topic_cdai_otherPictureLoading_ll);
			holder.otherPictureLoading_tv = (TextView) rootView
					.findViewById(R.id.topic_cdai_otherPictureLoading_tv);
			holder.otherVideoLoading_pb = (ProgressBar) rootView
					.findViewById(R.id.topic_cdai_otherVideoLoading_pb);
			holder.otherVoiceLoading_pb = (ProgressBar) rootView
					.findViewById(R.id.topic_cdai_otherVoiceLoading_pb);
			holder.otherUpLoadFailed_iv = (ImageView) rootView
					.findViewById(R.id.topic_cdai_otherUpLoadFailed_iv);
			holder.selfRoot_rl = (RelativeLayout) rootView
					.findViewById(R.id.topic_cdai_selfRoot_rl);
			holder.selfContentsRoot_rl = (RelativeLayout) rootView
					.findViewById(R.id.topic_cdai_selfContentsRoot_rl);
			holder.selfAvatar_iv = (ImageView) rootView
					.findViewById(R.id.topic_cdai_selfAvatar_iv);
			holder.selfAvatarName_tv = (TextView) rootView
					.findViewById(R.id.topic_cdai_selfAvatarName_tv);
			holder.selfTxt_tv = (TextView) rootView
					.findViewById(R.id.topic_cdai_selfTxt_tv);
			holder.selfPictureBookRoot_ll = (LinearLayout) rootView
					.findViewById(R.id.topic_cdai_selfPictureBookRoot_ll);
			holder.selfPictureBookIcon_iv = (ImageView) rootView
					.findViewById(R.id.topic_cdai_selfPictureBookIcon_iv);
			holder.selfPictureBookSubject_tv = (TextView) rootView
					.findViewById(R.id.topic_cdai_selfPictureBookSubject_tv);
			holder.selfPictureBookDesc_tv = (TextView) rootView
					.findViewById(R.id.topic_cdai_selfPictureBookDesc_tv);
			holder.selfVoiceRoot_ll = (LinearLayout) rootView
					.findViewById(R.id.topic_cdai_selfVoiceRoot_ll);
			holder.selfVoiceAnimBg_iv = (ImageView) rootView
					.findViewById(R.id.topic_cdai_selfVoiceAnimBg_iv);
			holder.selfVoiceLength_tv = (TextView) rootView
					.findViewById(R.id.topic_cdai_selfVoiceLength_tv);
			holder.selfVideoRoot_rl = (RelativeLayout) rootView
					.findViewById(R.id.topic_cdai_selfVideoRoot_rl);
			holder.selfVideoThumb_iv = (ImageView) rootView
					.findViewById(R.id.topic_cdai_selfVideoThumb_iv);
			holder.selfVideoPlayIcon_iv = (ImageView) rootView
					.findViewById(R.id.topic_cdai_selfVideoPlayIcon_iv);
			holder.selfAttachFileName_tv = (TextView) rootView
					.findViewById(R.id.topic_cdai_selfAttachFileName_tv);
			holder.selfPictureLoading_ll = (LinearLayout) rootView
					.findViewById(R.id.topic_cdai_selfPictureLoading_ll);
			holder.selfPictureLoading_tv = (TextView) rootView
					.findViewById(R.id.topic_cdai_selfPictureLoading_tv);
			holder.selfVideoLoading_pb = (ProgressBar) rootView
					.findViewById(R.id.topic_cdai_selfVideoLoading_pb);
			holder.selfVoiceLoading_pb = (ProgressBar) rootView
					.findViewById(R.id.topic_cdai_selfVoiceLoading_pb);
			holder.selfUpLoadFailed_iv = (ImageView) rootView
					.findViewById(R.id.topic_cdai_selfUpLoadFailed_iv);
			rootView.setTag(holder);
		} else {
			holder = (ItemView) convertView.getTag();
			rootView = convertView;
		}
		// Recycled rows still carry the previous comment's state, so the time, both sides and both
		// file-name labels are cleared before anything is shown again.
		holder.sendTime_tv.setText(null);
		holder.otherRoot_rl.setVisibility(View.GONE);
		holder.selfRoot_rl.setVisibility(View.GONE);
		holder.otherAttachFileName_tv.setVisibility(View.GONE);
		holder.selfAttachFileName_tv.setVisibility(View.GONE);
		// A null comment leaves the row blank, with both sides hidden.
		if (mComment != null) {
			// A long press on either avatar adds an @mention of the commenter to the input box; a
			// long press on either bubble asks the page to revoke the comment.
			holder.selfAvatar_iv
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							ateUser(mComment);
							return false;
						}
					});
			holder.otherAvatar_iv
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							ateUser(mComment);
							return false;
						}
					});
			holder.selfRoot_rl
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							revokeComment(mComment);
							return false;
						}
					});
			holder.otherRoot_rl
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							revokeComment(mComment);
							return false;
						}
					});

			// ctime is formatted as a full timestamp in the device time zone; zero or a negative
			// value, as on a comment not yet stored, shows "刚刚" (just now).
			if (mComment.ctime > 0) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				holder.sendTime_tv.setText(""
						+ simpleDateFormat.format(mComment.ctime));
			} else {
				holder.sendTime_tv.setText("刚刚");
			}
			// These locals hide the fields of the same names; they only store each bubble's
			// background AnimationDrawable as the ImageView tag, so the voice click handlers can
			// later fetch it and compare it with the one playing. The cast requires the layout to
			// give these views an AnimationDrawable background.
			AnimationDrawable other_anim = (AnimationDrawable) holder.otherVoiceAnimBg_iv
					.getBackground();
			holder.otherVoiceAnimBg_iv.setTag(other_anim);
			AnimationDrawable self_anim = (AnimationDrawable) holder.selfVoiceAnimBg_iv
					.getBackground();
			holder.selfVoiceAnimBg_iv.setTag(self_anim);
			// isTeacher 为 1 时按老师(self)显示，否则按学生(other)显示
			if (mComment.isTeacher == 1) {// 老师
				// setSelfViewGone runs before the branches below so that exactly one content form
				// ends up visible on the teacher side.
				holder.otherRoot_rl.setVisibility(View.GONE);
				holder.selfRoot_rl.setVisibility(View.VISIBLE);
				setSelfViewGone(holder);
				// While uploading, the first pending attachment picks the indicator: a spinner for
				// "voice", a percentage for "image" (uploadProgress 42 shows "42%"), or a filled
				// progress bar for "vedio". With no pending attachment list the voice spinner is
				// shown.
				if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					if (mComment.uploadAquaAttachmentObjects != null
							&& mComment.uploadAquaAttachmentObjects.size() > 0) {
						aquaAttachmentObject uploadAttach = mComment.uploadAquaAttachmentObjects
								.get(0);
						if (uploadAttach != null) {
							if (uploadAttach.attachmentType.compareTo("voice") == 0) {
								holder.selfVoiceLoading_pb
										.setVisibility(View.VISIBLE);
							} else if (uploadAttach.attachmentType
									.compareTo("image") == 0) {
								holder.selfPictureLoading_ll
										.setVisibility(View.VISIBLE);
								holder.selfPictureLoading_tv
										.setVisibility(View.VISIBLE);
								Log.info("uploadProgress = "
										+ mComment.uploadProgress);
								holder.selfPictureLoading_tv
										.setText(String
												.valueOf(mComment.uploadProgress)
												+ "%");
							} else if (uploadAttach.attachmentType
									.compareTo("vedio") == 0) {
								holder.selfVideoLoading_pb
										.setVisibility(View.VISIBLE);
								Log.info("uploadProgress = "
										+ mComment.uploadProgress);
								holder.selfVideoLoading_pb
										.setProgress(mComment.uploadProgress);
							}
						}
					} else {
						holder.selfVoiceLoading_pb.setVisibility(View.VISIBLE);
					}

				} else if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
					holder.selfUpLoadFailed_iv.setVisibility(View.VISIBLE);
					holder.selfUpLoadFailed_iv
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									CourseDiscussionAreaPage page = null;
									SingleActivityPageManager singleActivityPageManager = ActivityPageManager
											.getSingleActivityPageManagerByName(InitTopics.activityName);
									if (singleActivityPageManager != null) {
										SingleActivityPage currentPage = singleActivityPageManager
												.getCurrentPageLink();
										if ((currentPage != null)
												&& (currentPage.getPageName() != null)
												&& (currentPage
														.getPageName()
														.compareTo(
																CourseDiscussionAreaPage.class
																		.getName()) == 0)) {
											page = (CourseDiscussionAreaPage) currentPage
													.getFragment(
															CourseDiscussionAreaPage.class
																	.getName(),
															"R.id.mainFrameLayout");
											if (page != null) {
												mComment.create(null, null,
														null, null,
														uploadHandler);
												page.isRefreshListView = true;
											}
										}
									}
								}

							});
				}
				if (mComment.commenterName != null) {
					holder.selfAvatarName_tv.setText(mComment.commenterName);
				}
				// The avatar is loaded through ImageCache, which shows the default avatar until
				// the image is available.
				ImageCache.displayImage(mComment.getCommenterAvatarURL(),
						holder.selfAvatar_iv,
						R.drawable.cdai_avatar_icon_default);
				// Text wins over attachments. The tags are looked up in lower case, so "#WK"
				// matches too, and each tag form also needs the text to end in "#". "#hbzy" is
				// tested before "#hb" because any text holding "#hbzy" also holds "#hb".
				if ((mComment.content != null)
						&& (mComment.content.length() > 0)) {
					int wkStartIndex = mComment.content.toLowerCase().indexOf(
							"#wk");
					int hbzyStartIndex = mComment.content.toLowerCase()
							.indexOf("#hbzy");
					int hbStartIndex = mComment.content.toLowerCase().indexOf(
							"#hb");
					if (wkStartIndex >= 0
							&& mComment.content
									.substring(mComment.content.length() - 1)
									.compareTo("#") == 0) {
						// The course-hour ID lies between "#wk" and the last "#": for "#wk123#",
						// wkStartIndex is 0 and lastIndexOf("#") is 6, so substring(3, 6) gives
						// "123".
						String _courseHourID = mComment.content.substring(
								wkStartIndex + 3,
								mComment.content.lastIndexOf("#"));
						// setCompoundDrawables draws nothing without bounds, so the bounds are set
						// to the icon's minimum size; the text is cleared so that only the icon
						// shows.
						if (linkWeiKeCourseDetailDrawable != null) {
							holder.selfTxt_tv.setText(null);
							linkWeiKeCourseDetailDrawable.setBounds(0, 0,
									linkWeiKeCourseDetailDrawable
											.getMinimumWidth(),
									linkWeiKeCourseDetailDrawable
											.getMinimumHeight());
							holder.selfTxt_tv.setCompoundDrawables(
									linkWeiKeCourseDetailDrawable, null, null,
									null);
						}
						holder.selfTxt_tv
								.setOnClickListener(linkCourseHourDetailOnClickListener(_courseHourID));
						holder.selfTxt_tv
								.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
						holder.selfTxt_tv.setVisibility(View.VISIBLE);
					} else if (hbzyStartIndex >= 0
							&& mComment.content
									.substring(mComment.content.length() - 1)
									.compareTo("#") == 0) {
						// A "#hbzy" card carries JSON between the tag and the final "#": for
						// "#hbzy{...}#" the text from index 5 up to the last "#" is parsed. An
						// empty JSON part leaves every card field null.
						String jsonStr = mComment.content.substring(
								hbzyStartIndex + 5,
								mComment.content.lastIndexOf("#"));
						String pbId = null;
						String pbUserOid = null;
						String pbSubject = null;
						String pbDesc = null;
						String finishComment = null;
						if (jsonStr.length() > 0) {
							try {
								JSONObject json = new JSONObject(jsonStr);
								// Each key that is missing or holds JSON null gives a null field;
								// getString converts any other value to a string.
								if (!json.has("Id") || json.isNull("Id")) {
									pbId = null;
								} else {
									pbId = json.getString("Id");
								}
								if (!json.has("UserOID")
										|| json.isNull("UserOID")) {
									pbUserOid = null;
								} else {
									pbUserOid = json.getString("UserOID");
								}
								if (!json.has("Subject")
										|| json.isNull("Subject")) {
									pbSubject = null;
								} else {
									pbSubject = json.getString("Subject");
								}
								if (!json.has("Desc") || json.isNull("Desc")) {
									pbDesc = null;
								} else {
									pbDesc = json.getString("Desc");
								}
								if (!json.has("finishComment")
										|| json.isNull("finishComment")) {
									finishComment = null;
								} else {
									finishComment = json
											.getString("finishComment");
								}
							} catch (JSONException e) {
								// fields read before the error keep their values
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
						// finishComment "0" and "1" each pick their own status icon; any other
						// value, including none, shows the default picture-book icon.
						if (!TextUtils.isEmpty(finishComment)
								&& finishComment.compareTo("0") == 0) {
							holder.selfPictureBookIcon_iv
									.setImageResource(R.drawable.cdai_pb_no_comment_icon);
						} else if (!TextUtils.isEmpty(finishComment)
								&& finishComment.compareTo("1") == 0) {
							holder.selfPictureBookIcon_iv
									.setImageResource(R.drawable.cdai_pb_finish_comment_icon);
						} else {
							holder.selfPictureBookIcon_iv
									.setImageResource(R.drawable.cdai_self_picture_book_icon);
						}
						// With a description, the subject is held to one line to leave room for
						// it; without one, the subject may use two lines.
						if ((pbDesc != null) && (pbDesc.length() > 0)) {
							holder.selfPictureBookDesc_tv.setText(pbDesc);
							holder.selfPictureBookSubject_tv.setMaxLines(1);
						} else {
							holder.selfPictureBookDesc_tv.setText(null);
							holder.selfPictureBookSubject_tv.setMaxLines(2);
						}
						if ((pbSubject != null) && (pbSubject.length() > 0)) {
							holder.selfPictureBookSubject_tv.setText(pbSubject);
						} else {
							holder.selfPictureBookSubject_tv.setText(null);
						}
						// The card opens in edit mode only when its UserOID equals the signed-in
						// app user's objectID; otherwise it opens for browsing. iecsAppUser is
						// read only when UserOID is non-empty.
						boolean isEnterEdit = (pbUserOid != null)
								&& (pbUserOid.length() > 0)
								&& (pbUserOid.compareTo(iecsAppUser.objectID) == 0);
						holder.selfPictureBookRoot_ll
								.setOnClickListener(linkPictureBookOnClickListener(
										pbId, pbUserOid, mComment, isEnterEdit));
						holder.selfPictureBookRoot_ll
								.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
						holder.selfPictureBookRoot_ll.setVisibility(View.VISIBLE);
					} else if (hbStartIndex >= 0
							&& mComment.content
									.substring(mComment.content.length() - 1)
									.compareTo("#") == 0) {
						// A plain "#hb" card has no owner in its JSON; the signed-in user is taken
						// as the owner and the card always opens in edit mode. pbUserOid is set
						// only after Id is read, so if parsing fails at the start it stays null.
						String jsonStr = mComment.content.substring(
								hbStartIndex + 3,
								mComment.content.lastIndexOf("#"));
						String pbId = null;
						String pbUserOid = null;
						String pbSubject = null;
						String pbDesc = null;
						if (jsonStr.length() > 0) {
							try {
								JSONObject json = new JSONObject(jsonStr);
								if (!json.has("Id") || json.isNull("Id")) {
									pbId = null;
								} else {
									pbId = json.getString("Id");
								}
								pbUserOid = iecsAppUser.objectID;

								if (!json.has("Subject")
										|| json.isNull("Subject")) {
									pbSubject = null;
								} else {
									pbSubject = json.getString("Subject");
								}
								if (!json.has("Desc") || json.isNull("Desc")) {
									pbDesc = null;
								} else {
									pbDesc = json.getString("Desc");
								}
							} catch (JSONException e) {
								// fields read before the error keep their values
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
						// Plain "#hb" cards always use the other picture-book icon, whatever their
						// content.
						holder.selfPictureBookIcon_iv
								.setImageResource(R.drawable.cdai_other_picture_book_icon);
						if ((pbDesc != null) && (pbDesc.length() > 0)) {
							holder.selfPictureBookDesc_tv.setText(pbDesc);
							holder.selfPictureBookSubject_tv.setMaxLines(1);
						} else {
							holder.selfPictureBookDesc_tv.setText(null);
							holder.selfPictureBookSubject_tv.setMaxLines(2);
						}
						if ((pbSubject != null) && (pbSubject.length() > 0)) {
							holder.selfPictureBookSubject_tv.setText(pbSubject);
						} else {
							holder.selfPictureBookSubject_tv.setText(null);
						}
						holder.selfPictureBookRoot_ll
								.setOnClickListener(linkPictureBookOnClickListener(
										pbId, pbUserOid, mComment, true));
						holder.selfPictureBookRoot_ll
								.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
						holder.selfPictureBookRoot_ll.setVisibility(View.VISIBLE);
					} else if (mComment.content.toLowerCase().contains(
							"http://")
							|| mComment.content.toLowerCase().contains(
									"https://")) {
						// Clears any course-hour icon left on a recycled view before the link text
						// is drawn.
						holder.selfTxt_tv.setCompoundDrawables(null, null, null, null);
						Spannable spannable = new SpannableString(
								mComment.content);
						int startIndex = 0;
						if (mComment.content.toLowerCase().contains("http://")) {
							startIndex = mComment.content.toLowerCase()
									.indexOf("http://");
						} else if (mComment.content.toLowerCase().contains(
								"https://")) {
							startIndex = mComment.content.toLowerCase()
									.indexOf("https://");
						}

						spannable.setSpan(new ForegroundColorSpan(Color
								.parseColor("#20adf3")), startIndex,
								mComment.content.length(),
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						spannable.setSpan(new UnderlineSpan(), startIndex,
								mComment.content.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.selfTxt_tv.setText(spannable);
						holder.selfTxt_tv.setVisibility(View.VISIBLE);
						holder.selfTxt_tv
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The tap passes the whole comment text, not just the link
										// part, to WebDialog.
										WebDialog webDialog = new WebDialog(
												mContext);
										webDialog.show(mComment.content);
									}
								});
						holder.selfTxt_tv
								.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
					} else {
						// The color, icon and click listener are reset because a recycled view may
						// still hold them from a link or course-hour row.
						holder.selfTxt_tv.setTextColor(Color.BLACK);
						holder.selfTxt_tv.setText(mComment.content);
						holder.selfTxt_tv.setCompoundDrawables(null, null, null, null);
						holder.selfTxt_tv.setVisibility(View.VISIBLE);
						holder.selfTxt_tv.setOnClickListener(null);
						holder.selfTxt_tv
								.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
					}

				} else if (mComment.attachmentObjects != null
						&& mComment.attachmentObjects.size() > 0
						&& mComment.attachmentObjects.get(0) != null) {
					aquaAttachmentObject uploadAttachment = mComment.attachmentObjects
							.get(0);
					if (uploadAttachment.attachmentType != null) {
						// The voice length is shown as attachmentPlayLength followed by a
						// double-quote mark, so 12 shows as 12". A settled upload plays from its
						// URL; a failed or still-uploading one plays its local file.
						if (uploadAttachment.attachmentType.compareTo("voice") == 0) {
							holder.selfVoiceRoot_ll.setVisibility(View.VISIBLE);
							holder.selfVoiceLength_tv
									.setVisibility(View.VISIBLE);
							holder.selfVoiceLength_tv
									.setText(uploadAttachment.attachmentPlayLength
											+ "\"");
							if ((mComment.uploadStatus != aquaObject.UPLOAD_STATUS_FAILED)
									&& (mComment.uploadStatus != aquaObject.UPLOAD_STATUS_UPLOADING)) {
								holder.selfContentsRoot_rl
										.setOnClickListener(getVoiceContentOnClickListener(
												holder.selfVoiceAnimBg_iv,
												uploadAttachment));
							} else {
								holder.selfContentsRoot_rl
										.setOnClickListener(getVoiceContentLocalOnClickListener(
												holder.selfVoiceAnimBg_iv,
												uploadAttachment));
							}
							holder.selfContentsRoot_rl
									.setOnLongClickListener(new View.OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											revokeComment(mComment);
											return false;
										}
									});
						} else if (uploadAttachment.attachmentType
								.compareTo("vedio") == 0) {
							holder.selfVideoRoot_rl.setVisibility(View.VISIBLE);
							holder.selfVideoPlayIcon_iv
									.setVisibility(View.VISIBLE);
							if ((mComment.uploadStatus != aquaObject.UPLOAD_STATUS_FAILED)
									&& (mComment.uploadStatus != aquaObject.UPLOAD_STATUS_UPLOADING)) {
								ImageCache
										.displayImage(
												uploadAttachment
														.getThumbnailURL(),
												holder.selfVideoThumb_iv,
												R.drawable.cdai_video_default);

								holder.selfVideoThumb_iv
										.setOnClickListener(getVideoContentOnClickListener(uploadAttachment));
							} else {

								if ((uploadAttachment._uploadAttachmentFile != null)
										&& (uploadAttachment._uploadAttachmentFile.file != null)) {
									ImageCache
											.displayImage(
													uploadAttachment._uploadAttachmentFile.file
															.getAbsolutePath(),
													holder.selfVideoThumb_iv);

								}
								holder.selfVideoThumb_iv
										.setOnClickListener(getImageContentLocalOnClickListener(uploadAttachment));
							}
							holder.selfVideoThumb_iv
									.setOnLongClickListener(new View.OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											revokeComment(mComment);
											return false;
										}
									});

						} else if (uploadAttachment.attachmentType
								.compareTo("image") == 0) {
							holder.selfVideoRoot_rl.setVisibility(View.VISIBLE);
							holder.selfVideoPlayIcon_iv
									.setVisibility(View.GONE);
							if ((mComment.uploadStatus != aquaObject.UPLOAD_STATUS_FAILED)
									&& (mComment.uploadStatus != aquaObject.UPLOAD_STATUS_UPLOADING)) {
								ImageCache
										.displayImage(
												uploadAttachment
														.getThumbnailURL(),
												uploadAttachment.getURL(),
												holder.selfVideoThumb_iv,
												R.drawable.cdai_picture_default);
								holder.selfVideoThumb_iv
										.setOnClickListener(getImageContentOnClickListener(uploadAttachment));
							} else {

								if ((uploadAttachment._uploadAttachmentFile != null)
										&& (uploadAttachment._uploadAttachmentFile.file != null)) {
									ImageCache
											.displayImage(
													uploadAttachment._uploadAttachmentFile.file
															.getAbsolutePath(),
													holder.selfVideoThumb_iv);
								}
								holder.selfVideoThumb_iv
										.setOnClickListener(getImageContentLocalOnClickListener(uploadAttachment));
							}
							holder.selfVideoThumb_iv
									.setOnLongClickListener(new View.OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											revokeComment(mComment);
											return false;
										}
									});
						} else {
							holder.selfVideoRoot_rl.setVisibility(View.VISIBLE);
							holder.selfVideoPlayIcon_iv
									.setVisibility(View.GONE);
							holder.selfAttachFileName_tv
									.setVisibility(View.VISIBLE);
							holder.selfAttachFileName_tv
									.setText(UrlDeal
											.decodeURIComponent(uploadAttachment.attachmentName));
							holder.selfVideoThumb_iv
									.setImageDrawable(mContext
											.getResources()
											.getDrawable(
													R.drawable.cdai_comment_other_bg_normal));
							holder.selfVideoThumb_iv
									.setOnClickListener(openAttachmentDownloadOnClickListener(uploadAttachment));
							holder.selfVideoThumb_iv
									.setOnLongClickListener(new View.OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											revokeComment(mComment);
											return false;
										}
									});
						}
					}
				}
			} else {// 学生
				// The student branch follows the teacher branch step for step using the other_*
				// views; the attachment types below are matched with equals, which for non-null
				// strings gives the same result as compareTo.
				holder.selfRoot_rl.setVisibility(View.GONE);
				holder.otherRoot_rl.setVisibility(View.VISIBLE);
				setOtherViewGone(holder);
				// Same upload indicator choice as on the teacher side: spinner for voice,
				// percentage for image, progress bar for "vedio", and the voice spinner when no
				// pending list exists.
				if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					if (mComment.uploadAquaAttachmentObjects != null
							&& mComment.uploadAquaAttachmentObjects.size() > 0) {
						aquaAttachmentObject uploadAttach = mComment.uploadAquaAttachmentObjects
								.get(0);
						if (uploadAttach != null) {
							if (uploadAttach.attachmentType.compareTo("voice") == 0) {
								holder.otherVoiceLoading_pb
										.setVisibility(View.VISIBLE);
							} else if (uploadAttach.attachmentType
									.compareTo("image") == 0) {
								holder.otherPictureLoading_ll
										.setVisibility(View.VISIBLE);
								holder.otherPictureLoading_tv
										.setVisibility(View.VISIBLE);
								Log.info("uploadProgress = "
										+ mComment.uploadProgress);
								holder.otherPictureLoading_tv
										.setText(String
												.valueOf(mComment.uploadProgress)
												+ "%");
							} else if (uploadAttach.attachmentType
									.compareTo("vedio") == 0) {
								holder.otherVideoLoading_pb
										.setVisibility(View.VISIBLE);
								Log.info("uploadProgress = "
										+ mComment.uploadProgress);
								holder.otherVideoLoading_pb
										.setProgress(mComment.uploadProgress);
							}
						}
					} else {
						holder.otherVoiceLoading_pb.setVisibility(View.VISIBLE);
					}

				} else if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
					// Retry works as on the teacher side: create is run with uploadHandler and the
					// page is flagged to refresh.
					holder.otherUpLoadFailed_iv.setVisibility(View.VISIBLE);
					holder.otherUpLoadFailed_iv
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									CourseDiscussionAreaPage page = null;
									SingleActivityPageManager singleActivityPageManager = ActivityPageManager
											.getSingleActivityPageManagerByName(InitTopics.activityName);
									if (singleActivityPageManager != null) {
										SingleActivityPage currentPage = singleActivityPageManager
												.getCurrentPageLink();
										if ((currentPage != null)
												&& (currentPage.getPageName() != null)
												&& (currentPage
														.getPageName()
														.compareTo(
																CourseDiscussionAreaPage.class
																		.getName()) == 0)) {
											page = (CourseDiscussionAreaPage) currentPage
													.getFragment(
															CourseDiscussionAreaPage.class
																	.getName(),
															"R.id.mainFrameLayout");
											if (page != null) {
												mComment.create(null, null,
														null, null,
														uploadHandler);
												page.isRefreshListView = true;
											}
										}
									}
								}

							});
				}
				if (mComment.commenterName != null) {
					holder.otherAvatarName_tv.setText(mComment.commenterName);
				}
				ImageCache.displayImage(mComment.getCommenterAvatarURL(),
						holder.otherAvatar_iv,
						R.drawable.cdai_avatar_icon_default);

				if ((mComment.content != null)
						&& (mComment.content.length() > 0)) {
					// Same tag order as on the teacher side: "#wk", then "#hbzy", then "#hb", each
					// needing a final "#".
					int wkStartIndex = mComment.content.toLowerCase().indexOf(
							"#wk");
					int hbzyStartIndex = mComment.content.toLowerCase()
							.indexOf("#hbzy");
					int hbStartIndex = mComment.content.toLowerCase().indexOf(
							"#hb");
					if (wkStartIndex >= 0
							&& mComment.content
									.substring(mComment.content.length() - 1)
									.compareTo("#") == 0) {
						String _courseHourID = mComment.content.substring(
								wkStartIndex + 3,
								mComment.content.lastIndexOf("#"));
						if (linkWeiKeCourseDetailDrawable != null) {
							holder.otherTxt_tv.setText(null);
							linkWeiKeCourseDetailDrawable.setBounds(0, 0,
									linkWeiKeCourseDetailDrawable
											.getMinimumWidth(),
									linkWeiKeCourseDetailDrawable
											.getMinimumHeight());
							holder.otherTxt_tv.setCompoundDrawables(
									linkWeiKeCourseDetailDrawable, null, null,
									null);
						}
						holder.otherTxt_tv
								.setOnClickListener(linkCourseHourDetailOnClickListener(_courseHourID));
						holder.otherTxt_tv
								.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
						holder.otherTxt_tv.setVisibility(View.VISIBLE);
					} else if (hbzyStartIndex >= 0
							&& mComment.content
									.substring(mComment.content.length() - 1)
									.compareTo("#") == 0) {
						String jsonStr = mComment.content.substring(
								hbzyStartIndex + 5,
								mComment.content.lastIndexOf("#"));

						String pbId = null;
						String pbUserOid = null;
						String pbSubject = null;
						String pbDesc = null;
						String finishComment = null;
						if (jsonStr.length() > 0) {
							try {
								JSONObject json = new JSONObject(jsonStr);
								if (!json.has("Id") || json.isNull("Id")) {
									pbId = null;
								} else {
									pbId = json.getString("Id");
								}
								if (!json.has("UserOID")
										|| json.isNull("UserOID")) {
									pbUserOid = null;
								} else {
									pbUserOid = json.getString("UserOID");
								}
								if (!json.has("Subject")
										|| json.isNull("Subject")) {
									pbSubject = null;
								} else {
									pbSubject = json.getString("Subject");
								}
								if (!json.has("Desc") || json.isNull("Desc")) {
									pbDesc = null;
								} else {
									pbDesc = json.getString("Desc");
								}
								if (!json.has("finishComment")
										|| json.isNull("finishComment")) {
									finishComment = null;
								} else {
									finishComment = json
											.getString("finishComment");
								}
							} catch (JSONException e) {
								// fields read before the error keep their values
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
						if (!TextUtils.isEmpty(finishComment)
								&& finishComment.compareTo("0") == 0) {
							holder.otherPictureBookIcon_iv
									.setImageResource(R.drawable.cdai_pb_no_comment_icon);
						} else if (!TextUtils.isEmpty(finishComment)
								&& finishComment.compareTo("1") == 0) {
							holder.otherPictureBookIcon_iv
									.setImageResource(R.drawable.cdai_pb_finish_comment_icon);
						} else {
							holder.otherPictureBookIcon_iv
									.setImageResource(R.drawable.cdai_self_picture_book_icon);
						}
						if ((pbDesc != null) && (pbDesc.length() > 0)) {
							holder.otherPictureBookDesc_tv.setText(pbDesc);
							holder.otherPictureBookSubject_tv.setMaxLines(1);
						} else {
							holder.otherPictureBookDesc_tv.setText(null);
							holder.otherPictureBookSubject_tv.setMaxLines(2);
						}
						if ((pbSubject != null) && (pbSubject.length() > 0)) {
							holder.otherPictureBookSubject_tv
									.setText(pbSubject);
						} else {
							holder.otherPictureBookSubject_tv.setText(null);
						}
						// As on the teacher side, edit mode requires the card's UserOID to match
						// the signed-in user's objectID.
						boolean isEnterEdit = (pbUserOid != null)
								&& (pbUserOid.length() > 0)
								&& (pbUserOid.compareTo(iecsAppUser.objectID) == 0);
						holder.otherPictureBookRoot_ll
								.setOnClickListener(linkPictureBookOnClickListener(
										pbId, pbUserOid, mComment, isEnterEdit));
						holder.otherPictureBookRoot_ll
								.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
						holder.otherPictureBookRoot_ll.setVisibility(View.VISIBLE);
					} else if (hbStartIndex >= 0
							&& mComment.content
									.substring(mComment.content.length() - 1)
									.compareTo("#") == 0) {
						String jsonStr = mComment.content.substring(
								hbStartIndex + 3,
								mComment.content.lastIndexOf("#"));

						String pbId = null;
						String pbUserOid = null;
						String pbSubject = null;
						String pbDesc = null;
						if (jsonStr.length() > 0) {
							try {
								JSONObject json = new JSONObject(jsonStr);
								if (!json.has("Id") || json.isNull("Id")) {
									pbId = null;
								} else {
									pbId = json.getString("Id");
								}
								// The signed-in user is again taken as the owner of a plain "#hb"
								// card, and it always opens for editing.
								pbUserOid = iecsAppUser.objectID;

								if (!json.has("Subject")
										|| json.isNull("Subject")) {
									pbSubject = null;
								} else {
									pbSubject = json.getString("Subject");
								}
								if (!json.has("Desc") || json.isNull("Desc")) {
									pbDesc = null;
								} else {
									pbDesc = json.getString("Desc");
								}
							} catch (JSONException e) {
								// fields read before the error keep their values
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
						holder.otherPictureBookIcon_iv
								.setImageResource(R.drawable.cdai_other_picture_book_icon);
						if ((pbDesc != null) && (pbDesc.length() > 0)) {
							holder.otherPictureBookDesc_tv.setText(pbDesc);
							holder.otherPictureBookSubject_tv.setMaxLines(1);
						} else {
							holder.otherPictureBookDesc_tv.setText(null);
							holder.otherPictureBookSubject_tv.setMaxLines(2);
						}
						if ((pbSubject != null) && (pbSubject.length() > 0)) {
							holder.otherPictureBookSubject_tv
									.setText(pbSubject);
						} else {
							holder.otherPictureBookSubject_tv.setText(null);
						}
						holder.otherPictureBookRoot_ll
								.setOnClickListener(linkPictureBookOnClickListener(
										pbId, pbUserOid, mComment, true));
						holder.otherPictureBookRoot_ll
								.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
						holder.otherPictureBookRoot_ll.setVisibility(View.VISIBLE);
					} else if (mComment.content.toLowerCase().contains(
							"http://")
							|| mComment.content.toLowerCase().contains(
									"https://")) {
						holder.otherTxt_tv.setCompoundDrawables(null, null, null, null);
						Spannable spannable = new SpannableString(
								mComment.content);
						int startIndex = 0;
						if (mComment.content.toLowerCase().contains("http://")) {
							startIndex = mComment.content.toLowerCase()
									.indexOf("http://");
						} else if (mComment.content.toLowerCase().contains(
								"https://")) {
							startIndex = mComment.content.toLowerCase()
									.indexOf("https://");
						}

						spannable.setSpan(new ForegroundColorSpan(Color
								.parseColor("#20adf3")), startIndex,
								mComment.content.length(),
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						spannable.setSpan(new UnderlineSpan(), startIndex,
								mComment.content.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.otherTxt_tv.setText(spannable);
						holder.otherTxt_tv.setVisibility(View.VISIBLE);
						holder.otherTxt_tv
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										WebDialog webDialog = new WebDialog(
												mContext);
										webDialog.show(mComment.content);
									}
								});
						holder.otherTxt_tv
								.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
					} else {
						holder.otherTxt_tv.setTextColor(Color.BLACK);
						holder.otherTxt_tv.setText(mComment.content);
						holder.otherTxt_tv.setCompoundDrawables(null, null, null, null);
						holder.otherTxt_tv.setVisibility(View.VISIBLE);
						holder.otherTxt_tv.setOnClickListener(null);
						holder.otherTxt_tv
								.setOnLongClickListener(new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										revokeComment(mComment);
										return false;
									}
								});
					}

				} else if (mComment.attachmentObjects != null
						&& mComment.attachmentObjects.size() > 0
						&& mComment.attachmentObjects.get(0) != null) {
					aquaAttachmentObject uploadAttachment = mComment.attachmentObjects
							.get(0);
					// A null attachment type leaves the student bubble with no content shown.
					if (uploadAttachment.attachmentType != null) {
						if (uploadAttachment.attachmentType.equals("voice")) {
							holder.otherVoiceRoot_ll.setVisibility(View.VISIBLE);
							holder.otherVoiceLength_tv
									.setVisibility(View.VISIBLE);
							holder.otherVoiceLength_tv
									.setText(uploadAttachment.attachmentPlayLength
											+ "\"");
							if ((mComment.uploadStatus != aquaObject.UPLOAD_STATUS_FAILED)
									&& (mComment.uploadStatus != aquaObject.UPLOAD_STATUS_UPLOADING)) {
								holder.otherContentsRoot_rl
										.setOnClickListener(getVoiceContentOnClickListener(
												holder.otherVoiceAnimBg_iv,
												uploadAttachment));
							} else {
								holder.otherContentsRoot_rl
										.setOnClickListener(getVoiceContentLocalOnClickListener(
												holder.otherVoiceAnimBg_iv,
												uploadAttachment));
							}
							holder.otherContentsRoot_rl
									.setOnLongClickListener(new View.OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											revokeComment(mComment);
											return false;
										}
									});
						} else if (uploadAttachment.attachmentType
								.equals("vedio")) {
							holder.otherVideoRoot_rl.setVisibility(View.VISIBLE);
							holder.otherVideoPlayIcon_iv
									.setVisibility(View.VISIBLE);
							if ((mComment.uploadStatus != aquaObject.UPLOAD_STATUS_FAILED)
									&& (mComment.uploadStatus != aquaObject.UPLOAD_STATUS_UPLOADING)) {
								ImageCache
										.displayImage(
												uploadAttachment
														.getThumbnailURL(),
												holder.otherVideoThumb_iv,
												R.drawable.cdai_video_default);
								holder.otherVideoThumb_iv
										.setOnClickListener(getVideoContentOnClickListener(uploadAttachment));
							} else {

								if ((uploadAttachment._uploadAttachmentFile != null)
										&& (uploadAttachment._uploadAttachmentFile.file != null)) {
									ImageCache
											.displayImage(
													uploadAttachment._uploadAttachmentFile.file
															.getAbsolutePath(),
													holder.otherVideoThumb_iv);
								}
								holder.otherVideoThumb_iv
										.setOnClickListener(getImageContentLocalOnClickListener(uploadAttachment));
							}
							holder.otherVideoThumb_iv
									.setOnLongClickListener(new View.OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											revokeComment(mComment);
											return false;
										}
									});
						} else if (uploadAttachment.attachmentType
								.equals("image")) {
							holder.otherVideoRoot_rl.setVisibility(View.VISIBLE);
							holder.otherVideoPlayIcon_iv
									.setVisibility(View.GONE);
							if ((mComment.uploadStatus != aquaObject.UPLOAD_STATUS_FAILED)
									&& (mComment.uploadStatus != aquaObject.UPLOAD_STATUS_UPLOADING)) {
								ImageCache
										.displayImage(
												uploadAttachment
														.getThumbnailURL(),
												uploadAttachment.getURL(),
												holder.otherVideoThumb_iv,
												R.drawable.cdai_picture_default);
								holder.otherVideoThumb_iv
										.setOnClickListener(getImageContentOnClickListener(uploadAttachment));
							} else {
								if ((uploadAttachment._uploadAttachmentFile != null)
										&& (uploadAttachment._uploadAttachmentFile.file != null)) {
									ImageCache
											.displayImage(
													uploadAttachment._uploadAttachmentFile.file
															.getAbsolutePath(),
													holder.otherVideoThumb_iv);
								}
								holder.otherVideoThumb_iv
										.setOnClickListener(getImageContentLocalOnClickListener(uploadAttachment));
							}
							holder.otherVideoThumb_iv
									.setOnLongClickListener(new View.OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											revokeComment(mComment);
											return false;
										}
									});
						} else {
							holder.otherVideoRoot_rl.setVisibility(View.VISIBLE);
							holder.otherVideoPlayIcon_iv
									.setVisibility(View.GONE);
							holder.otherAttachFileName_tv
									.setVisibility(View.VISIBLE);
							holder.otherAttachFileName_tv
									.setText(UrlDeal
											.decodeURIComponent(uploadAttachment.attachmentName));
							holder.otherVideoThumb_iv
									.setImageDrawable(mContext
											.getResources()
											.getDrawable(
													R.drawable.cdai_comment_other_bg_normal));
							holder.otherVideoThumb_iv
									.setOnClickListener(openAttachmentDownloadOnClickListener(uploadAttachment));
							holder.otherVideoThumb_iv
									.setOnLongClickListener(new View.OnLongClickListener() {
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
		// The row is returned even for a null comment, in which case only the cleared time and
		// hidden sides remain.
		return rootView;
	}

	/**
	 * 撤回评论
	 * 
	 * @param _comment
	 */
	private void revokeComment(Comment _comment) {
		// Delegates to the discussion page, which owns the revoke flow; nothing happens when that
		// page is not the current page or its fragment is not found.
		Log.info("revokeComment _comment=" + _comment);
		CourseDiscussionAreaPage page = null;
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitTopics.activityName);
		if (singleActivityPageManager != null) {
			SingleActivityPage currentPage = singleActivityPageManager
					.getCurrentPageLink();
			if ((currentPage != null) && (currentPage.getPageName() != null)
					&& (currentPage.getPageName().compareTo(
							CourseDiscussionAreaPage.class.getName()) == 0)) {
				page = (CourseDiscussionAreaPage) currentPage.getFragment(
						CourseDiscussionAreaPage.class.getName(),
						"R.id.mainFrameLayout");
				if (page != null) {
					page.revokeComment(_comment);
				}
			}
		}

	}

	/**
	 * Hides every content child of the student bubble and clears its text and voice length. Click
	 * listeners and the file-name label are not touched here; getView resets them itself.
	 */
	private void setOtherViewGone(ItemView _holder) {
		_holder.otherTxt_tv.setText(null);
		_holder.otherTxt_tv.setVisibility(View.GONE);
		_holder.otherPictureBookRoot_ll.setVisibility(View.GONE);
		_holder.otherVoiceRoot_ll.setVisibility(View.GONE);
		_holder.otherVoiceLength_tv.setText(null);
		_holder.otherVoiceLength_tv.setVisibility(View.GONE);
		_holder.otherVideoRoot_rl.setVisibility(View.GONE);
		_holder.otherVideoPlayIcon_iv.setVisibility(View.GONE);
		_holder.otherPictureLoading_ll.setVisibility(View.GONE);
		_holder.otherPictureLoading_tv.setVisibility(View.GONE);
		_holder.otherVideoLoading_pb.setVisibility(View.GONE);
		_holder.otherVoiceLoading_pb.setVisibility(View.GONE);
		_holder.otherUpLoadFailed_iv.setVisibility(View.GONE);
	}

	/**
	 * The teacher-side counterpart of setOtherViewGone, with the same set of views reset.
	 */
	private void setSelfViewGone(ItemView _holder) {
		_holder.selfTxt_tv.setText(null);
		_holder.selfTxt_tv.setVisibility(View.GONE);
		_holder.selfPictureBookRoot_ll.setVisibility(View.GONE);
		_holder.selfVoiceRoot_ll.setVisibility(View.GONE);
		_holder.selfVoiceLength_tv.setText(null);
		_holder.selfVoiceLength_tv.setVisibility(View.GONE);
		_holder.selfVideoRoot_rl.setVisibility(View.GONE);
		_holder.selfVideoPlayIcon_iv.setVisibility(View.GONE);
		_holder.selfPictureLoading_ll.setVisibility(View.GONE);
		_holder.selfPictureLoading_tv.setVisibility(View.GONE);
		_holder.selfVideoLoading_pb.setVisibility(View.GONE);
		_holder.selfVoiceLoading_pb.setVisibility(View.GONE);
		_holder.selfUpLoadFailed_iv.setVisibility(View.GONE);
	}

	/**
	 * Used for voice clips that are still uploading or failed, playing the local file. The toggle
	 * always checks self_anim, whichever side the bubble is on: tapping the same bubble while the
	 * player reports STATUS_STARTED stops it. If the local file is missing, the tap only stops the
	 * previous animation.
	 */
	private View.OnClickListener getVoiceContentLocalOnClickListener(
			final ImageView imv, final aquaAttachmentObject _attach) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_attach != null) {
					// Tapping the bubble whose animation is running, while mediaPlayerStatus is STATUS_STARTED,
					// stops playback. Any other tap stops the current animation and starts this
					// clip.
					if (self_anim != null
							&& self_anim.equals(imv.getTag())
							&& (AudioPlayer.mMediaPlayer != null)
							&& (AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED)) {
						AudioPlayer.stop();
						stopAnim();
					} else {
						stopAnim();
						if ((_attach._uploadAttachmentFile != null)
								&& _attach._uploadAttachmentFile.file.exists()) {
							String AttachmentUrl = _attach._uploadAttachmentFile.file
									.getAbsolutePath();
							if (TextUtils.isEmpty(AttachmentUrl)) {
								MyToast.show("local file not found",
										Toast.LENGTH_LONG);
							} else {
								// setDataSource only loads the clip; playback starts once
								// iPlayCallBack.playPrepared runs.
								AudioPlayer.setDataSource(AttachmentUrl, false);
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
	 * Used for settled voice clips, played from their URL. The tapped bubble's id decides whether
	 * self_anim or other_anim is compared with this bubble's animation; a match while the player
	 * reports STATUS_STARTED stops playback. Any other tap resets the old animation and plays this
	 * clip.
	 */
	private View.OnClickListener getVoiceContentOnClickListener(
			final ImageView imv, final aquaAttachmentObject _attach) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.topic_cdai_selfContentsRoot_rl) {
					if (self_anim != null
							&& self_anim.equals(imv.getTag())
							&& (AudioPlayer.mMediaPlayer != null)
							&& (AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED)) {
						AudioPlayer.stop();
						stopAnim();
					} else {
						stopAnim();
						playAudio();
					}
				} else if (v.getId() == R.id.topic_cdai_otherContentsRoot_rl) {
					if (other_anim != null
							&& other_anim.equals(imv.getTag())
							&& (AudioPlayer.mMediaPlayer != null)
							&& (AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED)) {
						AudioPlayer.stop();
						stopAnim();
					} else {
						stopAnim();
						playAudio();
					}
				}
			}

			// Shows a toast when the URL is empty. Otherwise it loads the clip and stores the
			// bubble's animation in the field for its side, picked by the ImageView id, so the
			// next tap and stopAnim can find it.
			private void playAudio() {
				if (_attach != null) {
					String AttachmentUrl = _attach.getURL();
					if (TextUtils.isEmpty(AttachmentUrl)) {
						MyToast.show("url is null", Toast.LENGTH_LONG);
					} else {
						AudioPlayer.setDataSource(AttachmentUrl, false);
						if (imv.getId() == R.id.topic_cdai_otherVoiceAnimBg_iv) {
							other_anim = (AnimationDrawable) imv.getTag();
							if (other_anim != null) {
								other_anim.start();
							}
						} else {
							self_anim = (AnimationDrawable) imv.getTag();
							if (self_anim != null) {
								self_anim.start();
							}
						}
					}
				}
			}

		};
	}

	/**
	 * Opens the full-screen player for a stored video with its URL and objectName. NEW_TASK is set
	 * because mContext may not be an Activity.
	 */
	private View.OnClickListener getVideoContentOnClickListener(
			final aquaAttachmentObject _attach) {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_attach != null) {
					Intent intent = new Intent(mContext,
							FullScreenMediaPlayerActivity.class);
					intent.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(
							FullScreenMediaPlayerActivity.PARAM_VIDEO_URL,
							_attach.getURL());
					intent.putExtra(
							FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME,
							_attach.objectName);
					mContext.startActivity(intent);
				}
			}
		};
	}

	/**
	 * Opens the full-screen picture viewer with the image URL under the "Image_path" key, wrapped
	 * in a Bundle named "bundle".
	 */
	private View.OnClickListener getImageContentOnClickListener(
			final aquaAttachmentObject _attach) {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (_attach != null) {
					Intent intent = new Intent(mContext,
							FullScreenPicActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("Image_path", _attach.getURL());
					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
				}
			}
		};
	}

	/**
	 * Only a running animation is reset to its first frame, stopped and dropped from its field; an
	 * animation that has already stopped keeps its reference.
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
	 * Previews an attachment that has not finished uploading, and only while the discussion page
	 * is current. An image is passed as the upload file's JSON under "uploadFile"; a "vedio" is
	 * passed as its local path under "Video_url" with objectName. Any other type does nothing.
	 */
	private View.OnClickListener getImageContentLocalOnClickListener(
			final aquaAttachmentObject _attach) {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_attach != null) {
					SingleActivityPageManager singleActivityPageManager = ActivityPageManager
							.getSingleActivityPageManagerByName(InitTopics.activityName);
					if (singleActivityPageManager != null) {
						SingleActivityPage currentPage = singleActivityPageManager
								.getCurrentPageLink();
						if ((currentPage != null)
								&& (currentPage.getPageName() != null)
								&& (currentPage
										.getPageName()
										.compareTo(
												CourseDiscussionAreaPage.class
														.getName()) == 0)) {
							if ((_attach._uploadAttachmentFile != null)
									&& (_attach._uploadAttachmentFile.file != null)
									&& _attach.attachmentType.compareTo("image") == 0) {
								openFullScreenPicVideo(
										"uploadFile",
										_attach._uploadAttachmentFile
												.toJSONObject().toString(),
										null);
							} else if ((_attach._uploadAttachmentFile != null)
									&& (_attach._uploadAttachmentFile.file != null)
									&& _attach.attachmentType.compareTo("vedio") == 0) {
								openFullScreenPicVideo(
										"Video_url",
										_attach._uploadAttachmentFile.file
												.getAbsolutePath(),
										_attach.objectName);
							}
						}
					}
				}
			}
		};
	}

	/**
	 * 打开图片视频全屏页面
	 * 
	 * @param key
	 *            "Video_url" 播放视频，"Image_path" 显示图片路径，"uploadFile" 显示上传附件
	 * @param value
	 *            视频路径、图片路径或上传附件的 JSON 字符串
	 * @param videoName
	 *            视频名称，可为空
	 */
	private void openFullScreenPicVideo(String key, String value,
			String videoName) {
		Log.info("key = " + key);
		Log.info("value = " + value);
		// A null context, key or value does nothing, and so does a key other than the three
		// listed; the video name is added only when it is non-empty.
		if ((mContext != null) && (key != null) && (value != null)) {
			if (key.equals("Video_url")) {
				Intent intent = new Intent(mContext, FullScreenMediaPlayerActivity.class);
				intent.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(
						FullScreenMediaPlayerActivity.PARAM_VIDEO_URL,
						value);
				if ((videoName != null) && (videoName.length() > 0)) {
					intent.putExtra(
							FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME,
							videoName);
				}
				mContext.startActivity(intent);
			} else if (key.equals("Image_path") || key.equals("uploadFile")) {
				Intent intent = new Intent(mContext, FullScreenPicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(key, value);
				intent.putExtra("bundle", bundle);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * With an ID, shows the loading spinner and builds a CourseHour with
	 * openCourseHourDetailPageHandler, whose handler reads what 0 as success and anything else as
	 * not found. An empty ID only shows the toast.
	 */
	private View.OnClickListener linkCourseHourDetailOnClickListener(
			final String _courseHourID) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				if (!TextUtils.isEmpty(_courseHourID)) {
					InitTopics.mainInterface.showRotatingLoadingLayout();
					new CourseHour(unionGlobalData, tifUser, _courseHourID,
							openCourseHourDetailPageHandler);
				} else {
					MyToast.show("此课时不存在!", Toast.LENGTH_LONG);
				}
			}
		};
	}

	/**
	 * Does nothing without a non-empty work ID and a comment. Edit mode opens the picture-book
	 * page with the comment's topic and subject IDs; otherwise the browse page opens.
	 */
	private View.OnClickListener linkPictureBookOnClickListener(final String _workId,
			final String _userObjectId, final Comment _comment,
			final boolean _isEnterEdit) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				if ((_workId != null) && (_workId.length() > 0)) {
					if (_comment != null) {
						if (_isEnterEdit) {
							CommonLibPictureBook.openPictureBookPage(
									unionGlobalData, null, _workId,
									_userObjectId, _comment.topicObjectID,
									_comment.subjectObjectID);
						} else {
							CommonLibPictureBook
									.openBrowsePictureBookPage(unionGlobalData,
											_workId, _userObjectId, null);
						}
					}
				}
			}
		};
	}

	/**
	 * at用户
	 * 
	 * @param _comment
	 */
	private void ateUser(Comment _comment) {
		// Switches the input control to text input and adds "@name " to what is already typed:
		// with "hi " typed and commenter "abc", the box becomes "hi @abc ". A null or empty
		// commenter name changes nothing.
		Log.info("ateUser");
		CourseDiscussionAreaPage page = null;
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitTopics.activityName);
		if (singleActivityPageManager != null) {
			SingleActivityPage currentPage = singleActivityPageManager
					.getCurrentPageLink();
			if ((currentPage != null) && (currentPage.getPageName() != null)
					&& (currentPage.getPageName().compareTo(
							CourseDiscussionAreaPage.class.getName()) == 0)) {
				page = (CourseDiscussionAreaPage) currentPage.getFragment(
						CourseDiscussionAreaPage.class.getName(),
						"R.id.mainFrameLayout");
				if ((_comment.commenterName != null)
						&& (_comment.commenterName.length() > 0)) {
					page.sendMessage_iicv
							.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
					page.sendMessage_iicv.showVoiceLayoutOrInputLayout();
					String currentTextInputEditTextValue = page.sendMessage_iicv
							.getTextInputEditTextValue();
					String nowText = "";
					if (currentTextInputEditTextValue == null) {
						nowText += "@" + _comment.commenterName + " ";
					} else {
						nowText = currentTextInputEditTextValue + "@"
								+ _comment.commenterName + " ";
					}
					page.sendMessage_iicv.setTextInputEditTextValue(nowText);
				}
			}
		}
	}

	/**
	 * 打开附件下载
	 * 
	 * @param _attach
	 */
	private View.OnClickListener openAttachmentDownloadOnClickListener(
			final aquaAttachmentObject _attach) {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_attach != null) {
					String url = _attach.getURL();
					if (!TextUtils.isEmpty(url) && mContext != null) {
						new OpenAttachmentDownload(mContext,
								OpenAttachmentDownload.Style.VERTICAL, url, false, null);
					}
				}
			}
		};
	}

	/**
	 * 停止语音播放并移除播放回调
	 */
	public void destroy() {
		// The callback is removed first, so this adapter no longer receives events from the shared
		// player; then playback is stopped and any running bubble animation is reset.
		Log.info("destroy");
		AudioPlayer.setUserCallbackFunc(null);
		AudioPlayer.stop();
		stopAnim();
	}

	/**
	 * View holder stored as each row's tag, holding one full set of views for each side so getView
	 * can switch sides without searching the layout again.
	 */
	class ItemView {
		// 消息发送时间
		public TextView sendTime_tv = null;
		// 学生
		public RelativeLayout otherRoot_rl = null;
		public RelativeLayout otherContentsRoot_rl = null;
		public ImageView otherAvatar_iv = null;
		public TextView otherAvatarName_tv = null;
		public TextView otherTxt_tv = null;
		public LinearLayout otherPictureBookRoot_ll = null;
		public ImageView otherPictureBookIcon_iv = null;
		public TextView otherPictureBookSubject_tv = null;
		public TextView otherPictureBookDesc_tv = null;
		public LinearLayout otherVoiceRoot_ll = null;
		public ImageView otherVoiceAnimBg_iv = null;
		public TextView otherVoiceLength_tv = null;
		public RelativeLayout otherVideoRoot_rl = null;
		public ImageView otherVideoThumb_iv = null;
		public ImageView otherVideoPlayIcon_iv = null;
		public TextView otherAttachFileName_tv = null;
		public LinearLayout otherPictureLoading_ll = null;
		public TextView otherPictureLoading_tv = null;
		public ProgressBar otherVideoLoading_pb = null;
		public ProgressBar otherVoiceLoading_pb = null;
		public ImageView otherUpLoadFailed_iv = null;
		// 老师
		public RelativeLayout selfRoot_rl = null;
		public RelativeLayout selfContentsRoot_rl = null;
		public ImageView selfAvatar_iv = null;
		public TextView selfAvatarName_tv = null;
		public TextView selfTxt_tv = null;
		public LinearLayout selfPictureBookRoot_ll = null;
		public ImageView selfPictureBookIcon_iv = null;
		public TextView selfPictureBookSubject_tv = null;
		public TextView selfPictureBookDesc_tv = null;
		public LinearLayout selfVoiceRoot_ll = null;
		public ImageView selfVoiceAnimBg_iv = null;
		public TextView selfVoiceLength_tv = null;
		public RelativeLayout selfVideoRoot_rl = null;
		public ImageView selfVideoThumb_iv = null;
		public ImageView selfVideoPlayIcon_iv = null;
		public TextView selfAttachFileName_tv = null;
		public LinearLayout selfPictureLoading_ll = null;
		public TextView selfPictureLoading_tv = null;
		public ProgressBar selfVideoLoading_pb = null;
		public ProgressBar selfVoiceLoading_pb = null;
		public ImageView selfUpLoadFailed_iv = null;
	}

}
