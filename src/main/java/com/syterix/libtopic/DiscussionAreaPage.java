/*
 * Runs one discussion page as a fragment. It reads a topic or a subject, plus shared services,
 * from the current page's parameter JSON, shows that item's comments in a pull-to-refresh list,
 * and lets the user post text, voice, photo or video comments. Loading runs through Android
 * handlers: getData and every pull or timer request deliver to updateCommentHandler, which redraws
 * listData, keeps fetching older pages in the background and re-arms a 15-second one-shot timer
 * that asks for newer comments. A separate one-second timer only redraws rows while some comment
 * is still uploading. destroyPage stops both timers and sets a flag so that late results do not
 * restart these loops.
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
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.syterix.libpicturebook.fragment.CommentPage;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.libtopic.adapter.DiscussionAreaAdapter;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.Comment;
import com.syterix.mydatatopicwork.Subject;
import com.syterix.mydatatopicwork.Topic;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibbase.camera.MyUseCamera;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.unionlogin.UnionLogin;
import com.syterix.wfestif.TifUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects its inputs in the current page's parameter JSON under PARAM_TOPIC or PARAM_SUBJECT and
 * "unionGlobalData". Without the shared services it backs out before building any views.
 */
public class DiscussionAreaPage extends MyFragment {
	private static Logger Log = Logger.getLogger(DiscussionAreaPage.class);
	/**
	 * Parameter keys read in onCreateView. Either key may be absent or JSON null, and then the
	 * matching field stays null.
	 */
	public static String PARAM_TOPIC = "param_topic";
	public static String PARAM_SUBJECT = "param_subject";

	/**
	 * One-shot timer re-created by runTime after each update result. It holds at most one pending
	 * 15-second refresh.
	 */
	private Timer timer = null; // 定时器 15秒后触发重新刷新评论
	private Context mContext = null;
	private PullToRefreshListView commentList_prlv = null;
	private DiscussionAreaAdapter mDiscussionAreaAdapter = null;
	private TextView emptyView = null;
	private ListView mListView = null;
	public InteractivInputControlsView sendMessage_iicv = null;

	/**
	 * The four draft fields below are filled by the voice, text and camera callbacks.
	 * uploadComment consumes them and nulls all four after every send attempt.
	 */
	private MyAudioRecord.VoiceFile mCommentVoiceFile = null;// 评论语音文件
	private String mCommentContent = null; // 评论文本内容
	private File mCommentPhotoFile = null;// 评论图片文件
	private File mCommentVideoFile = null;// 评论视频文件

	/**
	 * Passed by reference to the adapter. Every handler refills this same list in place and then
	 * calls notifyDataSetChanged, so the adapter never gets a new list object.
	 */
	private ArrayList<Comment> listData = new ArrayList<Comment>();// 显示数据源

	private AlertDialog mPromptDialog = null; // 确认使用提示弹窗

	private Topic param_topic = null;
	private Subject param_subject = null;

	/**
	 * 15 * 1000 = 15000 ms, the delay runTime waits before asking for newer comments.
	 */
	private final long discussionRefreshCommentInterval = 15 * 1000;

	private ConfirmPhotoView confirmPhotoView_cpv = null;

	/**
	 * These service fields are copied from unionGlobalData in onCreateView. If any one of them is
	 * null the page backs out, so later code uses them without null checks.
	 */
	UnionGlobalData unionGlobalData = null;
	UnionLogin unionLogin = null;
	aqua iecsAqua = null;
	JSONObject param_topic_json = null;
	JSONObject param_subject_json = null;
	TifUser tifUser = null;
	AppUser iecsAppUser = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// Takes its Context from the container, so this page needs a non-null container when it is
		// inflated.
		mContext = container.getContext();

