/*
 * Scratch-paper overlay: a handwriting surface with a close button, hidden as soon as it is built.
 * show makes it visible at a given height and resets the pen to a non-scalable, non-draggable
 * marking mode with a width-10 black stroke. hide hides it and clears the surface image, so each
 * show starts blank. changeRootHeight uses the given height, or the full display height when the
 * value is not positive.
 */
package com.syterix.libmyhomework.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syterix.libcontrolscreenpoorhandwriting.ScreenPoorHandwriting;
import com.syterix.libmyhomework.R;
import com.syterix.mylibbase.fontsize.ViewUtils;
import com.syterix.mylibprintlog.Logger;

/**
 * 草稿纸 View
 */
public class DraftPaperView extends FrameLayout {
    private static Logger Log = Logger.getLogger(DraftPaperView.class);

    FrameLayout root_fl;
    ScreenPoorHandwriting screenPoorHandwriting_sph;
    ImageView closeBt_iv;

    /**
     * Kept so changeRootHeight can cast it to Activity to reach the window's display.
     */
    Context mContext;

    public DraftPaperView(Context context) {
        this(context, null);
    }

    public DraftPaperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraftPaperView(Context _context, AttributeSet attrs, int defStyleAttr) {
        super(_context, attrs, defStyleAttr);

        mContext = _context;

        View root = LayoutInflater.from(mContext).inflate(R.layout.modm_mhw_draft_pager_view, this);
        ViewUtils.autoFit(root);

        root_fl = (FrameLayout) root.findViewById(R.id.limhw_dpv_root_fl);

        screenPoorHandwriting_sph = (ScreenPoorHandwriting) root.findViewById(R.id.limhw_dpv_screenPoorHandwriting_sph);

        closeBt_iv = (ImageView) root.findViewById(R.id.limhw_dpv_closeBt_iv);
        closeBt_iv.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                hide();
            }
        });
        // Starts hidden; callers must call show to display it.
        hide();
    }

    /**
     * Pen settings are reapplied on every show, so changes made while hidden do not persist.
     */
    public void show(int _height) {
        Log.info("show");

        root_fl.setVisibility(VISIBLE);
        changeRootHeight(_height);
        screenPoorHandwriting_sph.setCanScaleAndDrag(false);
        screenPoorHandwriting_sph.setMark(true);
        screenPoorHandwriting_sph.setPaintStrokeWidth(10);
        screenPoorHandwriting_sph.setPaintColor(Color.BLACK);
    }

    public void hide() {
        Log.info("hide");

        root_fl.setVisibility(GONE);
        // Setting a null bitmap clears the drawing, so the next show starts on empty paper.
        screenPoorHandwriting_sph.setImageBitmap(null);
    }

    public boolean isShow() {
        return (root_fl.getVisibility() == VISIBLE);
    }

    public void changeRootHeight(int _height) {
        Log.info("changeRootHeight rootHeight=" + _height);

        FrameLayout.LayoutParams layoutParams = (LayoutParams) root_fl.getLayoutParams();
        // A positive height is used as given; zero or less falls back to the screen height, e.g.
        // show(0) on a 1920-pixel-high display gives 1920.
        if (_height > 0) {
            layoutParams.height = _height;
        } else {
            // Requires the constructing Context to be an Activity; any other Context makes this
            // cast throw ClassCastException.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            layoutParams.height = displayMetrics.heightPixels;
        }
        // Reassigning the layout params applies the new height to the root.
        root_fl.setLayoutParams(layoutParams);
    }
}
