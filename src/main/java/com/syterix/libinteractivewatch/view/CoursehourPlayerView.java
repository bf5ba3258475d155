/*
 * Runs one embedded course-hour player. It uses the server clock to classify a course hour as
 * live, look-back or future, then fetches the matching video source and sets up PlayerView, the
 * overlay buttons and the small or full-screen layout. setData is the entry point: when a
 * LiveCourse is given, its detail request must return before setUIDataByCourseHour runs. The
 * category flags from getCourseCategory then steer ownership checks, interaction rights and which
 * watch-time timer runs. Several Handler loops share these fields on the thread that built the
 * view: end-time refresh, online-count polling, next-session tips, playback retry and the wait for
 * course-hour detail before the next quick test is scheduled. stop and destroy end a session by
 * reporting watch state and elapsed time.
 */
package com.syterix.libinteractivewatch.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterix.aqua.aqua;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.fragment.CourseHourDetailPage;
import com.syterix.libinteractivewatch.fragment.SwitchCourseHourPage;
import com.syterix.mycontrol.driftview.DriftView;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.aquapass.MyCoursehourBooking;
import com.syterix.mydatatif.aquapass.MyCoursehourBookingList;
import com.syterix.mydatatif.aquatif.QuickTest;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mydatatif.wfestif.CourseHourList;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.tools.M3UParser;
import com.syterix.mymediaplayer.MyMediaPlayer;
import com.syterix.playerview.PlayerView;
import com.syterix.unionlogin.aquapass.Points;
import com.syterix.wfestif.TifUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The view owns its player and overlay children, inflated once in the constructor. Hosts must call
 * setData to load a course hour and destroy when leaving, so that every queued handler message is
 * cancelled.
 */
public class CoursehourPlayerView extends FrameLayout{
    private static Logger Log = Logger.getLogger(CoursehourPlayerView.class);
    /**
     * These two texts are shown to the user and also act as markers: showTipsDialog compares the
     * dialog content against them to decide whether closing the dialog stops playback and reloads
     * the session through setData.
     */
    public static final String LIVE_KE_SHI_JIE_SHU = "课时结束！";
    public static final String FUTURE_KE_SHI_KAI_SHI = "课时开始了！";
    private Context mContext = null;
    private TipsDialog tipsDialog = null;

    private PlayerView player_pv = null;
    private ImageView liveOrLockBack_iv = null;
    private ImageView showFullScreenPlayer_iv = null;
    private FrameLayout huDongAndDownTimeRoot_fl = null;
    public ImageView huDongBtn_iv = null;
    public ImageView huDongDownTimeBtn_iv = null;
    public TextView huDongDownTimeBtn_tv = null;
    private TextView huDongNumberTip_tv = null;
    private LinearLayout currentHuDongNum_ll = null;
    private TextView currentHuDongNumLeft_tv = null;
    private TextView currentHuDongNumRight_tv = null;
    private TextView currentHuDongNum_tv = null;
    /**
     * Delay between online-student-count polls: 1 * 60 * 1000 = 60000 ms, used by
     * getOnlineStudentNumberHandler to queue the next cycle.
     */
    private long cycleGetOnlineStudentNumberHandlerTime = 1 * 60 * 1000;

    private LinearLayout tbRoot_ll = null;
    private ImageView tbBack_iv = null;
    private ImageView tbShowCourseHourList_iv = null;
    private TextView tbTXT_tv = null;
    private LinearLayout mabRoot_ll = null;
    private FrameLayout mabCourseWare_fl = null;
    private ImageView mabCourseWare_iv = null;
    private ImageView mabCourseWareRed_iv = null;
    private FrameLayout mabComment_fl = null;
    private ImageView mabComment_iv = null;
    private ImageView mabCommentRed_iv = null;
    private FrameLayout mabMessage_fl = null;
    private ImageView mabMessage_iv = null;
    private ImageView mabMessageRed_iv = null;
    private FrameLayout mabShare_fl = null;
    private ImageView mabShare_iv = null;
    private ImageView mabShareRed_iv = null;

    private LinearLayout jiangLaiImgRoot_ll = null;
    private ImageView jiangLaiImg_iv = null;
    private TextView jiangLaiImgTxt1_tv = null;
    private TextView jiangLaiImgTxt2_tv = null;
    private LinearLayout jiangLaiTip_ll = null;
    private TextView jiangLaiTipTitle_tv = null;
    private TextView jiangLaiTipYmd_tv = null;
    private TextView jiangLaiTipHms_tv = null;

    private PlayViewCallBack playViewCallBack = null;
    private String[] courseCategory = null;
    /**
     * Holds either "player_window_size_small" or "player_window_size_full_screen". Many methods
     * call compareTo on it without a null check, so callers must not pass null through setData;
     * changeUISize ignores empty values and keeps the previous one.
     */
    private String playerWindowSize = "player_window_size_small";
    private CourseHour courseHour = null;
    private LiveCourse liveCourse = null;
    private ArrayList<CourseHour> courseHourData = new ArrayList<>();
    /**
     * Set only by setUIDataByCourseHour. If the course hour has no positive bTime, no branch there
     * runs and the value from the previous session stays.
     */
    private CourseHourType currentCourseHourType = CourseHourType.none;
    /**
     * Playback start position forwarded to PlayerView for look-back only; -1 means no seek. play
     * clears it back to -1 once used.
     */
    private int seekNpt = -1;
    /**
     * Whether the interaction button group may be shown. setUIDataByCourseHour resets it to false,
     * and getMyCoursehourBookingData or the booking handler may set it true after the live source
     * arrives.
     */
    private boolean canInteract = false;
    /**
     * The video source is either this HLS URL or the parsed playlist below. playerOpen does
     * nothing while both are unset, and both are cleared at the start of every
     * setUIDataByCourseHour.
     */
    private String playUrl = null;
    private M3UParser m3uParser = null;
    private boolean isPlay = false;
    /**
     * Server-clock time of the last retry open in the live window. It limits reopen attempts to at
     * most one per 5 seconds, both in onError and in retryPlayerOpenHandler.
     */
    private long retryTime = 0;
    /**
     * Per-category watch timers: 0 means not running. The first successful play response sets one,
     * uploadWatchTime reads it and resets it to 0.
     */
    private long startUploadHeiXinKeTime = 0;
    private long startUploadLianXiKeTime = 0;
    private long startUploadZhiShiKeTime = 0;
    private long startUploadMoocKeTime = 0;
    UnionGlobalData unionGlobalData = null;
    TifUser tifUser = null;
    Points userPoints = null;
    private  boolean isHeXinKe = false;//判断是否是核心课
    private  boolean isLianXiKe = false;//判断是否是练习课
    private  boolean isLianXiKeVIP = false;//判断是否是VIP练习课
    private boolean isLianXiKeSignup = false;
    private boolean isLianXiKeXiaoBan = false;
    private  boolean isZhiShiKe = false;//判断是否是知识课
    private  boolean isMoocKe = false;//判断是否是MOOC课
    /**
     * Exposed through getRelatedLiveCourse and passed to interactButtonClick. For a plain LianXiKe
     * it also gates canInteract through checkIsAllowOrder.
     */
    private LiveCourse relatedLiveCourse = null;//练习课的时候新增的核心课（练习课打开时查找，其他课时取值为null）
    /**
     * Ownership result from the latest setUIDataByCourseHour call. getMyCoursehourBookingData
     * reads it for the signup, xiaoban and specialCourseType cases.
     */
    private boolean checkIsOwn = false;

    public static enum CourseHourType{
        none, lookBack, live, future
    }

    /**
     * All outward UI events go through this interface. Every click listener checks for a null
     * callback first, so clicks are ignored until setPlayViewCallBack is called.
     */
    public static interface PlayViewCallBack{
        public abstract void changePlayerWindowSize(String _playerWindowSize);
        public abstract void showCourseHourListClick(String[] _courseCategory, String _playerWindowSize);
        public abstract void interactButtonClick(LiveCourse liveCourse);
        public abstract void huDongNumberTipClick();
        public abstract void courseWareButtonClick();
        public abstract void teacherEmphasisButtonClick();
        public abstract void commentButtonClick();
        public abstract void shareButtonClick();
    }

    public void setPlayViewCallBack(PlayViewCallBack playViewCallBack){
        this.playViewCallBack = playViewCallBack;
    }

    public CoursehourPlayerView(Context context) {
        this(context,null);
    }