		Activity activity = this.getActivity();
		if (activity != null) {
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// With ADJUST_RESIZE the window shrinks when the soft keyboard opens, which keeps the
			// input bar at the bottom visible.
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		// Parameters come from the current page link of the manager registered under
		// InitTopics.activityName. This is the same lookup that backOpen repeats.
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitTopics.activityName);
		if (singleActivityPageManager != null) {
			SingleActivityPage page = singleActivityPageManager
					.getCurrentPageLink();
			if (page != null) {
				JSONObject param = page.getPageParameter();
				if (param != null) {
					try {
						if (param.has(PARAM_TOPIC) && !param.isNull(PARAM_TOPIC)) {
							param_topic_json = param.getJSONObject(PARAM_TOPIC);
						}
						if (param.has(PARAM_SUBJECT) && !param.isNull(PARAM_SUBJECT)) {
							param_subject_json = param.getJSONObject(PARAM_SUBJECT);
						}
						if (param.has("unionGlobalData") && !param.isNull("unionGlobalData")) {
							// The parameter JSON carries the live UnionGlobalData object rather
							// than serialized data, so it is read with get and cast back.
							unionGlobalData = (UnionGlobalData) param.get("unionGlobalData");
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		// Inflated before the service checks, so the method returns a view even on the paths that
		// call back().
		View view = inflater.inflate(R.layout.discussions_page, container, false);
		if (unionGlobalData != null) {
			iecsAqua = unionGlobalData.getIecsAqua();
			unionLogin = unionGlobalData.getUnionLogin();
			tifUser = unionGlobalData.getTifUser();
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			if (iecsAqua == null || unionLogin == null || tifUser == null || iecsAppUser == null) {
				singleActivityPageManager.back();
			} else {
				// Topic and Subject are each built only when their JSON was supplied. Later code
				// tests param_topic first and falls to param_subject.
				if (param_topic_json != null) {
					param_topic = new Topic(unionLogin, iecsAqua, param_topic_json);
				}
				if (param_subject_json != null) {
					param_subject = new Subject(unionLogin, iecsAqua, param_subject_json);
				}

				// The list and adapter must exist before getData starts a load, because the result
				// handlers write into listData and notify the adapter. refreshMessageDetailList
				// then starts the one-second redraw timer.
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

	/**
	 * Sets up the back and action buttons and the title. The action button's icon and visibility
	 * depend on whether a topic or a subject was passed and, for a subject, on who owns it.
	 */
	private void initTitleView(View view) {
		ImageButton back_ib = (ImageButton) view.findViewById(R.id.back_ib);
		back_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		final ImageButton action_ib = (ImageButton) view
				.findViewById(R.id.action_ib);
		action_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For a topic, the action opens its user and group list. For a subject, it opens
				// the topic-create page with the subject and false as the last argument.
				if (param_topic != null) {
					CommonTopic.openUserAndGroupListPage(unionGlobalData,
							param_topic);
				} else if (param_subject != null) {
					CommonTopic.openTopicCreatePage(unionGlobalData, null,
							param_subject, false);
				}
			}
		});
		TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
		if (param_topic != null) {
			// A topic whose mType is exactly "all" gets no action button at all.
			if (param_topic.mType != null && param_topic.mType.length() > 0
					&& param_topic.mType.compareTo("all") == 0) {
				action_ib.setVisibility(View.INVISIBLE);
			} else {
				action_ib
						.setImageResource(R.drawable.discussion_area_users_icon);
			}
			if (param_topic.mTitle != null) {
				title_tv.setText(param_topic.mTitle);
			}
		} else if (param_subject != null) {
			boolean isOwn = false;
			if (param_subject.objectName != null
					&& param_subject.objectName.length() > 0) {
				// Ownership is taken from the first "_" segment of the subject's objectName. For
				// example, "u42_1700" splits to "u42", which matches a user whose Id is "u42".
				// uploadComment names its comment folders with the same Id + "_" + time pattern.
				String[] objectNameSplit = param_subject.objectName.split("_");
				if (objectNameSplit != null && objectNameSplit[0] != null
						&& objectNameSplit[0].length() > 0
						&& !TextUtils.isEmpty(iecsAppUser.Id)
						&& objectNameSplit[0].compareTo(iecsAppUser.Id) == 0) {
					isOwn = true;
				}
			}
			if (isOwn) {
				action_ib
						.setImageResource(R.drawable.discussion_area_edit_topic_icon);
			} else {
				action_ib.setVisibility(View.INVISIBLE);
			}
			if (param_subject.title != null) {
				title_tv.setText(param_subject.title);
			}
		}
	}

	/**
	 * Receives each background page result. A what of 2 ends the chain and sets isGetMore to
	 * false. Any other value sets isGetMore back to true and immediately asks for the next page,
	 * so the pages keep loading one after another until a 2 arrives.
	 */
	private MyRunLastHandler backstageGetMoreCommentHandler = new MyRunLastHandler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					Log.info("backstageGetMoreCommentHandler msg.what"
							+ msg.what + "; isLocateFirst=" + isLocateFirst);
					if (msg.what == 2) {
						isGetMore = false;
						// Background pages only grow the comments model. The visible list is
						// replaced and scrolled to the top only when the jump-to-first button set
						// isLocateFirst while the chain was still running.
						if (isLocateFirst) {
							isLocateFirst = false;
							InitTopics.mainInterface.hiddenRotatingLoadingLayout();
							listData.clear();
							if (msg != null && msg.obj != null) {
								@SuppressWarnings("unchecked")
								ArrayList<Comment> commentArr = (ArrayList<Comment>) msg.obj;
								if (commentArr != null && commentArr.size() > 0) {
									listData.addAll(commentArr);
								}
							}
							if (mListView != null && listData.size() > 0) {
								if (mDiscussionAreaAdapter != null) {
									mDiscussionAreaAdapter.notifyDataSetChanged();
								}
								if (commentList_prlv != null) {
									commentList_prlv.onRefreshComplete();
								}
								// 跳转到第一条聊天
								mListView.setSelection(0);
							}
						}
					} else {
						isGetMore = true;
						// A what of 1 while the user is waiting for the jump shows a failure toast
						// and drops the spinner, but the next line still retries the page request.
						if (msg.what == 1 && isLocateFirst) {
							MyToast.show("获取更多失败,请稍后再试", Toast.LENGTH_LONG);
							InitTopics.mainInterface.hiddenRotatingLoadingLayout();
						}
						backstageGetMoreComment();
					}
					return false;
				}
			});

	private ImageView jumpFirstCommentBtn_iv = null;

	/**
	 * true until a background result with what 2 arrives. runTime's timer posts its refresh only
	 * once this is false.
	 */
	private boolean isGetMore = true;// 是否继续在后台加载更多 默认为是
	/**
	 * Set by the jump button when older pages are still loading. The handler clears it once it has
	 * shown the full list.
	 */
	private boolean isLocateFirst = false;// 是否需要定位到第一条 默认为false 加载完成后设置为false

	/**
	 * Fetches the next older page into backstageGetMoreCommentHandler while isGetMore is true. The
	 * handler is cancelled before each request, and the topic model is used in preference to the
	 * subject model.
	 */
	private void backstageGetMoreComment() {
		Log.info("backstageGetMoreComment isGetMore=" + isGetMore);
		if (isGetMore) {
			if (param_topic != null && param_topic.comments != null) {
				backstageGetMoreCommentHandler.cancel();
				param_topic.comments.more(backstageGetMoreCommentHandler);
			} else if (param_subject != null && param_subject.comments != null) {
				backstageGetMoreCommentHandler.cancel();
				param_subject.comments.more(backstageGetMoreCommentHandler);
			}
		}
	}

	/**
	 * Builds the jump-to-first button, the empty-state text view and the pull-to-refresh list
	 * backed by listData. Both pull directions report to updateCommentHandler.
	 */
	private void initListView(View view) {
		jumpFirstCommentBtn_iv = (ImageView) view
				.findViewById(R.id.lt_dp_jumpFirstCommentBtn_iv);
		ViewGroup.LayoutParams params = jumpFirstCommentBtn_iv.getLayoutParams();
		// The button size is converted from 75 by 104 design pixels to screen pixels through
		// DisplayUtil.
		params.width = (int) DisplayUtil.widthpx2px(75);
		params.height = (int) DisplayUtil.heightpx2px(104);
		jumpFirstCommentBtn_iv.setLayoutParams(params);
		jumpFirstCommentBtn_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.info("jumpFirstCommentBtn_iv onClick isGetMore=" + isGetMore);
				// While older pages are still arriving, the jump waits for the background chain
				// with a spinner. Once loading has finished, the whole model list is already
				// present and is copied and shown at once.
				if (isGetMore) {
					isLocateFirst = true;
					InitTopics.mainInterface.showRotatingLoadingLayout();
					backstageGetMoreComment();
				} else {
					isLocateFirst = false;
					listData.clear();
					ArrayList<aquaObject> commentArr = null;
					if (param_topic != null && param_topic.comments != null) {
						commentArr = param_topic.comments.getList();
					} else if (param_subject != null && param_subject.comments != null) {
						commentArr = param_subject.comments.getList();
					}
					if (commentArr != null && commentArr.size() > 0) {
						for (int i = 0; i < commentArr.size(); i++) {
							Comment comment = (Comment) commentArr.get(i);
							if (comment != null) {
								listData.add(comment);
							}
						}
					}

					if (mListView != null && listData.size() > 0) {
						if (mDiscussionAreaAdapter != null) {
							mDiscussionAreaAdapter.notifyDataSetChanged();
						}
						if (commentList_prlv != null) {
							commentList_prlv.onRefreshComplete();
						}
						// 跳转到第一条聊天
						mListView.setSelection(0);
					}
				}
			}
		});
		// The empty view is built once and reused by every handler. If mContext is null it stays
		// null, and the handlers that check it skip showing an empty state.
		if (mContext != null) {
			emptyView = new TextView(mContext);
			emptyView.setTextColor(getResources().getColor(
					R.color.topic_lib_black));
			emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			emptyView.setText(R.string.no_content_update);
		}
		commentList_prlv = (PullToRefreshListView) view
				.findViewById(R.id.dap_commentList_prlv);
		// Mode.BOTH turns on both the pull-down and the pull-up gesture handled below.
		commentList_prlv.setMode(PullToRefreshBase.Mode.BOTH);
		commentList_prlv.setScrollingWhileRefreshingEnabled(true);
		// 下拉刷新的文字设置
		commentList_prlv.getLoadingLayoutProxy().setRefreshPullLabel(
				getResources().getString(R.string.pull_getmore_pull_label));
		commentList_prlv.getLoadingLayoutProxy().setRefreshRefreshingLabel(
				getResources().getString(
						R.string.pull_getmore_refreshing_label));
		commentList_prlv.getLoadingLayoutProxy().setRefreshReleaseLabel(
				getResources().getString(R.string.pull_getmore_release_label));
		// 上拉刷新的文字设置
		commentList_prlv.getLoadingLayoutProxy().setGetMorePullLabel(
				getResources().getString(R.string.pull_refresh_pull_label));
		commentList_prlv.getLoadingLayoutProxy().setGetMoreRefreshingLabel(
				getResources().getString(
						R.string.pull_refresh_refreshing_label));
		commentList_prlv.getLoadingLayoutProxy().setGetMoreReleaseLabel(
				getResources().getString(R.string.pull_refresh_release_label));
		mListView = commentList_prlv.getRefreshableView();

		mDiscussionAreaAdapter = new DiscussionAreaAdapter(mContext,
				unionGlobalData, tifUser, iecsAppUser, listData);
		commentList_prlv.setAdapter(mDiscussionAreaAdapter);
		// Pull-down asks the model for older comments with more, and pull-up asks for newer ones
		// with update. Both results land in updateCommentHandler, which also restarts background
		// paging and the 15-second timer.
		commentList_prlv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新 加载更多
						if (param_topic != null && param_topic.comments != null) {
							param_topic.comments.more(updateCommentHandler);
						} else if (param_subject != null && param_subject.comments != null) {
							param_subject.comments.more(updateCommentHandler);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉刷新 加载新数据
						if (param_topic != null && param_topic.comments != null) {
							param_topic.comments.update(updateCommentHandler);
						} else if (param_subject != null && param_subject.comments != null) {
							param_subject.comments.update(updateCommentHandler);
						}
					}
				});
	}

	/**
	 * Holds the id of the comment being revoked, because revokeCommentHandler receives no id in
	 * its message and deletes by this stored value.
	 */
	private String revokedObjectID = null;
	/**
	 * Runs when the server delete callback fires. It does not inspect the message, so it resyncs
	 * the list whether or not the delete succeeded.
	 */
	private Handler revokeCommentHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.info("revokeCommentHandler");
			// A load that ran between the local removal and the server delete brought the comment
			// back, and the refresh below only adds newer ones: it is dropped again first.
			if (param_topic != null && param_topic.comments != null) {
				param_topic.comments.deleteComment(revokedObjectID);
				param_topic.comments.update(revokeRearUpdateCommentHandler);
			} else if (param_subject != null && param_subject.comments != null) {
				param_subject.comments.deleteComment(revokedObjectID);
				param_subject.comments.update(revokeRearUpdateCommentHandler);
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
	 * Finishes a revoke. Unlike updateCommentHandler, it clears listData even when the result is
	 * empty, does not scroll, and does not restart background paging or the 15-second timer. It
	 * ends by closing the option dialog.
	 */
	private Handler revokeRearUpdateCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("revokeRearUpdateCommentHandler");
			listData.clear();
			if (msg != null && msg.obj != null) {
				@SuppressWarnings("unchecked")
				ArrayList<Comment> commentArr = (ArrayList<Comment>) msg.obj;
				if (commentArr != null && commentArr.size() > 0) {
					listData.addAll(commentArr);
				}
			}
			// The flag is recomputed on every refresh. One comment in UPLOAD_STATUS_UPLOADING is
			// enough to keep the one-second redraw active.
			isRefreshListView = false;
			if (listData.size() > 0) {
				// 只要一条不合成 定时器都不关了
				for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i) != null
							&& listData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
						isRefreshListView = true;
						break;
					}
				}
			}
			if (mDiscussionAreaAdapter != null) {
				mDiscussionAreaAdapter.notifyDataSetChanged();
			}
			if (commentList_prlv != null) {
				commentList_prlv.onRefreshComplete();
			}
			if (listData.size() > 0) {
				if (commentList_prlv != null) {
					commentList_prlv.removeEmptyView();
				}
			} else {
				if (emptyView != null) {
					// A null message or a what of 1 shows the load-failed text. Any other empty
					// result shows the no-content text.
					if (msg == null
							|| (msg != null && msg.what == 1)) {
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
	 * Opens the comment options only for the current user's own comments, meaning commenter equals
	 * iecsAppUser.Id. Any other comment, or null, does nothing.
	 */
	public void revokeComment(final Comment _comment) {
		Log.info("revokeComment _comment" + _comment);
		if (_comment != null
				&& !TextUtils.isEmpty(_comment.commenter)
				&& _comment.commenter.compareTo(iecsAppUser.Id) == 0) {
			commentMoreOptionDialog = new CommentMoreOptionView(mContext, _comment.mtime,
					new com.syterix.commentmoreoptionview.CommentMoreOptionView.OnClickListener() {

				@Override
				public void revokeBtnClick() {
					// The comment leaves the local model first, and the server delete follows.
					// revokeCommentHandler then deletes by revokedObjectID again and pulls fresh
					// data.
					revokedObjectID = _comment.objectID;
					if (param_topic != null && param_topic.comments != null) {
						param_topic.comments.deleteComment(_comment);
						_comment.deleteCDMIObject(null, revokeCommentHandler);
					} else if (param_subject != null && param_subject.comments != null) {
						param_subject.comments.deleteComment(_comment);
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
	 * The open options view, if any. Every revoke path and destroyPage dismiss it and set it back
	 * to null.
	 */
	private CommentMoreOptionView commentMoreOptionDialog = null;

	/**
	 * Styles the input bar and wires its four inputs. Text, the hold-to-talk voice button and the
	 * camera or album picks all end in uploadComment through the shared draft fields.
	 */
	private void initInputControls(View view) {

		confirmPhotoView_cpv = (ConfirmPhotoView) view
				.findViewById(R.id.libtopic_dp_confirmPhotoView_cpv);
		confirmPhotoView_cpv
				.setCallBackListener(new ConfirmPhotoView.CallBackListener() {

					@Override
					public void confirmClick(File photoFile) {
						uploadComment();
					}
				});
		sendMessage_iicv = (InteractivInputControlsView) view
				.findViewById(R.id.sendMessage_iicv);
		sendMessage_iicv
				.setInteractiveInputUpRootLinearLayoutBackground(R.drawable.nb_inputcontrolview_root_bg);
		sendMessage_iicv
				.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
		sendMessage_iicv.setToggleStatusResId(R.drawable.nb_discussion_voice,
				R.drawable.nb_input_controls_voice_status_button);
		sendMessage_iicv
				.setMoreImageButtonResId(R.drawable.nb_input_controls_more_button_normal);
		// 输入框背景
		sendMessage_iicv
				.setTextInputEditTextResId(R.drawable.nb_input_controls_input_box_bg);
		sendMessage_iicv.setTextInputEditTextSize(22);
		// 发送按钮背景资源
		sendMessage_iicv.setSendTextButtonResId(R.drawable.nl_send_bg_icon);
		sendMessage_iicv.setSendTextButtonTextColor(getResources().getColor(
				R.color.color_black_transparent));
		sendMessage_iicv
				.setSendVoiceButtonResId(R.drawable.nl_input_controls_input_box_bg);
		// 长按按钮文字颜色
		sendMessage_iicv.setSendVoiceButtonTextColor(getResources().getColor(
				R.color.color_voicebuttontext));
		sendMessage_iicv
				.setInteractiveInputDownRootLinearLayoutResId(R.color.nl_interactive_input_down_root_linearlayout_bg_color);
		sendMessage_iicv
				.setVideoImageViewResId(R.drawable.nl_input_controls_video_button_bg_normal);
		sendMessage_iicv
				.setPhotoImageViewResId(R.drawable.nl_input_controls_photo_button_bg_normal);
		sendMessage_iicv.setPhotoTextViewTextColor(getResources().getColor(
				R.color.color_a0a0a0));
		sendMessage_iicv.setVideoTextViewTextColor(getResources().getColor(
				R.color.color_a0a0a0));
		sendMessage_iicv
				.setOptionOkButton1ResId(R.drawable.intearactive_input_option_ok_button_one_bg_self);
		sendMessage_iicv
				.setOptionOkButton2ResId(R.drawable.intearactive_input_option_ok_button_two_bg_self);
		sendMessage_iicv
				.setOptionCancelButtonResId(R.drawable.intearactive_input_option_cancel_button_one_bg_self);

		sendMessage_iicv.setSendVoiceButtonEnabled(true);
		sendMessage_iicv
				.setOnSendVoiceTouchListener(new InteractivInputControlsView.OnSendVoiceTouchListener() {

					@Override
					public boolean onSendVoiceTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// 这里设置按下是否可以不用在发布前不能点击按钮
							sendMessage_iicv.setSendVoiceButtonEnabled(true);
							// Recording needs both a context and a user name, which is passed to
							// startRecording. If either is null, a press starts nothing.
							if (mContext != null && iecsAppUser.name != null) {
								if (MyAudioRecord.startRecording(mContext,
										iecsAppUser.name)) {
									if (sendMessage_iicv != null) {// 显示声音白色框
										sendMessage_iicv
												.showVoicePromptDialog(R.drawable.intearactive_voice_prompt_bg_self);
									}
								} else {
									MyToast.show("音频设备被占用", Toast.LENGTH_LONG);
								}
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// 这里设置抬手是否可以不用在发布前不能点击按钮
							sendMessage_iicv.setSendVoiceButtonEnabled(false);
							if (sendMessage_iicv != null) {// 抬手隐藏声音白色框
								sendMessage_iicv.hideVoicePromptDialog();
							}
							// A non-null startTime is treated as a recording in progress. Without
							// one, the button is re-enabled at once and nothing is sent.
							if (MyAudioRecord.startTime != null) {
								// Created here on the UI thread, so the timer thread can hand it
								// the stop result and the toast or upload still runs on the UI
								// thread.
								final Handler handler = new Handler(
										new Handler.Callback() {

											@Override
											public boolean handleMessage(
													Message msg) {
												// The page may have been left (input view nulled, fragment detached) during the delay.
												if (sendMessage_iicv != null) {
													sendMessage_iicv
															.setSendVoiceButtonEnabled(true);
												}
												switch (msg.what) {
												case 0:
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
								// Recording is stopped 1000 ms after release, on a timer thread. A
								// file whose fileLength is at least 1 becomes mCommentVoiceFile
								// and is sent with what 1. Anything shorter, or a null file, gets
								// what 0 and the too-short toast.
								new Timer().schedule(new TimerTask() {

									@Override
									public void run() {
										MyAudioRecord.VoiceFile voiceFile = MyAudioRecord
												.stopRecording();
										if (voiceFile != null
												&& voiceFile.fileLength >= 1) {
											mCommentVoiceFile = voiceFile;
											handler.sendEmptyMessage(1);
										} else {
											handler.sendEmptyMessage(0);
										}
									}
								}, 1000);
							} else {
								sendMessage_iicv
										.setSendVoiceButtonEnabled(true);
							}
						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							// 取消时隐藏声音图片框
							if (sendMessage_iicv != null) {
								sendMessage_iicv.hideVoicePromptDialog();
							}
							// A cancelled gesture stops the recorder and deletes whatever file it
							// produced, so nothing is sent.
							MyAudioRecord.VoiceFile voiceFile = MyAudioRecord
									.stopRecording();
							if (voiceFile != null) {
								MyAudioRecord.deleteFile(voiceFile.mFile);
							}
						}
						return false;
					}
				});

		// 这里是发布文本评论的按钮
		sendMessage_iicv
				.setOnSendTextClickListener(new InteractivInputControlsView.OnSendTextClickListener() {

					@Override
					public void onSendTextClick(View sendTextBtn) {
						if (sendMessage_iicv != null
								&& sendMessage_iicv.getTextInputEditTextValue() != null) {
							// The text is read and the box is cleared before uploading.
							// uploadComment ignores empty text unless some other draft is present.
							mCommentContent = sendMessage_iicv
									.getTextInputEditTextValue();
							sendMessage_iicv.setTextInputEditTextValue(null);
							uploadComment();
						}
					}
				});
		// 这里是更多里自定义的选项选择弹窗 点击内容
		sendMessage_iicv
				.setOnOptionDlgButtonClickListener(new InteractivInputControlsView.OnOptionDlgButtonClickListener() {

					@Override
					public void onOptionDlgButtonClick(View view, String title) {
						if (title != null) {
							if (title
									.equals(sendMessage_iicv.option_paiZhaoPian)) {
								// The first argument to useCamera is TYPE_PHOTO for the photo options
								// and TYPE_VIDEO for the video options. The result callback reports the same code
								// in videoOrPhoto.
								MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_CAMERA, getActivity());
							} else if (title
									.equals(sendMessage_iicv.option_xuanZheZhaoPian)) {
								MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_ALBUM, getActivity());
							} else if (title
									.equals(sendMessage_iicv.option_paiShiPin)) {
								MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_CAMERA, getActivity());
							} else if (title
									.equals(sendMessage_iicv.option_xuanZheShiPin)) {
								MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_ALBUM, getActivity());
							}
						}
					}
				});

		MyUseCamera
				.setMyUseCameraResultInterfaceListener(new MyUseCamera.MyUseCameraResultInterface() {

					@Override
					public void myUseCameraResultPath(String path,
							int videoOrPhoto) {
						// An empty path is ignored. A photo waits in confirmPhotoView_cpv and a
						// video waits for the confirm dialog, and each of those calls
						// uploadComment only when the user confirms.
						if (path != null && path.length() > 0) {
							File file = new File(path);
							if (file.getName() != null) {
								if (videoOrPhoto == MyUseCamera.TYPE_PHOTO) {// 照片
									mCommentPhotoFile = file;
									confirmPhotoView_cpv.show(mCommentPhotoFile);
								} else if (videoOrPhoto == MyUseCamera.TYPE_VIDEO) {// 视频
									mCommentVideoFile = file;
									showPromptDialog(mContext);
								}
							}
						}
					}
				});
	}

	/**
	 * Returns at once when there is no non-empty voice, text, photo or video draft. Otherwise it
	 * builds a Comment with the commenter's metadata and attachments, creates it under a
	 * per-upload folder, clears the drafts and redraws from the local model.
	 */
	private void uploadComment() {
		if ((mCommentVoiceFile == null || mCommentVoiceFile.fileLength < 1 || mCommentVoiceFile.mFile == null)
				&& (mCommentContent == null || mCommentContent.length() <= 0)
				&& (mCommentPhotoFile == null || mCommentPhotoFile.length() <= 0)
				&& (mCommentVideoFile == null || mCommentVideoFile.length() <= 0)) {
			return;
		}
		if (sendMessage_iicv != null) {
			sendMessage_iicv.showOrHideMoreActionLayout(View.GONE);
		}
		String subjectObjectId = null;
		String topicObjectId = null;
		if (param_topic != null && param_topic.objectID != null) {
			topicObjectId = param_topic.objectID;
		}
		// When a subject is present, its topicObjectID replaces any topic id set just above, and
		// its own id becomes the subject id.
		if (param_subject != null && param_subject.objectID != null) {
			topicObjectId = param_subject.topicObjectID;
			subjectObjectId = param_subject.objectID;
		}
		Comment comment = new Comment(unionLogin, iecsAqua, topicObjectId,
				subjectObjectId);
		JSONObject jo = new JSONObject();
		try {
			if (mCommentContent != null && mCommentContent.length() > 0) {
				jo.put(Comment.META_COMMENT_CONTENT, mCommentContent);
			}
			if (!TextUtils.isEmpty(iecsAppUser.Id)) {
				jo.put(Comment.META_COMMENT_COMMENTER, iecsAppUser.Id);
			}
			if (!TextUtils.isEmpty(iecsAppUser.name)) {
				jo.put(Comment.META_COMMENT_COMMENTER_NAME, iecsAppUser.name);
			}
			// The teacher flag is stored as the string "1" or "0", never as a boolean.
			if (iecsAppUser.checkIsTeacher()) {
				jo.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "1");
			} else {
				jo.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "0");
			}
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		ArrayList<attachmentFile> accessoryArr = new ArrayList<attachmentFile>();
		// Voice is attached with its recorded length. Photo and video pass 0 for length, and every
		// attachment passes true as the last argument.
		if (mCommentVoiceFile != null && mCommentVoiceFile.mFile != null
				&& mCommentVoiceFile.fileLength >= 1) {
			attachmentFile commentVoiceAttachmentFile = new attachmentFile(
					mCommentVoiceFile.mFile, "voice", null,
					mCommentVoiceFile.fileLength, true);
			accessoryArr.add(commentVoiceAttachmentFile);
		}
		if (mCommentPhotoFile != null) {
			attachmentFile photoAttachmentFile = new attachmentFile(
					mCommentPhotoFile, "image", null, 0, true);
			accessoryArr.add(photoAttachmentFile);
		}
		if (mCommentVideoFile != null) {
			attachmentFile videoAttachmentFile = new attachmentFile(
					mCommentVideoFile, "vedio", null, 0, true);
			accessoryArr.add(videoAttachmentFile);
		}

		String commentUri = null;

		// The folder is the user Id, "_" and the current time, ending in "/". For Id "u42" at time
		// 1000, the URI is parentURI + objectName + "comments/u42_1000/".
		String folder = iecsAppUser.Id + "_" + TimeUtil.aquaCurrentTimeMillis() + "/";
		if (param_topic != null && param_topic.parentURI != null
				&& param_topic.objectName != null) {
			commentUri = param_topic.parentURI + param_topic.objectName
					+ "comments/" + folder;
		} else if (param_subject != null && param_subject.parentURI != null
				&& param_subject.objectName != null) {
			commentUri = param_subject.parentURI + param_subject.objectName
					+ "comments/" + folder;
		}

		// With no URI, nothing is created and the keyboard stays up, but the drafts below are
		// still cleared.
		if (commentUri != null) {
			comment.create(commentUri, jo, accessoryArr,
					new ProgressCallBack<aquaObject>() {

						@Override
						public void progress(int _progress, aquaObject _obj) {
							Log.info("ProgressCallBack _progress = "
									+ _progress);
						}
					}, uploadHandler);
			InitTopics.mainInterface.hideSoftKeyboard();
		}
		mCommentContent = null;
		mCommentVoiceFile = null;
		mCommentPhotoFile = null;
		mCommentVideoFile = null;
		// Redraws from the model's local list and scrolls to its last row. The uploading check
		// there can switch on the one-second redraw.
		getUploadingCommentsData();
	}

	/**
	 * Receives the result of comment.create. Only what 0 acts, by asking the model for newer
	 * comments through updateCommentHandler.
	 */
	private Handler uploadHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A what of 0 triggers a server refresh. The sent comment's files are deleted by its
			// upload (needDelete); the draft fields may already hold the next comment.
			if (msg != null && msg.what == 0) {
				if (param_topic != null && param_topic.comments != null) {
					param_topic.comments.update(updateCommentHandler);
				} else if (param_subject != null && param_subject.comments != null) {
					param_subject.comments.update(updateCommentHandler);
				}
			}
			return false;
		}
	});

	/**
	 * Central load handler for getData, pulls, uploads, backOpen and the 15-second timer. A
	 * non-empty result replaces listData, and an empty one keeps the current rows. Unless the page
	 * is destroyed it then continues background paging and re-arms runTime, which keeps the
	 * refresh cycle going.
	 */
	private Handler updateCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.info("updateCommentHandler");
			boolean isAtLastItem = false;
			if (mListView != null && mDiscussionAreaAdapter != null) {
				// Measured before the data changes. List positions include any header rows before
				// the adapter's items, so the check is made against the count itself rather than
				// the count minus one.
				if (mListView.getLastVisiblePosition() >= mDiscussionAreaAdapter.getCount()) {
					isAtLastItem = true;
				}
			}
			if (msg != null && msg.obj != null) {
				@SuppressWarnings("unchecked")
				ArrayList<Comment> commentArr = (ArrayList<Comment>) msg.obj;
				if (commentArr != null && commentArr.size() > 0) {
					listData.clear();
					listData.addAll(commentArr);
				}
			}
			isRefreshListView = false;
			if (listData.size() > 0) {
				// 只要一条不合成 定时器都不关了
				for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i) != null
							&& listData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
						isRefreshListView = true;
						break;
					}
				}
			}
			if (mDiscussionAreaAdapter != null) {
				mDiscussionAreaAdapter.notifyDataSetChanged();
			}
			if (commentList_prlv != null) {
				commentList_prlv.onRefreshComplete();
			}
			if (listData.size() > 0) {
				if (commentList_prlv != null) {
					commentList_prlv.removeEmptyView();
				}

				if (mListView != null
						&& (isAtLastItem || InitTopics.mainInterface.isShowRotatingLoadingLayout())) {
					mListView.setSelection(listData.size() - 1);
				}
			} else {
				if (emptyView != null) {
					if (msg == null
							|| (msg != null && msg.what == 1)) {
						emptyView.setText(R.string.load_data_shi_bai);
					} else {
						emptyView.setText(R.string.no_content_update);
					}
					if (commentList_prlv != null) {
						commentList_prlv.setEmptyView(emptyView);
					}
				}
			}
			if (InitTopics.mainInterface != null) {
				InitTopics.mainInterface.hiddenRotatingLoadingLayout();
			}
			// After destroyPage sets this flag, a late result still redraws but starts no further
			// paging or timer.
			if (!isPageDestroyed) {
				backstageGetMoreComment();
				runTime();
			}
		}
	};

	private boolean isPageDestroyed = false;

	/**
	 * Rebuilds listData from the model's in-memory list without any network call and scrolls to
	 * the end. uploadComment uses it to show state right after starting an upload.
	 */
	public void getUploadingCommentsData() {
		listData.clear();
		ArrayList<aquaObject> tempListData = null;
		if (param_topic != null && param_topic.comments != null) {
			tempListData = param_topic.comments.getList();
		} else if (param_subject != null && param_subject.comments != null) {
			tempListData = param_subject.comments.getList();
		}
		if (tempListData != null && tempListData.size() > 0) {
			for (int i = 0; i < tempListData.size(); i++) {
				Comment arrayComment = (Comment) tempListData.get(i);
				if (arrayComment != null) {
					listData.add(arrayComment);
				}
			}
		}
		isRefreshListView = false;
		// 只要一条不合成 定时器都不关了
		for (int i = 0; i < listData.size(); i++) {
			if (listData.get(i) != null
					&& listData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
				isRefreshListView = true;
				break;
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
		if (mDiscussionAreaAdapter != null) {
			mDiscussionAreaAdapter.notifyDataSetChanged();
		}
		if (commentList_prlv != null) {
			commentList_prlv.onRefreshComplete();
		}
		if (mListView != null && mDiscussionAreaAdapter != null) {
			mListView.setSelection(listData.size() - 1);
		}
	}

	/**
	 * Loads only when the chosen model has no comments object yet, showing the shared spinner
	 * until updateCommentHandler hides it.
	 */
	private void getData() {
		Log.info("getData");
		if (param_topic != null && param_topic.comments == null) {
			InitTopics.mainInterface.showRotatingLoadingLayout();
			param_topic.getCommentList(updateCommentHandler);
		} else if (param_subject != null && param_subject.comments == null) {
			InitTopics.mainInterface.showRotatingLoadingLayout();
			param_subject.getCommentList(updateCommentHandler);
		}
	}

	private Timer refreshMessageDetailListTimer = null;// 定时器

	/**
	 * Written by the load handlers on the UI thread and read by the one-second timer thread.
	 */
	public boolean isRefreshListView = false;// 是否刷新数据 默认不刷新 因为合成时需要刷新

	/**
	 * Creates one repeating timer, first after 1000 ms and then every 1000 ms. Ticks while nothing
	 * is uploading do nothing. Adapter refreshes are posted to the main looper because TimerTask
	 * runs off the UI thread.
	 */
	private void refreshMessageDetailList() {
		if (refreshMessageDetailListTimer == null) {
			refreshMessageDetailListTimer = new Timer();
			refreshMessageDetailListTimer.schedule(new TimerTask() {

				@Override
				public void run() {

					if (isRefreshListView) {
						Log.info("isRefreshListView=" + isRefreshListView);
						// 每隔1秒刷新数据
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (mDiscussionAreaAdapter != null) {
									mDiscussionAreaAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			}, 1000, 1000);
		}
	}

	// 这里弹出消息提示
	private void showPromptDialog(Context context) {
		// The dialog is built once with the first context given and reused. Confirm uploads the
		// drafts, while Cancel or the back key drop both the video and photo drafts.
		if (mPromptDialog == null) {
			mPromptDialog = new AlertDialog.Builder(context)
					.setTitle(
							context.getResources().getString(
									R.string.que_ren_shi_yong_ma))
					.setPositiveButton(
							context.getResources().getString(R.string.define),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									uploadComment();
									dialog.dismiss();
								}
							})
					.setNegativeButton(
							context.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									mCommentVideoFile = null;
									mCommentPhotoFile = null;
									dialog.dismiss();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

								public void onCancel(DialogInterface dialog) {
									mCommentVideoFile = null;
									mCommentPhotoFile = null;
								}
							}).create();
		}
		if (mPromptDialog != null && !mPromptDialog.isShowing()) {
			// Touches outside do not close it, so the user has to choose or press back, which
			// fires the cancel listener.
			mPromptDialog.setCanceledOnTouchOutside(false);
			mPromptDialog.show();
		}
	}

	/**
	 * Handles only what 100 from runTime's timer, by asking the model for newer comments into
	 * updateCommentHandler.
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.info("timerHandler");
			switch (msg.what) {
			case 100:
				if (param_topic != null && param_topic.comments != null) {
					param_topic.comments.update(updateCommentHandler);
				} else if (param_subject != null && param_subject.comments != null) {
					param_subject.comments.update(updateCommentHandler);
				}
				break;
			}
		}
	};

	/**
	 * Cancels any earlier timer, so one refresh at most is pending, then schedules a single run
	 * after 15000 ms on a daemon timer. If background paging is still going when it fires, nothing
	 * is sent, and the cycle resumes only when updateCommentHandler runs again.
	 */
	private void runTime() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				if (!isGetMore) {
					Message message = timerHandler.obtainMessage(100);
					timerHandler.sendMessage(message);
				}
			}
		};
		timer.schedule(task, discussionRefreshCommentInterval);
	}

	/**
	 * Back first closes an open photo confirmation and drops its photo draft. Only when nothing is
	 * showing does it leave the page.
	 */
	public void back() {
		if (confirmPhotoView_cpv.isShow()) {
			confirmPhotoView_cpv.hide();
			mCommentPhotoFile = null;
		} else {
			SingleActivityPageManager singleActivityPageManager = ActivityPageManager
					.getSingleActivityPageManagerByName(InitTopics.activityName);
			if (singleActivityPageManager != null) {
				singleActivityPageManager.back();
			}
		}
	}

	/**
	 * Runs when the user returns from another page. It reloads the audio player, restores portrait
	 * orientation and handles at most one of two one-shot parameters. Each key is removed once
	 * read, so a later return does not apply it again.
	 */
	@Override
	public void backOpen() {
		super.backOpen();
		Log.info("backOpen");
		if (mDiscussionAreaAdapter != null) {
			mDiscussionAreaAdapter.initAudioPlayer(mContext);
		}
		Activity activity = this.getActivity();
		if (activity != null) {
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		SingleActivityPageManager singleActivityPageManager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitTopics.activityName);
		if (singleActivityPageManager != null) {
			SingleActivityPage page = singleActivityPageManager
					.getCurrentPageLink();
			if (page != null) {
				JSONObject param = page.getPageParameter();
				if (param != null) {
					try {
						if (param.has("recall_comment_object_id_key")
								&& !param.isNull("recall_comment_object_id_key")) {
							String recallCommentObjectId = param.getString("recall_comment_object_id_key");
							param.remove("recall_comment_object_id_key");
							if (!TextUtils.isEmpty(recallCommentObjectId)) {
								// A recalled comment is dropped from the local model before asking
								// for newer comments, so it disappears even if the server response
								// has not caught up.
								if (param_topic != null && param_topic.comments != null) {
									param_topic.comments.deleteComment(recallCommentObjectId);
									param_topic.comments.update(updateCommentHandler);
								} else if (param_subject != null && param_subject.comments != null) {
									param_subject.comments.deleteComment(recallCommentObjectId);
									param_subject.comments.update(updateCommentHandler);
								}
							}
						} else if (param.has(CommentPage.UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID)
								&& !param.isNull(CommentPage.UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID)) {
							String updateCommentObjectId = param.getString(CommentPage.UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID);
							param.remove(CommentPage.UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID);
							if (!TextUtils.isEmpty(updateCommentObjectId)) {
								// A changed comment is marked through updateComment_FinishComment
								// before the refresh. The result reaches updateCommentHandler like
								// any other update.
								if (param_topic != null && param_topic.comments != null) {
									param_topic.comments.updateComment_FinishComment(updateCommentObjectId);
									param_topic.comments.update(updateCommentHandler);
								} else if (param_subject != null && param_subject.comments != null) {
									param_subject.comments.updateComment_FinishComment(updateCommentObjectId);
									param_subject.comments.update(updateCommentHandler);
								}
							}
						}
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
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
		// Hides the shared spinner so it does not stay over other pages while this one is paused.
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
	 * Sets isPageDestroyed first, so load results arriving during teardown cannot restart paging
	 * or the 15-second timer. It then cancels background paging, closes dialogs, stops both timers
	 * and drops the drafts and list references.
	 */
	private void destroyPage() {
		isPageDestroyed = true;
		backstageGetMoreCommentHandler.cancel();
		if (commentMoreOptionDialog != null) {
			commentMoreOptionDialog.dismiss();
		}
		commentMoreOptionDialog = null;
		if (mDiscussionAreaAdapter != null) {
			mDiscussionAreaAdapter.destroy();
		}
		// Cleared before the one-second timer is cancelled, so a tick already running sees nothing
		// to redraw.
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
		if (mDiscussionAreaAdapter != null) {
			mDiscussionAreaAdapter = null;
		}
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
