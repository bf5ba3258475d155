/*
 * Holds the display data for one calendar day cell: its date, the status that picks a slot in each
 * four-slot style array, and the mark icon settings. Every array is indexed in Status order
 * (normal 0, focused 1, selected 2, disabled 3), and DayView reads only the slot that matches
 * status.
 */
package com.syterix.calendar.data;

import java.util.Calendar;

/**
 * 日对象
 */

public class MyDay {
    public Calendar dayCalendar = null;//日期的Calendar值
    public Status status = Status.normal;//当前状态
    public int[] rootBgRes = {0, 0, 0, 0};//根布局背景资源(普通状态，获得焦点状态，选中状态，禁用状态)（最顶层）
    public int[] statusBgRes = {0, 0, 0, 0};//用户显示获得焦点状态和选中状态的背景资源(普通状态，获得焦点状态，选中状态，禁用状态)
    public int[] dayNumberColorRes = {0, 0, 0, 0};//日数字颜色资源(普通状态，获得焦点状态，选中状态，禁用状态)，对于今天的资源请使用todayNumberColorRes定义
    public int[] dayNumberTextSize = {0, 0, 0, 0};//日数字文字大小(普通状态，获得焦点状态，选中状态，禁用状态)（单位像素），对于今天的资源请使用todayNumberTextSize定义
    public int[] markIconRes = {0, 0, 0, 0};//标识符资源(普通状态，获得焦点状态，选中状态，禁用状态)
    /**
     * DayView passes each {width, height} pair unchanged to ViewUtils.setViewLayoutParams; -1
     * equals Android's MATCH_PARENT.
     */
    public int[][] markIconSize = {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};//标识符图片大小(普通状态，获得焦点状态，选中状态，禁用状态)（单位像素）
    /**
     * Assigned as-is to the icon's FrameLayout gravity; -1 there means no gravity is specified.
     */
    public int markLayoutGravity = -1;//标识符的Layout.Gravity值（风格设置相关）
    public boolean isShowMark = false;//是否显示标识符
    /**
     * 今天日期数字的默认显示数字
     * 如果该值为空或者未设置则显示当前日期的数字
     */
    public String todayNumber = "今";
    public int[] todayNumberColorRes = {0, 0, 0, 0};//日数字颜色资源(普通状态，获得焦点状态，选中状态，禁用状态)仅用于今天的日期
    public int[] todayNumberTextSize = {0, 0, 0, 0};//日数字文字大小(普通状态，获得焦点状态，选中状态，禁用状态)（单位像素），仅用于今天的日期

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
