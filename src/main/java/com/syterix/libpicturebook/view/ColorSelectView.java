/*
 * Pops up a panel of ten color swatches over an anchor view and reports the color the user picks.
 * The constructor inflates the layout into this view, binds each of the ten images to one entry of
 * selectColors, and then sizes everything through changeUISize. show positions the inner root_ll
 * above the anchor and makes it visible. A swatch click passes that swatch's color to the
 * registered listener and then hides the panel. The visibility of root_ll is the only state that
 * show, hide and isShow share.
 */
package com.syterix.libpicturebook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syterix.libpicturebook.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibprintlog.Logger;

/**
 * The inflated layout becomes this view's child, and show moves the panel by rewriting root_ll's
 * margins rather than by moving this view itself.
 */
public class ColorSelectView extends LinearLayout {
    private static Logger Log = Logger.getLogger(ColorSelectView.class);
    /**
     * Receives the chosen color as a packed ARGB int, exactly as stored in selectColors. It is
     * called before the panel hides.
     */
    public static interface OnClickListener {
        void selectColorClick(int color);
    }
    /**
     * Ten packed ARGB colors in swatch order: image N reports selectColors[N - 1]. Reordering this
     * array changes what each swatch returns without any change to the layout. The array must keep
     * at least ten entries, or a click on a later swatch throws ArrayIndexOutOfBoundsException.
     */
    private int[] selectColors = new int[]{ 0xffff0000, 0xffffff00, 0xffff4000, 0xff808080, 0xff000000,
            0xff0000ff, 0xff00ff00, 0xfffc00ff, 0xffffa8b7, 0xff804000
    };
    /**
     * This is the panel that is actually shown, hidden and moved; the enclosing view stays where
     * it is.
     */
    private LinearLayout root_ll = null;
    /**
     * A spacer that is only sized, in changeUISize; nothing else reads it.
     */
    private View centerSpace_v = null;
    /**
     * The ten swatch images, looked up once in the constructor and resized in changeUISize.
     */
    private ImageView maColorSelect1_iv = null, maColorSelect2_iv = null, maColorSelect3_iv = null;
    private ImageView maColorSelect4_iv = null, maColorSelect5_iv = null, maColorSelect6_iv = null;
    private ImageView maColorSelect7_iv = null, maColorSelect8_iv = null, maColorSelect9_iv = null,
            maColorSelect10_iv = null;
    /**
     * Null until setOnClickListener is called. Until then, clicks still hide the panel but report
     * nothing.
     */
    private ColorSelectView.OnClickListener onClickListener = null;

    public ColorSelectView(Context context) {
        this(context, null);
    }

