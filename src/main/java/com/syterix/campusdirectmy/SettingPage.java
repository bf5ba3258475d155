/*
 * Shows the user settings screen as a fragment inside the single-activity page stack named by
 * InitMy.activityName. It reads a "flag" and a UnionGlobalData object from the current page's JSON
 * parameter. onCreateView takes the user and session objects out of that data and pops the page at
 * once if either is missing. Otherwise initView fills the fields and setOnClickListener routes
 * every tappable row to one shared listener. Rows open SettingEditPage, SettingSexPage or
 * SettingCodePage with a new JSON parameter that carries the same UnionGlobalData; the password
 * row first checks the old password in a dialog, and the exit row broadcasts a logout action and
 * quits the application.
 */
package com.syterix.campusdirectmy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.campusdirectmy.R;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibbase.BroadcastNotice;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyApplication;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPage extends MyFragment {
	private static Logger Log = Logger.getLogger(SettingPage.class);

	/**
	 * Set to the host activity in onCreateView and used for resources, the package manager, the
	 * logout broadcast and the password dialog.
	 */
	private Context mContext = null;
	private ImageButton back_imb = null;
	private ImageButton done_imb = null;
	private TextView title_tv = null;
	private TextView exit_tv = null;
	private TextView upload_tv = null;
	/** 密码 **/
	private RelativeLayout psd_rl = null;
	/** 退出 **/
	private RelativeLayout exit_rl = null;
	/** 性别 **/
	private RelativeLayout rl_setting_sex = null;
	/** 邮箱 **/
	private RelativeLayout rl_setting_email = null;
	/** 电话 **/
	private RelativeLayout rl_setting_phone = null;
	/** 二维码 **/
	private RelativeLayout rl_setting_code = null;
	/** 英文名 **/
	private RelativeLayout rl_setting_english_name = null;
	private TextView username_tv = null;
	private EditText password_et = null;
	private Dialog dialog = null;
	/** 区分是来自homepage 还是 mypage **/
	private String flag = null;
	private TextView sex_tv = null;
	private TextView email_tv = null;
	private TextView phone_tv = null;
	private TextView english_name_tv = null;
	/**
	 * Read from the page parameter and passed unchanged into every parameter this page builds for
	 * its sub-pages.
	 */
	UnionGlobalData unionGlobalData = null;
	/** 包含用户信息(此实体也包含了进行用户数据请求的方法) **/
	AppUser iecsAppUser = null;
	/** 包含服务器地址，token等用户请求凭证 **/
	aqua iecsAqua = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Locks the activity to portrait, changing the request only when it differs from portrait.
		Activity activity = getActivity();
		// 申请竖屏
		if (activity != null && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mContext = activity;
		// The current page link of this stack is the entry that opened this fragment, so its
		// parameter holds the values the caller passed in.
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitMy.activityName);
		if (singleActivityPageManager != null) {
			SingleActivityPage sap = singleActivityPageManager.getCurrentPageLink();
			if (sap != null) {
				JSONObject json = sap.getPageParameter();
				/*
				 * 传入页面参数 "flag":"mypage" ,"unionGlobalData":unionGlobalData
				 */
				if (json != null && json.has("flag") && !json.isNull("flag")) {
					try {
						flag = json.getString("flag");
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}

				}
				if (json != null && json.has("unionGlobalData") && !json.isNull("unionGlobalData")) {
					try {
						// The parameter holds the object itself rather than JSON text, so get
						// followed by a cast recovers it.
						unionGlobalData = (UnionGlobalData) json.get("unionGlobalData");
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}

				}
			}
		}

		// The view is inflated before the checks below, so a view can still be returned when the
		// page pops itself.
		View view = inflater.inflate(R.layout.setting_page, container, false);
		if (unionGlobalData != null) {
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			iecsAqua = unionGlobalData.getIecsAqua();
			// Without both the user and the session object none of the rows can work, so the page
			// asks the stack to go back and returns the bare layout with no listeners attached.
			if (iecsAqua == null || iecsAppUser == null) {
				this.back();
				return view;
			}
		} else {
			this.back();
			return view;
		}
		initView(view);
		setOnClickListener();
		return view;
	}

	/**
	 * Stores every widget in a field that setOnClickListener and the click listener rely on, so it
	 * must run before them. The user's details are filled in only when flag is "mypage"; any other
	 * or absent flag leaves the layout's own texts.
	 */
	private void initView(View view) {
		// 设置版本名
		setVersionName((TextView) view.findViewById(R.id.tv_home_versioncode));
		back_imb = (ImageButton) view.findViewById(R.id.pageTitleViewLeft_ib);
		done_imb = (ImageButton) view.findViewById(R.id.pageTitleViewRight_ib);
		title_tv = (TextView) view.findViewById(R.id.pageTitleViewTitle_tv);

		// The right title button stays hidden here, and setOnClickListener attaches no listener to
		// it.
		done_imb.setVisibility(View.INVISIBLE);

		title_tv.setText(mContext.getResources().getString(R.string.she_zhi));

		psd_rl = (RelativeLayout) view.findViewById(R.id.rl_setting_password);
		exit_rl = (RelativeLayout) view.findViewById(R.id.rl_setting_exit);
		rl_setting_sex = (RelativeLayout) view.findViewById(R.id.rl_setting_sex);
		rl_setting_email = (RelativeLayout) view.findViewById(R.id.rl_setting_email);
		rl_setting_phone = (RelativeLayout) view.findViewById(R.id.rl_setting_phone);
		rl_setting_code = (RelativeLayout) view.findViewById(R.id.rl_setting_code);
		rl_setting_english_name = (RelativeLayout) view.findViewById(R.id.rl_setting_english_name);

		sex_tv = (TextView) view.findViewById(R.id.sex_tv);
		email_tv = (TextView) view.findViewById(R.id.email_tv);
		phone_tv = (TextView) view.findViewById(R.id.phone_tv);
		english_name_tv = (TextView) view.findViewById(R.id.english_name_tv);

		exit_tv = (TextView) view.findViewById(R.id.tv_setting_exit);
		upload_tv = (TextView) view.findViewById(R.id.tv_upload_log);
		username_tv = (TextView) view.findViewById(R.id.tv_sp_username);
		if (flag != null && flag.equals("mypage")) {
			done_imb.setVisibility(View.INVISIBLE);
			sex_tv.setText(iecsAppUser.gender);
			email_tv.setText(iecsAppUser.mail);
			phone_tv.setText(iecsAppUser.phone);
			english_name_tv.setText(iecsAppUser.name_en);
			if (iecsAppUser != null) {
				// A null or empty name leaves whatever username text the layout already shows.
				if (iecsAppUser.name != null && iecsAppUser.name.length() > 0) {
					username_tv.setText(iecsAppUser.name);
				}
			}
			exit_tv.setText(mContext.getResources().getString(R.string.tu_ch_deng_lu));
		}
	}

	/**
	 * Reads versionName for this app's own package, so a version "1.2" shows as "v1.2". A null or
	 * empty version leaves the label as it is, and a failed lookup is only printed.
	 */
	private void setVersionName(TextView textView) {
		try {
			if (mContext != null && mContext.getPackageManager() != null) {
				String version = mContext.getPackageManager()
						.getPackageInfo(mContext.getPackageName(), 0).versionName;
				if (version != null && version.length() > 0) {
					textView.setText("v" + version);
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every view shares one listener that tells them apart by view id; the dialog's two buttons
	 * get the same listener later, in showInputDialog.
	 */
	private void setOnClickListener() {
		psd_rl.setOnClickListener(onClickListener);
		exit_rl.setOnClickListener(onClickListener);
		back_imb.setOnClickListener(onClickListener);
		upload_tv.setOnClickListener(onClickListener);
		rl_setting_sex.setOnClickListener(onClickListener);
		rl_setting_email.setOnClickListener(onClickListener);
		rl_setting_phone.setOnClickListener(onClickListener);
		rl_setting_code.setOnClickListener(onClickListener);
		rl_setting_english_name.setOnClickListener(onClickListener);
	}

	/**
	 * Dispatches on the clicked view's id. Most branches open a sub-page as a SingleActivityPage
	 * under the same activity name, placed in R.id.mainFrameLayout, able to go back and not a home
	 * page, with a JSON parameter that keeps unionGlobalData.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.pageTitleViewLeft_ib) {
				SingleActivityPageManager singleActivityPageManager = ActivityPageManager
						.getSingleActivityPageManagerByName(InitMy.activityName);
				if (singleActivityPageManager != null) {
					singleActivityPageManager.back();
				}
			} else if (v.getId() == R.id.tv_upload_log) {
				InitMy.mAppLogout.upLoadLogToAqua();
			} else if (v.getId() == R.id.rl_setting_password) {
				// 密码输入框
				showInputDialog();
			} else if (v.getId() == R.id.rl_setting_exit) {
				// 发送用户退出广播
				Intent logoutIntent = new BroadcastNotice(mContext);
				// The broadcast goes out first; userLogout then runs only for the "mypage" entry,
				// and quitApp closes the application last.
				String logoutAction = "com.syterix.notification.action.USER_LOGOUT";
				logoutIntent.setAction(logoutAction);
				mContext.sendBroadcast(logoutIntent);
				/**
				 * 传过来的flag值为mypage时，表示进入的是 mypage,即退出 homepage,mypage
				 */
				if (flag != null && flag.equals("mypage")) {
					InitMy.mAppLogout.userLogout();
				}
				// The stored application is cast to MyApplication to reach quitApp, and this runs
				// whatever the flag is.
				MyApplication myApplication = (MyApplication) InitMy.mApplication;
				myApplication.quitApp();
			} else if (v.getId() == R.id.tv_spi_cancle) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			} else if (v.getId() == R.id.tv_spi_ok) {
				// Compares the typed text with the password held in the session's user object. A
				// match opens SettingEditPage with flag "psd"; empty input shows a prompt for the
				// old password; any other text reports that the old password is wrong. For
				// example, typing nothing against a stored "abc" fails the first test and reaches
				// the empty-input toast.
				String inputText = null;
				if (password_et != null) {
					inputText = password_et.getText().toString();
				}
				if (inputText != null && inputText.equals(iecsAqua.mUser.password)) {
					JSONObject json = new JSONObject();
					try {
						json.put("flag", "psd");
						json.put("unionGlobalData", unionGlobalData);
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					SingleActivityPage singleActivityPage = new SingleActivityPage(
							InitMy.activityName, SettingEditPage.class.getName());
					singleActivityPage.setFragment(SettingEditPage.class.getName(),
							"R.id.mainFrameLayout");
					singleActivityPage.setIsBack(true);
					singleActivityPage.setIsHomePage(false);
					singleActivityPage.setPageParameter(json);
					singleActivityPage.open();
				}else if(inputText!=null && inputText.length()<=0){
					MyToast.show("请输入原密码", Toast.LENGTH_LONG);
				}else if(inputText!=null && !inputText.equals(iecsAqua.mUser.password)){
					MyToast.show("原密码输入不正确", Toast.LENGTH_LONG);
				}
				// The dialog closes whichever branch ran, including after the edit page has been
				// opened.
				dialog.dismiss();
			} else if (v.getId() == R.id.rl_setting_email) {
				// Email, phone and English name all reuse SettingEditPage; flag tells that page
				// which field it edits, and value carries the text currently shown.
				JSONObject json = new JSONObject();
				try {
					json.put("flag", "email");
					json.put("value", email_tv.getText().toString());
					json.put("unionGlobalData", unionGlobalData);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				SingleActivityPage singleActivityPage = new SingleActivityPage(
						InitMy.activityName, SettingEditPage.class.getName());
				singleActivityPage.setFragment(SettingEditPage.class.getName(),
						"R.id.mainFrameLayout");
				singleActivityPage.setIsBack(true);
				singleActivityPage.setIsHomePage(false);
				singleActivityPage.setPageParameter(json);
				singleActivityPage.open();
			} else if (v.getId() == R.id.rl_setting_sex) {
				// The sex page gets no flag, because SettingSexPage reads only value and
				// unionGlobalData.
				JSONObject json = new JSONObject();
				try {
					json.put("value", sex_tv.getText().toString());
					json.put("unionGlobalData", unionGlobalData);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				SingleActivityPage singleActivityPage = new SingleActivityPage(
						InitMy.activityName, SettingSexPage.class.getName());
				singleActivityPage.setFragment(SettingSexPage.class.getName(),
						"R.id.mainFrameLayout");
				singleActivityPage.setIsBack(true);
				singleActivityPage.setIsHomePage(false);
				singleActivityPage.setPageParameter(json);
				singleActivityPage.open();
			} else if (v.getId() == R.id.rl_setting_phone) {
				JSONObject json = new JSONObject();
				try {
					json.put("flag", "phone");
					json.put("value", phone_tv.getText().toString());
					json.put("unionGlobalData", unionGlobalData);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				SingleActivityPage singleActivityPage = new SingleActivityPage(
						InitMy.activityName, SettingEditPage.class.getName());
				singleActivityPage.setFragment(SettingEditPage.class.getName(),
						"R.id.mainFrameLayout");
				singleActivityPage.setIsBack(true);
				singleActivityPage.setIsHomePage(false);
				singleActivityPage.setPageParameter(json);
				singleActivityPage.open();
			} else if (v.getId() == R.id.rl_setting_code) {
				// The code page receives only unionGlobalData in its parameter.
				SingleActivityPage singleActivityPage = new SingleActivityPage(
						InitMy.activityName, SettingCodePage.class.getName());
				singleActivityPage.setFragment(SettingCodePage.class.getName(),
						"R.id.mainFrameLayout");
				singleActivityPage.setIsBack(true);
				JSONObject json = new JSONObject();
				try {
					json.put("unionGlobalData", unionGlobalData);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				singleActivityPage.setIsHomePage(false);
				singleActivityPage.setPageParameter(json);
				singleActivityPage.open();
			}else if (v.getId() == R.id.rl_setting_english_name) {
				JSONObject json = new JSONObject();
				try {
					json.put("flag", "english_name");
					json.put("value", english_name_tv.getText().toString());
					json.put("unionGlobalData", unionGlobalData);
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				SingleActivityPage singleActivityPage = new SingleActivityPage(
						InitMy.activityName, SettingEditPage.class.getName());
				singleActivityPage.setFragment(SettingEditPage.class.getName(),
						"R.id.mainFrameLayout");
				singleActivityPage.setIsBack(true);
				singleActivityPage.setIsHomePage(false);
				singleActivityPage.setPageParameter(json);
				singleActivityPage.open();
			} else if (v.getId() == R.id.pageTitleViewRight_ib) {
			    String sex=(String)sex_tv.getText();
			    String mail=(String)email_tv.getText();
			    String phone=(String)phone_tv.getText();
			    String name_en=(String)english_name_tv.getText();
				iecsAppUser.modify(name_en, mail, phone, sex, modifyHandler);
			}

		}
	};

	/**
	 * Receives the result of AppUser.modify. A what of 0 counts as success, which shows a toast
	 * and leaves the page; any other code only shows a failure toast and the page stays open.
	 */
	private Handler modifyHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				MyToast.show("修改成功", Toast.LENGTH_SHORT);
				 back();
			} else {
				MyToast.show("修改失败", Toast.LENGTH_SHORT);
			}
			// Returning false lets the Handler's own handleMessage still run after this callback.
			return false;
		}
	});

	/**
	 * Builds a new dialog on each call and replaces the dialog and password_et fields, which the
	 * OK and cancel branches of onClickListener read. ViewUtils.autoFit runs on the inflated view
	 * before it becomes the dialog's content.
	 */
	private void showInputDialog() {
		dialog = new Dialog(mContext, R.style.modm_smallTipDialogStyle);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.setting_password_input_dialog, null);
		ViewUtils.autoFit(v);
		dialog.setContentView(v);
		dialog.show();
		TextView cancle_tv = (TextView) v.findViewById(R.id.tv_spi_cancle);
		TextView ok_tv = (TextView) v.findViewById(R.id.tv_spi_ok);
		password_et = (EditText) v.findViewById(R.id.et_spi_psd);
		cancle_tv.setOnClickListener(onClickListener);
		ok_tv.setOnClickListener(onClickListener);

	}

	/**
	 * Pops the current page from the stack named by InitMy.activityName, and does nothing if that
	 * stack is not registered; onCreateView and modifyHandler both leave the page through it.
	 */
	public void back() {
		SingleActivityPageManager singleActivityPageManager = ActivityPageManager
				.getSingleActivityPageManagerByName(InitMy.activityName);
		if (singleActivityPageManager != null) {
			singleActivityPageManager.back();
		}
	}

	/**
	 * These lifecycle overrides only defer to MyFragment.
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
