/*
 * Builds a full-screen, cancelable dialog that shows a course description page in a WebView, with
 * a close icon placed either above or to the right of the content body. The constructor does all
 * the work in order: it sizes the window, inflates the layout, wires the close icon and WebView,
 * picks a DisplayUtil scaling basis from the icon location and status-bar flag, and then converts
 * fixed design pixel sizes into real sizes for each view. The colour scheme depends only on
 * whether a category array was passed. show, hide and dismiss add logging, and hide always ends in
 * dismiss.
 */
package com.syterix.libenglishcorner.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libenglishcorner.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.webview.MyWebChromeClient;
import com.syterix.mylibprintlog.Logger;

public class CourseDescriptionDialog extends Dialog {

    private static Logger Log = Logger.getLogger(CourseDescriptionDialog.class);

    private Context mContext = null;
    private boolean haveStatusBar = true;
    public static final String CLOSE_ICON_LOCATION_TOP = "close_icon_location_top";
    public static final String CLOSE_ICON_LOCATION_RIGHT = "close_icon_location_right";
    private String closeIconLocation = CLOSE_ICON_LOCATION_TOP;
    private String detailHTMLURL = null;
    private OnClickListener onClickListener = null;
    /**
     * Only tested against null to choose the green or the orange drawable set; the array's
     * elements are never read.
     */
    private String[] courseCategory = null;
    /**
     * Final and assigned once in the constructor; it is a field so that the progress callback
     * closure can reach it.
     */
    private final WebView mWv_mc_specific_note;

    /**
     * closeIconLocation must be non-null, because it is compared with compareTo before any null
     * check; a value other than the two constants skips both the scaling setup and the close icon
     * placement.
     */
    public CourseDescriptionDialog(Context context, boolean haveStatusBar,
                                   String closeIconLocation,
                                   String detailHTMLURL,
                                   String[] courseCategory, OnClickListener closeIconClick) {
        super(context, R.style.liwDialogNormalStyle);
        mContext = context;
        this.closeIconLocation = closeIconLocation;
        this.haveStatusBar = haveStatusBar;
        this.detailHTMLURL = detailHTMLURL;
        this.courseCategory = courseCategory;
        this.onClickListener = closeIconClick;


        // The window attributes are changed before setContentView so that the dialog window fills
        // the screen; the visible body is then sized and placed inside the inflated layout rather
        // than by the window.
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
        //设置可返回
        setCancelable(true);

        //通过对象布局文件的ID，获得这个布局文件的对象（实例化布局文件对象）
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.liw_tips_dialog_note, null);

