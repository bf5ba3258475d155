/*
 * Sets up this package's pages at startup. The constructor copies the host's activity,
 * application, container names and IDs, and a callback object into static fields that CommonMy and
 * the registered descriptors read. registerFragment then registers nine page descriptors with
 * ActivityPageManager. Each descriptor creates a new fragment on demand and reports its drawer
 * layout and activity name from those static fields. Eight descriptors use the home drawer and
 * MyCouponPage uses the child drawer.
 */
package com.syterix.campusdirectmy;

import android.app.Activity;
import android.app.Application;

import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.lib.MyFragment;

/**
 * The instance keeps no state of its own, since everything goes into static fields, so the
 * constructed object can be discarded.
 */
public class InitMy {
	/**
	 * Callbacks for app-level actions, implemented by whoever constructs InitMy and kept in
	 * mAppLogout.
	 */
	public interface IAppLogout {
		// 上传日志
		void upLoadLogToAqua();

		// 退出登录
		void userLogout();

		// 修改密码
		void editPassword(String userName);

		// 点击首页广告
		void onAdPlayerClick(String addressId);

		// 预约课时
		void openMyCoursehourBookingPage(UnionGlobalData unionGlobalData, int CellType);

		// 进入产品页面
		void openMyProductPage(UnionGlobalData unionGlobalData, int dataType);
	}

	/**
	 * activity
	 */
	public static MyActivity mainInterface;
	/**
	 * application
	 */
	public static Application mApplication;
	/**
	 * Activity
	 */
	public static Activity mActivity;
	/**
	 * SingleActivityPage中传参
	 */
	public static String activityName;
	/**
	 * 主页面抽屉layout Id
	 */
	public static int homeDrawLayoutId;
	/**
	 * 主页面抽屉layout name
	 */
	public static String homeDrawLayoutName;
	/**
	 * 分页面抽屉layout Id
	 */
	public static int cildDrawLayoutId;
	/**
	 * 分页面抽屉layout name
	 */
	public static String cildDrawLayoutName;
	// app退出公用方法
	public static IAppLogout mAppLogout;

	// 初始化接口方法
	public InitMy(MyActivity myActivity, Application application, Activity activity, String mActivityName,
			int drawLayoutId, String drawLayoutName, int child_drawLayoutId, String child_drawLayoutName,IAppLogout iAppLogout) {
		// Each assignment overwrites a static field, so constructing InitMy a second time replaces
		// the values for every reader, including CommonMy.
		mainInterface = myActivity;
		mApplication = application;
		mActivity = activity;
		// This becomes the activity argument of every SingleActivityPage in CommonMy and is
		// returned by every descriptor's getActivityClassName.
		activityName = mActivityName;
		homeDrawLayoutId = drawLayoutId;
		homeDrawLayoutName = drawLayoutName;
		cildDrawLayoutId = child_drawLayoutId;
		// In the code shown, the child drawer ID and name are read only for MyCouponPage.
		cildDrawLayoutName = child_drawLayoutName;
		mAppLogout = iAppLogout;
		// Registration runs after all fields are assigned. Each new construction calls
		// registerMyFragment nine more times.
		registerFragment();
	}

	/*
	 * fragment管理
	 */
	private void registerFragment() {
		// SettingPage
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			// The getters read the static fields on every call instead of copying them at
			// registration, so a later constructor call changes what already registered
			// descriptors report.
			@Override
			public int getDrawLayoutId() {
				return InitMy.homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return SettingPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				// A new SettingPage is built on each call, so the descriptor itself holds no
				// fragment instance.
				return new SettingPage();
			}

			@Override
			public String getDrawLayoutName() {
				return InitMy.homeDrawLayoutName;
			}

			@Override
			public String getActivityClassName() {
				return InitMy.activityName;
			}
		});
		//MyPage
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public int getDrawLayoutId() {
				return InitMy.homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return MyPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new MyPage();
			}

			@Override
			public String getDrawLayoutName() {
				return InitMy.homeDrawLayoutName;
			}

			@Override
			public String getActivityClassName() {
				return InitMy.activityName;
			}
		});
		//SettingEditPage
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public int getDrawLayoutId() {
				return InitMy.homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return SettingEditPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new SettingEditPage();
			}

			@Override
			public String getDrawLayoutName() {
				return InitMy.homeDrawLayoutName;
			}

			@Override
			public String getActivityClassName() {
				return InitMy.activityName;
			}
		});
		//SettingSexPage
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public int getDrawLayoutId() {
				return InitMy.homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return SettingSexPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new SettingSexPage();
			}

			@Override
			public String getDrawLayoutName() {
				return InitMy.homeDrawLayoutName;
			}

			@Override
			public String getActivityClassName() {
				return InitMy.activityName;
			}
		});
		//SettingCodePage
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public int getDrawLayoutId() {
				return InitMy.homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return SettingCodePage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new SettingCodePage();
			}

			@Override
			public String getDrawLayoutName() {
				return InitMy.homeDrawLayoutName;
			}

			@Override
			public String getActivityClassName() {
				return InitMy.activityName;
			}
		});
		//ParentsLockPage
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public int getDrawLayoutId() {
				return InitMy.homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return ParentsLockPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new ParentsLockPage();
			}

			@Override
			public String getDrawLayoutName() {
				return InitMy.homeDrawLayoutName;
			}

			@Override
			public String getActivityClassName() {
				return InitMy.activityName;
			}
		});
		//MyIntegralPage
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public int getDrawLayoutId() {
				return InitMy.homeDrawLayoutId;
			}

			@Override
			public String getFragmentClassName() {
				return MyIntegralPage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new MyIntegralPage();
			}

			@Override
			public String getDrawLayoutName() {
				return InitMy.homeDrawLayoutName;
			}

			@Override
			public String getActivityClassName() {
				return InitMy.activityName;
			}
		});
		//SignInPage
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public int getDrawLayoutId() {
				return InitMy.homeDrawLayoutId;
			}
			
			@Override
			public String getFragmentClassName() {
				return SignInPage.class.getName();
			}
			
			@Override
			public MyFragment getFragment() {
				return new SignInPage();
			}
			
			@Override
			public String getDrawLayoutName() {
				return InitMy.homeDrawLayoutName;
			}
			
			@Override
			public String getActivityClassName() {
				return InitMy.activityName;
			}
		});
		
		//MyCouponPage
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			// This is the only descriptor that returns the child drawer ID and name. That matches
			// the cildDrawLayoutName that CommonMy passes when it opens this page and when it
			// handles back on it.
			@Override
			public int getDrawLayoutId() {
				return InitMy.cildDrawLayoutId;
			}
			
			@Override
			public String getFragmentClassName() {
				return MyCouponPage.class.getName();
			}
			
			@Override
			public MyFragment getFragment() {
				return new MyCouponPage();
			}
			
			@Override
			public String getDrawLayoutName() {
				return InitMy.cildDrawLayoutName;
			}
			
			@Override
			public String getActivityClassName() {
				return InitMy.activityName;
			}
		});
	}

}
