/*
 * Renders one comment as a chat-style row and forwards its taps to a CallbackListener. The comment
 * goes on the self side when isTeacher is 1 and on the other side otherwise. setData is the single
 * entry point. It formats the time, resets the chosen side's widgets and shows upload progress or
 * failure. It then shows either the text content or, when there is none, the first attachment as
 * voice, video, image or generic file. While the comment is uploading, a main-looper handler keeps
 * calling setData on the same Comment object, so progress written into that object reaches the
 * screen; destroy stops this and drops the listener.
 */
package com.syterix.libinteractivewatch.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.commentmoreoptionview.WebDialog;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libinteractivewatch.R;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mylibbase.UrlDeal;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.Logger;

import java.text.SimpleDateFormat;

/**
 * The inflated layout must hold both a self subtree and an other subtree; each setData with a
 * non-null comment makes exactly one of them visible.
 */
public class SCHP_CommentListItemView extends RelativeLayout {
	private final static Logger Log = Logger.getLogger(SCHP_CommentListItemView.class);
	/**
	 * Kept so setData can build WebDialog instances and load drawables from resources.
	 */
	private Context context = null;

	/**
	 * Send time shared by both sides, filled from ctime or from a fixed placeholder text.
	 */
	private TextView tv_time = null;
	private RelativeLayout rl_other = null;// 对方内容布局
	private RelativeLayout rl_other_content = null;// 内容布局
	private ImageView imv_other_avatar = null;// 对方头像
	private TextView tv_other_avatar = null;// 用户名
	private TextView tv_other_word = null;// 文本
	private LinearLayout ll_other_sound = null;// 音频布局
	private ImageView imv_sound_anim_other = null;// 音频动画
	private RelativeLayout rl_other_video = null;// 图片、视频布局
	private ImageView imv_other_video_play = null;// 视频播放按钮
	private ImageView imv_other_video_thumb = null;// 视频图标
	private TextView tv_other_time = null;// 音频时间
	private TextView otherAttachName_tv = null;// 单独附件名称
	/**
	 * Other-side upload indicators: a picture row with its percent label, a video progress bar, a
	 * progress bar shown without a value for voice and text uploads, and a failure icon. All of
	 * them are hidden by setOtherViewGone before each render.
	 */
	private LinearLayout other_ll_pbpic = null;
	private TextView other_tv_pbpic = null;
	private ProgressBar other_pb_video = null;
	private ProgressBar other_pb_voice_conent = null;
	private ImageView other_imv_upload_failed = null;
	private RelativeLayout rl_self = null;// 己方内容布局
	private RelativeLayout rl_self_content = null;// 内容布局
	private ImageView imv_self_avatar = null;// 己方头像
	private TextView tv_self_avatar = null;// 用户名
	private TextView tv_self_word = null;// 文本
	private LinearLayout ll_self_sound = null;// 音频布局
	private ImageView imv_sound_anim_self = null;// 音频动画
	private RelativeLayout rl_self_video = null;// 图片、视频布局
	private ImageView imv_self_video_play = null;// 视频播放按钮
	private ImageView imv_self_video_thumb = null;// 视频图标
	private TextView tv_self_time = null;// 音频时间
	private TextView selfAttachName_tv = null;// 单独附件名称
	/**
	 * Self-side upload indicators, laid out like the other-side group and hidden by
	 * setSelfViewGone before each render.
	 */
	private LinearLayout self_ll_pbpic = null;
	private TextView self_tv_pbpic = null;
	private ProgressBar self_pb_video = null;
	private ProgressBar self_pb_voice_conent = null;
	private ImageView self_imv_upload_failed = null;

	/**
	 * Last comment passed to setData, possibly null. It is stored by reference, so the progress
	 * handler and every click listener see later changes made to the same object.
	 */
	private Comment mComment = null;
	/**
	 * May be null before it is set or after destroy; every listener checks it before calling.
	 */
	private CallbackListener callbackListener = null;

	public SCHP_CommentListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Inflating with this as parent attaches the layout's children to this view, so each
		// findViewById below searches this view's own subtree.
		View view = LayoutInflater.from(context).inflate(R.layout.liw_chdp_discuss_list_item, this);

