/*
 * Shows the comments of one discussion topic or subject in a pull-to-refresh list, and lets the
 * user post text, voice, photo or video comments, revoke their own comments and, as the creator,
 * delete the subject. onCreateView builds a Topic or Subject from the page parameters; most
 * listing branches check the topic first, while uploadComment lets the subject decide the upload
 * target. Loading runs as a chain: getData fills listData through updateCommentHandler, which
 * starts background paging via backstageGetMoreComment (repeated until its handler gets what 2)
 * and arms a 15-second timer whose update() call lands in updateCommentHandler again. listData is
 * the one list shared with the adapter, and every path that receives comments refills it and
 * notifies the adapter. The filter toggle's selected state picks the subject's full or
 * onlyMeAndTeacher collection in every fetch.
 */
package com.syterix.libtopic;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.camera.greenskin.ConfirmPhotoView;
import com.syterix.commentmoreoptionview.CommentMoreOptionView;
import com.syterix.libpicturebook.fragment.CommentPage;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView.OnOptionDlgButtonClickListener;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView.OnSendTextClickListener;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView.OnSendVoiceTouchListener;
import com.syterix.libtopic.adapter.CourseDiscussionAreaAdapter;
import com.syterix.libtopic.view.TipsDialog;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.Comment;
import com.syterix.mydatatopicwork.Subject;
import com.syterix.mydatatopicwork.Topic;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibbase.camera.MyUseCamera;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshBase.Mode;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.UnionLogin;
import com.syterix.wfestif.TifUser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDiscussionAreaPage extends MyFragment {
	private static Logger Log = Logger.getLogger(CourseDiscussionAreaPage.class);
	/**
	 * Keys looked up in the current page's parameter JSON by onCreateView; a true PARAM_ISGREEN
	 * swaps the title, bubble and jump button to their green drawables and colours.
	 */
	public static String PARAM_TOPIC = "param_topic";
	public static String PARAM_SUBJECT = "param_subject";
	public static String PARAM_ISGREEN = "param_isgreen";
	
	/**
	 * One-shot polling timer armed by runTime after each list update; getData, runTime itself and
	 * destroyPage cancel the previous one before anything else.
	 */
	private Timer timer = null;
	
	private Context mContext = null;
	
	private PullToRefreshListView commentList_prlv = null;
	private CourseDiscussionAreaAdapter mCourseDiscussionAreaAdapter = null;
	private TextView emptyView = null;
	private ListView mListView = null;
	
	/**
	 * Public and nulled in destroyPage, which is why the delayed voice handler checks it for null
	 * before use.
	 */
	public InteractivInputControlsView sendMessage_iicv = null;
	
	/**
	 * Pending parts of the next comment, set by the voice, text, camera and album callbacks.
	 * uploadComment sends whichever of the four are set as one comment and then clears all four.
	 */
	private MyAudioRecord.VoiceFile mCommentVoiceFile = null;
	private String mCommentContent = null;
	private File mCommentPhotoFile = null;
	private File mCommentVideoFile = null;
	
	/**
	 * Backing list handed to the adapter in initListView. It is only cleared and refilled, never
	 * replaced, so the adapter always reads this same instance.
	 */
	private ArrayList<Comment> listData = new ArrayList<Comment>();
	
	private AlertDialog mPromptDialog = null;
	
	private Topic param_topic = null;
	private Subject param_subject = null;
	
	private TextView cdap_posttitle_speak_tv = null;
	
	/**
	 * 1000 * 15 = 15000 ms, the delay between the end of one list update and the next polling
	 * update().
	 */
	private final long discussionRefreshCommentInterval = 1000*15;
	
	private ConfirmPhotoView confirmPhotoView_cpv = null;
	
	private TipsDialog deleteSubjectDlg = null;
	
	private boolean isGreen = false;
	
	/**
	 * Shared session objects taken from the page parameter's unionGlobalData; onCreateView leaves
	 * the page when any of the four getters returns null.
	 */
	UnionGlobalData unionGlobalData = null;
	UnionLogin unionLogin = null;
	aqua iecsAqua = null;
	JSONObject param_topic_json = null;
	JSONObject param_subject_json = null;
	TifUser tifUser = null;
	AppUser iecsAppUser = null;

	private LinearLayout filterComment_ll = null;
	private ImageView filterIcon_iv = null;
	private TextView filterTxt_tv = null;
	/**
	 * Result of deleting the subject: what 0 leaves the page, anything else (or a null message)
	 * keeps it open and shows a "delete subject failed" toast. The spinner shown before the delete
	 * is hidden in both cases.
	 */
	private Handler deleteSubjectHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("deleteSubjectHandler");
			InitTopics.mainInterface.hiddenRotatingLoadingLayout();
			if (msg != null && msg.what == 0) {
				back();
			} else {
				MyToast.show("删除主题失败", Toast.LENGTH_LONG);
			}
			return false;
		}

	});
	
	/**
	 * True while background paging should go on. It starts true so the first list update begins
	 * paging, and turns false once backstageGetMoreCommentHandler receives what 2. The 15-second
	 * poll only fires update() while it is false.
	 */
	private boolean isGetMore = true;
	/**
	 * Set by the jump-to-first button while paging is still running, so that the end of paging
	 * fills the list and scrolls to row 0.
	 */
	private boolean isLocateFirst = false;
	/**
	 * Result of each background more() call. what 2 ends paging; any other value keeps isGetMore
	 * true and immediately asks for the next page, so a run of failures keeps re-requesting.
	 */
	private MyRunLastHandler backstageGetMoreCommentHandler = new MyRunLastHandler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("backstageGetMoreCommentHandler msg.what" + msg.what + "; isLocateFirst=" + isLocateFirst);
			if (msg.what == 2) {
				isGetMore = false;
				// Without a pending jump request, the end of paging leaves the shown list
				// untouched; the pages stay in the collection until the next update.
				if (isLocateFirst) {
					isLocateFirst = false;
					InitTopics.mainInterface.hiddenRotatingLoadingLayout();
					listData.clear();
					if (msg != null && msg.obj != null) {
						// msg.obj is expected to be the full comment list; a missing or empty list
						// leaves listData empty and the scroll step below is skipped.
						ArrayList<Comment> commentList = (ArrayList<Comment>) msg.obj;
						if (commentList != null && commentList.size() > 0) {
							listData.addAll(commentList);
						}
					}
					if (mListView != null && listData.size() > 0) {
						if (mCourseDiscussionAreaAdapter != null) {
							mCourseDiscussionAreaAdapter.notifyDataSetChanged();
						}
						if (commentList_prlv != null) {
							commentList_prlv.onRefreshComplete();
						}
						mListView.setSelection(0);
					}
				}
			} else {
				isGetMore = true;
				// A failure with what 1 during a pending jump tells the user and drops the
				// spinner, but isLocateFirst stays true, so a later what 2 still jumps to the top.
				if (msg.what == 1 && isLocateFirst) {
					MyToast.show("获取更多失败,请稍后再试", Toast.LENGTH_LONG);
					InitTopics.mainInterface.hiddenRotatingLoadingLayout();
				}
				backstageGetMoreComment();
			}
			return false;
		}
	});
	/**
	 * Shown over the list; its click either waits for paging to finish or, if already finished,
	 * shows the loaded collection from row 0.
	 */
	private ImageView jumpFirstCommentBtn_iv = null;
	
	/**
	 * Held so that the revoke handlers and destroyPage can dismiss it.
	 */
	private CommentMoreOptionView commentMoreOptionDialog = null;
	/**
	 * Runs after the server delete of a revoked comment. It reloads the same collection the revoke
	 * touched and lets revokeRearUpdateCommentHandler redraw the list; with neither topic nor
	 * subject it just closes the option dialog.
	 */
	private Handler revokeCommentHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("revokeCommentHandler");
			if (param_topic != null && param_topic.comments != null) {
				param_topic.comments.update(revokeRearUpdateCommentHandler);
			} else if (param_subject != null) {
				if (filterComment_ll.isSelected() && param_subject.onlyMeAndTeacherComments != null) {
					param_subject.onlyMeAndTeacherComments.update(revokeRearUpdateCommentHandler);
				} else if (!filterComment_ll.isSelected() && param_subject.comments != null) {
					param_subject.comments.update(revokeRearUpdateCommentHandler);
				}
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
	 * Redraws the list after a revoke. Unlike updateCommentHandler it keeps the scroll position,
	 * does not restart paging or polling, and finally closes the option dialog.
	 */
	private Handler revokeRearUpdateCommentHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
			Log.info("revokeRearUpdateCommentHandler");
			listData.clear();
			if (msg != null && msg.obj != null) {
				ArrayList<Comment> commentList = (ArrayList<Comment>) msg.obj;
				if (commentList != null && commentList.size() > 0) {
					listData.addAll(commentList);
				}
			}
			// Recomputed on each redraw: any comment still uploading keeps the one-second adapter
			// refresh in refreshMessageDetailList running.
			isRefreshListView = false;
			if (listData.size() > 0) {
				for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i) != null) {
						if (listData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
							isRefreshListView = true;
							break;
						}
					}
				}
			}
			if (mCourseDiscussionAreaAdapter != null) {
				mCourseDiscussionAreaAdapter.notifyDataSetChanged();
			}
			if (commentList_prlv != null) {
				commentList_prlv.onRefreshComplete();
			}
			if (listData.size() > 0) {
				if (commentList_prlv != null) {
					commentList_prlv.removeEmptyView();
				}
			} else {
				// A null message or what 1 shows the load-failure text, any other what the
				// no-content text; for example an empty list with what 0 shows no-content.
				if (emptyView != null) {
					if (msg == null || (msg != null && msg.what == 1)) {
						emptyView.setText(R.string.load_data_shi_bai);
					} else {
						emptyView.setText(R.string.no_content_update);
					}
					if (commentList_prlv != null) {
						commentList_prlv.setEmptyView(emptyView);
					}
				}
			}
			if (commentMoreOptionDialog != null) {
				commentMoreOptionDialog.dismiss();
			}
			commentMoreOptionDialog = null;
		}
	};
	
	/**
	 * Result of Comment.create. what == 0 reloads the list from the server. The sent comment's
	 * files are deleted by its upload (needDelete); the pending fields may hold the next comment.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null) {
				// Only what 0 reloads; other results leave the list as getUploadingCommentsData
				// drew it.
				if (msg.what == 0) {
					if (param_topic != null && param_topic.comments != null) {
						param_topic.comments.update(updateCommentHandler);
					} else if (param_subject != null) {
						if (filterComment_ll.isSelected() && param_subject.onlyMeAndTeacherComments != null) {
							param_subject.onlyMeAndTeacherComments.update(updateCommentHandler);
						} else if (!filterComment_ll.isSelected() && param_subject.comments != null) {
							param_subject.comments.update(updateCommentHandler);
						}
					}
					
					
				}
			}
			return false;
		}
    	
    });
	/**
	 * Main list-update callback for the first load, pull gestures, polling, upload results and
	 * backOpen. It refills listData, updates the empty view, scrolls to the last row when
	 * appropriate and, unless the page is destroyed, restarts background paging and the 15-second
	 * poll, which makes polling self-repeating.
	 */
	private Handler updateCommentHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
			// Checked before listData is refilled, while the adapter count still reflects the old
			// rows: a last visible position at or past that count means the user was at the
			// bottom, so the list follows new comments.
			boolean isSetSelection = false;
			if (mListView != null && mCourseDiscussionAreaAdapter != null
					&& mListView.getLastVisiblePosition() >= mCourseDiscussionAreaAdapter.getCount()) {
				isSetSelection = true;
			}
			listData.clear();
			if (msg != null && msg.obj != null) {
				ArrayList<Comment> commentList = (ArrayList<Comment>) msg.obj;
				if (commentList != null && commentList.size() > 0) {
					listData.addAll(commentList);
					// The list carried in msg.obj is emptied after its items are copied, so only
					// listData holds them afterwards.
					commentList.clear();
				}
			}
			isRefreshListView = false;
			if (listData.size() > 0) {
				for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i) != null) {
						if (listData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
							isRefreshListView = true;
							break;
						}
					}
				}
			}
			if (mCourseDiscussionAreaAdapter != null) {
				mCourseDiscussionAreaAdapter.notifyDataSetChanged();
			}
			if (commentList_prlv != null) {
				commentList_prlv.onRefreshComplete();
			}
			if (listData.size() > 0) {
				if (commentList_prlv != null) {
					commentList_prlv.removeEmptyView();
				}
				// Also scrolls to the end when the spinner is still shown, which is the case for a
				// getData load, so the first load opens at the newest row.
				if (mListView != null && (isSetSelection || InitTopics.mainInterface.isShowRotatingLoadingLayout())) {
					mListView.setSelection(listData.size() - 1);
				}
			} else {
				if (emptyView != null) {
					// Same rule as the revoke handler, but with the cdap_ string resources.
					if (msg == null || (msg != null && msg.what == 1)) {
						emptyView.setText(R.string.cdap_load_data_shi_bai);
					} else {
						emptyView.setText(R.string.cdap_no_content_update);
					}
					if (commentList_prlv != null) {
						commentList_prlv.setEmptyView(emptyView);
					}
				}
			}
			if (InitTopics.mainInterface != null) {
				InitTopics.mainInterface.hiddenRotatingLoadingLayout();
			}

			// Without this check a callback arriving after destroyPage would restart paging and
			// create a new timer on a dead page.
			if (!isPageDestroyed) {
				backstageGetMoreComment();
				runTime();
			}
		}
	};

	/**
	 * Set first thing in destroyPage and read by updateCommentHandler.
	 */
	private boolean isPageDestroyed = false;
	
	/**
	 * Reads the page parameters, builds the Topic or Subject, sets up the views and starts the
	 * first load. If unionGlobalData or any session object it provides is missing, the page
	 * manager goes back and no view setup or loading happens.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// The container's context is kept for dialogs, toasts and the adapter; the method expects
		// a non-null container.
		mContext = container.getContext();
		
		// Sets up the DisplayUtil scaling used by all widthpx2px, heightpx2px and px2sp calls in
		// this file, so it must run before the init methods.
		new DisplayUtil(mContext,720,1231);
		
		Activity activity = getActivity();
		if (null != activity) {
			// Locks the page to portrait; backOpen repeats this when the page is shown again.
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} 
			// ADJUST_RESIZE lets the window shrink for the keyboard so the input bar stays
			// visible.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitTopics.activityName);
		if (singleActivityPageManager != null) {
			SingleActivityPage activityPage = singleActivityPageManager.getCurrentPageLink();
			if (activityPage != null) {
				JSONObject pageParameter = activityPage.getPageParameter();
				if (pageParameter != null) {
					try {
						if (pageParameter.has(PARAM_TOPIC) && !pageParameter.isNull(PARAM_TOPIC)) {
							param_topic_json = pageParameter.getJSONObject(PARAM_TOPIC);
						}
						if (pageParameter.has(PARAM_SUBJECT) && !pageParameter.isNull(PARAM_SUBJECT)) {
							param_subject_json = pageParameter.getJSONObject(PARAM_SUBJECT);
						}
						if (pageParameter.has(PARAM_ISGREEN) && !pageParameter.isNull(PARAM_ISGREEN)) {
							isGreen = pageParameter.getBoolean(PARAM_ISGREEN);
						}
						if (pageParameter.has("unionGlobalData") && !pageParameter.isNull("unionGlobalData")) {
							// unionGlobalData is stored in the JSONObject as a Java object, not as
							// JSON, so it is read with get() and cast.
							unionGlobalData = (UnionGlobalData) pageParameter.get("unionGlobalData");
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		View view = inflater.inflate(R.layout.course_discussions_area_page, container, false);
		if (unionGlobalData != null) {
			iecsAqua = unionGlobalData.getIecsAqua();
			unionLogin = unionGlobalData.getUnionLogin();
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			tifUser = unionGlobalData.getTifUser();
			// All four objects are dereferenced later without further checks, so the page is left
			// when any one is missing.
			if (iecsAqua == null || unionLogin == null || iecsAppUser == null || tifUser == null) {
				singleActivityPageManager.back();
			} else {
				if (param_topic_json != null) {
					param_topic = new Topic(unionLogin, iecsAqua, param_topic_json);
				}
				if (param_subject_json != null) {
					param_subject = new Subject(unionLogin, iecsAqua, param_subject_json);
				}
				// Order matters: initThemeBubble creates filterComment_ll, which getData and the
				// list listeners read, and initTitleView relies on param_subject being built
				// first.
				initTitleView(view);
				initThemeBubble(view);
				initListView(view);
				initInputControls(view);
				
				getData();
				// The one-second adapter refresh timer is started once here and only stopped in
				// destroyPage.
				refreshMessageDetailList();
			}
		} else {
			singleActivityPageManager.back();
		}
		
        return view;
    }
	
	
	
	/**
	 * Sets the title bar colours, the back button, and the delete-subject action. The action shows
	 * only when the subject's creator equals the logged-in user's name; otherwise it stays
	 * INVISIBLE, keeping its space in the layout.
	 */
	private void initTitleView(View view) {
		RelativeLayout nb_pageTitleRoot_rl = (RelativeLayout) view.findViewById(R.id.cdap_pageTitleRoot_rl);
		if (isGreen) {
			nb_pageTitleRoot_rl.setBackgroundResource(R.drawable.cdap_page_title_view_bg_contacts_edu_green);
		} else {
			nb_pageTitleRoot_rl.setBackgroundResource(R.drawable.cdap_page_title_view_bg_contacts_edu);
		}
		
		ImageButton back_ib = (ImageButton) view.findViewById(R.id.cdap_back_ib);
		if (isGreen) {
			back_ib.setImageResource(R.drawable.cdap_page_title_back_icon_green);
		} else {
			back_ib.setImageResource(R.drawable.cdap_page_title_back_icon);
		}
		back_ib.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		
		ImageButton action_ib = (ImageButton) view.findViewById(R.id.cdap_action_ib);
		action_ib.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new TipsDialog is built on each tap; the field keeps the latest one so
				// destroyPage can dismiss it.
				deleteSubjectDlg = new TipsDialog(mContext, mContext.getResources().getString(R.string.lt_cdap_dsd_tip),
						mContext.getResources().getString(R.string.lt_cdap_dsd_cancel), 
						mContext.getResources().getString(R.string.lt_cdap_dsd_ok), new TipsDialog.OnClickListener() {
					
					@Override
					public void button2Click() {
						// button2 carries the ok label and starts the server delete; button1
						// (cancel) does nothing beyond what TipsDialog itself does.
						if (param_subject != null) {
							InitTopics.mainInterface.showRotatingLoadingLayout();
							param_subject.deleteCDMIObject(null, deleteSubjectHandler);
						}
						
					}
					
					@Override
					public void button1Click() {
						
					}
				});
				deleteSubjectDlg.show();
			}
		});

		// Compared with name here, while revokeComment compares a commenter with the user's Id.
		if (param_subject != null && !TextUtils.isEmpty(param_subject.creator) && param_subject.creator.compareTo(iecsAppUser.name) == 0) {
			action_ib.setVisibility(View.VISIBLE);
		} else {
			action_ib.setVisibility(View.INVISIBLE);
		}
		TextView cdap_title_tv = (TextView) view.findViewById(R.id.cdap_title_tv);
		if (param_subject != null && param_subject.title != null) {
			cdap_title_tv.setText(param_subject.title);
		}
	}

	/**
	 * Lays out the subject header bubble in scaled pixels, fills in title, creator and comment
	 * count, and wires the filter toggle. Sizes are given in the design pixel units that
	 * DisplayUtil converts, for example widthpx2px(10) for a 10-unit margin.
	 */
	private void initThemeBubble(View view) {
		RelativeLayout cdap_posttitle_root_rl = (RelativeLayout) view.findViewById(R.id.cdap_posttitle_root_rl);
		ViewUtils.setViewLayoutParams(cdap_posttitle_root_rl, LayoutParams.MATCH_PARENT, 132, new float[] { 10, 10, 10, 10 });
		cdap_posttitle_root_rl.setPadding((int) DisplayUtil.widthpx2px(10), (int) DisplayUtil.heightpx2px(14), (int) DisplayUtil.widthpx2px(10), 0);
		
		TextView cdap_posttitle_title_tv = (TextView) view.findViewById(R.id.cdap_posttitle_title_tv);
		cdap_posttitle_title_tv.setTextSize(DisplayUtil.px2sp(28));
		LayoutParams cdap_posttitle_title_tv_params = (LayoutParams) cdap_posttitle_title_tv.getLayoutParams();
		cdap_posttitle_title_tv_params.height = (int) DisplayUtil.heightpx2px(68);
		cdap_posttitle_title_tv_params.leftMargin = (int) DisplayUtil.widthpx2px(17);
		cdap_posttitle_title_tv_params.rightMargin = (int) DisplayUtil.widthpx2px(17);
		cdap_posttitle_title_tv_params.topMargin = (int) DisplayUtil.heightpx2px(4);
		cdap_posttitle_title_tv.setLayoutParams(cdap_posttitle_title_tv_params);
		if (param_subject != null && param_subject.title != null) {
			cdap_posttitle_title_tv.setText(param_subject.title);
		}
		
		// This view's selected state is the filter mode read by every fetch, update, revoke and
		// upload-list branch in the page.
		filterComment_ll = (LinearLayout) view.findViewById(R.id.cdap_filterComment_ll);
		ViewUtils.setViewLayoutParams(filterComment_ll, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[] { 0, 10, 14, 10 });
		filterComment_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the filter and reloads from scratch, since the full and filtered lists are
				// separate collections on the subject.
				if (filterComment_ll.isSelected()) {
					setFilterCommentStatus(false);
				} else {
					setFilterCommentStatus(true);
				}
				getData();
			}
		});
		filterIcon_iv = (ImageView) view.findViewById(R.id.cdap_filterIcon_iv);
		ViewUtils.setViewLayoutParams(filterIcon_iv, 27, 22, new float[] { 9, 6, 0, 6 });
		filterTxt_tv = (TextView) view.findViewById(R.id.cdap_filterTxt_tv);
		filterTxt_tv.setTextSize(DisplayUtil.px2sp(22));
		ViewUtils.setViewLayoutParams(filterTxt_tv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[] { 0, 0, 9, 0 });
		
		
		
		TextView cdap_posttitle_teacher_tv = (TextView) view.findViewById(R.id.cdap_posttitle_teacher_tv);
		cdap_posttitle_teacher_tv.setTextSize(DisplayUtil.px2sp(24));
		if (param_subject != null && param_subject.creator != null) {
			cdap_posttitle_teacher_tv.setText(param_subject.creator);
		}
		

		ImageView cdap_posttitle_speak_iv = (ImageView) view.findViewById(R.id.cdap_posttitle_speak_iv);
		android.widget.LinearLayout.LayoutParams cdap_posttitle_speak_iv_params = (android.widget.LinearLayout.LayoutParams) cdap_posttitle_speak_iv.getLayoutParams();
		cdap_posttitle_speak_iv_params.width = (int) DisplayUtil.widthpx2px(29);
		cdap_posttitle_speak_iv_params.height = (int) DisplayUtil.heightpx2px(28);
		cdap_posttitle_speak_iv_params.leftMargin = (int) DisplayUtil.widthpx2px(30);
		cdap_posttitle_speak_iv.setLayoutParams(cdap_posttitle_speak_iv_params);
		
		cdap_posttitle_speak_tv = (TextView) view.findViewById(R.id.cdap_posttitle_speak_tv);
		cdap_posttitle_speak_tv.setTextSize(DisplayUtil.px2sp(24));
		android.widget.LinearLayout.LayoutParams cdap_posttitle_speak_tv_params = (android.widget.LinearLayout.LayoutParams) cdap_posttitle_speak_tv.getLayoutParams();
		cdap_posttitle_speak_tv_params.leftMargin = (int) DisplayUtil.widthpx2px(10);
		cdap_posttitle_speak_tv.setLayoutParams(cdap_posttitle_speak_tv_params);
		// paasTotalCount is shown as the comment count and is raised by one on each local post in
		// getUploadingCommentsData.
		if (param_subject != null) {
			cdap_posttitle_speak_tv.setText(param_subject.paasTotalCount + "");
		}
		
		ImageView cdap_posttitle_like_iv = (ImageView) view.findViewById(R.id.cdap_posttitle_like_iv);
		android.widget.LinearLayout.LayoutParams cdap_posttitle_like_iv_params = (android.widget.LinearLayout.LayoutParams) cdap_posttitle_like_iv.getLayoutParams();
		cdap_posttitle_like_iv_params.width = (int) DisplayUtil.widthpx2px(19);
		cdap_posttitle_like_iv_params.height = (int) DisplayUtil.heightpx2px(27);
		cdap_posttitle_like_iv_params.leftMargin = (int) DisplayUtil.widthpx2px(30);
		cdap_posttitle_like_iv.setLayoutParams(cdap_posttitle_like_iv_params);
		
		TextView cdap_posttitle_like_tv = (TextView) view.findViewById(R.id.cdap_posttitle_like_tv);
		cdap_posttitle_like_tv.setTextSize(DisplayUtil.px2sp(24));
		android.widget.LinearLayout.LayoutParams cdap_posttitle_like_tv_params = (android.widget.LinearLayout.LayoutParams) cdap_posttitle_like_tv.getLayoutParams();
		cdap_posttitle_like_tv_params.leftMargin = (int) DisplayUtil.widthpx2px(10);
		cdap_posttitle_like_tv.setLayoutParams(cdap_posttitle_like_tv_params);
		
		if (isGreen) {
			cdap_posttitle_root_rl.setBackgroundResource(R.drawable.cdap_posttitle_border_bg_green);
			cdap_posttitle_speak_iv.setBackgroundResource(R.drawable.cdap_speek_icon_green);
			cdap_posttitle_speak_tv.setTextColor(mContext.getResources().getColor(R.color.cdap_posttitle_speak_tv_green));
			cdap_posttitle_like_iv.setBackgroundResource(R.drawable.cdap_like_icon_green);
			cdap_posttitle_like_tv.setTextColor(mContext.getResources().getColor(R.color.cdap_posttitle_speak_tv_green));
		} else {
			cdap_posttitle_root_rl.setBackgroundResource(R.drawable.cdap_posttitle_border_bg);
			cdap_posttitle_speak_iv.setBackgroundResource(R.drawable.cdap_speek_icon);
			cdap_posttitle_speak_tv.setTextColor(mContext.getResources().getColor(R.color.cdap_posttitle_speak_tv_orange));
			cdap_posttitle_like_iv.setBackgroundResource(R.drawable.cdap_like_icon);
			cdap_posttitle_like_tv.setTextColor(mContext.getResources().getColor(R.color.cdap_posttitle_speak_tv_orange));
		}
	}
	
	/**
	 * Stores the filter mode in the view's selected state and swaps the selected or normal
	 * drawables; text colour 0xffffffff is opaque white, 0xff999999 opaque grey.
	 */
	private void setFilterCommentStatus(boolean _isSelect) {
		Log.info("setFilterCommentStatus _isSelect=" + _isSelect);
		filterComment_ll.setSelected(_isSelect);
		if (_isSelect) {
			filterComment_ll.setBackgroundResource(R.drawable.cdap_filter_border_bg_s);
			filterIcon_iv.setImageResource(R.drawable.cdap_filter_icon_s);
			filterTxt_tv.setTextColor(0xffffffff);
		} else {
			filterComment_ll.setBackgroundResource(R.drawable.cdap_filter_border_bg_n);
			filterIcon_iv.setImageResource(R.drawable.cdap_filter_icon_n);
			filterTxt_tv.setTextColor(0xff999999);
		}
	}
	
	/**
	 * Requests the next page of the active collection while isGetMore is true; the result goes to
	 * backstageGetMoreCommentHandler, which calls back here, forming the paging loop.
	 */
	private void backstageGetMoreComment() {
		Log.info("backstageGetMoreComment isGetMore=" + isGetMore);
		if (isGetMore) {
			if (param_topic != null && param_topic.comments != null) {
				// Any pending request on the run-last handler is cancelled before a new more()
				// call; if the subject's chosen collection is null, nothing is requested after the
				// cancel.
				backstageGetMoreCommentHandler.cancel();
				param_topic.comments.more(backstageGetMoreCommentHandler);
			} else if (param_subject != null) {
				backstageGetMoreCommentHandler.cancel();
				if (filterComment_ll.isSelected() && param_subject.onlyMeAndTeacherComments != null) {
					param_subject.onlyMeAndTeacherComments.more(backstageGetMoreCommentHandler);
				} else if (!filterComment_ll.isSelected() && param_subject.comments != null) {
					param_subject.comments.more(backstageGetMoreCommentHandler);
				}
			}
		}
	}
	
	/**
	 * Sets up the jump button, the empty view, the pull-to-refresh list with its adapter over
	 * listData, and the pull listeners that call more() or update() on the active collection.
	 */
	private void initListView(View view) {
		jumpFirstCommentBtn_iv = (ImageView) view.findViewById(R.id.libtopic_cdap_jumpFirstCommentBtn_iv);
		ViewGroup.LayoutParams jumpFirstCommentBtn_iv_params = jumpFirstCommentBtn_iv.getLayoutParams();
		jumpFirstCommentBtn_iv_params.width = (int) DisplayUtil.widthpx2px(75);
		jumpFirstCommentBtn_iv_params.height = (int) DisplayUtil.heightpx2px(104);
		jumpFirstCommentBtn_iv.setLayoutParams(jumpFirstCommentBtn_iv_params);
		if (isGreen) {
			jumpFirstCommentBtn_iv.setImageResource(R.drawable.jump_to_the_first_comment_btn_gre);
		}
		jumpFirstCommentBtn_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.info("jumpFirstCommentBtn_iv onClick isGetMore=" + isGetMore);
				// While paging is running, the jump is deferred to
				// backstageGetMoreCommentHandler's what 2 branch, with the spinner shown
				// meanwhile.
				if (isGetMore) {
					isLocateFirst = true;
					InitTopics.mainInterface.showRotatingLoadingLayout();
					backstageGetMoreComment();
				} else {
					// Paging is over, so the collection already holds every page and is copied
					// straight into listData.
					isLocateFirst = false;
					listData.clear();
					ArrayList<aquaObject> list = null;
					if (param_topic != null && param_topic.comments != null) {
						list = param_topic.comments.getList();
					} else if (param_subject != null) {
						if (filterComment_ll.isSelected() && param_subject.onlyMeAndTeacherComments != null) {
							list = param_subject.onlyMeAndTeacherComments.getList();
						} else if (!filterComment_ll.isSelected() && param_subject.comments != null) {
							list = param_subject.comments.getList();
						}
					}
					
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							Comment _comment = (Comment) list.get(i);
							if (_comment != null) {
								listData.add(_comment);
							}
						}
					}
					if (mListView != null && listData.size() > 0) {
						if (mCourseDiscussionAreaAdapter != null) {
							mCourseDiscussionAreaAdapter.notifyDataSetChanged();
						}
						if (commentList_prlv != null) {
							commentList_prlv.onRefreshComplete();
						}
						mListView.setSelection(0);
					}
				}
			}
		});
		// Built once and reused by every handler as the list's empty view; its initial text is
		// replaced before each use.
		if (mContext != null) {
			emptyView = new TextView(mContext);
			emptyView.setTextColor(getResources().getColor(R.color.cdap_lib_black));
			emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			emptyView.setText("暂无更新");
		}
		
		commentList_prlv = (PullToRefreshListView) view.findViewById(R.id.cdap_dap_commentList_prlv);
		// BOTH enables pulling from the top and from the bottom; scrolling stays possible while a
		// refresh runs.
		commentList_prlv.setMode(Mode.BOTH);
		commentList_prlv.setScrollingWhileRefreshingEnabled(true);
		// The refresh-side labels get the getmore strings and the get-more side the refresh
		// strings, matching the listener below where pulling down calls more() and pulling up
		// calls update().
		commentList_prlv.getLoadingLayoutProxy().setRefreshPullLabel(getResources().getString(R.string.cdap_pull_getmore_pull_label));
		commentList_prlv.getLoadingLayoutProxy().setRefreshRefreshingLabel(getResources().getString(R.string.cdap_pull_getmore_refreshing_label));
		commentList_prlv.getLoadingLayoutProxy().setRefreshReleaseLabel(getResources().getString(R.string.cdap_pull_getmore_release_label));
		commentList_prlv.getLoadingLayoutProxy().setGetMorePullLabel(getResources().getString(R.string.cdap_pull_refresh_pull_label));
		commentList_prlv.getLoadingLayoutProxy().setGetMoreRefreshingLabel(getResources().getString(R.string.cdap_pull_refresh_refreshing_label));
		commentList_prlv.getLoadingLayoutProxy().setGetMoreReleaseLabel(getResources().getString(R.string.cdap_pull_refresh_release_label));
		mListView = commentList_prlv.getRefreshableView();
		
		mCourseDiscussionAreaAdapter = new CourseDiscussionAreaAdapter(mContext, unionGlobalData, tifUser, iecsAppUser, listData);
		
		commentList_prlv.setAdapter(mCourseDiscussionAreaAdapter);
		commentList_prlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down loads another page through more(), but the result goes to
				// updateCommentHandler, which redraws the whole list and restarts paging and
				// polling.
				if (param_topic != null && param_topic.comments != null) {
					param_topic.comments.more(updateCommentHandler);
				} else if (param_subject != null) {
					if (filterComment_ll.isSelected() && param_subject.onlyMeAndTeacherComments != null) {
						param_subject.onlyMeAndTeacherComments.more(updateCommentHandler);
					} else if (!filterComment_ll.isSelected() && param_subject.comments != null) {
						param_subject.comments.more(updateCommentHandler);
					}
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling up calls update() on the active collection, the same call the 15-second
				// poll makes.
				if (param_topic != null && param_topic.comments != null) {
					param_topic.comments.update(updateCommentHandler);
				} else if (param_subject != null) {
					if (filterComment_ll.isSelected() && param_subject.onlyMeAndTeacherComments != null) {
						param_subject.onlyMeAndTeacherComments.update(updateCommentHandler);
					} else if (!filterComment_ll.isSelected() && param_subject.comments != null) {
						param_subject.comments.update(updateCommentHandler);
					}
				}
			}
		});
	}
	
	/**
	 * Opens the more-option dialog for a comment, but only when the comment's commenter equals the
	 * logged-in user's Id; other comments get no dialog.
	 */
	@SuppressWarnings("static-access")
	public void revokeComment(final Comment _comment) {
		Log.info("revokeComment _comment" + _comment);
		if (_comment != null && !TextUtils.isEmpty(_comment.commenter) && _comment.commenter.compareTo(iecsAppUser.Id) == 0) {
			commentMoreOptionDialog = new CommentMoreOptionView(mContext, _comment.mtime, new CommentMoreOptionView.OnClickListener() {
				@Override
				public void revokeBtnClick() {
					if (param_topic != null && param_topic.comments != null) {
						// The comment is removed from the local collection before the server
						// delete, and the list is redrawn only after revokeCommentHandler's
						// update() returns.
						param_topic.comments.deleteComment(_comment);
						// The server delete runs for the topic and subject branches alike, so
						// revokeCommentHandler always follows, whatever the delete result.
						_comment.deleteCDMIObject(null, revokeCommentHandler);
					} else if (param_subject != null) {
						if (filterComment_ll.isSelected() && param_subject.onlyMeAndTeacherComments != null) {
							param_subject.onlyMeAndTeacherComments.deleteComment(_comment);
						} else if (!filterComment_ll.isSelected() && param_subject.comments != null) {
							param_subject.comments.deleteComment(_comment);
						}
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
	 * Wires the photo confirm view, the input bar and its voice, text and option listeners, and
	 * the camera result callback. Every path ends in uploadComment, which sends whatever pending
	 * fields are set at that moment.
	 */
	private void initInputControls(View view) {
		confirmPhotoView_cpv = (ConfirmPhotoView) view.findViewById(R.id.libtopic_cdap_confirmPhotoView_cpv);
		confirmPhotoView_cpv.setSkin("gray_skin");
		confirmPhotoView_cpv.setCallBackListener(new ConfirmPhotoView.CallBackListener() {
			
			@Override
			public void confirmClick(File _file) {
				// The passed file is not used; uploadComment sends mCommentPhotoFile, set by the
				// camera result callback before show().
				uploadComment();
			}
		});
		
		sendMessage_iicv = (InteractivInputControlsView) view.findViewById(R.id.cdap_sendMessage_iicv);
		sendMessage_iicv.setInteractiveInputUpRootLinearLayoutBackground(R.drawable.cdap_nb_inputcontrolview_root_bg);
		sendMessage_iicv.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
		sendMessage_iicv.setToggleStatusResId(R.drawable.cdap_nb_discussion_voice, R.drawable.cdap_nb_input_controls_voice_status_button);
		sendMessage_iicv.setMoreImageButtonResId(R.drawable.cdap_nb_input_controls_more_button_normal);
		sendMessage_iicv.setTextInputEditTextResId(R.drawable.cdap_nb_input_controls_input_box_bg);
		sendMessage_iicv.setTextInputEditTextSize(22);
		sendMessage_iicv.setSendTextButtonResId(R.drawable.cdap_nl_send_bg_icon);
		sendMessage_iicv.setSendTextButtonTextColor(getResources().getColor(R.color.cdap_color_black_transparent));
		sendMessage_iicv.setSendVoiceButtonResId(R.drawable.cdap_nl_input_controls_input_box_bg);
		sendMessage_iicv.setSendVoiceButtonTextColor(getResources().getColor(R.color.cdap_page_color_voicebuttontext));
		sendMessage_iicv.setInteractiveInputDownRootLinearLayoutResId(R.color.cdap_nl_interactive_input_down_root_linearlayout_bg_color);
		sendMessage_iicv.setVideoImageViewResId(R.drawable.cdap_nl_input_controls_video_button_bg_normal);
		sendMessage_iicv.setPhotoImageViewResId(R.drawable.cdap_nl_input_controls_photo_button_bg_normal);
		sendMessage_iicv.setPhotoTextViewTextColor(getResources().getColor(R.color.cdap_color_a0a0a0));
		sendMessage_iicv.setVideoTextViewTextColor(getResources().getColor(R.color.cdap_color_a0a0a0));
		sendMessage_iicv.setOptionOkButton1ResId(R.drawable.cdap_intearactive_input_option_ok_button_one_bg_self);
		sendMessage_iicv.setOptionOkButton2ResId(R.drawable.cdap_intearactive_input_option_ok_button_two_bg_self);
		sendMessage_iicv.setOptionCancelButtonResId(R.drawable.cdap_intearactive_input_option_cancel_button_one_bg_self);
		
		sendMessage_iicv.setSendVoiceButtonEnabled(true);
		// 设置录制时触摸事件的监听
		sendMessage_iicv.setOnSendVoiceTouchListener(new OnSendVoiceTouchListener() {
			@Override
			public boolean onSendVoiceTouch(View v, MotionEvent event) {
				// Press starts recording under the user's name; if recording cannot start, a toast
				// says the audio device is in use and no prompt appears.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sendMessage_iicv.setSendVoiceButtonEnabled(true);
					if (mContext != null && iecsAppUser.name != null) {
						if (MyAudioRecord.startRecording(mContext,iecsAppUser.name)) {
							if (sendMessage_iicv != null) {
								sendMessage_iicv.showVoicePromptDialog(R.drawable.cdap_intearactive_voice_prompt_bg_self);
							}
						} else {
							MyToast.show("音频设备被占用", Toast.LENGTH_LONG);
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The button is disabled while the recording is finished in the background, so
					// a new press cannot start a second recording before the first is stored.
					sendMessage_iicv.setSendVoiceButtonEnabled(false);
					if (sendMessage_iicv != null) {
						sendMessage_iicv.hideVoicePromptDialog();
					}
						
					// startTime is checked to see whether a recording is running; when it is null
					// there is nothing to stop and the button is re-enabled at once.
					if (MyAudioRecord.startTime != null) {
						// Created here on the main thread, so its callback runs there even though
						// the Timer thread sends the message: what 1 uploads the stored voice,
						// what 0 shows the too-short toast.
						final Handler handler = new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(final Message msg) {
								// The page may have been left (input view nulled, fragment detached) during the delay.
								if (sendMessage_iicv != null) {
									sendMessage_iicv.setSendVoiceButtonEnabled(true);
								}
								switch (msg.what) {
								case 1:
									uploadComment();
									break;
								case 0:
									MyToast.show(mContext.getResources().getText(R.string.cdap_talk_time_is_too_short), Toast.LENGTH_SHORT);
								default:
									break;
								}
								return false;
							}
						});
						// Stops recording one second after release on a Timer thread; a file
						// shorter than length 1 counts as too short and is not kept.
						new Timer().schedule(new TimerTask() {
							@Override
							public void run() {
								MyAudioRecord.VoiceFile voiceFile = MyAudioRecord.stopRecording();
								if (voiceFile != null && voiceFile.fileLength >= 1) {
									mCommentVoiceFile = voiceFile;
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(0);
								}
							}
						}, 1000);
					} else {
						sendMessage_iicv.setSendVoiceButtonEnabled(true);
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (sendMessage_iicv != null) {
						sendMessage_iicv.hideVoicePromptDialog();
					}
					MyAudioRecord.VoiceFile voiceFile = MyAudioRecord.stopRecording();
					MyAudioRecord.deleteFile(voiceFile.mFile);
				}
				return false;
			}
		});
    	sendMessage_iicv.setOnSendTextClickListener(new OnSendTextClickListener() {
			@Override
			public void onSendTextClick(View v) {
				// Only a non-null value is taken; an empty string still reaches uploadComment,
				// which returns early unless another pending part is set.
				if (sendMessage_iicv != null && sendMessage_iicv.getTextInputEditTextValue() != null) {
					mCommentContent = sendMessage_iicv.getTextInputEditTextValue();
					// The input is cleared before uploading so the text cannot be sent twice.
					sendMessage_iicv.setTextInputEditTextValue(null);
					uploadComment();
				}
			}
		});
    	sendMessage_iicv.setOnOptionDlgButtonClickListener(new OnOptionDlgButtonClickListener() {
			@Override
			public void onOptionDlgButtonClick(View v, String str) {
				if (str != null) {
					// The first useCamera argument is the type reported back to
					// myUseCameraResultPath: TYPE_PHOTO becomes a photo, TYPE_VIDEO a video.
					if (str.equals(sendMessage_iicv.option_paiZhaoPian)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_CAMERA, getActivity());
					} else if (str.equals(sendMessage_iicv.option_xuanZheZhaoPian)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_ALBUM, getActivity());
					} else if (str.equals(sendMessage_iicv.option_paiShiPin)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_CAMERA, getActivity());
					} else if (str.equals(sendMessage_iicv.option_xuanZheShiPin)) {
						MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_ALBUM, getActivity());
					}
				}
			}
		});
    	
    	// A photo is shown in the confirm view first and sent on confirm; a video asks through
    	// showPromptDialog. An empty or null path is ignored.
    	MyUseCamera.setMyUseCameraResultInterfaceListener(new MyUseCamera.MyUseCameraResultInterface() {
			
			@Override
			public void myUseCameraResultPath(String _path, int _camera_type) {
				if (_path != null && _path.length() > 0) {
					File file = new File(_path);
					if (file.getName() != null) {
						if (_camera_type == MyUseCamera.TYPE_PHOTO) {
							mCommentPhotoFile = file;
							confirmPhotoView_cpv.show(mCommentPhotoFile);
						} else if (_camera_type == MyUseCamera.TYPE_VIDEO) {
							mCommentVideoFile = file;
							showPromptDialog(mContext);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Sends the pending text, voice, photo and video as one new comment, then clears the pending
	 * fields and redraws the list from the local collection. If none of the four holds content,
	 * nothing happens and the fields are kept.
	 */
	private void uploadComment() {
		// Each part counts as empty when null or zero-length; a voice file also needs a non-null
		// file and fileLength of at least 1.
		if ((mCommentVoiceFile == null || (mCommentVoiceFile != null && (mCommentVoiceFile.fileLength < 1 || mCommentVoiceFile.mFile == null)))
			&& (mCommentContent == null || (mCommentContent != null && mCommentContent.length() <= 0))
				&& (mCommentPhotoFile == null || (mCommentPhotoFile != null && mCommentPhotoFile.length() <= 0))
					&& (mCommentVideoFile == null || (mCommentVideoFile != null && mCommentVideoFile.length() <= 0))) {
			return;
		}
		if (sendMessage_iicv != null) {
			sendMessage_iicv.showOrHideMoreActionLayout(View.GONE);
		}
		String _topicId = null;
		String _subjectId = null;
		if (param_topic != null && param_topic.objectID != null) {
			_topicId = param_topic.objectID;
		}
		// When a subject is set, its topic and own ids are used, overriding any topic id set just
		// above.
		if (param_subject != null && param_subject.objectID != null) {
			_topicId = param_subject.topicObjectID;
			_subjectId = param_subject.objectID;
		}
		Comment _comment = new Comment(unionLogin, iecsAqua, _topicId, _subjectId);
		JSONObject _comment_json = new JSONObject();
		try {
			if (mCommentContent != null && mCommentContent.length() > 0) {
				_comment_json.put(Comment.META_COMMENT_CONTENT, mCommentContent);
			}
			if (iecsAppUser != null && iecsAppUser.Id != null) {
				_comment_json.put(Comment.META_COMMENT_COMMENTER, iecsAppUser.Id);
			}
			if (iecsAppUser != null && iecsAppUser.name != null) {
				_comment_json.put(Comment.META_COMMENT_COMMENTER_NAME, iecsAppUser.name);
			}
			// The teacher flag is sent as the string "1" or "0", never as a boolean.
			if (iecsAppUser != null && iecsAppUser.checkIsTeacher()) {
				_comment_json.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "1");
			} else {
				_comment_json.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "0");
			}
			
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e,Log);
		}
		
		ArrayList<attachmentFile> fileList = new ArrayList<attachmentFile>();
		
		// Voice is attached with its recorded length; photo and video pass 0 as length.
		if (mCommentVoiceFile != null && mCommentVoiceFile.mFile != null && mCommentVoiceFile.fileLength >= 1) {
			fileList.add(new attachmentFile(mCommentVoiceFile.mFile, "voice", null, mCommentVoiceFile.fileLength, true));
		}
		
		if (mCommentPhotoFile != null) {
			fileList.add(new attachmentFile(mCommentPhotoFile, "image", null, 0, true));
		}
		
		if (mCommentVideoFile != null) {
			fileList.add(new attachmentFile(mCommentVideoFile, "vedio", null, 0, true));
		}
		
		// A fresh folder per comment, for example Id "u7" and millis 123456 give "u7_123456/".
		String uploadCommentfloderName = iecsAppUser.Id + "_" + TimeUtil.aquaCurrentTimeMillis() + "/";

		String uploadCommentURI = null;
		// The URI is plain concatenation, for example parentURI "/a/", objectName "t1/" and the
		// folder above give "/a/t1/comments/u7_123456/"; without parentURI and objectName no
		// upload starts.
		if (param_topic != null && param_topic.parentURI != null && param_topic.objectName != null) {
			uploadCommentURI = param_topic.parentURI + param_topic.objectName + "comments/" + uploadCommentfloderName;
		} else if (param_subject != null && param_subject.parentURI != null && param_subject.objectName != null) {
			uploadCommentURI = param_subject.parentURI + param_subject.objectName + "comments/" + uploadCommentfloderName;
		}
		if (uploadCommentURI != null) {
			_comment.create(uploadCommentURI, _comment_json, fileList, new ProgressCallBack<aquaObject>() {
				@Override
				public void progress(int progress, aquaObject obj) {
					Log.info("ProgressCallBack _progress = " + progress);
				}
			} , uploadHandler);
			InitTopics.mainInterface.hideSoftKeyboard();
		}
		// Cleared right after create, so the next comment starts empty. The upload deletes the
		// sent files once each is stored.
		mCommentContent = null;
		mCommentVoiceFile = null;
		mCommentPhotoFile = null;
		mCommentVideoFile = null;
		// Runs even when no upload started, so the list is redrawn and the count raised either
		// way.
		getUploadingCommentsData();
	}
	
	/**
	 * Redraws the list from the active collection's current local list without a server call,
	 * scrolls to the last row and adds one to the subject's shown comment count on every call.
	 */
	public void getUploadingCommentsData() {
		listData.clear();
		ArrayList<aquaObject> list = null;
		if (param_topic != null && param_topic.comments != null) {
			list = param_topic.comments.getList();
		} else if (param_subject != null) {
			if (filterComment_ll.isSelected() && param_subject.onlyMeAndTeacherComments != null) {
				list = param_subject.onlyMeAndTeacherComments.getList();
			} else if (!filterComment_ll.isSelected() && param_subject.comments != null) {
				list = param_subject.comments.getList();
			}
		}
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Comment _comment = (Comment) list.get(i);
				if (_comment != null) {
					listData.add(_comment);
				}
			}
		}
		// An uploading comment here turns on the one-second adapter refresh so its progress is
		// redrawn.
		isRefreshListView = false;
		if (listData.size() > 0) {
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i) != null) {
					if (listData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
						isRefreshListView = true;
						break;
					}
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
		if (mCourseDiscussionAreaAdapter != null) {
			mCourseDiscussionAreaAdapter.notifyDataSetChanged();
		}
		if (commentList_prlv != null) {
			commentList_prlv.onRefreshComplete();
		}
		// With an empty list this asks for position -1.
		if (mListView != null && mCourseDiscussionAreaAdapter != null) {
			mListView.setSelection(listData.size() - 1);
		}
		// The count is raised locally and not read back from the server.
		if (param_subject != null) {
			param_subject.paasTotalCount ++;
			cdap_posttitle_speak_tv.setText(param_subject.paasTotalCount + "");
		}
	}
	
	/**
	 * Starts a fresh load: it cancels background paging and the poll timer so no stale callback
	 * mixes with the new list, shows the spinner and sends the result to updateCommentHandler.
	 */
	private void getData() {
		Log.info("getData");
		
		backstageGetMoreCommentHandler.cancel();
		if (timer != null) {
			timer.cancel();
		}
		// A topic is loaded only when it has no comment collection yet; a subject always reloads
		// the list matching the filter.
		if (param_topic != null && param_topic.comments == null) {
			InitTopics.mainInterface.showRotatingLoadingLayout();
			param_topic.getCommentList(updateCommentHandler);
		} else if (param_subject != null) {
			InitTopics.mainInterface.showRotatingLoadingLayout();
			if (filterComment_ll.isSelected()) {
				param_subject.getOnlyMeAndTeacherCommentList(updateCommentHandler);
			} else {
				param_subject.getCommentList(updateCommentHandler);
			}
		}
		
	}
	
	
	
	/** 刷新信息详情列表 */
	private Timer refreshMessageDetailListTimer = null;
	public boolean isRefreshListView = false;
	/**
	 * Starts a Timer, once per page, that every second after a one-second delay redraws the
	 * adapter while isRefreshListView is true.
	 */
	private void refreshMessageDetailList() {
		if (refreshMessageDetailListTimer == null) {
			refreshMessageDetailListTimer = new Timer();
			refreshMessageDetailListTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (isRefreshListView) {
						Log.info("isRefreshListView = " + isRefreshListView);
						// TimerTask runs on the Timer's thread, so the adapter is notified through
						// a Handler on the main looper.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (mCourseDiscussionAreaAdapter != null) {
									mCourseDiscussionAreaAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			}, 1000, 1000);
		}
	}
	
	/**
	 * Asks whether to use a chosen video. The dialog is built once with the first context and
	 * reused; ok uploads, while cancel or dismissal clears both the pending video and photo.
	 */
	private void showPromptDialog(Context context) {
		if (mPromptDialog == null) {
			mPromptDialog = new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.cdap_que_ren_shi_yong_ma))
					.setPositiveButton(context.getResources().getString(R.string.define), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							uploadComment();
							dialog.dismiss();
						}
					}).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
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
			// Touching outside does not close it, so the user must answer or press back.
			mPromptDialog.setCanceledOnTouchOutside(false);
			mPromptDialog.show();
		}
	}
	
	/**
	 * Message code sent by the runTime timer to timerHandler.
	 */
	private final int TIMER_SET_SELECTION = 100;
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Asks the active collection for an update into updateCommentHandler, which re-arms
			// runTime, so polling repeats every 15 seconds.
			if (msg.what == TIMER_SET_SELECTION) {
				if (param_topic != null && param_topic.comments != null) {
					param_topic.comments.update(updateCommentHandler);
				} else if (param_subject != null) {
					if (filterComment_ll.isSelected() && param_subject.onlyMeAndTeacherComments != null) {
						param_subject.onlyMeAndTeacherComments.update(updateCommentHandler);
					} else if (!filterComment_ll.isSelected() && param_subject.comments != null) {
						param_subject.comments.update(updateCommentHandler);
					}
				}
			}
		}
	};
	
	/**
	 * 开启执行时间
	 */
	private void runTime() {
		// Each call replaces the previous Timer, so at most one poll is pending at a time.
		if (timer != null) {
			timer.cancel();
		}
		// A daemon timer; its single task fires once after discussionRefreshCommentInterval.
		timer = new Timer(true);
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// If paging is still running when it fires, nothing is sent and no new timer is
				// armed; the next updateCommentHandler call re-arms it.
				if (!isGetMore) {
					Message message = timerHandler.obtainMessage(TIMER_SET_SELECTION);
					timerHandler.sendMessage(message);
				}
			}
		};
		timer.schedule(timerTask, discussionRefreshCommentInterval);
	}
	
	/** 使用创建时间生成显示的日期时间 */
    private String createTime(long _time) {
		// Formats as year, month and day with the Chinese unit characters from the pattern, in the
		// device's default time zone.
		Date date = new Date(_time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		return format.format(date);
	}
    
    /**
     * Back first closes an open photo preview and drops the pending photo; only with no preview
     * open does it leave the page.
     */
    public void back() {
    	if (confirmPhotoView_cpv.isShow()) {
    		confirmPhotoView_cpv.hide();
    		mCommentPhotoFile = null;
		} else {
			SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitTopics.activityName);
			if (singleActivityPageManager != null) {
				SingleActivityPage activityPage = singleActivityPageManager.getCurrentPageLink();
				if (activityPage != null) {
					// The current page's back flag is set to false before asking the manager to go
					// back.
					activityPage.setIsBack(false);
				}
				singleActivityPageManager.back();
			}
		}
		
	}
    
    /**
     * Runs when the page is shown again after another page. It restores the adapter's audio player
     * and portrait mode, then applies one change handed back in the page parameters: a revoked
     * comment id or a finished comment id.
     */
    @Override
	public void backOpen() {
		super.backOpen();
		Log.info("backOpen");
		if (mCourseDiscussionAreaAdapter != null) {
			mCourseDiscussionAreaAdapter.initAudioPlayer(mContext);
		}
		Activity activity = getActivity();
		if (null != activity) {
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitTopics.activityName);
		if (singleActivityPageManager != null) {
			SingleActivityPage activityPage = singleActivityPageManager.getCurrentPageLink();
			if (activityPage != null) {
				JSONObject pageParameter = activityPage.getPageParameter();
				if (pageParameter != null) {
					try {
						// Only one of the two keys is handled per call; the revoke key wins if
						// both are present.
						if (pageParameter.has("recall_comment_object_id_key") && !pageParameter.isNull("recall_comment_object_id_key")) {
							String recall_comment_object_id = pageParameter.getString("recall_comment_object_id_key");
							// The key is removed once read so a later backOpen does not apply the
							// same change again.
							pageParameter.remove("recall_comment_object_id_key");
							if (!TextUtils.isEmpty(recall_comment_object_id)) {
								if (param_topic != null && param_topic.comments != null) {
									param_topic.comments.deleteComment(recall_comment_object_id);
									param_topic.comments.update(updateCommentHandler);
								} else if (param_subject != null) {
									if (filterComment_ll.isSelected() && param_subject.onlyMeAndTeacherComments != null) {
										param_subject.onlyMeAndTeacherComments.deleteComment(recall_comment_object_id);
										param_subject.onlyMeAndTeacherComments.update(updateCommentHandler);
									} else if (!filterComment_ll.isSelected() && param_subject.comments != null) {
										param_subject.comments.deleteComment(recall_comment_object_id);
										param_subject.comments.update(updateCommentHandler);
									}
								}
							}
						} else if (pageParameter.has(CommentPage.UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID) && !pageParameter.isNull(CommentPage.UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID)) {
							String _commentObjectID = pageParameter.getString(CommentPage.UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID);
							pageParameter.remove(CommentPage.UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID);
							if (!TextUtils.isEmpty(_commentObjectID)) {
								if (param_topic != null && param_topic.comments != null) {
									param_topic.comments.updateComment_FinishComment(_commentObjectID);
									param_topic.comments.update(updateCommentHandler);
								} else if (param_subject != null) {
									if (filterComment_ll.isSelected() && param_subject.onlyMeAndTeacherComments != null) {
										param_subject.onlyMeAndTeacherComments.updateComment_FinishComment(_commentObjectID);
										param_subject.onlyMeAndTeacherComments.update(updateCommentHandler);
									} else if (!filterComment_ll.isSelected() && param_subject.comments != null) {
										param_subject.comments.updateComment_FinishComment(_commentObjectID);
										param_subject.comments.update(updateCommentHandler);
									}
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e,Log);
					}
				}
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
		// The spinner belongs to the shared main interface, so it is hidden here so it does not
		// stay over the next page.
		if (InitTopics.mainInterface != null) {
			InitTopics.mainInterface.hiddenRotatingLoadingLayout();
		}
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		destroyPage();
		super.onDestroy();
	}
	
	/**
	 * Stops every timer, handler loop and dialog the page started and drops its data and views;
	 * onDestroy calls it before the fragment's own teardown.
	 */
	@SuppressWarnings("deprecation")
	private void destroyPage() {
		// Set before anything else so a callback already in flight cannot restart paging or
		// polling.
		isPageDestroyed = true;
		backstageGetMoreCommentHandler.cancel();
		if (deleteSubjectDlg != null) {
			deleteSubjectDlg.dismiss();
		}
		deleteSubjectDlg = null;
		if (commentMoreOptionDialog != null) {
			commentMoreOptionDialog.dismiss();
		}
		commentMoreOptionDialog = null;
		if (mCourseDiscussionAreaAdapter != null) {
			mCourseDiscussionAreaAdapter.destroy();
		}

		isRefreshListView = false;
		if (refreshMessageDetailListTimer != null) {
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
		// After this, later Comment.create calls get a null result handler.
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
		if (mCourseDiscussionAreaAdapter != null) {
			mCourseDiscussionAreaAdapter = null;
		}
		// Views are emptied and the list reference dropped; the keyboard is hidden before the
		// input view is released.
		if (commentList_prlv != null) {
			commentList_prlv.removeAllViewsInLayout();
		}
		commentList_prlv = null;
		if (sendMessage_iicv != null) {
			sendMessage_iicv.hideSoftKeyboard();
			sendMessage_iicv = null;
		}
	}
}
