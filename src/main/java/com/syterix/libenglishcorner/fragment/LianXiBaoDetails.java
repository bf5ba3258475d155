/*
 * Shows the details of one purchased lesson package and its usage history. onCreateView first
 * calls getParameter, which takes the MyProduct and UnionGlobalData objects out of the current
 * page's JSON parameter through the activity's page manager. It then calls initView, which uses
 * those fields to fill the header texts and the validity period. initView also binds the list to
 * mList through LianXiBaoDetailsAdapter and asks UseProductHistroyList to update, passing
 * mHandler. When mHandler gets a message it copies the history into that same mList and refreshes
 * the list, so the two calls in onCreateView must keep their order.
 */
package com.syterix.libenglishcorner.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.adapter.LianXiBaoDetailsAdapter;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.UseProductHistroy;
import com.syterix.mydatatif.aquapass.UseProductHistroyList;
import com.syterix.mylibaquapaas.product.MyProduct;
import com.syterix.mylibaquapaas.product.Product;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class LianXiBaoDetails extends MyFragment{
    private RelativeLayout  lianxibaoDetailsTitle;//整个标题布局
    private ImageButton addLianxibaoBack;//返回按钮
    private TextView    lianxibaoDetailsTitleTxt;//标题
    private LinearLayout    lianxibaoTopRoot;
    private TextView lianxibaoDetailsName;//套餐名
    private TextView lianxibaoDetailsNumber;//编号
    private TextView lianxibaoDetailsCount;//总课时
    private TextView lianxibaoDetailsUnit;//单位
    private TextView lianxibaoDetailsShengyu;//剩余课时
    private TextView lianxibaoDetailsShengyuCount;//剩余课时数
    private TextView lianxibaoDetailsShengyuUnit;//剩余课时单位
    private TextView    lianxibaoDetailsDate;//有效时间
    private ListView    lianxibaoDetailsList;//listview
    private LinearLayout ticket_his_root;//没有课时数据时隐藏
    private LianXiBaoDetailsAdapter adapter;
    /**
     * Package being shown, read from the page parameter key "myProduct"; it stays null if the key
     * is missing or holds another type, and then the header keeps its layout texts and no history
     * is requested.
     */
    private MyProduct   myProduct;
    private UnionGlobalData unionGlobalData;
    private SingleActivityPageManager manager;
    private UseProductHistroyList mUseProductHistroyList;
    /**
     * Backing list shared with the adapter; the handler fills this same instance, so the adapter
     * sees new rows without being replaced.
     */
    private ArrayList<UseProductHistroy> mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lianxibao_details_layout,container,false);
        getParameter();
        initView(view);
        return view;
    }

    private void initView(View view) {
        lianxibaoDetailsTitle = (RelativeLayout) view.findViewById(R.id.lianxibao_details_title);
        addLianxibaoBack = (ImageButton) view.findViewById(R.id.add_lianxibao_back);
        addLianxibaoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(manager != null){
                    manager.back();
                }
            }
        });
        lianxibaoDetailsTitleTxt = (TextView) view.findViewById(R.id.lianxibao_details_title_txt);
        lianxibaoTopRoot = (LinearLayout) view.findViewById(R.id.lianxibao_top_root);
        lianxibaoDetailsName = (TextView) view.findViewById(R.id.lianxibao_details_name);
        lianxibaoDetailsNumber = (TextView) view.findViewById(R.id.lianxibao_details_number);
        lianxibaoDetailsCount = (TextView) view.findViewById(R.id.lianxibao_details_count);
        lianxibaoDetailsUnit = (TextView) view.findViewById(R.id.lianxibao_details_unit);
        lianxibaoDetailsShengyu = (TextView) view.findViewById(R.id.lianxibao_details_shengyu);
        lianxibaoDetailsShengyuCount = (TextView) view.findViewById(R.id.lianxibao_details_shengyu_count);
        lianxibaoDetailsShengyuUnit = (TextView) view.findViewById(R.id.lianxibao_details_shengyu_unit);
        lianxibaoDetailsDate = (TextView) view.findViewById(R.id.lianxibao_details_date);
        lianxibaoDetailsList = (ListView) view.findViewById(R.id.lianxibao_details_list);
        ticket_his_root = (LinearLayout)view.findViewById(R.id.ticket_his_root);

        // Each text size is a pixel value that DisplayUtil.px2sp converts before it is applied.
        lianxibaoDetailsName.setTextSize(DisplayUtil.px2sp(36));
        lianxibaoDetailsNumber.setTextSize(DisplayUtil.px2sp(26));
        lianxibaoDetailsCount.setTextSize(DisplayUtil.px2sp(70));
        lianxibaoDetailsUnit.setTextSize(DisplayUtil.px2sp(24));
        lianxibaoDetailsShengyu.setTextSize(DisplayUtil.px2sp(19));
        lianxibaoDetailsShengyuCount.setTextSize(DisplayUtil.px2sp(39));
        lianxibaoDetailsShengyuUnit.setTextSize(DisplayUtil.px2sp(19));
        lianxibaoDetailsDate.setTextSize(DisplayUtil.px2sp(20));
        lianxibaoDetailsTitleTxt.setTextSize(DisplayUtil.px2sp(30));

        if(myProduct != null){
            Product product = myProduct.product;
            if(product != null){
                if(product.title != null) {
                    lianxibaoDetailsName.setText(product.title);
                }
                if(product.metadata != null){
                    if(product.metadata.ext_id != null) {
                        lianxibaoDetailsNumber.setText("编号:" + product.metadata.ext_id);
                    }
                }
                // A negative quota leaves the total-hours text as the layout sets it.
                if(product.quota >= 0 ) {
                    lianxibaoDetailsCount.setText(product.quota + "");
                }
                // Remaining hours are the quota minus the used quota. For example, quota 20 with 5
                // used shows "15", while 25 used gives -5 and leaves the text unchanged.
                if(product.quota - myProduct.product_used_quota >= 0) {
                    lianxibaoDetailsShengyuCount.setText((product.quota - myProduct.product_used_quota) + "");
                }
                // If the purchased package lacks its own start or end time, the period starts
                // today and ends at the product's expire_time. Without expire_time it ends at the
                // date TimeUtil derives from today and activedays, and with neither the end part
                // is empty.
                if(TextUtils.isEmpty(myProduct.effective_time) || TextUtils.isEmpty(myProduct.expire_time)){
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat ("yyyy.M.d");
                    String active = sdf.format(date);
                    String expir = "";
                    if(!TextUtils.isEmpty(product.expire_time)){
                        expir = dateFormat(product.expire_time);
                    }else {
                        if (product.activedays > 0) {
                            expir = TimeUtil.formDateToDayFormatString(date, product.activedays, "yyyy.M.d");
                        }
                    }
                    lianxibaoDetailsDate.setText("有效时间："+active+"－"+expir);
                }else{
                    // Both times are present and each is reformatted by dateFormat; a time that
                    // fails to parse shows as an empty string.
                    lianxibaoDetailsDate.setText("有效时间："+dateFormat(myProduct.effective_time)+" － "+dateFormat(myProduct.expire_time));
                }
            }
        }
        ViewUtils.setViewLayoutParams(lianxibaoDetailsTitle,-1, 85);
        mList = new ArrayList<>();
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headerView = layoutInflater.inflate(R.layout.lianxibao_listview_header, lianxibaoDetailsList,false);
        // The header is added before setAdapter, which older ListView versions require; it takes
        // list position 0, so adapter rows start at position 1.
        lianxibaoDetailsList.addHeaderView(headerView);
        adapter = new LianXiBaoDetailsAdapter(mList,getActivity());
        lianxibaoDetailsList.setAdapter(adapter);
        // History is only requested when a package was received, and the result arrives later
        // through mHandler.
        if (myProduct != null) {
            mUseProductHistroyList = new UseProductHistroyList(unionGlobalData,myProduct);
            mUseProductHistroyList.update(mHandler);
        }
    }


    /**
     * A Handler built with no arguments uses the looper of the thread that creates the fragment,
     * normally the main thread, so handleMessage may update views.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message contents are ignored, and any message triggers a reload into mList.
            mUseProductHistroyList.getList(mList);
            // The history area is only ever made visible here and never hidden, so with no rows it
            // stays as the layout leaves it.
            if(mList.size() >0){
                ticket_his_root.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }
    };

    // Converts an ISO-like "yyyy-MM-dd'T'HH:mm:ssZ" time to "yyyy.M.d"; returns "" if it cannot be parsed
    public String dateFormat(String date){
        Date mDate = null;
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ssZ");
            mDate = sdf1.parse(date);
            // The output pattern gives an unpadded month and day, the same style used for today's
            // date in initView.
            SimpleDateFormat sdf2 = new SimpleDateFormat ("yyyy.M.d");
            return sdf2.format(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Must run before initView. If the manager, the current page or its parameter is missing, both
     * fields stay null. Each value is read and cast in its own try, so a bad "myProduct" entry
     * does not stop "unionGlobalData" from being read.
     */
    public void getParameter() {
        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibEnglishCorner.activityName);
        if (manager != null) {
            SingleActivityPage saPage = manager.getCurrentPageLink();
            if (saPage != null) {
                JSONObject pro = saPage.getPageParameter();
                if (pro != null) {
                    if (pro.has("myProduct")) {
                        try {
                            // The cast throws ClassCastException when the stored object is of
                            // another type; the exception is caught below and the field keeps its
                            // previous value.
                            myProduct = (MyProduct) pro.get("myProduct");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                if (pro != null) {
                    if (pro.has("unionGlobalData")) {
                        try {
                            unionGlobalData = (UnionGlobalData) pro.get("unionGlobalData");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    }
}
