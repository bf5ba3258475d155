/*
 * Shows one homework's exercises as swipeable answer-detail pages. The homework and an optional
 * starting exercise are read from the current page's JSON parameter in onCreateView. After the
 * views are built, it asks the homework to load its exercise list; the handler copies that list
 * into the list the adapter shares, then moves the pager to the matching exercise. The destroyed
 * flag and the message purge in onDestroy stop a late load result from touching released views.
 * Failure to get a homework or its list leads back through back().
 */
package com.syterix.libmyhomework.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterix.libmyhomework.InitLibMyHomework;
import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.adapter.MyExerciseAnswerDetailAdapter;
import com.syterix.mycontrol.viewpager.CopyViewPager;
import com.syterix.mylibaquapaas.assignment.MyExerciseStatus;
import com.syterix.mylibaquapaas.assignment.MyHomework;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 答案详情页面
 */
public class MyExerciseAnswerPage extends MyFragment{
    /**
     * Static, so every instance of this page logs through one logger.
     */
    private static Logger Log = Logger.getLogger(MyExerciseAnswerPage.class);
    
    /**
     * Key in the current page's JSON parameter that holds the MyHomework object; callers must put
     * the object itself, because onCreateView casts it back.
     */
    public static final String PARAM_MY_HOMEWORK = "param_my_homework";
    /**
     * Key for the exercise to open first; it is optional, and without it the pager starts at index
     * 0.
     */
    public static final String PARAM_MY_EXERCISE_STATUS = "param_my_exercise_status";

    /**
     * 作业类
     */
    private MyHomework myHomework = null;
    /**
     * Exercise to preselect once the list is loaded; it is matched with indexOf, so equals()
     * decides the match.
     */
    private MyExerciseStatus myExerciseStatus = null;

    /**
     * Context应用程序句柄
     */
    private Context mContext;

    /**
     * 单页面管理器
     */
    private SingleActivityPageManager manager = null;

    private TextView pageTitle_tv = null;

    private CopyViewPager myExerciseStatus_mvp;
    /**
     * This same list instance is handed to the adapter in init, so the handler fills it in place
     * rather than replacing it.
     */
    private ArrayList<MyExerciseStatus> myExerciseStatusData = new ArrayList<MyExerciseStatus>();
    private MyExerciseAnswerDetailAdapter myExerciseAnswerDetailAdapter;
    
    /**
     * Kept in step with the pager by the page listener, and recomputed from myExerciseStatus when
     * the list arrives.
     */
    private int selectIndex = 0;
    /**
     * Set in onDestroy so that a load result still in flight is ignored.
     */
    private boolean destroyed = false;
    /**
     * 页面Adapter更新监听
     */
    private class MyViewPagerChangeListener implements CopyViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            Log.info("MyViewPagerChangeListener onPageScrollStateChanged arg0=" + arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            Log.info("MyViewPagerChangeListener onPageScrolled arg0=" + arg0 + "; arg1=" + arg1
                    + "; arg2=" + arg2);
        }

        @Override
        public void onPageSelected(int arg0) {
            Log.info("MyViewPagerChangeListener onPageSelected position=" + arg0);
            // Records the user's current page so selectIndex follows swipes.
            selectIndex = arg0;
        }

    }
