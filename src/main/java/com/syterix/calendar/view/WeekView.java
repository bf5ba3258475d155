/*
 * Draws one weekday header cell. setData styles it from a MyWeek, then writes the label text given
 * by WeekGroupView. changeStyle keeps the MyWeek and reads slot 0 to 3 of each style array
 * according to currentStatus, which starts at normal. A null MyWeek hides the cell, but its label
 * is still written.
 */
package com.syterix.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syterix.calendar.R;
import com.syterix.calendar.data.MyWeek;
import com.syterix.mylibbase.fontsize.DisplayUtil;

/**
 * 周View
 */

public class WeekView extends FrameLayout {
    private FrameLayout root_fl = null;
    private ImageView statusBg_iv = null;
    private TextView weekNumber_tv = null;

    /**
     * Replaced only by a non-null MyWeek, so a call with null keeps the previous object.
     */
    private MyWeek myWeek = null;

    /**
     * Selects the slot read from each MyWeek array; it starts at normal.
     */
    private Status currentStatus = Status.normal;//当前状态

    public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.utctm_cv_week_view, this);
        root_fl = (FrameLayout) view.findViewById(R.id.utctm_cv_wv_root_fl);

        statusBg_iv = (ImageView) view.findViewById(R.id.utctm_cv_wv_statusBg_iv);

        weekNumber_tv = (TextView) view.findViewById(R.id.utctm_cv_wv_weekNumber_tv);
    }

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Style first, then text; the text is set even when myWeek is null and the cell is hidden.
     */
    public void setData(MyWeek myWeek, final String weekValue) {
        changeStyle(myWeek);
        setWeekValue(weekValue);
    }

    /**
     * 改变风格
     */
    private void changeStyle(MyWeek myWeek) {
        if (myWeek != null) {
            this.myWeek = myWeek;

            root_fl.setVisibility(View.VISIBLE);


            // Each branch differs only in the slot index, 0 to 3, which follows the Status order.
            if (currentStatus == Status.normal) {//普通状态
                // A resource id of 0 removes the background, so the default arrays give no
                // background.
                root_fl.setBackgroundResource(this.myWeek.rootBgRes[0]);
                statusBg_iv.setBackgroundResource(this.myWeek.statusBgRes[0]);
                // The int is used as a color value; the default 0 gives fully transparent text.
                weekNumber_tv.setTextColor(this.myWeek.weekNumberColorRes[0]);
                // Stored in pixels and converted with px2sp, because setTextSize(float) reads sp.
                weekNumber_tv.setTextSize(DisplayUtil.px2sp(this.myWeek.weekNumberTextSize[0]));
            } else if (currentStatus == Status.focused) {//获得焦点状态
                root_fl.setBackgroundResource(this.myWeek.rootBgRes[1]);
                statusBg_iv.setBackgroundResource(this.myWeek.statusBgRes[1]);
                weekNumber_tv.setTextColor(this.myWeek.weekNumberColorRes[1]);
                weekNumber_tv.setTextSize(DisplayUtil.px2sp(this.myWeek.weekNumberTextSize[1]));
            } else if (currentStatus == Status.selected) {//选中状态
                root_fl.setBackgroundResource(this.myWeek.rootBgRes[2]);
                statusBg_iv.setBackgroundResource(this.myWeek.statusBgRes[2]);
                weekNumber_tv.setTextColor(this.myWeek.weekNumberColorRes[2]);
                weekNumber_tv.setTextSize(DisplayUtil.px2sp(this.myWeek.weekNumberTextSize[2]));
            } else if (currentStatus == Status.disabled) {//禁用状态
                root_fl.setBackgroundResource(this.myWeek.rootBgRes[3]);
                statusBg_iv.setBackgroundResource(this.myWeek.statusBgRes[3]);
                weekNumber_tv.setTextColor(this.myWeek.weekNumberColorRes[3]);
                weekNumber_tv.setTextSize(DisplayUtil.px2sp(this.myWeek.weekNumberTextSize[3]));
            }
        } else {
            // INVISIBLE keeps the cell's slot in the row.
            root_fl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置周编号
     *
     * @param weekValue 周编号值
     */
    private void setWeekValue(String weekValue) {
        // An empty string, as given for positions past 6, leaves the cell blank.
        weekNumber_tv.setText(weekValue);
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
}
