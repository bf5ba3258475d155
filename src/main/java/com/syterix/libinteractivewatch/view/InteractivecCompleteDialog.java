/*
 * Shows a full-screen dialog that reports how long an interaction lasted and how many uses of a
 * ticket's quota remain. The constructor sets up the window, chooses scaling for the orientation
 * and status bar, sizes the views and places the close icon. After that, show or changeData fills
 * in the text from a Ticket and a seconds count. The ticket they store is handed to
 * OnCallBackListener when the records button is tapped.
 */
package com.syterix.libinteractivewatch.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libinteractivewatch.R;
import com.syterix.mylibaquapaas.transaction.Ticket;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

/**
 * @ClassName: InteractivecCompleteDialog
 * @Description: 互动完成提示框
 */
public class InteractivecCompleteDialog extends Dialog {

    /**
     * Static logger shared by every instance; it records each show, changeData, hide and dismiss
     * call.
     */
    private static Logger Log = Logger.getLogger(InteractivecCompleteDialog.class);

    /**
     * 关闭按钮位于框的上方
     */
    public static final String CLOSE_ICON_LOCATION_TOP = "close_icon_location_top";
    /**
     * 关闭按钮位于框的右侧
     */
    public static final String CLOSE_ICON_LOCATION_RIGHT = "close_icon_location_right";

    /**
     * @Description: 提示框回调接口
     */
    public interface OnCallBackListener {
        /**
         * @param _ticket: 授权对象
         * @Description: 查看互动记录回调
         */
        void viewInteractiveRecords(Ticket _ticket);
    }

    /**
     * May be null; the records button checks it before calling back.
     */
    private OnCallBackListener onCallBackListener = null;

    /**
     * Holds the ticket last accepted by show(Ticket, int) or changeData. It stays null if neither
     * has accepted one, for example after the inherited no-argument show.
     */
    private Ticket ticket;

    /**
     * Kept as a field so show and changeData can rewrite its text after the constructor has
     * inflated the layout.
     */
    private TextView timeAndNumber_tv = null;

