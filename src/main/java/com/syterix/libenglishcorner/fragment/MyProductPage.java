/*
 * Shows a two-tab page of practice packages, with "my" packages and history packages, each tab
 * backed by its own MyAndHistoryProductPager. onCreateView reads its inputs from the JSON
 * parameters of the current page in this activity's page manager. It builds the page only when a
 * UnionGlobalData with a user is present; otherwise it calls back(). The tabPagers list is filled
 * by init and then shared by the tab selection callback, the add button and onDestroy. Its indices
 * must match SELECT_TAB_MY and SELECT_TAB_HISTORY.
 */
package com.syterix.libenglishcorner.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syterix.libenglishcorner.CommonLibEnglishCorner;
import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.R;
import com.syterix.libenglishcorner.adapter.FirstPageTabPagerAdapter;
import com.syterix.libenglishcorner.tabpager.MyAndHistoryProductPager;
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

/**
 * 练习包页面
 */
public class MyProductPage extends MyFragment
{
	private static Logger Log = Logger.getLogger(MyProductPage.class);

	/**
	 * Keys looked up in the current page's JSON parameters; the trailing comment on each gives the
	 * type stored under it.
	 */
	public static final String PARAM_UNION_GLOBAL_DATA = "param_union_global_data";// UnionGlobalData
	public static final String PARAM_SELECT_TAB_INDEX = "param_select_tab_index";// Integer
	public static final String PARAM_MY_LIST_POSITION = "param_my_list_position";// Integer
	public static final String PARAM_MY_LIST_Y = "param_my_list_y";// Integer
	public static final String PARAM_HISTORY_LIST_POSITION = "param_history_list_position";// Integer
	public static final String PARAM_HISTORY_LIST_Y = "param_history_list_y";// Integer

	/**
	 * Tab indices, used both as positions in tabPagers and as the type passed to each pager.
	 */
	public static final int SELECT_TAB_MY = 0;
	public static final int SELECT_TAB_HISTORY = 1;

	private UnionGlobalData unionGlobalData = null;
	private int selectTabIndex = SELECT_TAB_MY;
	/**
	 * -1 and 0 are the defaults handed to the pagers when no saved list position or offset arrives
	 * in the page parameters.
	 */
	private int myListPosition = -1;
	private int myListY = 0;
	private int historyListPosition = -1;
	private int historyListY = 0;

