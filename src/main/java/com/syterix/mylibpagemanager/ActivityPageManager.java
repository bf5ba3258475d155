package com.syterix.mylibpagemanager;

import android.app.Activity;

import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Static registry of the page system: the pages (IFragment factories) each module registers, and
 * one SingleActivityPageManager per host activity, registered under its name.
 */
public class ActivityPageManager {
	private static Logger Log = Logger.getLogger(ActivityPageManager.class);

	/**
	 * A page a module offers: a factory for its fragment and the frame layout of the activity it
	 * is drawn into. The frame layout is named by a string such as "R.id.mainFrameLayout".
	 */
	public interface IFragment {
		MyFragment getFragment();				//每次返回一个新的页面实例

		int getDrawLayoutId();					//页面所在的FrameLayout的id

		String getDrawLayoutName();				//页面所在的FrameLayout的名字

		String getFragmentClassName();			//页面类名

		String getActivityClassName();			//页面所在的Activity类名
	}

	// Keyed by activity class name + fragment class name + frame layout name.
	private static final HashMap<String, IFragment> myFragments = new HashMap<String, IFragment>();
	private static final HashMap<String, SingleActivityPageManager> pageManagers = new HashMap<String, SingleActivityPageManager>();

	private static String fragmentKey(String activityClassName, String fragmentClassName, String drawLayoutName) {
		return activityClassName + "|" + fragmentClassName + "|" + drawLayoutName;
	}

	/**
	 * Registers a page. Registering the same page (same activity, class and frame layout name)
	 * again replaces the earlier entry.
	 */
	public static synchronized void registerMyFragment(IFragment fragment) {
		myFragments.put(fragmentKey(fragment.getActivityClassName(), fragment.getFragmentClassName(), fragment.getDrawLayoutName()), fragment);
	}

	/** The registered page, or null when none was registered under these names. */
	static synchronized IFragment getMyFragment(String activityClassName, String fragmentClassName, String drawLayoutName) {
		return myFragments.get(fragmentKey(activityClassName, fragmentClassName, drawLayoutName));
	}

	/** Called by the SingleActivityPageManager constructor; a later manager of the same name replaces the earlier one. */
	static synchronized void registerSingleActivityPageManager(String name, SingleActivityPageManager manager) {
		Log.info("registerSingleActivityPageManager name=" + name);
		pageManagers.put(name, manager);
	}

	/** The manager registered under the name, or null when there is none. */
	public static synchronized SingleActivityPageManager getSingleActivityPageManagerByName(String name) {
		return pageManagers.get(name);
	}

	/** Unregisters the main page manager(s) that belong to the activity (called when it is destroyed). */
	public static void removeMainPageManager(Activity activity) {
		removePageManagers(activity, true);
	}

	/** Unregisters the activity's other page managers, those not set as main (called when it is destroyed). */
	public static void removeOnlyResponseKeyEventPageManager(Activity activity) {
		removePageManagers(activity, false);
	}

	private static synchronized void removePageManagers(Activity activity, boolean mainPageManager) {
		Iterator<Map.Entry<String, SingleActivityPageManager>> it = pageManagers.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, SingleActivityPageManager> entry = it.next();
			SingleActivityPageManager manager = entry.getValue();
			if (manager.getActivity() == activity && manager.isMainPageManager() == mainPageManager) {
				Log.info("removePageManager name=" + entry.getKey() + "; main=" + mainPageManager);
				it.remove();
			}
		}
	}
}
