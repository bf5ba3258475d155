/*
 * Shows the teacher comments on one homework and lets the user post a new comment as text, voice,
 * photo, video, a score image or a correct-answer attachment. onCreateView reads the homework and
 * global data from the current page's parameter. When the user, login and aqua objects are all
 * present, it wires the list and the input controls and loads the comments; otherwise it goes back
 * at once. Each input fills a pending field and calls uploadComment. uploadComment sends the
 * comment, resets the pending fields, and routes the server reply through a per-upload handler,
 * uploadHandler and updateCommentHandler, which reload listData. Revoking follows a parallel
 * chain: revokeCommentHandler, then revokeRearUpdateCommentHandler.
 */
package com.syterix.libpicturebook.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.syterix.libpicturebook.adapter.ForumAdapter;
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
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshRecyclerView;
import com.syterix.unionlogin.UnionLogin;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment page fragment driven by the page manager. Its handlers are created as fields, so they
 * bind to the thread that builds the fragment, and their callbacks touch listData and the views
 * directly.
 */
public class ForumPage extends MyFragment {
	private static Logger Log = Logger.getLogger(ForumPage.class);
	
	/**
	 * Key that back() writes into the previous page's parameter, with the homework's work_from as
	 * its value.
	 */
	public static String UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID = "update_comment_list_by_comment_object_id";
	/**
	 * Key read in onCreateView from the current page parameter. The stored value is cast straight
	 * to Homework, so the caller must put a Homework object under it, not JSON.
	 */
	public static String PARAM_HOMEWORK = "param_homework";
	
	private final long discussionRefreshCommentInterval = 15 * 1000; //评论页面刷新数据时间间隔
	
	private Context mContext = null; //上下文
	private PullToRefreshRecyclerView recyclerView_rv = null; //评论列表视图
	private RecyclerView recyclerView = null; //列表视图实例
	private GridLayoutManager gridLayoutManager = null; //一行放几条数据，线性或者网格布局二选一
	private ForumAdapter forumAdapter = null; //列表数据适配器
	public InteractivInputControlsView sendMessage_iicv = null; //发送消息输入控制条视图
	/**
	 * Together with the next four fields, this holds the content of one comment between input and
	 * upload. uploadComment reads them all and sets every one back to null once the upload has
	 * started.
	 */
	private MyAudioRecord.VoiceFile mCommentVoiceFile = null; //评论语音文件
	private String mCommentContent = null; //评论文字内容
	private File mCommentPhotoFile = null; //评论照片文件
	private File mCommentVideoFile = null; //评论视频文件
	private aquaAttachmentObject mAquaAttachmentObject = null; //出去点评后的正确答案要传的东西
	// The upload holds its reply handler only weakly, so each one is kept here until its reply.
	private ArrayList<Handler> replyHandlers = new ArrayList<Handler>();
	/**
	 * The adapter is given this list by reference, so handlers clear and refill it in place.
	 * Replacing it with a new list would leave the adapter showing the old one.
	 */
	private ArrayList<Comment> listData = new ArrayList<Comment>(); //列表数据
	private AlertDialog mPromptDialog = null; //使用相机
	private Homework param_homework = null;
	
	private ConfirmPhotoView confirmPhotoView_cpv = null;
	
	private RelativeLayout comment_page_root_rl = null;
	
	/**
	 * These three are taken from unionGlobalData, and the page is wired only when all three are
	 * non-null.
	 */
	UnionGlobalData unionGlobalData = null;
	AppUser iecsAppUser = null;
	UnionLogin unionLogin = null;
	aqua iecsAqua = null;
	
	private SubmitScoreView submitScoreView = null;
	private CorrectAnswerView correctAnswerView = null;
	
