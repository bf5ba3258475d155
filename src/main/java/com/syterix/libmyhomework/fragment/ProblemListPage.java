/*
 * Lists the exercises of one homework in one of three modes, DING_ZHENG, JIU_ZHENG or TUO_ZHANG.
 * The mode and the homework come from the page manager's current parameters. initView picks the
 * loader for the mode and shows the loading overlay. A single handler copies the result into the
 * list the adapter shares and decides whether the get-more button is visible. Tapping a row opens
 * the detail page for that mode. In TUO_ZHANG mode the get-more button requests extra exercises;
 * success reloads the list through the same handler, and failure shows a dialog or a toast. back()
 * closes an open dialog before it leaves the page.
 */
package com.syterix.libmyhomework.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.libmyhomework.CommonLibMyHomework;
import com.syterix.libmyhomework.InitLibMyHomework;
import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.adapter.ProblemListAdapter;
import com.syterix.libmyhomework.dialog.TxtTipDialog;
import com.syterix.mylibaquapaas.assignment.MyExerciseStatus;
import com.syterix.mylibaquapaas.assignment.MyHomework;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

/**
 * 题目列表页
 */
public class ProblemListPage extends MyFragment {
    private Logger Log = Logger.getLogger(ProblemListPage.class);
    /**
     * Parameter key for the PageType that decides loader, title colour and row-click target.
     */
    public static final String PAGE_TYPE_KEY = "PAGE_TYPE_KEY";
    /**
     * Parameter key for the MyHomework whose exercises are listed.
     */
    public static final String MY_HOMEWORK = "MY_HOMEWORK";
    public enum PageType {
        DING_ZHENG, JIU_ZHENG, TUO_ZHANG
    }
    private ImageView mBack;
    private TextView textViewTitle;
    private RecyclerView recyclerView;
    ProblemListAdapter adapter;
    Context context;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * This default is replaced in initView by the value from the manager, which may be null.
     */
    PageType pageType = PageType.DING_ZHENG;
    SingleActivityPageManager manager;
    MyHomework myHomework;
    /**
     * Handed to the adapter, which reads it directly; the handler fills it through the homework.
     */
    ArrayList<MyExerciseStatus> myExerciseStatuses = new ArrayList<>();
    Handler getMyHomeworkExerciseListHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getMyHomeworkExerciseListHandler msg.what=" + msg.what);
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            // DING_ZHENG and JIU_ZHENG both read diagnose exercise statuses; TUO_ZHANG reads the
            // advanced list.
            switch (pageType) {
                case DING_ZHENG:
                case JIU_ZHENG:
                    myHomework.getDiagnoseExerciseStatus(myExerciseStatuses);
                    break;
                case TUO_ZHANG:
                    myHomework.getAdvancedExerciseList(myExerciseStatuses);
                    break;
            }
            adapter.notifyDataSetChanged();
            // The get-more row is shown only in TUO_ZHANG mode and only while the homework reports
            // that more advanced exercises can be drawn.
            boolean isShow = pageType == PageType.TUO_ZHANG && myHomework.getCanDrawAdvancedExercise();
            mGetMoreRoot.setVisibility(isShow ? View.VISIBLE : View.GONE);
            return false;
        }
    });
    private RelativeLayout mGetMoreRoot;
    private ImageView mGetMore;
    private RelativeLayout mTitleRoot;
    Handler getMoreHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.info("getMoreHandler msg.what=" + msg.what);
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            // On success, the overlay is shown again and the advanced list is reloaded, so
            // getMyHomeworkExerciseListHandler refreshes the rows and the button.
            if (msg.what==0){
                InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
                myHomework.getAdvancedExerciseList(getMyHomeworkExerciseListHandler);
            }else {
                Bundle data = msg.getData();
                // The failure code is read from the message bundle under "xhresult.code"; 404
                // shows a dialog that every extension exercise has been claimed, and any other
                // code shows a short toast.
                int code = data.getInt("xhresult.code");
                if (code==404){
                    txtTipDialog = new TxtTipDialog(context, null, "同学你好，"+myHomework.homework_name+"的拓展练习已全部领完。"
                            , "关 闭", null, new TxtTipDialog.OnCallbackListener() {
                        @Override
                        public void btn1Callback() {
                                Log.info("txtTipDialog btn1Callback");
                        }

                        @Override
                        public void btn2Callback() {
                            Log.info("txtTipDialog btn2Callback");
                        }
                    });
                    txtTipDialog.show();
                }else {
                    MyToast.show("领取失败。",Toast.LENGTH_SHORT);
                }

            }
        }
    };
    /**
     * Kept as a field so back() can close it instead of leaving the page.
     */
    TxtTipDialog txtTipDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        View view = inflater.inflate(R.layout.problem_list_page, container, false);
        initView(view);
        ViewUtils.autoFit(view);
        return view;
    }

    private void initView(View view) {
        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibMyHomework.activityName);
        if (manager!=null){
            // Both values are fetched only when a manager is found; otherwise the defaults remain.
            pageType = manager.getCurrentPageParameter(PAGE_TYPE_KEY, PageType.class);
            myHomework = manager.getCurrentPageParameter(MY_HOMEWORK, MyHomework.class);
        }
        textViewTitle = (TextView) view.findViewById(R.id.title);
        mBack = (ImageView) view.findViewById(R.id.back);
        recyclerView = (RecyclerView) view.findViewById(R.id.listview);
        mGetMoreRoot = (RelativeLayout) view.findViewById(R.id.get_more_root);
        mGetMore = (ImageView) view.findViewById(R.id.get_more);
        mTitleRoot = (RelativeLayout) view.findViewById(R.id.title_root);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mGetMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //申请拓展练习
                InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
                myHomework.getAdvancedMoreExerciseList(getMoreHandler);
            }
        });
        // The adapter gets the mode read just above, so the parameters must be read before this
        // line.
        adapter = new ProblemListAdapter(pageType, myExerciseStatuses, myHomework);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (pageType) {
                    case DING_ZHENG:
                        //跳转到诊断练习详情
                        CommonLibMyHomework.openEditHWDingZhengPage(myHomework,position);
                        break;
                    case JIU_ZHENG:
                        if (myHomework!=null){
                            // For example, a count of 0 or 2-below-zero values blocks the page
                            // with a toast, a count of 2 opens it, and -999 is excluded from the
                            // check, so it opens too.
                            int repairTodayRemineTimes = myHomework.getRepairTodayRemineTimes(myExerciseStatuses.get(position));
                            if (repairTodayRemineTimes <= 0&&repairTodayRemineTimes!=-999) {
                                //剩余补救次数不足
                                MyToast.show("剩余补救次数不足！", Toast.LENGTH_SHORT);
                                return;
                            }
                            CommonLibMyHomework.openEditHWJiuZhengPage(myHomework,position);
                        }
                        break;
                    case TUO_ZHANG:
                        //跳转到拓展练习详情
                        CommonLibMyHomework.openEditHWTuoZhanPage(myHomework,position);
                        break;
                }
            }
        });

        // Loading starts only when both the mode and the homework are known; otherwise the list
        // stays empty.
        if (pageType != null && myHomework != null) {
            if (null != myHomework.homework_name)
                textViewTitle.setText(myHomework.homework_name);
            switch (pageType) {
                case DING_ZHENG:
                case JIU_ZHENG:
                    // The two diagnose-type modes share one title-bar colour, and TUO_ZHANG uses
                    // another.
                    mTitleRoot.setBackgroundColor(Color.parseColor("#3cc2ff"));
                    myHomework.getMyHomeworkExerciseList(getMyHomeworkExerciseListHandler);
                    break;
                case TUO_ZHANG:
                    mTitleRoot.setBackgroundColor(Color.parseColor("#1abe6b"));
                    myHomework.getAdvancedExerciseList(getMyHomeworkExerciseListHandler);
                    break;
            }
            // Shown after the request is sent; getMyHomeworkExerciseListHandler hides it.
            InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
        }
        adapter.notifyDataSetChanged();
    }

    public void back() {
        Log.info("back");
        // While the dialog is open, the first back press only hides it.
        if (txtTipDialog!=null&&txtTipDialog.isShowing()){
            txtTipDialog.hide();
        }else{
            manager.back();
        }
    }
}
