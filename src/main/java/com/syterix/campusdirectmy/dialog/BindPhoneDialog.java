/*
 * Builds a full-screen dialog in which a logged-in user enters a phone number and an SMS code and
 * binds that phone to the account. Tapping the code button asks the server for a code. Its reply
 * may set a cooldown that downTimeHandler counts down once per second, with the button disabled
 * meanwhile. The submit button is enabled only while both fields have text, and its reply goes to
 * bindMobileHandler. Success sets isBindSuccess and dismisses. dismiss is the shared teardown for
 * every exit path (back, "later", hide and success). It stops the countdown, reports the bound
 * phone to the points service when binding succeeded, hides the keyboard and notifies the caller's
 * listener.
 */
package com.syterix.campusdirectmy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.campusdirectmy.R;
import com.syterix.aqua.appobject.AppUser;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.unionlogin.AppUnionLogin;
import com.syterix.unionlogin.aquapass.Points;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号的Dialog弹出框。
 *
 */
public class BindPhoneDialog extends Dialog {
    private static Logger Log = Logger.getLogger(BindPhoneDialog.class);

    private Activity activity = null;
    private InputMethodManager imm = null;
    private TextView getVerificationCodeBt_tv = null;
    private EditText phone_et = null;
    private EditText verificationCode_et = null;
    private TextView submitBt_tv = null;
    private ProgressBar progressBar_pb = null;
    /**
     * Seconds left in the code cooldown; it is set from the server's cooling_seconds and lowered
     * by one on each countdown tick.
     */
    private long downTime = 0;
    /**
     * Set only by a successful bind reply; dismiss reads it and clears it, so the points update
     * runs once per success.
     */
    private boolean isBindSuccess = false;
    private OnCallBackListener onCallBackListener = null;

