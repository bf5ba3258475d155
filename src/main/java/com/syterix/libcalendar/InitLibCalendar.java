/*
 * Stores the host activity, application, layout ids and layout names in static fields shared
 * across the calendar module, then registers a fragment factory for MeetingSchedulePage. The
 * fields must be set before registration, and the factory reads homeDrawLayoutId,
 * homeDrawLayoutName and activityName each time it is asked, not when registered. Creating a
 * second instance overwrites all of them and registers another factory. Other classes, such as
 * CommonLibCalendar and the schedule list adapter, read these statics directly.
 */
package com.syterix.libcalendar;

import android.app.Activity;
import android.app.Application;

import com.syterix.libcalendar.fragment.MeetingSchedulePage;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.lib.MyFragment;

public class InitLibCalendar {
	public InitLibCalendar(MyActivity mi, Application application, Activity activity, String _activityName,
						   int _homeDrawLayoutId, int _childMessageDrawLayoutId, int _playDrawLayoutId,
						   String _homeDrawLayoutName, String _childMessageDrawLayoutName, String _playDrawLayoutName) {
		InitLibCalendar.mainInterface = mi;
		InitLibCalendar.mApplication = application;
		InitLibCalendar.mActivity = activity;
		InitLibCalendar.activityName = _activityName;
		InitLibCalendar.homeDrawLayoutId = _homeDrawLayoutId;
		InitLibCalendar.childDrawLayoutId = _childMessageDrawLayoutId;
		InitLibCalendar.playDrawLayoutId = _playDrawLayoutId;
		InitLibCalendar.homeDrawLayoutName = _homeDrawLayoutName;
		InitLibCalendar.childDrawLayoutName = _childMessageDrawLayoutName;
		InitLibCalendar.playDrawLayoutName = _playDrawLayoutName;
		registerFragment();
	}

	private void registerFragment(){
		// Each getFragment call returns a new MeetingSchedulePage; the other methods return the
		// current static values.
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				return new MeetingSchedulePage();
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return MeetingSchedulePage.class.getName();
			}

			@Override
			public String getDrawLayoutName() {
				return homeDrawLayoutName;
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}
		});
	}
	public static Activity mActivity = null;
	public static Application mApplication = null;
	public static MyActivity mainInterface = null;
	public static String activityName = null;
	public static int homeDrawLayoutId = 0;
	public static int childDrawLayoutId = 0;
	public static int playDrawLayoutId = 0;
	public static String homeDrawLayoutName = null;
	public static String childDrawLayoutName = null;
	public static String playDrawLayoutName = null;
}
