/*
 * Stacks a ViewPager above a horizontal row of dot images and keeps the row in step with the
 * pager. The dot count follows the adapter's count: the row is rebuilt when the adapter is
 * replaced and again whenever that adapter reports a data change. On each page selection, the dot
 * at the page's index gets the dark drawable and the previously marked dot goes back to the plain
 * one. Until an adapter is set, four placeholder dots are shown.
 */
package com.syterix.liblivelecture.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syterix.liblivelecture.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;

/**
 * ViewPager带小圆点的控件
 */
public class SmallDotsViewPager extends LinearLayout {

    public ViewPager viewPager;
    private LinearLayout linearLayout;


    public SmallDotsViewPager(Context context) {
        super(context);
        initView();
    }

    public SmallDotsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SmallDotsViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        viewPager = new ViewPager(getContext());
        viewPager.addOnAdapterChangeListener(onAdapterChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        addView(viewPager);

        //默认四个小圆点
        initSmallDots(4);
    }

    /**
     * Drops the old dot row and builds a new one, then adds it last so it always sits below the
     * pager.
     */
    private void initSmallDots(int size) {
        if (linearLayout != null) {
            removeView(linearLayout);
            linearLayout = null;
        }


        linearLayout = new LinearLayout(getContext());

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setBackgroundColor(Color.YELLOW);
        linearLayout.setOrientation(HORIZONTAL);
        for (int i = 0; i < size; i++) {
            ImageView imgPoint = new ImageView(getContext());
            imgPoint.setImageResource(R.drawable.small_dots);
            // Each dot gets only left padding, so the first dot is indented too and the row has no
            // trailing gap.
            imgPoint.setPadding((int) DisplayUtil.widthpx2px(16), 0, 0, 0);
            linearLayout.addView(imgPoint);
        }


        // Zero specs are MeasureSpec UNSPECIFIED, so the row is measured at its natural size
        // before it is attached.
        linearLayout.measure(0, 0);
        addView(linearLayout);
    }

    ViewPager.OnAdapterChangeListener onAdapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, final PagerAdapter newAdapter) {
            // Builds the dots at once and again on every later data change. Each adapter set on
            // the pager registers its own observer here.
            initSmallDots(newAdapter.getCount());
            System.out.println(">>>>>>>>onAdapterChanged");
            //监听adapter数量变化
            newAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    System.out.println(">>>>>>>>onChanged");
                    initSmallDots(newAdapter.getCount());
                }
            });
        }
    };

    /**
     * The dot currently marked as selected, kept so the next selection can restore its plain
     * drawable.
     */
    ImageView oldImg = null;

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            System.out.println(">>>>>>>>onPageSelected");
            if (linearLayout != null) {
                if (oldImg != null)
                    oldImg.setImageResource(R.drawable.small_dots);

                // Assumes position is below the dot count; this holds because the row is rebuilt
                // to match the adapter's count.
                ImageView imgChild = (ImageView) linearLayout.getChildAt(position);
                imgChild.setImageResource(R.drawable.small_dots_black);
                oldImg = imgChild;

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
