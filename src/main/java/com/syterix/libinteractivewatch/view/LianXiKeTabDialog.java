/*
 * Shows a live course in a full-screen dialog with two tabs: a list of course hours and an HTML
 * introduction page in a web view. The constructor builds and sizes the whole view tree against a
 * design canvas. The canvas and the body size depend on where the close icon sits and on whether
 * the status bar shows. show() starts up to three asynchronous loads: course detail or booking
 * availability, the user's own bookings, and the course hours. Their Handler callbacks fill shared
 * lists, and two arrival flags hold back the merge of booking marks until both the hours and the
 * user's bookings are present. dismiss() cancels the pending course-hour result and resets all
 * shared state, so the dialog can be shown again.
 */
package com.syterix.libinteractivewatch.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.adapter.LiXiKeCourseHourListAdapter;
import com.syterix.libinteractivewatch.adapter.LiXiKeCourseHourListAdapter.MyCourseHour;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.CoursehourBooking;
import com.syterix.mydatatif.aquapass.CoursehourBookingList;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquapass.MyCoursehourBooking;
import com.syterix.mydatatif.aquapass.MyCoursehourBookingList;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibbase.webview.CusWebView;
import com.syterix.mylibbase.webview.MyWebChromeClient;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.wfestif.TifUser;

import java.util.ArrayList;

/**
 * Nothing is loaded at construction; data requests start only in show(), and every path that
 * reports to the OnClickListener then dismisses the dialog.
 */
public class LianXiKeTabDialog extends Dialog {
    private static Logger Log = Logger.getLogger(LianXiKeTabDialog.class);

    /**
     * closeIconLocation decides both the icon placement and the design canvas; a value that
     * matches neither constant leaves the body, list and close icon sizes at their defaults (0 for
     * the body and list).
     */
    public static final String CLOSE_ICON_LOCATION_TOP = "close_icon_location_top";//关闭图标在dlg上方
    public static final String CLOSE_ICON_LOCATION_RIGHT = "close_icon_location_right";//关闭图标在dlg右方

    /**
     * focusTab is compared with compareTo, so only an exact match of one of these strings selects
     * a tab in show() and setTabFocus().
     */
    public static final String FOCUS_COURSE_LIST_TAB = "focus_course_list_tab";//焦点在课节列表tab
    public static final String FOCUS_COURSE_INTRODUCE_TAB = "focus_course_introduce_tab";//焦点在课节介绍tab

    private Context mContext = null;
    private boolean haveStatusBar = true;
    private String closeIconLocation = CLOSE_ICON_LOCATION_TOP;
    private OnClickListener onClickListener = null;
    private String courseCategory[] = null;
    private LiveCourse liveCourse = null;
    private String focusTab = FOCUS_COURSE_LIST_TAB;
    /**
     * Backing list shared with the list adapter; it is cleared and refilled in place, so the
     * adapter sees new rows after notifyDataSetChanged().
     */
    private ArrayList<MyCourseHour> myCourseHourData = new ArrayList<MyCourseHour>();

    /**
     * Set once the introduction URL has been loaded, so repeated switches to the right tab don't
     * reload the page.
     */
    private boolean isLoadHtmlUrl = false;
    /**
     * Arrival flags for the two results the booking-mark merge needs; each is set false when its
     * request starts and true when its result is handled, so the merge runs after whichever result
     * arrives last.
     */
    private boolean getMyCourseHourBookingDataHandlerBack = false;
    private boolean getCourseHourDataHandlerBack = false;
    /**
     * Bookings of the current user, matched against course hours by coursehourId in
     * showListYiYuYueBtByData().
     */
    private ArrayList<MyCoursehourBooking> myCoursehourBookingData = new ArrayList<MyCoursehourBooking>();

    private RelativeLayout liw_tabDlgBodyLeftTab_rl = null;
    private ImageView liw_tabDlgBodyLeftTabIcon_iv = null;
    private TextView liw_tabDlgBodyLeftTabTxt_tv = null;
    private RelativeLayout liw_tabDlgBodyRightTab_rl = null;
    private ImageView liw_tabDlgBodyRightTabIcon_iv = null;
    private TextView liw_tabDlgBodyRightTabTxt_tv = null;

    private PullToRefreshListView courseHourList_prlv = null;
    private LiXiKeCourseHourListAdapter liXiKeCourseHourListAdapter = null;

    private FrameLayout liveCourseHtmlRoot_fl = null;
    private CusWebView liveCourseHtml_wb = null;
    private ProgressBar liveCourseHtmlPb_pb = null;

    private LinearLayout liw_tabDlgBodyHeadRoot_ll = null;
    private ImageView pingYuBtn_iv = null;
    private ImageView yuYueBtn_iv = null;

