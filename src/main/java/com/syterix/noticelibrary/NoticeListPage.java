/*
 * Shows a pull-to-refresh list of notices, filtered by a tag chosen from a popup, and lets the
 * user attach a text, voice, photo or video comment to a chosen notice. onCreateView reads the tag
 * and title from the current page's JSON parameters, builds the list, adapter, popup and input
 * controls, and starts the first load through NoticeList. Results arrive on getNoticeListHandler
 * (a list in msg.obj and a status in msg.what) or on updateSubInfo (rebuilt from
 * NoticeList.getList()), and both refill the shared list_data the adapter shows. Input callbacks
 * store the comment parts in the mComment* fields, and uploadComment sends them for the notice set
 * by addNoticeComment, then clears them.
 */
package com.syterix.noticelibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView.OnOptionDlgButtonClickListener;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView.OnSendTextClickListener;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView.OnSendVoiceTouchListener;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibbase.audio.MyAudioRecord.VoiceFile;
import com.syterix.mylibbase.camera.MyUseCamera;
import com.syterix.mylibbase.camera.MyUseCamera.MyUseCameraResultInterface;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.noticelibrary.adapter.NoticeListViewAdapter;
import com.syterix.noticelibrary.data.Comment;
import com.syterix.noticelibrary.data.Notice;
import com.syterix.noticelibrary.data.NoticeList;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshBase.Mode;
import com.syterix.refreshlibrary.PullToRefreshBase.OnRefreshListener2;
import com.syterix.refreshlibrary.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
@SuppressLint({ "HandlerLeak", "ValidFragment" })
public class NoticeListPage extends MyFragment{
	
	// Passed to ConfigureLog4J.printStackTrace whenever reading or writing JSON throws.
	private static Logger Log = Logger.getLogger(NoticeListPage.class);
	
	// Key in the page parameter JSON. When present and not null, it sets the tag filter, and the
	// tag then replaces pageTitle in the header.
	private static String PARAM_TAG = "param_tag"; // 标签公告类型
	// The same key is written as a literal by uploadComment when it opens the detail page, so both
	// pages read the title under one name.
	public static final String PARAM_PAGE_TITLE = "param_page_title";
	
	private Context mContext = null;
	private Activity main = null;
	private ImageButton backImageButton = null;
	private ImageButton rightImageButton = null;
	
	private PullToRefreshListView noticeListView = null;
	private NoticeListViewAdapter noticeListViewAdapter = null;
	private NoticeList mNoticeList = null;
	private TextView emptyView = null;
	
	private TextView tv_title = null;
	private PopupWindow popuWindow = null;
	
	// Given to the adapter at creation. Both handlers clear and refill it, then call
	// notifyDataSetChanged.
	private ArrayList<Notice> list_data = new ArrayList<Notice>();
	private InteractivInputControlsView mInputControlsView = null;
	// Pending comment parts. uploadComment proceeds if any one of them is non-empty and resets all
	// four after calling create. Cancelling the prompt dialog resets only the photo and video.
	private VoiceFile mCommentVoiceFile = null;
	private String mCommentContent = null;
	private File mCommentPhotoFile = null;
	private File mCommentVideoFile = null;
	
	private AlertDialog mPromptDialog = null;
	private RelativeLayout rl_interactiveView=null;
	
