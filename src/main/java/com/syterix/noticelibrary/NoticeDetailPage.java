/*
 * Shows one notice in detail: a WebView loads the notice URL inside the comment list's header,
 * under it sit a like button, a grid of liker avatars, and a comment list that pages on pull-up,
 * and an input bar posts text, voice, photo or video comments. The notice JSON, an iscomment flag
 * and a page title are read from the current page of the library's page manager when the view is
 * created. Comment and feedback lists are rooted at the notice's parentURI + objectName plus
 * "comments/" or "feedbacks/", fetch asynchronously and report to main-thread Handlers, which
 * refill the backing lists in place and redraw. Comment parts wait in four fields until
 * uploadComment sends them, and a one-second timer keeps redrawing rows while any comment is still
 * uploading. destroyPage, run from onDestroy, releases the WebView, the lists and that timer.
 */
package com.syterix.noticelibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.GridLayout.Spec;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.libImageCache.ImageCache;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView.OnOptionDlgButtonClickListener;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView.OnSendTextClickListener;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView.OnSendVoiceTouchListener;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibbase.audio.MyAudioRecord.VoiceFile;
import com.syterix.mylibbase.camera.MyUseCamera;
import com.syterix.mylibbase.webview.MyWebChromeClient;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibpagemanager.lib.MyWebViewClient;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.noticelibrary.adapter.NoticeCommentAdapter;
import com.syterix.noticelibrary.data.Comment;
import com.syterix.noticelibrary.data.CommentList;
import com.syterix.noticelibrary.data.FeedBack;
import com.syterix.noticelibrary.data.FeedBackList;
import com.syterix.noticelibrary.data.Notice;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshBase.OnRefreshListener2;
import com.syterix.refreshlibrary.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告详情页面
 */
@SuppressLint({ "SimpleDateFormat", "ValidFragment", "SetJavaScriptEnabled", "HandlerLeak" })
public class NoticeDetailPage extends MyFragment {
	// Shared by every error path here: JSON failures are handed to ConfigureLog4J.printStackTrace
	// with this logger instead of being rethrown.
	private static Logger Log = Logger.getLogger(NoticeDetailPage.class);
	// ---------------------------------------------------------------------变量
	private Context mContext = null;
	/** 返回 */
	private ImageButton backImageButton = null;
	/** 评论输入框 */
	private InteractivInputControlsView mInputControlsView = null;

	/** 页面传进来的参数名称：公告类型值 */
	public final static String PARAM_PAGE_TITLE = "param_page_title";

	/** 页面显示 */
	/** Web 控件的 */
	private WebView detailWebView = null;
	/** 页面数据载入的ProgressBar */
	private ProgressBar detailProgressBar = null;
	/** 作为公告详情头部 Web */
	private Notice mNotice = null;
	/** 评论为空时，提示语 */
	private TextView emptyView = null;
	/** 头像数量（为了排版效果，每行8个） */
	private GridLayout gl_avatars = null;

	/** 评论相关 */
	private VoiceFile mCommentVoiceFile = null;
	// Text part of the next comment; with the voice, photo and video fields around it this forms
	// the pending comment that uploadComment checks, sends and then resets to null.
	private String mCommentContent = null;
	private File mCommentPhotoFile = null;
	private File mCommentVideoFile = null;
	// Confirmation dialog for a picked photo or video, built on the first showPromptDialog call
	// and reused, so it keeps the context it was first built with.
	private AlertDialog mPromptDialog = null;
	/** 评论列表 */
	private PullToRefreshListView pullListView = null;
	// Inner ListView of pullListView; headView is added to it as a non-selectable header, so
	// comment rows follow it.
	private ListView listView = null;
	/** 评论的adapter */
	private NoticeCommentAdapter commentAdapter = null;
	/** 数据源(评论) */
	private CommentList mCommentList = null;
	// Like list under the notice's feedbacks/ folder, created lazily by getPraiseData and then
	// reused for every reload.
	private FeedBackList mFeedBackList = null;
	/** 点赞 */
	private ArrayList<FeedBack> mlistData_feedback = new ArrayList<FeedBack>();
	/** 评论数据的集合 */
	private ArrayList<Comment> mlistData = new ArrayList<Comment>();

	/** 头部的view */
	private View headView = null;

	/** 显示点赞头像的控件的宽度 */
	private int width = 0;
	private ImageView imv_praise = null; // 点赞按钮
	private LinearLayout ll_pandc = null; // 点赞和评论
	private TextView tv_comment = null;// 评论
	private TextView tv_praise = null; // 点赞个数
	private TextView tv_praisenotice = null; // 点赞提示
	// Assigned by setPraiseData from the freshly loaded likes; the unlike path sends its metadata
	// change through this object.
	private FeedBack curr_feedBack = null; // 我点赞的信息，为null代表没有赞过

	// Starts true and is cleared by a non-null iscomment page parameter or after the first list
	// draw; while true a list refresh scrolls to position 0, afterwards to position 2.
	private boolean isFirtDraw = true; // 是否第一次绘制列表
	/** 最底部的view */
	private View view_bottom = null;

