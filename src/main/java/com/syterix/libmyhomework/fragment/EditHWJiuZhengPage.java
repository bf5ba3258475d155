/*
 * Runs a timed remedial ("repair") session for one diagnosed exercise of a homework, as a page
 * inside the library's single-activity page manager. onCreateView reads the homework and an
 * exercise-status index from the current page's JSON parameters. It then loads the homework's
 * exercise list, selects the status at that index and fetches its repair exercises, which are
 * shown one at a time under a countdown. Each chain of steps runs through Handler callbacks: the
 * exercise-list handler, then the repair-exercise handler, then the answer handler after each
 * submit. The handlers share isFirst, what, exerciseDataIndex and isBeenCalledUpdateRepairPhase,
 * and reporting the result goes through updateRepairPhase, whose handlers refresh the homework
 * phase and navigate back.
 */
package com.syterix.libmyhomework.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libmyhomework.InitLibMyHomework;
import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.dialog.TxtTipDialog;
import com.syterix.libmyhomework.keyboard.MyKey;
import com.syterix.libmyhomework.keyboard.MyKeyboardView;
import com.syterix.libmyhomework.view.DraftPaperView;
import com.syterix.libmyhomework.view.EditHomeworkTimingView;
import com.syterix.libmyhomework.view.ExerciseView;
import com.syterix.libmyhomework.view.OrgHomeworkView;
import com.syterix.mycontrol.textview.MyEditView;
import com.syterix.mylibaquapaas.assignment.Exercise;
import com.syterix.mylibaquapaas.assignment.MyExerciseStatus;
import com.syterix.mylibaquapaas.assignment.MyHomework;
import com.syterix.mylibaquapaas.assignment.MyHomeworkPhase;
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
 * 学生做练习页面（补救）
 */
public class EditHWJiuZhengPage extends MyFragment {
    /**
     * One logger shared by every instance of the page; exceptions caught here are printed through
     * it by ConfigureLog4J.
     */
    private static Logger Log = Logger.getLogger(EditHWJiuZhengPage.class);

    /**
     * Taken from the page parameter; if it stays null, onCreateView leaves the page right away
     * without reporting anything.
     */
    private MyHomework myHomework = null;
    /**
     * Keys looked up in the current page's parameter JSON; the caller stores the MyHomework object
     * itself under the first key and an int index under the second.
     */
    public static final String PARAM_MY_HOMEWORK = "param_my_homework";
    public static final String PARAM_MY_EXERCISE_STATUS_DATA_INDEX = "param_my_exercise_status_data_index";
    /**
     * Looked up by the library's activity name; it is used to read the page parameters, flag the
     * previous page and navigate back, and each of those steps is skipped when it is null.
     */
    private SingleActivityPageManager manager = null;
    private Context mContext = null;

    private EditHomeworkTimingView timingView_ehtv = null;
    private ExerciseView exerciseView_ev = null;
    private MyKeyboardView myKeyboard_mkv = null;
    private OrgHomeworkView orgHomework_ohv = null;

    /**
     * Refilled from getDiagnoseExerciseStatus on every successful list load;
     * myExerciseStatusDataIndex picks one entry, and that entry becomes myExerciseStatus, which
     * every answer and report goes through.
     */
    private ArrayList<MyExerciseStatus> myExerciseStatusData = new ArrayList<MyExerciseStatus>();
    private int myExerciseStatusDataIndex = 0;
    private MyExerciseStatus myExerciseStatus = null;

    /**
     * Holds the current batch of repair exercises; the repair-exercise handler replaces it on each
     * fetch and resets the index to 0, and the answer handler advances the index.
     */
    private ArrayList<Exercise> exerciseData = new ArrayList<Exercise>();
    private int exerciseDataIndex = 0;


    /**
     * Overwritten by each of the timeout and no-more-exercises paths; only the latest dialog is
     * referenced.
     */
    private TxtTipDialog txtTipDialog = null;