	// Target of the next comment. It is only assigned in addNoticeComment, and while it is null
	// uploadComment creates nothing.
	private Notice addCommetNotice=null;
	private String tag = null;	//标签公告类型
	// Header text used whenever no tag is active. It can be overridden by PARAM_PAGE_TITLE.
	public String pageTitle = "公告资讯";
	// Notice stored by saveCurrPageParam before the detail page opens. backOpen refreshes its
	// comments and feedbacks.
	private Notice backRequestNotice=null;
	
	
	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Context taken from the container. It is used for the views, the popup and the prompt
		// dialog.
		mContext = container.getContext();
		main = getActivity();
		// Portrait is requested only when it is not already the requested orientation.
		if (main != null) {
			// 固定竖屏
			if (main.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		//获取传递的参数
		SingleActivityPageManager manager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitNotices.activityName);
		// The parameters come from the current page of the manager registered under
		// InitNotices.activityName. If the manager, page or JSON is missing, tag stays null and
		// pageTitle keeps its default.
		if (manager != null) {
			SingleActivityPage currMyPage = manager.getCurrentPageLink();
			if (currMyPage != null) {
				JSONObject currJsonParam = currMyPage.getPageParameter();
				if (currJsonParam != null) {
					try {
						// The isNull check means an explicit JSON null leaves the field unchanged
						// instead of being read through getString.
						if(currJsonParam.has(PARAM_TAG)&&!currJsonParam.isNull(PARAM_TAG)){
							tag = currJsonParam.getString(PARAM_TAG);
						}
						if(currJsonParam.has(PARAM_PAGE_TITLE)&&!currJsonParam.isNull(PARAM_PAGE_TITLE)){
							pageTitle = currJsonParam.getString(PARAM_PAGE_TITLE);
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		View mView = inflater.inflate(R.layout.notice_list, container, false);
		
		// Built once here. getNoticeListHandler attaches it to the list when a load leaves
		// list_data empty.
		if(mContext != null){
			emptyView = new TextView(mContext);
			emptyView.setTextColor(getResources().getColor(R.color.color_no_content));
			emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			emptyView.setText(R.string.no_content);
		}
        
		tv_title = (TextView) mView.findViewById(R.id.tv_noticelist_title);
		// While a tag filter is active, the header shows the tag instead of the page title.
		if(tag==null){
			tv_title.setText(pageTitle);
		}else{
			tv_title.setText(tag);
		}
		
		backImageButton = (ImageButton) mView.findViewById(R.id.pageTitleViewLeft_ib);
		backImageButton.setClickable(true);
		backImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicks are disabled while manager.back() runs and enabled again afterwards.
				backImageButton.setClickable(false);
				
				SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(InitNotices.activityName);
				if(manager != null){
					manager.back();
				}
				
				backImageButton.setClickable(true);
			}
		});
		
		rightImageButton = (ImageButton) mView.findViewById(R.id.pageTitleViewRight_ib);
			rightImageButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.notice_list_right_bg));
			rightImageButton.setClickable(true);
			rightImageButton.setVisibility(View.VISIBLE);
			rightImageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					backImageButton.setClickable(false);
					if (popuWindow != null) {
						// Drops the tag popup below the right button, offset 60 px left and 10 px
						// up.
						popuWindow.showAsDropDown(v, -60, -10);
					}
					backImageButton.setClickable(true);
				}
			});
		
		noticeListView = (PullToRefreshListView) mView.findViewById(R.id.noticeInformationListView);
		// BOTH allows pull-down (update) and pull-up (more). getNoticeListHandler narrows this to
		// PULL_FROM_START once NoticeList reports RESULT_NO_MORE, and restores it on
		// RESULT_SUCCEED.
		noticeListView.setMode(Mode.BOTH);
		noticeListView.setScrollingWhileRefreshingEnabled(false);
		noticeListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(mNoticeList != null){
					// A pull-down reloads through update with only the list handler, while a
					// pull-up asks more for the next batch. Both end in getNoticeListHandler.
					mNoticeList.update(getNoticeListHandler);
				}
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(mNoticeList != null){
					mNoticeList.more(getNoticeListHandler);
				}
			}
		});
		
		noticeListViewAdapter = new NoticeListViewAdapter(mContext, list_data);
		noticeListView.setAdapter(noticeListViewAdapter);
		
		// Loads only when no NoticeList exists yet, so a recreated view reuses the current one.
		// The spinner shown here is hidden by getNoticeListHandler or onPause.
		if (mNoticeList == null) {
			if(InitNotices.mAqua != null){
				mNoticeList = new NoticeList(InitNotices.mAqua,tag);
				if(mNoticeList != null){
					InitNotices.mainInterface.showRotatingLoadingLayout();
					mNoticeList.update(getNoticeListHandler, updateSubInfo);
				}
			}
		}
		
		// Overlay holding the comment input. addNoticeComment shows it, and tapping the
		// transparent view or calling back() hides it.
		rl_interactiveView = (RelativeLayout) mView.findViewById(R.id.rl_nl_interactiveview);
		View view_transparent=mView.findViewById(R.id.view_nl_transparit);
		view_transparent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏输入框
				if(rl_interactiveView!=null&&rl_interactiveView.getVisibility()==View.VISIBLE){
					rl_interactiveView.setVisibility(View.GONE);
				}
				InitNotices.mainInterface.hideSoftKeyboard();				
			}
		});
		
		// Must run after mContext and tv_title are set, because the popup's inflater and its click
		// handlers use them.
		InitPopuWindow();
		initInputControls(mView);
		return mView;
	}
	
	@Override
	public void backOpen() {
		if (backRequestNotice != null && backRequestNotice.comments != null && backRequestNotice.feedbacks !=null) {
			backRequestNotice.comments.update(updateSubInfo);
			backRequestNotice.feedbacks.update(updateSubInfo);
		}
	}
	// Called by uploadComment just before it opens the detail page, so that backOpen knows which
	// notice to refresh.
	public void saveCurrPageParam(Notice _itemData) {
		backRequestNotice = _itemData;
	}
	// Ignores the message contents. It rebuilds list_data from mNoticeList.getList(), casting each
	// aquaObject to Notice, and does nothing while the adapter is null.
	private Handler updateSubInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (noticeListViewAdapter != null) {	
				if (list_data != null) {
					list_data.clear();
				} else {
					list_data = new ArrayList<Notice>();
				}
				if(mNoticeList != null){
					ArrayList<aquaObject> noticeObjects = mNoticeList.getList();
					if ((noticeObjects != null) && (noticeObjects.size() > 0)) {
						for (int i = 0; i < noticeObjects.size(); i++) {
							list_data.add((Notice) noticeObjects.get(i));
						}
					}
				}
				
				noticeListViewAdapter.notifyDataSetChanged();
				if(noticeListView != null){
					noticeListView.onRefreshComplete();
				}	
			}	
		}
	};
	// Styles the input view, then wires voice, text, option-dialog and camera-result callbacks.
	// Each callback feeds the mComment* fields consumed by uploadComment.
	private void initInputControls(View mView) {
		mInputControlsView = (InteractivInputControlsView) mView.findViewById(R.id.interactivinputcontrolsview_nl);
		mInputControlsView.setInteractiveInputUpRootLinearLayoutBackground(R.drawable.nl_inputcontrolview_root_bg);
		
		mInputControlsView.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
		mInputControlsView.setToggleStatusResId(R.drawable.notice_list_discussion_voice, R.drawable.notice_list_input_controls_voice_status_button);
		mInputControlsView.setMoreImageButtonResId(R.drawable.nl_input_controls_more_button_normal);
		mInputControlsView.setTextInputEditTextResId(R.drawable.nl_input_controls_input_box_bg);
		mInputControlsView.setTextInputEditTextSize(22);
		mInputControlsView.setSendTextButtonResId(R.drawable.nl_send_bg_icon);
		mInputControlsView.setSendTextButtonTextColor(getResources().getColor(R.color.color_black_transparent));
		
		
		mInputControlsView.setSendVoiceButtonResId(R.drawable.nl_input_controls_input_box_bg);
		mInputControlsView.setSendVoiceButtonTextColor(getResources().getColor(R.color.color_a0a0a0));
		mInputControlsView.setInteractiveInputDownRootLinearLayoutResId(R.color.nl_interactive_input_down_root_linearlayout_bg_color);
		mInputControlsView.setVideoImageViewResId(R.drawable.nl_input_controls_video_button_bg_normal);
		
		mInputControlsView.setPhotoImageViewResId(R.drawable.nl_input_controls_photo_button_bg_normal);
		mInputControlsView.setPhotoTextViewTextColor(getResources().getColor(R.color.color_a0a0a0));
		mInputControlsView.setVideoTextViewTextColor(getResources().getColor(R.color.color_a0a0a0));
		mInputControlsView.setOptionOkButton1ResId(R.drawable.intearactive_input_option_ok_button_one_bg_self);
		mInputControlsView.setOptionOkButton2ResId(R.drawable.intearactive_input_option_ok_button_two_bg_self);
		mInputControlsView.setOptionCancelButtonResId(R.drawable.intearactive_input_option_cancel_button_one_bg_self);
	
		mInputControlsView.setSendVoiceButtonEnabled(true);
		mInputControlsView.setOnSendVoiceTouchListener(new OnSendVoiceTouchListener() {
			
			@Override
			public boolean onSendVoiceTouch(View sendVoiceButton, MotionEvent event) {
				// Press-and-hold voice input. DOWN starts recording, UP stops it after a delay and
				// uploads it, and CANCEL stops it and deletes the file.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mInputControlsView.setSendVoiceButtonEnabled(true);
					if(mContext != null && InitNotices.mAppUser.name != null){
						// Starts only when a user name exists, and the recording is made under
						// that name. A false result means the audio device could not be taken, so
						// a toast is shown instead of the prompt.
						boolean ret = MyAudioRecord.startRecording(mContext,InitNotices.mAppUser.name);
						if (ret) {
							if(mInputControlsView != null){
								mInputControlsView.showVoicePromptDialog(R.drawable.intearactive_voice_prompt_bg_self);
							}	
						} else {
							MyToast.show("音频设备被占用", Toast.LENGTH_LONG);
						}
					}
					
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The send button stays disabled from release until the delayed stop reports
					// back.
					mInputControlsView.setSendVoiceButtonEnabled(false);
					if(mInputControlsView != null){
						mInputControlsView.hideVoicePromptDialog();
					}
					// A null startTime is read as no recording in progress, so the button is
					// re-enabled at once.
					if (MyAudioRecord.startTime != null) {
						// Built on the thread handling the touch, so messages posted from the
						// Timer thread are handled back on that thread.
						final Handler handler = new Handler(new Handler.Callback() {
							
							@Override
							public boolean handleMessage(Message msg) {
								mInputControlsView.setSendVoiceButtonEnabled(true);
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
						// Stops the recording 1000 ms after release on the Timer's own thread. The
						// outcome is posted to handler: 0 for too short, 1 for upload.
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								VoiceFile file = MyAudioRecord.stopRecording();
								// A file of length 1 or less counts as too short. For example,
								// fileLength 1 shows the toast, while 3 is stored and uploaded. A
								// null file also takes the upload branch, leaving uploadComment to
								// rely on the other parts.
								if (file != null&& file.fileLength <= 1) {
									handler.sendEmptyMessage(0);
								} else {
									mCommentVoiceFile = file;
									handler.sendEmptyMessage(1);
								}
							}
						}, 1000);
					}else{
						mInputControlsView.setSendVoiceButtonEnabled(true);
					}
					
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if(mInputControlsView != null){
						mInputControlsView.hideVoicePromptDialog();
					}				
					// On cancel the recording is stopped and its file deleted, so nothing is kept
					// for upload.
					VoiceFile file = MyAudioRecord.stopRecording();
					if (file != null) {
						MyAudioRecord.deleteFile(file.mFile);
					}
				}
				return false;
			}
		});
		
		mInputControlsView.setOnSendTextClickListener(new OnSendTextClickListener() {
			
			@Override
			public void onSendTextClick(View InputEditText) {
				// The text is captured and the box cleared before uploading. An empty string
				// passes this check, but uploadComment's length test then sends nothing.
				if(mInputControlsView != null && mInputControlsView.getTextInputEditTextValue() != null ){
					mCommentContent = mInputControlsView.getTextInputEditTextValue();
					mInputControlsView.setTextInputEditTextValue(null);
					uploadComment();
				}
				
			}
		});
		
		
		mInputControlsView.setOnOptionDlgButtonClickListener(new OnOptionDlgButtonClickListener() {
			@Override
			public void onOptionDlgButtonClick(View optionDlg, String optionValue) {
				if(optionValue != null){
					// Each option constant of the input view maps to a TYPE (photo or video) and a
					// SOURCE (camera or album) for MyUseCamera.
					if(optionValue.equals(mInputControlsView.option_paiZhaoPian)){
						MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_CAMERA, getActivity());
					}else if(optionValue.equals(mInputControlsView.option_xuanZheZhaoPian)){
						MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_ALBUM, getActivity());
					}else if(optionValue.equals(mInputControlsView.option_paiShiPin)){
						MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_CAMERA, getActivity());
					}else if(optionValue.equals(mInputControlsView.option_xuanZheShiPin)){
						MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_ALBUM, getActivity());
					}
				}
			}
		});
		// The chosen media path returns through this listener. A photo is passed to
		// turnBitmapNewFile before being stored, a video is stored as is, and either one opens the
		// confirmation dialog.
		MyUseCamera.setMyUseCameraResultInterfaceListener(new MyUseCameraResultInterface() {
			
			@Override
			public void myUseCameraResultPath(String _myUseCameraResultPath, int _mode) {
				if(_myUseCameraResultPath != null && _myUseCameraResultPath.length() > 0){
					File mFile = new File(_myUseCameraResultPath);
					if(mFile != null && mFile.getName() != null){
						if(_mode == MyUseCamera.TYPE_PHOTO ){
							MyUseCamera.turnBitmapNewFile(mFile);
							mCommentPhotoFile = mFile;
						}else if(_mode == MyUseCamera.TYPE_VIDEO){
							mCommentVideoFile = mFile;
						}
						showPromptDialog(mContext);
					}
				}
		
			}
		});
	}
	// The dialog is built once and reused. Confirm uploads, while cancel or back discards the
	// photo and video but keeps any pending text or voice.
	private void showPromptDialog(Context _context){
		if(mPromptDialog == null){
			mPromptDialog = new AlertDialog.Builder(_context)
			.setTitle(_context.getResources().getString(R.string.que_ren_shi_yong_ma))
			.setPositiveButton(_context.getResources().getString(R.string.que_ding), new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					uploadComment();
					dialog.dismiss();
				}
			})
			.setNegativeButton(_context.getResources().getString(R.string.qu_xiao), new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mCommentVideoFile = null;
					mCommentPhotoFile = null;
					dialog.dismiss();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mCommentVideoFile = null;
					mCommentPhotoFile = null;
				}
			})
			.create();
		}
		// Not reshown while already visible. Outside touches do not dismiss it, so the user must
		// choose.
		if(mPromptDialog != null && !mPromptDialog.isShowing()){
			mPromptDialog.setCanceledOnTouchOutside(false);
			mPromptDialog.show();
			
		}
		
	}
	// Requires at least one non-empty part: a voice file of length 1 or more with a file, text, or
	// a photo or video of non-zero size. For example, text "ok" alone passes, while an empty
	// string with no media sends nothing.
	private void uploadComment() {

		if (((mCommentVoiceFile != null) && (mCommentVoiceFile.fileLength >= 1) && (mCommentVoiceFile.mFile != null))
				|| ((mCommentContent != null) && (mCommentContent.length() > 0))
				|| ((mCommentPhotoFile != null) && (mCommentPhotoFile.length() > 0))
				|| ((mCommentVideoFile != null) && (mCommentVideoFile.length() > 0))) {
			if(mInputControlsView != null){
				mInputControlsView.showOrHideMoreActionLayout(View.GONE);
			}
			
			// Metadata carries the text, the commenter's Id and the commenter's name, each added
			// only when non-empty.
			Comment comment = new Comment(InitNotices.mAqua);
			JSONObject metadata = new JSONObject();
			try {
				if ((mCommentContent != null) && (mCommentContent.length() > 0)) {
					metadata.put(Comment.META_COMMENT_CONTENT, mCommentContent);
				}
				if ((InitNotices.mAppUser != null) && (InitNotices.mAppUser.Id != null) && (InitNotices.mAppUser.Id.length() > 0)) {
					metadata.put(Comment.META_COMMENT_COMMENTER, InitNotices.mAppUser.Id);
				}
				if ((InitNotices.mAppUser != null) && (InitNotices.mAppUser.name != null) && (InitNotices.mAppUser.name.length() > 0)) {
					metadata.put(Comment.META_COMMENT_COMMENTER_NAME,InitNotices.mAppUser.name);
				}

			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// Attachments are labelled "voice" (with its length), "image" and "vedio". These label
			// strings are what create receives.
			ArrayList<attachmentFile> attachmentFileArray = new ArrayList<attachmentFile>();
			if ((mCommentVoiceFile != null) && (mCommentVoiceFile.mFile != null) && (mCommentVoiceFile.fileLength >= 1)) {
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
			if(addCommetNotice!=null){
				// Path is parentURI + objectName + "comments/" + user Id + "_" + current millis +
				// "/". For example, "a/" + "n1/" + "comments/" + "u7" + "_" + 1000 + "/" gives
				// "a/n1/comments/u7_1000/".
				String pathAndName = addCommetNotice.parentURI + addCommetNotice.objectName + "comments/" + InitNotices.mAppUser.Id + "_" + TimeUtil.currentTimeMillis() + "/";
				Log.info("******  "+ pathAndName);
				comment.create(pathAndName, metadata,
						attachmentFileArray, null, uploadHandler);
				// Cleared right after create is called, so the next input starts with no leftover
				// parts.
				mCommentContent = null;
				mCommentVoiceFile = null;
				mCommentPhotoFile = null;
				mCommentVideoFile = null;
				
				InitNotices.mainInterface.hideSoftKeyboard();
				// Opens the detail page only when the module right is positive and has bit value 2
				// set. For example, a right of 3 opens it, while 1 stays on the list.
				if(InitNotices.mAppUser != null && InitNotices.mAppUser.getModuleRight("com.syterix.noticelibrary.permission") > 0 && (InitNotices.mAppUser.getModuleRight("com.syterix.noticelibrary.permission") & 2)==2){
					JSONObject ret = new JSONObject();
					try {
						ret.put("iscomment", "iscomment");
						// The detail page receives the "iscomment" marker, the notice as JSON and
						// the current title.
						ret.put("notice", addCommetNotice.toJSONObject());
						ret.put("param_page_title", pageTitle);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					// Saved first so that backOpen can refresh this notice's comments when the
					// user returns.
					saveCurrPageParam(addCommetNotice);
					// Opens the detail fragment into "R.id.mainFrameLayout2" as a page that is
					// neither a home page nor a back page.
					SingleActivityPage myPage = new SingleActivityPage(InitNotices.activityName,NoticeDetailPage.class.getName());		
					myPage.setFragment(NoticeDetailPage.class.getName(),"R.id.mainFrameLayout2");
					myPage.setIsBack(false);
					myPage.setIsHomePage(false);
					myPage.setPageParameter(ret);
					myPage.open();
				}
			}
		
		}
	}
	
	// Builds one popup row for each comma-separated entry of InitNotices.noticeTags, plus an "all"
	// row. Each row reloads the list with a new NoticeList.
	private void InitPopuWindow(){
		View winView = LayoutInflater.from(mContext).inflate(R.layout.noticelist_tag, null);
		LinearLayout ll_tag_root=(LinearLayout) winView.findViewById(R.id.ll_noticelisttag_root);
		TextView tv_all=(TextView)winView.findViewById(R.id.tv_pop_all);
		
		String notice_tags[] = InitNotices.noticeTags.split(",");
		for(int i=0;i<notice_tags.length;i++){
			View view_item = LayoutInflater.from(mContext).inflate(R.layout.notice_tag_item, null);
			TextView tv_tag = (TextView) view_item.findViewById(R.id.tv_noticetag_tag);
			tv_tag.setText(notice_tags[i]);
			// The tag is stored on the view so that the click handler can read back which entry
			// was tapped.
			tv_tag.setTag(notice_tags[i]);
			tv_tag.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Switching tag discards the current NoticeList. The new one loads through
					// update with both handlers, behind the spinner, after the popup closes.
					if(mNoticeList!=null) mNoticeList=null;
					if(InitNotices.mAqua != null){
						tag = (String) v.getTag();
						if(tag != null)
							tv_title.setText(tag);
						mNoticeList = new NoticeList(InitNotices.mAqua,tag);
						if(mNoticeList != null){
							if(popuWindow != null && popuWindow.isShowing()){
								popuWindow.dismiss();
							}
							InitNotices.mainInterface.showRotatingLoadingLayout();
							mNoticeList.update(getNoticeListHandler, updateSubInfo);
						}
					}
				}
			});
			ll_tag_root.addView(view_item);			
		}
		
		tv_all.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Clicks are disabled while the reload starts. Clearing the tag returns the header
				// to pageTitle.
				v.setClickable(false);
				if(mNoticeList!=null) mNoticeList=null;
				if(InitNotices.mAqua != null){
					tag = null;
					tv_title.setText(pageTitle);
					mNoticeList = new NoticeList(InitNotices.mAqua,null);
					if(mNoticeList != null){
						if(popuWindow != null && popuWindow.isShowing()){
							popuWindow.dismiss();
						}
						InitNotices.mainInterface.showRotatingLoadingLayout();
						mNoticeList.update(getNoticeListHandler, updateSubInfo);
					}
				}
				v.setClickable(true);
			}
		});	
		
		// Created focusable but then set non-focusable. With outside touch enabled and a
		// background drawable set, a tap outside the popup dismisses it.
		popuWindow=new PopupWindow(winView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popuWindow.setFocusable(false);
		popuWindow.setOutsideTouchable(true);
		popuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));		
	}
	// Public entry point that targets a notice for commenting and shows the input overlay. A null
	// notice is ignored.
	public void addNoticeComment(Notice _notice){
		if(_notice!=null){
			addCommetNotice=_notice;
			if(rl_interactiveView!=null&&rl_interactiveView.getVisibility()!=View.VISIBLE){
				rl_interactiveView.setVisibility(View.VISIBLE);  
			}
		}	
	}
	// Completion target for comment.create. Its callback returns false for every message.
	private Handler uploadHandler = new Handler(new Handler.Callback() {			
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	
	// Replaces list_data with the notices in msg.obj, sets the pull mode from msg.what, toggles
	// the empty view and hides the spinner.
	private Handler getNoticeListHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if(list_data != null){
				list_data.clear();
			}else{
				list_data = new ArrayList<Notice>();
			}
			if(msg!=null&&msg.obj!=null){
				ArrayList<Notice> notices = (ArrayList<Notice>) msg.obj;
				if(notices!=null&&notices.size()>0) list_data.addAll(notices);
			}
			if(noticeListViewAdapter != null){
				noticeListViewAdapter.notifyDataSetChanged();
			}
			if(noticeListView != null){
				noticeListView.onRefreshComplete();
			}
			
			// RESULT_SUCCEED keeps both pull directions, and RESULT_NO_MORE leaves only pull-down.
			// Any other status, or a null message, shows a load-failure toast.
			if(msg != null && msg.what == NoticeList.RESULT_SUCCEED){
				if(noticeListView != null){
					noticeListView.setMode(Mode.BOTH);
				}
			}else if(msg != null && msg.what == NoticeList.RESULT_NO_MORE){
				if(noticeListView != null){
					noticeListView.setMode(Mode.PULL_FROM_START);
				}
			}else{
				Toast.makeText(mContext, R.string.noticelibrary_load_data_shi_bai, Toast.LENGTH_SHORT).show();
			}
			
			// The empty view is attached only when no rows remain after this load.
			if(list_data != null && list_data.size()>0){
				if(noticeListView != null)
					noticeListView.removeEmptyView();
			}else{
				if(noticeListView != null){
					noticeListView.setEmptyView(emptyView);
				}
			}
			
			if(InitNotices.mainInterface != null){
				InitNotices.mainInterface.hiddenRotatingLoadingLayout();
			}
		};
	};
	
	// Drops the adapter, list view and NoticeList references and clears the list's child views.
	public void destroyPage(){
		if(noticeListViewAdapter != null){
			noticeListViewAdapter = null;
		}
		if(noticeListView != null){
			noticeListView.removeAllViewsInLayout();
		}
		noticeListView = null;
		if(mNoticeList != null){
			mNoticeList = null;
		}
	}
	@Override
	public void onDestroy() {
		destroyPage();
		super.onDestroy();
	}
	
	// Reloads from scratch with a new NoticeList for the current tag, behind the spinner.
	public void updateNoticeList(){
		
		mNoticeList = null;
		mNoticeList = new NoticeList(InitNotices.mAqua,tag);
		if(InitNotices.mainInterface != null){
			InitNotices.mainInterface.showRotatingLoadingLayout();
		}
		
		if(mNoticeList != null){
			mNoticeList.update(getNoticeListHandler,updateSubInfo);
		}
	}
	@Override
	public void onPause() {
		// Hides the spinner and popup so neither stays up while the page is paused.
		InitNotices.mainInterface.hiddenRotatingLoadingLayout();
		if (popuWindow != null && popuWindow.isShowing()) {
			popuWindow.dismiss();
		}
		super.onPause();
	}
	
	// Back closes one layer at a time: first the popup, then the input overlay (with the
	// keyboard), and only then the page itself.
	public void back() {
		if (popuWindow != null && popuWindow.isShowing()) {
			popuWindow.dismiss();
		} else if(rl_interactiveView!=null&&rl_interactiveView.getVisibility()==View.VISIBLE){//隐藏输入框
			InitNotices.mainInterface.hideSoftKeyboard();
			rl_interactiveView.setVisibility(View.GONE);
		}else{
			SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(InitNotices.activityName);
			if (manager != null) {
				manager.back();
			}
		}
	}
}
