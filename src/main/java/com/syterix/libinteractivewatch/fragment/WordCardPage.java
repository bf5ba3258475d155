/*
 * Shows one word-card courseware as a web page in a WebView, with a full-screen toolbar in
 * landscape and a title bar in portrait. onCreateView reads the course category, course hour,
 * courseware and shared global data from the current page's JSON parameters, builds the views in
 * init, lays them out for the current orientation and then starts loading; when the needed data is
 * missing it goes back through the page manager. Loading either opens the courseware's HTML5
 * address directly or, for interactive or conference course hours, asks the courseware for a local
 * address and gets it back through getLocalURLHandler. A load error, SSL error or empty address
 * ends in loadHTMLFail, which hides the WebView and opens the general courseware page for the same
 * courseware. Horizontal flings on the WebView call script functions in the page to move between
 * cards.
 */
package com.syterix.libinteractivewatch.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.aqua.aqua;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.view.CourseWareListDialog;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquatif.CourseWare;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.wfestif.TifUser;

import org.json.JSONException;
import org.json.JSONObject;

public class WordCardPage extends MyFragment
{
	/**
	 * One logger shared by all instances; lifecycle steps and load events are logged through it.
	 */
	private static Logger Log = Logger.getLogger(WordCardPage.class);
	
	/**
	 * Besides being passed on to the list dialog and the courseware page, whether this is null
	 * picks the toolbar skin in init.
	 */
	private String[] courseCategory = null;
	/**
	 * Its name heads the landscape toolbar, and its isInteractive and isJoinConf flags decide
	 * whether the page is loaded through a local address.
	 */
	private CourseHour courseHour = null;
	/**
	 * Only type 6 is loaded; its objectID is compared with list picks to decide whether another
	 * courseware must be opened.
	 */
	private CourseWare courseWare = null;
	
	/**
	 * Set from the container in onCreateView before init runs; the dialog, the gesture detector
	 * and DisplayUtil all use it.
	 */
	private Context mContext = null;
	/**
	 * Looked up by activity name and may be null, in which case leaving through the manager and
	 * the page-name check in orientationChange are skipped.
	 */
	private SingleActivityPageManager manager = null;
	//根布局
	private FrameLayout rootPage_fl = null;
	//横屏状态下的本地标题根布局
	private LinearLayout tbRoot_ll = null;
	//返回按钮
	private ImageView tbBack_iv = null;
	//显示目录列表按钮
	private ImageView tbShowCourseHourList_iv = null;
	//显示当前课次名
	private TextView tbTXT_tv = null;
	//课件列表弹窗
	private CourseWareListDialog courseWareListDialog = null;
	
	//竖屏状态下的网页标题根布局
	private RelativeLayout titleRoot_rl = null;
	//返回按钮
	private ImageView back_iv = null;
	/**
	 * Gets the same size as back_iv in changeUISize.
	 */
	private ImageView empty_iv = null;
	//课件名
	private TextView title_tv = null;
	
	//网页
	private WebView courseWare_wb = null;
	/**
	 * Feeds WebView touches to LearnGestureListener so horizontal flings turn cards.
	 */
	private GestureDetector mGestureDetector = null;
	
	/**
	 * Keys of the page parameter JSON; each value is stored as the object itself and cast back in
	 * onCreateView, so a value of another type raises ClassCastException, which the JSONException
	 * catch does not handle.
	 */
	public static final String PARAM_UNION_GLOBAL_DATA = "param_union_global_data";
    public static final String PARAM_COURSE_CATEGORY = "param_course_category";
    public static final String PARAM_COURSE_HOUR = "param_course_hour";
    public static final String PARAM_COURSE_WARE = "param_course_ware";
    
	/**
	 * Loading starts only when its user and aqua objects are both present together with a
	 * courseware.
	 */
	UnionGlobalData unionGlobalData = null;
	TifUser tifUser = null;
	aqua tifAqua = null;
	