    private DraftPaperView draftPaperView_dpv = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.info("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // The container is dereferenced here, so this page must be inflated into a parent.
        mContext = container.getContext();
        Activity activity = getActivity();
        if (activity != null) {
            // Locks the screen to portrait and sets the window to pan rather than resize when the
            // soft keyboard opens.
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // The instance is discarded, so it works only through side effects on state that later
        // DisplayUtil calls, such as px2sp in init, read.
        new DisplayUtil(mContext, 720, 1231);


        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibMyHomework.activityName);
        if (manager != null) {
            SingleActivityPage currentPage = manager.getCurrentPageLink();
            if (currentPage != null) {
                JSONObject param = currentPage.getPageParameter();
                if (param != null) {
                    try {
                        if ((param.has(PARAM_MY_HOMEWORK)) && (!param.isNull(PARAM_MY_HOMEWORK))) {
                            // A value that is not a MyHomework throws ClassCastException; it is
                            // caught below and leaves myHomework null. A failing getInt likewise
                            // leaves the index at 0.
                            myHomework = (MyHomework) param.get(PARAM_MY_HOMEWORK);
                        }
                        if ((param.has(PARAM_MY_EXERCISE_STATUS_DATA_INDEX))
                                && (!param.isNull(PARAM_MY_EXERCISE_STATUS_DATA_INDEX))) {
                            myExerciseStatusDataIndex = param.getInt(PARAM_MY_EXERCISE_STATUS_DATA_INDEX);
                        }
                    } catch (Exception e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }

        View view = inflater.inflate(R.layout.modm_mhw_edithw_jiu_zheng_page, container, false);
        init(view);
        if (myHomework != null) {
            // Each submit moves on to the next repair exercise, so the submit button is restyled
            // as a "next question" button.
            exerciseView_ev.setSubmitBtBgRes(R.drawable.limhw_ehp_blue_btn_bg);
            exerciseView_ev.setSubmitBtTxt("下一题");
            getMyHomeworkExerciseList();
        } else {
            // Setting the flag first makes back(true) call manager.back directly instead of
            // reporting a failed repair for a homework that never loaded.
            isBeenCalledUpdateRepairPhase = true;
            back(true);
        }


        return view;
    }

    private void init(View view) {
        Log.info("init");

        LinearLayout root_ll = (LinearLayout) view.findViewById(R.id.limhw_edhwjzp_root_ll);
        // A tap on empty page area hides both the system keyboard of the focused field and the
        // custom keyboard.
        root_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("root_ll onClick");
                hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
                myKeyboard_mkv.hide();
            }
        });

        RelativeLayout pageTitleRoot_rl = (RelativeLayout) view.findViewById(R.id.limhw_edhwjzp_pageTitleRoot_rl);
        ViewUtils.setViewLayoutParams(pageTitleRoot_rl, ViewGroup.LayoutParams.MATCH_PARENT, 70);

        ImageView backBtn_iv = (ImageView) view.findViewById(R.id.limhw_edhwjzp_backBtn_iv);
        ViewUtils.setViewLayoutParams(backBtn_iv, 89, ViewGroup.LayoutParams.MATCH_PARENT);
        backBtn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(true);
            }
        });

        TextView textBtn_tv = (TextView) view.findViewById(R.id.limhw_edhwjzp_textBtn_tv);
        ViewUtils.setViewLayoutParams(textBtn_tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new float[]{0f, 0f, 30f});
        textBtn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("查看原题");
                // The original exercise can be viewed only after the list load has selected a
                // status.
                if (myHomework != null && myExerciseStatus != null) {
                    orgHomework_ohv.show(myHomework.homework_name, myExerciseStatus.exercise);
                }
            }
        });

        TextView pageTitle_tv = (TextView) view.findViewById(R.id.limhw_edhwjzp_pageTitle_tv);
        pageTitle_tv.setTextSize(DisplayUtil.px2sp(30f));

        ImageView caoGaoBtn_iv = (ImageView) view.findViewById(R.id.limhw_edhwjzp_caoGaoBtn_iv);
        ViewUtils.setViewLayoutParams(caoGaoBtn_iv, 80, 70, new float[]{0f, 0f, 25f});
        caoGaoBtn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the draft paper. While the custom keyboard is open, the draft gets the
                // root height minus the key area (root 1200, keys 400 gives 800); otherwise -1 is
                // passed.
                if (draftPaperView_dpv.isShow()) {
                    draftPaperView_dpv.hide();
                } else {
                    if (myKeyboard_mkv.isShow()) {
                        draftPaperView_dpv.show(root_ll.getHeight() - myKeyboard_mkv.getKeysHeight());
                    } else {
                        draftPaperView_dpv.show(-1);
                    }
                }
            }
        });
        draftPaperView_dpv = (DraftPaperView) view.findViewById(R.id.limhw_edhwjzp_draftPaperView_dpv);

        timingView_ehtv = (EditHomeworkTimingView) view.findViewById(R.id.limhw_edhwjzp_timingView_ehtv);
        // When the countdown ends, a timeout dialog appears; closing it reports a failed repair.
        timingView_ehtv.setCallBackListener(new EditHomeworkTimingView.CallBackListener() {
            @Override
            public void countdownEnds() {
                Log.info("timingView_ehtv countdownEnds");
                txtTipDialog = new TxtTipDialog(mContext, null, "同学你好，本次补救已超时。请明天继续加油吧～",
                        "关 闭", null, new TxtTipDialog.OnCallbackListener() {
                    @Override
                    public void btn1Callback() {
                        Log.info("txtTipDialog btn1Callback");
                        // updateRepairPhase ignores this call if a report was already sent, so
                        // this dialog and the answer handler cannot both report.
                        updateRepairPhase(false);
                    }

                    @Override
                    public void btn2Callback() {

                        Log.info("txtTipDialog btn2Callback");
                    }
                });

                txtTipDialog.show();
            }
        });

        /**
         * 答题页面
         **/
        exerciseView_ev = (ExerciseView) view.findViewById(R.id.limhw_edhwjzp_exerciseView_ev);
        exerciseView_ev.setCallBackListener(new ExerciseView.CallBackListener() {
            @Override
            public boolean onTouchEditView(MyEditView oldMyEditView, MyEditView myEditView, ArrayList<MyKey> myKeys) {
                Log.info("ExerciseView.CallBackListener onTouchEditView prevEditView=" + oldMyEditView + "; currEditView=" + myEditView
                        + "; currMyKeys=" + myKeys);
                boolean result = false;
                if (myEditView != null) {
                    result = true;
                    if (myEditView.getDisableShowSoftInput()) {
                        hideSoftKeyBoard(oldMyEditView);
                        myKeyboard_mkv.show(myKeys, myEditView);
                    } else {
                        myKeyboard_mkv.hide();
                        showSoftKeyBoard(myEditView);
                    }
                }
                return result;
            }

            @Override
            public boolean onTouchNoEditView() {
                Log.info("onTouchNoEditView");
                hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
                myKeyboard_mkv.hide();
                return true;
            }

            @Override
            public void submitBtOnClick(Exercise myExercise) {
                Log.info("ExerciseView.CallBackListener submitBtOnClick exercise=" + myExercise);
                if (myHomework != null && myExerciseStatus != null && myExercise != null) {
                    InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
                    myExerciseStatus.answerExercise(myExercise, (int) timingView_ehtv.getTimeLength(), answerExerciseHandler);
                }
            }
        });

        /**
         * 键盘
         **/
        myKeyboard_mkv = (MyKeyboardView) view.findViewById(R.id.limhw_edhwjzp_myKeyboard_mkv);
        myKeyboard_mkv.setRootView(root_ll);
        myKeyboard_mkv.setCallBackListener(new MyKeyboardView.CallBackListener() {
            @Override
            public void nextEmptyClick() {
                Log.info("MyKeyboardView.CallBackListener nextEmptyClick");
                MyEditView nextMyEditView = exerciseView_ev.getNextMyEditView();
                if (nextMyEditView != null) {
                    if (nextMyEditView.getDisableShowSoftInput()) {
                        hideSoftKeyBoard(exerciseView_ev.getPrevFocusMyEditView());
                        myKeyboard_mkv.show(exerciseView_ev.getCurrMykeys(), nextMyEditView);
                    } else {
                        myKeyboard_mkv.hide();
                        showSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
                    }
                }
            }
        });

        orgHomework_ohv = (OrgHomeworkView) view.findViewById(R.id.limhw_edhwjzp_orgHomework_ohv);
    }

    /**
     * Starts the load chain; getMyHomeworkExerciseListHandler receives the result.
     */
    private void getMyHomeworkExerciseList() {
        Log.info("getMyHomeworkExerciseList");
        if (myHomework != null) {
            InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
            myHomework.getMyHomeworkExerciseList(getMyHomeworkExerciseListHandler);
        }
    }

    /**
     * what 0 is success. On success, the status list is rebuilt and the entry at the requested
     * index is chosen. Every failure (bad code, index out of range, null entry) marks the session
     * as reported and leaves without sending a result.
     */
    private Handler getMyHomeworkExerciseListHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getMyHomeworkExerciseListHandler msg.what=" + msg.what);
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            if (msg.what == 0) {
                myExerciseStatusData.clear();
                myHomework.getDiagnoseExerciseStatus(myExerciseStatusData);
                if (myHomework != null && myExerciseStatusDataIndex >= 0 && myExerciseStatusDataIndex < myExerciseStatusData.size()) {
                    myExerciseStatus = myExerciseStatusData.get(myExerciseStatusDataIndex);
                    if (myExerciseStatus != null) {
                        // The repair exercises are initialised before the first fetch, and isFirst
                        // tells the next two steps that this is the session's start.
                        myExerciseStatus.initRepairExercises();
                        isFirst = true;
                        getRepairExercises();
                    } else {
                        Log.info("getMyHomeworkExerciseList 失败3");
                        isBeenCalledUpdateRepairPhase = true;
                        back(true);
                    }
                } else {
                    Log.info("getMyHomeworkExerciseList 失败2");
                    isBeenCalledUpdateRepairPhase = true;
                    back(true);
                }
            } else {
                Log.info("getMyHomeworkExerciseList 失败1");
                isBeenCalledUpdateRepairPhase = true;
                back(true);
            }
            return false;
        }
    });

    /**
     * isFirst is true only between choosing the status and the first repair-exercise response.
     * what keeps the result code of the latest repair fetch; the answer handler reads code 2 as
     * "no more batches".
     */
    boolean isFirst = false;
    int what = -1;

    private void getRepairExercises() {
        Log.info("getRepairExercises isFirst=" + isFirst);
        if (myExerciseStatus != null) {
            InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
            myExerciseStatus.getRepairExercises(getRepairExercisesHandler);
        }
    }

    /**
     * Codes 0 and 2 both deliver a batch. Code 2 also marks it as the last one, checked when its
     * final exercise is answered.
     */
    private Handler getRepairExercisesHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getRepairExercisesHandler msg.what=" + msg.what);
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            what = msg.what;
            if (what == 0 || what == 2) {
                exerciseDataIndex = 0;
                exerciseData.clear();
                myExerciseStatus.getRepairExercises(exerciseData);
                drawTiByExercise();
            } else {
                Log.info("getRepairExercisesHandler 失败");
                // A failed first fetch leaves without a report. A failed later fetch calls
                // back(true) with the flag still false, so a failed repair is reported.
                if (isFirst) {
                    isBeenCalledUpdateRepairPhase = true;
                }
                back(true);
            }
            // Cleared after any response, so later fetches renew the countdown instead of
            // restarting it.
            isFirst = false;
            return false;
        }
    });

    /**
     * The first draw starts a countdown with progress bar from the repair phase time limit; later
     * draws call renewTiming. The exercise is drawn only when the index is inside the batch, so an
     * empty batch leaves the old exercise on screen.
     */
    private void drawTiByExercise() {
        Log.info("drawTiByExercise isFirst=" + isFirst + "; exerciseDataIndex=" + exerciseDataIndex + "; exerciseData.size=" + exerciseData.size());
        if (myHomework != null) {
            if (isFirst) {
                timingView_ehtv.setData(EditHomeworkTimingView.Mode.timeAndProgressbar, myHomework.getRepairPhaseTimeLimit(), 0, 0);
            } else {
                timingView_ehtv.renewTiming();
            }
            if (myExerciseStatus != null && exerciseDataIndex >= 0 && exerciseDataIndex < exerciseData.size()) {
                exerciseView_ev.setData(exerciseData.get(exerciseDataIndex), true, true);
            }
        }
    }

    /**
     * msg.what is not read; the loader is hidden and the next step depends on the timer and the
     * run of correct answers.
     */
    private Handler answerExerciseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("answerExerciseHandler msg.what=" + msg.what);
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            if (myHomework != null && myExerciseStatus != null) {
                // A timing view length of zero or less is treated as a timeout and goes to the
                // timeout dialog below.
                if (timingView_ehtv.getTimeLength() > 0) {
                    int number = myHomework.getRepairPhaseExerciseNumber();
                    int maxNumber = myExerciseStatus.maxContinuousRightExcerciseNumber();
                    Log.info("answerExerciseHandler number=" + number + "; maxNumber=" + maxNumber);
                    // If the longest run of consecutive correct answers reaches the phase target,
                    // the repair succeeds. Example: a target of 3 and a run of 3 report success; a
                    // run of 2 continues.
                    if (maxNumber >= number) {
                        updateRepairPhase(true);
                    } else {
                        if (exerciseDataIndex >= 0) {
                            // The last exercise of a batch either ends the session, when the batch
                            // came with code 2, or fetches another batch. With an empty batch
                            // (size 0, index 0) neither branch matches and the answer has no
                            // effect.
                            if (exerciseDataIndex == exerciseData.size() - 1) {
                                if (what == 2) {
                                    Log.info("没有更多");
                                    txtTipDialog = new TxtTipDialog(mContext, null, "同学你好，本次补救已超时。请明天继续加油吧～",
                                            "关 闭", null, new TxtTipDialog.OnCallbackListener() {
                                        @Override
                                        public void btn1Callback() {
                                            Log.info("txtTipDialog btn1Callback");
                                            updateRepairPhase(false);
                                        }

                                        @Override
                                        public void btn2Callback() {

                                            Log.info("txtTipDialog btn2Callback");
                                        }
                                    });

                                    txtTipDialog.show();
                                } else {
                                    getRepairExercises();
                                }
                            } else if (exerciseDataIndex < exerciseData.size() - 1) {
                                exerciseDataIndex++;
                                drawTiByExercise();
                            }
                        }
                    }
                } else {
                    Log.info("超时");
                    txtTipDialog = new TxtTipDialog(mContext, null, "同学你好，本次补救已超时。请明天继续加油吧～",
                            "关 闭", null, new TxtTipDialog.OnCallbackListener() {
                        @Override
                        public void btn1Callback() {
                            Log.info("txtTipDialog btn1Callback");
                            updateRepairPhase(false);
                        }

                        @Override
                        public void btn2Callback() {

                            Log.info("txtTipDialog btn2Callback");
                        }
                    });

                    txtTipDialog.show();
                }
            }
            return false;
        }
    });

    /**
     * Ensures at most one result is sent. Early exits also set it, so that back() then navigates
     * without reporting.
     */
    private boolean isBeenCalledUpdateRepairPhase = false;

    private void updateRepairPhase(boolean result) {
        Log.info("updateRepairPhase isAnswerSuccess=" + result + "; isBeenCalledUpdateRepairPhase=" + isBeenCalledUpdateRepairPhase);
        if (!isBeenCalledUpdateRepairPhase && myHomework != null && myExerciseStatus != null && myExerciseStatus.exercise != null) {
            isBeenCalledUpdateRepairPhase = true;
            // Time used is the phase limit minus what remains on the countdown, in the same units;
            // a limit of 600 with 150 remaining gives 450.
            int answer_use_time = (int) (myHomework.getRepairPhaseTimeLimit() - timingView_ehtv.getDaoJiShiTimeLength());
            Log.info("answerExerciseHandler answer_use_time=" + answer_use_time);
            InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
            myExerciseStatus.updateRepairPhase(answer_use_time, result, updateRepairPhaseHandler);
        }
    }

    /**
     * Runs for any result code. The phase is refreshed next, and the loader stays visible until
     * updatePhaseHandler hides it.
     */
    private Handler updateRepairPhaseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("updateRepairPhaseHandler msg.what=" + msg.what);
            myHomework.updatePhase(updatePhaseHandler);
            return false;
        }
    });


    /**
     * Navigates back in every path except one: the homework is finished but manager is null. When
     * the phase is no longer "repair", a previous ProblemListPage gets setIsBack(false) before
     * leaving. The flag is already set by now, so back(true) calls manager.back.
     */
    private Handler updatePhaseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("updatePhaseHandler msg.what=" + msg.what);
            boolean isBack = false;
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            if (myHomework != null && myExerciseStatus != null && myExerciseStatus.exercise != null) {
                MyHomeworkPhase myHomeworkPhase = myHomework.getCurrentPhase();
                if (myHomeworkPhase != null && !TextUtils.isEmpty(myHomeworkPhase.name)) {
                    Log.info("updatePhaseHandler myHomeworkPhase.name=" + myHomeworkPhase.name);
                    if (myHomeworkPhase.name.contentEquals("repair")) {
                        back(true);
                        isBack = true;
                    } else if (myHomework.isAlreadyFinish()) {
                        if (manager != null) {
                            SingleActivityPage prevSingleActivityPage = manager.getPrevPageLink();
                            if (prevSingleActivityPage != null) {
                                String prevPageName = prevSingleActivityPage.getPageName();
                                if (!TextUtils.isEmpty(prevPageName) && prevPageName.contentEquals(ProblemListPage.class.getName())) {
                                    prevSingleActivityPage.setIsBack(false);
                                }
                            }
                            back(true);
                        }
                        isBack = true;
                    }
                }
            }
            Log.info("updatePhaseHandler isBack=" + isBack);
            if (!isBack && manager != null) {
                SingleActivityPage prevSingleActivityPage = manager.getPrevPageLink();
                if (prevSingleActivityPage != null) {
                    String prevPageName = prevSingleActivityPage.getPageName();
                    if (!TextUtils.isEmpty(prevPageName) && prevPageName.contentEquals(ProblemListPage.class.getName())) {
                        prevSingleActivityPage.setIsBack(false);
                    }
                }
                back(true);
            }
            return false;
        }
    });

    /**
     * Both keyboard helpers go through the host interface's InputMethodManager and do nothing for
     * a null field.
     */
    private void showSoftKeyBoard(EditText editText) {
        Log.info("showSoftKeyBoard editText=" + editText);
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) InitLibMyHomework.mainInterface.getSystemService(Context.INPUT_METHOD_SERVICE);
            InitLibMyHomework.mainInterface.showSoftKeyboard(imm, editText);
        }
    }

    private void hideSoftKeyBoard(EditText editText) {
        Log.info("hideSoftKeyBoard editText=" + editText);
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) InitLibMyHomework.mainInterface.getSystemService(Context.INPUT_METHOD_SERVICE);
            InitLibMyHomework.mainInterface.hideSoftKeyboard(imm, editText.getWindowToken());
        }
    }

    /**
     * With _isBack false, the first call closes the custom keyboard (restoring the draft paper to
     * full height), and a later call closes the original-exercise view. Otherwise the page leaves:
     * it waits 300 ms on the calling thread and then calls manager.back if a result was already
     * reported. If not, it reports a failure, and the update handlers call back(true) again
     * afterwards.
     */
    public synchronized void back(boolean _isBack) {
        Log.info("back _isBack=" + _isBack + "; isBeenCalledUpdateRepairPhase=" + isBeenCalledUpdateRepairPhase);
        if (!_isBack && myKeyboard_mkv.isShow()) {
            hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
            myKeyboard_mkv.hide();
            if (draftPaperView_dpv.isShow()) {
                draftPaperView_dpv.changeRootHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else if (!_isBack && orgHomework_ohv.isShow()) {
            orgHomework_ohv.hide();
        } else {
            if (isBeenCalledUpdateRepairPhase) {
                if (manager != null) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                    manager.back();
                }
            } else {
                updateRepairPhase(false);
            }
        }
    }

    @Override
    public void onStart() {
        Log.info("onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.info("onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.info("onPause");
        // Hides the loader, which a pending request may have left showing over the next page.
        InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.info("onDestroy");
        // Assumes init has run, since these views are dereferenced without checks; it closes both
        // keyboards and tears down the timer, the keyboard and the draft paper.
        hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
        myKeyboard_mkv.hide();
        timingView_ehtv.destory();
        myKeyboard_mkv.destory();
        draftPaperView_dpv.hide();
        super.onDestroy();
    }

}
