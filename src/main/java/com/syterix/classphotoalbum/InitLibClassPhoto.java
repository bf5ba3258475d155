/*
 * Stores the container layout id, host activity and activity name in static fields, then registers
 * six album fragments with ActivityPageManager so CommonLibClassPhoto's openers can resolve them.
 * Constructing it is the setup step, and every construction registers again and overwrites the
 * statics. The anonymous IFragment factories read the static fields when they are called, so a
 * later construction changes what earlier registrations return.
 */
package com.syterix.classphotoalbum;

import com.syterix.classphotoalbum.fragment.AddRemarkPage;
import com.syterix.classphotoalbum.fragment.ClassPhotoHomePage;
import com.syterix.classphotoalbum.fragment.LocalPhotoAlbumPage;
import com.syterix.classphotoalbum.fragment.SlideshowPage;
import com.syterix.classphotoalbum.fragment.UploadLocalImagePage;
import com.syterix.classphotoalbum.fragment.UploadPhotoListPage;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.lib.MyFragment;

public class InitLibClassPhoto {
	/**
	 * Holds -1 until the constructor runs, and getDrawLayoutId returns it from every registration.
	 */
	public static int drawLayoutId1 = -1;
	public static MyActivity mainInterface = null;
	/**
	 * Holds null until the constructor runs; every CommonLibClassPhoto opener passes it as the
	 * target activity.
	 */
	public static String activityName = null;
	/**
	 * The parameters shadow the statics, so the assignments name the class explicitly to store
	 * into the shared fields.
	 */
	public InitLibClassPhoto(int drawLayoutId1,MyActivity mainInterface,String activityName){
		InitLibClassPhoto.drawLayoutId1 = drawLayoutId1;
		InitLibClassPhoto.mainInterface = mainInterface;
		InitLibClassPhoto.activityName = activityName;
		registerFragment();
	}
	
	private void registerFragment(){
		// Each registration ties a factory to a fragment class name and the "R.id.mainFrameLayout"
		// name. These strings must match the ones used in CommonLibClassPhoto's setFragment and
		// getFragment calls, or lookups miss.
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment(){
			@Override
			public MyFragment getFragment() {
				// Every call creates a new fragment instance rather than reusing one.
				return new UploadLocalImagePage();
			}

			@Override
			public int getDrawLayoutId() {
				// This refers to the static field, not a captured copy, so it returns whatever
				// value the latest construction stored.
				return drawLayoutId1;
			}

			@Override
			public String getFragmentClassName() {
				return UploadLocalImagePage.class.getName();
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
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment(){
			@Override
			public MyFragment getFragment() {
				return new LocalPhotoAlbumPage();
			}

			@Override
			public int getDrawLayoutId() {
				return drawLayoutId1;
			}

			@Override
			public String getFragmentClassName() {
				return LocalPhotoAlbumPage.class.getName();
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
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment(){
			@Override
			public MyFragment getFragment() {
				return new ClassPhotoHomePage();
			}

			@Override
			public int getDrawLayoutId() {
				return drawLayoutId1;
			}

			@Override
			public String getFragmentClassName() {
				return ClassPhotoHomePage.class.getName();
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
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment(){
			@Override
			public MyFragment getFragment() {
				return new AddRemarkPage();
			}

			@Override
			public int getDrawLayoutId() {
				return drawLayoutId1;
			}

			@Override
			public String getFragmentClassName() {
				return AddRemarkPage.class.getName();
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
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment(){
			@Override
			public MyFragment getFragment() {
				return new UploadPhotoListPage();
			}

			@Override
			public int getDrawLayoutId() {
				return drawLayoutId1;
			}

			@Override
			public String getFragmentClassName() {
				return UploadPhotoListPage.class.getName();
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
		// SlideshowPage is registered like the others, so openSlideshowPage can resolve it even
		// though back presses are not routed to it.
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment(){
			@Override
			public MyFragment getFragment() {
				return new SlideshowPage();
			}

			@Override
			public int getDrawLayoutId() {
				return drawLayoutId1;
			}

			@Override
			public String getFragmentClassName() {
				return SlideshowPage.class.getName();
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
