/*
 * Shows a month title bar. setData first applies a YearMonthAttr (height, backgrounds, text color
 * and size from the status slot) and keeps it, then formats the given Calendar with that attr's
 * SimpleDateFormat pattern. This order matters, because setYearMonthValue reads the stored attr to
 * get the pattern. setYearMonthValue can also be called alone to change the month while keeping
 * the last style; it clears the text when the Calendar is null, no attr is stored, or the pattern
 * is empty.
 */
package com.syterix.calendar.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterix.calendar.R;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 年月控件
 */

public class YearMonthView extends FrameLayout {
    private FrameLayout root_fl = null;
    private ImageView statusBg_iv = null;
    private TextView yearMonth_tv = null;

    /**
     * Set only by changeStyle and only when it gets a non-null attr; a later null attr leaves this
     * one, and its pattern, in use.
     */
    private YearMonthAttr yearMonthAttr = null;//年月控件属性

    /**
     * Overwritten on every setYearMonthValue call, including with null.
     */
    public Calendar yearMonthCalendar = null;//年月日期的Calendar值

    /**
     * Selects the slot read from each attr array; it starts at normal.
     */
    private Status currentStatus = Status.normal;//当前状态

    public YearMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.utctm_cv_year_month_view, this);
        root_fl = (FrameLayout) view.findViewById(R.id.utctm_cv_ymv_root_fl);

        statusBg_iv = (ImageView) view.findViewById(R.id.utctm_cv_ymv_statusBg_iv);

        yearMonth_tv = (TextView) view.findViewById(R.id.utctm_cv_ymv_yearMonth_tv);
    }

    public YearMonthView(Context context) {
        this(context, null);
    }

    public YearMonthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setData(Calendar yearMonthCalendar, YearMonthAttr yearMonthAttr) {
        // Must run before setYearMonthValue, which needs the attr stored by changeStyle to find
        // its pattern.
        changeStyle(yearMonthAttr);
        setYearMonthValue(yearMonthCalendar);
    }

    /**
     * 设置年月编号
     *
     * @param yearMonthCalendar 年月的Calendar值
     */
    public void setYearMonthValue(Calendar yearMonthCalendar) {
        this.yearMonthCalendar = yearMonthCalendar;
        // All three conditions are required; with the default pattern "yyyy-MM" the text is a
        // four-digit year, a hyphen and a two-digit month.
        if (this.yearMonthCalendar != null && yearMonthAttr != null && !TextUtils.isEmpty(yearMonthAttr.yearMonthValueFormat)) {
            // A new formatter is built on each call, in the default locale; an invalid pattern
            // makes this constructor throw IllegalArgumentException.
            SimpleDateFormat formatter = new SimpleDateFormat(this.yearMonthAttr.yearMonthValueFormat);
            yearMonth_tv.setText(formatter.format(this.yearMonthCalendar.getTime()));
        } else {
            // A null text makes the TextView show nothing.
            yearMonth_tv.setText(null);
        }
    }

    /**
     * 改变风格
     */
    private void changeStyle(YearMonthAttr yearMonthAttr) {
        if (yearMonthAttr != null) {
            // Kept so that later setYearMonthValue calls can reuse its pattern.
            this.yearMonthAttr = yearMonthAttr;

            root_fl.setVisibility(View.VISIBLE);

            // Full parent width; the height comes from rootHeight.
            ViewUtils.setViewLayoutParams(root_fl, LayoutParams.MATCH_PARENT, this.yearMonthAttr.rootHeight);

            // Each branch differs only in the slot index, 0 to 3, which follows the Status order.
            if (currentStatus == Status.normal) {//普通状态
                root_fl.setBackgroundResource(this.yearMonthAttr.rootBgRes[0]);
                statusBg_iv.setBackgroundResource(this.yearMonthAttr.statusBgRes[0]);
                // The int is used as a color value; the default 0 gives fully transparent text.
                yearMonth_tv.setTextColor(this.yearMonthAttr.yearMonthColorRes[0]);
                // Stored in pixels and converted with px2sp, because setTextSize(float) reads sp.
                yearMonth_tv.setTextSize(DisplayUtil.px2sp(this.yearMonthAttr.yearMonthTextSize[0]));
            } else if (currentStatus == Status.focused) {//获得焦点状态
                root_fl.setBackgroundResource(this.yearMonthAttr.rootBgRes[1]);
                statusBg_iv.setBackgroundResource(this.yearMonthAttr.statusBgRes[1]);
                yearMonth_tv.setTextColor(this.yearMonthAttr.yearMonthColorRes[1]);
                yearMonth_tv.setTextSize(DisplayUtil.px2sp(this.yearMonthAttr.yearMonthTextSize[1]));
            } else if (currentStatus == Status.selected) {//选中状态
                root_fl.setBackgroundResource(this.yearMonthAttr.rootBgRes[2]);
                statusBg_iv.setBackgroundResource(this.yearMonthAttr.statusBgRes[2]);
                yearMonth_tv.setTextColor(this.yearMonthAttr.yearMonthColorRes[2]);
                yearMonth_tv.setTextSize(DisplayUtil.px2sp(this.yearMonthAttr.yearMonthTextSize[2]));
            } else if (currentStatus == Status.disabled) {//禁用状态
                root_fl.setBackgroundResource(this.yearMonthAttr.rootBgRes[3]);
                statusBg_iv.setBackgroundResource(this.yearMonthAttr.statusBgRes[3]);
                yearMonth_tv.setTextColor(this.yearMonthAttr.yearMonthColorRes[3]);
                yearMonth_tv.setTextSize(DisplayUtil.px2sp(this.yearMonthAttr.yearMonthTextSize[3]));
            }
        } else {
            // The bar is hidden but keeps its space, and setData still updates the text
            // afterwards.
            root_fl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 状态（普通状态，获得焦点状态，选中状态，禁用状态）
     */
    public enum Status {
        /**
         * 普通状态
         */
        normal,
        /**
         * 获得焦点状态
         */
        focused,
        /**
         * 选中状态
         */
        selected,
        /**
         * 禁用状态
         */
        disabled,
    }

    public static class YearMonthAttr {
        /**
         * Passed to ViewUtils.setViewLayoutParams as the bar's height.
         */
        public int rootHeight = 50;
        public int[] rootBgRes = {0, 0, 0, 0};//根布局背景资源(普通状态，获得焦点状态，选中状态，禁用状态)（最顶层）
        public int[] statusBgRes = {0, 0, 0, 0};//用户显示获得焦点状态和选中状态的背景资源(普通状态，获得焦点状态，选中状态，禁用状态)
        public int[] yearMonthColorRes = {0, 0, 0, 0};//年月文字颜色资源(普通状态，获得焦点状态，选中状态，禁用状态)
        public int[] yearMonthTextSize = {0, 0, 0, 0};//年月文字大小(普通状态，获得焦点状态，选中状态，禁用状态)（单位像素）
        /**
         * SimpleDateFormat pattern applied to yearMonthCalendar; an empty or null value clears the
         * text.
         */
        public String yearMonthValueFormat = "yyyy-MM";//日历控件年月格式
    }
}