	private Context mContext = null;
	private SingleActivityPageManager manager = null;
	/**
	 * One pager per tab, added in the same order as the TextTab entries so that a ViewPager
	 * position also indexes this list.
	 */
	private ArrayList<TabPager> tabPagers = new ArrayList<TabPager>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = container.getContext();
		if (InitLibEnglishCorner.mainInterface != null)
		{
			// The orientation is requested only when it differs, so an already portrait activity
			// gets no repeat request.
			if (InitLibEnglishCorner.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				InitLibEnglishCorner.mainInterface.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibEnglishCorner.activityName);
		if (manager != null)
		{
			SingleActivityPage singleActivityPage = manager.getCurrentPageLink();
			if (singleActivityPage != null)
			{
				JSONObject createPageParams = singleActivityPage.getPageParameter();
				if (createPageParams != null)
				{
					try
					{
						// Both has and isNull are checked, so a key holding JSON null leaves the
						// field at its default instead of throwing.
						if (createPageParams.has(PARAM_UNION_GLOBAL_DATA) && !createPageParams.isNull(PARAM_UNION_GLOBAL_DATA))
						{
							// The parameter object holds the UnionGlobalData instance itself, so
							// it is cast rather than parsed.
							unionGlobalData = (UnionGlobalData) createPageParams.get(PARAM_UNION_GLOBAL_DATA);
						}
						if (createPageParams.has(PARAM_SELECT_TAB_INDEX) && !createPageParams.isNull(PARAM_SELECT_TAB_INDEX))
						{
							selectTabIndex = createPageParams.getInt(PARAM_SELECT_TAB_INDEX);
						}
						if (createPageParams.has(PARAM_MY_LIST_POSITION) && !createPageParams.isNull(PARAM_MY_LIST_POSITION))
						{
							myListPosition = createPageParams.getInt(PARAM_MY_LIST_POSITION);
							// The list position keys are removed once read, so they apply to this
							// creation only. A later onCreateView with the same parameters falls
							// back to -1 and 0 unless the keys are put back.
							createPageParams.remove(PARAM_MY_LIST_POSITION);
						}
						if (createPageParams.has(PARAM_MY_LIST_Y) && !createPageParams.isNull(PARAM_MY_LIST_Y))
						{
							myListY = createPageParams.getInt(PARAM_MY_LIST_Y);
							createPageParams.remove(PARAM_MY_LIST_Y);
						}
						if (createPageParams.has(PARAM_HISTORY_LIST_POSITION) && !createPageParams.isNull(PARAM_HISTORY_LIST_POSITION))
						{
							historyListPosition = createPageParams.getInt(PARAM_HISTORY_LIST_POSITION);
							createPageParams.remove(PARAM_HISTORY_LIST_POSITION);
						}
						if (createPageParams.has(PARAM_HISTORY_LIST_Y) && !createPageParams.isNull(PARAM_HISTORY_LIST_Y))
						{
							historyListY = createPageParams.getInt(PARAM_HISTORY_LIST_Y);
							createPageParams.remove(PARAM_HISTORY_LIST_Y);
						}
					}
					catch (Exception e)
					{
						// The first failing read, for example a cast failure, skips every key
						// after it; those fields keep their defaults.
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		View view = inflater.inflate(R.layout.modm_ec_my_product_page, container, false);
		// The page needs both the global data and its user. Without them it returns to the
		// previous page, but the inflated view is still returned to the framework.
		if (unionGlobalData != null)
		{
			if (unionGlobalData.getPasSUser() != null)
			{
				init(view);
			}
			else
			{
				back();
			}
		}
		else
		{
			back();
		}
		return view;
	}

	private void init(View view)
	{
		Log.info("init");
		/** 标题 */
		RelativeLayout titleRoot_rl = (RelativeLayout) view.findViewById(R.id.modm_ec_mpp_pageTitleRoot_rl);
		// Width fills the parent, and the height of 85 is handed to ViewUtils.
		ViewUtils.setViewLayoutParams(titleRoot_rl, LayoutParams.MATCH_PARENT, 85);
		/** 头部左侧返回按钮 */
		ImageView backBtn_iv = (ImageView) view.findViewById(R.id.modm_ec_mpp_backBtn_iv);
		ViewUtils.setViewLayoutParams(backBtn_iv, 89, 70);
		backBtn_iv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				back();
			}
		});
		/** 加号 */
		ImageView moreBtn_iv = (ImageView) view.findViewById(R.id.modm_ec_mpp_moreBtn_iv);
		ViewUtils.setViewLayoutParams(moreBtn_iv, 89, 70);
		moreBtn_iv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The visible tab's pager is asked to save its parameters before the add page
				// opens on top of this one.
				tabPagers.get(selectTabIndex).saveParam();
				CommonLibEnglishCorner.openAddLianXiBaoPage(unionGlobalData, null);
			}
		});
		/** tabPager */
		LinearLayout tabsViewRoot_ll = (LinearLayout) view.findViewById(R.id.modm_ec_mpp_tabsViewRoot_ll);
		tabsViewRoot_ll.setPadding((int) DisplayUtil.widthpx2px(68), 0, (int) DisplayUtil.widthpx2px(68), 0);
		TabsView tabsView = (TabsView) view.findViewById(R.id.modm_ec_mpp_tabsView_tv);
		MyViewPager myVp = (MyViewPager) view.findViewById(R.id.modm_ec_mpp_myViewPager_mvp);
		tabsView.setCallBackListener(new TabsView.CallBackListener()
		{
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}

			@Override
			public void onPageSelected(int arg0)
			{
				Log.info("onPageSelected position=" + arg0 + "; selectTabIndex=" + selectTabIndex);
				// Positions outside tabPagers are ignored. Re-selecting the current tab also does
				// nothing, so hidden and showed run only on a real change.
				if (arg0 >= 0 && arg0 < tabPagers.size())
				{
					if (selectTabIndex != arg0)
					{
						// The old tab is hidden before selectTabIndex moves, because the index is
						// what picks which pager gets hidden.
						tabPagers.get(selectTabIndex).hidden();
						selectTabIndex = arg0;
						tabPagers.get(selectTabIndex).showed();
					}
				}
			}
		});
		// 0x00FFFFFF has zero alpha, so the divider is drawn fully transparent.
		tabsView.setTabsDividerPaint(0x00FFFFFF, 1, 0, 0, 0, 0);
		tabsView.setTabUnderlinePaint(Color.WHITE, 4, 20, 5, 20, 5);
		ArrayList<TextTab> tabInfos = new ArrayList<TextTab>();
		// The list is cleared so a repeated init cannot append extra pagers and shift the tab to
		// pager alignment.
		tabPagers.clear();
		TextTab textTab = null;
		/** 我的练习包 */
		textTab = new TextTab();
		textTab.setTabRes(0, 0, 20, 0, 20, 0);
		textTab.setTxtRes(Color.WHITE, -1, 30, "我的练习包");
		tabInfos.add(textTab);
		tabPagers.add(new MyAndHistoryProductPager(mContext, unionGlobalData, SELECT_TAB_MY, myListPosition, myListY));
		/** 历史练习包 */
		textTab = new TextTab();
		textTab.setTabRes(0, 0, 20, 0, 20, 0);
		textTab.setTxtRes(Color.WHITE, -1, 30, "历史练习包");
		tabInfos.add(textTab);
		tabPagers.add(new MyAndHistoryProductPager(mContext, unionGlobalData, SELECT_TAB_HISTORY, historyListPosition, historyListY));
		myVp.setAdapter(new FirstPageTabPagerAdapter(tabInfos, tabPagers));
		// onPageSelected calls showed only when the index changes, so the starting tab is shown
		// directly once the pager and tabs are wired up.
		myVp.setCurrentItem(selectTabIndex);
		tabsView.setViewPager(myVp);
		tabPagers.get(selectTabIndex).showed();
	}

	/**
	 * Returns through the page manager; does nothing if no manager was found.
	 */
	public void back()
	{
		Log.info("back");
		if (manager != null)
		{
			manager.back();
		}
	}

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
		// Hides any loading overlay left visible while this page was in front.
		InitLibEnglishCorner.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		Log.info("onDestroy");
		// Each pager is released before the fragment itself is destroyed.
		for (int i = 0; i < tabPagers.size(); i++)
		{
			tabPagers.get(i).destory();
		}
		super.onDestroy();
	}
}
