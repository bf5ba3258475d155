package com.syterix.libinteractivewatch.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.view.AnswerDialog;
import com.syterix.libinteractivewatch.view.CoursehourPlayerView;
import com.syterix.mycontrol.driftview.DriftView;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.QuickTest;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.aqua.CookieStyle;
import com.syterix.unionlogin.aquapass.Points;
import com.syterix.wfestif.TifUser;

/**
 * Detail page of one course hour. Which panels are shown (learning resources with homework, course
 * ware with comments, or course ware files with comments) depends on the course category.
 */
public class CourseHourDetailPage extends MyFragment{
    private static Logger Log = Logger.getLogger(CourseHourDetailPage.class);

    private Context mContext = null;
    private SingleActivityPageManager manager = null;
    private CoursehourPlayerView player_pv = null;
    /**
     * Default course ware list mode used by the non-core layouts.
     */
    private CourseWarePage.GetCourseWareListMode currentMode = CourseWarePage.GetCourseWareListMode.OnlyCourseWareOrteachernotesAndSelfnotes;
    private RelativeLayout courseWareFileRoot_rl = null;
    private FrameLayout courseWareRoot_fl = null;
    private FrameLayout learningResourcesRoot_fl = null;
    private RelativeLayout commentRoot_rl = null;
    private LinearLayout commentTitleRoot_ll = null;
    private RelativeLayout homeWorkListPBRoot_rl;
    private LinearLayout homeWorkRoot_ll;
    private String paramPlayerWindowSize;
    private CourseHour courseHour;
    private LiveCourse liveCourse;
    private String[] courseCategory;
    private boolean isHeXinKe;
    private boolean isLianXiKe;
    private boolean isLianXiKeVIP;//VIP
    private boolean isLianXiKeSignup;//报名
    private boolean isLianXiKeXiaoBan;//小班
    private boolean isZhiShiKe;
    private DriftView driftView;

    UnionGlobalData unionGlobalData;
    CookieStyle[] cookieStyles;
    Points userPoints;
    TifUser tifUser;
    aqua tifAqua;
    AppUser iecsAppUser;

    //更新作业信息Handler
    private Handler updateHomeworksHandler;
    private Handler drawDaTiTimeHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        Log.info("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
        mContext = container.getContext();
        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);
        getPageParam();

        // Reads liveCourse. When it is null or no category matches, every flag stays false and the
        // page takes the default layout branch below.
        getCourseCategory();
        view = inflater.inflate(R.layout.liw_course_hour_detail_page, container, false);

        // If the global data or any of the three user objects is missing, the page goes back but
        // still returns the inflated view, so nothing after init may assume the page stays shown.
        if (unionGlobalData != null) {
            cookieStyles = unionGlobalData.getCookieStyles();
            userPoints = unionGlobalData.getUserPoints();
            tifUser = unionGlobalData.getTifUser();
            tifAqua = unionGlobalData.getTifAqua();
            iecsAppUser = unionGlobalData.getIecsAquaUser();
            if (tifUser != null && tifAqua != null && iecsAppUser != null) {
                init(view);
                initInputControls(view);
                // Stores the window size and, when the activity already has the matching
                // orientation, restyles at once. Otherwise it requests the orientation, and the
                // restyle happens later in onConfigurationChanged.
                changeScreenOrientation(paramPlayerWindowSize);
                setCourseHour();
                //置视图可视
                if (isHeXinKe) {
                    getLearningResourcesData(1);
                    learningResourcesRoot_fl.setVisibility(View.VISIBLE);
                    homeWorkRoot_ll.setBackgroundResource(R.drawable.liw_chdp_homework_root_bg);
                    homeWorkRoot_ll.setVisibility(View.VISIBLE);
                    if (courseHour != null && courseHour.homeworks != null) {
                        homeWorkListPBRoot_rl.setVisibility(View.VISIBLE);
                        courseHour.homeworks.update(updateHomeworksHandler);
                    }
                } else if (isZhiShiKe) {
                    getCourseWareListData(currentMode);
                    courseWareRoot_fl.setVisibility(View.VISIBLE);
                    commentRoot_rl.setVisibility(View.VISIBLE);
                    homeWorkRoot_ll.setBackgroundResource(R.drawable.liw_chdp_commentlist_root_bg);
                    commentTitleRoot_ll.setVisibility(View.VISIBLE);
                    getCommentsData();
                } else {
                    getCourseWareListData(currentMode);
                    courseWareFileRoot_rl.setVisibility(View.VISIBLE);
                    commentRoot_rl.setVisibility(View.VISIBLE);
                    homeWorkRoot_ll.setBackgroundResource(R.drawable.liw_chdp_commentlist_root_bg);
                    getCommentsData();
                }
                // Any of these flags can only be true when liveCourse was non-null in
                // getCourseCategory, so reportEnterCourse cannot be called on null here.
                if (isLianXiKe || isLianXiKeVIP || isLianXiKeSignup || isLianXiKeXiaoBan) {//练习课上报进入课程
                    liveCourse.reportEnterCourse();
                    // All practice course variants report entering the course and start the answer
                    // timer on drawDaTiTimeHandler.
                    CommonLibInteractiveWatch.runDaTiErrorDownTimeTimer(0, false, drawDaTiTimeHandler);
                }
            } else {
                manager.back();
            }
        } else {
            manager.back();
        }


