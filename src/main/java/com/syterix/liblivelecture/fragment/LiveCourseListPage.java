/*
 * Fragment that shows live course categories as a horizontal tab strip above a pager. On view
 * creation it forces portrait, reads saved positions and shared data from the current page of the
 * single-activity page manager, and then asks Category for the "live" category list. When that
 * request answers with what == 2, the handler builds one tab and one AllPager per sub-category,
 * plus a final "全部" tab for the parent path, binds them to the pager and restores the saved tab.
 * Each tab change writes the index back into the page parameters, so a recreated page reopens the
 * same tab. If the shared data or its user or aqua object is missing, the page backs out.
 */
package com.syterix.liblivelecture.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.aqua;
import com.syterix.aqua.object.aquaObject;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.R;
import com.syterix.liblivelecture.adapter.LiveCourseAdapter;
import com.syterix.liblivelecture.tabpager.AllPager;
import com.syterix.mycontrol.viewpager.MyViewPager;
import com.syterix.mycontrol.viewpager.TabPager;
import com.syterix.mycontrol.viewpager.TabsView;
import com.syterix.mycontrol.viewpager.TextTab;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.Category;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.MyToast;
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

/**
 * 授课老师栏目分类列表
 */
public class LiveCourseListPage extends MyFragment {
	private static Logger Log = Logger.getLogger(LiveCourseListPage.class);
	private Context mContext = null;
	/**
	 * view
	 */
	private RelativeLayout mRLll;//标题栏
	private ImageView mIvLll;//标题栏左侧返回
	private TextView mTvLll;
	private TabsView mSlidingtab;// 横向栏目
    /**
     * basePages and baseTitle are parallel lists: the tab at index i in baseTitle labels the pager
     * at index i in basePages.
     */
    public ArrayList<TabPager> basePages;
	public ArrayList<TextTab> baseTitle;
	private MyViewPager mViewPager;// 栏目每个子栏目内容
	
	/**
	 * 数据控制，跳转参数
	 */
	public static final String PARAM_SELECTION_FROM_VIEWPAGER_POSITION = "param_selection_from_viewpager_position";
	public static final String PARAM_SELECTION_FROM_TOP_POSITION = "param_selection_from_top_position";
	public static final String PARAM_SELECTION_FROM_TOP_Y = "param_selection_from_top_y";
	public static final String PARAM_HOME_WORK = "param_home_work";
	/**
	 * These stay 0 when the page parameters lack the matching key, so a first visit opens tab 0.
	 */
	private int selectionFromViewPagerPosition = 0;
	private int selectionFromTopPosition = 0;
	private int selectionFromTopY = 0;
	
	/**
	 * 跳转所需对象
	 */
	public static SingleActivityPageManager manager = null;
	private SingleActivityPage mCurrMyPage;
	UnionGlobalData unionGlobalData = null;
	User pasSUser = null;
	aqua tifAqua = null;
	/**
	 * Read from the page parameters; when true, back() goes to the home page instead of popping
	 * this page.
	 */
	boolean isGotoHome = false;
	