    private CoursehourBookingList coursehourBookingList = null;
    UnionGlobalData unionGlobalData = null;
    TifUser tifUser = null;
    /**
     * Runs after liveCourse.getDetail() for courses without hasAquaCourse(); it re-checks
     * coursehour_openbooking at that point and, if set, requests the booking list.
     */
    private Handler getLiveCourseDetailHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getLiveCourseDetailHandler msg.what=" + msg.what);
            if (liveCourse != null && liveCourse.coursehour_openbooking) {
                getCourseHourBookingData();
            }
            return false;
        }
    });

    /**
     * Shows the booking button only when the course's booking list has at least one entry. The
     * header padding and button margin depend on whether pingYuBtn_iv is already visible.
     */
    private Handler getCoursehourBookingListHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getCoursehourBookingListHandler msg.what=" + msg.what);
            ArrayList<CoursehourBooking> coursehourBookings = coursehourBookingList.getList(null, null);
            if (coursehourBookings != null && coursehourBookings.size() > 0) {
                if (pingYuBtn_iv.getVisibility() != View.VISIBLE) {
                    // pingYuBtn_iv is hidden, so the booking button is the only button: the right
                    // header padding is dropped and the button gets a design value of 10 in place
                    // of 0.
                    liw_tabDlgBodyHeadRoot_ll.setPadding((int) DisplayUtil.widthpx2px(23), 0, 0, 0);
                    ViewUtils.setViewLayoutParams(yuYueBtn_iv, -1, -1, new float[]{10});

                } else {
                    ViewUtils.setViewLayoutParams(yuYueBtn_iv, -1, -1, new float[]{0});
                }
                yuYueBtn_iv.setVisibility(View.VISIBLE);
            }
            // The returned list is only used for its size here, so it is emptied after the check.
            if (coursehourBookings != null) {
                coursehourBookings.clear();
            }
            return false;
        }
    });

    private MyCoursehourBookingList myCoursehourBookingList = null;
    private Handler getMyCoursehourBookingDataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getMyCoursehourBookingDataHandler msg.what=" + msg.what);
            // Cleared first so each load replaces the previous bookings instead of appending to
            // them.
            myCoursehourBookingData.clear();
            ArrayList<MyCoursehourBooking> myCoursehourBookings = myCoursehourBookingList.getList(null);
            if (myCoursehourBookings != null && myCoursehourBookings.size() > 0) {
                myCoursehourBookingData.addAll(myCoursehourBookings);
            }
            // Marks the booking result as arrived, then tries the merge, which does nothing until
            // the course hours are also back.
            getMyCourseHourBookingDataHandlerBack = true;
            showListYiYuYueBtByData();
            return false;
        }
    });

    /**
     * Set in show() so that the first course-hour result, whether returned directly or through the
     * handler, scrolls to the hour chosen by findCourseHourIndexByList(); it is cleared on use, so
     * later reloads such as a tab switch don't scroll again.
     */
    boolean isFindCourseHourID = false;
    /**
     * Receives course hours that getCourseHourList() could not return at once; msg.obj carries an
     * ArrayList<CourseHour>, and a null message or null obj leaves the list empty.
     */
    private MyRunLastHandler getCourseHourDataHandler = new MyRunLastHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getCourseHourDataHandler");
            liveCourseHtmlPb_pb.setVisibility(View.GONE);
            myCourseHourData.clear();
            if (msg != null && msg.obj != null) {
                ArrayList<CourseHour> courseHours = (ArrayList<CourseHour>) msg.obj;
                if (courseHours.size() > 0) {
                    for (int i = 0; i < courseHours.size(); i++) {
                        // Each hour starts with its booked mark false; marks are applied
                        // afterwards by showListYiYuYueBtByData().
                        myCourseHourData.add(new MyCourseHour(false, courseHours.get(i)));
                    }
                    courseHours.clear();
                }
            }
            Log.info("getCourseHourDataHandler myCourseHourData.size=" + myCourseHourData.size());
            // The adapter and list view may be null here because dismiss() nulls them while a
            // result can still arrive.
            if (null != liXiKeCourseHourListAdapter) {
                liXiKeCourseHourListAdapter.notifyDataSetChanged();
            }
            if (null != courseHourList_prlv) {
                courseHourList_prlv.onRefreshComplete();
                if (isFindCourseHourID) {
                    isFindCourseHourID = false;
                    int index = findCourseHourIndexByList();
                    if (index >= 0) {
                        courseHourList_prlv.getRefreshableView().setSelection(index);
                    }
                }
            }
            getCourseHourDataHandlerBack = true;
            showListYiYuYueBtByData();
            return false;
        }
    });

    /**
     * Only builds and sizes views; nothing is fetched until show().
     */
    public LianXiKeTabDialog(Context context, UnionGlobalData parentUnionGlobalData, TifUser parentTifUser, boolean
            winHaveStatusBar, String parentCloseIconLocation, String[] parentCourseCategory, LiveCourse
                                     parentLiveCourse,
                             String parentFocusTab, OnClickListener parentOnClickListener) {
        super(context, R.style.liwDialogNormalStyle);
        mContext = context;
        unionGlobalData = parentUnionGlobalData;
        tifUser = parentTifUser;
        haveStatusBar = winHaveStatusBar;
        closeIconLocation = parentCloseIconLocation;
        courseCategory = parentCourseCategory;
        liveCourse = parentLiveCourse;
        focusTab = parentFocusTab;
        onClickListener = parentOnClickListener;
        // The window fills the screen with no decor padding, so the design-canvas conversions
        // below map onto the full window.
        Window touchDlgWin = getWindow();
        touchDlgWin.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = touchDlgWin.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        touchDlgWin.setAttributes(lp);
        setCancelable(true);
        int bodyWidth = 0, bodyHeight = 0;
        int listHeight = 0;
        // Each new DisplayUtil instance is thrown away; it is created before the static
        // widthpx2px/heightpx2px calls below, which then size views against it. Portrait uses a
        // canvas 720 wide and 1231 tall with a status bar or 1280 without; landscape uses 1280
        // wide and 671 or 720 tall.
        if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
            if (haveStatusBar) {
                touchDlgWin.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(mContext, 720, 1231);
            } else {
                touchDlgWin.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(mContext, 720, 1280);
            }
            bodyWidth = (int) DisplayUtil.widthpx2px(695);
            bodyHeight = (int) DisplayUtil.heightpx2px(822);
            // List height is the body height minus the 96-unit header: 822 - 96 = 726 here, and
            // 630 - 96 = 534 in the landscape branch.
            listHeight = (int) DisplayUtil.heightpx2px(726);
        } else if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
            if (haveStatusBar) {
                touchDlgWin.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(mContext, 1280, 671);
            } else {
                touchDlgWin.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(mContext, 1280, 720);
            }
            bodyWidth = (int) DisplayUtil.widthpx2px(822);
            bodyHeight = (int) DisplayUtil.heightpx2px(630);
            listHeight = (int) DisplayUtil.heightpx2px(534);
        }
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        View dialogInflateView = inflater.inflate(R.layout.liw_lxk_tab_dialog, null);

        ImageView liw_tabDlgCloseIcon_iv = (ImageView) dialogInflateView.findViewById(R.id.liw_lxk_tabDlgCloseIcon_iv);
        // The listener is told first, and the dialog is dismissed even when no listener is set.
        liw_tabDlgCloseIcon_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onClickListener) {
                    onClickListener.closeIconClick();
                }
                dismiss();
            }
        });
        LinearLayout liw_tabDlgBody_ll = (LinearLayout) dialogInflateView.findViewById(R.id.liw_lxk_tabDlgBody_ll);
        liw_tabDlgBodyHeadRoot_ll = (LinearLayout) dialogInflateView.findViewById(R.id.liw_lxk_tabDlgBodyHeadRoot_ll);
        liw_tabDlgBodyLeftTab_rl = (RelativeLayout) dialogInflateView.findViewById(R.id.liw_lxk_tabDlgBodyLeftTab_rl);
        liw_tabDlgBodyLeftTab_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("liw_tabDlgBodyLeftTab_rl focusTab=" + focusTab);
                // Does nothing if the list tab is already focused or focusTab is empty. Course
                // hours are fetched only when none are held; otherwise the adapter is just
                // refreshed.
                if (!TextUtils.isEmpty(focusTab) && focusTab.compareTo(FOCUS_COURSE_LIST_TAB) != 0) {
                    focusTab = FOCUS_COURSE_LIST_TAB;
                    setTabFocus();
                    liveCourseHtmlRoot_fl.setVisibility(View.INVISIBLE);
                    courseHourList_prlv.setVisibility(View.VISIBLE);
                    if (myCourseHourData.size() == 0) {
                        getCourseHourData();
                    } else {
                        liXiKeCourseHourListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        liw_tabDlgBodyLeftTabIcon_iv = (ImageView) dialogInflateView.findViewById(R.id.liw_lxk_tabDlgBodyLeftTabIcon_iv);
        liw_tabDlgBodyLeftTabTxt_tv = (TextView) dialogInflateView.findViewById(R.id.liw_lxk_tabDlgBodyLeftTabTxt_tv);
        liw_tabDlgBodyRightTab_rl = (RelativeLayout) dialogInflateView.findViewById(R.id.liw_lxk_tabDlgBodyRightTab_rl);
        liw_tabDlgBodyRightTab_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("liw_tabDlgBodyRightTab_rl focusTab=" + focusTab);
                // Switches to the introduction tab; the URL is loaded only the first time, guarded
                // by isLoadHtmlUrl.
                if (!TextUtils.isEmpty(focusTab) && focusTab.compareTo(FOCUS_COURSE_INTRODUCE_TAB) != 0) {
                    focusTab = FOCUS_COURSE_INTRODUCE_TAB;
                    setTabFocus();
                    liveCourseHtmlRoot_fl.setVisibility(View.VISIBLE);
                    courseHourList_prlv.setVisibility(View.INVISIBLE);
                    if (!isLoadHtmlUrl) {
                        isLoadHtmlUrl = true;
                        liveCourseHtml_wb.loadUrl(liveCourse.getDetailMobileHTMLURL());
                    }
                }
            }
        });
        liw_tabDlgBodyRightTabIcon_iv = (ImageView) dialogInflateView.findViewById(R.id.liw_lxk_tabDlgBodyRightTabIcon_iv);
        liw_tabDlgBodyRightTabTxt_tv = (TextView) dialogInflateView.findViewById(R.id.liw_lxk_tabDlgBodyRightTabTxt_tv);
        pingYuBtn_iv = (ImageView) dialogInflateView.findViewById(R.id.liw_lxk_tabDlgBodyPingYuBtn_iv);
        // Both header buttons pass liveCourse to the listener and then dismiss the dialog, with or
        // without a listener.
        pingYuBtn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("pingYuBtn_iv onClick");
                if (null != onClickListener) {
                    onClickListener.pingYuClick(liveCourse);
                }
                dismiss();
            }
        });
        yuYueBtn_iv = (ImageView) dialogInflateView.findViewById(R.id.liw_lxk_tabDlgBodyYuYueBtn_iv);
        yuYueBtn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("yuYueBtn_iv onClick");
                if (null != onClickListener) {
                    onClickListener.yuYueClick(liveCourse);
                }
                dismiss();
            }
        });
        FrameLayout liw_tabDlgBodyContentRoot_fl = (FrameLayout) dialogInflateView.findViewById(R.id
                .liw_lxk_tabDlgBodyContentRoot_fl);
        courseHourList_prlv = (PullToRefreshListView) dialogInflateView.findViewById(R.id
                .liw_lxk_tdbc_courseHourList_prlv_gre);

        courseHourList_prlv.setPadding(0, 0, 0, (int) DisplayUtil.heightpx2px(10));

        // Pull-to-refresh is switched off, so the list only scrolls; onRefreshComplete() is still
        // called after each load.
        courseHourList_prlv.setMode(PullToRefreshBase.Mode.DISABLED);
        courseHourList_prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.info("courseHourList_prlv position=" + position);
                if (parent != null) {
                    // The row is read back from the adapter view. The dialog closes only when a
                    // listener exists, so a click with no listener leaves it open.
                    MyCourseHour itemData = (MyCourseHour) parent.getItemAtPosition(position);
                    if (itemData != null && itemData.courseHour != null) {
                        Log.info("courseHourList_prlv itemData courseHourName=" + itemData.courseHour.courseHourName);
                        if (null != onClickListener) {
                            onClickListener.listItemClick(itemData.courseHour);
                            dismiss();
                        }
                    }
                }
            }
        });
        // The adapter holds the same myCourseHourData list the handlers and getCourseHourData()
        // refill.
        liXiKeCourseHourListAdapter = new LiXiKeCourseHourListAdapter(mContext, myCourseHourData, unionGlobalData);
        courseHourList_prlv.setAdapter(liXiKeCourseHourListAdapter);

        liveCourseHtmlRoot_fl = (FrameLayout) dialogInflateView.findViewById(R.id.liw_lxk_tdbc_liveCourseHtmlRoot_fl);
        liveCourseHtmlPb_pb = (ProgressBar) dialogInflateView.findViewById(R.id.liw_lxk_tdbc_liveCourseHtmlPb_pb);
        liveCourseHtml_wb = (CusWebView) dialogInflateView.findViewById(R.id.liw_lxk_tdbc_liveCourseHtml_wb);
        WebSettings mWebSettings = liveCourseHtml_wb.getSettings();
        // The introduction page is fetched without the web cache on every load.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        liveCourseHtml_wb.setBackgroundColor(0xffff);
        liveCourseHtml_wb.setRadius(0, 0, DisplayUtil.widthpx2px(15), DisplayUtil.widthpx2px(15));
        // The background stays half-visible while the page loads; progressBarHide() makes it fully
        // transparent once MyWebChromeClient hides the progress bar.
        liveCourseHtml_wb.getBackground().setAlpha(100);
        // The web view can't take focus, in touch mode or otherwise.
        liveCourseHtml_wb.setFocusable(false);
        liveCourseHtml_wb.setFocusableInTouchMode(false);
        liveCourseHtml_wb.clearFocus();
        MyWebChromeClient mWebChromeClient = new MyWebChromeClient(getOwnerActivity(), liveCourseHtmlPb_pb);
        mWebChromeClient.setCallBackListener(new MyWebChromeClient.CallBackListener() {
            @Override
            public void progressBarHide() {
                liveCourseHtml_wb.setBackgroundColor(0);
                liveCourseHtml_wb.getBackground().setAlpha(0);
            }
        });
        liveCourseHtml_wb.setWebChromeClient(mWebChromeClient);

        RelativeLayout.LayoutParams liw_tabDlgBody_llLp = (RelativeLayout.LayoutParams) liw_tabDlgBody_ll
                .getLayoutParams();
        // Body size comes from the canvas branch chosen at the top of the constructor.
        liw_tabDlgBody_llLp.width = bodyWidth;
        liw_tabDlgBody_llLp.height = bodyHeight;
        liw_tabDlgBody_ll.setLayoutParams(liw_tabDlgBody_llLp);

        LinearLayout.LayoutParams liw_tabDlgBodyHeadRoot_llLp = (LinearLayout.LayoutParams)
                liw_tabDlgBodyHeadRoot_ll.getLayoutParams();
        liw_tabDlgBodyHeadRoot_llLp.height = (int) DisplayUtil.heightpx2px(96);
        liw_tabDlgBodyHeadRoot_ll.setLayoutParams(liw_tabDlgBodyHeadRoot_llLp);
        // Symmetric 23-unit padding here; the left-only padding set later when a header button
        // becomes visible drops the right side.
        liw_tabDlgBodyHeadRoot_ll.setPadding((int) DisplayUtil.widthpx2px(23), 0, (int) DisplayUtil.widthpx2px(23), 0);

        RelativeLayout.LayoutParams liw_tabDlgBodyLeftTabIcon_ivLp = (RelativeLayout.LayoutParams)
                liw_tabDlgBodyLeftTabIcon_iv.getLayoutParams();
        liw_tabDlgBodyLeftTabIcon_ivLp.width = (int) DisplayUtil.widthpx2px(36);
        liw_tabDlgBodyLeftTabIcon_ivLp.height = (int) DisplayUtil.heightpx2px(36);
        liw_tabDlgBodyLeftTabIcon_ivLp.rightMargin = (int) DisplayUtil.widthpx2px(20);
        liw_tabDlgBodyLeftTabIcon_iv.setLayoutParams(liw_tabDlgBodyLeftTabIcon_ivLp);
        liw_tabDlgBodyLeftTabTxt_tv.setTextSize(DisplayUtil.px2sp(28));
        RelativeLayout.LayoutParams liw_tabDlgBodyRightTabIcon_ivLp = (RelativeLayout.LayoutParams)
                liw_tabDlgBodyRightTabIcon_iv.getLayoutParams();
        liw_tabDlgBodyRightTabIcon_ivLp.width = (int) DisplayUtil.widthpx2px(48);
        liw_tabDlgBodyRightTabIcon_ivLp.height = (int) DisplayUtil.heightpx2px(40);
        liw_tabDlgBodyRightTabIcon_ivLp.rightMargin = (int) DisplayUtil.widthpx2px(20);
        liw_tabDlgBodyRightTabIcon_iv.setLayoutParams(liw_tabDlgBodyRightTabIcon_ivLp);
        liw_tabDlgBodyRightTabTxt_tv.setTextSize(DisplayUtil.px2sp(28));

        // Only widths and left margins are set for the two header buttons; their heights come from
        // the layout file.
        LinearLayout.LayoutParams pingYuBtn_ivLp = (LinearLayout.LayoutParams) pingYuBtn_iv.getLayoutParams();
        pingYuBtn_ivLp.width = (int) DisplayUtil.widthpx2px(134);
        pingYuBtn_ivLp.leftMargin = (int) DisplayUtil.widthpx2px(10);
        pingYuBtn_iv.setLayoutParams(pingYuBtn_ivLp);
        LinearLayout.LayoutParams yuYueBtn_ivLp = (LinearLayout.LayoutParams) yuYueBtn_iv.getLayoutParams();
        yuYueBtn_ivLp.width = (int) DisplayUtil.widthpx2px(134);
        yuYueBtn_ivLp.leftMargin = (int) DisplayUtil.widthpx2px(10);
        yuYueBtn_iv.setLayoutParams(yuYueBtn_ivLp);

        LinearLayout.LayoutParams liw_tabDlgBodyContentRoot_flLp = (LinearLayout.LayoutParams)
                liw_tabDlgBodyContentRoot_fl.getLayoutParams();
        liw_tabDlgBodyContentRoot_flLp.height = listHeight;
        liw_tabDlgBodyContentRoot_fl.setLayoutParams(liw_tabDlgBodyContentRoot_flLp);

        // Top placement puts the icon above the body and aligns it with the body's right edge;
        // right placement puts it to the right of the body and aligns it with the body's top.
        if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
            RelativeLayout.LayoutParams liw_tabDlgCloseIcon_ivLp = (RelativeLayout.LayoutParams)
                    liw_tabDlgCloseIcon_iv.getLayoutParams();
            liw_tabDlgCloseIcon_ivLp.width = (int) DisplayUtil.widthpx2px(68);
            liw_tabDlgCloseIcon_ivLp.height = (int) DisplayUtil.heightpx2px(68);
            liw_tabDlgCloseIcon_ivLp.bottomMargin = (int) DisplayUtil.heightpx2px(10);
            liw_tabDlgCloseIcon_ivLp.addRule(RelativeLayout.ABOVE, R.id.liw_lxk_tabDlgBody_ll);
            liw_tabDlgCloseIcon_ivLp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.liw_lxk_tabDlgBody_ll);
            liw_tabDlgCloseIcon_iv.setLayoutParams(liw_tabDlgCloseIcon_ivLp);
        } else if (closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
            RelativeLayout.LayoutParams liw_tabDlgCloseIcon_ivLp = (RelativeLayout.LayoutParams)
                    liw_tabDlgCloseIcon_iv.getLayoutParams();
            liw_tabDlgCloseIcon_ivLp.width = (int) DisplayUtil.widthpx2px(68);
            liw_tabDlgCloseIcon_ivLp.height = (int) DisplayUtil.heightpx2px(68);
            liw_tabDlgCloseIcon_ivLp.leftMargin = (int) DisplayUtil.widthpx2px(10);
            liw_tabDlgCloseIcon_ivLp.addRule(RelativeLayout.RIGHT_OF, R.id.liw_lxk_tabDlgBody_ll);
            liw_tabDlgCloseIcon_ivLp.addRule(RelativeLayout.ALIGN_TOP, R.id.liw_lxk_tabDlgBody_ll);
            liw_tabDlgCloseIcon_iv.setLayoutParams(liw_tabDlgCloseIcon_ivLp);
        }

        liw_tabDlgCloseIcon_iv.setImageResource(R.drawable.liw_dlg_colse_icon_gre);
        // The content view is set last, after all layout params have been adjusted on the inflated
        // tree.
        this.setContentView(dialogInflateView);
    }

    /**
     * For courses with hasAquaCourse(), booking availability is requested straight away when
     * coursehour_openbooking is set. Other courses fetch their detail first, and
     * getLiveCourseDetailHandler repeats that check.
     */
    private void getLiveCourseDetail() {
        Log.info("getLiveCourseDetail");
        if (null != liveCourse) {
            if (liveCourse.hasAquaCourse()) {
                if (liveCourse != null && liveCourse.coursehour_openbooking) {
                    getCourseHourBookingData();
                }
            } else {
                liveCourse.getDetail(getLiveCourseDetailHandler);
            }
        }
    }

    /**
     * A new CoursehourBookingList replaces the field on each call; getCoursehourBookingListHandler
     * reads whichever instance is current when it runs.
     */
    private void getCourseHourBookingData() {
        Log.info("getCourseHourBookingData");
        if (null != liveCourse && !TextUtils.isEmpty(liveCourse.courseid)) {
            coursehourBookingList = new CoursehourBookingList(unionGlobalData.getPasSUser(), liveCourse.courseid);
            coursehourBookingList.update(getCoursehourBookingListHandler);
        }
    }

    private void getMyCoursehourBookingData() {
        Log.info("getMyCoursehourBookingData");
        if (null != liveCourse && !TextUtils.isEmpty(liveCourse.courseid)) {
            // The flag is reset before the request so the merge waits for this fresh result and
            // does not reuse stale data.
            getMyCourseHourBookingDataHandlerBack = false;
            myCoursehourBookingList = new MyCoursehourBookingList(unionGlobalData, liveCourse.courseid);
            myCoursehourBookingList.update(getMyCoursehourBookingDataHandler);
        }
    }

    /**
     * Runs only after both arrival flags are true. Each course hour with an id is marked isYiYuYue
     * when any of the user's bookings has an equal coursehourId. For example, with hours A, B and
     * C and bookings for B, only B is marked. The adapter is refreshed only when at least one hour
     * matched.
     */
    private void showListYiYuYueBtByData() {
        Log.info("showListYiYuYueBtByData getMyCourseHourBookingDataHandlerBack=" +
                getMyCourseHourBookingDataHandlerBack + "; getCourseHourDataHandlerBack=" + getCourseHourDataHandlerBack);
        if (getMyCourseHourBookingDataHandlerBack && getCourseHourDataHandlerBack) {
            if (myCourseHourData.size() > 0 && myCoursehourBookingData.size() > 0) {
                boolean anyBooked = false;
                for (int i = 0; i < myCourseHourData.size(); i++) {
                    MyCourseHour courseHour = myCourseHourData.get(i);
                    if (courseHour != null && courseHour.courseHour != null && !TextUtils.isEmpty(courseHour
                            .courseHour.courseHourID)) {
                        for (int j = 0; j < myCoursehourBookingData.size(); j++) {
                            MyCoursehourBooking cb = myCoursehourBookingData.get(j);
                            if (cb != null && !TextUtils.isEmpty(cb.coursehourId) && cb.coursehourId.compareTo(courseHour
                                    .courseHour.courseHourID) == 0) {
                                anyBooked = true;
                                courseHour.isYiYuYue = true;
                                break;
                            }
                        }
                    }
                }
                if (anyBooked) {
                    if (null != liXiKeCourseHourListAdapter) {
                        liXiKeCourseHourListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * A non-null return from getCourseHourList() is handled here at once, after cancel() is called
     * on the handler, with the same steps the handler callback uses. A null return shows the
     * progress bar, and the hours arrive later through getCourseHourDataHandler.
     */
    private void getCourseHourData() {
        Log.info("getCourseHourData");
        if (null != liveCourse) {
            // Cleared before the request so the booking merge cannot run on the previous
            // course-hour data.
            getCourseHourDataHandlerBack = false;
            ArrayList<CourseHour> courseHours = liveCourse.getCourseHourList(getCourseHourDataHandler, null);
            if (courseHours != null) {
                liveCourseHtmlPb_pb.setVisibility(View.GONE);
                getCourseHourDataHandler.cancel();
                myCourseHourData.clear();
                if (courseHours.size() > 0) {
                    for (int i = 0; i < courseHours.size(); i++) {
                        myCourseHourData.add(new MyCourseHour(false, courseHours.get(i)));
                    }
                    courseHours.clear();
                }
                Log.info("getCourseHourData myCourseHourData.size=" + myCourseHourData.size());
                if (null != liXiKeCourseHourListAdapter) {
                    liXiKeCourseHourListAdapter.notifyDataSetChanged();
                }
                if (null != courseHourList_prlv) {
                    courseHourList_prlv.onRefreshComplete();
                }
                if (isFindCourseHourID) {
                    isFindCourseHourID = false;
                    int index = findCourseHourIndexByList();
                    if (index >= 0) {
                        courseHourList_prlv.getRefreshableView().setSelection(index);
                    }
                }
                getCourseHourDataHandlerBack = true;
                showListYiYuYueBtByData();
            } else {
                liveCourseHtmlPb_pb.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks the row to scroll to using TimeUtil.wfesTifCurrentTimeMillis(). It tries three rules
     * in order: first an hour in progress (bTime <= now < eTime), then, scanning from the end, the
     * last hour that has ended, and finally the first hour still to start. For example, with hours
     * 10–11, 12–13 and 14–15: 12:30 gives 1, 13:30 gives 1 (index 2 has not ended), and 9:00 gives
     * 0. An empty list gives -1.
     */
    private int findCourseHourIndexByList() {
        int ret = -1;
        if (myCourseHourData.size() > 0) {
            long time = TimeUtil.wfesTifCurrentTimeMillis();
            for (int i = 0; i < myCourseHourData.size(); i++) {
                CourseHour courseHour = myCourseHourData.get(i).courseHour;
                if (time >= courseHour.bTime && time < courseHour.eTime) {
                    ret = i;
                    break;
                }
            }
            if (ret < 0) {
                for (int i = myCourseHourData.size() - 1; i >= 0; i--) {
                    CourseHour courseHour = myCourseHourData.get(i).courseHour;
                    if (courseHour.eTime < time) {
                        ret = i;
                        break;
                    }
                }
            }
            if (ret < 0) {
                for (int i = 0; i < myCourseHourData.size(); i++) {
                    CourseHour courseHour = myCourseHourData.get(i).courseHour;
                    if (courseHour.bTime > time) {
                        ret = i;
                        break;
                    }
                }
            }
        }
        Log.info("findCourseHourIndexByList ret=" + ret);
        return ret;
    }

    /**
     * Swaps the background, icon and text colour of both tabs to match focusTab; an empty or
     * unknown value leaves the tabs as they are.
     */
    private void setTabFocus() {
        Log.info("setTabFocus focusTab=" + focusTab);
        if (!TextUtils.isEmpty(focusTab)) {
            if (focusTab.compareTo(FOCUS_COURSE_LIST_TAB) == 0) {
                liw_tabDlgBodyLeftTab_rl.setBackgroundResource(R.drawable.liw_lxk_td_tab_left_bg_f_gre);
                liw_tabDlgBodyLeftTabIcon_iv.setImageResource(R.drawable.liw_td_tab_left_icon_f_org);
                liw_tabDlgBodyLeftTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color
                        .liw_tab_dlg_tab_txt_color_f_org));
                liw_tabDlgBodyRightTab_rl.setBackgroundResource(R.drawable.liw_lxk_td_tab_right_bg_n_gre);
                liw_tabDlgBodyRightTabIcon_iv.setImageResource(R.drawable.liw_lxk_td_tab_right_icon_n_gre);
                liw_tabDlgBodyRightTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color
                        .liw_tab_dlg_tab_txt_color_n_gre));
            } else if (focusTab.compareTo(FOCUS_COURSE_INTRODUCE_TAB) == 0) {
                liw_tabDlgBodyLeftTab_rl.setBackgroundResource(R.drawable.liw_lxk_td_tab_left_bg_n_gre);
                liw_tabDlgBodyLeftTabIcon_iv.setImageResource(R.drawable.liw_td_tab_left_icon_n_gre);
                liw_tabDlgBodyLeftTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color
                        .liw_tab_dlg_tab_txt_color_n_gre));
                liw_tabDlgBodyRightTab_rl.setBackgroundResource(R.drawable.liw_lxk_td_tab_right_bg_f_gre);
                liw_tabDlgBodyRightTabIcon_iv.setImageResource(R.drawable.liw_lxk_td_tab_right_icon_f_gre);
                liw_tabDlgBodyRightTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color
                        .liw_tab_dlg_tab_txt_color_f_org));
            }
        }
    }


    /**
     * Looks the list view up again and builds a new adapter when a previous dismiss() cleared
     * them, so the dialog can be shown more than once.
     */
    @Override
    public void show() {
        Log.info("show");
        if (null == courseHourList_prlv) {
            courseHourList_prlv = (PullToRefreshListView) findViewById(R.id.liw_lxk_tdbc_courseHourList_prlv_gre);
            liXiKeCourseHourListAdapter = new LiXiKeCourseHourListAdapter(mContext, myCourseHourData, unionGlobalData);
            courseHourList_prlv.setAdapter(liXiKeCourseHourListAdapter);
        }
        // Loading and tab setup happen only when both liveCourse and courseCategory are non-null;
        // otherwise the dialog opens with empty content.
        if (liveCourse != null && courseCategory != null) {
            boolean isOutSchool = false;
            for (int i = 0; i < liveCourse.category.length; i++) {
                if (!TextUtils.isEmpty(liveCourse.category[i]) && liveCourse.category[i].compareTo(
                        "outofschool/liveroom_xiaoban") == 0) {
                    isOutSchool = true;
                    break;
                }
            }
            // For the "outofschool/liveroom_xiaoban" category the comment button is shown as the
            // first header button, and the right header padding is dropped.
            if (isOutSchool) {
                liw_tabDlgBodyHeadRoot_ll.setPadding((int) DisplayUtil.widthpx2px(23), 0, 0, 0);
                pingYuBtn_iv.setVisibility(View.VISIBLE);
            }
            getLiveCourseDetail();
            getMyCoursehourBookingData();
            // Set before the loads complete, so the first course-hour result scrolls to the
            // current hour.
            isFindCourseHourID = true;
            setTabFocus();
            if (focusTab.compareTo(FOCUS_COURSE_LIST_TAB) == 0) {
                liveCourseHtmlRoot_fl.setVisibility(View.INVISIBLE);
                courseHourList_prlv.setVisibility(View.VISIBLE);
                getCourseHourData();
            } else if (focusTab.compareTo(FOCUS_COURSE_INTRODUCE_TAB) == 0) {
                liveCourseHtmlRoot_fl.setVisibility(View.VISIBLE);
                courseHourList_prlv.setVisibility(View.INVISIBLE);
                // When the introduction tab opens first, course hours are not requested here; they
                // load on the first switch to the list tab, because the list is empty then.
                isLoadHtmlUrl = true;
                liveCourseHtml_wb.loadUrl(liveCourse.getDetailMobileHTMLURL());
            }
        }
        super.show();
    }

    /**
     * Hiding also dismisses, so a hidden dialog is torn down and its state is reset rather than
     * kept for reuse.
     */
    @Override
    public void hide() {
        Log.info("hide");
        super.hide();
        dismiss();
    }

    @Override
    public void dismiss() {
        Log.info("dismiss");
        // Cancels any course-hour result still pending, then clears the shared lists and arrival
        // flags so a later show() starts from empty data.
        getCourseHourDataHandler.cancel();
        myCourseHourData.clear();
        myCoursehourBookingData.clear();
        // Nulling these makes late handler callbacks skip the list updates, and show() looks them
        // up again.
        courseHourList_prlv = null;
        if (null != liXiKeCourseHourListAdapter) {
            liXiKeCourseHourListAdapter = null;
        }
        getMyCourseHourBookingDataHandlerBack = false;
        getCourseHourDataHandlerBack = false;
        super.dismiss();
    }

    /**
     * Callbacks to the host; each time the dialog calls one of them, dismiss() follows.
     */
    public interface OnClickListener {
        void listItemClick(CourseHour itemData);

        void closeIconClick();

        void pingYuClick(LiveCourse liveCourse);

        void yuYueClick(LiveCourse liveCourse);
    }
}