		tv_time = (TextView) view.findViewById(R.id.liw_chdp_sendTime_tv);
		rl_other = (RelativeLayout) view.findViewById(R.id.liw_chdp_itemOtherRoot_rl);
		imv_other_avatar = (ImageView) view.findViewById(R.id.liw_chdp_otherAvatar_iv);
		// The cast requires the avatar's parent to be a RelativeLayout, or it throws. DisplayUtil
		// converts the size of 64 separately along the width axis and the height axis, so the
		// avatar may not be square.
		RelativeLayout.LayoutParams imv_other_avatar_params = (RelativeLayout.LayoutParams) imv_other_avatar.getLayoutParams();
		imv_other_avatar_params.width = (int) DisplayUtil.widthpx2px(64);
		imv_other_avatar_params.height = (int) DisplayUtil.heightpx2px(64);
		imv_other_avatar.setLayoutParams(imv_other_avatar_params);

		tv_other_avatar = (TextView) view.findViewById(R.id.liw_chdp_otherAvatarName_tv);
		rl_other_content = (RelativeLayout) view.findViewById(R.id.liw_chdp_otherContentRoot_rl);
		tv_other_word = (TextView) view.findViewById(R.id.liw_chdp_otherTXT_tv);
		ll_other_sound = (LinearLayout) view.findViewById(R.id.liw_chdp_otherSound_ll);
		imv_sound_anim_other = (ImageView) view.findViewById(R.id.liw_chdp_otherSound_iv);
		tv_other_time = (TextView) view.findViewById(R.id.liw_chdp_otherSoundTime_tv);
		rl_other_video = (RelativeLayout) view.findViewById(R.id.liw_chdp_otherAttachRoot_rl);
		imv_other_video_thumb = (ImageView) view.findViewById(R.id.liw_chdp_otherAttachThumb_iv);
		imv_other_video_play = (ImageView) view.findViewById(R.id.liw_chdp_otherAttachVideoTip_iv);
		otherAttachName_tv = (TextView) view.findViewById(R.id.liw_chdp_otherAttachName_tv);
		other_ll_pbpic = (LinearLayout) view.findViewById(R.id.liw_chdp_otherUploadPic_ll);
		other_tv_pbpic = (TextView) view.findViewById(R.id.liw_chdp_otherUploadPic_tv);
		other_pb_video = (ProgressBar) view.findViewById(R.id.liw_chdp_otherUploadVideo_pb);
		other_pb_voice_conent = (ProgressBar) view.findViewById(R.id.liw_chdp_otherUploadVoice_pb);
		other_imv_upload_failed = (ImageView) view.findViewById(R.id.liw_chdp_otherUploadFailed_iv);

		rl_self = (RelativeLayout) view.findViewById(R.id.liw_chdp_itemSelfRoot_rl);
		imv_self_avatar = (ImageView) view.findViewById(R.id.liw_chdp_selfAvatar_iv);
		// Same resizing as the other-side avatar, so both avatars follow the same size rule.
		RelativeLayout.LayoutParams imv_self_avatar_params = (RelativeLayout.LayoutParams) imv_self_avatar.getLayoutParams();
		imv_self_avatar_params.width = (int) DisplayUtil.widthpx2px(64);
		imv_self_avatar_params.height = (int) DisplayUtil.heightpx2px(64);
		imv_self_avatar.setLayoutParams(imv_self_avatar_params);
		tv_self_avatar = (TextView) view.findViewById(R.id.liw_chdp_selfAvatarName_tv);
		rl_self_content = (RelativeLayout) view.findViewById(R.id.liw_chdp_selfContentRoot_rl);
		tv_self_word = (TextView) view.findViewById(R.id.liw_chdp_selfTXT_tv);
		ll_self_sound = (LinearLayout) view.findViewById(R.id.liw_chdp_selfSound_ll);
		imv_sound_anim_self = (ImageView) view.findViewById(R.id.liw_chdp_selfSound_iv);
		tv_self_time = (TextView) view.findViewById(R.id.liw_chdp_selfSoundTime_tv);
		rl_self_video = (RelativeLayout) view.findViewById(R.id.liw_chdp_selfAttachRoot_rl);
		imv_self_video_thumb = (ImageView) view.findViewById(R.id.liw_chdp_selfAttachThumb_iv);
		imv_self_video_play = (ImageView) view.findViewById(R.id.liw_chdp_selfAttachVideoTip_iv);
		selfAttachName_tv = (TextView) view.findViewById(R.id.liw_chdp_selfAttachName_tv);
		self_ll_pbpic = (LinearLayout) view.findViewById(R.id.liw_chdp_selfUploadPic_ll);
		self_tv_pbpic = (TextView) view.findViewById(R.id.liw_chdp_selfUploadPic_tv);
		self_pb_video = (ProgressBar) view.findViewById(R.id.liw_chdp_selfUploadVideo_pb);
		self_pb_voice_conent = (ProgressBar) view.findViewById(R.id.liw_chdp_selfUploadVoice_pb);
		self_imv_upload_failed = (ImageView) view.findViewById(R.id.liw_chdp_selfUploadFailed_iv);

