/*
 * Fragment that shows a live course's details. It reads the course, a global data object and a
 * go-home flag from the current page's JSON parameters, then builds the view only when a user is
 * present; otherwise it steps back through the page manager. The course intro loads in a WebView
 * from the course's mobile HTML URL, and three bottom buttons open the watch page, toggle a
 * favorite and start a purchase. Favorite and ownership requests report back through Handlers,
 * where what 0 means success or already owned. back() either jumps home or pops the page, and both
 * the back button and the already-owned paths use it.
 */
package com.syterix.liblivelecture.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.view.TipsDialog;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.R;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibbase.webview.MyWebChromeClient;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

/**
 * 直播课详情界面
 *
 */

public class CourseDetailPage extends MyFragment {
    private static final Logger Log = Logger.getLogger(CourseDetailPage.class);
    /**
     * Key for the LiveCourse in the page parameter JSON. The value is read back with a cast, so
     * the caller must put the LiveCourse object itself under this key.
     */
    public static final String PARAM_LIVE_COURSESS = "param_live_coursess";
    /**
     * Found by activity name in onCreateView and may stay null. In that case no parameters are
     * read, and back() does nothing unless isGotoHome is set.
     */
    private SingleActivityPageManager manager = null;
    private Context mContext = null;

    private LiveCourse mLiveCourse = null;

    private TextView lll_course_detail_collect_tv = null;

    private WebView lll_course_detail_intro_wv = null;

    private ProgressBar lll_course_detail_intro_pb = null;

    private RelativeLayout lll_course_detail_watch_root_rl = null;

    /**
     * Set only from the page parameters; init runs only when this and its pasSUser are both
     * non-null.
     */
    UnionGlobalData unionGlobalData = null;

    ClassUser pasSUser = null;
    /**
     * When true, back() goes to the home page instead of popping this page; it defaults to false
     * when the parameter is absent.
     */
    boolean isGotoHome = false;

    /**
     * Receives the asynchronous ownership check started by the pay button. It first hides the
     * loading overlay that the button showed. what 0 shows an already-bought toast and leaves the
     * page, what 1 opens the purchase page with the same global data and course, and any other
     * value only hides the overlay.
     */
    private MyRunLastHandler checkIsOwnHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("checkIsOwnHandler msg.what=" + msg.what);
            InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();