	/** 页面标题 */
	private String pageTitle = "公告资讯";

	// ---------------------------------------------------------------------函数
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Each lookup level (manager, current page, its JSON) may be absent; any missing level
		// leaves the defaults: no notice, the default title and isFirtDraw true.
		SingleActivityPageManager manager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitNotices.activityName);
		if (manager != null) {
			SingleActivityPage currMyPage = manager.getCurrentPageLink();
			if (currMyPage != null) {
				JSONObject currJsonParam = currMyPage.getPageParameter();
				if (currJsonParam != null) {
					try {
						// Parameters are read only when InitNotices.mAqua exists, since Notice is
						// built against it; a JSON error skips the keys after the failing one but
						// keeps those already read, e.g. a bad notice value still leaves the
						// iscomment effect but skips the title.
						if (InitNotices.mAqua != null) {
							if (currJsonParam.has("iscomment")
									&& !currJsonParam.isNull("iscomment")) {
								// Only presence and non-null are tested; the iscomment value
								// itself is never read.
								this.isFirtDraw = false;
							}
							if (currJsonParam.has("notice")
									&& !currJsonParam.isNull("notice")) {
								this.mNotice = new Notice(
										InitNotices.mAqua,
										currJsonParam.getJSONObject("notice"));

							}

							if (currJsonParam.has(PARAM_PAGE_TITLE)
									&& !currJsonParam.isNull(PARAM_PAGE_TITLE)) {
								this.pageTitle = currJsonParam
										.getString(PARAM_PAGE_TITLE);
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}

		// container is dereferenced directly, so this view must be inflated into a parent;
		// mContext is later used for headers, avatars, dialogs and toasts.
		mContext = container.getContext();
		Activity main = this.getActivity();
		if (main != null) {
			// The page always runs in portrait; the orientation is only requested when it differs,
			// avoiding a redundant request.
			if (main.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		// 用于初始化 点赞的头像宽度
		Resources resources = this.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// Each avatar cell is a square one eighth of the screen width in pixels, e.g. a 1080 px
		// wide screen gives 135 px cells, so eight fit per grid row.
		width = dm.widthPixels / 8;

		View mView = inflater.inflate(R.layout.notice_detail, container, false);

		// 公告详情的标题
		TextView tv_title = (TextView) mView
				.findViewById(R.id.tv_noticelist_title);
		// 如果有 模式标签，就用他的，没有用父类传递来的
		if (this.mNotice != null && this.mNotice.mTag != null) {
			// A notice's own mTag wins over the title passed in the page parameters; the passed
			// title is used only without a notice or tag.
			tv_title.setText(this.mNotice.mTag);// 设置标题为类型名称
		} else {
			tv_title.setText(this.pageTitle);// 设置标题为类型名称
		}

		// 头部的view
		headView = LayoutInflater.from(mContext).inflate(
				R.layout.notice_detail_comment_head, null);

		// The header is inflated without a parent because it is attached later as a ListView
		// header in initPullListView; its empty-comment hint starts hidden until a load reports no
		// rows.
		emptyView = (TextView) headView.findViewById(R.id.tv_ndh_emptytv);
		emptyView.setVisibility(View.GONE);

		backImageButton = (ImageButton) mView
				.findViewById(R.id.pageTitleViewLeft_ib);
		// Clickability is switched off for the duration of back(), which stops comment voice
		// playback and then asks the page manager to go back.
		backImageButton.setClickable(true);
		backImageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				backImageButton.setClickable(false);
				back();
				backImageButton.setClickable(true);
			}
		});
		// 根据data展示公告详情内容 Web
		initHeadView(headView);
		// 初始化 评论列表
		initPullListView(mView);
		// 初始化 评论输入框
		initInputControls(mView);

		// headView, ll_pandc, view_bottom and mInputControlsView are only assigned by the three
		// init calls above, so this block must follow them. Input bar, like/comment row and bottom
		// spacer are shown only when mEnableComment is exactly "1"; any other value, null or no
		// notice hides all three. The like load and the redraw timer start after that.
		if (mNotice != null && mNotice.mEnableComment != null
				&& mNotice.mEnableComment.compareTo("1") == 0) {
			mInputControlsView.setVisibility(View.VISIBLE);
			ll_pandc.setVisibility(View.VISIBLE);
			view_bottom.setVisibility(View.VISIBLE);
		} else {
			mInputControlsView.setVisibility(View.GONE);
			ll_pandc.setVisibility(View.GONE);
			view_bottom.setVisibility(View.GONE);
		}
		// 获取点赞的信息
		getPraiseData();
		// 刷新列表
		refreshMessageDetailList();

		return mView;
	}

	/** 初始化 头部信息，和点赞UI */
	private void initHeadView(View headView) {
		// 公告详情头部的webview
		detailWebView = (WebView) headView.findViewById(R.id.detailWebView);
		// The WebView is set up only for a non-empty notice URL; LOAD_NO_CACHE makes every open
		// fetch the page afresh, and the chrome client receives the progress bar.
		detailProgressBar = (ProgressBar) headView
				.findViewById(R.id.detailProgressBar);

		if (this.mNotice != null && this.mNotice.mDkURL != null
				&& this.mNotice.mDkURL.length() > 0) {
			detailWebView.getSettings().setCacheMode(
					WebSettings.LOAD_NO_CACHE);
			detailWebView.getSettings().setJavaScriptEnabled(true);
			// 加载需要显示的网页
			detailWebView.loadUrl(this.mNotice.mDkURL);
			detailWebView.setWebViewClient(new MyWebViewClient(
					InitNotices.activityName));
			detailWebView
					.setWebChromeClient(new MyWebChromeClient(detailProgressBar));
		}

		imv_praise = (ImageView) headView.findViewById(R.id.imv_nd_praise);
		// The button's selected state mirrors whether the current user's like has result1 "1".
		// Unselected: a feedback object with result1 "1" and the user's Id and name is created.
		// Selected: result1 on the user's existing entry is set to "0". Either way the button is
		// hidden and the prompt text shown until createPraiseHandler reloads and setPraiseData
		// restores the button.
		imv_praise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.info("imv_praise onclick");

				if (imv_praise.isSelected() != true) {
					FeedBack feedBack = new FeedBack(InitNotices.mAqua);
					try {
						tv_praisenotice.setVisibility(View.VISIBLE);
						imv_praise.setVisibility(View.GONE);

						JSONObject metadata = new JSONObject();
						metadata.put("feedback_ownerID", InitNotices.mAppUser.Id);
						metadata.put("feedback_ownerName", InitNotices.mAppUser.name);
						metadata.put("result1", "1");

						// The object is named by the user's Id under the notice's feedbacks/
						// folder, so any later like by the same user targets the same path.
						feedBack.createCDMIObject(
								mNotice.parentURI + mNotice.objectName
										+ "feedbacks/" + InitNotices.mAppUser.Id,
								metadata, null, createPraiseHandler);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}

				} else {
					if (imv_praise.isSelected()) {
						try {
							tv_praisenotice.setVisibility(View.VISIBLE);
							imv_praise.setVisibility(View.GONE);
							JSONObject metadata = new JSONObject();
							metadata.put("result1", "0");

							// This branch runs only while selected, and setPraiseData selects the
							// button only after finding the user's entry with result1 "1", so
							// curr_feedBack refers to that entry here.
							curr_feedBack.modifyCDMIMetadata(null, metadata, null,
									createPraiseHandler);
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}

			}
		});

		tv_comment = (TextView) headView.findViewById(R.id.tv_nd_comment);

		tv_praise = (TextView) headView.findViewById(R.id.tv_nd_praise);
		tv_praisenotice = (TextView) headView
				.findViewById(R.id.tv_nd_praisnotice);
		tv_praisenotice.setVisibility(View.GONE);
		// 父节点
		ll_pandc = (LinearLayout) headView.findViewById(R.id.ll_ndc_pandc);

		gl_avatars = (GridLayout) headView.findViewById(R.id.gl_ndch_users);
	}

	// 获取点赞数据
	private void getPraiseData() {
		// Without mNotice nothing is loaded. The feedback list is created once and reused on later reloads.
		if (mFeedBackList == null && mNotice != null) {
			// mFeedBackList exists only once mNotice does; update is asynchronous and its result
			// arrives in updatePraiseHandler.
			mFeedBackList = new FeedBackList(InitNotices.mAqua,
					mNotice.parentURI + mNotice.objectName + "feedbacks/");
		}
		if (mFeedBackList != null) {
			mFeedBackList.update(updatePraiseHandler);

		}
	}

	/** 展示点赞数据 */
	private void setPraiseData() {
		// Undoes the hidden-button state set by a like click; the avatar grid is cleared and
		// redrawn from scratch on every call.
		tv_praisenotice.setVisibility(View.GONE);
		imv_praise.setVisibility(View.VISIBLE);

		if (gl_avatars != null) {
			gl_avatars.removeAllViews();
		}
		if (mlistData_feedback != null && mlistData_feedback.size() > 0) {
			// 如果点赞列表中有我的信息
			curr_feedBack = null;
			// curr_feedBack is reset just above so a user absent from the new list counts as not
			// liked; if the user appears several times, the last match wins, and each entry, the
			// user's included, gets an avatar cell by its index.
			for (int i = 0; i < mlistData_feedback.size(); i++) {
				if (mlistData_feedback.get(i).userId != null
						&& mlistData_feedback.get(i).userId
								.compareTo(InitNotices.mAppUser.Id) == 0) {
					// 我
					curr_feedBack = mlistData_feedback.get(i);
				}
				// 用户头像
				drawPraiseUser(i, mlistData_feedback.get(i).getFeedBackAvatarURL());
			}

			// A result1 other than "1" or "0" leaves the button's selection as it was; no own
			// entry at all means unselected.
			if (curr_feedBack != null) {
				if (curr_feedBack.result1 != null
						&& curr_feedBack.result1.compareTo("1") == 0) {
					imv_praise.setSelected(true);
				} else if (curr_feedBack.result1 != null
						&& curr_feedBack.result1.compareTo("0") == 0) {
					imv_praise.setSelected(false);
				}
			} else {
				imv_praise.setSelected(false);
			}

			// The count is the number of listed feedback objects: only likes whose result1 is "1".
			tv_praise.setText(mlistData_feedback.size() + "赞");

		} else {
			// With no likes the button is unselected and the count reads zero; curr_feedBack keeps
			// its previous value in this branch.
			imv_praise.setSelected(false);
			tv_praise.setText("0赞");
			pullListView.invalidate();

		}

	}
	/**
	 * 画用户的头像
	 * @param i
	 * @param url
	 */
	private void drawPraiseUser(int i, String url) {
		// Each avatar is wrapped in a RelativeLayout with 8 px side and 4 px top/bottom margins so
		// the image sits inset in its square cell; ImageCache fills it from url, given the default
		// avatar resource.
		RelativeLayout rl_root = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams lp_r = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp_r.addRule(RelativeLayout.CENTER_IN_PARENT);
		lp_r.setMargins(8, 4, 8, 4);

		ImageView imv_avatar = new ImageView(mContext);
		rl_root.addView(imv_avatar, lp_r);

		ImageCache.displayImage(url, imv_avatar,R.drawable.notice_comment_default_avatar);

		// 头像排序
		Spec rowSpec = GridLayout.spec(i / 8);
		// Row is i / 8 and column i % 8, e.g. the eleventh liker (i = 10) lands in row 1, column
		// 2, matching the eight-per-row cell width.
		Spec columnSpec = GridLayout.spec(i % 8);
		// 设置控件位置
		GridLayout.LayoutParams lp = new GridLayout.LayoutParams(rowSpec,
				columnSpec);
		// 注意宽度单位是像素
		lp.height = width;
		lp.width = width;

		gl_avatars.addView(rl_root, lp);
	}

	/** 初始化 评论列表 */
	private void initPullListView(View mView) {
		pullListView = (PullToRefreshListView) mView
				.findViewById(R.id.ls_nd_comment);
		// Only pulling from the end loads more; pull-down is not enabled and its callback is
		// empty.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.setScrollingWhileRefreshingEnabled(true);
		listView = pullListView.getRefreshableView();
		// The header is added before the adapter is set, which ListView requires on older Android
		// versions.
		listView.addHeaderView(headView, null, false);// 给listview添加头部
		// 设置适配器
		commentAdapter = new NoticeCommentAdapter(mContext, mlistData);
		// The handlers below clear and refill mlistData in place and then notify this adapter,
		// which was built from it.
		pullListView.setAdapter(commentAdapter);
		pullListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (mCommentList != null) {
							// Fetches further pages; updateCommentHandler later switches the mode
							// to DISABLED when it reports what 2.
							mCommentList.more(updateCommentHandler);
						}
					}

				});
		if (mNotice != null) {
			// The comment list is created on every call here, unlike the feedback list; without a
			// notice no load is started.
			mCommentList = new CommentList(InitNotices.mAqua,
					mNotice.parentURI + mNotice.objectName + "comments/");
		}
		if (mCommentList != null) {
			if (InitNotices.mainInterface != null) {
				// The rotating loading layout stays up until updateCommentHandler hides it after
				// the first response.
				InitNotices.mainInterface.showRotatingLoadingLayout();
			}
			updateCommentList();
		}

		view_bottom = mView.findViewById(R.id.view_bottom);// 空白view
																	// 如果有输入框则显示，否则不显示
	}

	/** 初始化 评论输入框 */
	private void initInputControls(View mView) {
		mInputControlsView = (InteractivInputControlsView) mView
				.findViewById(R.id.nd_control);
		// The calls from here to the voice listener only set drawables, colours and a text size;
		// behaviour comes from the listeners below.
		mInputControlsView
				.setInteractiveInputUpRootLinearLayoutBackground(R.drawable.nb_inputcontrolview_root_bg);
		mInputControlsView
				.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
		mInputControlsView.setToggleStatusResId(
				R.drawable.nb_discussion_voice,
				R.drawable.nb_input_controls_voice_status_button);
		mInputControlsView
				.setMoreImageButtonResId(R.drawable.nb_input_controls_more_button_normal);
		mInputControlsView
				.setTextInputEditTextResId(R.drawable.nb_input_controls_input_box_bg);
		mInputControlsView.setTextInputEditTextSize(22);
		mInputControlsView
				.setSendTextButtonResId(R.drawable.nl_send_bg_icon);
		mInputControlsView.setSendTextButtonTextColor(getResources().getColor(
				R.color.color_black_transparent));
		mInputControlsView
				.setSendVoiceButtonResId(R.drawable.nl_input_controls_input_box_bg);
		mInputControlsView.setSendVoiceButtonTextColor(getResources().getColor(
				R.color.color_voicebuttontext));
		mInputControlsView
				.setInteractiveInputDownRootLinearLayoutResId(R.color.nl_interactive_input_down_root_linearlayout_bg_color);
		mInputControlsView
				.setVideoImageViewResId(R.drawable.nl_input_controls_video_button_bg_normal);
		mInputControlsView
				.setPhotoImageViewResId(R.drawable.nl_input_controls_photo_button_bg_normal);
		mInputControlsView.setPhotoTextViewTextColor(getResources().getColor(
				R.color.color_a0a0a0));
		mInputControlsView.setVideoTextViewTextColor(getResources().getColor(
				R.color.color_a0a0a0));
		mInputControlsView
				.setOptionOkButton1ResId(R.drawable.intearactive_input_option_ok_button_one_bg_self);
		mInputControlsView
				.setOptionOkButton2ResId(R.drawable.intearactive_input_option_ok_button_two_bg_self);
		mInputControlsView
				.setOptionCancelButtonResId(R.drawable.intearactive_input_option_cancel_button_one_bg_self);

		mInputControlsView.setSendVoiceButtonEnabled(true);
		mInputControlsView
				.setOnSendVoiceTouchListener(new OnSendVoiceTouchListener() {

					@Override
					public boolean onSendVoiceTouch(View v, MotionEvent event) {
						// Press starts recording under the user's name; a failed start shows a
						// "device busy" toast and no prompt dialog. Without a user name nothing is
						// recorded.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							mInputControlsView.setSendVoiceButtonEnabled(true);
							if (mContext != null
									&& InitNotices.mAppUser.name != null) {
								boolean ret = MyAudioRecord.startRecording(
										mContext, InitNotices.mAppUser.name);
								if (ret == true) {
									if (mInputControlsView != null) {
										mInputControlsView.showVoicePromptDialog(R.drawable.intearactive_voice_prompt_bg_self);
									}
								} else {
									MyToast.show("音频设备被占用", Toast.LENGTH_LONG);
								}
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {

							// Release disables the voice button until the delayed handler or the
							// no-recording branch turns it back on.
							mInputControlsView.setSendVoiceButtonEnabled(false);
							if (mInputControlsView != null) {
								mInputControlsView.hideVoicePromptDialog();
							}
							if (MyAudioRecord.startTime != null) {
								// Built on the touch-handling thread so its callback runs there;
								// the Timer thread only sends codes 0 (too short) or 1 (send).
								final Handler handler = new Handler(
										new Handler.Callback() {

											@Override
											public boolean handleMessage(
													Message msg) {
												mInputControlsView
														.setSendVoiceButtonEnabled(true);
												switch (msg.what) {
												// Both codes re-enable the voice button first; code
												// 1 sends whatever pending parts exist, not only the
												// voice file.
												case 0:
													// mContext outlives the attach: the page may
													// have been left during the delay.
													MyToast.show(
															mContext.getResources()
																	.getText(
																			R.string.talk_time_is_too_short),
															Toast.LENGTH_SHORT);
													break;
												case 1:
													uploadComment();
													break;
												default:
													break;
												}
												return false;
											}
										});

								// Recording is stopped one second after release on a Timer thread,
								// so audio keeps being captured for that second.
								new Timer().schedule(new TimerTask() {

									@Override
									public void run() {
										VoiceFile voiceFile = MyAudioRecord
												.stopRecording();
										// A file length of 1 or less reports too short; anything
										// else, a null result included, is stored and sent. A null
										// result fails uploadComment's voice check, so with no
										// other pending part nothing is sent.
										if (voiceFile != null
												&& voiceFile.fileLength <= 1) {
											handler.sendEmptyMessage(0);
										} else {
											mCommentVoiceFile = voiceFile;
											handler.sendEmptyMessage(1);
										}
									}
								}, 1000);

							} else {
								mInputControlsView
										.setSendVoiceButtonEnabled(true);
							}
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							if (mInputControlsView != null) {
								mInputControlsView.hideVoicePromptDialog();
							}
							VoiceFile voiceFile = MyAudioRecord
									.stopRecording();
							MyAudioRecord.deleteFile(voiceFile.mFile);
						}
						// Returning false leaves the touch unconsumed by this listener.
						return false;
					}
				});

		mInputControlsView
				.setOnSendTextClickListener(new OnSendTextClickListener() {

					@Override
					public void onSendTextClick(View v) {
						// Any non-null text, even empty, is taken and the box cleared;
						// uploadComment then ignores empty text.
						if (mInputControlsView != null
								&& mInputControlsView
										.getTextInputEditTextValue() != null) {
							mCommentContent = mInputControlsView
									.getTextInputEditTextValue();
							mInputControlsView.setTextInputEditTextValue(null);
							uploadComment();
						}
					}
				});

		mInputControlsView.setOnOptionDlgButtonClickListener(new OnOptionDlgButtonClickListener() {

			@Override
			public void onOptionDlgButtonClick(View v, String option) {
				if (option != null) {
					// Each of the four option strings maps to one camera call; any other option
					// does nothing.
					if (option.equals(mInputControlsView.option_paiZhaoPian)) {
						// The first argument matches _mode in the result listener: TYPE_PHOTO or
						// TYPE_VIDEO.
						MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_CAMERA,
								NoticeDetailPage.this.getActivity());
					} else if (option
							.equals(mInputControlsView.option_xuanZheZhaoPian)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_ALBUM,
								NoticeDetailPage.this.getActivity());
					} else if (option
							.equals(mInputControlsView.option_paiShiPin)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_CAMERA,
								NoticeDetailPage.this.getActivity());
					} else if (option
							.equals(mInputControlsView.option_xuanZheShiPin)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_ALBUM,
								NoticeDetailPage.this.getActivity());
					}

				}
			}
		});

		// This result listener is set on MyUseCamera itself, not on this page. TYPE_PHOTO stores a
		// photo and TYPE_VIDEO a video; each needs confirmation before upload.
		MyUseCamera
				.setMyUseCameraResultInterfaceListener(new MyUseCamera.MyUseCameraResultInterface() {

					@Override
					public void myUseCameraResultPath(String _myUseCameraResultPath,
							int _mode) {
						// An empty or null path is ignored. A photo goes through turnBitmapNewFile
						// before being stored; any other mode stores nothing yet still opens the
						// confirmation dialog.
						if (_myUseCameraResultPath != null
								&& _myUseCameraResultPath.length() > 0) {
							File mFile = new File(_myUseCameraResultPath);
							if (mFile != null && mFile.getName() != null) {
								// 1：照片，2：视频
								if (_mode == MyUseCamera.TYPE_PHOTO) {
									MyUseCamera.turnBitmapNewFile(mFile);
									mCommentPhotoFile = mFile;
								} else if (_mode == MyUseCamera.TYPE_VIDEO) {
									mCommentVideoFile = mFile;
								}
								showPromptDialog(mContext);
							}
						}
					}
				});
	}

	// The dialog is built once using the first caller's context; later calls only show it if not
	// already showing.
	private void showPromptDialog(Context _context) {
		if (mPromptDialog == null) {
			mPromptDialog = new AlertDialog.Builder(_context)
					.setTitle(
							_context.getResources().getString(
									R.string.que_ren_shi_yong_ma))
					.setPositiveButton(
							_context.getResources().getString(R.string.que_ding),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirm sends every pending part, the chosen file plus any
									// text or voice still pending.
									uploadComment();
									dialog.dismiss();
								}
							})
					.setNegativeButton(
							_context.getResources().getString(R.string.qu_xiao),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel drops only the photo and video; pending text and
									// voice remain for the next send.
									mCommentVideoFile = null;
									mCommentPhotoFile = null;
									dialog.dismiss();
								}
							})
					.setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Back closes the dialog here, not through the buttons, and
									// drops them as cancel does.
									mCommentVideoFile = null;
									mCommentPhotoFile = null;
								}
							}).create();
		}
		if (mPromptDialog != null && !mPromptDialog.isShowing()) {
			// Touching outside does not close it, so only the buttons or back resolve the choice.
			mPromptDialog.setCanceledOnTouchOutside(false);
			mPromptDialog.show();
		}
	}

	/** 发送评论 */
	private void uploadComment() {
		// Sends only if at least one part exists: a voice file with length 1 or more, non-empty
		// text, or a photo or video file with length above zero. Example: empty text and no files
		// does nothing and leaves the pending fields untouched.
		if ((mCommentVoiceFile != null && mCommentVoiceFile.fileLength >= 1 && mCommentVoiceFile.mFile != null)
				|| (mCommentContent != null && mCommentContent.length() > 0)
				|| (mCommentPhotoFile != null && mCommentPhotoFile.length() > 0)
				|| (mCommentVideoFile != null && mCommentVideoFile.length() > 0)) {
			if (mInputControlsView != null) {
				mInputControlsView.showOrHideMoreActionLayout(View.GONE);
			}
			Comment comment = new Comment(InitNotices.mAqua);
			JSONObject metadata = new JSONObject();
			try {
				if (mCommentContent != null && mCommentContent.length() > 0) {
					metadata.put(Comment.META_COMMENT_CONTENT, mCommentContent);
				}
				// Commenter Id and name go into the metadata only when non-empty; a JSON error
				// stops filling it but the comment is still created.
				if (InitNotices.mAppUser != null && InitNotices.mAppUser.Id != null
						&& InitNotices.mAppUser.Id.length() > 0) {
					metadata.put(Comment.META_COMMENT_COMMENTER, InitNotices.mAppUser.Id);
				}

				if (InitNotices.mAppUser != null && InitNotices.mAppUser.name != null
						&& InitNotices.mAppUser.name.length() > 0) {
					metadata.put(Comment.META_COMMENT_COMMENTER_NAME, InitNotices.mAppUser.name);
				}

			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}

			ArrayList<attachmentFile> attachmentFileArray = new ArrayList<attachmentFile>();
			// Voice is attached with its recorded length; photo and video are attached whenever
			// set, without the length check used above.
			if (mCommentVoiceFile != null && mCommentVoiceFile.mFile != null
					&& mCommentVoiceFile.fileLength >= 1) {
				attachmentFileArray.add(new attachmentFile(
						mCommentVoiceFile.mFile, "voice",
						mCommentVoiceFile.fileLength));
			}
			if (mCommentPhotoFile != null) {
				attachmentFileArray.add(new attachmentFile(
						mCommentPhotoFile, "image"));
			}
			if (mCommentVideoFile != null) {
				attachmentFileArray.add(new attachmentFile(
						mCommentVideoFile, "vedio"));
			}
			// The comment is a folder named by user Id and current time, e.g. parentURI "p/",
			// objectName "n/", Id "u1" and time 12345 give "p/n/comments/u1_12345/". Without a
			// notice nothing is created, though the parts are still cleared below.
			if (mNotice != null) {
				/** 评论的路径 */
				String pathAndName = mNotice.parentURI + mNotice.objectName
						+ "comments/" + InitNotices.mAppUser.Id + "_"
						+ TimeUtil.currentTimeMillis() + "/";

				Log.info("******  " + pathAndName);
				comment.create(pathAndName, metadata, attachmentFileArray,
						new ProgressCallBack<aquaObject>() {

							@Override
							public void progress(int _progress, aquaObject obj) {
								
								Log.info("noticeDetail _progress = " + _progress);
							}
						}, uploadHandler);
				InitNotices.mainInterface.hideSoftKeyboard();
			}

			// Pending parts are cleared once the create call is issued, then the local list is
			// redrawn at once so the new comment appears with its upload status.
			mCommentContent = null;
			mCommentVoiceFile = null;
			mCommentPhotoFile = null;
			mCommentVideoFile = null;
			// 更新列表显示
			getUploadingCommentsData();
		}
	}

	/** 更新评论列表的UI */
	private Handler updateCommentHandler = new Handler() {
		// what 0 keeps pull-up paging, what 2 disables it; other codes leave the mode unchanged.
		public void handleMessage(Message msg) {
			if (msg != null && msg.what == 0) {
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			} else if (msg != null && msg.what == 2) {
				pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}

			// The message's list replaces the shown rows wholesale; mlistData is recreated only if
			// destroyPage nulled it.
			if (mlistData != null && mlistData.size() > 0) {
				mlistData.clear();
			} else if (mlistData == null) {
				mlistData = new ArrayList<Comment>();
			}
			if (msg != null && msg.obj != null) {
				@SuppressWarnings("unchecked")
				ArrayList<Comment> list = (ArrayList<Comment>) msg.obj;
				if (list != null && list.size() > 0) {
					mlistData.addAll(list);
				}
			}

			// Set when any row is still uploading; the redraw timer reads this flag every second.
			isRefreshMessageDetailList = false;
			for (int i = 0; i < mlistData.size(); i++) {
				if (mlistData.get(i) != null
						&& mlistData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					isRefreshMessageDetailList = true;
					break;
				}
			}
			if (commentAdapter != null) {
				commentAdapter.notifyDataSetChanged();
			}
			if (pullListView != null) {
				pullListView.onRefreshComplete();
			}

			if (mlistData != null && mlistData.size() > 0 && pullListView != null
					&& emptyView != null) {
				emptyView.setVisibility(View.GONE);
				// After the first draw, reloads scroll to position 2; the first draw scrolls to
				// the top and clears isFirtDraw.
				if (listView != null && isFirtDraw == false) {
					// 定位到第一条comment
					listView.setSelection(2);
					listView.smoothScrollToPosition(2);
				} else {
					// 定位到第一条comment
					listView.setSelection(0);
					listView.smoothScrollToPosition(0);
					isFirtDraw = false;
				}

			} else if (pullListView != null && emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
			}

			if (tv_comment != null && mCommentList != null) {
				// Counter text comes from the list's reported total, not from the rows currently
				// shown.
				tv_comment.setText(mCommentList.getListCount() + "评论");
			}

			if (InitNotices.mainInterface != null) {
				InitNotices.mainInterface.hiddenRotatingLoadingLayout();
			}

		}
	};

	// Rebuilds the like list from the message's list, an empty one when none is given, then
	// redraws the like area.
	private Handler updatePraiseHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mlistData_feedback != null && mlistData_feedback.size() > 0) {
				mlistData_feedback.clear();
			} else if (mlistData_feedback == null) {
				mlistData_feedback = new ArrayList<FeedBack>();
			}
			if (msg != null && msg.obj != null) {
				@SuppressWarnings("unchecked")
				ArrayList<FeedBack> list = (ArrayList<FeedBack>) msg.obj;
				if (list != null && list.size() > 0) {
					mlistData_feedback.addAll(list);
				}
			}
			setPraiseData();
		}
	};

	private Handler createPraiseHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only a what 0 result reloads the likes; other results leave the like button hidden.
			if (msg != null && msg.what == 0) {
				getPraiseData();
			}
		}
	};
	/** 启动一个定时器，根据条件刷新评论列表 */
	private Timer refreshMessageDetailListTimer = null;
	/** 是否有上传中的评论 */
	public boolean isRefreshMessageDetailList = false;

	// Created once per page; after one second it ticks every second on a Timer thread and, only
	// while a comment is uploading, posts an adapter refresh to the main looper.
	private void refreshMessageDetailList() {
		if (this.refreshMessageDetailListTimer == null) {
			this.refreshMessageDetailListTimer = new Timer();
			this.refreshMessageDetailListTimer.schedule(new TimerTask() {

				@Override
				public void run() {

					if (isRefreshMessageDetailList) {
						Handler mHandler = new Handler(Looper.getMainLooper());
						mHandler.post(new Runnable() {
							public void run() {
								if (commentAdapter != null) {
									commentAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			}, 1000, 1000);
		}
	}

	// Rebuilds the rows from the list's local contents without a network update, skipping null
	// entries, so a comment just queued for upload shows at once.
	public void getUploadingCommentsData() {
		// The page may have been left (destroyPage nulls the list) during the voice upload's delay.
		if (mCommentList == null) {
			return;
		}
		if (mlistData != null && mlistData.size() > 0) {
			mlistData.clear();
		}

		// taken once: while a worker refills the list each getList() returns another list
		ArrayList<aquaObject> list = mCommentList.getList();
		for (int i = 0; i < list.size(); i++) {
			Comment comment = (Comment) list.get(i);
			if (comment != null) {
				mlistData.add(comment);
			}
		}

		// Same upload scan as in updateCommentHandler, keeping the redraw timer's flag current.
		isRefreshMessageDetailList = false;
		for (int i = 0; i < mlistData.size(); i++) {
			if (mlistData.get(i) != null
					&& mlistData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
				isRefreshMessageDetailList = true;
				break;
			}
		}
		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		}
		if (pullListView != null) {
			pullListView.onRefreshComplete();
		}

		if (mlistData != null && mlistData.size() > 0 && pullListView != null
				&& emptyView != null) {
			emptyView.setVisibility(View.GONE);
			// Same scroll rule as after a network load: position 2 after the first draw, otherwise
			// the top.
			if (listView != null && isFirtDraw == false) {
				// 定位到第一条comment
				listView.setSelection(2);
				listView.smoothScrollToPosition(2);
			} else {
				// 定位到第一条comment
				listView.setSelection(0);
				listView.smoothScrollToPosition(0);
				isFirtDraw = false;
			}

		} else if (pullListView != null && emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/** 评论上传成功 的handler */
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		// Only a what 0 result reloads the list, but any result deletes local files still held in
		// the pending fields and clears all four.
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				// 更新列表显示
				updateCommentList();
			}
			if (mCommentVoiceFile != null && mCommentVoiceFile.mFile != null) {
				MyAudioRecord.deleteFile(mCommentVoiceFile.mFile);
			}
			if (mCommentVideoFile != null) {
				MyUseCamera.deleteFile(mCommentVideoFile);
			}
			if (mCommentPhotoFile != null) {
				MyUseCamera.deleteFile(mCommentPhotoFile);
			}
			mCommentContent = null;
			mCommentVoiceFile = null;
			mCommentPhotoFile = null;
			mCommentVideoFile = null;
			return false;
		}
	});

	// Network reload of the comment list; the result goes to updateCommentHandler, and nothing
	// happens once destroyPage has dropped the list.
	public void updateCommentList() {
		if (mCommentList != null) {
			mCommentList.update(updateCommentHandler);
		}
	}

	// The WebView is cleared and destroyed, notice and list references are dropped, isFirtDraw is
	// reset and the redraw timer is cancelled so it stops posting refreshes.
	public void destroyPage() {
		if (detailWebView != null) {
			detailWebView.clearView();
			detailWebView.destroy();
		}
		detailWebView = null;

		if (mNotice != null) {
			mNotice = null;
		}
		if (mCommentList != null) {
			mCommentList = null;
		}
		if (commentAdapter != null) {
			commentAdapter = null;
		}
		if (mlistData != null) {
			mlistData.clear();
			mlistData = null;
		}
		isFirtDraw = true;
		if (refreshMessageDetailListTimer != null) {
			refreshMessageDetailListTimer.cancel();
			refreshMessageDetailListTimer = null;
		}
	}

	// Voice playback in the comment rows is stopped before navigating away; without a page manager
	// only playback stops.
	public void back() {
		if (commentAdapter != null) {
			commentAdapter.stopVoice();
		}
		SingleActivityPageManager manager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitNotices.activityName);
		if (manager != null) {
			manager.back();
		}
	}

	@Override
	public void onDestroy() {
		// The page is torn down before the superclass's onDestroy runs.
		destroyPage();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The soft keyboard is hidden when the page pauses, e.g. when the user leaves while
		// typing.
		if (InitNotices.mainInterface != null) {
			InitNotices.mainInterface.hideSoftKeyboard();
		}
		super.onPause();
	}
}
