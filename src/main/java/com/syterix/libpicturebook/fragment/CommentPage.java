/*
 * Shows the comments on one homework in a pull-to-refresh list and posts new ones, as a page
 * fragment that gets the homework and login data through its page parameter. Text, voice, photo,
 * video, a score image or a copied attachment are staged in draft fields, and uploadComment sends
 * whatever is staged as one new Comment, then clears the drafts. Each reload goes through
 * teacherComments.update or more with a handler that refills listData, which the adapter renders.
 * Upload replies, revoke replies and a 15 s poll all lead to such a reload. A one-second timer
 * redraws rows while a comment is uploading, and destroyPage stops both timers.
 */
package com.syterix.libpicturebook.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.camera.greenskin.ConfirmPhotoView;
import com.syterix.commentmoreoptionview.CommentMoreOptionView;
import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.adapter.CommentAdapter;
import com.syterix.libpicturebook.view.CorrectAnswerView;
import com.syterix.libpicturebook.view.SubmitScoreView;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.Comment;
import com.syterix.mydatatopicwork.TopicworkDefaultValue;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibbase.camera.MyUseCamera;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.UnionLogin;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in fields shared by the listeners, handlers and timers below. The handlers are
 * fields, so the same instance is passed to every update call and reused across reloads.
 */
public class CommentPage extends MyFragment {
	private static final String TAG = "CommentPage    ";
	private static final Logger Log = Logger.getLogger(CommentPage.class);
	/** 老师讨论更新回复 */
	public static String UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID = "update_comment_list_by_comment_object_id";
	/**
	 * Key in the page parameter JSON that carries the Homework object. onCreateView casts the
	 * stored value straight to Homework, so the opener must put the object itself there, not a
	 * serialized form.
	 */
	public static String PARAM_HOMEWORK = "param_homework";
	/** 老师讨论更新 */
	// 刷新老师评论
	private Timer timer = null;
	/**
	 * Delay in milliseconds before runTime's timer asks for a fresh comment list: 15000 is 15 s.
	 */
	private final long discussionRefreshCommentInterval = 15000;
	private Context mContext = null;
	private PullToRefreshListView commentList_prlv = null;
	private CommentAdapter mCommentAdapter = null;
	private TextView emptyView = null;
	private ListView mListView = null;
	/** 发布留言 */
	public InteractivInputControlsView sendMessage_iicv = null;
	/**
	 * Draft parts of the next comment, filled by the input callbacks and read and cleared together
	 * by uploadComment. Several may be set at once, and they then go out in the same comment.
	 */
	private MyAudioRecord.VoiceFile mCommentVoiceFile = null;
	private String mCommentContent = null; // 文字留言内容
	private File mCommentPhotoFile = null;
	private File mCommentVideoFile = null;
	private aquaAttachmentObject mAquaAttachmentObject = null;
	// The upload holds its reply handler only weakly, so each one is kept here until its reply.
	private ArrayList<Handler> replyHandlers = new ArrayList<Handler>();
	/**
	 * Backing list handed to CommentAdapter. It is only cleared and refilled, never reassigned, so
	 * notifyDataSetChanged picks up the new rows.
	 */
	private ArrayList<Comment> listData = new ArrayList<Comment>();
	private AlertDialog mPromptDialog = null;
	/**
	 * Homework whose teacherComments collection supplies the list and receives each new or revoked
	 * comment.
	 */
	private Homework param_homework = null;
	private ConfirmPhotoView confirmPhotoView_cpv = null;
	private RelativeLayout comment_page_root_rl = null;
	/** 登录信息 */
	UnionGlobalData unionGlobalData = null;
	/**
	 * Taken from unionGlobalData. onCreateView leaves the page when any of these three is null, so
	 * the code after setup treats them as present.
	 */
	AppUser iecsAppUser = null;
	UnionLogin unionLogin = null;
	aqua iecsAqua = null;
	private SubmitScoreView submitScoreView = null;
	private CorrectAnswerView correctAnswerView = null;
	private ImageView jumpFirstCommentBtn_iv = null;
	/**
	 * Option dialog for the comment being revoked. Each path that ends a revoke dismisses it and
	 * sets the field to null.
	 */
	private CommentMoreOptionView commentMoreOptionDialog = null;