	private Category mCategory;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.info("onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		
		mContext = container.getContext();
		if(InitLibLiveLecture.mainInterface != null && InitLibLiveLecture.mainInterface.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			InitLibLiveLecture.mainInterface.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Constructed before init, which scales view sizes through DisplayUtil's static
		// conversions.
		new DisplayUtil(mContext, 720, 1231);
		
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibLiveLecture.activityName);
		if(manager != null){
			mCurrMyPage = manager.getCurrentPageLink();
			if(mCurrMyPage != null){
				JSONObject tempPageParameter = mCurrMyPage.getPageParameter();
				if(tempPageParameter != null){
					try {
						// Each key is read only when present and non-null. One catch covers the
						// whole block, so a failing key keeps its own field and every later field
						// at their defaults.
						if(tempPageParameter.has(PARAM_SELECTION_FROM_VIEWPAGER_POSITION) && !tempPageParameter.isNull(PARAM_SELECTION_FROM_VIEWPAGER_POSITION)){
							selectionFromViewPagerPosition = tempPageParameter.getInt(PARAM_SELECTION_FROM_VIEWPAGER_POSITION);
						}
						if(tempPageParameter.has(PARAM_SELECTION_FROM_TOP_POSITION) && !tempPageParameter.isNull(PARAM_SELECTION_FROM_TOP_POSITION)){
							selectionFromTopPosition = tempPageParameter.getInt(PARAM_SELECTION_FROM_TOP_POSITION);
						}
						if(tempPageParameter.has(PARAM_SELECTION_FROM_TOP_Y) && !tempPageParameter.isNull(PARAM_SELECTION_FROM_TOP_Y)){
							selectionFromTopY = tempPageParameter.getInt(PARAM_SELECTION_FROM_TOP_Y);
						}
						if(tempPageParameter.has("unionGlobalData") && !tempPageParameter.isNull("unionGlobalData")){
							// The shared data object is stored in the JSONObject as a Java object
							// and is cast back here, not parsed from JSON.
							unionGlobalData = (UnionGlobalData)tempPageParameter.get("unionGlobalData");
						}
						if(tempPageParameter.has("isGotoHome") && !tempPageParameter.isNull("isGotoHome")){
							isGotoHome = tempPageParameter.getBoolean("isGotoHome");
						}
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		
		// init must run before initDatas, because initDatas registers a listener on mSlidingtab,
		// which init looks up.
		View view = inflater.inflate(R.layout.lll_home_page, container, false);
		init(view);
		
		if(unionGlobalData != null){
			pasSUser = unionGlobalData.getPasSUser();
			tifAqua = unionGlobalData.getTifAqua();
			if(pasSUser != null && tifAqua != null){
				// 初始化数据
				initDatas();
			}else{
				// unionGlobalData can only be non-null if the manager was found above, so manager
				// is set on this path.
				manager.back();
			}
		}else{
			if(manager != null){
				manager.back();
			}
		}
		
		return view;
	}
	
	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// The lists are cleared, not replaced, when they already exist, so a repeated view
		// creation does not append a second set of tabs.
		if( basePages == null){
			basePages = new ArrayList<TabPager>();
		}else{
			basePages.clear();
		}
		if(baseTitle == null){
			baseTitle = new ArrayList<TextTab>();
		}else{
			baseTitle.clear();
		}
		InitLibLiveLecture.mainInterface.showRotatingLoadingLayout();
		// The request's result arrives in getCategoryListHandler, which also hides the loading
		// layout shown just above, whatever the result.
		mCategory = new Category(tifAqua, "live", getCategoryListHandler);
		
		// 侦听viewPager滑动
		mSlidingtab.setCallBackListener(new TabsView.CallBackListener() {
			
			@Override
			public void onPageSelected(int position) {
				if(manager != null){
					SingleActivityPage currentPage = manager.getCurrentPageLink();
					if(currentPage != null){
						JSONObject pageParameter = currentPage.getPageParameter();
						if(pageParameter == null){
							pageParameter = new JSONObject();
						}
						try {
							// This saved index is what onCreateView reads back into
							// selectionFromViewPagerPosition when the page is recreated.
							pageParameter.put(PARAM_SELECTION_FROM_VIEWPAGER_POSITION, position);
							currentPage.setPageParameter(pageParameter);
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
				basePages.get(position).showed();
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/*
	 * 获取课程分类--授课老师
	 */
	private Handler getCategoryListHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getCategoryListHandler msg.what=" + msg.what);
			InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
			// Only what == 2 is treated as success. For example, 3 sub-categories give tabs 0 to 2
			// for them and tab 3 for "全部", 4 tabs in all.
			if (msg.what == 2) {
				//授课老师
				ArrayList<aquaObject> subCategoryList = mCategory.subCategoryList.getList();
				for(int i = 0; i < subCategoryList.size(); i ++) {
					TextTab textTab = new TextTab();
					// 设置tab内部的空间距离
					textTab.setTabRes(0, 0, 30, 0, 30, 0);
					// 设置文字的大小以及颜色等样式
					textTab.setTxtRes(0xff666666, 0xffE77046, 31, ((Category) subCategoryList.get(i)).title);
					baseTitle.add(textTab);
					// Every pager gets the same saved top position and the key under which it
					// records its own scroll position.
					basePages.add(new AllPager(mContext, unionGlobalData, pasSUser,
							((Category) subCategoryList.get(i)).path, selectionFromTopPosition, manager, PARAM_SELECTION_FROM_TOP_POSITION));
				}
				//全部
				TextTab textTab = new TextTab();
				// 设置tab内部的空间距离
				textTab.setTabRes(0, 0, 30, 0, 30, 0);
				// 设置文字的大小以及颜色等样式
				textTab.setTxtRes(0xff666666, 0xffE77046, 31, "全部");
				baseTitle.add(textTab);
				// The "全部" page uses the parent category's path, so it always sits last, after the
				// sub-category tabs.
				basePages.add(new AllPager(mContext, unionGlobalData, pasSUser,
						mCategory.path, selectionFromTopPosition, manager, PARAM_SELECTION_FROM_TOP_POSITION));
				
				
				Log.info("qwe" + baseTitle);
				LiveCourseAdapter baseAdapter = new LiveCourseAdapter(baseTitle, basePages);
				mViewPager.setAdapter(baseAdapter);
				// The saved index must be below basePages.size(), which is the sub-category count
				// plus one, or the get below fails.
				mViewPager.setCurrentItem(selectionFromViewPagerPosition);
				mSlidingtab.setViewPager(mViewPager);
				// 通知当前选中的页面已显示
				basePages.get(selectionFromViewPagerPosition).showed();
			} else {
				// 请求失败
				MyToast.show("", Toast.LENGTH_SHORT);
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.info("onConfigurationChanged");
	}
	
	private void init(View view){
		Log.info("init");
		// Looks up the title bar, tab strip and pager, then sizes them from design pixels: a
		// 103x85 back icon, an 85 tall title bar with 40-size text and a 60 tall tab strip.
		mRLll = (RelativeLayout) view.findViewById(R.id.rl_lll_page);
		mIvLll = (ImageView) view.findViewById(R.id.iv_lll_page);
		int ivWidth = (int) DisplayUtil.widthpx2px(103.0F);
		int ivHeight = (int) DisplayUtil.heightpx2px(85.0F);
		mIvLll.getLayoutParams().height = ivHeight;
		mIvLll.getLayoutParams().width = ivWidth;
		mTvLll = (TextView) view.findViewById(R.id.tv_lll_page);
		mSlidingtab = (TabsView) view.findViewById(R.id.slidingtab);
		mViewPager = (MyViewPager) view.findViewById(R.id.mvp_lec);
		
		ViewGroup.LayoutParams titleParams = mRLll.getLayoutParams();
		titleParams.height = (int) DisplayUtil.heightpx2px(85.0F);
		mTvLll.setTextSize(DisplayUtil.px2sp(40.0F));
		
		//点击返回
		mIvLll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		//初始化顶部栏目
		int sbHeight = (int) DisplayUtil.heightpx2px(60.0F);
		ViewGroup.LayoutParams slParams = mSlidingtab.getLayoutParams();
		slParams.height = sbHeight;
		// A fully transparent divider colour hides the dividers between tabs, while the underline
		// uses the same orange as the selected tab text.
		mSlidingtab.setTabsDividerPaint(0x00FFFFFF,1,0,0,0,0);
	    mSlidingtab.setTabUnderlinePaint(0xffE77046,4,30,0,30,0);
	}
	
	/**
	 * Called by the back icon. It either jumps to the home page or pops the current page, and does
	 * nothing if neither the flag nor the manager is set.
	 */
	public void back(){
		if(isGotoHome){
			CommonLibInteractiveWatch.gotoHomePage();
		}else{
			if (manager != null){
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
		// Hides the loading layout if it is still showing, for example when the page is left
		// before the category response arrives.
		if(InitLibLiveLecture.mainInterface != null)
            if(InitLibLiveLecture.mainInterface.isShowRotatingLoadingLayout())InitLibLiveLecture.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Log.info("onDestroy");
		super.onDestroy();
	}
}
