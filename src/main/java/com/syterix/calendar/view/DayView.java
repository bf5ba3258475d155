/*
 * Renders one MyDay as a tappable cell. setData stores the object, and changeStyle repaints the
 * backgrounds, the number's color and size, and the mark icon from the array slot matching
 * myDay.status. The current date is found by comparing year-month-day strings with the device
 * clock, and it uses the today* arrays and todayNumber instead of the regular ones. A tap on a
 * cell that is not disabled writes selected into the shared MyDay, repaints the cell, then passes
 * this view and that MyDay to the CallBackListener.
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
import com.syterix.calendar.data.MyDay;
import com.syterix.mylibbase.fontsize.DisplayUtil;
import com.syterix.mylibbase.fontsize.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日View
 */

public class DayView extends FrameLayout {
    private FrameLayout root_fl = null;
    private ImageView statusBg_iv = null;
    private TextView dayNumber_tv = null;
    private ImageView markIcon_iv = null;

    /**
     * Holds the caller's own MyDay, so status and isShowMark changes made here are written into
     * it. setData must run before the cell is tapped, because the click handler reads myDay.status
     * directly.
     */
    private MyDay myDay = null;

    public DayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout under this FrameLayout, so the
        // findViewById calls below search the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.utctm_cv_day_view, this);
        root_fl = (FrameLayout) view.findViewById(R.id.utctm_cv_dv_root_fl);
        //点击事件
        root_fl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or disabled status ignores the tap completely, so no callback fires.
                if (myDay.status != null && myDay.status != MyDay.Status.disabled) {
                    //改变状态
                    changeStatus(MyDay.Status.selected);

                    //回调给上一层监听器
                    if (callBackListener != null) callBackListener.onClick(DayView.this, myDay);
                }
            }
        });

        statusBg_iv = (ImageView) view.findViewById(R.id.utctm_cv_dv_statusBg_iv);

        dayNumber_tv = (TextView) view.findViewById(R.id.utctm_cv_dv_dayNumber_tv);

        markIcon_iv = (ImageView) view.findViewById(R.id.utctm_cv_dv_markIcon_iv);
    }

    public DayView(Context context) {
        this(context, null);
    }

    public DayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置数据（填充数据）
     *
     * @param myDay 日对象数据
     */
    public void setData(MyDay myDay) {
        // Styling runs immediately; a null MyDay or a null status hides the cell.
        this.myDay = myDay;
        changeStyle();
    }

    /**
     * 改变风格
     */
    private void changeStyle() {
        // dayCalendar is not checked here, so any MyDay with a non-null status must also carry a
        // non-null dayCalendar.
        if (myDay != null && myDay.status != null) {
            root_fl.setVisibility(View.VISIBLE);

            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(System.currentTimeMillis());
            // Both dates are formatted to year-month-day text, so the time of day is ignored;
            // equal strings mean the same day in the default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
            boolean isCurrDay = formatter.format(currentCalendar.getTime()).compareTo(formatter.format(myDay.dayCalendar.getTime())) == 0 ? true : false;

            // Each branch below differs only in the slot index, 0 to 3, which follows the Status
            // order.
            if (myDay.status == MyDay.Status.normal) {//普通状态
                // A resource id of 0 removes the background, so the default arrays give no
                // background.
                root_fl.setBackgroundResource(myDay.rootBgRes[0]);
                statusBg_iv.setBackgroundResource(myDay.statusBgRes[0]);
                if (isCurrDay) {
                    // setTextColor takes the int as a color value, not a resource id; the default
                    // 0 gives fully transparent text.
                    dayNumber_tv.setTextColor(myDay.todayNumberColorRes[0]);
                    // Sizes are stored in pixels and converted with px2sp, because
                    // setTextSize(float) reads its argument as sp.
                    dayNumber_tv.setTextSize(DisplayUtil.px2sp(myDay.todayNumberTextSize[0]));
                } else {
                    dayNumber_tv.setTextColor(myDay.dayNumberColorRes[0]);
                    dayNumber_tv.setTextSize(DisplayUtil.px2sp(myDay.dayNumberTextSize[0]));
                }
                markIcon_iv.setImageResource(myDay.markIconRes[0]);
                ViewUtils.setViewLayoutParams(markIcon_iv, myDay.markIconSize[0][0], myDay.markIconSize[0][1]);
            } else if (myDay.status == MyDay.Status.focused) {//获得焦点状态
                root_fl.setBackgroundResource(myDay.rootBgRes[1]);
                statusBg_iv.setBackgroundResource(myDay.statusBgRes[1]);
                if (isCurrDay) {
                    dayNumber_tv.setTextColor(myDay.todayNumberColorRes[1]);
                    dayNumber_tv.setTextSize(DisplayUtil.px2sp(myDay.todayNumberTextSize[1]));
                } else {
                    dayNumber_tv.setTextColor(myDay.dayNumberColorRes[1]);
                    dayNumber_tv.setTextSize(DisplayUtil.px2sp(myDay.dayNumberTextSize[1]));
                }
                markIcon_iv.setImageResource(myDay.markIconRes[1]);
                ViewUtils.setViewLayoutParams(markIcon_iv, myDay.markIconSize[1][0], myDay.markIconSize[1][1]);
            } else if (myDay.status == MyDay.Status.selected) {//选中状态
                root_fl.setBackgroundResource(myDay.rootBgRes[2]);
                statusBg_iv.setBackgroundResource(myDay.statusBgRes[2]);
                if (isCurrDay) {
                    dayNumber_tv.setTextColor(myDay.todayNumberColorRes[2]);
                    dayNumber_tv.setTextSize(DisplayUtil.px2sp(myDay.todayNumberTextSize[2]));
                } else {
                    dayNumber_tv.setTextColor(myDay.dayNumberColorRes[2]);
                    dayNumber_tv.setTextSize(DisplayUtil.px2sp(myDay.dayNumberTextSize[2]));
                }
                markIcon_iv.setImageResource(myDay.markIconRes[2]);
                ViewUtils.setViewLayoutParams(markIcon_iv, myDay.markIconSize[2][0], myDay.markIconSize[2][1]);
            } else if (myDay.status == MyDay.Status.disabled) {//禁用状态
                root_fl.setBackgroundResource(myDay.rootBgRes[3]);
                statusBg_iv.setBackgroundResource(myDay.statusBgRes[3]);
                if (isCurrDay) {
                    dayNumber_tv.setTextColor(myDay.todayNumberColorRes[3]);
                    dayNumber_tv.setTextSize(DisplayUtil.px2sp(myDay.todayNumberTextSize[3]));
                } else {
                    dayNumber_tv.setTextColor(myDay.dayNumberColorRes[3]);
                    dayNumber_tv.setTextSize(DisplayUtil.px2sp(myDay.dayNumberTextSize[3]));
                }
                markIcon_iv.setImageResource(myDay.markIconRes[3]);
                ViewUtils.setViewLayoutParams(markIcon_iv, myDay.markIconSize[3][0], myDay.markIconSize[3][1]);
            }

            // Gravity, visibility and the number text apply the same way in every status, so they
            // are set after the branch.
            setMarkIconLayoutGravity(myDay.markLayoutGravity);

            setIsShowMark(myDay.isShowMark);

            // Runs last and repeats the today check to choose between todayNumber and the day of
            // month.
            setDayNumber(myDay.dayCalendar);
        } else {
            // INVISIBLE rather than GONE, so the empty cell still takes up its space in the
            // parent.
            root_fl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置标识符相对图片的位置
     *
     * @param gravity 位置，Layout.Gravity值
     */
    private void setMarkIconLayoutGravity(int gravity) {
        // The cast requires the icon's parent to be a FrameLayout; setting the params back makes
        // the new gravity take effect on the next layout.
        LayoutParams layoutParams = (LayoutParams) markIcon_iv.getLayoutParams();
        layoutParams.gravity = gravity;
        markIcon_iv.setLayoutParams(layoutParams);
    }

    /**
     * 设置日编号
     *
     * @param dayCalendar 日期的Calendar值
     */
    private void setDayNumber(Calendar dayCalendar) {
        // A null calendar leaves the previous text in place.
        if (dayCalendar != null) {
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
            boolean isCurrDay = formatter.format(currentCalendar.getTime()).compareTo(formatter.format(myDay.dayCalendar.getTime())) == 0 ? true : false;
            // todayNumber replaces the digits only for the current date and only when it is not
            // empty; any other day shows its day of month, e.g. the 7th shows "7".
            if (isCurrDay && !TextUtils.isEmpty(myDay.todayNumber)) {
                dayNumber_tv.setText(myDay.todayNumber);
            } else {
                int dayNumber = dayCalendar.get(Calendar.DAY_OF_MONTH);
                dayNumber_tv.setText("" + dayNumber);
            }
        }
    }

    /**
     * 改变状态
     *
     * @param status 日状态
     */
    public void changeStatus(MyDay.Status status) {
        // A null status is ignored, an unchanged status skips the repaint, and myDay must already
        // be set.
        if (status != null) {
            if (status != myDay.status) {
                myDay.status = status;
                changeStyle();
            }
        }
    }

    /**
     * 是否显示标识符
     */
    public void setIsShowMark(boolean isShowMark) {
        // The flag is stored back into MyDay so a later changeStyle keeps it; GONE also frees the
        // icon's space in the layout.
        if (myDay != null) {
            myDay.isShowMark = isShowMark;

            if (myDay.isShowMark) {
                markIcon_iv.setVisibility(View.VISIBLE);
            } else {
                markIcon_iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 监听器
     */
    private CallBackListener callBackListener = null;

    /**
     * Only one listener is kept; passing null stops the click callbacks.
     */
    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * Receives the tapped view together with its MyDay, whose status is already selected.
     */
    public interface CallBackListener {
        /**
         * 点击监听方法
         *
         * @param dayView 日子控件
         * @param myDay 日子数据对象
         */
        void onClick(DayView dayView, MyDay myDay);
    }
}
