/*
 * Shows the user's course-hour bookings in two swipeable tabs, one for bookings awaiting
 * confirmation and one for reserved bookings. onCreateView forces portrait orientation and reads
 * the shared data, the selected tab and saved list scroll positions from the current page's JSON
 * parameter. It then builds the tabs in init only if a user is present, and otherwise returns to
 * the previous page. Each tab is a MyCoursehourBookingPager, and selectTabIndex tracks the active
 * one, so switching tabs calls hidden() on the old pager and showed() on the new one. onDestroy
 * calls destory() on every pager.
 */
package com.syterix.libenglishcorner.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.adapter.FirstPageTabPagerAdapter;
import com.syterix.libenglishcorner.tabpager.MyCoursehourBookingPager;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mycontrol.viewpager.TabPager;
import com.syterix.mycontrol.viewpager.TabsView;
import com.syterix.mycontrol.viewpager.TextTab;
import com.syterix.mydatatif.UnionGlobalData;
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

public class MyCoursehourBookingPage  extends MyFragment {
    private static Logger Log = Logger.getLogger(MyCoursehourBookingPage.class);

    /**
     * Keys of the page parameter read in onCreateView. The four list keys are removed once read,
     * while the data and tab index keys stay in the parameter.
     */
    public static final String PARAM_UNION_GLOBAL_DATA = "param_union_global_data";
    public static final String PARAM_SELECT_TAB_INDEX = "param_select_tab_index";
    public static final String PARAM_WAIT_CONFIRM_LIST_POSITION = "param_wait_confirm_list_position";
    public static final String PARAM_WAIT_CONFIRM_LIST_Y = "param_wait_confirm_list_y";
    public static final String PARAM_RESERVED_LIST_POSITION = "param_reserved_list_position";
    public static final String PARAM_RESERVED_LIST_Y = "param_reserved_list_y";

    private UnionGlobalData unionGlobalData = null;
    private int selectTabIndex = 0;
    /**
     * -1 and 0 are what the pager receives when no saved position or offset was passed.
     */
    private int waitConfirmListPosition = -1;
    private int waitConfirmListY = 0;
    private int reservedListPosition = -1;
    private int reservedListY = 0;

    private Context mContext = null;
    private SingleActivityPageManager manager = null;
    /**
     * Entry i is the pager for tab i. init clears and refills this list, and selectTabIndex
     * indexes into it.
     */
    private ArrayList<TabPager> tabPagers = new ArrayList<TabPager>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.info("onCreateView");

        super.onCreateView(inflater, container, savedInstanceState);

        View result;
        mContext = container.getContext();
        // Portrait is requested only when the activity is not already in portrait.
        if(InitLibEnglishCorner.mainInterface != null && InitLibEnglishCorner.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            InitLibEnglishCorner.mainInterface.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibEnglishCorner.activityName);
        if(manager != null){
            SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
            if(singleActivityPage != null){
                JSONObject parameter = singleActivityPage.getPageParameter();
                if(parameter != null){
                    // One try covers every key, so if getInt fails on a value that is not a
                    // number, the keys after it are skipped and the ones already read keep their
                    // values.
                    try{
                        if(parameter.has(PARAM_UNION_GLOBAL_DATA) && !parameter.isNull(PARAM_UNION_GLOBAL_DATA)){
                            unionGlobalData = (UnionGlobalData) parameter.get(PARAM_UNION_GLOBAL_DATA);
                        }
                        if(parameter.has(PARAM_SELECT_TAB_INDEX) && !parameter.isNull(PARAM_SELECT_TAB_INDEX)){
                            selectTabIndex = parameter.getInt(PARAM_SELECT_TAB_INDEX);
                        }
                        if(parameter.has(PARAM_WAIT_CONFIRM_LIST_POSITION) && !parameter.isNull(PARAM_WAIT_CONFIRM_LIST_POSITION)){
                            waitConfirmListPosition = parameter.getInt(PARAM_WAIT_CONFIRM_LIST_POSITION);
                            parameter.remove(PARAM_WAIT_CONFIRM_LIST_POSITION);
                        }
                        if(parameter.has(PARAM_WAIT_CONFIRM_LIST_Y) && !parameter.isNull(PARAM_WAIT_CONFIRM_LIST_Y)){
                            waitConfirmListY = parameter.getInt(PARAM_WAIT_CONFIRM_LIST_Y);
                            parameter.remove(PARAM_WAIT_CONFIRM_LIST_Y);
                        }
                        if(parameter.has(PARAM_RESERVED_LIST_POSITION) && !parameter.isNull(PARAM_RESERVED_LIST_POSITION)){
                            reservedListPosition = parameter.getInt(PARAM_RESERVED_LIST_POSITION);
                            parameter.remove(PARAM_RESERVED_LIST_POSITION);
                        }
                        if(parameter.has(PARAM_RESERVED_LIST_Y) && !parameter.isNull(PARAM_RESERVED_LIST_Y)){
                            reservedListY = parameter.getInt(PARAM_RESERVED_LIST_Y);
                            parameter.remove(PARAM_RESERVED_LIST_Y);
                        }
                    }catch (Exception ex){
                        ConfigureLog4J.printStackTrace(ex,Log);
                    }
                }
            }
        }
        // The layout is inflated and returned even when back() is called below, so the fragment
        // still supplies a view while leaving.
        result = inflater.inflate(R.layout.modm_ec_my_coursehour_booking_page,container,false);

