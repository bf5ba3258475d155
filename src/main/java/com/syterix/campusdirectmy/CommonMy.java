/*
 * Opens the pages of this package and handles the system back key for them, using the static
 * settings that InitMy's constructor stores. Each open method builds a SingleActivityPage for
 * InitMy.activityName, attaches a JSONObject of parameters and calls open(). onBackPressed finds
 * the current page by its class name and routes the back action either to that page's fragment or
 * to the page manager. InitMy must be constructed first; until then activityName and the layout
 * names are still null.
 */
package com.syterix.campusdirectmy;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

public class CommonMy {
	/**
	 * Shared by every catch block below, which log failures and do not rethrow them.
	 */
	private static Logger Log = Logger
			.getLogger(CommonMy.class);

	// 系统返回键处理
	public static boolean onBackPressed(SingleActivityPageManager singleActivityPageManager) {
		// Returns false when the manager is null, when there is no current page or page name, or
		// when the name matches no branch, so the caller can tell the key was not handled here.
		if (null != singleActivityPageManager) {
			SingleActivityPage singleActivityPage = singleActivityPageManager.getCurrentPageLink();
			if (null != singleActivityPage && null != singleActivityPage.getPageName()) {
				String pageName = singleActivityPage.getPageName();
				// Pages are identified by comparing full class names. The layout name passed to
				// getFragment is the same one that InitMy.registerFragment registered for that
				// page, which is homeDrawLayoutName here.
				if (pageName.equals(SettingPage.class.getName())) {
					((SettingPage) singleActivityPage.getFragment(SettingPage.class.getName(), InitMy.homeDrawLayoutName))
							.back();
					return true;
				}else if(pageName.equals(MyPage.class.getName())) {
					((MyPage) singleActivityPage.getFragment(MyPage.class.getName(), InitMy.homeDrawLayoutName))
					.back();
					return true;
				}else if(pageName.equals(SettingEditPage.class.getName())) {
					// These three settings pages call the manager's back() instead of calling
					// back() on their own fragment.
					singleActivityPageManager.back();
					return true;
				}else if(pageName.equals(SettingSexPage.class.getName())) {
					singleActivityPageManager.back();
					return true;
				}else if(pageName.equals(SettingCodePage.class.getName())) {
					singleActivityPageManager.back();
					return true;
				}else if(pageName.equals(ParentsLockPage.class.getName())) {
					((ParentsLockPage) singleActivityPage.getFragment(ParentsLockPage.class.getName(), InitMy.homeDrawLayoutName))
					.back();
					return true;
				}else if(pageName.equals(SignInPage.class.getName())) {
					((SignInPage) singleActivityPage.getFragment(SignInPage.class.getName(), InitMy.homeDrawLayoutName))
					.back();
					return true;
				}else if(pageName.equals(MyCouponPage.class.getName())) {
					((MyCouponPage) singleActivityPage.getFragment(MyCouponPage.class.getName(), InitMy.cildDrawLayoutName))
					.back();
					return true;
				}
			}
		}
		// Any other page name ends up here, including MyIntegralPage, which openMyIntegralPage can
		// open but which has no branch above.
		return false;
	}
	
	//跳转到MyPage
	public static void openMyPage(UnionGlobalData unionGlobalData, String skin) {
		try {
			SingleActivityPage TopSingleActivityPage = new SingleActivityPage(
					InitMy.activityName, MyPage.class.getName());
			// The container is given as the literal string "R.id.mainFrameLayout".
			// openMyCouponPage passes InitMy.cildDrawLayoutName instead.
			TopSingleActivityPage.setFragment(MyPage.class.getName(), "R.id.mainFrameLayout");
			// setIsBack is true here and in openSignInPage, and false in the other three open
			// methods.
			TopSingleActivityPage.setIsBack(true);
			TopSingleActivityPage.setIsHomePage(false);
			JSONObject param = new JSONObject();
			param.put("param_skin", skin);
			param.put("unionGlobalData", unionGlobalData);
			TopSingleActivityPage.setPageParameter(param);
			TopSingleActivityPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	//跳转到ParentsLockPage
	public static void openParentsLockPage(UnionGlobalData unionGlobalData) {
		try {
			SingleActivityPage TopSingleActivityPage = new SingleActivityPage(
					InitMy.activityName, ParentsLockPage.class.getName());
			TopSingleActivityPage.setFragment(ParentsLockPage.class.getName(), "R.id.mainFrameLayout");
			TopSingleActivityPage.setIsBack(false);
			TopSingleActivityPage.setIsHomePage(false);
			JSONObject param = new JSONObject();
			param.put("unionGlobalData", unionGlobalData);
			TopSingleActivityPage.setPageParameter(param);
			TopSingleActivityPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	//跳转到MyIntegralPage
	public static void openMyIntegralPage(UnionGlobalData unionGlobalData, int integral) {
		try {
			SingleActivityPage TopSingleActivityPage = new SingleActivityPage(
					InitMy.activityName, MyIntegralPage.class.getName());
			TopSingleActivityPage.setFragment(MyIntegralPage.class.getName(), "R.id.mainFrameLayout");
			TopSingleActivityPage.setIsBack(false);
			TopSingleActivityPage.setIsHomePage(false);
			JSONObject param = new JSONObject();
			// The integral count is stored under the key "number".
			param.put("number", integral);
			param.put("unionGlobalData", unionGlobalData);
			TopSingleActivityPage.setPageParameter(param);
			TopSingleActivityPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	//跳转到SignInPage
	public static void openSignInPage(){
		try {
			SingleActivityPage TopSingleActivityPage = new SingleActivityPage(
					InitMy.activityName, SignInPage.class.getName());
			TopSingleActivityPage.setFragment(SignInPage.class.getName(), "R.id.mainFrameLayout");
			TopSingleActivityPage.setIsBack(true);
			TopSingleActivityPage.setIsHomePage(false);
			// No parameter object is passed to this page.
			TopSingleActivityPage.setPageParameter(null);
			TopSingleActivityPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
	
	//跳转到MyCouponPage
	public static void openMyCouponPage(String param_type,UnionGlobalData param_union_global_data,String param_asset_id){
		try {
			SingleActivityPage TopSingleActivityPage = new SingleActivityPage(
					InitMy.activityName, MyCouponPage.class.getName());
			TopSingleActivityPage.setFragment(MyCouponPage.class.getName(), InitMy.cildDrawLayoutName);
			TopSingleActivityPage.setIsBack(false);
			TopSingleActivityPage.setIsHomePage(false);
			JSONObject params = new JSONObject();
			params.put("param_type", param_type);
			// This page takes its global data under "param_union_global_data", not under the
			// "unionGlobalData" key used by the other open methods.
			params.put("param_union_global_data", param_union_global_data);
			params.put("param_asset_id", param_asset_id);
			TopSingleActivityPage.setPageParameter(params);
			TopSingleActivityPage.open();
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}
}
