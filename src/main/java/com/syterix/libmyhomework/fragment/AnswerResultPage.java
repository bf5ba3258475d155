/*
 * Shows the result screen for one homework taken from the page manager's current parameters:
 * title, total answer time, accuracy arc, correct-count summary and a grid of per-exercise
 * statuses that opens an exercise's answer page on tap. initView wires the views, shows a loading
 * layout and asks the homework to update its phase. mHandler then hides the loading layout and
 * fills the views from the refreshed homework. When isShowGongGu is true, two more asynchronous
 * requests fill optional sections with counts and a percentage ring, and each section stays hidden
 * until its handler runs.
 */
package com.syterix.libmyhomework.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libmyhomework.CommonLibMyHomework;
import com.syterix.libmyhomework.InitLibMyHomework;
import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.adapter.AnswerGridviewAdapter;
import com.syterix.libmyhomework.view.RingView;
import com.syterix.libmyhomework.view.ScrollViewGridView;
import com.syterix.mycontrol.layout.ArcProgressBar;
import com.syterix.mylibaquapaas.assignment.MyExerciseStatus;
import com.syterix.mylibaquapaas.assignment.MyHomework;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class AnswerResultPage extends MyFragment implements AdapterView.OnItemClickListener {
    private static Logger Log = Logger.getLogger(AnswerResultPage.class);

    SingleActivityPageManager manager;
    MyHomework              myHomework;

    private ImageView          mBack;
    private TextView           mTitle;
    private ArcProgressBar     mProgress;
    private TextView           mTime;
    private TextView           mProblemTitle;
    private TextView           mRightCount;
    private ScrollViewGridView mGridview;
    /**
     * Shared with the adapter; mHandler replaces its contents in place and then notifies, so the
     * adapter keeps the same list instance.
     */
    private ArrayList<MyExerciseStatus> myExerciseStatuses = new ArrayList<>();
    AnswerGridviewAdapter answerGridviewAdapter;
    private TextView  mErrorCount;
    private TextView  mGoUpdate;
    private LinearLayout dingZhengRoot;

    //扩展点
    private LinearLayout gonggu_root;//巩固部分父级Layout

    private RingView mGongguPercentageRingview;   //巩固题正确百分比ringview
    private TextView mGongguPercentage;   //巩固题正确百分比
    private TextView  mGongguCount;//巩固题：完成题目总数
    private TextView  mGongguRightCount;//巩固题：正确题目总数
    private LinearLayout mGongguRoot;

    private RingView mTuozhangRingview;   //拓展题完成情况ringview
    private TextView mTuozhangPercentage;   //拓展题完成情况百分比
    private TextView  mTuozhangCount;//拓展题：完成题目总数
    private TextView  mTuozhangRightCount;//拓展题：正确题目总数
    private LinearLayout mTuozhangRoot;

    /**
     * Overwritten in onCreateView by a page parameter that may be null; initView checks for null
     * before using it.
     */
    private Boolean isShowGongGu = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both values come from the current page of the manager registered under
        // InitLibMyHomework.activityName, so they are whatever the opener stored under these keys.
        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibMyHomework.activityName);
        myHomework = manager.getCurrentPageParameter("MyHomework", MyHomework.class);
        isShowGongGu = manager.getCurrentPageParameter("isShowGongGu",Boolean.class);
        View view = inflater.inflate(R.layout.answer_result_page, container, false);
        initView(view);
        return view;
    }

    /**
     * Called after the parameters are read, because the requests it starts use myHomework and
     * isShowGongGu. Every view is looked up before any request starts, so the handlers always find
     * their fields assigned.
     */
    private void initView(View view) {
        ViewUtils.autoFit(view);
        mBack = view.findViewById(R.id.back);
        mTitle = view.findViewById(R.id.title);
        mProgress = view.findViewById(R.id.progress);
        mTime = view.findViewById(R.id.time);
        mProblemTitle = view.findViewById(R.id.problem_title);
        mRightCount = view.findViewById(R.id.right_count);
        mGridview = view.findViewById(R.id.gridview);
        mErrorCount = view.findViewById(R.id.error_count);
        mGoUpdate = view.findViewById(R.id.go_update);
        dingZhengRoot = view.findViewById(R.id.dingzheng_root);
        //巩固部分
        gonggu_root = view.findViewById(R.id.gonggu_root);
        mGongguPercentageRingview = view.findViewById(R.id.gonggu_percentage_ringview);
        mGongguPercentage = view.findViewById(R.id.gonggu_percentage);
        mGongguCount = view.findViewById(R.id.gonggu_count);
        mGongguRightCount = view.findViewById(R.id.gonggu_right_count);
        // Looks up the same id as gonggu_root, so both fields hold the same view.
        mGongguRoot = view.findViewById(R.id.gonggu_root);
        //拓展部分
        mTuozhangRingview = view.findViewById(R.id.tuozhang_ringview);
        mTuozhangPercentage = view.findViewById(R.id.tuozhang_percentage);
        mTuozhangCount = view.findViewById(R.id.tuozhang_count);
        mTuozhangRightCount = view.findViewById(R.id.tuozhang_right_count);
        mTuozhangRoot = view.findViewById(R.id.tuozhang_root);

        // The vertical spacing is a fixed value scaled by DisplayUtil's width conversion.
        mGridview.setVerticalSpacing((int) DisplayUtil.widthpx2px(90));
        mGridview.setOnItemClickListener(this);
        answerGridviewAdapter = new AnswerGridviewAdapter(myExerciseStatuses);
        mGridview.setAdapter(answerGridviewAdapter);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.back();
            }
        });

        mGoUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonLibMyHomework.openProblemListPage(ProblemListPage.PageType.DING_ZHENG, myHomework);
            }
        });

        //默认隐藏巩固和拓展Layout
        gonggu_root.setVisibility(View.GONE);
        // Only the two result handlers make these sections visible. If a request is skipped
        // because the flag or the homework says so, its section stays hidden.
        mTuozhangRoot.setVisibility(View.GONE);

        // With no homework nothing is requested, no loading layout appears, and the views keep
        // their layout defaults.
        if (myHomework != null) {
            // The loading layout is hidden only inside mHandler, on either outcome of updatePhase.
            InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
            myHomework.updatePhase(mHandler);
            //用于展示页展示巩固和拓展模块
            if(isShowGongGu != null && isShowGongGu == true) {
                //获取巩固题正确题数
                if (myHomework.getHasFixExercise()) {
                    myHomework.getFixExerciseCorrectCount(getFixExerciseCorrectCountHandler);
                }
                //拓展题
                if (myHomework.getHasAdvancedExercise()) {
                    myHomework.getAdvancedExerciseList(getAdvancedExerciseListHandler);
                }
            }
        }
    }

    /**
     * Handles the reply to getAdvancedExerciseList. The message is only logged; the figures come
     * from myHomework.relatedMyHomework, so the section stays hidden when that is null.
     */
    Handler getAdvancedExerciseListHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getAdvancedExerciseListHandler msg.what=" + msg.what);
            final MyHomework exercise = myHomework.relatedMyHomework;
            if (exercise != null) {
                mTuozhangRoot.setVisibility(View.VISIBLE);
                //完成的题目总数
                int sum = exercise.getDoExerciseCount();
                //正确的题目总数
                int answerRightCount = exercise.getCorrectExerciseCount();
                //正确百分比
                int rightPercentage = (int) (((double) answerRightCount / (double) sum) * 100);
                rightPercentage = rightPercentage < 0 ? 0 : rightPercentage;
                rightPercentage = rightPercentage > 100 ? 100 : rightPercentage;
                mTuozhangCount.setText("完成题目:" + sum + "题");
                mTuozhangRightCount.setText("正确题目:" + answerRightCount + "题");

                mTuozhangPercentage.setText(rightPercentage + "%");
                mTuozhangRingview.setPercentage(rightPercentage);
            }
            return false;
        }
    });

    /**
     * Handles the reply to getFixExerciseCorrectCount. Totals are read from the Bundle keys
     * "count" and "correctCount", and a missing key reads as 0. The section is made visible before
     * the numbers are checked.
     */
    Handler getFixExerciseCorrectCountHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getFixExerciseCorrectCountHandler msg.what=" + msg.what);
            gonggu_root.setVisibility(View.VISIBLE);
            Bundle bundle = msg.getData();
            double sum = bundle.getInt("count");
            double rightCount = bundle.getInt("correctCount");
            //正确百分比
            int rightPercentage = (int) ((rightCount / sum) * 100);
            rightPercentage = rightPercentage < 0 ? 0 : rightPercentage;
            rightPercentage = rightPercentage > 100 ? 100 : rightPercentage;
            mGongguCount.setText("完成题目：" + (int) sum + "题");
            mGongguRightCount.setText("正确题目:" + (int) rightCount + "题");
            mGongguPercentageRingview.setPercentage(rightPercentage);
            mGongguPercentage.setText(rightPercentage + "%");
            return false;
        }
    });

    /**
     * Handles the reply to updatePhase. Built with the no-argument Handler, so it runs on the
     * looper of the thread that creates the fragment. A what of 0 means the data was refreshed;
     * any other value shows a failure toast and leaves the views as they were.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            if (msg.what == 0) {
                //更新数据后重新赋值
                myExerciseStatuses.clear();
                myExerciseStatuses.addAll(myHomework.exercise_status_list);
                answerGridviewAdapter.notifyDataSetChanged();
                mTitle.setText(myHomework.homework_name);

                // Adds the "diagnose" and "correct" phase times and treats the sum as seconds. It
                // is converted to milliseconds and formatted as mm:ss in GMT+0, so 125 shows
                // 02:05. The pattern has no hour field, so 3725 also shows 02:05.
                long totalAnswerTime =  myHomework.getPhaseTotalAnswerUseTime("diagnose")+myHomework.getPhaseTotalAnswerUseTime("correct");
                SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                String time = formatter.format(new Date(totalAnswerTime * 1000));
                mTime.setText(time);
                mProgress.setProgress(myHomework.getAccuracy(), true);
                mProblemTitle.setText(myHomework.homework_name);

                int correctCount = myHomework.getCorrectExerciseCount();
                int totalCount = myHomework.getDoExerciseCount();
                String allRightCount = correctCount + "/" + totalCount + "道正确";
                SpannableString spannableString = new SpannableString(allRightCount);
                // Only the first character is enlarged 1.5 times; in "12/20道正确" that is just the
                // "1".
                spannableString.setSpan(new RelativeSizeSpan(1.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mRightCount.setText(spannableString);

                // The error count and its section are shown only in the "correct" phase, and
                // nothing here hides them again.
                if ("correct".equals(myHomework.getCurrentPhase().name)) {
                    int diagnosExerciseStatusCount = myHomework.getDiagnoseExerciseStatusCount();
                    mErrorCount.setText(diagnosExerciseStatusCount + "");
                    dingZhengRoot.setVisibility(View.VISIBLE);
                }

            } else {
                MyToast.show("更新数据失败", Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //打开该题的答题详情
        if (position < myExerciseStatuses.size()) {
            MyExerciseStatus myExerciseStatus = myExerciseStatuses.get(position);
            CommonLibMyHomework.openMyExerciseAnswerPage(myHomework, myExerciseStatus);
        }
    }
}
