package com.syterix.campusstraightcn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.syterix.aqua.tools.UploadLogToAqua;
import com.syterix.campusstraightcn.data.UserLogin;
import com.syterix.campusstraightcn.fragment.HomePage;
import com.syterix.campusstraightcn.fragment.LectrueForumPage;
import com.syterix.campusstraightcn.fragment.LoginPage;
import com.syterix.campusstraightcn.fragment.SelfSettingsPage;
import com.syterix.campusstraightcn.fragment.SettingEditPage;
import com.syterix.campusstraightcn.fragment.SettingPage;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.notification.NotificationService;
import com.syterix.unionlogin.AppUnionLogin;

/**
 * Opens the pages of this package and handles the back key for them. initApp must run first: it
 * sets up the login servers and registers the pages with MainActivity's "R.id.mainFrameLayout".
 */
public class CommonCampusStraight {
	private static Logger Log = Logger.getLogger(CommonCampusStraight.class);
	private static final String activityName = MainActivity.class.getName();
	private static final String drawLayoutName = "R.id.mainFrameLayout";

	/**
	 * Hands the server settings of SettingDefaultValue to AppUnionLogin (a failure leaves
	 * AppUnionLogin.serverSettingSuccess false, so every login then fails), starts the message
	 * service and registers the pages. Call setDefaultSettingValue of the application before it.
	 */
	public static void initApp(Context context) {
		Log.info("initApp aquaAddress=" + SettingDefaultValue.aquaAddress + "; domainUri=" + SettingDefaultValue.domainUri
				+ "; tifDomainUri=" + SettingDefaultValue.tifDomainUri + "; network=" + SettingDefaultValue.network);
		try {
			new AppUnionLogin(context.getApplicationContext(), SettingDefaultValue.deviceModel);
		} catch (Exception e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		boolean serverSetting = AppUnionLogin.setServerAddress(SettingDefaultValue.network, SettingDefaultValue.aquaAddress,
				SettingDefaultValue.domainUri, SettingDefaultValue.tifDomainUri, SettingDefaultValue.wedoAddress,
				SettingDefaultValue.appKey, SettingDefaultValue.appSecret);
		Log.info("initApp setServerAddress=" + serverSetting);

		if (SettingDefaultValue.isNeedListenMessage) {
			// The service shows the server's messages; a tap on one opens this package's MainActivity.
			Intent intent = new Intent(context, NotificationService.class);
			intent.putExtra(NotificationService.INTENT_PACKAGE_NAME, context.getPackageName());
			intent.putExtra(NotificationService.INTENT_CLASS_NAME, MainActivity.class.getName());
			context.startService(intent);
		}

		registerFragment();
	}

	/**
	 * Registers the pages of this package; registering again replaces the earlier entries.
	 */
	private static void registerFragment() {
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				return new HomePage();
			}

			@Override
			public int getDrawLayoutId() {
				return R.id.mainFrameLayout;
			}

			@Override
			public String getDrawLayoutName() {
				return drawLayoutName;
			}

			@Override
			public String getFragmentClassName() {
				return HomePage.class.getName();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}
		});
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				return new LoginPage();
			}

			@Override
			public int getDrawLayoutId() {
				return R.id.mainFrameLayout;
			}

			@Override
			public String getDrawLayoutName() {
				return drawLayoutName;
			}

			@Override
			public String getFragmentClassName() {
				return LoginPage.class.getName();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}
		});
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				return new SettingPage();
			}

			@Override
			public int getDrawLayoutId() {
				return R.id.mainFrameLayout;
			}

			@Override
			public String getDrawLayoutName() {
				return drawLayoutName;
			}

			@Override
			public String getFragmentClassName() {
				return SettingPage.class.getName();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}
		});
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				return new SettingEditPage();
			}

			@Override
			public int getDrawLayoutId() {
				return R.id.mainFrameLayout;
			}

			@Override
			public String getDrawLayoutName() {
				return drawLayoutName;
			}

			@Override
			public String getFragmentClassName() {
				return SettingEditPage.class.getName();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}
		});
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				return new SelfSettingsPage();
			}

			@Override
			public int getDrawLayoutId() {
				return R.id.mainFrameLayout;
			}

			@Override
			public String getDrawLayoutName() {
				return drawLayoutName;
			}

			@Override
			public String getFragmentClassName() {
				return SelfSettingsPage.class.getName();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}
		});
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public MyFragment getFragment() {
				return new LectrueForumPage();
			}

			@Override
			public int getDrawLayoutId() {
				return R.id.mainFrameLayout;
			}

			@Override
			public String getDrawLayoutName() {
				return drawLayoutName;
			}

			@Override
			public String getFragmentClassName() {
				return LectrueForumPage.class.getName();
			}

			@Override
			public String getActivityClassName() {
				return activityName;
			}
		});
	}

	public static void openLoginPage() {
		Log.info("openLoginPage");
		SingleActivityPage page = new SingleActivityPage(activityName, LoginPage.class.getName());
		page.setFragment(LoginPage.class.getName(), drawLayoutName);
		page.setIsBack(true);
		page.setIsHomePage(false);
		page.setPageParameter(null);
		page.open();
	}

	/**
	 * Goes back to the home page when it is in the history (closing the pages above it), or opens
	 * it as the home page.
	 */
	public static void openHomePage() {
		Log.info("openHomePage");
		SingleActivityPage page = new SingleActivityPage(activityName, HomePage.class.getName());
		page.setFragment(HomePage.class.getName(), drawLayoutName);
		page.setIsBack(true);
		page.setIsHomePage(true);
		page.setPageParameter(null);
		page.gotoPage();
	}

	public static void openLectrueForumPage() {
		Log.info("openLectrueForumPage");
		SingleActivityPage page = new SingleActivityPage(activityName, LectrueForumPage.class.getName());
		page.setFragment(LectrueForumPage.class.getName(), drawLayoutName);
		page.setIsBack(true);
		page.setIsHomePage(false);
		page.setPageParameter(null);
		page.open();
	}

	/**
	 * Returns true after handling the back key for a page of this package: the page's own back(),
	 * or the manager's back() for the pages that have none. A null manager, no current page or a
	 * page of another package returns false.
	 */
	public static boolean onBackPressed(SingleActivityPageManager manager) {
		if (manager != null) {
			SingleActivityPage currentPage = manager.getCurrentPageLink();
			if (currentPage != null && !TextUtils.isEmpty(currentPage.getPageName())) {
				String page = currentPage.getPageName();
				if (page.compareTo(HomePage.class.getName()) == 0) {
					HomePage rPage = (HomePage) currentPage.getFragment(HomePage.class.getName(), drawLayoutName);
					rPage.back();
					return true;
				} else if (page.compareTo(LoginPage.class.getName()) == 0) {
					LoginPage rPage = (LoginPage) currentPage.getFragment(LoginPage.class.getName(), drawLayoutName);
					rPage.back();
					return true;
				} else if (page.compareTo(SettingPage.class.getName()) == 0) {
					SettingPage rPage = (SettingPage) currentPage.getFragment(SettingPage.class.getName(), drawLayoutName);
					rPage.back();
					return true;
				} else if (page.compareTo(LectrueForumPage.class.getName()) == 0) {
					LectrueForumPage rPage = (LectrueForumPage) currentPage.getFragment(LectrueForumPage.class.getName(), drawLayoutName);
					rPage.back();
					return true;
				} else if (page.compareTo(SettingEditPage.class.getName()) == 0
						|| page.compareTo(SelfSettingsPage.class.getName()) == 0) {
					manager.back();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Used by the older SettingPage. The log files are uploaded under the saved user name; the
	 * uploader takes the whole log folder, so logCount ("new" 2, "all" 0) no longer selects files.
	 */
	public static void upLoadLogToAqua(Context context, int logCount) {
		Log.info("upLoadLogToAqua logCount=" + logCount);
		MySysData userData = new MySysData(context, "user_data");
		String userName = userData.getString(UserLogin.SP_USERNAME, null);
		if (!TextUtils.isEmpty(userName) && context instanceof Activity) {
			new UploadLogToAqua((Activity) context, SettingDefaultValue.LogUploadAquaIPAddress, userName);
		} else {
			MyToast.show("上传log标识不能为空", Toast.LENGTH_SHORT);
		}
	}
}
