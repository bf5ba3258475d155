/*
 * Stores the host activity, application and drawer layout settings in static fields, and registers
 * a factory that lets the page manager create MyFavoritePage fragments. Constructing it is the
 * module's setup step: the factory and CommonModuleMyFavorite read these statics later.
 */
package com.syterix.modulemyfavorite;

import android.app.Activity;
import android.app.Application;

import com.syterix.modulemyfavorite.fragment.MyFavoritePage;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;

public class InitModuleMyFavorite {
public static  MyActivity mainInterface = null;
	
	public static Application mApplication = null;
	
	public static Activity mActivity = null;
	
	private static Logger Log = Logger.getLogger(InitModuleMyFavorite.class);
	
	public static String activityName = null;
	public static int homeDrawLayoutId;
	public static String homeDrawLayoutName = null;
	
	/**
	 * These instance-style assignments still write static fields, so each construction replaces
	 * the values for the whole module, including what an already registered factory returns.
	 */
	public InitModuleMyFavorite(MyActivity myActivity, Application application, Activity activity, String activityName, int dl, String dlname) {
		this.mainInterface = myActivity;
		this.mApplication = application;
		this.mActivity = activity;
		this.activityName = activityName;
		homeDrawLayoutId = dl;
		homeDrawLayoutName = dlname;
		
		registerFragment();
	}
	
	private void registerFragment(){
		// The getters read the static fields when they are called rather than capturing them, and
		// getFragment builds a new MyFavoritePage on every call.
		ActivityPageManager.IFragment fragment = new ActivityPageManager.IFragment() {
			
			@Override
			public MyFragment getFragment() {
				return new MyFavoritePage();
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return MyFavoritePage.class.getName();
			}

			@Override
			public String getDrawLayoutName() {
				return homeDrawLayoutName; 
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}
		};
		
		ActivityPageManager.registerMyFragment(fragment);
	}

}
