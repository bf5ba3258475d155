/*
 * Static helpers open the English-corner pages and route the back key to them. Each open method
 * builds a SingleActivityPage for the activity named in InitLibEnglishCorner.activityName, binds
 * the page's fragment to the home draw layout, packs its arguments into a JSONObject and calls
 * open(). onBackPressed looks at the manager's current page and, for six of the page classes,
 * calls that page's own back(). Every method reads the static names set by the
 * InitLibEnglishCorner constructor, so that constructor must run first, or the activity and layout
 * names are null. Exceptions thrown while building or opening a page are logged and not rethrown.
 */
package com.syterix.libenglishcorner;

import android.text.TextUtils;

import com.syterix.libenglishcorner.fragment.AddLianXiBaoPage;
import com.syterix.libenglishcorner.fragment.CommentDetails;
import com.syterix.libenglishcorner.fragment.CoursehourCommentPage;
import com.syterix.libenglishcorner.fragment.FirstPage;
import com.syterix.libenglishcorner.fragment.JiaoYanKePage;
import com.syterix.libenglishcorner.fragment.JiaoYanZiLiaoPage;
import com.syterix.libenglishcorner.fragment.LianXiBaoDetails;
import com.syterix.libenglishcorner.fragment.MyCoursehourBookingPage;
import com.syterix.libenglishcorner.fragment.MyProductPage;
import com.syterix.libenglishcorner.fragment.RegisteredSignupPage;
import com.syterix.libenglishcorner.fragment.ReservationPage;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibaquapaas.product.MyProduct;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

public class CommonLibEnglishCorner {
	private static Logger Log = Logger.getLogger(CommonLibEnglishCorner.class);

