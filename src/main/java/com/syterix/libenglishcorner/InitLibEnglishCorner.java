/*
 * Holds the host's configuration in static fields and registers the English-corner page factories
 * with ActivityPageManager. The constructor copies each argument into a static field and then
 * calls registerFragment, which registers eleven IFragment entries, one per page class. Each entry
 * creates a new fragment and reports the home draw layout id and name and the activity name. The
 * entries read the static fields when called, so a later construction changes what every
 * registered entry reports. CommonLibEnglishCorner reads activityName and homeDrawLayoutName from
 * here when it opens pages.
 */
package com.syterix.libenglishcorner;

import android.app.Activity;
import android.app.Application;

import com.syterix.libenglishcorner.fragment.AddLianXiBaoPage;
import com.syterix.libenglishcorner.fragment.CommentDetails;
import com.syterix.libenglishcorner.fragment.CoursehourCommentPage;
import com.syterix.libenglishcorner.fragment.FirstPage;
import com.syterix.libenglishcorner.fragment.JiaoYanKePage;
import com.syterix.libenglishcorner.fragment.JiaoYanZiLiaoPage;
import com.syterix.libenglishcorner.fragment.LianXiBaoDetails;
import com.syterix.libenglishcorner.fragment.MyCoursehourBookingPage;
import com.syterix.libenglishcorner.fragment.MyProductPage;
import com.syterix.libenglishcorner.fragment.RegisteredSignupPage;
import com.syterix.libenglishcorner.fragment.ReservationPage;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;

public class  InitLibEnglishCorner {
	private static Logger Log = Logger.getLogger(InitLibEnglishCorner.class);
	/**
	 * The application, activity and callback are kept in statics, so every instance shares them
	 * and a new instance replaces them.
	 */
	public static Application mApplication = null;
	public static Activity mActivity = null;
	public static ICallback mICallback = null;
	
	/**
	 * Each registered factory reports this as its activity class name, and CommonLibEnglishCorner
	 * passes it to every SingleActivityPage.
	 */
	public static String activityName = null;
	public static int homeDrawLayoutId;
	/**
	 * The child and play layout values are stored, but all registrations in this file report the
	 * home layout.
	 */
	public static int childDrawLayoutId;
	public static int playDrawLayoutId;
	public static String homeDrawLayoutName = null;
	public static String childDrawLayoutName = null;
	public static String playDrawLayoutName = null;
	/**
	 * The MyActivity handed in by the host, stored statically like the other arguments.
	 */
	public static MyActivity mainInterface = null;

	/**
	 * Implemented by the host; the instance given to the constructor is kept in mICallback.
	 */
	public interface ICallback{
		public void openMyPage(UnionGlobalData unionGlobalData);
		public void onAdPlayerClick(String key);
	}
	
	public InitLibEnglishCorner(MyActivity mainInterface,Application application,Activity activity,
			String activityName,int homeDrawLayoutId,int childDrawLayoutId,int playDrawLayoutId,
			String homeDrawLayoutName,String childDrawLayoutName,String playDrawLayoutName,ICallback iCallback){		
		// The static fields are assigned before registerFragment runs, so any value a factory
		// reports, even one read during registration, is already the new one.
		InitLibEnglishCorner.mainInterface = mainInterface;
		mApplication = application;
		mActivity = activity;
		InitLibEnglishCorner.activityName = activityName;
		InitLibEnglishCorner.homeDrawLayoutId = homeDrawLayoutId;
		InitLibEnglishCorner.childDrawLayoutId = childDrawLayoutId;
		InitLibEnglishCorner.playDrawLayoutId = playDrawLayoutId;
		InitLibEnglishCorner.homeDrawLayoutName = homeDrawLayoutName;
		InitLibEnglishCorner.childDrawLayoutName = childDrawLayoutName;
		InitLibEnglishCorner.playDrawLayoutName = playDrawLayoutName;
		mICallback = iCallback;
		// Each construction registers all eleven factories again.
		registerFragment();

	}

	private void registerFragment() {
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			// Returns a new FirstPage on each call; no instance is cached here.
			@Override
			public MyFragment getFragment() {
				return new FirstPage();
			}

			@Override
			public int getDrawLayoutId() {
				// Read at call time, not captured at registration, so it reflects the latest
				// constructor arguments.
				return homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				// Must equal the page name CommonLibEnglishCorner uses, which is
				// FirstPage.class.getName(), for the manager to pair the two.
				return FirstPage.class.getName();
			}

			@Override
			public String getDrawLayoutName() {
				// CommonLibEnglishCorner looks up and binds fragments by this same
				// homeDrawLayoutName.
				return homeDrawLayoutName;
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}
		});
		
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				// Each entry below repeats the FirstPage entry and changes only the fragment class
				// and its name.
				return new MyProductPage();
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return MyProductPage.class.getName();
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
		
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				return new MyCoursehourBookingPage();
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return MyCoursehourBookingPage.class.getName();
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
		
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				// Registered here, though CommonLibEnglishCorner.onBackPressed does not route the
				// back key to this page.
				return new AddLianXiBaoPage();
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return AddLianXiBaoPage.class.getName();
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
		
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				return new CoursehourCommentPage();
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return CoursehourCommentPage.class.getName();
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
		
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				// CommentDetails is opened with isBack false, but it is registered on the same
				// home layout as the rest.
				return new CommentDetails();
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return CommentDetails.class.getName();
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
		
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				return new LianXiBaoDetails();
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return LianXiBaoDetails.class.getName();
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
		
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				// Factory for the page that openReservationPage opens with a LiveCourse.
				return new ReservationPage();
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return ReservationPage.class.getName();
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
		
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				// Factory for the page that openRegisteredSignupPage opens with isBack false.
				return new RegisteredSignupPage();
			}

			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return RegisteredSignupPage.class.getName();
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
		
		
		
		
		// Factory for the page that openJiaoYanZiLiaoPage opens.
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			
			@Override
			public MyFragment getFragment() {
				return new JiaoYanZiLiaoPage();
			}
			
			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}
			
			@Override
			public String getFragmentClassName() {
				return JiaoYanZiLiaoPage.class.getName();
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

		// Factory for the page that openJiaoYanKePage opens; it is the last of the eleven
		// registrations.
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			
			@Override
			public MyFragment getFragment() {
				return new JiaoYanKePage();
			}
			
			@Override
			public int getDrawLayoutId() {
				return homeDrawLayoutId;
			}
			
			@Override
			public String getFragmentClassName() {
				return JiaoYanKePage.class.getName();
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
	
	
}
