/*
 * Shows a scrolling list of products with an ad banner as its list header. init first reads
 * unionGlobalData and an optional courseId from the current page's JSON parameters, then builds
 * the views and binds an empty list to the adapter. After that it starts the product request and
 * the ad request. ProductList.update reports back through getListHandler, which refills the shared
 * list and refreshes the adapter. If no ad arrives or the ad request fails, the header is removed;
 * the ad player is stopped when the fragment is destroyed.
 */
package com.syterix.libenglishcorner.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.adplayer.AdItem;
import com.syterix.adplayer.AdPlayer;
import com.syterix.adplayer.AdStrategy;
import com.syterix.adplayer.IAdStrategyResponseListener;
import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.adapter.AddLianXiBaoAdapter;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.ProductList;
import com.syterix.mylibaquapaas.product.Product;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddLianXiBaoPage extends MyFragment {

    private static Logger Log = Logger.getLogger(AddLianXiBaoPage.class);
    private UnionGlobalData unionGlobalData;
    private ImageView addLianxibaoBack;
    private TextView addLianxibaoTitleTxt;
    private AdPlayer addLianxibaoAd;
    private ListView addLianxibaoList;
    /**
     * The adapter is given this same instance, and the handler refills it in place, so it must be
     * cleared and refilled rather than replaced.
     */
    private List<Product> list;
    private AddLianXiBaoAdapter adapter;
    /**
     * Built lazily on the first getListData call and reused by any later call.
     */
    private ProductList productList;
    private SingleActivityPageManager manager;
    private String courseId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_lian_xi_bao_layout, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        // Must run first, because the adapter below receives unionGlobalData and getListData needs
        // it to start a request.
        getParameter();
        addLianxibaoBack = (ImageView)view.findViewById(R.id.add_lianxibao_back);
        addLianxibaoTitleTxt = (TextView)view.findViewById(R.id.add_lianxibao_title_txt);
        addLianxibaoTitleTxt.setTextSize(DisplayUtil.px2sp(30));
        addLianxibaoAd = new AdPlayer(getActivity());
        addLianxibaoAd.setBackgroundColor(Color.WHITE);
        // Uses AbsListView.LayoutParams because the player becomes a ListView header. Its height
        // comes from converting 192 with heightpx2px.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtil.heightpx2px(192));
        addLianxibaoAd.setLayoutParams(lp);

        addLianxibaoList = (ListView)view.findViewById(R.id.add_lianxibao_list);
        // The header is added before setAdapter below, which older Android releases require.
        addLianxibaoList.addHeaderView(addLianxibaoAd);

        RelativeLayout addLianxibaoTitle = (RelativeLayout)view.findViewById(R.id.add_lianxibao_title);
        ViewUtils.setViewLayoutParams(addLianxibaoTitle,ViewGroup.LayoutParams.MATCH_PARENT,85);
        list = new ArrayList<Product>();
        adapter = new AddLianXiBaoAdapter(getActivity(), list, unionGlobalData);
        addLianxibaoList.setAdapter(adapter);
        addLianxibaoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // manager is null when no page manager was found under the activity name; the back
                // button then does nothing.
                if(manager != null){
                    manager.back();
                }
            }
        });
        getListData();
        getAd();
    }

    public void getParameter(){
        // The page manager is looked up by the library's activity name. If it is not found,
        // unionGlobalData and courseId both stay null.
        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibEnglishCorner.activityName);
        if(manager != null){
            SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
            if(singleActivityPage != null){
                JSONObject jsonObject = singleActivityPage.getPageParameter();
                if(jsonObject != null&&jsonObject.has("unionGlobalData")){
                    try {
                        // If the stored value is not a UnionGlobalData, the cast throws and is
                        // caught, so the field stays null.
                        unionGlobalData =  (UnionGlobalData)jsonObject.get("unionGlobalData");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(jsonObject != null&&jsonObject.has("courseId")){
                    try {
                        // A non-String value throws here; the exception is caught and courseId
                        // stays null, so the list is built without a course filter.
                        courseId =  (String)jsonObject.get("courseId");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void getListData(){
        // The loading layout is hidden only in getListHandler, that is, once update has delivered
        // a message.
        InitLibEnglishCorner.mainInterface.showRotatingLoadingLayout();
        // Without unionGlobalData no request is made and the list stays empty.
        if(unionGlobalData!=null) {
            if (productList == null) {
                // A non-null courseId selects the course-scoped ProductList constructor; otherwise
                // the unscoped one is used.
                if (courseId != null) {
                    productList = new ProductList(unionGlobalData, courseId);
                } else {
                    productList = new ProductList(unionGlobalData);
                }
            }
            productList.update(getListHandler);
        }

    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the fragment. A message with what == 0 means the update succeeded. A null
     * message or any other what value is logged as a failure, and the list is left unchanged.
     */
    Handler getListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
            if (msg != null && msg.what == 0) {
                if (productList != null) {
                    // Clearing before addAll replaces the contents instead of appending. For
                    // example, a second update returning 3 products leaves exactly 3 rows.
                    list.clear();
                    list.addAll(productList.getList());
                    adapter.notifyDataSetChanged();
                    Log.info(">>>>>>>>>>获取新增成功 数据条数："+ list.size());
                }else {
                    Log.info(">>>>>>>>>>获取新增列表数据失败");
                }

            }else{
                Log.info(">>>>>>>>>>获取新增列表数据失败");
            }
        }


    };

    private void getAd(){
        // Requests ads for a fixed slot identifier with an empty parameter object.
        AdStrategy adStrategy = new AdStrategy(getActivity(), "XYZD_MOB_006", new JSONObject());
        adStrategy.setOnResponseListener(new IAdStrategyResponseListener(){
            @Override
            public void onResponse(AdStrategy adStrategy,
                                   ArrayList<AdItem> adItems) {
                // Only the first returned item is played. A null or empty result removes the
                // header, so no blank 192-height strip is left above the list.
                if(adItems!=null&&adItems.size()>0) {
                    addLianxibaoAd.play(adItems.get(0).Id);
                }else{
                    addLianxibaoList.removeHeaderView(addLianxibaoAd);
                }
            }
            @Override
            public void onError(AdStrategy adStrategy, int code, String msg) {
                addLianxibaoList.removeHeaderView(addLianxibaoAd);
            }
        });
        // The strategy is attached to the player before request() runs, so the player is set up
        // before the listener can fire.
        addLianxibaoAd.setAdStrategy(adStrategy);
        adStrategy.request();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ad playback when the fragment is destroyed.
        addLianxibaoAd.stop();
    }
}
