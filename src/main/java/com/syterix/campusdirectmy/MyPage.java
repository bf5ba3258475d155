/*
 * Builds the user's personal page: a header with avatar, name and points, a sign-in button, a
 * phone-binding row and a list of rows that open other pages. onCreateView reads the skin and a
 * UnionGlobalData object from the current page's JSON parameters. It calls initView only when that
 * object yields both a user and a Points object; otherwise the page navigates back. Three Handlers
 * receive the asynchronous results of the bind-mobile query, the avatar upload and the points
 * refresh, and write them into views that initView stores in fields. Avatar changes go from a
 * slide-in panel through MyUseCamera (photo, then crop) to an upload, and the bind-status label's
 * text doubles as the state that decides what tapping the phone row does.
 */
package com.syterix.campusdirectmy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.campusdirectmy.R;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.campusdirectmy.dialog.BindPhoneDialog;
import com.syterix.libImageCache.ImageCache;
import com.syterix.liblivelecture.CommonLibLiveLecture;
import com.syterix.modulemyfavorite.CommonModuleMyFavorite;
import com.syterix.mycontrol.driftview.AnimationImage;
import com.syterix.mycontrol.imageview.CircleImageView;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.camera.MyUseCamera;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.AppUnionLogin;
import com.syterix.unionlogin.aquapass.Points;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handlers and listeners below only run after initView, because every request and listener
 * that triggers them is started there.
 */
public class MyPage extends MyFragment {
	/**
	 * Static, so the static getAppName can log with it too.
	 */
	private static Logger Log = Logger.getLogger(MyPage.class);

	public final static String PARAM_SKIN = "param_skin";
	public final static String SKIN_ORANGE = "skin_orange";
	public final static String SKIN_GREEN = "skin_green";
	/**
	 * Defaults to green; in initView only the green value changes the title background, and any
	 * other value keeps the layout's own colour.
	 */
	private String paramSkin = SKIN_GREEN;

	/**
	 * The hosting activity, captured in onCreateView; it is used for resources, package lookups
	 * and loading animations, and may be null if the fragment is not attached.
	 */
	private Context mContext = null;
	/**
	 * Looked up once in onCreateView to read the page parameters; back() does its own lookup
	 * instead of using this field.
	 */
	private SingleActivityPageManager manager = null;
	private CircleImageView userAvatar_iv = null;
	/**
	 * Slide-in panel with take-photo, pick-from-album and cancel actions; a tap on the avatar
	 * shows it from GONE, and any of its actions or a tap on the panel itself hides it.
	 */
	private RelativeLayout uploadAvatarOperationsRoot_rl = null;
	private TextView takePictures_bt = null;
	private TextView selectPictures_bt = null;
	private TextView cancelUploadAvatar_bt = null;
	/**
	 * Both animations are loaded near the end of initView; the show and hide paths check them for
	 * null and do nothing while they are missing.
	 */
	private Animation showUploadAvatarOperationViewAnim = null;
	private Animation hideUploadAvatarOperationViewAnim = null;
	/**
	 * Points label, written once from the cached value and again each time jiFenHandler runs.
	 */
	private TextView mJifen_tv;
	/**
	 * Carries the session objects in through the page parameters and is forwarded unchanged to
	 * every page opened from here.
	 */
	UnionGlobalData unionGlobalData = null;
	AppUser iecsAppUser = null;
	/**
	 * The user and points are both taken from unionGlobalData in onCreateView, and initView is
	 * reached only when both are non-null.
	 */
	Points points = null;
	/**
	 * Bind-status label; its text, 未绑定 or 已绑定, is also the state read by the phone row's click
	 * listener.
	 */
	private TextView mApp_mp_isbind_phone_tv;
	/**
	 * Second text line of the rebind panel, filled with the masked mobile number when a bound
	 * number is reported.
	 */
	private TextView mApp_my_tv_number_2;
	/**
	 * Rebind overlay panel; while it is visible, back() hides it instead of leaving the page.
	 */
	private LinearLayout app_my_rebind_rl_root;

