/*
 * Static entry points that route the live-lecture module's navigation through the page manager.
 * Each open method builds a SingleActivityPage for one fragment class in the activity named by
 * InitLibLiveLecture.activityName, packs its arguments into a JSONObject and calls open(); any
 * exception is logged and swallowed. onBackPressed is the reverse path: it identifies the current
 * page by class name and forwards the back press to that fragment. Two openers reroute courses in
 * certain categories to the course-about page, and the purchase opener sends guests to a login
 * method found by reflection. checkIsFrontActivity is a separate helper that asks ActivityManager
 * whether an activity is on top.
 */
package com.syterix.liblivelecture;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.syterix.liblivelecture.fragment.CourseDetailPage;
import com.syterix.liblivelecture.fragment.LiveCourseAboutPage;
import com.syterix.liblivelecture.fragment.LiveCourseListPage;
import com.syterix.liblivelecture.fragment.MedalWallPage;
import com.syterix.liblivelecture.fragment.MyCourseListPage;
import com.syterix.liblivelecture.fragment.MyCourseSpecificPage;
import com.syterix.liblivelecture.fragment.PingFenPage;
import com.syterix.liblivelecture.fragment.PurchasePayPage;
import com.syterix.liblivelecture.fragment.VoiceTestHListPage;
import com.syterix.liblivelecture.fragment.VoiceTestListPage;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.CoursehourBooking;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquatif.VoiceTestSubject;
import com.syterix.mylibaquapaas.product.Product;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class CommonLibLiveLecture {
    private static Logger Log = Logger.getLogger(CommonLibLiveLecture.class);

    /**
     * 用于语音测评首页信息提示是否显示存储本地键值
     */
    public static final String MYSYSDATA_KEY_VOICETESTLISTPAGE_IS_SHOW_TIPS = "MYSYSDATA_KEY_VOICETESTLISTPAGE_IS_SHOW_TIPS";

    /**
     * Returns true only when the current page's name matches one of the eight handled page
     * classes, after that fragment's back method has been called. A null manager, a null page, a
     * null or empty name, or any other page returns false, which leaves the back press to the
     * caller. Each fragment is fetched from homeDrawLayoutName, the same container the openers
     * below attach it to.
     */
    public static boolean onBackPressed(SingleActivityPageManager singleActivityPageManager) {
        boolean ret = false;
        if (singleActivityPageManager != null) {
            SingleActivityPage nowSingleActivityPage = singleActivityPageManager.getCurrentPageLink();
            if (nowSingleActivityPage != null) {
                String nowPageName = nowSingleActivityPage.getPageName();
                if (nowPageName != null) {
                    if (nowPageName.length() > 0) {
                        if (nowPageName.compareTo(LiveCourseListPage.class.getName()) == 0) {
                            ret = true;
                            // The cast assumes getFragment returns an instance of the named class.
                            // A mismatch throws ClassCastException, and nothing here catches it.
                            LiveCourseListPage liveCourseListPage = (LiveCourseListPage) nowSingleActivityPage.getFragment(LiveCourseListPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
                            liveCourseListPage.back();

                        } else if (nowPageName.compareTo(CourseDetailPage.class.getName()) == 0) {
                            Log.info("onBackPressed CourseDetailPage");
                            ret = true;
                            CourseDetailPage courseDetailPage = (CourseDetailPage) nowSingleActivityPage.getFragment(CourseDetailPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
                            courseDetailPage.back();
                        } else if (nowPageName.compareTo(MyCourseSpecificPage.class.getName()) == 0) {
                            Log.info("onBackPressed MyCourseSpecificPage");
                            ret = true;
                            MyCourseSpecificPage myCourseSpecificPage = (MyCourseSpecificPage) nowSingleActivityPage.getFragment(MyCourseSpecificPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
                            myCourseSpecificPage.back();
                        } else if (nowPageName.compareTo(LiveCourseAboutPage.class.getName()) == 0) {
                            Log.info("onBackPressed LiveCourseAboutPage");
                            ret = true;
                            LiveCourseAboutPage liveCourseAboutPage = (LiveCourseAboutPage) nowSingleActivityPage.getFragment(LiveCourseAboutPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
                            liveCourseAboutPage.back();
                        } else if (nowPageName.compareTo(PurchasePayPage.class.getName()) == 0) {
                            Log.info("onBackPressed PurchasePayPage");
                            ret = true;
                            PurchasePayPage purchasePayPage = (PurchasePayPage) nowSingleActivityPage.getFragment(PurchasePayPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
                            // Unlike the other pages, the pay page's back takes a boolean, and
                            // true is always passed from here.
                            purchasePayPage.back(true);
                        } else if (nowPageName.compareTo(MedalWallPage.class.getName()) == 0) {
                            Log.info("onBackPressed MedalWallPage");
                            ret = true;
                            MedalWallPage medalWallPage = (MedalWallPage) nowSingleActivityPage.getFragment(MedalWallPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
                            medalWallPage.back();
                        } else if (nowPageName.compareTo(VoiceTestListPage.class.getName()) == 0) {
                            Log.info("onBackPressed VoiceTestListPage");
                            ret = true;
                            VoiceTestListPage voiceTestListPage = (VoiceTestListPage) nowSingleActivityPage.getFragment(VoiceTestListPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
                            voiceTestListPage.back();
                        } else if (nowPageName.compareTo(VoiceTestHListPage.class.getName()) == 0) {
                            Log.info("onBackPressed VoiceTestHListPage");
                            ret = true;
                            VoiceTestHListPage voiceTestHListPage = (VoiceTestHListPage) nowSingleActivityPage.getFragment(VoiceTestHListPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
                            voiceTestHListPage.back();
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 打开直播课列表页面
     *
     * @param unionGlobalData
     * @param isGotoHome
     */
    public static void openLiveCourseListPage(UnionGlobalData unionGlobalData, boolean isGotoHome) {
        Log.info("openLiveCourseListPage");
        try {
            SingleActivityPage singleActivityPage = null;
            JSONObject jsonObject = null;
            // If the current page is already a LiveCourseListPage, it is flagged with
            // setIsBack(false) before a fresh instance is opened with setIsBack(true). For any
            // other current page, or when there is no manager, nothing is flagged. The same
            // pattern recurs in the other openers that check the current page.
            SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibLiveLecture.activityName);
            if (singleActivityPageManager != null) {
                SingleActivityPage nowSingleActivityPage = singleActivityPageManager.getCurrentPageLink();
                if (nowSingleActivityPage != null) {
                    String nowPageName = nowSingleActivityPage.getPageName();
                    if (!TextUtils.isEmpty(nowPageName)) {
                        if (nowPageName.compareTo(LiveCourseListPage.class.getName()) == 0) {
                            nowSingleActivityPage.setIsBack(false);
                        }
                    }
                }
            }

            singleActivityPage = new SingleActivityPage(InitLibLiveLecture.activityName, LiveCourseListPage.class.getName());
            // The fragment goes into the homeDrawLayoutName container, where onBackPressed looks
            // it up again.
            singleActivityPage.setFragment(LiveCourseListPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
            singleActivityPage.setIsBack(true);
            singleActivityPage.setIsHomePage(false);
            jsonObject = new JSONObject();
            // Key names differ between openers: "unionGlobalData" is used here and
            // "param_union_global_data" in others. Copy keys from the opener of the same page, not
            // from a neighbouring method.
            jsonObject.put("unionGlobalData", unionGlobalData);
            jsonObject.put("isGotoHome", isGotoHome);
            singleActivityPage.setPageParameter(jsonObject);
            singleActivityPage.open();

        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    /**
     * 打开我的课程列表页面
     */
    public static void openMyCourseListPage(UnionGlobalData unionGlobalData) {
        Log.info("openMyCourseListPage");
        try {
            SingleActivityPage singleActivityPage = null;
            JSONObject jsonObject = null;
            // Opens without checking the current page, so no earlier instance is flagged, unlike
            // the list-page opener.
            singleActivityPage = new SingleActivityPage(InitLibLiveLecture.activityName, MyCourseListPage.class.getName());
            singleActivityPage.setFragment(MyCourseListPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
            singleActivityPage.setIsBack(true);
            singleActivityPage.setIsHomePage(false);
            jsonObject = new JSONObject();
            jsonObject.put("unionGlobalData", unionGlobalData);
            singleActivityPage.setPageParameter(jsonObject);
            singleActivityPage.open();
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    /**
     * 打开我的课程特定页面
     *
     * @param unionGlobalData
     * @param liveCourse
     */
    public static void openMyCourseSpecificPage(UnionGlobalData unionGlobalData, LiveCourse liveCourse, boolean isGotoHome) {
        Log.info("openMyCourseSpecificPage");
        boolean isUseLiveCourseAboutPageShowByName = false;
        // The scan stops at the first entry equal to either listed category, and null or empty
        // entries are skipped. Example: category {"", "outofschool/liveroom_hexin"} sets the flag
        // at index 1 and routes to the about page. A null course, a null array or an empty array
        // goes to MyCourseSpecificPage instead.
        if (liveCourse != null && liveCourse.category != null && liveCourse.category.length > 0) {
            for (int i = 0; i < liveCourse.category.length; i++) {
                String category = liveCourse.category[i];
                if (!TextUtils.isEmpty(category) && category.compareTo("outofschool/listening_learning") == 0) {
                    isUseLiveCourseAboutPageShowByName = true;
                    break;
                }
                if (!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_hexin") == 0) {
                    isUseLiveCourseAboutPageShowByName = true;
                    break;
                }
            }
        }
        if (isUseLiveCourseAboutPageShowByName) {
            // Opens the about page on tab index 1 with isOwn true and the join-course button text
            // off. openCourseDetailPage uses tab 0 and isOwn false for the same categories.
            openLiveCourseAboutPage(unionGlobalData, liveCourse, isGotoHome, 1, true, false);
        } else {
            try {
                SingleActivityPage singleActivityPage = null;
                JSONObject jsonObject = null;
                SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibLiveLecture.activityName);
                if (singleActivityPageManager != null) {
                    SingleActivityPage nowSingleActivityPage = singleActivityPageManager.getCurrentPageLink();
                    if (nowSingleActivityPage != null) {
                        String nowPageName = nowSingleActivityPage.getPageName();
                        if (!TextUtils.isEmpty(nowPageName)) {
                            if (nowPageName.compareTo(MyCourseSpecificPage.class.getName()) == 0) {
                                nowSingleActivityPage.setIsBack(false);
                            }
                        }
                    }
                }
                jsonObject = new JSONObject();
                // A null liveCourse can reach this point. Android's JSONObject.put removes the key
                // when the value is null, so the page then gets no "param_couse_page" entry at
                // all.
                jsonObject.put("param_couse_page", liveCourse);
                jsonObject.put("unionGlobalData", unionGlobalData);
                jsonObject.put("isGotoHome", isGotoHome);
                singleActivityPage = new SingleActivityPage(InitLibLiveLecture.activityName, MyCourseSpecificPage.class.getName());
                singleActivityPage.setFragment(MyCourseSpecificPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
                singleActivityPage.setIsBack(true);
                singleActivityPage.setIsHomePage(false);
                singleActivityPage.setPageParameter(jsonObject);
                singleActivityPage.open();
            } catch (Exception e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
    }

    /**
     * 打开直播课相关界面
     *
     * @param unionGlobalData
     * @param liveCourse
     * @param isGotoHome
     * @param focusTabIndex
     * @param isOwn
     * @param isJoinCourseBtnText 是否报名按钮文字是加入课程
     */
    public static void openLiveCourseAboutPage(UnionGlobalData unionGlobalData, LiveCourse liveCourse, boolean isGotoHome, int focusTabIndex
            , boolean isOwn, boolean isJoinCourseBtnText) {
        // Called directly, and from the two category-routing openers. All six arguments go into
        // the JSON under param_-prefixed keys that differ from the keys the other openers use.
        Log.info("openLiveCourseAboutPage");
        try {
            SingleActivityPage singleActivityPage = null;
            JSONObject jsonObject = null;
            SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibLiveLecture.activityName);
            if (singleActivityPageManager != null) {
                SingleActivityPage nowSingleActivityPage = singleActivityPageManager.getCurrentPageLink();
                if (nowSingleActivityPage != null) {
                    String nowPageName = nowSingleActivityPage.getPageName();
                    if (!TextUtils.isEmpty(nowPageName)) {
                        if (nowPageName.compareTo(LiveCourseAboutPage.class.getName()) == 0) {
                            nowSingleActivityPage.setIsBack(false);
                        }
                    }
                }
            }
            jsonObject = new JSONObject();
            jsonObject.put("param_union_global_data", unionGlobalData);
            jsonObject.put("param_live_course", liveCourse);
            jsonObject.put("param_is_goto_home", isGotoHome);
            jsonObject.put("param_focus_tab_index", focusTabIndex);
            jsonObject.put("param_is_own", isOwn);
            jsonObject.put("param_bao_ming_btn_txt_is_jia_ru_ke_cheng", isJoinCourseBtnText);
            singleActivityPage = new SingleActivityPage(InitLibLiveLecture.activityName, LiveCourseAboutPage.class.getName());
            singleActivityPage.setFragment(LiveCourseAboutPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
            singleActivityPage.setIsBack(true);
            singleActivityPage.setIsHomePage(false);
            singleActivityPage.setPageParameter(jsonObject);
            singleActivityPage.open();
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    /**
     * 打开课程详情介绍页面
     *
     * @param unionGlobalData
     * @param liveCourse
     * @param isGotoHome
     */
    public static void openCourseDetailPage(UnionGlobalData unionGlobalData, LiveCourse liveCourse, boolean isGotoHome) {
        Log.info("openCourseDetailPage");
        try {
            SingleActivityPage singleActivityPage = null;
            JSONObject jsonObject = null;

            // Tests the same two categories as openMyCourseSpecificPage, but here they lead to tab
            // 0 with isOwn false.
            boolean isUseLiveCourseAboutPageShowByName = false;
            if (liveCourse != null && liveCourse.category != null && liveCourse.category.length > 0) {
                for (int i = 0; i < liveCourse.category.length; i++) {
                    String category = liveCourse.category[i];
                    if (!TextUtils.isEmpty(category) && category.compareTo("outofschool/listening_learning") == 0) {
                        isUseLiveCourseAboutPageShowByName = true;
                        break;
                    }
                    if (!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_hexin") == 0) {
                        isUseLiveCourseAboutPageShowByName = true;
                        break;
                    }
                }
            }
            if (isUseLiveCourseAboutPageShowByName) {
                openLiveCourseAboutPage(unionGlobalData, liveCourse, isGotoHome, 0, false, false);
            } else {
                SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibLiveLecture.activityName);
                if (singleActivityPageManager != null) {
                    SingleActivityPage nowSingleActivityPage = singleActivityPageManager.getCurrentPageLink();
                    if (nowSingleActivityPage != null) {
                        String nowPageName = nowSingleActivityPage.getPageName();
                        if (!TextUtils.isEmpty(nowPageName)) {
                            if (nowPageName.compareTo(CourseDetailPage.class.getName()) == 0) {
                                nowSingleActivityPage.setIsBack(false);
                            }
                        }
                    }
                }
                jsonObject = new JSONObject();
                // The course is stored under "param_live_coursess", the same key openMedalWallPage
                // uses.
                jsonObject.put("param_live_coursess", liveCourse);
                jsonObject.put("unionGlobalData", unionGlobalData);
                jsonObject.put("isGotoHome", isGotoHome);
                singleActivityPage = new SingleActivityPage(InitLibLiveLecture.activityName, CourseDetailPage.class.getName());
                singleActivityPage.setFragment(CourseDetailPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
                singleActivityPage.setIsBack(true);
                singleActivityPage.setIsHomePage(false);
                singleActivityPage.setPageParameter(jsonObject);
                singleActivityPage.open();
            }
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }


    /**
     * 打开购买支付页面
     *
     * @param unionGlobalData (必填)
     * @param liveCourse      (必填)
     * @param product         (必填)
     * @param bookingInfo     (选填)报名数据
     */
    public static void openPurchasePayPage(UnionGlobalData unionGlobalData, LiveCourse liveCourse, Product product
            , CoursehourBooking bookingInfo) {
        Log.info("openPurchasePayPage unionGlobalData=" + unionGlobalData);
        // With a null unionGlobalData the method does nothing beyond the log line above: no page
        // opens and no login is attempted.
        if (unionGlobalData != null) {
            if (unionGlobalData.getIsGuest()) {
                //跳转到登录页面
                try {
                    // The login opener is in a class loaded by name, so this module has no
                    // compile-time reference to it. If the class is absent, ClassNotFoundException
                    // is logged and no page opens.
                    Class loginClass = Class.forName("com.xorlive.witenglish.CommonWitenglish");
                    if (loginClass != null) {
                        Method method = loginClass.getMethod("guestOpenLoginPage", new Class[]{UnionGlobalData.class, LiveCourse.class, Product.class, CoursehourBooking.class});
                        if (method != null) {
                            try {
                                // guestOpenLoginPage is invoked as an instance method on a new
                                // object made by the no-argument constructor, and gets the same
                                // four arguments. Failures inside invoke are printed with
                                // printStackTrace rather than through ConfigureLog4J.
                                method.invoke(loginClass.newInstance(), unionGlobalData, liveCourse, product, bookingInfo);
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
            } else {
                try {
                    SingleActivityPage singleActivityPage = null;
                    JSONObject jsonObject = null;
                    jsonObject = new JSONObject();
                    jsonObject.put("param_union_global_data", unionGlobalData);
                    jsonObject.put("param_livecourse", liveCourse);
                    jsonObject.put("param_product", product);
                    // bookingInfo is optional. When it is null, JSONObject.put drops the key
                    // instead of storing null.
                    jsonObject.put("param_coursehour_booking", bookingInfo);
                    singleActivityPage = new SingleActivityPage(InitLibLiveLecture.activityName, PurchasePayPage.class.getName());
                    singleActivityPage.setFragment(PurchasePayPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
                    singleActivityPage.setIsBack(true);
                    singleActivityPage.setIsHomePage(false);
                    singleActivityPage.setPageParameter(jsonObject);
                    singleActivityPage.open();
                } catch (Exception e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
    }

    /**
     * 打开英语角首页页面
     *
     * @param unionGlobalData
     * @param course_id
     */
    public static void openEnglishCornerHomePage(UnionGlobalData unionGlobalData, String course_id) {
        Log.info("openEnglishCornerHomePage");
        try {
            SingleActivityPage singleActivityPage = null;
            JSONObject jsonObject = null;
            // The page class and its container are given as literal strings, unlike the other
            // pages, which use class literals and homeDrawLayoutName. These strings must match
            // that module's registered names exactly: the English corner's home page is its
            // FirstPage, which reads the global data under "param_union_global_data".
            singleActivityPage = new SingleActivityPage(InitLibLiveLecture.activityName, "com.syterix.libenglishcorner.fragment.FirstPage");
            jsonObject = new JSONObject();
            jsonObject.put("param_union_global_data", unionGlobalData);
            // course_id is passed through as given, so a null id leaves no "param_course_id" key.
            jsonObject.put("param_course_id", course_id);
            singleActivityPage.setFragment("com.syterix.libenglishcorner.fragment.FirstPage", "R.id.mainFrameLayout");
            singleActivityPage.setIsBack(true);
            singleActivityPage.setIsHomePage(false);
            singleActivityPage.setPageParameter(jsonObject);
            singleActivityPage.open();
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    /**
     * 打开奖牌墙页面
     *
     * @param unionGlobalData
     * @param liveCourse
     */
    public static void openMedalWallPage(UnionGlobalData unionGlobalData, LiveCourse liveCourse) {
        Log.info("openMedalWallPage liveCourse=" + liveCourse);
        try {
            SingleActivityPage singleActivityPage = null;
            JSONObject jsonObject = null;
            singleActivityPage = new SingleActivityPage(InitLibLiveLecture.activityName, MedalWallPage.class.getName());
            jsonObject = new JSONObject();
            jsonObject.put("param_union_global_data", unionGlobalData);
            jsonObject.put("param_live_coursess", liveCourse);
            singleActivityPage.setFragment(MedalWallPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
            // This is the only opener here that sets setIsBack(false) on the page it opens; every
            // other opener passes true.
            singleActivityPage.setIsBack(false);
            singleActivityPage.setIsHomePage(false);
            singleActivityPage.setPageParameter(jsonObject);
            singleActivityPage.open();
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    /**
     * 打开语言测评页面
     *
     * @param unionGlobalData
     * @param liveCourse
     */
    public static void openVoiceTestListPage(UnionGlobalData unionGlobalData, LiveCourse liveCourse) {
        Log.info("openVoiceTestListPage unionGlobalData=" + unionGlobalData + "; liveCourse=" + liveCourse);
        // Both arguments are required. If either is null, the method returns without opening a
        // page or logging an error.
        if (unionGlobalData != null && liveCourse != null) {
            try {
                SingleActivityPage singleActivityPage = null;
                JSONObject jsonObject = null;
                singleActivityPage = new SingleActivityPage(InitLibLiveLecture.activityName, VoiceTestListPage.class.getName());
                jsonObject = new JSONObject();
                jsonObject.put("param_union_global_data", unionGlobalData);
                jsonObject.put("param_live_course", liveCourse);
                singleActivityPage.setFragment(VoiceTestListPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
                singleActivityPage.setIsBack(true);
                singleActivityPage.setIsHomePage(false);
                singleActivityPage.setPageParameter(jsonObject);
                singleActivityPage.open();
            } catch (Exception e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
    }

    /**
     * 打开评分页界面
     *
     * @param voiceTestSubject
     */
    public static void openPingFenPage(VoiceTestSubject voiceTestSubject) {
        Log.info("openPingFenPage voiceTestSubject=" + voiceTestSubject);
        try {
            SingleActivityPage singleActivityPage = null;
            JSONObject jsonObject = null;
            singleActivityPage = new SingleActivityPage(InitLibLiveLecture.activityName, PingFenPage.class.getName());
            jsonObject = new JSONObject();
            // The only opener without global data. The subject is its sole parameter, under a key
            // with no param_ prefix.
            jsonObject.put("voiceTestSubject", voiceTestSubject);
            singleActivityPage.setFragment(PingFenPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
            singleActivityPage.setIsBack(true);
            singleActivityPage.setIsHomePage(false);
            singleActivityPage.setPageParameter(jsonObject);
            singleActivityPage.open();
        } catch (Exception e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
    }

    /**
     * 打开测评历史页面
     *
     * @param unionGlobalData
     * @param liveCourse
     */
    public static void openVoiceTestHListPage(UnionGlobalData unionGlobalData, LiveCourse liveCourse) {
        Log.info("openVoiceTestHListPage unionGlobalData=" + unionGlobalData + "; liveCourse=" + liveCourse);
        // Same null guard as openVoiceTestListPage: both arguments must be non-null or nothing
        // opens.
        if (unionGlobalData != null && liveCourse != null) {
            try {
                SingleActivityPage singleActivityPage = null;
                JSONObject jsonObject = null;
                singleActivityPage = new SingleActivityPage(InitLibLiveLecture.activityName, VoiceTestHListPage.class.getName());
                jsonObject = new JSONObject();
                jsonObject.put("param_union_global_data", unionGlobalData);
                jsonObject.put("param_live_course", liveCourse);
                singleActivityPage.setFragment(VoiceTestHListPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
                singleActivityPage.setIsBack(true);
                singleActivityPage.setIsHomePage(false);
                singleActivityPage.setPageParameter(jsonObject);
                singleActivityPage.open();
            } catch (Exception e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
    }

    /**
     * 判断一个Activity是否显示在活动栈中的最前端
     * 返回 true：在前台显示 false：不是前台显示
     *
     * @param activity
     * @return
     */
    public static boolean checkIsFrontActivity(Activity activity) {
        // Returns false for a null activity, or when the app's own process is neither foreground
        // nor visible. Otherwise the result depends on the top task: it is true only if the top
        // activity has this activity's exact class name. It is also true when no task or top
        // component is reported, because isAppRunning is returned in that case.
        boolean ret = false;
        if (activity != null) {
            boolean isAppRunning = false;
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // isAppRunning starts false. Processes listed before the app's own process leave it
            // false. Reaching the app's process sets it true only if that
            // process is FOREGROUND or VISIBLE, then ends the scan. Example: [other,
            // own(background)] gives false, [own(background), other] gives false, and an empty list
            // gives false.
            for (RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(activity.getPackageName())) {
                    if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            || appProcess.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE
                    ) {
                        isAppRunning = true;
                    }
                    break;
                } else {
                    isAppRunning = false;
                }
            }
            if (isAppRunning) {
                if (activityManager.getRunningTasks(1).size() > 0) {
                    ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
                    if (cn != null) {
                        // Class names are compared, not instances, so any instance of the same
                        // activity class on top yields true.
                        if (activity.getClass().getName().equals(cn.getClassName())) {
                            ret = true;
                        }
                        return ret;
                    }
                }
            }
            // Reached when the app is not running in front, or when no top task or top component
            // is reported. The result then falls back to the process check alone.
            ret = isAppRunning;
        }
        return ret;
    }
}