	private ImageView jumpFirstCommentBtn_iv = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// The container must be non-null here; the fragment cannot be created without a parent.
		mContext = container.getContext();
		// Sets up DisplayUtil with a 640 by 1098 reference size before initListView calls its
		// widthpx2px and heightpx2px.
		new DisplayUtil(mContext, 640, 1098);
		Activity activity = getActivity();
		if (activity != null) {
			// Forces portrait; backOpen repeats this check when the page is shown again.
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			//界面随输入法调整大小
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		// Parameters come from the page manager's current page link, not from fragment arguments.
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
		if (singleActivityPageManager != null) {
			SingleActivityPage currPage = singleActivityPageManager.getCurrentPageLink();
			if (currPage != null) {
				JSONObject param = currPage.getPageParameter();
				if (param != null) {
					try {
						
						if (param.has(PARAM_HOMEWORK) && !param.isNull(PARAM_HOMEWORK)) {
							// Only JSONException is caught, so a value of any other type under
							// this key would throw ClassCastException here.
							param_homework = (Homework) param.get(PARAM_HOMEWORK);
						}
						if (param.has("unionGlobalData") && !param.isNull("unionGlobalData")) {
							unionGlobalData = (UnionGlobalData) param.get("unionGlobalData");
						}
						
					} catch (JSONException e1) {
						ConfigureLog4J.printStackTrace(e1, Log);
					}
				}
			}
		}
		
		View forumPageRoot = inflater.inflate(R.layout.forum_page, container, false);
		// Without global data, the page goes back and returns the inflated view unwired. Fields
		// such as forumAdapter, submitScoreView and correctAnswerView then stay null, which
		// onDestroy checks for.
		if (unionGlobalData != null) {
			this.iecsAppUser = unionGlobalData.getIecsAquaUser();
			this.unionLogin = unionGlobalData.getUnionLogin();
			this.iecsAqua = unionGlobalData.getIecsAqua();
			
			if (this.iecsAppUser != null && iecsAqua != null && unionLogin != null) {
				
				// The views are built before getData, so when the load reply reaches
				// updateCommentHandler, the adapter and refresh view already exist.
				initTitleView(forumPageRoot);
				initListView(forumPageRoot);
				initInputControls(forumPageRoot);
				
				getData();
			} else {
				singleActivityPageManager.back();
			}
		} else {
			singleActivityPageManager.back();
		}
		return forumPageRoot;
	}
	
