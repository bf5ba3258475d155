/*
 * Single activity that hosts all of the app's pages. onCreate sets the layout, registers itself
 * with tifService, and 100 ms later runs init() and then opens a first page chosen by the intent
 * action. init() builds the libraries, the page manager, the touch-blocking loading overlay and
 * the quiz and roll-call views. The static mDaTiView and mRollCallView are read by the static
 * back(), which sends the back key to per-page handling through the SingleActivityPageManager
 * registered under this class's name. finish() stops tifService, and onDestroy clears the
 * service's activity reference and loginPass.
 */
package com.syterix.libtiftvformobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syterix.confplayer.ConfPlayer;
import com.syterix.forcedToRejectCalls.ForcedToRejectCalls;
import com.syterix.libtiftvformobile.data.GlobalData;
import com.syterix.libtiftvformobile.data.UserLoginLogout;
import com.syterix.libtiftvformobile.my.FavoriteListPage;
import com.syterix.libtiftvformobile.service.tifService;
import com.syterix.libtiftvformobile.view.DaTiView;
import com.syterix.libtiftvformobile.view.RollCallView;
import com.syterix.libtiftvformobile.view.TopMenuView;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.camera.MyUseCamera;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

/*
 * tif app的主页面,单Activity处理。
 */
@SuppressLint("HandlerLeak")
public class TifActivity extends MyActivity {
	private static Logger Log = Logger.getLogger(TifActivity.class);
	
	/**
	 * Both views are static and assigned only in init(); back() dereferences them, so it relies on
	 * init() having already run.
	 */
	public static DaTiView mDaTiView = null;//答题控件
	public static RollCallView mRollCallView = null;//点名控件
	
	private InputMethodManager imm = null;//软键盘管理器
	public FrameLayout rotatingLoadingFrameLayout = null;
	public ImageView rotatingLoadingImageView = null;
	public Animation rotatingLoadingAnim = null;
	
