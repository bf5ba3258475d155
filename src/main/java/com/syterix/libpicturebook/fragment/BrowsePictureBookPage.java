/*
 * Shows a homework's picture files in a full-screen landscape pager and plays each picture's
 * comments in turn. onCreateView reads the caller's page parameters and checks the shared login
 * objects, then builds the views, sets the orientation and starts an asynchronous homework load.
 * Both result handlers end in setData, which fills one of two lists: a flat comment list for the
 * image-type pager when workType is 2, or the picture list for the main pager, where play() starts
 * the first comment. Media callbacks, timed messages and page-change events then move
 * currentCommentIndex and currentPictureFileIndex forward until the last picture is reached.
 */
package com.syterix.libpicturebook.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaAttachmentObject;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libpicturebook.CommonLibPictureBook;
import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libpicturebook.R;
import com.syterix.libpicturebook.adapter.BPBP_ImageTypeViewPagerAdapter;
import com.syterix.libpicturebook.adapter.BrowsePictureBookViewPagerAdapter;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatopicwork.pictruebook.Homework;
import com.syterix.mydatatopicwork.pictruebook.HomeworkAnswer;
import com.syterix.mydatatopicwork.pictruebook.PictureFile;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.audio.AudioPlayer;
import com.syterix.mylibbase.audio.IPlayCallBack;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mymediaplayer.MyMediaPlayer;
import com.syterix.mymediaplayer.VideoCallBackListener;
import com.syterix.unionlogin.UnionLogin;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浏览绘本
 */
public class BrowsePictureBookPage extends MyFragment {
    private static Logger Log = Logger
            .getLogger(BrowsePictureBookPage.class);

    /**
     * Key for the work id string; when it is given without a Homework object, getHomeWorkData
     * loads the homework by this id.
     */
    public static final String PARAM_WORK_ID = "param_work_id";
    /**
     * Key for a user object id, passed with the work id to the Homework constructor.
     */
    public static final String PARAM_USER_OBJECT_ID = "param_user_object_id";
    /**
     * Key for a Homework instance stored as a value in the JSONObject; it is read with get() and
     * cast, so the caller must put the object itself, not a JSON form of it.
     */
    public static final String PARAM_HOME_WORK = "param_home_work";

    /**
     * Taken from the container in onCreateView and used to build the adapters, AudioPlayer and
     * DisplayUtil.
     */
    private Context mContext = null;
    /**
     * Page stack for the hosting activity; parameters are read from its current page, and back()
     * writes into its previous page.
     */
    private SingleActivityPageManager manager = null;

    //浏览绘本显示的数字
    private TextView browsePictureBookNumberTip_tv = null;
    //绘本浏览ViewPage
    private MyViewPager browsePictureBookViewPage_mvp = null;
    //浏览绘本适配器
    private BrowsePictureBookViewPagerAdapter browsePictureBookViewPagerAdapter = null;

    //点击打开绘本评论列表界面的按钮
    private ImageView openCommentPageBtn_iv = null;
    //绘本浏览左右浏览按钮
    private ImageView leftArrow_iv = null;
    private ImageView rightArrow_iv = null;
    //返回键控件
    private ImageView browsePictureBookBackButton_iv = null;

    //传递过来的Homework的id
    private String paramWorkID = null;
    private String paramUserObjectID = null;
    //点击传递过来的Homework
    private Homework homeWork = null;

    //当前加载的绘本索引
    public int currentPictureFileIndex = 0;
    //所有绘本数据
    private ArrayList<PictureFile> pictureFileData = new ArrayList<PictureFile>();
    //自动切换绘本评论时间
    private int autoSwitchTime = 5 * 1000;
    //当前评论索引
    private int currentCommentIndex = 0;

    //图文数据
    public ArrayList<ImageTypeData> imageTypeDatas = new ArrayList<ImageTypeData>();
    //图文ViewPager
    private MyViewPager imageType_mvp = null;
    //图文适配器
    private BPBP_ImageTypeViewPagerAdapter imageType_mvpAdapter = null;
    //当前加载的图文数据索引
    public int imageTypeDataIndex = 0;

    //记录从哪个界面上携带过来的workID
    private String paramWorkFrom = null;

    //保存UnionGlobalData
    UnionGlobalData unionGlobalData = null;
    //保存IecsAppUser
    AppUser iecsAppUser = null;
    //保存UnionLogin
    UnionLogin unionLogin = null;
    //保存iecsAqua
    aqua iecsAqua = null;

