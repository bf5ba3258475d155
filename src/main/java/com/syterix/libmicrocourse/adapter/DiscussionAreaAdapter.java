/*
 * Binds Comment objects to the rows of a two-sided chat list. A comment whose isTeacher is 1 fills
 * the "self" half of its row, and any other comment fills the "other" half. getView reuses a
 * cached ItemView holder and resets the chosen half. It then shows either the text (plain, web
 * link or "#wk...#" course-hour link) or the first attachment (voice, "vedio", image or other
 * file), plus upload progress or a retry button. Voice plays through the static AudioPlayer, and
 * self_anim and other_anim track the running bubble animation. Long presses, retries, mentions and
 * upload refreshes act on the DiscussionAreaPage fragment when it is the current page.
 */
package com.syterix.libmicrocourse.adapter;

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
import com.syterix.libmicrocourse.DiscussionAreaPage;
import com.syterix.libmicrocourse.InitMicroCourse;
import com.syterix.libmicrocourse.R;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mydatatif.wfestif.CourseHour;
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
import com.syterix.wfestif.TifUser;

import java.text.SimpleDateFormat;
import java.util.List;

public class DiscussionAreaAdapter extends BaseAdapter {
	private static Logger Log = Logger
			.getLogger(DiscussionAreaAdapter.class);
	/**
	 * Used to inflate rows, load drawables, start the full-screen activities and build WebDialog
	 * and OpenAttachmentDownload instances.
	 */
	private Context context = null;
	/**
	 * The caller's list is held by reference, not copied, so getCount and getItem always read its
	 * current contents; a null list behaves like an empty one.
	 */
	private List<Comment> comments = null;
	/**
	 * The animation of the "other"-side voice bubble playing from a remote URL, or null. It is set
	 * in getVoiceContentOnClickListener, and stopAnim clears it only while it is running.
	 */
	private AnimationDrawable other_anim = null;
	/**
	 * Same role for the "self" side. getVoiceContentLocalOnClickListener also stores here the
	 * animation of a local clip from either half.
	 */
	private AnimationDrawable self_anim = null;
	/**
	 * Loaded once and shared by every course-hour link row. setCompoundDrawables draws a drawable
	 * with the bounds already set on it, so getView sets the bounds to the minimum size before
	 * attaching it.
	 */
	private Drawable linkWeiKeCourseDetailDrawable = null;
	/**
	 * Passed to the CourseHour lookup started by a course-hour link and again when the course-hour
	 * detail page opens; tifUser is passed only to the lookup.
	 */
	UnionGlobalData unionGlobalData;
	TifUser tifUser;

	/**
	 * Must run on a thread with a Looper. The two Handler fields are built with the constructor
	 * that takes no Looper, which binds each handler to the current thread's Looper while the
	 * fields initialise.
	 */
	public DiscussionAreaAdapter ( Context _context, UnionGlobalData _unionGlobalData, TifUser _tifUser,
			List<Comment> _comments ) {
		context = _context;
		comments = _comments;
		unionGlobalData = _unionGlobalData;
		tifUser = _tifUser;
		linkWeiKeCourseDetailDrawable = context
				.getResources().getDrawable(
						R.drawable.link_wei_ke_course_detail_page_icon);
		// audioPlayerCallBack is assigned by its field initializer, and Java runs field
		// initializers before the constructor body, so the callback registered here is already
		// non-null.
		initAudioPlayer(context);
	}

	/**
	 * @Description 初始化音频播放器.
	 * @param _context
	 */
	public void initAudioPlayer ( Context _context ) {
		AudioPlayer.setContext(_context);
		AudioPlayer.setUserCallbackFunc(audioPlayerCallBack);
	}

	/**
	 * @Description 音频播放接口.
	 */
	private IPlayCallBack audioPlayerCallBack = new IPlayCallBack() {

		// Playback starts as soon as the data source is prepared, so the click listeners only need
		// to call setDataSource to make a clip sound.
		@Override
		public void playPrepared ( MediaPlayer arg0 ) {
			Log.info("playPrepared");
			AudioPlayer.play();
		}

		// Stopping the player and calling stopAnim puts the playing bubble's icon back on its
		// first frame once the clip ends.
		@Override
		public void playFinish ( MediaPlayer arg0 ) {
			Log.info("playFinish");
			AudioPlayer.stop();
			stopAnim();
		}

		// The error is only logged. The cleanup is the same as on finish, so the bubble stops
		// animating and the user sees no message.
		@Override
		public void playError (MediaPlayer mp, int arg1, int arg2, String error ) {
			Log.info("播放失败："+error);
			AudioPlayer.stop();
			stopAnim();
		}
	};

	@Override
	public int getCount () {
		// A null list and an empty list both give zero rows.
		if (comments != null && comments.size() > 0) {
			return comments.size();
		} else {
			return 0;
		}
	}

