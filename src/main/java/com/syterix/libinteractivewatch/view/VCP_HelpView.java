/*
 * Shows a help overlay inflated from a layout into this FrameLayout, with three background images
 * whose sizes are set in code. showHelpView makes the inner root visible and reapplies those
 * sizes. A touch-down anywhere on that root hides it and then notifies the optional
 * HelpViewCallBack. Visibility is tracked only on the inner root and never on this view, so isShow
 * reports the root's state.
 */
package com.syterix.libinteractivewatch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syterix.libinteractivewatch.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

public class VCP_HelpView extends FrameLayout {
    private static Logger Log = Logger.getLogger(VCP_HelpView.class);
    private Context mContext = null;
    private FrameLayout helpRoot_rl = null;
    private ImageView helpRightTopBg_iv = null;
    private ImageView helpLeftBottomBg_iv = null;
    private ImageView helpRightBottomBg_iv = null;

    /**
     * Optional listener. While null, hiding by touch still works but no one is notified.
     */
    private HelpViewCallBack helpViewCallBack = null;

    public VCP_HelpView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        // Passing this as the root attaches the layout's views inside this view and returns this
        // view, so the lookups below search its content.
        View layout = LayoutInflater.from(context).inflate(
                R.layout.liw_vcp_help_view, this);

        helpRoot_rl = (FrameLayout) layout.findViewById(R.id.liw_vcp_helpRoot_rl);
        // Only ACTION_DOWN hides the help. Returning true for every action consumes the whole
        // gesture, including the later move and up events.
        helpRoot_rl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // The root is hidden before the callback runs, so a callback that calls isShow
                    // sees false.
                    hideHelpView();
                    if (helpViewCallBack != null) {
                        helpViewCallBack.hideHelpClick();
                    }
                }
                return true;
            }
        });
        helpRightTopBg_iv = (ImageView) layout.findViewById(R.id.liw_vcp_helpRightTopBg_iv);
        helpLeftBottomBg_iv = (ImageView) layout.findViewById(R.id.liw_vcp_helpLeftBottomBg_iv);
        helpRightBottomBg_iv = (ImageView) layout.findViewById(R.id.liw_vcp_helpRightBottomBg_iv);

        // Must run after the three image fields are assigned, because it reads their layout
        // params.
        changeUISize();
    }

    public void setHelpViewCallBack(HelpViewCallBack helpViewCallBack) {
        this.helpViewCallBack = helpViewCallBack;
    }

    public VCP_HelpView(Context context) {
        this(context, null);
    }

    public VCP_HelpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 更改UI尺寸
     */
    public void changeUISize() {
        Log.info("changeUISize");

        // Each cast requires the image's parent to be a FrameLayout, or a ClassCastException is
        // thrown here. Widths go through the width helper and heights through the height helper,
        // so each axis is scaled separately and then truncated to int.
        FrameLayout.LayoutParams helpRightTopBg_layoutParams = (FrameLayout.LayoutParams) helpRightTopBg_iv.getLayoutParams();
        helpRightTopBg_layoutParams.width = (int) DisplayUtil.widthpx2px(403);
        helpRightTopBg_layoutParams.height = (int) DisplayUtil.heightpx2px(225);
        helpRightTopBg_iv.setLayoutParams(helpRightTopBg_layoutParams);

        FrameLayout.LayoutParams helpLeftBottomBg_layoutParams = (FrameLayout.LayoutParams) helpLeftBottomBg_iv.getLayoutParams();
        helpLeftBottomBg_layoutParams.width = (int) DisplayUtil.widthpx2px(1050);
        helpLeftBottomBg_layoutParams.height = (int) DisplayUtil.heightpx2px(412);
        helpLeftBottomBg_iv.setLayoutParams(helpLeftBottomBg_layoutParams);

        FrameLayout.LayoutParams helpRightBottomBg_layoutParams = (FrameLayout.LayoutParams) helpRightBottomBg_iv.getLayoutParams();
        helpRightBottomBg_layoutParams.width = (int) DisplayUtil.widthpx2px(230);
        helpRightBottomBg_layoutParams.height = (int) DisplayUtil.heightpx2px(412);
        helpRightBottomBg_iv.setLayoutParams(helpRightBottomBg_layoutParams);
    }

    /**
     * 显示帮助页面
     */
    public void showHelpView() {
        Log.info("showHelpView");
        helpRoot_rl.setVisibility(View.VISIBLE);
        // Sizes are reapplied on every show, not only at construction.
        changeUISize();
    }

    public void hideHelpView() {
        Log.info("hideHelpView");
        // GONE rather than INVISIBLE, so the hidden root takes no layout space and receives no
        // touches.
        helpRoot_rl.setVisibility(View.GONE);
    }

    public boolean isShow() {
        boolean ret = false;
        // INVISIBLE and GONE both count as not shown.
        if (helpRoot_rl.getVisibility() == View.VISIBLE) {
            ret = true;
        }
        Log.info("isShow ret=" + ret);
        return ret;
    }

    /**
     * HelpViewCallBack
     */
    public interface HelpViewCallBack {
        void hideHelpClick();
    }
}