	/**
	 * Only ever set to true in this class, so once a bound number has been seen, a later failed
	 * query keeps the 已绑定 label.
	 */
	private boolean preIsbind = false;//判断之前是否绑定手机号
	/**
	 * Built with a Callback and no Looper, so it is tied to the looper of the thread that creates
	 * the fragment; the bind-mobile request delivers its result here, where the labels are
	 * changed.
	 */
	private Handler getBindMobileHandler = new Handler(new Handler.Callback() {//获取绑定手机号码
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("getBindMobileHandler msg.what=" + msg.what + "; msg.obj=" + msg.obj);
			// The loading layout shown by getBindMobile is hidden first, on success and on failure
			// alike.
			InitMy.mainInterface.hiddenRotatingLoadingLayout();
			// Success is what == 0 with a payload; the payload is cast to String and parsed as
			// JSON that carries a mobile field.
			if (msg.what == 0 && msg.obj != null) {
				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					// A number counts as bound only if it is non-empty and exactly 11 characters
					// long; missing, shorter or longer values set the label to 未绑定.
					if (!TextUtils.isEmpty(JSONUtils.getString(jo, "mobile"))
							&& jo.getString("mobile").length() == 11) {
						mApp_mp_isbind_phone_tv.setText("已绑定");
						preIsbind = true;

						String mobile = jo.getString("mobile");//获取绑定手机号码
						// For 12345678901, substring(0,3) is 123 and substring(8) is 901, giving
						// 123*****901; the length check above keeps both indices in range.
						mApp_my_tv_number_2.setText(mobile.substring(0,3) + "*****" + mobile.substring(8));//隐藏手机号码中间五位
					} else {
						mApp_mp_isbind_phone_tv.setText("未绑定");
					}
				} catch (JSONException e) {
					// If the JSON cannot be parsed, both labels keep their previous text.
					ConfigureLog4J.printStackTrace(e, Log);
				}
			} else {
				// On failure the label is reset to 未绑定 only when no bound number has been seen
				// before, so an error does not wipe a known binding.
				if (!preIsbind) {
					mApp_mp_isbind_phone_tv.setText("未绑定");
				}
			}
			// Returning false lets the Handler's own handleMessage run as well; a plain Handler
			// does nothing there.
			return false;
		}
	});
	/**
	 * Receives the result of iecsAppUser.uploadAvatar, which is started from the crop step of the
	 * camera listener, and always hides the loading layout shown there.
	 */
	private Handler uploadAvatarHandle = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			InitMy.mainInterface.hiddenRotatingLoadingLayout();
			// what == 0 is success, and the avatar is then reloaded from the user's avatar URL
			// with the default avatar as placeholder; any other code, or a null message, shows a
			// failure toast.
			if (msg != null && msg.what == 0) {
				ImageCache.displayImage(iecsAppUser.getAvatarURL(),userAvatar_iv, R.drawable.settting_page_default_avatar, null, false, 0);
			} else {
				MyToast.show("上传头像失败", Toast.LENGTH_SHORT);
			}
			return false;
		}
	});
	private Handler jiFenHandler = new Handler(new Handler.Callback() {//获取积分
		@Override
		public boolean handleMessage(Message msg) {
			Log.info("msg.what" + msg.what);
			// The message content is ignored; the label is refreshed from the shared Points
			// object, so it shows whatever points.points holds when the message arrives.
			if (points != null) {
				mJifen_tv.setText(points.points + "");
			}
			return false;
		}
	});
	/**
	 * Forces portrait, reads the page parameters, inflates my_page and builds the UI only when the
	 * session data is complete.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Activity mActivity = getActivity();
		if (mActivity != null) {
			// Orientation is requested only when it differs, avoiding a redundant request.
			if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				mActivity
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		mContext = mActivity;
		// The manager is found by the activity name held in InitMy. Without it, or without a
		// current page, no parameters are read and unionGlobalData stays null, which sends the
		// page back below.
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitMy.activityName);
		if(manager != null){
			SingleActivityPage currentPage = manager.getCurrentPageLink();
			if(currentPage != null){
				try {
					JSONObject pageParameter = currentPage.getPageParameter();
					if(pageParameter != null){
						// JSONObject.isNull is true both for a missing key and for JSON null, so
						// either case keeps the default skin.
						if(pageParameter.has(PARAM_SKIN) && !pageParameter.isNull(PARAM_SKIN)){
							paramSkin = pageParameter.getString(PARAM_SKIN);
						}
						if(pageParameter.has("unionGlobalData") && !pageParameter.isNull("unionGlobalData")) {
							// The JSONObject holds the UnionGlobalData instance itself, stored as
							// a plain Object the same way the settings row does below, so it is
							// read back with get and a cast.
							unionGlobalData = (UnionGlobalData) pageParameter.get("unionGlobalData");
						}
					}
				} catch (JSONException e) {
					// A JSON failure leaves the skin at its default and can leave unionGlobalData
					// null, which leads to back() below.
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		// Inflated before the data check so that a view is always returned, even when the page
		// leaves at once.
		View rootView = inflater.inflate(R.layout.my_page, container, false);
		if(unionGlobalData != null){
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			points = unionGlobalData.getUserPoints();
			// Both are required because initView reads the avatar, the name and the points from
			// them.
			if(iecsAppUser != null && points != null) {
				initView(rootView);
			}else {
				// initView has not run here, so app_my_rebind_rl_root is still null and back()
				// goes straight to the page manager.
				back();
			}
		}else {
			back();
		}
		return rootView;
	}
	/**
	 * Sizes every view from reference pixel values, fills in the user data and wires all
	 * listeners. The order matters wherever a view has to exist before a request or listener
	 * writes to it.
	 */
	private void initView(View rootView) {

		//----------计算屏幕分辨率的系数-------------//
		new DisplayUtil(mContext,720,1231);
		//----------------头布局------------------//
		RelativeLayout app_mp_titleRoot_rl = (RelativeLayout) rootView.findViewById(R.id.app_mp_titleRoot_rl);
		// Only the green skin overrides the title background; compareTo == 0 is plain string
		// equality.
		if(!TextUtils.isEmpty(paramSkin) && paramSkin.compareTo(SKIN_GREEN) == 0){
			app_mp_titleRoot_rl.setBackgroundColor(mContext.getResources().getColor(R.color.app_mp_title_root_bg_color_gen));
		}
		// 返回按钮
		ImageView app_mp_backBtn_iv = (ImageView) rootView.findViewById(R.id.app_mp_backBtn_iv);
		RelativeLayout.LayoutParams mBackParams = (RelativeLayout.LayoutParams) app_mp_backBtn_iv.getLayoutParams();
		// Every size from here on is a reference-pixel value converted by DisplayUtil, whose
		// constructor at the top of this method is given the context first; here the back button
		// is 89 by 70.
		mBackParams.width = (int) DisplayUtil.widthpx2px(89);
		mBackParams.height = (int) DisplayUtil.heightpx2px(70);
		app_mp_backBtn_iv.setLayoutParams(mBackParams);
		//点击返回的动作
		app_mp_backBtn_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		// 空白按钮
		ImageView app_mp_emptyBtn_iv = (ImageView) rootView.findViewById(R.id.app_mp_emptyBtn_iv);
		RelativeLayout.LayoutParams mRightParams = (RelativeLayout.LayoutParams) app_mp_emptyBtn_iv.getLayoutParams();
		// The empty right button gets the same 89 by 70 size as the back button.
		mRightParams.width = (int) DisplayUtil.widthpx2px(89);
		mRightParams.height = (int) DisplayUtil.heightpx2px(70);
		app_mp_emptyBtn_iv.setLayoutParams(mRightParams);

		// 标题
		TextView app_mp_title_tv = (TextView) rootView.findViewById(R.id.app_mp_title_tv);
		app_mp_title_tv.setTextSize((int) DisplayUtil.px2sp(40));

		//用户信息
		LinearLayout mApp_mp_userTop_ll = (LinearLayout) rootView.findViewById(R.id.app_mp_userAvatar_ll);
		mApp_mp_userTop_ll.setPadding(0, (int) DisplayUtil.heightpx2px(40), 0, 0);
		//用户头像
		userAvatar_iv = (CircleImageView) rootView.findViewById(R.id.app_mp_userAvatar_iv);
		// The avatar is 166 reference pixels each way, but width and height go through separate
		// conversions, so the two results can differ.
		userAvatar_iv.getLayoutParams().width=(int) DisplayUtil.widthpx2px(166);
		userAvatar_iv.getLayoutParams().height=(int) DisplayUtil.heightpx2px(166);
		userAvatar_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel opens only from GONE and only once the show animation has loaded; the
				// animation starts before the view becomes visible.
				if(uploadAvatarOperationsRoot_rl.getVisibility() == View.GONE && showUploadAvatarOperationViewAnim != null){
					uploadAvatarOperationsRoot_rl.startAnimation(showUploadAvatarOperationViewAnim);
					uploadAvatarOperationsRoot_rl.setVisibility(View.VISIBLE);
				}
			}
		});
		if(iecsAppUser != null) {
			// Loads the avatar URL into the circle view, with the default avatar drawable as
			// placeholder.
			ImageCache.displayImage(iecsAppUser.getAvatarURL(),userAvatar_iv, R.drawable.settting_page_default_avatar, null, false, 0);
		}
		//积分背景设置和动画效果设置
		//设置头的总高度
		RelativeLayout app_mp_titleRoot_rl2 = (RelativeLayout) rootView.findViewById(R.id.app_mp_titleRoot_rl);
		// The title root is looked up a second time to set the whole header height to 428
		// reference pixels.
		app_mp_titleRoot_rl2.getLayoutParams().height = (int) DisplayUtil.heightpx2px(428);


		//------设置积分布局相关数值-----//
		//设置积分布局的高度和宽度，设置上外边距
		LinearLayout mTifTypeView = (LinearLayout)rootView.findViewById(R.id.tif_cwli_typeRoot_ll);
		LinearLayout.LayoutParams mTifTypeParams = (LinearLayout.LayoutParams) mTifTypeView.getLayoutParams();
		mTifTypeParams.topMargin = (int) DisplayUtil.heightpx2px(10);
		mTifTypeParams.height = (int) DisplayUtil.heightpx2px(55);
		// The points badge is 212 by 55 reference pixels, with a 10 pixel top margin and 29 pixel
		// padding on each side.
		mTifTypeParams.width = (int) DisplayUtil.widthpx2px(212);
		mTifTypeView.setLayoutParams(mTifTypeParams);
		//设置积分的动画
		mTifTypeView.setPadding((int) DisplayUtil.widthpx2px(29), (int) DisplayUtil.heightpx2px(0), (int) DisplayUtil.widthpx2px(29), (int) DisplayUtil.heightpx2px(0));
		AnimationImage mPPTBgImage = (AnimationImage) rootView.findViewById(R.id.image_ppt_bg);
		mPPTBgImage.setAnimation(true, 50, 41, 3, 5, 0);
		mPPTBgImage.setImageSourceID(R.drawable.app_mp_title_jifen_bg_state);
		//积分文字
		mJifen_tv = (TextView)rootView.findViewById(R.id.tif_cwli_typeName_tv);
		mJifen_tv.setTextSize(DisplayUtil.px2sp(34));
		LinearLayout.LayoutParams mJfParams=(LinearLayout.LayoutParams) mJifen_tv.getLayoutParams();
		mJfParams.leftMargin=(int) DisplayUtil.widthpx2px(24);
		mJifen_tv.setLayoutParams(mJfParams);
		// Fake bold makes the paint draw the points in bold without a bold typeface.
		mJifen_tv.getPaint().setFakeBoldText(true);
		if(points != null) {
			mJifen_tv.setText(points.points + "");//获取积分
			// The cached points are shown at once, and points.get refreshes them asynchronously
			// into jiFenHandler.
			points.get(jiFenHandler);
		}

		//------签到和积分-------//
		//设置签到和积分布局的把高度和宽度
		LinearLayout cdm_mp_signInAndIntegralRoot_ll = (LinearLayout)rootView.findViewById(R.id.cdm_mp_signInAndIntegralRoot_ll);
		ViewUtils.setViewLayoutParams(cdm_mp_signInAndIntegralRoot_ll, -1, -1, new float[]{0,50});
		//签到按钮
		TextView cdm_mp_signIn_tv = (TextView) rootView.findViewById(R.id.cdm_mp_signIn_tv);
		cdm_mp_signIn_tv.setTextSize(DisplayUtil.px2sp(30));
		cdm_mp_signIn_tv.setPadding((int) DisplayUtil.widthpx2px(30), (int) DisplayUtil.heightpx2px(5), (int) DisplayUtil.widthpx2px(30), (int) DisplayUtil.heightpx2px(5));
		ViewUtils.setViewLayoutParams(cdm_mp_signIn_tv, -1, -1, new float[]{0,0,38});
		//签到的点击事件
		cdm_mp_signIn_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//是否在登录的状态下
				if (AppUnionLogin.mLocalService != null) {
					//登入成功
					Points points = AppUnionLogin.mLocalService.getUserPoints();
					// Uses the Points object held by the login service, which shadows the field
					// here; with no login service or no Points, the tap does nothing.
					if (points != null) {
						String version = "unkown";
						try {
							if (mContext != null && mContext.getPackageManager() != null) {
								// Dots in the version name are replaced by underscores, so 2.3.1
								// becomes 2_3_1. If the lookup throws, the value stays unkown, and
								// a null versionName is passed on as null.
								PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
								version = packageInfo.versionName;
								if (!TextUtils.isEmpty(version)) {
									version = version.replace(".", "_");
								}
							}
						} catch (NameNotFoundException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
						// The sign-in page opens only when loginAppOnce reports success; a failure
						// is only logged.
						if (points.loginAppOnce(version)) {
							CommonMy.openSignInPage();
						} else {
							Log.info("loginAppOnce失败");
						}
					}
				}

			}
		});
		//积分详情按钮
		TextView integrads = (TextView)rootView.findViewById(R.id.tif_cwli_typeName_tv1);
		integrads.setTextSize(DisplayUtil.px2sp(30));
		integrads.setPadding((int) DisplayUtil.widthpx2px(30), (int) DisplayUtil.heightpx2px(5), (int) DisplayUtil.widthpx2px(30), (int) DisplayUtil.heightpx2px(5));
		//积分详情的点击事件
		integrads.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(points != null) {
					// Passes the current points count along with the session data.
					CommonMy.openMyIntegralPage(unionGlobalData,points.points);
				}
			}
		});

		//用户名
		TextView mApp_mp_userName_tv = (TextView) rootView.findViewById(R.id.app_mp_userName_tv);
		mApp_mp_userName_tv.setPadding(0, (int)DisplayUtil.heightpx2px(10), 0, (int)DisplayUtil.heightpx2px(20));
		mApp_mp_userName_tv.setTextSize((int) DisplayUtil.px2sp(36));
		if(iecsAppUser != null) {
			// An empty name leaves the layout's default text.
			if(!TextUtils.isEmpty(iecsAppUser.name)) {
				mApp_mp_userName_tv.setText(iecsAppUser.name);
			}
		}

		//绑定手机号
		RelativeLayout mBind_phone_rl = (RelativeLayout) rootView.findViewById(R.id.app_mp_bind_phone_rl);
		LinearLayout.LayoutParams mBind_phone_rlParams = (LinearLayout.LayoutParams) mBind_phone_rl.getLayoutParams();
		mBind_phone_rlParams.topMargin=(int)DisplayUtil.heightpx2px(27);
		mBind_phone_rl.setLayoutParams(mBind_phone_rlParams);
		//箭头图标
		ImageView mBind_phone_arrow_iv = (ImageView) rootView.findViewById(R.id.app_mp_bind_phone_arrow_iv);
		RelativeLayout.LayoutParams mBind_phone_arrowParams = (RelativeLayout.LayoutParams) mBind_phone_arrow_iv.getLayoutParams();
		mBind_phone_arrowParams.width = (int) DisplayUtil.widthpx2px(24);
		mBind_phone_arrowParams.height = (int) DisplayUtil.heightpx2px(33);
		mBind_phone_arrowParams.rightMargin = (int) DisplayUtil.widthpx2px(46);
		mBind_phone_arrow_iv.setLayoutParams(mBind_phone_arrowParams);
		//手机图标
		ImageView mMy_phone_iv = (ImageView) rootView.findViewById(R.id.app_mp_bind_phone_iv);
		RelativeLayout.LayoutParams mMy_phone_params = (RelativeLayout.LayoutParams) mMy_phone_iv.getLayoutParams();
		mMy_phone_params.width = (int) DisplayUtil.widthpx2px(58);
		mMy_phone_params.height = (int) DisplayUtil.heightpx2px(58);
		mMy_phone_params.leftMargin = (int) DisplayUtil.widthpx2px(29);
		mMy_phone_params.rightMargin = (int) DisplayUtil.widthpx2px(16);
		mMy_phone_params.topMargin = (int) DisplayUtil.heightpx2px(18);
		mMy_phone_params.bottomMargin = (int) DisplayUtil.heightpx2px(18);
		mMy_phone_iv.setLayoutParams(mMy_phone_params);
		//绑定手机号文本
		TextView mMy_phone_tv = (TextView) rootView.findViewById(R.id.app_mp_bind_phone_tv);
		mMy_phone_tv.setTextSize((int) DisplayUtil.px2sp(36));
		//绑定状态文本
		mApp_mp_isbind_phone_tv = (TextView) rootView.findViewById(R.id.app_mp_isbind_phone_tv);
		// The status label is assigned before the bind query just below is sent, because
		// getBindMobileHandler writes to it; the masked-number view it also writes to is assigned
		// later in this method.
		mApp_mp_isbind_phone_tv.setTextSize((int) DisplayUtil.px2sp(24));

		//调用接口获取是否绑定
		getBindMobile();
		//绑定手机号栏的点击事件
		mBind_phone_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The branch is chosen by label text alone. Exactly 未绑定 opens the bind dialog; any
				// other text, including the layout's initial text before a reply arrives, opens
				// the rebind panel.
				if(mApp_mp_isbind_phone_tv.getText().toString().compareTo("未绑定") == 0){//没有绑定手机号码
					// When the dialog is dismissed the bind status is queried again, so the label
					// picks up a new binding.
					final BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(getActivity(), new BindPhoneDialog.OnCallBackListener() {
						@Override
						public void dismiss() {
							//发起网络请求，查询绑定状态
							getBindMobile();
						}
					});
					bindPhoneDialog.show();
				}else {//已经绑定了手机号码
					// Shows the rebind panel, whose number line was filled by the last successful
					// bind query.
					app_my_rebind_rl_root.setVisibility(View.VISIBLE);
				}

			}
		});


		//我的课程
		RelativeLayout mMy_course_rl = (RelativeLayout) rootView.findViewById(R.id.app_mp_myCourse_rl);
		//课程栏的点击事件
		mMy_course_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each of these rows forwards the same unionGlobalData to the page it opens.
				CommonLibLiveLecture.openMyCourseListPage(unionGlobalData);
			}
		});
		//箭头图标
		ImageView mMy_course_arrow_iv = (ImageView) rootView.findViewById(R.id.app_mp_myCourseArrow_iv);
		RelativeLayout.LayoutParams mMy_course_arrowParams = (RelativeLayout.LayoutParams) mMy_course_arrow_iv.getLayoutParams();
		mMy_course_arrowParams.width = (int) DisplayUtil.widthpx2px(24);
		mMy_course_arrowParams.height = (int) DisplayUtil.heightpx2px(33);
		mMy_course_arrowParams.rightMargin = (int) DisplayUtil.widthpx2px(46);
		mMy_course_arrow_iv.setLayoutParams(mMy_course_arrowParams);
		//课程图片
		ImageView mMy_course_iv = (ImageView) rootView.findViewById(R.id.app_mp_myCourse_iv);
		RelativeLayout.LayoutParams mMy_course_params = (RelativeLayout.LayoutParams) mMy_course_iv.getLayoutParams();
		mMy_course_params.width = (int) DisplayUtil.widthpx2px(58);
		mMy_course_params.height = (int) DisplayUtil.heightpx2px(58);
		mMy_course_params.leftMargin = (int) DisplayUtil.widthpx2px(29);
		mMy_course_params.rightMargin = (int) DisplayUtil.widthpx2px(16);
		mMy_course_params.topMargin = (int) DisplayUtil.heightpx2px(18);
		mMy_course_params.bottomMargin = (int) DisplayUtil.heightpx2px(18);
		mMy_course_iv.setLayoutParams(mMy_course_params);
		//我的课程文本
		TextView mMy_course_tv = (TextView) rootView.findViewById(R.id.app_mp_myCourse_tv);
		mMy_course_tv.setTextSize((int) DisplayUtil.px2sp(36));

		//我的收藏
		RelativeLayout mMy_favorite_rl = (RelativeLayout) rootView.findViewById(R.id.app_mp_myFavorite_rl);
		mMy_favorite_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonModuleMyFavorite.openMyFavoritePage(unionGlobalData);
			}
		});
		//箭头图标
		ImageView mMy_favorite_arrow_iv = (ImageView) rootView.findViewById(R.id.app_mp_myFavoriteArrow_iv);
		RelativeLayout.LayoutParams mMy_favorite_arrowParams = (RelativeLayout.LayoutParams) mMy_favorite_arrow_iv.getLayoutParams();
		mMy_favorite_arrowParams.width = (int) DisplayUtil.widthpx2px(24);
		mMy_favorite_arrowParams.height = (int) DisplayUtil.heightpx2px(33);
		mMy_favorite_arrowParams.rightMargin = (int) DisplayUtil.widthpx2px(46);
		mMy_favorite_arrow_iv.setLayoutParams(mMy_favorite_arrowParams);
		//收藏图片
		ImageView mMy_favorite_iv = (ImageView) rootView.findViewById(R.id.app_mp_myFavorite_iv);
		RelativeLayout.LayoutParams mMy_favorite_params = (RelativeLayout.LayoutParams) mMy_favorite_iv.getLayoutParams();
		mMy_favorite_params.width = (int) DisplayUtil.widthpx2px(58);
		mMy_favorite_params.height = (int) DisplayUtil.heightpx2px(58);
		mMy_favorite_params.leftMargin = (int) DisplayUtil.widthpx2px(29);
		mMy_favorite_params.rightMargin = (int) DisplayUtil.widthpx2px(16);
		mMy_favorite_params.topMargin = (int) DisplayUtil.heightpx2px(18);
		mMy_favorite_params.bottomMargin = (int) DisplayUtil.heightpx2px(18);
		mMy_favorite_iv.setLayoutParams(mMy_favorite_params);
		//我的收藏文本
		TextView mMy_favorite_tv = (TextView) rootView.findViewById(R.id.app_mp_myFavorite_tv);
		mMy_favorite_tv.setTextSize((int) DisplayUtil.px2sp(36));

		//我的产品
		RelativeLayout mMy_practice_rl = (RelativeLayout) rootView.findViewById(R.id.app_mp_myPractice_rl);
		mMy_practice_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Product and booking pages open through InitMy.mAppLogout; if it is null the tap
				// does nothing, and the trailing 0 is passed as given.
				if (InitMy.mAppLogout != null) {
					InitMy.mAppLogout.openMyProductPage(unionGlobalData,0);
				}
			}
		});
		//箭头图标
		ImageView mMy_practice_arrow_iv = (ImageView) rootView.findViewById(R.id.app_mp_myPracticeArrow_iv);
		RelativeLayout.LayoutParams mMy_practice_arrowParams = (RelativeLayout.LayoutParams) mMy_practice_arrow_iv.getLayoutParams();
		mMy_practice_arrowParams.width = (int) DisplayUtil.widthpx2px(24);
		mMy_practice_arrowParams.height = (int) DisplayUtil.heightpx2px(33);
		mMy_practice_arrowParams.rightMargin = (int) DisplayUtil.widthpx2px(46);
		mMy_practice_arrow_iv.setLayoutParams(mMy_practice_arrowParams);
		//产品图片
		ImageView mMy_practice_iv = (ImageView) rootView.findViewById(R.id.app_mp_myPractice_iv);
		RelativeLayout.LayoutParams mMy_practice_params = (RelativeLayout.LayoutParams) mMy_practice_iv.getLayoutParams();
		mMy_practice_params.width = (int) DisplayUtil.widthpx2px(58);
		mMy_practice_params.height = (int) DisplayUtil.heightpx2px(58);
		mMy_practice_params.leftMargin = (int) DisplayUtil.widthpx2px(29);
		mMy_practice_params.rightMargin = (int) DisplayUtil.widthpx2px(16);
		mMy_practice_params.topMargin = (int) DisplayUtil.heightpx2px(18);
		mMy_practice_params.bottomMargin = (int) DisplayUtil.heightpx2px(18);
		mMy_practice_iv.setLayoutParams(mMy_practice_params);
		//我的产品文本
		TextView mMy_practice_tv = (TextView) rootView.findViewById(R.id.app_mp_myPractice_tv);
		mMy_practice_tv.setTextSize((int) DisplayUtil.px2sp(36));

		//我的预约
		RelativeLayout mMy_order_rl = (RelativeLayout) rootView.findViewById(R.id.app_mp_myOrder_rl);
		mMy_order_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same null guard as the product row.
				if (InitMy.mAppLogout != null) {
					InitMy.mAppLogout.openMyCoursehourBookingPage(unionGlobalData, 0);
				}
			}
		});
		//箭头图标
		ImageView mMy_order_arrow_iv = (ImageView) rootView.findViewById(R.id.app_mp_myOrderArrow_iv);
		RelativeLayout.LayoutParams mMy_order_arrowParams = (RelativeLayout.LayoutParams) mMy_order_arrow_iv.getLayoutParams();
		mMy_order_arrowParams.width = (int) DisplayUtil.widthpx2px(24);
		mMy_order_arrowParams.height = (int) DisplayUtil.heightpx2px(33);
		mMy_order_arrowParams.rightMargin = (int) DisplayUtil.widthpx2px(46);
		mMy_order_arrow_iv.setLayoutParams(mMy_order_arrowParams);
		//预约图片
		ImageView mMy_order_iv = (ImageView) rootView.findViewById(R.id.app_mp_myOrder_iv);
		RelativeLayout.LayoutParams mMy_order_params = (RelativeLayout.LayoutParams) mMy_order_iv.getLayoutParams();
		mMy_order_params.width = (int) DisplayUtil.widthpx2px(58);
		mMy_order_params.height = (int) DisplayUtil.heightpx2px(58);
		mMy_order_params.leftMargin = (int) DisplayUtil.widthpx2px(29);
		mMy_order_params.rightMargin = (int) DisplayUtil.widthpx2px(16);
		mMy_order_params.topMargin = (int) DisplayUtil.heightpx2px(18);
		mMy_order_params.bottomMargin = (int) DisplayUtil.heightpx2px(18);
		mMy_order_iv.setLayoutParams(mMy_order_params);

		//我的预约文本
		TextView mMy_order_tv = (TextView) rootView.findViewById(R.id.app_mp_myOrder_tv);
		mMy_order_tv.setTextSize((int) DisplayUtil.px2sp(36));
		//家长锁
		RelativeLayout mMy_lock_rl = (RelativeLayout) rootView.findViewById(R.id.app_mp_parentsLock_rl);
		// The parents-lock row is made visible only when the APP_NAME meta-data equals this
		// literal; otherwise it keeps its visibility from the layout. Calling equals on the
		// literal also copes with getAppName returning null.
		if("校园直达合肥".equals(getAppName(mContext)))
		{
			mMy_lock_rl.setVisibility(View.VISIBLE);
		}
		mMy_lock_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonMy.openParentsLockPage(unionGlobalData);
			}
		});
		//箭头图标
		ImageView mMy_lock_arrow_iv = (ImageView) rootView.findViewById(R.id.app_mp_parentsLockArrow_iv);
		RelativeLayout.LayoutParams mMy_lock_arrowParams = (RelativeLayout.LayoutParams) mMy_lock_arrow_iv.getLayoutParams();
		mMy_lock_arrowParams.width = (int) DisplayUtil.widthpx2px(24);
		mMy_lock_arrowParams.height = (int) DisplayUtil.heightpx2px(33);
		mMy_lock_arrowParams.rightMargin = (int) DisplayUtil.widthpx2px(46);
		mMy_lock_arrow_iv.setLayoutParams(mMy_lock_arrowParams);
		//锁图片
		ImageView mMy_lock_iv = (ImageView) rootView.findViewById(R.id.app_mp_parentsLock_iv);
		RelativeLayout.LayoutParams mMy_lock_params = (RelativeLayout.LayoutParams) mMy_lock_iv.getLayoutParams();
		mMy_lock_params.width = (int) DisplayUtil.widthpx2px(58);
		mMy_lock_params.height = (int) DisplayUtil.heightpx2px(58);
		mMy_lock_params.leftMargin = (int) DisplayUtil.widthpx2px(29);
		mMy_lock_params.rightMargin = (int) DisplayUtil.widthpx2px(16);
		mMy_lock_params.topMargin = (int) DisplayUtil.heightpx2px(18);
		mMy_lock_params.bottomMargin = (int) DisplayUtil.heightpx2px(18);
		mMy_lock_iv.setLayoutParams(mMy_lock_params);
		//锁文本
		TextView mMy_lock_tv = (TextView) rootView.findViewById(R.id.app_mp_parentsLock_tv);
		mMy_lock_tv.setTextSize((int) DisplayUtil.px2sp(36));

		//我的优惠券
		RelativeLayout mMy_coupon_rl = (RelativeLayout) rootView.findViewById(R.id.app_mp_myCoupon_rl);
		mMy_coupon_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the coupon page with type_all and no third argument.
				CommonMy.openMyCouponPage("type_all",unionGlobalData,null);
			}
		});
		//箭头图标
		ImageView mMy_coupon_arrow_iv = (ImageView) rootView.findViewById(R.id.app_mp_myCouponArrow_iv);
		RelativeLayout.LayoutParams mMy_coupon_arrowParams = (RelativeLayout.LayoutParams) mMy_coupon_arrow_iv.getLayoutParams();
		mMy_coupon_arrowParams.width = (int) DisplayUtil.widthpx2px(24);
		mMy_coupon_arrowParams.height = (int) DisplayUtil.heightpx2px(33);
		mMy_coupon_arrowParams.rightMargin = (int) DisplayUtil.widthpx2px(46);
		mMy_coupon_arrow_iv.setLayoutParams(mMy_coupon_arrowParams);
		//优惠券图片
		ImageView mMy_coupon_iv = (ImageView) rootView.findViewById(R.id.app_mp_myCoupon_iv);
		RelativeLayout.LayoutParams mMy_coupon_params = (RelativeLayout.LayoutParams) mMy_coupon_iv.getLayoutParams();
		mMy_coupon_params.width = (int) DisplayUtil.widthpx2px(58);
		mMy_coupon_params.height = (int) DisplayUtil.heightpx2px(58);
		mMy_coupon_params.leftMargin = (int) DisplayUtil.widthpx2px(29);
		mMy_coupon_params.rightMargin = (int) DisplayUtil.widthpx2px(16);
		mMy_coupon_params.topMargin = (int) DisplayUtil.heightpx2px(18);
		mMy_coupon_params.bottomMargin = (int) DisplayUtil.heightpx2px(18);
		mMy_coupon_iv.setLayoutParams(mMy_coupon_params);
		//我的优惠券文本
		TextView mMy_coupon_tv = (TextView) rootView.findViewById(R.id.app_mp_myCoupon_tv);
		mMy_coupon_tv.setTextSize((int) DisplayUtil.px2sp(36));

		//设置
		RelativeLayout mSetting_rl = (RelativeLayout) rootView.findViewById(R.id.app_mp_setting_rl);
		mSetting_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Parameters travel as a JSONObject that holds the UnionGlobalData instance
				// itself, the same form onCreateView reads back with get and a cast.
				JSONObject parameterJson = new JSONObject();
				try {
					parameterJson.put("flag", "mypage");
					parameterJson.put("unionGlobalData", unionGlobalData);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				// Opens SettingPage as a fragment in the container named by the resource-id
				// string, with back navigation enabled and not as a home page.
				SingleActivityPage page = new SingleActivityPage(InitMy.activityName, SettingPage.class.getName());
				page.setFragment(SettingPage.class.getName(), "R.id.mainFrameLayout");
				page.setIsBack(true);
				page.setIsHomePage(false);
				page.setPageParameter(parameterJson);
				page.open();
			}
		});
		//箭头图标
		ImageView mSetting_arrow_iv = (ImageView) rootView.findViewById(R.id.app_mp_settingArrow_iv);
		RelativeLayout.LayoutParams mSetting_arrowParams = (RelativeLayout.LayoutParams) mSetting_arrow_iv.getLayoutParams();
		mSetting_arrowParams.width = (int) DisplayUtil.widthpx2px(24);
		mSetting_arrowParams.height = (int) DisplayUtil.heightpx2px(33);
		mSetting_arrowParams.rightMargin = (int) DisplayUtil.widthpx2px(46);
		mSetting_arrow_iv.setLayoutParams(mSetting_arrowParams);
		//设置图片
		ImageView mSetting_iv = (ImageView) rootView.findViewById(R.id.app_mp_setting_iv);
		RelativeLayout.LayoutParams mSetting_params = (RelativeLayout.LayoutParams) mSetting_iv.getLayoutParams();
		mSetting_params.width = (int) DisplayUtil.widthpx2px(58);
		mSetting_params.height = (int) DisplayUtil.heightpx2px(58);
		mSetting_params.leftMargin = (int) DisplayUtil.widthpx2px(29);
		mSetting_params.rightMargin = (int) DisplayUtil.widthpx2px(16);
		mSetting_params.topMargin = (int) DisplayUtil.heightpx2px(18);
		mSetting_params.bottomMargin = (int) DisplayUtil.heightpx2px(18);
		mSetting_iv.setLayoutParams(mSetting_params);
		//设置文本
		TextView mSetting_tv = (TextView) rootView.findViewById(R.id.app_mp_setting_tv);
		mSetting_tv.setTextSize((int) DisplayUtil.px2sp(36));
		//版本号
		TextView mSetting_tv_ver = (TextView) rootView.findViewById(R.id.app_mp_setting_tv_ver);
		// Only the text size is set here; this class never writes the version text.
		mSetting_tv_ver.setTextSize((int) DisplayUtil.px2sp(20));

		uploadAvatarOperationsRoot_rl = (RelativeLayout) rootView.findViewById(R.id.uploadAvatarOperationsRoot_rl);
		uploadAvatarOperationsRoot_rl.setClickable(true);
		// A tap anywhere on the panel root hides the panel, so the area around the buttons
		// dismisses it.
		uploadAvatarOperationsRoot_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideUploadAvatarOperationView();
			}
		});
		// Loaded after the avatar listener was registered; that listener and
		// hideUploadAvatarOperationView both check these for null.
		showUploadAvatarOperationViewAnim = AnimationUtils.loadAnimation(mContext, R.anim.show_setting_upload_avatar_operations_view_anim);
		hideUploadAvatarOperationViewAnim = AnimationUtils.loadAnimation(mContext, R.anim.hide_setting_upload_avatar_operations_view_anim);
		takePictures_bt = (TextView) rootView.findViewById(R.id.takePictures_bt);
		takePictures_bt.setClickable(true);
		takePictures_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each action hides the panel first, then starts the camera or album flow on the
				// hosting activity.
				hideUploadAvatarOperationView();
				//拍照
				MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_CAMERA, MyPage.this.getActivity());
			}
		});
		selectPictures_bt = (TextView) rootView.findViewById(R.id.selectPictures_bt);
		selectPictures_bt.setClickable(true);
		selectPictures_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideUploadAvatarOperationView();
				//从相册选择
				MyUseCamera.useCamera(MyUseCamera.TYPE_PHOTO, MyUseCamera.SOURCE_ALBUM, MyPage.this.getActivity());
			}
		});
		cancelUploadAvatar_bt = (TextView) rootView.findViewById(R.id.cancelUploadAvatar_bt);
		cancelUploadAvatar_bt.setClickable(true);
		cancelUploadAvatar_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideUploadAvatarOperationView();
			}
		});
		// A photo result is converted and sent to cropping, and the crop result is uploaded, so a
		// new avatar takes two callbacks in that order.
		MyUseCamera.setMyUseCameraResultInterfaceListener(new MyUseCamera.MyUseCameraResultInterface() {
			
			@Override
			public void myUseCameraResultPath(String path, int mode) {
				// A null or empty path is ignored.
				if(path != null && path.length() > 0){
					File f = new File(path);
					if(f.getName() != null) {
						if (mode == MyUseCamera.TYPE_PHOTO) {//拍照结果，进入裁剪
							MyUseCamera.turnBitmapNewFile(f);
							MyUseCamera.useCameraCapture(Uri.fromFile(f));
						} else if (mode == MyUseCamera.MODE_CROP) {//裁剪结果，上传头像
							// The loading layout shown here is hidden by uploadAvatarHandle when
							// the upload reports back; with no user, the crop result is dropped.
							if(iecsAppUser != null) {
								InitMy.mainInterface.showRotatingLoadingLayout();
								iecsAppUser.uploadAvatar(f, null, uploadAvatarHandle);
							}
						}
					}
				}
			}
		});
		app_my_rebind_rl_root = (LinearLayout) rootView.findViewById(R.id.app_my_rebind_rl_root);


		// On Android, setOnClickListener makes a view clickable even with a null listener, so the
		// panel root takes taps and they do not fall through to the rows beneath.
		app_my_rebind_rl_root.setOnClickListener(null);
		RelativeLayout app_my_rebind_rl_title = (RelativeLayout) rootView.findViewById(R.id.app_my_rebind_rl_title);
		app_my_rebind_rl_title.getLayoutParams().height = (int)DisplayUtil.heightpx2px(70);
		ImageView app_my_rebind_iv_back = (ImageView) rootView.findViewById(R.id.app_my_rebind_iv_back);
		app_my_rebind_iv_back.getLayoutParams().height = (int)DisplayUtil.heightpx2px(70);
		app_my_rebind_iv_back.getLayoutParams().width = (int)DisplayUtil.widthpx2px(72);
		//返回
		app_my_rebind_iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides only the panel; the page stays open.
				app_my_rebind_rl_root.setVisibility(View.GONE);
			}
		});
		//标题
		TextView app_my_rebind_tv_title = (TextView) rootView.findViewById(R.id.app_my_rebind_tv_title);
		app_my_rebind_tv_title.setTextSize(DisplayUtil.px2sp(34));
		//绑定布局
		ImageView app_my_iv_reBind_bg = (ImageView) rootView.findViewById(R.id.app_my_iv_reBind_bg);
		app_my_iv_reBind_bg.getLayoutParams().height = (int)DisplayUtil.heightpx2px(560);
		app_my_iv_reBind_bg.getLayoutParams().width = (int)DisplayUtil.widthpx2px(720);
		//第一行字
		TextView app_my_tv_number_1 = (TextView) rootView.findViewById(R.id.app_my_tv_number_1);
		app_my_tv_number_1.setTextSize(DisplayUtil.px2sp(42));
		//第二行字
		mApp_my_tv_number_2 = (TextView) rootView.findViewById(R.id.app_my_tv_number_2);
		mApp_my_tv_number_2.setTextSize(DisplayUtil.px2sp(42));
		//第三行字，设置距离第二行字10px
		TextView app_my_tv_number_3 = (TextView) rootView.findViewById(R.id.app_my_tv_number_3);
		app_my_tv_number_3.setTextSize(DisplayUtil.px2sp(42));


		LinearLayout.LayoutParams app_my_tv_number_3_params = (LinearLayout.LayoutParams) app_my_tv_number_3.getLayoutParams();
		// Ten reference pixels between the second and third lines.
		app_my_tv_number_3_params.topMargin  = (int) DisplayUtil.heightpx2px(10);
		app_my_tv_number_3.setLayoutParams(app_my_tv_number_3_params);
		//立即绑定
		ImageView app_my_iv_re_bind_bg = (ImageView) rootView.findViewById(R.id.app_my_iv_re_bind_bg);
		app_my_iv_re_bind_bg.getLayoutParams().height = (int)DisplayUtil.heightpx2px(86);
		app_my_iv_re_bind_bg.getLayoutParams().width = (int)DisplayUtil.widthpx2px(468);
		TextView app_my_tv_re_bind_bg = (TextView) rootView.findViewById(R.id.app_my_tv_re_bind_bg);
		app_my_tv_re_bind_bg.setTextSize(DisplayUtil.px2sp(32));


		// Unlike the phone row, this button opens the bind dialog without checking the label, and
		// dismissing the dialog queries the status again.
		app_my_iv_re_bind_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(getActivity(), new BindPhoneDialog.OnCallBackListener() {
					@Override
					public void dismiss() {
						//发起网络请求，查询绑定状态
						getBindMobile();
					}
				});
				bindPhoneDialog.show();
			}
		});
	}

	/**
	 * Returns the APP_NAME string from the application's meta-data, or null when the package
	 * lookup fails or the key is absent.
	 */
	@SuppressWarnings("deprecation")
	public static String getAppName(Context act) {
		try {
			PackageManager pm = act.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(act.getPackageName(),
					PackageManager.GET_META_DATA);
			return ai.metaData.getString("APP_NAME");
		} catch (NameNotFoundException e) {
			ConfigureLog4J.printStackTrace(e, Log);
			return null;
		}
	}

	private void getBindMobile() {//获取绑定手机号码
		Log.info("getBindMobile");
		ClassUser pasSUser;
		// The query is sent only when the login service and its user both exist; otherwise nothing
		// is sent and the labels keep their current text.
		if(AppUnionLogin.mLocalService!=null) {
			pasSUser = AppUnionLogin.mLocalService.getPasSUser();
			if(pasSUser != null){
				// The loading layout shown here is hidden by getBindMobileHandler on every reply.
				InitMy.mainInterface.showRotatingLoadingLayout();
				pasSUser.getBindMobile(getBindMobileHandler);

			}
		}
	}
	/**
	 * Mirrors the show path: it acts only when the panel is visible and the hide animation exists,
	 * and it starts the animation before setting GONE.
	 */
	private void hideUploadAvatarOperationView() {
		if(uploadAvatarOperationsRoot_rl.getVisibility() == View.VISIBLE && hideUploadAvatarOperationViewAnim != null){
			uploadAvatarOperationsRoot_rl.startAnimation(hideUploadAvatarOperationViewAnim);
			uploadAvatarOperationsRoot_rl.setVisibility(View.GONE);
		}
	}
	/**
	 * Closes the rebind panel if it is showing, otherwise pops the page through a fresh manager
	 * lookup; with no manager, nothing happens, not even closing the panel.
	 */
	public void back(){
		SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(InitMy.activityName);
		if(manager != null){
			if(app_my_rebind_rl_root != null && app_my_rebind_rl_root.getVisibility() == View.VISIBLE){//返回键也可以关闭重新绑定界面
				app_my_rebind_rl_root.setVisibility(View.GONE);
			}else {
				manager.back();
			}
		}
	}

	/**
	 * These overrides only delegate, so the bind status and points are not refreshed on resume;
	 * they are refreshed only in initView and, for the bind status, after a bind dialog closes.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
