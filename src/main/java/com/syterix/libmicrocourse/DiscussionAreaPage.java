/*
 * Shows one course hour's discussion as a pull-to-refresh list and lets the user post text, voice,
 * photo or video comments and revoke their own. onCreateView reads the course hour ID, comments
 * container, title and shared global data from the current page's parameters, then builds the
 * list. The list's adapter reads the same comments list that every handler here rewrites in place
 * before calling notifyDataSetChanged. Loads go through CommentList, and each finished update
 * schedules another one 15 seconds later, so refreshes chain until the page pauses or is
 * destroyed. Input callbacks fill pending text and attachment fields that uploadComment sends
 * together as one comment and then clears.
 */
package com.syterix.libmicrocourse;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.camera.greenskin.ConfirmPhotoView;
import com.syterix.commentmoreoptionview.CommentMoreOptionView;
import com.syterix.libmicrocourse.adapter.DiscussionAreaAdapter;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mydatatif.aquatif.CommentList;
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
import com.syterix.wfestif.TifUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionAreaPage extends MyFragment{
	private static Logger Log = Logger.getLogger(DiscussionAreaPage.class);
	/**
	 * Keys read from the page parameter JSON in onCreateView; a key that is absent or JSON null
	 * leaves the matching param_ field null.
	 */
	public static String PARAM_KEY_COURSEHOUR_ID = "param_key_coursehour_ID";
	public static String PARAM_KEY_COMMENTS_CONTAINER = "param_key_comments_container";
	public static String PARAM_KEY_TITLE = "param_key_title";
	private String param_coursehourID = null;
	private String param_commentsContainer = null;
	private String param_title = null;
	/**
	 * Taken from the container in onCreateView and used for the empty view, dialogs and resource
	 * strings in the handlers.
	 */
	private Context mContext = null;
	
	private PullToRefreshListView ls_communication = null;
	private ListView mListView = null;
	/**
	 * Set up in initInputControls and nulled in destroyPage, which is why the delayed voice
	 * handler checks it before use.
	 */
	public InteractivInputControlsView mInputControlsView = null;
	
	/**
	 * 语音附件，照片附件，视频附件
	 */
	private MyAudioRecord.VoiceFile mCommentVoiceFile = null;
	/**
	 * Together these four pending values form the next comment: input callbacks fill them,
	 * uploadComment sends every non-empty one in a single comment and then clears all four, and
	 * the photo/video prompt and back() drop some of them on cancel.
	 */
	private String mCommentContent = null;
	private File mCommentPhotoFile = null;	
	private File mCommentVideoFile = null;
	
	/**
	 * Created at most once, in initCommentList, and only when both the course hour ID and the
	 * container are known; while it is null, updates, pull-down loading and revoking do nothing.
	 */
	private CommentList mCommentList = null;
	
	/**
	 * The adapter holds this same instance, so it must be refilled with clear and addAll, never
	 * replaced, until destroyPage sets it to null.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private DiscussionAreaAdapter communicationnote_adapter = null;
	/**
	 * Holds the one pending shot of the 15-second refresh chain; runTime replaces it and onPause
	 * cancels and clears it.
	 */
	private Timer timer = null;
	/**
	 * Remembers whether the latest updateCommentList call came from the refresh timer, so
	 * background refreshes do not yank the list to the end while the user is reading older
	 * comments.
	 */
	private boolean isTimerUpdate = false;
	/**
	 * 1000 * 15 = 15000 ms between a finished update and the next timer-driven one.
	 */
	private final long discussionRefreshCommentInterval = 1000 * 15;
	private AlertDialog mPromptDialog = null;	
	private ConfirmPhotoView confirmPhotoView_cpv = null;
	private TextView emptyView = null;
	
	/**
	 * All four come from the page parameter; onCreateView builds the page only when the three
	 * objects taken from unionGlobalData are all non-null.
	 */
	UnionGlobalData unionGlobalData = null;
	AppUser iecsAppUser = null;
	aqua tifAqua = null;
	TifUser tifUser = null;
	private ImageView jumpFirstCommentBtn_iv = null;
	private CommentMoreOptionView commentMoreOptionDialog = null;
	{
		// Instance initializers run in textual order with field initializers, before the
		// constructor body. The handler fields are declared further down without initializers, so
		// these assignments survive; giving one of those declarations an initializer such as =
		// null would erase its handler. Handlers created without a Looper bind to the Looper of
		// the thread that constructs the fragment.
		revokeCommentHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				Log.info("revokeCommentHandler");
				// Runs once the remote delete started in revokeComment has answered, whatever the
				// message holds: it reloads the list, and revokeRearUpdateCommentHandler then
				// closes the option dialog. Without a list it only closes the dialog.
				if(mCommentList != null){
					mCommentList.update(revokeRearUpdateCommentHandler);
				}else{
					if(commentMoreOptionDialog != null){
						commentMoreOptionDialog.dismiss();
					}
					commentMoreOptionDialog = null;
				}
				return false;
			}
		});	 
		 
		// Unlike updateCommentHandler, this clears the list before reading msg.obj, so a missing
		// or empty result leaves the list empty; it also neither scrolls nor restarts the refresh
		// timer.
		revokeRearUpdateCommentHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Log.info("revokeRearUpdateCommentHandler");
				comments.clear();
				if(msg != null && msg.obj != null){
					@SuppressWarnings("unchecked")
					ArrayList<Comment> list = (ArrayList<Comment>)msg.obj;
					if(list.size() > 0){
						comments.addAll(list);
					}
				}
				// True when at least one comment is still uploading, which makes the one-second
				// timer in refreshMessageDetailList keep redrawing the rows.
				isRefreshMessageDetailList = false;
				if (comments.size() > 0) {
					for (int i = 0; i < comments.size(); i++) {
						if (comments.get(i) != null) {
							if (comments.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								isRefreshMessageDetailList = true;
								break;
							}
						}
					}
				}
				if(communicationnote_adapter != null){
					communicationnote_adapter.notifyDataSetChanged();
				}	
				if(ls_communication != null){
					ls_communication.onRefreshComplete();
				}
				if(comments.size() > 0){
					if(ls_communication != null){
						ls_communication.removeEmptyView();
					}
				}else {
					if (emptyView != null) {
						// Code 1 or a null message shows the load-failure text; any other code
						// shows the no-new-content text.
						if(msg != null && msg.what != 1){
							emptyView.setText(R.string.no_content_update);
						}else {
							emptyView.setText(R.string.load_data_shi_bai);
						}
						if(ls_communication != null){
							ls_communication.setEmptyView(emptyView);
						}
					}
				}
				if(commentMoreOptionDialog != null){
					commentMoreOptionDialog.dismiss();
				}
				commentMoreOptionDialog = null;
			}
		};
		
		// Receives every result of updateCommentList. Codes 0 and 2 count as success; any other
		// code, or a null message, switches the empty view to the failure text.
		updateCommentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				emptyView.setText(mContext.getResources().getString(R.string.no_content_update));
				if (msg==null||msg.what != 0&&msg.what != 2) {
					if(mContext != null){
						emptyView.setText(mContext.getResources().getString(R.string.load_data_shi_bai));
					}
				}
				// Measured before the list changes: the user counts as at the bottom when the last
				// visible position is at least the adapter's item count.
				boolean isBottom = false;
				if(mListView != null && communicationnote_adapter != null && mListView.getLastVisiblePosition() >= communicationnote_adapter.getCount()){
					isBottom = true;
				}
				if (msg != null && msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<Comment> list = (ArrayList<Comment>)msg.obj;
					// An empty result keeps the comments already shown instead of blanking the
					// list.
					if(comments != null && list.size() > 0){
						comments.clear();
						comments.addAll(list);
					}
				}
				isRefreshMessageDetailList = false;
				if(comments != null && comments.size() > 0){
					for (int i = 0; i < comments.size(); i++) {
						if(comments.get(i) != null) {
							if(comments.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
								isRefreshMessageDetailList = true;
								break;
							}
						}
					}
				}
				if(comments == null || comments.size() <= 0){
					if(ls_communication != null && emptyView != null){
						ls_communication.setEmptyView(emptyView);
					}
				}
				if(communicationnote_adapter != null){
					communicationnote_adapter.notifyDataSetChanged();
				}
				// User-driven loads always jump to the last comment; timer loads do so only if the
				// user was already at the bottom. With no comments the selection is -1.
				if((!isTimerUpdate || isBottom) && mListView != null && communicationnote_adapter != null){
					mListView.setSelection(comments.size() - 1);
				}
				if(ls_communication != null){
					ls_communication.onRefreshComplete();
				}
				if(InitMicroCourse.mainInterface != null){
					InitMicroCourse.mainInterface.hiddenRotatingLoadingLayout();
				}
				// Closes the refresh loop: each finished update schedules the next timer update
				// through runTime. Once destroyPage has set isPageDestroyed, a late answer no
				// longer restarts the loop.
				if (!isPageDestroyed) {
					runTime();
				}
			}
		};
		
		timerHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// 100 is the only code runTime's timer sends.
				if(msg.what == 100){
					updateCommentList(true);
				}
			}
		};
		
		// Receives each upload result forwarded by the per-upload handler built in uploadComment;
		// destroyPage nulls it so late results no longer reload the list.
		uploadHandler = new Handler(new Handler.Callback() {		
			@Override
			public boolean handleMessage(Message msg) {
				// Only code 0 triggers a reload. The sent files are deleted by the per-upload
				// handler in uploadComment.
				if(msg.what == 0){
					// Passing false marks the reload as user-driven, so the list scrolls to the
					// end to show the new comment.
					updateCommentList(false);
				}
				return false;
			}
		});
		refreshMessageDetailListTimer = null;
		// Answers a pull-down load of more comments. It uses the same success codes as
		// updateCommentHandler but also shows a toast on failure, keeps the current list on an
		// empty result, and neither scrolls nor restarts the timer.
		moreCommentHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (comments == null) {
					return;
				}
				if (msg==null||msg.what != 0&&msg.what != 2) {
					emptyView.setText(getResources().getString(R.string.load_data_shi_bai));
					MyToast.show(getResources().getString(R.string.load_data_shi_bai), Toast.LENGTH_SHORT);
				}				
				if (msg != null && msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<Comment> list = (ArrayList<Comment>)msg.obj;
					if(list.size() > 0){
						comments.clear();
						comments.addAll(list);
					}
				}
				if(comments == null || comments.size() <= 0){
					ls_communication.setEmptyView(emptyView);
				}
				communicationnote_adapter.notifyDataSetChanged();	
				
				if(ls_communication != null){
					ls_communication.onRefreshComplete();
				}
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = container.getContext();
		Activity mAcitivity = this.getActivity();
		if (mAcitivity != null) {
			// The page is shown in portrait only; the orientation is changed only if it differs.
			if (mAcitivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				mAcitivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		SingleActivityPage mSingleActivityPage = null;
		SingleActivityPageManager mSingleActivityPageManager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
		if (mSingleActivityPageManager != null) {
			mSingleActivityPage = mSingleActivityPageManager.getCurrentPageLink();
			if (mSingleActivityPage != null) {
				JSONObject param = mSingleActivityPage.getPageParameter();
				if (param != null) {
					try {
						if (param.has(PARAM_KEY_COURSEHOUR_ID) && !param.isNull(PARAM_KEY_COURSEHOUR_ID)) {
							this.param_coursehourID = param.getString(PARAM_KEY_COURSEHOUR_ID);
						}
						if (param.has(PARAM_KEY_COMMENTS_CONTAINER) && !param.isNull(PARAM_KEY_COMMENTS_CONTAINER)) {
							this.param_commentsContainer = param.getString(PARAM_KEY_COMMENTS_CONTAINER);
						}
						if (param.has(PARAM_KEY_TITLE) && !param.isNull(PARAM_KEY_TITLE)) {
							this.param_title = param.getString(PARAM_KEY_TITLE);
						}
						if(param.has("unionGlobalData") && !param.isNull("unionGlobalData")) {
							// The global data is stored in the JSON object as a plain Java object
							// and read back by casting.
							unionGlobalData = (UnionGlobalData)param.get("unionGlobalData");
						}
						// Clears the parameters so they are taken only once; a later read of this
						// page's parameters finds none.
						mSingleActivityPage.setPageParameter(null);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		View view = inflater.inflate(R.layout.discussion_area_page, container, false);

		if(unionGlobalData != null) {
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			tifAqua = unionGlobalData.getTifAqua();
			tifUser = unionGlobalData.getTifUser();
			// Without any of the three objects the page goes back at once and returns the inflated
			// view without wiring it up.
			if(iecsAppUser != null && tifAqua != null && tifUser != null) {
				// Order matters: initCommentList uses the objects read above, creates the adapter
				// and starts the first load, and refreshMessageDetailList then starts the
				// one-second redraw timer.
				initView(view);
				initCommentList(view);
				initInputControls(view);
				refreshMessageDetailList();
			}else {
				mSingleActivityPageManager.back();
			}
		}else {
			mSingleActivityPageManager.back();
		}
		return view;
	}
	
	private void initView(View view){
		ImageButton back_ib = (ImageButton) view.findViewById(R.id.back_ib);
		back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});		
		TextView className_tv = (TextView) view.findViewById(R.id.title_tv);
		className_tv.setText(param_title);
	}
	private void initCommentList(View view){
		jumpFirstCommentBtn_iv = (ImageView)view.findViewById(R.id.libmc_dp_jumpFirstCommentBtn_iv);
		ViewGroup.LayoutParams layoutParams = jumpFirstCommentBtn_iv.getLayoutParams();
		// Sizes the button from 75 by 104 design pixels, scaled by DisplayUtil to the screen.
		layoutParams.width = (int)DisplayUtil.widthpx2px(75f);
		layoutParams.height = (int)DisplayUtil.heightpx2px(104f);
		jumpFirstCommentBtn_iv.setLayoutParams(layoutParams);
		jumpFirstCommentBtn_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		jumpFirstCommentBtn_iv.setVisibility(View.GONE);
		
		if (mContext != null) {
			// The handlers later switch this view's text between the no-new-content and
			// load-failure strings.
			emptyView = new TextView(mContext);
			emptyView.setTextColor(getResources().getColor(R.color.micro_course_lib_black));
			emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			emptyView.setText(R.string.no_content);
		}
		
		ls_communication = (PullToRefreshListView) view.findViewById(R.id.mdlp_messageDetailList_prl);
		// In BOTH mode, pulling down loads more comments through moreCommentHandler and pulling up
		// runs a normal update. The refresh labels use the pull_getmore strings and the get-more
		// labels use the pull_refresh strings, matching that swap.
		ls_communication.setMode(PullToRefreshBase.Mode.BOTH);
		ls_communication.setScrollingWhileRefreshingEnabled(true);
		ls_communication.getLoadingLayoutProxy().setRefreshPullLabel(getResources().getString(R.string.pull_getmore_pull_label));
		ls_communication.getLoadingLayoutProxy().setRefreshRefreshingLabel(getResources().getString(R.string.pull_getmore_refreshing_label));
		ls_communication.getLoadingLayoutProxy().setRefreshReleaseLabel(getResources().getString(R.string.pull_getmore_release_label));
		ls_communication.getLoadingLayoutProxy().setGetMorePullLabel(getResources().getString(R.string.pull_refresh_pull_label));
		ls_communication.getLoadingLayoutProxy().setGetMoreRefreshingLabel(getResources().getString(R.string.pull_refresh_refreshing_label));
		ls_communication.getLoadingLayoutProxy().setGetMoreReleaseLabel(getResources().getString(R.string.pull_refresh_release_label));
		mListView = ls_communication.getRefreshableView();
		// The adapter receives the shared comments list, not a copy made here.
		communicationnote_adapter = new DiscussionAreaAdapter(mContext, unionGlobalData, tifUser, comments);
		ls_communication.setAdapter(communicationnote_adapter);		
		ls_communication.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(mCommentList != null){
					mCommentList.more(moreCommentHandler);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateCommentList(false);
			}
		});
		
		// The loading spinner shown here is hidden by updateCommentHandler when the first load
		// answers, or by onPause.
		if(mCommentList == null && param_coursehourID != null && param_commentsContainer != null){
			if(InitMicroCourse.mainInterface != null){
				InitMicroCourse.mainInterface.showRotatingLoadingLayout();
			}
			mCommentList = new CommentList(unionGlobalData, tifAqua, param_coursehourID, param_commentsContainer, false);
			updateCommentList(false);			
		}
	}
	
	private Handler revokeCommentHandler;
	/**
	 * Offers the option dialog only for the current user's own comments, where commenter must
	 * equal iecsAppUser.Id exactly. Revoking first removes the comment from mCommentList and then
	 * deletes its stored object; the answer goes to revokeCommentHandler, which reloads the list.
	 */
	public void revokeComment(final Comment _comment) {
		Log.info("revokeComment _comment" + _comment);
		if(_comment != null && _comment.commenter != null && !TextUtils.isEmpty(_comment.commenter)){
			if (_comment.commenter.compareTo(iecsAppUser.Id) == 0) {
				commentMoreOptionDialog = new CommentMoreOptionView(mContext, _comment.mtime, new com.syterix.commentmoreoptionview.CommentMoreOptionView.OnClickListener() {

					@Override
					public void revokeBtnClick() {
						if (mCommentList != null) {
							mCommentList.deleteComment(_comment);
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
	}
	
	private Handler revokeRearUpdateCommentHandler;
	
	private Handler updateCommentHandler;
	/**
	 * Does nothing while mCommentList is null. Only timerHandler passes true; pull-up, the first
	 * load and finished uploads pass false.
	 */
	public void updateCommentList(boolean _isTimerUpdate){
		if(mCommentList != null){
			isTimerUpdate = _isTimerUpdate;
			mCommentList.update(updateCommentHandler);
		}
	}
	
	private Handler timerHandler; 
	/**
	 * Set only by destroyPage, and checked before the refresh chain is restarted.
	 */
	private boolean isPageDestroyed = false;
	/**
	 * Cancelling the previous timer first means at most one refresh is ever waiting. The daemon
	 * Timer fires once after 15000 ms; its run() executes on the timer thread and only posts code
	 * 100, so the update itself starts on timerHandler's thread.
	 */
	private void runTime(){
		if(timer != null){
			timer.cancel();
		}
	    timer = new Timer(true); 
		TimerTask timerTask = new TimerTask() { 
			@Override
			public void run() {
				Message message = timerHandler.obtainMessage(100);
				timerHandler.sendMessage(message);
			} 
		};
		timer.schedule(timerTask, discussionRefreshCommentInterval);
	}
	
	private void initInputControls(View view){
		confirmPhotoView_cpv = (ConfirmPhotoView) view.findViewById(R.id.libmc_dp_confirmPhotoView_cpv);
		// The file argument is not used; the photo was already stored in mCommentPhotoFile by the
		// camera result listener.
		confirmPhotoView_cpv.setCallBackListener(new ConfirmPhotoView.CallBackListener() {
			@Override
			public void confirmClick(File _file) {
				uploadComment();
			}
		});
		mInputControlsView = (InteractivInputControlsView)view.findViewById(R.id.mdlp_sendMessage_iicv);
		mInputControlsView.setInteractiveInputUpRootLinearLayoutBackground(R.drawable.nb_inputcontrolview_root_bg);
		mInputControlsView.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
		mInputControlsView.setToggleStatusResId(R.drawable.nb_discussion_voice, 
				R.drawable.nb_input_controls_voice_status_button);
		mInputControlsView.setMoreImageButtonResId(R.drawable.nb_input_controls_more_button_normal);
		mInputControlsView.setTextInputEditTextResId(R.drawable.nb_input_controls_input_box_bg);
		mInputControlsView.setTextInputEditTextSize(22.0f);
		mInputControlsView.setSendTextButtonResId(R.drawable.nl_send_bg_icon); 
		mInputControlsView.setSendTextButtonTextColor(getResources().getColor(R.color.color_black_transparent));
		mInputControlsView.setSendVoiceButtonResId(R.drawable.nl_input_controls_input_box_bg);
		mInputControlsView.setSendVoiceButtonTextColor(getResources().getColor(R.color.color_voicebuttontext));
		mInputControlsView.setInteractiveInputDownRootLinearLayoutResId(R.color.nl_interactive_input_down_root_linearlayout_bg_color);
		mInputControlsView.setVideoImageViewResId(R.drawable.nl_input_controls_video_button_bg_normal);
		mInputControlsView.setPhotoImageViewResId(R.drawable.nl_input_controls_photo_button_bg_normal);
		mInputControlsView.setPhotoTextViewTextColor(getResources().getColor(R.color.color_a0a0a0));
		mInputControlsView.setVideoTextViewTextColor(getResources().getColor(R.color.color_a0a0a0));
		
		mInputControlsView.setOptionOkButton1ResId(R.drawable.intearactive_input_option_ok_button_one_bg_self);
		mInputControlsView.setOptionOkButton2ResId(R.drawable.intearactive_input_option_ok_button_two_bg_self);
		mInputControlsView.setOptionCancelButtonResId(R.drawable.intearactive_input_option_cancel_button_one_bg_self);
		mInputControlsView.setSendVoiceButtonEnabled(true);


		mInputControlsView.setOnSendVoiceTouchListener(new InteractivInputControlsView.OnSendVoiceTouchListener() {
			@Override
			public boolean onSendVoiceTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					mInputControlsView.setSendVoiceButtonEnabled(true);
					if (mContext != null && iecsAppUser.name != null) {
						// A failed start only shows a toast, and nothing is recorded or sent.
						if (MyAudioRecord.startRecording(mContext, iecsAppUser.name)) {
							if (mInputControlsView != null) {
								mInputControlsView.showVoicePromptDialog(R.drawable.intearactive_voice_prompt_bg_self);
							}
						} else {
							MyToast.show("音频设备被占用", Toast.LENGTH_LONG);
						}
					}
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					// The button stays disabled while the delayed stop runs, so a new press cannot
					// start another recording first; the result handler enables it again.
					mInputControlsView.setSendVoiceButtonEnabled(false);
					if (mInputControlsView != null) {
						mInputControlsView.hideVoicePromptDialog();
					}
					// A non-null start time is taken to mean a recording exists to stop; otherwise
					// the button is enabled again at once.
					if (MyAudioRecord.startTime != null) {
						// Created on the thread handling the touch, so its callback runs there
						// even though the timer thread sends the messages.
						final Handler handler = new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								// The page may have been left (input view nulled, fragment detached) during the delay.
								if (mInputControlsView != null) {
									mInputControlsView.setSendVoiceButtonEnabled(true);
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
						Timer timer = new Timer();
						// Recording is stopped 1000 ms after release, on the timer's thread. A
						// missing file or a fileLength below 1 sends 0 and shows the too-short
						// toast; otherwise the file becomes the pending voice attachment and code
						// 1 calls uploadComment.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								MyAudioRecord.VoiceFile _file = MyAudioRecord.stopRecording();
								if (_file == null || _file.fileLength < 1) {
									handler.sendEmptyMessage(0);
								} else {
									mCommentVoiceFile = _file;
									handler.sendEmptyMessage(1);
								}
							}
						}, 1000);
					} else {
						mInputControlsView.setSendVoiceButtonEnabled(true);
					}
				} else if (e.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mInputControlsView != null) {
						mInputControlsView.hideVoicePromptDialog();
					}
					// A cancelled gesture stops the recording and deletes its file, so nothing is
					// sent.
					MyAudioRecord.VoiceFile _file = MyAudioRecord.stopRecording();
					MyAudioRecord.deleteFile(_file.mFile);
				}
				return false;
			}
		});
		mInputControlsView.setOnSendTextClickListener(new InteractivInputControlsView.OnSendTextClickListener() {
			@Override
			public void onSendTextClick(View v) {
				// The edit box is cleared before sending. An empty string passes this check, but
				// uploadComment then returns early unless an attachment is pending.
				if (mInputControlsView != null && mInputControlsView.getTextInputEditTextValue() != null) {
					mCommentContent = mInputControlsView.getTextInputEditTextValue();
					mInputControlsView.setTextInputEditTextValue(null);
					uploadComment();
				}
			}
		});
		mInputControlsView.setOnOptionDlgButtonClickListener(new InteractivInputControlsView.OnOptionDlgButtonClickListener() {
			@Override
			public void onOptionDlgButtonClick(View v, String option){
				if (option != null) {
					// Each of the four options picks a photo or video type and a camera or album
					// source; the result comes back through the listener registered below.
					if (option.equals(mInputControlsView.option_paiZhaoPian)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_CAMERA, getActivity());
					} else if (option.equals(mInputControlsView.option_xuanZheZhaoPian)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_ALBUM, getActivity());
					} else if (option.equals(mInputControlsView.option_paiShiPin)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_CAMERA, getActivity());
					} else if (option.equals(mInputControlsView.option_xuanZheShiPin)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_ALBUM, getActivity());
					}
				}
			}
		});
		MyUseCamera.setMyUseCameraResultInterfaceListener(new MyUseCamera.MyUseCameraResultInterface() {
			@Override
			public void myUseCameraResultPath(String path, int type) {
				// A null or empty path is ignored, so the pending fields stay as they were.
				if (path != null && path.length() > 0) {
					File file = new File(path);
					// TYPE_PHOTO is confirmed through the photo preview and TYPE_VIDEO through the prompt
					// dialog. Both end in uploadComment.
					if (type == MyUseCamera.TYPE_PHOTO) {
						mCommentPhotoFile = file;
						confirmPhotoView_cpv.show(mCommentPhotoFile);
					} else if (type == MyUseCamera.TYPE_VIDEO) {
						mCommentVideoFile = file;
						showPromptDialog(mContext);
					}
				}
			}
		});
	}
	
	private Handler uploadHandler;
	private ArrayList<Handler> sentUploadHandlers = new ArrayList<Handler>();
	
	/**
	 * Sends all pending content as one comment. It returns early, changing nothing, when no usable
	 * content exists: for example a voice file with fileLength 0, empty text and no photo or
	 * video. Text plus a pending photo go out together.
	 */
	private void uploadComment() {
		 
		if((mCommentVoiceFile == null || mCommentVoiceFile.fileLength < 1 || mCommentVoiceFile.mFile == null) &&
				(mCommentContent == null || mCommentContent.length() <= 0) &&
				(mCommentPhotoFile == null || mCommentPhotoFile.length() <= 0) &&
				(mCommentVideoFile == null || mCommentVideoFile.length() <= 0)){
			return;
		}
		if (mInputControlsView != null) {
			mInputControlsView.showOrHideMoreActionLayout(View.GONE);
		}		
		// If building the metadata throws, the exception is logged and the comment still goes out
		// with whichever keys were put before the failure.
		final Comment comment = new Comment(unionGlobalData, tifAqua);
		JSONObject commentContent = new JSONObject();
		try {
			if(mCommentContent != null && mCommentContent.length() > 0){
				commentContent.put(Comment.META_COMMENT_CONTENT, mCommentContent);
			}
			if(iecsAppUser != null && iecsAppUser.Id != null){			
				commentContent.put(Comment.META_COMMENT_COMMENTER, iecsAppUser.Id);
				commentContent.put(Comment.META_COMMENT_COMMENTER_IECS_USER_ID, iecsAppUser.Id);
			}
			if(iecsAppUser != null && iecsAppUser.name != null){
				commentContent.put(Comment.META_COMMENT_COMMENTER_NAME, iecsAppUser.name);
			}
			if(param_coursehourID != null){
				commentContent.put(Comment.META_COMMENT_PARENTOBJECTID, param_coursehourID);
			}
			//判断是否是教师
			if (this.iecsAppUser != null && this.iecsAppUser.checkIsTeacher()) {
				commentContent.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "1");
			} else {
				commentContent.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "0");
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		ArrayList<attachmentFile> attachmentFiles = new ArrayList<attachmentFile>();
		if (mCommentVoiceFile != null && mCommentVoiceFile.mFile != null && mCommentVoiceFile.fileLength >= 1) {
			// Voice is attached under the same test that made it count above; photo and video are
			// attached whenever set.
			attachmentFiles.add(new attachmentFile(mCommentVoiceFile.mFile, "voice", mCommentVoiceFile.fileLength));
		}
		if (mCommentPhotoFile != null) {
			attachmentFiles.add(new attachmentFile(mCommentPhotoFile, "image"));
		}
		if (mCommentVideoFile != null) {
			attachmentFiles.add(new attachmentFile(mCommentVideoFile, "vedio"));
		}
		// Without both IDs no upload is started, yet the pending fields are still cleared below,
		// so the input is dropped.
		if(param_coursehourID != null && param_commentsContainer != null){
			// Each post gets its own folder: the course hour's comment root, then the container,
			// the user ID, an underscore and the current time in ms, e.g. user u1 at 12345 ms
			// gives a folder ending in u1_12345/.
			String pathAndName = MyDataTifDefaultValue.getCommentRootFolderPath(param_coursehourID)
					+ param_commentsContainer + iecsAppUser.Id + "_" 
					+ TimeUtil.aquaCurrentTimeMillis() + "/";
			Log.info("pathAndName" + pathAndName);
			// Copied because the pending fields are cleared as soon as create returns, long before
			// the upload answers.
			final MyAudioRecord.VoiceFile sentVoiceFile = mCommentVoiceFile;
			final File sentPhotoFile = mCommentPhotoFile;
			final File sentVideoFile = mCommentVideoFile;
			// The upload holds its handler only weakly, so the page keeps it until it has answered.
			Handler sentUploadHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// The message's target is this handler, so removing it lets the handler be
					// collected once its answer is handled.
					sentUploadHandlers.remove(msg.getTarget());
					//上传完成时删除文件. A failed upload keeps them for the retry offered on its row.
					if (msg.what == 0) {
						if (sentVoiceFile != null && sentVoiceFile.mFile != null) {
							MyAudioRecord.deleteFile(sentVoiceFile.mFile);
						}
						if (sentVideoFile != null) {
							MyUseCamera.deleteFile(sentVideoFile);
						}
						if (sentPhotoFile != null) {
							MyUseCamera.deleteFile(sentPhotoFile);
						}
					}
					if (uploadHandler != null) {
						// dispatchMessage runs uploadHandler's callback right away on this thread
						// with the same message, so code 0 reloads the list.
						uploadHandler.dispatchMessage(msg);
					}
					return false;
				}
			});
			// Registered before create so the handler is already held when the upload starts.
			sentUploadHandlers.add(sentUploadHandler);
			comment.create(pathAndName, commentContent, attachmentFiles, new ProgressCallBack<aquaObject>() {
				@Override
				public void progress(int _progress, aquaObject _object) {
					Log.info("ProgressCallBack _progress = " + _progress);
				}
			}, sentUploadHandler);
			InitMicroCourse.mainInterface.hideSoftKeyboard();
		}

		// Cleared whether or not an upload was started, so the next send starts empty.
		mCommentContent = null;
		mCommentVoiceFile = null;
		mCommentPhotoFile = null;
		mCommentVideoFile = null;
		
		// Redraws from CommentList's current list at once, without starting an update.
		if (mCommentList != null) {
			getUploadingCommentsData();
		}
		
	}
	
	/**
	 * Rebuilds the shared comments list from mCommentList's list, skipping null entries, then
	 * refreshes the uploading flag, the empty view and the adapter.
	 */
	public void getUploadingCommentsData() {
		if(comments != null && comments.size() > 0){
			comments.clear();
		}
		// mCommentList must be non-null here.
		// taken once: while a worker refills the list each getList() returns another list
		ArrayList<aquaObject> list = mCommentList.getList();
		for (int i = 0; i < list.size(); i++) {
			Comment comment = (Comment) list.get(i);
			if (comment != null) {
				comments.add(comment);
			}
		}
		isRefreshMessageDetailList = false;
		for (int i = 0; i < comments.size(); i++) {
			if (comments.get(i) != null) {
				if(comments.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING){
					isRefreshMessageDetailList = true;
					break;
				}
			}
		}
		if(comments == null || comments.size() <= 0){
			ls_communication.setEmptyView(emptyView);
		}
		if(communicationnote_adapter != null){
			communicationnote_adapter.notifyDataSetChanged();
		}
		if(ls_communication != null){
			ls_communication.onRefreshComplete();
		}
		// isTimerUpdate is whatever the latest updateCommentList call left, so a post made right
		// after a timer refresh does not scroll here.
		if (!isTimerUpdate && mListView != null && communicationnote_adapter != null) {
			mListView.setSelection(comments.size() - 1);
		}
	}
	
	private Timer refreshMessageDetailListTimer = null;
	/**
	 * Written on the main thread by the load handlers and read on the redraw timer's thread.
	 */
	public boolean isRefreshMessageDetailList = false;
	/**
	 * Creates the redraw timer only once: first run after 1000 ms, then every 1000 ms until
	 * destroyPage cancels it. Each run redraws only while a comment is uploading, and posts to the
	 * main Looper because the adapter must be notified on the UI thread.
	 */
	private void refreshMessageDetailList() {
		if (refreshMessageDetailListTimer == null) {
			refreshMessageDetailListTimer = new Timer();
			refreshMessageDetailListTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (isRefreshMessageDetailList) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if(communicationnote_adapter != null){
									communicationnote_adapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			}, 1000, 1000);
		}
	}
	
	/**
	 * The dialog is built once with the first context given and reused afterwards. Confirming
	 * sends the pending video; the negative button and a back-key cancel drop the pending video
	 * and photo. Touching outside does not cancel it.
	 */
	private void showPromptDialog(Context _mContext) {
		if (mPromptDialog == null) {
			mPromptDialog = new AlertDialog.Builder(_mContext).setTitle(_mContext.getResources().getString(R.string.que_ren_shi_yong_ma))
					.setPositiveButton(_mContext.getResources().getString(R.string.define), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							uploadComment();
							dialog.dismiss();
						}
					}).setNegativeButton(_mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mCommentVideoFile = null;
							mCommentPhotoFile = null;
							dialog.dismiss();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							mCommentVideoFile = null;
							mCommentPhotoFile = null;
						}
					}).create();
		}
		if (mPromptDialog != null && !mPromptDialog.isShowing()) {
			mPromptDialog.setCanceledOnTouchOutside(false);
			mPromptDialog.show();
		}
	}
	public void back(){
		// An open photo preview takes the back press first and drops the pending photo; only
		// otherwise does the page manager go back.
		if(confirmPhotoView_cpv.isShow()){
			confirmPhotoView_cpv.hide();
			mCommentPhotoFile = null;
		}else{
			SingleActivityPageManager mSingleActivityPageManager = ActivityPageManager
					.getSingleActivityPageManagerByName(InitMicroCourse.activityName);
			if (mSingleActivityPageManager != null) {
				mSingleActivityPageManager.back();
			}
		}
	}
	
	@Override
	public void onResume() {
		Log.info("onResume");
		super.onResume();
	}	
	
	/**
	 * 停止定时刷新并隐藏加载动画。
	 */
	@Override
	public void onPause() {
		Log.info("onPause");
		// Once the timer is cleared, the refresh chain starts again only when updateCommentHandler
		// next runs and calls runTime; onResume does not restart it.
		if(timer != null){
			timer.cancel();
		}
		timer = null;
		if(InitMicroCourse.mainInterface != null){
			InitMicroCourse.mainInterface.hiddenRotatingLoadingLayout();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// Resources are released before the superclass tears the fragment down.
		destroyPage();
		super.onDestroy();
	}

	/**
	 * 销毁页面时，释放所有资源。
	 */
	private void destroyPage() {
		// Set first so an update answering later cannot restart the refresh timer through runTime.
		isPageDestroyed = true;
		if(commentMoreOptionDialog != null){
			commentMoreOptionDialog.dismiss();
		}
		commentMoreOptionDialog = null;	
		if (refreshMessageDetailListTimer != null) {
			refreshMessageDetailListTimer.cancel();
			refreshMessageDetailListTimer = null;
		}
		if (communicationnote_adapter != null) {
			communicationnote_adapter.destroy();
		}
		if (mPromptDialog != null) {
			if (mPromptDialog.isShowing()) {
				mPromptDialog.dismiss();
			}
			mPromptDialog = null;
		}
		if (uploadHandler != null) {
			// Later upload results then skip the reload, while the per-upload handlers still
			// delete the files of successful uploads.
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

		if(comments != null && comments.size() > 0){
			comments.clear();
		}
		// The adapter was destroyed above, before the shared list is dropped; moreCommentHandler
		// returns early once the list is null.
		comments = null;
		if (mCommentList != null) {
			mCommentList = null;
		}
		if (communicationnote_adapter != null) {
			communicationnote_adapter = null;
		}
		if (ls_communication != null) {
			ls_communication.removeAllViewsInLayout();
		}
		ls_communication = null;
		if (mInputControlsView != null) {
			mInputControlsView.hideSoftKeyboard();
			mInputControlsView = null;
		}
	}
	
	/**
	 * Assigned in the instance initializer; a declaration without an initializer keeps that
	 * assignment.
	 */
	private Handler moreCommentHandler;
}
