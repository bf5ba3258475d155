/*
 * Edits one setting at a time, chosen by the "flag" string in the parameter of MainActivity's
 * current page. "ip" edits SettingDefaultValue.aquaAddress, "domain" edits domainUri, and
 * "network" chooses between "intranet" and "internet". onCreateView reads the flag before calling
 * initView, because initView uses it to set the title and reveal the matching input section. The
 * done button calls saveSettings, which writes the value to the "user_data" MySysData store and to
 * SettingDefaultValue, then goes back through the page manager. The flag, the manager and the view
 * fields are read by the listeners at click time.
 */
package com.syterix.campusstraightcn.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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

import com.syterix.campusstraightcn.MainActivity;
import com.syterix.campusstraightcn.R;
import com.syterix.campusstraightcn.SettingDefaultValue;
import com.syterix.mylibbase.MySysData;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.MyActivity;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingEditPage extends MyFragment {
    private static Logger Log = Logger.getLogger(SettingEditPage.class);
    private Context mContext = null;
    private SingleActivityPageManager manager = null;
    /**
     * Holds the page parameter's "flag" value; it stays null when the parameter, the page or the
     * manager is missing or the key holds JSON null.
     */
    private String flag = null;
    private LinearLayout ll_root = null;
    private ImageButton back_imb = null;
    private ImageButton done_imb = null;
    private TextView title_tv = null;
    private RelativeLayout inputSettingRoot_rl = null;
    private EditText ISbenDiValue_ev = null;
    private LinearLayout networkRoot_ll = null;
    private RelativeLayout NWbenDiNeiWang_rl = null;
    private ImageView NWbenDiNeiWang_iv = null;
    private RelativeLayout NWbenDiWaiWang_rl = null;
    private ImageView NWbenDiWaiWang_iv = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Activity main = getActivity();
        if (main != null) {
            if (main.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Used only for string resources in initView.
        mContext = main;
        manager = ActivityPageManager.getSingleActivityPageManagerByName(MainActivity.class.getName());
        if (manager != null) {
            // The current page link holds the parameter given by the opener, e.g. SettingPage's
            // {"flag":"network"}.
            SingleActivityPage page = manager.getCurrentPageLink();
            if (page != null) {
                JSONObject parameter = page.getPageParameter();
                if (parameter != null) {
                    try {
                        // has() alone would accept a JSON null value; the isNull check leaves flag
                        // null in that case.
                        if (parameter.has("flag") && !parameter.isNull("flag")) {
                            flag = parameter.getString("flag");
                        }
                    } catch (JSONException e) {
                        ConfigureLog4J.printStackTrace(e, Log);
                    }
                }
            }
        }
        View view = inflater.inflate(R.layout.app_setting_edit_page, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ll_root = (LinearLayout) view.findViewById(R.id.app_sep_root_ll);
        // A tap on the background hides the keyboard through the activity, cast to MyActivity.
        ll_root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (getActivity() != null) {
                    ((MyActivity) getActivity()).hideSoftKeyboard();
                }
            }
        });
        back_imb = (ImageButton) view.findViewById(R.id.pageTitleViewLeft_ib);
        back_imb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manager != null) {
                    manager.back();
                }
            }
        });
        done_imb = (ImageButton) view.findViewById(R.id.pageTitleViewRight_ib);
        done_imb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the three known flags save. For null or any other flag, the done button
                // does nothing and the page stays open.
                if (flag != null && flag.equals("ip")) {
                    saveSettings();
                } else if (flag != null && flag.equals("domain")) {
                    saveSettings();
                } else if (flag != null && flag.equals("network")) {
                    saveSettings();
                }
            }
        });
        title_tv = (TextView) view.findViewById(R.id.pageTitleViewTitle_tv);
        inputSettingRoot_rl = (RelativeLayout) view.findViewById(R.id.app_sep_inputSettingRoot_rl);
        ISbenDiValue_ev = (EditText) view.findViewById(R.id.app_sep_ISbenDiValue_ev);
        networkRoot_ll = (LinearLayout) view.findViewById(R.id.app_sep_networkRoot_ll);
        NWbenDiNeiWang_rl = (RelativeLayout) view.findViewById(R.id.app_sep_NWbenDiNeiWang_rl);
        // The two network rows act as a radio pair: a tap shows its own check image and hides the
        // other. The listeners read the image fields when clicked, after both are assigned below.
        NWbenDiNeiWang_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NWbenDiNeiWang_iv.setVisibility(View.VISIBLE);
                NWbenDiWaiWang_iv.setVisibility(View.GONE);
            }
        });
        NWbenDiNeiWang_iv = (ImageView) view.findViewById(R.id.app_sep_NWbenDiNeiWang_iv);
        NWbenDiWaiWang_rl = (RelativeLayout) view.findViewById(R.id.app_sep_NWbenDiWaiWang_rl);
        NWbenDiWaiWang_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NWbenDiNeiWang_iv.setVisibility(View.GONE);
                NWbenDiWaiWang_iv.setVisibility(View.VISIBLE);
            }
        });
        NWbenDiWaiWang_iv = (ImageView) view.findViewById(R.id.app_sep_NWbenDiWaiWang_iv);
        // Only the section for the current flag is made visible. The text field is pre-filled with
        // the value currently held in SettingDefaultValue and set to a plain-text keyboard.
        if (flag != null && flag.equals("ip")) {
            title_tv.setText(mContext.getResources().getString(R.string.fu_wu_qi_di_zhi));
            inputSettingRoot_rl.setVisibility(View.VISIBLE);
            ISbenDiValue_ev.setText(SettingDefaultValue.aquaAddress);
            ISbenDiValue_ev.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (flag != null && flag.equals("domain")) {
            title_tv.setText(mContext.getResources().getString(R.string.bian_ji_gong_si_yu_ming));
            inputSettingRoot_rl.setVisibility(View.VISIBLE);
            ISbenDiValue_ev.setText(SettingDefaultValue.domainUri);
            ISbenDiValue_ev.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (flag != null && flag.equals("network")) {
            title_tv.setText(mContext.getResources().getString(R.string.bian_jian_wang_luo_huan_jing));
            networkRoot_ll.setVisibility(View.VISIBLE);
            // compareTo(...) == 0 is an equality test here. Only "internet" or "intranet" shows a
            // check image; any other value leaves both images as the layout defines them.
            if (SettingDefaultValue.network.compareTo("internet") == 0) {
                NWbenDiWaiWang_iv.setVisibility(View.VISIBLE);
            } else if (SettingDefaultValue.network.compareTo("intranet") == 0) {
                NWbenDiNeiWang_iv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The store is "user_data", the same one LoginPage reads. Each saved value goes to MySysData
     * under its SP_ key and to the matching SettingDefaultValue setter. For ip and domain, an
     * empty trimmed field writes nothing, so the old value stays.
     */
    private void saveSettings() {
        MySysData sysData = new MySysData(getActivity().getApplicationContext(), "user_data");
        if (flag != null && flag.equals("ip")) {
            String value = ISbenDiValue_ev.getText().toString().trim();
            if (!TextUtils.isEmpty(value)) {
                sysData.putString(SettingDefaultValue.SP_aquaAddress, value);
                SettingDefaultValue.setAquaAddress(value);
            }
        } else if (flag != null && flag.equals("domain")) {
            String value = ISbenDiValue_ev.getText().toString().trim();
            if (!TextUtils.isEmpty(value)) {
                sysData.putString(SettingDefaultValue.SP_domainUri, value);
                SettingDefaultValue.setDomainUri(value);
            }
        } else if (flag != null && flag.equals("network")) {
            // The saved network comes from the visible check image: the NWbenDiNeiWang row stores
            // "intranet" and the NWbenDiWaiWang row stores "internet". If neither image is
            // visible, nothing is written.
            if (NWbenDiNeiWang_iv.getVisibility() == View.VISIBLE) {
                sysData.putString(SettingDefaultValue.SP_network, "intranet");
                SettingDefaultValue.setNetwork("intranet");
            } else if (NWbenDiWaiWang_iv.getVisibility() == View.VISIBLE) {
                sysData.putString(SettingDefaultValue.SP_network, "internet");
                SettingDefaultValue.setNetwork("internet");
            }
        }
        // The page goes back on every path, including when nothing was saved.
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
        // Hides the keyboard only while the fragment still has an activity.
        if (getActivity() != null) {
            ((MyActivity) getActivity()).hideSoftKeyboard();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
