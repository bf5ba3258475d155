/*
 * Static entry points for the favorites page: one opens it as a back-enabled, non-home page
 * carrying the shared global data, and the other passes the back action to it when it is on top.
 * Both read the activity and drawer layout names that InitModuleMyFavorite stores, so that class
 * must be constructed before either is called.
 */
package com.syterix.modulemyfavorite;

import com.syterix.modulemyfavorite.fragment.MyFavoritePage;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonModuleMyFavorite {

	private static Logger Log = Logger.getLogger(CommonModuleMyFavorite.class);
	
	/**
	 * Returns true only when the current page's name equals MyFavoritePage's class name and its
	 * fragment has been told to go back. A null manager, page or name, or any other page, returns
	 * false so the caller handles back itself.
	 */
	public static boolean onBackPressed(SingleActivityPageManager manager) {
		if (manager != null) {
			SingleActivityPage currentPage = manager.getCurrentPageLink();
			if (currentPage != null && currentPage.getPageName() != null) {
				
				String className = currentPage.getPageName();
				if(className != null && className.length() > 0){
					
					if (className.compareTo(MyFavoritePage.class.getName()) == 0){
						// The fragment is looked up by the same class name and drawer layout name
						// that openMyFavoritePage used when it set the page.
						MyFavoritePage myFavoritePage = (MyFavoritePage)currentPage.getFragment(MyFavoritePage.class.getName(),InitModuleMyFavorite.homeDrawLayoutName);
						myFavoritePage.back();
						return true;
					}
				}
				
				
			}
		}
		return false;
	}
	
	public static void openMyFavoritePage(UnionGlobalData unionGlobalData) {
		Log.info("openMyFavoritePage");
		try {
			
			SingleActivityPage activityPage = new SingleActivityPage(InitModuleMyFavorite.activityName, MyFavoritePage.class.getName());
			activityPage.setFragment(MyFavoritePage.class.getName(), InitModuleMyFavorite.homeDrawLayoutName);
			activityPage.setIsBack(true);
			activityPage.setIsHomePage(false);
			
			JSONObject pageParameter = new JSONObject();
			
			// If put fails, the error is logged and the page still opens with an empty parameter
			// object.
			try {
				pageParameter.put("unionGlobalData", unionGlobalData);		
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e,Log);
			}
			
			activityPage.setPageParameter(pageParameter);
			activityPage.open();
		} catch (Exception e1) {
			ConfigureLog4J.printStackTrace(e1,Log);
		}
	}
}
