/*
 * Shows one diagnose exercise of a homework, lets the student answer it with the custom key panel
 * or the system soft keyboard, and submits the answer. onCreateView reads the homework and an
 * exercise index from the current page's JSON parameter, wires the views in init, then asks the
 * homework for its exercise list. Each remote step replies through its own Handler in a fixed
 * chain: list loaded, then the status at the index is drawn; answer submitted, then a right or
 * wrong dialog; on a right answer the phase is updated, then the page returns to, or opens, the
 * problem list. myHomework, myExerciseStatusData, myExerciseStatusDataIndex and myExerciseStatus
 * are the state these handlers share.
 */
package com.syterix.libmyhomework.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import com.syterix.libmyhomework.CommonLibMyHomework;
import com.syterix.libmyhomework.InitLibMyHomework;
import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.dialog.ImageDialog;
import com.syterix.libmyhomework.dialog.TxtTipDialog;
import com.syterix.libmyhomework.keyboard.MyKey;
import com.syterix.libmyhomework.keyboard.MyKeyboardView;
import com.syterix.libmyhomework.view.DraftPaperView;
import com.syterix.libmyhomework.view.EditHomeworkTimingView;
import com.syterix.libmyhomework.view.ExerciseView;
import com.syterix.libmyhomework.view.WrongPointPromptView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page fragment for answering a single correction exercise. The loading layout is shown before
 * each request and hidden when its handler replies.
 */
public class EditHWDingZhengPage extends MyFragment
{
    /**
     * Key in the page parameter JSON whose value is cast straight to MyHomework, so it must hold
     * that object, not a JSON form of it.
     */
    public static final String PARAM_MY_HOMEWORK = "param_my_homework";
    /**
     * Key for the position in myExerciseStatusData of the status to show; read with getInt.
     */
    public static final String PARAM_MY_EXERCISE_STATUS_DATA_INDEX = "param_my_exercise_status_data_index";
    private static Logger Log = Logger.getLogger(EditHWDingZhengPage.class);

    /**
     * Stays null when the parameter is missing or bad; onCreateView then leaves the page at once.
     */
    private MyHomework myHomework = null;
    private SingleActivityPageManager manager = null;
    private Context mContext = null;

    private EditHomeworkTimingView timingView_ehtv = null;
    private ExerciseView exerciseView_ev = null;
    private MyKeyboardView myKeyboard_mkv = null;
    private WrongPointPromptView wrongPointPromptView_wppv = null;
    /**
     * Refilled by getDiagnoseExerciseStatus each time the exercise list loads.
     */
    private ArrayList<MyExerciseStatus> myExerciseStatusData = new ArrayList<MyExerciseStatus>();
    /**
     * Defaults to 0; every use checks it against myExerciseStatusData's size first.
     */
    private int myExerciseStatusDataIndex = 0;
    /**
     * Null until the list loads; submitting an answer and the phase update both need it set.
     */
    private MyExerciseStatus myExerciseStatus = null;

