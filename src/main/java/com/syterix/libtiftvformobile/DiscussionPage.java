/*
 * Fragment page that lists the comments of the selected course hour in a pull-to-refresh list and
 * posts new text, voice, photo or video comments to it. onCreateView reads optional title,
 * back-page and container parameters from the current page of the TifActivity page manager, builds
 * the views, loads the list and starts a one-second redraw timer. Loading goes through
 * CommentList: update answers on updateCommentHandler, which refills the shared comments list
 * behind the adapter and calls runTime, whose timer calls update again, so the list reloads in a
 * loop until onPause cancels the timer. The input listeners fill the pending mComment fields,
 * uploadComment sends them as one Comment through create and clears them, and the completion
 * handler deletes the sent files on success and triggers another update.
 * isRefreshMessageDetailList, set while any comment is uploading, is what keeps the redraw timer
 * redrawing.
 */
package com.syterix.libtiftvformobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView.OnOptionDlgButtonClickListener;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView.OnSendTextClickListener;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView.OnSendVoiceTouchListener;
import com.syterix.libtiftvformobile.adapter.DiscussionAdapter;
import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.libtiftvformobile.data.aqua.AquaData;
import com.syterix.libtiftvformobile.data.aqua.Comment;
import com.syterix.libtiftvformobile.data.aqua.CommentList;
import com.syterix.libtiftvformobile.view.TopMenuView;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibbase.audio.MyAudioRecord.VoiceFile;
import com.syterix.mylibbase.audio.PlayAudio;
import com.syterix.mylibbase.camera.MyUseCamera;
import com.syterix.mylibbase.camera.MyUseCamera.MyUseCameraResultInterface;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshBase.Mode;
import com.syterix.refreshlibrary.PullToRefreshBase.OnRefreshListener2;
import com.syterix.refreshlibrary.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class DiscussionPage extends MyFragment {
	/**
	 * Keys read from the current page's JSON parameter in onCreateView; each one is optional, and
	 * a missing key or a JSON null leaves the matching field null.
	 */
	public static final String PARAM_KEY_COMMENTS_CONTAINER = "param_key_comments_container";

	public static final String PARAM_BACK_PAGE_NAME = "param_back_page_name";

	public static final String PARAM_PAGE_TITLE = "param_page_title";

	private static Logger Log = Logger.getLogger(DiscussionPage.class);

	/**
	 * Taken from the container in onCreateView, so it is null until the view is built; the
	 * handlers and the prompt dialog read resources through it.
	 */
	private Context mContext = null;

	private PullToRefreshListView ls_communication = null;

	private ListView mListView = null;

	private InteractivInputControlsView mInputControlsView = null;

	/**
	 * Pending parts of the next comment. The voice recorder, the send-text button and the camera
	 * callback fill them, and uploadComment sends whatever is non-empty as one comment and then
	 * sets all four back to null.
	 */
	private VoiceFile mCommentVoiceFile = null;

	private String mCommentContent = null;

	private File mCommentPhotoFile = null;

	private File mCommentVideoFile = null;

	/**
	 * Created once in initCommentList, and only when a course hour ID is selected, so every
	 * refresh path checks it for null first.
	 */
	private CommentList mCommentList = null;
	/**
	 * Backing list handed to the adapter; the handlers refill it in place with clear and addAll so
	 * the adapter keeps seeing the same list object.
	 */
	private List<Comment> comments = null;
	private DiscussionAdapter communicationnote_adapter = null;

	/**
	 * One-shot timer armed by runTime after each list update. isTimerUpdate records whether the
	 * update in flight came from that timer; when it did, the handlers skip scrolling to the end,
	 * so periodic reloads leave the scroll position alone.
	 */
	private Timer timer = null;
	private boolean isTimerUpdate = false;

	private AlertDialog mPromptDialog = null;
	// create holds its handler only weakly, so each upload's handler is kept here until it answers.
	private ArrayList<Handler> sendingHandlers = new ArrayList<Handler>();
	/**
	 * Shown by the list when there are no comments; the handlers switch its text between the
	 * no_content_update and load_data_shi_bai strings according to the result code.
	 */
	private TextView emptyView = null;
	/**
	 * Page manager of TifActivity; its current page supplies the parameters and back() uses it to
	 * leave the page.
	 */
	private SingleActivityPageManager manager = null;
	private String param_commentsContainer = null;
	private String paramBackPageName = null;
	private String paramPageTitle = null;

	/**
	 * Forces portrait and resize-on-keyboard, then reads the page parameters before building any
	 * view, because initView needs the title and initCommentList needs the container path.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = container.getContext();
		Activity activity = this.getActivity();
		if (activity != null) {
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// ADJUST_RESIZE shrinks the window when the soft keyboard opens so the input bar stays
			// visible; destroyPage sets ADJUST_PAN back.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		manager = ActivityPageManager
				.getSingleActivityPageManagerByName(TifActivity.class.getName());
		if (manager != null) {
			SingleActivityPage currMyPage = manager.getCurrentPageLink();
			if (currMyPage != null) {
				JSONObject currJsonParam = currMyPage.getPageParameter();
				if (currJsonParam != null) {
					try {
						// isNull is checked too, so a JSON null leaves the field null instead of
						// being read back as text.
						if (currJsonParam.has(PARAM_KEY_COMMENTS_CONTAINER)
								&& !currJsonParam.isNull(PARAM_KEY_COMMENTS_CONTAINER)) {
							param_commentsContainer = currJsonParam.getString(PARAM_KEY_COMMENTS_CONTAINER);
						}
						if (currJsonParam.has(PARAM_BACK_PAGE_NAME) && !currJsonParam.isNull(PARAM_BACK_PAGE_NAME)) {
							paramBackPageName = currJsonParam.getString(PARAM_BACK_PAGE_NAME);
						}
						if (currJsonParam.has(PARAM_PAGE_TITLE) && !currJsonParam.isNull(PARAM_PAGE_TITLE)) {
							paramPageTitle = currJsonParam.getString(PARAM_PAGE_TITLE);
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View mView = inflater.inflate(R.layout.discussion_page, container, false);
		initView(mView);
		initCommentList(mView);
		initInputControls(mView);
		// Starts the one-second redraw timer, which does nothing until some comment is in the
		// uploading state.
		refreshMessageDetailList();
		return mView;
	}

	/**
	 * Sizes the title bar to 96 units through DisplayUtil.heightpx2px, wires the back button, and
	 * replaces the layout's title only when a non-empty title was passed.
	 */
	private void initView(View view) {
		final RelativeLayout discussionTitleBarRoot_rl = (RelativeLayout) view
				.findViewById(R.id.discussionTitleBarRoot_rl);
		LayoutParams discussionTitleBarRoot_rl_lp = discussionTitleBarRoot_rl.getLayoutParams();
		discussionTitleBarRoot_rl_lp.height = (int) (DisplayUtil.heightpx2px(96.0F));
		discussionTitleBarRoot_rl.setLayoutParams(discussionTitleBarRoot_rl_lp);

		final ImageButton discussionBackButton_ib = (ImageButton) view.findViewById(R.id.discussionBackButton_ib);

		discussionBackButton_ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		final TextView discussionTitle_tv = (TextView) view.findViewById(R.id.discussionTitle_tv);
		if ((paramPageTitle != null) && (paramPageTitle.length() > 0)) {
			discussionTitle_tv.setText(paramPageTitle);
		}
	}

	/**
	 * Builds the empty-state text, sets the list to pull in both directions and starts the first
	 * load. The pull-down labels use the getmore strings and the get-more labels use the refresh
	 * strings, which matches the listener below, where pulling down fetches more and pulling up
	 * reloads.
	 */
	private void initCommentList(View mView) {
		// Without a context no empty view is made, and emptyView stays null.
		if (mContext != null) {
			emptyView = new TextView(mContext);
			emptyView.setTextColor(getResources().getColor(R.color.color_dis_no_content));
			emptyView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			emptyView.setText(R.string.no_content);
		}
		ls_communication = (PullToRefreshListView) mView.findViewById(R.id.ls_cn_communication);
		ls_communication.setMode(Mode.BOTH);
		ls_communication.setScrollingWhileRefreshingEnabled(true);
		ls_communication.getLoadingLayoutProxy().setRefreshPullLabel(
				getResources().getString(R.string.pull_getmore_pull_label));
		ls_communication.getLoadingLayoutProxy().setRefreshRefreshingLabel(
				getResources().getString(R.string.pull_getmore_refreshing_label));
		ls_communication.getLoadingLayoutProxy().setRefreshReleaseLabel(
				getResources().getString(R.string.pull_getmore_release_label));
		ls_communication.getLoadingLayoutProxy().setGetMorePullLabel(
				getResources().getString(R.string.pull_refresh_pull_label));
		ls_communication.getLoadingLayoutProxy().setGetMoreRefreshingLabel(
				getResources().getString(R.string.pull_refresh_refreshing_label));
		ls_communication.getLoadingLayoutProxy().setGetMoreReleaseLabel(
				getResources().getString(R.string.pull_refresh_release_label));
		mListView = ls_communication.getRefreshableView();
		// An existing list is kept, so a view rebuilt without onDestroy still shows the comments
		// already loaded.
		if (comments == null) {
			comments = new ArrayList<Comment>();
		}
		communicationnote_adapter = new DiscussionAdapter(mContext, comments);
		ls_communication.setAdapter(communicationnote_adapter);
		ls_communication.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(com.syterix.refreshlibrary.PullToRefreshBase<ListView> refreshView) {
				if (mCommentList != null) {
					mCommentList.more(moreCommentHandler);
				}
			}

			@Override
			public void onPullUpToRefresh(com.syterix.refreshlibrary.PullToRefreshBase<ListView> refreshView) {
				// Pulling up runs a full, non-timer update, so the list scrolls to its end when
				// the answer comes.
				updateCommentList(false);
			}
		});
		// Only the first build with a selected course hour ID creates the list and loads it; the
		// rotating loader shown here is hidden by updateCommentHandler or by onPause.
		if ((mCommentList == null) && (InitLibraryTif.selectCourseHour != null)
				&& (InitLibraryTif.selectCourseHour.courseHourID != null)) {
			if (InitLibraryTif.mainInterface != null) {
				InitLibraryTif.mainInterface.showRotatingLoadingLayout();
			}
			mCommentList = new CommentList(AquaData.mAqua, InitLibraryTif.selectCourseHour.courseHourID,
					param_commentsContainer);
			updateCommentList(false);
		}

	}

	/**
	 * Styles the input bar and wires four inputs: hold-to-record voice, send text, the photo and
	 * video option dialog, and the camera result callback. Each input only fills a pending field
	 * and then reaches uploadComment, either directly or through the prompt dialog.
	 */
	private void initInputControls(View mView) {
		mInputControlsView = (InteractivInputControlsView) mView.findViewById(R.id.mInteractivInputControlsView);

		mInputControlsView.setInteractiveInputUpRootLinearLayoutBackground(R.color.top_menu_root_bg_color);

		mInputControlsView.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
		mInputControlsView.setToggleStatusResId(R.drawable.discussion_voice,
				R.drawable.input_controls_voice_status_button_normal);
		mInputControlsView.setMoreImageButtonResId(R.drawable.input_controls_more_button_normal);
		mInputControlsView.setTextInputEditTextResId(R.drawable.input_controls_input_box_bg);
		mInputControlsView.setTextInputEditTextSize(22.0F);
		mInputControlsView.setSendTextButtonResId(0);
		mInputControlsView.setSendTextButtonTextColor(getResources().getColor(R.color.white));
		mInputControlsView.setSendVoiceButtonResId(R.drawable.input_controls_send_voice_button_bg_normal_tif);
		mInputControlsView.setSendVoiceButtonTextColor(getResources().getColor(R.color.white));

		mInputControlsView
				.setInteractiveInputDownRootLinearLayoutResId(R.color.interactive_input_down_root_linearlayout_bg_color);
		mInputControlsView.setVideoImageViewResId(R.drawable.input_controls_video_button_bg_normal);
		mInputControlsView.setPhotoImageViewResId(R.drawable.input_controls_photo_button_bg_normal);
		mInputControlsView.setPhotoTextViewTextColor(getResources().getColor(R.color.white));
		mInputControlsView.setVideoTextViewTextColor(getResources().getColor(R.color.white));

		mInputControlsView.setOptionOkButton1ResId(R.drawable.intearactive_input_option_ok_button_one_bg_self);
		mInputControlsView.setOptionOkButton2ResId(R.drawable.intearactive_input_option_ok_button_two_bg_self);
		mInputControlsView.setOptionCancelButtonResId(R.drawable.intearactive_input_option_cancel_button_one_bg_self);

		mInputControlsView.setSendVoiceButtonEnabled(true);
		mInputControlsView.setOnSendVoiceTouchListener(new OnSendVoiceTouchListener() {
			@Override
			public boolean onSendVoiceTouch(View v, MotionEvent event) {
				// On press, recording starts under the logged-in user name; without a context or
				// user name nothing happens, and when recording cannot start a long toast is shown
				// instead of the voice prompt.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mInputControlsView.setSendVoiceButtonEnabled(true);
					if ((mContext != null) && (UserLoginLogout.userName != null)) {
						if (MyAudioRecord.startRecording(mContext, UserLoginLogout.userName)) {
							if (mInputControlsView != null) {
								mInputControlsView
										.showVoicePromptDialog(R.drawable.intearactive_voice_prompt_bg_self);
							}
						} else {
							MyToast.show("\u97f3\u9891\u8bbe\u5907\u88ab\u5360\u7528", Toast.LENGTH_LONG);
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The button stays disabled from release until the delayed stop below reports
					// back through the handler, which re-enables it.
					mInputControlsView.setSendVoiceButtonEnabled(false);
					if (mInputControlsView != null) {
						mInputControlsView.hideVoicePromptDialog();
					}
					// A stop is scheduled only when MyAudioRecord.startTime is set; otherwise the
					// button is just enabled again.
					if (MyAudioRecord.startTime != null) {
						// Built on the touch-event thread, so messages sent from the Timer thread
						// below are handled on that thread's looper.
						final Handler handler = new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								// The page may have been left (input view nulled, fragment detached) during the delay.
								if (mInputControlsView != null) {
									mInputControlsView.setSendVoiceButtonEnabled(true);
								}
								switch (msg.what) {
								// What 0: the recording was too short and is not sent.
								case 0:
									MyToast.show(mContext.getResources().getText(
											R.string.talk_time_is_too_short), Toast.LENGTH_SHORT);
									break;
								// What 1: the recording is stored in mCommentVoiceFile and goes
								// out through uploadComment.
								case 1:
									uploadComment();
									break;
								}
								return false;
							}
						});
						// Recording stops 1000 ms after the finger lifts, on a separate Timer
						// thread, and the result returns through the handler.
						Timer tExit = new Timer();
						tExit.schedule(new TimerTask() {
							public void run() {
								VoiceFile tmpVoiceFile = MyAudioRecord.stopRecording();
								// A fileLength of 1 or less gives what 0, for example 1 is
								// reported as too short, while 2 is stored and gives what 1. A
								// null result also gives what 1, and uploadComment then drops it
								// because its voice check needs a non-null file.
								if ((tmpVoiceFile != null) && (tmpVoiceFile.fileLength <= 1)) {
									handler.sendEmptyMessage(0);
								} else {
									mCommentVoiceFile = tmpVoiceFile;
									handler.sendEmptyMessage(1);
								}
							}
						}, 1000);
					} else {
						mInputControlsView.setSendVoiceButtonEnabled(true);
					}

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (mInputControlsView != null) {
						mInputControlsView.hideVoicePromptDialog();
					}
					VoiceFile tmpVoiceFile = MyAudioRecord.stopRecording();
					if (tmpVoiceFile != null) {
						MyAudioRecord.deleteFile(tmpVoiceFile.mFile);
					}
				}
				return false;
			}

		});

		// The text moves into mCommentContent and the box is cleared before sending; an empty
		// string passes this null check, but uploadComment ignores it unless other parts are
		// pending.
		mInputControlsView.setOnSendTextClickListener(new OnSendTextClickListener() {
			@Override
			public void onSendTextClick(View v) {
				if ((mInputControlsView != null) && (mInputControlsView.getTextInputEditTextValue() != null)) {
					mCommentContent = mInputControlsView.getTextInputEditTextValue();
					mInputControlsView.setTextInputEditTextValue(null);
					uploadComment();
				}
			}
		});

		// Each option constant maps to one useCamera call, photo or video from camera or album;
		// any other option string does nothing. The chosen file comes back through the result
		// callback registered below.
		mInputControlsView.setOnOptionDlgButtonClickListener(new OnOptionDlgButtonClickListener() {
			@Override
			public void onOptionDlgButtonClick(View v, String option) {
				if (option != null) {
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
		// A non-empty result path becomes the pending photo or video according to the mode, and a
		// photo is first passed through turnBitmapNewFile. The prompt dialog then asks whether to
		// send it; a mode that matches neither type leaves both fields as they were but still
		// opens the dialog.
		MyUseCamera.setMyUseCameraResultInterfaceListener(new MyUseCameraResultInterface() {
			@Override
			public void myUseCameraResultPath(String _myUseCameraResultPath, int _mode) {
				if ((_myUseCameraResultPath != null) && (_myUseCameraResultPath.length() > 0)) {
					File mFile = new File(_myUseCameraResultPath);
					if ((mFile != null) && (mFile.getName() != null)) {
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

	/**
	 * Sends the pending parts as one Comment when at least one is usable: a voice file with a file
	 * and fileLength of at least 1, non-empty text, or a photo or video whose length on disk is
	 * above 0. When none is, it returns without clearing anything.
	 */
	private void uploadComment() {
		if ((mCommentVoiceFile != null && mCommentVoiceFile.fileLength >= 1 && mCommentVoiceFile.mFile != null)
				|| (mCommentContent != null && mCommentContent.length() > 0)
				|| (mCommentPhotoFile != null && mCommentPhotoFile.length() > 0)
				|| (mCommentVideoFile != null && mCommentVideoFile.length() > 0)) {

			if (mInputControlsView != null) {
				mInputControlsView.showOrHideMoreActionLayout(View.GONE);
			}

			// Each metadata entry is optional and added only when its value is present; a
			// JSONException is logged and the upload goes on with the entries already put.
			Comment comment = new Comment(AquaData.mAqua);
			JSONObject metadata = new JSONObject();
			try {
				if ((mCommentContent != null) && (mCommentContent.length() > 0)) {
					metadata.put(Comment.META_COMMENT_CONTENT, mCommentContent);
				}
				if ((UserLoginLogout.userId != null) && (UserLoginLogout.userId.length() > 0)) {
					metadata.put(Comment.META_COMMENT_COMMENTER, UserLoginLogout.userId);
				}
				if ((AquaData.mAppUser.name != null) && (AquaData.mAppUser.name.length() > 0)) {
					metadata.put(Comment.META_COMMENT_COMMENTER_NAME, AquaData.mAppUser.name);
				}
				if (InitLibraryTif.iecsUserId != null && InitLibraryTif.iecsUserId.length() > 0) {
					metadata.put(Comment.META_COMMENT_COMMENTER_IECS_USER_ID, InitLibraryTif.iecsUserId);
				}
				if ((InitLibraryTif.selectCourseHour != null) && (InitLibraryTif.selectCourseHour.courseHourID != null)) {
					metadata.put(Comment.META_COMMENT_PARENTOBJECTID, InitLibraryTif.selectCourseHour.courseHourID);
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			// Voice is attached with its fileLength as "voice", the photo as "image" and the video
			// as "vedio"; photo and video are attached on being non-null alone.
			ArrayList<attachmentFile> attachmentFileArray = new ArrayList<attachmentFile>();

			attachmentFile tmpAttachmentFile;
			// Captured before the fields are cleared below, so the completion handler deletes
			// exactly the files that this upload sent.
			final VoiceFile sentVoiceFile = mCommentVoiceFile;
			final File sentPhotoFile = mCommentPhotoFile;
			final File sentVideoFile = mCommentVideoFile;
			if ((mCommentVoiceFile != null) && (mCommentVoiceFile.mFile != null) && (mCommentVoiceFile.fileLength >= 1)) {
				tmpAttachmentFile = new attachmentFile(mCommentVoiceFile.mFile, "voice", mCommentVoiceFile.fileLength);
				attachmentFileArray.add(tmpAttachmentFile);
			}
			if (mCommentPhotoFile != null) {
				tmpAttachmentFile = new attachmentFile(mCommentPhotoFile, "image");
				attachmentFileArray.add(tmpAttachmentFile);
			}
			if (mCommentVideoFile != null) {
				tmpAttachmentFile = new attachmentFile(mCommentVideoFile, "vedio");
				attachmentFileArray.add(tmpAttachmentFile);
			}
			// Without a selected course hour nothing is sent, but the pending fields are still
			// cleared below.
			if (InitLibraryTif.selectCourseHour != null) {

				// The folder is the course hour's comment root, then the container, then the user
				// ID, an underscore, the current time in milliseconds and a slash; for a root A,
				// container B, user u and time t the result is A + B + "u_t/". A null container or
				// user ID is appended as the text null by string concatenation.
				String pathAndName = TifDefaultValue
						.getCommentRootFolderPath(InitLibraryTif.selectCourseHour.courseHourID)
						+ param_commentsContainer
						+ InitLibraryTif.iecsUserId + "_" + TimeUtil.currentTimeMillis() + "/";
				Log.info("******  " + pathAndName);
				// Runs on the UI thread where it was built; its first step drops the reference
				// that sendingHandlers holds for it.
				Handler sentHandler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						sendingHandlers.remove(msg.getTarget());
						// A failed upload keeps its files for the retry offered on its row.
						if (msg.what == 0) {
							if ((sentVoiceFile != null) && (sentVoiceFile.mFile != null)) {
								MyAudioRecord.deleteFile(sentVoiceFile.mFile);
							}
							if (sentVideoFile != null) {
								MyUseCamera.deleteFile(sentVideoFile);
							}
							if (sentPhotoFile != null) {
								MyUseCamera.deleteFile(sentPhotoFile);
							}
						}
						// destroyPage nulls uploadHandler, so once the page is gone the result is
						// no longer forwarded.
						if (uploadHandler != null) {
							uploadHandler.dispatchMessage(msg);
						}
						return false;
					}
				});
				sendingHandlers.add(sentHandler);
				// Progress is only logged; completion arrives on sentHandler.
				comment.create(pathAndName, metadata, attachmentFileArray,
						new ProgressCallBack<aquaObject>() {
							@Override
							public void progress(int _progress, aquaObject obj) {
								Log.info("tif disscuss _progress = " + _progress);
							}
						}, sentHandler);
				// The soft keyboard is hidden once the upload has been started.
				InitLibraryTif.mainInterface.hideSoftKeyboard();

			}
			// Cleared whether or not anything was sent, so the next comment starts from empty
			// parts.
			mCommentContent = null;
			mCommentVoiceFile = null;
			mCommentPhotoFile = null;
			mCommentVideoFile = null;
			// Redraws from mCommentList's local list at once, without a network update, so entries
			// it holds in the uploading state are shown and the one-second redraw starts.
			if (mCommentList != null) {
				getUploadingCommentsData();
			}
		}
	}
	/**
	 * Copies mCommentList's current list into comments, skipping null entries, then sets the
	 * uploading flag, shows the empty view if needed, redraws, ends any pull refresh and scrolls
	 * to the end unless a timer update is in flight. Callers make sure mCommentList is not null.
	 */
	public void getUploadingCommentsData() {
		int i = 0;
		if (comments != null && comments.size() > 0) {
			comments.clear();
		}
		// taken once: while a worker refills the list each getList() returns another list
		ArrayList<aquaObject> list = mCommentList.getList();
		for (i = 0; i < list.size(); i++) {
			Comment comment = (Comment) list.get(i);
			if (comment != null) {
				comments.add(comment);
			}
		}
		isRefreshMessageDetailList = false;
		// The flag becomes true when at least one comment has UPLOAD_STATUS_UPLOADING; the redraw
		// timer reads it every second.
		for (i = 0; i < comments.size(); i++) {
			if (comments.get(i) != null && comments.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
				isRefreshMessageDetailList = true;
				break;
			}
		}

		// The empty view is attached only when the list has no comments.
		if (comments == null || comments.size() <= 0) {
			ls_communication.setEmptyView(emptyView);
		}

		if (communicationnote_adapter != null) {
			communicationnote_adapter.notifyDataSetChanged();
		}

		if (ls_communication != null) {
			ls_communication.onRefreshComplete();
		}
		// Selecting position getCount(), one past the last row, moves the list to its end; timer
		// reloads skip this so they do not move the view.
		if ((!isTimerUpdate) && (mListView != null) && (communicationnote_adapter != null)) {
			mListView.setSelection(communicationnote_adapter.getCount());
		}
	}

	/**
	 * Runs when create finishes. Only a what of 0 triggers a list update. The voice, photo or video
	 * files sent with a successful upload are deleted by the handler passed to create before it
	 * forwards here.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				updateCommentList(false);
			}
			return false;
		}
	});

	/**
	 * Receives the answer of mCommentList.update. A what of 0 or 2 keeps the no-content text; any
	 * other what, or a null message, sets the failure text. A non-empty list in obj replaces
	 * comments, while an empty or missing list keeps the old rows. It then recomputes the
	 * uploading flag, redraws, hides the loader and calls runTime, so every finished update,
	 * failed or not, schedules the next one.
	 */
	private Handler updateCommentHandler = new Handler() {
		public void handleMessage(Message msg) {
			int i = 0;
			emptyView.setText(mContext.getResources().getString(R.string.no_content_update));
			if (!(msg != null && msg.what == 0) && !(msg != null && msg.what == 2) && mContext != null) {
				emptyView.setText(mContext.getResources().getString(R.string.load_data_shi_bai));
			}

			if (msg != null && (msg.obj != null)) {
				@SuppressWarnings("unchecked")
				ArrayList<Comment> commentList = (ArrayList<Comment>) msg.obj;
				if (comments != null && commentList != null && commentList.size() > 0) {
					comments.clear();
					comments.addAll(commentList);
				}
			}
			isRefreshMessageDetailList = false;
			if (comments != null && comments.size() > 0) {
				for (i = 0; i < comments.size(); i++) {
					if (comments.get(i) != null && comments.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
						isRefreshMessageDetailList = true;
						break;
					}
				}
			}

			if (comments == null || comments.size() <= 0) {
				if (ls_communication != null && emptyView != null) {
					ls_communication.setEmptyView(emptyView);
				}
			}

			if (communicationnote_adapter != null) {
				communicationnote_adapter.notifyDataSetChanged();
			}
			// Only updates not started by the timer scroll to the end.
			if (!isTimerUpdate && mListView != null && communicationnote_adapter != null) {
				mListView.setSelection(communicationnote_adapter.getCount());
			}
			if (ls_communication != null) {
				ls_communication.onRefreshComplete();
			}

			if (InitLibraryTif.mainInterface != null) {
				InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
			}

			runTime();
		}
	};

	/**
	 * Stores the flag before asking for the update; updateCommentHandler reads it when the answer
	 * arrives, so it reflects the latest call.
	 */
	public void updateCommentList(boolean _isTimerUpdate) {
		if (mCommentList != null) {
			isTimerUpdate = _isTimerUpdate;
			mCommentList.update(updateCommentHandler);
		}
	}

	private Timer refreshMessageDetailListTimer = null;
	/**
	 * Set by the list handlers when any comment is uploading and read once a second on the redraw
	 * timer's thread.
	 */
	public boolean isRefreshMessageDetailList = false;

	/**
	 * Redraws the list every second while a comment is still uploading.
	 */
	private void refreshMessageDetailList() {
		// Created once per page, with a first run after 1000 ms and then every 1000 ms;
		// destroyPage cancels it. Each tick posts to the main looper because the adapter must be
		// notified on the UI thread, and nothing is posted while no comment is uploading.
		if (refreshMessageDetailListTimer == null) {
			refreshMessageDetailListTimer = new Timer();
			refreshMessageDetailListTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (isRefreshMessageDetailList) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (communicationnote_adapter != null) {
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
	 * Receives the answer of mCommentList.more and returns at once after destroyPage has nulled
	 * comments. It uses the same result codes as updateCommentHandler but also shows a failure
	 * toast. Unlike the update path it does not scroll, hide the loader, arm the timer or
	 * recompute the uploading flag.
	 */
	private Handler moreCommentHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (comments == null) {
				return;
			}
			emptyView.setText(getResources().getString(R.string.no_content_update));
			if (!(msg != null && msg.what == 0) && !(msg != null && msg.what == 2)) {
				emptyView.setText(getResources().getString(R.string.load_data_shi_bai));
				MyToast.show(getResources().getString(R.string.load_data_shi_bai), Toast.LENGTH_SHORT);
			}
			if (msg != null && (msg.obj != null)) {
				@SuppressWarnings("unchecked")
				ArrayList<Comment> commentList = (ArrayList<Comment>) msg.obj;
				if (commentList != null && commentList.size() > 0) {
					comments.clear();
					comments.addAll(commentList);
				}
			}

			if (comments == null || comments.size() <= 0) {
				ls_communication.setEmptyView(emptyView);
			}

			communicationnote_adapter.notifyDataSetChanged();

			if (ls_communication != null) {
				ls_communication.onRefreshComplete();
			}
		}
	};

	/**
	 * Message 100 comes from the runTime task and starts a timer update, which does not scroll the
	 * list.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				updateCommentList(true);
			}
		}
	};

	/**
	 * Cancels any pending timer and schedules a single run after
	 * TifDefaultValue.DiscussionPageRefreshInterval on a daemon Timer. The task only posts message
	 * 100, so the update itself is started on timerHandler's thread rather than the Timer thread.
	 * onPause cancels the pending run.
	 */
	private void runTime() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				Log.error("time task");
				timerHandler.sendMessage(timerHandler.obtainMessage(100));
			}
		};
		timer.schedule(task, TifDefaultValue.DiscussionPageRefreshInterval);
	}

	/**
	 * The dialog is built once, on first use, and then reused. Confirming uploads the pending
	 * photo or video. Cancelling, or back, only drops the references to those files, and the files
	 * are not deleted here.
	 */
	private void showPromptDialog(Context _context) {
		// Built with the context of the first call; later calls reuse this dialog whatever context
		// they pass.
		if (mPromptDialog == null) {
			mPromptDialog = new AlertDialog.Builder(_context)
					.setTitle(_context.getResources().getString(R.string.que_ren_shi_yong_ma))
					.setPositiveButton(_context.getResources().getString(R.string.que_ding),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									uploadComment();
									dialog.dismiss();
								}
							})
					.setNegativeButton(_context.getResources().getString(R.string.qu_xiao),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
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

		// A dialog already on screen is left as it is; a second camera result only replaces the
		// pending file.
		if ((mPromptDialog != null) && (mPromptDialog.isShowing() == false)) {
			// Touching outside does not dismiss the dialog, and back drops the files like cancel, so
			// the pending photo or video is always either uploaded or dropped.
			mPromptDialog.setCanceledOnTouchOutside(false);
			mPromptDialog.show();
		}
	}

	/**
	 * Runs verifyRoleCourseHour, then shows the input bar only when
	 * TifDefaultValue.sendDiscussionMsg is set. Both branches restore the toggle state from
	 * InteractivInputControlsView.inputStatus; while the current or selected course hour has
	 * isStartConfPlayer set, the voice send button and option ok button 1 are styled disabled and
	 * switched off, otherwise they get normal styling and are switched on.
	 */
	@Override
	public void onResume() {
		CommonLibraryTif.verifyRoleCourseHour();
		if (!TifDefaultValue.sendDiscussionMsg) {
			mInputControlsView.setVisibility(View.GONE);
		} else {
			mInputControlsView.setVisibility(View.VISIBLE);
		}
		if (mInputControlsView != null
				&& ((GlobalData.currentCourseHour != null && GlobalData.currentCourseHour.isStartConfPlayer == true)
						|| (InitLibraryTif.selectCourseHour != null && InitLibraryTif.selectCourseHour.isStartConfPlayer == true))) {
			mInputControlsView.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
			mInputControlsView.setToggleImageButtonImageResource();
			mInputControlsView.showVoiceLayoutOrInputLayout();
			mInputControlsView
					.setSendVoiceButtonResId(R.drawable.input_controls_send_voice_button_bg_disabled);
			mInputControlsView.setSendVoiceButtonTextColor(getResources().getColor(
					R.color.input_control_text_color_disabled));
			mInputControlsView.setSendVoiceButtonEnabled(false);
			mInputControlsView
					.setOptionOkButton1ResId(R.drawable.intearactive_input_option_ok_button_one_bg_disabled);
			mInputControlsView.setOptionOkButton1Clickable(false);
		} else if (mInputControlsView != null) {
			mInputControlsView.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
			mInputControlsView.setToggleImageButtonImageResource();
			mInputControlsView.showVoiceLayoutOrInputLayout();
			mInputControlsView.setSendVoiceButtonResId(R.drawable.input_controls_send_voice_button_bg_normal_tif);
			mInputControlsView.setSendVoiceButtonTextColor(getResources().getColor(R.color.white));
			mInputControlsView.setSendVoiceButtonEnabled(true);
			mInputControlsView.setOptionOkButton1ResId(R.drawable.intearactive_input_option_ok_button_one_bg_self);
			mInputControlsView.setOptionOkButton1Clickable(true);
		}
		super.onResume();
	}

	/**
	 * A back page name equal to one of three page class names opens that page through TopMenuView
	 * instead of going back. Otherwise, with no current course hour, the selection and the comment
	 * list are cleared and the manager goes back; with one, only the quit-meeting prompt is shown.
	 */
	public void back() {
		Log.info("back");
		boolean isBack = true;
		if (paramBackPageName != null && paramBackPageName.length() > 0) {
			if (paramBackPageName.compareTo(MeetingContentPage.class.getName()) == 0) {
				isBack = false;
				TopMenuView.openMeetingContentPage(InitLibraryTif.selectCourseHour.courseHourID);
			} else if (paramBackPageName.compareTo(CourseWarePage.class.getName()) == 0) {
				isBack = false;
				TopMenuView.openKeJianPage();
			} else if (paramBackPageName.compareTo(MeetingDetailsPage.class.getName()) == 0) {
				isBack = false;
				TopMenuView.openLiveMeetingPage(null);
			}
		}
		if (isBack) {
			if (GlobalData.currentCourseHour == null) {
				InitLibraryTif.selectCourseHour = null;
				TopMenuView.clearCommentsList();
				manager.back();
			} else {
				CommonLibraryTif.showQuitMeetingPromptDialog(InitLibraryTif.mActivity.getResources().getString(
						R.string.you_sure_you_want_to_exit_the_conference));
			}
		}
	}

	/**
	 * Stops the timed reload loop and hides the loader; the one-second redraw timer keeps running
	 * until onDestroy.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		if (InitLibraryTif.mainInterface != null) {
			InitLibraryTif.mainInterface.hiddenRotatingLoadingLayout();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyPage();
	}

	/**
	 * Restores ADJUST_PAN, stops audio playback, dismisses the prompt dialog and cancels the
	 * redraw timer, then drops references. Nulling uploadHandler stops upload results reaching
	 * this page, and nulling comments makes moreCommentHandler return early. Pending files are
	 * only forgotten here, not deleted.
	 */
	private void destroyPage() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		PlayAudio.stopPlaying();
		if (mPromptDialog != null) {
			if (mPromptDialog.isShowing()) {
				mPromptDialog.dismiss();
			}
			mPromptDialog = null;
		}
		if (refreshMessageDetailListTimer != null) {
			refreshMessageDetailListTimer.cancel();
			refreshMessageDetailListTimer = null;
		}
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

		if (comments != null && comments.size() > 0) {
			comments.clear();
		}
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
}