    /**
     * Both shorter constructors funnel into the three-argument one, so inflation and wiring happen
     * on every path, including inflation from XML.
     */
    public ColorSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout as a child and returns this view, so
        // the findViewById calls below search inside it.
        LayoutInflater LayoutInflater = android.view.LayoutInflater.from(context);
        View view = LayoutInflater.inflate(R.layout.liw_cwp_more_color_select_view, this);
        root_ll = (LinearLayout) view.findViewById(R.id.liw_cwp_mcsv_root_ll);
        centerSpace_v = view.findViewById(R.id.liw_cwp_mcsv_centerSpace_v);
        // Each lookup must find its id. A missing id returns null, and the following
        // setOnClickListener call would then throw.
        maColorSelect1_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect1_iv);
        // All ten handlers follow the same pattern: report the color if a listener is set, then
        // hide the panel whether or not one was set.
        maColorSelect1_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ColorSelectView.this.onClickListener != null) {
                    ColorSelectView.this.onClickListener.selectColorClick(selectColors[0]);
                }
                hide();
            }
        });
        maColorSelect2_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect2_iv);
        maColorSelect2_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ColorSelectView.this.onClickListener != null) {
                    ColorSelectView.this.onClickListener.selectColorClick(selectColors[1]);
                }
                hide();
            }
        });
        maColorSelect3_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect3_iv);
        maColorSelect3_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ColorSelectView.this.onClickListener != null) {
                    ColorSelectView.this.onClickListener.selectColorClick(selectColors[2]);
                }
                hide();
            }
        });
        maColorSelect4_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect4_iv);
        maColorSelect4_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ColorSelectView.this.onClickListener != null) {
                    ColorSelectView.this.onClickListener.selectColorClick(selectColors[3]);
                }
                hide();
            }
        });
        maColorSelect5_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect5_iv);
        maColorSelect5_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ColorSelectView.this.onClickListener != null) {
                    ColorSelectView.this.onClickListener.selectColorClick(selectColors[4]);
                }
                hide();
            }
        });
        maColorSelect6_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect6_iv);
        maColorSelect6_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ColorSelectView.this.onClickListener != null) {
                    ColorSelectView.this.onClickListener.selectColorClick(selectColors[5]);
                }
                hide();
            }
        });
        maColorSelect7_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect7_iv);
        maColorSelect7_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ColorSelectView.this.onClickListener != null) {
                    ColorSelectView.this.onClickListener.selectColorClick(selectColors[6]);
                }
                hide();
            }
        });
        maColorSelect8_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect8_iv);
        maColorSelect8_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ColorSelectView.this.onClickListener != null) {
                    ColorSelectView.this.onClickListener.selectColorClick(selectColors[7]);
                }
                hide();
            }
        });
        maColorSelect9_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect9_iv);
        maColorSelect9_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ColorSelectView.this.onClickListener != null) {
                    ColorSelectView.this.onClickListener.selectColorClick(selectColors[8]);
                }
                hide();
            }
        });
        maColorSelect10_iv = (ImageView) view.findViewById(R.id.liw_cwp_maColorSelect10_iv);
        maColorSelect10_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ColorSelectView.this.onClickListener != null) {
                    ColorSelectView.this.onClickListener.selectColorClick(selectColors[9]);
                }
                hide();
            }
        });
        // This must run after every field above is assigned, because changeUISize dereferences
        // root_ll, centerSpace_v and all ten images.
        changeUISize();
    }

    /**
     * This overloads View.setOnClickListener rather than overriding it, because the parameter type
     * differs. Passing a View.OnClickListener reaches the inherited method and does not affect
     * swatch clicks. Passing null turns reporting off.
     */
    public void setOnClickListener(ColorSelectView.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Applies absolute values converted by DisplayUtil, so repeated calls produce the same sizes
     * instead of compounding them. Each getLayoutParams result is cast to
     * LinearLayout.LayoutParams, which requires the parent of every resized view to be a
     * LinearLayout.
     */
    public void changeUISize() {
        Log.info("changeUISize");
        // Sets padding of 8 on each side and 25 on top and bottom, each truncated to int after
        // conversion.
        root_ll.setPadding((int) DisplayUtil.widthpx2px(8), (int) DisplayUtil.heightpx2px(25),
                (int) DisplayUtil.widthpx2px(8), (int) DisplayUtil.heightpx2px(25));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) centerSpace_v.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.widthpx2px(10);
        layoutParams.height = (int) DisplayUtil.heightpx2px(10);
        // setLayoutParams is needed after the params are changed in place, so that the view
        // requests a new layout.
        centerSpace_v.setLayoutParams(layoutParams);

        // Swatches 1 and 6 get only a bottom margin, and swatches 5 and 10 only a top margin. The
        // 9-unit gaps therefore fall between neighbours in each run of five, and not at the outer
        // ends of the runs.
        layoutParams = (LinearLayout.LayoutParams) maColorSelect1_iv.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.widthpx2px(52);
        layoutParams.height = (int) DisplayUtil.heightpx2px(52);
        layoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(9);
        maColorSelect1_iv.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) maColorSelect2_iv.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.widthpx2px(52);
        layoutParams.height = (int) DisplayUtil.heightpx2px(52);
        layoutParams.topMargin = (int) DisplayUtil.heightpx2px(9);
        layoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(9);
        maColorSelect2_iv.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) maColorSelect3_iv.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.widthpx2px(52);
        layoutParams.height = (int) DisplayUtil.heightpx2px(52);
        layoutParams.topMargin = (int) DisplayUtil.heightpx2px(9);
        layoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(9);
        maColorSelect3_iv.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) maColorSelect4_iv.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.widthpx2px(52);
        layoutParams.height = (int) DisplayUtil.heightpx2px(52);
        layoutParams.topMargin = (int) DisplayUtil.heightpx2px(9);
        layoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(9);
        maColorSelect4_iv.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) maColorSelect5_iv.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.widthpx2px(52);
        layoutParams.height = (int) DisplayUtil.heightpx2px(52);
        layoutParams.topMargin = (int) DisplayUtil.heightpx2px(9);
        maColorSelect5_iv.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) maColorSelect6_iv.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.widthpx2px(52);
        layoutParams.height = (int) DisplayUtil.heightpx2px(52);
        layoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(9);
        maColorSelect6_iv.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) maColorSelect7_iv.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.widthpx2px(52);
        layoutParams.height = (int) DisplayUtil.heightpx2px(52);
        layoutParams.topMargin = (int) DisplayUtil.heightpx2px(9);
        layoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(9);
        maColorSelect7_iv.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) maColorSelect8_iv.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.widthpx2px(52);
        layoutParams.height = (int) DisplayUtil.heightpx2px(52);
        layoutParams.topMargin = (int) DisplayUtil.heightpx2px(9);
        layoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(9);
        maColorSelect8_iv.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) maColorSelect9_iv.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.widthpx2px(52);
        layoutParams.height = (int) DisplayUtil.heightpx2px(52);
        layoutParams.topMargin = (int) DisplayUtil.heightpx2px(9);
        layoutParams.bottomMargin = (int) DisplayUtil.heightpx2px(9);
        maColorSelect9_iv.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) maColorSelect10_iv.getLayoutParams();
        layoutParams.width = (int) DisplayUtil.widthpx2px(52);
        layoutParams.height = (int) DisplayUtil.heightpx2px(52);
        layoutParams.topMargin = (int) DisplayUtil.heightpx2px(9);
        maColorSelect10_iv.setLayoutParams(layoutParams);
    }

    /**
     * Places the panel centered above the anchor, using the sizes root_ll got in its last layout.
     * A null anchor does nothing and leaves visibility unchanged.
     */
    public void show(View view) {
        Log.info("show");
        if (view != null) {
            int[] location = new int[2];
            // Fills location with the window coordinates of the anchor's top-left corner.
            view.getLocationInWindow(location);
            int _x = location[0];
            int _y = location[1];
            // These read 0 until root_ll has been laid out. In that case the panel's top-left
            // corner lands on the anchor's top-left corner instead of centered above it.
            int _rootWidth = root_ll.getWidth();
            int _rootHeight = root_ll.getHeight();
            int _dockViewWidth = view.getWidth();
            Log.info("view_x=" + _x + "; view_y=" + _y + "; rootWidth=" + _rootWidth + "; rootHeight=" + _rootHeight + "; _dockViewWidth="
                    + _dockViewWidth);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) root_ll.getLayoutParams();
            // Shifts the panel left by half the width difference so it centers over the anchor.
            // With x = 100, root width 300 and anchor width 100, leftMargin = 100 - (300 - 100) /
            // 2 = 0. Integer division drops the half pixel when the difference is odd, and the
            // result goes negative when the panel is wider than the room left of the anchor.
            layoutParams.leftMargin = _x - ((_rootWidth - _dockViewWidth) / 2);
            // Puts the panel's bottom edge at the anchor's top edge: anchor y = 500 and root
            // height 200 give a topMargin of 300.
            layoutParams.topMargin = _y - _rootHeight;
            root_ll.setLayoutParams(layoutParams);
            root_ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so root_ll keeps its space in the layout and keeps the
     * width and height that the next show reads.
     */
    public void hide() {
        Log.info("hide");
        root_ll.setVisibility(View.INVISIBLE);
    }

    /**
     * True only while root_ll is VISIBLE; INVISIBLE and GONE both count as hidden. Every query is
     * logged.
     */
    public boolean isShow() {
        boolean ret = (root_ll.getVisibility() == View.VISIBLE);
        Log.info("isShow ret=" + ret);
        return ret;
    }
}
