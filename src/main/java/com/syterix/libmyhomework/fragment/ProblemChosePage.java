/*
 * Lets the user choose how remedial exercises are built: either with the rd_ai option or by
 * ticking related test libraries in a list. On creation it reads the homework from the page
 * manager and asks it for related libraries, which the adapter shows from the shared textLibraries
 * list. Tapping a row toggles its checkbox and records the result in the adapter's checkboxStauts
 * map. Confirming collects the checked library ids, asks the homework for fix-phase exercises, and
 * opens the editing page when that succeeds.
 */
package com.syterix.libmyhomework.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.syterix.libmyhomework.CommonLibMyHomework;
import com.syterix.libmyhomework.InitLibMyHomework;
import com.syterix.libmyhomework.R;
import com.syterix.libmyhomework.adapter.ProblemDepositoryListAdapter;
import com.syterix.mylibaquapaas.assignment.MyHomework;
import com.syterix.mylibaquapaas.assignment.TextLibrary;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;

import java.util.ArrayList;
import java.util.Map;

/**
 * 补救列表页面
 */
public class ProblemChosePage extends MyFragment implements AdapterView.OnItemClickListener,View.OnClickListener,RadioGroup.OnCheckedChangeListener{

    SingleActivityPageManager manager;
    MyHomework myHomework;
    /**
     * Shared with the adapter; the handler below refills it in place.
     */
    ArrayList<TextLibrary> textLibraries=new ArrayList<>();
    ProblemDepositoryListAdapter adapter;
    /**
     * On every message it hides the overlay, copies the related libraries from the homework into
     * textLibraries, and refreshes the list.
     */
    Handler getRelatedTestLibrarysHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            myHomework.getRelatedTestLibrarys(textLibraries);
            adapter.notifyDataSetChanged();
        }
    };
    private ImageView  mBack;
    private RadioGroup  mRadiogroup;
    private RadioButton  mRdAi;
    private RadioButton  mRdDepository;
    private ImageView  mChoseOk;
    private ListView  mDepositoryList;
    /**
     * what == 0 means the fix-phase exercises were fetched, and the homework is passed on to the
     * next page; any other value shows a failure toast.
     */
    Handler getFixPhaseExercisesHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InitLibMyHomework.mainInterface.hiddenRotatingLoadingLayout();
            if (msg.what==0){
                //成功
                CommonLibMyHomework.openEditHWGongGuPage(myHomework);
            }else {
                MyToast.show("获取数据失败！",Toast.LENGTH_SHORT);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibMyHomework.activityName);
        // The homework is read under the "MyHomework" key of the current page's parameters.
        myHomework= manager.getCurrentPageParameter("MyHomework",MyHomework.class);
        View view=inflater.inflate(R.layout.problem_chose_page,container,false);
        initView(view);
        ViewUtils.autoFit(view);
        return view;
    }

    private void initView(View view) {
        mBack = (ImageView) view.findViewById(R.id.back);
        mRadiogroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        mRdAi = (RadioButton) view.findViewById(R.id.rd_ai);
        mRdDepository = (RadioButton) view.findViewById(R.id.rd_depository);
        mChoseOk = (ImageView) view.findViewById(R.id.chose_ok);
        mDepositoryList = (ListView) view.findViewById(R.id.depository_list);
        adapter=new ProblemDepositoryListAdapter(textLibraries);
        mDepositoryList.setAdapter(adapter);
        mDepositoryList.setOnItemClickListener(this);
        // The listener is registered before rd_ai is checked, so the initial check runs
        // onCheckedChanged and starts the list disabled.
        mRadiogroup.setOnCheckedChangeListener(this);
        mRdAi.setChecked(true);
        mChoseOk.setOnClickListener(this);
        mBack.setOnClickListener(this);
        if(null != myHomework){
            // The request is sent, and then the overlay is shown; the handler above hides it
            // again.
            myHomework.getRelatedTestLibrarys(getRelatedTestLibrarysHandler);
            InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
        }
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chose_ok) {//下一步
            toNext();
        } else if (id == R.id.back) {
            manager.back();
        }
    }

    private void toNext() {
        boolean checked = mRdAi.isChecked();
        String selectTestLibIds="";
        if (!checked){
            //选中了自选 ，判断是否至少选中一个
            Map<String,Boolean>checkboxStauts= adapter.checkboxStauts;
            String  key;
           for (Map.Entry<String,Boolean> m: checkboxStauts.entrySet()){
                boolean v = m.getValue();
                if (v){
                  //选中
                    key = m.getKey();
                    // Joins the checked keys with commas in map iteration order; for example,
                    // {a:true, b:false, c:true} gives "a,c".
                    selectTestLibIds=selectTestLibIds+(selectTestLibIds.length()>0?",":"")+key;
                }
            }
            // If nothing is ticked, the user is told to pick at least one library, and no request
            // is made.
            if (TextUtils.isEmpty(selectTestLibIds)){
                MyToast.show("至少选择一个题库", Toast.LENGTH_SHORT);
                return;
            }
        }
        if (null != myHomework){
            myHomework.getFixPhaseExercises(selectTestLibIds,getFixPhaseExercisesHandler);
            InitLibMyHomework.mainInterface.showRotatingLoadingLayout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows respond only while the self-select option has enabled the adapter.
        if (adapter.isEnable()){
            // Relies on the adapter storing a ViewHodler as each row view's tag.
            ProblemDepositoryListAdapter.ViewHodler tag = (ProblemDepositoryListAdapter.ViewHodler)view.getTag();
            tag.checkBox.setChecked(!tag.checkBox.isChecked());
            TextLibrary entity = textLibraries.get(position);
            // Stores the new checkbox state under the row's test_library_id, which is the key
            // toNext reads back.
            adapter.checkboxStauts.put(entity.test_library_id,tag.checkBox.isChecked());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int  checkedId) {
        if (checkedId==R.id.rd_ai){
            adapter.setEnable(false);
        }else if (checkedId==R.id.rd_depository){
            adapter.setEnable(true);
        }
        // Redraws rows so they show the new enabled state.
        adapter.notifyDataSetChanged();
    }
}
