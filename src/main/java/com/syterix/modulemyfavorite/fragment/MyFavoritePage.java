/*
 * Shows a favourites screen with two tabs inside one container, the first backed by
 * MyFavoriteCoursePage and the second by MyFavoriteHourPage. onCreateView forces portrait and
 * reads the tab index, two pairs of scroll positions and a UnionGlobalData object from the current
 * page link's JSON parameter. If no data object is found it leaves the page; otherwise init binds
 * the views and initData builds both pagers and shows the saved tab. Tab taps write the chosen
 * index back into the page parameter, so a recreated page reopens on the same tab.
 */
package com.syterix.modulemyfavorite.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.modulemyfavorite.InitModuleMyFavorite;
import com.syterix.modulemyfavorite.R;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoritePage extends MyFragment {

	private static Logger Log = Logger.getLogger(MyFavoritePage.class);
	private Context mContext = null;
	/**
	 * Keys read from the page parameter in onCreateView; each pair of scroll keys is also handed
	 * to its matching sub-page.
	 */
	public static final String PARAM_COUSE_PAGE = "param_couse_page";
	public static final String PARAM_SELECTION_FROM_TOP_POSITION = "param_selection_from_top_position";
	public static final String PARAM_SELECTION_FROM_TOP_Y = "param_selection_from_top_y";
	public static final String PARAM_SELECTION_FROM_TOP_POSITION_TWO = "param_selection_from_top_position_two";
	public static final String PARAM_SELECTION_FROM_TOP_Y_TWO = "param_selection_from_top_y_two";
	/**
	 * Key for the selected tab, written by saveIndex and read back when the view is created.
	 */
	public static final String INDEX = "index";
	private SingleActivityPageManager manager = null;

	private RelativeLayout mRlTitle;
	private ImageView mIvBack;
	private TextView mTvTitle;
	private LinearLayout mLlMcSpecific;
	private TextView mTvContent;
	private TextView mTvFavourite;
	private LinearLayout mLlSpe;
	/**
	 * Tab to show first: 0 for the course page, any other value for the second page.
	 */
	private int mIndex = 0;

	private int selectionFromTopPositionTwo = 0;
	private int selectionFromTopYTwo = 0;
	private int selectionFromTopPosition = 0;
	private int selectionFromTopY = 0;

	/**
	 * Index of the pager currently placed in mLlSpe; initInflater compares against it to avoid
	 * reloading the visible tab.
	 */
	private int state = 0;
	/**
	 * Element order matches the tab indices: 0 is the course page, 1 the hour page.
	 */
	private ArrayList<BasePager> basePager = null;

	UnionGlobalData unionGlobalData = null;

	private int index = 0;

	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container,
			Bundle savedInstanceState) {
		Log.info("onCreate");
		super.onCreateView(inflate, container, savedInstanceState);
		// Uses the container's context, so the container must not be null here.
		mContext = container.getContext();

		if ((InitModuleMyFavorite.mainInterface != null)
				&& (InitModuleMyFavorite.mainInterface
						.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
			InitModuleMyFavorite.mainInterface
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// 判断有没有参数传入
		manager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitModuleMyFavorite.activityName);
		if (manager != null) {
			SingleActivityPage page = manager.getCurrentPageLink();
			if (page != null) {
				// If this parameter is null, the has call throws, and the broad catch below logs
				// it and leaves every field at its default.
				JSONObject parameter = page.getPageParameter();
				try {
					// Each key is read only when present and not null, so missing keys keep the
					// default of 0.
					if (parameter.has(PARAM_SELECTION_FROM_TOP_POSITION)
							&& !parameter.isNull(PARAM_SELECTION_FROM_TOP_POSITION)) {
						selectionFromTopPosition = parameter
								.getInt(PARAM_SELECTION_FROM_TOP_POSITION);
					}
					if (parameter.has(PARAM_SELECTION_FROM_TOP_Y)
							&& !parameter.isNull(PARAM_SELECTION_FROM_TOP_Y)) {
						selectionFromTopY = parameter.getInt(PARAM_SELECTION_FROM_TOP_Y);
					}
					if (parameter.has(INDEX) && !parameter.isNull(INDEX)) {
						mIndex = parameter.getInt(INDEX);
					}
					if (parameter.has(PARAM_SELECTION_FROM_TOP_POSITION_TWO)
							&& !parameter.isNull(PARAM_SELECTION_FROM_TOP_POSITION_TWO)) {
						selectionFromTopPositionTwo = parameter
								.getInt(PARAM_SELECTION_FROM_TOP_POSITION_TWO);
					}
					if (parameter.has(PARAM_SELECTION_FROM_TOP_Y_TWO)
							&& !parameter.isNull(PARAM_SELECTION_FROM_TOP_Y_TWO)) {
						selectionFromTopYTwo = parameter.getInt(PARAM_SELECTION_FROM_TOP_Y_TWO);
					}
					if (parameter.has("unionGlobalData")
							&& !parameter.isNull("unionGlobalData")) {
						// The value is held in the JSON object as a live Java object and cast
						// back; any other type throws ClassCastException, which the catch logs.
						unionGlobalData = (UnionGlobalData) parameter
								.get("unionGlobalData");
					}
				} catch (Exception ex) {
					ConfigureLog4J.printStackTrace(ex, Log);
				}

			}
		}

		// The view is inflated before the data check, so a view is returned even when the page
		// immediately goes back.
		View view = inflate.inflate(R.layout.my_favorite_pager, container, false);
		// 没有传入数据时返回上一页
		if (unionGlobalData != null) {
			init(view);

			initData();
		} else {
			manager.back();
		}

		return view;
	}

	private void initData() {
		basePager = new ArrayList<BasePager>();
		basePager.add(new MyFavoriteCoursePage(mContext, unionGlobalData,
				selectionFromTopPosition, selectionFromTopY, manager,
				PARAM_SELECTION_FROM_TOP_POSITION, PARAM_SELECTION_FROM_TOP_Y, mLlSpe));
		basePager.add(new MyFavoriteHourPage(mContext, unionGlobalData,
				selectionFromTopPositionTwo, selectionFromTopYTwo, manager,
				PARAM_SELECTION_FROM_TOP_POSITION_TWO, PARAM_SELECTION_FROM_TOP_Y_TWO, mLlSpe));
		// Passing true forces the first load, because state starts at 0 and would otherwise skip
		// tab 0.
		initInflater(mIndex, true);
		initStaue(mIndex);
		mTvContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index is saved before switching so it persists in the page parameter;
				// passing false skips the reload when this tab is already shown.
				saveIndex(0);
				initStaue(0);
				initInflater(0, false);
			}
		});

		mTvFavourite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveIndex(1);
				initStaue(1);
				initInflater(1, false);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.info("onConfigurationChanged");
	}

	private void init(View view) {
		Log.info("init");

		mRlTitle = (RelativeLayout) view.findViewById(R.id.rl_lll_page0);
		mIvBack = (ImageView) view.findViewById(R.id.iv_lll_page0);
		mTvTitle = (TextView) view.findViewById(R.id.tv_lll_page0);

		mLlMcSpecific = (LinearLayout) view.findViewById(R.id.ll_mc_specific0);
		mTvContent = (TextView) view.findViewById(R.id.tv_inc_content0);
		mTvFavourite = (TextView) view.findViewById(R.id.tv_inc_favourite0);
		mLlSpe = (LinearLayout) view.findViewById(R.id.mc_lv_spec0);

		// Heights and text sizes are scaled through DisplayUtil from fixed design values.
		mRlTitle.getLayoutParams().height = ((int) DisplayUtil.heightpx2px(85));
		mTvTitle.setTextSize(DisplayUtil.px2sp(40));

		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		mLlMcSpecific.getLayoutParams().height = ((int) DisplayUtil.heightpx2px(94));
		mTvContent.setTextSize(DisplayUtil.px2sp(36));
		mTvFavourite.setTextSize(DisplayUtil.px2sp(36));
	}

	private void saveIndex(int index) {
		if (manager != null) {
			SingleActivityPage page = manager.getCurrentPageLink();
			if (page != null) {

				try {
					JSONObject parameter = page.getPageParameter();
					// A missing parameter object is replaced with a new one so the index can still
					// be stored.
					if (parameter == null) {
						parameter = new JSONObject();
					}
					parameter.put(INDEX, index);
					// Storing it on the page lets onCreateView restore the tab through the INDEX
					// key.
					page.setPageParameter(parameter);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
	}

	/**
	 * 根据点击类初始化标题行的位置
	 */
	private void initStaue(int index) {
		// Highlights exactly one tab; any index other than 0 selects the second.
		if (index == 0) {
			mTvContent.setSelected(true);
			mTvFavourite.setSelected(false);
		} else {
			mTvContent.setSelected(false);
			mTvFavourite.setSelected(true);
		}

	}

	/**
	 * 适配器初始化
	 */

	private void initInflater(int index, boolean isReLoad) {
		// Example: with state 0, tapping tab 1 swaps pages and sets state to 1; tapping tab 1
		// again does nothing.
		if ((state != index) || (isReLoad)) {

			InitModuleMyFavorite.mainInterface.showRotatingLoadingLayout();
			mLlSpe.removeAllViews();
			// The pager's root view is added with mLlSpe's own layout params, replacing whatever
			// tab was shown.
			mLlSpe.addView(basePager.get(index).getRootView(), mLlSpe.getLayoutParams());
			basePager.get(index).initData();
			// Updated only after the swap, so state always names the pager now in the container.
			state = index;
		}
	}

	/**
	 * 返回
	 */

	public void back() {
		if (manager != null) {
			manager.back();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.info("onResume");
	}

	@Override
	public void onStart() {
		Log.info("onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		Log.info("onPause");

		// Hides the rotating loading layout that initInflater shows, if it is still visible when
		// the page pauses.
		if ((InitModuleMyFavorite.mainInterface != null)
				&& (InitModuleMyFavorite.mainInterface.isShowRotatingLoadingLayout())) {
			InitModuleMyFavorite.mainInterface.hiddenRotatingLoadingLayout();
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		super.onDestroy();
	}
}