        final ImageView closeIcon = (ImageView) v.findViewById(R.id.liw_tipsDlgCloseIcon_iv_CourseDescription);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's callback runs before dismiss, so it still sees the dialog as
                // showing.
                if (onClickListener != null) {
                    onClickListener.closeIconClick();
                }
                CourseDescriptionDialog.this.dismiss();
            }
        });

        final LinearLayout body = (LinearLayout) v.findViewById(R.id.liw_tipsDlgBody_ll_CourseDescription);
        final RelativeLayout bodyTitleRoot = (RelativeLayout) v.findViewById(R.id.liw_tipsDlgBodyTitleRoot_rl_CourseDescription);
        final ImageView bodyTitleIcon = (ImageView) v.findViewById(R.id.liw_tipsDlgBodyTitleIcon_iv_CourseDescription);
        final TextView bodyTitleTXT = (TextView) v.findViewById(R.id.liw_tipsDlgBodyTitleTXT_tv_CourseDescription);
        final FrameLayout bodyContentRoot = (FrameLayout) v.findViewById(R.id.liw_tipsDlgBodyContentRoot_ll_CourseDescription);
        mWv_mc_specific_note = (WebView) v.findViewById(R.id.wv_mc_specific_note);
        ProgressBar wv_mc_specific_note_pb = (ProgressBar) v.findViewById(R.id.wv_mc_specific_note_pb);
        //设置Webview缓存模式
        mWv_mc_specific_note.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // While the page loads, the background alpha is 100 out of 255; the progressBarHide
        // callback below drops it to 0.
        mWv_mc_specific_note.setBackgroundColor(Color.TRANSPARENT);
        mWv_mc_specific_note.getBackground().setAlpha(100);

        mWv_mc_specific_note.setFocusable(false);
        mWv_mc_specific_note.setFocusableInTouchMode(false);
        mWv_mc_specific_note.clearFocus();
        // The progress bar is handed to MyWebChromeClient, which calls progressBarHide through the
        // listener registered next.
        MyWebChromeClient mMyWebChromeClient = new MyWebChromeClient(getOwnerActivity(), wv_mc_specific_note_pb);
        mMyWebChromeClient.setCallBackListener(new MyWebChromeClient.CallBackListener() {
            @Override
            public void progressBarHide() {
                mWv_mc_specific_note.setBackgroundColor(Color.TRANSPARENT);
                mWv_mc_specific_note.getBackground().setAlpha(0);
            }
        });
        mWv_mc_specific_note.setWebChromeClient(mMyWebChromeClient);
        // The chrome client is attached before loadUrl so that progress events from the first load
        // reach it.
        mWv_mc_specific_note.loadUrl(detailHTMLURL);

        // The pair passed to DisplayUtil depends on the layout: 720 by 1231 for a top icon with a
        // status bar, 720 by 1280 without; 1280 by 671 for a right icon with a status bar, 1280 by
        // 720 without. The new instance is dropped, so it is created only for what its constructor
        // does, and it must run before the widthpx2px and heightpx2px calls below.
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

        RelativeLayout.LayoutParams bodyLayoutParams = (RelativeLayout.LayoutParams) body.getLayoutParams();
        // Sizes are in design pixels of the basis chosen above; the body's 690 height equals the
        // 120 title height plus the 570 content height set below.
        bodyLayoutParams.width = (int) DisplayUtil.widthpx2px(695);
        bodyLayoutParams.height = (int) DisplayUtil.heightpx2px(690);
        body.setLayoutParams(bodyLayoutParams);

        LinearLayout.LayoutParams bodyTitleRootLayoutParams = (LinearLayout.LayoutParams) bodyTitleRoot.getLayoutParams();
        bodyTitleRootLayoutParams.height = (int) DisplayUtil.heightpx2px(120);
        bodyTitleRoot.setLayoutParams(bodyTitleRootLayoutParams);

        RelativeLayout.LayoutParams bodyTitleIconLayoutParams = (RelativeLayout.LayoutParams) bodyTitleIcon.getLayoutParams();
        bodyTitleIconLayoutParams.width = (int) DisplayUtil.widthpx2px(56);
        bodyTitleIconLayoutParams.height = (int) DisplayUtil.heightpx2px(110);
        bodyTitleIconLayoutParams.rightMargin = (int) DisplayUtil.widthpx2px(14);
        bodyTitleIconLayoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(10);
        bodyTitleIcon.setLayoutParams(bodyTitleIconLayoutParams);

        // The title text size goes through px2sp, so it follows the same design basis as the view
        // sizes.
        bodyTitleTXT.setTextSize(DisplayUtil.px2sp(36));

        LinearLayout.LayoutParams bodyContentRootLayoutParams = (LinearLayout.LayoutParams) bodyContentRoot.getLayoutParams();
        bodyContentRootLayoutParams.height = (int) DisplayUtil.heightpx2px(570);
        bodyContentRoot.setLayoutParams(bodyContentRootLayoutParams);


        // With a top icon, it sits above the body with its right edge aligned to the body's right
        // edge and a 10-pixel gap below; with a right icon, it sits right of the body,
        // top-aligned, with a 10-pixel gap to the left.
        if (this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_TOP) == 0) {
            RelativeLayout.LayoutParams closeIconLayoutParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            closeIconLayoutParams.width = (int) DisplayUtil.widthpx2px(68);
            closeIconLayoutParams.height = (int) DisplayUtil.heightpx2px(68);
            closeIconLayoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(10);
            closeIconLayoutParams.addRule(RelativeLayout.ABOVE, R.id.liw_tipsDlgBody_ll_CourseDescription);
            closeIconLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.liw_tipsDlgBody_ll_CourseDescription);
            closeIcon.setLayoutParams(closeIconLayoutParams);
        } else if (this.closeIconLocation.compareTo(CLOSE_ICON_LOCATION_RIGHT) == 0) {
            RelativeLayout.LayoutParams closeIconLayoutParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            closeIconLayoutParams.width = (int) DisplayUtil.widthpx2px(68);
            closeIconLayoutParams.height = (int) DisplayUtil.heightpx2px(68);
            closeIconLayoutParams.leftMargin = (int) DisplayUtil.widthpx2px(10);
            closeIconLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.liw_tipsDlgBody_ll_CourseDescription);
            closeIconLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.liw_tipsDlgBody_ll_CourseDescription);
            closeIcon.setLayoutParams(closeIconLayoutParams);
        }

        // A non-null category array, even an empty one, selects the green backgrounds and icons;
        // null selects the orange set.
        if (courseCategory != null) {
            bodyTitleRoot.setBackgroundResource(R.drawable.liw_tips_dlg_title_border_bg_gre);
            bodyTitleIcon.setImageResource(R.drawable.lec_tips_dlg_title_icon_org_03);
            bodyContentRoot.setBackgroundResource(R.drawable.liw_tips_dlg_content_border_bg_gre);
            closeIcon.setImageResource(R.drawable.liw_dlg_colse_icon_gre);
        } else {
            bodyTitleRoot.setBackgroundResource(R.drawable.liw_tips_dlg_title_border_bg_org);
            bodyTitleIcon.setImageResource(R.drawable.liw_tips_dlg_title_icon_org);
            bodyContentRoot.setBackgroundResource(R.drawable.liw_tips_dlg_content_border_bg_org);
            closeIcon.setImageResource(R.drawable.liw_dlg_colse_icon_org);
        }
        // The content view is set last, after every layout parameter has been adjusted.
        this.setContentView(v);
    }

    @Override
    public void show() {
        Log.info("show");
        super.show();
    }

    @Override
    public void hide() {
        // Hiding is turned into dismissal, so a hidden dialog cannot be shown again as-is, and the
        // log shows both "hide" and "dismiss".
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
     * Gets a single call when the close icon is tapped, just before the dialog dismisses itself.
     */
    public interface OnClickListener {
        void closeIconClick();
    }

}