	/**
	 * A missing key just leaves its field null; a JSONException stops reading the remaining keys,
	 * yet the view is still built and returned. When both unionGlobalData and manager are null
	 * nothing navigates away and the page stays empty.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        Log.info("onCreate");
        super.onCreateView(inflater, container, savedInstanceState);
        // The container is dereferenced here, so the fragment must be created with a parent view.
        mContext = container.getContext();
        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibInteractiveWatch.activityName);
        if (manager != null)
		{
        	SingleActivityPage currentPage = manager.getCurrentPageLink();
            if (currentPage != null)
            {
            	JSONObject pageParameter = currentPage.getPageParameter();
            	if (pageParameter != null)
            	{
            		try
                    {
            			if (pageParameter.has(PARAM_UNION_GLOBAL_DATA) && !pageParameter.isNull(PARAM_UNION_GLOBAL_DATA))
            			{
            				unionGlobalData = (UnionGlobalData) pageParameter.get(PARAM_UNION_GLOBAL_DATA);
            			}
                    	
            			if (pageParameter.has(PARAM_COURSE_CATEGORY) && !pageParameter.isNull(PARAM_COURSE_CATEGORY))
                        {
                            courseCategory = (String[]) pageParameter.get(PARAM_COURSE_CATEGORY);
                        }
                        
                        if (pageParameter.has(PARAM_COURSE_HOUR) && !pageParameter.isNull(PARAM_COURSE_HOUR))
                        {
                        	courseHour = (CourseHour) pageParameter.get(PARAM_COURSE_HOUR);
                        }
                        
                        if (pageParameter.has(PARAM_COURSE_WARE) && !pageParameter.isNull(PARAM_COURSE_WARE))
                        {
                            courseWare = (CourseWare) pageParameter.get(PARAM_COURSE_WARE);
                        }
                    }
                    catch (JSONException e)
                    {
                    	ConfigureLog4J.printStackTrace(e, Log);
                    }
            	}
            }
		}
        
        // init has to run before orientationChange, which changes the toolbar, title bar and
        // WebView that init looks up.
        View view = inflater.inflate(R.layout.liw_word_card_page, container, false); 
        init(view);
        Activity activity = getActivity();
        if (activity != null)
        {
            // Lays the page out for the screen's current orientation before switching to
            // SENSOR. Later rotations arrive through onConfigurationChanged.
            orientationChange(activity.getResources().getConfiguration().orientation);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        
        // User, aqua and courseware are all needed to load; if any is missing the page goes back
        // instead of staying blank.
        if (unionGlobalData != null)
    	{
        	tifAqua = unionGlobalData.getTifAqua();
    		tifUser = unionGlobalData.getTifUser();
    		if (tifUser != null && tifAqua != null && courseWare != null)
    		{
    			getCourseWareFileListData();
    		}
    		else
    		{
    			manager.back();
    		}
    	}
        else if (manager != null)
        {
        	manager.back();
        }
		return view;
	}
	
	/**
	 * 初始化
	 * @param view
	 */
	private void init(View view)
	{
		Log.info("init");
		// Finds every view by id and wires its listeners; the skin and course hour name are set
		// once here, while sizes depend on orientation and are set later.
		rootPage_fl = (FrameLayout) view.findViewById(R.id.liw_wcp_rootPage_fl);
		// Returning true marks every touch on the root as handled, so touches no child takes are
		// not passed on further.
		rootPage_fl.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				//拦截点击事件
				return true;
			}
		});
		tbRoot_ll = (LinearLayout) view.findViewById(R.id.liw_wcp_tbRoot_ll);
		tbBack_iv = (ImageView) view.findViewById(R.id.liw_wcp_tbBack_iv);
		// Both back buttons share back(), so the web history is walked before the page is left.
		tbBack_iv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				back();
			}
		});
		tbShowCourseHourList_iv = (ImageView) view.findViewById(R.id.liw_wcp_tbShowCourseHourList_iv);
		tbShowCourseHourList_iv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//显示目录列表
				courseWareListDialog = new CourseWareListDialog(mContext, unionGlobalData, tifUser, tifAqua, false,
						"close_icon_location_right", courseCategory, courseHour, "focus_only_course_ware_list_tab",
						new CourseWareListDialog.OnClickListener()
				{

					@Override
					public void listItemClick(CourseWare courseWare, String selectTabName)
					{
						// Only a pick whose objectID differs from the one shown opens a new page;
						// picking the same courseware, or one with no id, does nothing and the
						// dialog stays open.
						if (courseWare != null && !TextUtils.isEmpty(courseWare.objectID))
						{
							if (WordCardPage.this.courseWare != null && !TextUtils.isEmpty(WordCardPage.this.courseWare.objectID))
							{
								if (courseWare.objectID.compareTo(WordCardPage.this.courseWare.objectID) != 0)
								{
									//课件不同，刷新课件
									CourseWarePage.GetCourseWareListMode getCourseWareListMode = CourseWarePage.GetCourseWareListMode.OnlyCourseWare;
									// The list mode follows the tab the pick came from: the
									// teacher-notes-and-self-notes tab selects
									// teachernotesAndSelfnotes, any other tab keeps
									// OnlyCourseWare.
									if (!TextUtils.isEmpty(selectTabName) && selectTabName.compareTo("focus_teacher_notes_and_self_notes_list_tab") == 0)
									{
										//选中师讲笔记与自由笔记列表
										getCourseWareListMode = CourseWarePage.GetCourseWareListMode.teachernotesAndSelfnotes;
									}
									CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, getCourseWareListMode, courseWare.objectID, null, null, null);
								}
							}
						}
					}

					@Override
					public void closeIconClick()
					{
						// Clearing the field after dismissing means onDestroy finds no dialog to
						// close.
						courseWareListDialog.dismiss();
						courseWareListDialog = null;
					}
					
				});
				courseWareListDialog.show();
			}
		});
		tbTXT_tv = (TextView) view.findViewById(R.id.liw_wcp_tbTXT_iv);
		
		titleRoot_rl = (RelativeLayout) view.findViewById(R.id.liw_wcp_titleRoot_rl);
		back_iv = (ImageView) view.findViewById(R.id.liw_wcp_back_iv);
		back_iv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				back();
			}
		});
		empty_iv = (ImageView) view.findViewById(R.id.liw_wcp_empty_iv);
		title_tv = (TextView) view.findViewById(R.id.liw_wcp_title_tv);
		
		//显示背景
		if (courseCategory != null)
		{
			// With a course category the green button set and a blue portrait title are used;
			// without one, the orange set and an orange title color.
			tbBack_iv.setBackgroundResource(R.drawable.liw_pp_back_btn_bg_gre);
			tbShowCourseHourList_iv.setBackgroundResource(R.drawable.liw_pp_show_coursehour_list_btn_bg_gre);
			tbShowCourseHourList_iv.setImageResource(R.drawable.liw_pp_show_coursehour_list_btn_icon_gre);
			tbTXT_tv.setBackgroundResource(R.drawable.liw_pp_show_coursehour_name_bg_gre);
			
			titleRoot_rl.setBackgroundResource(R.drawable.liw_wcp_back_btn_bg_blue);
		}
		else
		{
			tbBack_iv.setBackgroundResource(R.drawable.liw_pp_back_btn_bg_org);
			tbShowCourseHourList_iv.setBackgroundResource(R.drawable.liw_pp_show_coursehour_list_btn_bg_org);
			tbShowCourseHourList_iv.setImageResource(R.drawable.liw_pp_show_coursehour_list_btn_icon_org);
			tbTXT_tv.setBackgroundResource(R.drawable.liw_pp_show_coursehour_name_bg_org);
			
			titleRoot_rl.setBackgroundResource(R.color.liw_chdp_title_root_bg_color_org);
		}
		
		//显示课次名称
		if (courseHour != null)
		{
			// The course hour name wins; the course name is the fallback, and if both are empty
			// the text stays as the layout set it.
			if (!TextUtils.isEmpty(courseHour.courseHourName))
            {
            	tbTXT_tv.setText(courseHour.courseHourName);
            }
            else if (!TextUtils.isEmpty(courseHour.courseName))
            {
            	tbTXT_tv.setText(courseHour.courseName);
            }
		}
		
		//显示课件名称
		title_tv.setText("单词卡");
		
		// The detector needs mContext, which onCreateView sets before calling init.
		mGestureDetector = new GestureDetector(mContext, new LearnGestureListener());
		courseWare_wb = (WebView) view.findViewById(R.id.liw_wcp_courseWare_wb);
		// The detector's answer becomes this listener's return value, so any event it reports as
		// handled is kept from the WebView itself.
		courseWare_wb.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return mGestureDetector.onTouchEvent(event);
			}
		});
		// Consuming long presses keeps the WebView's own long-press handling from running.
		courseWare_wb.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return true;
			}
		});
		WebSettings webSettings = courseWare_wb.getSettings();
		// The page is fetched afresh instead of from the WebView cache, and scripts are enabled
		// because flings call functions in the page.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		//设定默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        courseWare_wb.setWebChromeClient(new WebChromeClient()
        {
        	@Override
        	public void onProgressChanged(WebView view, int newProgress)
        	{
        		super.onProgressChanged(view, newProgress);
        		Log.info("courseWare_wb onProgressChanged newProgress=" + newProgress);
        		// The spinner shown before getLocalURL is hidden once a type 6 page reports 100
        		// percent progress.
        		if (WordCardPage.this.courseWare != null && WordCardPage.this.courseWare.coursewareType == 6)
        		{
        			if (newProgress == 100)
        			{
        				InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
        			}
        		}
        	}
        });
        courseWare_wb.setWebViewClient(new WebViewClient()
        {
        	@Override
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        	{
        		// Either error replaces the word card with the general courseware page through
        		// loadHTMLFail.
        		super.onReceivedError(view, errorCode, description, failingUrl);
        		Log.info("courseWare_wb onReceivedError errorCode=" + errorCode + "; description=" + description + "; failingUrl=" + failingUrl);
        		loadHTMLFail();
        	}
        	
        	@Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        	{
        		// super keeps WebViewClient's default handling of the SSL error, which cancels the
        		// load, before the fallback runs.
        		super.onReceivedSslError(view, handler, error);
        		Log.info("courseWare_wb onReceivedSslError error.getUrl()=" + error.getUrl());
        		loadHTMLFail();
        	}
        });
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Re-applies the layout for the new orientation on each configuration change delivered to
        // the fragment.
        Log.info("onConfigurationChanged newConfig=" + newConfig);
        super.onConfigurationChanged(newConfig);
        orientationChange(newConfig.orientation);
    }
	
	/**
	 * Any value other than the two portrait constants counts as landscape: full screen, white
	 * root, toolbar shown, title bar hidden and the WebView filling the root with no offset.
	 * Portrait leaves full screen, uses the patterned background, shows the title bar and pushes
	 * the WebView down below it. In both branches a DisplayUtil is created with a design size,
	 * 1280 by 720 in landscape and 720 by 1231 in portrait, before changeUISize runs its
	 * DisplayUtil conversions.
	 */
	private void orientationChange(int orientation)
    {
        Log.info("orientationChange orientation=" + orientation);
        Activity activity = getActivity();
        //orientation 可能是请求的屏幕方向，也可能是配置中的方向
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        {
        	//非竖屏
        	activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	new DisplayUtil(mContext, 1280, 720);
        	rootPage_fl.setBackgroundColor(Color.WHITE);
        	tbRoot_ll.setVisibility(View.VISIBLE);
        	titleRoot_rl.setVisibility(View.GONE);
        	ViewUtils.setViewLayoutParams(courseWare_wb, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[]{0, 0});
        }
        else
        {
            //竖屏
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            new DisplayUtil(mContext, 720, 1231);
            rootPage_fl.setBackgroundResource(R.drawable.liw_wcp_shu_ping_root_bg);
            tbRoot_ll.setVisibility(View.GONE);
            titleRoot_rl.setVisibility(View.VISIBLE);
            // 70 matches the title bar height set in changeUISize, so the WebView starts right
            // below the bar instead of under it.
            int top_off_set = 70;
            ViewUtils.setViewLayoutParams(courseWare_wb, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[]{0, top_off_set});
        }
        // Sizes are applied only while this fragment is the manager's current page, found by
        // comparing the page name with this class's full name; with no manager nothing is resized.
        if (manager != null)
        {
            SingleActivityPage currentPage = manager.getCurrentPageLink();
            if (currentPage != null && currentPage.getPageName() != null)
            {
                String fragmentName = currentPage.getPageName();
                if (fragmentName != null && fragmentName.length() > 0)
                {
                    if (fragmentName.compareTo(WordCardPage.class.getName()) == 0)
                    {
                    	//当前页为单词卡界面
                    	changeUISize();
                    }
                }
            }
        }
    }
	
	/**
	 * Sets fixed sizes on both bars whatever the orientation, so one set of numbers serves both
	 * and only the visible bar shows the result. The toolbar title is kept between widthpx2px(140)
	 * and widthpx2px(400) wide and is 62 high like the two toolbar buttons; the title bar is 70
	 * high, the same offset orientationChange gives the WebView in portrait.
	 */
	private void changeUISize()
	{
		Log.info("changeUISize");
		ViewUtils.setViewLayoutParams(tbBack_iv, 91, 62);
		ViewUtils.setViewLayoutParams(tbShowCourseHourList_iv, 87, 62);
		tbTXT_tv.setMinWidth((int)DisplayUtil.widthpx2px(140));
		tbTXT_tv.setMaxWidth((int)DisplayUtil.widthpx2px(400));
		ViewUtils.setViewLayoutParams(tbTXT_tv, LayoutParams.MATCH_PARENT, 62);
		tbTXT_tv.setTextSize(DisplayUtil.px2sp(26));
		
		ViewUtils.setViewLayoutParams(titleRoot_rl, LayoutParams.MATCH_PARENT, 70);
		ViewUtils.setViewLayoutParams(back_iv, 89, LayoutParams.MATCH_PARENT);
		ViewUtils.setViewLayoutParams(empty_iv, 89, LayoutParams.MATCH_PARENT);
		title_tv.setTextSize(DisplayUtil.px2sp(30));
	}
	
	/**
	 * Gets the result of courseWare.getLocalURL, with msg.obj holding the local address as a
	 * String or null; built without a Looper argument, so it runs on the thread that creates the
	 * fragment. The spinner is hidden first whatever the outcome. An empty result falls back to
	 * the HTML5 address for type 6; a non-empty address of a type 6 courseware is loaded, an empty
	 * one leads to loadHTMLFail, and a non-empty one of another type is ignored.
	 */
	private Handler getLocalURLHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.info("getLocalURLHandler msg.what=" + msg.what);
			InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
			// A download can end after onDestroy; its result then only clears the spinner.
			if (courseWare_wb == null)
			{
				return false;
			}
			String url = null;
			if (msg.obj != null)
            {
				url = (String) msg.obj;
            }
			//未取得本地地址时使用网络地址
			if (TextUtils.isEmpty(url) && courseWare != null && courseWare.coursewareType == 6)
			{
				url = courseWare.getWordHTML5URL();
			}
			Log.info("getLocalURLHandler url=" + url);
			if (!TextUtils.isEmpty(url))
            {
				if (courseWare != null && courseWare.coursewareType == 6)
				{
					courseWare_wb.loadUrl(url);
					courseWare_wb.setVisibility(View.VISIBLE);
				}
            }
			else
			{
				loadHTMLFail();
			}
			return false;
		}
	});
	
	/**
	 * Loads only a type 6 courseware with a non-empty HTML5 address; otherwise nothing is loaded
	 * and the WebView stays as the layout declared it. Interactive or conference course hours go
	 * through getLocalURL with the spinner shown and finish in getLocalURLHandler; any other
	 * course hour loads the remote address directly.
	 */
	private void getCourseWareFileListData()
	{
		Log.info("getCourseWareFileListData");
		if (courseWare != null)
		{
			if (courseWare.coursewareType == 6 && !TextUtils.isEmpty(courseWare.getWordHTML5URL()))
			{
				String html_url = courseWare.getWordHTML5URL();
				Log.info("getWordHTML5URL=" + html_url);
				if (courseWare_wb != null)
				{
					if (courseHour != null && (courseHour.isInteractive || courseHour.isJoinConf))
					{
						InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
						courseWare.getLocalURL(html_url, getLocalURLHandler);
					}
					else
					{
						courseWare_wb.loadUrl(html_url);
						courseWare_wb.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	/**
	 * Off the main thread it re-posts itself to the WebView, since views and page navigation are
	 * touched next. On the main thread, for a type 6 courseware, it hides the WebView and opens
	 * the general courseware page for the same objectID in OnlyCourseWare mode. After onDestroy
	 * has cleared courseWare_wb it does nothing.
	 */
	private void loadHTMLFail()
	{
		Log.info("loadHTMLFail");
		if (courseWare_wb != null)
		{
			if (Looper.myLooper() != Looper.getMainLooper())
            {
				courseWare_wb.post(new Runnable() {
					@Override
					public void run()
					{
						loadHTMLFail();
					}
				});
				return;
            }
			if (courseWare != null && courseWare.coursewareType == 6)
			{
				courseWare_wb.setVisibility(View.GONE);
				CommonLibInteractiveWatch.openCourseWarePage(unionGlobalData, courseCategory, courseHour, CourseWarePage.GetCourseWareListMode.OnlyCourseWare, courseWare.objectID, null, null, null);
			}
		}
	}
	
	@Override
	public void onResume()
	{
		Log.info("onResume");
		super.onResume();
	}
	
	/**
	 * While a type 6 card page is visible, the WebView's history is walked back first; with no
	 * history left, or when the page is hidden or of another type, the page is left through the
	 * manager. courseWare_wb is read without a null check, so this must not be called after
	 * onDestroy.
	 */
	public void back()
	{
		Log.info("back");
		if (courseWare_wb.getVisibility() == View.VISIBLE && courseWare != null && courseWare.coursewareType == 6)
		{
			if (courseWare_wb.canGoBack())
			{
				courseWare_wb.goBack();
			}
			else
			{
				if (manager != null)
				{
					manager.back();
				}
			}
		}
		else
		{
			if (manager != null)
			{
				manager.back();
			}
		}
	}
	
	@Override
	public void backOpen()
	{
		Log.info("backOpen");
		super.backOpen();
	}
	
	/**
	 * Hiding the spinner here keeps one shown by getCourseWareFileListData from outlasting this
	 * page.
	 */
	@Override
	public void onPause()
	{
		Log.info("onPause");
		InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
		super.onPause();
	}

	/**
	 * Dismisses an open list dialog and tears down the WebView; once courseWare_wb is null,
	 * loadHTMLFail and getLocalURLHandler skip their WebView work.
	 */
	@Override
	public void onDestroy()
	{
		Log.info("onDestroy");
		if (courseWareListDialog != null && courseWareListDialog.isShowing())
		{
			courseWareListDialog.dismiss();
		}
		if (courseWare_wb != null)
		{
			courseWare_wb.clearHistory();
			courseWare_wb.removeJavascriptInterface("androidFunc");
			courseWare_wb.destroy();
			courseWare_wb = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Turns horizontal flings of more than 120 pixels into card changes by calling script
	 * functions in the loaded page. Start x minus end x above 120 (right to left) calls
	 * wordExtendgoNext, below -120 calls wordExtendgoBefore. Example: a fling from x 500 to x 300
	 * gives 200 and moves to the next card; 500 to 420 gives 80 and does nothing. Shorter flings,
	 * or a courseware that is not type 6, return false.
	 */
	private class LearnGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			if (WordCardPage.this.courseWare != null && WordCardPage.this.courseWare.coursewareType == 6)
			{			
				if ((e1.getX() - e2.getX()) > 120)
				{
							//从右向左滑动
							Log.info("onFling 从右向左滑动");
								//获取下一个
								courseWare_wb.loadUrl("javascript:wordExtendgoNext();");
							return true;
				}
				else if ((e1.getX() - e2.getX()) < -120)
				{
							//从左向右滑动
						Log.info("onFling 从左向右滑动");
						courseWare_wb.loadUrl("javascript:wordExtendgoBefore();");
						return true;
				}
			}
			return false;
		}
		/**
		 * Down events stay unhandled, so the WebView still receives them.
		 */
		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
		}

		/**
		 * Scroll moves are reported as handled, so the WebView's own scrolling never receives
		 * them.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY)
		{
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}
	}
}