	private String intentAction = null;
	private String courseHourID = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.info("onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tif);
		/*把当前activity设置给tifService*/
		tifService.setActivity(this);
		
		/*延时0.1秒后执行初始化并打开页面*/
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// init() runs first because it creates the SingleActivityPageManager under this
				// class's name, which the pages opened next are registered with.
				init();
				getIntentOpenPage();
			}
		}, 100);
	}
	
	
	/**
	 * 初始化四个部分，内容如下：
	 * 1、一些libary的初始化
	 * 2、分页面的初始化
	 * 3、获取软键盘管理器
	 * 4、一些控件的设置
	 */
	private void init() {
		/*1,一些library的初始化，主要有手机来电 、播放 ...*/
		new ForcedToRejectCalls(getApplication());
		new ConfPlayer(getApplication());
		// The static activity reference is set right after the ConfPlayer instance is created.
		ConfPlayer.mActivity = this;
		new InitLibraryTif(getApplication(),this,this);
		/*2,分页面的初始化*/
		new SingleActivityPageManager(getApplicationContext(), TifActivity.class.getName(),this,TifActivity.class.getName());
		/*3,获取软键盘管理器*/
		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		/*旋转的加载控件，显示时拦截所有触摸事件*/
		rotatingLoadingFrameLayout = (FrameLayout) findViewById(R.id.rotatingLoadingFrameLayout);
		rotatingLoadingImageView = (ImageView) findViewById(R.id.rotatingLoadingImageView);
		rotatingLoadingAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotating_loading_anim);
		// Returning true swallows every touch while the overlay is visible, blocking the page
		// beneath it during loading.
		rotatingLoadingFrameLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		/*“答题控件”*/
		LinearLayout daTiViewArea = (LinearLayout) findViewById(R.id.daTiViewArea);
		/*移除该 linearLayout中已有的子view*/
		daTiViewArea.removeAllViewsInLayout();
		// The area is emptied first, so it holds only this newly created view.
		mDaTiView = new DaTiView(getApplicationContext());
		daTiViewArea.addView(mDaTiView);
		
		
		/*“点名控件”*/
		LinearLayout rollCallViewArea = (LinearLayout) findViewById(R.id.rollCallViewArea);
		/*移除该 linearLayout中已有的子view*/
		rollCallViewArea.removeAllViewsInLayout();
		mRollCallView = new RollCallView(getApplicationContext());
		rollCallViewArea.addView(mRollCallView);
	}
	
	/**
	 * 从intent的set得到action，然后根据这个activity的不同action和参数打开不同的页面
	 */
	private void getIntentOpenPage() {
		Log.info("getIntentOpenPage");
		/*获得这个activity的intent消息*/
		Intent intent = getIntent();
		if(intent != null) {
			/*通过这个方法:得到intent的set中的action*/
			intentAction = intent.getAction();
			/*打开会议：有课时ID时打开会议内容界面，否则打开会议排期界面*/
			if(intentAction != null && intentAction.length() > 0 && intentAction.compareTo(tifService.INTENT_ACTION_OPENMEETING) == 0) {
				courseHourID = intent.getStringExtra(tifService.INTENT_COURSEHOURID);
				if(courseHourID != null && courseHourID.length() > 0) {
					TopMenuView.openMeetingContentPage(courseHourID);
				} else {
					TopMenuView.openMeetingSchedulePage();
				}
			} 
			/*收藏列表界面打开*/
			else if(intentAction != null && intentAction.length() > 0 && intentAction.compareTo(tifService.INTENT_ACTION_OPENFAVORITELIST) == 0) {
				try {
					// The page is placed in the container named by the string
					// "R.id.fragment_body_fl", marked as back-able and given no parameters. Any
					// exception is only logged, leaving no page opened.
					SingleActivityPage myPage = new SingleActivityPage(TifActivity.class.getName(),FavoriteListPage.class.getName());
					myPage.setFragment(FavoriteListPage.class.getName(), "R.id.fragment_body_fl"); 
					myPage.setIsBack(true);
					myPage.setPageParameter(null);
					myPage.open();
				} catch(Exception e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			} 
			/*其他情况打开会议排期界面*/
			else {
				TopMenuView.openMeetingSchedulePage();
			}
		}		
	}
	
	@Override
	public void showRotatingLoadingLayout() {
		/*显示一个旋转的控件*/
		if(rotatingLoadingFrameLayout != null && rotatingLoadingFrameLayout.getVisibility() == View.GONE) {
			// The overlay is started only from GONE, so a repeated call does not restart the
			// animation; clearing the animation first makes it begin from the start.
			rotatingLoadingFrameLayout.setVisibility(View.VISIBLE);
			rotatingLoadingImageView.clearAnimation();
			rotatingLoadingImageView.startAnimation(rotatingLoadingAnim);
		}
	}

	@Override
	public void hiddenRotatingLoadingLayout() {
		/*隐藏起来*/
		if(rotatingLoadingFrameLayout != null && rotatingLoadingFrameLayout.getVisibility() == View.VISIBLE) {
			// Only a visible overlay is hidden, and its animation is stopped with it.
			rotatingLoadingFrameLayout.setVisibility(View.GONE);
			rotatingLoadingImageView.clearAnimation();
		}
	}
	
	@Override
	public boolean isShowRotatingLoadingLayout() {
		boolean ret =false;
		// True only while the overlay is VISIBLE; GONE and INVISIBLE both give false.
		if(rotatingLoadingFrameLayout.getVisibility() ==  View.VISIBLE){
			ret = true;
		}
		return ret;
	}

	@Override
	public void hideSoftKeyboard() {
		/*隐藏软键盘*/
		if(imm != null && getCurrentFocus() != null) {
			// Without a focused view there is no window token to use, so nothing is done.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to MyUseCamera so camera requests started elsewhere receive their
		// data.
		MyUseCamera.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The back key goes through the static routing below instead of the default finish.
		back();
	}
	/*具体的每个界面的返回*/
	public static void back() {
		/*答题和点名控件都未显示时才处理页面的返回*/
		if(mDaTiView.isShowDaTiView() == false && mRollCallView.isShowRollCallView() == false) {
			// When no manager is registered under this class's name, the activity is finished
			// instead.
			SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(TifActivity.class.getName());
			if(manager != null) {
				/*获得当前的分页面*/
				SingleActivityPage currMyPage = manager.getCurrentPageLink();
				if(currMyPage != null && currMyPage.getPageName() != null) {
					/*获取当前页面的名字*/
					String pageName = currMyPage.getPageName();
					/*会议日程管理界面*/
					if(pageName.compareTo(MeetingSchedulePage.class.getName()) == 0) {//MeetingSchedulePage
						// The selected date is cleared before leaving the schedule page.
						InitLibraryTif.selectDate = null;
						manager.back();
						
					} 
					/*课件界面*/
					else if(pageName.compareTo(CourseWarePage.class.getName()) == 0) {
						// Back closes the innermost layer first. With the camera panel visible,
						// one press hides it; the next press hides the attachment-type panel if
						// that is shown; only then does the page close, or a quit prompt appear
						// during a course hour.
						CourseWarePage curFragment = (CourseWarePage)currMyPage.getFragment(CourseWarePage.class.getName(), "R.id.fragment_body_fl");
						if(curFragment != null) {
							if(curFragment.customCamera_rl != null && curFragment.customCamera_rl.getVisibility() == View.VISIBLE) {
								curFragment.customCamera_rl.setVisibility(View.GONE);
								curFragment.customCamera_view.setVisibility(View.GONE);
							} else if(curFragment.fujianOpenType_rl != null && curFragment.fujianOpenType_rl.getVisibility() == View.VISIBLE) {
								curFragment.fujianOpenType_rl.setVisibility(View.GONE);
							} else {
								if(GlobalData.currentCourseHour == null) {
									InitLibraryTif.selectCourseHour = null;
									TopMenuView.clearCommentsList();
									manager.back();
								} else {
									/*显示提示框*/
									CommonLibraryTif.showQuitMeetingPromptDialog(InitLibraryTif.mActivity.getResources().getString(R.string.you_sure_you_want_to_exit_the_conference));
								}
							}
						}
					} 
					/*会议内容界面*/
					else if(pageName.compareTo(MeetingContentPage.class.getName()) == 0) {
						// Same rule as the default path in TalkiesPage.back(): pop the page freely
						// outside a course hour, otherwise confirm quitting.
						if(GlobalData.currentCourseHour == null) {
							InitLibraryTif.selectCourseHour = null;
							TopMenuView.clearCommentsList();
							manager.back();
						} else {
							CommonLibraryTif.showQuitMeetingPromptDialog(InitLibraryTif.mActivity.getResources().getString(R.string.you_sure_you_want_to_exit_the_conference));
						}
					} 
					/*讨论界面*/
					else if(pageName.compareTo(DiscussionPage.class.getName()) == 0) {
						// These pages decide their own back behaviour; the fragment is fetched by
						// class name from the shared body container.
						DiscussionPage curFragment = (DiscussionPage)currMyPage.getFragment(DiscussionPage.class.getName(), "R.id.fragment_body_fl");
						if(curFragment != null) {
							curFragment.back();
						}
					} 
					/*对讲机界面*/
					else if(pageName.compareTo(TalkiesPage.class.getName()) == 0) {
						TalkiesPage curFragment = (TalkiesPage)currMyPage.getFragment(TalkiesPage.class.getName(), "R.id.fragment_body_fl");
						if(curFragment != null) {
							curFragment.back();
						}
					} 
					/*收藏列表界面*/
					else if(pageName.compareTo(FavoriteListPage.class.getName()) == 0) {
						manager.back();
					} 
					/*会议详情界面*/
					else if(pageName.compareTo(MeetingDetailsPage.class.getName()) == 0) {
						MeetingDetailsPage curFragment = (MeetingDetailsPage)currMyPage.getFragment(MeetingDetailsPage.class.getName(), "R.id.fragment_body_fl");
						if(curFragment != null) {
							curFragment.back();
						}
					}
				}
			} else {
				/*结束当前Activity*/
				InitLibraryTif.mActivity.finish();
			}
		} else {
			// While roll call or a quiz is shown, navigation is blocked and only a short toast is
			// shown; roll call is checked first, so its toast wins if both are shown.
			if(mRollCallView.isShowRollCallView() == true) {
				MyToast.show("\u8bf7\u6309\u786e\u8ba4\u952e\u5b8c\u6210\u70b9\u540d", Toast.LENGTH_SHORT);
			} else if(mDaTiView.isShowDaTiView() == true) {
				MyToast.show("\u7b54\u9898\u4e2d\uff0c\u8bf7\u63d0\u4ea4\u7b54\u6848", Toast.LENGTH_SHORT);
			}
		}
	}
	
	@Override
	protected void onPause() {
		Log.info("onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.info("onResume");
		super.onResume();
	}
	
	@Override
	public void finish() {
		Log.info("finish");
		// tifService is stopped on every finish, including the one back() triggers when no page
		// manager exists.
		tifService.stop(getApplicationContext());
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
		// Login state is reset and the activity reference given to tifService in onCreate is
		// dropped.
		UserLoginLogout.loginPass = false;
		tifService.setActivity(null);
		super.onDestroy();
	}

}
