/*
 * Shows a temporary authorization code for the current user, both as a QR image and as eight
 * single-character boxes, under a bar that shrinks each second until the code expires.
 * onCreateView forces portrait and reads a UnionGlobalData from the current page's parameters.
 * When that yields a user, initView builds the views and asks UserTempID for a code.
 * getTempIDHandler fills in the code and starts timeHandler, which ticks once a second. When the
 * countdown runs out, timeHandler requests a fresh code, so the two handlers run in a loop until
 * onDestroy sets destroyed and cancels the timer.
 */
package com.syterix.campusdirectmy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.campusdirectmy.R;
import com.syterix.mydatatif.UnionGlobalData;
import com.syterix.mylibaquapaas.UserTempID;
import com.syterix.mylibaquapaas.edu.ClassUser;
import com.syterix.mylibbase.MyToast;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.handler.MyRunLastHandler;
import com.syterix.mylibpagemanager.ActivityPageManager;
import com.syterix.mylibpagemanager.SingleActivityPage;
import com.syterix.mylibpagemanager.SingleActivityPageManager;
import com.syterix.mylibpagemanager.lib.MyFragment;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibqrcode.QRCode;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权码页面
 */
public class SettingCodePage extends MyFragment {

    private static Logger Log = Logger.getLogger(SettingCodePage.class);