		// 默认不显示
		rl_other.setVisibility(GONE);
		// Both sides start hidden, so a row that has not been bound shows neither a self nor an
		// other bubble.
		rl_self.setVisibility(GONE);
		// The attachment name labels are shown only by the generic-attachment branch of setData.
		otherAttachName_tv.setVisibility(GONE);
		selfAttachName_tv.setVisibility(GONE);
	}

	/**
	 * Can be called before or after setData. Listeners read this field at tap time, so a new
	 * listener takes effect without rebinding.
	 */
	public void setCallbackListener(CallbackListener callbackListener) {
		this.callbackListener = callbackListener;
	}

	/**
	 * Passes a default style of 0 to the three-argument constructor, which does all the inflation
	 * and lookups.
	 */
	public SCHP_CommentListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Used for creation in code; chains through the two-argument constructor with null attributes.
	 */
	public SCHP_CommentListItemView(Context context) {
		this(context, null);
	}

	/**
	 * A null comment is only logged and stored; the widgets keep whatever the previous call left.
	 * For a non-null comment the order is time, animation tags, side choice and reset, upload
	 * state, commenter, then content or the first attachment, and finally the progress refresh.
	 */
	public void setData(Comment _comment) {
		Log.info("setData _comment=" + _comment);
		mComment = _comment;

		if (null != mComment) {
			// 时间
			if (mComment.ctime > 0) {
				// ctime is formatted as epoch milliseconds, as SimpleDateFormat.format does for a
				// Number, with a new formatter built on every call. A ctime of 0 or any negative
				// value takes the placeholder branch instead.
				tv_time.setText("" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mComment.ctime));
			} else {
				tv_time.setText("刚刚");
			}

			// 动画对象
			AnimationDrawable anim_other = (AnimationDrawable) imv_sound_anim_other.getBackground();
			// The sound icons' backgrounds must be AnimationDrawables, or these casts throw.
			// Storing each one in its view's tag lets a voice callback that receives the ImageView
			// get the animation back from it.
			imv_sound_anim_other.setTag(anim_other);
			AnimationDrawable anim_self = (AnimationDrawable) imv_sound_anim_self.getBackground();
			imv_sound_anim_self.setTag(anim_self);

			// 区分发送方
			if (mComment.isTeacher == 1) {
				// 老师
				rl_other.setVisibility(GONE);
				// Only an isTeacher value of exactly 1 selects this side; 0 and every other value
				// go to the other branch.
				rl_self.setVisibility(VISIBLE);
				/** 清空数据 */
				setSelfViewGone();
				// 上传状态
				if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					// 上传中的附件
					if (mComment.uploadAquaAttachmentObjects != null && mComment.uploadAquaAttachmentObjects.size() > 0) {
						// Only the first pending upload attachment chooses the indicator. Voice
						// shows the value-less bar, image shows the percent label, and vedio fills
						// the video bar with uploadProgress. Any other type shows no indicator.
						aquaAttachmentObject uploadAttachment = mComment.uploadAquaAttachmentObjects.get(0);
						if (uploadAttachment != null) {
							if (uploadAttachment.attachmentType.compareTo("voice") == 0) {
								self_pb_voice_conent.setVisibility(VISIBLE);
							} else if (uploadAttachment.attachmentType.compareTo("image") == 0) {
								self_ll_pbpic.setVisibility(VISIBLE);
								self_tv_pbpic.setVisibility(VISIBLE);
								// The progress is shown as text, so an uploadProgress of 42
								// displays as 42%.
								self_tv_pbpic.setText(String.valueOf(mComment.uploadProgress) + "%");
							} else if (uploadAttachment.attachmentType.compareTo("vedio") == 0) {
								self_pb_video.setVisibility(VISIBLE);
								self_pb_video.setProgress(mComment.uploadProgress);
							}
						}
					} else {
						// 文字
						self_pb_voice_conent.setVisibility(VISIBLE);
					}
				} else if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
					// 失败
					self_imv_upload_failed.setVisibility(VISIBLE);
					// Registered only in the failed state. On tap it retries with whatever comment
					// is bound at that moment.
					self_imv_upload_failed.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (null != callbackListener) {
								callbackListener.uploadFailedComment(mComment);
							}
						}
					});
				}
				// 评论人的相关
				if (null != mComment.commenterName) {
					// A null name leaves the text from the previous binding in place; an empty
					// string is set as it is.
					tv_self_avatar.setText(mComment.commenterName);
				}

				String avatarUrl = mComment.getCommenterAvatarURL();
				// A null or empty URL shows the default avatar directly. Otherwise ImageCache is
				// asked to load the URL, and the same default drawable is passed along with it.
				if (!TextUtils.isEmpty(avatarUrl)) {
					ImageCache.displayImage(avatarUrl, imv_self_avatar, R.drawable.liw_chdp_avatar_bg);
				} else {
					imv_self_avatar.setImageResource(R.drawable.liw_chdp_avatar_bg);
				}
				// 内容
				if (mComment.content != null && mComment.content.length() > 0) {
					// 文本内容
					if (mComment.content.toLowerCase().contains("http://") || mComment.content.toLowerCase().contains("https://")) {
						// 含有网址，将网址标蓝
						Spannable spanString = new SpannableString(mComment.content);
						int startIndex = 0;
						if (mComment.content.toLowerCase().contains("http://")) {
							startIndex = mComment.content.toLowerCase().indexOf("http://");
						} else if (mComment.content.toLowerCase().contains("https://")) {
							startIndex = mComment.content.toLowerCase().indexOf("https://");
						}
						ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#20adf3"));
						spanString.setSpan(span, startIndex, mComment.content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						spanString.setSpan(new UnderlineSpan(), startIndex, mComment.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_self_word.setText(spanString);
						tv_self_word.setVisibility(View.VISIBLE);
						tv_self_word.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// WebDialog receives the whole comment text, not just the URL part
								// that was highlighted.
								new WebDialog(context).show(mComment.content);
							}
						});
						tv_self_word.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (null != callbackListener) {
									callbackListener.revokeComment(mComment);
								}
								// Returning false reports the long press as not consumed.
								return false;
							}
						});
					} else {
						// Plain text gets a fixed opaque colour. Only the link branch sets the
						// colour through a span instead.
						tv_self_word.setTextColor(0xFF7F8289);
						tv_self_word.setVisibility(View.VISIBLE);
						tv_self_word.setText(mComment.content);
						// Clears any content-row click left from an earlier voice binding, so
						// tapping plain text calls nothing. A long press on the row, not on the
						// text view, triggers revoke.
						rl_self_content.setOnClickListener(null);
						rl_self_content.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (null != callbackListener) {
									callbackListener.revokeComment(mComment);
								}
								return false;
							}
						});
					}
					// 附件
					ll_self_sound.setVisibility(View.GONE);
					rl_self_video.setVisibility(View.GONE);
					tv_self_time.setVisibility(View.GONE);
				} else if (mComment.attachmentObjects != null && mComment.attachmentObjects.size() > 0) {
					// Only the first attachment is displayed. A null first entry or a null type
					// leaves the side showing only the reset widgets plus the commenter.
					tv_self_word.setText("");
					if (mComment.attachmentObjects.get(0) != null) {
						final aquaAttachmentObject attach = mComment.attachmentObjects.get(0);
						if (attach.attachmentType != null) {
							if (attach.attachmentType.compareTo("voice") == 0) {
								// audio 语音
								tv_self_word.setText("");
								tv_self_word.setVisibility(View.GONE);
								rl_self_video.setVisibility(View.GONE);
								ll_self_sound.setVisibility(View.VISIBLE);
								tv_self_time.setVisibility(View.VISIBLE);
								// The play length gets a trailing double quote, so 15 is shown as
								// 15".
								tv_self_time.setText(attach.attachmentPlayLength + "\"");
								rl_self_content.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The status is read from mComment at tap time. A failed
										// or uploading comment plays the local recording, and one
										// that has finished uploading switches to network playback
										// without rebinding.
										if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
											if (null != callbackListener) {
												callbackListener.voiceLocalClick(imv_sound_anim_self, attach);
											}
										} else {
											if (null != callbackListener) {
												callbackListener.voiceNetworkClick(imv_sound_anim_self, attach);
											}
										}
									}
								});

								rl_self_content.setOnLongClickListener(new OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										if (null != callbackListener) {
											callbackListener.revokeComment(mComment);
										}
										return false;
									}
								});
							} else if (attach.attachmentType.compareTo("vedio") == 0) {
								// video 视频
								tv_self_word.setText("");
								tv_self_word.setVisibility(View.GONE);
								ll_self_sound.setVisibility(View.GONE);
								tv_self_time.setText("");
								tv_self_time.setVisibility(View.GONE);
								rl_self_video.setVisibility(View.VISIBLE);
								imv_self_video_play.setVisibility(View.VISIBLE);

								// Until the upload has succeeded, the thumbnail comes from the
								// local file's absolute path. When there is no local file, the
								// default video drawable is used.
								if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
									if (attach._uploadAttachmentFile != null && attach._uploadAttachmentFile.file != null) {
										ImageCache.displayImage(attach._uploadAttachmentFile.file.getAbsolutePath(), imv_self_video_thumb);
									} else {
										imv_self_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_video_bg_normal_org));
									}
									imv_self_video_thumb.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (null != callbackListener) {
												callbackListener.videoLocalClick(attach);
											}
										}
									});
								} else {
									// An empty thumbnail URL skips ImageCache and sets the default
									// video drawable directly.
									if (!TextUtils.isEmpty(attach.getThumbnailURL())) {
										ImageCache.displayImage(attach.getThumbnailURL(), imv_self_video_thumb, R.drawable.liw_dp_video_bg_normal_org);
									} else {
										imv_self_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_video_bg_normal_org));
									}
									imv_self_video_thumb.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if (null != callbackListener) {
												callbackListener.videoNetworkClick(attach);
											}
										}
									});
								}
								// Long press on the thumbnail offers revoke for video; the voice
								// branch attaches it to the content row instead.
								imv_self_video_thumb.setOnLongClickListener(new OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										if (null != callbackListener) {
											callbackListener.revokeComment(mComment);
										}
										return false;
									}
								});
							} else if (attach.attachmentType.compareTo("image") == 0) {
								// image 图片
								tv_self_word.setText("");
								tv_self_word.setVisibility(View.GONE);
								ll_self_sound.setVisibility(View.GONE);
								tv_self_time.setVisibility(View.GONE);
								rl_self_video.setVisibility(View.VISIBLE);
								imv_self_video_play.setVisibility(View.GONE);
								// The default drawable is set first, so it stays when an uploading
								// or failed image has no local file.
								imv_self_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_video_bg_normal_org));

								if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
									if (attach._uploadAttachmentFile != null && attach._uploadAttachmentFile.file != null) {
										ImageCache.displayImage(attach._uploadAttachmentFile.file.getAbsolutePath(), imv_self_video_thumb);
									}
									imv_self_video_thumb.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if (null != callbackListener) {
												callbackListener.imageLocalClick(attach);
											}
										}
									});
								} else {
									// Passes both the thumbnail and the full URL to ImageCache,
									// without the emptiness check used in the video branch.
									ImageCache.displayImage(attach.getThumbnailURL(), attach.getURL(), imv_self_video_thumb, R.drawable.liw_dp_video_bg_normal_org);
									imv_self_video_thumb.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if (null != callbackListener) {
												callbackListener.imageNetworkClick(attach);
											}
										}
									});
								}
								imv_self_video_thumb.setOnLongClickListener(new OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										if (null != callbackListener) {
											callbackListener.revokeComment(mComment);
										}
										return false;
									}
								});
							} else {
								// 附件
								tv_self_word.setText("");
								tv_self_word.setVisibility(View.GONE);
								ll_self_sound.setVisibility(View.GONE);
								tv_self_time.setVisibility(View.GONE);
								// Every type other than voice, vedio and image lands here, unknown
								// types included. The thumbnail view shows a file icon, and the
								// name label becomes visible.
								selfAttachName_tv.setVisibility(View.VISIBLE);
								rl_self_video.setVisibility(View.VISIBLE);

								imv_self_video_play.setVisibility(View.GONE);
								// The stored name goes through UrlDeal.decodeURIComponent before
								// it is displayed.
								selfAttachName_tv.setText(UrlDeal.decodeURIComponent(attach.attachmentName));
								imv_self_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_attachfile_bg_org));
								// Tapping a generic attachment always reports a download click,
								// whatever the upload status.
								imv_self_video_thumb.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (null != callbackListener) {
											callbackListener.attachmentDownloadClick(attach);
										}
									}
								});
								imv_self_video_thumb.setOnLongClickListener(new OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										if (null != callbackListener) {
											callbackListener.revokeComment(mComment);
										}
										return false;
									}
								});
							}

						}
					}
				}
			} else {
				// 学生
				rl_other.setVisibility(VISIBLE);
				// The other side mirrors the self branch; the comments below note only where its
				// behaviour differs.
				rl_self.setVisibility(GONE);
				// Unlike the self reset, this leaves the text view visible with empty text.
				setOtherViewGone();
				// 上传状态
				if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					// 上传中的附件
					if (mComment.uploadAquaAttachmentObjects != null && mComment.uploadAquaAttachmentObjects.size() > 0) {
						aquaAttachmentObject uploadAttachment = mComment.uploadAquaAttachmentObjects.get(0);
						if (uploadAttachment != null) {
							// As on the self side, the type of the pending upload attachment is
							// compared without a null check.
							if (uploadAttachment.attachmentType.compareTo("voice") == 0) {
								other_pb_voice_conent.setVisibility(VISIBLE);
							} else if (uploadAttachment.attachmentType.compareTo("image") == 0) {
								other_ll_pbpic.setVisibility(VISIBLE);
								other_tv_pbpic.setVisibility(VISIBLE);
								other_tv_pbpic.setText(String.valueOf(mComment.uploadProgress) + "%");
							} else if (uploadAttachment.attachmentType.compareTo("vedio") == 0) {
								other_pb_video.setVisibility(VISIBLE);
								other_pb_video.setProgress(mComment.uploadProgress);
							}
						}
					} else {
						// 文字
						other_pb_voice_conent.setVisibility(VISIBLE);
					}
				} else if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED) {
					// 失败
					other_imv_upload_failed.setVisibility(VISIBLE);
					other_imv_upload_failed.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (null != callbackListener) {
								callbackListener.uploadFailedComment(mComment);
							}
						}
					});
				}

				// 评论人的相关
				if (null != mComment.commenterName) {
					tv_other_avatar.setText(mComment.commenterName);
				}

				String avatarUrl = mComment.getCommenterAvatarURL();
				if (!TextUtils.isEmpty(avatarUrl)) {
					ImageCache.displayImage(avatarUrl, imv_other_avatar, R.drawable.liw_chdp_avatar_bg);
				} else {
					imv_other_avatar.setImageResource(R.drawable.liw_chdp_avatar_bg);
				}

				// 内容
				if (mComment.content != null && mComment.content.length() > 0) {
					// 文本内容
					if (mComment.content.toLowerCase().contains("http://") || mComment.content.toLowerCase().contains("https://")) {
						// 含有网址，将网址标蓝
						Spannable spanString = new SpannableString(mComment.content);
						int startIndex = 0;
						if (mComment.content.toLowerCase().contains("http://")) {
							startIndex = mComment.content.toLowerCase().indexOf("http://");
						} else if (mComment.content.toLowerCase().contains("https://")) {
							startIndex = mComment.content.toLowerCase().indexOf("https://");
						}
						ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#20adf3"));
						spanString.setSpan(span, startIndex, mComment.content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						spanString.setSpan(new UnderlineSpan(), startIndex, mComment.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						tv_other_word.setText(spanString);
						tv_other_word.setVisibility(View.VISIBLE);
						tv_other_word.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								new WebDialog(context).show(mComment.content);
							}
						});
						tv_other_word.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (null != callbackListener) {
									callbackListener.revokeComment(mComment);
								}
								return false;
							}
						});
					} else {
						tv_other_word.setTextColor(0xFF7F8289);
						tv_other_word.setVisibility(View.VISIBLE);
						tv_other_word.setText(mComment.content);
						// Clears any content-row click left from an earlier voice binding, as in
						// the self branch.
						rl_other_content.setOnClickListener(null);
						rl_other_content.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (null != callbackListener) {
									callbackListener.revokeComment(mComment);
								}
								return false;
							}
						});
					}
					ll_other_sound.setVisibility(View.GONE);
					rl_other_video.setVisibility(View.GONE);
					tv_other_time.setVisibility(View.GONE);
				} else {
					// 附件
					if (mComment.attachmentObjects != null && mComment.attachmentObjects.size() > 0) {
						if (mComment.attachmentObjects.get(0) != null) {
							final aquaAttachmentObject attach = mComment.attachmentObjects.get(0);
							if (attach.attachmentType != null) {
								// Types are matched with equals here, which gives the same result
								// as compareTo returning 0 for these literal strings.
								if (attach.attachmentType.equals("voice")) {
									// audio
									tv_other_word.setText("");
									tv_other_word.setVisibility(View.GONE);
									rl_other_video.setVisibility(View.GONE);
									ll_other_sound.setVisibility(View.VISIBLE);
									tv_other_time.setVisibility(View.VISIBLE);
									tv_other_time.setText(attach.attachmentPlayLength + "\"");

									rl_other_content.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// The listener null check wraps both calls; the status
											// is still read from mComment at tap time.
											if (null != callbackListener) {
												if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
													callbackListener.voiceLocalClick(imv_sound_anim_other, attach);
												} else {
													callbackListener.voiceNetworkClick(imv_sound_anim_other, attach);
												}
											}
										}
									});
									rl_other_content.setOnLongClickListener(new OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											if (null != callbackListener) {
												callbackListener.revokeComment(mComment);
											}
											return false;
										}
									});
								} else if (attach.attachmentType.equals("vedio")) {
									// video
									tv_other_word.setText("");
									tv_other_word.setVisibility(View.GONE);
									ll_other_sound.setVisibility(View.GONE);
									tv_other_time.setText("");
									tv_other_time.setVisibility(View.GONE);
									rl_other_video.setVisibility(View.VISIBLE);
									imv_other_video_play.setVisibility(View.VISIBLE);
									// The default video drawable is set first, so it remains when
									// there is no local file or thumbnail URL.
									imv_other_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_video_bg_normal_org));

									if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
										if (attach._uploadAttachmentFile != null && attach._uploadAttachmentFile.file != null) {
											ImageCache.displayImage(attach._uploadAttachmentFile.file.getAbsolutePath(), imv_other_video_thumb);
										}
										imv_other_video_thumb.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (null != callbackListener) {
													callbackListener.videoLocalClick(attach);
												}
											}
										});
									} else {
										// The explicit null and length check matches the
										// TextUtils.isEmpty test in the self branch; an empty URL
										// keeps the default drawable set above.
										if (attach.getThumbnailURL() != null && attach.getThumbnailURL().length() > 0) {
											ImageCache.displayImage(attach.getThumbnailURL(), imv_other_video_thumb, R.drawable.liw_dp_video_bg_normal_org);
										}
										imv_other_video_thumb.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (null != callbackListener) {
													callbackListener.videoNetworkClick(attach);
												}
											}
										});
									}
									imv_other_video_thumb.setOnLongClickListener(new OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											if (null != callbackListener) {
												callbackListener.revokeComment(mComment);
											}
											return false;
										}
									});
								} else if (attach.attachmentType.equals("image")) {
									// image
									tv_other_word.setText("");
									tv_other_word.setVisibility(View.GONE);
									ll_other_sound.setVisibility(View.GONE);
									tv_other_time.setText("");
									tv_other_time.setVisibility(View.GONE);
									rl_other_video.setVisibility(View.VISIBLE);
									imv_other_video_play.setVisibility(View.GONE);

									if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_FAILED || mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
										if (attach._uploadAttachmentFile != null && attach._uploadAttachmentFile.file != null) {
											// Shows the local file as the thumbnail during upload
											// or after failure, and falls back to the default
											// drawable otherwise.
											ImageCache.displayImage(attach._uploadAttachmentFile.file.getAbsolutePath(), imv_other_video_thumb);
										} else {
											imv_other_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_video_bg_normal_org));
										}
										imv_other_video_thumb.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (null != callbackListener) {
													callbackListener.imageLocalClick(attach);
												}
											}
										});
									} else {
										// As on the self side, both the thumbnail and the full URL
										// go to ImageCache without an emptiness check.
										ImageCache.displayImage(attach.getThumbnailURL(), attach.getURL(), imv_other_video_thumb, R.drawable.liw_dp_video_bg_normal_org);
										imv_other_video_thumb.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (null != callbackListener) {
													callbackListener.imageNetworkClick(attach);
												}
											}
										});
									}

									imv_other_video_thumb.setOnLongClickListener(new OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											if (null != callbackListener) {
												callbackListener.revokeComment(mComment);
											}
											return false;
										}
									});
								} else {
									// 附件
									tv_other_word.setText("");
									tv_other_word.setVisibility(View.GONE);
									ll_other_sound.setVisibility(View.GONE);
									// Also clears the time text, as setOtherViewGone does.
									tv_other_time.setText("");
									tv_other_time.setVisibility(View.GONE);
									otherAttachName_tv.setVisibility(View.VISIBLE);
									rl_other_video.setVisibility(View.VISIBLE);

									imv_other_video_play.setVisibility(View.GONE);
									// The name label was hidden by setOtherViewGone and is made
									// visible just above for this branch only.
									otherAttachName_tv.setText(UrlDeal.decodeURIComponent(attach.attachmentName));
									imv_other_video_thumb.setImageDrawable(context.getResources().getDrawable(R.drawable.liw_dp_attachfile_bg_org));
									imv_other_video_thumb.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if (null != callbackListener) {
												callbackListener.attachmentDownloadClick(attach);
											}
										}
									});
									imv_other_video_thumb.setOnLongClickListener(new OnLongClickListener() {
										@Override
										public boolean onLongClick(View v) {
											if (null != callbackListener) {
												callbackListener.revokeComment(mComment);
											}
											return false;
										}
									});
								}
							}
						}
					}
				}
			}

			// Each render of an uploading comment posts one more message, and that message
			// triggers another render. The row therefore keeps refreshing from mComment until
			// uploadStatus leaves the uploading state or destroy runs.
			if (mComment.uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
				updateProgressHandler.sendEmptyMessage(0);// 进行相关进度更新
			}
		}
	}

	/**
	 * Created with each instance and bound to the main looper, so the repeated setData calls run
	 * on the UI thread. The callback calls cancel() and then renders the field value, so it always
	 * redraws the most recently bound comment. Returning false lets the Handler's own
	 * handleMessage run afterwards as well.
	 */
	private MyRunLastHandler updateProgressHandler = new MyRunLastHandler(Looper.getMainLooper(), new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			updateProgressHandler.cancel();
			setData(mComment);
			return false;
		}

	});

	/**
	 * Clears the self text and hides every self widget, including upload indicators and the
	 * attachment name, before setData shows what the new state needs. Listeners and thumbnail
	 * images are not reset here.
	 */
	private void setSelfViewGone() {
		tv_self_word.setText("");
		tv_self_word.setVisibility(View.GONE);
		ll_self_sound.setVisibility(View.GONE);
		tv_self_time.setVisibility(View.GONE);
		rl_self_video.setVisibility(View.GONE);
		imv_self_video_play.setVisibility(View.GONE);
		self_ll_pbpic.setVisibility(View.GONE);
		self_tv_pbpic.setVisibility(View.GONE);
		self_pb_video.setVisibility(View.GONE);
		self_pb_voice_conent.setVisibility(View.GONE);
		self_imv_upload_failed.setVisibility(View.GONE);
		selfAttachName_tv.setVisibility(View.GONE);
	}

	/**
	 * Same reset for the other side, except that the text view stays visible and the time text is
	 * cleared as well.
	 */
	private void setOtherViewGone() {
		tv_other_word.setText("");
		tv_other_word.setVisibility(View.VISIBLE);
		ll_other_sound.setVisibility(View.GONE);
		tv_other_time.setText("");
		tv_other_time.setVisibility(View.GONE);
		rl_other_video.setVisibility(View.GONE);
		imv_other_video_play.setVisibility(View.GONE);
		other_ll_pbpic.setVisibility(View.GONE);
		other_tv_pbpic.setVisibility(View.GONE);
		other_pb_video.setVisibility(View.GONE);
		other_pb_voice_conent.setVisibility(View.GONE);
		other_imv_upload_failed.setVisibility(View.GONE);
		otherAttachName_tv.setVisibility(View.GONE);
	}

	/**
	 * Calls cancel() on the progress handler and drops the listener, so later taps reach no
	 * callback because each one checks for null. Calling setData again with an uploading comment
	 * starts the refresh messages again.
	 */
	public void destroy() {
		Log.info("destroy");
		updateProgressHandler.cancel();
		setCallbackListener(null);
	}

	/**
	 * Receives every user action from the row. Voice callbacks also get the sound ImageView, whose
	 * tag holds its AnimationDrawable after any non-null setData. The local variants are chosen
	 * while the comment is uploading or has failed, and the network variants otherwise. Retry and
	 * revoke get the comment bound at the moment of the tap.
	 */
	public static interface CallbackListener {
		/** 点击查看视频 */
		public void videoNetworkClick(aquaAttachmentObject aao);

		/** 点击查看视频 */
		public void videoLocalClick(aquaAttachmentObject aao);

		/** 点击查看图片 */
		public void imageNetworkClick(aquaAttachmentObject aao);

		/** 点击查看图片 */
		public void imageLocalClick(aquaAttachmentObject aao);

		/** 点击下载附件 */
		public void attachmentDownloadClick(aquaAttachmentObject aao);

		/** 点击播放网络录音 */
		public void voiceNetworkClick(ImageView soundAnimView, aquaAttachmentObject aao);

		/** 点击播放本地录音 */
		public void voiceLocalClick(ImageView soundAnimView, aquaAttachmentObject aao);

		/** 点击本地上传还未成功评论重试 */
		public void uploadFailedComment(Comment comment);

		/** 长按撤回评论 */
		public void revokeComment(Comment comment);

	}

}
