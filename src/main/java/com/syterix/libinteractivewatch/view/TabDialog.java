/*
 * Builds a full-screen dialog that lists the course hours of a course and, when a LiveCourse is
 * given, adds a second tab showing its HTML introduction in a web view. The constructor stores its
 * arguments, scales the views from design pixels through DisplayUtil, and wires up the close icon,
 * the two tabs and the list. show then picks the visible panel and starts loading. Course hours
 * reach courseHourData either at once from getCourseHourDataByCourseID or later through
 * getCourseHourDataHandler, and ownership of the live course may arrive through
 * liveCouresCheckIsOwnHandler. dismiss empties the data and drops the list and adapter, and show
 * rebuilds them, so those two steps stay paired.
 */
package com.syterix.libinteractivewatch.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.R;
import com.syterix.libinteractivewatch.adapter.CourseHourListTDAdapter;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mydatatif.wfestif.CourseHourList;
import com.syterix.mylibbase.TimeUtil;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.webview.CusWebView;
import com.syterix.mylibbase.webview.MyWebChromeClient;
import com.syterix.mylibprintlog.Logger;
import com.syterix.refreshlibrary.PullToRefreshBase;
import com.syterix.refreshlibrary.PullToRefreshListView;
import com.syterix.wfestif.TifUser;

import java.util.ArrayList;

/**
 * Takes all of its configuration through the constructor. The listener passed in hears about
 * close-icon clicks and accepted list-item clicks, and each of those also dismisses the dialog.
 */
public class TabDialog extends Dialog {
	private static Logger Log = Logger.getLogger(TabDialog.class);
	private Context mContext = null;
	private boolean haveStatusBar = true;
	/**
	 * Either CLOSE_ICON_LOCATION_TOP or CLOSE_ICON_LOCATION_RIGHT, replaced by the constructor
	 * argument; it selects both the design reference size and where the close icon sits relative
	 * to the body.
	 */
	private String closeIconLocation = CLOSE_ICON_LOCATION_TOP;
	private TabDialog.OnClickListener onClickListener = null;
	/**
	 * Only ever tested for null: non-null selects the gre list and drawables and turns on the
	 * category check for item clicks, while null selects the org ones.
	 */
	private String[] courseCategory = null;
	private String courseID = null;
	private String currentCourseHourID = null;
	private LiveCourse liveCourse = null;
	/**
	 * Holds FOCUS_COURSE_LIST_TAB or FOCUS_COURSE_INTRODUCE_TAB and is compared with compareTo, so
	 * only exact values switch panels; an empty value makes setTabFocus and both tab clicks do
	 * nothing.
	 */
	private String focusTab = FOCUS_COURSE_LIST_TAB;
	/**
	 * Refilled in place with clear and addAll rather than replaced, always followed by
	 * notifyDataSetChanged; every CourseHourListTDAdapter built here receives this same list
	 * object.
	 */
	private ArrayList<CourseHour> courseHourData = new ArrayList<CourseHour>();
	/**
	 * Set once the introduction URL has been loaded, so returning to the right tab does not reload
	 * the page; dismiss does not reset it.
	 */
	private boolean isLoadHtmlUrl = false;

	private RelativeLayout liw_tabDlgBodyLeftTab_rl = null;
	private ImageView liw_tabDlgBodyLeftTabIcon_iv = null;
	private TextView liw_tabDlgBodyLeftTabTxt_tv = null;
	private ImageView liw_tabDlgBodyLeftTabDownArrow_iv = null;
	private RelativeLayout liw_tabDlgBodyRightTab_rl = null;
	private ImageView liw_tabDlgBodyRightTabIcon_iv = null;
	private TextView liw_tabDlgBodyRightTabTxt_tv = null;
	private ImageView liw_tabDlgBodyRightTabDownArrow_iv = null;
	/**
	 * Points at whichever of the two list views below matches courseCategory; the constructor sets
	 * the other one to GONE.
	 */
	private PullToRefreshListView courseHourList_prlv = null;
	private PullToRefreshListView courseHourList_prlv_org = null;
	private PullToRefreshListView courseHourList_prlv_gre = null;
	private CourseHourListTDAdapter  courseHourListTDAdapter = null;
	private FrameLayout liveCourseHtmlRoot_fl = null;
	private CusWebView liveCourseHtml_wb = null;
	private ProgressBar liveCourseHtmlPb_pb = null;

	UnionGlobalData unionGlobalData = null;
	TifUser tifUser = null;

