/*
 * Runs the login screen: it checks the typed user name and password, hands them to the shared data
 * layer for an asynchronous login, and opens the home page once the reply comes back through
 * loginHandler. From the same view it can open the settings page, and it has a hidden panel for
 * uploading logs under the typed user name. The panel's visibility is shared state across the
 * upload link, the cancel and confirm buttons, and back(). Shared helpers reached through
 * InitCampusStraight show and hide the loading spinner and the soft keyboard.
 */
package com.syterix.campusstraightcn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.aqua.tools.UploadLogToAqua;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ValidFragment" })
public class LoginPage extends MyFragment{
	private static Logger Log = Logger.getLogger(LoginPage.class);
	private EditText loginPageUserNameEditText = null;
	private EditText loginPagePasswordEditText = null;
	private Button loginPageLoginButton = null;
	private MainActivity main = null;	
	private Context mContext = null;
	private TextView setting_tv = null;
	
	//日志
	private TextView tv_login_upLoadLog = null;
	private RelativeLayout log_rl = null;
	private RadioGroup log_rg = null;
	private RadioButton lognew_rb = null;
	private RadioButton logall_rb = null;
	private TextView  logcancle_tv = null;
	private TextView  logok_tv = null;
	// Log scope for the upload panel: 2 when the newest-log radio button is checked, 0 when the
	// all-logs one is. It is reset to 2 each time the panel opens and is only written to the log
	// on confirm.
	private int logcount = 2;
	public LoginPage(){
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Takes the context from the container, so the fragment must be inflated into a non-null
		// parent.
		mContext = container.getContext();
		View mView = inflater.inflate(R.layout.login, container, false);
		main = (MainActivity)getActivity();
		if(main != null && main.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		LinearLayout rootPage_LL = (LinearLayout)mView.findViewById(R.id.rootPage_LL);
		// A tap anywhere on the page background hides the soft keyboard.
		rootPage_LL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(InitCampusStraight.mainInterface != null){
					InitCampusStraight.mainInterface.hideSoftKeyboard();
				}
				
			}
		});
		loginPageUserNameEditText = (EditText)mView.findViewById(R.id.loginPageUserNameEditText);
		loginPagePasswordEditText = (EditText)mView.findViewById(R.id.loginPagePasswordEditText);
		loginPageLoginButton = (Button)mView.findViewById(R.id.loginPageLoginButton);
		loginPageLoginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				login();
				
			}
		});

		setting_tv = (TextView)mView.findViewById(R.id.tv_login_setting);
		setting_tv.setClickable(true);
		setting_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks are turned off while the settings page is built and opened, then turned
				// back on. The page gets a parameter object whose flag is loginpage.
				setting_tv.setClickable(false);
				JSONObject ret = new JSONObject();
				try {
					ret.put("flag", "loginpage");
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
				SingleActivityPage myPage = new SingleActivityPage(MainActivity.class.getName(), SettingPage.class.getName());
				myPage.setFragment(SettingPage.class.getName(), "R.id.mainFrameLayout");
				myPage.setIsBack(true);
				myPage.setIsHomePage(false);
				myPage.setPageParameter(ret);
				myPage.open();
				setting_tv.setClickable(true);
			}
		});

		tv_login_upLoadLog = (TextView)mView.findViewById(R.id.tv_login_upLoadLog);
		tv_login_upLoadLog.setClickable(true);
		tv_login_upLoadLog.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// log_rl is assigned further down in this method, but clicks only arrive after the
				// method returns. The panel only opens from GONE, and opening it always resets the
				// choice to newest logs.
				if(log_rl != null){
					if(log_rl.getVisibility() == View.GONE){
						log_rl.setVisibility(View.VISIBLE);
						lognew_rb.setChecked(true);
						logall_rb.setChecked(false);
						logcount = 2;
					}	
				}					
				
			}
		});
		
		log_rl = (RelativeLayout)mView.findViewById(R.id.log_login);
		log_rg = (RadioGroup)mView.findViewById(R.id.rg_login);
		lognew_rb = (RadioButton)mView.findViewById(R.id.rb_login_lognew);
		logall_rb = (RadioButton)mView.findViewById(R.id.rb_login_logall);
		logcancle_tv = (TextView)mView.findViewById(R.id.tv_login_logcancle);
		logok_tv = (TextView)mView.findViewById(R.id.tv_login_logok);
		logcancle_tv.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(log_rl != null){
					if(log_rl.getVisibility() == View.VISIBLE){
						log_rl.setVisibility(View.GONE);
					}	
				}
			}
		});
		logok_tv.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Log.info("settingpage logcount = "+logcount );
				if(mContext != null){								
					// An upload needs a non-empty user name. Creating UploadLogToAqua is the only
					// call made for it, and the object is not kept.
					String userName = loginPageUserNameEditText.getText().toString().trim();
					if(userName != null && userName.length() > 0){
						@SuppressWarnings("unused")
						UploadLogToAqua upload = new UploadLogToAqua(getActivity(), SettingDefaultValue.LogUploadAquaIPAddress, userName);
					}else{
						Toast.makeText(mContext, LoginPage.this.getResources().getText(R.string.upload_log_user_name_no_can_null), Toast.LENGTH_SHORT).show();
					}					
				}
				// The panel closes on confirm whether or not an upload was started.
				if(log_rl != null){
					if(log_rl.getVisibility() == View.VISIBLE){
						log_rl.setVisibility(View.GONE);
					}	
				}				
			}
		});
		log_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.rb_login_lognew){
					logcount = 2;
				}else if(checkedId == R.id.rb_login_logall){
					logcount = 0;
				}
			}
		});
		// Starting state: the newest-log option is checked and the panel is hidden until the
		// upload link is tapped.
		lognew_rb.setChecked(true);
		logall_rb.setChecked(false);
		log_rl.setVisibility(View.GONE);
							
		return mView;
	}
	// Checks run in order, so only one warning shows. An empty user name is reported before an
	// empty password, and inputs are trimmed, so spaces alone count as empty.
	private void login(){
		String userName = loginPageUserNameEditText.getText().toString().trim();
		String passWord = loginPagePasswordEditText.getText().toString().trim();
		if(userName == null || userName.length() <= 0){
			Toast.makeText(mContext, getResources().getText(R.string.login_username_warning), Toast.LENGTH_SHORT).show();
		}else if(passWord == null || passWord.length() <= 0){
			Toast.makeText(mContext, getResources().getText(R.string.login_password_warning), Toast.LENGTH_SHORT).show();
		}else if(userName != null && userName.length() > 0 &&
				passWord != null && passWord.length() > 0){
			// When both fields are exactly "@", the self settings page opens and no login request
			// is sent.
			if(userName.equals("@") && passWord.equals("@")){
				SingleActivityPage myPage = new SingleActivityPage(MainActivity.class.getName(), SelfSettingsPage.class.getName());
				myPage.setFragment(SelfSettingsPage.class.getName(), "R.id.mainFrameLayout");
				myPage.setIsBack(false);
				myPage.setIsHomePage(false);
				myPage.setPageParameter(null);
				myPage.open();
			}else{
				// The spinner is shown before the asynchronous login, and loginHandler hides it on
				// either reply code.
				if(InitCampusStraight.mainInterface != null){
					InitCampusStraight.mainInterface.showRotatingLoadingLayout();
				}
				if(InitCampusStraight.myAquaData != null){
					InitCampusStraight.myAquaData.login(userName, passWord, loginHandler);
				}
			}
		}
		// The keyboard is hidden after every attempt, including ones that fail validation.
		if(InitCampusStraight.mainInterface != null){
			InitCampusStraight.mainInterface.hideSoftKeyboard();
		}		
	}
	
	// Reply code 1 only hides the spinner and leaves the user on this page. Code 0 hides it, opens
	// the home page and then calls main.initUseLibrary(). Any other code is ignored.
	private Handler loginHandler =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(InitCampusStraight.mainInterface != null){
					InitCampusStraight.mainInterface.hiddenRotatingLoadingLayout();
				}
				break;
			case 0:
				if(InitCampusStraight.mainInterface != null){
					InitCampusStraight.mainInterface.hiddenRotatingLoadingLayout();
				}
				InitCampusStraight.openHomePage();
				main.initUseLibrary();
				break;		
			default:
				break;
			}
		}
		
		
	};
	// When the log panel is open, back only closes it. Otherwise back goes to the page manager of
	// MainActivity.
	public void back(){
		if(log_rl != null && log_rl.getVisibility() == View.VISIBLE){
			log_rl.setVisibility(View.GONE);	
		}else{
			SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
			if(manager != null){
				manager.back();
			}
		}
		
	}
	
	// Keeps the keyboard and spinner from staying on screen after the page is left.
	@Override
	public void onPause() {
		if(InitCampusStraight.mainInterface != null){
			InitCampusStraight.mainInterface.hideSoftKeyboard();
			InitCampusStraight.mainInterface.hiddenRotatingLoadingLayout();
		}
		super.onPause();
	}
	
}
