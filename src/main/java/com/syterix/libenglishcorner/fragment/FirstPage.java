/*
 * Builds the English corner entry screen: a tab bar over a pager with three tabs, knowledge
 * lessons, practice area and core lessons. onCreateView reads the page parameters into fields and
 * builds the tabs in init only when a UnionGlobalData holding a user is present; otherwise it
 * leaves at once through back. The selected tab index is shared by the tab bar callback, the user
 * button and init, and is written to the "user_data" store whenever it is set, so a later visit
 * given no index opens the same tab. back either goes to the home page or pops this page,
 * depending on PARAM_IS_GOTO_HOME.
 */
package com.syterix.libenglishcorner.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.adapter.FirstPageTabPagerAdapter;
import com.syterix.libenglishcorner.tabpager.LianXiYuanDiPager;
import com.syterix.libenglishcorner.tabpager.ZhiShiHeXinPager;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mycontrol.viewpager.TabPager;
import com.syterix.mycontrol.viewpager.TabsView;
import com.syterix.mycontrol.viewpager.TextTab;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.MySysData;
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
 * English corner first page
 *
 */
public class FirstPage extends MyFragment {

	/**
	 * Keys read from the current page's parameter object; the three scroll keys are removed once
	 * read, the others stay.
	 */
	public final static String PARAM_UNION_GLOBAL_DATA = "param_union_global_data";// Page parameter: UnionGlobalData [UnionGlobalData object]
	public final static String PARAM_SELECT_TAB_INDEX = "param_select_tab_index";
	public final static String PARAM_LI_XI_YUAN_DI_SELECT_TAB_INDEX = "param_li_xi_yuan_di_select_tab_index";
	public final static String PARAM_IS_GOTO_HOME = "param_is_goto_home";
	public final static String PARAM_ZHI_SHI_KE_SCROLL_Y = "param_zhi_shi_ke_scroll_y";
	public final static String PARAM_LI_XI_YUAN_DI_KE_SCROLL_Y = "param_li_xi_yuan_di_ke_scroll_y";
	public final static String PARAM_HE_XIN_KE_SCROLL_Y = "param_he_xin_ke_scroll_y";


	private static Logger Log = Logger.getLogger(FirstPage.class);
	private UnionGlobalData unionGlobalData = null;
	/**
	 * -1 means no tab was given; onCreateView then falls back to the saved index.
	 */
	private int selectTabIndex = -1;
	private int lianXiYuanDiSelectTabIndex = 0;
	private boolean isGotoHome = false;
	private int zhiShiKeScrollY = 0;
	private int liXiYuanDiScrollY = 0;
	private int heXinKeScrollY = 0;