	/**
	 * Receives messages from LiveCourse.checkIsOwn, which show passes it. msg.what 0 marks the
	 * course as owned and any other value as not owned. The focused panel is then loaded the same
	 * way show does when checkIsOwn returns true.
	 */
	private Handler liveCouresCheckIsOwnHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg){
			Log.info("liveCouresCheckIsOwnHandler msg.what=" + msg.what);
			// the dialog may already have been dismissed
			if(courseHourListTDAdapter == null){
				return false;
			}
			if(msg.what == 0){
				courseHourListTDAdapter.setLiveCourseCheckIsOwn(true);
			}else{
				courseHourListTDAdapter.setLiveCourseCheckIsOwn(false);
			}
			// On the introduction path the URL is loaded without consulting isLoadHtmlUrl, and the
			// hours are fetched without the spinner, so the list already has data if the user
			// switches to it.
			if(focusTab.compareTo(FOCUS_COURSE_LIST_TAB) == 0){
				liveCourseHtmlRoot_fl.setVisibility(View.INVISIBLE);
				courseHourList_prlv.setVisibility(View.VISIBLE);
				getCourseHourDataByCourseID(true);
			}else if(focusTab.compareTo(FOCUS_COURSE_INTRODUCE_TAB) == 0){
				liveCourseHtmlRoot_fl.setVisibility(View.VISIBLE);
				courseHourList_prlv.setVisibility(View.INVISIBLE);
				isLoadHtmlUrl = true;
				liveCourseHtml_wb.loadUrl(liveCourse.getDetailMobileHTMLURL());
				getCourseHourDataByCourseID(false);
			}
			return false;
		}
	});

	/**
	 * Completes a fetch started by getCourseHourDataByCourseID: it hides the rotating loading
	 * layout, replaces courseHourData with the list carried in msg.obj, and ends the list's
	 * refresh state. A message whose obj is null or empty still clears any hours shown before.
	 */
	private Handler getCourseHourDataHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			Log.info("getCourseHourDataHandler");
			// Called even when the fetch was started with showRotatingLoadingStatus false, when
			// this class showed no loading layout.
			InitLibInteractiveWatch.mainInterface.hiddenRotatingLoadingLayout();
			courseHourData.clear();
			if(msg != null && msg.obj != null){
				@SuppressWarnings("unchecked")
				ArrayList<CourseHour> temp = (ArrayList<CourseHour>) msg.obj;
				if(temp != null && temp.size() > 0){
					courseHourData.addAll(temp);
					// The received list is emptied after copying, so the object the sender put in
					// msg.obj is left empty.
					temp.clear();
				}
			}
			Log.info("getCourseHourDataHandler courseHourData.size=" + courseHourData.size());
			// These fields are null after dismiss, so a result that arrives late only updates
			// courseHourData.
			if(courseHourListTDAdapter != null){
				courseHourListTDAdapter.notifyDataSetChanged();
			}
			if(courseHourList_prlv != null){
				courseHourList_prlv.onRefreshComplete();
			}
			return false;
		}
	});

	/**
	 * Loads the course hours. With a LiveCourse, a non-null list from getCourseHourList is copied
	 * in immediately; otherwise the handler passed to it is the only route for a result. Without a
	 * LiveCourse, a non-empty courseID starts a CourseHourList update that answers on the same
	 * handler. With neither, nothing is loaded and the list keeps its contents. The flag only
	 * affects the courseID path.
	 */
	private void getCourseHourDataByCourseID(boolean showRotatingLoadingStatus){
		Log.info("getCourseHourDataByCourseID courseID=" + courseID);
		if(liveCourse != null){
			ArrayList<CourseHour> temp = liveCourse.getCourseHourList(getCourseHourDataHandler, null);
			if(temp != null){
				courseHourData.clear();
				// An empty returned list still clears courseHourData, so no stale hours remain on
				// screen.
				if(temp.size() > 0){
					courseHourData.addAll(temp);
					temp.clear();
				}
				Log.info("getCourseHourDataByCourseID courseHourData.size=" + courseHourData.size());
				if(courseHourListTDAdapter != null){
					courseHourListTDAdapter.notifyDataSetChanged();
				}
				if(courseHourList_prlv != null){
					courseHourList_prlv.onRefreshComplete();
				}
			}
		}else if(!TextUtils.isEmpty(courseID)){
			CourseHourList mCourseHourList = new CourseHourList(unionGlobalData, tifUser, null, 0);
			// The loading layout shown here is hidden again in getCourseHourDataHandler.
			if(showRotatingLoadingStatus){
				InitLibInteractiveWatch.mainInterface.showRotatingLoadingLayout();
			}
			mCourseHourList.update(courseID, null, getCourseHourDataHandler, null);
		}
	}

	/**
	 * Values for focusTab: the left tab holds the course list and the right tab the introduction.
	 */
	public static final String FOCUS_COURSE_LIST_TAB = "focus_course_list_tab";
	public static final String FOCUS_COURSE_INTRODUCE_TAB = "focus_course_introduce_tab";

	/**
	 * Swaps the backgrounds, icons, text colors and arrow images of both tabs to match focusTab,
	 * using the gre set when courseCategory is non-null and the org set otherwise. It changes no
	 * panel visibility and loads nothing, so callers switch panels themselves.
	 */
	private void setTabFocus(){
		Log.info("setTabFocus focusTab=" + focusTab);
		if(!TextUtils.isEmpty(focusTab)){
			if(focusTab.compareTo(FOCUS_COURSE_LIST_TAB) == 0){
				if(courseCategory != null){
					liw_tabDlgBodyLeftTab_rl.setBackgroundResource(R.drawable.liw_td_tab_left_bg_f_gre);
					liw_tabDlgBodyLeftTabIcon_iv.setImageResource(R.drawable.liw_td_tab_left_icon_f_org);
					liw_tabDlgBodyLeftTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_f_org));
					liw_tabDlgBodyLeftTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_f_gre);
					liw_tabDlgBodyRightTab_rl.setBackgroundResource(R.drawable.liw_td_tab_right_bg_n_gre);
					liw_tabDlgBodyRightTabIcon_iv.setImageResource(R.drawable.liw_td_tab_right_icon_n_gre);
					liw_tabDlgBodyRightTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_n_gre));
					liw_tabDlgBodyRightTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_n_org);
				}else{
					liw_tabDlgBodyLeftTab_rl.setBackgroundResource(R.drawable.liw_td_tab_left_bg_f_org);
					liw_tabDlgBodyLeftTabIcon_iv.setImageResource(R.drawable.liw_td_tab_left_icon_f_org);
					liw_tabDlgBodyLeftTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_f_org));
					liw_tabDlgBodyLeftTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_f_org);
					liw_tabDlgBodyRightTab_rl.setBackgroundResource(R.drawable.liw_td_tab_right_bg_n_org);
					liw_tabDlgBodyRightTabIcon_iv.setImageResource(R.drawable.liw_td_tab_right_icon_n_org);
					liw_tabDlgBodyRightTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_n_org));
					liw_tabDlgBodyRightTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_n_org);
				}
			}else if(focusTab.compareTo(FOCUS_COURSE_INTRODUCE_TAB) == 0){
				if(courseCategory != null){
					liw_tabDlgBodyLeftTab_rl.setBackgroundResource(R.drawable.liw_td_tab_left_bg_n_gre);
					liw_tabDlgBodyLeftTabIcon_iv.setImageResource(R.drawable.liw_td_tab_left_icon_n_gre);
					liw_tabDlgBodyLeftTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_n_gre));
					liw_tabDlgBodyLeftTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_n_org);
					liw_tabDlgBodyRightTab_rl.setBackgroundResource(R.drawable.liw_td_tab_right_bg_f_gre);
					liw_tabDlgBodyRightTabIcon_iv.setImageResource(R.drawable.liw_td_tab_right_icon_f_org);
					liw_tabDlgBodyRightTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_f_org));
					liw_tabDlgBodyRightTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_f_gre);
				}else{
					liw_tabDlgBodyLeftTab_rl.setBackgroundResource(R.drawable.liw_td_tab_left_bg_n_org);
					liw_tabDlgBodyLeftTabIcon_iv.setImageResource(R.drawable.liw_td_tab_left_icon_n_org);
					liw_tabDlgBodyLeftTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_n_org));
					liw_tabDlgBodyLeftTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_n_org);
					liw_tabDlgBodyRightTab_rl.setBackgroundResource(R.drawable.liw_td_tab_right_bg_f_org);
					liw_tabDlgBodyRightTabIcon_iv.setImageResource(R.drawable.liw_td_tab_right_icon_f_org);
					liw_tabDlgBodyRightTabTxt_tv.setTextColor(mContext.getResources().getColor(R.color.liw_tab_dlg_tab_txt_color_f_org));
					liw_tabDlgBodyRightTabDownArrow_iv.setImageResource(R.drawable.liw_td_tab_down_arrow_bg_f_org);
				}
			}
		}
	}

	/**
	 * Values for closeIconLocation: TOP puts the close icon above the body in a 720-wide design,
	 * and RIGHT puts it beside the body in a 1280-wide design.
	 */
	public static final String CLOSE_ICON_LOCATION_TOP = "close_icon_location_top";
	public static final String CLOSE_ICON_LOCATION_RIGHT = "close_icon_location_right";

	/**
	 * All window and view setup happens here, before show. The window is stretched to MATCH_PARENT
	 * both ways with no decor padding, and the layout is inflated, sized and wired up, but no data
	 * is loaded until show.
	 */
	public TabDialog(Context context, UnionGlobalData unionGlobalData, TifUser tifUser, boolean haveStatusBar, String closeIconLocation, String[] courseCategory, String courseID, String currentCourseHourID, LiveCourse liveCourse, String focusTab, TabDialog.OnClickListener onClickListener) {
		super(context, R.style.liwDialogNormalStyle);
		mContext = context;
		this.unionGlobalData = unionGlobalData;
		this.tifUser = tifUser;
		this.haveStatusBar = haveStatusBar;
		this.closeIconLocation = closeIconLocation;
		this.courseCategory = courseCategory;
		this.courseID = courseID;
		this.currentCourseHourID = currentCourseHourID;
		this.liveCourse = liveCourse;
		this.focusTab = focusTab;
		this.onClickListener = onClickListener;
		Window window = this.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		// Being cancelable lets the back key close the dialog without the close icon, in which
		// case closeIconClick is not reported, though the overridden dismiss still runs.
		this.setCancelable(true);

		// These stay 0 if closeIconLocation matches neither constant, which gives the body and
		// content area zero size.
		int disW = 0;
		int disH = 0;
		int bodyRootH = 0;

		if(this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0){
			if(this.haveStatusBar == true){
				window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// The DisplayUtil instance is not kept; it is built before the first static
				// DisplayUtil conversion below. Keeping the status bar lowers the design height by
				// 49, e.g. from 1280 to 1231.
				new DisplayUtil(mContext, 720, 1280 - 49);
			}else{
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				new DisplayUtil(mContext, 720, 1280);
			}

			// Both branches give the same sizes: a body of 695 by 822 design pixels with a 706
			// content area, which leaves 822 - 706 = 116 for the header height set further down.
			if(this.liveCourse != null){
				disW = (int) (DisplayUtil.widthpx2px(695));
				disH = (int) (DisplayUtil.heightpx2px(822));
				bodyRootH = (int) (DisplayUtil.heightpx2px(706));
			}else{
				disW = (int) (DisplayUtil.widthpx2px(695));
				disH = (int) (DisplayUtil.heightpx2px(822));
				bodyRootH = (int) (DisplayUtil.heightpx2px(706));
			}
		}else if(closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0){
			if(this.haveStatusBar == true){
				window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				new DisplayUtil(mContext, 1280, 720-49);
			}else{
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				new DisplayUtil(mContext, 1280, 720);
			}

			// Both branches again match: 822 by 630 design pixels with a 514 content area, once
			// more 116 below the body height to make room for the header.
			if(this.liveCourse != null){
				disW = (int) (DisplayUtil.widthpx2px(822));
				disH = (int) (DisplayUtil.heightpx2px(630));
				bodyRootH = (int) (DisplayUtil.heightpx2px(514));
			}else{
				disW = (int) (DisplayUtil.widthpx2px(822));
				disH = (int) (DisplayUtil.heightpx2px(630));
				bodyRootH = (int) (DisplayUtil.heightpx2px(514));
			}
		}

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View layout = inflater.inflate(R.layout.liw_tab_dialog,null);

		ImageView liw_tabDlgCloseIcon_iv = (ImageView) layout.findViewById(R.id.liw_tabDlgCloseIcon_iv);
		// The listener runs before dismiss clears courseHourData and drops the list and adapter.
		liw_tabDlgCloseIcon_iv.setOnClickListener(new View.OnClickListener(){  
			@Override  
			public void onClick(View v){
				if(TabDialog.this.onClickListener != null){
					TabDialog.this.onClickListener.closeIconClick();
				}
				TabDialog.this.dismiss();
			}                  
		});

		LinearLayout liw_tabDlgBody_ll = (LinearLayout) layout.findViewById(R.id.liw_tabDlgBody_ll);

		FrameLayout liw_tabDlgBodyHeadRoot_fl = (FrameLayout) layout.findViewById(R.id.liw_tabDlgBodyHeadRoot_ll);
		RelativeLayout liw_tabDlgBodyTitleRoot_rl = (RelativeLayout) layout.findViewById(R.id.liw_tabDlgBodyTitleRoot_rl);
		ImageView liw_tabDlgBodyTitleIcon_iv = (ImageView) layout.findViewById(R.id.liw_tabDlgBodyTitleIcon_iv);
		TextView liw_tabDlgBodyTitleTXT_tv = (TextView) layout.findViewById(R.id.liw_tabDlgBodyTitleTXT_tv);

		LinearLayout liw_tabDlgBodyTabRoot_ll = (LinearLayout) layout.findViewById(R.id.liw_tabDlgBodyTabRoot_ll);
		liw_tabDlgBodyLeftTab_rl = (RelativeLayout) layout.findViewById(R.id.liw_tabDlgBodyLeftTab_rl);
		// Switches to the course list only when another tab was focused. Hours are fetched with
		// the spinner only if none are held yet; otherwise the adapter is just refreshed, so a
		// second visit sends no new request.
		liw_tabDlgBodyLeftTab_rl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Log.info("liw_tabDlgBodyLeftTab_rl focusTab=" + TabDialog.this.focusTab);
				if(!TextUtils.isEmpty(TabDialog.this.focusTab)){
					if(TabDialog.this.focusTab.compareTo(FOCUS_COURSE_LIST_TAB) != 0){
						TabDialog.this.focusTab = FOCUS_COURSE_LIST_TAB;
						setTabFocus();
						liveCourseHtmlRoot_fl.setVisibility(View.INVISIBLE);
						courseHourList_prlv.setVisibility(View.VISIBLE);
						if(courseHourData.size() == 0){
							getCourseHourDataByCourseID(true);
						}else{
							courseHourListTDAdapter.notifyDataSetChanged();
						}
					}
				} 
			}
		});
		liw_tabDlgBodyLeftTabIcon_iv = (ImageView) layout.findViewById(R.id.liw_tabDlgBodyLeftTabIcon_iv);
		liw_tabDlgBodyLeftTabTxt_tv = (TextView) layout.findViewById(R.id.liw_tabDlgBodyLeftTabTxt_tv);
		liw_tabDlgBodyLeftTabDownArrow_iv = (ImageView) layout.findViewById(R.id.liw_tabDlgBodyLeftTabDownArrow_iv);

		liw_tabDlgBodyRightTab_rl = (RelativeLayout) layout.findViewById(R.id.liw_tabDlgBodyRightTab_rl);
		// Switches to the introduction only when it is not already focused, and loads the detail
		// URL only the first time. It reads liveCourse directly; the tab row is made visible only
		// when liveCourse is non-null.
		liw_tabDlgBodyRightTab_rl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Log.info("liw_tabDlgBodyRightTab_rl focusTab=" + TabDialog.this.focusTab);
				if(!TextUtils.isEmpty(TabDialog.this.focusTab)){
					if(TabDialog.this.focusTab.compareTo(FOCUS_COURSE_INTRODUCE_TAB) != 0){
						TabDialog.this.focusTab = FOCUS_COURSE_INTRODUCE_TAB;
						setTabFocus();
						liveCourseHtmlRoot_fl.setVisibility(View.VISIBLE);
						courseHourList_prlv.setVisibility(View.INVISIBLE);
						if(!isLoadHtmlUrl){
							isLoadHtmlUrl = true;
							liveCourseHtml_wb.loadUrl(liveCourse.getDetailMobileHTMLURL());
						}
					}
				}
			}
		});
		liw_tabDlgBodyRightTabIcon_iv = (ImageView) layout.findViewById(R.id.liw_tabDlgBodyRightTabIcon_iv);
		liw_tabDlgBodyRightTabTxt_tv = (TextView) layout.findViewById(R.id.liw_tabDlgBodyRightTabTxt_tv);
		liw_tabDlgBodyRightTabDownArrow_iv = (ImageView) layout.findViewById(R.id.liw_tabDlgBodyRightTabDownArrow_iv);

		FrameLayout liw_tabDlgBodyContentRoot_fl = (FrameLayout) layout.findViewById(R.id.liw_tabDlgBodyContentRoot_fl);

		courseHourList_prlv_org = (PullToRefreshListView) layout.findViewById(R.id.liw_tdbc_courseHourList_prlv);
		courseHourList_prlv_gre = (PullToRefreshListView) layout.findViewById(R.id.liw_tdbc_courseHourList_prlv_gre);
		// The layout holds two list views; the unused one is GONE, so only the selected one takes
		// up space.
		if(this.courseCategory != null){
			courseHourList_prlv = courseHourList_prlv_gre;
			courseHourList_prlv_org.setVisibility(View.GONE);
		}else{
			courseHourList_prlv = courseHourList_prlv_org;
			courseHourList_prlv_gre.setVisibility(View.GONE);
		}
		// Pull gestures are off, so the list changes only through the fetch paths in this class.
		courseHourList_prlv.setMode(PullToRefreshBase.Mode.DISABLED);
		courseHourList_prlv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Log.info("courseHourList_prlv position=" + position);
				if(parent != null){
					CourseHour itemData = (CourseHour) parent.getItemAtPosition(position);
					if(itemData != null){
						Log.info("courseHourList_prlv itemData courseHourName=" + itemData.courseHourName);

						// Current time from TimeUtil, compared below with the item's bTime.
						long currentTime = TimeUtil.wfesTifCurrentTimeMillis();
						boolean goodInvalid = false;
						// goodInvalid becomes true when a checked entry of liveCourse.category
						// equals the listed category string. The loop stops at the shorter array:
						// with courseCategory of length 1 and three live categories, only index 0
						// is examined.
						if(courseCategory != null && courseCategory.length > 0 && liveCourse != null && liveCourse.category != null){
							for(int i = 0; i < courseCategory.length && i < liveCourse.category.length; i++){
								String category = liveCourse.category[i];
								if(!TextUtils.isEmpty(category) && category.compareTo("outofschool/liveroom_hexin") == 0){
									goodInvalid = true;
									break;
								}
							}
						}
						// items of this category that have not started yet are not clickable
						if(onClickListener != null && !(goodInvalid == true && itemData.bTime > 0 && itemData.bTime > currentTime)){
							// Reached only for an accepted click, e.g. in that category an item
							// with bTime 5000 is ignored at currentTime 4000, while a bTime of 0
							// is never blocked by this check. The listener gets the item and the
							// ownership flag last set on the adapter.
							onClickListener.listItemClick(itemData, courseHourListTDAdapter.getLiveCourseCheckIsOwn());
							TabDialog.this.dismiss();
						}
					}
				}
			}
		});
		// The adapter gets courseHourData, the current hour id and courseCategory; show builds a
		// new one if dismiss has dropped this one.
		courseHourListTDAdapter = new CourseHourListTDAdapter(mContext, courseHourData, currentCourseHourID, this.courseCategory);
		courseHourList_prlv.setAdapter(courseHourListTDAdapter);

		liveCourseHtmlRoot_fl = (FrameLayout) layout.findViewById(R.id.liw_tdbc_liveCourseHtmlRoot_fl);
		liveCourseHtmlPb_pb = (ProgressBar) layout.findViewById(R.id.liw_tdbc_liveCourseHtmlPb_pb);
		liveCourseHtml_wb = (CusWebView) layout.findViewById(R.id.liw_tdbc_liveCourseHtml_wb);
		WebSettings webSettings = liveCourseHtml_wb.getSettings();
		// Caching is off, so each load of the introduction URL is fetched from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		liveCourseHtml_wb.setBackgroundColor(0x0);
		// The background starts at alpha 100 and becomes fully transparent when the chrome client
		// calls progressBarHide below.
		liveCourseHtml_wb.setRadius(0, 0, DisplayUtil.widthpx2px(15), DisplayUtil.widthpx2px(15));
		liveCourseHtml_wb.getBackground().setAlpha(100);
		// The web view cannot take focus, so it does not take focus from the tabs or the list.
		liveCourseHtml_wb.setFocusable(false);
		liveCourseHtml_wb.setFocusableInTouchMode(false);
		liveCourseHtml_wb.clearFocus();
		MyWebChromeClient myWebChromeClient = new MyWebChromeClient(getOwnerActivity(), liveCourseHtmlPb_pb);
		myWebChromeClient.setCallBackListener(new MyWebChromeClient.CallBackListener() {
			@Override
			public void progressBarHide() {
				liveCourseHtml_wb.setBackgroundColor(0x0);
				liveCourseHtml_wb.getBackground().setAlpha(0);
			}
		});
		liveCourseHtml_wb.setWebChromeClient(myWebChromeClient);

		// Applies the sizes chosen above (body disW by disH, header 116, content bodyRootH); the
		// other values are fixed design pixels converted with the same scale.
		RelativeLayout.LayoutParams bodyLP = (RelativeLayout.LayoutParams) liw_tabDlgBody_ll.getLayoutParams();
		bodyLP.width = disW;
		bodyLP.height = disH;
		liw_tabDlgBody_ll.setLayoutParams(bodyLP);

		LinearLayout.LayoutParams bodyRootLP = ((LinearLayout.LayoutParams) liw_tabDlgBodyHeadRoot_fl.getLayoutParams());
		bodyRootLP.height = (int) DisplayUtil.heightpx2px(116);
		liw_tabDlgBodyHeadRoot_fl.setLayoutParams(bodyRootLP);

		RelativeLayout.LayoutParams titleIconLP = (RelativeLayout.LayoutParams) liw_tabDlgBodyTitleIcon_iv.getLayoutParams();
		titleIconLP.width = (int) DisplayUtil.widthpx2px(56);
		titleIconLP.height = (int) DisplayUtil.heightpx2px(62);
		titleIconLP.rightMargin = (int) DisplayUtil.widthpx2px(14);
		liw_tabDlgBodyTitleIcon_iv.setLayoutParams(titleIconLP);
		liw_tabDlgBodyTitleTXT_tv.setTextSize(DisplayUtil.px2sp(36));

		liw_tabDlgBodyTabRoot_ll.setPadding((int) DisplayUtil.widthpx2px(23), (int) DisplayUtil.heightpx2px(18), (int) DisplayUtil.widthpx2px(21), (int) DisplayUtil.heightpx2px(11));

		RelativeLayout.LayoutParams tabIconLP = (RelativeLayout.LayoutParams) liw_tabDlgBodyLeftTabIcon_iv.getLayoutParams();
		tabIconLP.width = (int) DisplayUtil.widthpx2px(36);
		tabIconLP.height = (int) DisplayUtil.heightpx2px(36);
		tabIconLP.rightMargin = (int) DisplayUtil.widthpx2px(26);
		liw_tabDlgBodyLeftTabIcon_iv.setLayoutParams(tabIconLP);
		liw_tabDlgBodyLeftTabTxt_tv.setTextSize(DisplayUtil.px2sp(28));
		LinearLayout.LayoutParams tabArrowLP = (LinearLayout.LayoutParams) liw_tabDlgBodyLeftTabDownArrow_iv.getLayoutParams();
		tabArrowLP.width = (int) DisplayUtil.widthpx2px(14);
		tabArrowLP.height = (int) DisplayUtil.heightpx2px(7);
		liw_tabDlgBodyLeftTabDownArrow_iv.setLayoutParams(tabArrowLP);

		RelativeLayout.LayoutParams tabIconLP2 = (RelativeLayout.LayoutParams) liw_tabDlgBodyRightTabIcon_iv.getLayoutParams();
		tabIconLP2.width = (int) DisplayUtil.widthpx2px(36);
		tabIconLP2.height = (int) DisplayUtil.heightpx2px(36);
		tabIconLP2.rightMargin = (int) DisplayUtil.widthpx2px(26);
		liw_tabDlgBodyRightTabIcon_iv.setLayoutParams(tabIconLP2);
		liw_tabDlgBodyRightTabTxt_tv.setTextSize(DisplayUtil.px2sp(28));
		LinearLayout.LayoutParams tabArrowLP2 = (LinearLayout.LayoutParams) liw_tabDlgBodyRightTabDownArrow_iv.getLayoutParams();
		tabArrowLP2.width = (int) DisplayUtil.widthpx2px(14);
		tabArrowLP2.height = (int) DisplayUtil.heightpx2px(7);
		liw_tabDlgBodyRightTabDownArrow_iv.setLayoutParams(tabArrowLP2);

		LinearLayout.LayoutParams contentRootLP = (LinearLayout.LayoutParams) liw_tabDlgBodyContentRoot_fl.getLayoutParams();
		contentRootLP.height = bodyRootH;
		liw_tabDlgBodyContentRoot_fl.setLayoutParams(contentRootLP);

		// With a LiveCourse the header shows the tab row and hides the title. Without one the
		// title is shown, the tab row stays invisible, and the content gets side padding of 10
		// instead of 23 and 21.
		if(this.liveCourse != null){
			liw_tabDlgBodyContentRoot_fl.setPadding((int) DisplayUtil.widthpx2px(23), 0, (int) DisplayUtil.widthpx2px(21), 0);
			liw_tabDlgBodyTitleRoot_rl.setVisibility(View.INVISIBLE);
			liw_tabDlgBodyTabRoot_ll.setVisibility(View.VISIBLE);
		}else{
			liw_tabDlgBodyContentRoot_fl.setPadding((int) DisplayUtil.widthpx2px(10), 0, (int) DisplayUtil.widthpx2px(10), 0);
			liw_tabDlgBodyTitleRoot_rl.setVisibility(View.VISIBLE);
			liw_tabDlgBodyTabRoot_ll.setVisibility(View.INVISIBLE);
		}

		// ABOVE with ALIGN_RIGHT sets the icon over the body's right edge with a 10 px gap beneath
		// it; RIGHT_OF with ALIGN_TOP sets it beside the body's top with a 10 px gap to its left.
		if(this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0){
			RelativeLayout.LayoutParams closeIconLP = (RelativeLayout.LayoutParams) liw_tabDlgCloseIcon_iv.getLayoutParams();
			closeIconLP.width = (int) DisplayUtil.widthpx2px(68);
			closeIconLP.height = (int) DisplayUtil.heightpx2px(68);
			closeIconLP.bottomMargin = (int) DisplayUtil.heightpx2px(10);
			closeIconLP.addRule(RelativeLayout.ABOVE, R.id.liw_tabDlgBody_ll);
			closeIconLP.addRule(RelativeLayout.ALIGN_RIGHT, R.id.liw_tabDlgBody_ll);
			liw_tabDlgCloseIcon_iv.setLayoutParams(closeIconLP);
		}else if(this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0){
			RelativeLayout.LayoutParams closeIconLP = (RelativeLayout.LayoutParams) liw_tabDlgCloseIcon_iv.getLayoutParams();
			closeIconLP.width = (int) DisplayUtil.widthpx2px(68);
			closeIconLP.height = (int) DisplayUtil.heightpx2px(68);
			closeIconLP.leftMargin = (int) DisplayUtil.widthpx2px(10);
			closeIconLP.addRule(RelativeLayout.RIGHT_OF, R.id.liw_tabDlgBody_ll);
			closeIconLP.addRule(RelativeLayout.ALIGN_TOP, R.id.liw_tabDlgBody_ll);
			liw_tabDlgCloseIcon_iv.setLayoutParams(closeIconLP);
		}

		// The title icon is the same in both branches; only the title border and the close icon
		// follow courseCategory.
		if(this.courseCategory != null){
			liw_tabDlgBodyTitleRoot_rl.setBackgroundResource(R.drawable.liw_tips_dlg_title_border_bg_gre);
			liw_tabDlgBodyTitleIcon_iv.setImageResource(R.drawable.liw_tab_dlg_body_title_icon_org);
			liw_tabDlgCloseIcon_iv.setImageResource(R.drawable.liw_dlg_colse_icon_gre);
		}else{
			liw_tabDlgBodyTitleRoot_rl.setBackgroundResource(R.drawable.liw_tips_dlg_title_border_bg_org);
			liw_tabDlgBodyTitleIcon_iv.setImageResource(R.drawable.liw_tab_dlg_body_title_icon_org);
			liw_tabDlgCloseIcon_iv.setImageResource(R.drawable.liw_dlg_colse_icon_org);
		}

		// The content view is set last, once every layout parameter above is in place.
		this.setContentView(layout);  
	}

	/**
	 * Callbacks to the creator: closeIconClick comes before the close icon dismisses the dialog,
	 * and listItemClick comes with the chosen hour and the adapter's ownership flag before an
	 * accepted item click dismisses it.
	 */
	public interface OnClickListener{
		public void closeIconClick();
		public void listItemClick(CourseHour courseHour, boolean liveCourseCheckIsOwn);
	}

	@Override
	public void show(){
		Log.info("show");
		if(courseHourList_prlv == null){
			// After dismiss the list is looked up again by id, using the same courseCategory rule
			// as the constructor, and a new adapter is attached.
			courseHourList_prlv = (PullToRefreshListView) findViewById(this.courseCategory != null ? R.id.liw_tdbc_courseHourList_prlv_gre : R.id.liw_tdbc_courseHourList_prlv);
			courseHourListTDAdapter = new CourseHourListTDAdapter(mContext, courseHourData, currentCourseHourID, this.courseCategory);
			courseHourList_prlv.setAdapter(courseHourListTDAdapter);
		}
		// Set on every show, including on the adapter built in the constructor.
		courseHourListTDAdapter.setLiveCourse(liveCourse);
		if(liveCourse != null){
			setTabFocus();
			if(liveCourse.checkIsOwn(liveCouresCheckIsOwnHandler)){
				courseHourListTDAdapter.setLiveCourseCheckIsOwn(true);
				if(focusTab.compareTo(FOCUS_COURSE_LIST_TAB) == 0){
					liveCourseHtmlRoot_fl.setVisibility(View.INVISIBLE);
					courseHourList_prlv.setVisibility(View.VISIBLE);
					getCourseHourDataByCourseID(true);
				}else if(focusTab.compareTo(FOCUS_COURSE_INTRODUCE_TAB) == 0){
					liveCourseHtmlRoot_fl.setVisibility(View.VISIBLE);
					courseHourList_prlv.setVisibility(View.INVISIBLE);
					isLoadHtmlUrl = true;
					liveCourseHtml_wb.loadUrl(liveCourse.getDetailMobileHTMLURL());
					getCourseHourDataByCourseID(false);
				}
			}
		}else{
			liveCourseHtmlRoot_fl.setVisibility(View.INVISIBLE);
			courseHourList_prlv.setVisibility(View.VISIBLE);
			getCourseHourDataByCourseID(true);
		}
		// The dialog is shown only after panel visibility and loading have been set up.
		super.show();
	}

	@Override
	public void hide(){
		Log.info("hide");
		// Hides the dialog without the cleanup dismiss performs, so the data, list and adapter
		// survive until the next show.
		super.hide();
	}

	@Override
	public void dismiss(){
		Log.info("dismiss");
		// Clearing the data and nulling the list and adapter makes both handlers skip view updates
		// for late results and makes show rebuild the list and adapter next time. The web view,
		// isLoadHtmlUrl and focusTab are kept.
		courseHourData.clear();
		courseHourList_prlv = null;
		courseHourListTDAdapter = null;
		courseHourList_prlv_gre = null;
		courseHourList_prlv_org = null;
		super.dismiss();
	}
}