	/**
	 * Builds the page only when both homework and login data arrive in the current page's
	 * parameter; otherwise it calls back on the page manager and returns the unbound view. The
	 * init calls run in this order because initListView builds the adapter from iecsAppUser and
	 * getData's reply fills that adapter's list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info(TAG + "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = container.getContext();
		// Sets up DisplayUtil with 640 and 1098 before initListView converts the button size
		// through widthpx2px and heightpx2px.
		new DisplayUtil(mContext, 640, 1098);
		Activity activity = this.getActivity();
		if (null != activity) {
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// 键盘弹出时自动上推界面
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
		if (singleActivityPageManager != null) {
			SingleActivityPage singleActivityPage = singleActivityPageManager.getCurrentPageLink();
			if (singleActivityPage != null) {
				JSONObject jsonObject = singleActivityPage.getPageParameter();
				if (jsonObject != null) {
					try {
						if (jsonObject.has(PARAM_HOMEWORK) && !jsonObject.isNull(PARAM_HOMEWORK)) {
							// The parameter JSON holds live objects, so get returns them for a
							// direct cast instead of parsed JSON.
							param_homework = (Homework) jsonObject.get(PARAM_HOMEWORK);
						}
						if (jsonObject.has("unionGlobalData") && !jsonObject.isNull("unionGlobalData")) {
							unionGlobalData = (UnionGlobalData) jsonObject.get("unionGlobalData");
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		View view = inflater.inflate(R.layout.comment_page, container, false);
		if (unionGlobalData != null) {
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			unionLogin = unionGlobalData.getUnionLogin();
			iecsAqua = unionGlobalData.getIecsAqua();
			// All three are needed: uploadComment builds each Comment from unionLogin and iecsAqua
			// and fills the commenter fields from iecsAppUser, so the page leaves at once without
			// them.
			if (iecsAppUser == null || iecsAqua == null || unionLogin == null) {
				singleActivityPageManager.back();
			} else {
				initTitleView(view);
				initListView(view);
				initInputControls(view);
				getData();
				refreshMessageDetailList();
			}
		} else {
			singleActivityPageManager.back();
		}
		return view;
	}

	private void initTitleView(View _view) {
		comment_page_root_rl = (RelativeLayout) _view.findViewById(R.id.comment_page_root_rl);
		// Even an empty listener makes the root clickable, so taps on empty areas stop at the root
		// instead of reaching views beneath it.
		comment_page_root_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		ImageButton back_ib = (ImageButton) _view.findViewById(R.id.comment_page_back_ib);
		back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		ImageButton action_ib = (ImageButton) _view.findViewById(R.id.comment_page_action_ib);
		TextView title_tv = (TextView) _view.findViewById(R.id.comment_page_title_tv);
		action_ib.setVisibility(View.INVISIBLE);
		title_tv.setText("老师评语");
	}

	/**
	 * 评论列表
	 */
	private void initListView(View _view) {
		jumpFirstCommentBtn_iv = (ImageView) _view.findViewById(R.id.lpicb_dp_jumpFirstCommentBtn_iv);
		ViewGroup.LayoutParams layoutParams = jumpFirstCommentBtn_iv.getLayoutParams();
		// The button is 75 by 104 in the 640 x 1098 design space, converted to real pixels by
		// DisplayUtil.
		layoutParams.width = (int) DisplayUtil.widthpx2px(75.0f);
		layoutParams.height = (int) DisplayUtil.heightpx2px(104.0f);
		jumpFirstCommentBtn_iv.setLayoutParams(layoutParams);
		jumpFirstCommentBtn_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		jumpFirstCommentBtn_iv.setVisibility(View.GONE);
		// 无数据时显示的文字布局
		if (mContext != null) {
			emptyView = new TextView(mContext);
			emptyView.setTextColor(getResources().getColor(R.color.topic_lib_black));
			emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			emptyView.setText(R.string.no_content_update);
		}
		commentList_prlv = (PullToRefreshListView) _view.findViewById(R.id.comment_page_dap_commentList_prlv);
		// BOTH lets the list be pulled from either end. The Refresh labels take the getmore
		// strings and the GetMore labels take the refresh strings, matching the listener below,
		// where onPullDownToRefresh calls more and onPullUpToRefresh calls update.
		commentList_prlv.setMode(PullToRefreshBase.Mode.BOTH);
		commentList_prlv.setScrollingWhileRefreshingEnabled(true);
		commentList_prlv.getLoadingLayoutProxy().setRefreshPullLabel(getResources().getString(R.string.pull_getmore_pull_label));
		commentList_prlv.getLoadingLayoutProxy().setRefreshRefreshingLabel(getResources().getString(R.string.pull_getmore_refreshing_label));
		commentList_prlv.getLoadingLayoutProxy().setRefreshReleaseLabel(getResources().getString(R.string.pull_getmore_release_label));
		commentList_prlv.getLoadingLayoutProxy().setGetMorePullLabel(getResources().getString(R.string.pull_refresh_pull_label));
		commentList_prlv.getLoadingLayoutProxy().setGetMoreRefreshingLabel(getResources().getString(R.string.pull_refresh_refreshing_label));
		commentList_prlv.getLoadingLayoutProxy().setGetMoreReleaseLabel(getResources().getString(R.string.pull_refresh_release_label));
		mListView = commentList_prlv.getRefreshableView();
		// The adapter shares listData by reference; each handler refills that same list and then
		// calls notifyDataSetChanged.
		mCommentAdapter = new CommentAdapter(mContext, iecsAppUser, listData);
		commentList_prlv.setAdapter(mCommentAdapter);
		commentList_prlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 加载更多
				if (param_homework != null && param_homework.teacherComments != null) {
					// Both directions reply to updateCommentHandler, which replaces listData only
					// when the reply list is non-empty.
					param_homework.teacherComments.more(updateCommentHandler);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 刷新
				if (param_homework != null && param_homework.teacherComments != null) {
					param_homework.teacherComments.update(updateCommentHandler);
				}
			}
		});
	}

	/**
	 * 撤销自己发布的评论
	 */
	public void revokeComment(final Comment _comment) {
		Log.info(TAG + "revokeComment _comment" + _comment);
		// Only the author can revoke: the comment's commenter must equal the logged-in user's Id.
		// A null comment, an empty commenter or someone else's comment does nothing.
		if (_comment != null && !TextUtils.isEmpty(_comment.commenter) && _comment.commenter.compareTo(iecsAppUser.Id) == 0) {
			// 老师的评论传 -1，否则传评论的修改时间
			long _time = _comment.mtime;
			if (_comment.isTeacher == 1) {
				_time = -1;
			}
			// The dialog stays open until revokeRearUpdateCommentHandler closes it, or until the
			// else branches close it when there is no homework list.
			commentMoreOptionDialog = new CommentMoreOptionView(mContext, _time, new CommentMoreOptionView.OnClickListener() {
				@Override
				public void revokeBtnClick() {
					// 撤销回复
					if (param_homework != null && param_homework.teacherComments != null) {
						// The comment leaves the local collection first. deleteCDMIObject then
						// removes it remotely and replies to revokeCommentHandler, which reloads
						// the list.
						param_homework.teacherComments.deleteComment(_comment);
						_comment.deleteCDMIObject(null, revokeCommentHandler);
					} else {
						if (commentMoreOptionDialog != null) {
							commentMoreOptionDialog.dismiss();
						}
						commentMoreOptionDialog = null;
					}
				}
			});
			commentMoreOptionDialog.show();
		}
	}

	/**
	 * Wires each input source to the draft fields. Most callbacks set one draft and call
	 * uploadComment. Camera and album results instead wait for ConfirmPhotoView or the prompt
	 * dialog. The score and correct-answer buttons are shown only to teachers.
	 */
	private void initInputControls(View _view) {
		submitScoreView = (SubmitScoreView) _view.findViewById(R.id.lpb_cp_submitScoreView_ssv);
		submitScoreView.setCallBackListener(new SubmitScoreView.CallBackListener() {
			@Override
			public void submitScore(File _file) {
				Log.info("submitScore _file=" + _file);
				// A score arrives as an image file and is sent as the comment's photo; a null or
				// missing file is ignored.
				if (_file != null && _file.exists()) {
					mCommentPhotoFile = _file;
					uploadComment();
				}
			}
		});
		correctAnswerView = (CorrectAnswerView) _view.findViewById(R.id.lpb_cp_correctAnswerView_cav);
		correctAnswerView.setCallBackListener(new CorrectAnswerView.CallBackListener() {
			@Override
			public void listItemClick(String commentContent, aquaAttachmentObject attach) {
				Log.info("listItemClick commentContent=" + commentContent + "; attach=" + attach);
				// Text wins over the attachment: when both are given, only commentContent is
				// staged.
				if (!TextUtils.isEmpty(commentContent)) {
					mCommentContent = commentContent;
					uploadComment();
				} else if (attach != null) {
					mAquaAttachmentObject = attach;
					uploadComment();
				}
			}
		});
		confirmPhotoView_cpv = (ConfirmPhotoView) _view.findViewById(R.id.comment_page_libtopic_dp_confirmPhotoView_cpv);
		confirmPhotoView_cpv.setSkin("gray_skin");
		confirmPhotoView_cpv.setCallBackListener(new ConfirmPhotoView.CallBackListener() {
			@Override
			public void confirmClick(File _file) {
				// The callback's _file is not used. uploadComment sends mCommentPhotoFile, which
				// the camera result set before show.
				uploadComment();
			}
		});
		sendMessage_iicv = (InteractivInputControlsView) _view.findViewById(R.id.comment_page_sendMessage_iicv);
		/* 整体设置 */
		sendMessage_iicv.setInteractiveInputUpRootLinearLayoutBackground(R.drawable.comment_page_inputcontrolview_root_bg);
		/* 文字模式语音模式切换设置 */
		sendMessage_iicv.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
		sendMessage_iicv.setToggleStatusResId(R.drawable.comment_page_voice, R.drawable.comment_page_nb_input_controls_voice_status_button);
		/* 表情按钮设置 */
		sendMessage_iicv.setMoreImageButtonResId(R.drawable.comment_page_input_controls_more_button_normal);
		/* 输入框设置 */
		sendMessage_iicv.setTextInputEditTextResId(R.drawable.nb_input_controls_input_box_bg);
		sendMessage_iicv.setTextInputEditTextSize(22);
		/* 发送按钮设置 */
		sendMessage_iicv.setSendTextButtonResId(R.drawable.nl_send_bg_icon);
		sendMessage_iicv.setSendTextButtonTextColor(getResources().getColor(R.color.color_black_transparent));
		/* 说话按钮设置 */
		sendMessage_iicv.setSendVoiceButtonResId(R.drawable.nl_input_controls_input_box_bg);
		sendMessage_iicv.setSendVoiceButtonTextColor(getResources().getColor(R.color.comment_page_color_voicebuttontext));
		/* 显示更多按钮 */
		sendMessage_iicv.setInteractiveInputDownRootLinearLayoutResId(R.color.nl_interactive_input_down_root_linearlayout_bg_color);
		/* 摄像,拍照历史 */
		sendMessage_iicv.setVideoImageViewResId(R.drawable.nl_input_controls_video_button_bg_normal);
		sendMessage_iicv.setPhotoImageViewResId(R.drawable.nl_input_controls_photo_button_bg_normal);
		/* 评分，批阅 */
		sendMessage_iicv.setScoreBtImageResource(R.drawable.nl_input_controls_score_button_bg_normal);
		sendMessage_iicv.setCorrectAnswerBtImageResource(R.drawable.nl_input_controls_correct_answer_button_bg_normal);
		sendMessage_iicv.setPhotoTextViewTextColor(getResources().getColor(R.color.color_a0a0a0));
		sendMessage_iicv.setVideoTextViewTextColor(getResources().getColor(R.color.color_a0a0a0));
		sendMessage_iicv.setScoreBtTextColor(getResources().getColor(R.color.color_a0a0a0));
		sendMessage_iicv.setCorrectAnswerBtTextColor(getResources().getColor(R.color.color_a0a0a0));
		if (null != iecsAppUser && iecsAppUser.checkIsTeacher()) {
			// 只有老师才有评分和评语功能
			sendMessage_iicv.setScoreBtVisibility(View.VISIBLE);
			sendMessage_iicv.setCorrectAnswerBtVisibility(View.VISIBLE);
		}
		/* 设置选择框样式 */
		sendMessage_iicv.setOptionOkButton1ResId(R.drawable.comment_page_intearactive_input_option_ok_button_one_bg_self);
		sendMessage_iicv.setOptionOkButton2ResId(R.drawable.comment_page_intearactive_input_option_ok_button_two_bg_self);
		sendMessage_iicv.setOptionCancelButtonResId(R.drawable.c_p_i_input_option_cancel_btn_one_bg_self);
		/* 按住说话按钮点触功能 */
		sendMessage_iicv.setSendVoiceButtonEnabled(true);
		sendMessage_iicv.setOnSendVoiceTouchListener(new InteractivInputControlsView.OnSendVoiceTouchListener() {
			@Override
			public boolean onSendVoiceTouch(View _v, MotionEvent _event) {
				// Recording starts on press and stops on release; a cancelled gesture stops
				// recording and deletes the file instead.
				if (_event.getAction() == MotionEvent.ACTION_DOWN) {
					sendMessage_iicv.setSendVoiceButtonEnabled(true);
					// startRecording is given the user's name; with a null name or context the
					// press is ignored.
					if (mContext != null && iecsAppUser.name != null) {
						if (MyAudioRecord.startRecording(mContext, iecsAppUser.name)) {
							if (sendMessage_iicv != null) {
								sendMessage_iicv.showVoicePromptDialog(R.drawable.comment_page_intearactive_voice_prompt_bg_self);
							}
						} else {
							MyToast.show("音频设备被占用", Toast.LENGTH_LONG);
						}
					}
				} else if (_event.getAction() == MotionEvent.ACTION_UP) {
					// The button stays disabled from release until the handler below re-enables
					// it, after the one-second delayed stop.
					sendMessage_iicv.setSendVoiceButtonEnabled(false);
					if (sendMessage_iicv != null) {
						sendMessage_iicv.hideVoicePromptDialog();
					}
					// A null startTime means no recording is running, so the button is just
					// re-enabled.
					if (null != MyAudioRecord.startTime) {
						// Created here on the touch thread, so the stop result sent from the Timer
						// thread is handled back on it, where views and uploadComment are touched.
						final Handler handler = new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								// The page may have been left (input view nulled, fragment detached) during the delay.
								if (sendMessage_iicv != null) {
									sendMessage_iicv.setSendVoiceButtonEnabled(true);
								}
								switch (msg.what) {
									case 0:
										MyToast.show(mContext.getResources().getText(R.string.talk_time_is_too_short), Toast.LENGTH_SHORT);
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

						final TimerTask task = new TimerTask() {
							@Override
							public void run() {
								// Runs on the Timer thread one second after release. A fileLength
								// of 0 sends what 0, which shows the too-short toast; 1 or more
								// stages the file and sends what 1, which uploads it.
								MyAudioRecord.VoiceFile voiceFile = MyAudioRecord.stopRecording();
								if (voiceFile != null && voiceFile.fileLength >= 1) {
									mCommentVoiceFile = voiceFile;
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(0);
								}
							}
						};
						Timer timer = new Timer();
						timer.schedule(task, 1 * 1000);
					} else {
						sendMessage_iicv.setSendVoiceButtonEnabled(true);
					}
				} else if (_event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (sendMessage_iicv != null) {
						sendMessage_iicv.hideVoicePromptDialog();
					}
					// On cancel nothing is uploaded: the partial recording is stopped and its file
					// deleted.
					MyAudioRecord.VoiceFile voiceFile = MyAudioRecord.stopRecording();
					if (voiceFile != null) {
						MyAudioRecord.deleteFile(voiceFile.mFile);
					}
				}
				return false;
			}
		});
		/* 发送文本按钮点击功能 */
		sendMessage_iicv.setOnSendTextClickListener(new InteractivInputControlsView.OnSendTextClickListener() {
			@Override
			public void onSendTextClick(View _v) {
				// The value may be empty text. The field is still cleared, and uploadComment then
				// finds no content and returns without sending.
				if (sendMessage_iicv != null && sendMessage_iicv.getTextInputEditTextValue() != null) {
					mCommentContent = sendMessage_iicv.getTextInputEditTextValue();
					sendMessage_iicv.setTextInputEditTextValue(null);
					uploadComment();
				}
			}
		});
		/* 选项框设置 */
		sendMessage_iicv.setOnOptionDlgButtonClickListener(new InteractivInputControlsView.OnOptionDlgButtonClickListener() {
			@Override
			public void onOptionDlgButtonClick(View _v, String _option) {
				Log.info(TAG + "onOptionDlgButtonClick option=" + _option);
				if (_option != null) {
					if (_option.equals(sendMessage_iicv.option_paiZhaoPian)) {
						// 拍照
						MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_CAMERA, getActivity());
					} else if (_option.equals(sendMessage_iicv.option_xuanZheZhaoPian)) {
						// 相册照片
						MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_ALBUM, getActivity());
					} else if (_option.equals(sendMessage_iicv.option_paiShiPin)) {
						// 视频
						MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_CAMERA, getActivity());
					} else if (_option.equals(sendMessage_iicv.option_xuanZheShiPin)) {
						// 相册视频
						MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_ALBUM, getActivity());
					} else if (_option.equals(sendMessage_iicv.option_score)) {
						// 评分
						submitScoreView.show();
					} else if (_option.equals(sendMessage_iicv.option_correct_answer)) {
						// 批阅
						correctAnswerView.show(param_homework);
					}
				}
			}
		});
		// Camera or album results come back here. A photo is shown in ConfirmPhotoView for
		// confirmation and a video goes to the yes/no prompt; a null or empty path is ignored.
		MyUseCamera.setMyUseCameraResultInterfaceListener(new MyUseCamera.MyUseCameraResultInterface() {
			@Override
			public void myUseCameraResultPath(String _resultPath, int _intent_For) {
				if (_resultPath != null && _resultPath.length() > 0) {
					File file = new File(_resultPath);
					if (_intent_For == MyUseCamera.TYPE_PHOTO) {
						mCommentPhotoFile = file;
						confirmPhotoView_cpv.show(mCommentPhotoFile);
					} else if (_intent_For == MyUseCamera.TYPE_VIDEO) {
						mCommentVideoFile = file;
						showPromptDialog(mContext);
					}
				}
			}
		});
	}

	/**
	 * 上传留言
	 */
	private void uploadComment() {
		// Returns without sending when no draft has content. A draft counts as empty when it is a
		// voice file shorter than 1 or without a file, text of length 0, or a photo or video of
		// length 0 (File.length() is also 0 for a missing file), and when there is no attachment
		// object. Text "ok" alone is enough to send.
		if ((mCommentVoiceFile == null || mCommentVoiceFile.fileLength < 1 || mCommentVoiceFile.mFile == null)
				&& (mCommentContent == null || mCommentContent.length() <= 0)
				&& (mCommentPhotoFile == null || mCommentPhotoFile.length() <= 0)
				&& (mCommentVideoFile == null || mCommentVideoFile.length() <= 0)
				&& (mAquaAttachmentObject == null)
				) {
			return;
		}
		if (this.sendMessage_iicv != null) {
			// Closes the more-actions panel before sending.
			this.sendMessage_iicv.showOrHideMoreActionLayout(View.GONE);
		}
		// user_work_OID,homework_OID评论被评论对象用于保存在作业包comments
		String homework_OID = null;
		if (param_homework != null && !TextUtils.isEmpty(param_homework.homework_OID)) {
			homework_OID = param_homework.homework_OID;
		}
		String user_work_OID = null;
		if (param_homework != null && !TextUtils.isEmpty(param_homework.user_work_OID)) {
			user_work_OID = param_homework.user_work_OID;
		}
		// homework_OID and user_work_OID stay null when the homework lacks them; the Comment is
		// still built.
		Comment comment = new Comment(unionLogin, iecsAqua, homework_OID, user_work_OID);
		JSONObject commentProperties = new JSONObject();
		try {
			if (mCommentContent != null && mCommentContent.length() > 0) {
				commentProperties.put(Comment.META_COMMENT_CONTENT, mCommentContent);
			}
			if (iecsAppUser != null && iecsAppUser.Id != null) {
				commentProperties.put(Comment.META_COMMENT_COMMENTER, iecsAppUser.Id);
			}
			if (iecsAppUser != null && iecsAppUser.name != null) {
				commentProperties.put(Comment.META_COMMENT_COMMENTER_NAME, iecsAppUser.name);
			}
			// The teacher flag is stored as the string "1" or "0".
			if (iecsAppUser != null && iecsAppUser.checkIsTeacher()) {
				commentProperties.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "1");
			} else {
				commentProperties.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "0");
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		ArrayList<attachmentFile> attachmentFiles = new ArrayList<attachmentFile>();
		// Voice, photo and video each add one attachment, typed "voice", "image" and "vedio". They
		// are sent only on the create path below.
		if (mCommentVoiceFile != null && mCommentVoiceFile.mFile != null && mCommentVoiceFile.fileLength >= 1) {
			attachmentFiles.add(new attachmentFile(mCommentVoiceFile.mFile, "voice", mCommentVoiceFile.fileLength));
		}
		if (mCommentPhotoFile != null) {
			attachmentFiles.add(new attachmentFile(mCommentPhotoFile, "image"));
		}
		if (mCommentVideoFile != null) {
			attachmentFiles.add(new attachmentFile(mCommentVideoFile, "vedio"));
		}
		// Each comment gets its own folder, named from the user's Id and the current aqua time.
		// For example, Id u1 at millis 1000 gives u1_1000/ under HomeWorksRootFolder +
		// workID/userObjectID/comments/.
		String folder = iecsAppUser.Id + "_" + TimeUtil.aquaCurrentTimeMillis() + "/";
		String commentFolder = TopicworkDefaultValue.HomeWorksRootFolder + param_homework.workID + "/" + param_homework.userObjectID + "/comments/" + folder;
		// The local media sent with this comment are deleted when its reply arrives.
		final File sentVoiceFile = (mCommentVoiceFile != null) ? mCommentVoiceFile.mFile : null;
		final File sentPhotoFile = mCommentPhotoFile;
		final File sentVideoFile = mCommentVideoFile;
		// The finals above keep this comment's files after the draft fields are cleared below, so
		// a later draft cannot change what this reply deletes.
		Handler replyHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Removes this handler from replyHandlers once its reply arrives, dropping the
				// list's reference to it.
				replyHandlers.remove(msg.getTarget());
				// A failed upload keeps its files: its resend uploads them again.
				if (msg.what == 0 && sentVoiceFile != null) {
					MyAudioRecord.deleteFile(sentVoiceFile);
				}
				if (msg.what == 0 && sentVideoFile != null) { // 删除视频
					MyUseCamera.deleteFile(sentVideoFile);
				}
				if (msg.what == 0 && sentPhotoFile != null) { // 删除照片
					MyUseCamera.deleteFile(sentPhotoFile);
				}
				// After the files are handled, the reply goes on to uploadHandler, which reloads
				// the list. After destroyPage that handler is null, and only the files are
				// handled.
				if (uploadHandler != null) {
					uploadHandler.dispatchMessage(msg);
				}
				return false;
			}
		});
		replyHandlers.add(replyHandler);
		// An attachment object takes precedence: it is copied into the new comment, and any staged
		// voice, photo or video is not part of that comment.
		if (mAquaAttachmentObject != null) {
			ArrayList<aquaAttachmentObject> aquaAttachmentObjectList = new ArrayList<aquaAttachmentObject>();
			aquaAttachmentObjectList.add(mAquaAttachmentObject);
			comment.createAndCopyAquaAttachmentObject(commentFolder, commentProperties, aquaAttachmentObjectList, new ProgressCallBack<aquaObject>() {

				@Override
				public void progress(int _progress, aquaObject data) {
					Log.info(TAG + "ProgressCallBack _progress = " + _progress);
				}
			}, replyHandler);
		} else {
			comment.create(commentFolder, commentProperties, attachmentFiles, new ProgressCallBack<aquaObject>() {
				@Override
				public void progress(int _progress, aquaObject data) {
					Log.info(TAG + "ProgressCallBack _progress = " + _progress);
				}
			}, replyHandler);
		}
		// The drafts are cleared right after the call starts, so the next input begins a new
		// comment while this upload runs.
		InitLibPictureBook.mainInterface.hideSoftKeyboard();
		mCommentContent = null;
		mCommentVoiceFile = null;
		mCommentPhotoFile = null;
		mCommentVideoFile = null;
		mAquaAttachmentObject = null;
		// 刷新当前的回复
		getUploadingCommentsData();
	}

	/**
	 * Rebuilds listData from teacherComments' current list without waiting for a server reply. A
	 * row still uploading turns on the one-second redraw. Unlike the update handlers, it clears
	 * listData even when the source list is empty, and it always selects the last row.
	 */
	@SuppressWarnings("unchecked")
	public void getUploadingCommentsData() {
		listData.clear();
		ArrayList<aquaObject> commentsList = null;
		if (param_homework != null && param_homework.teacherComments != null) {
			commentsList = param_homework.teacherComments.getList();
		}
		if (null != commentsList && commentsList.size() > 0) {
			for (int i = 0; i < commentsList.size(); i++) {
				Comment _comment = (Comment) commentsList.get(i);
				if (null != _comment) {
					listData.add(_comment);
				}
			}
		}
		Log.info(TAG + "listData=" + listData);
		isRefreshListView = false;
		for (int i = 0; i < listData.size(); i++) {
			if (listData.get(i) != null) {
				if (listData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
					// 存在上传中的评论时需定时刷新显示。
					isRefreshListView = true;
					break;
				}
			}
		}
		if (listData.size() > 0) {
			if (commentList_prlv != null) {
				commentList_prlv.removeEmptyView();
			}
		} else {
			if (commentList_prlv != null) {
				commentList_prlv.setEmptyView(emptyView);
			}
		}
		if (null != mCommentAdapter) {
			mCommentAdapter.notifyDataSetChanged();
		}
		if (commentList_prlv != null) {
			commentList_prlv.onRefreshComplete();
		}
		if (null != mListView && null != mCommentAdapter) {
			mListView.setSelection(listData.size() - 1);
		}
	}
	/**
	 * Runs after the remote delete replies, whatever msg holds. A teacher's revoke calls
	 * teacherFinishComment, and then the list reloads through revokeRearUpdateCommentHandler.
	 */
	private Handler revokeCommentHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info(TAG + "revokeCommentHandler");
			if (null != param_homework) {
				if (iecsAppUser.checkIsTeacher()) {
					param_homework.teacherFinishComment();
				}
			}
			if (null != param_homework && null != param_homework.teacherComments) {
				//更新 revokeRearUpdateCommentHandler
				param_homework.teacherComments.update(revokeRearUpdateCommentHandler);
			} else {
				if (commentMoreOptionDialog != null) {
					commentMoreOptionDialog.dismiss();
				}
				commentMoreOptionDialog = null;
			}
			return false;
		}
	});
	/** 撤销后更新列表 */
	@SuppressWarnings("unchecked")
	private Handler revokeRearUpdateCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info(TAG + "revokeRearUpdateCommentHandler");
			// listData is cleared before the reply is read, so a null or empty reply leaves the
			// list empty and the revoked row does not stay on screen. updateCommentHandler instead
			// keeps the old rows in that case.
			listData.clear();
			if (null != msg) {
				if (null != msg.obj) {
					ArrayList<Comment> _list = (ArrayList<Comment>) msg.obj;
					if (_list.size() > 0) {
						listData.addAll(_list);
					}
				}
			}
			isRefreshListView = false;
			if (listData.size() > 0) {
				for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i) != null) {
						if (listData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
							// 存在上传中的评论时需定时刷新显示。
							isRefreshListView = true;
							break;
						}
					}
				}
			}
			if (null != mCommentAdapter) {
				mCommentAdapter.notifyDataSetChanged();
			}
			if (commentList_prlv != null) {
				commentList_prlv.onRefreshComplete();
			}
			if (listData.size() > 0) {
				if (commentList_prlv != null)
					commentList_prlv.removeEmptyView();
			} else {
				if (emptyView != null) {
					// A what of 1, or a null msg, chooses the load_data_shi_bai text; any other
					// what chooses no_content_update.
					if (msg != null && msg.what != 1) {
						emptyView.setText(R.string.no_content_update);
					} else {
						emptyView.setText(R.string.load_data_shi_bai);
					}
					if (commentList_prlv != null) {
						commentList_prlv.setEmptyView(emptyView);
					}
				}
			}
			// The revoke ends here, closing the option dialog opened in revokeComment.
			if (commentMoreOptionDialog != null) {
				commentMoreOptionDialog.dismiss();
			}
			commentMoreOptionDialog = null;
		}
	};
	/**
	 * Receives each upload reply forwarded by the per-comment handler in uploadComment. The
	 * reply's content is not read; it only triggers a reload through updateCommentHandler.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 只有老师时，更新状态
			if (null != param_homework && null != iecsAppUser) {
				if (iecsAppUser.checkIsTeacher()) {
					param_homework.teacherFinishComment();
				}
			}
			if (null != param_homework && null != param_homework.teacherComments) {
				param_homework.teacherComments.update(updateCommentHandler);
			}
			return false;
		}
	});
	/**
	 * Set by each list rebuild when any row is still uploading. The Timer thread of
	 * refreshMessageDetailList reads it to decide whether to redraw.
	 */
	public boolean isRefreshListView = false;

	@SuppressWarnings("unchecked")
	private Handler updateCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info(TAG + "updateCommentHandler");
			boolean isSelectLastItem = false;
			// Measured before listData changes. The view counts as at the bottom when its last
			// visible position reaches the adapter's count: with count 10, a last visible position
			// of 10 or more qualifies.
			if (mListView != null && mCommentAdapter != null && (mListView.getLastVisiblePosition() >= mCommentAdapter.getCount())) {
				isSelectLastItem = true;
			}
			if (null != msg) {
				if (null != msg.obj) {
					ArrayList<Comment> _list = (ArrayList<Comment>) msg.obj;
					if (_list.size() > 0) {
						// A null or empty reply leaves the current rows in place; only a non-empty
						// list replaces them.
						listData.clear();
						listData.addAll(_list);
					}
				}
			}
			isRefreshListView = false;
			if (listData.size() > 0) {
				for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i) != null) {
						if (listData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
							// 存在上传中的评论时需定时刷新显示。
							isRefreshListView = true;
							break;
						}
					}
				}
			}
			if (mCommentAdapter != null) {
				mCommentAdapter.notifyDataSetChanged();
			}
			if (commentList_prlv != null) {
				commentList_prlv.onRefreshComplete();
			}
			if (listData.size() > 0) {
				if (commentList_prlv != null) {
					commentList_prlv.removeEmptyView();
				}
				// 已在底部或首次加载时才移动到最底部
				if (mListView != null && (isSelectLastItem || InitLibPictureBook.mainInterface.isShowRotatingLoadingLayout())) {
					mListView.setSelection(listData.size() - 1);
				}
			} else {
				if (emptyView != null) {
					if (msg != null && msg.what != 1) {
						emptyView.setText(R.string.no_content_update);
					} else {
						emptyView.setText(R.string.load_data_shi_bai);
					}
					if (commentList_prlv != null) {
						commentList_prlv.setEmptyView(emptyView);
					}
				}
			}
			if (InitLibPictureBook.mainInterface != null) {
				InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
			}
			// Every reply re-arms a single 15 s poll while the page is alive. timerHandler then
			// calls update with this same handler.
			if (mCommentAdapter != null) {
				// After destroyPage has set the adapter to null, runTime is skipped, which ends
				// the polling loop.
				runTime();
			}
		}
	};
	/**
	 * First load: shows the loading layout and requests the current list. The reply starts the 15
	 * s poll.
	 */
	private void getData() {
		Log.info(TAG + "getData");
		if (param_homework != null && param_homework.teacherComments != null) {
			InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
			param_homework.teacherComments.update(updateCommentHandler);
		}
	}

	/**
	 * Created once by refreshMessageDetailList and cancelled in destroyPage.
	 */
	private Timer refreshMessageDetailListTimer = null;

	/**
	 * 有上传中的评论时每秒刷新列表显示
	 */
	private void refreshMessageDetailList() {
		// The null check keeps a second call from starting another timer.
		if (refreshMessageDetailListTimer == null) {
			refreshMessageDetailListTimer = new Timer();
			final TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// The check runs on the Timer thread; only the redraw is posted to the main
					// looper, because adapter notifications must happen on the UI thread.
					if (isRefreshListView) {
						Log.info(TAG + "isRefreshListView=" + isRefreshListView);
						final Handler mainHandler = new Handler(Looper.getMainLooper());
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mCommentAdapter != null) {
									mCommentAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			};
			// Starts after 1000 ms and repeats every 1000 ms, doing nothing while no row is
			// uploading.
			refreshMessageDetailListTimer.schedule(task, 1000, 1000);
		}
	}
	
	/**
	 * Asks the user to confirm a chosen video. The dialog is built once with the first context and
	 * then reused. OK uploads the staged drafts; Cancel or Back clears the photo and video drafts.
	 */
	private void showPromptDialog(final Context _context) {
		if (mPromptDialog == null) {
			mPromptDialog = new AlertDialog.Builder(_context).setTitle(_context.getResources().getString(R.string.que_ren_shi_yong_ma)).setPositiveButton(_context.getResources().getString(R.string.define), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					uploadComment();
					dialog.dismiss();
				}
			}).setNegativeButton(_context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCommentVideoFile = null;
					mCommentPhotoFile = null;
					dialog.dismiss();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Back drops them the same way.
					mCommentVideoFile = null;
					mCommentPhotoFile = null;
				}
			}).create();
		}
		if (mPromptDialog != null && !mPromptDialog.isShowing()) {
			// Outside taps do not dismiss it, so the video stays staged until a button or Back
			// decides.
			mPromptDialog.setCanceledOnTouchOutside(false);
			mPromptDialog.show();
		}
	}

	/**
	 * Brings the poll from runTime's Timer thread to this handler. Only what 100 triggers a reload
	 * into updateCommentHandler, which re-arms the poll.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info(TAG + "timerHandler  msg.what" + msg.what);
			if (msg.what == 100) {
				if (param_homework != null && param_homework.teacherComments != null) {
					param_homework.teacherComments.update(updateCommentHandler);
				}
			}
		}
	};

	/**
	 * Keeps one pending poll: cancels the previous timer, then schedules a single message after
	 * discussionRefreshCommentInterval on a daemon Timer (the true argument).
	 */
	private void runTime() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = timerHandler.obtainMessage(100);
				timerHandler.sendMessage(message);
			}
		};
		timer.schedule(task, discussionRefreshCommentInterval);
	}

	/**
	 * Closes the topmost overlay first: the score view, then the correct-answer view, then the
	 * photo confirmation, which also drops its photo draft. Only when none is shown does it leave
	 * the page.
	 */
	public void back() {
		if (submitScoreView.isShow()) {
			submitScoreView.hide();
		} else if (correctAnswerView.isShow()) {
			correctAnswerView.hide();
		} else if (confirmPhotoView_cpv.isShow()) {
			confirmPhotoView_cpv.hide();
			mCommentPhotoFile = null;
		} else {
			SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
			if (singleActivityPageManager != null) {
				InitLibPictureBook.mainInterface.hideSoftKeyboard();
				// When the homework has a work_from, it is written into the previous page's
				// parameter under UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID before going back. The
				// parameter object is created if it is null.
				if (param_homework != null && !TextUtils.isEmpty(param_homework.work_from)) {
					SingleActivityPage singleActivityPage = singleActivityPageManager.getPrevPageLink();
					if (singleActivityPage != null) {
						JSONObject pageParam = singleActivityPage.getPageParameter();
						if (pageParam == null) {
							pageParam = new JSONObject();
						}
						try {
							pageParam.put(UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID, param_homework.work_from);
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
						singleActivityPage.setPageParameter(pageParam);
					}
				}
				singleActivityPageManager.back();
			}
		}
	}

	/**
	 * On backOpen, the adapter's audio player is set up again and portrait is requested again if
	 * another orientation is set.
	 */
	@Override
	public void backOpen() {
		super.backOpen();
		Log.info(TAG + "backOpen");
		if (mCommentAdapter != null) {
			mCommentAdapter.initAudioPlayer(mContext);
		}
		Activity activity = this.getActivity();
		if (null != activity) {
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	@Override
	public void onResume() {
		Log.info(TAG + "onResume");
		super.onResume();
	}

	/**
	 * Hides the shared loading layout on pause, including when the first load has not replied yet.
	 */
	@Override
	public void onPause() {
		Log.info(TAG + "onPause");
		if (null != InitLibPictureBook.mainInterface) {
			InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info(TAG + "onDestroy");
		destroyPage();
		super.onDestroy();
	}

	/**
	 * Tears the page down in one pass. It closes the dialogs and cancels both timers, so no poll
	 * or redraw fires afterwards. It sets uploadHandler to null, so late upload replies only
	 * delete their files. It clears the drafts and the list and releases the adapter and views,
	 * which the handlers null-check.
	 */
	private void destroyPage() {
		// 关闭dialog
		if (commentMoreOptionDialog != null) {
			commentMoreOptionDialog.dismiss();
		}
		commentMoreOptionDialog = null;
		if (mCommentAdapter != null) {
			mCommentAdapter.destroy();
		}
		isRefreshListView = false;
		if (null != refreshMessageDetailListTimer) {
			refreshMessageDetailListTimer.cancel();
		}
		refreshMessageDetailListTimer = null;
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		if (mPromptDialog != null) {
			if (mPromptDialog.isShowing()) {
				mPromptDialog.dismiss();
			}
			mPromptDialog = null;
		}
		/** 更新讨论发送成功后状态handler */
		if (uploadHandler != null) {
			uploadHandler = null;
		}
		if (mCommentVoiceFile != null) {
			mCommentVoiceFile = null;
		}
		if (mCommentContent != null) {
			mCommentContent = null;
		}
		if (mCommentPhotoFile != null) {
			mCommentPhotoFile = null;
		}
		if (mCommentVideoFile != null) {
			mCommentVideoFile = null;
		}
		if (listData != null && listData.size() > 0) {
			listData.clear();
		}
		if (mCommentAdapter != null) {
			mCommentAdapter = null;
		}
		if (commentList_prlv != null) {
			commentList_prlv.removeAllViewsInLayout();
		}
		commentList_prlv = null;
		if (null != sendMessage_iicv) {
			sendMessage_iicv.hideSoftKeyboard();
			sendMessage_iicv = null;
		}
		if (submitScoreView != null) {
			submitScoreView.destroy();
		}
		if (correctAnswerView != null) {
			correctAnswerView.destroy();
		}
	}
}