    private ImageButton back_imb = null;
    private ImageButton done_imb = null;
    private TextView title_tv = null;
    private ImageView code_img = null;
    /**
     * Boxes for the code's characters in display order; a code longer than eight characters shows
     * only its first eight here.
     */
    private ArrayList<TextView> codeList = new ArrayList<>();
    private TextView remain_progress_tv = null;
    private TextView text_tv_tip = null;
    /**
     * Seconds left in the current code's lifetime, reset from each new code and counted down by
     * timeHandler.
     */
    private int validTime = 0;
    /**
     * Pixels removed from the bar on each one-second tick.
     */
    private int reduceWith = 0;
    /**
     * Full bar width, measured once while still 0 and then reused for every later code.
     */
    private int progressLength = 0;
    /**
     * Set in onDestroy so a code result that arrives afterwards is dropped before it touches any
     * view.
     */
    private boolean destroyed = false;
    UnionGlobalData unionGlobalData = null;
    ClassUser classUser = null;
    UserTempID userTempID = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity != null) {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(InitMy.activityName);
        if (manager != null) {
            SingleActivityPage page = manager.getCurrentPageLink();
            if (page != null) {
                JSONObject param = null;
                try {
                    param = page.getPageParameter();
                    if (param != null) {
                        if (param.has("unionGlobalData"))
                            if (!param.isNull("unionGlobalData")) {
                                unionGlobalData = (UnionGlobalData) param.get("unionGlobalData");
                            }
                    }
                } catch (JSONException e) {
                    ConfigureLog4J.printStackTrace(e, Log);
                }
            }
        }
        View contentView = inflater.inflate(R.layout.setting_code_page, container, false);
        // Without a user, the inflated layout is returned unfilled and no code is ever requested;
        // the page stays open.
        if (unionGlobalData != null) {
            classUser = unionGlobalData.getPasSUser();
            if (classUser != null) {
                initView(contentView);
            }
        }
        return contentView;
    }

    /**
     * 点击事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        // Only the back button is handled; the right-hand title button is hidden in initView.
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.pageTitleViewLeft_ib) {
                SingleActivityPageManager manager = ActivityPageManager.getSingleActivityPageManagerByName(InitMy.activityName);
                if (manager != null) {
                    manager.back();
                }
            }
        }
    };

    private void initView(View view) {
        back_imb = (ImageButton) view.findViewById(R.id.pageTitleViewLeft_ib);
        back_imb.setOnClickListener(onClickListener);
        done_imb = (ImageButton) view.findViewById(R.id.pageTitleViewRight_ib);
        // INVISIBLE keeps the button's space in the title bar.
        done_imb.setVisibility(View.INVISIBLE);
        code_img = (ImageView) view.findViewById(R.id.code_img);
        title_tv = (TextView) view.findViewById(R.id.pageTitleViewTitle_tv);
        title_tv.setText("授权码");
        TextView code_tv_one = (TextView) view.findViewById(R.id.code_number_one);
        codeList.add(code_tv_one);
        TextView code_tv_two = (TextView) view.findViewById(R.id.code_number_two);
        codeList.add(code_tv_two);
        TextView code_tv_three = (TextView) view.findViewById(R.id.code_number_three);
        codeList.add(code_tv_three);
        TextView code_tv_four = (TextView) view.findViewById(R.id.code_number_four);
        codeList.add(code_tv_four);
        TextView code_tv_five = (TextView) view.findViewById(R.id.code_number_five);
        codeList.add(code_tv_five);
        TextView code_tv_six = (TextView) view.findViewById(R.id.code_number_six);
        codeList.add(code_tv_six);
        TextView code_tv_seven = (TextView) view.findViewById(R.id.code_number_seven);
        codeList.add(code_tv_seven);
        TextView code_tv_eight = (TextView) view.findViewById(R.id.code_number_eight);
        codeList.add(code_tv_eight);
        remain_progress_tv = (TextView) view.findViewById(R.id.remain_progress_tv);
        text_tv_tip = (TextView) view.findViewById(R.id.text_tv_tip);
        // The overlay is hidden again at the top of getTempIDHandler, whatever the result.
        InitMy.mainInterface.showRotatingLoadingLayout();
        userTempID = new UserTempID(classUser);
        // The result is read from userTempID's id and life_time_in_second fields, not from the
        // message.
        userTempID.get(getTempIDHandler);
    }

    private Handler getTempIDHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The overlay is hidden before the destroyed check so it is not left showing when the
            // page is gone.
            InitMy.mainInterface.hiddenRotatingLoadingLayout();
            if (destroyed) {
                return false;
            }
            // A missing message or payload counts as a fetch failure. A non-zero what with a
            // payload is reported as an unknown user.
            if (msg != null && msg.obj != null) {
                if (msg.what == 0) {
                    if (!TextUtils.isEmpty(userTempID.id)) {
                        String string = userTempID.id;
                        // The QR bitmap is sized by DisplayUtil conversions; a null bitmap leaves
                        // the previous image in place.
                        Bitmap bitmap = QRCode.createQRImage(string, (int) DisplayUtil.widthpx2px(379), (int) DisplayUtil.heightpx2px(381));
                        if (bitmap != null) {
                            code_img.setImageBitmap(bitmap);
                        }
                        int stringLength = string.length();
                        // Example: the code "AB12CD34" puts "A" in the first box through "4" in
                        // the eighth. A shorter code leaves the remaining boxes with whatever text
                        // they held before.
                        for (int i = 0; i < stringLength; i++) {
                            if (i < codeList.size()) {
                                codeList.get(i).setText(string.substring(i, i + 1));//逐个截取字符
                            }
                        }
                    }
                    if (userTempID.life_time_in_second > 0) {
                        text_tv_tip.setText("该授权码" + userTempID.life_time_in_second + "秒内有效");
                        //获取进度条的宽度，并且逐秒递减
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) remain_progress_tv.getLayoutParams();
                        // Each new code resets the bar to full width before the countdown starts.
                        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        remain_progress_tv.setLayoutParams(params);
                        //获取进度条的长度
                        if (progressLength == 0) {
                            // getWidth reports the width from the last layout pass, not the one
                            // just requested. If the bar has not been laid out yet this stays 0,
                            // every step becomes 0, and the measurement is retried on the next
                            // code.
                            progressLength = remain_progress_tv.getWidth();
                        }
                        //算出每秒递减的数值
                        reduceWith = progressLength / userTempID.life_time_in_second;
                        //重置时间
                        validTime = userTempID.life_time_in_second;
                        // Example: a 600 px bar and a 60-second lifetime give a 10 px step.
                        // Integer division drops any remainder, which the final tick clears by
                        // setting the width to 0.
                        timeHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                } else {
                    MyToast.show("用户不存在", Toast.LENGTH_SHORT);
                }
            } else {
                MyToast.show("获取授权码失败", Toast.LENGTH_SHORT);
            }
            return false;
        }
    });

    /**
     * Each tick cancels the handler first, then either schedules the next tick one second later or
     * fetches a new code.
     */
    private MyRunLastHandler timeHandler = new MyRunLastHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            timeHandler.cancel();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) remain_progress_tv.getLayoutParams();
            // Example: with validTime 60, sixty ticks each shrink the bar and count down. The
            // sixty-first tick finds 0, empties the bar and requests a new code.
            if (validTime > 0) {
                //递减进度条宽度
                params.width = remain_progress_tv.getWidth() - reduceWith;
                remain_progress_tv.setLayoutParams(params);
                timeHandler.sendEmptyMessageDelayed(0, 1000);
                validTime--;
            } else {
                params.width = 0;
                remain_progress_tv.setLayoutParams(params);
                InitMy.mainInterface.showRotatingLoadingLayout();
                // The new result re-enters getTempIDHandler, which resets validTime and restarts
                // the ticks using the cached progressLength.
                userTempID.get(getTempIDHandler);
            }
            return false;
        }
    });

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
        // Set before the timer is cancelled so a code fetch still in flight is ignored when it
        // returns.
        destroyed = true;
        timeHandler.cancel();
        codeList.clear();
        super.onDestroy();
    }
}