    /**
     * @param _context          context
     * @param _bLandscape       是否为横屏
     * @param _bHaveStatusBar   是否有状态栏
     * @param _closeIconLocation: 关闭按钮位置
     * @param _callBackListener
     * @Description: 构造函数
     */
    public InteractivecCompleteDialog(Context _context, boolean _bLandscape, boolean _bHaveStatusBar, String _closeIconLocation, OnCallBackListener _callBackListener) {
        super(_context, R.style.liwDialogNormalStyle);
        onCallBackListener = _callBackListener;

        // FILL_PARENT has the same value as MATCH_PARENT, so the window covers the screen and the
        // dialog layout handles centring.
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(lp);
        setCancelable(true);

        if (_bLandscape) {/*横屏*/
            if (_bHaveStatusBar) {
                //有状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The DisplayUtil instance is not kept and is created only for its effect. It must
                // run before the DisplayUtil and ViewUtils size conversions below. The pair
                // differs by orientation and by whether a status bar takes part of the height.
                new DisplayUtil(_context, 1280, 671);
            } else {
                //全屏
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(_context, 1280, 720);
            }
        } else {/*竖屏*/
            if (_bHaveStatusBar) {
                //有状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(_context, 720, 1231);
            } else {
                //全屏
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(_context, 720, 1280);
            }
        }

        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View nodeView = inflater.inflate(R.layout.liw_interactive_complete_dialog, null);

        FrameLayout completeDlg_contentRoot_fl = nodeView.findViewById(R.id.liw_icdlg_contentRoot_fl);
        ViewUtils.setViewLayoutParams(completeDlg_contentRoot_fl, 588, 525);

        timeAndNumber_tv = nodeView.findViewById(R.id.liw_icdlg_timeAndNumber_tv);
        ViewUtils.setViewLayoutParams(timeAndNumber_tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new float[]{102, 175});
        timeAndNumber_tv.setTextSize(DisplayUtil.px2sp(21));

        TextView viewInteractiveRecordsBtn_tv = nodeView.findViewById(R.id.liw_icdlg_viewInteractiveRecordsBtn_tv);
        ViewUtils.setViewLayoutParams(viewInteractiveRecordsBtn_tv, 476, 64, new float[]{0, 0, 0, 20});
        viewInteractiveRecordsBtn_tv.setTextSize(DisplayUtil.px2sp(23));
        viewInteractiveRecordsBtn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener may open
                // another screen without this dialog still on top.
                InteractivecCompleteDialog.this.dismiss();
                if (onCallBackListener != null) {
                    onCallBackListener.viewInteractiveRecords(ticket);
                }
            }
        });

        ImageView closeIcon = nodeView.findViewById(R.id.liw_icdlg_closeIcon_iv);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InteractivecCompleteDialog.this.dismiss();
            }
        });
        // _closeIconLocation must not be null, because compareTo is called on it. Any value other
        // than the two constants leaves the icon with the placement from the layout file.
        if (_closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
            // The cast needs the icon's parent in the layout to be a RelativeLayout. TOP puts the
            // icon above the content frame, right edges aligned, with a 10-unit gap below it.
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            rParams.width = (int) DisplayUtil.widthpx2px(68f);
            rParams.height = (int) DisplayUtil.heightpx2px(68f);
            rParams.bottomMargin = (int) DisplayUtil.heightpx2px(10f);
            rParams.addRule(RelativeLayout.ABOVE, R.id.liw_icdlg_contentRoot_fl);
            rParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.liw_icdlg_contentRoot_fl);
            closeIcon.setLayoutParams(rParams);
        } else if (_closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
            // RIGHT puts the icon to the right of the content frame, top edges aligned, with a
            // 10-unit gap on its left.
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            rParams.width = (int) DisplayUtil.widthpx2px(68f);
            rParams.height = (int) DisplayUtil.heightpx2px(68f);
            rParams.leftMargin = (int) DisplayUtil.widthpx2px(10f);
            rParams.addRule(RelativeLayout.RIGHT_OF, R.id.liw_icdlg_contentRoot_fl);
            rParams.addRule(RelativeLayout.ALIGN_TOP, R.id.liw_icdlg_contentRoot_fl);
            closeIcon.setLayoutParams(rParams);
        }
        closeIcon.setImageResource(R.drawable.interactive_complete_dlg_close_bg);
        setContentView(nodeView);
    }

    /**
     * @param _seconds: 秒数
     * @Description: 将秒数转换为时间
     */
    private String formatSecondsToString(int _seconds) {
        // Splits total seconds into hours, minutes and seconds. For 3725: hour = 1, minute = (3725
        // - 3600) / 60 = 2, seconds = 5.
        int hour = _seconds / (60 * 60);
        int minute = (_seconds - hour * 60 * 60) / 60;
        int seconds = _seconds - hour * 60 * 60 - minute * 60;
        String result = "";
        // Without a full hour the hour part is dropped, so 125 seconds gives only 2 minutes 5
        // seconds.
        if (hour == 0) {
            result = minute + "分" + seconds + "秒";
        } else {
            result = hour + "小时" + minute + "分" + seconds + "秒";
        }
        return result;
    }

    /**
     * @param _ticket 授权对象
     * @param _time   秒
     * @Description: 显示
     */
    public void show(Ticket _ticket, int _time) {
        Log.info("show _ticket=" + _ticket + "; _time=" + _time);
        // A null ticket or a non-positive time leaves the dialog unshown and the text unchanged;
        // only the log line records the call.
        if ((_ticket != null) && (_time > 0)) {
            super.show();
            ticket = _ticket;
            String tip = formatSecondsToString(_time);
            // Remaining uses are the quota minus the used quota, floored at zero. For example,
            // quota 5 and used 7 gives -2, which shows as 0.
            int remain = ticket.offering_quota - ticket.offering_used_quota;
            if (remain < 0) {
                remain = 0;
            }
            timeAndNumber_tv.setText("(本次互动时间：" + tip + ",\n剩余互动次数：" + remain + "次)");
        }
    }

    /**
     * @param _ticket 授权对象
     * @param _time   秒
     * @Description: 更新数据
     */
    public void changeData(Ticket _ticket, int _time) {
        Log.info("changeData _ticket=" + _ticket + "; _time=" + _time);
        // Same checks and text as show, but the dialog's visibility is left as it is, so this can
        // refresh a dialog that is already open.
        if ((_ticket != null) && (_time > 0)) {
            ticket = _ticket;
            String tip = formatSecondsToString(_time);
            int remain = ticket.offering_quota - ticket.offering_used_quota;
            if (remain < 0) {
                remain = 0;
            }
            timeAndNumber_tv.setText("(本次互动时间：" + tip + ",\n剩余互动次数：" + remain + "次)");
        }
    }

    /**
     * @Description: 隐藏
     */
    @Override
    public void hide() {
        Log.info("hide");
        // Hiding here always ends in dismiss, so a hidden dialog cannot be brought back with show.
        super.hide();
        dismiss();
    }

    /**
     * @Description: 销毁
     */
    @Override
    public void dismiss() {
        Log.info("dismiss");
        super.dismiss();
    }
}
