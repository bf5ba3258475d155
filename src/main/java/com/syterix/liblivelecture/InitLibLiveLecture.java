/*
 * Stores the host app's activity, application, layout ids and names and a callback in static
 * fields, then registers ten live-lecture pages with ActivityPageManager so they can be created
 * and shown inside the host activity. Each registration pairs a page class name with a factory
 * that returns a new page instance. All ten report the same activity name and the home layout name
 * and id. The child and play layout values and the app id are stored for other library code but
 * are not read here. The constructor must run before any of these pages is opened, because the
 * registrations read the static fields only when the manager asks for them.
 */
package com.syterix.liblivelecture;

import android.app.Activity;
import android.app.Application;

import com.syterix.liblivelecture.fragment.CourseDetailPage;
import com.syterix.liblivelecture.fragment.LiveCourseAboutPage;
import com.syterix.liblivelecture.fragment.LiveCourseListPage;
import com.syterix.liblivelecture.fragment.MedalWallPage;
import com.syterix.liblivelecture.fragment.MyCourseListPage;
import com.syterix.liblivelecture.fragment.MyCourseSpecificPage;
import com.syterix.liblivelecture.fragment.PingFenPage;
import com.syterix.liblivelecture.fragment.PurchasePayPage;
import com.syterix.liblivelecture.fragment.VoiceTestHListPage;
import com.syterix.liblivelecture.fragment.VoiceTestListPage;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.ActivityPageManager.IFragment;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;

/**
 * Holds library-wide configuration in static fields, so every page in the library reads one shared
 * copy; a second construction replaces the values for all earlier registrations.
 */
public class InitLibLiveLecture{
	private static Logger Log = Logger.getLogger(InitLibLiveLecture.class);
	/**
	 * Host references set by the constructor; they stay null until an instance has been created.
	 */
	public static MyActivity mainInterface = null;
	public static Application mApplication = null;
	public static Activity mActivity = null;
	public static String activityName = null;
	/**
	 * The three layout ids stay 0 until the constructor assigns them.
	 */
	public static int homeDrawLayoutId = 0;
	public static int childDrawLayoutId = 0;
	public static int playDrawLayoutId = 0;
	public static String homeDrawLayoutName = null;
	public static String childDrawLayoutName = null;
	public static String playDrawLayoutName = null;
	/**
	 * Name of a page in the host app, kept for library code that needs to open it.
	 */
	public static String addLianXiBaoPageName = null;
	public static String APP_ID = null;

	/**
	 * Assigns every static field from the matching argument and then registers the pages, so
	 * construction is the single setup step for the library.
	 */
	public InitLibLiveLecture(MyActivity _mainInterface,
							  Application _mApplication,
			                  Activity _mActivity, 
			                  String _activityName,
			                  int _homeDrawLayoutId,
			                  int _childDrawLayoutId,
			                  int _playDrawLayoutId,
			                  String _homeDrawLayoutName,
			                  String _childDrawLayoutName,
			                  String _playDrawLayoutName,
			                  String _addLianXiBaoPageName,
			                  String _APP_ID,
			                  ILibLiveLecture _mILibLiveLecture) {
		mainInterface = _mainInterface;
		mApplication = _mApplication;
		mActivity = _mActivity;
		activityName = _activityName;
		homeDrawLayoutId = _homeDrawLayoutId;
		childDrawLayoutId = _childDrawLayoutId;
		playDrawLayoutId = _playDrawLayoutId;
		homeDrawLayoutName = _homeDrawLayoutName;
		childDrawLayoutName = _childDrawLayoutName;
		playDrawLayoutName = _playDrawLayoutName;
		addLianXiBaoPageName = _addLianXiBaoPageName;
		APP_ID = _APP_ID;
		// The callback is stored with the other statics so library pages can reach the host
		// without holding this instance.
		mILibLiveLecture = _mILibLiveLecture;
		// Registration comes last, though the getters below read the statics at call time, not at
		// registration time, so they always return the latest values.
		registerFragment();
	}

	/**
	 * Registers the ten pages one after another with identical settings apart from the page class.
	 * A new page needs another block of the same shape here.
	 */
	private void registerFragment() {
		ActivityPageManager.registerMyFragment(new IFragment() {
			
			@Override
			public String getFragmentClassName() {
				// The class name is the key the page manager uses to match a request to this
				// factory.
				return LiveCourseListPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				// A fresh page is built on every call, so no page instance is shared between
				// openings.
				return new LiveCourseListPage();
			}

			@Override
			public String getActivityClassName() {
				// Read when the manager calls it, so a later constructor call changes which
				// activity hosts this page.
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				return homeDrawLayoutName;
			}

			@Override
			public int getDrawLayoutId() {
				// All pages share the home layout id; childDrawLayoutId and playDrawLayoutId are
				// not used by any registration here.
				return homeDrawLayoutId;
			}
		});
		
		ActivityPageManager.registerMyFragment(new IFragment() {
			
			@Override
			public String getFragmentClassName() {
				return CourseDetailPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new CourseDetailPage();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				return homeDrawLayoutName;
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}
		});
		
		ActivityPageManager.registerMyFragment(new IFragment() {
			
			@Override
			public String getFragmentClassName() {
				return MyCourseListPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new MyCourseListPage();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				return homeDrawLayoutName;
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}
		});
		
		ActivityPageManager.registerMyFragment(new IFragment() {
			
			@Override
			public String getFragmentClassName() {
				return MyCourseSpecificPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new MyCourseSpecificPage();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				return homeDrawLayoutName;
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}
		});
		
		ActivityPageManager.registerMyFragment(new IFragment() {
			
			@Override
			public String getFragmentClassName() {
				return LiveCourseAboutPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new LiveCourseAboutPage();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				return homeDrawLayoutName;
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}
		});

		ActivityPageManager.registerMyFragment(new IFragment() {

			@Override
			public String getFragmentClassName() {
				return PurchasePayPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new PurchasePayPage();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				return homeDrawLayoutName;
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}
		});

		ActivityPageManager.registerMyFragment(new IFragment() {

			@Override
			public String getFragmentClassName() {
				return MedalWallPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new MedalWallPage();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				return homeDrawLayoutName;
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}
		});


		ActivityPageManager.registerMyFragment(new IFragment() {

			@Override
			public String getFragmentClassName() {
				return VoiceTestListPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new VoiceTestListPage();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				return homeDrawLayoutName;
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}
		});

		ActivityPageManager.registerMyFragment(new IFragment() {

			@Override
			public String getFragmentClassName() {
				return PingFenPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new PingFenPage();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				return homeDrawLayoutName;
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}
		});

		ActivityPageManager.registerMyFragment(new IFragment() {

			@Override
			public String getFragmentClassName() {
				return VoiceTestHListPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new VoiceTestHListPage();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				return homeDrawLayoutName;
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}
		});
	}

	/**
	 * Host callback set by the constructor; it is null until then, so callers must check it before
	 * use.
	 */
	public static ILibLiveLecture mILibLiveLecture = null;
	/**
	 * Lets library pages ask the host app to open its coupon page for a course, handing over the
	 * shared data object and its name.
	 */
	public interface ILibLiveLecture {
		void openMyCouponPage(String _courseId,
							  UnionGlobalData _unionGlobalData,
							  String _unionGlobalDataName
							  );
	}

}
