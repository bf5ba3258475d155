/*
 * Full-screen overlay that shows an answered exercise status in an embedded answer view, behind a
 * title bar with a back button. Like the exercise window, it opens and closes only by switching
 * the visibility of its inflated root layout. show() and hide() both read that visibility through
 * isShow() before changing it. The constructor wires the back button to hide() and sizes the bar
 * and button through ViewUtils; the title text view is only sized here, never filled.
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
import com.syterix.mylibaquapaas.assignment.MyExerciseStatus;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

/**
 * 相关知识点提示，使用 MyExerciseAnswerView 实现
 */
public class WrongPointPromptView extends FrameLayout {

    private static Logger Log = Logger.getLogger(WrongPointPromptView.class);
    private LinearLayout root_ll = null;
    private MyExerciseAnswerView myExerciseAnswerView_meav = null;

    public WrongPointPromptView(Context context) {
        this(context, null);
    }

    public WrongPointPromptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrongPointPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View mView = LayoutInflater.from(context).inflate(R.layout.modm_mhw_wrong_point_prompt_view, this);

        root_ll = mView.findViewById(R.id.limhw_wppv_root_ll);
        // Consuming every touch on the root keeps taps on blank areas of the overlay from reaching
        // views underneath.
        root_ll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        RelativeLayout pageTitleRoot_rl = mView.findViewById(R.id.limhw_wppv_pageTitleRoot_rl);
        ViewUtils.setViewLayoutParams(pageTitleRoot_rl, ViewGroup.LayoutParams.MATCH_PARENT, 70);

        ImageView backBtn_iv = mView.findViewById(R.id.limhw_wppv_backBtn_iv);
        ViewUtils.setViewLayoutParams(backBtn_iv, 89, ViewGroup.LayoutParams.MATCH_PARENT);
        backBtn_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        TextView pageTitle_tv = mView.findViewById(R.id.limhw_wppv_pageTitle_tv);
        // px2sp converts the 30-pixel design size because setTextSize(float) expects sp.
        pageTitle_tv.setTextSize(DisplayUtil.px2sp(30));

        myExerciseAnswerView_meav = mView.findViewById(R.id.limhw_wppv_myExerciseAnswerView_meav);
    }

    public void show(MyExerciseStatus _myExerciseStatus) {
        Log.info("show _myExerciseStatus=" + _myExerciseStatus);
        // A null status is ignored: the overlay keeps its current visibility and content.
        if (_myExerciseStatus != null) {
            if (!isShow()) {
                root_ll.setVisibility(VISIBLE);
            }
            // The answer view is refreshed on every call, even when the overlay was already
            // showing.
            myExerciseAnswerView_meav.setData(_myExerciseStatus, true);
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
