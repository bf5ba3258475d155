/*
 * Builds a full-screen, non-cancelable prompt dialog with a tip text, an image beside it, two text
 * buttons and a close icon placed either above or to the right of the body. The constructor sizes
 * the window, inflates the layout, wires three click handlers that each run an optional callback
 * and then dismiss, picks a DisplayUtil scaling basis from the icon location and status-bar flag,
 * and converts fixed design pixel sizes into real view sizes. Because back does not cancel, the
 * three clickable views are the only ways the dialog closes from user input. hide is routed to
 * dismiss, and all three lifecycle methods log their calls.
 */
package com.syterix.libenglishcorner.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libenglishcorner.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class TipsDialog extends Dialog {

    private static Logger Log = Logger.getLogger(TipsDialog.class);

    private Context mContext = null;
    private boolean haveStatusBar = true;

    public static final String CLOSE_ICON_LOCATION_TOP = "close_icon_location_top";
    public static final String CLOSE_ICON_LOCATION_RIGHT = "close_icon_location_right";
    private String closeIconLocation = CLOSE_ICON_LOCATION_TOP;
    private String tip = null;
    /**
     * Each of these three callbacks may be null; the click handlers check for null and dismiss
     * either way.
     */
    private onClickListener button1Click = null;
    private onClickListener button2Click = null;
    private onClickListener closeIconClick = null;

    /**
     * closeIconLocation must be non-null, because compareTo is called on it; a value that matches
     * neither constant leaves the scaling basis unset here and the close icon with its layout
     * defaults. A null tip or button text shows as empty text.
     */
    public TipsDialog(Context context, boolean haveStatusBar,
                      String closeIconLocation,
                      String tip,
                      String button1Text, onClickListener button1Click,
                      String button2Text, onClickListener button2Click,
                      onClickListener closeIconClick) {
        super(context, R.style.lecDialogNormalStyle);
        mContext = context;
        this.closeIconLocation = closeIconLocation;
        this.haveStatusBar = haveStatusBar;
        this.tip = tip;
        this.button1Click = button1Click;
        this.button2Click = button2Click;
        this.closeIconClick = closeIconClick;

        // The window attributes are changed before setContentView so the dialog window covers the
        // whole screen; the body is then placed inside the inflated layout.
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        //去掉内边距
        decorView.setPadding(0, 0, 0, 0);
        //获得窗口对象的布局参数
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        //设置宽度
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置高度
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        //设置显示
        window.setAttributes(layoutParams);
        //设置不可返回
        setCancelable(false);

        //通过对象布局文件的ID，获得这个布局文件的对象（实例化布局文件对象）
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.lec_tips_dialog, null);

        final ImageView closeIcon = (ImageView) v.findViewById(R.id.lec_tipsDlgCloseIcon_iv);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so it still sees the dialog showing; the same
                // order holds for both buttons below.
                if (TipsDialog.this.closeIconClick != null)
                    TipsDialog.this.closeIconClick.onClick();
                TipsDialog.this.dismiss();
            }
        });

        final LinearLayout body = (LinearLayout) v.findViewById(R.id.lec_tipsDlgBody_ll);
        final RelativeLayout bodyTitleRoot = (RelativeLayout) v.findViewById(R.id.lec_tipsDlgBodyTitleRoot_rl);
        final ImageView bodyTitleIcon = (ImageView) v.findViewById(R.id.lec_tipsDlgBodyTitleIcon_iv);
        final TextView bodyTitleTXT = (TextView) v.findViewById(R.id.lec_tipsDlgBodyTitleTXT_tv);
        final LinearLayout bodyContentRoot = (LinearLayout) v.findViewById(R.id.lec_tipsDlgBodyContentRoot_ll);
        final LinearLayout bodyContentLayout = (LinearLayout) v.findViewById(R.id.lec_tipsDlgBodyContent_ll);
        final ImageView bodyContentIcon = (ImageView) v.findViewById(R.id.lec_tipsDlgBodyContent_iv);
        final TextView bodyContentTXT = (TextView) v.findViewById(R.id.lec_tipsDlgBodyContent_tv);
        bodyContentTXT.setText(this.tip);
        final LinearLayout bodyContentBtnsLayout = (LinearLayout) v.findViewById(R.id.lec_tipsDlgBodyContentBtns_ll);
        final TextView bodyBtn1TXT = (TextView) v.findViewById(R.id.lec_tipsDlgBodyContentBtn1_tv);
        bodyBtn1TXT.setText(button1Text);
        bodyBtn1TXT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TipsDialog.this.button1Click != null)
                    TipsDialog.this.button1Click.onClick();
                TipsDialog.this.dismiss();
            }
        });
        final TextView bodyBtn2TXT = (TextView) v.findViewById(R.id.lec_tipsDlgBodyContentBtn2_tv);
        bodyBtn2TXT.setText(button2Text);
        bodyBtn2TXT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TipsDialog.this.button2Click != null)
                    TipsDialog.this.button2Click.onClick();
                TipsDialog.this.dismiss();
            }
        });

        // The pair passed to DisplayUtil: 720 by 1231 for a top icon with a status bar, 720 by
        // 1280 without; 1280 by 671 for a right icon with a status bar, 1280 by 720 without. The
        // instance is discarded, so it exists only for its constructor's effect, which must come
        // before the conversions below.
        if (this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
            if (this.haveStatusBar) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(mContext, 720, 1231);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(mContext, 720, 1280);
            }
        } else if (this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
            if (this.haveStatusBar) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(mContext, 1280, 671);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                new DisplayUtil(mContext, 1280, 720);
            }
        }

        // Heights nest exactly: the body's 613 is the 118 title plus the 495 content root, and 495
        // is the 386 text and image row plus the 109 button row.
        RelativeLayout.LayoutParams bodyLayoutParams = (RelativeLayout.LayoutParams) body.getLayoutParams();
        bodyLayoutParams.width = (int) DisplayUtil.widthpx2px(695);
        bodyLayoutParams.height = (int) DisplayUtil.heightpx2px(613);
        body.setLayoutParams(bodyLayoutParams);

        LinearLayout.LayoutParams bodyTitleRootLayoutParams = (LinearLayout.LayoutParams) bodyTitleRoot.getLayoutParams();
        bodyTitleRootLayoutParams.height = (int) DisplayUtil.heightpx2px(118);
        bodyTitleRoot.setLayoutParams(bodyTitleRootLayoutParams);

        RelativeLayout.LayoutParams bodyTitleIconLayoutParams = (RelativeLayout.LayoutParams) bodyTitleIcon.getLayoutParams();
        // The title icon here is 20 by 54 design pixels, with a 14-pixel gap to its right.
        bodyTitleIconLayoutParams.width = (int) DisplayUtil.widthpx2px(20);
        bodyTitleIconLayoutParams.height = (int) DisplayUtil.heightpx2px(54);
        bodyTitleIconLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(14);
        bodyTitleIcon.setLayoutParams(bodyTitleIconLayoutParams);

        bodyTitleTXT.setTextSize(DisplayUtil.px2sp(36));

        LinearLayout.LayoutParams bodyContentRootLayoutParams = (LinearLayout.LayoutParams) bodyContentRoot.getLayoutParams();
        bodyContentRootLayoutParams.height = (int) DisplayUtil.heightpx2px(495);
        bodyContentRoot.setLayoutParams(bodyContentRootLayoutParams);

        LinearLayout.LayoutParams bodyContentLayoutParams = (LinearLayout.LayoutParams) bodyContentLayout.getLayoutParams();
        bodyContentLayoutParams.height = (int) DisplayUtil.heightpx2px(386);
        bodyContentLayout.setLayoutParams(bodyContentLayoutParams);
        // Across the 695-wide body, the image takes 347 and the text 348, which adds up to the
        // full width.
        LinearLayout.LayoutParams bodyContentIconLayoutParams = (LinearLayout.LayoutParams) bodyContentIcon.getLayoutParams();
        bodyContentIconLayoutParams.width = (int) DisplayUtil.widthpx2px(347);
        bodyContentIconLayoutParams.height = (int) DisplayUtil.heightpx2px(386);
        bodyContentIcon.setLayoutParams(bodyContentIconLayoutParams);
        LinearLayout.LayoutParams bodyContentTXTLayoutParams = (LinearLayout.LayoutParams) bodyContentTXT.getLayoutParams();
        bodyContentTXTLayoutParams.width = (int) DisplayUtil.widthpx2px(348);
        bodyContentTXTLayoutParams.height = (int) DisplayUtil.heightpx2px(386);
        bodyContentTXT.setLayoutParams(bodyContentTXTLayoutParams);
        // A right padding of 10 keeps the tip text off the body's right border inside its 348-wide
        // box.
        bodyContentTXT.setPadding(0, 0, (int) DisplayUtil.widthpx2px(10), 0);
        bodyContentTXT.setTextSize(DisplayUtil.px2sp(34));

        LinearLayout.LayoutParams bodyContentBtnsLayoutParams = (LinearLayout.LayoutParams) bodyContentBtnsLayout.getLayoutParams();
        bodyContentBtnsLayoutParams.height = (int) DisplayUtil.heightpx2px(109);
        bodyContentBtnsLayout.setLayoutParams(bodyContentBtnsLayoutParams);
        // Row width check: 16 padding + (5 + 321 + 5) + (5 + 321 + 5) + 16 padding = 694 of the
        // 695 body width, so both buttons fit on one line.
        bodyContentBtnsLayout.setPadding((int) DisplayUtil.widthpx2px(16), 0, (int) DisplayUtil.widthpx2px(16), 0);
        LinearLayout.LayoutParams bodyBtn1TXTLayoutParams = (LinearLayout.LayoutParams) bodyBtn1TXT.getLayoutParams();
        bodyBtn1TXTLayoutParams.width = (int) DisplayUtil.widthpx2px(321);
        bodyBtn1TXTLayoutParams.height = (int) DisplayUtil.heightpx2px(79);
        bodyBtn1TXTLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(5);
        bodyBtn1TXTLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(5);
        bodyBtn1TXT.setLayoutParams(bodyBtn1TXTLayoutParams);
        // Button text uses 28 through px2sp, smaller than the 34 tip text and the 36 title.
        bodyBtn1TXT.setTextSize(DisplayUtil.px2sp(28));
        LinearLayout.LayoutParams bodyBtn2TXTLayoutParams = (LinearLayout.LayoutParams) bodyBtn2TXT.getLayoutParams();
        bodyBtn2TXTLayoutParams.width = (int) DisplayUtil.widthpx2px(321);
        bodyBtn2TXTLayoutParams.height = (int) DisplayUtil.heightpx2px(79);
        bodyBtn2TXTLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(5);
        bodyBtn2TXTLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(5);
        bodyBtn2TXT.setLayoutParams(bodyBtn2TXTLayoutParams);
        bodyBtn2TXT.setTextSize(DisplayUtil.px2sp(28));

        // With a top icon, it sits above the body, right-aligned to it, with a 10-pixel gap below;
        // with a right icon, it sits right of the body, top-aligned, with a 10-pixel gap to the
        // left. The same image is set in both branches.
        if (this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
            RelativeLayout.LayoutParams closeIconLayoutParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            closeIconLayoutParams.width = (int) DisplayUtil.widthpx2px(68);
            closeIconLayoutParams.height = (int) DisplayUtil.heightpx2px(68);
            closeIconLayoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(10);
            closeIconLayoutParams.addRule(RelativeLayout.ABOVE, R.id.lec_tipsDlgBody_ll);
            closeIconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.lec_tipsDlgBody_ll);
            closeIcon.setLayoutParams(closeIconLayoutParams);
            closeIcon.setImageResource(R.drawable.lec_dlg_colse_icon);
        } else if (this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
            RelativeLayout.LayoutParams closeIconLayoutParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            closeIconLayoutParams.width = (int) DisplayUtil.widthpx2px(68);
            closeIconLayoutParams.height = (int) DisplayUtil.heightpx2px(68);
            closeIconLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(10);
            closeIconLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.lec_tipsDlgBody_ll);
            closeIconLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.lec_tipsDlgBody_ll);
            closeIcon.setLayoutParams(closeIconLayoutParams);
            closeIcon.setImageResource(R.drawable.lec_dlg_colse_icon);
        }

        // The content view is attached last, after every size and rule has been set.
        this.setContentView(v);
    }

    @Override
    public void show() {
        Log.info("show");
        super.show();
    }

    @Override
    public void hide() {
        Log.info("hide");
        super.hide();
        this.dismiss();
    }

    @Override
    public void dismiss() {
        Log.info("dismiss");
        super.dismiss();
    }


    /**
     * Takes no arguments, so a callback cannot tell which dialog or view triggered it except by
     * which field it was passed in as.
     */
    public interface onClickListener {
        public abstract void onClick();
    }
}
