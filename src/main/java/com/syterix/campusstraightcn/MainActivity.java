/*
 * Hosts every page of the app in one activity and decides which page opens first. onCreate shows a
 * start screen with a cached ad background and asks for an APK update check. When no forced update
 * is reported, updateAPKHandler sets up the page manager and passes the launch intent to
 * analysisIntent, which registers the feature libraries and starts login. A successful login
 * starts the skip countdown, and openPageByUri then routes a pending "xyzd" URI (from an intent
 * extra, an ad click or the start image) to a library page, or to the home page when there is
 * none. Course links chain through several handlers that share the liveCourse, unionGlobalData and
 * coursehourid fields, which are reset on each routing call.
 */
package com.syterix.campusstraightcn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.adplayer.AdItem;
import com.syterix.adplayer.AdStrategy;
import com.syterix.adplayer.IAdStrategyResponseListener;
import com.syterix.aqua.tools.UpdateAPK;
import com.syterix.aqua.tools.UpdateManager;
import com.syterix.camera.MyCameraInfo;
import com.syterix.campusdirectmy.CommonMy;
import com.syterix.campusdirectmy.InitMy;
import com.syterix.campusdirectmy.dialog.BindPhoneDialog;
import com.syterix.campusstraightcn.data.UserLogin;
import com.syterix.campusstraightcn.dialog.UploadLogToAquaDialog;
import com.syterix.campusstraightcn.fragment.HomePage;
import com.syterix.campusstraightcn.view.MyAnimView;
import com.syterix.classphotoalbum.CommonLibClassPhoto;
import com.syterix.classphotoalbum.InitLibClassPhoto;
import com.syterix.confplayer.ConfPlayer;
import com.syterix.libImageCache.ImageCache;
import com.syterix.libcalendar.CommonLibCalendar;
import com.syterix.libcalendar.InitLibCalendar;
import com.syterix.libenglishcorner.CommonLibEnglishCorner;
import com.syterix.libenglishcorner.InitLibEnglishCorner;
import com.syterix.libenglishcorner.fragment.AddLianXiBaoPage;
import com.syterix.libinteractivewatch.CommonLibInteractiveWatch;
import com.syterix.libinteractivewatch.InitLibInteractiveWatch;
import com.syterix.libinteractivewatch.fragment.CourseHourDetailPage;
import com.syterix.libinteractivewatch.fragment.CourseWarePage;
import com.syterix.libinteractivewatch.fragment.SwitchCourseHourPage;
import com.syterix.libinteractivewatch.fragment.VideoConversationPage;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.liblivelecture.InitLibLiveLecture;
import com.syterix.liblivelecture.fragment.VoiceTestHListPage;
import com.syterix.liblivelecture.fragment.VoiceTestListPage;
import com.syterix.libmicrocourse.CommonMicroCourse;
import com.syterix.libmicrocourse.InitMicroCourse;
import com.syterix.libmyhomework.CommonLibMyHomework;
import com.syterix.libmyhomework.InitLibMyHomework;
import com.syterix.libpicturebook.CommonLibPictureBook;
import com.syterix.libpicturebook.InitLibPictureBook;
import com.syterix.libtopic.CommonTopic;
import com.syterix.libtopic.InitTopics;
import com.syterix.modulemyfavorite.CommonModuleMyFavorite;
import com.syterix.modulemyfavorite.InitModuleMyFavorite;
import com.syterix.mydatatif.AppGlobalData;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mydatatif.aquapass.CoursehourBooking;
import com.syterix.mydatatif.aquapass.LiveCourse;
import com.syterix.mydatatif.wfestif.CourseHour;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibaquapaas.product.Product;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.camera.MyUseCamera;
import com.syterix.mylibbase.file.StoragePathHelper;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.IApplication;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.xhr;
import com.syterix.notification.NotificationData;
import com.syterix.unionlogin.AppUnionLogin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single host activity; library pages are drawn into its three frame layouts through the page
 * manager registered under this class's name.
 */
public class MainActivity extends MyActivity {
	private static Logger Log = Logger.getLogger(MainActivity.class);
	/**
	 * Custom intent action accepted by analysisIntent, alongside ACTION_MAIN and ACTION_VIEW,
	 * compared ignoring case.
	 */
	public static final String ACTION_OPEN_PAGE = "action.com.syterix.campusstraightcn";

	private InputMethodManager imm = null;
	
	/**
	 * Full-screen loading overlay; initLayout makes it swallow touches so pages underneath cannot
	 * be tapped while a request is running.
	 */
	private FrameLayout rotatingLoadingFrameLayout = null;
	private ImageView rotatingLoadingImageView = null;
	private Animation rotatingLoadingAnim = null;

	private TextView logoTextView = null;
	
	private ImageView startBg_iv = null;
	private LinearLayout skipADroot_ll = null;
	private TextView skipADTime_tv = null;
	
	/**
	 * Passed to InitLibLiveLecture as its app id.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	private FrameLayout mainFrameLayout = null;
	
	private MyAnimView myAnimView_pav = null;

	/**
	 * Resource ids of the three page containers, filled in initLayout and handed to each library
	 * in initUseLibrary together with matching name strings.
	 */
	private int drawLayoutId = -1;
	private int drawLayoutId2 = -1;
	private int drawLayoutId3 = -1;
	
	private UpdateManager updateManager = null;
	private UpdateAPK updateAPK = null;
	
	/**
	 * Seconds left on the skip button. Each tick shows the value and then decrements it, so
	 * starting from 3 the label reads 3, 2, 1 and 0 one second apart, and openPageByUri runs on
	 * the tick that shows 0, about three seconds after the start.
	 */
	private int skipADCountdown = 3;
	
	/**
	 * True when the current intent came through onNewIntent; openPageByUri uses it to leave the
	 * current page alone when a new intent carries no URI.
	 */
	private boolean isOnNewIntent = false;
	
	/**
	 * Pending in-app link with the "xyzd" scheme. analysisIntent and showMainFrameLayout clear it,
	 * as does every branch of openPageByUri that cannot open a page, so a link is acted on at most
	 * once.
	 */
	public Uri openPageUri = null;
	/**
	 * Counter name from a notification intent; openPageByUri passes it to
	 * NotificationData.updateCounter once and then clears it.
	 */
	private String openByNotification_Counter_name = null;

	/**
	 * Deep-link state shared by the course handler chain below; openPageByUri resets all four
	 * fields before it starts a new request.
	 */
	private LiveCourse liveCourse = null;
	private UnionGlobalData unionGlobalData = null;
	private String coursehourid = null;
	private boolean isOpenSanDanPingPage = false;

	/**
	 * Receives the result of updateAPK.get from onCreate. Startup goes on only when the update is
	 * not forced; with a forced update no page manager is created and the start screen stays up.
	 */
	private Handler updateAPKHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("updateAPKHandler updateAPK.force_update=" + updateAPK.force_update);
			if (!updateAPK.force_update) {
				// 初始化
				SingleActivityPageManager mainPageManager = new SingleActivityPageManager(getApplicationContext(),
						MainActivity.class.getName(), MainActivity.this,
						MainActivity.class.getName());
				mainPageManager.setMainPageManager(true);
				mainPageManager.setNoPageIsExistApp(true, (IApplication)getApplication());
				// false marks the first-launch path, which registers the libraries and starts
				// login rather than routing straight away.
				analysisIntent(getIntent(), false);
			}

