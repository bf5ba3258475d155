/*
 * Shows the settings menu of MainActivity's page stack in portrait: the app version, rows for
 * server address, domain and network, an exit row and a back button. initView looks up the views,
 * and setOnClickListener then attaches one shared listener that tells the views apart by id. Each
 * of the three setting rows opens SettingEditPage with a {"flag": ...} parameter of "ip", "domain"
 * or "network", the values SettingEditPage branches on. The exit row asks
 * CampusStraightApplication to quit, and back() returns through the page manager.
 */
package com.syterix.campusstraightcn.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.campusstraightcn.CampusStraightApplication;
import com.syterix.campusstraightcn.MainActivity;
import com.syterix.campusstraightcn.R;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * application setting page
 *
 */
public class SettingPage extends MyFragment {
    private static Logger Log = Logger.getLogger(SettingPage.class);
    private MainActivity main = null;
    private Context mContext = null;
    private ImageButton back_imb = null;
    private TextView title_tv = null;
    private RelativeLayout server_ip_rl = null;
    private RelativeLayout domian_rl = null;
    private RelativeLayout exit_rl = null;
    private RelativeLayout rl_setting_network = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The activity is cast to MainActivity. mContext is the same object and is used for
        // strings and the package manager.
        main = (MainActivity) getActivity();
        if (main != null) {
            if (main.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        mContext = main;
        View view = inflater.inflate(R.layout.app_setting_page, container, false);
        // initView must run first, because setOnClickListener uses the fields it assigns.
        initView(view);
        setOnClickListener();
        return view;
    }

    private void initView(View view) {
        setVersionName((TextView) view.findViewById(R.id.tv_home_versioncode));

        back_imb = (ImageButton) view.findViewById(R.id.pageTitleViewLeft_ib);
        title_tv = (TextView) view.findViewById(R.id.pageTitleViewTitle_tv);
        ImageButton right_imb = (ImageButton) view.findViewById(R.id.pageTitleViewRight_ib);
        // INVISIBLE hides the unused right title button but keeps its layout space.
        right_imb.setVisibility(View.INVISIBLE);
        title_tv.setText(mContext.getResources().getString(R.string.she_zhi));
        server_ip_rl = (RelativeLayout) view.findViewById(R.id.app_rl_setting_ip);
        domian_rl = (RelativeLayout) view.findViewById(R.id.app_rl_setting_domain);
        exit_rl = (RelativeLayout) view.findViewById(R.id.app_rl_setting_exit);
        rl_setting_network = (RelativeLayout) view.findViewById(R.id.app_rl_setting_network);
    }

    /**
     * Reads versionName from this app's own PackageInfo and shows it with a "v" prefix. A null or
     * empty versionName leaves the TextView unchanged, and NameNotFoundException is only printed.
     */
    private void setVersionName(TextView tv_version) {
        try {
            if (mContext != null && mContext.getPackageManager() != null) {
                PackageInfo packageInfo = mContext.getPackageManager()
                        .getPackageInfo(mContext.getPackageName(), 0);
                String version = packageInfo.versionName;
                if (version != null && version.length() > 0) {
                    tv_version.setText("v" + version);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setOnClickListener() {
        server_ip_rl.setOnClickListener(onClickListener);
        domian_rl.setOnClickListener(onClickListener);
        rl_setting_network.setOnClickListener(onClickListener);
        exit_rl.setOnClickListener(onClickListener);
        back_imb.setOnClickListener(onClickListener);
    }

    /**
     * The field is created with the fragment, before onCreateView, so it exists when
     * setOnClickListener hands it to the views. The handler compares v.getId(); ids it does not
     * list do nothing.
     */
    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.pageTitleViewLeft_ib) {
                back();
            } else if (v.getId() == R.id.app_rl_setting_ip) {
                // The three setting branches differ only in the flag value. Each opens
                // SettingEditPage in "R.id.mainFrameLayout", passed as a string, with
                // setIsBack(true) and not as a home page.
                JSONObject parameter = new JSONObject();
                try {
                    parameter.put("flag", "ip");
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                SingleActivityPage page = new SingleActivityPage(MainActivity.class.getName(), SettingEditPage.class.getName());
                page.setFragment(SettingEditPage.class.getName(), "R.id.mainFrameLayout");
                page.setIsBack(true);
                page.setIsHomePage(false);
                page.setPageParameter(parameter);
                page.open();
            } else if (v.getId() == R.id.app_rl_setting_domain) {
                JSONObject parameter = new JSONObject();
                try {
                    parameter.put("flag", "domain");
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                SingleActivityPage page = new SingleActivityPage(MainActivity.class.getName(), SettingEditPage.class.getName());
                page.setFragment(SettingEditPage.class.getName(), "R.id.mainFrameLayout");
                page.setIsBack(true);
                page.setIsHomePage(false);
                page.setPageParameter(parameter);
                page.open();
            } else if (v.getId() == R.id.app_rl_setting_network) {
                JSONObject parameter = new JSONObject();
                try {
                    parameter.put("flag", "network");
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
                SingleActivityPage page = new SingleActivityPage(MainActivity.class.getName(), SettingEditPage.class.getName());
                page.setFragment(SettingEditPage.class.getName(), "R.id.mainFrameLayout");
                page.setIsBack(true);
                page.setIsHomePage(false);
                page.setPageParameter(parameter);
                page.open();
            } else if (v.getId() == R.id.app_rl_setting_exit) {
                ((CampusStraightApplication) getActivity().getApplication()).quitApp();
            }
        }
    };

    /**
     * Does nothing if no page manager is registered under MainActivity's class name.
     */
    public void back() {
        SingleActivityPageManager manager = ActivityPageManager
                .getSingleActivityPageManagerByName(MainActivity.class.getName());
        if (manager != null) {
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