	/**
	 * onBackPressed
	 * 
	 * @return true 已处理 false 未处理
	 */
	public static boolean onBackPressed(SingleActivityPageManager singleActivityPageManager) {
		// Stays false when the manager is null, there is no current page, the name is null or
		// empty, or the page is not one of the six classes below. AddLianXiBaoPage,
		// LianXiBaoDetails, ReservationPage, JiaoYanKePage and JiaoYanZiLiaoPage are opened here
		// but not matched, so for them the back key is reported as not handled.
		boolean ret = false;
		SingleActivityPage sp = null;
		String pageName = null;
		if (singleActivityPageManager != null) {
			sp = singleActivityPageManager.getCurrentPageLink();
			if (sp != null) {
				pageName = sp.getPageName();
				if (pageName != null && pageName.length() > 0) {
					// compareTo == 0 is an exact match against the fully qualified class name,
					// which is the page name every open method below passes to SingleActivityPage.
					if (pageName.compareTo(FirstPage.class.getName()) == 0) {
						// The fragment is looked up by class name and home draw layout name, the
						// same pair the open methods pass to setFragment, so the cast matches the
						// registered type.
						FirstPage firstPage = (FirstPage) sp.getFragment(FirstPage.class.getName(),
								InitLibEnglishCorner.homeDrawLayoutName);
						firstPage.back();
						ret = true;
					} else if (pageName.compareTo(MyProductPage.class.getName()) == 0) {
						MyProductPage firstPage = (MyProductPage) sp.getFragment(MyProductPage.class.getName(),
								InitLibEnglishCorner.homeDrawLayoutName);
						firstPage.back();
						ret = true;
					} else if (pageName.compareTo(MyCoursehourBookingPage.class.getName()) == 0) {
						MyCoursehourBookingPage firstPage = (MyCoursehourBookingPage) sp.getFragment(
								MyCoursehourBookingPage.class.getName(), InitLibEnglishCorner.homeDrawLayoutName);
						firstPage.back();
						ret = true;
					}else if (pageName.compareTo(RegisteredSignupPage.class.getName()) == 0) {
						RegisteredSignupPage firstPage = (RegisteredSignupPage) sp.getFragment(
								RegisteredSignupPage.class.getName(), InitLibEnglishCorner.homeDrawLayoutName);
						firstPage.back();
						ret = true;
					}else if (pageName.compareTo(CoursehourCommentPage.class.getName()) == 0) {
						CoursehourCommentPage firstPage = (CoursehourCommentPage) sp.getFragment(
								CoursehourCommentPage.class.getName(), InitLibEnglishCorner.homeDrawLayoutName);
						firstPage.back();
						ret = true;
					}else if (pageName.compareTo(CommentDetails.class.getName()) == 0) {
						CommentDetails firstPage = (CommentDetails) sp.getFragment(
								CommentDetails.class.getName(), InitLibEnglishCorner.homeDrawLayoutName);
						firstPage.back();
						ret = true;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * 打开首页（英语角）
	 */
	public static void openFirstPage(UnionGlobalData unionGlobalData, int p_selectTabIndex, int p_lianXiYuanDiSelectTabIndex, boolean isGotoHome, boolean isHomePage) {
		Log.info("openFirstPage unionGlobalData=" + unionGlobalData + "; selectTabIndex=" + p_selectTabIndex + "; lianXiYuanDiSelectTabIndex=" + p_lianXiYuanDiSelectTabIndex + "; isGotoHome=" + isGotoHome + "; isHomePage=" + isHomePage);
		try {
			// If a FirstPage is already current, its home and back flags are cleared before the
			// new FirstPage is opened. The new instance then takes isBack true and the caller's
			// isHomePage, so at most the newest FirstPage opened here keeps those flags.
			SingleActivityPageManager singleActivityPageManager = ActivityPageManager.getSingleActivityPageManagerByName(InitLibEnglishCorner.activityName);
			if (singleActivityPageManager != null) {
				SingleActivityPage currentPage = singleActivityPageManager.getCurrentPageLink();
					if (currentPage != null) {
						String pageName = currentPage.getPageName();
						if (!TextUtils.isEmpty(pageName)) {
							if (pageName.compareTo(FirstPage.class.getName()) == 0) {
								currentPage.setIsHomePage(false);
								currentPage.setIsBack(false);
							}
						}
					}	
				}		
			SingleActivityPage sp = new SingleActivityPage(InitLibEnglishCorner.activityName, FirstPage.class.getName());
			JSONObject parameterObject = new JSONObject();
			// Keys are per page: FirstPage gets the "param_" names, while AddLianXiBaoPage,
			// LianXiBaoDetails and others use "unionGlobalData". A key renamed here must match the
			// key its own target page reads.
			parameterObject.put("param_union_global_data", unionGlobalData);
			parameterObject.put("param_select_tab_index", p_selectTabIndex);
			parameterObject.put("param_li_xi_yuan_di_select_tab_index", p_lianXiYuanDiSelectTabIndex);
			// isHomePage is not put in the parameters; it goes on the page itself through
			// setIsHomePage below.
			parameterObject.put("param_is_goto_home", isGotoHome);
			sp.setFragment(FirstPage.class.getName(), InitLibEnglishCorner.homeDrawLayoutName);
			sp.setIsBack(true);
			sp.setIsHomePage(isHomePage);
			sp.setPageParameter(parameterObject);
			// Every flag and the parameter object are set before open(), which is the order each
			// method in this class keeps.
			sp.open();
		} catch (Exception e) {
			// Any failure, including a JSON error or a failure inside open(), ends here, so the
			// caller sees no result and no exception.
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	
	/**
	 * Same pattern as openFirstPage without the current-page check, with isHomePage fixed to false
	 * and only the tab index passed on.
	 */
	public static void openMyProductPage(UnionGlobalData unionGlobalData, int p_selectTabIndex) {
		Log.info("openMyProductPage");
		try {
			SingleActivityPage sp = new SingleActivityPage(InitLibEnglishCorner.activityName, MyProductPage.class
					.getName());
			JSONObject parameterObject = new JSONObject();
			parameterObject.put("param_union_global_data", unionGlobalData);
			parameterObject.put("param_select_tab_index", p_selectTabIndex);
			sp.setFragment(MyProductPage.class.getName(), InitLibEnglishCorner.homeDrawLayoutName);
			sp.setIsBack(true);
			sp.setIsHomePage(false);
			sp.setPageParameter(parameterObject);
			sp.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	/**
	 * Identical in shape to openMyProductPage; only the fragment class differs.
	 */
	public static void openMyCoursehourBookingPage(UnionGlobalData unionGlobalData, int p_selectTabIndex) {
		Log.info("openMyCoursehourBookingPage");
		try {
			SingleActivityPage sp = new SingleActivityPage(InitLibEnglishCorner.activityName, MyCoursehourBookingPage.class
					.getName());
			JSONObject parameterObject = new JSONObject();
			parameterObject.put("param_union_global_data", unionGlobalData);
			parameterObject.put("param_select_tab_index", p_selectTabIndex);
			sp.setFragment(MyCoursehourBookingPage.class.getName(), InitLibEnglishCorner.homeDrawLayoutName);
			sp.setIsBack(true);
			sp.setIsHomePage(false);
			sp.setPageParameter(parameterObject);
			sp.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	public static void openAddLianXiBaoPage(UnionGlobalData unionGlobalData,String myProductId){
		// With a null unionGlobalData nothing opens and nothing is logged.
		if(unionGlobalData!=null){
		try {
			SingleActivityPage sp = new SingleActivityPage(InitLibEnglishCorner.activityName, AddLianXiBaoPage.class
					.getName());
			JSONObject parameterObject = new JSONObject();
			// The product id is passed under the key "courseId".
			parameterObject.put("courseId", myProductId);
			parameterObject.put("unionGlobalData", unionGlobalData);
			sp.setFragment(AddLianXiBaoPage.class.getName(), InitLibEnglishCorner.homeDrawLayoutName);
			sp.setPageParameter(parameterObject);
			sp.setIsBack(true);
			sp.setIsHomePage(false);
			sp.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		}
		
	}
	
	/**
	 * Unlike openAddLianXiBaoPage, there is no null check here, so a null unionGlobalData is still
	 * put in the parameters and the page opens.
	 */
	public static void openLianXiBaoDetails(MyProduct myProduct, UnionGlobalData unionGlobalData){
		try {
			SingleActivityPage sp = new SingleActivityPage(InitLibEnglishCorner.activityName, LianXiBaoDetails.class
					.getName());
			JSONObject parameterObject = new JSONObject();
			parameterObject.put("myProduct", myProduct);
			parameterObject.put("unionGlobalData", unionGlobalData);
			sp.setFragment(LianXiBaoDetails.class.getName(), InitLibEnglishCorner.homeDrawLayoutName);
			sp.setPageParameter(parameterObject);
			sp.setIsBack(true);
			sp.setIsHomePage(false);
			sp.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		
	}
	public static void openReservationPage(LiveCourse liveCourse,UnionGlobalData unionGlobalData){
		Log.info("openReservationPage");
		try {
			SingleActivityPage sp = new SingleActivityPage(InitLibEnglishCorner.activityName, ReservationPage.class
					.getName());
			JSONObject parameterObject = new JSONObject();
			// The LiveCourse object is put into the JSONObject as is, not as a copy of its fields.
			parameterObject.put("liveCourse", liveCourse);
			parameterObject.put("unionGlobalData", unionGlobalData);
			sp.setFragment(ReservationPage.class.getName(), InitLibEnglishCorner.homeDrawLayoutName);
			sp.setPageParameter(parameterObject);
			sp.setIsBack(true);
			sp.setIsHomePage(false);
			sp.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	public static void openRegisteredSignupPage(UnionGlobalData unionGlobalData,LiveCourse liveCourse){
		try {
			SingleActivityPage sp = new SingleActivityPage(InitLibEnglishCorner.activityName, RegisteredSignupPage.class
					.getName());
			JSONObject parameterObject = new JSONObject();
			parameterObject.put("param_union_global_data", unionGlobalData);
			parameterObject.put("param_live_course", liveCourse);
			sp.setFragment(RegisteredSignupPage.class.getName(), InitLibEnglishCorner.homeDrawLayoutName);
			sp.setPageParameter(parameterObject);
			// isBack is false here, as in openCommentDetails, while the other open methods set
			// true; onBackPressed still matches this page by name.
			sp.setIsBack(false);
			sp.setIsHomePage(false);
			sp.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	public static void openCoursehourCommentPage(UnionGlobalData unionGlobalData,LiveCourse liveCourse){
		try {
			SingleActivityPage sp = new SingleActivityPage(InitLibEnglishCorner.activityName, CoursehourCommentPage.class
					.getName());
			JSONObject parameterObject = new JSONObject();
			parameterObject.put("liveCourse", liveCourse);
			parameterObject.put("unionGlobalData", unionGlobalData);
			sp.setFragment(CoursehourCommentPage.class.getName(), InitLibEnglishCorner.homeDrawLayoutName);
			sp.setPageParameter(parameterObject);
			sp.setIsBack(true);
			sp.setIsHomePage(false);
			sp.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	/**
	 * The only parameter is the CourseHour; no UnionGlobalData is passed to this page.
	 */
	public static void openCommentDetails(CourseHour courseHour){
		try{
		SingleActivityPage sp = new SingleActivityPage(InitLibEnglishCorner.activityName, CommentDetails.class.getName());
		JSONObject parameterObject = new JSONObject();
		parameterObject.put("param_course_hour", courseHour);
		sp.setFragment(CommentDetails.class.getName(), InitLibEnglishCorner.homeDrawLayoutName);
		sp.setPageParameter(parameterObject);
		sp.setIsBack(false);
		sp.setIsHomePage(false);
		sp.open();
	} catch (Exception e) {
		ConfigureLog4J.printStackTrace(e, Log);
	}
	}
	
	
	public static void openJiaoYanKePage(UnionGlobalData unionGlobalData) {
		Log.info("openSettingEditPage");
		try {
			SingleActivityPage sp = new SingleActivityPage(InitLibEnglishCorner.activityName, JiaoYanKePage.class
					.getName());
			// Here the flags are set before the parameter object is built; the order only matters
			// in that all of them precede open().
			sp.setFragment(JiaoYanKePage.class.getName(), InitLibEnglishCorner.homeDrawLayoutName);
			sp.setIsBack(true);
			sp.setIsHomePage(false);
			JSONObject paramter = new JSONObject();
			paramter.put("unionGlobalData", unionGlobalData);
			sp.setPageParameter(paramter);
			sp.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	public static void openJiaoYanZiLiaoPage(UnionGlobalData unionGlobalData) {
		Log.info("openSettingEditPage");
		try {
			SingleActivityPage sp = new SingleActivityPage(InitLibEnglishCorner.activityName, JiaoYanZiLiaoPage.class
					.getName());
			// Same steps as openJiaoYanKePage, for the other page class.
			sp.setFragment(JiaoYanZiLiaoPage.class.getName(), InitLibEnglishCorner.homeDrawLayoutName);
			sp.setIsBack(true);
			sp.setIsHomePage(false);
			JSONObject paramter = new JSONObject();
			paramter.put("unionGlobalData", unionGlobalData);
			sp.setPageParameter(paramter);
			sp.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

}