/**
 * 通过作业id获取作业的习题列表回调
 */
    private Handler getMyHomeworkExerciseListHandler = new Handler (new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getMyHomeworkExerciseListHandler msg.what="+msg.what);
            // Checked first so nothing runs against the adapter after onDestroy has released it.
            if (destroyed) {
                return false;
            }
            // Hidden before the branch, so the loading overlay is cleared on both success and
            // failure.
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            if (msg.what == 0) {
                //获取作业的习题列表成功
                myExerciseStatusData.clear();
                // The list is read from the homework object after its load has reported what == 0,
                // not from the message.
                myExerciseStatusData.addAll(myHomework.exercise_status_list);
                if(null != myExerciseStatus){
                    // For example, if myExerciseStatus is not in the new list, indexOf gives -1
                    // and the next check resets it to 0.
                    selectIndex =  myExerciseStatusData.indexOf(myExerciseStatus);
                }
                if(selectIndex < 0){
                    selectIndex = 0;
                }
                // The adapter is notified before setCurrentItem so the pager already knows the new
                // page count when it moves.
                myExerciseAnswerDetailAdapter.notifyDataSetChanged();
                myExerciseStatus_mvp.setCurrentItem(selectIndex);
            }
            else{
                Log.info("getMyHomeworkExerciseList 失败");
                back();
            }
            return false;
        }});
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.info("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // Uses the container's context, so this page needs a non-null parent container.
        mContext = container.getContext();
        Activity activity = getActivity();
        if (null != activity) {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // Forces portrait only when another orientation is requested, which avoids setting
                // it again when it is already portrait.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        new DisplayUtil(mContext, 720, 1231);

        manager =
                ActivityPageManager
                        .getSingleActivityPageManagerByName(InitLibMyHomework.activityName);
        if (null != manager) {
            SingleActivityPage currentPage = manager.getCurrentPageLink();
            if (null != currentPage) {
                JSONObject parameter = currentPage.getPageParameter();
                if (null != parameter) {
                    // A parameter of the wrong type throws ClassCastException here; it is logged,
                    // and the field stays null.
                    try {
                        if (parameter.has(PARAM_MY_HOMEWORK)
                                && !parameter.isNull(PARAM_MY_HOMEWORK)) {
                            myHomework = (MyHomework) parameter.get(PARAM_MY_HOMEWORK);
                        }
                        if (parameter.has(PARAM_MY_EXERCISE_STATUS)
                                && !parameter.isNull(PARAM_MY_EXERCISE_STATUS)) {
                            myExerciseStatus = (MyExerciseStatus) parameter.get(PARAM_MY_EXERCISE_STATUS);
                        }
                    } catch (Exception e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }

        // init must run before the load below, because the handler uses the adapter and pager that
        // init creates.
        View view = inflater.inflate(R.layout.modm_mhw_meap_page, container, false);
        init(view);
        if(null != myHomework){
            pageTitle_tv.setText(myHomework.homework_name);
            // 调取作业列表
            getMyHomeworkExerciseList();
        }
        else{
            // Without a homework there is nothing to show, so the page closes itself at once.
            back();
        }
        return view;
    }

    /**
     * 显示初始化
     * 
     * @param view
     */
    private void init(View view) {
        Log.info("init");
        new DisplayUtil(mContext, 720, 1231);
        ViewUtils.autoFit(view);

        ImageView back_iv = (ImageView) view.findViewById(R.id.limhw_meap_backBtn_iv);
        // 返回按钮
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        pageTitle_tv = (TextView) view.findViewById(R.id.limhw_meap_pageTitle_tv);
        // The title size is converted with DisplayUtil.px2sp after DisplayUtil has been
        // constructed above.
        pageTitle_tv.setTextSize(DisplayUtil.px2sp(30));
        
        myExerciseStatus_mvp = (CopyViewPager) view.findViewById(R.id.limhw_meap_myExerciseStatus_mvp);
        myExerciseStatus_mvp.setMinPageOffset(.2f);
        // The adapter is given myExerciseStatusData itself, so later clear and addAll calls show
        // up after notifyDataSetChanged.
        myExerciseAnswerDetailAdapter = new MyExerciseAnswerDetailAdapter(mContext, myExerciseStatusData);
        myExerciseStatus_mvp.setAdapter(myExerciseAnswerDetailAdapter);
        myExerciseStatus_mvp.addOnPageChangeListener(new MyViewPagerChangeListener());
        
    }

    /**
     * 通过作业id获取作业的习题列表
     */
    private void getMyHomeworkExerciseList(){
        Log.info("getMyHomeworkExerciseList");
        // The overlay is shown only when a request is actually sent, so it is always matched by a
        // hide in the handler or in onPause.
        if(null != myHomework){
            InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
            myHomework.getMyHomeworkExerciseList(getMyHomeworkExerciseListHandler);
        }
    }

    /**
     * 退出
     */
    synchronized public void back() {
        Log.info("back");
        if (null != manager) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                ConfigureLog4J.printStackTrace(e, Log);
            }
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
        // Hides any loading overlay this page started, so it does not stay up over the next page.
        InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.info("onDestroy");
        destroyed = true;
        // Drops queued load results for this handler before the adapter is destroyed and the list
        // cleared.
        getMyHomeworkExerciseListHandler.removeCallbacksAndMessages(null);
        myExerciseAnswerDetailAdapter.destroy();
        myExerciseStatusData.clear();
        super.onDestroy();
    }

}