    private TxtTipDialog txtTipDialog = null;
    private ImageDialog imageDialog = null;
    private DraftPaperView draftPaperView_dpv = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Log.info("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // The context comes from the container, so this page expects to be inflated into a parent
        // view.
        mContext = container.getContext();
        Activity activity = getActivity();
        if(activity != null)
        {
            // Forces portrait; the request is only made when the activity is not already portrait.
            if(activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // ADJUST_PAN makes the window pan to keep the focused field visible instead of
            // resizing the layout.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // The constructor is called only for its effect on DisplayUtil; the instance itself is
        // dropped. The px2sp calls in init run after it.
        new DisplayUtil(mContext, 720, 1231);
        // If no manager is found, myHomework stays null and back(true) then does nothing, since it
        // needs the manager.
        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibMyHomework.activityName);
        if(manager != null)
        {
            SingleActivityPage currentPage = manager.getCurrentPageLink();
            if(currentPage != null)
            {
                JSONObject pageParameter = currentPage.getPageParameter();
                if(pageParameter != null)
                {
                    try
                    {
                        // has plus isNull skips both an absent key and a JSON null; a value of
                        // another type throws ClassCastException, caught below.
                        if(pageParameter.has(PARAM_MY_HOMEWORK) && !pageParameter.isNull(PARAM_MY_HOMEWORK))
                        {
                            myHomework = (MyHomework) pageParameter.get(PARAM_MY_HOMEWORK);
                        }
                        if(pageParameter.has(PARAM_MY_EXERCISE_STATUS_DATA_INDEX) && !pageParameter.isNull(PARAM_MY_EXERCISE_STATUS_DATA_INDEX))
                        {
                            // A value getInt cannot turn into an int throws JSONException, caught
                            // below, and the index stays 0.
                            myExerciseStatusDataIndex = pageParameter.getInt(PARAM_MY_EXERCISE_STATUS_DATA_INDEX);
                        }
                    }
                    catch(Exception e)
                    {
                        // Any failure here leaves the fields at their defaults.
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }
        View view = inflater.inflate(R.layout.modm_mhw_edithw_ding_zheng_page, container, false);
        init(view);
        // Without a homework there is nothing to load, so the page goes straight back.
        if(myHomework != null)
        {
            exerciseView_ev.setSubmitBtBgRes(R.drawable.limhw_ehp_blue_btn_bg);
            exerciseView_ev.setSubmitBtTxt("提交");
            getMyHomeworkExerciseList();
        }
        else
        {
            // true skips the prompt and keyboard checks in back and goes to the manager.
            back(true);
        }
        return view;
    }

    private void init(View view)
    {
        Log.info("init");
        // A tap on the empty root area closes both the system soft keyboard and the custom key
        // panel.
        LinearLayout root_ll = (LinearLayout) view.findViewById(R.id.limhw_edhwdzp_root_ll);
        root_ll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.info("root_ll onClick");
                hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
                myKeyboard_mkv.hide();
            }
        });
        RelativeLayout pageTitleRoot_rl = (RelativeLayout) view.findViewById(R.id.limhw_edhwdzp_pageTitleRoot_rl);
        // The numeric sizes here and below are passed to ViewUtils together with the DisplayUtil
        // setup above.
        ViewUtils.setViewLayoutParams(pageTitleRoot_rl, ViewGroup.LayoutParams.MATCH_PARENT, 70);
        ImageView backBtn_iv = (ImageView) view.findViewById(R.id.limhw_edhwdzp_backBtn_iv);
        ViewUtils.setViewLayoutParams(backBtn_iv, 89, ViewGroup.LayoutParams.MATCH_PARENT);
        backBtn_iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                back(false);
            }
        });
        TextView textBtn_tv = (TextView) view.findViewById(R.id.limhw_edhwdzp_textBtn_tv);
        ViewUtils.setViewLayoutParams(textBtn_tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new float[]{0, 0, 30});
        textBtn_tv.setTextSize(DisplayUtil.px2sp(27));
        textBtn_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Log.info("错误提示");
                // Passes the current status, which is null until the exercise list has loaded.
                wrongPointPromptView_wppv.show(myExerciseStatus);
            }
        });
        TextView pageTitle_tv = (TextView) view.findViewById(R.id.limhw_edhwdzp_pageTitle_tv);
        pageTitle_tv.setTextSize(DisplayUtil.px2sp(30));
        ImageView caoGaoBtn_iv = (ImageView) view.findViewById(R.id.limhw_edhwdzp_caoGaoBtn_iv);
        ViewUtils.setViewLayoutParams(caoGaoBtn_iv, 80, 70, new float[]{0, 0, 25});
        caoGaoBtn_iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles the draft paper. With the custom key panel open, the height passed is
                // the root height minus the panel's key height, e.g. root 1200 and keys 400 give
                // 800; otherwise -1 is passed.
                if(draftPaperView_dpv.isShow())
                {
                    draftPaperView_dpv.hide();
                }
                else
                {
                    if(myKeyboard_mkv.isShow())
                    {
                        draftPaperView_dpv.show(root_ll.getHeight() - myKeyboard_mkv.getKeysHeight());
                    }
                    else
                    {
                        draftPaperView_dpv.show(-1);
                    }
                }
            }
        });
        // These fields are set after the listeners above that use them, which is fine because
        // those listeners only run on a later click.
        draftPaperView_dpv = (DraftPaperView) view.findViewById(R.id.limhw_edhwdzp_draftPaperView_dpv);
        timingView_ehtv = (EditHomeworkTimingView) view.findViewById(R.id.limhw_edhwdzp_timingView_ehtv);
        exerciseView_ev = (ExerciseView) view.findViewById(R.id.limhw_edhwdzp_exerciseView_ev);
        exerciseView_ev.setCallBackListener(new ExerciseView.CallBackListener()
        {
            @Override
            public boolean onTouchEditView(MyEditView prevEditView, MyEditView currEditView,
                                           ArrayList<MyKey> currMyKeys)
            {
                Log.info("ExerciseView.CallBackListener onTouchEditView prevEditView=" + prevEditView + "; currEditView=" + currEditView + "; currMyKeys=" + currMyKeys);
                // Returns true only when an edit view was touched; a null currEditView changes no
                // keyboard.
                boolean isRunDispatchTouchEvent = false;
                if(currEditView != null)
                {
                    // A field that disables soft input gets the custom panel with its own keys,
                    // after the system keyboard is hidden for the previously focused field; any
                    // other field gets the system keyboard and the panel closes.
                    if(currEditView.getDisableShowSoftInput())
                    {
                        hideSoftKeyBoard(prevEditView);
                        myKeyboard_mkv.show(currMyKeys, currEditView);
                    }
                    else
                    {
                        myKeyboard_mkv.hide();
                        showSoftKeyBoard(currEditView);
                    }
                    isRunDispatchTouchEvent = true;
                }
                return isRunDispatchTouchEvent;
            }

            @Override
            public boolean onTouchNoEditView()
            {
                Log.info("onTouchNoEditView");
                hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
                myKeyboard_mkv.hide();
                return true;
            }

            @Override
            public void submitBtOnClick(Exercise _exercise)
            {
                Log.info("ExerciseView.CallBackListener submitBtOnClick exercise=" + _exercise);
                // All three must be present; otherwise the tap is ignored and no loading layout is
                // shown.
                if(myHomework != null && myExerciseStatus != null && _exercise != null)
                {
                    InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
                    // The timer's length is cast to int and sent with the answer; the reply
                    // arrives at answerExerciseHandler, which hides the loading layout.
                    myExerciseStatus.answerExercise(_exercise, (int) timingView_ehtv.getTimeLength(), answerExerciseHandler);
                }
            }
        });
        myKeyboard_mkv = (MyKeyboardView) view.findViewById(R.id.limhw_edhwdzp_myKeyboard_mkv);
        // The panel is given the root layout that the draft paper's height is measured from.
        myKeyboard_mkv.setRootView(root_ll);
        myKeyboard_mkv.setCallBackListener(new MyKeyboardView.CallBackListener()
        {
            @Override
            public void nextEmptyClick()
            {
                Log.info("MyKeyboardView.CallBackListener nextEmptyClick");
                // Moves to the next blank. Note the system keyboard branch shows it on the current
                // focus view returned by ExerciseView, not on nextEditView itself; nothing happens
                // when there is no next field.
                MyEditView nextEditView = exerciseView_ev.getNextMyEditView();
                if(nextEditView != null)
                {
                    if(nextEditView.getDisableShowSoftInput())
                    {
                        hideSoftKeyBoard(exerciseView_ev.getPrevFocusMyEditView());
                        myKeyboard_mkv.show(exerciseView_ev.getCurrMykeys(), nextEditView);
                    }
                    else
                    {
                        myKeyboard_mkv.hide();
                        showSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
                    }
                }
            }
        });
        wrongPointPromptView_wppv = (WrongPointPromptView) view.findViewById(R.id.limhw_edhwdzp_wrongPointPromptView_wppv);
    }

    /**
     * 获取诊断题列表
     */
    private void getMyHomeworkExerciseList()
    {
        Log.info("getMyHomeworkExerciseList");
        if(myHomework != null)
        {
            InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
            myHomework.getMyHomeworkExerciseList(getMyHomeworkExerciseListHandler);
        }
    }

    /**
     * Handler built with a Callback on the looper of the thread that creates the fragment; what ==
     * 0 means the list loaded.
     */
    private Handler getMyHomeworkExerciseListHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message _msg)
        {
            Log.info("getMyHomeworkExerciseListHandler msg.what=" + _msg.what);
            // Hidden on every reply, success or not, matching the show in
            // getMyHomeworkExerciseList.
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            if(_msg.what == 0)
            {
                // Cleared first so a second load does not append duplicates.
                myExerciseStatusData.clear();
                myHomework.getDiagnoseExerciseStatus(myExerciseStatusData);
                // Example: with 3 statuses, index 2 is drawn but index 3 is out of range and the
                // page leaves.
                if(myExerciseStatusDataIndex >= 0 && myExerciseStatusDataIndex < myExerciseStatusData.size())
                {
                    myExerciseStatus = myExerciseStatusData.get(myExerciseStatusDataIndex);
                    drawTiByExercise();
                }
                else
                {
                    Log.info("getMyHomeworkExerciseList 失败...");
                    back(true);
                }
            }
            else
            {
                Log.info("getMyHomeworkExerciseList 失败");
                back(true);
            }
            // Returning false lets Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * 画题
     */
    private void drawTiByExercise()
    {
        Log.info("drawTiByExercise myExerciseStatusDataIndex=" + myExerciseStatusDataIndex + "; myExerciseStatusData.size=" + myExerciseStatusData.size());
        if(myHomework != null)
        {
            // The timer is reset to Mode.none with zero values on each draw, including a redraw
            // after a wrong answer.
            timingView_ehtv.setData(EditHomeworkTimingView.Mode.none, 0, 0, 0);
            if(myExerciseStatus != null)
            {
                // Only the exercise of the chosen status is handed to the view.
                exerciseView_ev.setData(myExerciseStatus.exercise, true, true);
            }
        }
    }

    /**
     * 显示软键盘
     */
    private void showSoftKeyBoard(EditText _editText)
    {
        Log.info("showSoftKeyBoard editText=" + _editText);
        if(_editText != null)
        {
            // The input method service is fetched through mainInterface, which also performs the
            // show.
            InputMethodManager imm = (InputMethodManager) InitLibMyHomework.mainInterface.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            InitLibMyHomework.mainInterface.showSoftKeyboard(imm, _editText);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyBoard(EditText _editText)
    {
        Log.info("hideSoftKeyBoard editText=" + _editText);
        if(_editText != null)
        {
            InputMethodManager imm = (InputMethodManager) InitLibMyHomework.mainInterface.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hiding works through the field's window token, so the field must be attached for it
            // to take effect.
            InitLibMyHomework.mainInterface.hideSoftKeyboard(imm, _editText.getWindowToken());
        }
    }

    /**
     * 返回
     */
    public synchronized void back(boolean _isBack)
    {
        Log.info("back _isBack=" + _isBack);
        // The prompt is checked before the key panel, so one back press closes only the top layer.
        if(!_isBack && wrongPointPromptView_wppv.isShow())
        {
            wrongPointPromptView_wppv.hide();
        }
        else if(!_isBack && myKeyboard_mkv.isShow())
        {
            hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
            myKeyboard_mkv.hide();
            // The draft paper was sized above the key panel, so it is given -1 once the panel
            // closes.
            if(draftPaperView_dpv.isShow())
            {
                draftPaperView_dpv.changeRootHeight(-1);
            }
        }
        else
        {
            if(manager != null)
            {
                try
                {
                    Thread.sleep(300);
                }
                catch(InterruptedException e)
                {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                manager.back();
            }
        }
    }

    /**
     * 回答题目
     */
    private Handler answerExerciseHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message _msg)
        {
            Log.info("answerExerciseHandler msg.what=" + _msg.what);
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            if(_msg.what == 0)
            {
                if(myHomework != null && myExerciseStatus != null && myExerciseStatus.exercise != null)
                {
                    // The flag is read from the exercise after the reply, to choose between the
                    // right and wrong dialogs.
                    if(myExerciseStatus.exercise.studentIsCorrectAnswer)
                    {
                        // A right answer shows the image dialog for 2000 ms on the main looper,
                        // then hides it and starts the phase update.
                        imageDialog = new ImageDialog(InitLibMyHomework.mActivity, ImageDialog.IMG_RIGHT);
                        imageDialog.show();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                imageDialog.dismiss();
                                Log.info("imageDialog dismiss");
                                InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
                                myHomework.updatePhase(updatePhaseHandler);
                            }
                        }, 2000);
                    }
                    else
                    {
                        // A wrong answer offers two choices: the first leaves the page; the second
                        // takes the status at the same index again and redraws it so the student
                        // can retry.
                        txtTipDialog = new TxtTipDialog(mContext, "回答错误！", "您可以选择重新答题 或者退出答题。",
                                                        "退 出 答 题",
                                                        "重 新 答 题", new TxtTipDialog.OnCallbackListener()
                        {
                            @Override
                            public void btn1Callback()
                            {
                                Log.info("txtTipDialog btn1Callback");
                                back(true);
                            }

                            @Override
                            public void btn2Callback()
                            {
                                Log.info("txtTipDialog btn2Callback");
                                if(myExerciseStatusDataIndex >= 0 &&
                                        myExerciseStatusDataIndex < myExerciseStatusData.size())
                                {
                                    // This is the same entry in myExerciseStatusData as before;
                                    // the list is not reloaded.
                                    myExerciseStatus = myExerciseStatusData.get(myExerciseStatusDataIndex);
                                    drawTiByExercise();
                                }
                            }
                        });
                        txtTipDialog.show();
                    }
                }
            }
            return false;
        }
    });

    /**
     * 答题后更新phase
     */
    private Handler updatePhaseHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message _msg)
        {
            Log.info("updatePhaseHandler msg.what=" + _msg.what);
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            if(_msg.what == 0)
            {
                // A homework with no phases does nothing here and the page stays open.
                if(myHomework != null && myExerciseStatus != null && myExerciseStatus.exercise != null && myHomework.phases.size() > 0)
                {
                    MyHomeworkPhase myHomeworkPhase = myHomework.getCurrentPhase();
                    if(myHomeworkPhase != null && !TextUtils.isEmpty(myHomeworkPhase.name))
                    {
                        Log.info("setUIStyleBgMyHomework myHomeworkPhase.name=" + myHomeworkPhase.name);
                        // "correct" leads to the DING_ZHENG list, "repair" to the JIU_ZHENG list;
                        // any other phase name leaves the page where it is.
                        if(myHomeworkPhase.name.contentEquals("correct"))
                        { // 订正阶段 跳到 题目列表页面
                            if(manager != null)
                            {
                                // If the previous page is a ProblemListPage, its parameter gets
                                // the new type and this page goes back to it; otherwise a new
                                // problem list page is opened.
                                SingleActivityPage parentActivityPage = manager.getPrevPageLink();
                                if(parentActivityPage != null)
                                {
                                    String pageName = parentActivityPage.getPageName();
                                    if(!TextUtils.isEmpty(pageName))
                                    {
                                        if(pageName.contentEquals(ProblemListPage.class.getName()))
                                        {
                                            JSONObject pageParameter = parentActivityPage.getPageParameter();
                                            if(pageParameter == null)
                                            {
                                                pageParameter = new JSONObject();
                                            }
                                            try
                                            {
                                                pageParameter.put(ProblemListPage.PAGE_TYPE_KEY, ProblemListPage.PageType.DING_ZHENG);
                                                // back runs only after put succeeds; a JSONException
                                                // keeps the page open.
                                                back(true);
                                            }
                                            catch(JSONException e)
                                            {
                                                ConfigureLog4J.printStackTrace(e, Log);
                                            }
                                        }
                                        else
                                        {
                                            // Here this page is not closed; the new list page is
                                            // opened by CommonLibMyHomework with the homework.
                                            CommonLibMyHomework.openProblemListPage(ProblemListPage.PageType.DING_ZHENG,
                                                    myHomework);
                                        }
                                    }
                                }
                            }
                        }
                        else if(myHomeworkPhase.name.contentEquals("repair"))
                        { // 补错阶段 跳到 题目列表页面
                            if(manager != null)
                            {
                                // Same steps as the "correct" branch, with JIU_ZHENG as the list
                                // type.
                                SingleActivityPage parentActivityPage = manager.getPrevPageLink();
                                if(parentActivityPage != null)
                                {
                                    String pageName = parentActivityPage.getPageName();
                                    if(!TextUtils.isEmpty(pageName))
                                    {
                                        if(pageName.contentEquals(ProblemListPage.class.getName()))
                                        {
                                            JSONObject pageParameter = parentActivityPage.getPageParameter();
                                            if(pageParameter == null)
                                            {
                                                pageParameter = new JSONObject();
                                            }
                                            try
                                            {
                                                pageParameter.put(ProblemListPage.PAGE_TYPE_KEY, ProblemListPage.PageType.JIU_ZHENG);
                                                back(true);
                                            }
                                            catch(JSONException e)
                                            {
                                                ConfigureLog4J.printStackTrace(e, Log);
                                            }
                                        }
                                        else
                                        {
                                            CommonLibMyHomework.openProblemListPage(ProblemListPage.PageType.JIU_ZHENG,
                                                    myHomework);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
    });

    @Override
    public void onResume()
    {
        Log.info("onResume");
        super.onResume();
    }

    @Override
    public void onStart()
    {
        Log.info("onStart");
        super.onStart();
    }

    @Override
    public void onPause()
    {
        Log.info("onPause");
        // The loading layout is hidden on pause even if a request is still pending; that request's
        // handler will hide it again on reply.
        InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        Log.info("onDestroy");
        // Open dialogs are dismissed before the view goes away; each is null until its first
        // answer reply.
        if(txtTipDialog != null && txtTipDialog.isShowing())
        {
            txtTipDialog.dismiss();
        }
        if(imageDialog != null && imageDialog.isShowing())
        {
            imageDialog.dismiss();
        }
        // Both keyboards are closed and the timer, key panel and draft paper are released before
        // super.onDestroy.
        hideSoftKeyBoard(exerciseView_ev.getCurrFocusMyEditView());
        myKeyboard_mkv.hide();
        timingView_ehtv.destory();
        myKeyboard_mkv.destory();
        draftPaperView_dpv.hide();
        super.onDestroy();
    }
}
