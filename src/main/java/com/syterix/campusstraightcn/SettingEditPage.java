/*
 * Edits one setting, picked by the "flag" page parameter: the server address ("ip"), the domain,
 * the password ("psd"), the email or the phone. onCreateView reads flag and value from the current
 * page of the MainActivity page manager before initView runs, because initView and the click
 * listener both branch on flag. The address and the domain are written to the "user_data"
 * preferences and to SettingDefaultValue. Email and phone are sent through
 * AquaData.appUser.modify, which answers on modifyHandler. A password change goes through
 * modifyPassword, which answers on psdHandler; on success it logs out and quits the app.
 */
package com.syterix.campusstraightcn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.campusstraightcn.data.AquaData;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SettingEditPage extends MyFragment {
	private static Logger Log = Logger.getLogger(SettingEditPage.class);
	private Context mContext = null;
	private SingleActivityPageManager manager = null;
	private ImageButton back_imb = null;
	private ImageButton done_imb = null;
	private TextView title_tv = null;
	/**
	 * Mode selector from the page parameter; when null, no branch matches, so the done button does
	 * nothing but back and background taps still work.
	 */
	private String flag = null;
	private EditText ip_et = null;
	private EditText psd_confirm_et = null;
	/**
	 * Kept as a field, not a local, so psdHandler can store the confirmed password when the
	 * asynchronous reply arrives.
	 */
	private String password = null;
	private String password_confirm = null;
	private LinearLayout ll_root = null;
	/**
	 * Original email or phone from the page parameter, compared with the edited text so an
	 * unchanged value skips the request.
	 */
	private String value = null;

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.pageTitleViewLeft_ib) {
				if (manager != null)
					manager.back();
			} else if (v.getId() == R.id.ll_root) {
				// Tapping the background of the page closes the soft keyboard.
				if (InitCampusStraight.mainInterface != null) {
					InitCampusStraight.mainInterface.hideSoftKeyboard();
				}
			} else if (v.getId() == R.id.pageTitleViewRight_ib) {
				// The ip and domain modes share saveSettings, which checks flag again to pick the
				// preference key.
				if (flag != null && flag.equals("ip")) {
					saveSettings();
				} else if (flag != null && flag.equals("domain")) {
					saveSettings();
				} else if (flag != null && flag.equals("psd")) {
					if (ip_et != null && psd_confirm_et != null) {
						password = ip_et.getText().toString();
						password_confirm = psd_confirm_et.getText().toString();
						// Both fields must be non-empty and equal. For example, "abc" and "abd"
						// reach the mismatch toast. An empty first field with "x" in the second
						// fails this test and reaches the "enter new password" toast.
						if (password.length() > 0 && password_confirm.length() > 0 && password.equals(password_confirm)) {
							// The request goes out only when a stored password exists and differs
							// from the trimmed new one; otherwise the "same as old" toast shows.
							if (AquaData.userAqua.mUser.password != null && AquaData.userAqua.mUser.password.compareTo(password.trim()) != 0) {
								// This spinner is hidden by the first line of psdHandler, whatever
								// the result.
								InitCampusStraight.mainInterface.showRotatingLoadingLayout();
								AquaData.userAqua.mUser.modifyPassword(
										ip_et.getText().toString(), psdHandler);
							} else {
								MyToast.show("新密码不能与原密码相同！！", Toast.LENGTH_LONG);
							}
						} else if (password.length() > 0 && password_confirm.length() > 0 && !password.equals(password_confirm)) {
							MyToast.show("两次输人密码不一致！", Toast.LENGTH_LONG);
						} else if (password.length() <= 0) {
							MyToast.show("请输入新密码！", Toast.LENGTH_LONG);
						} else if (password_confirm.length() <= 0) {
							MyToast.show("请输入确认密码！", Toast.LENGTH_LONG);
						}
					}
				} else if (flag != null && flag.equals("email")) {
					String metaStr = ip_et.getText().toString().trim();
					if (value.compareTo(metaStr) == 0) {
						manager.back();
					} else {
						// The email goes in the second argument slot; the phone branch below uses
						// the third.
						AquaData.appUser.modify(null, metaStr, null, null,
								modifyHandler);
					}
				} else if (flag != null && flag.equals("phone")) {
					String metaStr = ip_et.getText().toString().trim();
					if (value.compareTo(metaStr) == 0) {
						manager.back();
					} else {
						AquaData.appUser.modify(null, null, metaStr, null,
								modifyHandler);
					}
				}
			}
		}
	};

	/**
	 * what == 0 means success. Any other code, or a null message, shows the failure toast. The
	 * page goes back in both cases.
	 */
	private Handler modifyHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null && msg.what == 0) {
				MyToast.show("修改成功", Toast.LENGTH_SHORT);
				if (manager != null) {
					manager.back();
				}
			} else {
				MyToast.show("修改失败", Toast.LENGTH_SHORT);
				manager.back();
			}
			return false;
		}
	});

	/**
	 * 修改密码
	 */
	private Handler psdHandler = new Handler() {
		// Handles the password-change reply. On success it saves the new password and schedules
		// logout and app exit.
		@Override
		public void handleMessage(Message msg) {
			InitCampusStraight.mainInterface.hiddenRotatingLoadingLayout();
			if (msg != null && msg.what == 0) {
				MySysData sp = new MySysData(mContext, "user_data");
				// Keeps the saved login password in "user_data" in step with the server, so it
				// holds the new value.
				sp.putString("login_password", password);
				MyToast.show("密码修改成功！", Toast.LENGTH_LONG);
				Handler quitHandler = new Handler();
				// The 500 ms delay gives the success toast time to show before logout and quitApp
				// end the session.
				quitHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						InitCampusStraight.myAquaData.logout();
						((CampusStraightApplication) SettingEditPage.this.getActivity().getApplication()).quitApp();
					}
				}, 500);
			} else {
				MyToast.show("密码修改失败！", Toast.LENGTH_LONG);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		Activity main = getActivity();
		// Forces portrait only when the activity is not already in that orientation.
		if (main != null && main.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mContext = main;
		// The parameters come from whichever page is current in MainActivity's manager. A missing
		// or JSON-null "flag" or "value" key leaves that field null.
		manager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
		if(manager != null) {
			SingleActivityPage currMyPage = manager.getCurrentPageLink();
			if(currMyPage != null) {
				JSONObject currJsonParam = currMyPage.getPageParameter();
				if(currJsonParam != null && currJsonParam.has("flag") && !currJsonParam.isNull("flag")) {
					try {
						flag = currJsonParam.getString("flag");
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
				if(currJsonParam != null && currJsonParam.has("value") && !currJsonParam.isNull("value")) {
					try {
						value = currJsonParam.getString("value");
					} catch (JSONException e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
				}
			}
		}
		View mView = inflater.inflate(R.layout.setting_edit_page, container,
				false);
		initView(mView);
		setOnClickListener();
		return mView;
	}

	private void initView(View mView) {
		back_imb = (ImageButton) mView.findViewById(R.id.pageTitleViewLeft_ib);
		done_imb = (ImageButton) mView.findViewById(R.id.pageTitleViewRight_ib);
		title_tv = (TextView) mView.findViewById(R.id.pageTitleViewTitle_tv);
		ll_root = (LinearLayout) mView.findViewById(R.id.ll_root);
		ip_et = (EditText) mView.findViewById(R.id.et_setting);
		psd_confirm_et = (EditText) mView.findViewById(R.id.et_setting_psd);
		// ip_et serves as the single input for every mode. psd_confirm_et is shown only in
		// password mode, as the confirmation field.
		if (flag != null && flag.equals("ip")) {
			title_tv.setText(mContext.getResources().getString(
					R.string.fu_wu_qi_di_zhi));
			ip_et.setText(SettingDefaultValue.aquaAddress);
			ip_et.setVisibility(View.VISIBLE);
			ip_et.setInputType(InputType.TYPE_CLASS_TEXT);
			psd_confirm_et.setVisibility(View.GONE);
		} else if (flag != null && flag.equals("domain")) {
			title_tv.setText(mContext.getResources().getString(R.string.bian_ji_gong_si_yu_ming));
			ip_et.setVisibility(View.VISIBLE);
			psd_confirm_et.setVisibility(View.GONE);
			ip_et.setInputType(InputType.TYPE_CLASS_TEXT);
			ip_et.setText(SettingDefaultValue.domainUri);
		} else if (flag != null && flag.equals("psd")) {
			title_tv.setText(mContext.getResources().getString(
					R.string.xiu_gai_mi_ma));
			// The password variation masks the typed characters. The field starts empty, so no old
			// value is shown.
			ip_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			ip_et.setVisibility(View.VISIBLE);
			psd_confirm_et.setVisibility(View.VISIBLE);
			ip_et.setText("");
			ip_et.setHint(mContext.getResources().getString(R.string.shu_ru_xin_mi_ma));
		} else if (flag != null && flag.equals("email")) {
			title_tv.setText("编辑邮箱");
			psd_confirm_et.setVisibility(View.GONE);
			ip_et.setInputType(InputType.TYPE_CLASS_TEXT);
			ip_et.setText(value);
		} else if (flag != null && flag.equals("phone")) {
			title_tv.setText("编辑手机");
			psd_confirm_et.setVisibility(View.GONE);
			ip_et.setInputType(InputType.TYPE_CLASS_TEXT);
			ip_et.setText(value);
		}
	}

	private void setOnClickListener() {
		back_imb.setOnClickListener(onClickListener);
		done_imb.setOnClickListener(onClickListener);
		ll_root.setOnClickListener(onClickListener);
	}

	private void saveSettings() {
		// The same "user_data" preferences file that psdHandler uses for login_password.
		MySysData mySysData = new MySysData(getActivity().getApplicationContext(), "user_data");
		if (flag != null && flag.equals("ip")) {
			String aquaAddress = ip_et.getText().toString().trim();
			// Empty trimmed input is not saved, yet the page still goes back below.
			if (aquaAddress != null && aquaAddress.length() > 0) {
				mySysData.putString(SettingDefaultValue.SP_aquaAddress, aquaAddress);
				// Also updates the in-memory SettingDefaultValue, so the new address is used
				// without reading preferences again.
				SettingDefaultValue.setAquaAddress(aquaAddress);
			}	
		} else if (flag != null && flag.equals("domain")) {
			String domainUri = ip_et.getText().toString().trim();
			if (domainUri != null && domainUri.length() > 0) {
				mySysData.putString(SettingDefaultValue.SP_domainUri, domainUri);
				SettingDefaultValue.setDomainUri(domainUri);
			}
		}
		// Looks up the manager again by MainActivity's name instead of using the field set in
		// onCreateView.
		SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
		if(manager != null) {
			manager.back();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the keyboard when the page pauses, so it does not stay open over the next page.
		if (InitCampusStraight.mainInterface != null) {
			InitCampusStraight.mainInterface.hideSoftKeyboard();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