        if(unionGlobalData != null){
            if(unionGlobalData.getPasSUser() != null){
                init(result);
            }else{
                back();
            }
        }else{
            back();
        }

        return result;
    }

    private void init(View parent){
        Log.info("init");

        RelativeLayout mychb_p_pageTitleRootRl = (RelativeLayout)parent.findViewById(R.id.modm_ec_mchbp_pageTitleRoot_rl);
        ViewUtils.setViewLayoutParams(mychb_p_pageTitleRootRl,-1,85);

        ImageView mychb_p_backBtn_iv = (ImageView)parent.findViewById(R.id.modm_ec_mchbp_backBtn_iv);
        ViewUtils.setViewLayoutParams(mychb_p_backBtn_iv, 89, 70);
        mychb_p_backBtn_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        ImageView mychb_p_moreBtn_iv = (ImageView)parent.findViewById(R.id.modm_ec_mchbp_moreBtn_iv);
        ViewUtils.setViewLayoutParams(mychb_p_moreBtn_iv, 89, 70);

        LinearLayout mychb_p_tabsViewRoot_ll = (LinearLayout)parent.findViewById(R.id.modm_ec_mchbp_tabsViewRoot_ll);
        mychb_p_tabsViewRoot_ll.setPadding((int)DisplayUtil.widthpx2px(78),0,(int)DisplayUtil.widthpx2px(78),0);

        TabsView mychb_p_tabsView_tv = (TabsView)parent.findViewById(R.id.modm_ec_mchbp_tabsView_tv);
        MyViewPager mychb_p_myViewPager_mvp = (MyViewPager)parent.findViewById(R.id.modm_ec_mchbp_myViewPager_mvp);

        // Only an in-range position that differs from the current tab switches pagers. For
        // example, moving from tab 0 to tab 1 hides pager 0, sets selectTabIndex to 1 and shows
        // pager 1, while selecting tab 1 again or position 2 does nothing.
        mychb_p_tabsView_tv.setCallBackListener(new TabsView.CallBackListener() {
            @Override
            public void onPageSelected(int position) {
                Log.info("onPageSelected position="+position+"; selectTabIndex="+selectTabIndex);
                if(position >=0 && position < tabPagers.size()){
                    if(selectTabIndex != position){
                        tabPagers.get(selectTabIndex).hidden();
                        selectTabIndex = position;
                        tabPagers.get(selectTabIndex).showed();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        mychb_p_tabsView_tv.setTabsDividerPaint(0xffffff, 1, 0, 0, 0, 0);
        mychb_p_tabsView_tv.setTabUnderlinePaint(0xffffffff, 4, 48, 5, 48, 5);

        ArrayList<TextTab> mTextTabs = new ArrayList<TextTab>();
        // Cleared so that a second init does not append onto pagers from an earlier run.
        tabPagers.clear();

        TextTab mTextTab = new TextTab();
        mTextTab.setTabRes(0, 0, 48, 0, 48, 0);
        mTextTab.setTxtRes(0xffffffff, 0xffffffff, 30, "确认中");
        mTextTabs.add(mTextTab);
        // pager type 2: bookings waiting for confirmation
        tabPagers.add(new MyCoursehourBookingPager(mContext, unionGlobalData, 2, waitConfirmListPosition, waitConfirmListY));

        TextTab mTextTab2 = new TextTab();
        mTextTab2.setTabRes(0, 0, 48, 0, 48, 0);
        mTextTab2.setTxtRes(0xffffffff, 0xffffffff, 30, "已预约");
        mTextTabs.add(mTextTab2);
        // pager type 1: reserved bookings
        tabPagers.add(new MyCoursehourBookingPager(mContext, unionGlobalData, 1, reservedListPosition, reservedListY));

        // mTextTabs and tabPagers are filled in the same order, so the title of tab i matches
        // pager i.
        FirstPageTabPagerAdapter adapter = new FirstPageTabPagerAdapter(mTextTabs, tabPagers);
        mychb_p_myViewPager_mvp.setAdapter(adapter);
        mychb_p_myViewPager_mvp.setCurrentItem(selectTabIndex);
        mychb_p_tabsView_tv.setViewPager(mychb_p_myViewPager_mvp);
        // The callback above ignores a position equal to selectTabIndex, so the starting tab never
        // gets showed() through it; this call activates the first visible pager.
        tabPagers.get(selectTabIndex).showed();
    }

    /**
     * Returns through the page manager, and does nothing if onCreateView found no manager.
     */
    public void back(){
        Log.info("back");
        if(manager != null){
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
        // Hides the main interface's rotating loading layout whenever this page pauses.
        InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.info("onDestroy");

        // Every pager built in init is released here, before the superclass teardown.
        for(int i =0; i < tabPagers.size(); i++){
            tabPagers.get(i).destory();
        }

        super.onDestroy();
    }

}
