/*
 * Stores the host activity, a layout id and the activity name in static fields, then registers one
 * fragment factory with ActivityPageManager for each of the six topic page classes. Each factory
 * reads drawLayoutId and activityName when it is called rather than copying them, so a later
 * construction also changes the values that earlier registrations report. Every construction
 * registers all six factories again.
 */
package com.syterix.libtopic;

import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.lib.MyFragment;

public class InitTopics {
	/**
	 * Static, so the whole topic library shares one host activity, and each new construction
	 * replaces it.
	 */
	public static MyActivity mainInterface = null;
	public static String activityName;
	/**
	 * Stays -1 until the constructor runs, and the registered factories return whatever value it
	 * holds when they are asked.
	 */
	public static int drawLayoutId = -1;

	/**
	 * The static fields are overwritten before registerFragment runs, so every caller sees the
	 * newest activity, layout id and name.
	 */
	public InitTopics(MyActivity activity, int draw, String activiName) {
		mainInterface = activity;
		drawLayoutId = draw;
		activityName = activiName;
		registerFragment();
	}

	/**
	 * Each factory's getFragmentClassName matches the name that CommonTopic uses to open and look
	 * up the page, and getFragment creates a new page instance on every call.
	 */
	private void registerFragment() {
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {

			@Override
			public MyFragment getFragment() {
				return new TopicListPage();
			}

			@Override
			public int getDrawLayoutId() {
				// Read at call time, so a later construction changes the value returned here.
				return drawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return TopicListPage.class.getName();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				// The same container name that CommonTopic passes to setFragment and getFragment.
				return "R.id.mainFrameLayout";
			}
		});
		// Factory for the topic detail list page, built the same way as the list page entry.
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {

			@Override
			public MyFragment getFragment() {
				return new TopicDetailListPage();
			}

			@Override
			public int getDrawLayoutId() {
				return drawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return TopicDetailListPage.class.getName();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				return "R.id.mainFrameLayout";
			}
		});
		// Factory for the topic create page.
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {

			@Override
			public MyFragment getFragment() {
				return new TopicCreatePage();
			}

			@Override
			public int getDrawLayoutId() {
				return drawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return TopicCreatePage.class.getName();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				return "R.id.mainFrameLayout";
			}
		});
		// Factory for the user and group list page.
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {

			@Override
			public MyFragment getFragment() {
				return new UserAndGroupListPage();
			}

			@Override
			public int getDrawLayoutId() {
				return drawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return UserAndGroupListPage.class.getName();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				return "R.id.mainFrameLayout";
			}
		});
		// Factory for the discussion area page.
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {

			@Override
			public MyFragment getFragment() {
				return new DiscussionAreaPage();
			}

			@Override
			public int getDrawLayoutId() {
				return drawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return DiscussionAreaPage.class.getName();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				return "R.id.mainFrameLayout";
			}
		});
		// Factory for the course discussion area page, the last of the six.
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {

			@Override
			public MyFragment getFragment() {
				return new CourseDiscussionAreaPage();
			}

			@Override
			public int getDrawLayoutId() {
				return drawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return CourseDiscussionAreaPage.class.getName();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}

			@Override
			public String getDrawLayoutName() {
				return "R.id.mainFrameLayout";
			}
		});
	}

}
