/*
 * Edits one account setting, chosen by the "flag" page parameter: password, email, phone or
 * English name. onCreateView reads flag, value and a UnionGlobalData object from the page
 * manager's current page link, then inflates the layout. It binds views and click handlers only
 * when that data yields both an aqua instance and an app user. The done button branches on flag. A
 * password goes to mUser.modifyPassword, and psdHandler then stores it, logs out and quits the
 * app. Other fields go to iecsAppUser.modify, and modifyHandler shows a toast and returns to the
 * previous page.
 */
package com.syterix.campusdirectmy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.campusdirectmy.R;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.aqua.aqua;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyApplication;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingEditPage extends MyFragment {
	private static Logger Log = Logger.getLogger(SettingEditPage.class);
	private Context mContext = null;
	private SingleActivityPageManager manager = null;
	private ImageButton back_imb = null;
	private ImageButton done_imb = null;
	private TextView title_tv = null;
	private String flag = null; // 编辑类型：psd、email、phone、english_name
	private EditText ip_et = null;
	private EditText psd_confirm_et = null;
	/**
	 * Kept in a field because psdHandler runs after the server replies and passes this same text
	 * to editPassword.
	 */
	private String password = null;
	private String password_confirm = null;
	private LinearLayout ll_root = null;
	/**
	 * Current value of the field, passed in by the opening page. For non-password flags it
	 * prefills the edit box and is compared with the trimmed input to decide whether a request is
	 * needed.
	 */
	private String value = null;
	private LinearLayout networkRoot_ll = null;
	private RelativeLayout neiWang_rl = null;
	private ImageView neiWang_iv = null;
	private RelativeLayout waiWang_rl = null;
	private ImageView waiWang_iv = null;

	/**
	 * Set only from the page parameter. initView and setOnClickListener run only when iecsAqua and
	 * iecsAppUser are both non-null, so otherwise every view field stays null.
	 */
	UnionGlobalData unionGlobalData = null;
	aqua iecsAqua = null;
	AppUser iecsAppUser = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity mActivity = this.getActivity();
		if (mActivity != null) {
			// Forces portrait, asking only when the activity is not already in portrait.
			if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		mContext = mActivity;
		JSONObject parameter = null;
		SingleActivityPage pageLink;
		// Looked up by activity name. Its current page link holds the JSONObject parameter set by
		// the page that opened this one.
		manager = ActivityPageManager.getSingleActivityPageManagerByName(InitMy.activityName);
		if (manager != null) {
			pageLink = manager.getCurrentPageLink();
			if (pageLink != null) {
				parameter = pageLink.getPageParameter();
				// Each key is read only when present and non-null. A JSONException is logged and
				// leaves the field null.
				if (parameter != null && parameter.has("flag") && !parameter.isNull("flag")) {					
					try {
						flag = parameter.getString("flag");
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				if (parameter != null && parameter.has("value") && !parameter.isNull("value")) {
					try {
						value = parameter.getString("value");
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				if (parameter != null && parameter.has("unionGlobalData") && !parameter.isNull("unionGlobalData")) {
					try {
						// get returns the stored object as is, so the opener must have put a
						// UnionGlobalData instance into the JSONObject for this cast to succeed.
						unionGlobalData = (UnionGlobalData) parameter.get("unionGlobalData");
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		View view = inflater.inflate(R.layout.setting_edit_page, container, false);
		// With missing data the bare layout is returned, with no listeners attached.
		if (unionGlobalData != null) {
			iecsAqua = unionGlobalData.getIecsAqua();
			iecsAppUser = unionGlobalData.getIecsAquaUser();
			if (iecsAppUser != null && iecsAqua != null) {
				initView(view);
				setOnClickListener();
			}
		}
		return view;
	}

	private void initView(View view) {
		back_imb = (ImageButton) view.findViewById(R.id.pageTitleViewLeft_ib);
		done_imb = (ImageButton) view.findViewById(R.id.pageTitleViewRight_ib);
		title_tv = (TextView) view.findViewById(R.id.pageTitleViewTitle_tv);
		ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
		ip_et = (EditText) view.findViewById(R.id.et_setting);
		psd_confirm_et = (EditText) view.findViewById(R.id.et_setting_psd);
		networkRoot_ll = (LinearLayout) view.findViewById(R.id.networkRoot_ll);
		neiWang_rl = (RelativeLayout) view.findViewById(R.id.neiWang_rl);
		neiWang_iv = (ImageView) view.findViewById(R.id.neiWang_iv);
		waiWang_rl = (RelativeLayout) view.findViewById(R.id.waiWang_rl);
		waiWang_iv = (ImageView) view.findViewById(R.id.waiWang_iv);
		// Every handled flag hides the network chooser. "psd" shows the confirm box and clears the
		// main box, while the others hide the confirm box and prefill with value. An unknown or
		// null flag leaves the layout's defaults.
		if(flag != null && flag.equals("psd")){
			networkRoot_ll.setVisibility(LinearLayout.GONE);
			title_tv.setText(mContext.getResources().getString(R.string.xiu_gai_mi_ma));
			// The password variation only masks input when combined with the text class.
			ip_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			ip_et.setVisibility(EditText.VISIBLE);
			psd_confirm_et.setVisibility(EditText.VISIBLE);
			ip_et.setText("");
			ip_et.setHint(mContext.getResources().getString(R.string.shu_ru_xin_mi_ma));
		}else if(flag != null && flag.equals("email")){
			networkRoot_ll.setVisibility(LinearLayout.GONE);
			title_tv.setText("编辑邮箱");
			psd_confirm_et.setVisibility(EditText.GONE);
			ip_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
			ip_et.setText(value);			
		}else if(flag != null && flag.equals("phone")){
			networkRoot_ll.setVisibility(LinearLayout.GONE);
			title_tv.setText("编辑手机");
			psd_confirm_et.setVisibility(EditText.GONE);
			ip_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
			ip_et.setText(value);			
		}else if(flag != null && flag.equals("english_name")){
			networkRoot_ll.setVisibility(LinearLayout.GONE);
			title_tv.setText("编辑英文名");
			psd_confirm_et.setVisibility(EditText.GONE);
			ip_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
			ip_et.setText(value);			
		}
		
	}
	
	private void setOnClickListener(){
		back_imb.setOnClickListener(onClickListener);
		done_imb.setOnClickListener(onClickListener);
		ll_root.setOnClickListener(onClickListener);
		neiWang_rl.setOnClickListener(onClickListener);
		waiWang_rl.setOnClickListener(onClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the page leaves the foreground.
		if (InitMy.mainInterface != null) {
			InitMy.mainInterface.hideSoftKeyboard();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.pageTitleViewLeft_ib) {
				if (manager != null) {
					manager.back();
				}
			} else if (view.getId() == R.id.ll_root) {// 隐藏软键盘
				if (InitMy.mainInterface != null) {
					InitMy.mainInterface.hideSoftKeyboard();
				}
			} else if (view.getId() == R.id.neiWang_rl) {
				neiWang_iv.setVisibility(View.VISIBLE);
				waiWang_iv.setVisibility(View.INVISIBLE);
			} else if (view.getId() == R.id.waiWang_rl) {
				neiWang_iv.setVisibility(View.INVISIBLE);
				waiWang_iv.setVisibility(View.VISIBLE);
			} else if (view.getId() == R.id.pageTitleViewRight_ib) {
				if(flag != null && flag.equals("psd")){
				if (ip_et == null || psd_confirm_et == null) {
					return;
				}			
				password = ip_et.getText().toString();
				password_confirm = psd_confirm_et.getText().toString();
				// Checks run in this order: both filled and equal, then both filled but different,
				// then new password empty, then confirm empty. For example "abc" with an empty
				// confirm fails the first three tests and shows the confirm-password toast.
				if (password.length() > 0 && password_confirm.length() > 0
						&& password.equals(password_confirm)) {
					// A null stored password, or one equal to the trimmed input, lands in the
					// "same as old" toast. The comparison uses the trimmed text, while the request
					// sends the untrimmed field text.
					if (iecsAqua.mUser.password != null
							&& iecsAqua.mUser.password.compareTo(password.trim()) != 0) {
						// 请求修改
						InitMy.mainInterface.showRotatingLoadingLayout();
						iecsAqua.mUser.modifyPassword(
								ip_et.getText().toString(), psdHandler);
					}else{
						MyToast.show("新密码不能与原密码相同！！", Toast.LENGTH_LONG);
					}
				} else if (password.length() > 0 && password_confirm.length() > 0
						&& !password.equals(password_confirm)) {
					MyToast.show("两次输人密码不一致！",Toast.LENGTH_LONG);
				} else if (password.length() <= 0) {
					MyToast.show("请输入新密码！",Toast.LENGTH_LONG);
				} else if (password_confirm.length() <= 0) {
					MyToast.show("请输入确认密码！",Toast.LENGTH_LONG);
				}
			}else if(flag != null && flag.equals("email")){ // 编辑邮箱
				String val = ip_et.getText().toString().trim();
				if(value.compareTo(val) == 0){
					manager.back();
				}else{
					// Only the email position, the second argument, carries text here. Phone uses
					// the third position and English name the first.
					iecsAppUser.modify(null, val, null, null, modifyHandler);
				}
			}else if(flag != null && flag.equals("phone")){ // 编辑手机
				String val = ip_et.getText().toString().trim();
				if(value.compareTo(val) == 0){
					manager.back();
				}else{
					iecsAppUser.modify(null, null, val, null, modifyHandler);
				}
			}else if(flag != null && flag.equals("english_name")){
				String val = ip_et.getText().toString().trim();
				if(value.compareTo(val) == 0){
					manager.back();
				}else{
					iecsAppUser.modify(val, null, null, null, modifyHandler);
				}
			}
		}
		}
	};
	
	/**
	 * msg.what 0 means success. Both branches show a toast and return to the previous page.
	 * Returning false lets the Handler's own handleMessage run after this callback.
	 */
	private Handler modifyHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg != null && msg.what == 0){
				MyToast.show("修改成功", Toast.LENGTH_SHORT);
				if(manager != null){
					manager.back();
				}
			}else{
				MyToast.show("修改失败", Toast.LENGTH_SHORT);
				manager.back();
			}
			return false;
		}
	});

	/**
	 * On success the new password is saved through mAppLogout. Then, on a new Handler tied to the
	 * current thread's looper, the user is logged out and the app quits 500 ms later. On failure
	 * only a toast is shown and the page stays open.
	 */
	private Handler psdHandler = new Handler() {
		public void handleMessage(Message msg) {
			InitMy.mainInterface.hiddenRotatingLoadingLayout();
			if (msg != null && msg.what == 0) {
				InitMy.mAppLogout.editPassword(password);
				MyToast.show("密码修改成功！",
						Toast.LENGTH_LONG);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						InitMy.mAppLogout.userLogout();
						((MyApplication)InitMy.mApplication).quitApp();
					}
				}, 500);
			} else {
				MyToast.show("密码修改失败！",
						Toast.LENGTH_LONG);
			}
		};
	};
}