    /**
     * Video comment events: playback starts once the source is prepared, and completion or error
     * posts to switchPlayNextCommentHandler so the comment chain keeps moving.
     */
    public VideoCallBackListener myMediaPlayer_mmp_callback = new VideoCallBackListener() {

        @Override
        public void onPrepared(MyMediaPlayer mediaPlayer) {
            Log.info("onPrepared");
            // Starting here means play() only has to set a data source on the item's player for a
            // video comment to begin.
            mediaPlayer.play(-1);
        }

        @Override
        public void onPlayResponse(MyMediaPlayer mediaPlayer, boolean iSSucceed, int CSeq) {
            Log.info("onPlayResponse isOK=" + iSSucceed + "; CSeq=" + CSeq);
        }

        @Override
        public void onPauseResponse(MyMediaPlayer mediaPlayer, boolean iSSucceed, int CSeq) {
            Log.info("onPauseResponse isOK=" + iSSucceed + "; CSeq=" + CSeq);
            if (!iSSucceed) {

                Log.info("Warning:" + CSeq + " 操作异常");
            }
        }

        @Override
        public boolean onInfo(MyMediaPlayer mediaPlayer, int what, String extra) {
            Log.info(what + ":" + extra);
            return false;
        }

        @Override
        public boolean onError(MyMediaPlayer mediaPlayer, int what, String extra) {
            Log.info("onPauseResponse code=" + what + "; message=" + extra);
            // The player's error code is shown to the user before the comment is abandoned.
            MyToast.show("5225:" + what + "\n网络繁忙，请稍后再试！", Toast.LENGTH_LONG);
            mediaPlayer.stop();
            // Delayed by autoSwitchTime (5000 ms), so a failed video still holds its slot for five
            // seconds before the next comment.
            switchPlayNextCommentHandler.sendEmptyMessageDelayed(0, autoSwitchTime);
            return false;
        }

        @Override
        public void onCompletion(MyMediaPlayer mediaPlayer) {
            Log.info("onCompletion");
            mediaPlayer.stop();
            // A finished video advances at once, with no delay.
            switchPlayNextCommentHandler.sendEmptyMessage(0);
        }

        @Override
        public void onBufferingUpdate(MyMediaPlayer mediaPlayer, int percent) {
        }
    };

    /**
     * Audio comment events; they follow the same pattern as the video callback, but go through the
     * static AudioPlayer methods.
     */
    private IPlayCallBack audioPlayerCallBack = new IPlayCallBack(){

        @Override
        public void playPrepared(MediaPlayer mediaPlayer) {
            Log.info("playPrepared");
            // Called once the source set in play() is prepared, so voice comments start without a
            // separate play call.
            AudioPlayer.play();
        }

        @Override
        public void playFinish(MediaPlayer mediaPlayer) {
            Log.info("playFinish");
            AudioPlayer.stop();
            switchPlayNextCommentHandler.sendEmptyMessage(0);
        }

        @Override
        public void playError(MediaPlayer mediaPlayer, int what, int extra, String message) {
            Log.info("播放失败：" + message);
            AudioPlayer.stop();
            // As with video errors, a failed voice comment waits autoSwitchTime before the chain
            // moves on.
            switchPlayNextCommentHandler.sendEmptyMessageDelayed(0, autoSwitchTime);
        }
    };

