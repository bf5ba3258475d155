/*
 * Presents a page where the user sets a new parental-lock password after first proving the current
 * one. onCreateView forces portrait and reads a UnionGlobalData from the current page's JSON
 * parameters. From that it takes a ClassUser, and it goes back if either is missing. A
 * ParentsLockDialog then checks the existing password and stores it in oldpassword. The number
 * keyboard fills the four digit slots. Submit passes the old and new passwords to
 * classUser.resetParentLock, whose outcome arrives on resetParentLockHandler and either closes the
 * page or shows a failure toast.
 */
package com.syterix.campusdirectmy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.campusdirectmy.R;
import com.syterix.campusdirectmy.dialog.ParentsLockDialog;
import com.syterix.campusdirectmy.view.NumberKeyboardView;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentsLockPage extends MyFragment {
    private static Logger Log = Logger.getLogger(ParentsLockPage.class);
    /**
     * Resolved in onCreateView; while it is null, back() does nothing, so the page cannot leave on
     * its own.
     */
    private SingleActivityPageManager manager = null;
    UnionGlobalData unionGlobalData = null;
    ClassUser classUser = null;

    /**
     * 旧密码
     */
    String oldpassword = null;

    /**
     * Display slots for the entered digits, left to right; a single space marks a slot with no
     * digit yet.
     */
    TextView number1_tv = null;
    TextView number2_tv = null;
    TextView number3_tv = null;
    TextView number4_tv = null;
    /**
     * 数字键盘
     */
    NumberKeyboardView numberKeyboardView = null;
    /**
     * 输入家长锁密码对话框
     */
    ParentsLockDialog parentsLockDialog = null;

    /**
     * Taken from the container in onCreateView and used only to build the password dialog.
     */
    Context mContext = null;

    /**
     * 重置密码
     */
    private Handler resetParentLockHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The loading overlay shown by the submit click is hidden first for either outcome. A
            // what of 0 means the reset succeeded and the page closes; any other value keeps the
            // page open so the user can try again.
            Log.info("resetParentLockHandler msg.what=" + msg.what);
            InitMy.mainInterface.hiddenRotatingLoadingLayout();
            if (msg.what == 0) {
                back();
            } else {
                MyToast.show("设置家长锁失败",Toast.LENGTH_LONG);
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.info("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // Stored before any branch so the dialog can be created once the user is known.
        mContext = container.getContext();
        Activity activity = getActivity();
        if (activity != null) {
            // Portrait is requested only when the activity is not already set to it.
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // The page link holds the parameters passed by whichever page opened this one.
        manager = ActivityPageManager.getSingleActivityPageManagerByName(InitMy.activityName);
        if (manager != null) {
            SingleActivityPage page = manager.getCurrentPageLink();
            if (page != null) {
                JSONObject param = null;
                try {
                    param = page.getPageParameter();
                    if (param != null) {
                        if (param.has("unionGlobalData"))
                            if (!param.isNull("unionGlobalData")) {
                                // The value is an object placed in the JSON and cast directly. A
                                // JSONException is only logged, which leaves unionGlobalData null
                                // so the page goes back below.
                                unionGlobalData = (UnionGlobalData) param.get("unionGlobalData");
                            }
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
        // The layout is inflated even on the back-out paths, because onCreateView must still
        // return a view.
        View contentView = inflater.inflate(R.layout.parents_lock_page, container, false);
        if (unionGlobalData != null) {
            classUser = unionGlobalData.getPasSUser();
            if (classUser != null) {
                init(contentView);
                // The dialog opens over the built page; until its check succeeds, oldpassword
                // stays null.
                showParentsLockDialog();
            } else {
                // Without a user, init is skipped, so the digit slots and keyboard fields stay
                // null while the page navigates away.
                back();
            }
        } else {
            back();
        }
        return contentView;
    }

    private void init(View contentView) {
        Log.info("init");
        ImageView back_iv = (ImageView) contentView.findViewById(R.id.app_plp_back_iv);
        ViewUtils.setViewLayoutParams(back_iv, 89, 70);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        ImageView submit_iv = (ImageView) contentView.findViewById(R.id.app_plp_submit_iv);
        ViewUtils.setViewLayoutParams(submit_iv, 98, 70);
        submit_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here, not length. If the dialog check never succeeded,
                // oldpassword is still null when it is sent.
                String newpassword = numberKeyboardView.getPasswordStr();
                Log.info("submit_iv onClick");
                if (classUser != null && !TextUtils.isEmpty(newpassword)) {
                    // Hidden again in resetParentLockHandler once the reset reports back.
                    InitMy.mainInterface.showRotatingLoadingLayout();
                    classUser.resetParentLock(oldpassword, newpassword, resetParentLockHandler);
                } else {
                    MyToast.show("请输入家长锁密码",Toast.LENGTH_LONG);
                }
            }
        });
        TextView title_tv = (TextView) contentView.findViewById(R.id.app_plp_title_tv);
        title_tv.setTextSize(DisplayUtil.px2sp(30));
        TextView tip_tv = (TextView) contentView.findViewById(R.id.app_plp_tip_tv);
        tip_tv.setTextSize(DisplayUtil.px2sp(30));
        ViewUtils.setViewLayoutParams(tip_tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new float[]{0f, 0f, 0f, 80f});
        LinearLayout numberRoot = (LinearLayout) contentView.findViewById(R.id.app_plp_numberRoot_ll);
        // Tapping the digit row brings back the keyboard after the cancel action has hidden it.
        numberRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberKeyboardView.setVisibility(true);
            }
        });
        number1_tv = (TextView) contentView.findViewById(R.id.app_plp_number1_tv);
        number1_tv.setTextSize(DisplayUtil.px2sp(30));
        // Slots start blank; the keyboard callback rewrites all four after every change.
        number1_tv.setText(" ");
        ViewUtils.setViewLayoutParams(contentView.findViewById(R.id.app_plp_numberSpace1_v), 45, 5);
        number2_tv = (TextView) contentView.findViewById(R.id.app_plp_number2_tv);
        number2_tv.setTextSize(DisplayUtil.px2sp(30));
        number2_tv.setText(" ");
        ViewUtils.setViewLayoutParams(contentView.findViewById(R.id.app_plp_numberSpace2_v), 45, 5);
        number3_tv = (TextView) contentView.findViewById(R.id.app_plp_number3_tv);
        number3_tv.setTextSize(DisplayUtil.px2sp(30));
        number3_tv.setText(" ");
        ViewUtils.setViewLayoutParams(contentView.findViewById(R.id.app_plp_numberSpace3_v), 45, 5);
        number4_tv = (TextView) contentView.findViewById(R.id.app_plp_number4_tv);
        number4_tv.setTextSize(DisplayUtil.px2sp(30));
        number4_tv.setText(" ");
        numberKeyboardView = (NumberKeyboardView) contentView.findViewById(R.id.app_plp_numberKeyboardView_nkbv);
        numberKeyboardView.setOnCallBackListener(new NumberKeyboardView.OnCallBackListener() {
            @Override
            public void itemClick(String action, ArrayList<String> passwordArray) {
                Log.info("itemClick action=" + action);
                if (!TextUtils.isEmpty(action)) {
                    if (action.compareTo("action_number") == 0 || action.compareTo("action_delete") == 0) {
                        if (passwordArray.size() == 4) {
                            number1_tv.setText(passwordArray.get(0));
                            number2_tv.setText(passwordArray.get(1));
                            number3_tv.setText(passwordArray.get(2));
                            number4_tv.setText(passwordArray.get(3));
                        } else if (passwordArray.size() == 3) {
                            number1_tv.setText(passwordArray.get(0));
                            number2_tv.setText(passwordArray.get(1));
                            number3_tv.setText(passwordArray.get(2));
                            number4_tv.setText(" ");
                        } else if (passwordArray.size() == 2) {
                            number1_tv.setText(passwordArray.get(0));
                            number2_tv.setText(passwordArray.get(1));
                            number3_tv.setText(" ");
                            number4_tv.setText(" ");
                        } else if (passwordArray.size() == 1) {
                            number1_tv.setText(passwordArray.get(0));
                            number2_tv.setText(" ");
                            number3_tv.setText(" ");
                            number4_tv.setText(" ");
                        } else {
                            number1_tv.setText(" ");
                            number2_tv.setText(" ");
                            number3_tv.setText(" ");
                            number4_tv.setText(" ");
                        }
                    } else if (action.compareTo("action_cancel") == 0) {
                        // Cancel only hides the keyboard; the digits typed so far stay in the
                        // slots and in the keyboard.
                        numberKeyboardView.setVisibility(false);
                    }
                }
            }
        });
    }

    /**
     * 显示家长锁对话框
     */
    private void showParentsLockDialog() {
        Log.info("showParentsLockDialog");
        // Closing the dialog leaves the page. A successful check hands over the verified password,
        // which becomes the old password that submit sends to resetParentLock.
        parentsLockDialog = new ParentsLockDialog(mContext, true, classUser, true, new ParentsLockDialog.OnClickListener() {
            @Override
            public void closeIconClick() {
                back();
            }

            @Override
            public void checkPasswordSuccess(String password) {
                oldpassword = password;
            }
        });
        parentsLockDialog.show();
    }

    public void back() {
        Log.info("back");
        // The manager is null when the page lookup failed in onCreateView.
        if (manager != null) {
            manager.back();
        }
    }

    @Override
    public void onResume() {
        Log.info("onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.info("onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.info("onDestroy");
        // The dialog is dismissed before the fragment is torn down so it does not outlive the page
        // that owns it.
        if (parentsLockDialog != null) {
            parentsLockDialog.dismiss();
        }
        super.onDestroy();
    }
}
