/*
 * Shows the discussion comments of one course hour in a pull-to-refresh list and lets the user
 * post text, voice, photo or video comments. onCreateView reads its inputs from the current page
 * link and builds the views. It then either loads a Comments container first (listening-learning
 * category) or creates a CommentList and requests an update straight away. Results come back
 * through Handlers that refill commentData, the list the adapter shares, and then start a
 * background chain of more() calls and a 15 s one-shot timer. uploadComment starts a create and
 * repaints at once, and a 1 s timer repaints while any row is uploading. destroyPage cancels
 * timers and nulls views, so callbacks that may run later test fields for null.
 */
package com.syterix.libinteractivewatch.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.camera.greenskin.ConfirmPhotoView;
import com.syterix.commentmoreoptionview.CommentMoreOptionView;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.adapter.DiscussionAdapter;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.CoursehourBooking;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mydatatif.aquatif.CommentList;
import com.syterix.mydatatif.aquatif.Comments;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibaquapaas.product.Product;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibbase.audio.PlayAudio;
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

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionPage extends MyFragment {
    private static Logger Log = Logger.getLogger(DiscussionPage.class);

    /**
     * Keys of the page parameter JSONObject read in onCreateView. The course hour and category
     * entries hold a CourseHour and a String[] stored directly in the object, so they are cast,
     * not parsed.
     */
    public static final String PARAM_KEY_COMMENTS_CONTAINER = "param_key_comments_container";
    public static final String PARAM_PAGE_TITLE = "param_page_title";
    public static final String PARAM_COURSE_HOUR = "param_course_hour";
    public static final String PARAM_COURSE_CATEGORY = "param_course_category";
    private Context mContext = null;
    private SingleActivityPageManager manager = null;
    private RelativeLayout discussionTitleBarRoot_rl = null;
    private ImageView liw_dp_backBtn_iv = null;
    private TextView liw_dp_title_tv = null;
    private PullToRefreshListView ls_communication = null;
    private ListView mListView = null;
    private TextView emptyView = null;
    private DiscussionAdapter communicationnote_adapter = null;
    public InteractivInputControlsView mInputControlsView = null;
    private LinearLayout commentTitleRoot_ll = null;
    private TextView commentTitle_tv = null;
    private ImageView commentTitleBottomBg_iv = null;
    /**
     * Container path segment. It is given to CommentList in the non-isZhiShiKe branch and inserted
     * into each upload's folder path in uploadComment.
     */
    private String param_commentsContainer = null;
    private String paramPageTitle = null;
    private CourseHour courseHour = null;
    public String[] courseCategory = null;
    /**
     * Pending parts of the next comment. The recorder, the send-text button and the camera
     * listener fill them. uploadComment sends whichever are set together, then clears all four.
     */
    private MyAudioRecord.VoiceFile mCommentVoiceFile = null;
    private String mCommentContent = null;
    private File mCommentPhotoFile = null;
    private File mCommentVideoFile = null;
    /**
     * Null until getCommentsData or updateCommentsDataHandler creates it, and nulled again in
     * destroyPage. Every update, more and revoke path tests it first.
     */
    private CommentList mCommentList = null;
    /**
     * The same instance is handed to DiscussionAdapter, so every refill clears and re-adds in
     * place and must be followed by notifyDataSetChanged. Replacing the reference would leave the
     * adapter showing the old list.
     */
    private ArrayList<Comment> commentData = new ArrayList<Comment>();
    /**
     * Used only on the isZhiShiKe path. Nulled when its load fails, which makes the next pull-up
     * call getCommentsData again instead of updateCommentList.
     */
    private Comments comments = null;
    private Timer timer = null;
    /**
     * Delay in milliseconds of the one-shot timer armed by runTime after each completed update.
     */
    private final long discussionRefreshCommentInterval = 15000;
    /**
     * True when the running update was started by the timer. updateCommentHandler then scrolls to
     * the last row only if the user was already at the bottom.
     */
    private boolean isTimerUpdate = false;
    private AlertDialog mPromptDialog = null;
    private ConfirmPhotoView confirmPhotoView_cpv = null;
    /**
     * Set by getCourseCategory. Selects the Comments-container load path and makes the comment
     * title header visible.
     */
    private boolean isZhiShiKe = false;
    UnionGlobalData unionGlobalData = null;
    aqua tifAqua = null;
    AppUser iecsAppUser = null;

    /**
     * Receives the result of loading the Comments container. On what == 0 it shows the container
     * title if there is one, creates the CommentList on the container's objectName, requests an
     * update and starts the 1 s repaint timer. On any other value it ends the spinner, allows only
     * pull-up and drops comments so that pull-up retries.
     */
    private Handler updateCommentsDataHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            Log.info("updateCommentsDataHandler msg.what=" + msg.what);
            if (msg != null && msg.what == 0) {
                if (!TextUtils.isEmpty(comments.title)) {
                    commentTitle_tv.setText(comments.title);
                }
                // The container comes from the loaded object's objectName here, not from
                // param_commentsContainer as on the other path.
                mCommentList = new CommentList(unionGlobalData, tifAqua, courseHour.courseHourID,
                        comments.objectName, false);
                updateCommentList(false);
                refreshMessageDetailList();
            } else {
                if (communicationnote_adapter != null) {
                    communicationnote_adapter.notifyDataSetChanged();
                }
                if (ls_communication != null) {
                    ls_communication.onRefreshComplete();
                    ls_communication.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                comments = null;
            }
        }
    };

    /**
     * True while the background more() chain may still have pages. The chain handler sets it false
     * on what == 2 and true on any other value. The jump button and runTime's timer branch on it.
     */
    private boolean isGetMore = true;
    /**
     * Set by the jump-to-first button while pages remain. When the chain ends, this makes the
     * handler copy the full list and scroll to row 0.
     */
    private boolean isLocateFirst = false;
    /**
     * Drives the background chain. Any what other than 2, success or failure, sets isGetMore and
     * calls backstageGetMoreComment, which requests the next page. Example: update, then more
     * answering 0, then more answering 0, then more answering 2 stops after three requests. Pages
     * fetched on the way are not copied into commentData; they stay in mCommentList until an
     * update or the jump button copies them.
     */
    private MyRunLastHandler backstageGetMoreCommentHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            Log.info("backstageGetMoreCommentHandler msg.what" + msg.what + "; isLocateFirst=" + isLocateFirst);
            if (msg.what == 2) {
                isGetMore = false;
                if (isLocateFirst) {
                    isLocateFirst = false;
                    if (InitLibInteractiveWatch.mainInterface != null) {
                        InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
                    }
                    // Only a pending jump replaces the displayed rows at the end of the chain.
                    // Without one, this result changes nothing on screen.
                    commentData.clear();
                    if (msg != null && msg.obj != null) {
                        ArrayList<Comment> list = (ArrayList<Comment>) msg.obj;
                        if (list != null && list.size() > 0) {
                            commentData.addAll(list);
                        }
                    }
                    if (mListView != null) {
                        if (commentData.size() > 0) {
                            if (communicationnote_adapter != null) {
                                communicationnote_adapter.notifyDataSetChanged();
                            }
                            if (ls_communication != null) {
                                ls_communication.onRefreshComplete();
                            }
                            // Row 0 is the first element of the list mCommentList returned, which
                            // the jump button targets.
                            mListView.setSelection(0);
                        }
                    }
                }
            } else {
                isGetMore = true;
                if (msg.what == 1) {
                    if (isLocateFirst) {
                        // The toast is shown only when the user pressed the jump button and is
                        // waiting. The retry below still runs either way.
                        MyToast.show("获取更多失败,请稍后再试", Toast.LENGTH_LONG);
                        if (InitLibInteractiveWatch.mainInterface != null) {
                            InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
                        }
                    }
                }
                backstageGetMoreComment();
            }
            return false;
        }
    });
    private ImageView jumpFirstCommentBtn_iv = null;


    private CommentMoreOptionView commentMoreOptionDialog = null;
    /**
     * Runs when the server delete started in revokeComment answers, whatever its what value. It
     * re-fetches the list into revokeRearUpdateCommentHandler, which closes the option dialog.
     * With no list it closes the dialog here.
     */
    private Handler revokeCommentHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            Log.info("revokeCommentHandler");
            if (mCommentList != null) {
                mCommentList.update(revokeRearUpdateCommentHandler);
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
     * Unlike updateCommentHandler, this clears commentData even when the result is empty. The
     * empty-view text then shows the failure string only for what == 1.
     */
    private Handler revokeRearUpdateCommentHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            Log.info("revokeRearUpdateCommentHandler");
            commentData.clear();
            if (msg != null && msg.obj != null) {
                ArrayList<Comment> list = (ArrayList<Comment>) msg.obj;
                if (list != null && list.size() > 0) {
                    commentData.addAll(list);
                }
            }
            //检查是否有正在上传的评论
            isRefreshMessageDetailList = false;
            // The flag found here is what the 1 s timer in refreshMessageDetailList reads to
            // decide whether to repaint rows. Example: rows [done, uploading] give true.
            if (commentData.size() > 0) {
                for (int i = 0; i < commentData.size(); i++) {
                    if (commentData.get(i) != null) {
                        if (commentData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
                            isRefreshMessageDetailList = true;
                            break;
                        }
                    }
                }
            }

            if (communicationnote_adapter != null) {
                communicationnote_adapter.notifyDataSetChanged();
            }
            if (ls_communication != null) {
                ls_communication.onRefreshComplete();
            }
            if (commentData.size() > 0) {
                if (ls_communication != null) {
                    ls_communication.removeEmptyView();
                }
            } else {
                if (emptyView != null) {
                    if (msg != null && msg.what != 1) {
                        emptyView.setText(R.string.no_content_update);
                    } else {
                        emptyView.setText(R.string.load_data_shi_bai);
                    }
                    if (ls_communication != null) {
                        ls_communication.setEmptyView(emptyView);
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
     * Upload finished. what == 0 means success and triggers a refresh. The files of each upload
     * are deleted on its success by the handler passed with that upload in uploadComment, which
     * uploadFilesHandlers keeps until it answers.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            Log.info("uploadHandler");
            if (msg.what == 0) {
                // Passing false marks this as a user update, so updateCommentHandler scrolls to
                // the newest row after a successful post.
                updateCommentList(false);
            }
            return false;
        }
    });
    /**
     * Holds each upload's file-deleting handler until that upload answers. Each entry removes
     * itself through msg.getTarget(). destroyPage does not clear the list, so handlers of uploads
     * still in flight stay reachable.
     */
    private final ArrayList<Handler> uploadFilesHandlers = new ArrayList<Handler>();
    /**
     * Result of mCommentList.update. The old rows are kept when the result list is empty or
     * missing, so a failed update leaves the screen as it was. Only the empty-view text, the pull
     * mode and the log mark the failure.
     */
    private Handler updateCommentHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.info("updateCommentHandler");
            emptyView.setText(mContext.getResources().getString(R.string.no_content_update));
            // what 0 and 2 keep the no-content text; any other value, or no message, switches to
            // the load-failure text.
            if ((msg == null || msg.what != 0) && (msg == null || msg.what != 2)) {
                if (mContext != null) {
                    emptyView.setText(mContext.getResources().getString(R.string.load_data_shi_bai));
                }
            }
            //判断是否滑到了最底部
            boolean isLastVisible = false;
            // Measured before the new data is applied, so it describes what the user was looking
            // at. With 10 comments, a last visible position of 10 or more counts as being at the
            // bottom.
            if (mListView != null) {
                if (communicationnote_adapter != null) {
                    if (mListView.getLastVisiblePosition() >= communicationnote_adapter.getCount()) {
                        isLastVisible = true;
                    }
                }
            }
            // Only a non-empty result replaces commentData.
            if (msg != null && msg.obj != null) {
                ArrayList<Comment> list = (ArrayList<Comment>) msg.obj;
                if (list != null && commentData != null && list.size() > 0) {
                    commentData.clear();
                    commentData.addAll(list);
                }
            }
            //检查是否有正在上传的评论
            isRefreshMessageDetailList = false;
            if (commentData != null && commentData.size() > 0) {
                for (int i = 0; i < commentData.size(); i++) {
                    if (commentData.get(i) != null) {
                        if (commentData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
                            isRefreshMessageDetailList = true;
                            break;
                        }
                    }
                }
            }

            if (commentData == null || commentData.size() <= 0) {
                if (ls_communication != null && emptyView != null) {
                    ls_communication.setEmptyView(emptyView);
                }
            }
            if (communicationnote_adapter != null) {
                communicationnote_adapter.notifyDataSetChanged();
            }
            // A user-started update, or a timer update while already at the bottom, jumps to the
            // last row. A timer update leaves the scroll position alone while the user reads older
            // rows.
            if ((!isTimerUpdate || isLastVisible) && mListView != null && communicationnote_adapter != null) {
                mListView.setSelection(commentData.size() - 1);
            }
            if (ls_communication != null) {
                ls_communication.onRefreshComplete();
            // what == 0 keeps both pull directions enabled. For 2 or a failure, only pulling up is
            // allowed. The log line marks the failure case. (No list: the page was left meanwhile.)
            if (msg != null && msg.what == 0) {
                ls_communication.setMode(PullToRefreshBase.Mode.BOTH);
            } else if (msg != null && msg.what == 2) {
                ls_communication.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            } else {
                ls_communication.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                Log.info("更新评论失败");
            }
            }
            if (InitLibInteractiveWatch.mainInterface != null) {
                InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
            }
            // Each finished update restarts the background chain and re-arms the 15 s timer. The
            // timer only requests a new update once the chain has reached its end. If the chain is
            // still running when it fires, the cycle waits for the next completed update.
            backstageGetMoreComment();
            runTime();
        }

    };
    /**
     * Repeating 1 s repaint timer. It is created once by refreshMessageDetailList and cancelled
     * only in destroyPage, not in onPause.
     */
    private Timer refreshMessageDetailListTimer = null;
    /**
     * True while any row in commentData has UPLOAD_STATUS_UPLOADING. It is written on the main
     * thread by the scans and read on the timer thread.
     */
    public boolean isRefreshMessageDetailList = false;
    /**
     * Result of a pull-down more() request. It returns at once after destroyPage has nulled the
     * adapter. Unlike updateCommentHandler it toasts failures and does not scroll, restart the
     * chain or re-arm the timer.
     */
    private Handler moreCommentHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.info("moreCommentHandler");
            if (communicationnote_adapter == null) {
                return;
            }
            emptyView.setText(getResources().getString(R.string.no_content_update));
            if ((msg == null || msg.what != 0) && (msg == null || msg.what != 2)) {
                emptyView.setText(getResources().getString(R.string.load_data_shi_bai));
                MyToast.show(getResources().getString(R.string.load_data_shi_bai),
                        Toast.LENGTH_SHORT);
            }
            if (msg != null && msg.obj != null) {
                ArrayList<Comment> list = (ArrayList<Comment>) msg.obj;
                if (list != null && list.size() > 0) {
                    commentData.clear();
                    commentData.addAll(list);
                }
            }
            if (commentData == null || commentData.size() <= 0) {
                ls_communication.setEmptyView(emptyView);
            }
            communicationnote_adapter.notifyDataSetChanged();
            if (ls_communication != null) {
                ls_communication.onRefreshComplete();
            }

        }
    };
    /**
     * Brings runTime's timer tick back to the main thread, where updateCommentList may touch the
     * views. 100 is the only value sent to it.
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
     * Parameters are read before the views are built because initView and initInputControls pick
     * colors and skin from courseCategory. getCourseCategory must run before getCommentsData,
     * which branches on isZhiShiKe.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.info("onCreate");
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = container.getContext();
        Activity activity = this.getActivity();
        if (activity != null) {
            //设置当前页面竖屏展示
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // The page is locked to portrait while it is shown.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // ADJUST_RESIZE shrinks the window when the soft keyboard opens, keeping the input bar
            // visible. Clearing FLAG_FULLSCREEN brings the status bar back.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);
        if (manager != null) {
            SingleActivityPage page = manager.getCurrentPageLink();
            if (page != null) {
                JSONObject params = page.getPageParameter();
                if (params != null) {
                    try {
                        if (params.has(PARAM_KEY_COMMENTS_CONTAINER)
                                && !params.isNull(PARAM_KEY_COMMENTS_CONTAINER)) {
                            param_commentsContainer = params.getString(PARAM_KEY_COMMENTS_CONTAINER);
                        }
                        if (params.has(PARAM_PAGE_TITLE) && !params.isNull(PARAM_PAGE_TITLE)) {
                            paramPageTitle = params.getString(PARAM_PAGE_TITLE);
                        }
                        if (params.has(PARAM_COURSE_HOUR) && !params.isNull(PARAM_COURSE_HOUR)) {
                            // JSONObject.get returns the stored object itself, so these casts hold
                            // only if the opener put objects of exactly these types.
                            courseHour = (CourseHour) params.get(PARAM_COURSE_HOUR);
                        }
                        //课程标签
                        if (params.has(PARAM_COURSE_CATEGORY) && !params.isNull(PARAM_COURSE_CATEGORY)) {
                            courseCategory = (String[]) params.get(PARAM_COURSE_CATEGORY);
                        }
                        if (params.has("unionGlobalData") && !params.isNull("unionGlobalData")) {
                            unionGlobalData = (UnionGlobalData) params.get("unionGlobalData");
                        }
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }
        View view = inflater.inflate(R.layout.liw_discussion_page, container, false);
        initView(view);
        initCommentList(view);
        //初始化录制界面
        initInputControls(view);
        changeUISize();
        getCourseCategory();

        // Without global data, or without its aqua instance or user, no comment can be loaded or
        // posted, so the page goes back at once.
        if (unionGlobalData != null) {
            tifAqua = unionGlobalData.getTifAqua();
            iecsAppUser = unionGlobalData.getIecsAquaUser();
            if (tifAqua != null && iecsAppUser != null) {
                getCommentsData();
            } else {
                manager.back();
            }
        } else if (manager != null) {
            manager.back();
        }
        return view;
    }

    /**
     * Scans the categories and stops at the first exact match. On a null or empty array isZhiShiKe
     * stays false.
     */
    private void getCourseCategory() {
        Log.info("getCourseCategory");
        if (courseCategory != null && courseCategory.length > 0) {
            for (int i = 0; i < courseCategory.length; i++) {
                String itemCategory = courseCategory[i];
                if (!TextUtils.isEmpty(itemCategory)) {
                    // compareTo == 0 here means the strings are equal character for character, so
                    // case and extra spaces matter.
                    if (itemCategory.compareTo("outofschool/listening_learning") == 0) {
                        isZhiShiKe = true;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Without a course hour id neither branch runs, so no list is created, no update is requested
     * and no timers start.
     */
    private void getCommentsData() {
        Log.info("getCommentsData");
        if (courseHour != null && courseHour.courseHourID != null) {
            if (isZhiShiKe) {
                commentTitleRoot_ll.setVisibility(View.VISIBLE);
                // The container is loaded from the fixed "comments/" path. Its result, success or
                // not, arrives in updateCommentsDataHandler.
                comments = new Comments(tifAqua, courseHour.courseHourID, "comments/",
                        updateCommentsDataHandler);
            } else {
                if (InitLibInteractiveWatch.mainInterface != null) {
                    InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
                }
                // The loading overlay shown above is hidden in updateCommentHandler, in the jump
                // path of the chain handler, or in onPause.
                mCommentList = new CommentList(unionGlobalData, tifAqua, courseHour.courseHourID, param_commentsContainer,
                        false);
                updateCommentList(false);
                refreshMessageDetailList();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.info("onConfigurationChanged");
        changeUISize();
    }

    /**
     * Sizes are written in pixels of a 720×1231 design and converted for the real screen by
     * DisplayUtil. It runs again on configuration change, so each call recomputes from the design
     * values and decodes the tiled bitmap again.
     */
    private void changeUISize() {
        Log.info("changeUISize");
        DisplayUtil displayUtil = new DisplayUtil(mContext, 720, 1231);
        ViewGroup.LayoutParams rlparams = null;
        //最上部标题栏
        rlparams = discussionTitleBarRoot_rl.getLayoutParams();
        rlparams.height = (int) displayUtil.heightpx2px(70);
        discussionTitleBarRoot_rl.setLayoutParams(rlparams);
        rlparams = liw_dp_backBtn_iv.getLayoutParams();
        rlparams.width = (int) displayUtil.widthpx2px(89);
        rlparams.height = (int) displayUtil.heightpx2px(70);
        liw_dp_backBtn_iv.setLayoutParams(rlparams);
        liw_dp_title_tv.setTextSize(displayUtil.px2sp(30));
        commentTitle_tv.setPadding((int) displayUtil.widthpx2px(20), (int) displayUtil.heightpx2px(20), (int) displayUtil.widthpx2px(20), (int) displayUtil.heightpx2px(20));
        commentTitle_tv.setTextSize((int) displayUtil.px2sp(30));
        commentTitle_tv.setLineSpacing((int) displayUtil.heightpx2px(5), 1);
        // The title background is a small bitmap tiled in both directions rather than stretched.
        Bitmap btm = BitmapFactory.decodeResource(getResources(), R.drawable.liw_chdp_comment_title_repeat_bg);
        BitmapDrawable bd = new BitmapDrawable(btm);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bd.setDither(true);
        commentTitle_tv.setBackgroundDrawable(bd);
        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) commentTitleBottomBg_iv.getLayoutParams();
        llParams.height = (int) displayUtil.heightpx2px(36);
        commentTitleBottomBg_iv.setLayoutParams(llParams);
    }

    private void initView(View view) {
        Log.info("initView");
        RelativeLayout liw_dp_pageRoot_rl = (RelativeLayout) view.findViewById(R.id.liw_dp_pageRoot_rl);
        // Returning true consumes every touch that reaches the page root, so touches do not pass
        // through to whatever lies behind this page.
        liw_dp_pageRoot_rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        discussionTitleBarRoot_rl = (RelativeLayout) view.findViewById(R.id.liw_dp_titleRoot_rl);
        // The same courseCategory null test picks the green or orange skin in initInputControls,
        // keeping the bar and the photo view consistent.
        if (courseCategory != null) {
            discussionTitleBarRoot_rl.setBackgroundResource(R.color.liw_chdp_title_root_bg_color_gre);
        } else {
            discussionTitleBarRoot_rl.setBackgroundResource(R.color.liw_chdp_title_root_bg_color_org);
        }
        liw_dp_backBtn_iv = (ImageView) view.findViewById(R.id.liw_dp_backBtn_iv);
        liw_dp_backBtn_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        liw_dp_title_tv = (TextView) view.findViewById(R.id.liw_dp_title_tv);
        if (paramPageTitle != null && paramPageTitle.length() > 0) {
            liw_dp_title_tv.setText(paramPageTitle);
        }
    }


    /**
     * Requests the next page only while pages may remain and a list exists. cancel() is called on
     * the handler before each new request.
     */
    private void backstageGetMoreComment() {
        Log.info("backstageGetMoreComment isGetMore=" + isGetMore);
        if (isGetMore && mCommentList != null) {
            backstageGetMoreCommentHandler.cancel();
            mCommentList.more(backstageGetMoreCommentHandler);
        }
    }

    private void initCommentList(View view) {
        Log.info("initCommentList");
        commentTitleRoot_ll = (LinearLayout) view.findViewById(R.id.liw_dp_commentTitleRoot_ll);
        commentTitle_tv = (TextView) view.findViewById(R.id.liw_dp_commentTitle_tv);
        commentTitleBottomBg_iv = (ImageView) view.findViewById(R.id.liw_dp_commentTitleBottomBg_iv);
        ViewGroup.LayoutParams layoutParams;
        jumpFirstCommentBtn_iv = (ImageView) view.findViewById(R.id.liw_dp_jumpFirstCommentBtn_iv);
        layoutParams = jumpFirstCommentBtn_iv.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.widthpx2px(75);
        layoutParams.height = (int) DisplayUtil.heightpx2px(104);
        jumpFirstCommentBtn_iv.setLayoutParams(layoutParams);
        jumpFirstCommentBtn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("jumpFirstCommentBtn_iv onClick isGetMore=" + isGetMore);
                // While pages remain, the jump waits for the chain to finish and lets the chain
                // handler copy and scroll. Once the chain is done, mCommentList already holds
                // everything and is copied here directly.
                if (isGetMore) {
                    isLocateFirst = true;
                    if (InitLibInteractiveWatch.mainInterface != null) {
                        InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
                    }
                    backstageGetMoreComment();
                } else {
                    isLocateFirst = false;
                    commentData.clear();
                    ArrayList<aquaObject> list = null;
                    if (mCommentList != null) {
                        list = mCommentList.getList();
                    }
                    Comment tempComment;
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            tempComment = (Comment) list.get(i);
                            if (tempComment != null) {
                                commentData.add(tempComment);
                            }
                        }
                    }
                    //滚动页面
                    if (mListView != null) {
                        if (commentData.size() > 0) {
                            if (communicationnote_adapter != null) {
                                communicationnote_adapter.notifyDataSetChanged();
                            }
                            if (ls_communication != null) {
                                ls_communication.onRefreshComplete();
                            }
                            mListView.setSelection(0);
                        }
                    }
                }
            }
        });
        // The empty view exists only when a context was available. The update handlers test it
        // before use.
        if (mContext != null) {
            emptyView = new TextView(mContext);
            emptyView.setTextColor(getResources().getColor(R.color.black));
            emptyView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            emptyView.setText(R.string.no_content);
        }
        ls_communication = (PullToRefreshListView) view.findViewById(R.id.liw_dp_discussionList_prlv);
        // Labels are set crosswise on purpose: pull-down calls more(), so the refresh-side labels
        // get the get-more strings, and pull-up refreshes, so the get-more side gets the refresh
        // strings.
        ls_communication.setMode(PullToRefreshBase.Mode.BOTH);
        ls_communication.setScrollingWhileRefreshingEnabled(true);
        ls_communication.getLoadingLayoutProxy().setRefreshPullLabel(
                getResources().getString(R.string.liw_dp_pull_getmore_pull_label));
        ls_communication.getLoadingLayoutProxy().setRefreshRefreshingLabel(
                getResources().getString(R.string.liw_dp_pull_getmore_refreshing_label));
        ls_communication.getLoadingLayoutProxy().setRefreshReleaseLabel(
                getResources().getString(R.string.liw_dp_pull_getmore_release_label));

        ls_communication.getLoadingLayoutProxy().setGetMorePullLabel(
                getResources().getString(R.string.liw_dp_pull_refresh_pull_label));
        ls_communication.getLoadingLayoutProxy().setGetMoreRefreshingLabel(
                getResources().getString(R.string.liw_dp_pull_refresh_refreshing_label));
        ls_communication.getLoadingLayoutProxy().setGetMoreReleaseLabel(
                getResources().getString(R.string.liw_dp_pull_refresh_release_label));
        mListView = ls_communication.getRefreshableView();
        // The adapter gets commentData itself, which is why the handlers refill that list in
        // place.
        communicationnote_adapter = new DiscussionAdapter(mContext, commentData);
        ls_communication.setAdapter(communicationnote_adapter);
        ls_communication.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // 下拉加载更多
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mCommentList != null) {
                    mCommentList.more(moreCommentHandler);
                }
            }

            // 上拉刷新
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After a failed container load, pull-up retries the container instead of updating
                // a list that was never created.
                if (isZhiShiKe && comments == null) {
                    getCommentsData();
                } else {
                    updateCommentList(false);
                }
            }

        });

    }

    /**
     * 撤回评论
     */
    public void revokeComment(final Comment _comment) {
        Log.info("revokeComment _comment" + _comment);
        // Only the user who wrote the comment can open the revoke dialog. Authorship is checked by
        // exact comparison of commenter and user Id.
        if (_comment != null && !TextUtils.isEmpty(_comment.commenter) && _comment.commenter.compareTo(iecsAppUser.Id) == 0) {
            commentMoreOptionDialog = new CommentMoreOptionView(mContext, _comment.mtime, new CommentMoreOptionView.OnClickListener() {
                @Override
                public void revokeBtnClick() {
                    if (mCommentList != null) {
                        // The comment is dropped from the local list before the server delete
                        // answers. revokeCommentHandler then re-fetches to bring the screen in
                        // line with the server.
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

    private void initInputControls(View view) {
        Log.info("initInputControls");
        confirmPhotoView_cpv = (ConfirmPhotoView) view.findViewById(R.id.liw_dp_confirmPhotoView_cpv);
        if (courseCategory != null) {
            confirmPhotoView_cpv.setSkin("green_skin");
        } else {
            confirmPhotoView_cpv.setSkin("orange_skin");
        }
        // The camera listener stored the photo in mCommentPhotoFile before showing this view, so
        // uploadComment finds it there.
        confirmPhotoView_cpv.setCallBackListener(new ConfirmPhotoView.CallBackListener() {
            @Override
            public void confirmClick(File imgFile) {
                uploadComment();
            }
        });

        mInputControlsView = (InteractivInputControlsView) view.findViewById(R.id.liw_dp_iicvView);
        //设置语音/键盘按钮 背景图
        mInputControlsView.setInteractiveInputUpRootLinearLayoutBackground(R.drawable.liw_dp_iicv_root_bg);
        // The bar starts in whichever mode the shared static inputStatus holds. onResume restores
        // it the same way.
        mInputControlsView.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
        //设置语音/键盘按钮图片
        mInputControlsView.setToggleStatusResId(R.drawable.liw_dp_iicv_voice_bt, R.drawable.liw_dp_iicv_input_bt);
        //设置更多按钮背景图
        mInputControlsView.setMoreImageButtonResId(R.drawable.liw_dp_iicv_more_bt);
        //设置输入框背景图，字体大小
        mInputControlsView.setTextInputEditTextResId(R.drawable.liw_dp_iicv_input_box_bg);
        mInputControlsView.setTextInputEditTextSize(22);
        //设置发送按钮显示背景图
        mInputControlsView.setSendTextButtonResId(R.drawable.liw_dp_iicv_send_bt_bg);
        //设置发送按钮字体颜色
        mInputControlsView.setSendTextButtonTextColor(getResources().getColor(R.color.liw_dp_iicv_send_bt_txt_color));
        mInputControlsView.setSendVoiceButtonResId(R.drawable.liw_dp_iicv_input_box_bg);
        mInputControlsView.setSendVoiceButtonTextColor(getResources().getColor(R.color.liw_dp_iicv_send_voice_bt_txt_color));
        //设置更多按钮展开时头部的背景图
        mInputControlsView.setInteractiveInputDownRootLinearLayoutResId(R.color.liw_dp_iicv_down_root_bg_color);

        //拍摄和选择视频按钮设置
        mInputControlsView.setVideoImageViewResId(R.drawable.liw_dp_iicv_video_bt_bg_normal);
        mInputControlsView.setPhotoImageViewResId(R.drawable.liw_dp_iicv_photo_bt_bg_normal);
        //拍照和选择照片按钮设置
        mInputControlsView.setPhotoTextViewTextColor(getResources().getColor(R.color.liw_dp_iicv_more_bt_txt_color));
        mInputControlsView.setVideoTextViewTextColor(getResources().getColor(R.color.liw_dp_iicv_more_bt_txt_color));

        //上传、取消按钮设置
        mInputControlsView.setOptionOkButton1ResId(R.drawable.liw_dp_iicv_option_ok_bt_bg1);
        mInputControlsView.setOptionOkButton2ResId(R.drawable.liw_dp_iicv_option_ok_bt_bg2);
        mInputControlsView.setOptionCancelButtonResId(R.drawable.liw_dp_iicv_option_cancel_bt_bg1);
        //开启禁用按钮
        mInputControlsView.setSendVoiceButtonEnabled(true);

        // Press starts recording. Release stops it after a 1 s delay on a Timer thread and hands
        // the result to a main-thread Handler. Cancel stops and discards it.
        mInputControlsView.setOnSendVoiceTouchListener(new InteractivInputControlsView.OnSendVoiceTouchListener() {

            @Override
            public boolean onSendVoiceTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mInputControlsView.setSendVoiceButtonEnabled(true);
                    if (mContext != null && iecsAppUser.name != null) {
                        if (MyAudioRecord.startRecording(mContext, iecsAppUser.name)) {
                            if (mInputControlsView != null) {
                                mInputControlsView.showVoicePromptDialog(R.drawable.liw_dp_iicv_send_voice_tip_bg);
                            }
                        } else {
                            MyToast.show("音频设备被占用", Toast.LENGTH_LONG);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The button stays disabled until the delayed stop reports back, so a new
                    // press cannot start while this recording is still open.
                    mInputControlsView.setSendVoiceButtonEnabled(false);
                    if (mInputControlsView != null) {
                        mInputControlsView.hideVoicePromptDialog();
                    }
                    // A non-null start time is taken as proof that recording began. Otherwise the
                    // button is simply re-enabled.
                    if (MyAudioRecord.startTime != null) {
                        final Handler handler = new Handler(new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message msg) {
                                // The page may have been left (input view nulled, fragment detached) during the delay.
                                if (mInputControlsView != null) {
                                    mInputControlsView.setSendVoiceButtonEnabled(true);
                                }
                                switch (msg.what) {
                                    case 0:
                                        MyToast.show(mContext.getResources().getText(R.string.talk_time_is_too_short),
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
                        // stopRecording runs on the Timer thread 1 s after release.
                        // mCommentVoiceFile is set there, before message 1 asks the main thread to
                        // upload it. A fileLength below 1 sends 0, which only shows the too-short
                        // toast.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {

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
                        mInputControlsView.setSendVoiceButtonEnabled(true);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (mInputControlsView != null) {
                        mInputControlsView.hideVoicePromptDialog();
                    }
                    // A cancelled gesture deletes the recorded file instead of keeping it for
                    // upload.
                    MyAudioRecord.VoiceFile voiceFile = MyAudioRecord.stopRecording();
                    MyAudioRecord.deleteFile(voiceFile.mFile);
                }
                return false;
            }
        });

        mInputControlsView.setOnSendTextClickListener(new InteractivInputControlsView.OnSendTextClickListener() {

            @Override
            public void onSendTextClick(View v) {
                // The box is emptied before uploadComment, which also sends any voice, photo or
                // video still pending with the text.
                if (mInputControlsView != null && mInputControlsView.getTextInputEditTextValue() != null) {
                    mCommentContent = mInputControlsView.getTextInputEditTextValue();
                    mInputControlsView.setTextInputEditTextValue(null);
                    uploadComment();
                }
            }
        });

        // Tags are matched against the view's own option fields. Each one opens the camera or the
        // album for a photo or a video through MyUseCamera.
        mInputControlsView.setOnOptionDlgButtonClickListener(new InteractivInputControlsView.OnOptionDlgButtonClickListener() {
            @Override
            public void onOptionDlgButtonClick(View v, String tag) {
                if (tag != null) {
                    if (tag.equals(mInputControlsView.option_paiZhaoPian)) {
                        MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_CAMERA, getActivity());
                    } else if (tag.equals(mInputControlsView.option_xuanZheZhaoPian)) {
                        MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_ALBUM, getActivity());
                    } else if (tag.equals(mInputControlsView.option_paiShiPin)) {
                        MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_CAMERA, getActivity());
                    } else if (tag.equals(mInputControlsView.option_xuanZheShiPin)) {
                        MyUseCamera.useCamera(MyUseCamera.TYPE_VIDEO, MyUseCamera.SOURCE_ALBUM, getActivity());
                    }
                }
            }
        });
        // Registered on the static MyUseCamera listener, so it receives results for this page.
        // Photos go to the confirm view; videos open the confirmation dialog. An empty path is
        // ignored.
        MyUseCamera.setMyUseCameraResultInterfaceListener(new MyUseCamera.MyUseCameraResultInterface() {

            @Override
            public void myUseCameraResultPath(String MyUseCameraResultPath, int type) {
                if (MyUseCameraResultPath != null && MyUseCameraResultPath.length() > 0) {
                    File file = new File(MyUseCameraResultPath);
                    if (file.getName() != null) {
                        if (type == MyUseCamera.TYPE_PHOTO) {
                            mCommentPhotoFile = file;
                            confirmPhotoView_cpv.show(mCommentPhotoFile);
                        } else if (type == MyUseCamera.TYPE_VIDEO) {
                            mCommentVideoFile = file;
                            showPromptDialog(mContext);
                        }
                    }
                }
            }
        });

    }

    private void showGuestTipDialog() {
        Log.info("showGuestTipDialog");
        try {
            // Looks the class and method up by name at runtime and calls it with four nulls on a
            // fresh instance. A missing class or method is only logged.
            Class _SyterixClass = Class.forName("com.xorlive.witenglish.CommonWitenglish");
            if (_SyterixClass != null) {
                Method syterixMethod = _SyterixClass.getMethod("guestOpenLoginPage", UnionGlobalData.class, LiveCourse.class,
                        Product.class, CoursehourBooking.class);
                if (syterixMethod != null) {
                    try {
                        syterixMethod.invoke(_SyterixClass.newInstance(), null,null,null,null);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        } catch (NoSuchMethodException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    private void uploadComment() {
        Log.info("uploadComment");
        // Guests are only shown the login prompt. Their pending parts are kept, not cleared.
        if (unionGlobalData.getIsGuest()) {
            showGuestTipDialog();
        } else {
            // Returns when every part is empty, without clearing anything. Example: text "" and no
            // files means no upload.
            if ((mCommentVoiceFile == null || mCommentVoiceFile.fileLength < 1 || mCommentVoiceFile.mFile == null)
                    && (mCommentContent == null || mCommentContent.length() <= 0)
                    && (mCommentPhotoFile == null || mCommentPhotoFile.length() <= 0) &&
                    (mCommentVideoFile == null || mCommentVideoFile.length() <= 0)) {
                return;
            }
            if (mInputControlsView != null) {
                mInputControlsView.showOrHideMoreActionLayout(View.GONE);
            }
            // The user Id is written under both the commenter key and the user-id key. The teacher
            // flag is the string "1" or "0".
            Comment tempComment = new Comment(unionGlobalData, tifAqua);
            JSONObject metaObj = new JSONObject();
            try {
                if (mCommentContent != null && mCommentContent.length() > 0) {
                    metaObj.put(Comment.META_COMMENT_CONTENT, mCommentContent);
                }
                if (iecsAppUser.Id != null && iecsAppUser.Id.length() > 0) {
                    metaObj.put(Comment.META_COMMENT_COMMENTER, iecsAppUser.Id);
                }
                if (iecsAppUser.name != null && iecsAppUser.name.length() > 0) {
                    metaObj.put(Comment.META_COMMENT_COMMENTER_NAME, iecsAppUser.name);
                }
                if (iecsAppUser.Id != null && iecsAppUser.Id.length() > 0) {
                    metaObj.put(Comment.META_COMMENT_COMMENTER_IECS_USER_ID, iecsAppUser.Id);
                }
                if (courseHour != null && courseHour.courseHourID != null) {
                    metaObj.put(Comment.META_COMMENT_PARENTOBJECTID, courseHour.courseHourID);
                }
                if (iecsAppUser != null && iecsAppUser.checkIsTeacher()) {
                    metaObj.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "1");
                } else {
                    metaObj.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "0");
                }


            } catch (JSONException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
            // Each attachment carries a type tag passed as written. The voice file also carries
            // its recorded length.
            ArrayList<attachmentFile> afs = new ArrayList<attachmentFile>();
            if (mCommentVoiceFile != null && mCommentVoiceFile.mFile != null && mCommentVoiceFile.fileLength >= 1) {
                afs.add(new attachmentFile(mCommentVoiceFile.mFile, "voice", mCommentVoiceFile.fileLength));
            }
            if (mCommentPhotoFile != null) {
                afs.add(new attachmentFile(mCommentPhotoFile, "image"));
            }
            if (mCommentVideoFile != null) {
                afs.add(new attachmentFile(mCommentVideoFile, "vedio"));
            }
            if (courseHour != null) {
                // Folder = course-hour comment root + container + userId + '_' + current time +
                // "/". Example: container "c/", user "u1", time 1700 give root + "c/u1_1700/", so
                // two sends by one user land in separate folders.
                String commentPrentPath = MyDataTifDefaultValue.getCommentRootFolderPath(courseHour.courseHourID) +
                        param_commentsContainer + iecsAppUser.Id + '_' + TimeUtil.aquaCurrentTimeMillis()
                        + "/";
                Log.info("******  " + commentPrentPath);
                // Finals capture this upload's files, because the fields are cleared right after
                // create returns while the upload is still running.
                final MyAudioRecord.VoiceFile uploadVoiceFile = mCommentVoiceFile;
                final File uploadPhotoFile = mCommentPhotoFile;
                final File uploadVideoFile = mCommentVideoFile;
                Handler uploadFilesHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        uploadFilesHandlers.remove(msg.getTarget());
                        // a failed upload keeps its files for the retry of its row
                        if (msg.what == 0) {
                            // On success this upload's local files are deleted.
                            if (uploadVoiceFile != null && uploadVoiceFile.mFile != null) {
                                MyAudioRecord.deleteFile(uploadVoiceFile.mFile);
                            }
                            if (uploadVideoFile != null) {
                                MyUseCamera.deleteFile(uploadVideoFile);
                            }
                            if (uploadPhotoFile != null) {
                                MyUseCamera.deleteFile(uploadPhotoFile);
                            }
                        }
                        // The same message is forwarded so uploadHandler can refresh. After
                        // destroyPage nulls uploadHandler, uploads still finish and delete files
                        // but no longer refresh.
                        if (uploadHandler != null) {
                            uploadHandler.dispatchMessage(msg);
                        }
                        return false;
                    }
                });
                // create keeps only a weak reference to the handler
                uploadFilesHandlers.add(uploadFilesHandler);
                // Starts the upload. Progress is only logged, and the final result arrives in
                // uploadFilesHandler.
                tempComment.create(commentPrentPath, metaObj, afs, new ProgressCallBack<aquaObject>() {
                    @Override
                    public void progress(int _progress, aquaObject _cdmiObject) {
                        Log.info("tif disscuss" + " _progress = " + _progress);
                    }
                }, uploadFilesHandler);
                InitLibInteractiveWatch.mainInterface.hideSoftKeyboard();
            }
            // The parts are cleared even when no course hour existed and nothing was sent.
            mCommentContent = null;
            mCommentVoiceFile = null;
            mCommentPhotoFile = null;
            mCommentVideoFile = null;
            // Repaints from mCommentList's local list right away rather than waiting for the
            // server round trip.
            getUploadingCommentsData();
        }
    }

    /**
     * Copies mCommentList's current list into commentData, recomputes the uploading flag, and
     * scrolls to the last row unless the running update came from the timer.
     */
    public void getUploadingCommentsData() {
        Log.info("getUploadingCommentsData");
        if (commentData != null && commentData.size() > 0) {
            commentData.clear();
        }
        Comment tempComment;
        // taken once: while a worker refills the list each getList() returns another list
        ArrayList<aquaObject> list = mCommentList != null ? mCommentList.getList() : null;
        for (int i = 0; list != null && i < list.size(); i++) {
            tempComment = (Comment) list.get(i);
            if (tempComment != null) {
                commentData.add(tempComment);
            }
        }
        // Example: after a post, rows [done, done, uploading] set the flag, so the 1 s timer keeps
        // repainting until that row finishes.
        isRefreshMessageDetailList = false;
        for (int i = 0; i < commentData.size(); i++) {
            if (commentData.get(i) != null) {
                if (commentData.get(i).uploadStatus == aquaObject.UPLOAD_STATUS_UPLOADING) {
                    isRefreshMessageDetailList = true;
                    break;
                }
            }
        }
        // ls_communication is null once the page is destroyed (a voice sent after leaving).
        if ((commentData == null || commentData.size() <= 0) && ls_communication != null) {
            ls_communication.setEmptyView(emptyView);
        }
        //滚动页面
        if (communicationnote_adapter != null) {
            communicationnote_adapter.notifyDataSetChanged();
        }
        if (ls_communication != null) {
            ls_communication.onRefreshComplete();
        }
        if (!isTimerUpdate) {
            if (mListView != null) {
                if (communicationnote_adapter != null) {
                    mListView.setSelection(commentData.size() - 1);
                }
            }
        }
    }

    /**
     * isTimerUpdate must be set before the request, because updateCommentHandler reads it when the
     * answer arrives. With no list, the call does nothing and the flag is left unchanged.
     */
    public void updateCommentList(boolean _isTimerUpdate) {
        Log.info("updateCommentList");
        if (mCommentList != null) {
            isTimerUpdate = _isTimerUpdate;
            mCommentList.update(updateCommentHandler);
        }
    }

    private void refreshMessageDetailList() {
        // The null test keeps repeated calls, one per load path, from starting a second timer.
        if (refreshMessageDetailListTimer == null) {
            refreshMessageDetailListTimer = new Timer();
            refreshMessageDetailListTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isRefreshMessageDetailList) {
                        // The timer runs on its own thread, so the repaint is posted to the main
                        // looper. It does nothing while no row is uploading.
                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {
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
     * Replaces any pending timer, so only one 15 s countdown exists at a time. The task fires
     * once.
     */
    private void runTime() {
        if (timer != null) {
            timer.cancel();
        }
        // A daemon Timer thread does not keep the process alive on its own.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                // isGetMore is read on the timer thread. If the chain is still running, no update
                // is sent.
                if (!isGetMore) {
                    Message message = timerHandler.obtainMessage(100);
                    timerHandler.sendMessage(message);
                }
            }
        };
        timer.schedule(task, discussionRefreshCommentInterval);
    }

    private void showPromptDialog(final Context context) {
        Log.info("showPromptDialog");
        // The dialog is built once with the first context given and reused afterwards.
        if (mPromptDialog == null) {
            mPromptDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.que_ren_shi_yong_ma))
                    .setPositiveButton(context.getResources().getString(R.string.que_ding), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadComment();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.qu_xiao), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining drops the pending video and also any pending photo.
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
        // Touches outside the dialog do not close it; only the buttons or back do.
        if (mPromptDialog != null && !mPromptDialog.isShowing()) {
            mPromptDialog.setCanceledOnTouchOutside(false);
            mPromptDialog.show();
        }
    }

    public void onResume() {
        Log.info("onResume");
        super.onResume();
        if (mInputControlsView != null) {
            // Course hours that report isJoinClass get a greyed, disabled voice button and first
            // option button. Others get them enabled. Both branches restore the shared toggle
            // state first.
            if (courseHour != null && courseHour.isJoinClass()) {
                mInputControlsView.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
                mInputControlsView.setToggleImageButtonImageResource();
                mInputControlsView.showVoiceLayoutOrInputLayout();

                mInputControlsView.setSendVoiceButtonResId(R.drawable.liw_dp_iicv_send_voice_btn_bg_d_org);
                mInputControlsView.setSendVoiceButtonTextColor(getResources().getColor(R.color.liw_dp_iicv_text_color_d_org));

                mInputControlsView.setSendVoiceButtonEnabled(false);
                mInputControlsView.setOptionOkButton1ResId(R.drawable.intearactive_input_option_ok_button_one_bg_disabled);
                mInputControlsView.setOptionOkButton1Clickable(false);
            } else {
                mInputControlsView.setCurrToggleStatus(InteractivInputControlsView.inputStatus);
                mInputControlsView.setToggleImageButtonImageResource();
                mInputControlsView.showVoiceLayoutOrInputLayout();

                mInputControlsView.setSendVoiceButtonResId(R.drawable.liw_dp_iicv_input_box_bg);
                mInputControlsView.setSendVoiceButtonTextColor(getResources().getColor(R.color.liw_dp_iicv_send_voice_bt_txt_color));

                mInputControlsView.setSendVoiceButtonEnabled(true);
                mInputControlsView.setOptionOkButton1ResId(R.drawable.liw_dp_iicv_option_ok_bt_bg1);
                mInputControlsView.setOptionOkButton1Clickable(true);
            }
        }
    }

    @Override
    public void backOpen() {
        Log.info("backOpen");
        super.backOpen();
        if (communicationnote_adapter != null) {
            // The audio player is set up again and the 15 s timer re-armed, since onPause
            // cancelled the previous one.
            communicationnote_adapter.initAudioPlayer(mContext);
        }
        runTime();
    }

    public void back() {
        Log.info("back");
        // An open photo confirmation is closed and its photo discarded before any navigation.
        if (confirmPhotoView_cpv.isShow()) {
            confirmPhotoView_cpv.hide();
            mCommentPhotoFile = null;
        } else {
            if (manager != null) {
                if (manager.getPrevPageLink() != null) {
                    manager.back();
                } else {
                    // With no previous page to return to, the course hour detail page is opened
                    // with a small player window.
                    CommonLibInteractiveWatch.openCourseHourDetailPage(unionGlobalData, "player_window_size_small",
                            courseHour, null, null, null, false);
                }

            }
        }
    }

    public void onPause() {
        Log.info("onPause");
        super.onPause();
        // Only the 15 s timer stops here. The 1 s repaint timer keeps running until destroyPage.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (InitLibInteractiveWatch.mainInterface != null) {
            InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
        }

    }

    public void onDestroy() {
        Log.info("onDestroy");
        super.onDestroy();
        destroyPage();

    }

    /**
     * Stops timers and dialogs, releases the adapter, then nulls fields. The adapter's destroy
     * must come before it is nulled below. Handlers arriving later rely on these nulls to do
     * nothing.
     */
    private void destroyPage() {
        Log.info("destroyPage");
        if (commentMoreOptionDialog != null) {
            commentMoreOptionDialog.dismiss();
        }
        commentMoreOptionDialog = null;
        if (refreshMessageDetailListTimer != null) {
            refreshMessageDetailListTimer.cancel();
            refreshMessageDetailListTimer = null;
        }
        // Any playing comment audio stops together with the page.
        PlayAudio.stopPlaying();
        communicationnote_adapter.destroy();
        if (mPromptDialog != null) {
            if (mPromptDialog.isShowing()) {
                mPromptDialog.dismiss();
            }
            mPromptDialog = null;
        }
        // Uploads still in flight keep their own handlers. With this one nulled, their results no
        // longer trigger a refresh.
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
        // Cleared in place so the adapter, if still used, sees an empty list.
        if (commentData != null && commentData.size() > 0) {
            commentData.clear();
        }
        if (mCommentList != null) {
            mCommentList = null;
        }
        if (communicationnote_adapter != null) {
            communicationnote_adapter = null;
        }
        // Detaches the list's children before the reference is dropped.
        if (ls_communication != null) {
            ls_communication.removeAllViewsInLayout();
        }
        ls_communication = null;
        if (mInputControlsView != null) {
            // The keyboard is hidden while the view reference still exists.
            mInputControlsView.hideSoftKeyboard();
            mInputControlsView = null;
        }
    }

}
