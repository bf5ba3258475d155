package com.syterix.libinteractivewatch.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syterix.aqua.ProgressCallBack;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.aqua.object.attachmentFile;
import com.syterix.commentmoreoptionview.CommentMoreOptionView;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.adapter.CHDP_DiscussionAdapter;
import com.syterix.libinteractivewatch.view.CoursehourPlayerView;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mydatatif.MyDataTifDefaultValue;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.CoursehourBooking;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mydatatif.aquatif.CommentList;
import com.syterix.mydatatif.aquatif.Comments;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.aquatif.CourseWareList;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibaquapaas.product.Product;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.wfestif.TifUser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseHourDetailPage
        extends MyFragment {
    private static Logger Log = Logger.getLogger(CourseHourDetailPage.class);

    private Context mContext = null;

    private CoursehourPlayerView player_pv = null;

    /**
     * This is the default mode until getCourseWareListData sets another one.
     */
    private CourseWarePage.GetCourseWareListMode currentMode = CourseWarePage.GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes;

    private ImageView openCourseWarePageBtn_iv = null;
    private RelativeLayout courseWarePBRoot_rl = null;
    private RelativeLayout learningResourcesProgressBar_rl = null;
    private CourseWare teacherNotesLR = null;
    private CourseWare selfNotesLR = null;
    private boolean isGetTeacheNotesLRHandlerBack = false;
    private boolean isGetSelfNotesLRHandlerBack = false;

    private PullToRefreshListView discussionList_prlv = null;
    private ListView mListView = null;
    private CHDP_DiscussionAdapter communicationnote_adapter = null;
    public InteractivInputControlsView mInputControlsView = null;
    private CommentList mCommentList = null;
    private ArrayList<Comment> commentData = new ArrayList<Comment>();
    private Comments comments;
    public boolean isRefreshMessageDetailList;
    private Timer refreshMessageDetailListTimer;

    private boolean isOpenVideoConversationPage;
    UnionGlobalData unionGlobalData;
    TifUser tifUser;
    aqua tifAqua;
    AppUser iecsAppUser;
    private CourseHour courseHour;
    private LiveCourse liveCourse;
    private String[] courseCategory;
    private boolean isZhiShiKe;
    private boolean isLianXiKe;
    private boolean isLianXiKeSignup;
    private boolean isLianXiKeXiaoBan;

    private Handler getLearningResourcesDataHandler;
    private Handler getTeacheNotesLRHandler;
    private Handler getStudentNotesLRHandler;
    private MyRunLastHandler getCourseWareListHandler;
    private MyRunLastHandler getTeacheNotesHandler;
    private MyRunLastHandler getStudentNotesHandler;
    private MyRunLastHandler updateCourseWareFileListHandler;
    private Handler getLocalURLHandler;
    private Handler updateCommentsDataHandler;
    private Handler updateCommentHandler;
    private MyRunLastHandler runWaitUpdateCommentHandler;
    private Handler uploadHandler;
    private Handler revokeCommentHandler;
    private Handler validateTicketHandler;
    private Handler relatedLiveCourseCheckIsOwnHandler;

    private boolean isGetCourseHourDetail;
    private Handler getCourseHourDetailHandler;

    /**
     * Saves page state and stops every periodic refresh and playback before another page opens on
     * top. The flag records that this page was left for the video conversation page.
     */
    public void saveParamAndPauseRefres() {
        Log.info("saveParamAndPauseRefres");
        setPageParam();
        runWaitUpdateCommentHandler.cancel();
        player_pv.refresUpdateEndTimeHandler.cancel();
        player_pv.cycleGetOnlineStudentNumberHandler.cancel();
        stop(true);
        setPlayerVisibility(false);
        isOpenVideoConversationPage = true;
    }

    private void relatedLiveCourseCheckIsOwn(LiveCourse _relatedLiveCourse) {
        Log.info("relatedLiveCourseCheckIsOwn _relatedLiveCourse=" + _relatedLiveCourse);
        // A true result means ownership is already known, so work continues synchronously.
        // Otherwise the answer arrives in relatedLiveCourseCheckIsOwnHandler, and the loading
        // layout stays up until then.
        if (_relatedLiveCourse.checkIsOwn(relatedLiveCourseCheckIsOwnHandler)) {
            if (isGetCourseHourDetail) {
                InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
                courseHour.getDetail(getCourseHourDetailHandler);
            } else {
                findRandomQuickTestData();
            }
        } else {
            InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
        }
    }

    private void getLearningResourcesData(int flag) {
        Log.info("getLearningResourcesData flag=" + flag);
        // flag 1 loads the course ware list, and flag 2 loads teacher notes and the user's own
        // notes. Any other value does nothing.
        if (flag == 1) {
            if (unionGlobalData != null && tifAqua != null && courseHour != null && courseHour.courseCode != null && courseHour.courseHourID != null) {
                // The course ware list is created once and cached on courseHour. Later calls only
                // update it.
                if (courseHour.mCourseWareList == null) {
                    courseHour.mCourseWareList =
                            new CourseWareList(unionGlobalData, tifAqua, courseHour.courseCode, courseHour.courseHourID, true);
                }
                learningResourcesProgressBar_rl.setVisibility(View.VISIBLE);
                courseHour.mCourseWareList.update(getLearningResourcesDataHandler);
            }
        } else if (flag == 2) {
            if (unionGlobalData != null && tifAqua != null && courseHour != null && courseHour.courseHourID != null && tifUser != null && !TextUtils.isEmpty(tifUser.userId)) {
                // Both "back" flags are reset before the two requests start, so their handlers can
                // tell when both answers have arrived.
                isGetTeacheNotesLRHandlerBack = false;
                isGetSelfNotesLRHandlerBack = false;
                learningResourcesProgressBar_rl.setVisibility(View.VISIBLE);
                teacherNotesLR = new CourseWare(unionGlobalData, tifAqua, courseHour.courseHourID, "teachernotes", getTeacheNotesLRHandler);
                selfNotesLR = new CourseWare(unionGlobalData, tifAqua, courseHour.courseHourID, tifUser.userId, getStudentNotesLRHandler);
            }
        }
    }

    private void getCourseWareListData(CourseWarePage.GetCourseWareListMode _mode) {
        Log.info("getCourseWareListData _mode=" + _mode);
        currentMode = _mode;
        if (currentMode == CourseWarePage.GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes || currentMode == CourseWarePage.GetCourseWareListMode.OnlyCourseWare) {
            if (tifAqua != null && courseHour != null && courseHour.courseCode != null && courseHour.courseHourID != null) {
                if (courseHour.mCourseWareList == null) {
                    courseHour.mCourseWareList =
                            new CourseWareList(unionGlobalData, tifAqua, courseHour.courseCode, courseHour.courseHourID, true);
                }
                // Which progress overlay is shown depends on the course type.
                if (isZhiShiKe) {
                    courseWarePBRoot_rl.setVisibility(View.VISIBLE);
                } else {
                    showCourseWareFilePBRoot_rl.setVisibility(View.VISIBLE);
                }
                courseHour.mCourseWareList.update(getCourseWareListHandler);
            }
        } else if (currentMode == CourseWarePage.GetCourseWareListMode.teachernotesAndSelfnotes) {
            if (tifAqua != null && courseHour != null && courseHour.courseHourID != null && tifUser != null && tifUser.userId != null) {
                if(isZhiShiKe) {
                    courseWarePBRoot_rl.setVisibility(View.VISIBLE);
                }else{
                    showCourseWareFilePBRoot_rl.setVisibility(View.VISIBLE);
                }
                teacherNotes = new CourseWare(unionGlobalData, tifAqua, courseHour.courseHourID, "teachernotes", getTeacheNotesHandler);
                selfNotes = new CourseWare(unionGlobalData, tifAqua, courseHour.courseHourID, tifUser.userId, getStudentNotesHandler);
            }
        }
    }

    private CourseWare teacherNotes = null;

    private CourseWare selfNotes = null;

    private CourseWare currentCourseWare = null;
    private WebView courseWare_wb = null;
    private boolean isLoadDanCiKaHTML = true;
    private MyViewPager courseWareFile_mvp = null;
    private RelativeLayout showCourseWareFilePBRoot_rl = null;

    private void getCourseWareFileListData(CourseWare _currentCourseWare) {
        Log.info("getCourseWareFileListData");
        currentCourseWare = _currentCourseWare;
        // Type 6 course ware with a word HTML5 URL is shown in the WebView instead of the file
        // pager, but only while isLoadDanCiKaHTML is set.
        if (currentCourseWare != null && currentCourseWare.coursewareType == 6 &&
            isLoadDanCiKaHTML && !TextUtils.isEmpty(
                currentCourseWare.getWordHTML5URL())) {
            if (openCourseWarePageBtn_iv != null) {
                openCourseWarePageBtn_iv.setVisibility(View.VISIBLE);
            }
            String urlStr = currentCourseWare.getWordHTML5URL();
            Log.info("getWordHTML5URL=" + urlStr);
            if (courseWare_wb != null) {
                // For interactive or conference course hours, the URL is first resolved to a local
                // one through getLocalURLHandler. Otherwise the remote URL is loaded directly.
                if (courseHour != null && (courseHour.isInteractive ||
                                           courseHour.isJoinConf)) {
                    currentCourseWare.getLocalURL(urlStr,
                            getLocalURLHandler);
                } else {
                    courseWareFile_mvp.setVisibility(View.GONE);
                    courseWare_wb.loadUrl(urlStr);
                    courseWare_wb.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Without a file list there is nothing to load, so the progress overlay is hidden
            // instead.
            if (currentCourseWare != null && currentCourseWare.list != null) {
                showCourseWareFilePBRoot_rl.setVisibility(View.VISIBLE);
                currentCourseWare.list.update(updateCourseWareFileListHandler);
            } else{
                showCourseWareFilePBRoot_rl.setVisibility(View.GONE);
            }
        }
    }

    private void getCommentsData() {
        Log.info("getCommentsData");
        if (courseHour != null && !TextUtils.isEmpty(
                courseHour.courseHourID)) {
            // ZhiShiKe courses use Comments with its own handler. Other courses use CommentList,
            // which scrolls to the last item and starts the upload-refresh timer.
            if(isZhiShiKe){comments = new Comments(tifAqua, courseHour.courseHourID, "comments/", updateCommentsDataHandler);}
            else {
                mCommentList = new CommentList(unionGlobalData, tifAqua, courseHour.courseHourID,
                               "comments/", false);
                updateCommentList(true);
                refreshMessageDetailList();
            }
        }
    }

    private boolean isLocateLastItem;

    public void updateCommentList(boolean _isLocateLastItem) {
        Log.info("updateCommentList");
        if (mCommentList != null) {
            // The flag is kept for updateCommentHandler, which runs after the update completes.
            isLocateLastItem = _isLocateLastItem;
            mCommentList.update(updateCommentHandler);
        }
    }

    private void showGuestTipDialog() {
        Log.info("showGuestTipDialog");
        try {
            // The class is looked up by name at runtime, so this library does not need it on its
            // compile classpath. If the class or method is absent, the error is only logged and no
            // dialog appears.
            Class<?> cls = Class.forName("com.xorlive.witenglish.CommonWitenglish");

            if (cls != null) {

                Method method = cls.getMethod("guestOpenLoginPage", UnionGlobalData.class,
                                              LiveCourse.class, Product.class,
                                              CoursehourBooking.class);
                if (method != null) {
                    try {
                        // Every parameter is passed as null. newInstance needs an accessible
                        // no-argument constructor, and any failure is printed and swallowed.
                        method.invoke(cls.newInstance(), null, null, null, null);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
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

    private MyAudioRecord.VoiceFile mCommentVoiceFile = null;
    private String mCommentContent = null;

    private void uploadComment() {
        Log.info("uploadComment");
        if (unionGlobalData.getIsGuest()) {
            showGuestTipDialog();
        } else {
            // && binds tighter than ||, so this reads as (a voice file with mFile set and length
            // >= 1) OR (non-empty text). Either one alone is enough to send a comment.
            if (mCommentVoiceFile != null && mCommentVoiceFile.fileLength >= 1 &&
                mCommentVoiceFile.mFile != null || mCommentContent != null &&
                                                   mCommentContent.length() > 0) {
                if (mInputControlsView != null) {
                    mInputControlsView.showOrHideMoreActionLayout(View.GONE);
                }
                Comment sendComment = new Comment(unionGlobalData, tifAqua);
                JSONObject metaData = new JSONObject();
                try {
                    if (mCommentContent != null && mCommentContent.length() > 0) {
                        metaData.put(Comment.META_COMMENT_CONTENT, mCommentContent);
                    }
                    if (iecsAppUser.Id != null && iecsAppUser.Id.length() > 0) {
                        metaData.put(Comment.META_COMMENT_COMMENTER, iecsAppUser.Id);
                    }
                    if (iecsAppUser.name != null && iecsAppUser.name.length() > 0) {
                        metaData.put(Comment.META_COMMENT_COMMENTER_NAME, iecsAppUser.name);
                    }
                    if (iecsAppUser.Id != null && iecsAppUser.Id.length() > 0) {
                        metaData.put(Comment.META_COMMENT_COMMENTER_IECS_USER_ID, iecsAppUser.Id);
                    }
                    if (courseHour != null && courseHour.courseHourID != null) {
                        metaData.put(Comment.META_COMMENT_PARENTOBJECTID,
                                     courseHour.courseHourID);
                    }
                    if (iecsAppUser != null && iecsAppUser.checkIsTeacher()) {
                        metaData.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "1");
                    } else {
                        metaData.put(Comment.META_COMMENT_COMMENTER_ISTEACHER, "0");
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                ArrayList<attachmentFile> AttachmentFiles = new ArrayList<attachmentFile>();
                if (mCommentVoiceFile != null && mCommentVoiceFile.mFile != null &&
                    mCommentVoiceFile.fileLength >= 1) {
                    AttachmentFiles.add(
                            new attachmentFile(mCommentVoiceFile.mFile, "voice",
                                               mCommentVoiceFile.fileLength));
                }
                String containerPath = null;
                if (courseHour != null) {
                    // Every comment gets its own container under the course hour's comment root,
                    // named "<userId>_<aqua time in ms>/". Two sends by the same user within the
                    // same millisecond would map to the same path.
                    containerPath = MyDataTifDefaultValue.getCommentRootFolderPath(courseHour.courseHourID) + "comments/" + iecsAppUser.Id + "_" +
                                    TimeUtil.aquaCurrentTimeMillis() + "/";
                    Log.info("******  " + containerPath);
                    sendComment.create(containerPath, metaData, AttachmentFiles,
                                       new ProgressCallBack<aquaObject>() {
                        @Override
                        public void progress(int progress, aquaObject obj) {
                            Log.info(
                                    "tif disscuss _progress = " + progress);
                        }
                    }, uploadHandler);
                    InitLibInteractiveWatch.mainInterface.hideSoftKeyboard();
                }
                // Input is cleared right after the create call is issued, not when uploadHandler
                // reports back, so a second tap cannot resend the same text or voice.
                mCommentContent = null;
                mCommentVoiceFile = null;
                getUploadingCommentsData();
            }
        }
    }

    public void getUploadingCommentsData() {
        Log.info("getUploadingCommentsData");
        if (commentData != null && commentData.size() > 0) {
            commentData.clear();
        }
        // mCommentList must be non-null here because it is read without a check. The list is
        // rebuilt from scratch each time, and null entries are dropped.
        for (int i = 0; i < mCommentList.getList().size(); i++) {
            Comment tempComment = (Comment)mCommentList.getList().get(i);
            if (tempComment != null) {
                commentData.add(tempComment);
            }
        }
        isRefreshMessageDetailList=false;
        // The one-second timer only refreshes while at least one comment still has uploadStatus 1.
        // Once none do, the timer keeps ticking but does nothing.
        for (int i =0;i<commentData.size();i++){
            if (commentData.get(i) != null) {
                if (commentData.get(i).uploadStatus == 1) {
                    isRefreshMessageDetailList=true;
                    break;
                }
            }
        }
        if (communicationnote_adapter != null) {
            communicationnote_adapter.notifyDataSetChanged();
        }
        if (discussionList_prlv != null) {
            discussionList_prlv.onRefreshComplete();
        }
        if (mListView != null) {
            // Selecting position size(), one past the last index, scrolls the list to its end so
            // the newest comment is visible.
            mListView.setSelection(commentData.size());
        }
    }

    // Refreshes the discussion list every second while a comment is still uploading.
    private void refreshMessageDetailList(){
        // Only one Timer is ever created per page instance. Later calls reuse the running timer
        // instead of stacking more.
        if (refreshMessageDetailListTimer == null) {
            refreshMessageDetailListTimer = new Timer();
            // run() executes on the Timer thread. The adapter is only touched through a post to
            // the main looper, because list adapters must be changed on the UI thread.
            refreshMessageDetailListTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isRefreshMessageDetailList) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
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

    public void revokeComment(final Comment _comment) {
        Log.info("revokeComment _comment" + _comment);
        // Only the commenter can revoke their own comment. A null comment, a blank commenter, or a
        // commenter id different from iecsAppUser.Id returns without showing the dialog.
        if (_comment == null || TextUtils.isEmpty(_comment.commenter) ||
            _comment.commenter.compareTo(iecsAppUser.Id) != 0) {
            return;
        }
        commentMoreOptionDialog = new CommentMoreOptionView(mContext, _comment.mtime,
                new CommentMoreOptionView.OnClickListener() {
            @Override
            public void revokeBtnClick() {
                if (mCommentList != null) {
                    // The comment is removed from the local list first, so it disappears at once.
                    // The server delete then reports through revokeCommentHandler.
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

    private CommentMoreOptionView commentMoreOptionDialog;

    private void validateTicket() {
        Log.info("validateTicket");
        if (liveCourse != null) {
            // Only the LianXiKe variants need a valid ticket. Every other course opens the
            // conversation page straight away.
            if (!isLianXiKe && !isLianXiKeSignup &&
                !isLianXiKeXiaoBan) {
                openVideoConversationPage();
            } else {
                InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
                // When validateTicket returns false, no asynchronous check is pending. The
                // interaction count is shown and the page opens here. When it returns true, the
                // result arrives in validateTicketHandler.
                if(!liveCourse.validateTicket(validateTicketHandler)){
                    player_pv.setHudongNumber();
                    openVideoConversationPage();
                }
            }
        }
    }

    private void showCycleInteractiveFrequencyRunOutDlg() {
        Log.info("showCycleInteractiveFrequencyRunOutDlg");
        // The checkbox is shown only when course categories are known.
        boolean isShowCheckBox = courseCategory != null;
        new TipsDialog(mContext, false, "close_icon_location_right",
                       "当前周期互动次数\n已用完", "取 消",
                       "查看互动记录", isShowCheckBox, new TipsDialog.OnClickListener() {
            @Override
            public void closeIconClick() {

            }

            @Override
            public void button1Click() {

            }

            @Override
            public void button2Click() {
                // The page is paused before the record page opens, the same as when it opens for a
                // video conversation.
                saveParamAndPauseRefres();
                CommonLibInteractiveWatch.openInteractiveRecordPage(unionGlobalData, liveCourse.getTicket());
            }
        }, true).show();
    }

    private void openVideoConversationPage() {
        Log.info("openVideoConversationPage");
        // Without a course hour there is nothing to open, and the page keeps running.
        if (courseHour != null) {
            saveParamAndPauseRefres();
            CommonLibInteractiveWatch.openVideoConversationPage(unionGlobalData, courseHour,
                    courseCategory, liveCourse);
        }
    }
}