    /**
     * 构造函数，设定自定义Dialog的内容。
     *
     * @param context activity.
     */
    public BindPhoneDialog(Activity context, OnCallBackListener cl) {
        super(context, R.style.liwDialogNormalStyle);
        Log.info("BindPhoneDialog");
        activity = context;
        onCallBackListener = cl;
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        setCancelable(true);
        // If the activity's decor view has no system UI visibility flags, the dialog drops the
        // fullscreen flag and DisplayUtil gets a 1231 design height. Otherwise the dialog goes
        // fullscreen and uses the 720×1280 design size.
        int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (systemUiVisibility == 0) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            new DisplayUtil(activity, 720, 1231);
        } else {
            //设置Dialog全屏
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            new DisplayUtil(activity, 720, 1280);
        }
        //页面宽高适配layout的id为1280×720分辨率
        LayoutInflater mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mLayoutInflater.inflate(R.layout.bind_phone_dialog, null);
        LinearLayout rootLL = (LinearLayout) contentView.findViewById(R.id.app_bpdlg_root_ll);
        // Any touch on the background hides the keyboard for both fields. Returning true consumes
        // the touch.
        rootLL.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard(phone_et);
                hideSoftKeyboard(verificationCode_et);
                return true;
            }
        });

        RelativeLayout titleRootRl = (RelativeLayout) contentView.findViewById(R.id.app_bpdlg_titleRoot_rl);
        ViewUtils.setViewLayoutParams(titleRootRl, LayoutParams.MATCH_PARENT, 70);

        ImageView backIv = (ImageView) contentView.findViewById(R.id.app_bpdlg_back_iv);
        ViewUtils.setViewLayoutParams(backIv, 89, LayoutParams.MATCH_PARENT);
        backIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView nextCome_tv = (TextView) contentView.findViewById(R.id.app_bpdlg_nextCome_tv);
        nextCome_tv.setTextSize(DisplayUtil.px2sp(24));
        nextCome_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title_tv = (TextView) contentView.findViewById(R.id.app_bpdlg_title_tv);
        title_tv.setTextSize(DisplayUtil.px2sp(34));

        ImageView topIcon_iv = (ImageView) contentView.findViewById(R.id.app_bpdlg_topIcon_iv);
        ViewUtils.setViewLayoutParams(topIcon_iv, 71, 85, new float[]{0, 60, 0, 32});

        TextView topTip_tv = (TextView) contentView.findViewById(R.id.app_bpdlg_topTip_tv);
        topTip_tv.setTextSize(DisplayUtil.px2sp(22));
        ViewUtils.setViewLayoutParams(topTip_tv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, new float[]{0, 0, 0, 25});

        LinearLayout editBtnRoot_ll = (LinearLayout) contentView.findViewById(R.id.app_bpdlg_editBtnRoot_ll);
        editBtnRoot_ll.setPadding((int) DisplayUtil.widthpx2px(57), 0, (int) DisplayUtil.widthpx2px(57), 0);

        RelativeLayout phoneRoot_rl = (RelativeLayout) contentView.findViewById(R.id.app_bpdlg_phoneRoot_rl);
        ViewUtils.setViewLayoutParams(phoneRoot_rl, LayoutParams.MATCH_PARENT, 101);
        getVerificationCodeBt_tv = (TextView) contentView.findViewById(R.id.app_bpdlg_getVerificationCodeBt_tv);
        getVerificationCodeBt_tv.setTextSize(DisplayUtil.px2sp(26));
        getVerificationCodeBt_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.info("getVerificationCodeBt_tv onClick");
                // Reads phone_et and progressBar_pb at click time; both are assigned later in the
                // constructor, so they are set before any click can arrive.
                if (getVerificationCodeBt_tv.isEnabled()) {
                    if (AppUnionLogin.mLocalService != null) {
                        ClassUser pasUser = AppUnionLogin.mLocalService.getPasSUser();
                        String phone = phone_et.getText().toString().trim();
                        // A request is sent only with a logged-in user and a non-blank trimmed
                        // phone; otherwise the tap does nothing and no spinner appears.
                        if (pasUser != null && pasUser.getIsLogin() && !TextUtils.isEmpty(phone)) {
                            progressBar_pb.setVisibility(View.VISIBLE);
                            pasUser.getAuthCode("bind-mobile", "sms", phone, "6digits", getAuthCodeHandler);
                        }
                    }
                }
            }
        });
        phone_et = (EditText) contentView.findViewById(R.id.app_bpdlg_phone_et);
        phone_et.setTextSize(DisplayUtil.px2sp(29));
        if (AppUnionLogin.mLocalService != null) {
            AppUser aquaUser = AppUnionLogin.mLocalService.getIecsAquaUser();
            // Prefills the phone only when the stored number is exactly 11 characters. This
            // happens before the watcher below is added, so the prefill does not call
            // chageSubmitBtStyle.
            if (aquaUser != null && !TextUtils.isEmpty(aquaUser.phone) && aquaUser.phone.length() == 11) {
                phone_et.setText(aquaUser.phone);
            }
        }
        // Each edit to either field re-checks whether the submit button should be enabled.
        phone_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                chageSubmitBtStyle();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        ViewUtils.setViewLayoutParams(contentView.findViewById(R.id.app_bpdlg_phoneLine_v), LayoutParams.MATCH_PARENT, 2);

        verificationCode_et = (EditText) contentView.findViewById(R.id.app_bpdlg_verificationCode_et);
        ViewUtils.setViewLayoutParams(verificationCode_et, LayoutParams.MATCH_PARENT, 101);
        verificationCode_et.setTextSize(DisplayUtil.px2sp(29));
        verificationCode_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                chageSubmitBtStyle();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        ViewUtils.setViewLayoutParams(contentView.findViewById(R.id.app_bpdlg_getVerificationCodeLine_v), LayoutParams.MATCH_PARENT, 2);

        submitBt_tv = (TextView) contentView.findViewById(R.id.app_bpdlg_submitBt_tv);
        ViewUtils.setViewLayoutParams(submitBt_tv, LayoutParams.MATCH_PARENT, 85, new float[]{0, 93});
        submitBt_tv.setTextSize(DisplayUtil.px2sp(30));
        submitBt_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.info("submitBt_tv onClick");
                if (submitBt_tv.isEnabled()) {
                    if (AppUnionLogin.mLocalService != null) {
                        ClassUser pasUser = AppUnionLogin.mLocalService.getPasSUser();
                        String phone = phone_et.getText().toString().trim();
                        String verificationCode = verificationCode_et.getText().toString().trim();
                        if (pasUser != null && pasUser.getIsLogin() && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verificationCode)) {
                            progressBar_pb.setVisibility(View.VISIBLE);
                            pasUser.bindMobile(phone, verificationCode, bindMobileHandler);
                        }
                    }
                }
            }
        });
        progressBar_pb = (ProgressBar) contentView.findViewById(R.id.app_bpdlg_progressBar_pb);
        setContentView(contentView);
    }

    /**
     * Enables the submit button with the blue background when both trimmed fields are non-empty,
     * and otherwise disables it with the grey background; the click handler checks isEnabled, so
     * this gates submission.
     */
    private void chageSubmitBtStyle() {
        Log.info("chageSubmitBtStyle");
        String phone = phone_et.getText().toString().trim();
        String verificationCode = verificationCode_et.getText().toString().trim();
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verificationCode)) {
            submitBt_tv.setEnabled(true);
            submitBt_tv.setBackgroundResource(R.drawable.app_bpdlg_submit_bt_border_bg_blue);
        } else {
            submitBt_tv.setEnabled(false);
            submitBt_tv.setBackgroundResource(R.drawable.app_bpdlg_submit_bt_border_bg_gray);
        }
    }

    /**
     * Created with a Handler() constructor, so it is bound to the looper of the thread that builds
     * the dialog; the bind result arrives here with what == 0 meaning success.
     */
    private Handler bindMobileHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("bindMobileHandler msg.what=" + msg.what);
            progressBar_pb.setVisibility(View.GONE);
            // Success sets the flag before dismiss so the points update inside dismiss sees it;
            // any other code keeps the dialog open and shows that code in a toast.
            if (msg.what == 0) {
                isBindSuccess = true;
                dismiss();
            } else {
                isBindSuccess = false;
                MyToast.show("绑定手机失败(" + msg.what + ")", Toast.LENGTH_LONG);
            }
            return false;
        }
    });

    /**
     * Handles the auth code reply: only what == 0 with a non-null obj is parsed, and obj is read
     * as a JSON string.
     */
    private Handler getAuthCodeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.info("getAuthCodeHandler msg.what=" + msg.what + "; msg.obj=" + msg.obj);
            progressBar_pb.setVisibility(View.GONE);
            if (msg.what == 0 && msg.obj != null) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    // A missing or null cooling_seconds starts no countdown. If it is present, the
                    // countdown is cancelled and then restarted at once, so a new reply replaces
                    // any cooldown already running. A malformed reply is only logged.
                    if (jsonObject.has("cooling_seconds") && !jsonObject.isNull("cooling_seconds")) {
                        downTime = jsonObject.getInt("cooling_seconds");
                        if (downTimeHandler != null) {
                            downTimeHandler.cancel();
                            downTimeHandler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
            return false;
        }
    });

    /**
     * Runs one tick per message, disabling the code button while downTime is zero or more. For
     * example, cooling_seconds 60 shows "60秒后重发" down to "0秒后重发", then one second later re-enables
     * the button with its normal text, about 61 seconds in all.
     */
    private MyRunLastHandler downTimeHandler = new MyRunLastHandler() {
        public void handleMessage(Message msg) {
            if (downTimeHandler != null) {
                // The null check means a dismissed dialog, whose handler field is cleared, stops
                // ticking even if a delayed message is still queued.
                if (downTime >= 0) {
                    getVerificationCodeBt_tv.setEnabled(false);
                    getVerificationCodeBt_tv.setBackgroundResource(R.drawable.app_bpdlg_verif_code_border_bg_gray);
                    getVerificationCodeBt_tv.setTextColor(activity.getResources().getColor(R.color.app_bpdlg_verif_code_txt_color_gray));
                    getVerificationCodeBt_tv.setText(downTime + "秒后重发");
                    --downTime;
                    // Each tick schedules the next one a second later, so the countdown keeps
                    // going on its own until downTime drops below zero.
                    downTimeHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    getVerificationCodeBt_tv.setEnabled(true);
                    getVerificationCodeBt_tv.setBackgroundResource(R.drawable.app_bpdlg_verif_code_border_bg_blue);
                    getVerificationCodeBt_tv.setTextColor(activity.getResources().getColor(R.color.app_bpdlg_verif_code_txt_color_blue));
                    getVerificationCodeBt_tv.setText(R.string.app_bpdlg_verif_code_txt);
                    downTimeHandler.cancel();
                }
            }
        }
    };

    /**
     * Hides the keyboard only when the field is attached to a window; without a window token there
     * is nothing to hide.
     */
    private void hideSoftKeyboard(EditText et) {
        if (imm != null && et != null) {
            IBinder windowToken = et.getWindowToken();
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    @Override
    public void show() {
        Log.info("show");
        super.show();
    }

    /**
     * Hiding is turned into a full dismiss, so a hidden dialog goes through the same teardown and
     * callback as any other exit.
     */
    @Override
    public void hide() {
        Log.info("hide");
        super.hide();
        dismiss();
    }

    /**
     * Every exit path ends here, so the teardown below runs on each close, whether or not the bind
     * succeeded.
     */
    @Override
    public void dismiss() {
        Log.info("dismiss");
        super.dismiss();
        progressBar_pb.setVisibility(View.GONE);
        if (downTimeHandler != null) {
            // Clearing the field stops later ticks and also keeps getAuthCodeHandler from starting
            // a new countdown on this instance.
            downTimeHandler.cancel();
            downTimeHandler = null;
        }
        // Reports the phone to the points service only after a successful bind, using the current
        // trimmed text in phone_et.
        if (isBindSuccess) {
            isBindSuccess = false;
            if (AppUnionLogin.mLocalService != null) {
                Points points = AppUnionLogin.mLocalService.getUserPoints();
                String phone = phone_et.getText().toString().trim();
                Log.info("bindMobileHandler points=" + points + "; phone=" + phone);
                if (points != null && !TextUtils.isEmpty(phone)) {
                    points.bindingPhone(phone_et.getText().toString().trim());
                }
            }
        }
        hideSoftKeyboard(phone_et);
        hideSoftKeyboard(verificationCode_et);
        // The listener is called on every dismiss, whether the bind succeeded or failed.
        if (onCallBackListener != null) {
            onCallBackListener.dismiss();
        }
    }

    /**
     * 回调接口
     */
    public interface OnCallBackListener {
        /**
         * Called once per dismiss of the dialog, after its own teardown is done.
         */
        public void dismiss();

    }

}
