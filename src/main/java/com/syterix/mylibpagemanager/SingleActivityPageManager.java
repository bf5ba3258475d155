package com.syterix.mylibpagemanager;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syterix.mylibpagemanager.lib.IApplication;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The page history (back stack) of one activity. Each page's fragment is drawn into the frame
 * layout it was registered with. In each frame layout only the top-most page of the history is
 * attached; the pages it covers in the same frame layout are detached (their views are rebuilt
 * when they come back), while pages in the other frame layouts stay as they are, under or over it.
 */
public class SingleActivityPageManager {
	private static Logger Log = Logger.getLogger(SingleActivityPageManager.class);

	private String name = null;
	private MyActivity activity = null;
	private String activityClassName = null;

	private final ArrayList<SingleActivityPage> pages = new ArrayList<SingleActivityPage>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private boolean mainPageManager = false;
	private boolean noPageIsExistApp = false;
	private IApplication application = null;

	/**
	 * Registers itself in ActivityPageManager under name.
	 *
	 * @param appContext        application context (the pages are drawn through activity)
	 * @param name              the name pages and modules look the manager up by
	 * @param activity          the activity whose frame layouts the pages are drawn into
	 * @param activityClassName the activity class name the pages were registered with
	 */
	public SingleActivityPageManager(Context appContext, String name, MyActivity activity, String activityClassName) {
		this.name = name;
		this.activity = activity;
		this.activityClassName = activityClassName;
		ActivityPageManager.registerSingleActivityPageManager(name, this);
	}

	/** Marks the manager as the application's main one (unregistered by ActivityPageManager.removeMainPageManager). */
	public void setMainPageManager(boolean mainPageManager) {
		this.mainPageManager = mainPageManager;
	}

	boolean isMainPageManager() {
		return mainPageManager;
	}

	/** The activity the pages are drawn into. */
	public MyActivity getActivity() {
		return activity;
	}

	/** true: when back() leaves no page, the application quits through application.quitApp(). */
	public void setNoPageIsExistApp(boolean noPageIsExistApp, IApplication application) {
		this.noPageIsExistApp = noPageIsExistApp;
		this.application = application;
	}

	/** The page on top, or null when there is none. */
	public SingleActivityPage getCurrentPageLink() {
		if (pages.isEmpty()) {
			return null;
		}
		return pages.get(pages.size() - 1);
	}

	/** The page under the top one, or null when there is none. */
	public SingleActivityPage getPrevPageLink() {
		if (pages.size() < 2) {
			return null;
		}
		return pages.get(pages.size() - 2);
	}

	public <T> T getCurrentPageParameter(String key, Class<T> cls) {
		return getCurrentPageParameter(key, cls, false);
	}

	/**
	 * The current page's parameter under key when it is of type cls, else null.
	 *
	 * @param remove true: the key is removed from the parameters once read
	 */
	public <T> T getCurrentPageParameter(String key, Class<T> cls, boolean remove) {
		SingleActivityPage page = getCurrentPageLink();
		if (page == null || page.getPageParameter() == null) {
			return null;
		}
		JSONObject parameter = page.getPageParameter();
		Object value = parameter.opt(key);
		if (remove) {
			parameter.remove(key);
		}
		if (cls.isInstance(value)) {
			return cls.cast(value);
		}
		return null;
	}

	/**
	 * Opens the page on top. A top page set not to be returned to (setIsBack(false)) is dropped
	 * first; a home page drops every page below it.
	 */
	void open(SingleActivityPage page) {
		ActivityPageManager.IFragment iFragment = ActivityPageManager.getMyFragment(activityClassName,
				page.getFragmentClassName(), page.getDrawLayoutName());
		Log.info("open " + page.getPageName() + " into " + page.getDrawLayoutName() + "; registered=" + (iFragment != null));
		if (iFragment == null) {
			Log.error("open: " + page.getFragmentClassName() + " is not registered with " + page.getDrawLayoutName() + " for " + activityClassName);
			return;
		}
		page.fragment = iFragment.getFragment();
		page.drawLayoutId = iFragment.getDrawLayoutId();
		page.detached = false;

		FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
		if (page.getIsHomePage()) {
			while (!pages.isEmpty()) {
				removeTop(transaction);
			}
		} else {
			SingleActivityPage top = getCurrentPageLink();
			if (top != null && !top.getIsBack()) {
				removeTop(transaction);
			}
		}
		pages.add(page);
		transaction.add(page.drawLayoutId, page.fragment);
		showTopOfEachFrame(transaction);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Closes the top page and shows the one under it, skipping pages set not to be returned to.
	 * The page shown again gets backOpen() once the change has been applied. When no page is left the application quits (see
	 * setNoPageIsExistApp), otherwise the activity finishes.
	 */
	public void back() {
		Log.info("back " + name + " pages=" + pages.size());
		FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
		if (!pages.isEmpty()) {
			removeTop(transaction);
		}
		while (!pages.isEmpty() && !getCurrentPageLink().getIsBack()) {
			removeTop(transaction);
		}
		showAgain(transaction);
	}

	/**
	 * Goes back to the top-most page of the same name and frame layout, closing the pages above
	 * it, and gives it backOpen(); opens the page when it is not in the history.
	 */
	void gotoPage(SingleActivityPage page) {
		int index = -1;
		for (int i = pages.size() - 1; i >= 0; i--) {
			SingleActivityPage p = pages.get(i);
			if (p.getPageName() != null && p.getPageName().equals(page.getPageName())
					&& p.getDrawLayoutName() != null && p.getDrawLayoutName().equals(page.getDrawLayoutName())) {
				index = i;
				break;
			}
		}
		Log.info("gotoPage " + page.getPageName() + " index=" + index);
		if (index < 0) {
			open(page);
			return;
		}
		FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
		while (pages.size() > index + 1) {
			removeTop(transaction);
		}
		showAgain(transaction);
	}

	private void showAgain(FragmentTransaction transaction) {
		SingleActivityPage top = getCurrentPageLink();
		if (top == null) {
			transaction.commitAllowingStateLoss();
			Log.info("no page left noPageIsExistApp=" + noPageIsExistApp);
			if (noPageIsExistApp && application != null) {
				application.quitApp();
			} else {
				activity.finish();
			}
			return;
		}
		showTopOfEachFrame(transaction);
		transaction.commitAllowingStateLoss();
		// A page that was detached gets its view rebuilt by the transaction, so backOpen runs
		// after the transaction, from the message loop (not from inside a fragment callback).
		final SingleActivityPage page = top;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (activity.isDestroyed() || page != getCurrentPageLink()) {
					return;
				}
				activity.getFragmentManager().executePendingTransactions();
				page.fragment.backOpen();
			}
		});
	}

	private void removeTop(FragmentTransaction transaction) {
		SingleActivityPage page = pages.remove(pages.size() - 1);
		transaction.remove(page.fragment);
	}

	/** Attaches the top-most page of each frame layout and detaches the pages it covers. */
	private void showTopOfEachFrame(FragmentTransaction transaction) {
		HashSet<Integer> frames = new HashSet<Integer>();
		for (int i = pages.size() - 1; i >= 0; i--) {
			SingleActivityPage page = pages.get(i);
			boolean covered = !frames.add(page.drawLayoutId);
			if (covered && !page.detached) {
				transaction.detach(page.fragment);
				page.detached = true;
			} else if (!covered && page.detached) {
				transaction.attach(page.fragment);
				page.detached = false;
			}
		}
	}
}