	@Override
	public Comment getItem ( int position ) {
		// Returns null only when the list is null or empty. Otherwise the position goes straight
		// to List.get, so a position outside the list throws IndexOutOfBoundsException.
		if (comments != null && comments.size() > 0) {
			return comments.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId ( int position ) {
		// The position doubles as the id, so ids shift whenever comments are inserted or removed
		// before a row.
		return position;
	}

	/**
	 * Fills one row in four steps: build or reuse the holder, hide both halves, pick the half by
	 * isTeacher, then fill it. Non-empty text always wins over attachments, and only the first
	 * attachment is ever drawn. Every branch sets both visibility and listeners, because a
	 * recycled row still carries the previous comment's views and handlers.
	 */
	@Override
	public View getView ( int position, View convertView, ViewGroup parent ) {
		ItemView itemView = null;
		// A new row looks up each child view once. The holder is then kept in the row's tag so
		// later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.discussion_area_item, null);
			itemView = new ItemView();
			itemView.tv_time = (TextView) convertView
					.findViewById(R.id.mmc_tv_dis_item_sendtime);
			itemView.rl_other = (RelativeLayout) convertView
					.findViewById(R.id.mmc_rl_dis_item_other);
			itemView.rl_other_content = (RelativeLayout) convertView
					.findViewById(R.id.mmc_rl_dis_item_center_other);
			itemView.imv_other_avatar = (ImageView) convertView
					.findViewById(R.id.mmc_imv_dis_item_avatar_other);
			itemView.tv_other_avatar = (TextView) convertView
					.findViewById(R.id.mmc_tv_dis_item_avatar_other_name);
			itemView.tv_other_word = (TextView) convertView
					.findViewById(R.id.mmc_tv_dis_item_word);
			itemView.ll_other_sound = (LinearLayout) convertView
					.findViewById(R.id.mmc_ll_dis_item_sound);
			itemView.imv_sound_anim_other = (ImageView) convertView
					.findViewById(R.id.mmc_imv_dis_item_sound);
			itemView.rl_other_video = (RelativeLayout) convertView
					.findViewById(R.id.mmc_rl_dis_item_video);
			itemView.imv_other_video_thumb = (ImageView) convertView
					.findViewById(R.id.mmc_imv_dis_item_video);
			itemView.imv_other_video_play = (ImageView) convertView
					.findViewById(R.id.mmc_imv_dis_item_video_play);
			itemView.tv_other_time = (TextView) convertView
					.findViewById(R.id.mmc_tv_dis_item_time);
			itemView.otherAttachFileName_tv = (TextView) convertView
					.findViewById(R.id.mmc_disOther_attachFileName_tv);
			itemView.other_ll_pbpic = (LinearLayout) convertView
					.findViewById(R.id.mmc_ll_disOther_picpb);
			itemView.other_tv_pbpic = (TextView) convertView
					.findViewById(R.id.mmc_tv_disOther_picpb);
			itemView.other_pb_video = (ProgressBar) convertView
					.findViewById(R.id.mmc_pb_disOther_video);
			itemView.other_pb_voice_conent = (ProgressBar) convertView
					.findViewById(R.id.mmc_pb_disOther_voiceandcomment);
			itemView.other_imv_upload_failed = (ImageView) convertView
					.findViewById(R.id.mmc_imv_disOther_failed);
			itemView.rl_self = (RelativeLayout) convertView
					.findViewById(R.id.mmc_rl_dis_item_self);
			itemView.rl_self_content = (RelativeLayout) convertView
					.findViewById(R.id.mmc_rl_dis_item_center_self);
			itemView.imv_self_avatar = (ImageView) convertView
					.findViewById(R.id.mmc_imv_dis_item_avatar_self);
			itemView.tv_self_avatar = (TextView) convertView
					.findViewById(R.id.mmc_tv_dis_item_avatar_self_name);
			itemView.tv_self_word = (TextView) convertView
					.findViewById(R.id.mmc_tv_dis_item_word_self);
			itemView.ll_self_sound = (LinearLayout) convertView
					.findViewById(R.id.mmc_ll_dis_item_sound_self);
			itemView.imv_sound_anim_self = (ImageView) convertView
					.findViewById(R.id.mmc_imv_dis_item_sound_self);
			itemView.rl_self_video = (RelativeLayout) convertView
					.findViewById(R.id.mmc_rl_dis_item_video_self);
			itemView.imv_self_video_play = (ImageView) convertView
					.findViewById(R.id.mmc_imv_dis_item_video_play_self);
			itemView.imv_self_video_thumb = (ImageView) convertView
					.findViewById(R.id.mmc_imv_dis_item_video_self);
			itemView.tv_self_time = (TextView) convertView
					.findViewById(R.id.mmc_tv_dis_item_time_self);
			itemView.self_AttachFileName_tv = (TextView) convertView
					.findViewById(R.id.mmc_disSelf_attachFileName_tv);
			itemView.self_ll_pbpic = (LinearLayout) convertView
					.findViewById(R.id.mmc_ll_disSelf_picpb);
			itemView.self_tv_pbpic = (TextView) convertView
					.findViewById(R.id.mmc_tv_disSelf_picpb);
			itemView.self_pb_video = (ProgressBar) convertView
					.findViewById(R.id.mmc_pb_disSelf_video);
			itemView.self_pb_voice_conent = (ProgressBar) convertView
					.findViewById(R.id.mmc_pb_disSelf_voiceandcomment);
			itemView.self_imv_upload_failed = (ImageView) convertView
					.findViewById(R.id.mmc_imv_disSelf_failed);
			convertView.setTag(itemView);
		} else {
			// A reused row: the tag holds the holder created when this view was first inflated.
			itemView = (ItemView) convertView.getTag();
		}
		// Both halves and both file-name labels start hidden on every bind. A row recycled from an
		// attachment, or from the opposite side, therefore shows nothing stale until the branch
		// below turns parts on.
		itemView.rl_other.setVisibility(View.GONE);
		itemView.rl_self.setVisibility(View.GONE);
		itemView.otherAttachFileName_tv.setVisibility(View.GONE);
		itemView.self_AttachFileName_tv.setVisibility(View.GONE);
		// Final so the anonymous listeners below can capture it. Each rebind installs fresh
		// listeners that capture the row's new comment.
		final Comment mComment = getItem(position);
		// mComment is null only when the list is empty; the row is then returned with both halves
		// hidden and its old listeners still attached.
		if (mComment != null) {
			// ateUser
			itemView.imv_other_avatar
					.setOnLongClickListener(new OnLongClickListener() {

						// Long-pressing either avatar appends an @mention of this commenter to the
						// input box through ateUser. Returning false reports the long press as not
						// consumed.
						@Override
						public boolean onLongClick ( View arg0 ) {
							ateUser(mComment);
							return false;
						}
					});
			itemView.imv_self_avatar
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick ( View arg0 ) {
							ateUser(mComment);
							return false;
						}
					});
			// revokeComment
			itemView.rl_other.setOnLongClickListener(new OnLongClickListener() {

				// A long press on either half asks the discussion page to revoke this comment. The
				// same listener is also put on the text, voice and media views below, since those
				// views receive the press first.
				@Override
				public boolean onLongClick ( View arg0 ) {
					revokeComment(mComment);
					return false;
				}
			});
			itemView.rl_self.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick ( View arg0 ) {
					revokeComment(mComment);
					return false;
				}
			});
			// ctime goes to DateFormat.format(Object), which treats a Number as epoch
			// milliseconds. A ctime of zero or less shows a fixed placeholder text instead of a
			// date; for example, ctime 0 never shows a date.
			if (mComment.ctime > 0) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				itemView.tv_time.setText(sdf.format(mComment.ctime));
			} else {
				itemView.tv_time.setText("刚刚");
			}
			// Each voice icon's background must be an AnimationDrawable or this cast throws
			// ClassCastException. The drawable is stored as the icon's tag so the voice listeners
			// can compare it with self_anim or other_anim and tell whether the tapped bubble is
			// the one playing.
			final AnimationDrawable otherAnim = (AnimationDrawable) itemView.imv_sound_anim_other
					.getBackground();
			itemView.imv_sound_anim_other.setTag(otherAnim);
			final AnimationDrawable selfAnim = (AnimationDrawable) itemView.imv_sound_anim_self
					.getBackground();
			itemView.imv_sound_anim_self.setTag(selfAnim);

			// Only the value 1 selects the self half; every other value uses the other half.
			if (mComment.isTeacher == 1) {
				// 教师自己
				itemView.rl_other.setVisibility(View.GONE);
				itemView.rl_self.setVisibility(View.VISIBLE);

				// Hides every self part, including the text view. A self comment with neither
				// content nor attachments therefore shows only the avatar and name.
				setSelfViewGone(itemView);

				// While uploading, the first pending attachment picks the indicator. "voice" shows
				// the small bar, "image" shows a percentage label, and "vedio" fills the video
				// bar. For example, uploadProgress 45 gives "45%" for an image. Any other type
				// shows nothing, and a comment with no pending attachments counts as text and
				// shows the small bar. attachmentType is read without a null check, so pending
				// attachments need a type.
				if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					// 正在上传
					aquaAttachmentObject mAquaAttachmentObject = null;
					if (mComment.uploadAquaAttachmentObjects != null
							&& mComment.uploadAquaAttachmentObjects.size() > 0) {
						mAquaAttachmentObject = mComment.uploadAquaAttachmentObjects
								.get(0);
						if (mAquaAttachmentObject != null) {
							if (mAquaAttachmentObject.attachmentType
									.compareTo("voice") == 0) {
								itemView.self_pb_voice_conent
										.setVisibility(View.VISIBLE);
							} else if (mAquaAttachmentObject.attachmentType
									.compareTo("image") == 0) {
								itemView.self_ll_pbpic.setVisibility(View.VISIBLE);
								itemView.self_tv_pbpic
										.setVisibility(View.VISIBLE);
								itemView.self_tv_pbpic.setText(String
										.valueOf(mComment.uploadProgress)
										+ "%");
							} else if (mAquaAttachmentObject.attachmentType
									.compareTo("vedio") == 0) {
								itemView.self_pb_video
										.setVisibility(View.VISIBLE);
								itemView.self_pb_video
										.setProgress(mComment.uploadProgress);
							}
						}
					} else {
						// 文本
						itemView.self_pb_voice_conent
								.setVisibility(View.VISIBLE);
					}

				} else if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
					// 上传失败
					itemView.self_imv_upload_failed.setVisibility(View.VISIBLE);
					// Retry acts only when the current page is DiscussionAreaPage and its fragment
					// is found. It calls create again on this same comment, passing uploadHandler,
					// whose messages refresh the list, and sets the page's
					// isRefreshMessageDetailList flag. In any other state the tap does nothing.
					itemView.self_imv_upload_failed
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick ( View arg0 ) {
									SingleActivityPageManager mSingleActivityPageManager = ActivityPageManager
											.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
									if (mSingleActivityPageManager != null) {
										SingleActivityPage mCurrentSingleActivityPage = mSingleActivityPageManager
												.getCurrentPageLink();
										if (mCurrentSingleActivityPage != null
												&& mCurrentSingleActivityPage
														.getPageName() != null
												&& mCurrentSingleActivityPage
														.getPageName()
														.compareTo(
																DiscussionAreaPage.class
																		.getName()) == 0) {
											DiscussionAreaPage mDiscussionAreaPage = ( DiscussionAreaPage ) mCurrentSingleActivityPage
													.getFragment(
															DiscussionAreaPage.class
																	.getName(),
															"R.id.mainFrameLayout");
											if (mDiscussionAreaPage != null) {
												mComment.create(null, null,
														null, null,
														uploadHandler);
												mDiscussionAreaPage.isRefreshMessageDetailList = true;
											}
										}
									}
								}
							});
				}

				// A null name leaves the label untouched, so a reused row keeps the name it showed
				// before.
				if (mComment.commenterName != null) {
					itemView.tv_self_avatar.setText(mComment.commenterName);
				}
				// discuss_logo_icon is passed as the default image for the avatar.
				ImageCache.displayImage(mComment.getCommenterAvatarURL(),
						itemView.imv_self_avatar, R.drawable.discuss_logo_icon);

				if (mComment.content != null && mComment.content.length() > 0) {
					int _index = mComment.content.toLowerCase().indexOf("#wk");
					if (_index >= 0) {
						// The id runs from just after "#wk" to the last "#". For example,
						// "#wk123#" gives _index 0, a last "#" at 6 and the id "123". The last
						// character is "#" and the "k" of "#wk" is not, so the end index is always
						// at least _index + 3 and substring cannot throw. "#wk#" yields an empty
						// id, which the link listener answers with a not-found toast.
						if(mComment.content.substring(mComment.content.length()-1).compareTo("#")==0){
							//包含 #wk... 并且以#结尾
							String _courseHourID = mComment.content.substring(
									_index + 3,
									mComment.content.lastIndexOf("#"));
							// The link row shows only the icon: the text is cleared, so the id
							// itself is never displayed.
							if (this.linkWeiKeCourseDetailDrawable != null) {
								itemView.tv_self_word
										.setText((( CharSequence ) null));
								linkWeiKeCourseDetailDrawable
										.setBounds(
												0,
												0,
												linkWeiKeCourseDetailDrawable
														.getMinimumWidth(),
												linkWeiKeCourseDetailDrawable
														.getMinimumHeight());
								itemView.tv_self_word
										.setCompoundDrawables(
												this.linkWeiKeCourseDetailDrawable,
												null, null, null);
							}
							// Tapping starts the course-hour lookup for this id. The long-press
							// listener is repeated here because the text view takes the press
							// before its parent half.
							itemView.tv_self_word
									.setOnClickListener(linkCourseHourDetailOnClickListener(_courseHourID));
							itemView.tv_self_word
									.setOnLongClickListener(new OnLongClickListener() {

										@Override
										public boolean onLongClick ( View arg0 ) {
											revokeComment(mComment);
											return false;
										}
									});
						}else{
							// Text that contains "#wk" but does not end in "#" falls back to the
							// web-link or plain-text handling.
							if (mComment.content.toLowerCase().contains("http://")
									|| mComment.content.toLowerCase()
											.contains("https://")) {
								itemView.tv_self_word
										.setCompoundDrawables(null, null, null, null); 
								Spannable span = new SpannableString(
										mComment.content);
								String _content = mComment.content;
								int startIndex = 0;
								if (_content.toLowerCase().contains("http://")) {
									startIndex = _content.toLowerCase().indexOf(
											"http://");
								} else if (_content.toLowerCase().contains("https://")) {
									startIndex = _content.toLowerCase().indexOf(
											"https://");
								}
								// The colour span is inclusive at both ends while the underline is
								// exclusive. This only matters if text were typed into the span's
								// edges, which never happens in a TextView that just displays it.
								span.setSpan(
										new ForegroundColorSpan(
												Color.parseColor("#20adf3")),
										startIndex, _content.length(),
										Spanned.SPAN_INCLUSIVE_INCLUSIVE);
								span.setSpan(new UnderlineSpan(), startIndex,
										_content.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								itemView.tv_self_word.setText(span);
								itemView.tv_self_word
										.setOnClickListener(new OnClickListener() {

											// Tapping opens a WebDialog with the whole comment
											// text, not just the linked part.
											@Override
											public void onClick ( View arg0 ) {
												( new WebDialog(context) )
														.show(mComment.content);
											}
										});
								itemView.tv_self_word
										.setOnLongClickListener(new OnLongClickListener() {

											@Override
											public boolean onLongClick ( View arg0 ) {
												revokeComment(mComment);
												return false;
											}
										});
							}else{
								// Plain text that mentions "#wk" without ending in "#". Its click
								// listener was already removed by setSelfViewGone.
								itemView.tv_self_word.setTextColor(0xFFE77046);
								itemView.tv_self_word
										.setText(mComment.content);
								itemView.tv_self_word
										.setCompoundDrawables(null, null, null, null);
							}
						}
					}else{
						// Text without "#wk" gets the same web-link and plain-text rules as above.
						if (mComment.content.toLowerCase().contains("http://")
								|| mComment.content.toLowerCase()
										.contains("https://")) {
							itemView.tv_self_word
									.setCompoundDrawables(null, null, null, null); 
							Spannable span = new SpannableString(
									mComment.content);
							String _content = mComment.content;
							int startIndex = 0;
							if (_content.toLowerCase().contains("http://")) {
								startIndex = _content.toLowerCase().indexOf(
										"http://");
							} else if (_content.toLowerCase().contains("https://")) {
								startIndex = _content.toLowerCase().indexOf(
										"https://");
							}
							span.setSpan(
									new ForegroundColorSpan(
											Color.parseColor("#20adf3")),
									startIndex, _content.length(),
									Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							span.setSpan(new UnderlineSpan(), startIndex,
									_content.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							itemView.tv_self_word.setText(span);
							itemView.tv_self_word
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick ( View arg0 ) {
											( new WebDialog(context) )
													.show(mComment.content);
										}
									});
							itemView.tv_self_word
									.setOnLongClickListener(new OnLongClickListener() {

										@Override
										public boolean onLongClick ( View arg0 ) {
											revokeComment(mComment);
											return false;
										}
									});
						}else{
							itemView.tv_self_word.setTextColor(0xFFE77046);
							itemView.tv_self_word
									.setText(mComment.content);
							itemView.tv_self_word
									.setCompoundDrawables(null, null, null, null);
							// setClickable(false) must follow setOnClickListener(null), because
							// View.setOnClickListener makes a view clickable even when given null.
							itemView.tv_self_word.setOnClickListener(null);
							itemView.tv_self_word.setClickable(false);
						}
					}
						
					// Any non-empty text hides the voice, media and duration views, so text takes
					// priority even when attachments also exist.
					itemView.tv_self_word.setVisibility(View.VISIBLE);
					itemView.ll_self_sound.setVisibility(View.GONE);
					itemView.rl_self_video.setVisibility(View.GONE);
					itemView.tv_self_time.setVisibility(View.GONE);
				} else if (mComment.attachmentObjects != null
						&& mComment.attachmentObjects.size() > 0) {
					// Reached only with null or empty content. A null first attachment or a null
					// type leaves the row showing just the avatar and name.
					itemView.tv_self_word.setText("");
					if (mComment.attachmentObjects.get(0) != null) {
						aquaAttachmentObject _attach = mComment.attachmentObjects
								.get(0);
						if (_attach.attachmentType != null) {
							if (_attach.attachmentType.compareTo("voice") == 0) {
								// 语音
								itemView.tv_self_word.setText("");
								itemView.tv_self_word.setVisibility(View.GONE);
								itemView.rl_self_video.setVisibility(View.GONE);
								itemView.ll_self_sound
										.setVisibility(View.VISIBLE);
								itemView.tv_self_time
										.setVisibility(View.VISIBLE);
								// The duration label is attachmentPlayLength followed by a double
								// quote; for example, 12 gives 12".
								itemView.tv_self_time.setText(_attach.attachmentPlayLength
										+ "\"");
								// While the comment is uploading or after a failed upload, the
								// clip plays from the local upload file; otherwise it plays from
								// the attachment URL.
								if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
										|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
									itemView.rl_self_content
											.setOnClickListener(getVoiceContentLocalOnClickListener(
													itemView.imv_sound_anim_self,
													_attach));
								} else {
									itemView.rl_self_content
											.setOnClickListener(getVoiceContentOnClickListener(
													itemView.imv_sound_anim_self,
													_attach));
								}
								// The long press sits on the content container, the same view as
								// the play listener, so pressing and holding a voice bubble offers
								// revoke rather than playing.
								itemView.rl_self_content
										.setOnLongClickListener(new OnLongClickListener() {

											@Override
											public boolean onLongClick ( View arg0 ) {
												revokeComment(mComment);
												return false;
											}
										});
							} else if (_attach.attachmentType
									.compareTo("vedio") == 0) {
								// 视频
								itemView.tv_self_word.setText("");
								itemView.tv_self_word.setVisibility(View.GONE);
								itemView.ll_self_sound.setVisibility(View.GONE);
								itemView.tv_self_time.setText("");
								itemView.tv_self_time.setVisibility(View.GONE);
								itemView.rl_self_video
										.setVisibility(View.VISIBLE);
								itemView.imv_self_video_play
										.setVisibility(View.VISIBLE);
								// The default background is set first so a reused row never shows
								// the previous comment's thumbnail, and it stays when no thumbnail
								// source is available.
								itemView.imv_self_video_thumb
										.setImageDrawable(context
												.getResources()
												.getDrawable(
														R.drawable.comment_video_bg_normal));
								// Before the upload completes, the thumbnail comes from the local
								// upload file. Tapping uses the local listener, which plays that
								// file in the full-screen player.
								if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
										|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
									if (_attach._uploadAttachmentFile != null
											&& _attach._uploadAttachmentFile.file != null) {
										ImageCache
												.displayImage(
														_attach._uploadAttachmentFile.file
																.getAbsolutePath(),
														itemView.imv_self_video_thumb);
									}
									itemView.imv_self_video_thumb
											.setOnClickListener(getImageContentLocalOnClickListener(_attach));
								} else {
									// A remote thumbnail is requested only when the thumbnail URL
									// is non-empty; otherwise the default background remains.
									if (_attach.getThumbnailURL() != null
											&& _attach.getThumbnailURL()
													.length() > 0) {
										ImageCache
												.displayImage(
														_attach.getThumbnailURL(),
														itemView.imv_self_video_thumb,
														R.drawable.comment_video_bg_normal);
									}
									itemView.imv_self_video_thumb
											.setOnClickListener(getVideoContentOnClickListener(_attach));
								}
								itemView.imv_self_video_thumb
										.setOnLongClickListener(new OnLongClickListener() {

											@Override
											public boolean onLongClick ( View arg0 ) {
												revokeComment(mComment);
												return false;
											}
										});
							} else if (_attach.attachmentType
									.compareTo("image") == 0) {
								// 图片
								itemView.tv_self_word.setText("");
								// An image reuses the video container with the play icon hidden.
								itemView.tv_self_word.setVisibility(View.GONE);
								itemView.ll_self_sound.setVisibility(View.GONE);
								itemView.tv_self_time.setVisibility(View.GONE);
								itemView.rl_self_video
										.setVisibility(View.VISIBLE);
								itemView.imv_self_video_play
										.setVisibility(View.GONE);
								itemView.imv_self_video_thumb
										.setImageDrawable(context
												.getResources()
												.getDrawable(
														R.drawable.comment_video_bg_normal));
								if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
										|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
									if (_attach._uploadAttachmentFile != null
											&& _attach._uploadAttachmentFile.file != null) {
										ImageCache
												.displayImage(
														_attach._uploadAttachmentFile.file
																.getAbsolutePath(),
														itemView.imv_self_video_thumb);
									}
									itemView.imv_self_video_thumb
											.setOnClickListener(getImageContentLocalOnClickListener(_attach));
								} else {
									// Both the thumbnail URL and the full image URL are handed to
									// ImageCache, with the default background as fallback.
									ImageCache
											.displayImage(
													_attach.getThumbnailURL(),
													_attach.getURL(),
													itemView.imv_self_video_thumb,
													R.drawable.comment_video_bg_normal);
									itemView.imv_self_video_thumb
											.setOnClickListener(getImageContentOnClickListener(_attach));
								}
								itemView.imv_self_video_thumb
										.setOnLongClickListener(new OnLongClickListener() {

											@Override
											public boolean onLongClick ( View arg0 ) {
												revokeComment(mComment);
												return false;
											}
										});
							} else {
								// 附件
								itemView.tv_self_word.setText("");
								// Any other attachment type is shown as a file, whatever its
								// upload state: a generic background plus the name decoded by
								// UrlDeal.decodeURIComponent. Tapping passes the attachment URL to
								// OpenAttachmentDownload.
								itemView.tv_self_word.setVisibility(View.GONE);
								itemView.ll_self_sound.setVisibility(View.GONE);
								itemView.tv_self_time.setVisibility(View.GONE);
								itemView.rl_self_video
										.setVisibility(View.VISIBLE);
								itemView.imv_self_video_play
										.setVisibility(View.GONE);
								itemView.self_AttachFileName_tv
										.setVisibility(View.VISIBLE);
								itemView.self_AttachFileName_tv
										.setText(UrlDeal
												.decodeURIComponent(_attach.attachmentName));
								itemView.imv_self_video_thumb
										.setImageDrawable(context
												.getResources()
												.getDrawable(
														R.drawable.comment_other_bg_normal));
								itemView.imv_self_video_thumb
										.setOnClickListener(openAttachmentDownloadOnClickListener(_attach));
								itemView.imv_self_video_thumb
										.setOnLongClickListener(new OnLongClickListener() {

											@Override
											public boolean onLongClick ( View arg0 ) {
												revokeComment(mComment);
												return false;
											}
										});
							}
						}
					}
				}
			} else {
				// Mirrors the self half, with two differences. The reset leaves the text view
				// visible, so an other-side comment with neither content nor attachments shows an
				// empty text bubble. Type checks use equals instead of compareTo, which gives the
				// same result for non-null types.
				itemView.rl_other.setVisibility(View.VISIBLE);
				itemView.rl_self.setVisibility(View.GONE);

				setOtherViewGone(itemView);

				// Same indicator rules as the self half: the first pending attachment's type picks
				// the bar or label, and no pending attachments means a text upload.
				if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					aquaAttachmentObject mAquaAttachmentObject = null;
					if (mComment.uploadAquaAttachmentObjects != null
							&& mComment.uploadAquaAttachmentObjects.size() > 0) {
						mAquaAttachmentObject = mComment.uploadAquaAttachmentObjects
								.get(0);
						if (mAquaAttachmentObject != null) {
							if (mAquaAttachmentObject.attachmentType
									.compareTo("voice") == 0) {
								itemView.other_pb_voice_conent
										.setVisibility(View.VISIBLE);
							} else if (mAquaAttachmentObject.attachmentType
									.compareTo("image") == 0) {
								itemView.other_ll_pbpic
										.setVisibility(View.VISIBLE);
								itemView.other_tv_pbpic
										.setVisibility(View.VISIBLE);
								itemView.other_tv_pbpic.setText(String
										.valueOf(mComment.uploadProgress)
										+ "%");
							} else if (mAquaAttachmentObject.attachmentType
									.compareTo("vedio") == 0) {
								itemView.other_pb_video
										.setVisibility(View.VISIBLE);
								itemView.other_pb_video
										.setProgress(mComment.uploadProgress);
							}
						}
					} else {
						// 文本
						itemView.other_pb_voice_conent
								.setVisibility(View.VISIBLE);
					}

				} else if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
					// 上传失败
					itemView.other_imv_upload_failed
							.setVisibility(View.VISIBLE);
					// Same retry as on the self half: it re-creates this comment with
					// uploadHandler and flags the page to refresh, but only while
					// DiscussionAreaPage is current.
					itemView.other_imv_upload_failed
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick ( View arg0 ) {
									SingleActivityPageManager mSingleActivityPageManager = ActivityPageManager
											.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
									if (mSingleActivityPageManager != null) {
										SingleActivityPage mCurrentSingleActivityPage = mSingleActivityPageManager
												.getCurrentPageLink();
										if (mCurrentSingleActivityPage != null
												&& mCurrentSingleActivityPage
														.getPageName() != null
												&& mCurrentSingleActivityPage
														.getPageName()
														.compareTo(
																DiscussionAreaPage.class
																		.getName()) == 0) {
											DiscussionAreaPage mDiscussionAreaPage = ( DiscussionAreaPage ) mCurrentSingleActivityPage
													.getFragment(
															DiscussionAreaPage.class
																	.getName(),
															"R.id.mainFrameLayout");
											if (mDiscussionAreaPage != null) {
												mComment.create(null, null,
														null, null,
														uploadHandler);
												mDiscussionAreaPage.isRefreshMessageDetailList = true;
											}
										}
									}
								}
							});
				}

				// 头像
				if (mComment.commenterName != null) {
					itemView.tv_other_avatar.setText(mComment.commenterName);
				}
				// Avatar with discuss_logo_icon as the default image, as on the self half.
				ImageCache.displayImage(mComment.getCommenterAvatarURL(),
						itemView.imv_other_avatar, R.drawable.discuss_logo_icon);

				// 设置内容
				if (mComment.content != null && mComment.content.length() > 0) {
					// Same course-hour, web-link and plain-text rules as the self half.
					int _index = mComment.content.toLowerCase().indexOf("#wk");
					if (_index >= 0) {
						if(mComment.content.substring(mComment.content.length()-1).compareTo("#")==0){
							// Same id extraction. For example, "#WK42#" gives "42", because the
							// search runs on the lower-cased text while the substring is taken
							// from the original.
							String _courseHourID = mComment.content.substring(
									_index + 3,
									mComment.content.lastIndexOf("#"));
							if (this.linkWeiKeCourseDetailDrawable != null) {
								itemView.tv_other_word
										.setText((( CharSequence ) null));
								linkWeiKeCourseDetailDrawable
										.setBounds(
												0,
												0,
												linkWeiKeCourseDetailDrawable
														.getMinimumWidth(),
												linkWeiKeCourseDetailDrawable
														.getMinimumHeight());
								itemView.tv_other_word
										.setCompoundDrawables(
												this.linkWeiKeCourseDetailDrawable,
												null, null, null);
							}
							// The course-hour listener sits on the text view, so a tap anywhere on
							// the icon row starts the lookup.
							itemView.tv_other_word
									.setOnClickListener(linkCourseHourDetailOnClickListener(_courseHourID));// 跳转到课堂详情界面
							itemView.tv_other_word
									.setOnLongClickListener(new OnLongClickListener() {

										@Override
										public boolean onLongClick ( View arg0 ) {
											revokeComment(mComment);
											return false;
										}
									});
						}else{
							if (mComment.content.toLowerCase().contains("http://")
									|| mComment.content.toLowerCase()
											.contains("https://")) {
								itemView.tv_other_word
										.setCompoundDrawables(null, null, null, null); 
								Spannable span = new SpannableString(
										mComment.content);
								String _content = mComment.content;
								int startIndex = 0;
								if (_content.toLowerCase().contains("http://")) {
									startIndex = _content.toLowerCase().indexOf(
											"http://");
								} else if (_content.toLowerCase().contains("https://")) {
									startIndex = _content.toLowerCase().indexOf(
											"https://");
								}
								span.setSpan(
										new ForegroundColorSpan(
												Color.parseColor("#20adf3")),
										startIndex, _content.length(),
										Spanned.SPAN_INCLUSIVE_INCLUSIVE);
								span.setSpan(new UnderlineSpan(), startIndex,
										_content.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								itemView.tv_other_word.setText(span);
								itemView.tv_other_word
										.setVisibility(View.VISIBLE);
								itemView.tv_other_word
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick ( View arg0 ) {
												( new WebDialog(context) )
														.show(mComment.content);
											}
										});
								itemView.tv_other_word
										.setOnLongClickListener(new OnLongClickListener() {

											@Override
											public boolean onLongClick ( View arg0 ) {
												revokeComment(mComment);
												return false;
											}
										});
							}else{
								// Plain text; setOtherViewGone already removed the click listener
								// and cleared the clickable flag.
								itemView.tv_other_word.setTextColor(0xFFE77046);
								itemView.tv_other_word
										.setText(mComment.content);
								itemView.tv_other_word
										.setCompoundDrawables(null, null, null, null);
							}
						}
					}else{
						if (mComment.content.toLowerCase().contains("http://")
								|| mComment.content.toLowerCase()
										.contains("https://")) {
							itemView.tv_other_word
									.setCompoundDrawables(null, null, null, null);
							Spannable span = new SpannableString(
									mComment.content);
							String _content = mComment.content;
							int startIndex = 0;
							if (_content.toLowerCase().contains("http://")) {
								startIndex = _content.toLowerCase().indexOf(
										"http://");
							} else if (_content.toLowerCase().contains("https://")) {
								startIndex = _content.toLowerCase().indexOf(
										"https://");
							}
							span.setSpan(
									new ForegroundColorSpan(
											Color.parseColor("#20adf3")),
									startIndex, _content.length(),
									Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							span.setSpan(new UnderlineSpan(), startIndex,
									_content.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							itemView.tv_other_word.setText(span);
							itemView.tv_other_word.setVisibility(View.VISIBLE);
							itemView.tv_other_word
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick ( View arg0 ) {
											( new WebDialog(context) )
													.show(mComment.content);
										}
									});
							itemView.tv_other_word
									.setOnLongClickListener(new OnLongClickListener() {

										@Override
										public boolean onLongClick ( View arg0 ) {
											revokeComment(mComment);
											return false;
										}
									});
						}else{
							itemView.tv_other_word.setTextColor(0xFFE77046);
							itemView.tv_other_word
									.setText(mComment.content);
							itemView.tv_other_word
									.setCompoundDrawables(null, null, null, null);
						}
					}
					// Any non-empty text hides the other side's voice, media and duration views,
					// so attachments are ignored.
					itemView.tv_other_word.setVisibility(View.VISIBLE);// 文本
					itemView.ll_other_sound.setVisibility(View.GONE);
					itemView.rl_other_video.setVisibility(View.GONE);
					itemView.tv_other_time.setVisibility(View.GONE);
				} else if (mComment.attachmentObjects != null
						&& mComment.attachmentObjects.size() > 0) {
					// 附件(语音、视频、图片或其它文件)
					if (mComment.attachmentObjects.get(0) != null) {
						aquaAttachmentObject _attach = mComment.attachmentObjects
								.get(0);
						if (_attach.attachmentType != null) {
							// Only the first attachment is drawn, with the same per-type layout as
							// the self half.
							if (_attach.attachmentType.equals("voice")) {
								// 语音
								itemView.tv_other_word.setText("");
								itemView.tv_other_word.setVisibility(View.GONE);
								itemView.rl_other_video.setVisibility(View.GONE);
								itemView.ll_other_sound
										.setVisibility(View.VISIBLE);
								itemView.tv_other_time
										.setVisibility(View.VISIBLE);
								itemView.tv_other_time.setText(_attach.attachmentPlayLength
										+ "\"");
								// Uploading or failed voice clips play the local file, and the
								// local listener records their animation in self_anim even on this
								// half. Sent clips play the URL and use other_anim.
								if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
										|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
									itemView.rl_other_content
											.setOnClickListener(getVoiceContentLocalOnClickListener(
													itemView.imv_sound_anim_other,
													_attach));
								} else {
									itemView.rl_other_content
											.setOnClickListener(getVoiceContentOnClickListener(
													itemView.imv_sound_anim_other,
													_attach));
								}
								itemView.rl_other_content
										.setOnLongClickListener(new OnLongClickListener() {
											@Override
											public boolean onLongClick ( View arg0 ) {
												revokeComment(mComment);
												return false;
											}
										});
							} else if (_attach.attachmentType.equals("vedio")) {
								// 视频
								itemView.tv_other_word.setText("");
								itemView.tv_other_word.setVisibility(View.GONE);
								itemView.ll_other_sound.setVisibility(View.GONE);
								itemView.tv_other_time.setText("");
								itemView.tv_other_time.setVisibility(View.GONE);
								itemView.rl_other_video
										.setVisibility(View.VISIBLE);
								itemView.imv_other_video_play
										.setVisibility(View.VISIBLE);
								itemView.imv_other_video_thumb
										.setImageDrawable(context
												.getResources()
												.getDrawable(
														R.drawable.comment_video_bg_normal));
								// A local thumbnail and local player are used until the upload
								// completes; after that, the remote thumbnail and the URL player
								// take over.
								if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
										|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
									if (_attach._uploadAttachmentFile != null
											&& _attach._uploadAttachmentFile.file != null) {
										ImageCache
												.displayImage(
														_attach._uploadAttachmentFile.file
																.getAbsolutePath(),
														itemView.imv_other_video_thumb);
									}
									itemView.imv_other_video_thumb
											.setOnClickListener(getImageContentLocalOnClickListener(_attach));
								} else {
									if (_attach.getThumbnailURL() != null
											&& _attach.getThumbnailURL()
													.length() > 0) {
										ImageCache
												.displayImage(
														_attach.getThumbnailURL(),
														itemView.imv_other_video_thumb,
														R.drawable.comment_video_bg_normal);
									}
									itemView.imv_other_video_thumb
											.setOnClickListener(getVideoContentOnClickListener(_attach));
								}
								itemView.imv_other_video_thumb
										.setOnLongClickListener(new OnLongClickListener() {

											@Override
											public boolean onLongClick ( View arg0 ) {
												revokeComment(mComment);
												return false;
											}
										});
							} else if (_attach.attachmentType.equals("image")) {
								// 图片
								itemView.tv_other_word.setText("");
								itemView.tv_other_word.setVisibility(View.GONE);
								itemView.ll_other_sound.setVisibility(View.GONE);
								itemView.tv_other_time.setText("");
								itemView.tv_other_time.setVisibility(View.GONE);
								itemView.rl_other_video
										.setVisibility(View.VISIBLE);
								itemView.imv_other_video_play
										.setVisibility(View.GONE);
								itemView.imv_other_video_thumb
										.setImageDrawable(context
												.getResources()
												.getDrawable(
														R.drawable.comment_video_bg_normal));
								// For a local image, getImageContentLocalOnClickListener opens the
								// upload file in the picture viewer.
								if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
										|| mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
									if (_attach._uploadAttachmentFile != null
											&& _attach._uploadAttachmentFile.file != null) {
										ImageCache
												.displayImage(
														_attach._uploadAttachmentFile.file
																.getAbsolutePath(),
														itemView.imv_other_video_thumb);
									}
									itemView.imv_other_video_thumb
											.setOnClickListener(getImageContentLocalOnClickListener(_attach));
								} else {
									ImageCache
											.displayImage(
													_attach.getThumbnailURL(),
													_attach.getURL(),
													itemView.imv_other_video_thumb,
													R.drawable.comment_video_bg_normal);
									itemView.imv_other_video_thumb
											.setOnClickListener(getImageContentOnClickListener(_attach));
								}
								itemView.imv_other_video_thumb
										.setOnLongClickListener(new OnLongClickListener() {

											@Override
											public boolean onLongClick ( View arg0 ) {
												revokeComment(mComment);
												return false;
											}
										});
							} else {
								// 附件
								itemView.tv_other_word.setText("");
								itemView.tv_other_word.setVisibility(View.GONE);
								itemView.ll_other_sound.setVisibility(View.GONE);
								itemView.tv_other_time.setText("");
								itemView.tv_other_time.setVisibility(View.GONE);
								itemView.rl_other_video
										.setVisibility(View.VISIBLE);
								itemView.imv_other_video_play
										.setVisibility(View.GONE);
								// The file name is decoded with UrlDeal.decodeURIComponent before
								// display; tapping passes the URL to OpenAttachmentDownload.
								itemView.otherAttachFileName_tv
										.setVisibility(View.VISIBLE);
								itemView.otherAttachFileName_tv
										.setText(UrlDeal
												.decodeURIComponent(_attach.attachmentName));
								itemView.imv_other_video_thumb
										.setImageDrawable(context
												.getResources()
												.getDrawable(
														R.drawable.comment_other_bg_normal));
								itemView.imv_other_video_thumb
										.setOnClickListener(openAttachmentDownloadOnClickListener(_attach));
								itemView.imv_other_video_thumb
										.setOnLongClickListener(new OnLongClickListener() {

											@Override
											public boolean onLongClick ( View arg0 ) {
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
		return convertView;
	}

	/**
	 * @Description 撤回评论
	 * @param _comment
	 */
	private void revokeComment ( Comment _comment ) {
		Log.info("revokeComment _comment=" + _comment);
		// The revoke itself is done by the page. If the current page is not DiscussionAreaPage or
		// its fragment is missing, the long press has no effect.
		SingleActivityPageManager mSingleActivityPageManager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
		if (mSingleActivityPageManager != null) {
			SingleActivityPage mCurrentSingleActivityPage = mSingleActivityPageManager
					.getCurrentPageLink();
			if (mCurrentSingleActivityPage != null
					&& mCurrentSingleActivityPage.getPageName() != null
					&& mCurrentSingleActivityPage
							.getPageName()
							.compareTo(DiscussionAreaPage.class.getName()) == 0) {
				DiscussionAreaPage mDiscussionAreaPage = ( DiscussionAreaPage ) mCurrentSingleActivityPage
						.getFragment(DiscussionAreaPage.class.getName(),
								"R.id.mainFrameLayout");
				if (mDiscussionAreaPage != null) {
					mDiscussionAreaPage.revokeComment(_comment);
				}
			}
		}
	}

	/**
	 * @Description 重置对方的元素(文字可见,其它隐藏).
	 * @param _itemView
	 */
	private void setOtherViewGone ( ItemView _itemView ) {
		// Runs before the other-side branch fills anything. It removes both click listeners, and
		// setClickable(false) has to follow each setOnClickListener(null) because setting any
		// listener, even null, makes a view clickable. Long-click listeners are not reset; each
		// branch replaces the ones it uses.
		_itemView.tv_other_word.setText("");
		_itemView.tv_other_word.setVisibility(View.VISIBLE);
		_itemView.ll_other_sound.setVisibility(View.GONE);
		_itemView.tv_other_time.setText("");
		_itemView.tv_other_time.setVisibility(View.GONE);
		_itemView.rl_other_video.setVisibility(View.GONE);
		_itemView.imv_other_video_play.setVisibility(View.GONE);
		_itemView.other_ll_pbpic.setVisibility(View.GONE);
		_itemView.other_tv_pbpic.setVisibility(View.GONE);
		_itemView.other_pb_video.setVisibility(View.GONE);
		_itemView.other_pb_voice_conent.setVisibility(View.GONE);
		_itemView.other_imv_upload_failed.setVisibility(View.GONE);
		_itemView.rl_other_content.setOnClickListener(null);
		_itemView.rl_other_content.setClickable(false);
		_itemView.tv_other_word.setOnClickListener(null);
		_itemView.tv_other_word.setClickable(false);
	}

	/**
	 * @Description 隐藏自己的所有元素.
	 * @param _itemView
	 */
	private void setSelfViewGone ( ItemView _itemView ) {
		// Runs before the self-side branch fills anything. Unlike setOtherViewGone it hides the
		// text view too, and the same clickable rule applies.
		_itemView.tv_self_word.setText("");
		_itemView.tv_self_word.setVisibility(View.GONE);
		_itemView.ll_self_sound.setVisibility(View.GONE);
		_itemView.tv_self_time.setVisibility(View.GONE);
		_itemView.rl_self_video.setVisibility(View.GONE);
		_itemView.imv_self_video_play.setVisibility(View.GONE);
		_itemView.self_ll_pbpic.setVisibility(View.GONE);
		_itemView.self_tv_pbpic.setVisibility(View.GONE);
		_itemView.self_pb_video.setVisibility(View.GONE);
		_itemView.self_pb_voice_conent.setVisibility(View.GONE);
		_itemView.self_imv_upload_failed.setVisibility(View.GONE);
		_itemView.rl_self_content.setOnClickListener(null);
		_itemView.rl_self_content.setClickable(false);
		_itemView.tv_self_word.setOnClickListener(null);
		_itemView.tv_self_word.setClickable(false);
	}

	/**
	 * @Description (上传中或上传失败)获取点击本地语音内容.
	 * @param imv
	 * @param _attach
	 * @return
	 */
	private View.OnClickListener getVoiceContentLocalOnClickListener (
			final ImageView imv, final aquaAttachmentObject _attach ) {
		return new OnClickListener() {

			@Override
			public void onClick ( View arg0 ) {
				// Tapping the bubble whose animation is running, while the player is in STATUS_STARTED,
				// stops it. Any other tap stops the current animation and starts this clip from
				// the local upload file.
				if (self_anim != null
						&& self_anim.equals(imv.getTag())
						&& AudioPlayer.mMediaPlayer != null
						&& AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
					AudioPlayer.stop();
					stopAnim();
				} else { //停止其它的播放，开始本次播放
					stopAnim();
					if (_attach != null
							&& _attach._uploadAttachmentFile != null
							&& _attach._uploadAttachmentFile.file != null) {
						// Plays the local upload file's path. When the attachment or its file is
						// null nothing plays, though any running animation has already been
						// stopped.
						String url = _attach._uploadAttachmentFile.file
								.getAbsolutePath();
						if (url != null && url.length() > 0) {
							AudioPlayer.setDataSource(url, false);
							// The animation is stored in self_anim whichever half the bubble sits
							// in. stopAnim and the next tap therefore treat it like a self-side
							// clip.
							self_anim = ( AnimationDrawable ) imv.getTag();
							if (self_anim != null) {
								self_anim.start();
							}
						} else {
							// The toast appears only when the file exists but its absolute path is
							// empty.
							MyToast.show("url为空", Toast.LENGTH_LONG);
						}
					}
				}
			}
		};
	}

	/**
	 * @Description 获取点击语音内容.
	 * @param imv
	 * @param _attach
	 */
	private View.OnClickListener getVoiceContentOnClickListener (
			final ImageView imv, final aquaAttachmentObject _attach ) {
		return new OnClickListener() {

			@Override
			public void onClick ( View arg0 ) {
				// Chooses the animation field by the clicked view's id: the self content container
				// uses self_anim and the other uses other_anim. A view with any other id does
				// nothing, so this listener only works on those two containers.
				if (arg0.getId() == R.id.mmc_rl_dis_item_center_self) {
					// A tap stops playback only if it lands on the bubble whose animation is
					// stored and the player reports STATUS_STARTED. In any other player state the
					// same tap restarts the clip.
					if (self_anim != null
							&& self_anim.equals(imv.getTag())
							&& AudioPlayer.mMediaPlayer != null
							&& AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
						AudioPlayer.stop();
						stopAnim();
					} else {
						stopAnim();
						if (_attach != null) {
							// Sent clips play from the attachment URL; an empty URL shows a toast
							// and leaves no animation running.
							String url = _attach.getURL();
							if (url != null && url.length() > 0) {
								AudioPlayer.setDataSource(url, false);
								self_anim = ( AnimationDrawable ) imv
										.getTag();
								if (self_anim != null) {
									self_anim.start();
								}
							} else {
								MyToast.show("url为空", Toast.LENGTH_LONG);
							}
						}
					}
				} else if (arg0.getId() == R.id.mmc_rl_dis_item_center_other) {
					if (other_anim != null
							&& other_anim.equals(imv.getTag())
							&& AudioPlayer.mMediaPlayer != null
							&& AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED) {
						AudioPlayer.stop();
						stopAnim();
					} else {
						stopAnim();
						if (_attach != null) {
							String url = _attach.getURL();
							if (url != null && url.length() > 0) {
								AudioPlayer.setDataSource(url, false);
								other_anim = ( AnimationDrawable ) imv
										.getTag();
								if (other_anim != null) {
									other_anim.start();
								}
							} else {
								MyToast.show("url为空", Toast.LENGTH_LONG);
							}
						}
					}
				}
			}
		};
	}

	/**
	 * @Description 获取视频内容.
	 * @param _attach
	 * @return
	 */
	private View.OnClickListener getVideoContentOnClickListener (
			final aquaAttachmentObject _attach ) {
		return new OnClickListener() {

			@Override
			public void onClick ( View v ) {
				if (_attach != null) {
					Intent mFullScreenMediaPlayerIntent = new Intent(context,
							FullScreenMediaPlayerActivity.class);
					mFullScreenMediaPlayerIntent
							.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
					// FLAG_ACTIVITY_NEW_TASK lets the player start from a context that is not an
					// Activity.
					mFullScreenMediaPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mFullScreenMediaPlayerIntent.putExtra(
							FullScreenMediaPlayerActivity.PARAM_VIDEO_URL,
							_attach.getURL());
					mFullScreenMediaPlayerIntent
							.putExtra(
									FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME,
									_attach.objectName);
					context.startActivity(mFullScreenMediaPlayerIntent);
				}
			}
		};
	}

	/**
	 * @Description 获取点击图片.
	 * @param _attach
	 * @return
	 */
	private View.OnClickListener getImageContentOnClickListener (
			final aquaAttachmentObject _attach ) {
		return new OnClickListener() {

			@Override
			public void onClick ( View v ) {
				if (_attach != null) {
					Intent mOpenFullScreenPicIntent = new Intent(context,
							FullScreenPicActivity.class);
					Bundle mBundle = new Bundle();
					// The URL goes into a Bundle under "Image_path", stored as the "bundle" extra;
					// openFullScreenPicVideo uses the same layout.
					mBundle.putString("Image_path", _attach.getURL());
					mOpenFullScreenPicIntent.putExtra("bundle", mBundle);
					context.startActivity(mOpenFullScreenPicIntent);
				}
			}
		};
	}

	/**
	 * @Description 停止播放动画.
	 */
	private void stopAnim () {
		// Each field is stopped and cleared only if its animation is running, and
		// selectDrawable(0) returns the icon to its first frame. A stored animation that is not
		// running stays in its field.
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
	 * @Description 本地图片或视频内容.
	 * @param _attach
	 * @return
	 */
	private View.OnClickListener getImageContentLocalOnClickListener (
			final aquaAttachmentObject _attach ) {
		return new OnClickListener() {

			@Override
			public void onClick ( View arg0 ) {
				// Only attachments with a local upload file are handled, and only while the
				// discussion page is current. "image" passes the upload file's JSON under the
				// "uploadFile" key, "vedio" plays the local path, and any other type does nothing.
				if (_attach != null) {
					SingleActivityPageManager mSingleActivityPageManager = ActivityPageManager
							.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
					if (mSingleActivityPageManager != null) {
						SingleActivityPage mCurrentSingleActivityPage = mSingleActivityPageManager
								.getCurrentPageLink();
						if (mCurrentSingleActivityPage != null
								&& mCurrentSingleActivityPage.getPageName() != null
								&& mCurrentSingleActivityPage
										.getPageName()
										.compareTo(
												DiscussionAreaPage.class
														.getName()) == 0) {
							if (_attach._uploadAttachmentFile != null
									&& _attach._uploadAttachmentFile.file != null
									&& _attach.attachmentType
											.compareTo("image") == 0) {
								openFullScreenPicVideo("uploadFile",
										_attach._uploadAttachmentFile
												.toJSONObject().toString(), null);
							} else if (_attach._uploadAttachmentFile != null
									&& _attach._uploadAttachmentFile.file != null
									&& _attach.attachmentType
											.compareTo("vedio") == 0) {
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
	 * @Description 打开全屏的图片和视频.
	 * @param key
	 * @param value
	 * @param name
	 */
	private void openFullScreenPicVideo ( String key, String value, String name ) {
		Log.info("key = " + key);
		Log.info("value = " + value);
		// Requires a non-null context, key and value; unknown keys are ignored. "Video_url" starts
		// the player, adding the name extra only when it is non-empty. "Image_path" and
		// "uploadFile" open the picture viewer with the key itself as the Bundle key.
		if (context != null && key != null && value != null) {
			if (key.equals("Video_url")) {// 播放视频
				Intent mFullScreenMediaPlayerIntent = new Intent(context,
						FullScreenMediaPlayerActivity.class);
				mFullScreenMediaPlayerIntent
						.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
				mFullScreenMediaPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mFullScreenMediaPlayerIntent.putExtra(
						FullScreenMediaPlayerActivity.PARAM_VIDEO_URL, value);
				if (name != null && name.length() > 0) {
					mFullScreenMediaPlayerIntent
							.putExtra(
									FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME,
									name);
				}
				context.startActivity(mFullScreenMediaPlayerIntent);
			} else if (key.equals("Image_path") || key.equals("uploadFile")) {
				// 显示图片
				Intent mOpenFullScreenPicIntent = new Intent(context,
						FullScreenPicActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString(key, value);
				mOpenFullScreenPicIntent.putExtra("bundle", mBundle);
				context.startActivity(mOpenFullScreenPicIntent);
			}
		}
	}

	/**
	 * @Description 跳转到课堂详情页.
	 * @param _courseHourID
	 * @return
	 */
	private View.OnClickListener linkCourseHourDetailOnClickListener (
			final String _courseHourID ) {
		return new OnClickListener() {

			@Override
			public void onClick ( View arg0 ) {
				// A non-empty id shows the loading layout and starts a CourseHour lookup whose
				// result arrives at openCourseHourDetailPageHandler. An empty id, as from "#wk#",
				// shows the not-found toast.
				if (!TextUtils.isEmpty(_courseHourID)) {
					InitMicroCourse.mainInterface.showRotatingLoadingLayout();
					new CourseHour(unionGlobalData, tifUser, _courseHourID, openCourseHourDetailPageHandler);
				} else {
					MyToast.show("此课时不存在!", Toast.LENGTH_LONG);
				}
			}
		};
	}
	
	/**
	 * 打开课堂回调
	 */
	private Handler openCourseHourDetailPageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage ( Message msg ) {
			// what 0 means success, with the CourseHour in obj, which opens in the small player
			// window. Any other what, or a null message, shows the not-found toast and hides the
			// loading layout. On success the loading layout is not hidden here.
			if (msg != null && msg.what == 0) {
				CommonLibInteractiveWatch.openCourseHourDetailPage(unionGlobalData, "player_window_size_small", ( CourseHour ) msg.obj,
						null, null, null, false);
			} else {
				MyToast.show("此课时不存在!", Toast.LENGTH_LONG);
				InitMicroCourse.mainInterface.hiddenRotatingLoadingLayout();
			}
			return false;
		}
	});

	/**
	 * @Description @该评论的用户.
	 * @param _comment
	 */
	private void ateUser ( Comment _comment ) {
		Log.info("ateUser");
		SingleActivityPageManager mSingleActivityPageManager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
		if (mSingleActivityPageManager != null) {
			SingleActivityPage mCurrentSingleActivityPage = mSingleActivityPageManager
					.getCurrentPageLink();
			if (mCurrentSingleActivityPage != null
					&& mCurrentSingleActivityPage.getPageName() != null
					&& mCurrentSingleActivityPage
							.getPageName()
							.compareTo(DiscussionAreaPage.class.getName()) == 0) {
				DiscussionAreaPage mDiscussionAreaPage = ( DiscussionAreaPage ) mCurrentSingleActivityPage
						.getFragment(DiscussionAreaPage.class.getName(),
								"R.id.mainFrameLayout");
				// An empty or null name changes nothing. Otherwise the input controls switch to
				// text input and "@name " is appended to what is already typed. For example, typed
				// "hello " with name X gives "hello @X ", and a null input gives "@X ".
				if (_comment.commenterName != null
						&& _comment.commenterName.length() > 0) {
					mDiscussionAreaPage.mInputControlsView
							.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
					mDiscussionAreaPage.mInputControlsView
							.showVoiceLayoutOrInputLayout();

					String _lastInputContent = mDiscussionAreaPage.mInputControlsView
							.getTextInputEditTextValue();
					if (_lastInputContent == null) {
						_lastInputContent = "@" + _comment.commenterName + " ";
					} else {
						_lastInputContent = _lastInputContent + "@"
								+ _comment.commenterName + " ";
					}
					mDiscussionAreaPage.mInputControlsView
							.setTextInputEditTextValue(_lastInputContent);
				}
			}
		}
	}

	/**
	 * @Description 上传完成通知刷新列表消息.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage ( Message msg ) {
			// Any message, whatever its what, refreshes the list through updateCommentList(false),
			// but only while the discussion page is current.
			SingleActivityPageManager mSingleActivityPageManager = ActivityPageManager
					.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
			if (mSingleActivityPageManager != null) {
				SingleActivityPage mCurrentSingleActivityPage = mSingleActivityPageManager
						.getCurrentPageLink();
				if (mCurrentSingleActivityPage != null
						&& mCurrentSingleActivityPage.getPageName() != null
						&& mCurrentSingleActivityPage
								.getPageName()
								.compareTo(DiscussionAreaPage.class.getName()) == 0) {
					DiscussionAreaPage mDiscussionAreaPage = ( DiscussionAreaPage ) mCurrentSingleActivityPage
							.getFragment(DiscussionAreaPage.class.getName(),
									"R.id.mainFrameLayout");
					if (mDiscussionAreaPage != null) {
						mDiscussionAreaPage.updateCommentList(false);
					}
				}
			}
			return false;
		}
	});

	/**
	 * 下载附件
	 * @param _attach
	 * @return
	 */
	private View.OnClickListener openAttachmentDownloadOnClickListener ( final aquaAttachmentObject _attach ) {
		return new OnClickListener() {
			@Override
			public void onClick ( View v ) {
				if (_attach != null) {
					String _url = _attach.getURL();
					// The download starts only with a non-empty attachment URL and a non-null
					// context, in the vertical style.
					if(!TextUtils.isEmpty(_url) && context != null){
						new OpenAttachmentDownload(context, OpenAttachmentDownload.Style.VERTICAL, _url, false, null);
					}
				}
			}
		};

	}

	/**
	 * Holds one row's child views, filled once at inflation and kept in the row's tag. Each
	 * "other" field has a "self" twin in the opposite half of the same layout.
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
		public ImageView imv_sound_anim_self = null;
		public RelativeLayout rl_self_video = null;
		public ImageView imv_self_video_play = null;
		public ImageView imv_self_video_thumb = null;
		public TextView tv_self_time = null;
		public TextView self_AttachFileName_tv = null;
		public LinearLayout self_ll_pbpic = null;
		public TextView self_tv_pbpic = null;
		public ProgressBar self_pb_video = null;
		public ProgressBar self_pb_voice_conent = null;
		public ImageView self_imv_upload_failed = null;
	}

	/**
	 * @Description 资源回收.
	 */
	public void destroy () {
		// Clears the player callback, stops playback and resets whichever bubble animation is
		// still running.
		Log.info("destroy");
		AudioPlayer.setUserCallbackFunc(null);
		AudioPlayer.stop();
		stopAnim();
	}
}