	private Context mContext = null;
	private SingleActivityPageManager manager = null;
	private boolean isHomePage = false;
	private ClassUser classUser = null;
	private ArrayList<TabPager> tabPagers = new ArrayList<TabPager>();

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);

		mContext = container.getContext();
		if (InitLibEnglishCorner.mainInterface != null && InitLibEnglishCorner.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			InitLibEnglishCorner.mainInterface.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The instance is never read; it is built for whatever its constructor sets up before the
		// sizing calls in init.
		@SuppressWarnings("unused")
		DisplayUtil u = new DisplayUtil(mContext, 720, 1231);

		// Process input parameters
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibEnglishCorner.activityName);
		if (manager != null) {
			SingleActivityPage nowPage = manager.getCurrentPageLink();
			if (nowPage != null) {
				isHomePage = nowPage.getIsHomePage();
				JSONObject pageParameter = nowPage.getPageParameter();
				if (pageParameter != null) {
					try {
						if (pageParameter.has(PARAM_UNION_GLOBAL_DATA) && !pageParameter.isNull(PARAM_UNION_GLOBAL_DATA)) {
							unionGlobalData = (UnionGlobalData) pageParameter.get(PARAM_UNION_GLOBAL_DATA);
						}
						if (pageParameter.has(PARAM_SELECT_TAB_INDEX) && !pageParameter.isNull(PARAM_SELECT_TAB_INDEX)) {
							selectTabIndex = pageParameter.getInt(PARAM_SELECT_TAB_INDEX);
						}
						// Any negative index, including -1 when the key is absent, falls back to
						// the index saved in "user_data", or 2, the core lessons tab, when none
						// was saved. Example: a first visit with no index opens tab 2.
						if(selectTabIndex<0){
							selectTabIndex = new MySysData(mContext, "user_data")
									.getInt(PARAM_SELECT_TAB_INDEX, 2);
						}
						if (pageParameter.has(PARAM_LI_XI_YUAN_DI_SELECT_TAB_INDEX) && !pageParameter.isNull(PARAM_LI_XI_YUAN_DI_SELECT_TAB_INDEX)) {
							lianXiYuanDiSelectTabIndex = pageParameter.getInt(PARAM_LI_XI_YUAN_DI_SELECT_TAB_INDEX);
						}
						if(pageParameter.has(PARAM_IS_GOTO_HOME)&&!pageParameter.isNull(PARAM_IS_GOTO_HOME)){
							isGotoHome = pageParameter.getBoolean(PARAM_IS_GOTO_HOME);
						}
						// Each scroll offset is removed after reading, so a later build from the
						// same parameter object starts that tab at offset 0.
						if(pageParameter.has(PARAM_ZHI_SHI_KE_SCROLL_Y)&&!pageParameter.isNull(PARAM_ZHI_SHI_KE_SCROLL_Y)){
							zhiShiKeScrollY = pageParameter.getInt(PARAM_ZHI_SHI_KE_SCROLL_Y);
							pageParameter.remove(PARAM_ZHI_SHI_KE_SCROLL_Y);
						}
						if(pageParameter.has(PARAM_LI_XI_YUAN_DI_KE_SCROLL_Y)&&!pageParameter.isNull(PARAM_LI_XI_YUAN_DI_KE_SCROLL_Y)){
							liXiYuanDiScrollY = pageParameter.getInt(PARAM_LI_XI_YUAN_DI_KE_SCROLL_Y);
							pageParameter.remove(PARAM_LI_XI_YUAN_DI_KE_SCROLL_Y);
						}
						if(pageParameter.has(PARAM_HE_XIN_KE_SCROLL_Y)&&!pageParameter.isNull(PARAM_HE_XIN_KE_SCROLL_Y)){
							heXinKeScrollY = pageParameter.getInt(PARAM_HE_XIN_KE_SCROLL_Y);
							pageParameter.remove(PARAM_HE_XIN_KE_SCROLL_Y);
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e,Log);
					}
				}
			}
		}

		View view = inflater.inflate(R.layout.modm_ec_first_page, container, false);
		// Without union data, or without a user in it, no views are set up and the page leaves
		// through back, though the inflated view is still returned.
		if (unionGlobalData != null) {
			classUser = unionGlobalData.getPasSUser();// 得到过用户身份就认为是用户进入的
			if (classUser != null) {
				init(view);
			} else {
				back();
			}
		} else {
			back();
		}
		return view;
	}

	private void init(View view) {
		Log.info("init");
		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.modm_ec_fp_pageTitleRoot_rl);
		ViewUtils.setViewLayoutParams(rl, -1, 85);

		ImageView iv;
		iv = (ImageView) view.findViewById(R.id.modm_ec_fp_backBtn_iv);
		ViewUtils.setViewLayoutParams(iv, 89, 70);
		// INVISIBLE keeps the button's space, so the title row keeps its layout on the home page.
		if (isHomePage) {
			iv.setVisibility(View.INVISIBLE);
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		iv = (ImageView) view.findViewById(R.id.modm_ec_fp_userBtn_iv);
		ViewUtils.setViewLayoutParams(iv, 89, 70);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current pager's saveParam runs before the hand-off; when mICallback is null
				// the state is still saved but nothing opens.
				tabPagers.get(selectTabIndex).saveParam();
				if (InitLibEnglishCorner.mICallback != null) {
					InitLibEnglishCorner.mICallback.openMyPage(unionGlobalData);
				}
			}
		});

		TabsView tabsView = (TabsView) view.findViewById(R.id.modm_ec_fp_tabsView_tv);
		MyViewPager myViewPager = (MyViewPager) view.findViewById(R.id.modm_ec_fp_myViewPager_mvp);
		tabsView.setCallBackListener(new TabsView.CallBackListener() {
			@Override
			public void onPageSelected(int position) {
				Log.info("onPageSelected position="+position+"; selectTabIndex="+selectTabIndex);
				// Positions outside the three pagers and a reselect of the current tab are
				// ignored; otherwise the old pager is hidden before the new one is shown, and then
				// the new index is saved.
				if (position >= 0 && position < tabPagers.size()) {
					if (selectTabIndex != position) {
						tabPagers.get(selectTabIndex).hidden();
						selectTabIndex = position;
						tabPagers.get(selectTabIndex).showed();
						new MySysData(mContext, "user_data").putInt(PARAM_SELECT_TAB_INDEX,
								selectTabIndex);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		tabsView.setTabsDividerPaint(0xffffff, 1, 0, 0, 0, 0);
		tabsView.setTabUnderlinePaint(0xffffffff, 4, 38, 5, 38, 5);

		ArrayList<TextTab> tabs = new ArrayList<TextTab>();
		// Rebuilt from empty; the order of pagers must match the order of tabs, since both lists
		// go to one adapter and are read by the same position.
		tabPagers.clear();
		TextTab tab;
		tab = new TextTab();
		tab.setTabRes(0, 0, 38, 0, 38, 0);
		tab.setTxtRes(0xffffffff, 0xffffffff, 30, "知识课");
		tabs.add(tab);
		// Tabs 0 and 2 use the same pager class and differ only in the path string and the scroll
		// offset they receive.
		tabPagers.add(new ZhiShiHeXinPager(mContext, unionGlobalData,"outofschool/listening_learning",zhiShiKeScrollY));
		
		tab = new TextTab();
		tab.setTabRes(0, 0, 38, 0, 38, 0);
		tab.setTxtRes(0xffffffff, 0xffffffff, 30, "练习园地");
		tabs.add(tab);
		tabPagers.add(new LianXiYuanDiPager(mContext, unionGlobalData,lianXiYuanDiSelectTabIndex,liXiYuanDiScrollY));
		
		tab = new TextTab();
		tab.setTabRes(0, 0, 38, 0, 38, 0);
		tab.setTxtRes(0xffffffff, 0xffffffff, 30, "核心课");
		tabs.add(tab);
		tabPagers.add(new ZhiShiHeXinPager(mContext, unionGlobalData,"outofschool/liveroom_hexin",heXinKeScrollY));

		myViewPager.setAdapter(new FirstPageTabPagerAdapter(tabs, tabPagers));
		// The pager is moved to the chosen tab before the tab bar is attached, and showed is
		// called by hand below, because onPageSelected does nothing when the position equals
		// selectTabIndex.
		myViewPager.setCurrentItem(selectTabIndex);
		tabsView.setViewPager(myViewPager);
		tabPagers.get(selectTabIndex).showed();
		// Saves the index even when it came from the parameters, so it becomes the fallback for
		// the next visit.
		new MySysData(mContext, "user_data").putInt(PARAM_SELECT_TAB_INDEX, selectTabIndex);
	}

	public void back() {
		// With PARAM_IS_GOTO_HOME set, back goes to the home page instead of popping this page.
		if(isGotoHome){
			CommonLibInteractiveWatch.gotoHomePage();
		}else{
			if (manager != null) {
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
		// Hides any spinner left on screen when the page pauses.
		InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		// destory is called on every pager when the page is destroyed.
		for(int i=0;i<tabPagers.size();i++){
			tabPagers.get(i).destory();
		}
		super.onDestroy();
	}
}