			return false;
		}
	});
	
	/**
	 * Result of the login started in analysisIntent; what == 0 is success, any other value opens
	 * the login page.
	 */
	private Handler loginHandler = new Handler(Looper.getMainLooper(),new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("loginHandler msg.what="+msg.what);
			//判断是否登录成功
			if (msg.what == 0) {
				//获取绑定手机号码
				getBindMobile();
				//显示跳过广告按钮并开始计时
				showSkipADBtnAndStartCountdown();
			} else {
				//打开登录界面
				Log.info("openLoginPage");
				// Hides the start screen and stops the countdown first, so the login page is not
				// covered and no later tick routes away from it.
				showMainFrameLayout();
				CommonCampusStraight.openLoginPage();
			}
			return false;
		}
	});
	
	/**
	 * Reached when the LiveCourse built in openPageByUri has loaded; it then asks for the course
	 * detail, and that reply goes to getLiveCousrseDetailHandler.
	 */
	private MyRunLastHandler getLiveCourseHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getLiveCourseHandler msg.what="+msg.what+"; liveCourse="+liveCourse);
			//隐藏进度条
			hiddenRotatingLoadingLayout();
			if(liveCourse != null){
				showRotatingLoadingLayout();
				liveCourse.getDetail(getLiveCousrseDetailHandler);
			}
			return false;
		}
	});
	
	/**
	 * Second step of a course link. A course-hour link goes on to fetch the hour list. A plain
	 * course link checks ownership: when checkIsOwn returns true the owned-course page opens at
	 * once; otherwise the spinner is shown, and the flow continues only if
	 * liveCourseCheckIsOwnHandler gets a message.
	 */
	private MyRunLastHandler getLiveCousrseDetailHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getLiveCousrseDetailHandler isOpenSanDanPingPage="+isOpenSanDanPingPage+"; liveCourse="+liveCourse+"; unionGlobalData="+unionGlobalData+"; msg.what="+msg.what);
			//隐藏进度条
			hiddenRotatingLoadingLayout();
			if(isOpenSanDanPingPage){
				getCourseHourData();
			} else {
				if(liveCourse != null && unionGlobalData != null) {
					if (liveCourse.checkIsOwn(liveCourseCheckIsOwnHandler)) {
						//隐藏启动图
						showMainFrameLayout();
						//打开直播课程页
						SingleActivityPageManager MainPageManager = ActivityPageManager
								.getSingleActivityPageManagerByName(MainActivity.class
										.getName());
						// firstPage is true when the main page manager has no current page, which
						// is the case when the link opens the app rather than arriving on top of
						// an existing page.
						boolean firstPage = false;
						if (MainPageManager == null
								|| MainPageManager.getCurrentPageLink() == null) {
							firstPage = true;
						}
						//打开直播课程详细页面
						CommonLibLiveLecture.openMyCourseSpecificPage(
								unionGlobalData, liveCourse, firstPage);
						
					} else {
						showRotatingLoadingLayout();
					}
				}
			}
			return false;
		}
	});
	
	/**
	 * Last step of a course link once ownership is known: what == 0 opens the owned-course page,
	 * any other value opens the course introduction page.
	 */
	private MyRunLastHandler liveCourseCheckIsOwnHandler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("liveCourseCheckIsOwnHandler msg.what="+msg.what+"; liveCourse="+liveCourse+"; unionGlobalData="+unionGlobalData);
			//隐藏进度条
			hiddenRotatingLoadingLayout();
			if (liveCourse != null && unionGlobalData != null) {
				//隐藏启动图
				showMainFrameLayout();
				//打开直播课程页
				SingleActivityPageManager MainPageManager = ActivityPageManager
						.getSingleActivityPageManagerByName(MainActivity.class
								.getName());
				boolean firstPage = false;
				if (MainPageManager == null
						|| MainPageManager.getCurrentPageLink() == null) {
					firstPage = true;
				}
				if (msg != null && msg.what == 0) {
					//打开直播课程详细页面
					CommonLibLiveLecture.openMyCourseSpecificPage(
							unionGlobalData, liveCourse, firstPage);
				} else {
					//打开直播课程简介页面
					CommonLibLiveLecture.openCourseDetailPage(unionGlobalData,
							liveCourse, firstPage);
				}
			}
			return false;
		}
	});
	
	/**
	 * Receives the course-hour list that getCourseHourData asked for. The list comes in msg.obj; a
	 * null list drops the link.
	 */
	private MyRunLastHandler getCourseHourListHander = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getCourseHourListHander msg.what="+msg.what);
			//隐藏进度条
			hiddenRotatingLoadingLayout();
			// Cancelled here before the list is used, as getCourseHourData also does when the list
			// comes back at once.
			getCourseHourListHander.cancel();
			if(msg != null && msg.obj != null ){
				@SuppressWarnings("unchecked")
				ArrayList<CourseHour> courseHourList = (ArrayList<CourseHour>)msg.obj;
				verifiedCourseHourId(courseHourList);
			} else {
				Log.info("getCourseHourListHander msg.obj==null");
				// With the start screen still up, the countdown that openPageByUri paused restarts
				// from its current value; with openPageUri cleared, openPageByUri then runs with
				// no link when the countdown ends.
				if(getAppStartFramLayoutVisibility() == View.VISIBLE){
					openPageUri = null;
					skipADTimeHnadler.sendEmptyMessage(0);
				}
			}
			return false;
		}
	});
	
	/**
	 * Result of getBindMobile. The reply is a JSON string, and a "mobile" value of exactly 11
	 * characters counts as bound. A failed reply, a missing or empty value, a parse error or any
	 * other length (for example 10 characters) opens BindPhoneDialog.
	 */
	private Handler getBindMobileHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getBindMobileHandler msg.what="+msg.what+"; msg.obj="+msg.obj);
			boolean hasBindMobile = false;
			if(msg.what == 0 && msg.obj != null) {
				JSONObject jsonObject = null;
				String mobile = null;
				try {
					jsonObject = new JSONObject((String) msg.obj);
					mobile = JSONUtils.getString(jsonObject, "mobile");
					// The isEmpty check runs first, so jsonObject.getString is only reached when
					// the key holds a value and cannot fail for a missing key.
					if(!TextUtils.isEmpty(mobile) && jsonObject.getString("mobile").length() == 11){
						hasBindMobile = true;
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
			if(!hasBindMobile){
				BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(MainActivity.this, null);
				bindPhoneDialog.show();
			}
			return false;
		}
	});
	
	/**
	 * Set when the start image opens an http link in the browser. The countdown ignores ticks
	 * while it is set, and onResume calls openPageByUri on return, which resets it to false.
	 */
	private boolean openLoginWeb = false;
	
	/**
	 * Countdown tick for the skip button. Cancelling before posting the next delayed tick keeps
	 * only one tick pending; at 0 it routes through openPageByUri.
	 */
	private MyRunLastHandler skipADTimeHnadler = new MyRunLastHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("skipADTimeHnadler skipADCountdown="+skipADCountdown+"; openLoginWeb="+openLoginWeb);
			if(!openLoginWeb){
				skipADTimeHnadler.cancel();
				skipADTime_tv.setText(skipADCountdown+"");
				if(skipADCountdown > 0) {
					skipADCountdown --;
					skipADTimeHnadler.sendEmptyMessageDelayed(0, 1000);
				} else {
					openPageByUri();
				}
			}
			return false;
		}
	});
	
	/**
	 * Static so the static getAppStartFramLayoutVisibility can read it; it holds the view found by
	 * the latest initLayout call.
	 */
	private static FrameLayout appStartFramLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.info("onCreate");
		super.onCreate(savedInstanceState);
		// Publishes this instance through the application's shared holder; onDestroy clears it
		// under the same lock.
		synchronized (CampusStraightApplication.wMainActivity) {
			CampusStraightApplication.wMainActivity.set(this);
		}
		try {
			if (getPackageManager() != null) {
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				Log.info("versionName=" + versionName);
			}
			Log.info("SDK_INT="+Build.VERSION.SDK_INT+"; SDK="+Build.VERSION.RELEASE);
		} catch (PackageManager.NameNotFoundException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		
		((CampusStraightApplication)getApplication()).setDefaultSettingValue();
		
		//屏幕适配及图片缓存
		try{
			// Both objects are built for their side effects and not stored; a failure is only
			// logged so startup continues.
			new DisplayUtil(getApplicationContext(), 720, 1231);
			new ImageCache(getApplicationContext());
		} catch(Exception e){
			ConfigureLog4J.printStackTrace(e, Log);
		}
		
		//初始化摄像头信息
		MyCameraInfo.initCameraInfo();
		
		//下载启动页及登录页背景图片
		AdStrategy adStrategy = new AdStrategy(getApplicationContext(), "XYZD_MOB_002", new JSONObject());
		adStrategy.setOnResponseListener(new IAdStrategyResponseListener() {
			@Override
			public void onResponse(AdStrategy myAdStrategy, ArrayList<AdItem> adItems) {
				if(adItems != null && adItems.size() > 0 && adItems.get(0) != null && adItems.get(0).fileUrl != null && adItems.get(0).fileUrl.length() > 0){
					new downloadLoginBGThread(adItems.get(0).fileUrl, adItems.get(0).link).start();
				}
			}

			@Override
			public void onError(AdStrategy myAdStrategy, int errorCode, String errorMsg) {
			}
		});
		adStrategy.requestSelfPlay();
		
		// Layout is set after the ad request but before initLayout, which looks up its views.
		super.setContentView(R.layout.activity_main);
		initLayout();
		
		String aquaAddress = SettingDefaultValue.aquaAddress;
		String packageName = getPackageName();
		String aquaName = null;
		Log.info("packageName=" + packageName);
		// Derives the update name from the package name minus its fixed prefix:
		// "com.syterix.campusstraightcn" gives id "campusstraightcn", which maps to
		// "CampusDirect_Changning"; any other id is passed through replaceAll.
		String id = packageName.substring("com.syterix.".length());
		if (id.equals("campusstraightcn")) {
			aquaName = "CampusDirect_Changning";
		} else {
			aquaName = id.replaceAll("\\\\.", "_");
		}
		updateAPK = new UpdateAPK(this, aquaAddress, aquaName, SettingDefaultValue.getAppName(this));
		updateManager = new UpdateManager(updateAPK);
		// The rest of startup continues in updateAPKHandler once this check replies.
		updateAPK.get(updateAPKHandler);
	}
	
	/**
	 * Looks up views, wires their listeners, and leaves the start screen visible with the page
	 * area hidden until showMainFrameLayout swaps them.
	 */
	private void initLayout(){
		Log.info("initLayout");
		
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Kept in fields because initUseLibrary passes them to every library.
		drawLayoutId = R.id.mainFrameLayout;
		drawLayoutId2 = R.id.mainFrameLayout2;
		drawLayoutId3 = R.id.mainFrameLayout3;

		rotatingLoadingFrameLayout = (FrameLayout)this.findViewById(R.id.rotatingLoadingFrameLayout);
		rotatingLoadingImageView = (ImageView)this.findViewById(R.id.rotatingLoadingImageView);
		rotatingLoadingAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.rotating_loading_anim);
		rotatingLoadingFrameLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		mainFrameLayout = (FrameLayout) this.findViewById(R.id.mainFrameLayout);
		
		myAnimView_pav = (MyAnimView) this.findViewById(R.id.app_ma_pointsAnimView_pav);
		
		appStartFramLayout = (FrameLayout)this.findViewById(R.id.appStartFramLayout);
		appStartFramLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		logoTextView = (TextView)this.findViewById(R.id.logoTextView);
		// Rendered from HTML so the bold tag takes effect in the logo text.
		Spanned spanned = Html.fromHtml("<b>EXAMPLE</b> 示例软件");
		logoTextView.setText(spanned);
		
		startBg_iv = (ImageView) this.findViewById(R.id.app_startBg_iv);
		// Shows the background saved by an earlier download, if its file still exists.
		setStartADBg();
		
		skipADroot_ll = (LinearLayout) this.findViewById(R.id.app_skipADroot_ll);
		skipADroot_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping routes at once, without waiting for the countdown to reach 0.
				openPageByUri();
			}
		});
		skipADTime_tv = (TextView) this.findViewById(R.id.app_skipADTime_tv);
		
		// Blocker shown by disableAPP; its touch listener consumes every touch while it is
		// visible, and onPause and onResume skip their work while it shows.
		disableAPP_iv = (ImageView) this.findViewById(R.id.disableAPP_iv);
		disableAPP_iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// The start screen stays up until showMainFrameLayout hides it.
		appStartFramLayout.setVisibility(View.VISIBLE);
		mainFrameLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Registers each feature library with this activity, the page-manager name and the container
	 * ids and names, plus callbacks that let one library open another's pages. Runs only from
	 * analysisIntent on the first-launch path.
	 */
	public void initUseLibrary() {
		Log.info("initUseLibrary");
		// Static reference read by ConfPlayer code, set before any library is built.
		ConfPlayer.mActivity = this;
		/********************************************************** lib my ******************************************************************/
		new InitMy(this, this.getApplication(), this, MainActivity.class.getName(), drawLayoutId, "R.id.mainFrameLayout", drawLayoutId2, "R.id.mainFrameLayout2",
				new InitMy.IAppLogout() {
					@Override
					public void userLogout() {
						Log.info("InitMy.IAppLogout userLogout");
						// Logout is handed to the shared login user object.
						CampusStraightApplication.loginUser.logout();
					}

					@Override
					public void upLoadLogToAqua() {
						Log.info("InitMy.IAppLogout upLoadLogToAqua");
						// The upload dialog is keyed by the user name saved under
						// "login_username"; with no saved name only a toast is shown.
						MySysData UserSysData = new MySysData(
								getApplicationContext(), "user_data");
						String username = UserSysData.getString(
								"login_username", null);
						if (!TextUtils.isEmpty(username)) {
							UploadLogToAquaDialog uploadLogToAquaDialog = new UploadLogToAquaDialog(
									MainActivity.this, username);
							uploadLogToAquaDialog.show();
						} else {
							MyToast.show("上传log标识不能为空", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void openMyProductPage(UnionGlobalData globalData,int classifyID) {
						// Always passes 0 to the English corner page, whatever classifyID holds.
						CommonLibEnglishCorner.openMyProductPage(globalData, 0);
					}

					@Override
					public void openMyCoursehourBookingPage(UnionGlobalData globalData, int classifyID) {
						// Same here: classifyID is not forwarded and 0 is passed.
						CommonLibEnglishCorner.openMyCoursehourBookingPage(globalData, 0);
					}

					@Override
					public void onAdPlayerClick(String _adLink) {
						Uri uri = null;
						Log.info("onAdPlayerClick _adLink=" + _adLink);
						if(!TextUtils.isEmpty(_adLink)) {
							uri = Uri.parse(_adLink);
							if(uri != null) {
								String scheme = uri.getScheme() != null ? uri.getScheme().trim().toLowerCase() : null;
								Log.info("onAdPlayerClick scheme=" + scheme);
								if(!TextUtils.isEmpty(scheme)) {
									if(scheme.compareTo("http") == 0){
										Intent intent= new Intent();
										intent.setAction("android.intent.action.VIEW");
										intent.setData(uri);
										MainActivity.this.startActivity(intent);
										return;
									} else if(scheme.compareToIgnoreCase("xyzd") == 0){
										openPageUri = uri;
										openPageByUri();
										return;
									}
								}
							}
						}
					}

					@Override
					public void editPassword(String newPassword) {
						Log.info("InitMy.IAppLogout editPassword");
						MySysData UserSysData = new MySysData(
								getApplicationContext(), "user_data");
						// Overwrites the saved password so the next automatic login uses the new
						// one.
						UserSysData.putString("login_password", newPassword);						
					}
				});
		/********************************************************** lib micro course ******************************************************************/
		new InitMicroCourse(this, drawLayoutId,
				MainActivity.class.getName());
		/********************************************************** lib topic ******************************************************************/
		new InitTopics(this, drawLayoutId,
				MainActivity.class.getName());
		/********************************************************** lib Picture book ******************************************************************/
		new InitLibPictureBook(drawLayoutId2, drawLayoutId3, this,
				MainActivity.class.getName());
		/********************************************************** lib English Corner ******************************************************************/
		new InitLibEnglishCorner(this, this.getApplication(), this, MainActivity.class.getName(), drawLayoutId,
				drawLayoutId2, drawLayoutId3, "R.id.mainFrameLayout", "R.id.mainFrameLayout2", "R.id.mainFrameLayout3",
				new InitLibEnglishCorner.ICallback() {
					@Override
					public void onAdPlayerClick(String _adLink) {
						Uri uri = null;
						Log.info("onAdPlayerClick _adLink=" + _adLink);
						if (!TextUtils.isEmpty(_adLink)) {
							uri = Uri.parse(_adLink);
							if (uri != null) {
								String scheme = uri.getScheme() != null ? uri.getScheme().trim().toLowerCase() : null;
								Log.info("onAdPlayerClick scheme=" + scheme);
								if (!TextUtils.isEmpty(scheme)) {
									if (scheme.compareTo("http") == 0) {
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										intent.setData(uri);
										MainActivity.this.startActivity(intent);
										return;
									} else if (scheme.compareToIgnoreCase("xyzd") == 0) {
										openPageUri = uri;
										openPageByUri();
										return;
									}
								}
							}
						}
					}

					@Override
					public void openMyPage(UnionGlobalData unionGlobalData) {
						if (unionGlobalData != null) {
							if (unionGlobalData.getIsGuest()) {
								try {
									Class<?> clz = Class.forName("com.xorlive.witenglish.CommonWitenglish");
									if (clz != null) {
										Method method = clz.getMethod("guestOpenLoginPage", UnionGlobalData.class,
												LiveCourse.class, Product.class, CoursehourBooking.class);
										if (method != null) {
											try {
												method.invoke(clz.newInstance(), null, null, null,
														null);
											} catch (IllegalAccessException e) {
												e.printStackTrace();
											} catch (InvocationTargetException e) {
												e.printStackTrace();
											} catch (InstantiationException e) {
												e.printStackTrace();
											}
										}
									}
								} catch (ClassNotFoundException e) {
									ConfigureLog4J.printStackTrace(e, Log);
								} catch (NoSuchMethodException e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}
							} else {
								CommonMy.openMyPage(unionGlobalData,"skin_green");
							}
						}
					}
				});
		/********************************************************** lib Live Lecture ******************************************************************/
		new InitLibLiveLecture(this, this.getApplication(), this, MainActivity.class.getName(), drawLayoutId,
				drawLayoutId2, drawLayoutId3, "R.id.mainFrameLayout", "R.id.mainFrameLayout2", "R.id.mainFrameLayout3",
				AddLianXiBaoPage.class.getName(), APP_ID,
				new InitLibLiveLecture.ILibLiveLecture() {
					@Override
					public void openMyCouponPage(String couponType, UnionGlobalData unionGlobalData, String descriptionText) {
						Log.info("openMyCouponPage type="+couponType+"; unionGlobalData="+unionGlobalData+"; assetID="+descriptionText);
						CommonMy.openMyCouponPage(couponType, unionGlobalData, descriptionText);
					}
				});
		/********************************************************** lib Interactive Watch ******************************************************************/
		new InitLibInteractiveWatch(this, this.getApplication(), this, MainActivity.class.getName(),
				drawLayoutId, drawLayoutId2, drawLayoutId3, "R.id.mainFrameLayout", "R.id.mainFrameLayout2", "R.id.mainFrameLayout3",
				new com.syterix.libinteractivewatch.InitLibInteractiveWatch.ICallback() {
					@Override
					public void openReservationPage(LiveCourse liveCourse,
							UnionGlobalData unionGlobalData) {
						CommonLibEnglishCorner.openReservationPage(liveCourse, unionGlobalData);
					}
					@Override
					public void gotoHomePage() {
						//返回到主页
						Log.info("gotoHomePage");
						// Builds a page entry for HomePage in the main container, marked as a back
						// move and as the home page with no parameters, then navigates to it.
						SingleActivityPage singleActivityPage = new SingleActivityPage(
								MainActivity.class.getName(), HomePage.class.getName());
						singleActivityPage.setFragment(HomePage.class.getName(), "R.id.mainFrameLayout");
						singleActivityPage.setIsBack(true);
						singleActivityPage.setIsHomePage(true);
						singleActivityPage.setPageParameter(null);
						singleActivityPage.gotoPage();
					}
					@Override
					public void openPurchasePayPage(
							UnionGlobalData unionGlobalData, LiveCourse liveCourse, Product product,
							CoursehourBooking coursehourBooking) {
						CommonLibLiveLecture.openPurchasePayPage(unionGlobalData, liveCourse, product, coursehourBooking);
					}
					@Override
					public void openCoursehourCommentPage(
							UnionGlobalData unionGlobalData, LiveCourse liveCourse) {
						CommonLibEnglishCorner.openCoursehourCommentPage(unionGlobalData, liveCourse);
					}
				});
		/********************************************************** calendar ******************************************************************/
		new InitLibCalendar(this, this.getApplication(), this, MainActivity.class.getName(),
				drawLayoutId, drawLayoutId2, drawLayoutId3, "R.id.mainFrameLayout", "R.id.mainFrameLayout2", "R.id.mainFrameLayout3");
		/********************************************************** my favorite ******************************************************************/
		new InitModuleMyFavorite(this, this.getApplication(), this, MainActivity.class.getName(),
				drawLayoutId, "R.id.mainFrameLayout");
		/********************************************************** class photo album ******************************************************************/
		new InitLibClassPhoto(drawLayoutId, this, MainActivity.class.getName());
		/********************************************************** my homework ******************************************************************/
		new InitLibMyHomework(this, this.getApplication(), this,
				MainActivity.class.getName(), drawLayoutId,
				"R.id.mainFrameLayout", drawLayoutId2, "R.id.mainFrameLayout2");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.info("onNewIntent action=" + intent.getAction());
		analysisIntent(intent, true);
	}

	private void analysisIntent(Intent _intent, boolean _isOnNewIntent) {
		Log.info("analysisIntent _intent=" + _intent + "; _isOnNewIntent="
				+ _isOnNewIntent);
		isOnNewIntent = _isOnNewIntent;
		// Cleared first so a link from an earlier intent is never reused.
		openPageUri = null;
		if (_intent != null) {
			String action = _intent.getAction();
			Log.info("analysisIntent action=" + action);
			if (!TextUtils.isEmpty(action)
					&& (action.compareToIgnoreCase(Intent.ACTION_MAIN) == 0
						|| action.compareToIgnoreCase(Intent.ACTION_VIEW) == 0
						|| action.compareToIgnoreCase(ACTION_OPEN_PAGE) == 0)) {
				if(_intent.hasExtra("message")){
					String msg = _intent.getStringExtra("message");
					Log.info("analysisIntent msg=" + msg);
					if(!TextUtils.isEmpty(msg)){
						Uri uri = Uri.parse(msg);
						if(uri != null){
							String scheme = uri.getScheme();
							Log.info("scheme="+scheme);
							if(!TextUtils.isEmpty(scheme) && scheme.compareToIgnoreCase("xyzd") == 0){
								openPageUri = uri;
								if(_intent.hasExtra("counter_name")){
									openByNotification_Counter_name = _intent.getStringExtra("counter_name");
									Log.info("analysisIntent count_name=" + openByNotification_Counter_name);
								}
							}
						}
					}
				}
				// First launch: set up the app, its main interface and the libraries, then log in;
				// routing waits for login and the countdown.
				if(!isOnNewIntent){
					/********************************************************** lib Campus Straight ******************************************************************/
					CommonCampusStraight.initApp(this);
					InitCampusStraight.setMainInterface(this);
					/********************************************************** libraries ******************************************************************/
					initUseLibrary();
					// UserLogin.loginPass is static, so when a login already passed the login
					// request is skipped and the bind check and countdown start at once.
					if(!UserLogin.loginPass){
						CampusStraightApplication.loginUser.login(null,null,loginHandler);
					} else {
						Log.info("UserLogin.loginPass = true");
						//获取绑定手机号码
						getBindMobile();
						//显示跳过广告按钮并开始计时
						showSkipADBtnAndStartCountdown();
					}
				} else {
					// A new intent routes immediately and does not wait for a countdown.
					openPageByUri();
				}
			}
		}
	}

	/**
	 * Routes the pending link, but only after login has passed; without it, the only effect is
	 * resetting openLoginWeb. Each call first cancels the handlers of any earlier course request
	 * and clears their shared fields, then updates a pending notification counter. Finally it
	 * opens the page for the link's host: home, modulepage, coursepage or coursehourpage.
	 */
	public void openPageByUri(){
		Log.info("openPageByUri openPageUri=" + openPageUri+"; isOnNewIntent="+isOnNewIntent+"; openLoginWeb="+openLoginWeb+"; UserLogin.loginPass="+UserLogin.loginPass);
		if(UserLogin.loginPass){
			//取消上次访问
			getLiveCourseHandler.cancel();
			getLiveCousrseDetailHandler.cancel();
			liveCourseCheckIsOwnHandler.cancel();
			getCourseHourListHander.cancel();
			unionGlobalData = null;
			liveCourse = null;
			coursehourid = null;
			isOpenSanDanPingPage = false;
			
			if(!TextUtils.isEmpty(openByNotification_Counter_name)){
				UnionGlobalData globalData = AppGlobalData.mLocalGlobalData;
				if(globalData != null){
					ClassUser user = globalData.getPasSUser();
					if(user != null){
						NotificationData.updateCounter(user, openByNotification_Counter_name);
					}
				}
				openByNotification_Counter_name = null;
			}
			
			// With no link, the home page opens on a first launch or on return from the browser
			// link; a new intent without a link enters this branch and leaves the current page
			// untouched.
			if((!openLoginWeb && isOnNewIntent) || openPageUri != null){
				if (openPageUri != null) {
					String host = openPageUri.getHost();
					Log.info("host=" + host);
					if(!TextUtils.isEmpty(host)){
						if(host.compareToIgnoreCase("home") == 0){
							//打开主页
							showMainFrameLayout();
							CommonLibInteractiveWatch.gotoHomePage();
						//打开指定页面
						} else if(host.compareToIgnoreCase("modulepage") == 0) {
							String module = openPageUri.getQueryParameter("module");
							Log.info("module=" + module);
							if(!TextUtils.isEmpty(module)){
								UnionGlobalData globalData = AppGlobalData.mEnglishCornerGlobalData;
								Log.info("englishCornerGlobalData=" + globalData);
								if(module.compareToIgnoreCase("zhishi") == 0){
									if(globalData != null){
										//隐藏启动图
										showMainFrameLayout();
										SingleActivityPageManager MainPageManager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
										boolean firstPage = false;
										if(MainPageManager == null || MainPageManager.getCurrentPageLink() == null){
											firstPage = true;
										}
										CommonLibEnglishCorner.openFirstPage(globalData, 0, 0, firstPage, false);
									}else{
										// Without global data the link is dropped and no page
										// opens from it.
										openPageUri = null;
									}
								} else if(module.compareToIgnoreCase("hexin") == 0){
									if(globalData != null){
										//隐藏启动图
										showMainFrameLayout();
										SingleActivityPageManager MainPageManager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
										boolean firstPage = false;
										if(MainPageManager == null || MainPageManager.getCurrentPageLink() == null){
											firstPage = true;
										}
										CommonLibEnglishCorner.openFirstPage(globalData, 2, 0, firstPage, false);
									}else{
										openPageUri = null;
									}
								} else if(module.compareToIgnoreCase("lianxi") == 0){
									if(globalData != null){
										//隐藏启动图
										showMainFrameLayout();
										SingleActivityPageManager MainPageManager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
										boolean firstPage = false;
										if(MainPageManager == null || MainPageManager.getCurrentPageLink() == null){
											firstPage = true;
										}
										CommonLibEnglishCorner.openFirstPage(globalData, 1, 0, firstPage, false);
									}else{
										openPageUri = null;
									}
								} else if(module.compareToIgnoreCase("mooc") == 0){
									globalData = AppGlobalData.mOtherGlobalData;
									Log.info("otherGlobalData=" + globalData);
									if(globalData != null){
										//隐藏启动图
										showMainFrameLayout();
										SingleActivityPageManager MainPageManager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
										boolean firstPage = false;
										if(MainPageManager == null || MainPageManager.getCurrentPageLink() == null){
											firstPage = true;
										}
										CommonLibLiveLecture.openLiveCourseListPage(globalData, firstPage);
									}else{
										openPageUri = null;
									}
								}else{
									openPageUri = null;
								}
							}else{
								openPageUri = null;
							}
						//打开课程页面
						}else if(host.compareToIgnoreCase("coursepage") == 0) {
							String module = openPageUri.getQueryParameter("module");
							String courseid = openPageUri.getQueryParameter("courseid");
							Log.info("module=" + module + "; courseid=" + courseid);
							if(!TextUtils.isEmpty(courseid)){
								unionGlobalData = AppGlobalData.mEnglishCornerGlobalData;
								if(!TextUtils.isEmpty(module) && module.compareToIgnoreCase("mooc") == 0){
									unionGlobalData = AppGlobalData.mOtherGlobalData;
								}
								Log.info("unionGlobalData=" + unionGlobalData);
								if(unionGlobalData != null){
									//取消启动图自动消失倒计时
									skipADTimeHnadler.cancel();
									showRotatingLoadingLayout();
									liveCourse = new LiveCourse(unionGlobalData, courseid, getLiveCourseHandler);
								}else{
									openPageUri = null;
								}
							}
							else{
								openPageUri = null;
							}
						//打开三单评页面
						}else if(host.compareToIgnoreCase("coursehourpage") == 0) {
							String module = openPageUri.getQueryParameter("module");
							String courseid = openPageUri.getQueryParameter("courseid");
							coursehourid = openPageUri.getQueryParameter("coursehourid");
							Log.info("module=" + module + "; courseid=" + courseid + "; coursehourid=" + coursehourid);
							if(!TextUtils.isEmpty(courseid) && !TextUtils.isEmpty(coursehourid)){
								unionGlobalData = AppGlobalData.mEnglishCornerGlobalData;
								if(!TextUtils.isEmpty(module) && module.compareToIgnoreCase("mooc") == 0){
									unionGlobalData = AppGlobalData.mOtherGlobalData;
								}
								Log.info("unionGlobalData=" + unionGlobalData);
								if(unionGlobalData != null){
									//取消启动图自动消失倒计时
									skipADTimeHnadler.cancel();
									showRotatingLoadingLayout();
									// Must be set before the LiveCourse is built, because
									// getLiveCousrseDetailHandler reads it to choose the
									// course-hour branch.
									isOpenSanDanPingPage = true;
									liveCourse = new LiveCourse(unionGlobalData, courseid, getLiveCourseHandler);
								}else{
									openPageUri = null;
								}
							}
							else{
								openPageUri = null;
							}
						}else{
							openPageUri = null;
						}
					}else{
						openPageUri = null;
					}
				}
			} else {
				showMainFrameLayout();
				CommonCampusStraight.openHomePage();
			}
		}
		// Reset on every call, so a browser return triggers only one routing pass.
		openLoginWeb = false;
	}

	
	/**
	 * Swaps the start screen for the page area before any page opens. Clearing openPageUri here
	 * keeps a later countdown tick or resume from routing the same link again.
	 */
	private void showMainFrameLayout(){
		Log.info("showMainFrameLayout");
		//取消跳过广告自动消失倒计时
		skipADTimeHnadler.cancel();
		//隐藏启动图
		appStartFramLayout.setVisibility(View.GONE);
		//显示主页面
		mainFrameLayout.setVisibility(View.VISIBLE);
		//隐藏进度条
		hiddenRotatingLoadingLayout();
		openPageUri = null;
	}
	
	/**
	 * getCourseHourList either returns the list at once or returns null and later delivers it to
	 * getCourseHourListHander. In the first case the handler is cancelled and the list is checked
	 * here; in the second the spinner waits for the handler.
	 */
	private void getCourseHourData(){
		Log.info("getCourseHourData coursehourid="+coursehourid+"; liveCourse="+liveCourse);
		if(!TextUtils.isEmpty(coursehourid) && liveCourse != null){
			ArrayList<CourseHour> courseHourList = liveCourse.getCourseHourList(getCourseHourListHander, null);
			if(courseHourList != null){
				getCourseHourListHander.cancel();
				//验证课程小时id
				verifiedCourseHourId(courseHourList);
			} else {
				//显示根目录进度条
				showRotatingLoadingLayout();
			}
		}
	}
	
	/**
	 * Searches the list for the hour whose id equals coursehourid exactly, then opens the
	 * course-hour detail page. The page opens when global data is present and either the hour or
	 * the course is known, so with a loaded course it opens even without a match. For example,
	 * with ids "a" and "b" and coursehourid "b", the loop stops at index 1 holding "b"; with "c"
	 * it ends holding null.
	 */
	private void verifiedCourseHourId(ArrayList<CourseHour> courseHourList){
		Log.info("verifiedCourseHourId coursehourid="+ coursehourid);
		if (!TextUtils.isEmpty(coursehourid)) {
			//获取课程小时
			CourseHour courseHour = null;
			if (courseHourList != null && courseHourList.size() > 0) {
				for (int i = 0; i < courseHourList.size(); i++) {
					courseHour = courseHourList.get(i);
					if (courseHour != null) {
						if (!TextUtils.isEmpty(courseHour.courseHourID)) {
							if (courseHour.courseHourID.compareTo(coursehourid) == 0) {
								break;
							}
						}
					}
					// Reset on each non-matching pass because break skips this line; without it
					// the last element checked would be passed on as if it matched.
					courseHour = null;
				}
			}
			Log.info("verifiedCourseHourId unionGlobalData=" + unionGlobalData + "; courseHour=" + courseHour
					+ "; liveCourse=" + liveCourse);
			if (unionGlobalData != null && (courseHour != null || liveCourse != null)) {
				// 隐藏启动图
				showMainFrameLayout();
				// 打开三单评页面
				SingleActivityPageManager MainPageManager = ActivityPageManager
						.getSingleActivityPageManagerByName(MainActivity.class
								.getName());
				boolean firstPage = false;
				if (MainPageManager == null
						|| MainPageManager.getCurrentPageLink() == null) {
					firstPage = true;
				}
				CommonLibInteractiveWatch.openCourseHourDetailPage(
						unionGlobalData, "player_window_size_small", courseHour, liveCourse, null, null, firstPage);
			}
		}
	}
	
	/**
	 * Only asks when the local service and its user exist; the reply goes to getBindMobileHandler.
	 */
	public void getBindMobile(){
		Log.info("getBindMobile");
		if(AppUnionLogin.mLocalService != null){
			ClassUser user = AppUnionLogin.mLocalService.getPasSUser();
			if(user != null){
				user.getBindMobile(getBindMobileHandler);
			}
		}
	}
	
	/**
	 * Cancelling before the first tick keeps one countdown chain running even when this is reached
	 * twice.
	 */
	private void showSkipADBtnAndStartCountdown(){
		Log.info("showSkipADBtnAndStartCountdown");
		//跳过广告自动消失倒计时
		skipADTimeHnadler.cancel();
		//显示按钮
		skipADroot_ll.setVisibility(View.VISIBLE);
		//启动倒计时
		skipADTimeHnadler.sendEmptyMessage(0);
	}
	
	/**
	 * Preference keys in "user_data" for the cached start image path and its link, written by
	 * downloadLoginBGThread.
	 */
	private static final String SP_AppStartBGFile = "SP_AppStartBGFile";
	private static final String SP_AppStartBGLink = "SP_AppStartBGLink";
	/**
	 * Written with the same image path as the start background, so the login background matches
	 * it.
	 */
	public static final String SP_LoginBGFile = "LoginBGFile";
	/**
	 * Shows the cached start image when its file exists. The tap handler reads the link at tap
	 * time, so it follows the latest saved link. An "http" link sets openLoginWeb, pauses the
	 * countdown and opens the browser; onResume resumes routing on return. An "xyzd" link routes
	 * inside the app.
	 */
	private void setStartADBg() {
		Log.info("setStartADBg");
		MySysData UserSysData = new MySysData(getApplicationContext(), "user_data");
		String startBG_file = UserSysData.getString(SP_AppStartBGFile, null);
		if(!TextUtils.isEmpty(startBG_file)) {
			File file = new File(startBG_file);
			if(file.isFile() && file.exists()) {
				startBg_iv.setImageURI(Uri.fromFile(file));
				startBg_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MySysData UserSysData = new MySysData(getApplicationContext(), "user_data");
						String link = UserSysData.getString(SP_AppStartBGLink, null);
						Log.info("startBg_iv link=" + link);
						Uri uri = null;
						if(!TextUtils.isEmpty(link)){
							uri = Uri.parse(link);
							if(uri != null){
								String scheme = uri.getScheme() != null ? uri.getScheme().trim().toLowerCase() : null;
								Log.info("startBg_iv scheme=" + scheme);
								if(!TextUtils.isEmpty(scheme)){
									if(scheme.compareTo("http") == 0){
										openLoginWeb = true;
										skipADTimeHnadler.cancel();
										Intent intent= new Intent();
										intent.setAction("android.intent.action.VIEW");
										intent.setData(uri);
										MainActivity.this.startActivity(intent);
										return;
									} else if(scheme.compareToIgnoreCase("xyzd") == 0){
										openPageUri = uri;
										openPageByUri();
										return;
									}
								}
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Downloads the start image off the main thread into an "adPicture" folder under the app's
	 * storage path, named by System.nanoTime (for example "123456789.jpg").
	 */
	private class downloadLoginBGThread extends Thread {
		private String url = null;
		private String link = null;

		public downloadLoginBGThread(String url, String link) {
			this.url = url;
			this.link = link;
		}

		@Override
		public void run() {
			String savePath = StoragePathHelper.getRootFilePath() + File.separator + getPackageName() + File.separator + "adPicture" + File.separator;
			File adPictureFile = new File(savePath);
			if (!adPictureFile.exists()) {
				adPictureFile.mkdirs();
			}
			xhr.xhrParameter parameter = new xhr.xhrParameter();
			parameter.saveType = 2;
			parameter.savePath = savePath;
			parameter.saveFileName = System.nanoTime() + ".jpg";
			parameter.url = url;
			parameter.connectTimeout = 1000;
			parameter.readTimeout = 3000;
			xhr.xhrResponse response = xhr.requestToServer(parameter);
			// Only a 2xx reply whose file exists is used; any other outcome leaves the saved image
			// and link as they were.
			if(response != null && response.code >= 200 && response.code < 300) {
				File toFile = new File(savePath, parameter.saveFileName);
				if(toFile.exists()) {
					//保存图片
					MySysData UserSysData = new MySysData(getApplicationContext(), "user_data");
					UserSysData.putString(SP_AppStartBGFile, savePath + parameter.saveFileName);
					//保存跳转链接
					UserSysData.putString(SP_AppStartBGLink, link);
					UserSysData.putString(SP_LoginBGFile, savePath + parameter.saveFileName);
					//设置图片
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Log.info("Runnable run");
							setStartADBg();
						}
					});
					//删除旧图片
					File[] adPictureFiles = adPictureFile.listFiles();
					for (int i = 0; i < adPictureFiles.length; i++) {
						if (!adPictureFiles[i].getAbsolutePath().equals(toFile.getAbsoluteFile().getAbsolutePath())) {
							adPictureFiles[i].delete();
						}
					}
				}
			}
			super.run();
		}
	}
	
	/**
	 * Reads the static view set by initLayout; the handlers use it to tell whether the start
	 * screen is still up.
	 */
	public static int getAppStartFramLayoutVisibility(){
		return appStartFramLayout.getVisibility();
	}
	
	/**
	 * 将返回数据交给MyUseCamera处理。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to MyUseCamera after the base class has seen it.
		MyUseCamera.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 显示开始加载动画
	 */
	@Override
	public void showRotatingLoadingLayout() {
		// The visibility check makes repeated calls harmless and restarts the spin animation only
		// when the overlay was hidden.
		if (rotatingLoadingFrameLayout.getVisibility() == View.GONE) {
			rotatingLoadingFrameLayout.setVisibility(View.VISIBLE);
			// 等待开始效果
			rotatingLoadingImageView.clearAnimation();
			rotatingLoadingImageView.startAnimation(rotatingLoadingAnim);
		}
	}
	
	/**
	 * 隐藏开始加载动画
	 */
	@Override
	public void hiddenRotatingLoadingLayout() {
		// Stops the animation along with hiding, and does nothing when the overlay is already
		// hidden.
		if (rotatingLoadingFrameLayout.getVisibility() == View.VISIBLE) {
			rotatingLoadingFrameLayout.setVisibility(View.GONE);
			rotatingLoadingImageView.clearAnimation();
		}
	}

	/**
	 * 是否显示开始加载动画
	 */
	@Override
	public boolean isShowRotatingLoadingLayout() {
		if (rotatingLoadingFrameLayout.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}
	
	@Override
	public void hideSoftKeyboard() {
		// Needs a focused view, whose window token identifies the keyboard to close.
		if( imm != null && this.getCurrentFocus() != null){
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), 0);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		SingleActivityPageManager MainPageManager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
		if(CommonCampusStraight.onBackPressed(MainPageManager)){
			return;
		}
		if(CommonMy.onBackPressed(MainPageManager)){
			return;
		}
		if(CommonMicroCourse.onBackPressed(MainPageManager)){
			return;
		}
		if(CommonTopic.onBackPressed(MainPageManager)){
			return;
		}
		if(CommonLibPictureBook.onBackPressed(MainPageManager)){
			return;
		}
		if(CommonLibEnglishCorner.onBackPressed(MainPageManager)){
			return;
		}
		if(CommonLibLiveLecture.onBackPressed(MainPageManager)){
			return;
		}
		if(CommonLibInteractiveWatch.onBackPressed(MainPageManager)){
			return;
		}
		
		if(CommonLibCalendar.onBackPressed(MainPageManager)){
			return;
		}
		
		if(CommonModuleMyFavorite.onBackPressed(MainPageManager)){
			return;
		}
		
		if(CommonLibClassPhoto.onBackPressed(MainPageManager)){
			return;
		}
		
		if(CommonLibMyHomework.onBackPressed(MainPageManager)){
			return;
		}
		
		if(MainPageManager != null){
			MainPageManager.back();
		} else {
			finish();
		}
	}
	
	ImageView disableAPP_iv = null;
	
	/**
	 * Shows the blocker once, then forwards disableAPP to the current page when it is one of six
	 * pages. Each page is looked up in the container name its library declares; any other page
	 * only gets the blocker.
	 */
	public void disableAPP(){
		if(disableAPP_iv.getVisibility() != View.VISIBLE){
			Log.info("disableAPP");
			disableAPP_iv.setVisibility(View.VISIBLE);
			SingleActivityPageManager MainPageManager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
			if(MainPageManager != null){
				SingleActivityPage currentPage = MainPageManager.getCurrentPageLink();
				if(currentPage != null){
					String pageName = currentPage.getPageName();
					if(!TextUtils.isEmpty(pageName)){
						if(pageName.compareTo(VideoConversationPage.class.getName()) == 0){
							VideoConversationPage videoConversationPage = (VideoConversationPage)currentPage.getFragment(VideoConversationPage.class.getName(), InitLibInteractiveWatch.childDrawLayoutName);
							if(videoConversationPage != null){
								videoConversationPage.disableAPP();
							}
						} else if(pageName.compareTo(CourseHourDetailPage.class.getName()) == 0) {
							CourseHourDetailPage courseHourDetailPage = (CourseHourDetailPage)currentPage.getFragment(CourseHourDetailPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
							if(courseHourDetailPage != null){
								courseHourDetailPage.disableAPP();
							}
						} else if(pageName.compareTo(SwitchCourseHourPage.class.getName()) == 0) {
							SwitchCourseHourPage switchCourseHourPage = (SwitchCourseHourPage)currentPage.getFragment(SwitchCourseHourPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
							if(switchCourseHourPage != null){
								switchCourseHourPage.disableAPP();
							}
						} else if(pageName.compareTo(CourseWarePage.class.getName()) == 0) {
							CourseWarePage courseWarePage = (CourseWarePage)currentPage.getFragment(CourseWarePage.class.getName(), InitLibInteractiveWatch.playDrawLayoutName);
							if(courseWarePage != null){
								courseWarePage.disableAPP();
							}
						} else if(pageName.compareTo(VoiceTestHListPage.class.getName()) == 0) {
							VoiceTestHListPage voiceTestHListPage = (VoiceTestHListPage)currentPage.getFragment(VoiceTestHListPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
							if(voiceTestHListPage != null){
								voiceTestHListPage.disableAPP();
							}
						} else if(pageName.compareTo(VoiceTestListPage.class.getName()) == 0) {
							VoiceTestListPage voiceTestListPage = (VoiceTestListPage)currentPage.getFragment(VoiceTestListPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
							if(voiceTestListPage != null){
								voiceTestListPage.disableAPP();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Mirror of disableAPP: hides the blocker and tells the same six page types to enable again.
	 */
	public void enableAPP(){
		if(disableAPP_iv.getVisibility() == View.VISIBLE){
			Log.info("enableAPP");
			disableAPP_iv.setVisibility(View.GONE);
			SingleActivityPageManager MainPageManager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
			if(MainPageManager != null){
				SingleActivityPage currentPage = MainPageManager.getCurrentPageLink();
				if(currentPage != null){
					String pageName = currentPage.getPageName();
					if(!TextUtils.isEmpty(pageName)){
						if(pageName.compareTo(VideoConversationPage.class.getName()) == 0){
							VideoConversationPage videoConversationPage = (VideoConversationPage)currentPage.getFragment(VideoConversationPage.class.getName(), InitLibInteractiveWatch.childDrawLayoutName);
							if(videoConversationPage != null){
								videoConversationPage.enableAPP();
							}
						} else if(pageName.compareTo(CourseHourDetailPage.class.getName()) == 0) {
							CourseHourDetailPage courseHourDetailPage = (CourseHourDetailPage)currentPage.getFragment(CourseHourDetailPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
							if(courseHourDetailPage != null){
								courseHourDetailPage.enableAPP();
							}
						} else if(pageName.compareTo(SwitchCourseHourPage.class.getName()) == 0) {
							SwitchCourseHourPage switchCourseHourPage = (SwitchCourseHourPage)currentPage.getFragment(SwitchCourseHourPage.class.getName(), InitLibInteractiveWatch.homeDrawLayoutName);
							if(switchCourseHourPage != null){
								switchCourseHourPage.enableAPP();
							}
						} else if(pageName.compareTo(CourseWarePage.class.getName()) == 0) {
							CourseWarePage courseWarePage = (CourseWarePage)currentPage.getFragment(CourseWarePage.class.getName(), InitLibInteractiveWatch.playDrawLayoutName);
							if(courseWarePage != null){
								courseWarePage.enableAPP();
							}
						} else if(pageName.compareTo(VoiceTestHListPage.class.getName()) == 0) {
							VoiceTestHListPage voiceTestHListPage = (VoiceTestHListPage)currentPage.getFragment(VoiceTestHListPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
							if(voiceTestHListPage != null){
								voiceTestHListPage.enableAPP();
							}
						} else if(pageName.compareTo(VoiceTestListPage.class.getName()) == 0) {
							VoiceTestListPage voiceTestListPage = (VoiceTestListPage)currentPage.getFragment(VoiceTestListPage.class.getName(), InitLibLiveLecture.homeDrawLayoutName);
							if(voiceTestListPage != null){
								voiceTestListPage.enableAPP();
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		Log.info("onPause");
		if(disableAPP_iv.getVisibility() != View.VISIBLE){
			SingleActivityPageManager MainPageManager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
			if(MainPageManager != null){
				SingleActivityPage currentPage = MainPageManager.getCurrentPageLink();
				if(currentPage != null){
					String pageName = currentPage.getPageName();
					if(!TextUtils.isEmpty(pageName)){
						if(pageName.compareTo(VideoConversationPage.class.getName()) == 0){
							JSONObject pageParameter = currentPage.getPageParameter();
							if(pageParameter == null){
								pageParameter = new JSONObject();
							}
							try {
								pageParameter.put("MyAudioSwitch", ConfPlayer.getUploadAudioSwitch());
								pageParameter.put("MyVideoSwitch", ConfPlayer.getShowMyVideoSwitch());
							} catch (JSONException e) {
								ConfigureLog4J.printStackTrace(e, Log);
							}
							VideoConversationPage videoConversationPage = (VideoConversationPage)currentPage.getFragment(VideoConversationPage.class.getName(), InitLibInteractiveWatch.childDrawLayoutName);
							if(videoConversationPage != null){
								videoConversationPage.setMyAudioButton(ConfPlayer.SWITCH_OFF);
								videoConversationPage.setMyVideoButton(ConfPlayer.SWITCH_OFF);
							}
						}
					}
				}
			}
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Runs before the blocker check so the disable state is refreshed first.
		UserLogin.appDisableAndEnable();
		if(disableAPP_iv.getVisibility() != View.VISIBLE){
			Log.info("onResume openLoginWeb="+openLoginWeb);
			// Returning from the browser link opened on the start image resumes routing here.
			if(openLoginWeb){
				openPageByUri();
			}
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			SingleActivityPageManager MainPageManager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
			if(MainPageManager != null){
				SingleActivityPage currentPage = MainPageManager.getCurrentPageLink();
				if(currentPage != null){
					String pageName = currentPage.getPageName();
					if(!TextUtils.isEmpty(pageName)){
						if(pageName.compareTo(VideoConversationPage.class.getName()) == 0){
							JSONObject pageParameter = currentPage.getPageParameter();
							if(pageParameter != null){
								VideoConversationPage videoConversationPage = (VideoConversationPage)currentPage.getFragment(VideoConversationPage.class.getName(), InitLibInteractiveWatch.childDrawLayoutName);
								try {
									// The audio state is restored only when a headset is on;
									// otherwise audio stays off and a tip asks for one. Each key
									// is removed once read, so the state is restored once per
									// pause.
									if(pageParameter.has("MyAudioSwitch") && !pageParameter.isNull("MyAudioSwitch")){
										int myAudioSwitch = pageParameter.getInt("MyAudioSwitch");
										pageParameter.remove("MyAudioSwitch");
										if(ConfPlayer.getIsHeadsetOn()){
											videoConversationPage.setMyAudioButton(myAudioSwitch);
										}else{
											videoConversationPage.setMyAudioButton(ConfPlayer.SWITCH_OFF);
											videoConversationPage.showTipsDialog("请插入耳机","确定",null);
										}
									}

									if(pageParameter.has("MyVideoSwitch") && !pageParameter.isNull("MyVideoSwitch")){
										int myVideoSwitch = pageParameter.getInt("MyVideoSwitch");
										videoConversationPage.setMyVideoButton(myVideoSwitch);
										pageParameter.remove("MyVideoSwitch");
									}
								} catch (JSONException e) {
									ConfigureLog4J.printStackTrace(e, Log);
								}
							}
						}
					}
				}
			}
		}
		super.onResume();
	}
	
	@Override
	public void finish() {
		Log.info("finish");
		//取消跳过广告自动消失倒计时
		skipADTimeHnadler.cancel();
		myAnimView_pav.destroy();
		((CampusStraightApplication)getApplication()).quitApp();
		super.finish();
	}
	
	@Override
	protected void onStop() {
		Log.info("onStop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.info("onDestroy");
		super.onDestroy();
		// Clears the shared holder set in onCreate, under the same lock.
		synchronized (CampusStraightApplication.wMainActivity) {
			CampusStraightApplication.wMainActivity.set(null);
		}
	}
}
