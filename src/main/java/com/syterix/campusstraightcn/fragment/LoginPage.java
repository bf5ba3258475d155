/*
 * Shows the login screen inside MainActivity's page stack in portrait, and wires the username,
 * password, login, settings and log-upload controls. The login button runs login(), which first
 * checks both fields. It then either opens SelfSettingsPage for the "@"/"@" pair, or shows the
 * rotating loading layout and passes the credentials to CampusStraightApplication.loginUser with
 * loginHandler. loginHandler gets the result as a Message and, for code 0, moves on to the home
 * page. The keyboard and loading layout are reached through the static
 * InitCampusStraight.mainInterface, which is null-checked before each use.
 */
package com.syterix.campusstraightcn.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.campusstraightcn.CommonCampusStraight;
import com.syterix.campusstraightcn.InitCampusStraight;
import com.syterix.campusstraightcn.MainActivity;
import com.syterix.campusstraightcn.R;
import com.syterix.campusstraightcn.dialog.UploadLogToAquaDialog;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends MyFragment {
    private static Logger Log = Logger.getLogger(LoginPage.class);
    private EditText loginPageUserNameEditText = null;
    private EditText loginPagePasswordEditText = null;
    private Button loginPageLoginButton = null;
    /**
     * Cast from getActivity() in onCreateView and used later by loginHandler; it is null if the
     * fragment was not attached at that time.
     */
    private MainActivity main = null;
    private Context mContext = null;
    private TextView setting_tv = null;
    private TextView tv_login_upLoadLog = null;
    private ImageView loginPageADImage_iv = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Taken from the container; it is used for the toasts and to open the "user_data" store
        // below.
        mContext = container.getContext();
        View root = inflater.inflate(R.layout.login, container, false);
        main = (MainActivity) getActivity();
        // Portrait is requested only when the activity currently asks for some other orientation.
        if (main != null) {
            if (main.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        LinearLayout rootPage_LL = (LinearLayout) root.findViewById(R.id.rootPage_LL);
        // A tap on the empty background hides the soft keyboard.
        rootPage_LL.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (InitCampusStraight.mainInterface != null) {
                    InitCampusStraight.mainInterface.hideSoftKeyboard();
                }
            }
        });
        loginPageUserNameEditText = (EditText) root.findViewById(R.id.loginPageUserNameEditText);
        // Sizes are given in pixels and converted to sp by DisplayUtil: 32 for the two fields, 55
        // for the button and 30 for the two text links.
        loginPageUserNameEditText.setTextSize(DisplayUtil.px2sp(32));
        loginPagePasswordEditText = (EditText) root.findViewById(R.id.loginPagePasswordEditText);
        loginPagePasswordEditText.setTextSize(DisplayUtil.px2sp(32));
        loginPageLoginButton = (Button) root.findViewById(R.id.loginPageLoginButton);
        loginPageLoginButton.setTextSize(DisplayUtil.px2sp(55));
        loginPageLoginButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                login();
            }
        });

        setting_tv = (TextView) root.findViewById(R.id.tv_login_setting);
        setting_tv.setTextSize(DisplayUtil.px2sp(30));
        setting_tv.setClickable(true);
        setting_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is made unclickable while the settings page is built and opened, and
                // clickable again once page.open() returns.
                setting_tv.setClickable(false);
                JSONObject parameter = new JSONObject();
                try {
                    parameter.put("flag", "loginpage");
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                // SettingPage gets the parameter {"flag":"loginpage"} and is opened with
                // setIsBack(true). The "@" shortcut in login() uses setIsBack(false) instead.
                SingleActivityPage page = new SingleActivityPage(MainActivity.class.getName(), SettingPage.class.getName());
                page.setFragment(SettingPage.class.getName(), "R.id.mainFrameLayout");
                page.setIsBack(true);
                page.setIsHomePage(false);
                page.setPageParameter(parameter);
                page.open();
                setting_tv.setClickable(true);
            }
        });

        tv_login_upLoadLog = (TextView) root.findViewById(R.id.tv_login_upLoadLog);
        tv_login_upLoadLog.setTextSize(DisplayUtil.px2sp(30));
        tv_login_upLoadLog.setClickable(true);
        tv_login_upLoadLog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Uploading logs needs the trimmed username. If the field is empty, a toast is
                // shown instead of the dialog.
                String userName = loginPageUserNameEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(userName)) {
                    UploadLogToAquaDialog logDialog = new UploadLogToAquaDialog(getActivity(), userName);
                    logDialog.show();
                } else
                    Toast.makeText(mContext, getResources().getText(R.string.upload_log_user_name_no_can_null), Toast.LENGTH_SHORT).show();
            }
        });
        loginPageADImage_iv = (ImageView) root.findViewById(R.id.loginPageADImage_iv);
        MySysData sysData = new MySysData(mContext, "user_data");
        // An optional image path is stored under "LoginBGFile". It replaces the layout's image
        // only when the path is non-empty and names an existing regular file; a null, empty or
        // dangling path keeps the default.
        String loginBGFile = sysData.getString("LoginBGFile", null);
        if (loginBGFile != null && loginBGFile.length() > 0) {
            File file = new File(loginBGFile);
            if (file.isFile() && file.exists()) {
                loginPageADImage_iv.setImageURI(Uri.fromFile(file));
            }
        }
        return root;
    }

    /**
     * Both fields are trimmed, so input of only spaces counts as empty. Only one warning is shown:
     * an empty username takes priority over an empty password. The keyboard is hidden at the end
     * on every path.
     */
    private void login() {
        String userName = loginPageUserNameEditText.getText().toString().trim();
        String password = loginPagePasswordEditText.getText().toString().trim();
        if (userName == null || userName.length() <= 0) {
            Toast.makeText(mContext, getResources().getText(R.string.login_username_warning), Toast.LENGTH_SHORT).show();
        } else if (password == null || password.length() <= 0) {
            Toast.makeText(mContext, getResources().getText(R.string.login_password_warning), Toast.LENGTH_SHORT).show();
        }
        // The login continues only when both fields are non-empty, whatever warning was shown
        // above.
        if (userName != null && userName.length() > 0 && password != null && password.length() > 0) {
            // Username "@" with password "@" makes no login call. It opens SelfSettingsPage
            // directly, with no page parameter.
            if (userName.equals("@") && password.equals("@")) {
                SingleActivityPage page = new SingleActivityPage(MainActivity.class.getName(), SelfSettingsPage.class.getName());
                page.setFragment(SelfSettingsPage.class.getName(), "R.id.mainFrameLayout");
                page.setIsBack(false);
                page.setIsHomePage(false);
                page.setPageParameter(null);
                page.open();
            } else {
                if (InitCampusStraight.mainInterface != null) {
                    // The loading layout is shown before the login call; loginHandler or onPause
                    // hides it again.
                    InitCampusStraight.mainInterface.showRotatingLoadingLayout();
                }
                if (CampusStraightApplication.loginUser != null) {
                    CampusStraightApplication.loginUser.login(userName, password, loginHandler);
                }
            }
        }
        if (InitCampusStraight.mainInterface != null) {
            InitCampusStraight.mainInterface.hideSoftKeyboard();
        }
    }

    /**
     * This handler is passed to loginUser.login. Code 0 runs, in this order, main.getBindMobile,
     * hiding the loading layout, main.initUseLibrary and CommonCampusStraight.openHomePage. Code 1
     * only hides the loading layout, leaving the user on this page. Any other code is ignored.
     */
    private Handler loginHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (main != null) {
                        main.getBindMobile();
                    }
                    if (InitCampusStraight.mainInterface != null) {
                        InitCampusStraight.mainInterface.hiddenRotatingLoadingLayout();
                    }
                    main.initUseLibrary();
                    CommonCampusStraight.openHomePage();
                    break;
                case 1:
                    if (InitCampusStraight.mainInterface != null) {
                        InitCampusStraight.mainInterface.hiddenRotatingLoadingLayout();
                    }
                    break;
            }
        }
    };

    /**
     * Returns to the previous page of the manager registered under MainActivity's class name; it
     * does nothing if no such manager exists.
     */
    public void back() {
        SingleActivityPageManager manager = ActivityPageManager
                .getSingleActivityPageManagerByName(MainActivity.class.getName());
        if (manager != null) {
            manager.back();
        }
    }

    @Override
    public void onPause() {
        // On leaving the page, both the keyboard and the loading layout are hidden, so neither
        // stays over the next page.
        if (InitCampusStraight.mainInterface != null) {
            InitCampusStraight.mainInterface.hideSoftKeyboard();
            InitCampusStraight.mainInterface.hiddenRotatingLoadingLayout();
        }
        super.onPause();
    }
}
