/*
 * Shows the advanced exercises of one homework one at a time and walks the student through
 * answering them. onCreateView reads the homework and a starting index from the current page's
 * parameters, builds the views in init, then asks the homework for its exercise list; the list
 * handler fills myExerciseStatusData and calls updateExerciseStatus. Each exercise is drawn
 * directly if finished, or after updateNewPhase if not. The submit button either answers the
 * exercise or moves the shared index forward, and past the last one updatePhase runs and the page
 * goes back. Touches on answer fields pick between the custom keyboard and the system soft
 * keyboard.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libmyhomework.InitLibMyHomework;
import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.keyboard.MyKey;
import com.syterix.libmyhomework.keyboard.MyKeyboardView;
import com.syterix.libmyhomework.view.DraftPaperView;
import com.syterix.libmyhomework.view.EditHomeworkTimingView;
import com.syterix.libmyhomework.view.ExerciseView;
import com.syterix.mycontrol.textview.MyEditView;
import com.syterix.mylibaquapaas.assignment.Exercise;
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

public class EditHWTuoZhanPage extends MyFragment {
    private static Logger Log = Logger.getLogger(EditHWTuoZhanPage.class);

    /**
     * Key in the page parameter JSON under which the MyHomework object itself is stored, so it is
     * read back with get and a cast rather than parsed.
     */
    public static final String PARAM_MY_HOMEWORK = "param_my_homework";
    /**
     * Key for the index of the exercise to open first; when absent the index stays at 0.
     */
    public static final String PARAM_MY_EXERCISE_STATUS_DATA_INDEX = "param_my_exercise_status_data_index";
    private MyHomework myHomework = null;
    private SingleActivityPageManager manager = null;

    private EditHomeworkTimingView timingView_ehtv = null;
    private ExerciseView exerciseView_ev = null;
    private MyKeyboardView myKeyboard_mkv = null;
    private DraftPaperView draftPaperView_dpv = null;

    /**
     * Filled by the homework's getAdvancedExerciseList once the list request succeeds;
     * myExerciseStatusDataIndex points into it and myExerciseStatus caches the entry at that
     * index.
     */
    private ArrayList<MyExerciseStatus> myExerciseStatusData = new ArrayList<>();
    private int myExerciseStatusDataIndex = 0;
    private MyExerciseStatus myExerciseStatus = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.info("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // container is dereferenced here, so this fragment must be attached with a parent view
        // group.
        Context context = container.getContext();
        Activity activity = getActivity();
        if (activity != null) {
            if(activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // SOFT_INPUT_ADJUST_PAN pans the window instead of resizing it when the system
            // keyboard opens, keeping the focused field visible.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        new DisplayUtil(context, 720, 1231);
        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibMyHomework.activityName);

        if (manager != null) {
            SingleActivityPage currSinglePage = manager.getCurrentPageLink();
            if (currSinglePage != null) {
                JSONObject onwPrivateParam = currSinglePage.getPageParameter();
                if (onwPrivateParam != null) {
                    try {
                        if (onwPrivateParam.has(PARAM_MY_HOMEWORK)) {
                            if (!onwPrivateParam.isNull(PARAM_MY_HOMEWORK)) {
                                // A wrong type here throws ClassCastException, which the catch
                                // below logs, leaving myHomework null so the page goes back.
                                myHomework = (MyHomework) onwPrivateParam.get(PARAM_MY_HOMEWORK);
                            }
                        }
                        if (onwPrivateParam.has(PARAM_MY_EXERCISE_STATUS_DATA_INDEX)) {
                            if (!onwPrivateParam.isNull(PARAM_MY_EXERCISE_STATUS_DATA_INDEX)) {
                                myExerciseStatusDataIndex = onwPrivateParam.getInt(PARAM_MY_EXERCISE_STATUS_DATA_INDEX);
                            }
                        }
                    } catch (Exception e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }

        View rootView = inflater.inflate(R.layout.modm_mhw_edithw_tuo_zhan_page, container, false);
        // init must run before the homework check, because setSubmitBtBgRes and back rely on the
        // views it looks up.
        init(rootView);
        if (myHomework != null) {
            exerciseView_ev.setSubmitBtBgRes(R.drawable.limhw_ehp_tuozhan_btn_bg);
            getMyHomeworkExerciseList();
        } else {
            // With no homework there is nothing to show, so the page pops itself straight away.
            back(true);
        }
        return rootView;
    }

    private void init(View rootView) {
        Log.info("init");
        LinearLayout root_ll = (LinearLayout) rootView.findViewById(R.id.limhw_edhwtzp_root_ll);
        // Tapping empty page area closes whichever keyboard is open.
        root_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.info("root_ll onClick");
                hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
                myKeyboard_mkv.hide();
            }
        });
        RelativeLayout pageTitleRoot_rl = (RelativeLayout) rootView.findViewById(R.id.limhw_edhwtzp_pageTitleRoot_rl);
        ViewUtils.setViewLayoutParams(pageTitleRoot_rl, ViewGroup.LayoutParams.MATCH_PARENT, 70);
        ImageView backBtn_iv = (ImageView) rootView.findViewById(R.id.limhw_edhwtzp_backBtn_iv);
        ViewUtils.setViewLayoutParams(backBtn_iv, 89, ViewGroup.LayoutParams.MATCH_PARENT);
        backBtn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(false);
            }
        });
        TextView pageTitle_tv = (TextView) rootView.findViewById(R.id.limhw_edhwtzp_pageTitle_tv);
        pageTitle_tv.setTextSize(DisplayUtil.px2sp(30));
        ImageView caoGaoBtn_iv = (ImageView) rootView.findViewById(R.id.limhw_edhwtzp_caoGaoBtn_iv);
        // Listeners set up here and below use draftPaperView_dpv, exerciseView_ev and
        // myKeyboard_mkv, which are assigned later in init; this works only because the listeners
        // run after init returns.
        ViewUtils.setViewLayoutParams(caoGaoBtn_iv, 80, 70, new float[]{0, 0, 25});
        caoGaoBtn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (draftPaperView_dpv.isShow()) {
                    draftPaperView_dpv.hide();
                } else {
                    if (myKeyboard_mkv.isShow()) {
                        // When the custom keyboard is up, the draft paper gets only the space
                        // above its keys, for example a 1200 high root with 400 high keys gives
                        // 800; -1 is passed otherwise.
                        draftPaperView_dpv.show(root_ll.getHeight() - myKeyboard_mkv.getKeysHeight());
                    } else {
                        draftPaperView_dpv.show(-1);
                    }
                }
            }
        });

        draftPaperView_dpv = (DraftPaperView) rootView.findViewById(R.id.limhw_edhwtzp_draftPaperView_dpv);

        timingView_ehtv = (EditHomeworkTimingView) rootView.findViewById(R.id.limhw_edhwtzp_timingView_ehtv);

        exerciseView_ev = (ExerciseView) rootView.findViewById(R.id.limhw_edhwtzp_exerciseView_ev);
        exerciseView_ev.setCallBackListener(new ExerciseView.CallBackListener() {
            @Override
            public boolean onTouchEditView(MyEditView prevEditView, MyEditView currEditView, ArrayList<MyKey> currMyKeys) {
                Log.info("ExerciseView.CallBackListener onTouchEditView prevEditView=" + prevEditView + "; currEditView=" + currEditView + "; currMyKeys=" + currMyKeys);
                boolean ret = false;
                if (currEditView != null) {
                    if (currEditView.getDisableShowSoftInput()) {
                        hideSoftKeyBoard(prevEditView);
                        myKeyboard_mkv.show(currMyKeys, currEditView);
                    } else {
                        myKeyboard_mkv.hide();
                        showSoftKeyBoard(currEditView);
                    }
                    ret = true;
                }
                return ret;
            }

            @Override
            public boolean onTouchNoEditView() {
                Log.info("onTouchNoEditView");
                hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
                myKeyboard_mkv.hide();
                return true;
            }

            @Override
            public void submitBtOnClick(Exercise exercise) {
                Log.info("ExerciseView.CallBackListener submitBtOnClick exercise=" + exercise);
                if (myHomework != null && myExerciseStatus != null && exercise != null) {
                    // An unfinished exercise is answered first, sending the elapsed time from the
                    // timing view. A finished one only moves on: with 3 exercises, index 1 goes to
                    // 2 and redraws, while index 2 is the last and triggers updatePhase, whose
                    // handler pops the page.
                    if (!myExerciseStatus.isAlreadyFinish()) {
                        InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
                        myExerciseStatus.answerExercise(exercise, (int) (timingView_ehtv.getTimeLength()), answerExerciseHandler);
                    } else {
                        if (myExerciseStatusDataIndex >= 0) {
                            if (myExerciseStatusDataIndex < myExerciseStatusData.size() - 1) {
                                myExerciseStatusDataIndex += 1;
                                updateExerciseStatus();
                            } else {
                                myHomework.updatePhase(updatePhaseHandler);
                            }
                        }
                    }
                }
            }
        });

        myKeyboard_mkv = (MyKeyboardView) rootView.findViewById(R.id.limhw_edhwtzp_myKeyboard_mkv);
        myKeyboard_mkv.setRootView(root_ll);
        myKeyboard_mkv.setCallBackListener(new MyKeyboardView.CallBackListener() {
            @Override
            public void nextEmptyClick() {
                Log.info("MyKeyboardView.CallBackListener nextEmptyClick");
                MyEditView myEditView = exerciseView_ev.getNextMyEditView();
                if (myEditView != null) {
                    if (myEditView.getDisableShowSoftInput()) {
                        hideSoftKeyBoard(exerciseView_ev.getPrevFocusMyEditView());
                        myKeyboard_mkv.show(exerciseView_ev.getCurrMykeys(), myEditView);
                    } else {
                        myKeyboard_mkv.hide();
                        showSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
                    }
                }
            }
        });
    }

    private void getMyHomeworkExerciseList() {
        Log.info("getMyHomeworkExerciseList");
        // Shows the loading overlay, which the list handler hides whatever the result.
        if (myHomework != null) {
            InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
            myHomework.getMyHomeworkExerciseList(getMyHomeworkExerciseListHandler);
        }
    }

    /**
     * The Handler is created without a Looper argument, so messages run on the thread that built
     * the fragment; what == 0 means success. Returning false lets Handler's own handleMessage run
     * too.
     */
    private Handler getMyHomeworkExerciseListHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getMyHomeworkExerciseListHandler msg.what=" + msg.what);
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            if (msg.what == 0) {
                // Clearing first keeps a repeated request from appending the exercises twice.
                myExerciseStatusData.clear();
                myHomework.getAdvancedExerciseList(myExerciseStatusData);
                updateExerciseStatus();
            } else {
                Log.info("getMyHomeworkExerciseList 失败");
                // Without an exercise list the page cannot continue and leaves.
                back(true);
            }
            return false;
        }
    });

    private void updateExerciseStatus() {
        Log.info("updateExerciseStatus");
        if (myHomework != null) {
            // An index outside the list, including any index on an empty list, leaves the page as
            // it is with nothing drawn.
            if (myExerciseStatusDataIndex >= 0 && myExerciseStatusDataIndex < myExerciseStatusData.size()) {
                myExerciseStatus = myExerciseStatusData.get(myExerciseStatusDataIndex);
                if (myExerciseStatus != null) {
                    if (!myExerciseStatus.isAlreadyFinish()) {
                        InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
                        // The exercise is drawn only after updateNewPhase reports back through
                        // updateNewPhaseHandler.
                        myExerciseStatus.updateNewPhase(updateNewPhaseHandler);
                    } else {
                        drawTiByExercise(true);
                    }
                }
            }
        }
    }

    private Handler updateNewPhaseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("updateNewPhaseHandler msg.what=" + msg.what);
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            if (msg.what == 0) {
                drawTiByExercise(false);
            } else {
                Log.info("updateNewPhase 失败");
                back(true);
            }
            return false;
        }
    });

    private void drawTiByExercise(boolean _isAlreadyFinish) {
        Log.info("drawTiByExercise _isAlreadyFinish=" + _isAlreadyFinish);
        if (myHomework != null) {
            // Each exercise starts with the timing view reset to Mode.none and zero values.
            timingView_ehtv.setData(EditHomeworkTimingView.Mode.none, 0, 0, 0);
            if (myExerciseStatus != null) {
                // The label is "下一题" while exercises remain and "提交" on the last: with 3
                // exercises, indices 0 and 1 give the first and index 2 gives the second, since 3
                // < 3 fails.
                if (myExerciseStatusDataIndex + 1 < myExerciseStatusData.size()) {
                    exerciseView_ev.setSubmitBtTxt("下一题");
                } else {
                    exerciseView_ev.setSubmitBtTxt("提交");
                }
                // The second setData argument is true only for exercises not yet finished.
                if (_isAlreadyFinish) {
                    exerciseView_ev.setData(myExerciseStatus.exercise, false, true);
                } else {
                    exerciseView_ev.setData(myExerciseStatus.exercise, true, true);
                }
            }
        }
    }

    private Handler answerExerciseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("answerExerciseHandler msg.what=" + msg.what);
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            // Only a successful answer moves on; on failure the overlay is hidden and the same
            // exercise stays on screen.
            if (msg.what == 0) {
                if (myExerciseStatusDataIndex >= 0) {
                    if (myExerciseStatusDataIndex < myExerciseStatusData.size() - 1) {
                        myExerciseStatusDataIndex += 1;
                        updateExerciseStatus();
                    } else {
                        // After the last exercise is answered, the homework phase is updated and
                        // updatePhaseHandler then leaves the page.
                        InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
                        myHomework.updatePhase(updatePhaseHandler);
                    }
                }
            }
            return false;
        }
    });

    private Handler updatePhaseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("updatePhaseHandler msg.what=" + msg.what);
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            // The page goes back whether or not updatePhase succeeded.
            back(true);
            return false;
        }
    });

    private void showSoftKeyBoard(EditText editText) {
        Log.info("showSoftKeyBoard editText=" + editText);
        if (editText != null) {
            // Both keyboard helpers ignore a null field and pass the system InputMethodManager to
            // mainInterface, which does the actual showing or hiding.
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
     * With _isBack false and the custom keyboard open, a back press only closes the keyboards and,
     * if the draft paper is up, passes -1 to its changeRootHeight. Any other call pauses the
     * calling thread for 300 ms and then pops the page through the manager; nothing happens when
     * no manager was found.
     */
    public synchronized void back(boolean _isBack) {
        Log.info("back _isBack=" + _isBack);
        if (!_isBack && myKeyboard_mkv.isShow()) {
            hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
            myKeyboard_mkv.hide();
            if (draftPaperView_dpv.isShow()) {
                draftPaperView_dpv.changeRootHeight(-1);
            }
        } else {
            if (manager != null) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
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
        // Hides the loading overlay so it does not outlast this page when a request is still
        // running.
        InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.info("onDestroy");
        // Closes both keyboards and releases the timing view and custom keyboard before the
        // fragment is destroyed; every view used here comes from init.
        hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
        myKeyboard_mkv.hide();
        timingView_ehtv.destory();
        myKeyboard_mkv.destory();
        draftPaperView_dpv.hide();
        super.onDestroy();
    }
}
