/*
 * Lays out the row of weekday header cells. setData applies a WeekGroupAttr's height and
 * background to the inflated LinearLayout, then gives each MyWeek to the WeekView child at the
 * same position along with a Chinese weekday label. Position 0 is labelled Sunday and position 6
 * Saturday. Labels and styles are assigned only when the MyWeek list has exactly as many entries
 * as the row has children.
 */
package com.syterix.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syterix.calendar.R;
import com.syterix.calendar.data.MyWeek;
import com.syterix.mylibbase.fontsize.ViewUtils;

import java.util.ArrayList;

/**
 * 星期组控件
 */

public class WeekGroupView extends FrameLayout {
    private LinearLayout root_ll = null;

    /**
     * Chooses which rootBgRes slot changeStyle applies; it starts at normal.
     */
    private Status currentStatus = Status.normal;//当前状态

    public WeekGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.utctm_cv_week_group_view, this);
        root_ll = (LinearLayout) view.findViewById(R.id.utctm_cv_wgv_root_ll);
    }

    public WeekGroupView(Context context) {
        this(context, null);
    }

    public WeekGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * weekGroupAttr must be non-null: changeStyle would accept null, but the next line reads its
     * myWeeks field directly.
     */
    public void setData(WeekGroupAttr weekGroupAttr) {
        changeStyle(weekGroupAttr);
        setMyWeeks(weekGroupAttr.myWeeks);
    }

    /**
     * 改变风格
     */
    private void changeStyle(WeekGroupAttr weekGroupAttr) {
        if (weekGroupAttr != null) {
            root_ll.setVisibility(View.VISIBLE);

            // The row fills the parent's width and takes its height from rootHeight.
            ViewUtils.setViewLayoutParams(root_ll, LayoutParams.MATCH_PARENT, weekGroupAttr.rootHeight);

            // The status picks the background slot, in the order normal 0, focused 1, selected 2,
            // disabled 3.
            if (currentStatus == Status.normal) {
                root_ll.setBackgroundResource(weekGroupAttr.rootBgRes[0]);
            } else if (currentStatus == Status.focused) {
                root_ll.setBackgroundResource(weekGroupAttr.rootBgRes[1]);;
            } else if (currentStatus == Status.selected) {
                root_ll.setBackgroundResource(weekGroupAttr.rootBgRes[2]);;
            } else if (currentStatus == Status.disabled) {
                root_ll.setBackgroundResource(weekGroupAttr.rootBgRes[3]);;
            }
        } else {
            // INVISIBLE keeps the row's space in the parent.
            root_ll.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置周的对象
     */
    private void setMyWeeks(ArrayList<MyWeek> myWeeks) {
        if (myWeeks != null) {
            // On a size mismatch every child is skipped and keeps its earlier style and label;
            // every child is cast to WeekView, so the layout may hold only WeekViews.
            if (myWeeks.size() == root_ll.getChildCount()) {
                for (int i = 0; i < myWeeks.size(); i++) {
                    WeekView weekView = (WeekView) root_ll.getChildAt(i);
                    String weekNumberValue = "";
                    // Maps position to label, starting the week on Sunday: 0 gives 日 (Sunday), 1
                    // gives 一 (Monday), through 6 gives 六 (Saturday); any position past 6 gets an
                    // empty label.
                    if (i == 0) {
                        weekNumberValue = "日";
                    } else if (i == 1) {
                        weekNumberValue = "一";
                    } else if (i == 2) {
                        weekNumberValue = "二";
                    } else if (i == 3) {
                        weekNumberValue = "三";
                    } else if (i == 4) {
                        weekNumberValue = "四";
                    } else if (i == 5) {
                        weekNumberValue = "五";
                    } else if (i == 6) {
                        weekNumberValue = "六";
                    }
                    weekView.setData(myWeeks.get(i), weekNumberValue);
                }
            }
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

    /**
     * 星期组控件属性
     */
    public static class WeekGroupAttr {
        /**
         * Passed to ViewUtils.setViewLayoutParams as the row's height.
         */
        public int rootHeight = 50;
        public int[] rootBgRes = {0, 0, 0, 0};//根布局背景资源(普通状态，获得焦点状态，选中状态，禁用状态)（最顶层）
        /**
         * One entry per WeekView child, in display order, starting with Sunday.
         */
        public ArrayList<MyWeek> myWeeks = new ArrayList<MyWeek>();
    }
}