    /**
     * 获取作业答案的结果回调
     */
    private Handler getUserHomeworkAnswerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.info("getUserHomeworkAnswerHandler");
            // Hides the loading layout that getHomeWorkData showed before the request.
            InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
            checkCommentBtnDisplay();
            // msg.what carries the load status; setData treats 0 as success, and any other value
            // sends the page back.
            setData(msg.what);
        }
    };

    /**
     * 根据workID获取homework的结果回调
     */
    private Handler getHomeWorkDataHandler = new Handler() {
        // Runs the same three steps as the answer handler; it gets the result of the Homework
        // constructor's load by work id.
        @Override
        public void handleMessage(Message msg) {
            Log.info("getHomeWorkDataHandler");
            InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
            checkCommentBtnDisplay();
            setData(msg.what);
        }
    };


    /**
     * Advances the comment chain for the main pager. Example: a picture with 3 comments at
     * currentCommentIndex 1 passes 1 < 2, so the comment is stopped, the index becomes 2 and
     * play() runs; at index 2 the test 2 < 2 fails, so the pager moves to the next picture, and on
     * the last picture pending messages are cancelled.
     */
    public MyRunLastHandler switchPlayNextCommentHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("switchPlayNextCommentHandler currentPictureFileIndex=" + currentPictureFileIndex +"; pictureFileData.size()="+pictureFileData.size()+"; currentCommentIndex="+currentCommentIndex);
            //判断该界面是否有绘本
            if (currentPictureFileIndex >= 0 && pictureFileData.size() > 0 && currentPictureFileIndex < pictureFileData.size()) {
                PictureFile pictureFile = pictureFileData.get(currentPictureFileIndex);
                if(pictureFile != null && pictureFile.commentList != null){
                    Log.info("pictureFile.commentList.size()=" + pictureFile.commentList.size());
                }

                if (pictureFile != null && pictureFile.commentList != null && pictureFile.commentList.size() > 0) {
                    // The upper bound is size - 1 because the increment must stay a valid index.
                    if (currentCommentIndex >= 0 && currentCommentIndex < pictureFile.commentList.size() - 1) {
                        stop();
                        currentCommentIndex++;
                        play();
                    } else {
                        //切换绘本
                        if (currentPictureFileIndex < pictureFileData.size()-1) {
                            // Stops the current comment's media before the page change; the
                            // listener added in init then resets currentCommentIndex to 0 and
                            // plays the new page.
                            stop();
                            //切换绘本
                            browsePictureBookViewPage_mvp.setCurrentItem(currentPictureFileIndex + 1);
                        }else if(currentPictureFileIndex == pictureFileData.size()-1){
                            // The last comment of the last picture has played, so auto-advance
                            // stops.
                            switchPlayNextCommentHandler.cancel();
                        }
                    }
                } else {
                    //切换绘本
                    if (currentPictureFileIndex < pictureFileData.size()-1) {
                        // A picture with no comments still gets its autoSwitchTime from play() and
                        // then moves to the next picture here.
                        stop();
                        //切换绘本
                        browsePictureBookViewPage_mvp.setCurrentItem(currentPictureFileIndex + 1);
                    }else if(currentPictureFileIndex == pictureFileData.size()-1){
                        switchPlayNextCommentHandler.cancel();
                    }
                }
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.info("onCreate");
        super.onCreateView(inflater, container, savedInstanceState);
        // The context comes from the container, so this method expects a non-null container.
        mContext = container.getContext();
        // The page manager is found by the activity name registered with the library; without it,
        // no parameters are read.
        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibPictureBook.activityName);
        if (manager != null) {
            SingleActivityPage sap = manager.getCurrentPageLink();
            if (sap != null) {
                JSONObject parameter = sap.getPageParameter();
                try {
                    // Each key is read only when it is present and not JSON null, so missing keys
                    // leave the field's default of null.
                    if (parameter != null && parameter.has(PARAM_WORK_ID) && !parameter.isNull(PARAM_WORK_ID)) {
                        paramWorkID = parameter.getString(PARAM_WORK_ID);
                    }
                    if (parameter != null && parameter.has(PARAM_USER_OBJECT_ID) && !parameter.isNull(PARAM_USER_OBJECT_ID)) {
                        paramUserObjectID = parameter.getString(PARAM_USER_OBJECT_ID);
                    }
                    if (parameter != null && parameter.has(PARAM_HOME_WORK) && !parameter.isNull(PARAM_HOME_WORK)) {
                        // The Homework object is taken as the caller passed it, so getHomeWorkData
                        // can skip the load by id.
                        homeWork = (Homework) parameter.get(PARAM_HOME_WORK);
                    }
                    if (parameter != null && parameter.has(CommentPage.UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID) && !parameter.isNull(CommentPage.UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID)) {
                        // The value is copied and then removed from the page parameter, so a later
                        // read of this page's parameters will not see it; back() hands it to the
                        // previous page.
                        paramWorkFrom = parameter.getString(CommentPage.UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID);
                        parameter.remove(CommentPage.UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID);
                    }
                    // unionGlobalData holds the user, login and aqua objects that the Homework
                    // calls need.
                    if (parameter.has("unionGlobalData") && !parameter.isNull("unionGlobalData")) {
                        unionGlobalData = (UnionGlobalData) parameter.get("unionGlobalData");
                    }
                } catch (Exception e) {
                    // Any exception ends the reading; fields read before it keep their values.
                    ConfigureLog4J.printStackTrace(e,Log);
                }
            }
        }

        //加载绘本主控件
        View browsePictureBookPageView = inflater.inflate(R.layout.browse_picture_book_page, container,
                false);

        // All three shared objects must be present; if any is missing, the page leaves without
        // initialising the views.
        if(unionGlobalData != null){
            iecsAppUser = unionGlobalData.getIecsAquaUser();
            unionLogin = unionGlobalData.getUnionLogin();
            iecsAqua = unionGlobalData.getIecsAqua();
            if (iecsAppUser == null || unionLogin == null || iecsAqua == null) {
                manager.back();
            } else {
                // The order matters: init finds the views that initUISize and the load handlers
                // use, so it must run before both.
                init(browsePictureBookPageView);
                changeScreenOrientation();
                getHomeWorkData();
            }
        }else{
            // The inflated view is still returned below, even when the page is leaving.
            back();
        }
        return browsePictureBookPageView;
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void init(View view) {
        // Finds and wires every control and registers the shared audio callback; the view must be
        // the inflated browse_picture_book_page layout.
        Log.info("init");

        //返回按钮
        browsePictureBookBackButton_iv = (ImageView) view.findViewById(R.id.browsePictureBookBackButton_iv);
        browsePictureBookBackButton_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        //用来显示当前第几张绘本/总共多少绘本（例：1/8）
        browsePictureBookNumberTip_tv = (TextView) view.findViewById(R.id.browsePictureBookNumberTip_tv);
        //绘本查看viewpage
        browsePictureBookViewPage_mvp = (MyViewPager) view.findViewById(R.id.browsePictureBookViewPage_mvp);
        // Swiping changes the page in the same way as the arrow buttons, through the page-change
        // listener.
        browsePictureBookViewPage_mvp.setIsCanSlidingPageTurning(true);
        browsePictureBookViewPage_mvp.addOnPageChangeListener(new MyViewPagerChangeListener());

        //图文viewpage
        imageType_mvp = (MyViewPager) view.findViewById(R.id.lpb_bpbp_imageType_mvp);
        imageType_mvp.setIsCanSlidingPageTurning(true);
        // Both pagers share one listener class, and onPageSelected picks which index to update
        // from homeWork.workType.
        imageType_mvp.addOnPageChangeListener(new MyViewPagerChangeListener());

        //打开评论界面的按钮（只有老师用户可以发表评论）
        openCommentPageBtn_iv = (ImageView) view.findViewById(R.id.lpb_bpbp_openCommentPageBtn_iv);
        openCommentPageBtn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment page for this homework with the same shared global data.
                CommonLibPictureBook.openCommentPage(unionGlobalData,homeWork);
            }
        });

        leftArrow_iv = (ImageView) view.findViewById(R.id.lpb_bpbp_leftArrow_iv);
        leftArrow_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows drive whichever list holds data, and setData fills only one of them
                // per load; the picture list is checked first.
                if (pictureFileData.size() > 0) {
                    if (currentPictureFileIndex > 0) {
                        browsePictureBookViewPage_mvp.setCurrentItem(currentPictureFileIndex - 1);
                    }
                }else if(imageTypeDatas.size() > 0){
                    if(imageTypeDataIndex > 0){
                        imageType_mvp.setCurrentItem(imageTypeDataIndex - 1);
                    }
                }
            }
        });

        rightArrow_iv = (ImageView) view.findViewById(R.id.lpb_bpbp_rightArrow_iv);
        rightArrow_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pictureFileData.size() > 0) {
                    // Moves only while a next item exists, so pressing on the last item does
                    // nothing.
                    if (currentPictureFileIndex >= 0 && pictureFileData.size() > 0 && currentPictureFileIndex < pictureFileData.size() - 1) {
                        browsePictureBookViewPage_mvp.setCurrentItem(currentPictureFileIndex + 1);
                    }
                }else if(imageTypeDatas.size() > 0){
                    if(imageTypeDataIndex >= 0 && imageTypeDatas.size() > 0 && imageTypeDataIndex < imageTypeDatas.size() - 1){
                        imageType_mvp.setCurrentItem(imageTypeDataIndex + 1);
                    }
                }
            }
        });

        // The instance is created for its context; the rest of this page uses AudioPlayer's static
        // methods, and the callback registered here is removed in onDestroy.
        new AudioPlayer(mContext);
        AudioPlayer.setUserCallbackFunc(audioPlayerCallBack);

    }

    /**
     * 设置屏幕为横屏模式
     */
    private void changeScreenOrientation() {
        // Makes the window full screen and makes sure the activity is landscape before the
        // controls are sized.
        Log.info("changeScreenOrientation");
        // Sets up the reference design size of 1136x640 that the static DisplayUtil conversions in
        // initUISize scale from.
        new DisplayUtil(mContext, 1136, 640);
        Activity activity = getActivity();
        if (activity != null) {
            //全屏显示
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // When the activity is already landscape, sizing happens now; otherwise landscape is
            // requested and sizing is left to onConfigurationChanged when the rotation is
            // delivered.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                initUISize();
            } else {
                //设置横屏
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return;
            }
        }
    }

    //当屏幕切换时会调用此方法！
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resizes only when the page manager's current page is this class, so a rotation seen
        // while another page is on top does not touch these views.
        super.onConfigurationChanged(newConfig);
        Log.info("onConfigurationChanged");
        if (manager != null) {
            SingleActivityPage sap = manager.getCurrentPageLink();
            if (sap != null && sap.getPageName() != null) {
                String pageName = sap.getPageName();
                if (pageName != null && pageName.length() > 0 && pageName.compareTo(BrowsePictureBookPage.class.getName()) == 0) {
                    initUISize();
                }
            }
        }
    }

    private void initUISize() {
        // Scales the fixed controls from 1136x640 reference pixels, with widths and heights
        // converted apart; for example, the back button is 96x96 and the comment button is 156x100
        // in the reference design.
        Log.info("initUISize");
        FrameLayout.LayoutParams browsePictureBookBackButtonLayoutParams = (FrameLayout.LayoutParams) browsePictureBookBackButton_iv
                .getLayoutParams();
        //宽度高度自适应（参照1136*640尺寸布局）

        browsePictureBookBackButtonLayoutParams.width = (int) DisplayUtil.widthpx2px(96);
        browsePictureBookBackButtonLayoutParams.height = (int) DisplayUtil.heightpx2px(96);
        browsePictureBookBackButton_iv.setLayoutParams(browsePictureBookBackButtonLayoutParams);

        browsePictureBookNumberTip_tv.setTextSize(DisplayUtil.px2sp(20));

        FrameLayout.LayoutParams commentButtonLayoutParams = (FrameLayout.LayoutParams) openCommentPageBtn_iv
                .getLayoutParams();
        commentButtonLayoutParams.width = (int) DisplayUtil.widthpx2px(156);
        commentButtonLayoutParams.height = (int) DisplayUtil.heightpx2px(100);
        openCommentPageBtn_iv
                .setLayoutParams(commentButtonLayoutParams);

        FrameLayout.LayoutParams leftArrowLayoutParams = (FrameLayout.LayoutParams) leftArrow_iv
                .getLayoutParams();
        leftArrowLayoutParams.width = (int) DisplayUtil.widthpx2px(40);
        leftArrowLayoutParams.height = (int) DisplayUtil.heightpx2px(112);
        leftArrow_iv.setLayoutParams(leftArrowLayoutParams);

        FrameLayout.LayoutParams rightArrowLayoutParams = (FrameLayout.LayoutParams) rightArrow_iv
                .getLayoutParams();
        rightArrowLayoutParams.width = (int) DisplayUtil.widthpx2px(40);
        rightArrowLayoutParams.height = (int) DisplayUtil.heightpx2px(112);
        rightArrow_iv.setLayoutParams(rightArrowLayoutParams);

        // Only the current and next pager items are resized, by their stored size status, as these
        // are the pages likely to be built already.
        if (pictureFileData.size() > 0) {
            //current
            if (browsePictureBookViewPagerAdapter != null && currentPictureFileIndex >= 0 && pictureFileData.size() > 0 && currentPictureFileIndex < pictureFileData.size()) {
                BrowsePictureBookViewPagerAdapter.MyItemView myItemView = browsePictureBookViewPagerAdapter.getMyItemView(currentPictureFileIndex);
                if (myItemView != null) {
                    browsePictureBookViewPagerAdapter.changeSmallImageSizeByStatus(myItemView, myItemView.smallImageSizeStatus);
                }

                //next
                if (currentPictureFileIndex + 1 < pictureFileData.size()) {
                    BrowsePictureBookViewPagerAdapter.MyItemView myItemViewNext = browsePictureBookViewPagerAdapter.getMyItemView(currentPictureFileIndex + 1);
                    if (myItemViewNext != null) {
                        browsePictureBookViewPagerAdapter.changeSmallImageSizeByStatus(myItemViewNext, myItemViewNext.smallImageSizeStatus);
                    }
                }
            }
        }else if(imageTypeDatas.size() > 0){
            if (imageType_mvpAdapter != null && imageTypeDataIndex >= 0 && imageTypeDatas.size() > 0 && imageTypeDataIndex < imageTypeDatas.size()) {
                BPBP_ImageTypeViewPagerAdapter.BPBP_MyItemView myItemView = imageType_mvpAdapter.getMyItemView(imageTypeDataIndex);
                if (myItemView != null) {
                    // The image-type adapter keeps one size status for all items, so the adapter's
                    // field is passed here instead of a per-item one.
                    imageType_mvpAdapter.changeSmallImageSizeByStatus(myItemView, imageType_mvpAdapter.smallImageSizeStatus);
                }
                //next
                if (imageTypeDataIndex + 1 < imageTypeDatas.size()) {
                    BPBP_ImageTypeViewPagerAdapter.BPBP_MyItemView myItemViewNext = imageType_mvpAdapter.getMyItemView(imageTypeDataIndex + 1);
                    if (myItemViewNext != null) {
                        imageType_mvpAdapter.changeSmallImageSizeByStatus(myItemViewNext, imageType_mvpAdapter.smallImageSizeStatus);
                    }
                }
            }
        }
    }

    /**
     * 初始化界面数字显示（例如：1/8)
     */
    private void setViewPagerNumber() {
        // Updates the "n/total" tip and the arrows for the active mode. Example with 8 items:
        // index 0 shows "1/8", hides the left arrow and shows the right one; index 7 shows "8/8"
        // and hides the right arrow. An empty list hides the tip and resets the index to 0, and a
        // null homeWork leaves everything as it is.
        Log.info("setViewPagerNumber");
        if(homeWork != null) {
            if(homeWork.workType == 2){
                if (imageTypeDatas.size() > 0) {
                    browsePictureBookNumberTip_tv.setVisibility(View.VISIBLE);
                    browsePictureBookNumberTip_tv.setText((imageTypeDataIndex + 1) + "/" + imageTypeDatas.size());
                } else {
                    browsePictureBookNumberTip_tv.setVisibility(View.GONE);
                    imageTypeDataIndex = 0;
                }

                if (imageTypeDataIndex > 0) {
                    leftArrow_iv.setVisibility(View.VISIBLE);
                } else {
                    leftArrow_iv.setVisibility(View.GONE);
                }

                if (imageTypeDataIndex >= 0 && imageTypeDatas.size() > 0) {
                    if (imageTypeDataIndex < imageTypeDatas.size() - 1) {
                        rightArrow_iv.setVisibility(View.VISIBLE);
                    } else {
                        rightArrow_iv.setVisibility(View.GONE);
                    }
                } else {
                    rightArrow_iv.setVisibility(View.GONE);
                }

            }else {
                if (pictureFileData.size() > 0) {
                    browsePictureBookNumberTip_tv.setVisibility(View.VISIBLE);
                    browsePictureBookNumberTip_tv.setText((currentPictureFileIndex + 1) + "/" + pictureFileData.size());
                } else {
                    browsePictureBookNumberTip_tv.setVisibility(View.GONE);
                    currentPictureFileIndex = 0;
                }

                if (currentPictureFileIndex > 0) {
                    leftArrow_iv.setVisibility(View.VISIBLE);
                } else {
                    leftArrow_iv.setVisibility(View.GONE);
                }

                if (currentPictureFileIndex >= 0 && pictureFileData.size() > 0) {
                    if (currentPictureFileIndex < pictureFileData.size() - 1) {
                        rightArrow_iv.setVisibility(View.VISIBLE);
                    } else {
                        rightArrow_iv.setVisibility(View.GONE);
                    }
                } else {
                    rightArrow_iv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 获取homework数据
     */
    private void getHomeWorkData() {
        // Picks a load path from the parameters: a work id with no Homework object loads the
        // homework by id; a passed Homework with a list fetches the user's answers; anything else
        // leaves the page.
        Log.info("getHomeWorkData");
        //只传递了workID时，根据workID获取homework
        if (paramWorkID != null && paramWorkID.length() > 0 && homeWork == null) {
            InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
            // The constructor both starts the load and gives back the object that setData later
            // reads, with the result sent to getHomeWorkDataHandler.
            homeWork = new Homework(unionLogin, iecsAqua, iecsAppUser, paramWorkID,paramUserObjectID,getHomeWorkDataHandler);
        } else {
            if (homeWork != null && homeWork.list != null) {
                InitLibPictureBook.mainInterface.showRotatingLoadingLayout();
                // The answers are fetched into the existing Homework, and
                // getUserHomeworkAnswerHandler receives the status.
                homeWork.getUserHomeworkAnswer(getUserHomeworkAnswerHandler);
            } else {
                Log.info("homework为空");
                // Neither an id nor a usable Homework was given, so there is nothing to show.
                back();
            }
        }
    }


    /**
     * 根据用户类型是否显示评论按钮
     */
    private void checkCommentBtnDisplay() {
        // The comment button is shown only to teacher users; iecsAppUser was checked for null in
        // onCreateView before any load started.
        Log.info("checkCommentBtnDisplay");
        if (iecsAppUser.checkIsTeacher()) {
            openCommentPageBtn_iv.setVisibility(View.VISIBLE);
        } else {
            openCommentPageBtn_iv.setVisibility(View.GONE);
        }
    }

    /**
     * 设置数据
     *
     * @param msgWhat
     */
    private void setData(int msgWhat) {
        // Builds the data for one of the two display modes from the loaded homework, or leaves the
        // page on failure.
        Log.info("setData what=" + msgWhat);
        // Both lists are cleared first so that a repeated load replaces the data instead of
        // appending to it.
        pictureFileData.clear();
        imageTypeDatas.clear();
        // msgWhat is the handler's msg.what. 0 is treated as success; any other value shows a toast
        // and leaves the page.
        if (msgWhat == 0) {
            ArrayList pictureFiles = homeWork.list.getList();
            // workType 2 flattens the homework into one entry per comment, plus one entry with a
            // null comment for each picture without comments. Example: pictures with 2, 0 and 1
            // comments give 4 entries with pictureFileIndex 0, 0, 1 and 2.
            if(homeWork != null && homeWork.workType == 2){
                imageType_mvp.setVisibility(View.VISIBLE);
                if (pictureFiles != null && pictureFiles.size() > 0) {
                    for (int j = 0; j < pictureFiles.size(); j++) {
                        PictureFile pictureFile = (PictureFile) pictureFiles.get(j);
                        if(pictureFile != null){
                            // Here commentList is read without a null check, so in this mode each
                            // picture must carry a list.
                            if(pictureFile.commentList.size() > 0){
                                for(int z=0; z < pictureFile.commentList.size(); z++){
                                    ImageTypeData imageTypeData = new ImageTypeData();
                                    imageTypeData.comment = pictureFile.commentList.get(z);
                                    imageTypeData.studentComment = pictureFile.studentComment;
                                    imageTypeData.pictureFileImageUrl = pictureFile.getURL();
                                    imageTypeData.pictureFileIndex = j;
                                    imageTypeDatas.add(imageTypeData);
                                }
                            }else{
                                ImageTypeData imageTypeData = new ImageTypeData();
                                imageTypeData.comment = null;
                                imageTypeData.studentComment = pictureFile.studentComment;
                                imageTypeData.pictureFileImageUrl = pictureFile.getURL();
                                imageTypeData.pictureFileIndex = j;
                                imageTypeDatas.add(imageTypeData);
                            }
                        }
                    }
                }
                // A new adapter is built on every load; no playback chain runs in this mode.
                imageType_mvpAdapter = new BPBP_ImageTypeViewPagerAdapter(mContext, imageTypeDatas);
                imageType_mvp.setAdapter(imageType_mvpAdapter);
                setViewPagerNumber();
            }else{
                // INVISIBLE rather than GONE, so the hidden pager keeps its place in the layout.
                imageType_mvp.setVisibility(View.INVISIBLE);
                if (homeWork != null && homeWork.list != null) {
                    if (pictureFiles != null && pictureFiles.size() > 0) {
                        for (int loop = 0; loop < pictureFiles.size(); loop++) {
                            PictureFile item = (PictureFile) pictureFiles.get(loop);
                            pictureFileData.add(item);
                        }
                    }
                }
                //设置viewpage适配器
                browsePictureBookViewPagerAdapter = new BrowsePictureBookViewPagerAdapter(mContext, pictureFileData);
                // Replacing the adapter resets the pager's pages; the number tip is set before
                // play() starts the current comment of the current picture.
                browsePictureBookViewPage_mvp.setAdapter(browsePictureBookViewPagerAdapter);
                setViewPagerNumber();
                //播放评论
                play();
            }
        }else{
            // Any non-zero status is treated as a missing homework: the user is told and the page
            // goes back.
            Log.info("获取homework失败");
            MyToast.show("该作业不存在",Toast.LENGTH_LONG);
            back();
        }
    }

    /**
     * viewpage改变监听器
     */
    private class MyViewPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // In image-type mode a page change only moves the index and the tip; in picture mode
            // it restarts the comment chain on the new page.
            Log.info("MyViewPagerChangeListener onPageSelected position=" + position);
            if (homeWork != null) {
               if(homeWork.workType == 2){
                    BrowsePictureBookPage.this.imageTypeDataIndex = position;
                    setViewPagerNumber();
                }else{
                    //暂停播放
                    BrowsePictureBookPage.this.stop();
                    // stop() runs before this assignment because it finds the playing comment
                    // through the old picture index and currentCommentIndex.
                    currentPictureFileIndex = position;
                    setViewPagerNumber();
                    // Each new picture starts from its first comment.
                    currentCommentIndex = 0;
                    //播放
                    BrowsePictureBookPage.this.play();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            Log.info("MyViewPagerChangeListener onPageScrollStateChanged arg0=" + arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.info("MyViewPagerChangeListener onPageScrolled arg0=" + arg0 + "; arg1=" + arg1 + "; arg2=" + arg2);
        }

    }

    /**
     * play
     */
    private void  play() {
        // Plays the current comment of the current picture from its first attachment. A voice or
        // video source is set and advancing then comes from its callback; an image is shown and
        // advancing is scheduled after autoSwitchTime; a comment with no usable attachment also
        // waits autoSwitchTime.
        Log.info("play() currentPictureFileIndex=" + currentPictureFileIndex +"; pictureFileData.size()="+pictureFileData.size()+"; currentCommentIndex="+currentCommentIndex);
        //判断该界面是否有绘本
        if (currentPictureFileIndex >= 0 && pictureFileData.size() > 0 && currentPictureFileIndex < pictureFileData.size()) {
            PictureFile pictureFile = pictureFileData.get(currentPictureFileIndex);
            String voiceUrl = null;
            String videoUrl = null;
            String imageUrl = null;
            //判断是否有评论
            if (pictureFile != null && pictureFile.commentList != null && pictureFile.commentList.size() > 0) {

                if(currentCommentIndex >= 0 && currentCommentIndex < pictureFile.commentList.size()){

                    Log.info("play() pictureFile.commentList.size()=" + pictureFile.commentList.size());
                    HomeworkAnswer homeworkAnswer = pictureFile.commentList.get(currentCommentIndex);
                    if (homeworkAnswer != null && homeworkAnswer.attachmentObjects != null && homeworkAnswer.attachmentObjects.size() > 0) {
                        // Only the first attachment decides the comment's type; any others are not
                        // played.
                        aquaAttachmentObject aquaAttachmentObject = homeworkAnswer.attachmentObjects.get(0);
                        if (aquaAttachmentObject != null && aquaAttachmentObject.attachmentType != null) {
                            // attachmentType is matched exactly against "voice", "vedio" and
                            // "image"; any other value falls through to the timed advance.
                            if (aquaAttachmentObject.attachmentType.compareTo("voice") == 0) {
                                voiceUrl = aquaAttachmentObject.getURL();
                            } else if (aquaAttachmentObject.attachmentType.compareTo("vedio") == 0) {
                                videoUrl = aquaAttachmentObject.getURL();
                            }else if (aquaAttachmentObject.attachmentType.compareTo("image") == 0) {
                                imageUrl = aquaAttachmentObject.getURL();
                            }
                        }
                    }
                }
            }
            Log.info("voiceUrl=" + voiceUrl + "; videoUrl=" + videoUrl +"; imageUrl="+imageUrl);

            //音频型评论
            if (!TextUtils.isEmpty(voiceUrl)) {
                // The second argument is passed as false; playback then starts from the
                // playPrepared callback.
                AudioPlayer.setDataSource(voiceUrl,false);
            } else if (!TextUtils.isEmpty(videoUrl)) {//视频型评论
                if (browsePictureBookViewPagerAdapter != null) {
                    BrowsePictureBookViewPagerAdapter.MyItemView myItemView = browsePictureBookViewPagerAdapter.getMyItemView(currentPictureFileIndex);
                    if (myItemView != null && myItemView.player_mmp != null) {
                        // The callback is attached before the source is set, so onPrepared can
                        // start playback.
                        myItemView.player_mmp.setCallBackListener(myMediaPlayer_mmp_callback);
                        myItemView.player_mmp.setDataSource(videoUrl);
                    }
                }
                //图片型评论
            }else if(!TextUtils.isEmpty(imageUrl)){
                if (browsePictureBookViewPagerAdapter != null) {
                    BrowsePictureBookViewPagerAdapter.MyItemView myItemView = browsePictureBookViewPagerAdapter.getMyItemView(currentPictureFileIndex);
                    if (myItemView != null && myItemView.player_mmp != null) {
                        // The placeholder drawable is shown while the image loads; the image goes
                        // into the current item's full-screen ImageView.
                        ImageCache.displayImage(imageUrl, myItemView.fullScreenImage_iv,R.drawable.full_screen_backgroud_image);
                    }
                }
                switchPlayNextCommentHandler.sendEmptyMessageDelayed(0, autoSwitchTime);
            } else {
                //没有可播放的评论，延时切换
                switchPlayNextCommentHandler.sendEmptyMessageDelayed(0, autoSwitchTime);
            }

        }
    }

    /**
     * Mirrors play()'s lookup to stop the media of the current comment, so it must run while both
     * indices still point at that comment; image comments and comments with no attachment have
     * nothing to stop.
     */
    private void stop() {
        Log.info("stop");
        //判断该界面是否有绘本
        if (currentPictureFileIndex >= 0 && pictureFileData.size() > 0 && currentPictureFileIndex < pictureFileData.size()) {
            PictureFile pictureFile = pictureFileData.get(currentPictureFileIndex);
            //判断是否有评论
            if(pictureFile != null && pictureFile.commentList != null && pictureFile.commentList.size()>0){
                if(currentCommentIndex >= 0 && currentCommentIndex < pictureFile.commentList.size()) {
                    HomeworkAnswer homeworkAnswer = pictureFile.commentList.get(currentCommentIndex);
                    if (homeworkAnswer != null && homeworkAnswer.attachmentObjects != null && homeworkAnswer.attachmentObjects.size() > 0) {
                        aquaAttachmentObject aquaAttachmentObject = homeworkAnswer.attachmentObjects.get(0);
                        if (aquaAttachmentObject != null && aquaAttachmentObject.attachmentType != null) {
                            if (aquaAttachmentObject.attachmentType.compareTo("voice") == 0) {
                                AudioPlayer.stop();
                            } else if (aquaAttachmentObject.attachmentType.compareTo("vedio") == 0) {
                                BrowsePictureBookViewPagerAdapter.MyItemView myItemView = browsePictureBookViewPagerAdapter.getMyItemView(currentPictureFileIndex);
                                if (myItemView != null) {
                                    myItemView.player_mmp.stop();
                                    // The callback is detached so that a later event from the
                                    // stopped player does not post another advance.
                                    myItemView.player_mmp.setCallBackListener(null);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaves the page through the manager; when a value came in under the comment-list key, it is
     * written into the previous page's parameters, creating them if needed, before going back.
     */
    public void back() {
        if (manager != null) {
            if (!TextUtils.isEmpty(paramWorkFrom)) {
                SingleActivityPage prevpage = manager.getPrevPageLink();
                if (prevpage != null) {
                    JSONObject preParameter = prevpage.getPageParameter();
                    if (preParameter == null) {
                        preParameter = new JSONObject();
                    }
                    try {
                        preParameter.put(CommentPage.UPDATE_COMMENT_LIST_BY_COMMENT_OBJECT_ID, paramWorkFrom);
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e,Log);
                    }
                    prevpage.setPageParameter(preParameter);
                }
            }
            // This runs even when the parameter write failed, so leaving never depends on it.
            manager.back();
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
        // Hides the loading layout if the page is paused while a load is still running.
        if (InitLibPictureBook.mainInterface != null && InitLibPictureBook.mainInterface.isShowRotatingLoadingLayout()) {
            InitLibPictureBook.mainInterface.hiddenRotatingLoadingLayout();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.info("onDestroy");
        // Cancels any pending advance and stops the shared static player, then unregisters the
        // callback so later events from that player no longer reach this page.
        switchPlayNextCommentHandler.cancel();
        AudioPlayer.stop();
        AudioPlayer.setUserCallbackFunc(null);
        if (browsePictureBookViewPagerAdapter != null) {
            // Lets the picture adapter release what its items hold; the image-type adapter has no
            // such call here.
            browsePictureBookViewPagerAdapter.destroy();
        }
        pictureFileData.clear();
        super.onDestroy();
    }

    /**
     * One entry of the workType 2 list: a single comment, which is null for a picture without
     * comments, together with its picture's student comment, image URL and position in the
     * homework list; setData sets pictureFileIndex for each entry, so -1 marks one it has not
     * filled.
     */
    public class ImageTypeData{
        public HomeworkAnswer comment = null;
        public String studentComment = null;
        public String pictureFileImageUrl = null;
        public int pictureFileIndex = -1;
    }
}
