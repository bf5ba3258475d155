/*
 * Binds a list of Comment objects to chat-style rows, drawing each row on a self side or an other
 * side chosen by the comment's isTeacher value. getView reuses a tagged ItemView holder, hides
 * every optional child, then shows one body: a course link, a picture-book card parsed from JSON
 * inside the text, plain or link text, or the first attachment as voice, video, image or generic
 * file. Click and long-click handlers look up the current DiscussionAreaPage through
 * ActivityPageManager to revoke, mention or re-upload a comment. Voice playback goes through the
 * static AudioPlayer, whose callback is installed in the constructor and cleared in destroy, while
 * self_anim and other_anim remember the running row animation.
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
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.syterix.libtopic.DiscussionAreaPage;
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

public class DiscussionAreaAdapter extends BaseAdapter {
	private static Logger Log = Logger.getLogger(DiscussionAreaAdapter.class);
	private Context mContext = null;
	/**
	 * Stored by reference from the constructor and never added to or removed from here, so whoever
	 * owns the list changes it and then has the adapter refresh, as with any BaseAdapter.
	 */
	private List<Comment> mData = null;
	// other
	private AnimationDrawable other_anim = null;
	// self
	private AnimationDrawable self_anim = null;
	/**
	 * Loaded once in the constructor and shared by every course-link row on both sides; getView
	 * calls setBounds on this single instance each time such a row is bound.
	 */
	private Drawable linkWeiKeCourseDetailDrawable = null;

	/**
	 * iecsAppUser.objectID decides edit permission on picture-book cards, and unionGlobalData with
	 * tifUser are handed to CourseHour and the picture-book and course-detail openers.
	 */
	AppUser iecsAppUser = null;
	UnionGlobalData unionGlobalData = null;
	TifUser tifUser = null;

	/**
	 * Field initializers such as iPlayCallBack and both Handlers run before this body, so
	 * initAudioPlayer receives a non-null callback. Because AudioPlayer's context and callback are
	 * static, building a second adapter replaces the callback of the first.
	 */
	public DiscussionAreaAdapter(Context context,
			UnionGlobalData unionGlobalData, TifUser tifUser,
			AppUser iecsAppUser, List<Comment> list) {
		this.mContext = context;
		this.unionGlobalData = unionGlobalData;
		this.tifUser = tifUser;
		this.iecsAppUser = iecsAppUser;
		this.mData = list;
		this.linkWeiKeCourseDetailDrawable = context
				.getResources()
				.getDrawable(R.drawable.link_wei_ke_course_detail_page_icon);
		initAudioPlayer(context);
	}

	/**
	 * Public so an owner can rebind the player to another context; it sets the static AudioPlayer
	 * context and points its callback at this adapter's iPlayCallBack.
	 */
	public void initAudioPlayer(Context _context) {
		AudioPlayer.setContext(_context);
		AudioPlayer.setUserCallbackFunc(iPlayCallBack);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mData != null && mData.size() > 0) {
			count = mData.size();
		}
		return count;
	}

	@Override
	public Comment getItem(int position) {
		Comment comment = null;
		if (mData != null && mData.size() > 0) {
			comment = mData.get(position);
		}
		return comment;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Handed to comment.create when a failed upload is retried. Any message it receives makes the
	 * current DiscussionAreaPage reload its uploading comments; returning false lets the Handler's
	 * own handleMessage run afterwards. It is bound to the Looper of the thread that builds the
	 * adapter.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			SingleActivityPageManager singleActivityPageManager = ActivityPageManager
					.getSingleActivityPageManagerByName(InitTopics.activityName);
			if (null != singleActivityPageManager) {
				SingleActivityPage currentPageLink = singleActivityPageManager
						.getCurrentPageLink();
				// The page name must equal DiscussionAreaPage's class name before the fragment is
				// cast; if another page is on top, the message is dropped without effect.
				if ((null != currentPageLink)
						&& (null != currentPageLink.getPageName())
						&& (currentPageLink.getPageName().compareTo(
								DiscussionAreaPage.class.getName()) == 0)) {
					DiscussionAreaPage page = (DiscussionAreaPage) currentPageLink
							.getFragment(
									DiscussionAreaPage.class.getName(),
									"R.id.mainFrameLayout");
					if (null != page) {
						page.getUploadingCommentsData();
					}
				}
			}
			return false;
		}
	});

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		if (convertView == null) {
			// Inflating with a null parent means the row root's layout_* attributes from the XML
			// are not applied by the inflater.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.discussions_item, null);
			itemView = new ItemView();
			itemView.sendTime_tv = (TextView) convertView
					.findViewById(R.id.topic_dap_lit_sendTime_tv); // 发言时间：刚刚或年月日 时分秒。
			itemView.otherRoot_rl = (RelativeLayout) convertView
					.findViewById(R.id.topic_dap_lit_otherRoot_rl); // 其他人发言容器。
			itemView.otherContentsRoot_rl = (RelativeLayout) convertView
					.findViewById(R.id.topic_dap_lit_otherContentsRoot_rl); // 其他人发言分类容器。
			itemView.otherAvatar_iv = (ImageView) convertView
					.findViewById(R.id.topic_dap_lit_otherAvatar_iv); // 论坛用户头像。
			itemView.otherAvatarName_tv = (TextView) convertView
					.findViewById(R.id.topic_dap_lit_otherAvatarName_tv); // 论坛用户姓名。
			itemView.otherTxt_tv = (TextView) convertView
					.findViewById(R.id.topic_dap_lit_otherTxt_tv); // 其他人发文本内容。
			itemView.otherPictureBookRoot_ll = (LinearLayout) convertView
					.findViewById(R.id.topic_dap_lit_otherPictureBookRoot_ll); // 其他人发图文微课的图标、名称。
			itemView.otherPictureBookIcon_iv = (ImageView) convertView
					.findViewById(R.id.topic_dap_lit_otherPictureBookIcon_iv); // 其他人发图文微课的图标。
			itemView.otherPictureBookSubject_tv = (TextView) convertView
					.findViewById(R.id.topic_dap_lit_otherPictureBookSubject_tv); // 其他人发图文微课的名称。
			itemView.otherPictureBookDesc_tv = (TextView) convertView
					.findViewById(R.id.topic_dap_lit_otherPictureBookDesc_tv); // 其他人发图文微课的描述。
			itemView.otherVoiceRoot_ll = (LinearLayout) convertView
					.findViewById(R.id.topic_dap_lit_otherVoiceRoot_ll); // 其他人发语音的播放图标和动画的容器。
			itemView.otherVoiceAnimBg_iv = (ImageView) convertView
					.findViewById(R.id.topic_dap_lit_otherVoiceAnimBg_iv); // 其他人发语音的播放图标和的播放动画。
			itemView.otherVoiceLength_tv = (TextView) convertView
					.findViewById(R.id.topic_dap_lit_otherVoiceLength_tv); // 其他人发语音的时长。
			itemView.otherVideoRoot_rl = (RelativeLayout) convertView
					.findViewById(R.id.topic_dap_lit_otherVideoRoot_rl); // 其他人发视频缩略图和播放图标的容器。
			itemView.otherVideoThumb_iv = (ImageView) convertView
					.findViewById(R.id.topic_dap_lit_otherVideoThumb_iv); // 其他人发视频的缩略图。
			itemView.otherVideoPlayIcon_iv = (ImageView) convertView
					.findViewById(R.id.topic_dap_lit_otherVideoPlayIcon_iv); // 其他人发视频的播放图标。
			itemView.otherAttachFileName_tv = (TextView) convertView
					.findViewById(R.id.topic_dap_lit_otherAttachFileName_tv); // 其他人发附件文件的名称。
			itemView.otherPictureLoading_ll = (LinearLayout) convertView.findViewById(R.id.topic_dap_lit_otherPictureLoading_ll);
			itemView.otherPictureLoading_tv = (TextView) convertView.findViewById(R.id.topic_dap_lit_otherPictureLoading_tv);
			itemView.otherVideoLoading_pb = (ProgressBar) convertView
					.findViewById(R.id.topic_dap_lit_otherVideoLoading_pb);
			itemView.otherVoiceLoading_pb = (ProgressBar) convertView
					.findViewById(R.id.topic_dap_lit_otherVoiceLoading_pb);
			itemView.otherUpLoadFailed_iv = (ImageView) convertView
			.findViewById(R.id.topic_dap_lit_otherUpLoadFailed_iv);

			itemView.selfRoot_rl = (RelativeLayout) convertView
					.findViewById(R.id.topic_dap_lit_selfRoot_rl); // 自己发言的容器。
			itemView.selfContentsRoot_rl = (RelativeLayout) convertView
					.findViewById(R.id.topic_dap_lit_selfContentsRoot_rl); // 自己发言分类容器。
			itemView.selfAvatar_iv = (ImageView) convertView
					.findViewById(R.id.topic_dap_lit_selfAvatar_iv); // 论坛用户头像。
			itemView.selfAvatarName_tv = (TextView) convertView
					.findViewById(R.id.topic_dap_lit_selfAvatarName_tv); // 论坛用户姓名。
			itemView.selfTxt_tv = (TextView) convertView
					.findViewById(R.id.topic_dap_lit_selfTxt_tv); // 自己发文本内容。
			itemView.selfPictureBookRoot_ll = (LinearLayout) convertView
					.findViewById(R.id.topic_dap_lit_selfPictureBookRoot_ll); // 自己发图文微课的图标、名称。
			itemView.selfPictureBookIcon_iv = (ImageView) convertView
					.findViewById(R.id.topic_dap_lit_selfPictureBookIcon_iv); // 自己发图文微课的图标。
			itemView.selfPictureBookSubject_tv = (TextView) convertView
					.findViewById(R.id.topic_dap_lit_selfPictureBookSubject_tv); // 自己发图文微课的名称。
			itemView.selfPictureBookDesc_tv = (TextView) convertView
					.findViewById(R.id.topic_dap_lit_selfPictureBookDesc_tv); // 自己发图文微课的描述。
			itemView.selfVoiceRoot_ll = (LinearLayout) convertView
					.findViewById(R.id.topic_dap_lit_selfVoiceRoot_ll); // 自己发语音的播放图标和动画的容器。
			itemView.selfVoiceAnimBg_iv = (ImageView) convertView
					.findViewById(R.id.topic_dap_lit_selfVoiceAnimBg_iv); // 自己发语音的播放图标和的播放动画。
			itemView.selfVoiceLength_tv = (TextView) convertView
					.findViewById(R.id.topic_dap_lit_selfVoiceLength_tv); // 自己发语音的时长。
			itemView.selfVideoRoot_rl = (RelativeLayout) convertView
					.findViewById(R.id.topic_dap_lit_selfVideoRoot_rl); // 自己发视频缩略图和播放图标的容器。
			itemView.selfVideoThumb_iv = (ImageView) convertView
					.findViewById(R.id.topic_dap_lit_selfVideoThumb_iv); // 自己发视频的缩略图。
			itemView.selfVideoPlayIcon_iv = (ImageView) convertView
					.findViewById(R.id.topic_dap_lit_selfVideoPlayIcon_iv); // 自己发视频的播放图标。
			itemView.selfAttachFileName_tv = (TextView) convertView
					.findViewById(R.id.topic_dap_lit_selfAttachFileName_tv); // 自己发附件文件的名称。
			itemView.selfPictureLoading_ll = (LinearLayout) convertView.findViewById(R.id.topic_dap_lit_selfPictureLoading_ll);
			itemView.selfPictureLoading_tv = (TextView) convertView.findViewById(R.id.topic_dap_lit_selfPictureLoading_tv);
			itemView.selfVideoLoading_pb = (ProgressBar) convertView
					.findViewById(R.id.topic_dap_lit_selfVideoLoading_pb);
			itemView.selfVoiceLoading_pb = (ProgressBar) convertView
					.findViewById(R.id.topic_dap_lit_selfVoiceLoading_pb);
			itemView.selfUpLoadFailed_iv = (ImageView) convertView
					.findViewById(R.id.topic_dap_lit_selfUpLoadFailed_iv);
			// The holder is stored as the row's tag so a recycled convertView skips the
			// findViewById lookups in the else branch.
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// 默认隐藏发言容器和附件名称
		itemView.sendTime_tv.setText(null);
		// A recycled row still shows the previous comment's state, so both side roots and both
		// file-name labels are hidden before any branch chooses what to show.
		itemView.otherRoot_rl.setVisibility(View.GONE);
		itemView.selfRoot_rl.setVisibility(View.GONE);
		itemView.otherAttachFileName_tv.setVisibility(View.GONE);
		itemView.selfAttachFileName_tv.setVisibility(View.GONE);

		// A null comment leaves the row blank, with the time cleared and both sides hidden.
		final Comment comment = getItem(position);
		if (comment != null) {
			// Listeners are replaced on every bind so a recycled avatar never fires for the
			// comment it showed before. Returning false leaves the long press unconsumed.
			itemView.selfAvatar_iv
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {
							ateUser(comment);
							return false;
						}
					});
			itemView.otherAvatar_iv
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {
							ateUser(comment);
							return false;
						}
					});
			// Long-pressing either side's root asks the page to revoke the comment; the page
			// decides what to do with comments on either side.
			itemView.selfRoot_rl
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {
							revokeComment(comment);
							return false;
						}
					});
			itemView.otherRoot_rl
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {
							revokeComment(comment);
							return false;
						}
					});
			// A positive ctime is formatted as local date and time, DateFormat treating the number
			// as milliseconds since the epoch; zero or a negative value shows the fixed "just now"
			// label instead.
			if (comment.ctime > 0) {
				SimpleDateFormat sf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				itemView.sendTime_tv.setText("" + sf.format(comment.ctime));
			} else {
				itemView.sendTime_tv.setText("刚刚");
			}

			// The layout must give both voice image views an AnimationDrawable background or these
			// casts fail. The drawable is kept in the view's tag so voice listeners can compare it
			// with self_anim or other_anim to detect a second tap on the playing row.
			AnimationDrawable otherAnim = (AnimationDrawable) itemView.otherVoiceAnimBg_iv
					.getBackground();
			itemView.otherVoiceAnimBg_iv.setTag(otherAnim);
			AnimationDrawable selfAnim = (AnimationDrawable) itemView.selfVoiceAnimBg_iv
					.getBackground();
			itemView.selfVoiceAnimBg_iv.setTag(selfAnim);
			// Exactly 1 selects the self-side views; any other value falls to the other-side
			// branch.
			if (comment.isTeacher == 1) { // 显示自己发的信息。
				itemView.otherRoot_rl.setVisibility(View.GONE);
				itemView.selfRoot_rl.setVisibility(View.VISIBLE);
				setSelfViewGone(itemView);
				// While uploading, the indicator depends on the type of the first pending
				// attachment: a spinner for voice, a percent label for image, a progress bar for
				// "vedio". Any other type shows no indicator.
				if (comment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					if (((comment.uploadAquaAttachmentObjects != null) && (comment.uploadAquaAttachmentObjects
							.size() > 0))) {
						aquaAttachmentObject _aquaAttachmentobject = comment.uploadAquaAttachmentObjects
								.get(0);
						if (null != _aquaAttachmentobject) {
							if ((_aquaAttachmentobject.attachmentType
									.compareTo("voice") == 0)) {
								itemView.selfVoiceLoading_pb
										.setVisibility(View.VISIBLE);
							} else if ((_aquaAttachmentobject.attachmentType
									.compareTo("image") == 0)) {
								itemView.selfPictureLoading_ll
										.setVisibility(View.VISIBLE);
								itemView.selfPictureLoading_tv
								.setVisibility(View.VISIBLE);
								Log.info("uploadProgress = " + comment.uploadProgress);
								// The progress number becomes label text, so an uploadProgress of
								// 42 reads "42%".
								itemView.selfPictureLoading_tv.setText(String.valueOf(comment.uploadProgress) + "%");
							} else if ((_aquaAttachmentobject.attachmentType
									.compareTo("vedio") == 0)) {
								itemView.selfVideoLoading_pb
										.setVisibility(View.VISIBLE);
								Log.info("uploadProgress = " + comment.uploadProgress);
								// ProgressBar clamps the value into 0..max, so out-of-range
								// progress shows as empty or full rather than failing.
								itemView.selfVideoLoading_pb.setProgress(comment.uploadProgress);
							}
						}
					} else {
						// With no pending attachments the voice spinner serves as the generic busy
						// indicator for an uploading comment.
						itemView.selfVoiceLoading_pb.setVisibility(View.VISIBLE);
					}
				} else if (comment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
					// The failed-upload icon retries on tap, but only while DiscussionAreaPage is
					// the current page. The retry passes uploadHandler to comment.create and sets
					// the page's isRefreshListView flag.
					itemView.selfUpLoadFailed_iv.setVisibility(View.VISIBLE);
					itemView.selfUpLoadFailed_iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SingleActivityPageManager singleActivityPageManager = ActivityPageManager
									.getSingleActivityPageManagerByName(InitTopics.activityName);
							if (null != singleActivityPageManager) {
								SingleActivityPage currentPageLink = singleActivityPageManager
										.getCurrentPageLink();
								if ((null != currentPageLink)
										&& (null != currentPageLink
												.getPageName())
										&& (currentPageLink.getPageName()
												.compareTo(DiscussionAreaPage.class.getName()) == 0)) {
									DiscussionAreaPage page = (DiscussionAreaPage) currentPageLink
											.getFragment(
													DiscussionAreaPage.class.getName(),
													"R.id.mainFrameLayout");
									if (null != page) {
										comment.create(null, null, null, null, uploadHandler);
										page.isRefreshListView = true;
									}
								}
							}
						}
					});
				}
				if (comment.commenterName != null) {
					itemView.selfAvatarName_tv.setText(comment.commenterName);
				}
				// The default avatar drawable is supplied so a recycled row does not keep showing
				// the previous commenter's picture while the new one loads.
				ImageCache.displayImage(comment.getCommenterAvatarURL(),
						itemView.selfAvatar_iv, R.drawable.discussion_area_avatar_icon_default);
				if (comment.content != null && comment.content.length() > 0) {
					// 以“#”结尾且包含“#wk”、“#hbzy”或“#hb”标记的发言，显示为课时链接或绘本。
					int courseIndex = comment.content.toLowerCase().indexOf(
							"#wk");
					int pictureBookHomeworkIndex = comment.content
							.toLowerCase().indexOf("#hbzy");
					int pictureBookIndex = comment.content.toLowerCase()
							.indexOf("#hb");
					// Markers are found in the lower-cased text, so "#WK" matches as well. "#hb"
					// also matches inside "#hbzy", which is why the #hbzy branch must be tested
					// before #hb. Each marker counts only when the whole content ends with '#'.
					if ((courseIndex >= 0)
							&& (comment.content.substring(
									comment.content.length() - 1).compareTo(
									"#") == 0)) {
						// The id runs from just after the marker to the final '#'. Example:
						// "#wk12345#" gives courseIndex 0 and lastIndexOf 8, so substring(3, 8) is
						// "12345"; "#wk#" gives an empty id, which the click handler rejects with
						// a toast.
						String microClassID = comment.content.substring(
								(courseIndex + "#wk".length()),
								comment.content.lastIndexOf("#"));
						// setCompoundDrawables draws the drawable at its current bounds, so the
						// bounds are set to its minimum size first; without them the icon would
						// have zero size. The text is cleared so only the icon shows.
						if (this.linkWeiKeCourseDetailDrawable != null) {
							itemView.selfTxt_tv.setText(null);
							this.linkWeiKeCourseDetailDrawable.setBounds(0, 0,
									this.linkWeiKeCourseDetailDrawable
											.getMinimumWidth(),
									this.linkWeiKeCourseDetailDrawable
											.getMinimumHeight());
							itemView.selfTxt_tv.setCompoundDrawables(
									this.linkWeiKeCourseDetailDrawable, null,
									null, null);
						}
						// The click fetches the course hour asynchronously;
						// openCourseHourDetailPageHandler receives the result.
						itemView.selfTxt_tv
								.setOnClickListener(linkCourseHourDetailOnClickListener(microClassID));
						itemView.selfTxt_tv
								.setOnLongClickListener(new View.OnLongClickListener() {
		
									@Override
									public boolean onLongClick(View v) {
										revokeComment(comment);
										return false;
									}
								});
						itemView.selfTxt_tv.setVisibility(View.VISIBLE);
					} else if ((pictureBookHomeworkIndex >= 0)
							&& (comment.content.substring(
									comment.content.length() - 1).compareTo(
									"#") == 0)) {
						// The payload runs from after "#hbzy" to the last '#', so a '#' inside the
						// JSON survives. Example: #hbzy{"Id":"7","UserOID":"u1"}# yields
						// {"Id":"7","UserOID":"u1"}.
						String content = comment.content.substring(
								(pictureBookHomeworkIndex + "#hbzy".length()),
								comment.content.lastIndexOf("#"));
						String workID = null;
						String userOID = null;
						String workTitle = null;
						String workDesc = null;
						String finishComment = null;

						// Each field is read only when present and not JSON null. A malformed
						// payload throws from the JSONObject constructor, so every field stays
						// null and the card still appears with blank texts and the default icon.
						if (content.length() > 0) {
							try {
								JSONObject workJson = new JSONObject(content);
								if ((workJson.has("Id"))
										&& (workJson.isNull("Id") == false)) {
									workID = workJson.getString("Id");
								}
								if ((workJson.has("UserOID"))
										&& (workJson.isNull("UserOID") == false)) {
									userOID = workJson.getString("UserOID");
								}
								if ((workJson.has("Subject"))
										&& (workJson.isNull("Subject") == false)) {
									workTitle = workJson.getString("Subject");
								}
								if ((workJson.has("Desc"))
										&& (workJson.isNull("Desc") == false)) {
									workDesc = workJson.getString("Desc");
								}
								if (workJson.has("finishComment")
										&& workJson.isNull("finishComment") == false) {
									finishComment = workJson
											.getString("finishComment");
								}
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}

						// finishComment "0" picks cdai_pb_no_comment_icon and "1" picks
						// cdai_pb_finish_comment_icon; a missing, empty or other value keeps the
						// default card icon.
						if (!TextUtils.isEmpty(finishComment)
								&& finishComment.compareTo("0") == 0) {
							itemView.selfPictureBookIcon_iv
									.setImageResource(R.drawable.cdai_pb_no_comment_icon);
						} else if (!TextUtils.isEmpty(finishComment)
								&& finishComment.compareTo("1") == 0) {
							itemView.selfPictureBookIcon_iv
									.setImageResource(R.drawable.cdai_pb_finish_comment_icon);
						} else {
							itemView.selfPictureBookIcon_iv
									.setImageResource(R.drawable.discussion_area_self_picture_book_icon);
						}
						// With a description the subject is limited to one line; without one the
						// description is cleared and the subject may use two lines.
						if ((workDesc != null) && (workDesc.length() > 0)) {
							itemView.selfPictureBookDesc_tv.setText(workDesc);
							itemView.selfPictureBookSubject_tv.setMaxLines(1);
						} else {
							itemView.selfPictureBookDesc_tv.setText(null);
							itemView.selfPictureBookSubject_tv.setMaxLines(2);
						}
						if ((workTitle != null) && (workTitle.length() > 0)) {
							itemView.selfPictureBookSubject_tv
									.setText(workTitle);
						} else {
							itemView.selfPictureBookSubject_tv.setText(null);
						}
						boolean isEditorPermission;
						// Editing is allowed only when the payload's UserOID is non-empty and
						// equals the signed-in user's objectID; iecsAppUser must be non-null here.
						// Otherwise the card opens in browse mode.
						if ((userOID != null) && (userOID.length() > 0)
								&& (userOID.compareTo(iecsAppUser.objectID) == 0)) {
							isEditorPermission = true;
						} else {
							isEditorPermission = false;
						}
						itemView.selfPictureBookRoot_ll
								.setOnClickListener(linkPictureBookOnClickListener(
										workID, userOID, comment,
										isEditorPermission));
						itemView.selfPictureBookRoot_ll
								.setOnLongClickListener(new View.OnLongClickListener() {
		
									@Override
									public boolean onLongClick(View v) {
										revokeComment(comment);
										return false;
									}
								});
						itemView.selfPictureBookRoot_ll
								.setVisibility(View.VISIBLE);
					} else if ((pictureBookIndex >= 0)
							&& (comment.content.substring(
									comment.content.length() - 1).compareTo(
									"#") == 0)) {
						// Reached only when "#hbzy" did not match. The current user's objectID
						// becomes userOID, but only after the JSON parses; on a parse error
						// userOID and workID stay null, and the card's click then does nothing
						// because workID is empty.
						String content = comment.content.substring(
								(pictureBookIndex + "#hb".length()),
								comment.content.lastIndexOf("#"));
						String workID = null;
						String userOID = null;
						String workTitle = null;
						String workDesc = null;
						if (content.length() > 0) {
							try {
								JSONObject workJson = new JSONObject(content);
								if ((workJson.has("Id"))
										&& (workJson.isNull("Id") == false)) {
									workID = workJson.getString("Id");
								}
								userOID = iecsAppUser.objectID;
								if ((workJson.has("Subject"))
										&& (workJson.isNull("Subject") == false)) {
									workTitle = workJson.getString("Subject");
								}
								if ((workJson.has("Desc"))
										&& (workJson.isNull("Desc") == false)) {
									workDesc = workJson.getString("Desc");
								}
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
						// This card always uses the discussion_area_other_picture_book_icon
						// drawable and always opens in edit mode.
						itemView.selfPictureBookIcon_iv
								.setImageResource(R.drawable.discussion_area_other_picture_book_icon);
						if ((workDesc != null) && (workDesc.length() > 0)) {
							itemView.selfPictureBookDesc_tv.setText(workDesc);
							itemView.selfPictureBookSubject_tv.setMaxLines(1);
						} else {
							itemView.selfPictureBookDesc_tv.setText(null);
							itemView.selfPictureBookSubject_tv.setMaxLines(2);
						}
						if ((workTitle != null) && (workTitle.length() > 0)) {
							itemView.selfPictureBookSubject_tv
									.setText(workTitle);
						} else {
							itemView.selfPictureBookSubject_tv.setText(null);
						}
						itemView.selfPictureBookRoot_ll
								.setOnClickListener(linkPictureBookOnClickListener(
										workID, userOID, comment, true));
						itemView.selfPictureBookRoot_ll
								.setOnLongClickListener(new View.OnLongClickListener() {
		
									@Override
									public boolean onLongClick(View v) {
										revokeComment(comment);
										return false;
									}
								});
						itemView.selfPictureBookRoot_ll
								.setVisibility(View.VISIBLE);
					} else if ((comment.content.toLowerCase()
							.contains("http://") == false)
							&& (comment.content.toLowerCase()
									.contains("https://") == false)) {
						itemView.selfTxt_tv.setTextColor(0xffe77046); 
						itemView.selfTxt_tv.setText(comment.content);
						itemView.selfTxt_tv.setOnClickListener(null);
						itemView.selfTxt_tv.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								revokeComment(comment);
								return false;
							}
						});
						itemView.selfTxt_tv.setCompoundDrawables(null, null, null, null);
						itemView.selfTxt_tv.setVisibility(View.VISIBLE);
					} else { // 如果为带链接的文本。
						itemView.selfTxt_tv.setCompoundDrawables(null, null, null, null);
						Spannable spanneableTxt = new SpannableString(
								comment.content);
						int forwardIndex = 0;
						if (comment.content.toLowerCase().contains("http://")) {
							forwardIndex = comment.content.toLowerCase()
									.indexOf("http://");
						} else if (comment.content.toLowerCase().contains(
								"https://")) {
							forwardIndex = comment.content.toLowerCase()
									.indexOf("https://");
						}
						spanneableTxt
								.setSpan(
										new ForegroundColorSpan(Color
												.parseColor("#20adf3")),
										forwardIndex, comment.content.length(),
										Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						spanneableTxt
								.setSpan(
										new UnderlineSpan(),
										forwardIndex, comment.content.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						itemView.selfTxt_tv.setText(spanneableTxt);
						itemView.selfTxt_tv.setVisibility(View.VISIBLE);
						// The dialog receives the whole message text, not only the highlighted
						// part.
						itemView.selfTxt_tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new WebDialog(mContext).show(comment.content);
							}
						});
						itemView.selfTxt_tv.setOnLongClickListener(new View.OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								revokeComment(comment);
								return false;
							}
						});
					}
				} else if ((comment.attachmentObjects != null)
						&& (comment.attachmentObjects.size() > 0)
						&& (comment.attachmentObjects.get(0) != null)) {
					aquaAttachmentObject _aquaAttachmentobject = comment.attachmentObjects
							.get(0);
					if (_aquaAttachmentobject.attachmentType != null) {
						if ((_aquaAttachmentobject.attachmentType
								.compareTo("voice") == 0)) {
							itemView.selfVoiceRoot_ll.setVisibility(View.VISIBLE);
							itemView.selfVoiceLength_tv.setVisibility(View.VISIBLE);
							// The play length is shown with a trailing double quote, so a value of
							// 12 reads 12".
							itemView.selfVoiceLength_tv.setText(_aquaAttachmentobject.attachmentPlayLength
									+ "\"");
							// A comment that is uploading or failed plays its local file.
							// Otherwise the attachment URL is streamed. Either listener sits on
							// the whole contents root, not just the icon.
							if (comment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
									|| comment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								itemView.selfContentsRoot_rl.setOnClickListener(getVoiceContentLocalOnClickListener(
										itemView.selfVoiceAnimBg_iv,
										_aquaAttachmentobject));
							} else {
								itemView.selfContentsRoot_rl.setOnClickListener(getVoiceContentOnClickListener(
										itemView.selfVoiceAnimBg_iv,
										_aquaAttachmentobject));
							}
							itemView.selfContentsRoot_rl.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									revokeComment(comment);
									return false;
								}
							});
						} else if ((_aquaAttachmentobject.attachmentType
								.compareTo("vedio") == 0)) {
							itemView.selfVideoRoot_rl.setVisibility(View.VISIBLE);
							itemView.selfVideoPlayIcon_iv.setVisibility(View.VISIBLE);
							if (comment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
									|| comment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								// A pending or failed video shows a thumbnail decoded from the
								// local upload file when one exists. Its tap goes through the
								// local listener, which opens the local path in the full-screen
								// player.
								if (null != _aquaAttachmentobject._uploadAttachmentFile
										&& null != _aquaAttachmentobject._uploadAttachmentFile.file) {
									ImageCache.displayImage(
											_aquaAttachmentobject._uploadAttachmentFile.file
													.getAbsolutePath(),
											itemView.selfVideoThumb_iv);
								}
								itemView.selfVideoThumb_iv
										.setOnClickListener(getImageContentLocalOnClickListener(_aquaAttachmentobject));
							} else {
								// Uploaded videos load the server thumbnail, with a default video
								// drawable as placeholder and while loading.
								ImageCache.displayImage(_aquaAttachmentobject.getThumbnailURL(),
										itemView.selfVideoThumb_iv,
										R.drawable.discussion_area_video_default);
								itemView.selfVideoThumb_iv.setOnClickListener(getVideoContentOnClickListener(_aquaAttachmentobject));
							}
							itemView.selfVideoThumb_iv.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									revokeComment(comment);
									return false;
								}
							});
						} else if ((_aquaAttachmentobject.attachmentType
								.compareTo("image") == 0)) {
							// Images reuse the video container with the play icon hidden. For
							// uploaded images the thumbnail and full URLs are both passed to
							// ImageCache.
							itemView.selfVideoRoot_rl.setVisibility(View.VISIBLE);
							itemView.selfVideoPlayIcon_iv.setVisibility(View.GONE);
							if (comment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
									|| comment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								if (null != _aquaAttachmentobject._uploadAttachmentFile
										&& null != _aquaAttachmentobject._uploadAttachmentFile.file) {
									ImageCache.displayImage(
											_aquaAttachmentobject._uploadAttachmentFile.file
													.getAbsolutePath(),
											itemView.selfVideoThumb_iv);
								}
								itemView.selfVideoThumb_iv
										.setOnClickListener(getImageContentLocalOnClickListener(_aquaAttachmentobject));
							} else {
								ImageCache.displayImage(_aquaAttachmentobject.getThumbnailURL(),
										_aquaAttachmentobject.getURL(),
										itemView.selfVideoThumb_iv,
										R.drawable.discussion_area_picture_default);
								itemView.selfVideoThumb_iv.setOnClickListener(getImageContentOnClickListener(_aquaAttachmentobject));
							}
							itemView.selfVideoThumb_iv.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									revokeComment(comment);
									return false;
								}
							});
						} else {
							// Any other attachment type is shown as the placeholder background
							// plus a URI-decoded file name, and a tap downloads it from the
							// attachment URL.
							itemView.selfVideoRoot_rl.setVisibility(View.VISIBLE);
							itemView.selfVideoPlayIcon_iv.setVisibility(View.GONE);
							itemView.selfAttachFileName_tv.setVisibility(View.VISIBLE);
							itemView.selfAttachFileName_tv.setText(UrlDeal
									.decodeURIComponent(_aquaAttachmentobject.attachmentName));
							itemView.selfVideoThumb_iv.setImageDrawable(this.mContext.getResources()
									.getDrawable(R.drawable.comment_other_bg_normal));
							itemView.selfVideoThumb_iv
									.setOnClickListener(openAttachmentDownloadOnClickListener(_aquaAttachmentobject));
							itemView.selfVideoThumb_iv.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									revokeComment(comment);
									return false;
								}
							});
						}
					}
				}
			} else { // 显示其他人发的信息。
				// Mirrors the self branch using the other_* views. In this branch attachment types
				// are compared with equals, which gives the same result as compareTo for non-null
				// strings.
				itemView.selfRoot_rl.setVisibility(View.GONE);
				itemView.otherRoot_rl.setVisibility(View.VISIBLE);
				setOtherViewGone(itemView);
				// Same upload indicators as the self side: a voice spinner, a percent label for
				// image, a progress bar for "vedio", or the voice spinner when no pending
				// attachment exists.
				if (comment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					if (((comment.uploadAquaAttachmentObjects != null) && (comment.uploadAquaAttachmentObjects
							.size() > 0))) {
						aquaAttachmentObject _aquaAttachmentobject = comment.uploadAquaAttachmentObjects
								.get(0);
						if (null != _aquaAttachmentobject) {
							if ((_aquaAttachmentobject.attachmentType
									.compareTo("voice") == 0)) {
								itemView.otherVoiceLoading_pb
										.setVisibility(View.VISIBLE);
							} else if ((_aquaAttachmentobject.attachmentType
									.compareTo("image") == 0)) {
								itemView.otherPictureLoading_ll
										.setVisibility(View.VISIBLE);
								itemView.otherPictureLoading_tv
								.setVisibility(View.VISIBLE);
								Log.info("uploadProgress = " + comment.uploadProgress);
								itemView.otherPictureLoading_tv.setText(String.valueOf(comment.uploadProgress) + "%");	
							} else if ((_aquaAttachmentobject.attachmentType
									.compareTo("vedio") == 0)) {
								itemView.otherVideoLoading_pb
										.setVisibility(View.VISIBLE);
								Log.info("uploadProgress = " + comment.uploadProgress);
								itemView.otherVideoLoading_pb.setProgress(comment.uploadProgress);
							}
						}
					} else {
						itemView.otherVoiceLoading_pb.setVisibility(View.VISIBLE);
					}
				} else if (comment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
					// The retry path on this side is the same: comment.create with uploadHandler,
					// then the page's isRefreshListView flag, only while DiscussionAreaPage is on
					// top.
					itemView.otherUpLoadFailed_iv.setVisibility(View.VISIBLE);
					itemView.otherUpLoadFailed_iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SingleActivityPageManager singleActivityPageManager = ActivityPageManager
									.getSingleActivityPageManagerByName(InitTopics.activityName);
							if (null != singleActivityPageManager) {
								SingleActivityPage currentPageLink = singleActivityPageManager
										.getCurrentPageLink();
								if ((null != currentPageLink)
										&& (null != currentPageLink
												.getPageName())
										&& (currentPageLink.getPageName()
												.compareTo(DiscussionAreaPage.class.getName()) == 0)) {
									DiscussionAreaPage page = (DiscussionAreaPage) currentPageLink
											.getFragment(
													DiscussionAreaPage.class.getName(),
													"R.id.mainFrameLayout");
									if (null != page) {
										comment.create(null, null, null, null, uploadHandler);
										page.isRefreshListView = true;
									}
								}
							}
						}
					});
				}
				if (comment.commenterName != null) {
					itemView.otherAvatarName_tv.setText(comment.commenterName);
				}
				ImageCache.displayImage(comment.getCommenterAvatarURL(),
						itemView.otherAvatar_iv, R.drawable.discussion_area_avatar_icon_default);
				if (comment.content != null && comment.content.length() > 0) {
					// 以“#”结尾且包含“#wk”、“#hbzy”或“#hb”标记的发言，显示为课时链接或绘本。
					int courseIndex = comment.content.toLowerCase().indexOf(
							"#wk");
					int pictureBookHomeworkIndex = comment.content
							.toLowerCase().indexOf("#hbzy");
					int pictureBookIndex = comment.content.toLowerCase()
							.indexOf("#hb");
					// Same marker order as the self side: course link, then "#hbzy", then "#hb",
					// then plain or link text, each marker needing a final '#'.
					if ((courseIndex >= 0)
							&& (comment.content.substring(
									comment.content.length() - 1).compareTo(
									"#") == 0)) {
						String microClassID = comment.content.substring(
								(courseIndex + "#wk".length()),
								comment.content.lastIndexOf("#"));
						if (this.linkWeiKeCourseDetailDrawable != null) {
							itemView.otherTxt_tv.setText(null);
							this.linkWeiKeCourseDetailDrawable.setBounds(0, 0,
									this.linkWeiKeCourseDetailDrawable
											.getMinimumWidth(),
									this.linkWeiKeCourseDetailDrawable
											.getMinimumHeight());
							itemView.otherTxt_tv.setCompoundDrawables(
									this.linkWeiKeCourseDetailDrawable, null,
									null, null);
						}
						itemView.otherTxt_tv
								.setOnClickListener(linkCourseHourDetailOnClickListener(microClassID));
						itemView.otherTxt_tv
								.setOnLongClickListener(new View.OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										revokeComment(comment);
										return false;
									}
								});
						itemView.otherTxt_tv.setVisibility(View.VISIBLE);
					} else if ((pictureBookHomeworkIndex >= 0)
							&& (comment.content.substring(
									comment.content.length() - 1).compareTo(
									"#") == 0)) {
						String content = comment.content.substring(
								(pictureBookHomeworkIndex + "#hbzy".length()),
								comment.content.lastIndexOf("#"));
						String workID = null;
						String userOID = null;
						String workTitle = null;
						String workDesc = null;
						String finishComment = null;

						if (content.length() > 0) {
							try {
								JSONObject workJson = new JSONObject(content);
								if ((workJson.has("Id"))
										&& (workJson.isNull("Id") == false)) {
									workID = workJson.getString("Id");
								}
								if ((workJson.has("UserOID"))
										&& (workJson.isNull("UserOID") == false)) {
									userOID = workJson.getString("UserOID");
								}
								if ((workJson.has("Subject"))
										&& (workJson.isNull("Subject") == false)) {
									workTitle = workJson.getString("Subject");
								}
								if ((workJson.has("Desc"))
										&& (workJson.isNull("Desc") == false)) {
									workDesc = workJson.getString("Desc");
								}
								if (workJson.has("finishComment")
										&& workJson.isNull("finishComment") == false) {
									finishComment = workJson
											.getString("finishComment");
								}
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}

						// The default card icon on this side is the
						// discussion_area_self_picture_book_icon drawable, the same as on the self
						// side.
						if (!TextUtils.isEmpty(finishComment)
								&& finishComment.compareTo("0") == 0) {
							itemView.otherPictureBookIcon_iv
									.setImageResource(R.drawable.cdai_pb_no_comment_icon);
						} else if (!TextUtils.isEmpty(finishComment)
								&& finishComment.compareTo("1") == 0) {
							itemView.otherPictureBookIcon_iv
									.setImageResource(R.drawable.cdai_pb_finish_comment_icon);
						} else {
							itemView.otherPictureBookIcon_iv
									.setImageResource(R.drawable.discussion_area_self_picture_book_icon);
						}
						if ((workDesc != null) && (workDesc.length() > 0)) {
							itemView.otherPictureBookDesc_tv.setText(workDesc);
							itemView.otherPictureBookSubject_tv.setMaxLines(1);
						} else {
							itemView.otherPictureBookDesc_tv.setText(null);
							itemView.otherPictureBookSubject_tv.setMaxLines(2);
						}
						if ((workTitle != null) && (workTitle.length() > 0)) {
							itemView.otherPictureBookSubject_tv
									.setText(workTitle);
						} else {
							itemView.otherPictureBookSubject_tv.setText(null);
						}
						boolean isEditorPermission;
						// Edit rights again depend only on the payload's UserOID matching the
						// signed-in user, not on which side the row is drawn.
						if ((userOID != null) && (userOID.length() > 0)
								&& (userOID.compareTo(iecsAppUser.objectID) == 0)) {
							isEditorPermission = true;
						} else {
							isEditorPermission = false;
						}
						itemView.otherPictureBookRoot_ll
								.setOnClickListener(linkPictureBookOnClickListener(
										workID, userOID, comment,
										isEditorPermission));
						itemView.otherPictureBookRoot_ll
								.setOnLongClickListener(new View.OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										revokeComment(comment);
										return false;
									}
								});
						itemView.otherPictureBookRoot_ll
								.setVisibility(View.VISIBLE);
					} else if ((pictureBookIndex >= 0)
							&& (comment.content.substring(
									comment.content.length() - 1).compareTo(
									"#") == 0)) {
						String content = comment.content.substring(
								(pictureBookIndex + "#hb".length()),
								comment.content.lastIndexOf("#"));
						String workID = null;
						String userOID = null;
						String workTitle = null;
						String workDesc = null;
						if (content.length() > 0) {
							try {
								JSONObject workJson = new JSONObject(content);
								if ((workJson.has("Id"))
										&& (workJson.isNull("Id") == false)) {
									workID = workJson.getString("Id");
								}
								// As on the self side, userOID becomes the current user only after
								// a successful parse, and the card opens in edit mode.
								userOID = iecsAppUser.objectID;
								if ((workJson.has("Subject"))
										&& (workJson.isNull("Subject") == false)) {
									workTitle = workJson.getString("Subject");
								}
								if ((workJson.has("Desc"))
										&& (workJson.isNull("Desc") == false)) {
									workDesc = workJson.getString("Desc");
								}
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
						}
						itemView.otherPictureBookIcon_iv
								.setImageResource(R.drawable.discussion_area_other_picture_book_icon);
						if ((workDesc != null) && (workDesc.length() > 0)) {
							itemView.otherPictureBookDesc_tv.setText(workDesc);
							itemView.otherPictureBookSubject_tv.setMaxLines(1);
						} else {
							itemView.otherPictureBookDesc_tv.setText(null);
							itemView.otherPictureBookSubject_tv.setMaxLines(2);
						}
						if ((workTitle != null) && (workTitle.length() > 0)) {
							itemView.otherPictureBookSubject_tv
									.setText(workTitle);
						} else {
							itemView.otherPictureBookSubject_tv.setText(null);
						}
						itemView.otherPictureBookRoot_ll
								.setOnClickListener(linkPictureBookOnClickListener(
										workID, userOID, comment, true));
						itemView.otherPictureBookRoot_ll
								.setOnLongClickListener(new View.OnLongClickListener() {

									@Override
									public boolean onLongClick(View v) {
										revokeComment(comment);
										return false;
									}
								});
						itemView.otherPictureBookRoot_ll
								.setVisibility(View.VISIBLE);
					} else if ((comment.content.toLowerCase()
							.contains("http://") == false)
							&& (comment.content.toLowerCase()
									.contains("https://") == false)) {
						// Plain text again clears any click handler and compound drawable left by
						// a recycled row.
						itemView.otherTxt_tv.setTextColor(0xffe77046);
						itemView.otherTxt_tv.setText(comment.content);
						itemView.otherTxt_tv.setOnClickListener(null);
						itemView.otherTxt_tv.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								revokeComment(comment);
								return false;
							}
						});
						itemView.otherTxt_tv.setCompoundDrawables(null, null, null, null);
						itemView.otherTxt_tv.setVisibility(View.VISIBLE);
					} else { // 如果为带链接的文本。
						itemView.otherTxt_tv.setCompoundDrawables(null, null, null, null);
						Spannable spanneableTxt = new SpannableString(
								comment.content);
						int forwardIndex = 0;
						if (comment.content.toLowerCase().contains("http://")) {
							forwardIndex = comment.content.toLowerCase()
									.indexOf("http://");
						} else if (comment.content.toLowerCase().contains(
								"https://")) {
							forwardIndex = comment.content.toLowerCase()
									.indexOf("https://");
						}
						spanneableTxt
								.setSpan(
										new ForegroundColorSpan(Color
												.parseColor("#20adf3")),
										forwardIndex, comment.content.length(),
										Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						spanneableTxt
								.setSpan(
										new UnderlineSpan(),
										forwardIndex, comment.content.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						itemView.otherTxt_tv.setText(spanneableTxt);
						itemView.otherTxt_tv.setVisibility(View.VISIBLE);
						itemView.otherTxt_tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new WebDialog(mContext).show(comment.content);
							}
						});
						itemView.otherTxt_tv.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								revokeComment(comment);
								return false;
							}
						});
					}
				} else if ((comment.attachmentObjects != null)
						&& (comment.attachmentObjects.size() > 0)
						&& (comment.attachmentObjects.get(0) != null)) {
					aquaAttachmentObject _aquaAttachmentobject = comment.attachmentObjects
							.get(0);
					if (_aquaAttachmentobject.attachmentType != null) {
						if (_aquaAttachmentobject.attachmentType
								.equals("voice")) {
							itemView.otherVoiceRoot_ll.setVisibility(View.VISIBLE);
							itemView.otherVoiceLength_tv.setVisibility(View.VISIBLE);
							itemView.otherVoiceLength_tv.setText(_aquaAttachmentobject.attachmentPlayLength
									+ "\"");
							// Pending or failed voice plays the local upload file; uploaded voice
							// streams from getURL.
							if (comment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
									|| comment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								itemView.otherContentsRoot_rl.setOnClickListener(getVoiceContentLocalOnClickListener(
										itemView.otherVoiceAnimBg_iv,
										_aquaAttachmentobject));
							} else {
								itemView.otherContentsRoot_rl.setOnClickListener(getVoiceContentOnClickListener(
										itemView.otherVoiceAnimBg_iv,
										_aquaAttachmentobject));
							}
							itemView.otherContentsRoot_rl.setOnLongClickListener(new View.OnLongClickListener() {
								
								@Override
								public boolean onLongClick(View v) {
									revokeComment(comment);
									return false;
								}
							});
						} else if (_aquaAttachmentobject.attachmentType
								.equals("vedio")) { // 当前发的文件类型为视频的。
							itemView.otherVideoRoot_rl.setVisibility(View.VISIBLE);
							itemView.otherVideoPlayIcon_iv.setVisibility(View.VISIBLE);
							if (comment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
									|| comment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								// A local thumbnail is drawn only when the upload file object and
								// its file are both present; otherwise the image view keeps what
								// it showed before.
								if (null != _aquaAttachmentobject._uploadAttachmentFile
										&& null != _aquaAttachmentobject._uploadAttachmentFile.file) {
									ImageCache.displayImage(
											_aquaAttachmentobject._uploadAttachmentFile.file
													.getAbsolutePath(),
											itemView.otherVideoThumb_iv);
								}
								itemView.otherVideoThumb_iv
										.setOnClickListener(getImageContentLocalOnClickListener(_aquaAttachmentobject));
							} else {
								ImageCache.displayImage(_aquaAttachmentobject.getThumbnailURL(),
										itemView.otherVideoThumb_iv,
										R.drawable.discussion_area_video_default);
								itemView.otherVideoThumb_iv.setOnClickListener(getVideoContentOnClickListener(_aquaAttachmentobject));
							}
							itemView.otherVideoThumb_iv.setOnLongClickListener(new View.OnLongClickListener() {
								
								@Override
								public boolean onLongClick(View v) {
									revokeComment(comment);
									return false;
								}
							});
						} else if (_aquaAttachmentobject.attachmentType
								.equals("image")) { // 当前发的文件类型为图片的。
							itemView.otherVideoRoot_rl.setVisibility(View.VISIBLE);
							itemView.otherVideoPlayIcon_iv.setVisibility(View.GONE);
							if (comment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED
									|| comment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								if (null != _aquaAttachmentobject._uploadAttachmentFile
										&& null != _aquaAttachmentobject._uploadAttachmentFile.file) {
									ImageCache.displayImage(
											_aquaAttachmentobject._uploadAttachmentFile.file
													.getAbsolutePath(),
											itemView.otherVideoThumb_iv);
								}
								itemView.otherVideoThumb_iv
										.setOnClickListener(getImageContentLocalOnClickListener(_aquaAttachmentobject));
							} else {
								ImageCache.displayImage(_aquaAttachmentobject.getThumbnailURL(),
										_aquaAttachmentobject.getURL(),
										itemView.otherVideoThumb_iv,
										R.drawable.discussion_area_picture_default);
								itemView.otherVideoThumb_iv.setOnClickListener(getImageContentOnClickListener(_aquaAttachmentobject));
							}
							itemView.otherVideoThumb_iv.setOnLongClickListener(new View.OnLongClickListener() {
								
								@Override
								public boolean onLongClick(View v) {
									revokeComment(comment);
									return false;
								}
							});
						} else {// 当前发的文件类型为其他文件类型的。
							// Generic files on this side also show the URI-decoded name and
							// download on tap.
							itemView.otherVideoRoot_rl.setVisibility(View.VISIBLE);
							itemView.otherVideoPlayIcon_iv.setVisibility(View.GONE);
							itemView.otherAttachFileName_tv.setVisibility(View.VISIBLE);
							itemView.otherAttachFileName_tv.setText(UrlDeal
									.decodeURIComponent(_aquaAttachmentobject.attachmentName));
							//设置默认的缩略图.
							itemView.otherVideoThumb_iv.setImageDrawable(this.mContext.getResources()
									.getDrawable(R.drawable.comment_other_bg_normal));
							itemView.otherVideoThumb_iv
									.setOnClickListener(openAttachmentDownloadOnClickListener(_aquaAttachmentobject));
							itemView.otherVideoThumb_iv.setOnLongClickListener(new View.OnLongClickListener() {
								
								@Override
								public boolean onLongClick(View v) {
									revokeComment(comment);
									return false;
								}
							});
						}
					}
				}
			}
		}
		// The same view is returned whether it was inflated or recycled, so the ListView can reuse
		// it again.
		return convertView;
	}

	/**
	 * 撤回评论
	 */
	private void revokeComment(Comment _comment) {
		// The request reaches DiscussionAreaPage only when that page is current and its fragment
		// is found; otherwise the long press has no effect.
		Log.info("revokeComment" + " _comment="
				+ _comment);
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitTopics.activityName);
		if (null != singleActivityPageManager) {
			SingleActivityPage currentPageLink = singleActivityPageManager
					.getCurrentPageLink();
			if ((null != currentPageLink)
					&& (null != currentPageLink.getPageName())
					&& (currentPageLink.getPageName().compareTo(
							DiscussionAreaPage.class.getName()) == 0)) {
				DiscussionAreaPage page = (DiscussionAreaPage) currentPageLink
						.getFragment(
								DiscussionAreaPage.class.getName(),
								"R.id.mainFrameLayout");
				if (null != page) {
					page.revokeComment(_comment);
				}
			}
		}
	}

	/**
	 * Hides every optional child of the other side and clears its text and voice length. It must
	 * run before a branch picks the visible body. It leaves the avatar, name, file-name label and
	 * listeners to getView.
	 */
	private void setOtherViewGone(ItemView pItemView) {
		pItemView.otherTxt_tv.setText(null);
		pItemView.otherTxt_tv.setVisibility(View.GONE);
		pItemView.otherPictureBookRoot_ll.setVisibility(View.GONE);
		pItemView.otherVoiceRoot_ll.setVisibility(View.GONE);
		pItemView.otherVoiceLength_tv.setText(null);
		pItemView.otherVoiceLength_tv.setVisibility(View.GONE);
		pItemView.otherVideoRoot_rl.setVisibility(View.GONE);
		pItemView.otherVideoPlayIcon_iv.setVisibility(View.GONE);
		pItemView.otherPictureLoading_ll.setVisibility(View.GONE);
		pItemView.otherPictureLoading_tv.setVisibility(View.GONE);
		pItemView.otherVideoLoading_pb.setVisibility(View.GONE);
		pItemView.otherVoiceLoading_pb.setVisibility(View.GONE);
		pItemView.otherUpLoadFailed_iv.setVisibility(View.GONE);
	}

	/**
	 * Same reset for the self side; getView calls it right after making selfRoot_rl visible.
	 */
	private void setSelfViewGone(ItemView pItemView) {
		pItemView.selfTxt_tv.setText(null);
		pItemView.selfTxt_tv.setVisibility(View.GONE);
		pItemView.selfPictureBookRoot_ll.setVisibility(View.GONE);
		pItemView.selfVoiceRoot_ll.setVisibility(View.GONE);
		pItemView.selfVoiceLength_tv.setText(null);
		pItemView.selfVoiceLength_tv.setVisibility(View.GONE);
		pItemView.selfVideoRoot_rl.setVisibility(View.GONE);
		pItemView.selfVideoPlayIcon_iv.setVisibility(View.GONE);
		pItemView.selfPictureLoading_ll.setVisibility(View.GONE);
		pItemView.selfPictureLoading_tv.setVisibility(View.GONE);
		pItemView.selfVideoLoading_pb.setVisibility(View.GONE);
		pItemView.selfVoiceLoading_pb.setVisibility(View.GONE);
		pItemView.selfUpLoadFailed_iv.setVisibility(View.GONE);
	}

	/**
	 * Toggles playback of a pending or failed voice file. A second tap on the row whose animation
	 * equals self_anim while the player is started stops both. Otherwise running animations are
	 * reset and the local file, if it exists, is loaded. The started animation is stored in
	 * self_anim whichever side the row is on.
	 */
	private OnClickListener getVoiceContentLocalOnClickListener(
			final ImageView pIv, final aquaAttachmentObject _attach) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_attach != null) {
					if (((self_anim != null) && (self_anim.equals(pIv.getTag()))
							&& (AudioPlayer.mMediaPlayer != null) && (AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED))) {
						AudioPlayer.stop();
						stopAnim();
					} else {
						stopAnim();
						if (null != _attach._uploadAttachmentFile && null != _attach._uploadAttachmentFile.file
								&& _attach._uploadAttachmentFile.file.exists()) {
							String audioUrl = _attach._uploadAttachmentFile.file
									.getAbsolutePath();
							if ((TextUtils.isEmpty(audioUrl))) {
								MyToast.show("local file not found", Toast.LENGTH_LONG);
							} else {
								// Loading only prepares the source; iPlayCallBack.playPrepared
								// calls AudioPlayer.play once the player reports ready, and the
								// animation starts here right away.
								AudioPlayer.setDataSource(audioUrl, false);
								self_anim = (AnimationDrawable) pIv.getTag();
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

	private OnClickListener getVoiceContentOnClickListener(final ImageView pIv,
			final aquaAttachmentObject _attach) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clicked view's id picks the side: the self contents root compares against
				// self_anim, the other contents root against other_anim. A tap on the playing row
				// stops it; any other tap resets animations and starts this attachment.
				if (v.getId() == R.id.topic_dap_lit_selfContentsRoot_rl) {
					if (((self_anim != null) && (self_anim.equals(pIv.getTag()))
							&& (AudioPlayer.mMediaPlayer != null) && (AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED))) {
						AudioPlayer.stop();
						stopAnim();
					} else {
						stopAnim();
						playAudio();
					}
				} else if (v.getId() == R.id.topic_dap_lit_otherContentsRoot_rl) {
					if (((other_anim != null)
							&& (other_anim.equals(pIv.getTag()))
							&& (AudioPlayer.mMediaPlayer != null) && (AudioPlayer.mediaPlayerStatus == AudioPlayer.STATUS_STARTED))) {
						AudioPlayer.stop();
						stopAnim();
					} else {
						stopAnim();
						playAudio();
					}
				}
			}

			// The started animation is kept in self_anim or other_anim by side. stopAnim
			// clears it again when playback ends or another row starts.
			private void playAudio() {
				if (null != _attach) {
					// An empty URL shows a toast and starts nothing. Otherwise the animation is
					// stored by the voice image view's id so stopAnim and the toggle test find it
					// later.
					String audioUrl = _attach.getURL();
					if ((TextUtils.isEmpty(audioUrl))) {
						MyToast.show("url is null", Toast.LENGTH_LONG);
					} else {
						AudioPlayer.setDataSource(audioUrl, false);
						if (pIv.getId() == R.id.topic_dap_lit_otherVoiceAnimBg_iv) {
							other_anim = (AnimationDrawable) pIv.getTag();
							if (other_anim != null) {
								other_anim.start();
							}
						} else {
							self_anim = (AnimationDrawable) pIv.getTag();
							if (self_anim != null) {
								self_anim.start();
							}
						}
					}
				}
			}
		};
	}

	private OnClickListener getVideoContentOnClickListener(
			final aquaAttachmentObject _attach) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Launches the full-screen player with the attachment URL and objectName.
				// FLAG_ACTIVITY_NEW_TASK lets the start succeed even when mContext is not an
				// Activity.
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

	private OnClickListener getImageContentOnClickListener(
			final aquaAttachmentObject _attach) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL travels in a Bundle under "Image_path", itself stored under the "bundle"
				// extra; openFullScreenPicVideo uses the same layout.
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
	 * Each animation is reset to frame 0 and stopped, then its reference cleared, but only if it
	 * is running; a saved animation that has already stopped stays referenced. Clearing matters
	 * for the toggle test: after a stop, the next tap on the same row starts playback again.
	 */
	private void stopAnim() {
		if ((self_anim != null) && (self_anim.isRunning())) {
			self_anim.selectDrawable(0);
			self_anim.stop();
			self_anim = null;
		}
		if ((other_anim != null) && (other_anim.isRunning())) {
			other_anim.selectDrawable(0);
			other_anim.stop();
			other_anim = null;
		}
	}

	private OnClickListener getImageContentLocalOnClickListener(
			final aquaAttachmentObject _attach) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a pending or failed upload full screen, only while DiscussionAreaPage is
				// current. An "image" sends the upload file as JSON under "uploadFile"; a "vedio"
				// sends its absolute path under "Video_url". attachmentType must be non-null here,
				// and any other type does nothing.
				if ((_attach != null)) {
					SingleActivityPageManager singleActivityPageManager = ActivityPageManager
							.getSingleActivityPageManagerByName(InitTopics.activityName);
					if (null != singleActivityPageManager) {
						SingleActivityPage currentPageLink = singleActivityPageManager
								.getCurrentPageLink();
						if ((null != currentPageLink)
								&& (null != currentPageLink
										.getPageName())
								&& (currentPageLink.getPageName()
										.compareTo(DiscussionAreaPage.class
												.getName()) == 0)) {
							if (null != _attach._uploadAttachmentFile
									&& null != _attach._uploadAttachmentFile.file
									&& _attach.attachmentType.compareTo("image") == 0) {
								openFullScreenPicVideo(
										"uploadFile",
										_attach._uploadAttachmentFile.toJSONObject().toString(),
										null);
							} else if (null != _attach._uploadAttachmentFile
									&& null != _attach._uploadAttachmentFile.file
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
	 * Dispatches on the key: "Video_url" starts the media player with an optional non-empty title,
	 * while "Image_path" or "uploadFile" start the picture viewer with the key and value in a
	 * Bundle. A null key or value, or an unknown key, does nothing.
	 */
	private void openFullScreenPicVideo(String pKey, String pValue,
			String pTitle) {
		Log.info("key = " + pKey);
		Log.info("value = " + pValue);
		if (mContext != null) {
			if (pKey != null && pValue != null) {
				if (pKey.equals("Video_url")) {
					Intent intent = new Intent(mContext,
							FullScreenMediaPlayerActivity.class);
					intent.setAction(FullScreenMediaPlayerActivity.ACTION_OPEN_FULL_SCREEN_MEDIA_PLAYER_ACTIVITY);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(
							FullScreenMediaPlayerActivity.PARAM_VIDEO_URL,
							pValue);
					if (pTitle != null && pTitle.length() > 0) {
						intent.putExtra(
								FullScreenMediaPlayerActivity.PARAM_VIDEO_NAME,
								pTitle);
					}
					mContext.startActivity(intent);
				} else if (pKey.equals("Image_path")
						|| pKey.equals("uploadFile")) {
					Intent intent = new Intent(mContext,
							FullScreenPicActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(pKey, pValue);
					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Shared by every row through the static AudioPlayer. When the player is ready, playback
	 * starts. When playback finishes or fails, the player is stopped and whichever row animation
	 * is running is reset.
	 */
	private IPlayCallBack iPlayCallBack = new IPlayCallBack() {

		@Override
		public void playPrepared(MediaPlayer _mediaPlayer) {
			Log.debug("playPrepared");
			AudioPlayer.play();
		}

		@Override
		public void playFinish(MediaPlayer _mediaPlayer) {
			Log.debug("playPrepared");
			AudioPlayer.stop();
			stopAnim();
		}

		@Override
		public void playError(MediaPlayer _mediaPlayer, int what, int extra,
				String _error) {
			Log.debug("playPrepared");
			AudioPlayer.stop();
			stopAnim();
		}
	};

	/**
	 * A non-empty id shows the rotating loading layout, then constructs CourseHour with
	 * openCourseHourDetailPageHandler to receive the result. An empty id only shows the "course
	 * hour does not exist" toast.
	 */
	private OnClickListener linkCourseHourDetailOnClickListener(
			final String _courseHourID) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(_courseHourID)) {
					InitTopics.mainInterface.showRotatingLoadingLayout();
					new CourseHour(unionGlobalData,
							tifUser, _courseHourID,
							openCourseHourDetailPageHandler);
				} else {
					MyToast.show("此课时不存在!", Toast.LENGTH_LONG);
				}
			}
		};
	}

	private Handler openCourseHourDetailPageHandler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// what 0 means success, and msg.obj must then be a CourseHour for the cast. A
					// null message or any other what shows the toast and hides the loading layout.
					if ((msg == null) || (msg.what != 0)) {
						MyToast.show("此课时不存在!", Toast.LENGTH_LONG);
						InitTopics.mainInterface
								.hiddenRotatingLoadingLayout();
					} else {
						CommonLibInteractiveWatch.openCourseHourDetailPage(
								unionGlobalData, "player_window_size_small",
								(CourseHour) msg.obj, null, null, null, false);
					}
					return false;
				}
			});

	/**
	 * Does nothing without a non-empty work id and a comment. The edit flag chooses between the
	 * editable page, which also receives the comment's topic and subject object ids, and the
	 * browse page.
	 */
	private OnClickListener linkPictureBookOnClickListener(
			final String _workId, final String _userObjectId,
			final Comment _comment, final boolean _isEnterEdit) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((_workId != null) && (_workId.length() > 0)
						&& (_comment != null)) {
					if (_isEnterEdit) {
						CommonLibPictureBook.openPictureBookPage(
								unionGlobalData, null, _workId, _userObjectId,
								_comment.topicObjectID,
								_comment.subjectObjectID);
					} else {
						CommonLibPictureBook.openBrowsePictureBookPage(
								unionGlobalData, _workId, _userObjectId, null);
					}
				}
			}
		};
	}

	private void ateUser(Comment comment) {
		Log.info("ateUser");
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitTopics.activityName);
		if (null != singleActivityPageManager) {
			SingleActivityPage currentPageLink = singleActivityPageManager
					.getCurrentPageLink();
			if ((null != currentPageLink)
					&& (null != currentPageLink.getPageName())
					&& (currentPageLink.getPageName().compareTo(
							DiscussionAreaPage.class.getName()) == 0)) {
				DiscussionAreaPage page = (DiscussionAreaPage) currentPageLink
						.getFragment(
								DiscussionAreaPage.class.getName(),
								"R.id.mainFrameLayout");
				if ((comment.commenterName != null)
						&& (comment.commenterName.length() > 0)) {
					page.sendMessage_iicv
							.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
					page.sendMessage_iicv.showVoiceLayoutOrInputLayout();
					String content = page.sendMessage_iicv
							.getTextInputEditTextValue();
					if (null == content) {
						content = "@" + comment.commenterName + " ";
					} else {
						content += "@" + comment.commenterName + " ";
					}
					page.sendMessage_iicv.setTextInputEditTextValue(content);
				}
			}
		}
	}

	private OnClickListener openAttachmentDownloadOnClickListener(
			final aquaAttachmentObject pAttach) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Downloads only when the attachment URL is non-empty and a context is present;
				// the helper is constructed with vertical style and false as its fourth argument.
				if (pAttach != null) {
					String url = pAttach.getURL();
					if (!TextUtils.isEmpty(url) && mContext != null) {
						new OpenAttachmentDownload(mContext,
								OpenAttachmentDownload.Style.VERTICAL, url,
								false, null);
					}
				}

			}
		};
	}

	/**
	 * The owner calls this when the list goes away. The callback is cleared before stopping
	 * because AudioPlayer's callback is static and would otherwise still point at this adapter.
	 * Running animations are then reset.
	 */
	public void destroy() {
		Log.info("destroy");
		AudioPlayer.setUserCallbackFunc(null);
		AudioPlayer.stop();
		stopAnim();
	}

	/**
	 * One holder per inflated row, kept as the row's tag. It holds both sides' views because a
	 * single layout serves self and other comments, and getView shows only one side at a time.
	 */
	class ItemView {
		public TextView sendTime_tv = null;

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
