/*
 * Holds the library's global state and sets it up. The constructor stores the application,
 * activity and MyActivity host in static fields, then runs init. init installs the xhr fake-data
 * provider, builds the Aqua data objects when iecsDomain is set, starts aquaServiceEx, registers
 * seven pages into TifActivity and hands CommonLibraryTif.currCourseHourDrawHandler to GlobalData.
 * Other classes read these static fields directly, so the constructor must run before any page or
 * handler uses them, and iecsDomain takes effect only if set beforehand.
 */
package com.syterix.libtiftvformobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;

import com.syterix.aqua.aquaServiceEx;
import com.syterix.libtiftvformobile.data.CourseHour;
import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.libtiftvformobile.data.MyData;
import com.syterix.libtiftvformobile.data.OnlineStudentList;
import com.syterix.libtiftvformobile.data.aqua.AquaData;
import com.syterix.libtiftvformobile.data.aquapass.AquaPasSData;
import com.syterix.libtiftvformobile.my.FavoriteListPage;
import com.syterix.libtiftvformobile.tifplayer.RaiseHandMessage;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class InitLibraryTif {
	private static Logger Log = Logger.getLogger(InitLibraryTif.class);
	public static final int QIAN_DAO_DUI_HUA_KUANG_FLAG = 1;
	public static final int QIAN_CHU_DUI_HUA_KUANG_FLAG = 2;

	public final static String TIF_PERMISSION_NAME = "com.syterix.tif.permission";
	public final static int TIF_PERMISSION_USE = 1;

	// The course hour picked in the UI. It is cleared together with GlobalData.currentCourseHour
	// when a class is left.
	public static CourseHour selectCourseHour = null;
	public static String selectDate = null;
	
	// init reads this only if it is set before the constructor runs.
	public static String iecsDomain = null;
	public static String iecsUserId = null;
	public static String iecsUserPwd = null;
	public static String iecsUserIconPath = null;

	// Static references shared by every page. mActivity backs the dialogs and resource strings in
	// CommonLibraryTif, and mainInterface shows and hides the loading layout.
	public static Application mApplication = null;
	public static Activity mActivity = null;
	public static MyActivity mainInterface = null;

	// The fields are stored before init runs because init passes mApplication and mActivity on to
	// the objects it builds.
	public InitLibraryTif(Application _application, Activity _activity, MyActivity _mainInterface) {
		mApplication = _application;
		mActivity = _activity;
		mainInterface = _mainInterface;
		init();
	}

	// Returns true in every case, and the result is only logged.
	private static boolean init() {
		boolean ret = true;
		
		OnlineStudentList tmp = new OnlineStudentList();
		RaiseHandMessage raiseHandMessage = new RaiseHandMessage(mApplication);

		// Installs a fake-data provider that answers each xhr parameter with MyData.getResponse.
		xhr.setFakeData(new xhr.xhrFakeData() {
			
			@Override
			public xhr.xhrResponse getResponse(xhr.xhrParameter param) {
				return MyData.getResponse(param);
			}
		});
		
		// The domain needs more than one character. Its first character is dropped and the rest is
		// split on dots and reversed into a path, so ".a.b.c" gives "/cdmi_domains/c/b/a/".
		if(iecsDomain != null && iecsDomain.length() > 1){
			String[] domains = iecsDomain.substring(1).split("\\.");
			String strDomain = "/cdmi_domains/";
			for(int i = domains.length - 1;i >= 0; i--){
				strDomain += domains[i] + "/";
			}
			AquaData aquaData = new AquaData(mActivity,TifDefaultValue.aquaAddress,
						TifDefaultValue.domainUri,
						strDomain);
			AquaPasSData aquaPasSdata = new AquaPasSData(TifDefaultValue.aquaAddress,
					TifDefaultValue.aquaPaaSAppKey,
					TifDefaultValue.aquaPaaSAppSecret);
		}
		
        // Runs after the data setup above and before the pages are registered.
        aquaServiceEx.start(mActivity);
		registerFragment();
		// Lets course-hour changes redraw the current TIF page through CommonLibraryTif.
		GlobalData.setStartCourseHourDrawHandler(CommonLibraryTif.currCourseHourDrawHandler);
		Log.info("InitLibraryTif init() = " + ret);
		return ret;
	}

	// Registers seven pages. Each is hosted by TifActivity, drawn into fragment_body_fl, and
	// created as a new instance on every getFragment call. The layout name string must match the
	// one CommonLibraryTif passes to getFragment when it looks pages up.
	private static void registerFragment() {
		ActivityPageManager
				.registerMyFragment(new ActivityPageManager.IFragment() {
					@Override
					public String getFragmentClassName() {
						return MeetingSchedulePage.class.getName();
					}

					@Override
					public MyFragment getFragment() {
						return new MeetingSchedulePage();
					}

					@Override
					public String getDrawLayoutName() {
						return "R.id.fragment_body_fl";
					}

					@Override
					public int getDrawLayoutId() {
						return R.id.fragment_body_fl;
					}

					@Override
					public String getActivityClassName() {
						return TifActivity.class.getName();
					}
				});

		ActivityPageManager
				.registerMyFragment(new ActivityPageManager.IFragment() {
					@Override
					public String getFragmentClassName() {
						return MeetingContentPage.class.getName();
					}

					@Override
					public MyFragment getFragment() {
						return new MeetingContentPage();
					}

					@Override
					public String getDrawLayoutName() {
						return "R.id.fragment_body_fl";
					}

					@Override
					public int getDrawLayoutId() {
						return R.id.fragment_body_fl;
					}

					@Override
					public String getActivityClassName() {
						return TifActivity.class.getName();
					}
				});
		
		ActivityPageManager
			.registerMyFragment(new ActivityPageManager.IFragment() {
				@Override
				public String getFragmentClassName() {
					return TalkiesPage.class.getName();
				}
				
				@Override
				public MyFragment getFragment() {
					return new TalkiesPage();
				}
				
				@Override
				public String getDrawLayoutName() {
					return "R.id.fragment_body_fl";
				}
				
				@Override
				public int getDrawLayoutId() {
					return R.id.fragment_body_fl;
				}
				
				@Override
				public String getActivityClassName() {
					return TifActivity.class.getName();
				}
			});
		
		ActivityPageManager
				.registerMyFragment(new ActivityPageManager.IFragment() {
					@Override
					public String getFragmentClassName() {
						return DiscussionPage.class.getName();
					}

					@Override
					public MyFragment getFragment() {
						return new DiscussionPage();
					}

					@Override
					public String getDrawLayoutName() {
						return "R.id.fragment_body_fl";
					}

					@Override
					public int getDrawLayoutId() {
						return R.id.fragment_body_fl;
					}

					@Override
					public String getActivityClassName() {
						return TifActivity.class.getName();
					}
				});
		
		ActivityPageManager.registerMyFragment(new ActivityPageManager.IFragment() {
			@Override
			public String getFragmentClassName() {
				return CourseWarePage.class.getName();
			}

			@Override
			public MyFragment getFragment() {
				return new CourseWarePage();
			}

			@Override
			public String getDrawLayoutName() {
				return "R.id.fragment_body_fl";
			}

			@Override
			public int getDrawLayoutId() {
				return R.id.fragment_body_fl;
			}

			@Override
			public String getActivityClassName() {
				return TifActivity.class.getName();
			}
		});

		ActivityPageManager
				.registerMyFragment(new ActivityPageManager.IFragment() {
					@Override
					public String getFragmentClassName() {
						return FavoriteListPage.class.getName();
					}

					@Override
					public MyFragment getFragment() {
						return new FavoriteListPage();
					}

					@Override
					public String getDrawLayoutName() {
						return "R.id.fragment_body_fl";
					}

					@Override
					public int getDrawLayoutId() {
						return R.id.fragment_body_fl;
					}

					@Override
					public String getActivityClassName() {
						return TifActivity.class.getName();
					}
				});

		ActivityPageManager
				.registerMyFragment(new ActivityPageManager.IFragment() {
					@Override
					public String getFragmentClassName() {
						return MeetingDetailsPage.class.getName();
					}

					@Override
					public MyFragment getFragment() {
						return new MeetingDetailsPage();
					}

					@Override
					public String getDrawLayoutName() {
						return "R.id.fragment_body_fl";
					}

					@Override
					public int getDrawLayoutId() {
						return R.id.fragment_body_fl;
					}

					@Override
					public String getActivityClassName() {
						return TifActivity.class.getName();
					}
				});
	}
}