        return view;
    }

    public void runDriftView(final QuickTest quickTest) {
        Log.info("runDriftView");
        // Does nothing unless there is a drift view, a quick test with a cookie style id and at
        // least one known cookie style.
        if (driftView != null && quickTest != null && !TextUtils.isEmpty(quickTest.cookiestyle) && cookieStyles != null && cookieStyles.length > 0) {
            for (int i = 0; i < cookieStyles.length; i++) {
                CookieStyle curCookieStyle = cookieStyles[i];
                // Only the first style whose id matches is used. The break below also runs when
                // movingmode is not 1, so then nothing drifts.
                if (curCookieStyle != null && !TextUtils.isEmpty(curCookieStyle.cookiestyleid) && curCookieStyle.cookiestyleid.compareTo(quickTest.cookiestyle) == 0) {
                    if (curCookieStyle.movingmode == 1 && curCookieStyle.movingarg != null) {
                        boolean isAnim = false;
                        int pages = 0, fps = 0, interval = 0;
                        driftView.clear();
                        // Direction codes 1 to 4 map to the four drift directions. Any other value
                        // sets no direction here.
                        if (curCookieStyle.movingarg.direction == 1) {
                            driftView.setDriftDirection(DriftView.DriftDirection.fromRightToLeft);
                        } else if (curCookieStyle.movingarg.direction == 2) {
                            driftView.setDriftDirection(DriftView.DriftDirection.fromLeftToRight);
                        } else if (curCookieStyle.movingarg.direction == 3) {
                            driftView.setDriftDirection(DriftView.DriftDirection.fromBottomToTop);
                        } else if (curCookieStyle.movingarg.direction == 4) {
                            driftView.setDriftDirection(DriftView.DriftDirection.fromTopToBottom);
                        }
                        driftView.setScreenposition(curCookieStyle.movingarg.screenposition);
                        driftView.setSingleDriftCompleteTime(curCookieStyle.movingarg.duration);
                        driftView.setDriftCount(curCookieStyle.movingarg.repeat);
                        // Animation is on only when animated is positive and animationarg exists.
                        // Without animationarg, pages, fps and interval stay 0.
                        if (curCookieStyle.animated > 0 && curCookieStyle.animationarg != null) {
                            isAnim = true;
                        }
                        if (curCookieStyle.animationarg != null) {
                            pages = curCookieStyle.animationarg.animationpages;
                        }
                        if (curCookieStyle.animationarg != null) {
                            fps = curCookieStyle.animationarg.fps;
                        }
                        if (curCookieStyle.animationarg != null) {
                            interval = curCookieStyle.animationarg.interval;
                        }
                        driftView.setAnimation(isAnim, curCookieStyle.iconwidth, curCookieStyle.iconheight, pages, fps, interval);
                        String imageURL = curCookieStyle.getIconURL();
                        driftView.setImageURL(imageURL, 0);
                        Log.info("runDriftView cookietime=" + quickTest.cookietime +
                                "; direction=" + curCookieStyle.movingarg.direction +
                                "; screenposition=" + curCookieStyle.movingarg.screenposition +
                                "; duration=" + curCookieStyle.movingarg.duration +
                                "; repeat=" + curCookieStyle.movingarg.repeat +
                                "; isAnim=" + isAnim +
                                "; pages=" + pages +
                                "; fps=" + fps +
                                "; interval=" + interval +
                                "; iconwidth=" + curCookieStyle.iconwidth +
                                "; iconheight=" + curCookieStyle.iconheight +
                                "; imageURL=" + imageURL
                        );
                        driftView.setCallBackListener(new DriftView.CallBackListener() {
                            @Override
                            public void animationImageClick() {
                                if (userPoints != null && quickTest != null && quickTest.test != null) {
                                    driftView.clear();
                                    String location = "close_icon_location_top";
                                    boolean top = true;
                                    // In full screen the answer dialog puts its close icon on the
                                    // right, otherwise on top.
                                    if (paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
                                        top = false;
                                        location = "close_icon_location_right";
                                    }
                                    AnswerDialog dialog = new AnswerDialog(mContext, userPoints, top, location, quickTest.test, quickTest.getQuestionURL(), null, new AnswerDialog.OnCallBackListener() {
                                        @Override
                                        public void dialogDismiss(boolean isSubmited) {
                                            Log.info("dialogDismiss");
                                            if (player_pv != null) {
                                                player_pv.findQuickTest();
                                            }
                                        }
                                    });
                                    dialog.show();
                                }
                            }

                            @Override
                            public void driftCompletion() {
                                Log.info("driftCompletion");
                                if (player_pv != null) {
                                    player_pv.findQuickTest();
                                }
                            }
                        });
                        driftView.play();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Scans the categories in order and stops at the first known one, so at most one flag is set.
     * courseCategory keeps the whole array only on a match, otherwise it stays null. contentEquals
     * and compareTo == 0 both test exact, case-sensitive equality here.
     */
    private void getCourseCategory() {
        Log.info("getCourseCategory");
        if (liveCourse != null && liveCourse.category != null && liveCourse.category.length > 0) {
            for (int i = 0; i < liveCourse.category.length; i++) {
                String str = liveCourse.category[i];
                if (!TextUtils.isEmpty(str) && str.contentEquals("outofschool/liveroom")) {
                    isLianXiKe = true;
                    courseCategory = liveCourse.category;
                    break;
                } else if (!TextUtils.isEmpty(str) && str.compareTo("outofschool/liveroom_hexin") == 0) {
                    isHeXinKe = true;
                    courseCategory = liveCourse.category;
                    break;
                } else if (!TextUtils.isEmpty(str) && str.compareTo("outofschool/listening_learning") == 0) {
                    isZhiShiKe = true;
                    courseCategory = liveCourse.category;
                    break;
                } else if (!TextUtils.isEmpty(str) && str.contentEquals("outofschool/liveroom_vip")) {//VIP
                    isLianXiKeVIP = true;
                    courseCategory = liveCourse.category;
                    break;
                } else if (!TextUtils.isEmpty(str) && str.contentEquals("outofschool/liveroom_signup")) {//报名
                    isLianXiKeSignup = true;
                    courseCategory = liveCourse.category;
                    break;
                } else if (!TextUtils.isEmpty(str) && str.contentEquals("outofschool/liveroom_xiaoban")) {//小班
                    isLianXiKeXiaoBan = true;
                    courseCategory = liveCourse.category;
                    break;
                }
            }
        }
    }

    /**
     * Only "player_window_size_small" and "player_window_size_full_screen" change anything. Any
     * other value, empty or null, is just stored.
     */
    public void changeScreenOrientation(String _playerWindowSize) {
        Log.info("changeScreenOrientation _playerWindowSize=" + _playerWindowSize);
        paramPlayerWindowSize = _playerWindowSize;
        if (!TextUtils.isEmpty(paramPlayerWindowSize)) {
            if (paramPlayerWindowSize.compareTo("player_window_size_small") == 0) {
                new DisplayUtil(mContext, 720, 1231);
                Activity curActivity = getActivity();
                if (curActivity != null) {
                    // Both portrait and sensor portrait count as already portrait. Requesting the
                    // orientation again would not bring the configuration change that restyles the
                    // page.
                    if (curActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || curActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                        changeUISytle();
                    } else {
                        curActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // Small mode pans the window for the soft keyboard and leaves full screen, so
                    // inputs below the player stay reachable.
                    curActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    curActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else if (paramPlayerWindowSize.compareTo("player_window_size_full_screen") == 0) {
                new DisplayUtil(mContext, 1280, 720);
                Activity curActivity = getActivity();
                if (curActivity != null) {
                    // Full screen is set before the orientation request, so the window is already
                    // full screen when the landscape change arrives.
                    curActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    if (curActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || curActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                        changeUISytle();
                    } else {
                        curActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.info("onConfigurationChanged");
        if (manager != null) {
            SingleActivityPage curPage = manager.getCurrentPageLink();
            if (curPage != null && curPage.getPageName() != null) {
                String pageName = curPage.getPageName();
                // Restyles only when this page is the current one, so a configuration change while
                // another page is on top leaves this layout alone.
                if (pageName != null && pageName.length() > 0 && pageName.compareTo(CourseHourDetailPage.class.getName()) == 0) {
                    changeUISytle();
                }
            }
        }
    }
}