	private void initTitleView(View root) {
		Log.info("initTitleView");
		ImageButton back_ib = (ImageButton) root.findViewById(R.id.mpb_fp_back_ib);
		back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				back();
			}
		});
		ImageButton action_ib = (ImageButton) root.findViewById(R.id.mpb_fp_action_ib);
		TextView title_tv = (TextView) root.findViewById(R.id.mpb_fp_title_tv);
		
		title_tv.setText("老师评语");
	}
	
	private void initListView(View root) {
		Log.info("initListView");
		// Sized from 75 by 104 reference pixels, then hidden. Its click listener does nothing.
		jumpFirstCommentBtn_iv = (ImageView) root.findViewById(R.id.mpb_fp_jumpFirstCommentBtn_iv);
		LayoutParams jumpFirstCommentBtn_iv_lp = jumpFirstCommentBtn_iv.getLayoutParams();
		jumpFirstCommentBtn_iv_lp.width = (int) DisplayUtil.widthpx2px(75);
		jumpFirstCommentBtn_iv_lp.height = (int) DisplayUtil.heightpx2px(104);
		jumpFirstCommentBtn_iv.setLayoutParams(jumpFirstCommentBtn_iv_lp);
		jumpFirstCommentBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
			}
		});
		jumpFirstCommentBtn_iv.setVisibility(View.GONE);
		
		recyclerView_rv = (PullToRefreshRecyclerView) root.findViewById(R.id.mpb_fp_commentList_prrv);
		ViewUtils.setViewLayoutParams(recyclerView_rv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[] {
				5, 10, 5 });
		
		// BOTH enables pulling at the top and at the bottom. The refresh labels take the get-more
		// strings and the get-more labels take the refresh strings, matching the listener below:
		// pulling down calls more() and pulling up calls update().
		recyclerView_rv.setMode(PullToRefreshBase.Mode.BOTH);
		recyclerView_rv.getLoadingLayoutProxy().setRefreshPullLabel(getResources().getString(R.string.pull_getmore_pull_label));
		recyclerView_rv.getLoadingLayoutProxy().setRefreshRefreshingLabel(getResources().getString(R.string.pull_getmore_refreshing_label));
		recyclerView_rv.getLoadingLayoutProxy().setRefreshReleaseLabel(getResources().getString(R.string.pull_getmore_release_label));
		recyclerView_rv.getLoadingLayoutProxy().setGetMorePullLabel(getResources().getString(R.string.pull_refresh_pull_label));
		recyclerView_rv.getLoadingLayoutProxy().setGetMoreRefreshingLabel(getResources().getString(R.string.pull_refresh_refreshing_label));
		recyclerView_rv.getLoadingLayoutProxy().setGetMoreReleaseLabel(getResources().getString(R.string.pull_refresh_release_label));
		
		recyclerView = recyclerView_rv.getRefreshableView();
		SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
		animator.setSupportsChangeAnimations(false); // 取消闪烁
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				Log.info("onScrollStateChanged newState=" + newState);
			}
			
			@Override
			public void onScrolled(RecyclerView _view, int _dx, int _dy) {
			}
		});
		// A span count of 1 gives a single-column list.
		gridLayoutManager = new GridLayoutManager(mContext, 1); //线性显示列表数据
		recyclerView.setLayoutManager(gridLayoutManager); //设置列表布局(一行放几条数据，线性或者网格布局二选一)
		forumAdapter = new ForumAdapter(mContext, listData, iecsAppUser);
		forumAdapter.setCallBackListener(new ForumAdapter.CallBackListener() {
			@Override
			public void revokeComment(final Comment _comment) {
				// Revoke is offered only when the commenter string equals the current user's Id
				// exactly (compareTo returns 0). The dialog is kept in a field so the reply
				// handlers can close it later.
				if (_comment != null && !TextUtils.isEmpty(_comment.commenter)) {
					if (_comment.commenter.compareTo(iecsAppUser.Id) == 0) {
						commentMoreOptionDialog = new CommentMoreOptionView(mContext, -1L, new CommentMoreOptionView.OnClickListener() {
							@Override
							public void revokeBtnClick() {
								// The comment is removed from the local teacherComments first,
								// then deleted on the server. The dialog stays open until
								// revokeRearUpdateCommentHandler closes it after the list reload.
								// Without homework comments, it is closed at once and nothing is
								// deleted.
								if (param_homework != null && param_homework.teacherComments != null) {
									param_homework.teacherComments.deleteComment(_comment);
									_comment.deleteCDMIObject(null, revokeCommentHandler); //删除评论要删除对应文件列表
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
			}
			
			@Override
			public void uploadComment(Comment _comment) {}
		});
		recyclerView.setAdapter(forumAdapter);
		
		recyclerView_rv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> _refreshView) {
				Log.info("onPullDownToRefresh");
				if (param_homework != null && param_homework.teacherComments != null) {
					param_homework.teacherComments.more(updateCommentHandler);
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> _refreshView) {
				Log.info("onPullUpToRefresh");
				if (param_homework != null && param_homework.teacherComments != null) {
					param_homework.teacherComments.update(updateCommentHandler);
				}
			}
		});
	}

	private void initInputControls(View root) {
		// Each input source below sets one pending field and then calls uploadComment.
		confirmPhotoView_cpv = (ConfirmPhotoView) root.findViewById(R.id.mpb_fp_confirmPhotoView_cpv);
		confirmPhotoView_cpv.setSkin("gray_skin");
		confirmPhotoView_cpv.setCallBackListener(new ConfirmPhotoView.CallBackListener() {
			@Override
			public void confirmClick(File _file) {
				uploadComment();
			}
		});
		
		submitScoreView = (SubmitScoreView) root.findViewById(R.id.mpb_fp_submitScoreView_ssv);
		submitScoreView.setCallBackListener(new SubmitScoreView.CallBackListener() {
			@Override
			public void submitScore(File _file) {
				Log.info("submitScore _file=" + _file);
				// Only an existing file becomes the pending photo; a null or missing file does
				// nothing.
				if(_file != null && _file.exists()){
					mCommentPhotoFile = _file;
					uploadComment();
				}
			}
		});
		
		correctAnswerView = (CorrectAnswerView) root.findViewById(R.id.mpb_fp_correctAnswerView_cav);
		correctAnswerView.setCallBackListener(new CorrectAnswerView.CallBackListener() {
			@Override
			public void listItemClick(String _commentContent, aquaAttachmentObject _attach) {
				Log.info("listItemClick commentContent=" + _commentContent + "; attach=" + _attach);
				// Non-empty text takes precedence, so when both text and an attachment arrive,
				// only the text is set and the attachment is ignored.
				if (!TextUtils.isEmpty(_commentContent)) {
					mCommentContent = _commentContent;
					uploadComment();
				} else if(_attach != null){
					mAquaAttachmentObject = _attach;
					uploadComment();
				}
			}
		});
		
		sendMessage_iicv = (InteractivInputControlsView) root.findViewById(R.id.mpb_fp_sendMessage_iicv);
		sendMessage_iicv.setInteractiveInputUpRootLinearLayoutBackground(R.drawable.comment_page_inputcontrolview_root_bg);
		sendMessage_iicv.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
		sendMessage_iicv.setToggleStatusResId(R.drawable.comment_page_voice, R.drawable.comment_page_nb_input_controls_voice_status_button);
		sendMessage_iicv.setMoreImageButtonResId(R.drawable.comment_page_input_controls_more_button_normal);
		sendMessage_iicv.setTextInputEditTextResId(R.drawable.nb_input_controls_input_box_bg);
		sendMessage_iicv.setTextInputEditTextSize(22f);
		sendMessage_iicv.setSendTextButtonResId(R.drawable.nl_send_bg_icon);
		sendMessage_iicv.setSendTextButtonTextColor(getResources().getColor(R.color.color_black_transparent));
		sendMessage_iicv.setSendVoiceButtonResId(R.drawable.nl_input_controls_input_box_bg);
		sendMessage_iicv.setSendVoiceButtonTextColor(getResources().getColor(R.color.comment_page_color_voicebuttontext));
		sendMessage_iicv.setInteractiveInputDownRootLinearLayoutResId(R.color.nl_interactive_input_down_root_linearlayout_bg_color);
		sendMessage_iicv.setVideoImageViewResId(R.drawable.nl_input_controls_video_button_bg_normal);
		sendMessage_iicv.setPhotoImageViewResId(R.drawable.nl_input_controls_photo_button_bg_normal);
		sendMessage_iicv.setScoreBtImageResource(R.drawable.nl_input_controls_score_button_bg_normal);
		sendMessage_iicv.setCorrectAnswerBtImageResource(R.drawable.nl_input_controls_correct_answer_button_bg_normal);
		
		sendMessage_iicv.setPhotoTextViewTextColor(getResources().getColor(R.color.color_a0a0a0));
		sendMessage_iicv.setVideoTextViewTextColor(getResources().getColor(R.color.color_a0a0a0));
		sendMessage_iicv.setScoreBtTextColor(getResources().getColor(R.color.color_a0a0a0));
		sendMessage_iicv.setCorrectAnswerBtTextColor(getResources().getColor(R.color.color_a0a0a0));
		
		// The score and correct-answer buttons are made visible only for teachers; for everyone
		// else they keep the view's default visibility.
		if (iecsAppUser != null && iecsAppUser.checkIsTeacher()) {
			sendMessage_iicv.setScoreBtVisibility(View.VISIBLE);
			sendMessage_iicv.setCorrectAnswerBtVisibility(View.VISIBLE);
		}
		
		sendMessage_iicv.setOptionOkButton1ResId(R.drawable.comment_page_intearactive_input_option_ok_button_one_bg_self);
		sendMessage_iicv.setOptionOkButton2ResId(R.drawable.comment_page_intearactive_input_option_ok_button_two_bg_self);
		sendMessage_iicv.setOptionCancelButtonResId(R.drawable.c_p_i_input_option_cancel_btn_one_bg_self);
		sendMessage_iicv.setSendVoiceButtonEnabled(true);
		sendMessage_iicv.setOnSendVoiceTouchListener(new InteractivInputControlsView.OnSendVoiceTouchListener() {
			@Override
			public boolean onSendVoiceTouch(View _view, MotionEvent _event) {
				// Voice flow: press starts recording and shows the prompt. Release hides the
				// prompt, and one second later stopRecording runs on a Timer thread; its result
				// decides between uploading and a "too short" toast. Cancel discards the
				// recording.
				if (_event.getAction() == MotionEvent.ACTION_DOWN) {
					sendMessage_iicv.setSendVoiceButtonEnabled(true);
					if (mContext != null && iecsAppUser.name != null) {
						if (MyAudioRecord.startRecording(mContext, iecsAppUser.name)) { //可以发送消息
							if (sendMessage_iicv != null) {
								sendMessage_iicv.showVoicePromptDialog(R.drawable.comment_page_intearactive_voice_prompt_bg_self);
							}
						} else {
							MyToast.show("音频设备被占用", Toast.LENGTH_LONG);
						}
					}
				} else if (_event.getAction() == MotionEvent.ACTION_UP) {
					sendMessage_iicv.setSendVoiceButtonEnabled(false);
					if (sendMessage_iicv != null) {
						sendMessage_iicv.hideVoicePromptDialog();
					}
					// A non-null startTime means recording actually started. Otherwise the button
					// is re-enabled at once and nothing is uploaded.
					if (MyAudioRecord.startTime != null) {
						// Built on the UI thread inside the touch callback, so the Timer thread's
						// message comes back to the main thread for the toast and the upload. what
						// 1 means a usable file, what 0 means too short.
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
								}
								return false;
							}
						});
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								MyAudioRecord.VoiceFile vf = MyAudioRecord.stopRecording();
								// A null result or a fileLength below 1 counts as too short, for
								// example fileLength 0 sends what 0.
								if (vf != null && vf.fileLength >= 1) {
									mCommentVoiceFile = vf;
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(0);
								}
							}
						}, 1000);
					} else {
						sendMessage_iicv.setSendVoiceButtonEnabled(true);
					}
				} else if (_event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (sendMessage_iicv != null) {
						sendMessage_iicv.hideVoicePromptDialog();
					}
					// Stops the recording and deletes its file, so a cancelled gesture leaves
					// nothing pending.
					MyAudioRecord.deleteFile(MyAudioRecord.stopRecording().mFile);
				}
				// Returning false leaves the event unconsumed for the input view.
				return false;
			}
		});
		sendMessage_iicv.setOnSendTextClickListener(new InteractivInputControlsView.OnSendTextClickListener() {
			@Override
			public void onSendTextClick(View _view) {
				if (sendMessage_iicv != null) {
					// An empty string passes this check. uploadComment then returns early unless
					// other content is already pending.
					if (sendMessage_iicv.getTextInputEditTextValue() != null) {
						mCommentContent = sendMessage_iicv.getTextInputEditTextValue();
						// The box is cleared before uploading because the text has already been
						// copied to mCommentContent.
						sendMessage_iicv.setTextInputEditTextValue(null);
						uploadComment();
					}
				}
			}
		});
		sendMessage_iicv.setOnOptionDlgButtonClickListener(new InteractivInputControlsView.OnOptionDlgButtonClickListener() {
			@Override
			public void onOptionDlgButtonClick(View _view, String _option) {
				Log.info("onOptionDlgButtonClick option=" + _option);
				if (_option != null) {
					// Camera and album picks return their path through the MyUseCamera listener
					// registered below, not here.
					if (_option.equals(sendMessage_iicv.option_paiZhaoPian)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_CAMERA, getActivity());
					} else if (_option.equals(sendMessage_iicv.option_xuanZheZhaoPian)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_ALBUM, getActivity());
					} else if (_option.equals(sendMessage_iicv.option_paiShiPin)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_CAMERA, getActivity());
					} else if (_option.equals(sendMessage_iicv.option_xuanZheShiPin)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_ALBUM, getActivity());
					} else if(_option.equals(sendMessage_iicv.option_score)){
						submitScoreView.show();
					} else if(_option.equals(sendMessage_iicv.option_correct_answer)){
						correctAnswerView.show(param_homework);
					}
				}
			}
		});
		
		// Registered on MyUseCamera itself rather than on this fragment. A photo opens the confirm
		// view, which uploads on confirm; a video opens the prompt dialog.
		MyUseCamera.setMyUseCameraResultInterfaceListener(new MyUseCamera.MyUseCameraResultInterface() {
			
			@Override
			public void myUseCameraResultPath(String _path, int _type) {
				// A null or empty path is ignored and leaves the pending fields unchanged.
				if (_path != null && _path.length() > 0) {
					File tempFile = new File(_path);
					if(_type == MyUseCamera.TYPE_PHOTO){ //照片
						mCommentPhotoFile = tempFile;
						confirmPhotoView_cpv.show(mCommentPhotoFile);
					} else if(_type == MyUseCamera.TYPE_VIDEO){ //视频
						mCommentVideoFile = tempFile;
						showPromptDialog(mContext);
					}
				}
			}
		});
	}
	
	/**
	 * Runs after the server deletion replies, whatever msg.what is. A teacher marks the homework
	 * as commented, then the list reloads into revokeRearUpdateCommentHandler.
	 */
	private Handler revokeCommentHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("revokeCommentHandler msg.what=" + msg.what);
			if (param_homework != null && iecsAppUser.checkIsTeacher()) {
				param_homework.teacherFinishComment(); //更新作业状态
			}
			if (param_homework != null && param_homework.teacherComments != null) {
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
	
	/**
	 * Unlike updateCommentHandler, this clears listData even when the reply list is null or empty,
	 * so revoking the last comment empties the view.
	 */
	private Handler revokeRearUpdateCommentHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.info("revokeRearUpdateCommentHandler msg.what=" + msg.what);
			if (commentMoreOptionDialog != null) {
				commentMoreOptionDialog.dismiss();
			}
			commentMoreOptionDialog = null;
			
			listData.clear();
			if (msg.obj != null) {
				ArrayList<Comment> list = (ArrayList<Comment>) msg.obj;
				if (list.size() > 0) {
					listData.addAll(list);
				}
			}
			if (forumAdapter != null) {
				forumAdapter.notifyDataSetChanged();
			}
			if (recyclerView_rv != null) {
				recyclerView_rv.onRefreshComplete();
			}
		};
	};

	/**
	 * Returns early when nothing is pending. Voice needs a file with fileLength of at least 1,
	 * text must be non-empty, a photo or video file must have a length above 0, or an attachment
	 * object must be set. For example, only an empty text string returns here without sending
	 * anything.
	 */
	private void uploadComment() { //上传评论
		if ((mCommentVoiceFile == null || mCommentVoiceFile.fileLength < 1 || mCommentVoiceFile.mFile == null) && 
				((mCommentContent == null || mCommentContent.length() <= 0 ) && 
				(mCommentPhotoFile == null || mCommentPhotoFile.length() <= 0) && 
				(mCommentVideoFile == null || mCommentVideoFile.length() <= 0) && mAquaAttachmentObject == null)) {
			return;
		}
		// Collapses the more-actions panel so the list is visible while the upload runs.
		if (sendMessage_iicv != null) {
			sendMessage_iicv.showOrHideMoreActionLayout(View.GONE);
		}
		String homeworkOid = null;
		String userWorkOid = null;

		// A homework with an empty OID passes null to the Comment constructor, the same as no
		// homework.
		if (param_homework != null && !TextUtils.isEmpty(param_homework.homework_OID)) {
			homeworkOid = param_homework.homework_OID;
		}
		if (param_homework != null && !TextUtils.isEmpty(param_homework.user_work_OID)) {
			userWorkOid = param_homework.user_work_OID;
		}
		Comment comment = new Comment(unionLogin, iecsAqua, homeworkOid, userWorkOid);

		// Content is stored only when non-empty. The teacher flag is written as the string "1" or
		// "0", so a missing user is recorded as "0".
		JSONObject commentJosn = new JSONObject();
		try {
			if (mCommentContent != null && mCommentContent.length() > 0) {
				commentJosn.put(Comment.META_COMMENT_CONTENT, mCommentContent);
			}
			if (iecsAppUser != null && iecsAppUser.Id != null) {
				commentJosn.put(Comment.META_COMMENT_COMMENTER, iecsAppUser.Id);
			}
			if (iecsAppUser != null && iecsAppUser.name != null) {
				commentJosn.put(Comment.META_COMMENT_COMMENTER_NAME, iecsAppUser.name);
			}
			if (iecsAppUser != null && iecsAppUser.checkIsTeacher()) {
				commentJosn.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "1");
			} else {
				commentJosn.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "0");
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		// The attachment type tags are passed exactly as written, including "vedio".
		ArrayList<attachmentFile> files = new ArrayList<attachmentFile>(); //录音,照片,视频
		if (mCommentVoiceFile != null && mCommentVoiceFile.mFile != null && mCommentVoiceFile.fileLength >= 1) {
			files.add(new attachmentFile(mCommentVoiceFile.mFile, "voice", mCommentVoiceFile.fileLength));
		}
		if (mCommentPhotoFile != null) {
			files.add(new attachmentFile(mCommentPhotoFile, "image"));
		}
		if (mCommentVideoFile != null) {
			files.add(new attachmentFile(mCommentVideoFile, "vedio"));
		}
		//设置上传评论的路径
		String commentFolderName =  iecsAppUser.Id + "_" + TimeUtil.aquaCurrentTimeMillis() + "/";
		String commentFolderPath = TopicworkDefaultValue.HomeWorksRootFolder +  param_homework.workID +  "/" + param_homework.userObjectID + "/comments/" + commentFolderName;
		// The local media sent with this comment are deleted when its upload succeeds; a failed
		// upload keeps them for its resend.
		final File sentVoiceFile = (mCommentVoiceFile != null) ? mCommentVoiceFile.mFile : null;
		final File sentPhotoFile = mCommentPhotoFile;
		final File sentVideoFile = mCommentVideoFile;
		// Created per upload, so each reply deletes only the files of its own upload. A what of 0
		// is treated as success and deletes them; any other what keeps them.
		Handler replyHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The message target is this handler, so this drops the strong reference kept in
				// replyHandlers once the reply arrives.
				replyHandlers.remove(msg.getTarget());
				if (msg.what == 0 && sentVoiceFile != null) {
					MyAudioRecord.deleteFile(sentVoiceFile);
				}
				if (msg.what == 0 && sentVideoFile != null) {
					MyUseCamera.deleteFile(sentVideoFile);
				}
				if (msg.what == 0 && sentPhotoFile != null) {
					MyUseCamera.deleteFile(sentPhotoFile);
				}
				// Hands the same Message to uploadHandler synchronously instead of sending it
				// again, so uploadHandler runs for every reply, whether it succeeded or failed.
				uploadHandler.dispatchMessage(msg);
				return false;
			}
		});
		replyHandlers.add(replyHandler);
		// When an attachment object is pending, it is copied on its own and the voice, photo and
		// video files list is not passed.
		if(mAquaAttachmentObject != null){
			ArrayList<aquaAttachmentObject> attachmentObjects = new ArrayList<aquaAttachmentObject>();
			attachmentObjects.add(mAquaAttachmentObject);
			comment.createAndCopyAquaAttachmentObject(commentFolderPath, commentJosn, attachmentObjects, new ProgressCallBack<aquaObject>() {
				
				@Override
				public void progress(int _progress, aquaObject _aquaObject) {
					Log.info("ProgressCallBack _progress = " + _progress);
				}
			}, replyHandler);
		} else {
			comment.create(commentFolderPath, commentJosn, files, new ProgressCallBack<aquaObject>() {
				@Override
				public void progress(int _progress, aquaObject _obj) {
					Log.info("ProgressCallBack _progress = " + _progress);
				}
			}, replyHandler);
		}
		InitLibPictureBook.mainInterface.hideSoftKeyboard();
		
		// Pending fields are reset right after the upload starts so the next input begins empty.
		// The final copies above still hold this upload's files for the reply.
		mCommentContent = null;
		mCommentVoiceFile = null;
		mCommentPhotoFile = null;
		mCommentVideoFile = null;
		mAquaAttachmentObject = null;
		
		getUploadingCommentsData(); //将评论的信息添加到列表中
	}
	
	/**
	 * Rebuilds listData from teacherComments.getList(), skipping null entries. With no homework or
	 * no list, the view becomes empty. It also ends any pull refresh that is in progress.
	 */
	public void getUploadingCommentsData() {
		listData.clear();
		ArrayList<aquaObject> teacherCommentList = null;
		if (param_homework != null && param_homework.teacherComments != null) {
			teacherCommentList = param_homework.teacherComments.getList();			
		}
		if (teacherCommentList != null) {
			if (teacherCommentList.size() > 0) {
				for (int i = 0; i < teacherCommentList.size(); i++) {
					// Every element of the comments list must be a Comment, or this cast throws.
					Comment comment = (Comment) teacherCommentList.get(i);
					if (comment != null) {
						listData.add(comment);
					}
				}
			}
		}
		Log.info("listData=" + listData);
		if (forumAdapter != null) {
			forumAdapter.notifyDataSetChanged();
		}
		if (recyclerView_rv != null) {
			recyclerView_rv.onRefreshComplete();
		}
	}
	
	/**
	 * Receives every upload reply that replyHandler forwards. A teacher marks the homework as
	 * commented, then the comments reload into updateCommentHandler.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (param_homework != null && iecsAppUser != null && iecsAppUser.checkIsTeacher()) {
				param_homework.teacherFinishComment(); //更新作业状态
			}
			if (param_homework != null && param_homework.teacherComments != null) {
				param_homework.teacherComments.update(updateCommentHandler);
			}
			return false;
		}
	});
	
	/**
	 * Replaces listData only when the reply carries a non-empty list, so a null or empty reply
	 * keeps the rows already shown. It then ends the pull refresh and hides the loading layout
	 * that getData showed.
	 */
	private Handler updateCommentHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.info("updateCommentHandler msg.what=" + msg.what);
			if (msg.obj != null) {
				ArrayList<Comment> list = (ArrayList<Comment>) msg.obj;
				if (list.size() > 0) {
					listData.clear();
					listData.addAll(list);
				}
			}
			if (forumAdapter != null) {
				forumAdapter.notifyDataSetChanged();
			}
			if (recyclerView_rv != null) {
				recyclerView_rv.onRefreshComplete();
			}
			if(InitLibPictureBook.mainInterface != null){
				InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
			}
		}
	};
	
	/**
	 * The loading layout shown here is hidden by updateCommentHandler or onPause. With no homework
	 * comments, nothing loads and no loading layout appears.
	 */
	private void getData() {
		Log.info("getData");
		if (param_homework != null && param_homework.teacherComments != null) {
			InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
			param_homework.teacherComments.update(updateCommentHandler);
		}
	}
	
	/**
	 * 使用相机
	 */
	private void showPromptDialog(Context context) {
		// The dialog is built once and reused for every video. Confirm uploads it; cancel or back
		// drops the pending video and photo.
		if (mPromptDialog == null) {
			// Built with the context of the first call and reused for later videos until onDestroy
			// clears it.
			mPromptDialog = new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.que_ren_shi_yong_ma)).setPositiveButton(context.getResources().getString(R.string.define), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Uploads the mCommentVideoFile that the camera result set before this dialog
					// was opened.
					uploadComment();
					dialog.dismiss();
				}
			}).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel drops the pending photo as well as the video.
					mCommentVideoFile = null;
					mCommentPhotoFile = null;
					dialog.dismiss();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mCommentVideoFile = null;
					mCommentPhotoFile = null;
				}
			}).create();
		}
		if (mPromptDialog != null && !(mPromptDialog.isShowing())) {
			// A tap outside does not close the dialog and back drops the video like cancel, so the
			// pending video is always either uploaded or dropped.
			mPromptDialog.setCanceledOnTouchOutside(false);
			mPromptDialog.show();
		}
	}
	
	/**
	 * Closes the topmost overlay first, in this order: score view, correct-answer view, photo
	 * confirm. It leaves the page only when none of them is showing. Hiding the photo confirm also
	 * drops the pending photo.
	 */
	public void back() {
		if(submitScoreView.isShow()){
			submitScoreView.hide();
		} else if(correctAnswerView.isShow()){
			correctAnswerView.hide();
		} else if (confirmPhotoView_cpv.isShow()) { //confirmPhotoView浮层显示时隐藏之
			confirmPhotoView_cpv.hide();
			mCommentPhotoFile = null;
		} else {
			final SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
			if (singleActivityPageManager != null) {
				InitLibPictureBook.mainInterface.hideSoftKeyboard();
				// When the homework has a work_from value, it is written into the previous page's
				// parameter before going back, and a new JSONObject is created if that page had no
				// parameter.
				if (param_homework != null && !TextUtils.isEmpty(param_homework.work_from)) {
					SingleActivityPage singleActivityPage = singleActivityPageManager.getPrevPageLink();
					if (singleActivityPage != null) {
						JSONObject prevParam = singleActivityPage.getPageParameter();
						if (prevParam == null) {
							prevParam = new JSONObject();
						}
						try {
							prevParam.put(UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID, param_homework.work_from);
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
						singleActivityPage.setPageParameter(prevParam);
					}
				}
				singleActivityPageManager.back();
			}
		}
	}

	@Override
	public void backOpen() {
		super.backOpen();
		Log.info("backOpen");
		if(forumAdapter != null){
			forumAdapter.initAudioPlayer(mContext);
		}
		Activity activity = getActivity();
		if (activity != null) {
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
	
	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.info("onPause");
		// Hides the loading layout so it is not left on screen when a load reply arrives after the
		// page is paused.
		if(InitLibPictureBook.mainInterface != null){
			InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		if(commentMoreOptionDialog != null) {
			commentMoreOptionDialog.dismiss();
		}
		commentMoreOptionDialog = null;
		
		// The adapter, the score view and the correct-answer view are null when onCreateView went
		// back without creating them.
		if (forumAdapter != null) {
			forumAdapter.destroy();
		}
		if (mPromptDialog != null) {
			if (mPromptDialog.isShowing()) {
				mPromptDialog.dismiss();
			}
			mPromptDialog = null;
		}
		// Only the references are dropped; the files on disk are not deleted here.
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
		// After this the input view is null, and the voice reply handler checks for that before
		// using it.
		if (sendMessage_iicv != null) {
			sendMessage_iicv.hideSoftKeyboard();
			sendMessage_iicv = null;
		}
		if (submitScoreView != null) {
			submitScoreView.destroy();
		}
		if (correctAnswerView != null) {
			correctAnswerView.destroy();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Set in revokeComment. The revoke handlers dismiss it and set it to null after the server
	 * reply, or revokeBtnClick does so at once when there is no homework.
	 */
	private CommentMoreOptionView commentMoreOptionDialog = null; //评论更多操作的对话框
}