            if (msg.what == 0) {//已购买
                MyToast.show("您已购买", Toast.LENGTH_LONG);
                back();
            } else if (msg.what == 1) {
                CommonLibLiveLecture.openPurchasePayPage(unionGlobalData, mLiveCourse, null, null);
            }
            return false;
        }
    });

    /**
     * what 0 resets the label to the plain collect text. Because the collect click reads favorite
     * state from that label, the next click then adds the favorite. Any other value keeps the
     * label and shows a failure toast.
     */
    private Handler deleteFavoriteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("deleteFavoriteHandler msg.what=" + msg.what);
            if (msg != null) {
                if (msg.what == 0) {
                    lll_course_detail_collect_tv.setText(mContext.getResources().getString(R.string.shou_cang));
                } else {
                    MyToast.show("取消收藏失败", Toast.LENGTH_SHORT);
                }
            }
            return false;
        }
    });

    /**
     * what 0 switches the label to the cancel text, so the next collect click deletes the
     * favorite; any other value keeps the label and shows a failure toast.
     */
    private Handler addFavoriteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("addFavoriteHandler msg.what=" + msg.what);
            if (msg.what == 0) {
                lll_course_detail_collect_tv.setText(mContext.getResources().getString(R.string.qu_xiao_shou_cang));
            } else {
                MyToast.show("收藏失败", Toast.LENGTH_SHORT);
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.info("onCreate");
        super.onCreateView(inflater, container, savedInstanceState);
        // The context comes from the container, so a null container throws here before anything
        // else is set up.
        mContext = container.getContext();
        new DisplayUtil(mContext, 720, 1231);
        if (InitLibLiveLecture.mainInterface != null) {
            // Requests portrait only when another orientation is set, so no redundant request is
            // made.
            if (InitLibLiveLecture.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                InitLibLiveLecture.mainInterface.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibLiveLecture.activityName);
        if (manager != null) {
            final SingleActivityPage curPageLink = manager.getCurrentPageLink();
            if (null != curPageLink) {
                JSONObject pageParameter = curPageLink.getPageParameter();
                try {
                    if (null != pageParameter) {
                        //获取数据
                        if (pageParameter.has(PARAM_LIVE_COURSESS) && !pageParameter.isNull(PARAM_LIVE_COURSESS)) {
                            mLiveCourse = (LiveCourse) pageParameter.get(PARAM_LIVE_COURSESS);
                        }
                        if (pageParameter.has("unionGlobalData") && !pageParameter.isNull("unionGlobalData")) {
                            unionGlobalData = (UnionGlobalData) pageParameter.get("unionGlobalData");
                        }
                        if (pageParameter.has("isGotoHome") && !pageParameter.isNull("isGotoHome")) {
                            isGotoHome = pageParameter.getBoolean("isGotoHome");
                        }
                    }
                    Log.info("mLiveCourse=" + mLiveCourse);
                } catch (Exception e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
        View v = inflater.inflate(R.layout.lll_course_detail_page, container, false);

        // The page works only with both global data and a user. Otherwise it pops itself, yet
        // still returns the inflated view without init. manager cannot be null in the inner
        // branch, because unionGlobalData is set only inside the manager branch above.
        if (null != unionGlobalData) {
            pasSUser = unionGlobalData.getPasSUser();
            if (null != pasSUser) {
                init(v);
            } else {
                manager.back();
            }
        } else {
            if (manager != null) {
                manager.back();
            }
        }

        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.info("onConfigurationChanged");
    }

    /**
     * Finds and sizes the views, loads the intro page, sets the initial favorite label and wires
     * the back, watch, collect and pay buttons. It needs mLiveCourse, unionGlobalData and pasSUser
     * already read from the parameters.
     */
    private void init(View v) {
        Log.info("init");
        FrameLayout lll_course_detail_titleRoot_fl = (FrameLayout) v.findViewById(R.id.lll_course_detail_titleRoot_fl);
        ImageView lll_course_detail_back_iv = (ImageView) v.findViewById(R.id.lll_course_detail_back_tv);
        lll_course_detail_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        TextView lll_course_detail_title_tv = (TextView) v.findViewById(R.id.lll_course_detail_title_tv);
        lll_course_detail_title_tv.setTextSize(DisplayUtil.px2sp(40));
        lll_course_detail_intro_wv = (WebView) v.findViewById(R.id.lll_course_detail_intro_wv);
        lll_course_detail_intro_wv.setBackgroundColor(0); // 设置背景色
        lll_course_detail_intro_wv.getBackground().setAlpha(150);
        lll_course_detail_intro_pb = (ProgressBar) v.findViewById(R.id.lll_course_detail_intro_pb);

        // The WebView loads only a non-null, non-empty URL; otherwise it stays blank.
        if (null != mLiveCourse) {
            String htmlUrl = mLiveCourse.getDetailMobileHTMLURL();
            Log.info("htmlUrl=" + htmlUrl);
            if (null != htmlUrl && htmlUrl.length() > 0) {
                lll_course_detail_intro_wv.loadUrl(htmlUrl);
            }
        }

        // The chrome client is given the progress bar. When it reports the bar hidden, the bar's
        // background is made fully transparent.
        MyWebChromeClient myWebChromeClient = new MyWebChromeClient(getActivity(), lll_course_detail_intro_pb);
        myWebChromeClient.setCallBackListener(new MyWebChromeClient.CallBackListener() {
            @Override
            public void progressBarHide() {
                lll_course_detail_intro_pb.setBackgroundColor(0); // 背景色透明
                lll_course_detail_intro_pb.getBackground().setAlpha(0);
            }
        });
        lll_course_detail_intro_wv.setWebChromeClient(myWebChromeClient);

        LinearLayout lll_course_detail_btn_ll = (LinearLayout) v.findViewById(R.id.lll_course_detail_btn_rl);
        int padding = (int) DisplayUtil.widthpx2px(5);
        int paddingBottom = (int) DisplayUtil.heightpx2px(5);
        lll_course_detail_btn_ll.setPadding(padding, 0, padding, paddingBottom);
        lll_course_detail_watch_root_rl = (RelativeLayout) v.findViewById(R.id.lll_course_detail_watch_root_rl);
        lll_course_detail_watch_root_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the specific course page for this course with the same global data; the
                // flag passed is false.
                CommonLibLiveLecture.openMyCourseSpecificPage(unionGlobalData, mLiveCourse, false);
            }
        });
        TextView lll_course_detail_watch_tv = (TextView) v.findViewById(R.id.lll_course_detail_watch_tv);
        RelativeLayout.LayoutParams lll_course_detail_watch_tv_lp = (RelativeLayout.LayoutParams) lll_course_detail_watch_tv.getLayoutParams();
        lll_course_detail_watch_tv_lp.leftMargin = (int) DisplayUtil.widthpx2px(10);
        lll_course_detail_watch_tv.setLayoutParams(lll_course_detail_watch_tv_lp);
        lll_course_detail_watch_tv.setTextSize(DisplayUtil.px2sp(28));

        View lll_course_detail_blank1_v = v.findViewById(R.id.lll_course_detail_blank1_v);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lll_course_detail_blank1_v.getLayoutParams();
        llp.width = (int) DisplayUtil.widthpx2px(5);
        lll_course_detail_blank1_v.setLayoutParams(llp);

        RelativeLayout lll_course_detail_collect_root_rl = (RelativeLayout) v.findViewById(R.id.lll_course_detail_collect_root_rl);
        lll_course_detail_collect_tv = (TextView) v.findViewById(R.id.lll_course_detail_collect_tv);
        RelativeLayout.LayoutParams lll_course_detail_collect_tv_lp = (RelativeLayout.LayoutParams) lll_course_detail_collect_tv.getLayoutParams();
        lll_course_detail_collect_tv_lp.leftMargin = (int) DisplayUtil.widthpx2px(10);
        lll_course_detail_collect_tv.setLayoutParams(lll_course_detail_collect_tv_lp);
        lll_course_detail_collect_tv.setTextSize(DisplayUtil.px2sp(28));
        // A null or empty favoriteID means the course is not a favorite, so the label offers to
        // add it; anything else shows the cancel label. Without a course the label keeps its
        // layout text.
        if (null != mLiveCourse) {
            if (TextUtils.isEmpty(mLiveCourse.favoriteID)) {
                lll_course_detail_collect_tv.setText(mContext.getResources().getString(R.string.shou_cang));
            } else {
                lll_course_detail_collect_tv.setText(mContext.getResources().getString(R.string.qu_xiao_shou_cang));
            }
        }
        lll_course_detail_collect_root_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mLiveCourse) {
                    // Favorite state is taken only from the label: text containing 取消 calls
                    // delete, anything else calls add. This needs the qu_xiao_shou_cang string to
                    // contain 取消 and shou_cang not to.
                    if (lll_course_detail_collect_tv.getText().toString().contains("取消")) {
                        mLiveCourse.deleteFavorite(deleteFavoriteHandler);
                    } else {
                        mLiveCourse.addFavorite(addFavoriteHandler);
                    }
                }
            }
        });

        View lll_course_detail_blank2_v = v.findViewById(R.id.lll_course_detail_blank2_v);
        llp = (LinearLayout.LayoutParams) lll_course_detail_blank2_v.getLayoutParams();
        llp.width = (int) DisplayUtil.widthpx2px(5);
        lll_course_detail_blank2_v.setLayoutParams(llp);
        RelativeLayout lll_course_detail_pay_root_rl = (RelativeLayout) v.findViewById(R.id.lll_course_detail_pay_root_rl);
        lll_course_detail_pay_root_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A synchronous true from checkIsOwn means the course is already owned: the page
                // shows the toast and leaves. Otherwise the loading overlay is shown, and
                // checkIsOwnHandler hides it when the answer arrives.
                if (mLiveCourse != null && mLiveCourse.checkIsAllowOrder()) {
                    if (mLiveCourse.checkIsOwn(checkIsOwnHandler)) {
                        MyToast.show("您已购买", Toast.LENGTH_LONG);
                        back();
                    } else {
                        InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
                    }
                } else {
                    // Reached when there is no course or ordering is not allowed. The hint names
                    // the user's grade when one is set, for example a grade G gives
                    // "本课程不开放给G学生报名", and falls back to generic wording otherwise.
                    // expendGradeNotice is true only when the course has at least one category.
                    boolean expendGradeNotice = false;
                    String hint;
                    if (mLiveCourse != null && mLiveCourse.category != null && mLiveCourse.category.length > 0) {
                        expendGradeNotice = true;
                    }
                    if (pasSUser != null && !TextUtils.isEmpty(pasSUser.classUserGrade)) {
                        hint = "对不起, 本课程不开放给" + pasSUser.classUserGrade + "学生报名";
                    } else {
                        hint = "对不起, 本课程不开放给你所在年级学生报名";
                    }
                    new TipsDialog(mContext, true, "close_icon_location_top", hint, null, "确 定", expendGradeNotice,
                            null, true).show();
                }
            }
        });
        TextView lll_course_detail_pay_tv = (TextView) v.findViewById(R.id.lll_course_detail_pay_tv);
        RelativeLayout.LayoutParams lll_course_detail_pay_tv_lp = (RelativeLayout.LayoutParams) lll_course_detail_pay_tv.getLayoutParams();
        lll_course_detail_pay_tv_lp.leftMargin = (int) DisplayUtil.widthpx2px(10);
        lll_course_detail_pay_tv.setLayoutParams(lll_course_detail_pay_tv_lp);
        lll_course_detail_pay_tv.setTextSize(DisplayUtil.px2sp(28));
        // The watch button and its spacer show when beonlook is true and hide when it is false.
        // Without a course both stay visible.
        if (null != mLiveCourse) {
            if (mLiveCourse.beonlook) {
                lll_course_detail_watch_root_rl.setVisibility(View.VISIBLE);
                lll_course_detail_blank1_v.setVisibility(View.VISIBLE);
            } else {
                lll_course_detail_watch_root_rl.setVisibility(View.GONE);
                lll_course_detail_blank1_v.setVisibility(View.GONE);
            }
        } else {
            lll_course_detail_watch_root_rl.setVisibility(View.VISIBLE);
            lll_course_detail_blank1_v.setVisibility(View.VISIBLE);
        }
        // The green skin recolors the title bar and all three bottom buttons and swaps the back
        // icon; otherwise the layout's default colors stay.
        if (isGreenSkin()) {
            lll_course_detail_titleRoot_fl.setBackgroundColor(mContext.getResources().getColor(R.color.ec_chdp_title_root_bg_color_gre11));
            lll_course_detail_back_iv.setImageResource(R.drawable.lec_back_btn_title);
            lll_course_detail_watch_root_rl.setBackgroundColor(mContext.getResources().getColor(R.color.ec_chdp_title_root_bg_color_gre11));
            lll_course_detail_collect_root_rl.setBackgroundColor(mContext.getResources().getColor(R.color.ec_chdp_title_root_bg_color_gre11));
            lll_course_detail_pay_root_rl.setBackgroundColor(mContext.getResources().getColor(R.color.ec_chdp_title_root_bg_color_gre11));
            lll_course_detail_pay_root_rl.setBackgroundColor(mContext.getResources().getColor(R.color.ec_chdp_title_root_bg_color_gre11));
        }
    }

    /**
     * 是否绿色皮肤
     *
     * @return true绿色皮肤 false用默认
     */
    private boolean isGreenSkin() {
        // Checks the categories in order and returns true at the first entry exactly equal to one
        // of six outofschool/ paths. Null or empty entries are skipped, and a null or empty array
        // gives false. For example, {"x", "outofschool/liveroom_vip"} returns true at the second
        // entry.
        if (mLiveCourse != null && mLiveCourse.category != null && mLiveCourse.category.length > 0) {
            for (int i = 0; i < mLiveCourse.category.length; i++) {
                String string = mLiveCourse.category[i];

                if (!TextUtils.isEmpty(string) && string.compareTo("outofschool/liveroom") == 0) {
                    Log.info("isGreenSkin ret=true");
                    return true;
                }

                if (!TextUtils.isEmpty(string) && string.compareTo("outofschool/liveroom_vip") == 0) {
                    Log.info("isGreenSkin ret=true");
                    return true;
                }

                if (!TextUtils.isEmpty(string) && string.compareTo("outofschool/liveroom_signup") == 0) {
                    Log.info("isGreenSkin ret=true");
                    return true;
                }

                if (!TextUtils.isEmpty(string) && string.compareTo("outofschool/liveroom_xiaoban") == 0) {
                    Log.info("isGreenSkin ret=true");
                    return true;
                }

                if (!TextUtils.isEmpty(string) && string.compareTo("outofschool/liveroom_hexin") == 0) {
                    Log.info("isGreenSkin ret=true");
                    return true;
                }

                if (!TextUtils.isEmpty(string) && string.compareTo("outofschool/listening_learning") == 0) {
                    Log.info("isGreenSkin ret=true");
                    return true;
                }
            }
        }
        Log.info("isGreenSkin ret=false");
        return false;
    }

    public void back() {
        // Going home skips the page manager entirely, so the current page is neither marked nor
        // popped.
        if (isGotoHome) {
            CommonLibInteractiveWatch.gotoHomePage();
        } else {
            if (manager != null) {
                SingleActivityPage curPageLink = manager.getCurrentPageLink();
                if (curPageLink != null) {
                    // The current page is marked with setIsBack(false) before the pop.
                    curPageLink.setIsBack(false);
                }
                manager.back();
            }
        }
    }

    @Override
    public void onResume() {
        Log.info("onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.info("onStart");
        super.onStart();
    }

    @Override
    public void onPause() {
        Log.info("onPause");
        // Hides the loading overlay if it is still showing, for example when the page is left
        // while an ownership check is pending, so the overlay does not stay on screen.
        if (InitLibLiveLecture.mainInterface != null) {
            if (InitLibLiveLecture.mainInterface.isShowRotatingLoadingLayout()) {
                InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
            }
        }

        destroyWebView();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.info("onDestroy");
        destroyWebView();
        super.onDestroy();
    }

    private void destroyWebView() {
    }


}