    public CoursehourPlayerView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Inflates the layout into this FrameLayout, looks up every child by id and attaches
     * listeners. No course data is loaded here: until setData runs, courseHour is null and
     * currentCourseHourType is none.
     */
    public CoursehourPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.liw_chd_player_view,this);

        player_pv = (PlayerView)view.findViewById(R.id.liw_chdpv_player_pv);
        // PlayerView reports bar visibility, preparation, play and pause replies, errors and
        // completion here. Each reply is interpreted according to currentCourseHourType.
        player_pv.setPlayViewCallBack(new PlayerView.PlayViewCallBack() {
            @Override
            public void videoVolumeBarsVisibility(boolean _isVisibility) {
                if(_isVisibility){
                    showTabTitleBars();
                }else{
                    hideTabTitleBars();
                }
            }

            @Override
            public void onPrepared(MyMediaPlayer mp) {

                // Seeking is only allowed in look-back; live and future playback keep the seek bar
                // disabled, matching the setting made in setUIDataByCourseHour.
                if(currentCourseHourType == CourseHourType.lookBack){
                    player_pv.setVideoSeekBarEnabled(true);
                }else{
                    player_pv.setVideoSeekBarEnabled(false);
                }

            }

            @Override
            public void onPlayResponse(MyMediaPlayer mp, boolean _isSuccess, int _httpResponseCode) {
                Log.info("onPlayResponse isFirstPlayRepost="+isFirstPlayRepost+"; isGetCourseHourDetailHandlerBack="+isGetCourseHourDetailHandlerBack);
                // Only the first play reply of a live session schedules the quick test, because
                // findQuickTest needs the sorted mQuickTests from the detail request. If the
                // detail has not returned yet, waitGetCourseHourDetailHandler polls until it does.
                if(isFirstPlayRepost && currentCourseHourType == CourseHourType.live){
                    isFirstPlayRepost = false;
                    if(isGetCourseHourDetailHandlerBack){
                        findQuickTest();
                    }else{
                        waitGetCourseHourDetailHandler.sendEmptyMessage(0);
                    }
                }
                // The else-if chain starts at most one category timer per reply, and only if that
                // timer is still 0, so repeated play replies keep the original start time. Timers
                // start only when userPoints was supplied to setData.
                if(userPoints != null && _isSuccess){
                    if(isHeXinKe && startUploadHeiXinKeTime == 0 && courseHour != null){
                        startUploadHeiXinKeTime = TimeUtil.currentTimeMillis();
                    }else if((isLianXiKe || isLianXiKeVIP || isLianXiKeSignup || isLianXiKeXiaoBan) && startUploadLianXiKeTime == 0 && courseHour != null && liveCourse != null){
                        startUploadLianXiKeTime = TimeUtil.currentTimeMillis();
                    }else if(isZhiShiKe && startUploadZhiShiKeTime == 0 && courseHour != null && liveCourse != null){
                        startUploadZhiShiKeTime = TimeUtil.currentTimeMillis();
                    }else if(isMoocKe && startUploadMoocKeTime == 0 && courseHour != null && liveCourse != null){
                        startUploadMoocKeTime = TimeUtil.currentTimeMillis();
                    }
                }
            }

            @Override
            public void onPauseResponse(MyMediaPlayer mp, boolean _isSuccess, int _httpResponseCode) {
                if(!_isSuccess){
                    showTipsDialog("Warning:"+_httpResponseCode+" 操作异常");
                }
            }

            @Override
            public void onError(MyMediaPlayer mp, int _errorCode, String _errorMessage) {
                // A failure to set the video resource stops playback outright. Look-back errors
                // show a busy message. A live error after eTime shows the end dialog. Inside the
                // window the player reopens with throttling: with retryTime at 10000 and an error
                // at 13000, the gap of 3000 is not above 5000, so a retry is queued 1 s later; at
                // 15001 the gap exceeds 5000 and the player reopens at once.
                if(_errorCode == PlayerView.MY_ERROR_CODE && !TextUtils.isEmpty(_errorMessage) && _errorMessage.compareTo("设置影片资源失败。") == 0){
                    showTipsDialog(_errorMessage);
                    stop(false);
                }else{
                    if(currentCourseHourType == CourseHourType.lookBack){
                        showTipsDialog("5225:"+_errorCode+"\n网络繁忙，请稍后再试！");
                        stop(false);
                    }else{
                        long tmpTime = TimeUtil.wfesTifCurrentTimeMillis();
                        if(courseHour != null && courseHour.eTime > 0 && courseHour.eTime <= tmpTime){
                            showTipsDialog(LIVE_KE_SHI_JIE_SHU);
                            stop(false);
                        }else if(courseHour != null && courseHour.bTime > 0 && courseHour.eTime > 0 && courseHour.bTime <= tmpTime && courseHour.eTime > tmpTime){
                            retryPlayerOpenHandler.cancel();
                            if(retryTime == 0 || (retryTime > 0 && (tmpTime-retryTime) > 5*1000)){
                                retryTime = tmpTime;
                                playerOpen(false);
                            }else{
                                retryPlayerOpenHandler.sendEmptyMessageDelayed(0,1000);
                            }
                        }else{
                            showTipsDialog("5225:"+_errorCode+"\n网络繁忙，请稍后再试！");
                            stop(false);
                        }
                    }
                }
            }

            @Override
            public void onCompletion(MyMediaPlayer mp) {
                // At the end of a look-back video the player stops without bars. At the end of a
                // live stream the session-end dialog appears and the player stops with bars;
                // future sessions have no source, so nothing is done for them.
                if(currentCourseHourType == CourseHourType.lookBack){
                    showTipsDialog("已播放至尾！");
                    stop(false);
                }else if(currentCourseHourType == CourseHourType.live){
                    showTipsDialog(LIVE_KE_SHI_JIE_SHU);
                    stop(true);
                }
            }

            @Override
            public boolean onInfo(MyMediaPlayer mp, int _infoCode, String _infoMessage) {
                return false;
            }
        });

        liveOrLockBack_iv = (ImageView)view.findViewById(R.id.liw_chdpv_liveOrLockBack_iv);

        showFullScreenPlayer_iv = (ImageView)view.findViewById(R.id.liw_chdpv_showFullScreenPlayer_iv);
        showFullScreenPlayer_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("showFullScreenPlayer_iv onClick");
                // Switching to full screen resizes the children first. The interaction and tip
                // overlays are then revealed under the same conditions used in
                // setUIDataByCourseHour, and finally the host is told the new size.
                if(playViewCallBack != null){
                    changeUISize("player_window_size_full_screen");
                    if(currentCourseHourType == CourseHourType.live && !TextUtils.isEmpty(huDongNumberTip_tv.getText().toString())){
                        huDongNumberTip_tv.setVisibility(VISIBLE);
                    }
                    if(canInteract){
                        huDongAndDownTimeRoot_fl.setVisibility(VISIBLE);
                        currentHuDongNum_ll.setVisibility(VISIBLE);
                    }
                    jiangLaiTip_ll.setVisibility(GONE);
                    showFullScreenPlayer_iv.setVisibility(GONE);

                    player_pv.showVideoVolumeBars();
                    playViewCallBack.changePlayerWindowSize(playerWindowSize);
                }
            }
        });

        huDongAndDownTimeRoot_fl = (FrameLayout)view.findViewById(R.id.liw_chdpv_huDongAndDownTimeRoot_fl);
        huDongBtn_iv = (ImageView)view.findViewById(R.id.liw_chdpv_huDongBtn_iv);
        huDongBtn_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("huDongBtn_iv onClick canInteract=" + canInteract);
                // The enabled state of huDongBtn_iv is managed outside this class through the
                // public field. relatedLiveCourse may be null here for every course type except a
                // LianXiKe that has related courses.
                if(playViewCallBack != null && huDongBtn_iv.isEnabled()){
                    playViewCallBack.interactButtonClick(relatedLiveCourse);
                }
            }
        });
        huDongDownTimeBtn_iv = (ImageView)view.findViewById(R.id.liw_chdpv_huDongDownTimeBtn_iv);
        huDongDownTimeBtn_tv = (TextView)view.findViewById(R.id.liw_chdpv_huDongDownTimeBtn_tv);
        huDongNumberTip_tv = (TextView)view.findViewById(R.id.liw_chdpv_huDongNumberTip_tv);
        // getPaint().setFlags replaces the whole paint flag set with the underline flag alone,
        // rather than adding it.
        huDongNumberTip_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        huDongNumberTip_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("huDongNumberTip_tv onClick");
                if(playViewCallBack != null){
                    playViewCallBack.huDongNumberTipClick();
                }
            }
        });
        currentHuDongNum_ll = (LinearLayout)view.findViewById(R.id.liw_chdpv_currentHuDongNum_ll);
        currentHuDongNumLeft_tv = (TextView)view.findViewById(R.id.liw_chdpv_currentHuDongNumLeft_tv);
        currentHuDongNumRight_tv = (TextView)view.findViewById(R.id.liw_chdpv_currentHuDongNumRight_tv);
        currentHuDongNum_tv = (TextView)view.findViewById(R.id.liw_chdpv_currentHuDongNum_tv);

        tbRoot_ll = (LinearLayout)view.findViewById(R.id.liw_chdpv_tbRoot_ll);
        tbBack_iv = (ImageView)view.findViewById(R.id.liw_chdpv_tbBack_iv);
        tbBack_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        tbShowCourseHourList_iv = (ImageView)view.findViewById(R.id.liw_chdpv_tbShowCourseHourList_iv);
        tbShowCourseHourList_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("tbShowCourseHourList_iv onClick");
                if(playViewCallBack != null){
                    playViewCallBack.showCourseHourListClick(courseCategory,playerWindowSize);
                }
            }
        });
        tbTXT_tv = (TextView)view.findViewById(R.id.liw_chdpv_tbTXT_iv);
        mabRoot_ll = (LinearLayout)view.findViewById(R.id.liw_chdpv_mabRoot_ll);
        mabCourseWare_fl = (FrameLayout)view.findViewById(R.id.liw_chdpv_mabCourseWare_fl);
        mabCourseWare_iv = (ImageView)view.findViewById(R.id.liw_chdpv_mabCourseWare_iv);
        mabCourseWare_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("mabCourseWare_iv onClick");
                if(playViewCallBack != null){
                    playViewCallBack.courseWareButtonClick();
                }
            }
        });
        mabCourseWareRed_iv = (ImageView)view.findViewById(R.id.liw_chdpv_mabCourseWareRed_iv);
        mabComment_fl = (FrameLayout)view.findViewById(R.id.liw_chdpv_mabComment_fl);
        mabComment_iv = (ImageView)view.findViewById(R.id.liw_chdpv_mabComment_iv);
        mabComment_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("mabComment_fl onClick");
                if(playViewCallBack != null){
                    playViewCallBack.commentButtonClick();
                }
            }
        });
        mabCommentRed_iv = (ImageView)view.findViewById(R.id.liw_chdpv_mabCommentRed_iv);
        mabMessage_fl = (FrameLayout)view.findViewById(R.id.liw_chdpv_mabMessage_fl);
        mabMessage_iv = (ImageView)view.findViewById(R.id.liw_chdpv_mabMessage_iv);
        mabMessage_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("mabMessage_iv onClick");
                if(playViewCallBack != null){
                    playViewCallBack.teacherEmphasisButtonClick();
                }
            }
        });
        mabMessageRed_iv = (ImageView)view.findViewById(R.id.liw_chdpv_mabMessageRed_iv);
        mabShare_fl = (FrameLayout)view.findViewById(R.id.liw_chdpv_mabShare_fl);
        mabShare_iv = (ImageView)view.findViewById(R.id.liw_chdpv_mabShare_iv);
        mabShare_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("mabShare_iv onClick");
                if(playViewCallBack != null){
                    playViewCallBack.shareButtonClick();
                }
            }
        });
        mabShareRed_iv = (ImageView)view.findViewById(R.id.liw_chdpv_mabShareRed_iv);
        jiangLaiImgRoot_ll = (LinearLayout)view.findViewById(R.id.liw_chdpv_jiangLaiImgRoot_ll);
        jiangLaiImgRoot_ll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //吸收touch事件，暂无处理
                return true;
            }
        });
        jiangLaiImg_iv = (ImageView)view.findViewById(R.id.liw_chdpv_jiangLaiImg_iv);
        jiangLaiImgTxt1_tv = (TextView)view.findViewById(R.id.liw_chdpv_jiangLaiImgTxt1_tv);
        jiangLaiImgTxt2_tv = (TextView)view.findViewById(R.id.liw_chdpv_jiangLaiImgTxt2_tv);
        jiangLaiTip_ll = (LinearLayout)view.findViewById(R.id.liw_chdpv_jiangLaiTip_ll);
        jiangLaiTipTitle_tv = (TextView)view.findViewById(R.id.liw_chdpv_jiangLaiTipTitle_tv);
        jiangLaiTipYmd_tv = (TextView)view.findViewById(R.id.liw_chdpv_jiangLaiTipYmd_tv);
        jiangLaiTipHms_tv = (TextView)view.findViewById(R.id.liw_chdpv_jiangLaiTipHms_tv);
    }

    /**
     * Resets per-session state, stores the inputs and starts loading. liveCourse must be assigned
     * before getCourseCategory, because the flags it derives are read later by
     * getLiveCourseDetailhandler and the play callbacks. The npt and isPlay values are used only
     * if the hour turns out to be look-back.
     */
    public void setData(UnionGlobalData unionGlobalData
            , TifUser tifUser
            , Points userPoints
            , String[] _courseCategory
            , String _playerWindowSize
            , CourseHour _courseHour
            , LiveCourse _liveCourse
            , int _npt
            , boolean _isPlay){
        Log.info("setData _courseCategory="+_courseCategory+ "; _playerWindowSize="+_playerWindowSize+"; _courseHour="+_courseHour+"; _liveCourse="+_liveCourse+"; _npt="+_npt);
        relatedLiveCourse = null;//清空原有的数值，在LiveCourse网络请求返回时，如果属于练习课才会有值。

        this.unionGlobalData = unionGlobalData;
        this.tifUser = tifUser;
        this.userPoints = userPoints;
        // A new session must wait for its own course-hour detail and treat its next play reply as
        // the first one. Cancelling the wait and tip loops keeps stale messages from acting on the
        // new hour.
        isGetCourseHourDetailHandlerBack = false;
        isFirstPlayRepost = true;
        waitGetCourseHourDetailHandler.cancel();
        runHasLiveCourseTipsHandler.cancel();

        this.courseCategory = _courseCategory;
        this.playerWindowSize = _playerWindowSize;
        this.courseHour = _courseHour;
        this.liveCourse = _liveCourse;
        getCourseCategory();
        this.seekNpt = _npt;
        this.isPlay = _isPlay;

        // The green or orange theme depends only on whether a course category array was given; see
        // isUIGreen.
        if(isUIGreen()){
            tbBack_iv.setBackgroundResource(R.drawable.liw_pp_back_btn_bg_gre);
            tbShowCourseHourList_iv.setBackgroundResource(R.drawable.liw_pp_show_coursehour_list_btn_bg_gre);
            tbShowCourseHourList_iv.setImageResource(R.drawable.liw_pp_show_coursehour_list_btn_icon_gre);
            tbTXT_tv.setBackgroundResource(R.drawable.liw_pp_show_coursehour_name_bg_gre);
            jiangLaiTip_ll.setBackgroundResource(R.drawable.liw_chdp_jianglai_tip_border_bg_gre);
        }else{
            tbBack_iv.setBackgroundResource(R.drawable.liw_pp_back_btn_bg_org);
            tbShowCourseHourList_iv.setBackgroundResource(R.drawable.liw_pp_show_coursehour_list_btn_bg_org);
            tbShowCourseHourList_iv.setImageResource(R.drawable.liw_pp_show_coursehour_list_btn_icon_org);
            tbTXT_tv.setBackgroundResource(R.drawable.liw_pp_show_coursehour_name_bg_org);
            jiangLaiTip_ll.setBackgroundResource(R.drawable.liw_chdp_jianglai_tip_border_bg_org);
        }

        // With a LiveCourse, the UI is filled only after its detail returns, behind a loading
        // layout that getLiveCourseDetailhandler hides. Without one, the course hour alone is
        // shown and treated as owned. When both are null, only the online poll is started, and it
        // stops at once because courseHour is null.
        if(this.liveCourse != null){
            InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
            this.liveCourse.getDetail(getLiveCourseDetailhandler);
        }else if(this.courseHour != null){
            setUIDataByCourseHour(true);
        }
        cycleGetOnlineStudentNumberHandler.sendEmptyMessage(0);
    }

    /**
     * Clearing the text hides the count tip in practice: every visibility check for
     * huDongNumberTip_tv requires non-empty text.
     */
    public void setHudongNumber(){
        Log.info("setHudongNumber");
        huDongNumberTip_tv.setText(null);
    }

    /**
     * Classifies the hour with the server clock and prepares the player and overlays. For example,
     * with bTime 1000 and eTime 2000: now 1500 is live, now 2000 is look-back because eTime > now
     * fails, and now 500 is future. When bTime is not positive, none of the branches runs and the
     * previous type and player data stay.
     */
    private void setUIDataByCourseHour(boolean _checkIsOwn){
        Log.info("setUIDataByCourseHour _checkIsOwn="+_checkIsOwn);
        if(courseHour != null){
            this.checkIsOwn = _checkIsOwn;
            Log.info("courseHour.specialCourseType="+courseHour.specialCourseType);
            if(!TextUtils.isEmpty(courseHour.courseHourName)) {
                tbTXT_tv.setText(courseHour.courseHourName);
            }else if(!TextUtils.isEmpty(courseHour.courseName)) {
                tbTXT_tv.setText(courseHour.courseName);
            }

            // These are cleared before any fetch, so a source or interaction right from the
            // previous hour cannot be used while the new requests are pending.
            canInteract = false;
            playUrl = null;
            m3uParser = null;

            long tmpTime = TimeUtil.wfesTifCurrentTimeMillis();
            if(courseHour.bTime > 0 && courseHour.eTime > 0 && courseHour.bTime <= tmpTime && courseHour.eTime > tmpTime){//正在直播
                currentCourseHourType = CourseHourType.live;
                // Live playback always starts at the stream head, with -1 as the position, and is
                // set to play. Detail is requested for quick tests and updateEndTime starts the
                // end-of-window checks.
                player_pv.setData(courseCategory,playerWindowSize,-1, courseHour.bTime, courseHour.eTime, PlayerView.VideoType.live, true, R.drawable.liw_chdp_video_bg_def);
                courseHour.getLiveVideo(getLiveVideoHandler);
                liveOrLockBack_iv.setVisibility(GONE);
                jiangLaiImgRoot_ll.setVisibility(GONE);
                jiangLaiTip_ll.setVisibility(GONE);
                jiangLaiTipTitle_tv.setText(null);
                courseHour.getDetail(getCourseHourDetailHandler);
                courseHour.updateEndTime(updateEndTimeHandler);
                setHudongNumber();
            }else if(courseHour.bTime > 0 && courseHour.eTime > 0 && tmpTime >= courseHour.eTime){//课后回看
                currentCourseHourType = CourseHourType.lookBack;
                // Look-back passes the stored seekNpt and isPlay. getCourseHourDataByCourseID then
                // loads the sibling hours so runHasLiveCourseTipsHandler can point to a live or
                // upcoming one.
                player_pv.setData(courseCategory,playerWindowSize,seekNpt, -1L, -1L, PlayerView.VideoType.lookBack, isPlay, R.drawable.liw_chdp_video_bg_def);
                courseHour.getBackVideo(getBackVideoHandler);
                liveOrLockBack_iv.setVisibility(GONE);
                jiangLaiImgRoot_ll.setVisibility(GONE);
                jiangLaiTip_ll.setVisibility(GONE);
                jiangLaiTipTitle_tv.setText(null);
                getCourseHourDataByCourseID();
            }else if(courseHour.bTime > 0){//静默
                currentCourseHourType = CourseHourType.future;
                player_pv.setData(courseCategory,playerWindowSize,-1, -1L, -1L, PlayerView.VideoType.normal,false, R.drawable.liw_chdp_video_bg_def);
                // A future hour gets no source, so playerOpen stays a no-op. updateEndTime below
                // raises FUTURE_KE_SHI_KAI_SHI once bTime passes.
                player_pv.setPlayerSource(null, null);
                liveOrLockBack_iv.setVisibility(GONE);
                jiangLaiImgRoot_ll.setVisibility(VISIBLE);
                jiangLaiImgTxt1_tv.setText("直播尚未开始");
                jiangLaiImgTxt2_tv.setText("主播正在来的路上");

                if(courseHour.specialCourseType == 2){
                    jiangLaiTip_ll.setVisibility(GONE);
                }else{
                    jiangLaiTip_ll.setVisibility(VISIBLE);
                    jiangLaiTipTitle_tv.setText("下次直播");
                    // The formatted start time is split on its single space: the first token goes
                    // to the date line and the second to the time line. This relies on the pattern
                    // keeping exactly one space.
                    String ringingDayTime = TimeUtil.formatRingingDayTime(courseHour.bTime, "yyyy.MM.dd HH:mm:ss");
                    jiangLaiTipYmd_tv.setMaxLines(1);
                    if(!TextUtils.isEmpty(ringingDayTime)){
                        String tmp[] = ringingDayTime.split(" ");
                        jiangLaiTipYmd_tv.setText(tmp[0]);
                        jiangLaiTipHms_tv.setText(tmp[1]);
                    }else{
                        jiangLaiTipYmd_tv.setText(null);
                        jiangLaiTipHms_tv.setText(null);
                    }
                }

                courseHour.updateEndTime(updateEndTimeHandler);
            }
        }

        if(currentCourseHourType == CourseHourType.lookBack){
            player_pv.setVideoSeekBarEnabled(true);
        }else{
            player_pv.setVideoSeekBarEnabled(false);
        }

        // The small window hides all interaction overlays and the title bars. The full-screen
        // entry is offered only when there is something to play. Full screen shows the overlays
        // according to canInteract, which is still false here, because interaction rights arrive
        // later.
        if(playerWindowSize.compareTo("player_window_size_small") == 0){
            huDongAndDownTimeRoot_fl.setVisibility(GONE);
            huDongNumberTip_tv.setVisibility(GONE);
            currentHuDongNum_ll.setVisibility(GONE);
            if(currentCourseHourType == CourseHourType.lookBack || currentCourseHourType == CourseHourType.live){
                showFullScreenPlayer_iv.setVisibility(VISIBLE);
            }else if(currentCourseHourType == CourseHourType.future){
                showFullScreenPlayer_iv.setVisibility(GONE);
            }
            hideTabTitleBars();
        }else if(playerWindowSize.compareTo("player_window_size_full_screen") == 0){
            if(currentCourseHourType == CourseHourType.live && !TextUtils.isEmpty(huDongNumberTip_tv.getText().toString())){
                huDongNumberTip_tv.setVisibility(VISIBLE);
            }else{
                huDongNumberTip_tv.setVisibility(GONE);
            }
            if(canInteract){
                huDongAndDownTimeRoot_fl.setVisibility(VISIBLE);
                currentHuDongNum_ll.setVisibility(VISIBLE);
            }else{
                huDongAndDownTimeRoot_fl.setVisibility(GONE);
                currentHuDongNum_ll.setVisibility(GONE);
            }
            showFullScreenPlayer_iv.setVisibility(GONE);
            player_pv.showVideoVolumeBars();
        }
        changeUISize(playerWindowSize);
    }

    public CourseHourType getCurrentCourseHourType(){
        return currentCourseHourType;
    }

    /**
     * Stores the new size and applies the matching child sizes, converting design pixels through
     * DisplayUtil. An empty argument is ignored entirely. A value other than the two known sizes
     * is still stored and passed to PlayerView, but no child is resized.
     */
    public void changeUISize(String _playerWindowSize){
        Log.info("changeUISize _playerWindowSize="+_playerWindowSize);
        if(!TextUtils.isEmpty(_playerWindowSize)) {
            playerWindowSize = _playerWindowSize;
            // The small branch resizes only the badge, the full-screen button and the
            // future-session placard. Title bar and action bar children keep their full-screen
            // sizes because they are hidden in the small window.
            if (_playerWindowSize.compareTo("player_window_size_small") == 0) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) liveOrLockBack_iv.getLayoutParams();
                lp.width = (int) DisplayUtil.widthpx2px(110);
                lp.height = (int) DisplayUtil.heightpx2px(56);
                lp.rightMargin = (int) DisplayUtil.widthpx2px(22);
                lp.topMargin = (int) DisplayUtil.heightpx2px(19);
                liveOrLockBack_iv.setLayoutParams(lp);

                lp = (FrameLayout.LayoutParams) showFullScreenPlayer_iv.getLayoutParams();
                lp.width = (int) DisplayUtil.widthpx2px(82);
                lp.height = (int) DisplayUtil.heightpx2px(82);
                lp.rightMargin = (int) DisplayUtil.widthpx2px(31);
                lp.bottomMargin = (int) DisplayUtil.heightpx2px(12);
                showFullScreenPlayer_iv.setLayoutParams(lp);

                LinearLayout.LayoutParams slp = (LinearLayout.LayoutParams)jiangLaiImg_iv.getLayoutParams();
                slp.width = (int)DisplayUtil.widthpx2px(401);
                slp.height = (int)DisplayUtil.heightpx2px(301);
                jiangLaiImg_iv.setLayoutParams(slp);

                jiangLaiImgTxt1_tv.setTextSize(DisplayUtil.px2sp(26));
                jiangLaiImgTxt2_tv.setTextSize(DisplayUtil.px2sp(30));

                lp = (FrameLayout.LayoutParams) jiangLaiTip_ll.getLayoutParams();
                lp.topMargin = (int) DisplayUtil.heightpx2px(19);
                lp.rightMargin = (int) DisplayUtil.widthpx2px(22);
                jiangLaiTip_ll.setLayoutParams(lp);

                jiangLaiTipTitle_tv.setTextSize(DisplayUtil.px2sp(23));
                jiangLaiTipYmd_tv.setTextSize(DisplayUtil.px2sp(20));
                jiangLaiTipHms_tv.setTextSize(DisplayUtil.px2sp(20));
            } else if (playerWindowSize.compareTo("player_window_size_full_screen") == 0) {
                currentHuDongNumLeft_tv.setTextSize((int)DisplayUtil.px2sp(28));
                currentHuDongNumRight_tv.setTextSize((int)DisplayUtil.px2sp(28));
                currentHuDongNum_tv.setTextSize((int)DisplayUtil.px2sp(30));

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)huDongAndDownTimeRoot_fl.getLayoutParams();
                lp.rightMargin = (int)DisplayUtil.widthpx2px(20);
                lp.bottomMargin = (int)DisplayUtil.heightpx2px(80);
                huDongAndDownTimeRoot_fl.setLayoutParams(lp);
                lp = (FrameLayout.LayoutParams)huDongBtn_iv.getLayoutParams();
                lp.width = (int)DisplayUtil.widthpx2px(122);
                lp.height = (int)DisplayUtil.heightpx2px(120);
                huDongBtn_iv.setLayoutParams(lp);
                lp = (FrameLayout.LayoutParams)huDongDownTimeBtn_iv.getLayoutParams();
                lp.width = (int)DisplayUtil.widthpx2px(122);
                lp.height = (int)DisplayUtil.heightpx2px(120);
                huDongDownTimeBtn_iv.setLayoutParams(lp);
                huDongDownTimeBtn_tv.setTextSize((int)DisplayUtil.px2sp(32));
                ViewUtils.setViewLayoutParams(huDongNumberTip_tv,1000,45,new float[] {0,0,142,80});
                huDongNumberTip_tv.setTextSize((int)DisplayUtil.px2sp(26));

                lp = (FrameLayout.LayoutParams)liveOrLockBack_iv.getLayoutParams();
                lp.width = (int)DisplayUtil.widthpx2px(128);
                lp.height = (int)DisplayUtil.heightpx2px(50);
                lp.rightMargin = (int)DisplayUtil.widthpx2px(19);
                lp.topMargin = (int)DisplayUtil.heightpx2px(15);
                liveOrLockBack_iv.setLayoutParams(lp);

                LinearLayout.LayoutParams slp = (LinearLayout.LayoutParams)tbBack_iv.getLayoutParams();
                slp.width = (int)DisplayUtil.widthpx2px(91);
                slp.height = (int)DisplayUtil.heightpx2px(62);
                tbBack_iv.setLayoutParams(slp);
                slp = (LinearLayout.LayoutParams)tbShowCourseHourList_iv.getLayoutParams();
                slp.width = (int)DisplayUtil.widthpx2px(87);
                slp.height = (int)DisplayUtil.heightpx2px(62);
                tbShowCourseHourList_iv.setLayoutParams(slp);
                tbTXT_tv.setMinWidth((int)DisplayUtil.widthpx2px(140));
                tbTXT_tv.setMaxWidth((int)DisplayUtil.widthpx2px(600));
                slp = (LinearLayout.LayoutParams)tbTXT_tv.getLayoutParams();
                slp.height = (int)DisplayUtil.heightpx2px(62);
                tbTXT_tv.setLayoutParams(slp);
                tbTXT_tv.setTextSize(DisplayUtil.px2sp(26));

                slp = (LinearLayout.LayoutParams)mabRoot_ll.getLayoutParams();
                slp.topMargin = (int)DisplayUtil.heightpx2px(11);
                mabRoot_ll.setLayoutParams(slp);
                slp = (LinearLayout.LayoutParams)mabCourseWare_fl.getLayoutParams();
                slp.leftMargin = (int)DisplayUtil.widthpx2px(23);
                mabCourseWare_fl.setLayoutParams(slp);
                lp = (FrameLayout.LayoutParams)mabCourseWare_iv.getLayoutParams();
                lp.width = (int)DisplayUtil.widthpx2px(80);
                lp.height = (int)DisplayUtil.heightpx2px(80);
                mabCourseWare_iv.setLayoutParams(lp);
                lp = (FrameLayout.LayoutParams)mabCourseWareRed_iv.getLayoutParams();
                lp.width = (int)DisplayUtil.widthpx2px(22);
                lp.height = (int)DisplayUtil.heightpx2px(22);
                mabCourseWareRed_iv.setLayoutParams(lp);
                slp = (LinearLayout.LayoutParams)mabComment_fl.getLayoutParams();
                slp.leftMargin = (int)DisplayUtil.widthpx2px(17);
                mabComment_fl.setLayoutParams(slp);
                lp = (FrameLayout.LayoutParams)mabComment_iv.getLayoutParams();
                lp.width = (int)DisplayUtil.widthpx2px(82);
                lp.height = (int)DisplayUtil.heightpx2px(82);
                mabComment_iv.setLayoutParams(lp);
                lp = (FrameLayout.LayoutParams)mabCommentRed_iv.getLayoutParams();
                lp.width = (int)DisplayUtil.widthpx2px(22);
                lp.height = (int)DisplayUtil.heightpx2px(22);
                mabCommentRed_iv.setLayoutParams(lp);
                slp = (LinearLayout.LayoutParams)mabMessage_fl.getLayoutParams();
                slp.leftMargin = (int)DisplayUtil.widthpx2px(17);
                mabMessage_fl.setLayoutParams(slp);
                lp = (FrameLayout.LayoutParams)mabMessage_iv.getLayoutParams();
                lp.width = (int)DisplayUtil.widthpx2px(82);
                lp.height = (int)DisplayUtil.heightpx2px(82);
                mabMessage_iv.setLayoutParams(lp);
                lp = (FrameLayout.LayoutParams)mabMessageRed_iv.getLayoutParams();
                lp.width = (int)DisplayUtil.widthpx2px(22);
                lp.height = (int)DisplayUtil.heightpx2px(22);
                mabMessageRed_iv.setLayoutParams(lp);
                slp = (LinearLayout.LayoutParams)mabShare_fl.getLayoutParams();
                slp.leftMargin = (int)DisplayUtil.widthpx2px(17);
                mabShare_fl.setLayoutParams(slp);
                lp = (FrameLayout.LayoutParams)mabShare_iv.getLayoutParams();
                lp.width = (int)DisplayUtil.widthpx2px(82);
                lp.height = (int)DisplayUtil.heightpx2px(82);
                mabShare_iv.setLayoutParams(lp);
                lp = (FrameLayout.LayoutParams)mabShareRed_iv.getLayoutParams();
                lp.width = (int)DisplayUtil.widthpx2px(22);
                lp.height = (int)DisplayUtil.heightpx2px(22);
                mabShareRed_iv.setLayoutParams(lp);
            }
            player_pv.changeWindowSize(playerWindowSize);
        }
    }

    public void setSeekNpt(int _npt){
        player_pv.setSeekNpt(_npt);
    }

    /**
     * Opens only when a source is present, which excludes future hours and hours whose video reply
     * has not yet arrived. isPlay is cleared so a later reload does not autostart from a stale
     * flag.
     */
    public void playerOpen(boolean _isShowBars){
        Log.info("playerOpen _isShowBars="+_isShowBars);
        if(!TextUtils.isEmpty(playUrl) || m3uParser != null){
            player_pv.playerOpen(_isShowBars);
            isPlay = false;
        }
    }

    public void playerPause(){
        Log.info("playerPause");
        player_pv.playerPause();
    }

    public void playerResume(){
        Log.info("playerResume");
        player_pv.playerResume();
    }

    /**
     * The pending seek is consumed by this explicit play, so a later reload of the same look-back
     * hour does not jump back to it.
     */
    public void play(int _npt){
        Log.info("play _npt="+_npt);
        player_pv.play(_npt);
        seekNpt = -1;
    }

    public void pause(){
        Log.info("pause");
        player_pv.pause();
    }

    /**
     * The retry is cancelled first so a queued reopen cannot restart the stream after stopping.
     * Watch state is reported while PlayerView still holds its position and state, and the
     * category timer is settled before the player stops.
     */
    public void stop(boolean _isShowBars){
        Log.info("stop");
        retryPlayerOpenHandler.cancel();
        addUserVideoWatchState();
        uploadWatchTime();
        player_pv.stop(_isShowBars);
    }

    /**
     * This boolean overload shows or hides only the inner PlayerView; the overlays of this
     * FrameLayout keep their own visibility.
     */
    public void setVisibility(boolean _visibility){
        if(_visibility){
            player_pv.setVisibility(true);
        }else{
            player_pv.setVisibility(false);
        }
    }

    public boolean isVisibility(){
        boolean ret = false;
        ret = player_pv.isVisibility();

        Log.info("isVisibility ret="+ret);
        return ret;
    }

    /**
     * Bars appear only in full screen. Unlike hideTabTitleBars, this never hides the interaction
     * overlays; it only reveals them when their conditions hold.
     */
    public void showTabTitleBars(){
        Log.info("showTabTitleBars");
        if(playerWindowSize.compareTo("player_window_size_full_screen") == 0){
            tbRoot_ll.setVisibility(VISIBLE);
            if(currentCourseHourType == CourseHourType.live && !TextUtils.isEmpty(huDongNumberTip_tv.getText().toString())){
                huDongNumberTip_tv.setVisibility(VISIBLE);
            }
            if(canInteract){
                huDongAndDownTimeRoot_fl.setVisibility(VISIBLE);
                currentHuDongNum_ll.setVisibility(VISIBLE);
            }
        }
    }

    private void hideTabTitleBars(){
        Log.info("hideTabTitleBars");
        tbRoot_ll.setVisibility(GONE);
        huDongNumberTip_tv.setVisibility(GONE);
        huDongAndDownTimeRoot_fl.setVisibility(GONE);
        currentHuDongNum_ll.setVisibility(GONE);
    }

    /**
     * The green theme is chosen for any non-null category array, even an empty one.
     */
    private boolean isUIGreen(){
        return courseCategory != null;
    }

    /**
     * 获取播放器当前播放的位置
     */
    public int getPosition() {
        return player_pv.getPosition();
    }

    public int getState(){
        return  player_pv.getState();
    }

    /**
     * Only one dialog at a time; an existing one is hidden and replaced. In the small window the
     * dialog keeps the status bar and has the close icon on top. In full screen the close icon is
     * on the right. Empty content is ignored.
     */
    private void showTipsDialog(String _content){
        Log.info("showTipsDialog _content="+_content);
        if(!TextUtils.isEmpty(_content)){
            // Hiding the old dialog and dropping the reference keeps a single dialog at a time.
            // The new dialog is built for the current window size.
            if(tipsDialog != null && tipsDialog.isShowing()){
                tipsDialog.hide();
            }
            tipsDialog = null;

            boolean haveStatusBar = false;
            String closeIconLocation = "close_icon_location_top";
            if(!TextUtils.isEmpty(playerWindowSize) && playerWindowSize.compareTo("player_window_size_full_screen") == 0) {
                haveStatusBar = false;
                closeIconLocation = "close_icon_location_right";
            }else{
                haveStatusBar = true;
                closeIconLocation = "close_icon_location_top";
            }
            tipsDialog = new TipsDialog(mContext
                    , haveStatusBar
                    , closeIconLocation
                    , _content
                    , "确定"
                    , null
                    , isUIGreen()
                    , new TipsDialog.OnClickListener(){
                @Override
                public void closeIconClick(){
                    // Only the session-end and session-start texts trigger a reload. The player is
                    // stopped, then setData runs with npt -1 and no autoplay, so the hour is
                    // classified again by the current clock; for example, a future hour whose
                    // bTime has passed becomes live.
                    if(!TextUtils.isEmpty(_content) && (_content.compareTo(LIVE_KE_SHI_JIE_SHU) == 0 || _content.compareTo(FUTURE_KE_SHI_KAI_SHI) == 0)){
                        stop(false);
                        setData(
                                unionGlobalData
                                , tifUser
                                , userPoints
                                ,courseCategory
                                , playerWindowSize
                                , courseHour
                                , liveCourse
                                , -1
                                , false);
                    }
                    tipsDialog.dismiss();
                    tipsDialog = null;
                }
                @Override
                public void button1Click() {
                    if(!TextUtils.isEmpty(_content) && (_content.compareTo(LIVE_KE_SHI_JIE_SHU) == 0 || _content.compareTo(FUTURE_KE_SHI_KAI_SHI) == 0)){
                        stop(false);
                        setData(
                                unionGlobalData
                                , tifUser
                                , userPoints
                                ,courseCategory
                                , playerWindowSize
                                , courseHour
                                , liveCourse
                                , -1
                                , false);
                    }
                    tipsDialog.dismiss();
                    tipsDialog = null;
                }
                @Override
                public void button2Click() {
                }
            },false);
            tipsDialog.show();
            // When the session-end text is actually showing, playback stops with bars right away
            // instead of waiting for the dialog to close.
            if(tipsDialog != null && tipsDialog.isShowing()){
                if(!TextUtils.isEmpty(_content) && _content.compareTo(LIVE_KE_SHI_JIE_SHU) == 0){
                    stop(true);
                }
            }
        }
    }

    /**
     * Fills courseHourData with sibling hours for the next-session tip. With a LiveCourse, a
     * non-null return from getCourseHourList is copied in at once; otherwise the list arrives
     * through getCourseHourDataHandler. Without a LiveCourse, the list is requested by courseCode,
     * and nothing happens when that code is empty.
     */
    private void getCourseHourDataByCourseID(){
        Log.info("getCourseHourDataByCourseID courseHour="+courseHour+"; liveCourse"+liveCourse);
        if(liveCourse != null){
            ArrayList<CourseHour> courseHours = liveCourse.getCourseHourList(getCourseHourDataHandler,null);
            if(courseHours != null) {
                courseHourData.clear();
                if (courseHours.size() > 0) {
                    courseHourData.addAll(courseHours);
                    courseHours.clear();
                }

                Log.info("getCourseHourDataByCourseID courseHourData.size=" + courseHourData.size());
                runHasLiveCourseTipsHandler.cancel();
                if (courseHourData.size() > 0) {
                    runHasLiveCourseTipsHandler.sendEmptyMessage(0);
                }
            }
        }else if(courseHour != null && !TextUtils.isEmpty(courseHour.courseCode)){
            //没有课程对象时，按课程代码获取课时列表
            CourseHourList courseHourList = new CourseHourList(unionGlobalData,tifUser,null, 0);
            courseHourList.update(courseHour.courseCode,null,getCourseHourDataHandler,null);
        }
    }

    /**
     * Acts only in full screen and returns to the small layout. The future-session placard is
     * restored only if its title still holds text, which the future branch or the tip loop sets.
     * The host is then told the new size.
     */
    public void back(){
        Log.info("back");
        if(!TextUtils.isEmpty(playerWindowSize) && playerWindowSize.compareTo("player_window_size_full_screen") == 0) {
            if(currentCourseHourType == CourseHourType.lookBack || currentCourseHourType == CourseHourType.live){
                showFullScreenPlayer_iv.setVisibility(VISIBLE);
            }else if(currentCourseHourType == CourseHourType.future){
                showFullScreenPlayer_iv.setVisibility(GONE);
            }
            changeUISize("player_window_size_small");
            String tip = jiangLaiTipTitle_tv.getText().toString();
            Log.info("tip="+tip);
            if(!TextUtils.isEmpty(tip)){
                jiangLaiTip_ll.setVisibility(VISIBLE);
            }
            huDongNumberTip_tv.setVisibility(GONE);
            huDongAndDownTimeRoot_fl.setVisibility(GONE);
            currentHuDongNum_ll.setVisibility(GONE);
            player_pv.hideVideoVolumeBars();
            if(playViewCallBack != null){
                playViewCallBack.changePlayerWindowSize(playerWindowSize);
            }
        }
    }

    /**
     * Sends leave time and position only for HeXinKe or ZhiShiKe hours whose player state is
     * beyond STATE_READY. Position and duration are converted from milliseconds to whole seconds,
     * so 125400 ms becomes 125.
     */
    public void addUserVideoWatchState(){
        Log.info("addUserVideoWatchState isHeXinKe="+isHeXinKe);
        if(courseHour != null && player_pv != null && player_pv.getState() > MyMediaPlayer.STATE_READY && (isHeXinKe||isZhiShiKe)){
            Log.info("addUserVideoWatchState player_pv.getState()="+player_pv.getState());
            String leaveTime = aqua.LongTimeToAquaTime(TimeUtil.wfesTifCurrentTimeMillis());
            int suspendPosition = getPosition()/1000;
            int videoDuration = player_pv.getDuration()/1000;
            Log.info("leaveTime="+leaveTime+"; suspendPosition="+suspendPosition+"; videoDuration="+videoDuration);
            courseHour.addUserVideoWatchState(leaveTime,suspendPosition,videoDuration,addUserVideoWatchStateHandler);
        }
    }

    /**
     * Picks the next quick test after the current position and schedules runDriftViewRunnable for
     * it. mQuickTests is sorted ascending by getCourseHourDetailHandler, so the first non-negative
     * gap is the nearest one: with tests at 30 s and 90 s and position 45 s, the 90 s test is
     * chosen with a 45 s delay. Tests that parse to -1 are always skipped.
     */
    public void findQuickTest(){
        Log.info("findQuickTest");
        quickTest = null;
        if(courseHour != null && courseHour.mQuickTests != null && courseHour.mQuickTests.length > 0){
            for(int i=0; i<courseHour.mQuickTests.length; i++){
                QuickTest tmp = courseHour.mQuickTests[i];
                if(tmp != null && !TextUtils.isEmpty(tmp.cookietime)){
                    int time = formatStringToSecondByCookietime(tmp.cookietime);
                    int position = getPosition()/1000;
                    Log.info("findQuickTest time="+time+"; position="+position);
                    if((time - position) >= 0){
                        quickTest = tmp;
                        isStopRunDriftViewRunnable = false;
                        runDriftViewHandler.removeCallbacks(runDriftViewRunnable);
                        runDriftViewHandler.postDelayed(runDriftViewRunnable,(time - position)*1000);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Converts a cookietime to seconds from the session start, or returns -1. A percentage takes
     * that fraction of the session length: "50%" with eTime - bTime = 3600000 ms gives 3600 * 0.5
     * = 1800. A seconds form such as "90s", or "90S" after lowercasing, gives 90. The percentage
     * form is checked first, and any other text, or a prefix that fails DriftView.isNumeric,
     * yields -1.
     */
    private int formatStringToSecondByCookietime(String _cookietime){
        Log.info("formatStringToSecondByCookietime _cookietime="+_cookietime);
        int ret = -1;
        if(!TextUtils.isEmpty(_cookietime)){
            String cookietime = _cookietime.toLowerCase();
            if(cookietime.lastIndexOf("%") >= 0){
                String numerator = cookietime.substring(0,cookietime.indexOf("%"));
                if(DriftView.isNumeric(numerator)){
                    if((courseHour.eTime - courseHour.bTime) > 0) {
                        Float fraction = new Float(numerator);
                        fraction /= 100;
                        ret = (int) (((courseHour.eTime - courseHour.bTime) / 1000) * fraction);
                    }
                }
            }else if(cookietime.lastIndexOf("s") >= 0){
                String time = cookietime.substring(0,cookietime.indexOf("s"));
                if(DriftView.isNumeric(time)){
                    ret = Integer.valueOf(time);
                }
            }
        }
        return ret;
    }

    /**
     * 获取课程类型
     */
    private void getCourseCategory(){
        Log.info("getCourseCategory");
        // The first category entry that matches a known value sets exactly one flag and ends the
        // scan. If none matches and category[0] is non-empty, isMoocKe is set instead. An empty
        // category[0] with no match leaves every flag false, since all flags are cleared first.
        isHeXinKe = false;
        isLianXiKe = false;
        isLianXiKeVIP = false;
        isLianXiKeSignup = false;
        isLianXiKeXiaoBan = false;
        isZhiShiKe = false;
        isMoocKe = false;
        // Without a LiveCourse or categories, every flag stays false, so no watch-time timer or
        // category-specific interaction rule applies to that hour.
        if(liveCourse != null && liveCourse.category != null && liveCourse.category.length > 0){
            for(int i=0; i<liveCourse.category.length; i++){
                String category = liveCourse.category[i];
                if(!TextUtils.isEmpty(category) && category.contentEquals("outofschool/liveroom")){
                    isLianXiKe = true;
                    break;
                }else if(!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_hexin") == 0){
                    isHeXinKe = true;
                    break;
                }else if(!TextUtils.isEmpty(category) && category.compareTo("outofschool/listening_learning") == 0){
                    isZhiShiKe = true;
                    break;
                }else if(!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_vip") == 0){
                    isLianXiKeVIP = true;
                    break;
                } else if (!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_signup") == 0) {
                    isLianXiKeSignup = true;
                    break;
                }else if (!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_xiaoban") == 0) {
                    isLianXiKeXiaoBan = true;
                    break;
                }
            }
            if(!TextUtils.isEmpty(liveCourse.category[0]) && !isLianXiKe && !isHeXinKe && !isZhiShiKe && !isLianXiKeVIP && !isLianXiKeSignup && !isLianXiKeXiaoBan){
                isMoocKe = true;
            }
        }
    }

    /**
     * 获取当前练习课支持的相关核心课
     */
    public LiveCourse getRelatedLiveCourse() {
        return relatedLiveCourse;
    }

    /**
     * Reports the elapsed time of the one category timer that is running, by the local clock.
     * Durations under 60 s are dropped, but the timer is still reset: a start at 1000000 with stop
     * at 1059000 gives 59 s, which is not sent, and the next play starts a fresh timer.
     */
    private void uploadWatchTime(){
        Log.info("uploadWatchTime");
        if(userPoints != null){
            if(isHeXinKe && startUploadHeiXinKeTime > 0 && courseHour != null){
                long userTime = (TimeUtil.currentTimeMillis()-startUploadHeiXinKeTime)/1000;
                Log.info("uploadWatchTime HeiXinKe duration="+userTime);
                if(userTime >= 60){
                    userPoints.viewLivecourseTime(courseHour.courseCode,courseHour.courseHourID,(int)userTime);
                }
                startUploadHeiXinKeTime = 0;
            }else if((isLianXiKe || isLianXiKeVIP || isLianXiKeSignup || isLianXiKeXiaoBan) && startUploadLianXiKeTime > 0 && courseHour != null && liveCourse != null){
                long userTime = (TimeUtil.currentTimeMillis()-startUploadLianXiKeTime)/1000;
                Log.info("uploadWatchTime LianXiKe duration="+userTime);
                if(userTime >= 60){
                    //练习课需要记录核心课的ID
                    String courseId = null;
                    // Only the first related LiveCourse supplies the second id; with none, null is
                    // passed.
                    if (liveCourse.relatedLiveCourseList != null && liveCourse.relatedLiveCourseList.length > 0 && liveCourse.relatedLiveCourseList[0] != null) {
                        courseId = liveCourse.relatedLiveCourseList[0].courseid;
                    }
                    Log.info("uploadWatchTime liveCourse.courseid="+liveCourse.courseid+"; hxCourseID="+courseId+"; courseHour.courseHourID="+courseHour.courseHourID+"; duration="+userTime);
                    userPoints.viewLiveroomTime(liveCourse.courseid, courseId, courseHour.courseHourID,(int) userTime);
                }
                startUploadLianXiKeTime = 0;
            }else if(isZhiShiKe && startUploadZhiShiKeTime > 0 && courseHour != null && liveCourse != null){
                long userTime = (TimeUtil.currentTimeMillis()-startUploadZhiShiKeTime)/1000;
                Log.info("uploadWatchTime ZhiShiKe duration="+userTime);
                if(userTime >= 60){
                    Log.info("uploadWatchTime liveCourse.courseid="+liveCourse.courseid+"; courseHour.courseHourID="+courseHour.courseHourID+"; duration="+userTime);
                    userPoints.viewLearningTime(liveCourse.courseid, courseHour.courseHourID,(int) userTime);
                }
                startUploadZhiShiKeTime = 0;
            }else if(isMoocKe && startUploadMoocKeTime > 0 && courseHour != null && liveCourse != null){
                long userTime = (TimeUtil.currentTimeMillis()-startUploadMoocKeTime)/1000;
                Log.info("uploadWatchTime MoocKe duration="+userTime);
                if(userTime >= 60){
                    Log.info("uploadWatchTime liveCourse.courseid="+liveCourse.courseid+"; courseHour.courseHourID="+courseHour.courseHourID+"; duration="+userTime);
                    userPoints.viewMoocourseTime(liveCourse.courseid, courseHour.courseHourID,(int) userTime);
                }
                startUploadMoocKeTime = 0;
            }
        }
    }

    /**
     * 判断当前课时是否允许互动，VIP练习课需查询预约信息
     * */
    private MyCoursehourBookingList myCoursehourBookingList = null;
    /**
     * Decides canInteract after the live source reply and then updates overlay visibility. The
     * decision runs only while no playlist parser was delivered. VIP LianXiKe hours wait for the
     * booking list; signup and xiaoban hours need ownership; a plain LianXiKe needs a related
     * course that allows ordering, or no related course at all. Other owned hours qualify for
     * specialCourseType 0, 1 or 4.
     */
    private void getMyCoursehourBookingData(){
        Log.info("getMyCoursehourBookingData");
        if(m3uParser == null){
            if(isLianXiKeVIP && liveCourse != null && !TextUtils.isEmpty(liveCourse.courseid)){
                myCoursehourBookingList = new MyCoursehourBookingList(unionGlobalData,liveCourse.courseid);
                myCoursehourBookingList.update(getMyCoursehourBookingDataHandler);
            }else if((isLianXiKeSignup ||  isLianXiKeXiaoBan) && checkIsOwn){
                    canInteract = true;
            }else if(isLianXiKe){
                if(relatedLiveCourse != null){
                    if(relatedLiveCourse.checkIsAllowOrder()){
                        canInteract = true;
                    }
                }else{
                    canInteract = true;
                }
            }else if(checkIsOwn && (courseHour.specialCourseType == 0 || courseHour.specialCourseType == 1 || courseHour.specialCourseType == 4)){
                canInteract = true;
            }
        }
        if(currentCourseHourType == CourseHourType.live && !TextUtils.isEmpty(huDongNumberTip_tv.getText().toString())){
            huDongNumberTip_tv.setVisibility(VISIBLE);
        }else{
            huDongNumberTip_tv.setVisibility(GONE);
        }

        if(canInteract && playerWindowSize.compareTo("player_window_size_full_screen") == 0){
            huDongAndDownTimeRoot_fl.setVisibility(VISIBLE);
            currentHuDongNum_ll.setVisibility(VISIBLE);
        }
    }

    /**
     * Grants interaction only if a booking's coursehourId equals the current courseHourID. It
     * never revokes a right that is already set, then repeats the overlay visibility rules used by
     * getMyCoursehourBookingData.
     */
    private Handler getMyCoursehourBookingDataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getMyCoursehourBookingDataHandler msg.what=" + msg.what);
            ArrayList<MyCoursehourBooking> bookings = myCoursehourBookingList.getList(null);
            boolean isBooked = false;
            if(bookings != null && bookings.size() > 0 && courseHour != null && !TextUtils.isEmpty(courseHour.courseHourID)){
                for(int i=0; i<bookings.size(); i++){
                    MyCoursehourBooking booking = bookings.get(i);
                    if(booking != null && !TextUtils.isEmpty(booking.coursehourId) && booking.coursehourId.compareTo(courseHour.courseHourID) == 0){
                        isBooked = true;
                        break;
                    }
                }
                bookings.clear();
            }
            if(isBooked){
                canInteract = true;
            }
            if(currentCourseHourType == CourseHourType.live && !TextUtils.isEmpty(huDongNumberTip_tv.getText().toString())){
                huDongNumberTip_tv.setVisibility(VISIBLE);
            }else{
                huDongNumberTip_tv.setVisibility(GONE);
            }
            if(canInteract && playerWindowSize.compareTo("player_window_size_full_screen") == 0){
                huDongAndDownTimeRoot_fl.setVisibility(VISIBLE);
                currentHuDongNum_ll.setVisibility(VISIBLE);
            }
            return false;
        }
    });

    /**
     * stop runs first so watch state and time are reported before the loops are cancelled and the
     * player is destroyed. The drift runnable is blocked by the flag as well as removed, so a run
     * already queued does nothing.
     */
    public void destroy(){
        Log.info("destroy");
        stop(false);

        isStopRunDriftViewRunnable = true;
        if (runDriftViewHandler != null && runDriftViewRunnable != null) {
            runDriftViewHandler.removeCallbacks(runDriftViewRunnable);
        }
        isGetCourseHourDetailHandlerBack = false;
        isFirstPlayRepost = true;
        waitGetCourseHourDetailHandler.cancel();
        cycleGetOnlineStudentNumberHandler.cancel();
        runHasLiveCourseTipsHandler.cancel();
        refresUpdateEndTimeHandler.cancel();
        player_pv.destroy();
        if(tipsDialog != null && tipsDialog.isShowing()){
            tipsDialog.dismiss();
        }
    }

    /**
     * Runs when the LiveCourse detail returns, using the flags set by getCourseCategory in
     * setData. Paid categories go on at once if checkIsOwn reports true; otherwise the loading
     * layout stays up until liveCourseCheckIsOwnHandler delivers the result. A plain LianXiKe
     * takes its first related course before the UI is filled.
     */
    private Handler getLiveCourseDetailhandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getLiveCourseDetailhandler msg.what=" + msg.what);
            InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
            if(isLianXiKeVIP || isLianXiKeSignup || isLianXiKeXiaoBan){//vip课程需要判断收费信息允许收看
                if(liveCourse.checkIsOwn(liveCourseCheckIsOwnHandler)){
                    setUIDataByCourseHour(true);
                }else{
                    InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
                }
            }else{
                if(isLianXiKe){
                    if(liveCourse.relatedLiveCourseList != null && liveCourse.relatedLiveCourseList.length > 0){
                        relatedLiveCourse = liveCourse.relatedLiveCourseList[0];
                    }else{
                        Log.info("没有找到该练习课关联的核心课.");
                    }
                    setUIDataByCourseHour(true);
                }else{
                    setUIDataByCourseHour(true);
                }
            }
            return false;
        }
    });

    private Handler liveCourseCheckIsOwnHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("liveCourseCheckIsOwnHandler");
            InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
            // A what value of 0 marks the course as owned. Any other value, or a null message,
            // fills the UI without ownership, which blocks the signup, xiaoban and
            // specialCourseType interaction paths.
            if(msg != null && msg.what == 0){
                setUIDataByCourseHour(true);
            }else{
                setUIDataByCourseHour(false);
            }
            return false;
        }
    });

    private Handler getLiveVideoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getLiveVideoHandler");
            // A what value of 0 means the course hour now holds a live HLS URL; 1 carries a parsed
            // playlist. Any other reply leaves both unset, so PlayerView gets no source.
            // Interaction rights are settled only after the source is handed over.
            if(msg != null) {
                if (msg.what == 0) {
                    playUrl  = courseHour.getLiveHLSVideoURL();
                } else if (msg.what == 1 && msg.obj != null) {
                    m3uParser = (M3UParser) msg.obj;
                }
            }
            player_pv.setPlayerSource(playUrl,m3uParser);
            getMyCoursehourBookingData();
            return false;
        }
    });

    private Handler getBackVideoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getBackVideoHandler");
            // Same reply scheme as the live source but with the recorded HLS URL; look-back hours
            // have no interaction decision.
            if(msg != null) {
                if (msg.what == 0) {
                    playUrl = courseHour.getHLSVideoURL();
                } else if (msg.what == 1 && msg.obj != null) {
                    m3uParser = (M3UParser) msg.obj;
                }
            }
            player_pv.setPlayerSource(playUrl,m3uParser);
            return false;
        }
    });

    /**
     * Queued retry for live errors that arrive within 5 s of the last reopen. It clears its own
     * pending message and applies the same 5000 ms gap rule, reopening or waiting another 1000 ms,
     * so attempts stay at most one per 5 s until stop cancels it.
     */
    private MyRunLastHandler retryPlayerOpenHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("retryPlayerOpenHandler");
            retryPlayerOpenHandler.cancel();
            long tmpTime = TimeUtil.wfesTifCurrentTimeMillis();
            if(retryTime == 0 || (retryTime > 0 && (tmpTime-retryTime) > 5*1000)){
                retryTime = tmpTime;
                playerOpen(false);
            }else{
                retryPlayerOpenHandler.sendEmptyMessageDelayed(0,1000);
            }
            return false;
        }
    });

    /**
     * While the session has not started or is still inside its window, this checks again in 3 * 60 * 1000 = 180000 ms
     * through refresUpdateEndTimeHandler. Once the window has passed, it shows the dialog for the
     * current mode. Nothing is rescheduled after that; closing the dialog reloads through setData.
     */
    private Handler updateEndTimeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("updateEndTimeHandler");
            if(courseHour != null){
                long tmpTime = TimeUtil.wfesTifCurrentTimeMillis();
                Log.info("updateEndTimeHandler courseHour.bTime="+courseHour.bTime+"; courseHour.eTime="+courseHour.eTime+"; tmpTime="+tmpTime);
                if(currentCourseHourType == CourseHourType.future && courseHour.bTime > 0 && courseHour.bTime <= tmpTime){
                    showTipsDialog(FUTURE_KE_SHI_KAI_SHI);
                }else if((courseHour.bTime > 0 && courseHour.eTime > 0 && courseHour.bTime < tmpTime && courseHour.eTime > tmpTime) || (currentCourseHourType == CourseHourType.future && courseHour.bTime > tmpTime)){//正在直播
                    refresUpdateEndTimeHandler.sendEmptyMessageDelayed(0,3*60*1000);
                }else if(currentCourseHourType == CourseHourType.live && courseHour.eTime > 0 && courseHour.eTime <= tmpTime){
                    showTipsDialog(LIVE_KE_SHI_JIE_SHU);
                }
            }
            return false;
        }
    });

    /**
     * Runs 180000 ms after updateEndTimeHandler. While the hour is still inside its window or not
     * yet started, it asks for a fresh end time again, and updateEndTimeHandler then makes the
     * decision. Otherwise it shows the end or start dialog directly. It clears its own pending
     * message first, so only one refresh is ever queued.
     */
    public MyRunLastHandler refresUpdateEndTimeHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("refresUpdateEndTimeHandler");
            refresUpdateEndTimeHandler.cancel();
            if(courseHour != null){
                long tmpTime = TimeUtil.wfesTifCurrentTimeMillis();
                Log.info("refresUpdateEndTimeHandler courseHour.bTime="+courseHour.bTime+"; courseHour.eTime="+courseHour.eTime+"; tmpTime="+tmpTime);
                if((courseHour.bTime > 0 && courseHour.eTime > 0 && courseHour.bTime < tmpTime && courseHour.eTime > tmpTime) || (currentCourseHourType == CourseHourType.future && courseHour.bTime > tmpTime)){//正在直播
                    courseHour.updateEndTime(updateEndTimeHandler);
                }else if(currentCourseHourType == CourseHourType.live && courseHour.eTime > 0 && courseHour.eTime <= tmpTime){
                    showTipsDialog(LIVE_KE_SHI_JIE_SHU);
                }else if(currentCourseHourType == CourseHourType.future && courseHour.bTime > 0 && courseHour.bTime <= tmpTime){
                    showTipsDialog(FUTURE_KE_SHI_KAI_SHI);
                }
            }
            return false;
        }
    });

    private Handler getCourseHourDataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getCourseHourDataHandler");
            // The old list is cleared even when the reply carries no list, so the tip loop never
            // works from another course's hours. The loop is restarted only when at least one hour
            // arrived.
            courseHourData.clear();
            if (msg != null && msg.obj != null) {
                ArrayList<CourseHour> courseHourArrayList = (ArrayList<CourseHour>) msg.obj;
                if (courseHourArrayList.size() > 0) {
                    courseHourData.addAll(courseHourArrayList);
                    courseHourArrayList.clear();
                }
            }
            Log.info("getCourseHourDataHandler courseHourData.size=" + courseHourData.size());
            runHasLiveCourseTipsHandler.cancel();
            if (courseHourData.size() > 0) {
                runHasLiveCourseTipsHandler.sendEmptyMessage(0);
            }
            return false;
        }
    });

    /**
     * Repeats every 60000 ms until cancelled by setData, destroy or a new course-hour list, and
     * reschedules even when it does nothing. Only in the small window, it shows the first sibling
     * hour that is live now. Failing that, it shows the first future hour's start time, but only
     * for the LianXiKe family; other categories see no upcoming tip.
     */
    private MyRunLastHandler runHasLiveCourseTipsHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(playerWindowSize.compareTo("player_window_size_small") == 0){
                long tmpTime = TimeUtil.wfesTifCurrentTimeMillis();
                for(int i=0; i<courseHourData.size(); i++){
                    CourseHour tmpCourseHour = courseHourData.get(i);
                    // Live takes priority only by list order: the loop breaks at the first hour
                    // that matches either case, so a future hour listed before a live one is shown
                    // instead.
                    if(tmpCourseHour!=null && tmpCourseHour.bTime > 0 && tmpCourseHour.eTime > 0 && tmpCourseHour.bTime <= tmpTime && tmpCourseHour.eTime > tmpTime) {
                        //正在直播
                        String tip = null;
                        jiangLaiTip_ll.setVisibility(View.VISIBLE);
                        jiangLaiTipTitle_tv.setText("正在直播");
                        jiangLaiTipHms_tv.setText(null);
                        if(!TextUtils.isEmpty(tmpCourseHour.courseHourName)) {
                            tip = tmpCourseHour.courseHourName;
                        }else if(!TextUtils.isEmpty(tmpCourseHour.courseName)) {
                            tip = tmpCourseHour.courseName;
                        }
                        jiangLaiTipYmd_tv.setMaxLines(2);
                        jiangLaiTipYmd_tv.setText(tip);
                        break;
                    }else if(tmpCourseHour != null && tmpCourseHour.bTime > 0 && tmpCourseHour.bTime > tmpTime && (isLianXiKe || isLianXiKeVIP || isLianXiKeSignup || isLianXiKeXiaoBan)){
                        //不是正在直播，判断是否是未开始直播
                        jiangLaiTip_ll.setVisibility(View.VISIBLE);
                        jiangLaiTipTitle_tv.setText("下次直播");
                        String ringingDayTime = TimeUtil.formatRingingDayTime(tmpCourseHour.bTime, "yyyy.MM.dd HH:mm:ss");
                        jiangLaiTipYmd_tv.setMaxLines(1);
                        if(!TextUtils.isEmpty(ringingDayTime)){
                            String tmp[] = ringingDayTime.split(" ");
                            jiangLaiTipYmd_tv.setText(tmp[0]);
                            jiangLaiTipHms_tv.setText(tmp[1]);
                        }else{
                            jiangLaiTipYmd_tv.setText(null);
                            jiangLaiTipHms_tv.setText(null);
                        }
                        break;
                    }
                }
            }
            runHasLiveCourseTipsHandler.sendEmptyMessageDelayed(0,60*1000);
            return false;
        }
    });

    private Handler getOnlineStudentNumberHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getOnlineStudentNumberHandler");
            // The count is padded with a space on each side for display, then the next poll is
            // queued after cycleGetOnlineStudentNumberHandlerTime.
            if(courseHour != null){
                if (currentHuDongNum_tv != null) {
                    currentHuDongNum_tv.setText(" " + courseHour.onlineStudentNumber + " ");
                }
            }
            cycleGetOnlineStudentNumberHandler.sendEmptyMessageDelayed(0,cycleGetOnlineStudentNumberHandlerTime);
            return false;
        }
    });

    /**
     * Starts one count request when a course hour is loaded. With no course hour, nothing is
     * fetched and nothing is rescheduled, so polling stays stopped until setData sends a new
     * message.
     */
    public MyRunLastHandler cycleGetOnlineStudentNumberHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("cycleGetOnlineStudentNumberHandler");
            if(courseHour != null) {
                cycleGetOnlineStudentNumberHandler.cancel();
                courseHour.getOnlineStudentNumber(getOnlineStudentNumberHandler);
            }
            return false;
        }
    });

    private Handler addUserVideoWatchStateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The watch-state reply is only logged; a failed report is not retried.
            Log.info("addUserVideoWatchStateHandler msg.what="+msg.what);
            return false;
        }
    });

    /**
     * Together these two flags make the first live play reply wait for the course-hour detail
     * before scheduling a quick test. setData and destroy reset both.
     */
    private boolean isGetCourseHourDetailHandlerBack = false;
    private boolean isFirstPlayRepost = true;
    private Handler getCourseHourDetailHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getCourseHourDetailHandler");
            if(courseHour != null && courseHour.mQuickTests != null && courseHour.mQuickTests.length > 0){
                // The tests are sorted by start second so findQuickTest can stop at the first one
                // that still lies ahead.
                Arrays.sort(courseHour.mQuickTests,new MyComprator());
            }
            isGetCourseHourDetailHandlerBack = true;
            return false;
        }
    });

    /**
     * Polls once per second until the detail reply has arrived, then schedules the quick test.
     * setData and destroy cancel it.
     */
    private MyRunLastHandler waitGetCourseHourDetailHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("waitGetCourseHourDetailHandler");
            waitGetCourseHourDetailHandler.cancel();
            if(isGetCourseHourDetailHandlerBack){
                findQuickTest();
            }else{
                waitGetCourseHourDetailHandler.sendEmptyMessageDelayed(0,1000);
            }
            return false;
        }
    });

    /**
     * Orders quick tests by parsed start second. Unparsable entries parse to -1 and sort first,
     * where findQuickTest skips them; for example, "90s", "bad" and "30s" sort as bad, 30, 90.
     */
    class MyComprator implements Comparator{
        @Override
        public int compare(Object lhs, Object rhs) {
            QuickTest q1 = (QuickTest)lhs;
            QuickTest q2 = (QuickTest)rhs;
            int c1 = formatStringToSecondByCookietime(q1.cookietime);
            int c2 = formatStringToSecondByCookietime(q2.cookietime);
            if(c1>c2){
                return 1;
            }else if(c1 < c2){
                return -1;
            }else{
                return 0;
            }
        }
    }

    /**
     * The test waiting for runDriftViewRunnable; findQuickTest clears it before searching, so a
     * search that finds nothing leaves it null and a pending run does nothing.
     */
    private QuickTest quickTest = null;

    private boolean isStopRunDriftViewRunnable = false;
    private Handler runDriftViewHandler = new Handler();
    /**
     * When the delay ends, hands the test to the current page, but only if that page is a
     * CourseHourDetailPage or a SwitchCourseHourPage; on any other page the test is dropped. Only
     * one test is scheduled per findQuickTest call.
     */
    private Runnable runDriftViewRunnable = new Runnable() {
        public void run() {
            if(!isStopRunDriftViewRunnable && quickTest != null){
                SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);
                if (null != singleActivityPageManager) {
                    SingleActivityPage mySingleActivityPage = singleActivityPageManager.getCurrentPageLink();
                    if (null != mySingleActivityPage) {
                        String fragmentName = mySingleActivityPage.getPageName();
                        if (!TextUtils.isEmpty(fragmentName)) {
                            if (fragmentName.compareTo(CourseHourDetailPage.class.getName()) == 0) {
                                CourseHourDetailPage courseHourDetailPage = (CourseHourDetailPage) mySingleActivityPage.getFragment(CourseHourDetailPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
                                courseHourDetailPage.runDriftView(quickTest);
                            }else if(fragmentName.compareTo(SwitchCourseHourPage.class.getName()) == 0){
                                SwitchCourseHourPage switchCourseHourPage = (SwitchCourseHourPage) mySingleActivityPage.getFragment(SwitchCourseHourPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
                                switchCourseHourPage.runDriftView(quickTest);
                            }
                        }
                    }
                }
            }
        }
    };

}
