/*
 * Shows one caller-chosen drawable in a full-screen dialog: a single ImageView, centred
 * horizontally and pushed down by a top margin, inside a RelativeLayout.
 */
package com.syterix.libmyhomework.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syterix.libmyhomework.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;

public class ImageDialog extends FullScreenDialog {

    /**
     * Drawable ids that callers can pass as resId to show one of the two answer images.
     */
    public static final int IMG_RIGHT = R.drawable.right_answer;
    public static final int IMG_ERROR = R.drawable.wrong_answer;

    public ImageDialog(Context context, int resId) {
        super(context);
        // Size and top margin are fixed numbers scaled by DisplayUtil, the width by its width
        // conversion and both vertical values by its height conversion.
        int w = (int) DisplayUtil.widthpx2px(452);
        int h = (int) DisplayUtil.heightpx2px(173);
        int top = (int) DisplayUtil.heightpx2px(322);

        RelativeLayout root = new RelativeLayout(context);
        ImageView iv = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.topMargin = top;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iv.setLayoutParams(params);
        iv.setImageResource(resId);
        root.addView(iv);

        setContentView(root);
    }

}
