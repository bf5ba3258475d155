package com.syterix.libinteractivewatch.fragment;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.syterix.commentmoreoptionview.CommentMoreOptionView;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.adapter.CHDP_DiscussionAdapter;
import com.syterix.libinteractivewatch.adapter.CourseWareAndHomeWorkData;
import com.syterix.libinteractivewatch.view.AnswerDialog;
import com.syterix.libinteractivewatch.view.CourseWareListDialog;
import com.syterix.libinteractivewatch.view.CoursehourPlayerView;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.library_interactive_input_controls.InteractivInputControlsView;
import com.syterix.mycontrol.driftview.DriftView;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.Comment;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.aquatif.CourseWareFile;
import com.syterix.mydatatif.aquatif.QuickTest;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.audio.MyAudioRecord;
import com.syterix.mylibbase.audio.PlayAudio;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.aquapass.Points;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseHourDetailPage extends MyFragment {
    private Context mContext = null;
    private SingleActivityPageManager manager = null;
    private CoursehourPlayerView player_pv = null;
    private CourseWarePage.GetCourseWareListMode currentMode = CourseWarePage.GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes;
    private WebView courseWare_wb = null;
    private ArrayList<CourseWareAndHomeWorkData> courseWareAndHomeWorkData = new ArrayList<>();
    private RelativeLayout commentRoot_rl = null;
    private CHDP_DiscussionAdapter communicationnote_adapter = null;
    public InteractivInputControlsView mInputControlsView = null;
    private ArrayList<Comment> commentData = new ArrayList<>();
    private MyAudioRecord.VoiceFile mCommentVoiceFile = null;
    private String mCommentContent = null;
    private Timer refreshMessageDetailListTimer;
    private RelativeLayout homeWorkListPBRoot_rl;
    private LinearLayout homeWorkRoot_ll;
    private CourseWareListDialog courseWareListDialog;
    private LiveCourse liveCourse;
    private String paramPlayerWindowSize;
    private String paramCourseWareObjectID;
    private String paramCourseWareFileObjectID;
    private CourseWare currentCourseWare;

    private ArrayList<CourseWare> courseWareData;
    private ArrayList<CourseWareFile> courseWareFileData;
    private int currentCourseWareFileIndex;

    private String[] courseCategory;
    private DriftView driftView;
    private boolean isLianXiKe, isLianXiKeVIP, isLianXiKeSignup, isLianXiKeXiaoBan;

    private CourseHour courseHour;
    private int randomQuickTestCount;
    private ArrayList<QuickTest> randomQuickTestData;
    private int quickTestIndex;
    UnionGlobalData unionGlobalData;
    Points userPoints;
    boolean isGotoHome;
    private MyRunLastHandler loadHTMLTimeoutHandler;
    private MyRunLastHandler getCourseWareListHandler;
    private MyRunLastHandler getTeacheNotesHandler;
    private MyRunLastHandler getStudentNotesHandler;
    private MyRunLastHandler updateCourseWareFileListHandler;
    private MyRunLastHandler runWaitUpdateCommentHandler;
    private Handler uploadHandler;
    private CommentMoreOptionView commentMoreOptionDialog;
    private Handler updateHomeworksHandler;
    private MyRunLastHandler checkHasNewHandler;
    private MyRunLastHandler getStudentCompleteHomeworksHandler;
    private Handler drawDaTiTimeHandler;
    private boolean isOpenVideoConversationPage;

    private static Logger Log = Logger.getLogger(CourseHourDetailPage.class);

    /**
     * Builds the quiz a student must pass before joining the interaction. Only tests with
     * interactEntry 1 and a non-empty question URL count. They are shuffled, and the first
     * randomQuickTestCount are kept. With 5 eligible tests and a count of 3, three random tests
     * are asked; with a count of 7, all 5 are asked.
     */
    private void findRandomQuickTestData() {
        Log.info("findRandomQuickTestData");
        randomQuickTestData.clear();
        if (randomQuickTestCount > 0 && null != courseHour && null != courseHour.mQuickTests && courseHour.mQuickTests.length > 0) {
            ArrayList<QuickTest> filterQuickTest = new ArrayList<QuickTest>();
            for (int i = 0; i < courseHour.mQuickTests.length; i++) {
                QuickTest mQuickTest = courseHour.mQuickTests[i];
                if (null != mQuickTest && null != mQuickTest.test && mQuickTest.test.interactEntry == 1) {
                    String questionURL = mQuickTest.getQuestionURL();
                    if (!TextUtils.isEmpty(questionURL)) {
                        filterQuickTest.add(mQuickTest);
                    }
                }
            }
            if (filterQuickTest.size() > 0) {
                Collections.shuffle(filterQuickTest);
                if (randomQuickTestCount >= filterQuickTest.size()) {
                    randomQuickTestData.addAll(filterQuickTest);
                } else {
                    for (int i = 0; i < randomQuickTestCount; i++) {
                        randomQuickTestData.add(filterQuickTest.get(i));
                    }
                }
            }
        }
        // When no test qualifies, including a count of zero or no course hour, the quiz is skipped
        // and validateTicket runs at once.
        if (randomQuickTestData.size() > 0) {
            boolean is4dp = false;
            if (courseCategory != null) {
                is4dp = true;
            }
            TipsDialog tipsDialog = new TipsDialog(mContext, false, "close_icon_location_right", "参与互动需要答对所有的互动测试题,准备好了吗?", "取 消", "开 始 答 题", is4dp, new TipsDialog.OnClickListener() {
                @Override
                public void closeIconClick() {
                }

                @Override
                public void button1Click() {
                }

                // Only the second button starts the quiz, always at index 0. Cancel and close just
                // dismiss, so no ticket validation happens.
                @Override
                public void button2Click() {
                    showAnswerDialog(0);
                }
            }, false);
            tipsDialog.show();
        } else {
            Log.info("没有找到该课时的测试题.");
            validateTicket();
        }
    }

    /**
     * Shows one quiz question and chains itself through the list. Each correct answer opens the
     * next index, the last correct answer calls validateTicket, and any wrong answer ends the
     * chain.
     */
    private void showAnswerDialog(final int _quickTestIndex) {
        Log.info("showAnswerDialog _quickTestIndex=" + _quickTestIndex);
        // Out-of-range indexes, a missing test, a missing question URL or missing user points end
        // the chain silently, with no dialog and no validateTicket.
        if (_quickTestIndex < 0 || _quickTestIndex >= randomQuickTestData.size()) {
            return;
        }
        quickTestIndex = _quickTestIndex;
        QuickTest mQuickTest = randomQuickTestData.get(quickTestIndex);
        if (null == userPoints || null == mQuickTest || null == mQuickTest.test) {
            return;
        }
        String questionURL = mQuickTest.getQuestionURL();
        if (TextUtils.isEmpty(questionURL)) {
            return;
        }
        String closeIconLocation = "close_icon_location_top";
        boolean iconLocationTop = true;
        if (paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
            iconLocationTop = false;
            closeIconLocation = "close_icon_location_right";
        }
        // The counter is 1-based: index 0 of 3 tests shows as question 1 of 3.
        String pageIndexText = "(第" + (_quickTestIndex + 1) + "题/共" + randomQuickTestData.size() + "题)";
        AnswerDialog answerDialog = new AnswerDialog(mContext, userPoints, iconLocationTop, closeIconLocation, mQuickTest.test, questionURL, pageIndexText, new AnswerDialog.OnCallBackListener() {
            @Override
            public void dialogDismiss(boolean _isCorrect) {
                Log.info("dialogDismiss _isCorrect=" + _isCorrect);
                if (_isCorrect) {
                    // quickTestIndex is re-read here rather than captured, so it holds the index
                    // set by the latest showAnswerDialog call.
                    if (quickTestIndex + 1 < randomQuickTestData.size()) {///如果还有试题则继续答题
                        showAnswerDialog(quickTestIndex + 1);
                    } else {///如果没有试题则进入互动
                        Log.info("测试题全部答对，进入互动");
                        validateTicket();
                    }
                } else {
                    boolean is4dp = false;
                    if (courseCategory != null) {
                        is4dp = true;
                    }
                    TipsDialog tipsDialog = new TipsDialog(mContext, false, "close_icon_location_right", "很遗憾答错了,等2分钟后再来试一试吧~", "关 闭", null, is4dp, new TipsDialog.OnClickListener() {
                        @Override
                        public void closeIconClick() {
                            // Both ways of closing the failure dialog start the wrong-answer
                            // countdown; its ticks go to drawDaTiTimeHandler.
                            CommonLibInteractiveWatch.runDaTiErrorDownTimeTimer(0L, true, drawDaTiTimeHandler);
                        }

                        @Override
                        public void button1Click() {
                            CommonLibInteractiveWatch.runDaTiErrorDownTimeTimer(0L, true, drawDaTiTimeHandler);
                        }

                        @Override
                        public void button2Click() {
                        }
                    }, false);
                    tipsDialog.show();
                }
            }
        });
        answerDialog.show();
    }

    /**
     * Restores state from the current page link's parameter object. A key that is absent or JSON
     * null leaves the field as it was, so currentMode keeps its default. On a JSONException, keys
     * read before the failure keep their new values.
     */
    private void getPageParam() {
        Log.info("getPageParam");
        SingleActivityPageManager mSingleActivityPageManager = manager;
        if (null != mSingleActivityPageManager) {
            SingleActivityPage mSingleActivityPage = mSingleActivityPageManager.getCurrentPageLink();
            if (null != mSingleActivityPage) {
                JSONObject pageParameter = mSingleActivityPage.getPageParameter();
                if (null != pageParameter) {
                    try {
                        if (pageParameter.has("param_player_window_size") && !pageParameter.isNull("param_player_window_size")) {
                            paramPlayerWindowSize = pageParameter.getString("param_player_window_size");
                        }
                        if (pageParameter.has("param_course_hour") && !pageParameter.isNull("param_course_hour")) {
                            courseHour = (CourseHour) pageParameter.get("param_course_hour");
                        }
                        if (pageParameter.has("param_live_course") && !pageParameter.isNull("param_live_course")) {
                            liveCourse = (LiveCourse) pageParameter.get("param_live_course");
                        }
                        if (pageParameter.has("param_current_course_ware_object_id") && !pageParameter.isNull("param_current_course_ware_object_id")) {
                            paramCourseWareObjectID = pageParameter.getString("param_current_course_ware_object_id");
                        }
                        if (pageParameter.has("param_current_course_ware_file_object_id") && !pageParameter.isNull("param_current_course_ware_file_object_id")) {
                            paramCourseWareFileObjectID = pageParameter.getString("param_current_course_ware_file_object_id");
                        }
                        if (pageParameter.has("param_get_course_ware_list_mode") && !pageParameter.isNull("param_get_course_ware_list_mode")) {
                            currentMode = (CourseWarePage.GetCourseWareListMode) pageParameter.get("param_get_course_ware_list_mode");
                        }
                        if (pageParameter.has("unionGlobalData") && !pageParameter.isNull("unionGlobalData")) {
                            unionGlobalData = (UnionGlobalData) pageParameter.get("unionGlobalData");
                        }
                        if (pageParameter.has("isGotoHome") && !pageParameter.isNull("isGotoHome")) {
                            isGotoHome = pageParameter.getBoolean("isGotoHome");
                        }
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }
    }

    /**
     * Saves the page state into the current page link so getPageParam can restore it when this
     * page opens again. Keys it does not write, such as the window size or isGotoHome, keep
     * whatever the existing parameter object holds. When there is no parameter object, a new one
     * is set that holds only what is written here.
     */
    private void setPageParam() {
        Log.info("setPageParam");
        if (null != mInputControlsView) {
            mInputControlsView.hideSoftKeyboard();
        }
        SingleActivityPageManager mSingleActivityPageManager = manager;
        if (null != mSingleActivityPageManager) {
            SingleActivityPage mSingleActivityPage = mSingleActivityPageManager.getCurrentPageLink();
            if (null != mSingleActivityPage) {
                JSONObject pageParameter = mSingleActivityPage.getPageParameter();
                if (null == pageParameter) {
                    pageParameter = new JSONObject();
                }
                try {
                    pageParameter.put("param_course_hour", courseHour);
                    if (null != currentCourseWare && !TextUtils.isEmpty(currentCourseWare.objectID)) {
                        pageParameter.put("param_current_course_ware_object_id", currentCourseWare.objectID);
                    }
                    // Only an index inside courseWareFileData is saved; a stale or negative index
                    // leaves the previous file id in place.
                    if (currentCourseWareFileIndex >= 0 && currentCourseWareFileIndex < courseWareFileData.size()) {
                        CourseWareFile courseWareFile = courseWareFileData.get(currentCourseWareFileIndex);
                        if (null != courseWareFile && !TextUtils.isEmpty(courseWareFile.objectID)) {
                            pageParameter.put("param_current_course_ware_file_object_id", courseWareFile.objectID);
                        }
                    }
                    if (null != currentMode) {
                        pageParameter.put("param_get_course_ware_list_mode", currentMode);
                    }
                    mSingleActivityPage.setPageParameter(pageParameter);
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
    }

    /**
     * Leaving is reported only for the practice-course variants, and only when a live course was
     * passed in.
     */
    public void reportLeaveCourse() {
        Log.info("reportLeaveCourse isLianXiKe=" + isLianXiKe + "; liveCourse=" + liveCourse + "; isLianXiKeVIP=" + isLianXiKeVIP);
        if (isLianXiKe || isLianXiKeVIP || isLianXiKeSignup || isLianXiKeXiaoBan) {
            if (null != liveCourse) {
                liveCourse.reportLeaveCourse();
            }
        }
    }

    private class MyViewPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Keeps the selected courseware file index in sync so setPageParam saves the page the user
         * last viewed.
         */
        @Override
        public void onPageSelected(int position) {
            Log.info("MyViewPagerChangeListener onPageSelected position = " + position);
            currentCourseWareFileIndex = position;
        }
    }

    /**
     * In full screen, back is handed to the player and the page stays open. Otherwise leaving is
     * reported before navigating away, to the home page or one page back.
     */
    public void back() {
        Log.info("back");
        if (!TextUtils.isEmpty(paramPlayerWindowSize) && paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
            player_pv.back();
        } else {
            reportLeaveCourse();
            if (isGotoHome) {
                CommonLibInteractiveWatch.gotoHomePage();
            } else {
                if (null != manager) {
                    manager.back();
                }
            }
        }
    }

    private boolean isBackOpen;

    /**
     * Runs when returning to this page. After the video conversation page, the player is reopened;
     * otherwise it is shown if hidden and resumed. Only the panel that is visible, comments or
     * homework, is refreshed.
     */
    @Override
    public void backOpen() {
        Log.info("backOpen paramPlayerWindowSize=" + paramPlayerWindowSize);
        super.backOpen();
        isBackOpen = true;
        if (isOpenVideoConversationPage) {
            isOpenVideoConversationPage = false;
            setPlayerVisibility(true);
            player_pv.playerOpen(true);
            changeScreenOrientation(paramPlayerWindowSize);
        } else {
            if (null != player_pv) {
                if (!player_pv.isVisibility()) {
                    setPlayerVisibility(true);
                }
                playerResume();
            }
            changeScreenOrientation(paramPlayerWindowSize);
        }
        if (commentRoot_rl.getVisibility() == View.VISIBLE) {
            communicationnote_adapter.initAudioPlayer(mContext);
            updateCommentList(false);
        } else if (homeWorkRoot_ll.getVisibility() == View.VISIBLE) {
            if (null != courseHour && null != courseHour.homeworks) {
                homeWorkListPBRoot_rl.setVisibility(View.VISIBLE);
                courseHour.homeworks.update(updateHomeworksHandler);
            }
        }
        if (null != player_pv) {
            player_pv.setHudongNumber();
            // The end-time refresh is only triggered for live or future course hours.
            if (player_pv.getCurrentCourseHourType() == CoursehourPlayerView.CourseHourType.live || player_pv.getCurrentCourseHourType() == CoursehourPlayerView.CourseHourType.future) {
                player_pv.refresUpdateEndTimeHandler.sendEmptyMessage(0);
            }
        }

        player_pv.cycleGetOnlineStudentNumberHandler.sendEmptyMessage(0);
    }

    /**
     * breakPoint holds the playback position to resume from; -1 means nothing is pending.
     */
    int breakPoint;
    boolean disableAPP;

    /**
     * Saves the position and stops the player when its state is above 1. The disableAPP flag then
     * keeps onPause and onResume from saving or resuming on their own until enableAPP runs.
     */
    public void disableAPP() {
        disableAPP = true;
        if (null != player_pv && player_pv.getState() > 1) {
            breakPoint = player_pv.getPosition();
            player_pv.stop(true);
        }
        if (!TextUtils.isEmpty(paramPlayerWindowSize) && paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
            player_pv.back();
        }
    }

    /**
     * Resumes only if the activity is in front. Otherwise breakPoint is kept, and because
     * disableAPP is cleared, the next onResume resumes playback.
     */
    public void enableAPP() {
        boolean isFrontActivity = CommonLibInteractiveWatch.checkIsFrontActivity(InitLibInteractiveWatch.mActivity);
        if (isFrontActivity) {
            if (null != player_pv && breakPoint >= 0) {
                // Seeking is set before playerOpen so playback restarts at the saved position;
                // clearing breakPoint afterwards stops a second resume.
                player_pv.setSeekNpt(breakPoint);
                player_pv.playerOpen(true);
                breakPoint = -1;
            }
        }
        disableAPP = false;
    }

    @Override
    public void onResume() {
        Log.info("onResume breakPoint=" + breakPoint);
        if (!disableAPP && null != player_pv && breakPoint >= 0) {
            player_pv.setSeekNpt(breakPoint);
            player_pv.playerOpen(true);
            breakPoint = -1;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.info("onPause");
        // Skipped while disabled, because disableAPP has already saved the position and stopped
        // the player.
        if (!disableAPP && null != player_pv && player_pv.getState() > 1) {
            breakPoint = player_pv.getPosition();
            player_pv.stop(true);
        }
        InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.info("onDestroy");
        // Cleared first so no later resume reopens a destroyed player.
        breakPoint = -1;
        player_pv.destroy();
        courseWareAndHomeWorkData.clear();

        // Pending run-last tasks are cancelled so no callback reaches views or lists torn down
        // below.
        checkHasNewHandler.cancel();
        getStudentCompleteHomeworksHandler.cancel();
        if (null != commentMoreOptionDialog) {
            commentMoreOptionDialog.dismiss();
        }
        commentMoreOptionDialog = null;
        PlayAudio.stopPlaying();
        communicationnote_adapter.destroy();
        driftView.clear();
        if (uploadHandler != null) {
            uploadHandler = null;
        }

        if (mCommentVoiceFile != null) {
            mCommentVoiceFile = null;
        }
        if (mCommentContent != null) {
            mCommentContent = null;
        }
        if (commentData != null) {
            if (commentData.size() > 0) {
                commentData.clear();
            }
        }
        if (refreshMessageDetailListTimer != null) {
            refreshMessageDetailListTimer.cancel();
        }
        refreshMessageDetailListTimer = null;
        runWaitUpdateCommentHandler.cancel();
        if (null != mInputControlsView) {
            mInputControlsView.hideSoftKeyboard();
            mInputControlsView = null;
        }
        if (null != courseWareListDialog) {
            if (courseWareListDialog.isShowing()) {
                courseWareListDialog.dismiss();
            }
        }
        loadHTMLTimeoutHandler.cancel();
        getTeacheNotesHandler.cancel();
        getStudentNotesHandler.cancel();
        getCourseWareListHandler.cancel();
        updateCourseWareFileListHandler.cancel();
        if (null != courseWare_wb) {
            courseWare_wb.clearHistory();
            // The JavaScript bridge is removed before destroy so the page script can no longer
            // call into this fragment.
            courseWare_wb.removeJavascriptInterface("androidFunc");
            courseWare_wb.destroy();
            courseWare_wb = null;
        }
        courseWareData.clear();
        courseWareFileData.clear();
        super.onDestroy();
    }

    /**
     * Most callbacks only log. onScroll returns true and so consumes scrolls; only onFling acts.
     */
    private class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.info("com.syterix.tif.view=" + e.toString());
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.info("com.syterix.tif.view=" + e.toString());
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.info("com.syterix.tif.view=" + e.toString());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.info("com.syterix.tif.view=" + e1.toString());
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.info("com.syterix.tif.view=" + e.toString());
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // Horizontal swipes page through word-extension courseware
            if (null != currentCourseWare && currentCourseWare.coursewareType == 6) {
                // The swipe must cover more than 120 px horizontally. Going from x=400 to x=250
                // (difference 150) moves to the next page, and from x=250 to x=400 (difference
                // -150) moves back. Shorter swipes are not consumed.
                if (e1.getX() - e2.getX() > 120) {
                    Log.info("onFling 从右向左滑动");
                    courseWare_wb.loadUrl("javascript:wordExtendgoNext();");
                    result = true;
                } else if (e1.getX() - e2.getX() < -120) {
                    Log.info("onFling 从左向右滑动");
                    courseWare_wb.loadUrl("javascript:wordExtendgoBefore();");
                    result = true;
                }
            }

            return result;
        }
    }
}
