/*
 * Full-screen overlay that shows one exercise under a title bar. It opens and closes by switching
 * the visibility of its inflated root layout, not by adding or removing views. The constructor
 * inflates the layout into this frame, sizes the title bar and back button through ViewUtils, and
 * wires the back button to hide(). show() fills the title and the embedded exercise view. show()
 * and hide() both consult isShow(), so the root layout's visibility is the only state they share.
 */
package com.syterix.libmyhomework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterix.libmyhomework.R;
import com.syterix.mylibaquapaas.assignment.Exercise;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

/**
 * @ClassName: OrgHomeworkView
 * @Description: 做题界面原题显示window
 */
public class OrgHomeworkView extends FrameLayout {

    private static Logger Log = Logger.getLogger(OrgHomeworkView.class);
    private LinearLayout root_ll = null;
    private TextView pageTitle_tv = null;
    private ExerciseView exerciseView_ev = null;

    public OrgHomeworkView(Context context) {
        this(context, null);
    }

    public OrgHomeworkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrgHomeworkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View mView = LayoutInflater.from(context).inflate(R.layout.modm_mhw_org_homework_view, this);

        root_ll = mView.findViewById(R.id.limhw_oehv_root_ll);
        // Returning true consumes every touch that reaches the root layout, so taps on empty parts
        // of the panel do not fall through to views behind it while it is visible.
        root_ll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RelativeLayout pageTitleRoot_rl = mView.findViewById(R.id.limhw_oehv_pageTitleRoot_rl);
        ViewUtils.setViewLayoutParams(pageTitleRoot_rl, ViewGroup.LayoutParams.MATCH_PARENT, 70);

        ImageView backBtn_iv = mView.findViewById(R.id.limhw_oehv_backBtn_iv);
        ViewUtils.setViewLayoutParams(backBtn_iv, 89, ViewGroup.LayoutParams.MATCH_PARENT);
        backBtn_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        pageTitle_tv = mView.findViewById(R.id.limhw_oehv_pageTitle_tv);
        // setTextSize(float) takes sp units, so the 30-pixel design size is converted with px2sp
        // first.
        pageTitle_tv.setTextSize(DisplayUtil.px2sp(30));

        exerciseView_ev = mView.findViewById(R.id.limhw_oehv_exerciseView_ev);
    }

    public void show(String pageTitle, Exercise _exercise) {
        Log.info("show pageTitle=" + pageTitle + "; _exercise=" + _exercise);
        // A null exercise leaves the panel as it is, hidden or showing, and changes neither the
        // title nor the content.
        if (_exercise != null) {
            if (!isShow()) {
                root_ll.setVisibility(VISIBLE);
            }
            pageTitle_tv.setText(pageTitle);
            exerciseView_ev.setData(_exercise, false, false);
        }
    }

    public void hide() {
        Log.info("hide");
        if (isShow()) {
            root_ll.setVisibility(GONE);
        }
    }

    public boolean isShow() {
        return root_ll.getVisibility() == VISIBLE;
    }
}
