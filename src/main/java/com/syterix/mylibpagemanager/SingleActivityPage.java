package com.syterix.mylibpagemanager;

import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

/**
 * One entry of an activity's page history: which registered page to show (fragment class and
 * frame layout name), its parameters and how it takes part in back navigation.
 */
public class SingleActivityPage {
	private static Logger Log = Logger.getLogger(SingleActivityPage.class);

	private String activityName = null;
	private String pageName = null;
	private String fragmentClassName = null;
	private String drawLayoutName = null;
	private boolean isBack = true;
	private boolean isHomePage = false;
	private JSONObject pageParameter = null;

	// Set by the manager once the page is opened.
	MyFragment fragment = null;
	int drawLayoutId = -1;
	// True while the manager has the fragment detached (view destroyed) under a page of the same frame layout.
	boolean detached = false;

	/**
	 * @param activityName the name the activity's SingleActivityPageManager is registered under
	 * @param pageName     the page's name, the fragment class name
	 */
	public SingleActivityPage(String activityName, String pageName) {
		this.activityName = activityName;
		this.pageName = pageName;
	}

	public void setFragment(String fragmentClassName, String drawLayoutName) {
		this.fragmentClassName = fragmentClassName;
		this.drawLayoutName = drawLayoutName;
	}

	/**
	 * The live fragment of this page when it is of the given class and drawn into the named frame
	 * layout, else null.
	 */
	public MyFragment getFragment(String fragmentClassName, String drawLayoutName) {
		if (fragment != null && fragmentClassName != null && fragmentClassName.equals(this.fragmentClassName)
				&& drawLayoutName != null && drawLayoutName.equals(this.drawLayoutName)) {
			return fragment;
		}
		return null;
	}

	/** false: the page is dropped from the history when it is left, so back() never returns to it. */
	public void setIsBack(boolean isBack) {
		this.isBack = isBack;
	}

	boolean getIsBack() {
		return isBack;
	}

	/** true: opening the page clears the history below it, and gotoPage clears what is above it. */
	public void setIsHomePage(boolean isHomePage) {
		this.isHomePage = isHomePage;
	}

	public boolean getIsHomePage() {
		return isHomePage;
	}

	/** The parameters may hold live Java objects; the page reads them back with casts. */
	public void setPageParameter(JSONObject pageParameter) {
		this.pageParameter = pageParameter;
	}

	public JSONObject getPageParameter() {
		return pageParameter;
	}

	public String getPageName() {
		return pageName;
	}

	String getActivityName() {
		return activityName;
	}

	String getFragmentClassName() {
		return fragmentClassName;
	}

	String getDrawLayoutName() {
		return drawLayoutName;
	}

	/** Puts the page on top of its activity's history and shows it. Does nothing when the activity has no page manager. */
	public void open() {
		SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(activityName);
		if (manager == null) {
			Log.error("open " + pageName + ": no page manager for " + activityName);
			return;
		}
		manager.open(this);
	}

	/**
	 * Goes back to the page of the same name when it is in the history, closing the pages above
	 * it; otherwise opens this page.
	 */
	public void gotoPage() {
		SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(activityName);
		if (manager == null) {
			Log.error("gotoPage " + pageName + ": no page manager for " + activityName);
			return;
		}
		manager.gotoPage(this);
	}
}
